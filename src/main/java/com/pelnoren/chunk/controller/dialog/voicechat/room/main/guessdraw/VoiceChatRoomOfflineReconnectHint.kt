/*
 * Holds an immersive hint with reconnect and drop actions, a countdown label starting at 10 and
 * automatic dismissal when the countdown finishes. The hosting `ImmersiveHint` hands itself over
 * in `onImmersiveHintCreated`, and taps and completion dismiss through that reference.
 * `onCreateView` inflates and binds the views, applies any text stored earlier by `setContent`,
 * and starts the countdown task if none exists. `onDestroyView` releases the task and drops the
 * hint reference, so a later `onCreateView` starts a fresh countdown.
 */
package com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.room.tools.TimeMillisCountDownTask
import com.pelnoren.party.R
import kotlin.math.roundToLong

class VoiceChatRoomOfflineReconnectHint(
    action: Runnable?
) : ImmersiveHint.ImmersiveHintLayoutHolder {

    companion object {
        /**
         * Added to the local estimate of server time to give the countdown's end.
         */
        const val CountdownTimeMillis = 10000L
    }

    var guessDrawOfflineReconnectDialog_v_reconnect: View? = null
    var guessDrawOfflineReconnectDialog_tv_drop: View? = null
    var guessDrawOfflineReconnectDialog_tv_reconnectCountdown: TextView? = null
    private var guessDrawOfflineReconnectDialog_tv_content: TextView? = null
    /**
     * Keeps the string resource from `setContent` so it can be applied when `setContent` runs
     * before the view exists.
     */
    private var guessDrawOfflineReconnectDialog_tv_contentText: Int? = null
    /**
     * While this is null, every dismiss call below is skipped.
     */
    var _curHintInstance: ImmersiveHint? = null
    private var _timeCountdown: TimeMillisCountDownTask? = null

    override fun onImmersiveHintCreated(hint: ImmersiveHint?) {
        _curHintInstance = hint
    }

    private val _clickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // Drop only dismisses; reconnect runs the optional action first and then
                // dismisses.
                if (v == guessDrawOfflineReconnectDialog_tv_drop) {
                    _curHintInstance?.dismiss()
                } else if (v == guessDrawOfflineReconnectDialog_v_reconnect) {
                    action?.run()
                    _curHintInstance?.dismiss()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val v = inflater.inflate(R.layout.dialog_guess_draw_offline_reconnect_hint, container, false)
        guessDrawOfflineReconnectDialog_tv_drop = v.findViewById<View?>(R.id.guessDrawOfflineReconnectDialog_tv_drop)?.also { it.setOnClickListener(_clickListener) }
        guessDrawOfflineReconnectDialog_v_reconnect = v.findViewById<View?>(R.id.guessDrawOfflineReconnectDialog_v_reconnect)?.also { it.setOnClickListener(_clickListener) }
        guessDrawOfflineReconnectDialog_tv_reconnectCountdown = v.findViewById(R.id.guessDrawOfflineReconnectDialog_tv_reconnectCountdown)
        guessDrawOfflineReconnectDialog_tv_content = v.findViewById<TextView?>(R.id.guessDrawOfflineReconnectDialog_tv_content)?.apply {
            guessDrawOfflineReconnectDialog_tv_contentText?.let {
                this.text = this.context.resources.getString(it)
            }
        }

        // Prevents a second view creation from starting another task while one is still held.
        if (_timeCountdown == null) {
            guessDrawOfflineReconnectDialog_tv_reconnectCountdown?.apply {
                // Shows 10 before the first tick; this matches the listener's starting
                // `preRemainSeconds` value, so the label is not rewritten at 10.
                this.text = this.context.resources.getString(R.string.room_time_formatter, 10L)
            }
            TimeMillisCountDownTask(TimeFormat.getServerTimeMillisByLocal() + CountdownTimeMillis, 333).also {
                it.setListener(object : TimeMillisCountDownTask.TimeCountDownListener {
                    private var preRemainSeconds = 10L
                    // Refreshes the label only when the rounded remaining seconds change
                    override fun onTimeCountDown(remainderTime: Long) {
                        // Rounds to the nearest second: 9499 ms becomes 9 and 9500 ms becomes 10,
                        // so the label reads 10 until less than 9.5 seconds remain.
                        val newTime = ((remainderTime.toFloat() / 1000f).roundToLong())
                        if (this.preRemainSeconds != newTime) {
                            this.preRemainSeconds = newTime
                            guessDrawOfflineReconnectDialog_tv_reconnectCountdown?.apply {
                                this.text = this.context.resources.getString(R.string.room_time_formatter, newTime)
                            }
                        }
                    }

                    override fun onTimeCompleted() {
                        _curHintInstance?.dismiss()
                    }
                })
                // Stored before `start` so the guard above and `onDestroyView` both see the
                // running task.
                _timeCountdown = it
                it.start()
            }
        }
        return v
    }

    /**
     * Applies the text right away if the view exists, and also stores the id so a later
     * `onCreateView` applies it.
     */
    fun setContent(contentStr: Int) {
        guessDrawOfflineReconnectDialog_tv_content?.let {
            it.text = it.context.resources.getString(contentStr)
        }
        guessDrawOfflineReconnectDialog_tv_contentText = contentStr
    }

    override fun isTouchInUpglideArea(touchedParent: View?, ev: MotionEvent?): Boolean {
        // As with the other immersive hints, an upward slide anywhere on the hint dismisses it.
        return true
    }

    override fun onIntercepted() {
    }

    override fun provideBackgroundRes(): Int {
        return 0
    }

    override fun onDestroyView() {
        // Clearing the field after release lets the guard in `onCreateView` start a new task the
        // next time a view is created.
        _timeCountdown?.release()
        _timeCountdown = null

        _curHintInstance = null
    }
}
