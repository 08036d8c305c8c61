/*
 * Parses the server's reply to a dress check into a DressSaveInfo and forwards exactly one of
 * three outcomes to the check callback. onParseData runs first. It resolves item ids from the
 * reply against the sparse array of known items given at construction, and onRequestSuccess then
 * picks a single callback method from its result. Request errors go to onDressCheckFail instead.
 * Known shop items are repriced in place, so the array's entries change as a side effect of
 * parsing.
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

class DressCheckRequestCallback(
    private val callback: CosPlayContract.IModel.IDressCheckCallback,
    private val dressItemInfo: SparseArray<DressItemInfo>?
) : OwnRequest.OwnRequestCallback<DressSaveInfo>() {

    /**
     * The outcomes are exclusive and checked in priority order: a non-empty unbuyable list wins
     * over purchase info, and the check is reported as passed only when neither is present.
     */
    override fun onRequestSuccess(dressSaveInfo: DressSaveInfo) {
        if (!dressSaveInfo.cannotBuyAssistList.isNullOrEmpty()) {
            callback.onDisabledPurchase(dressSaveInfo.cannotBuyAssistList)
        } else if (dressSaveInfo.enablePurchaseInfo != null) {
            callback.onEnablePurchase(dressSaveInfo.enablePurchaseInfo)
        } else {
            callback.onDressCheckSuccess()
        }
    }

    override fun onRequestFailed(errno: Int, errMsg: String?) {
        callback.onDressCheckFail(errno, errMsg)
    }

    override fun onParseData(jsonObject: JSONObject?): DressSaveInfo? {
        // A null body parses to null rather than to an empty DressSaveInfo.
        if (jsonObject == null) return null

        var disabledPurchase: ArrayList<DressItemInfo>? = null
        val disabledPurchaseJSONArray = jsonObject.optJSONArray("disabledPurchase")
        // The list stays null when the array is missing or empty or no item map was supplied; each
        // id is looked up as a key in the map.
        if (disabledPurchaseJSONArray != null && disabledPurchaseJSONArray.length() > 0 && dressItemInfo != null) {
            disabledPurchase = ArrayList(disabledPurchaseJSONArray.length())
            for (i in 0 until disabledPurchaseJSONArray.length()) {
                disabledPurchase.add(dressItemInfo.get(disabledPurchaseJSONArray.optInt(i)))
            }
        }

        var enablePurchaseInfo: EnablePurchaseInfo? = null
        val enablePurchaseJSONObject = if (jsonObject.has("enablePurchase")) {
            jsonObject.optJSONObject("enablePurchase")
        } else {
            null
        }
        if (enablePurchaseJSONObject != null) {
            val totalPrice = enablePurchaseJSONObject.optInt("gold")
            val hasVipTotalPrice = enablePurchaseJSONObject.optInt("vipGold")
            val itemsJSONArray = enablePurchaseJSONObject.optJSONArray("items")
            // Each classifyId maps to a one-element list holding the last itemId seen for it, so a
            // later item with the same classifyId replaces an earlier one.
            val buyInfoItems = HashMap<String, ArrayList<Int>>()
            var buyAssistList: ArrayList<DressItemInfo>? = null
            if (itemsJSONArray != null) {
                val buyInfoAssistList = ArrayList<BuyInfo>()
                for (i in 0 until itemsJSONArray.length()) {
                    val itemsJSONObject = itemsJSONArray.optJSONObject(i)
                    val classifyId = itemsJSONObject.optString("classifyId")
                    val itemId = itemsJSONObject.optInt("itemId")
                    buyInfoAssistList.add(
                        BuyInfo(
                            classifyId,
                            itemId,
                            itemsJSONObject.optInt("gold"),
                            itemsJSONObject.optInt("vipGold")
                        )
                    )
                    val itemIds = ArrayList<Int>(1)
                    itemIds.add(itemId)
                    buyInfoItems[classifyId] = itemIds
                }
                // Items whose id is absent from the map are dropped, so buyAssistList can be
                // shorter than the items array; it stays null without the array or the map.
                if (buyInfoAssistList.isNotEmpty() && dressItemInfo != null) {
                    buyAssistList = ArrayList(buyInfoAssistList.size)
                    for (buyInfo in buyInfoAssistList) {
                        val assistInfo = dressItemInfo.get(buyInfo.itemId) ?: continue
                        buyAssistList.add(
                            if (assistInfo is DressShopItemInfo) {
                                // A DressShopItemInfo here is the same instance stored in the map,
                                // so setting its prices also updates the map's entry.
                                assistInfo.gold = buyInfo.price
                                assistInfo.vipGold = buyInfo.vipGold
                                assistInfo
                            } else {
                                // Item ids not in the map are skipped, so assistInfo is not
                                // null here.
                                assistInfo.toShopItemInfo(buyInfo.price, buyInfo.vipGold)
                            }
                        )
                    }
                }
            }
            enablePurchaseInfo = EnablePurchaseInfo(totalPrice, hasVipTotalPrice, buyInfoItems, buyAssistList)
        }

        // dressInfo is passed through as raw JSON, and is null when the key is absent.
        val dressInfo = jsonObject.optJSONObject("dressInfo")
        return DressSaveInfo(disabledPurchase, enablePurchaseInfo, dressInfo)
    }

}
