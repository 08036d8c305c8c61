/*
 * Captures one lyric sentence's timing and vertical placement for drawing. A Builder collects the
 * index, sentence, top and bottom bounds, scroll offset and text type, and can optionally attach
 * the per-line DrawSentence array before build() copies everything into read-only fields. The
 * line-position and width queries read that array when it exists, falling back to the whole
 * sentence's center or to zero width when it does not.
 */
package com.pelnoren.chunk.app.lyric.view

import com.pelnoren.chunk.app.lyric.info.NewLrcSentence
import kotlin.math.roundToInt

class SentenceDelegate internal constructor(builder: SentenceDelegate.Builder) {

    @LyricView3.TextType
    internal val textType: Int
    internal val originalSentenceIndex: Int
    internal val originalSentence: NewLrcSentence
    internal val startProgressMillis: Int
    internal val endProgressMillis: Int
    internal val durationMillis: Int
    internal val drawSentences: Array<DrawSentence>?
    internal val scrollYOffset: Int

    internal val top: Int
    internal val bottom: Int

    internal val height: Int

    internal val center: Int

    init {
        textType = builder.textType
        originalSentenceIndex = builder.index
        originalSentence = builder.originalSentence
        // Start, end and duration are copied from the sentence once, at construction.
        startProgressMillis = originalSentence.startTime
        endProgressMillis = originalSentence.endTime
        durationMillis = originalSentence.totalTime
        drawSentences = builder.sentences
        scrollYOffset = builder.scrollYOffset
        top = builder.top
        bottom = builder.bottom

        // No ordering between top and bottom is enforced, so bottom below top gives a negative
        // height.
        height = bottom - top

        // Halving as a float keeps the odd pixel before rounding, e.g. top 100 and bottom 151 give
        // height 51, 100 + 25.5 = 125.5, rounded to 126.
        center = (top + height / 2f).roundToInt()
    }

    // 多于一行时取第一行文字的纵向中点，否则取整句的中点
    internal fun firstLineCenterY(): Float {
        return if (drawSentences != null && drawSentences.size > 1) {
            drawSentences.first().textCenterY
        } else {
            center.toFloat()
        }
    }

    /**
     * As with the first line, a single DrawSentence is not consulted, so first and last centers
     * are both the block center.
     */
    internal fun lastLineCenterY(): Float {
        return if (drawSentences != null && drawSentences.size > 1) {
            drawSentences.last().textCenterY
        } else {
            center.toFloat()
        }
    }

    // 第一行
    internal fun firstLineContentWidth(): Float {
        // Unlike the center queries, a single line here reports its own width; only null or empty
        // gives 0f.
        return if (drawSentences != null && drawSentences.isNotEmpty()) {
            drawSentences[0].preDrawContentWidth
        } else {
            0f
        }
    }

    // 最后一行
    internal fun lastLineContentWidth(): Float {
        return if (drawSentences != null && drawSentences.isNotEmpty()) {
            drawSentences.last().preDrawContentWidth
        } else
            0f
    }

    // 整句中最长的一行
    internal fun maximumContentWidth(): Float {
        // Starting at 0f means a null or empty array yields 0f, and only a strictly wider line
        // replaces the current maximum.
        var width = 0f
        drawSentences?.forEach {
            if (it.preDrawContentWidth > width) {
                width = it.preDrawContentWidth
            }
        }
        return width
    }

    internal class Builder(
        internal val index: Int,
        internal val originalSentence: NewLrcSentence,
        internal val top: Int,
        internal val bottom: Int,
        internal val scrollYOffset: Int,
        @LyricView3.TextType
        internal val textType: Int = 0
    ) {
        /**
         * Stays null unless configDrawParams is called before build().
         */
        internal var sentences: Array<DrawSentence>? = null

        internal fun configDrawParams(sentences: Array<DrawSentence>?): Builder {
            this.sentences = sentences
            return this
        }

        internal fun build(): SentenceDelegate {
            return SentenceDelegate(this)
        }
    }
}
