/*
 * Shows room labels in a RecyclerView. setData copies a list into the adapter's own storage, and
 * each row colors its text by the label's type and checked state. A click hands that row's entity
 * to the registered listener. Nothing here changes isChecked, so a new checked state shows only
 * after new data is set.
 */
package com.pelnoren.chunk.controller.adapter.room.label

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.room.RoomLabelListEntity
import com.pelnoren.party.R

class RoomLabelAdapter : BaseRecyclerViewAdapter<RoomLabelAdapter.ViewHolder>() {
    private val mData: MutableList<RoomLabelListEntity> = ArrayList()

    interface OnItemClickListener {
        fun onItemClick(data: RoomLabelListEntity?)
    }

    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Captures the old count before replacing so the base class's notify can compare it with the
     * new size; a null list keeps the current rows but still notifies.
     */
    fun setData(list: List<RoomLabelListEntity>?) {
        val count = itemCount
        if (null != list) {
            mData.clear()
            mData.addAll(list)
        }
        notify(count)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_room_label, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindHolder(getItem(position))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    val data: List<RoomLabelListEntity>
        get() = mData

    /**
     * Returns null instead of throwing for negative or too-large positions; the holder then binds
     * nothing and keeps its previous content.
     */
    fun getItem(position: Int): RoomLabelListEntity? {
        if (position < 0) {
            return null
        }
        return if (mData.size > position) {
            mData[position]
        } else null
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvLabelName: BaseTextView
        private val imgLabel: ImageView
        fun onBindHolder(data: RoomLabelListEntity?) {
            if (null != data) {
                tvLabelName.text = LangManager.instance().findValidText(data.names)

                // Types are compared as strings against LabelType values; a label of any other
                // type keeps whatever text color the recycled view already had.
                if (LabelType.SPECIAL.type == data.type) {
                    tvLabelName.setTextColor(
                        ContextCompat.getColor(
                            tvLabelName.context,
                            if (data.isChecked) R.color.color_ff583c else R.color.color_ff583c_50
                        )
                    )

                } else if (LabelType.ORDINARY.type == data.type) {
                    tvLabelName.setTextColor(
                        ContextCompat.getColor(
                            tvLabelName.context,
                            if (data.isChecked) R.color.yc_80b else R.color.color_a5a8a8
                        )
                    )
                }

                // Selected rows get an outlined background and the selected icon; unselected ones
                // clear the background so a recycled selected row does not keep its outline.
                if (data.isChecked) {
                    imgLabel.setImageResource(R.drawable.room_img_roomtag_selected)
                    itemView.setBackgroundResource(R.drawable.shape_solid_write_stroke_ff583c)
                } else {
                    imgLabel.setImageResource(R.drawable.room_img_roomtag_normal)
                    itemView.background = null
                }
                // The listener field is read at click time, so a listener set after binding still
                // receives clicks.
                itemView.setOnClickListener(object : OnBaseClickListener() {
                    override fun onBaseClick(v: View?) {
                        if (null != mOnItemClickListener) {
                            mOnItemClickListener!!.onItemClick(data)
                        }
                    }
                })
            }
        }

        init {
            tvLabelName = view.findViewById(R.id.tvLabelName)
            imgLabel = view.findViewById(R.id.imgLabel)
        }
    }

    enum class LabelType(val type: String) {
        SPECIAL("special"),
        ORDINARY("ordinary")
    }
}
