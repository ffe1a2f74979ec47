/*
 * Posts the given parameters to a file-collect endpoint as UTF-8; a non-blank reply is parsed only
 * to check that it is JSON, throwing JSONException if not, and the method returns null.
 */
package com.dornemex.eas.eclite.model;

import com.dornemex.eas.eclite.http.HttpUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class Favourite implements Serializable {

	private String code;
	private String description;

	public Favourite collectFile(Map<String, String> params) throws Exception {

		String result = HttpUtils.doPost("https://cloud.example/api/drive/collectFile", params, "UTF-8");
		if (!StringUtils.isBlank(result)) {
			// 仅校验返回内容是否为合法JSON
			new JSONObject(result);
		}
		return null;
	}
}
