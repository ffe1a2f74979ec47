/*
 * Stand-in for signpost-core's oauth.signpost.http.HttpParameters. The app was built against a modified signpost
 * whose HttpParameters could also carry files for multipart uploads (FileParameter, putFile(), getFiles()) and
 * serialise itself as a form body (toBytes()). This class replaces signpost-core's own HttpParameters and keeps
 * the members signpost's classes call on it (OAuth convention: keys/values are stored percent-encoded when put
 * with percentEncode = true, sorted by key, several values per key), plus the file/form extras the app uses.
 * Values put by the app with put(key, value) are stored as given.
 */
package oauth.signpost.http;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import oauth.signpost.OAuth;

@SuppressWarnings("serial")
public class HttpParameters implements Map<String, SortedSet<String>>, Serializable {

    /** A file to send as one part of a multipart/form-data request. */
    public static class FileParameter implements Serializable {
        /** form field name */
        public String key;
        /** file name sent to the server */
        public String name;
        /** local path of the file */
        public String path;
        /** MIME type, e.g. image/jpeg */
        public String fileType;
    }

    private final TreeMap<String, SortedSet<String>> mParams = new TreeMap<String, SortedSet<String>>();

    private final Hashtable<String, FileParameter> mFiles = new Hashtable<String, FileParameter>();

    public HttpParameters() {
    }

    public String put(String key, String value) {
        return put(key, value, false);
    }

    /** Adds a value to the key; with percentEncode both are stored OAuth percent-encoded. Null values are not kept. */
    public String put(String key, String value, boolean percentEncode) {
        // A null value adds nothing here, not even the key; signpost's own HttpParameters still
        // creates the key with an empty value set.
        if (value == null) {
            return null;
        }
        if (percentEncode) {
            key = OAuth.percentEncode(key);
            value = OAuth.percentEncode(value);
        }
        SortedSet<String> values = mParams.get(key);
        if (values == null) {
            values = new TreeSet<String>();
            mParams.put(key, values);
        }
        values.add(value);
        return value;
    }

    @Override
    public SortedSet<String> put(String key, SortedSet<String> values) {
        return mParams.put(key, values);
    }

    @Override
    public void putAll(Map<? extends String, ? extends SortedSet<String>> m) {
        putAll(m, false);
    }

    /** Merges all values of another parameter map into this one. */
    public void putAll(Map<? extends String, ? extends SortedSet<String>> m, boolean percentEncode) {
        for (Map.Entry<? extends String, ? extends SortedSet<String>> entry : m.entrySet()) {
            for (String value : entry.getValue()) {
                put(entry.getKey(), value, percentEncode);
            }
        }
    }

    /** Adds key/value pairs given as {key1, value1, key2, value2, ...}. */
    public void putAll(String[] keyValuePairs, boolean percentEncode) {
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            put(keyValuePairs[i], keyValuePairs[i + 1], percentEncode);
        }
    }

    @Override
    public SortedSet<String> get(Object key) {
        return mParams.get(key);
    }

    public String getFirst(Object key) {
        return getFirst(key, false);
    }

    public String getFirst(Object key, boolean percentDecode) {
        SortedSet<String> values = mParams.get(key);
        if (values == null || values.isEmpty()) {
            return null;
        }
        String value = values.first();
        return percentDecode ? OAuth.percentDecode(value) : value;
    }

    public String getAsQueryString(Object key) {
        return getAsQueryString(key, true);
    }

    /**
     * Returns "key=value" (joined by '&' for several values). percentEncode applies to the key only: values are
     * written as stored.
     */
    public String getAsQueryString(Object key, boolean percentEncode) {
        String k = percentEncode ? OAuth.percentEncode((String) key) : (String) key;
        SortedSet<String> values = mParams.get(k);
        if (values == null || values.isEmpty()) {
            return k + "=";
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(k).append('=').append(value);
        }
        return sb.toString();
    }

    /** Returns key="value" for an Authorization header, or null if the key is absent. */
    public String getAsHeaderElement(String key) {
        String value = getFirst(key);
        if (value == null) {
            return null;
        }
        return key + "=\"" + value + "\"";
    }

    /** The oauth_* (and x_oauth_*) parameters only. */
    public HttpParameters getOAuthParameters() {
        HttpParameters oauthParams = new HttpParameters();
        for (Map.Entry<String, SortedSet<String>> entry : mParams.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith("oauth_") || key.startsWith("x_oauth_")) {
                oauthParams.put(key, new TreeSet<String>(entry.getValue()));
            }
        }
        return oauthParams;
    }

    /** Adds a file for a multipart upload under the given form field. */
    public void putFile(String key, FileParameter file) {
        mFiles.put(key, file);
    }

    public Hashtable<String, FileParameter> getFiles() {
        return mFiles;
    }

    /** The parameters as an application/x-www-form-urlencoded UTF-8 body, or null if there are none. */
    public byte[] toBytes() {
        if (mParams.isEmpty()) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, SortedSet<String>> entry : mParams.entrySet()) {
                for (String value : entry.getValue()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean containsKey(Object key) {
        return mParams.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        // This compares against whole value sets, unlike signpost's HttpParameters, which looks
        // for the given string inside each key's set.
        return mParams.containsValue(value);
    }

    @Override
    public int size() {
        return mParams.size();
    }

    @Override
    public boolean isEmpty() {
        return mParams.isEmpty();
    }

    @Override
    public void clear() {
        mParams.clear();
        mFiles.clear();
    }

    @Override
    public SortedSet<String> remove(Object key) {
        return mParams.remove(key);
    }

    @Override
    public Set<String> keySet() {
        return mParams.keySet();
    }

    @Override
    public Collection<SortedSet<String>> values() {
        return mParams.values();
    }

    @Override
    public Set<Map.Entry<String, SortedSet<String>>> entrySet() {
        return mParams.entrySet();
    }
}
