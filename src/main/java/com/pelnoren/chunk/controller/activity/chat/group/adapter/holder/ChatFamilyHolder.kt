/*
 * Binds one group-chat message row: resolves the sender's member info, shows own-message send
 * state, avatar, nickname, medal wall and role badge, loads the chat bubble background and its
 * effects, and shows a time header when due. Subclasses supply the bubble view through
 * getMsgContent and declare copy and delete support; every shared layout view is looked up
 * nullable and skipped when absent. onBind is the entry point: it subscribes a Binder, which holds
 * this holder weakly, to the resolved sender, and sender updates then re-run onBindView without
 * resubscribing. The bubble reloads only when the new message's effect id differs from the
 * previous one.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil
import com.pelnoren.chunk.app.image.NinePatchLoadConditionChecker
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.ChatBubbleView
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.bubble.BubbleEffectInfo
import com.pelnoren.chunk.model.bubble.BubbleLoadInfo
import com.pelnoren.chunk.model.bubble.BubbleLoadListener
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.bubble.LoadInterceptor
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 * yourself picks send or receive styling and enables the send-state icons; click and longClick are
 * shared by every row, which tells rows apart through the view tags set in onBindView.
 */
abstract class ChatFamilyHolder(
    itemView: View,
    var yourself: Boolean,
    var click: View.OnClickListener,
    var longClick: View.OnLongClickListener,
    var callback: ChatFamilyGroupCallback
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Ten minutes in milliseconds (10 × 60 × 1000 = 600000); consecutive messages closer than this
     * share one time header.
     */
    private val TIME_DIFF = 10 * 60 * 1000L

    /**
     * Protected so subclasses can reach the failed icon; while it is clickable its tag holds the
     * message, so the click listener knows which message to act on.
     */
    protected val chatFamilyTextHolder_iv_sendFailed: View? =
        itemView.findViewById(R.id.chatFamilyTextHolder_iv_sendFailed)
    private val chatFamilyTextHolder_iv_sending: View? =
        itemView.findViewById(R.id.chatFamilyTextHolder_iv_sending)

    private val chatFamilyGroupAdapter_includeTime: BaseTextView? =
        itemView.findViewById(R.id.chatFamilyGroupAdapter_includeTime)
    private val chatFamily_pendantAvatarView: PendantAvatarView? = itemView.findViewById(R.id.chatFamily_pendantAvatarView)
    private val chatFamily_gradeText: BaseTextView? = itemView.findViewById(R.id.chatFamily_gradeText)
    /**
     * Hidden as soon as it is found, so a row shows a medal wall only once onBindView finds medal
     * data for it.
     */
    private val chatFamily_wall: MedalWallView? = itemView.findViewById<MedalWallView>(R.id.chatFamily_wall)?.also { wall -> wall.visibility = View.GONE }
    private val chatFamily_userName: NicknameView? = itemView.findViewById(R.id.chatFamily_userName)
    private val chatFamily_itemContentRoot: View? = itemView.findViewById(R.id.chatFamily_itemContentRoot)

    /**
     * -1 marks a color not yet resolved; both are read in init, and the bubble path reads yc_main
     * again if it is still -1.
     */
    private var yc_main: Int = -1
    private var white: Int = -1
    /**
     * Created once per holder and reused for every subscription, so rebinding never creates a new
     * listener.
     */
    private val mBinder = Binder(this)
    /**
     * Current and previous message of the last onBindView call; only this class sets them.
     */
    var mBindingMessage: AbsGroupChatMessage? = null
        private set
    var mBindingPreMessage: AbsGroupChatMessage? = null
        private set
    /**
     * Sender subscription from the last onBind; it is released before each new one so a recycled
     * row does not keep updating for the sender it showed before.
     */
    private var subscription: DataBindingSubscription? = null
    /**
     * Read when the bubble callbacks run, not when the load starts: while true, a bubble that has
     * an effect falls back to the default drawable instead of its own resource.
     */
    var isOptimizeSateToHideRes = false

    init {
        itemView.let { itemView ->
            yc_main = ContextCompat.getColor(itemView.context, R.color.yc_main)
            white = ContextCompat.getColor(itemView.context, R.color.white)
        }
    }

    /**成员变化发生时，更新item信息.*/
    fun updateSender(sender: GroupUserEntity) {
        // Re-binds only when the changed member is the sender of the shown message, matched by
        // userId; with no bound message or no senderLikeGroupMember nothing happens.
        mBindingMessage?.let { entity ->
            entity.senderLikeGroupMember?.let { e ->
                if (e.userId == sender.userId) {
                    onBind(entity, mBindingPreMessage)
                }
            }
        }
    }

    /**
     * Re-binds the current message unconditionally, which also renews the sender subscription;
     * does nothing before the first bind.
     */
    fun updateSender() {
        mBindingMessage?.let {
            onBind(it, mBindingPreMessage)
        }
    }

    /**
     * Reached from Binder when the subscribed sender changes; resolves the sender the same way as
     * onBind but leaves the subscription as it is, since that subscription is the one reporting
     * the change.
     */
    private fun updateBinderSender() {
        mBindingMessage?.let { message ->
            var sender = message.sender?.let {
                callback.queryMemberInfo(it.userId, message)
            }
            sender = sender ?: message.senderLikeGroupMember
            onBindView(message, mBindingPreMessage, sender)
        }
    }

    /**
     * 设置空白区域.
     */
    fun setEmptyAreaClickHolder(emptyClickListener: View.OnClickListener) {
        // Puts the listener on the whole row, so clicks outside the views that have their own
        // listeners reach it.
        itemView.setOnClickListener(emptyClickListener)
    }

    /**
     * 该hodler是否实现Copy的拓展项.
     */
    abstract fun hasCopyItem(): Boolean

    /**
     * 该hodler是否实现delete的拓展项.
     */
    abstract fun hasDeleteItem(): Boolean


    /**
     * Member info from callback.queryMemberInfo wins; senderLikeGroupMember is the fallback when
     * there is no sender or the query returns null. If both are null the subscription stays empty
     * and the row shows a blank avatar.
     */
    open fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        var sender = chatMessage.sender?.let {
            callback.queryMemberInfo(it.userId, chatMessage)
        }
        sender = sender ?: chatMessage.senderLikeGroupMember
        // Unbind first, then subscribe; reversing this would leave two senders bound to one
        // holder.
        subscription?.unbind()
        subscription = sender?.bind(1, mBinder, true)
        onBindView(chatMessage, preMessage, sender)

    }

    /**
     * Also called on sender updates with the same message, in which case the effect id is
     * unchanged and the bubble is not reloaded.
     */
    open fun onBindView(
        chatMessage: AbsGroupChatMessage,
        preMessage: AbsGroupChatMessage?,
        member: GroupUserEntity?
    ) {
        // Captured before being overwritten so the bubble code can tell a new effect id from a
        // repeat bind.
        val oldMessage = mBindingMessage
        mBindingMessage = chatMessage
        mBindingPreMessage = preMessage

        // 设置公共的Views
        // 发送过程中出现 转圈 和 red!的动画..
        if (yourself) {
            // Default for own messages is the spinner; the status switch below overrides it. Rows
            // from other users leave both icons untouched.
            chatFamilyTextHolder_iv_sendFailed?.visibility = View.GONE
            chatFamilyTextHolder_iv_sending?.visibility = View.VISIBLE
            when (chatMessage.status) {
                // Status 2 is trusted only if the callback confirms the message is still being
                // sent; otherwise the stored status is rewritten to 4 and the row is shown as
                // failed, the same as case 4.
                2 ->
                    //如果不在发送中,则需要又内部修正状态
                    if (!callback.queryMessageIsSending(chatMessage)) {
                        chatMessage.status = 4
                        chatFamilyTextHolder_iv_sending?.visibility = View.GONE
                        chatFamilyTextHolder_iv_sendFailed?.let {
                            it.visibility = View.VISIBLE
                            it.tag = chatMessage
                            it.setOnClickListener(click)
                        }
                    } else {
                        chatFamilyTextHolder_iv_sending?.visibility = View.VISIBLE
                        chatFamilyTextHolder_iv_sendFailed?.let {
                            it.tag = null
                            it.visibility = View.GONE
                        }
                    }
                4 -> {
                    chatFamilyTextHolder_iv_sending?.let {
                        it.visibility = View.GONE
                    }
                    chatFamilyTextHolder_iv_sendFailed?.let {
                        it.visibility = View.VISIBLE
                        it.tag = chatMessage
                        it.setOnClickListener(click)
                    }
                }
                else -> {
                    chatFamilyTextHolder_iv_sending?.let {
                        // INVISIBLE rather than GONE keeps the space the spinner takes in the
                        // layout.
                        it.visibility = View.INVISIBLE
                    }
                    chatFamilyTextHolder_iv_sendFailed?.let {
                        // Tag cleared so a hidden failed icon does not keep a reference to an old
                        // message.
                        it.tag = null
                        it.visibility = View.GONE
                    }
                }
            }
        }
        // Content root carries the holder under tag_0 and the message as the default tag; the
        // avatar below carries the message and the yourself flag under tag_0, so the shared
        // listeners must read the tag that matches the view they receive.
        chatFamily_itemContentRoot?.let {
            it.setTag(R.id.tag_0, this)
            it.setTag(chatMessage)
            it.setOnClickListener(click)
            it.setOnLongClickListener(longClick)
        }

        chatFamily_pendantAvatarView?.let {
            it.setOnClickListener(click)
            it.setOnLongClickListener(longClick)
            it.tag = chatMessage
            it.setTag(R.id.tag_0, yourself)
            // With no member, the avatar and nickname are reset to blank, so a recycled row never
            // keeps the previous sender's picture or name.
            if (member != null) {
                it.displayAvatarAndPendant(member.portrait, member.pendant)
                chatFamily_userName?.setNickname(member as BaseUserEntity)
            } else {
                it.displayAvatarAndPendant("", "")
                chatFamily_userName?.setNickname(null)
            }
        }
        chatFamily_wall?.let { medalWall ->
            medalWall.visibility = View.GONE
            // Medal data comes from the message's userEntity while the tag user is the resolved
            // member; the wall stays hidden unless simpleMedalWallEntity exists.
            chatMessage.userEntity?.let { user ->
                user.simpleMedalWallEntity?.let { level ->
                    medalWall.setLevel(level)
                    medalWall.setTagUser(member)
                    medalWall.visibility = View.VISIBLE
                }
            }
        }
        chatFamily_gradeText?.let { chatFamily_gradeText ->
            val entity = member?.role
            entity?.let {
                // The badge needs both a non-empty title and a role other than visitor; a null
                // member or role hides it.
                val role = FamilyConfig.MemberRole.look(it.role)
                if (!TextUtils.isEmpty(it.title) && role != FamilyConfig.MemberRole.visitor) {
                    val groupType = callback.getGroupType()
                    // Group types 1 and 2 choose different backgrounds; other types keep whatever
                    // background the view had, and -1 hides the badge even though its text is
                    // still set.
                    when (groupType) {
                        1 ->
                            chatFamily_gradeText.setBackgroundResource(role.bgResId)

                        2 ->
                            chatFamily_gradeText.setBackgroundResource(role.groupBgResId)
                    }
                    chatFamily_gradeText.visibility = if (groupType == -1) View.GONE else View.VISIBLE
                    chatFamily_gradeText.text = it.title
                } else {
                    chatFamily_gradeText.visibility = View.GONE
                }
            } ?: kotlin.run { chatFamily_gradeText.visibility = View.GONE }
        }
        // Only ChatBubbleView content gets a bubble loaded; other content views just get the
        // interceptor tag reset, and a null view skips the whole section.
        getMsgContent()?.let { content ->
            var defBubbleDrawable = R.drawable.chat_message_background_send3x
            // A full load runs on the first bind or when the effect id differs, e.g. "12" after
            // "7"; a repeat of the same id, including null after null, takes the lighter branch
            // below.
            if (oldMessage == null || !TextUtils.equals(oldMessage.chatEffectId, chatMessage.chatEffectId)) {
                //聊天.

                val context = itemView.context
                // Non-numeric or missing ids become null; null and 0 both select the plain
                // background, any other number a bubble load.
                val bubbleId = chatMessage.chatEffectId?.toIntOrNull()
                // Async loads compare the effect id they started with against the holder's current
                // message; once a different id is bound, their results are dropped.
                val checker = object : NinePatchLoadConditionChecker {
                    override fun isCanceled(): Boolean = chatMessage.chatEffectId != mBindingMessage?.chatEffectId
                }
                if (yc_main == -1) {
                    yc_main = ContextCompat.getColor(itemView.context, R.color.yc_main)
                }
                // Reset to false for each new load; it is set to true only when a bubble is
                // swapped for the default drawable because isOptimizeSateToHideRes is on.
                content.setTag(R.id.tag_effect_interceptor, false)
                if (content is ChatBubbleView) {
                    // Cleared so the repeat-bind branch cannot find a BubbleLoadInfo left by a
                    // different effect.
                    content.setTag(R.id.tag_effect, null)
                    val textView = content.contextView
                    textView.setTextColor(yc_main)
                    if (bubbleId != null && bubbleId != 0) {
                        defBubbleDrawable = if (yourself) {
                            R.drawable.chat_message_background_send3x
                        } else {
                            R.drawable.chat_message_background_receive3x
                        }
                        // Intercepts the resource load only for bubbles with an effect while
                        // isOptimizeSateToHideRes is set; the completion hook then clears effects
                        // and shows the default 3x drawable instead.
                        val interceptor = object: LoadInterceptor() {
                            override fun isInterceptResLoad(
                                bubbleId: String,
                                hasEffect: Boolean
                            ): Boolean {
                               return hasEffect && isOptimizeSateToHideRes
                            }

                            override fun onLoadCompleteWithIntercept(bubbleId: String) {
                                content.setTag(R.id.tag_effect_interceptor, true)
                                content.clearEffect()
                                LoadNinePatchImageUtil.loadResNinePatch(
                                    context,
                                    textView, defBubbleDrawable, true, R.color.yc_main, checker
                                )
                            }
                        }
                        // The result arrives in onLoadComplete, which does nothing once checker
                        // reports that the row now shows another effect id.
                        ChatBubbleLoadManager.loadManager.loadResource(
                            context, bubbleId,
                            "private_chat",
                            object :
                                BubbleLoadListener(interceptor) {
                                override fun onLoadComplete(bubbleInfo: BubbleLoadInfo) {
                                    if (checker.isCanceled()) {
                                    } else {
                                        // Stored so a later bind with the same effect id can
                                        // restart the animation without loading again.
                                        content.setTag(R.id.tag_effect, bubbleInfo)
                                        val bubbleResInfo = bubbleInfo.bubbleResInfo
                                        // Same fallback as the interceptor: with no resource info
                                        // while isOptimizeSateToHideRes is on, effects are
                                        // cleared, the default drawable is shown and the
                                        // interceptor tag is set.
                                        if (bubbleResInfo == null && isOptimizeSateToHideRes) {
                                            content.setTag(R.id.tag_effect_interceptor, true)
                                            content.clearEffect()
                                            LoadNinePatchImageUtil.loadResNinePatch(
                                                context,
                                                textView,
                                                defBubbleDrawable,
                                                true,
                                                R.color.yc_main,
                                                checker
                                            )
                                        } else {
                                            // A file counts only when isReadyAllResource reports
                                            // every resource present; otherwise the bubble falls
                                            // back to the default drawable.
                                            val bubbleFile = bubbleResInfo?.let {
                                                if(it.isReadyAllResource())
                                                    it.bubbleFile else null
                                            }
                                            if (bubbleResInfo == null || bubbleFile == null || !bubbleFile.exists()) {
                                                content.clearEffect()
                                                LoadNinePatchImageUtil.loadResNinePatch(
                                                    context,
                                                    textView,
                                                    defBubbleDrawable,
                                                    true,
                                                    R.color.yc_main,
                                                    checker
                                                )
                                            } else {
                                                // Loaded bubble images get white text, while every
                                                // default drawable path uses yc_main; the
                                                // repeat-bind branch relies on the same pairing when
                                                // it picks the text color.
                                                LoadNinePatchImageUtil.load(
                                                    context, textView,
                                                    bubbleFile,
                                                    defBubbleDrawable, R.color.white, true, checker
                                                )
                                                // Animations start only when the bubble has one, it
                                                // is ready, and the row still shows this effect id;
                                                // otherwise any leftover effect is cleared.
                                                if (!bubbleInfo.hasAnim() || !bubbleInfo.animIsReady() || checker.isCanceled()) {
                                                    content.clearEffect()
                                                } else {
                                                    // The first effect entry gives the top effect's
                                                    // index and the second the bottom one; the size
                                                    // check keeps the bottom effect off when only one
                                                    // entry exists.
                                                    if (bubbleInfo.videoItem1 != null) {
                                                        content.setTopEffect(
                                                            bubbleInfo.videoItem1,
                                                            (bubbleResInfo.effectList[0] as BubbleEffectInfo).effectIndex
                                                        )
                                                    } else {
                                                        content.clearTopEffect()
                                                    }
                                                    if (bubbleInfo.videoItem2 != null && bubbleResInfo.effectList.size > 1) {
                                                        content.setBottomEffect(
                                                            bubbleInfo.videoItem2,
                                                            (bubbleResInfo.effectList[1] as BubbleEffectInfo).effectIndex
                                                        )
                                                    } else {
                                                        content.clearBottomEffect()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            },
                            "im", 100, true, yourself
                        )
                    } else {
                        // Effect id null or 0 gets the plain send or receive background, e.g. "0"
                        // or "abc" both land here, and any effect left from the previous binding
                        // is cleared.
                        defBubbleDrawable = if (yourself) {
                            R.drawable.chat_message_background_send
                        } else {
                            R.drawable.chat_message_background_receive
                        }
                        LoadNinePatchImageUtil.loadResNinePatch(context, textView,
                            defBubbleDrawable, true, R.color.yc_main, checker
                        )
                        content.clearEffect()
                    }
                }
            } else {
                //对相同的Bubble状态进行处理...
                if (content is ChatBubbleView) {
                    // Same effect id as the previous bind: nothing is reloaded; only text gravity,
                    // animation and text color are refreshed from what the view already holds.
                    LoadNinePatchImageUtil.updateTextGravity(content.contextView as TextView)
                    // Must pick the same drawable as the load path: a missing, non-numeric or zero
                    // id means the plain background, any other id the 3x one, so the tag comparison
                    // below matches.
                    defBubbleDrawable = if ((chatMessage.chatEffectId?.toIntOrNull() ?: 0) == 0) {
                        if (yourself) {
                            R.drawable.chat_message_background_send
                        } else {
                            R.drawable.chat_message_background_receive
                        }
                    } else {
                        if (yourself) {
                            R.drawable.chat_message_background_send3x
                        } else {
                            R.drawable.chat_message_background_receive3x
                        }
                    }
                    // A BubbleLoadInfo saved by an earlier load restarts the animation only if it
                    // belongs to this effect id and has one; anything else clears the effect.
                    val data = content.getTag(R.id.tag_effect)
                    if (data is BubbleLoadInfo) {
                        if (TextUtils.equals(chatMessage.chatEffectId, data.bubbleId)
                            && data.hasAnim()
                        ) {
                            content.startAnim()
                        } else {
                            content.clearEffect()
                        }
                    } else {
                        content.clearEffect()
                    }
                    // When tag_3 on the text view holds an Int equal to the default drawable id,
                    // the text takes yc_main, otherwise white as for a loaded bubble; without an
                    // Int tag the text color is left alone.
                    val bgData = (content.contextView.getTag(R.id.tag_3))
                    if (bgData is Int) {
                        if (bgData == defBubbleDrawable) {
                            content.contextView.setTextColor(
                                ContextCompat.getColor(
                                    content.getContext(),
                                    R.color.yc_main
                                )
                            )
                        } else {
                            content.contextView.setTextColor(
                                ContextCompat.getColor(
                                    content.getContext(),
                                    R.color.white
                                )
                            )
                        }
                    }
                }
            }
        }
        chatFamilyGroupAdapter_includeTime?.let {
            // A gap of at least TIME_DIFF shows the header: previous at 1,000,000 and current at
            // 1,600,000 gives 600,000, shown; 1,599,999 gives 599,999, hidden. An empty formatted
            // string hides it too.
            if (preMessage != null) {
                if (chatMessage.sendTime - preMessage.sendTime >= TIME_DIFF) {
                    val formatStr = TimeFormat.getCommonFormatTime2ByServer(chatMessage.sendTime)
                    if (!TextUtils.isEmpty(formatStr)) {
                        it.visibility = View.VISIBLE
                        it.text = formatStr
                    } else {
                        it.visibility = View.GONE
                    }
                } else {
                    it.visibility = View.GONE
                }
            } else {
                // With no previous message, as for the first row, the time is always formatted and
                // shown unless the result is empty.
                val formatStr = TimeFormat.getCommonFormatTime2ByServer(chatMessage.sendTime)
                if (!TextUtils.isEmpty(formatStr)) {
                    it.visibility = View.VISIBLE
                    it.text = formatStr
                } else {
                    it.visibility = View.GONE
                }
            }
        }
    }

    /**
     * View that holds the message bubble, or null when the subclass has none.
     */
    abstract fun getMsgContent(): View?

    class Binder(holder: ChatFamilyHolder) :
        GroupUserEntity.ChatGroupBaseInformationBinder {
        // Weak so the sender's subscription does not keep a discarded holder alive; once it is
        // collected, updates are ignored.
        private val holder: WeakReference<ChatFamilyHolder> = WeakReference(holder)
        override fun onBaseInformationUpdated(user: GroupUserEntity) {
            // The updated user passed in goes unused; updateBinderSender resolves the sender again
            // from the bound message.
            holder.get()?.let { it.updateBinderSender() }
        }
    }
}
