/*
 * Two drawing hooks; the fading implementation needs onDraw to run before onDrawOver on the same
 * canvas.
 */
package com.pelnoren.chunk.app.lyric.view

import android.graphics.Canvas
import android.view.View

interface ItemDecoration {

    fun onDraw(canvas: Canvas, parent: View)

    fun onDrawOver(canvas: Canvas, parent: View)

}
