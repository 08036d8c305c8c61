/*
 * Wraps an input stream as an HTTP entity that reports upload progress. writeTo passes the real
 * destination through a filtering stream, and each bulk write on it forwards the chunk before
 * handing that chunk's byte count to the listener given at construction. A null listener means
 * bytes are written without any reporting.
 */
package com.pelnoren.chunk.app.tools.fileupload;

import android.support.annotation.NonNull;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

class McInputStreamEntity extends InputStreamEntity {

    private OnWriteStreamListener uploadProgress;

    public McInputStreamEntity(InputStream instream, long length,
                               OnWriteStreamListener progress) {
        super(instream, length);
        uploadProgress = progress;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new McOutputStream(outstream));
    }

    private class McOutputStream extends FilterOutputStream {

        public McOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(@NonNull byte[] buffer, int offset, int length) throws IOException {
            super.write(buffer, offset, length);
            if (uploadProgress != null) {
                // The count goes out only after the bytes were passed on, so a write that throws
                // is never reported. The listener gets a count for each chunk, not a running
                // total.
                uploadProgress.onWriteStream(length);
            }
        }
    }
}
