/*
 * Reads a single web statics row by id from the resource database of the WEB_STATICS type.
 * findItem holds that type's read lock while it opens the database, queries the table named first
 * in the type's names, maps the columns into a WebStaticsEntity, and closes the cursor and then
 * the database. The lock is released last.
 */
package com.pelnoren.chunk.app.database.webstatics

import android.content.Context
import android.database.Cursor

import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.database.AbsResDaoManager
import com.pelnoren.chunk.app.database.ResContext
import com.pelnoren.chunk.app.database.ResHelper
import com.pelnoren.chunk.app.database.SQLiteDatabaseDelegate
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.model.web.statics.WebStaticsEntity

class WebStaticsDaoManger(context: Context) : AbsResDaoManager<ResHelper>(ResConfManager.Internal.Type.WEB_STATICS, ResHelper(ResContext(context, ResConfManager.Internal.Type.WEB_STATICS))) {
    fun findItem(id: Int): WebStaticsEntity? {
        // The lock is taken before the try, so the unlock in finally only runs once the lock is
        // actually held.
        type.readWriteLock.readLock().lock()
        var database: SQLiteDatabaseDelegate? = null
        var entity: WebStaticsEntity? = null
        try {
            database = openReadableDatabase()
            val sql = "SELECT * FROM ${type.names.getOrNull(0)} WHERE id=$id"
            database?.rawQuery(sql, null)?.let { cursor: Cursor ->
                // Errors while reading rows are reported, not treated as database open failures
                try {
                    if (cursor.count > 0 && cursor.moveToFirst()) {
                        // If several rows share the id, each one overwrites entity, so the last
                        // row read is returned.
                        do {
                            entity = WebStaticsEntity(
                                    id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                                    name = cursor.getString(cursor.getColumnIndexOrThrow("name")),
                                    url = cursor.getString(cursor.getColumnIndexOrThrow("url")),
                                    resource = cursor.getString(cursor.getColumnIndexOrThrow("resource")),
                                    version = cursor.getLong(cursor.getColumnIndexOrThrow("version"))
                            )
                        } while (cursor.moveToNext())
                    }
                } catch (e: Exception) {
                    BuglyManager.report(e)
                } finally {
                    if (!cursor.isClosed) cursor.close()
                }
            }
        } catch (e: Exception) {
            // A failure while opening or querying is passed to handleOpenDBException, and entity
            // stays null.
            handleOpenDBException(e)
        } finally {
            // The database is closed while the read lock is still held, and unlocking comes last.
            if (database != null) closeDatabase(database)
            type.readWriteLock.readLock().unlock()
        }
        return entity
    }
}
