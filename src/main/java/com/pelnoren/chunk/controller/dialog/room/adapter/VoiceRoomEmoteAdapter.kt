/*
 * Lists emotes, each as a cover image with a name resolved through LangManager, and reports taps
 * to a single OnItemClickListener. setList replaces the adapter's own copy of the entries. Every
 * holder registers the same click listener when it is created. bind stores the entity as the row's
 * tag, and the listener reads that tag back and forwards the entity.
 */
package com.pelnoren.chunk.controller.dialog.room.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.model.emotes.EmoteEntity
import com.pelnoren.party.R

class VoiceRoomEmoteAdapter : RecyclerView.Adapter<VoiceRoomEmoteAdapter.EmoteViewHolder>() {
    private val list = mutableListOf<EmoteEntity>()

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen; null or empty input leaves the list empty.
     */
    fun setList(list: List<EmoteEntity>?) {
        this.list.clear()
        if (!list.isNullOrEmpty()) {
            this.list.addAll(list)
        }
        // The whole data set is signalled as changed, so rows past the end of a shorter list
        // are dropped as well.
        notifyDataSetChanged()
    }

    private var mItemClickListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmoteViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_emote, parent, false)
        return EmoteViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Returns null for a position outside the list, in which case bind returns without touching
     * the row.
     */
    private fun getItem(position: Int) = list.getOrNull(position)
    override fun onBindViewHolder(holder: EmoteViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class EmoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivEmote: ImageView = itemView.findViewById(R.id.ivEmote)
        private val tvEmote: BaseTextView = itemView.findViewById(R.id.tvEmote)

        /**
         * mOptions and onClickListener are adapter properties initialized at construction, so they
         * already exist by the time any holder is created.
         */
        init {
            itemView.setOnClickListener(onClickListener)
        }

        fun bind(entity: EmoteEntity?) {
            entity ?: return
            tvEmote.text = LangManager.instance().findValidText(entity.name)
            ImageLoader.ins().displayImage(entity.cover, ivEmote, mOptions)
            itemView.tag = entity
        }
    }

    private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_icn_default01_100)
        .setDuplicateLoadUriToDisplay(false).build()

    /**
     * A tap on a row without an EmoteEntity tag, or before setOnItemClickListener has been called,
     * does nothing.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            (v.tag as? EmoteEntity)?.let { entity ->
                mItemClickListener?.onItemClickListener(entity)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClickListener(entity: EmoteEntity)
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mItemClickListener = onItemClickListener
    }
}
