/*
 * Describes one HTTP request through overridable defaults: host, path, query parameters, method,
 * timeouts, scheme and OAuth consumer, with response handling left to the abstract httpResponse.
 * getRequestUrl builds the full URL from getHost, getBranches and getUrlParams. Packets can also
 * be linked both ways into a chain with next(), and each linked packet carries a flag saying
 * whether it should still run after its predecessor fails.
 */
package com.melvenix.android.network.base;

import com.melvenix.android.network.GJHttpEngine;
import com.melvenix.android.network.exception.AbsException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.http.HttpParameters;

public abstract class GJHttpBasePacket implements GJInpacket, GJOutPacket {
	protected static final String CONNECT_CHAR = "=";
	protected static final String AND_CHAR = "&";
	protected static final int TIME_OUT = 30000;
	public static final int OTHER_ERROR_REQUEST = -998;
	public static final int HTTP_ERROR_REQUEST = -999;

	/**
	 * This is set by next() on the following packet, and it tells whether that packet runs even if
	 * the packet before it failed.
	 */
	private boolean bIsContinueIfFail = false;
	/**
	 * 请求返回正常，但数据出现异常返回给回调的%反馈
	 */
	protected String responseMes;
	/**
	 * HTTP返回的response code
	 */
	protected int responseCode;

	public Map<String, String> heads;

	public void setHeads(Map<String, String> heads) {
		this.heads = heads;
	}

	/**
	 * 继续如果失败 ,只有另外的环境继续
	 * 
	 * @param bo
	 *            失败后是否继续执行下一个包
	 */
	public void setContinueLink(boolean bo) {
		bIsContinueIfFail = bo;
	}

	/**
	 * HTTP是否失败后继续的处理
	 * 
	 * @return
	 */
	public boolean getContinueLink() {
		return bIsContinueIfFail;
	}

	/**
	 * 
	 * 方法描述：获取接口的端口号
	 * 
	 * @return 端口号
	 */
	public int getPort() {
		return -1;
	}

	public String getRequestUrl() throws MalformedURLException {
		String str = "";
		StringBuffer buf = new StringBuffer();
		HttpParameters params = getUrlParams();
		if (params != null) {
			// Each key is rendered by getAsQueryString, and the keys are joined with &.
			for (Iterator iter = params.keySet().iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				buf.append(params.getAsQueryString(key));
				if (iter.hasNext())
					buf.append("&");
			}
			str = buf.toString();
		}
		// Any spaces left in the query are replaced with %20.
		str = str.replaceAll(" ", "%20");
		String strProtocol = null;
		if (getUseHttps()) {
			strProtocol = "https";
		} else {
			strProtocol = "http";
		}
		// The query is added to the branches after a '?': branches /a with param x=1 give the file
		// part /a?x=1, and with no parameters only the branches are used.
		URL url = new URL(strProtocol, getHost(),
				str.length() > 0 ? String.format("%s?%s", getBranches(), str)
						: getBranches());
		return url.toString();
	}

	/**
	 * 
	 * 方法描述：获取Http请求Get或Post后续的请求地址段 e.g. www.google.com/api/user ,则为
	 * /api/user
	 * 
	 * @return Get或Post后续的请求地址段
	 */
	public abstract String getBranches();

	/**
	 * 
	 * 方法描述：目标服务对应的域名或IP
	 * 
	 * @return 域名或IP
	 */
	public abstract String getHost();

	public HttpParameters getUrlParams() {
		return null;
	}

	/**
	 * 
	 * @Description:获取Post请求的参数,只有Post有效
	 * @return HttpParameters
	 */
	public HttpParameters getPostParams() {
		return null;
	}

	public boolean setRequestProperty(GJHttpBaseConnection con)
			throws SocketTimeoutException, IOException {
		return false;
	}

	public abstract void httpResponse(ByteBuffer data, String charset,
			GJHttpBaseConnection httpConn, Object bo) throws AbsException;

	public boolean isSuccessRequestCode(int responseCode) {
		// Only HTTP_OK and HTTP_PARTIAL count as success by default.
		return responseCode == GJHttpEngine.HTTP_OK || responseCode == GJHttpEngine.HTTP_PARTIAL;
	}

	public abstract String getRequestEncoding();

	/**
	 * 
	 * 方法描述： 是否根据具体的responseCode来读取数据
	 * 
	 * @param failResponseCode
	 *            responseCode
	 * @return
	 */
	public boolean isReadRequestBody(int failResponseCode) {
		return true;
	}

	public Method getMethod() {
		return Method.GET;
	}

	public int getReadTimeOut() {
		return TIME_OUT;
	}

	public int getConnectTimeout() {
		return TIME_OUT;
	}

	private boolean bHttps = false;

	public void setURLUseHttps(boolean bo) {
		bHttps = bo;
	}

	public boolean getUseHttps() {
		return bHttps;
	}

