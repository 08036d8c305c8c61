/*
 * Shows its text as a looping typing effect. On attach, an int animator steps through the
 * characters captured at construction and shows the first value + 1 of them, allowing 500 ms per
 * character. Detaching cancels and discards the animator, so each attach builds a new one.
 */
package com.pelnoren.chunk.app.widget.textview

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.pelnoren.chunk.app.base.BaseTextView

/**
 * Ellipsize 单个字样式的TextView
 */

class CharEllipsizeTextView : BaseTextView {

    private var mIndex: Int? = null
    private var mText: CharArray? = null
    private var mAnimator: ValueAnimator? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        init()
    }

    private fun init() {
        // Text set by the animator changes what is shown, but this copy is refreshed only when the
        // loop passes its last character.
        mText = text?.toString()?.toCharArray()
        mIndex = if ((mText?.size ?: 0) > 0) 0 else null
    }

    override fun onDetachedFromWindow() {
        mAnimator?.cancel()
        mAnimator?.removeAllUpdateListeners()
        mAnimator = null
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        buildAnimator()?.start()
    }

    private fun buildAnimator(): ValueAnimator? {
        val length = mText?.size ?: 0
        if (mAnimator == null) {
            // The range ends one past the last index so that the final frame falls into the reset
            // branch below.
            mAnimator = ValueAnimator.ofInt(0, length).apply {
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener {
                    when (val value = it.animatedValue) {
                        is Int -> {
                            // For "abc" the values 0..3 show "a", "ab" and "abc". Value 3 has no
                            // character, so init re-reads the text instead.
                            if (mText?.getOrNull(value) != null) {
                                setText(String(mText?.copyOfRange(0, value + 1) ?: CharArray(0)))
                            } else {
                                init()
                            }
                        }
                    }
                }
            }
        }
        return mAnimator?.apply {
            setIntValues(0, length)
            // An empty text gives a zero duration.
            duration = length * 500L
        }
    }
}
