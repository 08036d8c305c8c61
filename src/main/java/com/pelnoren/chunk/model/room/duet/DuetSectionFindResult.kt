package com.pelnoren.chunk.model.room.duet

import com.pelnoren.chunk.app.lyric.info.LyricDuetSection

/**
 * <pre>
 *     desc   : 段落信息丰富类
 * </pre>
 */
data class DuetSectionFindResult(
    val before: LyricDuetSection?,
    val target: LyricDuetSection,
    val after: LyricDuetSection?
)
