/*
 * Feeds a RecyclerView with an AI chat conversation, turning messages into AI reply rows, user
 * rows, tip rows and a trailing loading row. Two lists are kept: one with every message, deleted
 * ones included, which decides the last message and whether the loading row shows, and one without
 * deleted messages, whose indices are the row positions. Callers load pages through refresh and
 * appendItemToFirst, push new messages through appendItemToLast, and patch single rows through the
 * remove and update methods. Each of these changes the lists first and then sends RecyclerView
 * insert, remove or change notifications computed from itemCount before and after. Clicks and long
 * clicks come back through shared listeners that read the holder from the view tag and forward to
 * the AIChatDetailAdapterListener.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.app.im.message.ai.AIChatTextGreetingsMessage
import com.pelnoren.chunk.app.im.message.ai.AIChatTextMessage
import com.pelnoren.chunk.app.im.message.ai.AIChatTextTipsMessage
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage
import com.pelnoren.chunk.app.im.message.ai.BaseAiChatTextMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.controller.activity.chat.ai.AIChatDetailAdapterListener
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class AI2ChatDetailAdapter : RecyclerView.Adapter<AbsAI2ChatDetailHolder>() {
    /**
     * Receives click, long-click, display and last-message callbacks. Assigning the same listener
     * again does nothing; a new listener is told the current last message at once, deleted
     * messages included, without waiting for the next change.
     */
    var listener: AIChatDetailAdapterListener? = null
        set(value) {
            if (field == value) {
                return
            }
            field = value
            value?.onLastMessageChanged(mMessagesWithDeleted?.lastOrNull())
        }

    companion object {
        /**
         * View types returned by getItemViewType; onCreateViewHolder sends any other value to the
         * user content holder.
         */
        const val TYPE_AI_CONTENT = 1

        const val TYPE_USER_CONTENT = 2

        const val TYPE_AI_LOADING = 3

        const val TYPE_AI_TIPS = 4

        /**
         * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
         */
        const val TIME_DIFF = 10 * 60 * 1000L
    }

    /**
     * Handed to each holder when it is created, so a value set after holders exist only reaches
     * holders made later; set it before the list first shows.
     */
    @IMConstant.UserID.AICharacter
    private var mAICharacter: Int = 0

    /**
     * Every message, deleted ones included; its last element decides the loading row and is what
     * the listener is told about.
     */
    private var mMessagesWithDeleted: MutableList<AbsAIChatMessage>? = null
    /**
     * Only the messages that are shown; index i here is row i, and every lookup by position reads
     * this list.
     */
    private var mMessagesWithoutDeleted: MutableList<AbsAIChatMessage>? = null

    /**
     * Its userId is compared with the last message's sender to decide the loading row, and it must
     * be non-null for modification-reply and refresh clicks to reach the listener.
     */
    private var mSelfUserInformation: BaseUserEntity? = null
    private var mSelfUserPendant: String? = null

    /**
     * A message whose sender userId equals this user's is drawn as an AI reply; all others, apart
     * from tips, become user rows.
     */
    private var mTargetUserInformation: BaseUserEntity? = null

    /**
     * Stored by refresh and appendItemToFirst and read in getItemViewType.
     */
    private var mHasMoreMessages = true

    /**
     * Built on the first bind that needs it and then shared by AI reply and loading rows.
     */
    private val mAvatarOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    }
    /**
     * Read once when the adapter is built and passed to every user row bind, so a later config
     * change does not reach this adapter.
     */
    private val isOptimizeSateToHideRes: Boolean = OptimizeOpenConfig
        .checkOptimizeSateToHideRes(
            OptimizeOpenConfig.ModuleType.Chat,
            16
        )

    fun setAICharacter(@IMConstant.UserID.AICharacter aiCharacter: Int) {
        mAICharacter = aiCharacter
    }

    /**
     * Every row is redrawn because the self user id also decides whether the loading row exists
     * and therefore what itemCount is. That row is last, and is inserted or removed there.
     */
    fun updateSelfUserInformation(user: BaseUserEntity, pendantUri: String?) {
        // Both counts are taken around the assignments because itemCount reads
        // mSelfUserInformation.
        val oldMessagesCount = itemCount
        mSelfUserInformation = user
        mSelfUserPendant = pendantUri
        val newMessagesCount = itemCount
        // For example, with four shown messages and the user's own last message, the count falls
        // from 5 to 4 when the new user id no longer matches: row 4 is removed and rows 0 to 3 are
        // redrawn.
        if (oldMessagesCount > newMessagesCount) {
            notifyItemRemoved(newMessagesCount)
        } else if (oldMessagesCount < newMessagesCount) {
            notifyItemInserted(oldMessagesCount)
        }
        notifyItemRangeChanged(0, minOf(oldMessagesCount, newMessagesCount))
    }

    /**
     * The target user decides which rows are AI replies and gives the avatar for AI and loading
     * rows, so every row is redrawn; the row count does not depend on it.
     */
    fun updateTargetUserInformation(user: BaseUserEntity) {
        mTargetUserInformation = user
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * Replaces both lists with the caller's own list objects, which later appends then change in
     * place.
     */
    fun refresh(newMessagesWithDeleted: MutableList<AbsAIChatMessage>?, newMessagesWithoutDeleted: MutableList<AbsAIChatMessage>?, hasMoreMessages: Boolean) {
        val oldMessagesCount = itemCount
        mMessagesWithDeleted = newMessagesWithDeleted
        mMessagesWithoutDeleted = newMessagesWithoutDeleted
        mHasMoreMessages = hasMoreMessages
        val newMessagesCount = itemCount
        // Rows present both before and after are marked changed, and only the difference is
        // inserted or removed at the tail; for 3 rows before and 5 after, rows 0 to 2 change and 2
        // rows are inserted at position 3.
        if (oldMessagesCount > newMessagesCount) {
            notifyItemRangeRemoved(newMessagesCount, oldMessagesCount - newMessagesCount)
            if (newMessagesCount > 0) {
                notifyItemRangeChanged(0, newMessagesCount)
            }
        } else if (oldMessagesCount < newMessagesCount) {
            if (oldMessagesCount > 0) {
                notifyItemRangeChanged(0, oldMessagesCount)
            }
            notifyItemRangeInserted(oldMessagesCount, newMessagesCount - oldMessagesCount)
        } else if (newMessagesCount > 0) {
            notifyItemRangeChanged(0, newMessagesCount)
        }
        // Reported after every refresh, even when the last message stayed the same.
        listener?.onLastMessageChanged(mMessagesWithDeleted?.lastOrNull())
    }

    /**
     * Adds an older page at the top. A null first list makes the call do nothing; if no list was
     * held yet, the passed list object itself is adopted.
     */
    fun appendItemToFirst(newMessagesWithDeleted: MutableList<AbsAIChatMessage>?, moreMessagesWithoutDeleted: MutableList<AbsAIChatMessage>?, hasMoreMessages: Boolean) {
        newMessagesWithDeleted ?: return
        val oldMessagesCount = itemCount
        if (mMessagesWithDeleted == null) {
            mMessagesWithDeleted = newMessagesWithDeleted
        } else {
            mMessagesWithDeleted?.addAll(0, newMessagesWithDeleted)
        }
        // The shown list only grows when the page has shown messages, so a page made only of
        // deleted messages adds no rows.
        val hasInsertedItem = moreMessagesWithoutDeleted != null && moreMessagesWithoutDeleted.isNotEmpty()
        if (hasInsertedItem) {
            if (mMessagesWithoutDeleted == null) {
                mMessagesWithoutDeleted = moreMessagesWithoutDeleted
            } else {
                mMessagesWithoutDeleted?.addAll(0, moreMessagesWithoutDeleted)
            }
        }
        mHasMoreMessages = hasMoreMessages
        val newMessagesCount = itemCount
        // All growth is reported as inserted at row 0, which keeps existing rows below it in
        // place; if nothing grew, every row is redrawn. The listener is not told here.
        if (newMessagesCount > oldMessagesCount) {
            notifyItemRangeInserted(0, newMessagesCount - oldMessagesCount)
        } else if (newMessagesCount > 0) {
            notifyItemRangeChanged(0, newMessagesCount)
        }

    }

    /**
     * A deleted message is still recorded, so the last-message callback and the loading-row check
     * see it, but it adds no message row; only the loading row, which is last, may come or go.
     */
    fun appendItemToLast(message: AbsAIChatMessage) {
        val oldMessagesCount = itemCount
        if (mMessagesWithDeleted == null) {
            mMessagesWithDeleted = mutableListOf(message)
        } else {
            mMessagesWithDeleted?.add(message)
        }
        if (!message.isDeleted) {
            if (mMessagesWithoutDeleted == null) {
                mMessagesWithoutDeleted = mutableListOf(message)
            } else {
                mMessagesWithoutDeleted?.add(message)
            }
            val newMessagesCount = itemCount
            // A shown message plus the loss of the loading row leaves the count unchanged: 4
            // messages plus loading is 5 rows, and after an AI reply there are 5 messages and no
            // loading row, so only row 4, the former loading row, is redrawn.
            if (oldMessagesCount == newMessagesCount) {
                notifyItemChanged(newMessagesCount - 1)
            } else if (oldMessagesCount < newMessagesCount) {
                notifyItemRangeInserted(oldMessagesCount, newMessagesCount - oldMessagesCount)
            }
        } else if (oldMessagesCount < itemCount) {
            // Here the count can only change through the loading row at the end.
            notifyItemInserted(oldMessagesCount)
        } else if (oldMessagesCount > itemCount) {
            notifyItemRemoved(itemCount)
        }
        listener?.onLastMessageChanged(mMessagesWithDeleted?.lastOrNull())
    }

    /**
     * Removes the first shown message that isSame matches and drops its row. The full list keeps
     * the message, so the loading row and last message stay as they were and the listener is not
     * told; no match changes nothing.
     */
    fun removeMessage(message: AbsAIChatMessage) {
        val messagesWithoutDeleted = mMessagesWithoutDeleted ?: return
        var index = -1
        val oldMessagesCount = itemCount
        for (i in messagesWithoutDeleted.indices) {
            if (messagesWithoutDeleted[i].isSame(message)) {
                messagesWithoutDeleted.removeAt(i)
                index = i
                break
            }
        }
        // A found index is always below the old count because shown messages never outnumber rows.
        val haveDeletedItem = index in 0 until oldMessagesCount
        if (haveDeletedItem) {
            notifyItemRemoved(index)
        }
    }

    /**
     * Swaps the first shown message that isSame matches for the passed object and redraws that
     * row; the full list is not touched.
     */
    fun updateMessage(message: AbsAIChatMessage) {
        val messagesWithoutDeleted = mMessagesWithoutDeleted ?: return
        var index = -1
        for (i in messagesWithoutDeleted.indices) {
            if (messagesWithoutDeleted[i].isSame(message)) {
                messagesWithoutDeleted[i] = message
                index = i
                break
            }
        }
        notifyItemChanged(index)
    }

    /**
     * Same lookup, swap and redraw as updateMessage.
     */
    fun changeUpdateMessage(message: AbsAIChatMessage) {
        val messagesWithoutDeleted = mMessagesWithoutDeleted ?: return
        var index = -1
        for (i in messagesWithoutDeleted.indices) {
            if (messagesWithoutDeleted[i].isSame(message)) {
                messagesWithoutDeleted[i] = message
                index = i
                break
            }
        }
        notifyItemChanged(index)
    }
    /**
     * Same lookup, swap and redraw as updateMessage.
     */
    fun updateMessageFailed(message: AbsAIChatMessage) {
        val messagesWithoutDeleted = mMessagesWithoutDeleted ?: return
        var index = -1
        for (i in messagesWithoutDeleted.indices) {
            if (messagesWithoutDeleted[i].isSame(message)) {
                messagesWithoutDeleted[i] = message
                index = i
                break
            }
        }
        notifyItemChanged(index)
    }

    /**
     * Head of the full list, deleted messages included, which is where appendItemToFirst adds
     * pages; null when nothing is loaded.
     */
    fun firstMessage(): AbsAIChatMessage? {
        return mMessagesWithDeleted?.firstOrNull()
    }

    /**
     * Shared by all holders; each clicked view is expected to carry its holder as tag, and a tag
     * of another type makes the click do nothing.
     */
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when(v?.id) {
                R.id.aiChatDetailHolder_tv_modificationReply -> {
                    val holder = v.tag as? AIChat2AITextContentHolder
                    val selfUserInformation = mSelfUserInformation
                    // Both the self user and the holder's message must be present, or the click is
                    // dropped.
                    if (holder != null && selfUserInformation != null) {
                        holder.mHolderReferenceMessage?.let {
                            listener?.onUserModificationReplyClicked(selfUserInformation, it)
                        }
                    }
                }
                R.id.aiChatDetailHolder_iv_refresh -> {
                    val holder = v.tag as? AIChat2AITextContentHolder
                    val selfUserInformation = mSelfUserInformation
                    if (holder != null && selfUserInformation != null) {
                        val message = holder.mHolderReferenceMessage
                        if (message != null) {
                            // The holder and the message are updated before the listener is
                            // called, so the callback already sees updateChangeLoading(true)
                            // applied.
                            holder.onReplace()
                            message.updateChangeLoading(true)
                            listener?.onUserRefreshClicked(
                                selfUserInformation,
                                message
                            )
                        }
                    }
                }
                R.id.aiChatDetailHolder_iv_copy -> {
                    val holder = v.tag as? AIChat2AITextContentHolder
                    if (holder != null) {
                        holder.mHolderReferenceMessage?.let {
                            listener?.onCopyAIResponseClicked(it)
                        }
                    }
                }
                R.id.aiChatDetailHolder_iv_like -> {
                    val holder = v.tag as? AIChat2AITextContentHolder
                    if (holder != null) {
                        // The holder gets the listener itself and decides when to call it.
                        holder.playLikeAnimation(listener)
                    }
                }
                R.id.aiChatDetailHolder_iv_dislike -> {
                    val holder = v.tag as? AIChat2AITextContentHolder
                    if (holder != null) {
                        holder.playDislikeAnimation(listener)
                    }
                }
                R.id.aiChatDetailHolder_pav_avatar -> {
                    // Only a user row's avatar reports the self user; the AI avatar case below
                    // needs no holder at all.
                    if (v.tag is AI2ChatUserContentHolder) {
                        mSelfUserInformation?.let { user ->
                            listener?.onUserAvatarClicked(user)
                        }
                    }

                }
                R.id.aiChatDetailHolder_iv_avatar -> {
                    listener?.onAiAvatarClicked()
                }
            }
        }

    }

    /**
     * Only text messages get a long-press callback; returning true consumes the press, false lets
     * it pass on.
     */
    private val mLongClickListener: View.OnLongClickListener = object : OnBaseLongClickListener() {
        override fun onLongClick(v: View?): Boolean {
            val holder = v?.tag ?: return false
            val message: AbsAIChatMessage? = when(holder) {
                is AI2ChatUserContentHolder -> {
                    // User rows only offer plain text and greeting messages, while AI rows offer
                    // whatever message they hold; both are then filtered by BaseAiChatTextMessage.
                    when(val media = holder.mHolderReferenceMessage) {
                        is AIChatTextMessage -> media
                        is AIChatTextGreetingsMessage -> media
                        else -> null
                    }
                }
                is AIChat2AITextContentHolder -> holder.mHolderReferenceMessage
                else -> {
                    null
                }
            }
            return when(message) {
                is BaseAiChatTextMessage -> {
                    listener?.onMessageLongClick(message)
                    // This return leaves onLongClick directly with true.
                    return true
                }
                else -> false
            }
        }

    }

    /**
     * Every holder gets mAICharacter at creation; the two content holders also get the shared
     * click and long-click listeners.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsAI2ChatDetailHolder {
        return when(viewType) {
            TYPE_AI_CONTENT -> {
                AIChat2AITextContentHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_ai_chat_ai2_content, parent, false),
                    mClickListener,
                    mLongClickListener,
                    mAICharacter
                )
            }
            TYPE_AI_LOADING -> {
                AI2ChatAILoadingHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_ai_chat_ai2_loading, parent, false),
                    mAICharacter
                )
            }
            TYPE_AI_TIPS -> {
                AI2ChatAITipsHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_ai_chat_ai2_tips, parent, false),
                    mAICharacter
                )
            }
            else -> {
                // Any unknown view type also lands here.
                AI2ChatUserContentHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_ai2_chat_user_content, parent, false),
                    mClickListener,
                    mLongClickListener,
                    mAICharacter
                )
            }
        }
    }

    override fun onBindViewHolder(holder: AbsAI2ChatDetailHolder, position: Int) {
        when(holder) {
            is AIChat2AITextContentHolder -> {
                // getOrNull gives null instead of throwing when the position lies past the shown
                // list.
                holder.bind(
                    position,
                    mMessagesWithoutDeleted?.getOrNull(position),
                    mTargetUserInformation,
                    mAvatarOptions
                )
            }
            is AI2ChatAILoadingHolder -> {
                // The loading row is drawn for the AI side, so only the target user and avatar
                // options are passed.
                holder.bind(mTargetUserInformation, mAvatarOptions)
            }
            is AI2ChatUserContentHolder -> {
                // User rows also get the message above them, null for row 0, along with the self
                // user, the pendant and the config flag.
                holder.bind(
                    position,
                    mMessagesWithoutDeleted?.getOrNull(position),
                    mMessagesWithoutDeleted?.getOrNull(position - 1),
                    mSelfUserInformation,
                    mSelfUserPendant,
                    isOptimizeSateToHideRes
                )
            }
            is AI2ChatAITipsHolder -> {
                holder.bind(
                    mMessagesWithoutDeleted?.getOrNull(position)
                )
            }
        }
    }

    /**
     * Fires each time an AI reply row is attached, so scrolling away and back reports the same
     * message again; it uses the message the holder took in its last bind.
     */
    override fun onViewAttachedToWindow(holder: AbsAI2ChatDetailHolder) {
        when(holder) {
            is AIChat2AITextContentHolder -> {
                holder.mHolderReferenceMessage?.let {
                    listener?.onMessageDisplayed(it)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // For example, 3 shown messages whose full list ends with a deleted message from the self
        // user give 4 rows.
        val itemCount = mMessagesWithoutDeleted?.size ?: 0
        // One extra loading row while the last message was sent by the user
        val loadingShow = mMessagesWithDeleted?.lastOrNull()?.sender?.userId == mSelfUserInformation?.userId
        return if(loadingShow) itemCount + 1 else itemCount
    }

    /**
     * Positions past the shown list are the loading row; AIChatTextTipsMessage gives a tips row;
     * any other message is an AI reply when sent by the target user and a user row otherwise.
     */
    override fun getItemViewType(position: Int): Int {
        return if(mHasMoreMessages) {
            if(position >= (mMessagesWithoutDeleted?.size ?: 0)) {
                val loadingShow = mMessagesWithDeleted?.lastOrNull()?.sender?.userId == mSelfUserInformation?.userId
                if (loadingShow) {
                    TYPE_AI_LOADING
                } else {
                    TYPE_USER_CONTENT
                }
            } else {
                val message = mMessagesWithoutDeleted?.get(position)
                when(message) {
                    is AIChatTextTipsMessage -> {
                        TYPE_AI_TIPS
                    }
                    else -> {
                        if (message?.sender?.userId == mTargetUserInformation?.userId) {
                            TYPE_AI_CONTENT
                        } else {
                            TYPE_USER_CONTENT
                        }
                    }
                }
            }
        } else {
            if(position >= (mMessagesWithoutDeleted?.size ?: 0)) {
                val loadingShow = mMessagesWithDeleted?.lastOrNull()?.sender?.userId == mSelfUserInformation?.userId
                if(loadingShow) {
                    TYPE_AI_LOADING
                } else {
                    TYPE_USER_CONTENT
                }
            } else {
                val message = mMessagesWithoutDeleted?.get(position)
                when (message) {
                    is AIChatTextTipsMessage -> {
                        TYPE_AI_TIPS
                    }
                    else -> {
                        if (message?.sender?.userId == mTargetUserInformation?.userId) {
                            TYPE_AI_CONTENT
                        } else {
                            TYPE_USER_CONTENT
                        }
                    }
                }
            }
        }
    }
}
