/*
 * Reads one chat-effect bubble row from the resource database and maps its columns into a
 * BubbleDataInfo. findItem holds the type's read lock for the whole read. It opens a readable
 * database and queries the first table name in type.names. Nested finally blocks then release the
 * cursor, the database and the lock. Cursor errors go to BuglyManager and open or query errors go
 * to handleOpenDBException, so the caller gets null or the last row mapped before the failure.
 */
package com.pelnoren.chunk.app.database.bubble

import android.content.Context
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.database.AbsResDaoManager
import com.pelnoren.chunk.app.database.ResContext
import com.pelnoren.chunk.app.database.ResHelper
import com.pelnoren.chunk.app.database.SQLiteDatabaseDelegate
import com.pelnoren.chunk.app.tools.other.ResConfManager

class BubbleDaoManager(context: Context) : AbsResDaoManager<ResHelper>(ResConfManager.Internal.Type.CHAT_EFFECT, ResHelper(ResContext(context, ResConfManager.Internal.Type.CHAT_EFFECT))) {

    fun findItem(id: Int): BubbleDataInfo? {

        // 获取动画信息
        var db: SQLiteDatabaseDelegate? = null
        var info: BubbleDataInfo? = null
        // The lock is taken before the try so the unlock in finally pairs with it on every path,
        // including the early return.
        type.readWriteLock.readLock().lock()
        try {
            // With no database this returns null at once; finally still unlocks, and skips
            // closeDatabase because db is still null.
            db = openReadableDatabase() ?: return info
            db.rawQuery("SELECT * FROM " + type.names.getOrNull(0) + " WHERE decoration_id=" + id, null)?.let { cursor ->
                try {
                    if (cursor.count > 0) {
                        if (cursor.moveToFirst()) {
                            do {
                                // Each matching row overwrites info, so with several rows the last
                                // one wins; the flag is true only when effect_type is 3.
                                info = BubbleDataInfo(cursor.getInt(cursor.getColumnIndexOrThrow("decoration_id")),
                                        cursor.getString(cursor.getColumnIndexOrThrow("slice_small_url")),cursor.getString(cursor.getColumnIndexOrThrow("slice_big_url")),
                                        cursor.getString(cursor.getColumnIndexOrThrow("slice_big_right_url")),cursor.getInt(cursor.getColumnIndexOrThrow("effect_type")) == 3,
                                        cursor.getString(cursor.getColumnIndexOrThrow("effect_small_top_left_url")),cursor.getString(cursor.getColumnIndexOrThrow("effect_small_top_right_url")),
                                        cursor.getString(cursor.getColumnIndexOrThrow("effect_small_bottom_left_url")),cursor.getString(cursor.getColumnIndexOrThrow("effect_small_bottom_right_url")),
                                        cursor.getString(cursor.getColumnIndexOrThrow("effect_big_top_left_url")),cursor.getString(cursor.getColumnIndexOrThrow("effect_big_top_right_url")),
                                        cursor.getString(cursor.getColumnIndexOrThrow("effect_big_bottom_left_url")),cursor.getString(cursor.getColumnIndexOrThrow("effect_big_bottom_right_url")),
                                        cursor.getString(cursor.getColumnIndexOrThrow("effect_big_right_top_left_url")),cursor.getString(cursor.getColumnIndexOrThrow("effect_big_right_top_right_url")),
                                        cursor.getString(cursor.getColumnIndexOrThrow("effect_big_right_bottom_left_url")),cursor.getString(cursor.getColumnIndexOrThrow("effect_big_right_bottom_right_url")))
                            } while (cursor.moveToNext())
                        }
                    }
                } catch (e: Exception) {
                    BuglyManager.report(e)
                } finally {
                    // The cursor is closed here even when mapping a row throws.
                    if (!cursor.isClosed) {
                        cursor.close()
                    }
                }
            }
        } catch (e: Exception) {
            handleOpenDBException(e)
        } finally {
            if (db != null) {
                closeDatabase(db)
            }
            type.readWriteLock.readLock().unlock()
        }
        return info
    }

}
