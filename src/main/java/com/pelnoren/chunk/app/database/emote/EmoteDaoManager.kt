/*
 * Looks up one emote record by numeric id in the emote resource database while holding the type's
 * shared read lock. findItem returns null early when no readable database or cursor is obtained.
 * When rows match, it keeps the last one as EmoteInfo. It closes whatever it opened before
 * unlocking.
 */
package com.pelnoren.chunk.app.database.emote

import android.content.Context

import com.pelnoren.chunk.app.cosplay.info.EmoteInfo
import com.pelnoren.chunk.app.database.AbsResDaoManager
import com.pelnoren.chunk.app.database.ResContext
import com.pelnoren.chunk.app.database.ResHelper
import com.pelnoren.chunk.app.database.SQLiteDatabaseDelegate
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.app.utils.LogUtil

class EmoteDaoManager(context: Context) :
    AbsResDaoManager<ResHelper>(ResConfManager.Internal.Type.EMOTE, ResHelper(ResContext(context, ResConfManager.Internal.Type.EMOTE))) {

    fun findItem(id: Int): EmoteInfo? {
        type.readWriteLock.readLock().lock()
        var database: SQLiteDatabaseDelegate? = null
        var info: EmoteInfo? = null
        try {
            // The early returns still run the finally, so the read lock is released even though
            // info stays null.
            database = openReadableDatabase() ?: return null
            // The id is an Int, so it is formatted straight into the SQL; the table is the type's
            // first name.
            val cursor = database.rawQuery("SELECT * FROM ${type.names.getOrNull(0)} WHERE emote_id=$id", null) ?: return null
            try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        val emoteId = cursor.getInt(cursor.getColumnIndexOrThrow("emote_id"))
                        val resourceUrl = cursor.getString(cursor.getColumnIndexOrThrow("resource_url"))
                        info = EmoteInfo(emoteId, resourceUrl)
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                LogUtil.e("EmoteDaoManager", e)
                // A failed row read keeps whatever was read before it
            } finally {
                // The cursor is closed only if it is still open.
                if (!cursor.isClosed) {
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            LogUtil.e("EmoteDaoManager", e)
            // Errors from opening or querying, unlike row-read errors, also reach the base class's
            // handler.
            super.handleOpenDBException(e)
        } finally {
            if (database != null) {
                closeDatabase(database)
            }
            type.readWriteLock.readLock().unlock()
        }
        return info
    }

}
