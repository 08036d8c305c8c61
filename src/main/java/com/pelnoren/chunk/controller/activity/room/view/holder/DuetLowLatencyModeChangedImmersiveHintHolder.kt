/*
 * Builds the content view for an immersive hint that says the duet low-latency mode was turned on
 * or off, showing the operator's nickname. onCreateView inflates the layout on the first call,
 * caches it and fills the three text views once from the constructor values. Later calls return
 * the same cached view after detaching it from its previous parent.
 */
package com.pelnoren.chunk.controller.activity.room.view.holder

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.party.R

class DuetLowLatencyModeChangedImmersiveHintHolder(private val enabled: Boolean, operatorNickname: CharSequence?):
    ImmersiveHint.ImmersiveHintLayoutHolder {
    private var mRootView: View? = null
    private var duetLowLatencyModeChangedImmersiveHintHolder_tv_nickname: TextView? = null
    private var duetLowLatencyModeChangedImmersiveHintHolder_tv_title: TextView? = null
    private var duetLowLatencyModeChangedImmersiveHintHolder_tv_desc: TextView? = null
    /**
     * Stored as a field so that initViews can read it, because the constructor parameter itself is
     * not a property.
     */
    private val operatorNickname = operatorNickname
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        // A null cache means this is the first call, so the layout is inflated and bound.
        var root = mRootView
        if (null == root) {
            // Passing the container with attachToRoot false gives the view matching layout params
            // but leaves attaching to the caller.
            root = inflater.inflate(
                R.layout.part_room_duet_low_latency_mode_changed_hint,
                container, false
            )
            mRootView = root
            // The texts are bound only here because the flag and the nickname never change for
            // this holder, so a reused view already shows them.
            initViews(root)
        }
        else {
            // A view can have only one parent, and adding one that still has a parent throws
            // IllegalStateException, so the cached view is detached before it is handed back.
            val parent = root.parent
            if (parent is ViewGroup) {
                parent.removeView(root)
            }
        }
        return root
    }

    private fun initViews(root: View) {
        duetLowLatencyModeChangedImmersiveHintHolder_tv_nickname =
            root.findViewById<TextView?>(R.id.duetLowLatencyModeChangedImmersiveHintHolder_tv_nickname)
                ?.also {
                    // A null nickname leaves the nickname view showing empty text.
                    it.text = operatorNickname
                }
        duetLowLatencyModeChangedImmersiveHintHolder_tv_title =
            root.findViewById<TextView?>(R.id.duetLowLatencyModeChangedImmersiveHintHolder_tv_title)
                ?.also {
                    // The title and the description both choose on the same flag, so they always
                    // describe the same state.
                    it.setText(if(enabled) R.string.room_duet_low_latency_mode_enabled_hint else R.string.room_duet_low_latency_mode_disabled_hint )
                }
        duetLowLatencyModeChangedImmersiveHintHolder_tv_desc =
            root.findViewById<TextView?>(R.id.duetLowLatencyModeChangedImmersiveHintHolder_tv_desc)
                ?.also {
                    it.setText(if(enabled) R.string.room_duet_low_latency_mode_enabled_hint_desc else R.string.room_duet_low_latency_mode_disabled_hint_desc )
                }
    }

    override fun onDestroyView() {

    }

    override fun isTouchInUpglideArea(
        touchedParent: View,
        ev: MotionEvent?
    ): Boolean {
        // Reports every touch as inside the area, whatever touchedParent and ev are.
        return true
    }

    override fun onIntercepted() {

    }

    override fun provideBackgroundRes(): Int {
        return 0
    }
}
