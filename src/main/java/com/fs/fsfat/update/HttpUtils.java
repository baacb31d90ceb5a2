/*
 * Fetches a URL body as text with a plain GET and ten-second timeouts, and returns a fixed error
 * string instead of throwing.
 */
package com.fs.fsfat.update;

import org.xutils.common.util.LogUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * GETs url and returns the body, or "异常" when the request fails.
     */
    public static String getResult(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-200 status and an IO failure return the same string, so callers cannot
                // tell them apart, and a body equal to that string looks like an error.
                return "异常";
            }
            // The body is always decoded as UTF-8, whatever charset the response declares.
            Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            LogUtil.e("------getResult " + url + " : " + e);
            return "异常";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
