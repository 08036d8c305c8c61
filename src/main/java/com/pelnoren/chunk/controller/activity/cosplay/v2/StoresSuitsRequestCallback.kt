/*
 * Loads pages of store suits into the model's cosPlayStoreSuitsInfo and reports the merged result
 * to the store callback. Parsing takes the VIP discount from the model.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.dress.CosPlayStoreSuitsInfo
import org.json.JSONObject

class StoresSuitsRequestCallback(
    private val offset: Int,
    private val model: CosPlayModel,
    private val callback: CosPlayContract.IModel.OnRequestDressStoresCallback
) : OwnRequest.OwnRequestCallback<CosPlayStoreSuitsInfo>() {

    override fun onRequestSuccess(storesInfos: CosPlayStoreSuitsInfo) {
        // Offset 0 replaces the cached info. A later page appends its list, or becomes the cache
        // if none exists yet.
        if (offset == 0) {
            model.cosPlayStoreSuitsInfo = storesInfos
        } else {
            if (model.cosPlayStoreSuitsInfo == null) {
                model.cosPlayStoreSuitsInfo = storesInfos
            } else {
                model.cosPlayStoreSuitsInfo?.list?.addAll(storesInfos.list)
            }
        }
        // The last argument is this page's size; for example, 20 cached plus 10 new reports the
        // 30-item merge and 10.
        callback.onDressStoreListSuccess(offset, model.cosPlayStoreSuitsInfo, storesInfos.list.size)
    }

    override fun onRequestFailed(errno: Int, errMsg: String?) {
        callback.onDressStoreListFail(offset, errno, errMsg)
    }

    override fun onParseData(jsonObject: JSONObject?): CosPlayStoreSuitsInfo? {
        if (jsonObject == null) return null
        return CosPlayStoreSuitsInfo(model.mVipDiscount, jsonObject)
    }

}
