/*
 * Reads one family nameplate row from its resource database and maps it to a FamilyNameplateEntity
 * with badge, background and colour fields. findItem holds the type's read lock around the whole
 * lookup. It opens a readable database, queries it, maps the cursor, and closes the cursor and
 * then the database before unlocking. Query and open errors go to handleOpenDBException, mapping
 * errors go to BuglyManager, and none escape to the caller.
 */
package com.pelnoren.chunk.app.database.nameplate

import android.content.Context
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.database.AbsResDaoManager
import com.pelnoren.chunk.app.database.ResContext
import com.pelnoren.chunk.app.database.ResHelper
import com.pelnoren.chunk.app.database.SQLiteDatabaseDelegate
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.model.family.nameplate.FamilyNameplateEntity

/**
 * 家族徽章處理物件
 *
 */
class FamilyNameplateDaoManager(context: Context):AbsResDaoManager<ResHelper>(ResConfManager.Internal.Type.FAMILY_NAMEPLATE, ResHelper(ResContext(context, ResConfManager.Internal.Type.FAMILY_NAMEPLATE))){

    /**
     * 查找道具對象
     *
     * @param id
     */
    fun findItem(id: Int): FamilyNameplateEntity? {
        // The unlock in the outer finally pairs with this lock on every path, including both early
        // returns.
        type.readWriteLock.readLock().lock()
        var rtn: FamilyNameplateEntity? = null
        try {
            val db: SQLiteDatabaseDelegate? = try {
                // A null database or an open exception ends the lookup with null.
                openReadableDatabase() ?: return null
            } catch (e: Exception) {
                handleOpenDBException(e)
                return null
            }
            try {
                // The id is spliced into the SQL as an Int, and the table is the first name in
                // type.names. A null cursor returns null after the database is closed.
                val cursor = db?.rawQuery("SELECT * FROM " + type.names.getOrNull(0) + " WHERE id=" + id, null) ?: return null
                try {
                    if (cursor.count > 0 && cursor.moveToFirst()) {
                        do {
                            // The entity's namePlateId comes from the row's id column. Later rows
                            // replace earlier ones, so the last match is returned.
                            rtn = FamilyNameplateEntity(
                                    namePlateId = cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                                    badgeUrl = cursor.getString(cursor.getColumnIndexOrThrow("badge_url")),
                                    badgeHugeUrl = cursor.getString(cursor.getColumnIndexOrThrow("badge_huge_url")),
                                    badgeSize = cursor.getInt(cursor.getColumnIndexOrThrow("badge_size")),
                                    backgroundUrl = cursor.getString(cursor.getColumnIndexOrThrow("background_url")),
                                    textColor = cursor.getString(cursor.getColumnIndexOrThrow("text_color")),
                                    levelColor = cursor.getString(cursor.getColumnIndexOrThrow("level_color"))
                            )
                        } while (cursor.moveToNext())
                    }
                } catch (e: Exception) {
                    // Column errors are reported but not rethrown, so the caller gets null or the
                    // last fully mapped row.
                    BuglyManager.report(e)
                } finally {
                    if (!cursor.isClosed) {
                        cursor.close()
                    }
                }
            } catch (e: Exception) {
                handleOpenDBException(e)
            } finally {
                // Always closes the database after the cursor has been closed.
                closeDatabase(db)
            }
        } finally {
            type.readWriteLock.readLock().unlock()
        }
        return rtn
    }
}
