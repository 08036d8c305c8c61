/*
 * Binds the loopback row of a tuning dialog. It looks up its four child views once at construction
 * and forwards taps on the row to a TuneLoopbackAreaHolderListener. The holder keeps no loopback
 * state of its own: the owner decides what a tap means and then calls updateLoopbackStatus to
 * repaint the row. The row therefore shows whatever state was last pushed in.
 */
package com.pelnoren.chunk.controller.dialog.room.tune

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.party.R

/**
 * listener may be null, in which case taps on the row are ignored.
 */
class TuneLoopbackAreaHolder(view: View, listener: TuneLoopbackAreaHolderListener?) {
    private val view: View
    private val listener: TuneLoopbackAreaHolderListener?
    private val tuneLoopbackHolder_iv_loopbackStatus: ImageView
    private val tuneLoopbackHolder_tv_loopback: TextView
    private val tuneLoopbackHolder_tv_loopbackDisable: TextView
    private val tuneLoopbackHolder_tv_loopbackStatus: TextView

    /**
     * Conditions are checked in order: device support, then wired headset, then on/off, so an
     * earlier failure hides the later ones. For example, supportLoopback true, isWriedHeadsetUsing
     * false and isLoopbackOn true still shows the headset message with the loopback label
     * disabled.
     */
    fun updateLoopbackStatus(supportLoopback: Boolean, isWriedHeadsetUsing: Boolean, isLoopbackOn: Boolean) {
        // Both unavailable cases replace the on/off text with an explanatory message and use the
        // shut01 icon; only the message differs between them.
        if (!supportLoopback) {
            tuneLoopbackHolder_tv_loopback.setEnabled(false)
            tuneLoopbackHolder_tv_loopbackStatus.visibility = View.GONE
            tuneLoopbackHolder_tv_loopbackDisable.visibility = View.VISIBLE
            tuneLoopbackHolder_tv_loopbackDisable.setText(R.string.tune_device_not_support_loopback)
            tuneLoopbackHolder_iv_loopbackStatus.setImageResource(R.drawable.public_room_icn_headset_shut01)
        } else if (!isWriedHeadsetUsing) {
            tuneLoopbackHolder_tv_loopback.setEnabled(false)
            tuneLoopbackHolder_tv_loopbackStatus.visibility = View.GONE
            tuneLoopbackHolder_tv_loopbackDisable.visibility = View.VISIBLE
            tuneLoopbackHolder_tv_loopbackDisable.setText(R.string.tune_loopback_should_has_wired_headset)
            tuneLoopbackHolder_iv_loopbackStatus.setImageResource(R.drawable.public_room_icn_headset_shut01)
        } else if (isLoopbackOn) {
            tuneLoopbackHolder_tv_loopback.setEnabled(true)
            tuneLoopbackHolder_tv_loopbackStatus.visibility = View.VISIBLE
            tuneLoopbackHolder_tv_loopbackStatus.setText(R.string.public_on)
            tuneLoopbackHolder_tv_loopbackDisable.visibility = View.GONE
            tuneLoopbackHolder_iv_loopbackStatus.setImageResource(R.drawable.public_room_icn_headset_open)
        } else {
            tuneLoopbackHolder_tv_loopback.setEnabled(true)
            tuneLoopbackHolder_tv_loopbackStatus.visibility = View.VISIBLE
            tuneLoopbackHolder_tv_loopbackStatus.setText(R.string.public_off)
            tuneLoopbackHolder_tv_loopbackDisable.visibility = View.GONE
            tuneLoopbackHolder_iv_loopbackStatus.setImageResource(R.drawable.public_room_icn_headset_shut02)
        }
    }

    init {
        this.view = view
        this.listener = listener
        tuneLoopbackHolder_iv_loopbackStatus = view.findViewById<View>(R.id.tuneLoopbackHolder_iv_loopbackStatus) as ImageView
        tuneLoopbackHolder_tv_loopback = view.findViewById<View>(R.id.tuneLoopbackHolder_tv_loopback) as TextView
        tuneLoopbackHolder_tv_loopbackDisable = view.findViewById<View>(R.id.tuneLoopbackHolder_tv_loopbackDisable) as TextView
        tuneLoopbackHolder_tv_loopbackStatus = view.findViewById<View>(R.id.tuneLoopbackHolder_tv_loopbackStatus) as TextView
        // Only the root view gets a click listener, so a tap anywhere in the row arrives here.
        // Disabling the label does not detach this listener, so the row still reports taps while
        // loopback is unavailable. The holder passes itself so the listener can call
        // updateLoopbackStatus back on it.
        view.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == this@TuneLoopbackAreaHolder.view) {
                    if (listener != null) {
                        listener.onToggleLoopbackClicked(this@TuneLoopbackAreaHolder)
                    }
                }
            }
        })
    }
}
