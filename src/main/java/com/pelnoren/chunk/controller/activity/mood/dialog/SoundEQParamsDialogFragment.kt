/*
 * Presents the band gains of one MoodEditEqualizerType in an EQParamsView inside a dialog and
 * reports each gain change to an optional listener. `make` must set `equalizer` before the
 * fragment is shown; without it the view setup dismisses the dialog at once. While a thumb is
 * dragged, a value bubble follows it. After each drag the Default button is greyed out if the
 * gains match the original ones, and a guide overlay takes the first tap before the other controls
 * respond. `isMoveEQParams` links the drag callbacks to `onDismiss`, so the listener hears about
 * dismissal only after some change was reported.
 */
package com.pelnoren.chunk.controller.activity.mood.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.widget.EQParamsView
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType
import com.pelnoren.party.R
import kotlin.math.roundToInt

class SoundEQParamsDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    /**
     * Set only by `make` and never written to the saved state, so it is null whenever the fragment
     * is created any other way.
     */
    private var equalizer: MoodEditEqualizerType? = null

    private var mClPartSoundAdjustmentEQParamsRoot: ConstraintLayout? = null
    private var mSoundEQParamsDialogShadow: View? = null
    private var mEqPartSoundEQParamsView: EQParamsView? = null
    private var mIvEqPartSoundEQParamsTip: ImageView? = null
    private var mEQParamsGuideRoot: View? = null
    private var mIvEqPartSoundEQParamsClose: ImageView? = null
    private var mTvEqPartSoundEQParamsDefault: BaseTextView? = null
    private var mTvEqPartSoundEQParamsCustom: BaseTextView? = null
    private var mEQParamsValueHint: View? = null
    private var mEQParamsValue: TextView? = null

    /**
     * Set by seeking, drag end and reset, but not by seek start; `onDismiss` reads it to decide
     * whether to notify `mListener`.
     */
    private var isMoveEQParams = false

    var mListener: OnEQParamsCallbackListener? = null

    override fun provideTag(): String = "SoundEQParamsDialogFragment"

    override fun provideDialogFragmentStyle(): Int = 2

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.part_sound_eq_params_layout, container, false).apply {
            // The outer FrameLayout is the backdrop around the panel, so a tap outside the panel
            // goes to the close branch of `_clickListener`.
            findViewById<FrameLayout>(R.id.mFlPartSoundAdjustmentRoot).setOnClickListener(_clickListener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no equalizer there is nothing to show, so the dialog is closed and none of the
        // views below are looked up or wired.
        equalizer ?: return dismissAllowingStateLoss()

        mIvEqPartSoundEQParamsTip = view.findViewById(R.id.mIvEqPartSoundEQParamsTip)
        mTvEqPartSoundEQParamsDefault = view.findViewById(R.id.mTvEqPartSoundEQParamsDefault)
        mIvEqPartSoundEQParamsClose = view.findViewById(R.id.mIvEqPartSoundEQParamsClose)
        mEqPartSoundEQParamsView = view.findViewById(R.id.mEqPartSoundEQParamsView)
        mEQParamsValueHint = view.findViewById(R.id.mEQParamsValueHint)
        mEQParamsValue = view.findViewById(R.id.mEQParamsValue)
        mEQParamsGuideRoot = view.findViewById(R.id.mEQParamsGuideRoot)
        mClPartSoundAdjustmentEQParamsRoot = view.findViewById(R.id.mClPartSoundAdjustmentEQParamsRoot)
        mSoundEQParamsDialogShadow = view.findViewById(R.id.soundEQParamsDialog_v_shadow)
        mTvEqPartSoundEQParamsCustom = view.findViewById(R.id.mTvEqPartSoundEQParamsCustom)

        mIvEqPartSoundEQParamsTip!!.setOnClickListener(_clickListener)
        mTvEqPartSoundEQParamsDefault!!.setOnClickListener(_clickListener)
        mIvEqPartSoundEQParamsClose!!.setOnClickListener(_clickListener)
        mEQParamsGuideRoot!!.setOnClickListener(_clickListener)
        mClPartSoundAdjustmentEQParamsRoot!!.setOnClickListener(_clickListener)
        mTvEqPartSoundEQParamsCustom!!.setOnClickListener(_clickListener)

        // init ui
        mTvEqPartSoundEQParamsCustom!!.setText(equalizer!!.nameStringRes)
        mEqPartSoundEQParamsView!!.updateMoodEditEQParams(equalizer!!.params)

        // Sets the Default button's starting state: greyed and not clickable when the gains
        // already equal the originals.
        setIsGray(isOriginalEQParams())

        mEqPartSoundEQParamsView!!.registerEQParamsCallback(object : EQParamsView.EQParamsCallback {
            override fun onEQParamSeekStarted(
                param: MoodEditEQParams,
                thumbCenterX: Float,
                thumbTop: Float
            ) {
                // Starting a drag only shows the bubble; the listener hears nothing until the
                // thumb actually moves.
                showPopup(thumbCenterX, thumbTop, param.displayGain)
            }

            override fun onEQParamSeeking(param: MoodEditEQParams, thumbCenterX: Float, thumbTop: Float) {
                showPopup(thumbCenterX, thumbTop, param.displayGain)
                // isDragEnd is false while dragging and true on drag end or reset, so the listener
                // can tell live preview updates from final values.
                mListener?.onEQParam(param, false)
                isMoveEQParams = true
            }

            override fun onEQParamSeekFinished(param: MoodEditEQParams) {
                mListener?.onEQParam(param, true)
                // Recomputed after each drag, so dragging a band back to its original gain greys
                // the Default button again.
                setIsGray(isOriginalEQParams())
                dismissPopup()
                isMoveEQParams = true
            }

            override fun onEQParamsReset(param: MoodEditEQParams) {
                mListener?.onEQParam(param, true)
                isMoveEQParams = true
            }
        })
    }


    override fun providePriority(): Int = 200

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (isMoveEQParams) {
            mListener?.onDismiss()
        }
    }

    /**
     * Whenever the guide overlay is visible, a tap on Default or close only hides the overlay; the
     * normal action needs a second tap.
     */
    private val _clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {

                // The panel root has its own click listener, so taps inside the panel hide the
                // guide and do not reach the backdrop's close branch.
                R.id.mEQParamsGuideRoot,
                R.id.mClPartSoundAdjustmentEQParamsRoot -> {
                    mEQParamsGuideRoot?.visibility = View.GONE
                }

                // The tip icon and the title both toggle the guide between visible and gone.
                R.id.mIvEqPartSoundEQParamsTip,
                R.id.mTvEqPartSoundEQParamsCustom -> {
                    mEQParamsGuideRoot?.let {
                        it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    }
                }

                R.id.mTvEqPartSoundEQParamsDefault -> {
                    if (mEQParamsGuideRoot?.visibility == View.VISIBLE) {
                        mEQParamsGuideRoot?.visibility = View.GONE
                    } else {
                        // Greys out the button before resetting, since the reset callback does not
                        // recompute the grey state itself.
                        setIsGray()
                        equalizer?.let {
                            mEqPartSoundEQParamsView?.resetMoodEditEQParams(it.originalParams)
                        }
                    }
                }

                R.id.mFlPartSoundAdjustmentRoot,
                R.id.mIvEqPartSoundEQParamsClose -> {
                    if (mEQParamsGuideRoot?.visibility == View.VISIBLE) {
                        mEQParamsGuideRoot?.visibility = View.GONE
                    } else {
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

    /**
     * Example: thumbCenterX 300, thumbTop 500 and a bubble measured at 80×60 give translationX 260
     * and translationY 440, which centres the bubble just above the thumb; a gain of -2.6 is shown
     * as "-3".
     */
    private fun showPopup(thumbCenterX: Float, thumbTop: Float, num: Float) {
        mEQParamsValue?.text = "${num.roundToInt()}"

        mEQParamsValueHint?.let {
            // Measuring with UNSPECIFIED gives the bubble's natural size even before it has been
            // laid out visibly, so the offsets are correct on the first show.
            it.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            it.translationX = thumbCenterX - it.measuredWidth / 2f
            it.translationY = thumbTop - it.measuredHeight
            it.visibility = View.VISIBLE
        }
    }

    private fun dismissPopup() {
        // INVISIBLE rather than GONE keeps the bubble in the layout between drags.
        mEQParamsValueHint?.let { it.visibility = View.INVISIBLE }
    }

    /**
     * isHighlight true shows 40% white text and turns off clicks and focus; false restores white
     * text and makes the button clickable. A call with no argument greys it out.
     */
    private fun setIsGray(isHighlight: Boolean = true) {
        mTvEqPartSoundEQParamsDefault?.apply {
            setTextColor(ContextCompat.getColor(context, if (isHighlight) R.color.yc_white_40 else R.color.white))
            isClickable = !isHighlight
            isFocusable = !isHighlight
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Dismissing on save stops the dialog from being recreated later without its equalizer and
        // listener.
        dismissAllowingStateLoss()
    }

    /**
     * Compares gains index by index and returns false if the equalizer is null or the list sizes
     * differ. A pair whose ids differ is skipped rather than counted as a difference. Example:
     * gains [0, 3] against originals [0, 0] with matching ids returns false.
     */
    private fun isOriginalEQParams(): Boolean {
        equalizer ?: return false

        if (equalizer!!.originalParams.size != equalizer!!.params.size) return false
        for (i in equalizer!!.originalParams.indices) {
            val origin = equalizer!!.params[i]
            val param = equalizer!!.originalParams[i]
            if (origin.id == param.id) {
                if (origin.gain != param.gain) return false
            }
        }
        return true
    }

    companion object {
        @JvmStatic
        fun make(act: FragmentActivity, equalizer: MoodEditEqualizerType, listener: OnEQParamsCallbackListener? = null): DialogHint {
            val fragment = SoundEQParamsDialogFragment().apply {
                this.equalizer = equalizer
            }
            fragment.setDependentActivity(act)

            // If the listener is null, `mListener` is left unset and every callback to it is
            // skipped.
            listener?.let {
                fragment.mListener = it
            }
            return DialogHint.make(fragment as DialogHint.BizarreTypeDialog)
        }
    }

    /**
     * `onEQParam` fires repeatedly during a drag, then once more with isDragEnd true; `onDismiss`
     * fires only if at least one change was reported.
     */
    interface OnEQParamsCallbackListener {

        fun onEQParam(param: MoodEditEQParams, isDragEnd: Boolean)
        fun onDismiss()
    }
}
