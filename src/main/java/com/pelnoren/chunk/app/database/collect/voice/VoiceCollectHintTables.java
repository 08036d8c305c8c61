/*
 * Names the table and columns that VoiceCollectDaoManager queries, and the column/type pairs that
 * VoiceCollectHintHelper creates the table from.
 */
package com.pelnoren.chunk.app.database.collect.voice;

/**
 * <p>描述：收藏提示数据表定义</p>
 */
final class VoiceCollectHintTables {
     static final String TABLE_NAME = "voice_chat_room_collect_hint";

    static final String FIELD_USER_ID = "user_id";
    static final String FIELD_ROOM_ID = "room_id";
    static final String FIELD_TIMESTAMP = "timestamp_seconds";
    static final String FIELD_HINT_COUNT = "hint_count";

    /**
     * Column names paired with their declared SQL types, in creation order. The definition
     * declares no primary key or unique constraint.
     */
    static final String[][] FIELDS_WITH_TYPE = new String[][]{
            {FIELD_ROOM_ID, "INTEGER"},
            {FIELD_USER_ID, "INTEGER"},
            {FIELD_TIMESTAMP, "TEXT"},
            {FIELD_HINT_COUNT, "INTEGER"},
    };

    private VoiceCollectHintTables(){}

}
