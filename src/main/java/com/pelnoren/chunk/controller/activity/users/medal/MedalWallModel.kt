/*
 * Fetches the user's full medal wall and sends a DELETE that clears the medal notification, both
 * through OwnRequest builders. Parsing a wall response also stores its chatArea and profilePage
 * values in BaseUserConfig, so the user config changes as a side effect of loading. Only the wall
 * request reports to the registered callback.
 */
package com.pelnoren.chunk.controller.activity.users.medal

import android.content.Context
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class MedalWallModel : MedalWallContract.IModel {
    override fun setCallback(call: MedalWallContract.IModel.Callback) {
        this.call = call
    }

    /**
     * Stays null until setCallback runs. Wall results that arrive before then are dropped.
     */
    private var call: MedalWallContract.IModel.Callback? = null

    override fun onRequestMyWall(act: Context?) {
        // With a null context, nothing is sent and the callback never fires.
        if (act == null) return
        OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<MedalWallEntity>() {
            override fun onRequestSuccess(entity: MedalWallEntity) {
                call?.onReceivedMyWallSucceed(entity)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                call?.onReceivedMyWallFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): MedalWallEntity? {
                // Whenever a non-null body is parsed, the user config is overwritten with this
                // response's chatArea and profilePage.
                return jsonObject?.let { MedalWallEntity(it).apply{ 
                        BaseUserConfig.ins().setUserWall(GoldenMedalPanelEntity(this.chatArea, this.profilePage))
                } }
            }
        }).interfaceName("/v2/api/medal/my/wall")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("onlyGot", "0")
                .isShowToast(true).buildOwn().enqueue()
    }

    override fun onRequestMyWallNotification(act: Context?) {
        if (act == null) return
        // Both handlers are empty, so the outcome of the notification request is neither reported
        // nor retried.
        val builder = OwnRequest.OwnRequestBuilder(act, object : OwnRequest.SimpleCallback() {

            override fun onRequestFailed(errno: Int, errMsg: String?) {

            }

            override fun onRequestSuccess(o: Any) {

            }
        })

        (builder
                .interfaceName("/v2/api/medal/user/notification")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                ).isShowToast(true)
                .buildOwn()
                .enqueue()
    }


}
