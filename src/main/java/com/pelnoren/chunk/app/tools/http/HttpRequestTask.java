/*
 * Runs one HTTP call described by an HttpRequestBuilder. execute builds the request, registers the
 * builder in HttpRequestUtils' blocking queue, and enqueues it on the HttpClientEx client with one
 * HttpResponse handler. The handler parses the JSON body into an HttpResponseResult and classifies
 * it by errno. It then calls the builder's success, failure and finish listeners and can show
 * loading dialogs, toasts or login screens and record timing statistics. The handler reaches the
 * task only through IHttpResponseListener, for token updates, network-flag changes, retries and
 * final cleanup. The builder and httpRequestCount persist across attempts: a retry removes the
 * builder from the queue, rebuilds the request, counts it against retryMaxCount and enqueues it
 * again.
 */
package com.pelnoren.chunk.app.tools.http;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.database.cache.localcache.LocalCacheToken;
import com.pelnoren.chunk.app.database.cache.localcache.LocalCacheTokenDao;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.ServerMaintainManager;
import com.pelnoren.chunk.controller.activity.login.LoginActivity;
import com.pelnoren.chunk.controller.activity.users.login.LoginCheckActivity;
import com.pelnoren.chunk.controller.model.user.UserDataClear;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.client.handler.AsyncHttpResponseHandler;
import com.pelnoren.http.client.interfaces.HttpClient;
import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.http.request.HttpRequest;
import com.pelnoren.party.R;

import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * One task serves one builder for its first request and all of its retries, so the fields below
 * carry state from one attempt to the next instead of being reset.
 */
public final class HttpRequestTask {

    /**
     * Shared with the handler through getHttpRequestBuilder. Both sides read and change it, for
     * example retryMaxCount, replacedHost, httpRequestLoadingEnum, paramMap and startTime.
     */
    private final HttpRequestBuilder builder;
    private final HttpResponse httpResponseHandler;

    /**
     * Created in execute, and makeRequest dereferences it. execute must therefore run before
     * either retry path can build a request.
     */
    private HttpRequestEx httpRequestEx;
    /**
     * The request most recently built by makeRequest. A retry overwrites it before enqueueing, so
     * the client always gets the latest build.
     */
    private HttpRequest httpUriRequest;
    /**
     * Counts the requests built so far, the first one included, and is never reset. makeRequest
     * compares it with builder.retryMaxCount to stop retries.
     */
    private int httpRequestCount = 0;

    /**
     * The anonymous listener forwards each handler callback to the private method of the same
     * purpose on this task. This is how the static nested handler reaches the task's fields.
     */
    HttpRequestTask(final HttpRequestBuilder builder) {
        this.builder = builder;
        httpResponseHandler = new HttpResponse(new HttpResponse.IHttpResponseListener() {
            @Override
            public HttpRequestBuilder getHttpRequestBuilder() {
                return builder;
            }

            @Override
            public void onResponseAuthTokenChanged(HttpResponseResult httpResponseResult) {
                onUpdateAuthorizeToken(httpResponseResult);
            }

            @Override
            public void onNetFlagsChanged(HttpResponseResult httpResponseResult, int newFlags) {
                HttpRequestTask.this.onNetFlagsChanged(httpResponseResult, newFlags);
            }

            @Override
            public void onRetryRequest() {
                HttpRequestTask.this.onRetryRequest();
            }

            @Override
            public void onRetryRequest(int type, String replacedHost) {
                HttpRequestTask.this.onRetryRequest(type, replacedHost);
            }

            @Override
            public void onFinish() {
                // Passes true so the builder's finish listener runs. The exception path in execute
                // passes false instead.
                HttpRequestTask.this.onHttpRequestFinish(true);
            }

            @Override
            public boolean hasAutoRetryErrorFilter(long errors) {
                return HttpRequestTask.this.hasAutoRetryErrorFilter(errors);
            }
        });
    }

