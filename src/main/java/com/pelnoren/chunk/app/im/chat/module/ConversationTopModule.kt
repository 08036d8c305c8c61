/*
 * Keeps the signed-in user's pinned ("top") conversations in step with the server: it fetches the
 * pinned list, and it pins or unpins a single user or group chat. Results go to every subscriber
 * in a shared queue, and pin and unpin also report to an optional per-call listener. initUser must
 * run before pinning or unpinning, because both refuse to proceed while the stored user id is 0.
 * release clears that id and the subscriber queue. Each subscription keeps only a weak reference
 * back to the module, which it uses to take itself out of the queue.
 */
package com.pelnoren.chunk.app.im.chat.module

import android.content.Context
import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.model.chat.recent.TopConversationEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import org.json.JSONObject

class ConversationTopModule {

    /**
     * Only the list request is kept here; pin and unpin requests are built, enqueued and not
     * stored.
     */
    private var mOwnRequestGetTops: OwnRequest? = null

    /**
     * 0 means no user. Pin and unpin read this once at their start and pass that copy to the
     * subscriber callbacks, so a later release or initUser does not change the id reported for a
     * request already sent.
     */
    @Volatile
    private var mUserId: Int = 0

    /**
     * While this is true, a second list request returns at once without notifying anyone. It is
     * set before the request is enqueued and cleared in onRequestEnd.
     */
    @Volatile
    private var isTopListRequestingServer = false

    fun initUser(userId: Int) {
        this.mUserId = userId
    }

    /**
     * A null context is reported to subscribers as errno 0 and nothing is sent. Otherwise this
     * issues a GET for the full pinned list.
     */
    fun requestConversationsTops(context: Context?) {
        if (isTopListRequestingServer) return
        if (context == null) {
            requestTopsFail(this, 0, "context = null")
            return
        }
        isTopListRequestingServer = true
        mOwnRequestGetTops = OwnRequest.OwnRequestBuilder(
            context, object : OwnRequest.OwnRequestCallback<ArrayList<TopConversationEntity>>() {
                override fun onRequestSuccess(t: ArrayList<TopConversationEntity>) {
                    // Subscribers are notified in queue order, that is, in the order they
                    // subscribed. Any null entry is dropped during the walk.
                    val iterator = mSubscribers.iterator()
                    while (iterator.hasNext()) {
                        val s = iterator.next()
                        if (s == null) {
                            iterator.remove()
                            continue
                        }
                        s.onRequestTopListSuccess(t)
                    }
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    requestTopsFail(this@ConversationTopModule, errno, errMsg)
                }

                // Groups are appended before users. A group entry gets userId 0, and a user entry
                // gets a null groupId. A missing array is skipped. For example
                // {"groups":[{"groupId":"g1","createTime":5}],"users":[{"userId":7,"createTime":9}]}
                // gives [(0,"g1",5,GROUP),(7,null,9,CHAT)].
                override fun onParseData(jsonObject: JSONObject?): ArrayList<TopConversationEntity>? {
                    if (jsonObject == null) return null
                    val tops = ArrayList<TopConversationEntity>()
                    val jsonGroups = jsonObject.optJSONArray("groups")
                    jsonGroups?.let {
                        for (index in 0 until it.length()) {
                            val group = jsonGroups.optJSONObject(index)
                            val groupId = group.optString("groupId")
                            val createTime = group.optLong("createTime")
                            tops.add(
                                TopConversationEntity(
                                    0,
                                    groupId,
                                    createTime,
                                    TopConversationEntity.TOP_TYPE_GROUP
                                )
                            )
                        }
                    }
                    val jsonUsers = jsonObject.optJSONArray("users")
                    jsonUsers?.let {
                        for (index in 0 until it.length()) {
                            val user = jsonUsers.optJSONObject(index)
                            val userId = user.optInt("userId")
                            val createTime = user.optLong("createTime")
                            tops.add(
                                TopConversationEntity(
                                    userId,
                                    null,
                                    createTime,
                                    TopConversationEntity.TOP_TYPE_CHAT
                                )
                            )
                        }
                    }
                    return tops
                }

                // The flag is cleared here rather than in the success or failure handlers, so a
                // new list request is accepted once the request library reports that this one has
                // ended.
                override fun onRequestEnd() {
                    super.onRequestEnd()
                    isTopListRequestingServer = false
                }
            })
            .interfaceName("/v2/api/user/chat/conversations/tops")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn()
        mOwnRequestGetTops?.enqueue()
    }

    /**
     * The list fetch has no per-call listener, so only the subscribers hear about the failure.
     */
    private fun requestTopsFail(module: ConversationTopModule, errno: Int, errMsg: String?) {
        val iterator = module.mSubscribers.iterator()
        while (iterator.hasNext()) {
            val s = iterator.next()
            if (s == null) {
                iterator.remove()
                continue
            }
            s.onRequestTopListFail(errno, errMsg)
        }
    }

