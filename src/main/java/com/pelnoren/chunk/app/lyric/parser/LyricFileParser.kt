/*
 * Contract for reading a lyric file into a NewLyricInfo, which may throw.
 */
package com.pelnoren.chunk.app.lyric.parser

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import java.io.File

interface LyricFileParser {
    @Throws(Exception::class)
    fun parse(lrcFile: File): NewLyricInfo
}
