/*
 * Shows a centered, wrap-sized invitation with accept and refuse buttons and a countdown to
 * expireTime. make stores the activity, the listener and the expiry before the dialog is shown,
 * and onViewCreated binds the buttons and queues the first MSG_COUNT. Each tick runs on the main
 * looper, rewrites the refuse label with the seconds left and queues the next tick one second
 * later. When no time is left, the dialog dismisses itself. onViewDestroyed clears the queue so
 * that no tick outlives the view.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.party.R

class SeatInviteDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    private var acceptTv: BaseTextView? = null
    private var refuseTv: BaseTextView? = null

    //过期时间
    private var expireTime: Long = 0
    /**
     * Set only through make. When it is null, both callbacks are skipped, but the dialog still
     * dismisses.
     */
    private var actionListener: IActionListener? = null
    override fun provideTag(): String {
        return "SeatInviteDialog"
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.seat_invite_dialog, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            attributes = attributes.apply {
                gravity = Gravity.CENTER
            }
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        acceptTv = findViewById(R.id.acceptTv)
        acceptTv?.setOnClickListener(clickListener)
        refuseTv = findViewById(R.id.refuseTv)
        refuseTv?.setOnClickListener(clickListener)
        // The message is queued, so the first updateTime runs after this method returns, when
        // refuseTv is already bound.
        handle.sendEmptyMessage(MSG_COUNT)
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                when (v) {
                    acceptTv -> {
                        actionListener?.onAccept()
                    }
                    refuseTv -> {
                        actionListener?.onRefuse()
                    }
                }
                // Dismisses after either button's callback has run. A null view neither calls back
                // nor dismisses.
                dismiss()
            }
        }
    }

    private val handle = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_COUNT -> {
                    // A tick that arrives while isShowing is false is dropped and not rescheduled,
                    // which ends the countdown loop.
                    if (isShowing) {
                        updateTime()
                    }
                }
                else -> {}
            }

        }
    }

    private fun updateTime() {
        // Both times are in milliseconds, and the integer division truncates toward zero. For
        // example, 10,500 ms left gives 10, while 900 ms or -500 ms left give 0 and take the
        // dismiss branch.
        val timeOutSec = (expireTime - TimeFormat.getServerTimeMillisByLocal()) / 1000
        if (timeOutSec > 0) {
            if (refuseTv != null) {
                refuseTv?.text =
                    refuseTv?.context?.getString(R.string.chat_room_seat_invite_decline,timeOutSec)
            }
            // Each tick schedules only one successor, so the countdown advances one second per
            // message.
            handle.sendEmptyMessageDelayed(MSG_COUNT, 1000)
        } else {
            dismiss()
        }
    }

    override fun onViewDestroyed() {
        // Passing null removes every pending MSG_COUNT, which stops the loop before the text views
        // it writes to go away.
        handle.removeCallbacksAndMessages(null)
        super.onViewDestroyed()
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    interface IActionListener {
        fun onAccept()
        fun onRefuse()
    }

    companion object {

        private const val MSG_COUNT = 0x100

        /**
         * expireTime is compared with TimeFormat.getServerTimeMillisByLocal(), so it must be an
         * absolute time in milliseconds on that same clock. This method is the only place that
         * sets it and the listener.
         */
        fun make(
            fragmentActivity: FragmentActivity,
            expireTime: Long, actionListener: IActionListener?
        ): SeatInviteDialog {
            val dialog = SeatInviteDialog()
            dialog.setDependentActivity(fragmentActivity)
            dialog.actionListener = actionListener
            dialog.expireTime = expireTime
            return dialog
        }
    }

    override fun providePriority(): Int {
        return 200
    }
}
