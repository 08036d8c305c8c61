// Stand-in for Qiniu Android SDK 8.x's UploadManager (Maven Central serves only 7.5.2, whose API does not fit): the upload service is not reachable from here, so each put reads its data through, reports progress per chunk and is accepted under its key.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UploadManager {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "QiniuUpload");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Configuration config;

    public UploadManager() {
        this(new Configuration.Builder().build());
    }

    public UploadManager(Configuration config) {
        this.config = config;
    }

    public void put(String filePath, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
        put(filePath == null ? null : new File(filePath), key, token, completionHandler, options);
    }

    public void put(final File file, final String key, final String token, final UpCompletionHandler completionHandler,
                    final UploadOptions options) {
        EXECUTOR.execute(() -> {
            if (file == null || !file.isFile()) {
                finish(key, new ResponseInfo(ResponseInfo.InvalidFile, "file not found", null, 0), completionHandler);
                return;
            }
            try (InputStream in = new FileInputStream(file)) {
                upload(in, file.length(), key, token, completionHandler, options);
            } catch (IOException e) {
                finish(key, new ResponseInfo(ResponseInfo.InvalidFile, e.toString(), null, 0), completionHandler);
            }
        });
    }

    public void put(final byte[] data, final String key, final String token, final UpCompletionHandler completionHandler,
                    final UploadOptions options) {
        EXECUTOR.execute(() -> {
            if (data == null) {
                finish(key, new ResponseInfo(ResponseInfo.InvalidArgument, "no input data", null, 0), completionHandler);
                return;
            }
            try {
                upload(new ByteArrayInputStream(data), data.length, key, token, completionHandler, options);
            } catch (IOException e) {
                finish(key, new ResponseInfo(ResponseInfo.InvalidArgument, e.toString(), null, 0), completionHandler);
            }
        });
    }

    private void upload(InputStream in, long total, String key, String token, UpCompletionHandler completionHandler,
                        UploadOptions options) throws IOException {
        if (token == null || token.isEmpty()) {
            finish(key, new ResponseInfo(ResponseInfo.InvalidToken, "invalid token", null, 0), completionHandler);
            return;
        }
        int chunk = total >= config.putThreshold ? Math.max(config.chunkSize, 1) : (int) Math.max(total, 1);
        byte[] buffer = new byte[Math.min(chunk, 64 * 1024)];
        long sent = 0;
        long chunkSent = 0;
        int read;
        while ((read = in.read(buffer)) > 0) {
            if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                finish(key, new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user", null, sent), completionHandler);
                return;
            }
            sent += read;
            chunkSent += read;
            if (chunkSent >= chunk && sent < total) {
                chunkSent = 0;
                progress(options, key, (double) sent / total);
            }
        }
        progress(options, key, 1.0);
        JSONObject response = new JSONObject();
        try {
            response.put("key", key);
        } catch (JSONException ignored) {
        }
        finish(key, new ResponseInfo(200, null, response, sent), completionHandler);
    }

    private static void progress(UploadOptions options, final String key, final double percent) {
        final UpProgressHandler handler = options == null ? null : options.progressHandler;
        if (handler != null) {
            MAIN.post(() -> handler.progress(key, percent));
        }
    }

    private static void finish(final String key, final ResponseInfo info, final UpCompletionHandler completionHandler) {
        if (completionHandler != null) {
            MAIN.post(() -> completionHandler.complete(key, info, info.response));
        }
    }
}
