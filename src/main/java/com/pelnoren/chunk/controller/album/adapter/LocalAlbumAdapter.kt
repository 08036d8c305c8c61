/*
 * Shows a list of LocalAlbumEntity items, each bound together with a mode value, its position,
 * shared image options and two shared listeners. setAlbumsData replaces the whole list and the
 * mode, then calls the base adapter's notify with the old count. Item clicks reach
 * OnChoiceClickListener.onClickItem with the Int tag of the clicked view. Check changes reach
 * choice with the entity stored under tag_0.
 */
package com.pelnoren.chunk.controller.album.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.album.adapter.holder.LocalAlbumViewHolder
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.listener.OnChoiceClickListener
import com.pelnoren.party.R

class LocalAlbumAdapter(
    val context: Context,
    var click: OnChoiceClickListener
) : BaseRecyclerViewAdapter<LocalAlbumViewHolder>() {
    /**
     * This list is owned by the adapter; it is refilled only through setAlbumsData.
     */
    private var info: ArrayList<LocalAlbumEntity> = ArrayList()
    private var formType = 0

    /**
     * A failed load shows me_album_damage, EXIF orientation is applied, and nothing is cached on
     * disk.
     */
    private val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.me_album_damage)
        .considerExifParams(true)
        .cacheOnDisk(false)
        .setDuplicateLoadUriToDisplay(false)
        .build()
    /**
     * One instance is shared by every holder; a click on a view without an Int tag is ignored.
     */
    private var mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val tag = v?.tag
            if (tag is Int) {
                click.onClickItem(tag)
            }

        }

    }
    /**
     * Shared by every row; a change on a view without a LocalAlbumEntity under tag_0 is ignored.
     */
    private var mOnCheckedChangeListener : CompoundButton.OnCheckedChangeListener = CompoundButton.OnCheckedChangeListener { view, isChecked ->
        val chunkTag = view.getTag(R.id.tag_0)
        if (chunkTag is LocalAlbumEntity) {
            click.choice(chunkTag, isChecked)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalAlbumViewHolder {
        val layoutview: View =
            LayoutInflater.from(context).inflate(R.layout.local_albun_item_layout, parent, false)
      return LocalAlbumViewHolder(layoutview)
    }

    override fun getItemCount(): Int {
        return info.size
    }

    override fun onBindViewHolder(mHeaderHolder: LocalAlbumViewHolder, position: Int) {
        val obj = info[position]
        mHeaderHolder.onBind(
            obj,
            formType,
            position,
            options,
            mOnCheckedChangeListener,
            mOnBaseClickListener
        )
    }

    /**
     * 设置本地观察数据
     */
    fun setAlbumsData(
        info: ArrayList<LocalAlbumEntity>,
        formType: Int
    ) {
        // The count is read before clear() so notify receives the size the list had before the
        // replacement.
        val oldItemCount = itemCount
        this.info.clear()
        if (info.size != 0) {
            // Entries are copied into this adapter's own list, so later changes to the caller's
            // list do not alter what is displayed.
            this.info.addAll(info)
        }
        // The new mode is stored before notify, so rows rebound after this call receive it.
        this.formType = formType
        notify(oldItemCount)
    }


}
