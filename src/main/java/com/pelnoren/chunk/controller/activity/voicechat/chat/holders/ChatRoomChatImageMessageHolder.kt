/*
 * A RecyclerView view holder that draws one image chat message in a voice chat room. For the
 * sender, it shows an identity label, a medal wall, a nickname with a beginner icon, an avatar
 * with pendant and a family nameplate, and it shows the image in a box with bounds. When the
 * sender's id equals the current user's id, the holder subscribes to the message's upload state.
 * The ImageUploadSubscriber callbacks then drive the progress ring and overlay, and on success
 * they swap the local file for the remote URL. The holder is subscribed to at most one message at
 * a time, kept in mSubscribedMessage and released at the start of every bind, because holders are
 * reused for other rows.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat.holders

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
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
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.party.R

class ChatRoomChatImageMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ImageUploadSubscriber {
    private val guessChatHolder_newUserPortrait: PendantAvatarView?
    private val voiceChatRoomMessageHolder_iv_identity: ImageView?
    private val guessChatHolder_familyNameplate: FamilyNameplateView?
    private val voiceChatRoomMessageHolder_mwv_medal: MedalWallView?
    private val voiceChatRoomMessageHolder_nv_nickname: NicknameView?
    private val imageMessageImageUploadProgress: CircleProgressTextView?//进度环
    private val imageMessageImageUploadMongolia: View?//上传时蒙层
    private val voiceChatRoomChatStickerMessageHolderIv: ImageView
    /**
     * The message this holder listens to for upload callbacks. It is replaced on each bind, so a
     * recycled holder stops getting progress for a row it no longer shows.
     */
    private var mSubscribedMessage: MemberImageChatMessage? = null
    /**
     * Size bounds in pixels for the image view, used by configImageViewSize. Large images are
     * fitted inside the max square, and each side is then raised to at least the min.
     */
    private val mImageMaxWH = DipPxConversion.dip2px(80f)
    private val mImageMinWH = DipPxConversion.dip2px(38f)
    /**
     * Corner radius for both display option sets below. It must stay declared above them, because
     * property initializers run in order and a later declaration would still be 0 when they read
     * it.
     */
    private val radius = DipPxConversion.dip2px(10f)


    init {
        guessChatHolder_newUserPortrait = itemView.findViewById(R.id.guessChatHolder_newUserPortrait)
        voiceChatRoomMessageHolder_iv_identity = itemView.findViewById(R.id.voiceChatRoomMessageHolder_iv_identity)
        guessChatHolder_familyNameplate = itemView.findViewById(R.id.voiceChatRoomMessageHolder_fnv_familyNameplate)
        voiceChatRoomMessageHolder_nv_nickname = itemView.findViewById(R.id.voiceChatRoomMessageHolder_nv_nickname)
        imageMessageImageUploadProgress = itemView.findViewById(R.id.imageMessageImageUploadProgress)
        imageMessageImageUploadMongolia = itemView.findViewById(R.id.imageMessageImageUploadMongolia)
        voiceChatRoomChatStickerMessageHolderIv = itemView.findViewById(R.id.voiceChatRoomChatStickerMessageHolder_iv)
        voiceChatRoomMessageHolder_mwv_medal = itemView.findViewById(R.id.voiceChatRoomMessageHolder_mwv_medal)
        // Clips the image view to a rounded outline with the same 10dp radius that the bitmap
        // displayer uses.
        ViewHelper.setViewOutline(voiceChatRoomChatStickerMessageHolderIv, DipPxConversion.dip2px(10f), 0)

    }

    /**
     * Must run on every bind, because each view is either set or reset here. The click listeners
     * find their data through view tags: the sender on the nickname and avatar, the nameplate on
     * the family view, and the message on the image.
     */
    fun bindMessage(
            playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
            message: MemberImageChatMessage,
            beginnerDrawable: Drawable?,
            clickListener: View.OnClickListener?,
            longClickListener: View.OnLongClickListener?
    ) {

        //聊天标签设置
        when (message.getSenderRole()) {
            // Role codes map to labels: 2 is manage, 1 is host, and 10000 to 10002 are room host
            // variants. Any other code hides the label so a reused view keeps no label from an
            // earlier row.
            2 -> {
                voiceChatRoomMessageHolder_iv_identity?.apply {
                    setImageResource(R.drawable.chatroom_label_manage)
                    visibility = View.VISIBLE
                }
            }
            1 -> {
                voiceChatRoomMessageHolder_iv_identity?.apply {
                    setImageResource(R.drawable.chatroom_label_host)
                    visibility = View.VISIBLE
                }
            }
            10000 -> {
                voiceChatRoomMessageHolder_iv_identity?.apply {
                    setImageResource(R.drawable.chatroom_label_roomhost)
                    visibility = View.VISIBLE
                }
            }
            10001 -> {
                voiceChatRoomMessageHolder_iv_identity?.apply {
                    setImageResource(R.drawable.chatroom_label_roomhost1)
                    visibility = View.VISIBLE
                }
            }
            10002 -> {
                voiceChatRoomMessageHolder_iv_identity?.apply {
                    setImageResource(R.drawable.chatroom_label_roomhost2)
                    visibility = View.VISIBLE
                }
            }
            else -> {
                voiceChatRoomMessageHolder_iv_identity?.visibility = View.GONE
            }
        }

        val userExtra = message.getUserExtra()
        // 设置勋章墙
        voiceChatRoomMessageHolder_mwv_medal?.apply {
            // Hidden first, and shown again only when the sender has a medal wall entity, so an
            // earlier row's medals don't remain.
            this.visibility = View.GONE
            userExtra?.simpleMedalWallEntity?.let {
                setLevel(it)
                setTagUser(message.getSender())
                visibility = View.VISIBLE
            }
        }

        // Drops the subscription from the row this holder showed before. Without this, its upload
        // progress would draw over this message.
        mSubscribedMessage?.unsubscribeUploadState(this)
        mSubscribedMessage = null

        /*用户信息*/
        val sender = message.getSender()

        voiceChatRoomMessageHolder_nv_nickname?.apply {
            setNickname(sender)
            // The beginner icon shows only in GuessSong mode with isSongquizBeginner, or in
            // SingerDuel mode with isSingerDuelBeginner. Every other case sets null to clear a
            // reused icon.
            if (playMode === VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                if (message.getUserExtra()?.isSongquizBeginner == true)
                    setExtraIcon(beginnerDrawable)
                else
                    setExtraIcon(null)
            } else if (playMode === VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                if (message.getUserExtra()?.isSingerDuelBeginner == true)
                    setExtraIcon(beginnerDrawable)
                else
                    setExtraIcon(null)
            } else
                setExtraIcon(null)
            setOnClickListener(clickListener)
            setOnLongClickListener(longClickListener)
            tag = sender
        }

        sender?.apply senderEntity@{
            guessChatHolder_newUserPortrait?.apply {
                displayAvatarAndPendant(this@senderEntity.portrait,message.getPendantUrl())
                setOnClickListener(clickListener)
                setOnLongClickListener(longClickListener)
                tag = this@senderEntity
            }
        }

        // 此处判断家族信息
        val familyNameplate = message.familyNameplate
        val userFamilyRole = message.userFamilyRole
        // The family title is passed only when the member's title is non-empty and their role is
        // not visitor; otherwise it stays null. When the message has no nameplate, the elvis
        // branch hides the view.
        familyNameplate?.apply nameplate@{
            var familyShowTitle: String? = null
            userFamilyRole?.apply {
                val role = FamilyConfig.MemberRole.look(this@apply.role)
                if (!TextUtils.isEmpty(this@apply.title) && role !== FamilyConfig.MemberRole.visitor) {
                    familyShowTitle = this@apply.title
                }
            }
            guessChatHolder_familyNameplate?.apply {
                this.visibility = View.VISIBLE
                loadResById(this@nameplate.level, this@nameplate.nameplateName, familyShowTitle, this@nameplate.nameplateId)
                tag = this@nameplate
                setOnClickListener(clickListener)
            }
        }
                ?: run { guessChatHolder_familyNameplate?.visibility = View.GONE }

        // 设置图片信息
        voiceChatRoomChatStickerMessageHolderIv.apply {
            tag = message
            setOnClickListener(clickListener)
            // Only messages sent by the current user take part in the upload state. For them, the
            // view follows getState(): 3 shows the image without the overlay, 1 loads the remote
            // URL with the upload-succeed options, and 2 shows the local file with progress.
            if (message.getSender() != null && message.getSender()!!.id == BaseUserConfig.ins().getUserIdInt()) {
                // Registers for callbacks before the state is read, and records the message so the
                // next bind can unregister.
                message.subscribeUploadState(this@ChatRoomChatImageMessageHolder)
                mSubscribedMessage = message
                // upload state of the own image message
                when (message.getState().toInt()) {
                    3 -> {
                        // State 3 prefers the local file, wrapped in the FILE scheme, and falls
                        // back to the remote URL when there is no path. It uses the normal options
                        // with the overlays hidden.
                        onBindImage(message.getImageWidth(), message.getImageHeight(), message.getImageFilePath()?.let { ImageDownloader.Scheme.FILE.wrap(it) } ?: message.getImageUrl(), this, false)
                        imageMessageImageUploadMongolia?.visibility = View.GONE
                        imageMessageImageUploadProgress?.visibility = View.GONE
                    }
                    1 -> {
                        onBindImage(
                            message.getImageWidth(),
                            message.getImageHeight(),
                            message.getImageUrl(),
                            this,
                            true
                        )
                        imageMessageImageUploadMongolia?.visibility = View.GONE
                        imageMessageImageUploadProgress?.visibility = View.GONE
                    }
                    2 -> {
                        // The ring and overlay appear only when a local file exists to show under
                        // them. The progress then comes from onUploadProgressUpdated.
                        val imageFilePath = message.getImageFilePath()
                        if (imageFilePath != null) {
                            imageMessageImageUploadProgress?.apply {
                                setProgressMax(0, 100)
                                visibility = View.VISIBLE
                            }
                            imageMessageImageUploadMongolia?.visibility = View.VISIBLE
                            val subLocalFileUrl = ImageDownloader.Scheme.FILE.wrap(imageFilePath)
                            onBindImage(
                                message.getImageWidth(),
                                message.getImageHeight(),
                                subLocalFileUrl,
                                this,
                                false
                            )
                        }
                    }
                }
            } else {
                // Other users' messages always load the remote URL with the normal options, and
                // take no part in upload state.
                onBindImage(
                    message.getImageWidth(),
                    message.getImageHeight(),
                    message.getImageUrl(),
                    this,
                    false
                )
                imageMessageImageUploadMongolia?.visibility = View.GONE
                imageMessageImageUploadProgress?.visibility = View.GONE
            }
        }
    }

    /**
     * Passes the progress straight to the ring. It arrives only while this holder is subscribed.
     */
    override fun onUploadProgressUpdated(message: ImageMessageUploadInterface, progress: Int) {
        imageMessageImageUploadProgress?.setProgress(progress)
    }

    /**
     * Unsubscribes first so no further callbacks reach this holder. It then reloads from the
     * remote URL with the upload-succeed options, in place of the local file shown during the
     * upload.
     */
    override fun onUploadStateSucceed(message: ImageMessageUploadInterface) {
        message.unsubscribeUploadState(this)
        val imageUrl = message.getImageUrl()
        onBindImage(message.getImageWidth(), message.getImageHeight(), imageUrl, voiceChatRoomChatStickerMessageHolderIv, true)
        imageMessageImageUploadProgress?.visibility = View.GONE
        imageMessageImageUploadMongolia?.visibility = View.GONE
    }

    /**
     * Only hides the ring and overlay. The image view keeps whatever was last loaded into it.
     */
    override fun onUploadStateFailed(message: ImageMessageUploadInterface) {
        message.unsubscribeUploadState(this)
        imageMessageImageUploadProgress?.visibility = View.GONE
        imageMessageImageUploadMongolia?.visibility = View.GONE
    }

    /**
     * Sizes the view first. Unless isUploadSucceed is true, it uses CENTER_INSIDE while the
     * placeholder shows, and switches to CENTER_CROP once the bitmap finishes loading. On success
     * the current scale type is kept, so the already cropped image doesn't jump.
     */
    private fun onBindImage(width: Int, height: Int, url: String?, imageView: ImageView, isUploadSucceed: Boolean) {
        configImageViewSize(height, width, imageView)
        if (!isUploadSucceed) imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        ImageLoader.ins().displayImage(url, imageView, if (isUploadSucceed) mUploadSucceedOptions else mItemDisplayImageMessageOptions, object : SimpleImageLoadingListener() {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            }
        })
    }

    /**
     * Options for normal display: the default_load placeholder, rounded corners, the disk cache
     * but not the memory cache, and EXIF orientation applied.
     */
    private val mItemDisplayImageMessageOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
            .displayer(RoundedBitmapDisplayer(radius, false))
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build()

    /**
     * Options for the reload after an upload succeeds. They set no caching, so caching is whatever
     * LoadImageUtils.getBuilder gives.
     */
    private val mUploadSucceedOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
            .displayer(RoundedBitmapDisplayer(radius, false))
            .considerExifParams(true)
            .build()

    /**
     * normalHorizontalRatio is always 1, so the branch only asks whether the image is taller than
     * it is wide. At 3x density (max 240, min 114), an image of 1000x500 has ratio 2, so the width
     * becomes 240 and the height 120.5 truncated to 120. An image of 300x1200 has ratio 0.25, so
     * the height becomes 240 and the width 60, which the min raises to 114; the min check can
     * therefore change the aspect ratio. Images within the max are not scaled up, except to reach
     * the min.
     */
    private fun configImageViewSize(imageHeight: Int, imageWidth: Int, view: View) {
        var imageHeight = imageHeight
        var imageWidth = imageWidth
        if (mImageMaxWH < imageHeight || mImageMaxWH < imageWidth) {
            val sourcesHorizontalRatio = imageWidth * 1f / imageHeight
            val normalHorizontalRatio = mImageMaxWH * 1f / mImageMaxWH
            if (sourcesHorizontalRatio < normalHorizontalRatio) {
                imageHeight = mImageMaxWH
                imageWidth = (sourcesHorizontalRatio * imageHeight + 0.5f).toInt()
            } else {
                imageWidth = mImageMaxWH
                imageHeight = (imageWidth / sourcesHorizontalRatio + 0.5f).toInt()
            }
        }
        if (mImageMinWH > imageHeight)
            imageHeight = mImageMinWH
        if (mImageMinWH > imageWidth)
            imageWidth = mImageMinWH
        val lp = view.layoutParams
        lp.height = imageHeight
        lp.width = imageWidth
        view.layoutParams = lp
    }
}