    /**
     * Returns whether a request was built and is still within the retry budget, and reports the
     * reason to the failure listener otherwise. A null request gives code 2, an unreachable
     * network gives code 3 plus an optional toast, any other exception gives code 1, and going
     * over the budget also gives code 1. With retryMaxCount 3, builds one to three pass and the
     * fourth (count 4 > 3) fails. With retryMaxCount 0, even the first build fails.
     */
    private boolean makeRequest() {
        boolean isRequest = true;

        try {
            httpUriRequest = httpRequestEx.makeHttpUriRequest(builder);
            if (httpUriRequest == null) {
                isRequest = false;
                if (null != builder.httpRequestFailedListener) {
                    builder.httpRequestFailedListener.onError(2, "");
                }
            }
        } catch (Exception e) {
            isRequest = false;
            // Only an HttpException with the NET_UNREACHABLE enum is told apart. Every other
            // exception, the HttpException kinds included, falls through to code 1.
            if (e instanceof HttpException
                    && null != ((HttpException) e).getHttpExceptionEnum()
                    && ((HttpException) e).getHttpExceptionEnum() == HttpException.HttpExceptionEnum.HTTP_EXCEPTION_NET_UNREACHABLE) {
                if (null != builder.httpRequestFailedListener) {
                    builder.httpRequestFailedListener.onError(3, "");
                }
                if (builder.isShowToast) {
                    shotToast(R.string.http_network_none);
                }
            } else {
                if (null != builder.httpRequestFailedListener) {
                    builder.httpRequestFailedListener.onError(1, "");
                }
            }
        }

        // The counter increases only after a successful build, so failed builds do not use up the
        // retry budget.
        if (isRequest) {
            httpRequestCount++;
            if (httpRequestCount > builder.retryMaxCount) {
                isRequest = false;
                if (null != builder.httpRequestFailedListener) {
                    builder.httpRequestFailedListener.onError(1, "");
                }
            }
        }

        return isRequest;
    }

    /**
     * The varargs parameter is ignored. The steps run in this order: build the request, register
     * the builder in the queue, notify the start listener, then enqueue. The start listener
     * therefore fires only for a request that was built and registered.
     */
    public void execute(Void... params) {

        httpRequestEx = new HttpRequestEx();

        boolean isRequest = makeRequest();
        if (!isRequest) {
            return;
        }

        try {
            // If registration is refused, the failure listener gets code 5 and nothing is
            // enqueued. No finish callback follows, because the handler never runs.
            if (HttpRequestUtils.addToBlockingQueue(builder)) {
                if (null != builder.httpRequestStartListener) {
                    builder.httpRequestStartListener.onRequestStart();
                }
                HttpClientEx.get().enqueue(HttpRequestUtils.getFromBlockingQueue(builder), httpUriRequest, httpResponseHandler);
            } else {
                if (null != builder.httpRequestFailedListener) {
                    builder.httpRequestFailedListener.onError(5, "");
                }
            }
        } catch (Exception e) {
            // Removes the queue entry and hides the loading dialog without calling the finish
            // listener. The caller sees only the -100 error that follows.
            onHttpRequestFinish(false);

            if (null != builder.httpRequestFailedListener) {
                builder.httpRequestFailedListener.onError(-100, "");
            }
        }
    }

    /**
     * Common cleanup at the end of a request. It always takes the builder out of the blocking
     * queue, hides dialogs only when one may have been shown, and optionally notifies the finish
     * listener.
     */
    private void onHttpRequestFinish(boolean invokeFinishListener) {
        HttpRequestUtils.removeFromBlockingQueue(builder);

        // Dialogs are hidden only for a non-offline request whose context is a live Activity and
        // whose loading mode is not NONE. These mirror the conditions under which onStart may have
        // shown a loading dialog. DialogHint is called with the value -2 as given.
        if (null != builder.context
                && !builder.isOffline
                && builder.context instanceof Activity
                && !((Activity) builder.context).isFinishing()
                && builder.httpRequestLoadingEnum != HttpRequestLoadingEnum.HTTP_LOADING_NONE) {
            DialogHint.hideBelowPriority(-2);
        }

        if (invokeFinishListener && null != builder.httpFinishListener) {
            builder.httpFinishListener.onFinish();
        }
    }

    /**
     * Toasts a string resource only while the context is an Activity that is not finishing. A
     * missing resource or an empty string shows nothing.
     */
    private void shotToast(int id) {
        if (builder.context instanceof Activity && !((Activity) builder.context).isFinishing()) {
            String textString = null;
            try {
                // A missing resource is swallowed, leaving textString null so the isEmpty check
                // below skips the toast.
                textString = builder.context.getString(id);
            } catch (Resources.NotFoundException e) {
            }
            if (!TextUtils.isEmpty(textString)) {
                ToastUtils.showText(textString);
            }
        }
    }

    private void onProcessAuthorizeTokenInvalid() {
        UserDataClear.clearUserData();
    }

    /**
     * Stores a refreshed token from the response. A null result or an empty token changes nothing.
     * A builder-supplied authorizeToken callback takes the token in place of the global UserToken
     * store.
     */
    private void onUpdateAuthorizeToken(HttpResponseResult httpResponseResult) {
        if (null == httpResponseResult) {
            return;
        }

        if (!TextUtils.isEmpty(httpResponseResult.getAuthorizeToken())) {
            if (null == builder.authorizeToken) {
                UserToken.update(httpResponseResult.getAuthorizeToken());
            } else {
                builder.authorizeToken.onAuthorizeToken(httpResponseResult.getAuthorizeToken());
            }
        }
    }

