/*
 * Counts bytes written through a wrapped Okio sink and reports the running count against a fixed
 * expected total to a subclass callback.
 */
package com.pelnoren.http.client.okhttp;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public abstract class OkhttpUploadSink extends ForwardingSink {
    private final long total;
    private       long current;

    public OkhttpUploadSink(Sink delegate, long total) {
        super(delegate);
        this.total = total;
        current = 0;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        super.write(source,byteCount);
        // The bytes are counted only after the delegate write returns. Once the count passes
        // total, no further callbacks fire.
        current += byteCount;
        if(current <= total)
            onWriteProgressChanged(current, total);
    }

    protected abstract void onWriteProgressChanged(long current, long total);
}
