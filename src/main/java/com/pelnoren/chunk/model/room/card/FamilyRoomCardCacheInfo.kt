/*
 * Holds one effect's cache record: load states, the decoded left and right animations, the
 * background box URL and the listeners waiting for the result. Callers queue listeners with
 * addListener while loading, and dequeueCallbacks later invokes and removes each listener.
 */
package com.pelnoren.chunk.model.room.card

import com.opensource.svgaplayer.SVGAVideoEntity
import java.util.concurrent.LinkedBlockingQueue

internal class FamilyRoomCardCacheInfo(
    val effectId: Int
) {
    /**
     * Values of [state], [leftState] and [rightState], in the terms of [RoomCardResourceState]:
     * still loading, merging the effect, loaded, or failed.
     */
    companion object {
        /**
         * These names reuse RoomCardResourceState values, so STATE_MERGE_EFFECT_PROCESSING and
         * STATE_OLD_VERSION_SUCCEED are both 1 and compare equal.
         */
        const val STATE_CACHE_EMPTY = RoomCardResourceState.STATE_LOADING
        const val STATE_MERGE_EFFECT_PROCESSING = RoomCardResourceState.STATE_OLD_VERSION_SUCCEED
        const val STATE_CACHE_FULL = RoomCardResourceState.STATE_SUCCEED
        const val STATE_CACHE_FAILED = RoomCardResourceState.STATE_FAILED
    }

    @RoomCardResourceState
    internal var leftState: Int = RoomCardResourceState.STATE_LOADING

    @RoomCardResourceState
    internal var rightState: Int = RoomCardResourceState.STATE_LOADING

    @RoomCardResourceState
    internal var state: Int = RoomCardResourceState.STATE_LOADING

    internal val listeners = LinkedBlockingQueue<ILoadRoomCardEntityListener>()
    internal var familyRoomCardResourceInfo: FamilyRoomCardResourceInfo? = null

    internal var backgroundBoxUrl: String? = null
    internal var leftVideoItem: SVGAVideoEntity? = null
    internal var rightVideoItem: SVGAVideoEntity? = null

    internal fun addListener(listener: ILoadRoomCardEntityListener) {
        // The queue is unbounded, so offer never rejects, and a listener added twice is called
        // twice.
        listeners.offer(listener)
    }

    internal fun dequeueCallbacks(action: (ILoadRoomCardEntityListener) -> Unit) {
        val iterator = listeners.iterator()
        while (iterator.hasNext()) {
            iterator.next()?.let(action)
            // Removal comes after the action, so a listener whose callback throws stays queued.
            iterator.remove()
        }
    }
}
