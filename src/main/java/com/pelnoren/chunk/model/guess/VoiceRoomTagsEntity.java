/*
 * Holds one tab of the room-list screen, identified by a tag id fixed at construction; the
 * no-argument constructor uses the hot tag, 1, while the family tab uses 2.
 */
package com.pelnoren.chunk.model.guess;

import java.util.ArrayList;

/**
 * 房间列表界面每个页面的展示数据实体（对应某个tag）
 */
public class VoiceRoomTagsEntity {
    public static int TAG_TYPE_HOT = 1;//热门
    public static int TAG_TYPE_FAMILY = 2;//家族
    private final int tagId;//对应的tagId tagId =1 是默认的 “热门”标签
    private boolean isFromSamePlayModePage;
    private ArrayList<Object> roomList;//banner bannerPlay room
    private VoiceChatCardEntity selfRoomEntity;

    public VoiceRoomTagsEntity() {
        this(TAG_TYPE_HOT);
    }

    public VoiceRoomTagsEntity(int tagId) {
        this.tagId = tagId;
    }

    public int getTagId() {
        return tagId;
    }


}
