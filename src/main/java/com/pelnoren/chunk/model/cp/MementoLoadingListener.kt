/*
 * Connects one fetch from CpMementoResourceManager back to a single cache entry. It updates the
 * entry's state as the fetch progresses and hands the finished result to the manager for decoding
 * and notification. The manager is held only weakly, so a completed load is dropped if the manager
 * has been collected.
 */
package com.pelnoren.chunk.model.cp

import java.lang.ref.WeakReference

internal class MementoLoadingListener(manager: MementoLoadManager, private val cacheInfo: MementoCacheInfo) : CpMementoResourceManager.MementoResourceLoadListener2 {
    private val mManagerReference = WeakReference(manager)

    override fun onResourceQuerySuccess(
        mementoId: String,
        resourceInfo: MementoResourceInfo?
    ) {
        cacheInfo.state = MementoCacheInfo.STATE_LOADING
        cacheInfo.mementoResourceInfo = resourceInfo
    }


    override fun onResourceLoadComplete(
        mementoId: String,
        resourceInfo: MementoResourceInfo?
    ) {
        val manager = mManagerReference.get()
        if (manager != null) {
            manager.processMementoLoadSucceed(mementoId, cacheInfo, resourceInfo)
        }
    }

    /**
     * The cache entry decides interception, not this listener.
     */
    override fun isInterceptAll(bubbleId: String, hasEffect: Boolean) = cacheInfo.isInterceptAll(bubbleId, hasEffect)

    override fun onResourceLoadCompleteWithIntercept(
        mementoId: String,
        resourceInfo: MementoResourceInfo?
    ) {
        // An intercepted load is recorded as failed, so the next loadResource call for this id
        // starts a new fetch.
        cacheInfo.state = MementoCacheInfo.STATE_LOAD_FAILED
        cacheInfo.mementoResourceInfo = resourceInfo
        cacheInfo.dequeueInterceptCallbacks()
    }
}
