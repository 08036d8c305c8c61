/*
 * Parse callback for the right animation, writing only the right fields of the shared cache
 * record. Both outcomes set rightState before running action, so action always sees a settled
 * right state and can check whether the left side has finished too.
 */
package com.pelnoren.chunk.model.room.card

import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

internal class RoomCardRightAnimDecodeListener(
    private val cacheInfo: FamilyRoomCardCacheInfo,
    private val action: Runnable
) :
    SVGAParser.ParseCompletion {

    override fun onComplete(videoItem: SVGAVideoEntity) {
        cacheInfo.rightVideoItem = videoItem.apply { clear() }
        cacheInfo.rightState = RoomCardResourceState.STATE_SUCCEED
        action.run()
    }

    override fun onError() {
        cacheInfo.rightVideoItem = null
        cacheInfo.rightState = RoomCardResourceState.STATE_FAILED
        action.run()
    }
}
