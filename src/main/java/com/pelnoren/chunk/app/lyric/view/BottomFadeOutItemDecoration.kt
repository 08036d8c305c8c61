/*
 * Fades a view's content to transparent over its bottom mGradualHeight pixels. onDraw saves an
 * offscreen layer the size of the parent so the content is drawn into it. onDrawOver then paints a
 * vertical black-to-transparent gradient with DST_IN, which keeps each content pixel only as far
 * as the gradient is opaque, and restores the layer. Both calls must run in that order on one
 * canvas, since mSavedLayerId and the shared paint carry state from one to the other.
 */
package com.pelnoren.chunk.app.lyric.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.Xfermode
import android.view.View

class BottomFadeOutItemDecoration(private val mGradualHeight: Int) : ItemDecoration {

    private var mHeight: Int = 0
    private var mShader: LinearGradient? = null
    private var mSavedLayerId: Int = 0

    private val mPaint: Paint by lazy { Paint() }
    private val mXfermode: Xfermode by lazy { PorterDuffXfermode(PorterDuff.Mode.DST_IN) }

    override fun onDrawOver(canvas: Canvas, parent: View) {
        mPaint.xfermode = mXfermode
        canvas.drawRect(0f, 0f, parent.width.toFloat(), parent.height.toFloat(), mPaint)
        canvas.restoreToCount(mSavedLayerId)
    }

    override fun onDraw(canvas: Canvas, parent: View) {
        buildShader(parent.height)
        mPaint.xfermode = null
        mSavedLayerId = canvas.saveLayer(0f, 0f, parent.width.toFloat(), parent.height.toFloat(), mPaint)
    }

    private fun buildShader(height: Int) {
        // The gradient is rebuilt only when the height changes. The middle stop is where fading
        // begins: with height 1000 and mGradualHeight 200 it is 1 - 0.2 = 0.8, so rows 0 to 800
        // stay opaque and rows 800 to 1000 fade out.
        if (mShader == null || height != mHeight) {
            mHeight = height
            mShader = LinearGradient(
                    0f,
                    0f,
                    0f,
                    mHeight.toFloat(),
                    intArrayOf(Color.BLACK, Color.BLACK, Color.TRANSPARENT),
                    floatArrayOf(0f, 1 - mGradualHeight * 1f / mHeight, 1f),
                    Shader.TileMode.CLAMP)

            mPaint.shader = mShader
        }
    }

}
