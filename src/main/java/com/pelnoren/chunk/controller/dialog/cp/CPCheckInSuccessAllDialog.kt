/*
 * Shows a full-screen, cancelable dialog after a couple check-in, with both partners' avatars, the
 * check-in duration and the value gained. show() creates the fragment, stores the two entities on
 * it and hands it to DialogHint, which displays it. The entities must be in place before the view
 * is built, because onViewCreated looks up every view and then calls bindData. bindData fills the
 * views and starts the entrance animation, and tapping the root or the close image dismisses the
 * dialog.
 */
package com.pelnoren.chunk.controller.dialog.cp

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.couple.info.CoupleCheckInEntity
import com.pelnoren.chunk.controller.activity.couple.info.CoupleUserEntity
import com.pelnoren.party.R

/**
 * Supplies its style, theme, tag and priority to the base dialog and DialogHint through the
 * provide overrides at the end.
 */
open class CPCheckInSuccessAllDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {
    private var cpHouseRootView: View? = null
    private var cpHouseIvLeftAvatar: ImageView? = null
    private var cpHouseIvRightAvatar: ImageView? = null
    private var cpHouseSivConnect: ImageView? = null
    private var cpHouseTvTogetherTitle: BaseTextView? = null
    private var cpHouseTvTogetherTime: BaseTextView? = null
    private var cpHouseTvTogetherUnit: BaseTextView? = null
    private var cpHouseIVCheckCpValueBg: ImageView? = null
    private var cpHouseTvCheckCpValue: BaseTextView? = null
    private var cpHouseTvCheckCpValueHint: BaseTextView? = null
    private var cpHouseCheckCpClose: ImageView? = null
    private var mCheckInEntity: CoupleCheckInEntity? = null
    private var mCoupleUserEntity: CoupleUserEntity? = null
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Both the close image and the full-screen root dismiss; a null view matches no branch
            // and does nothing.
            when (v?.id) {
                R.id.cpHouseCheckCpClose -> {
                    dismiss()
                }
                R.id.cpHouseRootView -> {
                    dismiss()
                }
                R.id.cpHouseTvCheckToRemind -> {

                }
            }
        }
    }

    // 默认头像options
    private var mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()

    companion object {
        const val TAG = "CPCheckInSuccessAllDialog"

        @JvmStatic
        fun show(activity: FragmentActivity?, checkIn: CoupleCheckInEntity?, coupleUserEntity: CoupleUserEntity?): DialogHint? {
            var dialogHint: DialogHint? = null
            if (activity != null && !activity.isFinishing) {
                val fragment = CPCheckInSuccessAllDialog()
                fragment.setDependentActivity(activity)
                // Set before DialogHint shows the fragment, so bindData can read them once the
                // view exists; a null entity leaves its views as laid out.
                fragment.mCheckInEntity = checkIn
                fragment.mCoupleUserEntity = coupleUserEntity
                fragment.setCancelable(true)
                dialogHint = DialogHint.make(fragment)
                dialogHint.show()
            }

            return dialogHint
        }
    }

    /**
     * The back key and touches outside both cancel. The window is stretched to MATCH_PARENT in
     * both directions, so the root view covers the whole window.
     */
    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        if (window != null) {
            val params = window.attributes
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                params.gravity = Gravity.CENTER
                window.attributes = params
            }
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater?.inflate(R.layout.dialog_cp_check_on_success_all_layout, container, false)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        supportStatusBar(false, false)

        // The root spans the whole window, so a tap on any area not consumed by a clickable child
        // dismisses the dialog.
        cpHouseRootView = findViewById(R.id.cpHouseRootView)
        cpHouseRootView?.setOnClickListener(clickListener)
        cpHouseIvLeftAvatar = findViewById(R.id.cpHouseIvLeftAvatar)
        cpHouseIvRightAvatar = findViewById(R.id.cpHouseIvRightAvatar)
        cpHouseSivConnect = findViewById(R.id.cpHouseSivConnect)
        cpHouseTvTogetherTitle = findViewById(R.id.cpHouseTvTogetherTitle)
        cpHouseTvTogetherTime = findViewById(R.id.cpHouseTvTogetherTime)
        cpHouseTvTogetherUnit = findViewById(R.id.cpHouseTvTogetherUnit)
        cpHouseIVCheckCpValueBg = findViewById(R.id.cpHouseIVCheckCpValueBg)
        cpHouseTvCheckCpValue = findViewById(R.id.cpHouseTvCheckCpValue)
        cpHouseTvCheckCpValueHint = findViewById(R.id.cpHouseTvCheckCpValueHint)
        cpHouseCheckCpClose = findViewById(R.id.cpHouseCheckCpClose)
        cpHouseCheckCpClose?.setOnClickListener(clickListener)
        // Runs after every view is looked up, because bindData and the animation write into these
        // fields; if called earlier, the ?. calls would find nulls and skip them.
        bindData()
    }

    /**
     * Each entity is applied only when it is non-null. Avatars load from the left and right users'
     * portrait with the default-head options, and the duration is shown as its plain toString
     * value.
     */
    fun bindData() {
        mCoupleUserEntity?.let {user ->
            ImageLoader.ins().displayImage(user.left?.portrait, cpHouseIvLeftAvatar, mOptions)
            ImageLoader.ins().displayImage(user.right?.portrait, cpHouseIvRightAvatar, mOptions)
        }
        mCheckInEntity?.let { checkIn ->
            cpHouseTvTogetherTime?.text = checkIn.checkInDuration.toString()
            // The value text is the formatted resource string with coupleNum as its argument, read
            // through the text view's resources.
            cpHouseTvCheckCpValue?.text = cpHouseTvCheckCpValue?.resources?.getString(R.string.cp_house_check_in_add_cp_value, checkIn.coupleNum)
        }

        // Starting the animation here means every bindData call replays the entrance from its
        // start values.
        startEnterAnimation()
    }

    /**
     * Plays every piece at once through AnimatorSet.with and staggers them with startDelay. The
     * avatars slide and fade from 0 ms, the connector scales in from 200 to 400 ms, and the text,
     * value background and close image fade in from 400 to 600 ms, so the entrance lasts 600 ms in
     * all.
     */
    fun startEnterAnimation() {
        val length = DipPxConversion.dip2px(90f).toFloat()
        val spaceLength = DipPxConversion.dip2px(5f).toFloat()

        val set = AnimatorSet()
        // Three keyframes split the 400 ms fraction in half. The left avatar starts length to the
        // left, passes spaceLength to the right of its place at the midpoint, then settles at 0,
        // while its fade ends after 200 ms; the right avatar mirrors this with the signs flipped.
        val leftTranX = ObjectAnimator.ofFloat(cpHouseIvLeftAvatar, "translationX", -length, spaceLength, 0f).setDuration(400)
        val leftTranAlpha = ObjectAnimator.ofFloat(cpHouseIvLeftAvatar, "alpha", 0f, 1f).setDuration(200)

        val rightTranX = ObjectAnimator.ofFloat(cpHouseIvRightAvatar, "translationX", length, -spaceLength, 0f).setDuration(400)
        val rightTranAlpha = ObjectAnimator.ofFloat(cpHouseIvRightAvatar, "alpha", 0f, 1f).setDuration(200)

        val linkScaleX = ObjectAnimator.ofFloat(cpHouseSivConnect, "scaleX", 0f, 1f).setDuration(200)
        linkScaleX.startDelay = 200
        val linkScaleY = ObjectAnimator.ofFloat(cpHouseSivConnect, "scaleY", 0f, 1f).setDuration(200)
        linkScaleY.startDelay = 200

        val timeAlphaTitle = ObjectAnimator.ofFloat(cpHouseTvTogetherTitle, "alpha", 0f, 1f).setDuration(200)
        timeAlphaTitle.startDelay = 400
        val timeAlphaTime = ObjectAnimator.ofFloat(cpHouseTvTogetherTime, "alpha", 0f, 1f).setDuration(200)
        timeAlphaTime.startDelay = 400
        val timeAlphaUnit = ObjectAnimator.ofFloat(cpHouseTvTogetherUnit, "alpha", 0f, 1f).setDuration(200)
        timeAlphaUnit.startDelay = 400

        val valueBgAlpha = ObjectAnimator.ofFloat(cpHouseIVCheckCpValueBg, "alpha", 0f, 1f).setDuration(200)
        valueBgAlpha.startDelay = 400
        val valueAlphaCp = ObjectAnimator.ofFloat(cpHouseTvCheckCpValue, "alpha", 0f, 1f).setDuration(200)
        valueAlphaCp.startDelay = 400
        val valueAlphaHint = ObjectAnimator.ofFloat(cpHouseTvCheckCpValueHint, "alpha", 0f, 1f).setDuration(200)
        valueAlphaHint.startDelay = 400
        val closeAlpha = ObjectAnimator.ofFloat(cpHouseCheckCpClose, "alpha", 0f, 1f).setDuration(200)
        closeAlpha.startDelay = 400

        set.play(leftTranX).with(leftTranAlpha).with(rightTranX).with(rightTranAlpha)
                .with(linkScaleX).with(linkScaleY)
                .with(timeAlphaTitle).with(timeAlphaTime).with(timeAlphaUnit)
                .with(valueBgAlpha).with(valueAlphaCp).with(valueAlphaHint).with(closeAlpha)
        // Set on the AnimatorSet, the decelerating interpolator applies to every child animation,
        // so each one slows toward its end value.
        set.interpolator = DecelerateInterpolator()
        set.start()
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_TITLE
    }

    override fun provideTag(): String? {
        return TAG
    }

    /**
     * This full-screen theme goes with the MATCH_PARENT window set in onDialogCreated.
     */
    override fun provideThemeStyle(): Int {
        return R.style.FullScreenDialog
    }
}
