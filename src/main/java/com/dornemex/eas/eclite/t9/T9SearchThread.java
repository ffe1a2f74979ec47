/*
 * Background thread that waits for a keyword, lets it settle, searches T9, and passes the results
 * with their keyword to the listener. waitingToSearch and destorySeacher stop the running T9
 * search and wake the thread through notifyAll on this object. The changed flag tells the thread a
 * newer keyword has arrived. Results are delivered on this thread, not the caller's.
 */
package com.dornemex.eas.eclite.t9;

import com.melvenix.android.domain.SearchInfo;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本地搜索线程：关键字（waitingToSearch）稳定后在T9中搜索联系人、群组、公共号，结果交给SearchListener。
 * 未指定任何搜索类型时搜索全部类型。
 */
public class T9SearchThread extends Thread {

	public interface SearchListener {
		void onResult(List<SearchInfo> results, String keyword);
	}

	private final SearchListener mListener;
	private final AtomicBoolean changed = new AtomicBoolean(false);
	private volatile boolean running = true;
	private volatile String keyword;

	private boolean ifSearchContact;
	private boolean ifSearchGroup;
	private boolean ifSearchPublicAccount;
	private boolean ifSearchMyFile;
	private int limitCount;

	public T9SearchThread(SearchListener listener) {
		super("t9 searcher thread");
		mListener = listener;
	}

	public void setIfSearchContact(boolean ifSearchContact) {
		this.ifSearchContact = ifSearchContact;
	}

	public void setIfSearchGroup(boolean ifSearchGroup) {
		this.ifSearchGroup = ifSearchGroup;
	}

	public void setIfSearchPublicAccount(boolean ifSearchPublicAccount) {
		this.ifSearchPublicAccount = ifSearchPublicAccount;
	}

	public void setIfSearchMyFile(boolean ifSearchMyFile) {
		this.ifSearchMyFile = ifSearchMyFile;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	public void startSearcher() {
		start();
	}

	/**
	 * 关闭搜索
	 */
	public void destorySeacher() {
		running = false;
		T9.get().stop();
		synchronized (this) {
			notifyAll();
		}
	}

	/**
	 * 提交新的关键字，正在进行的搜索被中止
	 */
	public void waitingToSearch(String keyword) {
		this.keyword = keyword;
		changed.set(true);
		// Stopping first aborts a search in progress, whose results the changed check would drop
		// anyway.
		T9.get().stop();
		synchronized (this) {
			notifyAll();
		}
	}

	@Override
	public void run() {
		while (running) {
			synchronized (this) {
				try {
					// The wait is skipped when a keyword is already pending.
					if (!changed.get() && running) {
						wait();
					}
				} catch (InterruptedException e) {
					return;
				}
			}
			// 关键字在一小段时间内不再变化时才开始搜索
			do {
				// Repeats 20 ms pauses until one passes with no new keyword; keys typed every 10
				// ms keep it looping, and only the last keyword is searched.
				changed.set(false);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			} while (changed.get());
			String key = keyword;
			// A null or empty keyword, or a stop during the pause, goes back to waiting without
			// searching.
			if (!running || key == null || key.length() == 0) {
				continue;
			}
			try {
				List<SearchInfo> results;
				// With no type selected, the one-argument searchCommon is used.
				if (!ifSearchContact && !ifSearchGroup && !ifSearchPublicAccount && !ifSearchMyFile) {
					results = T9.get().searchCommon(key);
				} else {
					results = T9.get().searchCommon(key, ifSearchContact, ifSearchGroup, ifSearchGroup,
							ifSearchPublicAccount, ifSearchMyFile, limitCount);
				}
				// Results are dropped if the thread was stopped or a newer keyword arrived during
				// the search.
				if (results != null && running && !changed.get()) {
					mListener.onResult(results, key);
				}
			} catch (Exception e) {
				LogUtil.e("T9SearchThread", "search error", e);
			}
		}
	}
}
