/*
 * Handles the reply to marking a dress item or fragment as seen. The item's new flag is cleared,
 * the matching category in the model takes the server's flag, and the callback learns whether any
 * category still has something new.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.cosplay.DressCategoryRemindInfo
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import org.json.JSONObject

class NewItemRequestCallback(
    private val dressItemInfo: DressItemInfo,
    private val model: CosPlayModel,
    private val dressNewGotAssistCallback: CosPlayContract.IModel.IDressNewGotAssistCallback,
    private val isFragment: Boolean
) : OwnRequest.OwnRequestCallback<DressCategoryRemindInfo>() {

    override fun onRequestSuccess(remindInfo: DressCategoryRemindInfo) {
        dressItemInfo.setIsNewAcquired(false)
        var hasNewAcquired = false
        // The matching category is updated before its own flag is read, so the aggregate uses the
        // new value; it latches once any category is true.
        for (categoryInfo in model.categoriesList) {
            if (categoryInfo.categoryId == remindInfo.categoryId) {
                categoryInfo.setIsNewAcquired(remindInfo.hasNewAcquired())
            }
            if (!hasNewAcquired) {
                hasNewAcquired = categoryInfo.hasNewAcquired()
            }
        }
        // Null tells the callback the reply was not about fragments, as distinct from false.
        val fragmentNewAcquired: Boolean? = if (remindInfo.isFragment) {
            remindInfo.hasNewAcquired()
        } else {
            null
        }
        dressNewGotAssistCallback.onNewItemSuccess(hasNewAcquired, fragmentNewAcquired)
    }

    override fun onRequestFailed(errno: Int, errMsg: String?) {
        dressNewGotAssistCallback.onNewItemFail(errno, errMsg)
    }

    override fun onParseData(jsonObject: JSONObject?): DressCategoryRemindInfo? {
        if (jsonObject != null) {
            return DressCategoryRemindInfo(
                jsonObject.optInt("categoryId"),
                if (!isFragment) {
                    jsonObject.optInt("hasNewAcquired")
                } else {
                    jsonObject.optInt("hasNewFragment")
                },
                isFragment
            )
        }
        return null
    }


}
