/*
 * Holds a callback set through setCallback, but issues no requests and never calls it.
 */
package com.pelnoren.chunk.controller.activity.roomsub.accompany;

public class RoomAccompanyAndMicModel implements RoomAccompanyAndMicContract.IModel {
    private Callback mCallback;

    @Override
    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }
}
