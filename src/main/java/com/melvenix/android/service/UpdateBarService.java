/*
 * Runs as a started service that downloads a file from the URL in the starting Intent into the
 * external "download" directory, shows progress in a custom notification, then hands the file to
 * the package installer. onStartCommand reads the extras, builds the notification and calls
 * download, which queues a packet on the shared HTTP engine. The progress listener and the success
 * and fail callbacks then all update that same Notification object under one id. The "download"
 * extra chooses between "wps" wording and the app's own update wording. The service stops itself
 * after either outcome.
 */
package com.melvenix.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDOutSideDowmLoadPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.UtilClass.GJHttpProgressListener;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.BusinessPacket;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.update.CheckNewVersion;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.io.File;
import java.io.IOException;

public class UpdateBarService extends Service{

    /**
     * The same id is used for progress, completion and failure, so each notify replaces the
     * previous notice.
     */
    private static final Integer OWNNOTIFICATION = 123; 
    private int titleId = 0;
    private String urlAddress = "";
    private String downloadName = "";   //被下载应用名称
    private NotificationManager levelNotificationManager = null; 
    /**
     * Built in onStartCommand and then reused by every download callback, so it must exist before
     * download() is called.
     */
    private Notification levelNotification = null;
    private Intent updateIntent =null;  
    File file;
    int iCount = 0;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a sticky restart can deliver, returns at once without starting a
        // download.
        if(intent == null)
            return super.onStartCommand(intent, flags, startId);
        
