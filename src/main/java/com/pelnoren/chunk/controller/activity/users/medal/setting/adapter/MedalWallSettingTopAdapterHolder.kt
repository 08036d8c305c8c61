/*
 * Draws one slot of the five-slot strip: either a medal with a visible delete button, or an empty
 * placeholder with the button hidden.
 */
package com.pelnoren.chunk.controller.activity.users.medal.setting.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.party.R

class MedalWallSettingTopAdapterHolder(itemView: View ,val click : OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {
    private val medalWallSettingTopAdapter_bg : MedalWallView = itemView.findViewById(R.id.medalWallSettingTopAdapter_bg)
    private val medalWallSettingTopAdapter_delete : ImageView = itemView.findViewById(R.id.medalWallSettingTopAdapter_delete)
    fun onBind(entity: SimpleMedalWallEntity?,position : Int) {
        // The delete button carries the slot position under R.id.tag_0 and the medal as its plain
        // tag, so the shared listener knows which medal to remove.
        entity?.apply {
            medalWallSettingTopAdapter_delete.visibility = View.VISIBLE
            medalWallSettingTopAdapter_delete.setOnClickListener(click)
            medalWallSettingTopAdapter_delete.setTag(R.id.tag_0,position)
            medalWallSettingTopAdapter_delete.tag = entity
            medalWallSettingTopAdapter_bg.setLevel(entity)
        }?:let {
            medalWallSettingTopAdapter_bg.setBackgroundResource(R.drawable.shape_solid_1f1d1a_stroke_none_radius_10dp)
            medalWallSettingTopAdapter_bg.setLevel(null)
            medalWallSettingTopAdapter_delete.visibility = View.GONE
        }
    }
}
