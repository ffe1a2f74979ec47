/*
 * Keeps one cached logo image per customer number in the app data directory, in a file named
 * number_time.logo. startTask reads the cached file's time through getLogoName and sends it with
 * the customer number. If the reply carries a non-blank Base64 logo, writeLogo stores the decoded
 * bytes and removes that customer's other files. readLogo decodes the first matching file into a
 * Bitmap. The file methods are synchronized on the one shared instance, so a write from the async
 * callback cannot overlap a read or a name lookup.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.boye.httpclientandroidlib.androidextra.Base64;

import com.dornemex.eas.eclite.commons.adapter.CommonsFileFilter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.CustomerLogoDownloadRequest;
import com.dornemex.emp.net.message.mcloud.CustomerLogoDownloadResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellLogoModule {
	public static final String TAG = "ShellLogoModule";	
	private static ShellLogoModule instance = new ShellLogoModule();	
	private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();	
	public static final String LOGO_NAME_SUFFIX = ".logo";	
	private ShellLogoModule(){ }
	/**
	 * The context is ignored; the call only returns the shared instance.
	 */
	public ShellLogoModule initContext(Context ctx){return instance;}
	public static ShellLogoModule getInstance(){return instance;}
	public void startTask() {
		String cust3gNo = shellContext.getCurCust3gNo();
		String lastUpdateTime = getLogoName(cust3gNo);
		CustomerLogoDownloadRequest req = new CustomerLogoDownloadRequest();
		req.setCust3gNo(cust3gNo);
		// A blank customer number or an unreadable directory yields null from getLogoName, which
		// is sent as an empty string.
		req.setLastUpdateTime(lastUpdateTime==null?"":lastUpdateTime);
		NetInterface.doSimpleHttpRemoter(req, new CustomerLogoDownloadResponse(), new AsynCallback<Response>(){
			public void callback(Response r) {
				if (r.isOk()) {
					CustomerLogoDownloadResponse resp = (CustomerLogoDownloadResponse) r;
					try {
						if(!StringUtils.isStickBlank(resp.getLogo())){
							
							// A blank logo means nothing is written, so the cached file stays in
							// place.
							ShellLogoModule.this.writeLogo(Base64.decode(resp.getLogo(),Base64.DEFAULT),resp.getUpdateTime());
						}
					} catch (Exception e) {
						LogUtil.e(TAG, "LOGO保存失败,原因："+e.getMessage());
					}
				}
			};
		});
	}
	
	public synchronized void writeLogo(byte[] logoDatas,String lastUpdateTime) {
		FileOutputStream fos = null;
		try {
			String logoFileName = shellContext.getCurCust3gNo()+"_"+lastUpdateTime+LOGO_NAME_SUFFIX;
			// A name containing a path separator fails this check, so the file is always created
			// directly inside the data directory.
			if(!logoFileName.equals(new File(logoFileName).getName())){
				throw new IOException("Invalid logo file name: "+logoFileName);
			}
			File logoFile = new File(shellContext.getAppDataDir()+File.separator+logoFileName);
			if(logoFile.exists())logoFile.delete();
			fos = new FileOutputStream(logoFile);
			fos.write(logoDatas);
			fos.flush();
			fos.close();
			// Once the new file is written, every other file the customer's prefix filter matches
			// is deleted, leaving the fresh logo as the only match.
			File[] oldFiles = new File(shellContext.getAppDataDir()).listFiles(new CommonsFileFilter(shellContext.getCurCust3gNo()+"_"));
			if(oldFiles!=null){
				for(File f : oldFiles){
					if(!f.getName().equals(logoFileName))f.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(fos!=null){try {fos.close();}catch (IOException e1) {e1.printStackTrace();}}
		} finally{
			if(fos!=null){try {fos.close();}catch (IOException e) {e.printStackTrace();}}
		}
	}

	
	public synchronized Bitmap readLogo(String cust3gNo) {
		Bitmap bit = null;
		if(StringUtils.isStickBlank(cust3gNo))return bit;
		try {
			File fDir = new File(shellContext.getAppDataDir());
			File[] oldFiles = fDir.listFiles(new CommonsFileFilter(cust3gNo+"_"));
			if(oldFiles!=null&&oldFiles.length!=0){
				// Only the first listed match is decoded, which relies on writeLogo keeping a
				// single file per customer.
				bit = BitmapFactory.decodeFile(oldFiles[0].getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bit;
	}
	
	

	
	public synchronized String getLogoName(String cust3gNo) {
		String ln = null;
		if(StringUtils.isStickBlank(cust3gNo))return null;
		String logoDir = shellContext.getAppDataDir();
		File fDir = new File(logoDir);
		File[] oldFiles = fDir.listFiles(new CommonsFileFilter(cust3gNo+"_"));
		if(oldFiles!=null){
			for(int i=0;i<oldFiles.length;i++){
				File logoFile = oldFiles[i];
				ln = logoFile.getName();
				break;
			}
			// For "A7_1500.logo" this yields "1500". When there are no files, ln is still null and
			// the result is "".
			ln = parseLogoTime(ln);
		}
		return ln;
	}
	
	// Extracts the digits following the first underscore in the logo file name
	public String parseLogoTime(String logoName){
		String ret = "";
		if(logoName!=null){
			Pattern p = Pattern.compile("_(\\d+)");
			Matcher m = p.matcher(logoName);
			// Without an underscore followed by digits, the empty default is returned.
			if(m.find()){
				ret = m.group(1);
			}
		}
		return ret;
	}
}
