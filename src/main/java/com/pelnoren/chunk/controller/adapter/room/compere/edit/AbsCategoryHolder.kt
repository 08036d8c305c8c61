/*
 * Base type for holders of category rows in the edit grid; subclasses fill their view from a
 * position and a category entity.
 */
package com.pelnoren.chunk.controller.adapter.room.compere.edit

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity

abstract class AbsCategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
    internal abstract fun bind(position: Int, category: CompereBGSCategoryEntity)
}
