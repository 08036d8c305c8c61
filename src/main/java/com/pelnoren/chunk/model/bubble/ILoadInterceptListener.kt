package com.pelnoren.chunk.model.bubble

/**
 * loadInterceptListener
 */
interface ILoadInterceptListener
{
    /**
     * 拦截加载完成
     *
     * @param bubbleId
     */
    fun onLoadCompleteWithIntercept(bubbleId: String)
}
