/*
 * Caches and stores chat group attributes by group id: a 50-entry LRU memory cache sits over a
 * DAO, and queries fall back to a server fetch. Reads check the cache, then the DAO, under the
 * read lock, and put what they find back into the cache under the write lock. Writes load the
 * current entry the same way, change it in place, save it to the DAO only when something changed,
 * and re-cache it, all in one write-lock section. One subscriber is told of inserts, updates and
 * deletes after the lock is released. A visitor role leads to deletion instead of an update notice
 * in the insert/update and role paths.
 */
package com.pelnoren.chunk.app.im.chat.module

import android.content.Context
import androidx.collection.LruCache
import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.app.database.chat.group.ChatGroupDAO
import com.pelnoren.chunk.app.im.group.GroupBasicAttribute
import com.pelnoren.chunk.app.im.group.GroupNoticeAttribute
import com.pelnoren.chunk.app.im.group.GroupSettingAttribute
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributes
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupServerProvider
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.model.family.GroupRoleEntity
import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock

/**
 * _selfUserId is only passed to ChatGroupAttributes.update when an incoming copy is merged into a
 * stored one.
 */
class ChatGroupAttributesModule(context: Context?, private val _dao: ChatGroupDAO, private val _selfUserId: Int) {
    /**
     * Guards every cache and DAO access made by this module. Each compound read-modify-write runs
     * under the write lock, so two updates to one group cannot interleave.
     */
    private val _lock by lazy { ReentrantReadWriteLock() }
    /**
     * Held weakly so the module does not keep the Context alive. Once it is cleared, the server
     * fallback is skipped and queries report null.
     */
    private val _contextRef = WeakReference<Context?>(context)
    /**
     * Keyed by groupId alone, so groups that share an id but differ in type share one slot. Every
     * lookup therefore re-checks groupType and goes to the DAO on a mismatch.
     */
    private val _memoryCache// holds up to 50 groups.
            by lazy { LruCache<String, ChatGroupAttributes>(50) }
    /**
     * A single slot: each subscribe call replaces the previous subscriber, and only the latest one
     * is notified.
     */
    private var _subscriber: ChatGroupModuleSubscriber? = null

    /**
     * Codes set inside insertOrUpdateChatGroupAttributes to choose, after the lock is released,
     * which notification to send. NONE sends nothing.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class InsertOrUpdateResult {
        companion object {
            const val NONE = 0
            const val INSERTED = 1
            const val UPDATED = 2
        }
    }

    /**
     * Stores the subscriber at once, replacing any earlier one; passing null clears the slot. The
     * returned Subscription can later detach it.
     */
    fun subscribe(subscriber: ChatGroupModuleSubscriber?): Subscription = InnerSubscription(this, subscriber).also { _subscriber = subscriber }

    fun init() {}
    /**
     * Clears only the memory cache; DAO rows stay. The module remains usable afterwards, and later
     * lookups refill the cache from the DAO.
     */
    fun release() {
        _lock.writeLock().withLock { _memoryCache.evictAll() }
    }

    /**
     * Returns whatever is stored locally with no login-time check, unlike the callback queries. A
     * null or empty groupId returns null and touches neither the cache nor the DAO.
     */
    fun queryLocalChatGroupAttributes(@GroupConfig.GroupType groupType: Int, groupId: String?): ChatGroupAttributes? {
        if (groupId != null && groupId.length > 0) {
            // The read lock covers both the cache and the DAO lookup. A cached entry of another
            // group type falls through to the DAO.
            var groupAttributes = _lock.read {
                _memoryCache[groupId]?.takeIf { it.chatGroup.groupType == groupType }
                        ?: _dao.queryChatGroup(groupId, groupType)
            }
            // The put is done after the read block because a ReentrantReadWriteLock read lock
            // cannot be upgraded to the write lock. If another thread puts in between, the later
            // put wins.
            groupAttributes?.also {
                _lock.writeLock().withLock { _memoryCache.put(groupId, it) }
            }
            return groupAttributes
        }
        return null
    }

