/*
 * Shows LocalAlbumListEntity rows, one per entry in a list held by the adapter. The caller's
 * View.OnClickListener is handed straight to each holder, so click handling depends entirely on
 * that listener. setAlbumsData replaces the list and then calls the base notify with the previous
 * count.
 */
package com.pelnoren.chunk.controller.album.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.album.adapter.holder.LocalAlbumListViewHolder
import com.pelnoren.chunk.controller.album.info.LocalAlbumListEntity
import com.pelnoren.party.R

class LocalAlbumListAdapter(
    val context: Context,
    var click: View.OnClickListener
) : BaseRecyclerViewAdapter<LocalAlbumListViewHolder>() {
    private var info: ArrayList<LocalAlbumListEntity> = ArrayList()

    /**
     * A damaged-image placeholder, EXIF-aware decoding and no disk caching, matching the other
     * local album adapters.
     */
    private val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.me_album_damage)
        .considerExifParams(true)
        .cacheOnDisk(false)
        .setDuplicateLoadUriToDisplay(false)
        .build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalAlbumListViewHolder {
        val layoutview: View =
            LayoutInflater.from(context).inflate(R.layout.local_albun_list_item_layout, parent, false)
        return LocalAlbumListViewHolder(layoutview)
    }

    override fun getItemCount(): Int {
        return info.size
    }

    override fun onBindViewHolder(mHeaderHolder: LocalAlbumListViewHolder, position: Int) {
        val obj = info[position]
        // Unlike the sibling adapters, no wrapping listener is used here; the caller's listener
        // receives the raw view.
        mHeaderHolder.onBind(
            obj,
            position,
            options,
            click
        )
    }

    /**
     * 设置本地观察数据
     */
    fun setAlbumsData(
        info: ArrayList<LocalAlbumListEntity>
    ) {
        // The size is read before clear(), so notify gets the count from before the change.
        val oldItemCount = itemCount
        this.info.clear()
        // Without a size check, an empty input simply leaves the list empty.
        this.info.addAll(info)
        notify(oldItemCount)
    }


}