        titleId = intent.getIntExtra("titleId", 0);
        // The URL must be non-null, because download() calls substring on it.
        urlAddress = intent.getStringExtra("address");
        downloadName = intent.getStringExtra("download");
        levelNotificationManager =  
            (NotificationManager)getSystemService(NOTIFICATION_SERVICE); 
        if ("wps".equals(downloadName)) {
					levelNotification = new Notification(R.drawable.notif_icon,
							getString(R.string.downloading_wps_professional),
							System.currentTimeMillis());
				} else {
					levelNotification = new Notification(R.drawable.notif_icon,
							getString(R.string.downloading)
									+ getString(com.melvenix.lib.R.string.app_name)
									+ getString(R.string.new_version),
							System.currentTimeMillis());
				}
        levelNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // The custom layout supplies the title, the progress bar and the percent text, which the
        // later callbacks rewrite by view id.
        RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.updata_notification);
        levelNotification.contentView = contentView;
        updateIntent = new Intent(this, 
                HomeMainFragmentActivity.class);  
        PendingIntent contentIntent = PendingIntent 
            .getActivity(this, 0, updateIntent, 0);  
        levelNotification.contentIntent = contentIntent; 
        // Progress starts at 0 out of a fixed maximum of 100, which matches the whole percentages
        // the listener computes.
        levelNotification.contentView.setProgressBar(R.id.update_notification_progressbar, 100, 0, false);
        if ("wps".equals(downloadName)) {
					levelNotification.contentView.setTextViewText(
							R.id.update_notification_title,
							getString(R.string.wait_downloading_wps));
				} else {
					levelNotification.contentView.setTextViewText(
							R.id.update_notification_title,
							getString(com.melvenix.lib.R.string.app_name) + " "
									+ getString(R.string.new_version_updating));
				}
        levelNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "0%");   
        levelNotification.number++;
        levelNotificationManager.notify(OWNNOTIFICATION, levelNotification);  
        download(urlAddress);        
        return super.onStartCommand(intent, flags, startId);
    }

    public IBinder onBind(Intent intent){
        return null;
    }
    
    private void download(final String url){
    	String filename = "";
		filename = url.substring(url.lastIndexOf("/")+1);		
		// Empty when no SD card is reported, and the packet then gets that empty path.
		final String targetFilePath = createDownFile(filename);
		final HttpClientKDOutSideDowmLoadPacket out_packet = BusinessPacket.downLoadOutSideFile(url, targetFilePath);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(out_packet, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDOutSideDowmLoadPacket>() {
			
			@Override
			public void onSuccess(int Id, HttpClientKDOutSideDowmLoadPacket t) {
				File file = new File(targetFilePath);
		        // Creates the target if the download left none. An IOException shows a toast, but
		        // the install intent below is still sent.
		        if (!file.exists()) {  
		        	try {
		        		file.createNewFile();  
		        	}catch (IOException e) {
		        		ToastUtils.showMessage(MelvenixApplication.getContext() ,UpdateBarService.this.getString(R.string.download_apk_wrong));
		        		e.printStackTrace();
		        	}
		        }  
		        levelNotification.flags = Notification.FLAG_AUTO_CANCEL;
		        if("wps".equals(downloadName)){
		        	levelNotification.contentView.setTextViewText(R.id.update_notification_title,getString(R.string.wps_professional_install));
		        }else{
		        	levelNotification.contentView.setTextViewText(R.id.update_notification_title,getString(com.melvenix.lib.R.string.app_name) + ","+ getString(R.string.click_install));
		        }
		        levelNotification.contentView.setTextViewText(R.id.update_notification_progresstext,getString(R.string.downloaded));
		        levelNotification.contentView.setViewVisibility(R.id.update_notification_progressbar, View.GONE);
		        levelNotification.defaults = R.raw.calypso; 
		    	// ACTION_VIEW with the APK MIME type opens the system installer;
		    	// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context.
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		        intent.setDataAndType(Uri.fromFile(file.getAbsoluteFile()),"application/vnd.android.package-archive");
		        // The progress notice is removed before the installer opens, so the finished text
		        // set above is never posted.
		        levelNotificationManager.cancel(OWNNOTIFICATION);  
		        startActivity(intent);
		        stopService(updateIntent); 
		        stopSelf();
			}
			
			@Override
			public void onFail(int Id, HttpClientKDOutSideDowmLoadPacket t,
					AbsException e) {
				Intent noIntent = new Intent(UpdateBarService.this, HomeMainFragmentActivity.class);  				  
				noIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				PendingIntent noContentIntent = PendingIntent.getActivity(UpdateBarService.this, 0, noIntent, 0);
		        
				// Only "yzj" and "wps" get a failure text; any other name re-posts the notice with
				// its last progress layout.
				if ("yzj".equals(downloadName)) {
					levelNotification.setLatestEventInfo(
							UpdateBarService.this,
							getString(com.melvenix.lib.R.string.app_name),
							getString(R.string.download_fail_try_again),
							noContentIntent);
				} else if ("wps".equals(downloadName)) {
					levelNotification.setLatestEventInfo(
							UpdateBarService.this,
							getString(R.string.wps_professional),
							getString(R.string.download_fail_try_again),
							noContentIntent);
				}
		        
		        levelNotification.defaults = R.raw.calypso;
		        levelNotificationManager.notify(OWNNOTIFICATION, levelNotification);  
		        stopService(updateIntent);
		        stopSelf();
			}
			
		},new GJHttpProgressListener() {
			
			int percentResult = 0;
            @Override
            public void transferred(int id, Object tag, 
                                    GJHttpBasePacket response, long hasPass, long sum) {
                // Multiplies before dividing in long arithmetic; e.g. 512 of 2048 bytes gives 25.
                // sum must be nonzero, or the division throws ArithmeticException.
                int p = (int) (hasPass * 100/sum);
                // Notifies only when the whole percentage changes, which keeps updates to about
                // 101 instead of one per chunk.
                if(p != percentResult ){
                	percentResult = p;
                	levelNotification.contentView.setProgressBar(R.id.update_notification_progressbar, 100, percentResult, false);
                	levelNotification.contentView.setTextViewText(R.id.update_notification_progresstext, percentResult+"%");   
                	levelNotificationManager.notify(OWNNOTIFICATION, levelNotification);  
                }
                
            }
        },null);
    }

    /**
     * Returns an absolute path inside the external "download" directory and creates that directory
     * if needed. Returns "" when CheckNewVersion.chekSDCardExist() is false. The file itself is
     * not created here.
     */
    public String createDownFile(String fileName) { 
        String path = ""; 
        if(CheckNewVersion.chekSDCardExist()==false)
            return path; 
        else { 
            //创建下载文件目录 
            File tDownDirFile = new File(
                Environment.getExternalStorageDirectory().getPath(), 
                "download"); 
            if (!tDownDirFile.exists() || !tDownDirFile.isDirectory()) { 
                tDownDirFile.mkdirs(); 
            } 
            
            File tDownFile = new File(tDownDirFile,fileName); 
            path = tDownFile.getAbsolutePath(); 
        } 
        return path; 
    }
}
