/*
 * Gathers the settings for one HTTP request through chained setters, and build() hands the builder
 * itself to HttpRequestTask in the same package, which can read the protected and package-private
 * fields. Alongside plain options it keeps an error-code filter that hasErrorCode consults. It
 * also keeps a record of network flags tried, seeded at construction from HttpClientEx's net flags
 * and updated by setNetTries. Nested interfaces define the callbacks a request may be given.
 */
package com.pelnoren.chunk.app.tools.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpNetEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HttpRequestBuilder {
    protected Context context;
    protected String host;
    protected String replacedHost;
    protected String interfaceName;
    protected HttpMethodEnum httpMethodEnum;
    protected HashMap<String, String> paramMap;
    protected HashMap<String, String> headerMap;
    protected IHttpRequestSuccessListener httpRequestSuccessListener;
    protected IHttpRequestSuccessWithSerTimeListener httpRequestSuccessWithSerListener;
    protected IHttpRequestFailedListener httpRequestFailedListener;
    protected IHttpRequestStartListener httpRequestStartListener;
    protected IHttpFinishListener httpFinishListener;
    protected IHttpCancelListener httpCancelListener;
    protected boolean isShowToast;
    protected int toastType;
    protected boolean isOffline;
    protected boolean isShowToastByPull;
    protected boolean isPullToRefresh;
    protected int retryMaxCount;
    protected HttpNetEnum httpNetEnum;
    protected HttpRequestLoadingEnum httpRequestLoadingEnum;
    protected boolean ignoreBlockingQueue;
    protected boolean urlParamValueURLEncode;
    protected String localCacheToken;
    protected HttpCacheEnum httpCacheEnum;
    protected IAuthorizeToken authorizeToken;
    protected long startTime;
    protected String token;

    private final ArrayList<Integer> errorCodeFilter;
    /**
     * Flags already tried as keys; mNetLastTry is the most recent one, or 0 when none is recorded.
     */
    private volatile SparseBooleanArray mNetTries;
    private volatile int mNetLastTry = 0;
    boolean hideCommonHeaders; // 是否隐藏公用header

    /**
     * Several fields are assigned twice and the later value wins; for example host ends as null,
     * not "". The defaults are GET, no loading, toast shown, one retry, any network, and empty
     * param and header maps.
     */
    @Deprecated
    public HttpRequestBuilder(Context context) {
        this.context = null;

        this.host = "";
        this.replacedHost = "";
        this.interfaceName = "";
        this.paramMap = null;
        this.headerMap = null;
        this.httpRequestLoadingEnum = null;

        this.ignoreBlockingQueue = false;
        this.urlParamValueURLEncode = false;

        this.context = context;
        this.httpMethodEnum = HttpMethodEnum.GET;
        this.httpRequestLoadingEnum = HttpRequestLoadingEnum.HTTP_LOADING_NONE;
        this.isShowToast = true;
        this.toastType = 0;
        this.isOffline = false;
        this.isShowToastByPull = true;
        this.isPullToRefresh = false;
        this.retryMaxCount = 1;
        this.httpNetEnum = HttpNetEnum.Any;

        this.paramMap = new HashMap<String, String>();
        this.headerMap = new HashMap<String, String>();
        this.host = null;
        this.localCacheToken = "";
        this.httpCacheEnum = HttpCacheEnum.DISABLE;
        this.authorizeToken = null;
        this.token = "";

        errorCodeFilter = new ArrayList<>();

        hideCommonHeaders = false;

        // 默认访问设置
        int tries = HttpClientEx.get().getNetFlags();
        // Only a positive flag seeds the record; 0 or a negative value leaves hasNetTries() false.
        if (tries > 0) {
            setNetTries(tries);
        }
    }

    public HttpRequestBuilder host(String host) {
        this.host = host;
        return this;
    }

    public HttpRequestBuilder replacedHost(String replacedHost) {
        this.replacedHost = replacedHost;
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

    protected HttpRequestBuilder isOffline(boolean isOffline) {
        this.isOffline = isOffline;
        return this;
    }

    public HttpRequestBuilder isPullToRefresh(boolean isPullToRefresh) {
        this.isPullToRefresh = isPullToRefresh;
        return this;
    }

    /**
     * true sets retryMaxCount to 3; false keeps the current value rather than resetting it.
     */
    public HttpRequestBuilder requestCounts(boolean isRetry) {
        if(isRetry) {
            this.retryMaxCount = 3;
        }
        return this;
    }


    public HttpRequestBuilder param(String key, String value) {
        this.paramMap.put(key, value);
        return this;
    }

    public HttpRequestBuilder param(HashMap<String, String> params) {
        // Replaces the map by reference; after param(null), param(key, value) throws
        // NullPointerException.
        this.paramMap = params;
        return this;
    }

    public HttpRequestBuilder paramAll(HashMap<String, String> params) {
        // A null or empty argument is ignored. If no map exists, the caller's map is adopted by
        // reference, so later param calls write into it.
        if(params != null && !params.isEmpty()){
            if(this.paramMap == null){
                this.paramMap = params;
            }else{
                this.paramMap.putAll(params);
            }
        }
        return this;
    }

    public HttpRequestBuilder header(String key, String value) {
        this.headerMap.put(key, value);
        return this;
    }

    public HttpRequestBuilder header(HashMap<String, String> headers) {
        // Replaces the map by reference, as param(HashMap) does; isFromJsBridge tolerates a null
        // map.
        this.headerMap = headers;
        return this;
    }

    /**
     * 创建网络请求
     */
    public HttpRequestTask build() {
        return new HttpRequestTask(this);
    }

    /**
     * 错误代码过滤器
     *
     * @param codes 错误代码
     */
    public HttpRequestBuilder filterErrorCode(int... codes) {
        if (errorCodeFilter == null) {
            return this;
        }

        // Each call replaces the filter: filterErrorCode(102, 240019) followed by
        // filterErrorCode(5) leaves only 5, and a call with no codes clears it.
        errorCodeFilter.clear();

        if (codes != null && codes.length > 0) {
            for (int code : codes) {
                errorCodeFilter.add(code);
            }
        }

        return this;
    }

    public HttpRequestBuilder authorizeToken(IAuthorizeToken authorizeToken) {
        this.authorizeToken = authorizeToken;
        return this;
    }


    public HttpRequestBuilder httpRequestSuccessListener(IHttpRequestSuccessListener httpRequestSuccessListener) {
        this.httpRequestSuccessListener = httpRequestSuccessListener;
        return this;
    }

    public HttpRequestBuilder httpRequestSuccessWithSerTimeListener(IHttpRequestSuccessWithSerTimeListener httpRequestSuccessWithSerListener) {
        this.httpRequestSuccessWithSerListener = httpRequestSuccessWithSerListener;
        return this;
    }

    public HttpRequestBuilder httpRequestFailedListener(IHttpRequestFailedListener httpRequestFailedListener) {
        this.httpRequestFailedListener = httpRequestFailedListener;
        return this;
    }

    public HttpRequestBuilder httpRequestStartListener(IHttpRequestStartListener httpRequestStartListener) {
        this.httpRequestStartListener = httpRequestStartListener;
        return this;
    }

    public HttpRequestBuilder httpFinishListener(IHttpFinishListener httpFinishListener) {
        this.httpFinishListener = httpFinishListener;
        return this;
    }

    public HttpRequestBuilder httpCancelListener(IHttpCancelListener httpCancelListener) {
        this.httpCancelListener = httpCancelListener;
        return this;
    }


    @Deprecated
    public HttpRequestBuilder isShowToast(boolean isShowToast) {
        return this.isShowToast(isShowToast, 0);
    }

    @Deprecated
    public HttpRequestBuilder isShowToast(boolean isShowToast, int toastType) {
        this.isShowToast = isShowToast;
        this.toastType = toastType;
        return this;
    }

    public HttpRequestBuilder hideCommonHeaders(boolean hide) {
        hideCommonHeaders = hide;
        return this;
    }

    public HttpRequestBuilder setToastStyle(int toastType) {
        this.toastType = toastType;
        return this;
    }

    public HttpRequestBuilder httpRequestLoadingEnum(HttpRequestLoadingEnum httpRequestLoadingEnum) {
        this.httpRequestLoadingEnum = httpRequestLoadingEnum;
        return this;
    }

    public HttpRequestBuilder setToken(String token) {
        this.token = token;
        return this;
    }
    public HttpRequestBuilder setIgnoreBlockingQueue(boolean ignoreBlockingQueue) {
        this.ignoreBlockingQueue = ignoreBlockingQueue;
        return this;
    }

    public HttpRequestBuilder setURLParamValueURLEncode(boolean urlParamValueURLEncode) {
        this.urlParamValueURLEncode = urlParamValueURLEncode;
        return this;
    }

    protected HttpRequestBuilder retryCounts(int retryCounts) {
        this.retryMaxCount = retryCounts;
        return this;
    }

    protected HttpRequestBuilder httpNetEnum(HttpNetEnum httpNetEnum) {
        this.httpNetEnum = httpNetEnum;
        return this;
    }

    protected HttpRequestBuilder isShowToastByPull(boolean isShowToastByPull) {
        this.isShowToastByPull = isShowToastByPull;
        return this;
    }

    /**
     * Each Integer is unboxed and widened to long for the comparison, so filter {102} matches
     * error 102L; an empty filter matches nothing.
     */
    protected boolean hasErrorCode(long error) {
        if (!CollectionUtils.isEmpty(errorCodeFilter)) {
            for (Integer code : errorCodeFilter) {
                if (code != null && code == error) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean hasNetTries() {
        return (mNetTries != null && mNetTries.size() > 0);
    }

    /**
     * Resets the record but keeps the array instance, so hasNetTries() turns false until a flag is
     * set again.
     */
    void setNetTries() {
        if (mNetTries != null) {
            mNetTries.clear();
        }
        mNetLastTry = 0;
    }

    /**
     * Returns true when the flag is new, or already tried but not the latest. For the sequence 1,
     * 1, 2, 1 this gives true, false, true, true.
     */
    boolean setNetTries(int flag) {
        boolean ret = false;
        if (mNetTries == null) {
            mNetTries = new SparseBooleanArray();
        }

        if (!mNetTries.get(flag, false)) {
            mNetTries.append(flag, true);
            mNetLastTry = flag;
            ret = true;
        } else if (mNetLastTry != flag) {
            mNetLastTry = flag;
            ret = true;
        }
        return ret;
    }

    final int getNetTries() {
        return mNetLastTry;
    }

    /**
     * Treated as a bridge request when the "web-agent" header has a non-empty value.
     */
    public boolean isFromJsBridge() {
        return headerMap != null && !TextUtils.isEmpty(headerMap.get("web-agent"));
    }

    String getInterfaceName() {
        return interfaceName;
    }

    /**
     * <strong> 授权Token接口定义</strong> <br>
     * <br>
     */
    public interface IAuthorizeToken {

        void onAuthorizeToken(String jsonResult);
    }

    /**
     * <strong> 服务器成功响应接口 </strong> <br>
     * <br>
     */
    public interface IHttpRequestSuccessListener {

        void onResponseSuccess(JSONObject jsonResult);
    }

    /**
     * <strong> 服务器成功响应带服务器时间接口 </strong> <br>
     * <br>
     */
    public interface IHttpRequestSuccessWithSerTimeListener {

        void onResponseSuccess(JSONObject jsonResult, long serverTime);
    }

    /**
     * <strong> 请求失败响应接口 </strong> <br>
     * <br>
     */
    public interface IHttpRequestFailedListener {

        void onError(int errorCode, String errorDescription);
    }

    /**
     * <strong> 发起网络请求时接口 </strong> <br>
     * <br>
     */
    public interface IHttpRequestStartListener {

        void onRequestStart();
    }

    /**
     * <strong> 网络请求结束接口 </strong> <br>
     * <br>
     */
    public interface IHttpFinishListener {

        boolean onFinish();
    }

    /**
     * <strong> 网络请求取消监听 </strong> <br>
     * <br>
     */
    public interface IHttpCancelListener {

        boolean onCancel();
    }
}
