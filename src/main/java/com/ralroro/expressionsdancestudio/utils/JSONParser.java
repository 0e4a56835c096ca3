/*
 * Sends one HTTP request with a JSON object as its UTF-8 body and parses the whole reply as a JSON
 * object. Every failure, whether network, HTTP status or parsing, is logged and becomes null.
 */
package com.ralroro.expressionsdancestudio.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    // Sends params as a JSON body and returns the JSON answer, or null where there is none
    public JSONObject makeHttpRequest(String url, String method, JSONObject params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Enables the request body; without it getOutputStream would throw.
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            out.close();

            // HttpURLConnection throws an IOException here for error statuses such as 404 or 500,
            // so those replies also return null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            conn.disconnect();
            // A body that is not a JSON object, such as an array or an HTML page, throws
            // JSONException and so returns null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e("JSONParser", "No answer from " + url, e);
            return null;
        }
    }
}
