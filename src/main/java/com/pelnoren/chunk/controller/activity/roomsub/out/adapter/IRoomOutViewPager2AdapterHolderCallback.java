/*
 * Contract between the room-out pager holders and their host: a holder calls provideMeAutoRefresh
 * with a DataCallback, and the host answers with loaded friends or loaded room entities;
 * checkShowGuide stands apart from that exchange.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.adapter;

import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;

import java.util.ArrayList;

public interface IRoomOutViewPager2AdapterHolderCallback {
    void provideMeAutoRefresh(DataCallback dataCallback);

    void checkShowGuide();

    interface DataCallback {

        void onRequestOnlineFriendSucceed(ArrayList<FriendsInfo> entities);

        void onRequestOutRoomPageEntitySucceed(ArrayList<SongHomeRecEntity> entities);

    }
}
