/*
 * A full-screen page that plays one video URL over a cover image, with title, aspect ratio and an
 * optional uploader strip passed in as Intent extras by the two companion launchers. receiveParam
 * copies the extras into fields, initViews binds the layout and registers the page with the shared
 * MediaPlayerManager, and initData sets up the top bar, gives URL and cover to the video view and
 * auto-starts it. Taps on the video view reach the manager through actionCallback. The manager
 * reports back through the MediaPlayListener overrides, which drop events for other media and
 * apply the rest on the UI thread. onDestroy unregisters the page and pauses playback.
 */
package com.pelnoren.chunk.controller.activity.pure

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Surface
import android.view.View
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoView
import com.pelnoren.chunk.app.widget.mood.video.PureVideoDetailView
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R
import java.io.Serializable

class PureVideoActivity : BaseActivity(), MediaPlayListener {
    /**
     * Stays 0 when the "userId" extra is absent, and avatar taps do nothing for any value of 0 or
     * below.
     */
    private var mUserId = 0
    private var mClawDollVideoTopView: TopView? = null
    private var mPureVideoVideoView: PureVideoDetailView? = null

    private var mTitle: String = ""
    private var mUrl: String = ""
    private var mCover: String = ""
    /**
     * Used as a ConstraintLayout dimensionRatio in "W:H" form, but receiveParam replaces this
     * default with "" when the "video_scale" extra is missing or null.
     */
    private var mVideoScale: String = "4:3"

    private var mClawDollVideoBottomView: ConstraintLayout? = null
    private var mClawDollVideoIconView: ImageView? = null
    private var mClawDollVideoDesc: BaseTextView? = null
    private var mClawDollVideoTag: BaseTextView? = null
    private var mGiftUrl: String = ""
    /**
     * Shows or hides the tag view in the bottom strip, and only matters when mIsFromGuaranteed is
     * true.
     */
    private var mIsGuaranteed = false
    /**
     * True only when launched through openByDollDetail, which puts "type" = true; it switches the
     * title to the record-playback string and shows the bottom strip.
     */
    private var mIsFromGuaranteed = false

    companion object {
        /**
         * Starts the player without the bottom strip; a context that is not a ComponentActivity
         * gets FLAG_ACTIVITY_NEW_TASK, because Android needs that flag when an activity is started
         * from outside an activity.
         */
        @JvmStatic
        fun open(context: Context, title: String, videoCover: String?, url: String?, videoScale: String? = "4:3") {
            val intent = Intent(context, PureVideoActivity::class.java)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("title", title)
            intent.putExtra("cover", videoCover)
            intent.putExtra("url", url)
            intent.putExtra("video_scale", videoScale)
            context.startActivity(intent)
        }

        /**
         * Starts the player in record-playback mode: nickName is shown in the bottom strip instead
         * of as the page title, giftUrl is loaded as the round avatar, and the default ratio is
         * "375:446".
         */
        @JvmStatic
        fun openByDollDetail(
            context: Context,
            nickName: String,
            userid: Int,
            videoCover: String?,
            url: String?,
            giftUrl: String? = "",
            isGuaranteed: Boolean? = false,
            videoScale: String? = "375:446",
        ) {
            val intent = Intent(context, PureVideoActivity::class.java)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("title", nickName)
            intent.putExtra("cover", videoCover)
            intent.putExtra("url", url)
            intent.putExtra("video_scale", videoScale)
            intent.putExtra("user_img_url", giftUrl)
            // The nullable Boolean goes through the Serializable overload of putExtra;
            // receiveParam reads it with getBooleanExtra, so a null here comes back as false.
            intent.putExtra("scope", isGuaranteed as Serializable?)
            intent.putExtra("type", true)
            intent.putExtra("userId", userid)
            context.startActivity(intent)
        }
    }

    /**
     * Each missing string extra becomes "", so the fields are never null; booleans default to
     * false and the user id to 0.
     */
    override fun receiveParam() {
        intent?.run {
            mUrl = getStringExtra("url") ?: ""
            mTitle = getStringExtra("title") ?: ""
            mCover = getStringExtra("cover") ?: ""
            mVideoScale = getStringExtra("video_scale") ?: ""
            mGiftUrl = getStringExtra("user_img_url") ?: ""
            mIsGuaranteed = getBooleanExtra("scope", false)
            mIsFromGuaranteed = getBooleanExtra("type", false)
            mUserId = getIntExtra("userId", 0)
        }
    }

