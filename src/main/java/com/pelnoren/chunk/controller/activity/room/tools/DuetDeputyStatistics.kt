/*
 * Holds mutable progress containers for one duet deputy user; nothing here fills them, so callers
 * must keep the status map and both index arrays consistent.
 */
package com.pelnoren.chunk.controller.activity.room.tools

import android.util.SparseIntArray

import org.json.JSONArray

/**
 * 二重唱副调完成进度整理
 */
class DuetDeputyStatistics(val duetId: String, val duetDeputyUserId: Int, val surplusSection: Int) {
    /**
     * 存放各个小节完成情况
     */
    val singedSectionStatus = SparseIntArray()

    /**
     * 本处存放已经开始唱但未完成的小节信息
     */
    val singStartedSectionIndices = JSONArray()

    val singFinishedSectionIndices = JSONArray()

    /**
     * SparseIntArray.get returns 0 for absent keys, which reads as STATUS_NOT_SELF.
     */
    companion object {
        /**
         * 未点自己的歌
         */
        const val STATUS_NOT_SELF = 0

        /**
         * 唱了一半
         */
        const val STATUS_SINGED_START = 1

        /**
         * 唱完了
         */
        const val STATUS_SINGED_FINISHED = 2
    }
}
