/*
 * Shows an MV still image and tracks its load as a state on a NestedStateFrameLayout. While
 * loading, it hides the image block and plays a local Lottie animation; on failure it switches to
 * another state; on success it reveals the image block. onReceivedShowMVShot stores the URL and
 * starts the load, and the ImageLoadingListener then calls showLoading, showEmpty or showSuccess.
 * Tapping the still or the zoom icon passes the stored URL to Listener.onShowBigMVShot.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.FailReason
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicHolder
import com.pelnoren.party.R

/**
 * @desc  显示mv剧照道具
 */

class GuessSongMVShotHolder(
    inflater: LayoutInflater,
    parent: ConstraintLayout?,
    private val listener: Listener
) : GuessSongTopicHolder {

    private val mOption: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.partycard_default_right).build()

    /**
     * Reads mUrl at click time, so it reports the latest URL given to onReceivedShowMVShot, or
     * null before any.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            listener.onShowBigMVShot(mUrl)
        }
    }

    private val mImageLoadingListener = object : ImageLoadingListener {
        override fun onLoadingStarted(imageUri: String?, view: View?) {
            showLoading()
        }

        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
            showEmpty()
        }

        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
            showSuccess()
        }

        // A cancelled load leaves the last state and visibility as they were.
        override fun onLoadingCancelled(imageUri: String?, view: View?) {
        }
    }

    private val mLayout: NestedStateFrameLayout =
        inflater.inflate(R.layout.holder_guess_song_property_mv_shot_layout, parent, false) as NestedStateFrameLayout
    private val mClGuessSongPropertyMVHint =
        mLayout.findViewById<View>(R.id.mClGuessSongPropertyMVHint)
    private val mIvGuessSongPropertyMVHint: ImageView =
        mLayout.findViewById(R.id.mIvGuessSongPropertyMVHint)
    private val mIvGuessSongPropertyMVZoom: ImageView =
        mLayout.findViewById(R.id.mIvGuessSongPropertyMVZoom)

    /**
     * Both the image and the zoom icon share one click handler, and the holder starts in the
     * loading state before any URL arrives.
     */
    init {
        mIvGuessSongPropertyMVHint.setOnClickListener(mOnBaseClickListener)
        mIvGuessSongPropertyMVZoom.setOnClickListener(mOnBaseClickListener)
        showLoading()
    }

    /**
     * Only clears the image. The layout state and the hint block's visibility stay unchanged until
     * the next load callback.
     */
    override fun reset() {
        mIvGuessSongPropertyMVHint.setImageDrawable(null)
    }

    override fun addToContainer(container: ConstraintLayout?) {
        if (mLayout.parent != container) {
            (mLayout.parent as? ViewGroup)?.removeView(mLayout)
            container?.addView(mLayout, 0)
        }
    }

    override fun removeFromContainer() {
        (mLayout.parent as? ViewGroup)?.removeView(mLayout)
    }

    /**
     * Last URL passed to onReceivedShowMVShot. It is written only there and read by the click
     * handler.
     */
    private var mUrl: String? = null

    /**
     * 显示mv剧照
     */
    fun onReceivedShowMVShot(url: String?) {
        mUrl = url
        // Sets state 1 before the load starts, the same state that showLoading sets.
        mLayout.setState(1)
        ImageLoader.ins().displayImage(mUrl, mIvGuessSongPropertyMVHint, mOption, mImageLoadingListener)
    }

    /**
     * 展示加载状态
     */
    private fun showLoading() {
        // INVISIBLE hides the hint block but keeps its space in the layout.
        mClGuessSongPropertyMVHint.visibility = View.INVISIBLE
        mLayout.setState(1)
        // Looked up on each call; if the layout has no such view, no animation is requested.
        val lottieView = mLayout.findViewById<AutoHeightDefaultAnimationView>(R.id.mLavGuessSongLoading)
        if (lottieView != null) {
            LottieAnimationManager.ins()
                .generateLocalAnimation(
                    -63,
                    object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                        // The animation plays on the captured view whenever the build callback
                        // arrives.
                        override fun onBuildFinished(entity: AbsLottieAnimationEntity?) {
                            lottieView.prepareAndPlayAnimation(entity)
                        }
                    }
                )
        }
    }

    /**
     * 展示加载失败状态
     */
    private fun showEmpty() {
        mClGuessSongPropertyMVHint.visibility = View.INVISIBLE
        // State 4 marks a failed load, and state 3 in showSuccess marks a loaded image; only
        // showSuccess makes the hint block visible.
        mLayout.setState(4)
    }

    /**
     * 展示加载成功状态
     */
    private fun showSuccess() {
        mClGuessSongPropertyMVHint.visibility = View.VISIBLE
        mLayout.setState(3)
    }

    /**
     * Implemented by the holder's owner; its single method has the same signature as the one in
     * GuessSongAreaHolderListener.
     */
    interface Listener {
        /**
         * 显示大图mv大图
         * @param url   mv大图地址
         */
        fun onShowBigMVShot(url: String?)
    }
}
