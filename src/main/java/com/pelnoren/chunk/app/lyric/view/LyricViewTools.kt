/*
 * Provides the drawing helpers for the lyric view. allocationCharacter assigns the two duet roles
 * by calling the view's switch methods at each section's starting line. The colour helpers change
 * a colour's alpha or blend two colours, and evaluateFloat blends two numbers. The build methods
 * turn a sentence into a SentenceDelegate whose DrawSentence entries carry pixel positions.
 * buildSentenceDelegate first calls autoFeedSentenceLine to wrap the sentence into width-limited
 * lines, then stacks those lines vertically. The class holds no fields, so calls share no state
 * and need no particular order.
 */
package com.pelnoren.chunk.app.lyric.view

import android.graphics.Paint
import android.text.TextPaint
import android.text.TextUtils
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence
import com.pelnoren.chunk.app.lyric.info.NewLrcWord
import com.pelnoren.chunk.app.widget.textview.vector.CharactersFilter
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * 歌词View工具类
 */
class LyricViewTools {
    /**
     * @param sourceIsEvenPart 主唱是否为偶数小节
     */
    internal fun allocationCharacter(
        lyricView: LyricView3ExtendChorus,
        lyricDuetSections: Array<LyricDuetSection>?,
        sourceIsEvenPart: Boolean = false
    ) {
        // A null or empty section array returns without switching any role on the view.
        lyricDuetSections?.takeIf { it.isNotEmpty() }?.run {
            if (sourceIsEvenPart) {
                lyricView.switchDestinationCharacter(0)
            } else {
                lyricView.switchSourceCharacter(0)
            }
            // Sections are applied in array order, so a later section whose startLineIndex is
            // equal or lower overrides an earlier switch at that line.
            for (lyricDuetSection in this) {
                if (lyricDuetSection.isEvenSection) {
                    if (sourceIsEvenPart) {
                        lyricView.switchSourceCharacter(lyricDuetSection.startLineIndex)
                    } else {
                        lyricView.switchDestinationCharacter(lyricDuetSection.startLineIndex)
                    }
                } else {
                    if (sourceIsEvenPart) {
                        lyricView.switchDestinationCharacter(lyricDuetSection.startLineIndex)
                    } else {
                        lyricView.switchSourceCharacter(lyricDuetSection.startLineIndex)
                    }
                }
            }
        }
    }

    /**
     * 改变颜色透明度
     * @param alpha 透明度
     * @param color color
     * @return 变换后的颜色
     */
    internal fun changeColorAlpha(alpha: Float, color: Int): Int {
        // Alpha is scaled to 0..255 and moved into the top byte, for example 0.5 → 128 →
        // 0x80000000.
        val alphaIs = (255f * alpha).roundToInt() shl 24
        // Keeps only the RGB bytes, so the colour's original alpha is discarded rather than
        // multiplied.
        val colorOriginal = 0x00ffffff and color
        return alphaIs or colorOriginal
    }

    /**
     * Blends startColor toward endColor by fraction, where 0 gives about startColor and 1 gives
     * about endColor. RGB is decoded with a 2.2 power to linear, interpolated, then re-encoded, so
     * midpoints look brighter than a plain byte average.
     */
    internal fun evaluateColor(fraction: Float, startColor: Int, endColor: Int): Int {
        val startA: Float = (startColor shr 24 and 0xff) / 255.0f
        var startR: Float = (startColor shr 16 and 0xff) / 255.0f
        var startG: Float = (startColor shr 8 and 0xff) / 255.0f
        var startB: Float = (startColor and 0xff) / 255.0f

        // 将r, g, b转换成线性空间
        startR = startR.pow(2.2f)
        startG = startG.pow(2.2f)
        startB = startB.pow(2.2f)
        var endR: Float = (endColor shr 16 and 0xff) / 255.0f
        var endG: Float = (endColor shr 8 and 0xff) / 255.0f
        var endB: Float = (endColor and 0xff) / 255.0f

        // 将r, g, b转换成线性空间
        endR = endR.pow(2.2f)
        endG = endG.pow(2.2f)
        endB = endB.pow(2.2f)
        // compute the interpolated color in linear space
        var r = startR + fraction * (endR - startR)
        var g = startG + fraction * (endG - startG)
        var b = startB + fraction * (endB - startB)
        // Alpha is interpolated directly, with no gamma step.
        var a: Float = (endColor shr 24 and 0xff) / 255.0f
        a = startA + fraction * (a - startA)

        // 转回伽马空间
        r = 255.0f * r.pow(1.0f / 2.2f)
        g = 255.0f * g.pow(1.0f / 2.2f)
        b = 255.0f * b.pow(1.0f / 2.2f)
        a *= 255.0f
        // Kotlin's infix shl and or share precedence and group left to right, so each channel
        // lands in its own byte before the OR.
        return a.roundToInt() shl 24 or (r.roundToInt() shl 16) or (g.roundToInt() shl 8) or b.roundToInt()
    }

