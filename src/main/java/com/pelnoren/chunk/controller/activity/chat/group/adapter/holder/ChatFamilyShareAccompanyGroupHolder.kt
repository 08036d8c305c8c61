/*
 * Binds a group chat message that shares an accompaniment group into a card showing the group
 * cover, the group name, two counts, and the avatar and name of the sharing user. The constructor
 * looks up the card's views once, and onBind fills them each time the holder gets a message, after
 * the base ChatFamilyHolder binding has run. The two DisplayImageOptions fields are kept apart so
 * the user avatar and the group cover each load with their own settings.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyGroupMessage
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

/**
 * userOptions applies to the sharing user's avatar and accompanyGroupAvatarOptions to the group
 * cover; either may be null and is passed on unchanged.
 */
class ChatFamilyShareAccompanyGroupHolder(itemView: View, yourself: Boolean, click: View.OnClickListener, longClick: View.OnLongClickListener, var userOptions: DisplayImageOptions?, var accompanyGroupAvatarOptions: DisplayImageOptions?, callback: ChatFamilyGroupCallback) : ChatFamilyHolder(itemView, yourself, click, longClick, callback) {
    private val chatFamilyShareAccompanyGroupHolder_groupImage: ImageView
    private val chatFamilyShareAccompanyGroupHolder_accompanyGroupName: BaseTextView
    private val chatFamilyShareAccompanyGroupHolder_accompanyNum: BaseTextView
    private val chatFamilyShareAccompanyGroupHolder_accompanyGroupCollectCount: BaseTextView
    private val chatFamilyShareAccompanyGroupHolder_imgAccompanyGroupFrom: CircleImageView
    private val chatFamilyShareAccompanyGroupHolder_accompanyGroupFromName: BaseTextView

    init {
        chatFamilyShareAccompanyGroupHolder_groupImage = itemView.findViewById(R.id.chatFamilyShareAccompanyGroupHolder_groupImage)
        chatFamilyShareAccompanyGroupHolder_accompanyGroupName = itemView.findViewById(R.id.chatFamilyShareAccompanyGroupHolder_accompanyGroupName)
        chatFamilyShareAccompanyGroupHolder_accompanyNum = itemView.findViewById(R.id.chatFamilyShareAccompanyGroupHolder_accompanyNum)
        chatFamilyShareAccompanyGroupHolder_accompanyGroupCollectCount = itemView.findViewById(R.id.chatFamilyShareAccompanyGroupHolder_accompanyGroupCollectCount)
        chatFamilyShareAccompanyGroupHolder_imgAccompanyGroupFrom = itemView.findViewById(R.id.chatFamilyShareAccompanyGroupHolder_imgAccompanyGroupFrom)
        chatFamilyShareAccompanyGroupHolder_accompanyGroupFromName = itemView.findViewById(R.id.chatFamilyShareAccompanyGroupHolder_accompanyGroupFromName)
    }

    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        // The base binding runs first, so it still happens when the message turns out to be of
        // another type.
        super.onBind(chatMessage, preMessage)
        val message = if (chatMessage is GroupChatShareAccompanyGroupMessage) chatMessage as GroupChatShareAccompanyGroupMessage else null
        // A message of another type leaves every card view showing whatever it last showed.
        message ?: return
        val resource = chatFamilyShareAccompanyGroupHolder_accompanyGroupName.context.resources
        chatFamilyShareAccompanyGroupHolder_accompanyGroupName.text = message.name
        // The quantity is clamped to at least 1 but the shown number is not, so a beatNum of 0
        // picks the same plural form as 1 and still prints 0; the collect count below works the
        // same way.
        chatFamilyShareAccompanyGroupHolder_accompanyNum.text = resource.getQuantityString(R.plurals.local_song_num, Math.max(1, message.beatNum), message.beatNum)
        chatFamilyShareAccompanyGroupHolder_accompanyGroupCollectCount.text = resource.getQuantityString(R.plurals.share_accompany_group_collect_count, Math.max(1, message.collectNum), message.collectNum)
        // An empty or null cover falls back to the bundled default group image, which loads with
        // the same options as a real cover.
        if (TextUtils.isEmpty(message.cover)){
            ImageLoader.ins().displayImage(R.drawable.library_group_img_default, chatFamilyShareAccompanyGroupHolder_groupImage, accompanyGroupAvatarOptions)
        }else{
            ImageLoader.ins().displayImage(message.cover, chatFamilyShareAccompanyGroupHolder_groupImage, accompanyGroupAvatarOptions)
        }
        ImageLoader.ins().displayImage(message.groupUserAvatar, chatFamilyShareAccompanyGroupHolder_imgAccompanyGroupFrom, userOptions)
        chatFamilyShareAccompanyGroupHolder_accompanyGroupFromName.text = message.groupUserName
    }

    override fun getMsgContent(): View? {
        return null
    }

    override fun hasCopyItem(): Boolean {
        return false
    }

    override fun hasDeleteItem(): Boolean {
        return true
    }
}
