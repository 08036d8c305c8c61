/*
 * Callback contract for receiving a finished bubble load result.
 */
package com.pelnoren.chunk.model.bubble

/**
 * 气泡加载监听
 */
interface IBubbleLoadListener
{
    fun onLoadComplete(bubbleLoadInfo: BubbleLoadInfo)
}
