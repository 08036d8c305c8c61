/*
 * Single-method callback that hands over a user's settings entity carrying its ban state.
 */
package com.pelnoren.chunk.controller.listener.room;

import com.pelnoren.chunk.model.room.UserSettingEntity;

public interface OnRoomManagerListener {

    void userBanState(UserSettingEntity entity);

}
