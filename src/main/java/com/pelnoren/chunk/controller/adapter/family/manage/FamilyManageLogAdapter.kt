/*
 * Lists family management log entries, each showing the acting user's avatar, nickname, time, type
 * and a scrolling detail text. setData replaces the backing list and addData appends to it, and
 * both pass the previous row count to the base class's notify. getLastItemOffset exposes the
 * createTime of the last entry. Avatar taps go through one shared listener, which hands the row's
 * user to the registered callback.
 */
package com.pelnoren.chunk.controller.adapter.family.manage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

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
import com.pelnoren.chunk.model.family.manage.ManageLogEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class FamilyManageLogAdapter : LoadMoreAdapter<FamilyManageLogAdapter.FamilyManageLogViewHolder>() {

    private var roomManagementLogAdapterCallback: IRoomManagementLogAdapterCallback? = null
    /**
     * Built on first bind: a circular avatar display with a default head image, shared by all
     * rows.
     */
    private val imageOption: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
    }

    private val list = ArrayList<ManageLogEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FamilyManageLogViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_family_manage_log, parent, false)
        return FamilyManageLogViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: FamilyManageLogViewHolder, position: Int) {
        val entity = list[position]
        // The listener is a property declared further down the class; it is initialized at
        // construction, before any binding can happen.
        holder.bindData(entity, imageOption, onClickListener)
    }

    fun setData(setList: List<ManageLogEntity>?) {
        // Null or empty input leaves the current entries in place rather than clearing them.
        if (!setList.isNullOrEmpty()) {
            // Captured before the list changes, so notify receives the previous size.
            val itemCount = itemCount
            list.clear()
            list.addAll(setList)
            notify(itemCount)
        }
    }

    fun addData(addList: List<ManageLogEntity>?) {
        if (!addList.isNullOrEmpty()) {
            val itemCount = itemCount
            list.addAll(addList)
            notify(itemCount)
        }
    }

    fun getLastItemOffset(): Long {
        // Returns 0 when there are no entries; otherwise returns the createTime of the last entry
        // in list order.
        if (itemCount <= 0) return 0
        val manageLogEntity = list[list.size - 1]
        return manageLogEntity.createTime
    }

    class FamilyManageLogViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val logItemAvatar: ImageView = view.findViewById(R.id.logItemAvatar)
        private val logItemName: BaseTextView = view.findViewById(R.id.logItemName)
        private val logItemTime: BaseTextView = view.findViewById(R.id.logItemTime)
        private val logItemDetail: MarqueeTextView = view.findViewById(R.id.logItemDetail)
        private val logItemType: BaseTextView = view.findViewById(R.id.logItemType)

        fun bindData(data: ManageLogEntity?, imageOption: DisplayImageOptions, onClickListener:OnBaseClickListener) {
            // A null entry leaves a recycled row showing whatever it was last bound with.
            if (data != null) {
                ImageLoader.ins().displayImage(data.user.portrait, logItemAvatar, imageOption)
                // The user object is stored as the avatar's tag so the shared listener can read it
                // back on click.
                logItemAvatar.tag = data.user
                logItemAvatar.setOnClickListener(onClickListener)

                logItemName.text = data.user.nickname
                // createTime is formatted against the server time that TimeFormat reports, and the
                // year is left out.
                logItemTime.text = TimeFormat.getCommonFormatTime2ExceptYear(data.createTime, TimeFormat.getServerTimeMillisByLocal())

                logItemType.text = data.type
                logItemDetail.setFontHighlight(true)
                logItemDetail.setText(data.detail)
                logItemDetail.startMarquee()
            }
        }
    }

    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Reads back the user tag set in bindData; if no callback is set, the tap is ignored.
            roomManagementLogAdapterCallback?.onAvatarClick(v?.tag as BaseUserEntity?)
        }
    }

    fun setRoomManagementLogAdapterCallback(roomManagementLogAdapterCallback: IRoomManagementLogAdapterCallback) {
        this.roomManagementLogAdapterCallback = roomManagementLogAdapterCallback
    }

    interface IRoomManagementLogAdapterCallback {
        fun onAvatarClick(user: BaseUserEntity?)
    }
}
