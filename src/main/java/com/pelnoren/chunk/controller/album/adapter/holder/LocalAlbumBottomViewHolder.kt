/*
 * Binds one image of a bottom strip: a close button and a square thumbnail. Both views share one
 * click listener but carry different tags: the close view holds the LocalAlbumEntity and the
 * thumbnail holds its adapter position, so the listener can tell them apart by tag. The thumbnail
 * address is built from the entity's media id or file path and handed to ImageLoader with the
 * given options.
 */
package com.pelnoren.chunk.controller.album.adapter.holder

import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.SquareImageView
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.party.R

import java.io.File

class LocalAlbumBottomViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
    private val closeView : ImageView = itemView.findViewById(R.id.closeView)
    private val imageView : SquareImageView = itemView.findViewById(R.id.imageView)
    fun onBind(info: LocalAlbumEntity, p: Int, options : DisplayImageOptions, click: OnBaseClickListener) {
        closeView.setOnClickListener(click)
        closeView.tag = info
        imageView.tag = p
        imageView.setOnClickListener(click)
        var imageUri: String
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

}
