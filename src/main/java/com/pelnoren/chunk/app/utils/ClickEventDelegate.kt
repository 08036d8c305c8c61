/*
 * Reports clicks on bound views together with the screen point of the last touch release and the
 * number of move events seen. It does this by becoming each view's accessibility delegate and
 * wrapping its touch listener. bindView waits for layout if needed, then walks the tree and binds
 * leaf views, plus the given group when asked; a view tag marks views already bound. The touch
 * listener stores touch data in view tags, and a click, announced as a clicked accessibility
 * event, is read back from them and passed on.
 */
package com.pelnoren.chunk.app.utils

import android.app.Activity
import android.graphics.PointF
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.Window
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.pelnoren.party.R
import java.util.concurrent.ConcurrentHashMap

class ClickEventDelegate(var onDelegateEventListener: DelegateEventListener? = null) : AccessibilityDelegateCompat() {

	interface DelegateEventListener {
		fun onClick(v: View, pointUp: PointF, moveCount: Long)
	}

	/**
	 * Keyed by the view passed to bindView; stops a second layout listener from being added for
	 * the same view.
	 */
	private val globalListeners = ConcurrentHashMap<View, OnGlobalLayoutListener>()
	/**
	 * Keyed by the view passed to bindViewWithTouch; the wrapping touch listener forwards only
	 * when the touched view is that same view.
	 */
	private val viewOldTouchListeners = ConcurrentHashMap<View, OnTouchListener>()

	override fun sendAccessibilityEvent(host: View, eventType: Int) {
		super.sendAccessibilityEvent(host, eventType)

		// A view's performClick sends this event, so by now the touch tags already hold the
		// gesture's release point.
		if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED && host.isClickable) {
			val point = getViewClickPoint(host)
			val moveCount = getViewMoveCount(host)
			onDelegateEventListener?.onClick(host, point, moveCount)
		}
	}

	override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
		if (action == AccessibilityNodeInfoCompat.ACTION_CLICK || action == AccessibilityNodeInfoCompat.ACTION_LONG_CLICK) {
			// Click and long-click actions are reported as handled without calling super, so they
			// skip the default handling.
			return true
		}
		return super.performAccessibilityAction(host, action, args)
	}

	fun bindView(
		view: View?
	) {
		this.bindView(view, false)
	}

	fun bindView(
		view: View?,
		isBindGroupSelf: Boolean = false
	) {
		if (view == null) {
			return
		}

		if (view.isLaidOut) {
			this.bindViewDelegate(view, isBindGroupSelf)
		}
		else if (null == this.globalListeners[view]) {
			// The listener stays registered after it fires, so binding repeats on each layout
			// pass; the bound tag keeps views from being wrapped twice, while children added later
			// still get bound.
			val listener = OnGlobalLayoutListener { this.bindViewDelegate(view, isBindGroupSelf) }
			view.viewTreeObserver.addOnGlobalLayoutListener(listener)
			this.globalListeners[view] = listener
		}
	}

	fun bindViewWithTouch(
		view: View?,
		onTouchListener: OnTouchListener
	) {
		if (view == null) {
			return
		}

		viewOldTouchListeners.put(view, onTouchListener)

		this.bindView(view)
	}

	private fun bindTouchEvent(view: View) {
		// The tag makes binding idempotent, so repeated layout passes or overlapping bindView
		// calls wrap each view only once.
		val bound = view.getTag(R.id.tag_event_delegate) as? Boolean
		if (bound != true) {
			view.setTag(R.id.tag_event_delegate, true)
			ViewCompat.setAccessibilityDelegate(view,this)
			view.setOnTouchListener(OnTouchListener{ v, event ->
				when (event.action) {
					// Each gesture starts from zero, so a click reports only its own moves and
					// release point.
					MotionEvent.ACTION_DOWN -> {
						v.setTag(R.id.tag_event_touch_up_x, 0f)
						v.setTag(R.id.tag_event_touch_up_y, 0f)
						v.setTag(R.id.tag_event_touch_move_count, 0)
					}
					MotionEvent.ACTION_MOVE -> {
						val count = v.getTag(R.id.tag_event_touch_move_count) as? Long ?: 0
						v.setTag(R.id.tag_event_touch_move_count, count + 1)
					}
					MotionEvent.ACTION_UP -> {
						v.setTag(R.id.tag_event_touch_up_x, event.rawX)
						v.setTag(R.id.tag_event_touch_up_y, event.rawY)
					}
				}

				// Returning false when no earlier listener exists lets the view's own touch
				// handling, and so its click, still run.
				viewOldTouchListeners[v]?.onTouch(v, event) == true
			})
		}
	}

	fun getViewClickPoint(v: View?) = kotlin.run {
		val px = v?.getTag(R.id.tag_event_touch_up_x) as? Float ?: 0f
		val py = v?.getTag(R.id.tag_event_touch_up_y) as? Float ?: 0f

		PointF(px, py)
	}

	fun getViewMoveCount(v: View?) = kotlin.run {
		v?.getTag(R.id.tag_event_touch_move_count) as? Long ?: 0
	}

	@Synchronized
	private fun bindViewDelegate(
		view: View,
		isBindGroupSelf: Boolean = false
	) {
		if (view is ViewGroup) {
			val count = view.childCount
			for (i in 0 until count) {
				val childView = view.getChildAt(i)
				childView?.run {
					// Nested groups are bound with isBindGroupSelf false, so only the top group
					// can be bound itself.
					bindViewDelegate(this)
				}
			}

			if (isBindGroupSelf) {
				this.bindTouchEvent(view)
			}
		} else {
			bindTouchEvent(view)
		}
	}

	fun release(view: View?) {
		if(view == null){
			return
		}

		// Only views registered through bindViewWithTouch get their earlier listener back; the
		// bound tag and delegate stay on the view.
		viewOldTouchListeners[view]?.let {
			view.setOnTouchListener(it)
			viewOldTouchListeners.remove(view)
		}

		globalListeners[view]?.let {
			view.viewTreeObserver.removeOnGlobalLayoutListener(it)
			globalListeners.remove(view)
		}
	}

	fun release(window: Window?) {
		window?.run {
			// Releases only the decor view's own map entries, not those of its children.
			release(this.decorView)
		}
	}

	fun release(activity: Activity) {
		release(activity.window)
	}
}
