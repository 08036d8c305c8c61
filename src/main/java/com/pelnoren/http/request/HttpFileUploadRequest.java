/*
 * Single-file upload request that holds a File and a media type on top of the common fields.
 * getBuilder returns a fresh builder, while getOnceBuilder draws from a static thread-safe queue
 * of pooled builders. The constructor resets a pooled builder and returns it to the queue after
 * copying its fields. A once builder must therefore not be touched after build, since its state is
 * cleared and it may be handed to another caller.
 */
package com.pelnoren.http.request;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public class HttpFileUploadRequest extends AbstractRequest {
    private static LinkedBlockingQueue<HttpFileUploadRequestOnceBuilder> mRecyclerPool = new LinkedBlockingQueue<>();

    private final File   file;
    private final String mediaType;

    private HttpFileUploadRequest(SingleHttpFileUploadRequestBuilder builder) {
        super(builder);
        this.file = builder.file;
        this.mediaType = builder.mediaType;
        // The fields above must be copied before reset, or the request would read nulls.
        if (builder instanceof HttpFileUploadRequestOnceBuilder) {
            builder.reset();
            mRecyclerPool.offer((HttpFileUploadRequestOnceBuilder) builder);
        }
    }

    public static SingleHttpFileUploadRequestBuilder getOnceBuilder() {
        // Polled builders are reset again here, so stale values never leak into a new request.
        SingleHttpFileUploadRequestBuilder builder = mRecyclerPool.poll();
        if (builder == null)
            builder = new HttpFileUploadRequestOnceBuilder();
        else
            builder.reset();
        return builder;
    }

    public static SingleHttpFileUploadRequestBuilder getBuilder() {
        return new SingleHttpFileUploadRequestBuilder();
    }

    public File getFile() {
        return this.file;
    }

    public String getMediaType() {
        return this.mediaType;
    }

    @Override
    public boolean assertAvailable() {
        // Also requires file and mediaType, so an upload with either one null fails the check.
        return super.assertAvailable() && mediaType != null && file != null;
    }

    /**
     * 单文件表单上传
     */
    public static class SingleHttpFileUploadRequestBuilder extends AbstractBuilder<HttpFileUploadRequest, SingleHttpFileUploadRequestBuilder> {
        private File file;
        private String mediaType;

        @Override
        protected SingleHttpFileUploadRequestBuilder getSub() {
            return this;
        }

        @Override
        void reset() {
            super.reset();
            file = null;
            mediaType = null;
        }

        public SingleHttpFileUploadRequestBuilder file(File file) {
            this.file = file;
            return this;
        }

        public SingleHttpFileUploadRequestBuilder mediaType(String mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        @Override
        public HttpFileUploadRequest build() {
            return new HttpFileUploadRequest(this);
        }

    }

    private static class HttpFileUploadRequestOnceBuilder extends SingleHttpFileUploadRequestBuilder {

    }
}
