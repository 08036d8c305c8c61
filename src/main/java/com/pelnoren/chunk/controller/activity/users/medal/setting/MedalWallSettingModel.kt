/*
 * Performs the network calls for the medal-wall screen and reports each outcome to the single
 * Callback stored by setCallback. onRequestMyWall fetches the user's owned medals, and
 * onRequestMyWallSetting posts the chosen medals for one wall. Both parse the reply off the
 * callback's success path and also store the walls in BaseUserConfig, so other code that reads the
 * user's wall sees the latest server state even if no callback is set. Each request is skipped
 * silently when no Context is given.
 */
package com.pelnoren.chunk.controller.activity.users.medal.setting

import android.content.Context
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.dialog.user.panel.entity.medals.GoldenMedalPanelEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import org.json.JSONObject

class MedalWallSettingModel : MedalWallSettingContract.IModel {
    /**
     * Nullable; with no callback set, requests still run and still update BaseUserConfig, but no
     * result is delivered.
     */
    private var call: MedalWallSettingContract.IModel.Callback? = null


    override fun setCallback(call: MedalWallSettingContract.IModel.Callback) {
        this.call = call
    }

    override fun onRequestMyWallSetting(act: Context?, id: Int, medals: ArrayList<SimpleMedalWallEntity>?) {
        // A null Context means no request is built and no callback fires.
        if (act == null) return
        OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<GoldenMedalPanelEntity>() {
            override fun onParseData(jsonObject: JSONObject?): GoldenMedalPanelEntity? {
                if (jsonObject == null) return null
                // Each wall list stays null unless its JSON array is present and non-empty, so an
                // empty server array and a missing one give the same null.
                var chatArea: ArrayList<SimpleMedalWallEntity>? = null
                var profilePage: ArrayList<SimpleMedalWallEntity>? = null
                var medals = jsonObject.optJSONObject("medals")
                var jsonArray = medals?.optJSONArray("chatArea")
                // Array items that are not JSON objects are skipped, so the list may be shorter
                // than the array.
                if (jsonArray != null && jsonArray.length() != 0) {
                    chatArea = java.util.ArrayList()
                    var i = 0
                    val len = jsonArray.length()
                    while (i < len) {
                        var jsonItem = jsonArray.optJSONObject(i)
                        if (jsonItem != null) {
                            chatArea.add(SimpleMedalWallEntity(jsonItem))
                        }
                        i++
                    }
                }
                jsonArray = medals?.optJSONArray("profilePage")
                if (jsonArray != null && jsonArray.length() != 0) {
                    profilePage = java.util.ArrayList()
                    var i = 0
                    val len = jsonArray.length()
                    while (i < len) {
                        var jsonItem = jsonArray.optJSONObject(i)
                        if (jsonItem != null) {
                            profilePage.add(SimpleMedalWallEntity(jsonItem))
                        }
                        i++
                    }
                }

                var entity = GoldenMedalPanelEntity(chatArea, profilePage)
                // Stores the server's view of both walls after a save, before onRequestSuccess
                // reports the id back.
                BaseUserConfig.ins().setUserWall(entity)
                return entity
            }

            override fun onRequestSuccess(entity: GoldenMedalPanelEntity) {
                if (call != null) {
                    call?.onReceivedMyWallSettingSucceed(id)
                }
            }

            // Save failures are passed to the callback through onReceivedMyWallSettingFailed.
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                if (call != null) {
                    call?.onReceivedMyWallSettingFailed(id, errno, errMsg)
                }
            }

        })?.interfaceName("/v2/api/medal/display/setting")?.httpMethodEnum(HttpMethodEnum.POST)
                ?.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)?.apply {
                    // Maps the wall id to the position name the server expects: 1 is chatArea and
                    // 2 is profilePage; for any other id no position parameter is sent.
                    when (id) {
                        1 -> {
                            param("position", "chatArea")
                        }
                        2 -> {
                            param("position", "profilePage")
                        }
                        else -> {
                        }
                    }
                }?.apply {
                    // Only medal ids are sent, in list order, as a JSON array string; for example
                    // ids 7 and 9 give "[7,9]". A null or empty list sends no medals parameter at
                    // all.
                    if (medals != null && medals.isNotEmpty()) {
                        var jsonArray = JSONArray()
                        medals.forEach {
                            jsonArray.put(it.medalId)
                        }
                        param("medals", jsonArray.toString())
                    }
                    isShowToast(true)
                }?.buildOwn()?.enqueue()
    }

    /**
     * Loads only the medals the user owns (onlyGot=1) with a GET that shows no loading indicator.
     */
    override fun onRequestMyWall(act: Context?) {
        if (act == null) return

        OwnRequest.OwnRequestBuilder(act, object : OwnRequest.OwnRequestCallback<MedalWallEntity>() {
            override fun onParseData(jsonObject: JSONObject?): MedalWallEntity? {
                if (jsonObject == null) return null

                var entity = MedalWallEntity(jsonObject)

                // Copies the two wall lists from the parsed entity into BaseUserConfig, the same
                // way a save does.
                BaseUserConfig.ins().setUserWall(GoldenMedalPanelEntity(entity.chatArea, entity.profilePage))
                return entity
            }


            override fun onRequestSuccess(entity: MedalWallEntity) {
                if (call != null) {
                    call?.onReceivedMyWallSucceed(entity)
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                if (call != null) {
                    call?.onReceivedMyWallFailed(errno, errMsg)
                }
            }

        })?.apply {
            interfaceName("/v2/api/medal/my/wall")
            httpMethodEnum(HttpMethodEnum.GET)
            httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            param("onlyGot", "1")
            isShowToast(true)
        }?.buildOwn()?.enqueue()

    }

}
