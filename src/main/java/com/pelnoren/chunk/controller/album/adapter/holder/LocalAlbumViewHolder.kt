/*
 * Binds one cell of the local image grid: a square thumbnail and a CheckBox that shows the image's
 * pick order. The holder is itself a LocalAlbumEntityBinder. onBind subscribes it to the entity's
 * UPDATE_NUMBER_STATE changes, and the entity then reports the selection index through
 * onUpdateNumberStateChanged. Because holders are recycled, each onBind first drops the previous
 * subscription.
 */
package com.pelnoren.chunk.controller.album.adapter.holder

import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.widget.SquareImageView
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.party.R

import java.io.File

class LocalAlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),LocalAlbumEntity.LocalAlbumEntityBinder {
    private val imageView: SquareImageView = itemView.findViewById(R.id.imageView)
    private val countView: CheckBox = itemView.findViewById(R.id.countView)
    private var bind: DataBindingSubscription? = null

    fun onBind(info: LocalAlbumEntity, formType:Int, p: Int, options: DisplayImageOptions, listener:CompoundButton.OnCheckedChangeListener, listener1: OnBaseClickListener) {
        // Without this unbind, a recycled cell would keep receiving number updates from the entity
        // it showed before.
        bind?.unbind()
        bind = null
        // Form types that do not allow picking images hide the selection box
        when(formType){
            // Both hidden groups, 1, 2, 11 and 13 to 16, leave bind null, so their cells get no
            // number updates.
            1,2,11->{
                countView.visibility = View.GONE
            }
            13,
            14,
            15,
            16->{
                countView.visibility = View.GONE
            }
            else->{
                countView.visibility = View.VISIBLE
                // The subscription is kept in bind so the next onBind can release it.
                bind = info.bind(LocalAlbumEntity.UPDATE_NUMBER_STATE,this,true)
                // The check listener can read the entity from R.id.tag_0 on the box.
                countView.setTag(R.id.tag_0,info)
                countView.setOnCheckedChangeListener(listener)
            }
        }
        // The thumbnail carries its adapter position as its tag for the shared click listener.
        imageView.tag = p
        imageView.setOnClickListener(listener1)
        itemView.tag = info
        val imageUri: String
        // From Android 10 on, images with a known media id are loaded through the MediaStore content URI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!TextUtils.isEmpty(info.id)) {
                imageUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + info.id).toString()
            } else {
                imageUri = "file://" + info.path
            }
        } else {
            imageUri = "file://" + info.path
        }
        ImageLoader.ins().displayImage(imageUri, imageView, options)
    }

    override fun onUpdateNumberStateChanged(selectIndex: Int) {
        // An index of zero or below means not picked, so the box shows no text and an oval
        // outline; an index of 3 shows "3" on the other outline.
        if (selectIndex<=0){
            countView.text = ""
            countView.setBackgroundResource(R.drawable.shape_solid_none_stroke_main_red_oval)
        }else{
            countView.text = selectIndex.toString()
            countView.setBackgroundResource(R.drawable.shape_solid_none_stroke_main_red)
        }
    }
}
