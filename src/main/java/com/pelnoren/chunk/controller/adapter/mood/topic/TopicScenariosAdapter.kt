/*
 * Shows script entries followed by one trailing footer row that is always present, so an empty
 * list still shows the footer alone. getItemCount adds one for the footer, and getItemViewType
 * marks the last position as the footer. onCreateViewHolder and onBindViewHolder then choose the
 * row or footer layout and holder from that type. Row taps and footer taps go to the two callbacks
 * of one OnItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.mood.topic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.party.R

class TopicScenariosAdapter : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    private val mDatas: MutableList<MoodScriptDetailEntity> = mutableListOf()
    private var mOnItemClickListener: OnItemClickListener? = null

    //适配器每次都是往下加载不存在双向加载
    fun setData(list: List<MoodScriptDetailEntity>?) {
        // itemCount includes the footer, so with 10 entries this is 11, and it is 1 when the list
        // is empty.
        var positionStart = itemCount
        if (list != null) {
            mDatas.addAll(list)
        }
        notify(positionStart)
    }


    fun setOnItemClickListener(listener: OnItemClickListener) {
        this@TopicScenariosAdapter.mOnItemClickListener = listener
    }

    companion object {
        private const val TYPE_FOOTER = 1
        private const val TYPE_NORMAL = 2
    }

    /**
     * The last position is always the footer: with 3 entries the count is 4, positions 0 to 2 are
     * entries and 3 is the footer, and with no entries position 0 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == itemCount - 1) {
            return TYPE_FOOTER
        }
        return TYPE_NORMAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == TYPE_FOOTER) {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_topic_song_list_beats_more, parent, false)
            viewHolder = FooterHolder(view)
        } else {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_topic_song_list_scenario, parent, false)
            viewHolder = ViewHolder(view)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binds only when the view type and the holder class agree.
        if (getItemViewType(position) == TYPE_NORMAL) {
            if (holder is ViewHolder) {
                holder.onBindHolder(getItem(position))
            }
        } else if (holder is FooterHolder) {
            holder.onBindHolder()
        }
    }

    override fun getItemCount(): Int {
        // The result is never below 1 because the footer is always counted.
        return if (mDatas.size > 0) {
            mDatas.size + 1
        } else 1
    }

    fun getItem(position: Int): MoodScriptDetailEntity? {
        if (position < 0) {
            return null
        }
        // The footer's position equals mDatas.size, so getItem returns null for it.
        return if (position < mDatas.size) mDatas[position] else null
    }

    /**
     * One listener serves both entry taps and the footer tap.
     */
    interface OnItemClickListener {
        fun onItemClick(data: MoodScriptDetailEntity)
        fun onFooterClick()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both text views are non-null types, so the scenario layout must contain them.
         */
        private val notationName: BaseTextView = view.findViewById(R.id.notationName)
        private val notationLyric: BaseTextView = view.findViewById(R.id.notationLyric)


        fun onBindHolder(data: MoodScriptDetailEntity?) {
            data?.let {
                notationName.text = data.title
                // Shows contentEllipsisRule, not a full text field.
                notationLyric.text = data.contentEllipsisRule

                // The whole row is tappable, and each bind replaces the handler so that it reports
                // the current entry.
                itemView.setOnClickListener(object : OnBaseClickListener() {
                    override fun onBaseClick(v: View?) {
                        mOnItemClickListener?.onItemClick(data)
                    }
                })
            }
        }
    }

    inner class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Binding the footer logs a debug line and sets its tap to call onFooterClick.
         */
        fun onBindHolder() {
            LogUtil.d(">>>>>>>>>>>>>>>FooterHolder")
            itemView.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    mOnItemClickListener?.onFooterClick()
                }
            })
        }
    }
}
