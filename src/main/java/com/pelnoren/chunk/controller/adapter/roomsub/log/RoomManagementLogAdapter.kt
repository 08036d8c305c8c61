/*
 * Shows a paged list of room management log entries, each with a round avatar, the nickname, a
 * formatted time, the entry type and a scrolling detail line. Pages come in through setData and
 * addData into one list that the adapter owns. getLastItemOffset reads the last entry's createTime
 * as the offset for the next page. Avatar taps go to the registered callback with the entry bound
 * to that row.
 */
package com.pelnoren.chunk.controller.adapter.roomsub.log

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.textview.MarqueeTextView
import com.pelnoren.chunk.model.room.log.RoomManagementLogRoomEntity
import com.pelnoren.party.R

class RoomManagementLogAdapter : LoadMoreAdapter<RoomManagementLogAdapter.RoomLogViewHolder>() {
    /**
     * Optional; with none set, avatar taps do nothing.
     */
    private var roomManagementLogAdapterCallback: IRoomManagementLogAdapterCallback? = null
    /**
     * Null until the first non-empty page arrives, so getItemCount reports 0 before then.
     */
    private var list: ArrayList<Any>? = null
    /**
     * Built on first use, then shared by every row so each avatar loads with the same default head
     * image and circle display.
     */
    private val imageOption by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
    }
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // The tag is the RoomManagementLogRoomEntity stored by bindData, so the callback gets
            // the tapped row's entity.
            roomManagementLogAdapterCallback?.onAvatarClick(v?.tag)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomLogViewHolder {
        return RoomLogViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_room_management_log, parent, false))
    }

    override fun getItemCount(): Int {
        return if (list != null) list!!.size else 0
    }

    override fun onBindViewHolder(holder: RoomLogViewHolder, position: Int) {
        holder.bindData(list?.get(position), imageOption, onClickListener)
    }

    /**
     * Empty input returns early and keeps the current list. Otherwise the list is replaced, not
     * appended to, and notify gets the count from before the swap.
     */
    fun setData(setList: List<Any>) {
        if (setList.isEmpty()) return
        // Read before the list is replaced, so this is the old size.
        val start = itemCount
        list = ArrayList(setList.size)
        setList.forEach {
            list?.add(it)
        }
        notify(start)
    }

    /**
     * A first page, arriving when the list is null or empty, goes through setData. Later pages are
     * appended and notify gets the size from before the append.
     */
    fun addData(addList: List<Any>) {
        val start = itemCount
        if (addList.isEmpty()) return
        if (list.isNullOrEmpty()) {
            setData(addList)
        } else {
            addList.forEach { addRoomEntity ->
                list?.add(addRoomEntity)
            }
            notify(start)
        }
    }

    /** Create time of the last loaded entry, used as the offset for the next page. */
    fun getLastItemOffset(): Long {
        if (itemCount <= 0) return 0
        // Expects the last element to be a RoomManagementLogRoomEntity; any other type makes this
        // cast throw.
        return (list!![list!!.size - 1] as RoomManagementLogRoomEntity).createTime
    }

    fun setRoomManagementLogAdapterCallback(roomManagementLogAdapterCallback: IRoomManagementLogAdapterCallback) {
        this.roomManagementLogAdapterCallback = roomManagementLogAdapterCallback
    }

    /**
     * Looks its views up once when created; bindData then fills them for whichever entry the row
     * shows.
     */
    class RoomLogViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var logItemAvatar: ImageView? = null
        private var logItemName: BaseTextView? = null
        private var logItemTime: BaseTextView? = null
        private var logItemDetail: MarqueeTextView? = null
        private var logItemType: BaseTextView? = null

        init {
            logItemAvatar = view.findViewById(R.id.logItemAvatar)
            logItemName = view.findViewById(R.id.logItemName)
            logItemTime = view.findViewById(R.id.logItemTime)
            logItemDetail = view.findViewById(R.id.logItemDetail)
            logItemType = view.findViewById(R.id.logItemType)
        }

        /**
         * Data that is not a RoomManagementLogRoomEntity leaves the row untouched, so it keeps
         * what it showed before.
         */
        fun bindData(data: Any?, imageOption: DisplayImageOptions, onClickListener: OnBaseClickListener) {
            if (data is RoomManagementLogRoomEntity) {
                ImageLoader.ins().displayImage(data.portrait, logItemAvatar, imageOption)
                // Stores the entity on the avatar for the shared click listener to read back.
                logItemAvatar?.tag = data
                logItemAvatar?.setOnClickListener(onClickListener)
                logItemName?.text = data.nickname
                // The time is formatted against the server-adjusted current time instead of the
                // raw device clock.
                logItemTime?.text = TimeFormat.getCommonFormatTime2ExceptYear(data.createTime, TimeFormat.getServerTimeMillisByLocal())
                logItemType?.text = data.type
                // With a second user, the detail line puts that user's name first in its own
                // color. For example, name "Ann" and detail "muted" give "Ann muted", with 0..3 in
                // the first color and 3..9 in the second.
                if (data.withUser != null) {
                    val name: String = data.withUser!!.nickname
                    val detail = data.detail
                    val builder = SpannableStringBuilder(name)
                    builder.append(" ").append(detail)
                    builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.color_ff583c)),
                            0,
                            name.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    // Starts at the name's end, so the separating space and the detail share the
                    // second color.
                    builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.yc_80b)),
                            name.length,
                            builder.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    logItemDetail?.apply {
                        setText(builder)
                    }
                } else {
                    logItemDetail?.apply {
                        // Here detail must be non-null, or the assertion throws.
                        setText(data.detail!!)
                    }
                }
                // Started after the text is set, so the marquee scrolls the current detail.
                logItemDetail?.startMarquee()
            }
        }

    }

    interface IRoomManagementLogAdapterCallback {
        fun onAvatarClick(roomEntity: Any?)
    }
}
