/*
 * Shows a confirmation dialog whose confirm button counts down the remaining seconds and closes
 * the dialog when the countdown ends. newInstance stores the host activity and the starting
 * seconds, and show() attaches the dialog to that activity's fragment manager. initView fills in
 * the texts, wires both buttons and starts the countdown, and each tick rewrites the seconds into
 * the confirm label and into mShowTime. onSaveInstanceState stores mShowTime, so a recreated
 * dialog restarts from the seconds that were left. A button click reports to the registered
 * IQueueLineCallBack and then dismisses the dialog.
 */
package com.pelnoren.chunk.controller.activity.claw.room.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseDialogFragment
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

import java.lang.ref.WeakReference

class ClawDollComputerPromptsDialog : BaseDialogFragment(), DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    /**
     * Each button click calls one of these methods before the dialog closes; a countdown that runs
     * out calls neither.
     */
    interface IQueueLineCallBack {
        fun onConfirmListener()
        fun onCancelListener()

    }

    companion object {

        /**
         * The activity is held weakly and is used by show(), provideActivity and every countdown
         * tick; showTime is in seconds.
         */
        @JvmStatic
        fun newInstance(
            activity: FragmentActivity,
            showTime: Int
        ): ClawDollComputerPromptsDialog {
            return ClawDollComputerPromptsDialog().apply {
                mActivity = WeakReference(activity)
                mShowTime = showTime
            }
        }
    }

    private var mCallBack: IQueueLineCallBack? = null
    /**
     * This reference is not saved in instance state, so a dialog rebuilt by the system has it null
     * and skips the label updates in onTick.
     */
    internal var mActivity: WeakReference<FragmentActivity>? = null
    private var mCountDownTimer: CountDownTimer? = null
    /**
     * Serves both as the tick interval and as the number of milliseconds per second in the
     * countdown maths.
     */
    internal val mTime = 1000L

    /**
     * Seconds left on the countdown, rewritten on each tick and saved under "limit_time".
     */
    internal var mShowTime = 0



    /**
     * Every click dismisses the dialog, even with no callback set or for a view that is neither
     * button.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                when (it.id) {
                    R.id.tv_confirm -> mCallBack?.onConfirmListener()
                    R.id.tv_cancel -> mCallBack?.onCancelListener()

                }
            }
            dismiss()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        supportStatusBar(false)
        // Restoring "limit_time" makes a recreated dialog resume from the remaining seconds
        // instead of the newInstance value.
        savedInstanceState?.apply {
            mShowTime = getInt("limit_time", mShowTime)
        }
        return inflater.inflate(
            R.layout.crane_machine_storage_conversion_dialog_layout,
            null
        )
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onDestroyView() {
        // Stops the timer so later ticks do not write into a button that is no longer shown.
        mCountDownTimer?.cancel()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("limit_time", mShowTime)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(
        savedInstanceState
    ).apply {
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }


    private fun initView(rootView: View) {
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        rootView.findViewById<TextView>(R.id.tv_title).apply {
            text = activity?.getText(R.string.claw_doll_room_computer_prompts_dialog_title)
        }
        rootView.findViewById<TextView>(R.id.tv_content).apply {
            text = activity?.getText(R.string.claw_doll_room_computer_prompts_dialog_content)
        }
        val btnCancel = rootView.findViewById<TextView>(R.id.tv_cancel).apply {
            text = activity?.getText(R.string.claw_doll_room_computer_prompts_dialog_cancle)
        }
        val btnConfirm = rootView.findViewById<TextView>(R.id.tv_confirm)
        btnCancel.setOnClickListener(clickListener)
        btnConfirm.setOnClickListener(clickListener)

        // Cancels any earlier timer so a rebuilt view never runs two countdowns at once.
        mCountDownTimer?.cancel()



        // Zero or negative seconds close the dialog at once, without starting a timer.
        if (mShowTime <= 0) {
            dismiss()
            return
        } else {
            // Example: mShowTime 5 gives a 5000 ms timer that ticks every 1000 ms.
            var showTime = mTime * mShowTime
            btnConfirm.text =
                btnConfirm.context.getString(R.string.claw_doll_room_computer_prompts_dialog_notarize, mShowTime)
            mCountDownTimer = object : CountDownTimer(showTime, mTime) {
                override fun onTick(millisUntilFinished: Long) {
                    mActivity?.get()?.let {
                        if (it.isDestroyed || it.isFinishing) {
                            return
                        }
                        // The + 0.5 rounds to the nearest second, so 4980 ms left gives (4.98 +
                        // 0.5).toInt() = 5 rather than 4.
                        mShowTime = (1.0f * millisUntilFinished / mTime + 0.5f).toInt()
                        btnConfirm.text =
                            it.resources.getString(R.string.claw_doll_room_computer_prompts_dialog_notarize, mShowTime)
                    }
                }

                // When the countdown ends the dialog closes without calling either callback
                // method.
                override fun onFinish() {
                    dismiss()
                }

            }
            mCountDownTimer?.start()
        }
    }

    /**
     * Does nothing if the activity was never set or has been garbage collected.
     */
    override fun show() {
        mActivity?.get()?.let {
            val fragmentManager = it.supportFragmentManager
            super.show(fragmentManager, "ClawDollComputerPromptsDialog")
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.transparent))
            // Converts 36 dp to pixels before passing it on, together with wrap-content height and
            // centre gravity.
            val widthDp = DipPxConversion.dip2px(36f)
            setWindowWidthMatchParentAfterDialogCreated(
                dialog,
                widthDp,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        }
    }



    override fun dismiss() {
        try {
            // This dismiss still works after the host state is saved; any exception is swallowed,
            // and the timer is cancelled only when the dismiss succeeds.
            super.dismissAllowingStateLoss()
            mCountDownTimer?.cancel()
        } catch (e: Exception) {
        }
    }


    override fun isShowing(): Boolean {
        // Returns false before the dialog exists.
        return dialog?.isShowing ?: false
    }

    override fun provideActivity(): Activity? {

        // Throws a NullPointerException if newInstance did not set mActivity.
        return mActivity!!.get()
    }

    override fun providePriority(): Int {
        return 200
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    fun setCallBack(callBack: IQueueLineCallBack): ClawDollComputerPromptsDialog {
        mCallBack = callBack
        return this
    }
}
