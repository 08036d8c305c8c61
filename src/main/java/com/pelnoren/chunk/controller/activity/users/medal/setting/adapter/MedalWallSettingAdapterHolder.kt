/*
 * Binds one medal wall entry to a row: it sets the name, draws the medal icon locked or unlocked
 * by acquiredTime, and sets a highlight background when the entry is selected. It also attaches
 * the shared click listener to the root and stores the entry and its position there as tags.
 */
package com.pelnoren.chunk.controller.activity.users.medal.setting.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.party.R

class MedalWallSettingAdapterHolder(itemView: View ,val click : OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {
    private val medalWallSettingAdapter_wallIcon : MedalWallView = itemView.findViewById(R.id.medalWallSettingAdapter_wallIcon)
    private val medalWallSettingAdapter_wallName : BaseTextView = itemView.findViewById(R.id.medalWallSettingAdapter_wallName)
    private val medalWallSettingAdapter_root = itemView.findViewById<View>(R.id.medalWallSettingAdapter_root)
    /**
     * A null entry leaves the row untouched.
     */
    fun onBind(entity: MedalWallsEntity?,position: Int) {
        entity?.apply {
            medalWallSettingAdapter_wallName.text = this.name
            // medals not yet acquired are shown in their locked state
            if (this.acquiredTime == 0L) {
                medalWallSettingAdapter_wallIcon.setLevel(this as SimpleMedalWallEntity, false)
            } else {
                medalWallSettingAdapter_wallIcon.setLevel(this as SimpleMedalWallEntity)
            }
            // The entry goes in the plain tag and the position under R.id.tag_0, so the shared
            // listener can tell which row was clicked.
            medalWallSettingAdapter_root.also {
                it.setOnClickListener(click)
                it.tag = this
                it.setTag(R.id.tag_0,position)
            }
            if(this.select()) {
                medalWallSettingAdapter_root.setBackgroundResource(R.drawable.grab_choosestyle_img_marquee)
            } else {
                medalWallSettingAdapter_root.setBackgroundResource(0)
            }
        }
    }
}
