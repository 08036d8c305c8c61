/*
 * Binds one public-screen chat row in a voice-chat room for a request-to-join-the-mic message. It
 * shows a role badge, the medal wall, the nickname with an optional beginner icon, a chat bubble,
 * the avatar with its pendant and a family nameplate. The bubble text is fixed once in init, so
 * onBind only styles the row around it. onBind first stores the message in mMessage, and the
 * asynchronous bubble callbacks compare against it to drop results that arrive after the holder
 * has been rebound. The isOptimizeSateToHideRes flag, which callers can set, makes the bubble fall
 * back to the default nine-patch instead of loading an effect bubble.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat.holders

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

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
import com.pelnoren.chunk.controller.activity.voicechat.chat.MessageStylesTool
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.bubble.BubbleLoadInfo
import com.pelnoren.chunk.model.bubble.BubbleLoadListener
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.bubble.LoadInterceptor
import com.pelnoren.party.R

/**
 *<p>房间内公屏聊天请求上麦消息 </p>
 * */
class ChatHolderApplyViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Role badge, shown only for senderRole 1 or 2 and set to GONE otherwise.
     */
    val voiceChatRoomMessageHolder_iv_identity: ImageView =
        itemView.findViewById(R.id.voiceChatRoomMessageHolder_iv_identity)
    val voiceChatRoomMessageHolder_nv_nickname: NicknameView =
        itemView.findViewById(R.id.voiceChatRoomMessageHolder_nv_nickname)
    /**
     * Bubble widget: its contextView holds the text, and its background and top or bottom effects
     * are replaced on every bind.
     */
    val guessChatHolder_text: ChatBubbleView = itemView.findViewById(R.id.guessChatHolder_text)

    /**
     * The message from the latest onBind; pending bubble loads check it to tell whether the row
     * now shows something else.
     */
    var mMessage: MemberChatMessage? = null

    val guessChatHolder_newUserPortrait: PendantAvatarView = itemView.findViewById(R.id.guessChatHolder_newUserPortrait)

    /**
     * Nullable because the layout may not contain a medal wall; onBind then skips the medal step
     * through the safe call.
     */
    val voiceChatRoomMessageHolder_mwv_medal: MedalWallView?
    val voiceChatRoomMessageHolder_fnv_familyNameplate: FamilyNameplateView

    /*气泡优化*/
    var isOptimizeSateToHideRes = false

    /**
     * Runs once per holder, so every row of this type shows the same request string whatever
     * message is bound.
     */
    init {
        voiceChatRoomMessageHolder_mwv_medal =
            itemView.findViewById(R.id.voiceChatRoomMessageHolder_mwv_medal)

        voiceChatRoomMessageHolder_fnv_familyNameplate =
            itemView.findViewById(R.id.voiceChatRoomMessageHolder_fnv_familyNameplate)

        // A single ellipsized line keeps long localized text from growing the bubble; it is cut
        // with a trailing ellipsis.
        val guessChatHolder_text_contentView = guessChatHolder_text.contextView
        guessChatHolder_text_contentView.ellipsize = TextUtils.TruncateAt.END
        guessChatHolder_text_contentView.setSingleLine()
        guessChatHolder_text_contentView.setText(R.string.voice_chat_room_mic_apply_access_request)
    }

    /**
     * Rebinds every view of a reused holder. Each branch below either sets or clears its view so
     * nothing from the previous message survives, except where the early return on a null sender
     * stops the bind.
     */
    fun onBind(
        playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
        memberChatMessage: MemberChatMessage,
        beginnerDrawable: Drawable?,
        tool: MessageStylesTool,
        click: View.OnClickListener,
        longClick: View.OnLongClickListener
    ) {
        // Set before any load starts, so both the checker and the load callback compare against
        // this message.
        mMessage = memberChatMessage
        val senderRole: Int = memberChatMessage.senderRole
        // 1 and 2 pick the host and admin badges. Any other value hides the badge, which also
        // clears a badge left by an earlier bind.
        when (senderRole) {
            1 -> {
            /*主播，房主*/
                voiceChatRoomMessageHolder_iv_identity.setImageResource(R.drawable.chatroom_label_host)
                voiceChatRoomMessageHolder_iv_identity.visibility = View.VISIBLE
            }
            2 -> {
            /*管理员*/
                voiceChatRoomMessageHolder_iv_identity.setImageResource(R.drawable.chatroom_label_manage)
                voiceChatRoomMessageHolder_iv_identity.visibility = View.VISIBLE
            }
            else -> {
                voiceChatRoomMessageHolder_iv_identity.visibility = View.GONE
            }
        }
        val userExtra = memberChatMessage.userExtra

        //勋章墙
        voiceChatRoomMessageHolder_mwv_medal?.let {
            // Hidden first and shown only when a medal entity exists, so a recycled row does not
            // keep the previous sender's medals.
            it.visibility = View.GONE
            if (userExtra != null) {
                val simpleMedalWallEntity = userExtra.simpleMedalWallEntity
                if (simpleMedalWallEntity != null) {
                    it.setLevel(simpleMedalWallEntity)
                    it.setTagUser(memberChatMessage.sender)
                    it.visibility = View.VISIBLE
                }
            }
        }

        val sender = memberChatMessage.sender
        // With no sender the bind stops here, so the nickname, bubble, avatar and nameplate are
        // not updated for this message.
        if (null == sender) {
            return
        }
        voiceChatRoomMessageHolder_nv_nickname.setNickname(sender)
        /*新手标签*/
        if (playMode === VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong && userExtra?.isSongquizBeginner == true) {
        /*猜歌模式*/
            voiceChatRoomMessageHolder_nv_nickname.setExtraIcon(beginnerDrawable)
        } else if (playMode === VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel && userExtra?.isSingerDuelBeginner == true) {
        /*歌神PK模式*/
            voiceChatRoomMessageHolder_nv_nickname.setExtraIcon(beginnerDrawable)
        } else {
            // Cleared explicitly because a reused nickname view would otherwise keep the beginner
            // icon from an earlier row.
            voiceChatRoomMessageHolder_nv_nickname.setExtraIcon(null)
        }
        val context = guessChatHolder_text.context

        // The chat effect id doubles as the bubble id for the bubble loader.
        val lastChatEffectId = memberChatMessage.chatEffectId

        // Reports a load as cancelled once the holder's current message has a different
        // chatEffectId. For example, bound with "7" and then rebound with "9", it returns true.
        // Rebinding to another message with the same id does not cancel.
        object : NinePatchLoadConditionChecker {
            override fun isCanceled(): Boolean {
                return mMessage?.chatEffectId != memberChatMessage.chatEffectId
            }
        }.let { checker ->
            if (lastChatEffectId != null && !isOptimizeSateToHideRes) {

                // Paints the default bubble at once so the row does not show the previous row's
                // bubble while the effect bubble loads.
                LoadNinePatchImageUtil.loadResNinePatch(
                    context,
                    guessChatHolder_text.contextView,
                    R.drawable.chatroom_bubble_default3x, false
                )

                // A non-numeric id such as "abc" leaves bubbleId at 0 instead of failing the bind.
                var bubbleId: Int = 0
                try {
                    bubbleId = lastChatEffectId.toInt()
                } catch (e: NumberFormatException) {
                }
                val chatBubbleLoadManager = ChatBubbleLoadManager.getLoadManager()
                val loadInterceptor: LoadInterceptor =
                    object : LoadInterceptor() {
                        // Blocks loading effect resources only when the bubble has an effect and
                        // the optimization flag is on; onLoadCompleteWithIntercept then draws the
                        // plain bubble.
                        override fun isInterceptResLoad(
                            bubbleId: String,
                            hasEffect: Boolean
                        ): Boolean {
                            return hasEffect && isOptimizeSateToHideRes
                        }

                        // Runs when the interceptor blocked the load: the effects are cleared and
                        // the default bubble is shown.
                        override fun onLoadCompleteWithIntercept(
                            bubbleId: String
                        ) {
                            guessChatHolder_text.clearEffect()
                            val textView = guessChatHolder_text.contextView
                            LoadNinePatchImageUtil.load(
                                context,
                                textView,
                                null,
                                R.drawable.chatroom_bubble_default3x
                            )
                        }
                    }
                // Starts the asynchronous bubble load. The result arrives in onLoadComplete,
                // possibly after this holder has been rebound.
                chatBubbleLoadManager.loadResource(
                    context,
                    bubbleId,
                    "chatRoom",
                    object : BubbleLoadListener(loadInterceptor) {
                        // Ignored once the row has been rebound to another message.
                        override fun onLoadComplete(bubbleLoadInfo: BubbleLoadInfo) {
                            // This is an identity check on the message object. It is stricter than
                            // the checker's id comparison, so any rebind drops the result.
                            if (mMessage !== memberChatMessage) {
                                return
                            }
                            val bubbleInfo = bubbleLoadInfo.bubbleResInfo
                            val textView = guessChatHolder_text.contextView

                            // No bubble info while the optimization flag is on: effects are
                            // cleared and the default drawable is applied through load with no
                            // file.
                            if (bubbleInfo == null && isOptimizeSateToHideRes) {
                                guessChatHolder_text.clearEffect()
                                LoadNinePatchImageUtil.load(
                                    context,
                                    textView,
                                    null,
                                    R.drawable.chatroom_bubble_default3x
                                )
                                return
                            }

                            // Missing or partly downloaded resources fall back to the default
                            // nine-patch. The checker lets that load stop if the row changes
                            // meanwhile.
                            if (bubbleInfo == null || !bubbleInfo.isReadyAllResource()) {
                                guessChatHolder_text.clearEffect()
                                LoadNinePatchImageUtil.loadResNinePatch(
                                    context,
                                    textView,
                                    R.drawable.chatroom_bubble_default3x, false, conditionChecker = checker
                                )
                            } else {
                                // A fully ready bubble uses its downloaded file, with the default
                                // drawable passed alongside.
                                val bubbleFile = bubbleInfo.bubbleFile
                                LoadNinePatchImageUtil.load(
                                    context,
                                    textView,
                                    bubbleFile,
                                    R.drawable.chatroom_bubble_default3x
                                )
                                // Effects play only when the bubble has animation and it is ready;
                                // otherwise both effect layers are cleared.
                                if (bubbleLoadInfo.hasAnim() && bubbleLoadInfo.animIsReady()) {
                                    if (bubbleLoadInfo.videoItem1 != null) {
                                        guessChatHolder_text.setTopEffect(
                                            bubbleLoadInfo.videoItem1,
                                            (bubbleInfo.effectList[0]).effectIndex
                                        )
                                    } else {
                                        guessChatHolder_text.clearTopEffect()
                                    }
                                    // The bottom effect needs a second entry in effectList. With a
                                    // list of size 1, the bottom layer is cleared even if
                                    // videoItem2 is present.
                                    if (bubbleLoadInfo.videoItem2 != null && bubbleInfo.effectList.size > 1) {
                                        guessChatHolder_text.setBottomEffect(
                                            bubbleLoadInfo.videoItem2,
                                            (bubbleInfo.effectList[1]).effectIndex
                                        )
                                    } else {
                                        guessChatHolder_text.clearBottomEffect()
                                    }
                                } else {
                                    guessChatHolder_text.clearEffect()
                                }
                            }
                        }
                    },
                    "im",
                    100,
                    false,
                    false
                )
            } else {
                // Used when there is no effect id or the optimization flag is on: effects are
                // cleared and only the default bubble is loaded.
                guessChatHolder_text.clearEffect()
                LoadNinePatchImageUtil.loadResNinePatch(
                    context,
                    guessChatHolder_text.contextView,
                    R.drawable.chatroom_bubble_default3x,
                    false,
                    conditionChecker = checker
                )
            }
        }

        // The tag carries the sender so the shared click listeners can read which user was tapped.
        voiceChatRoomMessageHolder_nv_nickname.setOnClickListener(click)
        voiceChatRoomMessageHolder_nv_nickname.tag = sender
        guessChatHolder_newUserPortrait.displayAvatarAndPendant(
            sender.portrait,
            memberChatMessage.pendantUrl
        )
        // The avatar shares the click listener and is the only view here that gets the long-click
        // listener.
        guessChatHolder_newUserPortrait.setOnClickListener(click)
        guessChatHolder_newUserPortrait.setOnLongClickListener(longClick)
        guessChatHolder_newUserPortrait.tag = sender
        // The nameplate is shown only when the message carries one; otherwise it is hidden so a
        // recycled row does not keep it.
        val nameplate = memberChatMessage.familyNameplate
        if (nameplate != null) {
            val role: FamilyConfig.MemberRole
            var title: String? = null
            // A title is passed only when a family role exists, its title is non-empty and the
            // role is not visitor. For example, a visitor titled "X" gets a null title.
            val userFamilyRole = memberChatMessage.userFamilyRole
            if (userFamilyRole != null) {
                role = FamilyConfig.MemberRole.look(userFamilyRole.role)
                if (!TextUtils.isEmpty(userFamilyRole.title)) {
                    if (role !== FamilyConfig.MemberRole.visitor) {
                        title = userFamilyRole.title
                    }
                }
            }
            voiceChatRoomMessageHolder_fnv_familyNameplate.visibility = View.VISIBLE
            voiceChatRoomMessageHolder_fnv_familyNameplate.loadResById(
                nameplate.level,
                nameplate.nameplateName,
                title,
                nameplate.nameplateId
            )
            // The nameplate object itself is the tag, unlike the sender tags above, so the
            // listener receives the nameplate data.
            voiceChatRoomMessageHolder_fnv_familyNameplate.tag = nameplate
            voiceChatRoomMessageHolder_fnv_familyNameplate.setOnClickListener(click)

        } else {
            voiceChatRoomMessageHolder_fnv_familyNameplate.visibility = View.GONE
        }

    }


}
