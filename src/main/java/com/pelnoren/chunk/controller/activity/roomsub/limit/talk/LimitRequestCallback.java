/*
 * Receives the outcome of a restriction-data request: the parsed entity on success, or an error
 * code and message on failure.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.talk;

import com.pelnoren.chunk.controller.activity.roomsub.limit.info.RoomRestrictEntity;

public interface LimitRequestCallback {
    void onRequestSuccess(RoomRestrictEntity entity);
    void onRequestFailed(int errorCode,String errorMessage);
}
