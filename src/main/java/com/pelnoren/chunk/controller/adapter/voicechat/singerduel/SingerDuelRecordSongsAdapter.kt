/*
 * Lists songs from a singer-duel record as a paged RecyclerView, each row showing a name and
 * either a gradient collect button or a dimmed collected label. setData replaces the rows and
 * addData appends more. Both send remove, change and insert notifications worked out from the item
 * counts before and after. The collected state is not stored here; every bind asks
 * AccompanyCollectManager, and notifyCollectSong rebinds matching rows so they pick up a change.
 * Taps on the collect button read the song from the view tag and pass its id to listener, and
 * getLastOffsetTime exposes the last row's createTime.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.singerduel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.textview.colorful.ColorfulTextView
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelSongPoolEntity
import com.pelnoren.party.R

class SingerDuelRecordSongsAdapter : LoadMoreAdapter<RecyclerView.ViewHolder>() {

    /**
     * Entries are nullable; notifyCollectSong never matches a null entry, and a null last entry
     * makes getLastOffsetTime return 0.
     */
    private val mDatas: ArrayList<SingerDuelSongPoolEntity?> = arrayListOf()
    var listener: IonSingerDuelRecordSongsListener? = null
    /**
     * Opaque ARGB gradient stops for the collect button; all rows share this one array.
     */
    private val colors = intArrayOf(0xFF52D4CE.toInt(), 0xFFACDBD9.toInt(), 0xFFE6AFE6.toInt())
    /**
     * 12dp gap that onBindUI adds above the first row and below the last row.
     */
    private var space: Int = DipPxConversion.dip2px(12f)

    fun setData(list: List<SingerDuelSongPoolEntity>?) {
        val oldSize = itemCount
        this.mDatas.clear()
        if (list != null) {
            this.mDatas.addAll(list)
            // A null list leaves the data cleared, and the old rows are then removed from the view
            // below.
            val newSize = itemCount
            // Counts are compared to send small notifications. For example, 5 rows replaced by 3
            // remove positions 3-4 and change 0-2, while 3 replaced by 5 change 0-2 and insert
            // 3-4. Equal non-zero sizes change every row.
            when {
                oldSize > newSize -> {
                    notifyItemRangeRemoved(newSize, oldSize - newSize)
                    if (newSize > 0) notifyItemRangeChanged(0, newSize)
                }
                oldSize < newSize -> {
                    if (oldSize > 0) notifyItemRangeChanged(0, oldSize)
                    notifyItemRangeInserted(oldSize, newSize - oldSize)
                }
                newSize > 0 -> {
                    notifyItemRangeChanged(0, newSize)
                }
            }
        } else if (oldSize > 0) {
            notifyItemRangeRemoved(0, oldSize)
        }
    }

    fun addData(list: List<SingerDuelSongPoolEntity>?) {
        val oldSize = itemCount
        if (list != null) {
            this.mDatas.addAll(list)
            val newSize = itemCount
            // Appending 2 songs to 3 changes rows 0-2, which rebinds the old last row so its
            // bottom gap is dropped, and inserts rows 3-4. An empty page with rows present changes
            // every row.
            when {
                oldSize > newSize -> {
                    notifyItemRangeRemoved(newSize, oldSize - newSize)
                    if (newSize > 0) notifyItemRangeChanged(0, newSize)
                }
                oldSize < newSize -> {
                    if (oldSize > 0) notifyItemRangeChanged(0, oldSize)
                    notifyItemRangeInserted(oldSize, newSize - oldSize)
                }
                newSize > 0 -> {
                    notifyItemRangeChanged(0, newSize)
                }
            }
        }
    }

    fun notifyCollectSong(id: Int) {
        // Every row with the given id is refreshed, not just the first, and rebinding reads the
        // collected state again from AccompanyCollectManager.
        for ((index, song) in mDatas.withIndex()) {
            if (song?.id == id) {
                notifyItemChanged(index)
            }
        }
    }

    fun clearAllData() {
        val oldSize = itemCount
        this.mDatas.clear()
        notify(oldSize)
    }

    fun getLastOffsetTime(): Long {
        if (mDatas.size == 0) {
            return 0L
        }
        // Yields 0 when the list is empty, or when the last entry or its createTime is null.
        return mDatas[mDatas.size - 1]?.createTime ?: 0L
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SingerDuelRecordSongsViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_singer_duel_record_songs,
                        parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SingerDuelRecordSongsViewHolder -> {
                // The first row gets the top gap, and the last row gets the bottom gap only when
                // it is not also the first. So a single-row list gets only the top gap.
                holder.onBindUI(mDatas[position], colors, position == 0,
                        position > 0 && position == itemCount - 1, space, mOnBaseClickListener)
            }
        }
    }

    class SingerDuelRecordSongsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvSingerDuelRecordSongName: BaseTextView = itemView.findViewById(R.id.tvSingerDuelRecordSongName)
        private val tvSingerDuelRecordSongOperate: ColorfulTextView = itemView.findViewById(R.id.tvSingerDuelRecordSongOperate)

        fun onBindUI(beat: SingerDuelSongPoolEntity?, colors: IntArray,
                     isFirst: Boolean, isLast: Boolean, space: Int, clickListener: OnBaseClickListener) {
            // All four margins are set on every bind, zeros included, because a recycled view may
            // still carry the margins of its previous position.
            val marginLeft = 0
            val marginRight = 0
            val marginTop = if (isFirst) space else 0
            val marginBottom = if (isLast) space else 0
            (itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                setMargins(marginLeft, marginTop, marginRight, marginBottom)
            }
            if (beat != null) {
                tvSingerDuelRecordSongName.text = beat.name

                // The collected state is looked up on each bind instead of being kept on the
                // entity.
                val isCollected = AccompanyCollectManager.ins().isAccompanyCollected(beat.id)
                if (!isCollected) {//未收藏
                    tvSingerDuelRecordSongOperate.text = tvSingerDuelRecordSongOperate.context.getString(R.string.singer_duel_record_collect)
                    tvSingerDuelRecordSongOperate.setTextColor(ContextCompat.getColor(tvSingerDuelRecordSongOperate.context, R.color.white))
                    // Gradient stops are applied only for the collect action; the collected branch
                    // passes null in their place.
                    tvSingerDuelRecordSongOperate.setPercentGradientColors(0, true, colors, null)
                    // The tag and click listener are set together, so only uncollected rows
                    // respond to taps. The collected branch clears both, so a recycled view cannot
                    // fire for an earlier song.
                    tvSingerDuelRecordSongOperate.tag = beat
                    tvSingerDuelRecordSongOperate.setOnClickListener(clickListener)
                    tvSingerDuelRecordSongOperate.background = ContextCompat.getDrawable(tvSingerDuelRecordSongOperate.context, R.drawable.layer_singer_duel_song_btn_bg)
                } else {//已收藏
                    tvSingerDuelRecordSongOperate.text = tvSingerDuelRecordSongOperate.context.getString(R.string.singer_duel_record_collected)
                    tvSingerDuelRecordSongOperate.setTextColor(ContextCompat.getColor(tvSingerDuelRecordSongOperate.context, R.color.design_white_40))
                    tvSingerDuelRecordSongOperate.setPercentGradientColors(0, true, null, null)
                    tvSingerDuelRecordSongOperate.tag = null
                    tvSingerDuelRecordSongOperate.setOnClickListener(null)
                    tvSingerDuelRecordSongOperate.background = ContextCompat.getDrawable(tvSingerDuelRecordSongOperate.context, R.drawable.shape_half_circle_solid_white_10)
                }
            }
        }

    }

    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A null tag, as set on collected rows, ends the handler without a callback.
            val beat = v?.tag as SingerDuelSongPoolEntity?
            if (beat == null) {
                return
            }
            listener?.onCollectClick(beat.id)
        }
    }

    interface IonSingerDuelRecordSongsListener {
        fun onCollectClick(beatId: Int)
    }
}
