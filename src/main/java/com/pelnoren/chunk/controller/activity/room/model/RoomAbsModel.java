/*
 * Pull-stream state for room model subclasses: two notify flags start true, duration and position
 * start at 0.
 */
package com.pelnoren.chunk.controller.activity.room.model;

abstract class RoomAbsModel {

    protected boolean notifyPullStreamFinishing = true;

    protected boolean notifyPullStreamStarted = true;

    protected int mPullStreamDuration = 0;
    protected int mPullStreamPosition = 0;
}
