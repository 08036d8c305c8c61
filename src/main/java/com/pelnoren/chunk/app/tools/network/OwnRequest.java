/*
 * Wraps an HTTP request task so that a typed callback gets parsed results on the main thread.
 * OwnRequestBuilder carries the request settings and the callback; buildOwn or buildWithSerTimeOwn
 * creates an OwnRequest, which registers itself as the task's start, failure and success listener,
 * and enqueue then runs the task. A successful JSON body goes to a background Task, where
 * DataParseTaskHandler calls the callback's onParseData and checks the result. The outcome is
 * posted through a main-looper Handler as onRequestSuccess or onRequestFailed, followed by
 * onRequestEnd. The callback, the Handler and the server-time flag are fixed at construction and
 * read by both the listener methods and the parse handler.
 */
package com.pelnoren.chunk.app.tools.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.chunk.app.tools.http.HttpRequestTask;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpNetEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Instances come only from the builder's buildOwn or buildWithSerTimeOwn, because the constructor
 * is private; each instance wraps exactly one built HttpRequestTask.
 */
public class OwnRequest implements HttpRequestBuilder.IHttpRequestFailedListener,
        HttpRequestBuilder.IHttpRequestSuccessListener,
        HttpRequestBuilder.IHttpRequestSuccessWithSerTimeListener,
        HttpRequestBuilder.IHttpRequestStartListener {
    /**
     * Failure, success and end callbacks are all posted through this main-looper Handler, so they
     * run on the main thread whichever thread finished the network call or the parsing.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HttpRequestTask mRequest;
    private final OwnRequestCallback mCallback;
    private final String mInterfaceName;
    /**
     * Fixed per request; it decides whether parsing calls the two-argument or the one-argument
     * onParseData.
     */
    private final boolean withSerTime;
    /**
     * One parse handler per request; it holds a back-reference so background parsing can read
     * mCallback, mHandler and withSerTime.
     */
    private final DataParseTaskHandler mDataParseTask;

    /**
     * Registers this object as the failure and start listener and as exactly one of the two
     * success listeners, so only the matching onResponseSuccess overload is wired. These setters
     * replace any listeners the caller set earlier on the builder, and build() then carries the
     * rest of the builder's settings into the task.
     */
    private OwnRequest(OwnRequestBuilder builder, boolean _withSerTime) {
        withSerTime = _withSerTime;
        if (_withSerTime) {
            mRequest = builder.httpRequestFailedListener(this)
                    .httpRequestSuccessWithSerTimeListener(this).httpRequestStartListener(this).build();
        } else {
            mRequest = builder.httpRequestFailedListener(this)
                    .httpRequestSuccessListener(this).httpRequestStartListener(this).build();
        }
        // Used only to label log messages when parsing fails.
        mInterfaceName = builder.getApi();
        mCallback = builder.callback;
        mDataParseTask = new DataParseTaskHandler(this);
    }

    /**
     * With a null callback the request is never executed, so nothing is sent and no callback
     * fires.
     */
    public void enqueue() {
        if (mCallback != null) {
            mRequest.execute();
        }
    }

    @Override
    public void onRequestStart() {
        final OwnRequestCallback tmp = mCallback;
        if (tmp != null) {
            // Called directly rather than posted, so it runs on whatever thread the task reports
            // the start from.
            tmp.onRequestStart();
        }
    }

    @Override
    public void onError(final int errcode, final String reason) {
        // Posting keeps the failure on the main thread; onRequestFailed always comes before
        // onRequestEnd.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final OwnRequestCallback tmp = mCallback;
                if (tmp != null) {
                    tmp.onRequestFailed(errcode, reason);
                    tmp.onRequestEnd();
                }
            }
        });
    }

    @Override
    public void onResponseSuccess(JSONObject result) {
        // Parsing moves to a background Task. Only the interface name and the JSON are passed, so
        // the handler sees two params and takes the branch without server time.
        new Task(-1, mDataParseTask, mInterfaceName, result).postToBackground();
    }

    @Override
    public void onResponseSuccess(JSONObject result, long serverTimeMillis) {
        // The third param boxes serverTimeMillis; the handler casts it back to long and checks
        // params.length > 2 to find it.
        new Task(-1, mDataParseTask, mInterfaceName, result, serverTimeMillis).postToBackground();
    }

    /**
     * T is the parsed result type. onParseData must return non-null, because null is reported as
     * failure code 101, and an IEntity result must also pass assertSelfNonNull, or failure code 2
     * is reported.
     */
    public static abstract class OwnRequestCallback<T> {
        /**
         * A non-null sentinel for callbacks that have no real parsed data, so the null check on
         * the parse result still passes.
         */
        protected static final Object GENERIC_OBJECT = new Object();

        /**
         * 请求开始时回调
         */
        protected void onRequestStart() {

        }

        /**
         * 请求结束时回调
         */
        protected void onRequestEnd() {

        }

        /**
         * 请求失败回调
         *
         * @param errcode 错误码
         * @param reason  失败原因
         */
        protected abstract void onRequestFailed(int errcode, String reason);

        /**
         * 请求成功回调,默认不带时间
         *
         * @param result
         */
        protected abstract void onRequestSuccess(T result);

        /**
         * 请求成功回调,带服务器时间
         *
         * @param result
         * @param serverTimeMillis
         */
        protected void onRequestSuccess(T result, long serverTimeMillis) {

        }

        /**
         * 解析返回数据
         *
         * @param data 返回数据
         * @return 解析后的数据
         */
        protected T onParseData(JSONObject data, long serverTimeMillis) {
            // By default the server time is ignored and parsing goes through the one-argument
            // overload.
            return onParseData(data);
        }

        protected abstract T onParseData(JSONObject data);
    }

    /**
     * Passes the raw JSON through unchanged; because the one-argument parse is final, a null body
     * reaches the null check and is reported as failure 101.
     */
    public static class JsonCallback extends OwnRequestCallback<JSONObject> {

        @Override
        protected JSONObject onParseData(JSONObject data, long serverTimeMillis) {
            return super.onParseData(data, serverTimeMillis);
        }

        @Override
        protected final JSONObject onParseData(JSONObject data) {
            return data;
        }

        @Override
        protected void onRequestFailed(int errcode, String reason) {

        }

        @Override
        protected void onRequestSuccess(JSONObject result) {

        }
    }

    /**
     * Only reports whether a body arrived: non-null data yields the sentinel and a success, null
     * data yields null and failure 101. Both parse overloads end up in the one-argument version.
     */
    public static class SimpleCallback extends OwnRequestCallback<Object> {

        @Override
        protected final Object onParseData(JSONObject data, long serverTimeMillis) {
            return super.onParseData(data, serverTimeMillis);
        }

        @Override
        protected Object onParseData(JSONObject data) {
            return data != null ? GENERIC_OBJECT : null;
        }

        @Override
        protected void onRequestFailed(int errcode, String reason) {

        }

        @Override
        protected void onRequestSuccess(Object result) {

        }
    }

    /**
     * Both parse overloads are final and always return the sentinel, so any response the task
     * reports as a success, even a null body, is delivered as a success.
     */
    public static class IgnoreCallback extends OwnRequestCallback<Object> {
        @Override
        protected final Object onParseData(JSONObject data) {
            return GENERIC_OBJECT;
        }

        @Override
        protected final Object onParseData(JSONObject data, long serverTimeMillis) {
            return super.onParseData(data, serverTimeMillis);
        }

        @Override
        protected void onRequestFailed(int errcode, String reason) {

        }

        @Override
        protected void onRequestSuccess(Object result) {

        }
    }

    /**
     * Runs on the background Task and turns a parsed result into exactly one posted failure or
     * success, each followed by onRequestEnd.
     */
    private static final class DataParseTaskHandler implements ITaskHandler {
        private final OwnRequest request;

        public DataParseTaskHandler(OwnRequest _request) {
            request = _request;
        }

        @Override
        public void handler(Task task, int taskCode, Object[] params) {
            // The param order matches the Task constructors in onResponseSuccess: interface name,
            // JSON, then optional server time.
            String interfaceName = (String) params[0];
            JSONObject data = (JSONObject) params[1];

            // More than two params only when the task came from the server-time success listener.
            if (params.length > 2) {
                long serTime = (long) params[2];
                parseDataAndCallback(interfaceName, data, serTime);
            } else {
                parseDataAndCallback(interfaceName, data);
            }
        }

        private void parseDataAndCallback(String interfaceName, JSONObject data) {
            // A server time of 0 later fails the serTime > 0 test, so success is delivered through
            // the one-argument onRequestSuccess.
            parseDataAndCallback(interfaceName, data, 0);
        }

        private void parseDataAndCallback(String interfaceName, JSONObject data, long serTime) {
            try {
                Object result = null;
                final OwnRequestCallback callback = request.mCallback;
                if (callback != null) {
                    // The parse overload follows withSerTime, while the success overload follows
                    // serTime > 0. For example, a server-time request that reports 0 parses with
                    // the two-argument onParseData but delivers through the one-argument
                    // onRequestSuccess.
                    if (request.withSerTime)
                        result = callback.onParseData(data, serTime);
                    else
                        result = callback.onParseData(data);
                }

                // A null result covers both onParseData returning null and a null callback; in the
                // second case the posted runnable finds no callback and nothing fires.
                if (result == null) {
                    LogUtil.d("网络请求返回数据解析错误：---请求接口：" + interfaceName + "----错误原因：onParseData返回了Null");
                    request.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final OwnRequestCallback callback = request.mCallback;
                            if (callback != null) {
                                callback.onRequestFailed(101, "");
                                callback.onRequestEnd();
                            }
                        }
                    });
                } else {
                    // Entity results are validated here, before the post; a failed check reports
                    // code 2 and returns, so no success is posted.
                    if (result instanceof IEntity) {
                        if (!((IEntity) result).assertSelfNonNull()) {
                            LogUtil.d("网络请求返回数据解析错误：---请求接口：" + interfaceName + "----错误原因：Info类checkNull不通过");
                            request.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    final OwnRequestCallback callback = request.mCallback;
                                    if (callback != null) {
                                        callback.onRequestFailed(2, "");
                                        callback.onRequestEnd();
                                    }
                                }
                            });
                            return;
                        }
                    }
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final Object response = result;
                    request.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final OwnRequestCallback tmp = request.mCallback;
                            if (tmp != null) {
                                // For example, serTime 5000 selects onRequestSuccess(response,
                                // 5000), while 0 selects onRequestSuccess(response).
                                if (serTime > 0)
                                    tmp.onRequestSuccess(response, serTime);
                                else
                                    tmp.onRequestSuccess(response);
                                tmp.onRequestEnd();
                            }
                        }
                    });
                }
            } catch (ClassCastException e) {
                // Raised from inside the callback's onParseData and reported as code 2. Exceptions
                // thrown later inside the posted runnables run on the main thread and are not
                // caught here.
                LogUtil.d("网络请求返回数据解析错误：---请求接口：" + interfaceName + "----错误原因：callback未实现父类的泛型声明");
                request.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final OwnRequestCallback callback = request.mCallback;
                        if (callback != null) {
                            callback.onRequestFailed(2, "");
                            callback.onRequestEnd();
                        }
                    }
                });
            } catch (Exception e) {
                // Any other exception from parsing is reported as code -100, again followed by
                // onRequestEnd.
                LogUtil.d("网络请求返回数据解析错误：---请求接口：" + interfaceName + "----错误原因：未知");
                request.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final OwnRequestCallback callback = request.mCallback;
                        if (callback != null) {
                            callback.onRequestFailed(-100, "");
                            callback.onRequestEnd();
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds the typed callback next to the inherited request settings; each setter override
     * returns this builder so chains keep the OwnRequestBuilder type.
     */
    public static class OwnRequestBuilder<T> extends HttpRequestBuilder {
        /**
         * The ? super T bound lets a callback for a supertype of T, such as an Object callback,
         * serve this builder.
         */
        private final OwnRequestCallback<? super T> callback;

        public OwnRequestBuilder(Context context, OwnRequestCallback<? super T> callback) {
            super(context);
            this.callback = callback;
        }

        /**
         * Builds a request whose parsing uses the one-argument onParseData.
         */
        public final OwnRequest buildOwn() {
            return new OwnRequest(this, false);
        }

        /**
         * Builds a request registered for server time; parsing uses the two-argument onParseData.
         */
        public final OwnRequest buildWithSerTimeOwn() {
            return new OwnRequest(this, true);
        }

        @Override
        @Deprecated
        public HttpRequestTask build() {
            // A task built here has none of OwnRequest's listeners unless the caller set them, and
            // no parsed callback; the OwnRequest constructor calls this itself after wiring its
            // listeners.
            return super.build();
        }

        public final String getApi() {
            // Returns the inherited interfaceName field, as set through interfaceName(...).
            return interfaceName;
        }

        @Override
        public OwnRequestBuilder<T> host(String host) {
            super.host(host);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> interfaceName(String interfaceName) {
            super.interfaceName(interfaceName);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> httpMethodEnum(HttpMethodEnum methodEnum) {
            super.httpMethodEnum(methodEnum);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> setURLParamValueURLEncode(boolean valueURLEncode) {
            super.setURLParamValueURLEncode(valueURLEncode);
            return this;
        }

        /**
         * Protected with a raw return type, so a chain through it loses T.
         */
        @Override
        protected OwnRequestBuilder isOffline(boolean isOffline) {
            super.isOffline(isOffline);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> isPullToRefresh(boolean isPullToRefresh) {
            super.isPullToRefresh(isPullToRefresh);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> requestCounts(boolean requestCounts) {
            super.requestCounts(requestCounts);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> param(String key, String value) {
            super.param(key, value);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> paramAll(HashMap<String, String> params) {
            // Null or empty maps are skipped, so the parent paramAll only ever receives a
            // non-empty map.
            if (params != null && !params.isEmpty()) {
                super.paramAll(params);
            }
            return this;
        }

        @Override
        @Deprecated
        public OwnRequestBuilder<T> param(HashMap<String, String> param) {
            super.param(param);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> header(String key, String value) {
            // Writes straight into the inherited headerMap instead of calling super.
            headerMap.put(key, value);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> header(HashMap<String, String> headerMap) {
            // Replaces the map reference itself, so later header(key, value) calls write into the
            // caller's map; the map must be non-null if those calls follow.
            this.headerMap = headerMap;
            return this;
        }

        @Override
        public OwnRequestBuilder<T> filterErrorCode(int... filterErrorCodes) {
            super.filterErrorCode(filterErrorCodes);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> authorizeToken(IAuthorizeToken authorizeToken) {
            super.authorizeToken(authorizeToken);
            return this;
        }

        @Override
        @Deprecated
        public OwnRequestBuilder<T> httpRequestFailedListener(IHttpRequestFailedListener httpRequestFailedListener) {
            // Any listener set here is replaced when OwnRequest is constructed, since the
            // constructor sets the failure listener itself.
            super.httpRequestFailedListener(httpRequestFailedListener);
            return this;
        }

        @Override
        @Deprecated
        public OwnRequestBuilder<T> httpRequestSuccessListener(IHttpRequestSuccessListener httpRequestSuccessListener) {
            super.httpRequestSuccessListener(httpRequestSuccessListener);
            return this;
        }

        @Override
        @Deprecated
        public OwnRequestBuilder<T> httpRequestSuccessWithSerTimeListener(IHttpRequestSuccessWithSerTimeListener httpRequestSuccessWithSerListener) {
            // Assigns the inherited field directly; OwnRequest's constructor overwrites it for
            // server-time requests.
            this.httpRequestSuccessWithSerListener = httpRequestSuccessWithSerListener;
            return this;
        }

        @Override
        public OwnRequestBuilder<T> httpFinishListener(IHttpFinishListener httpFinishListener) {
            super.httpFinishListener(httpFinishListener);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> httpCancelListener(IHttpCancelListener httpCancelListener) {
            super.httpCancelListener(httpCancelListener);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> httpRequestLoadingEnum(HttpRequestLoadingEnum httpRequestLoadingEnum) {
            super.httpRequestLoadingEnum(httpRequestLoadingEnum);
            return this;
        }

        @Override
        @Deprecated
        public OwnRequestBuilder<T> isShowToast(boolean isShowToast) {
            // Delegates with toast style 0.
            isShowToast(isShowToast, 0);
            return this;
        }

        @Override
        @Deprecated
        public OwnRequestBuilder<T> isShowToast(boolean isShowToast, int toastStyle) {
            super.isShowToast(isShowToast, toastStyle);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> setToastStyle(int toastStyle) {
            super.setToastStyle(toastStyle);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> setToken(String token) {
            super.setToken(token);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> setIgnoreBlockingQueue(boolean ignoreBlockingQueue) {
            super.setIgnoreBlockingQueue(ignoreBlockingQueue);
            return this;
        }

        @Override
        public OwnRequestBuilder<T> hideCommonHeaders(boolean hideCommonHeader) {
            super.hideCommonHeaders(hideCommonHeader);
            return this;
        }

        /**
         * Protected with a raw return type, like the other protected setters below.
         */
        @Override
        protected OwnRequestBuilder httpNetEnum(HttpNetEnum httpNetEnum) {
            super.httpNetEnum(httpNetEnum);
            return this;
        }

        @Override
        protected OwnRequestBuilder isShowToastByPull(boolean isShowToastByPull) {
            super.isShowToastByPull(isShowToastByPull);
            return this;
        }

        /**
         * Only forwards the count to the parent builder; how retries are done is left to
         * HttpRequestBuilder.
         */
        @Override
        protected OwnRequestBuilder retryCounts(int retryCounts) {
            super.retryCounts(retryCounts);
            return this;
        }
    }
}