    /**
     * For a null or empty groupId the callback is never called. Otherwise it gets a local entry
     * whose loginTime matches, or the server result, or null.
     */
    fun queryChatGroupAttributes(
            loginTime: Long,
            provideUserId: Int,
            @GroupConfig.GroupType groupType: Int,
            groupId: String?,
            callback: ChatGroupAttributesQueryCallback
    ) {
        if (groupId != null && groupId.length > 0) {
            var groupAttributes = _lock.read {
                _memoryCache[groupId]?.takeIf { it.chatGroup.groupType == groupType }
                        ?: _dao.queryChatGroup(groupId, groupType)
            }
            // check groupAttributes's local data version (via user's login time) to prove whether they're invalid.
            groupAttributes?.takeIf { it.loginTime != loginTime }?.also {
                LogUtil.d(TAG, "groupAttributes for group [$it] is expired, request server to update.")
                // Clearing the entry keeps it out of the cache and sends the call to the server.
                // For example, a stored loginTime of 1000 queried with 2000 counts as expired,
                // while 2000 with 2000 is served locally.
                groupAttributes = null
            }
            // Only an entry that passed the login-time check is re-cached, which also refreshes
            // its LRU position.
            groupAttributes?.also { _lock.writeLock().withLock { _memoryCache.put(groupId, it) } }
            if (groupAttributes != null) {
                callback.onQueried(groupAttributes)
            } else {
                // Without a Context the server cannot be asked, so the callback gets null straight
                // away.
                val context = _contextRef.get()
                if (context != null) {
                    // groupType is not sent to the provider; the type of the stored result comes
                    // from the returned chatGroup.
                    ChatGroupServerProvider().provideChatGroup(context, provideUserId, groupId, object : ChatGroupServerProvider.GroupCallback {
                        override fun onProvideGroup(
                                succeed: Boolean,
                                chatGroup: AbsChatGroupEntity?,
                                chatGroupPersonalAttrs: ChatGroupPersonalAttrsEntity?
                        ) {
                            if (succeed && chatGroup != null && chatGroupPersonalAttrs != null) {
                                // Stamped with the caller's loginTime, so once stored, a later
                                // query with the same loginTime is answered locally.
                                val attributes = ChatGroupAttributes(
                                        loginTime,
                                        chatGroup,
                                        chatGroupPersonalAttrs
                                )
                                // The callback runs before storing, so it receives this new
                                // object. insertOrUpdate may instead merge it into an existing
                                // entry, or skip a visitor group, so the cached object can differ.
                                callback.onQueried(attributes)
                                insertOrUpdateChatGroupAttributes(attributes)
                            } else {
                                // A failed fetch, or a missing group or personal-attributes part,
                                // is reported as null and nothing is stored.
                                callback.onQueried(null)
                            }
                        }
                    })
                } else {
                    callback.onQueried(null)
                }
            }
        }
    }

