/*
 * Receives the result of parsing the second SVGA effect and stores the entity, or null, on the
 * shared cache entry with a succeed or failed decode state. It then runs the given action in both
 * cases.
 */
package com.pelnoren.chunk.model.bubble

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class BottomEffectDecodeListener(
    private val cacheInfo: BubbleCacheInfo,
    private val action: Runnable) : SVGAParser.ParseCompletion {


    override fun onComplete(videoItem: SVGAVideoEntity) {
        videoItem.clear()
        cacheInfo.videoItem2 = videoItem
        cacheInfo.voideoItem2DecodeState = BubbleLoadState.STATE_SUCCEED
        action.run()

    }

    override fun onError() {
        cacheInfo.videoItem2 = null
        cacheInfo.voideoItem2DecodeState = BubbleLoadState.STATE_FAILED
        action.run()
    }
}