    /**
     * Applies new network flags to the shared client, then either retries or reports the response
     * as an error. An auto-retry code such as 100014, when builder.setNetTries(100014) returns
     * true, leads to httpResponseHandler.onRetry(1), then onRetry(1, null), then onRetryRequest(1,
     * null) on this task. When setNetTries refuses, the no-argument setNetTries is called and the
     * response goes to onResponseError.
     */
    private void onNetFlagsChanged(HttpResponseResult httpResponseResult, int newFlags) {

        HttpClient httpClient = HttpClientEx.get();
        if (null != httpClient) {
            httpClient.setNetFlags(newFlags);
        }

        HttpRequestBuilder builder = this.builder;
        if (null != builder && hasAutoRetryErrorFilter(newFlags)) {
            if (builder.setNetTries(newFlags)) {
                httpResponseHandler.onRetry(1);
            } else {
                builder.setNetTries();
                httpResponseHandler.onResponseError(httpResponseResult);
            }
        } else {
            httpResponseHandler.onResponseError(httpResponseResult);
        }
    }

    /**
     * The retry used by onResponseError for errno 100001 and for 100003 messages starting with
     * "_time". The builder is taken out of the queue before the request is rebuilt and enqueued
     * again.
     */
    private void onRetryRequest() {
        HttpRequestUtils.removeFromBlockingQueue(builder);

        // The previous attempt's "_time" and "_sign" entries are dropped before the rebuild. A
        // 100003 error whose message starts with "_time" is one of the cases that leads here.
        if (null != builder.paramMap) {
            builder.paramMap.remove("_time");
            builder.paramMap.remove("_sign");
        }

        boolean isRequest = makeRequest();
        if (!isRequest) {
            // When the budget is used up, makeRequest has already reported the error to the
            // listener, so this path only logs the count, for example "3/3" becomes "4/3".
            LogUtil.d("request", "onRetry Error: " + httpRequestCount + "/" + builder.retryMaxCount);
            return;
        }

        // Setting the loading mode to NONE stops onStart from showing a dialog for the retried
        // attempt. It also makes onHttpRequestFinish skip hiding dialogs from then on. The
        // two-argument retry below does not change the loading mode.
        builder.httpRequestLoadingEnum = HttpRequestLoadingEnum.HTTP_LOADING_NONE;

        HttpClientEx.get().enqueue(HttpRequestUtils.getFromBlockingQueue(builder), httpUriRequest, httpResponseHandler);
    }

    /**
     * The retry used by the network-flag path; the type argument is not read here. A non-null
     * replacedHost is written into the builder before the rebuild, and a null one keeps the host
     * set earlier.
     */
    private void onRetryRequest(int type, String replacedHost) {
        HttpRequestUtils.removeFromBlockingQueue(builder);

        if (null != builder.paramMap) {
            builder.paramMap.remove("_time");
            builder.paramMap.remove("_sign");
        }

        // Gives the first attempt at least one retry. With retryMaxCount 1 and one request built,
        // 1 - 1 = 0 < 1, so the limit becomes 2 and makeRequest accepts count 2. With
        // retryMaxCount 3 nothing changes.
        if (httpRequestCount == 1 && builder.retryMaxCount - httpRequestCount < 1) {
            builder.retryMaxCount++;
        }

        if (null != replacedHost) {
            builder.replacedHost = replacedHost;
        }

        boolean isRequest = makeRequest();
        if (!isRequest) {
            LogUtil.d("request", "onRetry Error: " + httpRequestCount + "/" + builder.retryMaxCount);
            return;
        }

        HttpClientEx.get().enqueue(HttpRequestUtils.getFromBlockingQueue(builder), httpUriRequest, httpResponseHandler);
    }

    /**
     * These four codes are the ones processData maps to the STYLE_A, STYLE_B, STYLE_C and
     * STYLE_DEFAULT results. hasIgnoredErrorFilter also treats them as silent errors.
     */
    private boolean hasAutoRetryErrorFilter(long errors) {
        return errors == 100014L
                || errors == 100015L
                || errors == 100016L
                || errors == 100017L;
    }

    /**
     * Static nested response handler. It reads and updates the shared builder only through
     * mListener, and it keeps its own onProcessAuthorizeTokenInvalid copy because it has no direct
     * reference to the task.
     */
    private static class HttpResponse extends AsyncHttpResponseHandler<HttpResponseResult> {

        /**
         * The callback contract between the handler and HttpRequestTask. getHttpRequestBuilder is
         * called at the start of most handler methods, so the builder must be non-null.
         */
        interface IHttpResponseListener {
            HttpRequestBuilder getHttpRequestBuilder();

