/*
 * Finds group members to @-mention. The group entity comes from the intent's "data" extra, and the
 * live ConversationGroup is resolved from it when the view is created. The first search()
 * subscribes to that group. onGroupMembersUpdated then caches the members, minus the logged-in
 * user, and re-runs the last search text. Later searches filter that cache in memory: first by
 * exact numeric user id, then by case-insensitive nickname substring. Results go to the view
 * through onRevertQueryFriendsForAll or its Empty variant.
 */
package com.pelnoren.chunk.controller.activity.chat.group.at

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.ConversationGroup
import com.pelnoren.chunk.app.im.chat.ConversationGroup.ConversationSubscriber
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.chat.group.at.ChatFamilyGroupAtContract.IModel
import com.pelnoren.chunk.controller.activity.chat.group.at.ChatFamilyGroupAtContract.IPresenter
import com.pelnoren.chunk.controller.activity.chat.group.at.ChatFamilyGroupAtContract.IView
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.family.GroupUserEntity

class ChatFamilyGroupAtPresenter : IPresenter(), IModel.RequestSubscriber, ConversationSubscriber {
    private var family: AbsChatGroupEntity? = null
    private var conversationGroupSubscribe: Subscription? = null
    private var user: ArrayList<GroupUserEntity>? = null
    private var inputText: String? = null
    private var group: ConversationGroup? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // Stays null when there is no intent or no "data" extra; then group is never resolved and
        // search() gets no members.
        family = if (intent != null) {
            intent.getParcelableExtraCompat("data", AbsChatGroupEntity::class.java)
        } else {
            null
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        if (family != null) {
            // Looks the conversation up by the entity's group id; the result may be absent, and
            // later calls check for null.
            group = IMManagerParty.instance().getExtChat().get(family!!.getGroupId())
        }
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // Ends the group subscription so member updates stop reaching this presenter after the
        // view is gone.
        if (conversationGroupSubscribe != null) {
            conversationGroupSubscribe!!.unsubscribe()
        }
    }

    override fun onRequestQueryAllLocalUsers() {
        mModel.subscribeRequest(this)
    }

    override fun search(inputText: String?) {
        // Saved so that onGroupMembersUpdated can repeat this query once the members arrive.
        this.inputText = inputText
        if (user == null) {
            // With no cached members yet, the only action is to subscribe; results come later
            // through onGroupMembersUpdated, which calls search again.
            conversationGroupSubscribe = if (group != null) group!!.subscribe(this) else null
        } else {
            if (inputText == null) {
                (mView as IView<*>).onRevertQueryFriendsForAllEmpty()
            } else {
                if (user != null && user!!.size != 0) {
                    try {
                        // Numeric input such as "123" becomes 123 and is matched against user ids;
                        // input such as "ann" gives null and goes straight to nickname matching.
                        val integer = inputText.toIntOrNull()
                        if (integer != null) {
                            val set = HashSet<GroupUserEntity?>()
                            for (entity in user!!) {
                                if (entity.getUserId() != integer) continue
                                set.add(entity)
                            }
                            // When no id equals the number, the digits are tried as nickname text
                            // instead. For example, "123" would then match a nickname like
                            // "abc123".
                            if (set.size == 0) {
                                searchText(user, inputText)
                            } else {
                                val list = ArrayList<GroupUserEntity>()
                                for (entity in set) {
                                    list.add(entity!!)
                                }
                                (mView as IView<*>).onRevertQueryFriendsForAll(list)
                            }
                        } else {
                            searchText(user, inputText)
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    (mView as IView<*>).onRevertQueryFriendsForAllEmpty()
                }
            }
        }
    }

    private fun searchText(user: ArrayList<GroupUserEntity>?, inputText: String?) {
        val set = HashSet<GroupUserEntity?>()
        // Empty or null text matches nobody, so the view gets the empty callback.
        if (!TextUtils.isEmpty(inputText)) {
            for (entity in user!!) {
                try {
                    // Both sides are trimmed and lower-cased: " Ann" becomes "ann", which matches
                    // the nickname "Joanna". A member whose nickname throws is skipped silently.
                    if (entity.getNickname().trim().lowercase().contains(inputText!!.trim().lowercase())) {
                        set.add(entity)
                    }
                } catch (e: Exception) {
                }
            }
        }
        if (set.size == 0) {
            (mView as IView<*>).onRevertQueryFriendsForAllEmpty()
        } else {
            val list = ArrayList<GroupUserEntity>()
            for (entity in set) {
                list.add(entity!!)
            }
            (mView as IView<*>).onRevertQueryFriendsForAll(list)
        }
    }

    override fun onIViewFinishing() {
        super.onIViewFinishing()
        // Also unsubscribes here, so updates stop as soon as the screen starts finishing, not only
        // at destruction.
        if (conversationGroupSubscribe != null) {
            conversationGroupSubscribe!!.unsubscribe()
        }
    }

    override fun onMessageInserted(msg: AbsGroupChatMessage?) {

    }

    override fun onMessageUpdated(msg: AbsGroupChatMessage?) {}

    override fun onMessageSynced(messageInserted: Boolean) {}

    override fun onMessageDeleted(databaseDeleteSucceed: Boolean, msg: AbsGroupChatMessage?) {}

    override fun onGroupMembersUpdated(members: ArrayList<GroupUserEntity>?, isSyncFailed: Boolean) {
        // An empty list is cached rather than null, so later searches filter it instead of
        // subscribing again.
        if (members == null || members.isEmpty()) {
            user = ArrayList()
            (mView as IView<*>).onReceivedGroupMembersEmpty()
        } else {
            if (members.size != 0) {
                var entity: GroupUserEntity? = null
                for (member in members) {
                    // The logged-in user is removed so they cannot @-mention themselves.
                    if (member.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                        entity = member
                        break
                    }
                }
                if (entity != null) {
                    // Works on a copy, so the list owned by the conversation is left untouched.
                    val list = ArrayList<GroupUserEntity>(members)
                    list.remove(entity)
                    user = list
                } else {
                    user = members
                }
                // Re-applies the pending query to the fresh member list; a null query produces the
                // empty callback.
                search(inputText)
            }
        }
    }

    override fun onFamilyMemberInformationUpdated(member: GroupUserEntity?) {

    }

}
