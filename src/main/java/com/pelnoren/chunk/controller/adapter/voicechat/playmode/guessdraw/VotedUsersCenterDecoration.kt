package com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.utils.DipPxConversion

/**
 * Spacing for the centred single-row voter list: every voter after the first is moved away from
 * the previous one, so the wrap-content row stays centred as a whole.
 */
class VotedUsersCenterDecoration(
    private val holder: GuessDrawWorkDetailAdapter.ViewHolder
) : RecyclerView.ItemDecoration() {
    private val space: Int by lazy {
        DipPxConversion.dip2px(holder.itemView.context, 8f)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position > 0) {
            outRect.left = space
        } else {
            outRect.left = 0
        }
    }
}
