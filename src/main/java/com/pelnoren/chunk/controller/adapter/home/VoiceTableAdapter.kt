/*
 * Shows a row of room-tag tabs and keeps one highlighted index that only onPageSelected moves; a
 * tap does not change it. Every holder's root view gets one shared click listener, which forwards
 * the clicked view's tag to onItemClickListener when that tag is an Int. setData replaces the
 * whole list and passes notify the item count from before the clear. selectedPosition starts at
 * -1, so no tab is highlighted until a page is selected.
 */
package com.pelnoren.chunk.controller.adapter.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.guess.VoiceRoomTagsEntity
import com.pelnoren.party.R

class VoiceTableAdapter : BaseRecyclerViewAdapter<VoiceTableAdapter.VoiceTableViewHolder>() {
    private val mData: MutableList<VoiceRoomTagsEntity> = mutableListOf()
    /**
     * -1 means nothing is selected, and getSelectTag then returns null because getItem rejects
     * that index.
     */
    var selectedPosition = -1
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoiceTableViewHolder {
        return VoiceTableViewHolder(
            mOnBaseClickListener,
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.song_home_recycler_view_tag_adapter_layout,
                    parent,
                    false
                )
        )
    }

    override fun onBindViewHolder(holder: VoiceTableViewHolder, position: Int) {
        // Only the row whose position equals selectedPosition binds as selected, so at most one
        // tab is highlighted.
        holder.onBind(mData[position], selectedPosition == position)
    }

    /**
     * Returns null for any index outside the list, such as -1 or size, instead of throwing.
     */
    fun getItem(position: Int): VoiceRoomTagsEntity? {
        return if (position in mData.indices) {
            mData[position]
        } else null
    }

    fun getSelectTag(): VoiceRoomTagsEntity? {
        return getItem(selectedPosition)
    }

    /**
     * Linear scan that returns the first index whose tagId matches, or -1 when none does; with
     * tags [5, 9, 9], findTag(9) gives 1.
     */
    fun findTag(tagId: Int): Int {
        mData.forEachIndexed { index, item ->
            if (item.tagId == tagId) {
                return index
            }
        }
        return -1
    }

    fun setData(data: Collection<VoiceRoomTagsEntity>?) {
        // The count must be read before the clear, because itemCount reads mData.size and would be
        // 0 afterwards.
        val itemCount = itemCount
        mData.clear()
        // A null collection leaves the list empty.
        data?.let { mData.addAll(it) }
        notify(itemCount)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    class VoiceTableViewHolder(mOnBaseClickListener: OnBaseClickListener, itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val tabLayout: LinearLayoutCompat =
            itemView.findViewById(R.id.tabLayout)
        private val tagView: BaseTextView = itemView.findViewById(R.id.tagView)
        private val tagIcon: AppCompatImageView = itemView.findViewById(R.id.tagIcon)
        private val rootSongHomeView = itemView.findViewById<View>(R.id.rootSongHomeView) //选卡组件

        fun onBind(itemData: VoiceRoomTagsEntity?, isSelect: Boolean) {
            // A null item leaves the holder's previous views unchanged.
            itemData ?: return
            // Stores the tag id on the item view; the click listener only forwards a view tag that
            // is an Int.
            itemView.tag = itemData.tagId
            // The hot tag shows the popular label with no icon; every other tag id gets the same
            // family title and icon, whatever its value.
            if (itemData.tagId == VoiceRoomTagsEntity.TAG_TYPE_HOT) {
                tagView.setText(R.string.chorus_home_tab_popular)
                tagIcon.visibility = View.GONE
            }
            else {
                tagIcon.visibility = View.VISIBLE
                tagView.setText(R.string.family_title_name)
                tagIcon.setImageResource(R.drawable.homepage_icn_family_36)
            }
            if (isSelect) {
                tabLayout.setBackgroundResource(R.drawable.song_home_title_select_tb)
            } else {
                // Resource 0 clears the background, so a recycled holder that was selected loses
                // its highlight.
                tabLayout.setBackgroundResource(0)
            }
        }

        init {
            rootSongHomeView.setOnClickListener(
                mOnBaseClickListener
            )
        }
    }

    fun onPageSelected(position: Int){
        // Reselecting the current page does nothing; moving from 0 to 2 rebinds rows 0 and 2 only.
        if(selectedPosition == position){
            return
        }
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    var onItemClickListener: OnItemClickListener? = null
    interface OnItemClickListener {
        fun onItemClick(tagType: Int)
    }

    /**
     * Created when the adapter is constructed, before onCreateViewHolder can run; one instance is
     * shared by all holders.
     */
    private val mOnBaseClickListener: OnBaseClickListener =
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                var tagType = v?.tag
                // Any other tag, such as null or a String, is dropped without a callback.
                if (tagType is Int) {
                    onItemClickListener?.onItemClick(tagType)
                }
            }
        }
}
