/*
 * Shows a family group chat as a RecyclerView list, with an optional load-more header row above
 * the messages. getItemViewType turns each message's class into a small type code and sets bit 30
 * when the sender is the current user. onCreateViewHolder clears that bit to choose the holder
 * class, and uses the bit to choose between sent and received layouts. When the header is shown,
 * every message sits one view position below its list index, and the two conversion helpers apply
 * that offset wherever a position crosses between the list and the RecyclerView. The owner changes
 * the list through the update, insert, delete and append methods, and callback is told when items
 * attach to the window or are scrolled over.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCallMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCallRewardMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCenterBuyVipHintMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatDollMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatFraudPreventionTipsMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatGradeChangeMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatMemberChangeMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatOwnerChangeMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatStickerMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatTipsMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatImageMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatImageTextMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatJoinMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatNoticeMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatOutMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyGroupMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareArtWorkMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareGrabRoomMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareWorksMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTextMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTipsMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTopBuyVipHintMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupOverVersionMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupSystemImageMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupSystemTextMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyCallHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyCallRewardHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyDollHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyFraudPreventionTipsHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyGradeChangeHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyImageHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyImageTextHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyNoneHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyOverVersionTextHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyShareAccompanyGroupHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyShareAccompanyHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyShareGrabRoomHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyShareWorksHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyStickerHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyTextHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyTipsHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatGroupNoticeHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.FamilyChatCenterBuyVipHintHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.FamilyChatLoadMoreHeaderHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.FamilyChatTopBuyVipHintHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.GroupChatShareArtworkHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.GroupChatSystemImageHolder
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.GroupChatSystemTextHolder
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.party.R

/**
 * emptyClickListener is given to each ChatFamilyHolder on every bind. click, longClick and
 * callback are passed to every holder this adapter creates except ChatFamilyNoneHolder, which
 * receives only its view.
 */
