/*
 * Sends the dress screen's four network requests through the OwnRequest builder and passes their
 * results to a single registered IModelDataCallback. Two requests fetch item detail with GET and
 * the default loading mode. Two post a purchase with no loading mode. Parsing also writes global
 * user state: the detail requests store a charm value, and the buy requests store the gold coin
 * count. Requests are only enqueued here; results arrive later through the anonymous callbacks,
 * which read the callback field at that time.
 */
package com.pelnoren.chunk.controller.activity.gold.dress;

import android.content.Context;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class GoldDressModel implements GoldDressContract.IModel {

    /**
     * Holds one listener; a later set replaces it. While it is null, every success and failure is
     * discarded.
     */
    private GoldDressContract.IModelDataCallback iModelDataCallback;

    @Override
    public void setIModelDataCallback(GoldDressContract.IModelDataCallback iModelDataCallback) {
        this.iModelDataCallback = iModelDataCallback;
    }

    @Override
    public void requestInfo(Context context, String productId) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GoldCoinProductDetailEntity>() {

            @Override
            protected void onRequestSuccess(GoldCoinProductDetailEntity result) {
                if (iModelDataCallback != null) {
                    iModelDataCallback.onReceivedDetailSuccess(result);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (iModelDataCallback != null) {
                    iModelDataCallback.onReceivedDetailFailed(errorCode, errorMessage);
                }
            }

            @Override
            protected GoldCoinProductDetailEntity onParseData(JSONObject jObj) {
                // Returns null for a null body. The charm value is written only when a body
                // exists, and it is 0 if sendCharm is missing.
                GoldCoinProductDetailEntity entity = null;
                if (jObj != null) {
                    entity = new GoldCoinProductDetailEntity(jObj);
                    BaseUserConfig.ins().setCharmValue(jObj.optInt("sendCharm", 0));
                }
                return entity;
            }
        }).interfaceName("/api/gold/shop/product").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).param("productId", String.valueOf(productId)).filterErrorCode(450032).buildOwn().enqueue();
    }

    @Override
    public void requestBuy(Context context, GoldCoinProductDetailEntity info, int duration) {
        // Returns without sending anything, and without calling any callback, when the detail or
        // its products entity is null.
        if (null == info) return;
        final GoldCoinProductsEntity goldCoinProductsEntity = info.getGoldCoinProductsEntity();
        if (null == goldCoinProductsEntity) return;
        final int productId = goldCoinProductsEntity.getProductId();

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<InnerRequestBuyEntity>() {

            @Override
            protected void onRequestSuccess(InnerRequestBuyEntity result) {
                if (iModelDataCallback != null) {
                    // The result's duration is the one this call was given, not a value read from
                    // the response.
                    iModelDataCallback.onReceivedBuySuccess(info, result.goldNum, result.bpItemId, result.duration, result.packId, result.consumedGold);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (iModelDataCallback != null) {
                    iModelDataCallback.onReceivedBuyFailed(errorCode, errorMessage);
                }
            }

            @Override
            protected InnerRequestBuyEntity onParseData(JSONObject jObj) {
                InnerRequestBuyEntity entity = null;
                if (jObj != null) {
                    // Missing fields fall back to optInt's 0 and optString's empty string.
                    final int goldNum = jObj.optInt("goldNum");
                    final String bpItemId = jObj.optString("bpItemId");
                    final JSONObject pack = jObj.optJSONObject("pack");
                    int packId = 0;
                    int consumedGold = 0;
                    // Without a pack object, packId and consumedGold stay 0. For example, a body
                    // with goldNum 120 and pack {packId 7, consumedGold 30} yields (120, bpItemId,
                    // duration, 7, 30). The same body without pack yields (120, bpItemId,
                    // duration, 0, 0).
                    if (pack != null) {
                        packId = pack.optInt("packId");
                        consumedGold = pack.optInt("consumedGold");
                    }
                    entity = new InnerRequestBuyEntity(goldNum, bpItemId, duration, packId, consumedGold);
                    // The stored gold count is updated during parsing, before onRequestSuccess
                    // reaches the listener.
                    BaseUserConfig.ins().setGoldCoinNum(goldNum);
                }
                return entity;
            }
        }).interfaceName("/api/gold/shop/purchase").httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("productId", String.valueOf(productId)).param("duration", String.valueOf(duration)).filterErrorCode(450003).buildOwn().enqueue();

    }

    @Override
    public void requestCustomInfo(Context context, String productId) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GoldCoinProductDetailEntity>() {

            @Override
            protected void onRequestSuccess(GoldCoinProductDetailEntity result) {
                if (iModelDataCallback != null) {
                    iModelDataCallback.onReceivedDetailSuccess(result);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (iModelDataCallback != null) {
                    iModelDataCallback.onReceivedDetailFailed(errorCode, errorMessage);
                }
            }

            @Override
            protected GoldCoinProductDetailEntity onParseData(JSONObject jObj) {
                GoldCoinProductDetailEntity entity = null;
                if (jObj != null) {
                    entity = new GoldCoinProductDetailEntity(jObj);
                    BaseUserConfig.ins().setCharmValue(jObj.optInt("sendCharm", 0));
                }
                return entity;
            }
        }).interfaceName("/api/custom/purchase/decoration").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).param("productId", String.valueOf(productId)).filterErrorCode(450032).buildOwn().enqueue();
    }

    @Override
    public void requestCustomBuy(Context context, GoldCoinProductDetailEntity info) {
        // Same guards as requestBuy: a null detail or products entity means no request and no
        // callback.
        if (null == info) return;
        final GoldCoinProductsEntity goldCoinProductsEntity = info.getGoldCoinProductsEntity();
        if (null == goldCoinProductsEntity) return;
        final int productId = goldCoinProductsEntity.getProductId();

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<InnerRequestBuyEntity>() {

            @Override
            protected void onRequestSuccess(InnerRequestBuyEntity result) {
                if (iModelDataCallback != null) {
                    iModelDataCallback.onReceivedBuySuccess(info, result.goldNum, result.bpItemId, result.duration, result.packId, result.consumedGold);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (iModelDataCallback != null) {
                    iModelDataCallback.onReceivedBuyFailed(errorCode, errorMessage);
                }
            }

            @Override
            protected InnerRequestBuyEntity onParseData(JSONObject jObj) {
                InnerRequestBuyEntity entity = null;
                if (jObj != null) {
                    final int goldNum = jObj.optInt("goldNum");
                    final String bpItemId = jObj.optString("bpItemId");
                    final JSONObject pack = jObj.optJSONObject("pack");
                    int packId = 0;
                    int consumedGold = 0;
                    if (pack != null) {
                        packId = pack.optInt("packId");
                        consumedGold = pack.optInt("consumedGold");
                    }
                    // Custom purchases carry no duration, so 0 is passed on to
                    // onReceivedBuySuccess.
                    entity = new InnerRequestBuyEntity(goldNum, bpItemId, 0, packId, consumedGold);
                    BaseUserConfig.ins().setGoldCoinNum(goldNum);
                }
                return entity;
            }
        }).interfaceName("/api/custom/purchase/decoration").httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("productId", String.valueOf(productId)).filterErrorCode(450003).buildOwn().enqueue();
    }


    /**
     * Immutable holder for one parsed purchase response. Its private fields are read directly by
     * the enclosing class's anonymous callbacks, which Java allows for a nested class.
     */
    static class InnerRequestBuyEntity {
        private final int goldNum;
        private final String bpItemId;
        private final int duration;
        private final int packId;
        private final int consumedGold;

        public InnerRequestBuyEntity(int goldNum, String bpItemId, int duration, int packId, int consumedGold) {
            this.goldNum = goldNum;
            this.bpItemId = bpItemId;
            this.duration = duration;
            this.packId = packId;
            this.consumedGold = consumedGold;
        }
    }
}
