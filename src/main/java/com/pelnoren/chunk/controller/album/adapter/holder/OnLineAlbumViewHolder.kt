/*
 * Binds one grid cell whose image is loaded from the entity's path as given, with a CheckBox shown
 * only when needShowBox is true. The box background follows the entity's isSelected flag. The box
 * carries the position under R.id.tag_0 and the entity under R.id.tag_1 for its check listener,
 * while the thumbnail carries the position for its click listener.
 */
package com.pelnoren.chunk.controller.album.adapter.holder

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.SquareImageView
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.party.R

class OnLineAlbumViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView){
        private val imageView: SquareImageView = itemView.findViewById(R.id.imageView)
        private val countView: CheckBox = itemView.findViewById(R.id.countView)
    fun onBind(info: LocalAlbumEntity, p: Int, needShowBox: Boolean, options: DisplayImageOptions, listener:CompoundButton.OnCheckedChangeListener, listener1: OnBaseClickListener) {
        ImageLoader.ins().displayImage(info.path, imageView, options)
        if (needShowBox){
            countView.visibility = View.VISIBLE
            if (info.isSelected){
                countView.setBackgroundResource(R.drawable.partyalbum_edit_button_choose)

            }else{
                countView.setBackgroundResource(R.drawable.shape_solid_none_stroke_main_red_oval)

            }
        }else{
            countView.visibility = View.GONE
        }
        // Tags and the listener are set even when the box is hidden.
        countView.setTag(R.id.tag_0,p)
        countView.setTag(R.id.tag_1,info)
        countView.setOnCheckedChangeListener(listener)
        imageView.tag = p
        imageView.setOnClickListener(listener1)
    }

}
