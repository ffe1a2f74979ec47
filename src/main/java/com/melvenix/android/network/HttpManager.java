/*
 * Holds the process-wide request setup: a concurrent manager limited to CONCURRENT_TASKS and a
 * serial manager, both given the same PacketBuilder, plus the current OAuth consumer and network.
 * Before a request runs, the builder signs each HttpClientKDPacket whose host equals
 * MelvenixConfiguration.ip and that has no consumer yet. It reads mAuthConsumer at that moment, so
 * setAuthConsumer affects only requests prepared afterwards.
 */
package com.melvenix.android.network;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.base.GJHttpBasePacket;

import oauth.signpost.OAuthConsumer;

/**
 * Melvenix服务器(状态服务器)请求的入口：提供并发和串行的HttpEngine管理器，
 * 保存当前的OAuth签名者和网络(工作圈)
 */
public class HttpManager {

	/** 并发请求数，与HttpClientHelper的连接池大小一致 */
	private static final int CONCURRENT_TASKS = 3;

	private static HttpManager sInstance;

	private final GJConcurrentHttpEngineManager mConcurrentEngineManager;

	private final GJSerialHttpEngineManager mSerialEngineManager;

	private OAuthConsumer mAuthConsumer;

	private String mNetWork;

	private HttpManager() {
		mConcurrentEngineManager = new GJConcurrentHttpEngineManager(CONCURRENT_TASKS);
		mSerialEngineManager = new GJSerialHttpEngineManager();
		GJHttpEngineManager.PacketBuilder oauthBuilder = new GJHttpEngineManager.PacketBuilder() {
			@Override
			public void BOPacketBuilder(GJHttpEngineManager manager, GJHttpBasePacket packet, GJHttpEngine engine) {
				signIfMelvenixRequest(packet);
			}
		};
		mConcurrentEngineManager.mBoPacketBuilder = oauthBuilder;
		mSerialEngineManager.mBoPacketBuilder = oauthBuilder;
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized HttpManager getInstance() {
		if (sInstance == null) {
			sInstance = new HttpManager();
		}
		return sInstance;
	}

	/**
	 * 发往Melvenix服务器且未指定签名者的请求包用当前的OAuth签名者签名；发往其他主机的不签名
	 */
	private void signIfMelvenixRequest(GJHttpBasePacket packet) {
		// A packet that already has a consumer keeps it, and with no current consumer nothing is
		// signed.
		if (mAuthConsumer != null && packet instanceof HttpClientKDPacket && packet.getOAuthConsumer() == null
				&& MelvenixConfiguration.ip != null && MelvenixConfiguration.ip.equals(packet.getHost())) {
			packet.setOAuthConsumer(mAuthConsumer);
		}
	}

	public GJConcurrentHttpEngineManager getConcurrentEngineManager() {
		return mConcurrentEngineManager;
	}

	public GJSerialHttpEngineManager getSerialEngineManager() {
		return mSerialEngineManager;
	}

	public OAuthConsumer getAuthConsumer() {
		return mAuthConsumer;
	}

	public void setAuthConsumer(OAuthConsumer authConsumer) {
		mAuthConsumer = authConsumer;
	}

	/**
	 * 当前网络(工作圈)，请求地址中带上它
	 */
	public void setNetWork(String netWork) {
		mNetWork = netWork;
	}

	/**
	 * 当前网络；本进程中未设置过时取登录时保存的网络
	 */
	public String getNetWork() {
		// Only null falls back to UserPrefs. An empty string set here is returned as it is and
		// adds no network segment to paths.
		return mNetWork != null ? mNetWork : UserPrefs.getNetwork();
	}
}
