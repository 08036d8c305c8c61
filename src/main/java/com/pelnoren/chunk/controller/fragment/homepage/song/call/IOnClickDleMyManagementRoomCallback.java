/*
 * Single success signal taking no arguments and defining no failure case.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.call;

public interface IOnClickDleMyManagementRoomCallback {
    void dleMyManagementRoomSucceed();
}
