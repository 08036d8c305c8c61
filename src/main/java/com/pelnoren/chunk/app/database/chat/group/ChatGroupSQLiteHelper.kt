/*
 * Opens the per-user group chat SQLite database and creates its single attributes table the first
 * time it is used.
 */
package com.pelnoren.chunk.app.database.chat.group

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.pelnoren.chunk.app.database.SQLSentenceHelper
import com.pelnoren.chunk.app.database.chat.ChatContext
import com.pelnoren.chunk.app.database.chat.group.ChatGroupTables.ChatGroupAttributesTable
import com.pelnoren.chunk.app.utils.LogUtil
import java.util.Locale

/**
 * The file name comes from the user id. For example, user 42 opens groupChat_42.db.
 */
class ChatGroupSQLiteHelper(context: Context, userId: Int) : SQLiteOpenHelper(ChatContext(context, userId), String.format(Locale.ENGLISH, DATABASE_NAME_FORMATTER, userId.toString()), null, VERSION) {

    companion object {
        const val DATABASE_NAME_FORMATTER = "groupChat_%1\$s.db"
        const val VERSION = 1
    }

    override fun onCreate(db: SQLiteDatabase?) {
        if(db != null) {
            // Column names and types come from FIELDS_TYPE_CONFIG, and onCreate runs only for a
            // new database file, so changing that array affects only databases created afterwards.
            db.execSQL(SQLSentenceHelper.createTableSqlStr(ChatGroupAttributesTable.TABLE_NAME, ChatGroupAttributesTable.FIELDS_TYPE_CONFIG)
            )
        } else {
            LogUtil.e("ChatGroupSQLiteHelper", "SQLiteCreate Failed!")
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }
}