            void onResponseAuthTokenChanged(HttpResponseResult httpResponseResult);

            void onNetFlagsChanged(HttpResponseResult httpResponseResult, int newFlags);

            void onRetryRequest();

            void onRetryRequest(int type, String replacedHost);

            void onFinish();

            boolean hasAutoRetryErrorFilter(long errors);
        }

        private final IHttpResponseListener mListener;

        public HttpResponse(IHttpResponseListener listener) {
            super(1);
            this.mListener = listener;
        }

        @Override
        public void onStart() {
            super.onStart();

            HttpRequestBuilder builder = mListener.getHttpRequestBuilder();
            if (builder.isOffline) {
                return;
            }

            // The start time for the cost measured in onProcessDataStatistic and
            // onFailureStatistic.
            builder.startTime = System.currentTimeMillis();

            if (builder.context instanceof Activity) {
                Activity activity = (Activity) builder.context;
                // Activity.isDestroyed exists only from API 17, so older devices check isFinishing
                // alone.
                boolean isRelease = Build.VERSION.SDK_INT >= 17 ? !activity.isFinishing() && !activity.isDestroyed() : !activity.isFinishing();
                if (isRelease) {
                    if (builder.httpRequestLoadingEnum == HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT) {
                        DialogHint.makeLoadingDialog((Activity) builder.context).show();
                    } else if (builder.httpRequestLoadingEnum == HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS) {
                        DialogHint.makeFashionsLoadingDialog((Activity) builder.context).show();
                    }
                }
            }
        }

        @Override
        protected HttpResponseResult processData(byte[] responseBody, int responseCode) throws Throwable {
            HttpRequestBuilder builder = mListener.getHttpRequestBuilder();
            if (builder.isOffline) {
                return null;
            }
            onProcessDataStatistic(responseBody.length, responseCode);

            // The body is decoded with the platform default charset. A body that is not a JSON
            // object makes the JSONObject constructor throw out of this method rather than yield
            // an UNKNOWN result.
            String content = new String(responseBody, Charset.defaultCharset());
            JSONObject jsonObject = new JSONObject(content);
            HttpResponseResult result = processData(jsonObject, builder.isFromJsBridge());

            return result;
        }

