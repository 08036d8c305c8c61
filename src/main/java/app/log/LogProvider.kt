/*
 * Serves the log's content URIs. User id and FCM token reads and writes go to preference stores,
 * while event rows go to an SQLite database through LogDbHelper. The numeric codes registered in
 * addUris are the same ones buildCursor and applyUpdate switch on. Any SQLiteException clears
 * databaseAvailable, so query and delete then return null or 0. getDatabase sets the flag back
 * only when the database file has gone missing.
 */
package app.log

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri
import app.device.SdkLog
import prefs.FcmTokenPreference
import prefs.UserIdPreference
import party.xlog.android.sdk.data.persistent.PersistentLoader

internal class LogProvider(private val context: Context) {
    private val dbHelper: LogDbHelper = LogDbHelper(context)
    private var databaseAvailable = true
    private val userIdStore: UserIdPreference?
    private val tokenStore: FcmTokenPreference?
    private val resolver: ContentResolver

    /**
     * PersistentLoader is initialized before its stores are looked up. A missing store leaves its
     * field null, and reads and writes for it do nothing.
     */
    init {
        this.resolver = context.contentResolver
        PersistentLoader.initialize(this.context)
        userIdStore = PersistentLoader.getStore(PersistentLoader.Key.userIdKey) as UserIdPreference?
        tokenStore = PersistentLoader.getStore(PersistentLoader.Key.fcmTokenKey) as FcmTokenPreference?
    }


    fun addUris(uriMatcher: UriMatcher, packageName: String?) {
        if (packageName != null && !packageName.isBlank()) {
            val s: String = buildAuthority(packageName)

            try {
                // Codes 3, 1 and 2 map to events, user_id and token_fcm; a blank package name
                // registers nothing.
                uriMatcher.addURI(s, "events", 3)
                uriMatcher.addURI(s, "user_id", 1)
                uriMatcher.addURI(s, "token_fcm", 2)
            } catch (e: Exception) {
                SdkLog.logException(e)
            }
        }
    }

    fun databaseExists(): Boolean {
        val databasePath = context.getDatabasePath("party.log.x")
        return databasePath.exists()
    }

    fun buildCursor(code: Int): Cursor? {
        try {
            var value: Any? = null
            var id: String? = null

            value = when (code) {
                1 -> {
                    id = "user_id"
                    userIdStore?.get()
                }
                2 -> {
                    id = "token_fcm"
                    tokenStore?.get()
                }
                else -> null
            }

            // The single column is named after the value it holds. Any other code gives one row
            // with a null column name and a null value.
            val cursor = MatrixCursor(arrayOf(id))
            cursor.addRow(arrayOf(value))
            return cursor
        } catch (e: Exception) {
            SdkLog.logException(e)
            return null
        }
    }

    fun applyUpdate(code: Int, uri: Uri?, values: ContentValues) {
        try {
            when (code) {
                1 -> userIdStore?.apply {
                    userIdStore.set(values.getAsString("user_id"))
                    // Only user id changes notify observers of the uri; token writes under code 2
                    // do not.
                    resolver.notifyChange(uri!!, null)
                }
                2 -> {

                    tokenStore?.set(values.getAsString("token_fcm"))
                }
                else -> {}
            }
        } catch (e: Exception) {
            SdkLog.logException(e)
        }
    }

    fun query(
        tableName: String,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        if (!databaseAvailable) {
            return null
        } else {
            var cursor: Cursor? = null

            try {
                val database = getDatabase()

                database?.let {
                    cursor = it.query(tableName, projection, selection, selectionArgs, null, null, sortOrder)
                }
            } catch (e: SQLiteException) {
                // This disables later queries and deletes. Only insert still reaches getDatabase,
                // which can turn the flag back on.
                databaseAvailable = false
                SdkLog.logException(e)
            }

            return cursor
        }
    }


    fun insert(uri: Uri, values: ContentValues): Uri {
        var uri = uri

        try {
            val database = getDatabase()
            if (database != null) {
                // Rows missing data or time are skipped, and the uri comes back without an id. If
                // SQLite fails the insert, it returns -1, and that value is appended as the id.
                if (values.containsKey("data") && values.containsKey("time")) {
                    val id: Long = database.insert("events", "", values)
                    uri = ContentUris.withAppendedId(uri, id)
                }

            }
        } catch (e: Exception) {
            SdkLog.logException(e)
        }

        return uri

    }

    fun delete(selection: String?, selectionArgs: Array<String>?): Int {
        if (!databaseAvailable) {
            return 0
        } else {
            try {
                val database = getDatabase()
                if (database != null) {
                    return database.delete("events", selection, selectionArgs)
                }
            } catch (e: SQLiteException) {
                databaseAvailable = false
                SdkLog.logException(e)
            }

            return 0
        }
    }

    fun getDatabase(): SQLiteDatabase? {
        return try {
            // If the file was deleted under an open helper, closing the helper makes
            // writableDatabase create a new file and run onCreate again.
            if (!databaseExists()) {
                dbHelper.close()
                databaseAvailable = true
            }
            dbHelper.writableDatabase
        } catch (e: SQLiteException) {
            SdkLog.logException(e)
            databaseAvailable = false
            null
        }
    }

    companion object {
        @JvmStatic
        fun buildAuthority(packageName: String?): String {
            if (packageName != null && !packageName.isBlank())
                // For example, "com.example" gives "com.example.LogProviderAuth"; a null or blank
                // name gives an empty authority.
                return "$packageName.LogProviderAuth"
            else
                return ""

        }
    }
}
