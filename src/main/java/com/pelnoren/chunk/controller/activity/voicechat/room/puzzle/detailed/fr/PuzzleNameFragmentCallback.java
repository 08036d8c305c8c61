/*
 * Lets NameListFragment ask its host for the first page, a retry, or the page after a given last
 * id.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.fr;

public interface PuzzleNameFragmentCallback {

    void onPullNameUpToRefresh(int lastId);
    void onNameRetry(long lastNameId);
    void onNameList(long lastNameId);
}
