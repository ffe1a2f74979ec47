/*
 * Builds a JSON body for a file-listing call: each setter stores its value in a field and also
 * writes it under a fixed key into one shared JSONObject. getEntity therefore returns only the
 * keys whose setters were called, serialized at that moment, so setters must run first.
 * getSendPath gives the address to send it to, and getters read the fields, not the JSON.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.config.MelvenixConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFileRequest {
	/**
	 * Created in both constructors and only ever added to; a later setter call for the same key
	 * replaces the earlier value. With org.json, putting a null String removes that key instead of
	 * writing null.
	 */
	private JSONObject jsonobject;
	private String actionPath;
	private String networkId;
	private int pageSize;

	private String fileID;

	private int pageIndex;

	private String type;
	private boolean desc;
	private String filter;
	private int sort;
	private String docBoxId;
	private String threadId;
	private String dedicatorId;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getActionPath() {
		return actionPath;
	}

	public void setActionPath(String actionPath) {
		this.actionPath = actionPath;
	}

	public MyFileRequest(String url, String actionPath) {
		this.url = url;
		this.actionPath = actionPath;
		jsonobject = new JSONObject();
	}

	/**
	 * Leaves actionPath null, so setActionPath should be called before getSendPath or the
	 * concatenation will contain the text null.
	 */
	public MyFileRequest(String url) {
		this.url = url;
		jsonobject = new JSONObject();
	}

	public String getEntity() {
		return jsonobject.toString();
	}

	public String getSendPath() {
		return (MelvenixConfiguration.isHttps ? "https://" : "http://") + url + actionPath;
	}

	public String getNetworkId() {
		return networkId;
	}

	public void setNetworkId(String networkId) throws JSONException {
		this.networkId = networkId;
		jsonobject.put("networkId", networkId);
	}

	public int getPageSzie() {
		return pageSize;
	}

	public void setPageSize(int pageSize) throws JSONException {
		this.pageSize = pageSize;
		jsonobject.put("pageSize", pageSize);
	}

	public String getFileID() {
		return fileID;
	}

	/**
	 * Written under the key fileId, which differs in case from the field name.
	 */
	public void setFileID(String fileID) throws JSONException {
		this.fileID = fileID;
		jsonobject.put("fileId", fileID);
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) throws JSONException {
		this.pageIndex = pageIndex;
		jsonobject.put("pageIndex", pageIndex);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) throws JSONException {
		this.type = type;
		jsonobject.put("type", type);
	}

	public boolean isDesc() {
		return desc;
	}

	public void setDesc(boolean desc) throws JSONException {
		this.desc = desc;
		jsonobject.put("desc", desc);
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) throws JSONException {
		this.filter = filter;
		jsonobject.put("filter", filter);
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) throws JSONException {
		this.sort = sort;
		jsonobject.put("sort", sort);
	}

	public String getDocBoxId() {
		return docBoxId;
	}

	public void setDocBoxId(String docBoxId) throws JSONException {
		this.docBoxId = docBoxId;
		jsonobject.put("docBoxId", docBoxId);
	}

	public String getThreId() {
		return threadId;
	}

	public void setThreadId(String threId) throws JSONException {
		this.threadId = threId;
		jsonobject.put("threadId", threId);
	}

	public String getDedicatorId() {
		return dedicatorId;
	}

	public void setDedicatorId(String dedicatorId) throws JSONException {
		this.dedicatorId = dedicatorId;
		jsonobject.put("dedicatorId", dedicatorId);
	}
}
