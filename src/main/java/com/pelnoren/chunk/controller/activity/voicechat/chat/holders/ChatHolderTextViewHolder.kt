/*
 * Binds one member chat message to a chat-room row: role badge, medal wall, nickname with a
 * beginner icon, styled message text, chat bubble background with animated effects, answer marker,
 * avatar with pendant, and family nameplate. onBind is the only entry point, and every visual part
 * is set or hidden on each bind so a recycled holder never keeps a previous row's state. The
 * previously bound message in mMessage decides whether the bubble is reused or reloaded.
 * Asynchronous bubble-load callbacks compare mMessage's chatEffectId with the id they were started
 * for, so results that arrive after the holder is rebound are dropped.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat.holders

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil
import com.pelnoren.chunk.app.image.NinePatchLoadConditionChecker
import com.pelnoren.chunk.app.widget.ChatBubbleView
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.voicechat.chat.AnswerEntity
import com.pelnoren.chunk.controller.activity.voicechat.chat.MessageStylesTool
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.bubble.BubbleEffectInfo
import com.pelnoren.chunk.model.bubble.BubbleLoadInfo
import com.pelnoren.chunk.model.bubble.BubbleLoadListener
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.bubble.LoadInterceptor
import com.pelnoren.party.R

/**
 * Holds the activity as ac because the message-styling tool builds the text span with it; one
 * instance serves one row and is rebound repeatedly as the list scrolls.
 */
class ChatHolderTextViewHolder(itemView: View, val ac: FragmentActivity) : RecyclerView.ViewHolder(itemView) {

    val voiceChatRoomMessageHolder_iv_identity: ImageView = itemView.findViewById(R.id.voiceChatRoomMessageHolder_iv_identity)

    val guessChatHolder_text: ChatBubbleView = itemView.findViewById(R.id.guessChatHolder_text)
    val voiceChatRoomMessageHolder_nv_nickname: NicknameView = itemView.findViewById(R.id.voiceChatRoomMessageHolder_nv_nickname)

    val guessChatHolder_newUserPortrait: PendantAvatarView = itemView.findViewById(R.id.guessChatHolder_newUserPortrait)

    val guessChatHolder_answer: ImageView = itemView.findViewById(R.id.guessChatHolder_answer)

    /**
     * Declared nullable and used through a safe call, so a layout without this view is tolerated
     * and the medal step is simply skipped.
     */
    val voiceChatRoomMessageHolder_mwv_medal: MedalWallView? =
        itemView.findViewById(R.id.voiceChatRoomMessageHolder_mwv_medal)
    val voiceChatRoomMessageHolder_fnv_familyNameplate: FamilyNameplateView =
        itemView.findViewById(R.id.voiceChatRoomMessageHolder_fnv_familyNameplate)

    /**
     * Read by the interceptor and load listener at the moment a bubble load completes, not when
     * onBind runs, so changing it affects any results that arrive afterwards; when true, effect
     * bubbles fall back to the default nine-patch.
     */
    var isOptimizeSateToHideRes = false

    /**
     * The message currently bound; async callbacks read it to tell whether their result still
     * belongs to this row.
     */
    var mMessage: MemberChatMessage? = null


