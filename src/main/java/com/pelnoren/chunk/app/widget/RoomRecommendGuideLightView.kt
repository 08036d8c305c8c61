/*
 * Draws a full-size overlay in mongoliaColor with rounded-rectangle windows cut into it. Callers
 * set the colour, queue rects with addPath (in this view's coordinates), then call startDraw to
 * request a redraw. Paths build up across calls until resetPath clears them.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View

/**
 * 包厢引导气泡的透光view
 */
class RoomRecommendGuideLightView : View {
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mongoliaColor: Int = 0
    private val pathList: MutableList<PathEntity> = mutableListOf()

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    }

    fun setMongoliaColor(color: Int) {
        mongoliaColor = color
    }

    fun addPath(left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float, color: Int) {
        val path = Path()
        path.addRoundRect(left, top, right, bottom, rx, ry, Path.Direction.CW)
        val pathEntity = PathEntity(path, color)
        pathList.add(pathEntity)
    }

    //清除路径
    fun resetPath() {
        pathList.clear()
    }

    fun startDraw() {
        // Uses postInvalidate, so it can be called off the UI thread.
        postInvalidate()
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        if (canvas == null) {
            return
        }
        // The offscreen layer makes SRC_OUT combine each path only with the overlay, not with
        // content beneath the view. With an opaque overlay each path becomes a fully transparent
        // hole; with a translucent one, the path colour shows scaled by the overlay's remaining
        // transparency.
        val count = canvas.saveLayer(null, null)
        canvas.drawColor(mongoliaColor)
        paint.apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
            style = Paint.Style.FILL
        }
        if (pathList.size > 0) {
            pathList.forEachIndexed { _, pathEntity ->
                paint.color = pathEntity.color
                canvas.drawPath(pathEntity.path, paint)
            }
        }
        paint.xfermode = null
        canvas.restoreToCount(count)
    }

    class PathEntity(var path: Path, var color: Int)
}
