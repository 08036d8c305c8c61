package com.pelnoren.chunk.app.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.config.AppConfig
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class MultiPendantAvatarWithFollowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    internal lateinit var mCivMultiPendantAvatarB: PendantAvatarView

    private lateinit var mLlMultiPendantAvatarBLevel: LinearLayout

    private lateinit var mVlvMultiPendantAvatarBLevel: UserLevelView

    private lateinit var mItvMultiPendantAvatarBNickname: NicknameView

    private lateinit var mIvMultiPendantAvatarBHint: ImageView

    private lateinit var mRlvMultiPendantAvatarBRemind: RemindLampView

    private lateinit var mLAvMultiPendantAvatarBRipple: AutoHeightDefaultAnimationView

    internal lateinit var mTvMultiPendantAvatarBWaitAdd: BaseTextView

    private var pendantUrlB: String? = null

    private lateinit var mCivSingerBSingAvatar: CircleImageView

    private lateinit var mBtvMultiPendantAvatarBHint: BaseTextView

    private lateinit var mViMultiPendantAvatarBMask: View

    private lateinit var mIvMultiPendantAvatarBHolder: ImageView

    private var mSingerBAvatarToggleAnim: AnimatorSet? = null

    private var mSingerPlayType = 0

    private var isApplying = false

    internal var userB: BaseUserEntity? = null

    fun singerBPrepareDuet(user: BaseUserEntity?, pendantUrl: String?) {
        // Both duet entry points reset the applying flag. A null user keeps the previous avatar,
        // nickname and level on screen, but userB and pendantUrlB are still replaced.
        isApplying = false
        userB = user
        pendantUrlB = pendantUrl
        if (user != null) {
            mCivMultiPendantAvatarB.displayAvatarAndPendant(user.portrait, pendantUrl)
            mItvMultiPendantAvatarBNickname.setNickname(user)
            mVlvMultiPendantAvatarBLevel.setUserLevel(user.level)
            ImageLoader.ins().displayImage(user.portrait, mCivSingerBSingAvatar, optionImg)
        }
        // The mask and hint start fully transparent and are made visible first, so
        // singerBToggleAnim fades them in from 0 rather than popping them in.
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
        if (mSingerPlayType == 1) {
            setSingerBInMicLottieAlpha()
        }
    }

    /**
     * Same view update as the preparing step, but it animates out the preparing overlays and then
     * refreshes which singer is shown as singing.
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
        singerBToggleAnim(false)
        if (mSingerPlayType == 1) {
            setSingerBInMicLottieAlpha()
        }
        showWhoseSinging(mSingerPlayType)
    }

    private fun singerBToggleAnim(isDeputyPreparing: Boolean) {
        // Ending the running set jumps every view to that set's final alpha before the new set
        // reads the current alpha values as its start points, so a quick prepare-then-add sequence
        // never starts from a half-faded state.
        mSingerBAvatarToggleAnim?.end()
        mSingerBAvatarToggleAnim = AnimatorSet()

        // With a zero duration the preparing state appears at once, while joining the duet
        // cross-fades over 400 ms.
        val duration = if (isDeputyPreparing) {
            0L
        } else {
            400L
        }
        val holderAnim = ObjectAnimator.ofFloat(mIvMultiPendantAvatarBHolder, "alpha", mIvMultiPendantAvatarBHolder.alpha, 0F).apply {
                setDuration(duration)
            }
        // The mask and the text hint are the only views driven to 1 when preparing; when joining
        // they fade back to 0 along with the holder, ripple, remind lamp, wait-add text and hint
        // image.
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
        // The avatar and level row always fade in over 400 ms, even in the preparing state, where
        // the overlays appear instantly.
        val avatarAnim = ObjectAnimator.ofFloat(mCivMultiPendantAvatarB, "alpha", mCivMultiPendantAvatarB.alpha, 1F).apply {
                setDuration(400)
            }
        val levelAnim = ObjectAnimator.ofFloat(mLlMultiPendantAvatarBLevel, "alpha", mLlMultiPendantAvatarBLevel.alpha, 1F).apply {
                setDuration(400)
            }
        mSingerBAvatarToggleAnim!!.play(holderAnim)
            .with(maskAnim)
            .with(rippleAnim)
            .with(hintAnim)
            .with(remindAnim)
            .with(waitAddAnim)
            .with(hintImageAnim)
            .with(avatarAnim)
            .with(levelAnim)
        mSingerBAvatarToggleAnim!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Listeners are dropped first so this cleanup runs once per set, even when end()
                // is called again on an animation that has already finished.
                animation.removeAllListeners()
                // Compared by identity, so an end callback from an earlier set that was ended by a
                // newer call does not clear the reference to the newer, still running set.
                if (animation == mSingerBAvatarToggleAnim) {
                    mSingerBAvatarToggleAnim = null
                }
                mLAvMultiPendantAvatarBRipple.clear()
            }
        })
        mSingerBAvatarToggleAnim!!.start()
    }

    /**
     * Refreshes only the avatar, nickname and level with no animation. It leaves isApplying and
     * the singing avatar unchanged.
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

    companion object {
        private val optionImg: DisplayImageOptions

        /**
         * One option set is shared by every instance. The same default portrait covers loading,
         * empty URI and failure. RGB_565 drops alpha to halve bitmap memory, which is acceptable
         * because the image is drawn into a circle view.
         */
        init {
            optionImg = DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(
                Bitmap.Config.RGB_565
            ).showImageOnLoading(AppConfig.Drawable.room_default_duet_portrait).showImageForEmptyUri(
                AppConfig.Drawable.room_default_duet_portrait
            ).showImageOnFail(AppConfig.Drawable.room_default_duet_portrait).considerExifParams(true).imageScaleType(
                ImageScaleType.EXACTLY_STRETCHED
            ).cacheInMemory(true).build()
        }
    }
}
