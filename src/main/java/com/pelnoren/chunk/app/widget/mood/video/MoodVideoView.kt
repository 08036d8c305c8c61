package com.pelnoren.chunk.app.widget.mood.video

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.party.R
import java.util.Locale

/**
 * The video of a mood: a cover, the picture (drawn on a TextureView), a play/pause button, a
 * loading sign and two progress bars (a thin one while playing, a seek bar with times when the
 * controls are shown). The playing itself is done by the page's player through
 * [MoodVideoActionCallback]; the page reports the player's state back (onPrepared, onPlay,
 * onUpdateProgress...), and [MoodVideoPresenter] turns it into what is shown.
 */
open class MoodVideoView : FrameLayout, MoodVideoContract.IView, TextureView.SurfaceTextureListener {

    interface GiftTrackActionListener {
        fun onStartGiftTrack(mediaId: String?, mediaUrl: String?, seq: Int?)

        fun onStopGiftTrack(mediaId: String?, mediaUrl: String?, seq: Int?)

        fun onGiftTackRePlay(mediaId: String?, mediaUrl: String?, seq: Int?)
    }

    interface IMoodVideoViewToastCallback {
        fun isToastAvailable(): Boolean
    }

    interface IMoodVideoViewDoubleClickCallback {
        fun onMoodVideoDoubleClick(view: View)

        /**
         * Asked before a click starts or pauses the video; false keeps it from doing so.
         */
        fun onMoodVideoStartClick(view: View, hashcode: Int, isPause: Boolean, moodId: String?, url: String?): Boolean
    }

    /**
     * What the page's player is asked to do.
     */
    interface MoodVideoActionCallback {
        fun onPrepareClick(surface: Surface?, moodVideoViewId: String?, url: String?)

        fun onPlayClick(surface: Surface?, moodVideoViewId: String?, url: String?)

        fun onPauseClick(moodVideoViewId: String?, url: String?)

        fun onSurfaceAvailable(surface: Surface?, moodVideoViewId: String?, url: String?)

        fun onSurfaceDestroy(moodVideoViewId: String?, url: String?)

        fun onSeekProgress(moodVideoViewId: String?, url: String?, seekTo: Int)

        fun onVideoCompletion(moodVideoViewId: String?, url: String?, mediaOwner: Int, isLoop: Boolean)
    }

    interface IMoodVideoTouchInterceptCallback {
        /**
         * false while the seek bar is being dragged, so the list around it should not scroll.
         */
        fun onProgressTouchIntercept(canIntercept: Boolean)
    }

    interface MoodVideoClickListener {
        /**
         * A tap on the video; true when the listener handled it.
         */
        fun onVideoViewClick(view: View, videoUrl: String?, videoCover: String?, videoCurrentTime: Int): Boolean
    }

    class MutablePair<A, B>(var first: A, var second: B)

    val presenter: MoodVideoPresenter = MoodVideoPresenter(MoodVideoModel(), this)

    protected var mInnerFrameLayout: FrameLayout? = null
    protected var mTextureView: TextureView? = null
    protected var mImageViewCover: ImageView? = null
    protected var mImageViewPlayPause: ImageView? = null
    protected var mRelativeLayoutLoading: RelativeLayout? = null
    protected var mLinearLayoutTimeLeft: LinearLayout? = null
    protected var mTextViewTimeLeft: TextView? = null
    protected var mProgressLayout: FrameLayout? = null
    protected var mProgressViewTypeOne: MoodVideoProgressViewTypeOne? = null
    protected var mProgressViewTypeTwoLayoutProgress: RelativeLayout? = null
    protected var mProgressViewTypeTwo: MoodVideoProgressViewTypeTwo? = null
    protected var mProgressViewTypeTwoLayoutText: LinearLayout? = null
    protected var mProgressViewTypeTwoSeekText: TextView? = null
    protected var mProgressViewTypeTwoTotalText: TextView? = null
    protected var mSkipPreludeView: TextView? = null

