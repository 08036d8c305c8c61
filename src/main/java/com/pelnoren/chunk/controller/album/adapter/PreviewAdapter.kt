/*
 * Shows local album entities as preview pages, creating each holder with the shared drag helper
 * and one click listener. That listener sends every tap to onPhotoTap, whatever the view or
 * position. refresh replaces the list and treats null as empty.
 */
package com.pelnoren.chunk.controller.album.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.image.tools.ImageLookUpDragHelper
import com.pelnoren.chunk.controller.album.adapter.holder.PreviewViewHolder
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.listener.OnPreviewListener
import com.pelnoren.party.R

class PreviewAdapter(private val dragHelper: ImageLookUpDragHelper, private val click: OnPreviewListener) : BaseRecyclerViewAdapter<PreviewViewHolder>() {

    private var mAlbums = arrayListOf<LocalAlbumEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.preview_item_layout, parent, false)
        // mClickListener is set when the adapter is built, so it is already non-null here even
        // though it is declared below.
        return PreviewViewHolder(view, dragHelper, mClickListener)
    }

    override fun getItemCount(): Int {
        return mAlbums.size
    }

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
        getItem(position)?.apply {
            holder.onBind(this)
        }
    }

    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            click.onPhotoTap()
        }
    }

    fun refresh(albums: java.util.ArrayList<LocalAlbumEntity>?) {
        // The count is taken before clearing so notify gets the old size.
        val size: Int = itemCount
        mAlbums.clear()
        if (null != albums) {
            mAlbums.addAll(albums)
        }
        notify(size)
    }

    fun getItem(position: Int): LocalAlbumEntity? {
        // Out-of-range positions give null, and onBindViewHolder then skips the bind.
        return if (position >= 0 && mAlbums.size > position) mAlbums[position] else null
    }

}