    /**
     * The play listener is registered and the page-created notice is sent before any view callback
     * can start playback, so state changes from the first play reach onPlayStateChange.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.black, false)
        setContentView(R.layout.activity_claw_doll_video_layout)
        // 注册全局播放监听
        MediaPlayerManager.ins().registerPlayListener(this)
        // 通知播放器页面创建
        MediaPlayerManager.ins().playPageCreate()
        mClawDollVideoTopView = findViewById(R.id.mClawDollVideoTopView)
        mPureVideoVideoView = findViewById(R.id.mClawDollVideoVideoView)
        mClawDollVideoBottomView = findViewById(R.id.mClawDollVideoBottomView)
        mClawDollVideoIconView = findViewById(R.id.mClawDollVideoIconView)
        mClawDollVideoDesc = findViewById(R.id.mClawDollVideoDesc)
        mClawDollVideoTag = findViewById(R.id.mClawDollVideoTag)
        mPureVideoVideoView?.apply {
            (layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = mVideoScale
            requestLayout()
            setCoverRound(false)
            setMoodVideoViewDoubleClickCallback(videoViewDoubleClickCallback)
            setMoodVideoViewToastCallback(moodVideoViewToastCallback)
            setMoodVideoActionCallback(actionCallback)
            setProgressColor(R.color.yc_black_20, R.color.white, R.color.yc_black_20, R.color.transparent)
            showPlayBtnAtIDLEStatus(true)
        }
    }

    /**
     * 是否第一次设置播放按钮状态
     */
    private var isFirstSetBarStatus = true

    /**
     * Always reports that toasts may be shown.
     */
    private val moodVideoViewToastCallback =
        object : MoodVideoView.IMoodVideoViewToastCallback {
            override fun isToastAvailable(): Boolean {
                return true
            }
        }

    /** 动态视频播放控制监听  */
    private val videoViewDoubleClickCallback =
        object : MoodVideoView.IMoodVideoViewDoubleClickCallback {
            override fun onMoodVideoDoubleClick(view: View) {}
            override fun onMoodVideoStartClick(view: View, hashcode: Int, isPause: Boolean, moodId: String?, url: String?): Boolean {
                return true
            }
        }

    /**
     * 初始化 hashCode
     */
    private val activityHashCode: Int by lazy {
        hashCode()
    }

    /** 动态视频播放监听  */
    private val actionCallback =
        object : MoodVideoView.MoodVideoActionCallback {
            override fun onPrepareClick(surface: Surface?, moodVideoViewId: String?, url: String?) {
                // Throws if the view passes a null id; playback starts at position 0.
                MediaPlayerManager.ins().play(url, moodVideoViewId!!, surface, 0, activityHashCode, false)
            }

            override fun onPlayClick(surface: Surface?, moodVideoViewId: String?, url: String?) {
                MediaPlayerManager.ins().resumePlayback(url, moodVideoViewId, surface, 0, activityHashCode, false)
            }

            override fun onPauseClick(moodVideoViewId: String?, url: String?) {
                MediaPlayerManager.ins().pausePlayback(url, moodVideoViewId, activityHashCode)
            }

            override fun onSurfaceAvailable(surface: Surface?, moodVideoViewId: String?, url: String?) {
                MediaPlayerManager.ins().setSurface(surface, url, moodVideoViewId)
            }

            override fun onSurfaceDestroy(moodVideoViewId: String?, url: String?) {
                // Passes the owner id so the manager can tie the lost surface to this page's
                // playback.
                MediaPlayerManager.ins().surfaceDestroyV2(moodVideoViewId, url, activityHashCode)
            }

            override fun onSeekProgress(moodVideoViewId: String?, url: String?, seekTo: Int) {
                MediaPlayerManager.ins().seekPlayback(url, moodVideoViewId, seekTo)
            }

            // Completion is not handled here; end-of-play shows up through state callbacks
            // instead.
            override fun onVideoCompletion(moodVideoViewId: String?, url: String?, mediaOwner: Int, isLoop: Boolean) {}
        }

