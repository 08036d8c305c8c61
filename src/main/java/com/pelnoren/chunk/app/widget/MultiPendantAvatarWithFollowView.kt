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

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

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

        // Size ratio applied to the B avatar relative to its reference size.
        private const val singerBAvatarProportion = 0.724f

        // 圆形默认头像
        private val optionImg: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .setDuplicateLoadUriToDisplay(false).displayer(CircleBitmapDisplayer())
            .build()
    }

    // 不同状态下头像尺寸
    private var mAvatarRootW: Int = 0
    private var mAvatarRootH: Int = 0

    // 麦上的高度
    private var mInMicMaxHeight: Int = DipPxConversion.dip2px(220f)

    /**
     * Offset, in pixels converted from 3 dp, used to shift the reconnecting animation.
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

    private var mSingerBWaitAddTipIconDrawable: Drawable? = null
    private var mSingerBWaitCheckTipIconDrawable: Drawable? = null
    // 0. 同声传情
    // 1. MV演唱
    // 2. 接唱
    // 3. 独准备
    // 4. 自由唱
    private var mType = 1

    // 类型： 0 点播 1:申请 2:正在/待回复
    private var mSingerPlayType = 0
    private var mRemindLampEnum: RemindLampView.RemindLampEnum? = null

    // 头像挂件地址
    private var pendantUrlA: String? = null
    private var pendantUrlB: String? = null

    internal var userA: BaseUserEntity? = null
    internal var userB: BaseUserEntity? = null

    private var mAvatarFollowSingerA: AvatarFollowView? = null
    private var mAvatarFollowSingerB: AvatarFollowView? = null
    private var mLlMultiPendantAvatarALevel: LinearLayout? = null
    private var mLlMultiPendantAvatarBLevel: LinearLayout? = null
    private var mVlvMultiPendantAvatarALevel: UserLevelView? = null
    private var mVlvMultiPendantAvatarBLevel: UserLevelView? = null
    private var mFlMultiPendantAvatarANickname: FrameLayout? = null
    private var mItvMultiPendantAvatarANickname: NicknameView? = null
    private var mFlMultiPendantAvatarBNickname: FrameLayout? = null
    private var mItvMultiPendantAvatarBNickname: NicknameView? = null
    private var mClMultiPendantAvatarAInMic: ConstraintLayout? = null
    private var mClMultiPendantAvatarARoot: ConstraintLayout? = null
    private var mBtvMultiPendantAvatarAHint: BaseTextView? = null
    private var mClMultiPendantAvatarBInMic: ConstraintLayout? = null
    private var mClMultiPendantAvatarBRoot: ConstraintLayout? = null
    private var mRlvMultiPendantAvatarBRemind: RemindLampView? = null
    private var mIvMultiPendantAvatarBHint: ImageView? = null
    private var mBtvMultiPendantAvatarBHint: BaseTextView? = null
    private var mBtvMultiPendantAvatarBReconnection: BaseTextView? = null
    private var mIvMultiPendantAvatarBHolder: ImageView? = null

    private var mViMultiPendantAvatarAMaskReconnection: View? = null
    private var mViMultiPendantAvatarBMask: View? = null
    private var mViMultiPendantAvatarBMaskReconnection: View? = null

    internal var mCivMultiPendantAvatarA: PendantAvatarView? = null
    internal var mCivMultiPendantAvatarB: PendantAvatarView? = null

    internal var mTvMultiPendantAvatarBWaitAdd: BaseTextView? = null
    // 歌词同声传情、接唱：
    private var mLlSingerASingRoot: LinearLayout? = null
    private var mCivSingerASingAvatar: CircleImageView? = null
    private var mTvSingerASingDesc: BaseTextView? = null
    private var mLlSingerBSingRoot: LinearLayout? = null
    private var mCivSingerBSingAvatar: CircleImageView? = null
    private var mTvSingerBSingDesc: BaseTextView? = null
    private var mLAvMultiPendantCenterLink: AutoHeightDefaultAnimationView? = null
    private var mLAvMultiPendantAvatarA: AutoHeightDefaultAnimationView? = null
    private var mLAvMultiPendantAvatarABg: AutoWidthDefaultAnimationView? = null
    private var mLAvMultiPendantAvatarAInMic: AutoHeightDefaultAnimationView? = null
    private var mLAvMultiPendantAvatarBBg: AutoWidthDefaultAnimationView? = null
    private var mLAvMultiPendantAvatarBInMic: AutoHeightDefaultAnimationView? = null
    private var mLAvMultiPendantAvatarBRipple: AutoHeightDefaultAnimationView? = null

    // 重连动画
    private var mReconnectingAnimViewSingerAL: ImageView? = null
    private var mReconnectingAnimViewSingerAR: ImageView? = null
    private var mReconnectingAnimViewSingerAT: ImageView? = null
    private var mReconnectingAnimViewSingerBL: ImageView? = null
    private var mReconnectingAnimViewSingerBR: ImageView? = null
    private var mReconnectingAnimViewSingerBT: ImageView? = null
    private var mReconnectingSingerAAnimator: AnimatorSet? = null
    private var mReconnectingSingerBAnimator: AnimatorSet? = null

    private var mAlphaDuetState: AnimatorSet? = null
    private var mSingerBAvatarToggleAnim: AnimatorSet? = null

    private var interceptClick = false
    private var isApplying = false

    // 麦位禁麦
    internal var mImgMuteMicA: ImageView? = null
    internal var mImgMuteMicB: ImageView? = null
    internal var mTvMuteMicA: BaseTextView? = null
    internal var mTvMuteMicB: BaseTextView? = null
    internal var muteMicAEnabled = true
    internal var muteMicBEnabled = true
    /**
     * Created on first access only. The A area has zero padding and no autoSize call, unlike the B
     * area, so any spacing for A comes from its children.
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
     * Created on first access only; padding uses the percentage helpers (10 horizontal, 8
     * vertical) and autoSize then rescales the area for the screen.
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
     * Runs when the A volume bar reports an update: it clears the in-progress flag first, so the
     * status refresh that follows is not treated as still executing, then redraws the A mute state
     * with animation.
     */
    internal val mMuteMicAVolumeBarCloseListener = VolumeBar.OnVolumeUpdateListener {
        muteMicAExcuting = false
        muteMicAStatus(muteMicAEnabled, mType, mSingerPlayType, false, animation = true)
    }
    /**
     * Same as the A listener, for the B side: the executing flag is reset before muteMicBStatus is
     * asked to redraw with animation.
     */
    internal val mMuteMicBVolumeBarCloseListener = VolumeBar.OnVolumeUpdateListener {
        muteMicBExcuting = false
        muteMicBStatus(muteMicBEnabled, mType, mSingerPlayType, false, animation = true)
    }
    /**
     * The bar is constructed at 70 by 13 but laid out at 62 by 10, both scaled by AutoUtils, with
     * 4 of scaled margin above and below; the closing listener is attached at creation.
     */
    internal val mMuteMicAVolumeBar: VolumeBar by lazy {
        VolumeBar(
                context,
                AutoUtils.getPercentWidthSizeBigger(70),
                AutoUtils.getPercentHeightSizeBigger(13)
        ).apply {
            layoutParams = LinearLayout.LayoutParams(
                    AutoUtils.getPercentWidthSizeBigger(62),
                    AutoUtils.getPercentHeightSizeBigger(10)
            ).apply {
                topMargin = AutoUtils.getPercentHeightSizeBigger(4)
                bottomMargin = AutoUtils.getPercentHeightSizeBigger(4)
            }
            setOnVolumeUpdateListener(mMuteMicAVolumeBarCloseListener)
        }
    }
    /**
     * Mirrors the A volume bar with the B closing listener, so each bar only ever resets its own
     * executing flag.
     */
    internal val mMuteMicBVolumeBar: VolumeBar by lazy {
        VolumeBar(
                context,
                AutoUtils.getPercentWidthSizeBigger(70),
                AutoUtils.getPercentHeightSizeBigger(13)
        ).apply {
            layoutParams = LinearLayout.LayoutParams(
                    AutoUtils.getPercentWidthSizeBigger(62),
                    AutoUtils.getPercentHeightSizeBigger(10)
            ).apply {
                topMargin = AutoUtils.getPercentHeightSizeBigger(4)
                bottomMargin = AutoUtils.getPercentHeightSizeBigger(4)
            }
            setOnVolumeUpdateListener(mMuteMicBVolumeBarCloseListener)
        }
    }
    /**
     * Set while a mute action for A is in flight and cleared by the A volume bar listener.
     */
    internal var muteMicAExcuting = false
    internal var muteMicBExcuting = false

    /**
     * Only this class can change it; outside code may read it but not set it.
     */
    var isMuteLamping = true
        private set

    var mSingerBClickListener: IOnSingerBClickListener? = null

    // 若是同唱等 ture
    private var isSetWhoseSing = false

    private var singerABgLottie: AbsLottieAnimationEntity? = null
    private var singerBBgLottie: AbsLottieAnimationEntity? = null
    private var singerAInMicLottie: AbsLottieAnimationEntity? = null
    private var singerBInMicLottie: AbsLottieAnimationEntity? = null
    private var singerBRippleLottie: AbsLottieAnimationEntity? = null
    private var centerLikedLottie: AbsLottieAnimationEntity? = null

    /**
     * Flag tracking whether the B ripple animation is running, so it is not restarted while it is
     * still active.
     */
    private var isRippleLottieRunning = false

    // 头像、申请入口点击分发
    private val mOnBaseClickListener = object : View.OnClickListener {
        // Clicks on the A avatar, the B avatar and the B wait-add entry all share this one
        // listener; when interceptClick is set, every one of them is dropped before reaching
        // mSingerBClickListener.
        override fun onClick(v: View) {
            if (interceptClick) return
            // Matching is by view identity, so a view that is clicked but was never assigned to
            // one of these fields does nothing, and a null listener makes each branch a no-op.
            when (v) {
                mCivMultiPendantAvatarA -> mSingerBClickListener?.singerAClick(userA)
                mCivMultiPendantAvatarB -> mSingerBClickListener?.singerBClick(userB)
                mTvMultiPendantAvatarBWaitAdd -> mSingerBClickListener?.singerBAddDuetOrViewApplication()
            }
        }
    }

    /**
     * Both secondary constructors funnel here, so views are always inflated and bound before
     * attributes are read; initAttr can touch the child views it styles only because initView runs
     * first.
     */
    init {
        initView(context)
        initAttr(context, attrs)
    }

    /**
     * Callbacks for user actions. User arguments may be null when no user is bound to that seat.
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

}
