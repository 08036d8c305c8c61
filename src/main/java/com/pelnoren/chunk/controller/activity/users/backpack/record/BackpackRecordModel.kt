/*
 * Fetches backpack records from the record endpoint with GET, sending offsetTime as a parameter.
 * It parses the response's "items" array into BackpackRecordInfo objects. Results and errors go to
 * the callback stored by setCallBack, and are dropped if none is set.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.record

import android.app.Activity

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.users.backpack.info.BackpackRecordInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class BackpackRecordModel : BackpackRecordContract.BackpackRecordIModel {

    /**
     * Holds a single listener, so a later setCallBack replaces the earlier one.
     */
    private var mCallback: BackpackRecordContract.BackpackRecordIModel.DateCallback? = null

    override fun request(activity: Activity ,offsetTime: Long) {
        val request = OwnRequest.OwnRequestBuilder(activity, object : OwnRequest.OwnRequestCallback<ArrayList<BackpackRecordInfo>>() {
            override fun onRequestSuccess(info: ArrayList<BackpackRecordInfo>) {
                // offsetTime is captured from the request call, which lets the receiver match this
                // reply to the offset it asked for.
                mCallback?.onSuccess(info,offsetTime)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onError(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): ArrayList<BackpackRecordInfo>? {
                // A null response parses to null instead of an empty list.
                jsonObject?: return null
                val dataList = ArrayList<BackpackRecordInfo>()
                val jsonArray = jsonObject.optJSONArray("items")
                // A missing "items" array gives an empty list. An element that is not an object
                // still adds a record, with all fields null, because BackpackRecordInfo accepts
                // null.
                jsonArray?.let {
                    for (i in 0 until it.length()) {
                        dataList.add(BackpackRecordInfo(it.optJSONObject(i)))
                    }
                }
                return dataList
            }

        })
                .interfaceName("/api/user/backpack/record/v2")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offsetTime", offsetTime.toString())
                .isShowToast(true)
                .buildOwn()
        request.enqueue()
    }

    override fun setCallBack(callback: BackpackRecordContract.BackpackRecordIModel.DateCallback) {
        mCallback  = callback
    }


}
