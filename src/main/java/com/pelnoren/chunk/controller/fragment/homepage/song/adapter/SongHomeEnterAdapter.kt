/*
 * Shows the song home page entry tiles, turning each VoiceRoomItemEntity into one image tile whose
 * grid width comes from getSpanSize and whose tap opens the entity's link through WebIntent.
 * setData replaces the whole list, and the holder stores the entity as its image view's tag so the
 * single shared click listener can read it back. MIDDLE_IMAGE and BIG_IMAGE are shape codes that
 * both this adapter and its holder compare against VoiceRoomItemEntity.shape.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.entity.VoiceRoomItemEntity
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.party.R

internal const val MIDDLE_IMAGE = 1
internal const val BIG_IMAGE = 2

class SongHomeEnterAdapter : BaseRecyclerViewAdapter<SongHomeEnterAdapterHolder>() {
    private val entity = ArrayList<VoiceRoomItemEntity>()
    /**
     * One listener instance is handed to every holder; it acts only on the tile image view and
     * only when that view's tag is a VoiceRoomItemEntity.
     */
    private val click = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null && v.id == R.id.voiceRoomHomeFragmentAdapterHolder_imageView) {
                val tag = v.tag
                if (tag is VoiceRoomItemEntity) {
                    val builder = WebIntent.Builder(v.context).setData(tag.link)
                    val data = builder.getData()
                    // The practice-sing report is sent only when the link's parsed data has url
                    // "feed/accompany"; the page is opened in either case.
                    if (data?.optString("url") == "feed/accompany") {
                        XLogHelper.reportBusiness("songHomePracticeSing", "click", null);
                    }
                    builder.build().show()
                }

            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongHomeEnterAdapterHolder {
        return SongHomeEnterAdapterHolder(LayoutInflater.from(parent.context).inflate(R.layout.song_home_enter_item_layout, parent, false), click)
    }

    override fun getItemCount(): Int {
        return entity.size
    }

    override fun onBindViewHolder(holder: SongHomeEnterAdapterHolder, position: Int) {
        holder.onBind(entity[position])
    }

    /**
     * BIG_IMAGE takes 6 spans, MIDDLE_IMAGE 3 and any other shape 2, so a big tile is three times
     * as wide as a default one; a position outside the list is caught and also gives 2.
     */
    fun getSpanSize(position: Int): Int {
        return try {
            when (entity[position].shape) {
                BIG_IMAGE -> 6
                MIDDLE_IMAGE -> 3
                else -> 2
            }
        } catch (e: Exception) {
            2
        }
    }

    /**
     * The old count is read before clearing so notify receives the previous size; a null or empty
     * list leaves the adapter empty.
     */
    fun setData(item: ArrayList<VoiceRoomItemEntity>?) {
        val itemCount = itemCount
        entity.clear()
        if (item != null && item.size != 0) {
            entity.addAll(item)
        }
        notify(itemCount)
    }
}
