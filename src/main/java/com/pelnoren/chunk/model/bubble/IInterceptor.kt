package com.pelnoren.chunk.model.bubble

/**
 * 资源预加载拦截器
 */
interface IInterceptor
{
    /**
     * @param bubbleId 气泡 id
     * @param hasEffect 是否有动效
     */
    fun isInterceptResLoad(bubbleId: String, hasEffect: Boolean): Boolean
}
