/*
 * Binds one chat-list row that shows a sing-result message next to a fixed avatar image on a
 * nine-patch bubble, or, through a second bind method, a plain member chat message with clickable
 * links. onBind branches on getSingResult(): results 2 and 3 show a report button, result 5 shows
 * follow and send-gift buttons, and any other value hides the whole row. The message text is taken
 * from the message's stored content when it is non-empty; otherwise buildMessageContent assembles
 * a spannable string around an icon bitmap delivered through a callback, then stores it back on
 * the message. _bindingMessage records which message the holder currently shows. Every deferred
 * action (image callbacks, follow and report completions) checks it before touching views, because
 * RecyclerView may have rebound the holder to another row in the meantime.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat.holders

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelSingResultMessage
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * #显示格式：
 * 九宫底板与头像 + robot
 */
class ChatHolderSingerDuelSingResultHolder(
    itemView: View,
    private val listener: SingResultClickListener?,
    private val linkClickedListener: BaseEmojiTextView.OnLinkClickListener
)
    : RecyclerView.ViewHolder(itemView) {

    /**
     * Callbacks raised by the row's buttons; the listener passed to the constructor may be null,
     * in which case clicks do nothing.
     */
    interface SingResultClickListener {
        /**
         * followedAction is run by the implementer once following succeeds; it hides the follow
         * button only if this holder still shows the same message.
         */
        fun onFollowClicked(
            message: SingerDuelSingResultMessage,
            followedAction: Runnable
        )

        /**
         * Unlike follow and report, no completion action is passed, so the row does not change
         * after a gift is sent.
         */
        fun onSendGiftClicked(
            message: SingerDuelSingResultMessage
        )

        /**
         * reportedAction switches the report button to its reported text and colour and removes
         * its click listener, but only while the same message is still bound.
         */
        fun onReportClicked(
            message: SingerDuelSingResultMessage,
            reportedAction: Runnable
        )
    }

    /**
     * Side length in pixels of the square icon span; the bounds set from it give the drawable its
     * size inside the text.
     */
    private val dp13PxValue: Int by lazy { DipPxConversion.dip2px(13f) }

    /**
     * DynamicDrawableSpan.ALIGN_CENTER exists only from API 29 (Q), so older devices fall back to
     * baseline alignment.
     */
    private val imageSpanAlign: Int by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) DynamicDrawableSpan.ALIGN_CENTER else
            DynamicDrawableSpan.ALIGN_BASELINE
    }

    /**
     * Text colour of the report button while a report can still be sent; colorWhite70 below is
     * used once the message has been reported.
     */
    private val colorA1e5fc: Int by lazy { ContextCompat.getColor(itemView.context, R.color.color_a1e5fc) }

    private val colorWhite70: Int by lazy { ContextCompat.getColor(itemView.context, R.color.design_white_70) }

    /**
     * Views are looked up once when the holder is created and reused across every bind.
     */
    private val chatHolderSingerDuelSingResultHolder_iv_avatar: ImageView = itemView.findViewById(R.id.chatHolderSingerDuelSingResultHolder_iv_avatar)
    private val chatHolderSingerDuelSingResultHolder_tv_message: BaseEmojiTextView = itemView.findViewById(R.id.chatHolderSingerDuelSingResultHolder_tv_message)

    private val chatHolderSingerDuelSingResultHolder_cl_content: ConstraintLayout = itemView.findViewById(R.id.chatHolderSingerDuelSingResultHolder_cl_content)

    private val chatHolderSingerDuelSingResultHolder_tv_report: TextView = itemView.findViewById(R.id.chatHolderSingerDuelSingResultHolder_tv_report)
    private val chatHolderSingerDuelSingResultHolder_tv_follow: TextView = itemView.findViewById(R.id.chatHolderSingerDuelSingResultHolder_tv_follow)
    private val chatHolderSingerDuelSingResultHolder_tv_sendGift: TextView = itemView.findViewById(R.id.chatHolderSingerDuelSingResultHolder_tv_sendGift)

    /**
     * The message currently shown by onBind, or null after onBindMemberChatMessage; deferred
     * callbacks compare against it to detect that the holder was recycled.
     */
    private var _bindingMessage: SingerDuelSingResultMessage? = null

    /**
     * One shared listener serves all three buttons, telling them apart by view identity; it is
     * created lazily on first use in onBind.
     */
    private val clickListener: View.OnClickListener by lazy {
        object: OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                // Reads the bound message at click time, so a click after onBindMemberChatMessage
                // (which sets it to null) does nothing.
                val message: SingerDuelSingResultMessage = _bindingMessage ?: return
                // Only one branch can match because each comparison is against a distinct view
                // instance.
                if(v == chatHolderSingerDuelSingResultHolder_tv_follow) {
                    // The Runnable captures the message clicked; if the holder has been rebound
                    // before the listener runs it, the == check (decided by equals) fails and the
                    // follow button is left alone.
                    listener?.onFollowClicked(message, Runnable {
                        if(_bindingMessage == message) {
                            chatHolderSingerDuelSingResultHolder_tv_follow.visibility = View.INVISIBLE
                        }
                    })
                }
                else if(v == chatHolderSingerDuelSingResultHolder_tv_sendGift) {
                    listener?.onSendGiftClicked(message)
                }
                else if(v == chatHolderSingerDuelSingResultHolder_tv_report) {
                    // Same staleness guard as for follow: the reported look is applied only if the
                    // clicked message is still the one bound.
                    listener?.onReportClicked(message, Runnable {
                        if(_bindingMessage == message) {
                            // Matches the look onBind gives when isHasReported() is true, so a
                            // later rebind of the same message only looks the same if that flag is
                            // also set.
                            chatHolderSingerDuelSingResultHolder_tv_report.setText(R.string.singer_duel_sing_result_reported)
                            chatHolderSingerDuelSingResultHolder_tv_report.setTextColor(colorWhite70)
                            //表明已上报
                            chatHolderSingerDuelSingResultHolder_tv_report.setOnClickListener(null)
                        }
                    })
                }
            }
        }
    }

    /**
     * Bubble background and avatar do not depend on the message, so they are set once per holder
     * rather than on every bind.
     */
    init {
        /**
         * #加载九宫图
         */
        LoadNinePatchImageUtil.loadResNinePatch(chatHolderSingerDuelSingResultHolder_cl_content.context,
            chatHolderSingerDuelSingResultHolder_cl_content, R.drawable.songquiz_bubble_hint, false)
        // The avatar image is the same for every row, whatever the message.
        SingerDuelConfig.Resources.displayImageResource("music_killers_icon_prompt_robot.webp",
            chatHolderSingerDuelSingResultHolder_iv_avatar, false)
    }

    /**
     * Every branch sets the visibility and click listener of each button it uses, because a
     * recycled holder keeps whatever state its previous bind left behind.
     */
    @SuppressLint("SetTextI18n") fun onBind(message: SingerDuelSingResultMessage) {
        // Must be set before buildMessageContent runs, since the image callbacks there compare
        // against this field.
        this._bindingMessage = message
        // Undoes the link handling that onBindMemberChatMessage turns on, in case this holder was
        // last used for a member chat message.
        chatHolderSingerDuelSingResultHolder_tv_message.setMovementMethod(null)
        chatHolderSingerDuelSingResultHolder_tv_message.setLinkClickable(false)
        chatHolderSingerDuelSingResultHolder_tv_message.setOnLinkClickListener(null)
        // Example: a result of 4 falls to the else branch, the row is hidden, and no text is
        // built.
        when(message.getSingResult()) {
            //低分、合唱失败
            2,
            3 -> {
                buildMessageContent(message)
                chatHolderSingerDuelSingResultHolder_tv_follow.visibility = View.GONE
                chatHolderSingerDuelSingResultHolder_tv_sendGift.visibility = View.GONE
                // With the reported flag set, the button shows the reported text in colorWhite70
                // and has no listener, so it cannot be clicked again.
                if(message.isHasReported()) {
                    chatHolderSingerDuelSingResultHolder_tv_report.setText(R.string.singer_duel_sing_result_reported)
                    chatHolderSingerDuelSingResultHolder_tv_report.setTextColor(colorWhite70)
                    chatHolderSingerDuelSingResultHolder_tv_report.setOnClickListener(null)
                }
                else {
                    chatHolderSingerDuelSingResultHolder_tv_report.setText(R.string.singer_duel_sing_result_report)
                    chatHolderSingerDuelSingResultHolder_tv_report.setTextColor(colorA1e5fc)
                    //表示可上报
                    chatHolderSingerDuelSingResultHolder_tv_report.setOnClickListener(clickListener)
                }
                // Report is made visible after its text and listener are set, for both the
                // reported and the not-yet-reported case.
                chatHolderSingerDuelSingResultHolder_tv_report.visibility = View.VISIBLE
                // Follow and send-gift are already GONE here; their listeners are also cleared so
                // a recycled holder cannot raise stale clicks.
                chatHolderSingerDuelSingResultHolder_tv_sendGift.setOnClickListener(null)
                chatHolderSingerDuelSingResultHolder_tv_follow.setOnClickListener(null)
                // Restores visibility in case the holder was last hidden by the else branch.
                itemView.visibility = View.VISIBLE
            }
            //完美合唱
            5 -> {
                // Text is built before the follow check; the icon callback may fill the text view
                // later than the button changes below.
                buildMessageContent(message)
                val styleSinger: BaseUserEntity? = message.getSinger()
                // The 0 default is only reached when the singer is null, and then isHasFriend is
                // already true, so neither friend nor blacklist lookup is ever made with id 0.
                val userId: Int = styleSinger?.getUserId() ?: 0
                // A null singer counts as a friend, which hides the follow button because there is
                // no user to follow.
                val isHasFriend: Boolean = if(styleSinger == null) true else
                    IMManagerParty.instance().getExtChat().hasFriend(userId)
                /**
                 * #如果不是好友，并且没有黑名单
                 */
                val isShowFollowValue: Boolean = if(isHasFriend) false else {
                    // Example: not a friend and not blacklisted gives true and the follow button
                    // shows; a blacklisted non-friend gives false.
                    if(IMManagerParty.instance().getExtChat().isInBlacklist(userId)) false else true
                }
                // INVISIBLE rather than GONE keeps the follow button's space in the layout, the
                // same state followedAction leaves behind.
                chatHolderSingerDuelSingResultHolder_tv_follow.visibility = if(isShowFollowValue) View.VISIBLE else View.INVISIBLE
                chatHolderSingerDuelSingResultHolder_tv_sendGift.visibility = View.VISIBLE
                chatHolderSingerDuelSingResultHolder_tv_report.visibility = View.GONE
                // Only result 5 attaches the shared listener to follow and send-gift; report is
                // cleared because it is hidden in this case.
                chatHolderSingerDuelSingResultHolder_tv_sendGift.setOnClickListener(clickListener)
                chatHolderSingerDuelSingResultHolder_tv_follow.setOnClickListener(clickListener)
                chatHolderSingerDuelSingResultHolder_tv_report.setOnClickListener(null)
                itemView.visibility = View.VISIBLE
            }
            else -> {
                //默认处理
                chatHolderSingerDuelSingResultHolder_tv_sendGift.setOnClickListener(null)
                chatHolderSingerDuelSingResultHolder_tv_follow.setOnClickListener(null)
                chatHolderSingerDuelSingResultHolder_tv_report.setOnClickListener(null)
                // Any other result hides the row and leaves the message text untouched, since
                // buildMessageContent is not called.
                itemView.visibility = View.GONE
            }
        }
    }

    /**
     * Used when the holder shows a plain member chat message instead of a sing result.
     */
    @SuppressLint("SetTextI18n")
    fun onBindMemberChatMessage(message: MemberChatMessage) {
        // Clearing the bound message makes pending clicks return early and makes earlier image
        // callbacks fail their == check, so they cannot overwrite this text.
        this._bindingMessage = null
        // Turns on link handling that onBind switches off, so links in this text can be tapped and
        // reported to linkClickedListener.
        chatHolderSingerDuelSingResultHolder_tv_message.setMovementMethod(LinkMovementMethod.getInstance())
        chatHolderSingerDuelSingResultHolder_tv_message.setLinkClickable(true)
        chatHolderSingerDuelSingResultHolder_tv_message.setOnLinkClickListener(linkClickedListener)
        // The text is set directly; no icon is loaded and nothing is stored back on the message.
        chatHolderSingerDuelSingResultHolder_tv_message.text = message.getTextContent()
        //不显示，同时下方的关注等按钮也隐藏
        chatHolderSingerDuelSingResultHolder_tv_report.visibility = View.GONE
        chatHolderSingerDuelSingResultHolder_tv_follow.visibility = View.GONE
        chatHolderSingerDuelSingResultHolder_tv_sendGift.visibility = View.GONE
        itemView.visibility = View.VISIBLE
    }

    /**
     * Fills the text view for results 2, 3 and 5. Other results, or a message without a snippet,
     * leave the text empty.
     */
    @SuppressLint("SetTextI18n") private fun buildMessageContent(message: SingerDuelSingResultMessage) {
        // A non-empty value means a previous build finished and stored its text with
        // setTextContentCache, so no image load is needed.
        val cacheMessage: CharSequence = message.getTextContent()
        if(cacheMessage.isNotEmpty()) {
            //直接显示缓存
            chatHolderSingerDuelSingResultHolder_tv_message.text = cacheMessage
        }
        else {
            // With no cache, the text view is cleared first so a recycled holder does not show an
            // older row's text while the icon loads or when there is no snippet.
            chatHolderSingerDuelSingResultHolder_tv_message.text = ""
            // The snippet supplies the song and singer names; without it nothing is built and the
            // text stays empty.
            val snippet: SingerDuelGameSelectSongPartEntity? = message.getSnippet()
            if(snippet != null) {
                val resources: Resources = chatHolderSingerDuelSingResultHolder_tv_message.getResources()
                // Each case starts its own builder, so builders from earlier binds never share
                // text.
                when(message.getSingResult()) {
                    //低分
                    2 -> {
                        val messageContentTemp: SpannableStringBuilder = SpannableStringBuilder()
                        messageContentTemp.append(resources.getString(R.string.singer_duel_sing_result_low_message_00))
                        // The rest of the text is added only inside the callback; if it never
                        // reports success, the view keeps only the cleared text and nothing is
                        // stored, so the next bind tries again.
                        SingerDuelConfig.Resources.displayImage("music_killers_room_topic_icn_music.webp", false, object: SingerDuelConfig.Resources.OnImageListener {
                            override fun onImageLoadSuccess(bitmap: Bitmap?) {
                                // A null or recycled bitmap cannot be drawn, so the text is left
                                // as is.
                                if(bitmap != null && !bitmap.isRecycled) {
                                    // Skips the update when the holder has meanwhile been bound to
                                    // another message or to a member chat message.
                                    if(_bindingMessage == message) {
                                        //图片处理
                                        var start: Int = messageContentTemp.length
                                        // A single space is the placeholder the image span covers.
                                        // Example: with a 10-character prefix, start is 10, end is
                                        // 11, and the span covers only index 10.
                                        messageContentTemp.append(" ")
                                        var end: Int = messageContentTemp.length
                                        val drawable: Drawable = BitmapDrawable(chatHolderSingerDuelSingResultHolder_tv_message.getResources(), bitmap)
                                        //不进行量出
                                        drawable.setBounds(0, 0, dp13PxValue, dp13PxValue)
                                        // Drawables have zero-size bounds until set, so the square
                                        // bounds on the line above are what give the icon a
                                        // visible size.
                                        val imageSpan = ImageSpan(drawable, imageSpanAlign)
                                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the text appended next
                                        // from growing into the icon span.
                                        messageContentTemp.setSpan(imageSpan, start, end,  SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                                        // The formatter string receives the snippet name and the
                                        // singer name as its two arguments, placed right after the
                                        // icon.
                                        messageContentTemp.append(resources.getString(R.string.singer_duel_sing_result_snippet_and_singer_name_formatter, snippet.buildSnippetName(), snippet.buildSingerName()))
                                        //文本信息
                                        messageContentTemp.append(resources.getString(R.string.singer_duel_sing_result_low_message_01))
                                        // The view is updated only after the whole builder is
                                        // done, so a partial message is never shown.
                                        chatHolderSingerDuelSingResultHolder_tv_message.text = messageContentTemp
                                        // Stores the finished builder on the message, so later
                                        // binds reuse it through the cached-text branch above.
                                        message.setTextContentCache(messageContentTemp)
                                    }
                                }
                            }
                        })
                    }
                    //合唱失败
                    3 -> {
                        // Same steps as result 2, but with the failed-message strings before and
                        // after the icon and names.
                        val messageContentTemp: SpannableStringBuilder = SpannableStringBuilder()
                        messageContentTemp.append(resources.getString(R.string.singer_duel_sing_result_failed_message_00))
                        // The same icon and the same staleness checks as result 2.
                        SingerDuelConfig.Resources.displayImage("music_killers_room_topic_icn_music.webp", false, object: SingerDuelConfig.Resources.OnImageListener {
                            override fun onImageLoadSuccess(bitmap: Bitmap?) {
                                if(bitmap != null && !bitmap.isRecycled) {
                                    if(_bindingMessage == message) {
                                        var start: Int = messageContentTemp.length
                                        messageContentTemp.append(" ")
                                        var end: Int = messageContentTemp.length
                                        val drawable: Drawable = BitmapDrawable(chatHolderSingerDuelSingResultHolder_tv_message.getResources(), bitmap)
                                        //不进行量出
                                        drawable.setBounds(0, 0, dp13PxValue, dp13PxValue)
                                        val imageSpan = ImageSpan(drawable, imageSpanAlign)
                                        messageContentTemp.setSpan(imageSpan, start, end,  SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                                        messageContentTemp.append(resources.getString(R.string.singer_duel_sing_result_snippet_and_singer_name_formatter, snippet.buildSnippetName(), snippet.buildSingerName()))
                                        //文本信息
                                        messageContentTemp.append(resources.getString(R.string.singer_duel_sing_result_failed_message_01))
                                        chatHolderSingerDuelSingResultHolder_tv_message.text = messageContentTemp
                                        message.setTextContentCache(messageContentTemp)
                                    }
                                }
                            }
                        })
                    }
                    //完美合唱
                    5 -> {
                        // For result 5 the word order depends on the app language: English puts
                        // the highlighted singer name after the song, other languages put it
                        // before the icon.
                        val messageContentTemp: SpannableStringBuilder = SpannableStringBuilder()
                        messageContentTemp.append(resources.getString(R.string.singer_duel_sing_result_perfect_message_00))
                        // The language is read at build time; once the text is stored on the
                        // message, a later language change does not rebuild it.
                        if(LangManager.instance().getCurrentLangType() == LangTypeEnum.EN){
                            //英语版
                            SingerDuelConfig.Resources.displayImage("music_killers_room_topic_icn_music.webp", false, object: SingerDuelConfig.Resources.OnImageListener {
                                override fun onImageLoadSuccess(bitmap: Bitmap?) {
                                    if(bitmap != null && !bitmap.isRecycled) {
                                        if(_bindingMessage == message) {
                                            var start: Int = messageContentTemp.length
                                            messageContentTemp.append(" ")
                                            var end: Int = messageContentTemp.length
                                            val drawable: Drawable = BitmapDrawable(chatHolderSingerDuelSingResultHolder_tv_message.getResources(), bitmap)
                                            //不进行量出
                                            drawable.setBounds(0, 0, dp13PxValue, dp13PxValue)
                                            val imageSpan = ImageSpan(drawable, imageSpanAlign)
                                            messageContentTemp.setSpan(imageSpan, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            messageContentTemp.append(resources.getString(R.string.singer_duel_sing_result_snippet_and_singer_name_formatter, snippet.buildSnippetName(),snippet.buildSingerName()))
                                            //文本信息
                                            messageContentTemp.append(resources.getString(R.string.singer_duel_sing_result_perfect_message_01))
                                            // start is reused here to mark where the highlighted
                                            // name begins, after the icon span was already placed.
                                            start = messageContentTemp.length
                                            messageContentTemp.append(resources.getString(R.string.at))
                                            // A null singer adds nothing, so only the at-string is
                                            // highlighted.
                                            messageContentTemp.append(message.getSinger()?.getNickname() ?: "")
                                            end = messageContentTemp.length
                                            // Colours the at-string and the nickname together,
                                            // from start up to the end of the nickname.
                                            messageContentTemp.setSpan(ForegroundColorSpan(ContextCompat.getColor(chatHolderSingerDuelSingResultHolder_tv_message.getContext(), R.color.color_71f2f2)), start, end,  SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            messageContentTemp.append(resources.getString(R.string.singer_duel_sing_result_perfect_message_02))
                                            chatHolderSingerDuelSingResultHolder_tv_message.text = messageContentTemp
                                            message.setTextContentCache(messageContentTemp)
                                        }
                                    }
                                }
                            })
                        }else{
                            //其他语言
                            val start: Int = messageContentTemp.length
                            // In this branch the highlighted name is added before the image
                            // request, so it sits before the icon in the finished text.
                            messageContentTemp.append(resources.getString(R.string.at))
                            messageContentTemp.append(message.getSinger()?.getNickname() ?: "")
                            val end: Int = messageContentTemp.length
                            messageContentTemp.setSpan(ForegroundColorSpan(ContextCompat.getColor(chatHolderSingerDuelSingResultHolder_tv_message.getContext(), R.color.color_71f2f2)), start, end,  SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                            // This string comes before the icon here, while the English branch
                            // places it after the song and singer names.
                            messageContentTemp.append(resources.getString(R.string.singer_duel_sing_result_perfect_message_01))
                            // Only the icon, the names and the closing string depend on the
                            // callback; the name part above is already in the builder.
                            SingerDuelConfig.Resources.displayImage("music_killers_room_topic_icn_music.webp", false, object: SingerDuelConfig.Resources.OnImageListener {
                                override fun onImageLoadSuccess(bitmap: Bitmap?) {
                                    if(bitmap != null && !bitmap.isRecycled) {
                                        if(_bindingMessage == message) {
                                            // The builder's length now includes the highlighted
                                            // name, so the icon span begins after it.
                                            val start: Int = messageContentTemp.length
                                            messageContentTemp.append(" ")
                                            val end: Int = messageContentTemp.length
                                            val drawable: Drawable = BitmapDrawable(chatHolderSingerDuelSingResultHolder_tv_message.getResources(), bitmap)
                                            //不进行量出
                                            drawable.setBounds(0, 0, dp13PxValue, dp13PxValue)
                                            val imageSpan = ImageSpan(drawable, imageSpanAlign)
                                            messageContentTemp.setSpan(imageSpan, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            messageContentTemp.append(resources.getString(R.string.singer_duel_sing_result_snippet_and_singer_name_formatter, snippet.buildSnippetName(),snippet.buildSingerName()))
                                            //文本信息
                                            messageContentTemp.append(resources.getString(R.string.singer_duel_sing_result_perfect_message_02))
                                            // As in the other cases, the view and the stored text
                                            // are set only when the bound message is unchanged.
                                            chatHolderSingerDuelSingResultHolder_tv_message.text = messageContentTemp
                                            message.setTextContentCache(messageContentTemp)
                                        }
                                    }
                                }
                            })
                        }
                    }
                    else -> {
                        //不显示
                    }
                }
            }
        }
    }

}
