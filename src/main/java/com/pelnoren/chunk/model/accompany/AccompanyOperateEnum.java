/*
 * Places from which the music library is opened, each mapped to a source string. Three
 * room-related constants share "room", so the string does not identify one constant; isRoom groups
 * exactly those three.
 */
package com.pelnoren.chunk.model.accompany;

/**
 * @des 音乐库可操作来源
 */

public enum AccompanyOperateEnum {

    /**
     * 普通操作来源default进入（原音乐库歌曲进入）
     */
    ACCOMPANY_DEFAULT("mine"),
    /**
     * 房间上麦进入
     */
    ACCOMPANY_ROOM_ON_WHEAT("room"),
    /**
     * 房内导歌
     */
    ACCOMPANY_HOST_MUSIC("room"),
    /**
     * 录唱自建导台进入
     */
    ACCOMPANY_RECORD_MUSIC("feed"),
    /**
     * 房间限制
     */
    ACCOMPANY_ROOM_RESTRICT("room"),
    /**
     * 链接拉起导入进入
     */
    ACCOMPANY_LINK_IMPORT("linkImport"),

    ACCOMPANY_CHAT_ROOM_BGM("chatRoom");

    private final String source;

    private AccompanyOperateEnum(String s) {
        source = s;
    }

    /**
     * Maps an ordinal back to its constant, for example 5 to ACCOMPANY_LINK_IMPORT and 7 or -1 to
     * null. Ordinals follow declaration order, so reordering the constants changes this mapping.
     */
    public static AccompanyOperateEnum check(final int ordinal) {
        final AccompanyOperateEnum[] values = values();
        if (ordinal < 0 || ordinal >= values.length) {
            return null;
        }
        for (AccompanyOperateEnum value : values) {
            if (value != null) {
                if (value.ordinal() == ordinal) {
                    return value;
                }
            }
        }
        return null;
    }

    public String getSource() {
        return source;
    }

    /**
     * @return 是否为房间内来源
     */
    public boolean isRoom() {
        // ACCOMPANY_CHAT_ROOM_BGM is not counted as a room source even though its string is
        // "chatRoom".
        return this == ACCOMPANY_ROOM_ON_WHEAT || this == ACCOMPANY_HOST_MUSIC || this == ACCOMPANY_ROOM_RESTRICT;
    }
}
