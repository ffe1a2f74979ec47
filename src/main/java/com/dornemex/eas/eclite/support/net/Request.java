/*
 * Abstract base for outgoing calls: the constructor calls genMetaData, so each subclass sets its
 * type, action path and mode there. Depending on mode, getParams or getPureJSON supplies the body.
 * The type picks the path prefix and, through NetInterface, whether the call is faked.
 */
package com.dornemex.eas.eclite.support.net;

import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.Arrays;

import org.json.JSONObject;

public abstract class Request implements Message {
	
    protected final String TAG = getClass().getSimpleName();
	
	protected int type;
    protected String actionPath;
    public static final int MODE_KEY_VALUE = 1;
    public static final int MODE_PURE_JSON = 2;
    protected int mode = Request.MODE_KEY_VALUE;
    //是否需要服务器地址;即需要emp前置机服务器或企业服务器
    protected boolean serverEndPointMandatory = true;
    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";
    protected String mMethod = METHOD_POST;

    public boolean isServerEndPointMandatory() {
		return serverEndPointMandatory;
	}
	protected void setServerEndPointMandatory(boolean serverEndPointMandatory) {
		this.serverEndPointMandatory = serverEndPointMandatory;
	}
	public Request() {
        // genMetaData runs inside the superclass constructor, before the subclass's own field
        // initializers, so it must not rely on them.
        genMetaData();
    }
    public abstract void genMetaData();
    public abstract Pair[] getParams();
    
    public Pair[] getHeaderParams() {
    	return null;
    }

    public JSONObject getPureJSON() throws Exception {
        return null;
    }
    
    public void setMethod(String method)
    {
        mMethod = method;
    }
    
    public String getMethod()
    {
        return mMethod;
    }

    public String getActionPath() {
    	//如果为客户端请求业务App
    	String context = "/";
    	// Only type 0 gets the app action context as prefix, and any other type gets "/"; for
    	// example, type 1 with action path "user/get" yields "/user/get".
    	if(this.type == 0) {
    		context = ShellContextParamsModule.getInstance().getAppActionContext();
    	}
        return context + actionPath;
    }
    
    protected void setActionPath(String actionPath) {
        this.actionPath = actionPath;
    }

    public boolean isPureJSONRequestMode() {
        return mode == Request.MODE_PURE_JSON;
    }
    
	public int getType() {
		return type;
	}
	
	protected void setType(int type) {
		this.type = type;
	}
	
	protected void setTypeAndAction(int type,String actionPath){
		this.type = type;
		this.actionPath = actionPath;
	}
	
    protected void setMode(int mode) {
		this.mode = mode;
	}

    public static Pair p(String k, String v) {
        return new Pair(k, v);
    }

    /**
     * Numbers and booleans are stored as text; for example, p("page", 2) gives the pair ("page",
     * "2").
     */
    public static Pair p(String k, int v) {
        return p(k, String.valueOf(v));
    }

    public static Pair p(String k, boolean v) {
        return p(k, String.valueOf(v));
    }
    
    public String toString(){
    	StringBuffer sb = new StringBuffer();
    	// Types 0 and 1 are labelled as the EMPServer side and every other type as the other end.
    	// Any exception from getParams or getPureJSON is printed, and the string then ends without
    	// a body part.
    	sb.append("type:"+(this.type == 0 ||this.type == 1 ? "EMPServer端" : "mCloud端"));
		sb.append(" actionPath");
		sb.append(":"+actionPath);
		try {
			sb.append(this.mode == Request.MODE_KEY_VALUE ? (" params:" + Arrays.asList(getParams() == null ? "" :  getParams())) : getPureJSON().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
    }
}
