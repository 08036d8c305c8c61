/*
 * Reads one family room card, matched on effect_id, from the family-room-card resource database
 * into a FamilyRoomCardEntity. findItem holds the resource type's read lock for the whole lookup.
 * It opens a readable database through the base manager, queries the type's first table name, and
 * then releases the cursor, the database and the lock in that order.
 */
package com.pelnoren.chunk.app.database.roomcard

import android.content.Context
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.database.AbsResDaoManager
import com.pelnoren.chunk.app.database.ResContext
import com.pelnoren.chunk.app.database.ResHelper
import com.pelnoren.chunk.app.database.SQLiteDatabaseDelegate
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.model.room.card.FamilyRoomCardEntity

class FamilyRoomCardDaoManager(context: Context) : AbsResDaoManager<ResHelper>(ResConfManager.Internal.Type.FAMILY_ROOM_CARD, ResHelper(ResContext(context, ResConfManager.Internal.Type.FAMILY_ROOM_CARD))) {

    /**
     * 根据资源Id获取实体对象
     *
     * @param id 资源Id
     * @return 返回查找到的结果Entity
     */
    internal fun findItem(id: Int): FamilyRoomCardEntity? {
        var entity: FamilyRoomCardEntity? = null
        type.readWriteLock.readLock().lock()
        var delegate: SQLiteDatabaseDelegate? = null
        try {
            delegate = openReadableDatabase()
            delegate?.let {
                val cursor = delegate.rawQuery("SELECT * FROM ${type.names.getOrNull(0)} WHERE effect_id=$id", null)
                cursor?.apply {
                    try {
                        // An empty result skips the loop, so the method returns null.
                        if (count > 0 && moveToFirst()) {
                            do {
                                // Each matching row overwrites entity, so if two rows share one
                                // id, the second one read is returned.
                                entity = FamilyRoomCardEntity(getInt(getColumnIndexOrThrow("effect_id")), getString(getColumnIndexOrThrow("background_box_url")), getString(getColumnIndexOrThrow("resource_url")))
                            } while (moveToNext())
                        }
                    } catch (e: Exception) {
                        // Read errors are reported here and not rethrown, so the outer handler
                        // never sees them. The method then returns whatever entity was set before
                        // the failure.
                        BuglyManager.report(e)
                    } finally {
                        if (!isClosed) close()
                    }
                }
            }
        } catch (e: Exception) {
            super.handleOpenDBException(e)
        } finally {
            // delegate stays null when opening failed, so only a database that was actually opened
            // gets closed. The lock is released after that.
            if (delegate != null)
                closeDatabase(delegate)
            type.readWriteLock.readLock().unlock()
        }

        return entity
    }

}
