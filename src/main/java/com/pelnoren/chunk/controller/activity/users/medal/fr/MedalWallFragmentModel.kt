/*
 * Fetches the user's medal wall from the server and hands the parsed result to whichever callback
 * was last set. Parsing also stores the chat-area and profile-page parts of the reply in the
 * shared user config, so that config is replaced on every successful parse. A request can be
 * narrowed to one category; without a category it is sent without that parameter.
 */
package com.pelnoren.chunk.controller.activity.users.medal.fr

import android.content.Context

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class MedalWallFragmentModel:MedalWallFragmentContract.IModel {

    /**
     * Null until setCallback runs; replies that arrive before then reach no one.
     */
    private var call:MedalWallFragmentContract.IModel.Callback?=null

    override fun setCallback(call: MedalWallFragmentContract.IModel.Callback) {
        this.call = call
    }

    override fun onRequestMyWall(act: Context?, categories: WallCategoriesEntity?) {
        // Without a context no request is sent and neither callback fires, so a caller waiting on
        // a reply gets none.
        act?:return
        OwnRequest.OwnRequestBuilder(act, object :OwnRequest.OwnRequestCallback<MedalWallEntity>(){
            override fun onRequestSuccess(entity: MedalWallEntity) {
                call?.onReceivedMyWallSucceed(entity)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                call?.onReceivedMyWallFailed(errno,errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): MedalWallEntity? {
                // A missing JSON body yields null instead of an entity, and the shared config is
                // left unchanged.
                jsonObject?:return null
                val entity = MedalWallEntity(jsonObject)
                BaseUserConfig.ins().userWall = GoldenMedalPanelEntity(entity.chatArea,entity.profilePage)
                return entity
            }
        })
                .interfaceName("/v2/api/medal/my/wall") //个人信息我的徽章
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("onlyGot","0")
                .apply {
                    // A null category sends the request with only the onlyGot parameter.
                    categories?.let {
                        this.param("category",it.getCategory())
                    }
                }
                .isShowToast(true)
                .buildOwn()
                .enqueue()
    }
}
