package com.pelnoren.chunk.app.widget.textview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.party.R

/**
 * Description:      ScaleTextSizeTextView 自动缩放字体大小的 TextView
 */

class ScaleTextSizeTextView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTextView(context, attrs, defStyleAttr) {

    /**
     * 设计图宽和高
     */
    private var _designWidth: Int = 0
    private var _designHeight: Int = 0

    /**
     * 设计图字号
     */
    private var _designTextSizePx: Int = 0

    /**
     * Scale last applied; 0 means none yet, so the first size change always sets the text size.
     */
    private var _curScale: Float = 0f

    init {
        initAttrs(context, attrs, defStyleAttr)
    }

    private fun initAttrs(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        // A null context leaves all design values at 0, which turns scaling off.
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.ScaleTextSizeTextView)
        _designWidth = 0
        _designHeight = 0
        _designTextSizePx = 0
        typedArray?.let {
            _designWidth = it.getDimensionPixelSize(R.styleable.ScaleTextSizeTextView_design_width, _designWidth)
            _designHeight = it.getDimensionPixelSize(R.styleable.ScaleTextSizeTextView_design_height, _designHeight)
            _designTextSizePx = it.getDimensionPixelSize(R.styleable.ScaleTextSizeTextView_design_text_size, _designTextSizePx)
        }
        typedArray?.recycle()


        //设置为设计图尺寸
        if (_designTextSizePx > 0) {
            // Starts at the design size until the view has a size to scale from.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, _designTextSizePx.toFloat())
        }
    }

    /**
     * @param w      This is the current width of this view.
     * @param h      This is the current height of this view.
     * @param oldw   This is the old width of this view.
     * @param oldh   This is the old height of this view.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

        // Without a design text size, the size set elsewhere is left unchanged.
        if (_designTextSizePx > 0) {
            // A missing design dimension counts as scale 1 on that axis.
            val scaleW = if (_designWidth == 0) 1f else w / _designWidth.toFloat()
            val scaleH = if (_designHeight == 0) 1f else h / _designHeight.toFloat()
            //取较小的
            var curScale = scaleW.coerceAtMost(scaleH)
            // Unchanged scale skips setTextSize, so a new size with the same ratio does not
            // trigger another layout.
            if (_curScale != curScale) {
                _curScale = curScale
                setTextSize(TypedValue.COMPLEX_UNIT_PX, _designTextSizePx * curScale)
            }
        }
    }
}
