/*
 * Lists recent successful claw records with an avatar, nickname, time, a donate marker and a
 * playback button, and forwards playback taps to IAwardHistoryAdapter. setData sets a whole list
 * and sends notifications sized from the old and new counts. addData pushes one record on top and
 * trims the list at ten. The circular avatar options and the click listener are built once per
 * adapter and shared by all rows.
 */
package com.pelnoren.chunk.controller.adapter.claw.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.model.claw.ClawDollSuccessesRecordEntity
import com.pelnoren.party.R

class AwardHistoryAdapter(iAwardHistoryAdapter: IAwardHistoryAdapter?) : RecyclerView.Adapter<AwardHistoryAdapter.ViewHolder>() {
    private val circleAvatarOption: DisplayImageOptions
    private val onClickListener: OnBaseClickListener

    init {
        circleAvatarOption = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
        onClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // Only the playback view gets this listener, and the record travels as its tag. A
                // null record leaves the tag null, so the tap is ignored.
                when (v?.getId()) {
                    R.id.itemAwardHistory_tvPlayback -> {//查看回放
                        val tag = v?.getTag()
                        if (tag is ClawDollSuccessesRecordEntity) {
                            iAwardHistoryAdapter?.onPlaybackClick(tag)
                        }
                    }
                }
            }
        }
    }

    private var dataList: ArrayList<ClawDollSuccessesRecordEntity?>? = null
    /**
     * The caller's list is kept by reference, so later addData calls change that same list.
     * Notifications follow the counts: 5 to 3 removes positions 3–4 and changes 0–2; 2 to 6
     * changes 0–1 and inserts 2–5; equal counts change every row.
     */
    fun setData(dataList: ArrayList<ClawDollSuccessesRecordEntity?>?) {
        val oldCount = itemCount
        this.dataList = dataList
        val newCount = itemCount
        if (oldCount > newCount) {
            notifyItemRangeRemoved(newCount, oldCount - newCount)
            if (newCount > 0) {
                notifyItemRangeChanged(0, newCount)
            }
        } else if (oldCount < newCount) {
            if (oldCount > 0) {
                notifyItemRangeChanged(0, oldCount)
            }
            notifyItemRangeInserted(oldCount, newCount - oldCount)
        } else if (newCount > 0) {
            notifyItemRangeChanged(0, newCount)
        }
    }

    /**
     * Trims before inserting so the size cap holds. At 10 items the last one (index 9) is removed,
     * the new record goes to index 0, and the size stays 10. Only one item is removed per call, so
     * a longer list given to setData keeps its length.
     */
    fun addData(recordEntity: ClawDollSuccessesRecordEntity) {
        if (dataList != null) {
            val size = dataList!!.size
            if (size >= 10) {
                dataList!!.removeAt(size - 1)
                notifyItemRemoved(size - 1)
            }
            dataList!!.add(0, recordEntity)
            notifyItemInserted(0)
        } else {
            dataList = arrayListOf(recordEntity)
            notifyItemInserted(0)
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    val data: ArrayList<ClawDollSuccessesRecordEntity?>?
        get() = dataList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_claw_doll_room_award_history, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(dataList?.get(position))
    }

    override fun getItemCount(): Int {
        return if (dataList == null) 0 else dataList!!.size
    }

    /**
     * Ids equal the position, so they follow the slot rather than the record.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var avatar: ImageView?
        private var nickname: TextView?
        private var date: TextView?
        private var donate: View?
        private var playback: View?

        init {
            avatar = itemView.findViewById<ImageView>(R.id.itemAwardHistory_ivAvatar)
            nickname = itemView.findViewById<TextView>(R.id.itemAwardHistory_tvNickname)
            date = itemView.findViewById<TextView>(R.id.itemAwardHistory_tvDate)
            donate = itemView.findViewById(R.id.itemAwardHistory_tvDonate)
            playback = itemView.findViewById(R.id.itemAwardHistory_tvPlayback)
            playback?.setOnClickListener(onClickListener)
        }

        fun bindData(recordEntity: ClawDollSuccessesRecordEntity?) {
            ImageLoader.ins().displayImage(recordEntity?.getAvatar(), avatar, circleAvatarOption)
            nickname?.setText(recordEntity?.getNickname())

            //获取服务器校准之后的时间毫秒数
            val serverTimeMillisByLocal: Long = TimeFormat.getServerTimeMillisByLocal()
            // A null record shows the server-calibrated current time as its own time.
            date?.setText(TimeFormat.getClawDollCommonFormatTime1(date?.getContext(), if (recordEntity != null) recordEntity.getCreatedAt() else serverTimeMillisByLocal, serverTimeMillisByLocal))
            // The donate marker shows only when the promise id is above zero. A null record counts
            // as 0 and hides it.
            donate?.setVisibility(if ((if (recordEntity != null) recordEntity.getPromiseId() else 0) > 0) View.VISIBLE else View.GONE)
            playback?.setTag(recordEntity)
        }
    }

    interface IAwardHistoryAdapter {
        fun onPlaybackClick(recordEntity: ClawDollSuccessesRecordEntity)
    }
}
