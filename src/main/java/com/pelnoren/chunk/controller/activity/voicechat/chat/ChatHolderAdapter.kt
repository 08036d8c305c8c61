/*
 * Backs the voice chat room's message list. It keeps messages in an in-memory list capped at 1000
 * entries and picks a view type from each message's class, or from senderType for member chat
 * messages. It then inflates the matching holder and binds it with the current play mode, the
 * beginner icon and shared click listeners. Answers that reach put before their chat message are
 * parked in notMatchedAnswers and attached when a matching MemberChatMessage is added later.
 * Holder clicks are routed by view id and view tag to VoiceChatRoomChatAdapterListener, and a play
 * mode change through setBeginnerEnabled re-binds visible rows that carry beginner marks.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.im.message.MemberChatWithLocalBitmapMessage
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelSingResultMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.display.SimpleGifDisplayer
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.activity.voicechat.chat.holders.ChatHolderApplyViewHolder
import com.pelnoren.chunk.controller.activity.voicechat.chat.holders.ChatHolderDrawImageViewHolder
import com.pelnoren.chunk.controller.activity.voicechat.chat.holders.ChatHolderDrawViewHolder
import com.pelnoren.chunk.controller.activity.voicechat.chat.holders.ChatHolderRobotViewHolder
import com.pelnoren.chunk.controller.activity.voicechat.chat.holders.ChatHolderSingerDuelSingResultHolder
import com.pelnoren.chunk.controller.activity.voicechat.chat.holders.ChatHolderSingerDuelViewHolder
import com.pelnoren.chunk.controller.activity.voicechat.chat.holders.ChatHolderSystemViewHolder
import com.pelnoren.chunk.controller.activity.voicechat.chat.holders.ChatHolderTextViewHolder
import com.pelnoren.chunk.controller.activity.voicechat.chat.holders.ChatRoomChatImageMessageHolder
import com.pelnoren.chunk.controller.activity.voicechat.chat.holders.ChatRoomChatSharkBiteKeyPointHolder
import com.pelnoren.chunk.controller.activity.voicechat.chat.holders.ChatRoomChatStickerMessageHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * 语聊房聊天消息列表adapter类
 */
