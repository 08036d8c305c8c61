/*
 * Receives the outcome of an SVGA parse and records it on a shared BubbleCacheInfo. Success stores
 * the entity and marks the decode succeeded; failure clears the entity and marks it failed. In
 * both paths the state is written before the supplied Runnable runs, so the action always reads
 * the final outcome.
 */
package com.pelnoren.chunk.model.bubble

import com.opensource.svgaplayer.SVGAParser.ParseCompletion
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 *@function 头顶特效动画解码
 */
class TopEffectDecodeListener(cacheInfo: BubbleCacheInfo, action: Runnable) : ParseCompletion {
    private val cacheInfo: BubbleCacheInfo
    private val action: Runnable

    override fun onComplete(videoItem: SVGAVideoEntity) {
        videoItem.clear()
        cacheInfo.videoItem1 = videoItem
        // 4: decode succeeded
        cacheInfo.videoItem1DecodeState = BubbleLoadState.STATE_SUCCEED
        action.run()
    }

    override fun onError() {
        cacheInfo.videoItem1 = null
        // 5: decode failed
        cacheInfo.videoItem1DecodeState = BubbleLoadState.STATE_FAILED
        action.run()
    }

    init {
        this.cacheInfo = cacheInfo
        this.action = action
    }
}
