/*
 * Listener told when a beat id is added, together with its song entity, or removed, with only the
 * id.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.talk;

import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSongsEntity;

public interface LimitSongsStatusSubscriber {
    void onLimitSongsAdd(int beatId, LimitSongsEntity limitSongsEntity);
    void onLimitSongsRemove(int beatId);
}
