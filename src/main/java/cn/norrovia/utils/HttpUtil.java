/*
 * Runs one HTTP request per call on a new thread and hands the outcome to a JSON callback. send
 * starts the thread, execute performs the exchange and returns the body text, and send then parses
 * it and calls onError or onResult.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.JsonValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import cn.norrovia.base.ULLog;

/**
 * HTTP over HttpURLConnection. send() returns at once; the callback runs on the worker thread.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    /**
     * Used as both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 10000;

    public enum Method {
        GET, POST
    }

    public static class Request {
        final String url;
        final Map<String, String> headers;
        final byte[] body;
        final Method method;

        public Request(String url) {
            // A bare URL means GET with no headers and no body.
            this(url, null, null, Method.GET);
        }

        public Request(String url, Map<String, String> headers, byte[] body, Method method) {
            this.url = url;
            this.headers = headers;
            this.body = body;
            this.method = method;
        }
    }

    public interface Callback {
        void onError(String msg);

        interface JsonCallback extends Callback {
            void onResult(JsonValue result);
        }
    }

    public static void send(final Request request, final Callback.JsonCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    // Network errors, timeouts and non-2xx statuses all end here. onError gets
                    // e.toString(), for example "java.lang.Exception: http status 404".
                    text = execute(request);
                } catch (Exception e) {
                    ULLog.error(TAG, request.url + ":" + e);
                    callback.onError(e.toString());
                    return;
                }
                JsonValue result;
                try {
                    // A body that is not JSON reaches onError as the raw text after "not json:".
                    result = JsonValue.readFrom(text);
                } catch (Exception e) {
                    callback.onError("not json:" + text);
                    return;
                }
                callback.onResult(result);
            }
        }, TAG).start();
    }

    private static String execute(Request request) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(request.method.name());
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.body != null) {
                // Output is enabled only when there is a body, and the body is written in full
                // before the status is read.
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.body);
                }
            }
            int status = conn.getResponseCode();
            // Any status outside 200 to 299 becomes an exception, so error bodies are never read
            // or parsed.
            if (status < 200 || status >= 300) {
                throw new Exception("http status " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buf.write(chunk, 0, n);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on failure alike and releases the connection.
            conn.disconnect();
        }
    }
}
