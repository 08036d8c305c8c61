/*
 * Adapts an OkHttp client to the library's HttpClient contract, turning HttpRequest objects into
 * OkHttp calls that run either on the caller's thread through execute or on OkHttp's dispatcher
 * through enqueue. Construction flattens the config's base headers into a name/value array and
 * builds one OkHttpClient from the config's timeout, DNS, TLS, proxy, cookie and interceptor
 * settings, which it keeps for the object's life. Each outgoing Request carries its HttpRequest as
 * tag, and the header and progress interceptors read that tag to decide whether to add common
 * headers and whether to wrap bodies. Asynchronous calls are kept by tag in a map shared with
 * cancelRequest, and the HcOkResponse callback removes them, then reports parse, failure, cancel,
 * retry and finish messages to the ResponseHandlerInterface. A network flag held in a volatile
 * field is mirrored into the verifier when it is a SwitchVerifier.
 */
package com.pelnoren.http.client;

import android.os.Looper;
import android.text.TextUtils;

import com.pelnoren.http.client.interfaces.CookieCache;
import com.pelnoren.http.client.interfaces.HttpClient;
import com.pelnoren.http.client.interfaces.HttpResponse;
import com.pelnoren.http.client.interfaces.ReadProgressCallback;
import com.pelnoren.http.client.interfaces.ResponseHandlerInterface;
import com.pelnoren.http.client.interfaces.WriteProgressCallback;
import com.pelnoren.http.client.okhttp.OkHttpProgressListenRequestBody;
import com.pelnoren.http.client.okhttp.OkHttpProgressListenResponseBody;
import com.pelnoren.http.client.security.SEVerifier;
import com.pelnoren.http.client.security.SwitchVerifier;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.request.HcAnalysisFormRequest;
import com.pelnoren.http.request.HttpFileUploadRequest;
import com.pelnoren.http.request.HttpFormMultiPartUploadRequest;
import com.pelnoren.http.request.HttpFormRequest;
import com.pelnoren.http.request.HttpRequest;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HcDns;
import okhttp3.HcException;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.HcSuspectDnsException;

/**
 * Instances come only from create or createHcAnalysis, since both constructors are private. The
 * two differ only in which header interceptor the built OkHttpClient receives.
 */
public final class HcOkHttpClient implements HttpClient {

    /**
     * Holds 0 or a value accepted by setNetFlags. It is volatile so a flag written on one thread
     * is seen by threads calling getNetFlags.
     */
    private volatile int mFlagOfNetwork = (0);
    /**
     * Maps caller tags to asynchronous calls still in flight. Every access locks on the map
     * itself, because enqueue, cancelRequest and OkHttp callback threads all touch it. A later
     * enqueue with the same tag replaces the stored call.
     */
    private final HashMap<String, Call> mRequestCallMap;
    /**
     * Base headers flattened as name, value, name, value. It is null when the config had no header
     * map, and in plain mode that means no common-header interceptor is installed.
     */
    private final String[] mBaseHeaders;
    private final OkHttpClient mClient;
    private final String mBaseUrl;

    private final SEVerifier seVerifier;

    private HcOkHttpClient(HttpClientConfig client) {
        this(client, false);
    }

    private HcOkHttpClient(HttpClientConfig client, boolean hcAnalysis) {
        // Flattened before the client is built, because generateOkHttpClient hands this same array
        // to the header interceptor.
        mBaseHeaders = generateStringArrayHeaders(client.baseHeaders);
        mClient = generateOkHttpClient(client, mBaseHeaders, hcAnalysis);
        mBaseUrl = client.baseUrl;
        mRequestCallMap = new HashMap<String, Call>();
        seVerifier = client.seVerifier;
        // The field starts at 0, so reading the verifier's flag through setNetFlags stores it here
        // when it lies in the accepted range. It is written back to the verifier only if that
        // changes the stored value.
        if (seVerifier instanceof SwitchVerifier) {
            setNetFlags(((SwitchVerifier) seVerifier).getNetFlags());
        }
    }

    public static HcOkHttpClient create(HttpClientConfig client) {
        return new HcOkHttpClient(client);
    }

    /**
     * 创造Hc数据统计的客户端
     */
    public static HcOkHttpClient createHcAnalysis(HttpClientConfig client) {
        return new HcOkHttpClient(client, true);
    }

