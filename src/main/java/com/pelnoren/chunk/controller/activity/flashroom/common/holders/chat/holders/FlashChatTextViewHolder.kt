/*
 * Binds one member text chat message to a recycled RecyclerView row. The row shows the sender's
 * nickname, avatar with pendant, medal wall, family nameplate, an answer-correct icon, and the
 * message text inside a chat bubble. The styled text is built once through MessageStylesTool and
 * then cached on the message. The bubble background and its top and bottom animated effects load
 * asynchronously through ChatBubbleLoadManager. Every async callback checks the effect id against
 * mMessage before touching views, and the bubble's tag_effect tag keeps the last accepted
 * BubbleLoadInfo so that rebinding with the same effect id can reuse it instead of reloading.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat.holders

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil
import com.pelnoren.chunk.app.image.NinePatchLoadConditionChecker
import com.pelnoren.chunk.app.widget.ChatBubbleView
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.voicechat.chat.MessageStylesTool
import com.pelnoren.chunk.model.bubble.BubbleLoadInfo
import com.pelnoren.chunk.model.bubble.BubbleLoadListener
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.bubble.LoadInterceptor
import com.pelnoren.party.R

/**
 * 文本message holder
 */
class FlashChatTextViewHolder(itemView: View, val ac: FragmentActivity) : RecyclerView.ViewHolder(itemView) {

    /**
     * The text view lives inside chatBubbleView, so nine-patch backgrounds are applied to
     * chatHolder_text while animated effects are set on chatBubbleView.
     */
    val chatBubbleView: ChatBubbleView = itemView.findViewById(R.id.chatHolder_text)
    val chatHolder_text: BaseEmojiTextView = chatBubbleView.contextView
    val chatHolder_newUserName: NicknameView = itemView.findViewById(R.id.chatHolder_newUserName)
    val chatHolder_newUserPortrait: PendantAvatarView = itemView.findViewById(R.id.chatHolder_newUserPortrait)
    val chatHolder_answer: ImageView = itemView.findViewById(R.id.chatHolder_answer)
    val chatFamily_wall: MedalWallView = itemView.findViewById(R.id.chatFamily_wall)
    val chatHolder_familyNameplate: FamilyNameplateView = itemView.findViewById(R.id.chatHolder_familyNameplate)
    /**
     * This is the message from the latest onBind call, including null. The checker and the load
     * listener read it later to tell whether the row has since been rebound to another message.
     */
    var mMessage: MemberChatMessage? = null
    //判断是否优化状态隐藏聊天特效资源
    var isOptimizeSateToHideRes = false

