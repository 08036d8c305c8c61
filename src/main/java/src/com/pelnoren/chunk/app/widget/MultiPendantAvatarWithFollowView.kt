package com.pelnoren.chunk.app.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.AutoWidthDefaultAnimationView
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

class MultiPendantAvatarWithFollowView : ConstraintLayout {
    private var interceptClick = false
    private var mAvatarInMicContainerTop = 0
    private lateinit var mLAvMultiPendantCenterLink: AutoHeightDefaultAnimationView
    private lateinit var mClMultiPendantAvatarAInMic: ConstraintLayout
    private lateinit var mClMultiPendantAvatarBInMic: ConstraintLayout
    private lateinit var mLAvMultiPendantAvatarABg: AutoWidthDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBBg: AutoWidthDefaultAnimationView
    private lateinit var mReconnectingAnimViewSingerAL: ImageView
    private lateinit var mReconnectingAnimViewSingerAR: ImageView
    private lateinit var mReconnectingAnimViewSingerAT: ImageView
    private var mReconnectingSingerAAnimator: AnimatorSet? = null
    private lateinit var mLlMultiPendantAvatarALevel: LinearLayout
    private lateinit var mLlMultiPendantAvatarBLevel: LinearLayout
    private var mNicknameTextDefaultColor = 0
    private var mReconnectionTextDefaultColor = 0
    private lateinit var mRemindLampEnum: RemindLampView.RemindLampEnum
    private var mSingerBWaitAddTipIconDrawable: Drawable? = null
    private var mSingerBWaitCheckTipIconDrawable: Drawable? = null
    private var mSingerBWaitTextColor = 0
    private var mWaitAddedTextBackgroundSize = 0
    private var mAvatarRootW = 0
    private var mInMicMaxHeight = DipPxConversion.dip2px(220f)
    private val reconnectingAnimTranslateOffset = DipPxConversion.dip2px(3f)
    private var mNicknameTextDefaultSize = 11
    private var mReconnectionTextDefaultSize = 11
    private var mSingerBWaitTextSize = 11

    private fun initAttr(context: Context, attrs: AttributeSet?) {
        mNicknameTextDefaultColor =
            ContextCompat.getColor(context, R.color.yc_black_50)
        mReconnectionTextDefaultColor =
            ContextCompat.getColor(context, R.color.white)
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
        // When attribute 11 is unset, the reconnection text color falls back to the singer-B wait
        // text color just read at 74, not to the white loaded at 50, so reading 74 first matters.
        mReconnectionTextDefaultColor =
            array.getColor(11,
                mSingerBWaitTextColor)
        // Likewise, the reconnection text size falls back to the singer-B wait size from 77, not
        // to its own default of 11.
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
        // Every attribute must be read before recycle(); the TypedArray cannot be used after this
        // line.
        array.recycle()
        try {
            // A non-numeric attribute 25 yields 0 instead of failing construction; null or empty
            // also gives 0, and the result picks the RemindLampEnum at 180.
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
            mClMultiPendantAvatarAInMic.requestLayout()
        }
        //初始化IN_MIC_AVATAR_B
        (mClMultiPendantAvatarBInMic.layoutParams as LayoutParams).height = mInMicMaxHeight
        mClMultiPendantAvatarBInMic.requestLayout()
        //初始化IN_MIC_AVATAR_A 背景图
        (mLAvMultiPendantAvatarABg.layoutParams as LayoutParams).height =
            (mInMicMaxHeight * 1.2f).toInt()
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
        mRemindLampEnum = RemindLampView.RemindLampEnum.getEnum(mWaitAddedTextBackgroundSize)
        // When the layout supplies no icon, both wait tips fall back to the same drawable.
        if (mSingerBWaitAddTipIconDrawable == null) {
            mSingerBWaitAddTipIconDrawable =
                ContextCompat.getDrawable(context, R.drawable.public_room_left_icn_duet_54)
        }
        if (mSingerBWaitCheckTipIconDrawable == null) {
            mSingerBWaitCheckTipIconDrawable =
                ContextCompat.getDrawable(context, R.drawable.public_room_left_icn_duet_54)
        }
        // This runs last so the reconnecting animators are built against views and offsets that
        // are already set.
        setReconnectingSingerAStatus()
        setReconnectingSingerBStatus()
    }

