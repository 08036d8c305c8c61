/*
 * Feeds chat messages to a ListView-style adapter, turning each message into display text that
 * depends on its sender type and caching that text on the message itself. getView reuses rows
 * through the view tag, and bindData takes the cached text or builds it with convertChatContent.
 * For user messages the nickname becomes a bold, colored, clickable span. A tap on it reaches the
 * adapter's clickListener, which reads the sender stored on the text view and passes it to
 * actionListener. setData swaps the list reference and redraws all rows.
 */
package com.pelnoren.chunk.controller.adapter.claw.room

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.im.message.RoomChatMessageConfig
import com.pelnoren.chunk.app.widget.richtext.CustomStyleClickableSpan
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class RoomChatAdapter(mContext: Context) : BaseAdapter() {
    val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    private var chatList: ArrayList<MemberChatMessage>? = null
    private val _nicknameColor = ResourcesCompat.getColor(mContext.resources, R.color.yc_80b, null)

    override fun getCount(): Int {
        // A null list and an empty list both count as zero rows.
        return if (chatList.isNullOrEmpty()) 0 else chatList!!.size
    }

    /**
     * Returns the position itself, not the message at that position.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // First use of a row: inflate it and keep its holder in the view tag, so later calls with
        // this view skip the findViewById lookups.
        if (convertView == null) {
            val itemView = layoutInflater.inflate(R.layout.claw_doll_room_chat_item, parent, false)
            val itemViewHolder = ChatItemViewHolder(itemView, _nicknameColor, clickListener)
            itemView.tag = itemViewHolder
            itemViewHolder.bindData(chatList?.get(position))
            return itemView
        } else {
            // Recycled row: the tag holds the holder that was set when the row was inflated.
            val itemViewHolder = convertView.tag as ChatItemViewHolder
            itemViewHolder.bindData(chatList?.get(position))
        }
        return convertView
    }

    class ChatItemViewHolder(itemView: View,
                             private val _nicknameColor: Int,
                             val clickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {
        private val contentTv: TextView = itemView.findViewById(R.id.contentTv)

        init {
            // Without a LinkMovementMethod, taps on the clickable nickname span would not reach
            // its onClick.
            contentTv.movementMethod = LinkMovementMethod.getInstance()
        }

        fun bindData(msg: MemberChatMessage?) {
            msg ?: return
            // Checked here first, so text that is already cached is reused without entering the
            // lock in convertChatContent.
            var content = msg.getGoldenMelodyRoomMessageCache()
            if (content == null) {
                // Nicknames are limited to 10 characters for this list.
                content = convertChatContent(msg, msg.senderType, contentTv.context, 10, _nicknameColor)
                msg.saveGoldenMelodyRoomMessageCache(content)
            }
            contentTv.text = content
            // Read back by clickListener when the nickname span is tapped, because the span passes
            // this TextView as the clicked view.
            contentTv.setTag(R.id.tag_0, msg.sender)
        }

        fun convertChatContent(message: MemberChatMessage?,
                               @RoomChatMessageConfig.SenderTypeRef senderType: Int,
                               c: Context,
                               maxNicknameLength: Int,
                               userNicknameColor: Int): CharSequence {
            message ?: return ""
            var content = message.getGoldenMelodyRoomMessageCache()
            if (content == null) {
                // Build the text once under the message lock and cache it on the message
                synchronized(message, {
                    content = message.getGoldenMelodyRoomMessageCache()
                    if (content == null) {
                        content = when (senderType) {
                            1 -> {
                                val resources = c.resources
                                val builder = SpannableStringBuilder()
                                var systemText = resources.getString(R.string.system)
                                // Example: with maxNicknameLength 10 and a 12-character label, the
                                // first 9 characters are passed to long_nickname_formatter.
                                if (systemText.length > maxNicknameLength) {
                                    systemText = resources.getString(R.string.long_nickname_formatter, systemText.substring(0, maxNicknameLength - 1))
                                }
                                builder.append(systemText)
                                builder.append(resources.getString(R.string.colon))
                                builder.append(message.message)
                                builder
                            }
                            2 -> {
                                val resources = c.resources
                                var nickname = message.sender?.nickname ?: ""
                                // A limit of 0 or less turns off truncation, and only for sender
                                // type 2.
                                if (maxNicknameLength > 0 && nickname.length > maxNicknameLength) {
                                    nickname = resources.getString(R.string.long_nickname_formatter, nickname.substring(0, maxNicknameLength - 1))
                                }
                                val builder = SpannableStringBuilder(nickname)
                                builder.append(resources.getString(R.string.colon))
                                // The span covers the nickname and the colon but not the message
                                // text, which is appended afterwards.
                                builder.setSpan(NicknameSpan(userNicknameColor, clickListener), 0, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                builder.append(message.message)
                                builder
                            }
                            3 -> {
                                val resources = c.resources
                                var nickname = message.sender?.nickname ?: ""
                                if (nickname.length > maxNicknameLength) {
                                    nickname = resources.getString(R.string.long_nickname_formatter, nickname.substring(0, maxNicknameLength - 1))
                                }
                                // Sender type 3 yields plain text with no span, so its nickname is
                                // not clickable.
                                val builder = StringBuilder().append(nickname).append(resources.getString(R.string.colon)).append(message.message)
                                builder.toString()
                            }
                            4 -> {
                                message.message
                            }
                            else -> message.message
                        }
                        message.saveGoldenMelodyRoomMessageCache(content)
                    }
                })
            }
            return content
        }
    }

    private class NicknameSpan(color: Int, clickListener: View.OnClickListener) : CustomStyleClickableSpan(color, false) {
        /**
         * Held weakly, so a span cached on a message does not by itself keep the listener and its
         * adapter reachable.
         */
        private val listenerReference: WeakReference<View.OnClickListener> = WeakReference(clickListener)

        override fun onClick(widget: View) {
            listenerReference.get()?.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isFakeBoldText = true
        }
    }

    val clickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) {
                return
            }
            val userInfo = v.getTag(R.id.tag_0)
            // Only BaseUserEntity senders are reported; a null tag or a tag of any other type is
            // ignored.
            if (userInfo is BaseUserEntity) {
                actionListener?.onUserNicknameClick(userInfo)
            }
        }
    }

    fun setData(list: ArrayList<MemberChatMessage>) {
        // The adapter keeps this list instance, not a copy, so later changes to the list show
        // after the next notifyDataSetChanged.
        this.chatList = list
        notifyDataSetChanged()
    }

    /**
     * While this is null, nickname taps are ignored.
     */
    var actionListener: IActionListener? = null

    interface IActionListener {
        fun onUserNicknameClick(user: BaseUserEntity)
    }
}
