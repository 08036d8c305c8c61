/*
 * Reads item records from one table of the DRESS resource database to implement CosplayDao. Each
 * lookup takes the type's read lock, opens a readable database, runs a raw item_id query and
 * builds each row through buildAssistInfo. Finally blocks then close the cursor and the database
 * and release the lock. The three lookups differ only in the WHERE clause and in how rows are
 * collected, and on a failure each returns what it has gathered so far.
 */
package com.pelnoren.chunk.app.database.cos

import android.content.Context
import android.database.Cursor
import android.util.SparseArray

import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo
import com.pelnoren.chunk.app.database.AbsResDaoManager
import com.pelnoren.chunk.app.database.ResContext
import com.pelnoren.chunk.app.database.ResHelper
import com.pelnoren.chunk.app.database.SQLiteDatabaseDelegate
import com.pelnoren.chunk.app.tools.other.ResConfManager

class CosplayDaoManager (context: Context):
        AbsResDaoManager<ResHelper>(ResConfManager.Internal.Type.DRESS, ResHelper(ResContext(context, ResConfManager.Internal.Type.DRESS))), CosplayDao {
    /**
     * The table name is the first of the type's names, and all queries read only this table; an
     * empty names collection fails at construction.
     */
    private val tabName: String = type.names[0]

    override fun findItem(assistId: Int): BaseAssistInfo? {
        var baseAssistInfo: BaseAssistInfo? = null
        // The lock is taken before the try, so the finally below unlocks only a lock that was
        // actually acquired; each lookup repeats this pairing.
        type.readWriteLock.readLock().lock()
        var database:SQLiteDatabaseDelegate? = null
        try {
            // The assignment puts the opened database in a variable the finally block can see, so
            // it is closed even when the query or a later step throws.
            if (openReadableDatabase().also { database = it } == null) {
                return baseAssistInfo
            }
            // Returning here, or above, still runs the outer finally, which closes the database
            // and releases the read lock.
            val cursor: Cursor = database?.rawQuery("SELECT * FROM $tabName WHERE item_id = $assistId", null)
                    ?: return baseAssistInfo
            try {
                // Every matching row is built, but each one overwrites the last, so duplicate
                // item_id rows yield the final one; for example, rows A then B, both with id 5,
                // return B.
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        baseAssistInfo = buildAssistInfo(cursor)
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                // a failing row ends the read; what was read so far is returned
            } finally {
                if (!cursor.isClosed) {
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            // Open and query failures land here, and the result stays null unless a row was
            // already built.
            handleOpenDBException(e)
        } finally {
            database?.let { closeDatabase(it) }
            type.readWriteLock.readLock().unlock()
        }
        return baseAssistInfo
    }

    /**
     * The result follows cursor order, not the order of itemIds, with one entry per matching row:
     * an id with no row adds nothing, and an id repeated in itemIds does not repeat its row.
     */
    override fun findItems(vararg itemIds: Int): List<BaseAssistInfo?> {
        val baseAssistInfos:MutableList<BaseAssistInfo?> = ArrayList<BaseAssistInfo?>()
        type.readWriteLock.readLock().lock()
        var database:SQLiteDatabaseDelegate? = null
        try {
            if (openReadableDatabase().also { database = it } == null) {
                return baseAssistInfos
            }
            // Joins the ids with commas, so itemIds 3, 7, 9 give the clause item_id in (3,7,9);
            // only integers reach the SQL text.
            val inString: StringBuilder = StringBuilder()
            val length = itemIds.size
            for (i in 0 until length) {
                if (i != 0) {
                    inString.append(",")
                }
                inString.append(itemIds[i])
            }
            val cursor: Cursor = database?.rawQuery("SELECT * FROM $tabName WHERE item_id in ($inString)", null)
                    ?: return baseAssistInfos
            try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        baseAssistInfos.add(buildAssistInfo(cursor))
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                // a failing row ends the read; what was read so far is returned
            } finally {
                if (!cursor.isClosed) {
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            handleOpenDBException(e)
        } finally {
            database?.let { closeDatabase(it) }
            type.readWriteLock.readLock().unlock()
        }
        return baseAssistInfos
    }

    /**
     * Every path returns the array created below, never null, despite the nullable return type.
     */
    override fun findSparseArrayItems(vararg itemIds: Int): SparseArray<BaseAssistInfo?>? {
        val baseAssistInfos = SparseArray<BaseAssistInfo?>()
        type.readWriteLock.readLock().lock()
        var database:SQLiteDatabaseDelegate? = null
        try {
            if (openReadableDatabase().also { database = it } == null) {
                return baseAssistInfos
            }
            val inString: StringBuilder = StringBuilder()
            val length = itemIds.size
            for (i in 0 until length) {
                if (i != 0) {
                    inString.append(",")
                }
                inString.append(itemIds[i])
            }
            val cursor: Cursor = database?.rawQuery("SELECT * FROM $tabName WHERE item_id in ($inString)", null)
                    ?: return baseAssistInfos
            try {
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        val baseAssistInfo: BaseAssistInfo = buildAssistInfo(cursor)
                        // Keys come from each row's item_id rather than from itemIds;
                        // SparseArray.append acts like put when keys are not ascending, so a
                        // second row with the same id replaces the first.
                        baseAssistInfos.append(baseAssistInfo.itemId, baseAssistInfo)
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                // a failing row ends the read; what was read so far is returned
            } finally {
                if (!cursor.isClosed) {
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            handleOpenDBException(e)
        } finally {
            database?.let { closeDatabase(it) }
            type.readWriteLock.readLock().unlock()
        }
        return baseAssistInfos
    }

    /**
     * Maps the cursor's current row to a BaseAssistInfo by column name; a missing column makes
     * getColumnIndexOrThrow throw, which the callers' inner catch treats as the end of the read.
     */
    private fun buildAssistInfo(cursor: Cursor): BaseAssistInfo {
        val itemId = cursor.getInt(cursor.getColumnIndexOrThrow("item_id"))
        val categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"))
        val layerUpper = cursor.getInt(cursor.getColumnIndexOrThrow("layer_upper"))
        val layerLower = cursor.getInt(cursor.getColumnIndexOrThrow("layer_lower"))
        val gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"))
        val slicePosX = cursor.getInt(cursor.getColumnIndexOrThrow("slice_pos_x"))
        val slicePosY = cursor.getInt(cursor.getColumnIndexOrThrow("slice_pos_y"))
        val upperSliceUrl = cursor.getString(cursor.getColumnIndexOrThrow("upper_slice_url"))
        val lowerSliceUrl = cursor.getString(cursor.getColumnIndexOrThrow("lower_slice_url"))
        val effectLayer = cursor.getInt(cursor.getColumnIndexOrThrow("effect_layer"))
        val resourceUrl = cursor.getString(cursor.getColumnIndexOrThrow("resource_url"))
        val resourcePreviewUrl = cursor.getString(cursor.getColumnIndexOrThrow("resource_preview_url"))
        val effectType = cursor.getInt(cursor.getColumnIndexOrThrow("effect_type"))
        return BaseAssistInfo(
                itemId,
                categoryId,
                layerUpper,
                layerLower,
                gender,
                slicePosX,
                slicePosY,
                upperSliceUrl,
                lowerSliceUrl,
                effectLayer,
                resourceUrl,
                resourcePreviewUrl,
                effectType
        )
    }
}
