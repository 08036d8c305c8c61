/*
 * Binds the pitch row of a tuning dialog: it shows the current level and reports taps on its down
 * and up areas to a TunePitchAreaHolderListener. A single shared click listener tells the two
 * areas apart by view identity. The owner changes the level in response and pushes it back through
 * updatePitchStatus. setEnable dims the row and removes the tap areas when pitch cannot be used.
 */
package com.pelnoren.chunk.controller.dialog.room.tune

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.party.R

class TunePitchAreaHolder(view: View, listener: TunePitchAreaHolderListener?) {
    private val view: View
    private val listener: TunePitchAreaHolderListener?
    private val tunePitchHolder_iv_pitchDown: ImageView
    private val tunePitchHolder_iv_pitchUp: ImageView
    private val tunePitchHolder_tv_pitchDown: TextView
    private val tunePitchHolder_tv_pitchUp: TextView
    private val tunePitchHolder_tv_pitchVolume: TextView
    private val tunePitchHolder_v_pitchDown: View
    private val tunePitchHolder_v_pitchUp: View
    /**
     * Disabling sets the whole row to 40% opacity and makes both tap areas GONE. They then leave
     * the layout, and no pitch clicks reach the listener until the row is enabled again.
     */
    fun setEnable(enable: Boolean) {
        if (enable) {
            view.alpha = 1f
            tunePitchHolder_v_pitchDown.visibility = View.VISIBLE
            tunePitchHolder_v_pitchUp.visibility = View.VISIBLE
        } else {
            view.alpha = 0.4f
            tunePitchHolder_v_pitchDown.visibility = View.GONE
            tunePitchHolder_v_pitchUp.visibility = View.GONE
        }
    }

    /**
     * Shows level as plain decimal text; for example, -2 appears as "-2".
     */
    fun updatePitchStatus(level: Int, min: Int, max: Int) {
        tunePitchHolder_tv_pitchVolume.text = level.toString()
    }

    init {
        this.view = view
        this.listener = listener
        tunePitchHolder_tv_pitchVolume = view.findViewById<View>(R.id.tunePitchHolder_tv_pitchVolume) as TextView
        tunePitchHolder_v_pitchDown = view.findViewById(R.id.tunePitchHolder_v_pitchDown)
        tunePitchHolder_iv_pitchDown = view.findViewById<View>(R.id.tunePitchHolder_iv_pitchDown) as ImageView
        tunePitchHolder_tv_pitchDown = view.findViewById<View>(R.id.tunePitchHolder_tv_pitchDown) as TextView
        tunePitchHolder_v_pitchUp = view.findViewById(R.id.tunePitchHolder_v_pitchUp)
        tunePitchHolder_iv_pitchUp = view.findViewById<View>(R.id.tunePitchHolder_iv_pitchUp) as ImageView
        tunePitchHolder_tv_pitchUp = view.findViewById<View>(R.id.tunePitchHolder_tv_pitchUp) as TextView
        // Clicks are matched against the two area views, not the icons or labels inside them, so
        // only those two views need listeners. A null listener turns every tap into a no-op.
        val listener1: OnBaseClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == this@TunePitchAreaHolder.tunePitchHolder_v_pitchDown) {
                    if (listener != null) {
                        listener.onPitchDownClicked(this@TunePitchAreaHolder)
                    }
                } else if (v == this@TunePitchAreaHolder.tunePitchHolder_v_pitchUp) {
                    if (listener != null) {
                        listener.onPitchUpClicked(this@TunePitchAreaHolder)
                    }
                }
            }
        }
        tunePitchHolder_v_pitchDown.setOnClickListener(listener1)
        tunePitchHolder_v_pitchUp.setOnClickListener(listener1)
    }
}
