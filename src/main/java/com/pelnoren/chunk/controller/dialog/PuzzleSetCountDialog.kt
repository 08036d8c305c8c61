/*
 * Shows a dialog for typing a count, and closing the dialog is what confirms it. The confirm
 * button and the root view both just dismiss. onDismiss then parses the text, bounds it and
 * reports the number to the listener. The field can be prefilled through setDuration before the
 * view is built. The keyboard is forced open with the window resized around it, and the field is
 * cleared after each report.
 */
package com.pelnoren.chunk.controller.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.party.R

class PuzzleSetCountDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private var etContent: EditText? = null
    private var tvConfirm: TextView? = null
    private var mListener: IPuzzleSetCountDialogListener? = null
    /**
     * -1 marks that no starting value was given; any other value is written into the field in
     * onViewCreated, so setDuration must be called before the view is created.
     */
    private var duration: Int = -1
    fun setListener(listener: IPuzzleSetCountDialogListener) {
        this.mListener = listener
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_puzzle_set_custom_set_count, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        // Keeps the soft keyboard up whenever the dialog window has focus and resizes the window
        // instead of letting the keyboard cover it.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        etContent = view.findViewById(R.id.etContent)
        tvConfirm = view.findViewById(R.id.tvConfirm)
        // Marking the bar clickable makes it consume taps, so touches inside it do not fall
        // through to the root view's dismiss listener.
        view.findViewById<View>(R.id.moodCustomGiftCountDialog_ll_bar).isClickable = true
        tvConfirm?.setOnClickListener(mClickListener)
        // A tap on the root, outside the bar, dismisses just like confirm and so also reports the
        // typed count.
        rootView?.setOnClickListener(mClickListener)

        if (duration != -1) {
            etContent?.setText(duration.toString())
            // Puts the cursor after the prefilled digits so further typing appends to them.
            etContent?.setSelection(etContent?.length()?: 0)
        } else {
            etContent?.setSelection(etContent?.length() ?: 0)
        }
    }

    override fun onViewDestroyed() {
    }

    /**
     * Dismissal from the confirm button or a root tap arrives here, so the count is reported on
     * dismiss rather than in the click handler.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callbackConfirm()
    }

    override fun onStart() {
        super.onStart()
        // Depends on onViewCreated having bound etContent first; focusing the field together with
        // the always-visible input mode brings the keyboard up on it.
        etContent!!.requestFocus()
    }

    /**
     * 解析输入的数量，限制在1到120之间，并回调给监听者
     */
    private fun callbackConfirm() {
        mListener?.let { iMoodCustomGiftCountEditedListener ->
            val edited = etContent!!.text
            // Stays 1 when the text is not a whole number or is beyond Long range, and in that
            // case no toast is shown unless the text is empty.
            var count = 1L
            try {
                count = edited.toString().toLong()
            } catch (e: NumberFormatException) {
            }

            // Empty text has already failed the parse above, and this branch adds the minimum
            // hint. Examples: empty gives 1 with that hint, 500 gives 120 with the maximum hint,
            // and 0 gives 1 with the minimum hint.
            if (edited == null || TextUtils.isEmpty(edited.toString())) {
                ToastUtils.showText(R.string.min_input_tips)
                count = 1
            }

            if (count > 120) {
                ToastUtils.showText(R.string.max_input_tips)
                count = 120
            }

            if (count == 0L) {
                ToastUtils.showText(R.string.min_input_tips)
                count = 1
            }
            // The keyboard is closed before the listener is called. Afterwards the field is reset,
            // so a later reading does not reuse this text.
            SoftKeyboardUtils.closeSoftKeyBoard(activity, etContent)
            iMoodCustomGiftCountEditedListener.onGetEditedContent(count)
            etContent!!.setText(R.string.def_string)
        }
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoardSupportInput
    }

    override fun providePriority(): Int {
        return 200
    }

    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            dismiss()
        }
    }

    interface IPuzzleSetCountDialogListener {
        fun dismiss()
        fun onGetEditedContent(count: Long)
        fun onResetCount()
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideTag(): String? {
        return "MoodGiftCustomSetCountDialog"
    }

}
