/*
 * Renders system notices in a family group chat as a single line of styled text whose highlighted
 * parts can be tapped. onBind picks a layout by the concrete message type. It builds a
 * SpannableStringBuilder from string resources and nicknames shortened by catNickName, and
 * attaches clickable spans whose onClick forwards to the callback: the user panel, say, welcome,
 * or opening a web link. It then shows or collapses the row root through visibilityItemView. The
 * text view is made link-clickable once in init, so every span built later responds to taps. The
 * holder reports no copy item, no delete item and no content view.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatMemberChangeMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatOwnerChangeMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatTipsMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatJoinMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatOutMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTipsMessage
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.app.widget.richtext.CustomStyleClickableSpan
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.party.R

class ChatFamilyTipsHolder(
    itemView: View,
    yourself: Boolean,
    click: View.OnClickListener,
    longClick: View.OnLongClickListener,
    callback: ChatFamilyGroupCallback
) : ChatFamilyHolder(itemView, yourself, click, longClick, callback) {
    /**
     * Shared text view for every notice type; each bind overwrites its text.
     */
    private val chatFamilyGroupAdapter_tipsText: BaseEmojiTextView
    /**
     * Row root whose visibility decides whether a notice appears at all; hidden notices set it to
     * GONE so the row takes no space.
     */
    private val chatFamily_llRoot: View

    init {
        chatFamilyGroupAdapter_tipsText = itemView.findViewById(R.id.chatFamilyGroupAdapter_tipsText)
        chatFamily_llRoot = itemView.findViewById(R.id.chatFamily_llRoot)
        chatFamilyGroupAdapter_tipsText.setFontHighlight(true)
        chatFamilyGroupAdapter_tipsText.setLinkClickable(true)
        chatFamilyGroupAdapter_tipsText.setFontParseSize(true)
        // A ClickableSpan only receives taps when the TextView has a LinkMovementMethod; without
        // it the spans still draw in color but onClick never fires.
        chatFamilyGroupAdapter_tipsText.setMovementMethod(LinkMovementMethod.getInstance())
    }

    /**
     * Each branch sets the text first and then calls visibilityItemView(true), or calls
     * visibilityItemView(false) without touching the text, so a hidden row keeps whatever text it
     * last held.
     */
    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        // The base bind runs first; everything below only writes the tip text and the root
        // visibility.
        super.onBind(chatMessage, preMessage)
        val textView: BaseEmojiTextView = chatFamilyGroupAdapter_tipsText
        if (chatMessage is FamilyChatOwnerChangeMessage) {
            val msg = chatMessage
            // Only familyMemberReason 0 produces a line; any other value, or a missing operated
            // member, collapses the row.
            if (msg.familyMemberReason == 0) {
                val familyMemberUser: GroupUserEntity? = msg.operatedMember
                if (familyMemberUser != null) {
                    val resources = chatFamilyGroupAdapter_tipsText.resources
                    val nickname = catNickName(resources, familyMemberUser.nickname)
                    // The nickname opens the string, so the span runs from 0 to its length; for a
                    // nickname "Ann" that is [0,3).
                    val spannableString = SpannableStringBuilder(nickname)
                    val firstUserNickStart = 0
                    val firstUserNickEnd = spannableString.length
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is appended
                    // at its end, so only the nickname is tappable.
                    spannableString.setSpan(
                        object : CustomStyleClickableSpan(
                            ContextCompat.getColor(
                                chatFamilyGroupAdapter_tipsText.context,
                                R.color.design_main_v2
                            ), false
                        ) {
                            override fun onClick(widget: View) {
                                callback.onUserPanelDialog(familyMemberUser)
                            }
                        },
                        firstUserNickStart,
                        firstUserNickEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The fixed suffix is appended after setSpan and stays outside the span
                    // because the span is exclusive, so tapping it does nothing.
                    spannableString.append(resources.getString(R.string.family_chat_become_new_family_captain))
                    textView.text = spannableString
                    visibilityItemView(true)
                } else {
                    visibilityItemView(false)
                }
            } else {
                visibilityItemView(false)
            }
        } else if (chatMessage is FamilyChatMemberChangeMessage) {
            val msg = chatMessage
            // reason is consulted only when another member's change is not an addition.
            val reason = msg.reason
            val familyMemberUser: GroupUserEntity? = msg.operatedMember
            val resources = chatFamilyGroupAdapter_tipsText.resources
            // Without an operated member there is no one to name or link, so the row is collapsed.
            if (familyMemberUser == null) {
                visibilityItemView(false)
            } else if (familyMemberUser.userId == BaseUserConfig.ins().getUserIdInt()) {
                // For the signed-in user only an addition produces a line; any other change hides
                // the row.
                if (msg.isAdded()) {
                    val text1 = resources.getString(R.string.family_chat_welcome_pat1)
                    val spannableString = SpannableStringBuilder(text1)
                    // The start offset is taken before the nickname is appended, so the span
                    // covers exactly the nickname; if pat1 were 8 units long and the nickname
                    // "Ann", the span would be [8,11).
                    val firstUserNickStart = spannableString.length
                    spannableString.append(catNickName(resources, familyMemberUser.getNickname()))
                    spannableString.setSpan(
                        object : CustomStyleClickableSpan(
                            ContextCompat.getColor(
                                chatFamilyGroupAdapter_tipsText.context,
                                R.color.design_main_v2
                            ), false
                        ) {
                            override fun onClick(widget: View) {
                                callback.onUserPanelDialog(familyMemberUser)
                            }
                        },
                        firstUserNickStart,
                        spannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.append(resources.getString(R.string.family_chat_welcome_pat2))
                    // The second span starts after pat2, so only pat3 carries the design_70b color
                    // and the onSay click.
                    val wordStart = spannableString.length
                    spannableString.append(resources.getString(R.string.family_chat_welcome_pat3))
                    spannableString.setSpan(
                        object : CustomStyleClickableSpan(
                            ContextCompat.getColor(
                                chatFamilyGroupAdapter_tipsText.context,
                                R.color.design_70b
                            ), true
                        ) {
                            override fun onClick(widget: View) {
                                callback.onSay(familyMemberUser)
                            }
                        },
                        wordStart, spannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    textView.text = spannableString
                    visibilityItemView(true)
                } else {
                    visibilityItemView(false)
                }
            } else {
                // Same three-part layout as above, built from pat4, pat5 and pat6, for an addition
                // of someone other than the signed-in user.
                if (msg.isAdded()) {
                    val text1 = resources.getString(R.string.family_chat_welcome_pat4)
                    val spannableString = SpannableStringBuilder(text1)
                    val firstUserNickStart = spannableString.length
                    spannableString.append(catNickName(resources, familyMemberUser.getNickname()))
                    spannableString.setSpan(
                        object : CustomStyleClickableSpan(
                            ContextCompat.getColor(
                                chatFamilyGroupAdapter_tipsText.context,
                                R.color.design_main_v2
                            ), false
                        ) {
                            override fun onClick(widget: View) {
                                callback.onUserPanelDialog(familyMemberUser)
                            }
                        },
                        firstUserNickStart,
                        spannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.append(resources.getString(R.string.family_chat_welcome_pat5))
                    val wordStart = spannableString.length
                    spannableString.append(resources.getString(R.string.family_chat_welcome_pat6))
                    // The trailing span covers only pat6, and its click calls onWelcome for the
                    // added member.
                    spannableString.setSpan(
                        object : CustomStyleClickableSpan(
                            ContextCompat.getColor(
                                chatFamilyGroupAdapter_tipsText.context,
                                R.color.design_70b
                            ), true
                        ) {
                            override fun onClick(widget: View) {
                                callback.onWelcome(familyMemberUser)
                            }
                        },
                        wordStart, spannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    textView.text = spannableString
                    visibilityItemView(true)
                } else {
                    // For a change that is not an addition, reason 2 and any value other than 3
                    // collapse the row.
                    if (2 == reason) {
                        visibilityItemView(false)
                    }
                    else if (3 == reason) {
                        // The nickname is passed as a format argument and the result is a plain
                        // String with no span, so this line has nothing to tap.
                        val text = resources.getString(
                            R.string.family_propose_text,
                            catNickName(resources, familyMemberUser.getNickname())
                        )
                        textView.text = text
                        visibilityItemView(true)
                    } else {
                        visibilityItemView(false)
                    }
                }
            }
        } else if (chatMessage is FamilyChatTipsMessage) {
            val msg = chatMessage
            // The text comes from LangManager, which chooses from the message's multi-language
            // text, and links inside it are handled by the listener below rather than by spans
            // built here.
            textView.text = LangManager.instance().findValidText(msg.text)
            // A null link is ignored; any other link is passed to openWebIntent.
            textView.setOnLinkClickListener { link ->
                if (link != null) {
                    callback.openWebIntent(link)
                }
            }
            visibilityItemView(true)
        } else if (chatMessage is GroupChatJoinMessage) {
            val msg = chatMessage
            val resources = chatFamilyGroupAdapter_tipsText.resources
            val joinedUser: BaseUserEntity? = msg.user
            val inviter: BaseUserEntity? = msg.inviter
            // A join message with no joined user sets no text and no visibility.
            if (joinedUser != null) {
                // Layout with an inviter: "<inviter> " + join1 + " <joined>" + " " + join2, each
                // nickname in its own user-panel span.
                if (inviter != null) {
                    // The trailing space is part of the first span; for an inviter "Bob" the span
                    // is [0,4).
                    val firstUserNick = catNickName(resources, inviter.nickname) + " "
                    val spannableString = SpannableStringBuilder(firstUserNick)
                    val firstUserNickStart = 0
                    val firstUserNickEnd = spannableString.length
                    spannableString.setSpan(
                        object : CustomStyleClickableSpan(
                            ContextCompat.getColor(
                                chatFamilyGroupAdapter_tipsText.context,
                                R.color.design_main_v2
                            ), false
                        ) {
                            override fun onClick(widget: View) {
                                callback.onUserPanelDialog(inviter)
                            }
                        },
                        firstUserNickStart, firstUserNickEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val join1 = resources.getString(R.string.chat_group_join_1)
                    spannableString.append(join1)
                    // Offset taken before appending " <joined>", so the leading space falls inside
                    // the second span.
                    val secondUserNickStart: Int = spannableString.length
                    val secondUserNick: String =
                        " " + catNickName(resources, joinedUser.nickname)
                    spannableString.append(secondUserNick)
                    spannableString.setSpan(
                        object : CustomStyleClickableSpan(
                            ContextCompat.getColor(
                                chatFamilyGroupAdapter_tipsText.context,
                                R.color.design_main_v2
                            ), false
                        ) {
                            override fun onClick(widget: View) {
                                callback.onUserPanelDialog(joinedUser)
                            }
                        },
                        secondUserNickStart, spannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // join2 is appended after both spans and gets a leading space; it is plain,
                    // untappable text.
                    val join2 = " " + resources.getString(R.string.chat_group_join_2)
                    spannableString.append(join2)
                    textView.text = spannableString
                    visibilityItemView(true)
                } else if (joinedUser.userId == BaseUserConfig.ins().getUserIdInt()) {
                    val text1 = resources.getString(R.string.group_welcome_tips)
                    val spannableString = SpannableStringBuilder(text1)
                    val firstUserNickStart = spannableString.length
                    spannableString.append(
                        " " + catNickName(
                            resources, joinedUser.nickname
                        )
                    )
                    spannableString.setSpan(
                        object : CustomStyleClickableSpan(
                            ContextCompat.getColor(
                                chatFamilyGroupAdapter_tipsText.context,
                                R.color.design_main_v2
                            ), false
                        ) {
                            override fun onClick(widget: View) {
                                callback.onUserPanelDialog(joinedUser)
                            }
                        },
                        firstUserNickStart,
                        spannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.append(resources.getString(R.string.group_join_group))
                    // Only the group_welcome_say_hi text after group_join_group is covered by the
                    // onSay span.
                    val wordStart = spannableString.length
                    spannableString.append(resources.getString(com.pelnoren.party.R.string.group_welcome_say_hi))
                    spannableString.setSpan(
                        object : CustomStyleClickableSpan(
                            ContextCompat.getColor(
                                chatFamilyGroupAdapter_tipsText.context,
                                R.color.design_70b
                            ), true
                        ) {
                            override fun onClick(widget: View) {
                                callback.onSay(joinedUser)
                            }
                        },
                        wordStart, spannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    textView.text = spannableString
                    visibilityItemView(true)
                } else {
                    val text1 = resources.getString(R.string.group_welcome_tips)
                    val spannableString = SpannableStringBuilder(text1)
                    val firstUserNickStart = spannableString.length
                    spannableString.append(catNickName(resources, joinedUser.nickname))
                    spannableString.setSpan(
                        object : CustomStyleClickableSpan(
                            ContextCompat.getColor(
                                chatFamilyGroupAdapter_tipsText.context,
                                R.color.design_main_v2
                            ), false
                        ) {
                            override fun onClick(widget: View) {
                                callback.onUserPanelDialog(joinedUser)
                            }
                        },
                        firstUserNickStart,
                        spannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.append(resources.getString(R.string.group_join_group))
                    // The span starts after group_join_group, so only the group_welcome_greeting
                    // text is tappable.
                    val wordStart = spannableString.length
                    spannableString.append(resources.getString(R.string.group_welcome_greeting))
                    spannableString.setSpan(
                        object : CustomStyleClickableSpan(
                            ContextCompat.getColor(
                                chatFamilyGroupAdapter_tipsText.context,
                                R.color.design_70b
                            ), true
                        ) {
                            override fun onClick(widget: View) {
                                callback.onWelcome(joinedUser)
                            }
                        },
                        wordStart, spannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    textView.text = spannableString
                    visibilityItemView(true)
                }
            }
        } else if (chatMessage is GroupChatOutMessage) {
            val msg = chatMessage
            // A leave notice is built only when the message's ownerId equals the signed-in user's
            // id; in every other case the row is collapsed.
            if (msg.ownerId == BaseUserConfig.ins().getUserIdInt()) {
                val secondUserNick: BaseUserEntity? = msg.user
                // If that notice carries no user, neither the text nor the visibility is changed.
                if (secondUserNick != null) {
                    val resources = chatFamilyGroupAdapter_tipsText.resources
                    val nickname: String = catNickName(resources, secondUserNick.nickname)
                    val spannableString = SpannableStringBuilder(nickname)
                    val secondUserNickStart = 0
                    val secondUserNickEnd = spannableString.length
                    spannableString.setSpan(
                        object : CustomStyleClickableSpan(
                            ContextCompat.getColor(
                                chatFamilyGroupAdapter_tipsText.context,
                                R.color.design_main_v2
                            ), false
                        ) {
                            override fun onClick(widget: View) {
                                callback.onUserPanelDialog(secondUserNick)
                            }
                        },
                        secondUserNickStart,
                        secondUserNickEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The leave suffix lies outside the exclusive nickname span, so it is not
                    // tappable.
                    spannableString.append(resources.getString(R.string.chat_group_out))
                    textView.text = spannableString
                    visibilityItemView(true)
                }
            } else {
                visibilityItemView(false)
            }
        } else if (chatMessage is GroupChatTipsMessage) {
            // With a null text this branch leaves both the text and the visibility unchanged, and
            // unlike FamilyChatTipsMessage it sets no link listener.
            val multiLanguageString: MultiLanguageString? = chatMessage.text
            if (multiLanguageString != null) {
                val text: CharSequence =
                    LangManager.instance().findValidText(multiLanguageString)
                textView.text = text
                visibilityItemView(true)
            }
        } else {
            visibilityItemView(false)
        }
    }

    /**
     * Measures the nickname with FormatRulesUtils.getWordSize. Above 8 units it keeps the first 8
     * via cutString and places them in the mood_edit_more format, so a 10-unit name is shown as
     * its first 8 units inside that template. A name of 8 units or fewer is returned unchanged.
     */
    private fun catNickName(resources: Resources, nickname: String): String {
        // Shadowing the parameter with a var lets the shortened value replace it before the single
        // return.
        var nickname = nickname
        val maxEmoji = 8
        val nickWordSize = FormatRulesUtils.getWordSize(nickname)
        // The comparison is strict, so a nickname of exactly 8 units passes through untouched.
        if (nickWordSize > maxEmoji) {
            nickname = resources.getString(
                com.pelnoren.party.R.string.mood_edit_more,
                FormatRulesUtils.cutString(nickname, maxEmoji)
            )
        }
        return nickname
    }

    /**
     * Visibility is set on the root rather than on the text view so the whole row collapses; GONE,
     * unlike INVISIBLE, frees its layout space.
     */
    private fun visibilityItemView(isVisibility: Boolean) {
        if (isVisibility) {
            chatFamily_llRoot.visibility = View.VISIBLE
        } else {
            chatFamily_llRoot.visibility = View.GONE
        }
    }

    /**
     * Notices offer no copy action.
     */
    override fun hasCopyItem(): Boolean {
        return false
    }

    /**
     * Notices offer no delete action.
     */
    override fun hasDeleteItem(): Boolean {
        return false
    }

    /**
     * There is no separate message-content view for this holder, so null is returned.
     */
    override fun getMsgContent(): View? {
        return null
    }
}
