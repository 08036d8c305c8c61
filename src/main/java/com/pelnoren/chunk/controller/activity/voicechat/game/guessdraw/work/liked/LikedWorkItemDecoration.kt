/*
 * Lays out and decorates the liked-works list. Every item gets the same horizontal inset on both
 * sides, and a dashed line is drawn at the bottom of every other item. Each line is built in one
 * reused Path from alternating dashes and gaps, both 3 dp long, and stroked with a 1 dp paint.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.work.liked

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

class LikedWorkItemDecoration internal constructor(val context: Context) : RecyclerView.ItemDecoration() {
    private val space32: Int by lazy {
        context.getResources().getDimensionPixelOffset(R.dimen.design_space_32)
    }

    private val paint: Paint
    private val mDashLineWidth: Int by lazy {
        DipPxConversion.dip2px(3f)
    }
    private val mDashLineSpace: Int by lazy {
        DipPxConversion.dip2px(3f)
    }
    private var mDashPath: Path = Path()

    init {
        paint = Paint()
        paint.setStyle(Paint.Style.STROKE)
        paint.setColor(ContextCompat.getColor(context, R.color.design_15b))
        paint.setStrokeWidth(DipPxConversion.dip2px(1f).toFloat())
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.left = space32
        outRect.right = space32
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // Subtracting one leaves the last attached child without a line, and the even-index check
        // then draws under children 0, 2, 4 and so on.
        val count = parent.getChildCount() - 1
        for (i in 0 until count) {
            if (i % 2 != 0) {
                continue
            }
            val childAt = parent.getChildAt(i)
            val startX = childAt.getLeft()
            // The line ends as far from the right edge as it starts from the left.
            val endX = parent.getWidth() - childAt.getLeft()
            val y = childAt.getBottom().toFloat()

            mDashPath.reset()
            mDashPath.moveTo(startX.toFloat(), y)
            var currentX = startX.toFloat()
            while (currentX < endX) {
                // The min clips the final dash. With 9 px dashes and gaps, startX 100 and endX 122
                // give dashes 100–109 and 118–122, and then currentX 131 ends the loop.
                val temp = currentX + Math.min(mDashLineWidth.toFloat(), endX - currentX)
                mDashPath.lineTo(temp, y)
                currentX = temp + mDashLineSpace
                mDashPath.moveTo(currentX, y)
            }
            c.drawPath(mDashPath, paint)
        }

    }
}
