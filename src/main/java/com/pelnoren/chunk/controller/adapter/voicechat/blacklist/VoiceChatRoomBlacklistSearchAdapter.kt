/*
 * Shows user search results as a list where each row can be added to a room blacklist. On bind,
 * each row stores its user entity on the avatar and its user id on the add button as view tags.
 * One shared click listener reads those tags back and forwards them to the OnItemClickListener.
 * After the host adds a user, it calls addToBlacklist, which switches the matching row to its
 * added state so its button stops taking clicks. setData replaces the whole list.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.blacklist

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
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.party.R

class VoiceChatRoomBlacklistSearchAdapter : BaseRecyclerViewAdapter<VoiceChatRoomBlacklistSearchAdapter.ViewHolder>() {

    /**
     * Callbacks for row clicks: an avatar tap passes the full entity, and an add tap passes only a
     * positive user id.
     */
    interface OnItemClickListener {
        fun onShowUserPanel(info: SearchUserEntity)
        fun onAdd(userId: Int)
    }

    private var mListener: OnItemClickListener? = null
    /**
     * Built on first bind and shared by all rows; avatars are drawn as circles, with
     * public_default_head passed to the builder.
     */
    private val mOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
    }
    private val mData = mutableListOf<SearchUserEntity>()
    /**
     * One listener serves every row, so it tells the avatar from the add button by view id and
     * reads the data from the view's tag rather than from a position. A tag of the wrong type, or
     * an add tag of 0 or less, is dropped, so rows bound with a null user fire nothing.
     */
    private val mItemListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v.id) {
                R.id.user_head -> {
                    (v.tag as? SearchUserEntity)?.let {
                        mListener?.onShowUserPanel(it)
                    }
                }
                R.id.tv_add -> {
                    (v.tag as? Int)?.let {
                        if (it > 0) {
                            mListener?.onAdd(it)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_room_blacklist_search, parent, false)
        return ViewHolder(itemView, mItemListener)
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(getItem(position), mOptions)
    }

    /**
     * The old count is read before clearing so that notify gets the size the list had before; a
     * null list leaves the adapter empty.
     */
    fun setData(list: List<SearchUserEntity>?) {
        val itemCount = itemCount
        mData.clear()
        list?.let {
            mData.addAll(it)
        }
        notify(itemCount)
    }

    /**
     * Marks only the first entry with this id and refreshes that one row; return leaves the whole
     * function from inside the inline forEach. Ids below 1 or an empty list do nothing, and an
     * unknown id changes nothing.
     */
    fun addToBlacklist(userId: Int) {
        if (mData.isNotEmpty() && userId >= 1) {
            mData.forEachIndexed { index: Int, searchUserEntity: SearchUserEntity ->
                if (searchUserEntity.userId == userId) {
                    searchUserEntity.isBlacklist = true
                    notifyItemChanged(index)
                    return
                }
            }
        }
    }

    /**
     * Returns null for positions outside the list instead of throwing, and bindView accepts that
     * null.
     */
    private fun getItem(position: Int): SearchUserEntity? {
        if (position < 0 || position >= mData.size) {
            return null
        }
        return mData[position]
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    class ViewHolder(view: View, itemListener: OnBaseClickListener) : RecyclerView.ViewHolder(view) {
        private val userHead: ImageView = view.findViewById(R.id.user_head)
        private val userLevelView: UserLevelView = view.findViewById(R.id.userLevelView)
        private val userName: NicknameView = view.findViewById(R.id.user_name)
        private val tvAdd: BaseTextView = view.findViewById(R.id.tv_add)

        init {
            userHead.setOnClickListener(itemListener)
            tvAdd.setOnClickListener(itemListener)
        }

        /**
         * Tags are set even when user is null (add tag 0, avatar tag null), so a recycled row
         * cannot fire clicks for the user it showed before. For a real user, isBlacklist picks the
         * text, background and colour, and an already added user's button is made unclickable. For
         * example, after addToBlacklist(42) the row for user 42 shows the added string and ignores
         * taps.
         */
        fun bindView(user: SearchUserEntity?, mOptions: DisplayImageOptions) {
            tvAdd.tag = user?.userId ?: 0
            userHead.tag = user
            user?.let {
                ImageLoader.ins().displayImage(user.portrait, userHead, mOptions)
                userLevelView.setUserLevel(user.level)
                userName.setNickname(user)

                val isBlackList = user.isBlacklist
                if (isBlackList) {
                    tvAdd.text = tvAdd.context.resources.getString(R.string.added)
                    tvAdd.background = ContextCompat.getDrawable(tvAdd.context, R.drawable.input_content_grey_bg)
                    tvAdd.setTextColor(ContextCompat.getColor(tvAdd.context, R.color.yc_20b))
                } else {
                    tvAdd.text = tvAdd.context.resources.getString(R.string.add)
                    tvAdd.background = ContextCompat.getDrawable(tvAdd.context, R.drawable.btn_content_theme_default)
                    tvAdd.setTextColor(ContextCompat.getColor(tvAdd.context, R.color.yc_70b))
                }
                tvAdd.isClickable = !isBlackList
            }
        }
    }
}
