/*
 * Persists per-user chat group settings in a SQLite table, one row per group id and group type,
 * with the group and personal attributes held as JSON text. Each method opens a database through
 * the AbsDAOManager base and takes its read or write lock. It then runs one query or one
 * transaction, and in finally closes the database and releases the lock. Reads rebuild a
 * ChatGroupAttributes from the login time and the two JSON columns, and writes serialize the same
 * three values. Callers must insert a group before updating it, because update never creates a
 * row.
 */
package com.pelnoren.chunk.app.database.chat.group

import android.content.ContentValues
import android.content.Context
import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.app.database.AbsDAOManager
import com.pelnoren.chunk.app.database.SQLiteDatabaseDelegate
import com.pelnoren.chunk.app.database.chat.group.ChatGroupTables.ChatGroupAttributesTable
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributes
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.locks.Lock

/**
 * The helper passed to the base is built for this userId, so each manager works only on that
 * user's database file.
 */
class ChatGroupDAOManager(context: Context, val userId: Int): AbsDAOManager<ChatGroupSQLiteHelper>(ChatGroupSQLiteHelper(context, userId)), ChatGroupDAO {

    override fun queryChatGroup(groupId: String, @GroupConfig.GroupType groupType: Int): ChatGroupAttributes? {
        openReadableDatabase()
        var lock: Lock? = null
        var databaseDelegate: SQLiteDatabaseDelegate? = null
        try {
            // With the table constants this becomes SELECT [login_time],[g_attrs],[p_attrs] FROM
            // chat_groups WHERE [group_id] = ? AND [group_type] = ?. The selection order fixes the
            // cursor indexes 0, 1 and 2 read below.
            val queryGroupSQL = String.format(Locale.ENGLISH, "SELECT [%4\$s],[%5\$s],[%6\$s] FROM %1\$s WHERE [%2\$s] = ? AND [%3\$s] = ?", ChatGroupAttributesTable.TABLE_NAME, ChatGroupAttributesTable.FIELD_GROUP_ID, ChatGroupAttributesTable.FIELD_GROUP_TYPE, ChatGroupAttributesTable.FIELD_LOGIN_TIME, ChatGroupAttributesTable.FIELD_GROUP_ATTRIBUTES, ChatGroupAttributesTable.FIELD_PERSONAL_ATTRIBUTES)

            // A null database returns null before any lock is taken, so the finally block has
            // nothing to unlock.
            databaseDelegate = openReadableDatabase() ?: return null

            lock = lockRead()

            // use closes the cursor after reading. Only the first matching row becomes attributes,
            // and a null cursor or no match yields null. Malformed JSON in either column throws
            // JSONException out of this method after finally has run.
            return databaseDelegate.rawQuery(queryGroupSQL, arrayOf(groupId, groupType.toString()))?.use {
                if(it.count > 0 && it.moveToFirst()) {
                    val loginTime = it.getLong(0)

                    val chatGroupAttrs = JSONObject(it.getString(1))
                    val personalAttrs = JSONObject(it.getString(2))

                    val attrs = ChatGroupAttributes.parseFromDatabase(loginTime, chatGroupAttrs, personalAttrs)

                    attrs
                } else null
            }
        } finally {
            closeDatabase(databaseDelegate)
            lock?.unlock()
        }
    }

    /**
     * Same read path as queryChatGroup, but matched on the IM group id column alone, so the group
     * type is not checked.
     */
    override fun queryChatGroupByIMGroupId(imGroupId: String): ChatGroupAttributes? {
        openReadableDatabase()
        var lock: Lock? = null
        var databaseDelegate: SQLiteDatabaseDelegate? = null
        try {
            val queryGroupSQL = String.format(Locale.ENGLISH, "SELECT [%3\$s],[%4\$s],[%5\$s] FROM %1\$s WHERE [%2\$s] = ?", ChatGroupAttributesTable.TABLE_NAME, ChatGroupAttributesTable.FIELD_IM_GROUP_ID, ChatGroupAttributesTable.FIELD_LOGIN_TIME, ChatGroupAttributesTable.FIELD_GROUP_ATTRIBUTES, ChatGroupAttributesTable.FIELD_PERSONAL_ATTRIBUTES)

            databaseDelegate = openReadableDatabase() ?: return null

            lock = lockRead()

            return databaseDelegate.rawQuery(queryGroupSQL, arrayOf(imGroupId))?.use {
                if(it.count > 0 && it.moveToFirst()) {
                    val loginTime = it.getLong(0)
                    val chatGroupAttrs = JSONObject(it.getString(1))
                    val personalAttrs = JSONObject(it.getString(2))

                    val attrs = ChatGroupAttributes.parseFromDatabase(loginTime, chatGroupAttrs, personalAttrs)

                    attrs
                } else null
            }
        } finally {
            closeDatabase(databaseDelegate)
            lock?.unlock()
        }
    }

