package com.pelnoren.chunk.controller.activity.room.tools

import com.pelnoren.chunk.app.lyric.info.LyricDuetSection

/**
 * 二重唱上麦人员小节统计逻辑中，关于小节的回调方
 */
interface DuetSectionStatisticsCallback {
    /**
     * 当一个新小节，演唱者被确定时
     * @param taskId 该歌任务ID
     * @param lyricDuetSection 该小节数据
     * @param isAnchor 该新小节演唱者，是否为主播，true 该演唱者为主播，false 该演唱者不为主播，无法直接定其用户ID
     * @param singerUserId 该新小节演唱者用户ID
     */
    fun onNewSectionSingStartCharacterDetermined(taskId: String, lyricDuetSection: LyricDuetSection, isAnchor: Boolean, singerUserId: Int)

    /**
     * 当一个小节演唱者改变时
     * @param taskId 该歌任务ID
     * @param lyricDuetSection 该小节数据
     * @param oldSingerUserId 该小节旧演唱者用户ID
     * @param newSingerUserId 该小节新演唱者用户ID
     */
    fun onSectionSingCharacterChanged(taskId: String, lyricDuetSection: LyricDuetSection, oldSingerUserId: Int, newSingerUserId: Int)

    /**
     * 当主播到达另一个小节时
     * @param taskId 该歌任务ID
     * @param anchorId 该主播用户ID
     * @param sectionIndex 主播需要进行下一个的小节所处二重唱小节的所处位置，可能是非相邻的（比如非常规二重唱小节 无法在数学上进行连贯的的影响）
     * @param singStartSectionCount 当前主播开始演唱的小节数量（用于最后的统计，并且因为可能的快速跳小节，当主播到达另一个小节时，主播可能开始了多个小节演唱，最后依靠该数据进行统计）
     */
    fun onAnchorReachedNewSectionWithInterval(taskId: String, anchorId: Int, sectionIndex: Int, singStartSectionCount: Int)

    /**
     * 当副调到达另一个小节时
     * @param taskId 该歌任务ID
     * @param duetId 该二重唱任务ID
     * @param deputyId 该副调用户ID
     * @param sectionIndex 副调需要进行下一个的小节所处二重唱小节的所处位置，可能是非相邻的
     * @param singStartSectionCount 当前副调开始演唱的小节数量（用于最后的统计）
     */
    fun onDeputyReachedNewSectionWithInterval(taskId: String, duetId: String, deputyId: Int, sectionIndex: Int, singStartSectionCount: Int)
}
