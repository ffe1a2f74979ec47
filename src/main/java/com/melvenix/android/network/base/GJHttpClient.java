/*
 * Runs one HTTP GET or POST through a shared Apache HttpClient and streams the response body
 * either to a cache file or to the engine's buffer. The constructor takes the regular or trust-all
 * client from HttpClientHelper and builds the request message from the URL. The packet then fills
 * in headers and, for POST, an entity that reports upload progress to the engine. connect executes
 * the message with a context owned by this connection, retrying on connection resets. The status,
 * header and body accessors read the stored response, so they need connect to have run or call it
 * themselves.
 */
package com.melvenix.android.network.base;

import android.content.Context;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.ParseException;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.protocol.HttpClientContext;
import ch.boye.httpclientandroidlib.cookie.Cookie;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.message.AbstractHttpMessage;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.melvenix.android.network.GJHttpEngine;
import com.melvenix.android.network.UtilClass.GJProgressListener;
import com.melvenix.android.network.http.HttpClientHelper;
import com.melvenix.android.network.util.GJFileUtil;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于Apache HttpClient的连接实现
 * @see GJHttpBaseConnection
 */
public class GJHttpClient extends GJHttpBaseConnection{
	
	/**
	 * Shared client from HttpClientHelper: every connection with the same trust setting uses the
	 * same instance.
	 */
	private CloseableHttpClient mDefaultHttpClient;
	/**
	 * Passed to every execute call, so its cookie store gathers the cookies set by this
	 * connection's responses; getSession and getCookieValue both return that list.
	 */
	private HttpClientContext mHCContext;
	/**
	 * Either an HttpPost or an HttpGet, built by setRequestMethod; all header and entity calls
	 * work on it.
	 */
	private AbstractHttpMessage mHttpMessage;
	/**
	 * Stays null until an execute call in connect succeeds.
	 */
	private HttpResponse mHttpResponse;
	/**
	 * Counts attempts from 1; with MAX_RETRY_COUNT at 3, httpRetry allows two retries, so at most
	 * three attempts in all.
	 */
	private int retryCount = 1;
    private static int MAX_RETRY_COUNT = 3;

	public GJHttpClient(URL requestUrl,GJOutPacket.Method method,boolean trustAll) throws URISyntaxException {
		// The cast holds because HttpClientHelper builds its clients with HttpClientBuilder.build,
		// which returns a CloseableHttpClient.
		mDefaultHttpClient = (CloseableHttpClient) (trustAll ? HttpClientHelper.getTestHttpClient() : HttpClientHelper.getHttpClient());
		mRequestUrl = requestUrl;
		mHCContext  = HttpClientContext.create();
		// mRequestUrl must be set first, because setRequestMethod converts it to a URI; a URL that
		// is not a valid URI throws URISyntaxException here.
		setRequestMethod(method);
	}
	
	public GJHttpClient(URL requestUrl,GJOutPacket.Method method) throws URISyntaxException {
		this(requestUrl,method, false);
	}

