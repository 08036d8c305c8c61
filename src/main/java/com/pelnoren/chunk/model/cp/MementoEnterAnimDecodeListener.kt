/*
 * SVGA parse callback for a memento's enter animation. It stores the decoded entity, or null on
 * error, records the decode state in the cache info, and then runs the given action in both cases.
 */
package com.pelnoren.chunk.model.cp

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

/**
 * note:  启程动画回调<br></br>
 */
internal class MementoEnterAnimDecodeListener(private val cacheInfo: MementoCacheInfo, private val action: Runnable) : SVGAParser.ParseCompletion {

    override fun onComplete(videoItem: SVGAVideoEntity) {
        videoItem.clear()
        cacheInfo.enterVideoItem = videoItem
        // 解码成功
        cacheInfo.enterDecodeState = CacheInfo.STATE_SUCCEED
        action.run()
    }

    override fun onError() {
        cacheInfo.enterVideoItem = null
        // 解码失败
        cacheInfo.enterDecodeState = CacheInfo.STATE_FAILED
        action.run()
    }

}
