/*
 * Receives click outcomes: each success variant gets an untyped item list, each failure variant
 * gets an int code and a message, and scrollToPositionWithOffset takes no arguments.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.call;

import java.util.ArrayList;

public interface IMeOnClickOperationStatusCallback {
    void onClickOperationStatusSucceed(ArrayList<Object> info);

    void scrollToPositionWithOffset();

    void onClickClickRecentVisitSucceed(ArrayList<Object> info);

    void onClickClickRecentVisitFailed(int code,String e);

    void onClickFriendsArePlayingSucceed(ArrayList<Object> info);

    void onClickMyManagementFailed(int code,String e);

    void onClickFriendsArePlayingFailed(int code,String e);
}
