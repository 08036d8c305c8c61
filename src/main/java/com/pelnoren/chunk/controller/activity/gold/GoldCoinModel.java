/*
 * Wraps the gold shop's server calls: claiming a pack award, loading one product's detail, paging
 * the product list, and reloading only the award pack area. Each method builds an OwnRequest with
 * a callback, enqueues it, and reports the outcome to the one IModelDataCallback registered
 * through setModelDataCallback. If no callback is registered, results are parsed but dropped. The
 * nested BottomDataInfo and GoldShopProductInfo classes turn the list response into award
 * entities, pack totals and product entities.
 */
package com.pelnoren.chunk.controller.activity.gold;

import android.content.Context;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.gold.info.DressEffectInfo;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinAwardsEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldCoinModel implements GoldCoinShopContract.IModel {
    /**
     * Only one listener is held, and a later call replaces it. Every response handler checks it
     * for null, so a request that finishes after it is cleared does nothing.
     */
    private GoldCoinShopContract.IModelDataCallback modelDataCallback;

    @Override
    public void setModelDataCallback(GoldCoinShopContract.IModelDataCallback modelDataCallback) {
        this.modelDataCallback = modelDataCallback;
    }

    @Override
    public void requestGet(Context context, GoldCoinAwardsEntity goldCoinAwardsEntity) {
        // With a null entity no request is sent and no callback fires, so the caller gets no
        // failure notice.
        if (goldCoinAwardsEntity != null) {
            // Final copy so the anonymous callback can hand the same entity back with the result.
            final GoldCoinAwardsEntity coinAwardsEntity = goldCoinAwardsEntity;
            int awardId = coinAwardsEntity.getAwardId();
            OwnRequest.JsonCallback requestCallback = new OwnRequest.JsonCallback() {
                @Override
                protected void onRequestSuccess(JSONObject resultData) {
                    // The opt* getters give null or 0 for absent keys, so a reply without these
                    // fields still goes down the plain-success path.
                    JSONObject decorationJson = resultData.optJSONObject("decoration");
                    JSONObject dressEffectJson = resultData.optJSONObject("dressEffect");
                    int kdNum = resultData.optInt("kdNum");
                    int exchangeKdNum = resultData.optInt("exchangeKdNum");
                    if (modelDataCallback != null) {
                        // The first-time path is taken when either object is present and
                        // non-empty; both info objects are then built, so one of them may be built
                        // from null.
                        if ((decorationJson != null && decorationJson.length() != 0) || (dressEffectJson != null && dressEffectJson.length() != 0)) {
                            BaseInfo baseInfo = new BaseInfo(decorationJson);
                            DressEffectInfo dressEffectInfo = new DressEffectInfo(dressEffectJson);
                            modelDataCallback.requestGetFirstTimeSuccess(baseInfo, coinAwardsEntity, dressEffectInfo, kdNum, exchangeKdNum);
                        } else {
                            modelDataCallback.requestGetSuccess(kdNum, coinAwardsEntity, exchangeKdNum);
                        }
                    }
                }

                @Override
                protected void onRequestFailed(int errorNo, String errorMsg) {
                    if (modelDataCallback != null) {
                        modelDataCallback.requestGetFailed(errorNo, errorMsg);
                    }
                }
            };
            // POST with the award id sent as a decimal string, for example 12 becomes "12".
            new OwnRequest.OwnRequestBuilder(context, requestCallback)
                    .interfaceName("/api/gold/shop/pack/awards")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .param("awardId", String.valueOf(awardId))
                    .buildOwn()
                    .enqueue();
        }
    }

    @Override
    public void requestProductDetail(Context context, int productId) {
        // Typed callback: onParseData turns the raw JSON into the detail entity, which then
        // reaches onRequestSuccess.
        OwnRequest.OwnRequestCallback<GoldCoinProductDetailEntity> requestCallback = new OwnRequest.OwnRequestCallback<GoldCoinProductDetailEntity>() {

            @Override
            protected void onRequestSuccess(GoldCoinProductDetailEntity resultData) {
                if (modelDataCallback != null) {
                    modelDataCallback.onReceivedDetailSuccess(resultData);
                }
            }

            @Override
            protected void onRequestFailed(int errorNo, String errorMsg) {
                if (modelDataCallback != null) {
                    modelDataCallback.onReceivedDetailFailed(errorNo, errorMsg);
                }
            }

            @Override
            protected GoldCoinProductDetailEntity onParseData(JSONObject jsonObject) {
                // Gives null when there is no body; otherwise it also stores the reply's sendCharm
                // value (0 if absent) into BaseUserConfig as the charm value, as a side effect of
                // parsing.
                GoldCoinProductDetailEntity entity = null;
                if (jsonObject != null) {
                    entity = new GoldCoinProductDetailEntity(jsonObject);
                    int ownCharm = jsonObject.optInt("sendCharm", 0);
                    BaseUserConfig.ins().setCharmValue(ownCharm);
                }

                return entity;
            }
        };
        new OwnRequest.OwnRequestBuilder(context, requestCallback)
                .interfaceName("/api/gold/shop/product")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("productId", String.valueOf(productId))
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestShopList(Context context, final ProductType productType, String source, final int offset, boolean showLoading) {
        OwnRequest.OwnRequestCallback<GoldShopProductInfo> requestCallback = new OwnRequest.OwnRequestCallback<GoldShopProductInfo>() {

            @Override
            protected void onRequestSuccess(GoldShopProductInfo resultData) {
                if (modelDataCallback != null) {
                    modelDataCallback.onReceivedShopListSuccess(productType, resultData.goldCoinProductsEntities,
                            resultData.info, resultData.packId, resultData.consumedGold, resultData.title, offset);
                }
            }

            @Override
            protected void onRequestFailed(int errorNo, String errorMsg) {
                if (modelDataCallback != null) {
                    // A failed first page and a failed load-more are reported separately, because
                    // the view reacts to them differently.
                    if (offset == 0) {
                        modelDataCallback.onReceivedShopListFailed(productType, errorNo, errorMsg);
                    } else {
                        modelDataCallback.onReceivedLoadMoreShopListFailed(productType, errorNo, errorMsg, offset);
                    }
                }
            }

            @Override
            protected GoldShopProductInfo onParseData(JSONObject jsonObject) {
                return jsonObject != null ? new GoldShopProductInfo(jsonObject) : null;
            }
        };
        new OwnRequest.OwnRequestBuilder(context, requestCallback)
                .interfaceName("/api/gold/shop/products")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(showLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", String.valueOf(offset))
                .param("productType", productType.value)
                .param("source", source == null ? "" : source)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestRefreshShopListBottom(Context context, final ProductType productType, String source) {
        OwnRequest.OwnRequestCallback<BottomDataInfo> requestCallback = new OwnRequest.OwnRequestCallback<BottomDataInfo>() {

            @Override
            protected void onRequestSuccess(BottomDataInfo resultData) {
                if (modelDataCallback != null) {
                    modelDataCallback.onReceivedRefreshShopListBottomSuccess(resultData.info, resultData.packId, resultData.consumedGold, resultData.title);
                }
            }

            @Override
            protected void onRequestFailed(int errorNo, String errorMsg) {

            }

            @Override
            protected BottomDataInfo onParseData(JSONObject jsonObject) {
                return jsonObject != null ? new BottomDataInfo(jsonObject) : null;
            }
        };
        new OwnRequest.OwnRequestBuilder(context, requestCallback)
                .interfaceName("/api/gold/shop/products")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", "0")
                .param("productType", productType.value)
                .param("source", source == null ? "" : source)
                .buildOwn()
                .enqueue();
    }

    /**
     * Parsed form of the reply's "pack" object. If pack is missing, the fields stay 0, "" and an
     * empty list, so readers never see null here.
     */
    static class BottomDataInfo {
        protected final ArrayList<GoldCoinAwardsEntity> info;
        protected final int packId;
        protected final int consumedGold;
        protected final String title;

        public BottomDataInfo(JSONObject json) {
            final JSONObject pack = json.optJSONObject("pack");
            int packId = 0;
            int consumedGold = 0;
            String title = "";
            // Values are gathered in locals first so each final field is assigned exactly once at
            // the end.
            ArrayList<GoldCoinAwardsEntity> info = new ArrayList<GoldCoinAwardsEntity>();

            if (pack != null) {
                packId = pack.optInt("packId");
                consumedGold = pack.optInt("consumedGold");
                title = pack.optString("title");
                final JSONArray awards = pack.optJSONArray("awards");
                if (awards != null) {
                    for (int i = 0; i < awards.length(); i++) {
                        // optJSONObject gives null for an entry that is not an object, and that
                        // null is still passed to initSelf and added to the list.
                        final JSONObject jsonObject = awards.optJSONObject(i);
                        GoldCoinAwardsEntity entity = new GoldCoinAwardsEntity();
                        entity.initSelf(jsonObject);
                        info.add(entity);
                    }
                }

            }
            this.info = info;
            this.consumedGold = consumedGold;
            this.packId = packId;
            this.title = title;
        }

    }

    /**
     * Full list reply: the parent constructor reads "pack" from the same JSON, and this one adds
     * the top-level "products" array. A missing array gives an empty list.
     */
    static class GoldShopProductInfo extends BottomDataInfo {
        protected final ArrayList<GoldCoinProductsEntity> goldCoinProductsEntities;

        public GoldShopProductInfo(JSONObject json) {
            super(json);
            final JSONArray products = json.optJSONArray("products");
            ArrayList<GoldCoinProductsEntity> goldCoinProductsList = new ArrayList<GoldCoinProductsEntity>();
            if (products != null) {
                for (int i = 0; i < products.length(); i++) {
                    //商品信息
                    final JSONObject jsonObject = products.optJSONObject(i);
                    GoldCoinProductsEntity entity = new GoldCoinProductsEntity();
                    entity.initSelf(jsonObject);
                    goldCoinProductsList.add(entity);
                }
            }

            this.goldCoinProductsEntities = goldCoinProductsList;
        }
    }
}
