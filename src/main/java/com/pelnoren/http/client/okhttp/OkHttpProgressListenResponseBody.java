package com.pelnoren.http.client.okhttp;

import com.pelnoren.http.client.interfaces.ReadProgressCallback;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;

/**
 * Response body that reports download progress to a ReadProgressCallback as the caller reads it.
 */
public class OkHttpProgressListenResponseBody extends ResponseBody {
    private final ResponseBody         delegate;
    private final ReadProgressCallback callback;
    private       BufferedSource       source;

    public OkHttpProgressListenResponseBody(ResponseBody delegate, ReadProgressCallback callback) {
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new OkHttpResponseSource(delegate.source(), contentLength()) {
                @Override
                protected void onReadProgressChanged(long current, long total) {
                    callback.onReadProgress(current, total);
                }
            });
        }
        return source;
    }
}
