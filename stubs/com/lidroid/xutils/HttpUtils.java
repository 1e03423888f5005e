/*
 * Stand-in for xUtils 2's HttpUtils: send() really makes the HTTP request (HttpURLConnection) on a worker thread
 * and reports to the RequestCallBack on the main thread (onStart, onLoading while the body is uploaded, then
 * onSuccess with the body as a String or onFailure). Answers to GET are kept in memory for the cache expiry
 * (configCurrentHttpCacheExpiry for this instance, configDefaultHttpCacheExpiry for new ones; 0 = no cache).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Map<String, Object[]> CACHE = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
            return size() > 100;
        }
    };
    private static long defaultExpiry = 60 * 1000;

    private long currentExpiry = defaultExpiry;

    public HttpUtils configCurrentHttpCacheExpiry(long expiryMillis) {
        this.currentExpiry = expiryMillis;
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long expiryMillis) {
        defaultExpiry = expiryMillis;
        return this;
    }

    public void send(final HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
        final RequestParams p = params == null ? new RequestParams() : params;
        final String fullUrl = p.appendQuery(url);
        final long expiry = currentExpiry;
        final Handler main = new Handler(Looper.getMainLooper());
        callBack.setRequestUrl(fullUrl);
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<String> info = execute(method, fullUrl, p, expiry, callBack, main);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private static ResponseInfo<String> execute(HttpMethod method, String url, RequestParams params, long expiry,
                                                final RequestCallBack<String> callBack, Handler main)
            throws HttpException {
        boolean cacheable = method == HttpMethod.GET && expiry > 0;
        if (cacheable) {
            synchronized (CACHE) {
                Object[] hit = CACHE.get(url);
                if (hit != null && (Long) hit[0] > System.currentTimeMillis()) {
                    return new ResponseInfo<String>((String) hit[1], 200, new Header[0]);
                }
            }
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method.name());
            byte[] body = null;
            if (method == HttpMethod.POST && params.hasBody()) {
                body = params.buildBody();
                if (params.getBodyContentType() != null) {
                    conn.setRequestProperty("Content-Type", params.getBodyContentType());
                }
            }
            for (NameValuePair h : params.getHeaders()) {
                conn.setRequestProperty(h.getName(), h.getValue());
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                final long total = body.length;
                int off = 0;
                do {
                    int n = Math.min(8192, body.length - off);
                    out.write(body, off, n);
                    off += n;
                    final long current = off;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, current, true);
                        }
                    });
                } while (off < body.length);
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : readAll(in, charset(conn.getContentType()));
            if (code >= 300) {
                String reason = conn.getResponseMessage();
                throw new HttpException(code, reason == null ? "HTTP " + code : reason);
            }
            List<Header> headers = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() == null) {
                    continue;
                }
                for (String v : e.getValue()) {
                    headers.add(new BasicHeader(e.getKey(), v));
                }
            }
            if (cacheable) {
                synchronized (CACHE) {
                    CACHE.put(url, new Object[]{System.currentTimeMillis() + expiry, text});
                }
            }
            return new ResponseInfo<String>(text, code, headers.toArray(new Header[0]));
        } catch (IOException e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static String readAll(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), charset);
        } finally {
            in.close();
        }
    }
}
