package com.pelnoren.chunk.app.widget

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.AutoWidthDefaultAnimationView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class MultiPendantAvatarWithFollowView : ConstraintLayout {

    private lateinit var mAvatarFollowSingerA: AvatarFollowView
    private lateinit var mAvatarFollowSingerB: AvatarFollowView

    internal lateinit var mCivMultiPendantAvatarA: PendantAvatarView
    internal lateinit var mCivMultiPendantAvatarB: PendantAvatarView
    private lateinit var mClMultiPendantAvatarARoot: ConstraintLayout
    private lateinit var mClMultiPendantAvatarBRoot: ConstraintLayout
    internal lateinit var mTvMultiPendantAvatarBWaitAdd: BaseTextView

    private lateinit var mLAvMultiPendantAvatarABg: AutoWidthDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBBg: AutoWidthDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarAInMic: AutoHeightDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBInMic: AutoHeightDefaultAnimationView
    private lateinit var mIvMultiPendantAvatarBHint: ImageView
    private lateinit var mBtvMultiPendantAvatarBHint: BaseTextView
    private lateinit var mIvMultiPendantAvatarBHolder: ImageView
    // 半透明遮罩
    private lateinit var mViMultiPendantAvatarBMask: View
    private var mSingerBWaitAddTipIconDrawable: Drawable? = null
    internal var userA: BaseUserEntity? = null
    internal var userB: BaseUserEntity? = null
    /**
     * Stores the last role passed to setSingerRole.
     */
    private var isApplying: Boolean = false

    /**
     * Switches slot B between two states. When isApplying is true it shows the pending request: a
     * cancel text, a dark mask, the applicant's avatar and a hint text. When it is false it shows
     * an empty slot with a light mask and the tip icon.
     */
    fun setSingerRole(isApplying: Boolean, mAvatarUrl: String?) {
        this.isApplying = isApplying
        if (isApplying) {
            mTvMultiPendantAvatarBWaitAdd.apply {
                setText(R.string.room_duet_cancel_request)
                background = ContextCompat.getDrawable(context, R.drawable.shape_solid_white_10_stroke_none_radius_12_5dp)
            }

            with(mIvMultiPendantAvatarBHolder) {
                // A null or empty URL leaves the holder INVISIBLE, so it keeps its space but shows
                // no avatar.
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

            // Only one of the two hints is visible at a time. The text hint is used while
            // applying, and the icon hint is used otherwise.
            mIvMultiPendantAvatarBHint.visibility = View.GONE
        } else {
            // The applying text hint is hidden first so that it cannot overlap the tip icon shown
            // below.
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
                // The drawable may be null, and in that case it is passed on to the ImageView
                // unchanged.
                setImageDrawable(mSingerBWaitAddTipIconDrawable)
            }
            // In the non-applying state the wait-add text is set by setSingerBWaitAdd instead of
            // directly here.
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
     * Holds -1 until showSingInMic runs for the first time; after that it is only ever 1 or 2.
     */
    private var mSingerPlayType = -1
    fun showSingInMic(isSHowSingerAInMic: Boolean) {
        // 1 marks singer A as the one singing and 2 marks singer B; this value is what gets passed
        // to showWhoseSinging below.
        mSingerPlayType = if (isSHowSingerAInMic) 1 else 2

        // The backgrounds are switched before the in-mic views, and that step does not depend on
        // the early return below.
        showSingBg(isSHowSingerAInMic)

        mLAvMultiPendantAvatarAInMic.apply {
            // Visibility is written only when it actually changes, so a view that is already
            // showing is not set again on every call.
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
            if (isSHowSingerAInMic) {
                alpha = 1f
                // The isRunning check stops a repeat call for the same singer from restarting an
                // animation that is still playing.
                if (!isRunning) {
                    // 当前没有播放，重播动画
                    playLottieAnimationAgain()
                }
            } else {
                pauseAnimation()
                // The singer who is not singing stays visible but is paused and dimmed to 0.2
                // alpha, so both in-mic markers remain on screen.
                alpha = 0.2f
            }
        }
        // With no second singer, B's in-mic view is hidden and the method returns early, so
        // showWhoseSinging is never reached on that call and mSingerPlayType keeps the value set
        // above.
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
        showWhoseSinging(mSingerPlayType)
    }
    private fun showSingBg(isSHowSingerAInMic: Boolean) {
        mLAvMultiPendantAvatarABg.apply {
            if (isSHowSingerAInMic) {
                // Here the background uses isAnimating instead of isRunning, but the guard serves
                // the same purpose: a loop that is already playing is not restarted.
                if (!isAnimating) {
                    playLottieAnimationAgain()
                }
                visibility = View.VISIBLE
            } else {
                // The idle singer's background is paused before it is hidden, so a GONE view does
                // not keep animating.
                pauseAnimation()
                visibility = View.GONE
            }
        }

        // With no second singer, B's background is INVISIBLE rather than GONE, so it still keeps
        // its space in the layout.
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
     * Forwards every argument unchanged and in the same order to singer A's follow view.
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

    /**
     * Forwards every argument unchanged and in the same order to singer B's follow view.
     */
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
     * Each recommend-reason setter passes its four values straight to the matching reason slot on
     * one singer's follow view.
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

    fun setAvatarFollowSingerASwitch2FollowStatus() {
        // If userA is null, a null portrait is passed along.
        mAvatarFollowSingerA.setAvatarUrl(userA?.portrait)
        // The callback hides A's pendant while the follow view is shown in its place.
        mAvatarFollowSingerA.switch2FollowStatus(mClMultiPendantAvatarARoot) {
            mCivMultiPendantAvatarA.setPendantViewVisible(View.INVISIBLE)
        }
    }

    fun setAvatarFollowSingerBSwitch2FollowStatus() {
        // If userB is null, a null portrait is passed along.
        mAvatarFollowSingerB.setAvatarUrl(userB?.portrait)
        mAvatarFollowSingerB.switch2FollowStatus(mClMultiPendantAvatarBRoot) {
            mCivMultiPendantAvatarB.setPendantViewVisible(View.INVISIBLE)
        }
    }

    fun setAvatarFollowSingerASwitch2NormalStatus() {
        // This reverses the A follow switch by making the pendant visible again.
        mAvatarFollowSingerA.switch2NormalStatus(mClMultiPendantAvatarARoot) {
            mCivMultiPendantAvatarA.setPendantViewVisible(View.VISIBLE)
        }
    }

    companion object {
        private lateinit var optionImg: DisplayImageOptions
    }
}