    override fun initData() {
        mClawDollVideoTopView?.apply {
            // In record-playback mode the fixed string resource wins over any passed title;
            // otherwise an empty title gives an empty bar title.
            setAppTitle(if (mIsFromGuaranteed) context.getString(R.string.claw_doll_home_game_record_playback) else if (TextUtils.isEmpty(mTitle)) "" else mTitle)
            setLayoutBackgroundColor(
                ContextCompat.getColor(
                    this@PureVideoActivity,
                    R.color.transparent,
                ),
            )
            setAppTitleColor(ContextCompat.getColor(this@PureVideoActivity, R.color.white))
            setLeftImageResource(R.drawable.public_return_white)
            leftlayout.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    onBackPressed()
                }
            })
            showBottomLine(false)
        }
        mPureVideoVideoView?.apply {
            showVideoState()
            // activityHashCode is handed to the view here, so isCurrentVideo can later match
            // callbacks that carry the same mediaOwner.
            setData(mUrl, mCover, ContextCompat.getColor(this@PureVideoActivity, R.color.black), activityHashCode)
            // Deferred with post so autoStart runs on a later main-thread message, after the
            // dimension ratio change from initViews has been queued for layout.
            post { autoStart() }
        }
        // 视频来源
        if (mIsFromGuaranteed) {
            // Bottom strip: avatar from mGiftUrl in a circle crop, with public_default_head used
            // as the default image, and the passed nickname as its text.
            mClawDollVideoBottomView?.visibility = View.VISIBLE
            ImageLoader.ins().displayImage(
                mGiftUrl, mClawDollVideoIconView,
                LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
            )
            mClawDollVideoDesc?.text = if (TextUtils.isEmpty(mTitle)) "" else mTitle
            mClawDollVideoTag?.visibility = if (mIsGuaranteed) View.VISIBLE else View.GONE
            mClawDollVideoIconView?.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    // Without a positive user id there is no profile to show, so the tap is
                    // ignored.
                    if (mUserId <= 0) {
                        return
                    }
                    UserPanelDialog.show(
                        (this@PureVideoActivity as FragmentActivity),
                        "claw_doll_video",
                        mUserId,
                        null,
                        false,
                        FollowConfig.FollowSource.DOLL_FOLLOW,
                        null
                    )
                }
            })
        } else {
            mClawDollVideoBottomView?.visibility = View.GONE
        }
    }

    /**
     * Undoes what initViews set up with the shared manager, then pauses whatever it is playing,
     * before the base class tears the activity down.
     */
    override fun onDestroy() {
        val mediaPlayerManager = MediaPlayerManager.ins()
        // 取消注册全局播放监听
        mediaPlayerManager.unRegisterPlayListener(this)
        // 暂停播放
        mediaPlayerManager.pausePlayback()
        // 通知播放器页面销毁
        mediaPlayerManager.playPageDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Updates the view's own state first, then asks the manager to pause only this view's
        // media under this page's owner id.
        mPureVideoVideoView?.run {
            onPause()
            MediaPlayerManager.ins().pausePlayback(url, mediaResId, activityHashCode)
        }
    }

    /**
     * Maps manager state codes to view updates: 1 onStartPreparing, 2 onPrepared, 3 onBuffer, 4
     * onPlay, 5 onPause, 6 onStop, 7 resetVideo, -1 onError, anything else onIdle. The view calls
     * are wrapped in runOnUiThread, which runs them at once if already on the main thread and
     * posts them otherwise.
     */
    override fun onPlayStateChange(
        mediaId: String?,
        url: String?,
        state: Int,
        mediaOwner: Int,
        vararg param: Any?,
    ) {
        // Callbacks that come before the view is bound, or that belong to other media or owners,
        // are dropped.
        val mPureVideoView = mPureVideoVideoView ?: return
        if (mPureVideoView.isCurrentVideo(mediaId, url, mediaOwner)) {
            when (state) {
                4 -> {
                    runOnUiThread { mPureVideoView.onPlay() }
                }

                5 -> {
                    runOnUiThread { mPureVideoView.onPause() }
                }

                3 -> {
                    runOnUiThread { mPureVideoView.onBuffer() }
                }

                7 -> {
                    runOnUiThread { mPureVideoView.resetVideo() }
                }

                6 -> {
                    runOnUiThread { mPureVideoView.onStop() }
                }

                -1 -> {
                    runOnUiThread { mPureVideoView.onError() }
                }

                2 -> {
                    // State 2 needs width, height and a third int in param; for example (1080,
                    // 1920, 0) becomes onPrepared(1080, 1920, 0) and the player is unmuted. With
                    // fewer than three values the event is ignored.
                    if (param.size >= 3) {
                        runOnUiThread {
                            // onVideoSizeChanged
                            val videoWidth = param[0] as Int
                            val videoHeight = param[1] as Int
                            val rotationInfo = param[2] as Int
                            mPureVideoView.onPrepared(videoWidth, videoHeight, rotationInfo)
                            // 取消静音
                            MediaPlayerManager.ins().setMute(false)
                        }
                    }
                }

                1 -> {
                    runOnUiThread { mPureVideoView.onStartPreparing() }
                }

                else -> {
                    runOnUiThread { mPureVideoView.onIdle() }
                }
            }
        }
    }

    /**
     * Forwards the seek outcome so the view can leave its seeking state, but only for this page's
     * media.
     */
    override fun onSeekResult(mediaId: String?, url: String?, mediaOwner: Int, seekResult: Boolean) {
        val mPureVideoView = mPureVideoVideoView ?: return
        if (mPureVideoView.isCurrentVideo(mediaId, url, mediaOwner)) {
            runOnUiThread { mPureVideoView.onSeekComplete(seekResult) }
        }
    }

    /**
     * Cache progress is not shown on this page.
     */
    override fun onCacheProgressChange(mediaId: String?, url: String?, cacheProgress: Int) {}
    /**
     * Duration is set again on every tick before the position, and the state bar is shown on the
     * first tick only.
     */
    override fun onProgressChange(
        mediaId: String?,
        url: String?,
        mediaOwner: Int,
        duration: Int,
        currentTime: Int,
        cacheTime: Int,
    ) {
        val mPureVideoView = mPureVideoVideoView ?: return
        if (mPureVideoView.isCurrentVideo(mediaId, url, mediaOwner)) {
            runOnUiThread {
                mPureVideoView.setDurationTime(duration)
                mPureVideoView.onUpdateProgress(currentTime)
                if (isFirstSetBarStatus) {
                    isFirstSetBarStatus = false
                    // 设置视频播放状态
                    mPureVideoView.showVideoState()
                }
            }
        }
    }

    /**
     * Switches of the manager's current media need no handling here, since each callback is
     * filtered by isCurrentVideo.
     */
    override fun onCurrentMediaInfoChange(newMediaId: String?, newUrl: String?) {}
}