    internal fun evaluateFloat(fraction: Float, start: Float, end: Float): Float {
        return start + fraction * (end - start)
    }


    /**
     * 用户导入提示语句
     * @param index Int 位置
     * @param content String 提示内容
     * @param viewPaddingTop Int 视图的paddingTop
     * @param top Int 原始顶部位置（非直接使用）
     * @param halfLinePadding Int 半个行距
     * @param fontMetrics FontMetrics 字体测量器（控制字体高度）
     * @return SentenceDelegate 歌词行代理类
     */
    internal fun buildUserImportHintSentenceDelegate(
        index: Int,
        content: String,
        viewPaddingTop: Int,
        top: Int,
        halfLinePadding: Int,
        fontMetrics: Paint.FontMetrics
    ): SentenceDelegate {
        // The hint is one untimed word at start 0 with duration 0, so it is never tied to playback
        // progress.
        val lrcSentence = NewLrcSentence.Builder()
            .addWord(0, 0, content)
            .build()
        val hintDrawSentence = DrawSentence(lrcSentence)
        // Font height is taken from the full top-to-bottom extent of the font metrics and rounded
        // to whole pixels.
        val fontHeight = (fontMetrics.bottom - fontMetrics.top).roundToInt()
        // The block is fontHeight plus a half padding on each side. With top 100, padding 10 and
        // font 40, textTop is 110, centerY 130 and textBottom 160.
        hintDrawSentence.textTop = top + halfLinePadding
        hintDrawSentence.textCenterY = hintDrawSentence.textTop + fontHeight / 2f
        hintDrawSentence.textBottom = hintDrawSentence.textTop + fontHeight + halfLinePadding
        // Unlike buildSentenceDelegate, the delegate spans textTop to textBottom rather than
        // starting at top. The -viewPaddingTop offset is passed through unchanged.
        val hintSentenceDelegate = SentenceDelegate.Builder(
            index,
            lrcSentence,
            hintDrawSentence.textTop,
            hintDrawSentence.textBottom,
            -viewPaddingTop,
            1
        ).configDrawParams(arrayOf(hintDrawSentence))
            .build()

        return hintSentenceDelegate
    }

    /**
     * 水印
     */
    internal fun buildWaterMarkSentenceDelegate(
        index: Int,
        content: String,
        startTimeMillis: Int,
        durationTimeMillis: Int,
        viewPaddingTop: Int,
        top: Int,
        width: Float,
        halfLinePadding: Int,
        paint: TextPaint,
        fontMetrics: Paint.FontMetrics
    ): SentenceDelegate {
        var contentString = content
        // Truncates only non-empty text wider than width, and reserves room so the added "..."
        // still fits.
        if (contentString.isNotEmpty() && paint.measureText(content) > width) {
            //测量文字
            val maxWidth = width - paint.measureText("...")
            var truncated = contentString
            //保留文字长度
            var index = contentString.length
            // Drops one character at a time from the end until the text fits maxWidth or becomes
            // empty. With width 100 and "..." measuring 12, the kept part must measure at most 88.
            while (index > 0 && paint.measureText(truncated) > maxWidth) {
                index--
                truncated = contentString.substring(0, index)
            }
            // If the cut ends on the high half of an emoji, that lone char is removed so no broken
            // surrogate pair is drawn.
            if(truncated.isNotEmpty() && CharactersFilter().checkEmojiCharacterHigh(truncated.last())){
                truncated = truncated.substring(0,truncated.length-1)
            }
            contentString = "$truncated..."
        }
        // Both the single word and the sentence carry the watermark's start and duration, so it
        // can be placed on the timeline.
        val lrcSentence = NewLrcSentence.Builder()
            .addWord(startTimeMillis, durationTimeMillis, contentString)
            .startTime(startTimeMillis)
            .totalTime(durationTimeMillis)
            .build()
        val hintDrawSentence = DrawSentence(lrcSentence)
        val fontHeight = (fontMetrics.bottom - fontMetrics.top).roundToInt()
        hintDrawSentence.textTop = top + halfLinePadding
        hintDrawSentence.textCenterY = hintDrawSentence.textTop + fontHeight / 2f
        hintDrawSentence.textBottom = hintDrawSentence.textTop + fontHeight + halfLinePadding
        // Positions use the same layout as the import hint. Only the timing, the ellipsis and the
        // last builder argument differ.
        val hintSentenceDelegate = SentenceDelegate.Builder(
            index,
            lrcSentence,
            hintDrawSentence.textTop,
            hintDrawSentence.textBottom,
            -viewPaddingTop,
            3
        ).configDrawParams(arrayOf(hintDrawSentence))
            .build()

        return hintSentenceDelegate
    }

