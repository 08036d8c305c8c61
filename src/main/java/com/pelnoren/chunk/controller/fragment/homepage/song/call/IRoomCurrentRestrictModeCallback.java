/*
 * Receives a RoomConfig restrict mode together with an accompanying int count.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.call;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;

public interface IRoomCurrentRestrictModeCallback {

    void mode(RoomConfig.RoomRestrictMode mode, int count);
}
