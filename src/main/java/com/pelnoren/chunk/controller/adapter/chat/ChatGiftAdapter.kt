/*
 * Shows gift notifications as rows in a RecyclerView, with paging handled by the LoadMoreAdapter
 * base. Rows come from the private data list: setDataSource replaces it, addDataSource appends to
 * it, and each HolderView renders one FeedGiftsInfo. A row shows a nested gift flow layout, the
 * sender's avatar and level, the feed cover and a charm line. One shared click listener reads the
 * item or user back from view tags. Tapping a row clears its read flag and opens the mood detail
 * screen, and tapping the avatar opens a user panel.
 */
package com.pelnoren.chunk.controller.adapter.chat

import android.content.Context
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout
import com.pelnoren.chunk.app.widget.SingleTypeViewRecyclePool
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type
import com.pelnoren.chunk.controller.activity.mood.topic.detail.TopicDetailActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.chat.mood.FeedGiftsInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

class ChatGiftAdapter : LoadMoreAdapter<ChatGiftAdapter.HolderView>() {
    /**
     * Backing list in display order; getItemCount, getItem, getLastInfoId and onRefreshDataList
     * all read it directly.
     */
    private val data: MutableList<FeedGiftsInfo> = ArrayList()
    /**
     * One pool handed to every holder's flow layout, so gift views can be reused across rows
     * instead of per row.
     */
    private val singleTypeViewRecyclePool = SingleTypeViewRecyclePool()
    /**
     * Avatar options: circular crop with the default head drawable as placeholder.
     */
    private val mItemDisplayImageOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false)
        .displayer(CircleBitmapDisplayer()).build()
    /**
     * Cover options: corners rounded by 10dp converted to pixels, with the mood placeholder.
     */
    private val mItemDisplayImageOptions2: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.mood_pic_default).setDuplicateLoadUriToDisplay(false)
        .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(10F))).build()

    /**
     * Views are looked up once here; onBindView only rewrites their content, so any field not set
     * on a bind keeps whatever the previous item left.
     */
    inner class HolderView(private val rootView: View, singleTypeViewRecyclePool: SingleTypeViewRecyclePool) : RecyclerView.ViewHolder(rootView) {

        private val giftTimeView: BaseTextView
        private val giftView: SingleTypeFlowLayout
        private val userName: NicknameView
        private val userAvatar: ImageView
        private val coverView: ImageView
        private val rlvRemind: View
        private val ulvUserLevel: UserLevelView
        private val tvGiftHint: BaseTextView
        private val tvGiftCharm: BaseTextView

        init {
            giftTimeView = rootView.findViewById(R.id.like_time_view)
            giftView = rootView.findViewById(R.id.gift_flow_layout)
            userName = rootView.findViewById(R.id.user_name)
            userAvatar = rootView.findViewById(R.id.user_avatar)
            coverView = rootView.findViewById(R.id.cover_view)
            rlvRemind = rootView.findViewById(R.id.rlvRemind)
            ulvUserLevel = itemView.findViewById(R.id.ulvUserLevel)
            tvGiftHint = itemView.findViewById(R.id.tvGiftHint)
            tvGiftCharm = itemView.findViewById(R.id.tvGiftCharm)

            giftView.setSingleTypeViewRecyclePool(singleTypeViewRecyclePool)
            // Root and avatar share one listener, which tells them apart by view id. The outer
            // property is already initialised because holders are only built in
            // onCreateViewHolder, after the adapter exists.
            rootView.setOnClickListener(onBaseClickListener)
            userAvatar.setOnClickListener(onBaseClickListener)
        }

        // A null item, such as one from an out-of-range getItem, returns early and leaves the
        // recycled row unchanged.
        fun onBindView(item: FeedGiftsInfo?) {
            item ?: return
            val giftInfo = item.giftInfo
            // A fresh flow adapter is built on every bind, so gifts from a recycled row never
            // carry over.
            val flowAdapter = ChatGiftInterestsAdapter(giftView.context)
            giftView.adapter = flowAdapter
            flowAdapter.setData(giftInfo)
            val user = item.user
            val shareUser = item.getShareUserEntity()

            // Without a share user the row uses the "gave me" texts. With one, it uses the chorus
            // texts, whose charm line depends on the measured width.
            if (shareUser == null) {
                tvGiftHint.text = tvGiftHint.context.getString(R.string.chat_gift_hint_gave_me)
                tvGiftCharm.text = tvGiftCharm.context.getString(R.string.chat_gift_charm_gave_me, item.charm)
            } else {
                tvGiftHint.text = tvGiftHint.context.getString(R.string.chat_gift_gave_chorus)
                // The text is measured against the view width, so wait until it is laid out
                tvGiftCharm.post {
                    tvGiftCharm.text = getCharmText(tvGiftCharm, shareUser.name ?: "", item.charm.toString())
                }
            }
            // A null readStatus counts as not true, so the dot is hidden. INVISIBLE keeps the
            // dot's space, so the layout does not shift.
            rlvRemind.visibility = if (item.readStatus == true) View.VISIBLE else View.INVISIBLE
            userName.setNickname(user)
            // Time, avatar and level are only written when a user exists; the nickname view is
            // given the user even when it is null.
            if (user != null) {
                giftTimeView.text = TimeFormat.getCommonFormatTime1(giftTimeView.context, item.createTime)
                ImageLoader.ins().displayImage(user.portrait, userAvatar, mItemDisplayImageOptions)
                ulvUserLevel.setUserLevel(user.level)
            }
            ImageLoader.ins().displayImage(item.feedCover, coverView, mItemDisplayImageOptions2)

            // These tags are what onBaseClickListener reads back: the item on the root, the user
            // on the avatar.
            rootView.setTag(R.id.tag_0, item)
            userAvatar.tag = user
        }

        // Lays out the full chorus string at the view's current width. If it fits in two lines,
        // only the name is coloured. Otherwise the name is cut based on how many characters fall
        // past the end of the second line.
        private fun getCharmText(view: TextView, userName: String, charm: String): CharSequence {
            val context = view.context
            val text = context.getString(R.string.chat_gift_charm_gave_chorus, userName, charm)
            val staticLayout = StaticLayout(
                text,
                view.paint,
                view.width,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                0.0f,
                false
            )
            val lineCount = staticLayout.lineCount
            if (lineCount <= 2) {
                val sb = SpannableStringBuilder(userName)
                val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.yc_70b))
                sb.setSpan(colorSpan, 0, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                return getSpannableString(context, sb, charm)
            } else {
                // More than two lines: shorten the user name and append an ellipsis
                var subString = ""
                // Offset just past the second line. Example: text length 50, pos 40 gives overPos
                // 10, so a name longer than 13 characters keeps its first 13 plus "...". A name of
                // 13 or fewer characters is replaced by "..." alone.
                val pos = staticLayout.getLineEnd(1)
                if (pos > 0 && text.length > pos) {
                    val overPos = text.length - pos
                    var subStringPlus = "..."
                    if (userName.length > (overPos + 3)) {
                        // If the substring throws, the error is reported and subString stays
                        // empty, so the name shows as just "...".
                        try {
                            subString = userName.substring(0, overPos + 3)
                        } catch (e: StringIndexOutOfBoundsException) {
                            val error = String.format("String index out of range ;text = %s", userName)
                            BuglyManager.report(
                                TopicDetailActivity.IgnoreHCIndexOutOfBoundsException(
                                    error
                                )
                            )
                        }
                        subStringPlus = "$subString..."
                    }
                    val sb = SpannableStringBuilder(subStringPlus)
                    val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.yc_70b))
                    sb.setSpan(colorSpan, 0, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    return getSpannableString(context, sb, charm)
                }
                // Reached only when the line end is not inside the text, and the charm line is
                // then left blank.
                return ""
            }
        }

        // Builds prefix, coloured name, middle, charm and suffix from three separate string
        // resources. The name's colour span travels with the builder that is appended.
        private fun getSpannableString(context: Context, userName: SpannableStringBuilder, charm: String): SpannableStringBuilder {
            return SpannableStringBuilder().apply {
                append(context.getString(R.string.chat_gift_charm_gave_chorus_1))
                append(userName)
                append(context.getString(R.string.chat_gift_charm_gave_chorus_2))
                append(charm)
                append(context.getString(R.string.chat_gift_charm_gave_chorus_3))
            }
        }
    }

    /**
     * Dispatches on view id, so only the avatar and a root view whose id is R.id.rootView react.
     */
    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v.id) {
                R.id.user_avatar -> {
                    val tag = v.tag
                    if (tag is BaseUserEntity) {
                        // The cast assumes the row lives in a FragmentActivity; any other context
                        // throws here.
                        UserPanelDialog.show((v.context as FragmentActivity), "chat_gift",
                                tag.userId, tag, false, FollowConfig.FollowSource.MOOD_FOLLOW, null)
                    }
                }
                R.id.rootView -> {
                    val tag = v.getTag(R.id.tag_0)
                    if (tag is FeedGiftsInfo) {
                        // The read flag is cleared and the row refreshed before the detail screen
                        // opens, so the dot is gone on return.
                        onRefreshDataList(tag)
                        MoodDetailV2Activity.startMoodDetailV2Activity(v.context, tag.feedId, MoodDetailV2Type.FROM_GIFT, null)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderView {
        // Inflated with the parent but not attached, letting RecyclerView apply the parent's
        // layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_list_item_gift_layout, parent, false)
        return HolderView(view, singleTypeViewRecyclePool)
    }

    override fun onBindViewHolder(holder: HolderView, position: Int) {
        holder.onBindView(getItem(position))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * A null list simply empties the adapter.
     */
    fun setDataSource(list: List<FeedGiftsInfo>?) {
        data.clear()
        if (list != null) {
            data.addAll(list)
        }
        // The old and new lists may differ in size, so the whole list is announced as changed.
        notifyDataSetChanged()
    }

    /**
     * New items go to the end, so the inserted range starts at the old size and existing positions
     * stay valid. Null input is ignored.
     */
    fun addDataSource(feedCommentInfo: List<FeedGiftsInfo>?) {
        feedCommentInfo?.apply {
            val oldCount = data.size
            data.addAll(feedCommentInfo)
            notifyItemRangeInserted(oldCount, feedCommentInfo.size)
        }
    }

    /**
     * getOrNull gives null for any position outside the list instead of throwing.
     */
    fun getItem(position: Int): FeedGiftsInfo? {
        return data.getOrNull(position)
    }

    /**
     * Returns the id of the last item, or 0 when the list is empty.
     */
    fun getLastInfoId(): Int {
        return if (data.isEmpty()) {
            0
        } else {
            return  data[data.size - 1].id
        }
    }

    /**
     * Linear search by id that stops at the first match; an id not in the list changes nothing.
     */
    private fun onRefreshDataList(feedCommentInfo: FeedGiftsInfo) {
        for (pos in 0 until data.size) {
            val info = data[pos]
            if (info.id == feedCommentInfo.id) {
                info.readStatus = false
                notifyItemChanged(pos)
                break
            }
        }
    }

    /**
     * Ids are the positions themselves, so after setDataSource a slot keeps its id even though its
     * item changed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
