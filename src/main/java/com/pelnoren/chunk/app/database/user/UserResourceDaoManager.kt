/*
 * Implements UserResourceDao by reading one profile decoration row, matched on decoration_id, from
 * the user-profile resource database into a ProfileEffectsInfo. The lookup holds the type's read
 * lock from before the database is opened until after it is closed. Any failure, whether from
 * opening or from reading, goes to the base manager's open-database handler.
 */
package com.pelnoren.chunk.app.database.user

import android.content.Context
import com.pelnoren.chunk.app.database.AbsResDaoManager
import com.pelnoren.chunk.app.database.ResContext
import com.pelnoren.chunk.app.database.ResHelper
import com.pelnoren.chunk.app.database.SQLiteDatabaseDelegate
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.model.user.ProfileEffectsInfo

class UserResourceDaoManager(context: Context) : AbsResDaoManager<ResHelper>(ResConfManager.Internal.Type.USER_PROFILE, ResHelper(ResContext(context, ResConfManager.Internal.Type.USER_PROFILE))), UserResourceDao {

    override fun findItem(decorationId: String): ProfileEffectsInfo? {
        var entity: ProfileEffectsInfo? = null
        type.readWriteLock.readLock().lock()
        var delegate: SQLiteDatabaseDelegate? = null
        try {
            delegate = openReadableDatabase()
            delegate?.let {
                // decorationId is bound as a query argument, not joined into the SQL text.
                val cursor = delegate.rawQuery("SELECT * FROM ${type.names.getOrNull(0)} WHERE decoration_id = ?", arrayOf(decorationId))
                // This cursor is closed once read, and a read error is passed to the
                // open-database handler.
                cursor.use { it.apply {
                    if (count > 0 && moveToFirst()) {
                        do {
                            // Each effect flag is true only for a stored 1, and 0 or any other
                            // number gives false. If several rows match, the last one read is
                            // returned.
                            entity = ProfileEffectsInfo(getString(getColumnIndexOrThrow("decoration_id")), getString(getColumnIndexOrThrow("background_resource_url")), getString(getColumnIndexOrThrow("float_resource_url")), getInt(getColumnIndexOrThrow("background_is_effect")) == 1, getInt(getColumnIndexOrThrow("float_is_effect")) == 1)
                        } while (moveToNext())
                    }
                } }
            }
        } catch (e: Exception) {
            super.handleOpenDBException(e)
        } finally {
            if (delegate != null)
                closeDatabase(delegate)
            // Unlocking in finally pairs with the lock taken before the try, so the lock is
            // released even when opening or reading throws.
            type.readWriteLock.readLock().unlock()
        }
        return entity
    }
}
