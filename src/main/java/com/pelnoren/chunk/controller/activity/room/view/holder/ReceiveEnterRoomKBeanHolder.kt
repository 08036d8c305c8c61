/*
 * Shows a clickable countdown badge for receiving K beans inside a FrameLayout parent, at a fixed
 * offset from the top-left corner. The first show() inflates and attaches the badge, and each
 * show() or updateRemindTimeMillis() call then sets either a countdown text on one background or
 * the "receive" text on another. dismiss() detaches the badge and clears the cached views, so the
 * next show() builds a new one. Clicks are passed to whatever listener is set at the time of the
 * click.
 */
package com.pelnoren.chunk.controller.activity.room.view.holder

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.party.R

class ReceiveEnterRoomKBeanHolder(private val parent: ViewGroup, private val marginTop: Int) {

    /**
     * Places the badge flush with the top of the parent.
     */
    constructor(parent: ViewGroup): this(parent, 0)

    /**
     * Converts 10dp to pixels once, at construction time.
     */
    private val marginStart: Int = DipPxConversion.dip2px(10f)
    private var roomMainFragment_tv_receiveKBeanTimeCountDown: TextView? = null
    private var root: View? = null
    /**
     * Both backgrounds are loaded once and shared, so switching between states does not reload
     * them.
     */
    private val coldingBgDrawable: Drawable? = ResourcesCompat.getDrawable(parent.context.resources,R.drawable.shape_solid_393939_stroke_gray_1dp_radius_7dp,null)
    private val canReceiveBgDrawable: Drawable? = ResourcesCompat.getDrawable(parent.context.resources,R.drawable.shape_solid_ec6c0e_stroke_f59421_1dp_radius_7dp,null)
    fun show(remindTimeMillis: Long) {
        // root is null before the first show and after dismiss, and only then is a view built.
        // When the badge is already showing, only its text is updated.
        if(null == root) {
            // This local shadows the field, and the field is assigned only after the text view is
            // bound.
            val root = LayoutInflater.from(parent.context).inflate(R.layout.part_room_receive_k_bean, parent, false)
            roomMainFragment_tv_receiveKBeanTimeCountDown = root.findViewById<TextView?>(R.id.roomMainFragment_tv_receiveKBeanTimeCountDown)
                ?.also {

                    try {
                        // The font is loaded again for each new inflation, for example on the
                        // first show after a dismiss.
                        it.typeface = Typeface.createFromAsset(
                            parent.context.assets,
                            "fonts/Kelson Sans Bold.ttf"
                        )
                    } catch (e: Exception) {
                        // keep the default typeface when the font can't be loaded
                    }

                }
            this.root = root
            root.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View) {
                    // The listener is read at click time, so one set after show() still takes
                    // effect, and a click with no listener does nothing.
                    listener?.onReceivedClicked()
                }
            })
            parent.addView(root)

            // The cast requires a FrameLayout parent. Any other parent type produces different
            // layout params and throws ClassCastException here.
            val layoutParams = root.layoutParams as FrameLayout.LayoutParams
            // Sets the left and top margins only. For example, the one-argument constructor gives
            // a 10dp left margin and a top margin of 0.
            layoutParams.setMargins(marginStart, marginTop, 0, 0)
            // The params were changed in place, so a new layout pass is requested for the margins
            // to apply.
            root.requestLayout()
        }
        updateRemindTimeMillis(remindTimeMillis)
    }

    fun updateRemindTimeMillis(remindTimeMillis: Long) {
        // Zero or negative means the beans can be received now. For example, 0 shows the receive
        // text on the orange background, and 65000 shows TimeFormat.formatDuration(65000) on the
        // dark background.
        if(remindTimeMillis <= 0) {
            // Before show() or after dismiss() the text view is null, so updates are ignored.
            roomMainFragment_tv_receiveKBeanTimeCountDown?.also {
                it.setText(R.string.room_receive_k_bean_receive)
                it.background = canReceiveBgDrawable
            }
        } else {
            roomMainFragment_tv_receiveKBeanTimeCountDown?.also {
                it.setText(TimeFormat.formatDuration(remindTimeMillis))
                it.background = coldingBgDrawable
            }
        }
    }

    fun dismiss() {
        (root?.parent as? ViewGroup)?.also {
            it.removeView(root)
        }
        // Clearing both references makes the next show() inflate again, and makes updates no-ops
        // until then.
        root = null
        roomMainFragment_tv_receiveKBeanTimeCountDown = null
    }

    fun onReceivedVisibleChanged(visible: Boolean) {
        // Only the alpha changes, so at 0 the badge keeps its place in the layout and still
        // receives clicks.
        root?.alpha = if(visible) 1f else 0f
    }


    var listener:Listener? = null

    interface Listener {
        fun onReceivedClicked()
    }

}
