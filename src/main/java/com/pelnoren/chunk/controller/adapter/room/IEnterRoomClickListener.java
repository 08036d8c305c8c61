/*
 * Callback that enters a room given its id and room type.
 */
package com.pelnoren.chunk.controller.adapter.room;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;

public interface IEnterRoomClickListener {

    void enterRoom(String roomId, RoomConfig.RoomTypeEnum roomType);
}
