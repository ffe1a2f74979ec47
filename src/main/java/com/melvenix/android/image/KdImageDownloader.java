/*
 * Downloads images for Universal Image Loader, with a special path for URLs that carry a token
 * marker. createConnection cuts the token off the URL, percent-encodes the rest and sends the
 * token as an openToken header. For marked URLs getStreamFromNetwork follows redirects itself and
 * decodes the body by flipping the high bit of each byte; other URLs go to the base class.
 * makeUrlWithToken builds marked URLs, and getFileLength reports the length this instance recorded
 * on its latest marked download.
 */
package com.melvenix.android.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.melvenix.android.network.base.GJHttpURLConnection;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KdImageDownloader extends BaseImageDownloader {

    /**
     * token参数名
     */
    private static final String URL_TOKEN_PARAM = "openToken";

    /**
     * Marker appended by makeUrlWithToken; its presence selects the token path in both
     * createConnection and getStreamFromNetwork.
     */
    private static final String IDEDNTIFY_EMPSERVER_IMAGE = "&theAndroidMelvenixOpenTokenForEmpServer=";

    /**
     * Shared per instance and overwritten on each marked download; unmarked downloads leave it
     * unchanged.
     */
    private int fileLength;

    public KdImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        String tmpUrl = url;
        String encodedUrl = null;
        String token = null;

        /**
         * 解决emp Server图片鉴权问题
         */
        if (tmpUrl != null && tmpUrl.contains(IDEDNTIFY_EMPSERVER_IMAGE)) {
            int index = tmpUrl.lastIndexOf(IDEDNTIFY_EMPSERVER_IMAGE);
            token = tmpUrl.substring(index + IDEDNTIFY_EMPSERVER_IMAGE.length());
            tmpUrl = tmpUrl.substring(0, index);
        }

        // True whenever the text "https" appears anywhere in the stripped URL; the value is passed
        // as both boolean arguments of GJHttpURLConnection.
        boolean isHttps = tmpUrl.contains("https");
        // The listed characters stay unescaped, so query separators and existing %xx escapes
        // survive while characters such as spaces become %20.
        encodedUrl = Uri.encode(tmpUrl, "@#&=*+-_.,:!?()/~'%");
        GJHttpURLConnection mGJHttpURLConnection = new GJHttpURLConnection(new URL(encodedUrl), isHttps, isHttps);

        HttpURLConnection conn = mGJHttpURLConnection.getmHttpURLConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);

        /**
         * 解决emp Server图片鉴权问题
         */
        if (!TextUtils.isEmpty(token)) {
            conn.setRequestProperty("openToken", token);
            conn.setRequestProperty("Connection", "close");
        }
        return conn;
    }

    public InputStream getStreamFromNetwork2(String imageUri, Object extra) throws IOException {

        return this.getStreamFromNetwork(imageUri, extra);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {

        InputStream stream;
        if (imageUri != null && imageUri.contains(IDEDNTIFY_EMPSERVER_IMAGE)) {

            HttpURLConnection conn = createConnection(imageUri, extra);
            // Recorded from the first response, before any redirect is followed.
            fileLength = conn.getContentLength();
            int redirectCount = 0;
            // Any 3xx status counts as a redirect; at most five Location hops are followed, and
            // each hop carries the token header only if its Location contains the marker.
            while (conn.getResponseCode() / 100 == 3 && redirectCount < 5) {
                conn = createConnection(conn.getHeaderField("Location"), extra);
                redirectCount++;
            }
            conn.getHeaderField("Content-Type");
            InputStream imageStream;
            try {
                // On failure the error body is drained and closed before rethrowing, so the
                // connection can be reused.
                imageStream = conn.getInputStream();
            } catch (IOException e) {
                // Read all data to allow reuse connection
                IoUtils.readAndCloseStream(conn.getErrorStream());
                throw e;
            }
            // Bytes are decoded by XOR80InputStream, buffered, and limited by the content length
            // of the final connection after redirects.
            stream = new ContentLengthInputStream(
                    new BufferedInputStream(new XOR80InputStream(imageStream), BUFFER_SIZE), conn.getContentLength());
        } else {
            stream = super.getStreamFromNetwork(imageUri, extra);
        }

        return stream;
    }

    public int getFileLength() {
        return fileLength;
    }

    /**
     * Flips bit 7 of each byte, e.g. 0x41 becomes 0xC1 and back; only single-byte read is
     * overridden, so bulk reads go through InputStream's default byte-by-byte loop.
     */
    private class XOR80InputStream extends InputStream {
        private InputStream is;

        public XOR80InputStream(InputStream is) {
            this.is = is;
        }

        @Override
        public int read() throws IOException {
            int n = is.read();
            // -1 passes through unchanged so end of stream is still reported.
            return n != -1 ? n ^ 0x80 : n;
        }

        @Override
        public void close() throws IOException {
            is.close();
        }
    }

    /**
     * A null token returns url unchanged; otherwise the marker and token are appended so a later
     * download takes the decoding path.
     */
    public static String makeUrlWithToken(String url, String token) {
        if (token != null) {
            url = url + IDEDNTIFY_EMPSERVER_IMAGE + token;
        }
        return url;
    }
}
