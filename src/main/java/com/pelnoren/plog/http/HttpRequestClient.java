/*
 * Sends HTTP requests through one shared OkHttpClient and reports each outcome to the request's
 * ResponseHandlerInterface. init builds the singleton together with the static client, and
 * getHttpClient calls it lazily with a default config. execute turns an HttpRequest into an OkHttp
 * Request, records the Call in mRequestCallMap by URL, sends a start message and enqueues an
 * HcPartyResponse. That callback removes the map entry once, then turns the result into a parser,
 * failure, cancel or retry message; every path except retry ends with a finish message.
 */
package com.pelnoren.plog.http;

import android.text.TextUtils;

import com.pelnoren.http.client.okhttp.interceptor.UserAgentInterceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.EventListener;
import okhttp3.FormBody;
import okhttp3.HcDns;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.HcSuspectDnsException;
import okhttp3.internal.http.HttpMethod;

public class HttpRequestClient {
    private final HashMap<String, String> headers;
    private static HttpRequestClient instance;
    private static OkHttpClient httpClient;
    private static EventListener eventListener;
    private String baseUrl;
    /**
     * In-flight calls keyed by their full URL; every access locks the map itself.
     */
    private final HashMap<String, Call> mRequestCallMap;
    public HttpRequestClient(HttpClientConfig config) {
        this.baseUrl = config.getBaseUrl();
        HashMap<String, String> config_headers = config.getBaseHeaders();
        mRequestCallMap = new HashMap<>();
        // The config's header map is copied, so later changes to it do not reach this client.
        if (config_headers != null) {
            headers = new HashMap<String, String>(config_headers);
        } else {
            headers = new HashMap<String, String>();
        }
    }

    /**
     * Creates the singleton with a default HttpClientConfig on first use; later calls return that
     * same instance until init runs again.
     */
    public static HttpRequestClient getHttpClient() {
        if (instance == null) {
            init(new HttpClientConfig());
        }
        return instance;
    }

