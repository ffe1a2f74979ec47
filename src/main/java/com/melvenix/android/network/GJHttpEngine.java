/*
 * An AsyncTaskCompat task that sends one request packet or a linked chain of packets.
 * doInBackground runs synchronousRequest, which for each packet opens a connection, adds headers,
 * optionally signs it with OAuth, sends a POST body, and reads the response into a growing
 * ByteBuffer through putByteToBufer, recording responseCode and mException. After each packet, the
 * next one is told of success or failure and the chain goes on while allowed. onPostExecute or
 * onCancelled then report the tail packet to the callback, tell the manager through
 * onRunningFinish, and clear the link. Transfer progress reaches the listeners via updateProgress.
 */
package com.melvenix.android.network;

import android.content.Context;

import com.melvenix.android.network.UtilClass.GJHttpProgressListener;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.base.GJHttpClient;
import com.melvenix.android.network.base.GJHttpURLConnection;
import com.melvenix.android.network.base.GJHttpURLConnectionPacket;
import com.melvenix.android.network.base.GJOutPacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.network.util.GJLog;
import com.melvenix.android.network.util.GJUtil;
import com.luciofm.asynctaskcompat.AsyncTaskCompat;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;

public class GJHttpEngine extends AsyncTaskCompat<Object, Long, Long> {

    public static final int HTTP_OK = 200;

    public static final int HTTP_NO_CONTENT = 204;

    public static final int HTTP_PARTIAL = 206;

    public static final int HTTP_BAD_REQUEST = 400;

    public static final int HTTP_NOT_FOUND = 404;

    public static final int HTTP_CLIENT_TIMEOUT = 408;

    /**
     * Local code outside the HTTP status range, set when the SSL peer cannot be verified.
     */
    public static final int HTTP_SSLERROR = 10009;
    
    /**
     * Set when GJUtil.getNetType reports 0; isRequestSuccess counts it as failure.
     */
    public static final int HTTP_NOT_CONNECTED=201;

    /**
     * Negative codes cannot clash with server status codes; HTTP_CANCEL is also the starting value
     * of responseCode.
     */
    public static final int HTTP_CANCEL = -998;

    public static final int OUTOFMEMORY_ERROR = -997;

    public static final int OTHER_ERROR = -999;

    public static final String ENCODING_GBK = "gb2312";

    public static final String ENCODING_UTF8 = "utf-8";

    public static final String ENCODING_GZIP = "gzip";

    private final Context mContext;

    private AbsException mException;

    private final GJHttpBasePacket mHttpPacket;

    private GJHttpBaseConnection mBaseConnection;

    /**
     * Holds the response body of the packet being read; allocated before recInputData, grown by
     * putByteToBufer and set to null after each read completes.
     */
    private ByteBuffer mBuffer;

    /**
     * Overwritten for each packet, so after a chain it holds the code of the last packet
     * processed.
     */
    private int responseCode = HTTP_CANCEL;

    private GJHttpProgressListener mInProgressListener;

    private GJHttpProgressListener mOutProgressListener;

    private GJHttpCallBack<GJHttpBasePacket> mHttpCallBack;

    private GJHttpEngineManager mHttpEngineManager;

    /**
     * Starts at 1, equal to the manager's default priority.
     */
    private int iPriority = 1;

    private static final String TAG = "HttpEngine";

    protected int mId;

    private String mMsg = "error";
    
    /**
     * Custom headers, applied to the first connection that reaches the header step and then
     * cleared, so later packets in the link do not get them.
     */
    private Map<String, String> heads;

	public void setHead(Map<String, String> heads) {
		this.heads = heads;
	}

    public GJHttpEngine(int id, final GJHttpBasePacket httpObj, final GJHttpEngineManager manager, final Context context, final GJHttpCallBack<GJHttpBasePacket> response,
            final GJHttpProgressListener inProgressListener, final GJHttpProgressListener outProgressListener) {

        // Only the packet is checked; context, callback and manager may be null.
        if (httpObj == null) {
            throw new RuntimeException("OutPacket and Inpacke must not null");
        }
        mHttpEngineManager = manager;
        mHttpPacket = httpObj;
        mContext = context;
        mId = id;

        mHttpCallBack = response;
        mInProgressListener = inProgressListener;
        mOutProgressListener = outProgressListener;
    }


	public GJHttpEngine(int id, GJHttpBasePacket httpObj, Context context,
			GJHttpCallBack<GJHttpBasePacket> response) {
		// Constructors without a manager pass null, so completion or cancel skips onRunningFinish.
		this(id, httpObj, null, context, response, null, null);
	}


    public GJHttpEngine(int id, final GJHttpBasePacket httpObj, final Context context, final GJHttpCallBack<GJHttpBasePacket> response,
            final GJHttpProgressListener inProgressListener, final GJHttpProgressListener outProgressListener) {
		this(id, httpObj, null, context, response, inProgressListener,
				outProgressListener);
    }

