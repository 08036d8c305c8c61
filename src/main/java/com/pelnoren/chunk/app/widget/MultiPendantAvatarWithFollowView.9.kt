package com.pelnoren.chunk.app.widget

import android.animation.AnimatorSet
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.AutoWidthDefaultAnimationView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class MultiPendantAvatarWithFollowView @kotlin.jvm.JvmOverloads constructor(
    context: android.content.Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : ConstraintLayout(context, attrs, defStyleAttr) {
    private lateinit var mClMultiPendantAvatarARoot: ConstraintLayout
    private lateinit var mCivMultiPendantAvatarA: PendantAvatarView
    private lateinit var mAvatarFollowSingerA: AvatarFollowView
    private lateinit var mLlSingerASingRoot: LinearLayout
    private lateinit var mLAvMultiPendantAvatarABg: AutoWidthDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarAInMic: AutoHeightDefaultAnimationView
    private lateinit var mTvSingerASingDesc: BaseTextView
    private lateinit var mClMultiPendantAvatarBRoot: ConstraintLayout
    private lateinit var mCivMultiPendantAvatarB: PendantAvatarView
    private lateinit var mAvatarFollowSingerB: AvatarFollowView
    private lateinit var mLlSingerBSingRoot: LinearLayout
    private lateinit var mLAvMultiPendantAvatarBBg: AutoWidthDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBInMic: AutoHeightDefaultAnimationView
    private lateinit var mTvSingerBSingDesc: BaseTextView
    private lateinit var mLAvMultiPendantCenterLink: AutoHeightDefaultAnimationView
    private lateinit var mImgMuteMicA: ImageView
    private lateinit var mTvMuteMicA: BaseTextView
    private lateinit var mImgMuteMicB: ImageView
    private lateinit var mTvMuteMicB: BaseTextView

    private var singerAInMicLottie: AbsLottieAnimationEntity? = null
    private var singerBInMicLottie: AbsLottieAnimationEntity? = null
    private var singerABgLottie: AbsLottieAnimationEntity? = null
    private var singerBBgLottie: AbsLottieAnimationEntity? = null
    private var centerLikedLottie: AbsLottieAnimationEntity? = null
    // 当前演唱类型
    private var mSingerPlayType = 0
    // 偎依人麦位静音状态
    private var muteMicAEnabled = true
    private var muteMicBEnabled = true
    // 音量条是否处于低音量显示
    private var muteMicAExcuting = false
    private var muteMicBExcuting = false
    // 演唱标签的透明度动画
    private var mAlphaDuetState: AnimatorSet? = null
    /**
     * Both users must be non-null before any singing tag is shown.
     */
    private var userA: BaseUserEntity? = null
    private var userB: BaseUserEntity? = null
    private var isMuteLamping = true
    // 代表着演唱的这个标签是否设置过
    private var isSetWhoseSing = false

    fun setAvatarFollowSingerBSwitch2NormalStatus() {
        mAvatarFollowSingerB.switch2NormalStatus(mClMultiPendantAvatarBRoot) {
            mCivMultiPendantAvatarB.setPendantViewVisible(View.VISIBLE)
        }
    }

    private fun setAvatarFollowSingerAReset2NormalStatus() {
        mCivMultiPendantAvatarA.setPendantViewVisible(View.VISIBLE)
        mAvatarFollowSingerA.reset2NormalStatus(mClMultiPendantAvatarARoot)
    }

    private fun setAvatarFollowSingerBReset2NormalStatus() {
        mCivMultiPendantAvatarB.setPendantViewVisible(View.VISIBLE)
        mAvatarFollowSingerB.reset2NormalStatus(mClMultiPendantAvatarBRoot)
    }

    fun setAvatarFollowSingerAFadeoutAnimation(duration: Long, callback: Runnable) {
        mCivMultiPendantAvatarA.setPendantViewVisible(View.VISIBLE)
        mAvatarFollowSingerA.fadeoutAnimation(duration, callback)
    }

    fun setAvatarFollowSingerBFadeoutAnimation(duration: Long, callback: Runnable) {
        mCivMultiPendantAvatarB.setPendantViewVisible(View.VISIBLE)
        mAvatarFollowSingerB.fadeoutAnimation(duration, callback)
    }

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

    fun clearSingerBInMicLottie() {
        // Both the stored entity and the view are cleared, so a later play request starts from
        // nothing.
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
        singerABgLottie = null
        singerBBgLottie = null
        mLAvMultiPendantAvatarABg.clear()
        mLAvMultiPendantAvatarBBg.clear()
    }

    /**
     * 清除连麦动效
     */
    fun clearCenterLinkLottie() {
        centerLikedLottie = null
        mLAvMultiPendantCenterLink.clear()
    }

    /**
     * The tag is recomputed at once with the last stored play type, so turning lamping off shows
     * the tag again without waiting for a new call.
     */
    fun setIsMuteLamping(isMuteLamping: Boolean) {
        this.isMuteLamping = isMuteLamping
        showWhoseSinging(mSingerPlayType)
    }

    /**
     *撤销偎依人标签演唱的显示
     */
    fun clearWhoseSinging() {
        // Any running alpha animation is ended first, so it cannot overwrite the zero alpha set
        // below.
        mAlphaDuetState?.end()
        mLlSingerASingRoot.alpha = 0f
        mLlSingerBSingRoot.alpha = 0f
        // Marks the singing tag as not yet set, so the next display starts fresh.
        isSetWhoseSing = false
    }

    /**
     *恢复偎依人标签演唱的显示
     */
    fun resumeWhoseSinging() {
        // Only visibility is restored here; a tag whose alpha was zeroed by clearWhoseSinging
        // stays invisible.
        mLlSingerASingRoot.visibility = View.VISIBLE
        mLlSingerBSingRoot.visibility = View.VISIBLE
    }

    /**
     *暂停偎依人标签演唱的显示
     */
    fun pauseWhoseSinging() {
        mLlSingerASingRoot.visibility = View.INVISIBLE
        mLlSingerBSingRoot.visibility = View.INVISIBLE
    }

    /**
     * 设置静音标签区域是否可见
     * @param isVisible 是否可见
     */
    fun setMuteMicAVisible(isVisible: Boolean) {
        mMuteMicAArea.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /*
     * 根椐音量大小更新静音按钮
     * @param volume
     */
    fun updateMuteMicAVolume(volume: Float) {
        // Volume below 70% of the bar's max yields true and at or above the max yields false;
        // anything in between yields null and leaves the state unchanged. With a max of 100, 69
        // sets low, 100 clears it, and 85 keeps whatever was last set.
        val flag =
            if (volume.toInt() < mMuteMicAVolumeBar.getVolumeMax() * 0.7F) true else if (volume.toInt() >= mMuteMicAVolumeBar.getVolumeMax()) false else null
        // The bar is redrawn only when the state actually flips, so repeated readings on the same
        // side of a threshold cost nothing.
        if (flag != null && flag != muteMicAExcuting) {
            muteMicAExcuting = flag
            if (muteMicAExcuting) {
                // In the low state the bar is held at a third of its max; with a max of 100
                // integer division gives 33.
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
        // Calls that repeat the current state are ignored, so the icon and bar are not redrawn on
        // every update.
        if (muteMicAEnabled != isOpen) {
            muteMicAEnabled = isOpen
            if (muteMicAEnabled) {
                mImgMuteMicA.setImageResource(R.drawable.public_room_volume_on)
                mTvMuteMicA.setTextColor(ContextCompat.getColor(context, R.color.color_11d689))
                mMuteMicAVolumeBar.visibility = View.VISIBLE
                mMuteMicAVolumeBar.bringToFront()
                mImgMuteMicA.bringToFront()
                // On reopening, a bar that was left in the low state is restored to a third of
                // max; otherwise it keeps its current level.
                if (muteMicAExcuting) {
                    mMuteMicAVolumeBar.updateVolume(
                        mMuteMicAVolumeBar.getVolumeMax() / 3,
                        true,
                        true
                    )
                }
            } else {
                // When the mic closes, the bar is pushed to full with the last flag set to true,
                // unlike the volume path, which passes false.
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
        // Same hysteresis as singer A: below 70% of max is low, at or above max is full, and the
        // band between keeps the previous state.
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
        // Same rule as singer A: only a real change of open or closed state touches the views.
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
        // No tag is shown while mute lamping is on or before both users are set; the early return
        // leaves any current tag as it is.
        if (isMuteLamping || userA == null || userB == null) {
            return
        }
        // Whichever slot belongs to the logged-in user gets the "me" text and the other slot gets
        // the "other" text. A is checked first, so if both ids match, A is treated as me.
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
        // Type 0 hides the tag, 1 marks A and 2 marks B. Any other value keeps the texts just set
        // but changes no visibility.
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

}
