/*
 * Wraps a row view that has no fields and no bind step.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class NonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
