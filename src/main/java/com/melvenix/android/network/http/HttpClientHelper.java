/*
 * Builds and caches the Apache HttpClient instances used by the network layer: a regular one, and
 * one whose SSL setup accepts any certificate and host name. Both come from
 * createCloseableHttpClient with 20 s connect and 45 s socket timeouts, at most three pooled
 * connections (two per route) and the cached user agent. Each is created lazily on first request
 * while holding the class lock.
 */
package com.melvenix.android.network.http;

import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.conn.ssl.SSLConnectionSocketFactory;
import ch.boye.httpclientandroidlib.conn.ssl.SSLContexts;
import ch.boye.httpclientandroidlib.conn.ssl.TrustStrategy;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;
import ch.boye.httpclientandroidlib.impl.client.HttpClients;

import com.melvenix.android.util.AndroidUtils;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

/**Apache HttpClient 的管理类  **/
public class HttpClientHelper {

	private static int DEFAULT_HOST_CONNECTIONS = 10;
	private static int DEFAULT_MAX_CONNECTIONS = 100;
	private static int DEFAULT_SOCKET_BUFFER_SIZE = 1024;
	private static HttpClient defaultHttpClient;
	private static HttpClient httpClient;
	private static String userAgent;
	
	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int SOCKET_TIMEOUT = 45000;
	
	private HttpClientHelper() {
	}

	/**
	 * Computed once from AndroidUtils and then reused; the lock keeps concurrent first calls from
	 * computing it twice.
	 */
	public synchronized static String getUserAgent() {
		if (userAgent == null)
			userAgent = AndroidUtils.getUserAgent();
		return userAgent;
	}

	public static HttpClient getHttpClient() {
		return getDefaultHttpClient(false);
	}
	
	public static HttpClient getTestHttpClient() {
	    return getDefaultHttpClient(true);
	}

	/**
	 * Builds a new client on every call; getHttpClient and getTestHttpClient return the cached
	 * ones instead.
	 */
	public static HttpClient createCloseableHttpClient(String userAgent,boolean isTrustAll) {
		RequestConfig requestConfig = RequestConfig.custom()
		        .setSocketTimeout(SOCKET_TIMEOUT)
		        .setConnectTimeout(CONNECTION_TIMEOUT)
				.build();
		
		// Returns true for every certificate chain and auth type.
		TrustStrategy acceptingTrustStrategy = new TrustStrategy() {
		    public boolean isTrusted(X509Certificate[] certificate, String authType) {
		        return true;
		    }
		};
		SSLContext sslc = null;
		try {
		    // If building the context throws, the trace is printed and sslc stays null.
		    sslc = SSLContexts.custom().loadTrustMaterial(null, acceptingTrustStrategy).build();
		}catch (Exception e) {
		    e.printStackTrace();
		}
		SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslc,SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		
		HttpClientBuilder httpclient = HttpClients.custom().setMaxConnTotal(3).setMaxConnPerRoute(2);
		// The accepting socket factory is installed only for the trust-all client; the regular
		// client keeps the builder's default.
		if(isTrustAll)httpclient.setSSLSocketFactory(sslsf);
		httpclient.setDefaultRequestConfig(requestConfig).setUserAgent(userAgent);

		return httpclient.build();
	}

    /**
     * Synchronized so that each cached client is built at most once.
     */
    public synchronized static HttpClient getDefaultHttpClient(boolean isTrustAll) {
        // 信任全部证书的客户端单独缓存，避免与普通客户端混用
        if (isTrustAll) {
            if (httpClient == null)
                httpClient = createCloseableHttpClient(getUserAgent(),true);
            return httpClient;
        }
        if (defaultHttpClient == null)
            defaultHttpClient = createCloseableHttpClient(getUserAgent(),false);
        return defaultHttpClient;
    }
}