	public void httpCancel() {

	}

	/**
	 * 
	 * 方法描述：对于HTTPS请求需要暴露证书信息
	 * 
	 * @return 默认为true
	 */
	public boolean getSSL() {
		return true;
	}

	public void setOAuthConsumer(OAuthConsumer consumer) {
		mOAuthConsumer = consumer;
	}

	public OAuthConsumer getOAuthConsumer() {
		return mOAuthConsumer;
	}

	private OAuthConsumer mOAuthConsumer;

	private GJHttpBasePacket mNextBasePacket;
	private GJHttpBasePacket mPreBasePacket;

	public static final String HTTPPACK_SIGN_KEY = "sign";
	public static final String HTTPPACK_ACTION_KEY = "action";
	public static final String HTTPPACK_PARAM_KEY = "param";

	private static SoftReference<String> mGeneralParams;

	public File getCacheFile() {

		return null;
	}

	/**
	 * The result starts as HTTP_ERROR_REQUEST until it is changed.
	 */
	public int iRet = GJHttpBasePacket.HTTP_ERROR_REQUEST;

	public void onSuccessPrePacket(GJHttpBasePacket preHttpBasePacket) {

	}

	public void onFailPrePacket(GJHttpBasePacket preHttpBasePacket,
			AbsException e) {

	}

	/**
	 * 处理packet
	 * 
	 * @param packet
	 * @param isContinueIfOtherFail
	 *            是否使用循环调用比如说A->B
	 *            ,其中从A调用B时A异常,这时是否将该异常后也使用B去获取数据，但结果也就是另外一个异常，但若信赖A则没有多大作用
	 * @return
	 */
	public GJHttpBasePacket next(GJHttpBasePacket packet,
			boolean isContinueIfOtherFail) {
		// The link is set in both directions, and the argument is returned, so calls can be
		// chained as a.next(b).next(c).
		mNextBasePacket = packet;
		mNextBasePacket.setPreBasePacket(this);
		mNextBasePacket.setContinueLink(isContinueIfOtherFail);
		return packet;
	}

	public GJHttpBasePacket next(GJHttpBasePacket packet) {
		mNextBasePacket = packet;
		mNextBasePacket.setPreBasePacket(this);
		// The single-argument form leaves the next packet set not to run after this one fails.
		mNextBasePacket.setContinueLink(false);
		return packet;
	}

	/**
	 * 获取头部
	 * 
	 * @return
	 */
	public GJHttpBasePacket getHeadPacket() {
		GJHttpBasePacket tempPacket = this;
		// This walks previous links until it reaches a packet with no predecessor.
		while (tempPacket.getPreBasePacket() != null) {
			tempPacket = tempPacket.getPreBasePacket();
		}
		return tempPacket;
	}

	/**
	 * 获取尾巴
	 * 
	 * @return
	 */
	public GJHttpBasePacket getTailPacket() {
		GJHttpBasePacket tempPacket = this;
		while (tempPacket.getNextBasePacket() != null) {
			tempPacket = tempPacket.getNextBasePacket();
		}
		return tempPacket;
	}

	/**
	 * 清除链接
	 */
	public void clearLink() {
		// Starting from the head, each packet's next packet is taken before that forward link is
		// cleared; previous links are left as they are.
		GJHttpBasePacket currentPacket = getHeadPacket();
		while (currentPacket != null) {
			GJHttpBasePacket tempPacket = currentPacket.getNextBasePacket();
			currentPacket.setNextBasePacket(null);
			currentPacket = tempPacket;
		}
	}

	protected void setNextBasePacket(GJHttpBasePacket mNextBasePacket) {
		this.mNextBasePacket = mNextBasePacket;
	}

	protected void setPreBasePacket(GJHttpBasePacket mPreBasePacket) {
		this.mPreBasePacket = mPreBasePacket;
	}

	public GJHttpBasePacket getNextBasePacket() {
		return mNextBasePacket;
	}

	public GJHttpBasePacket getPreBasePacket() {
		return mPreBasePacket;
	}

	@Override
	protected void finalize() throws Throwable {
		// mGeneralParams is static, so collecting any one packet clears the reference shared by
		// all packets.
		if (mGeneralParams != null) {
			mGeneralParams.clear();
			mGeneralParams = null;
		}
		super.finalize();
	}

	@Override
	public String toKeyString() {
		return null;
	}

	@Override
	public boolean restoreKey(String key) {
		return false;
	}

	/**
	 * 转化到save的String 以备之后的使用
	 * 
	 * @param packet
	 */
	public static String toSaveString(GJHttpBasePacket packet) {

		return null;
	}

	/**
	 * 从String恢复成HttpBasePacket
	 * 
	 * @param keyString
	 */
	public static GJHttpBasePacket restoreHttpPacket(String keyString) {
		return null;
	}
}