    public GJHttpEngine(int id, final GJHttpBasePacket httpObj, final Context context, final GJHttpProgressListener inProgressListener,
            final GJHttpProgressListener outProgressListener) {
		this(id, httpObj, null, context, null, inProgressListener,
				outProgressListener);
    }

    public Context getContext() {
        return mContext;
    }

    public void startRequest(boolean asynchronous) {

        // The asynchronous path calls execute(); the synchronous path runs on the caller's thread
        // and never calls the callback or the manager.
        if (asynchronous) {
            execute();
        }
        else {
            synchronousRequest(mHttpPacket);
        }
    }

    public int getPriority() {
        return iPriority;
    }

    public void setPriority(int priority) {
        this.iPriority = priority;
    }

    public boolean isRequestSuccess(int code) {
        // Only these six codes count as failure; any other code, such as 500 or HTTP_CANCEL,
        // returns true.
        if (code == GJHttpEngine.HTTP_BAD_REQUEST || code == GJHttpEngine.HTTP_CLIENT_TIMEOUT || code == GJHttpEngine.HTTP_NOT_FOUND
                || code == GJHttpEngine.HTTP_SSLERROR || code == GJHttpEngine.OUTOFMEMORY_ERROR || code == GJHttpEngine.HTTP_NOT_CONNECTED) {
            return false;
        }
        return true;
    }

