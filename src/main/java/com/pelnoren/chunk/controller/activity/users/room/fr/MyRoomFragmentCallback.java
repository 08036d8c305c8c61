/*
 * Callback contract through which a room-list fragment asks its host to load, page, delete and
 * enter rooms across recent, collection, controlled and friends-playing lists; paging methods take
 * the last shown id, and deletions and entry pass the room entity.
 */
package com.pelnoren.chunk.controller.activity.users.room.fr;

import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRoomEntity;

public interface MyRoomFragmentCallback {

    void onLoadRecentRoom();

    void onLoadCollectionRoom();


    void onControlLoadMoreAdapterCallback(Long lastId);

    void onLoadControlRoom();

    void onDeleteControlRoom(SongHomeRoomEntity entity);

    void onFriendsPlayingMoreAdapterCallback(Long lastId);

    void onLoadFriendsPlayingRoom();


    void onRecentMoreAdapterCallback(int lastId);

    void onDeleteRecentRoom(SongHomeRoomEntity entity);

    void onCollectionLoadMoreAdapterCallback(Long lastId);

    void onDeleteCollectionRoom(SongHomeRoomEntity entity);

    void onEnterRoom(SongHomeRoomEntity entity,String from_where);
}