class ChatHolderAdapter(val ac: FragmentActivity, listener: VoiceChatRoomChatAdapterListener?) :
    BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; they must
     * stay distinct, and an id with no branch falls back to the plain user text holder.
     */
    companion object {
        private const val TYPE_TEXT_USER = 1//文本，用户消息
        private const val TYPE_TEXT_SYSTEM = 2//文本，系统信息
        private const val TYPE_TEXT_APPLY = 3//文本，用户申请信息
        private const val TYPE_TEXT_KEY_POINT = 4//文本，关键词信息
        private const val TYPE_TEXT_STICKER = 5//文本，表情
        private const val TYPE_TEXT_DRAW = 6//文本，你画我猜绘画消息
        private const val TYPE_IMAGE_USER = 7//图片，用户消息
        private const val TYPE_IMAGE_KEY_POINT = 8//图片，你画我猜绘画消息
        private const val TYPE_TEXT_SINGER_DUEL = 9//文本，歌手对决，需要特殊处理
        private const val TYPE_SINGER_DUEL_SING_RESULT = 10//文本，歌手对决结果，需要特殊处理
        private const val TYPE_SHARK_BITE_KEY_POINT = 11//关键词信息，鲨了我

        /**
         * Bit in _showBeginnerFlags; shl 0 gives 1, so any further flag would take the next bit.
         */
        private const val FLAG_BEGINNER = 1 shl 0 //新人标识
    }

    /**
     * Read once when the adapter is built and copied into text and apply holders on every bind, so
     * a config change after construction does not reach this adapter.
     */
    private val isOptimizeSateToHideRes = OptimizeOpenConfig.checkOptimizeSateToHideRes(
        OptimizeOpenConfig.ModuleType.VoiceChat, 16
    )

    /**
     * Used by the click, long click, attach, removal and clear callbacks; it starts as the
     * constructor argument.
     */
    private var _listener: VoiceChatRoomChatAdapterListener? = listener

    /**
     * Bit set of beginner marks; only FLAG_BEGINNER is used, and while it is set onBindViewHolder
     * hands the beginner icon to holders.
     */
    private var _showBeginnerFlags = 0

    /**
     * Named infix calls bind tighter than ==, so this reads (flags and flag) == flag; with flags 1
     * and flag 1 it gives 1 == 1, true, and with flags 0 it gives 0 == 1, false.
     */
    private fun hasBeginnerFlag(flag: Int) = _showBeginnerFlags and flag == flag
    private fun addBeginnerFlag(flag: Int) {
        // Setting with or is idempotent: 1 or 1 stays 1.
        _showBeginnerFlags = _showBeginnerFlags or flag
    }

    private fun removeBeginnerFlag(flag: Int) {
        // Clears only this bit: 1 and 1.inv() gives 0, while other bits are kept.
        _showBeginnerFlags = _showBeginnerFlags and flag.inv()
    }

    /**
     * Stores the new play mode, then turns the beginner flag on for SingerDuel and GuessSong and
     * off for any other mode, null included. The two positions are the caller's visible range.
     * Only when the flag actually flips are the visible rows re-bound, and only those whose sender
     * is marked as a song quiz or singer duel beginner, so their icon appears or disappears
     * without a full refresh.
     */
    fun setBeginnerEnabled(
        playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, firstVisibleItemPosition: Int, lastVisibleItemPosition: Int
    ) {
        // Passing the same mode again is a no-op, so the flag and the rows are only touched on a
        // real mode change.
        if (playMode == mPlayMode) {
            return
        }
        mPlayMode = playMode
        var changed = false
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel || playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            if (!hasBeginnerFlag(FLAG_BEGINNER)) {
                addBeginnerFlag(FLAG_BEGINNER)
                changed = true
            }
        } else {
            if (hasBeginnerFlag(FLAG_BEGINNER)) {
                removeBeginnerFlag(FLAG_BEGINNER)
                changed = true
                _showBeginnerFlags = _showBeginnerFlags and FLAG_BEGINNER.inv()
            }
        }
        // An empty or inverted range skips the loop; a range of -1..-1 still runs once, but
        // getItem(-1) yields null and nothing is notified.
        if (changed && firstVisibleItemPosition <= lastVisibleItemPosition) {
            for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
                // Either beginner mark on the sender's extra data is enough to re-bind the row,
                // since the same icon serves both modes.
                val message = getItem(i)
                if (message?.userExtra?.isSongquizBeginner == true) {
                    notifyItemChanged(i)
                } else {
                    if (message?.userExtra?.isSingerDuelBeginner == true) {
                        notifyItemChanged(i)
                    }
                }
            }
        }
    }

    /**
     * Built on the first bind that needs it and shared by every holder. Its bounds are set to a
     * 13dp square so holders receive an already sized drawable; if getDrawable returns null,
     * holders get null as the icon.
     */
    private val _beginnerIcon by lazy {
        ContextCompat.getDrawable(ac, R.drawable.public_icn_tiro_seedling)?.apply {
            val wh = DipPxConversion.dip2px(13f)
            setBounds(0, 0, wh, wh)
        }
    }

    /**
     * Null until setBeginnerEnabled is called; holders receive it on each bind.
     */
    private var mPlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = null
    /**
     * Index equals adapter position; each add, remove and clear is followed by the matching notify
     * call so RecyclerView stays in step with it.
     */
    private val mMessages = mutableListOf<AbsRoomChatMessage<*>>()

    /**
     * Style helper created once from the activity and shared by the holders that take it in
     * onBind.
     */
    private val tools: MessageStylesTool
    /**
     * Answers from put that found no matching message yet. Each is consumed by the first later
     * MemberChatMessage that matches, and the whole list is emptied by clear.
     */
    private val notMatchedAnswers = mutableListOf<AnswerEntity>()

    init {
        tools = MessageStylesTool(ac)
    }

    /**
     * Reports each attached row with its position and the current item count.
     * bindingAdapterPosition is -1 when the holder is no longer bound; getItem then returns null
     * and nothing is reported.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val position = holder.bindingAdapterPosition
        val message = getItem(position)
        if (message != null) {
            _listener?.onMessageAttachedToWindow(position, message, itemCount)
        }
    }

    /**
     * Maps a view type to a layout and a holder. The sticker holder gets the shared image options,
     * and the sing result holder gets the singer duel and link listeners. Holders made here carry
     * no data until onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder = when (viewType) {
            TYPE_TEXT_SYSTEM -> {
                val itemView =
                    inflater.inflate(R.layout.guess_chat_holder_system_mess_layout, parent, false)
                ChatHolderSystemViewHolder(itemView)
            }
            TYPE_TEXT_APPLY -> {
                val itemView =
                    inflater.inflate(R.layout.guess_chat_holder_apply_mess_layout, parent, false)
                ChatHolderApplyViewHolder(itemView)
            }
            TYPE_TEXT_KEY_POINT -> {
                val itemView =
                    inflater.inflate(R.layout.guess_chat_holder_key_point_mess_layout, parent, false)
                ChatHolderRobotViewHolder(itemView)
            }
            TYPE_TEXT_STICKER -> {
                val itemView =
                    inflater.inflate(R.layout.item_voice_chat_room_chat_sticker_message_holder, parent, false)
                ChatRoomChatStickerMessageHolder(itemView, stickerImageOptions)
            }
            TYPE_TEXT_DRAW -> {
                val itemView =
                    inflater.inflate(R.layout.guess_chat_holder_draw_mess_layout, parent, false)
                ChatHolderDrawViewHolder(itemView)
            }
            TYPE_IMAGE_USER -> {
                val itemView =
                    inflater.inflate(
                        R.layout.item_voice_chat_room_chat_image_message_holder, parent, false
                    )
                ChatRoomChatImageMessageHolder(itemView)
            }
            TYPE_TEXT_SINGER_DUEL -> {
                val itemView =
                    inflater.inflate(R.layout.singer_duel_holder_key_point_layout, parent, false)
                ChatHolderSingerDuelViewHolder(itemView)
            }
            TYPE_IMAGE_KEY_POINT -> {
                val itemView =
                    inflater.inflate(R.layout.guess_chat_holder_draw_image_mess_layout, parent, false)
                ChatHolderDrawImageViewHolder(itemView)
            }
            TYPE_SINGER_DUEL_SING_RESULT -> {
                val itemView =
                    inflater.inflate(R.layout.singer_duel_holder_sing_result_layout, parent, false)
                ChatHolderSingerDuelSingResultHolder(itemView, _singerDuelSingResultListener, _messageLinkClickListener)
            }
            TYPE_SHARK_BITE_KEY_POINT -> {
                val itemView =
                    inflater.inflate(
                        R.layout.holder_voice_chat_room_message_key_point_shark_bite,
                        parent,
                        false
                    )
                ChatRoomChatSharkBiteKeyPointHolder(itemView)
            }
            // TYPE_TEXT_USER and any unknown type both build the plain text holder, so
            // getItemViewType's fallbacks always have a holder.
            TYPE_TEXT_USER -> {
                val itemView =
                    inflater.inflate(R.layout.guess_chat_holder_text_mess_layout, parent, false)
                ChatHolderTextViewHolder(itemView, ac)
            }
            else -> {
                val itemView =
                    inflater.inflate(R.layout.guess_chat_holder_text_mess_layout, parent, false)
                ChatHolderTextViewHolder(itemView, ac)
            }
        }
        return holder
    }

    /**
     * Created on the first sticker holder and shared by all of them: a placeholder drawable,
     * reloading of an already shown uri enabled, and GIF display through SimpleGifDisplayer.
     */
    private val stickerImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.input_expression_dynamic)
            .setDuplicateLoadUriToDisplay(true)
            .gifDisplayer(SimpleGifDisplayer(1))
            .build()
    }

    /**
     * Looks the message up with getOrNull and chooses the bind call by holder class. Each branch
     * checks the message class before binding, so a missing message, or one whose class the holder
     * does not accept, leads to no bind call.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mMessages.getOrNull(position)
        // The icon is passed only while the flag is set; otherwise holders get null, so a flag
        // change followed by a re-bind shows or hides it.
        val beginnerIcon = if (hasBeginnerFlag(FLAG_BEGINNER)) _beginnerIcon else null
        when (holder) {
            is ChatHolderSystemViewHolder -> {
                if (data is MemberChatMessage) {
                    holder.onBind(data)
                }
            }
            is ChatHolderTextViewHolder -> {
                if (data is MemberChatMessage) {
                    // Assigned before onBind so the holder sees the current setting while binding.
                    holder.isOptimizeSateToHideRes = isOptimizeSateToHideRes
                    holder.onBind(mPlayMode, data, beginnerIcon, tools, _clickListener, _longClickListener)
                }
            }
            is ChatHolderApplyViewHolder -> {
                if (data is MemberChatMessage) {
                    holder.isOptimizeSateToHideRes = isOptimizeSateToHideRes
                    holder.onBind(mPlayMode, data, beginnerIcon, tools, _clickListener, _longClickListener)
                }
            }
            is ChatHolderRobotViewHolder -> {
                if (data is MemberChatMessage) {
                    holder.onBind(data)
                }
            }
            is ChatHolderDrawViewHolder -> {
                if (data is MemberChatMessage) {
                    holder.onBind(mPlayMode, data, beginnerIcon, tools, _clickListener, _longClickListener)
                }
            }
            is ChatRoomChatStickerMessageHolder -> {
                if (data is RoomChatStickerMessage) {
                    holder.bindMessage(mPlayMode, data, beginnerIcon, _clickListener, _longClickListener)
                }
            }
            is ChatRoomChatImageMessageHolder -> {
                if (data is MemberImageChatMessage) {
                    holder.bindMessage(mPlayMode, data, beginnerIcon, _clickListener, _longClickListener)
                }
            }
            is ChatHolderSingerDuelViewHolder -> {
                if (data is MemberChatMessage) {
                    holder.onBind(data, tools)
                }
            }
            is ChatHolderDrawImageViewHolder -> {
                if (data is MemberChatWithLocalBitmapMessage) {
                    holder.onBind(data, _clickListener, _longClickListener)
                }
            }
            is ChatHolderSingerDuelSingResultHolder -> {
                // This holder serves two message classes, because getItemViewType maps both
                // SingerDuelSingResultMessage and a MemberChatMessage with senderType 10 to
                // TYPE_SINGER_DUEL_SING_RESULT.
                if (data is SingerDuelSingResultMessage) {
                    holder.onBind(data)
                } else if (data is MemberChatMessage) {
                    holder.onBindMemberChatMessage(data)
                }
            }
            is ChatRoomChatSharkBiteKeyPointHolder -> {
                if (data is MemberChatMessage) {
                    holder.onBind(data)
                }
            }
        }
    }

    /**
     * Decides by message class first, then by senderType for member chat messages. For example
     * senderType 8 gives TYPE_TEXT_SINGER_DUEL (9), while senderType 2, having no branch, gives
     * TYPE_TEXT_USER (1). An out-of-range position gives null and also ends at TYPE_TEXT_USER.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val data = mMessages.getOrNull(position)) {
            is MemberChatMessage -> {
                // 按消息发送者类型区分
                when (data.senderType) {
                    1 -> {
                        TYPE_TEXT_SYSTEM
                    }
                    5 -> {
                        TYPE_TEXT_APPLY
                    }
                    6 -> {
                        TYPE_TEXT_KEY_POINT
                    }
                    7 -> {
                        TYPE_TEXT_DRAW
                    }
                    8 -> {
                        TYPE_TEXT_SINGER_DUEL
                    }
                    9 -> {
                        TYPE_IMAGE_KEY_POINT
                    }
                    10 -> {
                        TYPE_SINGER_DUEL_SING_RESULT
                    }
                    11 -> {
                        TYPE_SHARK_BITE_KEY_POINT
                    }
                    else -> {
                        TYPE_TEXT_USER
                    }
                }
            }
            is RoomChatStickerMessage -> {
                TYPE_TEXT_STICKER
            }
            is MemberImageChatMessage -> {
                TYPE_IMAGE_USER
            }
            is SingerDuelSingResultMessage -> {
                TYPE_SINGER_DUEL_SING_RESULT
            }
            else -> {
                TYPE_TEXT_USER
            }
        }
    }

    override fun getItemCount(): Int = mMessages.size

    /**
     * Returns null instead of throwing for positions outside the list, which setBeginnerEnabled
     * and onViewAttachedToWindow rely on.
     */
    fun getItem(position: Int): AbsRoomChatMessage<*>? {
        return mMessages.getOrNull(position)
    }

    /**
     * Keeps the list at 1000 entries: once full, the oldest message at index 0 is dropped,
     * reported to the listener as position 0 and notified, and the new one goes to the end. For
     * example, 1000 held becomes 999 after removal and 1000 again, with the insert notified at
     * position 999.
     */
    fun addMessage(message: AbsRoomChatMessage<*>) {
        if (mMessages.size >= 1000) {
            val removed = mMessages.removeAt(0)
            _listener?.onMessageRemoved(0, removed)
            notifyItemRemoved(0)
        }
        // Matching happens before the message is stored; only the first matching parked answer is
        // attached and removed from notMatchedAnswers, and the break stops the search.
        if (message is MemberChatMessage) {
            val it = notMatchedAnswers.iterator()
            while (it.hasNext()) {
                val answer = it.next()
                if (message.isTextAnswerMessage(answer.userId, answer.textAnswerTime)) {
                    message.setAnswerEntity(answer)
                    it.remove()
                    break
                }
            }
        }
        mMessages.add(message)
        notifyItemInserted(mMessages.size - 1)
    }

    /**
     * When the list already holds 1000 or more, it removes as many oldest messages as the batch
     * contains, one at a time from index 0, each reported as position 0. For example, 1000 held
     * and 20 incoming gives 20 removals, notifyItemRangeRemoved(0, 20), and inserts at positions
     * 980 to 999. Below 1000 nothing is removed, so 990 held plus 50 incoming leaves 1040.
     */
    fun appendMessages(
        messages: List<AbsRoomChatMessage<*>>, callback: AppendMessagesLoopCallback? = null
    ) {
        val size = messages.size
        if (mMessages.size >= 1000) {
            var i = 0
            while (i < size) {
                val removed = mMessages.removeAt(0)
                _listener?.onMessageRemoved(0, removed)
                ++i
            }
            notifyItemRangeRemoved(0, i)
        }
        // Taken after the removals so the inserted range starts right after the surviving
        // messages.
        val insertStartPos = itemCount
        for (message in messages) {
            // The callback runs for each MemberChatMessage after answer matching, so it sees any
            // parked answer already attached.
            mMessages.add(message)
            if (message is MemberChatMessage) {
                val it = notMatchedAnswers.iterator()
                while (it.hasNext()) {
                    val answer = it.next()
                    if (message.isTextAnswerMessage(answer.userId, answer.textAnswerTime)) {
                        message.setAnswerEntity(answer)
                        it.remove()
                        break
                    }
                }
                callback?.onProcessMemberChatMessage(message)
            }
        }
        // One range notification covers the whole batch; an empty batch notifies a range of 0.
        notifyItemRangeInserted(insertStartPos, size)
    }

    /**
     * Null for an empty list, otherwise the newest message.
     */
    fun getLastMessage(): AbsRoomChatMessage<*>? {
        return if (mMessages.size == 0) {
            null
        } else {
            mMessages[mMessages.size - 1]
        }
    }

    /**
     * Searches from the oldest message for the first MemberChatMessage matching this user and
     * answer time. On a match it attaches a new AnswerEntity and re-binds that row. With no match
     * the entity is parked in notMatchedAnswers so that addMessage or appendMessages can attach it
     * when the message arrives.
     */
    fun put(userId: Int, textAnswerTime: Long, textAnswerContent: String?, isPinyin: Boolean) {
        var hasBeenLeft = true
        for (i in 0 until mMessages.size) {
            val message = mMessages[i]
            if (message is MemberChatMessage) {
                if (message.isTextAnswerMessage(userId, textAnswerTime)) {
                    message.setAnswerEntity(AnswerEntity(userId, textAnswerTime, textAnswerContent, isPinyin))
                    notifyItemChanged(i)
                    hasBeenLeft = false
                    break
                }
            }
        }
        if (hasBeenLeft) {
            notMatchedAnswers.add(AnswerEntity(userId, textAnswerTime, textAnswerContent, isPinyin))
        }
    }

    /**
     * Same search and parking as the String overload; only the content passed to AnswerEntity is a
     * list.
     */
    fun put(userId: Int, textAnswerTime: Long, textAnswerContent: List<String?>?, isPinyin: Boolean) {
        var hasBeenLeft = true
        for (i in 0 until mMessages.size) {
            val message = mMessages[i]
            if (message is MemberChatMessage) {
                if (message.isTextAnswerMessage(userId, textAnswerTime)) {
                    message.setAnswerEntity(AnswerEntity(userId, textAnswerTime, textAnswerContent, isPinyin))
                    notifyItemChanged(i)
                    hasBeenLeft = false
                    break
                }
            }
        }
        if (hasBeenLeft) {
            notMatchedAnswers.add(AnswerEntity(userId, textAnswerTime, textAnswerContent, isPinyin))
        }
    }

    /**
     * The count is read before clearing because it becomes 0 afterwards, and that former count is
     * passed to notify. Parked answers are dropped too, and the listener hears about the clear
     * after the adapter has been notified.
     */
    fun clear() {
        val total = itemCount
        mMessages.clear()
        notMatchedAnswers.clear()
        notify(total)
        _listener?.onMessageCleared()
    }

    /**
     * Callbacks the adapter raises for clicks by view id, for removal of the oldest messages, for
     * clearing and for rows attaching to the window.
     */
    interface VoiceChatRoomChatAdapterListener {
        fun onKeyPointImageMessageClicked(uri: String, view: View)

        fun onImageMessageClicked(message: MemberImageChatMessage, view: View)

        fun onMessageSenderLongClicked(user: BaseUserEntity)

        fun onMessageSenderClicked(user: BaseUserEntity)

        fun onTextMessageMessageLongClicked(message: MemberChatMessage, view: View)

        fun onMessageRemoved(position: Int, message: AbsRoomChatMessage<*>)

        fun onMessageCleared()

        fun onMessageLinkClicked(link: String)

        fun onFamilyNameplateClicked(familyNameplate: FamilyNameplateGroupEntity)

        fun onSingerDuelSingResultReportClicked(
            message: SingerDuelSingResultMessage, reportedAction: Runnable
        )

        fun onSingerDuelSingResultFollowClicked(
            message: SingerDuelSingResultMessage, followedAction: Runnable
        )

        fun onSingerDuelSingResultSendGiftClicked(message: SingerDuelSingResultMessage)

        fun onMessageAttachedToWindow(
            position: Int, message: AbsRoomChatMessage<*>, itemCount: Int
        )
    }

    /**
     * Called once for every MemberChatMessage in an appendMessages batch, after answer matching.
     */
    interface AppendMessagesLoopCallback {
        fun onProcessMemberChatMessage(message: MemberChatMessage)
    }

    /**
     * One instance shared by all holders. It dispatches by view id and reads the payload from the
     * view's tag; a tag that is null or of another type forwards nothing, and unknown ids are
     * ignored.
     */
    private val _clickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                v?.run {
                    when (id) {
                        R.id.guessChatHolder_image -> {//你画我猜：关键词图片消息的图片昵称点击
                            val uriString = v.tag
                            // is String? also matches null, so the let that follows is what skips
                            // a missing tag.
                            if (uriString is String?) {
                                uriString?.let {
                                    _listener?.onKeyPointImageMessageClicked(uriString, v)
                                }
                            }
                        }
                        R.id.voiceChatRoomChatStickerMessageHolder_iv -> {//文字收发消息中的图片收发图片点击
                            val imageMessage = v.tag
                            if (imageMessage is MemberImageChatMessage?) {
                                imageMessage?.let {
                                    _listener?.onImageMessageClicked(imageMessage, v)
                                }
                            }
                        }
                        R.id.voiceChatRoomMessageHolder_nv_nickname, R.id.guessChatHolder_newUserPortrait -> {//每条消息的头像或者昵称
                            val user = v.tag
                            if (user is BaseUserEntity?) {
                                user?.let {
                                    _listener?.onMessageSenderClicked(user)
                                }
                            }
                        }
                        R.id.voiceChatRoomMessageHolder_fnv_familyNameplate -> {//家族
                            val nameplate = v.tag
                            if (nameplate is FamilyNameplateGroupEntity?) {
                                nameplate?.let {
                                    _listener?.onFamilyNameplateClicked(nameplate)
                                }
                            }
                        }
                        else -> {

                        }
                    }
                }
            }

        }
    }

    /**
     * Returns true only when a text or portrait long click was forwarded. If the tag is not the
     * expected type, the elvis returns super's result at once; other ids and a null view also fall
     * through to super.
     */
    private val _longClickListener by lazy {
        object : OnBaseLongClickListener() {
            override fun onLongClick(v: View?): Boolean {
                var result = false
                when (v?.id) {
                    R.id.guessChatHolder_text -> {//每条消息的文字
                        val message = v.tag as? MemberChatMessage ?: return super.onLongClick(v)
                        result = true
                        _listener?.onTextMessageMessageLongClicked(message, v)
                    }
                    R.id.guessChatHolder_newUserPortrait -> {//每条消息的头像或者昵称
                        val user = v.tag as? BaseUserEntity ?: return super.onLongClick(v)
                        result = true
                        _listener?.onMessageSenderLongClicked(user)
                    }
                    else -> {
                        result = super.onLongClick(v)
                    }
                }
                return result
            }
        }
    }

    /**
     * Bridges the sing result holder's callbacks to the listener passed to the constructor,
     * handing reportedAction and followedAction through unchanged.
     */
    private val _singerDuelSingResultListener by lazy {
        object : ChatHolderSingerDuelSingResultHolder.SingResultClickListener {
            override fun onReportClicked(
                message: SingerDuelSingResultMessage, reportedAction: Runnable
            ) {
                listener?.onSingerDuelSingResultReportClicked(message, reportedAction)
            }

            override fun onFollowClicked(
                message: SingerDuelSingResultMessage, followedAction: Runnable
            ) {
                listener?.onSingerDuelSingResultFollowClicked(message, followedAction)
            }

            override fun onSendGiftClicked(message: SingerDuelSingResultMessage) {
                listener?.onSingerDuelSingResultSendGiftClicked(message)
            }
        }
    }

    /**
     * Forwards only non-null, non-empty links to the listener passed to the constructor.
     */
    private val _messageLinkClickListener by lazy {
        object : BaseEmojiTextView.OnLinkClickListener {
            override fun OnLinkClick(link: String?) {
                if (link != null && link.isNotEmpty()) {
                    listener?.onMessageLinkClicked(link)
                }
            }
        }
    }
}
