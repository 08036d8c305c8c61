/*
 * Requests the KD product list from "/api/product/kds" with a GET, wraps the response data in a
 * KDEntity and relays the outcome to a listener. Parameters are the order extras from PayData,
 * plus the system language for abroad channels.
 */
package com.pelnoren.chunk.model.user.shop;

import android.content.Context;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.pay.PayData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

public class KDShopData {

    /**
     * onError carries no code or message, so callers cannot tell why the request failed.
     */
    public interface IShopDataListener {
        void onSuccess(KDEntity kdEntity);

        void onError();
    }

    /**
     * Uses false as the toast flag and shows the default loading indicator.
     */
    public void getOnlineProductList(Context context, final KDShopData.IShopDataListener listener) {
        getOnlineProductList(context, false, true, listener);
    }

    /**
     * Context and listener are not checked here; the callbacks check the listener for null before
     * each call.
     */
    public void getOnlineProductList(Context context, final boolean isShowToast, boolean isShowLoading, final KDShopData.IShopDataListener listener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<KDEntity>() {

            @Override
            protected void onRequestSuccess(KDEntity kdEntity) {
                if (listener != null) {
                    listener.onSuccess(kdEntity);
                }
            }

            @Override
            protected void onRequestFailed(int httpCode, String errorMessage) {
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            protected KDEntity onParseData(JSONObject data) {
                // Only null data gives null; any other object yields a KDEntity, even one that
                // fails assertSelfNonNull, so callers must validate it themselves.
                if (data == null) {
                    return null;
                }
                return new KDEntity(data);
            }
        });
        builder.interfaceName("/api/product/kds")
                .httpMethodEnum(HttpMethodEnum.GET)
                .isShowToast(!isShowToast)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        HashMap<String, String> params = null;
        // Both branches add the order extras, and abroad channels also send the "systemLang" code.
        if (AppConfig.isAbroadChannel()) {
            params = new HashMap<>();
            params.put("systemLang", LangManager.instance().getSysLangType().getCode());
            params.putAll(PayData.getOrderExtraParam(context));
        } else {
            params = new HashMap<>();
            params.putAll(PayData.getOrderExtraParam(context));
        }
        builder.param(params);
        builder.buildOwn().enqueue();
    }
}
