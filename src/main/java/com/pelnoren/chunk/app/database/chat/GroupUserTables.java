/*
 * Holds the group member schema, one row per user id since user_id is UNIQUE. The table name is
 * "Group_User_" plus the upper-cased hash of "@" and the group tag, the same hash input the group
 * chat tables use.
 */
package com.pelnoren.chunk.app.database.chat;

import com.pelnoren.chunk.app.utils.HashUtils;

import java.util.Locale;

public class GroupUserTables {
    public static final String USER_ID = "user_id";
    public static final String UPDATE_TIME = "update_time";
    public static final String RAW_DATA = "raw_data";
    public static final String ID = "id";

    public static final String[][] GROUP_USER_TABLE = {
            {ID, "INTEGER  PRIMARY KEY  AUTOINCREMENT"},
            {USER_ID, "TEXT UNIQUE"},
            {UPDATE_TIME, "TEXT"},
            {RAW_DATA, "TEXT"}
    };

    static String getTableNameOfGroupUser(String groupTag) {
        String hex = new HashUtils().md5String(String.format(Locale.ENGLISH, "%1$s@%2$s", "", groupTag)).toUpperCase(Locale.CHINA);
        return String.format(Locale.ENGLISH, "%1$s_%2$s", "Group_User", hex);
    }
}
