/*
 * Sends one DG user-action report as a POST to /api/accompany/useraction, with no loading
 * indicator and no toast. The request is enqueued. Its outcome goes to the single registered
 * IDGReportCallback if one is set, and is otherwise ignored.
 */
package com.pelnoren.chunk.model.accompany.daguan;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

class DGData {
    /**
     * Only one callback is kept: setting a new one replaces the old one, and null turns off
     * notification.
     */
    private IDGReportCallback mDGReportCallback;
    /**
     * 大观数据打点
     * @param imei
     * @param action
     */
    void reportDGData(String imei , String action , String sceneType) {
        Context context = BaseApplication.getContext();
        // Without an application context no request can be built, so the report is dropped and no
        // callback runs.
        if (null == context) {
            return;
        }
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object result) {
                if (null != mDGReportCallback) {
                    mDGReportCallback.onSuccess();
                }
            }

            @Override
            public void onRequestFailed(int responseCode, String error) {
                if (null != mDGReportCallback) {
                    mDGReportCallback.onFail(responseCode,error);
                }
            }
        }).interfaceName("/api/accompany/useraction").httpMethodEnum(HttpMethodEnum.POST).isShowToast(false).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // iMei and sceneType are optional and are left out when null or empty. action is always
        // sent, so callers pass a non-empty JSON string.
        if (!TextUtils.isEmpty(imei)) {
            ownRequestBuilder.param("iMei",imei);
        }
        ownRequestBuilder.param("action",action);
        if (!TextUtils.isEmpty(sceneType)) {
            ownRequestBuilder.param("sceneType",sceneType);
        }
        // The callback runs later, once the request completes, not before this call returns.
        ownRequestBuilder.buildOwn().enqueue();
    }

    void setDGReportCallback(IDGReportCallback callback) {
        this.mDGReportCallback = callback;
    }

    public interface IDGReportCallback {
        void onSuccess();
        void onFail(int code, String error);
    }
}
