package com.pelnoren.chunk.app.widget

import android.content.Context
import android.graphics.Canvas
import android.text.SpannableStringBuilder
import android.util.AttributeSet

import com.pelnoren.chunk.app.base.BaseTextView

/**
 * 设置这个view前必须先调用 @see  setOriginalText(text: CharSequence)
 */
class SpannableTextView : BaseTextView {
    private var mText: CharSequence = ""

    constructor(context: Context?) : this(context, null, 0)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 设置原始文本，用于处理超出行数显示为...
     */
    fun setOriginalText(text : CharSequence){
        this.mText = text
    }

    /**
     * Each draw rebuilds the shown text from mText, so text set through setText is overwritten
     * here.
     */
    override fun onDraw(canvas: Canvas?) {

        val mText = this.mText  // 原始文本

        // lineCount comes from the current layout; if the text fills maxLines or more, it is cut
        // to the first 11 characters plus "...".
        // 直接截取 11 的字符串，多种字体不好计算
        val cutText = SpannableStringBuilder()
                .append(mText.subSequence(0, minOf(11, mText.length)))
                .append("...")
        val shown = text.toString()
        val newText = if (shown == cutText.toString()) {
            text
        } else if (shown != mText.toString() || layout.lineCount < maxLines){
            this.mText
        }else{
            cutText
        }
        // Setting text while drawing asks for another layout pass.
        if (newText.toString() != shown) {
            text = newText
        }
        super.onDraw(canvas)
    }
}
