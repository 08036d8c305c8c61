/*
 * Implements EventObserver with an onNotify body that does nothing with the events it receives.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import com.pelnoren.chunk.app.common.event.EventObserver;

/**
 * 房间通知管理
 *
 */
public class RoomNoticeManager implements EventObserver {

    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        
    }
}
