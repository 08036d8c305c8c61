/*
 * Sends the two requests for a family's call feature, both to the same interface path: a GET that
 * loads the current call state and a POST that performs a call. Each builds an OwnRequest with the
 * family id as a string parameter, turns the response JSON into an entity in onParseData, and
 * passes success or failure to the listener given. A null listener means the result is dropped.
 * Both requests are enqueued, so results arrive later through the callbacks, not as return values.
 */
package com.pelnoren.chunk.model.family;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class CallData {

    public interface ICallInfoListener {
        /**
         * The family id echoed here is the one passed to getCallInfo, which lets one listener tell
         * responses for different families apart.
         */
        void onSuccess(int familyId, CallInfoEntity callInfoEntity);
        void onFailed(int errorCode, String msg);
    }

    public interface ICallInfoResultListener {
        void onSuccess(CallInfoResultEntity callInfoResultEntity);
        void onFailed(int errorCode, String msg);
    }

    /**
     * 获取家族集合届信息
     * @param context
     * @param familyId 家族id
     * @param isRefresh 是否显示菊花图
     * @param iCallInfoListener 监听事件
     */
    public void getCallInfo(Context context, int familyId, boolean isRefresh, ICallInfoListener iCallInfoListener) {
        // isRefresh true asks for the default loading indicator and false for none.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<CallInfoEntity>() {

            @Override
            protected void onRequestSuccess(CallInfoEntity data) {
                if(iCallInfoListener != null) {
                    iCallInfoListener.onSuccess(familyId, data);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String msg) {
                if(iCallInfoListener != null) {
                    iCallInfoListener.onFailed(errorCode, msg);
                }
            }

            // The response JSON is converted here, before onRequestSuccess, so the listener always
            // receives a CallInfoEntity.
            @Override
            protected CallInfoEntity onParseData(JSONObject jsonObject) {
                return new CallInfoEntity(jsonObject);
            }
        }).param("familyId", String.valueOf(familyId))
                .interfaceName("/v2/api/family/call")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isRefresh ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }


    /**
     * 点击集合
     * @param context
     * @param familyId 家族id
     * @param iCallInfoResultListener 监听事件
     */
    public void postCallInfo(Context context, int familyId, ICallInfoResultListener iCallInfoResultListener) {
        // Uses the same path as getCallInfo but with POST, never shows a loading indicator, and
        // passes two specific error codes to filterErrorCode before enqueueing.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<CallInfoResultEntity>() {
            @Override
            protected void onRequestSuccess(CallInfoResultEntity data) {
                if (iCallInfoResultListener != null) {
                    iCallInfoResultListener.onSuccess(data);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String msg) {
                if (iCallInfoResultListener != null) {
                    iCallInfoResultListener.onFailed(errorCode, msg);
                }
            }

            @Override
            protected CallInfoResultEntity onParseData(JSONObject jsonObject) {
                return new CallInfoResultEntity(jsonObject);
            }
        }).param("familyId", String.valueOf(familyId))
                .interfaceName("/v2/api/family/call")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(450003, 460029)
                .buildOwn()
                .enqueue();
    }
}
