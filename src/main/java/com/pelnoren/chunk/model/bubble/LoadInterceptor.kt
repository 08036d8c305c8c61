/*
 * Open base interceptor that by default intercepts every bubble resource load and ignores
 * load-complete callbacks; subclasses override either method to change this.
 */
package com.pelnoren.chunk.model.bubble

open class LoadInterceptor : IInterceptor, ILoadInterceptListener {

    /**
     * @param hasEffect true含有动态特效 false无动态
     */
    override fun isInterceptResLoad(bubbleId: String, hasEffect: Boolean): Boolean {
        return true
    }

    override fun onLoadCompleteWithIntercept(bubbleId: String) {
    }
}
