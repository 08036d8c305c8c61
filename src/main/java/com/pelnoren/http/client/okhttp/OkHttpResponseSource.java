/*
 * Counts bytes pulled through a wrapped Okio source and reports the running count against a fixed
 * expected total to a subclass callback.
 */
package com.pelnoren.http.client.okhttp;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public abstract class OkHttpResponseSource extends ForwardingSource {
    private final long total;
    private       long current;

    public OkHttpResponseSource(Source delegate, long total){
        super(delegate);
        this.total = total;
        current = 0;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long read = super.read(sink, byteCount);
        // Reads at end of stream return -1 and empty reads return 0, so neither advances the count
        // nor fires a callback.
        if(read > 0) {
            current += read;
            onReadProgressChanged(current, total);
        }
        return read;
    }

    protected abstract void onReadProgressChanged(long current, long total);
}
