/*
 * Fetches another user's medal wall with a queued GET request and passes the parsed result or the
 * error to the callback last set. setCallback has to run before onRequestOtherWall, because each
 * callback call is null-safe and results are silently dropped when no callback is set.
 */
package com.pelnoren.chunk.controller.activity.users.medal.ohter

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.users.medal.ohter.entity.MedalWallOtherEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class MedalWallOtherModel : MedalWallOtherContract.IModel {

    /**
     * Only the latest callback set receives results; replacing it drops the earlier one.
     */
    private var call: MedalWallOtherContract.IModel.Callback? = null

    override fun setCallback(callback: MedalWallOtherContract.IModel.Callback?) {
        call = callback
    }

    override fun onRequestOtherWall(act: Context?, userId: Int) {
        // A null context or a userId of -1 skips the request entirely, so no callback ever fires
        // for that call.
        if (act == null || userId == -1) return
        // The request sends userId as a string parameter, shows no loading indicator and registers
        // error code 471003 with filterErrorCode, the same code the presenter maps to the limits
        // failure. It is enqueued, so results come back later through the callbacks below.
        OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<MedalWallOtherEntity>() {

            override fun onParseData(jsonObject: JSONObject?): MedalWallOtherEntity? {
                // A null JSON body gives a null entity instead of an empty one.
                return if (jsonObject == null) null else MedalWallOtherEntity(jsonObject)
            }

            override fun onRequestSuccess(entity: MedalWallOtherEntity) {
                call?.onReceivedOtherWallSucceed(entity)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                call?.onReceivedOtherWallFailed(errno, errMsg)
            }
        }).interfaceName("/v2/api/medal/other/wall")
                .httpMethodEnum(HttpMethodEnum.GET)
                .filterErrorCode(471003)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("userId", userId.toString())
                .isShowToast(true)
                .buildOwn()
                .enqueue()
    }
}
