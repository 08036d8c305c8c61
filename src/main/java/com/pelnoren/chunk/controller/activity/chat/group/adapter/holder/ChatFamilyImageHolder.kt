/*
 * Shows an image message in the family group chat, sized to fit between a minimum and maximum box
 * and drawn with rounded corners. Another user's image loads from its URL. The user's own image
 * loads from its URL if it has one. Otherwise it loads from the local file path while the holder
 * subscribes to the message's upload state and shows a progress ring and a mask. The upload
 * callbacks update the ring, then reload with the uploaded URL on success or show the send-failed
 * indicator on failure. mUploadMessage remembers the subscribed message so the next bind can
 * unsubscribe.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pelnoren.chunk.app.im.message.ImageMessageUploadInterface
import com.pelnoren.chunk.app.im.message.ImageUploadSubscriber
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatImageMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.CircleProgressTextView
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

/**
 *  聊天区 图片消息
 */
class ChatFamilyImageHolder(itemView: View
                            ,yourself: Boolean //判断是否是自己
                            ,click: View.OnClickListener
                            ,longClick: View.OnLongClickListener
                            ,callback: ChatFamilyGroupCallback
) : ChatFamilyHolder(itemView, yourself, click, longClick,callback), ImageUploadSubscriber {
    override fun getMsgContent(): View? {
        return null
    }


    override fun hasCopyItem(): Boolean {
        return false
    }

    /**
     * Image rows offer delete but not copy.
     */
    override fun hasDeleteItem(): Boolean {
        return true
    }

    private val chatFamilyImageHolder_btvMsgContent:ImageView = itemView.findViewById(R.id.chatFamilyImageHolder_btvMsgContent)
    /**
     * Declared nullable, and every use goes through ?., so a layout without the mask or the
     * progress ring still binds.
     */
    private val chatFamilyImageHolder_v_imageMessageImageUploadMongolia: View? = itemView.findViewById(R.id.chatFamilyImageHolder_v_imageMessageImageUploadMongolia)
    private val chatFamilyImageHolder_cptv_imageMessageImageUploadProgress: CircleProgressTextView? = itemView.findViewById(R.id.chatFamilyImageHolder_cptv_imageMessageImageUploadProgress)
    /**
     * Each side of the shown box is scaled down to fit 130dp. Each side is then raised to at least
     * 38dp.
     */
    private val mImageMaxWH = DipPxConversion.dip2px(130f)
    private val mImageMinWH = DipPxConversion.dip2px(38f)
    /**
     * Used for every load except the one after a successful upload. It shows the default_load
     * placeholder, rounds corners with radius 10, skips the memory cache and caches on disk.
     */
    private val mItemDisplayImageMessageOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
            .displayer(RoundedBitmapDisplayer(10, false)).cacheInMemory(false)
            .cacheOnDisk(true).considerExifParams(true).build()
    private var mUploadMessage: GroupChatImageMessage? = null
    /**
     * Built on the first successful upload only. It sets no placeholder and leaves caching at the
     * builder's defaults.
     */
    private val mUploadSucceedOptions by lazy(LazyThreadSafetyMode.SYNCHRONIZED){  LoadImageUtils.getBuilder()
            .displayer(RoundedBitmapDisplayer(10, false)).considerExifParams(true).build()}


    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        super.onBind(chatMessage, preMessage)
        // Drops the previous message's subscription. Without this, a recycled row would keep
        // receiving upload progress for a message it no longer shows.
        mUploadMessage?.unsubscribeUploadState(this)
        mUploadMessage = null
        //消息内容检测
        val groupChatImageMessage  =  chatMessage as? GroupChatImageMessage ?: return
        // Hidden on every bind, and shown again only for an own message that is still uploading.
        chatFamilyImageHolder_cptv_imageMessageImageUploadProgress?.visibility = View.GONE
        chatFamilyImageHolder_v_imageMessageImageUploadMongolia?.visibility = View.GONE
        //自己的消息


           if (yourself){
               if (groupChatImageMessage.getUrl() != null) {
                   onBindImage(groupChatImageMessage.width, groupChatImageMessage.height, groupChatImageMessage.getUrl(), chatFamilyImageHolder_btvMsgContent, false);
               }else{
                   val path = groupChatImageMessage.getPath()
                   // With neither a URL nor a path, nothing is loaded, and the image view keeps
                   // the size and picture of its previous bind.
                   if(path != null){
                       groupChatImageMessage.subscribeUploadState(this)
                       mUploadMessage = groupChatImageMessage
                       // The ring is reset and shown with the mask until onUploadStateSucceed or
                       // onUploadStateFailed hides them.
                       chatFamilyImageHolder_cptv_imageMessageImageUploadProgress?.setProgressMax(0, 100)
                       chatFamilyImageHolder_cptv_imageMessageImageUploadProgress?.visibility = View.VISIBLE
                       chatFamilyImageHolder_v_imageMessageImageUploadMongolia?.visibility = View.VISIBLE
                       // The FILE scheme wraps the local path into a URI that ImageLoader can
                       // load.
                       onBindImage(groupChatImageMessage.width, groupChatImageMessage.height, ImageDownloader.Scheme.FILE.wrap(path), chatFamilyImageHolder_btvMsgContent, false)
                   }
               }
           }else{
               onBindImage(groupChatImageMessage.width, groupChatImageMessage.height, groupChatImageMessage.getUrl(), chatFamilyImageHolder_btvMsgContent, false);
           }
    }


    override fun onUploadProgressUpdated(message: ImageMessageUploadInterface, progress: Int) {
        chatFamilyImageHolder_cptv_imageMessageImageUploadProgress?.setProgress(progress)
    }

    /**
     * It unsubscribes first so no further events arrive. It then reloads with the server URL and
     * the success options, resizing from the dimensions the message now reports.
     */
    override fun onUploadStateSucceed(message: ImageMessageUploadInterface) {
        message.unsubscribeUploadState(this)
        onBindImage(message.getImageWidth(), message.getImageHeight(), message.getImageUrl(), chatFamilyImageHolder_btvMsgContent, true);
        chatFamilyImageHolder_cptv_imageMessageImageUploadProgress?.visibility = View.GONE
        chatFamilyImageHolder_v_imageMessageImageUploadMongolia?.visibility = View.GONE
    }

    /**
     * The mask and ring are hidden so the local picture stays visible next to the send-failed
     * indicator.
     */
    override fun onUploadStateFailed(message: ImageMessageUploadInterface) {
        message.unsubscribeUploadState(this)
        chatFamilyImageHolder_cptv_imageMessageImageUploadProgress?.visibility = View.GONE
        chatFamilyImageHolder_v_imageMessageImageUploadMongolia?.visibility = View.GONE
        chatFamilyTextHolder_iv_sendFailed?.visibility = View.VISIBLE
    }

    /**
     * CENTER_INSIDE keeps the placeholder whole while loading, and CENTER_CROP makes the loaded
     * bitmap fill the sized box. A reload after upload keeps the current scale type until its own
     * load completes.
     */
    private fun onBindImage(width: Int, height: Int, url: String?, imageView: ImageView, isUploadSucceed: Boolean) {
        configImageViewSize(height, width, imageView)
        if (!isUploadSucceed) {
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }

        ImageLoader.ins().displayImage(url, imageView, if (isUploadSucceed) mUploadSucceedOptions else mItemDisplayImageMessageOptions, object:SimpleImageLoadingListener(){
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            }
        })
    }


    /**
     * Takes height before width. Example with max 130dp and min 38dp: a 300x600 (w x h) image has
     * ratio 0.5 and becomes 65x130dp. A 600x150 image has ratio 4 and becomes 130 wide by 32.5dp
     * tall, which is then raised to 38dp. Images already within 130dp keep their size apart from
     * the minimum.
     */
    private fun configImageViewSize(imageHeight: Int, imageWidth: Int, view: View) {
        var imageHeight = imageHeight
        var imageWidth = imageWidth
        if (mImageMaxWH < imageHeight || mImageMaxWH < imageWidth) {
            val ratio = imageWidth * 1.0f / imageHeight
            // The right side is always 1, so this tests whether the image is taller than wide.
            // Taller images are bounded by height, others by width.
            if (ratio < mImageMaxWH * 1.0f / mImageMaxWH) {
                imageWidth = (mImageMaxWH * ratio + 0.5f).toInt()
                imageHeight = mImageMaxWH
            } else {
                imageHeight = (mImageMaxWH / ratio + 0.5f).toInt()
                imageWidth = mImageMaxWH
            }
        }
        // The minimum is applied after scaling, so a very wide or tall image loses its exact
        // proportions.
        val h = if (mImageMinWH > imageHeight) mImageMinWH else imageHeight
        val w = if (mImageMinWH > imageWidth) mImageMinWH else imageWidth
        val params = view.layoutParams
        params.height = h
        params.width = w
        view.layoutParams = params
    }
}
