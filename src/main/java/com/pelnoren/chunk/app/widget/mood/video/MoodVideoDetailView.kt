/*
 * A video view that reworks the inherited progress overlay for a detail screen and adds a centered
 * collect icon next to the play/pause button. initView moves the time text to the bottom-right of
 * the progress layout, styles it, and builds the collect icon. The show* overrides switch between
 * a thin progress bar (type one) and the full controls (type two, play/pause and collect icon),
 * calling OnControlViewChangerListener.showView when the controls appear. Hiding is scheduled by
 * posting unShowProgressTypeTwoRunnable on mProgressViewTypeTwo, and each show step first removes
 * any pending post so an older timer cannot hide fresh controls. mState picks the collect icon,
 * and clicks on it are forwarded to OnCollectListener.
 */
package com.pelnoren.chunk.app.widget.mood.video

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.FailReason
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

open class MoodVideoDetailView : MoodVideoView {
    /**
     * Created in initView only when still null, so an instance set beforehand is reused rather
     * than replaced.
     */
    internal var mImageViewCollect: ImageView? = null
    private var mOnControlViewChangerListener: OnControlViewChangerListener? = null
    private var mOnCollectListener:OnCollectListener? = null
    interface OnControlViewChangerListener {
        fun showView()
        fun hideView()
    }

