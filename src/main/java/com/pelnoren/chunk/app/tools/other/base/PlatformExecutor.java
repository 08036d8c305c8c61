package com.pelnoren.chunk.app.tools.other.base;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 第三方平台开放接口的请求：对 host + api 发起带参数的 GET 请求，在主线程回调应答文本或错误信息。
 */
public class PlatformExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final int TIMEOUT_MILLIS = 15000;

    private String mHost;
    private String mApi;
    private Params mParams;
    private IRequestListener mRequestListener;

    public PlatformExecutor setHost(String host) {
        mHost = host;
        return this;
    }

    public PlatformExecutor setApi(String api) {
        mApi = api;
        return this;
    }

    public PlatformExecutor setParams(Params params) {
        mParams = params;
        return this;
    }

    public PlatformExecutor setRequestListener(IRequestListener requestListener) {
        mRequestListener = requestListener;
        return this;
    }

    /**
     * Sends the request on a worker thread. An HTTP status other than 2xx, or any I/O failure, is
     * reported through onRequestFail.
     */
    public void execute() {
        final String url = buildUrl();
        final IRequestListener listener = mRequestListener;
        EXECUTOR.execute(() -> {
            String response = null;
            String error = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setRequestMethod("GET");
                int code = connection.getResponseCode();
                if (code >= 200 && code < 300) {
                    response = read(connection.getInputStream());
                } else {
                    error = "http " + code;
                }
            } catch (Exception e) {
                error = e.getClass().getSimpleName() + ": " + e.getMessage();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            if (listener != null) {
                final String result = response;
                final String failure = error;
                MAIN_HANDLER.post(() -> {
                    if (failure == null) {
                        listener.onRequestSuccess(result);
                    } else {
                        listener.onRequestFail(failure);
                    }
                });
            }
        });
    }

    private String buildUrl() {
        Uri.Builder builder = Uri.parse((mHost == null ? "" : mHost) + (mApi == null ? "" : mApi)).buildUpon();
        if (mParams != null) {
            for (Map.Entry<String, String> entry : mParams.mValues.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    private static String read(InputStream inputStream) throws java.io.IOException {
        try (InputStream in = inputStream; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * The query parameters, sent in the order they were added.
     */
    public static class Params {
        private final LinkedHashMap<String, String> mValues = new LinkedHashMap<>();

        public Params add(String key, String value) {
            if (key != null) {
                mValues.put(key, value == null ? "" : value);
            }
            return this;
        }
    }

    public interface IRequestListener {
        void onRequestSuccess(String response);

        void onRequestFail(String error);
    }
}
