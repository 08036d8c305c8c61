package com.pelnoren.chunk.app.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.AutoWidthDefaultAnimationView
import com.pelnoren.chunk.app.utils.DipPxConversion

class MultiPendantAvatarWithFollowView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context!!, attrs, defStyleAttr) {
    private lateinit var mLAvMultiPendantCenterLink: AutoHeightDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarAInMic: AutoHeightDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarABg: AutoWidthDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBInMic: AutoHeightDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBBg: AutoWidthDefaultAnimationView

    private lateinit var mReconnectingAnimViewSingerBL: ImageView
    private lateinit var mReconnectingAnimViewSingerBT: ImageView
    private lateinit var mReconnectingAnimViewSingerBR: ImageView



    private var centerLikedLottie: AbsLottieAnimationEntity? = null
    private var singerAInMicLottie: AbsLottieAnimationEntity? = null
    private var singerABgLottie: AbsLottieAnimationEntity? = null
    private var singerBInMicLottie: AbsLottieAnimationEntity? = null
    private var singerBBgLottie: AbsLottieAnimationEntity? = null

    private var mAvatarInMicContainerTop = 0
    /**
     * 1 means singer A is singing and 2 means singer B. Any other value, including the initial 0,
     * leaves both in-mic views dimmed when their lottie is set.
     */
    private var mSingerPlayType = 0

    private val reconnectingAnimTranslateOffset = DipPxConversion.dip2px(3f)

    private var mReconnectingSingerAAnimator: AnimatorSet? = null
    private var mReconnectingSingerBAnimator: AnimatorSet? = null


