/*
 * Shows a room's chat messages in a RecyclerView as one of four row kinds, chosen per message.
 * getItemViewType maps each message to a view type, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder hands that holder the message plus the current isAutoRoomModel
 * flag. Member text rows build a coloured nickname-and-message span, tint mentions through atInfo,
 * and cache the result on the message, and changing isAutoRoomModel clears those caches so the
 * rows rebuild. The list grows through addData, capped at 50 entries by dropping the oldest, or is
 * replaced whole by setData.
 */
package com.pelnoren.chunk.controller.adapter.home

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.im.message.RoomEnterMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.BitmapDisplayer
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.party.R

import party.xlog.android.sdk.LogApi

class VoiceChatCardChatAdapter : BaseRecyclerViewAdapter<VoiceChatCardChatAdapter.AbsViewHolder>() {
    /**
     * Backing list for every row. Entries may be null, and getItemViewType then maps them to type
     * 0, the text layout, which binds nothing for them.
     */
    private val mChatList = ArrayList<AbsRoomMessage?>()
    /**
     * Built once and shared by the avatar in the apply-mic and text rows. It uses the default head
     * image as placeholder and draws through a circle displayer.
     */
    private val avatarDisplayOption: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer() as BitmapDisplayer?).build()
    /**
     * Selects the colour and background scheme that every bind receives.
     */
    var isAutoRoomModel: Boolean = false
        set(value) {
            // Only a real change does any work, so setting the same value twice neither clears
            // caches nor refreshes rows.
            if (value != field) {
                field = value
                for (message in mChatList) {
                    // Only member chat messages carry the span cache, so other message kinds are
                    // skipped.
                    if (message is MemberChatMessage) message.setDisplayCharSequenceCache(1, "")
                }
                notify(getItemCount())
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsViewHolder {
        var viewHolder : AbsViewHolder? = null
        // Type 1 gets the system layout and types 5 and 4 get the apply-mic and enter-room
        // layouts. Any other type, including 0 and unlisted sender types, falls back to the text
        // layout.
        if (viewType != 1) {
            when (viewType) {
                5 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voice_chat_card_apply_mic, parent, false)
                    viewHolder = ApplyMicViewHolder(view)
                }
                4 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voice_chat_card_enter_room, parent, false)
                    viewHolder = EnterRoomViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voice_chat_card_text, parent, false)
                    viewHolder = TextViewHolder(view)
                }
            }
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voice_chat_card_sys, parent, false)
            viewHolder = SysViewHolder(view)
        }
        // Every branch assigns a holder, so this assertion cannot fail.
        return viewHolder!!
    }

    override fun getItemViewType(position: Int): Int {
        // A member message's own senderType becomes the view type, so the sender type decides its
        // layout. Enter-room messages are fixed at 4.
        val message = mChatList.get(position)
        return when (message) {
            is MemberChatMessage -> message.senderType
            is RoomEnterMessage -> 4
            else -> 0
        }
    }

    override fun getItemCount(): Int {
        return mChatList.size
    }

    override fun onBindViewHolder(holder: AbsViewHolder, position: Int) {
        // The mode is passed at bind time, so a rebind after a mode change picks up the new
        // colours.
        holder.bindData(position, getEntity(position), isAutoRoomModel)
    }

    fun setData(roomList: List<AbsRoomMessage>?) {
        // The count is read before clearing and handed to notify, because the list is already
        // emptied by the time notify runs.
        val itemCount = getItemCount()
        mChatList.clear()
        // A null list leaves the adapter empty.
        if (roomList != null) {
            mChatList.addAll(roomList)
        }
        notify(itemCount)
    }

    fun addData(message: AbsRoomMessage?) {
        // Caps the list at 50. With 50 rows, the oldest is removed and announced first, leaving
        // 49, and the new message then lands at index 49. Each notification therefore matches the
        // list at that moment.
        if (mChatList.size >= 50) {
            mChatList.removeAt(0)
            this.notifyItemRemoved(0)
        }
        mChatList.add(message)
        this.notifyItemInserted(mChatList.size - 1)
    }

    /**
     * Returns null for negative or past-the-end positions instead of throwing.
     */
    fun getEntity(position: Int): AbsRoomMessage? {
        var baseUserEntity: AbsRoomMessage? = null
        if (position < 0) {
            return null
        }
        if (mChatList.size > position) {
            baseUserEntity = mChatList.get(position)
        }
        return baseUserEntity
    }

    /**
     * Colours each mention in the message body. Mention offsets count from the start of the
     * message text, so length, the offset where the body begins in span, is added to both ends.
     * Example: with nickname Bo the prefix is a space, Bo and the colon, so length is 4, and a
     * mention at 0..3 is coloured at 4..7. The builder is changed in place and also returned.
     */
    private fun atInfo(color: Int, length: Int, span: SpannableStringBuilder, atInfo: List<AtUserEntity?>?): SpannableStringBuilder {
        if (atInfo != null && atInfo.isNotEmpty()) {
            for (item in atInfo) {
                // Null entries in the mention list are skipped.
                if (item == null) continue
                val startIndex = item.startIndex + length
                val endIndex = item.endIndex + length
                val colorSpan = ForegroundColorSpan(color)
                try {
                    span.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: IndexOutOfBoundsException) {
                    // This retry only runs when the end runs past the text. The end is clamped to
                    // the text length, so the final character is still coloured. Any other
                    // out-of-range case is reported without retrying.
                    if (endIndex > 0 && endIndex >= span.length) {
                        val end = span.length
                        try {
                            span.setSpan(colorSpan, startIndex, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        } catch (e: IndexOutOfBoundsException) {
                            val customValue = HashMap<String, Any>()
                            customValue.put("spanLen", span.length)
                            customValue.put("span", span.toString())
                            customValue.put("spanStart", startIndex)
                            customValue.put("spanEnd", end)
                            customValue.put("startIndex", item.startIndex)
                            customValue.put("endIndex", item.endIndex)
                            customValue.put("length", length)
                            // A second failure goes to LogApi under the tag VCCCA, with the
                            // exception itself.
                            LogApi.ins().report(e, "VCCCA")
                        }
                    } else {
                        // Cases the clamp cannot help go here, such as an end of zero or below, or
                        // an end inside the text paired with a bad start. They are reported to
                        // BuglyManager wrapped in IgnoreIndexOutOfBoundsException.
                        BuglyManager.report(IgnoreIndexOutOfBoundsException(e))
                    }
                }
            }
        }
        return span
    }

    /**
     * Common base, so onBindViewHolder can call bindData on any row kind. The holders are inner
     * classes so they can use the adapter's shared avatar options and atInfo.
     */
    abstract inner class AbsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindData(position: Int, entity: AbsRoomMessage?, isAutoRoomModel: Boolean)
    }

    inner class SysViewHolder(itemView: View) : AbsViewHolder(itemView) {
        private val chatMessage: BaseEmojiTextView = itemView.findViewById(R.id.chatMessage)

        /**
         * Shows a member message's text unstyled, and only when the message has a sender. Other
         * message kinds leave the view unchanged.
         */
        override fun bindData(position: Int, entity: AbsRoomMessage?, isAutoRoomModel: Boolean) {
            when (entity) {
                is MemberChatMessage -> {
                    val sender = entity.sender
                    if (sender != null) {
                        chatMessage.setText(entity.textContent)
                    }
                }
            }
        }
    }

    inner class EnterRoomViewHolder(itemView: View) : AbsViewHolder(itemView) {
        private val userNickname: BaseEmojiTextView = itemView.findViewById(R.id.userNickname)

        /**
         * Shows only the sender's nickname. Messages without a sender leave the view as it was.
         */
        override fun bindData(position: Int, entity: AbsRoomMessage?, isAutoRoomModel: Boolean) {
            val sender = entity?.sender
            if (sender != null) {
                userNickname.setText(sender.nickname)
            }
        }
    }

    inner class ApplyMicViewHolder(itemView: View) : AbsViewHolder(itemView) {
        private val userAvatar: CircleImageView = itemView.findViewById(R.id.userAvatar)
        private val chatMessage: BaseEmojiTextView = itemView.findViewById(R.id.chatMessage)

        /**
         * The text is filled from the guess_apply_wheat format string only for member messages.
         * The avatar loads for any message that has a sender.
         */
        override fun bindData(position: Int, entity: AbsRoomMessage?, isAutoRoomModel: Boolean) {
            if (entity != null) {
                val sender = entity.sender
                if (sender != null) {
                    if (entity is MemberChatMessage) { // 申请上麦
                        chatMessage.setText(String.format(chatMessage.resources.getString(R.string.guess_apply_wheat), entity.textContent))
                    }
                    ImageLoader.ins().displayImage(sender.portrait, userAvatar, avatarDisplayOption)
                }
            }
        }
    }

    inner class TextViewHolder(itemView: View) : AbsViewHolder(itemView) {
        private val userAvatar: CircleImageView = itemView.findViewById(R.id.userAvatar)
        private val chatMessage: BaseEmojiTextView = itemView.findViewById(R.id.chatMessage)

        override fun bindData(position: Int, entity: AbsRoomMessage?, isAutoRoomModel: Boolean) {
            when (entity) {
                is MemberChatMessage -> {
                    // The background is set on each bind, before the sender check, because
                    // recycled views keep their previous background.
                    if (isAutoRoomModel) {
                        itemView.setBackgroundResource(R.drawable.shape_solid_80b_4_radius_15dp)
                    } else {
                        itemView.setBackgroundResource(R.drawable.shape_solid_white10_radius_15dp)
                    }
                    val sender = entity.sender
                    if (sender != null) {
                        // Cache slot 1 holds the finished span for this row kind. It lives on the
                        // message, so scrolling back reuses it without rebuilding.
                        var spanTextCache : CharSequence? = entity.getDisplayCharSequenceCache(1)
                        // The cached text keeps the colours from the isAutoRoomModel value at the
                        // time it was first built. Flipping the mode clears the cache of listed
                        // messages, so their text is rebuilt with the new colours.
                        if (spanTextCache == null || spanTextCache === "") {
                            // A single leading space comes before the nickname, and its length
                            // becomes the start of the nickname colour span.
                            val availableAvatar = " "
                            val span = SpannableStringBuilder(availableAvatar)
                            val length = span.length
                            span.append(sender.nickname)
                            span.setSpan(ForegroundColorSpan(ContextCompat.getColor(chatMessage.context, if (isAutoRoomModel) R.color.yc_80b_70 else R.color.white_70)), length, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            span.append("：")
                            // The full-width colon gets the same colour as the nickname through
                            // its own one-character span.
                            span.setSpan(ForegroundColorSpan(ContextCompat.getColor(chatMessage.context, if (isAutoRoomModel) R.color.yc_80b_70 else R.color.white_70)), span.length - 1, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            // Marks where the body starts. It is both the start of the body colour
                            // and the offset atInfo adds to mention indices.
                            val length1 = span.length
                            span.append(entity.textContent)
                            span.setSpan(ForegroundColorSpan(ContextCompat.getColor(chatMessage.context, if (isAutoRoomModel) R.color.design_80b else R.color.white)), length1, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            //at
                            spanTextCache = atInfo(ContextCompat.getColor(chatMessage.context, R.color.color_a1e5fc), length1, span, entity.atInfo)
                            chatMessage.setText(spanTextCache)
                            // Storing the span here lets later binds take the else branch until
                            // the mode setter clears it.
                            entity.setDisplayCharSequenceCache(1, spanTextCache)
                        } else {
                            chatMessage.setText(spanTextCache)
                        }
                        // The avatar loads on both paths, because the recycled image view may
                        // still show another sender.
                        ImageLoader.ins().displayImage(sender.portrait, userAvatar, avatarDisplayOption)
                    }
                }
            }
        }
    }

    /**
     * Keeps the original exception as its cause, so this report can be told apart by its type.
     */
    class IgnoreIndexOutOfBoundsException constructor(e: IndexOutOfBoundsException) : Exception(e) {

    }


}
