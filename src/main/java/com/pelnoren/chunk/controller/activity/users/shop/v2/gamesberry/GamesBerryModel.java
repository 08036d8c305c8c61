/*
 * Sends the screen's network calls through OwnRequest and turns each JSON reply into a value for
 * IModelCallback. These values are the KD and gold product lists grouped into rows, the
 * transactionId and pay URL of a new order, and an order's status. Every request is built with an
 * endpoint and method and then enqueued, so results come back later through the callback field
 * that all handlers share. The two list loaders differ only in endpoint, JSON key and item type,
 * while payment and order query share one endpoint, using POST and GET.
 */
package com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.info.GamesBerryShopGoldCoinEntity;
import com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.info.GamesBerryShopKDInfo;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamesBerryModel implements GamesBerryContract.IModel {
    /**
     * The sole receiver of results, null until setIModelCallback runs. Each handler checks it, so
     * a reply arriving while it is null is dropped.
     */
    private GamesBerryContract.IModelCallback mIModelCallback;

    @Override
    public void setIModelCallback(GamesBerryContract.IModelCallback iModelCallback) {
        this.mIModelCallback = iModelCallback;
    }

    @Override
    public void getOnlineKDSProductList(Context context) {
        // GET request with no loading indicator; the activity shows state 1 on its
        // StateFrameLayout while waiting.
        OwnRequest gamesBerryKDSOwnRequest = new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.OwnRequestCallback<ArrayList<ArrayList<GamesBerryShopKDInfo>>>() {
            @Override
            protected void onRequestSuccess(ArrayList<ArrayList<GamesBerryShopKDInfo>> result) {
                if (mIModelCallback != null) mIModelCallback.recoverOnlineGamesBerryKDSSuccess(result);
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (mIModelCallback != null) mIModelCallback.recoverOnlineGamesBerryKDSFailed(errorCode, errorMessage);
            }

            @Override
            protected ArrayList<ArrayList<GamesBerryShopKDInfo>> onParseData(JSONObject data) {
                final ArrayList<ArrayList<GamesBerryShopKDInfo>> gamesBerryKDListTemp = new ArrayList<>();
                if (data != null){
                    final JSONArray jsonArray = data.optJSONArray("list");
                    if (jsonArray != null){
                        final Map<Integer, ArrayList<GamesBerryShopKDInfo>> gamesBerryShopKDInfoList = new LinkedHashMap<>();
                        for (int index = 0; index < jsonArray.length(); index++){
                            final JSONObject jsonGamesBerryKDS = jsonArray.optJSONObject(index);
                            if (jsonGamesBerryKDS != null){
                                final int rowIndex = jsonGamesBerryKDS.optInt("rowIndex", 1);
                                // Reuses the row list already created for this rowIndex, or
                                // creates and registers one, so the items of one row keep their
                                // response order.
                                ArrayList<GamesBerryShopKDInfo> gamesBerryKDSList = gamesBerryShopKDInfoList.get(rowIndex);
                                if (gamesBerryKDSList == null){
                                    gamesBerryKDSList = new ArrayList<>();
                                    gamesBerryShopKDInfoList.put(rowIndex, gamesBerryKDSList);
                                }
                                gamesBerryKDSList.add(new GamesBerryShopKDInfo(jsonGamesBerryKDS));
                            }
                        }
                        for (Map.Entry<Integer, ArrayList<GamesBerryShopKDInfo>> entry : gamesBerryShopKDInfoList.entrySet()){
                            ArrayList<GamesBerryShopKDInfo> value = entry.getValue();
                            if (value != null)
                                gamesBerryKDListTemp.add(value);
                        }
                    }
                }
                return gamesBerryKDListTemp;
            }
        }).interfaceName("/api/product/kds/gamesberry/point")
                .httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn();
        gamesBerryKDSOwnRequest.enqueue();
    }

    @Override
    public void getOnlineGoldProductList(Context context) {
        // Same parsing as the KD loader, but it reads the "productList" array and builds gold coin
        // entities. Rows follow the same first-appearance order.
        OwnRequest gamesBerryKDSOwnRequest = new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.OwnRequestCallback<ArrayList<ArrayList<GamesBerryShopGoldCoinEntity>>>() {
            @Override
            protected void onRequestSuccess(ArrayList<ArrayList<GamesBerryShopGoldCoinEntity>> result) {
                if (mIModelCallback != null) mIModelCallback.recoverOnlineGoldSuccess(result);
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (mIModelCallback != null) mIModelCallback.recoverOnlineGoldFailed(errorCode, errorMessage);
            }

            @Override
            protected ArrayList<ArrayList<GamesBerryShopGoldCoinEntity>> onParseData(JSONObject data) {
                final ArrayList<ArrayList<GamesBerryShopGoldCoinEntity>> gamesBerryGoldList = new ArrayList<>();
                if (data != null){
                    // The gold reply uses "productList" while the KD reply uses "list".
                    final JSONArray jsonArray = data.optJSONArray("productList");
                    if (jsonArray != null){
                        final Map<Integer, ArrayList<GamesBerryShopGoldCoinEntity>> gamesBerryShopGoldInfoList = new LinkedHashMap<>();
                        for (int index = 0; index < jsonArray.length(); index++){
                            final JSONObject jsonGamesBerryKDS = jsonArray.optJSONObject(index);
                            if (jsonGamesBerryKDS != null){
                                final int rowIndex = jsonGamesBerryKDS.optInt("rowIndex", 1);
                                ArrayList<GamesBerryShopGoldCoinEntity> gamesBerryKDSList = gamesBerryShopGoldInfoList.get(rowIndex);
                                if (gamesBerryKDSList == null){
                                    gamesBerryKDSList = new ArrayList<>();
                                    gamesBerryShopGoldInfoList.put(rowIndex, gamesBerryKDSList);
                                }
                                gamesBerryKDSList.add(new GamesBerryShopGoldCoinEntity(jsonGamesBerryKDS));
                            }
                        }
                        for (Map.Entry<Integer, ArrayList<GamesBerryShopGoldCoinEntity>> entry : gamesBerryShopGoldInfoList.entrySet()){
                            ArrayList<GamesBerryShopGoldCoinEntity> value = entry.getValue();
                            if (value != null)
                                gamesBerryGoldList.add(value);
                        }
                    }
                }
                return gamesBerryGoldList;
            }
        }).interfaceName("/api/product/gold/gamesberry/point")
                .httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn();
        gamesBerryKDSOwnRequest.enqueue();
    }

    /**
     * 查询订单状态
     */
    @Override
    public void requestQueryOrderStatus(Context context, String transactionId) {
        // An empty id sends nothing and calls no callback, so the presenter keeps its
        // transactionId and asks again on the next resume.
        if (TextUtils.isEmpty(transactionId)) return;
        new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.OwnRequestCallback<OrderStatus>() {
            @Override
            protected void onRequestSuccess(OrderStatus result) {
                // Only status 1 reaches the callback. Any other status calls neither success nor
                // failure, so the caller's transactionId stays set and the order is queried again
                // later.
                if (mIModelCallback != null && result.status == 1) {
                    mIModelCallback.recoverQueryOrderSuccess(result.productType, result.quantity,
                            result.status, result.failedCode, result.failedText);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (mIModelCallback != null)
                    mIModelCallback.recoverQueryOrderFailed(errorCode, errorMessage);
            }

            @Override
            protected OrderStatus onParseData(JSONObject data) {
                if (data != null) {
                    // Missing fields fall back to the org.json defaults, so a reply without status
                    // reads as 0 and is not treated as success.
                    return new OrderStatus(data);
                }
                return null;
            }
        }).interfaceName("/api/trades").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).
                param("transactionId", transactionId).buildOwn().enqueue();
    }

    /**
     * 下单支付
     */
    @Override
    public void requestPayment(Context context, String vendor, String platform,
                               String roomId, String roomType, String source, String productId, String productCode, int quantity) {
        // Builds a String-to-String parameter map for a POST. Example: productId "p1", an empty
        // productCode, quantity 3 and platform "card" give
        // trades=[{"productId":"p1","quantity":3}], vendor, subVendor=card and amount=1. roomId
        // and roomType are added only when non-empty.
        try {
            HashMap<String, String> map = new HashMap<>();
            JSONArray tradesArray = new JSONArray();
            JSONObject tradesJson = new JSONObject();
            if (!TextUtils.isEmpty(productId))
                tradesJson.put("productId", productId);
            if (!TextUtils.isEmpty(productCode))
                tradesJson.put("productCode", productCode);
            tradesJson.put("quantity", quantity);
            tradesArray.put(tradesJson);
            // The trades array is serialized to text because the parameter map holds only strings.
            map.put("trades", tradesArray.toString());
            if (!TextUtils.isEmpty(vendor)) map.put("vendor", vendor);
            if (!TextUtils.isEmpty(platform))
                map.put("subVendor", platform);
            if (!TextUtils.isEmpty(roomId))
                map.put("roomId", roomId);
            if (!TextUtils.isEmpty(roomType))
                map.put("roomType", roomType);
            // amount is always "1" whatever the quantity; the real quantity goes inside trades.
            map.put("amount", "1");
            if (!TextUtils.isEmpty(source))
                map.put("source", source);

            new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.OwnRequestCallback<String[]>() {
                @Override
                protected void onRequestSuccess(String[] result) {
                    // Forwards only a two-element array of transactionId and top-up URL, as built
                    // by onParseData.
                    if (mIModelCallback != null && result.length == 2)
                        mIModelCallback.recoverRequestPaymentSuccess(result[0], result[1]);
                }

                @Override
                protected void onRequestFailed(int errorCode, String errorMessage) {
                    if (mIModelCallback != null)
                        mIModelCallback.recoverRequestPaymentFailed(errorCode, errorMessage);
                }

                @Override
                protected String[] onParseData(JSONObject data) {
                    if (data != null) {
                        // optString gives an empty string when transactionId is absent.
                        final String transactionId = data.optString("transactionId");
                        final JSONObject gamesBerryPayObj = data.optJSONObject("gamesberryParameter");
                        if (gamesBerryPayObj != null) {
                            // The pay URL comes from topupUrl inside the gamesberryParameter
                            // object. Without that object the parse returns null.
                            return new String[]{transactionId, gamesBerryPayObj.optString("topupUrl")};
                        }
                    }
                    return null;
                }
            }).interfaceName("/api/trades").httpMethodEnum(HttpMethodEnum.POST).param(map).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).buildOwn()
                    .enqueue();
        } catch (Exception e) {
        }
    }


    /**
     * Result of the order query, filled from the reply's data object.
     */
    static class OrderStatus implements IEntity {
        /**
         * 1 成功
         */
        int status;
        String productType;
        int quantity;
        String failedCode;
        String failedText;

        public OrderStatus(JSONObject data) {
            initSelf(data);
        }

        @Override
        public void initSelf(JSONObject data) {
            if (data != null) {
                this.productType = data.optString("productType");
                this.quantity = data.optInt("quantity");
                this.status = data.optInt("status");
                this.failedCode = data.optString("failedCode");
                this.failedText = data.optString("failedText");
            }
        }

        @Override
        public boolean assertSelfNonNull() {
            // True whenever initSelf ran with non-null data, since optString never returns null.
            // Only a null data leaves productType null.
            return productType != null;
        }

    }
}
