package com.pelnoren.chunk.controller.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.party.R

/**
 * Custom gift count input over the keyboard. Confirm hands the count on; leaving without a count
 * tells the listener to go back to its preset count.
 */
class GiftCustomSetCountDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    interface IGiftCustomSetCountDialogListener {
        fun onGetEditedContent(count: Long)
        fun onResetCount()
    }

    companion object {
        /**
         * @param keepInput whether the last entered count stays in the field the next time
         * @param maxLength at most this many digits can be entered (0: no limit)
         */
        @JvmStatic
        fun make(activity: FragmentActivity, keepInput: Boolean, maxLength: Int): GiftCustomSetCountDialog {
            return GiftCustomSetCountDialog().apply {
                setDependentActivity(activity)
                this.keepInput = keepInput
                this.maxLength = maxLength
            }
        }
    }

    private var mListener: IGiftCustomSetCountDialogListener? = null
    private var etContent: EditText? = null
    private var keepInput = false
    private var maxLength = 0
    private var confirmed = false

    fun setListener(listener: IGiftCustomSetCountDialogListener?) {
        mListener = listener
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_gift_custom_set_count, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        // the keyboard stays up and the window resizes so the input bar stays above it
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        confirmed = false
        etContent = view.findViewById(R.id.etContent)
        if (maxLength > 0) {
            etContent?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        }
        etContent?.setSelection(etContent?.length() ?: 0)
        // taps on the bar stay there; taps elsewhere reach the root and close the dialog
        view.findViewById<View>(R.id.moodCustomGiftCountDialog_ll_bar)?.isClickable = true
        view.findViewById<View>(R.id.tvConfirm)?.setOnClickListener(mClickListener)
        rootView?.setOnClickListener(mClickListener)
    }

    override fun onViewDestroyed() {
    }

    override fun onStart() {
        super.onStart()
        etContent?.requestFocus()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!confirmed) {
            mListener?.onResetCount()
        }
    }

    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v?.id == R.id.tvConfirm) {
                callbackConfirm()
            } else {
                dismiss()
            }
        }
    }

    /**
     * An empty or zero count keeps the dialog open with a hint.
     */
    private fun callbackConfirm() {
        val listener = mListener ?: return
        val text = etContent?.text?.toString()
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showText(R.string.gift_repeat_panel_custom_set_tip_1)
            return
        }
        val count = text?.toLongOrNull() ?: 0L
        if (count <= 0L) {
            ToastUtils.showText(R.string.gift_repeat_panel_custom_set_tip_2)
            return
        }
        confirmed = true
        listener.onGetEditedContent(count)
        if (!keepInput) {
            etContent?.setText(R.string.def_string)
        }
        dismiss()
    }

    override fun provideTag(): String {
        return "GiftCustomSetCountDialog"
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoardSupportInput
    }
}
