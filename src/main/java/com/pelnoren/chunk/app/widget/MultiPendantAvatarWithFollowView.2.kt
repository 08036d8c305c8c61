package com.pelnoren.chunk.app.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.AutoWidthDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class MultiPendantAvatarWithFollowView : ConstraintLayout {

    private lateinit var mClMultiPendantAvatarAInMic: ConstraintLayout
    private lateinit var mClMultiPendantAvatarBInMic: ConstraintLayout

    internal lateinit var mCivMultiPendantAvatarA: PendantAvatarView
    private lateinit var mViMultiPendantAvatarAMaskReconnection: View
    private lateinit var mLAvMultiPendantAvatarA: AutoHeightDefaultAnimationView
    private lateinit var mBtvMultiPendantAvatarAHint: BaseTextView

    internal lateinit var mCivMultiPendantAvatarB: PendantAvatarView
    private lateinit var mIvMultiPendantAvatarBHolder: ImageView
    private lateinit var mViMultiPendantAvatarBMask: View
    private lateinit var mViMultiPendantAvatarBMaskReconnection: View
    private lateinit var mLAvMultiPendantAvatarBRipple: AutoHeightDefaultAnimationView
    private lateinit var mBtvMultiPendantAvatarBHint: BaseTextView
    private lateinit var mIvMultiPendantAvatarBHint: ImageView
    private lateinit var mRlvMultiPendantAvatarBRemind: RemindLampView
    internal lateinit var mTvMultiPendantAvatarBWaitAdd: BaseTextView

    private lateinit var mLAvMultiPendantAvatarAInMic: AutoHeightDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBInMic: AutoHeightDefaultAnimationView

    private lateinit var mFlMultiPendantAvatarANickname: FrameLayout
    private lateinit var mItvMultiPendantAvatarANickname: NicknameView
    private lateinit var mVlvMultiPendantAvatarALevel: UserLevelView

    private lateinit var mFlMultiPendantAvatarBNickname: FrameLayout
    private lateinit var mItvMultiPendantAvatarBNickname: NicknameView
    private lateinit var mVlvMultiPendantAvatarBLevel: UserLevelView

    private lateinit var mAvatarFollowSingerA: AvatarFollowView
    private lateinit var mAvatarFollowSingerB: AvatarFollowView

    private lateinit var mLAvMultiPendantCenterLink: AutoHeightDefaultAnimationView

    private lateinit var mClMultiPendantAvatarARoot: ConstraintLayout
    private lateinit var mClMultiPendantAvatarBRoot: ConstraintLayout
    private lateinit var mLAvMultiPendantAvatarABg: AutoWidthDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBBg: AutoWidthDefaultAnimationView
    private lateinit var mLlMultiPendantAvatarALevel: LinearLayout
    private lateinit var mLlMultiPendantAvatarBLevel: LinearLayout

    private lateinit var mLlSingerASingRoot: LinearLayout
    private lateinit var mCivSingerASingAvatar: CircleImageView
    private lateinit var mTvSingerASingDesc: BaseTextView

    private lateinit var mLlSingerBSingRoot: LinearLayout
    private lateinit var mCivSingerBSingAvatar: CircleImageView
    private lateinit var mTvSingerBSingDesc: BaseTextView
    private var singerBRippleLottie: AbsLottieAnimationEntity? = null

    /**
     * Zero until the first sized layout. Code that reads these before then gets an empty size.
     */
    private var mAvatarRootW: Int = 0
    private var mAvatarRootH: Int = 0

    private lateinit var mReconnectingAnimViewSingerAL: ImageView
    private lateinit var mReconnectingAnimViewSingerAT: ImageView
    private lateinit var mReconnectingAnimViewSingerAR: ImageView
    private lateinit var mReconnectingAnimViewSingerBL: ImageView
    private lateinit var mReconnectingAnimViewSingerBT: ImageView
    private lateinit var mReconnectingAnimViewSingerBR: ImageView

    private lateinit var mBtvMultiPendantAvatarBReconnection: BaseTextView

    internal lateinit var mImgMuteMicA: ImageView

    internal lateinit var mImgMuteMicB: ImageView

    internal lateinit var mTvMuteMicA: BaseTextView

    internal lateinit var mTvMuteMicB: BaseTextView

    /**
     * Set by the owner. Click and follow handlers read it at click time, and null suppresses the
     * singer A callbacks.
     */
    var userA: BaseUserEntity? = null

    /**
     * Same as userA, but for the singer B callbacks.
     */
    var userB: BaseUserEntity? = null

    private var mSingerBClickListener: IOnSingerBClickListener? = null

    // Forwards clicks on the avatars, the invite text and the mute areas to the singer listener
    private val mOnBaseClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Clicks are dropped when no listener is set. Avatar clicks are also dropped while the
            // matching user is null. The invite text and mute areas fire whether or not a user is
            // present.
            val listener = getMSingerBClickListener() ?: return
            // Matching is by view identity. getMMuteMicAArea and getMMuteMicBArea must return the
            // same instances that received this listener below, or mute clicks match no branch.
            when (v) {
                mCivMultiPendantAvatarA -> userA?.let { listener.singerAClick(it) }
                mCivMultiPendantAvatarB -> userB?.let { listener.singerBClick(it) }
                mTvMultiPendantAvatarBWaitAdd -> listener.singerBAddDuetOrViewApplication()
                getMMuteMicAArea() -> listener.onMuteAClick()
                getMMuteMicBArea() -> listener.onMuteBClick()
            }
        }
    }

    /**
     * Callbacks for both singer slots, even though the name mentions only B. Follow callbacks come
     * from the follow views, not from mOnBaseClickListener.
     */
    interface IOnSingerBClickListener {
        fun singerAClick(user: BaseUserEntity)
        fun singerAFollow(user: BaseUserEntity)
        fun singerBClick(user: BaseUserEntity)
        fun singerBFollow(user: BaseUserEntity)
        fun singerBAddDuetOrViewApplication()

        fun onMuteAClick()
        fun onMuteBClick()
    }

    private fun initView(context: Context) {

        // attachToRoot is true, so the layout's children are added directly under this view. view
        // is this same instance, and the lookups below search its subtree.
        val view = LayoutInflater.from(context).inflate(R.layout.multi_pendant_avatar_view, this, true)

        // forceUseHardwareMode is applied right after lookup, so every Lottie view has it before
        // any animation is loaded or played.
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
        // The field is named Ripple but is bound to the mLAvMultiPendantAvatarB id. Renaming
        // either side needs care.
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

        // Every Lottie view here loops. Each must be stopped explicitly, or it keeps animating
        // after being shown.
        mLAvMultiPendantCenterLink.setLoop(true)
        mLAvMultiPendantAvatarABg.setLoop(true)
        mLAvMultiPendantAvatarAInMic.setLoop(true)
        mLAvMultiPendantAvatarBBg.setLoop(true)
        mLAvMultiPendantAvatarBInMic.setLoop(true)
        mLAvMultiPendantAvatarBRipple.setLoop(true)

        mLAvMultiPendantAvatarAInMic.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (mLAvMultiPendantAvatarAInMic.width > 0) {
                    // Removal happens only after a real width exists. A pass with width 0 leaves
                    // the listener in place for the next layout.
                    mLAvMultiPendantAvatarAInMic.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // Runs once, on the first layout pass where the in-mic animation has a nonzero
                    // width. The listener removes itself before sizing anything, so the later
                    // requestLayout calls do not re-enter this block. Until it runs, mAvatarRootW
                    // and mAvatarRootH stay 0.
                    val w = (mLAvMultiPendantAvatarAInMic.width * 93 / 213f).toInt()

                    mAvatarRootW = w
                    // Both roots share one scale taken from the in-mic animation width. A 213 px
                    // animation gives a 93 px wide root and a 96 px tall root (93 * 1.0333333,
                    // truncated). Float-to-int conversion truncates rather than rounds.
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

                    // The holder and the reconnection masks are 0.724 of the root in each axis. A
                    // 93 x 96 root gives a 67 x 69 box. The same pair is pushed into both follow
                    // views, so every inner box matches.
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

                    mAvatarFollowSingerA.apply {
                        (layoutParams as ConstraintLayout.LayoutParams).apply {
                            width = mAvatarRootW
                            height = mAvatarRootH
                        }.run {
                            mAvatarFollowSingerA.requestLayout()
                            // The follow view gets the outer size through its layout params and
                            // the inner size through setMongoliaWH. Both are needed for its
                            // overlay to line up with the avatar holder.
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

                    // This call comes last because it may depend on the root sizes and their
                    // positions, and those are only set just above.
                    calculateCenterLikedLottie()
                }
            }
        })

        mCivMultiPendantAvatarA.setOnClickListener(mOnBaseClickListener)

        mCivMultiPendantAvatarB.setOnClickListener(mOnBaseClickListener)

        mTvMultiPendantAvatarBWaitAdd.setOnClickListener(mOnBaseClickListener)

        getMMuteMicAArea().setOnClickListener(mOnBaseClickListener)

        getMMuteMicBArea().setOnClickListener(mOnBaseClickListener)

        mAvatarFollowSingerA.setMListener(object : AvatarFollowView.OInFollowClickListener {
            override fun followClick() {
                // The listener and the user are read again at click time. A user cleared after
                // setup makes the follow click do nothing.
                if (getMSingerBClickListener() != null && userA != null) {
                    getMSingerBClickListener()?.singerAFollow(userA!!)
                }
            }
        })

        mAvatarFollowSingerB.setMListener(object : AvatarFollowView.OInFollowClickListener {
            override fun followClick() {
                if (getMSingerBClickListener() != null && userB != null) {
                    getMSingerBClickListener()?.singerBFollow(userB!!)
                }
            }
        })


        // The ripple animation is generated asynchronously and stored whenever it finishes.
        // singerBRippleLottie may still be null, or may be set to null, when reset or later calls
        // read it.
        LottieAnimationManager.ins().generateLocalAnimation(-50, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            override fun onBuildFinished(e: AbsLottieAnimationEntity?) {
                singerBRippleLottie = e
            }
        })

        // reset runs after all views are bound and all listeners are attached. Calling it earlier
        // would touch uninitialized lateinit fields and throw.
        reset()
    }

}
