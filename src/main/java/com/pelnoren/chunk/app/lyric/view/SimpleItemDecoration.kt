/*
 * Fades the parent view's content toward transparency at its top and bottom edges. onDraw opens an
 * offscreen layer over the whole view and keeps a vertical gradient on the shared paint,
 * rebuilding it only when the height changes. The content is then drawn into that layer.
 * onDrawOver paints the gradient over it with DST_IN and restores the layer through the saved id,
 * so onDraw must run first on the same canvas.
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

class SimpleItemDecoration(private val mGradualHeight: Int) : ItemDecoration {

    private var mShader: LinearGradient? = null
    private var mHeight = 0
    private var mSavedLayerId = 0
    private val mPaint: Paint by lazy { Paint() }
    private val mXfermode: Xfermode by lazy { PorterDuffXfermode(PorterDuff.Mode.DST_IN) }

    override fun onDrawOver(canvas: Canvas, parent: View) {
        // DST_IN keeps the content scaled by the gradient's alpha, so the transparent ends erase
        // it and the opaque middle leaves it intact.
        mPaint.xfermode = mXfermode
        canvas.drawRect(0f, 0f, parent.width.toFloat(), parent.height.toFloat(), mPaint)
        canvas.restoreToCount(mSavedLayerId)
    }

    override fun onDraw(canvas: Canvas, parent: View) {
        buildShader(parent.height)
        // The saveLayer paint's xfermode is applied when the layer is restored, so the DST_IN left
        // over from the previous onDrawOver has to be cleared first.
        mPaint.xfermode = null
        mSavedLayerId = canvas.saveLayer(0f, 0f, parent.width.toFloat(), parent.height.toFloat(), mPaint)
    }

    private fun buildShader(height: Int) {
        if (mShader == null || height != mHeight) {
            mHeight = height
            // With mGradualHeight 50 and a height of 500 the ratio is 0.1, so the stops fall at 0,
            // 0.1, 0.9 and 1.
            val heightRatio = mGradualHeight * 1.0f / mHeight
            // Only the alpha of these colors matters under DST_IN.
            val colors = intArrayOf(Color.TRANSPARENT, -0x1000000, -0x1000000, Color.TRANSPARENT)
            val positions = floatArrayOf(0f, heightRatio, 1 - heightRatio, 1f)
            mShader = LinearGradient(
                    0f,
                    0f,
                    0f,
                    mHeight.toFloat(),
                    colors,
                    positions,
                    Shader.TileMode.CLAMP)
            mPaint.shader = mShader
        }
    }
}
