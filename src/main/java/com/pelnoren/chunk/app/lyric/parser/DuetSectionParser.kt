package com.pelnoren.chunk.app.lyric.parser

import com.pelnoren.chunk.app.lyric.info.LyricDuetSection
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.utils.AESUtils
import com.pelnoren.chunk.app.utils.HashUtils

class DuetSectionParser {
    private val _SplitChar = ","

    /**
     * Returns null for a null lyric, for empty decrypted data, for a lyric with no sentences, or
     * when any entry is not an integer; only a built array is cached.
     */
    fun parseDuetSectionIndices(lyric: NewLyricInfo?): Array<LyricDuetSection>? {
        if (lyric == null) {
            return null
        }
        var duetSections: Array<LyricDuetSection>? = lyric.duetSections
        if (duetSections == null) {
            var sentences = lyric.sentences
            // The key is the first 16 characters of the MD5 string of the lyric's offset, so it
            // changes with the offset.
            val rawDecryptData = AESUtils().des(
                lyric.duetSection,
                HashUtils().md5String(lyric.getOffset().toString()).substring(0, 16)
            )
            if (!rawDecryptData.isNullOrEmpty()) {
                val rawSectionIndexes: List<String> = rawDecryptData.split(_SplitChar)
                var startRawSectionIndexes: IntArray? = null
                if (rawSectionIndexes.size != 0 && sentences.isNotEmpty()) {
                    try {
                        val parsedIndexes = IntArray(rawSectionIndexes.size)
                        for (i in parsedIndexes.indices) {
                            parsedIndexes[i] = rawSectionIndexes[i].toInt() - 1
                        }
                        startRawSectionIndexes = parsedIndexes
                    } catch (e: NumberFormatException) {
                        // malformed section data: no sections are built
                    }
                    // A NumberFormatException leaves this null, so one bad entry discards every
                    // section.
                    if (startRawSectionIndexes == null || startRawSectionIndexes.isEmpty()) {
                        return null
                    }
                    val sections: MutableList<LyricDuetSection> = ArrayList()
                    var beginMeasureIndex = 0
                    var hasSplit = true
                    var index = 0
                    if (startRawSectionIndexes[0] != 0) {
                        val startLineIndex = 0
                        var endLineIndex: Int
                        // If the first start is past the last sentence, the leading section takes
                        // all lines and hasSplit stops the loop from adding more.
                        if (startRawSectionIndexes[beginMeasureIndex] - 1 < sentences.lastIndex) {
                            endLineIndex = startRawSectionIndexes[0] - 1
                        } else {
                            endLineIndex = sentences.lastIndex
                            hasSplit = false
                        }
                        sections.add(
                            index, LyricDuetSection(
                                beginMeasureIndex++, false, startLineIndex, endLineIndex,
                                sentences[startLineIndex].startTime,
                                sentences[endLineIndex].endTime
                            )
                        )
                        index++
                    }
                    // Parity starts at true on the first listed start, whether or not a leading
                    // section was added.
                    var isEvenSection = true
                    var endLineIndex: Int
                    for ((i, startRawSectionIndex) in startRawSectionIndexes.withIndex()) {
                        if (hasSplit) {
                            if (startRawSectionIndex > sentences.lastIndex) {
                                endLineIndex = sentences.lastIndex
                                break
                            }
                            val startLineIndex = startRawSectionIndex
                            val sectionEndLineIndex: Int
                            if (i < startRawSectionIndexes.lastIndex) {
                                // A section ends one line before the next start; if that is
                                // clamped to the last sentence, no later sections follow.
                                sectionEndLineIndex = if (startRawSectionIndexes[i + 1] - 1 <= sentences.lastIndex) {
                                    startRawSectionIndexes[i + 1] - 1
                                } else {
                                    hasSplit = false
                                    sentences.lastIndex
                                }
                            } else {
                                hasSplit = false
                                sectionEndLineIndex = sentences.lastIndex
                            }
                            sections.add(
                                index, LyricDuetSection(
                                    beginMeasureIndex++,
                                    isEvenSection,
                                    startLineIndex,
                                    sectionEndLineIndex,
                                    sentences[startLineIndex].startTime,
                                    sentences[sectionEndLineIndex].endTime
                                )
                            )
                            isEvenSection = !isEvenSection
                            index++
                        } else {
                            break
                        }
                    }
                    duetSections = sections.toTypedArray()
                    lyric.setDuetSections(duetSections)
                }
            }
        }
        return duetSections
    }

    /**
     * Needs at least four sections and picks index size/2, plus 1 when the count is odd: 4 gives
     * 2, 5 gives 3, 6 gives 3.
     */
    fun findDuetSectionHalfModeLockedSection(lyricInfo: NewLyricInfo?): LyricDuetSection? {
        val sections = parseDuetSectionIndices(lyricInfo)
        return if (sections == null || sections.size < 4) {
            null
        } else sections[sections.size / 2 + if (sections.size % 2 == 0) 0 else 1]
    }

    fun findDuetSectionHalfModeLockedRowIndex(lyricInfo: NewLyricInfo?): Int {
        val section = findDuetSectionHalfModeLockedSection(lyricInfo)
        return section?.startLineIndex ?: -1
    }

    fun findDuetSectionHalfModeEndTimeMillis(lyricInfo: NewLyricInfo?): Int {
        val section = findDuetSectionHalfModeLockedSection(lyricInfo)
        return if (section == null) -1 else section.startTimeMillis
    }
}
