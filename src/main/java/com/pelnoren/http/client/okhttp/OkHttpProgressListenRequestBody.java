package com.pelnoren.http.client.okhttp;

import com.pelnoren.http.client.interfaces.WriteProgressCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * Request body that reports upload progress to a WriteProgressCallback while it is written.
 */
public class OkHttpProgressListenRequestBody extends RequestBody {
    private final RequestBody           delegate;
    private final WriteProgressCallback callback;

    public OkHttpProgressListenRequestBody(RequestBody delegate, WriteProgressCallback callback) {
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink progressSink = Okio.buffer(new OkhttpUploadSink(sink, contentLength()) {
            @Override
            protected void onWriteProgressChanged(long current, long total) {
                callback.onWriteProgress(current, total);
            }
        });
        delegate.writeTo(progressSink);
        progressSink.flush();
    }
}
