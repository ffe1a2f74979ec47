/*
 * Runs queued requests one after another. Each is sent on an AsyncTask worker and handled on the
 * main thread by the chain callback, which decides whether to go on and may join more requests.
 * The loading callback brackets the whole run once, and the shared context map lets steps pass
 * values to later steps.
 */
package com.dornemex.eas.eclite.support.net;

import android.os.AsyncTask;

import com.dornemex.eas.eclite.ui.async.LoadingCallback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 依次执行的一串请求：每个请求在后台发送，返回后由回调决定是否继续，回调中可再加入后续请求。
 * 整个链执行期间显示一次加载提示；链中各步之间可通过getContext()传递数据。
 */
public class Chain {

	private static class Link {
		final Request req;
		final Response resp;

		Link(Request req, Response resp) {
			this.req = req;
			this.resp = resp;
		}
	}

	private final LinkedList<Link> mLinks = new LinkedList<Link>();
	private final Map<String, Object> mContext = new HashMap<String, Object>();
	private ChainAsynCallbak<Response> mCallback;
	private LoadingCallback mLoading;
	private boolean mRunning = false;

	public Chain prepare(ChainAsynCallbak<Response> callback, LoadingCallback loading) {
		mCallback = callback;
		mLoading = loading;
		return this;
	}

	/**
	 * 在链尾加入一个请求
	 */
	public Chain join(Request req, Response resp) {
		mLinks.add(new Link(req, resp));
		return this;
	}

	public Map<String, Object> getContext() {
		return mContext;
	}

	/**
	 * 开始执行链中的请求
	 */
	public Chain execute() {
		// A second execute while running is ignored, so loading start is reported once per run.
		if (mRunning) {
			return this;
		}
		mRunning = true;
		if (mLoading != null) {
			mLoading.onLoadingStart();
		}
		next();
		return this;
	}

	private void next() {
		if (mLinks.isEmpty()) {
			finish();
			return;
		}
		// Removing the link before its task starts means links joined by the callback are picked
		// up by the next call.
		final Link link = mLinks.removeFirst();
		new AsyncTask<Void, Void, Response>() {
			@Override
			protected Response doInBackground(Void... params) {
				link.resp.setType(link.req.getType());
				HttpRemoter.doRemote(link.req, link.resp);
				return link.resp;
			}

			@Override
			protected void onPostExecute(Response resp) {
				boolean goOn;
				try {
					// With no callback, every link runs. If the callback throws, the chain still
					// finishes, so onLoadingFinish is reported before the exception propagates.
					goOn = mCallback == null || mCallback.process(resp, Chain.this);
				} catch (RuntimeException e) {
					finish();
					throw e;
				}
				if (goOn) {
					next();
				} else {
					finish();
				}
			}
		}.execute();
	}

	private void finish() {
		// Dropping the unrun links and resetting mRunning lets the same chain be filled and
		// executed again.
		mLinks.clear();
		mRunning = false;
		if (mLoading != null) {
			mLoading.onLoadingFinish();
		}
	}
}
