/*
 * Holds the in-memory state of the group chat screen and issues its network requests. Messages
 * live in two lists, each behind its own ReentrantLock: untrusted messages, which are prepended in
 * batches and sit in front, and trusted messages, where older pages are prepended and new messages
 * appended. Trusted messages are marked with trustType 2 when added, and the oldest trusted
 * message's type can be read back. Page requests report back through the caller's
 * ConversationMessagesGroupCallback, while a disturb-state change goes to the single registered
 * RequestSubscriber. The draft text and subscriber are plain fields without locking.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import android.content.Context
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.chat.detail.ConversationGroupMessagesResponseEntity
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupServerProvider
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject
import java.util.concurrent.locks.ReentrantLock

class GroupChatModel: GroupChatContract.IModel {
    /**
     * Not guarded by a lock, unlike the message lists.
     */
    private var mSavedText: CharSequence? = null
    private val mTrustedMessagesLock = ReentrantLock()
    /**
     * Null until the first save or append; index 0 is the oldest message, and new messages are
     * added at the end.
     */
    private var mTrustedMessages: ArrayList<AbsGroupChatMessage>? = null
    private val mUntrustedMessagesLock = ReentrantLock()
    /**
     * Stays non-empty once set, because only non-empty batches are stored and they only grow until
     * dropUntrustedMessages nulls it.
     */
    private var mUntrustedMessages: ArrayList<AbsGroupChatMessage>? = null
    /**
     * Single slot; the disturb request's success is delivered only to whoever holds it when the
     * response arrives.
     */
    private var mSubscriber: GroupChatContract.IModel.RequestSubscriber? = null

    override fun subscribeRequest(subscriber: GroupChatContract.IModel.RequestSubscriber): Subscription {
        // Overwrites any earlier subscriber, which then stops receiving notifications.
        this.mSubscriber = subscriber
        return RequestSubscription(this, subscriber)
    }

    override fun saveText(text: CharSequence) {
        mSavedText = text
    }

    override fun provideSavedText(): CharSequence? {
        return mSavedText
    }

    override fun saveTrustedMessages(messages: ArrayList<AbsGroupChatMessage>) {
        mTrustedMessagesLock.lock()
        try {
            // The caller's list object itself becomes the trusted list, so later appends also
            // change that list.
            mTrustedMessages = messages
        } finally {
            mTrustedMessagesLock.unlock()
        }
    }

    override fun requestConversationMessages(
        c: Context,
        groupId: String,
        msg: AbsGroupChatMessage?,
        callback: GroupChatContract.IModel.ConversationMessagesGroupCallback
    ) {
        val requestBuilder = OwnRequest.OwnRequestBuilder<ConversationGroupMessagesResponseEntity>(
            c,
            object : OwnRequest.OwnRequestCallback<ConversationGroupMessagesResponseEntity>() {
                override fun onRequestSuccess(response: ConversationGroupMessagesResponseEntity) {
                    callback.onRequestSucceedMainThread(groupId, msg, response)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    // Only 460017 takes the no-family path; every other code goes to
                    // onRequestFailed with its message.
                    if (errno == 460017) {
                        callback.onRequestNoFamilyFailed()
                    } else {
                        callback.onRequestFailed(groupId, msg, errno, errMsg)
                    }
                }

                // If assertSelfNonNull fails, null is returned and the worker-thread success
                // callback is skipped.
                override fun onParseData(jsonObject: JSONObject?): ConversationGroupMessagesResponseEntity? {
                    return ConversationGroupMessagesResponseEntity(groupId, jsonObject).takeIf {
                        it.assertSelfNonNull()
                    }?.also {
                        callback.onRequestSucceedWorkerThread(groupId, msg, it)
                    }
                }
            }
        ).interfaceName("/v2/api/group/chat/messages")
            .httpMethodEnum(HttpMethodEnum.GET)
            .filterErrorCode(460017)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("groupId", groupId)
        // For example, a message with mesSeq 120 adds startSeq=120; with no message the parameter
        // is left out.
        msg?.let {
            requestBuilder.param("startSeq", it.mesSeq.toString())
        }
        requestBuilder.isShowToast(false).buildOwn().enqueue()
    }

    override fun appendOldUntrustedLocalMessages(messages: ArrayList<AbsGroupChatMessage>?) {
        // Both null and an empty list skip the whole block, keeping the current untrusted list.
        messages?.takeIf { it.size > 0 }?.also {
            mUntrustedMessagesLock.lock()
            try {
                val oldMessages = mUntrustedMessages
                // The incoming list becomes the store and receives the older entries via addAll,
                // so for a held list [E, F] and an incoming [C, D] the result is [C, D, E, F].
                mUntrustedMessages = it
                oldMessages?.let { someOldMessage -> // 如果在旧消息会话中存在尚待确认的更新的消息，需要放入新设置的未信任的消息集合中
                    mUntrustedMessages?.addAll(someOldMessage)
                }
            } finally {
                mUntrustedMessagesLock.unlock()
            }
        }
    }

    override fun provideOldestTrustedMessageTrustType(): Int {
        mTrustedMessagesLock.lock()
        return try {
            if (mTrustedMessages.isNullOrEmpty()) {
                // 3 is what callers see both before any trusted message exists and after an empty
                // list was saved.
                3
            } else {
                mTrustedMessages!![0].trustType
            }
        } finally {
            mTrustedMessagesLock.unlock()
        }
    }

    override fun appendOldTrustedMessages(messages: ArrayList<AbsGroupChatMessage>) {
        mTrustedMessagesLock.lock()
        try {
            val oldMessages = mTrustedMessages
            // Copied here, unlike saveTrustedMessages, so the caller's list is left unchanged.
            mTrustedMessages = ArrayList(messages)
            if (oldMessages != null && oldMessages.size > 0) {
                oldMessages[0].trustType = 2
                // 原有集合的第一条消息更新信任类型后，原有消息接在新插入的历史消息之后
                mTrustedMessages?.addAll(oldMessages)
            }
        } finally {
            mTrustedMessagesLock.unlock()
        }
    }

    override fun provideTrustedMessages(): ArrayList<AbsGroupChatMessage> {
        mTrustedMessagesLock.lock()
        return try {
            // A new list is returned so callers can iterate without holding the lock; the message
            // objects themselves are shared.
            mTrustedMessages?.let { ArrayList(it) } ?: ArrayList()
        } finally {
            mTrustedMessagesLock.unlock()
        }
    }

    override fun dropUntrustedMessages() {
        mUntrustedMessagesLock.lock()
        try {
            mUntrustedMessages = null
        } finally {
            mUntrustedMessagesLock.unlock()
        }
    }

    override fun requestModifyDisturbState(
        c: Context,
        groupId: String?,
        disturb: Boolean
    ) {
        // A null or empty groupId sends nothing, and the subscriber is not told.
        if (!groupId.isNullOrEmpty()) {
            OwnRequest.OwnRequestBuilder(
                c,
                object : OwnRequest.OwnRequestCallback<Long>() {
                    override fun onRequestSuccess(updateTime: Long) {
                        // Read from mSubscriber at response time, so a subscriber replaced or
                        // cleared meanwhile does not get this result.
                        mSubscriber?.onReceivedModifyDisturbStateSucceed(disturb, updateTime)
                    }

                    override fun onParseData(jsonObject: JSONObject?): Long? {
                        if (jsonObject == null) return null
                        // optLong yields 0 when updateTime is missing or not numeric.
                        return jsonObject.optLong("updateTime")
                    }

                    // Failures are not reported to anyone.
                    override fun onRequestFailed(errno: Int, errMsg: String?) {}
                })
                .interfaceName("/v2/api/user/group/setting")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("groupId", groupId)
                .param("mute", if (disturb) "1" else "0")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
        }
    }

    override fun silenceSyncChatGroup(act: Context,groupId: String) {
      ChatGroupServerProvider().provideChatGroup(act, BaseUserConfig.ins().userIdInt,groupId,object :ChatGroupServerProvider.GroupCallback{
            override fun onProvideGroup(
                succeed: Boolean,
                chatGroup: AbsChatGroupEntity?,
                chatGroupPersonalAttrs: ChatGroupPersonalAttrsEntity?
            ) {
                // The result is forwarded only when the fetch succeeded and both the group and the
                // personal attributes are present; any other result is dropped.
                if (succeed && chatGroup != null && chatGroupPersonalAttrs != null ){
                    IMManagerParty.instance().extChat.callSyncChatGroupAttributes(chatGroup,chatGroupPersonalAttrs)
                }
            }

        })
    }

    override fun provideOldestMessage(): AbsGroupChatMessage? {
        var oldestMsg: AbsGroupChatMessage? = null
        // The two locks are taken one after the other and never nested, so no lock order between
        // them has to be kept.
        mUntrustedMessagesLock.lock() // 未信任消息在集合的前方，需要优先检测
        try {
            oldestMsg = mUntrustedMessages?.firstOrNull()
        } finally {
            mUntrustedMessagesLock.unlock()
        }
        if (oldestMsg == null) {
            mTrustedMessagesLock.lock()
            try {
                oldestMsg = mTrustedMessages?.firstOrNull()
            } finally {
                mTrustedMessagesLock.unlock()
            }
        }
        return oldestMsg
    }

    override fun appendNewTrustedMessage(
        message: AbsGroupChatMessage?,
        processDuplicateMessage: Boolean
    ): Boolean {
        // A null message skips the block and falls to the elvis branch, returning false.
        message?.also {
            mTrustedMessagesLock.lock()
            try {
                if (mTrustedMessages == null) {
                    // 信任的消息集合尚未创建时，新建集合并添加消息
                    mTrustedMessages = ArrayList()
                    // Every message added by this method gets trustType 2, whichever branch adds
                    // it.
                    it.trustType = 2
                    mTrustedMessages?.add(it)
                } else {
                    if (!processDuplicateMessage) {// 不需要检查重复添加就直接在末尾添加
                        it.trustType = 2
                        mTrustedMessages?.add(it)
                    } else {
                        // The scan runs from the newest entry backwards and stops at the first
                        // stored message that isEarlierThan the new one. For a list [A, B, C]
                        // where only A is earlier, C and B are compared with isSameMessage, then
                        // the scan stops at A. A message not found that way is appended at the end
                        // regardless of where it would fall in time.
                        var duplicate = false
                        mTrustedMessages?.also { someTrusted ->
                            for (index in someTrusted.size - 1 downTo 0) {
                                val savedMsg = someTrusted[index]
                                if (savedMsg.isEarlierThan(it)) {
                                    // 发现早于待处理消息的消息，不用继续检查
                                    break
                                }
                                if (savedMsg.isSameMessage(it)) {
                                    // 发现重复，无需继续遍历
                                    duplicate = true
                                    break
                                }
                            }
                        }
                        if (!duplicate) {
                            it.trustType = 2
                            mTrustedMessages?.add(it)
                        } else {
                            // Returning here still runs the finally block, so the lock is
                            // released.
                            return false
                        }
                    }
                }
            } finally {
                mTrustedMessagesLock.unlock()
            }
        } ?: return false
        // Reached only when the message was added.
        return true
    }

    /**
     * Ties a Subscription to the model's single subscriber slot.
     */
    private class RequestSubscription(
        observer: GroupChatModel,
        subscriber: GroupChatContract.IModel.RequestSubscriber
    ) : SubscriptionImpl<GroupChatModel, GroupChatContract.IModel.RequestSubscriber>(
        observer, subscriber
    ) {
        override fun isUnsubscribed(
            observer: GroupChatModel,
            subscriber: GroupChatContract.IModel.RequestSubscriber
        ): Boolean {
            // A subscription counts as ended as soon as the slot holds a different subscriber or
            // null.
            return observer.mSubscriber != subscriber
        }

        override fun unsubscribe(
            observer: GroupChatModel,
            subscriber: GroupChatContract.IModel.RequestSubscriber
        ) {
            // Clears the slot without checking which subscriber currently holds it.
            observer.mSubscriber = null
        }
    }
}
