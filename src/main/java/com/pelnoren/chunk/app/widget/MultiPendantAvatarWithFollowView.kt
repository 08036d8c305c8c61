/*
 * Draws a two-seat duet header: singer A and singer B avatars with pendants, nicknames, levels,
 * follow overlays, looping Lottie effects, reconnecting indicators, mute-mic areas and labels for
 * whoever is singing. The host fills A with setSingerAInfo, which first clears everything through
 * reset, then drives B through the apply, role, prepare and add calls, and switches the active
 * side with showSingInMic. Shared state ties these calls together: mType picks B's invite text and
 * icon, mSingerPlayType (0 none, 1 A, 2 B) decides which Lottie plays and which is dimmed,
 * userA/userB gate clicks and labels, and isApplying and isMuteLamping gate hint text and labels.
 * Sizes come from a one-shot layout listener, so setInMicMarginTop has to be called before the
 * first layout. Every user action goes out through one IOnSingerBClickListener.
 */
package com.pelnoren.chunk.app.widget

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.AutoWidthDefaultAnimationView
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import com.zhy.autolayout.utils.AutoUtils
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target
import androidx.annotation.StringRes
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.pelnoren.chunk.app.config.AppConfig
import com.pelnoren.chunk.app.config.BaseUserConfig

/**
 * @description
 * 同声传情
 * 接唱
 * 播放MV
 * 独准备
 * 自由唱
 * 通用：多挂件头像关注View，
 *
 */

