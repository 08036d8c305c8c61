/*
 * Holds the loading state for one bubble: the resource info, an overall state, two decoded SVGA
 * entities with their own decode states, and a queue of pending load listeners. Listeners are
 * queued through addListener. They are later drained either all at once or only where their
 * interceptor accepts the bubble. isInterceptAll asks those same interceptors without removing
 * anything.
 */
package com.pelnoren.chunk.model.bubble

import com.opensource.svgaplayer.SVGAVideoEntity
import java.util.concurrent.LinkedBlockingQueue

/**
 * 气泡缓存信息
 */
class BubbleCacheInfo(val bubbleId: String)
{
    /**
     * The dequeue methods below drain this queue through its iterator's remove() while they
     * iterate.
     */
    internal val listeners = LinkedBlockingQueue<BubbleLoadListener>()
    internal var bubbleResInfo: BubbleResInfo? = null
    @BubbleLoadState internal var state = BubbleLoadState.STATE_LOADING

    internal var videoItem1: SVGAVideoEntity? = null
    internal var videoItem2: SVGAVideoEntity? = null

    @BubbleLoadState internal var videoItem1DecodeState = BubbleLoadState.STATE_RES_LOADING
    /**
     * BottomEffectDecodeListener sets this to STATE_SUCCEED or STATE_FAILED after it parses
     * videoItem2.
     */
    @BubbleLoadState internal var voideoItem2DecodeState = BubbleLoadState.STATE_RES_LOADING

    /**
     * False while bubbleResInfo has not been set.
     */
    internal fun hasEffect(): Boolean
    {
        return bubbleResInfo?.hasEffect ?: false
    }

    /**
     * Null listeners are dropped, so the queue only ever holds non-null entries.
     */
    internal fun addListener(bubbleLoadListener: BubbleLoadListener?)
    {
        if (bubbleLoadListener != null)
        {
            listeners.offer(bubbleLoadListener)
        }
    }

    /**
     * Passes each listener present during iteration to action, then removes it, so the queue ends
     * up empty apart from listeners added concurrently.
     */
    internal inline fun dequeueCallbacks(action: (BubbleLoadListener) -> Unit)
    {
        val iterator = listeners.iterator()
        loop@ while (iterator.hasNext())
        {
            val next = iterator.next()
            if (next != null)
            {
                action(next)
            }
            iterator.remove()
        }
    }

    /**
     * Only listeners whose interceptor returns true are passed to action and removed; the rest
     * stay queued for a later full dequeue.
     */
    internal inline fun dequeueCallbacksWithIntercepted(bubbleId: String, hasEffect: Boolean, action: (BubbleLoadListener) -> Unit)
    {
        val iterator = listeners.iterator()
        loop@ while (iterator.hasNext())
        {
            val next = iterator.next()
            val interceptor = next.getInterceptor()
            if (interceptor != null && interceptor.isInterceptResLoad(bubbleId, hasEffect))
            {
                action(next)
                iterator.remove()
            }
        }
    }

    /**
     * Returns true once any queued listener's interceptor answers true and stops there, removing
     * nothing; an empty queue or no interceptors gives false.
     */
    internal fun isInterceptAll(bubbleId: String, hasEffect: Boolean): Boolean
    {
        var result = false
        val iterator = listeners.iterator()
        loop@ while (iterator.hasNext() && !result)
        {
            val next = iterator.next()
            if (next != null)
            {
                val interceptor = next.getInterceptor()
                if (interceptor != null)
                {
                    result = interceptor.isInterceptResLoad(bubbleId, hasEffect)
                }
            }
        }
        return result
    }
}
