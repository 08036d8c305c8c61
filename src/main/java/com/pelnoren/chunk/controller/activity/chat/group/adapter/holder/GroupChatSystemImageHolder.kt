/*
 * Shows a system image message with localized body text, an optional title, a rounded image sized
 * from the message's width-to-height ratio, and a background block sized from its height. The root
 * row is visible only for GroupSystemImageMessage and set to GONE for any other type. Link,
 * highlight and size-parsing flags on the body text are set once in init because they don't depend
 * on the message. The row offers neither delete nor copy.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupSystemImageMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.AutoAdaptHeightImageView
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

class GroupChatSystemImageHolder(
    itemView: View,
    yourself: Boolean,
    click: View.OnClickListener,
    longClick: View.OnLongClickListener,
    callback: ChatFamilyGroupCallback
) : ChatFamilyHolder(itemView, yourself, click, longClick, callback) {

    /**
     * The image view takes its height from a ratio set on each bind, not from the layout alone.
     */
    private val chatFamilyGroupAdapter_image =
        itemView.findViewById<AutoAdaptHeightImageView>(R.id.chatFamilyGroupAdapter_image)
    private val chatFamilyGroupAdapter_title =
        itemView.findViewById<BaseEmojiTextView>(R.id.chatFamilyGroupAdapter_title)
    private val chatFamilyGroupAdapter_text =
        itemView.findViewById<BaseEmojiTextView>(R.id.chatFamilyGroupAdapter_text)
    private val chatFamily_llRoot = itemView.findViewById<View>(R.id.chatFamily_llRoot)
    private val chatFamilyGroupAdapter_bg = itemView.findViewById<View>(R.id.chatFamilyGroupAdapter_bg)

    init {
        chatFamilyGroupAdapter_text.setFontHighlight(true)
        chatFamilyGroupAdapter_text.setLinkClickable(true)
        chatFamilyGroupAdapter_text.setFontParseSize(true)
        chatFamilyGroupAdapter_text.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun getMsgContent(): View? {
        return null
    }

    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        super.onBind(chatMessage, preMessage)
        if (chatMessage is GroupSystemImageMessage) {
            chatFamilyGroupAdapter_text.text =
                LangManager.instance().findValidText(chatMessage.text)
            // titleStr stays null when the message has no title, and that null is what gets
            // assigned to the title view further down.
            var titleStr: String? = null
            // The body line limit depends on the title. No title, or one that resolves to empty
            // text, allows 3 lines; a non-empty title allows 2.
            if (null == chatMessage.title) {
                chatFamilyGroupAdapter_text.maxLines = 3
            } else {
                titleStr = LangManager.instance().findValidText("", chatMessage.title)
                if (TextUtils.isEmpty(titleStr)) {
                    chatFamilyGroupAdapter_text.maxLines = 3
                } else {
                    chatFamilyGroupAdapter_text.maxLines = 2
                }
            }

            // The background drawable is removed only when both the raw title and the raw text are
            // null; a title that resolves to empty still keeps the rounded white background.
            if (chatMessage.title == null && chatMessage.text == null) {
                chatFamilyGroupAdapter_bg.setBackgroundResource(0)
            } else {
                chatFamilyGroupAdapter_bg.setBackgroundResource(R.drawable.shape_solid_white_radius_15dp_transparent)
            }
            chatFamilyGroupAdapter_title.text = titleStr
            // Any exception thrown while sizing the image or background is caught and ignored, so
            // the image load below still runs.
            try {
                //宽除以高
                val ratio = (chatMessage.width.toFloat() / chatMessage.height.toFloat())
                chatFamilyGroupAdapter_image.setAspectHeightRatio(ratio)
                val params = chatFamilyGroupAdapter_bg.layoutParams
                // The background height is 0.72 times the message height, truncated by toInt: 600
                // gives 432, and 601 also gives 432 (432.72 cut down).
                params.height = (0.72f * chatMessage.height).toInt()
                chatFamilyGroupAdapter_bg.layoutParams = params
            } catch (e: Exception) {

            }
            // The image source comes from chatMessage.images through LangManager. The options
            // start from the builder seeded with R.drawable.default_load, and corners are rounded
            // with a 15dp radius converted to pixels.
            ImageLoader.ins().displayImage(
                LangManager.instance().findValidText(chatMessage.images),
                chatFamilyGroupAdapter_image,
                LoadImageUtils.getBuilder(R.drawable.default_load)
                    .displayer(
                        RoundedBitmapDisplayer(
                            DipPxConversion.dip2px(15f),
                            false
                        )
                    )
                    .build()
            )
            // The root is made visible again here, since an earlier bind to a different message
            // type may have hidden this reused holder.
            visibilityItemView(true)
        } else {
            visibilityItemView(false)
        }
    }

    /**
     * GONE is used rather than INVISIBLE, so a non-matching message takes up no space in the list.
     */
    private fun visibilityItemView(visible: Boolean) {
        if (visible) {
            chatFamily_llRoot.visibility = View.VISIBLE
        } else {
            chatFamily_llRoot.visibility = View.GONE
        }
    }

    /**
     * 限制不能删除
     */
    override fun hasDeleteItem(): Boolean {
        return false
    }

    /**
     * 限制不能复制
     */
    override fun hasCopyItem(): Boolean {
        return false
    }
}
