/*
 * A base view holder that inflates its layout once, at construction, and then moves that same View
 * between containers; subclasses set up their child views in initView.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class GuessDrawHolderImp(inflater: LayoutInflater, parent: ViewGroup?, layoutRes: Int) : GuessDrawHolder {

	/**
	 * JvmName renames the property getter so that it does not clash on the JVM with the explicit
	 * getMLayout() below.
	 */
	@get:JvmName("getMLayoutProperty")
	protected val mLayout: View = inflater.inflate(layoutRes, parent, false)

	protected fun getMLayout(): View = mLayout

	abstract fun initView(view: View)

	override fun addToContainer(container: ViewGroup?) {
		val layoutParent = mLayout.parent
		// Nothing happens if the layout is already in this container. Otherwise it is first
		// removed from its old parent, because a View that has a parent cannot be added elsewhere.
		if (layoutParent != container) {
			if (layoutParent is ViewGroup) {
				layoutParent.removeView(mLayout)
			}
			// Index 0 places the layout under its siblings. A null container leaves it detached.
			container?.addView(mLayout, 0)
		}
	}

	override fun removeFromContainer() {
		val layoutParent = mLayout.parent
		if (layoutParent is ViewGroup) {
			layoutParent.removeView(mLayout)
		}
	}

}
