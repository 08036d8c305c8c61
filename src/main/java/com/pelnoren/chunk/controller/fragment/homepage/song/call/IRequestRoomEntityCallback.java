/*
 * Receives a SongRoomHomeEntity when a room preview request succeeds, or an int code and a message
 * when it fails.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.call;

import com.pelnoren.chunk.model.room.SongRoomHomeEntity;

public interface IRequestRoomEntityCallback {

    void onRequestRoomPreviewEntitySuccess(SongRoomHomeEntity entity);

    void onRequestRoomPreviewEntityFailure(int code, String message);
}