    // Rebuilds singer B's reconnecting animation; it is started only if singer A's was running and got cancelled.
    private fun setReconnectingSingerBStatus() {
        var isRecordPlaying = false
        if (null != mReconnectingSingerBAnimator) {
            isRecordPlaying = mReconnectingSingerAAnimator!!.isRunning
            if (isRecordPlaying) {
                mReconnectingSingerAAnimator!!.cancel()
            }
        }
        mReconnectingSingerBAnimator = AnimatorSet()
        // Each 800 ms cycle runs 0 → offset → 0, so the views always come back to rest. With the 3
        // dp offset, the left view moves 3 dp right and the right view moves 3 dp left, so the two
        // move toward each other.
        val leftAnimator = ObjectAnimator.ofFloat(mReconnectingAnimViewSingerBL, "translationX", 0f, reconnectingAnimTranslateOffset.toFloat(), 0f)
        leftAnimator.setRepeatCount(ValueAnimator.INFINITE)
        leftAnimator.setDuration(800)
        val rightAnimator = ObjectAnimator.ofFloat(mReconnectingAnimViewSingerBR, "translationX", 0f, -reconnectingAnimTranslateOffset.toFloat(), 0f)
        rightAnimator.setRepeatCount(ValueAnimator.INFINITE)
        rightAnimator.setDuration(800)
        // The top view moves down by the same offset and fades to 0.3 alpha, then returns to full
        // alpha on the same 800 ms beat.
        val topAnimator = ObjectAnimator.ofPropertyValuesHolder(mReconnectingAnimViewSingerBT,
                PropertyValuesHolder.ofFloat("translationY", 0f, reconnectingAnimTranslateOffset.toFloat(), 0f),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f, 1f))
        topAnimator.setRepeatCount(ValueAnimator.INFINITE)
        topAnimator.setDuration(800)
        // The three repeat forever together, so this set only stops when it is cancelled.
        mReconnectingSingerBAnimator!!.playTogether(leftAnimator, rightAnimator, topAnimator)
        if (isRecordPlaying) {
            mReconnectingSingerBAnimator!!.start()
        }
    }


    fun setInMicMarginTop(top: Int) {
        mAvatarInMicContainerTop = top
    }

    fun setCenterLinkedLottie(lottieEntity: AbsLottieAnimationEntity?, playNow: Boolean = false) {
        if (null != lottieEntity) {
            // The view is only re-prepared when the entity id changes. Passing the same id again
            // with playNow just replays the current animation.
            if (null == centerLikedLottie || centerLikedLottie!!.getId() != lottieEntity.getId()) {
                centerLikedLottie = lottieEntity
                mLAvMultiPendantCenterLink.prepareLottieAnimation(lottieEntity, 0)
            }
            if (playNow) {
                showCenterLinkedLottie()
            }
        }
    }

    fun showCenterLinkedLottie() {
        mLAvMultiPendantCenterLink.setVisibility(View.VISIBLE)
        mLAvMultiPendantCenterLink.playLottieAnimationAgain()
    }

    /**
     * INVISIBLE keeps the link view's space in the layout. The background views use GONE instead.
     */
    fun hideCenterLinkedLottie() {
        mLAvMultiPendantCenterLink.setVisibility(View.INVISIBLE)
        mLAvMultiPendantCenterLink.pauseAnimation()
    }

    /**
     * A null entity is ignored and leaves the current animation and state as they are.
     */
    fun setSingerAInMicLottie(lottieEntity: AbsLottieAnimationEntity?) {
        if (null != lottieEntity) {
            if (null == singerAInMicLottie || singerAInMicLottie!!.getId() != lottieEntity.getId()) {
                singerAInMicLottie = lottieEntity
                mLAvMultiPendantAvatarAInMic.prepareLottieAnimation(lottieEntity, 0)
            }
            // Whether the new lottie plays or is dimmed depends on mSingerPlayType, so setting the
            // play type before the entity decides how it first appears.
            if (mSingerPlayType == 1) {
                showSingerAInMicLottie()
                showWhoseSinging(1)
            } else {
                setSingerAInMicLottieAlpha()
            }
        }
    }

    /**
     * This marks singer A as the singer, and the background is shown with it. The animation is
     * only restarted when it is not already running, so repeated calls don't jump back to the
     * first frame.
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
     * The avatar stays VISIBLE but paused and faded, 0.2 alpha by default, while singer A's
     * background is removed with GONE.
     */
    fun setSingerAInMicLottieAlpha(alphaX: Float = 0.2f) {
        mLAvMultiPendantAvatarAInMic.setVisibility(View.VISIBLE)
        mLAvMultiPendantAvatarAInMic.pauseAnimation()
        mLAvMultiPendantAvatarAInMic.setAlpha(alphaX)
        hideSingerABgLottie()
    }

    fun setSingerABgLottie(lottieEntity: AbsLottieAnimationEntity?) {
        if (null != lottieEntity) {
            if (null == singerABgLottie || singerABgLottie!!.getId() != lottieEntity.getId()) {
                singerABgLottie = lottieEntity
                mLAvMultiPendantAvatarABg.prepareLottieAnimation(lottieEntity)
            }
            // The background follows the same play type as the in-mic view, so it is only shown
            // while singer A is the singer.
            if (mSingerPlayType == 1) {
                showSingerABgLottie()
            } else {
                hideSingerABgLottie()
            }
        }
    }

    /**
     * This sets the play type as well, so calling it on its own also marks singer A as singing.
     */
    private fun showSingerABgLottie() {
        mSingerPlayType = 1
        mLAvMultiPendantAvatarABg.setVisibility(View.VISIBLE)
        mLAvMultiPendantAvatarABg.setAlpha(1f)
        if (!mLAvMultiPendantAvatarABg.isAnimating()) {
            mLAvMultiPendantAvatarABg.playLottieAnimationAgain()
        }
    }

    fun hideSingerABgLottie() {
        mLAvMultiPendantAvatarABg.pauseAnimation()
        mLAvMultiPendantAvatarABg.setVisibility(View.GONE)
    }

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
     * This is the singer B mirror of showSingerAInMicLottie. It sets the play type to 2 and brings
     * up B's background.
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
     * B's avatar is dimmed but kept visible, and its background is hidden. This matches the singer
     * A path.
     */
    fun setSingerBInMicLottieAlpha(alphaX: Float = 0.2f) {
        mLAvMultiPendantAvatarBInMic.setVisibility(View.VISIBLE)
        mLAvMultiPendantAvatarBInMic.pauseAnimation()
        mLAvMultiPendantAvatarBInMic.setAlpha(alphaX)
        hideSingerBBgLottie()
    }


    fun setSingerBBgLottie(lottieEntity: AbsLottieAnimationEntity?) {
        if (null != lottieEntity) {
            if (null == singerBBgLottie || singerBBgLottie!!.getId() != lottieEntity.getId()) {
                singerBBgLottie = lottieEntity
                mLAvMultiPendantAvatarBBg.prepareLottieAnimation(lottieEntity)
            }
            // B's background is only visible while the play type is 2. Otherwise it is paused and
            // set to GONE.
            if (mSingerPlayType == 2) {
                showSingerBBgLottie()
            } else {
                hideSingerBBgLottie()
            }
        }
    }

    /**
     * This sets the play type to 2 even when it is called directly, not only from
     * showSingerBInMicLottie.
     */
    fun showSingerBBgLottie() {
        mSingerPlayType = 2
        mLAvMultiPendantAvatarBBg.setVisibility(View.VISIBLE)
        if (!mLAvMultiPendantAvatarBBg.isAnimating()) {
            mLAvMultiPendantAvatarBBg.playLottieAnimationAgain()
        }
    }

    private fun hideSingerBBgLottie() {
        mLAvMultiPendantAvatarBBg.pauseAnimation()
        mLAvMultiPendantAvatarBBg.setVisibility(View.GONE)
    }

}
