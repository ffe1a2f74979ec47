/*
 * Intercepts URLs that start with "xuntong:", whether the WebView loads them as resources or as
 * navigations, and answers them as bridge calls from page script. Each call runs process on a
 * fixed thread pool. process parses the call into a LightAppNativeRequest, dispatches it by method
 * name to XuntongJSBridgeProvider, and hands the response to AsynloadResult. AsynloadResult posts
 * a javascript: call back to the page on the UI thread. Navigations are also watched for the first
 * page and the first redirected URL, so that a flagged back key press can close the host activity.
 * A host registers page-load callbacks through LightAppListener and must call onDestroy to stop
 * the pool.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvenix.android.ui.fragment.JobFragment;
import com.melvenix.android.util.KLog;
import com.dornemex.eas.eclite.ui.portal.CloudAppFragment;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.xuntong.lightapp.runtime.provider.XuntongJSBridgeProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each constructor sets exactly one of the three host references, and later steps pick the host by
 * checking which reference is non-null.
 */
public class LightAppWebViewClient extends WebViewClient {

	/**
	 * Marks a bridge call from page script; it is matched at the start of every loaded resource
	 * and every navigation URL.
	 */
	public static String SCHEMA = "xuntong:";
	/**
	 * Size of the fixed pool that each client creates; bridge calls beyond this many wait in the
	 * pool's queue.
	 */
	public static int NUM_THREADS = 20; // 线程数量

	protected LightAppActivity lightAppActivity;
	protected JobFragment jobFragment;
	protected CloudAppFragment cloudAppFragment;

	protected WebView webview;
	protected XuntongJSBridgeProvider jsBridge;
	protected ExecutorService executorSevice;
    /**
     * First non-bridge URL the page navigated to. It is set once and compared with later
     * navigations to detect a return to it.
     */
    private String reDirectedUrl = null;
    private boolean isFirstUrl = true;
    /**
     * URL of the first page started in this client, recorded once by onPageStarted.
     */
    private String mFirstUrl = "";
    /**
     * Set by the host through setOnKeyBackFlag and cleared by the next navigation check, so it
     * affects only one shouldOverrideUrlLoading call.
     */
    private boolean mOnKeyBack = false;
    /**
     * If this is true when process ends, no JavaScript reply is posted; process resets it to false
     * before each dispatch.
     */
    private boolean isAsynLoadUrl = false;
    
    private LightAppListener mLightAppListener;

	public LightAppWebViewClient(JobFragment context) {
		this.jobFragment = context;
		this.webview = context.getWebview();
		this.jsBridge = new XuntongJSBridgeProvider();
		
		// Each client owns its own pool. After onDestroy shuts the pool down, later bridge calls
		// are dropped.
		this.executorSevice = Executors.newFixedThreadPool(NUM_THREADS);
	}
	
	public LightAppWebViewClient(CloudAppFragment context) {
		this.cloudAppFragment = context;
		this.webview = context.getWebview();
		this.jsBridge = new XuntongJSBridgeProvider();
		
		this.executorSevice = Executors.newFixedThreadPool(NUM_THREADS);
	}

	public LightAppWebViewClient(LightAppActivity context) {
		this.lightAppActivity = context;
		this.webview = lightAppActivity.getWebview();
		this.jsBridge = new XuntongJSBridgeProvider();

		this.executorSevice = Executors.newFixedThreadPool(NUM_THREADS);
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
        // Bridge calls can arrive as resource loads as well as navigations. The return value is
        // not needed here.
        paserJSBirdgeSchema(url);
	}
	
