/*
 * Open base listener with an empty completion callback for subclasses; its optional interceptor
 * lets BubbleCacheInfo dequeue it early.
 */
package com.pelnoren.chunk.model.bubble

/**
 * 气泡加载监听
 */
open class BubbleLoadListener(private val interceptor: LoadInterceptor? = null) : IBubbleLoadListener
{
    open override fun onLoadComplete(bubbleLoadInfo: BubbleLoadInfo)
    {

    }

    fun getInterceptor() = interceptor

}
