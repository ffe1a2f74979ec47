/*
 * Takes decoded QR text from the scanner, beeps and vibrates, then routes the text by its form.
 * Login links are checked on a background task, which stores its outcome in isOk; the success
 * callback then opens ScanActivity or shows a failure and resets scanning. Light-app links
 * carrying appid and mid are resolved by a remote request, and public-account tickets are posted
 * from a new thread. Other web addresses open a web view or go back to the caller as a result, and
 * plain text is shown in a dialog. The Context is cast to Activity throughout, so it must be one.
 */
package com.google.zxing.camera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.zxing.preview.ScanActivity;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.ScanCaptureUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;
import com.dornemex.emp.net.message.mcloud.LightAppURLRequest;
import com.dornemex.emp.net.message.mcloud.LightAppURLResponse;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only a successful scan is acted on; failures are ignored and no barcode format list is supplied.
 */
public class DealWithQrCode implements PreviewCallback.ScanResult{

	/**
	 * Cast to Activity for volume control, vibration, dialogs, results and finishing.
	 */
	private Context  context;
	/**
	 * When equal to "is_from_lightapp", web addresses and plain text are handed back through
	 * setResult instead of being opened or shown.
	 */
	private String isFromType;
    /**
     * Set to true by both constructors, and no shown code changes it, so every scan vibrates.
     */
    private boolean vibrate;

    private static final long VIBRATE_DURATION = 200L;
    
    /**
     * Written by the login task's run step and read in its success step. It is reset to false
     * after each use, so a later login does not see an old success.
     */
    private boolean isOk;

	/**
	 * Stays null if the beep resource cannot be prepared; playBeepSoundAndVibrate checks for null
	 * before starting it.
	 */
	private MediaPlayer mediaPlayer;
    /**
     * Applied to both channels, so the beep plays at one tenth of the music stream's volume.
     */
    private static final float BEEP_VOLUME = 0.10f;

	public DealWithQrCode(Context context) {
		this.context = context;
		vibrate = true;
		initBeepSound();
	}

	public DealWithQrCode(Context context,String isFromType) {
		this.context = context;
		this.isFromType = isFromType;
		vibrate = true;
		initBeepSound();
	}
	
	@Override
	public void onScanSuccess(String result, Bitmap bmp) {
		handleDecode(result, bmp);
	}
	
	@Override
	public void onScanFail() {
		
	}
	
	@Override
	public List<String> getBarCodeFormat() {
		return null;
	}

