/*
 * Abstract WebView screen for light apps. onCreate inflates the subclass layout and finds the web
 * view, progress bar and bottom bar through the ids the subclass returns. It then enables
 * JavaScript and installs a LightAppWebViewClient built with this activity. A WebChromeClient
 * drives the progress bar and hands file choosers to selectPicFile. The same client object is used
 * again by onBackPressed, which sets its back flag, and by onDestroy, which passes destruction on
 * to it.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

/**
 * 轻应用页面的基类：布局里的 WebView（JS 桥 xuntong: 由 {@link LightAppWebViewClient} 拦截并分发到本类的方法）、
 * 加载进度条、底部导航栏（后退/前进/刷新，页面可用 showNavigationBar/hideNavigationBar 显示或隐藏），
 * 以及标题栏颜色（intent 的 titleBgcolor，#RRGGBB）。页面要选文件时回调 {@link #selectPicFile(ValueCallback)}，
 * 选中的结果交给 mUploadFileCallBack / mUploadFileCallBack_v500。
 * 子类提供布局与各控件的 id、起始地址，实现 JS 桥的各个调用，并自行加载起始地址。
 */
public abstract class LightAppActivity extends SwipeBackActivity {

	/**
	 * Assigned in onCreate; onBackPressed tolerates it being null.
	 */
	protected WebView webview;
	protected LightAppWebViewClient webviewClient;
	/** 页面 &lt;input type=file&gt; 等待的选择结果 */
	protected ValueCallback<Uri> mUploadFileCallBack;
	/**
	 * Array-form callback from onShowFileChooser. When a new chooser opens, any still-pending one
	 * is first answered with null.
	 */
	protected ValueCallback<Uri[]> mUploadFileCallBack_v500;
	/** 进度条颜色（#RRGGBB），由子类从 intent 读取 */
	protected String prograssBgColor;