class ChatFamilyGroupAdapter(
    private val emptyClickListener: View.OnClickListener,
    val click: View.OnClickListener,
    val longClick: View.OnLongClickListener,
    val callback: ChatFamilyGroupCallback
) : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    /**
     * Passed to the header holder when it binds. setLoading refreshes view position 0 only while
     * the header is shown.
     */
    private var loading = false
    /**
     * When true, view position 0 is the load-more header, itemCount is one more than the message
     * count, and each message appears at its list index plus one.
     */
    private var showHeader = false
    /**
     * Indexed by data position, not view position. onReceivedMessageInserted replaces its contents
     * wholesale, and the other mutators edit it in place.
     */
    private var message: ArrayList<AbsGroupChatMessage> = ArrayList()

    /**
     * Kept as an unbuilt builder because the grab-room and artwork holders take the builder
     * itself. The empty-URI and failure cases show the same fail drawable.
     */
    private val builder: DisplayImageOptions.Builder = LoadImageUtils.getBuilder()
        .showImageForEmptyUri(R.drawable.chat_conversation_pic_fail)
        .showImageOnFail(R.drawable.chat_conversation_pic_fail)
        .showImageOnLoading(R.drawable.chat_conversation_pic_default)

    /**
     * Built from the shared builder with a RoundedBitmapDisplayer(10). Used only as the second
     * image-option argument of ChatFamilyShareWorksHolder.
     */
    private var worksOptionsUser = builder.displayer(RoundedBitmapDisplayer(10))
        .considerExifParams(true).build()
    /**
     * Circular avatar options with a default head image. Passed to the call-reward,
     * accompany-group and share-works holders.
     */
    private var userOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
        .displayer(CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build()
    private val accompanyUserOptions: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default)
            .displayer(RoundedBitmapDisplayer(10)).build()
    /**
     * Shows the same group drawable for the empty-URI, failure and loading cases. Only
     * ChatFamilyShareAccompanyGroupHolder receives it.
     */
    private val accompanyAvatarOptions: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.library_group_img_default)
            .showImageForEmptyUri(R.drawable.library_group_img_default)
            .showImageOnFail(R.drawable.library_group_img_default)
            .showImageOnLoading(R.drawable.library_group_img_default)
            .displayer(RoundedBitmapDisplayer(10)).build()
    /**
     * Used only by ChatFamilyStickerHolder. Unlike userOptions, it enables
     * setDuplicateLoadUriToDisplay.
     */
    private val stickerOptions: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.input_expression_faker)
            .setDuplicateLoadUriToDisplay(true).build()
    companion object {
        // This flag bit is ORed onto the type codes 1 to 23, which all fit in the low five bits,
        // so the flag and the code can be split apart again. Example: a text message from the
        // current user gives 12 or 1073741824 = 1073741836. onCreateViewHolder then finds the bit
        // set and masks the value back to 12.
        private var TAG_YOUR_SELF = 1 shl 30
        private val TAG_VIEW_TYPE_CALL = 1
        private val TAG_VIEW_TYPE_CALL_REWARD = 2
        private val TAG_VIEW_TYPE_FRAUD_PREVENTION_TIPS = 3
        private val TAG_VIEW_TYPE_GRADE_CHANGE = 4
        private val TAG_VIEW_TYPE_IMAGE = 5
        private val TAG_VIEW_TYPE_IMAGE_TEXT = 6
        private val TAG_VIEW_TYPE_SHARE_ACCOMPANY_GROUP = 7
        private val TAG_VIEW_TYPE_SHARE_ACCOMPANY = 8
        private val TAG_VIEW_TYPE_SHARE_GRAB_ROOM = 9
        private val TAG_VIEW_TYPE_SHARE_WORKS = 10
        private val TAG_VIEW_TYPE_STICKER = 11
        private val TAG_VIEW_TYPE_TEXT = 12
        private val TAG_VIEW_TYPE_TIPS = 13
        // Returned for unrecognised messages. No branch in onCreateViewHolder tests for 14, so it
        // reaches the final else branch.
        private val TAG_VIEW_TYPE_NONE = 14
        private val TAG_VIEW_GROUP_OVER_VERSION = 15
        // getItemViewType returns this value without the self bit, so the header holder is always
        // built with isSelf false.
        private val TAG_VIEW_LOAD_MORE = 16
        private val TAG_VIEW_CENTER_BUY_VIP_HINT = 17
        private val TAG_VIEW_TOP_BUY_VIP_HINT = 18
        private val TAG_VIEW_DOLL = 19
        private val TAG_VIEW_TYPE_NOTICE = 20
        private val TAG_VIEW_TYPE_SYSTEM_IMAGE = 21
        private val TAG_VIEW_TYPE_SYSTEM_TEXT = 22
        private val TAG_VIEW_TYPE_SHARE_ARTWORK = 23
    }

    /**
     * Each branch inflates a layout with attachToRoot false and hands it to the matching holder.
     * Holders with two layouts choose the sent or received one by isSelf. Holders with a single
     * layout still receive isSelf.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        // Reads the flag that getItemViewType added when the sender is the current user.
        val isSelf = viewType and TAG_YOUR_SELF == TAG_YOUR_SELF
        // Clears only bit 30, so the comparisons below see the plain type code.
        val tempViewType = viewType and TAG_YOUR_SELF.inv()
        // Each code is tested against exactly one branch, so the order of the branches does not
        // affect which holder is chosen.
        return if (tempViewType == TAG_VIEW_GROUP_OVER_VERSION) {
            ChatFamilyOverVersionTextHolder(
                inflater.inflate(R.layout.group_chat_over_receive_layout, parent, false),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_LOAD_MORE) {
            FamilyChatLoadMoreHeaderHolder(
                inflater.inflate(R.layout.group_chat_more_layout, parent, false),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_CENTER_BUY_VIP_HINT) {
            FamilyChatCenterBuyVipHintHolder(
                inflater.inflate(R.layout.group_chat_center_buy_vip_layout, parent, false),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TOP_BUY_VIP_HINT) {
            FamilyChatTopBuyVipHintHolder(
                inflater.inflate(R.layout.group_chat_buy_vip_layout, parent, false),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_CALL) {
            // The call, image, image-text, share, sticker, text, doll, notice and artwork types
            // use a separate layout for the current user's own messages.
            ChatFamilyCallHolder(
                inflater.inflate(
                    if (isSelf) R.layout.group_chat_call_layout else R.layout.group_chat_call_receive_layout,
                    parent,
                    false
                ),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_CALL_REWARD) {
            // Takes userOptions as an extra argument before callback, unlike the plainer holders.
            ChatFamilyCallRewardHolder(
                inflater.inflate(R.layout.group_chat_call_reward_layout, parent, false),
                isSelf,
                click,
                longClick,
                userOptions,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_FRAUD_PREVENTION_TIPS) {
            ChatFamilyFraudPreventionTipsHolder(
                inflater.inflate(R.layout.group_chat_fraud_prevention_tips_layout, parent, false),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_GRADE_CHANGE) {
            ChatFamilyGradeChangeHolder(
                inflater.inflate(R.layout.group_chat_grade_change_layout, parent, false),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_IMAGE) {
            ChatFamilyImageHolder(
                inflater.inflate(
                    if (isSelf) R.layout.group_chat_image_layout else R.layout.group_chat_image_receive_layout,
                    parent,
                    false
                ),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_IMAGE_TEXT) {
            ChatFamilyImageTextHolder(
                inflater.inflate(
                    if (isSelf) R.layout.group_chat_image_text_layout else R.layout.group_chat_image_text_receive_layout,
                    parent,
                    false
                ),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_SHARE_ACCOMPANY_GROUP) {
            // Receives two option sets: userOptions for a user avatar and accompanyAvatarOptions
            // for the group image.
            ChatFamilyShareAccompanyGroupHolder(
                inflater.inflate(
                    if (isSelf) R.layout.group_chat_share_accompany_group_layout else R.layout.group_chat_share_accompany_group_receive_layout,
                    parent,
                    false
                ),
                isSelf,
                click,
                longClick,
                userOptions,
                accompanyAvatarOptions,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_SHARE_ACCOMPANY) {
            ChatFamilyShareAccompanyHolder(
                inflater.inflate(
                    if (isSelf) R.layout.group_chat_share_accompany_layout else R.layout.group_chat_share_accompany_receive_layout,
                    parent,
                    false
                ),
                isSelf,
                click,
                longClick,
                accompanyUserOptions,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_SHARE_GRAB_ROOM) {
            // Receives the unbuilt builder, not a built DisplayImageOptions.
            ChatFamilyShareGrabRoomHolder(
                inflater.inflate(
                    if (isSelf) R.layout.group_chat_share_grab_room_layout else R.layout.group_chat_share_grab_room_receive_layout,
                    parent,
                    false
                ), isSelf, click, longClick, builder, callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_SHARE_WORKS) {
            // userOptions and worksOptionsUser are passed in that order.
            ChatFamilyShareWorksHolder(
                inflater.inflate(
                    if (isSelf) R.layout.group_chat_share_works_layout else R.layout.group_chat_share_works_receive_layout,
                    parent,
                    false
                ), isSelf, click, longClick, userOptions, worksOptionsUser, callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_STICKER) {
            ChatFamilyStickerHolder(
                inflater.inflate(
                    if (isSelf) R.layout.group_chat_sticker_layout else R.layout.group_chat_sticker_receive_layout,
                    parent,
                    false
                ),
                isSelf,
                click,
                longClick,
                stickerOptions,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_TEXT) {
            ChatFamilyTextHolder(
                inflater.inflate(
                    if (isSelf) R.layout.group_chat_text_layout else R.layout.group_chat_text_receive_layout,
                    parent,
                    false
                ),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_TIPS) {
            // One layout serves all six notification-style message classes mapped to code 13.
            ChatFamilyTipsHolder(
                inflater.inflate(R.layout.group_chat_tips_layout, parent, false),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_DOLL) {
            ChatFamilyDollHolder(
                inflater.inflate(
                    if (isSelf) R.layout.group_chat_doll_layout else R.layout.group_chat_doll_receive_layout,
                    parent,
                    false
                ),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_NOTICE) {
            ChatGroupNoticeHolder(
                inflater.inflate(
                    if (isSelf) R.layout.group_chat_notice_self_layout else R.layout.group_chat_notice_receive_layout,
                    parent,
                    false
                ),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_SYSTEM_TEXT) {
            GroupChatSystemTextHolder(
                inflater.inflate(R.layout.group_chat_system_text_layout, parent, false),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_SYSTEM_IMAGE) {
            GroupChatSystemImageHolder(
                inflater.inflate(R.layout.group_chat_system_image_layout, parent, false),
                isSelf,
                click,
                longClick,
                callback
            )
        } else if (tempViewType == TAG_VIEW_TYPE_SHARE_ARTWORK) {
            GroupChatShareArtworkHolder(
                inflater.inflate(
                    if(isSelf) R.layout.group_chat_share_artwork_send_layout else R.layout.group_chat_share_artwork_receive_layout,
                    parent,
                    false
                ),
                isSelf,
                click,
                longClick,
                builder,
                callback
            )
        } else {
            // Handles code 14 and any code that no branch above matches. It receives none of the
            // listeners or the callback.
            ChatFamilyNoneHolder(inflater.inflate(R.layout.group_chat_none_layout, parent, false))
        }
    }

    /**
     * The header position is answered before any message lookup. Otherwise the first matching is
     * check wins, so reordering branches can change the holder for a message that is an instance
     * of more than one listed class.
     */
    override fun getItemViewType(position: Int): Int {
        if (showHeader && position == 0) {
            return TAG_VIEW_LOAD_MORE
        }
        // Returns null for an index outside the list, and the chain below then falls through to
        // TAG_VIEW_TYPE_NONE.
        val msg = getItem(position)
        // Compares the sender's userId with the current user's id, read through
        // BaseUserConfig.ins().
        val self = msg?.sender?.userId == BaseUserConfig.ins()?.userIdInt
        val type: Int
        type = if (msg is FamilyChatCallMessage) {
            TAG_VIEW_TYPE_CALL
        } else if (msg is GroupOverVersionMessage) {
            TAG_VIEW_GROUP_OVER_VERSION
        } else if (msg is FamilyChatCallRewardMessage) {
            TAG_VIEW_TYPE_CALL_REWARD
        } else if (msg is GroupSystemTextMessage) {
            TAG_VIEW_TYPE_SYSTEM_TEXT
        } else if (msg is GroupSystemImageMessage){
            TAG_VIEW_TYPE_SYSTEM_IMAGE
        } else if (msg is FamilyChatFraudPreventionTipsMessage) {
            TAG_VIEW_TYPE_FRAUD_PREVENTION_TIPS
        } else if (msg is FamilyChatGradeChangeMessage) {
            TAG_VIEW_TYPE_GRADE_CHANGE
        } else if (msg is GroupChatShareGrabRoomMessage) {
            TAG_VIEW_TYPE_SHARE_GRAB_ROOM
        } else if (msg is GroupChatImageTextMessage) {
            TAG_VIEW_TYPE_IMAGE_TEXT
        } else if (msg is GroupChatShareAccompanyGroupMessage) {
            TAG_VIEW_TYPE_SHARE_ACCOMPANY_GROUP
        } else if (msg is GroupChatShareAccompanyMessage) {
            TAG_VIEW_TYPE_SHARE_ACCOMPANY
        } else if (msg is GroupChatImageMessage) {
            TAG_VIEW_TYPE_IMAGE
        } else if (msg is GroupChatShareWorksMessage) {
            TAG_VIEW_TYPE_SHARE_WORKS
        } else if (msg is FamilyChatStickerMessage) {
            TAG_VIEW_TYPE_STICKER
        } else if (msg is GroupChatTextMessage) {
            TAG_VIEW_TYPE_TEXT
        } else if (msg is GroupChatJoinMessage || msg is GroupChatTipsMessage || msg is GroupChatOutMessage || msg is FamilyChatMemberChangeMessage || msg is FamilyChatOwnerChangeMessage || msg is FamilyChatTipsMessage) {
            TAG_VIEW_TYPE_TIPS
        } else if (msg is GroupChatTopBuyVipHintMessage) {
            TAG_VIEW_TOP_BUY_VIP_HINT
        } else if (msg is FamilyChatCenterBuyVipHintMessage) {
            TAG_VIEW_CENTER_BUY_VIP_HINT
        } else if (msg is FamilyChatDollMessage) {
            TAG_VIEW_DOLL
        } else if (msg is GroupChatNoticeMessage) {
            TAG_VIEW_TYPE_NOTICE
        } else if (msg is GroupChatShareArtWorkMessage) {
            TAG_VIEW_TYPE_SHARE_ARTWORK
        } else {
            TAG_VIEW_TYPE_NONE
        }
        // Only message rows can carry the self flag. The header code has already been returned
        // above.
        return if (self) type or TAG_YOUR_SELF else type
    }

    /**
     * Example: 5 messages with the header shown give 6 items.
     */
    override fun getItemCount(): Int {
        return message.size + if (showHeader) {
            1
        } else {
            0
        }
    }

    /**
     * Takes a view position and returns null for negative positions, the header position, or any
     * index past the end. Example: with the header shown, position 3 reads message[2].
     */
    fun getItem(position: Int): AbsGroupChatMessage? {
        return if (position >= 0) {
            if (showHeader && position == 0) {
                null
            } else {
                message.getOrNull(convertViewPosition2DataPosition(position))
            }
        } else {
            null
        }
    }

    /**
     * Reports the holder's bound message together with its absolute position and the current
     * itemCount. Holders without a bound message are not reported.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is ChatFamilyHolder) {
            holder.mBindingMessage?.let {
                callback.onMessageAttachedToWindow(
                    it,
                    holder.absoluteAdapterPosition,
                    itemCount
                )
            }
        }
        // The highlight fires once. It is reset to -1 as soon as the matching position attaches,
        // even when that holder is not a text holder and so plays no animation.
        if (highlightPosition != -1 && highlightPosition == holder.absoluteAdapterPosition) {
            highlightPosition = -1
            if (holder is ChatFamilyTextHolder) {
                holder.playAtHighlightAnimation()
            }
        }
    }

    /**
     * Compared with absoluteAdapterPosition, so it holds a view position, not a list index.
     */
    var highlightPosition = -1//查询到消息后位置
    /**
     * obj is the item one view position earlier, and holders receive it as their second bind
     * argument. It is null for the first message, because getItem returns null for the header and
     * for -1.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val obj = getItem(pos - 1)
        if (holder is FamilyChatLoadMoreHeaderHolder) {
            // For the header at position 0, obj is getItem(-1), which is always null.
            holder.onBind(loading, obj)
        } else {
            // When the position has no message, binding is skipped. Holders that are not
            // ChatFamilyHolder are never bound here.
            val msg = getItem(pos) ?: return
            if (holder is ChatFamilyHolder) {
                // Set before onBind so that the holder sees the flag during binding.
                holder.isOptimizeSateToHideRes = isOptimizeSateToHideRes
                holder.onBind(msg, obj)
                holder.setEmptyAreaClickHolder(emptyClickListener)
            }
        }
    }

    /**
     * Matching uses identity (===), so an equal but distinct copy of a message is not found and
     * triggers no refresh.
     */
    fun onReceivedMessageUpdated(msg: AbsGroupChatMessage) {
        if (message.size == 0) {
            return
        }
        val pos = message.indexOfFirst { it === msg }
        if (pos != -1) {
            notifyItemChanged(convertDataPosition2ViewPosition(pos))
        }
    }

    /**
     * The view position is computed before removeAt, while pos still indexes the removed message.
     */
    fun onReceivedMessageDeleted(msg: AbsGroupChatMessage) {
        if (message.size == 0) {
            return
        }
        val pos = message.indexOfFirst { it === msg }
        if (pos != -1) {
            val position = convertDataPosition2ViewPosition(pos)
            message.removeAt(pos)
            notifyItemRemoved(position)
            // When the first message is removed, the message that moves into its view position now
            // has a different previous item, so it is rebound.
            if (pos == 0) {
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Replaces the whole list with the new one, where null or empty leaves it empty. It then diffs
     * only the counts, which include the header. Example with no header: 10 items to 7 removes
     * range (7, 3) and changes (0, 7); 4 items to 9 changes (0, 4) and inserts (4, 5).
     */
    fun onReceivedMessageInserted(msg: ArrayList<AbsGroupChatMessage>?) {
        val lastCount = itemCount
        message.clear()
        if (msg != null && msg.size > 0) {
            message.addAll(msg)
        }
        val currentCount = itemCount
        if (lastCount > currentCount) {
            notifyItemRangeRemoved(currentCount, lastCount - currentCount)
            notifyItemRangeChanged(0, currentCount)
        } else if (lastCount < currentCount) {
            notifyItemRangeChanged(0, lastCount)
            notifyItemRangeInserted(lastCount, currentCount - lastCount)
        } else {
            notifyItemRangeChanged(0, currentCount)
        }
    }

    /**
     * An empty list also yields data index 0. The result is always a view position, which is 1
     * when the header is shown.
     */
    fun findMessagePosition(seq: Long): Int {
        var itemPos = 0
        if (message.size != 0) {
            // falls back to the first message when the sequence is not found
            itemPos = message.indexOfFirst { it.mesSeq == seq }.takeIf { it != -1 } ?: 0
        }
        return convertDataPosition2ViewPosition(itemPos)
    }

    /**
     * Finds the first message whose readStatus equals 1. If none matches, or the list is empty, -1
     * is converted as well, giving -1 without the header and 0 with it.
     */
    fun provideFirstUnreadItemPosition(): Int {
        var itemPos = -1
        if (message.size != 0) {
            itemPos = message.indexOfFirst {
                it.readStatus == 1
            }
        }
        return convertDataPosition2ViewPosition(itemPos)
    }

    /**
     * The parameter shadows the field, so the list is reached through this.message. The new last
     * view position is itemCount - 1 after the add.
     */
    fun appendItem(message: AbsGroupChatMessage) {
        this.message.add(message)
        notifyItemInserted(itemCount - 1)
    }

    /**
     * Read once when the adapter is built, then copied onto each ChatFamilyHolder before it binds.
     */
    private val isOptimizeSateToHideRes: Boolean =
        OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Chat, 16)

    /**
     * Example: with the header shown, data index 0 maps to view position 1.
     */
    private fun convertDataPosition2ViewPosition(dataPosition: Int): Int {
        return dataPosition + if (showHeader) 1 else 0
    }

    /**
     * Example: with the header shown, view position 0 maps to -1, which getItem's getOrNull turns
     * into null.
     */
    private fun convertViewPosition2DataPosition(viewPosition: Int): Int {
        return viewPosition - if (showHeader) 1 else 0
    }

    /**
     * Does nothing when the value is unchanged. Inserting or removing row 0 shifts every message
     * by one view position.
     */
    fun setShowHeader(show: Boolean) {
        if (showHeader != show) {
            showHeader = show
            if (show) {
                notifyItemInserted(0)
            } else {
                notifyItemRemoved(0)
            }
        }
    }

    /**
     * Does nothing when the value is unchanged. Only the header row shows the state, so nothing is
     * refreshed while the header is hidden.
     */
    fun setLoading(loading: Boolean) {
        if (this.loading != loading) {
            this.loading = loading
            if (showHeader) {
                notifyItemChanged(0)
            }
        }
    }

    /**
     * Puts the given messages before the current ones and ignores an empty list. When the list was
     * already empty, notify from the base adapter is called with the previous itemCount.
     */
    fun appendHead(messages: List<AbsGroupChatMessage>) {
        val currentItemCount = itemCount
        val dataSize = messages.size
        if (dataSize <= 0) return
        if (message.size <= 0) {
            this.message.addAll(messages)
            this.notify(currentItemCount)
        } else {
            // The new block is inserted at the view position of data index 0. Example: with the
            // header shown and 3 new messages, this inserts range (1, 3) and then changes position
            // 4.
            this.message.addAll(0, messages)
            this.notifyItemRangeInserted(
                convertDataPosition2ViewPosition(0), dataSize
            )
            // The old first message now sits at data index dataSize and has a new previous item,
            // so it is rebound.
            this.notifyItemChanged(convertDataPosition2ViewPosition(dataSize))
        }
    }

    /**
     * Updates only messages whose sender has the entity's userId. findViewHolderForAdapterPosition
     * returns null for rows that are not laid out, so those rows are skipped.
     */
    fun onFamilyMemberInformationUpdated(
        groupUserEntity: GroupUserEntity,
        recyclerView: RecyclerView
    ) {
        message.forEachIndexed { position, _ ->
            val sender = message[position].sender
            if (sender != null && sender.userId == groupUserEntity.userId) {
                convertDataPosition2ViewPosition(position)
                    .takeIf { it >= 0 }
                    ?.let {
                        recyclerView.findViewHolderForAdapterPosition(it)
                            .takeIf { holder -> holder is ChatFamilyHolder }
                            ?.let { holder ->
                                (holder as ChatFamilyHolder).updateSender(
                                    groupUserEntity
                                )
                            }
                    }
            }
        }
    }

    /**
     * Converts the inclusive view range to data indexes and clamps it to 0 through size - 1, then
     * calls onMessageWillScrollOver for each message in that range. Example: with the header shown
     * and 3 messages, from 0 to 5 gives min -1 raised to 0 and max min(2, 4) = 2, so messages 0, 1
     * and 2 are reported.
     */
    fun callWillScrollOver(fromPosition: Int, toPosition: Int) {
        message.let {
            var min = convertViewPosition2DataPosition(fromPosition).coerceAtLeast(0)
            val max = (it.size - 1).coerceAtMost(convertViewPosition2DataPosition(toPosition))
            while (min <= max) {
                if (min >= 0 && min < it.size) {
                    it.getOrNull(min)?.let { msg -> callback.onMessageWillScrollOver(msg) }
                }
                ++min
            }
        }
    }
}
