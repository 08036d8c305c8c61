/*
 * Fluent builder that collects what an HTTP request needs and hands it to an HttpRequestTask
 * through build(): host, interface name, method, parameters, display and retry options, cache
 * policy, token and callbacks. Each setter changes this instance and returns it, so calls chain
 * and a later call overrides an earlier one. The constructor sets the defaults: GET, no loading
 * indicator, toasts on, a retry count of 1, any network, cache disabled, empty tokens, and the
 * host from the global HttpManager. The nested interfaces define the callback shapes stored here,
 * and hasErrorCode checks codes registered through filterErrorCode.
 */
package com.pelnoren.chunk.app.tools.http.request;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.http.HttpManager;
import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpNetEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class HttpRequestBuilder {

    protected Context context;
    protected String host;
    protected String interfaceName = "";
    protected HttpMethodEnum httpMethodEnum;
    protected HashMap<String, String> paramMap;

    protected HttpRequestLoadingEnum httpRequestLoadingEnum;
    protected boolean isShowToast;
    protected boolean isOffline;
    protected boolean isShowToastByPull;
    protected boolean isPullToRefresh;
    protected int retryCounts;
    protected HttpNetEnum httpNetEnum;
    protected String token;
    protected String localCacheToken;
    protected HttpCacheEnum httpCacheEnum;
    protected IAuthorizeToken authorizeToken;
    /**
     * Filled by filterErrorCode and read by hasErrorCode. The codes are stored as boxed Integers.
     */
    private ArrayList<Integer> errorCodeFilter;

    protected IHttpRequestSucessListener httpRequestSuccessListener;
    protected IHttpRequestFailedListener httpRequestFailedListener;
    protected IHttpRequestStartListener httpRequestStartListener;
    protected ILogin login;
    protected IHttpFinishListener httpFinishListener;
    protected IHttpCancelListener httpCancelListener;
    protected IHttpRequestSucessWithSerTimeListener httpRequestSuccessWithSerListener;

    protected long startTime;

    public HttpRequestBuilder(@NonNull Context context) {
        this.context = context;
        this.httpMethodEnum = HttpMethodEnum.GET;
        this.httpRequestLoadingEnum = HttpRequestLoadingEnum.HTTP_LOADING_NONE;
        this.isShowToast = true;
        this.isOffline = false;
        this.isShowToastByPull = true;
        this.isPullToRefresh = false;
        // The default count is 1, and requestCounts(true) raises it to 3.
        this.retryCounts = 1;
        this.httpNetEnum = HttpNetEnum.Any;

        paramMap = new HashMap<>();
        // Read once at construction from the global HttpManager builder, so later changes there do
        // not reach an existing builder. host() overrides it.
        host = HttpManager.getBuilder().getServerIp();
        localCacheToken = "";
        httpCacheEnum = HttpCacheEnum.DISABLE;
        authorizeToken = null;
        token = "";
        errorCodeFilter = new ArrayList<>();
    }

    public HttpRequestBuilder host(String host) {
        this.host = host;
        return this;
    }

    public HttpRequestBuilder interfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
        return this;
    }

    public HttpRequestBuilder httpMethodEnum(HttpMethodEnum httpMethodEnum) {
        this.httpMethodEnum = httpMethodEnum;
        return this;
    }


    /**
     * 设置是否支持后台发送网络请求
     *
     * @param isOffline 默认false
     */
    protected HttpRequestBuilder isOffline(boolean isOffline) {
        this.isOffline = isOffline;
        return this;
    }

    /**
     * 设置是否是下拉刷新
     *
     * @param isPullToRefresh 默认false
     */
    public HttpRequestBuilder isPullToRefresh(boolean isPullToRefresh) {
        this.isPullToRefresh = isPullToRefresh;
        return this;
    }

    /**
     * 设置网络请求重试次数
     */
    protected HttpRequestBuilder retryCounts(int retryCounts) {
        this.retryCounts = retryCounts;
        return this;
    }

    /**
     * 设置网络请求重试次数
     *
     * @param isRetry true重试
     */
    public HttpRequestBuilder requestCounts(boolean isRetry) {
        // Passing false leaves the current count untouched rather than resetting it. For example,
        // retryCounts(5) followed by requestCounts(false) keeps 5.
        if (isRetry) {
            this.retryCounts = 3;
        }
        return this;
    }

    /**
     * 设置网络请求类型
     */
    protected HttpRequestBuilder httpNetEnum(HttpNetEnum httpNetEnum) {
        this.httpNetEnum = httpNetEnum;
        return this;
    }

    /**
     * 设置下拉刷新是否显示Toast提示
     */
    protected HttpRequestBuilder isShowToastByPull(boolean isShowToastByPull) {
        this.isShowToastByPull = isShowToastByPull;
        return this;
    }

    /**
     * 设置网络请求参数
     *
     * @param paramKey     参数key
     * @param paramContent 参数值
     */
    public HttpRequestBuilder param(String paramKey, String paramContent) {
        // Writes into whichever map is current, including one supplied by param(HashMap). A
        // repeated key replaces the earlier value.
        paramMap.put(paramKey, paramContent);
        return this;
    }

    /**
     * 设置参数
     */
    public HttpRequestBuilder param(HashMap<String, String> paramMap) {
        // Replaces the map by reference, dropping entries added earlier with param(key, value).
        // Later single-key calls write into the caller's map, and passing null makes them throw
        // NullPointerException.
        this.paramMap = paramMap;
        return this;
    }

    public HttpRequestTask build() {
        // The task receives this builder itself, not a copy of its fields.
        return new HttpRequestTask(this);
    }

    public HttpRequestBuilder filterErrorCode(int... args) {
        // Each call replaces the previous filter list, and calling with no arguments leaves it
        // empty.
        if (errorCodeFilter != null) {
            errorCodeFilter.clear();
            if (args != null && args.length > 0) {
                for (int i : args) {
                    errorCodeFilter.add(i);
                }
            }
        }
        return this;
    }

    protected boolean hasErrorCode(long errorCode) {
        boolean hasCode = false;
        // Linear scan where an empty list matches nothing. Stored ints are widened to long for
        // comparison, so a filter of 401 matches errorCode 401L.
        if (!CollectionUtils.isEmpty(errorCodeFilter)) {
            Iterator<Integer> iterator = errorCodeFilter.iterator();
            while (iterator.hasNext()) {
                Integer temp = iterator.next();
                if (temp != null && temp.longValue() == errorCode) {
                    hasCode = true;
                    break;
                }
            }
        }
        return hasCode;
    }


    public HttpRequestBuilder authorizeToken(IAuthorizeToken authorizeToken) {
        this.authorizeToken = authorizeToken;
        return this;
    }

    public HttpRequestBuilder httpRequestSucessListener(IHttpRequestSucessListener httpRequestSucessListener) {
        this.httpRequestSuccessListener = httpRequestSucessListener;
        return this;
    }
    public HttpRequestBuilder httpRequestSucessWithSerTimeListener(IHttpRequestSucessWithSerTimeListener httpRequestSucessWithSerTimeListener) {
        this.httpRequestSuccessWithSerListener = httpRequestSucessWithSerTimeListener;
        return this;
    }

    /**
     * 网络请求失败时
     */
    public HttpRequestBuilder httpRequestFailedListener(IHttpRequestFailedListener httpRequestFailedListener) {
        this.httpRequestFailedListener = httpRequestFailedListener;
        return this;
    }

    /**
     * 网络请求启动时
     */
    public HttpRequestBuilder httpRequestStartListener(IHttpRequestStartListener httpRequestStartListener) {
        this.httpRequestStartListener = httpRequestStartListener;
        return this;
    }

    public HttpRequestBuilder login(ILogin login) {
        this.login = login;
        return this;
    }

    /**
     * 网络请求结束时
     */
    public HttpRequestBuilder httpFinishListener(IHttpFinishListener httpFinishListener) {
        this.httpFinishListener = httpFinishListener;
        return this;
    }

    public HttpRequestBuilder httpCancelListener(IHttpCancelListener httpCancelListener){
        this.httpCancelListener = httpCancelListener;
        return this;
    }


    /**
     * 设置本地缓存策略
     */
    public HttpRequestBuilder localCache(HttpCacheEnum httpCacheEnum) {
        // null selects ENABLE_VALID rather than keeping the DISABLE default.
        this.httpCacheEnum = (httpCacheEnum == null ? HttpCacheEnum.ENABLE_VALID : httpCacheEnum);
        return this;
    }

    /**
     * 设置是否显示网络提示，默认为true
     */
    public HttpRequestBuilder isShowToast(boolean isShowToast) {
        this.isShowToast = isShowToast;
        return this;
    }

    public HttpRequestBuilder httpRequestLoadingEnum(HttpRequestLoadingEnum loadingEnum) {
        this.httpRequestLoadingEnum = loadingEnum;
        return this;
    }

    public HttpRequestBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public interface IHttpRequestSucessListener {
        void onResponseSucess(JSONObject jsonObject);
    }

    public interface IHttpRequestSucessWithSerTimeListener {
        void onResponseSucess(JSONObject jsonObject, long serTime);
    }

    public interface IAuthorizeToken {
        void onAuthorizeToken(String newToken);
    }

    public interface IHttpRequestFailedListener {
        /**
         * Annotated for both the main and worker threads, so an implementation cannot assume which
         * thread calls it.
         */
        @MainThread
        @WorkerThread
        void onError(int code, String message);
    }

    public interface IHttpRequestStartListener {
        void onRequestStart();
    }

    public interface IHttpFinishListener {
        boolean onFinish();
    }

    public interface IHttpCancelListener{
        boolean onCancel();
    }

    public interface ILogin {
        boolean onNeedLogin(Context context);
    }
}