    /**
     * Builds the player only while it is null. On IOException it drops the player, so scanning
     * continues without sound.
     */
    private void initBeepSound() {
    	if (mediaPlayer == null) {
            // Play the beep on the music stream.
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            // The start offset and length are passed on because the raw resource is read through a
            // descriptor into a larger file.
            AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.beep);
            try {
            	mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            	// The descriptor can be closed once the data source is set; prepare then loads the
            	// sound synchronously so the first start is immediate.
            	file.close();
            	mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            	mediaPlayer.prepare();
            } catch (IOException e) {
            	mediaPlayer = null;
            }
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        // Rewinds after each play so the next start plays the beep from the beginning.
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * The branches are tested in order, so an address that matches an earlier test never reaches a
     * later one. A blank result only beeps and vibrates.
     */
    public void handleDecode(final String resultString, Bitmap barcode) {
    	playBeepSoundAndVibrate();
    	if(!StringUtils.isBlank(resultString)){
    		if(resultString.startsWith("http://") && resultString.toLowerCase().indexOf("qrlogin.do")!=-1 && isOwnServer(resultString)){
    			List<NameValuePair> loginParams = new LinkedList<NameValuePair>();
    			loginParams.add(new BasicNameValuePair("type", "1"));		
    			loginMyKingdee(resultString, loginParams);
    		}else if(resultString.startsWith("http://login.mykingdee.com/qrcode")){
    			List<NameValuePair> loginParams = new LinkedList<NameValuePair>();
    			loginParams.add(new BasicNameValuePair("client", "xt"));
    			String userName = Me.get().oId;
    			loginParams.add(new BasicNameValuePair("userName", userName));
    			// The token is the lower-case MD5 of the user name, the client tag "xt" and a
    			// fixed salt, joined in that order.
    			String token = MD5.toMD5(String.format("%s%s%s", userName, "xt", "TOKEN_SALT_PLACEHOLDER")).toLowerCase();
    			loginParams.add(new BasicNameValuePair("token", token));
    			loginMyKingdee(resultString, loginParams);
    		}else if(resultString.startsWith("http://") && resultString.contains("appid=") && resultString.contains("mid=")){
                LightAppURLRequest lightAppURLRequest = new LightAppURLRequest();
                String str = "";
                String mid = "";

                String[] s = resultString.split("[?]");
                String[] arg = s[1].split("&");
                for (int i = 0; i < arg.length; i++) {
                    String[] param = arg[i].split("=");
                    if (param != null && param.length == 2) {
                        if ("appid".equals(param[0])) {
                            str = param[1];
                        }
                        else if ("mid".equals(param[0])) {
                            mid = param[1];
                        }
                    }
                }

                lightAppURLRequest.setAppid(str);
                lightAppURLRequest.setMid(mid);
                lightAppURLRequest.setOpenToken(UserPrefs.getOpenId());

                NetInterface.doHttpRemote((Activity)context, lightAppURLRequest, new LightAppURLResponse(), new AsynCallback<Response>() {
                    @Override
                    public void callback(Response data) {
                        // On success, ScanActivity receives the returned URL cut at "?" as
                        // "result", both the scanned and returned URLs as "urls", and the app
                        // name. On failure the scanning activity is closed.
                        if (data.isSuccess()) {
                            List<NameValuePair> loginParams = new LinkedList<NameValuePair>();
                            LightAppURLResponse lightAppURLResponse = (LightAppURLResponse) data;
                            String url = lightAppURLResponse.getLightAppURL();
                            String name = lightAppURLResponse.getName();
                            String[] arg = url.split("[?]");
                            String postUrl = arg[0];
                            Bundle bundle = new Bundle();
                            bundle.putString("result", postUrl);
                            bundle.putStringArray("urls", new String[]{resultString, url});
                            bundle.putString("name", name);
                            ActivityIntentTools.gotoActivityWithBundle(context, ScanActivity.class, bundle);
                        } else {
                            ((Activity) context).finish();
                        }
                    }
                });

            }else if(resultString.startsWith("http://") && resultString.contains("pubacc")
                    && resultString.contains("ticket=")){
                // The ticket is everything after the last "ticket=" (7 characters long), so
                // "…&ticket=ab&x=1" gives "ab&x=1".
                final String ticket = resultString.substring(resultString.lastIndexOf("ticket=")+7, resultString.length());
                if(!StringUtils.isBlank(ticket)){
                	// The post blocks, so it runs on a new thread. Looper.prepare gives this
                	// thread a message queue before getPublicById runs, and Looper.loop then keeps
                	// the thread processing that queue.
                	new Thread(new Runnable() {
						
						@Override
						public void run() {
							String result = sendScanResultToServer(ticket);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                boolean scanResult = jsonObject.optBoolean("success");
                                if(scanResult){
                                    String pid = jsonObject.optString("pid");
                                    Looper.prepare();
                                    AppOperationsUtil.getPublicById((Activity)context, pid, 3, null);
                                    Looper.loop();
                                }else{
                                    if(!StringUtils.isBlank(jsonObject.optString("msg"))){
                                        T.showShort(context, jsonObject.optString("msg"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

			}else{
    			if(resultString.startsWith("http://") || resultString.startsWith("https://") || resultString.startsWith("www.")){
    				if(StringUtils.isStickBlank(isFromType) || !"is_from_lightapp".equals(isFromType)){
	    				gotoNewsWebActivity(resultString);
	    			}else{
	    				gotoForResultWebActivity(resultString);
	    			}
    			}else{
    				if(StringUtils.isStickBlank(isFromType) || !"is_from_lightapp".equals(isFromType)){
    					showOtherTypeDialog(resultString);
					}else{
						gotoForResultWebActivity(resultString);
					}
    			}
    		}
    	}
    }

	/** Whether the scanned address is on one of the servers this app already signs in to. */
	private static boolean isOwnServer(String url) {
		// Hosts are compared ignoring case against the cloud, open and EMP remoter URLs. A null
		// scanned host or a null remoter URL never matches.
		String host = Uri.parse(url).getHost();
		for (HttpRemoter remoter : new HttpRemoter[] { HttpRemoter.getCloudRemoter(), HttpRemoter.getOpenRemoter(),
				HttpRemoter.getEMPServerRemoter() }) {
			if (host != null && remoter.getURL() != null && host.equalsIgnoreCase(Uri.parse(remoter.getURL()).getHost())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Posts the ticket as a form field to the open endpoint plus "/pubacc/pubqrcode" and returns
	 * the body. A blank ticket returns null, and URI or IO errors return an empty string.
	 */
	private String sendScanResultToServer(String ticket) {
        if (StringUtils.isBlank(ticket)) {
            return null;
        }

        String json = "";
        HttpClient client = HttpRemoter.getEMPServerRemoter().getHttpClient();
        HttpPost httppost = null;
        try {
            httppost = new HttpPost(new URI(ShellContextParamsModule.getInstance().getOpenEndPoint() + "/pubacc/pubqrcode"));
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("ticket", ticket));
            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF_8"));

            HttpResponse response = client.execute(httppost);
            InputStream istream = null;
            // On a status other than 200 the request is aborted and istream stays null. Reading
            // then fails into the inner catch, leaving json empty.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                istream = response.getEntity().getContent();
            } else {
                httppost.abort();
            }

            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(istream));
                String res = null;
                StringBuilder sb = new StringBuilder();
                // readLine drops line breaks, so the returned body is the lines joined end to end.
                while ((res = br.readLine()) != null) {
                    sb.append(res);
                }
                json = sb.toString();
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (br != null)
                    br.close();
            }
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return json;
    }
   
    /**
     * Starts the prepared beep, if there is one, and vibrates for VIBRATE_DURATION, 200 ms.
     */
    private void playBeepSoundAndVibrate() {
        if (mediaPlayer != null) {
        	mediaPlayer.start();
        }
       if (vibrate) {
            Vibrator vibrator = (Vibrator)((Activity) context).getSystemService(Activity.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }    

	private void loginMyKingdee(final String resultStirng,
			final List<NameValuePair> loginParams) {

		// The run step checks the login off the UI thread and stores the answer in isOk; success
		// or fail then reacts on the callback side. A thrown AbsException goes to fail, which
		// shows the failure message and resets scanning.
		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {

					@Override
					public void success(Object data) {
						// A false isOk here means the request completed but the login was not
						// accepted, so scanning is reset for another try.
						if (isOk) {
							Bundle mBundle = new Bundle();
							mBundle.putString("result", resultStirng);
							ActivityIntentTools.gotoActivityWithBundle(context,
									ScanActivity.class, mBundle);
							isOk = false;
						} else {
							ToastUtils.showMessage(
									context,
									context.getResources().getString(
											R.string.login_fail));
							resetScan();
						}
					}

					@Override
					public void run(Object data) throws AbsException {
						isOk = ScanCaptureUtil.getSuccessful(resultStirng, loginParams);
					}

					@Override
					public void fail(Object data, AbsException exception) {
						ToastUtils.showMessage(
								context,
								context.getResources().getString(
										R.string.login_fail));
						isOk = false;
						resetScan();
					}
				});
	}

    /**
     * The URL is passed under "webviewUrl", then the scanner finishes so the web view replaces it.
     */
    private void gotoNewsWebActivity(String resultString){
    	Intent intent = new Intent((Activity)context,NewsWebViewActivity.class);
    	intent.putExtra("webviewUrl", resultString);
    	context.startActivity(intent);
    	((Activity)context).finish(); 
    }

	/**
	 * Returns the scanned text under "qrcode_string_data" with RESULT_OK to the activity that
	 * started the scanner, then closes.
	 */
	private void gotoForResultWebActivity(String resultString){
		Intent intent = new Intent();
		intent.putExtra("qrcode_string_data", resultString);
		((Activity)context).setResult(Activity.RESULT_OK , intent);
		((Activity)context).finish();
	}
    
    /**
     * Both the confirm and copy buttons resume scanning and dismiss the dialog; copy first puts
     * the text on the clipboard.
     */
    private void showOtherTypeDialog(final String resultString){
    	DialogFactory.showAlert((Activity)context,context.getResources()
    			.getString(R.string.scan_content),  
                 resultString,  
                 context.getResources().getString(R.string.sure),  
            new DialogInterface.OnClickListener() {
                 @Override  
                 public void onClick(DialogInterface dialog, int which) {    
                      resetScan();
                   	  dialog.dismiss();  
                 }  
            }, context.getResources().getString(R.string.copy),  
            new DialogInterface.OnClickListener() {  
                 @Override  
                 public void onClick(DialogInterface dialog, int which) {  
                   	  ActivityUtils.copyText(context, resultString);
                   	  resetScan();
                   	  dialog.dismiss();  
                 }  
            }, new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// The back key also resumes scanning. Returning false leaves the key
					// unconsumed, so default back handling still runs.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						resetScan();
                   	  	dialog.dismiss();  
					}
					return false;
				}
			});
    }
    
    /**
     * Hands off to the CameraManager singleton so decoding resumes after a failed login or a
     * closed dialog.
     */
    private void resetScan(){
    	CameraManager.get().resetScan();
    }

}
