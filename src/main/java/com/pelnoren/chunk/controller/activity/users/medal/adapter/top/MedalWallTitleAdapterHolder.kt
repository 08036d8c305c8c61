/*
 * Binds a category entity to a plain text title row. The row shows the entity name, and selection
 * toggles the underline and switches the text between two colour resources. The new-content dot
 * follows hasNew(). The row root takes the entity as its tag and the shared click listener, so a
 * handler can read the tapped category from the view.
 */
package com.pelnoren.chunk.controller.activity.users.medal.adapter.top

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity
import com.pelnoren.party.R

class MedalWallTitleAdapterHolder(itemView: View, val mClickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView){
    private val medalWallActivity_text:BaseTextView = itemView.findViewById(R.id.medalWallActivity_text)
    private val medalWallActivity_light:View = itemView.findViewById(R.id.medalWallActivity_light)
    private val medalWallActivity_line:View = itemView.findViewById(R.id.medalWallActivity_line)
    private val medalWallActivity_root:View = itemView.findViewById(R.id.medalWallActivity_root)
    /**
     * Resolved once per holder on the first bind and reused on every later rebind.
     */
    private val color_ffeace: Int by lazy { ContextCompat.getColor(itemView.context, R.color.color_ffeace) }
    private val color_ffeace_50: Int by lazy { ContextCompat.getColor(itemView.context, R.color.color_ffeace_50) }

    fun onBind(wallCategoriesEntity: WallCategoriesEntity) {
        // INVISIBLE rather than GONE keeps the underline's space, so the row does not resize when
        // selection changes.
        medalWallActivity_line.visibility = if (wallCategoriesEntity.select()) {
            medalWallActivity_text.setTextColor(color_ffeace)
            View.VISIBLE
        } else {
            medalWallActivity_text.setTextColor(color_ffeace_50)
            View.INVISIBLE
        }

        medalWallActivity_light.visibility = if (wallCategoriesEntity.hasNew()) View.VISIBLE else View.INVISIBLE
        medalWallActivity_text.text = wallCategoriesEntity.name
        // The listener must implement View.OnClickListener, or this cast throws
        // ClassCastException.
        medalWallActivity_root.setOnClickListener(mClickListener as View.OnClickListener)
        medalWallActivity_root.tag = wallCategoriesEntity
    }
}
