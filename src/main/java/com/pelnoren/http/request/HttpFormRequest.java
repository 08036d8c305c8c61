/*
 * Plain form request built from the common fields only. It offers either a fresh builder or a
 * pooled once builder taken from a static queue.
 */
package com.pelnoren.http.request;

import java.util.concurrent.LinkedBlockingQueue;

public class HttpFormRequest extends AbstractRequest {

    private static LinkedBlockingQueue<HttpFormRequestOnceBuilder> mRecyclerPool = new LinkedBlockingQueue<>();

    private HttpFormRequest(AbstractBuilder builder) {
        super(builder);
        // The once builder is queued without a reset; getOnceBuilder resets it when handing it
        // out. The built request keeps its maps, because reset only drops the builder's
        // references.
        if (builder instanceof HttpFormRequestOnceBuilder)
            mRecyclerPool.offer((HttpFormRequestOnceBuilder) builder);
    }

    public static HttpFormRequestBuilder getOnceBuilder() {
        HttpFormRequestBuilder builder = mRecyclerPool.poll();
        if (builder == null)
            builder = new HttpFormRequestOnceBuilder();
        else
            builder.reset();
        return builder;
    }

    public static HttpFormRequestBuilder getBuilder() {
        return new HttpFormRequestBuilder();
    }

    public static class HttpFormRequestBuilder extends AbstractBuilder<HttpFormRequest, HttpFormRequestBuilder> {

        @Override
        protected HttpFormRequestBuilder getSub() {
            return this;
        }

        @Override
        public HttpFormRequest build() {
            return new HttpFormRequest(this);
        }
    }

    /**
     * Private marker subtype that tells the constructor to pool the builder.
     */
    private static class HttpFormRequestOnceBuilder extends HttpFormRequestBuilder {

    }
}