    /**
     * Rebuilds a map by reading the pair at indexes j and j+1 for each even j. An odd trailing
     * element is ignored, so length 5 gives 2 pairs. Pairs with a null side are skipped, and a
     * null or one-element array gives an empty map.
     */
    private static HashMap<String, String> generateMapHeaders(String[] headers) {
        HashMap<String, String> commonHeaders = new HashMap<String, String>();
        if (null != headers && headers.length > 1) {
            int length = headers.length >> 1;
            for (int i = 0; i < length; i++) {
                int j = i << 1;
                if (headers[j] != null && headers[j + 1] != null) {
                    commonHeaders.put(headers[j], headers[j + 1]);
                }
            }
        }
        return commonHeaders;
    }

    /**
     * Writes each entry to slots 2k and 2k+1, so a map of 3 entries gives an array of 6 in HashMap
     * iteration order. An empty map gives an empty array, and a null map gives null.
     */
    private static String[] generateStringArrayHeaders(HashMap<String, String> headers) {
        String[] result = null;
        if (null != headers) {
            result = new String[headers.size() << 1];
            Set<Map.Entry<String, String>> entrys = headers.entrySet();
            int entryCount = 0;
            for (Map.Entry<String, String> entry : entrys) {
                String key = entry.getKey();
                String value = entry.getValue();
                result[entryCount] = key;
                result[entryCount + 1] = value;
                entryCount += 2;
            }
        }
        return result;
    }

    /**
     * Application interceptors run in the order they are added, so the common-header interceptor
     * shapes the request before any interceptor supplied by the config. The progress interceptor
     * is a network interceptor and runs once for each network request, including each redirect
     * hop.
     */
    private static OkHttpClient generateOkHttpClient(HttpClientConfig client, String[] baseHeaders, boolean hcAnalysis) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Dispatcher dispatcher = new Dispatcher();
        // OkHttp rejects a maxRequests below 1 with IllegalArgumentException, so poolSize must be
        // at least 1 or construction fails.
        dispatcher.setMaxRequests(client.poolSize);
        builder.dispatcher(dispatcher);
        // The config's connect, read and write timeouts are all read as milliseconds.
        builder.connectTimeout(client.connectTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(client.readTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(client.writeTimeout, TimeUnit.MILLISECONDS);
        builder.followSslRedirects(true);
        builder.followRedirects(true);
        if (client.dns != null) {
            builder.dns(client.dns);
        }
        if (client.hostnameVerifier != null) {
            builder.hostnameVerifier(client.hostnameVerifier);
        }
        // A custom TLS socket factory is applied only when its trust manager is also present,
        // because OkHttp takes the two together. Otherwise the platform defaults stay in place.
        if (client.sslSocketFactory != null && client.trustManager != null) {
            builder.sslSocketFactory(client.sslSocketFactory, client.trustManager);
        }
        if (client.proxy != null) {
            builder.proxy(client.proxy);
        }
        if (client.cookieCache != null) {
            builder.cookieJar(new OkHttpCookieJarDelegate(client.cookieCache));
        }
        // In analysis mode the user-agent interceptor is always added, even with null base
        // headers. In plain mode the common-header interceptor is added only when a header array
        // exists, and getUserAgent searches for these interceptors later.
        if (hcAnalysis) {
            builder.addInterceptor(new HttpCommonHeaderWithUserAgentInterceptor(baseHeaders, client.autoExtHeaderOfSendTime, client.userAgent));
        } else {
            if (baseHeaders != null) {
                builder.addInterceptor(new HttpCommonHeaderInterceptor(baseHeaders, client.autoExtHeaderOfSendTime, client.userAgent));
            }
        }
        if (client.interceptor != null) {
            builder.addInterceptor(client.interceptor);
        }
        // Added last and as a network interceptor, so progress wrapping happens after the header
        // interceptors have finished with the request.
        builder.addNetworkInterceptor(new HttpProgressInterceptor());
        return builder.build();
    }

    @Override
    public HashMap<String, String> commonHeaders() {
        // Builds a fresh map on each call, so a caller that changes it does not affect the headers
        // the interceptors send.
        return generateMapHeaders(mBaseHeaders);
    }

    @Override
    public String baseUrl() {
        return mBaseUrl;
    }

    @Override
    public HttpResponse execute(HttpRequest request) throws Throwable {
        // A request that fails its own availability check is rejected before any call is built, so
        // no network work starts.
        if (!request.assertAvailable()) {
            throw new AssertionError("request is Unavailable");
        }
        Call call = generateSyncOkHttpRequestCall(mClient, mBaseUrl, request);
        // Blocks the calling thread until the response headers arrive. Network errors come out of
        // OkHttp as IOException.
        Response response = call.execute();
        if (null == response) {
            throw new IOException("no response");
        }
        // The status code, headers and whole body are copied out before the finally block closes
        // the response. The returned object therefore stays readable after the connection is
        // released. Non-2xx status codes are returned rather than thrown.
        try {
            final int code = response.code();
            final HashMap<String, String> headers = generateOkHttpHeaders(response);
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new IOException("no responseBody");
            }
            // bytes() reads the entire body into memory, so a large download is held in full.
            final byte[] data = responseBody.bytes();

            return new HttpResponse() {
                @Override
                public int getStatusCode() {
                    return code;
                }

                @Override
                public byte[] getResponseBody() {
                    return data;
                }

                @Override
                public HashMap<String, String> getHeader() {
                    return headers;
                }
            };
        } finally {
            response.close();
        }
    }

