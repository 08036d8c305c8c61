/*
 * Shows a list of level names as tabs and highlights the one at selectIndex. A tap only reports
 * its position to IOnItemClickListener and does not move the highlight. The caller has to call
 * tabSelect, which rebinds the new row and the old one so that each picks the right background and
 * text colour.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.style

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.party.R

/**
 * style version 2 一级级菜单 适配器
 */
class GuessSongStyleLevelAdapter : RecyclerView.Adapter<GuessSongStyleLevelAdapter.TypeViewHolder>() {

    private val mList = mutableListOf<String>();


    /**
     * Defaults to 0, so the first tab is highlighted until told otherwise.
     */
    private var selectIndex = 0;

    fun setData(list: List<String>, selectIndex: Int = 0) {
        mList.clear()
        mList.addAll(list);
        this.selectIndex = selectIndex;
        // Rebinds rows 0 up to the new list size so their highlight matches the new selectIndex.
        notifyItemRangeChanged(0, mList.size);
    }

    fun tabSelect(index: Int) {
        val preIndex = selectIndex;
        selectIndex = index;
        // For example, with selectIndex 2, tabSelect(5) rebinds rows 5 and 2; calling tabSelect(2)
        // when 2 is already selected rebinds only row 2.
        notifyItemChanged(index)
        if (preIndex != selectIndex) {
            notifyItemChanged(preIndex)
        }
    }

    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) return
            val tag = v.tag
            // The tag is the position written in bindView.
            if (tag is Int) {
                onItemClickListener?.onItemClick(tag)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_guess_song_style_type, parent, false);
        return TypeViewHolder(view);
    }

    override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
        holder.bindView(mList[position], position);
    }

    override fun getItemCount(): Int {
        return mList.size;
    }

    inner class TypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvStyleTypeName = itemView.findViewById<BaseTextView>(R.id.tvStyleTypeName)
        fun bindView(levelStr: String?, position: Int) {
            // A null name leaves the row as it was last bound, tag included.
            if (levelStr == null) return
            tvStyleTypeName.text = levelStr;
            if (selectIndex == position) {
                tvStyleTypeName.setBackgroundResource(R.drawable.shape_round_14_b78aff)
                tvStyleTypeName.setTextColor(
                    ContextCompat.getColor(
                        tvStyleTypeName.context,
                        R.color.white
                    )
                )
            } else {
                tvStyleTypeName.setBackgroundResource(R.drawable.shape_round_14_6b67b3_50)
                tvStyleTypeName.setTextColor(
                    ContextCompat.getColor(
                        tvStyleTypeName.context,
                        R.color.white_70
                    )
                )
            }
            // This is the position from the latest bind, and the shared click listener reports it.
            itemView.tag = position;
        }

        init {
            itemView.setOnClickListener(onClickListener);
        }
    }


    interface IOnItemClickListener {
        fun onItemClick(position: Int);
    }

    private var onItemClickListener: IOnItemClickListener? = null;

    fun setOnItemClickListener(onItemClickListener: IOnItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