    /**
     * Wraps the sentence with autoFeedSentenceLine, then lays out its lines top to bottom from
     * top.
     */
    internal fun buildSentenceDelegate(
        index: Int,
        sentence: NewLrcSentence,
        viewPaddingTop: Int,
        top: Int,
        width: Float,
        halfLinePadding: Int,
        feedLinePadding: Int,
        paint: TextPaint,
        fontMetrics: Paint.FontMetrics
    ): SentenceDelegate {
        val list =
            autoFeedSentenceLine(sentence, width, paint)
        val fontHeight = (fontMetrics.bottom - fontMetrics.top).roundToInt()
        // The first line starts one half padding below top.
        var functionTop = top + halfLinePadding
        val drawSentence: MutableList<DrawSentence> = ArrayList(list.size)
        val size = list.size
        for (i in 0 until size) {
            val lineLrcSentence = list[i]
            val sentenceDraw = DrawSentence(lineLrcSentence)
            drawSentence.add(sentenceDraw)
            sentenceDraw.textTop = functionTop
            sentenceDraw.textCenterY = sentenceDraw.textTop + fontHeight / 2f
            // Unlike the hint builders, textBottom here excludes the half padding, which is added
            // once after the last line.
            sentenceDraw.textBottom = sentenceDraw.textTop + fontHeight
            functionTop = sentenceDraw.textBottom
            // feedLinePadding only goes between wrapped lines. With top 0, half padding 10, font
            // 40 and feed 6, two lines span 10..50 and 56..96, and the delegate bottom is 106.
            if (i < size - 1) {
                functionTop += feedLinePadding
            }
        }
        // The delegate keeps the original unwrapped sentence while its draw params hold the
        // wrapped lines.
        return SentenceDelegate.Builder(
            index,
            sentence,
            top,
            functionTop + halfLinePadding,
            -viewPaddingTop
        ).configDrawParams(drawSentence.toTypedArray())
            .build()
    }

