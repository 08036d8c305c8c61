/*
 * Loads pages of dress fragments into the model's shared assistFragmentList and reports the whole
 * accumulated list to the fragment callback. onParseData builds DressFragmentItemInfo entries that
 * are marked as coming from the fragment list. onRequestSuccess then merges them and computes one
 * reminder flag over every entry.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.model.cosplay.DressFragmentItemInfo
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import org.json.JSONObject

class FragmentListRequestCallback(
    private val offset: Int,
    private val model: CosPlayModel,
    private val callback: CosPlayContract.IModel.IRequestFragmentCallback
) : OwnRequest.OwnRequestCallback<List<DressItemInfo>>() {

    override fun onRequestSuccess(list: List<DressItemInfo>) {
        // Offset 0 marks a first page, so the cached list is replaced instead of appended to.
        if (offset == 0) {
            model.assistFragmentList.clear()
        }
        // isNotEmpty describes only this page, not the accumulated list.
        val isNotEmpty = !CollectionUtils.isEmpty(list)
        model.assistFragmentList.addAll(list)
        var hasNewFragment = false
        var hasFragmentReadyToCompound = false
        // Each flag latches once true. The reminder is true if any item is newly acquired or has
        // fragmentNumber at least numberOfCompound, for example 5 held of 5 needed.
        for (item in model.assistFragmentList) {
            if (!hasNewFragment) {
                hasNewFragment = item.isNewAcquired
            }
            if (!hasFragmentReadyToCompound) {
                hasFragmentReadyToCompound = item.fragmentNumber >= item.numberOfCompound
            }
        }
        callback.onRequestFragmentSuccess(model.assistFragmentList, isNotEmpty, hasNewFragment || hasFragmentReadyToCompound)
    }

    override fun onRequestFailed(errno: Int, errMsg: String?) {
        callback.onRequestFragmentFailed(offset, errno, errMsg)
    }

    override fun onParseData(jsonObject: JSONObject?): List<DressItemInfo>? {
        if (jsonObject == null) {
            // A null body yields an empty page rather than null.
            return ArrayList<DressItemInfo>(1)
        }
        val list = ArrayList<DressItemInfo>()
        val suffixOfFragment = jsonObject.optString("suffixOfFragment")
        val jsonArray = jsonObject.optJSONArray("items")
        if (jsonArray != null) {
            for (i in 0 until jsonArray.length()) {
                val info = DressFragmentItemInfo(jsonArray.optJSONObject(i), suffixOfFragment)
                info.setIsFromFragmentList(true)
                list.add(info)
            }
        }
        return list
    }

}
