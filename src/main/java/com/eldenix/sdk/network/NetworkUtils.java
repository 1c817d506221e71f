/*
 * Runs HTTP requests off the main thread and hands results back on it. get, post and
 * getCallbackStream build the URL or form body and call execute. execute queues request on a
 * three-thread pool and posts the outcome through a main-looper Handler. Any failure, whether an
 * exception, a bad URL or a non-2xx status, becomes a null result and so onFailure. The
 * connectivity helpers are static and apart from the request path.
 */
package com.eldenix.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP 请求工具：请求在后台线程执行，结果回到主线程
 */
public class NetworkUtils {

    private static final String CHARSET = "UTF-8";

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile NetworkUtils instance;

    // 后台请求线程（守护线程，不阻止进程退出）
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Daemon threads let the JVM exit with requests still pending.
            Thread thread = new Thread(r, "eldenix-sdk-http");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread called
     * get or post.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 连接及读取超时（毫秒）
    private volatile int timeOutMillis = 30 * 1000;

    private NetworkUtils() {
    }

    /**
     * Returns the same object on every call, whatever context is passed.
     */
    public static NetworkUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkUtils.class) {
                if (instance == null) {
                    instance = new NetworkUtils();
                }
            }
        }
        return instance;
    }

    /**
     * @param seconds 连接及读取超时，对之后发起的请求生效
     */
    public void setTimeOut(int seconds) {
        // For example, 5 seconds becomes 5000 ms for both the connect and the read timeout.
        timeOutMillis = seconds * 1000;
    }

    public void get(String url, Map<String, Object> params, NetworkCallback<String> callback) {
        execute("GET", parseMap2URLParams(url, params), null, false, callback);
    }

    public void post(String url, Map<String, Object> params, NetworkCallback<String> callback) {
        // POST always sends a form body: null params give "", which still turns on output and
        // writes zero bytes.
        execute("POST", url, buildQuery(params), false, callback);
    }

    /**
     * GET 请求，整个响应体读完后以 InputStream 回调
     */
    public void getCallbackStream(String url, Map<String, Object> params, NetworkCallback<InputStream> callback) {
        execute("GET", parseMap2URLParams(url, params), null, true, callback);
    }

    /**
     * 在后台线程执行请求，在主线程回调：响应体为 String，asStream 时为 InputStream
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void execute(final String method, final String url, final String form, final boolean asStream,
                         final NetworkCallback callback) {
        // The timeout is read when the request is queued, so a later setTimeOut does not change a
        // request already waiting in the pool.
        final int timeOut = timeOutMillis;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object response = null;
                try {
                    byte[] body = request(method, url, form == null ? null : form.getBytes(CHARSET), timeOut);
                    // In stream mode the whole body is already in memory and the
                    // ByteArrayInputStream only wraps it; an empty body still counts as success,
                    // as "" or an empty stream.
                    response = asStream ? new ByteArrayInputStream(body) : new String(body, CHARSET);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Object result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // null is the only failure signal, so onFailure gets no reason; the stack
                        // trace was only printed.
                        if (result == null) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 执行请求并返回响应体；非 2xx 状态抛出 IOException
     */
    private byte[] request(String method, String url, byte[] formBody, int timeOut) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            // Only a non-null body turns on output, sets the form content type and fixes the
            // length, so GET requests never write a body.
            if (formBody != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(formBody.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(formBody);
                    out.flush();
                } finally {
                    out.close();
                }
            }

            int code = conn.getResponseCode();
            // For example, 204 passes while 404, or a 302 the connection did not follow, throws
            // and ends as a failure.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs even when writing, reading or the status check throws.
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads chunks of at most 4096 bytes until read returns -1, so a 10000-byte body takes at
        // least three reads.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * k1=v1&k2=v2，值做 URL 编码，键按原样，null 值跳过
     */
    private static String buildQuery(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys go in raw and values are encoded, so {name="a b", tag=null, n=1} gives
            // name=a+b&n=1, in the map's iteration order.
            sb.append(entry.getKey()).append('=');
            try {
                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
            } catch (UnsupportedEncodingException e) {
                sb.append(entry.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * 拼接完整 GET 地址：url?k1=v1&k2=v2；没有参数时原样返回 url
     */
    public static String parseMap2URLParams(String url, Map<String, Object> params) {
        String query = buildQuery(params);
        if (query.length() == 0) {
            return url;
        }
        // An existing query is kept: "/api/pay?x=1" with {a=2} gives "/api/pay?x=1&a=2".
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * @return 当前活动网络的 ConnectivityManager.TYPE_*，无网络时为 -1
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    /**
     * @return 当前网络类型名，如 "WIFI"、"MOBILE"，无网络时为 "NONE"
     */
    public static String getNetWorkTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }
}