    /**
     * 滚动歌词的自动折行
     * @param sentence NewLrcSentence 原始的歌词语句
     * @param width Float 歌词VIEW的宽度
     * @param paint TextPaint 画笔
     * @return ArrayList<NewLrcSentence> 折行（过长）后的歌词语句集合
     */
    fun autoFeedSentenceLine(
        sentence: NewLrcSentence,
        width: Float,
        paint: TextPaint
    ): ArrayList<NewLrcSentence> {
        val lineList = ArrayList<NewLrcSentence>()
        val lrcWords = sentence.lrcWords

        // 这里需要先判断歌词的宽度是否大于控件的宽度
        if (lrcWords.isEmpty() || paint.measureText(sentence.content) <= width) {
            // A sentence that fits, or has no words, is returned as a single copy, so callers
            // always get at least one line.
            lineList.add(sentence.copy())
        } else {
            // 新行歌词的宽度
            var lineWidth = 0f
            val type = sentence.type
            // Type 0 wraps on word boundaries. Any other type wraps character by character, and
            // only when the sentence is a single word.
            val hasSplit = type == 0
            var isFirstLine = true
            /* ------- 按词折行：根据宽度和内容来分行 begin -------*/
            if (hasSplit) {
                if (lrcWords.size > 1) {
                    var builder = NewLrcSentence.Builder()
                    for (nextWord in lrcWords) {
                        val nextContent = nextWord.content
                        val nextLineWidth = paint.measureText(nextContent)
                        val thisFirst = builder.firstWord()
                        // When the line is still empty, the word is added even if it alone exceeds
                        // width, so no line is empty and no word is split. The width test is
                        // strict, so a word that makes the line exactly width starts a new line.
                        if (lineWidth + nextLineWidth < width || thisFirst == null) {
                            builder.addWord(nextWord)
                            lineWidth += nextLineWidth
                        } else {
                            // Closes the current line and starts a new one with the word that did
                            // not fit.
                            val lastWord = builder.lastWord() ?: thisFirst
                            if(isFirstLine){
                                isFirstLine = false
                                // The first line starts at whichever is earlier, its first word or
                                // the sentence, so any lead-in before the first word stays on line
                                // one.
                                builder.startTime(thisFirst.startTime.coerceAtMost(sentence.startTime))
                            } else{
                                builder.startTime(thisFirst.startTime)
                            }
                            // A line's duration runs from its first word's start to its last
                            // word's end.
                            builder.totalTime(lastWord.endTime - thisFirst.startTime)
                            builder.color(sentence.color)
                            builder.title(sentence.title)
                            builder.type(sentence.type)
                            lineList.add(builder.build())
                            builder = NewLrcSentence.Builder()
                            builder.addWord(nextWord)
                            lineWidth = nextLineWidth
                        }
                    }
                    // 到这里，添加剩余的歌词
                    val firstWord = builder.firstWord()
                    if (firstWord != null) {
                        val lastWord = builder.lastWord() ?: firstWord
                        if(isFirstLine){
                            builder.startTime(firstWord.startTime.coerceAtMost(sentence.startTime))
                        } else{
                            builder.startTime(firstWord.startTime)
                        }
                        builder.totalTime(lastWord.endTime - firstWord.startTime)
                        builder.color(sentence.color)
                        builder.title(sentence.title)
                        builder.type(sentence.type)
                        lineList.add(builder.build())
                    }
                } else {
                    // A single over-wide word of type 0 is kept whole as one unwrapped line.
                    lineList.add(sentence.copy())
                }
            } else {
                /* ------- 按字折行 begin -------*/
                if (lrcWords.size == 1) {
                    val nextWord = lrcWords[0]
                    val nextContent = nextWord.content
                    if (nextWord == null || nextContent.isEmpty()) {
                        lineList.add(sentence.copy())
                    } else {
                        val wordLength = nextContent.length
                        var builder = StringBuilder()
                        // 根据字数，动态计算当前字符的时间
                        val totalTime = nextWord.totalTime
                        var nextStartTime = nextWord.startTime
                        var isFull = false
                        var curFullIndex = -1
                        for (i in 0 until wordLength) {
                            val append = nextContent[i]
                            val appendWidth = paint.measureText(append.toString())
                            // Characters are added while the running width stays strictly below
                            // width.
                            if (lineWidth + appendWidth < width) {
                                builder.append(append)
                                lineWidth += appendWidth
                                // 记录当前填满宽度的索引位置
                                curFullIndex = i
                            } else {
                                // 打满一行了
                                isFull = true
                                // 剩余内容从超出宽度的字开始
                                curFullIndex = i
                                // Only the first overflow makes a line, and the loop then breaks,
                                // so this path gives at most two lines. For example, 10 characters
                                // with totalTime 1000 overflowing at i=4 give a first line of 4
                                // characters lasting 400. The rest starts at startTime+400.
                                run {
                                    // 由于这里已经填满行了，因此需要记录当前字的长度，才能计算出正确的时间轴距离
                                    val lineWordLength = i
                                    // 给构造器的行歌词一个大致的时间，赋予时间轴，需要保证折行的逻辑不中断这个单词的总体时间
                                    var thisTotalTime =
                                        (lineWordLength.toFloat() / wordLength * totalTime).roundToInt()
                                    // Clamps the first line's duration so it never runs past the
                                    // word's endTime.
                                    if (nextStartTime + thisTotalTime > nextWord.endTime) {
                                        thisTotalTime = nextWord.endTime - nextStartTime
                                    }
                                    // 构造
                                    val lineContent = builder.toString()
                                    val lineBuilder = NewLrcSentence.Builder()
                                    val lineWord =
                                        NewLrcWord(nextStartTime, thisTotalTime, lineContent)
                                    lineBuilder.addWord(lineWord)
                                    lineBuilder.startTime(nextStartTime)
                                    lineBuilder.totalTime(thisTotalTime)
                                    lineBuilder.type(sentence.type)
                                    lineBuilder.color(sentence.color)
                                    lineBuilder.title(sentence.title)
                                    lineList.add(lineBuilder.build())
                                    // 下一次的开始时间
                                    nextStartTime += thisTotalTime
                                    builder = StringBuilder()
                                }
                                break
                            }
                        }
                        val lastLineContent: String?
                        // 这里计算完了，需要计算剩余的单词
                        lastLineContent =
                            if (isFull && curFullIndex >= 0 && curFullIndex < wordLength) {
                                TextUtils.ellipsize(
                                    nextContent.subSequence(curFullIndex, wordLength), paint, width,
                                    TextUtils.TruncateAt.END
                                )?.toString()
                            } else {
                                builder.toString()
                            }
                        // An empty remainder adds no line, so no empty second line is produced.
                        if (!lastLineContent.isNullOrEmpty()) {
                            // The last line ends exactly at the word's endTime, absorbing any
                            // rounding left over from the first line.
                            val lastTotalTime = nextWord.endTime - nextStartTime
                            val lineBuilder = NewLrcSentence.Builder()
                            val lineWord =
                                NewLrcWord(nextStartTime, lastTotalTime, lastLineContent)
                            lineBuilder.addWord(lineWord)
                            lineBuilder.startTime(nextStartTime)
                            lineBuilder.totalTime(lastTotalTime)
                            lineBuilder.type(sentence.type)
                            lineBuilder.color(sentence.color)
                            lineBuilder.title(sentence.title)
                            lineList.add(lineBuilder.build())
                        }
                    }
                    /* ------- 按字折行 end -------*/
                } else {
                    // A non-zero type with several words is returned unwrapped as one copy.
                    lineList.add(sentence.copy())
                }
            }
        }
        return lineList
    }
}
