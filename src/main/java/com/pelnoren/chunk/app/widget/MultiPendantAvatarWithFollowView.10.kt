package com.pelnoren.chunk.app.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.AutoWidthDefaultAnimationView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import kotlin.annotation.AnnotationTarget

class MultiPendantAvatarWithFollowView : ConstraintLayout {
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
     * mType is expected to hold one of the MultiPendantType constants; the annotation only marks
     * this and enforces no range.
     */
    @MultiPendantTypeDef
    private var mType = MultiPendantType.MULTI_PENDANT_TYPE_APPLY

    interface MultiPendantSingerPlayType {
        companion object {
            const val MULTI_PENDANT_SINGER_PLAY_TYPE_NONE = 0 // 没有歌手演唱
            const val MULTI_PENDANT_SINGER_PLAY_TYPE_A = 1     // 甲方唱
            const val MULTI_PENDANT_SINGER_PLAY_TYPE_B = 2     // 乙方唱
        }
    }

    /**
     * mSingerPlayType is expected to hold one of the MultiPendantSingerPlayType values and is set
     * back to NONE by reset().
     */
    @MultiPendantSingerPlayTypeDef
    private var mSingerPlayType = MultiPendantSingerPlayType.MULTI_PENDANT_SINGER_PLAY_TYPE_NONE

    @Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
    annotation class MultiPendantTypeDef

    @Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
    annotation class MultiPendantSingerPlayTypeDef

    private lateinit var mLlSingerASingRoot: LinearLayout

    private lateinit var mLlSingerBSingRoot: LinearLayout

    private lateinit var mLAvMultiPendantAvatarABg: AutoWidthDefaultAnimationView

    private lateinit var mLAvMultiPendantAvatarBBg: AutoWidthDefaultAnimationView

    private lateinit var mLAvMultiPendantAvatarAInMic: AutoHeightDefaultAnimationView

    internal lateinit var mCivMultiPendantAvatarA: PendantAvatarView

    private lateinit var mBtvMultiPendantAvatarAHint: BaseTextView

    private lateinit var mItvMultiPendantAvatarANickname: NicknameView

    private lateinit var mLAvMultiPendantAvatarBInMic: AutoHeightDefaultAnimationView

    internal lateinit var mCivMultiPendantAvatarB: PendantAvatarView

    private lateinit var mViMultiPendantAvatarBMask: View

    private lateinit var mLAvMultiPendantAvatarBRipple: AutoHeightDefaultAnimationView

    private lateinit var mBtvMultiPendantAvatarBHint: BaseTextView

    private lateinit var mRlvMultiPendantAvatarBRemind: RemindLampView

    private lateinit var mIvMultiPendantAvatarBHint: ImageView

    private lateinit var mLlMultiPendantAvatarBLevel: LinearLayout

    private lateinit var mItvMultiPendantAvatarBNickname: NicknameView

    private lateinit var mVlvMultiPendantAvatarBLevel: UserLevelView

    internal lateinit var mTvMultiPendantAvatarBWaitAdd: BaseTextView

    private lateinit var mIvMultiPendantAvatarBHolder: ImageView

    private var mAlphaDuetState: AnimatorSet? = null
    private var isSetWhoseSing = false

    private var mSingerBAvatarToggleAnim: AnimatorSet? = null

    private var pendantUrlA: String? = null
    private var pendantUrlB: String? = null

    internal var userA: BaseUserEntity? = null
    internal var userB: BaseUserEntity? = null

    private var isMuteLamping = true

