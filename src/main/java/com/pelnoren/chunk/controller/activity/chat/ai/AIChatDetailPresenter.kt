/*
 * Runs the AI chat screen. It reads the target user from the launching intent, asks the model for
 * chat information, then attaches to an AIChatConversation and passes that conversation's events
 * on to the view. Model results arrive through mRequestSubscriber, and the two information
 * callbacks there run on a worker thread and hand all UI work to mView.onPostToUi. Conversation
 * events arrive through mConversationSubscriber, which acts only when they come from
 * mConversation. Sending is gated by two flags, isSendingMessage and isSelfSendLastMessage, which
 * notifyViewSendEnableStateUpdated pushes to the view and to any open category dialog.
 * onIViewCreated subscribes to the model before the first request, and onIViewDestroyed cancels
 * both subscriptions and releases the conversation.
 */
package com.pelnoren.chunk.controller.activity.chat.ai

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.TextUtils
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.AIChatConversation
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage
import com.pelnoren.chunk.app.im.message.ai.AIChatTextGreetingsMessage
import com.pelnoren.chunk.app.im.message.ai.AIChatTextMessage
import com.pelnoren.chunk.app.im.message.ai.AIChatTextTipsMessage
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage
import com.pelnoren.chunk.app.im.message.ai.BaseAiChatTextMessage
import com.pelnoren.chunk.app.push.VibratorHelper
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.richtext.RichTextSpanFactory
import com.pelnoren.chunk.controller.activity.chat.ai.dialog.AIChatCategoryDialog
import com.pelnoren.chunk.controller.activity.chat.ai.dialog.AIChatCategoryDialogListener
import com.pelnoren.chunk.controller.activity.chat.ai.dialog.AIChatXiaoPaDialog
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.chat.ai.AIChatCategoryEntity
import com.pelnoren.chunk.model.chat.ai.AIChatConfigEntity
import com.pelnoren.chunk.model.chat.ai.AIChatReplyResponseEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.party.R
import kotlin.random.Random

/**
 * 类描述：AI 聊天详情 -- P
 */
class AIChatDetailPresenter : AIChatDetailContract.IPresenter() {

    /**
     * Set from the intent's base_user_entity extra, and only when AI chat is enabled for that user
     * id. While it is null, both information callbacks finish the screen instead of building a
     * conversation.
     */
    private var mTargetUser: BaseUserEntity? = null

    /**
     * 0--普通用户。1--ai 用户。2--xPaAI。3-xiTi。4-cXiong
     */
    @IMConstant.UserID.AICharacter
    var mAICharacter = 0
    /**
     * Starts at -3, the id that requestAIChatInformation sends down the first model request path.
     * onTargetUserInformationUpdated overwrites it, and the refresh, like, dislike and
     * reply-change requests all pass it to the model.
     */
    var mAIId = -3
    /**
     * Message id from the chat_current_msg_id extra, or -1 when the extra is absent. Both
     * information callbacks pass it to queryNewestMessages.
     */
    private var mFirstUnreadMessageId = -1

    /**
     * The conversation currently shown. It is replaced only on the UI thread after an information
     * request succeeds, and every subscriber callback compares against it so that events from a
     * released conversation are ignored.
     */
    var mConversation: AIChatConversation? = null
    /**
     * The open category dialog, or null. The listener's onDismiss clears it. While it is set, it
     * receives free-count, cost and send-enabled updates.
     */
    var mShowingCategoryDialog: AIChatCategoryDialog? = null
    /**
     * Hint that wraps mShowingCategoryDialog. It is dismissed as soon as a send succeeds.
     */
    var mShowingCategoryDialogHint: DialogHint? = null

    /**
     * Reply-editing panel. onUserModificationReplyClicked dismisses any earlier panel before
     * making a new one, and a successful change-reply request dismisses it.
     */
    private var aIChatReplyPanel: AIChatReplyPanel? = null

    /**
     * Model subscription taken in onIViewCreated and cancelled in onIViewDestroyed.
     */
    private var mRequestSubscription: Subscription? = null
    /**
     * Subscription to mConversation. It is cancelled before each replacement so that only one
     * conversation feeds mConversationSubscriber at a time.
     */
    private var mConversationSubscription: Subscription? = null
    /**
     * True from sendTextMessage until the conversation reports success or failure, or until an
     * information request completes. While it is true, further sends are refused.
     */
    private var isSendingMessage = false
    /**
     * Whether the newest listed message came from the logged-in user, as reported through
     * processMessageListLastChanged. Sending stays disabled while it is true.
     */
    private var isSelfSendLastMessage = false

