/*
 * Holds the group chat message schema and derives each group's chat and temp chat table names from
 * a hash of the group id. A row holds an auto-increasing id plus message id, seq and seq_ext, send
 * time, type, raw data, and the status and sync columns.
 */
package com.pelnoren.chunk.app.database.chat;

import com.pelnoren.chunk.app.utils.HashUtils;

import java.util.Locale;

public class GroupChatTables {
    public static final String TYPE = "type";
    public static final String RAW_DATA = "raw_data";
    public static final String READ_STATUS = "read_status";
    public static final String IS_DELETED = "is_deleted";
    public static final String TRUST_TYPE = "trust_type";
    public static final String LOGIN_TIME = "login_time";
    public static final String ID = "id";
    public static final String MES_SEQ = "mes_seq";
    public static final String MES_SEQ_EXT = "mes_seq_ext";
    public static final String MES_ID = "mes_id";
    /**
     * The constant is named MESSAGE_SYNC_MARK, but the column is msg_sync_flag, and new rows start
     * at 0.
     */
    public static final String MESSAGE_SYNC_MARK = "msg_sync_flag";
    public static final String SEND_STATUS = "send_status";
    public static final String SEND_TIME = "send_time";
    public static final String[][] GROUP_CHAT = {
            {ID, "INTEGER PRIMARY KEY AUTOINCREMENT"},
            {MES_ID, "TEXT"},
            {MES_SEQ, "INTEGER"},
            {MES_SEQ_EXT, "INTEGER"},
            {SEND_TIME, "INTEGER"},
            {TYPE, "INTEGER"},
            {RAW_DATA, "TEXT"},
            {READ_STATUS, "INTEGER"},
            {IS_DELETED, "INTEGER"},
            {SEND_STATUS, "INTEGER"},
            {TRUST_TYPE, "INTEGER"},
            {LOGIN_TIME, "INTEGER"},
            {MESSAGE_SYNC_MARK, "INTEGER DEFAULT 0"}

    };


    static String getTableNameOfGroupChat(String groupId) {
        String hex = new HashUtils().md5String(String.format(Locale.ENGLISH, "%1$s@%2$s", "", groupId)).toUpperCase(Locale.CHINA);
        return String.format(Locale.ENGLISH, "%1$s_%2$s", "Group_Chat", hex);
    }

    static String getTableNameOfGroupTempChat(String groupId) {
        String hex = new HashUtils().md5String(String.format(Locale.ENGLISH, "%1$s@%2$s", "", groupId)).toUpperCase(Locale.CHINA);
        return String.format(Locale.ENGLISH, "%1$s_%2$s", "Group_Chat_Temp", hex);
    }
}