    fun setInterceptClick(interceptClick: Boolean) {
        this.interceptClick = interceptClick
    }

    private fun calculateCenterLikedLottie() {
        // The link width scales with the avatar root width: at 100px the width is 4.8 × 72.4 ≈
        // 347px. While mAvatarRootW is still 0, every derived size here is 0.
        val mLikedLottieViewWidth = 4.8 * (mAvatarRootW * 0.724f)
        val mLikedRadius: Int =
            DipPxConversion.dip2px(2.5f)
        (mLAvMultiPendantCenterLink.layoutParams as LayoutParams).width =
            mLikedLottieViewWidth.toInt()
        mLAvMultiPendantCenterLink.requestLayout()

        val mRadius = (mAvatarRootW * 0.724f * 1.6f).toInt()
        // This is half the space left when 85.2% of the in-mic height is reduced by the avatar
        // width. With a 220px height and a 100px avatar it is (187.44 − 100) / 2 ≈ 43px.
        val mAvatarShadowW: Int =
            ((mInMicMaxHeight * 0.852f - mAvatarRootW) / 2).toInt()
        // A takes this as its right margin and B as its left margin, which pushes them apart
        // symmetrically around the center link.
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
        // The padding can go negative when the shadow width is small, for example when the avatar
        // is wider than 85.2% of the height.
        val mLevelPaddingSized = (mAvatarShadowW / 2 - mLikedRadius)
        mLlMultiPendantAvatarALevel.setPadding(mLevelPaddingSized, 0, mLevelPaddingSized, 0)
        mLlMultiPendantAvatarBLevel.setPadding(mLevelPaddingSized, 0, mLevelPaddingSized, 0)
    }

    /**
     * 设置SingerA重连的动画效果
     */
    private fun setReconnectingSingerAStatus() {
        var isRunning = false
        // The old set is cancelled before it is replaced, so that two sets never drive the same
        // views at once.
        if (mReconnectingSingerAAnimator != null) {
            isRunning = mReconnectingSingerAAnimator!!.isRunning
            if (isRunning) {
                mReconnectingSingerAAnimator!!.cancel()
            }
        }
        // A new set is always built, but it is started at 264 only if the previous one was
        // running, so the first call at init leaves the animation stopped.
        mReconnectingSingerAAnimator = AnimatorSet()
        val translationX1 =
            ObjectAnimator.ofFloat(mReconnectingAnimViewSingerAL, "translationX",
                0f,
                reconnectingAnimTranslateOffset.toFloat(),
                0f)
        // A value of -1 is ValueAnimator.INFINITE, so each child repeats until the set is
        // cancelled.
        translationX1.repeatCount = -1
        translationX1.setDuration(800)
        // The right view moves in the opposite direction to the left one by the same 3dp, so the
        // two mirror each other.
        val translationX2 =
            ObjectAnimator.ofFloat(mReconnectingAnimViewSingerAR, "translationX",
                0f,
                -(reconnectingAnimTranslateOffset.toFloat()),
                0f)
        translationX2.repeatCount = -1
        translationX2.setDuration(800)

        val propertyValuesTA = PropertyValuesHolder.ofFloat("translationY",
            0f,
            reconnectingAnimTranslateOffset.toFloat(),
            0f)
        // The top view dips 3dp and fades to 30% alpha and back within each 800ms cycle.
        val propertyValuesAA = PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f, 1f)
        val propertyTAA =
            ObjectAnimator.ofPropertyValuesHolder(mReconnectingAnimViewSingerAT,
                propertyValuesTA,
                propertyValuesAA)
        propertyTAA.repeatCount = -1
        // 持续时间 800毫秒
        propertyTAA.setDuration(800)
        mReconnectingSingerAAnimator!!.playTogether(translationX1, translationX2, propertyTAA)
        if (isRunning) {
            mReconnectingSingerAAnimator!!.start()
        }
    }
}
