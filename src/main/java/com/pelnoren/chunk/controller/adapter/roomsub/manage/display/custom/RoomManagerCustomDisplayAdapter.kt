/*
 * Lists a room's managers, each with a round avatar, a level badge and a nickname, and lets the
 * room owner start a drag from each row's edit handle. When isOwner is true, the handle carries
 * the row's user id as its tag. The touch listener looks that id up in the current list and
 * reports its index through onDragStart. Avatar taps report the bound user through
 * onManagerAvatarClicked. refreshData replaces the list wholesale, and the data property exposes
 * it.
 */
package com.pelnoren.chunk.controller.adapter.roomsub.manage.display.custom

import android.view.LayoutInflater
import android.view.MotionEvent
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
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * isOwner is fixed for the adapter's life and decides both whether handles get the touch listener
 * and whether they are shown.
 */
class RoomManagerCustomDisplayAdapter(private var isOwner: Boolean,
                                      private var mListener: RoomManagerDisplayCustomAdapterListener?) : BaseRecyclerViewAdapter<RoomManagerCustomDisplayAdapter.ViewHolder>() {
    private var mLayoutInflater: LayoutInflater? = null
    private var mData: ArrayList<BaseUserEntity>? = null
    private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val tag = v?.tag
            if (tag is BaseUserEntity) mListener?.onManagerAvatarClicked(tag)
        }
    }

    // Touching the edit handle starts dragging the first manager whose user id matches the handle's tag.
    private val mTouchListener = View.OnTouchListener { v, event ->
        if (v != null && event != null && event.action == MotionEvent.ACTION_DOWN) {
            val tag = v.tag
            // Only an Int tag can match. A null tag, as on non-owner rows, never starts a drag.
            val havid = tag is Int
            run loop@{
                mData?.forEachIndexed { index, baseUserEntity ->
                    val userId = baseUserEntity.userId
                    if (havid && userId == tag) {
                        mListener?.onDragStart(index)
                        // Leaves the run block, so only the first manager with a matching id is
                        // reported.
                        return@loop
                    }
                }
            }

        }
        // Runs for every touch event, not just ACTION_DOWN. Returning false leaves the event
        // unconsumed by this listener.
        v?.performClick()
        false
    }

    class ViewHolder(itemView: View, isOwner: Boolean, clickListener: View.OnClickListener, touchListener: View.OnTouchListener
                     , displayImageOptions: DisplayImageOptions) : RecyclerView.ViewHolder(itemView) {
        private val mOptions: DisplayImageOptions = displayImageOptions
        private val roomManagerDisplayAdapterIvAvatar: ImageView = itemView.findViewById(R.id.roomManagerDisplayAdapter_iv_avatar)
        private val roomManagerDisplayAdapterUlvLevel: UserLevelView = itemView.findViewById(R.id.roomManagerDisplayAdapter_ulv_level)
        private val roomManagerDisplayAdapterTvNickname: TextView = itemView.findViewById(R.id.roomManagerDisplayAdapter_tv_nickname)
        private val roomManagerDisplayAdapterIvEdit: View = itemView.findViewById(R.id.roomManagerDisplayAdapter_iv_edit)

        init {
            // The touch listener is attached only when the holder is created for an owner;
            // bindData only switches the handle's visibility and tag.
            if (isOwner) {
                roomManagerDisplayAdapterIvEdit.setOnTouchListener(touchListener)
            }
            roomManagerDisplayAdapterIvAvatar.setOnClickListener(clickListener)
        }

        internal fun bindData(user: BaseUserEntity?, isOwner: Boolean) {
            if (isOwner) {
                roomManagerDisplayAdapterIvEdit.visibility = View.VISIBLE
                // The tag is the id the touch listener matches against mData; a null user leaves
                // it null.
                roomManagerDisplayAdapterIvEdit.tag = user?.userId
            } else {
                roomManagerDisplayAdapterIvEdit.visibility = View.GONE
                roomManagerDisplayAdapterIvEdit.tag = null
            }
            // A null user leaves the avatar, level and nickname from the previous bind in place.
            user?.let {
                ImageLoader.ins().displayImage(it.portrait, roomManagerDisplayAdapterIvAvatar, mOptions)
                roomManagerDisplayAdapterIvAvatar.tag = it
                roomManagerDisplayAdapterUlvLevel.setUserLevel(it.level)
                roomManagerDisplayAdapterTvNickname.text = it.nickname
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Cached from the first parent's context and reused for every later row.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.context)
        }
        return ViewHolder(mLayoutInflater!!.inflate(R.layout.item_room_manager_display_custom, parent, false), isOwner, mClickListener, mTouchListener, mOptions)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position), isOwner)
    }

    override fun getItemCount(): Int {
        return if (mData == null) 0 else mData!!.size
    }

    fun getItem(position: Int): BaseUserEntity? {
        // Positions at or past the end give null instead of throwing; with 3 items, position 3
        // returns null.
        return if ((if (mData == null) 0 else mData!!.size) > position) mData?.get(position) else null

    }

    /**
     * The old count is taken first and passed to notify. With null input the old list is emptied,
     * so the count becomes 0. Otherwise a copy replaces it, so later changes to the caller's list
     * are not seen.
     */
    fun refreshData(data: ArrayList<BaseUserEntity>?) {
        val itemCount = itemCount
        mData?.clear()
        if (data != null) {
            mData = ArrayList(data)
        }
        notify(itemCount)
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    val data: List<BaseUserEntity>?
        get() = mData

    interface RoomManagerDisplayCustomAdapterListener {
        fun onManagerAvatarClicked(user: BaseUserEntity)

        /**
         * position is an index into the current list.
         */
        fun onDragStart(position: Int)
    }
}
