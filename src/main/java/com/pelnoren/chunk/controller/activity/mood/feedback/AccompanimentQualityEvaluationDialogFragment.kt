/*
 * Shows a bottom-anchored dialog where the user gives a like or dislike to a beat, using a
 * BeatFeedbackParameter that make stores in the fragment arguments. onViewCreated reads that
 * parameter, wires both buttons and the close button to one shared click listener, preloads a
 * local Lottie animation into each button and sends a toast request for the beat. A click on like
 * or dislike sends the choice through RecordFeedbackManager, locks the dialog and plays that
 * button's animation. The shared animation-end listener then opens a follow-up feedback dialog,
 * but only after a dislike, and dismisses this one in both cases.
 */
package com.pelnoren.chunk.controller.activity.mood.feedback

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.getParcelableCompat
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.party.R

/**
 * Reports priority 200 and a fixed tag to DialogHint through AutoPriorityProvider.
 */
class AccompanimentQualityEvaluationDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    // ui
    private var mFlAccompanimentQualityEvaluationClose: FrameLayout? = null
    private var mIvAccompanimentQualityEvaluationDislike: AutoHeightDefaultAnimationView? = null
    private var mIvAccompanimentQualityEvaluationLike : AutoHeightDefaultAnimationView? = null

    // data
    private var mParameter: BeatFeedbackParameter? = null
    /**
     * Copied from mParameter in onViewCreated and passed to every RecordFeedbackManager call, so
     * it stays null if the view is never set up.
     */
    private var beatId: String? = null
    /**
     * Once either flag is set, the close button is ignored and so is the opposite choice, so a
     * dialog sends at most one kind of vote.
     */
    private var isClickLike: Boolean = false // 点赞
    private var isClickDisLike: Boolean = false //点踩

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_accompaniment_quality_evaluation, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 全宽、底部对齐
        dialog?.window?.let { window ->
            window.attributes?.let { params ->
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                params.gravity = Gravity.BOTTOM
                params.horizontalMargin = 0f
                params.verticalMargin = 0f
                // The attributes object has to be assigned back, or the window does not apply the
                // changed width, height and gravity.
                window.attributes = params
            }
        }
        arguments?.let {
            mParameter = it.getParcelableCompat("data", BeatFeedbackParameter::class.java)
        }
        // With no parameter the dialog closes before any view is looked up, so no listener is
        // attached and no request is sent.
        if (mParameter == null) {
            dismissAllowingStateLoss()
            return
        }

        beatId = mParameter!!.beatId
        mFlAccompanimentQualityEvaluationClose = view.findViewById(R.id.mFlAccompanimentQualityEvaluationClose)
        mIvAccompanimentQualityEvaluationDislike = view.findViewById(R.id.mIvAccompanimentQualityEvaluationDislike)
        mIvAccompanimentQualityEvaluationLike = view.findViewById(R.id.mIvAccompanimentQualityEvaluationLike)


        // The non-null assertions throw if the inflated layout lacks any of these ids.
        mFlAccompanimentQualityEvaluationClose!!.setOnClickListener(mOnBaseClickListener)
        mIvAccompanimentQualityEvaluationDislike!!.setOnClickListener(mOnBaseClickListener)
        mIvAccompanimentQualityEvaluationLike!!.setOnClickListener(mOnBaseClickListener)

        mIvAccompanimentQualityEvaluationDislike?.apply {
            // The animation is only built and prepared here; it plays later, from startAnim, when
            // its button is clicked.
            LottieAnimationManager.ins()
                .generateLocalAnimation(-36,
                    object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                        override fun onBuildFinished(entity: AbsLottieAnimationEntity?) {
                            entity?.let {
                                this@apply.prepareLottieAnimation(it, 0)
                            }

                        }
                    })
        }

        mIvAccompanimentQualityEvaluationLike?.apply {
            LottieAnimationManager.ins()
                .generateLocalAnimation(-37,
                    object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                        override fun onBuildFinished(entity: AbsLottieAnimationEntity?) {
                            entity?.let {
                                this@apply.prepareLottieAnimation(it, 0)
                            }

                        }
                    })
        }
        // Sent on every view creation, before the user picks anything.
        RecordFeedbackManager.requestBeatLikeToast(provideActivity(), beatId)
    }

    override fun providePriority(): Int = 200

    override fun provideTag(): String = "AccompanimentQualityEvaluationDialogFragment"

    /**
     * 点击逻辑统一在此处理
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // After a choice, close does nothing, so the dialog only closes through the
            // animation-end listener.
            if (v == mFlAccompanimentQualityEvaluationClose) {
                if (isClickLike || isClickDisLike){
                    return
                }
                dismissAllowingStateLoss()
            } else if (v == mIvAccompanimentQualityEvaluationDislike) {
                if (isClickLike) {
                    return
                }
                // The dislike path sends the request only when an activity is available and passes
                // an explicit false. The like path below passes provideActivity() as is.
                provideActivity()?.let {
                    RecordFeedbackManager.requestBeatLike(it, beatId, "feed", false)
                }
                isClickDisLike = true
                // Turning off cancelable stops back-press and outside-touch dismissal while the
                // animation plays.
                isCancelable = false
                startAnim(mIvAccompanimentQualityEvaluationDislike!!)
            } else if (v == mIvAccompanimentQualityEvaluationLike) {
                if (isClickDisLike) {
                    return
                }
                RecordFeedbackManager.requestBeatLike(provideActivity(), beatId, "feed")
                isClickLike = true
                isCancelable = false
                startAnim(mIvAccompanimentQualityEvaluationLike!!)
            }
        }
    }


    private val mAnimatorListener = object : EffectAnimationListenerAdapter() {
        // Both buttons share this listener. The follow-up RecordFeedbackDialogFragment, built from
        // the same parameter and the dislike string, opens only when isClickDisLike is set. This
        // dialog is dismissed on either path, even when no activity is available.
        override fun onAnimationEnd() {
            provideActivity()?.let { act ->
                if (mParameter != null && isClickDisLike)
                    DialogHint.make(RecordFeedbackDialogFragment.newInstance(act as FragmentActivity,
                        mParameter!!
                    ,act.getString(R.string.singing_related_accompaniment_dislike))).show()
            }
            dismissAllowingStateLoss()
        }
    }


    private fun startAnim(mLottieAnimation: AutoHeightDefaultAnimationView){
        // The listener is attached on click rather than in onViewCreated, so the end callback
        // fires only for animations the user has started.
        mLottieAnimation.addAnimatorListener(mAnimatorListener)
        mLottieAnimation.playLottieAnimationAgain()
    }

    override fun provideDialogFragmentStyle(): Int = STYLE_NO_FRAME

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithAnimAndClipBoard


    companion object {

        /**
         * 新建弹框
         *
         * @return DialogHint
         */
        @JvmStatic
        fun make(act: FragmentActivity, mParameter: BeatFeedbackParameter?): DialogHint {
            // The dependent activity is set before the fragment is wrapped in DialogHint. The
            // parameter goes under "data", the key onViewCreated reads, and a null parameter makes
            // the dialog dismiss itself as soon as its view is created.
            val fragment = AccompanimentQualityEvaluationDialogFragment()
            fragment.setDependentActivity(act)
            val bundle = Bundle()
            bundle.putParcelable("data", mParameter)
            fragment.arguments = bundle
            return DialogHint.make(fragment)
        }
    }
}
