/*
 * Lists the singers already picked, with each row bound by
 * LimitSingerSelectedBaseFragmentAdapterHolder and its remove button wired to the constructor's
 * listener. setData replaces the list, and null clears it. addData appends a single entry. Both
 * methods read the old count first and pass it to notify.
 */
package com.pelnoren.chunk.controller.adapter.roomsub.limit.singer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSingerEntity
import com.pelnoren.party.R

class LimitSingerSelectedBaseFragmentAdapter(val clickListener: OnBaseClickListener) :
    BaseRecyclerViewAdapter<LimitSingerSelectedBaseFragmentAdapterHolder>() {
    private val mInfo = ArrayList<LimitSingerEntity>()
    private val mUserAvatarOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default).build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LimitSingerSelectedBaseFragmentAdapterHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.limit_singer_selected_item_layout, parent, false)
        return LimitSingerSelectedBaseFragmentAdapterHolder(itemView, clickListener, mUserAvatarOptions)
    }

    override fun getItemCount(): Int {
        return mInfo.size
    }

    override fun onBindViewHolder(holder: LimitSingerSelectedBaseFragmentAdapterHolder, position: Int) {
        holder.onBind(mInfo[position])
    }

    fun setData(singers: ArrayList<LimitSingerEntity>?) {
        val lastCount = itemCount
        mInfo.clear()
        singers?.let { mInfo.addAll(it) }
        notify(lastCount)
    }

    /**
     * Appends at the end without comparing against the entries already held.
     */
    fun addData(singer: LimitSingerEntity) {
        val lastCount = itemCount
        mInfo.add(singer)
        notify(lastCount)
    }
}
