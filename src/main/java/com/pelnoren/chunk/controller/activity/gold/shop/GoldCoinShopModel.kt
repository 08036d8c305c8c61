/*
 * Sends the gold coin shop's three network requests through OwnRequest and hands each outcome to
 * one stored callback. Every request is queued with enqueue, so results arrive later through
 * anonymous callbacks. These callbacks capture the call's arguments and pass them back unchanged.
 * Results are delivered only if setModelDataCallback has been called first; until then the safe
 * calls on mModelCallback drop them.
 */
package com.pelnoren.chunk.controller.activity.gold.shop

import android.content.Context

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinAwardsEntity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinShopEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class GoldCoinShopModel : GoldCoinShopContract.IModel {

    /**
     * Null until setModelDataCallback runs. Every result path reads it at delivery time, so a
     * callback replaced mid-request receives that request's result.
     */
    private var mModelCallback: GoldCoinShopContract.IModel.IModelCallback? = null

    /**
     * 分页
     */
    override fun requestGoldCoinShopData(
        context: Context,
        source: String,
        classifyId: Int,
        offset: Int,
        isRefreshPack: Boolean
    ) {
        // isRefreshPack never reaches the server; it only decides, in the presenter, where the
        // result goes.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<GoldCoinShopEntity>() {
            override fun onRequestSuccess(info: GoldCoinShopEntity) {
                // offset and classifyId come from the call, not the response, so the receiver
                // knows which page and classification this answers.
                mModelCallback?.onReceivedShopListSuccess(
                    offset,
                    classifyId,
                    info.classifies,
                    info.products,
                    info.pack,
                    isRefreshPack
                )
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mModelCallback?.onReceivedShopListFailed(classifyId, errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): GoldCoinShopEntity {
                return GoldCoinShopEntity(jsonObject)
            }

        }).interfaceName("/api/gold/shop/products").httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).apply {
                // Parameters are sent only when they differ from the defaults. Offset 0,
                // classifyId -1 and an empty source send none, while offset 20 and classifyId 3
                // send offset=20 and classifyId=3.
                if (offset > 0) {
                    param("offset", offset.toString())
                }
                if (classifyId != -1) {
                    param("classifyId", classifyId.toString())
                }
                if (source.isNotEmpty()) {
                    param("source", source)
                }
            }

            .buildOwn().enqueue()

    }

    /**
     * 领取大礼包
     */
    override fun requestReceiveGift(
        context: Context,
        awardId: Int,
        coinAwardsEntity: GoldCoinAwardsEntity
    ) {
        // Uses a raw JSON callback; optInt yields 0 for a missing kdNum or exchangeKdNum.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(jsonObject: JSONObject) {
                val kdNum = jsonObject.optInt("kdNum")
                val exchangeKdNum = jsonObject.optInt("exchangeKdNum")
                // Marks the caller's own entity as received before notifying, so anything showing
                // that entity sees the claimed state.
                coinAwardsEntity.setIsReceived(1)
                mModelCallback?.onReceivedGiftSuccess(kdNum, coinAwardsEntity, exchangeKdNum)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mModelCallback?.onReceivedGiftFailed(errno, errMsg)

            }

        }).interfaceName("/api/gold/shop/pack/awards").httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .param("awardId", awardId.toString())
            .buildOwn().enqueue()

    }

    override fun requestProductDetail(context: Context, productId: Int) {

        OwnRequest.OwnRequestBuilder(context,
            object : OwnRequest.OwnRequestCallback<GoldCoinProductDetailEntity>() {

                override fun onRequestSuccess(entity: GoldCoinProductDetailEntity) {
                    mModelCallback?.onReceivedDetailSuccess(entity)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mModelCallback?.onReceivedDetailFailed(errno, errMsg)

                }

                // Returns null when the body is null. Otherwise it builds the entity and, as a
                // side effect of parsing, stores sendCharm (0 if absent) in BaseUserConfig.
                override fun onParseData(jsonObject: JSONObject?): GoldCoinProductDetailEntity? {
                    return jsonObject?.let {
                        return GoldCoinProductDetailEntity(it).apply {
                            //缓存自己魅力值
                            BaseUserConfig.ins().setCharmValue(jsonObject.optInt("sendCharm", 0))
                        }
                    }

                }
            }).interfaceName("/api/gold/shop/product").httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .param("productId", productId.toString())
            .buildOwn().enqueue()

    }


    override fun setModelDataCallback(callback: GoldCoinShopContract.IModel.IModelCallback) {
        mModelCallback = callback
    }
}