	/**
	 * Returns false only for URLs without the xuntong: prefix. Any prefixed URL counts as handled,
	 * even when it is not run because the pool is shut down or the host activity is finishing.
	 */
	private boolean paserJSBirdgeSchema(final String url){
		// 协议拦截 xuntong:
		if (!url.startsWith(SCHEMA)) {
			return false;
		}

    	KLog.d("LightAppWebViewClient", "onLoadResource url:" + url);
    	
    	// process runs on a pool thread, so parsing and dispatch stay off the UI thread;
    	// AsynloadResult later posts the reply back.
    	try {
 			if(lightAppActivity!=null){
 				if(!executorSevice.isShutdown() && !lightAppActivity.isFinishing()){
					executorSevice.execute(new Runnable() {
						@Override
						public void run() {
							process(url);
						}
					});
 				}
				
			}else{
				if(jobFragment!=null){
 	 				if(!executorSevice.isShutdown() && !jobFragment.getActivity().isFinishing()){
 						executorSevice.execute(new Runnable() {
 							@Override
 							public void run() {
 								process(url);
 							}
 						});
 					}
				}else if(cloudAppFragment!=null){
					if (!executorSevice.isShutdown() && !cloudAppFragment.getActivity().isFinishing()) {
						executorSevice.execute(new Runnable() {
							@Override
							public void run() {
								process(url);
							}
						});
					}
				}
			}
		} catch (Exception e) {
			// Errors raised while submitting the task are only logged.
			LogUtil.e("LightAppWebViewClient", "LightAppWebViewClient:" + e.getMessage());
		}
    	
    	return true;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean retMethod = true;
		KLog.d("LightAppWebViewClient", "shouldOverrideUrlLoading url:" + url);
		// Bridge URLs are consumed here, so the WebView never navigates to them.
		if(paserJSBirdgeSchema(url)){
			return retMethod;
		}

        // Back-navigation case: the target is the remembered redirect, the view still shows the
        // first URL, and the host has flagged a back key press. Loading stops, and when an
        // activity hosts the page, that activity finishes.
        if(url != null && url.equals(reDirectedUrl) && mFirstUrl.equals(view.getUrl()) &&
        		mOnKeyBack){
        	view.stopLoading();
        	if(lightAppActivity!=null){
        		lightAppActivity.finish();
        	}
        	mOnKeyBack = false;
        }else{
            mOnKeyBack = false;
            // Only the first navigation away from the starting page is remembered.
            if (!url.startsWith(SCHEMA) && reDirectedUrl == null){
                reDirectedUrl = url;
            }
            // Phone, SMS and mail links are handed to another app through ACTION_VIEW. retMethod
            // stays true, so the WebView does not load them.
            if (url.startsWith("tel:")
    				|| url.startsWith("sms:")
    				|| url.startsWith("smsto:")
    				|| url.startsWith("mailto:")) {
            	try{
            		Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
            		if(lightAppActivity!=null){
            			lightAppActivity.startActivity(intent);
            		}else{
            			if(jobFragment!=null){
            				jobFragment.getActivity().startActivity(intent);
            			}else if(cloudAppFragment!=null){
							cloudAppFragment.getActivity().startActivity(intent);
						}
            		}
            	}catch(Exception e){
                    Log.e("LightAppWebViewClient", e.getMessage());
            	}
    		} else {
                // All other URLs get the default WebViewClient decision.
                retMethod = super.shouldOverrideUrlLoading(view, url);
            }
        }
		return retMethod;
	}
	
