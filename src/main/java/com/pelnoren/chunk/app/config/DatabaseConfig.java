/*
 * Names and schema version numbers for seven local databases, each exposed as a DatabaseEnum
 * constant.
 */
package com.pelnoren.chunk.app.config;

/**
 * 配置项 -- 数据库
 */
public class DatabaseConfig {
    /**
     * 录歌文件数据库
     */
    protected static String RECORD_NAME = "record.db"; //本地歌曲数据库名称
    protected static int RECORD_VERSION = 29; //本地歌曲数据库版本
    /**
     * 即时聊天数据库
     */
    protected static String CHAT_NAME = "chat.db"; //即聊数据库名称
    protected static int CHAT_VERSION = 1; //即聊数据库版本
    /**
     * 拓展数据库
     */
    protected static String EXTEND_NAME = "extend.db";//拓展数据库名称
    protected static int EXTEND_VERSION = 2; //拓展数据库版本

    /**
     * 缓存数据库
     */
    protected static String CACHE_NAME = "cache.db"; //缓存数据库名称
    protected static int CACHE_VERSION = 10; //缓存数据库版本

    /**
     * 歌单数据库
     */

    protected static String SONGLIST_NAME = "songlist.db"; //歌单数据库名称
    protected static int SONGLIST_VERSION = 1; //歌单数据库版本


    /**
     * 主播歌单
     */
    protected static String HOST_MUSIC = "hostmusic.db";//主播歌单数据库名称
    protected static int HOST_MUSIC_VERSION = 1;//主播歌单数据库版本

    protected static String BEAT_NAME = "beat.db"; //伴奏库数据库名称
    protected static int BEAT_VERSION = 1; //伴奏库数据库版本


    /**
     * Each constant copies its name and version from the static fields when the enum is first
     * initialized, so later changes to those fields do not reach it.
     */
    public enum DatabaseEnum {
        RECORD(RECORD_NAME, RECORD_VERSION),
        CHAT(CHAT_NAME, CHAT_VERSION),
        EXTEND(EXTEND_NAME, EXTEND_VERSION),
        CACHE(CACHE_NAME, CACHE_VERSION),
        SONG_LIST(SONGLIST_NAME, SONGLIST_VERSION),
        /**
         * Qualified because inside the enum the bare name HOST_MUSIC would mean this constant, not
         * the file name field.
         */
        HOST_MUSIC(DatabaseConfig.HOST_MUSIC, HOST_MUSIC_VERSION),
        BEAT(BEAT_NAME, BEAT_VERSION);

        DatabaseEnum(String name, int version) {
            mDatabaseName = name;
            mVersion = version;
        }

        private final String mDatabaseName;
        private final int mVersion;

        public String getDatabaseName() {
            return mDatabaseName;
        }

        public int getDatabaseVersion() {
            return mVersion;
        }
    }

    public static void initDatabase() {
    }
}
