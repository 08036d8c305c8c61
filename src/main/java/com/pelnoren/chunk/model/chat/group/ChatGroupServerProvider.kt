/*
 * Merges concurrent fetches of a chat group so that each group id, or each IM group id, has at
 * most one GET to /v2/api/group/chat/simple in flight. The first caller for an id creates a
 * callback queue, stores it in a map and enqueues the request. Later callers for the same id are
 * added to that queue. The result is handed to every queued callback from onParseData, and a
 * failure is handed to them from onRequestFailed, which runs as a background Task. The map entry
 * is removed at that point, so the next call for the id starts a new request. The two id kinds use
 * separate maps, each guarded by its own ReentrantLock, and only the group id path checks the
 * login state of provideUserId.
 */
package com.pelnoren.chunk.model.chat.group

import android.content.Context
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject
import party.xlog.android.sdk.LogApi
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ChatGroupServerProvider {

    /**
     * The locks and maps live in the companion object, so every ChatGroupServerProvider instance
     * shares the same in-flight requests. A call on one instance can therefore join a request
     * started by another.
     */
    companion object {

        /**
         * Guards every read and write of providingGroupIds, both when callers register and when
         * the result or failure drains the queue.
         */
        private val providingGroupIdsLock: ReentrantLock by lazy {
            ReentrantLock()
        }
        /**
         * Maps a group id to the callbacks waiting for its request. An entry exists only while a
         * request for that id is pending.
         */
        private val providingGroupIds: HashMap<String, LinkedBlockingQueue<GroupCallback>> by lazy {
            HashMap<String, LinkedBlockingQueue<GroupCallback>>()
        }

        /**
         * Guards providingIMGroupIds in the same way that providingGroupIdsLock guards the group
         * id map.
         */
        private val providingIMGroupIdsLock: ReentrantLock by lazy {
            ReentrantLock()
        }
        /**
         * Maps an IM group id to its waiting callbacks. This map is kept apart from
         * providingGroupIds, so the same group asked for by both ids sends two requests.
         */
        private val providingIMGroupIds: HashMap<String, LinkedBlockingQueue<GroupCallback>> by lazy {
            HashMap<String, LinkedBlockingQueue<GroupCallback>>()
        }

    }

    /**
     * Requests of the same group are merged: only the first one hits the server,
     * later callbacks wait in the queue for its result.
     */
    fun provideChatGroup(context: Context?, provideUserId: Int, groupId: String, callback: GroupCallback) {
        // An empty id or a missing context sends no request and creates no map entry. The callback
        // still gets (false, null, null), delivered asynchronously through a background Task.
        if (groupId.isEmpty() || context == null) {
            Task(-1) { _, _, _ ->
                callback.onProvideGroup(false, null, null)
            }.postToBackground()
        } else {
            providingGroupIdsLock.withLock {
                // The lookup, the insert and the offer all happen under one lock. Two threads
                // asking for the same id can therefore never both see null and both send a
                // request.
                var callbacks: LinkedBlockingQueue<GroupCallback>? = providingGroupIds[groupId]
                if (callbacks == null) {
                    // When provideUserId is not logged in, the callback is neither queued nor
                    // called. Only a report with flag 1 is sent.
                    if (BaseUserConfig.ins().isLogin(provideUserId)) {
                        callbacks = LinkedBlockingQueue<GroupCallback>()
                        callbacks.offer(callback)
                        providingGroupIds[groupId] = callbacks

                        OwnRequest.OwnRequestBuilder(context, object: OwnRequest.OwnRequestCallback<ChatGroupWithPersonalAttrsResponseEntity>() {
                            override fun onParseData(jsonObject: JSONObject?): ChatGroupWithPersonalAttrsResponseEntity? {
                                jsonObject ?: return null

                                // The response counts as a success only if both chatGroup and
                                // personalAttrs parse and validate. Otherwise the entity is
                                // dropped, and every waiter gets succeed false with both values
                                // null.
                                var chatGroupWithPersonalAttrsResponseEntity: ChatGroupWithPersonalAttrsResponseEntity? = ChatGroupWithPersonalAttrsResponseEntity(jsonObject)
                                if (!chatGroupWithPersonalAttrsResponseEntity!!.assertSelfNonNull()) {
                                    chatGroupWithPersonalAttrsResponseEntity = null
                                }

                                // This login check runs when the response arrives. If
                                // provideUserId has logged out by then, the method returns before
                                // it touches the map or any callback.
                                if (!BaseUserConfig.ins().isLogin(provideUserId)) {
                                    LogApi.ins().report("groupChatSD", HashMap<String, Any>(3).apply {
                                        this["requestUserId"] = provideUserId
                                        this["userId"] = BaseUserConfig.ins().userId
                                        this["flag"] = 3
                                    })
                                    return null
                                }

                                // The entry is removed before the callbacks run, so a caller
                                // arriving during delivery starts a fresh request. For example, if
                                // calls A, B and C for "g1" arrive before the response, the queue
                                // holds [A, B, C]. The response reaches all three with the same
                                // chatGroup and personalAttrs, and the next call for "g1" sends a
                                // new GET.
                                providingGroupIdsLock.withLock {
                                    val callbacks = providingGroupIds[groupId]
                                    providingGroupIds.remove(groupId)
                                    val callbacksIterator = callbacks?.iterator()
                                    if (callbacksIterator != null) {
                                        val succeed = chatGroupWithPersonalAttrsResponseEntity != null
                                        val chatGroup = chatGroupWithPersonalAttrsResponseEntity?.chatGroup
                                        val personalAttrs = chatGroupWithPersonalAttrsResponseEntity?.personalAttrs
                                        // Callbacks run while the lock is held. A callback that
                                        // re-enters provideChatGroup on the same thread gets the
                                        // lock again, because ReentrantLock allows it, and finds
                                        // no entry. Callers for other groups on other threads wait
                                        // until delivery ends.
                                        while (callbacksIterator.hasNext()) {
                                            val callback = callbacksIterator.next()
                                            if (callback == null) {
                                                callbacksIterator.remove()
                                                continue
                                            }
                                            // Login is checked again for each callback, so waiters
                                            // are skipped, and reported with flag 4, if the user
                                            // logged out while results were being handed out.
                                            if (BaseUserConfig.ins().isLogin(provideUserId)) {
                                                callback.onProvideGroup(succeed, chatGroup, personalAttrs)
                                            } else {
                                                LogApi.ins().report("groupChatSD", HashMap<String, Any>(3).apply {
                                                    this["requestUserId"] = provideUserId
                                                    this["userId"] = BaseUserConfig.ins().userId
                                                    this["flag"] = 4
                                                })
                                            }
                                            callbacksIterator.remove()
                                        }
                                    }
                                }

                                // onRequestSuccess is empty, so delivery to callers happens only
                                // in onParseData and onRequestFailed. The value returned here does
                                // not reach the callbacks.
                                return chatGroupWithPersonalAttrsResponseEntity
                            }

                            override fun onRequestFailed(errno: Int, errMsg: String?) {
                                // Failure handling is posted to a background Task, and the lock is
                                // taken inside that task. Every waiter for the id gets (false,
                                // null, null) while the user stays logged in. A logged-out state
                                // is reported with flag 2 instead.
                                Task(-1) { _, _, _ ->
                                    providingGroupIdsLock.withLock {
                                        val callbacks = providingGroupIds[groupId]
                                        providingGroupIds.remove(groupId)
                                        val callbacksIterator = callbacks?.iterator()
                                        if (callbacksIterator != null) {
                                            while (callbacksIterator.hasNext()) {
                                                val callback = callbacksIterator.next()
                                                if (callback == null) {
                                                    callbacksIterator.remove()
                                                    continue
                                                }
                                                if (BaseUserConfig.ins().isLogin(provideUserId)) {
                                                    callback.onProvideGroup(false, null, null)
                                                } else {
                                                    LogApi.ins().report("groupChatSD", HashMap<String, Any>(3).apply {
                                                        this["requestUserId"] = provideUserId
                                                        this["userId"] = BaseUserConfig.ins().userId
                                                        this["flag"] = 2
                                                    })
                                                }
                                                callbacksIterator.remove()
                                            }
                                            if (callbacks != null && callbacks.isEmpty()) {
                                                providingGroupIds.remove(groupId)
                                            }
                                        }
                                    }
                                }.postToBackground()
                            }

                            override fun onRequestSuccess(response: ChatGroupWithPersonalAttrsResponseEntity) {}

                        })
                                .interfaceName("/v2/api/group/chat/simple")
                                .httpMethodEnum(HttpMethodEnum.GET)
                                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                                .param("groupId", groupId)
                                .buildOwn()
                                .enqueue()
                    } else {
                        LogApi.ins().report("groupChatSD", HashMap<String, Any>(3).apply {
                            this["requestUserId"] = provideUserId
                            this["userId"] = BaseUserConfig.ins().userId
                            this["flag"] = 1
                        })
                    }
                } else {
                    // A pending request already exists for this id, so the callback only joins its
                    // queue and no new request is sent. If the user is not logged in, the callback
                    // is dropped and reported with flag 5.
                    if (BaseUserConfig.ins().isLogin(provideUserId)) {
                        callbacks.offer(callback)
                    } else {
                        LogApi.ins().report("groupChatSD", HashMap<String, Any>(3).apply {
                            this["requestUserId"] = provideUserId
                            this["userId"] = BaseUserConfig.ins().userId
                            this["flag"] = 5
                        })
                    }
                }
            }
        }
    }

    /**
     * Works like provideChatGroup but keyed by IM group id and with no login checks. Every queued
     * callback receives the parsed result or the failure.
     */
    fun provideChatGroupByIMGroupId(context: Context?, imGroupId: String, callback: GroupCallback) {
        if (imGroupId.isEmpty() || context == null) {
            Task(-1) { _, _, _ ->
                callback.onProvideGroup(false, null, null)
            }.postToBackground()
        } else {
            providingIMGroupIdsLock.withLock {
                var callbacks: LinkedBlockingQueue<GroupCallback>? = providingIMGroupIds[imGroupId]
                if (callbacks == null) {
                    // The first caller for this IM group id creates the queue and sends the
                    // request. Callers that arrive before the result only join the queue, in the
                    // else branch below.
                    callbacks = LinkedBlockingQueue<GroupCallback>()
                    callbacks.offer(callback)
                    providingIMGroupIds[imGroupId] = callbacks

                    OwnRequest.OwnRequestBuilder(context, object: OwnRequest.OwnRequestCallback<ChatGroupWithPersonalAttrsResponseEntity>() {
                        override fun onParseData(jsonObject: JSONObject?): ChatGroupWithPersonalAttrsResponseEntity? {
                            jsonObject ?: return null

                            var chatGroupWithPersonalAttrsResponseEntity: ChatGroupWithPersonalAttrsResponseEntity? = ChatGroupWithPersonalAttrsResponseEntity(jsonObject)
                            if (!chatGroupWithPersonalAttrsResponseEntity!!.assertSelfNonNull()) {
                                chatGroupWithPersonalAttrsResponseEntity = null
                            }

                            // The same drain as the group id path: the entry is removed, then each
                            // waiter gets the shared result while providingIMGroupIdsLock is held.
                            providingIMGroupIdsLock.withLock {
                                val callbacks = providingIMGroupIds[imGroupId]
                                providingIMGroupIds.remove(imGroupId)
                                val callbacksIterator = callbacks?.iterator()
                                if (callbacksIterator != null) {
                                    val succeed = chatGroupWithPersonalAttrsResponseEntity != null
                                    val chatGroup = chatGroupWithPersonalAttrsResponseEntity?.chatGroup
                                    val personalAttrs = chatGroupWithPersonalAttrsResponseEntity?.personalAttrs
                                    while (callbacksIterator.hasNext()) {
                                        val callback = callbacksIterator.next()
                                        if (callback == null) {
                                            callbacksIterator.remove()
                                            continue
                                        }
                                        callback.onProvideGroup(succeed, chatGroup, personalAttrs)
                                        callbacksIterator.remove()
                                    }
                                }
                            }

                            return chatGroupWithPersonalAttrsResponseEntity
                        }

                        override fun onRequestFailed(errno: Int, errMsg: String?) {
                            // Failure is delivered off the caller's thread. Each queued callback
                            // gets (false, null, null), and the entry is cleared so a later call
                            // can retry.
                            Task(-1) { _, _, _ ->
                                providingIMGroupIdsLock.withLock {
                                    val callbacks = providingIMGroupIds[imGroupId]
                                    providingIMGroupIds.remove(imGroupId)
                                    val callbacksIterator = callbacks?.iterator()
                                    if (callbacksIterator != null) {
                                        while (callbacksIterator.hasNext()) {
                                            val callback = callbacksIterator.next()
                                            if (callback == null) {
                                                callbacksIterator.remove()
                                                continue
                                            }
                                            callback.onProvideGroup(false, null, null)
                                            callbacksIterator.remove()
                                        }
                                        if (callbacks != null && callbacks.isEmpty()) {
                                            providingIMGroupIds.remove(imGroupId)
                                        }
                                    }
                                }
                            }.postToBackground()
                        }

                        override fun onRequestSuccess(response: ChatGroupWithPersonalAttrsResponseEntity) {}

                    })
                            .interfaceName("/v2/api/group/chat/simple")
                            .httpMethodEnum(HttpMethodEnum.GET)
                            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                            .param("imGroupId", imGroupId)
                            .setURLParamValueURLEncode(true)
                            .buildOwn()
                            .enqueue()
                } else {
                    callbacks.offer(callback)
                }
            }
        }
    }

    /**
     * Receives the outcome of a provide call. When succeed is true, both chatGroup and
     * chatGroupPersonalAttrs are non-null and valid. When it is false, both are null.
     */
    interface GroupCallback {
        fun onProvideGroup(succeed: Boolean, chatGroup: AbsChatGroupEntity?, chatGroupPersonalAttrs: ChatGroupPersonalAttrsEntity?)
    }

}
