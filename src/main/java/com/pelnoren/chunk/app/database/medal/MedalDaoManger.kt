/*
 * Reads one medal row from the medal resource database and maps it to a MedalEntity with
 * four-language name and introduction strings. findItem holds the type's read lock for the whole
 * lookup. Under that lock it opens a readable database, runs a single query, maps the cursor, then
 * closes the cursor and the database before unlocking. Open and query failures go to
 * handleOpenDBException, while column-mapping failures are reported through BuglyManager. Neither
 * kind is rethrown.
 */
package com.pelnoren.chunk.app.database.medal

import android.content.Context
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.database.AbsResDaoManager
import com.pelnoren.chunk.app.database.ResContext
import com.pelnoren.chunk.app.database.ResHelper
import com.pelnoren.chunk.app.database.SQLiteDatabaseDelegate
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.model.medal.MedalEntity
import com.pelnoren.chunk.model.room.MultiLanguageString

class MedalDaoManger : AbsResDaoManager<ResHelper> {

    /**
     * The same MEDAL type is passed both to the base manager and to the ResHelper's context.
     */
    constructor(context: Context) : super(ResConfManager.Internal.Type.MEDAL, ResHelper(ResContext(context, ResConfManager.Internal.Type.MEDAL)))

    /**
     * 查找道具對象
     *
     * @param id
     */
    fun findItem(id: Int): MedalEntity? {
        // This is a read lock taken on the type's shared lock, so it can be held by several
        // lookups at once. It is released only in the outer finally below.
        type.readWriteLock.readLock().lock()
        var rtn: MedalEntity? = null
        try {
            val db: SQLiteDatabaseDelegate? = try {
                // Both returns in this block pass through the outer finally, so the read lock is
                // still released when the database cannot be opened.
                openReadableDatabase() ?: return null
            } catch (e: Exception) {
                super.handleOpenDBException(e)
                return null
            }
            try {
                // The table name is the first entry of type.names. The Int id is concatenated
                // straight into the SQL. Returning null here still runs closeDatabase and the
                // unlock in the finally blocks.
                val cursor = db?.rawQuery("SELECT * FROM " + type.names.getOrNull(0) + " WHERE id=" + id, null) ?: return null
                try {
                    if (cursor.count > 0 && cursor.moveToFirst()) {
                        // Each row overwrites rtn, so the last matching row wins. For example, if
                        // two rows have id 5, the second one is returned.
                        do {
                            rtn = MedalEntity(
                                    id = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                                    medal_id = cursor.getInt(cursor.getColumnIndexOrThrow("medal_id")),
                                    level = cursor.getInt(cursor.getColumnIndexOrThrow("level")),
                                    slice_url = cursor.getString(cursor.getColumnIndexOrThrow("slice_url")),
                                    name = MultiLanguageString(
                                            cursor.getString(cursor.getColumnIndexOrThrow("name_cn")),
                                            cursor.getString(cursor.getColumnIndexOrThrow("name_tw")),
                                            cursor.getString(cursor.getColumnIndexOrThrow("name_hk")),
                                            cursor.getString(cursor.getColumnIndexOrThrow("name_en"))
                                    ),
                                    introduction = MultiLanguageString(
                                            cursor.getString(cursor.getColumnIndexOrThrow("introduction_cn")),
                                            cursor.getString(cursor.getColumnIndexOrThrow("introduction_tw")),
                                            cursor.getString(cursor.getColumnIndexOrThrow("introduction_hk")),
                                            cursor.getString(cursor.getColumnIndexOrThrow("introduction_en"))
                                    )
                            )
                        } while (cursor.moveToNext())
                    }
                } catch (e: Exception) {
                    // A missing column makes getColumnIndexOrThrow throw. The error is reported
                    // and swallowed, leaving rtn null or set to the last row mapped before the
                    // failure.
                    BuglyManager.report(e)
                } finally {
                    if (!cursor.isClosed) {
                        cursor.close()
                    }
                }
            } catch (e: Exception) {
                super.handleOpenDBException(e)
            } finally {
                // Runs after success, failure, or the early return on a null cursor.
                closeDatabase(db)
            }
        } finally {
            type.readWriteLock.readLock().unlock()
        }
        return rtn
    }
}
