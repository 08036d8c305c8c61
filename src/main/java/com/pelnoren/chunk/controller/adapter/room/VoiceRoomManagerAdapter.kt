/*
 * Shows room managers with their avatar, level, nickname and a delete button that is visible only
 * to the owner. setData swaps the list and sends range notifications sized from the old and new
 * counts, and removeAt drops a single row. Every holder shares one click listener, which reads the
 * view tags set in bind and reports avatar clicks and remove requests to IViewClickListener.
 */
package com.pelnoren.chunk.controller.adapter.room

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class VoiceRoomManagerAdapter : RecyclerView.Adapter<VoiceRoomManagerAdapter.ViewHolder>() {
    private var mData = mutableListOf<BaseUserEntity>()
    /**
     * Applies to every row and is set only through setData.
     */
    private var isOwner = false

    private val mOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
    }

    private var mListener: IViewClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.item_room_manager_display_user, parent, false
                )
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * The notifications depend on the sizes: shrinking from 5 to 3 removes 3..4 and changes 0..2;
     * growing from 2 to 4 changes 0..1 and inserts 2..3; an equal non-zero size changes all rows;
     * two empty lists send nothing. oldSize must be read before the clear.
     */
    fun setData(data: List<BaseUserEntity>?, isOwner: Boolean) {
        this.isOwner = isOwner
        val oldSize = itemCount
        mData.clear()
        if (data != null) {
            mData.addAll(data)
        }
        val size = itemCount
        when {
            oldSize > size -> {
                notifyItemRangeRemoved(size, oldSize - size)
                if (size > 0) {
                    notifyItemRangeChanged(0, size)
                }
            }
            oldSize < size -> {
                if (oldSize > 0) {
                    notifyItemRangeChanged(0, oldSize)
                }
                notifyItemRangeInserted(oldSize, size - oldSize)
            }
            size > 0 -> {
                notifyItemRangeChanged(0, size)
            }
            else -> {
            }
        }
    }

    /**
     * The notification is sent only when the position is in range and a row is removed.
     */
    fun removeAt(position: Int) {
        // Out-of-range positions, including the -1 of an unbound holder, are ignored without a
        // notification.
        if (position in 0 until mData.size) {
            mData.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem gives null past the end, and bind then returns without touching the views.
        holder.bind(getItem(position), isOwner)
    }

    fun getItem(position: Int): BaseUserEntity? {
        return mData.getOrNull(position)
    }

    fun setOnViewClickListener(listener: IViewClickListener) {
        mListener = listener
    }

    /**
     * Lists longer than five give a subList view backed by mData, and shorter lists give mData
     * itself, so later setData or removeAt calls show through in either case.
     */
    val lastTopFiveAdminList: List<BaseUserEntity>
        get() = if (mData.size > 5) {
            mData.subList(0, 5)
        } else {
            mData
        }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivAvatar: ImageView = itemView.findViewById(R.id.roomManagerDisplayAdapter_iv_avatar)
        private val levelView: UserLevelView = itemView.findViewById(R.id.roomManagerDisplayAdapter_ulv_level)
        private val tvNickname: TextView = itemView.findViewById(R.id.roomManagerDisplayAdapter_tv_nickname)
        private val btnDelete: Button = itemView.findViewById(R.id.roomManagerDisplayAdapter_btn_delete)

        fun bind(user: BaseUserEntity?, isOwner: Boolean) {
            if (user == null) return
            if (isOwner) {
                btnDelete.visibility = View.VISIBLE
                // The click listener reads the holder and the user id from these tags; they are
                // cleared for non-owners so that a recycled button carries nothing stale.
                btnDelete.setTag(R.id.tag_0, this)
                btnDelete.setTag(R.id.tag_1, user.userIdString)
            } else {
                btnDelete.visibility = View.GONE
                btnDelete.setTag(R.id.tag_0, null)
                btnDelete.setTag(R.id.tag_1, null)
            }
            ImageLoader.ins().displayImage(user.portrait, ivAvatar, mOptions)
            levelView.setUserLevel(user.level)
            tvNickname.text = user.nickname
            // The avatar click handler reads the bound user from this tag.
            ivAvatar.tag = user
        }


        /**
         * The listeners are attached once per holder, and the data for each row travels through
         * the tags.
         */
        init {
            btnDelete.setOnClickListener(clickListener)
            ivAvatar.setOnClickListener(clickListener)
        }
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) return
            if (v.id == R.id.roomManagerDisplayAdapter_btn_delete) {
                // 移除管理员
                val holder = v.getTag(R.id.tag_0)
                val userId = v.getTag(R.id.tag_1)
                if (holder is ViewHolder && userId is String) {
                    // The position is taken at click time, so removals made since bind are
                    // reflected, and it can be -1 if the holder is no longer bound.
                    mListener?.onRemoveManagerClicked(holder.absoluteAdapterPosition, userId)
                }
            } else if (v.id == R.id.roomManagerDisplayAdapter_iv_avatar) {
                // 头像点击
                val user = v.tag
                if (user is BaseUserEntity) {
                    mListener?.onManagerAvatarClicked(user)
                }
            }
        }
    }

    /**
     * 管理员列表的监听接口
     */
    interface IViewClickListener {
        /**
         * 头像点击
         *
         * @param user 用户信息
         */
        fun onManagerAvatarClicked(user: BaseUserEntity)

        /**
         * 移除管理员
         *
         * @param position 视图位置
         * @param userId   用户ID
         */
        fun onRemoveManagerClicked(position: Int, userId: String)
    }
}
