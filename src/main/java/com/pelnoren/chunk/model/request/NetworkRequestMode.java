/*
 * Wraps HttpRequestBuilder to send GET, POST, DELETE and PATCH requests with string parameters to
 * a given interface path. The outcome goes unchanged to an OnRequestNetDataListener: the response
 * JSON to onSuccess, the error code and message to onFail. Every method builds a new builder from
 * the stored Context, so calls share no request state. The overloads differ only in how the toast
 * and loading flags are set. When no toast flag is given, isShowToast is not called, and the
 * builder keeps whatever it sets by default.
 */
package com.pelnoren.chunk.model.request;

import android.content.Context;

import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.chunk.controller.listener.OnRequestNetDataListener;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

public class NetworkRequestMode {

    private static String TAG = "NetworkRequestMode";
    /**
     * This Context is passed to every HttpRequestBuilder this class creates.
     */
    private Context mConext;


    public NetworkRequestMode(Context mConext) {
        this.mConext = mConext;
    }

    //获取数据
    public void requestGetData(String interfaceName, HashMap<String, String> map
            , final OnRequestNetDataListener<JSONObject> dataCallBack, Boolean... isShowToast) {
        // The varargs flags are positional: the first is the toast flag and the second the loading
        // flag. Any further values are ignored. Example: requestGetData(path, map, cb) shows
        // loading and leaves toast at the builder default, while requestGetData(path, map, cb,
        // false, false) turns both off.
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(mConext);

        // isShowToast is called only when a flag was passed, so the builder's own default stays in
        // force otherwise.
        if (isShowToast.length > 0) {
            httpRequestBuilder.isShowToast(isShowToast[0]);
        }

        // Loading defaults to on, which maps to HTTP_LOADING_DEFAULT below. false selects
        // HTTP_LOADING_NONE.
        boolean isShowLoading = true;

        if (isShowToast.length > 1) {
            isShowLoading = isShowToast[1];
        }

        httpRequestBuilder.interfaceName(interfaceName).httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(map).httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                // dataCallBack is called without a null check, so callers must always pass one.
                dataCallBack.onSuccess(jsonObject);
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errmsg) {
                dataCallBack.onFail(errno, errmsg);
            }
        }).build().execute();
    }

    //上传数据
    public void requestPostData(String interfaceName, HashMap<String, String> map
            , final OnRequestNetDataListener<JSONObject> dataCallBack) {
        // POST with the default loading indicator. The toast is left to the builder default.
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(mConext);
        httpRequestBuilder.interfaceName(interfaceName).httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(map).httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                dataCallBack.onSuccess(jsonObject);
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errmsg) {
                dataCallBack.onFail(errno, errmsg);
            }
        }).build().execute();
    }

    //上传数据
    public void requestPostData(String interfaceName, HashMap<String, String> map, boolean isShowToast
            , final OnRequestNetDataListener<JSONObject> dataCallBack) {
        // POST with an explicit toast flag and the default loading indicator.
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(mConext);
        httpRequestBuilder.interfaceName(interfaceName).httpMethodEnum(HttpMethodEnum.POST).isShowToast(isShowToast)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(map).httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                dataCallBack.onSuccess(jsonObject);
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errmsg) {
                dataCallBack.onFail(errno, errmsg);
            }
        }).build().execute();
    }

    //上传数据
    public void requestPostData(String interfaceName, HashMap<String, String> map, boolean isShowToast, boolean isShowLoading
            , final OnRequestNetDataListener<JSONObject> dataCallBack) {
        // POST where both the toast and the loading indicator are chosen by the caller.
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(mConext);
        httpRequestBuilder.interfaceName(interfaceName).httpMethodEnum(HttpMethodEnum.POST).isShowToast(isShowToast)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(map).httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                dataCallBack.onSuccess(jsonObject);
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errmsg) {
                dataCallBack.onFail(errno, errmsg);
            }
        }).build().execute();
    }

    public void requestDeleteData(String interfaceName, HashMap<String, String> map
            , final OnRequestNetDataListener<JSONObject> dataCallBack) {
        // DELETE always turns the toast off, whatever the caller wants, and keeps the default
        // loading indicator.
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(mConext);
        httpRequestBuilder.interfaceName(interfaceName).isShowToast(false).httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(map).httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                dataCallBack.onSuccess(jsonObject);
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errmsg) {
                dataCallBack.onFail(errno, errmsg);
            }
        }).build().execute();
    }

    public void requestPatchData(String interfaceName, HashMap<String, String> map
            , final OnRequestNetDataListener<JSONObject> dataCallBack) {
        // PATCH with the builder's toast default and the default loading indicator. A call with
        // exactly three arguments resolves to this fixed-arity overload before the varargs one
        // below.
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(mConext);
        httpRequestBuilder.interfaceName(interfaceName).httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(map).httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                dataCallBack.onSuccess(jsonObject);
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errmsg) {
                dataCallBack.onFail(errno, errmsg);
            }
        }).build().execute();
    }

    //上传数据
    public void requestPatchData(String interfaceName, HashMap<String, String> map, final OnRequestNetDataListener<JSONObject> dataCallBack
            , Boolean... isShowToast) {
        // Uses the same positional flags as requestGetData. Because Java prefers the fixed-arity
        // overload above, this one runs only when at least one flag is passed.
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(mConext);

        if (isShowToast.length > 0) {
            httpRequestBuilder.isShowToast(isShowToast[0]);
        }

        // Loading stays on unless a second flag of false is given.
        boolean isShowLoading = true;

        if (isShowToast.length > 1) {
            isShowLoading = isShowToast[1];
        }

        httpRequestBuilder.interfaceName(interfaceName).httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(map).httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                dataCallBack.onSuccess(jsonObject);
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errmsg) {
                dataCallBack.onFail(errno, errmsg);
            }
        }).build().execute();
    }
}
