/*
 * Bundles the results for a room list into one object: a list of items of mixed types, the
 * caller's own room card, and the want-play entries, all set once in the constructor. The fields
 * are final, but the lists are returned directly, so callers can change their contents.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo;

import java.util.ArrayList;

public class VoiceChatRoomListInfoEntity {

    /**
     * Typed as Object so items of different kinds can share one list; this class checks no element
     * types.
     */
    private final ArrayList<Object> list;
    private final VoiceChatCardEntity selfRoomEntity;
    private final ArrayList<RoomListWantPlayInfo> wantPlayInfos;

    public VoiceChatRoomListInfoEntity(ArrayList<Object> list,
                                       VoiceChatCardEntity selfRoomEntity,
                                       ArrayList<RoomListWantPlayInfo> wantPlayInfos) {
        this.list = list;
        this.selfRoomEntity = selfRoomEntity;
        this.wantPlayInfos = wantPlayInfos;
    }

    public ArrayList<Object> getList() {
        return list;
    }

    public VoiceChatCardEntity getSelfRoomEntity() {
        return selfRoomEntity;
    }

    public ArrayList<RoomListWantPlayInfo> getWantPlayInfos() {
        return wantPlayInfos;
    }
}
