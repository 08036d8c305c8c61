/*
 * Turns the server's reply to a save-dress request into a DressSaveInfo and routes it to one save
 * callback. onParseData runs first and builds the result from three optional JSON parts: ids that
 * cannot be bought, a purchase offer, and the saved dress info. onRequestSuccess then picks a
 * single callback by priority, and onRequestFailed passes errors straight through. Item ids from
 * the reply are looked up in the shared dressItemInfoList, and both built lists are passed to
 * cosPlayModel.orderById.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import android.util.SparseArray

import com.pelnoren.chunk.app.cosplay.info.DressSaveInfo
import com.pelnoren.chunk.app.cosplay.info.EnablePurchaseInfo
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.cosplay.BuyInfo
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.chunk.model.cosplay.DressShopItemInfo

import org.json.JSONObject

class CosPlayModelSaveDressBuilder(private val saveDressCallback: CosPlayContract.IModel.ISaveDressCallback,
                                   private val dressItemInfoList: SparseArray<DressItemInfo>,
                                   private val cosPlayModel: CosPlayModel) : OwnRequest.OwnRequestCallback<DressSaveInfo>() {
    override fun onRequestSuccess(o: DressSaveInfo) {
        val cannotBuyAssistList = o.cannotBuyAssistList
        val enablePurchaseInfo = o.enablePurchaseInfo
        // Blocked items win over an offer: a reply that has both a non-empty disabledPurchase list
        // and enablePurchase only reaches onDisabledPurchase. onSaveSuccess runs only when neither
        // is present.
        if (null != cannotBuyAssistList && cannotBuyAssistList.isNotEmpty()) {
            saveDressCallback.onDisabledPurchase(cannotBuyAssistList)
        } else if (null != enablePurchaseInfo) {
            saveDressCallback.onEnablePurchase(enablePurchaseInfo)
        } else {
            saveDressCallback.onSaveSuccess(o.dressInfo)
        }
    }

    override fun onRequestFailed(errno: Int, errMsg: String?) {
        saveDressCallback.onSaveFail(errno, errMsg)
    }

    override fun onParseData(jsonObject: JSONObject?): DressSaveInfo? {
        // A null object yields null, and no list or offer is built.
        if (null == jsonObject) {
            return null
        }
        val array = jsonObject.optJSONArray("disabledPurchase")
        var canNotBuyList: ArrayList<DressItemInfo>? = null
        if (null != array && array.length() > 0) {
            canNotBuyList = ArrayList<DressItemInfo>(array.length())
            (0 until  array.length()).forEach {
                canNotBuyList.add(dressItemInfoList[array.optInt(it)])
            }
            cosPlayModel.orderById(canNotBuyList)
        }
        val enablePurchase = if (jsonObject.has("enablePurchase")) jsonObject.optJSONObject("enablePurchase") else null
        var enablePurchaseInfo: EnablePurchaseInfo? = null
        if (null != enablePurchase) {
            // A missing gold or vipGold reads as 0 through optInt, and the same holds for each
            // item's prices below.
            val gold = enablePurchase.optInt("gold")
            val vipGold = enablePurchase.optInt("vipGold")
            var buyInfoList: ArrayList<DressItemInfo>? = null
            val dressItemJsonArray = enablePurchase.optJSONArray("items")
            val itemIdMap = HashMap<String, ArrayList<Int>>()
            if (null != dressItemJsonArray) {
                var infos: ArrayList<BuyInfo>? = ArrayList<BuyInfo>(dressItemJsonArray.length())
                (0 until  dressItemJsonArray.length()).forEach {
                    val jsonObject = dressItemJsonArray.optJSONObject(it)
                    val classifyId = jsonObject.optString("classifyId")
                    val itemId = jsonObject.optInt("itemId")
                    infos!!.add(BuyInfo(classifyId, itemId, jsonObject.optInt("gold"), jsonObject.optInt("vipGold")))
                    val itemIdList = ArrayList<Int>(1)
                    itemIdList.add(itemId)
                    // itemIdMap keeps one single-element list per classifyId, so a repeated
                    // classifyId keeps only its last itemId. For example, items ("3",12) then
                    // ("3",15) give {"3": [15]}, while buyInfoList still gets both items.
                    itemIdMap[classifyId] = itemIdList
                }
                if (infos!!.isNotEmpty()) {
                    buyInfoList = ArrayList<DressItemInfo>(infos!!.size)
                    for (info in infos!!) {
                        var itemInfo = dressItemInfoList[info.itemId]
                        // An item that is already a DressShopItemInfo gets its prices overwritten
                        // in place, which also changes the entry held in dressItemInfoList. Any
                        // other item is turned into a new shop item that carries the offered
                        // prices.
                        if (itemInfo is DressShopItemInfo) {
                            itemInfo.gold = info.price
                            itemInfo.vipGold = info.vipGold
                        } else {
                            itemInfo = itemInfo!!.toShopItemInfo(info.price, info.vipGold)
                        }
                        buyInfoList.add(itemInfo)
                    }
                }
            }
            cosPlayModel.orderById(buyInfoList)
            enablePurchaseInfo = EnablePurchaseInfo(gold, vipGold, itemIdMap, buyInfoList)
        }
        val dressInfo = jsonObject.optJSONObject("dressInfo")
        return DressSaveInfo(canNotBuyList, enablePurchaseInfo, dressInfo)
    }
}
