/*
 * Receives the SVGA parse result for a standby animation. It stores the decoded entity, or null,
 * with a succeeded or failed state on the shared cache info, then runs the action in both cases.
 */
package com.pelnoren.chunk.model.cp

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

internal class MementoStandbyAnimDecodeListener(private val cacheInfo: MementoCacheInfo, private val action:Runnable) : SVGAParser.ParseCompletion {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        videoItem.clear()
        cacheInfo.standbyVideoItem = videoItem
        // 2: decoded
        cacheInfo.standbyDecodeState = CacheInfo.STATE_SUCCEED
        action.run()
    }

    override fun onError() {
        cacheInfo.standbyVideoItem = null
        // 3: decode failed
        cacheInfo.standbyDecodeState = CacheInfo.STATE_FAILED
        action.run()
    }
}
