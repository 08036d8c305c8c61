/*
 * One no-argument success notification; no failure method is declared.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.call;

public interface IOnClickDleMyCollectionRoomCallback {
    void dleMyCollectionRoomSucceed();
}