	@Override
	public void initRequestData(GJHttpBasePacket httpPacket){
		((GJHttpClientPacket)httpPacket).initRequestHeaders(mRequestUrl, mHttpMessage, mHttpMessage instanceof HttpPost);
	}
	@Override
	public void setConnectTimeout(int timeOut) {
		// Timeouts are fixed in the shared client's RequestConfig, so they cannot be set per
		// connection.
		throw new UnsupportedOperationException();
	}
	@Override
	public void setReadTimeout(int timeOut) {
		throw new UnsupportedOperationException();
	}
	@Override
	public void setRequestMethod(GJOutPacket.Method method) throws URISyntaxException {
		if (GJOutPacket.Method.POST == method) {
			mHttpMessage = new HttpPost(mRequestUrl.toURI());
		} else {
			mHttpMessage = new HttpGet(mRequestUrl.toURI());
		}
	}
	@Override
	public GJOutPacket.Method getMethod() {
		return mHttpMessage instanceof HttpPost ? GJOutPacket.Method.POST: GJOutPacket.Method.GET;
	}
	@Override
	public List<Cookie> getSession() {
		return mHCContext.getCookieStore().getCookies();
	}
	@Override
	public List<?> getCookieValue() {
		return  mHCContext.getCookieStore().getCookies();
	}
	@Override
	public void initRequestParams(Context context,GJHttpBasePacket httpPacket,final GJHttpEngine engine) throws IOException {
		// A GET carries no entity, so only a POST gets its parameters encoded here.
		if(mHttpMessage instanceof HttpPost){
			HttpPost post  = (HttpPost)mHttpMessage;
			GJHttpClientPacket packet = ((GJHttpClientPacket)httpPacket);
			HttpEntity httpEntity = packet.getPostEntity(context, packet.getPostParams(), new GJProgressListener(){
				@Override
				public void transferred(long hasPass, long sum) {
					// The false flag marks upload progress; recInputData passes true for download
					// progress.
					engine.updateProgress(hasPass, sum, false);
				}
			});
			// A null entity leaves the POST without a body.
			if(httpEntity != null){
				post.setEntity(httpEntity);
			}
		}
	}
	@Override
	public void sendOutputData(Context context,GJHttpBasePacket httpPacket,GJHttpEngine engine) throws UnsupportedEncodingException {
		// The client writes the entity set in initRequestParams during connect, so there is
		// nothing to send here.
		return ;
	}
	@Override
	public String recInputData(Context context, GJHttpBasePacket httpPacket,
			GJHttpEngine engine) throws IOException {
		// Needs the response stored by connect.
		if(mHttpResponse.getEntity() == null) throw new IOException("NO RESPONSE DATA");
		InputStream recInputStream = mHttpResponse.getEntity().getContent();
		// Decoded with the charset from getResponseEncoding; the finally block closes both this
		// wrapper and the raw stream.
		InputStream inputStream = transformInputStreamByEncoding(recInputStream,getResponseEncoding(httpPacket));
		// Is -1 when the length is unknown.
		long sum = mHttpResponse.getEntity().getContentLength();
		byte[] buffer =new byte[7*1024];
		int hasRec = 0,len;
		File cacheFile = httpPacket.getCacheFile();
		try{
		// The body goes to the cache file only when a file is configured and GJFileUtil.createFile
		// reports success; otherwise each chunk goes to the engine's buffer.
		if(cacheFile != null && GJFileUtil.createFile(cacheFile.getAbsolutePath())){
			// Without a Content-Length, a "filesize" header gives the total: a value of "2048"
			// makes sum 2048, and an unparsable value leaves sum at -1.
			if(sum <= 0){
				Header header  = mHttpResponse.getFirstHeader("filesize");
				if(header != null && header.getValue()!=null){
					sum = -1;
					try{
						sum = Long.parseLong(header.getValue());
					}catch(NumberFormatException e){
					}
				}
			}
			FileOutputStream fos = new FileOutputStream(cacheFile);
			try{
			while ((len = inputStream.read(buffer)) != -1) {
				// Cancellation stops after the current chunk, closes the file with partial
				// contents and returns "" just as a finished read does.
				if(engine.isCancelled()) {
					fos.close();
					return "";
				}
				hasRec += len;
				fos.write(buffer, 0, len);
				// Progress is reported after each read of up to 7168 bytes.
				engine.updateProgress(hasRec, sum, true);
			}
			fos.flush();
			}finally{
			fos.close();
			}
		}else{
			while ((len = inputStream.read(buffer)) != -1) {
				if(engine.isCancelled())return "";
				hasRec += len;
				engine.putByteToBufer(buffer, 0, len);
				engine.updateProgress(hasRec, sum, true);
			}
		}
		}finally{
		inputStream.close();
		recInputStream.close();
		}
		// The body reaches the caller through the file or the engine buffer, not through the
		// return value.
		return "";
	}
	@Override
	public void connect() throws IOException {
		try{
			mHttpResponse = mDefaultHttpClient.execute(mHttpMessage instanceof HttpPost?(HttpPost)mHttpMessage:(HttpGet)mHttpMessage,mHCContext);
		}catch(Throwable e){
			// Errors that do not meet the retry rule are rethrown unchanged; if a nested retry
			// fails for good, its exception propagates out instead.
			if(!httpRetry(e)){
				throw e;
			}
		}
	}
	