class MultiPendantAvatarWithFollowView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Like the two-argument constructor below, this passes defaults up to the primary constructor,
     * so the init block still runs initView before initAttr.
     */
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Lives once per class, not per view, so every instance shares these constants and optionImg.
     */
    companion object {
        // 暂停状态 头像透明度
        private const val pauseInMicAlpha = 0.2f

        // 头像及申请动画时长
        private const val avatarDuration = 400L
        private const val applyDuration = 400L

        // 切换 正在唱 在麦上 子view 动画时长
        private const val whoseSingDuration = 1000L

        // 空麦位占位头像尺寸占前景图宽度倍数
        private const val centerPlaceholderMultiple = 1.6f
        // 气泡背景挂件尺寸占前景图宽度倍数
        private const val lightBgMultiple = 1.2f

        private const val singerBAvatarProportion = 0.724f

        private lateinit var optionImg: DisplayImageOptions

        init {
            // Built once when the companion is initialised and reused for the singing-label
            // avatars and B's holder image: memory cache on, RGB_565 bitmaps, the duet default
            // portrait for loading, empty and failed loads, and EXACTLY_STRETCHED scaling.
            optionImg = DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(
                Bitmap.Config.RGB_565
            ).showImageOnLoading(R.drawable.room_default_duet_portrait).showImageForEmptyUri(
                R.drawable.room_default_duet_portrait
            ).showImageOnFail(R.drawable.room_default_duet_portrait).considerExifParams(true).imageScaleType(
                ImageScaleType.EXACTLY_STRETCHED
            ).cacheInMemory(true).build()
        }
    }

    /**
     * Both stay 0 until the first layout pass in which the A in-mic animation view has a non-zero
     * width; calculateCenterLikedLottie reads them only after that.
     */
    private var mAvatarRootW: Int = 0
    private var mAvatarRootH: Int = 0

    // 麦上的高度
    private var mInMicMaxHeight: Int = DipPxConversion.dip2px(220f)

    /**
     * Peak shift of the reconnecting arrows: 3dp converted to pixels once per instance, used as
     * the middle keyframe of each arrow's 0 → offset → 0 animation.
     */
    private val reconnectingAnimTranslateOffset = DipPxConversion.dip2px(3f)

    // 麦位置相关
    private var mAvatarInMicContainerTop = 0

    // 默认文字大小
    private var mNicknameTextDefaultSize = 11
    private var mReconnectionTextDefaultSize = 11
    private var mSingerBWaitTextSize = 11

    // 文字颜色
    private var mSingerBWaitTextColor = 0
    private var mNicknameTextDefaultColor = 0
    private var mReconnectionTextDefaultColor = 0
    // 单位：dp 麦上："连麦中" 文字背景高度
    private var mWaitAddedTextBackgroundSize = 0

    /**
     * Filled from styleable indexes 13 and 14 in initAttr; if either attribute is missing, both
     * fall back to the same default duet icon.
     */
    private var mSingerBWaitAddTipIconDrawable: Drawable? = null
    private var mSingerBWaitCheckTipIconDrawable: Drawable? = null

    /**
     * Holds one of the MultiPendantType values. It decides the text and background of the B invite
     * button in setSingerBWaitAdd and which hint icon B shows.
     */
    @MultiPendantTypeDef
    private var mType = MultiPendantType.MULTI_PENDANT_TYPE_APPLY

    /**
     * 0, 1 or 2 as in MultiPendantSingerPlayType. The Lottie setters read it to choose between
     * playing and dimming, and showSingInMic plus the A/B show helpers write it.
     */
    @MultiPendantSingerPlayTypeDef
    private var mSingerPlayType = MultiPendantSingerPlayType.MULTI_PENDANT_SINGER_PLAY_TYPE_NONE
    /**
     * Assigned at the end of initAttr from the parsed remind-lamp attribute. setSingBApplyInfo
     * reads it, so it must not run before construction finishes, which the init block guarantees.
     */
    private lateinit var mRemindLampEnum: RemindLampView.RemindLampEnum

    // 头像挂件地址
    private var pendantUrlA: String? = null
    private var pendantUrlB: String? = null

    /**
     * Set by setSingerAInfo and updateSingerABaseInfo and cleared by reset. The avatar click, the
     * follow click and showWhoseSinging all do nothing while it is null.
     */
    internal var userA: BaseUserEntity? = null

    /**
     * Only this view writes it: singerBPrepareDuet, singerBAddDuet and updateSingerBInfo set it,
     * and clearSingerB and reset null it. Null means the seat is empty, which keeps B's Lottie
     * views hidden.
     */
    var userB: BaseUserEntity? = null
        private set

    private lateinit var mAvatarFollowSingerA: AvatarFollowView
    private lateinit var mAvatarFollowSingerB: AvatarFollowView
    private lateinit var mLlMultiPendantAvatarALevel: LinearLayout
    private lateinit var mLlMultiPendantAvatarBLevel: LinearLayout
    private lateinit var mVlvMultiPendantAvatarALevel: UserLevelView
    private lateinit var mVlvMultiPendantAvatarBLevel: UserLevelView

    private lateinit var mFlMultiPendantAvatarANickname: FrameLayout
    private lateinit var mItvMultiPendantAvatarANickname: NicknameView

    private lateinit var mFlMultiPendantAvatarBNickname: FrameLayout
    private lateinit var mItvMultiPendantAvatarBNickname: NicknameView


    private lateinit var mClMultiPendantAvatarAInMic: ConstraintLayout

    private lateinit var mClMultiPendantAvatarARoot: ConstraintLayout
    private lateinit var mBtvMultiPendantAvatarAHint: BaseTextView
    private lateinit var mClMultiPendantAvatarBInMic: ConstraintLayout
    private lateinit var mClMultiPendantAvatarBRoot: ConstraintLayout
    private lateinit var mRlvMultiPendantAvatarBRemind: RemindLampView
    private lateinit var mIvMultiPendantAvatarBHint: ImageView
    private lateinit var mBtvMultiPendantAvatarBHint: BaseTextView

    private lateinit var mBtvMultiPendantAvatarBReconnection: BaseTextView
    private lateinit var mIvMultiPendantAvatarBHolder: ImageView
    /**
     * While visible, this mask marks singer A as reconnecting. onAttachedToWindow restarts A's
     * arrow animation only in that case, and the B mask plays the same role for B.
     */
    private lateinit var mViMultiPendantAvatarAMaskReconnection: View
    // 半透明遮罩
    private lateinit var mViMultiPendantAvatarBMask: View
    private lateinit var mViMultiPendantAvatarBMaskReconnection: View

    /**
     * Both avatar views are clickable. Clicks go through mOnBaseClickListener and reach the
     * listener only when the matching user is set.
     */
    internal lateinit var mCivMultiPendantAvatarA: PendantAvatarView

    internal lateinit var mCivMultiPendantAvatarB: PendantAvatarView
    internal lateinit var mTvMultiPendantAvatarBWaitAdd: BaseTextView

    private lateinit var mLlSingerASingRoot: LinearLayout
    private lateinit var mCivSingerASingAvatar: CircleImageView
    private lateinit var mTvSingerASingDesc: BaseTextView

    private lateinit var mLlSingerBSingRoot: LinearLayout
    private lateinit var mCivSingerBSingAvatar: CircleImageView
    private lateinit var mTvSingerBSingDesc: BaseTextView

    private lateinit var mLAvMultiPendantCenterLink: AutoHeightDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarA: AutoHeightDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarABg: AutoWidthDefaultAnimationView

    private lateinit var mLAvMultiPendantAvatarAInMic: AutoHeightDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBBg: AutoWidthDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBInMic: AutoHeightDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBRipple: AutoHeightDefaultAnimationView

    /**
     * Three arrows per side (left, right, top). The singerAStatus/singerBStatus pair gives them
     * images and shows them while disconnected, and clears them on reconnect.
     */
    private lateinit var mReconnectingAnimViewSingerAL: ImageView
    private lateinit var mReconnectingAnimViewSingerAR: ImageView
    private lateinit var mReconnectingAnimViewSingerAT: ImageView
    private lateinit var mReconnectingAnimViewSingerBL: ImageView
    private lateinit var mReconnectingAnimViewSingerBR: ImageView
    private lateinit var mReconnectingAnimViewSingerBT: ImageView
    /**
     * Both sets stay null until initAttr builds them at its end. Before that, the ?. calls in the
     * status methods and in onAttachedToWindow do nothing.
     */
    private var mReconnectingSingerAAnimator: AnimatorSet? = null
    private var mReconnectingSingerBAnimator: AnimatorSet? = null
    // 演唱标签的透明度动画
    private var mAlphaDuetState: AnimatorSet? = null
    /**
     * The B fade set started by singerBToggleAnim. Its end listener nulls it, so a non-null value
     * means a fade is still running or was never ended.
     */
    private var mSingerBAvatarToggleAnim: AnimatorSet? = null

    private var interceptClick = false
    /**
     * Written by setSingerRole and reset to false when B prepares or joins. singerBStatus reads it
     * on reconnect to decide whether the "request checked" hint returns.
     */
    private var isApplying: Boolean = false

    internal lateinit var mImgMuteMicA: ImageView

    internal lateinit var mImgMuteMicB: ImageView

    internal lateinit var mTvMuteMicA: BaseTextView

    internal lateinit var mTvMuteMicB: BaseTextView
    /**
     * Both start true, so setMuteMicAStatus(true) or setMuteMicBStatus(true) as the first call
     * changes nothing. Only a real change of state touches the icon and volume bar.
     */
    internal var muteMicAEnabled = true
    internal var muteMicBEnabled = true
    /**
     * Created on first access, which happens in initView when its click listener is attached. It
     * is a vertical, horizontally centred column with no padding and the double mute background.
     */
    internal val mMuteMicAArea: LinearLayout by lazy {
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(
                    0, 0,
                    0, 0
            )
            setBackgroundResource(R.drawable.f_room_mute_mic_double_bg)
        }
    }
    /**
     * Same as the A area, except the padding comes from AutoUtils percentage sizes and
     * AutoUtils.autoSize scales the layout.
     */
    internal val mMuteMicBArea: LinearLayout by lazy {
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(
                    AutoUtils.getPercentWidthSizeBigger(10),
                    AutoUtils.getPercentWidthSizeBigger(8),
                    AutoUtils.getPercentWidthSizeBigger(10),
                    AutoUtils.getPercentWidthSizeBigger(8)
            )
            setBackgroundResource(R.drawable.f_room_mute_mic_double_bg)
            AutoUtils.autoSize(this)
        }
    }
    /**
     * Hides the A volume bar once an update has finished while mute A is off (see
     * MuteMicAVolumeBarCloseListener).
     */
    internal val mMuteMicAVolumeBarCloseListener = MuteMicAVolumeBarCloseListener(this)
    /**
     * Same as the A listener, for the B side.
     */
    internal val mMuteMicBVolumeBarCloseListener = MuteMicBVolumeBarCloseListener(this)
    /**
     * Looked up from the layout on first access, with its closing listener attached.
     */
    internal val mMuteMicAVolumeBar: VolumeBar by lazy(MuteMicAVolumeBarLookup(this))
    internal val mMuteMicBVolumeBar: VolumeBar by lazy(MuteMicBVolumeBarLookup(this))
    /**
     * Latest state decided by updateMuteMic{A,B}Volume: true after a low volume, false after a
     * full one. setMuteMic{A,B}Status reads it when the mic is reopened.
     */
    internal var muteMicAExcuting = false
    internal var muteMicBExcuting = false

    /**
     * Starts true and returns to true on reset and clearSingerB. While true, showWhoseSinging
     * returns at once, so the host must call setIsMuteLamping(false) before any singing label can
     * appear.
     */
    var isMuteLamping = true
        private set

    /**
     * The JvmName moves the generated getter to a different JVM name. Without it, the getter would
     * clash with the explicit getMSingerBClickListener function declared just below.
     */
    @get:JvmName("getMSingerBClickListenerProperty")
    var mSingerBClickListener: IOnSingerBClickListener? = null
    fun getMSingerBClickListener(): IOnSingerBClickListener? = mSingerBClickListener
    // 代表着演唱的这个标签是否设置过
    private var isSetWhoseSing = false

    /**
     * Last entity prepared into each Lottie view. The setters compare ids against these and skip
     * re-preparing when they match, and the clear methods null them so the same id prepares again
     * next time.
     */
    private var singerABgLottie: AbsLottieAnimationEntity? = null
    private var singerBBgLottie: AbsLottieAnimationEntity? = null
    private var singerAInMicLottie: AbsLottieAnimationEntity? = null
    private var singerBInMicLottie: AbsLottieAnimationEntity? = null
    private var singerBRippleLottie: AbsLottieAnimationEntity? = null
    private var centerLikedLottie: AbsLottieAnimationEntity? = null

    /**
     * Stops setSingerBRippleLottie from restarting a ripple it has already started. The pause
     * branch, the toggle fade's end, clearSingerB and reset clear it.
     */
    private var isRippleLottieRunning = false

    // Forwards clicks on the avatars, the invite text and the mute areas to the singer listener
    private val mOnBaseClickListener = object : View.OnClickListener {
        // One listener shared by both avatars, the B invite text and the two mute areas; the when
        // matches the clicked view by identity.
        override fun onClick(v: View) {
            // With no listener set, every click is dropped. For the avatars, a null user also
            // drops the click, while the invite and mute clicks go through with no user.
            val listener = getMSingerBClickListener() ?: return
            when (v) {
                mCivMultiPendantAvatarA -> userA?.let { listener.singerAClick(it) }
                mCivMultiPendantAvatarB -> userB?.let { listener.singerBClick(it) }
                mTvMultiPendantAvatarBWaitAdd -> listener.singerBAddDuetOrViewApplication()
                mMuteMicAArea -> listener.onMuteAClick()
                mMuteMicBArea -> listener.onMuteBClick()
            }
        }
    }

    /**
     * initAttr casts and resizes views that initView finds, and builds the reconnect animators, so
     * the two calls cannot be swapped.
     */
    init {
        initView(context)
        initAttr(context, attrs)
    }

    /**
     * The single outlet for actions on either seat: follows, avatar clicks, both mute areas and
     * the B invite/apply button.
     */
    interface IOnSingerBClickListener {
        // A关注
        fun singerAFollow(user: BaseUserEntity?)

        // B关注
        fun singerBFollow(user: BaseUserEntity?)

        // A用户点击
        fun singerAClick(user: BaseUserEntity?)

        // B用户点击
        fun singerBClick(user: BaseUserEntity?)

        fun onMuteAClick()

        fun onMuteBClick()

        // B用户申请加入
        fun singerBAddDuetOrViewApplication()
    }


    /**
     * Binds every child, sets all six Lottie views to loop, installs the one-shot sizing listener,
     * wires clicks and follow callbacks, requests the ripple animation and ends with reset so the
     * view starts in its empty state.
     */
    private fun initView(context: Context) {

        // Inflated straight into this ConstraintLayout (attachToRoot true), so view is this layout
        // and the lookups below search its own children.
        val view = LayoutInflater.from(context).inflate(R.layout.multi_pendant_avatar_view, this, true)

        mLAvMultiPendantCenterLink = view.findViewById<AutoHeightDefaultAnimationView>(R.id.mLAvMultiPendantCenterLink).apply { forceUseHardwareMode() }
        mClMultiPendantAvatarAInMic = view.findViewById(R.id.mClMultiPendantAvatarAInMic)
        mLAvMultiPendantAvatarABg = view.findViewById<AutoWidthDefaultAnimationView>(R.id.mLAvMultiPendantAvatarABg).apply { forceUseHardwareMode() }
        mLAvMultiPendantAvatarAInMic = view.findViewById<AutoHeightDefaultAnimationView>(R.id.mLAvMultiPendantAvatarAInMic).apply { forceUseHardwareMode() }
        mVlvMultiPendantAvatarALevel = view.findViewById(R.id.mVlvMultiPendantAvatarALevel)
        mClMultiPendantAvatarBInMic = view.findViewById(R.id.mClMultiPendantAvatarBInMic)
        mLAvMultiPendantAvatarBBg = view.findViewById<AutoWidthDefaultAnimationView>(R.id.mLAvMultiPendantAvatarBBg).apply { forceUseHardwareMode() }
        mLAvMultiPendantAvatarBInMic =view.findViewById<AutoHeightDefaultAnimationView>(R.id.mLAvMultiPendantAvatarBInMic).apply { forceUseHardwareMode() }
        mVlvMultiPendantAvatarBLevel = view.findViewById(R.id.mVlvMultiPendantAvatarBLevel)

        mCivMultiPendantAvatarA = view.findViewById(R.id.mCivMultiPendantAvatarA)
        mViMultiPendantAvatarAMaskReconnection = view.findViewById(R.id.mViMultiPendantAvatarAMaskReconnection)
        mLAvMultiPendantAvatarA = view.findViewById<AutoHeightDefaultAnimationView>(R.id.mLAvMultiPendantAvatarA).apply { forceUseHardwareMode() }
        mBtvMultiPendantAvatarAHint = view.findViewById(R.id.mBtvMultiPendantAvatarAHint)

        mCivMultiPendantAvatarB = view.findViewById(R.id.mCivMultiPendantAvatarB)
        mIvMultiPendantAvatarBHolder = view.findViewById(R.id.mIvMultiPendantAvatarBHolder)
        mViMultiPendantAvatarBMask = view.findViewById(R.id.mViMultiPendantAvatarBMask)
        mViMultiPendantAvatarBMaskReconnection = view.findViewById(R.id.mViMultiPendantAvatarBMaskReconnection)
        mLAvMultiPendantAvatarBRipple = view.findViewById<AutoHeightDefaultAnimationView>(R.id.mLAvMultiPendantAvatarB).apply { forceUseHardwareMode() }
        mBtvMultiPendantAvatarBHint = view.findViewById(R.id.mBtvMultiPendantAvatarBHint)
        mIvMultiPendantAvatarBHint = view.findViewById(R.id.mIvMultiPendantAvatarBHint)
        mRlvMultiPendantAvatarBRemind = view.findViewById(R.id.mRlvMultiPendantAvatarBRemind)

        mFlMultiPendantAvatarANickname = view.findViewById(R.id.mFlMultiPendantAvatarANickname)
        mItvMultiPendantAvatarANickname = view.findViewById(R.id.mItvMultiPendantAvatarANickname)
        mFlMultiPendantAvatarBNickname = view.findViewById(R.id.mFlMultiPendantAvatarBNickname)
        mItvMultiPendantAvatarBNickname = view.findViewById(R.id.mItvMultiPendantAvatarBNickname)
        mTvMultiPendantAvatarBWaitAdd = view.findViewById(R.id.mTvMultiPendantAvatarBWaitAdd)
        mAvatarFollowSingerA = view.findViewById(R.id.mAvatarFollowSingerA)
        mAvatarFollowSingerB = view.findViewById(R.id.mAvatarFollowSingerB)

        mClMultiPendantAvatarARoot = view.findViewById(R.id.mClMultiPendantAvatarARoot)
        mClMultiPendantAvatarBRoot = view.findViewById(R.id.mClMultiPendantAvatarBRoot)
        mLlMultiPendantAvatarALevel = view.findViewById(R.id.mLlMultiPendantAvatarALevel)
        mLlMultiPendantAvatarBLevel = view.findViewById(R.id.mLlMultiPendantAvatarBLevel)

        mLlSingerASingRoot = view.findViewById(R.id.mLlSingerASingRoot)
        mCivSingerASingAvatar = view.findViewById(R.id.mCivSingerASingAvatar)
        mTvSingerASingDesc = view.findViewById(R.id.mTvSingerASingDesc)

        mLlSingerBSingRoot = view.findViewById(R.id.mLlSingerBSingRoot)
        mCivSingerBSingAvatar = view.findViewById(R.id.mCivSingerBSingAvatar)
        mTvSingerBSingDesc = view.findViewById(R.id.mTvSingerBSingDesc)

        mReconnectingAnimViewSingerAL = view.findViewById(R.id.mReconnectingAnimViewSingerAL)
        mReconnectingAnimViewSingerAT = view.findViewById(R.id.mReconnectingAnimViewSingerAT)
        mReconnectingAnimViewSingerAR = view.findViewById(R.id.mReconnectingAnimViewSingerAR)
        mReconnectingAnimViewSingerBL = view.findViewById(R.id.mReconnectingAnimViewSingerBL)
        mReconnectingAnimViewSingerBT = view.findViewById(R.id.mReconnectingAnimViewSingerBT)
        mReconnectingAnimViewSingerBR = view.findViewById(R.id.mReconnectingAnimViewSingerBR)

        mBtvMultiPendantAvatarBReconnection = view.findViewById(R.id.mBtvMultiPendantAvatarBReconnection)

        mImgMuteMicA = view.findViewById(R.id.imgMuteMicA)
        mImgMuteMicB = view.findViewById(R.id.imgMuteMicB)
        mTvMuteMicA = view.findViewById(R.id.tvMuteMicA)
        mTvMuteMicB = view.findViewById(R.id.tvMuteMicB)

        // All six Lottie views loop. The show/hide helpers therefore control them only through
        // play, pause, alpha and visibility.
        mLAvMultiPendantCenterLink.setLoop(true)
        mLAvMultiPendantAvatarABg.setLoop(true)
        mLAvMultiPendantAvatarAInMic.setLoop(true)
        mLAvMultiPendantAvatarBBg.setLoop(true)
        mLAvMultiPendantAvatarBInMic.setLoop(true)
        mLAvMultiPendantAvatarBRipple.setLoop(true)

        // Waits for a layout pass in which the A in-mic view has a width, then removes itself, so
        // the sizing below runs exactly once per view.
        mLAvMultiPendantAvatarAInMic.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Passes with width 0 are skipped and the listener stays registered until a real
                // width arrives.
                if (mLAvMultiPendantAvatarAInMic.width > 0) {
                    mLAvMultiPendantAvatarAInMic.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // Avatar root width is 93/213 of the in-mic view width. For example, 426px
                    // gives 426 * 93 / 213 = 186px, and the height is then 186 * 1.0333333 ≈
                    // 192px.
                    val w = (mLAvMultiPendantAvatarAInMic.width * 93 / 213f).toInt()

                    mAvatarRootW = w
                    mAvatarRootH = (mAvatarRootW * 1.0333333f).toInt()

                    (mClMultiPendantAvatarARoot.layoutParams as ConstraintLayout.LayoutParams).apply {
                        height = mAvatarRootH
                        width = mAvatarRootW
                    }.run {
                        mClMultiPendantAvatarARoot.requestLayout()
                    }

                    (mClMultiPendantAvatarBRoot.layoutParams as ConstraintLayout.LayoutParams).apply {
                        height = mAvatarRootH
                        width = mAvatarRootW
                    }.run {
                        mClMultiPendantAvatarBRoot.requestLayout()
                    }

                    // Holder, reconnect masks and follow views use 0.724 of the root size. With
                    // 192 × 186, that is 139 × 134 after truncation.
                    var mongoliaH = (mAvatarRootH * 0.724f).toInt()
                    var mongoliaW = (mAvatarRootW * 0.724f).toInt()

                    (mIvMultiPendantAvatarBHolder.layoutParams as ConstraintLayout.LayoutParams).apply {
                        height = mongoliaH
                        width = mongoliaW
                    }.run {
                        mIvMultiPendantAvatarBHolder.requestLayout()
                    }

                    (mViMultiPendantAvatarAMaskReconnection.layoutParams as ConstraintLayout.LayoutParams).apply {
                        height = mongoliaH
                        width = mongoliaW
                    }.run {
                        mViMultiPendantAvatarAMaskReconnection.requestLayout()
                    }

                    (mViMultiPendantAvatarBMaskReconnection.layoutParams as ConstraintLayout.LayoutParams).apply {
                        height = mongoliaH
                        width = mongoliaW
                    }.run {
                        mViMultiPendantAvatarBMaskReconnection.requestLayout()
                    }

                    // Both follow views cover the whole avatar root, and setMongoliaWH passes them
                    // the same inner size the masks use.
                    mAvatarFollowSingerA.apply {
                        (layoutParams as ConstraintLayout.LayoutParams).apply {
                            width = mAvatarRootW
                            height = mAvatarRootH
                        }.run {
                            mAvatarFollowSingerA.requestLayout()
                            mAvatarFollowSingerA.setMongoliaWH(mongoliaW, mongoliaH)
                        }
                    }

                    mAvatarFollowSingerB.apply {
                        (layoutParams as ConstraintLayout.LayoutParams).apply {
                            width = mAvatarRootW
                            height = mAvatarRootH
                        }.run {
                            mAvatarFollowSingerB.requestLayout()
                            mAvatarFollowSingerB.setMongoliaWH(mongoliaW, mongoliaH)
                        }
                    }

                    // Runs only after mAvatarRootW is known, because the center link width and
                    // container margins are derived from it.
                    calculateCenterLikedLottie()
                }
            }
        })

        // These click registrations are what creates the lazy mute areas.
        mCivMultiPendantAvatarA.setOnClickListener(mOnBaseClickListener)

        mCivMultiPendantAvatarB.setOnClickListener(mOnBaseClickListener)

        mTvMultiPendantAvatarBWaitAdd.setOnClickListener(mOnBaseClickListener)

        mMuteMicAArea.setOnClickListener(mOnBaseClickListener)

        mMuteMicBArea.setOnClickListener(mOnBaseClickListener)

        // A follow tap reaches the listener only when a listener exists and the matching user is
        // set; otherwise it is dropped.
        mAvatarFollowSingerA.mListener = object : AvatarFollowView.OInFollowClickListener {
            override fun followClick() {
                if (getMSingerBClickListener() != null && userA != null) {
                    getMSingerBClickListener()?.singerAFollow(userA!!)
                }
            }
        }

        mAvatarFollowSingerB.mListener = object : AvatarFollowView.OInFollowClickListener {
            override fun followClick() {
                if (getMSingerBClickListener() != null && userB != null) {
                    getMSingerBClickListener()?.singerBFollow(userB!!)
                }
            }
        }


        // The ripple entity only gets cached here. It plays once setSingBApplyInfo passes it to
        // setSingerBRippleLottie with a positive apply count.
        LottieAnimationManager.ins().generateLocalAnimation(-50, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            override fun onBuildFinished(e: AbsLottieAnimationEntity?) {
                singerBRippleLottie = e
            }
        })

        // Runs before initAttr, so at this point mType is still APPLY and the wait icons have not
        // been read yet.
        reset()
    }


    // Rebuilds singer B's reconnecting animation; it is started only if singer A's was running and got cancelled.
    private fun setReconnectingSingerBStatus() {
        var isRecordPlaying = false
        if (null != mReconnectingSingerBAnimator) {
            isRecordPlaying = mReconnectingSingerAAnimator!!.isRunning
            if (isRecordPlaying) {
                mReconnectingSingerAAnimator!!.cancel()
            }
        }
        // A new set is created on every call: the left arrow swings right, the right arrow swings
        // left, and the top arrow drops while fading. Each loops forever at 800ms per cycle.
        mReconnectingSingerBAnimator = AnimatorSet()
        // Keyframes 0 → offset → 0 return the arrow to rest at the end of each cycle, so the
        // infinite repeat has no visible jump.
        val leftAnimator = ObjectAnimator.ofFloat(mReconnectingAnimViewSingerBL, "translationX", 0f, reconnectingAnimTranslateOffset.toFloat(), 0f)
        leftAnimator.setRepeatCount(ValueAnimator.INFINITE)
        leftAnimator.setDuration(800)
        val rightAnimator = ObjectAnimator.ofFloat(mReconnectingAnimViewSingerBR, "translationX", 0f, -reconnectingAnimTranslateOffset.toFloat(), 0f)
        rightAnimator.setRepeatCount(ValueAnimator.INFINITE)
        rightAnimator.setDuration(800)
        // The top arrow animates two properties in one animator, so the drop and the fade to 0.3
        // alpha stay in step.
        val topAnimator = ObjectAnimator.ofPropertyValuesHolder(mReconnectingAnimViewSingerBT,
                PropertyValuesHolder.ofFloat("translationY", 0f, reconnectingAnimTranslateOffset.toFloat(), 0f),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f, 1f))
        topAnimator.setRepeatCount(ValueAnimator.INFINITE)
        topAnimator.setDuration(800)
        mReconnectingSingerBAnimator!!.playTogether(leftAnimator, rightAnimator, topAnimator)
        if (isRecordPlaying) {
            mReconnectingSingerBAnimator!!.start()
        }
    }


    /**
     * The stored value is read only in calculateCenterLikedLottie as the top margin of both in-mic
     * containers. A call after the first sized layout has no effect until something runs that
     * method again.
     */
    fun setInMicMarginTop(top: Int) {
        mAvatarInMicContainerTop = top
    }

    /**
     * A null entity is ignored completely, even when playNow is true. An entity with the cached id
     * is not prepared again but can still be replayed.
     */
    fun setCenterLinkedLottie(lottieEntity: AbsLottieAnimationEntity?, playNow: Boolean = false) {
        if (null != lottieEntity) {
            // The second argument 0 is passed only on the in-mic, ripple and center paths; the
            // background setters prepare without it.
            if (null == centerLikedLottie || centerLikedLottie!!.getId() != lottieEntity.getId()) {
                centerLikedLottie = lottieEntity
                mLAvMultiPendantCenterLink.prepareLottieAnimation(lottieEntity, 0)
            }
            if (playNow) {
                showCenterLinkedLottie()
            }
        }
    }

    /**
     * Made visible and replayed from the start each time, whatever it was doing before.
     */
    fun showCenterLinkedLottie() {
        mLAvMultiPendantCenterLink.setVisibility(View.VISIBLE)
        mLAvMultiPendantCenterLink.playLottieAnimationAgain()
    }

    /**
     * INVISIBLE keeps its layout space, so the avatars around it do not move.
     */
    fun hideCenterLinkedLottie() {
        mLAvMultiPendantCenterLink.setVisibility(View.INVISIBLE)
        mLAvMultiPendantCenterLink.pauseAnimation()
    }

    /**
     * Prepares the entity if it is new, then applies the current play state: with A singing (type
     * 1) it plays and refreshes the labels, otherwise it stays visible but paused at 0.2 alpha.
     */
    fun setSingerAInMicLottie(lottieEntity: AbsLottieAnimationEntity?) {
        if (null != lottieEntity) {
            if (null == singerAInMicLottie || singerAInMicLottie!!.getId() != lottieEntity.getId()) {
                singerAInMicLottie = lottieEntity
                mLAvMultiPendantAvatarAInMic.prepareLottieAnimation(lottieEntity, 0)
            }
            // This keeps a late-arriving entity consistent with whatever showSingInMic last chose.
            if (mSingerPlayType == 1) {
                showSingerAInMicLottie()
                showWhoseSinging(1)
            } else {
                setSingerAInMicLottieAlpha()
            }
        }
    }

    /**
     * Sets A as the singer, shows the in-mic effect at full alpha, starts it only if it is not
     * already running, and starts A's background glow.
     */
    fun showSingerAInMicLottie() {
        mSingerPlayType = 1
        mLAvMultiPendantAvatarAInMic.setVisibility(View.VISIBLE)
        mLAvMultiPendantAvatarAInMic.setAlpha(1f)
        if (!mLAvMultiPendantAvatarAInMic.isRunning()) {
            mLAvMultiPendantAvatarAInMic.playLottieAnimationAgain()
        }
        showSingerABgLottie()
    }

    /**
     * The dimmed state: still visible, paused, at alphaX (0.2 by default). It always hides A's
     * background glow as well.
     */
    fun setSingerAInMicLottieAlpha(alphaX: Float = 0.2f) {
        mLAvMultiPendantAvatarAInMic.setVisibility(View.VISIBLE)
        mLAvMultiPendantAvatarAInMic.pauseAnimation()
        mLAvMultiPendantAvatarAInMic.setAlpha(alphaX)
        hideSingerABgLottie()
    }

    /**
     * Same id caching as the in-mic setter. The glow is shown only when A is the current singer
     * and hidden (GONE) otherwise.
     */
    fun setSingerABgLottie(lottieEntity: AbsLottieAnimationEntity?) {
        if (null != lottieEntity) {
            if (null == singerABgLottie || singerABgLottie!!.getId() != lottieEntity.getId()) {
                singerABgLottie = lottieEntity
                mLAvMultiPendantAvatarABg.prepareLottieAnimation(lottieEntity)
            }
            if (mSingerPlayType == 1) {
                showSingerABgLottie()
            } else {
                hideSingerABgLottie()
            }
        }
    }

    /**
     * Also sets the play type to 1, so calling it alone marks A as the singer.
     */
    private fun showSingerABgLottie() {
        mSingerPlayType = 1
        mLAvMultiPendantAvatarABg.setVisibility(View.VISIBLE)
        mLAvMultiPendantAvatarABg.setAlpha(1f)
        if (!mLAvMultiPendantAvatarABg.isAnimating()) {
            mLAvMultiPendantAvatarABg.playLottieAnimationAgain()
        }
    }

    /**
     * GONE, unlike the INVISIBLE used elsewhere, so the glow takes no layout space while hidden.
     */
    fun hideSingerABgLottie() {
        mLAvMultiPendantAvatarABg.pauseAnimation()
        mLAvMultiPendantAvatarABg.setVisibility(View.GONE)
    }

    /**
     * The B mirror of setSingerAInMicLottie: it plays and refreshes labels when type is 2 and dims
     * to 0.2 otherwise.
     */
    fun setSingerBInMicLottie(lottieEntity: AbsLottieAnimationEntity?) {
        if (null != lottieEntity) {
            if (null == singerBInMicLottie || singerBInMicLottie!!.getId() != lottieEntity.getId()) {
                singerBInMicLottie = lottieEntity
                mLAvMultiPendantAvatarBInMic.prepareLottieAnimation(lottieEntity, 0)
            }
            if (mSingerPlayType == 2) {
                showSingerBInMicLottie()
                showWhoseSinging(2)
            } else {
                setSingerBInMicLottieAlpha()
            }
        }
    }

    /**
     * Sets B as the singer, plays B's in-mic effect at full alpha if not running, and starts B's
     * glow.
     */
    fun showSingerBInMicLottie() {
        mSingerPlayType = 2
        mLAvMultiPendantAvatarBInMic.setVisibility(View.VISIBLE)
        mLAvMultiPendantAvatarBInMic.setAlpha(1f)
        if (!mLAvMultiPendantAvatarBInMic.isRunning()) {
            mLAvMultiPendantAvatarBInMic.playLottieAnimationAgain()
        }
        showSingerBBgLottie()
    }

    /**
     * Dims B's in-mic effect to alphaX and hides B's glow. singerBPrepareDuet and singerBAddDuet
     * use it when A is already singing.
     */
    fun setSingerBInMicLottieAlpha(alphaX: Float = 0.2f) {
        mLAvMultiPendantAvatarBInMic.setVisibility(View.VISIBLE)
        mLAvMultiPendantAvatarBInMic.pauseAnimation()
        mLAvMultiPendantAvatarBInMic.setAlpha(alphaX)
        hideSingerBBgLottie()
    }


    /**
     * Shows and plays B's glow only when the current type is 2 and hides it otherwise; an
     * unchanged id is not prepared again.
     */
    fun setSingerBBgLottie(lottieEntity: AbsLottieAnimationEntity?) {
        if (null != lottieEntity) {
            if (null == singerBBgLottie || singerBBgLottie!!.getId() != lottieEntity.getId()) {
                singerBBgLottie = lottieEntity
                mLAvMultiPendantAvatarBBg.prepareLottieAnimation(lottieEntity)
            }
            if (mSingerPlayType == 2) {
                showSingerBBgLottie()
            } else {
                hideSingerBBgLottie()
            }
        }
    }

    /**
     * Marks B as the singer. Alpha is left as it was; the view is only made visible and started if
     * idle.
     */
    fun showSingerBBgLottie() {
        mSingerPlayType = 2
        mLAvMultiPendantAvatarBBg.setVisibility(View.VISIBLE)
        if (!mLAvMultiPendantAvatarBBg.isAnimating()) {
            mLAvMultiPendantAvatarBBg.playLottieAnimationAgain()
        }
    }

    /**
     * Pauses before hiding so the looping glow does not keep running while GONE.
     */
    private fun hideSingerBBgLottie() {
        mLAvMultiPendantAvatarBBg.pauseAnimation()
        mLAvMultiPendantAvatarBBg.setVisibility(View.GONE)
    }


    /**
     * Kept at runtime and placed on ints that are expected to hold one of the MultiPendantType
     * constants, such as mType and setSingerAInfo's type parameter.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
    annotation class MultiPendantTypeDef


    /**
     * Requests the default entities for the center link, both in-mic effects, both glows and the B
     * ripple, and sends each callback result to the matching setter or cache field.
     */
    fun setDefaultLottie() {
        LottieAnimationManager.ins().generateLocalAnimation(-51, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            override fun onBuildFinished(lottieEntity: AbsLottieAnimationEntity) {
                setCenterLinkedLottie(lottieEntity, true)
            }
        })
        LottieAnimationManager.ins().generateLocalAnimation(-53, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            override fun onBuildFinished(lottieEntity: AbsLottieAnimationEntity) {

                setSingerAInMicLottie(lottieEntity)
            }
        })
        LottieAnimationManager.ins().generateLocalAnimation(-53, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            override fun onBuildFinished(lottieEntity: AbsLottieAnimationEntity) {
                setSingerBInMicLottie(lottieEntity)
            }
        })
        LottieAnimationManager.ins().generateLocalAnimation(-49, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            override fun onBuildFinished(lottieEntity: AbsLottieAnimationEntity) {
                setSingerABgLottie(lottieEntity)
            }
        })
        LottieAnimationManager.ins().generateLocalAnimation(-52, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            override fun onBuildFinished(lottieEntity: AbsLottieAnimationEntity) {
                setSingerBBgLottie(lottieEntity)
            }
        })
        LottieAnimationManager.ins().generateLocalAnimation(-50, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            override fun onBuildFinished(lottieEntity: AbsLottieAnimationEntity) {

                singerBRippleLottie = lottieEntity

            }
        })

        // These four lines run after the requests are issued. They override any visibility a
        // setter has already applied; a setter whose callback arrives later sets visibility
        // itself.
        mLAvMultiPendantAvatarABg.visibility = View.INVISIBLE
        mLAvMultiPendantAvatarBBg.visibility = View.INVISIBLE
        mLAvMultiPendantAvatarAInMic.visibility = View.INVISIBLE
        mLAvMultiPendantAvatarBInMic.visibility = View.INVISIBLE
    }

    /**
     * The invite text is refreshed only while B's seat is empty, because setSingerBWaitAdd would
     * otherwise show the invite over a seated singer.
     */
    fun updateType(type: Int) {
        this.mType = type
        if (userB == null) {
            setSingerBWaitAdd()
        }
    }

    /**
     * Full reset followed by loading A. reset clears user B too, so callers must set B again
     * afterwards.
     */
    fun setSingerAInfo(user: BaseUserEntity?, pendantUrl: String?, @MultiPendantTypeDef type: Int) {
        // reset runs first so it sees the old type. The setSingerBWaitAdd call at the end redoes
        // the invite text with the new type.
        reset()
        this.mType = type
        userA = user
        pendantUrlA = pendantUrl

        // Nobody is singing now, and A's in-mic effect and glow stay hidden until showSingInMic or
        // a Lottie setter shows them.
        mSingerPlayType = 0
        mLAvMultiPendantAvatarAInMic?.visibility = View.INVISIBLE
        mLAvMultiPendantAvatarABg?.visibility = View.INVISIBLE

        user?.let {
            mCivMultiPendantAvatarA.displayAvatarAndPendant(it.portrait, pendantUrl)
            mBtvMultiPendantAvatarAHint?.visibility = View.GONE
            mItvMultiPendantAvatarANickname?.setNickname(it)
            mVlvMultiPendantAvatarALevel?.setUserLevel(it.level)

            // The small singing-label avatar uses the shared optionImg, so it shows the default
            // portrait while loading or when the portrait is missing.
            ImageLoader.ins().displayImage(it.portrait, mCivSingerASingAvatar, optionImg)
        }

        // B is put into the empty-seat look: transparent avatar with no pendant, visible holder
        // and light mask, transparent ripple, no remind count, and a visible hint icon.
        mLAvMultiPendantAvatarBInMic.visibility = View.INVISIBLE
        mLAvMultiPendantAvatarBBg.visibility = View.INVISIBLE
        mCivMultiPendantAvatarB.visibility = View.VISIBLE
        mCivMultiPendantAvatarB.clearPendant()
        mCivMultiPendantAvatarB.displayAvatarByCustomOptions(null, null)
        mCivMultiPendantAvatarB.alpha = 0f
        mIvMultiPendantAvatarBHolder.visibility = View.VISIBLE
        mIvMultiPendantAvatarBHolder.alpha = 1f
        ImageLoader.ins().displayImage("", mIvMultiPendantAvatarBHolder)
        mViMultiPendantAvatarBMask.visibility = View.VISIBLE
        mViMultiPendantAvatarBMask.background = ContextCompat.getDrawable(mViMultiPendantAvatarBMask.context, R.drawable.circle_white_10)
        mViMultiPendantAvatarBMask.alpha = 1f
        mLAvMultiPendantAvatarBRipple.visibility = View.VISIBLE
        mLAvMultiPendantAvatarBRipple.alpha = 0f
        mBtvMultiPendantAvatarBHint.visibility = View.GONE
        mRlvMultiPendantAvatarBRemind.visibility = View.GONE
        mIvMultiPendantAvatarBHint.visibility = View.VISIBLE
        mIvMultiPendantAvatarBHint.alpha = 1f

        // Only type 3 shows the "waiting for check" icon; every other type shows the "waiting to add" icon
        when (mType) {
            0 -> {
                mIvMultiPendantAvatarBHint.setImageDrawable(mSingerBWaitAddTipIconDrawable)
            }
            2 -> {
                mIvMultiPendantAvatarBHint.setImageDrawable(mSingerBWaitAddTipIconDrawable)
            }
            3 -> {
                mIvMultiPendantAvatarBHint.setImageDrawable(mSingerBWaitCheckTipIconDrawable)
            }
            4 -> {
                mIvMultiPendantAvatarBHint.setImageDrawable(mSingerBWaitAddTipIconDrawable)
            }
            else -> mIvMultiPendantAvatarBHint.setImageDrawable(mSingerBWaitAddTipIconDrawable)
        }

        mLlMultiPendantAvatarBLevel.visibility = View.VISIBLE
        mLlMultiPendantAvatarBLevel.alpha = 0f
        mItvMultiPendantAvatarBNickname?.visibility = View.VISIBLE
        mVlvMultiPendantAvatarALevel?.visibility = View.VISIBLE

        // Must come after mType is assigned above so the invite text matches the new type.
        setSingerBWaitAdd()
    }

    /**
     * Calls on the same view are serialised. The isRippleLottieRunning check keeps a repeated
     * playNow=true from restarting the ripple until it has been stopped.
     */
    @Synchronized
    fun setSingerBRippleLottie(lottieEntity: AbsLottieAnimationEntity?, playNow: Boolean) {
        if (lottieEntity != null) {
            if (!mLAvMultiPendantAvatarBRipple.isSameEntity(lottieEntity)) {
                mLAvMultiPendantAvatarBRipple.prepareLottieAnimation(lottieEntity, 0)
            }
            if (playNow) {
                mLAvMultiPendantAvatarBRipple.visibility = View.VISIBLE
                mLAvMultiPendantAvatarBRipple.alpha = 1f
                // Both the view's own running state and the flag must say idle before a replay
                // starts.
                if (!mLAvMultiPendantAvatarBRipple.isRunning && !isRippleLottieRunning) {
                    isRippleLottieRunning = true

                    mLAvMultiPendantAvatarBRipple.playLottieAnimationAgain()
                }
            } else {
                // When playNow is false the ripple stays VISIBLE at alpha 0 and paused, rather
                // than GONE, so a later play only needs alpha and a restart.
                mLAvMultiPendantAvatarBRipple.visibility = View.VISIBLE
                mLAvMultiPendantAvatarBRipple.alpha = 0f
                isRippleLottieRunning = false
                mLAvMultiPendantAvatarBRipple.pauseAnimation()
            }
        }
    }


    /**
     * Shows A's reconnecting look with the given hint text.
     */
    fun singerADisconnect(hintRes: Int) {
        singerAStatus(false, hintRes)
    }

    /**
     * Hides A's reconnecting look. The string passed here is never displayed, because the
     * connected branch only hides the hint.
     */
    fun singerAReconnect() {
        singerAStatus(true, R.string.room_reconnecting)
    }

    /**
     * Draws B's empty seat for the apply flow. applyNum > 0 means pending applications: dark mask,
     * no hint icon, the count in the remind lamp and a playing ripple. 0 keeps the light mask, the
     * icon and a stopped ripple.
     */
    @Synchronized
    fun setSingBApplyInfo(avatarUrl: String?, applyNum: Int = 0) {
        mCivMultiPendantAvatarB.visibility = View.VISIBLE
        mCivMultiPendantAvatarB.clearPendant()
        mCivMultiPendantAvatarB.displayAvatarByCustomOptions(null, null)
        mCivMultiPendantAvatarB.alpha = 0f

        mIvMultiPendantAvatarBHolder.visibility = View.VISIBLE
        mIvMultiPendantAvatarBHolder.alpha = 1f

        mViMultiPendantAvatarBMask.visibility = View.VISIBLE
        // Example: applyNum 3 picks circle_black_50 and hides the hint icon; applyNum 0 picks
        // circle_white_10 and shows it.
        mViMultiPendantAvatarBMask.background = ContextCompat.getDrawable(mViMultiPendantAvatarBMask.context, if (applyNum > 0) R.drawable.circle_black_50 else R.drawable.circle_white_10)
        mViMultiPendantAvatarBMask.alpha = 1f

        mLAvMultiPendantAvatarBRipple.visibility = View.VISIBLE
        mLAvMultiPendantAvatarBRipple.alpha = 0f

        mBtvMultiPendantAvatarBHint.visibility = View.GONE

        // Only type 3 gets the check icon here; every other type gets the add icon.
        mIvMultiPendantAvatarBHint.visibility = if (applyNum > 0) View.GONE else View.VISIBLE
        when (mType) {
            3 -> {
                mIvMultiPendantAvatarBHint.setImageDrawable(mSingerBWaitCheckTipIconDrawable)
            }
            else -> {
                mIvMultiPendantAvatarBHint.setImageDrawable(mSingerBWaitAddTipIconDrawable)
            }
        }

        mLlMultiPendantAvatarBLevel.visibility = View.VISIBLE
        mLlMultiPendantAvatarBLevel.alpha = 0f

        mItvMultiPendantAvatarBNickname.visibility = View.VISIBLE
        mVlvMultiPendantAvatarBLevel.visibility = View.VISIBLE
        setSingerBWaitAdd()
        // A null or empty URL leaves the holder INVISIBLE even though it was made visible above;
        // otherwise the image loads with optionImg.
        if (avatarUrl.isNullOrEmpty()) {
            mIvMultiPendantAvatarBHolder.visibility = View.INVISIBLE
            ImageLoader.ins().displayImage("", mIvMultiPendantAvatarBHolder)
        } else {
            mIvMultiPendantAvatarBHolder.visibility = View.VISIBLE
            ImageLoader.ins().displayImage(avatarUrl, mIvMultiPendantAvatarBHolder, optionImg)
        }

        mRlvMultiPendantAvatarBRemind.alpha = 1f
        // Example: applyNum 3 shows the lamp styled by mRemindLampEnum with text "3". Zero or
        // negative counts hide it.
        if (applyNum > 0) {
            mRlvMultiPendantAvatarBRemind.setRemindLampType(mRemindLampEnum)
            mRlvMultiPendantAvatarBRemind.visibility = View.VISIBLE
            mRlvMultiPendantAvatarBRemind.text = applyNum.toString()
        } else {
            mRlvMultiPendantAvatarBRemind.visibility = View.GONE
        }

        // Alpha is raised to 1 here, but when a ripple entity is cached, setSingerBRippleLottie
        // then leaves it at 1 and plays for a positive count, or sets it to 0 and pauses for zero.
        mLAvMultiPendantAvatarBRipple.visibility = View.VISIBLE
        mLAvMultiPendantAvatarBRipple.alpha = 1f
        // singerBRippleLottie may still be null if its generation callback has not run, in which
        // case the call does nothing.
        setSingerBRippleLottie(singerBRippleLottie, applyNum > 0)
    }

    /**
     * Empties B's seat without touching A: follow overlay reset, fade ended, user and pendant
     * cleared, the empty-seat look, B's in-mic entity cleared, labels hidden and isMuteLamping
     * back to true.
     */
    fun clearSingerB() {
        setAvatarFollowSingerBReset2NormalStatus()
        // end() jumps the fade to its final values and fires its end listener, which clears the
        // ripple, before the seat is redrawn below.
        mSingerBAvatarToggleAnim?.end()
        isRippleLottieRunning = false
        userB = null
        pendantUrlB = null

        mLAvMultiPendantAvatarBInMic.visibility = View.INVISIBLE

        mLAvMultiPendantAvatarBBg.visibility = View.INVISIBLE

        mCivMultiPendantAvatarB.visibility = View.VISIBLE
        mCivMultiPendantAvatarB.clearPendant()
        mCivMultiPendantAvatarB.displayAvatarByCustomOptions(null, null)
        mCivMultiPendantAvatarB.alpha = 0f

        mIvMultiPendantAvatarBHolder.visibility = View.VISIBLE
        mIvMultiPendantAvatarBHolder.alpha = 1f

        ImageLoader.ins().displayImage("", mIvMultiPendantAvatarBHolder)

        mViMultiPendantAvatarBMask.visibility = View.VISIBLE
        mViMultiPendantAvatarBMask.background = ContextCompat.getDrawable(mViMultiPendantAvatarBMask.context, R.drawable.circle_white_10)
        mViMultiPendantAvatarBMask.alpha = 1f

        mLAvMultiPendantAvatarBRipple.visibility = View.VISIBLE
        mLAvMultiPendantAvatarBRipple.alpha = 0f

        mBtvMultiPendantAvatarBHint.visibility = View.GONE

        mRlvMultiPendantAvatarBRemind.visibility = View.GONE

        mIvMultiPendantAvatarBHint.visibility = View.VISIBLE
        mIvMultiPendantAvatarBHint.alpha = 1f
        when (mType) {
            0 -> {
                mIvMultiPendantAvatarBHint.setImageDrawable(mSingerBWaitAddTipIconDrawable)
            }
            1 -> {
                mIvMultiPendantAvatarBHint.setImageDrawable(mSingerBWaitAddTipIconDrawable)

            }
            2 -> {
                mIvMultiPendantAvatarBHint.setImageDrawable(mSingerBWaitAddTipIconDrawable)

            }
            3 -> {
                mIvMultiPendantAvatarBHint.setImageDrawable(mSingerBWaitCheckTipIconDrawable)

            }
            4 -> {
                mIvMultiPendantAvatarBHint.setImageDrawable(mSingerBWaitAddTipIconDrawable)

            }
            5 -> {
                mIvMultiPendantAvatarBHint.setImageDrawable(mSingerBWaitAddTipIconDrawable)

            }
            else -> {
                mIvMultiPendantAvatarBHint.setImageDrawable(mSingerBWaitAddTipIconDrawable)
            }
        }

        mLlMultiPendantAvatarBLevel.visibility = View.VISIBLE
        mLlMultiPendantAvatarBLevel.alpha = 0f

        mItvMultiPendantAvatarBNickname.visibility = View.VISIBLE

        mVlvMultiPendantAvatarBLevel.visibility = View.VISIBLE
        setSingerBWaitAdd()
        // Only B's in-mic entity is cleared; A's effect and both glow entities stay cached.
        clearSingerBInMicLottie()
        clearWhoseSinging()
        // After this, the labels stay hidden until the host calls setIsMuteLamping(false) again.
        isMuteLamping = true
    }
    /**
     * isConnect false shows the dark oval mask, the three arrows with images, the running arrow
     * animation and hintRes on A's hint. true hides and clears all of these and ends the
     * animation.
     */
    private fun singerAStatus(isConnect: Boolean, @StringRes hintRes: Int) {
        if (isConnect) {
            mViMultiPendantAvatarAMaskReconnection.visibility = View.GONE
            mReconnectingAnimViewSingerAL.setImageDrawable(null)
            mReconnectingAnimViewSingerAT.setImageDrawable(null)
            mReconnectingAnimViewSingerAR.setImageDrawable(null)
            mReconnectingAnimViewSingerAL.visibility = View.GONE
            mReconnectingAnimViewSingerAT.visibility = View.GONE
            mReconnectingAnimViewSingerAR.visibility = View.GONE
            // end() only when running, so a connected call on an idle seat does not touch the
            // animator.
            mReconnectingSingerAAnimator?.takeIf { it.isRunning }?.end()
            mBtvMultiPendantAvatarAHint.apply {
                alpha = 1.0f
                visibility = GONE
            }
        } else {
            // The mask is re-skinned on every disconnect call. Its visibility doubles as the
            // reconnecting flag read in onAttachedToWindow.
            mViMultiPendantAvatarAMaskReconnection.let {
                it.visibility = View.VISIBLE
                it.background = ContextCompat.getDrawable(it.context, R.drawable.shape_solid_black70_stroke_none_oval)
            }
            mReconnectingAnimViewSingerAL.setImageResource(R.drawable.home_room_network_left)
            mReconnectingAnimViewSingerAT.setImageResource(R.drawable.home_room_network_up)
            mReconnectingAnimViewSingerAR.setImageResource(R.drawable.home_room_network_right)
            mReconnectingAnimViewSingerAL.visibility = View.VISIBLE
            mReconnectingAnimViewSingerAT.visibility = View.VISIBLE
            mReconnectingAnimViewSingerAR.visibility = View.VISIBLE
            // Started only if not already running, so repeated disconnect calls do not restart the
            // arrow cycle.
            mReconnectingSingerAAnimator?.takeIf { !it.isRunning }?.start()
            mBtvMultiPendantAvatarAHint.apply {
                alpha = 1.0f
                visibility = View.VISIBLE
                setText(hintRes)
            }
        }
    }

    fun singerBDisconnect(@StringRes hintRes: Int) {
        singerBStatus(false, hintRes)
    }

    fun singerBReconnect() {
        singerBStatus(true, R.string.room_duet_check_requested)
    }

    /**
     * The B mirror of singerAStatus. B has its own reconnection text view, and its regular hint
     * returns on reconnect only while isApplying is true.
     */
    private fun singerBStatus(isConnect: Boolean, @StringRes hintRes: Int) {
        if (isConnect) {
            mViMultiPendantAvatarBMaskReconnection.visibility = View.GONE
            mReconnectingAnimViewSingerBL.setImageDrawable(null)
            mReconnectingAnimViewSingerBT.setImageDrawable(null)
            mReconnectingAnimViewSingerBR.setImageDrawable(null)
            mReconnectingAnimViewSingerBL.visibility = View.GONE
            mReconnectingAnimViewSingerBT.visibility = View.GONE
            mReconnectingAnimViewSingerBR.visibility = View.GONE
            mReconnectingSingerBAnimator?.takeIf { it.isRunning }?.end()
            mBtvMultiPendantAvatarBReconnection.apply {
                alpha = 1.0f
                visibility = GONE
            }
            mBtvMultiPendantAvatarBHint.apply {
                alpha = 1.0f
                // Example: after setSingerRole(true, url), singerBReconnect shows "request
                // checked" again. With isApplying false the hint stays GONE.
                if (isApplying) {
                    visibility = View.VISIBLE
                    setText(hintRes)
                } else {
                    visibility = GONE
                }
            }
        } else {
            mViMultiPendantAvatarBMaskReconnection.let {
                it.visibility = View.VISIBLE
                it.background = ContextCompat.getDrawable(it.context, R.drawable.shape_solid_black70_stroke_none_oval)
                it.alpha = 1.0f
            }
            mReconnectingAnimViewSingerBL.setImageResource(R.drawable.home_room_network_left)
            mReconnectingAnimViewSingerBT.setImageResource(R.drawable.home_room_network_up)
            mReconnectingAnimViewSingerBR.setImageResource(R.drawable.home_room_network_right)
            mReconnectingAnimViewSingerBL.visibility = View.VISIBLE
            mReconnectingAnimViewSingerBT.visibility = View.VISIBLE
            mReconnectingAnimViewSingerBR.visibility = View.VISIBLE
            mReconnectingSingerBAnimator?.takeIf { !it.isRunning }?.start()
            mBtvMultiPendantAvatarBReconnection.apply {
                alpha = 1.0f
                visibility = View.VISIBLE
                setText(hintRes)
            }
            mBtvMultiPendantAvatarBHint.apply {
                visibility = GONE
            }
        }
        // Runs in both branches, so after any status change B's hint icon is GONE until a
        // seat-reset method shows it again.
        mIvMultiPendantAvatarBHint.visibility = View.GONE
    }

    /**
     * Refreshes A's avatar, pendant, nickname and level without reset. A null user still replaces
     * userA and the pendant URL but leaves the widgets unchanged.
     */
    fun updateSingerABaseInfo(user: BaseUserEntity?, pendantUrl: String? = null) {
        this.userA = user
        this.pendantUrlA = pendantUrl
        user?.apply {
            mCivMultiPendantAvatarA.displayAvatarAndPendant(portrait, pendantUrl)
            mBtvMultiPendantAvatarAHint.visibility = GONE
            mItvMultiPendantAvatarANickname.setNickname(this)
            mVlvMultiPendantAvatarALevel.setUserLevel(this.level)
        }
    }

    /**
     * Seats B in the preparing state: fills B's widgets, sets the dark mask and the preparing
     * hint, then runs the toggle with zero-length fades for the hide parts.
     */
    fun singerBPrepareDuet(user: BaseUserEntity?, pendantUrl: String?) {
        isApplying = false
        userB = user
        pendantUrlB = pendantUrl
        if (user != null) {
            mCivMultiPendantAvatarB.displayAvatarAndPendant(user.portrait, pendantUrl)
            mItvMultiPendantAvatarBNickname.setNickname(user)
            mVlvMultiPendantAvatarBLevel.setUserLevel(user.level)
            ImageLoader.ins().displayImage(user.portrait, mCivSingerBSingAvatar, optionImg)
        }
        // Mask and hint start at alpha 0. The toggle animates them to 1 with duration 0, so they
        // appear at once while the avatar and level fade in over 400ms.
        mViMultiPendantAvatarBMask.alpha = 0F
        mViMultiPendantAvatarBMask.visibility = View.VISIBLE
        mViMultiPendantAvatarBMask.background = ContextCompat.getDrawable(
            mViMultiPendantAvatarBMask.context,
            R.drawable.circle_black_50
        )
        mBtvMultiPendantAvatarBHint.alpha = 0F
        mBtvMultiPendantAvatarBHint.visibility = View.VISIBLE
        mBtvMultiPendantAvatarBHint.setText(R.string.room_duet_deputy_preparing_hint)

        // 副唱准备动画
        singerBToggleAnim(true)
        // If A is already singing, B's in-mic effect is dimmed and B's glow hidden so only A looks
        // active.
        if (mSingerPlayType == 1) {
            setSingerBInMicLottieAlpha()
        }
    }

    /**
     * Seats B for real: fills B's widgets and runs the 400ms toggle that fades out every
     * empty-seat element and fades in the avatar and level.
     */
    fun singerBAddDuet(user: BaseUserEntity?, pendantUrl: String? = null) {
        isApplying = false
        userB = user
        pendantUrlB = pendantUrl
        if (user != null) {
            mCivMultiPendantAvatarB.displayAvatarAndPendant(user.portrait, pendantUrl)
            mItvMultiPendantAvatarBNickname.setNickname(user)
            mVlvMultiPendantAvatarBLevel.setUserLevel(user.level)

            ImageLoader.ins().displayImage(user.portrait, mCivSingerBSingAvatar, optionImg)
        }
        // Unlike the preparing path, the mask and hint fade to 0 here as well.
        singerBToggleAnim(false)
        if (mSingerPlayType == 1) {
            setSingerBInMicLottieAlpha()
        }
        // Both users may now be set, so the labels are refreshed for the current singer.
        showWhoseSinging(mSingerPlayType)
    }

    /**
     * Builds one AnimatorSet in which all nine alpha animators start together, each from the
     * view's current alpha.
     */
    private fun singerBToggleAnim(isDeputyPreparing: Boolean) {
        // Ending the previous set first fires its end listener while it is still the current one,
        // so that listener nulls the field before the new set is assigned on the next line.
        mSingerBAvatarToggleAnim?.end()
        mSingerBAvatarToggleAnim = AnimatorSet()

        // Example: preparing gives 0ms for the seven hide/show fades and 400ms for the avatar and
        // level; joining gives 400ms for all nine.
        val duration = if (isDeputyPreparing) {
            0L
        } else {
            400L
        }
        val holderAnim = ObjectAnimator.ofFloat(mIvMultiPendantAvatarBHolder, "alpha", mIvMultiPendantAvatarBHolder.alpha, 0F).apply {
                setDuration(duration)
            }
        // Preparing drives the mask and the hint text to 1; joining drives them to 0.
        val maskAnim = ObjectAnimator.ofFloat(mViMultiPendantAvatarBMask, "alpha", mViMultiPendantAvatarBMask.alpha, if (isDeputyPreparing) 1F else 0F).apply {
                setDuration(duration)
            }
        val rippleAnim = ObjectAnimator.ofFloat(mLAvMultiPendantAvatarBRipple, "alpha", mLAvMultiPendantAvatarBRipple.alpha, 0F).apply {
                setDuration(duration)
            }
        val hintAnim = ObjectAnimator.ofFloat(mBtvMultiPendantAvatarBHint, "alpha", mBtvMultiPendantAvatarBHint.alpha, if (isDeputyPreparing) 1F else 0F).apply {
                setDuration(duration)
            }
        val remindAnim = ObjectAnimator.ofFloat(mRlvMultiPendantAvatarBRemind, "alpha", mRlvMultiPendantAvatarBRemind.alpha, 0F).apply {
                setDuration(duration)
            }
        val waitAddAnim = ObjectAnimator.ofFloat(mTvMultiPendantAvatarBWaitAdd, "alpha", mTvMultiPendantAvatarBWaitAdd.alpha, 0F).apply {
                setDuration(duration)
            }
        val hintImageAnim = ObjectAnimator.ofFloat(mIvMultiPendantAvatarBHint, "alpha", mIvMultiPendantAvatarBHint.alpha, 0F).apply {
                setDuration(duration)
            }
        // The avatar and level always fade in over 400ms, whichever path called this.
        val avatarAnim = ObjectAnimator.ofFloat(mCivMultiPendantAvatarB, "alpha", mCivMultiPendantAvatarB.alpha, 1F).apply {
                setDuration(400)
            }
        val levelAnim = ObjectAnimator.ofFloat(mLlMultiPendantAvatarBLevel, "alpha", mLlMultiPendantAvatarBLevel.alpha, 1F).apply {
                setDuration(400)
            }
        // play(...).with(...) starts every animator at the same moment; nothing here is chained
        // one after another.
        mSingerBAvatarToggleAnim!!.play(holderAnim)
            .with(maskAnim)
            .with(rippleAnim)
            .with(hintAnim)
            .with(remindAnim)
            .with(waitAddAnim)
            .with(hintImageAnim)
            .with(avatarAnim)
            .with(levelAnim)
        // On end, listeners are removed so the set fires only once. The B ripple is cleared and
        // its running flag dropped, so a later ripple must be prepared again.
        mSingerBAvatarToggleAnim!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                // The identity check stops an old set that ends late from nulling a newer set
                // stored in the field.
                if (animation == mSingerBAvatarToggleAnim) {
                    mSingerBAvatarToggleAnim = null
                }
                mLAvMultiPendantAvatarBRipple.clear()
                isRippleLottieRunning = false
            }
        })
        mSingerBAvatarToggleAnim!!.start()
    }

    /**
     * Replaces B's user and pendant and refreshes the widgets, with no animation and no change to
     * masks or hints.
     */
    fun updateSingerBInfo(user: BaseUserEntity?, pendantUrl: String? = null) {
        userB = user
        pendantUrlB = pendantUrl
        if (user != null) {
            mCivMultiPendantAvatarB.displayAvatarAndPendant(user.portrait, pendantUrl)
            mItvMultiPendantAvatarBNickname.setNickname(user)
            mVlvMultiPendantAvatarBLevel.setUserLevel(user.level)
        }
    }

    /**
     * isApplying true turns the B button into "cancel request", shows the applicant's image if
     * given, the "request checked" hint and a dark mask, and hides the icon. false restores the
     * empty invite seat.
     */
    fun setSingerRole(isApplying: Boolean, mAvatarUrl: String?) {
        this.isApplying = isApplying
        if (isApplying) {
            mTvMultiPendantAvatarBWaitAdd.apply {
                setText(R.string.room_duet_cancel_request)
                background = ContextCompat.getDrawable(context, R.drawable.shape_solid_white_10_stroke_none_radius_12_5dp)
            }

            // An empty URL hides the holder instead of loading an image.
            with(mIvMultiPendantAvatarBHolder) {
                if (mAvatarUrl.isNullOrEmpty()) {
                    visibility = View.INVISIBLE
                    ImageLoader.ins().displayImage("", this)
                } else {
                    visibility = View.VISIBLE
                    ImageLoader.ins().displayImage(mAvatarUrl, this, optionImg)
                }
            }

            with(mBtvMultiPendantAvatarBHint) {
                visibility = View.VISIBLE
                alpha = 1f
                setText(R.string.room_duet_check_requested)
            }

            mViMultiPendantAvatarBMask.apply {
                visibility = View.VISIBLE
                background = ContextCompat.getDrawable(context, R.drawable.circle_black_50)
                alpha = 1f
            }

            mIvMultiPendantAvatarBHint.visibility = View.GONE
        } else {
            // The false branch resets the holder and mask, shows the add icon whatever the type
            // is, and redraws the invite text for the current mType.
            mBtvMultiPendantAvatarBHint.visibility = View.GONE
            mIvMultiPendantAvatarBHolder.apply {
                visibility = View.VISIBLE
                alpha = 1f
                ImageLoader.ins().displayImage("", this)
            }
            mViMultiPendantAvatarBMask.apply {
                visibility = View.VISIBLE
                background = ContextCompat.getDrawable(context, R.drawable.circle_white_10)
                alpha = 1f
            }
            mIvMultiPendantAvatarBHint.apply {
                visibility = View.VISIBLE
                alpha = 1f
                setImageDrawable(mSingerBWaitAddTipIconDrawable)
            }
            setSingerBWaitAdd()
        }
    }

    fun showSingerAInMic() {
        showSingInMic(true)
    }

    fun showSingerBInMic() {
        showSingInMic(false)
    }
    /**
     * Sets the singer, switches the glows, and gives the singer's in-mic effect full alpha
     * (replayed if idle) while pausing the other at 0.2. B's parts are touched only when userB is
     * set.
     */
    fun showSingInMic(isSHowSingerAInMic: Boolean) {
        mSingerPlayType = if (isSHowSingerAInMic) 1 else 2

        showSingBg(isSHowSingerAInMic)

        mLAvMultiPendantAvatarAInMic.apply {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
            if (isSHowSingerAInMic) {
                alpha = 1f
                if (!isRunning) {
                    // 当前没有播放，重播动画
                    playLottieAnimationAgain()
                }
            } else {
                pauseAnimation()
                alpha = 0.2f
            }
        }
        // With no B seated, B's in-mic view stays INVISIBLE and the method returns before
        // showWhoseSinging, which would return anyway without userB.
        if (userB == null) {
            mLAvMultiPendantAvatarBInMic.visibility = View.INVISIBLE
            return
        } else {
            mLAvMultiPendantAvatarBInMic.apply {
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
                if (isSHowSingerAInMic) {
                    pauseAnimation()
                    alpha = 0.2f
                } else {
                    alpha = 1f
                    if (!isRunning) {
                        // 当前没有播放，重播动画
                        playLottieAnimationAgain()
                    }
                }
            }
        }
        // Labels refresh only once both users exist and isMuteLamping is false.
        showWhoseSinging(mSingerPlayType)
    }
    /**
     * Only the singer's glow plays; the other is paused and GONE. B's glow is INVISIBLE while the
     * seat is empty, whichever side is chosen.
     */
    private fun showSingBg(isSHowSingerAInMic: Boolean) {
        mLAvMultiPendantAvatarABg.apply {
            if (isSHowSingerAInMic) {
                if (!isAnimating) {
                    playLottieAnimationAgain()
                }
                visibility = View.VISIBLE
            } else {
                pauseAnimation()
                visibility = View.GONE
            }
        }

        // The userB check keeps an empty seat from showing a glow.
        if (userB == null) {
            mLAvMultiPendantAvatarBBg.visibility = View.INVISIBLE
        } else {
            mLAvMultiPendantAvatarBBg.apply {
                if (isSHowSingerAInMic) {
                    pauseAnimation()
                    visibility = View.GONE
                } else {
                    if (!isAnimating) {
                        playLottieAnimationAgain()
                    }
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Forwards the sixteen values in order to A's follow view. initAttr is the only caller and
     * passes them positionally, so the order of its arguments decides what each parameter
     * receives.
     */
    private fun setSingerAFollow(
        avatarMongolia: Drawable?,
        bubbleBackgroundResId: Int,
        cornerMarkLeft: Drawable?,
        cornerMarkRight: Drawable?,
        reasonTextColor: Int,
        reasonTextSize: Int,
        avatarStrokeColor: Int,
        followedAvatarStrokeColor: Int,
        avatarStrokeWidth: Int,
        followedButtonBackground: Drawable?,
        unfollowButtonBackground: Drawable?,
        textColorFollowed: Int,
        textColorUnfollow: Int,
        textFollowed: CharSequence?,
        textUnfollow: CharSequence?,
        textSize: Int
    ) {
        mAvatarFollowSingerA.setBaseConfigure(
            avatarMongolia,
            bubbleBackgroundResId,
            cornerMarkLeft,
            cornerMarkRight,
            reasonTextColor,
            reasonTextSize,
            avatarStrokeColor,
            followedAvatarStrokeColor,
            avatarStrokeWidth,
            followedButtonBackground,
            unfollowButtonBackground,
            textColorFollowed,
            textColorUnfollow,
            textFollowed,
            textUnfollow,
            textSize
        )
    }

    private fun setSingerBFollow(
        avatarMongolia: Drawable?,
        bubbleBackgroundResId: Int,
        cornerMarkLeft: Drawable?,
        cornerMarkRight: Drawable?,
        reasonTextColor: Int,
        reasonTextSize: Int,
        avatarStrokeColor: Int,
        followedAvatarStrokeColor: Int,
        avatarStrokeWidth: Int,
        followedButtonBackground: Drawable?,
        unfollowButtonBackground: Drawable?,
        textColorFollowed: Int,
        textColorUnfollow: Int,
        textFollowed: CharSequence?,
        textUnfollow: CharSequence?,
        textSize: Int
    ) {
        mAvatarFollowSingerB.setBaseConfigure(
            avatarMongolia,
            bubbleBackgroundResId,
            cornerMarkLeft,
            cornerMarkRight,
            reasonTextColor,
            reasonTextSize,
            avatarStrokeColor,
            followedAvatarStrokeColor,
            avatarStrokeWidth,
            followedButtonBackground,
            unfollowButtonBackground,
            textColorFollowed,
            textColorUnfollow,
            textFollowed,
            textUnfollow,
            textSize
        )
    }

    /**
     * These six pass-throughs set one of three recommend-reason bubbles on A's or B's follow view,
     * with a custom background, corner mark and text image.
     */
    fun setAvatarFollowSingerARecommendReason1(
        text: CharSequence?,
        bubbleBg: Drawable?,
        cornerMark: Drawable?,
        textImage: Drawable?
    ) {
        mAvatarFollowSingerA.setRecommendReason1WithCustomBubble(
            text,
            bubbleBg,
            cornerMark,
            textImage
        )
    }

    fun setAvatarFollowSingerARecommendReason2(
        text: CharSequence?,
        bubbleBg: Drawable?,
        cornerMark: Drawable?,
        textImage: Drawable?
    ) {
        mAvatarFollowSingerA.setRecommendReason2WithCustomBubble(
            text,
            bubbleBg,
            cornerMark,
            textImage
        )
    }

    fun setAvatarFollowSingerARecommendReason3(
        text: CharSequence?,
        bubbleBg: Drawable?,
        cornerMark: Drawable?,
        textImage: Drawable?
    ) {
        mAvatarFollowSingerA.setRecommendReason3WithCustomBubble(
            text,
            bubbleBg,
            cornerMark,
            textImage
        )
    }

    fun setAvatarFollowSingerBRecommendReason1(
        text: CharSequence?,
        bubbleBg: Drawable?,
        cornerMark: Drawable?,
        textImage: Drawable?
    ) {
        mAvatarFollowSingerB.setRecommendReason1WithCustomBubble(
            text,
            bubbleBg,
            cornerMark,
            textImage
        )
    }

    fun setAvatarFollowSingerBRecommendReason2(
        text: CharSequence?,
        bubbleBg: Drawable?,
        cornerMark: Drawable?,
        textImage: Drawable?
    ) {
        mAvatarFollowSingerB.setRecommendReason2WithCustomBubble(
            text,
            bubbleBg,
            cornerMark,
            textImage
        )
    }

    fun setAvatarFollowSingerBRecommendReason3(
        text: CharSequence?,
        bubbleBg: Drawable?,
        cornerMark: Drawable?,
        textImage: Drawable?
    ) {
        mAvatarFollowSingerB.setRecommendReason3WithCustomBubble(
            text,
            bubbleBg,
            cornerMark,
            textImage
        )
    }

    /**
     * The avatar URL is set before switching. Once the follow view reports the switch, the pendant
     * is hidden so it does not overlap the follow overlay.
     */
    fun setAvatarFollowSingerASwitch2FollowStatus() {
        mAvatarFollowSingerA.setAvatarUrl(userA?.portrait)
        mAvatarFollowSingerA.switch2FollowStatus(mClMultiPendantAvatarARoot) {
            mCivMultiPendantAvatarA.setPendantViewVisible(View.INVISIBLE)
        }
    }

    fun setAvatarFollowSingerBSwitch2FollowStatus() {
        mAvatarFollowSingerB.setAvatarUrl(userB?.portrait)
        mAvatarFollowSingerB.switch2FollowStatus(mClMultiPendantAvatarBRoot) {
            mCivMultiPendantAvatarB.setPendantViewVisible(View.INVISIBLE)
        }
    }

    /**
     * The pendant comes back only in the callback, after the follow view has finished returning to
     * normal.
     */
    fun setAvatarFollowSingerASwitch2NormalStatus() {
        mAvatarFollowSingerA.switch2NormalStatus(mClMultiPendantAvatarARoot) {
            mCivMultiPendantAvatarA.setPendantViewVisible(View.VISIBLE)
        }
    }

    fun setAvatarFollowSingerBSwitch2NormalStatus() {
        mAvatarFollowSingerB.switch2NormalStatus(mClMultiPendantAvatarBRoot) {
            mCivMultiPendantAvatarB.setPendantViewVisible(View.VISIBLE)
        }
    }

    /**
     * Immediate version, with no callback: the pendant is shown first and the follow view reset at
     * once. reset and clearSingerB use it.
     */
    private fun setAvatarFollowSingerAReset2NormalStatus() {
        mCivMultiPendantAvatarA.setPendantViewVisible(View.VISIBLE)
        mAvatarFollowSingerA.reset2NormalStatus(mClMultiPendantAvatarARoot)
    }

    private fun setAvatarFollowSingerBReset2NormalStatus() {
        mCivMultiPendantAvatarB.setPendantViewVisible(View.VISIBLE)
        mAvatarFollowSingerB.reset2NormalStatus(mClMultiPendantAvatarBRoot)
    }

    /**
     * The pendant is made visible before the fade starts, so it is already showing under the
     * fading overlay; the callback goes to the follow view unchanged.
     */
    fun setAvatarFollowSingerAFadeoutAnimation(duration: Long, callback: Runnable) {
        mCivMultiPendantAvatarA.setPendantViewVisible(View.VISIBLE)
        mAvatarFollowSingerA.fadeoutAnimation(duration, callback)
    }

    fun setAvatarFollowSingerBFadeoutAnimation(duration: Long, callback: Runnable) {
        mCivMultiPendantAvatarB.setPendantViewVisible(View.VISIBLE)
        mAvatarFollowSingerB.fadeoutAnimation(duration, callback)
    }

    /**
     * Passes the followed state on to the follow view.
     */
    fun setAvatarFollowSingerAChangeFollowStatus(followed: Boolean) {
        mAvatarFollowSingerA.changeFollowStatus(followed)
    }

    fun setAvatarFollowSingerBChangeFollowStatus(followed: Boolean) {
        mAvatarFollowSingerB.changeFollowStatus(followed)
    }

    /**
     * 清除上麦的动效
     */
    fun clearSingerAAndBInMicLottie() {
        clearSingerAInMicLottie()
        clearSingerBInMicLottie()
    }

    /**
     * Nulling the cache makes the next setSingerBInMicLottie prepare again even with the same id,
     * because clear() has emptied the view.
     */
    fun clearSingerBInMicLottie() {
        singerBInMicLottie = null
        mLAvMultiPendantAvatarBInMic.clear()
    }

    fun clearSingerAInMicLottie() {
        singerAInMicLottie = null
        mLAvMultiPendantAvatarAInMic.clear()
    }

    /**
     * 清除背景光
     */
    fun clearSingerLightLottie() {
        // Both glow caches are dropped with the views, so the next background setter prepares
        // again.
        singerABgLottie = null
        singerBBgLottie = null
        mLAvMultiPendantAvatarABg.clear()
        mLAvMultiPendantAvatarBBg.clear()
    }

    /**
     * 清除连麦动效
     */
    fun clearCenterLinkLottie() {
        // After this, setCenterLinkedLottie prepares any entity again, even one with the previous
        // id.
        centerLikedLottie = null
        mLAvMultiPendantCenterLink.clear()
    }

    /**
     * The labels are refreshed right away with the current play type, so turning the flag off can
     * show a label with no other call.
     */
    fun setIsMuteLamping(isMuteLamping: Boolean) {
        this.isMuteLamping = isMuteLamping
        showWhoseSinging(mSingerPlayType)
    }

    /**
     *撤销偎依人标签演唱的显示
     */
    fun clearWhoseSinging() {
        // Ending a running fade first stops it from raising alpha again after the alphas are
        // forced to 0. Resetting isSetWhoseSing makes the next toggle almost instant.
        mAlphaDuetState?.end()
        mLlSingerASingRoot.alpha = 0f
        mLlSingerBSingRoot.alpha = 0f
        isSetWhoseSing = false
    }

    /**
     *恢复偎依人标签演唱的显示
     */
    fun resumeWhoseSinging() {
        // Only visibility changes here and in pauseWhoseSinging; alphas stay as they were, so a
        // cleared label stays invisible after a resume.
        mLlSingerASingRoot.visibility = View.VISIBLE
        mLlSingerBSingRoot.visibility = View.VISIBLE
    }

    /**
     *暂停偎依人标签演唱的显示
     */
    fun pauseWhoseSinging() {
        // INVISIBLE keeps the labels' space, so the layout around them does not move.
        mLlSingerASingRoot.visibility = View.INVISIBLE
        mLlSingerBSingRoot.visibility = View.INVISIBLE
    }

    /**
     * 设置静音标签区域是否可见
     * @param isVisible 是否可见
     */
    fun setMuteMicAVisible(isVisible: Boolean) {
        // GONE removes the area from layout entirely.
        mMuteMicAArea.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /*
     * 根椐音量大小更新静音按钮
     * @param volume
     */
    fun updateMuteMicAVolume(volume: Float) {
        // Hysteresis: below 70% of the bar's maximum counts as true, at or above the maximum as
        // false, and anything between as null (no change). Example with max 100: 50 → true, 85 →
        // null, 100 → false.
        val flag =
            if (volume.toInt() < mMuteMicAVolumeBar.getVolumeMax() * 0.7F) true else if (volume.toInt() >= mMuteMicAVolumeBar.getVolumeMax()) false else null
        // The bar is updated only when the state actually flips, so a steady stream of similar
        // volumes does not redraw it.
        if (flag != null && flag != muteMicAExcuting) {
            muteMicAExcuting = flag
            if (muteMicAExcuting) {
                // A low volume shows the bar at a third of its maximum; a full volume shows it at
                // the maximum.
                mMuteMicAVolumeBar.updateVolume(mMuteMicAVolumeBar.getVolumeMax() / 3, true, false)
            } else {
                mMuteMicAVolumeBar.updateVolume(mMuteMicAVolumeBar.getVolumeMax(), true, false)
            }
        }
    }

    /**
     * 根椐麦位状态，设置图标为开麦和禁麦的图标
     * @param isOpen 麦位是否开启
     */
    fun setMuteMicAStatus(isOpen: Boolean) {
        // Acts only on a change of open state. Opening shows the volume-on icon, green text and
        // the bar; closing drives the bar to its maximum.
        if (muteMicAEnabled != isOpen) {
            muteMicAEnabled = isOpen
            if (muteMicAEnabled) {
                mImgMuteMicA.setImageResource(R.drawable.public_room_volume_on)
                mTvMuteMicA.setTextColor(ContextCompat.getColor(context, R.color.color_11d689))
                mMuteMicAVolumeBar.visibility = View.VISIBLE
                // bringToFront on the bar and then on the icon leaves the icon drawn above the bar
                // when both share a parent.
                mMuteMicAVolumeBar.bringToFront()
                mImgMuteMicA.bringToFront()
                // When the mic reopens after a low volume, the bar goes straight back to a third
                // of its maximum.
                if (muteMicAExcuting) {
                    mMuteMicAVolumeBar.updateVolume(
                        mMuteMicAVolumeBar.getVolumeMax() / 3,
                        true,
                        true
                    )
                }
            } else {
                // Closing updates only the bar; the icon and text colour set on open are not
                // changed by this branch.
                mMuteMicAVolumeBar.updateVolume(mMuteMicAVolumeBar.getVolumeMax(), true, true)
            }
        }
    }

    /**
     * 设置静音标签区域是否可见
     * @param isVisible 是否可见
     */
    fun setMuteMicBVisible(isVisible: Boolean) {
        mMuteMicBArea.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /*
     * 根椐音量大小更新静音按钮
     * @param volume
     */
    fun updateMuteMicBVolume(volume: Float) {
        // Same 70%/100% hysteresis as A, applied to B's bar and B's state flag.
        val flag =
            if (volume.toInt() < mMuteMicBVolumeBar.getVolumeMax() * 0.7F) true else if (volume.toInt() >= mMuteMicBVolumeBar.getVolumeMax()) false else null
        if (flag != null && flag != muteMicBExcuting) {
            muteMicBExcuting = flag
            if (muteMicBExcuting) {
                mMuteMicBVolumeBar.updateVolume(mMuteMicBVolumeBar.getVolumeMax() / 3, true, false)
            } else {
                mMuteMicBVolumeBar.updateVolume(mMuteMicBVolumeBar.getVolumeMax(), true, false)
            }
        }
    }

    /**
     * 根椐麦位状态，设置图标为开麦和禁麦的图标
     * @param isOpen 麦位是否开启
     */
    fun setMuteMicBStatus(isOpen: Boolean) {
        // B mirror of setMuteMicAStatus, with the same change check and the same bar, icon and
        // colour updates.
        if (muteMicBEnabled != isOpen) {
            muteMicBEnabled = isOpen
            if (muteMicBEnabled) {
                mImgMuteMicB.setImageResource(R.drawable.public_room_volume_on)
                mTvMuteMicB.setTextColor(ContextCompat.getColor(context, R.color.color_11d689))
                mMuteMicBVolumeBar.visibility = View.VISIBLE
                mMuteMicBVolumeBar.bringToFront()
                mImgMuteMicB.bringToFront()
                if (muteMicBExcuting) {
                    mMuteMicBVolumeBar.updateVolume(
                        mMuteMicBVolumeBar.getVolumeMax() / 3,
                        true,
                        true
                    )
                }
            } else {
                mMuteMicBVolumeBar.updateVolume(mMuteMicBVolumeBar.getVolumeMax(), true, true)
            }
        }
    }

    /**
     * Returns A's mute icon and, below, B's, so callers can anchor other UI to them.
     */
    fun getMuteMicAnchorView(): View {
        return mImgMuteMicA
    }

    fun getMuteMicDeputyView(): View {
        return mImgMuteMicB
    }

    /**
     * 设置唱歌标签，代表着谁在唱歌
     * @param singerPlayType 0 不显示，1 A 在唱，2 B 在唱
     */
    fun showWhoseSinging(singerPlayType: Int) {
        // All three gates must pass. Labels therefore need both seats filled and isMuteLamping
        // switched off.
        if (isMuteLamping || userA == null || userB == null) {
            return
        }
        // The logged-in user's seat reads "me", the other "other". If neither seat is the
        // logged-in user, the labels are cleared and nothing animates.
        if (BaseUserConfig.ins().isLogin(userA!!.id)) {
            mTvSingerASingDesc.setText(R.string.room_duet_me_sing)
            mTvSingerBSingDesc.setText(R.string.room_duet_other_sing)
        } else if (BaseUserConfig.ins().isLogin(userB!!.id)) {
            mTvSingerASingDesc.setText(R.string.room_duet_other_sing)
            mTvSingerBSingDesc.setText(R.string.room_duet_me_sing)
        } else {
            clearWhoseSinging()
            return
        }
        // 0 clears, 1 fades A's label in and B's out, 2 does the reverse. Any other value leaves
        // the labels as they are.
        when (singerPlayType) {
            0 -> {
                clearWhoseSinging()
            }
            1 -> {
                toggleDuetWhoseSingingByAlpha(true)
            }
            2 -> {
                toggleDuetWhoseSingingByAlpha(false)
            }
        }
    }

    /**
     * Values stored in mType: 0 preparing, 1 apply, 2 add, 3 view requests, 4 invite. Any other
     * value falls to the else branches, which behave like apply.
     */
    interface MultiPendantType {
        companion object {
            const val MULTI_PENDANT_TYPE_PREPARING = 0
            const val MULTI_PENDANT_TYPE_APPLY = 1            // 申请上麦作为乙方
            const val MULTI_PENDANT_TYPE_ADD = 2              // 主持人加成员成为乙方
            const val MULTI_PENDANT_TYPE_VIEW = 3             // 点击查看申请列表
            const val MULTI_PENDANT_TYPE_INVITE = 4           // 主持人邀请列表
        }
    }

    /**
     * Values stored in mSingerPlayType and passed to showWhoseSinging.
     */
    interface MultiPendantSingerPlayType {
        companion object {
            const val MULTI_PENDANT_SINGER_PLAY_TYPE_NONE = 0 // 没有歌手演唱
            const val MULTI_PENDANT_SINGER_PLAY_TYPE_A = 1     // 甲方唱
            const val MULTI_PENDANT_SINGER_PLAY_TYPE_B = 2     // 乙方唱
        }
    }

    /**
     * Marks ints expected to hold MultiPendantSingerPlayType values, such as mSingerPlayType.
     */
    @Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
    annotation class MultiPendantSingerPlayTypeDef

    // 淡出停止演唱一方的区域，淡入正在演唱一方的区域；第一次设置时几乎无动画
    private fun toggleDuetWhoseSingingByAlpha(isSingerASing: Boolean) {
        // Ending any running swap first snaps both labels to that swap's final alphas, so the new
        // animators start from settled values.
        if (mAlphaDuetState != null) {
            mAlphaDuetState!!.end()
        }
        // isSetWhoseSing is reset by clearWhoseSinging, so the first swap after every clear takes
        // 1ms and only later swaps use 1000ms.
        var duration = 1000L
        if (!isSetWhoseSing) {
            isSetWhoseSing = true
            duration = 1L
        }
        mAlphaDuetState = AnimatorSet()
        // The side that stops singing goes from its current alpha to 0 while the singing side goes
        // from its current alpha to 1; both run together, so the two roots swap visibility in one step.
        val fadeOutView = if (isSingerASing) mLlSingerBSingRoot else mLlSingerASingRoot
        val fadeOut = ObjectAnimator.ofFloat(fadeOutView, "alpha", fadeOutView.alpha, 0f)
        fadeOut.duration = duration
        val fadeInView = if (isSingerASing) mLlSingerASingRoot else mLlSingerBSingRoot
        val fadeIn = ObjectAnimator.ofFloat(fadeInView, "alpha", fadeInView.alpha, 1f)
        fadeIn.duration = duration
        mAlphaDuetState!!.play(fadeOut).with(fadeIn)
        mAlphaDuetState!!.start()
    }

    /**
     * 隐藏跟唱状态
     */
    fun reset() {
        // Returns the whole view to empty: no users, nobody singing, follow overlays reset, A
        // blank, B's empty-seat look, the toggle fade cancelled, every cached Lottie entity
        // cleared and the labels hidden.
        userA = null
        userB = null
        pendantUrlA = null
        pendantUrlB = null
        mSingerPlayType = MultiPendantSingerPlayType.MULTI_PENDANT_SINGER_PLAY_TYPE_NONE

        // 跟唱拿掉的复位
        setAvatarFollowSingerAReset2NormalStatus()
        setAvatarFollowSingerBReset2NormalStatus()

        mLAvMultiPendantAvatarABg.visibility = View.GONE
        mLAvMultiPendantAvatarBBg.visibility = View.GONE
        mLAvMultiPendantAvatarAInMic.visibility = View.INVISIBLE

        // A's pendant and avatar are cleared together here, whereas B keeps its view visible at
        // alpha 0 ready for a fade-in.
        mCivMultiPendantAvatarA.clearAvatarAndPendant()

        mBtvMultiPendantAvatarAHint.visibility = View.GONE
        mItvMultiPendantAvatarANickname.setNickname("", null, 0F)

        mLAvMultiPendantAvatarBInMic.visibility = View.INVISIBLE
        mLAvMultiPendantAvatarBBg.visibility = View.INVISIBLE
        mCivMultiPendantAvatarB.visibility = View.VISIBLE
        mCivMultiPendantAvatarB.clearPendant()
        mCivMultiPendantAvatarB.displayAvatarByCustomOptions(null, null)
        mCivMultiPendantAvatarB.alpha = 0f
        mIvMultiPendantAvatarBHolder.visibility = View.VISIBLE
        mIvMultiPendantAvatarBHolder.alpha = 1f
        ImageLoader.ins().displayImage("", mIvMultiPendantAvatarBHolder)
        mViMultiPendantAvatarBMask.visibility = View.VISIBLE
        mViMultiPendantAvatarBMask.background = ContextCompat.getDrawable(mViMultiPendantAvatarBMask.context, R.drawable.circle_white_10)
        mViMultiPendantAvatarBMask.alpha = 1f
        mLAvMultiPendantAvatarBRipple.visibility = View.VISIBLE
        mLAvMultiPendantAvatarBRipple.alpha = 0f

        mBtvMultiPendantAvatarBHint.visibility = View.GONE
        mRlvMultiPendantAvatarBRemind.visibility = View.GONE
        mIvMultiPendantAvatarBHint.visibility = View.VISIBLE
        mIvMultiPendantAvatarBHint.alpha = 1f
        ImageLoader.ins().displayImage("", mIvMultiPendantAvatarBHint)
        mLlMultiPendantAvatarBLevel.visibility = View.VISIBLE
        mLlMultiPendantAvatarBLevel.alpha = 0f
        mItvMultiPendantAvatarBNickname.visibility = View.VISIBLE
        mVlvMultiPendantAvatarBLevel.visibility = View.VISIBLE
        // Redraws the invite text for whatever mType currently holds; setSingerAInfo changes the
        // type after this and calls it again.
        setSingerBWaitAdd()

        // Cancelled rather than ended, and the ripple flag is cleared directly here.
        mSingerBAvatarToggleAnim?.cancel()
        isRippleLottieRunning = false

        // After these clears, every Lottie setter prepares its next entity again, even one with
        // the same id as before.
        clearSingerLightLottie()
        clearSingerAAndBInMicLottie()
        clearWhoseSinging()

        // Labels stay off until the host calls setIsMuteLamping(false).
        isMuteLamping = true
    }

    /**
     * Always makes the B button visible and opaque. mType picks the text; preparing is the only
     * type with no background, and unknown types get the apply text.
     */
    private fun setSingerBWaitAdd() {
        mTvMultiPendantAvatarBWaitAdd.visibility = View.VISIBLE
        mTvMultiPendantAvatarBWaitAdd.alpha = 1f
        when (mType) {
            MultiPendantType.MULTI_PENDANT_TYPE_ADD -> {
                mTvMultiPendantAvatarBWaitAdd.setText(R.string.room_duet_join_duet)
                mTvMultiPendantAvatarBWaitAdd.background = ContextCompat.getDrawable(mTvMultiPendantAvatarBWaitAdd.context, R.drawable.shape_solid_ff583c_stroke_none_radius_12_5dp)
            }
            MultiPendantType.MULTI_PENDANT_TYPE_VIEW -> {
                mTvMultiPendantAvatarBWaitAdd.setText(R.string.room_duet_check_request)
                mTvMultiPendantAvatarBWaitAdd.background = ContextCompat.getDrawable(mTvMultiPendantAvatarBWaitAdd.context, R.drawable.shape_solid_ff583c_stroke_none_radius_12_5dp)
            }
            MultiPendantType.MULTI_PENDANT_TYPE_INVITE -> {
                mTvMultiPendantAvatarBWaitAdd.setText(R.string.room_duet_check_invite)
                mTvMultiPendantAvatarBWaitAdd.background = ContextCompat.getDrawable(mTvMultiPendantAvatarBWaitAdd.context, R.drawable.shape_solid_ff583c_stroke_none_radius_12_5dp)
            }
            // Preparing shows text with a null background, so it looks like a plain label rather
            // than a button.
            MultiPendantType.MULTI_PENDANT_TYPE_PREPARING -> {
                mTvMultiPendantAvatarBWaitAdd.setText(R.string.room_preparing_join_duet)
                mTvMultiPendantAvatarBWaitAdd.background = null
            }
            else -> {
                // Covers MULTI_PENDANT_TYPE_APPLY and any value outside the named constants.
                mTvMultiPendantAvatarBWaitAdd.setText(R.string.room_duet_apply_for_duet)
                mTvMultiPendantAvatarBWaitAdd.background = ContextCompat.getDrawable(mTvMultiPendantAvatarBWaitAdd.context, R.drawable.shape_solid_ff583c_stroke_none_radius_12_5dp)
            }
        }
    }

    /**
     * Reads the styleable by raw index, keeping the current field value as the default where one
     * exists. It then sizes the in-mic containers and glows, configures both follow views, builds
     * the remind-lamp enum and the two reconnect animators.
     */
    private fun initAttr(context: Context, attrs: AttributeSet?) {
        mNicknameTextDefaultColor =
            ContextCompat.getColor(context, R.color.yc_black_50)
        mReconnectionTextDefaultColor =
            ContextCompat.getColor(context, R.color.white)
        // The attribute set may be null when the one-argument constructor is used; every read then
        // returns its default.
        val array = context.obtainStyledAttributes(attrs,
            R.styleable.MultiPendantAvatarWithFollowView)
        mInMicMaxHeight =
            array.getDimensionPixelSize(10,
                mInMicMaxHeight)
        val mCanvasRadius =
            array.getDimensionPixelSize(22,
                10)
        //昵称
        mNicknameTextDefaultSize =
            array.getDimensionPixelSize(18,
                mNicknameTextDefaultSize)
        mNicknameTextDefaultColor =
            array.getColor(17,
                mNicknameTextDefaultColor)

        val mRemindLampText: String? =
            array.getString(25)
        mSingerBWaitAddTipIconDrawable =
            array.getDrawable(13)
        mSingerBWaitCheckTipIconDrawable =
            array.getDrawable(14)
        mSingerBWaitTextColor =
            array.getColor(15,
                mSingerBWaitTextColor)
        mSingerBWaitTextSize =
            array.getDimensionPixelSize(16,
                mSingerBWaitTextSize)
        // This colour falls back to mSingerBWaitTextColor, not to the white assigned above, so the
        // white applies only when both attributes are missing.
        mReconnectionTextDefaultColor =
            array.getColor(11,
                mSingerBWaitTextColor)
        // The reconnection text size also falls back to the wait text size read just before.
        mReconnectionTextDefaultSize =
            array.getDimensionPixelSize(12,
                mSingerBWaitTextSize)
        //关注
        val mFollowIconH =
            array.getDimensionPixelSize(7,
                0)
        val followColor =
            array.getColor(4,
                0)
        val complete_text_color =
            array.getColor(8, 0)
        val loading_text_color =
            array.getColor(6, 0)
        val single_ring_color =
            array.getDrawable(3)
        val complete =
            array.getDrawable(9)
        val ring_width =
            array.getDimensionPixelSize(5, 9)
        val sex =
            array.getColor(19, 0)
        val yFollowText =
            array.getString(21)
        val mFinishedFollowText =
            array.getString(23)
        val follow_bg =
            array.getDrawable(24)
        val bg_start =
            array.getColor(20, 0)
        val backgroundDrawable =
            array.getDrawable(0)
        val headerResId =
            array.getResourceId(1, -1)
        val headerBackgroundDrawable =
            array.getDrawable(2)
        // The array is recycled here, after every read; nothing may read from it below this line.
        array.recycle()
        try {
            // The remind-lamp attribute is a string parsed to an int. Example: "2" gives 2; an
            // empty, missing or non-numeric value such as "abc" gives 0.
            mWaitAddedTextBackgroundSize =
                if (!mRemindLampText.isNullOrEmpty()) mRemindLampText.toInt() else 0
        } catch (nfe: NumberFormatException) {
            mWaitAddedTextBackgroundSize = 0
        } catch (cce: ClassCastException) {
            mWaitAddedTextBackgroundSize = 0
        }

        //初始化IN_MIC_AVATAR_A
        mClMultiPendantAvatarAInMic.layoutParams.let {
            (mClMultiPendantAvatarAInMic.layoutParams as LayoutParams).height =
                mInMicMaxHeight
            // Both in-mic containers take the full mInMicMaxHeight; their margins are set later by
            // calculateCenterLikedLottie once the avatar size is known.
            mClMultiPendantAvatarAInMic.requestLayout()
        }
        //初始化IN_MIC_AVATAR_B
        (mClMultiPendantAvatarBInMic.layoutParams as LayoutParams).height = mInMicMaxHeight
        mClMultiPendantAvatarBInMic.requestLayout()
        //初始化IN_MIC_AVATAR_A 背景图
        (mLAvMultiPendantAvatarABg.layoutParams as LayoutParams).height =
            (mInMicMaxHeight * 1.2f).toInt()
        // Glows are 1.2 times the in-mic height. Example: 660px gives 792px.
        mLAvMultiPendantAvatarABg.requestLayout()
        //初始化IN_MIC_AVATAR_B 背景图
        (mLAvMultiPendantAvatarBBg.layoutParams as LayoutParams).height =
            (mInMicMaxHeight * 1.2f).toInt()
        mLAvMultiPendantAvatarBBg.requestLayout()

        //关注
        setSingerAFollow(backgroundDrawable,
            headerResId,
            headerBackgroundDrawable,
            single_ring_color,
            followColor,
            ring_width,
            loading_text_color,
            complete_text_color,
            mFollowIconH,
            complete,
            follow_bg,
            sex,
            bg_start,
            yFollowText,
            mFinishedFollowText,
            mCanvasRadius)
        // Singer B receives the same values in the same order as singer A above, so both follow
        // views share one configuration.
        setSingerBFollow(backgroundDrawable,
            headerResId,
            headerBackgroundDrawable,
            single_ring_color,
            followColor,
            ring_width,
            loading_text_color,
            complete_text_color,
            mFollowIconH,
            complete,
            follow_bg,
            sex,
            bg_start,
            yFollowText,
            mFinishedFollowText,
            mCanvasRadius)
        // Built from the parsed integer, with 0 when parsing failed or the attribute was empty.
        mRemindLampEnum = RemindLampView.RemindLampEnum.getEnum(mWaitAddedTextBackgroundSize)
        // A missing attribute falls back to the built-in duet icon. Both checks use the same
        // drawable, so the two icons look the same unless the layout supplies its own.
        if (mSingerBWaitAddTipIconDrawable == null) {
            mSingerBWaitAddTipIconDrawable =
                ContextCompat.getDrawable(context, R.drawable.public_room_left_icn_duet_54)
        }
        if (mSingerBWaitCheckTipIconDrawable == null) {
            mSingerBWaitCheckTipIconDrawable =
                ContextCompat.getDrawable(context, R.drawable.public_room_left_icn_duet_54)
        }
        // Built last, after the views exist. Neither animator starts here, because no previous
        // animator was running.
        setReconnectingSingerAStatus()
        setReconnectingSingerBStatus()
    }

    fun setInterceptClick(interceptClick: Boolean) {
        this.interceptClick = interceptClick
    }

    /**
     * After re-attach, arrows resume for any side still showing its reconnect mask; sides that are
     * connected stay still.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mViMultiPendantAvatarAMaskReconnection.visibility == View.VISIBLE) {
            mReconnectingSingerAAnimator?.takeIf { !it.isRunning }?.start()
        }
        if (mViMultiPendantAvatarBMaskReconnection.visibility == View.VISIBLE) {
            mReconnectingSingerBAnimator?.takeIf { !it.isRunning }?.start()
        }
    }

    /**
     * Both infinite animators are cancelled before super, so no looping animation keeps running
     * while the view is off-window.
     */
    override fun onDetachedFromWindow() {
        mReconnectingSingerAAnimator?.cancel()
        mReconnectingSingerBAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Derives the center link width, the in-mic container margins and the level padding from
     * mAvatarRootW, mInMicMaxHeight and mAvatarInMicContainerTop. It runs once, from the sizing
     * listener.
     */
    private fun calculateCenterLikedLottie() {
        // Example with mAvatarRootW 186: 186 * 0.724 = 134.664, times 4.8 is about 646px of width.
        val mLikedLottieViewWidth = 4.8 * (mAvatarRootW * 0.724f)
        val mLikedRadius: Int =
            DipPxConversion.dip2px(2.5f)
        (mLAvMultiPendantCenterLink.layoutParams as LayoutParams).width =
            mLikedLottieViewWidth.toInt()
        mLAvMultiPendantCenterLink.requestLayout()

        // Example: 186 * 0.724 * 1.6 ≈ 215.46, truncated to 215.
        val mRadius = (mAvatarRootW * 0.724f * 1.6f).toInt()
        // Example with mInMicMaxHeight 660 and root width 186: (660 * 0.852 - 186) / 2 = (562.32 -
        // 186) / 2 ≈ 188.
        val mAvatarShadowW: Int =
            ((mInMicMaxHeight * 0.852f - mAvatarRootW) / 2).toInt()
        // The sum becomes A's right margin and B's left margin, pushing the two containers apart
        // by the same amount. With the examples, that is 215 + 188 = 403px.
        val marginSized: Int = mRadius + mAvatarShadowW
        (mClMultiPendantAvatarAInMic.layoutParams as LayoutParams).setMargins(0,
            mAvatarInMicContainerTop,
            marginSized,
            0)
        mClMultiPendantAvatarAInMic.requestLayout()
        (mClMultiPendantAvatarBInMic.layoutParams as LayoutParams).setMargins(marginSized,
            mAvatarInMicContainerTop,
            0,
            0)
        mClMultiPendantAvatarBInMic.requestLayout()
        // Half the shadow width minus 2.5dp in pixels. With a shadow width of 188, that is 94
        // minus the converted 2.5dp on each side of both level rows.
        val mLevelPaddingSized = (mAvatarShadowW / 2 - mLikedRadius)
        mLlMultiPendantAvatarALevel.setPadding(mLevelPaddingSized, 0, mLevelPaddingSized, 0)
        mLlMultiPendantAvatarBLevel.setPadding(mLevelPaddingSized, 0, mLevelPaddingSized, 0)
    }

    /**
     * 设置SingerA重连的动画效果
     */
    private fun setReconnectingSingerAStatus() {
        // If an A animator already exists and is running, it is cancelled and the rebuilt one is
        // started at the end, so rebuilding keeps the running state.
        var isRunning = false
        if (mReconnectingSingerAAnimator != null) {
            isRunning = mReconnectingSingerAAnimator!!.isRunning
            if (isRunning) {
                mReconnectingSingerAAnimator!!.cancel()
            }
        }
        // Three animators at 800ms each, repeating forever: the left arrow moves right and back,
        // the right arrow moves left and back, and the top arrow drops and fades.
        mReconnectingSingerAAnimator = AnimatorSet()
        // Keyframes 0 → offset → 0 bring the arrow back to rest at the end of each cycle, so the
        // infinite repeat loops without a jump.
        val translationX1 =
            ObjectAnimator.ofFloat(mReconnectingAnimViewSingerAL, "translationX",
                0f,
                reconnectingAnimTranslateOffset.toFloat(),
                0f)
        translationX1.repeatCount = ValueAnimator.INFINITE
        translationX1.setDuration(800)
        val translationX2 =
            ObjectAnimator.ofFloat(mReconnectingAnimViewSingerAR, "translationX",
                0f,
                -(reconnectingAnimTranslateOffset.toFloat()),
                0f)
        translationX2.repeatCount = ValueAnimator.INFINITE
        translationX2.setDuration(800)

        // The drop and the fade share one animator so their keyframes stay aligned: the arrow is
        // lowest exactly when its alpha is 0.3.
        val propertyValuesTA = PropertyValuesHolder.ofFloat("translationY",
            0f,
            reconnectingAnimTranslateOffset.toFloat(),
            0f)
        val propertyValuesAA = PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f, 1f)
        val propertyTAA =
            ObjectAnimator.ofPropertyValuesHolder(mReconnectingAnimViewSingerAT,
                propertyValuesTA,
                propertyValuesAA)
        propertyTAA.repeatCount = ValueAnimator.INFINITE
        // 持续时间 800毫秒
        propertyTAA.setDuration(800)
        mReconnectingSingerAAnimator!!.playTogether(translationX1, translationX2, propertyTAA)
        // Started only when the previous animator was running; on the first build in initAttr it
        // stays idle until singerAStatus or onAttachedToWindow starts it.
        if (isRunning) {
            mReconnectingSingerAAnimator!!.start()
        }
    }
}
