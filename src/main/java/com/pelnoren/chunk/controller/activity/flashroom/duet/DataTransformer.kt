/*
 * Keeps one room and one pair of avatar transition records in companion-object storage so one part
 * of the app can hand them to another. All three methods share a single lock. Each provide method
 * returns its value once and then clears it, so a second call returns null until the next save.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class DataTransformer {

    companion object {
        private val lock: ReentrantLock by lazy { ReentrantLock() }
        private var holdRoom: FlashDuetRoomEntity? = null
        private var flashDuetUserAvatarTransitionAnimationRecords: Array<FlashDuetUserAvatarTransitionAnimationRecord>? = null

        internal fun save(room: FlashDuetRoomEntity?, selfAvatar: FlashDuetUserAvatarTransitionAnimationRecord?, anotherAvatar: FlashDuetUserAvatarTransitionAnimationRecord?) {
            lock.withLock {
                holdRoom = room
                // The room is always replaced, even by null, but the avatar array is replaced only
                // when both avatars are present; otherwise the earlier array stays.
                if (selfAvatar != null && anotherAvatar != null)
                    flashDuetUserAvatarTransitionAnimationRecords = arrayOf(selfAvatar, anotherAvatar)
            }
        }

        internal fun provideAndClearRoom(): FlashDuetRoomEntity? {
            return lock.withLock {
                // apply returns the value read before it is set to null, so the caller gets the
                // old room.
                holdRoom.apply {
                    holdRoom = null
                }
            }
        }

        internal fun provideAndClearFlashDuetUserAvatarTransitionAnimationRecords(): Array<FlashDuetUserAvatarTransitionAnimationRecord>? {
            return lock.withLock {
                flashDuetUserAvatarTransitionAnimationRecords.apply {
                    flashDuetUserAvatarTransitionAnimationRecords = null
                }
            }
        }
    }
}
