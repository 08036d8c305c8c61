/*
 * Posts purchase data and its signature to the server's Google payment callback endpoint and turns
 * each response into callbacks. onConsumeCallback serves purchases that belong to a local record
 * and reports the outcome to the shared payment listener. onConsumeCallbackForDizzyData serves
 * purchases without a record and reports only to an optional listener. On failure, both paths
 * report the server's error number to MTAManager, each under its own prefix.
 */
package com.pelnoren.chunk.pay.google;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.analysis.MTAManager;
import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.chunk.pay.google.info.Purchase;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * google数据处理类
 */
final class InternalPayData {

    private final Context mContext;

    InternalPayData(Context context) {
        this.mContext = context;
    }

    /**
     * Always returns true without waiting for the response; the outcome reaches the caller only
     * through the listener. A server error arrives as onFailure with
     * CONSUME_BUY_SUCCESS_CONSUMER_SERVER_FAILED, which InternalPay writes into the record through
     * updateFailure.
     */
    boolean onConsumeCallback(final InternalPayRecordInfo goodsInfo, final Purchase purchase, String purchaseData, String signature, final GooglePayCallbackListener mGooglePayListener) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("purchaseData", purchaseData);
        hashMap.put("signature", signature);
        new HttpRequestBuilder(mContext)
                .interfaceName("/api/payment/callback/google")
                .httpMethodEnum(HttpMethodEnum.POST)
                .isShowToast(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(hashMap)
                .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (mGooglePayListener != null) {
                            mGooglePayListener.onServerSuccess(goodsInfo, purchase);
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errNo, String errMsg) {
                        if (mGooglePayListener != null) {
                            mGooglePayListener.onFailure(goodsInfo, GooglePayResultEnum.CONSUME_BUY_SUCCESS_CONSUMER_SERVER_FAILED);
                        }
                        StringBuilder stringBuilder=new StringBuilder();
                        stringBuilder.append("errNo:");
                        stringBuilder.append(errNo);
                        MTAManager.reportException(new GooglePlayCallbackApiErrorException(stringBuilder.toString()));
                    }
                })
                .build()
                .execute();
        return true;
    }

    /**
     * 用于处理没有消费报备过的历史数据，，只是采用http接口
     */
    void onConsumeCallbackForDizzyData(final Purchase p) {
        onConsumeCallbackForDizzyData(p, null);
    }

    /**
     * Returns false and sends nothing when the purchase is null or its original JSON or signature
     * is empty; otherwise it returns true once the request is built. The data sent comes from the
     * purchase itself, not from a stored record.
     */
    boolean onConsumeCallbackForDizzyData(final Purchase p, final IConsumeCallbackForDizzyData listener) { // 发起请求返回true
        boolean bRet = true;
        if (p == null || TextUtils.isEmpty(p.getOriginalJson()) || TextUtils.isEmpty(p.getSignature())) {
            bRet = false;
        } else {
            String purchaseData = p.getOriginalJson();
            String signature = p.getSignature();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("purchaseData", purchaseData);
            hashMap.put("signature", signature);
            new HttpRequestBuilder(mContext)
                    .interfaceName("/api/payment/callback/google")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .isShowToast(listener != null)// 监听不为空的话说明是手动回复，弹窗提醒
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param(hashMap)
                    .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                        @Override
                        public void onError(int errNo, String errMsg) {
                            // With a listener, the result arrives as onFinish(p, false) here or
                            // onFinish(p, true) on success. Failures are reported to MTAManager
                            // whether or not a listener is set.
                            if (listener != null) {
                                listener.onFinish(p, false);
                            }
                            StringBuilder stringBuilder=new StringBuilder();
                            stringBuilder.append("errDizzy:");
                            stringBuilder.append(errNo);
                            MTAManager.reportException(new GooglePlayCallbackApiErrorException(stringBuilder.toString()));
                        }
                    })
                    .httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
                        @Override
                        public void onResponseSuccess(JSONObject jsonObject) {
                            if (listener != null) {
                                listener.onFinish(p, true);
                            }
                        }
                    })
                    .build()
                    .execute();
        }
        return bRet;
    }

    /**
     * Carries only the prefixed error number, such as "errNo:500" from onConsumeCallback or
     * "errDizzy:500" from the record-less path, so that reports from the two paths can be told
     * apart.
     */
    private class GooglePlayCallbackApiErrorException extends Exception {

        GooglePlayCallbackApiErrorException(String detailMessage) {
            super(detailMessage);
        }
    }

    interface IConsumeCallbackForDizzyData {
        void onFinish(Purchase purchase, boolean success);
    }
}