    /**
     * Same flow as queryChatGroupAttributes but keyed by IM group id. A null or empty id means the
     * callback is never called.
     */
    fun queryChatGroupAttributesByIMGroupId(
            loginTime: Long,
            imGroupId: String?,
            callback: ChatGroupAttributesQueryCallback
    ) {
        if (imGroupId != null && imGroupId.length > 0) {
            var groupAttributes = _lock.read {
                // The cache is keyed by groupId, so this scans a snapshot copy of its values for a
                // matching imGroupId, with no group-type check. An empty cache or no match falls
                // back to the DAO.
                _memoryCache.snapshot()?.takeIf { !it.isEmpty() }?.values?.find {
                    it?.chatGroup?.imGroupId == imGroupId
                } ?: _dao.queryChatGroupByIMGroupId(imGroupId)
            }
            // check groupAttributes's local data version (via user's login time) to prove whether they're invalid.
            groupAttributes?.takeIf { it.loginTime != loginTime }?.also {
                LogUtil.d(TAG, "groupAttributes for group [$it] is expired, request server to update.")
                groupAttributes = null
            }
            // Cached under chatGroup.groupId, not the IM id, so later groupId lookups also hit
            // this entry.
            groupAttributes?.also { _lock.writeLock().withLock { _memoryCache.put(it.chatGroup.groupId, it) } }
            if (groupAttributes != null) {
                callback.onQueried(groupAttributes)
            } else {
                val context = _contextRef.get()
                if (context != null) {
                    // Unlike the groupId path, no provideUserId is passed to the provider here.
                    ChatGroupServerProvider().provideChatGroupByIMGroupId(context, imGroupId, object : ChatGroupServerProvider.GroupCallback {
                        override fun onProvideGroup(
                                succeed: Boolean,
                                chatGroup: AbsChatGroupEntity?,
                                chatGroupPersonalAttrs: ChatGroupPersonalAttrsEntity?
                        ) {
                            if (succeed && chatGroup != null && chatGroupPersonalAttrs != null) {
                                val attributes = ChatGroupAttributes(
                                        loginTime,
                                        chatGroup,
                                        chatGroupPersonalAttrs
                                )
                                callback.onQueried(attributes)
                                insertOrUpdateChatGroupAttributes(attributes)
                            } else {
                                callback.onQueried(null)
                            }
                        }
                    })
                } else {
                    callback.onQueried(null)
                }
            }
        }
    }

    /**
     * A null argument is ignored. The existing entry is looked up as in the queries, but the
     * lookup and the insert-or-merge decision share one write-lock section.
     */
    fun insertOrUpdateChatGroupAttributes(chatGroupAttributes: ChatGroupAttributes?) {
        if (chatGroupAttributes != null) {
            var result = InsertOrUpdateResult.NONE
            _lock.writeLock().withLock {
                var groupAttributes = _memoryCache[chatGroupAttributes.chatGroup.groupId]
                        ?.takeIf { it.chatGroup.groupType == chatGroupAttributes.chatGroup.groupType }
                        ?: _dao.queryChatGroup(
                                chatGroupAttributes.chatGroup.groupId,
                                chatGroupAttributes.chatGroup.groupType)
                // No stored entry: a visitor group is neither saved nor cached, so result stays
                // NONE and no notice is sent.
                if (groupAttributes == null) {
                    // can only insert non-visitor group here.
                    if (chatGroupAttributes.personalAttrs.role?.isVisitor != true) {
                        if (_dao.insertChatGroup(chatGroupAttributes)) {
                            result = InsertOrUpdateResult.INSERTED
                        }
                        // Cached even if the DAO insert returned false; in that case result stays
                        // NONE and the subscriber is not told.
                        _memoryCache.put(chatGroupAttributes.chatGroup.groupId, chatGroupAttributes)
                    }
                } else {
                    // The incoming data is merged into the stored object. Only a reported change
                    // is saved and notified, and the stored object, not the incoming one, is what
                    // gets re-cached.
                    if (groupAttributes!!.update(chatGroupAttributes, _selfUserId)) {
                        result = InsertOrUpdateResult.UPDATED
                        _dao.updateChatGroup(groupAttributes!!)
                    }
                    _memoryCache.put(chatGroupAttributes.chatGroup.groupId, groupAttributes!!)
                }
            }
            // Notifications run after the write lock is released, so subscriber code never runs
            // while the lock is held.
            when (result) {
                InsertOrUpdateResult.INSERTED -> {
                    if (chatGroupAttributes.personalAttrs.role?.isVisitor == true) {
                        deleteChatGroupAttributes(chatGroupAttributes.chatGroup.groupId, chatGroupAttributes.chatGroup.groupType)
                    } else {
                        _subscriber?.onChatGroupInserted(chatGroupAttributes)
                    }
                }
                InsertOrUpdateResult.UPDATED -> {
                    // If the incoming role is a visitor, the merged group is removed from the
                    // cache and the DAO. The subscriber then gets onChatGroupDeleted instead of an
                    // update.
                    if (chatGroupAttributes.personalAttrs.role?.isVisitor == true) {
                        deleteChatGroupAttributes(chatGroupAttributes.chatGroup.groupId, chatGroupAttributes.chatGroup.groupType)
                    } else {
                        _subscriber?.onChatGroupAttributesUpdated(chatGroupAttributes)
                    }
                }
            }
        }
    }

