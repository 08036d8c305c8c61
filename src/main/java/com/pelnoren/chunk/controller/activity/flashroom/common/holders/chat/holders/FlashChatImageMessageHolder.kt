/*
 * Renders one image chat message in a RecyclerView row: sender nickname, avatar with pendant,
 * optional family nameplate and medal wall, and the image sized into a bounded box. bindMessage
 * fills the views. For the current user's own messages it also subscribes the holder to the
 * message's upload state. After that, onUploadProgressUpdated, onUploadStateSucceed and
 * onUploadStateFailed drive the progress ring and overlay. The holder is reused, so each bind
 * first drops the previous subscription. onBindImage, with configImageViewSize, sizes the view and
 * loads the image for both bindMessage and the success callback.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat.holders

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.ImageMessageUploadInterface
import com.pelnoren.chunk.app.im.message.ImageUploadSubscriber
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.CircleProgressTextView
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.party.R

class FlashChatImageMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ImageUploadSubscriber {

    private val chatHolder_newUserPortrait: PendantAvatarView? = itemView.findViewById(R.id.chatHolder_newUserPortrait)
    private val chatHolder_familyNameplate: FamilyNameplateView? = itemView.findViewById(R.id.chatHolder_familyNameplate)
    private val chatHolder_newUserName: NicknameView? = itemView.findViewById(R.id.chatHolder_newUserName)
    private val imageMessageImageUploadProgress: CircleProgressTextView? = itemView.findViewById(R.id.imageMessageImageUploadProgress)
    private val imageMessageImageUploadMongolia: View? = itemView.findViewById(R.id.imageMessageImageUploadMongolia)
    private val chatRoomChatStickerMessageHolderIv: ImageView = itemView.findViewById(R.id.chatRoomChatStickerMessageHolder_iv)
    private val chatFamily_wall: MedalWallView = itemView.findViewById(R.id.chatFamily_wall)
    /**
     * The message this holder is subscribed to, kept so the next bindMessage can unsubscribe
     * before showing a different message.
     */
    private var mSubscribedMessage: MemberImageChatMessage? = null

    /**
     * Bounds in pixels: a side over mImageMaxWH triggers proportional scaling, and no side ends
     * below mImageMinWH.
     */
    private val mImageMaxWH = DipPxConversion.dip2px(80f)
    private val mImageMinWH = DipPxConversion.dip2px(38f)
    private val radius = DipPxConversion.dip2px(10f)
    /**
     * For images not yet confirmed uploaded and for other users' images: rounded corners, cached
     * on disk but not in memory.
     */
    private val mItemDisplayImageMessageOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
            .displayer(RoundedBitmapDisplayer(radius, false))
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build()
    /**
     * Used for an uploaded image; same rounding, but caching is left to the builder's defaults.
     */
    private val mUploadSucceedOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
            .displayer(RoundedBitmapDisplayer(radius, false))
            .considerExifParams(true)
            .build()

    init {
        ViewHelper.setViewOutline(chatRoomChatStickerMessageHolderIv, DipPxConversion.dip2px(10f), 0)
    }

    fun bindMessage(message: MemberImageChatMessage, clickListener: View.OnClickListener?, longClickListener: View.OnLongClickListener?) {
        val sender = message.sender
        // The medal wall is hidden when the message carries no wall data.
        message.userExtra?.simpleMedalWallEntity?.let {
            chatFamily_wall.visibility = View.VISIBLE
            chatFamily_wall.setLevel(it)
            chatFamily_wall.setTagUser(message.sender)
        } ?: run {
            chatFamily_wall.visibility = View.GONE
        }
        // This must come before any new subscription. The upload callbacks ignore which message
        // they come from, so a stale subscription would push another message's progress into this
        // recycled row.
        mSubscribedMessage?.unsubscribeUploadState(this)
        mSubscribedMessage = null
        chatHolder_newUserName?.let {
            it.setNickname(sender)
            it.setExtraIcon(null)
            it.setOnClickListener(clickListener)
            it.tag = sender
        }
        sender?.let {
            chatHolder_newUserPortrait?.let {
                it.displayAvatarAndPendant(sender.portrait, message.pendantUrl)
                it.setOnClickListener(clickListener)
                it.tag = sender
            }
        }

        val nameplate = message.familyNameplate
        val role = message.userFamilyRole
        var nameplateRole: String? = null
        // The role title is shown on the nameplate only when the role has a non-empty title and is
        // not visitor; otherwise nameplateRole stays null.
        nameplate?.let {
            role?.let {
                val memberRole = FamilyConfig.MemberRole.look(role.role)
                if (!TextUtils.isEmpty(role.title) && memberRole != FamilyConfig.MemberRole.visitor) {
                    nameplateRole = role.title
                }
            }
            chatHolder_familyNameplate?.let {
                chatHolder_familyNameplate.visibility = View.VISIBLE
                chatHolder_familyNameplate.loadResById(nameplate.level, nameplate.nameplateName, nameplateRole, nameplate.nameplateId)
                chatHolder_familyNameplate.tag = nameplate
                chatHolder_familyNameplate.setOnClickListener(clickListener)
            }
        } ?: run {
            chatHolder_familyNameplate?.let {
                chatHolder_familyNameplate.visibility = View.GONE
            }
        }
        chatRoomChatStickerMessageHolderIv.tag = message
        chatRoomChatStickerMessageHolderIv.setOnClickListener(clickListener)

        // Only the current user's own messages are subscribed and can show the upload overlay;
        // other senders' images load straight from imageUrl.
        if (message.sender?.id == BaseUserConfig.ins().getUserIdInt()) {
            message.subscribeUploadState(this)
            mSubscribedMessage = message
            when (message.state) {
                // hide the upload overlay
                3.toByte() -> {
                    // The local file, wrapped as a file URI, is preferred over imageUrl whenever
                    // imageFilePath is set.
                    onBindImage(message.imageWidth, message.imageHeight, message.imageFilePath?.let { ImageDownloader.Scheme.FILE.wrap(it) } ?: message.imageUrl, chatRoomChatStickerMessageHolderIv, false)
                    imageMessageImageUploadMongolia?.let {
                        imageMessageImageUploadMongolia.visibility = View.GONE
                    }
                    imageMessageImageUploadProgress?.let {
                        imageMessageImageUploadProgress.visibility = View.GONE
                    }
                }
                // uploaded: show the remote image
                1.toByte() -> {
                    // true selects mUploadSucceedOptions and skips the reset to CENTER_INSIDE in
                    // onBindImage.
                    onBindImage(message.imageWidth, message.imageHeight, message.imageUrl, chatRoomChatStickerMessageHolderIv, true)
                    imageMessageImageUploadMongolia?.visibility = View.GONE
                    imageMessageImageUploadProgress?.visibility = View.GONE
                }
                // uploading: show the local file with progress
                2.toByte() -> {
                    message.imageFilePath?.apply {
                        // Inside apply the receiver is the path string, so the holder has to be
                        // named explicitly.
                        message.subscribeUploadState(this@FlashChatImageMessageHolder)

                        imageMessageImageUploadProgress?.apply {
                            imageMessageImageUploadProgress.setProgressMax(0, 100)
                            imageMessageImageUploadProgress.visibility = View.VISIBLE
                        }

                        imageMessageImageUploadMongolia?.apply {
                            imageMessageImageUploadMongolia.visibility = View.VISIBLE
                        }

                        // The local file is shown during upload; onUploadStateSucceed later swaps
                        // it for the remote URL.
                        onBindImage(message.imageWidth, message.imageHeight, ImageDownloader.Scheme.FILE.wrap(this), chatRoomChatStickerMessageHolderIv, false)
                    }
                }
            }
        } else {
            onBindImage(message.imageWidth, message.imageHeight, message.imageUrl, chatRoomChatStickerMessageHolderIv, false)
            imageMessageImageUploadMongolia?.apply {
                imageMessageImageUploadMongolia.visibility = View.GONE
            }

            imageMessageImageUploadProgress?.apply {
                imageMessageImageUploadProgress.visibility = View.GONE
            }
        }
    }

    /**
     * Updates only the ring. The message argument is not checked, so the right row is updated only
     * because bindMessage unsubscribes first.
     */
    override fun onUploadProgressUpdated(message: ImageMessageUploadInterface, progress: Int) {
        imageMessageImageUploadProgress?.let {
            imageMessageImageUploadProgress.setProgress(progress)
        }
    }

    /**
     * Unsubscribes, reloads the image from the remote URL with the success options, then hides the
     * ring and overlay.
     */
    override fun onUploadStateSucceed(message: ImageMessageUploadInterface) {
        message.unsubscribeUploadState(this)
        onBindImage(message.getImageWidth(), message.getImageHeight(), message.getImageUrl(), chatRoomChatStickerMessageHolderIv, true)
        imageMessageImageUploadProgress?.let {
            imageMessageImageUploadProgress.visibility = View.GONE
        }
        imageMessageImageUploadMongolia?.let {
            imageMessageImageUploadMongolia.visibility = View.GONE
        }
    }

    /**
     * On failure only the ring and overlay are hidden; the local-file image loaded during upload
     * stays.
     */
    override fun onUploadStateFailed(message: ImageMessageUploadInterface) {
        message.unsubscribeUploadState(this)
        imageMessageImageUploadProgress?.let {
            imageMessageImageUploadProgress.visibility = View.GONE
        }
        imageMessageImageUploadMongolia?.let {
            imageMessageImageUploadMongolia.visibility = View.GONE
        }
    }

    /**
     * Fixes the view size before the bitmap arrives; isUploadSucceed picks the options and whether
     * the scale type is reset first.
     */
    private fun onBindImage(width: Int, height: Int, url: String?, imageView: ImageView, isUploadSucceed: Boolean) {
        configImageViewSize(height, width, imageView)

        // CENTER_INSIDE fits whatever is shown before the bitmap arrives inside the box; the
        // listener switches to CENTER_CROP once loading completes.
        if (!isUploadSucceed) {
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }

        ImageLoader.ins().displayImage(url, imageView, if (isUploadSucceed) mUploadSucceedOptions
        else mItemDisplayImageMessageOptions, object : SimpleImageLoadingListener() {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            }
        })
    }

    /**根据图片宽高 配置ImageView显示区域宽高*/
    private fun configImageViewSize(imageHeight: Int, imageWidth: Int, view: View) {
        // Example with mImageMaxWH 240 and mImageMinWH 114: a 1200x300 image has ratio 4.0, which
        // is not below 1. Width becomes 240 and height 240 / 4 + 0.5 = 60, later raised to 114,
        // giving 240x114.
        var imageHeight = imageHeight
        var imageWidth = imageWidth
        if (mImageMaxWH < imageHeight || mImageMaxWH < imageWidth) {
            val resultTemp = imageWidth * 1.0f / imageHeight
            // expectTemp is always 1, so this compares the image to a square: taller images get
            // the full height, wider or square ones the full width.
            val expectTemp = mImageMaxWH * 1.0f / mImageMaxWH
            if (resultTemp < expectTemp) {
                imageWidth = (mImageMaxWH * resultTemp + 0.5f).toInt()
                imageHeight = mImageMaxWH
            } else {
                imageHeight = (mImageMaxWH / resultTemp + 0.5f).toInt()
                imageWidth = mImageMaxWH
            }
        }
        // Each side is raised to the minimum independently, which can change the aspect ratio; a
        // 0x0 image skips scaling and ends at mImageMinWH on both sides.
        imageHeight = if (mImageMinWH > imageHeight) mImageMinWH else imageHeight
        imageWidth = if (mImageMinWH > imageWidth) mImageMinWH else imageWidth
        val params = view.layoutParams
        params.height = imageHeight
        params.width = imageWidth
        view.layoutParams = params
    }
}
