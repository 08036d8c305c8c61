/*
 * Forwards resource-manager callbacks for one cache entry to ChatBubbleLoadManager and passes that
 * entry with each result. The manager is held weakly, so after it is collected every forwarded
 * callback does nothing, but interception queries still go to the cache entry.
 */
package com.pelnoren.chunk.model.bubble

import java.lang.ref.WeakReference

/**
 * 气泡加载监听
 */
class BubbleLoadingListener(manager: ChatBubbleLoadManager, private val cacheInfo: BubbleCacheInfo) : ChatBubbleResManager.BubbleResourceLoadListener2
{
    // get() returns null once the manager is collected, and each callback then drops its result.
    private val mManagerReference: WeakReference<ChatBubbleLoadManager> = WeakReference(manager)

    override fun isInterceptAll(bubbleId: String, hasEffect: Boolean): Boolean
    {
        return cacheInfo.isInterceptAll(bubbleId, hasEffect)
    }

    override fun onBubbleInfoSuccess(bubbleResInfo: BubbleResInfo)
    {
        mManagerReference.get()?.onBubbleInfoSuccess(cacheInfo, bubbleResInfo)
    }

    override fun onBubbleInfoFailed()
    {
        mManagerReference.get()?.onBubbleInfoFailed(cacheInfo)
    }

    // The Int id from the callback is passed on unchanged, while the cache entry keeps the String
    // id.
    override fun onResourceLoadComplete(bubbleId: Int, resourceInfo: BubbleResInfo?)
    {
        mManagerReference.get()?.processMementoLoadSucceed(bubbleId, cacheInfo, resourceInfo)
    }

    override fun onResourceLoadCompleteWithIntercept(bubbleId: Int, resourceInfo: BubbleResInfo)
    {
        mManagerReference.get()?.processResourceLoadCompleteWithIntercept(cacheInfo, resourceInfo)
    }
}
