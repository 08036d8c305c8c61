/*
 * Feeds a RecyclerView with a paged list of song-guessing game records, followed by an optional
 * trailing "floor" row that shows a single text line. setData replaces the whole list and removes
 * the floor row, while addData appends a page and adds the floor row only when that page comes
 * back empty. Item count and view type both derive from recordList.size plus floorCount: positions
 * below the list size are records, and the position just after them is the floor row. Each record
 * row keeps its record in the view tag, and one shared click listener reads that tag back to call
 * IRecordClickListener. setFloorText only stores text, which shows when the floor row is next
 * bound.
 */
package com.pelnoren.chunk.controller.adapter.guess

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.model.guess.GuessSongRecordInfo
import com.pelnoren.party.R

import java.text.DecimalFormat

class GuessSongRecordAdapter(val recordClickListener: IRecordClickListener) : LoadMoreAdapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_FLOOR = 1
    }

    private val recordList = arrayListOf<GuessSongRecordInfo>()
    /**
     * Number of footer rows after the records; the code only ever sets it to 0 or 1.
     */
    private var floorCount = 0
    private var floorText: String? = null
    /**
     * One listener instance serves every record holder; taps on views whose tag is not a
     * GuessSongRecordInfo are ignored.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val tag = v?.tag
            if (tag is GuessSongRecordInfo) {
                recordClickListener.onRecordClick(tag)
            }
        }
    }

    fun setData(recordList: ArrayList<GuessSongRecordInfo>){
        // Read before clearing so that notify receives the count from before the reset.
        val count = itemCount
        this.recordList.clear()
        // A fresh list starts without the floor row.
        floorCount = 0
        if (recordList.size > 0) {
            this.recordList.addAll(recordList)
        }
        notify(count)
    }

    fun addData(recordList: ArrayList<GuessSongRecordInfo>) {
        val size = this.recordList.size
        if (recordList.size > 0) {
            this.recordList.addAll(recordList)
            floorCount = 0
        } else {
            floorCount = 1
        }

        // Example: with 20 records, a page of 10 inserts positions 20 to 29, while an empty page
        // sets floorCount to 1 and inserts only position 20, which is the floor row.
        notifyItemRangeInserted(size, recordList.size + floorCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_ITEM) {
            return RecordViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.guess_song_record_item_layout, parent, false),
                clickListener
            )
        }
        return RecordFloorViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.guess_song_record_floor_layout, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return recordList.size + floorCount
    }

    /**
     * Any position at or past the record count is the floor row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < recordList.size) VIEW_TYPE_ITEM else VIEW_TYPE_FLOOR
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RecordViewHolder) {
            holder.bindDate(recordList[position])
        } else if (holder is RecordFloorViewHolder) {
            holder.bindView(floorText)
        }
    }

    fun getLastRecordTime(): Long {
        // Gives the startTime of the last record in the list, or 0 when the list is empty.
        return if (recordList.size > 0) recordList[recordList.size - 1].startTime else 0
    }

    /**
     * Does not notify the adapter, so the new text appears only when the floor row is next bound.
     */
    fun setFloorText(showText: String?) {
        this.floorText = showText
    }

    class RecordViewHolder(view: View, clickListener: OnBaseClickListener) : RecyclerView.ViewHolder(view) {

        /**
         * Each view is looked up on first use and then cached for the life of the holder.
         */
        private val resultIcon by lazy { view.findViewById<ImageView>(R.id.resultIcon) }
        private val mvpIcon by lazy { view.findViewById<ImageView>(R.id.mvpIcon) }
        private val fleeIcon by lazy { view.findViewById<ImageView>(R.id.fleeIcon) }
        private val timeTv by lazy { view.findViewById<BaseTextView>(R.id.timeTv) }
        private val rightCountTv by lazy { view.findViewById<BaseTextView>(R.id.rightCountTv) }
        private val scoreTv by lazy { view.findViewById<BaseTextView>(R.id.scoreTv) }
        private val riseValueTv by lazy { view.findViewById<BaseTextView>(R.id.riseValueTv) }
        private val medalValueTv by lazy { view.findViewById<BaseTextView>(R.id.medalValueTv) }
        private val medalNameTv by lazy { view.findViewById<BaseTextView>(R.id.medalNameTv) }
        private val medalView by lazy { view.findViewById<MedalWallView>(R.id.medalView) }

        init {
            itemView.setOnClickListener(clickListener)
        }

        fun bindDate(recordInfo: GuessSongRecordInfo) {
            itemView.tag = recordInfo
            // A winStatus of 1, -1 or 0 maps to a win, loss or tie image; any other value gives
            // resource id 0.
            val resultResId = when(recordInfo.winStatus){
                1 -> R.drawable.songquiz_record_text_win
                -1 -> R.drawable.songquiz_record_text_loss
                0 -> R.drawable.songquiz_record_text_tie
                else -> 0
            }
            resultIcon.setImageResource(resultResId)
            mvpIcon.visibility = if (recordInfo.isMvp) View.VISIBLE else View.GONE
            fleeIcon.visibility = if (recordInfo.isRunAway) View.VISIBLE else View.GONE
            timeTv.setText(TimeFormat.getCommonFormatTime2ByServer(recordInfo.startTime))
            // The "#.#" pattern keeps at most one decimal digit and drops a zero fraction, so 3.0
            // prints as 3 and 4.5 prints as 4.5.
            val decimalFormat = DecimalFormat("#.#")
            rightCountTv.setText(decimalFormat.format(recordInfo.correctNum))
            scoreTv.setText(recordInfo.score.toString())
            // The formatted string gets incrProgressValue as its argument.
            riseValueTv.setText(riseValueTv.context.getString(R.string.room_get_treasure_box_received_kd_num, recordInfo.incrProgressValue))
            medalValueTv.setText(recordInfo.historyProgressValue.toString())
            // With a null medal the medal views are hidden, so a recycled holder does not show the
            // previous row's medal.
            val medalVisibility = if (recordInfo.medal != null) View.VISIBLE else View.GONE
            medalView.visibility = medalVisibility
            medalNameTv.visibility = medalVisibility
            // An acquired medal shows its own name, while an unacquired one is drawn with the
            // false flag and a locked label.
            recordInfo.medal?.let { medal ->
                if (medal.isAcquired) {
                    medalView.setLevel(medal as SimpleMedalWallEntity)
                    medalNameTv.setText(medal.name)
                } else {
                    medalView.setLevel(medal as SimpleMedalWallEntity, false)
                    medalNameTv.setText(R.string.lolocked_text)
                }
            }
        }
    }

    inner class RecordFloorViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The root view of the floor layout is itself the BaseTextView, so the cast relies on that
         * layout.
         */
        private val floorText = view as BaseTextView

        fun bindView(floorText: String?) {
            this.floorText.setText(floorText)
        }

    }

    /**
     * Supplied through the constructor and called with the record of the row that was tapped.
     */
    interface IRecordClickListener{
        fun onRecordClick(recordInfo: GuessSongRecordInfo)
    }

}
