/*
 * Declares the success and failure callbacks for one typed voice-room list load.
 */
package com.pelnoren.chunk.controller.fragment;

import java.util.List;

public interface IVoiceRoomListListener {
    void onRoomDataSuccess(List<Object> list,int type);

    void onRoomDataFailed(int errorCode,String msg,int current);
    
}
