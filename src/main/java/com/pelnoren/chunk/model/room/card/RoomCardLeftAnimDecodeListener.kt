/*
 * Parse callback for the left animation, writing only the left fields of the shared cache record.
 * Both outcomes set leftState before running action, so action always sees a settled left state
 * and can check whether the right side has finished too.
 */
package com.pelnoren.chunk.model.room.card

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

internal class RoomCardLeftAnimDecodeListener(
    private val cacheInfo: FamilyRoomCardCacheInfo,
    private val action: Runnable
) :
    SVGAParser.ParseCompletion {

    override fun onComplete(videoItem: SVGAVideoEntity) {
        cacheInfo.leftVideoItem = videoItem.apply { clear() }
        cacheInfo.leftState = RoomCardResourceState.STATE_SUCCEED
        action.run()
    }

    override fun onError() {
        cacheInfo.leftVideoItem = null
        cacheInfo.leftState = RoomCardResourceState.STATE_FAILED
        action.run()
    }
}
