/*
 * Mutable job description: an int type plus a HashMap of named arguments. put returns this for
 * chaining.
 */
package com.dornemex.eas.eclite.service;

import java.util.HashMap;
import java.util.Map;

/**
 * 交给 EcLite 服务的任务：类型（what）加命名参数
 */
public class EcLiteServiceMessage {

    public int what;
    private final Map<String, Object> data = new HashMap<String, Object>();

    public EcLiteServiceMessage(int what) {
        this.what = what;
    }

    public EcLiteServiceMessage put(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object v = data.get(key);
        // Any stored value is converted with toString, for example an Integer 5 becomes "5". A
        // missing key, or one stored with a null value, gives null.
        return v == null ? null : v.toString();
    }
}
