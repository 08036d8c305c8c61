/*
 * Feeds a RecyclerView with an AI chat: a banner and hot-question rows once no older pages remain,
 * then the visible messages, then a loading row while the last sender is the self user. Two
 * message lists are kept: one with deleted messages, which decides the last sender and the first
 * message, and one without, which supplies the message rows. Each mutating method reads itemCount
 * before and after changing state and turns the difference into notify calls, keeping
 * RecyclerView's rows in step with the counts. Clicks reach the shared listeners, which take the
 * row's holder from the clicked view's tag and forward to AIChatDetailAdapterListener.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.im.message.ai.AIChatTextMessage
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.controller.activity.chat.ai.AIChatDetailAdapterListener
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.party.R

class AIChatDetailAdapter : RecyclerView.Adapter<AbsAIChatDetailHolder>() {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; any type not
     * matched there is built as a user-content row.
     */
    companion object {
        const val TYPE_BANNER = 0
        const val TYPE_HOT_QUESTION = 1
        const val TYPE_AI_CONTENT = 2
        const val TYPE_USER_CONTENT = 3
        const val TYPE_AI_LOADING = 4

        const val TIME_DIFF = 10 * 60 * 1000L
    }

    /**
     * Setting a different listener at once reports the current last message, deleted ones
     * included, so it starts in step; assigning the same listener again reports nothing.
     */
    var listener: AIChatDetailAdapterListener? = null
        set(value) {
            if (field != value) {
                field = value
                value?.onLastMessageChanged(mMessagesWithDeleted?.lastOrNull())
            }
        }
    private var mHotQuestions: Array<MultiLanguageString>? = null
    /**
     * All loaded messages in order, deleted ones included; it supplies no rows itself, but its
     * last sender decides the loading row and its first element is returned by firstMessage.
     */
    private var mMessagesWithDeleted: MutableList<AbsAIChatMessage>? = null
    /**
     * The messages shown as rows, in the same order; removeMessage shrinks only this list.
     */
    private var mMessagesWithoutDeleted: MutableList<AbsAIChatMessage>? = null
    /**
     * While true, the banner and hot-question rows are left out; it starts true, so they appear
     * only after a call passes false.
     */
    private var mHasMoreMessages = true

    private var mSelfUserInformation: BaseUserEntity? = null
    private var mSelfUserPendant: String? = null
    private var mTargetUserInformation: BaseUserEntity? = null

    private val mAvatarOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    }
    /**
     * Read once when the adapter is built and passed unchanged to every user-content row.
     */
    private val isOptimizeSateToHideRes = OptimizeOpenConfig.checkOptimizeSateToHideRes(
        OptimizeOpenConfig.ModuleType.Chat,
        16
    )

    fun updateSelfUserInformation(user: BaseUserEntity, pendantUri: String?) {
        // Only the loading row depends on the self user, so the count moves by at most one and the
        // differing row is always the last: removal happens at the new count, insertion at the old
        // one.
        val previousHeight = itemCount
        mSelfUserInformation = user
        mSelfUserPendant = pendantUri
        val currentHeight = itemCount
        // The self user id decides whether the last row, the AI-loading row, exists.
        when {
            previousHeight > currentHeight -> notifyItemRemoved(currentHeight)
            previousHeight < currentHeight -> notifyItemInserted(previousHeight)
        }
        // Rebinds the rows common to both counts so user rows pick up the new user and pendant; 5
        // rows before and 4 after removes position 4 and rebinds 0 to 3.
        notifyItemRangeChanged(0, minOf(previousHeight, currentHeight))
    }

    fun updateTargetUserInformation(user: BaseUserEntity) {
        // The target user id decides which messages are AI rows and feeds the AI avatar, so every
        // row is rebound.
        mTargetUserInformation = user
        notifyItemRangeChanged(0, itemCount)
    }

    fun refresh(
        questions: Array<MultiLanguageString>?,
        newMessagesWithDeleted: MutableList<AbsAIChatMessage>?,
        newMessagesWithoutDeleted: MutableList<AbsAIChatMessage>?,
        hasMoreMessages: Boolean
    ) {
        // Replaces all state at once and treats old and new rows as unrelated: rows within both
        // counts are rebound and the tail is inserted or removed. Example: 3 rows before and 7
        // after rebinds 0 to 2 and inserts 3 to 6.
        val previousHeight = itemCount
        mHotQuestions = questions
        mMessagesWithDeleted = newMessagesWithDeleted
        mMessagesWithoutDeleted = newMessagesWithoutDeleted
        mHasMoreMessages = hasMoreMessages
        val currentHeight = itemCount

        when {
            previousHeight > currentHeight -> {
                notifyItemRangeRemoved(currentHeight, previousHeight - currentHeight)
                // The guards skip empty ranges, such as a refresh down to zero rows.
                if (currentHeight > 0) {
                    notifyItemRangeChanged(0, currentHeight)
                }
            }
            previousHeight < currentHeight -> {
                if (previousHeight > 0) {
                    notifyItemRangeChanged(0, previousHeight)
                }
                notifyItemRangeInserted(previousHeight, currentHeight - previousHeight)
            }
            currentHeight > 0 -> notifyItemRangeChanged(0, currentHeight)
        }

        // Reported after every refresh, even when the last message did not change.
        listener?.onLastMessageChanged(mMessagesWithDeleted?.lastOrNull())
    }

    fun appendItemToFirst(
        newMessagesWithDeleted: MutableList<AbsAIChatMessage>?,
        moreMessagesWithoutDeleted: MutableList<AbsAIChatMessage>?,
        hasMoreMessages: Boolean
    ) {
        // Prepends an older page; a null page changes nothing and sends no notification.
        newMessagesWithDeleted ?: return
        val previousHeight = itemCount

        if (mMessagesWithDeleted == null) {
            // The caller's list is adopted by reference, so later appends write into that same
            // list.
            mMessagesWithDeleted = newMessagesWithDeleted
        } else {
            mMessagesWithDeleted!!.addAll(0, newMessagesWithDeleted)
        }

        // An empty visible page is skipped, so a page holding only deleted messages adds no rows.
        if (!moreMessagesWithoutDeleted.isNullOrEmpty()) {
            if (mMessagesWithoutDeleted == null) {
                mMessagesWithoutDeleted = moreMessagesWithoutDeleted
            } else {
                mMessagesWithoutDeleted!!.addAll(0, moreMessagesWithoutDeleted)
            }
        }

        mHasMoreMessages = hasMoreMessages
        val currentHeight = itemCount

        // Growth is reported as insertion at the top, which also covers the banner and hot
        // questions that appear when hasMoreMessages turns false, since they sit above the
        // messages. With no growth every row is rebound instead.
        when {
            currentHeight > previousHeight -> {
                notifyItemRangeInserted(0, currentHeight - previousHeight)
            }
            currentHeight > 0 -> notifyItemRangeChanged(0, currentHeight)
        }

    }

    fun appendItemToLast(message: AbsAIChatMessage) {
        val previousHeight = itemCount

        if (mMessagesWithDeleted == null) {
            mMessagesWithDeleted = mutableListOf(message)
        } else {
            mMessagesWithDeleted!!.add(message)
        }

        // A deleted message adds no message row. It can still change the last sender, and
        // therefore the loading row, which is last and is then inserted or removed.
        if (!message.isDeleted) {
            if (mMessagesWithoutDeleted == null) {
                mMessagesWithoutDeleted = mutableListOf(message)
            } else {
                mMessagesWithoutDeleted!!.add(message)
            }

            // A visible message adds a row and may drop the loading row. Example: 4 messages plus
            // loading is 5 rows; an AI reply gives 5 messages and no loading row, still 5, so the
            // last position is rebound from loading to content. A self message after an AI one
            // adds the message and the loading row, two inserts.
            val currentHeight = itemCount
            when {
                previousHeight == currentHeight -> {
                    notifyItemChanged(currentHeight - 1)
                }
                previousHeight < currentHeight -> {
                    notifyItemRangeInserted(previousHeight, currentHeight - previousHeight)
                }
            }
        } else if (previousHeight < itemCount) {
            notifyItemInserted(previousHeight)
        } else if (previousHeight > itemCount) {
            notifyItemRemoved(itemCount)
        }

        listener?.onLastMessageChanged(mMessagesWithDeleted?.lastOrNull())
    }

    /**
     * Removes only the first visible message that is equal to the argument; the deleted-inclusive
     * list is untouched, so the last sender, the loading row and the listener stay as they were.
     */
    fun removeMessage(message: AbsAIChatMessage) {
        mMessagesWithoutDeleted ?: return

        var index = -1
        val previousHeight = itemCount
        for (i in mMessagesWithoutDeleted!!.indices) {
            val item = mMessagesWithoutDeleted!![i]
            if (item == message) {
                // The adapter position is taken before removal, using the banner offset in force
                // at that moment.
                index = convertMessagePositionToAdapterPosition(i)
                mMessagesWithoutDeleted!!.removeAt(i)
                break
            }
        }

        // An index of -1, when nothing matched, sends no notification.
        if (index in 0 until previousHeight) {
            notifyItemRemoved(index)
        }
    }

    /**
     * The oldest loaded message, deleted or not, or null when nothing is loaded.
     */
    fun firstMessage(): AbsAIChatMessage? = mMessagesWithDeleted?.firstOrNull()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsAIChatDetailHolder {
        return when (viewType) {
            TYPE_BANNER -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_ai_chat_banner,
                    parent,
                    false
                )
                AIChatBannerHolder(itemView)
            }
            TYPE_HOT_QUESTION -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_ai_chat_hot_question,
                    parent,
                    false
                )
                // Hot-question, AI and user rows share the adapter's click listeners, which find
                // the row through the clicked view's tag.
                AIChatHotQuestionHolder(itemView, mClickListener)
            }
            TYPE_AI_CONTENT -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_ai_chat_ai_content,
                    parent,
                    false
                )
                AIChatAITextContentHolder(itemView, mClickListener, mLongClickListener)
            }
            TYPE_AI_LOADING -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_ai_chat_ai_loading,
                    parent,
                    false
                )
                AIChatAILoadingHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_ai_chat_user_content,
                    parent,
                    false
                )
                AIChatUserContentHolder(itemView, mClickListener, mLongClickListener)
            }
        }
    }

    /**
     * Banner rows fall through to the empty branch and need no data.
     */
    override fun onBindViewHolder(holder: AbsAIChatDetailHolder, position: Int) {
        when (holder) {
            is AIChatHotQuestionHolder -> {
                holder.bind(position, findHotQuestionForAdapterPosition(position))
            }
            is AIChatAITextContentHolder -> {
                holder.bind(
                    position,
                    findMessageForAdapterPosition(position),
                    mTargetUserInformation,
                    mAvatarOptions
                )
            }
            is AIChatAILoadingHolder -> {
                holder.bind(mTargetUserInformation, mAvatarOptions)
            }
            is AIChatUserContentHolder -> {
                // The row above is passed too; above the first message it maps to no message and
                // gives null, for example getOrNull(-1) at position 0 while older pages remain.
                holder.bind(
                    position,
                    findMessageForAdapterPosition(position),
                    findMessageForAdapterPosition(position - 1),
                    mSelfUserInformation,
                    mSelfUserPendant,
                    isOptimizeSateToHideRes

                )
            }
            else -> {
            }
        }
    }

    /**
     * Fires each time an AI row is attached, so scrolling it back into view reports the same
     * message again.
     */
    override fun onViewAttachedToWindow(holder: AbsAIChatDetailHolder) {
        if (holder is AIChatAITextContentHolder) {
            holder.mHolderReferenceMessage?.let {
                listener?.onMessageDisplayed(it)
            }
        }
    }

    override fun getItemCount(): Int {
        // Counts visible messages, then the loading row, then the banner and hot questions once no
        // older pages remain.
        var size = mMessagesWithoutDeleted?.size ?: 0

        val lastMessageFrom = mMessagesWithDeleted?.lastOrNull()?.sender?.userId
        // Null equals null here: with no messages and no self user set, the loading row is still
        // counted.
        if (lastMessageFrom == mSelfUserInformation?.userId) {
            size += 1 // 最后一条消息由自己发送时，显示AI加载中
        }
        if (!mHasMoreMessages) {
            size += 1 // Banner
            size += mHotQuestions?.size ?: 0
        }

        return size
    }

    /**
     * Mirrors the layout counted by getItemCount. Example with no more pages, 2 hot questions and
     * 3 messages: 0 is the banner, 1 and 2 hot questions, 3 to 5 messages, and 6 the loading row
     * if the last sender is self.
     */
    override fun getItemViewType(position: Int): Int {
        if (mHasMoreMessages) {
            val messagesWithoutDeleted = mMessagesWithoutDeleted
            if (position < (messagesWithoutDeleted?.size ?: 0)) {
                val message = messagesWithoutDeleted?.get(position)
                // A row is AI content only when its sender matches the target user id; every other
                // sender renders as user content.
                return if (message?.sender?.userId == mTargetUserInformation?.userId) {
                    TYPE_AI_CONTENT
                } else {
                    TYPE_USER_CONTENT
                }
            } else {
                val lastMessageFrom = mMessagesWithDeleted?.lastOrNull()?.sender?.userId
                if (lastMessageFrom == mSelfUserInformation?.userId) {
                    return TYPE_AI_LOADING
                } else {
                    return TYPE_USER_CONTENT
                }
            }
        } else {
            var mPosition = position
            if (mPosition == 0) {
                return TYPE_BANNER
            } else {
                mPosition -= 1
            }

            if (mPosition < (mHotQuestions?.size ?: 0)) {
                return TYPE_HOT_QUESTION
            } else {
                mPosition -= (mHotQuestions?.size ?: 0)
            }
            val messagesWithoutDeleted = mMessagesWithoutDeleted
            if (mPosition < (messagesWithoutDeleted?.size ?: 0)) {
                val message = messagesWithoutDeleted?.get(mPosition)
                return if (message?.sender?.userId == mTargetUserInformation?.userId) {
                    TYPE_AI_CONTENT
                } else {
                    TYPE_USER_CONTENT
                }
            } else {

                val lastMessageFrom = mMessagesWithDeleted?.lastOrNull()?.sender?.userId
                if (lastMessageFrom == mSelfUserInformation?.userId) {
                    return TYPE_AI_LOADING
                } else {
                    return TYPE_USER_CONTENT
                }
            }
        }
    }

    /**
     * Hot questions start after the banner at position 1; while older pages remain there are none,
     * so null is returned.
     */
    private fun findHotQuestionForAdapterPosition(position: Int): MultiLanguageString? {
        val result = if (!mHasMoreMessages) {
            mHotQuestions?.getOrNull(position - 1)
        } else {
            null
        }
        return result
    }

    /**
     * Inverse of convertMessagePositionToAdapterPosition; positions outside the visible list give
     * null.
     */
    private fun findMessageForAdapterPosition(position: Int): AbsAIChatMessage? {
        return if (mHasMoreMessages) {
            mMessagesWithoutDeleted?.getOrNull(position)
        } else {
            mMessagesWithoutDeleted?.getOrNull(position - (mHotQuestions?.size ?: 0) - 1) // Exclude banner + hot questions
        }
    }

    private fun convertMessagePositionToAdapterPosition(messagePosition: Int): Int {
        // Adds the banner and hot-question offset only while they are shown. Example: with 2 hot
        // questions, message index 1 maps to adapter position 4.
        return messagePosition + if (mHasMoreMessages) 0 else (mHotQuestions?.size ?: 0) + 1
    }

    /**
     * Dispatches on the clicked view's id and takes the question or message from the holder stored
     * in its tag; a tag of another holder type does nothing.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.aiChatDetailHolder_ll_hotQuestion -> {
                    ((v?.tag as? AIChatHotQuestionHolder)?.mHolderReferenceQuestion)?.let {
                        listener?.onHotQuestionClicked(it)
                    }
                }
                R.id.aiChatDetailHolder_iv_copy -> {
                    ((v?.tag as? AIChatAITextContentHolder)?.mHolderReferenceMessage)?.let {
                        listener?.onCopyAIResponseClicked(it)
                    }
                }
                // Avatar clicks report the self user, and only from user-content rows.
                R.id.aiChatDetailHolder_pav_avatar -> {
                    if (v?.tag is AIChatUserContentHolder) {
                        mSelfUserInformation?.let { listener?.onUserAvatarClicked(it) }
                    }
                }
            }
        }
    }

    /**
     * Consumes the long press and notifies the listener only for text messages; any other message
     * or tag returns false.
     */
    private val mLongClickListener = object : OnBaseLongClickListener() {
        override fun onLongClick(v: View?): Boolean {
            val message = if (v?.tag is AIChatUserContentHolder) {
                (v.tag as AIChatUserContentHolder).mHolderReferenceMessage
            } else if (v?.tag is AIChatAITextContentHolder) {
                (v.tag as AIChatAITextContentHolder).mHolderReferenceMessage
            } else {
                return false
            }

            if (message is AIChatTextMessage) {
                listener?.onMessageLongClick(message)
                return true
            }
            return false
        }
    }
}