    /**
     * Pins one conversation. It needs a context, a signed-in user, and either a non-zero userId or
     * a non-empty groupId.
     */
    fun requestConversationsTopUser(
        context: Context?,
        userId: Int,
        groupId: String?,
        listener: IMManagerPartyExtChat.ITopUserListener?
    ) {
        val requestingServerUser = mUserId
        // && binds tighter than ||, so this reads: context null, or no user, or (userId 0 and
        // groupId empty). For example, userId 0 with groupId "g1" passes, while userId 0 with
        // groupId "" fails with errno 0.
        if (context == null || requestingServerUser == 0 || userId == 0 && groupId.isNullOrEmpty()) {
            // The message is built for diagnostics. With context present, user 12 and target 0, it
            // reads " myUserId = 12 userId = 0".
            requestTopUserFail(this, requestingServerUser, userId, listener, 0,
                "${if (context == null) "context = null" else ""} myUserId = $requestingServerUser userId = $userId")
            return
        }
        // AI chat users are pinned locally without a server request
        if (IMConstant.hasAIChatUserId(userId)) {
            val iterator = mSubscribers.iterator()
            while (iterator.hasNext()) {
                val s = iterator.next()
                if (s == null) {
                    iterator.remove()
                    continue
                }
                // The local pin takes its createTime from TimeFormat.getServerTimeByLocal, so it
                // can be ordered with pins that came from the server.
                s.onRequestTopUserSuccess(
                    TopConversationEntity(
                        userId,
                        groupId,
                        TimeFormat.getServerTimeByLocal(),
                        TopConversationEntity.TOP_TYPE_CHAT
                    )
                )
            }
            listener?.onSuccess(userId, true)
        } else {
            val callback = OwnRequest.OwnRequestBuilder(
                context,
                object : OwnRequest.OwnRequestCallback<TopConversationEntity>() {
                    override fun onRequestSuccess(t: TopConversationEntity) {
                        val iterator = mSubscribers.iterator()
                        while (iterator.hasNext()) {
                            val s = iterator.next()
                            if (s == null) {
                                iterator.remove()
                                continue
                            }
                            s.onRequestTopUserSuccess(t)
                        }
                        listener?.onSuccess(userId, true)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        // The server message is shown as a toast only when some activity is still
                        // alive and the message is non-empty. The failure is reported either way.
                        if (ActivityStack.getTop { activity -> !activity.isDestroyed && !activity.isFinishing } != null && !errMsg.isNullOrEmpty()) {
                            ToastUtils.showText(errMsg)
                        }
                        requestTopUserFail(
                            this@ConversationTopModule,
                            requestingServerUser,
                            userId,
                            listener,
                            errno,
                            errMsg
                        )
                    }

                    override fun onParseData(jsonObject: JSONObject?): TopConversationEntity? {
                        if (jsonObject == null) return null
                        // The returned entity is built from the response JSON by
                        // TopConversationEntity's own constructor.
                        return TopConversationEntity(jsonObject)
                    }
                })
                .filterErrorCode(490013)
                .interfaceName("/v2/api/user/chat/conversations/tops")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            // userId takes priority here. If both ids are given, only userId is sent, which is the
            // opposite of the choice made when unpinning.
            if (userId != 0) {
                callback.param("userId", userId.toString())
            } else if (!groupId.isNullOrEmpty()) {
                callback.param("groupId", groupId)
            }
            callback.buildOwn().enqueue()
        }
    }

    /**
     * Subscribers receive the signed-in user id and the target id. The listener receives true,
     * marking this as a pin failure.
     */
    private fun requestTopUserFail(
        module: ConversationTopModule,
        myUserId: Int,
        userId: Int,
        listener: IMManagerPartyExtChat.ITopUserListener?,
        errno: Int,
        errMsg: String?
    ) {
        val iterator = module.mSubscribers.iterator()
        while (iterator.hasNext()) {
            val s = iterator.next()
            if (s == null) {
                iterator.remove()
                continue
            }
            s.onRequestTopUserFail(myUserId, userId, errno, errMsg)
        }
        listener?.onFailed(userId, true, errno, errMsg)
    }

