/*
 * Wraps each chat-screen request in an OwnRequest builder and reports the outcome to the one
 * RequestSubscriber registered through subscribeRequest. Every callback reads mSubscriber when its
 * response arrives, so a subscriber that is removed or replaced mid-request gets nothing further.
 * Config and reply-status results are pushed from onParseData while onRequestSuccess stays empty,
 * and an entity that fails assertSelfNonNull produces neither a success call nor a failure call.
 * The config request also keeps a version-keyed JSON copy in the HelperUtils app instance, so an
 * unchanged version reuses the cached hot questions and categories.
 */
package com.pelnoren.chunk.controller.activity.chat.ai

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.im.message.ai.AIChatTextMessage
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.model.chat.ai.AIChatConfigEntity
import com.pelnoren.chunk.model.chat.ai.AIChatReplyResponseEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class AIChatDetailModel : AIChatDetailContract.IModel {
    /**
     * Single listener slot: subscribeRequest overwrites it, so only the latest subscriber receives
     * results.
     */
    private var mSubscriber: AIChatDetailContract.IModel.RequestSubscriber? = null

    /**
     * The returned handle reports itself unsubscribed as soon as another subscriber takes the
     * slot.
     */
    override fun subscribeRequest(subscriber: AIChatDetailContract.IModel.RequestSubscriber): Subscription {
        mSubscriber = subscriber
        return RequestSubscription(this, subscriber)
    }

    /**
     * Makes no network call and ignores the activity argument; it reports success with true
     * straight away to the current subscriber.
     */
    override fun requestAI2ChatInformation(provideFragmentAct: FragmentActivity?) {
        mSubscriber?.onRequestAI2ChatInformationSucceedInWorkerThread(true)
    }

    override fun requestAIChatInformation(context: Context?) {
        // A null context fails at once with errno 2 and an empty message, and no request is
        // queued.
        if (context == null) {
            mSubscriber?.onRequestAIChatInformationFailed(2, "")
            return
        }

        // Read once before sending, so the version sent as a parameter and the version compared in
        // onParseData come from the same snapshot; first is the version and second is the config
        // JSON.
        val cachedAiChatConfigPair = HelperUtils.getHelperAppInstance().getAIChatConfig()
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<AIChatConfigEntity>() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mSubscriber?.onRequestAIChatInformationFailed(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): AIChatConfigEntity? {
                if (jsonObject == null) {
                    return null
                }
                val result = AIChatConfigEntity(jsonObject)
                // An entity that fails this check is still returned to the request machinery, but
                // the subscriber hears nothing.
                if (result.assertSelfNonNull()) {
                    val version = result.version
                    // A matching version means the server sent no fresh lists, so the hot
                    // questions and categories come from the cached JSON when it is present.
                    if (version == cachedAiChatConfigPair?.first && cachedAiChatConfigPair?.second?.isNotBlank() == true) {
                        result.updateHotQuestionsAndCategories(AIChatConfigEntity(JSONObject(cachedAiChatConfigPair.second!!)))
                    } else {
                        // A different version, or a blank cached JSON, replaces the cache with
                        // this response; for example, cached version "a1" and response version
                        // "a2" stores the "a2" JSON.
                        HelperUtils.getHelperAppInstance().setAIChatConfig(result.version, jsonObject.toString())
                    }
                    // Success is signalled here because onRequestSuccess is empty, and only after
                    // the cache has been merged or saved.
                    mSubscriber?.onRequestAIChatInformationSucceedInWorkerThread(true, result)
                }
                return result
            }

            override fun onRequestSuccess(response: AIChatConfigEntity) = Unit

        })
                .interfaceName("/api/chatai/config")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).apply {
                    // The version parameter is sent only when both the cached version and the
                    // cached JSON are non-blank, so a partial cache produces a full request.
                    if (cachedAiChatConfigPair?.first?.isNotBlank() == true && cachedAiChatConfigPair?.second?.isNotBlank() == true) {
                        param("version", cachedAiChatConfigPair?.first)
                    }
                }
                .buildOwn()
                .enqueue()
    }

    override fun requestMessageStatus(context: Context?, message: AbsAIChatMessage) {
        if (context == null) {
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<AIChatReplyResponseEntity>() {
            // Failures are dropped, so the subscriber only ever hears of a valid reply.
            override fun onRequestFailed(errno: Int, errMsg: String?) = Unit

            override fun onParseData(jsonObject: JSONObject?): AIChatReplyResponseEntity? {
                if (jsonObject == null) {
                    return null
                }
                val result = AIChatReplyResponseEntity(jsonObject)
                if (result.assertSelfNonNull()) {
                    mSubscriber?.onRequestMessageStatusSucceed(message, result)
                    return result
                }
                return result
            }

            override fun onRequestSuccess(response: AIChatReplyResponseEntity) = Unit

        })
                .interfaceName("/api/chatai/reply")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("chatId", message.chatId.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    /**
     * Fire-and-forget POST: IgnoreCallback discards the result, a null context skips the request
     * without notice, and index is sent as the id parameter.
     */
    override fun requestXiaopaReport(context: Context?, index: Int) {
        if (context == null) return
        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                .interfaceName("/api/xiaopa/welcome/report")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("id", index.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    override fun requestAi2MessageStatus(context: Context?, aiId: Int, message: AbsAIChatMessage) {
        if (context == null) {
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<AIChatReplyResponseEntity>() {
            override fun onRequestFailed(errno: Int, errMsg: String?) = Unit

            override fun onParseData(jsonObject: JSONObject?): AIChatReplyResponseEntity? {
                val result = AIChatReplyResponseEntity(jsonObject)
                // Status is read from the raw JSON; a null object gives null, which falls through
                // to the validity check on an entity built from null.
                val code = jsonObject?.optInt("status")
                // Status 2 triggers only the failure tips, even when the parsed entity is valid,
                // so a status of 2 with full reply data still delivers no reply.
                if (code == 2) {
                    mSubscriber?.onRequestMessageStatusFailedTips()
                } else {
                    if (result.assertSelfNonNull()) {
                        mSubscriber?.onRequestMessageStatusSucceed(message, result)
                        return result
                    }
                }
                return result
            }

            override fun onRequestSuccess(response: AIChatReplyResponseEntity) = Unit

        })
                .interfaceName("/api/ai/chat/reply")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("aiId", aiId.toString())
                .param("chatId", message.chatId.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    override fun requestAi2QuestionFeedback(context: Context?, aiId: Int, message: AbsAIChatMessage, impression: Boolean) {
        if (context == null) {
            mSubscriber?.onRequestAi2QuestionFeedbackFailed(2, "")
            return
        }
        // isLike is sent as 1 for a positive impression and 2 otherwise; on success the same
        // message and impression are passed back to the subscriber.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(response: JSONObject?) {
                mSubscriber?.onRequestAi2QuestionFeedbackSucceed(message, impression)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mSubscriber?.onRequestAi2QuestionFeedbackFailed(errno, errMsg)
            }
        })
                .interfaceName("/api/ai/chat/question/feedback")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("aiId", aiId.toString())
                .param("chatId", message.chatId.toString())
                .param("isLike", (if (impression) 1 else 2).toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    /**
     * Uses PATCH with the default loading indicator, while the other requests here show none.
     */
    override fun requestAi2ChangeReply(context: Context?, aiId: Int, message: AbsAIChatMessage, reply: String) {
        if (context == null) {
            mSubscriber?.onRequestAi2ChangeReplyFailed(2, "")
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<String>() {
            override fun onRequestSuccess(replyString: String) {
                // Only text messages get the new reply text and updateChange; any other message
                // type is still reported as succeeded, unchanged.
                if (message is AIChatTextMessage) {
                    message.text = replyString
                    message.updateChange()
                }
                mSubscriber?.onRequestAi2ChangeReplySucceed(message)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mSubscriber?.onRequestAi2ChangeReplyFailed(errno, errMsg)
            }

            // The parsed value is the reply field, and a null JSON object yields null.
            override fun onParseData(jsonObject: JSONObject?): String? {
                return jsonObject?.optString("reply")
            }
        })
                .interfaceName("/api/ai/chat/reply")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("chatId", message.chatId.toString())
                .param("reply", reply)
                .param("aiId", aiId.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    override fun requestAi2ChangeReplyChange(context: Context?, aiId: Int, message: AbsAIChatMessage) {
        if (context == null) {
            mSubscriber?.onRequestAi2ChangeReplyChangeFailed(message, 2, "")
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Int>() {
            override fun onRequestSuccess(remainChangeCount: Int) {
                mSubscriber?.onRequestAi2ChangeReplyChangeSucceed(message, remainChangeCount)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mSubscriber?.onRequestAi2ChangeReplyChangeFailed(message, errno, errMsg)
            }

            // optInt returns 0 when changeTimes is missing, so an absent field reports zero
            // remaining changes.
            override fun onParseData(jsonObject: JSONObject?): Int? {
                return jsonObject?.optInt("changeTimes")
            }
        })
                .interfaceName("/api/ai/chat/reply/change")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("chatId", message.chatId.toString())
                .param("aiId", aiId.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    /**
     * Handle returned by subscribeRequest, which ties one subscriber to this model's single slot.
     */
    private class RequestSubscription(observer: AIChatDetailModel, subscriber: AIChatDetailContract.IModel.RequestSubscriber) : SubscriptionImpl<AIChatDetailModel, AIChatDetailContract.IModel.RequestSubscriber>(observer, subscriber) {
        /**
         * Counts as unsubscribed once the slot holds anything other than this subscriber,
         * including null.
         */
        override fun isUnsubscribed(observer: AIChatDetailModel, subscriber: AIChatDetailContract.IModel.RequestSubscriber): Boolean = observer.mSubscriber != subscriber

        /**
         * Empties the slot, so later responses from any pending request reach no subscriber.
         */
        override fun unsubscribe(observer: AIChatDetailModel, subscriber: AIChatDetailContract.IModel.RequestSubscriber) {
            observer.mSubscriber = null
        }
    }
}
