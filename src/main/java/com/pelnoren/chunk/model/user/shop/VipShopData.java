/*
 * Requests VIP shop data from the server and reports the outcome to a listener that is fixed at
 * construction and may be null. The two fetch methods send the same query parameters to different
 * GET endpoints. Each parses the response data into a VipProductEntity and, as a side effect of
 * parsing, stores the "sendCharm" value in BaseUserConfig. A separate POST sends a VIP gift and
 * reports only success.
 */
package com.pelnoren.chunk.model.user.shop;

import android.content.Context;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.pay.PayData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

public final class VipShopData {
    private final IShopVipDataListener mShopVipDataListener;
    private final Context mContext;

    public VipShopData(Context context, IShopVipDataListener listener) {
        mContext = context;
        mShopVipDataListener = listener;
    }

    /**
     * Only a positive source is sent as a query parameter. For example, source 0 sends no source
     * parameter.
     */
    public void getOnlineVipProduct(int source) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<VipProductEntity>() {
            @Override
            protected void onRequestSuccess(VipProductEntity data) {
                if (mShopVipDataListener != null) {
                    mShopVipDataListener.onShopVipSuccess(data);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (mShopVipDataListener != null) {
                    mShopVipDataListener.onShopVipError();
                }
            }

            @Override
            protected VipProductEntity onParseData(JSONObject dataEntity) {
                // A null data object skips both the charm update and the entity construction.
                if (dataEntity == null) {
                    return null;
                }
                // The charm value is set before the entity is built. A missing "sendCharm" key
                // stores 0, so the earlier value is overwritten rather than kept.
                BaseUserConfig.ins().setCharmValue(dataEntity.optInt("sendCharm", 0));
                return new VipProductEntity(dataEntity);
            }
        });

        builder.interfaceName("/api/product/vip")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);

        HashMap<String, String> params = new HashMap<>();
        // The language code is added only for the abroad channel.
        if (AppConfig.isAbroadChannel()) {
            params.put("systemLang", LangManager.instance().getSysLangType().getCode());
        }
        if (source > 0) {
            params.put("source", String.valueOf(source));
        }
        // Added last, so any key in the extra order parameters overrides systemLang or source if
        // they share a name.
        params.putAll(PayData.getOrderExtraParam(mContext));
        builder.param(params);

        builder.buildOwn().enqueue();
    }

    /**
     * Same parameters, parsing and callbacks as getOnlineVipProduct, but sent to the gift-product
     * endpoint.
     */
    public void getOnlineVipGiftProduct(int source) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<VipProductEntity>() {
            @Override
            protected void onRequestSuccess(VipProductEntity data) {
                if (mShopVipDataListener != null) {
                    mShopVipDataListener.onShopVipSuccess(data);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (mShopVipDataListener != null) {
                    mShopVipDataListener.onShopVipError();
                }
            }

            @Override
            protected VipProductEntity onParseData(JSONObject dataEntity) {
                if (dataEntity == null) {
                    return null;
                }
                BaseUserConfig.ins().setCharmValue(dataEntity.optInt("sendCharm", 0));
                return new VipProductEntity(dataEntity);
            }
        });

        builder.interfaceName("/api/product/vip/give")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);

        HashMap<String, String> params = new HashMap<>();
        if (AppConfig.isAbroadChannel()) {
            params.put("systemLang", LangManager.instance().getSysLangType().getCode());
        }
        if (source > 0) {
            params.put("source", String.valueOf(source));
        }
        params.putAll(PayData.getOrderExtraParam(mContext));
        builder.param(params);

        builder.buildOwn().enqueue();
    }

    /**
     * Uses the context passed in, not mContext. Unlike the fetch methods, it always sends source,
     * even when it is 0. Only a successful result reaches the listener.
     */
    public void sendVipGift(Context context, int day, int userId, int source, ISendVipGiftListener listener) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                if (null != listener) {
                    listener.onSendVipGiftSuccess();
                }
            }
        }).interfaceName("/api/vip/free/give")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("day", String.valueOf(day))
                .param("userId", String.valueOf(userId))
                .param("source", String.valueOf(source))
                .buildOwn()
                .enqueue();
    }

    /**
     * Receives the result of both fetch methods. A failure reaches it without its code or message.
     */
    public interface IShopVipDataListener {
        void onShopVipSuccess(VipProductEntity data);

        void onShopVipError();
    }

    /**
     * Called only on success. No failure callback is defined here.
     */
    public interface ISendVipGiftListener {
        void onSendVipGiftSuccess();
    }
}
