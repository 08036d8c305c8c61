/*
 * Base for a view shown in a container that is held weakly, so show and dismiss return silently
 * once the container is gone. show reuses the view root it already has, rebinds it, detaches it
 * from any earlier parent, and hands the attaching to the subclass. dismiss notifies callbacks
 * with a spot-light size of 0 and a null drawable, clears them, and then detaches through the
 * subclass. If the subclass throws, the view is removed directly instead.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia

import android.graphics.drawable.Drawable
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.core.util.valueIterator

import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.bg.IMongoliaAnimationCallback
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig

import java.lang.ref.WeakReference

abstract class GuessDrawMongoliaHolder(container: ViewGroup) {

	private val mContainerReference = WeakReference(container)
	private var mViewRoot: View? = null
	private val mMongoliaAnimationCallbacks = SparseArray<IMongoliaAnimationCallback>()

	fun show(finishDisplayTimeMillis: Long) {
		val container = mContainerReference.get() ?: return
		Log.w("动画执行开始", "show:  finishDisplayTimeMillis=$finishDisplayTimeMillis  本机时间：${VoiceChatRoomConfig.provideServerTimeMillis()}  $this")
		// onCreateView runs only on the first show, while onViewCreated runs on every show.
		val viewRoot = mViewRoot ?: onCreateView(container)
		viewRoot?.apply {
			mViewRoot = this
			onViewCreated(this)
			attachToContainer(container, this, finishDisplayTimeMillis)
		}
	}

	abstract fun onCreateView(container: ViewGroup): View?

	abstract fun onViewCreated(viewRoot: View)

	fun dismiss() {
		val container = mContainerReference.get() ?: return
		val viewRoot = mViewRoot ?: return
		// A view that has no parent ends dismiss early, so a repeated dismiss does nothing and
		// does not notify the callbacks again.
		viewRoot.parent as? ViewGroup ?: return
		Log.w("动画执行结束", "dismiss:  ${this}")
		invokeSpotLightInitCallback(0, null)
		mMongoliaAnimationCallbacks.clear()
		detachFromContainer(container, viewRoot)
	}

	abstract fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long)

	fun addAnimationCallback(callback: IMongoliaAnimationCallback) {
		val callbackHashCode = callback.hashCode()
		// Callbacks are keyed by hashCode, so a second callback with the same hash code is not
		// added.
		if (mMongoliaAnimationCallbacks.indexOfKey(callbackHashCode) < 0) {
			mMongoliaAnimationCallbacks.put(callbackHashCode, callback)
		}
	}

	protected fun invokeAlphaCallback(alpha: Float) {
		mMongoliaAnimationCallbacks.valueIterator().forEach { callback ->
			callback?.onAlphaChanged(alpha)
		}
	}

	protected fun invokeSpotLightInitCallback(size: Int, drawable: Drawable?) {
		mMongoliaAnimationCallbacks.valueIterator().forEach { callback ->
			callback?.onSpotLightInit(size, drawable)
		}
	}

	protected fun invokeTranslationCallback(tx: Float, ty: Float) {
		mMongoliaAnimationCallbacks.valueIterator().forEach { callback ->
			callback?.onTranslationChanged(tx, ty)
		}
	}

	private fun attachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
		(viewRoot.parent as? ViewGroup)?.removeView(viewRoot)
		performAttachToContainer(container, viewRoot, finishDisplayTimeMillis)
	}

	private fun detachFromContainer(container: ViewGroup, viewRoot: View) {
		try {
			performDetachFromContainer(container, viewRoot)
		} catch (e: Exception) {
			(viewRoot.parent as? ViewGroup)?.removeView(viewRoot)
		}
	}

	open fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
		(viewRoot.parent as? ViewGroup)?.removeView(viewRoot)
	}

}
