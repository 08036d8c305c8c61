/*
 * Callback used by both cache adapters to report the tapped CacheFileInfo, which may be null.
 */
package com.pelnoren.chunk.controller.adapter.cache

import com.pelnoren.chunk.model.cache.CacheFileInfo

interface IActionListener {
    fun onCacheItemClick(cacheFile: CacheFileInfo?)
}
