package com.pelnoren.chunk.controller.popup.game.guesssong

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 * The bubble that invites a guest onto an empty seat of the guess-song game. It is added to the
 * parent above the seat's anchor view, goes away by itself after a few seconds or when tapped, and
 * tells its listener once when it is gone.
 *
 * @param seatNo the 1-based seat number named in the hint
 */
class GuessSongIntoMicHintPopup(
    private val seatNo: Int,
    anchor: View,
    parent: ViewGroup?
) {

    interface OnDismissListener {
        fun onDismiss(popup: GuessSongIntoMicHintPopup)
    }

    private val mAnchorReference = WeakReference(anchor)
    private val mParentReference = WeakReference(parent)

    private var mRootView: View? = null
    private var mDismissListener: OnDismissListener? = null
    private val mHandler = Handler(Looper.getMainLooper())
    private val mDismissRunnable = Runnable { dismiss() }

    fun setOnDismissListener(listener: OnDismissListener?) {
        mDismissListener = listener
    }

    fun show(inflater: LayoutInflater) {
        val anchor = mAnchorReference.get() ?: return
        val parent = mParentReference.get() ?: return
        removeRootView()

        val rootView = inflater.inflate(R.layout.guess_song_popup_universal_above, parent, false)
        val cornerView = rootView.findViewById<View>(R.id.universalPopup_v_corner)!!
        val contentView = rootView.findViewById<TextView>(R.id.universalPopup_tv_content)!!
        contentView.text = rootView.resources.getString(R.string.guess_song_into_mic_hint, seatNo)
        cornerView.setBackgroundResource(R.drawable.songquiz_icon_bubble_arrowhead)
        contentView.setTextColor(ContextCompat.getColor(rootView.context, R.color.yc_80b))
        contentView.setBackgroundResource(R.drawable.shape_solid_white_stroke_none_radius_10dp)
        rootView.setOnClickListener { dismiss() }

        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        rootView.measure(spec, spec)

        // The anchor's place in the window is turned into a place inside the parent; the bubble
        // is centred over the anchor and sits just above it.
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        val absX = location[0]
        val absY = location[1]
        parent.getLocationInWindow(location)
        val relX = absX - location[0]
        val relY = absY - location[1]
        val translationX = relX + ((anchor.width - rootView.measuredWidth) / 2f + 0.5f).toInt()
        val translationY = relY - rootView.measuredHeight

        val layoutParams = rootView.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.leftMargin = translationX
            layoutParams.topMargin = translationY
        } else {
            rootView.translationX = translationX.toFloat()
            rootView.translationY = translationY.toFloat()
        }
        parent.addView(rootView)
        mRootView = rootView
        mHandler.postDelayed(mDismissRunnable, SHOW_DURATION_MILLIS)
    }

    /**
     * Idempotent: only the first call after a show removes the bubble and tells the listener.
     */
    fun dismiss() {
        mHandler.removeCallbacks(mDismissRunnable)
        if (removeRootView()) {
            mDismissListener?.onDismiss(this)
        }
    }

    private fun removeRootView(): Boolean {
        val view = mRootView ?: return false
        mRootView = null
        (view.parent as? ViewGroup)?.removeView(view)
        return true
    }

    private companion object {
        const val SHOW_DURATION_MILLIS = 5000L
    }
}
