/*
 * Shows an optional title and a row of images passed in as fragment arguments, and opens a preview
 * screen when an image is tapped. onViewCreated reads the arguments, applies the stored text size
 * and hands the same data to notifyData, which callers can also use later to replace the content.
 * Image views are only built once the content row has a measured width: the first call defers the
 * work to a one-shot global layout listener, which also computes the row's width-to-150dp ratio
 * used to size a lone image once its bitmap arrives. Each image view carries its index as a tag,
 * which the click listener passes to the preview, and the list handed to
 * AlbumEntityStaticDataTransfer is cleared when a result for request code 1040 comes back.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.box.property.frag

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.FailReason
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.FadeNestedScrollView
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.controller.album.info.AlbumEntityStaticDataTransfer
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.preview.PreviewActivity
import com.pelnoren.party.R

import java.util.ArrayList

class VoiceChatGameBoxSubjectFragment : BaseFragment() {

    private var mFnslVoiceChatGameBoxSubjectContainer: FadeNestedScrollView? = null
    private var mTvVoiceChatGameBoxSubjectTitle: BaseTextView? = null
    private var mLlVoiceChatGameBoxSubjectContent: LinearLayout? = null

    /**
     * Current content; openPreviewAct builds its list from urls, so notifyData must keep these in
     * step with what is on screen.
     */
    private var desc: String? = null
    private var urls: Array<String>? = null

    /**
     * Pixel size, always applied with COMPLEX_UNIT_PX; notifyTextSizeChanged(null) reapplies this
     * stored value.
     */
    private var textSize = 0f

    /**
     * 内容布局宽高比
     * */
    private var mSubjectContentScale = 0f
    /**
     * Becomes true on the first layout pass where the row has a positive width; after that
     * notifyData builds images at once from the current width.
     */
    private var hasGlobalLayout = false
    /**
     * Kept so a second notifyData before the first layout removes the earlier listener instead of
     * stacking two that would each add image views.
     */
    private var mPendingLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private val mOption = LoadImageUtils.getBuilder(R.drawable.shape_solid_white_10_stroke_none_radius_10dp).build()
    /**
     * Both the max height of a lone image and the height it gets when it is narrower than the
     * row's ratio.
     */
    private val dp150 = DipPxConversion.dip2px(150f)
    private val dp10 = DipPxConversion.dip2px(10f)

    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        // The tag is the image's index set in notifyData; a null tag does nothing.
        override fun onBaseClick(v: View?) {
            (v?.tag as Int?)?.let {
                openPreviewAct(it)
            }
        }
    }

    /**
     * Only attached to the single-image case; the multi-image row sizes its cells itself.
     */
    private val mImageLoadingListener: ImageLoadingListener = object : ImageLoadingListener {
        override fun onLoadingStarted(imageUri: String?, view: View?) {

        }

        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
            // On failure the placeholder is stretched to the full row width.
            view?:return
            (view as? ImageView)?.layoutParams?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            view.requestLayout()
        }

        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
            view?:return
            loadedImage?.apply {
                (view as? ImageView)?.layoutParams?.apply {
                    // Example: row width 900 and dp150 of 450 give mSubjectContentScale 2.0; a
                    // 400x400 bitmap (1.0) gets wrap width and 150dp height, while a 1200x300
                    // bitmap (4.0) gets full width and wrap height.
                    var scale = loadedImage.width / (1f * loadedImage.height)
                    width = if (scale < mSubjectContentScale) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
                    height = if (scale < mSubjectContentScale) dp150 else ViewGroup.LayoutParams.WRAP_CONTENT
                }
                view.requestLayout()
            }
        }

        override fun onLoadingCancelled(imageUri: String?, view: View?) {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_chat_game_box_subject, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.apply {
            desc = getString("title")
            // Keys must match those written in newInstance.
            urls = getStringArray("data")
            textSize = getFloat("text_size")
        }
        mFnslVoiceChatGameBoxSubjectContainer = view.findViewById(R.id.mFnslVoiceChatGameBoxSubjectContainer)
        mTvVoiceChatGameBoxSubjectTitle = view.findViewById(R.id.mTvVoiceChatGameBoxSubjectTitle)
        mLlVoiceChatGameBoxSubjectContent = view.findViewById(R.id.mLlVoiceChatGameBoxSubjectContent)

        notifyTextSizeChanged(null)
        // isInit is true so the fields just read from arguments are not reassigned.
        notifyData(desc, urls, true)
    }

    /**
     * With isInit false the passed values replace the stored fields; scroll resets to the top, and
     * the title is hidden when desc is null or empty.
     */
    fun notifyData(desc: String?, urls: Array<String>? = null, isInit: Boolean = false) {
        if (!isInit) {
            this.desc = desc
            this.urls = urls
        }
        mFnslVoiceChatGameBoxSubjectContainer?.scrollTo(0, 0)
        if (!desc.isNullOrEmpty()) {
            mTvVoiceChatGameBoxSubjectTitle?.apply {
                visibility = View.VISIBLE
                text = desc
            }
        } else {
            mTvVoiceChatGameBoxSubjectTitle?.visibility = View.GONE
        }
        // The row is hidden and the method returns before removeAllViews, so earlier image views
        // stay attached but invisible.
        if (urls.isNullOrEmpty()) {
            mLlVoiceChatGameBoxSubjectContent?.apply {
                visibility = View.GONE
            }
            return
        }
        mLlVoiceChatGameBoxSubjectContent?.apply {
            removeAllViews()
            visibility = View.VISIBLE

            if (hasGlobalLayout) {
                // A lone image wraps its size, is capped at 150dp tall, and gets resized by
                // mImageLoadingListener once its bitmap's ratio is known.
                if (urls.size == 1) {
                    context?.apply {
                        val imageView = getImageView(context, true, 0, LinearLayout.LayoutParams.WRAP_CONTENT, true)
                        addView(imageView)
                        imageView.maxHeight = dp150
                        imageView.tag = 0
                        imageView.setOnClickListener(mOnBaseClickListener)
                        ImageLoader.ins().displayImage(urls[0], imageView, mOption, mImageLoadingListener)
                    }
                } else {
                    val dimen = resources.getDimensionPixelSize(R.dimen.design_space_20)
                    // Every image gets the same width, and that width is also passed as its
                    // height, so the cells come out square. Example: width 900, dimen 20, three
                    // urls gives (900 - 40) / 3 = 286.
                    var imageWidth = (width - dimen * (urls.size - 1)) / urls.size
                    var index = 0
                    urls.forEach {
                        context?.apply {
                            // Only the last view drops its end margin, so there are urls.size - 1
                            // gaps, matching the subtraction above.
                            val imageView = getImageView(context, index == urls.size - 1, dimen, imageWidth)
                            addView(imageView)
                            imageView.tag = index
                            imageView.setOnClickListener(mOnBaseClickListener)
                            // No loading listener here; CENTER_CROP fills the square cell whatever
                            // the bitmap's shape.
                            ImageLoader.ins().displayImage(it, imageView, mOption)
                        }
                        index++
                    }
                }
            } else {
                mPendingLayoutListener?.let { viewTreeObserver.removeOnGlobalLayoutListener(it) }
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Passes with zero width are ignored and the listener stays registered
                        // until a pass with a real width.
                        if (width <= 0) return
                        hasGlobalLayout = true
                        // Removing itself makes the listener one-shot, so later layouts do not add
                        // the images again.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Width-to-150dp ratio that onLoadingComplete compares bitmap ratios
                        // against.
                        mSubjectContentScale = width / (dp150 * 1f)
                        // urls here is the array given to this notifyData call, captured by the
                        // listener.
                        if (urls.size == 1) {
                            context?.apply {
                                val imageView = getImageView(context, true, 0, LinearLayout.LayoutParams.WRAP_CONTENT, true)
                                addView(imageView)
                                imageView.maxHeight = dp150
                                imageView.tag = 0
                                imageView.setOnClickListener(mOnBaseClickListener)
                                ImageLoader.ins().displayImage(urls[0], imageView, mOption, mImageLoadingListener)
                            }
                        } else {
                            val dimen = resources.getDimensionPixelSize(R.dimen.design_space_20)
                            var imageWidth = (width - dimen * (urls.size - 1)) / urls.size
                            var index = 0
                            urls.forEach {
                                context?.apply {
                                    val imageView = getImageView(context, index == urls.size - 1, dimen, imageWidth)
                                    addView(imageView)
                                    imageView.tag = index
                                    imageView.setOnClickListener(mOnBaseClickListener)
                                    ImageLoader.ins().displayImage(it, imageView, mOption)
                                }
                                index++
                            }
                        }
                    }
                }.also { mPendingLayoutListener = it })
            }
        }
    }

    fun notifyTextSizeChanged(newTextSize: Float?) {
        if (newTextSize != null) {
            // An unchanged size is skipped, so repeated calls with the same value do no work.
            if (textSize != newTextSize) {
                textSize = newTextSize
                mTvVoiceChatGameBoxSubjectTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize)
            }
        } else {
            mTvVoiceChatGameBoxSubjectTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
    }

    /**
     * Every url becomes a LocalAlbumEntity with type 1; index picks the starting item, and request
     * code 1040 must match the check in onActivityResult.
     */
    private fun openPreviewAct(index: Int) {
        activity?.apply host@{
            if (isFinishing) return@host
            // Stops before building an empty list for the preview.
            if (CollectionUtils.isEmpty(urls)) return@host
            val list = ArrayList<LocalAlbumEntity>()
            urls?.forEach {
                list.add(LocalAlbumEntity(1, it))
            }
            // The list is both stored here and sent as the "info" extra.
            AlbumEntityStaticDataTransfer.set(list)
            Intent().apply {
                setClass(this@host, PreviewActivity::class.java)
                putParcelableArrayListExtra("info", list)
                putExtra("album_index", index)
                putExtra("type", 10)
                this@VoiceChatGameBoxSubjectFragment.startActivityForResult(this, 1040)
            }
        }
    }

    /**
     * With justOne the view wraps its width and takes no weight; otherwise width 0 and weight 1
     * share the row equally among all images.
     */
    private fun getImageView(context: Context, isLast: Boolean, marginEnd: Int, height: Int, justOne: Boolean = false) = ImageView(context).apply {
        var weight = if (justOne) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        layoutParams = LinearLayout.LayoutParams(weight, height).apply {
            if (!justOne) {
                this.weight = 1f
            }
            // End margin only between images, none after the last.
            setMargins(0, 0, if (isLast) 0 else marginEnd, 0)
        }
        adjustViewBounds = true
        if (!justOne) {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // The placeholder drawable shows until ImageLoader sets the real image; dp10 is passed to
        // ViewHelper.setViewOutline.
        setImageResource(R.drawable.shape_solid_white_10_stroke_none_radius_10dp)
        ViewHelper.setViewOutline(this, dp10, 0)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the preview's request clears the list held by AlbumEntityStaticDataTransfer; other
        // results are left alone.
        if (requestCode == 1040) {
            AlbumEntityStaticDataTransfer.clear()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(desc: String?, textSize: Float, urls: Array<String>? = null) = VoiceChatGameBoxSubjectFragment().apply {
            arguments = Bundle().apply {
                putString("title", desc)
                putStringArray("data", urls)
                putFloat("text_size", textSize)
            }
        }
    }
}