    protected val dp15: Int = DipPxConversion.dip2px(context, 15f)

    /**
     * Room kept free below the controls (for a bar laid over the video).
     */
    protected var externalHeight: Int = 0

    protected var getIsCoverRound: Boolean = true

    /**
     * The last cover loaded, with its uri.
     */
    protected var originalCover: MutablePair<String?, Bitmap?>? = null

    protected var actionCallback: MoodVideoActionCallback? = null
    private var toastCallback: IMoodVideoViewToastCallback? = null
    private var doubleClickCallback: IMoodVideoViewDoubleClickCallback? = null
    private var touchInterceptCallback: IMoodVideoTouchInterceptCallback? = null
    private var clickListener: MoodVideoClickListener? = null
    private var giftTrackActionListener: GiftTrackActionListener? = null

    protected var mWidth: Int = 0
    protected var mHeight: Int = 0

    private var mSurface: Surface? = null
    private var mAspectRatio = 0f
    private var mSkipPreludeNode = 0
    private var mSkipEnabled = false
    private var mSkipPreludeShown = false

    protected val unShowProgressTypeTwoRunnable: Runnable by lazy {
        UnShowProgressTypeTwoRunnableProvider(this).invoke()
    }

    private val gestureDetector: GestureDetector by lazy {
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean = true

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                presenter.onVideoViewClick()
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                doubleClickCallback?.onMoodVideoDoubleClick(this@MoodVideoView)
                return true
            }
        })
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        mAttrs = attrs
    }

    private var mAttrs: AttributeSet? = null
    private var mViewInitialized = false

    /**
     * The child views are built once the view (and a subclass's fields) are fully constructed:
     * after inflation, or at the latest when the view is attached.
     */
    private fun ensureViewInitialized() {
        if (!mViewInitialized) {
            mViewInitialized = true
            initView(mAttrs)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        ensureViewInitialized()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ensureViewInitialized()
    }

    /**
     * Builds the child views.
     */
    protected open fun initView(attrs: AttributeSet?) {
        val inner = FrameLayout(context)
        mInnerFrameLayout = inner
        addView(inner, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        mTextureView = TextureView(context).also {
            it.surfaceTextureListener = this
            inner.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        mImageViewCover = ImageView(context).also {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            inner.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        mRelativeLayoutLoading = RelativeLayout(context).also {
            val progressBar = ProgressBar(context)
            val params = RelativeLayout.LayoutParams(DipPxConversion.dip2px(context, 36f), DipPxConversion.dip2px(context, 36f))
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            it.addView(progressBar, params)
            it.visibility = View.GONE
            inner.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        mImageViewPlayPause = ImageView(context).also {
            it.setImageResource(R.drawable.mood_video_play)
            it.setOnClickListener { presenter.onPlayPauseViewClick() }
            inner.addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }

        mLinearLayoutTimeLeft = LinearLayout(context).also {
            mTextViewTimeLeft = newTimeText()
            it.addView(mTextViewTimeLeft)
            it.setPadding(dp15, dp15, dp15, dp15)
            it.visibility = View.GONE
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }

        mSkipPreludeView = newTimeText().also {
            it.setText(R.string.mood_video_skip_prelude)
            it.setPadding(dp15, dp15 / 2, dp15, dp15 / 2)
            it.visibility = View.GONE
            it.setOnClickListener { skipPrelude() }
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START).apply {
                bottomMargin = dp15 * 2
            })
        }

        val progressLayout = FrameLayout(context)
        mProgressLayout = progressLayout
        progressLayout.visibility = View.INVISIBLE
        addView(progressLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        mProgressViewTypeOne = MoodVideoProgressViewTypeOne(context, null, 0).also {
            it.isEnabled = false
            progressLayout.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }

        val layoutProgress = RelativeLayout(context)
        mProgressViewTypeTwoLayoutProgress = layoutProgress
        layoutProgress.visibility = View.GONE
        progressLayout.addView(layoutProgress, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        mProgressViewTypeTwo = MoodVideoProgressViewTypeTwo(context).also {
            it.id = View.generateViewId()
            it.setOnSeekBarChangeListener(mSeekBarChangeListener)
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutProgress.addView(it, params)
        }

        mProgressViewTypeTwoLayoutText = LinearLayout(context).also {
            mProgressViewTypeTwoSeekText = newTimeText()
            mProgressViewTypeTwoTotalText = newTimeText()
            it.addView(mProgressViewTypeTwoSeekText)
            it.addView(mProgressViewTypeTwoTotalText)
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.ABOVE, mProgressViewTypeTwo!!.id)
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            layoutProgress.addView(it, params)
        }
    }

    private fun newTimeText(): TextView = BaseTextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        setTextColor(0xFFFFFFFF.toInt())
    }

    private val mSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                presenter.onSeeking(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            touchInterceptCallback?.onProgressTouchIntercept(false)
            presenter.onSeekStart()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            touchInterceptCallback?.onProgressTouchIntercept(true)
            presenter.onSeekEnd(seekBar.progress)
        }
    }

    /**
     * Adds a view over the picture, under the controls.
     */
    protected fun addToInnerFrameLayout(view: View?) {
        if (view == null) {
            return
        }
        (view.parent as? ViewGroup)?.removeView(view)
        mInnerFrameLayout?.addView(view)
    }

    /**
     * Seconds as m:ss.
     */
    protected fun getTime(seconds: Int): String {
        val s = maxOf(0, seconds)
        return String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60)
    }

    //<editor-fold desc="set-up">

    /**
     * @param url      the video
     * @param coverUrl its cover
     * @param coverColor colour behind the cover while it loads (0: none)
     * @param owner    who plays it (the page's hash code), to tell its player reports apart
     */
    fun setData(url: String?, coverUrl: String?, coverColor: Int, owner: Int) {
        presenter.setData(url ?: "", coverUrl ?: "", coverColor, owner)
    }

    /**
     * The id the page's player knows this video by.
     */
    val mediaResId: String
        get() = presenter.ID

    val url: String
        get() = presenter.url

    /**
     * Whether the player's report (media id, url, owner; an owner of 0 matches any) is about this
     * video.
     */
    fun isCurrentVideo(mediaId: String?, url: String?, owner: Int): Boolean {
        return TextUtils.equals(mediaId, presenter.ID) && TextUtils.equals(url, presenter.url)
                && (owner == 0 || owner == presenter.owner)
    }

    /**
     * Counts the plays of the mood id.
     */
    fun setVideoCounterEnable(enable: Boolean, id: String?) {
        presenter.setPlayCounter(id ?: "", enable, enable)
    }

    fun showPlayBtnAtIDLEStatus(show: Boolean) {
        presenter.setShowPlayBtnAtIDLEStatus(show)
    }

    fun setCoverRound(round: Boolean) {
        getIsCoverRound = round
    }

    /**
     * Sizes the view to the video's proportions (height = width * videoHeight / videoWidth).
     */
    fun setVideoAspectRatio(videoWidth: Int, videoHeight: Int) {
        mAspectRatio = if (videoWidth > 0 && videoHeight > 0) videoWidth.toFloat() / videoHeight else 0f
        requestLayout()
    }

    fun resetVideoAspectRatio() {
        mAspectRatio = 0f
        requestLayout()
    }

    /**
     * Colour resources of the thin bar (track, progress) and of the seek bar (track, progress).
     */
    fun setProgressColor(oneBgColor: Int, oneProgressColor: Int, twoBgColor: Int, twoProgressColor: Int) {
        mProgressViewTypeOne?.setColor(oneBgColor, oneProgressColor)
        mProgressViewTypeTwo?.setColor(twoBgColor, twoProgressColor)
    }

    /**
     * Marks where the prelude ends (milliseconds); skipping the prelude goes there.
     */
    fun setNodeRectFPosition(progressNode: Int) {
        mSkipPreludeNode = maxOf(0, progressNode)
        mProgressViewTypeOne?.setNodeRectFPosition(mSkipPreludeNode)
        mProgressViewTypeTwo?.setNodeRectFPosition(mSkipPreludeNode)
    }

    fun setSkipState(enabled: Boolean) {
        mSkipEnabled = enabled
        updateSkipPrelude()
    }

    fun showOrHideSkipPrelude(show: Boolean) {
        mSkipPreludeShown = show
        updateSkipPrelude()
    }

    private fun updateSkipPrelude() {
        val visible = mSkipEnabled && mSkipPreludeShown && mSkipPreludeNode > 0 && presenter.getDurationTimeMillis() < mSkipPreludeNode
        mSkipPreludeView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun skipPrelude() {
        mSkipPreludeShown = false
        updateSkipPrelude()
        actionCallback?.onSeekProgress(presenter.ID, presenter.url, mSkipPreludeNode)
    }

    /**
     * Goes on from a position the detail page brings along (milliseconds), as skipping the
     * prelude does; the skip sign is no longer offered.
     */
    fun setDetailSkipPrelude(seekTo: Int) {
        mSkipPreludeShown = false
        updateSkipPrelude()
        actionCallback?.onSeekProgress(presenter.ID, presenter.url, seekTo)
    }

    fun setMoodVideoViewToastCallback(callback: IMoodVideoViewToastCallback?) {
        toastCallback = callback
    }

    fun setMoodVideoViewDoubleClickCallback(callback: IMoodVideoViewDoubleClickCallback?) {
        doubleClickCallback = callback
    }

    fun setMoodVideoActionCallback(callback: MoodVideoActionCallback?) {
        actionCallback = callback
    }

    fun setMoodVideoTouchInterceptCallback(callback: IMoodVideoTouchInterceptCallback?) {
        touchInterceptCallback = callback
    }

    fun setClickListener(listener: MoodVideoClickListener?) {
        clickListener = listener
    }

    fun setGiftTrackActionListener(listener: GiftTrackActionListener?) {
        giftTrackActionListener = listener
    }
    //</editor-fold>

    //<editor-fold desc="playing, asked by the page">

    /**
     * Starts the video as if its play button were pressed by the system (not the user).
     */
    fun autoStart() {
        presenter.systemPlay()
    }

    fun pause() {
        presenter.systemPause()
    }

    /**
     * Plays on, where the user had not paused it.
     */
    fun resumePlayStatus() {
        presenter.systemPlay()
    }

    /**
     * Stops the video and shows it as before playing.
     */
    fun stopPlay(forceShowStopView: Boolean) {
        actionCallback?.onPauseClick(presenter.ID, presenter.url)
        presenter.onStop(forceShowStopView)
    }
    //</editor-fold>

    //<editor-fold desc="player state, told by the page">

    fun onStartPreparing() {
        presenter.onStartPreparing()
    }

    /**
     * The player is ready; rotation 90 or 270 turns the picture's width and height around.
     */
    fun onPrepared(videoWidth: Int, videoHeight: Int, rotation: Int) {
        val turned = rotation == 90 || rotation == 270
        presenter.onPrepared(presenter.getTotalTimeMillis(), if (turned) videoHeight else videoWidth, if (turned) videoWidth else videoHeight)
    }

    fun onPlay() {
        presenter.onPlay()
    }

    fun onPause() {
        presenter.onPause()
    }

    fun onBuffer() {
        presenter.onBuffer(0)
    }

    fun onStop() {
        presenter.onStop(false)
    }

    fun onIdle() {
        presenter.onIdle()
    }

    fun onError() {
        presenter.onError(-1, null)
        if (toastCallback?.isToastAvailable() == true) {
            ToastUtils.showText(context.getString(R.string.mood_video_play_failed))
        }
    }

    fun onUnselected() {
        presenter.onUnselected()
    }

    /**
     * Length of the video in milliseconds.
     */
    fun setDurationTime(duration: Int) {
        presenter.setTotalTime(duration)
        mProgressViewTypeOne?.max = duration
        mProgressViewTypeTwo?.max = duration
    }

    /**
     * Where the video is, in milliseconds.
     */
    fun onUpdateProgress(position: Int) {
        presenter.onUpdateProgress(position)
        updateSkipPrelude()
    }

    fun onSeekComplete(success: Boolean) {
        if (success) {
            presenter.onSeekComplete()
        }
    }

    /**
     * The video played to its end; a looping player starts it again itself.
     */
    fun setPlayComplete(isLoop: Boolean) {
        actionCallback?.onVideoCompletion(presenter.ID, presenter.url, presenter.owner, isLoop)
        if (isLoop) {
            presenter.onVideoComplete()
        } else {
            presenter.onComplete()
        }
    }
    //</editor-fold>

    //<editor-fold desc="touch and size">

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (mAspectRatio > 0f && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((width / mAspectRatio).toInt(), MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        mWidth = measuredWidth
        mHeight = measuredHeight
        presenter.setMeasuredViewDisplay(mWidth, mHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        presenter.setTransformMatrix()
    }
    //</editor-fold>

    //<editor-fold desc="TextureView">

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        mSurface?.release()
        mSurface = Surface(surface)
        presenter.onSurfaceTextureAvailable(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        presenter.setTransformMatrix()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        presenter.onSurfaceTextureDestroyed()
        mSurface?.release()
        mSurface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }
    //</editor-fold>

    //<editor-fold desc="MoodVideoContract.IView">

    override fun isMoodVideoStartClickEnable(vararg args: Any): Boolean {
        val isPlaying = args.getOrNull(0) as? Boolean ?: false
        return doubleClickCallback?.onMoodVideoStartClick(this, hashCode(), isPlaying, presenter.ID, presenter.url) ?: true
    }

    override fun isMoodVideoSurfaceAvailable(): Boolean = mTextureView?.isAvailable == true

    override fun onTranslatedView(matrix: Matrix?) {
        mTextureView?.setTransform(matrix)
    }

    override fun showStartPlayView() {
        mRelativeLayoutLoading?.visibility = View.GONE
        mImageViewCover?.visibility = View.GONE
        mImageViewPlayPause?.setImageResource(R.drawable.mood_pause)
        mImageViewPlayPause?.visibility = View.GONE
        mProgressLayout?.visibility = View.VISIBLE
        viewShowLinearLayoutTimeLeft(true, presenter.getLeftTime())
        showProgressTypeOne()
    }

    override fun showPlayingView(isSeeking: Boolean) {
        mRelativeLayoutLoading?.visibility = View.GONE
        if (presenter.getDurationTimeMillis() > 0) {
            mImageViewCover?.visibility = View.GONE
        }
        viewShowLinearLayoutTimeLeft(true, presenter.getLeftTime())
        viewShowTotalTime(true, presenter.getTotalTime())
        if (!isSeeking) {
            val position = presenter.getDurationTimeMillis()
            mProgressViewTypeOne?.progress = position
            mProgressViewTypeTwo?.progress = position
            mProgressViewTypeTwoSeekText?.text = String.format("%s/", getTime(presenter.getDurationTime()))
        }
    }

    override fun showPauseView() {
        mRelativeLayoutLoading?.visibility = View.GONE
        mImageViewPlayPause?.setImageResource(R.drawable.mood_video_play)
        mImageViewPlayPause?.visibility = View.VISIBLE
        showProgressTypeTwoOfPause()
    }

    override fun showIdleView() {
        mRelativeLayoutLoading?.visibility = View.GONE
        mImageViewCover?.visibility = View.VISIBLE
        mImageViewPlayPause?.setImageResource(R.drawable.mood_video_play)
        mImageViewPlayPause?.visibility = if (presenter.isShowPlayBtnAtIDLEStatus) View.VISIBLE else View.GONE
        mProgressLayout?.visibility = View.INVISIBLE
        viewShowLinearLayoutTimeLeft(false, null)
        if (presenter.coverColor != 0) {
            mImageViewCover?.setBackgroundColor(presenter.coverColor)
        }
        val cover = presenter.coverUrl
        if (TextUtils.isEmpty(cover)) {
            mImageViewCover?.setImageResource(R.drawable.mood_pic_default)
        } else {
            ImageLoader.ins().displayImage(cover, mImageViewCover)
        }
    }

    override fun showStartPrepareView() {
        showBufferView()
        mImageViewPlayPause?.visibility = View.GONE
    }

    override fun showPreparedView() {
        mRelativeLayoutLoading?.visibility = View.GONE
    }

    override fun showBufferView() {
        mRelativeLayoutLoading?.visibility = View.VISIBLE
    }

    override fun showSeekingView(seekProgress: Int) {
        showProgressTypeTwoOfSeeking(seekProgress)
    }

    override fun showSeekStartView() {
        mProgressViewTypeTwo?.removeCallbacks(unShowProgressTypeTwoRunnable)
    }

    override fun showSeekFinishView(seekProgress: Int, vararg args: Any) {
        actionCallback?.onSeekProgress(args.getOrNull(0) as? String, args.getOrNull(1) as? String, seekProgress)
        postDelayToUnShowProgressTypeTwo()
    }

    override fun showStopView(isShowForceStopView: Boolean?) {
        showIdleView()
        if (isShowForceStopView == true) {
            mImageViewPlayPause?.visibility = View.VISIBLE
        }
    }

    override fun onViewClick(isPlaying: Boolean?, vararg args: Any?) {
        val handled = clickListener?.onVideoViewClick(this, presenter.url, presenter.coverUrl, presenter.getDurationTimeMillis()) ?: false
        if (!handled) {
            viewOnVideoSpaceClick(isPlaying)
        }
    }

    override fun onViewClickedToPlay(vararg args: Any) {
        val id = args.getOrNull(0) as? String
        val url = args.getOrNull(1) as? String
        val isResume = args.getOrNull(2) as? Boolean ?: false
        if (isResume) {
            actionCallback?.onPlayClick(mSurface, id, url)
        } else {
            actionCallback?.onPrepareClick(mSurface, id, url)
        }
    }

    override fun onViewClickedToPause(vararg args: Any) {
        actionCallback?.onPauseClick(args.getOrNull(0) as? String, args.getOrNull(1) as? String)
    }

    override fun onSurfaceAvailable(surface: SurfaceTexture?, vararg args: Any) {
        actionCallback?.onSurfaceAvailable(mSurface, args.getOrNull(0) as? String, args.getOrNull(1) as? String)
    }

    override fun onSurfaceDestroy(vararg args: Any) {
        actionCallback?.onSurfaceDestroy(args.getOrNull(0) as? String, args.getOrNull(1) as? String)
    }

    override fun onViewAutoToPause(vararg args: Any) {
        actionCallback?.onPauseClick(args.getOrNull(0) as? String, args.getOrNull(1) as? String)
    }

    override fun onViewAutoToStop(vararg args: Any) {
        actionCallback?.onPauseClick(args.getOrNull(1) as? String, args.getOrNull(2) as? String)
        showStopView(args.getOrNull(0) as? Boolean)
    }

    override fun onStartGiftTrack(mediaId: String?, url: String?, owner: Int?) {
        giftTrackActionListener?.onStartGiftTrack(mediaId, url, owner)
    }

    override fun onStopGiftTrack(mediaId: String?, url: String?, owner: Int?) {
        giftTrackActionListener?.onStopGiftTrack(mediaId, url, owner)
    }

    override fun onGiftTackRePlay(mediaId: String?, url: String?, owner: Int?) {
        giftTrackActionListener?.onGiftTackRePlay(mediaId, url, owner)
    }
    //</editor-fold>

    //<editor-fold desc="controls">

    /**
     * Shows the seconds left (null leaves the text as it is).
     */
    protected open fun viewShowLinearLayoutTimeLeft(visiable: Boolean?, leftTime: Int?) {
        if (visiable != null) {
            mLinearLayoutTimeLeft?.visibility = if (visiable) View.VISIBLE else View.GONE
        }
        if (leftTime != null) {
            mTextViewTimeLeft?.text = getTime(leftTime)
        }
    }

    protected open fun viewShowTotalTime(visiable: Boolean?, leftTime: Int?) {
        if (leftTime != null) {
            mProgressViewTypeTwoTotalText?.text = getTime(leftTime)
        }
    }

    /**
     * A tap on the video that no listener took: shows or hides the controls.
     */
    protected open fun viewOnVideoSpaceClick(isPlaying: Boolean?) {
        showProgressTypeTwo(isPlaying)
    }

    /**
     * Only the thin bar.
     */
    protected fun showProgressTypeOne() {
        mProgressViewTypeTwoLayoutProgress?.visibility = View.GONE
        mProgressViewTypeOne?.visibility = View.VISIBLE
    }

    /**
     * The seek bar and times, hidden again after a while.
     */
    protected open fun showProgressTypeTwo(isPlaying: Boolean?) {
        mProgressLayout?.visibility = View.VISIBLE
        mProgressViewTypeOne?.visibility = View.GONE
        mProgressViewTypeTwo?.visibility = View.VISIBLE
        mProgressViewTypeTwoLayoutProgress?.visibility = View.VISIBLE
        if (isPlaying != null) {
            mImageViewPlayPause?.setImageResource(if (isPlaying) R.drawable.mood_pause else R.drawable.mood_video_play)
            mImageViewPlayPause?.visibility = View.VISIBLE
        }
        postDelayToUnShowProgressTypeTwo()
    }

    protected open fun showProgressTypeTwoOfSeeking(seekingProgress: Int) {
        mProgressViewTypeOne?.visibility = View.GONE
        mProgressViewTypeTwoLayoutProgress?.visibility = View.VISIBLE
        mProgressViewTypeTwoLayoutText?.visibility = View.VISIBLE
        mProgressViewTypeTwoSeekText?.text = String.format("%s/", getTime(seekingProgress / 1000))
        mProgressViewTypeTwoTotalText?.text = getTime(presenter.getTotalTime())
        mProgressViewTypeTwo?.removeCallbacks(unShowProgressTypeTwoRunnable)
    }

    protected open fun showProgressTypeTwoOfPause() {
        mProgressLayout?.visibility = View.VISIBLE
        mProgressViewTypeOne?.visibility = View.GONE
        mProgressViewTypeTwo?.visibility = View.VISIBLE
        mProgressViewTypeTwoLayoutProgress?.visibility = View.VISIBLE
        mProgressViewTypeTwo?.removeCallbacks(unShowProgressTypeTwoRunnable)
    }

    protected open fun postDelayToUnShowProgressTypeTwo() {
        mProgressViewTypeTwo?.removeCallbacks(unShowProgressTypeTwoRunnable)
        mProgressViewTypeTwo?.postDelayed(unShowProgressTypeTwoRunnable, 3000)
    }

    /**
     * What hides the controls again: back to the thin bar.
     */
    open fun provideUnShowProgressTypeTwo(): Runnable {
        return Runnable {
            mProgressViewTypeTwoLayoutProgress?.visibility = View.GONE
            mProgressViewTypeOne?.visibility = View.VISIBLE
            if (presenter.getVideoIsPlaying()) {
                mImageViewPlayPause?.visibility = View.GONE
            }
        }
    }
    //</editor-fold>

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mProgressViewTypeTwo?.removeCallbacks(unShowProgressTypeTwoRunnable)
    }
}
