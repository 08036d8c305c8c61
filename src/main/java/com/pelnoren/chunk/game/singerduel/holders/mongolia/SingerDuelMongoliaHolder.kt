/*
 * Base for a timed overlay view placed inside a container that is held only weakly, so show and
 * dismiss do nothing once that container is gone. show builds the view once through onCreateView,
 * caches it, runs onViewCreated on every call and hands the view to the subclass's
 * performAttachToContainer with a finish time. dismiss sends a last spotlight update, drops all
 * listeners and detaches through performDetachFromContainer. Subclasses report progress to the
 * listeners through the protected invoke methods.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia

import android.graphics.drawable.Drawable
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.core.util.valueIterator
import java.lang.ref.WeakReference

abstract class SingerDuelMongoliaHolder(container: ViewGroup) {

    private var mViewRoot:View? = null
    private val mContainerReference = WeakReference<ViewGroup>(container)

    /**
     * Keyed by each callback's hashCode and cleared on every dismiss, so listeners must be added
     * again before the next show.
     */
    private var mMongoliaAnimationCallbacks = SparseArray<IMongoliaAnimationCallback>()

    abstract fun onCreateView(container: ViewGroup):View?
    abstract fun onViewCreated(viewRoot: View)

    abstract fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis:Long)
    /**
     * Removes the view from whatever parent it has; the container argument is not used here.
     */
    open fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
        val view = viewRoot
        val parent = view.parent
        if (parent is ViewGroup) {
            parent.removeView(view)
        }
    }

    fun show(finishDisplayTimeMillis:Long){
        val container = mContainerReference.get() ?: return
        // The cached view is reused when present; a null from onCreateView skips setup and attach.
        val viewRoot = mViewRoot ?: onCreateView(container)
        if(viewRoot != null){
            mViewRoot = viewRoot
            onViewCreated(viewRoot)
            attachToContainer(container,viewRoot,finishDisplayTimeMillis)
        }
    }

    fun dismiss(){
        val container = mContainerReference.get() ?: return
        val viewRoot = mViewRoot ?: return
        // After the view has been removed, a second dismiss returns here and does nothing.
        if(viewRoot.parent !is ViewGroup){
            return
        }
        Log.w("动画执行结束","dismiss:  $this")
        // Listeners get size 0 and no drawable as a final spotlight update before they are
        // cleared.
        invokeSpotLightInitCallback(0,null)
        mMongoliaAnimationCallbacks.clear()
        detachFromContainer(container,viewRoot)

    }

    fun addAnimationCallback(callback: IMongoliaAnimationCallback) {
        // A callback whose hashCode is already a key is skipped, even a different object sharing
        // that hash.
        val key = callback.hashCode()
        if (mMongoliaAnimationCallbacks.indexOfKey(key) < 0) {
            mMongoliaAnimationCallbacks.put(key, callback)
        }
    }

    protected fun invokeAlphaCallback(alpha: Float) {
        val iterator = mMongoliaAnimationCallbacks.valueIterator()
        while (iterator.hasNext()) {
            val callback = iterator.next()
            callback?.onAlphaChanged(alpha)
        }
    }

    protected fun invokeSpotLightInitCallback(size: Int, drawable: Drawable?) {
        val iterator = mMongoliaAnimationCallbacks.valueIterator()
        while (iterator.hasNext()) {
            val callback = iterator.next()
            callback?.onSpotLightInit(size, drawable)
        }
    }

    protected fun invokeTranslationCallback(tx:Float,ty:Float) {
        var iterator = mMongoliaAnimationCallbacks.valueIterator()
        while (iterator.hasNext()) {
            val callback = iterator.next()
            callback?.onTranslationChanged(tx,ty)
        }
    }

    private fun attachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
        val parent = viewRoot.parent
        (parent as? ViewGroup)?.removeView(viewRoot)
        performAttachToContainer(container, viewRoot, finishDisplayTimeMillis)
    }

    private fun detachFromContainer(container: ViewGroup, viewRoot: View) {
        try {
            // Exceptions from subclass cleanup are printed and swallowed, so dismiss still returns
            // normally.
            performDetachFromContainer(container, viewRoot)
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }

}
