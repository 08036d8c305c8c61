/*
 * Reads a UTF-8 lyric file line by line and builds a NewLyricInfo from it. Header tags (offset,
 * offsetTime, refrain, halfSong, duetSection) become settings on the info builder, and every other
 * line ending in ';' becomes a sentence with timed words. parse trims each line, skips blank ones
 * and hands the rest to parseLine, which tries the header patterns in turn and returns at the
 * first match. The builder starts as type 1 and drops to 0 once a sentence has multiple words. The
 * finished info is rejected unless its offset is above 0, and any failure surfaces as
 * IllegalArgumentException naming the file.
 */
package com.pelnoren.chunk.app.lyric.parser

import com.pelnoren.chunk.app.lyric.info.NewLrcSentence
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.SDCardUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.regex.Matcher
import java.util.regex.Pattern

class WordsLyricParser : LyricFileParser {

    private val TAG = "WordsLyricParser"
    /**
     * Header patterns end in $, so the tag must close the trimmed line; find() does not anchor the
     * start, so text may come before it.
     */
    private val OFFSET_PATTERN = Pattern.compile("\\[offset:([^\\]]*)\\]$")
    private val REFRAIN_PATTERN = Pattern.compile("\\[refrain:([^\\]]*)\\]$")
    private val HALF_PATTERN = Pattern.compile("\\[halfSong:([^\\]]*)\\]$")//半歌模式
    private val ORIGINAL_SING_LYRIC_OFFSET_TIME_PATTERN =
        Pattern.compile("\\[offsetTime:([^\\]]*)\\]$")
    private val COLOR_PATTERN = Pattern.compile("\\{([^\\}]*)\\}")
    /**
     * Takes the first [...] on a sentence line, expected to hold "start,total".
     */
    private val LINE_TIME_PATTERN = Pattern.compile("\\[([^\\]]*)\\]")
    /**
     * Each match is one word: a <start,total> pair and the text after it up to the next '<', which
     * on the last word includes the ';'.
     */
    private val WORD_PATTERN = Pattern.compile("<([^>]*)>([^<]*)")
    /**
     * The capture is greedy, so with several parentheses it runs from the first '(' to the last
     * ')' as long as no '>' lies between.
     */
    private val SING_MODE = Pattern.compile("\\(([^>]*)\\)")
    private val lyricSentencePostfix = ";"
    private val DUET_PART_PATTERN =
        Pattern.compile("\\[duetSection:([^\\]]*)\\]$")

    override fun parse(lrcFile: File): NewLyricInfo {
        if (!lrcFile.exists() || !lrcFile.isFile) {
            throw IllegalArgumentException(
                "parse lyric exception: msg = file not exists, fileName = ${lrcFile.name}"
            )
        }
        val wordsLyricBuilder = NewLyricInfo.Builder()
        // Default type; parseLine may switch it to 0 but nothing sets it back.
        wordsLyricBuilder.type(1)

        var fileInputStream: FileInputStream? = null
        var br: BufferedReader? = null

        try {
            fileInputStream = FileInputStream(lrcFile)
            br = BufferedReader(InputStreamReader(fileInputStream, StandardCharsets.UTF_8))

            var lineNum = 0
            var lineData: String?
            while (br.readLine().also { lineData = it } != null) {
                lineNum++

                lineData = lineData?.trim()

                // Blank lines are skipped but still counted, so lineNum in error messages matches
                // the file's line numbers.
                if (lineData.isNullOrEmpty()) {
                    continue
                }

                parseLine(wordsLyricBuilder, lineNum, lineData)
            }

            val wordsLyricInfo = wordsLyricBuilder.build()
            // Checked only after every line is read, so the [offset] tag may appear anywhere in
            // the file.
            if (wordsLyricInfo.offset <= 0) {
                throw IllegalArgumentException(
                    "parse lyric exception: msg = offset is not larger than 0, fileName = ${lrcFile.name}"
                )
            }

            return wordsLyricInfo
        } catch (e: Exception) {
            throw IllegalArgumentException(
                "parse lyric exception: msg = ${e.message}, fileName = ${lrcFile.name}"
            )
        } finally {
            SDCardUtils.closeSafely(br)
            SDCardUtils.closeSafely(fileInputStream)
        }
    }

