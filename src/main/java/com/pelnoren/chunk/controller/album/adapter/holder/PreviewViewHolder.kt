/*
 * Shows one LocalAlbumEntity full size in a preview list. The item view must itself be an
 * ImageClipView, since the cast below fails otherwise. The click listener and drag callback are
 * attached once at creation, so onBind only swaps the tag and the URI.
 */
package com.pelnoren.chunk.controller.album.adapter.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.widget.image.ImageClipView
import com.pelnoren.chunk.controller.activity.image.tools.ImageLookUpDragHelper
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity

class PreviewViewHolder(itemView: View,dragHelper:ImageLookUpDragHelper,clickListener : View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
    private val photoView : ImageClipView = itemView as ImageClipView
    init {
        photoView.setOnClickListener(clickListener)
        photoView.setImageDraggedLocationCallback(dragHelper)
    }
    fun onBind(info: LocalAlbumEntity) {
        itemView.tag = info
        photoView.setUri(info.uri)

    }

    fun resetDragState() {
        photoView.resetDragState()
    }


}
