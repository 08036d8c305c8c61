/*
 * Multipart upload request that carries a file, its media type, a file name and a form key
 * alongside the common fields. As with the single-file upload, getOnceBuilder reuses builders from
 * a static queue. The constructor resets a once builder and re-queues it after copying its fields,
 * so that builder must not be used after build.
 */
package com.pelnoren.http.request;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public class HttpFormMultiPartUploadRequest extends AbstractRequest {
    private static LinkedBlockingQueue<HttpFileUploadRequestOnceBuilder> mRecyclerPool = new LinkedBlockingQueue<>();

    private final File   file;
    private final String mediaType;
    private final String fileName;
    private final String key;

    private HttpFormMultiPartUploadRequest(MultiPartHttpFileUploadRequestBuilder builder) {
        super(builder);
        this.file = builder.file;
        this.mediaType = builder.mediaType;
        this.fileName = builder.fileName;
        this.key = builder.key;
        // Copying happens before reset, which nulls file and mediaType on the builder that is
        // returned to the queue.
        if (builder instanceof HttpFileUploadRequestOnceBuilder) {
            builder.reset();
            mRecyclerPool.offer((HttpFileUploadRequestOnceBuilder) builder);
        }
    }

    public static MultiPartHttpFileUploadRequestBuilder getOnceBuilder() {
        // An empty queue yields a new once builder, while a pooled one is reset first.
        MultiPartHttpFileUploadRequestBuilder builder = mRecyclerPool.poll();
        if (builder == null)
            builder = new HttpFileUploadRequestOnceBuilder();
        else
            builder.reset();
        return builder;
    }

    public static MultiPartHttpFileUploadRequestBuilder getBuilder() {
        return new MultiPartHttpFileUploadRequestBuilder();
    }

    public File getFile() {
        return this.file;
    }

    public String getMediaType() {
        return this.mediaType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean assertAvailable() {
        // Checks file and mediaType but not fileName or key, so those two may be null.
        return super.assertAvailable() && mediaType != null && file != null;
    }

    /**
     * 单文件表单上传
     */
    public static class MultiPartHttpFileUploadRequestBuilder extends AbstractBuilder<HttpFormMultiPartUploadRequest, MultiPartHttpFileUploadRequestBuilder> {
        private File   file;
        private String mediaType;
        private String fileName;
        private String key;

        @Override
        protected MultiPartHttpFileUploadRequestBuilder getSub() {
            return this;
        }

        @Override
        void reset() {
            super.reset();
            file = null;
            mediaType = null;
        }

        /**
         * Sets the file together with its name and key in one call; none of them are checked for
         * null.
         */
        public MultiPartHttpFileUploadRequestBuilder file(File file,String fileName,String key) {
            this.fileName = fileName;
            this.key = key;
            this.file = file;
            return this;
        }

        public MultiPartHttpFileUploadRequestBuilder mediaType(String mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        @Override
        public HttpFormMultiPartUploadRequest build() {
            return new HttpFormMultiPartUploadRequest(this);
        }

    }

    /**
     * Private marker subtype; only instances of it are returned to the pool.
     */
    private static class HttpFileUploadRequestOnceBuilder extends MultiPartHttpFileUploadRequestBuilder {

    }
}
