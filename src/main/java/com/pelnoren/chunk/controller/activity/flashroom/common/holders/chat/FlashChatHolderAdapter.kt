/*
 * Shows a flash room chat in a RecyclerView, using one of five holder kinds per entry.
 * getItemViewType maps each entry of mMessages to a type constant, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder picks the bind call by holder class, checking
 * the message class again. A null entry stands for the interactive card added by
 * addInteractiveMessage. That card is drawn from the shared user, distance and interests fields,
 * so every such card shows the latest values. addMessage keeps at most 1000 entries by dropping
 * the oldest.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.SimpleGifDisplayer
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat.holders.FlashChatImageMessageHolder
import com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat.holders.FlashChatStickerMessageHolder
import com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat.holders.FlashChatSystemTextViewHolder
import com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat.holders.FlashChatSystemViewHolder
import com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat.holders.FlashChatTextViewHolder
import com.pelnoren.chunk.controller.activity.voicechat.chat.MessageStylesTool
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * ac goes to MessageStylesTool and the text holders. click reaches every holder except the
 * system-text one, and longClick reaches only the text, sticker and image holders.
 */
class FlashChatHolderAdapter(val ac: FragmentActivity, val click: OnBaseClickListener, private val longClick: OnBaseLongClickListener) : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * These values only need to be distinct, because getItemViewType returns them and
     * onCreateViewHolder compares against them.
     */
    private val TYPE_TEXT_USER = 1
    private val TYPE_TEXT_SYSTEM_TEXT = 2//系统给用户的消息
    private val TYPE_TEXT_SYSTEM = 3//汇总几条系统消息
    private val TYPE_TEXT_STICKER = 4
    private val TYPE_IMAGE_USER = 5

    /**
     * Entries may be null, and a null entry marks an interactive card rather than a message.
     */
    private val mMessages = ArrayList<AbsRoomChatMessage<*>?>()
    private val tools = MessageStylesTool(ac)

    /**
     * Built on first use by a sticker holder and then shared by all sticker holders.
     */
    private val stickerImageOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.input_expression_dynamic)
                .setDuplicateLoadUriToDisplay(true)
                .gifDisplayer(SimpleGifDisplayer(1))
                .build()
    }
    /**
     * Used only by the interactive card holder.
     */
    private val optionImg:DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(com.pelnoren.party.R.drawable.public_default_head)
                .build()
    }

    /**
     * Read once when the adapter is built, so a later config change is not seen by this adapter.
     */
    private val isOptimizeSateToHideRes: Boolean = OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.FlashDuet, 16)



    /**
     * Any type not matched below, TYPE_TEXT_USER included, gets the plain text holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_TEXT_SYSTEM_TEXT) {
            holder = FlashChatSystemTextViewHolder(inflater.inflate(R.layout.flash_chat_holder_system_mess_text_layout, parent, false))
        } else if (viewType == TYPE_TEXT_SYSTEM) {
            holder = FlashChatSystemViewHolder(inflater.inflate(R.layout.flash_chat_holder_system_mess_layout, parent, false))
        } else if (viewType == TYPE_TEXT_STICKER) {
            val stickerImageOptions = stickerImageOptions
            holder = FlashChatStickerMessageHolder(inflater.inflate(R.layout.flash_chat_holder_sticker_message_layout, parent, false), stickerImageOptions)
        } else if (viewType == TYPE_IMAGE_USER) {
            holder = FlashChatImageMessageHolder(inflater.inflate(R.layout.flash_chat_image_message_holder, parent, false))
        } else {
            holder = FlashChatTextViewHolder(inflater.inflate(R.layout.flash_chat_text_mess_layout, parent, false),ac)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Null here means either an out-of-range position or an interactive card entry.
        val message = mMessages.getOrNull(position)
        if (holder is FlashChatSystemTextViewHolder) {
            if (message is MemberChatMessage) {
                holder.onBind(message)
            }
        } else if (holder is FlashChatSystemViewHolder) {
            // Binds from the adapter's fields, not from the entry, so older cards show the values
            // of the latest addInteractiveMessage call.
            holder.onBind(user
                    , distance, interests, optionImg, click)
        } else if (holder is FlashChatTextViewHolder) {
            if (message is MemberChatMessage) {
                // Set before onBind so the holder already has the flag while it binds.
                holder.isOptimizeSateToHideRes = isOptimizeSateToHideRes
                holder.onBind(message, tools, click,longClick)
            }
        } else if (holder is FlashChatStickerMessageHolder) {
            if (message is RoomChatStickerMessage) {
                holder.bindMessage(message, click, longClick)
            }
        } else if (holder is FlashChatImageMessageHolder) {
            if (message is MemberImageChatMessage) {
                holder.bindMessage(message, click, longClick)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry maps to the interactive card holder. For example, the entry appended by
        // addInteractiveMessage at size 3 sits at position 3 and gets TYPE_TEXT_SYSTEM.
        val message = mMessages.getOrNull(position) ?: return TYPE_TEXT_SYSTEM
        if (message is MemberChatMessage) {
            // A senderType of 1 marks a system-to-user text. Any other value is shown as a user's
            // text.
            return if (message.senderType == 1) {
                TYPE_TEXT_SYSTEM_TEXT
            } else TYPE_TEXT_USER
        } else if (message is RoomChatStickerMessage) {
            return TYPE_TEXT_STICKER
        } else if (message is MemberImageChatMessage) {
            return TYPE_IMAGE_USER
        } else {
            return TYPE_TEXT_USER
        }
    }

    override fun getItemCount(): Int {
        return mMessages.size
    }

    /**
     * 获取内容
     */
    fun getItem(position: Int): AbsRoomChatMessage<*>? {
        return mMessages.getOrNull(position)
    }

    private var user: BaseUserEntity? = null
    private var distance: String? = null
    private var interests: Array<String>? = null

    fun addInteractiveMessage(user: BaseUserEntity?, distance: String?, interests: Array<String>?) {
        this.user = user
        this.distance = distance
        this.interests = interests
        // Appends the card's null entry. The 1000-entry cap in addMessage is not applied here.
        mMessages += null
        notifyItemInserted(mMessages.size - 1)
    }

    fun addMessage(message: AbsRoomChatMessage<*>) {
        // At 1000 entries the oldest is removed and notified first, so the insert position below
        // is read after removal. It is 999, and the size stays 1000.
        if (mMessages.size >= 1000) {
            mMessages.removeAt(0)
            notifyItemRemoved(0)
        }
        mMessages += message
        notifyItemInserted(mMessages.size - 1)
    }

    fun getLastMessage(): AbsRoomChatMessage<*>? {
        // Also returns null when the last entry is an interactive card.
        if (mMessages.size == 0) return null
        return mMessages[mMessages.size - 1]
    }





    fun clear() {
        // The old count is read before clearing so that it can be passed to notify. The user,
        // distance and interests fields are kept.
        val itemCount = itemCount
        mMessages.clear()
        notify(itemCount)
    }

}
