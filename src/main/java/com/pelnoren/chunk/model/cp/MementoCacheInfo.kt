/*
 * Keeps the load state of one memento: its resource info, the decoded enter and standby
 * animations, and a queue of listeners waiting for the load. MementoEnterAnimDecodeListener fills
 * the enter fields. The queue is drained in two passes: one serves listeners that don't intercept
 * the load, and the other hands intercepting listeners the slice URL.
 */
package com.pelnoren.chunk.model.cp

import com.opensource.svgaplayer.SVGAVideoEntity
import java.util.concurrent.LinkedBlockingQueue

/**
 * note: 一个cp记忆的所有相关资源的缓存信息<br></br>
 */
internal class MementoCacheInfo(val mementoId: String) {

    /**
     * Values of [state]: the fetch has started, the resource info is known and files are loading,
     * the files are downloaded, the animations are decoded, or the load failed.
     */
    companion object {
        const val STATE_INIT = 0
        const val STATE_LOADING = 1
        const val STATE_DOWNLOAD_SUCCEED = 2
        const val STATE_LOAD_SUCCEED = 3
        const val STATE_LOAD_FAILED = 4
    }

    /**
     * Decode result of the enter animation; it stays 0 until something sets it.
     */
    @CPMementoResourceState
    internal var enterDecodeState = 0

    @CPMementoResourceState
    internal var standbyDecodeState = 0

    @CPMementoResourceState
    internal var state = 0

    internal var mementoResourceInfo: MementoResourceInfo? = null

    internal var enterVideoItem: SVGAVideoEntity? = null
    internal var standbyVideoItem: SVGAVideoEntity? = null

    /**
     * This is a FIFO queue whose iterator stays usable while other threads offer new listeners,
     * and it supports remove.
     */
    internal val listeners: LinkedBlockingQueue<IMementoLoadListener> = LinkedBlockingQueue()

    fun hasAnim(): Boolean {
        return mementoResourceInfo?.hasAnim() ?: false
    }

    internal fun addListener(listener: IMementoLoadListener) {
        listeners.offer(listener)
    }

    internal fun dequeueCallbacks(action: (IMementoLoadListener) -> Unit) {
        val iterator = listeners.iterator()
        // The property is copied to a local so the smart cast after the null check holds. With no
        // resource info, every listener counts as not intercepting.
        val mementoResourceInfo = mementoResourceInfo
        while (iterator.hasNext()) {
            val listener: IMementoLoadListener? = iterator.next()
            if (listener != null) {
                // Intercepting listeners stay queued for dequeueInterceptCallbacks. For example,
                // with A intercepting and B not, only B gets the action and leaves the queue.
                if (!(mementoResourceInfo != null && listener.isInterceptResLoad(mementoResourceInfo.mementoId.toString(), mementoResourceInfo.hasAnim()))) {
                    action(listener)
                    iterator.remove()
                }
            } else iterator.remove()
        }
    }

    internal fun dequeueInterceptCallbacks() {
        val iterator = listeners.iterator()
        // Without resource info nothing is removed, so intercepting listeners stay queued.
        val mementoResourceInfo = mementoResourceInfo ?: return
        while (iterator.hasNext()) {
            val listener: IMementoLoadListener? = iterator.next()
            if (listener != null && true == listener.isInterceptResLoad(mementoResourceInfo.mementoId.toString(), mementoResourceInfo.hasAnim())) {
                listener.onLoadCompleteWithIntercept(mementoResourceInfo.mementoId.toString(), mementoResourceInfo.sliceUrl)
                iterator.remove()
            }
        }
    }

    internal fun isInterceptAll(bubbleId: String, hasEffect: Boolean): Boolean {
        // The result is true only if every queued listener intercepts; an empty queue also gives
        // true.
        for (listener in listeners) if (!listener.isInterceptResLoad(bubbleId, hasEffect)) return false
        return true
    }
}
