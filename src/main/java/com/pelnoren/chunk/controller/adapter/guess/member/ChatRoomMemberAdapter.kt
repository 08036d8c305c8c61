/*
 * Lists chat room members in a RecyclerView that extends LoadMoreAdapter, backed by the mutable
 * list mDatas. setData and addData change that list, then pass the row count from before the
 * change to notify. onBindViewHolder hands each entity to ChatRoomMemberViewHolder.onBindUI, along
 * with the adapter-level type, the beginner icon picked by play mode, the shared image options and
 * both listeners. Clickable views keep their row's user under R.id.tag_0, and one shared
 * OnBaseClickListener reads that tag and routes by view id to OnItemClickListener. attentionUser
 * and setRoomPlayMode change the data or mode and then refresh the affected rows.
 */
package com.pelnoren.chunk.controller.adapter.guess.member

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.member.ChatRoomMemberType
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.model.guess.ChatRoomMemberEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * type is fixed for the adapter's life and applies to every row: 1 hides the attention button and
 * makes the whole row clickable, and any other value makes the avatar clickable and may show the
 * attention button.
 */
class ChatRoomMemberAdapter(context: Context, @ChatRoomMemberType val type: Int) : LoadMoreAdapter<RecyclerView.ViewHolder>() {

    var mOnItemClickListener: OnItemClickListener? = null

    private var mPlayMode: VoiceRoomPlayModeEnum? = null

    private val mDatas = arrayListOf<ChatRoomMemberEntity>()

    /**
     * Built once and shared by every row, so each avatar uses the same circle displayer instead of
     * building options per bind.
     */
    private val option = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()

    /**
     * Lazy, so the drawable loads only when a row first binds in GuessSong or SingerDuel mode; it
     * stays null if getDrawable returns null. The bounds are set because a drawable with no bounds
     * has zero size when drawn; 16dp becomes the square's side in pixels.
     */
    private val mBeginnerIcon by lazy {
        ContextCompat.getDrawable(context, R.drawable.public_icn_tiro_seedling)?.apply {
            val size = DipPxConversion.dip2px(16f)
            setBounds(0, 0, size, size)
        }
    }

    val lastJoinTime: Long
        get() {
            // Reads the last row, which is the most recently appended one after addData; an empty
            // list gives 0 rather than throwing.
            if (mDatas.size == 0) return 0L
            return mDatas[mDatas.size - 1].lastJoinTime
        }

    /**
     * Returns the live backing list, not a copy, so changes made through it skip notify and the
     * view is not told about them.
     */
    val datas: ArrayList<ChatRoomMemberEntity>
        get() = mDatas

    fun setData(list: List<ChatRoomMemberEntity>?) {
        // The count is taken before clearing so notify gets the old size; reading it after clear
        // would always give 0.
        val itemCount = itemCount
        mDatas.clear()
        // A null list still clears the data, and notify is called in both cases so the view
        // drops rows that no longer exist in mDatas.
        if (null != list) {
            mDatas.addAll(list)
        }
        notify(itemCount)
    }

    fun addData(list: List<ChatRoomMemberEntity>?) {
        // A null list changes nothing and triggers no notify, unlike setData, which clears the
        // list on null.
        if (null != list) {
            val itemCount = itemCount
            mDatas.addAll(list)
            notify(itemCount)
        }
    }

