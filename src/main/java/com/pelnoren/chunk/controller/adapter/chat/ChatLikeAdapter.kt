/*
 * Shows a list of like notifications in a RecyclerView, one row per FeedLikeInfo, with the liker's
 * avatar, nickname, level and time, the liked cover image and an unread marker. Callers fill the
 * list with setDataSource, append pages with addDataSource, and read ids back through
 * getLastInfoId and getFirstMaxId. A single click listener serves every row and every avatar. It
 * finds the bound item through the view tag set during binding, clears that item's unread flag,
 * then forwards the click to the registered OnLikeItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.chat

import android.text.TextUtils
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
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.chat.mood.FeedLikeInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class ChatLikeAdapter : LoadMoreAdapter<ChatLikeAdapter.ViewHolder>() {
    /**
     * Backing list for every position; it changes only through the methods below, so each change
     * is followed by the matching notify call.
     */
    private val dataList = arrayListOf<FeedLikeInfo>()
    /**
     * Optional; while it is null, a row click still clears the unread marker but is passed on to
     * nothing else.
     */
    private var mOnLikeItemClickListener: OnLikeItemClickListener? = null
    /**
     * A null list leaves the adapter empty. The whole list is refreshed, as its size may change.
     */
    fun setDataSource(data: List<FeedLikeInfo>?) {
        dataList.clear()
        data?.let {
            dataList.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun addDataSource(data: List<FeedLikeInfo>?) {
        data?.let {
            // The old size is the first inserted position: with 10 rows and 5 new ones, rows 10 to
            // 14 are announced. A null list changes nothing, and an empty one announces zero rows.
            val position = dataList.size
            dataList.addAll(it)
            notifyItemRangeInserted(position, it.size)
        }
    }

    /**
     * Id of the last row, or 0 when the list is empty.
     */
    fun getLastInfoId(): Int {
        return if (dataList.isNotEmpty()) dataList.last().id else 0
    }

    /**
     * Joins every id in list order with commas and no trailing comma, so ids 5, 7 and 9 give
     * "5,7,9"; an empty list gives an empty string.
     */
    fun getFirstMaxId(): String {
        val builder = StringBuilder()
        dataList.forEachIndexed { index, info ->
            builder.append(info.id)
            if (index != dataList.size - 1) {
                builder.append(",")
            }
        }
        return builder.toString()
    }

    private fun refreshRedStatus(info: FeedLikeInfo) {
        // Only the first row whose id matches is updated, at the position found here; if no row
        // matches, nothing changes.
        dataList.withIndex().find { it.value.id == info.id }?.let {
            it.value.isReadStatus = false
            notifyItemChanged(it.index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_list_item_like_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Returns null for a position outside the list instead of throwing, and binding a null item
     * leaves the row as it was.
     */
    fun getItem(position: Int): FeedLikeInfo? {
        return dataList.getOrNull(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBindView(getItem(position))
    }

    /**
     * Looks up the row's child views once, so binding only has to set values.
     */
    inner class ViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val likeTimeView = rootView.findViewById<BaseTextView>(R.id.like_time_view)
        private val reviewedLikeText = rootView.findViewById<BaseTextView>(R.id.reviewedLikeText)
        private val userName = rootView.findViewById<NicknameView>(R.id.user_name)
        private val userLevel = rootView.findViewById<UserLevelView>(R.id.user_level)
        private val userAvatar = rootView.findViewById<ImageView>(R.id.user_avatar)
        private val coverView = rootView.findViewById<ImageView>(R.id.cover_view)
        private val rlvRemind = rootView.findViewById<View>(R.id.rlvRemind)

        init {
            // Clips the cover to 10dp rounded corners, the same radius the cover's image displayer
            // uses.
            ViewHelper.setViewOutline(coverView, DipPxConversion.dip2px(10F), 0)
            // Both views share the adapter's listener, which tells them apart by view id. The
            // property is already set here, because holders are created only after the adapter has
            // been constructed.
            rootView.setOnClickListener(onBaseClickListener)
            userAvatar.setOnClickListener(onBaseClickListener)
        }

        fun onBindView(info: FeedLikeInfo?) {
            info?.apply {
                // An empty or null commentId selects the text for a like on the post itself;
                // otherwise the text for a like on a comment is used.
                if (TextUtils.isEmpty(info.commentId)) {
                    reviewedLikeText.setText(R.string.chat_comment_reviewed_like_text)
                } else {
                    reviewedLikeText.setText(R.string.chat_comment_reviewed_like_comment_text)
                }
                // The remind marker shows while the item is unread; a row click sets isReadStatus
                // to false and rebinds the row, which hides it.
                rlvRemind.visibility = if (info.isReadStatus) View.VISIBLE else View.GONE
                ImageLoader.ins().displayImage(info.cover, coverView, mItemDisplayImageOptions2)
                userName.setNickname(info.user)
                // Level, time and avatar are set only when the item has a user.
                info.user?.let {
                    userLevel.setUserLevel(it.level)
                    likeTimeView.text = TimeFormat.getCommonFormatTime1(likeTimeView.context, info.createTime)
                    ImageLoader.ins().displayImage(it.portrait, userAvatar, mItemDisplayImageOptions)
                }
                // Tags let the shared click listener recover the item and its user from the
                // clicked view. A null user leaves the avatar tag null, so avatar clicks are then
                // ignored.
                rootView.tag = info
                userAvatar.tag = info.user
            }
        }

    }

    private val onBaseClickListener = object : OnBaseClickListener() {

        override fun onBaseClick(v: View?) {
            v ?: return
            when (v.id) {
                // Row click: the unread marker is cleared first, then the listener receives the
                // same item.
                R.id.rootView -> {
                    val tag = v.tag
                    if (tag is FeedLikeInfo) {
                        refreshRedStatus(tag)
                        mOnLikeItemClickListener?.onLikeItemClick(tag)
                    }
                }
                R.id.user_avatar -> {
                    val tag = v.tag
                    if (tag is BaseUserEntity) {
                        mOnLikeItemClickListener?.onLikeItemAvatarClick(tag)
                    }
                }
            }
        }

    }

    /**
     * Avatar options: circular crop with the default head image as placeholder, built lazily on
     * first use and shared by all rows.
     */
    private val mItemDisplayImageOptions: DisplayImageOptions by lazy {
        LoadImageUtils
                .getBuilder(R.drawable.public_default_head)
                .setDuplicateLoadUriToDisplay(false)
                .displayer(CircleBitmapDisplayer())
                .build()
    }

    /**
     * Cover options: corners rounded by 10dp, with the mood placeholder image.
     */
    private val mItemDisplayImageOptions2: DisplayImageOptions by lazy {
        LoadImageUtils
                .getBuilder(R.drawable.mood_pic_default)
                .setDuplicateLoadUriToDisplay(false)
                .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(10F)))
                .build()
    }

    fun setOnLikeItemClickListener(listener: OnLikeItemClickListener?) {
        mOnLikeItemClickListener = listener
    }

    /**
     * Both callbacks run only after the tag type check, so handlers always receive non-null
     * values.
     */
    interface OnLikeItemClickListener {

        fun onLikeItemClick(info: FeedLikeInfo)

        fun onLikeItemAvatarClick(user: BaseUserEntity)

    }

}
