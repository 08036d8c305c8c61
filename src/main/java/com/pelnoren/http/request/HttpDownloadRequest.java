/*
 * Deprecated request that adds a target File to the common fields. The target is fixed by the
 * builder's constructor and copied into the request at build.
 */
package com.pelnoren.http.request;

import java.io.File;

@Deprecated
public class HttpDownloadRequest extends AbstractRequest {
    private File target;

    /**
     * The constructor is private, so instances only come from HttpDownloadRequestBuilder.build.
     */
    private HttpDownloadRequest(HttpDownloadRequestBuilder builder) {
        super(builder);
        this.target = builder.target;
    }

    public File getTarget() {
        return target;
    }

    @Deprecated
    public static class HttpDownloadRequestBuilder extends AbstractBuilder<HttpDownloadRequest, HttpDownloadRequestBuilder> {
        private File target;

        public HttpDownloadRequestBuilder(File target) {
            this.target = target;
        }

        @Override
        protected HttpDownloadRequestBuilder getSub() {
            return this;
        }

        @Override
        public HttpDownloadRequest build() {
            return new HttpDownloadRequest(this);
        }
    }
}
