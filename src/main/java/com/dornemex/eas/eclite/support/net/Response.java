/*
 * Abstract base for decoded replies. decode refuses a response already flagged as an exception;
 * otherwise decodeHeader parses the UTF-8 JSON envelope into success, error and errorCode.
 * decodeBody, supplied by each subclass, runs only when the envelope has a non-null "data" entry.
 * Transport outcome is kept apart in exception, exceptionMsg and exceptionStatusCode, and isOk
 * needs both a clean transport and success. The type, copied from the Request, marks fake (-1) and
 * server (0 or 1) messages.
 */
package com.dornemex.eas.eclite.support.net;

import ch.boye.httpclientandroidlib.Header;

import com.dornemex.eas.eclite.ui.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Response implements Message {
	protected final String TAG = getClass().getSimpleName();
	/**
	 * raiseException sets this code, and NetInterface alerts on it just as it does for CODE_ERROR.
	 */
	public static final int CODE_CLIENT_ERROR = -1; 
    public static final int CODE_ERROR = 1;
    public static final int CODE_SUCCESS = 0;
    private int type;
    private boolean isOpen = false;
    public boolean success;
    protected int errorCode;
    protected String error = "";
    protected boolean exception;
    protected String exceptionMsg;
    protected int exceptionStatusCode;
    protected JSONObject json = null;
	
	private Header[] headers;
    
	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}
	
     public Header[] getHeaders() {
		return headers;
	}
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFakeMessage(){
        return getType() == -1;
    }

    public boolean isEMPServerMessage(){
        return getType() == 0 || getType() == 1;
    }
    /**
     * NetInterface uses a 404 here to drop the reply when the request does not require the
     * endpoint.
     */
    public boolean isServerEndPointMissing(){
    	return exceptionStatusCode == 404;
    }
    public OpResult validate() {
        return OpResult.OK;
    }
    
    public int getExceptionStatusCode() {
		return exceptionStatusCode;
	}

	public void setExceptionStatusCode(int exceptionStatusCode) {
		this.exceptionStatusCode = exceptionStatusCode;
	}

    public void decode(byte[] msgBytes) throws Exception {
    	// A response already marked by raiseException or setException is not parsed, and its error
    	// text goes into the thrown MessageException.
    	if(isException())
    		throw new MessageException("消息错误：" + error);
        JSONObject json = decodeHeader(msgBytes);
		this.json = json;
        // The body decoder is skipped when "data" is absent or JSON null.
        if(!json.isNull("data"))
            decodeBody(json);
    }
    /**
     * Parse and field errors are caught and logged, not thrown. If the text is not a JSONObject
     * the result is null; if success, error or errorCode is missing, the object is still returned
     * with the fields read so far.
     */
    public JSONObject decodeHeader(byte[] msgBytes) throws Exception {
    	JSONObject json = null;
        try {
            String msgString = new String(msgBytes,"UTF-8");
            LogUtil.i("HttpRemoter","返回消息(" + getClass().getSimpleName() + "):" + msgString);
            
            json = new JSONObject(msgString);
            success = json.getBoolean("success");
            error = json.getString("error");
            errorCode = json.getInt("errorCode");
            if (!success && (error == null)) {
                error = "服务器返回未知错误！";
            }
            return json;
        } catch (Throwable e) {
        	LogUtil.i("HttpRemoter","返回消息(" + getClass().getSimpleName() + "):" + e.getMessage());
        }
        return json;
    }
    protected abstract void decodeBody(JSONObject data) throws Exception;

    public boolean isSessionTimeout() {
        // Code 2 counts as a timeout only on a failed response, so a successful reply with
        // errorCode 2 is not one.
        return !isOk() && errorCode == 2;
    }

    public boolean isOk() {
        return !exception && success;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

	public boolean isException() {
		return exception;
	}

	public void setException(boolean exception) {
		this.exception = exception;
	}
	
	public String getExceptionMsg() {
		return exceptionMsg;
	}

	public void setExceptionMsg(String exceptionMsg) {
		this.exceptionMsg = exceptionMsg;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	/**
	 * Marks a client-side failure: errorCode -1 makes handleCommonError alert with msg, and
	 * exception true makes isOk false and stops decode from parsing.
	 */
	public void raiseException(String msg) {
        this.errorCode = Response.CODE_CLIENT_ERROR;
        this.error = msg;
        this.exception = true;
        this.exceptionMsg = msg;
    }

    /**
     * An absent key and a JSON null both give null here, and 0 or false in the numeric and boolean
     * helpers; for example, {"n":null} with getInt gives 0. A present value of the wrong type
     * still throws from org.json.
     */
    public static String getString(JSONObject o, String key) throws Exception {
        return o.has(key) && !o.isNull(key) ? o.getString(key) : null;
    }
    
    public static long getLong(JSONObject o, String key) throws Exception {
        return o.has(key) && !o.isNull(key) ? o.getLong(key) : 0;
    }

    public static int getInt(JSONObject o, String key) throws Exception {
        return o.has(key) && !o.isNull(key) ? o.getInt(key) : 0;
    }
    
    public static double getDouble(JSONObject o, String key) throws Exception {
    	return o.has(key) && !o.isNull(key) ? o.getDouble(key) : 0;
    }
    
    public static boolean getBoolean(JSONObject o, String key) throws Exception {
        return o.has(key) && !o.isNull(key) ? o.getBoolean(key) : false;
    }

    public static JSONArray getJSONArray(JSONObject o, String key) throws Exception {
        return  o.has(key) && !o.isNull(key) ? o.getJSONArray(key): null;
    }
   
}