    @Override
    public void enqueue(final String requestTag, final HttpRequest request, final ResponseHandlerInterface rhi) {

        // An unavailable request gets a failure message with status 0 and no headers or body, then
        // a finish message, with no start message before them. Nothing is enqueued.
        if (!request.assertAvailable()) {
            if (null != rhi) {
                rhi.sendFailureMessage(0, null, null, new AssertionError("request is Unavailable"));
                rhi.sendFinishMessage();
            }
            return;
        }

        final Call call = generateAsyncOkHttpRequestCall(mClient, mBaseUrl, request, rhi);
        // The call is stored before it is enqueued, so a cancelRequest that races the dispatcher
        // can already find it. A null tag leaves the call out of the map, so cancelRequest cannot
        // reach it.
        if(null != requestTag) {
            synchronized (mRequestCallMap) {
                mRequestCallMap.put(requestTag, call);
            }
        }
        // The callback class is static, so this anonymous bridge gives it the client's DNS state,
        // header conversion and call map.
        HcPartyResponse hcResponse = new HcPartyResponse(new HcOkResponse.IHcOkResponse() {
            @Override
            public boolean hasContaminatedHost(String host) {
                // True only when the client's Dns is an HcDns that marks the host as damaged. With
                // any other resolver this returns false.
                return mClient.dns() instanceof HcDns && ((HcDns) mClient.dns()).hasDamagedHost(host);
            }

            @Override
            public String getProtectDomain(String host) {
                // OkHttp keeps no protect domains, so none is offered for a retry.
                return null;
            }

            @Override
            public HashMap<String, String> generateOkHttpHeaders(Response response) {
                return HcOkHttpClient.this.generateOkHttpHeaders(response);
            }

            @Override
            public void onRemoveFromRequestCallMap() {
                if(null != requestTag){
                    synchronized (mRequestCallMap) {
                        mRequestCallMap.remove(requestTag);
                    }
                }
            }
        }, rhi);
        // Start is sent before enqueue so it comes ahead of any callback, which may arrive on a
        // dispatcher thread immediately.
        if (rhi != null) {
            rhi.sendStartMessage();
        }
        call.enqueue(hcResponse);

    }