	/**
	 * Runs on a pool thread. The request is given an activity or cloud fragment host when one
	 * exists; a job fragment host sets neither.
	 */
	private void process(String reqString) {
		setAsynLoadUrl(false);
		LightAppNativeRequest req = new LightAppNativeRequest();
		LightAppNativeResponse resp = new LightAppNativeResponse();
		if(lightAppActivity!=null){
			req.setContext(lightAppActivity);
		}
		if(cloudAppFragment!=null){
			req.setCloudAppFragment(cloudAppFragment);
		}
		// parse fills in the method name and callback id that are read below. An unmatched method
		// leaves resp untouched, and any exception turns resp into a failure carrying the
		// exception message.
		try {
			req.parse(reqString);

			// Dispatch compares the exact method name, and only the first matching branch runs.
			if ("getPersonInfo".equals(req.getMethod())) {
				jsBridge.getPersonInfo(req, resp);
			} else if ("setWebViewTitle".equals(req.getMethod())) {
				jsBridge.setWebViewTitle(req, resp);
			} else if ("hideWebViewTitle".equals(req.getMethod())) {
				jsBridge.hideWebViewTitle(req, resp);
			} else if ("hideOptionMenu".equals(req.getMethod())) {
				jsBridge.hideOptionMenu(req, resp);
			} else if ("showOptionMenu".equals(req.getMethod())) {
				jsBridge.showOptionMenu(req, resp);
			} else if ("getNetworkType".equals(req.getMethod())) {
				jsBridge.getNetworkType(req, resp);
			} else if ("gotoApp".equals(req.getMethod())) {
				jsBridge.gotoApp(req, resp);
			} else if ("share".equals(req.getMethod())) {
				jsBridge.gotoShare(req, resp);
			} else if ("phoneCall".equals(req.getMethod())) {
				jsBridge.phoneCall(req, resp);
			} else if ("gotoChat".equals(req.getMethod())) {
				jsBridge.gotoChat(req, resp);
			} else if ("switchCompany".equals(req.getMethod())) {
				jsBridge.gotoSwitchCompany(req, resp);
			} else if ("disableUseWideViewPort".equals(req.getMethod())) {
				jsBridge.disableUseWideViewPort(req, resp);
			} else if ("personInfo".equals(req.getMethod())) {
				jsBridge.personInfo(req, resp);
			} else if ("chat".equals(req.getMethod())) {
				jsBridge.chat(req, resp);
			} else if ("close".equals(req.getMethod())) {
				jsBridge.close(req, resp);
			} else if ("selectPerson".equals(req.getMethod())) {
				jsBridge.selectPerson(req, resp);
			} else if ("fetchAvatar".equals(req.getMethod())) {
				jsBridge.fetchAvatar(req, resp);
			} else if ("joinBandCallback".equals(req.getMethod())) {
				jsBridge.joinCompany(req, resp);
			} else if ("socialShare".equals(req.getMethod())) {
				jsBridge.weChatShare(req, resp);
			} else if ("close".equals(req.getMethod())) {
				jsBridge.closeWebView(req, resp);
			} else if ("localFunction".equals(req.getMethod())) {
				jsBridge.localFunction(req, resp);
			} else if ("selectFile".equals(req.getMethod())){
				jsBridge.selectFile(req, resp);
			} else if ("showFile".equals(req.getMethod())) {
				jsBridge.showFile(req, resp);
			} else if ("scanQRCode".equals(req.getMethod())) {
				jsBridge.scanQRCode(req, resp);
			} else if ("selectOrg".equals(req.getMethod())) {
				jsBridge.selectOrg(req, resp);
			} else if ("selectPic".equals(req.getMethod())) {
				jsBridge.selectPic(req, resp);
			} else if("selectPersons".equals(req.getMethod())){
				jsBridge.selectPersons(req, resp);
			}else if("selectDepts".equals(req.getMethod())){
				jsBridge.selectDepts(req, resp);
			}
            else if("getCurrentPosition".equals(req.getMethod())){
                jsBridge.getCurrentPosition(req,resp);
            }
			else if("getCurrentLatLon".equals(req.getMethod())){
            	jsBridge.getCurrentLatLon(req, resp);
			}else if("quitCompany".equals(req.getMethod())){
				jsBridge.quitCompany(req, resp);
			}else if("gotoMyFile".equals(req.getMethod())){
            	jsBridge.gotoMyFile(req, resp);
			}else if("createPop".equals(req.getMethod())){
            	jsBridge.createPop(req, resp);
			}else if ("closePop".equals(req.getMethod())) {
				jsBridge.closePop(req, resp);
			}else if ("getPersonDepartment".equals(req.getMethod())) {
				jsBridge.getPersonDepartment(req, resp);
			} else if ("getAdminOpenId".equals(req.getMethod())) {
				jsBridge.getAdminOpenId(req, resp);
			} else if ("setWebViewTitleBar".equals(req.getMethod())) {
				jsBridge.setWebViewTitleBar(req, resp);
			}else if("getLocation".equals(req.getMethod())){
				jsBridge.getLocation(req,resp);
			} else if("selectLocation".equals(req.getMethod())){
				jsBridge.selectLocation(req,resp);
			} else if("defback".equals(req.getMethod())){
				jsBridge.defback(req,resp);
			} else if("setDepartmentHeader".equals(req.getMethod())){
				jsBridge.setDepartmentHeader(req,resp);
			} else if("showNavigationBar".equals(req.getMethod())){
				jsBridge.showNavigationBar(req,resp);
			} else if("hideNavigationBar".equals(req.getMethod())){
				jsBridge.hideNavigationBar(req,resp);
			} else if ("closeWebView".equals(req.getMethod())) {
				jsBridge.closeWebView(req,resp);
			} else if ("getExistApps".equals(req.getMethod())) {
				jsBridge.getExistApps(req,resp);
			} else if ("addCloudApp".equals(req.getMethod())) {
				jsBridge.addCloudApp(req, resp);
			} else if ("openCloudApp".equals(req.getMethod())) {
				jsBridge.openCloudAPP(req, resp);
			}

		} catch (Exception e) {
			resp.fail(e.getMessage());
		}
		
		// The reply is posted only if isAsynLoadUrl is still false after dispatch.
		AsynloadResult(req, resp, !isAsynLoadUrl());
	}
	
	
	  /**
	   * Builds a javascript: URL that calls XuntongJSBridge.handleMessageFromXT with the callback
	   * id and the encoded response inserted as raw text. For example, id 5 and data {} give
	   * javascript:XuntongJSBridge.handleMessageFromXT(5,{}).
	   */
	  public void AsynloadResult(LightAppNativeRequest req, LightAppNativeResponse resp, boolean isLoad)
	  {
	    if (isLoad)
	    {
	      final String callbackId = req.getCallbackId();
	      final String data = resp.encode();
	      // loadUrl is posted to the WebView because this method is called from a pool thread.
	      this.webview.post(new Runnable()
	      {
	        public void run()
	        {
	          String ret = String.format(
	            "javascript:XuntongJSBridge.handleMessageFromXT(%s,%s)", new Object[] { callbackId, data });		  
	          LightAppWebViewClient.this.webview.loadUrl(ret);
	        }
	      });
	    }
	  }