    fun onBind(
        playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
        mess: MemberChatMessage?,
        beginnerEnabledDrawable: Drawable?,
        tools: MessageStylesTool,
        click: View.OnClickListener?,
        longClick: View.OnLongClickListener?

    ) {
        // Captured before mMessage is overwritten so the bubble logic below can compare the old
        // and new effect ids; after the next line mMessage always equals mess.
        val beforeMessage = mMessage
        this.mMessage = mess
        // A null message leaves every view as it was, but mMessage becomes null, so any pending
        // load whose message had a non-null effect id now reports itself canceled.
        if (null == mess) {
            return
        }
        val mTextView = guessChatHolder_text.contextView
        //先隐藏下代表气泡

        if (beforeMessage == null || beforeMessage.chatEffectId != mMessage?.chatEffectId) {
            // The background is reset only on the first bind or when the effect id changes, so a
            // recycled row does not briefly show the wrong bubble while the correct one is
            // unchanged.
            mTextView.setBackgroundResource(R.drawable.empty_bubble_s)
        }

        // Sender roles 1, 2, 10000, 10001 and 10002 each pick their own label drawable; every
        // other value hides the badge.
        when (mess.getSenderRole()) {
            1 -> {
                voiceChatRoomMessageHolder_iv_identity.setImageResource(R.drawable.chatroom_label_host)
                voiceChatRoomMessageHolder_iv_identity.visibility = View.VISIBLE
            }
            2 -> {
                voiceChatRoomMessageHolder_iv_identity.setImageResource(R.drawable.chatroom_label_manage)
                voiceChatRoomMessageHolder_iv_identity.visibility = View.VISIBLE
            }
            10000 -> {
                voiceChatRoomMessageHolder_iv_identity.setImageResource(R.drawable.chatroom_label_roomhost)
                voiceChatRoomMessageHolder_iv_identity.visibility = View.VISIBLE
            }
            10001 -> {
                voiceChatRoomMessageHolder_iv_identity.setImageResource(R.drawable.chatroom_label_roomhost1)
                voiceChatRoomMessageHolder_iv_identity.visibility = View.VISIBLE
            }
            10002 -> {
                voiceChatRoomMessageHolder_iv_identity.setImageResource(R.drawable.chatroom_label_roomhost2)
                voiceChatRoomMessageHolder_iv_identity.visibility = View.VISIBLE
            }
            else -> {
                voiceChatRoomMessageHolder_iv_identity.visibility = View.GONE
            }

        }


        // The medal wall is hidden first and shown only when both the user extra and its medal
        // entity exist, so an earlier row's medal never leaks through.
        val userExtra = mess.getUserExtra()
        //勋章
        voiceChatRoomMessageHolder_mwv_medal?.let { mwv ->
            mwv.visibility = View.GONE
            if (userExtra != null) {
                val simpleMedalWallEntity = userExtra.simpleMedalWallEntity
                if (simpleMedalWallEntity != null) {
                    mwv.setLevel(simpleMedalWallEntity)
                    mwv.setTagUser(mess.getSender())
                    mwv.visibility = View.VISIBLE
                }
            }
        }

        val sender = mess.getSender()
        voiceChatRoomMessageHolder_nv_nickname.setNickname(
            sender
        )

        // The beginner icon appears only in the GuessSong and SingerDuel modes, and only when the
        // mode's matching beginner flag is set; a null or other mode clears it.
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            val userExtra = mess.userExtra
            if (userExtra != null && userExtra.isSongquizBeginner) {
                voiceChatRoomMessageHolder_nv_nickname.setExtraIcon(
                    beginnerEnabledDrawable
                )
            } else {
                voiceChatRoomMessageHolder_nv_nickname.setExtraIcon(null)
            }
        } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            val userExtra = mess.userExtra
            if (userExtra != null && userExtra.isSingerDuelBeginner) {
                voiceChatRoomMessageHolder_nv_nickname.setExtraIcon(
                    beginnerEnabledDrawable
                )
            } else {
                voiceChatRoomMessageHolder_nv_nickname.setExtraIcon(null)
            }
        } else {
            voiceChatRoomMessageHolder_nv_nickname.setExtraIcon(null)
        }
        voiceChatRoomMessageHolder_nv_nickname.setOnClickListener(click)
        voiceChatRoomMessageHolder_nv_nickname.setOnLongClickListener(longClick)
        // The nickname view's tag carries the sender, so the shared click handlers can identify
        // the user from the view alone.
        voiceChatRoomMessageHolder_nv_nickname.tag = mess.sender
        mTextView.setFontHighlight(true)

        // The styled span is built once per message and stored on the message itself; later binds
        // reuse it, so a change in the styling tool does not reach messages already cached.
        val cacheText = mess.goldenMelodyRoomMessageCache
        if (cacheText == null) {
            val span = tools.buildListTextMemberChatMessage(ac, mess)
            mTextView.text = span
            mess.saveGoldenMelodyRoomMessageCache(span)
        } else {
            mTextView.text = cacheText
        }

        val context = guessChatHolder_text.context
        // Same bubble as before: reuse the loaded effect
        if (beforeMessage != null && beforeMessage.chatEffectId == mMessage?.chatEffectId) {
            LoadNinePatchImageUtil.updateTextGravity(mTextView)
            val tagDate = guessChatHolder_text.getTag(R.id.tag_effect)
            if (tagDate is BubbleLoadInfo) {
                if (TextUtils.equals(
                        mMessage?.chatEffectId,
                        tagDate.bubbleId
                    ) && tagDate.hasAnim()
                ) {
                    guessChatHolder_text.startAnim()
                } else {
                    guessChatHolder_text.clearEffect()
                }
            } else {
                guessChatHolder_text.clearEffect()
            }
        } else {
            // Clearing the tag stops the same-id branch on a later bind from reusing load info
            // that belongs to a different bubble.
            guessChatHolder_text.setTag(R.id.tag_effect, null) //需要清空之前的
            // A load is canceled once the holder shows a message with a different effect id; it
            // compares ids only, so rebinding to another message with the same id keeps the load
            // alive.
            val checker: NinePatchLoadConditionChecker = object : NinePatchLoadConditionChecker {
                override fun isCanceled(): Boolean {
                    return mMessage?.chatEffectId != mess.chatEffectId
                }
            }

            val effectId = mess.chatEffectId
            if (effectId != null) {
                // Only sender type 2 requests a custom bubble; any other sender type, like a null
                // effect id, gets the default nine-patch right away.
                if (mess.senderType == 2) {
                    var eId = 0
                    // A non-numeric id such as "abc" leaves eId at 0, and the load is still
                    // requested with 0.
                    try {
                        eId = Integer.parseInt(effectId)
                    } catch (ignored: NumberFormatException) {
                    }
                    val interceptor: LoadInterceptor = object : LoadInterceptor() {
                        // Intercepts only when the bubble has an effect and the flag is set; the
                        // completion hook then clears effects and draws the default bubble.
                        override fun isInterceptResLoad(bubbleId: String, hasEffect: Boolean): Boolean {
                            return hasEffect && isOptimizeSateToHideRes
                        }

                        override fun onLoadCompleteWithIntercept(bubbleId: String) {
                            guessChatHolder_text.clearEffect()

                            LoadNinePatchImageUtil.load(
                                context,
                                mTextView,
                                null,
                                R.drawable.chatroom_bubble_default3x,
                                R.color.white,
                                false,
                                checker
                            )
                        }
                    }
                    val loadListener: BubbleLoadListener = object : BubbleLoadListener(interceptor) {
                        override fun onLoadComplete(bubbleLoadInfo: BubbleLoadInfo) {
                            // A result for an effect id other than the one now bound is dropped,
                            // because the holder was recycled while loading.
                            if (mMessage?.chatEffectId == bubbleLoadInfo.bubbleId) {
                                // Stored so a later bind with the same effect id can restart the
                                // animation without loading again.
                                guessChatHolder_text.setTag(R.id.tag_effect, bubbleLoadInfo)
                                val bubbleResInfo = bubbleLoadInfo.bubbleResInfo
                                // Three outcomes follow. No resource with the flag set gives the
                                // default bubble. A resource with its animation ready gives the
                                // custom file plus effects. Anything else clears the effects and
                                // uses the default nine-patch.
                                if (bubbleResInfo == null && isOptimizeSateToHideRes) {
                                    guessChatHolder_text.clearEffect()
                                    LoadNinePatchImageUtil.load(
                                        context,
                                        mTextView,
                                        null,
                                        R.drawable.chatroom_bubble_default3x,
                                        R.color.white,
                                        false,
                                        checker
                                    )
                                } else if (bubbleResInfo != null && bubbleLoadInfo.animIsReady()) {
                                    val bubbleFile = bubbleResInfo.bubbleFile
                                    LoadNinePatchImageUtil.load(
                                        context,
                                        mTextView,
                                        bubbleFile,
                                        R.drawable.chatroom_bubble_default3x,
                                        R.color.white,
                                        false,
                                        checker
                                    )
                                    // The top effect reads effectList[0] whenever videoItem1
                                    // exists, while the bottom effect also needs at least two
                                    // entries; for example, a one-entry list with videoItem2 set
                                    // clears the bottom effect.
                                    if (bubbleLoadInfo.hasAnim()) {
                                        if (bubbleLoadInfo.videoItem1 != null) {
                                            guessChatHolder_text.setTopEffect(
                                                bubbleLoadInfo.videoItem1, (bubbleResInfo.effectList[0] as BubbleEffectInfo).effectIndex)
                                        } else {
                                            guessChatHolder_text.clearTopEffect()
                                        }
                                        if (bubbleLoadInfo.videoItem2 != null && bubbleResInfo.effectList.size > 1) {
                                            guessChatHolder_text.setBottomEffect(
                                                bubbleLoadInfo.videoItem2, (bubbleResInfo.effectList[1] as BubbleEffectInfo).effectIndex
                                            )
                                        } else {
                                            guessChatHolder_text.clearBottomEffect()
                                        }
                                    } else {
                                        guessChatHolder_text.clearEffect()
                                    }
                                } else {
                                    guessChatHolder_text.clearEffect()
                                    LoadNinePatchImageUtil.loadResNinePatch(
                                        context,
                                        mTextView,
                                        R.drawable.chatroom_bubble_default3x,
                                        false,
                                        conditionChecker = checker
                                    )
                                }
                            }
                        }
                    }
                    // The numeric id parsed above is what reaches the load manager; the listener,
                    // not this call, updates the view.
                    ChatBubbleLoadManager.getLoadManager()
                        .loadResource(context, eId, "chatRoom", loadListener, "im", 100, false, true)
                } else {
                    guessChatHolder_text.clearEffect()
                    LoadNinePatchImageUtil.loadResNinePatch(
                        context,
                        mTextView,
                        R.drawable.chatroom_bubble_default3x,
                        false,
                        conditionChecker = checker
                    )
                }
            } else {
                guessChatHolder_text.clearEffect()
                LoadNinePatchImageUtil.loadResNinePatch(
                    context,
                    mTextView,
                    R.drawable.chatroom_bubble_default3x,
                    false,
                    conditionChecker = checker
                )
            }
        }

        // The bubble view is tagged with the message so its long-click handler can reach the
        // message it shows.
        guessChatHolder_text.setOnLongClickListener(longClick)
        guessChatHolder_text.tag = mess

        // A pinyin answer shows the green1 icon and any other answer shows the green icon. With no
        // answer entity, a forced text-answer message also shows green; otherwise the marker is
        // hidden.
        val answerEntity: AnswerEntity? = mess.answerEntity
        if (answerEntity != null) {
            if (answerEntity.isPinyin) {
                guessChatHolder_answer.setImageResource(R.drawable.public_icn_correct_green1)
            } else {
                guessChatHolder_answer.setImageResource(R.drawable.public_icn_correct_green)
            }
            guessChatHolder_answer.visibility = View.VISIBLE
        } else {
            if (mess.isGuessSongForceTextAnswerMessage) {
                guessChatHolder_answer.setImageResource(R.drawable.public_icn_correct_green)
                guessChatHolder_answer.visibility = View.VISIBLE
            } else {
                guessChatHolder_answer.visibility = View.GONE
            }
        }

        // With no sender the avatar is hidden and its listeners and tag are cleared.
        if (sender != null) {
            guessChatHolder_newUserPortrait.visibility = View.VISIBLE
            guessChatHolder_newUserPortrait.displayAvatarAndPendant(sender.portrait, mess.pendantUrl)
            guessChatHolder_newUserPortrait.setOnClickListener(click)
            guessChatHolder_newUserPortrait.setOnLongClickListener(longClick)
            guessChatHolder_newUserPortrait.tag = sender
        } else {
            // INVISIBLE rather than GONE keeps the avatar's space, so the row layout does not
            // shift for messages without a sender.
            guessChatHolder_newUserPortrait.visibility = View.INVISIBLE
            guessChatHolder_newUserPortrait.setOnClickListener(null)
            guessChatHolder_newUserPortrait.setOnLongClickListener(null)
            guessChatHolder_newUserPortrait.tag = null
        }

        // A title is passed only when a family role entry exists, its title is non-empty, and the
        // role is not visitor; a visitor titled "X" therefore gets a null title.
        if (mess.familyNameplate != null) {
            var title: String? = null
            if (mess.getUserFamilyRole() != null) {
                val role: FamilyConfig.MemberRole = FamilyConfig.MemberRole.look(mess.getUserFamilyRole().getRole())
                if (!TextUtils.isEmpty(mess.userFamilyRole.title)) {
                    if (role !== FamilyConfig.MemberRole.visitor) {
                        title = mess.userFamilyRole.title
                    }
                }
            }
            voiceChatRoomMessageHolder_fnv_familyNameplate.visibility = View.VISIBLE
            voiceChatRoomMessageHolder_fnv_familyNameplate.loadResById(
                mess.familyNameplate.level,
                mess.familyNameplate.nameplateName, title, mess.familyNameplate.nameplateId
            )
            // Tagged with the nameplate so the shared click listener can tell which nameplate was
            // tapped; the listener is set only on the visible branch.
            voiceChatRoomMessageHolder_fnv_familyNameplate.tag = mess.familyNameplate
            voiceChatRoomMessageHolder_fnv_familyNameplate.setOnClickListener(click)
        } else {
            voiceChatRoomMessageHolder_fnv_familyNameplate.visibility = View.GONE
        }
    }
}