        /**
         * Turns the response JSON into a result by copying the token and server time, then
         * choosing a response enum from errno. Any exception inside yields HTTP_RESPONSE_UNKNOWN,
         * with whatever fields were set before it.
         */
        private HttpResponseResult processData(JSONObject response, boolean fromJsBridge) {
            HttpResponseResult result = new HttpResponseResult();

            try {
                if (null != response) {
                    //找到authorizeToken
                    String authorizeToken = response.optString("authorizeToken", null);
                    result.setAuthorizeToken(authorizeToken);

                    //获取服务器时间，进行时间校准
                    long serTime = response.optLong("serverTime", 0);
                    result.setSerTime(serTime);

                    long serTimeMs = response.optLong("serverTimeMs", 0);
                    if (serTimeMs > 0) {
                        // Clock offset of the server from the device. A serverTimeMs of 1000500
                        // read when the local clock shows 1000000 stores +500 ms. A missing or
                        // zero value leaves the offset and AudioEngine untouched.
                        long diffMillis = serTimeMs - System.currentTimeMillis();
                        HelperUtils.getHelperAppInstance().setDiffServerTimeMillis(diffMillis);
                        AudioEngine.instance().setServerTimeMS(serTimeMs);
                    }
                    result.setSerTimeMs(serTimeMs);

                    //判断请求是否从本地缓存取得数据
                    String localCacheMatch = response.optString("localCacheMatch", null);
                    // A cached match returns before errno and data are read, so errNo and errMsg
                    // keep their defaults. onSuccess has no case for CACHED and sends it to its
                    // default branch.
                    if (TextUtils.equals(localCacheMatch, "1")) {
                        result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_CACHED);
                        return result;
                    }

                    //找到data
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        //仅对从JsBridge发起的请求，检查data中是否带有debug.trace
                        if (fromJsBridge) {
                            JSONObject debug = data.optJSONObject("debug");
                            result.debuggable(debug != null && debug.has("trace"));
                        }
                    }

                    // -1 marks a missing errno, which yields UNKNOWN below. The message defaults
                    // to "error".
                    int errno = response.optInt("errno", -1);
                    String errMsg = response.optString("error", "error");

                    result.setErrNo(errno);
                    result.setErrMsg(errMsg);

                    if (errno != -1) {
                        switch (errno) {
                            case 0:
                                // errno 0 alone is not enough for NORMAL: without a "data" object
                                // the result is UNKNOWN.
                                if (data != null) {
                                    result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_NORMAL);
                                    result.setData(data);
                                } else {
                                    result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_UNKNOWN);
                                }
                                break;

                            case 100005:
                                result.setHttpResponseEnum(HttpResponseEnum.HTTP_VISITORS_NOT_PERMISSION);
                                break;
                            case 100002:
                            case 100012:
                            case 100013:
                                result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_NEED_LOGIN);
                                // Blanks the token so the result carries none. Only the STYLE and
                                // NORMAL branches of onSuccess forward a token.
                                result.setAuthorizeToken("");
                                break;
                            case 100014:
                                result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_STYLE_A);
                                result.setErrMsg(errMsg);
                                break;
                            case 100015:
                                result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_STYLE_B);
                                result.setErrMsg(errMsg);
                                break;
                            case 100016:
                                result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_STYLE_C);
                                result.setErrMsg(errMsg);
                                break;
                            case 100017:
                                result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_STYLE_DEFAULT);
                                result.setErrMsg(errMsg);
                                break;
                            case 100302:
                                //域名更新通知
                                result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_UPDATE_DOMAIN);
                                // Replaces the server errno with 4, so onResponseError later
                                // reports code 4 to the failure listener instead of 100302.
                                result.setErrNo(4L);
                                break;
                            case 240019:
                                //游客权限：已关闭功能
                                result.setHttpResponseEnum(HttpResponseEnum.HTTP_VISITORS_DISABLED);
                                result.setErrNo(240019L);
                                break;
                            case 130001:
                                result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_TOKEN_INVALID);
                                result.setAuthorizeToken("");
                                break;
                            case 340001:
                                result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_SERVER_UNAVAILABLE);
                                break;
                            case 340002:
                                result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_CLIENT_NEED_UPGRADE);
                                break;
                            default:
                                result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_ERROR);
                                break;
                        }
                    } else {
                        result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_UNKNOWN);
                    }
                } else {
                    result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_UNKNOWN);
                }
            } catch (Exception e) {
                result.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_UNKNOWN);
            }
            return result;
        }

        /**
         * Records timing for a parsed response. Bit 2 of the mode flags enables the detailed
         * record and bit 1 the simple one, and a value of 3 records both. Nothing is recorded if
         * onStart never stamped startTime.
         */
        private void onProcessDataStatistic(int contentLength, int responseCode) {
            HttpRequestBuilder builder = mListener.getHttpRequestBuilder();
            if (builder.startTime <= 0) {
                return;
            }

            int modeFlags = HttpRequestStatistician.ins().getModeFlags();
            if ((modeFlags & 3) > 0) {
                long costTime = System.currentTimeMillis() - builder.startTime;
                if ((modeFlags & 2) > 0) {
                    HashMap<String, String> paramMap = builder.paramMap;
                    StringBuilder sb = new StringBuilder();
                    if (paramMap != null) {
                        Set<String> keys = paramMap.keySet();
                        for (String key : keys) {
                            sb.append(key).append("=").append(paramMap.get(key));
                        }
                    }
                    // The parameter size is the byte length, in the default charset, of all
                    // key=value pairs joined without separators. {a=1, b=22} gives "a=1b=22", 7
                    // bytes, in HashMap iteration order.
                    long paramSize = sb.toString().getBytes().length;
                    HttpRequestStatistician.ins().recordMTASucceedRequest(builder.context, builder.interfaceName, responseCode, paramSize, contentLength, costTime);
                }
                if ((modeFlags & 1) > 0) {
                    HttpRequestStatistician.ins().recordOwnSucceedRequest(costTime);
                }
            }
        }


        /**
         * Same timing record as for a parsed response. The byte size here is the raw failure body,
         * and a SocketTimeoutException switches to the failed or timeout recorders.
         */
        private void onFailureStatistic(long contentLength, int responseCode, Throwable err) {
            HttpRequestBuilder builder = mListener.getHttpRequestBuilder();
            if (builder.startTime <= 0) {
                return;
            }
            int modeFlags = HttpRequestStatistician.ins().getModeFlags();
            if ((modeFlags & 3) > 0) {
                long costTime = System.currentTimeMillis() - builder.startTime;
                if ((modeFlags & 2) > 0) {
                    HashMap<String, String> paramMap = builder.paramMap;
                    StringBuilder sb = new StringBuilder();
                    if (paramMap != null) {
                        Set<String> keys = paramMap.keySet();
                        for (String key : keys) {
                            sb.append(key).append("=").append(paramMap.get(key));
                        }
                    }
                    long paramSize = sb.toString().getBytes().length;
                    if (err instanceof SocketTimeoutException) {
                        HttpRequestStatistician.ins().recordMTAFailedRequest(builder.context, builder.interfaceName, responseCode, paramSize, contentLength, costTime);
                    } else {
                        HttpRequestStatistician.ins().recordMTASucceedRequest(builder.context, builder.interfaceName, responseCode, paramSize, contentLength, costTime);
                    }
                }
                if ((modeFlags & 1) > 0) {
                    if (err instanceof SocketTimeoutException) {
                        HttpRequestStatistician.ins().recordOwnTimeoutRequest(costTime);
                    } else {
                        HttpRequestStatistician.ins().recordOwnSucceedRequest(costTime);
                    }
                }
            }
        }

        /**
         * Dispatches a parsed result by its enum. It updates the server-maintenance status first,
         * then notifies listeners, opens login or warning screens, or hands off to retry and error
         * handling. A null enum gives -100.
         */
        @Override
        protected void onSuccess(int statusCode, int failureCount, HashMap<String, String> responseHeader,
                                 HttpResponseResult responseResult, long session) {
            HttpRequestBuilder builder = mListener.getHttpRequestBuilder();
            if (builder.isOffline) {
                return;
            }

            if (null != responseResult.getHttpResponseEnum()) {
                // Any result except SERVER_UNAVAILABLE clears the maintenance status using the
                // server time. SERVER_UNAVAILABLE updates it only with a context and a non-empty
                // message.
                if (HttpResponseEnum.HTTP_RESPONSE_SERVER_UNAVAILABLE != responseResult.getHttpResponseEnum()) {
                    ServerMaintainManager.getLoadManager().resetStatus(responseResult.getSerTimeMs());
                } else if (null != builder.context && !TextUtils.isEmpty(responseResult.getErrMsg())) {
                    ServerMaintainManager.getLoadManager().updateStatus(responseResult.getErrMsg(), responseResult.getSerTimeMs());
                }

                switch (responseResult.getHttpResponseEnum()) {
                    // For the four STYLE results the token is stored first, then the matching code
                    // is passed on. That code always passes hasAutoRetryErrorFilter, so
                    // onNetFlagsChanged either retries or reports an error.
                    case HTTP_RESPONSE_STYLE_DEFAULT:
                        mListener.onResponseAuthTokenChanged(responseResult);
                        mListener.onNetFlagsChanged(responseResult, 100017);
                        break;
                    case HTTP_RESPONSE_STYLE_A:
                        mListener.onResponseAuthTokenChanged(responseResult);
                        mListener.onNetFlagsChanged(responseResult, 100014);
                        break;
                    case HTTP_RESPONSE_STYLE_B:
                        mListener.onResponseAuthTokenChanged(responseResult);
                        mListener.onNetFlagsChanged(responseResult, 100015);
                        break;
                    case HTTP_RESPONSE_STYLE_C:
                        mListener.onResponseAuthTokenChanged(responseResult);
                        mListener.onNetFlagsChanged(responseResult, 100016);
                        break;
                    case HTTP_RESPONSE_NORMAL:
                        mListener.onResponseAuthTokenChanged(responseResult);

                        JSONObject data = responseResult.getData();

                        //服务器已经正常返回数据，进行缓存操作
                        String localCacheToken = JsonUtils.getString(data, "localCacheToken", "");
                        if (!TextUtils.isEmpty(localCacheToken) && null != builder.context &&
                                (builder.httpCacheEnum == HttpCacheEnum.ENABLE_INVALID ||
                                        builder.httpCacheEnum == HttpCacheEnum.ENABLE_VALID)) {
                            String interfaceName = builder.httpMethodEnum.getName() + builder.interfaceName;
                            LocalCacheTokenDao localCacheTokenDao = new LocalCacheTokenDao(builder.context);
                            localCacheTokenDao.update(LocalCacheToken.class, new LocalCacheToken(interfaceName, localCacheToken));
                        }

                        // Both success listeners may be set, and each receives the data. The
                        // second one also gets the server time in milliseconds.
                        if (null != data) {
                            if (null != builder.httpRequestSuccessListener) {
                                builder.httpRequestSuccessListener.onResponseSuccess(data);
                            }
                            if (null != builder.httpRequestSuccessWithSerListener) {
                                builder.httpRequestSuccessWithSerListener.onResponseSuccess(data, responseResult.getSerTimeMs());
                            }
                        } else {
                            if (null != builder.httpRequestFailedListener) {
                                builder.httpRequestFailedListener.onError(101, "");
                            }
                        }
                        break;
                    case HTTP_RESPONSE_NEED_LOGIN:
                        if (builder.isOffline) {
                            return;
                        }

                        String toastLoginText = "";

                        // Opens the auto-login screen with the server message. The listener then
                        // gets code 102 with the empty toastLoginText.
                        onProcessAuthorizeTokenInvalid100005(responseResult.getErrMsg());

                        if (null != builder.httpRequestFailedListener) {
                            builder.httpRequestFailedListener.onError(102, toastLoginText);
                        }
                        break;
                    case HTTP_RESPONSE_TOKEN_INVALID:
                        if (builder.isOffline) {
                            return;
                        }

                        // User data is cleared only when a context is present. The listener gets
                        // code 102 either way.
                        if (null != builder.context) {
                            onProcessAuthorizeTokenInvalid();
                        }

                        if (null != builder.httpRequestFailedListener) {
                            builder.httpRequestFailedListener.onError(102, "");
                        }
                        break;
                    case HTTP_RESPONSE_SERVER_UNAVAILABLE:
                        //错误码340001
                        if (null != builder.httpRequestFailedListener) {
                            builder.httpRequestFailedListener.onError(-100, "");
                        }
                        return;
                    case HTTP_RESPONSE_CLIENT_NEED_UPGRADE:
                        //错误码340002
                        if (null != builder.context && !TextUtils.isEmpty(responseResult.getErrMsg())) {
                            DialogUtil.showWarningDlg(builder.context, responseResult.getErrMsg());
                        }
                        if (null != builder.httpRequestFailedListener) {
                            builder.httpRequestFailedListener.onError(-100, "");
                        }
                        return;
                    case HTTP_VISITORS_NOT_PERMISSION:
                        if (builder.isOffline) {
                            return;
                        }

                        // Same auto-login as need-login but without a message. The listener is
                        // given 100005 as the code.
                        onProcessAuthorizeTokenInvalid100005(null);

                        if (null != builder.httpRequestFailedListener) {
                            builder.httpRequestFailedListener.onError(100005, "");
                        }
                        return;
                    case HTTP_RESPONSE_ERROR:
                        onResponseError(responseResult);
                        break;
                    case HTTP_RESPONSE_UPDATE_DOMAIN:
                        // Sends the current host to BaseApplication's domain route, then reports
                        // the error. processData has already set its errNo to 4.
                        onProcessUpdateDomain(builder.host);
                        onResponseError(responseResult);
                        break;
                    case HTTP_RESPONSE_UNKNOWN:
                        if (builder.isOffline) {
                            return;
                        }

                        if (null != builder.httpRequestFailedListener) {
                            builder.httpRequestFailedListener.onError(-100, "server error");
                        }
                        if (builder.isShowToast) {
                            shotToast("server error", builder.toastType);
                        }
                        break;
                    case HTTP_VISITORS_DISABLED:
                        // A builder that declares it handles 240019 skips the login-check screen,
                        // but its listener still gets 100005.
                        if (!builder.hasErrorCode(240019L)) {
                            onProcessVisitorsDisabled(responseResult.getErrMsg());
                        }
                        if (null != builder.httpRequestFailedListener) {
                            builder.httpRequestFailedListener.onError(100005, "");
                        }
                        break;
                    default:
                        // Also reached by HTTP_RESPONSE_CACHED, which has no case of its own, so a
                        // cached match reports -100 unless offline.
                        if (builder.isOffline) {
                            return;
                        }

                        if (null != builder.httpRequestFailedListener) {
                            builder.httpRequestFailedListener.onError(-100, "");
                        }
                        break;
                }
            } else {
                if (null != builder.httpRequestFailedListener) {
                    builder.httpRequestFailedListener.onError(-100, "");
                }
            }
        }

        public void onProcessAuthorizeTokenInvalid() {
            UserDataClear.clearUserData();
        }

        @Override
        protected void onFailure(int statusCode, HashMap<String, String> responseHeader, byte[] responseBody,
                                 Throwable error) {
            HttpRequestBuilder builder = mListener.getHttpRequestBuilder();
            if (builder.isOffline) {
                return;
            }

            // A null body counts as zero bytes in the statistics.
            long contentLength = responseBody == null ? 0 : responseBody.length;
            onFailureStatistic(contentLength, statusCode, error);

            boolean isTimeout = error instanceof SocketTimeoutException;
            // The timeout toast appears only when isShowToast is set and a context exists. Other
            // errors show no toast here.
            if (isTimeout && builder.isShowToast) {
                if (null != builder.context) {
                    shotToast(builder.context.getResources().getString(R.string.http_request_timeout), builder.toastType);
                }
            }

            // With a failure listener, every failure is sent as code 4, which callers read as a
            // network error.
            if (null != builder.httpRequestFailedListener) {
                builder.httpRequestFailedListener.onError(4,
                        builder.context != null ? builder.context.getResources().getString(R.string.http_request_timeout) : "");
            }
        }

        @Override
        protected void onRetry(int type) {
            // Passes a null host, so the task keeps any replacedHost already set on the builder.
            onRetry(type, null);
        }

        @Override
        protected void onRetry(int type, String replacedHost) {
            mListener.onRetryRequest(type, replacedHost);
        }

        @Override
        public void onFinish() {
            // Runs the base handler's finish first, then the task's cleanup, which removes the
            // queue entry, hides dialogs and calls the finish listener.
            super.onFinish();
            mListener.onFinish();
        }

        /**
         * Handles an error result and does one of three things. 100005 opens auto-login. 100001,
         * or 100003 with a message starting "_time", retries silently. Anything else may toast and
         * is passed to the failure listener.
         */
        private void onResponseError(HttpResponseResult httpResponseResult) {

            HttpRequestBuilder builder = mListener.getHttpRequestBuilder();
            if (builder.isOffline) {
                return;
            }

            String errMsg = httpResponseResult.getErrMsg();

            long errno = httpResponseResult.getErrNo();

            if (100005L == errno) {
                onProcessAuthorizeTokenInvalid100005(null);
                if (null != builder.httpRequestFailedListener) {
                    builder.httpRequestFailedListener.onError(100005, "");
                }
            } else if (100001L == errno ||
                    (100003L == errno &&
                            null != errMsg &&
                            TextUtils.indexOf(errMsg, "_time") == 0)) {
                //临时通知重新请求直接进行处理.
                mListener.onRetryRequest();
            } else {
                // A toast needs toasts enabled, a code the builder does not handle itself, and a
                // code outside the ignored set.
                if (!builder.hasErrorCode(errno) && builder.isShowToast &&
                        !hasIgnoredErrorFilter(errno)) {
                    shotToast(errMsg, builder.toastType);
                }

                if (null != builder.httpRequestFailedListener) {
                    // For ignored codes the listener gets a null message unless the result is
                    // marked debuggable, which only happens for JsBridge requests.
                    errMsg = (hasIgnoredErrorFilter(errno) && !httpResponseResult.debuggable()) ? null : errMsg;
                    // Codes too large for an int are shifted down by Integer.MAX_VALUE: 2147483657
                    // becomes 10. Codes within int range pass through unchanged.
                    if (httpResponseResult.getErrNo() > Integer.MAX_VALUE) {
                        builder.httpRequestFailedListener.onError((int) (httpResponseResult.getErrNo() - Integer.MAX_VALUE), errMsg);
                    } else {
                        builder.httpRequestFailedListener.onError((int) httpResponseResult.getErrNo(), errMsg);
                    }
                }
            }
        }

        /**
         * Codes 100002 to 100004 plus the four auto-retry codes. They get no toast, and their
         * message is withheld from the failure listener.
         */
        private boolean hasIgnoredErrorFilter(long errorCode) {
            return errorCode == 100002L ||
                    errorCode == 100003L ||
                    errorCode == 100004L ||
                    mListener.hasAutoRetryErrorFilter(errorCode);
        }

        /**
         * Opens auto-login only when there is a context and buildAutoLoginIntent returns a
         * non-null intent. errMsg may be null.
         */
        private void onProcessAuthorizeTokenInvalid100005(String errMsg) {
            HttpRequestBuilder builder = mListener.getHttpRequestBuilder();
            if (null != builder.context) {
                Intent intent = LoginActivity.buildAutoLoginIntent(builder.context, errMsg);
                if (null != intent) {
                    builder.context.startActivity(intent);
                }
            }
        }

        /**
         * Opens the login check for the builder's interface name when a context exists. The
         * message argument is not used.
         */
        private void onProcessVisitorsDisabled(String errMsg) {
            HttpRequestBuilder builder = mListener.getHttpRequestBuilder();
            if (null != builder.context) {
                LoginCheckActivity.open(builder.context, builder.getInterfaceName());
            }
        }

        private void onProcessUpdateDomain(String previousHost) {
            // An empty host skips the domain route update.
            if (!TextUtils.isEmpty(previousHost)) {
                BaseApplication.updateDomainRoute(previousHost);
            }
        }

        /**
         * Toasts with the caller's duration only when the text is non-empty and the context is an
         * Activity that is not finishing.
         */
        private void shotToast(String text, int toastDuration) {
            if (TextUtils.isEmpty(text)) {
                return;
            }

            HttpRequestBuilder builder = mListener.getHttpRequestBuilder();
            if (builder.context instanceof Activity && !((Activity) builder.context).isFinishing()) {
                ToastUtils.showText(text, toastDuration);
            }
        }

    }


}