    /**
     * 同步请求网络，依次处理链接中的各个请求包
     * 
     * @param packet
     * @return 返回网络请求结果
     */
    private int synchronousRequest(final GJHttpBasePacket packet) {

        GJHttpBasePacket targetPacket = packet;
        do {
            // Reset per packet, so the final mException reflects only the last packet processed.
            mException = null;

			// With no network the packet is marked failed, and the thread sleeps one second before
			// the link logic decides whether to go on.
			if(GJUtil.getNetType(mContext) == 0){
				// 没有网络时不直接返回，记录错误后继续处理链接中的下一请求
				targetPacket.iRet = GJHttpEngine.HTTP_CANCEL;
				responseCode = GJHttpEngine.HTTP_NOT_CONNECTED;
				mMsg = "network not connected!";
				mException = targetPacket.getException(mMsg, responseCode);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{

					try {

						mBaseConnection = iniConn(targetPacket, mContext);
						// The OAuth consumer comes from the head packet, so it signs every packet
						// in the link.
						OAuthConsumer oAuthConsumer = mHttpPacket.getOAuthConsumer();
						// 支持gzip的数据
						mBaseConnection.setHeader("Accept-Encoding","gzip");
						// 添加自定义头
						if(heads!=null&&!heads.isEmpty()){
							for (Map.Entry<String, String> head : heads.entrySet()) {
								String headName = head.getKey();
								String headValue = head.getValue();
								// Entries with an empty name or value are skipped.
								if(!"".equals(headName)&&!"".equals(headValue)){
									mBaseConnection.setHeader(headName, headValue);
								}
							}
							heads.clear();
						}
						// 填入conn相应的数据
						// init Conn request params

						mBaseConnection.initRequestData(targetPacket);

						mBaseConnection.initRequestParams(mContext, targetPacket, this);

						GJLog.w(TAG, mBaseConnection.getRequestUrl());

						long start = System.currentTimeMillis();

						String method = mBaseConnection.getMethod().getVaule();
						/* 如果需要进行Oauth验证 */
						if (oAuthConsumer != null) {
							// POST requests are signed with their body parameters; every other
							// method is signed with its URL parameters.
							if (GJOutPacket.Method.POST.getVaule().equals(method)) {
								HttpParameters postParams = GJUtil.toOAuthParameters(targetPacket
										.getPostParams());
								oAuthConsumer.setAdditionalParameters(postParams);
							} else {
								HttpParameters params = GJUtil.toOAuthParameters(targetPacket
										.getUrlParams());
								oAuthConsumer.setAdditionalParameters(params);
							}
							// 对这个conn进行签名
							oAuthConsumer.sign(mBaseConnection.getOAuthRequest());

						}

						// 只有POST请求需要发送数据
						if (GJOutPacket.Method.POST.getVaule().equals((method))) {
							mBaseConnection.sendOutputData(mContext, targetPacket, this);
						}

						// Reading the status code comes after any POST body has been sent.
						responseCode = mBaseConnection.getStatusCode();
						long getRespCode = System.currentTimeMillis();

						// The body is read only when the packet asks for it for this status code.
						if (targetPacket.isReadRequestBody(responseCode)) {

							// A small starting buffer; putByteToBufer enlarges it as data arrives.
							mBuffer = ByteBuffer.allocate(128);
							mMsg = mBaseConnection.recInputData(mContext, targetPacket, this).trim();

							String encoding = mBaseConnection.getResponseEncoding(targetPacket);

							// 返回的gzip编码当作utf-8处理
							if (encoding.equals(ENCODING_GZIP)) {
								encoding = ENCODING_UTF8;
							}

							// On a success code the packet parses the buffer; otherwise the
							// decoded body becomes the exception message.
							if (targetPacket.isSuccessRequestCode(responseCode)) {
								targetPacket.httpResponse(mBuffer, encoding, mBaseConnection, null);
							}
							else {
								mException = targetPacket.getException(new String(mBuffer.array(), encoding), responseCode);
							}
						}

						long end = System.currentTimeMillis();

						GJLog.w(TAG, "[" + mBaseConnection.getRequestUrl() + "]" + "get Response Code :" + (getRespCode - start) + " | response end :"
						        + (end - getRespCode));

						mBuffer = null;

					}
					catch (ProtocolException e) {
						// ProtocolException, SocketTimeoutException and SSLPeerUnverifiedException
						// are all IOExceptions, so they must be caught before the IOException
						// clause to get their own codes.
						targetPacket.iRet = HTTP_CANCEL;
						responseCode = HTTP_BAD_REQUEST;
						mMsg = GJUtil.printStackTraceString(e).trim();
						mException = targetPacket.getException(mMsg, responseCode);
					}
					catch (SocketTimeoutException e) {
						targetPacket.iRet = HTTP_CANCEL;
						responseCode = HTTP_CLIENT_TIMEOUT;
						mMsg = "SocketTimeoutException";
						mException = targetPacket.getException(mMsg, responseCode);
					}
					catch (SSLPeerUnverifiedException e) {
						targetPacket.iRet = HTTP_CANCEL;
						responseCode = HTTP_SSLERROR;
						mMsg = GJUtil.printStackTraceString(e).trim();
						mException = targetPacket.getException(mMsg, responseCode);
					}
					catch (IOException e) {
						targetPacket.iRet = HTTP_CANCEL;
						responseCode = HTTP_NOT_FOUND;
						mMsg = GJUtil.printStackTraceString(e).trim();
						mException = targetPacket.getException(mMsg, responseCode);
					}
					catch (OutOfMemoryError e) {
						targetPacket.iRet = HTTP_CANCEL;
						responseCode = OUTOFMEMORY_ERROR;
						mMsg = "OutOfMemoryError";
						mException = targetPacket.getException(mMsg, responseCode);
					}
					catch (URISyntaxException e) {
						// This clause and the ones below keep the previous responseCode, which may
						// be HTTP_CANCEL or an earlier packet's code.
						targetPacket.iRet = HTTP_CANCEL;
						mMsg = GJUtil.printStackTraceString(e).trim();
						mException = targetPacket.getException(mMsg, responseCode);
					}
					catch (OAuthMessageSignerException e) {
						targetPacket.iRet = HTTP_CANCEL;
						mMsg = GJUtil.printStackTraceString(e).trim();
						mException = targetPacket.getException(mMsg, responseCode);
					}
					catch (OAuthExpectationFailedException e) {
						targetPacket.iRet = HTTP_CANCEL;
						mMsg = GJUtil.printStackTraceString(e).trim();
						mException = targetPacket.getException(mMsg, responseCode);
					}
					catch (OAuthCommunicationException e) {
						targetPacket.iRet = HTTP_CANCEL;
						mMsg = GJUtil.printStackTraceString(e).trim();
						mException = targetPacket.getException(mMsg, responseCode);
					}
					catch (Exception e) {
						targetPacket.iRet = HTTP_CANCEL;
						mMsg = GJUtil.printStackTraceString(e).trim();
						mException = targetPacket.getException(mMsg, responseCode);
					}
					finally {
						// Runs on both success and error, so each packet's connection is closed
						// before the next packet opens its own.
						if (mBaseConnection != null) {
							mBaseConnection.disconnect();
							mBaseConnection = null;
						}
						if (mException != null) {
							GJLog.w(TAG, mException.msg);
						}
					}
			}

            // 链接如果有下一链接
            GJHttpBasePacket tempPacket = targetPacket.getNextBasePacket();

            // The next packet hears of this packet's result, and on failure getContinueLink
            // decides whether the chain stops.
            if (tempPacket != null) {
                if (mException == null) {
                    tempPacket.onSuccessPrePacket(targetPacket);
                }
                else {
                    tempPacket.onFailPrePacket(targetPacket, mException);
                    if (!tempPacket.getContinueLink()) {
                        tempPacket = null;
                    }
                }
            }
            targetPacket = tempPacket;

        } while (targetPacket != null);

        // The status of the last packet handled, not of the whole chain.
        return responseCode;
    }

    public int getId() {

        return mId;
    }

    public AbsException getException() {
        return mException;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Records the cancel code that the manager then sees through getResponseCode.
        responseCode = HTTP_CANCEL;

        GJHttpBasePacket targetPacket;

        if (mHttpCallBack != null) {
            targetPacket = mHttpPacket;
            // For a chain, the callback receives the tail packet rather than the head.
            if (targetPacket.getNextBasePacket() != null) {
                targetPacket = targetPacket.getTailPacket();
            }
            mHttpCallBack.onFail(mId, targetPacket, targetPacket.getException("http cancel", responseCode));
        }

        // The manager is told before the packets' httpCancel calls and before the link is cleared.
        if (mHttpEngineManager != null) {
            mHttpEngineManager.onRunningFinish(this, false);
        }
        targetPacket = mHttpPacket;

        do {
            targetPacket.httpCancel();
            targetPacket = targetPacket.getNextBasePacket();
        } while (targetPacket != null);
        mHttpPacket.clearLink();
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        GJHttpBasePacket targetPacket;
        // Success depends only on the last packet processed, because mException is reset at the
        // start of each loop pass.
        if (mException == null) {

            if (mHttpCallBack != null) {
                targetPacket = mHttpPacket;
                if (targetPacket.getNextBasePacket() != null) {
                    targetPacket = targetPacket.getTailPacket();
                }
                mHttpCallBack.onSuccess(mId, targetPacket);
            }
            if (mHttpEngineManager != null) {
                mHttpEngineManager.onRunningFinish(this, true);
            }
        }
        else {

            if (mHttpCallBack != null) {

                targetPacket = mHttpPacket;
                if (targetPacket.getNextBasePacket() != null) {
                    targetPacket = targetPacket.getTailPacket();
                }
                mHttpCallBack.onFail(mId, targetPacket, mException);
            }
            if (mHttpEngineManager != null) {
                mHttpEngineManager.onRunningFinish(this, false);
            }

        }

        mHttpPacket.clearLink();
    }

    @Override
    protected Long doInBackground(Object... params) {

        return (long) synchronousRequest(mHttpPacket);
    }

    private static GJHttpBaseConnection getHttpBaseConnection(URL url, GJHttpBasePacket httpPacket) throws IOException, URISyntaxException {

        // A GJHttpURLConnectionPacket gets a GJHttpURLConnection; any other packet gets a
        // GJHttpClient.
        return (httpPacket instanceof GJHttpURLConnectionPacket) ? new GJHttpURLConnection(url, httpPacket.getSSL(), httpPacket.getUseHttps()) : new GJHttpClient(url,
                httpPacket.getMethod(), httpPacket.getSSL());
    }

    public static GJHttpBaseConnection iniConn(GJHttpBasePacket httpPacket, Context context) throws ProtocolException, IOException, URISyntaxException {

        // 初始化连接
        String orgUrl = httpPacket.getRequestUrl();
        // The packet's URL is passed through GJUtil.getFinalReqUrl with the context before it is
        // parsed.
        URL finalUrl = new URL(GJUtil.getFinalReqUrl(orgUrl, context));
        GJHttpBaseConnection httpConn = getHttpBaseConnection(finalUrl, httpPacket);
        httpConn.setRequestMethod(httpPacket.getMethod());

        return httpConn;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {

        // The third value marks direction: 0 for incoming data, anything else for outgoing, as set
        // by updateProgress.
        if (progress[2] == 0) {
            if (mInProgressListener != null) {
                mInProgressListener.transferred(mId, null, mHttpPacket, progress[0], progress[1]);
            }
        }
        else {
            if (mOutProgressListener != null) {
                mOutProgressListener.transferred(mId, null, mHttpPacket, progress[0], progress[1]);
            }
        }

    }

    public void updateProgress(long cnt, long total, boolean isInCome) {

        // Progress is sent as count, total and a direction flag, in that order.
        this.publishProgress(cnt, total, isInCome ? 0l : 1l);
    }

    /*
     * 将读到的流数据放到buffer中
     */
    public void putByteToBufer(byte[] bytes, int pos, int len) {
        // The first allocation is four times len. When too little room is left, capacity grows by
        // four times len and the written bytes are copied. For example, capacity 128, position 100
        // and len 50 leave only 28 free bytes, so capacity becomes 128+200=328 and, after the put,
        // the position is 150.
        if (mBuffer == null) {
            this.mBuffer = ByteBuffer.allocate(len << 2);
        }
        else if (mBuffer.remaining() < len) {
            ByteBuffer tmpBufer = ByteBuffer.allocate(mBuffer.capacity() + (len << 2));
            tmpBufer.put(mBuffer.array(), 0, mBuffer.position());
            mBuffer = null;
            mBuffer = tmpBufer;
        }

        this.mBuffer.put(bytes, pos, len);
    }

}
