/*
 * Holds the schema of the private chat store: column name constants, one String[][] per table that
 * pairs each column with its SQL definition, and the table names. Friend, Conversation and
 * ConversationTop have fixed names. Each friend gets a chat table and a temp chat table whose
 * names carry a hash of the friend id. The class is package-private, so only code in this package
 * can read the schema.
 */
package com.pelnoren.chunk.app.database.chat;

import com.pelnoren.chunk.app.utils.HashUtils;

import java.util.Locale;

final class ChatTables {

    /**
     * Fields of an interface are implicitly public static final, so these three are constants,
     * read as KeyOfLastMessage.keyOfMsgSeq and so on.
     */
    interface KeyOfLastMessage {

        String keyOfMsgSeq = "seq";
        String keyOfMsgSeqExt = "seqExt";
        String keyOfMsgRawData = "rawData";

    }

    static final String FIELD_TYPE = "Type";

    static final String FIELD_READ_STATUS = "ReadStatus";

    static final String FIELD_ICON_TYPE = "IconType";

    static final String FIELD_MSG_FROM = "MsgFrom";

    static final String FIELD_EXT = "Ext";
    static final String FIELD_RAW_DATA = "RawData";
    static final String FIELD_SILENT = "Silent";
    static final String FIELD_SORT_INDEX = "sort_index";
    static final String FIELD_SPELLING_SHORT = "SpellingShort";
    static final String FIELD_BUBBLE = "bubble";
    static final String FIELD_GROUP_TAG = "GroupTag";
    static final String FIELD_GROUP_ID = "GroupId";
    static final String FIELD_FRIEND_TAG = "FriendTag";
    static final String FIELD_TRUST_TYPE = "trust_type";
    static final String FIELD_FIRST_UNREAD_MESSAGE_ID = "first_unread_message_id";
    static final String FIELD_UNREAD_COUNT = "unread_count";
    static final String FIELD_LAST_MSG_CLASS = "LastMsgClass";
    static final String FIELD_LAST_MSG = "LastMsg";
    static final String FIELD_LAST_MSG_STATE = "LastMsgState";
    static final String FIELD_LAST_MSG_SYS_TAG = "LastMsgSysTag";
    static final String FIELD_LAST_MSG_TIME = "LastMsgTime";
    static final String FIELD_LAST_MSG_ID = "LastMsgId";
    static final String FIELD_CREATE_TIME = "CreateTime";
    static final String FIELD_LAST_MSG_AT = "LastMsgAt";
    static final String FIELD_TOP_TAG = "TopTag";
    static final String FIELD_SPELLING_FULL = "SpellingFull";
    static final String FIELD_SYS_TAG = "SysTag";
    static final String FIELD_LOGIN_TIME = "login_time";
    static final String FIELD_IS_DELETED = "is_deleted";
    static final String FIELD_DATA = "Data";
    static final String FIELD_USER_ID = "UserId";
    static final String FIELD_MSG_ID = "MsgID";
    static final String FIELD_SEX = "Sex";
    static final String FIELD_NICKNAME = "Nickname";
    static final String FIELD_AVATAR = "Avatar";
    static final String FIELD_ID = "ID";
    static final String FIELD_HONOR = "Honor";
    static final String FIELD_MSG = "Msg";
    static final String FIELD_STATUS = "Status";
    static final String FIELD_FAMILY_INFO = "Family_INFO";

    /**
     * These column names have no FIELD_ prefix but serve the same way, in both FIELDS_FRIEND and
     * FIELDS_CONVERSATION, so renaming one renames the column in both tables.
     */
    static final String IS_DISPLAY_YACHT = "isDisplayYacht";
    static final String YACHT_LEVEL = "yachtLevel";
    static final String YACHT_EXPIRES = "yachtExpires";
    static final String LEVEL = "level";

    /**
     * Shared the same way by the friend and conversation schemas; of these three, only vipLevel is
     * declared NOT NULL DEFAULT 0.
     */
    static final String IS_DISPLAY_VIP = "isDisplayVip";
    static final String VIP_EXPIRES = "vipExpires";
    static final String VIP_LEVEL = "vipLevel";

