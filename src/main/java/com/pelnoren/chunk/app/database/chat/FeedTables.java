/*
 * Defines the feed notification store: column name constants, one String[][] per table that pairs
 * each column with its SQL definition, and static getters for the five table names. Most constants
 * are shared across tables, so id, userId, cover, createTime and readStatus name the same columns
 * in several schemas. The table names stay private behind the getters.
 */
package com.pelnoren.chunk.app.database.chat;

public class FeedTables {
    public static final String ID = "id";
    public static final String CHORUS_ID = "chorusId";
    public static final String CHORUS_NAME = "chorusName";
    public static final String FEED_ID = "feedId";
    public static final String COMMENT_ID = "commentId";
    public static final String COVER = "cover";
    public static final String ORIGINAL_ID = "originalId";
    public static final String CREATE_TIME = "createTime";
    public static final String READ_STATUS = "readStatus";
    public static final String NICK_NAME = "nickname";
    public static final String PORTRAIT = "portrait";
    public static final String USER_ID = "userId";
    public static final String LEVEL = "level";
    public static final String CONTENT = "content";
    public static final String REPLY_USER_ID = "replyUserId";
    public static final String REPLY_COMMENT_ID = "replyCommentId";
    public static final String REPLY_CONTENT = "replyContent";
    public static final String REPLY_CREATE_TIME = "replyCreateTime";
    public static final String SEND_TO_FEED_USER = "sendToFeedUser";
    public static final String GENDER = "gender";
    public static final String UUID = "uuid";
    public static final String GIFTS = "gifts";
    public static final String CHARM = "charm";
    public static final String SHARE_USER = "shareUser";
    public static final String IS_INVITE = "isInvite";
    public static final String IS_DISPLAY_YACHT = "isDisplayYacht";
    public static final String YACHT_LEVEL = "yachtLevel";
    public static final String YACHT_EXPIRES = "yachtExpires";

    /**
     * Unlike the constants above, these three are package-private; FeedTables.VIP_LEVEL below is
     * the same constant as VIP_LEVEL.
     */
    static final String IS_DISPLAY_VIP = "isDisplayVip";
    static final String VIP_EXPIRES = "vipExpires";
    static final String VIP_LEVEL = "vipLevel";

    /*Table*/
    private static final String TABLE_FEED_COMMENT = "Feed_Comment";
    /**
     * Every table here has an auto-increasing id as its key and no UNIQUE constraint, so the
     * schema does not reject two rows with the same feedId, commentId or userId.
     */
    public static final String[][] FEED_COMMENT = {
            {ID, "INTEGER PRIMARY KEY AUTOINCREMENT"}, {FEED_ID, "TEXT"},
            {COVER, "TEXT"}, {USER_ID, "TEXT"}, {COMMENT_ID, "TEXT"},
            {CONTENT, "TEXT"}, {CREATE_TIME, "INTEGER"}, {REPLY_USER_ID, "TEXT"},
            {REPLY_COMMENT_ID, "TEXT"}, {REPLY_CONTENT, "TEXT"}, {REPLY_CREATE_TIME, "INTEGER"},
            {READ_STATUS, "INTEGER"}, {SEND_TO_FEED_USER, "INTEGER"},
            {FeedTables.VIP_LEVEL, "INTEGER NOT NULL DEFAULT 0"}
    };
    /**
     * Identical to the first six rows of FEED_USER, without the VIP and yacht columns that
     * FEED_USER adds; no getter returns a table name for it.
     */
    public static final String[][] FEED_USER_ON_UPGRADE_2 = {
            {ID, "INTEGER PRIMARY KEY AUTOINCREMENT"}, {USER_ID, "TEXT"},
            {NICK_NAME, "TEXT"}, {PORTRAIT, "TEXT"}, {GENDER, "INTEGER"},
            {LEVEL, "INTEGER"}
    };
    private static final String TABLE_FEED_LIKE = "Feed_Like";
    /**
     * Feed_Like has no vipLevel column, unlike the comment, chorus, gifts and user tables.
     */
    public static final String[][] FEED_LIKE = {
            {ID, "INTEGER PRIMARY KEY AUTOINCREMENT"}, {FEED_ID, "TEXT"},
            {COVER, "TEXT"},
            {CREATE_TIME, "INTEGER"}, {READ_STATUS, "INTEGER"},
            {USER_ID, "TEXT"}, {COMMENT_ID, "TEXT"}
    };

    private static final String TABLE_FEED_CHORUS = "Feed_Chorus";
    public static final String[][] FEED_CHORUS = {
            {ID, "INTEGER PRIMARY KEY AUTOINCREMENT"}, {CHORUS_ID, "TEXT"},
            {CHORUS_NAME, "TEXT"},
            {ORIGINAL_ID, "TEXT"}, {COVER, "TEXT"}, {CREATE_TIME, "INTEGER"},
            {READ_STATUS, "INTEGER"}, {USER_ID, "TEXT"}, {IS_INVITE, "INTEGER"},
            {FeedTables.VIP_LEVEL, "INTEGER NOT NULL DEFAULT 0"}
    };
    private static final String TABLE_FEED_GIFTS = "Feed_Gifts";
    /**
     * uuid and shareUser appear only in this table; gifts is stored as TEXT and charm as INTEGER.
     */
    public static final String[][] FEED_GIFTS = {
            {ID, "INTEGER PRIMARY KEY AUTOINCREMENT"}, {UUID, "TEXT"},
            {FEED_ID, "TEXT"},
            {COVER, "TEXT"}, {GIFTS, "TEXT"}, {CREATE_TIME, "INTEGER"},
            {READ_STATUS, "INTEGER"}, {USER_ID, "TEXT"}, {CHARM, "INTEGER"},
            {SHARE_USER, "TEXT"},
            {VIP_LEVEL, "INTEGER NOT NULL DEFAULT 0"}
    };

    private static final String TABLE_FEED_USER = "Feed_User";
    /**
     * vipLevel is the only NOT NULL column, with default 0. The other VIP and yacht columns here
     * are plain nullable INTEGER, unlike the NOT NULL yacht columns in ChatTables.
     */
    public static final String[][] FEED_USER = {
            {ID, "INTEGER PRIMARY KEY AUTOINCREMENT"}, {USER_ID, "TEXT"},
            {NICK_NAME, "TEXT"}, {PORTRAIT, "TEXT"}, {GENDER, "INTEGER"}, {LEVEL, "INTEGER"},
            {VIP_EXPIRES, "INTEGER"}, {IS_DISPLAY_VIP, "INTEGER"},
            {YACHT_EXPIRES, "INTEGER"}, {YACHT_LEVEL, "INTEGER"},
            {IS_DISPLAY_YACHT, "INTEGER"},
            {FeedTables.VIP_LEVEL,"INTEGER NOT NULL DEFAULT 0"}
    };



    /**
     * All other members are static, so an instance carries no state.
     */
    public FeedTables() {
    }

    /**
     * Each getter returns one of the private name constants above and depends on no argument or
     * state.
     */
    public static String getTableNameOfFeedComment() {
        return TABLE_FEED_COMMENT;
    }

    public static String getTableNameOfFeedUser() {
        return TABLE_FEED_USER;
    }


    public static String getTableNameOfFeedLike() {
        return TABLE_FEED_LIKE;
    }

    public static String getTableNameOfFeedChorus() {
        return TABLE_FEED_CHORUS;
    }

    public static String getTableNameOfFeedGifts() {
        return TABLE_FEED_GIFTS;
    }

}
