/*
 * Changes how one user's private chat is treated. It sends the chosen setting to the server with a
 * PATCH request, then brings the IM shield and no-disturb lists in line with it. The list work
 * runs inside onParseData, so it starts only after the response is parsed. Each branch chains a
 * removal from one list before it adds to or removes from the other. Success reaches the listener
 * given to setCallBack, and results that arrive before it is set are dropped. A second method
 * fetches a user's pendant image and forwards it the same way.
 */
package com.pelnoren.chunk.controller.activity.chat.more

import android.content.Context
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.chat.ChatData
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.tencent.imsdk.v2.V2TIMValueCallback
import org.json.JSONObject

class ChatSettingMoreModel : ChatSettingMoreContract.IModel {
    /**
     * Set by setCallBack and null until then; every notification below is skipped while it is
     * null.
     */
    private var mCallBack: ChatSettingMoreContract.IModel.IRequestListListener? = null

    /**
     * The setting must be one of the IChatSettingTypeDef constants, because the same string is
     * sent to the server and matched below. Any other value still sends the request but changes no
     * list and reports nothing.
     */
    override fun changeUserChatSetting(context: Context, userId: Int, setting: String, isShowToast: Boolean) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Any>() {
            override fun onRequestSuccess(t: Any) {

            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {

            }

            // The IM list updates run here, after the server response is parsed, rather than in
            // onRequestSuccess.
            override fun onParseData(jsonObject: JSONObject?): Any {
                // Shared final step: it reports the change to the listener once the last IM call
                // in a chain succeeds. Its error path reports nothing.
                val callback: V2TIMValueCallback<Any> = object : V2TIMValueCallback<Any> {
                    override fun onSuccess(result: Any?) {
                        mCallBack?.onChangeMsgStatusSuccess(setting, isShowToast)
                    }

                    override fun onError(code: Int, desc: String?) {

                    }
                }
                // Shield and no-disturb exclude each other: leave the other list before joining one
                when (setting) {
                    // Example: a user already on no-disturb is first removed from that list, and
                    // only on success added to the shield list. An error from the removal is
                    // passed on to callback.
                    IChatSettingTypeDef.CHAT_SETTING_TYPE_SHIELD -> {
                        if (IMManagerParty.instance().extChat.isInDisturbList(userId)) {
                            IMManagerParty.instance().removeDisturbList(userId, object : V2TIMValueCallback<Any> {
                                override fun onSuccess(result: Any?) {
                                    IMManagerParty.instance().addShieldList(userId, false, callback)
                                }

                                override fun onError(code: Int, desc: String?) {
                                    callback.onError(code, desc)
                                }
                            })
                        } else {
                            IMManagerParty.instance().addShieldList(userId, false, callback)
                        }
                    }
                    // Normal clears both lists in turn, shield first and then no-disturb. When the
                    // user is on neither list, it reports success directly, so the listener is
                    // told once in every case.
                    IChatSettingTypeDef.CHAT_SETTING_TYPE_NORMAL -> {
                        if (IMManagerParty.instance().extChat.isInShieldList(userId)) {
                            IMManagerParty.instance().removeShieldList(userId, object : V2TIMValueCallback<Any> {
                                override fun onSuccess(result: Any?) {
                                    // The disturb check runs only after the shield removal
                                    // succeeds and reads the list state at that moment.
                                    if (IMManagerParty.instance().extChat.isInDisturbList(userId)) {
                                        IMManagerParty.instance().removeDisturbList(userId, callback)
                                    } else {
                                        mCallBack?.onChangeMsgStatusSuccess(setting, isShowToast)
                                    }
                                }

                                override fun onError(code: Int, desc: String?) {

                                }
                            })
                        } else {
                            if (IMManagerParty.instance().extChat.isInDisturbList(userId)) {
                                IMManagerParty.instance().removeDisturbList(userId, callback)
                            } else {
                                mCallBack?.onChangeMsgStatusSuccess(setting, isShowToast)
                            }
                        }
                    }
                    // No-disturb mirrors the shield case: leave the shield list first, then join
                    // the disturb list.
                    IChatSettingTypeDef.CHAT_SETTING_TYPE_NODISTURB -> {
                        if (IMManagerParty.instance().extChat.isInShieldList(userId)) {
                            IMManagerParty.instance().removeShieldList(userId, object : V2TIMValueCallback<Any> {
                                override fun onSuccess(result: Any?) {
                                    IMManagerParty.instance().addDisturbList(userId, false, callback)
                                }

                                override fun onError(code: Int, desc: String?) {

                                }
                            })
                        } else {
                            IMManagerParty.instance().addDisturbList(userId, false, callback)
                        }
                    }
                }
                return true
            }
        }).interfaceName("/v2/api/chat/user/setting")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("userId", userId.toString())
                .param("setting", setting)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn().enqueue()

    }

    /**
     * Loads the pendant for userId through ChatData and hands its sliceImage to the listener.
     */
    override fun requestUserPedant(context: Context, userId: Int) {
        ChatData(context).requestUserPendant(userId) {
            mCallBack?.onRequestUserPedantSucceed(it.sliceImage)
        }
    }

    /**
     * The presenter calls this when its view is created; a later call replaces the earlier
     * listener.
     */
    override fun setCallBack(callBack: ChatSettingMoreContract.IModel.IRequestListListener) {
        mCallBack = callBack
    }

    /**
     * Holds the allowed setting strings. These exact values go into the setting request parameter
     * and select the branch in changeUserChatSetting.
     */
    @Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.VALUE_PARAMETER)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class IChatSettingTypeDef {
        companion object {
            const val CHAT_SETTING_TYPE_NORMAL = "normal"
            const val CHAT_SETTING_TYPE_SHIELD = "shield"
            const val CHAT_SETTING_TYPE_NODISTURB = "noDisturb"
        }
    }
}