    /**
     * Only the value 1 counts as collected; every other value shows the uncollected icon.
     */
    private var mState = 0 //0未收藏1已收藏
    /**
     * The shorter constructors pass null attrs and zero style values down to the four-argument
     * constructor, which calls the parent.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * 数据部分初始化
     */
    override fun initView(attrs: AttributeSet?) {
        // The parent setup runs before the changes below, so they act on the views it leaves in
        // place.
        super.initView(attrs)

        mLinearLayoutTimeLeft?.visibility = View.GONE
        // The text layout is detached from its current parent first, because ViewGroup.addView at
        // the re-add below throws IllegalStateException for a child that already has a parent.
        if (mProgressViewTypeTwoLayoutText?.parent is ViewGroup) {
            (mProgressViewTypeTwoLayoutText?.parent!! as ViewGroup).removeView(mProgressViewTypeTwoLayoutText)
        }

        //布局参数
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // Together with ALIGN_PARENT_END and ALIGN_PARENT_BOTTOM, this pins the text dp15 in from
        // the bottom-right corner.
        params.marginEnd = dp15

        // The bottom padding adds externalHeight to dp15, lifting the text by that extra amount.
        mProgressViewTypeTwoLayoutText?.setPadding(0, 0, 0, dp15 + externalHeight)

        mProgressViewTypeTwoLayoutProgress?.addView(mProgressViewTypeTwoLayoutText, params)

        mProgressViewTypeTwoSeekText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        mProgressViewTypeTwoSeekText?.setTextColor(ContextCompat.getColor(context, R.color.white))
        // The shadow radius is dp15 capped at 25, so a dp15 of 45 gives 25f and a dp15 of 15 gives
        // 15f.
        mProgressViewTypeTwoSeekText?.setShadowLayer(if (dp15 > 25) 25f else dp15.toFloat(), 1f, 1f, ContextCompat.getColor(context, R.color.yc_black_30))
        // The width is fixed to the measured width of a sample " 55:55/ " so the text does not
        // jump as digits change. The fallback is wrap_content when the paint is unavailable.
        mProgressViewTypeTwoSeekText?.layoutParams?.width = mProgressViewTypeTwoSeekText?.paint?.measureText(" 55:55/ ")?.toInt() ?: ViewGroup.LayoutParams.WRAP_CONTENT

        mProgressViewTypeTwoTotalText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        mProgressViewTypeTwoTotalText?.setTextColor(ContextCompat.getColor(context, R.color.yc_white_70))
        mProgressViewTypeTwoTotalText?.setShadowLayer(if (dp15 > 25) 25f else dp15.toFloat(), 1f, 1f, ContextCompat.getColor(context, R.color.yc_black_30))
        // The total text width is measured with the seek text's paint, using a sample without the
        // slash.
        mProgressViewTypeTwoTotalText?.layoutParams?.width = mProgressViewTypeTwoSeekText?.paint?.measureText(" 55:55 ")?.toInt() ?: ViewGroup.LayoutParams.WRAP_CONTENT

        //重组收藏部分
        if (mImageViewCollect == null) {
            mImageViewCollect = ImageView(context)
        }
        val collectParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        collectParams.gravity = Gravity.CENTER
        mImageViewCollect?.layoutParams = collectParams

        // The icon is taken from mState here, so a setCollectState call made before initView is
        // still shown.
        val res = if (mState == 1) R.drawable.public_mood_collection_icn_collected else R.drawable.public_mood_collection_icn_collect
        mImageViewCollect?.setImageResource(res)
        // A click only notifies the listener; the icon changes only when setCollectState is
        // called.
        mImageViewCollect?.setOnClickListener {
            mOnCollectListener?.clickCollect()
        }
        addToInnerFrameLayout(mImageViewCollect)
        mImageViewPlayPause?.apply {
            // The shift is deferred until play/pause has a width above zero, and the listener
            // removes itself so the shift happens once. Example: with a width of 200 and
            // dip2px(35f) returning 105, translationX becomes 95.
            viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (width > 0) {
                        //移除监听
                        viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        mImageViewCollect?.translationX = (width.toFloat() - DipPxConversion.dip2px(35f))
                    }
                }
            })
        }
    }

    /**
     * 闲置状态，显示视频的封面和播放按钮等
     */
    override fun showIdleView() {
        mRelativeLayoutLoading?.visibility = View.GONE
        viewShowLinearLayoutTimeLeft(false, null)
        // The play button appears at idle only when the presenter's flag allows it.
        mImageViewPlayPause?.visibility = if (presenter.isShowPlayBtnAtIDLEStatus) View.VISIBLE else View.GONE
        // INVISIBLE keeps the progress layout's space, unlike GONE.
        mProgressLayout?.visibility = View.INVISIBLE

        // With a nonzero cover color, the background is painted and resource 0 is requested for
        // the empty, loading and failed images, leaving the color visible. A failed load still
        // sets mood_pic_default through the listener.
        if (presenter.coverColor != 0) {
            mImageViewCover?.setBackgroundColor(presenter.coverColor)
            ImageLoader.ins().displayImage(presenter.coverUrl,
                    mImageViewCover,
                    LoadImageUtils.getBuilder(0).showImageForEmptyUri(0)
                            .cacheInMemory(false).showImageOnFail(0).showImageOnLoading(0)
                            .displayer(RoundedBitmapDisplayer(if (getIsCoverRound) dp15 else 0)).build(),
                    object : SimpleImageLoadingListener() {
                        // Memory caching is off in these options, so the URI and bitmap are kept
                        // in originalCover after a load completes.
                        override fun onLoadingComplete(imageUri: String?, view: View, loadedImage: Bitmap?) {
                            super.onLoadingComplete(imageUri, view, loadedImage)
                            //缓存一下这个图片
                            originalCover = MutablePair(imageUri, loadedImage)
                        }

                        override fun onLoadingFailed(imageUri: String?, view: View, failReason: FailReason?) {
                            mImageViewCover?.setImageResource(R.drawable.mood_pic_default)
                        }
                    })

        } else {
            ImageLoader.ins().displayImage(presenter.coverUrl,
                    mImageViewCover,
                    LoadImageUtils.getBuilder().cacheInMemory(false)
                            .displayer(RoundedBitmapDisplayer(if (getIsCoverRound) dp15 else 0)).build(),
                    object : SimpleImageLoadingListener() {
                        override fun onLoadingComplete(imageUri: String?, view: View, loadedImage: Bitmap?) {
                            super.onLoadingComplete(imageUri, view, loadedImage)
                            //缓存一下这个图片
                            originalCover = MutablePair(imageUri, loadedImage)
                        }

                        override fun onLoadingFailed(imageUri: String?, view: View, failReason: FailReason?) {
                            mImageViewCover?.setImageResource(R.drawable.mood_pic_default)
                        }
                    })
        }
    }

    /**
     * The visibility argument is ignored. A null time leaves the text unchanged, which is what the
     * idle view's null call relies on.
     */
    override fun viewShowLinearLayoutTimeLeft(visiable: Boolean?, leftTime: Int?) {
        if (leftTime != null)
            this.mProgressViewTypeTwoSeekText?.text = String.format("%s/", getTime(leftTime))
    }

    /**
     * Like the seek text, only a non-null time updates the total text; visibility is ignored.
     */
    override fun viewShowTotalTime(visiable: Boolean?, leftTime: Int?) {
        if (leftTime != null)
            this.mProgressViewTypeTwoTotalText?.text = getTime(leftTime)
    }

    override fun viewOnVideoSpaceClick(isPlaying: Boolean?) {
        showProgressTypeTwo(isPlaying)
    }

    /**
     * 对视频loading的数据显示或隐藏
     */
    override fun showStartPrepareView() {
        // Any pending hide is cancelled so it cannot fire while the video prepares and all
        // progress layers are gone.
        showBufferView()
        mProgressViewTypeTwoLayoutText?.visibility = View.GONE
        mProgressViewTypeTwoLayoutProgress?.visibility = View.GONE
        mProgressViewTypeOne?.visibility = View.GONE
        mProgressViewTypeTwo?.removeCallbacks(unShowProgressTypeTwoRunnable)
        mImageViewCollect?.visibility = View.GONE
    }

    /**
     * 视频加载时，数据显示或隐藏
     */
    override fun showStartPlayView() {

        mRelativeLayoutLoading?.visibility = View.GONE
        mImageViewPlayPause?.setImageResource(R.drawable.mood_pause)
        // The play button is shown here only when the full controls are already up, as during a
        // seek.
        if (mProgressViewTypeTwoLayoutProgress?.visibility == View.VISIBLE) {//seek
            mImageViewPlayPause?.visibility = View.VISIBLE
        }
        val leftTime = presenter.getDurationTime()
        // A negative duration is shown as 0.
        viewShowLinearLayoutTimeLeft(true, if (leftTime < 0) 0 else leftTime)
        mProgressLayout?.visibility = View.VISIBLE
        showProgressTypeOne()
    }

    /**
     * 显示进度和时间
     */
    override fun showPlayingView(isSeeking: Boolean) {
        val leftTime = presenter.getDurationTime()
        // While seeking, the time and progress are not updated, so the position the user is
        // dragging is not overwritten.
        if (!isSeeking) {
            viewShowLinearLayoutTimeLeft(true, if (leftTime < 0) 0 else leftTime)
        }
        // The cover is hidden once the presenter reports a positive millisecond value.
        if (presenter.getDurationTimeMillis() > 0) {
            mImageViewCover?.visibility = View.GONE;
        }
        mRelativeLayoutLoading?.visibility = View.GONE
        if (!isSeeking) {
            val currentDuration = presenter.getDurationTimeMillis()
            mProgressViewTypeOne?.setProgress(currentDuration)
            mProgressViewTypeTwo?.setProgress(currentDuration)
        }
    }

    /**
     * 视频正在滑动进度条时候的显示状态
     *
     * @param seekingProgress 滑动正在进行时候的进度
     */
    override fun showProgressTypeTwoOfSeeking(seekingProgress: Int) {
        //显示控制面板
        mOnControlViewChangerListener?.showView()
        mProgressViewTypeOne?.visibility = View.GONE
        //progress&&time
        mProgressViewTypeTwoLayoutProgress?.visibility = View.VISIBLE
        //time
        mProgressViewTypeTwoLayoutText?.visibility = View.VISIBLE
        // seekingProgress is in milliseconds and integer division drops the remainder, so 65500
        // becomes 65 before getTime.
        mProgressViewTypeTwoSeekText?.text = String.format("%s/", getTime(seekingProgress / 1000));
        mProgressViewTypeTwoTotalText?.text = getTime(presenter.getTotalTime())
        //playPause
        mImageViewPlayPause?.visibility = View.VISIBLE
        mImageViewCollect?.visibility = View.VISIBLE
        // The pending hide is cancelled so the controls stay up for the whole drag.
        mProgressViewTypeTwo?.removeCallbacks(unShowProgressTypeTwoRunnable)
    }

    /**
     * seek to结束 此时视频状态为paused。
     *
     * @param time 时间
     */
    override fun showSeekFinishView(time: Int, vararg datas: Any) {
        //显示控制面板
        mOnControlViewChangerListener?.showView()
        if(actionCallback != null) {
            // datas must hold Strings at indexes 0 and 1; fewer items or other types throw before
            // the controls are updated.
            actionCallback?.onSeekProgress(datas[0] as String,datas[1] as String, time);
        }
        mProgressViewTypeTwoLayoutText?.visibility = View.VISIBLE
        mImageViewPlayPause?.visibility = View.VISIBLE
        mImageViewCollect?.visibility = View.VISIBLE
        // The no-argument call picks the override, so the controls hide after 3000 ms.
        postDelayToUnShowProgressTypeTwo()
    }

    /**
     * 视频暂停时候的显示状态
     */
    override fun showProgressTypeTwoOfPause() {
        //显示控制面板
        mOnControlViewChangerListener?.showView()
        mProgressViewTypeOne?.visibility = View.GONE
        mProgressViewTypeTwo?.visibility = View.VISIBLE
        mImageViewCollect?.visibility = View.VISIBLE;
        //progress&&time
        mProgressViewTypeTwoLayoutProgress?.visibility = View.VISIBLE
        mProgressViewTypeTwo?.removeCallbacks(unShowProgressTypeTwoRunnable)
    }

    /**
     * Restarts the hide timer at 3000 ms, dropping any earlier pending post.
     */
    override fun postDelayToUnShowProgressTypeTwo() {
        mProgressViewTypeTwo?.removeCallbacks(unShowProgressTypeTwoRunnable)
        mProgressViewTypeTwo?.postDelayed(unShowProgressTypeTwoRunnable, 3000)
    }

    /**
     * A call with no arguments resolves to the override above, because Kotlin prefers the
     * candidate that needs no default values. This private variant is reached only with an
     * explicit delay, such as 0 for an immediate hide.
     */
    private fun postDelayToUnShowProgressTypeTwo(delay: Long = 0) {
        mProgressViewTypeTwo?.removeCallbacks(unShowProgressTypeTwoRunnable)
        mProgressViewTypeTwo?.postDelayed(unShowProgressTypeTwoRunnable, delay)
    }

    override fun showProgressTypeTwo(isPlaying: Boolean?) {
        // Without a known playing state, the parent's behaviour is used unchanged.
        if (isPlaying== null){
            super.showProgressTypeTwo(isPlaying)
            return
        }
        mOnControlViewChangerListener?.showView()
        mImageViewPlayPause?.visibility = View.VISIBLE
        mImageViewCollect?.visibility = View.VISIBLE
        val res = if (isPlaying) R.drawable.mood_pause else R.drawable.mood_video_play
        mImageViewPlayPause?.setImageResource(res)
        // A tap while the full controls are showing hides them at once. Otherwise they are shown
        // and hidden again after 3000 ms.
        if (mProgressViewTypeTwoLayoutProgress?.visibility == View.VISIBLE) {
            postDelayToUnShowProgressTypeTwo(0)
        } else {
            super.showProgressTypeTwo(isPlaying)
            mProgressViewTypeTwoLayoutText?.visibility = View.VISIBLE
            postDelayToUnShowProgressTypeTwo()
        }
    }

    /**
     * 超过一定时间隐藏掉progress
     * 这个时候进度条在最底部
     */
    override fun provideUnShowProgressTypeTwo(): Runnable {
        // Collapses back to the thin progress bar, hides play/pause and the collect icon, and
        // tells the listener to hide its own controls.
        return Runnable {
            mOnControlViewChangerListener?.hideView()
            mProgressViewTypeTwoLayoutProgress?.visibility = View.GONE
            mProgressViewTypeOne?.visibility = View.VISIBLE
            mImageViewPlayPause?.visibility = View.GONE
            mImageViewCollect?.visibility = View.GONE;
        }
    }

    /**
     * 两种状态：1 暂停显示   2 隐藏暂停
     *
     * @param playingOrGone true暂停显示  false隐藏暂停
     */
    fun showVideoState(playingOrGone: Boolean = true) {
        // With true, nothing happens if play/pause is already visible; otherwise the controls open
        // with the presenter's playing state. With false, a hide is posted with zero delay.
        if (playingOrGone) {
            if (mImageViewPlayPause?.visibility== View.VISIBLE){
                return
            }
            showProgressTypeTwo(presenter.getVideoIsPlaying())
        } else {
            postDelayToUnShowProgressTypeTwo(0)
        }
    }

    /**
     * The state is stored before the icon is set, so a later initView redraws the same icon.
     */
    fun setCollectState(state: Int) {
        this.mState = state

        val res = if (mState == 1) R.drawable.public_mood_collection_icn_collected
        else R.drawable.public_mood_collection_icn_collect

        mImageViewCollect?.setImageResource(res)
    }

    fun setOnControlViewChangerListener(listener: OnControlViewChangerListener?) {
        this.mOnControlViewChangerListener = listener
    }

    fun setOnCollectListener(listener: OnCollectListener?) {
        this.mOnCollectListener = listener
    }

    protected fun removeCollectView() {
        // Detaches the collect icon from whatever ViewGroup holds it; this does nothing when the
        // icon or its parent is null.
        mImageViewCollect?.parent?.apply { (this as? ViewGroup)?.removeView(mImageViewCollect) }
    }
    interface OnCollectListener{
        fun clickCollect()
    }
}