    /**
     * Built lazily on the first subscribe. Every callback first checks that the event belongs to
     * mConversation.
     */
    private val mConversationSubscriber by lazy {
        object : AIChatConversation.AIChatConversationSubscriber {
            override fun onReceivedKDUpdated(conversation: AIChatConversation, kd: Long) {
                if (mConversation == conversation) {
                    // Stores the balance reported by the conversation in the user config.
                    BaseUserConfig.ins().kdNum = kd
                }
            }

            override fun onOneTimeCostUpdated(
                conversation: AIChatConversation,
                oneTimeCost: Int
            ) {
                if (mConversation == conversation) {
                    // Pairs the new cost with the conversation's current free count, so the dialog
                    // is always given both values together.
                    mShowingCategoryDialog?.updateRemainFreeCount(
                        conversation.remainFreeCount,
                        oneTimeCost
                    )
                }
            }

            override fun onRemainFreeCountUpdated(
                conversation: AIChatConversation,
                remainFreeCount: Int
            ) {
                if (mConversation == conversation) {
                    // Pairs the new free count with the conversation's current cost, mirroring
                    // onOneTimeCostUpdated.
                    mShowingCategoryDialog?.updateRemainFreeCount(
                        remainFreeCount,
                        conversation.oneTimeCost
                    )
                }
            }

            override fun onSendMessageSucceed(
                conversation: AIChatConversation,
                text: String?,
                category: String?
            ) {
                if (mConversation == conversation) {
                    // Clears the input text once the message is accepted, then closes the category
                    // dialog if one is shown.
                    mView.onReceivedReplaceInputTextInstructions("", false)
                    mShowingCategoryDialogHint?.dismiss()
                    // Only a send started by sendTextMessage raises the flag, so the loading state
                    // is dismissed once per send and the send state is pushed again.
                    if (isSendingMessage) {
                        isSendingMessage = false
                        notifyViewSendEnableStateUpdated()
                        mView.onReceivedDismissLoadingInstructions()
                    }
                }
            }

            override fun onSendMessageFailed(
                conversation: AIChatConversation,
                text: String?,
                category: String?,
                errno: Int,
                errMsg: String?
            ) {
                if (mConversation == conversation) {
                    if (isSendingMessage) {
                        isSendingMessage = false
                        notifyViewSendEnableStateUpdated()
                        mView.onReceivedDismissLoadingInstructions()
                    }
                    // Error 130002 alone closes the keyboard and shows a non-cancelable recharge
                    // dialog whose confirm action opens UserAccountActivity. Every other error
                    // only ends the loading state.
                    if (errno == 130002) {
                        mView.onReceivedCloseSoftKeyboardInstructions()
                        mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 250, R.string.room_gift_kbean_recharge, R.string.common_recharge, R.string.cancel, {
                            UserAccountActivity.open(mView.provideFragmentAct() as Context?, 0)
                        }, null)
                    }
                }
            }

            override fun onMessageInserted(conversation: AIChatConversation, message: AbsAIChatMessage) {
                if (mConversation == conversation) {
                    // Messages from the logged-in user are inserted with addToHead true. A null
                    // sender is checked as user id 0.
                    val addToHead = BaseUserConfig.ins().isLogin(message.sender?.userId ?: 0)
                    mView.onReceivedMessageInserted(message, addToHead)
                }
            }

            override fun onMessageDeleted(
                conversation: AIChatConversation,
                databaseDeleteSucceed: Boolean,
                message: AbsAIChatMessage
            ) {
                if (mConversation == conversation) {
                    mView.onReceivedMessageDeleted(message)
                }
            }

            override fun onMessageUpdate(
                conversation: AIChatConversation,
                databaseUpdateSucceed: Boolean,
                message: AbsAIChatMessage
            ) {
                if (mConversation == conversation) {
                    mView.onReceivedMessageUpdate(message)
                }
            }

            override fun onTargetUserInformationUpdated(
                conversation: AIChatConversation,
                user: BaseUserEntity
            ) {
                if (mConversation == conversation) {
                    // Keeps mAIId and mAICharacter in step with the conversation's target.
                    // getAIConfig falls back to mAICharacter when mTargetUser is null.
                    mAIId = user.userId
                    mAICharacter = IMConstant.findAiCharacter(user.userId)
                    mView.onReceivedTargetUserInformation(user)
                }
            }
        }
    }

    private val mRequestSubscriber = object : AIChatDetailContract.IModel.RequestSubscriber {
        // First request path, used only for target id -3. It builds the conversation with the
        // oneTimeCost and leftFreeTimes from config.
        override fun onRequestAIChatInformationSucceedInWorkerThread(isWorkerThread: Boolean, config: AIChatConfigEntity) {
            val targetUser = mTargetUser
            if (targetUser == null) {
                mView.onPostToUi {
                    mView.onReceivedFinishInstructions()
                }
                return
            }
            val conversation = IMManagerParty.instance().extChat.getOrCreateAIChatConversation(targetUser, config.oneTimeCost, config.leftFreeTimes)
            // Stops unread counting for the open conversation. onIViewPaused resumes it.
            conversation.pauseUnreadCount()
            val originalList = conversation.queryNewestMessages(mFirstUnreadMessageId)
            val messages = originalList.filter { !it.isDeleted }.toMutableList()
            // The non-deleted messages, or null when none remain. The view receives both this list
            // and the full list.
            val map = if (messages.isEmpty()) null else messages
            // More history is assumed only when a full page survives filtering. For example, with
            // a page size of 20, keeping 20 messages gives true and keeping 19 gives false.
            val canLoadMore = (map?.size ?: 0) >= conversation.getMessagePageSize()
            mView.onPostToUi {
                // Read on the UI thread so the last message's sender can be compared with the
                // current user.
                val mockSender = BaseUserConfig.ins().newUserEntity()
                mView.onReceivedSelfUserInformation(
                    BaseUserConfig.ins().newUserEntity(),
                    BaseUserConfig.ins().userDressPendantUri
                )
                mConversationSubscription?.unsubscribe()
                // Each getOrCreate above took a reference, so the previous one is always
                // released, even when it is the same conversation.
                mConversation?.let {
                    IMManagerParty.instance().extChat.destroyAIChatConversation(it)
                }
                mConversation = conversation
                mConversationSubscription = conversation.subscribe(mConversationSubscriber)

                mView.onRequestInformationSucceed(config.questions, config.categories, originalList, map, canLoadMore)
                // A fresh conversation has no send in flight, so the flag is reset and the send
                // state is pushed again.
                isSendingMessage = false
                notifyViewSendEnableStateUpdated()
                val lastMessage = originalList.lastOrNull()
                // If the last message came from the current user or is still loading, a reply may
                // be pending, so its status is requested. The answer returns in
                // onRequestMessageStatusSucceed.
                if (lastMessage != null && (lastMessage.sender?.userId == mockSender.userId || lastMessage.info.loading)) {
                    mModel.requestMessageStatus(mView.provideFragmentAct() as Context?, lastMessage)
                }
            }
        }

        // Second request path, used for every target id other than -3. Besides loading history, it
        // may insert a self-introduction pair or a greeting into the conversation before the UI
        // work is posted.
        override fun onRequestAI2ChatInformationSucceedInWorkerThread(isWorkerThread: Boolean) {
            val targetUser = mTargetUser
            if (targetUser == null) {
                mView.onPostToUi {
                    mView.onReceivedFinishInstructions()
                }
                return
            }
            val conversation = IMManagerParty.instance().extChat.getOrCreateAI2ChatConversation(targetUser)
            conversation.pauseUnreadCount()
            val originalList = conversation.queryNewestMessages(mFirstUnreadMessageId)
            val messages: MutableList<AbsAIChatMessage> = mutableListOf()
            for (message in originalList) {
                if (!message.isDeleted) {
                    messages.add(message)
                    // Every visible message that is still loading gets its own status request, not
                    // only the last one.
                    if (message.info.loading) {
                        mModel.requestAi2MessageStatus(mView.provideFragmentAct() as Context?, targetUser.id, message)
                    }
                }
            }
            val map = if (messages.isEmpty()) null else messages
            val canLoadMore = (map?.size ?: 0) >= conversation.getMessagePageSize()
            // The introduction and the greeting are added only for targets that isChattingAiUser
            // accepts.
            if (IMConstant.isChattingAiUser(targetUser.userId)) {
                if (!BaseUserConfig.ins().hasSendAISelfIntroductionMessage(targetUser.userId)) {
                    // The flag is set before the messages are built, so the introduction is
                    // attempted only once per user id, even if a builder returns null.
                    BaseUserConfig.ins().setHasSendAISelfIntroductionMessage(targetUser.userId)
                    // Ids continue from the last non-deleted message. If its chatIdExt is 5,
                    // chatIdExt becomes 6, the tips message gets 7 and the AI reply gets 8. With
                    // no messages, chatId is 0 and the two messages get 2 and 3.
                    var chatId: Long = 0
                    var chatIdExt: Long = 1
                    (map?.lastOrNull())?.let {
                        chatId = it.chatId
                        chatIdExt = it.chatIdExt + 1
                    }
                    // Any id not listed falls back to the error tip string.
                    val aiSelfIntroductionTipsResId = when (targetUser.userId) {
                        -8 -> R.string.say_hello_tips_chat_4
                        -7 -> R.string.say_hello_tips_chat_3
                        -5 -> R.string.say_hello_tips
                        else -> R.string.say_hello_tips_error
                    }
                    // Formatted with the config description. It is null when there is no activity,
                    // and in that case the AI reply below is skipped.
                    val aiSelfIntroductionTips = mView.provideFragmentAct()?.getString(aiSelfIntroductionTipsResId, getAIConfig()?.description)
                    val timeMillis = TimeFormat.getServerTimeMillisByLocal()
                    // The same text is sent twice, sharing one timestamp: once as a tips message
                    // from the current user and once as a text message from the AI target.
                    AIChatTextTipsMessage.Builder(chatId, ++chatIdExt, aiSelfIntroductionTips)
                        .setSender(BaseUserConfig.ins().newUserEntity())
                        .setSendTime(timeMillis)
                        .build()?.let {
                            // Both inserted messages are marked as local, with change 1 and no
                            // remaining changes, before being handed to processSendMessage.
                            it.info.updateLocalMessage()
                            it.info.change = 1
                            it.info.remainChangeCount = 0
                            conversation.processSendMessage(it)
                        }
                    aiSelfIntroductionTips?.let {
                        AIChatTextMessage.Builder(chatId, ++chatIdExt, it)
                            .setSender(targetUser)
                            .setSendTime(timeMillis)
                            .build()?.let {
                                it.info.updateLocalMessage()
                                it.info.change = 1
                                it.info.remainChangeCount = 0
                                conversation.processSendMessage(it)
                            }
                    }
                } else {
                    // Users who were already introduced get a greeting instead, subject to the
                    // 24-hour rule in checkNeedSendAIGreetingMessage.
                    checkNeedSendAIGreetingMessage(conversation, map, originalList, targetUser)
                }
            }
            mView.onPostToUi {
                val mockSender = BaseUserConfig.ins().newUserEntity()
                mView.onReceivedSelfUserInformation(
                    BaseUserConfig.ins().newUserEntity(),
                    BaseUserConfig.ins().userDressPendantUri
                )
                mConversationSubscription?.unsubscribe()
                // Each getOrCreate above took a reference, so the previous one is always
                // released, even when it is the same conversation.
                mConversation?.let {
                    IMManagerParty.instance().extChat.destroyAIChatConversation(it)
                }
                mConversation = conversation
                mConversationSubscription = conversation.subscribe(mConversationSubscriber)

                // Unlike the first path, this one passes no questions or categories to the view.
                mView.onRequestAi2InformationSucceed(originalList, map, canLoadMore)
                isSendingMessage = false
                notifyViewSendEnableStateUpdated()
                val lastMessage = originalList.lastOrNull()
                if (lastMessage != null && (lastMessage.sender?.userId == mockSender.userId || lastMessage.info.loading)) {
                    mModel.requestAi2MessageStatus(mView.provideFragmentAct() as Context?, targetUser.id, lastMessage)
                }
            }
        }

        // Failures from both request paths end up here.
        override fun onRequestAIChatInformationFailed(errno: Int, errMsg: String?) {
            mView.onRequestInformationFailed()
        }

        override fun onRequestMessageStatusSucceed(
            message: AbsAIChatMessage,
            response: AIChatReplyResponseEntity
        ) {
            // Status 1 builds a reply from response.content, using response.chatId, and falls back
            // to the failure string when the content is blank. Status 2 builds the failure string
            // under the queried message's chatId. Any other status, or no open conversation, does
            // nothing.
            mConversation?.let { conversation ->
                val aiUser = conversation.targetUser
                if (response.status == 1) {
                    // 完成
                    val content = if (response.content.isNullOrBlank()) {
                        mView.provideFragmentAct()?.resources?.getString(R.string.ai_chat_response_failed)
                    } else {
                        response.content
                    }
                    AIChatTextMessage.Builder(response.chatId, 0, content)
                        .setSender(aiUser)
                        .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                        .build()?.let {
                            // The remaining change count and the loading flag are updated only for
                            // targets that isChattingAiUser accepts.
                            if (IMConstant.isChattingAiUser(aiUser.userId)) {
                                it.updateRemainChangeCount(response.remainChangeCount)
                                it.updateChangeLoading(false)
                            }
                            // Valid messages are not inserted here; they are passed to
                            // extChat.onNotify with code 1149 and this presenter as the source.
                            if (it.isValid) {
                                IMManagerParty.instance().extChat.onNotify(this@AIChatDetailPresenter, 1149, it)
                            }
                        }
                } else if (response.status == 2) {
                    // 失败
                    AIChatTextMessage.Builder(message.chatId, 0, mView.provideFragmentAct()?.resources?.getString(R.string.ai_chat_response_failed))
                        .setSender(aiUser)
                        .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                        .build()?.let {
                            if (it.isValid) {
                                IMManagerParty.instance().extChat.onNotify(this@AIChatDetailPresenter, 1149, it)
                            }
                        }
                }
            }
        }

        override fun onRequestMessageStatusFailedTips() {
            // Shows only a toast; the message itself is left unchanged.
            ToastUtils.showText(R.string.ai_chat_response_failed)
        }

        override fun onRequestAi2QuestionFeedbackSucceed(
            message: AbsAIChatMessage,
            impression: Boolean
        ) {
            // Records the like or dislike only after the model accepts the feedback, then stores
            // the message through updateAi2Message.
            if (impression) {
                message.updateLike()
            } else {
                message.updateDisLike()
            }
            mConversation?.updateAi2Message(message)
        }

        override fun onRequestAi2QuestionFeedbackFailed(errno: Int, errMsg: String?) {
        }

        // Stores the changed reply, refreshes its row and closes the reply panel.
        override fun onRequestAi2ChangeReplySucceed(message: AbsAIChatMessage) {
            mConversation?.updateAi2Message(message)
            mView.onReceivedMessageReplyUpdate(message)
            aIChatReplyPanel?.dismiss()
        }

        override fun onRequestAi2ChangeReplyFailed(errno: Int, errMsg: String?) {
        }

        override fun onRequestAi2ChangeReplyChangeSucceed(
            message: AbsAIChatMessage,
            remainChangeCount: Int
        ) {
            // Once the refresh is accepted, the message enters the loading state with its new
            // remaining count. onRequestMessageStatusSucceed later clears the loading state for
            // targets that isChattingAiUser accepts.
            message.updateChangeLoading(true)
            message.updateRemainChangeCount(remainChangeCount)
            mConversation?.updateAi2Message(message)
        }

        override fun onRequestAi2ChangeReplyChangeFailed(
            message: AbsAIChatMessage,
            error: Int,
            errMsg: String?
        ) {
            // Ends the loading state on the message object without storing it, and lets the view
            // show the failure.
            message.updateChangeLoading(false)
            mView.onReceivedMessageReplyUpdateFailed(message)
        }

    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        // Finishes the screen when there is no intent, when the extra is not a BaseUserEntity, or
        // when AI chat is disabled for its id.
        if (intent == null) {
            mView.onReceivedFinishInstructions()
            return
        }

        val extra = intent.getParcelableExtra<Parcelable>("base_user_entity")
        if (extra !is BaseUserEntity || !IMManagerParty.instance().extChat.isAIChatEnabled(extra.userId)) {
            mView.onReceivedFinishInstructions()
            return
        }
        mTargetUser = extra
        mFirstUnreadMessageId = intent.getIntExtra("chat_current_msg_id", -1)

        mTargetUser?.let {
            // Pauses unread counting for this user until a new intent or onIViewDestroyed resumes
            // it.
            IMManagerParty.instance().extChat.callPauseUnreadCount(it.userId)
        }
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        val extra = intent.getParcelableExtra<Parcelable>("base_user_entity")
        // A new intent with an unusable target is ignored, and the current chat stays open.
        if (extra !is BaseUserEntity || !IMManagerParty.instance().extChat.isAIChatEnabled(extra.userId)) {
            return
        }

        mTargetUser?.let {
            // Resumes counting for the old target before switching, so every pause is matched by a
            // resume for the same user id.
            IMManagerParty.instance().extChat.callResumeUnreadCount(it.userId)
        }
        mTargetUser = extra
        mFirstUnreadMessageId = intent.getIntExtra("chat_current_msg_id", -1)

        mTargetUser?.let {
            IMManagerParty.instance().extChat.callPauseUnreadCount(it.userId)
        }
        // Reloads for the new target. The conversation itself is swapped later, inside the request
        // callbacks.
        requestAIChatInformation()
    }

    override fun onIViewCreated() {
        // Recent conversations are initialised before the first request whenever the config asks
        // for it.
        if (BaseUserConfig.ins().shouldUserBuildAIChatConversation()) {
            IMManagerParty.instance().extChat.initialAIChatRecentConversation()
        }
        // Subscribes before requesting, so the first result has a receiver.
        mRequestSubscription = mModel.subscribeRequest(mRequestSubscriber)
        requestAIChatInformation()
        mView.onIViewCreated()
    }

    override fun onIViewResumed() {
        // Unread counting is paused while the screen is visible and resumed once it is paused.
        mConversation?.pauseUnreadCount()
    }

    override fun onIViewPaused() {
        mConversation?.resumeUnreadCount()
    }

    override fun onIViewDestroyed() {
        // Subscriptions are cancelled first so that no callback reaches the conversation after it
        // is released. The conversation is then released and the target's unread counting resumed.
        mRequestSubscription?.unsubscribe()
        mRequestSubscription = null
        mConversationSubscription?.unsubscribe()
        mConversationSubscription = null
        mConversation?.let {
            IMManagerParty.instance().extChat.destroyAIChatConversation(it)
        }
        mTargetUser?.let {
            IMManagerParty.instance().extChat.callResumeUnreadCount(it.userId)
        }
        mConversation = null

        // Clears the chat bubble cache kept for the chatRoom usage scenario.
        ChatBubbleLoadManager.loadManager.clearCacheByUsageScenario("chatRoom")
    }

    override fun handleBackPressed() {
        mView.onReceivedFinishInstructions()
    }

    override fun requestAIChatInformation() {
        // Shows the target straight away. Id -3 uses the first model request and every other id
        // uses the second. Nothing happens while mTargetUser is null.
        val targetUser = mTargetUser
        if (targetUser != null) {
            mView.onReceivedTargetUserInformation(targetUser)
            if (targetUser.userId == -3) {
                mModel.requestAIChatInformation(mView.provideFragmentAct() as Context?)
            } else {
                mModel.requestAI2ChatInformation(mView.provideFragmentAct())
            }
        }
    }

    override fun showUserPanel(user: BaseUserEntity) {
        mView.provideFragmentAct()?.let {
            UserPanelDialog.show(it, "chat", user.userId, user, false, null)
        }
    }

    override fun useHotQuestion(hotQuestion: MultiLanguageString) {
        // Blank texts are ignored. Otherwise the text replaces the input and the device vibrates
        // for 300 ms.
        val text = LangManager.instance().findValidText(hotQuestion)
        if (!text.isBlank()) {
            mView.onReceivedReplaceInputTextInstructions(text, false)
            VibratorHelper.vibratorOneshot(mView.provideFragmentAct() as Activity?, 300L)
        }
    }

    override fun useCategory(category: AIChatCategoryEntity) {
        // Needs both an activity and a conversation. Any open category dialog is dismissed first,
        // so that only one dialog is tracked at a time.
        val activity = mView.provideFragmentAct()
        val conversation = mConversation
        if (activity == null || conversation == null) {
            return
        }
        mShowingCategoryDialog?.dismiss()
        // The dialog starts with the same send-enabled rule as notifyViewSendEnableStateUpdated,
        // plus the conversation's current free count and cost.
        AIChatCategoryDialog.make(activity, category, !isSelfSendLastMessage && !isSendingMessage, conversation.remainFreeCount, conversation.oneTimeCost, mCategoryDialogListener).apply {
            val hint = DialogHint.make(this)
            mShowingCategoryDialog = this
            mShowingCategoryDialogHint = hint
            hint.show()
        }
    }

    override fun copyAIResponse(message: AbsAIChatMessage) {
        // Only AIChatTextMessage can be copied. Its text goes through RichTextSpanFactory and is
        // copied as a plain string only when the result is not blank.
        if (message !is AIChatTextMessage) {
            return
        }
        val activity = mView.provideFragmentAct()
        if (activity != null) {
            val spannable: Spannable? = RichTextSpanFactory().newSpannable(message.text)
            if (spannable?.isBlank() == false) {
                CommonUtils.copyToClipboardPlainText(activity, spannable.toString())
                mView.onReceivedToastNotify(R.string.copy_success)
            }
        }
    }

    override fun sendTextMessage(text: String, category: String?) {
        // Allows one send at a time. It returns while another send is pending, or when there is no
        // conversation or sender. The conversation's success and failure callbacks clear the flag
        // again.
        if (isSendingMessage) {
            return
        }
        val conversation = mConversation ?: return
        val sender = conversation.messageSender() ?: return
        isSendingMessage = true
        notifyViewSendEnableStateUpdated()
        mView.onReceivedDisplayLoadingInstructions()
        sender.sendTextMessage(mView.provideFragmentAct() as Context?, text.trim(), category)
    }

    override fun processMessageListLastChanged(message: AbsAIChatMessage?) {
        // A null message or sender counts as not sent by the user. The view is notified only when
        // the value changes.
        val isSelfSendLastMessage = message?.sender?.let {
            BaseUserConfig.ins().userIdInt == it.userId
        } ?: false
        if (this.isSelfSendLastMessage != isSelfSendLastMessage) {
            this.isSelfSendLastMessage = isSelfSendLastMessage
            notifyViewSendEnableStateUpdated()
        }
    }

    override fun processMessageDisplayed(message: AbsAIChatMessage) {
        // Marks a displayed message as read, writing only when it is not read yet.
        if (message.readStatus != PrivateAbstractMessage.ReadStatus.READ) {
            message.readStatus = PrivateAbstractMessage.ReadStatus.READ
        }
    }

    override fun loadMoreMessages(firstMessage: AbsAIChatMessage?) {
        val conversation = mConversation
        // Without a conversation or an anchor message, the view gets empty results with
        // canLoadMore false.
        if (conversation == null || firstMessage == null) {
            mView.onReceivedMoreMessages(null, null, false)
            return
        }
        Task(-1) task@{ _, _, _ ->
            if (mConversation != conversation) {
                mView.onPostToUi {
                    mView.onReceivedMoreMessages(null, null, false)
                }
                return@task
            }

            val originalList = conversation.queryMoreMessages(firstMessage)
            val messages: MutableList<AbsAIChatMessage> = mutableListOf()
            for (message in originalList) {
                if (!message.isDeleted) {
                    messages.add(message)
                    // Loading messages get status requests only when the target is accepted by
                    // isChattingAiUser.
                    if (message.info.loading && IMConstant.isChattingAiUser(conversation.targetUserId)) {
                        mModel.requestAi2MessageStatus(mView.provideFragmentAct() as Context?, conversation.targetUserId, message)
                    }
                }
            }
            val map = if (messages.isEmpty()) null else messages
            val canLoadMore = (map?.size ?: 0) >= conversation.getMessagePageSize()
            mView.onPostToUi {
                mView.onReceivedMoreMessages(originalList, map, canLoadMore)
            }
        }.postToBackground()
    }

    override fun shouldShowImmersiveHint(user: BaseUserEntity): Boolean {
        // True unless the open conversation's target has the same user id as user. It is also true
        // when there is no conversation or no target.
        return !(mConversation?.let { it.targetUser?.let { targetUser -> targetUser.userId == user.userId } }
            ?: false)
    }

    override fun processMessageLongClick(message: BaseAiChatTextMessage) {
        // Offers copy and delete. Delete asks for confirmation and then removes the message from
        // whichever conversation is open when the user confirms.
        val activity = mView.provideFragmentAct() ?: return
        mView.onReceivedOneItemOperatorTable(
            OperatorConfig.OneItem<BaseAiChatTextMessage>(activity.resources.getString(R.string.private_chat_detail_option_item_copy))
                .setData(message)
                .showSelected(false)
                .setAction {
                    val text = message.text
                    if (!TextUtils.isEmpty(text)) {
                        val spannable: Spannable? = RichTextSpanFactory().newSpannable(text)
                        if (spannable?.isBlank() == false) {
                            CommonUtils.copyToClipboardPlainText(activity, spannable)
                            mView.onReceivedToastNotify(R.string.copy_success)
                        }
                    }
                },
            OperatorConfig.OneItem<BaseAiChatTextMessage>(activity.resources.getString(R.string.private_chat_detail_option_item_delete))
                .setData(message)
                .showSelected(false)
                .setAction {
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.private_chat_detail_del_message, R.string.public_yes, R.string.public_no, {
                        mConversation?.let {
                            it.deleteMessage(BaseUserConfig.ins().newUserEntity(), message)
                        }
                    }, null)
                }
        )
    }

    override fun onUserRefreshClicked(
        selfUserEntity: BaseUserEntity,
        message: AbsAIChatMessage
    ) {
        // Asks the model to generate a new reply. The outcome arrives in
        // onRequestAi2ChangeReplyChangeSucceed or onRequestAi2ChangeReplyChangeFailed.
        mModel.requestAi2ChangeReplyChange(mView.provideFragmentAct() as Context?, mAIId, message)
    }

    override fun onUserLikeClicked(
        selfUserEntity: BaseUserEntity,
        message: AbsAIChatMessage
    ) {
        // Sends a like. The message is updated only in onRequestAi2QuestionFeedbackSucceed.
        mModel.requestAi2QuestionFeedback(
            mView.provideFragmentAct() as Context?,
            mAIId,
            message,
            true
        )
    }

    override fun onUserDislikeClicked(
        selfUserEntity: BaseUserEntity,
        message: AbsAIChatMessage
    ) {
        // Sends a dislike through the same feedback request, with impression false.
        mModel.requestAi2QuestionFeedback(
            mView.provideFragmentAct() as Context?,
            mAIId,
            message,
            false
        )
    }

    override fun onAiAvatarClicked() {
        val config = getAIConfig()
        val description: String? = config?.description
        val targetUser = mTargetUser
        val activity = mView.provideFragmentAct()
        // Shows AIChatXiaoPaDialog only when the config has a description, the activity is alive,
        // and the target is accepted by isChattingAiUser.
        if (description != null && activity != null && !activity.isFinishing
            && targetUser != null && IMConstant.isChattingAiUser(targetUser.userId)
        ) {
            AIChatXiaoPaDialog(targetUser, description).apply {
                setDependentActivity(activity)
            }.let {
                DialogHint.make(it).show()
            }
        }
    }

    override fun getAIConfig(): com.pelnoren.chunk.controller.activity.chat.ai.entity.AIChatConfigEntity? {
        // Chooses the config by target user id -8, -5 or -7. Any other target id returns null at
        // once, so the mAICharacter values 2, 3 and 4 are consulted only when mTargetUser is null.
        mTargetUser?.let {
            return when(it.userId) {
                -8 -> BaseUserConfig.ins().aiCzxConfig
                -5 -> BaseUserConfig.ins().aiXiaoPaConfig
                -7 -> BaseUserConfig.ins().aiXiaoTiConfig
                else -> { null }
            }
        }
        return when(mAICharacter) {
            2 ->  BaseUserConfig.ins().aiXiaoPaConfig
            3 ->  BaseUserConfig.ins().aiXiaoTiConfig
            4 ->  BaseUserConfig.ins().aiCzxConfig
            else -> { null }
        }
    }

    override fun getAiUserId(): Int {
        // Returns 0 when there is no target.
        return mTargetUser?.userId ?: 0
    }

    override fun onUserModificationReplyClicked(
        selfUserEntity: BaseUserEntity,
        tag: AbsAIChatMessage
    ) {
        // Replaces any open panel. The callback ignores null input and sends the trimmed new text
        // together with the edited message.
        aIChatReplyPanel?.let {
            it.dismiss()
            aIChatReplyPanel = null
        }
        val replyPanel = AIChatReplyPanel().apply {
            setDependentActivity(mView.provideFragmentAct())

            setAIChatReplyPanelCallback(tag) { message, replyMsg ->
                if (replyMsg == null || message == null) return@setAIChatReplyPanelCallback
                mModel.requestAi2ChangeReply(mView.provideFragmentAct() as Context?, mAIId, replyMsg, message.trim())
            }
        }

        aIChatReplyPanel = replyPanel

        val hint = DialogHint.make(replyPanel)
        hint.show()
    }

    fun notifyViewSendEnableStateUpdated() {
        // The one place where send-enabled is computed. For example, a last message sent by the
        // user disables sending even when no send is pending.
        val sendEnabled = !isSelfSendLastMessage && !isSendingMessage
        mView.onReceivedSendEnableStateChanged(sendEnabled)
        mShowingCategoryDialog?.updateSendEnabled(sendEnabled)
    }

    private val mCategoryDialogListener by lazy {
        object : AIChatCategoryDialogListener {
            override fun onSendClicked(dialog: AIChatCategoryDialog, category: AIChatCategoryEntity, text: String) {
                // Callbacks from a dialog that is no longer mShowingCategoryDialog are ignored, so
                // a stale dialog can neither send nor clear the fields.
                if (mShowingCategoryDialog != dialog) {
                    return
                }
                sendTextMessage(text, category.category)
            }

            override fun onDismiss(dialog: AIChatCategoryDialog) {
                if (mShowingCategoryDialog != dialog) {
                    return
                }
                mShowingCategoryDialog = null
                mShowingCategoryDialogHint = null
            }
        }
    }

    /**
     * 检测是否需要发送文本问候消息.
     */
    private fun checkNeedSendAIGreetingMessage(conversation: AIChatConversation, messagesWithoutDeleted: List<AbsAIChatMessage>?, messagesWithDeleted: List<AbsAIChatMessage>?, aiUser: BaseUserEntity?) {
        val lastMessage = messagesWithoutDeleted?.lastOrNull()
        // Greets when there is no visible message, or when the last visible one is at least
        // 86,400,000 ms (24 hours) old.
        if (lastMessage == null || TimeFormat.getServerTimeMillisByLocal() - lastMessage.sendTime >= 24 * 60 * 60 * 1000) {
            getAIConfig()?.greetings?.toTypedArray()?.let {
                if (it.isNotEmpty()) {
                    // Picks one greeting at random; an empty string sends nothing.
                    val greetingsText = it[Random.nextInt(it.size)]
                    if (greetingsText.isNotEmpty()) {
                        // Unlike the introduction, ids here continue from the last message
                        // including deleted ones. If its chatIdExt is 5, the greeting gets 7.
                        val lastDeletedMessage = messagesWithDeleted?.lastOrNull()
                        var chatId: Long = 0
                        var chatIdExt: Long = 1
                        if (lastDeletedMessage != null) {
                            chatId = lastDeletedMessage.chatId
                            chatIdExt = lastDeletedMessage.chatIdExt + 1
                        }
                        AIChatTextGreetingsMessage.Builder(chatId, ++chatIdExt, greetingsText)
                            .setSender(aiUser)
                            .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                            .build()?.let {
                                it.info.updateLocalMessage()
                                it.info.change = 1
                                it.info.remainChangeCount = 0
                                conversation.processSendMessage(it)
                            }
                    }
                }
            }
        }
    }

}