    /**
     * Returns true only when updateGroupBasic reports a change. A null attribute or an unknown
     * group returns false and caches nothing.
     */
    fun updateChatGroupAttributes(basicAttribute: GroupBasicAttribute?): Boolean {
        var updated = false
        var groupAttributes: ChatGroupAttributes?
        if (basicAttribute != null) {
            _lock.writeLock().withLock {
                groupAttributes = _memoryCache[basicAttribute.groupId]
                        ?.takeIf { it.chatGroup.groupType == basicAttribute.groupType }
                        ?: _dao.queryChatGroup(basicAttribute.groupId, basicAttribute.groupType)
                if (groupAttributes != null) {
                    updated = groupAttributes!!.chatGroup.updateGroupBasic(basicAttribute)
                    if (updated) {
                        _dao.updateChatGroup(groupAttributes!!)
                    }
                    // Re-cached even when unchanged, which moves a DAO-loaded entry into memory
                    // and refreshes its LRU order.
                    _memoryCache.put(groupAttributes!!.chatGroup.groupId, groupAttributes!!)
                }
            }
            // Notified outside the lock with the same object that was saved and cached.
            if (updated && groupAttributes != null) {
                _subscriber?.onChatGroupAttributesUpdated(groupAttributes!!)
            }
        }
        return updated
    }

    /**
     * Same load-change-save-cache pattern as the basic-attribute overload, using
     * updateGroupSettings to detect a change.
     */
    fun updateChatGroupAttributes(settingsAttribute: GroupSettingAttribute?): Boolean {
        var updated = false
        var groupAttributes: ChatGroupAttributes?
        if (settingsAttribute != null) {
            _lock.writeLock().withLock {
                groupAttributes = _memoryCache[settingsAttribute.groupId]
                        ?.takeIf { it.chatGroup.groupType == settingsAttribute.groupType }
                        ?: _dao.queryChatGroup(settingsAttribute.groupId, settingsAttribute.groupType)
                if (groupAttributes != null) {
                    updated = groupAttributes!!.chatGroup.updateGroupSettings(settingsAttribute)
                    if (updated) {
                        _dao.updateChatGroup(groupAttributes!!)
                    }
                    _memoryCache.put(groupAttributes!!.chatGroup.groupId, groupAttributes!!)
                }
            }
            if (updated && groupAttributes != null) {
                _subscriber?.onChatGroupAttributesUpdated(groupAttributes!!)
            }
        }
        return updated
    }

    /**
     * The second argument tells updateGroupNotice whether userId is the notice editor; a null
     * editor makes it false. Any non-zero result counts as a change.
     */
    fun updateChatGroupAttributes(userId: Int, noticeAttribute: GroupNoticeAttribute?): Boolean {
        var updated = false
        var groupAttributes: ChatGroupAttributes?
        if (noticeAttribute != null) {
            _lock.writeLock().withLock {
                groupAttributes = _memoryCache[noticeAttribute.groupId]
                        ?.takeIf { it.chatGroup.groupType == noticeAttribute.groupType }
                        ?: _dao.queryChatGroup(noticeAttribute.groupId, noticeAttribute.groupType)
                if (groupAttributes != null) {
                    updated = groupAttributes!!.chatGroup.updateGroupNotice(
                            noticeAttribute,
                            userId == noticeAttribute.editor?.userId
                    ) != 0
                    if (updated) {
                        _dao.updateChatGroup(groupAttributes!!)
                    }
                    _memoryCache.put(groupAttributes!!.chatGroup.groupId, groupAttributes!!)
                }
            }
            if (updated && groupAttributes != null) {
                _subscriber?.onChatGroupAttributesUpdated(groupAttributes!!)
            }
        }
        return true == updated
    }

