/*
 * Reads one memento resource record from the coupling resource database while holding the type's
 * shared read lock. findItem opens a readable database, queries the type's first table by memento
 * id, and maps the matching row to MementoResourceInfo. It then closes the cursor, the database
 * and the lock in that order. Failures other than a missing mementos table go to the base class's
 * open-database exception handler.
 */
package com.pelnoren.chunk.app.database.cp

import android.content.Context

import com.pelnoren.chunk.app.database.AbsResDaoManager
import com.pelnoren.chunk.app.database.ResContext
import com.pelnoren.chunk.app.database.ResHelper
import com.pelnoren.chunk.app.database.SQLiteDatabaseDelegate
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.model.cp.MementoResourceInfo

class CPMementoResourceDaoManager(context: Context): AbsResDaoManager<ResHelper>(ResConfManager.Internal.Type.COUPLING, ResHelper(ResContext(context, ResConfManager.Internal.Type.COUPLING))), CPMementoResourceDao {
    /**
     * Only the first table name of the type is queried, and an empty names list throws while the
     * object is built.
     */
    private val tabName: String = type.names[0]

    override fun findItem(mementoId: String, retryOnNoTableL: Boolean): MementoResourceInfo? {
        // Locked before the try so that the finally always releases a lock this call holds; the
        // recursive retry takes and releases its own hold.
        type.readWriteLock.readLock().lock()
        var database: SQLiteDatabaseDelegate? = null
        var info: MementoResourceInfo? = null
        try {
            database = openReadableDatabase()
            if (database != null) {
                // The id is bound as a query argument, not spliced into the SQL text.
                val cursor = database.rawQuery("SELECT * FROM $tabName WHERE memento_id  = ?", arrayOf(mementoId))
                try {
                    // When several rows match, info is overwritten on each pass, so the last row
                    // wins; no rows leaves it null.
                    if ( cursor.count > 0 && cursor.moveToFirst()) {
                        do {
                            // memento_id is read back as an Int, though it was matched as a
                            // String.
                            val id = cursor.getInt(cursor.getColumnIndexOrThrow("memento_id"))
                            val sliceUrl = cursor.getString(cursor.getColumnIndexOrThrow("slice_url"))
                            val enterResourceUrl = cursor.getString(cursor.getColumnIndexOrThrow("enter_resource_url"))
                            val standbyResourceUrl = cursor.getString(cursor.getColumnIndexOrThrow("standby_resource_url"))
                            info = MementoResourceInfo(id, sliceUrl, enterResourceUrl, standbyResourceUrl)
                        } while (cursor.moveToNext())
                    }
                } finally {
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            LogUtil.d("wy--test", "CPMementoResourceDaoManager -->findItem :${e.message}")
            // A missing mementos table triggers one retry with retryOnNoTableL false, so it cannot
            // recurse again; the retry's result is what this call returns.
            if (retryOnNoTableL && e.message?.contains("no such table: mementos") == true ){
                info = findItem(mementoId, false)
            }else{
                super.handleOpenDBException(e)
            }

        } finally {
            // The database is closed before the lock is released, so closing still happens under
            // the read lock.
            if (database != null) { closeDatabase(database) }
            type.readWriteLock.readLock().unlock()
        }
        return info
    }
}
