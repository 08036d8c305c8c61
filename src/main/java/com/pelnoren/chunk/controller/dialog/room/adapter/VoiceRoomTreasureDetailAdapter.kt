/*
 * Lists treasure receivers, showing each one's avatar, nickname and amount and marking the lucky
 * ones. setData replaces the adapter's own copy of the entries, and bindData picks the row's whole
 * colour scheme from isLucky.
 */
package com.pelnoren.chunk.controller.dialog.room.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.model.room.TreasureReceiveEntity
import com.pelnoren.party.R

class VoiceRoomTreasureDetailAdapter : RecyclerView.Adapter<VoiceRoomTreasureDetailAdapter.ViewHolder>() {
    private val mDatas = mutableListOf<TreasureReceiveEntity>()
    fun setData(list: List<TreasureReceiveEntity>) {
        mDatas.clear()
        if (list.isNotEmpty()) {
            mDatas.addAll(list)
        }
        // Signals a change over positions 0 up to the new size.
        notifyItemRangeChanged(0, mDatas.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voice_treasure_detail, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mDatas.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    private fun getItem(position: Int): TreasureReceiveEntity? {
        return mDatas.getOrNull(position)
    }

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val ivAvatar: CircleImageView = itemView.findViewById(R.id.ivAvatar)
        private val ivLucky: View = itemView.findViewById(R.id.ivLucky)
        private val tvNickName: BaseTextView = itemView.findViewById(R.id.tvNickName)
        private val tvBeans: BaseTextView = itemView.findViewById(R.id.tvBeans)

        fun bindData(item: TreasureReceiveEntity?) {
            // A null item, which getItem returns for an out-of-range position, leaves the row
            // untouched.
            item ?: return
            // A new options builder with public_default_head as the placeholder is built on every
            // bind; a null user gives a null portrait.
            ImageLoader.ins().displayImage(
                item.user?.portrait, ivAvatar, LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
            )
            // isLucky also drives the lucky badge, which is hidden on non-lucky rows.
            ivLucky.isVisible = item.isLucky
            tvNickName.text = item.user?.nickname
            tvBeans.text = item.num.toString()
            // Both branches set the background, nickname and amount colours, so a recycled row
            // never keeps the previous entry's style. The branch result becomes the avatar border
            // colour: color_ff8e43 for a lucky entry and white otherwise.
            val color = if (item.isLucky) {
                view.setBackgroundColor(ContextCompat.getColor(ivAvatar.context, R.color.fff5dd))
                tvNickName.setTextColor(ContextCompat.getColor(ivAvatar.context, R.color.color_ff8e43))
                tvBeans.setTextColor(ContextCompat.getColor(ivAvatar.context, R.color.color_ff8e43))
                ContextCompat.getColor(ivAvatar.context, R.color.color_ff8e43)
            } else {
                view.setBackgroundColor(ContextCompat.getColor(ivAvatar.context, R.color.white))
                tvNickName.setTextColor(ContextCompat.getColor(ivAvatar.context, R.color.yc_80b))
                tvBeans.setTextColor(ContextCompat.getColor(ivAvatar.context, R.color.yc_80b))
                ContextCompat.getColor(ivAvatar.context, R.color.white)
            }
            ivAvatar.setBorderColor(color)
        }
    }
}
