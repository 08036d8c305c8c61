/*
 * Loads the AI chat member list with a GET request that shows no loading indicator, and reports
 * the outcome through the given callback. onParseData turns the response JSON into entities and,
 * as a side effect, saves the config of three known members in the BaseUserConfig singleton.
 * onRequestSuccess passes its list straight to the callback. Failures reach the callback with no
 * error details.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.list

import android.content.Context
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.chat.ai.entity.AIChatConfigEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class AiChatListModel : AiChatListContract.IModel {
    override fun onLoadAiList(context: Context, callback: AiChatListContract.IModel.ILoadAiListCallback) {
        OwnRequest.OwnRequestBuilder(
                context,
                object : OwnRequest.OwnRequestCallback<List<AiChatEntity>>() {
                    override fun onRequestSuccess(chatMemberList: List<AiChatEntity>) {
                        callback.onLoadAiListSuccess(chatMemberList)
                    }

                    override fun onParseData(jsonObject: JSONObject?): List<AiChatEntity>? {
                        // A null response yields null, while a missing or empty "list" array
                        // yields an empty list.
                        if (jsonObject == null) return null
                        val jsonArray = jsonObject.optJSONArray("list")
                        var aiChatEntity: AiChatEntity
                        var aiChatConfigEntity: AIChatConfigEntity
                        val aiChatEntities = ArrayList<AiChatEntity>()
                        if (jsonArray != null && jsonArray.length() > 0) {
                            val length = jsonArray.length()
                            for (i in 0 until length) {
                                val jsonObj = jsonArray.optJSONObject(i)
                                // A config is built for every element, but it is stored only for
                                // valid entries whose id matches one of the three cases below.
                                aiChatConfigEntity = AIChatConfigEntity(jsonObj)
                                aiChatEntity = AiChatEntity(jsonObj)
                                // An element that fails this check is skipped entirely: its config
                                // is not saved and it is not added to the list.
                                if (aiChatEntity.assertSelfNonNull()) {
                                    // Known AI members carry fixed negative user ids; store each one's config
                                    when (aiChatEntity.userId) {
                                        -8 ->
                                            BaseUserConfig.ins().setAiCzxConfig(aiChatConfigEntity)
                                        -7 ->
                                            BaseUserConfig.ins().setAiXiaoTiConfig(aiChatConfigEntity)
                                        -5 ->
                                            BaseUserConfig.ins().setAiXiaoPaConfig(aiChatConfigEntity)
                                        else -> {
                                        }
                                    }
                                    // Members with any other id are still added, only without a
                                    // saved config, and the response order is kept.
                                    aiChatEntities.add(aiChatEntity)
                                }
                            }
                        }
                        return aiChatEntities
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        // errno and errMsg are dropped, so the view cannot tell one failure from
                        // another.
                        callback.onLoadAiListFailed()
                    }
                })
                .interfaceName("/api/ai/chat/members")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }

}