    /**
     * Unpins one conversation. Unlike pinning, the target is not checked: with groupId empty the
     * request always carries userId, even when it is 0.
     */
    fun requestConversationsUnTopUser(
        context: Context?,
        userId: Int,
        groupId: String?,
        listener: IMManagerPartyExtChat.ITopUserListener?
    ) {
        val requestingServerUser = mUserId
        if (context == null || requestingServerUser == 0) {
            requestUnTopUserFail(this, requestingServerUser, userId, listener, 0,
                "${if (context == null) "context = null" else ""} myUserId = $requestingServerUser userId = $userId")
            return
        }
        // AI chat users are unpinned locally without a server request
        if (IMConstant.hasAIChatUserId(userId)) {
            val iterator = mSubscribers.iterator()
            while (iterator.hasNext()) {
                val s = iterator.next()
                if (s == null) {
                    iterator.remove()
                    continue
                }
                // Subscribers receive a chat-type entity with createTime 0, which describes the
                // conversation being removed.
                s.onRequestUnTopUserSuccess(requestingServerUser, TopConversationEntity(userId, null, 0L, TopConversationEntity.TOP_TYPE_CHAT))
            }
            listener?.onSuccess(userId, false)
        } else {
            // The removed entry is built before the request so the success callback can report it.
            // The server's reply body is not read.
            val untopUser = if (!groupId.isNullOrEmpty()) {
                TopConversationEntity(0, groupId, 0L, TopConversationEntity.TOP_TYPE_GROUP)
            } else {
                TopConversationEntity(userId, null, 0L, TopConversationEntity.TOP_TYPE_CHAT)
            }
            val builder = OwnRequest.OwnRequestBuilder(
                context,
                object : OwnRequest.JsonCallback() {

                    override fun onRequestSuccess(t: JSONObject) {
                        val iterator = mSubscribers.iterator()
                        while (iterator.hasNext()) {
                            val s = iterator.next()
                            if (s == null) {
                                iterator.remove()
                                continue
                            }
                            s.onRequestUnTopUserSuccess(requestingServerUser, untopUser)
                        }
                        listener?.onSuccess(userId, false)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        requestUnTopUserFail(
                            this@ConversationTopModule,
                            requestingServerUser,
                            userId,
                            listener,
                            errno,
                            errMsg
                        )
                    }

                })
                .interfaceName("/v2/api/user/chat/conversations/tops")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            // A non-empty groupId wins over userId, so a group unpin sends only groupId.
            if (!groupId.isNullOrEmpty()) {
                builder.param("groupId", groupId)
            } else {
                builder.param("userId", userId.toString())
            }
            builder.buildOwn().enqueue()
        }
    }

    /**
     * Same as the pin failure path, except the listener receives false, marking this as an unpin
     * failure.
     */
    private fun requestUnTopUserFail(
        module: ConversationTopModule,
        myUserId: Int,
        userId: Int,
        listener: IMManagerPartyExtChat.ITopUserListener?,
        errno: Int,
        errMsg: String?
    ) {
        val iterator = module.mSubscribers.iterator()
        while (iterator.hasNext()) {
            val s = iterator.next()
            if (s == null) {
                iterator.remove()
                continue
            }
            s.onRequestUnTopUserFail(myUserId, userId, errno, errMsg)
        }
        listener?.onFailed(userId, false, errno, errMsg)
    }

    /**
     * A thread-safe queue, so subscribers can be added or removed while a callback is walking it.
     * Subscribing the same object twice stores it twice, so it is notified twice.
     */
    private val mSubscribers = LinkedBlockingQueue<ConversationTopModuleSubscriber?>()

    /**
     * A null subscriber is not queued, but the caller still gets a Subscription, which starts out
     * already unsubscribed.
     */
    fun subscribe(s: ConversationTopModuleSubscriber?): Subscription {
        s?.let { mSubscribers.offer(it) }
        return ConversationTopModuleSubscription(this, s)
    }

    /**
     * Requests still in flight finish after this, but their results reach no subscriber. A pin or
     * unpin listener passed by the caller is still called.
     */
    fun release() {
        mSubscribers.clear()
        mUserId = 0
    }

    /**
     * The module is held weakly, so keeping a Subscription does not keep the module alive. If the
     * module has been collected, unsubscribe only sets the flag.
     */
    class ConversationTopModuleSubscription(
        module: ConversationTopModule,
        private val mSubscriber: ConversationTopModuleSubscriber?
    ) : Subscription {

        private val mModuleReference: WeakReference<ConversationTopModule?>?

        private var isUnsubscribed = false

        init {
            if (mSubscriber == null) {
                isUnsubscribed = true
                mModuleReference = WeakReference(null)
            } else {
                mModuleReference = WeakReference(module)
            }
        }

        override fun isUnsubscribed(): Boolean {
            return isUnsubscribed
        }

        /**
         * Calling this more than once is harmless. remove takes out one matching entry, so a
         * subscriber queued twice needs two subscriptions cancelled.
         */
        override fun unsubscribe() {
            if (!isUnsubscribed()) {
                mModuleReference?.get()?.let {
                    val queue = it.mSubscribers
                    queue.remove(mSubscriber)
                }
                isUnsubscribed = true
            }
        }

    }

    /**
     * In both fail callbacks, the first id is the signed-in user id captured when the call
     * started, and the second is the target userId. In onRequestUnTopUserSuccess, userId is
     * likewise the signed-in user.
     */
    interface ConversationTopModuleSubscriber {

        fun onRequestTopListSuccess(topList: ArrayList<TopConversationEntity>)

        fun onRequestTopListFail(errorNo: Int, errMsg: String?)

        fun onRequestTopUserSuccess(topConversationEntity: TopConversationEntity)

        fun onRequestTopUserFail(userId: Int, topUserId: Int, errorNo: Int, errMsg: String?)

        fun onRequestUnTopUserSuccess(userId: Int, untopUser: TopConversationEntity)

        fun onRequestUnTopUserFail(userId: Int, topUserId: Int, errorNo: Int, errMsg: String?)

    }

}
