/*
 * Builds plain-text lyrics in which each non-empty line becomes one sentence with a single word at
 * zero time, its text passed through LangManager's translateText. Both parse overloads send lines
 * through parseLine and set type 2 on the builder. An offset tag at the end of any line aborts
 * parsing with NotTextLyricException.
 */
package com.pelnoren.chunk.app.lyric.parser

import android.text.TextUtils
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.SDCardUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern

class TextLyricParser : LyricFileParser {
    /**
     * Matches an offset tag that ends the line; find() lets the tag start anywhere in it.
     */
    private val offsetPattern = Pattern.compile("\\[offset:([^\\]]*)\\]$")

    /**
     * Reads the file as plain text lyrics, one sentence per non-empty line.
     *
     * @param lrcFile the lyric file
     */
    @Throws(NotTextLyricException::class, IllegalArgumentException::class)
    override fun parse(lrcFile: File): NewLyricInfo {
        // Missing files and directories are rejected before any stream is opened.
        if (!lrcFile.exists() || !lrcFile.isFile) {
            throw IllegalArgumentException(
                "parse lyric exception: msg = file not exists, fileName = "
                        + lrcFile.name
            )
        }
        val builder: NewLyricInfo.Builder = NewLyricInfo.Builder()
        var reader: BufferedReader? = null
        var `is`: FileInputStream? = null
        try {
            `is` = FileInputStream(lrcFile)
            reader = BufferedReader(InputStreamReader(`is`, StandardCharsets.UTF_8))
            var line: String?
            var trimLine: String
            var lineNumber = 0
            // Lines are counted from 1, trimmed, and blank ones are skipped.
            while (reader.readLine().also { line = it } != null) {
                lineNumber++
                trimLine = line?.trim() ?: ""
                if (trimLine.isNotEmpty()) {
                    parseLine(builder, lineNumber, trimLine)
                }
            }
            builder.type(2)
            return builder.build()
        } catch (e: NotTextLyricException) {
            throw e
        } catch (e: Exception) {
            // Every other failure is rethrown as a plain
            // IllegalArgumentException with the file name.
            throw IllegalArgumentException(
                "parse lyric exception: msg = "
                        + e.message + ", fileName = " + lrcFile.name
            )
        } finally {
            // Both are closed even on failure.
            SDCardUtils.closeSafely(reader)
            SDCardUtils.closeSafely(`is`)
        }
    }

    /**
     * Builds plain text lyrics from the given lines.
     *
     * @param lyricSentences the lyric sentences.
     */
    @Throws(NotTextLyricException::class, IllegalArgumentException::class)
    fun parse(vararg lyricSentences: String?): NewLyricInfo {
        // Only an empty argument list is rejected; parseLine skips null and empty entries, and
        // these lines are not trimmed.
        if (lyricSentences.isEmpty()) {
            throw IllegalArgumentException("parse lyric exception: msg = null string array")
        }
        val builder = NewLyricInfo.Builder()
        builder.type(2)
        for (i in lyricSentences.indices) {
            parseLine(builder, i, lyricSentences[i])
        }
        return builder.build()
    }

    private fun parseLine(builder: NewLyricInfo.Builder, lineNumber: Int, lineData: String?) {
        // TextUtils.isEmpty treats null as empty too.
        if (TextUtils.isEmpty(lineData)) {
            return
        }
        //侧进方法  不解析offset数据，并抛出异常
        val offsetMatch = offsetPattern.matcher(lineData)
        // One offset line rejects the whole input, along with any sentences already added.
        if (offsetMatch.find()) throw NotTextLyricException()

        //句子构造器
        val sentenceBuilder = NewLrcSentence.Builder()

        //时间起点
        sentenceBuilder.addWord(0, 0, convertContent(lineData))

        //将当前行数据添加给歌词解析构造器
        builder.addSentence(sentenceBuilder.build())
    }

    private fun convertContent(content: String?): String {
        return LangManager.instance().translateText(content)
    }
}
