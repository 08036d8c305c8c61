package com.pelnoren.chunk.controller.activity.voicechat.singerduel.match

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the style cards of the match dialogs apart: each card gets half the spacing on every
 * side, so neighbouring cards stand a full spacing apart whichever way the list runs.
 */
class SingerDuelMatchItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = spacing / 2
        outRect.set(half, half, half, half)
    }
}