    override fun insertChatGroup(attributes: ChatGroupAttributes): Boolean {
        var lock: Lock? = null
        var databaseDelegate: SQLiteDatabaseDelegate? = null
        try {
            databaseDelegate = openWritableDatabase() ?: return false

            lock = lockWrite()

            // The write lock is taken before the transaction begins and, through finally, released
            // only after it ends.
            databaseDelegate.beginTransaction()

            val contentValues = ContentValues()
            contentValues.put(ChatGroupAttributesTable.FIELD_GROUP_ID, attributes.chatGroup.groupId)
            contentValues.put(ChatGroupAttributesTable.FIELD_IM_GROUP_ID, attributes.chatGroup.imGroupId)
            contentValues.put(ChatGroupAttributesTable.FIELD_GROUP_TYPE, attributes.chatGroup.groupType)
            contentValues.put(ChatGroupAttributesTable.FIELD_LOGIN_TIME, attributes.loginTime)
            contentValues.put(ChatGroupAttributesTable.FIELD_GROUP_ATTRIBUTES, attributes.chatGroup.toJsonObject().toString())
            contentValues.put(ChatGroupAttributesTable.FIELD_PERSONAL_ATTRIBUTES, attributes.personalAttrs.toJsonObject().toString())

            // A result above zero counts as a successful insert.
            val inserted = databaseDelegate.insert(ChatGroupAttributesTable.TABLE_NAME, null, contentValues) > 0
            // This line is reached only when no exception was thrown, so on failure endTransaction
            // in finally runs on a transaction that was never marked successful.
            databaseDelegate.setTransactionSuccessful()
            return inserted
        } finally {
            // The transaction ends before the database closes, and the lock is released last,
            // after all database work is finished.
            endTransaction(databaseDelegate)
            closeDatabase(databaseDelegate)
            lock?.unlock()
        }
    }

    override fun updateChatGroup(attributes: ChatGroupAttributes): Boolean {
        var lock: Lock? = null
        var databaseDelegate: SQLiteDatabaseDelegate? = null
        try {
            // Matches the row the same way as queryChatGroup, by group id plus group type. For
            // example, group id "g1" with type 2 binds the arguments "g1" and "2".
            val whereClause = String.format(Locale.ENGLISH, "[%1\$s] = ? AND [%2\$s] = ?", ChatGroupAttributesTable.FIELD_GROUP_ID, ChatGroupAttributesTable.FIELD_GROUP_TYPE)

            databaseDelegate = openWritableDatabase() ?: return false

            lock = lockWrite()

            databaseDelegate.beginTransaction()

            val contentValues = ContentValues()

            // Only the login time and the two JSON columns are rewritten. The group id, IM group
            // id and type columns keep their stored values.
            contentValues.put(ChatGroupAttributesTable.FIELD_LOGIN_TIME, attributes.loginTime)
            contentValues.put(ChatGroupAttributesTable.FIELD_GROUP_ATTRIBUTES, attributes.chatGroup.toJsonObject().toString())
            contentValues.put(ChatGroupAttributesTable.FIELD_PERSONAL_ATTRIBUTES, attributes.personalAttrs.toJsonObject().toString())

            // Zero matched rows means the group was never inserted, and the method returns false
            // without adding it.
            val updated = databaseDelegate.update(ChatGroupAttributesTable.TABLE_NAME, contentValues, whereClause, arrayOf(attributes.chatGroup.groupId, attributes.chatGroup.groupType.toString())) > 0
            databaseDelegate.setTransactionSuccessful()
            return updated
        } finally {
            endTransaction(databaseDelegate)
            closeDatabase(databaseDelegate)
            lock?.unlock()
        }
    }

    override fun deleteChatGroup(groupId: String, groupType: Int): ChatGroupAttributes? {
        var lock: Lock? = null
        var databaseDelegate: SQLiteDatabaseDelegate? = null
        try {
            // Reuses the select from queryChatGroup so the row can be read before it is removed.
            val queryGroupSQL = String.format(Locale.ENGLISH, "SELECT [%4\$s],[%5\$s],[%6\$s] FROM %1\$s WHERE [%2\$s] = ? AND [%3\$s] = ?", ChatGroupAttributesTable.TABLE_NAME, ChatGroupAttributesTable.FIELD_GROUP_ID, ChatGroupAttributesTable.FIELD_GROUP_TYPE, ChatGroupAttributesTable.FIELD_LOGIN_TIME, ChatGroupAttributesTable.FIELD_GROUP_ATTRIBUTES, ChatGroupAttributesTable.FIELD_PERSONAL_ATTRIBUTES)
            val whereCause = String.format(Locale.ENGLISH, "[%1\$s] = ? AND [%2\$s] = ?", ChatGroupAttributesTable.FIELD_GROUP_ID, ChatGroupAttributesTable.FIELD_GROUP_TYPE)

            databaseDelegate = openWritableDatabase() ?: return null

            lock = lockWrite()

            databaseDelegate.beginTransaction()

            // 删除前先读出该群组配置，删除成功后返回
            val heldGroupAttrs = databaseDelegate.rawQuery(queryGroupSQL, arrayOf(groupId, groupType.toString()))?.use {
                if(it.count > 0 && it.moveToFirst()) {
                    val loginTime = it.getLong(0)
                    val groupAttrs = JSONObject(it.getString(1))
                    val personalAttrs = JSONObject(it.getString(2))

                    ChatGroupAttributes.parseFromDatabase(loginTime, groupAttrs, personalAttrs)
                } else null
            }

            // Reading and deleting inside one write-locked transaction ties the snapshot to the
            // row that this delete removes.
            val rows = databaseDelegate.delete(ChatGroupAttributesTable.TABLE_NAME, whereCause, arrayOf(groupId, groupType.toString()))

            // The snapshot is returned only when the delete removed at least one row; otherwise
            // the result is null.
            val deletedGroupAttrs = if(rows > 0) heldGroupAttrs else null

            databaseDelegate.setTransactionSuccessful()

            return deletedGroupAttrs
        } finally {
            endTransaction(databaseDelegate)
            closeDatabase(databaseDelegate)
            lock?.unlock()
        }
    }
}
