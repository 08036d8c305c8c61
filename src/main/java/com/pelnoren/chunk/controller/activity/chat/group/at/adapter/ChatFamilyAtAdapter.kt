/*
 * Holds the group users shown in the mention picker list and can put one shared placeholder entry
 * first to stand for everyone. Each row is drawn by ChatFamilyAtAdapterHolder, which compares the
 * row with that placeholder to choose how to draw it. setData replaces the whole list and then
 * passes the previous row count to notify.
 */
package com.pelnoren.chunk.controller.activity.chat.group.at.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.party.R

class ChatFamilyAtAdapter(click: OnBaseClickListener) : BaseRecyclerViewAdapter<ChatFamilyAtAdapterHolder>() {
    var click: OnBaseClickListener
    var info: ArrayList<GroupUserEntity>
    /**
     * Created once and handed to every bind, so the holder can tell the placeholder row apart by
     * comparing with ==.
     */
    private val atAll: GroupUserEntity

    private var build: DisplayImageOptions

    init {
        info = ArrayList<GroupUserEntity>()
        this.click = click
        atAll = GroupUserEntity(null, 0L)
        // One set of circular avatar options with the default head image, shared by all holders
        // this adapter creates.
        build = LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false).displayer(CircleBitmapDisplayer()).build()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatFamilyAtAdapterHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_famliy_at_item_layout, parent, false)

        return ChatFamilyAtAdapterHolder(view, click, build)
    }

    override fun getItemCount(): Int {
        return info.size
    }


    override fun onBindViewHolder(holder: ChatFamilyAtAdapterHolder, position: Int) {
        holder.onBind(atAll, info[position])
    }

    fun setData(user: ArrayList<GroupUserEntity>?, addAll: Boolean) {
        // The count is read before clearing, so notify gets the old size, not the new one.
        val itemCount = itemCount
        info.clear()
        if (addAll) {
            // The placeholder goes in first, so with addAll true position 0 is the "all" row and
            // users start at 1.
            info.add(atAll)
        }
        if (user != null) {
            info.addAll(user)
        }

        notify(itemCount)
    }

    fun setData(user: ArrayList<GroupUserEntity>?) {
        // This overload always adds the placeholder row.
        setData(user, true)
    }
}
