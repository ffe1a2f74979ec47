/*
 * Fragment whose view is a single WebView with JavaScript and DOM storage enabled, driven by a
 * LightAppWebViewClient bound to this fragment, loading the URL passed as an argument.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melvenix.android.ui.KDBaseFragment;
import com.dornemex.xuntong.lightapp.runtime.LightAppWebViewClient;

/**
 * 显示一个网页（参数 webviewUrl）的页签，网页可通过 xuntong: JS 桥调用客户端
 */
public class JobFragment extends KDBaseFragment {

	public static final String EXTRA_URL = "webviewUrl";

	private WebView webview;
	private LightAppWebViewClient webviewClient;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webview = new WebView(getActivity());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webviewClient = new LightAppWebViewClient(this);
		webview.setWebViewClient(webviewClient);
		String url = getArguments() == null ? null : getArguments().getString(EXTRA_URL);
		// Without a URL the WebView stays blank.
		if (url != null) {
			webview.loadUrl(url);
		}
		return webview;
	}

	public WebView getWebview() {
		return webview;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The client is released before the WebView is destroyed; both exist only between
		// onCreateView and this call.
		webviewClient.onDestroy();
		webview.destroy();
	}
}
