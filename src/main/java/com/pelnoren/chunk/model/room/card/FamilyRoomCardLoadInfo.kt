/*
 * The result passed to listeners on completion. animIsReady is true once either side has decoded:
 * for example, left present and right null gives true.
 */
package com.pelnoren.chunk.model.room.card

import com.opensource.svgaplayer.SVGAVideoEntity

class FamilyRoomCardLoadInfo constructor(
    val effect: Int,
    val backgroundBoxUrl: String?,
    val leftVideoItem: SVGAVideoEntity?,
    val rightVideoItem: SVGAVideoEntity?
) {
    fun animIsReady() = leftVideoItem != null || rightVideoItem != null
}
