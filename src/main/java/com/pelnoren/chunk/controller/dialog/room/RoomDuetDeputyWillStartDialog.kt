/*
 * A dialog whose confirm button shows a five-second countdown and closes the dialog either when
 * clicked or when the count reaches zero. The countdown follows the confirm button's window
 * attachment: attaching starts it and detaching stops it. InnerHandler runs on the main looper,
 * keeps only a weak reference to the dialog, and posts ticks at most 300 ms apart. Each tick
 * computes the remaining time from the clock and reports it through processTimeCountDownUpdated.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogBizarreTypeDialog
import com.pelnoren.chunk.app.tools.hint.dialog.holder.NewUniversalDialogHolder
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class RoomDuetDeputyWillStartDialog(activity: Activity) : BaseDialogBizarreTypeDialog(activity) {

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_room_duet_deputy_will_start, container, false)
    }

    private var universalDialog_tv_confirm: TextView? = null

    /**
     * Because the handler is lazy, it is created on the first attach or detach callback.
     */
    private val mInnerHandler by lazy { RoomDuetDeputyWillStartDialog.InnerHandler(this) }

    private val mAttachStatusListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            mInnerHandler.startTimeCountDown()
        }

        override fun onViewDetachedFromWindow(v: View) {
            mInnerHandler.stopTimeCountDown()
        }
    }

    override fun onViewCreated(view: View?) {
        supportStatusBar(false, false)
        universalDialog_tv_confirm = view?.findViewById<TextView?>(R.id.universalDialog_tv_confirm)?.apply {
            setOnClickListener(mClickListener)
            addAttachStatusListener(mAttachStatusListener)
        }
    }

    override fun onDialogCreated(dialog: Dialog) {
        val window = dialog.window ?: return
        val attr = window.attributes
        attr.gravity = Gravity.CENTER
        // The width comes from NewUniversalDialogHolder when an activity is available and falls
        // back to MATCH_PARENT otherwise.
        attr.width = provideActivity()?.run { NewUniversalDialogHolder.getUniversalWidth(this) } ?: ViewGroup.LayoutParams.MATCH_PARENT
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = attr
    }

    internal fun processTimeCountDownUpdated(remainTimeMillis: Long) {
        universalDialog_tv_confirm?.apply {
            // Integer division floors the seconds, so 5000 shows 5, 4700 shows 4 and 999 shows 0.
            text = resources.getString(R.string.room_duet_deputy_will_start_confirm, remainTimeMillis / 1_000L)
        }
        // A report of zero or less closes the dialog.
        if (remainTimeMillis <= 0L) {
            dismiss()
        }
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when(v) {
                universalDialog_tv_confirm -> {
                    dismiss()
                }
            }
        }
    }

    private class InnerHandler(dialog: RoomDuetDeputyWillStartDialog) : Handler(Looper.getMainLooper()) {

        private val timeCountDownMillis: Long = 5_000L
        /**
         * A value of 0 means the countdown has not started and -1 means it was stopped.
         * handleMessage ignores ticks unless the value is positive.
         */
        private var timeCountDownStartTimestamp: Long = 0L
        private val mDialogReference = WeakReference(dialog)

        fun startTimeCountDown() {
            mDialogReference.get()?.also { dialog ->
                timeCountDownStartTimestamp = System.currentTimeMillis()
                // The first tick fires after min(300, 5000) = 300 ms. The immediate update shows
                // the full 5000 ms, which is "5".
                sendEmptyMessageDelayed(-1, 300L.coerceAtMost(timeCountDownMillis))
                dialog.processTimeCountDownUpdated(timeCountDownMillis)
            }
        }

        fun stopTimeCountDown() {
            timeCountDownStartTimestamp = -1L
            // A null token removes every pending tick.
            removeCallbacksAndMessages(null)
        }

        override fun handleMessage(msg: Message) {
            mDialogReference.get()?.also { dialog ->
                val timestamp = timeCountDownStartTimestamp
                if (timestamp > 0L) {
                    val nowTimestamp = System.currentTimeMillis()
                    // Elapsed time is measured from the start timestamp instead of counting ticks,
                    // so late messages cause no drift. For example, 4900 ms elapsed leaves 100,
                    // and the next tick is then scheduled after 100 ms instead of 300.
                    val remainTimeMillis = timeCountDownMillis - (nowTimestamp - timestamp)
                    // Once nothing remains, no further tick is scheduled.
                    if (remainTimeMillis > 0L) {
                        sendEmptyMessageDelayed(-1, 300L.coerceAtMost(remainTimeMillis))
                    }
                    // A negative remainder is clamped to 0, which triggers the dismiss.
                    dialog.processTimeCountDownUpdated(0L.coerceAtLeast(remainTimeMillis))
                }
            }
        }
    }

}
