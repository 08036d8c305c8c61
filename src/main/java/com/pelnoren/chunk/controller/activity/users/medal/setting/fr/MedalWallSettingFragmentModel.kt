/*
 * Fetches the current user's medal wall from the server, asking only for medals already got and
 * narrowing by category when one is given. The response is parsed in the request callback and
 * stored in the shared user config. It is then handed to whatever Callback was registered through
 * setCallback.
 */
package com.pelnoren.chunk.controller.activity.users.medal.setting.fr

import android.content.Context
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class MedalWallSettingFragmentModel : MedalWallSettingFragmentContract.IModel {

    override fun setCallback(call: MedalWallSettingFragmentContract.IModel.Callback) {
        this@MedalWallSettingFragmentModel.call = call
    }

    override fun onRequestMyWall(act: Context?, categories: WallCategoriesEntity?) {
        // Without a Context no request is built, so neither the success nor the failure callback
        // is sent.
        if (act == null) {
            return
        }

        val request = OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<MedalWallEntity>(){
            override fun onParseData(`object`: JSONObject?): MedalWallEntity? {
                if (`object` == null) {
                    return null
                }

                val entity = MedalWallEntity(`object`)
                // Cache the user's wall configuration for the medal panel.
                BaseUserConfig.ins().userWall = GoldenMedalPanelEntity(entity.chatArea, entity.profilePage)
                return entity
            }

            override fun onRequestSuccess(entity: MedalWallEntity) {
                call?.onReceivedMyWallSucceed(entity)
            }

            override fun onRequestFailed(errno: Int, message: String?) {
                call?.onReceivedMyWallFailed(errno, message)
            }

        }).interfaceName("/v2/api/medal/my/wall")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("onlyGot", "1")
        // A null category leaves onlyGot as the request's only parameter.
        if (categories != null) {
            request.param("category", categories.category)
        }
        request.isShowToast(true).buildOwn().enqueue()

    }

    /**
     * Null until setCallback is called; results that arrive before then are dropped by the safe
     * calls.
     */
    private var call: MedalWallSettingFragmentContract.IModel.Callback? = null

}