    /**
     * Marks the group notice as read. It saves and notifies only when setNoticeHasRead reports
     * that the state changed; a null or empty id returns false.
     */
    fun updateChatGroupNoticeHasRead(@GroupConfig.GroupType groupType: Int, groupId: String?): Boolean {
        var updated = false
        var groupAttributes: ChatGroupAttributes?
        if (groupId != null && groupId.length > 0) {
            _lock.writeLock().withLock {
                groupAttributes = _memoryCache[groupId]?.takeIf { it.chatGroup.groupType == groupType }
                        ?: _dao.queryChatGroup(groupId, groupType)
                if (groupAttributes != null) {
                    updated = groupAttributes!!.chatGroup.setNoticeHasRead()
                    if (updated) {
                        _dao.updateChatGroup(groupAttributes!!)
                    }
                    _memoryCache.put(groupAttributes!!.chatGroup.groupId, groupAttributes!!)
                }
            }
            if (updated && groupAttributes != null) {
                _subscriber?.onChatGroupAttributesUpdated(groupAttributes!!)
            }
        }
        return updated
    }

    fun updateChatGroupFamilyInformation(family: FamilyEntity?): Boolean {
        var updated = false
        var groupAttributes: ChatGroupAttributes?
        if (family != null) {
            _lock.writeLock().withLock {
                // family groups are stored with group type 1
                groupAttributes = _memoryCache[family.groupId]?.takeIf { it.chatGroup.groupType == 1 }
                        ?: _dao.queryChatGroup(family.groupId, 1)
                if (groupAttributes != null) {
                    // If the group stored under this id is not a FamilyChatGroupEntity, it is
                    // still cached but left unchanged, and the method returns false.
                    if (groupAttributes!!.chatGroup is FamilyChatGroupEntity) {
                        updated = (groupAttributes!!.chatGroup as FamilyChatGroupEntity).updateFamily(family)
                        if (updated) {
                            _dao.updateChatGroup(groupAttributes!!)
                        }
                    }
                    _memoryCache.put(groupAttributes!!.chatGroup.groupId, groupAttributes!!)
                }
            }
            if (updated && groupAttributes != null) {
                _subscriber?.onChatGroupAttributesUpdated(groupAttributes!!)
            }
        }
        return updated
    }

    /**
     * Only null is rejected here, so an empty groupId still reaches the cache and DAO lookup.
     */
    fun updateChatGroupDisturb(@GroupConfig.GroupType groupType: Int, groupId: String?, disturb: Boolean, updateTime: Long): Boolean {
        var updated = false
        var groupAttributes: ChatGroupAttributes?
        if (groupId != null) {
            _lock.writeLock().withLock {
                groupAttributes = _memoryCache[groupId]?.takeIf { it.chatGroup.groupType == groupType }
                        ?: _dao.queryChatGroup(groupId, groupType)
                if (groupAttributes != null) {
                    var oldValue = false
                    var newValue = false
                    // With no settings object, oldValue and newValue both stay false, so nothing
                    // is saved or notified.
                    groupAttributes!!.personalAttrs.settings?.let { settings ->
                        oldValue = settings.isDisturb()
                        settings.updateDisturb(disturb, updateTime)
                        newValue = settings.isDisturb()
                    }
                    // A change is detected only when isDisturb flips. Calling with true while it
                    // is already true returns false and saves nothing, whatever updateDisturb did
                    // with updateTime.
                    if (oldValue != newValue) {
                        updated = true
                    }
                    if (updated) {
                        _dao.updateChatGroup(groupAttributes!!)
                    }
                    _memoryCache.put(groupAttributes!!.chatGroup.groupId, groupAttributes!!)
                }
            }
            if (updated && groupAttributes != null) {
                _subscriber?.onChatGroupAttributesUpdated(groupAttributes!!)
            }
        }
        return updated
    }

