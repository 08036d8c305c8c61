/*
 * Declares how room banner results come back: two entity lists on success, and a call with no
 * arguments on failure.
 */
package com.pelnoren.chunk.controller.dialog.room.info

/**
 * 房间广告位请求的回调
 */
interface RoomMoreDialogAdvertisementCallback {
    fun onRequestAdvertisementSuccess(top: ArrayList<RoomMoreDialogAdvertisementEntity>, list:ArrayList<RoomMoreDialogAdvertisementEntity>)
    fun onRequestAdvertisementFailed()
}
