/*
 * Lists the users who are waiting for a mic, numbered from 1 in queue order. Each row has ignore
 * and agree buttons, which report the user through OnItemClickListener. In play modes that use
 * teams, a row can also show a red or blue team badge, and a beginner icon chosen by the current
 * play mode. initTeamTextViewAttr and setPlayMode only store values that are read while binding,
 * so they should be called before the rows are bound. They do not trigger a refresh themselves.
 * The queue is held in an internal list that the add, set and remove methods change, recording the
 * old count first whenever they call notify.
 */
package com.pelnoren.chunk.controller.adapter.guess

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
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
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.model.guess.MicApplyUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class ChatRoomMicApplyAdapter : BaseRecyclerViewAdapter<ChatRoomMicApplyAdapter.ChatRoomMicApplyViewHolder>() {
    /**
     * The adapter keeps its own list. setData and addData copy the elements of the caller's list
     * into it.
     */
    private val data = ArrayList<MicApplyUserEntity>()
    private val option = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
    var listener: OnItemClickListener? = null
    private var mBeginnerIcon: Drawable? = null
    private var playMode: VoiceRoomPlayModeEnum? = null

    /**
     * 是否显示队伍item,true:显示,false:不显示
     */
    private var isTeamIconValid = true

    /**
     * 队伍为红队的item文本背景色
     */
    private var redTeamTextViewBgRes = 0
    /**
     * 队伍为红队的item文本颜色值
     */
    private var redTeamTextViewColorRes = -1
    /**
     * 队伍为蓝队的item文本背景色
     */
    private var blueTeamTextViewBgRes = 0
    /**
     * 队伍为蓝队的item文本颜色值
     */
    private var blueTeamTextViewColorRes = -1

    /**
     * The values are stored but the adapter is not notified. Rows already on screen pick them up
     * only on their next bind.
     */
    fun initTeamTextViewAttr(redTeamTextViewBgRes: Int, redTeamTextViewColorRes: Int,
                             blueTeamTextViewBgRes: Int, blueTeamTextViewColorRes: Int) {
        this.redTeamTextViewBgRes = redTeamTextViewBgRes
        this.redTeamTextViewColorRes = redTeamTextViewColorRes
        this.blueTeamTextViewBgRes = blueTeamTextViewBgRes
        this.blueTeamTextViewColorRes = blueTeamTextViewColorRes
    }

    fun setPlayMode(playModeEnum: VoiceRoomPlayModeEnum?, isTeamIconValid: Boolean) {
        this.playMode = playModeEnum
        this.isTeamIconValid = isTeamIconValid
    }

    /**
     * A null list leaves the queue empty.
     */
    fun setData(data: List<MicApplyUserEntity>?) {
        val count = itemCount
        this.data.clear()
        data?.let {
            this.data.addAll(data)
        }
        notify(count)
    }

    /**
     * Unlike the single-entity overload, this one appends without checking for users already in
     * the queue.
     */
    fun addData(data: List<MicApplyUserEntity>?) {
        val count = itemCount
        data?.let {
            this.data.addAll(data)
        }
        notify(count)
    }

    /**
     * Skips a user whose userId is already queued, so a repeated application does not add a second
     * row.
     */
    fun addData(data: MicApplyUserEntity) {
        var isContained = false
        for (i in 0 until this.data.size) {
            if (this.data[i].userId == data.userId) {
                isContained = true
                break
            }
        }
        if (!isContained) {
            val count = itemCount
            this.data.add(data)
            notify(count)
        }
    }

    /**
     * Matches on userIdString, not userId, and removes only the first match. The return value is
     * true whenever the queue still has entries, even if nothing was removed. For example, with 3
     * entries and the first removed, row 0 is removed and rows 0 to 1 are rebound, so the
     * remaining rows show 1 and 2.
     */
    fun removeItemHasData(userId: String): Boolean {
        var index = -1
        var i = 0
        val size = data.size
        while (i < size) {
            if (data[i].userIdString == userId) {
                index = i
                data.removeAt(index)
                break
            }
            i++
        }
        if (index >= 0) {
            notifyItemRemoved(index)
            // The rows after the removed one move up a place, so they are rebound to show their new
            // queue numbers.
            if (index < data.size) {
                notifyItemRangeChanged(index, data.size - index)
            }
        }
        return data.size - 1 >= 0
    }

    fun clearAllData() {
        val count = itemCount
        data.clear()
        notify(count)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatRoomMicApplyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_chat_room_mic_apply_layout, parent, false)
        return ChatRoomMicApplyViewHolder(itemView, buildBeginnerIcon(parent.context))
    }

    override fun onBindViewHolder(holder: ChatRoomMicApplyViewHolder, position: Int) {
        val item = data[position]
        // Adding 1 turns the zero-based position into the queue number shown, so position 0 shows
        // "1".
        holder.onBindUI(item, position + 1, option, mOnBaseClickListener, playMode)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * A user who is already queued keeps their place and only takes the new team. notify runs in
     * both cases, so the changed team badge is redrawn.
     */
    fun addGuessSongData(entity: MicApplyUserEntity) {
        val count = itemCount
        var isContained: MicApplyUserEntity? = null
        for (i in 0 until this.data.size) {
            if (this.data[i].userId == entity.userId) {
                isContained = this.data[i]
                break
            }
        }
        if (isContained == null) {
            this.data.add(entity)
        } else {
            isContained.team = entity.team
        }
        notify(count)
    }

    interface OnItemClickListener {
        fun onIgnoreClick(baseUserEntity: BaseUserEntity)
        fun onAgreeClick(baseUserEntity: BaseUserEntity)
    }

    /**
     * Reads the entity that onBindUI stored under tag_0 and returns early if there is none. The
     * view id decides which callback runs.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val entity = v?.getTag(R.id.tag_0) as MicApplyUserEntity? ?: return
            when (v?.id) {
                R.id.tvChatRoomMicApplyIgnore -> listener?.onIgnoreClick(entity)
                R.id.tvChatRoomMicApplyAgree -> listener?.onAgreeClick(entity)
            }
        }
    }

    /**
     * This is an inner class because binding reads the adapter's team settings and
     * isTeamIconValid.
     */
    inner class ChatRoomMicApplyViewHolder(itemView: View, private val beginnerIcon: Drawable?)
        : RecyclerView.ViewHolder(itemView) {
        private val tvChatRoomMicApplyAvatar: BaseTextView = itemView.findViewById(R.id.tvChatRoomMicApplyAvatar)
        private val ivChatRoomMicApplyAvatar: ImageView = itemView.findViewById(R.id.ivChatRoomMicApplyAvatar)
        private val itvChatRoomMicApplyNickname: NicknameView = itemView.findViewById(R.id.itvChatRoomMicApplyNickname)
        private val tvChatRoomMicApplyIgnore: BaseTextView = itemView.findViewById(R.id.tvChatRoomMicApplyIgnore)
        private val tvChatRoomMicApplyAgree: BaseTextView = itemView.findViewById(R.id.tvChatRoomMicApplyAgree)

        //聊天室猜歌红蓝队伍icon
        private val tvChatRoomMicApplyTeam: BaseTextView = itemView.findViewById(R.id.tvChatRoomMicApplyTeam)

        fun onBindUI(data: MicApplyUserEntity, position: Int, option: DisplayImageOptions, mOnBaseClickListener: OnBaseClickListener, playMode: VoiceRoomPlayModeEnum?) {
            tvChatRoomMicApplyAvatar.text = position.toString()

            when {
                // The team is matched exactly against "red" and "blue". When the team is empty or
                // the badge is turned off, the badge is hidden.
                isTeamIconValid && !TextUtils.isEmpty(data.team) -> {
                    tvChatRoomMicApplyTeam.visibility = View.VISIBLE
                    if ("red" == data.team) {
                        tvChatRoomMicApplyTeam.setBackgroundResource(redTeamTextViewBgRes)
                        tvChatRoomMicApplyTeam.setTextColor(redTeamTextViewColorRes)
                        tvChatRoomMicApplyTeam.setText(R.string.guess_song_team_red)
                    } else if ("blue" == data.team) {
                        tvChatRoomMicApplyTeam.setBackgroundResource(blueTeamTextViewBgRes)
                        tvChatRoomMicApplyTeam.setTextColor(blueTeamTextViewColorRes)
                        tvChatRoomMicApplyTeam.setText(R.string.guess_song_team_blue)
                    }
                }
                else -> {
                    tvChatRoomMicApplyTeam.visibility = View.GONE
                }
            }

            ImageLoader.ins().displayImage(data.portrait, ivChatRoomMicApplyAvatar, option)
            tvChatRoomMicApplyIgnore.setTag(R.id.tag_0, data)
            tvChatRoomMicApplyAgree.setTag(R.id.tag_0, data)
            itvChatRoomMicApplyNickname.setNickname(data)
            // Each play mode checks its own beginner flag, and any other mode, including null,
            // clears the icon. The icon has to be cleared here because holders are recycled.
            if (playMode == VoiceRoomPlayModeEnum.GuessSong && data.isSongquizBeginner) {
                itvChatRoomMicApplyNickname.setExtraIcon(beginnerIcon)
            } else if (playMode == VoiceRoomPlayModeEnum.SingerDuel && data.isSingerDuelBeginner) {
                itvChatRoomMicApplyNickname.setExtraIcon(beginnerIcon)
            } else {
                itvChatRoomMicApplyNickname.setExtraIcon(null)
            }
            // The same adapter-level listener is attached on every bind. It tells the two buttons
            // apart by view id, and tells users apart by the tag set above.
            tvChatRoomMicApplyIgnore.setOnClickListener(mOnBaseClickListener)
            tvChatRoomMicApplyAgree.setOnClickListener(mOnBaseClickListener)
        }
    }

    /**
     * The drawable is created once, on the first call that has a context, and then shared by every
     * holder. It is given a 16dp square bounds. If there is no context and nothing is cached yet,
     * this returns null and the holder shows no beginner icon.
     */
    private fun buildBeginnerIcon(context: Context?): Drawable? {
        if (mBeginnerIcon == null && context != null) {
            mBeginnerIcon = ContextCompat.getDrawable(context, R.drawable.public_icn_tiro_seedling)
            mBeginnerIcon?.let {
                val size = DipPxConversion.dip2px(16f)
                it.setBounds(0, 0, size, size)
            }
        }
        return mBeginnerIcon
    }
}
