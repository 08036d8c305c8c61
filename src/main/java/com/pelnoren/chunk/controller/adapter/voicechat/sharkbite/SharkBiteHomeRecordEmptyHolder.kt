/*
 * Resizes an empty placeholder row to the given height, and writes the layout params only when the
 * view has them and the height differs.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import android.view.View

class SharkBiteHomeRecordEmptyHolder(itemView: View) : SharkBiteHomeRecordHolder(itemView) {

    fun bind(height: Int) {
        val layoutParams = itemView.layoutParams
        if (layoutParams != null && layoutParams.height != height) {
            layoutParams.height = height
            itemView.layoutParams = layoutParams
        }
    }
}
