/*
 * Holds timing state for one accompaniment keyed by scene, beatId and relationBeatId: a running
 * total in milliseconds and the start of the current stretch, which is INVALID_TIME while paused.
 */
package com.pelnoren.chunk.model.accompany.statistics

/**
 * 点歌伴奏使用时长实体
 */
class AccompanyUsedDurationEntity constructor(
    internal val scene: String,
    internal val beatId: Int,
    internal val relationBeatId: Int
) {
    // 伴奏演奏当前累计时长，单位：ms
    internal var usedTimeMilliseconds: Long = 0

    // 伴奏演奏开始时的时间戳，单位：ms
    internal var currentStartTimeMillis: Long = INVALID_TIME

    companion object {
        // 无效时间
        const val INVALID_TIME = -1L
    }

    internal fun equals(scene: String, beatId: Int, relationBeatId: Int): Boolean {
        return this.scene == scene && this.beatId == beatId && this.relationBeatId == relationBeatId
    }
}