    @Override
    public void shutdown() {
        final OkHttpClient client = this.mClient;
        if (client == null) {
            return;
        }
        // On the main looper thread the teardown moves to a new thread, so cancelling calls and
        // closing pooled sockets and the cache do not block that thread. On any other thread it
        // runs inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                @Override
                public void run() {
                    shutdown(client);
                }
            }.start();
        } else {
            shutdown(client);
        }
    }

    /**
     * Cancels queued and running calls first, so their callbacks report cancellation, then closes
     * idle pooled connections. Errors from closing the cache are ignored, so the teardown carries
     * on past them.
     */
    private void shutdown(OkHttpClient client) {
        Dispatcher dispatcher = client.dispatcher();
        if (dispatcher != null) {
            dispatcher.cancelAll();
        }
        ConnectionPool connectionPool = client.connectionPool();
        if (connectionPool != null) {
            connectionPool.evictAll();
        }
        Cache cache = client.cache();
        if (cache != null) {
            try {
                cache.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void cancelRequest(String requestTag) {
        Call call;
        // The call is removed under the lock and cancelled outside it, so a slow cancel never
        // holds the map. A tag that is unknown or already finished is a no-op. A cancelled async
        // call reaches onFailure, which reports it as a cancel message.
        synchronized (mRequestCallMap) {
            call = mRequestCallMap.remove(requestTag);
        }
        if (null != call) {
            call.cancel();
        }
    }

    @Override
    public void setNetFlags(int flag) {
        int netFlag = 0;
        // only flags in [100014, 100018) are kept, anything else resets to 0
        if (flag >= 100014 && flag < 100018) {
            netFlag = flag;
        }
        // The value is written only when it changes, so repeated calls with the same flag leave
        // the verifier alone. For example, 100016 twice updates once, and a later 100020 stores 0
        // and notifies the verifier again.
        if (mFlagOfNetwork != netFlag) {
            mFlagOfNetwork = netFlag;
            if (seVerifier instanceof SwitchVerifier) {
                ((SwitchVerifier) seVerifier).setNetFlags(flag);
            }
        }
    }

    @Override
    public int getNetFlags() {
        return mFlagOfNetwork;
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return mClient.hostnameVerifier();
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return mClient.sslSocketFactory();
    }

    @Override
    public X509TrustManager getX509TrustManager() {
        return mClient.x509TrustManager();
    }

    /**
     * Reads the user agent from whichever header interceptor was installed. It returns null when
     * neither exists, as in plain mode with no base headers.
     */
    @Override
    public String getUserAgent() {
        String userAgent = null;
        Interceptor interceptor = findInterceptor(HttpCommonHeaderWithUserAgentInterceptor.class);
        if (interceptor instanceof HttpCommonHeaderWithUserAgentInterceptor) {
            userAgent = ((HttpCommonHeaderWithUserAgentInterceptor) interceptor).userAgent;
        } else {
            interceptor = findInterceptor(HttpCommonHeaderInterceptor.class);
            if (interceptor instanceof HttpCommonHeaderInterceptor) {
                userAgent = ((HttpCommonHeaderInterceptor) interceptor).userAgent;
            }
        }
        return userAgent;
    }

    /**
     * Returns the first application interceptor of the given type or a subtype, scanning in
     * installation order. Network interceptors are not searched.
     */
    private Interceptor findInterceptor(Class<? extends Interceptor> type) {
        for (Interceptor interceptor : mClient.interceptors()) {
            if (type.isInstance(interceptor)) {
                return interceptor;
            }
        }
        return null;
    }

    /**
     * Tagging the Request with the HttpRequest is what lets the header and progress interceptors
     * see per-request settings. FORCE_NETWORK makes OkHttp skip any response cache.
     */
    private Call generateSyncOkHttpRequestCall(OkHttpClient client, String baseUrl, HttpRequest request) {
        String url = generateOkHttpUrl(request, baseUrl);
        Headers headers = generateOkHttpHeaders(request);
        RequestBody body = generateOkHttpRequestBody(request);
        // The body may be null, as for GET. OkHttp accepts a null body only for methods that
        // permit none.
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .method(request.getMethod().getName(), body)
                .headers(headers)
                .tag(request)
                .cacheControl(CacheControl.FORCE_NETWORK);
        Request requstion = requestBuilder.build();
        return client.newCall(requstion);
    }

    /**
     * Builds the same Request as the synchronous path. The two paths differ only in how the
     * returned call is run.
     */
    private Call generateAsyncOkHttpRequestCall(OkHttpClient client, String baseUrl, HttpRequest request, ResponseHandlerInterface rhi) {
        String url = generateOkHttpUrl(request, baseUrl);
        Headers headers = generateOkHttpHeaders(request);
        RequestBody body = generateOkHttpRequestBody(request);
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .method(request.getMethod().getName(), body)
                .headers(headers)
                .tag(request)
                .cacheControl(CacheControl.FORCE_NETWORK);
        Request requstion = requestBuilder.build();
        return client.newCall(requstion);
    }

    private String generateOkHttpUrl(HttpRequest request, String baseUrl) {
        HttpMethodEnum method = request.getMethod();
        String rhost = request.getHost();
        String rpath = request.getApi();

        HashMap<String, String> params;
        // The host falls back to baseUrl when empty, and the api path is appended with no
        // separator added. A base B and api /v1/list therefore give B/v1/list.
        StringBuilder urlBuffer = new StringBuilder(TextUtils.isEmpty(rhost) ? baseUrl : rhost);

        if (!TextUtils.isEmpty(rpath)) {
            urlBuffer.append(rpath);
        }

        // Only GET puts params in the query string. Other methods carry them in the body built by
        // generateOkHttpRequestBody.
        if (method == HttpMethodEnum.GET) {
            params = request.getParams();
            if (null != params && !params.isEmpty()) {
                urlBuffer.append("?");
                // Pairs follow HashMap iteration order, and pairs with a null key or value are
                // skipped. With encoding on, params a=1 and b=x y give ?a=1&b=x+y in some order,
                // because URLEncoder writes a space as a plus sign.
                Iterator<String> iterator = params.keySet().iterator();
                boolean hasNext = iterator.hasNext();
                while (hasNext) {
                    String key = iterator.next();
                    String val = params.get(key);
                    if (key != null && val != null) {

                        urlBuffer.append(key);
                        urlBuffer.append('=');
                        if (request.hasUrlParamValueUrlEncode()) {
                            try {
                                // If encoding throws, val keeps its raw text and is appended
                                // unchanged.
                                val = URLEncoder.encode(val, "UTF-8");
                            } catch (Exception ignored) {
                            }
                            urlBuffer.append(val);
                        } else {
                            urlBuffer.append(val);
                        }
                        hasNext = iterator.hasNext();
                        if (hasNext) {
                            urlBuffer.append('&');
                        }
                    } else {
                        hasNext = iterator.hasNext();
                    }
                }
            }
        }
        return urlBuffer.toString();
    }

    /**
     * Picks the body by request type. A type that no branch matches, and any form request sent
     * with GET, gets a null body.
     */
    private RequestBody generateOkHttpRequestBody(HttpRequest request) {
        RequestBody result = null;
        HttpMethodEnum method = request.getMethod();

        // Non-GET form params become a url-encoded form body, and null keys or values are dropped.
        // Empty params still produce an empty form body, so a non-GET form request never gets a
        // null body here.
        if (request instanceof HttpFormRequest) {
            if (method != HttpMethodEnum.GET) {
                FormBody.Builder builder = new FormBody.Builder();
                HashMap<String, String> params = request.getParams();
                if (null != params && !params.isEmpty()) {
                    Set<String> keys = params.keySet();
                    for (String key : keys) {
                        if (key != null) {
                            String str = params.get(key);
                            if (str != null) {
                                builder.add(key, str);
                            }
                        }
                    }
                }
                result = builder.build();
            }
        } else if (request instanceof HttpFormMultiPartUploadRequest) {
            try {
                HttpFormMultiPartUploadRequest httpMultiPartUploadRequest = (HttpFormMultiPartUploadRequest) request;
                HashMap<String, String> params = request.getParams();
                // MediaType.parse returns null for a type string it cannot parse, and the file
                // part then carries no Content-Type.
                RequestBody requestBody = RequestBody.create(MediaType.parse(httpMultiPartUploadRequest.getMediaType()), httpMultiPartUploadRequest.getFile());
                MultipartBody.Builder builder = new MultipartBody.Builder();
                if (null != params && !params.isEmpty()) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        builder.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
                builder.addFormDataPart(httpMultiPartUploadRequest.getKey(), httpMultiPartUploadRequest.getFileName(), requestBody);
                builder.setType(MultipartBody.FORM);
                result = builder.build();
            } catch (Exception e) {
            }
        } else if (request instanceof HttpFileUploadRequest) {
            // The whole file is sent as the raw request body, using the request's media type.
            HttpFileUploadRequest uploadRequest = (HttpFileUploadRequest) request;
            result = RequestBody.create(MediaType.parse(uploadRequest.getMediaType()), uploadRequest.getFile());
        } else if (request instanceof HcAnalysisFormRequest) {
            // Analysis form requests are encoded exactly as HttpFormRequest is.
            if (method != HttpMethodEnum.GET) {
                FormBody.Builder builder = new FormBody.Builder();

                HashMap<String, String> params = request.getParams();

                if (null != params && !params.isEmpty()) {
                    Set<String> keys = params.keySet();
                    for (String key : keys) {
                        if (key != null) {
                            String str = params.get(key);
                            if (str != null) {
                                builder.add(key, str);
                            }
                        }
                    }
                }
                result = builder.build();
            }
        }
        return result;
    }

    /**
     * OkHttp's Headers.of throws on a null or illegal name or value, and the exception reaches
     * whoever called execute or enqueue. A null header map gives an empty header set.
     */
    private Headers generateOkHttpHeaders(HttpRequest request) {
        Headers headers;
        HashMap<String, String> tmpHeaders = request.getHeaders();
        if (tmpHeaders != null) {
            headers = Headers.of(tmpHeaders);
        } else {
            headers = new Headers.Builder().build();
        }
        return headers;
    }

    /**
     * Repeated headers collapse into one key, with the last value winning, so two Set-Cookie lines
     * leave only the second. Names keep the case the server sent.
     */
    private HashMap<String, String> generateOkHttpHeaders(Response response) {
        HashMap<String, String> result = new HashMap<String, String>();
        Headers headers = response.headers();
        if (headers != null) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                result.put(headers.name(i), headers.value(i));
            }
        }
        return result;
    }

    /**
     * Passes every cookie save and load straight to the configured CookieCache.
     */
    private static class OkHttpCookieJarDelegate implements CookieJar {

        private final CookieCache mCache;

        private OkHttpCookieJarDelegate(CookieCache cache) {
            this.mCache = cache;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            mCache.saveFromResponse(url, cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return mCache.loadForRequest(url);
        }
    }

    /**
     * Used in analysis mode. Unlike its parent, it adds common headers when the tag is not an
     * HttpRequest, never adds a send-time header, and sets User-Agent even when common headers are
     * hidden.
     */
    private static class HttpCommonHeaderWithUserAgentInterceptor extends HttpCommonHeaderInterceptor {

        private HttpCommonHeaderWithUserAgentInterceptor(String[] baseHeaders, boolean autoExtHeaderOfSendTime, String userAgent) {
            super(baseHeaders, autoExtHeaderOfSendTime, userAgent);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();

            if (null != request) {
                Request.Builder requestBuilder = request.newBuilder();
                if (!hideCommonHeaders(request) && null != headers && headers.length > 0) {
                    int ENTRY_COUNT = headers.length >> 1;

                    for (int i = 0; i < ENTRY_COUNT; i++) {
                        int j = i << 1;
                        if (headers[j] != null && headers[j + 1] != null) {
                            try {
                                requestBuilder.addHeader(headers[j], headers[j + 1]);
                            } catch (IllegalArgumentException e) {
                                // Only IllegalArgumentException gets the encoding retry here. Any
                                // other exception propagates out of intercept and fails the call.
                                retrieveRequestBuilderHeader(e, requestBuilder, headers[j], headers[j + 1]);
                            }
                        }
                    }
                }
                // User-Agent is removed after the common headers are added, so any User-Agent
                // entry among them is replaced by the configured one. With an empty userAgent none
                // is set here, and OkHttp's bridge step then adds its default.
                requestBuilder.removeHeader("User-Agent");
                if (!TextUtils.isEmpty(userAgent)) {
                    requestBuilder.addHeader("User-Agent", userAgent);
                }
                request = requestBuilder.build();
            }
            return chain.proceed(request);
        }

        /**
         * Returns false for tags that are not an HttpRequest, so such requests still receive
         * common headers.
         */
        private boolean hideCommonHeaders(Request request) {
            boolean result = false;
            Object obj = request.tag();
            if (obj instanceof HttpRequest) {
                HttpRequest httpRequest = (HttpRequest) obj;
                result = httpRequest.hideCommonHeaders();
            }
            return result;
        }
    }

    /**
     * Plain-mode interceptor. Its fields are final and only read in intercept, so one instance
     * serves concurrent requests.
     */
    private static class HttpCommonHeaderInterceptor implements Interceptor {

        protected final String[] headers;
        protected final String userAgent;
        protected final boolean autoExtHeaderOfSendTime;

        private HttpCommonHeaderInterceptor(String[] baseHeaders, boolean autoExtHeaderOfSendTime, String userAgent) {
            this.headers = baseHeaders;
            this.userAgent = userAgent;
            this.autoExtHeaderOfSendTime = autoExtHeaderOfSendTime;
        }

        /**
         * Recovers from the custom header exceptions by URL-encoding the rejected part and adding
         * it again. An illegal name is encoded and retried, recursing with any new exception. An
         * illegal value such as é is sent as %C3%A9. Any other exception, or a null argument,
         * drops the header.
         */
        final void retrieveRequestBuilderHeader(final Exception e, Request.Builder request, String name, String value) {
            if (null == e || null == request || null == name || null == value) {
                return;
            }

            if (e instanceof HcException.HeaderNameIllegalException) {
                String encodedName = null;
                try {
                    encodedName = URLEncoder.encode(name, "UTF-8");
                    request.addHeader(encodedName, value);
                } catch (Exception e2) {
                    retrieveRequestBuilderHeader(e2, request, encodedName, value);
                }
            } else if (e instanceof HcException.HeaderValueIllegalException) {
                try {
                    request.addHeader(name, URLEncoder.encode(value, "UTF-8"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();

            if (null != request) {
                Request.Builder requestBuilder = request.newBuilder();

                //每个请求先移除User-Agent
                requestBuilder.removeHeader("User-Agent");

                // Common headers, User-Agent and the send-time header are added only when the tag
                // is an HttpRequest that does not hide them. Otherwise the request leaves this
                // step with no User-Agent at all.
                if (shouldAddCommonHeaders(request) && null != headers && headers.length > 0) {

                    int ENTRY_COUNT = headers.length >> 1;

                    for (int i = 0; i < ENTRY_COUNT; i++) {
                        int j = i << 1;
                        if (headers[j] != null && headers[j + 1] != null) {
                            try {
                                requestBuilder.addHeader(headers[j], headers[j + 1]);
                            } catch (Exception e) {
                                retrieveRequestBuilderHeader(e, requestBuilder, headers[j], headers[j + 1]);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(userAgent)) {
                        requestBuilder.addHeader("User-Agent", userAgent);
                    }
                    if (autoExtHeaderOfSendTime) {
                        // The value is the wall-clock time in milliseconds when this interceptor
                        // ran, not when bytes reach the network.
                        requestBuilder.addHeader("cli-sendtime", String.valueOf(System.currentTimeMillis()));
                    }
                }
                request = requestBuilder.build();
            }
            return chain.proceed(request);
        }

        /**
         * Returns false for any tag that is not an HttpRequest, so such requests receive no common
         * headers here.
         */
        private boolean shouldAddCommonHeaders(Request request) {
            boolean result = false;

            Object obj = request.tag();
            if (obj instanceof HttpRequest) {
                HttpRequest httpRequest = (HttpRequest) obj;
                result = !httpRequest.hideCommonHeaders();
            }

            return result;
        }
    }

    /**
     * Wraps bodies so the request's progress callbacks fire as bytes are written and read.
     * Requests without an HttpRequest tag pass through unwrapped.
     */
    private static class HttpProgressInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            request = request.newBuilder().build();
            if (request != null) {
                Object obj = request.tag();
                if (obj instanceof HttpRequest) {
                    HttpRequest httpRequest = (HttpRequest) obj;
                    WriteProgressCallback writeProgressListener = httpRequest.writeProgressListener();
                    ReadProgressCallback readProgressListener = httpRequest.readProgressListener();

                    // Upload progress is wrapped only for non-GET methods. The rebuilt request
                    // keeps its original method and swaps in the wrapped body.
                    if (writeProgressListener != null && httpRequest.getMethod() != HttpMethodEnum.GET) {
                        RequestBody requestBody = request.body();
                        request = request.newBuilder()
                                .method(request.method(), new OkHttpProgressListenRequestBody(requestBody, writeProgressListener))
                                .build();
                    }
                    // The wrapped body reports progress as the consumer reads it. The callbacks
                    // therefore fire during bytes() in execute or onResponse, not inside this
                    // interceptor.
                    if (readProgressListener != null) {
                        Response response = chain.proceed(request);
                        ResponseBody responseBody = response.body();
                        return response.newBuilder().body(new OkHttpProgressListenResponseBody(responseBody, readProgressListener)).build();
                    }
                }
            }
            return chain.proceed(request);
        }
    }

    /**
     * The enqueue callback. It reads the full body on OkHttp's callback thread and hands the
     * status, headers and bytes to the handler.
     */
    private static class HcPartyResponse extends HcOkResponse {

        HcPartyResponse(IHcOkResponse iHcResponse, ResponseHandlerInterface responseHandler) {
            super(iHcResponse, responseHandler);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            // The tag is removed first, so a cancelRequest arriving after the response finds
            // nothing to cancel.
            super.onRemoveFromRequestCallMap();

            final ResponseHandlerInterface responseHandler = this.mHcResponseHandler;
            if (null != responseHandler) {
                if (null != response) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        try {
                            int statusCode = response.code();
                            // A read error partway through the body turns into onFailure, which
                            // sends failure and finish instead of parse and finish. The once-only
                            // flag keeps the map removal from running twice.
                            byte[] bytes = responseBody.bytes();
                            responseHandler.sendParserMessage(statusCode, generateOkHttpHeaders(response), bytes);
                            responseHandler.sendFinishMessage();
                        } catch (IOException e) {
                            onFailure(call, e);
                        } finally {
                            response.close();
                        }
                    } else {
                        onFailure(call, new IOException("no responseBody"));
                    }
                } else {
                    onFailure(call, new IOException("no response"));
                }
            } else if (null != response && null != response.body()) {
                response.close();
            }
        }
    }

    /**
     * Base callback for async calls. It holds the bridge to the client, the handler, and a flag
     * that limits map removal to one run per call.
     */
    private static abstract class HcOkResponse implements Callback {

        private final IHcOkResponse mHcOkResponseListener;
        protected final ResponseHandlerInterface mHcResponseHandler;
        /**
         * Set on the first removal, so later calls to onRemoveFromRequestCallMap do nothing.
         */
        private boolean hasCallResponseListenerComplete;

        public HcOkResponse(IHcOkResponse iHcorResponse, ResponseHandlerInterface responseHandler) {
            this.mHcOkResponseListener = iHcorResponse;
            this.hasCallResponseListenerComplete = false;
            this.mHcResponseHandler = responseHandler;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            onRemoveFromRequestCallMap();
            ResponseHandlerInterface responseHandler = this.mHcResponseHandler;
            if (null != responseHandler && !hasIgnoreException(e)) {
                // Cancellation is recognised by OkHttp's Canceled message and reported as a cancel
                // message. Other errors are reported as failures with status 0. An exception
                // absorbed by hasIgnoreException sends only its retry message, with no finish
                // message.
                if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                    responseHandler.sendCancelMessage();
                } else {
                    responseHandler.sendFailureMessage(0, null, null, e);
                }
                responseHandler.sendFinishMessage();
            }
        }

        protected final void onRemoveFromRequestCallMap() {
            if (!hasCallResponseListenerComplete) {
                hasCallResponseListenerComplete = true;
                mHcOkResponseListener.onRemoveFromRequestCallMap();
            }
        }

        /**
         * Only a valid HcSuspectDnsException can be absorbed. For a host the HcDns marks as
         * damaged, it sends sendRetryMessage(1). Otherwise a protect domain would be used for the
         * retry, but this client's bridge always returns null there, so the error is reported
         * normally.
         */
        protected final boolean hasIgnoreException(IOException e) {
            if (e instanceof HcSuspectDnsException) {
                HcSuspectDnsException exception = (HcSuspectDnsException) e;
                if (exception.isValid()) {
                    if (mHcOkResponseListener.hasContaminatedHost(exception.getHost())) {
                        // 域名被污染，通知重试
                        if (mHcResponseHandler != null) {
                            mHcResponseHandler.sendRetryMessage(1);
                        }
                        return true;
                    } else {
                        String useHost = mHcOkResponseListener.getProtectDomain(exception.getHost());
                        if (!TextUtils.isEmpty(useHost)) {
                            // 有保护域名时，使用该域名重试
                            if (mHcResponseHandler != null) {
                                mHcResponseHandler.sendRetryMessage(1, useHost);
                            }
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        protected final HashMap<String, String> generateOkHttpHeaders(Response response) {
            // Delegates to the bridge, because this static class cannot call the outer instance's
            // conversion directly.
            return mHcOkResponseListener.generateOkHttpHeaders(response);
        }

        /**
         * Bridge the static callback uses to reach client state: the DNS damage check, the protect
         * domain lookup, call-map removal and header conversion.
         */
        interface IHcOkResponse {
            boolean hasContaminatedHost(String host);
            String getProtectDomain(String host);
            void onRemoveFromRequestCallMap();
            HashMap<String, String> generateOkHttpHeaders(Response response);
        }
    }

    public static class Original {

        /**
         * Returns an unbuilt builder set up like generateOkHttpClient in analysis mode. It omits
         * the config's own interceptor and the progress interceptor, so callers can add theirs
         * before build.
         */
        public static OkHttpClient.Builder createBuilder(HttpClientConfig client) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setMaxRequests(client.poolSize);
            builder.dispatcher(dispatcher);
            builder.connectTimeout(client.connectTimeout, TimeUnit.MILLISECONDS);
            builder.readTimeout(client.readTimeout, TimeUnit.MILLISECONDS);
            builder.writeTimeout(client.writeTimeout, TimeUnit.MILLISECONDS);
            builder.followSslRedirects(true);
            builder.followRedirects(true);
            if (client.dns != null) {
                builder.dns(client.dns);
            }
            if (client.hostnameVerifier != null) {
                builder.hostnameVerifier(client.hostnameVerifier);
            }
            if (client.sslSocketFactory != null && client.trustManager != null) {
                builder.sslSocketFactory(client.sslSocketFactory, client.trustManager);
            }
            if (client.proxy != null) {
                builder.proxy(client.proxy);
            }
            if (client.cookieCache != null) {
                builder.cookieJar(new OkHttpCookieJarDelegate(client.cookieCache));
            }
            // The base headers are flattened again here, because no client instance exists to hold
            // them.
            String[] baseHeaders = generateStringArrayHeaders(client.baseHeaders);
            builder.addInterceptor(new HttpCommonHeaderWithUserAgentInterceptor(baseHeaders, client.autoExtHeaderOfSendTime, client.userAgent));
            return builder;
        }
    }

}