	private ProgressBar mProgressBar;
	private View mBottomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, and every one of those lookups
		// uses an id from the subclass.
		setContentView(getLayoutId());
		findViewById(getRootViewId()).setBackgroundColor(Color.WHITE);
		webview = findViewById(getWebViewId());
		mProgressBar = findViewById(getLoadingProgressBar());
		// WebChromeClient reports progress from 0 to 100, so a max of 100 lets the value be
		// applied directly.
		mProgressBar.setMax(100);
		// getPrograssBgColor must return a color int, not a resource id, because
		// ColorStateList.valueOf takes the color itself.
		mProgressBar.setProgressTintList(ColorStateList.valueOf(getPrograssBgColor()));
		// Runs before any page loads, so the bottom bar starts hidden.
		initBottomLayout();

		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// Wide viewport with overview mode lays pages out at their viewport width and zooms out to
		// fit the screen; disableUseWideViewPort can switch the first setting off later.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Kept in a field because onBackPressed and onDestroy both call the same client.
		webviewClient = new LightAppWebViewClient(this);
		webview.setWebViewClient(webviewClient);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// Hidden at 100 and shown below it, so a new navigation reporting low progress
				// brings the bar back.
				mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// The WebView treats a null answer as a cancelled choice, so the earlier pending
				// chooser is closed before the new callback replaces it.
				if (mUploadFileCallBack_v500 != null) {
					mUploadFileCallBack_v500.onReceiveValue(null);
				}
				mUploadFileCallBack_v500 = filePathCallback;
				selectPicFile(filePathCallback);
				// Returning true tells the WebView that the app shows the chooser itself and will
				// answer the callback.
				return true;
			}
		});
	}

	/**
	 * Hides the bottom bar and wires its back, forward and refresh buttons to the web view's
	 * history; each handler reads the webview field at click time.
	 */
	private void initBottomLayout() {
		mBottomLayout = findViewById(getBottomOperationLayoutId());
		mBottomLayout.setVisibility(View.GONE);
		findViewById(getBottomBackImageId()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first page the back button does nothing.
				if (webview.canGoBack()) {
					webview.goBack();
				}
			}
		});
		findViewById(getBottomAheadImageId()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webview.canGoForward()) {
					webview.goForward();
				}
			}
		});
		findViewById(getBottomRefreshImageId()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webview.reload();
			}
		});
	}

	/**
	 * 标题栏使用 intent 指定的颜色（白色文字），状态栏随标题栏着色；未指定时保持默认样式
	 */
	protected void initActionBar(Activity activity) {
		// mTitleBar comes from the base class; when it is null the title bar keeps its default
		// look.
		if (mTitleBar == null) {
			return;
		}
		int color = getTitleBgColor();
		// -1 is getTitleBgColor's value for a missing or unparsable color, and in that case
		// nothing is changed.
		if (color != -1) {
			mTitleBar.setTitleBgColor(color, true);
			mTitleBar.setSystemStatusBg(activity);
		}
	}

	/** 标题栏有指定颜色时状态栏随之着色 */
	protected void initSystemStatusBg() {
		// mTitleBar is used without a null check, so this must run only after the base class has
		// created the title bar.
		if (getTitleBgColor() != -1) {
			mTitleBar.setSystemStatusBg(this);
		}
	}

	/**
	 * intent 中 titleBgcolor 指定的标题栏颜色，未指定或无效时为 -1
	 */
	public int getTitleBgColor() {
		// Read from the current intent on each call, so a later setIntent changes the result.
		String color = getIntent().getStringExtra("titleBgcolor");
		if (!TextUtils.isEmpty(color)) {
			try {
				// "#336699" gives 0xFF336699; text that Color.parseColor rejects throws
				// IllegalArgumentException and falls through to -1.
				return Color.parseColor(color);
			} catch (IllegalArgumentException e) {
				// 无效颜色按未指定处理
			}
		}
		return -1;
	}

	public WebView getWebview() {
		return webview;
	}

	public LightAppWebViewClient getWebViewClient() {
		return webviewClient;
	}

	/** 用系统浏览器打开当前页面 */
	public void openBrowser() {
		// After navigation this is the page now shown, not the start page. Before anything has
		// loaded it is empty, and the subclass's start URL is used instead.
		String url = webview.getUrl();
		if (TextUtils.isEmpty(url)) {
			url = getStartUrl();
		}
		try {
			// A failure to start the viewer, such as no app handling the URL, is shown as a toast
			// instead of crashing.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			ToastUtils.showMessage(this, getResources().getString(R.string.install_browser));
		}
	}

	@Override
	public void onBackPressed() {
		// Web history is unwound first; the activity finishes only when there is no earlier page.
		if (webview != null && webview.canGoBack()) {
			// The flag is set before goBack, so the client already holds it when the resulting
			// navigation starts.
			webviewClient.setOnKeyBackFlag(true);
			webview.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The client's own onDestroy runs after super; the null check covers an onCreate that
		// failed before the client was created.
		super.onDestroy();
		if (webviewClient != null) {
			webviewClient.onDestroy();
		}
	}

	// ---- JS 桥中由本类直接处理的调用（在非主线程调用的先切到主线程）----

	public void switchNavigationBar(int visibility) {
		// Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
		// bottom bar as given.
		mBottomLayout.setVisibility(visibility);
	}

	public void disableUseWideViewPort(LightAppNativeRequest req, LightAppNativeResponse resp) {
		// Only the wide-viewport setting is turned off; overview mode set in onCreate stays on.
		webview.getSettings().setUseWideViewPort(false);
	}

	public void close(LightAppNativeRequest req, LightAppNativeResponse resp) {
		// Finishes the activity at once, even when the web view still has back history, unlike
		// onBackPressed.
		finish();
	}

	public void hideOptionMenu(LightAppNativeRequest req, LightAppNativeResponse resp) {
		// INVISIBLE keeps the right button's space in the title bar, and showOptionMenu makes it
		// visible again.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	public void showOptionMenu(LightAppNativeRequest req, LightAppNativeResponse resp) {
		mTitleBar.setRightBtnStatus(View.VISIBLE);
	}

	// ---- 子类提供的布局与控件 ----

	public abstract String getStartUrl();

	/**
	 * Each of these ids is looked up only once, in onCreate or initBottomLayout, so returning a
	 * different id later has no effect.
	 */
	public abstract int getLayoutId();

	public abstract int getRootViewId();

	public abstract int getWebViewId();

	public abstract int getLoadingProgressBar();

	/**
	 * Must return a color int, since it is used directly as the progress bar tint.
	 */
	public abstract int getPrograssBgColor();

	public abstract int getBottomOperationLayoutId();

	public abstract int getBottomBackImageId();

	public abstract int getBottomAheadImageId();

	public abstract int getBottomRefreshImageId();

	/** 页面要选择图片文件，结果交给 mUploadFileCallBack(_v500) */
	public abstract void selectPicFile(ValueCallback<?> uploadFile);

	// ---- 子类实现的 JS 桥调用（在 JS 桥线程上调用） ----

	public abstract void gotoApp(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void gotoShare(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void phoneCall(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void gotoChat(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void gotoSwitchCompany(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void personInfo(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void chat(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void selectPerson(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void fetchAvatar(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void joinCompany(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void WeChatShare(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void closeWebView(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void localFunction(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void selectFile(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void showFile(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void scanQRCode(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void selectOrg(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void selectPic(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void selectPersons(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void selectDepts(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void getCurrentPosition(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void getCurrentLatLon(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void quitCompany(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void gotoMyFile(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void createPop(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void closePop(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void getPersonDepartment(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void getAdminOpenId(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void setWebViewTitleBar(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void getLocation(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void selectLocation(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void defback(LightAppNativeRequest req, LightAppNativeResponse resp);

	public abstract void setDepartmentHeader(LightAppNativeRequest req, LightAppNativeResponse resp);
}
