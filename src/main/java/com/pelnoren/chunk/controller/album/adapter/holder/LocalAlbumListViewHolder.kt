/*
 * Binds one album row: its name, its image count and a cover thumbnail. The row view holds the
 * LocalAlbumListEntity as its plain tag and the adapter position under R.id.tag_0, so one listener
 * shared by all rows can read both. The cover is loaded through ImageLoader from a content or file
 * URI, and a placeholder drawable is shown when there is no usable cover.
 */
package com.pelnoren.chunk.controller.album.adapter.holder

import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.controller.album.info.LocalAlbumListEntity
import com.pelnoren.party.R

import java.io.File

class LocalAlbumListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val ivLocalAlbumNameView : BaseTextView = itemView.findViewById(R.id.ivLocalAlbumNameView)
    private val ivLocalAlbumCountView : BaseTextView = itemView.findViewById(R.id.ivLocalAlbumCountView)
    private val ivLocalAlbumAvatarView : ImageView = itemView.findViewById(R.id.ivLocalAlbumAvatarView)
    fun onBind(info: LocalAlbumListEntity, p: Int, options: DisplayImageOptions, onClickListener: View.OnClickListener?) {
        itemView.tag = info
        itemView.setTag(R.id.tag_0,p)
        // A null listener leaves the row with no click handler.
        itemView.setOnClickListener(onClickListener)
        ivLocalAlbumNameView.text = info.name
        // A null image list counts as zero images.
        val integer = info.images?.size ?: 0
        // The count is put into the image_unit string as text, so an album of 12 images passes
        // "12".
        ivLocalAlbumCountView.text = ivLocalAlbumCountView.context.getString(R.string.image_unit,integer.toString())
        val cover = info.cover
        // A null cover, or one with an empty path, skips loading and falls through to the
        // placeholder below.
        if (cover!=null&&!TextUtils.isEmpty(cover.path)){
            val imageUri:String
            // From Android 10 on, images with a known media id are loaded through the MediaStore content URI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!TextUtils.isEmpty(cover.id)) {
                    imageUri= Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + cover.id).toString()
                } else {
                    imageUri= "file://" + cover.path
                }
            } else {
                imageUri= "file://" + cover.path
            }
            ImageLoader.ins().displayImage(imageUri, ivLocalAlbumAvatarView, options)
        } else {
            // Setting the placeholder here also clears any thumbnail left over from a recycled
            // row.
            ivLocalAlbumAvatarView.setImageResource(R.drawable.notice_userprofile_placeholder_figure)
        }
    }

}
