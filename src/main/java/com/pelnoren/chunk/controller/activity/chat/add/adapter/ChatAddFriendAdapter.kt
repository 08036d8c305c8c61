/*
 * Shows search results as a RecyclerView list, with one inflated row per SearchUserEntity, a
 * default head image for avatars and one shared click listener for every row. setData replaces the
 * whole list, while onFollowStatusChanged changes rows in place by user id.
 */
package com.pelnoren.chunk.controller.activity.chat.add.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.party.R

class ChatAddFriendAdapter constructor(val clickListener: OnBaseClickListener): BaseRecyclerViewAdapter<ChatAddFriendAdapterHolder>() {
    private val entity = arrayListOf<SearchUserEntity>()
    private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatAddFriendAdapterHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_add_friend_adapter_layout, parent, false)
        return ChatAddFriendAdapterHolder(view)
    }

    override fun getItemCount(): Int {
        return entity.size
    }

    override fun onBindViewHolder(holder: ChatAddFriendAdapterHolder, position: Int) {
        val data = entity[position]
        // The third argument is true only for the last row, for example position 4 of 5 items.
        holder.onBind(data, mOptions, position == itemCount -1, clickListener)
    }

    fun setData(searchUserEntities: ArrayList<SearchUserEntity>?) {
        // The old size is read before clearing and passed to notify.
        val count = itemCount
        entity.clear()
        // Null and empty input both leave the list empty.
        if(searchUserEntities.isNullOrEmpty().not()){
            entity.addAll(searchUserEntities!!)
        }
        notify(count)
    }

    fun onFollowStatusChanged(userId: Int, relationShip: Int) {
        // Every row whose userId matches is updated and redrawn, not just the first one.
        entity.forEachIndexed { index, searchUserEntity ->
            if (searchUserEntity.userId == userId) {
                searchUserEntity.relationShip = relationShip
                notifyItemChanged(index)
            }
        }
    }
}
