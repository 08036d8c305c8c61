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

class MoodDetailV2Activity : BaseMVPFrameActivity<MoodDetailV2Presenter, MoodDetailV2Model>(), MoodDetailV2Console.IView,
    MediaPlayListener {

    private var isSetVideo = false
    private var isInRoom = false
    private var isResumed = false
    private var isFromScenario = false
    private var isInitialize = false
    private var isManualPause = false
    private var isActivityMuted = false
    private var isDestroyMedia = false
    private val tag = "MoodDetailV2Activity"
    /**
     * Playback position to resume from; 0 means play from the start.
     */
    private var seekTo = 0
    private var mFirstShowInput = false
    private var videoIsShow = false
    var pauseContinue = false
    /**
     * Stays true until the bar state has been set once, so the first setup can differ from later
     * updates.
     */
    private var isFirstSetBarStatus = true

    private var moodStatus = 0
    private var mCommentNum = 0
    var moodDescribeOverLine = false
    var mOpenMorePosition = 0
    var mRecyclerHeight = 0
    var mBottomViewHeight = 0
    private var mVerticalOffset = 0
    /**
     * The dp sizes are truncated by toInt(). For example, 5dp at density 2.75 is 13.75, which
     * becomes 13 px.
     */
    private val dp5 by lazy { (5 * resources.displayMetrics.density).toInt() }
    private val dp20 by lazy { (20 * resources.displayMetrics.density).toInt() }
    private val mStatusBarHeight by lazy {
        // getIdentifier returns 0 when the system dimen does not exist, so the height then falls
        // back to 0 instead of throwing.
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resId > 0) resources.getDimensionPixelSize(resId) else 0
    }
    private val mNavBarHeight by lazy {
        // Same lookup as the status bar, so the height is 0 on devices without this dimen.
        val resId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resId > 0) resources.getDimensionPixelSize(resId) else 0
    }
    private val mScreenWidth by lazy { resources.displayMetrics.widthPixels }
    private val dp45 by lazy { (45 * resources.displayMetrics.density).toInt() }
    private val mFont by lazy {
        Typeface.DEFAULT_BOLD
    }
    /**
     * The gap depends on isFromScenario at first access only; later changes to that flag are not
     * picked up. For example, at 1080 px wide and density 3, (1080 - 340*3) / 5 = 12 px, and with
     * the scenario width (1080 - 360*3) / 5 = 0.
     */
    private val mChorusItemDecorationWidth by lazy {
        (mScreenWidth - ((if (isFromScenario) 360 else 340) * resources.displayMetrics.density).toInt()) / 5
    }
    /**
     * A LayoutManager can be attached to only one RecyclerView at a time, so this lazy instance
     * must not be shared between lists.
     */
    private val mLinearLayoutManager by lazy {
        LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL,
            false
        )
    }

    var mCurrentCommentIndex = 0
    /**
     * Reading this before the first assignment throws UninitializedPropertyAccessException.
     */
    lateinit var mCurrentCommentEntity: CommentEntity

    private lateinit var swipeRefreshLayout: SwipeRefreshSmartMoreLayout
    private var moodDetailV2RootView: ConstraintLayout? = null
    private var status: Int = 0
    private var mDuration: Int = 0
    private var mMoveDistance: Int = 0

    /**
     * registerForActivityResult has to run while the activity is being constructed, before it
     * reaches STARTED, so it stays a field initializer. The callback is empty, so the grant result
     * is never read here.
     */
    private val mActivityResultLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }
    private val mPermissionNoticeUtils = PermissionNoticeUtils(this)
    /**
     * Computed once on first use, so every later caller gets the same value for this activity
     * instance.
     */
    private val activityHashCode by lazy { hashCode() }

    /*初始化View*/
    private var moodDetailV2Toolbar: Toolbar? = null
    private var moodDetailV2Back: LinearLayout? = null
    private var moodDetailV2Line1: View? = null
    private var moodDetailV2TopView: TopView? = null
    private var moodDetailV2TopAppBar: AppBarLayout? = null
    private var moodDetailV2VerticalScrollRoot: ConstraintLayout? = null
    private var moodDetailV2VerticalScrollLayout: VerticalScrollLayout? = null
    private var moodDetailV2ScrollRootView: LinearLayout? = null
    var moodDetailV2MoodVideoView: MoodVideoDetailView? = null
    private var moodDetailV2DescriptionRoot: ConstraintLayout? = null
    private var moodDetailV2CommentText: BaseTextView? = null
    //底部相关view
    var moodDetailV2FlBottomView: FrameLayout? = null
    private var moodDetailV2BottomOfficial: ImageView? = null
    private var moodDetailV2LikeAnim: LottieAnimationView? = null
    private var moodDetailV2AddIconRoot: LinearLayout? = null
    private var moodDetailV2JoinChorus: BaseTextView? = null
    //异常状态
    private var moodDetailV2StateFrameRoot: FrameLayout? = null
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
    var moodDetailV2ImgLabel: ImageView? = null
    private var moodDetailV2MusicNameLayout: LinearLayout? = null
    private var moodDetailV2Score: BaseTextView? = null
    private var moodDetailV2ScoreLevel: AppCompatImageView? = null
    // 总礼物数
    private var moodDetailV2PresentUserNum: BaseTextView? = null
    private var moodDetailV2PresentUserFraction: BaseTextView? = null
    private var moodDetailV2PresentUserRightIcon: ImageView? = null
    private var moodDetailV2PresentUserRoot: LinearLayout? = null
    var moodDetailV2Recyclerview: RecyclerView? = null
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

    private var moodDetailV2GiftTrackView2: AnimationGiftTrackView? = null
    private var moodDetailV2PresentUserNumRoot: ConstraintLayout? = null
    private var moodDetailV2TopAnima: View? = null

    private var moodDetailV2TopChorusAnima: View? = null

    private var moodDetailV2Empty1: View? = null
    private var moodDetailV2Empty2: View? = null
    var moodDetailV2DescriptionText: BaseTextView? = null
    private var moodDetailV2NetError: ErrorView? = null
    private var moodDetailV2Loading: View? = null

    private var moodDetailV2Container: ConstraintLayout? = null

    private var moodDetailV2Exception: LinearLayout? = null
    // 礼物回调
    private var mCallback: AnimationManager.IEffectAnimationCallback? = null

    private var mMoodVideoGiftAnimateDialog: MoodVideoGiftAnimateDialog? = null
    private var animatorSet: AnimatorSet? = null

    /**
     * These callbacks must be assigned before any video view reads them, or access throws.
     */
    private lateinit var moodVideoViewToastCallback: MoodVideoView.IMoodVideoViewToastCallback
    private lateinit var videoViewDoubleClickCallback: MoodVideoView.IMoodVideoViewDoubleClickCallback
    private lateinit var actionCallback: MoodVideoView.MoodVideoActionCallback
    /**
     * Reads mBottomViewHeight at call time, so the container height stays 0 until that field is
     * assigned.
     */
    private val mAnimateDialogListener = object : AnimateDialogListener {
        override fun getAnimatorContainerSize(): Pair<Int, Int> {
            return mScreenWidth to mBottomViewHeight
        }

        // A null interpolator leaves the choice of easing to the dialog.
        override fun getAnimatorInterpolator(): Interpolator? {
            return null
        }

        override fun getAnimatorDurationTime(): Int {
            return ENTER_ANIMATOR_DURATION
        }

        // The container starts offset by 50 left and -20 top at half alpha, then moves to 0, 0 at
        // full alpha over ENTER_ANIMATOR_DURATION.
        override fun getContainerStartOffsetLeft(): Int {
            return 50
        }

        override fun getContainerStartOffsetTop(): Int {
            return -20
        }

        override fun getContainerStartAlpha(): Float {
            return 0.5F
        }

        override fun getContainerEndOffsetLeft(): Int {
            return 0
        }

        override fun getContainerEndOffsetTop(): Int {
            return 0
        }

        override fun getContainerEndAlpha(): Float {
            return 1F
        }
    }
    private val mEffectAnimationListener = object : EffectAnimationListener {
        override fun onAnimationStart() {

        }

        override fun onAnimationEnd() {

        }

        override fun onPlayGift(isPlay: Boolean, giftItem: GiftItemModel?, isClose: Boolean) {

        }
    }
    /**
     * This is declared below mAnimateDialogListener but is only read when
     * getAnimatorDurationTime() is called, after construction, so the listener sees 800 and not 0.
     */
    private val ENTER_ANIMATOR_DURATION = 800

    /**
     * Lazy, so the click handler is only built when a view first asks for it.
     */
    private val mOnBaseClickListener by lazy { MoodScrollCallback() }

    /**
     * The adapter holds this activity, so it lives only as long as the activity.
     */
    private val mAdapter by lazy { MoodDetailV2Adapter(this) }
    private val mMoodDetailsPresentUserAvatarAdapter by lazy { MoodDetailsPresentUserAvatarAdapter() }
    private val mMoodRankScrollAdapter by lazy { MoodRankScrollAdapter() }
}
