/*
 * Fetches the chorus star list with a GET request and turns the "feeds" array of the reply into
 * BaseMoodInfo items. Success or failure is passed to the callback stored by setCallback.
 */
package com.pelnoren.chunk.controller.activity.chorus

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import org.json.JSONObject

class ChorusStarModel : ChorusStarContract.IModel {
    /**
     * Stays null until setCallback runs, and the safe calls drop any reply that arrives before
     * then.
     */
    private var mCallback: ChorusStarContract.IModel.IRequestChorusListListener? = null

    override fun requestChorusStarList(context: Context) {
        OwnRequest.OwnRequestBuilder(context,object : OwnRequest.OwnRequestCallback<MutableList<BaseMoodInfo>>() {
            // A null body yields null and a body without "feeds" yields an empty list. Otherwise
            // each array element becomes one BaseMoodInfo, so three feeds give three items.
            override fun onParseData(jsonObject: JSONObject?): MutableList<BaseMoodInfo>? {
                if (jsonObject== null) return null
                var jsonArray: JSONArray? = jsonObject.optJSONArray("feeds")
                if (jsonArray == null) return ArrayList(0)
                val list: MutableList<BaseMoodInfo> = ArrayList(jsonArray.length())
                for (i in 0 until jsonArray.length()) {
                    list.add(BaseMoodInfo(jsonArray.optJSONObject(i)))
                }
                return list
            }
            override fun onRequestSuccess(t: MutableList<BaseMoodInfo>) {
                mCallback?.onChorusStarListSuccess(t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onChorusStarListFailed(errno, errMsg)
            }
        })
            .interfaceName("/v2/api/chorus/star")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn()
            .enqueue()
    }

    override fun setCallback(callback: ChorusStarContract.IModel.IRequestChorusListListener) {
        this.mCallback = callback
    }
}