    /**
     * <p>Description:将指定用户标记为已关注</p>
     *
     * @param userId 用户的id
     */
    fun attentionUser(userId: String?) {
        // Stops at the first matching user, so a duplicate entry keeps its old relationship. A
        // null userId never matches, because only non-null ids are compared. Setting 1 hides the
        // attention button on rebind, since only 0 and 2 show it.
        val size = mDatas.size
        for (i in 0 until size) {
            val data = mDatas[i]
            val userIdString = data.user?.userIdString
            if (userIdString != null && userIdString == userId) {
                data.relationship = 1
                notifyItemChanged(i)
                break
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ChatRoomMemberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_room_member_view, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ChatRoomMemberViewHolder).onBindUI(type, mDatas[position],
                if (mPlayMode == VoiceRoomPlayModeEnum.GuessSong || mPlayMode == VoiceRoomPlayModeEnum.SingerDuel)
                    mBeginnerIcon else null, option, mOnItemClickListener, mOnBaseClickListener)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun setRoomPlayMode(playMode: VoiceRoomPlayModeEnum?) {
        // Rows rebind only on a real mode change; rebinding every row updates the beginner icons
        // that depend on the mode.
        if (mPlayMode != playMode) {
            mPlayMode = playMode
            notifyItemRangeChanged(0, itemCount)
        }
    }

    /**
     * The property is initialized at construction, before any row binds, so onBindViewHolder never
     * sees it uninitialized.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A view tagged with a null user returns here, so rows whose entity has no user ignore
            // clicks.
            val user = v?.getTag(R.id.tag_0) as BaseUserEntity? ?: return
            // The when switches on the view id carried as this by apply, so each tagged view maps
            // to exactly one callback.
            v?.id.apply {
                when (this) {
                    R.id.mClChatRoomMemberRoot -> {
                        mOnItemClickListener?.onNoticeClick(user)
                    }
                    R.id.mIvChatRoomMemberAvatar -> {
                        mOnItemClickListener?.onHeadClick(user)
                    }
                    R.id.mTvChatRoomMemberAttention -> {
                        mOnItemClickListener?.onAttentionClick(user)
                    }
                }
            }
        }
    }

    class ChatRoomMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val mTvChatRoomMemberNum: BaseTextView = itemView.findViewById(R.id.mTvChatRoomMemberNum)

        private val mClChatRoomMemberRoot: ConstraintLayout = itemView.findViewById(R.id.mClChatRoomMemberRoot)

        private val mIvChatRoomMemberAvatar: ImageView = itemView.findViewById(R.id.mIvChatRoomMemberAvatar)

        private val mItvChatRoomMemberNickname: NicknameView = itemView.findViewById(R.id.mItvChatRoomMemberNickname)

        private val mTvChatRoomMemberMic: BaseTextView = itemView.findViewById(R.id.mTvChatRoomMemberMic)

        private val mTvChatRoomMemberOwner: BaseTextView = itemView.findViewById(R.id.mTvChatRoomMemberOwner)

        private val mTvChatRoomMemberAttention: BaseTextView = itemView.findViewById(R.id.mTvChatRoomMemberAttention)

        private val mLlChatRoomMemberRoot: LinearLayout = itemView.findViewById(R.id.mLlChatRoomMemberRoot)

        private val mUlvChatRoomMemberLevel: UserLevelView = itemView.findViewById(R.id.mUlvChatRoomMemberLevel)

        /**
         * Every branch sets both the visible and the hidden state, because holders are recycled
         * and any view left untouched would keep the previous member's state.
         */
        fun onBindUI(@ChatRoomMemberType type: Int, data: ChatRoomMemberEntity, beginnerIcon: Drawable?, option: DisplayImageOptions, mOnItemClickListener: OnItemClickListener?, mOnBaseClickListener: OnBaseClickListener) {

            // A null user shows the default avatar and hides the nickname and level, so a recycled
            // row never keeps those of the member it showed last.
            val user = data.user
            if (user != null) {
                ImageLoader.ins().displayImage(user.portrait, mIvChatRoomMemberAvatar, option)
                mItvChatRoomMemberNickname.visibility = View.VISIBLE
                mItvChatRoomMemberNickname.setNickname(user)
                mUlvChatRoomMemberLevel.visibility = View.VISIBLE
                mUlvChatRoomMemberLevel.setUserLevel(user.level)
            } else {
                ImageLoader.ins().displayImage(null as String?, mIvChatRoomMemberAvatar, option)
                mItvChatRoomMemberNickname.visibility = View.INVISIBLE
                mUlvChatRoomMemberLevel.visibility = View.INVISIBLE
            }

            if (data.isSongquizBeginner || data.isSingerDuelBeginner()) {
                mItvChatRoomMemberNickname.setExtraIcon(beginnerIcon)
            } else {
                mItvChatRoomMemberNickname.setExtraIcon(null)
            }

            // Zero or a negative number hides the count. For example, number 3 shows the on-mic
            // string when isSeatNo is true and the audience string otherwise, both formatted with
            // 3.
            if (data.number > 0) {
                mTvChatRoomMemberNum.apply {
                    visibility = View.VISIBLE
                    text = if (data.isSeatNo) {
                        context.getString(R.string.chat_room_member_on_mic_users, data.number)
                    } else {
                        context.getString(R.string.chat_room_member_audience, data.number)
                    }
                }
            } else {
                mTvChatRoomMemberNum.visibility = View.GONE
            }

            // For a seated member, an exclusive seat shows fixed text. Otherwise the listener's
            // text is used, falling back to the default string with seatNo when there is no
            // listener or it returns null.
            if (data.isSeatNo) {
                mLlChatRoomMemberRoot.visibility = View.VISIBLE
                mTvChatRoomMemberMic.apply {
                    visibility = View.VISIBLE
                    text = if (data.isExclusiveSeats) {
                        context.getString(R.string.chat_room_member_exclusive_mic)
                    } else {
                        mOnItemClickListener?.provideSeatNoDisplayText(data.seatNo)
                                ?: context.getString(R.string.chat_room_member_mic, data.seatNo)
                    }
                }
            } else {
                mTvChatRoomMemberMic.visibility = View.GONE
                // Off-seat members keep this container only when an owner or manager label will be
                // shown.
                mLlChatRoomMemberRoot.visibility = if (data.isOwner || data.isManager) View.VISIBLE else View.GONE
            }

            // Owner takes priority over manager, so a member who is both shows only the owner
            // label.
            setRoomManagerTag(data.isOwner, data.isManager)

            // In type 1 only the row root gets the click listener and tag. That routes clicks to
            // onNoticeClick, and the avatar and attention button stay untagged.
            if (type == 1) {
                mTvChatRoomMemberAttention.visibility = View.GONE
                mClChatRoomMemberRoot.apply {
                    setOnClickListener(mOnBaseClickListener)
                    setTag(R.id.tag_0, data.user)
                }
            } else {
                mIvChatRoomMemberAvatar.apply {
                    setOnClickListener(mOnBaseClickListener)
                    setTag(R.id.tag_0, data.user)
                }
                // Only relationship 0 or 2 shows the attention button; every other value,
                // including 1 set by attentionUser, hides it.
                if (data.relationship == 0 || data.relationship == 2) {
                    mTvChatRoomMemberAttention.apply {
                        visibility = View.VISIBLE
                        setOnClickListener(mOnBaseClickListener)
                        setTag(R.id.tag_0, data.user)
                    }
                } else {
                    mTvChatRoomMemberAttention.visibility = View.GONE
                }
            }

        }

        /**
         * Sets text, text color and background together so the label's style always matches its
         * text when a holder is reused.
         */
        private fun setRoomManagerTag(isOwner: Boolean, isManager: Boolean) {
            when {
                isOwner -> {
                    mTvChatRoomMemberOwner
                        .apply {
                            visibility = View.VISIBLE
                            setText(R.string.guess_word_room_owner)
                            setTextColor(ContextCompat.getColor(context, R.color.color_ff583c))
                            background = ContextCompat.getDrawable(context, R.drawable.shape_solid_ff583c_20_stroke_none_radius_9dp)
                        }
                }
                isManager -> {
                    mTvChatRoomMemberOwner
                        .apply {
                            visibility = View.VISIBLE
                            setText(R.string.room_chat_admin)
                            setTextColor(ContextCompat.getColor(context, R.color.color_859fea))
                            background = ContextCompat.getDrawable(context, R.drawable.shape_solid_859fea_20_stroke_none_radius_9dp)
                        }
                }
                else -> {
                    mTvChatRoomMemberOwner.visibility = View.GONE
                }
            }
        }

    }


    /**
     * 成员条目点击回调；provideSeatNoDisplayText 返回不为空时作为麦位显示文本
     */
    interface OnItemClickListener {
        /**
         * Raised by the avatar, which is clickable only when type is not 1.
         */
        fun onHeadClick(user: BaseUserEntity)
        fun onAttentionClick(user: BaseUserEntity)
        /**
         * Raised by the row root, which is clickable only when type is 1.
         */
        fun onNoticeClick(user: BaseUserEntity)
        /**
         * Called for non-exclusive seats on each bind, so it should return quickly.
         */
        fun provideSeatNoDisplayText(seatNo: Int): String?
    }

}
