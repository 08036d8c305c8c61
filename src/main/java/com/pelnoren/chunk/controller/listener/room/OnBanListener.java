/*
 * Callback reporting an added disabled-user entity or a removed user id.
 */
package com.pelnoren.chunk.controller.listener.room;

import com.pelnoren.chunk.model.room.DisabledUserEntity;

public interface OnBanListener {

    void appendSucceed(DisabledUserEntity entity);

    void removeSucceed(int userId);
}
