/*
 * Stand-in for the WPS Office SDK's cn.wps.moffice.shareplay.impl.ShareplayControler. The real controler drives
 * the installed WPS Office app (package cn.wps.moffice_eng) which hosts the shared presentation. Here no such app
 * can be driven: starting or joining fails with a ShareplayException (the app reports onStartFailed/onJoinFailed),
 * a state check reports state 2 (not sharing) to the callback, and finishing or disposing only clears the state.
 */
package cn.wps.moffice.shareplay.impl;

import android.content.Context;

import cn.wps.moffice.shareplay.IShareplayControler;
import cn.wps.moffice.shareplay.exception.ShareplayException;

public class ShareplayControler implements IShareplayControler {

	private ReceiverCallback mCallback;

	public ShareplayControler(Context context, ReceiverCallback callback) {
		mCallback = callback;
	}

	@Override
	public void startShareplay(String filePath, String server) throws ShareplayException {
		throw new ShareplayException("WPS shareplay is not available, cannot share " + filePath);
	}

	@Override
	public void joinShareplay(String accessCode, String server) throws ShareplayException {
		throw new ShareplayException("WPS shareplay is not available, cannot join " + accessCode);
	}

	@Override
	public void backToShareplay() throws ShareplayException {
		throw new ShareplayException("WPS shareplay is not available");
	}

	@Override
	public void checkShareplayState() {
		if (mCallback != null) {
			mCallback.onReceiveState(2);
		}
	}

	@Override
	public void finishShareplay() {
	}

	@Override
	public void dispose() {
		mCallback = null;
	}
}
