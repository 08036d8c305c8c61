/*
 * Describes one duet section: its number, parity flag, inclusive line range and times.
 */
package com.pelnoren.chunk.app.lyric.info

data class LyricDuetSection(
    val index: Int,
    //是否为双数小节
    val isEvenSection: Boolean,
    val startLineIndex: Int,
    val endLineIndex: Int,
    val startTimeMillis: Int,
    val endTimeMillis: Int
)
