/*
 * Binds one medal cell, setting its name, its level graphic, and the acquired date, which is
 * formatted as year-month-day into a string resource. The bound entity is stored as the root
 * view's tag and the shared click listener is attached to the root. The listener can therefore
 * read the tapped medal from the clicked view's tag.
 */
package com.pelnoren.chunk.controller.activity.users.medal.ohter.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.party.R

class MedalWallOtherAdapterHolder(itemView: View,
                                  val mClickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {

    private val medalWallOtherAdapter_wallIcon: MedalWallView = itemView.findViewById(R.id.medalWallOtherAdapter_wallIcon)

    private val medalWallOtherAdapter_wallName: BaseTextView = itemView.findViewById(R.id.medalWallOtherAdapter_wallName)

    private val medalWallOtherAdapter_wallTime: BaseTextView = itemView.findViewById(R.id.medalWallOtherAdapter_wallTime)

    private val medalWallOtherAdapter_root: View = itemView.findViewById(R.id.medalWallOtherAdapter_root)

    fun onBind(medalWallsEntity: MedalWallsEntity) {
        medalWallOtherAdapter_wallName.text = medalWallsEntity.name
        medalWallOtherAdapter_wallIcon.setLevel(medalWallsEntity)
        // acquiredTime is formatted with the yyyy_MM_dd pattern and placed into the
        // dress_collection_obtain_time string.
        medalWallOtherAdapter_wallTime.text = medalWallOtherAdapter_wallTime.resources.getString(R.string.dress_collection_obtain_time, TimeFormat.getTime(medalWallsEntity.acquiredTime, TimeFormat.Pattern.yyyy_MM_dd))
        // The tag is reset on every bind, so a recycled holder always reports the entity of its
        // current row when clicked.
        medalWallOtherAdapter_root.tag = medalWallsEntity
        medalWallOtherAdapter_root.setOnClickListener(mClickListener)
    }
}
