/*
 * Sends an HTTP request on behalf of a web page and hands the JSON result back through
 * IWebViewRequestListener. The caller supplies the method name, host, path, params and headers.
 * The JSON params and headers are flattened to string maps and merged with any extra headers. A
 * method name is resolved to an HttpMethodEnum by name, ignoring case. The request is then queued
 * with no loading indicator and no toast. Success and failure are forwarded to the listener only
 * when one is given.
 */
package com.pelnoren.chunk.model.web;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class WebViewData {
    /**
     * Passed to every OwnRequestBuilder this class creates.
     */
    private final Context mContext;

    public WebViewData(Context context) {
        mContext = context;
    }

    /**
     * Convenience overload that passes no extra header map.
     */
    public void webViewRequest(String method, String host, String interfaceName, JSONObject param, JSONObject header, boolean
            allowIngorePublicParams, IWebViewRequestListener listener) {
        webViewRequest(method, host, interfaceName, param, header, null, allowIngorePublicParams, listener);
    }

    /**
     * @param method    请求类型
     * @param host      请求域名
     * @param interfaceName     接口地址
     * @param param     参数
     * @param header    添加header
     * @param listener  请求监听
     */
    public void webViewRequest(String method, String host, String interfaceName, JSONObject param,
            JSONObject header, Map<String, String> tempHeaders, boolean allowIngorePublicParams, final IWebViewRequestListener listener) {
        // Header entries come from the JSON first; tempHeaders are then merged over them, so a key
        // in both keeps the tempHeaders value. For example, header {"a":"1"} with tempHeaders
        // {a=2, b=3} gives {a=2, b=3}.
        HashMap<String, String> headerParams = jsonToMap(header);
        if (tempHeaders != null) {
            // jsonToMap returns null when header is null, so a map is created here before the
            // extra headers are added.
            if (headerParams == null) {
                headerParams = new HashMap<>();
            }
            headerParams.putAll(tempHeaders);
        }
        // The callback methods fire later, on request completion, and each one ignores a null
        // listener.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject data) {
                if (listener != null) {
                    listener.onCallBackSuccess(data);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (listener != null) {
                    listener.onCallBackFail(code, msg);
                }
            }
        }).interfaceName(interfaceName).param(jsonToMap(param)).header(headerParams)
                .isShowToast(false).hideCommonHeaders(!allowIngorePublicParams).httpMethodEnum(checkMethod(method))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // A host is only set when one is given; otherwise the builder's own host is used.
        if (!TextUtils.isEmpty(host)) {
            builder.host(host);
        }
        // A temporary user token, when present, is set on this request.
        String token = UserToken.getTempToken();
        if (!TextUtils.isEmpty(token)) {
            builder.setToken(token);
        }
        builder.buildOwn().enqueue();
    }

    /**
     * json转map
     * @param params    拼装字符串源
     * @return  结果map
     */
    private HashMap<String, String> jsonToMap(JSONObject params) {
        // A null object maps to null, not to an empty map, and callers must handle that.
        if (params == null) return null;
        HashMap<String, String> result = new HashMap<>();
        Iterator<String> itKey = params.keys();
        while (itKey.hasNext()) {
            String key = itKey.next();
            // Each value is converted with toString, so numbers and nested objects become their
            // JSON text. Null values and values whose text is empty are dropped: {"a":1,"b":""}
            // becomes {a=1}.
            Object object = params.opt(key);
            if (object == null) {
                continue;
            }
            String value = object.toString();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            result.put(key, value);
        }
        return result;
    }

    /**
     * 检查请求类型
     * @param method    请求类型
     * @return  枚举类型对象
     */
    private HttpMethodEnum checkMethod(String method) {
        // Returns null for an empty name or for a name that matches no enum constant. A match such
        // as "post" or "POST" against a constant named "POST" works because the comparison ignores
        // case.
        if (TextUtils.isEmpty(method)) return null;
        HttpMethodEnum[] httpMethodEnums = HttpMethodEnum.values();
        if (httpMethodEnums == null || httpMethodEnums.length <= 0) return null;
        for (HttpMethodEnum httpMethodEnum : httpMethodEnums) {
            if (httpMethodEnum == null) continue;
            if (method.equalsIgnoreCase(httpMethodEnum.getName())) {
                return httpMethodEnum;
            }
        }
        return null;
    }

    /**
     * 请求接口监听
     */
    public interface IWebViewRequestListener {
        /**
         * 成功回调
         * @param data  返回数据
         */
        public void onCallBackSuccess(JSONObject data);

        /**
         * 失败回调
         * @param errCode   错误码
         * @param errMsg    错误描述
         */
        public void onCallBackFail(int errCode, String errMsg);
    }
}
