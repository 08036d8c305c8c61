/*
 * Lists selectable praise titles in a RecyclerView; a tap on a row's title view reports that row's
 * entity to the Listener given at construction. One click listener is shared by all rows and finds
 * the entity through the R.id.tag_0 tag set in bind.
 */
package com.pelnoren.chunk.controller.adapter.roomsub

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.textview.UserTitle
import com.pelnoren.chunk.model.guess.song.BasePraiseTitleEntity
import com.pelnoren.party.R

class GuessSongUserTitleAdapter(
    context: Context,
    private val listener: Listener?
) : BaseRecyclerViewAdapter<GuessSongUserTitleAdapter.UserTitleViewHolder>() {

    private val data = mutableListOf<BasePraiseTitleEntity>()
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Reading the entity from the tag at click time means a recycled holder reports what it is
     * bound to now, not what it held when the listener was attached.
     */
    private val clickListener: OnBaseClickListener = object : OnBaseClickListener() {

        override fun onBaseClick(v: View?) {
            v?.let {
                when (it.id) {
                    R.id.tvName -> {
                        val tag = it.getTag(R.id.tag_0)
                        if (tag is BasePraiseTitleEntity) {
                            listener?.onChoose(tag)
                        }
                    }
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserTitleViewHolder {
        val view = layoutInflater.inflate(
            R.layout.guess_song_result_activity_usertitle_item_choose_layout,
            parent, false
        )
        return UserTitleViewHolder(view, clickListener)
    }

    override fun onBindViewHolder(holder: UserTitleViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int = data.size

    /**
     * Copies the list into internal storage and passes the old count to the base class's notify.
     */
    fun updateData(entityList: List<BasePraiseTitleEntity>) {
        val count = itemCount
        data.clear()
        data.addAll(entityList)
        notify(count)
    }

    interface Listener {
        fun onChoose(entity: BasePraiseTitleEntity)
    }

    class UserTitleViewHolder(
        contentView: View,
        clickListener: OnBaseClickListener
    ) : RecyclerView.ViewHolder(
        contentView
    ) {
        val tvName: UserTitle? = contentView.findViewById(R.id.tvName)

        /**
         * The listener is attached once per holder; only the tag changes between binds.
         */
        init {
            tvName?.setOnClickListener(clickListener)
        }

        fun bind(entity: BasePraiseTitleEntity?) {
            tvName?.let {
                if (entity != null) {
                    it.setTag(R.id.tag_0, entity)
                    it.text = entity.name
                    it.setStyle(2, entity.praiseTemplateId)
                } else {
                    // Clearing the tag makes a later tap on this row do nothing, since the click
                    // handler forwards only BasePraiseTitleEntity tags.
                    it.setTag(R.id.tag_0, null)
                    it.text = null
                }
            }
        }
    }
}
