/*
 * Callback contract for card loading. A failure reports only the effect id.
 */
package com.pelnoren.chunk.model.room.card

interface ILoadRoomCardEntityListener {
    fun onLoadFailed(effectId: Int)

    fun onLoadComplete(familyRoomCardLoadInfo: FamilyRoomCardLoadInfo)
}
