/*
 * Shows one mood post: its video, author and chorus header, description, likes, gift effects,
 * rankings and a paged comment list with replies. The presenter reports results through the IView
 * callbacks here, and those callbacks fill the views that initViews bound. Playback goes through
 * the shared MediaPlayerManager. The video view's action callbacks forward surface, play, pause
 * and seek requests tagged with activityHashCode, and player events come back through the
 * MediaPlayListener overrides, which are run on the UI thread. The reply target lives in
 * mCurrentCommentIndex and mCurrentCommentEntity and is reset after each send. Gift effects run
 * through MoodGiftAnimationController, with video gifts shown in a MoodVideoGiftAnimateDialog
 * whose close or finish is reported back through mCallback.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.animation.AnimatorSet
import android.graphics.Typeface
import android.view.View
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.widget.AutoWrapLineLayout
import com.pelnoren.chunk.app.widget.AvatarOverlappingLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.VerticalScrollLayout
import com.pelnoren.chunk.app.widget.errorview.ErrorView
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoDetailView
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.app.widget.textview.MarqueeTextView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationGiftTrackView
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationManager
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.chunk.model.mood.comment.CommentEntity
import android.view.Surface
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.ScreenUtils
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.widget.recycler.WrapContentLinearLayoutManager
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController
import com.pelnoren.chunk.controller.activity.room.StreamConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.adapter.mood.MoodDetailsPresentUserAvatarAdapter
import com.pelnoren.chunk.controller.adapter.mood.comment.MoodCommentV2Adapter
import com.pelnoren.chunk.controller.adapter.mood.rank.MoodRankScrollAdapter
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.chunk.media.v55.PlayConfig
import com.pelnoren.chunk.model.mood.gift.GiftsInfo
import com.pelnoren.party.R
import android.graphics.drawable.AnimationDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.widget.TouchLinkMovementMethod
import kotlin.math.abs
import android.text.TextUtils
import android.view.LayoutInflater
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintSet
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.config.AppStatusConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo
import com.pelnoren.chunk.model.mood.comment.CommentActionEntity
import com.pelnoren.chunk.model.mood.comment.MoodCommentEntity
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.model.home.mood.ChorusSing
import androidx.recyclerview.widget.GridLayoutManager
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.model.home.mood.MoodRankEntity
import com.pelnoren.chunk.model.mood.contribution.MoodContributionUserEntity
import android.content.Context
import android.os.Build
import androidx.activity.ComponentActivity
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type.FROM_CHORUS
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity

/**
 * Plays two roles: it is the presenter's view and a listener on the player manager. Every method
 * named in MoodDetailV2Console.IView is called by the presenter. The play, progress and seek
 * callbacks arrive from MediaPlayerManager once initData has registered this instance. The same
 * registration is removed in destroyMediaPlayer and moodDeleteSuccess.
 */
