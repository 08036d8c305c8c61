/*
 * Describes a request assembled through a fluent builder. The builder collects host, api, method,
 * cache mode, params, headers, progress callbacks and flags, and the request constructor copies
 * each reference once. Concrete request types subclass both the request and AbstractBuilder, with
 * getSub returning the concrete builder so that chained calls keep its type. Maps are created
 * lazily on first add and handed to the request as the same instances, so later adds through a
 * builder that was not reset also show up in the request.
 */
package com.pelnoren.http.request;

import com.pelnoren.http.client.interfaces.ReadProgressCallback;
import com.pelnoren.http.client.interfaces.WriteProgressCallback;
import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;

import java.util.HashMap;
import java.util.Map;

public class AbstractRequest implements HttpRequest {
    private final String                       host;
    private final String                       api;
    private final HttpMethodEnum               method;
    private final HttpCacheEnum                cacheMode;
    private final HashMap<String, String>      params;
    private final HashMap<String, String>      headers;
    private final boolean                      hideCommonHeaders;
    private final ReadProgressCallback         readProgressCallback;
    private final WriteProgressCallback        writeProgressCallback;
    private final boolean                      urlParamValueURLEncode;

    /**
     * Only references are copied. params and headers stay null if nothing was added to them.
     */
    AbstractRequest(AbstractBuilder builder) {
        this.api = builder.api;
        this.method = builder.method;
        this.cacheMode = builder.cacheMode;
        this.params = builder.params;
        this.headers = builder.headers;
        this.host = builder.host;
        this.hideCommonHeaders = builder.hideCommonHeaders;
        this.readProgressCallback = builder.readProgressCallback;
        this.writeProgressCallback = builder.writeProgressCallback;
        this.urlParamValueURLEncode = builder.urlParamValueUrlEncode;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getApi() {
        return api;
    }

    @Override
    public HttpMethodEnum getMethod() {
        return this.method;
    }

    @Override
    public HttpCacheEnum getCacheMode() {
        return this.cacheMode;
    }

    @Override
    public HashMap<String, String> getParams() {
        return this.params;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return this.headers;
    }

    @Override
    public boolean assertAvailable() {
        // Requires a method plus at least one of host or api. For example, host "h" with api null
        // and a method set passes, while both host and api null fails.
        return (this.host != null || api != null) && method != null;
    }

    @Override
    public boolean hideCommonHeaders() {
        return this.hideCommonHeaders;
    }

    @Override
    public ReadProgressCallback readProgressListener() {
        return this.readProgressCallback;
    }

    @Override
    public WriteProgressCallback writeProgressListener() {
        return this.writeProgressCallback;
    }

    @Override
    public boolean hasUrlParamValueUrlEncode() {
        return this.urlParamValueURLEncode;
    }

    /**
     * Request is the built type and Sub is the concrete builder. Each setter returns getSub() so
     * that chains keep the subclass's own methods.
     */
    public static abstract class AbstractBuilder<Request extends AbstractRequest, Sub extends AbstractBuilder>{
        String                                api;
        String                                host;
        HttpMethodEnum                        method;
        HttpCacheEnum                         cacheMode;
        /**
         * These are volatile so that the double-checked lazy creation in checkParamsMap and
         * checkHeadersMap publishes a fully built map to other threads.
         */
        volatile HashMap<String, String>      params;
        volatile HashMap<String, String>      headers;
        boolean                               hideCommonHeaders;
        ReadProgressCallback                  readProgressCallback;
        WriteProgressCallback                 writeProgressCallback;
        boolean                               urlParamValueUrlEncode;

        AbstractBuilder() {}

        /**
         * Clears the builder so a pooled instance can be reused.
         */
        void reset(){
            // Assigns null instead of clearing the maps, so a request already built from this
            // builder keeps its params and headers intact.
            params = null;
            headers = null;
            method = null;
            host = null;
            api = null;
            cacheMode = null;
            hideCommonHeaders = false;
            readProgressCallback = null;
            writeProgressCallback = null;
            urlParamValueUrlEncode = false;
        }

        public Sub api(String api) {
            this.api = api;
            return getSub();
        }

        public Sub host(String host) {
            this.host = host;
            return getSub();
        }

        public Sub method(HttpMethodEnum method) {
            this.method = method;
            return getSub();
        }

        public Sub cacheMode(HttpCacheEnum cacheMode) {
            this.cacheMode = cacheMode;
            return getSub();
        }

        public Sub hideCommonHeaders(boolean hideCommonHeaders) {
            this.hideCommonHeaders = hideCommonHeaders;
            return getSub();
        }

        public Sub listenReadProgress(ReadProgressCallback readProgress) {
            this.readProgressCallback = readProgress;
            return getSub();
        }

        public Sub listenWriteProgress(WriteProgressCallback writeProgress) {
            this.writeProgressCallback = writeProgress;
            return getSub();
        }

        /**
         * Null keys or values are ignored. Because headers is a HashMap, a repeated key replaces
         * the earlier value.
         */
        public Sub addHeader(String key, String value) {
            if (key != null && value != null && checkHeadersMap())
                headers.put(key, value);
            return getSub();
        }

        public Sub addHeaders(Map<String, String> headers) {
            if (headers != null && checkHeadersMap()) {
                // putAll copies every entry, including null values, and overwrites keys that are
                // already present.
                this.headers.putAll(headers);
            }
            return getSub();
        }

        public Sub addParams(Map<String, String> params) {
            if (params != null && checkParamsMap()) {
                this.params.putAll(params);
            }
            return getSub();
        }

        public Sub addParam(String key, String value) {
            // Same rules as addHeader: nulls are ignored and the later value wins for a key.
            if (key != null && value != null && checkParamsMap()) {
                this.params.put(key, value);
            }
            return getSub();
        }

        public Sub urlParamValueUrlEncode(boolean urlEncode) {
            this.urlParamValueUrlEncode = urlEncode;
            return getSub();
        }

        /**
         * Creates the map on first use, with a lock and a second null check so that concurrent
         * adders share one map. The result is true once the map exists and only gates the put.
         */
        private boolean checkParamsMap() {
            if (params == null)
                synchronized (this) {
                    if (params == null)
                        params = new HashMap<>(10);
                }
            return params != null;
        }

        /**
         * Same lazy creation for headers, starting at capacity 20 against 10 for params.
         */
        private boolean checkHeadersMap() {
            if (headers == null)
                synchronized (this) {
                    if (headers == null)
                        headers = new HashMap<>(20);
                }
            return headers != null;
        }

        /**
         * Each concrete builder shown returns itself here, typed as Sub.
         */
        protected abstract Sub getSub();

        /**
         * Creates the concrete request from this builder's current fields.
         */
        public abstract Request build();
    }
}
