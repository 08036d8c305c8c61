/*
 * Turns the dress info reply into a list of DressItemInfo, one per entry in the items array, and
 * passes either that list or the error to the dress info callback.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import org.json.JSONObject

class DressInfoRequestCallback(
    private val callback: CosPlayContract.IModel.IDressInfoCallback
) : OwnRequest.OwnRequestCallback<List<DressItemInfo>>() {

    override fun onRequestSuccess(assistList: List<DressItemInfo>) {
        callback.onDressInfoSuccess(assistList)
    }

    override fun onRequestFailed(errno: Int, errMsg: String?) {
        callback.onDressInfoFailed(errno, errMsg)
    }

    override fun onParseData(jsonObject: JSONObject?): List<DressItemInfo>? {
        if (jsonObject == null) return null

        // A missing items array yields an empty list, not null; only a null body gives null.
        val assistList = ArrayList<DressItemInfo>()

        val itemsJSONArray = jsonObject.optJSONArray("items")
        if (itemsJSONArray != null) {
            for (i in 0 until itemsJSONArray.length()) {
                assistList.add(DressItemInfo(itemsJSONArray.optJSONObject(i)))
            }
        }

        return assistList
    }

}
