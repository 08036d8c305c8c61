/*
 * Only a no-argument success call; failures have no method here.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.call;

public interface IOnClickDleRecentlyRoomCallback {
    void dleRecentlyRoomSucceed();
}