    private fun parseLine(lyricBuilder: NewLyricInfo.Builder, lineNum: Int, lineData: String) {
        if (lineData.isEmpty()) {
            return
        }
        var matcher:Matcher
        matcher = OFFSET_PATTERN.matcher(lineData)
        if (matcher.find()) {
            // A header like "[offset:]" yields an empty group, which parseInt turns into null, so
            // it throws the "could not parse" message.
            val offsetStr = matcher.group(1)
                ?: throw IllegalArgumentException("could not group [offset] value, line num: $lineNum")

            val offset = parseInt(offsetStr)
                ?: throw IllegalArgumentException("could not parse [offset] value to int, line num: $lineNum")

            lyricBuilder.offset(offset)
            return
        }

        matcher = ORIGINAL_SING_LYRIC_OFFSET_TIME_PATTERN.matcher(lineData)
        if (matcher.find()) {
            val roomGuideOffsetStr = matcher.group(1)
                ?: throw IllegalArgumentException("could not group [grabRoomGuideOffset] value, line num: $lineNum")

            val result = parseInt(roomGuideOffsetStr)
                ?: throw IllegalArgumentException("could not parse [grabRoomGuideOffset] value to int, line num: $lineNum")

            // The [offsetTime:...] value is stored as grabRoomGuideOffset.
            lyricBuilder.grabRoomGuideOffset(result)
            return
        }

        matcher = REFRAIN_PATTERN.matcher(lineData)
        if (matcher.find()) {
            val refrainStr = matcher.group(1)
                ?: throw IllegalArgumentException("could not group [refrain] value, line num: $lineNum")

            val refrain = parseInt(refrainStr)
                ?: throw IllegalArgumentException("could not parse [refrain] value to int, line num: $lineNum")

            lyricBuilder.refrain(refrain)
            return
        }

        matcher = HALF_PATTERN.matcher(lineData)
        if (matcher.find()) {
            val halfSongStr = matcher.group(1)
                ?: throw IllegalArgumentException("could not group [halfSong] value, line num: $lineNum")

            val partSong = parseInt(halfSongStr)
                ?: throw IllegalArgumentException("could not parse [halfSong] value to int, line num: $lineNum")

            lyricBuilder.halfSong(partSong)
            return
        }

        matcher = DUET_PART_PATTERN.matcher(lineData)
        if (matcher.find()) {
            val duetSection = matcher.group(1)
                ?: throw IllegalArgumentException("could not parse [duetSection] value, line num: $lineNum")

            // The duet section is kept as raw text, not parsed as a number.
            lyricBuilder.duetSection(duetSection)
            return
        }

        // Lines that match no header and lack the ';' ending are logged and dropped rather than
        // failing the whole parse.
        if (!lineData.endsWith(lyricSentencePostfix)) {//区别歌词标签的终极方法
            LogUtil.e(TAG, "found unknown lyric line not end with ';', content = [$lineData]")
            return
        }

        val lyricSentenceBuilder = NewLrcSentence.Builder()
        matcher = LINE_TIME_PATTERN.matcher(lineData)
        // Without a [...] the sentence timing is left as the builder holds it, and word starts
        // below are added to that value.
        if (matcher.find()) {
            val timeStr = matcher.group(1)
                ?: throw IllegalArgumentException("could not group [lineTime] value, line num: $lineNum")

            // "[1000,2500]" gives start 1000 and total 2500; "[1000, 2500]" throws, because
            // parseInt does not trim the space.
            val timeArr = timeStr.split(",")
            if (timeArr.size != 2) {
                throw IllegalArgumentException("[lineTime] value is unavailable, line num: $lineNum")
            }

            val startTime = parseInt(timeArr[0])
                ?: throw IllegalArgumentException("could not parse [lineTime.start] value to int, line num: $lineNum")

            lyricSentenceBuilder.startTime(startTime)

            val totalTime = parseInt(timeArr[1])
                ?: throw IllegalArgumentException("could not parse [lineTime.total] value to int, line num: $lineNum")

            lyricSentenceBuilder.totalTime(totalTime)
        }

        matcher = COLOR_PATTERN.matcher(lineData)
        if (matcher.find()) {
            val color = matcher.group(1)
                ?: throw IllegalArgumentException("could not group [color] value, line num: $lineNum")

            lyricSentenceBuilder.color(color.trim())
        }

        // Word starts are relative to the line start: "[1000,2500]<0,300>Hi<300,400>there;" adds
        // "Hi" at 1000 for 300 and "there" at 1300 for 400.
        matcher = WORD_PATTERN.matcher(lineData)
        while (matcher.find()) {
            val wordTimeStr = matcher.group(1)
                ?: throw IllegalArgumentException("could not group [words] value, line num: $lineNum")

            val startTimeStr = wordTimeStr.split(",")
            if (startTimeStr.size != 2) {
                throw IllegalArgumentException("[wordTime] value is unavailable, line num: $lineNum")
            }

            val startTime = parseInt(startTimeStr[0]) ?: throw IllegalArgumentException(
                "could not parse [wordTime.start] value to int, line num: $lineNum"
            )

            val totalTime = parseInt(startTimeStr[1]) ?: throw IllegalArgumentException(
                "could not parse [wordTime.total] value to int, line num: $lineNum"
            )

            var content = matcher.group(2)

            // Every ';' in the word text is removed, not just the trailing one.
            content = content?.replace(lyricSentencePostfix, "") ?: ""
            content = convertContent(content)

            lyricSentenceBuilder.addWord(
                lyricSentenceBuilder.startTime + startTime,
                totalTime, content
            )
        }

        // The first comma-separated value inside (...) becomes an extra entry from the sentence
        // start up to the first word. With the line at 1000 and the first word at 1200, it starts
        // at 1000 and lasts 200, and its final argument is 0.
        matcher = SING_MODE.matcher(lineData)
        if (matcher.find()) {
            val endTimeStr = matcher.group(1)
                ?: throw IllegalArgumentException("could not group [gender] value, line num: $lineNum")

            val endTimeArr = endTimeStr.split(",")
            if (endTimeArr.isEmpty()) {
                throw IllegalArgumentException("could not parse [gender] value, line num: $lineNum")
            }

            val endTime = endTimeArr[0]

            // Needs at least one <...> word parsed above, so a parenthesized part on a line
            // without words throws.
            val singFind = lyricSentenceBuilder.firstWord()
                ?: throw IllegalArgumentException("sentence first word is [null] while parse [gender] value can not be first word, line num: $lineNum")

            lyricSentenceBuilder.addWord(
                lyricSentenceBuilder.startTime,
                singFind.startTime - lyricSentenceBuilder.startTime,
                convertContent(endTime),
                0
            )
        }

        // One multi-word sentence switches the whole lyric to type 0.
        if (lyricSentenceBuilder.hasMultiWords()) {
            lyricBuilder.type(0)
        }
        lyricBuilder.addSentence(lyricSentenceBuilder.build())
    }

    /**
     * Applied to both word text and the parenthesized entry, so both go through LangManager's
     * translateText.
     */
    private fun convertContent(content: String): String {
        return LangManager.instance().translateText(content)
    }

    /**
     * Returns null for empty or non-numeric input instead of throwing, letting each caller raise
     * its own message with the line number; surrounding spaces make it null.
     */
    private fun parseInt(input: String): Int? {
        if (input.isEmpty()) {
            return null
        }

        try {
            return input.toInt()
        } catch (ignore: Exception) {
        }

        return null
    }
}
