package com.pelnoren.chunk.app.lyric.view

/**
 * A class which has the range of sentence needed to draw.
 * 内部包含了当前需要绘制的范围
 */
abstract class SentenceRangeChecker {

    // range
    internal var top: Int = 0
    internal var bottom: Int = 0

    /**
     * Top and bottom are stored as given, with no ordering check, and this is returned so calls
     * can chain.
     */
    internal fun updateRange(top: Int, bottom: Int): SentenceRangeChecker {
        this.top = top
        this.bottom = bottom
        return this
    }

    /**
     * delegate在范围中
     */
    internal abstract fun isIn(delegate: SentenceDelegate): Boolean

    /**
     * delegate 不在范围内
     */
    internal abstract fun isOut(delegate: SentenceDelegate): Boolean
}
