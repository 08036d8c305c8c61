package com.pelnoren.chunk.app.widget

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.AutoWidthDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

class MultiPendantAvatarWithFollowView : ConstraintLayout {

    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
    annotation class MultiPendantTypeDef

    companion object {
        /**
         * One options instance is shared by every view. Empty, loading and failed avatars all show
         * the same default portrait.
         */
        private val optionImg: DisplayImageOptions = DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.personal_emptyuser_male)
                .showImageOnLoading(R.mipmap.personal_emptyuser_male)
                .showImageOnFail(R.mipmap.personal_emptyuser_male).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.ARGB_8888).build()
    }

    /**
     * Replaced by updateType or setSingerAInfo. The "waiting to add" icon is used for every value
     * except 3.
     */
    private var mType = 1

    private var isRippleLottieRunning = false

    private lateinit var mBtvMultiPendantAvatarAHint: BaseTextView
    private lateinit var mBtvMultiPendantAvatarBHint: BaseTextView

    internal lateinit var mCivMultiPendantAvatarA: PendantAvatarView
    internal lateinit var mCivMultiPendantAvatarB: PendantAvatarView

    private lateinit var mCivSingerASingAvatar: CircleImageView

    private lateinit var mItvMultiPendantAvatarBNickname: NicknameView

    private lateinit var mIvMultiPendantAvatarBHint: ImageView
    private lateinit var mIvMultiPendantAvatarBHolder: ImageView

    private lateinit var mLAvMultiPendantAvatarBBg: AutoWidthDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBInMic: AutoHeightDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBRipple: AutoHeightDefaultAnimationView

    private lateinit var mRlvMultiPendantAvatarBRemind: RemindLampView

    private var pendantUrlA: String? = null

    internal var userA: BaseUserEntity? = null
    internal var userB: BaseUserEntity? = null

    private lateinit var mViMultiPendantAvatarBMask: View

    private lateinit var mLAvMultiPendantAvatarAInMic: AutoHeightDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarABg: AutoWidthDefaultAnimationView

    private lateinit var mLlMultiPendantAvatarBLevel: LinearLayout

    private lateinit var mItvMultiPendantAvatarANickname: NicknameView

    private lateinit var mVlvMultiPendantAvatarALevel: UserLevelView

    private var mSingerBWaitAddTipIconDrawable: Drawable? = null
    private var mSingerBWaitCheckTipIconDrawable: Drawable? = null


    /**
     * Requests each local animation by its id and applies it in the callback. Both in-mic views
     * request the same id, so A and B get separate entities.
     */
    fun setDefaultLottie() {
        LottieAnimationManager.ins().generateLocalAnimation(-51, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity> {
            override fun onBuildFinished(lottieEntity: AbsLottieAnimationEntity) {
                setCenterLinkedLottie(lottieEntity, true)
            }
        })
        LottieAnimationManager.ins().generateLocalAnimation(-53, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity> {
            override fun onBuildFinished(lottieEntity: AbsLottieAnimationEntity) {

                setSingerAInMicLottie(lottieEntity)
            }
        })
        LottieAnimationManager.ins().generateLocalAnimation(-53, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity> {
            override fun onBuildFinished(lottieEntity: AbsLottieAnimationEntity) {
                setSingerBInMicLottie(lottieEntity)
            }
        })
        LottieAnimationManager.ins().generateLocalAnimation(-49, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity> {
            override fun onBuildFinished(lottieEntity: AbsLottieAnimationEntity) {
                setSingerABgLottie(lottieEntity)
            }
        })
        LottieAnimationManager.ins().generateLocalAnimation(-52, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity> {
            override fun onBuildFinished(lottieEntity: AbsLottieAnimationEntity) {
                setSingerBBgLottie(lottieEntity)
            }
        })
        LottieAnimationManager.ins().generateLocalAnimation(-50, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity> {
            override fun onBuildFinished(lottieEntity: AbsLottieAnimationEntity) {

                // The ripple entity is only stored here, not played. Playing is left to
                // setSingerBRippleLottie with playNow.
                singerBRippleLottie = lottieEntity

            }
        })

        // Hides the backgrounds and in-mic animations when the requests are made. Any callback
        // that has not yet run applies its animation to a hidden view, so nothing is shown until
        // other code makes it visible.
        mLAvMultiPendantAvatarABg.visibility = View.INVISIBLE
        mLAvMultiPendantAvatarBBg.visibility = View.INVISIBLE
        mLAvMultiPendantAvatarAInMic.visibility = View.INVISIBLE
        mLAvMultiPendantAvatarBInMic.visibility = View.INVISIBLE
    }

    /**
     * Only refreshes the B placeholder when no user B is set, so a type change never replaces a
     * shown singer B.
     */
    fun updateType(type: Int) {
        this.mType = type
        if (userB == null) {
            setSingerBWaitAdd()
        }
    }

    fun setSingerAInfo(user: BaseUserEntity?, pendantUrl: String?, @MultiPendantTypeDef type: Int) {
        // reset() runs first so that the type, user and pendant assigned below are not overwritten
        // by it.
        reset()
        this.mType = type
        userA = user
        pendantUrlA = pendantUrl

        mSingerPlayType = 0
        mLAvMultiPendantAvatarAInMic?.visibility = View.INVISIBLE
        mLAvMultiPendantAvatarABg?.visibility = View.INVISIBLE

        // With a null user, the A views keep whatever they showed before, apart from the state
        // changed by reset() and the hidden A animations.
        user?.let {
            mCivMultiPendantAvatarA.displayAvatarAndPendant(it.portrait, pendantUrl)
            mBtvMultiPendantAvatarAHint?.visibility = View.GONE
            mItvMultiPendantAvatarANickname?.setNickname(it)
            mVlvMultiPendantAvatarALevel?.setUserLevel(it.level)

            // The same portrait is also loaded into the singing avatar, using the shared options.
            ImageLoader.ins().displayImage(it.portrait, mCivSingerASingAvatar, optionImg)
        }

        // From here on, slot B goes back to its empty state whatever it showed before. The avatar
        // is kept VISIBLE at alpha 0 and the placeholder is shown at full alpha.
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
        // The ripple stays VISIBLE but transparent, matching the paused state of
        // setSingerBRippleLottie.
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

        // The level row of B is made VISIBLE but at alpha 0, so it keeps its space in the layout
        // without being seen.
        mLlMultiPendantAvatarBLevel.visibility = View.VISIBLE
        mLlMultiPendantAvatarBLevel.alpha = 0f
        mItvMultiPendantAvatarBNickname?.visibility = View.VISIBLE
        mVlvMultiPendantAvatarALevel?.visibility = View.VISIBLE

        // Called last, after the hint icon and visibility above are set, so it works on the
        // prepared slot B state.
        setSingerBWaitAdd()
    }

    private var singerBRippleLottie: AbsLottieAnimationEntity? = null

    /**
     * Synchronized because both the check and the update of isRippleLottieRunning must happen
     * together when calls arrive from different threads. A null entity is ignored and leaves the
     * ripple as it is.
     */
    @Synchronized
    fun setSingerBRippleLottie(lottieEntity: AbsLottieAnimationEntity?, playNow: Boolean) {
        if (lottieEntity != null) {
            // The entity is prepared only when it differs from the current one, so repeated calls
            // with the same entity keep the current animation state.
            if (!mLAvMultiPendantAvatarBRipple.isSameEntity(lottieEntity)) {
                mLAvMultiPendantAvatarBRipple.prepareLottieAnimation(lottieEntity, 0)
            }
            if (playNow) {
                mLAvMultiPendantAvatarBRipple.visibility = View.VISIBLE
                mLAvMultiPendantAvatarBRipple.alpha = 1f
                // The view's own isRunning flag and isRippleLottieRunning are both checked, so a
                // repeated playNow call cannot restart the ripple while it is playing or already
                // marked as started.
                if (!mLAvMultiPendantAvatarBRipple.isRunning && !isRippleLottieRunning) {
                    isRippleLottieRunning = true

                    mLAvMultiPendantAvatarBRipple.playLottieAnimationAgain()
                }
            } else {
                // Pausing keeps the ripple VISIBLE at alpha 0 rather than GONE, so it keeps its
                // layout space and can reappear just by restoring alpha. Clearing the flag lets
                // the next playNow call start it again.
                mLAvMultiPendantAvatarBRipple.visibility = View.VISIBLE
                mLAvMultiPendantAvatarBRipple.alpha = 0f
                isRippleLottieRunning = false
                mLAvMultiPendantAvatarBRipple.pauseAnimation()
            }
        }
    }

    private var mSingerPlayType = 0

}
