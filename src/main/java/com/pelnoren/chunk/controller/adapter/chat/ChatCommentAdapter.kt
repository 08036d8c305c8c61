/*
 * Backs a RecyclerView list of comment notifications, built from FeedCommentInfo entries kept in
 * the adapter's own list. That list is filled through setDataSource and extended through
 * addDataSource. Each ViewHolder shows the commenter's avatar, nickname and level, the work's
 * cover, the time, a line of review text and the comment content, optionally framed as a reply to
 * another user. Binding stores the entry as the row's tag and the user as the avatar's tag. One
 * shared click listener reads those tags, clears the entry's unread flag on a row click and
 * forwards the entry or user to the listener set by setOnCommentItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.chat.mood.FeedCommentInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class ChatCommentAdapter : LoadMoreAdapter<ChatCommentAdapter.ViewHolder>() {

    private val dataList = mutableListOf<FeedCommentInfo>()
    /**
     * list条目 显示图片设置
     */
    private val mItemDisplayImageOptions: DisplayImageOptions by lazy {//默认头像
        // Avatar options, built lazily and shared by all rows: a circular crop with the default
        // head as the placeholder.
        LoadImageUtils.getBuilder(R.drawable.public_default_head).apply {
            setDuplicateLoadUriToDisplay(false)//避免图片重复闪动，如果指定uri和当前显示uri一致，则不显示
            displayer(CircleBitmapDisplayer())
        }.build()
    }

    /**
     * Used for the cover image even though its placeholder is the default head. It draws the
     * picture with corners rounded by 10dp.
     */
    private val mItemDisplayImageOptions2: DisplayImageOptions by lazy {//默认头像
        LoadImageUtils.getBuilder(R.drawable.public_default_head).apply {
            setDuplicateLoadUriToDisplay(false)//避免图片重复闪动，如果指定uri和当前显示uri一致，则不显示
            displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(10f)))
        }.build()
    }

    /**
     * 设置数据源
     */
    fun setDataSource(data: List<FeedCommentInfo>?) {
        dataList.clear()
        data?.let {
            dataList.addAll(it)
        }
        // Reports a change over positions 0 until the new size. A null list empties the data and
        // reports a range of 0 rows.
        notifyItemRangeChanged(0, dataList.size)
    }

    /**
     * 添加数据源
     */
    fun addDataSource(data: List<FeedCommentInfo>?) {
        data?.let {
            // startPos is the size before appending, so 8 existing rows plus 3 new ones announce
            // an insertion at positions 8 to 10. Null input is ignored.
            val startPos = dataList.size
            dataList.addAll(it)
            notifyItemRangeInserted(startPos, data.size)
        }
    }

    fun getLastInfoId(): Int {
        // Returns the id of the last row's entry, or 0 when there are no rows.
        return if (dataList.isNotEmpty()) {
            dataList.last().id
        } else {
            0
        }
    }


    /**
     * 刷新item的显示状态
     */
    private fun refreshRedStatus(info: FeedCommentInfo?) {
        // Looks the entry up by id in the current list, sets isReadStatus to false on the first
        // match and redraws just that row. An unmatched id changes nothing.
        info?.let { entity ->
            dataList.withIndex().find { it.value.id == entity.id }?.apply {
                value.isReadStatus = false
                notifyItemChanged(index)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.chat_list_item_comment_layout, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun getItem(position: Int): FeedCommentInfo? {
        // Out-of-range positions give null rather than an exception.
        return dataList.getOrNull(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = getItem(position)
        holder.onBindView(info)
    }

    inner class ViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        private val mUserAvatarView: ImageView = itemView.findViewById(R.id.user_avatar);
        private val mUserNameView: NicknameView = itemView.findViewById(R.id.user_name_view);
        private val userLevelView: UserLevelView = itemView.findViewById(R.id.user_level);
        private val coverView: ImageView = itemView.findViewById(R.id.cover_view);
        private val mTimeTimeView: BaseTextView = itemView.findViewById(R.id.time_time_view);
        private val mCommentTextView: BaseTextView = itemView.findViewById(R.id.comment_text_view);
        private val mRepCommentTextView: BaseTextView = itemView.findViewById(R.id.rep_comment_text_view);
        private val rlvRemind: View = itemView.findViewById(R.id.rlvRemind)


        init {
            // The row and the avatar share one listener, which branches on the clicked view's id.
            rootView.setOnClickListener(onBaseClickListener)
            mUserAvatarView.setOnClickListener(onBaseClickListener)
        }

        fun onBindView(info: FeedCommentInfo?) {
            info?.run {
                // Avatar, nickname and level are only set when the entry carries a user.
                this.user?.let {
                    ImageLoader.ins().displayImage(it.portrait, mUserAvatarView, mItemDisplayImageOptions)
                    mUserNameView.setNickname(it)
                    userLevelView.setUserLevel(it.level)
                }
                // Unlike the chorus list, the reminder dot is removed with GONE here when
                // isReadStatus is false, so it takes no space.
                rlvRemind.visibility = if (isReadStatus) View.VISIBLE else View.GONE
                ImageLoader.ins().displayImage(cover, coverView, mItemDisplayImageOptions2)
                mTimeTimeView.text = TimeFormat.getCommonFormatTime1(mTimeTimeView.context, createTime)

                // sendToFeedUser chooses between the work-reviewed text and the comment-reviewed
                // text.
                if (sendToFeedUser) {
                    mCommentTextView.setText(R.string.chat_comment_reviewed_work)
                } else {
                    mCommentTextView.setText(R.string.chat_comment_reviewed_comment)
                }
                // The content is shown plainly when replyUser is null or matches the int user id
                // held in BaseUserConfig. Only replies to someone else go through the
                // HTML-formatted string, which puts that user's nickname before the content.
                if (replyUser == null) {
                    mRepCommentTextView.text = content
                } else {
                    if (replyUser.userId == BaseUserConfig.ins().userIdInt) {
                        mRepCommentTextView.text = content
                    } else {
                        mRepCommentTextView.text = CommonUtils.fromHtml(mRepCommentTextView.context, R.string.chat_comment_reviewed_work_reply, replyUser.nickname, content)
                    }
                }
                // The tags are set after all views are filled. The click listener reads the entry
                // back from the row's plain tag and the user from the avatar's tag.
                rootView.tag = this
                mUserAvatarView.tag = this.user
            }
        }

    }

    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.run {
                when (id) {
                    R.id.rootView -> {
                        val tag = this.tag
                        if (tag is FeedCommentInfo) {
                            // The entry is marked read before the callback, so its dot is already
                            // scheduled to disappear when the caller handles the click.
                            refreshRedStatus(tag)
                            mOnCommentItemClickListener?.onCommentItemClick(tag)
                        }
                    }
                    // Avatar clicks only forward a user. A null or mismatched tag fails the type
                    // check and is ignored.
                    R.id.user_avatar -> {
                        val tag = this.tag
                        if (tag is BaseUserEntity) {
                            mOnCommentItemClickListener?.onCommentItemAvatarClick(tag)
                        }
                    }
                }
            }
        }
    }


    private var mOnCommentItemClickListener: ChatCommentAdapter.OnCommentItemClickListener? = null

    fun setOnCommentItemClickListener(listener: ChatCommentAdapter.OnCommentItemClickListener?) {
        this.mOnCommentItemClickListener = listener
    }


    interface OnCommentItemClickListener {
        fun onCommentItemClick(info: FeedCommentInfo)
        fun onCommentItemAvatarClick(user: BaseUserEntity)
    }

}
