/*
 * Receives an enter-room result: the SongHomeRecEntity on success, or an int code and a message on
 * failure.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.call;

import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;

public interface IOnClickEnterRoomCallback {
    void enterRoomSuccess(SongHomeRecEntity data);

    void enterRoomFailed(int code, String e );

}
