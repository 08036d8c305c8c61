/*
 * Holds the column names and SQLite column definitions for AI chat message tables, and derives a
 * separate table name for each chat id.
 */
package com.pelnoren.chunk.app.database.chat;

import com.pelnoren.chunk.app.utils.HashUtils;

import java.util.Locale;

final class AIChatTables {

    static final String FIELD_ID = "id";
    static final String FIELD_CHAT_ID = "chat_id";
    static final String FIELD_CHAT_ID_EXT = "chat_id_ext";
    static final String FIELD_SEND_TIME = "send_time";
    static final String FIELD_TYPE = "type";
    static final String FIELD_RAW_DATA = "raw_data";
    static final String FIELD_READ_STATUS = "read_status";
    static final String FIELD_IS_DELETED = "is_deleted";

    /**
     * Each row pairs a column name with its SQLite type and constraints. Because chat_id_ext and
     * is_deleted default to 0 and id autoincrements, inserts may omit these three.
     */
    static final String[][] FIELDS_AI_CHAT = {
            { FIELD_ID, "INTEGER PRIMARY KEY AUTOINCREMENT" },
            { FIELD_CHAT_ID, "INTEGER" },
            { FIELD_CHAT_ID_EXT, "INTEGER NOT NULL DEFAULT 0" },
            { FIELD_SEND_TIME, "INTEGER" },
            { FIELD_TYPE, "INTEGER" },
            { FIELD_RAW_DATA, "TEXT" },
            { FIELD_READ_STATUS, "INTEGER" },
            { FIELD_IS_DELETED, "INTEGER NOT NULL DEFAULT 0" }
    };

    /**
     * Formats "AIChat@" with the decimal chatId, hashes it with md5String, upper-cases it and adds
     * the "AIChat_" prefix. For example, chatId 42 hashes "AIChat@42", so a given id always maps
     * to the same table.
     */
    static String getTableNameOfAIChat(int chatId) {
        String tableName = "AIChat@"; // AIChat@CHAT_ID
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is, so the hash input
        // stays the same for a given id.
        tableName = String.format(Locale.ENGLISH, "%1$s%2$d", tableName, chatId);
        tableName = new HashUtils().md5String(tableName).toUpperCase(Locale.CHINA);
        tableName = String.format(Locale.ENGLISH, "AIChat_%1$s", tableName); // AIChat_XXXXXX
        return tableName;
    }

}