    /**
     * A null groupId or role returns false. The change test is delegated to the stored role's
     * update; a group with no stored role reports no change.
     */
    fun updateChatGroupRole(@GroupConfig.GroupType groupType: Int, groupId: String?, role: GroupRoleEntity?): Boolean {
        var updated = false
        var groupAttributes: ChatGroupAttributes?
        if (groupId != null && role != null) {
            _lock.writeLock().withLock {
                groupAttributes = _memoryCache[groupId]?.takeIf { it.chatGroup.groupType == groupType }
                        ?: _dao.queryChatGroup(groupId, groupType)
                if (groupAttributes != null) {
                    updated = groupAttributes?.personalAttrs?.role?.update(role) == true
                    if (updated) {
                        _dao.updateChatGroup(groupAttributes!!)
                    }
                    _memoryCache.put(groupAttributes!!.chatGroup.groupId, groupAttributes!!)
                }
            }
            if (updated && groupAttributes != null) {
                // A role that is now a visitor deletes the group, so the subscriber gets
                // onChatGroupDeleted rather than an update.
                if (groupAttributes!!.personalAttrs.role?.isVisitor == true) {
                    deleteChatGroupAttributes(groupId, groupType)
                } else {
                    _subscriber?.onChatGroupAttributesUpdated(groupAttributes!!)
                }
            }
        }
        return updated
    }

    /**
     * Removes the cache slot for groupId whatever type is cached there. The DAO delete returns the
     * removed entry, or null when there was none.
     */
    fun deleteChatGroupAttributes(groupId: String?, groupType: Int): ChatGroupAttributes? {
        var groupAttributes: ChatGroupAttributes?
        if (groupId != null && groupId.length > 0) {
            _lock.writeLock().withLock {
                _memoryCache.remove(groupId)
                groupAttributes = _dao.deleteChatGroup(groupId, groupType)
            }
            // Before the subscriber sees the removed entry and it is returned to the caller, its
            // personal settings are reset and its notice is cleared. This happens only when the
            // DAO returned an entry.
            groupAttributes?.also {
                it.personalAttrs.settings?.also {
                    it.reset()
                }
                it.chatGroup.clearNotice()
                _subscriber?.onChatGroupDeleted(groupAttributes!!)
            }
            return groupAttributes
        }
        return null
    }

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface ChatGroupAttributesQueryCallback {
        fun onQueried(attributes: ChatGroupAttributes?)
    }

    /**
     * Called directly, outside the module's lock, on whatever thread made the change.
     */
    interface ChatGroupModuleSubscriber {
        fun onChatGroupInserted(groupAttributes: ChatGroupAttributes)
        fun onChatGroupDeleted(groupAttributes: ChatGroupAttributes)
        fun onChatGroupAttributesUpdated(attributes: ChatGroupAttributes)
    }

    /**
     * The observer and subscriber go to SubscriptionImpl. The overrides below compare with equals
     * against the module's single slot, so a subscription whose subscriber was replaced reports
     * itself unsubscribed.
     */
    private class InnerSubscription(
            observer: ChatGroupAttributesModule,
            subscriber: ChatGroupModuleSubscriber?
    ) : SubscriptionImpl<ChatGroupAttributesModule, ChatGroupModuleSubscriber>(observer, subscriber) {
        /**
         * This reports true once the subscriber is no longer the current one. unsubscribe clears
         * the slot only while this subscriber still holds it.
         */
        override fun isUnsubscribed(observer: ChatGroupAttributesModule, subscriber: ChatGroupModuleSubscriber) =
                observer._subscriber != subscriber

        override fun unsubscribe(observer: ChatGroupAttributesModule, subscriber: ChatGroupModuleSubscriber) {
            if (observer._subscriber == subscriber) observer._subscriber = null
        }
    }

    companion object {
        /**
         * Log tag used for the expiry messages in the query methods.
         */
        private const val TAG = "ChatGroupAttributesModule"
    }

}