    /**
     * UserId is INTEGER PRIMARY KEY, so there is one row per friend and a second row with the same
     * id breaks the key. Every NOT NULL column carries a DEFAULT, which SQLite requires if such a
     * column is added to an existing table with ALTER TABLE ADD COLUMN.
     */
    static final String[][] FIELDS_FRIEND = {{FIELD_USER_ID, "INTEGER PRIMARY KEY"}, {FIELD_FRIEND_TAG, "INTEGER"}, {FIELD_SILENT, "INTEGER"},
            {FIELD_SEX, "INTEGER"}, {FIELD_NICKNAME, "TEXT"}, {FIELD_SPELLING_FULL, "TEXT"}, {FIELD_SPELLING_SHORT, "TEXT"},
            {FIELD_HONOR, "TEXT"}, {FIELD_AVATAR, "TEXT"}, {FIELD_DATA, "TEXT"}, {FIELD_EXT, "TEXT"}, {FIELD_SORT_INDEX, "INTEGER"},
            {VIP_EXPIRES, "INTEGER"}, {IS_DISPLAY_VIP, "INTEGER"},
            {LEVEL, "INTEGER NOT NULL DEFAULT 0"},
            {YACHT_EXPIRES, "INTEGER NOT NULL DEFAULT 0"}, {YACHT_LEVEL, "INTEGER NOT NULL DEFAULT 0"},
            {IS_DISPLAY_YACHT, "INTEGER NOT NULL DEFAULT 0"}, {VIP_LEVEL, "INTEGER NOT NULL DEFAULT 0"}};
    /**
     * Unlike the friend table, UserId here is TEXT with no key or UNIQUE constraint, so the schema
     * lets two conversation rows share a user id. login_time is TEXT with default '0';
     * unread_count and first_unread_message_id default to 0.
     */
    static final String[][] FIELDS_CONVERSATION = {{FIELD_USER_ID, "TEXT"}, {FIELD_CREATE_TIME, "INTEGER"}, {FIELD_TOP_TAG, "INTEGER DEFAULT 0"},
            {FIELD_GROUP_TAG, "TEXT"}, {FIELD_NICKNAME, "TEXT"}, {FIELD_HONOR, "TEXT"}, {FIELD_AVATAR, "TEXT"},
            {FIELD_LAST_MSG_ID, "INTEGER"}, {FIELD_LAST_MSG_TIME, "INTEGER"}, {FIELD_LAST_MSG_SYS_TAG, "INTEGER"},
            {FIELD_LAST_MSG_STATE, "INTEGER"}, {FIELD_LAST_MSG, "TEXT"}, {FIELD_LAST_MSG_CLASS, "TEXT"},
            {FIELD_EXT, "TEXT"}, {VIP_EXPIRES, "INTEGER"}, {IS_DISPLAY_VIP, "INTEGER"},
            {FIELD_UNREAD_COUNT, "INTEGER NOT NULL DEFAULT 0"}, {FIELD_LOGIN_TIME, "TEXT NOT NULL DEFAULT '0'"},
            {FIELD_FIRST_UNREAD_MESSAGE_ID, "INTEGER NOT NULL DEFAULT 0"},
            {LEVEL, "INTEGER NOT NULL DEFAULT 0"},
            {YACHT_EXPIRES, "INTEGER NOT NULL DEFAULT 0"}, {YACHT_LEVEL, "INTEGER NOT NULL DEFAULT 0"},
            {IS_DISPLAY_YACHT, "INTEGER NOT NULL DEFAULT 0"}, {FIELD_GROUP_ID, "TEXT"}, {FIELD_FAMILY_INFO, "TEXT"},
            {FIELD_LAST_MSG_AT, "TEXT"}, {VIP_LEVEL, "INTEGER NOT NULL DEFAULT 0"}};
    /**
     * ID is an auto-increasing row id, and MsgID is UNIQUE, so inserting a message whose MsgID is
     * already stored fails the constraint. Rows inserted without them get trust_type 1, is_deleted
     * 0 and login_time '0'.
     */
    static final String[][] FIELDS_CHAT = {{FIELD_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"}, {FIELD_MSG_ID, "TEXT UNIQUE"},
            {FIELD_CREATE_TIME, "INTEGER"}, {FIELD_SYS_TAG, "INTEGER"}, {FIELD_TYPE, "INTEGER"}, {FIELD_ICON_TYPE, "INTEGER"},
            {FIELD_STATUS, "INTEGER"}, {FIELD_READ_STATUS, "INTEGER"}, {FIELD_MSG_FROM, "TEXT"}, {FIELD_MSG, "TEXT"},
            {FIELD_BUBBLE, "TEXT"}, {FIELD_EXT, "TEXT"}, {FIELD_RAW_DATA, "TEXT"}, {FIELD_TRUST_TYPE, "INTEGER NOT NULL DEFAULT 1"},
            {FIELD_LOGIN_TIME, "TEXT NOT NULL DEFAULT '0'"}, {FIELD_IS_DELETED, "INTEGER NOT NULL DEFAULT 0"}};
    /**
     * No key here; Type is TEXT, unlike the INTEGER Type of the chat table.
     */
    static final String[][] FIELDS_CONVERSATION_TOP = {{FIELD_USER_ID, "TEXT"}, {FIELD_GROUP_ID, "TEXT"}, {FIELD_TYPE, "TEXT"},
            {FIELD_CREATE_TIME, "INTEGER"}};

    /**
     * Formats "Chat@" plus the id, hashes that with HashUtils.md5String, upper-cases the hash and
     * prefixes "Chat_". For example, friendId 42 hashes "Chat@42" and yields "Chat_" followed by
     * that hash. The same id always gives the same name.
     */
    static String getTableNameOfChat(int friendId) {
        String hex = new HashUtils().md5String(String.format(Locale.ENGLISH, "%1$s@%2$d", "Chat", friendId)).toUpperCase(Locale.CHINA);
        return String.format(Locale.ENGLISH, "%1$s_%2$s", "Chat", hex);
    }

    /**
     * Hashes the same "Chat@" input as getTableNameOfChat, so a friend's chat and temp chat tables
     * differ only in the prefix, "Chat_" against "ChatTemp_".
     */
    static String getTableNameOfTempChat(int friendId) {
        String hex = new HashUtils().md5String(String.format(Locale.ENGLISH, "%1$s@%2$d", "Chat", friendId)).toUpperCase(Locale.CHINA);
        return String.format(Locale.ENGLISH, "%1$s_%2$s", "ChatTemp", hex);
    }

    static String getTableNameOfFriend() {
        return "Friend";
    }

    static String getTableNameOfConversation() {
        return "Conversation";
    }

    static String getTableNameOfConversationTop() {
        return "ConversationTop";
    }
}