class MoodDetailV2Activity : BaseMVPFrameActivity<MoodDetailV2Presenter, MoodDetailV2Model>(), MoodDetailV2Console.IView,
    MediaPlayListener {

    /**
     * Cleared at the start of each moodDetailSuccess call and set after the video view has
     * received setData. So the setData and autoStart block runs again each time a detail arrives.
     */
    private var isSetVideo = false
    /**
     * Set by the presenter through isInRoom(). When it is true, several things change. The video
     * does not autostart after setData. Returning to the page does not resume playback. The first
     * manual play mutes the room's playback once through setPlayMuteIntercept.
     */
    private var isInRoom: Boolean = false
    /**
     * Follows the ACTIVITY_PAUSE and ACTIVITY_RESUME events in onActivityStatus. It gates two
     * things: toasts that the video view asks to show, and resumePlayback in onPlayClick.
     * onActivityStatus returns early while isManualPause is true, so during a manual pause this
     * flag keeps its last value.
     */
    private var isResumed: Boolean = false


    /**
     * Set only by onMoodDetailFrom, and true only for FROM_SCENARIO. It hides the music name row.
     * It also picks 360 dp instead of 340 dp in mChorusItemDecorationWidth. That value is lazy, so
     * the flag counts only if it is set before the first read.
     */
    private var isFromScenario: Boolean = false

    /**
     * Becomes true in onPrepareClick once a play request has been made. Until then,
     * onActivityStatus neither resumes the video on RESUME nor pauses it on STOP.
     */
    private var isInitialize: Boolean = false
    /**
     * Copied from the isPause argument of the video view's start click. While it is true,
     * onActivityStatus ignores every lifecycle event, so a video the user paused is not resumed
     * when the page returns.
     */
    private var isManualPause: Boolean = false
    /**
     * Makes sure setPlayMuteIntercept is called on the room manager at most once per page.
     * destroyMediaPlayer calls clearPlayMuteIntercept only when this flag is set, so a room that
     * was never muted is not unmuted here.
     */
    private var isActivityMuted: Boolean = false
    /**
     * A one-shot guard. destroyMediaPlayer is reached from both onBackPressed and onViewDestroyed,
     * and this flag makes the unregister, pause and page-destroy calls run only on the first of
     * the two.
     */
    private var isDestroyMedia: Boolean = false
    private val tag = "MoodDetailV2Activity"

    // 是否需要上次播放的位置
    private var seekTo: Int = 0
    /**
     * Makes handleOuterSource run once, on the first successful comment list callback with a
     * non-null entity. That first callback can be a first page or an appended page.
     */
    private var mFirstShowInput = true
    /**
     * True while the app bar is collapsed by less than mScreenWidth - dp45 pixels, and also set by
     * the first progress tick. The control-view hideView callback hides the toolbar only while
     * this is true.
     */
    private var videoIsShow = false
    /**
     * Set to true by smoothMoveToPosition when it opens the reply editor, and cleared on the next
     * ACTIVITY_RESUME that onActivityStatus handles.
     */
    internal var pauseContinue = false
    /**
     * Lets the first onProgressChange tick call showVideoState and set videoIsShow. Later ticks
     * skip that step.
     */
    private var isFirstSetBarStatus = true
    /**
     * Stays 0 until one of these happens: moodModifySuccess sets it to 1, or showCustomizeUI
     * stores its error code in it. It is returned to the caller as "mood_status". While it equals
     * ErrorCodeConfig.MOOD_DETAIL_DELETE, resume and stop handling leave the video alone.
     */
    private var moodStatus: Int = 0
    /**
     * Taken from commentCount on each first-page load. It grows by one for every successful
     * comment or reply, feeds the comment count text, and is returned as "mood_comment_num".
     */
    private var mCommentNum: Int = 0
    /**
     * True when the description needed more than one line and was folded to one ellipsized line.
     * It is reset on each layout pass of the description in handleUserPanel.
     */
    internal var moodDescribeOverLine: Boolean = false

    /**
     * The adapter position whose replies are being expanded. Both the success and the fail
     * callback for the reply list hand it back to showMoreReplayData, so it must be set before the
     * reply request goes out.
     */
    var mOpenMorePosition: Int = 0

    /**
     * *****************************
     * values
     */
    var mRecyclerHeight: Int = 0
    /**
     * Both heights are filled by post() after moodDetailSuccess inflates the bottom bar, so they
     * stay 0 until that first layout. handleOuterSourceCommentsBean measures the list height again
     * before scrolling. The comment-lifting arithmetic uses both values.
     */
    var mBottomViewHeight: Int = 0
    /**
     * The last app bar offset handled. Repeated callbacks with the same offset return before any
     * view work.
     */
    private var mVerticalOffset = 0
    /**
     * Density scaling truncated to whole pixels. At density 2.75, dp5 is 13 px and dp20 is 55 px.
     * The spacer code uses dp5 * 2 rather than a separate 10 dp value.
     */
    private val dp5 by lazy { (5 * resources.displayMetrics.density).toInt() }
    private val dp20 by lazy { (20 * resources.displayMetrics.density).toInt() }
    /**
     * Reads the platform's status bar dimension by resource name and falls back to 0 when the id
     * is not found. smoothMoveToPosition and appbarNeedScroll subtract it to turn screen
     * coordinates into positions below the status bar.
     */
    private val mStatusBarHeight by lazy {
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resId > 0) resources.getDimensionPixelSize(resId) else 0
    }
    /**
     * The platform navigation bar dimension, looked up the same way. smoothMoveToPosition
     * subtracts it from the move distance only when it is greater than 0.
     */
    private val mNavBarHeight by lazy {
        val resId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resId > 0) resources.getDimensionPixelSize(resId) else 0
    }
    /**
     * The screen width in pixels. It sets the collapse threshold in the app bar listener and is
     * the denominator of the toolbar background alpha.
     */
    private val mScreenWidth by lazy { resources.displayMetrics.widthPixels }
    private val dp45 by lazy { (45 * resources.displayMetrics.density).toInt() }

    /**
     * Loaded from the app assets the first time it is read. It is the typeface for the play count
     * and for the like and share numbers.
     */
    private val mFont: Typeface by lazy { Typeface.createFromAsset(assets, "fonts/Kelson Sans Bold.ttf") }
    /**
     * The spacing handed to the avatar adapter, to spread 5 grid columns across the screen. At
     * width 1080 and density 3, not from scenario, the result is (1080 - 1020) / 5 = 12 px. From
     * scenario it is (1080 - 1080) / 5 = 0 px.
     */
    private val mChorusItemDecorationWidth by lazy {
        (mScreenWidth - ((if (isFromScenario) 360 else 340) * resources.displayMetrics.density).toInt()) / 5
    }
    /**
     * A vertical manager (orientation 1) without reverse layout, shared by the comment list. The
     * scroll and highlight helpers look up laid-out item views through it.
     */
    val mLinearLayoutManager: WrapContentLinearLayoutManager by lazy { WrapContentLinearLayoutManager(this, 1, false) }
    /**
     * Starts at the presenter's DEFAULT_COMMENT_INDEX (-1): mPresenter is only made in onCreate,
     * after the fields are initialized.
     */
    var mCurrentCommentIndex = -1
    // 当前需要回复的评论
    internal var mCurrentCommentEntity: CommentEntity? = null

    /**
     * Bound in initViews. Load-more asks the presenter for the page after
     * mAdapter.lastCommentTime, while the pull-to-refresh callback does nothing.
     */
    private lateinit var swipeRefreshLayout: SwipeRefreshSmartMoreLayout
    /**
     * The parent that MoodVideoGiftAnimateDialog.makeByDetail attaches to. When it is null,
     * onShowGiftAnimation only dismisses the old dialog.
     */
    private var moodDetailV2RootView: ConstraintLayout? = null
    /**
     * The stream status from the presenter. When StreamConfig.StreamMode.isPushMode accepts it, a
     * start tap shows a dialog and refuses to play.
     */
    private var status: Int = 0
    /**
     * The scroll duration the presenter computes for mMoveDistance. It is passed to openChatEdit
     * so the editor opens in step with the list scroll, and showNormalRecyclerViewUI resets it to
     * 0.
     */
    private var mDuration: Int = 0
    /**
     * The extra bottom padding, and scroll amount, that lifts a comment above the keyboard. A
     * positive value means padding was added, which showNormalRecyclerViewUI removes.
     */
    private var mMoveDistance: Int = 0

    // Forwards permission results to whoever listens on mPermissionNoticeUtils
    private val mActivityResultLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result)
    }

    /**
     * Assigned in the init block below. Property initializers and init blocks run in declaration
     * order, so mActivityResultLauncher is already registered, at construction and before the
     * activity starts as AndroidX requires. The launcher's lambda reads this field only when a
     * result arrives.
     */
    private val mPermissionNoticeUtils: PermissionNoticeUtils
    /**
     * The owner id passed with every MediaPlayerManager call on this page and to the video view's
     * setData. It is cached lazily so each call uses the same value.
     */
    val activityHashCode by lazy { this.hashCode() }

    /*初始化View*/
    private var moodDetailV2Toolbar: Toolbar? = null
    /**
     * Made visible in the loading, network-error and custom-error states and hidden in
     * showContentUI. It shares mOnBaseClickListener with the other tappable views.
     */
    private var moodDetailV2Back: LinearLayout? = null
    private var moodDetailV2Line1: View? = null
    private var moodDetailV2TopView: TopView? = null
    private var moodDetailV2TopAppBar: AppBarLayout? = null
    private var moodDetailV2VerticalScrollRoot: ConstraintLayout? = null
    private var moodDetailV2VerticalScrollLayout: VerticalScrollLayout? = null
    private var moodDetailV2ScrollRootView: LinearLayout? = null
    /**
     * The video view. Its callbacks are wired in initViews, and its url and mediaResId are reused
     * when pausing playback from outside the view.
     */
    internal var moodDetailV2MoodVideoView: MoodVideoDetailView? = null
    private var moodDetailV2DescriptionRoot: ConstraintLayout? = null
    private var moodDetailV2CommentText: BaseTextView? = null
    /**
     * Holds exactly one inflated bottom layout at a time: the private-mood actions or the public
     * input bar. Every bottom control is looked up through findViewById on this container, so a
     * lookup gives null when the current layout lacks the id or the container is empty.
     */
    internal var moodDetailV2FlBottomView: FrameLayout? = null
    private var moodDetailV2BottomOfficial: ImageView? = null
    private var moodDetailV2LikeAnim: LottieAnimationView? = null
    private var moodDetailV2AddIconRoot: LinearLayout? = null
    private var moodDetailV2JoinChorus: BaseTextView? = null
    //异常状态
    private var moodDetailV2StateFrameRoot: FrameLayout? = null
    /**
     * Toggled together with its root by shownNormalUI. appbarScrollBY also uses it as the
     * coordinator argument of the nested pre-scroll.
     */
    private var moodDetailV2StateFrame: CoordinatorLayout? = null
    private var moodDetailV2ErrorView: BaseTextView? = null
    private var moodDetailV2ErrorMsg: BaseTextView? = null
    private var moodDetailV2GuideState: BaseTextView? = null
    //标题处
    private var moodDetailV2TopAvatar: ImageView? = null
    private var moodDetailV2TopNickname: NicknameView? = null
    private var moodDetailV2TopFollow: BaseTextView? = null
    private var moodDetailV2TopLevel: UserLevelView? = null
    // 心情标题处
    private var moodDetailV2MusicName: MarqueeTextView? = null
    private var moodDetailV2MusicNameLayoutRoot: AutoWrapLineLayout? = null
    internal var moodDetailV2ImgLabel: ImageView? = null
    private var moodDetailV2MusicNameLayout: LinearLayout? = null
    private var moodDetailV2Score: BaseTextView? = null
    private var moodDetailV2ScoreLevel: AppCompatImageView? = null
    // 总礼物数
    private var moodDetailV2PresentUserNum: BaseTextView? = null
    private var moodDetailV2PresentUserFraction: BaseTextView? = null

    // 人数栏箭头
    private var moodDetailV2PresentUserRightIcon: ImageView? = null
    private var moodDetailV2PresentUserRoot: LinearLayout? = null
    internal var moodDetailV2Recyclerview: RecyclerView? = null
    private var moodDetailV2PresentUserAvatar: RecyclerView? = null
    // 播放量
    private var moodDetailV2ScoreLevelRoot: LinearLayout? = null
    private var moodDetailV2PlayCount: BaseTextView? = null
    private var moodDetailV2PlayCountRoot: LinearLayout? = null
    private var moodDetailV2PublishTime: BaseTextView? = null

    // 合唱相关View
    private var moodDetailV2TopInfoChorusRoot: LinearLayout? = null
    private var moodDetailV2TopNicknameChorus: NicknameView? = null
    private var moodDetailV2TopFollowChorus: BaseTextView? = null
    private var moodDetailV2TopLevelChorus: UserLevelView? = null
    private var moodDetailV2TopChorusAvatar: ImageView? = null
    private var moodDetailV2ChorusRoot: ConstraintLayout? = null
    private var moodDetailV2ChorusUserRoot: ConstraintLayout? = null
    private var moodDetailV2ChorusUserNum: BaseTextView? = null
    private var moodDetailV2ChorusUserRightAvatar: AvatarOverlappingLayout? = null

    /**
     * Tagged with the feed id in moodDetailSuccess. Its hashCode identifies the gift track when
     * stopping, pausing or resuming animations in MoodGiftAnimationController.
     */
    private var moodDetailV2GiftTrackView2: AnimationGiftTrackView? = null

    // 观看人数总Layout
    private var moodDetailV2PresentUserNumRoot: ConstraintLayout? = null
    /**
     * Its AnimationDrawable background is started in initViews. The four chorus avatar methods
     * switch it between VISIBLE and INVISIBLE, never GONE, so it keeps its space in the layout.
     */
    private var moodDetailV2TopAnima: View? = null

    private var moodDetailV2TopChorusAnima: View? = null

    /**
     * Spacer views. handleUserPanel sets their heights from the chorus status, the description,
     * and whether the music, guide and score row is shown.
     */
    private var moodDetailV2Empty1: View? = null
    private var moodDetailV2Empty2: View? = null
    internal var moodDetailV2DescriptionText: BaseTextView? = null
    private var moodDetailV2NetError: ErrorView? = null
    private var moodDetailV2Loading: View? = null

    private var moodDetailV2Container: ConstraintLayout? = null

    private var moodDetailV2Exception: LinearLayout? = null
    // 礼物回调
    private var mCallback: AnimationManager.IEffectAnimationCallback? = null

    /**
     * At most one video gift dialog is kept. onShowGiftAnimation dismisses the previous one before
     * creating another, and the stop, send and destroy paths dismiss or pause it.
     */
    private var mMoodVideoGiftAnimateDialog: MoodVideoGiftAnimateDialog? = null
    /**
     * Made by the presenter for the like icon when the public bottom bar is inflated.
     * moodLikeSuccess restarts it, cancelling a run still in progress first.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * The video view asks this before showing a toast. Toasts are allowed only while the page is
     * resumed.
     */
    private val moodVideoViewToastCallback: MoodVideoView.IMoodVideoViewToastCallback = object : MoodVideoView.IMoodVideoViewToastCallback {
        override fun isToastAvailable(): Boolean {
            return isResumed
        }
    }

    /**
     * Double tap on the video: once the detail is loaded and the activity is not finishing, an
     * already liked mood only replays the local like animation with the current count. Otherwise
     * the presenter is asked to like it.
     */
    private val videoViewDoubleClickCallback: MoodVideoView.IMoodVideoViewDoubleClickCallback = object : MoodVideoView.IMoodVideoViewDoubleClickCallback {
        override fun onMoodVideoDoubleClick(view: View) {
            if (!this@MoodDetailV2Activity.isFinishing) {
                mPresenter.getBaseMoodInfo()?.let {
                    if (it.isLike) {
                        moodLikeSuccess(it.feedId, it.likeCount)
                    } else {
                        mPresenter.onLikeMoodClick()
                    }
                }
            }
        }

        // Returns whether playback may start. In push mode it shows an uncancelable dialog and
        // returns false. Otherwise it returns true and, when in a room, mutes the room's playback
        // on the first tap only.
        override fun onMoodVideoStartClick(view: View, hashcode: Int, isPause: Boolean, moodID: String?, url: String?): Boolean {
            isManualPause = isPause
            val isPush = StreamConfig.StreamMode.isPushMode(status)
            if (isPush) {
                DialogHint.make(DialogConfig.Type.UnCancelable, 1, this@MoodDetailV2Activity, R.string.mood_detail_video_not_workable_in_recording, R.string.mood_plaza_more_option_delete_positive, null).show()
            } else {
                if (isInRoom) {
                    val manager = RoomManager.currentNullableInstance()
                    if (null != manager && !isActivityMuted) {
                        isActivityMuted = true
                        manager.setPlayMuteIntercept()
                    }
                }
            }
            return !isPush
        }
    }

    /**
     * Bridges the video view to MediaPlayerManager. Every call is keyed by the view id and url,
     * and the destroy and pause calls also carry activityHashCode, so the player can match
     * requests to this page's media.
     */
    private val actionCallback: MoodVideoView.MoodVideoActionCallback = object : MoodVideoView.MoodVideoActionCallback {
        override fun onSurfaceAvailable(surface: Surface?, moodVideoViewId: String?, url: String?) {
            LogUtil.d(tag, "onSurfaceAvailable   surface可用")
            MediaPlayerManager.ins().setSurface(surface, url, moodVideoViewId)
        }

        override fun onSurfaceDestroy(moodVideoViewId: String?, url: String?) {
            LogUtil.d(tag, "onSurfaceDestroy   surface销毁")
            // The surface goes back to the player with this page as owner. A new surface arrives
            // later through onSurfaceAvailable.
            MediaPlayerManager.ins().surfaceDestroyV2(moodVideoViewId, url, activityHashCode)
        }

        override fun onSeekProgress(moodVideoViewId: String?, url: String?, seekTo: Int) {
            LogUtil.d(tag, "onSeekProgress   拖动进度 保持播放状态 $seekTo")
            MediaPlayerManager.ins().seekPlayback(url, moodVideoViewId, seekTo)
        }

        override fun onVideoCompletion(moodVideoViewId: String?, url: String?, mediaOwner: Int, isLoop: Boolean) {
        }

        override fun onPlayClick(surface: Surface?, moodVideoViewId: String?, url: String?) {
            LogUtil.d(tag, "onPlayClick   点击播放 ")
            // A play tap that arrives while the page is not resumed is ignored, so playback cannot
            // start behind another screen.
            if (isResumed) {
                MediaPlayerManager.ins().resumePlayback(url, moodVideoViewId, surface, 0, activityHashCode, true)
            }
        }

        override fun onPauseClick(moodVideoViewId: String?, url: String?) {
            LogUtil.d(tag, "onPauseClick   点击暂停")
            MediaPlayerManager.ins().pausePlayback(url, moodVideoViewId, activityHashCode)
        }

        // Applies a play config, then plays from the seekTo last reported by onVideoProgress. A
        // negative seekTo skips the play call, but isInitialize is still set.
        override fun onPrepareClick(surface: Surface?, moodVideoViewId: String?, url: String?) {
            MediaPlayerManager.ins().run {
                setPlayConfig(PlayConfig(500, 0))
                if (this@MoodDetailV2Activity.seekTo >= 0) {
                    play(url, moodVideoViewId!!, surface, this@MoodDetailV2Activity.seekTo, activityHashCode, true)
                }
            }
            isInitialize = true
        }
    }
    /**
     * Mode 1 of a dialog close goes to the presenter's today-close handling. Any other mode turns
     * off effect videos in the controller and cancels the pending effect callback, so the queue
     * can move on.
     */
    private val mAnimateDialogListener = object : SimpleOnVideoGiftListener() {
        override fun onVideoGiftClose(mode: Int) {
            if (mode == 1) {
                mPresenter?.let {
                    it.onTodayCloseVideoGift()
                }
            } else {
                MoodGiftAnimationController.get().setShowEffectVideo(false)
                mCallback?.run {
                    onEffectAnimationCancel()
                }
            }
        }

        // A finished video gift is reported as the end of the current effect through the stored
        // callback.
        override fun onVideoGiftComplete() {
            mCallback?.run {
                onEffectAnimationEnd()
            }
        }
    }

    /**
     * Each effect start stores its callback and opens the video gift dialog. A received gift
     * (isSend false) opens in mode 1 and a sent one in mode 0.
     */
    private val mEffectAnimationListener = object : AnimationManager.IEffectAnimationListener {
        override fun onEffectAnimationStart(giftInfo: GiftsInfo, isSend: Boolean, callback: AnimationManager.IEffectAnimationCallback) {
            mCallback = callback
            onShowGiftAnimation(giftInfo.effectUrl, if (!isSend) 1 else 0)
        }

        override fun onEffectAnimationCancel(giftInfo: GiftsInfo?) {
        }
    }
    /**
     * The delay base, in milliseconds, for scrolling to a comment handed in from outside.
     */
    private val ENTER_ANIMATOR_DURATION = 800

    /**
     * One listener instance serves every tappable view on the page, including the toolbar more
     * button and views in the bottom layouts inflated later.
     */
    private val mOnBaseClickListener by lazy { MoodDetailBaseClickListener(this) }

    /**
     * The comment adapter, built on first use with a listener that refers back to this activity.
     * moodDetailSuccess gives it the author id once the detail arrives.
     */
    private val mAdapter: MoodCommentV2Adapter by lazy {
        MoodCommentV2Adapter(this@MoodDetailV2Activity).apply {
            setMoodCommentListener(MoodCommentListener(this@MoodDetailV2Activity))
        }
    }

    /**
     * The gift user avatar adapter. Its column spacing comes from mChorusItemDecorationWidth when
     * it is first created.
     */
    private val mMoodDetailsPresentUserAvatarAdapter: MoodDetailsPresentUserAvatarAdapter by lazy {
        MoodDetailsPresentUserAvatarAdapter().apply {
            setBlankSpace(mChorusItemDecorationWidth)
            setOnItemChildClickListener(MoodDetailsPresentUserAvatarListener(this@MoodDetailV2Activity))
        }
    }

    private val mMoodRankScrollAdapter: MoodRankScrollAdapter by lazy { MoodRankScrollAdapter(1) }

    /**
     * When the presenter's room stream check fails, nothing is registered or loaded. Otherwise the
     * page registers for player callbacks before requesting the detail and the first comment page;
     * a cursor of 0 means the first page.
     */
    override fun initData() {
        if (!mPresenter.initRoomStreamStatus()) return

        MediaPlayerManager.ins().registerPlayListener(this)

        showLoadingUI()

        mPresenter.moodDetail()
        mPresenter.onMoodCommentList(0)
    }

    /**
     * Runs during construction, after mActivityResultLauncher's initializer above, which this
     * constructor needs.
     */
    init {
        mPermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)
    }

    /**
     * Binds every view after setContentView, then wires the listeners. The ids used with !! must
     * exist in activity_mood_detail_v2, or this method throws. The video view's callbacks are
     * wired here, before any detail can call setData.
     */
    override fun initViews() {

        setContentView(R.layout.activity_mood_detail_v2)

        //标题栏
        moodDetailV2Toolbar = findViewById(R.id.moodDetailV2Toolbar)
        moodDetailV2RootView = findViewById(R.id.moodDetailV2RootView)

        //标题栏顶部控件
        moodDetailV2Back = findViewById(R.id.moodDetailV2Back)
        moodDetailV2TopView = findViewById(R.id.moodDetailV2TopView)
        moodDetailV2ErrorView = findViewById(R.id.moodDetailV2ErrorView)

        //整体刷新控件
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        moodDetailV2Recyclerview = findViewById(R.id.moodDetailV2Recyclerview)

        //标题栏
        moodDetailV2TopAppBar = findViewById(R.id.moodDetailV2TopAppBar)
        moodDetailV2ScrollRootView = findViewById(R.id.moodDetailV2ScrollRootView)
        moodDetailV2MoodVideoView = findViewById(R.id.moodDetailV2MoodVideoView)

        moodDetailV2LikeAnim = findViewById(R.id.moodDetailV2LikeAnim)

        //底部View
        moodDetailV2FlBottomView = findViewById(R.id.moodDetailV2FlBottomView)

        //底部状态布局
        moodDetailV2Loading = findViewById(R.id.moodDetailV2Loading)
        moodDetailV2Exception = findViewById(R.id.moodDetailV2Exception)
        moodDetailV2NetError = findViewById(R.id.moodDetailV2NetError)
        moodDetailV2CommentText = findViewById(R.id.moodDetailV2CommentText)
        moodDetailV2ErrorMsg = findViewById(R.id.moodDetailV2ErrorMsg)
        moodDetailV2Line1 = findViewById(R.id.moodDetailV2Line1)

        //标题布局
        moodDetailV2TopAvatar = findViewById(R.id.moodDetailV2TopAvatar)
        moodDetailV2TopNickname = findViewById(R.id.moodDetailV2TopNickname)
        moodDetailV2TopLevel = findViewById(R.id.moodDetailV2TopLevel)
        moodDetailV2TopFollow = findViewById(R.id.moodDetailV2TopFollow)
        moodDetailV2BottomOfficial = findViewById(R.id.moodDetailV2BottomOfficial)

        //内容容器
        moodDetailV2Container = findViewById(R.id.moodDetailV2Container)
        moodDetailV2AddIconRoot = findViewById(R.id.moodDetailV2AddIconRoot)
        moodDetailV2DescriptionRoot = findViewById(R.id.moodDetailV2DescriptionRoot)
        moodDetailV2DescriptionText = findViewById(R.id.moodDetailV2DescriptionText)
        moodDetailV2DescriptionText?.movementMethod = TouchLinkMovementMethod.getInstance()
        moodDetailV2ImgLabel = findViewById(R.id.moodDetailV2ImgLabel)
        moodDetailV2MusicNameLayoutRoot = findViewById(R.id.moodDetailV2MusicNameLayoutRoot)
        moodDetailV2MusicNameLayout = findViewById(R.id.moodDetailV2MusicNameLayout)
        moodDetailV2MusicName = findViewById(R.id.moodDetailV2MusicName)
        moodDetailV2ScoreLevelRoot = findViewById(R.id.moodDetailV2ScoreLevelRoot)
        moodDetailV2ScoreLevel = findViewById(R.id.moodDetailV2ScoreLevel)
        moodDetailV2Score = findViewById(R.id.moodDetailV2Score)
        moodDetailV2Empty1 = findViewById(R.id.moodDetailV2Empty1)
        moodDetailV2Empty2 = findViewById(R.id.moodDetailV2Empty2)


        //合唱相关
        moodDetailV2ChorusRoot = findViewById(R.id.moodDetailV2ChorusRoot)
        moodDetailV2TopChorusAvatar = findViewById(R.id.moodDetailV2TopChorusAvatar)
        moodDetailV2TopInfoChorusRoot = findViewById(R.id.moodDetailV2TopInfoChorusRoot)
        moodDetailV2JoinChorus = findViewById(R.id.moodDetailV2JoinChorus)
        moodDetailV2TopNicknameChorus = findViewById(R.id.moodDetailV2TopNicknameChorus)
        moodDetailV2TopLevelChorus = findViewById(R.id.moodDetailV2TopLevelChorus)
        moodDetailV2TopFollowChorus = findViewById(R.id.moodDetailV2TopFollowChorus)
        moodDetailV2StateFrame = findViewById(R.id.moodDetailV2StateFrame)
        moodDetailV2StateFrameRoot = findViewById(R.id.moodDetailV2StateFrameRoot)


        //合唱用户展示部分
        moodDetailV2ChorusUserRoot = findViewById(R.id.moodDetailV2ChorusUserRoot)
        moodDetailV2ChorusUserNum = findViewById(R.id.moodDetailV2ChorusUserNum)
        moodDetailV2ChorusUserRightAvatar = findViewById(R.id.moodDetailV2ChorusUserRightAvatar)


        moodDetailV2TopAnima = findViewById(R.id.moodDetailV2TopAnima)
        moodDetailV2TopChorusAnima = findViewById(R.id.moodDetailV2TopChorusAnima)

        //播放量布局
        moodDetailV2PlayCountRoot = findViewById(R.id.moodDetailV2PlayCountRoot)
        moodDetailV2PlayCount = findViewById(R.id.moodDetailV2PlayCount)
        // The play count uses the asset font loaded by mFont.
        moodDetailV2PlayCount!!.typeface = mFont
        moodDetailV2PublishTime = findViewById(R.id.moodDetailV2PublishTime)
        moodDetailV2GuideState = findViewById(R.id.moodDetailV2GuideState)

        //蹦床布局
        moodDetailV2VerticalScrollRoot = findViewById(R.id.moodDetailV2VerticalScrollRoot)
        moodDetailV2VerticalScrollLayout = findViewById(R.id.moodDetailV2VerticalScrollLayout)

        //翻牌用户部分
        moodDetailV2PresentUserRoot = findViewById(R.id.moodDetailV2PresentUserRoot)
        moodDetailV2PresentUserNum = findViewById(R.id.moodDetailV2PresentUserNum)
        moodDetailV2PresentUserNumRoot = findViewById(R.id.moodDetailV2PresentUserNumRoot)
        moodDetailV2PresentUserAvatar = findViewById(R.id.moodDetailV2PresentUserAvatar)
        moodDetailV2PresentUserFraction = findViewById(R.id.moodDetailV2PresentUserFraction)
        moodDetailV2PresentUserRightIcon = findViewById(R.id.moodDetailV2PresentUserRightIcon)

        //礼物控件
        moodDetailV2GiftTrackView2 = findViewById(R.id.moodDetailV2GiftTrackView2)


        // Background frame animations do not run on their own. Both avatar animation backgrounds
        // are started here when they are AnimationDrawables.
        moodDetailV2TopAnima?.apply {
            val background = this.background
            if (background is AnimationDrawable) {
                background.start()
            }
        }

        moodDetailV2TopChorusAnima?.apply {
            val background = this.background
            if (background is AnimationDrawable) {
                background.start()
            }
        }

        // The top bar starts transparent, with the more button INVISIBLE. moodDetailSuccess shows
        // the button, and moodDeleteSuccess hides it again.
        moodDetailV2TopView?.apply {
            setLayoutBackgroundColor(ContextCompat.getColor(this@MoodDetailV2Activity, R.color.transparent))
            setAppTitleColor(ContextCompat.getColor(this@MoodDetailV2Activity, R.color.white))
            setLeftImageResource(R.drawable.public_return_white)
            setLeftImgOnClickListener()
            setRightImageDrawable(ContextCompat.getDrawable(this@MoodDetailV2Activity, R.drawable.mood_detail_more))
            showBottomLine(false)
            rightImageView.setOnClickListener(mOnBaseClickListener)
            setRightImageVisibility(View.INVISIBLE)
        }

        // Fades the top bar to black as the app bar collapses. With width 1080 and dp45 = 135, the
        // threshold is 945. An offset of -500 gives alpha 500/1080 ≈ 0.46 and keeps videoIsShow
        // true. At -945 or beyond, the toolbar is forced visible on solid black and videoIsShow
        // becomes false.
        moodDetailV2TopAppBar?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {

                if (mVerticalOffset == verticalOffset) return

                mVerticalOffset = verticalOffset

                if (abs(verticalOffset) >= mScreenWidth - dp45) {
                    videoIsShow = false
                    moodDetailV2Toolbar?.visibility = View.VISIBLE
                    moodDetailV2TopView?.setLayoutBackgroundColor(ContextCompat.getColor(this@MoodDetailV2Activity, R.color.black))
                } else {
                    videoIsShow = true
                    moodDetailV2MoodVideoView?.showVideoState()
                    val alpha = abs(verticalOffset * 1.0f) / mScreenWidth
                    moodDetailV2TopView?.run {
                        setLayoutBackgroundColor(CommonUtils.changeAlpha(ContextCompat.getColor(this@MoodDetailV2Activity, R.color.black), alpha))
                    }

                }


            }

        })

        moodDetailV2Back!!.setOnClickListener(mOnBaseClickListener)
        moodDetailV2ErrorView!!.setOnClickListener(mOnBaseClickListener)
        //点击文字跳转
        moodDetailV2GuideState!!.setOnClickListener(mOnBaseClickListener)

        moodDetailV2ScoreLevelRoot!!.setOnClickListener(mOnBaseClickListener)

        // Only additions are animated, over 500 ms, so a new comment fades in. Removal, move and
        // change run in 0 ms, and change animations are disabled so updated rows do not flicker.
        val animator = DefaultItemAnimator().apply {
            addDuration = 500
            removeDuration = 0
            moveDuration = 0
            changeDuration = 0
            supportsChangeAnimations = false
        }

        moodDetailV2Recyclerview?.run {

            itemAnimator = animator as RecyclerView.ItemAnimator?
            layoutManager = mLinearLayoutManager
            adapter = mAdapter

        }


        // Paging uses the adapter's lastCommentTime as the cursor for the next request. A
        // pull-to-refresh gesture triggers nothing here.
        swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
            override fun onLoadMore() {
                mPresenter.onMoodCommentList(mAdapter.lastCommentTime)

            }

            override fun onRefresh() {

            }

        })


        // Retrying from the network error view repeats the two requests from initData and shows
        // loading, but does not register the player listener again.
        moodDetailV2NetError?.run {

            this.setRootBackgroundColor(ContextCompat.getColor(this@MoodDetailV2Activity, R.color.black))

            this.setContentViewOnClickListener(object : (() -> Unit) {
                override fun invoke() {
                    showLoadingUI()
                    mPresenter.moodDetail()
                    mPresenter.onMoodCommentList(0)
                }
            })
        }


        // The like burst animation and its images come from asset paths. The animation is played
        // in moodLikeSuccess.
        moodDetailV2LikeAnim?.run {

            setAnimation("anim/-8/data.json")
            setImageAssetsFolder("anim/-8/images/")

        }


        // Setup order matters only in that every callback must be set before a detail arrives,
        // because moodDetailSuccess calls setData and autoStart.
        moodDetailV2MoodVideoView?.run {

            moodDetailV2MoodVideoView?.setCoverRound(false) //设置加载封面后的圆角显示
            moodDetailV2MoodVideoView?.setMoodVideoViewDoubleClickCallback(videoViewDoubleClickCallback) //设置双击动画回调
            moodDetailV2MoodVideoView?.setMoodVideoViewToastCallback(moodVideoViewToastCallback)

            moodDetailV2MoodVideoView?.setMoodVideoActionCallback(actionCallback)
            moodDetailV2MoodVideoView?.setProgressColor(R.color.yc_black_20,R.color.white,R.color.yc_black_20,R.color.transparent)
            moodDetailV2MoodVideoView?.showPlayBtnAtIDLEStatus(true)
            // When controls appear the toolbar is always shown. When they hide, the toolbar is
            // hidden only while the video area is on screen (videoIsShow), otherwise it stays
            // visible over the collapsed bar.
            moodDetailV2MoodVideoView?.setOnControlViewChangerListener(object : MoodVideoDetailView.OnControlViewChangerListener {
                override fun showView() {
                    moodDetailV2Toolbar?.visibility = View.VISIBLE
                }

                override fun hideView() {
                    if (videoIsShow) {
                        moodDetailV2Toolbar?.visibility = View.GONE
                    } else {
                        moodDetailV2Toolbar?.visibility = View.VISIBLE
                    }
                }

            })

            moodDetailV2MoodVideoView?.setSkipState(true)

            // The collect button hands the toggle to the presenter. moodCollectSuccess and
            // moodCollectCancelSuccess then set the state shown on the video view.
            moodDetailV2MoodVideoView?.setOnCollectListener(object : MoodVideoDetailView.OnCollectListener {
                override fun clickCollect() {
                    //收藏按钮
                    mPresenter.moodCollectState()
                }
            })

        }

    }

    override fun providePresenter(): MoodDetailV2Presenter = MoodDetailV2Presenter()

    override fun provideModel(): MoodDetailV2Model = MoodDetailV2Model(this)

    /**
     * Both state frames are always switched together, so loading and error screens hide the normal
     * content as a whole.
     */
    private fun shownNormalUI(visibility: Int) {
        moodDetailV2StateFrame?.visibility = visibility
        moodDetailV2StateFrameRoot?.visibility = visibility
    }

    /**
     * Removes the bottom padding that smoothMoveToPosition added, when any was added, and resets
     * both values for the next lift.
     */
    override fun showNormalRecyclerViewUI() {
        if (mMoveDistance > 0) {
            moodDetailV2Recyclerview?.setPadding(0, 0, 0, 0)
        }
        mMoveDistance = 0
        mDuration = 0
    }
    /**
     * An empty message clears the bar, restores the default hint, and drops the reply target, so
     * the next send is a top-level comment. A non-empty message only mirrors the text and keeps
     * the current target.
     */
    override fun commentInputEdit(msg: String?) {
        if (TextUtils.isEmpty(msg)) {
            moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)?.let {
                it.text = ""
                it.hint = getString(R.string.mood_plaza_edit_comment_tip)
            }
            mCurrentCommentEntity = null
            mCurrentCommentIndex = mPresenter.DEFAULT_COMMENT_INDEX
        } else {
            moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)?.let { it.text = msg }
        }
    }

    /**
     * Line breaks are normalized by FormatRulesUtils.replaceBr. A null mCurrentCommentEntity makes
     * the send a top-level comment, otherwise it is a reply to that entity.
     */
    override fun sendComment(msg: String?) {
        mPresenter.onSendComment(FormatRulesUtils.replaceBr(msg), mCurrentCommentEntity)
    }

    /**
     * A null detail shows the not-open state with code 480003 stored as moodStatus, and empties
     * the bottom bar. A detail switches to content, then fills the title, bottom bar, counts and
     * video, and finishes with handleUserPanel.
     */
    override fun moodDetailSuccess(moodInfo: BaseMoodInfo?) {
        moodInfo?.let {

            showContentUI()

            // The feed id set as the tag of the gift track view.
            moodDetailV2GiftTrackView2?.setTag(it.feedId)

            isSetVideo = false
            it.getUser()?.userId?.let {
                mAdapter.setMoodAuthorId(it)
            }

            /** 设置标题 */
            moodDetailV2TopView?.apply {
                setRightImageVisibility(View.VISIBLE)
                setAppTitle(mPresenter.buildMoodName(it))
            }
            // The video dimensions are given to the view before setData so it can size itself for
            // the video's aspect ratio.
            moodDetailV2MoodVideoView?.setVideoAspectRatio(it.videoWidth, it.videoHeight)

            /** 创建薄荷底部菜单 */
            moodDetailV2FlBottomView?.removeAllViews()
            if (it.isPrivate()) {//私密薄荷
                //加入私密薄荷底部布局
                moodDetailV2FlBottomView?.addView(LayoutInflater.from(this@MoodDetailV2Activity).inflate(R.layout.item_mood_detail_v2_private, moodDetailV2FlBottomView, false))
                //公开
                moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2PublicLl)?.setOnClickListener(mOnBaseClickListener)
                //分享
                moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2ShareLl)?.setOnClickListener(mOnBaseClickListener)
                //保存
                moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2SaveLl)?.let {
                    it.setOnClickListener(mOnBaseClickListener)
                    // The save action is visible only while the user config's save-to-local switch
                    // is on.
                    it.visibility = if (BaseUserConfig.ins().getFeedSaveToLocalSwitch()) View.VISIBLE else View.GONE
                }
            } else {
                //薄荷评论底部布局
                moodDetailV2FlBottomView?.addView(LayoutInflater.from(this@MoodDetailV2Activity).inflate(R.layout.item_mood_detail_v2_bottom_input, moodDetailV2FlBottomView, false))
                //点赞
                moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2LikeRoot)?.setOnClickListener(mOnBaseClickListener)
                //分享
                moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2ShareRoot)?.setOnClickListener(mOnBaseClickListener)
                //表情
                moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2ScenarioRoot)?.setOnClickListener(mOnBaseClickListener)
                //礼物
                moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2SendGiftRoot)?.setOnClickListener(mOnBaseClickListener)
                //输入框
                moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)?.setOnClickListener(mOnBaseClickListener)
                // The like animation is built only for the public layout, which has the like icon.
                moodDetailV2FlBottomView?.findViewById<ImageView>(R.id.moodDetailV2Like)?.let {
                    animatorSet = mPresenter.getFavoriteAnimation(it)
                }
                // When the bar is rebuilt while a reply target exists, the reply hint is restored,
                // so an in-progress reply keeps its prompt.
                mCurrentCommentEntity?.let { currentEntity ->
                    currentEntity.userEntity?.let {
                        moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)?.let {
                            it.hint = getString(R.string.mood_comment_reply_hint, currentEntity.userEntity.nickname)
                        }
                    }
                }
            }
            // 获取 RecyclerView 高度和底部布局高度
            moodDetailV2FlBottomView?.post {
                mBottomViewHeight = moodDetailV2FlBottomView?.height!!
            }
            moodDetailV2Recyclerview?.post {
                mRecyclerHeight = moodDetailV2Recyclerview?.height!!
            }

            // 设置点赞图片
            moodDetailV2FlBottomView?.findViewById<ImageView>(R.id.moodDetailV2Like)?.setImageResource(if (it.isLike) R.drawable.mood_detail_comment_heart else R.drawable.mood_detail_comment_heart_grey)
            // 点赞数量
            moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2LikeNum)?.let {
                it.typeface = mFont
                it.setTextColor(ContextCompat.getColor(it.context, if (moodInfo.isLike) R.color.main_red else R.color.color_7c7c80))
                it.text = NumberUtil.formatNumberW(this@MoodDetailV2Activity, moodInfo.getLikeCount())
            }
            // 分享
            moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2ShareNum)?.let {
                it.typeface = mFont
                it.text = NumberUtil.formatNumberW(this@MoodDetailV2Activity, moodInfo.getShareCount().toLong())
            }

            // The prelude skip point is set on every detail, as is the collect state. setData is
            // followed by a posted autoStart, so start is attempted after the view is laid out,
            // and never while in a room.
            moodDetailV2MoodVideoView?.let {
                it.setNodeRectFPosition(moodInfo.getSkipPreludeDuration())
                if (!isSetVideo) {
                    it.setData(moodInfo.getVideo(), moodInfo.getCover(), ContextCompat.getColor(this@MoodDetailV2Activity, R.color.black), activityHashCode)
                    //视频播放次数
                    it.setVideoCounterEnable(true, moodInfo.getFeedId())
                    it.post {
                        if (!isInRoom)
                            it.autoStart()
                    }
                    isSetVideo = true
                }
                it.setCollectState(moodInfo.getCollected())
            }

            handleUserPanel(moodInfo)
        } ?: run {
            showCustomizeUI(getString(R.string.mood_plaza_mood_not_open), 480003)
            moodDetailV2FlBottomView?.removeAllViews()
        }
    }

    /**
     * Returns the reply target's nickname, or "" when there is no target or the target has no
     * user.
     */
    fun getNickname(): String {
        mCurrentCommentEntity?.let {
            it.userEntity?.let {
                return mCurrentCommentEntity!!.userEntity.nickname
            }
        }
        return ""
    }

    /**
     * Fills the header and description. Later steps override earlier visibility on purpose. The
     * private and scenario checks hide the music row after the music branch has shown it, and the
     * final check reads the visibility left by every earlier step.
     */
    private fun handleUserPanel(moodInfo: BaseMoodInfo?) {
        if (moodInfo == null) {
            return
        }
        ImageLoader.ins().displayImage(
            moodInfo.user.portrait,
            moodDetailV2TopAvatar,
            LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer())
                .build()
        )
        moodDetailV2TopNickname?.setNickname(moodInfo.user)
        moodDetailV2TopLevel?.setUserLevel(moodInfo.user.level)
        moodDetailV2PlayCount?.text = NumberUtil.formatNumber(
            this@MoodDetailV2Activity,
            moodInfo.playCount
        )
        moodDetailV2PublishTime?.text = TimeFormat.getCommonFormatTime1(
            this@MoodDetailV2Activity,
            moodInfo.createTime
        )
        moodDetailV2BottomOfficial?.visibility = if (moodInfo.isOfficial) View.VISIBLE else View.GONE
        // The follow button appears only for another user's mood that the viewer does not already
        // follow.
        moodDetailV2TopFollow?.visibility =
            if (moodInfo.getUser().userId != BaseUserConfig.ins().userIdInt && !moodInfo.isFollow) View.VISIBLE else View.GONE

        // The score row appears whenever singScore exists. The level image is cleared with
        // resource 0 when level text is empty, and the number is hidden when the score is null.
        if (moodInfo.singScore != null) {
            moodDetailV2ScoreLevelRoot?.visibility = View.VISIBLE
            val level = moodInfo.singScore!!.level

            moodDetailV2ScoreLevel?.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(level)) {
                moodDetailV2ScoreLevel?.setImageResource(moodInfo.singScore!!.scoreDrawable)
            } else {
                moodDetailV2ScoreLevel?.setImageResource(0)
            }
            val score = moodInfo.singScore!!.score
            if (score != null) {
                moodDetailV2Score?.visibility = View.VISIBLE
                moodDetailV2Score?.text = score.toString()
            } else {
                moodDetailV2Score?.visibility = View.GONE
            }
        } else {
            moodDetailV2ScoreLevelRoot?.visibility = View.GONE
            moodDetailV2ScoreLevel?.visibility = View.GONE
            moodDetailV2Score?.visibility = View.GONE
        }

        moodDetailV2TopFollow?.setOnClickListener(mOnBaseClickListener)
        moodDetailV2TopAvatar?.setOnClickListener(mOnBaseClickListener)
        moodDetailV2TopNickname?.setOnClickListener(mOnBaseClickListener)

        //添加曲子详情点击事件
        val appStatusConfig: AppStatusConfig? = BaseApplication.getAppStatusConfig()
        if (appStatusConfig != null && appStatusConfig.isAbleToJumpAccompanyDetails) {
            moodDetailV2MusicNameLayout?.setOnClickListener(mOnBaseClickListener)
        }

        // The first match sets the music label: an accompaniment with beatId > 0 first, then a
        // notation with notationId > 0, then a nonzero scenarioId. With none, the row and the
        // record entry are hidden.
        val relatedAccompany = moodInfo.relatedAccompany
        if (relatedAccompany != null && relatedAccompany.beatId > 0) {
            moodDetailV2MusicNameLayout?.visibility = View.VISIBLE
            moodRecordBtn(View.VISIBLE)
            moodDetailV2MusicName?.visibility = View.VISIBLE
            moodDetailV2MusicName?.setText(
                AccompanyConfig.getConvertAccompanyOrSingerName(
                    relatedAccompany.beatId,
                    relatedAccompany.name
                ))
            moodDetailV2MusicName?.startMarquee()
        } else if (moodInfo.notation != null && moodInfo.notation.notationId > 0) {
            moodDetailV2MusicNameLayout?.visibility = View.VISIBLE
            moodRecordBtn(View.VISIBLE)
            moodDetailV2MusicName?.visibility = View.VISIBLE
            moodDetailV2MusicName?.setText(LangManager.instance().translateText(moodInfo.notation.name))
            moodDetailV2MusicName?.startMarquee()
        } else if (moodInfo.scenarioId != 0) {
            moodDetailV2MusicNameLayout?.visibility = View.VISIBLE
            moodRecordBtn(View.VISIBLE)
            moodDetailV2MusicName?.visibility = View.VISIBLE
            moodDetailV2MusicName?.setText(LangManager.instance().translateText(moodInfo.scenarioName))
            moodDetailV2MusicName?.startMarquee()
        } else {
            moodDetailV2MusicNameLayout?.visibility = View.GONE
            moodRecordBtn(View.GONE)
            moodDetailV2MusicName?.visibility = View.GONE
        }

        //模版作品
        if (moodDetailV2GuideState != null) {
            if (moodInfo.isTemplate()) {
                moodDetailV2GuideState?.visibility = View.VISIBLE

                var drawable: Drawable? = null
                when (moodInfo.getLocalType()) {
                    //引导作品
                    2 -> {
                        moodDetailV2GuideState?.setText(R.string.mood_detail_template_guide_work)
                        moodDetailV2GuideState?.setTextColor(
                            ContextCompat.getColor(
                                moodDetailV2GuideState!!.getContext(),
                                R.color.color_faaca8
                            )
                        )
                        drawable = ContextCompat.getDrawable(
                            moodDetailV2GuideState!!.getContext(),
                            R.drawable.library_icn_guidedsinging_details
                        )
                        moodDetailV2GuideState?.background = ContextCompat.getDrawable(
                            moodDetailV2GuideState!!.getContext(),
                            R.drawable.shape_solid_202023_stroke_413332_radius_20
                        )
                    }
                    //示范作品
                    4 -> {
                        moodDetailV2GuideState?.setText(R.string.mood_detail_template_demonstration_work)
                        moodDetailV2GuideState?.setTextColor(
                            ContextCompat.getColor(
                                moodDetailV2GuideState!!.getContext(),
                                R.color.color_c5ddff
                            )
                        )
                        drawable = ContextCompat.getDrawable(
                            moodDetailV2GuideState!!.getContext(),
                            R.drawable.library_icn_demonstration_details
                        )
                        moodDetailV2GuideState?.background = ContextCompat.getDrawable(
                            moodDetailV2GuideState!!.getContext(),
                            R.drawable.shape_solid_202023_stroke_323a46_radius_20
                        )
                    }
                    else -> moodDetailV2GuideState?.visibility = View.GONE
                }

                // setCompoundDrawables draws using the drawable's own bounds, so the icon is first
                // sized to 12 dp square. Without bounds it would not be drawn at its intended
                // size.
                if (drawable != null) {
                    drawable!!.setBounds(
                        0,
                        0,
                        DipPxConversion.dip2px(12f),
                        DipPxConversion.dip2px(12f)
                    )
                    moodDetailV2GuideState?.setCompoundDrawables(drawable, null, null, null)
                }
            } else {
                moodDetailV2GuideState?.visibility = View.GONE
            }
        }

        // Private moods hide the record entry and the music row whatever the earlier branches
        // chose. Scenario entry then also hides the music row.
        if (moodInfo.isPrivate) {
            moodRecordBtn(View.GONE)
            moodDetailV2MusicNameLayout?.visibility = View.GONE
        }

        if (isFromScenario) {
            moodDetailV2MusicNameLayout?.visibility = View.GONE
        }

        // Layout params of the two spacers. The heights are changed in place and only take effect
        // after the requestLayout calls below.
        val param1 = moodDetailV2Empty1?.layoutParams as ConstraintLayout.LayoutParams?
        val param2 = moodDetailV2Empty2?.layoutParams as ConstraintLayout.LayoutParams?

        when (moodInfo.chorusStatus) {
            0 -> {
                moodDetailV2Line1?.visibility = View.GONE
                moodDetailV2AddIconRoot?.visibility = View.GONE
                moodDetailV2ChorusRoot?.visibility = View.GONE
                moodDetailV2JoinChorus?.visibility = View.GONE

                // An empty description gets a 10 dp top spacer (dp5 * 2). Otherwise the spacer
                // shrinks to 1 px, since the description block supplies the gap.
                if (TextUtils.isEmpty(mPresenter.spannable)) {
                    param1?.height = dp5 * 2
                } else {
                    param1?.height = 1
                }
                param2?.height = dp20
                moodDetailV2Empty1?.requestLayout()
                moodDetailV2Empty2?.requestLayout()
            }
            1 -> {
                if (moodInfo.isBoard && (moodInfo.type == 4 || moodInfo.type == 5)) {
                    moodDetailV2Line1?.visibility = View.VISIBLE
                    moodDetailV2AddIconRoot?.visibility = View.VISIBLE
                    moodDetailV2ChorusRoot?.visibility = View.VISIBLE
                    moodDetailV2JoinChorus?.visibility = View.VISIBLE
                } else {
                    moodDetailV2Line1?.visibility = View.GONE
                    moodDetailV2AddIconRoot?.visibility = View.GONE
                    moodDetailV2ChorusRoot?.visibility = View.GONE
                    moodDetailV2JoinChorus?.visibility = View.GONE
                }

                moodDetailV2TopChorusAvatar?.visibility = View.GONE
                moodDetailV2TopInfoChorusRoot?.visibility = View.GONE

                if (TextUtils.isEmpty(mPresenter.spannable)) {
                    param1?.height = dp5 * 2
                } else {
                    param1?.height = 1
                }
                param2?.height = dp20
                moodDetailV2Empty1?.requestLayout()
                moodDetailV2Empty2?.requestLayout()

                // The constraint set is cloned from the container's current constraints. When the
                // music and score views are both gone, the add-icon row is centered on the parent.
                // Otherwise it is aligned with the music row root's top and bottom.
                val constraintSet1 = ConstraintSet()
                constraintSet1.clone(moodDetailV2Container)

                if (moodDetailV2MusicNameLayout != null && moodDetailV2ScoreLevelRoot != null) {
                    if (moodDetailV2MusicNameLayout!!.visibility == View.GONE && moodDetailV2ScoreLevelRoot!!.visibility == View.GONE) {
                        constraintSet1.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.TOP,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.TOP
                        )
                        constraintSet1.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.BOTTOM,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.BOTTOM
                        )
                    } else {
                        constraintSet1.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.TOP,
                            moodDetailV2MusicNameLayoutRoot!!.id,
                            ConstraintSet.TOP
                        )
                        constraintSet1.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.BOTTOM,
                            moodDetailV2MusicNameLayoutRoot!!.id,
                            ConstraintSet.BOTTOM
                        )
                    }
                }
                constraintSet1.applyTo(moodDetailV2Container)
                moodDetailV2JoinChorus?.setOnClickListener(mOnBaseClickListener)
            }
            2 -> {
                moodDetailV2Line1?.visibility = View.VISIBLE
                moodDetailV2AddIconRoot?.visibility = View.VISIBLE
                moodDetailV2ChorusRoot?.visibility = View.VISIBLE
                moodDetailV2TopChorusAvatar?.visibility = View.VISIBLE
                moodDetailV2TopInfoChorusRoot?.visibility = View.VISIBLE
                moodDetailV2JoinChorus?.visibility = View.GONE

                // With a chorus partner, the top spacer is always dp5, whatever the description
                // holds.
                param1?.height = dp5
                param2?.height = dp20
                moodDetailV2Empty1?.requestLayout()
                moodDetailV2Empty2?.requestLayout()
                val constraintSet2 = ConstraintSet()
                constraintSet2.clone(moodDetailV2Container)

                if (moodDetailV2MusicNameLayout != null && moodDetailV2ScoreLevelRoot != null) {
                    if (moodDetailV2MusicNameLayout!!.visibility == View.GONE && moodDetailV2ScoreLevelRoot!!.visibility == View.GONE) {
                        constraintSet2.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.TOP,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.TOP
                        )
                        constraintSet2.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.BOTTOM,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.BOTTOM
                        )
                    } else {
                        constraintSet2.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.TOP,
                            moodDetailV2MusicNameLayoutRoot!!.id,
                            ConstraintSet.TOP
                        )
                        constraintSet2.connect(
                            moodDetailV2AddIconRoot!!.id,
                            ConstraintSet.BOTTOM,
                            moodDetailV2MusicNameLayoutRoot!!.id,
                            ConstraintSet.BOTTOM
                        )
                    }
                }
                constraintSet2.applyTo(moodDetailV2Container)
                moodDetailV2TopChorusAvatar?.setOnClickListener(mOnBaseClickListener)
                moodDetailV2TopNicknameChorus?.setOnClickListener(mOnBaseClickListener)
                moodDetailV2TopFollowChorus?.setOnClickListener(mOnBaseClickListener)
                // The partner's follow button uses the same rule as the author's: hidden for
                // oneself and for users already followed.
                val chorusUser = moodInfo.chorusUser
                if (chorusUser != null) {
                    moodDetailV2TopFollowChorus?.visibility =
                        if (chorusUser.userId != BaseUserConfig.ins().userIdInt && !moodInfo.isChorusUserIsFollow) View.VISIBLE else View.GONE

                    ImageLoader.ins().displayImage(
                        chorusUser.portrait,
                        moodDetailV2TopChorusAvatar,
                        LoadImageUtils.getBuilder(R.drawable.public_default_head)
                            .displayer(CircleBitmapDisplayer()).build()
                    )
                    moodDetailV2TopNicknameChorus?.setNickname(chorusUser)
                    moodDetailV2TopLevelChorus?.setUserLevel(chorusUser.level)
                }
            }
        }

        // The text is set inside a global layout listener that removes itself first, so it runs
        // once, at the next layout pass. Text that wraps past one line is folded to one ellipsized
        // line and made tappable to expand.
        val spannable: Spannable? = mPresenter.spannable
        if (TextUtils.isEmpty(spannable)) {
            moodDetailV2DescriptionRoot?.visibility = View.GONE
        } else {
            moodDetailV2DescriptionRoot?.visibility = View.VISIBLE

            moodDetailV2DescriptionText?.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    moodDetailV2DescriptionText?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    moodDetailV2DescriptionText?.let {
                        it.setText(spannable)
                        if (it.lineCount > 1) {
                            moodDetailV2ImgLabel?.visibility = View.VISIBLE
                            it.ellipsize = TextUtils.TruncateAt.END
                            it.isSingleLine = true
                            moodDetailV2DescriptionText?.setOnClickListener(mOnBaseClickListener)
                            moodDetailV2DescriptionRoot?.setOnClickListener(mOnBaseClickListener)
                            moodDescribeOverLine = true
                        } else {
                            moodDetailV2ImgLabel?.visibility = View.GONE
                            it.ellipsize = null
                            it.isSingleLine = false
                            moodDescribeOverLine = false
                        }
                    }
                }
            })
        }

        // Type 3 moods always lose the record entry and the join-chorus entry, whatever the status
        // branches showed.
        if (moodInfo.type == 3) {
            //类型为3时隐藏录制键和合唱入口
            moodRecordBtn(View.GONE)
            moodDetailV2JoinChorus?.visibility = View.GONE
        }

        // When the music, guide and score views are all gone, the whole row root hides and the top
        // spacer drops to 1 px. Otherwise the row root is shown again.
        if (moodDetailV2MusicNameLayout != null && moodDetailV2MusicNameLayout!!.visibility == View.GONE && moodDetailV2GuideState != null && moodDetailV2GuideState!!.visibility == View.GONE && moodDetailV2ScoreLevelRoot != null && moodDetailV2ScoreLevelRoot!!.visibility == View.GONE) {
            moodDetailV2MusicNameLayoutRoot?.visibility = View.GONE
            param1?.height = 1
            moodDetailV2Empty1?.requestLayout()
        } else {
            moodDetailV2MusicNameLayoutRoot?.visibility = View.VISIBLE
        }
    }


    /**
     * 显示评论的状态
     *
     * @param type 0 正在加载 1 错误 2 正常
     */
    fun showCommentState(type: Int = 0) {
        // Both the error state and any other value stop the refresh or load indicator. Only the
        // loading state starts it, and only the error state shows the retry view.
        when (type) {
            0 -> {
                moodDetailV2ErrorView?.visibility = View.GONE
                swipeRefreshLayout?.run { setRefreshing(true) }
            }
            1 -> {
                moodDetailV2ErrorView?.visibility = View.VISIBLE
                swipeRefreshLayout?.run { loadFinish() }
            }
            else -> {
                moodDetailV2ErrorView?.visibility = View.GONE
                swipeRefreshLayout?.run { loadFinish() }
            }
        }
    }



    /**
     * 设置底部按钮区域的显示
     * @param visibility 显示还是隐藏
     */
    private fun moodRecordBtn(visibility: Int) {
        // Only the scenario button in the current bottom layout is toggled. When the private
        // layout is inflated and lacks that id, the call does nothing.
        moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2ScenarioRoot)?.visibility = visibility

    }

    /**
     * 点赞成功，处理动画
     * @param likeTotal 点赞的总数
     */
    override fun moodLikeSuccess(moodID: String?, likeTotal: Long) {
        // A running like animation is cancelled first so a repeated like restarts it from the
        // beginning. The icon and count are then set to the liked state with the given total.
        moodDetailV2LikeAnim?.run {
            if (isAnimating) {
                moodDetailV2LikeAnim?.cancelAnimation()
            }
        }
        moodDetailV2LikeAnim?.visibility = View.VISIBLE
        moodDetailV2LikeAnim?.playAnimation()
        animatorSet?.run {
            if (isRunning)
                cancel()
            start()
        }
        moodDetailV2FlBottomView?.findViewById<ImageView>(R.id.moodDetailV2Like)?.setImageResource(R.drawable.mood_detail_comment_heart)
        moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2LikeNum)?.run {
            text = NumberUtil.formatNumberW(context, likeTotal.toLong())
            setTextColor(ContextCompat.getColor(context, R.color.main_red))

        }

    }


    /**
     * Only status 1 shows the made-public toast. moodStatus becomes 1 whatever status was passed,
     * and that value is returned on back.
     */
    override fun moodModifySuccess(moodId: String?, status: Int) {
        if (status == 1) {
            ToastUtils.showText(R.string.mood_plaza_more_option_public_tip)
        }
        moodStatus = 1
    }

    /**
     * Deletion tears down playback directly and clears the title and bottom bar. It then stores
     * MOOD_DETAIL_DELETE through showCustomizeUI, so lifecycle events stop touching the video.
     */
    override fun moodDeleteSuccess(moodId: String?) {
        MediaPlayerManager.ins().run {
            unRegisterPlayListener(this@MoodDetailV2Activity)
            pausePlayback()
            playPageDestroy()
        }
        moodDetailV2TopView?.setRightImageVisibility(View.INVISIBLE)
        moodDetailV2TopView?.setAppTitle("")
        moodDetailV2FlBottomView?.removeAllViews()
        showCustomizeUI(getString(R.string.mood_plaza_mood_deleted_by_ower), ErrorCodeConfig.MOOD_DETAIL_DELETE)
    }

    override fun moodReportSuccess() {
        ToastUtils.showText(resources.getString(R.string.mood_plaza_more_option_report_tip))
    }

    /**
     * The back button is shown because the content toolbar is hidden in this state. The comment
     * area also goes into its loading state.
     */
    override fun showLoadingUI() {
        moodDetailV2Back?.visibility = View.VISIBLE
        moodDetailV2Loading?.visibility = View.VISIBLE
        moodDetailV2Exception?.visibility = View.GONE
        moodDetailV2NetError?.visibility = View.GONE
        shownNormalUI(View.GONE)
        showCommentState(0)
    }

    override fun showNetErrorUI() {
        moodDetailV2Back?.visibility = View.VISIBLE
        moodDetailV2Loading?.visibility = View.GONE
        moodDetailV2Exception?.visibility = View.GONE
        moodDetailV2NetError?.visibility = View.VISIBLE
        shownNormalUI(View.GONE)
    }

    /**
     * The error code is kept in moodStatus. It is returned to the caller on back, and it decides
     * whether lifecycle events still control the video.
     */
    override fun showCustomizeUI(msg: String?, errno: Int) {
        moodDetailV2Back?.visibility = View.VISIBLE
        moodDetailV2Loading?.visibility = View.GONE
        moodDetailV2Exception?.run {
            visibility = View.VISIBLE
            moodDetailV2ErrorMsg?.text = msg
        }
        moodDetailV2NetError?.visibility = View.GONE
        shownNormalUI(View.GONE)
        moodStatus = errno
    }

    /**
     * The content state hides the standalone back button, which the loading and error states show.
     */
    override fun showContentUI() {
        moodDetailV2Back?.visibility = View.GONE
        moodDetailV2Loading?.visibility = View.GONE
        moodDetailV2Exception?.visibility = View.GONE
        moodDetailV2NetError?.visibility = View.GONE
        shownNormalUI(View.VISIBLE)
    }




    /**
     * Appended pages only add rows. A first page sets the comment state, replaces the rows or
     * shows the empty view, and updates the count. A null entity changes nothing, and it does not
     * use up mFirstShowInput.
     */
    override fun onMoodCommentListSuccess(isRefresh: Boolean, entity: MoodCommentEntity?, mCommentsBean: MoodHomeInfo.CommentsBean?,mCommentId:String?) {
        entity?.run {
            val isEmpty = CollectionUtils.isEmpty(entity.commentList)
            if (!isRefresh) {
                mAdapter.appendData(entity.commentList)
            } else {
                showCommentState(2)
                if (isEmpty) {
                    mAdapter.showEmptyView()
                } else {
                    mAdapter.setData(entity.commentList)
                }
                mCommentNum = entity.commentCount
                moodDetailV2CommentText?.text = getString(R.string.mood_detail_comment_count, entity.commentCount)
            }
            if (mFirstShowInput) {
                mFirstShowInput = false
                mPresenter.handleOuterSource(entity.commentList, mCommentsBean,mCommentId)

            }
        }

    }

    /**
     * Only a failed first page (cursor 0) shows the comment error view. A failed load-more only
     * stops the spinner, and the rows already shown stay.
     */
    override fun onMoodCommentListFail(lastSortIndex: Long, errno: Int, errMsg: String?) {
        if (lastSortIndex == 0L) {
            showCommentState(1)
        }
        swipeRefreshLayout?.loadFinish()
    }

    override fun onMoodCommentReplayListSuccess(list: List<CommentEntity>?) {
        mAdapter.showMoreReplayData(true, mOpenMorePosition, list)
    }

    override fun onMoodCommentReplayListFail(errno: Int, errMsg: String?) {
        mAdapter.showMoreReplayData(false, mOpenMorePosition, null)
    }

    /**
     * With no reply target, the comment is inserted at the top, the list is scrolled to 0, and the
     * app bar lifts 100 ms later. With a target, it is inserted as a reply under the target. Both
     * paths clear the target and add one to the count. The input bar is cleared even when the
     * entity is null or fails its check.
     */
    override fun onMoodCommentOrReplaySuccess(entity: CommentActionEntity?) {
        entity?.run {
            if (this.assertSelfNonNull()) {
                showCommentState(2)
                val commentEntity = this.commentEntity
                if (mCurrentCommentIndex == mPresenter.DEFAULT_COMMENT_INDEX) {
                    commentEntity.commentType = 1
                    // The insert and scroll are posted so they run after the current layout pass.
                    moodDetailV2Recyclerview?.post {
                        mAdapter.insertCommentData(commentEntity)
                        moodDetailV2Recyclerview?.run {
                            scrollToPosition(0)
                        }
                    }
                    //适当异步延迟操作使appbar到达顶部
                    Task(0, ITaskHandler { task, index, extra ->
                        if (isFinishing) {
                            return@ITaskHandler
                        }
                        appbarNeedScroll()
                    }).postToUI(100L)
                    ToastUtils.showText(getString(R.string.mood_comment_success))
                } else {
                    commentEntity.commentType = 2
                    mAdapter.insertReplyData(mCurrentCommentIndex, mCurrentCommentEntity?.parentCommentId, commentEntity)
                }
                mCurrentCommentEntity = null
                mCurrentCommentIndex = mPresenter.DEFAULT_COMMENT_INDEX
                moodDetailV2CommentText?.text = getString(R.string.mood_detail_comment_count, ++mCommentNum)
            }
        }
        //发送成功后，清空输入框
        moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)?.run {
            text = ""
            hint = getString(R.string.mood_plaza_edit_comment_tip)

        }
    }

    /**
     * Five known error codes show the server message when it is not empty. Any other case,
     * including a known code with an empty message, shows the generic comment or reply failure,
     * chosen by whether a reply target is set.
     */
    override fun onMoodCommentOrReplayFail(errno: Int, errMsg: String?) {
        if (errno == ErrorCodeConfig.MOOD_DETAIL_DELETE && !TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(this@MoodDetailV2Activity, errMsg)
        } else if (errno == ErrorCodeConfig.MOOD_DETAIL_FORBIDDEN && !TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(this@MoodDetailV2Activity, errMsg)
        } else if (errno == ErrorCodeConfig.MOOD_COMMENT_FORBIDDEN && !TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(this@MoodDetailV2Activity, errMsg)
        } else if (errno == ErrorCodeConfig.MOOD_COMMENT_BLACK_YOU && !TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(this@MoodDetailV2Activity, errMsg)
        } else if (errno == ErrorCodeConfig.MOOD_COMMENT_BLACK_ME && !TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(this@MoodDetailV2Activity, errMsg)
        } else {
            if (mCurrentCommentIndex == mPresenter.DEFAULT_COMMENT_INDEX) {
                ToastUtils.showText(this@MoodDetailV2Activity, getString(R.string.mood_comment_fail))
            } else {
                ToastUtils.showText(this@MoodDetailV2Activity, getString(R.string.mood_comment_reply_fail))
            }
        }
    }

    /**
     * The adapter removes the row at the position the presenter reports. A success toast follows.
     */
    override fun onMoodCommentDelSuccess(position: Int) {
        mAdapter.delComment(position)
        ToastUtils.showText(this@MoodDetailV2Activity, getString(R.string.mood_comment_del_success))
    }

    override fun onMoodCommentDelFail(errno: Int, errMsg: String?) {
        errMsg?.run {
            ToastUtils.showText(this@MoodDetailV2Activity, errMsg)
        }
    }

    override fun onMoodCommentLikeSuccess(position: Int) {
        mAdapter.likeComment(position)
    }



    /**
     * Teardown is idempotent through destroyMediaPlayer. Gift animations for this feed and track
     * view are stopped before the controller's page destroy, and any gift dialog is dismissed.
     */
    override fun onViewDestroyed() {
        destroyMediaPlayer()
        MoodGiftAnimationController.get().run {
            mPresenter.getBaseMoodInfo()?.let {
                stopAnimation(it.feedId,
                        moodDetailV2GiftTrackView2?.hashCode() ?: 0)
            }
            playPageDestroy()
        }
        mMoodVideoGiftAnimateDialog?.dismiss()
    }


    /**
     * When a detail is loaded, the result carries the mood and its updated counters for the
     * caller. Playback is torn down before super finishes the activity.
     */
    @Synchronized override fun onBackPressed() {
        val mBean = mPresenter.getBaseMoodInfo()
        if (mBean != null) {
            val data = Intent()
            data.putExtra("data", mBean as Parcelable)
            data.putExtra("mood_comment_num", mCommentNum)
            data.putExtra("mood_id", mBean.feedId)
            data.putExtra("mood_status", moodStatus)
            data.putExtra("mood_collect_state ", mBean.collected)
            data.putExtra("mood_detail_gift_price", mBean.giftPrice)
            setResult(Activity.RESULT_OK, data)
        }
        destroyMediaPlayer()
        super.onBackPressed()
    }

    /**
     * Unregisters before pausing so no more callbacks reach this page during teardown. The room
     * mute is cleared only if this page set it.
     */
    private fun destroyMediaPlayer() {
        if (isDestroyMedia) {
            return
        }
        isDestroyMedia = true
        //页面销毁停止播放
        val instance = MediaPlayerManager.ins()
        instance.unRegisterPlayListener(this)
        instance.pausePlayback()
        instance.playPageDestroy()
        val mRoomManager = RoomManager.currentNullableInstance()
        if (mRoomManager != null && isActivityMuted) {
            mRoomManager.clearPlayMuteIntercept()
        }
    }

    /**
     * Tells both the player manager and the gift controller that a play page exists.
     * destroyMediaPlayer and onViewDestroyed make the matching playPageDestroy calls.
     */
    override fun onCreate() {
        //页面开始创建
        MediaPlayerManager.ins().playPageCreate()
        MoodGiftAnimationController.get().playPageCreate()
    }


    /**
     * The player reports positions here. onPrepareClick plays from the last one, and the state-4
     * handler applies it as a prelude skip.
     */
    override fun onVideoProgress(seekTo: Int) {
        this.seekTo = seekTo
    }


    /**
     * PAUSE only clears isResumed. RESUME resumes the video when not in a room, the video is
     * initialized and the mood is not deleted. STOP pauses the video only when
     * ActivityStack.isBackground() is false. Nothing happens while isManualPause is true.
     */
    override fun onActivityStatus(type: ActivityType) {
        if (isManualPause) return
        when (type) {

            ActivityType.ACTIVITY_PAUSE -> {
                isResumed = false
            }
            ActivityType.ACTIVITY_RESUME -> {
                isResumed = true
                if (pauseContinue) {
                    pauseContinue = false
                }
                if (!isInRoom && isInitialize) { //回到页面
                    if (moodStatus != ErrorCodeConfig.MOOD_DETAIL_DELETE) {
                        moodDetailV2MoodVideoView?.resumePlayStatus()
                    }
                }
            }
            ActivityType.ACTIVITY_STOP -> {
                if (!isInitialize)
                    return
                if (!ActivityStack.isBackground()) {
                    if (moodStatus != ErrorCodeConfig.MOOD_DETAIL_DELETE) {
                        moodDetailV2MoodVideoView?.let {
                            it.onPause()
                            MediaPlayerManager.ins().pausePlayback(it.url, it.mediaResId, activityHashCode)
                        }
                    }
                }
            }
            else -> {}
        }
    }



    /**
     * Any source other than FROM_SCENARIO, including null, resets the flag to false.
     */
    override fun onMoodDetailFrom(moodDetailFrom: MoodDetailV2Type?) {
        isFromScenario = false
        when (moodDetailFrom) {
            MoodDetailV2Type.FROM_SCENARIO -> isFromScenario = true
            else -> {}
        }
    }


    /**
     * Stored for the autostart, resume and room-mute checks.
     */
    override fun isInRoom(isInRoom: Boolean) {
        this.isInRoom = isInRoom
    }

    override fun status(status: Int) {
        this.status = status
    }


    /**
     * Pauses through the view's own control.
     */
    override fun videoPause() {
        moodDetailV2MoodVideoView?.pause()
    }

    /**
     * Pauses directly through the player with the view's current url and media id, without going
     * through the view.
     */
    override fun pauseMoodVideoDes() {
        MediaPlayerManager.ins().pausePlayback(moodDetailV2MoodVideoView?.url, moodDetailV2MoodVideoView?.mediaResId, activityHashCode)
    }

    /**
     * Type 0 hides the author's follow button. Any other type hides the chorus partner's.
     */
    override fun attentionUserSuccess(userId: Int?, type: Int) {
        if (type == 0) {
            moodDetailV2TopFollow?.visibility = View.GONE
        } else {
            moodDetailV2TopFollowChorus?.visibility = View.GONE
        }
    }



    /**
     * Lifts a comment above the keyboard. Example: list 1500 px tall, target top 1100 px, height
     * 200 px, keyboardUp 800 px, no nav bar: listBottomOffset = 200, move = 600. The list then
     * gets 600 px bottom padding and scrolls by 600. A target that is not laid out returns early.
     */
    internal fun smoothMoveToPosition(position: Int, name: String) {
        val firstItem = mLinearLayoutManager.findLastCompletelyVisibleItemPosition()
        if (-1 == firstItem) {
            return
        }
        var addY = 0
        // When the last completely visible item is at or past the last normal row and does not
        // reach the list bottom, the gap is added. A bottom of 1200 in a 1500 px list adds 300.
        if (firstItem >= mAdapter.getNorItemCount() - 1) {
            val bottomchildView = mLinearLayoutManager.findViewByPosition(firstItem)
            if (bottomchildView == null) return
            //判断条目的bottom距离recyclerview顶部的距离是否已经小于recyclerview的高度,证明条目还不足以填充满recyclerview
            addY = if (bottomchildView.bottom < mRecyclerHeight) {
                mRecyclerHeight - bottomchildView.bottom
            } else {
                0
            }
        }
        val targetChildView = mLinearLayoutManager.findViewByPosition(position)
        if (targetChildView == null) return
        //当前评论条目顶部距离屏幕顶部的距离
        val targetScrollY = targetChildView.top
        //当前评论条目的height
        val targetViewHeight = targetChildView.height
        mMoveDistance = 0

        // Example app bar lift: screen y 1300 plus height 200 gives 1500. Then 1500 - status 80 -
        // keyboardTop 1200 + bottom bar 150 = 370, so the app bar is pushed up 370 px. A result of
        // 0 or less means nothing moves.
        val location = CommonUtils.getLocationOnScreen(targetChildView)
        if (location != null) {
            val viewBottom = location[1] + targetViewHeight
            //减去状态栏的高度,算出评论条目底部距离屏幕顶部的距离,减去输入框键盘的高度,弹起的输入框键盘距离屏幕顶部的距离
            //如果不足以展现全评论,那么就需要appbarlayout位移
            val appBarOffset =
                viewBottom - mStatusBarHeight - mPresenter.onKeyboardTop() + mBottomViewHeight
            if (appBarOffset > 0) {
                //抬起来
                appbarScrollBY(abs(appBarOffset))
            }
        }
        //当前评论到列表底部距离
        val listBottomOffset = mRecyclerHeight - (targetScrollY + targetViewHeight)
        //评论scrollY偏移量
        mMoveDistance = mPresenter.onKeyboardUp() - listBottomOffset
        if (mNavBarHeight > 0) {
            mMoveDistance -= mNavBarHeight
        }
        mMoveDistance += addY
        if (mMoveDistance > 0) {
            moodDetailV2Recyclerview?.setPadding(0, 0, 0, mMoveDistance)
            mDuration = mPresenter.computeScrollDuration(0, mMoveDistance, 0, 0, moodDetailV2Recyclerview)

            moodDetailV2Recyclerview?.smoothScrollBy(0, mMoveDistance)
        }

        // pauseContinue is set and the editor opens with the text already typed, so switching the
        // reply target does not lose the draft.
        pauseContinue = true
        val moodBottomEditView = moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)
        if (moodBottomEditView != null) {
            // 打开输入框并保留已输入的内容
            mPresenter.openChatEdit(1, mDuration, name, moodBottomEditView.text.toString())
        }
    }


    /**
     * 评论条目被键盘遮挡时抬起 AppBarLayout
     */
    private fun appbarNeedScroll(childIndex: Int = 0) {
        // Uses the same lift calculation as smoothMoveToPosition, but only moves the app bar, for
        // the item at childIndex. The default 0 is the row a new top-level comment goes to. An
        // item not laid out yet is skipped.
        val targetChildView = mLinearLayoutManager.findViewByPosition(childIndex)
        if (targetChildView == null) return
        //当前评论条目的height
        val targetViewHeight = targetChildView.height
        mMoveDistance = 0
        val location = CommonUtils.getLocationOnScreen(targetChildView)
        if (location != null) {
            val viewBottom = location[1] + targetViewHeight
            //减去状态栏的高度,算出评论条目底部距离屏幕顶部的距离,减去输入框键盘的高度,弹起的输入框键盘距离屏幕顶部的距离
            //如果不足以展现全评论,那么就需要appbarlayout位移
            val appBarOffset =
                viewBottom - mStatusBarHeight - mPresenter.onKeyboardTop() + mBottomViewHeight
            if (appBarOffset > 0) {
                //抬起来
                appbarScrollBY(abs(appBarOffset))
            }
        }
    }

    /**
     * 按给定的 scrollY 抬起 AppBarLayout
     */
    private fun appbarScrollBY(scrollY: Int = 0) {

        // Moves the app bar by feeding its behavior a synthetic pre-scroll of scrollY pixels from
        // the scroll root. The type is 1 (non-touch), and the consumed array is a throwaway.
        val layoutParams = moodDetailV2TopAppBar?.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        if (moodDetailV2TopAppBar != null && behavior != null) {
            behavior.onNestedPreScroll(moodDetailV2StateFrame!!, moodDetailV2TopAppBar!!, moodDetailV2ScrollRootView!!, 0, scrollY, intArrayOf(0, 0), 1)
        }
    }

    // 外部传入的评论：收起顶部栏后滚动到该评论并打开回复框
    override fun handleOuterSourceCommentsBean(mCommentsBean: CommentEntity, name: String) {
        // Collapses the app bar, then after 800 + 200 = 1000 ms measures the list again and makes
        // the first row the reply target before scrolling to it and opening the editor.
        moodDetailV2TopAppBar?.setExpanded(false) //收起
        moodDetailV2Recyclerview?.postDelayed({
            mRecyclerHeight = moodDetailV2Recyclerview!!.height
            mCurrentCommentIndex = 0
            mCurrentCommentEntity = mCommentsBean
            //(根据动画时长加延时,滑动)
            smoothMoveToPosition(0, name)
        }, (ENTER_ANIMATOR_DURATION + 200).toLong())
    }

    // 高亮外部指定的评论并设置回复提示
    override fun handleOuterSourceCommentId(mCommentsBean: CommentEntity, position: Int) {
        // The reply target is set only for another user's comment. Either way, after 1000 ms the
        // row at position flashes from color_2B2929 to black over 1 s. ArgbEvaluator blends the
        // channels, where a plain int animator would interpolate the packed int.
        moodDetailV2TopAppBar?.setExpanded(false) //收起

        //屏蔽自己
        val userEntity = mCommentsBean.userEntity
        if (userEntity != null && userEntity.userId != BaseUserConfig.ins().getUserIdInt()) {
            mCurrentCommentIndex = position
            mCurrentCommentEntity = mCommentsBean
            val linearLayout = moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)
            linearLayout?.hint = getString(R.string.mood_comment_reply_hint, userEntity.nickname)
        }
        val colorStartInt = ContextCompat.getColor(this, R.color.color_2B2929)
        val colorEndInt = ContextCompat.getColor(this, R.color.black)

        moodDetailV2Recyclerview?.postDelayed({
            val firstTv = mLinearLayoutManager.findViewByPosition(position) ?: return@postDelayed
            firstTv.setBackgroundColor(colorStartInt) //确保背景颜色正确
            val animator = ObjectAnimator.ofInt(firstTv, "backgroundColor", colorStartInt, colorEndInt)
            animator.duration = 1000
            animator.setEvaluator(ArgbEvaluator())
            animator.repeatCount = 0
            animator.start()


        }, (ENTER_ANIMATOR_DURATION + 200).toLong())
    }

    /**
     * A null chorus hides the whole row. Otherwise the plural count text uses useCount. The
     * overlapping avatars hide for an empty or null user list, and a tap on the empty area opens
     * the chorus screen through the presenter.
     */
    override fun showChorusUserInfo(chorusSing: ChorusSing?) {
        if (chorusSing == null) {
            moodDetailV2ChorusUserRoot?.visibility = View.GONE
            return
        } else {
            moodDetailV2ChorusUserRoot?.apply {
                visibility = View.VISIBLE
                setOnClickListener(mOnBaseClickListener)
            }
            moodDetailV2ChorusUserNum?.text = resources.getQuantityString(
                R.plurals.mood_detail_chorus_number_title, chorusSing.useCount!!, chorusSing.useCount!!
            )
        }

        if (chorusSing.users == null || chorusSing.users!!.isEmpty()) {
            moodDetailV2ChorusUserRightAvatar?.visibility = View.GONE
        } else {
            moodDetailV2ChorusUserRightAvatar?.apply {
                visibility = View.VISIBLE
                //设置头像
                setAvatarListListener(ChorusUserAvatarListener(chorusSing))
                //点击空白区域
                setContainerClickListener(object : AvatarOverlappingLayout.ContainerClickListener {
                    override fun containerClick(view: View?) {
                        mPresenter.startMoodChorusAct()
                    }
                })
            }
        }
    }

    /**
     * 显示合唱用户原创头像
     */
    override fun showChorusUserAvatarTop() {

        // The four avatar methods below set VISIBLE or INVISIBLE on the two animated rings and
        // write visibility only when it changes. INVISIBLE keeps each ring's space so the header
        // does not jump.
        moodDetailV2TopAnima?.run {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
        moodDetailV2TopChorusAnima?.run {
            if (visibility != View.INVISIBLE) {
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 显示合唱用户头像
     */
    override fun showChorusUserAvatarBottom() {

        moodDetailV2TopAnima?.run {
            if (visibility != View.INVISIBLE) {
                visibility = View.INVISIBLE
            }
        }
        moodDetailV2TopChorusAnima?.run {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * 同时显示原创和合唱用户头像
     */
    override fun showChorusUserAvatarBoth() {
        moodDetailV2TopAnima?.run {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
        moodDetailV2TopChorusAnima?.run {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * 隐藏用户头像
     */
    override fun hideChorusUserAvatarBoth() {
        moodDetailV2TopAnima?.run {
            if (visibility != View.INVISIBLE) {
                visibility = View.INVISIBLE
            }
        }
        moodDetailV2TopChorusAnima?.run {
            if (visibility != View.INVISIBLE) {
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 播放状态回调
     *
     * @param mediaId
     * @param url
     * @param state
     */
    override fun onPlayStateChange(mediaId: String?, url: String?, state: Int, mediaOwner: Int, vararg param: Any?) {
        // Events for other media are dropped by isCurrentVideo. The state code picks the view
        // handler: 1 preparing, 2 prepared, 3 buffering, 4 playing, 5 paused, 6 stopped, 7
        // complete, -1 error, anything else idle. Each handler runs through runOnUiThread.
        moodDetailV2MoodVideoView?.run {

            if (isCurrentVideo(mediaId, url, mediaOwner)) {

                when (state) {

                    1 -> runOnUiThread { onStartPreparing() }

                    2 -> {

                        // A prepared event with fewer than three params is ignored. Missing values
                        // become 0: time, then stream width, then stream height.
                        if (param.size >= 3) {

                            val time = param[0] as Int? ?: 0
                            val streamWidth = param[1] as Int? ?: 0
                            val streamHeight = param[2] as Int? ?: 0
                            runOnUiThread {
                                onPrepared(time, streamWidth, streamHeight)
                                // Once prepared, the player is unmuted and the presenter is told
                                // the video is playing.
                                MediaPlayerManager.ins().setMute(false)
                                mPresenter?.onVideoIsPlaying()
                            }
                        }

                    }
                    3 -> runOnUiThread { onBuffer() }

                    4 -> runOnUiThread {

                        onPlay()

                        // A saved position above 0 is applied once as the prelude skip and then
                        // zeroed, so later plays start normally.
                        if (seekTo > 0) {
                            setDetailSkipPrelude(seekTo)
                            seekTo = 0
                        }
                    }
                    5 -> runOnUiThread { onPause() }
                    6 -> runOnUiThread { onStop() }
                    7 -> runOnUiThread {

                        // The completion flag is true only when exactly one Boolean true param is
                        // passed. Completion also asks the gift controller to replay the track
                        // animation for this feed.
                        setPlayComplete(param.size == 1 && param[0] is Boolean && param[0] as Boolean)
                        mPresenter.getBaseMoodInfo()?.run {
                            // 礼物打赏尝试重新播放动画
                            MoodGiftAnimationController.get().replayTrackAnimation(feedId, moodDetailV2GiftTrackView2)
                        }

                    }
                    -1 -> runOnUiThread { onError() }
                    else -> {
                        runOnUiThread { onIdle() }
                    }

                }
            }
        }

    }

    /**
     * 播放器进度回调
     *
     * @param mediaId
     * @param url
     * @param duration
     * @param currentTime
     * @param cacheTime
     */
    override fun onProgressChange(mediaId: String?, url: String?, mediaOwner: Int, duration: Int, currentTime: Int, cacheTime: Int) {
        // Every tick updates duration and position on the view and passes both to the presenter.
        // The first tick also marks the video as shown.
        moodDetailV2MoodVideoView?.run {

            if (isCurrentVideo(mediaId, url, mediaOwner)) {
                runOnUiThread {

                    setDurationTime(duration)

                    onUpdateProgress(currentTime)
                    mPresenter.obtainMediaDuration(duration, currentTime)
                    if (isFirstSetBarStatus) {
                        isFirstSetBarStatus = false
                        videoIsShow = true
                        showVideoState()
                    }
                }
            }
        }

    }

    /**
     * 播放器进度结果回调
     *
     * @param mediaId
     * @param url
     * @param seekResult
     */
    override fun onSeekResult(mediaId: String?, url: String?, mediaOwner: Int, seekResult: Boolean) {
        // Only the current video's seek result is applied. The presenter's avatar effect is reset
        // after a seek.
        moodDetailV2MoodVideoView?.run {

            if (isCurrentVideo(mediaId, url, mediaOwner)) {

                // 暂不处理seekResult为false时（ispreparing状态）的情况。
                runOnUiThread {
                    onSeekComplete(seekResult)

                    // 拖动后重新开始更新声浪
                    mPresenter.resetStateAvatarDynamicEffect()
                }

            }
        }

    }

    /**
     * 收藏成功回调
     */
    override fun moodCollectSuccess() {
        // State 1 marks the mood collected on the video view. Cancelling sets 0.
        moodDetailV2MoodVideoView?.setCollectState(1)
        ToastUtils.showText(R.string.user_works_collection_success)
    }

    /**
     * 取消收藏回调
     */
    override fun moodCollectCancelSuccess() {
        moodDetailV2MoodVideoView?.setCollectState(0)
        ToastUtils.showText(R.string.user_works_collection_unfavorite_success)
    }


    /**
     * A server message is shown when present, otherwise a fixed failure text. The cancel-failure
     * callback below follows the same rule.
     */
    override fun moodCollectFiled(errno: Int, errMsg: String?) {
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg)
        } else {
            ToastUtils.showText(R.string.user_works_collection_filed)
        }

    }


    override fun moodCollectCancelFiled(errno: Int, errMsg: String?) {
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg)
        } else {
            ToastUtils.showText(R.string.user_works_collection_unfavorite_filed)
        }

    }


    /**
     * 控制前排打赏用户信息显示
     *
     * @param users
     */
    override fun showPresentUserInfo(users: List<MoodContributionUserEntity>?, giftPrice: Long, showIcon: Boolean) {

        // A new 5-column grid manager is set on every call. The fraction text shows the formatted
        // giftPrice only when showIcon is true, and the same flag enables the tap on the count
        // row.
        moodDetailV2PresentUserRoot?.run {
            visibility = View.VISIBLE
        }

        moodDetailV2PresentUserAvatar?.apply {

            visibility = View.VISIBLE
            removeAllViews()
            layoutManager = GridLayoutManager(this@MoodDetailV2Activity, 5)
            mMoodDetailsPresentUserAvatarAdapter.setData(users)
            setPresentUserNumState(showIcon)
            if (showIcon) {
                moodDetailV2PresentUserFraction?.text = NumberUtil.formatNumber(this@MoodDetailV2Activity, giftPrice)
            } else {
                moodDetailV2PresentUserFraction?.text = ""
            }
            adapter = mMoodDetailsPresentUserAvatarAdapter
        }
    }


    /**
     * 显示新歌榜榜单
     */
    override fun showMoodRankInfo(newRank: List<MoodRankEntity>?) {

        // An empty rank list hides the banner and removes its click. A non-empty list shows it
        // with a 10 dp outline and hands the rows to the scrolling layout.
        if (CollectionUtils.isEmpty(newRank)) {
            moodDetailV2VerticalScrollRoot?.run {
                visibility = View.GONE
                setOnClickListener(null)
            }
        } else {
            moodDetailV2VerticalScrollRoot?.run {
                visibility = View.VISIBLE
                setOnClickListener(mOnBaseClickListener)
                ViewHelper.setViewOutline(this, DipPxConversion.dip2px(10F), 0)
            }

            mMoodRankScrollAdapter.setList(newRank!!)
            moodDetailV2VerticalScrollLayout?.setAdapter(mMoodRankScrollAdapter)
        }

    }

    /**
     * 处理礼物播放
     *
     * @param moodId          心情id
     * @param needVideoGift   是否需要播放视频礼物
     */
    override fun onGiftAnimation(moodId: String, needVideoGift: Boolean) {

        //初始化礼物动画
        moodDetailV2GiftTrackView2?.run {
            // Gift playback for this mood runs on the track view, with mEffectAnimationListener
            // receiving effect starts.
            MoodGiftAnimationController.get().showMoodGift(this@MoodDetailV2Activity, moodId, 100, true, this, needVideoGift, mEffectAnimationListener)
        }

    }

    /**
     * Sets whether effect videos may show, cancels the pending effect through its callback, and
     * closes the dialog.
     */
    override fun onGiftAnimationCurrentClose(needVideoGift: Boolean) {

        MoodGiftAnimationController.get().setShowEffectVideo(needVideoGift)

        mCallback?.onEffectAnimationCancel()
        mMoodVideoGiftAnimateDialog?.dismiss()

    }

    /**
     * 展示视频动画
     *
     * @param mode
     * @param url
     */
    override fun onShowGiftAnimation(url: String, mode: Int) {

        // The previous dialog is dismissed before a new one is created from the root view, so only
        // one video gift shows at a time.
        mMoodVideoGiftAnimateDialog?.run {
            dismiss()
        }

        moodDetailV2RootView?.run {
            mMoodVideoGiftAnimateDialog = MoodVideoGiftAnimateDialog.makeByDetail(this, url, mode, DipPxConversion.dip2px(59F), mAnimateDialogListener)
            mMoodVideoGiftAnimateDialog!!.show()
        }
    }

    /**
     * Launchers for this screen. A context that is not a ComponentActivity gets
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity outside an activity
     * context. The ForResult variants reject such contexts instead.
     */
    companion object {
        /**
         * 启动心情详情页
         * @param mCurrentMoodInfo 心情详情页实例（有该实例优先传递参数）
         * @param mMoodDetailFrom 从那个类型页面进入
         * @param mMoodVideoProgress 全屏播放心情详情页入口
         */
        @JvmStatic
        fun startMoodDetailV2Activity(
            context: Context,
            mCurrentMoodInfo: BaseMoodInfo? = null,
            mMoodDetailFrom: MoodDetailV2Type = FROM_CHORUS,
            mMoodVideoProgress: Int = 0
        ) {
            val intent = Intent(context, MoodDetailV2Activity::class.java)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The extra keys written by these launchers: "mood_key", "mood_id",
            // "mood_detail_from", "mood_comment", "mood_commentID" and "mood_video_progress".
            intent.putExtra("mood_key", mCurrentMoodInfo)
            intent.putExtra("mood_detail_from", mMoodDetailFrom)
            intent.putExtra("mood_video_progress", mMoodVideoProgress)
            context.startActivity(intent)
        }

        /**
         * 启动心情详情页
         * @param mCurrentMoodInfo 心情详情页实例（有该实例优先传递参数）
         * @param mMoodId 心情ID（没有心情实例时，需要心情ID）
         * @param mMoodDetailFrom 从那个类型页面进入
         * @param mCommentsBean 引用心情分享进入需要
         * @param mCommentId 心情评论ID，为了快速定位到评论
         * @param mMoodVideoProgress 全屏播放心情详情页入口
         */
        fun startMoodDetailV2Activity(
            context: Context,
            mCurrentMoodInfo: BaseMoodInfo? = null,
            mMoodId: String? = null,
            mMoodDetailFrom: MoodDetailV2Type = FROM_CHORUS,
            mCommentsBean: MoodHomeInfo.CommentsBean? = null,
            mCommentId: String? = null,
            mMoodVideoProgress: Int
        ) {
            val intent = Intent(context, MoodDetailV2Activity::class.java)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("mood_key", mCurrentMoodInfo)
            intent.putExtra("mood_id", mMoodId)
            intent.putExtra("mood_detail_from", mMoodDetailFrom)
            intent.putExtra("mood_comment", mCommentsBean)
            intent.putExtra("mood_commentID", mCommentId)
            intent.putExtra("mood_video_progress", mMoodVideoProgress)
            context.startActivity(intent)
        }

        /**
         * 启动心情详情页
         * @param mMoodId 心情ID
         * @param mMoodDetailFrom 从那个类型页面进入
         * @param mCommentId 心情评论ID，为了快速定位到评论
         */
        @JvmStatic
        fun startMoodDetailV2Activity(
            context: Context,
            mMoodId: String? = null,
            mMoodDetailFrom: MoodDetailV2Type = FROM_CHORUS,
            mCommentId: String?
        ) {
            val intent = Intent(context, MoodDetailV2Activity::class.java)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("mood_id", mMoodId)
            intent.putExtra("mood_detail_from", mMoodDetailFrom)
            intent.putExtra("mood_commentID", mCommentId)
            context.startActivity(intent)
        }

        /**
         * 启动心情详情页（返回结果）
         * @param mCurrentMoodInfo 心情详情页实例（有该实例优先传递参数）
         * @param mMoodDetailFrom 从那个类型页面进入
         * @param mMoodVideoProgress 全屏播放心情详情页入口
         */
        @JvmStatic
        fun startMoodDetailV2ActivityForResult(
            context: Context,
            mCurrentMoodInfo: BaseMoodInfo? = null,
            mMoodDetailFrom: MoodDetailV2Type = FROM_CHORUS,
            mMoodVideoProgress: Int = 0,
            mStartActivityLauncher: ActivityResultLauncher<Intent>? = null
        ) {
            val intent = Intent(context, MoodDetailV2Activity::class.java)
            if (context !is ComponentActivity) {
                // Result launches need an activity context. Any other context makes this throw
                // IllegalStateException before anything starts.
                throw IllegalStateException("The context of the method must be ComponentActivity Subclass")
            }
            intent.putExtra("mood_key", mCurrentMoodInfo)
            intent.putExtra("mood_detail_from", mMoodDetailFrom)
            intent.putExtra("mood_video_progress", mMoodVideoProgress)
            // Without a launcher the screen still opens with startActivity, but no result reaches
            // the caller.
            if (null == mStartActivityLauncher) {
                context.startActivity(intent)
            } else {
                mStartActivityLauncher.launch(intent)
            }
        }

        /**
         * 启动心情详情页（返回结果）
         * @param mCurrentMoodInfo 心情详情页实例（有该实例优先传递参数）
         * @param mMoodId 心情ID（没有心情实例时，需要心情ID）
         * @param mMoodDetailFrom 从那个类型页面进入
         * @param mCommentsBean 引用心情分享进入需要
         * @param mCommentId 心情评论ID，为了快速定位到评论
         * @param mMoodVideoProgress 全屏播放心情详情页入口
         */
        fun startMoodDetailV2ActivityForResult(
            context: Context,
            mCurrentMoodInfo: BaseMoodInfo? = null,
            mMoodId: String? = null,
            mMoodDetailFrom: MoodDetailV2Type = FROM_CHORUS,
            mCommentsBean: MoodHomeInfo.CommentsBean? = null,
            mCommentId: String? = null,
            mMoodVideoProgress: Int,
            mStartActivityLauncher: ActivityResultLauncher<Intent>? = null
        ) {
            val intent = Intent(context, MoodDetailV2Activity::class.java)
            if (context !is ComponentActivity) {
                throw IllegalStateException("The context of the method must be ComponentActivity Subclass")
            }
            intent.putExtra("mood_key", mCurrentMoodInfo)
            intent.putExtra("mood_id", mMoodId)
            intent.putExtra("mood_detail_from", mMoodDetailFrom)
            intent.putExtra("mood_comment", mCommentsBean)
            intent.putExtra("mood_commentID", mCommentId)
            intent.putExtra("mood_video_progress", mMoodVideoProgress)
            if (null == mStartActivityLauncher) {
                context.startActivity(intent)
            } else {
                mStartActivityLauncher.launch(intent)
            }
        }

        /**
         * 启动心情详情页（返回结果）
         * @param mMoodId 心情ID
         * @param mMoodDetailFrom 从那个类型页面进入
         * @param mCommentId 心情评论ID，为了快速定位到评论
         */
        fun startMoodDetailV2ActivityForResult(
            context: Context,
            mMoodId: String? = null,
            mMoodDetailFrom: MoodDetailV2Type = FROM_CHORUS,
            mCommentId: String?,
            mStartActivityLauncher: ActivityResultLauncher<Intent>? = null
        ) {
            val intent = Intent(context, MoodDetailV2Activity::class.java)
            if (context !is ComponentActivity) {
                throw IllegalStateException("The context of the method must be ComponentActivity Subclass")
            }
            intent.putExtra("mood_id", mMoodId)
            intent.putExtra("mood_detail_from", mMoodDetailFrom)
            intent.putExtra("mood_commentID", mCommentId)
            if (null == mStartActivityLauncher) {
                context.startActivity(intent)
            } else {
                mStartActivityLauncher.launch(intent)
            }
        }
    }

    /**
     * Does nothing without a track view. Otherwise the video gift dialog closes first, and the
     * sent gifts play on the track.
     */
    override fun onSendEffectGift(moodId: String, giftSendEntities: ArrayList<GiftSendEntity>) {
        moodDetailV2GiftTrackView2.let { giftTrackView2 ->
            if (null == giftTrackView2) return
            mMoodVideoGiftAnimateDialog?.dismiss()
            MoodGiftAnimationController.get()
                .playSendGiftAnim(moodId, giftTrackView2, giftSendEntities, true, mEffectAnimationListener)
        }
    }
    /**
     * Resumes what onIViewStopped paused. A send animation resumes on the track. Otherwise a
     * showing dialog is resumed, and without one the track animation resumes.
     */
    override fun onResumeGift(moodId: String) {
        MoodGiftAnimationController.get().let { instance ->
            if (instance.getCurrentGiftInfo()?.isSend == true) {
                // 判断当前动画正在播放的礼物是不是发送礼物动画
                instance.resumeAnimation(moodId, moodDetailV2GiftTrackView2?.hashCode() ?: 0)
            } else {
                mMoodVideoGiftAnimateDialog.let { dialog ->
                    if (dialog != null && dialog.isShowing()) {
                        dialog.resume()
                    } else {
                        instance.resumeAnimation(moodId, moodDetailV2GiftTrackView2?.hashCode() ?: 0)
                    }
                }
            }
        }
    }

    /**
     * 获取存储权限
     */
    override fun onReceivedCheckPermission(task: Runnable) {
        // Below Android Q (API 29) the storage permission dialog runs first, and the task runs
        // only through its listener. On Q and later the task runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mPermissionNoticeUtils.showDialogOfNew(this, PermissionsTypeV2.STORAGE_SAVE_VIDEO, ReceivedCheckPermissionListener(task))
        } else {
            task.run()
        }
    }
    /**
     * A send animation is cleared and its dialog dismissed. Any other gift is paused on the track
     * and in the dialog, to be picked up by onResumeGift.
     */
    override fun onIViewStopped(moodId: String) {
        MoodGiftAnimationController.get().let { instance ->
            if (instance.getCurrentGiftInfo()?.isSend == true) {
                // 判断当前动画正在播放的礼物是不是发送礼物动画
                instance.clearSendAnimation()
                mMoodVideoGiftAnimateDialog?.dismiss() // 关闭礼物dialog
            } else {
                instance.pauseAnimation(moodId, moodDetailV2GiftTrackView2?.hashCode() ?: 0)
                mMoodVideoGiftAnimateDialog?.pause()
            }
        }
    }

    /**
     * Music Player ext
     */
    override fun onCurrentMediaInfoChange(newMediaId: String?, newUrl: String?) {
    }

    override fun onCacheProgressChange(mediaId: String?, url: String?, cacheProgress: Int) {
    }

    /**
     * 设置观看人数状态
     *
     * @param enable * true，设置观看人数点击有效
     *               * false，设置观看人数点击无效
     */
    private fun setPresentUserNumState(enable: Boolean) {
        // Enabled shows the arrow and the shared click listener. Disabled removes both. Without
        // the count root nothing changes.
        if (null == moodDetailV2PresentUserNumRoot) return
        if (!enable) {
            moodDetailV2PresentUserRightIcon?.setImageDrawable(null)
            moodDetailV2PresentUserNumRoot?.setOnClickListener(null)
        } else {
            moodDetailV2PresentUserRightIcon?.setImageResource(R.drawable.public_icn_arrow_minimum_gray)
            moodDetailV2PresentUserNumRoot?.setOnClickListener(mOnBaseClickListener)
        }
    }

    override fun hasTryContentFrameLayout(): Boolean {
        return true
    }

    override fun moodModifyFail() {
    }

    override fun moodDeleteFail() {
    }

    override fun moodLikeFail() {
    }

    override fun onMoodCommentLikeFail(errno: Int, errMsg: String?) {
    }
}
