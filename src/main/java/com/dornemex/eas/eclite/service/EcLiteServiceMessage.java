package com.dornemex.eas.eclite.service;

import java.util.HashMap;
import java.util.Map;

/**
 * A job for an EcLite worker: a type (what) and named arguments.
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
        return v == null ? null : v.toString();
    }
}