	  /**
	   * shutdown lets queued calls finish but rejects new ones; paserJSBirdgeSchema checks
	   * isShutdown before it submits.
	   */
	  public void onDestroy()
	  {
	    if (this.executorSevice != null) {
	      this.executorSevice.shutdown();
	    }
	  }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // Only the first started page is recorded, for the back-key check in
        // shouldOverrideUrlLoading.
        if (isFirstUrl){
            mFirstUrl = url;
            isFirstUrl = false;
        }
        super.onPageStarted(view, url, favicon);
        // The listener is optional and, when set, is told of every page start after the default
        // handling.
        if (mLightAppListener != null){
        	mLightAppListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);
        if (mLightAppListener != null){
        	mLightAppListener.onPageFinished(view, url);
        }
    }
    
    /**
     * Callback that a host can set through setmLightAppListener to observe when pages start and
     * finish loading.
     */
    public interface LightAppListener{
    	public void onPageFinished(WebView view, String url);
        public void onPageStarted(WebView view, String url, Bitmap favicon);
    }


	public LightAppListener getmLightAppListener() {
		return mLightAppListener;
	}

	public void setmLightAppListener(LightAppListener mLightAppListener) {
		this.mLightAppListener = mLightAppListener;
	}
    
    /**
     * Call this just before a back navigation; the next shouldOverrideUrlLoading call reads the
     * flag and clears it.
     */
    public void setOnKeyBackFlag(boolean flag){
        mOnKeyBack = flag;
    }

	public boolean isAsynLoadUrl() {
		return isAsynLoadUrl;
	}

	public void setAsynLoadUrl(boolean isAsynLoadUrl) {
		this.isAsynLoadUrl = isAsynLoadUrl;
	}
}
