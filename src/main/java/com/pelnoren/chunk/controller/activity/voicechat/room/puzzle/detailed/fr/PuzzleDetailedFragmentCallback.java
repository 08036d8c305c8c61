/*
 * Lets DetailedFragment ask its host for the first page, a retry, or the page after a given last
 * id.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.fr;

public interface PuzzleDetailedFragmentCallback {

    void onPullUpToRefresh(int lastId);
    void onDetailedRetry();
    void onDetailedList(long lastId);
}
