package com.pelnoren.chunk.app.widget

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.AutoWidthDefaultAnimationView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class MultiPendantAvatarWithFollowView(ctx: Context) : ConstraintLayout(ctx) {

    lateinit var mCivMultiPendantAvatarB: PendantAvatarView
    private lateinit var mRemindLampEnum: RemindLampView.RemindLampEnum
    private lateinit var mRlvMultiPendantAvatarBRemind: RemindLampView
    private lateinit var mViMultiPendantAvatarBMask: View
    private lateinit var mLAvMultiPendantAvatarBBg: AutoWidthDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBRipple: AutoHeightDefaultAnimationView
    private lateinit var mLAvMultiPendantAvatarBInMic: AutoHeightDefaultAnimationView
    private lateinit var mIvMultiPendantAvatarBHint: ImageView
    private lateinit var mIvMultiPendantAvatarBHolder: ImageView
    private lateinit var mBtvMultiPendantAvatarBHint: BaseTextView
    private lateinit var mItvMultiPendantAvatarBNickname: NicknameView
    private lateinit var mLlMultiPendantAvatarBLevel: LinearLayout
    private lateinit var mVlvMultiPendantAvatarBLevel: UserLevelView
    private var mSingerBAvatarToggleAnim: AnimatorSet? = null
    private var mSingerBWaitAddTipIconDrawable: Drawable? = null
    private var mSingerBWaitCheckTipIconDrawable: Drawable? = null
    private var pendantUrlB: String? = null

    private var mType = 1

    var userB: BaseUserEntity? = null
        private set
    private var isMuteLamping = true
    private var singerBRippleLottie: AbsLottieAnimationEntity? = null


    fun singerADisconnect(hintRes: Int) {
        singerAStatus(false, hintRes)
    }

    fun singerAReconnect() {
        singerAStatus(true, R.string.room_reconnecting)
    }

    /**
     * Synchronized on this view, so two calls cannot interleave their writes to the B-slot views.
     * The method still touches views and must run on the main thread.
     */
    @Synchronized
    fun setSingBApplyInfo(avatarUrl: String?, applyNum: Int = 0) {
        mCivMultiPendantAvatarB.visibility = View.VISIBLE
        mCivMultiPendantAvatarB.clearPendant()
        mCivMultiPendantAvatarB.displayAvatarByCustomOptions(null, null)
        // The real avatar is kept VISIBLE at alpha 0 rather than GONE, so its layout space is held
        // while the holder image is shown in its place.
        mCivMultiPendantAvatarB.alpha = 0f

        mIvMultiPendantAvatarBHolder.visibility = View.VISIBLE
        mIvMultiPendantAvatarBHolder.alpha = 1f

        mViMultiPendantAvatarBMask.visibility = View.VISIBLE
        // With pending applications the mask turns dark (circle_black_50) and the remind lamp
        // shows the count. With none, it stays a light ring (circle_white_10) and the tip icon
        // shows instead.
        mViMultiPendantAvatarBMask.background = ContextCompat.getDrawable(mViMultiPendantAvatarBMask.context, if (applyNum > 0) R.drawable.circle_black_50 else R.drawable.circle_white_10)
        mViMultiPendantAvatarBMask.alpha = 1f

        mLAvMultiPendantAvatarBRipple.visibility = View.VISIBLE
        mLAvMultiPendantAvatarBRipple.alpha = 0f

        mBtvMultiPendantAvatarBHint.visibility = View.GONE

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
        // A null or empty URL hides the holder and still passes "" to the loader, so the image
        // view does not keep showing a previous avatar.
        if (avatarUrl.isNullOrEmpty()) {
            mIvMultiPendantAvatarBHolder.visibility = View.INVISIBLE
            ImageLoader.ins().displayImage("", mIvMultiPendantAvatarBHolder)
        } else {
            mIvMultiPendantAvatarBHolder.visibility = View.VISIBLE
            ImageLoader.ins().displayImage(avatarUrl, mIvMultiPendantAvatarBHolder, optionImg)
        }

        mRlvMultiPendantAvatarBRemind.alpha = 1f
        // The count is shown only when applyNum > 0. Zero or a negative value hides the lamp, and
        // the default of 0 means no applications.
        if (applyNum > 0) {
            mRlvMultiPendantAvatarBRemind.setRemindLampType(mRemindLampEnum)
            mRlvMultiPendantAvatarBRemind.visibility = View.VISIBLE
            mRlvMultiPendantAvatarBRemind.text = applyNum.toString()
        } else {
            mRlvMultiPendantAvatarBRemind.visibility = View.GONE
        }

        // The ripple is hidden by alpha 0 earlier in this method and shown again here, after the
        // remind lamp is set up, so it appears only once the rest of the slot is ready.
        mLAvMultiPendantAvatarBRipple.visibility = View.VISIBLE
        mLAvMultiPendantAvatarBRipple.alpha = 1f
        setSingerBRippleLottie(singerBRippleLottie, applyNum > 0)
    }

    /**
     * Resets slot B to the empty waiting state and drops userB and pendantUrlB. The follow status
     * is reset and the toggle animation ended first, so no running animator can write alpha or
     * visibility back over the values set below.
     */
    fun clearSingerB() {
        setAvatarFollowSingerBReset2NormalStatus()
        // end() jumps the animator to its final values. Calling it before the resets below means
        // those values are overwritten rather than left in place.
        mSingerBAvatarToggleAnim?.end()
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
        // Every mType except 3 shows the add icon; 3 shows the check icon, matching
        // setSingBApplyInfo.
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
        clearSingerBInMicLottie()
        clearWhoseSinging()
        // isMuteLamping returns to true, the same value a newly built view starts with.
        isMuteLamping = true
    }

    companion object {
        /**
         * Held in the companion object, so all instances share it. It must be assigned before
         * setSingBApplyInfo receives a non-empty URL, or reading it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var optionImg: DisplayImageOptions
    }
}
