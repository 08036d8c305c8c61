/*
 * Lists selected LocalAlbumEntity items, each with its own delete control. All rows share one
 * click listener that branches on the id of the clicked view. A click on imageView passes the
 * view's Int tag to OnOperationClickListener.see. A click on closeView passes the view's
 * LocalAlbumEntity tag to delete. setAlbumsData replaces the list and then calls notify with the
 * previous count.
 */
package com.pelnoren.chunk.controller.album.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.album.adapter.holder.LocalAlbumBottomViewHolder
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.listener.OnOperationClickListener
import com.pelnoren.party.R

class LocalAlbumBottomAdapter(
    val context: Context,
    var click: OnOperationClickListener
) : BaseRecyclerViewAdapter<LocalAlbumBottomViewHolder>() {
    private var info: ArrayList<LocalAlbumEntity> = ArrayList()

    /**
     * Same settings as the other local adapters: a placeholder for damaged images, EXIF
     * orientation applied, and no disk cache.
     */
    private var options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.me_album_damage)
        .considerExifParams(true)
        .cacheOnDisk(false)
        .setDuplicateLoadUriToDisplay(false)
        .build()
    private var mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // The two views carry different kinds of tag, an Int position on the image and the
            // entity on the close view, so each branch checks its own type and ignores a mismatch.
            when (v?.id) {
                R.id.imageView -> {
                    val chunkTag = v?.tag
                    if (chunkTag is Int) {
                        click.see(chunkTag)
                    }
                }
                R.id.closeView ->{
                    val chunkTag = v?.tag
                    if (chunkTag is LocalAlbumEntity) {
                        click.delete(chunkTag)
                    }
                }
            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalAlbumBottomViewHolder {
        val layoutview: View =
            LayoutInflater.from(context).inflate(R.layout.local_album_bottom_item_layout, parent, false)
        return LocalAlbumBottomViewHolder(layoutview)
    }

    override fun getItemCount(): Int {
        return info.size
    }

    /**
     * Each row gets its position and the shared listener; this adapter passes no mode value.
     */
    override fun onBindViewHolder(mHeaderHolder: LocalAlbumBottomViewHolder, position: Int) {
        val obj = info[position]
        mHeaderHolder.onBind(
            obj,
            position,
            options,
            mOnBaseClickListener
        )
    }

    /**
     * 设置本地观察数据
     */
    fun setAlbumsData(
        info: ArrayList<LocalAlbumEntity>
    ) {
        // The count is captured before clear() so notify can compare the old size with the new
        // one.
        val oldItemCount = itemCount
        this.info.clear()
        // An empty input leaves the list empty, so the adapter then shows no rows.
        if (info.size != 0) {
            this.info.addAll(info)
        }
        notify(oldItemCount)
    }


}
