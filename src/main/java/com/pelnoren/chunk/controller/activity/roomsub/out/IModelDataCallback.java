/*
 * Declares the callbacks through which the room-leaving recommendation model reports the tab list,
 * a refreshed tab position, and advertisement results or failure back to its listener.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out;

import com.pelnoren.chunk.controller.activity.roomsub.out.info.OutRoomEntity;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity;

import java.util.ArrayList;

public interface IModelDataCallback {

    void onRequestOutRoomPageEntitySucceed(int position);

    void onRequestOutRoomTitleEntitySucceed(ArrayList<OutRoomEntity> entities);

    void onRequestAdvertisementSuccess(ArrayList<RoomMoreDialogAdvertisementEntity> entities);

    void onRequestAdvertisementFailed();

}
