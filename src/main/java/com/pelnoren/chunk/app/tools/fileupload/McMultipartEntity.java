/*
 * Turns a multipart request body into a progress-reporting entity. writeTo routes the parent's
 * serialized output, including boundaries, headers and part contents, through a filtering stream.
 * After each bulk write, that stream tells the optional listener how many bytes the chunk held.
 */
package com.pelnoren.chunk.app.tools.fileupload;

import android.support.annotation.NonNull;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

class McMultipartEntity extends MultipartEntity {
    private OnWriteStreamListener uploadProgress;

    public McMultipartEntity(HttpMultipartMode mode, String boundary,
                             Charset charset, OnWriteStreamListener progress) {
        super(mode, boundary, charset);
        uploadProgress = progress;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Every byte the parent writes, framing as well as file data, passes through the wrapper,
        // so the reported counts add up to the full body sent rather than the file size alone.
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
                uploadProgress.onWriteStream(length);
            }
        }
    }
}