	/**
	 * Retries only when the message contains "Connection reset by peer". Each retry calls connect
	 * recursively and raises the shared count, so the limit covers all nested calls.
	 */
	private boolean httpRetry(Throwable e)  throws IOException{
	    if(e.getMessage() != null && e.getMessage().contains("Connection reset by peer") 
	    		&& retryCount<MAX_RETRY_COUNT){
	        ++retryCount;
	        L.i("HttpEngine", "请求["+mRequestUrl+"]：失败，符合重试条件,正在重试...");
	        connect();
	        return true;
	    }
	    return false;
	}
	
	@Override
	public void disconnect() {
	}
	@Override
	public String getReasonPhrase() throws IOException {
		// Runs the request lazily if it has not been sent yet.
		if(mHttpResponse == null)connect();
		return mHttpResponse.getStatusLine().getReasonPhrase();
	}
	@Override
	public int getStatusCode() throws IOException {
		if(mHttpResponse == null)connect();
		return mHttpResponse.getStatusLine().getStatusCode();
	}

	/**
	 * Reads headers of the outgoing request, not of the response; returns an empty list when there
	 * are none.
	 */
	public List<Header> getHeaderField(String name) {
		Header[] headers = mHttpMessage.getHeaders(name);
		List<Header> list = new ArrayList<Header>();
		if(headers != null && headers.length >0){
			for(int i = 0; i < headers.length; i++){
				list.add(headers[i]);
			}
		}
		return list;
	}
	@Override
	public String getResponseEncoding(GJHttpBasePacket httpPacket) {
		// Uses the entity's Content-Encoding header when present, otherwise "utf-8"; needs a
		// response that has an entity.
		String result = "utf-8";
		Header header  =  mHttpResponse.getEntity().getContentEncoding();
		if(header != null){
			result = header.getValue();
		}
		return result;
	}
	@Override
	public InputStream getContent() throws IOException {
		// Returns null before connect.
		return mHttpResponse != null ? mHttpResponse.getEntity().getContent() : null;
	}
	@Override
	public InputStream getMessagePayload() throws IOException {
		return (mHttpMessage instanceof HttpPost) ? (((HttpPost)mHttpMessage).getEntity().getContent()) : null;
	}
	@Override
	public String getContentType() {
		if (mHttpMessage instanceof HttpPost) {
			HttpEntity httpEntity = ((HttpPost)mHttpMessage).getEntity();
			if(httpEntity != null){
				Header header = httpEntity.getContentType();
				if(header != null){
					return header.getValue();
				}
			}
		}
		return null;
	}
	@Override
	public Object unwrapRequest() {
		return mHttpMessage;
	}
	@Override
	public Object unwrapResponse() {
		return mHttpResponse;
	}
	@Override
	public void setHeader(String key, String value) {
		mHttpMessage.setHeader(key, value);
	}
	@Override
	public String getHeader(String key) {
		Header header = mHttpMessage.getFirstHeader(key);
		return header == null ? null : header.getValue();
	}
	@Override
	public Map<String, String> getAllHeaders() {
		Header[] allHeader = mHttpMessage.getAllHeaders();
        Map<String, String> headerMap = new HashMap<String, String>();
        for (Header h : allHeader) {
            // When a header name repeats, the last value wins.
            headerMap.put(h.getName(), h.getValue());
        }
		return headerMap;
	}
	@Override
	public void setRequestUrl(String url) {
		// The URL changes only while no request message exists; the constructor already builds
		// one, and that message keeps its own URI.
		if(mHttpMessage == null){
			try {
				mRequestUrl = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String getErrorMsg(){
		try {
			// Reads the whole response entity as a string; on failure it prints the trace and
			// returns "".
			return EntityUtils.toString(mHttpResponse.getEntity());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
