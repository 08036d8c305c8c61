/*
 * Shows a timed hint bar whose action text counts down the seconds left, and dismisses the hint
 * when the countdown finishes. show() builds the ImmersiveHint once. On the UI thread it then
 * displays the hint and calls updateCountDownButton, which writes the starting number and runs a
 * TimeMillisCountDownTask against server time. The activity is held weakly, so each step first
 * checks that it is still available.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.immersive

import android.app.Activity
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.room.tools.TimeMillisCountDownTask
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class FlashDuetRoomLeaveRoomImmersiveHintHolder(dependencyActivity: Activity?, private val hintRes: Int, private val countdownTimeMillis: Long) {
    /**
     * Held weakly so the holder does not keep the activity in memory.
     */
    private val mDependencyActivityReference = WeakReference(dependencyActivity)
    private var mImmersiveHint: ImmersiveHint? = null

    private fun updateCountDownButton() {
        val activity = mDependencyActivityReference.get()
        if (activity != null) {
            mImmersiveHint?.let {
                // Seconds are rounded, not truncated: 2400 ms shows 2 and 2600 ms shows 3.
                val action = activity.resources.getString(R.string.room_time_formatter, (countdownTimeMillis / 1000.0f).roundToInt())
                it.redefineActionText(action)
            }
        }

        // Any earlier task is released first, so a repeated show() restarts the countdown instead
        // of running two at once.
        mTimeHandler?.release()
        // The deadline is countdownTimeMillis after the current server time.
        val handler = TimeMillisCountDownTask(TimeFormat.getServerTimeMillisByLocal() + countdownTimeMillis)
        handler.setListener(object : TimeMillisCountDownTask.TimeCountDownListener {

            // Starts at -1 so the first tick always writes the text. After that, the text changes
            // only when the rounded second changes.
            private var _preRemainSeconds = -1

            override fun onTimeCountDown(remainderTime: Long) {
                val remainSeconds = (remainderTime / 1000.0f).roundToInt()
                if (_preRemainSeconds != remainSeconds) {
                    _preRemainSeconds = remainSeconds

                    val activity = mDependencyActivityReference.get() ?: return
                    mImmersiveHint?.let {
                        val action = activity.resources.getString(R.string.room_time_formatter, remainSeconds)
                        it.redefineActionText(action)
                    }
                }
            }

            // Once the deadline passes, the hint is dismissed without further action.
            override fun onTimeCompleted() {
                dismiss()
            }
        })
        handler.start()
        mTimeHandler = handler

    }

    fun show() {
        val activity = mDependencyActivityReference.get() ?: return
        if (mImmersiveHint == null) {
            mImmersiveHint = ImmersiveHint.make(ImmersiveConfig.Type.Hint, activity, activity.getString(hintRes), activity.resources.getString(R.string.room_time_formatter, (countdownTimeMillis / 1000.0f).roundToInt()), object : HintAction  {
                override fun onAction() {

                }
            })
            mImmersiveHint?.let {
                it.redefineBackgroundColor(ContextCompat.getColor(activity, R.color.design_green_v2))
                it.redefineActionBackgroundDrawable(R.drawable.shape_transparent)
            }
        }

        // Display and countdown start on the UI thread, after the hint object exists.
        activity.runOnUiThread {
            mImmersiveHint?.showNowIgnoreIntercept()
            updateCountDownButton()
        }
    }

    private fun dismiss() {
        mImmersiveHint?.dismiss()
    }

    private var mTimeHandler: TimeMillisCountDownTask? = null



}