    // 淡出停止演唱一方的区域，淡入正在演唱一方的区域；第一次设置时几乎无动画
    private fun toggleDuetWhoseSingingByAlpha(isSingerASing: Boolean) {
        // end() rather than cancel() jumps a running fade to its final alpha values, so the next
        // fade starts from a settled state and two sets never drive the same views at once.
        if (mAlphaDuetState != null) {
            mAlphaDuetState!!.end()
        }
        // Each switch fades over 1000 ms; the first call after construction or reset() is cut to 1
        // ms so the initial state appears at once instead of animating from the layout default.
        var duration = 1000L
        // The flag is set only here; reset() does not clear it directly, so any return to the
        // short first duration depends on clearWhoseSinging().
        if (!isSetWhoseSing) {
            isSetWhoseSing = true
            duration = 1L
        }
        mAlphaDuetState = AnimatorSet()
        // The side that stops singing goes from alpha 1 to 0 while the singing side goes from 0 to
        // 1; both run together, so the two roots swap visibility in one step.
        val fadeOut = ObjectAnimator.ofFloat(if (isSingerASing) mLlSingerBSingRoot else mLlSingerASingRoot, "alpha", 1f, 0f)
        fadeOut.duration = duration
        val fadeIn = ObjectAnimator.ofFloat(if (isSingerASing) mLlSingerASingRoot else mLlSingerBSingRoot, "alpha", 0f, 1f)
        fadeIn.duration = duration
        mAlphaDuetState!!.play(fadeOut).with(fadeIn)
        mAlphaDuetState!!.start()
    }

    /**
     * 隐藏跟唱状态
     */
    fun reset() {
        // Both users and pendant URLs are cleared first so that the reset helpers called below see
        // an empty duet and do not redraw a previous singer.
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

        mCivMultiPendantAvatarA.clearAvatarAndPendant()

        mBtvMultiPendantAvatarAHint.visibility = View.GONE
        mItvMultiPendantAvatarANickname.setNickname("", null, 0F)

        mLAvMultiPendantAvatarBInMic.visibility = View.INVISIBLE
        // This overrides the GONE set a few lines earlier for the same view; the last assignment
        // wins, so B's background ends INVISIBLE and keeps its space in the layout.
        mLAvMultiPendantAvatarBBg.visibility = View.INVISIBLE
        // Avatar B stays VISIBLE but at alpha 0, with the holder image, mask and hint icon opaque
        // on top; the toggle animation later cross-fades these alphas rather than changing
        // visibility, so views it fades must remain laid out.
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
        // The ripple and level row stay VISIBLE at alpha 0 so later fades only need to animate
        // alpha.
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
        // This runs after the B views are reset so the wait-add button is the only opaque element
        // of the empty B slot; its text depends on mType as it is at reset time.
        setSingerBWaitAdd()

        // cancel() stops the avatar-B toggle in place; without it the animation could restore
        // alphas on the slot just cleared.
        mSingerBAvatarToggleAnim?.cancel()

        clearSingerLightLottie()
        clearSingerAAndBInMicLottie()
        clearWhoseSinging()

        // This returns the mute lamp state to its default, so the next duet starts the same way as
        // a freshly created view.
        isMuteLamping = true
    }

    /**
     * The B-slot button text follows mType; any value outside the four listed types, including
     * APPLY, falls to the apply-for-duet text. PREPARING alone drops the red background, so it
     * shows as plain text rather than a button.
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
            MultiPendantType.MULTI_PENDANT_TYPE_PREPARING -> {
                mTvMultiPendantAvatarBWaitAdd.setText(R.string.room_preparing_join_duet)
                mTvMultiPendantAvatarBWaitAdd.background = null
            }
            else -> {
                mTvMultiPendantAvatarBWaitAdd.setText(R.string.room_duet_apply_for_duet)
                mTvMultiPendantAvatarBWaitAdd.background = ContextCompat.getDrawable(mTvMultiPendantAvatarBWaitAdd.context, R.drawable.shape_solid_ff583c_stroke_none_radius_12_5dp)
            }
        }
    }

    /**
     * 麦位跟唱的ui需要监听的回调事件
     */
    interface IOnSingerBClickListener {
        /* region 跟唱按钮点击事件 */
        // 甲方点击关注
        fun singerAFollow(user: BaseUserEntity)

        // 甲方点击头像
        fun singerAClick(user: BaseUserEntity)

        // 乙方点击关注
        fun singerBFollow(user: BaseUserEntity)

        // 乙方点击头像
        fun singerBClick(user: BaseUserEntity)

        // 点击添加乙方或者查看申请列表
        fun singerBAddDuetOrViewApplication()

        // 甲方麦位点击
        fun onMuteAClick()

        // 乙方麦位点击
        fun onMuteBClick()
        /* endregion */
    }

    companion object
}
