/*
 * Binds the weekly call reward and leaderboard message. It shows a total call count, up to two
 * bonus entries split into a top and a bottom half, and up to three ranked users with portrait and
 * call count. onBind runs the base binding first and returns early for any other message type. The
 * bonus and rank sections are shown or hidden by list size. Each visible rank slot gets the shared
 * click listener, with its rank entity as the tag. Copy and delete are both left out of its menu,
 * and no content view is exposed.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCallRewardMessage
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.chunk.model.family.FamilyBonusItemsEntity
import com.pelnoren.party.R

// 家族V2 周打Call-排行榜展示IM消息
class ChatFamilyCallRewardHolder(itemView: View, yourself: Boolean,
    click: View.OnClickListener,
    longClick: View.OnLongClickListener,
     var options: DisplayImageOptions?,
    callback: ChatFamilyGroupCallback
) : ChatFamilyHolder(itemView, yourself, click, longClick, callback) {

    /**
     * The family, familyUrl and familyText views hold the top bonus entry; the family1 views hold
     * the bottom one.
     */
    private var chatFamilyCallRewardHolder_callCount: BaseTextView
    private var chatFamilyCallRewardHolder_family: BaseEmojiTextView
    private var chatFamilyCallRewardHolder_familyUrl: ImageView
    private var chatFamilyCallRewardHolder_familyText: BaseEmojiTextView
    private var chatFamilyCallRewardHolder_family1: BaseEmojiTextView
    private var chatFamilyCallRewardHolder_family1Url: ImageView
    private var chatFamilyCallRewardHolder_family1Text: BaseEmojiTextView
    /**
     * Its visibility is toggled to show or hide the bottom bonus half.
     */
    private var chatFamilyCallRewardHolder_familyBonusItems2: View
    /**
     * rank wraps the whole ranking section; each Rank1 to Rank3 root, text and image trio is one
     * slot for positions 1 to 3.
     */
    private var chatFamilyCallRewardHolder_rank: View
    private var chatFamilyCallRewardHolder_Rank1Root: View
    private var chatFamilyCallRewardHolder_Rank2Root: View
    private var chatFamilyCallRewardHolder_Rank3Root: View
    private var chatFamilyCallRewardHolder_Rank1Text: BaseTextView
    private var chatFamilyCallRewardHolder_Rank2Text: BaseTextView
    private var chatFamilyCallRewardHolder_Rank3Text: BaseTextView
    private var chatFamilyCallRewardHolder_Rank1Image: ImageView
    private var chatFamilyCallRewardHolder_Rank2Image: ImageView
    private var chatFamilyCallRewardHolder_Rank3Image: ImageView

    init {
        chatFamilyCallRewardHolder_callCount = itemView.findViewById<View>(R.id.chatFamilyCallRewardHolder_callCount) as BaseTextView
        chatFamilyCallRewardHolder_family = itemView.findViewById<View>(R.id.chatFamilyCallRewardHolder_family) as BaseEmojiTextView
        chatFamilyCallRewardHolder_familyUrl = itemView.findViewById<View>(R.id.chatFamilyCallRewardHolder_familyUrl) as ImageView
        chatFamilyCallRewardHolder_familyText = itemView.findViewById<View>(R.id.chatFamilyCallRewardHolder_familyText) as BaseEmojiTextView
        chatFamilyCallRewardHolder_family1 = itemView.findViewById<View>(R.id.chatFamilyCallRewardHolder_family1) as BaseEmojiTextView
        chatFamilyCallRewardHolder_family1Url = itemView.findViewById<View>(R.id.chatFamilyCallRewardHolder_family1Url) as ImageView
        chatFamilyCallRewardHolder_family1Text = itemView.findViewById<View>(R.id.chatFamilyCallRewardHolder_family1Text) as BaseEmojiTextView
        chatFamilyCallRewardHolder_familyBonusItems2 = itemView.findViewById(R.id.chatFamilyCallRewardHolder_familyBonusItems2)
        chatFamilyCallRewardHolder_rank = itemView.findViewById(R.id.chatFamilyCallRewardHolder_rank)
        chatFamilyCallRewardHolder_Rank1Root = itemView.findViewById(R.id.chatFamilyCallRewardHolder_Rank1Root)
        chatFamilyCallRewardHolder_Rank2Root = itemView.findViewById(R.id.chatFamilyCallRewardHolder_Rank2Root)
        chatFamilyCallRewardHolder_Rank3Root = itemView.findViewById(R.id.chatFamilyCallRewardHolder_Rank3Root)
        chatFamilyCallRewardHolder_Rank1Text = itemView.findViewById(R.id.chatFamilyCallRewardHolder_Rank1Text)
        chatFamilyCallRewardHolder_Rank2Text = itemView.findViewById(R.id.chatFamilyCallRewardHolder_Rank2Text)
        chatFamilyCallRewardHolder_Rank3Text = itemView.findViewById(R.id.chatFamilyCallRewardHolder_Rank3Text)
        chatFamilyCallRewardHolder_Rank1Image = itemView.findViewById(R.id.chatFamilyCallRewardHolder_Rank1Image)
        chatFamilyCallRewardHolder_Rank2Image = itemView.findViewById(R.id.chatFamilyCallRewardHolder_Rank2Image)
        chatFamilyCallRewardHolder_Rank3Image = itemView.findViewById(R.id.chatFamilyCallRewardHolder_Rank3Image)
        // Both title views get font highlighting and clickable links once per holder, not on every
        // bind.
        chatFamilyCallRewardHolder_familyText.setFontHighlight(true)
        chatFamilyCallRewardHolder_familyText.setLinkClickable(true)
        chatFamilyCallRewardHolder_family1Text.setFontHighlight(true)
        chatFamilyCallRewardHolder_family1Text.setLinkClickable(true)
    }

    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        super.onBind(chatMessage, preMessage)
        val callRewardMessage = if (chatMessage is FamilyChatCallRewardMessage) chatMessage else null
        if (callRewardMessage == null) return

        val resources: Resources = itemView.resources
        val callTimes: Int = callRewardMessage.totalCallTimes
        // totalCallTimes both picks the plural form and fills the format, and the result is parsed
        // as HTML.
        chatFamilyCallRewardHolder_callCount.text = CommonUtils.fromHtml(resources.getQuantityString(R.plurals.family_all_call_count_text, callTimes, callTimes))
        val bonusItems = callRewardMessage.bonusItems
        // If bonusItems is null or its size is neither 1 nor 2 (for example 0 or 3), no bonus view
        // is touched, so a reused holder keeps whatever the previous message put there.
        if (bonusItems != null ) {
            //上半部分
            if (bonusItems.size == 2) {
                // The first entry fills the top half; target and title pass through LangManager's
                // findValidText before display.
                val bonusItemsEntity1: FamilyBonusItemsEntity = bonusItems[0]
                chatFamilyCallRewardHolder_family.setText(
                    LangManager.instance().findValidText(bonusItemsEntity1.target))
                chatFamilyCallRewardHolder_familyText.setText(
                    LangManager.instance().findValidText(bonusItemsEntity1.title))
                // Bonus images load without the options passed to this holder, unlike the rank
                // portraits.
                ImageLoader.ins().displayImage(bonusItemsEntity1.url, chatFamilyCallRewardHolder_familyUrl)
                //下半部分
                val bonusItemsEntity2: FamilyBonusItemsEntity = bonusItems[1]
                chatFamilyCallRewardHolder_family1.setText(
                    LangManager.instance().findValidText(bonusItemsEntity2.target))
                chatFamilyCallRewardHolder_family1Text.setText(
                    LangManager.instance().findValidText(bonusItemsEntity2.title))
                ImageLoader.ins().displayImage(bonusItemsEntity2.url, chatFamilyCallRewardHolder_family1Url)
                chatFamilyCallRewardHolder_familyBonusItems2.visibility = View.VISIBLE
            } else if (bonusItems.size == 1) { //上半部分
                val bonusItemsEntity: FamilyBonusItemsEntity = bonusItems[0]
                chatFamilyCallRewardHolder_family.setText(
                    LangManager.instance()
                        .findValidText(bonusItemsEntity.target))
                chatFamilyCallRewardHolder_familyText.setText(
                    LangManager.instance().findValidText(bonusItemsEntity.title))
                ImageLoader.ins().displayImage(bonusItemsEntity.url, chatFamilyCallRewardHolder_familyUrl)
                //下半部分要隐藏
                chatFamilyCallRewardHolder_familyBonusItems2.visibility = View.GONE
            }
        }

        val rank = callRewardMessage.rank
        // A null or empty rank list hides the whole ranking section.
        if (rank != null && rank.size != 0) {
            chatFamilyCallRewardHolder_rank.visibility = View.VISIBLE
            // All three slots are hidden first, then only the ones with data are shown again. A
            // list of two shows slots 1 and 2 while slot 3 stays hidden, even if an earlier bind
            // showed it. Entries past the third are never shown.
            chatFamilyCallRewardHolder_Rank1Root.visibility = View.GONE
            chatFamilyCallRewardHolder_Rank2Root.visibility = View.GONE
            chatFamilyCallRewardHolder_Rank3Root.visibility = View.GONE
            // Resources come from the first rank text's context here, not from itemView as above.
            val resources = chatFamilyCallRewardHolder_Rank1Text.context.resources
            if (resources!=null) {
                // This always holds here, since the empty case was already ruled out.
                if (rank.size >= 1) {
                    val entity = rank.get(0)
                    chatFamilyCallRewardHolder_Rank1Root.visibility = View.VISIBLE
                    // callTimes both picks the plural form and fills the count.
                    chatFamilyCallRewardHolder_Rank1Text.setText(resources.getQuantityString(R.plurals.famil_chat_num_text, entity.callTimes, entity.callTimes))
                    // Portraits load with the options given to the constructor, which may be null.
                    ImageLoader.ins().displayImage(entity.portrait, chatFamilyCallRewardHolder_Rank1Image, options)
                    // The shared listener is set on the slot root, and the tag carries that slot's
                    // rank entity.
                    chatFamilyCallRewardHolder_Rank1Root.setOnClickListener(click)
                    chatFamilyCallRewardHolder_Rank1Root.setTag(entity)
                }

                // Slot 2 is filled the same way from the second entry.
                if (rank.size >= 2) {
                    val entity = rank.get(1)
                    chatFamilyCallRewardHolder_Rank2Root.visibility = View.VISIBLE
                    chatFamilyCallRewardHolder_Rank2Text.setText(resources.getQuantityString(R.plurals.famil_chat_num_text, entity.callTimes, entity.callTimes))
                    ImageLoader.ins().displayImage(entity.portrait, chatFamilyCallRewardHolder_Rank2Image, options)
                    chatFamilyCallRewardHolder_Rank2Root.setOnClickListener(click)
                    chatFamilyCallRewardHolder_Rank2Root.setTag(entity)
                }

                // Slot 3 is filled the same way from the third entry.
                if (rank.size >= 3) {
                    val entity = rank.get(2)
                    chatFamilyCallRewardHolder_Rank3Root.visibility = View.VISIBLE
                    chatFamilyCallRewardHolder_Rank3Text.setText(resources.getQuantityString(R.plurals.famil_chat_num_text, entity.callTimes, entity.callTimes))
                    ImageLoader.ins().displayImage(entity.portrait, chatFamilyCallRewardHolder_Rank3Image, options)
                    chatFamilyCallRewardHolder_Rank3Root.setOnClickListener(click)
                    chatFamilyCallRewardHolder_Rank3Root.setTag(entity)
                }
            }
        } else {
            // Only the section container is hidden; the slot views keep their earlier state.
            chatFamilyCallRewardHolder_rank.visibility = View.GONE
        }
    }

    override fun getMsgContent(): View? {
        return null
    }

    override fun hasCopyItem(): Boolean {
        return false
    }

    /**
     * Unlike the call and doll holders, this message offers no delete item.
     */
    override fun hasDeleteItem(): Boolean {
       return false
    }
}