    /**
     * Each call replaces both the singleton and the static OkHttpClient that every instance's
     * execute and DNS check use.
     */
    public static void init(HttpClientConfig config) {
        instance = new HttpRequestClient(config);
        Dispatcher dispatcher = new Dispatcher();
        // With at most one running request, enqueued calls run one after another in enqueue order.
        dispatcher.setMaxRequests(1);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.dispatcher(dispatcher);
        // A call timeout of zero sets no overall limit, so only the connect, read and write
        // timeouts bound a call.
        builder.callTimeout(0, TimeUnit.SECONDS);
        // Keeps at most one idle connection, evicted after five idle minutes.
        builder.connectionPool(new ConnectionPool(1, 5, TimeUnit.MINUTES));
        if (config != null) {
            builder.connectTimeout(config.connectTimeout, config.timeoutUnit);
            builder.readTimeout(config.readTimeout, config.timeoutUnit);
            builder.writeTimeout(config.writeTimeout, config.timeoutUnit);
        } else {
            // Defaults: 20 s to connect and write, 2 s to read.
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(2, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
        }
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.retryOnConnectionFailure(true);
        if (config != null) {
            if (config.hostnameVerifier != null) {
                builder.hostnameVerifier(config.hostnameVerifier);
            }
            if (config.dns != null) {
                builder.dns(config.dns);
            }

            // The custom socket factory is applied only when its trust manager is also set; either
            // one alone is ignored.
            if (config.sslSocketFactory != null && config.trustManager != null) {
                builder.sslSocketFactory(config.sslSocketFactory, config.trustManager);
            }

            if (config.proxy != null) {
                builder.proxy(config.proxy);
            }

            if (config.userAgent != null) {
                // Added only when a user agent is set; the interceptor also gets the config's base
                // headers.
                builder.addInterceptor(new UserAgentInterceptor(config.getBaseHeaders(), config.userAgent));
            }
        }
        httpClient = builder.build();
    }

    public static boolean isInitialed() {
        return instance != null && httpClient != null;
    }

    /**
     * Needs request.assertAvailable(); an unavailable request, or any exception while building it,
     * is reported on the caller's thread as a failure with status 0 and then finish, with no start
     * message.
     */
    public void execute(final HttpRequest request) {
        final ResponseHandlerInterface baseResponseCallback = request.baseResponseCallback;
        if (request.assertAvailable()) {
            try {
                String url = generateUrl(request);
                HashMap<String, String> headers = request.getHeaders();
                // A null header map gives empty headers; bad header entries or a malformed URL
                // throw here and are caught below.
                Headers headers1 = headers == null ?  new Headers.Builder().build() : Headers.of(headers);
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                HashMap<String, String> params = request.getParams();
                // Entries with a null key or a null value are left out of the form body.
                if (params != null && !params.isEmpty()) {
                    Iterator<String> iterator = params.keySet().iterator();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (key == null) {
                            continue;
                        }
                        String value = params.get(key);
                        if (value == null) {
                            continue;
                        }
                        formBodyBuilder.add(key, value);

                    }
                }
                // A form body is attached only when the method permits one, so for GET and HEAD
                // the params are not sent; the tag lets the HttpRequest be read back from the
                // Call, and FORCE_NETWORK skips any response cache.
                final Request httpClientRequest = new Request.Builder().url(url)
                        .method(request.getMethod(), HttpMethod.permitsRequestBody(request.getMethod()) ? formBodyBuilder.build() : null)
                        .headers(headers1)
                        .tag(request)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();
                final Call call = httpClient.newCall(httpClientRequest);
                // Calls are keyed by URL, so two in-flight requests to the same URL overwrite each
                // other's entry; a finishing call removes the key only while it still maps to it.
                synchronized (mRequestCallMap) {
                    mRequestCallMap.put(url, call);
                }
                // The anonymous listener gives the static callback class access to this instance's
                // call map and to the shared client's DNS.
                HcPartyResponse hcPartyResponse = new HcPartyResponse(new HcOkResponse.IHcOkResponse() {

                    @Override
                    public void onRemoveFromRequestCallMap() {
                        // Runs from an OkHttp worker thread while put runs on the caller's thread,
                        // and the map is a plain HashMap, so both sides lock it.
                        synchronized (mRequestCallMap) {
                            if (mRequestCallMap.get(url) == call) {
                                mRequestCallMap.remove(url);
                            }
                        }
                    }

                    @Override
                    public boolean hasContaminatedHost(String host) {
                        try {
                            // A host on the damaged list of the client's HcDns counts as
                            // contaminated; any exception counts as "not contaminated".
                            return httpClient.dns() instanceof HcDns && ((HcDns) httpClient.dns()).hasDamagedHost(host);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public String getProtectDomain(String host) {
                        try {
                            // OkHttp keeps no protect domains, so none is offered for a retry.
                            return "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return "";
                    }

                    @Override
                    public HashMap<String, String> generateOkHttpHeaders(Response response) {
                        return HttpRequestClient.this.generateOkHttpHeaders(response);
                    }
                }, baseResponseCallback);
                // Start is sent before enqueue, so the handler sees it before any result from the
                // worker thread.
                if (baseResponseCallback != null) {
                    baseResponseCallback.sendStartMessage();
                }
                call.enqueue(hcPartyResponse);
            } catch (Exception e) {
                if (baseResponseCallback != null) {
                    // Status 0 with null headers and body means nothing was sent; only the
                    // original exception's message is kept, inside an AssertionError.
                    baseResponseCallback.sendFailureMessage(0, null, null, new AssertionError(e.getMessage()));
                    baseResponseCallback.sendFinishMessage();
                }
            }
        } else {
            if (baseResponseCallback != null) {
                baseResponseCallback.sendFailureMessage(0, null, null, new AssertionError("request is Unavailable"));
                baseResponseCallback.sendFinishMessage();
            }
        }
    }
    /**
     * Repeated header names, such as several Set-Cookie lines, keep only their last value because
     * put overwrites.
     */
    private HashMap<String, String> generateOkHttpHeaders(Response response) {
        HashMap<String, String> headers = new HashMap<>();
        Headers responseHeaders = response.headers();
        if (responseHeaders != null) {
            int headersSize = responseHeaders.size();
            for (int i = 0; i < headersSize; i++) {
                headers.put(responseHeaders.name(i), responseHeaders.value(i));
            }
        }
        return headers;
    }
    /**
     * A non-empty request.host overrides baseUrl, and api is appended with no separator: baseUrl
     * "B" and api "/p" give "B/p"; if both hosts are empty, api is used alone.
     */
    private String generateUrl(HttpRequest request) {
        String baseUrl = TextUtils.isEmpty(request.host) ? this.baseUrl : request.host;
        return TextUtils.isEmpty(baseUrl) ? request.api : (baseUrl + request.api);
    }
    /**
     * Base OkHttp callback that removes the call from the map once and maps failures to handler
     * messages; subclasses supply onResponse.
     */
    private abstract static class HcOkResponse implements okhttp3.Callback {
        private final IHcOkResponse mHcOkResponseListener;
        /**
         * Set on the first removal, so the listener runs once even when onResponse later routes an
         * error through onFailure.
         */
        private boolean hasCallResponseListenerComplete;
        protected final ResponseHandlerInterface mHcResponseHandler;

        public HcOkResponse(IHcOkResponse hcOkResponseListener, ResponseHandlerInterface hcResponseHandler) {
            mHcOkResponseListener = hcOkResponseListener;
            hasCallResponseListenerComplete = false;
            mHcResponseHandler = hcResponseHandler;
        }

        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            // The map entry is removed first, so it is cleared even when there is no handler.
            onRemoveFromRequestCallMap();
            ResponseHandlerInterface responseHandler = mHcResponseHandler;
            if (responseHandler != null) {
                // An ignored DNS exception has already produced a retry message, so no failure or
                // finish follows it.
                if (!hasIgnoreException(e)) {
                    // OkHttp reports a cancelled call as an IOException with the message
                    // "Canceled", which becomes a cancel message.
                    if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                        responseHandler.sendCancelMessage();
                    } else {
                        responseHandler.sendFailureMessage(0, null, null, e);
                    }
                    responseHandler.sendFinishMessage();
                }
            }
        }

        protected final void onRemoveFromRequestCallMap() {
            if (!hasCallResponseListenerComplete) {
                hasCallResponseListenerComplete = true;
                mHcOkResponseListener.onRemoveFromRequestCallMap();
            }
        }

        /**
         * True only for a valid HcSuspectDnsException whose host is contaminated, or that has a
         * non-empty protect domain; each case sends retry 1, the second with the domain, and
         * returns true even with no handler. Since getProtectDomain above returns "", only the
         * contaminated path can succeed here; an exception during the checks gives false.
         */
        protected final boolean hasIgnoreException(IOException e) {
            boolean result = false;
            try {
                if (e instanceof HcSuspectDnsException) {
                    HcSuspectDnsException dnsException = (HcSuspectDnsException)e;
                    if (dnsException.isValid()) {
                        if (mHcOkResponseListener.hasContaminatedHost(dnsException.getHost())) {
                            ResponseHandlerInterface responseHandler = mHcResponseHandler;
                            if (responseHandler != null) {
                                responseHandler.sendRetryMessage(1);
                            }
                            result = true;
                        } else {
                            String protectDomain = mHcOkResponseListener.getProtectDomain(dnsException.getHost());
                            if (!TextUtils.isEmpty(protectDomain)) {
                                ResponseHandlerInterface responseHandler = mHcResponseHandler;
                                if (responseHandler != null) {
                                    responseHandler.sendRetryMessage(1, protectDomain);
                                }
                                result = true;
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return result;
        }

        protected final HashMap<String, String> generateOkHttpHeaders(Response response) {
            return mHcOkResponseListener.generateOkHttpHeaders(response);
        }
        interface IHcOkResponse {
            void onRemoveFromRequestCallMap();
            boolean hasContaminatedHost(String host);
            String getProtectDomain(String host);
            HashMap<String, String> generateOkHttpHeaders(Response response);
        }
    }

    private static class HcPartyResponse extends HcOkResponse {

        HcPartyResponse(IHcOkResponse hcOkResponseListener, ResponseHandlerInterface hcResponseHandler) {
            super(hcOkResponseListener, hcResponseHandler);
        }

        @Override
        public void onResponse(okhttp3.Call call, Response response) throws IOException {
            super.onRemoveFromRequestCallMap();
            ResponseHandlerInterface responseHandler = mHcResponseHandler;
            if (responseHandler != null) {
                if (response != null) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        try {
                            int statusCode = response.code();
                            // bytes() reads the whole body into memory; a read error goes to
                            // onFailure, and finally closes the response on both paths.
                            byte[] responseBytes = responseBody.bytes();
                            responseHandler.sendParserMessage(statusCode, generateOkHttpHeaders(response), responseBytes);
                            responseHandler.sendFinishMessage();
                        } catch (IOException e) {
                            onFailure(call, e);
                        } finally {
                            response.close();
                        }
                    } else {
                        // A synthetic IOException takes the normal failure path; the removal guard
                        // keeps the map from being touched twice.
                        onFailure(call, new IOException("no responseBody"));
                    }
                } else {
                    onFailure(call, new IOException("no response"));
                }
            } else if (response != null) {
                // With no handler the response is still closed, so its connection is released.
                response.close();
            }
        }

    }
}
