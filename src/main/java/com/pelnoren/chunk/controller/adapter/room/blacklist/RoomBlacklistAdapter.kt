/*
 * Shows a room's blacklisted users in a RecyclerView, each row with a circular avatar, nickname,
 * optional level badge and a check icon. Callers replace the whole list through setData and switch
 * edit mode through setEditStatus. Both read the item count before changing state and hand that
 * count to notify. Rows read the shared isEdit flag when they are bound, so the check icon and tap
 * forwarding work only in edit mode. In edit mode a tap passes the row's entity to the registered
 * OnItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.room.blacklist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.RoomBlackListUserEntity
import com.pelnoren.party.R

class RoomBlacklistAdapter : BaseRecyclerViewAdapter<RoomBlacklistAdapter.ViewHolder>() {
    /**
     * Backing list owned by the adapter; setData copies entries into it rather than keeping the
     * caller's list.
     */
    private val mDatas = mutableListOf<RoomBlackListUserEntity>()
    private var isEdit: Boolean = false

    /**
     * Built once, on first use: the default head drawable is the placeholder, and images are
     * scaled exactly and drawn as a circle.
     */
    private val mOptions by lazy {
        LoadImageUtils.getBuilder(
            R.drawable.public_default_head
        )
            .imageScaleType(ImageScaleType.EXACTLY)
            .displayer(CircleBitmapDisplayer())
            .build()
    }

    interface OnItemClickListener {
        fun onItemClick(item: RoomBlackListUserEntity?)
    }

    private var mOnItemClickListener: OnItemClickListener? = null

    /**
     * A null list empties the adapter. The count is read before clearing so notify gets the old
     * size: 5 rows replaced by 2 gives notify(5), with itemCount now 2.
     */
    fun setData(answerList: List<RoomBlackListUserEntity>?) {
        val curCount = itemCount
        mDatas.clear()
        if (answerList != null) {
            mDatas.addAll(answerList)
        }
        notify(curCount)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    /**
     * Only the flag changes, but every row depends on it, so notify is called with the unchanged
     * count.
     */
    fun setEditStatus(isEdit: Boolean) {
        val curCount = itemCount
        this.isEdit = isEdit
        notify(curCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_room_blacklist, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindHolder(getItem(position))
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Returns the live backing list, so later setData calls show through it.
     */
    fun getData(): List<RoomBlackListUserEntity> {
        return mDatas
    }

    fun getEditStatus(): Boolean {
        return isEdit
    }

    /**
     * Returns null for negative or past-the-end positions instead of throwing.
     */
    fun getItem(position: Int): RoomBlackListUserEntity? {
        return if (position < 0) {
            null
        } else if (mDatas.size > position) mDatas[position] else
        null
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val imgAvatar: ImageView = view.findViewById(R.id.imgAvatar)
        private val mBlacklistUserLevel: UserLevelView = view.findViewById(R.id.mBlacklistUserLevel)
        private val tvUserName: NicknameView = view.findViewById(R.id.tvUserName)
        private val imgCheck: ImageView = view.findViewById(R.id.imgCheck)

        /**
         * A null entity leaves the recycled views showing whatever they held before.
         */
        fun onBindHolder(data: RoomBlackListUserEntity?) {
            if (data != null) {
                imgCheck.visibility = if (isEdit) View.VISIBLE else View.GONE
                tvUserName.setNickname(data)
                // The selected state comes from the entity itself, so the caller changes isChecked
                // and rebinds to switch the icon.
                if (data.isChecked()) {
                    imgCheck.setImageResource(com.pelnoren.party.R.drawable.delete_selected)
                } else {
                    imgCheck.setImageResource(com.pelnoren.party.R.drawable.delete_select)
                }
                ImageLoader.ins()
                    .displayImage(data.portrait, imgAvatar, mOptions)

                // Level 0 or below hides the badge; the explicit GONE is needed because a recycled
                // row may have shown one.
                if (data.level > 0) {
                    mBlacklistUserLevel.visibility = View.VISIBLE
                    mBlacklistUserLevel.setUserLevel(data.level)
                } else {
                    mBlacklistUserLevel.visibility = View.GONE
                }

                // A new listener is set on every bind so it captures this row's entity; outside
                // edit mode a tap does nothing.
                itemView.setOnClickListener(object : OnBaseClickListener() {
                    override fun onBaseClick(v: View?) {
                        if (isEdit) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener!!.onItemClick(data)
                            }
                        }

                    }
                })
            }
        }

    }

}
