/*
 * Builds the styled text shown for room chat messages and manages a copy popup for them. Nickname
 * builders start with a space that can carry a host or manager badge, append a colourful nickname
 * shortened by catNickName, and make it a link that opens UserPanelDialog. Body builders colour
 * the text, highlight answer keywords through buildAnswer, then tint @-mentions with atInfo. The
 * copy section keeps at most one CopyTextPopupWindow in mCopyTextPopup, replacing any earlier one
 * and clearing the field when it dismisses.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.tools.span.CenterAlignImageSpanCompat
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.app.widget.richtext.RichTextManager
import com.pelnoren.chunk.app.widget.user.NicknameUtils
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.popup.CopyTextPopupWindow
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

class MessageStylesTool(val act: FragmentActivity) {

    //--------------------------------成员聊天

    // <editor-fold defaultstate="collapsed" desc="提供已经构造好的消息样式">
    //提供已经构造好的消息样式
    fun buildTextMemberChatMessage(ac: FragmentActivity, message: AbsRoomChatMessage<*>, textPaint: TextPaint): SpannableStringBuilder {
        val sender = message.sender
        // The leading space is the character that the role badge's image span covers at index 0.
        val spanBuilder = SpannableStringBuilder(" ")
        val resources = ac.resources

        //聊天室角色标示(房主\管理员)
        var atStartIndex = spanBuilder.length
        // Role 1 gets the host label and role 2 the manager label; other roles get no badge. In
        // both cases atStartIndex is 1. With a badge a second space is appended, so the clickable
        // span runs from that space to the end. Without one, it starts at the nickname.
        if (message.senderRole == 1 || message.senderRole == 2) {
            val drawable = if (message.senderRole == 1) {
                ResourcesCompat.getDrawable(resources, R.drawable.chatroom_label_host, null)
            } else {
                ResourcesCompat.getDrawable(resources, R.drawable.chatroom_label_manage, null)
            }
            if (drawable != null) {
                // The image span lays out by the drawable's bounds, so they are set to 26 by 13 dp
                // before wrapping.
                drawable.setBounds(0, 0, DipPxConversion.dip2px(ac, 26f), DipPxConversion.dip2px(ac, 13f))
                spanBuilder.setSpan(CenterAlignImageSpanCompat(drawable), 0, 1, 1)
            }
            atStartIndex = spanBuilder.length
            spanBuilder.append(" ")
        }


        // <editor-fold defaultstate="collapsed" desc="用户名">
        if (sender != null) {
            var nickName = sender.nickname
            nickName = catNickName(resources, nickName)
            //用户名Name
            spanBuilder.append(
                    NicknameUtils.buildColorfulNickname(ac, textPaint.textSize, ContextCompat.getColor(ac, R.color.white_70), sender, nickName))
            //用户名 ClickableSpan
            spanBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Tapping the nickname opens this sender's user panel with the fixed
                    // "guess_room" source and GUESS_FOLLOW follow source.
                    UserPanelDialog.show(ac, "guess_room", sender.userId, sender, true, FollowConfig.FollowSource.GUESS_FOLLOW, null)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Keeps the base ClickableSpan's colouring but removes the underline it would
                    // draw.
                    ds.isUnderlineText = false
                }
            }, atStartIndex, spanBuilder.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // </editor-fold>

        return spanBuilder
    }

    /**
     * Uses the class's own activity and shows no role badge. The clickable span starts at 0, so it
     * also covers the leading space. With no sender, the result is just " ".
     */
    fun buildTextMemberChatApplyMessage(tv: TextView, sender: BaseUserEntity?): SpannableStringBuilder {
        val spanBuilder = SpannableStringBuilder(" ")
        val resources = act.resources
        // <editor-fold defaultstate="collapsed" desc="用户名">
        val nickNameColor = CommonUtils.getColor(act, resources, R.color.white_70)
        if (sender != null) {
            var nickName = sender.nickname
            nickName = catNickName(resources, nickName)

            //用户名 ClickableSpan
            spanBuilder.append(NicknameUtils.buildColorfulNickname(act, tv.textSize, nickNameColor, sender, nickName))
            spanBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    UserPanelDialog.show(act, "guess_room", sender.userId, sender, true, FollowConfig.FollowSource.GUESS_FOLLOW, null)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }, 0, spanBuilder.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // </editor-fold>

        return spanBuilder
    }

    // <editor-fold defaultstate="collapsed" desc="提供有配置选择的消息样式">

    // <editor-fold defaultstate="collapsed" desc="buildAnswer">
    fun buildAnswer(str: SpannableStringBuilder, context: Context, message: MemberChatMessage) {
        val answerEntity = message.answerEntity
        // When answerEntity exists, only keyword highlighting is tried, and any exception leaves
        // the text as it was. The whole-message colour below is reached only when answerEntity is
        // null.
        if (answerEntity != null) try {
            //判断是不是答案
            //判断答案是不是在时效之内
            if (message.isTextAnswerMessage(answerEntity.userId, answerEntity.textAnswerTime) && !answerEntity.isPinyin) {
                val string = str.toString()
                val text = answerEntity.text
                if (text != null) {
                    val finalString = string
                    for (s in text) {
                        if (s != null) {
                            // indexOf finds only the first match of each keyword: the keyword "ab"
                            // in "xxabab" colours indexes 2 to 4 only. The indexes come from a
                            // string snapshot, which stays valid because setSpan never changes the
                            // characters.
                            val indexOfKeyword = finalString.indexOf(s)
                            if (indexOfKeyword != -1) {
                                str.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ffff8a)), indexOfKeyword, indexOfKeyword + s.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        } else if (message.isGuessSongForceTextAnswerMessage) {
            // A forced text answer is coloured from start to end.
            str.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ffff8a)), 0, str.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="消息列表消息">
    fun buildListTextMemberChatMessage(context: Context, entity: MemberChatMessage): SpannableStringBuilder {
        val result = SpannableStringBuilder(entity.textContent)
        // The white base colour is added first, so the answer and @ colours added later over the
        // same characters draw on top of it.
        result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), 0, result.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
        buildAnswer(result, context, entity)
        // The offset is 0 because the body has no prefix, so @ indexes match textContent directly.
        return atInfo(ContextCompat.getColor(context, R.color.color_71f2f2), 0, result, entity.atInfo)
    }

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="关键消息">
    fun buildKeyPointMessage(context: Context, entity: MemberChatMessage): SpannableStringBuilder {
        val message = entity.textContent
        // An existing SpannableStringBuilder is reused, so the @ colours are added to that same
        // object. Any other text is wrapped in a new builder.
        val result = if (message is SpannableStringBuilder) {
            message
        } else {
            SpannableStringBuilder(message)
        }
        return atInfo(ContextCompat.getColor(context, R.color.color_71f2f2), 0, result, entity.atInfo)
    }
    // </editor-fold>
    // </editor-fold>




    // <editor-fold defaultstate="collapsed" desc="common">
    private fun atInfo(color: Int, length: Int, span: SpannableStringBuilder, atInfo: List<AtUserEntity>?): SpannableStringBuilder {
        // length shifts every mention range by a prefix length. Each range is coloured on its own,
        // and one whose indexes fall outside the text makes setSpan throw and is skipped while the
        // rest still apply.
        if (atInfo != null && atInfo.isNotEmpty()) {
            for (atUserEntity in atInfo) {
                try {
                    val startIndex = atUserEntity.startIndex + length
                    val endIndex = atUserEntity.endIndex + length
                    span.setSpan(ForegroundColorSpan(color), startIndex, endIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {
                }
            }
        }
        return span
    }

    fun catNickName(resources: Resources, nickname: String): String {
        var nickName = nickname
        // Nicknames longer than 8 by getWordSize are cut to 8 with cutString and formatted into
        // mood_edit_more. Nicknames of 8 or fewer are returned unchanged.
        if (FormatRulesUtils.getWordSize(nickName) > 8) {
            nickName = resources.getString(R.string.mood_edit_more, FormatRulesUtils.cutString(nickName, 8))
        }
        return nickName
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="复制消息">

    var mCopyTextPopup: CopyTextPopupWindow? = null

    fun dismiss() {
        if (hasCopyToClipboardPlainShow()) {
            val copyTextPopupWindow = mCopyTextPopup
            copyTextPopupWindow?.dismiss()
        }
    }

    fun hasCopyToClipboardPlainShow(): Boolean {
        // True only while a popup exists and reports that it is showing. dismiss does nothing
        // otherwise.
        return mCopyTextPopup != null && mCopyTextPopup!!.isShowing
    }

    fun showCopyToClipboardPlain(message: MemberChatMessage?, v: View) {
        // The old popup's listener is cleared before it is dismissed, so its onDismiss cannot set
        // mCopyTextPopup to null after the new popup is stored.
        if (mCopyTextPopup != null) {
            mCopyTextPopup!!.setListener(null)
            mCopyTextPopup!!.dismiss()
        }
        // A null message only closes the old popup and opens no new one.
        if (message != null) {
            mCopyTextPopup = CopyTextPopupWindow(act, v, message)
            mCopyTextPopup!!.setListener(object : CopyTextPopupWindow.CopyTextListener {
                override fun onCopyTextClicked(text: MemberChatMessage) {
                    // The text copied is the rich-text rendering of the message. Nothing is copied
                    // when replace returns null.
                    val spannable = RichTextManager.getInstance().replace(v.context, text.message)
                    if (spannable != null) {
                        val atInfo = text.atInfo
                        val extra = if (atInfo != null && atInfo.size > 0) {
                            Intent().apply {
                                // The class loader lets the AtUserEntity parcelables be read back
                                // from the extras. A list that is not an ArrayList is copied into
                                // one, because putParcelableArrayListExtra requires an ArrayList.
                                setExtrasClassLoader(AtUserEntity::class.java.classLoader)
                                putParcelableArrayListExtra("at_info", if (atInfo is java.util.ArrayList) atInfo else java.util.ArrayList(atInfo))
                            }
                        } else null
                        CommonUtils.copyToClipboardPlainTextWithAtInfo(act, spannable, extra)
                    }
                }

                override fun onDismiss() {
                    // Clearing the field lets hasCopyToClipboardPlainShow report false once the
                    // popup has closed itself.
                    mCopyTextPopup = null
                }
            })
            mCopyTextPopup!!.show()
        }
    }
    // </editor-fold>
}
