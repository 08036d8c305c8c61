/*
 * Turns group and family chat messages into the one-line preview text used in the
 * recent-conversation list and in offline push descriptions. It also builds the Base64 JSON extras
 * attached to group pushes. The preview path tries a server-supplied preview first, then an
 * optional cached string stored on the message, and only then picks a resource string per message
 * subtype. For received messages it then prefixes the sender's nickname and can write the result
 * back to that cache. Resources are held weakly, so methods that need them return an empty or
 * plainer result once the reference is cleared.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import android.content.res.Resources
import android.text.TextUtils
import android.util.Base64

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.AbstractMessage
import com.pelnoren.chunk.app.push.NotificationHelper
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.Base64Utils
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity
import com.pelnoren.chunk.model.chat.group.vip.VIPChatGroupEntity
import com.pelnoren.party.R

import java.lang.ref.WeakReference

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

class GroupMessagePreviewTextGenerator(resources: Resources) {
    /**
     * Held weakly so this generator does not keep the Resources alive; callers must tolerate empty
     * results after collection.
     */
    private val mResourcesRef: WeakReference<Resources> = WeakReference(resources)

    /**
     * isSend true means the current user sent the message, so no sender prefix is added; useCache
     * turns on both the read of generatedPreviewTextMemoryCache and the write at the end.
     */
    fun buildRecentConversationDisplayText(isSend: Boolean, useCache: Boolean, msg: AbstractMessage): String? {
        // Anything that is not a group chat message yields an empty string rather than null.
        val message = msg as? AbsGroupChatMessage ?: return ""
        val resources = mResourcesRef.get() ?: return ""
        // Unsupported-version messages return a fixed hint before the preview, the cache or the
        // sender prefix are looked at.
        if (message is GroupOverVersionMessage) {
            return resources.getString(R.string.text_format_private_chat_room_over_version)
        }

        var displayText: String? = null

        //预览语
        message.preview?.let {
            // A preview with content wins over everything, is returned before the cache is read,
            // and is never written to the cache.
            if (it.hasContent()) {
                displayText = LangManager.instance().findValidText(it)
                if (!isSend) {
                    message.sender?.let { sender ->
                        if (sender.userId > 0) {
                            // This prefix uses the box separator, while generated text below is
                            // prefixed with splitTxt, a different resource.
                            displayText = sender.nickname + resources.getString(R.string.backpack_distribute_box_separator) + displayText
                        }
                    }
                }
                return displayText
            }
        }

        if (useCache) {
            // The cache is a multi-language string; findValidText picks the current language, and
            // an empty result falls through to regeneration.
            val generatedText = LangManager.instance().findValidText(message.generatedPreviewTextMemoryCache)
            if (generatedText.isNotEmpty()) {
                return generatedText
            }
        }

        // Separator placed between nickname and text in the sender prefix at the end.
        val splitTxt = resources.getString(R.string.backpack_distribute_separator)
        when (message) {
            is FamilyChatCallRewardMessage -> {
                // totalCallTimes both chooses the plural form and fills the placeholder, so 1
                // picks the singular form and 5 the plural form showing 5.
                displayText = resources.getQuantityString(R.plurals.family_all_call_count_text_tips,
                        message.totalCallTimes,
                        message.totalCallTimes)
            }
            is FamilyChatCallMessage -> {
                //语音通话
                displayText = resources.getString(R.string.chat_family_call)
            }
            is FamilyChatGradeChangeMessage -> {
                //家族等级变化
                val level = message.family?.level
                displayText = resources.getString(R.string.family_update_leve, level.toString())
            }
            is GroupChatTextMessage -> displayText = message.text
            is GroupChatNoticeMessage -> displayText = resources.getString(R.string.group_notice_chat_detail_tips)
            is GroupChatImageTextMessage -> displayText = message.text
            is FamilyChatStickerMessage -> displayText = resources.getString(R.string.text_format_private_chat_snatch_vip)
            is GroupChatImageMessage -> displayText = resources.getString(R.string.text_format_private_chat_image)
            is GroupChatShareGrabRoomMessage -> displayText = resources.getString(R.string.text_format_private_chat_snatch_image)
            is GroupChatShareWorksMessage -> {
                val isInviteInChorus = message.isChorusInvite
                // The flag is a nullable Int; only the value 1 selects the invite text, while null
                // or any other value gives the plain share text.
                displayText = if (isInviteInChorus != null && isInviteInChorus == 1) {
                    resources.getString(R.string.mood_share_invite_text)
                } else {
                    resources.getString(R.string.chat_feed_share_text)
                }
            }
            is GroupChatShareAccompanyMessage -> displayText = resources.getString(R.string.accompany_share_chat_display_txt)
            is GroupChatShareAccompanyGroupMessage -> displayText = resources.getString(R.string.accompany_group_share_chat_display_txt)
            is FamilyChatDollMessage -> displayText = resources.getString(R.string.doll_share_tips)
            is FamilyChatMemberChangeMessage -> {
                // Stays empty for an addition with no operated member and for any removal reason
                // other than 3, leaving at most the sender prefix.
                val sb = StringBuilder()
                val operatedMember = message.operatedMember
                if (message.isAdded()) {
                    if (null != operatedMember) {
                        // Joining as the current user and someone else joining use different
                        // pattern sets; both embed the nickname shortened by cutNickName.
                        if (operatedMember.userId == BaseUserConfig.ins().userIdInt) {
                            sb.append(resources.getString(R.string.family_chat_welcome_pat1)).append(cutNickName(resources, operatedMember.nickname)).append(resources.getString(R.string.family_chat_welcome_pat2)).append(resources.getString(R.string.family_chat_welcome_pat3))
                        } else {
                            sb.append(resources.getString(R.string.family_chat_welcome_pat4)).append(cutNickName(resources, operatedMember.nickname)).append(resources.getString(R.string.family_chat_welcome_pat5)).append(resources.getString(R.string.family_chat_welcome_pat6))
                        }
                    }
                } else {
                    when (message.reason) {
                        3// 被提拔
                        -> sb.append(resources.getString(R.string.family_propose_text, cutNickName(resources, operatedMember?.nickname
                                ?: "")))
                    }
                }
                displayText = sb.toString()
            }
            is FamilyChatOwnerChangeMessage -> {
                val sb = StringBuilder()
                // Only reason 0 produces text; other reasons leave the builder empty.
                when (message.familyMemberReason) {
                    0// 0:转让族长
                    -> {
                        val operatedMember = message.operatedMember
                        if (null != operatedMember) {
                            sb.append(cutNickName(resources, operatedMember.nickname)).append(resources.getString(R.string.family_chat_become_new_family_captain))
                        }
                    }
                }
                displayText = sb.toString()
            }
            is FamilyChatTipsMessage -> {
                //群消息 自定义tips
                displayText = LangManager.instance().findValidText(message.text)
            }
            is GroupChatTipsMessage -> {
                //群组消息提示
                val subAction = message.subAction
                // With a non-null subAction the branch returns at once, so tips get no sender
                // prefix and are not cached; a null subAction falls through to the shared tail.
                if (null != subAction) {
                    when (subAction) {
                        GroupChatTipsMessage.restricted -> {
                            //升级到优质群
                            displayText = resources.getString(R.string.chat_group_vip_limited)
                        }
                        GroupChatTipsMessage.removeRestricted -> {
                            //优质群(1):降级到广场群(2)
                            displayText = resources.getString(R.string.chat_group_normal)
                        }
                        GroupChatTipsMessage.disbanded -> {
                            //群解散
                            displayText = resources.getString(R.string.chat_group_disbanded)
                        }
                        // These sub-actions carry server-written text in message.text instead of a
                        // local resource.
                        GroupChatTipsMessage.unmuteMember, GroupChatTipsMessage.muteMember, GroupChatTipsMessage.unmuteAll, GroupChatTipsMessage.muteAll, GroupChatTipsMessage.kicked,
                        GroupChatTipsMessage.modifyCover, GroupChatTipsMessage.modifyName ->
                            displayText = LangManager.instance().findValidText(message.text)
                        else ->
                            //暂时不需要处理
                            displayText = ""
                    }
                    // 提示消息不加发送者, 也不缓存
                    return displayText
                }
            }
            is GroupChatJoinMessage -> {
                val inviter = message.inviter//邀请人没有的话就是自己加入
                val user = message.user//入群的人
                // An inviter plus a user gives the invite text; no inviter means the user joined
                // alone, which shows a greeting for the current user and a welcome for others; a
                // missing user gives an empty string.
                displayText = if (inviter != null && user != null) {
                    resources.getString(R.string.chat_group_join, inviter.nickname, user.nickname)
                } else if (inviter == null && user != null) {
                    if (user.userId == BaseUserConfig.ins().userIdInt) {
                        resources.getString(R.string.chat_group_say_hi, user.nickname)
                    } else {
                        resources.getString(R.string.chat_group_welcome, user.nickname)
                    }
                } else {
                    ""
                }
            }
            is GroupChatOutMessage -> {
                //成员退出
                val user = message.user
                // A missing user is formatted with an empty nickname rather than skipped.
                displayText = resources.getString(R.string.chat_group_close, user?.nickname ?: "")
            }
            is GroupSystemImageMessage -> {
                val title = message.title
                // A server title is preferred; without one a generic group hint is shown.
                displayText = if (title == null) {
                    resources.getString(R.string.group_tips_message)
                } else {
                    LangManager.instance().findValidText(title)
                }
            }

            is GroupSystemTextMessage -> {
                val title = message.title
                // Same title-or-hint rule as the image variant above.
                displayText = if (title == null) {
                    resources.getString(R.string.group_tips_message)
                } else {
                    LangManager.instance().findValidText(title)
                }
            }
            is GroupChatShareArtWorkMessage -> displayText = resources.getString(R.string.guess_draw_artwork_invite_msg)
            else -> displayText = ""
        }
        // For received messages with a positive sender id, "Ann" and text "hi" become "Ann" +
        // splitTxt + "hi".
        if (!isSend) {  //添加发送者
            message.sender?.let {
                if (it.userId > 0) {
                    displayText = it.nickname + splitTxt + displayText
                }
            }
        }

        if (useCache) {
            // The stored text already contains the sender prefix, and the cache read above ignores
            // isSend, so a cached entry comes back in whichever form was first generated.
            message.generatedPreviewTextMemoryCache = LangManager.instance().buildMultiLanguageString(displayText)
        }
        return displayText
    }

    /**
     * A name longer than 8 units by getWordSize is cut to 8 and wrapped in the mood_edit_more
     * format; a name of 8 units or fewer is returned as is.
     */
    private fun cutNickName(resources: Resources, str: String): String {
        return if (FormatRulesUtils.getWordSize(str) > 8) {
            val sb = StringBuilder()
            resources.getString(R.string.mood_edit_more, sb.append(FormatRulesUtils.cutString(str, 8)).toString())
        } else {
            str
        }
    }

    /**
     * Uses the group name, or the push SDK's app name when the name is empty; returns "" if
     * Resources have been collected.
     */
    fun buildOfflinePushTitle(group: AbsChatGroupEntity, msg: AbsGroupChatMessage): String {
        if (TextUtils.isEmpty(group.name)) {
            return mResourcesRef.get()?.getString(com.pushsdk.R.string.app_name)
                    ?: ""
        }
        return group.name ?: ""
    }

    /**
     * Prefers the message's own push text, prefixed with the sender nickname; without it, falls
     * back to the generated preview as a received message with caching off.
     */
    fun buildOfflinePushDesc(msg: AbsGroupChatMessage): String? {
        val pushDesc = msg.pushDesc
        if (!TextUtils.isEmpty(pushDesc)) {
            val sender = msg.sender
            val resources = mResourcesRef.get()
            // Without a sender or live Resources the push text is returned without a prefix.
            return if (sender != null && resources != null) {
                StringBuilder().append(sender.nickname).append(resources.getString(R.string.backpack_distribute_box_separator)).append(pushDesc).toString()
            } else pushDesc
        }
        return buildRecentConversationDisplayText(false, false, msg)
    }

    /**
     * Family groups embed the full family JSON, VIP groups only the groupId with groupType 2; any
     * other group type encodes an empty object.
     */
    fun buildOfflinePushExt(family: AbsChatGroupEntity, msg: AbsGroupChatMessage): ByteArray {
        //action, url,target,data
        val json = JSONObject()
        try {
            when (family) {
                is FamilyChatGroupEntity -> {
                    json.put("action", "CHAT_GROUP")
                    json.put("url", "family/chat")
                    json.put("target", "app")
                    val data = JSONObject()
                    data.put("family", family.toJsonObject())
                    json.put("data", data)
                }
                is VIPChatGroupEntity -> {
                    json.put("action", "CHAT_GROUP")
                    json.put("url", "group/chat")
                    json.put("target", "app")
                    val data = JSONObject()
                    data.put("groupId", family.groupId)
                    data.put("groupType", 2)
                    json.put("data", data)
                }
            }
        } catch (e: JSONException) {
        }
        // Encoded with Base64.DEFAULT flags, the same as the local variant below.
        return Base64Utils.encodeToBytes(json.toString(), Base64.DEFAULT)
    }

    companion object {
        /**
         * Same payload shape as buildOfflinePushExt but needs no instance, so it can be called
         * statically from Java.
         */
        @JvmStatic
        fun buildLocalPushExt(family: AbsChatGroupEntity): ByteArray {
            val json = JSONObject()
            try {
                when (family) {
                    is FamilyChatGroupEntity -> {
                        json.put("action", "CHAT_GROUP")
                        // url and target come from NotificationHelper lookups instead of the
                        // string literals used for offline pushes.
                        json.put("url", NotificationHelper.PushType.getValue(6))
                        json.put("target", NotificationHelper.TargetType.getValue(1))
                        val data = JSONObject()
                        data.put("family", family.toJsonObject())
                        json.put("data", data)
                    }
                    is VIPChatGroupEntity -> {
                        json.put("action", "CHAT_GROUP")
                        json.put("url", NotificationHelper.PushType.getValue(7))
                        json.put("target", NotificationHelper.TargetType.getValue(1))
                        val data = JSONObject()
                        data.put("groupId", family.groupId)
                        data.put("groupType", 2)
                        json.put("data", data)
                    }
                }
            } catch (e: JSONException) {
            }
            return Base64Utils.encodeToBytes(json.toString(), Base64.DEFAULT)
        }


    }

}
