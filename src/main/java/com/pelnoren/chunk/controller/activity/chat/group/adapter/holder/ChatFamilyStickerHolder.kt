/*
 * Shows a group chat sticker as a GIF in one image view. On each bind it sizes the view from the
 * message's effect image dimensions, shrinking to a square pixel cap while keeping the aspect
 * ratio. It then asks the image loader for the GIF only when the bound message differs from the
 * last one. The holder is also the animation listener given to the GIF image aware, so it is
 * called back when a loop ends.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.view.View
import android.widget.ImageView

import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatStickerMessage
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.imageaware.GifImageViewAware
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

import pl.droidsonroids.gif.AnimationListener
import pl.droidsonroids.gif.GifDrawable

class ChatFamilyStickerHolder(
        itemView: View,
        yourself: Boolean,
        click: View.OnClickListener,
        longClick: View.OnLongClickListener,
        options: DisplayImageOptions?,
        callback: ChatFamilyGroupCallback
) : ChatFamilyHolder(itemView, yourself, click, longClick, callback), AnimationListener {
    private val chatFamilyStickerHolder_msgContent: ImageView = itemView.findViewById(R.id.chatFamilyStickerHolder_msgContent)
    /**
     * Largest width or height in pixels for the sticker view, set to 75dp in init.
     */
    private var mStickerMaxWH: Int = 0
    private var mDipScale: Float = 0.toFloat()
    var options: DisplayImageOptions? = null
    private lateinit var mImageAware: GifImageViewAware
    private var upChatMessage: FamilyChatStickerMessage? = null

    init {
        this.options = options
        this.mStickerMaxWH = DipPxConversion.dip2px(75f)
        // Pixels per unit of effect image size: half of one dp in pixels, so each effect unit
        // becomes half a dp.
        this.mDipScale = DipPxConversion.dip2px(1f) / 2f
    }

    /**
     * Returns null instead of the image view, so the base class gets no content view from this
     * holder.
     */
    override fun getMsgContent(): View? {
        return null
    }

    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        // Base binding runs first, even for messages that are not stickers.
        super.onBind(chatMessage, preMessage)
        if (chatMessage !is FamilyChatStickerMessage) {
            return
        }
        // A fresh aware wrapping the same view is built on every sticker bind, always with this
        // holder as its listener.
        mImageAware = GifImageViewAware(chatFamilyStickerHolder_msgContent, this)
        val vlp = chatFamilyStickerHolder_msgContent.layoutParams
        if (vlp != null) {
            var w = (chatMessage.effectImageWidth * mDipScale + 0.5f).toInt()
            var h = (chatMessage.effectImageHeight * mDipScale + 0.5f).toInt()
            // 超出最大尺寸时按比例缩放
            if (w > mStickerMaxWH || h > mStickerMaxWH) {
                // If dip2px(1f) is 3, the scale is 1.5 and the cap is 225. A 200x100 image becomes
                // 300x150, so h = 150/300*225+0.5 → 113 and w = 225.
                if (w > h) {
                    h = (h * 1f / w * mStickerMaxWH + 0.5f).toInt()
                    w = mStickerMaxWH
                } else {
                    w = (w * 1f / h * mStickerMaxWH + 0.5f).toInt()
                    h = mStickerMaxWH
                }
            }
            vlp.width = w
            vlp.height = h
            chatFamilyStickerHolder_msgContent.layoutParams = vlp
        }
        // Rebinding the same message keeps the image already loaded; "same" follows the message
        // class's equals.
        if (upChatMessage == null || upChatMessage != chatMessage) {
            upChatMessage = chatMessage
            ImageLoader.ins().displayGifImage2(chatMessage.effectImage, this.mImageAware, this.options, null, null)
        }
    }

    override fun hasCopyItem(): Boolean {
        return false
    }

    override fun hasDeleteItem(): Boolean {
        return true
    }

    /**
     * At the end of a loop the GIF is stopped and rewound to frame 0, so it rests on its first
     * frame.
     */
    override fun onAnimationCompleted(loopNumber: Int) {
        val drawable = chatFamilyStickerHolder_msgContent.drawable
        if (drawable is GifDrawable) {
            drawable.stop()
            drawable.seekTo(0)
        }
    }
}
