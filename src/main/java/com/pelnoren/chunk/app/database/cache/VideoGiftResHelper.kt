/*
 * Stores video gift resource entities in a cache database, keyed by their originalFileExt value,
 * through data access helpers inherited from CacheDaoManger. The lazily created shared instance is
 * built once under synchronization. insert does an update-or-create inside the glock monitor: it
 * opens the helper, matches existing rows on originalFileExt, and closes the helper afterwards.
 * The lookup methods hand their work to the inherited query methods.
 */
package com.pelnoren.chunk.app.database.cache

import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.model.mood.VideoGiftResEntity
import java.sql.SQLException

class VideoGiftResHelper : CacheDaoManger<VideoGiftResEntity>() {

    /**
     * Column name used both for the match in insert and for single-entity lookups.
     */
    private val originalFileExtKey = "originalFileExt"

    companion object {

        val instance: VideoGiftResHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            VideoGiftResHelper()
        }
    }

    /**
     * Returns -1 for null input, when the helper does not open, or when the query throws.
     * Otherwise it returns the count from update or create.
     */
    fun insert(info: VideoGiftResEntity?): Int {
        if(null == info) return -1
        synchronized(glock) {
            var result = -1
            if (openHelper()) {
                try {
                    val mDao = cacheOpenHelper.getDao(VideoGiftResEntity::class.java)
                    if(null != mDao) {
                        val builder = mDao.queryBuilder()
                        builder.where().eq(originalFileExtKey, info.originalFileExt)
                        val list = builder.query()

                        if(!CollectionUtils.isEmpty(list)) {
                            var i = 0
                            val size = list.size
                            while (i < size) {
                                val entity = list[i]
                                // The query already filters on originalFileExt, so the first
                                // non-null row normally matches. Copying its id makes update
                                // overwrite that row instead of adding a second row for the same
                                // key.
                                if (null != entity && entity.originalFileExt.equals(info.originalFileExt)) {
                                    info.id = entity.id
                                    result = mDao.update(info)
                                    break
                                }
                                i++
                            }
                            // i only reaches size when the loop ends without a match. For example,
                            // if two rows come back and neither is equal, a new row is created.
                            if (i >= size) {
                                result = mDao.create(info)
                            }
                        }else {
                            result = mDao.create(info)
                        }
                    }
                } catch (e: IllegalStateException) {
                } catch (e: SQLException) {
                } finally {
                    // This runs even after a swallowed exception, so the helper is closed on every
                    // path that opened it.
                    closeHelper()
                }
            }
            return result
        }
    }

    private fun getVideoGiftResEntities(originalFileExt: String?): List<VideoGiftResEntity>? {
        return queryBuilderList(VideoGiftResEntity::class.java, originalFileExtKey, originalFileExt, null, false)
    }

    fun delete(info: VideoGiftResEntity?): Boolean {
        return super.delete(VideoGiftResEntity::class.java, info)
    }

    fun getVideoGiftResEntity(originalFileExt: String?): VideoGiftResEntity? {
        val entities = getVideoGiftResEntities(originalFileExt)
        // When several rows share the same key, only the first one returned is used.
        if(CollectionUtils.isEmpty(entities)) return null
        return entities!![0]
    }

    fun getAllVideoGiftResWithTempEntities(): ArrayList<VideoGiftResEntity>? {
        val entities = queryAll(VideoGiftResEntity::class.java)
        // No rows at all gives null, while rows that all lack a temporaryFileExt give an empty
        // list.
        if(null == entities || entities.isEmpty()) return null
        val tempEntities = ArrayList<VideoGiftResEntity>()
        for (entity in entities) {
            val temporaryFileExt = entity.temporaryFileExt
            if((temporaryFileExt.length) > 0)tempEntities.add(entity)
        }
        return tempEntities
    }
}
