/*
 * Makes one blocking HTTP request per call on the calling thread. Query parameters are added to
 * the URL, an optional body turns the request into a POST, and the whole reply is read as UTF-8
 * text into a Response, which counts as successful on a 2xx code. init stores the application
 * context, used only to add the app's package name as a header; calls made before init go without
 * it.
 */
package com.belvovik.mobileads;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The SDK's HTTP client: a GET with query parameters, or a POST of a body.
 */
public final class NetworkClient {

    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context, so an activity that is passed in is not held by the
        // static field.
        appContext = context.getApplicationContext();
    }

    /**
     * @param body           sent as a POST when not null, otherwise the request is a GET
     * @param type           the type of the response body; only String is read
     * @param followRedirects whether redirects are followed
     */
    public static <T> Response<T> request(String url, Map<String, String> params, String body, Class<T> type,
                                          boolean followRedirects) throws IOException {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The builder URL-encodes each value, so a zone id that contains spaces still
                // gives a valid query.
                uri.appendQueryParameter(param.getKey(), param.getValue());
            }
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            connection.setInstanceFollowRedirects(followRedirects);
            // Connecting and each read may each take up to 15 seconds, after which a
            // SocketTimeoutException, an IOException, ends the call.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (appContext != null) {
                connection.setRequestProperty("X-Package", appContext.getPackageName());
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }

            int code = connection.getResponseCode();
            // For codes of 400 and up the text comes from the error stream, which may be null; in
            // that case the body is empty text.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            // The cast succeeds only when type can hold a String, so any other type throws
            // ClassCastException here.
            return new Response<>(code, type.cast(text.toString("UTF-8")));
        } finally {
            // Disconnect runs even when the request throws.
            connection.disconnect();
        }
    }

    public static final class Response<T> {
        public final int code;
        public final T body;

        Response(int code, T body) {
            this.code = code;
            this.body = body;
        }

        public boolean isSuccessful() {
            // Example: 200 and 204 are successful; 302, which is not followed when redirects are
            // off, and 404 are not.
            return code >= 200 && code < 300;
        }
    }
}
