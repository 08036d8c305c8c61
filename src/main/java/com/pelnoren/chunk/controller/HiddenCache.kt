/*
 * Caches three string sets read from the helper app instance: hidden pages, room sort order and
 * hidden navigation. Each getter loads its set on first use and returns the stored set afterwards.
 * clear() drops all three, so later calls read the helper's current lists again.
 */
package com.pelnoren.chunk.controller

import com.pelnoren.chunk.app.utils.HelperUtils
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.jvm.JvmStatic

/**
 * 隐藏配置缓存
 */
object HiddenCache {
    private var hiddenPagesCache: Set<String>? = null

    private var roomSortPagesCache: Set<String>? = null

    private var hiddenNavigationCache: Set<String>? = null

    private val lock = ReentrantReadWriteLock()

    fun getHiddenPages(): Set<String>? {
        // A null from the helper leaves the field null, so that list is fetched again on every
        // call until the helper returns a non-null list.
        if (hiddenPagesCache == null) {
            lock.writeLock().lock()
            hiddenPagesCache = HelperUtils.getHelperAppInstance().hiddenPages?.toSet()
            lock.writeLock().unlock()
        }
        return hiddenPagesCache
    }

    fun getRoomSortPages(): Set<String>? {
        if (roomSortPagesCache == null) {
            lock.writeLock().lock()
            roomSortPagesCache = HelperUtils.getHelperAppInstance().roomSortPages?.toSet()
            lock.writeLock().unlock()
        }
        return roomSortPagesCache
    }

    fun getHiddenNavigation(): Set<String>? {
        if (hiddenNavigationCache == null) {
            lock.writeLock().lock()
            hiddenNavigationCache = HelperUtils.getHelperAppInstance().hiddenNavigation?.toSet()
            lock.writeLock().unlock()
        }
        return hiddenNavigationCache
    }

    @JvmStatic
    fun clear() {
        lock.writeLock().lock()
        hiddenPagesCache = null
        roomSortPagesCache = null
        hiddenNavigationCache = null
        lock.writeLock().unlock()
    }
}
