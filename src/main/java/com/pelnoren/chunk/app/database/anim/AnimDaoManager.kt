/*
 * Reads animation rows for one resource type from its database while holding that type's shared
 * read lock, and turns each row into an AnimInfo. findItem and findAnimList both open a readable
 * database and run a raw query on the type's first table name. Each closes its cursor, then the
 * database, then releases the lock in finally blocks. The id column comes from rowName, which
 * depends on the type. Open and query failures go to handleOpenDBException and give an empty
 * result.
 */
package com.pelnoren.chunk.app.database.anim

import android.content.Context
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.cosplay.info.AnimInfo
import com.pelnoren.chunk.app.database.AbsResDaoManager
import com.pelnoren.chunk.app.database.ResContext
import com.pelnoren.chunk.app.database.ResHelper
import com.pelnoren.chunk.app.database.SQLiteDatabaseDelegate
import com.pelnoren.chunk.app.tools.other.ResConfManager

/**
 * <pre>
 *     desc   : 数据库管理
 * </pre>
 */
class AnimDaoManager(context: Context, type: ResConfManager.Internal.Type) : AbsResDaoManager<ResHelper>(type, ResHelper(ResContext(context, type))) {

    /**
     * If several rows share the id, the last one read wins; returns null when none match or
     * anything fails.
     */
    fun findItem(assistId: Int): AnimInfo? {
        var item: AnimInfo? = null

        // Locked before the try so the unlock in finally always matches a held lock.
        type.readWriteLock.readLock().lock()
        var db: SQLiteDatabaseDelegate? = null
        try {
            db = openReadableDatabase()
            if (db != null) {
                val cursor = db.rawQuery("SELECT * FROM " + type.names.getOrNull(0)
                        + " WHERE " + rowName + "=" + assistId, null)
                if (cursor != null) {
                    // Captured before iterating so a cursor error report can show how far it got,
                    // for example ignore 2/5.
                    val rowCount = cursor.count
                    var position = 0
                    try {
                        if (cursor.count > 0) {
                            if (cursor.moveToFirst()) {
                                do {
                                    // Column names are resolved on every row; a missing column
                                    // throws and ends the loop.
                                    val id = cursor.getInt(cursor.getColumnIndexOrThrow(rowName))
                                    val effectType = cursor.getInt(cursor.getColumnIndexOrThrow("effect_type"))
                                    val resourceUrl = cursor.getString(cursor.getColumnIndexOrThrow("resource_url"))
                                    item = AnimInfo(id, effectType, resourceUrl)
                                    position++
                                } while (cursor.moveToNext())
                            }
                        }
                    } catch (e: Exception) {
                        // Cursor errors are reported but not rethrown, so an item read before the
                        // error is still returned.
                        BuglyManager.report(IgnoreCursorException(e, rowCount, position))
                    } finally {
                        if (!cursor.isClosed) {
                            cursor.close()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Covers both opening and querying failures; item stays null.
            handleOpenDBException(e)
        } finally {
            if (db != null) {
                closeDatabase(db)
            }
            // Released last, after the database is closed, so closing also happens under the lock.
            type.readWriteLock.readLock().unlock()
        }

        return item
    }

    /**
     * Returns all rows of the type's table; on failure, returns whatever was read before it, which
     * may be empty.
     */
    fun findAnimList(): List<AnimInfo> {
        val items = ArrayList<AnimInfo>()
        type.readWriteLock.readLock().lock()
        var db: SQLiteDatabaseDelegate? = null
        try {
            db = openReadableDatabase()
            if (db != null) {
                val cursor = db.rawQuery("SELECT * FROM " + type.names.getOrNull(0) + " ", null)
                if (cursor != null) {
                    try {
                        if (cursor.count > 0) {
                            if (cursor.moveToFirst()) {
                                do {
                                    val id = cursor.getInt(cursor.getColumnIndexOrThrow(rowName))
                                    val effectType = cursor.getInt(cursor.getColumnIndexOrThrow("effect_type"))
                                    val resourceUrl = cursor.getString(cursor.getColumnIndexOrThrow("resource_url"))
                                    items.add(AnimInfo(id, effectType, resourceUrl))
                                } while (cursor.moveToNext())
                            }
                        }
                    } catch (e: Exception) {
                        // 读取出错时保留已读出的数据
                    } finally {
                        if (!cursor.isClosed) {
                            cursor.close()
                        }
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

        return items
    }

    /**
     * Names the id column for each type: cars and panels use decoration ids, mic effects use
     * effect ids, and other types get an empty name.
     */
    private val rowName: String
        get() {
            return when (type) {
                ResConfManager.Internal.Type.CAR, ResConfManager.Internal.Type.PANEL -> "decoration_id"
                ResConfManager.Internal.Type.IN_MIC, ResConfManager.Internal.Type.ON_MIC -> "effect_id"
                else -> ""
            }
        }

    /**
     * The message records position and row count; it chains the given exception as its cause.
     */
    class IgnoreCursorException(exception: Exception, rowCount: Int, position: Int) : Exception("ignore $position/${rowCount}", exception)
}
