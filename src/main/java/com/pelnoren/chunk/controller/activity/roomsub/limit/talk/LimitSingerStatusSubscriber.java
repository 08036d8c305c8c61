/*
 * Listener told when a singer id is added, together with its entity, or removed, with only the id.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.talk;

import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSingerEntity;

public interface LimitSingerStatusSubscriber {
    void onLimitSingerAdd(int singerId, LimitSingerEntity singerEntity);
    void onLimitSingerRemove(int singerId);
}
