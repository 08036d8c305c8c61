/*
 * Shows a group-chat system text message as a single row. onBind joins the localized title and
 * text of a GroupSystemTextMessage into an emoji text view that highlights text and has clickable
 * links. Any other message type hides the whole row. The holder exposes no content view and turns
 * off the copy and delete items.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.text.method.LinkMovementMethod
import android.view.View
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupSystemTextMessage
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

/**
 * 聊天-群聊-系统消息
 */
class GroupChatSystemTextHolder(itemView: View, yourself: Boolean, click: View.OnClickListener, longClick: View.OnLongClickListener, callback: ChatFamilyGroupCallback) :
  ChatFamilyHolder(itemView, yourself, click, longClick, callback) {
  /**
   * Configured once in init: highlighting, clickable links and font-size parsing are enabled, and
   * LinkMovementMethod is set so link spans receive taps.
   */
  private val chatFamilyGroupAdapter_text: BaseEmojiTextView
  private val chatFamily_llRoot: View

  override fun getMsgContent(): View? {
    return null
  }

  /**
   * The superclass bind runs first. Visibility is then set in both branches, so a view hidden
   * earlier for another message type is shown again when it binds a system message.
   */
  override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
    super.onBind(chatMessage, preMessage)
    chatFamilyGroupAdapter_text.apply {
      if (chatMessage is GroupSystemTextMessage) {
        // Title and text are each resolved through LangManager and joined with no separator.
        setText(LangManager.instance()
                .findValidText(chatMessage.title) + LangManager.instance()
                .findValidText(chatMessage.text))
        visibilityItemView(true)
      } else {
        // GONE rather than INVISIBLE, so a non-system message takes up no space in the list.
        visibilityItemView(false)
      }
    }
  }

  /**
   * 显示或关闭根View
   */
  private fun visibilityItemView(isVisible: Boolean) {
    if (isVisible) {
      chatFamily_llRoot.visibility = View.VISIBLE
    } else {
      chatFamily_llRoot.visibility = View.GONE
    }
  }

  /**
   * System rows offer neither copy nor delete.
   */
  override fun hasCopyItem(): Boolean {
    return false
  }

  override fun hasDeleteItem(): Boolean {
    return false
  }

  init {
    chatFamilyGroupAdapter_text = itemView.findViewById<BaseEmojiTextView>(R.id.chatFamilyGroupAdapter_text).apply {
      setFontHighlight(true)
      setLinkClickable(true)
      setFontParseSize(true)
      movementMethod = LinkMovementMethod.getInstance()
    }
    chatFamily_llRoot = itemView.findViewById(R.id.chatFamily_llRoot)
  }
}
