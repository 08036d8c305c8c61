/*
 * Lists the singers that can be picked, and each row is bound by
 * LimitSingerHotBaseFragmentAdapterHolder. All rows share one set of avatar options and the
 * listener passed to the constructor, which finds the tapped LimitSingerEntity in the row's tag.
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

class LimitSingerHotBaseFragmentAdapter(var mOnBaseClickListener: OnBaseClickListener) : BaseRecyclerViewAdapter<LimitSingerHotBaseFragmentAdapterHolder>() {

    private var mInfo = ArrayList<LimitSingerEntity>()
    private val mUserAvatarOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default).build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LimitSingerHotBaseFragmentAdapterHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.limit_singer_hot_item_layout, parent, false)
        return LimitSingerHotBaseFragmentAdapterHolder(itemView, mUserAvatarOptions, mOnBaseClickListener)
    }

    override fun getItemCount(): Int {
        return mInfo.size
    }

    override fun onBindViewHolder(holder: LimitSingerHotBaseFragmentAdapterHolder, position: Int) {
        holder.onBind(mInfo[position])
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to that list show
     * only after another setData call. lastCount is read before clearing so that notify gets the
     * old size.
     */
    fun setData(info: ArrayList<LimitSingerEntity>) {
        val lastCount = itemCount
        mInfo.clear()
        mInfo.addAll(info)
        notify(lastCount)
    }
}
