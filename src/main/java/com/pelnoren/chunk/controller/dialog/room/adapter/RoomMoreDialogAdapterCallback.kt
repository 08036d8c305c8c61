/*
 * Receives the row clicks that RoomMoreDialogAdapter resolves: one method for each built-in entry,
 * plus a catch-all that takes the entity.
 */
package com.pelnoren.chunk.controller.dialog.room.adapter

import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity

interface RoomMoreDialogAdapterCallback {
    fun onPrivateChatClicked()
    fun onVoteClicked()
    fun onRedPacketClicked()
    fun onOtherChatClicked(info:RoomMoreDialogAdvertisementEntity)
}
