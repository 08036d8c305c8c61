/*
 * Wraps the three card endpoints used by the card screens: two GET requests that load the KD and
 * gold card product lists, and one POST that buys a product with a card number and password. Each
 * method builds an OwnRequest whose callback forwards success or failure to a listener supplied by
 * the caller, skipping the call when that listener is null. The list requests parse their own JSON
 * into entity lists and add the system language code only on the abroad channel. The purchase
 * sends only the non-empty form values plus the room id. The context given to the constructor is
 * used for every request.
 */
package com.pelnoren.chunk.controller.activity.users.shop.v2.card;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.user.shop.GoldCoinEntity;
import com.pelnoren.chunk.model.user.shop.KDShopEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCardModel {

    /**
     * Passed to every OwnRequestBuilder; the card screens pass themselves here.
     */
    private final Context mContext;

    public MyCardModel(Context context) {
        this.mContext = context;
    }

    /**
     * 获取支付卡类商品列表
     *
     * @param shopListener
     */
    public void getOnlineMyCardProductList(final IShopMyCardDataListener shopListener) {
        // Failures reach the listener only as onError, and the code and message from
        // onRequestFailed are not passed on.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<KDShopEntity>>() {
            @Override
            protected void onRequestSuccess(List<KDShopEntity> data) {
                if (shopListener != null) {
                    shopListener.onSuccess(data);
                }

            }

            @Override
            protected void onRequestFailed(int code, String error) {
                if (shopListener != null) {
                    shopListener.onError();
                }
            }

            @Override
            protected List<KDShopEntity> onParseData(JSONObject jsonObject) {
                // Reads the array under "list". An absent or empty array yields null rather than
                // an empty list, and entries that are not JSON objects are skipped, so the result
                // can be shorter than the array.
                if (jsonObject == null) {
                    return null;
                }
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<KDShopEntity> mkdList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemJO = jsonArray.optJSONObject(i);
                        if (itemJO != null) {
                            mkdList.add(new KDShopEntity(itemJO));
                        }
                    }
                    return mkdList;
                }
                return null;
            }
        })
                .interfaceName("/api/product/kds/mycard/point")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        // The language parameter is the only parameter this code adds, and it is added only for
        // the abroad channel.
        if (AppConfig.isAbroadChannel()) {
            builder.param("systemLang", LangManager.instance().getSysLangType().getCode());
        }
        builder.buildOwn()
                .enqueue();
    }


    /**
     * 购买点卡商品
     *
     * @param shopListener
     */
    public void getOnlineMyCardBuyProductList(String cardId,String cardPassword,String productId,int roomId, String productCode, String promotion,final IShopBuyMyCardDataListener shopListener) {
        // Each form value is put only when it is non-empty, so an empty promotion or product code
        // is left out of the request entirely.
        HashMap<String, String> paramsMap = new HashMap<>(10);
        if (!TextUtils.isEmpty(cardId)) {
            paramsMap.put("cardId", cardId);
        }
        if (!TextUtils.isEmpty(cardPassword)) {
            paramsMap.put("cardPassword", cardPassword);
        }
        if (!TextUtils.isEmpty(productId)) {
            paramsMap.put("productId", productId);
        }

        // roomId is the one value always sent; it is "0" when MyCardActivity could not parse the
        // room extra.
        paramsMap.put("roomId", String.valueOf(roomId));
        if (!TextUtils.isEmpty(productCode)) {
            paramsMap.put("productCode", productCode);
        }

        if (!TextUtils.isEmpty(promotion)) {
            paramsMap.put("promotion", promotion);
        }

        // The success payload is ignored, so a listener only learns whether the purchase went
        // through.
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object object) {
                if (shopListener != null) {
                    shopListener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int code, String error) {
                if (shopListener != null) {
                    shopListener.onError();
                }
            }
        })
                .interfaceName("/api/trade/mycard/point")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param(paramsMap)
                .isShowToast(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * Callback for the KD list request; onSuccess receives the list built by onParseData.
     */
    public static interface IShopMyCardDataListener {
        void onSuccess(List<KDShopEntity> kdList);

        void onError();
    }


    /**
     * Callback for the purchase request; it carries no data either way, so the caller decides what
     * to show.
     */
    public static interface IShopBuyMyCardDataListener {
        void onSuccess();

        void onError();
    }


    /**
     * 获取gold卡类商品列表
     *
     * @param shopListener
     */
    public void getOnlineGoldMyCardProductList(final IShopGoldMyCardDataListener shopListener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<GoldCoinEntity>>() {

            @Override
            protected void onRequestSuccess(List<GoldCoinEntity> goldCoinEntities) {

                if (shopListener != null) {
                    shopListener.onSuccess(goldCoinEntities);
                }
            }

            @Override
            protected void onRequestFailed(int code, String error) {
                if (shopListener != null) {
                    shopListener.onError();
                }
            }

            @Override
            protected List<GoldCoinEntity> onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                // Parses like the KD list, but from "productList", and each entity is filled by
                // initSelf after construction. Absent or empty arrays again give null, and
                // non-object entries are skipped.
                JSONArray jsonArray = jsonObject.optJSONArray("productList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<GoldCoinEntity> goldCoinEntities = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemJO = jsonArray.optJSONObject(i);
                        if (itemJO != null) {
                            GoldCoinEntity item = new GoldCoinEntity();
                            item.initSelf(itemJO);
                            goldCoinEntities.add(item);
                        }
                    }
                    return goldCoinEntities;
                }
                return null;
            }
        })
                .interfaceName("/api/product/gold/mycard/point")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        // Same language rule as the KD list request.
        if (AppConfig.isAbroadChannel()) {
            builder.param("systemLang", LangManager.instance().getSysLangType().getCode());
        }
        builder.buildOwn()
                .enqueue();
    }

    /**
     * gold卡类商品列表回调
     */
    public static interface IShopGoldMyCardDataListener {

        /**
         * Receives the gold products parsed from the "productList" array.
         */
        void onSuccess(List<GoldCoinEntity> kdList);

        void onError();
    }
}
