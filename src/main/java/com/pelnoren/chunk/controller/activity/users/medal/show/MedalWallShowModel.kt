/*
 * Fetches one medal's level list with a GET request and passes the parsed result to the registered
 * callback. The parse step turns the JSON reply into a category string and a list of entities. The
 * success path forwards them together with the levelId the caller asked for; that levelId is never
 * sent to the server and is only echoed back. Without a prior setCallback, both outcomes are
 * silently dropped.
 */
package com.pelnoren.chunk.controller.activity.users.medal.show

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.users.medal.show.entity.MedalWallsShowEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class MedalWallShowModel : MedalWallShowContract.IModel {
    private var call: MedalWallShowContract.IModel.Callback? = null
    override fun setCallback(call: MedalWallShowContract.IModel.Callback) {
        this.call = call
    }

    override fun onRequestMyWallShow(act: Context?, medalId: Int, levelId: Int, userId: String?) {
        // With no context no request is built, so neither callback method is ever called for this
        // call.
        if (act == null) return
        val builder =
            OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<Pair<String, ArrayList<MedalWallsShowEntity>>>() {
                override fun onRequestSuccess(entity: Pair<String, ArrayList<MedalWallsShowEntity>>) {
                    // levelId comes from the enclosing call, so the presenter can pick which level
                    // of the list to show first.
                    call?.onReceivedMyWallShowSucceed(entity.first, entity.second, levelId)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    call?.onReceivedMyWallShowFailed(errno, errMsg)
                }

                override fun onParseData(jsonObject: JSONObject?): Pair<String, ArrayList<MedalWallsShowEntity>>? {
                    if (jsonObject == null) return null
                    val arrayList = ArrayList<MedalWallsShowEntity>()
                    // optString gives an empty string rather than null when the key is missing.
                    val category = jsonObject.optString("category")

                    // A missing list yields an empty list, which the presenter reports to the view
                    // as the empty case.
                    val array = jsonObject.optJSONArray("list")
                    if (array != null) {
                        val len = array.length()
                        for (i in 0 until len) {
                            val item = array.optJSONObject(i)
                            // Entries that are not JSON objects are skipped, so list indices can
                            // be lower than the positions in the server's array.
                            if (item != null) {
                                arrayList.add(MedalWallsShowEntity(item))
                            }
                        }
                    }
                    return Pair(category, arrayList)
                }
            }).interfaceName("/v2/api/medal/detail")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("medalId", medalId.toString())
        // A null userId, used for the signed-in user's own wall, leaves the parameter out
        // entirely.
        if (userId != null) {
            builder.param("userId", userId)
        }

        builder.isShowToast(true)
            .buildOwn().enqueue()
    }
}
