/*
 * Wraps a NewLrcSentence, forwarding its text, times and words, and adds mutable layout positions
 * and a width that this class never writes itself.
 */
package com.pelnoren.chunk.app.lyric.view

import com.pelnoren.chunk.app.lyric.info.NewLrcSentence
import com.pelnoren.chunk.app.lyric.info.NewLrcWord

class DrawSentence(internal val sentence: NewLrcSentence) {

    internal val content: String
        get() = sentence.content

    internal val startTime: Int
        get() = sentence.startTime

    internal val endTime: Int
        get() = sentence.endTime

    internal val lrcWords: List<NewLrcWord>
        get() = sentence.lrcWords

    internal var textTop = 0

    internal var textCenterY = 0f

    internal var textBottom = 0

    internal var preDrawContentWidth = 0f

}
