/*
 * Holds a token and its timing fields; getKdToken posts the given parameters to a token endpoint
 * as UTF-8 and copies code, description, expiretime, mtime and token from the JSON reply into a
 * new instance.
 */
package com.dornemex.eas.eclite.model;

import com.dornemex.eas.eclite.http.HttpUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class KcToken implements Serializable{
	
	private String description;
	private String code;
	private String token;
	private String mtime;
	private String expiretime;
	public static final String XTUID = "xtuid";
	public static final String TID = "tid";
	public static final String SKEY = "skey";
	
	
	/**
	 * Leaves code and description null until their setters run.
	 */
	public KcToken(String temp_token,String temp_mtime,String temp_expiretime){
		token = temp_token;
		mtime = temp_mtime;
		expiretime = temp_expiretime;
	}
	
	public KcToken(){
		
	}
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getMtime() {
		return mtime;
	}
	public void setMtime(String mtime) {
		this.mtime = mtime;
	}
	public String getExpiretime() {
		return expiretime;
	}
	public void setExpiretime(String expiretime) {
		this.expiretime = expiretime;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}



	public static KcToken getKdToken(Map<String, String> params) throws Exception {
		
		String result = HttpUtils.doPost("https://cloud.example/api/thirdpart/getTokenByXT", params, "UTF-8");
		// A blank reply yields null rather than an empty token.
		if(StringUtils.isBlank(result)){
			return null;
		}
		else{
			
			 KcToken token = new KcToken();
			 // Throws JSONException if the reply is not a JSON object; optString turns a missing
			 // key into the empty string, so the five fields are never null on this path.
			 JSONObject jsonObject = new JSONObject(result);
			 token.setCode(jsonObject.optString("code"));
			 token.setDescription(jsonObject.optString("description"));
			 token.setExpiretime(jsonObject.optString("expiretime"));
			 token.setMtime(jsonObject.optString("mtime"));
			 token.setToken(jsonObject.optString("token"));
			 return token;
			 
		}
	}


}