    /**
     * Reads the previous mMessage before replacing it, because comparing the old and new
     * chatEffectId decides whether the bubble is kept or reloaded. A null message only clears
     * mMessage and returns, leaving every view as it was.
     */
    fun onBind(message: MemberChatMessage?, tools: MessageStylesTool, click: OnBaseClickListener?, longClick: OnBaseLongClickListener?) {
        val oldMessage = mMessage
        mMessage = message
        if (message == null) {
            return
        }
        // Hidden up front so that a recycled row does not keep the previous sender's medal wall
        // when the new message carries no medal data.
        chatFamily_wall.visibility = View.GONE
        val userExtra = message.userExtra
        if (userExtra != null) {
            val simpleMedalWallEntity = userExtra.simpleMedalWallEntity
            if (simpleMedalWallEntity != null) {
                chatFamily_wall.setLevel(simpleMedalWallEntity, true)
                chatFamily_wall.setTagUser(message.sender)
                chatFamily_wall.visibility = View.VISIBLE
            }
        }
        // On the first bind, or when the effect id differs, the stored load info and background
        // are reset so the old bubble is not shown while the new one loads. Two messages that both
        // have a null effect id count as equal here and skip the reset.
        if (oldMessage == null || oldMessage.chatEffectId != mMessage?.chatEffectId) {
            //清除气泡
            chatBubbleView.setTag(R.id.tag_effect, null)
            chatHolder_text.setBackgroundResource(R.drawable.empty_bubble_s)
        }
        val user = message.sender
        chatHolder_newUserName.setNickname(user)
        chatHolder_newUserName.setExtraIcon(null)
        chatHolder_newUserName.setOnClickListener(click)
        chatHolder_newUserName.tag = message.sender
        chatHolder_text.setFontHighlight(true)
        //优先使用缓存的消息文本
        var str = message.getGoldenMelodyRoomMessageCache()
        if (str == null) {
            str = tools.buildListTextMemberChatMessage(ac, message)
            chatHolder_text.text = str
            message.saveGoldenMelodyRoomMessageCache(str)
        } else {
            chatHolder_text.text = str
        }
        val context = chatHolder_text.context

        // Same effect id as the previous binding means no reload. For example, with old and new id
        // "12" and a stored tag whose bubbleId is "12" and hasAnim() is true, the animation
        // restarts. Otherwise the effects are cleared and only the existing background stays.
        if (oldMessage != null && oldMessage.chatEffectId == mMessage?.chatEffectId) {
            LoadNinePatchImageUtil.updateTextGravity(chatHolder_text)
            val tag = chatBubbleView.getTag(R.id.tag_effect)
            if (tag is BubbleLoadInfo && TextUtils.equals(mMessage?.chatEffectId,tag.bubbleId) && tag.hasAnim()) {
                chatBubbleView.startAnim()
            } else {
                chatBubbleView.clearEffect()
            }
        } else {
            // Handed to every nine-patch load. It reports cancellation once mMessage's effect id
            // no longer equals the id captured from this message, so a late image load does not
            // paint a rebound row.
            val checker = object : NinePatchLoadConditionChecker {
                override fun isCanceled(): Boolean {
                    return mMessage?.chatEffectId != message.chatEffectId
                }
            }
            val effectId = message.chatEffectId
            // Custom bubbles are loaded only when an effect id is present and senderType is 2.
            // Every other message gets the default bubble with effects cleared.
            val isChatEffect = effectId != null && message.senderType == 2
            if (isChatEffect) {
                chatBubbleView.setTag(R.id.tag_effect, null)
                // If the id does not parse as an integer, 0 is passed to the loader. The listener
                // still matches on the string id.
                var bubbleId = 0//解析失败时使用 0
                try {
                    bubbleId = (effectId).toInt()
                } catch (e: NumberFormatException) {
                }
                val loader = ChatBubbleLoadManager.getLoadManager()
                // While isOptimizeSateToHideRes is true, loads that carry an effect are
                // intercepted. On completion they show the default bubble with a white color and
                // no animation.
                val interceptor = object : LoadInterceptor() {
                    override fun isInterceptResLoad(bubbleId: String, hasEffect: Boolean): Boolean {
                        return hasEffect && isOptimizeSateToHideRes
                    }

                    override fun onLoadCompleteWithIntercept(bubbleId: String) {
                        chatBubbleView.clearEffect()
                        LoadNinePatchImageUtil.load(context, chatHolder_text, null, R.drawable.chatroom_bubble_default3x, R.color.white, false, checker)
                    }
                }
                val listener = object : BubbleLoadListener(interceptor) {
                    override fun onLoadComplete(bubbleLoadInfo: BubbleLoadInfo) {
                        // A completion that arrives after the row was rebound to a different
                        // effect id is ignored. Only a matching result is stored in tag_effect for
                        // later rebinding.
                        if (mMessage?.chatEffectId == bubbleLoadInfo.bubbleId) {
                            //只有气泡id和气泡加载id一致才会显示
                            chatBubbleView.setTag(R.id.tag_effect, bubbleLoadInfo)
                            val resInfo = bubbleLoadInfo.bubbleResInfo
                            // In optimize state with no resources, the default bubble is loaded
                            // through load() with a white color. Otherwise, missing resources or
                            // an animation that is not ready fall back to loadResNinePatch with
                            // the default drawable.
                            if (resInfo == null && isOptimizeSateToHideRes) {
                                chatBubbleView.clearEffect()
                                LoadNinePatchImageUtil.load(context, chatHolder_text, null, R.drawable.chatroom_bubble_default3x, R.color.white, false, checker)
                                return
                            }
                            if (resInfo == null || !bubbleLoadInfo.animIsReady()) {
                                chatBubbleView.clearEffect()
                                LoadNinePatchImageUtil.loadResNinePatch(context, chatHolder_text, R.drawable.chatroom_bubble_default3x, false, conditionChecker = checker)
                            } else {
                                val bgFile = resInfo.bubbleFile
                                LoadNinePatchImageUtil.load(context, chatHolder_text, bgFile, R.drawable.chatroom_bubble_default3x, R.color.white, false, checker)
                                if (bubbleLoadInfo.hasAnim()) {
                                    // The top effect pairs videoItem1 with the first effectList
                                    // entry's index. The bottom effect needs videoItem2 and at
                                    // least two entries. A missing side is cleared, so a recycled
                                    // row cannot keep a stale effect.
                                    if (bubbleLoadInfo.videoItem1 != null) {
                                        chatBubbleView.setTopEffect(bubbleLoadInfo.videoItem1, resInfo.effectList[0].effectIndex)
                                    } else {
                                        chatBubbleView.clearTopEffect()
                                    }
                                    if (bubbleLoadInfo.videoItem2 != null && resInfo.effectList.size > 1) {
                                        chatBubbleView.setBottomEffect(bubbleLoadInfo.videoItem2, resInfo.effectList[1].effectIndex)
                                    } else {
                                        chatBubbleView.clearBottomEffect()
                                    }
                                } else {
                                    chatBubbleView.clearEffect()
                                }
                            }
                        }
                    }
                }
                // Starts the asynchronous load for the numeric bubble id. Results arrive through
                // the listener above, filtered by its interceptor.
                loader.loadResource(context, bubbleId, "preview", listener, "im", 100, false, false)
            } else {
                LoadNinePatchImageUtil.loadResNinePatch(context, chatHolder_text, R.drawable.chatroom_bubble_default3x, false, conditionChecker = checker)
                chatBubbleView.clearEffect()
            }
        }
        chatBubbleView.setOnLongClickListener(longClick)
        // The plain tag holds the message for the long-click listener. It is separate from the
        // keyed tag_effect tag, so setting it does not disturb the stored BubbleLoadInfo.
        chatBubbleView.tag = message

        // Pinyin answers get the green1 icon. Other answers and forced text answers in guess-song
        // mode get the plain green icon. Any other message hides the icon.
        val entity = message.answerEntity
        if (entity != null) {
            if (entity.isPinyin) {
                chatHolder_answer.setImageResource(R.drawable.public_icn_correct_green1)
            } else {
                chatHolder_answer.setImageResource(R.drawable.public_icn_correct_green)
            }
            chatHolder_answer.visibility = View.VISIBLE
        } else if (message.isGuessSongForceTextAnswerMessage) {
            chatHolder_answer.setImageResource(R.drawable.public_icn_correct_green)
            chatHolder_answer.visibility = View.VISIBLE
        } else {
            chatHolder_answer.visibility = View.GONE
        }
        // The avatar, its click listener and its tag are updated only when the message has a
        // sender.
        if (user != null) {
            chatHolder_newUserPortrait.displayAvatarAndPendant(user.portrait, message.pendantUrl)
            chatHolder_newUserPortrait.setOnClickListener(click)
            chatHolder_newUserPortrait.tag = user
        }
        if (message.familyNameplate != null) {
            // A family title is passed only when the member's role has a non-empty title and the
            // role is not visitor. Otherwise the nameplate is loaded with a null profession.
            var profession: String? = null
            if (message.userFamilyRole != null) {
                val role = FamilyConfig.MemberRole.look(message.userFamilyRole.role)
                if (!TextUtils.isEmpty(message.userFamilyRole.title) && role != FamilyConfig.MemberRole.visitor) {
                    profession = message.userFamilyRole.title
                }
            }
            chatHolder_familyNameplate.visibility = View.VISIBLE
            // The nameplate's level, name, profession and id all come from the message. The
            // nameplate object itself becomes the view's tag for the shared click listener.
            chatHolder_familyNameplate.loadResById(message.familyNameplate.level, message.familyNameplate.nameplateName, profession, message.familyNameplate.nameplateId)
            chatHolder_familyNameplate.tag = message.familyNameplate
            chatHolder_familyNameplate.setOnClickListener(click)
        } else {
            chatHolder_familyNameplate.visibility = View.GONE
        }
    }

}
