/*
 * Declares the MVP contract for the AI chat detail screen, grouping a presenter, a model and a
 * view under one holder class along with an intent builder. Per the declared signatures, the view
 * talks to the presenter, whose type parameters bind it to IView<*> and IModel. The model's
 * request methods return nothing; their outcomes reach a RequestSubscriber registered through
 * subscribeRequest, which hands back a Subscription. The view methods are the channel by which
 * results and commands are pushed to the screen.
 */
package com.pelnoren.chunk.controller.activity.chat.ai

import android.content.Context
import android.content.Intent
import android.os.Parcelable

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage
import com.pelnoren.chunk.app.im.message.ai.BaseAiChatTextMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.chat.ai.AIChatCategoryEntity
import com.pelnoren.chunk.model.chat.ai.AIChatConfigEntity
import com.pelnoren.chunk.model.chat.ai.AIChatReplyResponseEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString

/**
 * Used only as a namespace: the class has no constructor parameters or members of its own, just
 * the nested contract types and a companion object.
 */
class AIChatDetailContract {
    /**
     * Binds the base presenter to IView<*> and IModel, so a presenter accepts any view regardless
     * of its type argument. Its click and display methods mirror AIChatDetailAdapterListener, some
     * under different names, such as copyAIResponse, useHotQuestion and processMessageDisplayed.
     * getAIConfig returns the AIChatConfigEntity from the controller entity package, which is a
     * different type from the imported model AIChatConfigEntity passed to RequestSubscriber.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView<*>, IModel>() {
        /**
         * 请求AI相关数据
         */
        abstract fun requestAIChatInformation()

        /**
         * 返回获取到的AI配置
         *
         * @return
         */
        abstract fun getAIConfig(): com.pelnoren.chunk.controller.activity.chat.ai.entity.AIChatConfigEntity?

        /**
         * 获取AIUserId
         *
         * @return
         */
        abstract fun getAiUserId(): Int

        /**
         * 判断是否应该显示沉浸式引导提示
         *
         * @param user
         * @return true表示应该显示提示
         */
        abstract fun shouldShowImmersiveHint(user: BaseUserEntity): Boolean

        /**
         * 加载更多消息记录
         *
         * @param firstMessage
         */
        abstract fun loadMoreMessages(firstMessage: AbsAIChatMessage?)

        /**
         * 显示用户资料面板
         *
         * @param user
         */
        abstract fun showUserPanel(user: BaseUserEntity)

        /**
         * 当用户点击AI头像时调用此方法
         *
         */
        abstract fun onAiAvatarClicked()

        /**
         * 当用户点击点赞图标时调用此方法
         *
         * @param selfUserEntity
         * @param message
         */
        abstract fun onUserLikeClicked(selfUserEntity: BaseUserEntity, message: AbsAIChatMessage)


        /**
         * 当用户点击点踩图标时调用此方法
         *
         * @param selfUserEntity
         * @param message
         */
        abstract fun onUserDislikeClicked(selfUserEntity: BaseUserEntity, message: AbsAIChatMessage)

        /**
         * 当用户点击修改回复图标时调用此方法
         *
         * @param selfUserEntity
         * @param tag
         */
        abstract fun onUserModificationReplyClicked(selfUserEntity: BaseUserEntity, tag: AbsAIChatMessage)

        /**
         * 当用户点击刷新图标时调用此方法
         *
         * @param selfUserEntity
         * @param message
         */
        abstract fun onUserRefreshClicked(selfUserEntity: BaseUserEntity, message: AbsAIChatMessage)

        /**
         * 当用户点击复制回复按钮时调用此方法
         *
         * @param message
         */
        abstract fun copyAIResponse(message: AbsAIChatMessage)

        /**
         * 请求发送文本消息
         *
         * @param content
         * @param source
         */
        abstract fun sendTextMessage(content: String, source: String?)

        /**
         * 使用底部问题时调用此方法
         *
         * @param hotQuestion
         */
        abstract fun useHotQuestion(hotQuestion: MultiLanguageString)

        /**
         * 当消息被显示到聊天界面时调用此方法
         *
         * @param message
         */
        abstract fun processMessageDisplayed(message: AbsAIChatMessage)

        /**
         * 当列表中最后一条消息发生变化时调用此方法
         *
         * @param message
         */
        abstract fun processMessageListLastChanged(message: AbsAIChatMessage?)

        /**
         * 当用户点击推荐分类时调用的此方法
         *
         * @param category
         */
        abstract fun useCategory(category: AIChatCategoryEntity)

        /**
         * 当用户长按消息时调用此方法
         *
         * @param textMessage
         */
        abstract fun processMessageLongClick(textMessage: BaseAiChatTextMessage)

        /**
         * 当用户点击返回按钮时调用此方法
         */
        abstract fun handleBackPressed()
    }

    /**
     * All request methods accept a nullable Context and return Unit. requestAI2ChatInformation
     * alone takes a FragmentActivity, and every Ai2 request also takes the AI's Int id.
     * requestAi2QuestionFeedback's Boolean is echoed back unchanged in
     * onRequestAi2QuestionFeedbackSucceed.
     */
    interface IModel : MVPFrameContract.IModel {
        /**
         * 请求AI聊天相关信息
         *
         * @param context
         */
        fun requestAIChatInformation(context: Context?)


        /**
         * 请求AI2聊天相关信息
         *
         * @param context
         */
        fun requestAI2ChatInformation(context: FragmentActivity?)

        /**
         * 请求修改回复
         *
         * @param context
         * @param aiId
         * @param message
         */
        fun requestAi2ChangeReply(context: Context?, aiId: Int, message: AbsAIChatMessage, reply: String)

        /**
         * 请求修改变更次数
         *
         * @param context
         * @param aiId
         * @param message
         */
        fun requestAi2ChangeReplyChange(context: Context?, aiId: Int, message: AbsAIChatMessage)


        /**
         * 请求AI2点赞踩
         *
         * @param context
         * @param aiId
         * @param message
         */
        fun requestAi2QuestionFeedback(context: Context?, aiId: Int, message: AbsAIChatMessage, feedback: Boolean)

        /**
         * 请求AI消息状态信息
         *
         * @param context
         * @param aiId
         * @param message
         */
        fun requestAi2MessageStatus(context: Context?, aiId: Int, message: AbsAIChatMessage)


        /**
         * Unlike requestAi2MessageStatus, this takes no AI id. The subscriber interface's
         * onRequestMessageStatusSucceed and onRequestMessageStatusFailedTips are its outcomes,
         * named to match it.
         */
        fun requestMessageStatus(context: Context?, message: AbsAIChatMessage)

        /**
         * 请求举报
         *
         * @param context
         * @param reportType
         */
        fun requestXiaopaReport(context: Context?, reportType: Int)

        /**
         * 订阅AI相关信息请求结果
         *
         */
        fun subscribeRequest(subscriber: RequestSubscriber): Subscription
        /**
         * Callbacks come mostly in succeed and failed pairs, and failures usually carry an errno
         * and a nullable errMsg. The InWorkerThread callbacks receive a Boolean that reports
         * whether they run on a worker thread, so any UI work inside them has to respect that
         * flag. onRequestAi2ChangeReplyChangeFailed also passes back the message whose change
         * request failed.
         */
        interface RequestSubscriber {
            /**
             * 当请求AI聊天消息成功时调用此方法
             *
             * @param onWorkerThread true表示在工作线程回调
             * @param config
             */
            fun onRequestAIChatInformationSucceedInWorkerThread(
                onWorkerThread: Boolean,
                config: AIChatConfigEntity,
            )

            /**
             * 当请求AI聊天消息失败时调用此方法
             *
             */
            fun onRequestAIChatInformationFailed(errno: Int, errMsg: String?)
            /**
             * Receives only the thread flag, with no config or message payload. The interface
             * declares no matching AI2 failure callback.
             */
            fun onRequestAI2ChatInformationSucceedInWorkerThread(isWorkerThread: Boolean)

            /**
             * 请求AI2修改回复成功
             *
             */
            fun onRequestAi2ChangeReplySucceed(message: AbsAIChatMessage)


            /**
             * 请求AI2修改回复失败
             *
             * @param errno
             * @param errMsg
             */
            fun onRequestAi2ChangeReplyFailed(errno: Int, errMsg: String?)

            /**
             * 请求AI2修改改变次数成功
             *
             * @param message
             * @param freeCount
             */
            fun onRequestAi2ChangeReplyChangeSucceed(message: AbsAIChatMessage, freeCount: Int)

            /**
             * 请求AI2修改改变次数失败
             *
             * @param errno
             * @param errMsg
             */
            fun onRequestAi2ChangeReplyChangeFailed(message: AbsAIChatMessage, errno: Int, errMsg: String?)

            /**
             * 请求AI2问题反馈成功
             *
             */
            fun onRequestAi2QuestionFeedbackSucceed(message: AbsAIChatMessage, feedback: Boolean)

            /**
             * 请求AI2问题反馈失败
             *
             * @param errno
             * @param errMsg
             */
            fun onRequestAi2QuestionFeedbackFailed(errno: Int, errMsg: String?)

            /**
             * 请求AI2消息状态信息成功
             *
             */
            fun onRequestMessageStatusSucceed(message: AbsAIChatMessage, response: AIChatReplyResponseEntity)

            /**
             * Receives no message and no error details, so an implementation cannot tell from its
             * arguments which message's status request failed.
             */
            fun onRequestMessageStatusFailedTips()
        }
    }

    /**
     * T is passed straight through to the base MVPFrameContract.IView. Methods named
     * onReceived...Instructions are commands to the screen, such as closing the keyboard or
     * replacing the input text. The others deliver data, and message lists arrive in two forms,
     * one including deleted messages and one excluding them, plus a hasMoreMessages flag for
     * paging.
     */
    interface IView<T> : MVPFrameContract.IView<T> {
        /**
         * 收到关闭软键盘的指令
         *
         */
        fun onReceivedCloseSoftKeyboardInstructions()

        /**
         * 收到替换输入框内容的指令
         *
         * @param text
         * @param autoOpenInput
         */
        fun onReceivedReplaceInputTextInstructions(text: String, autoOpenInput: Boolean)

        /**
         * 当前View创建完成时调用此方法
         */
        fun onIViewCreated()

        /**
         * 当收到更多消息记录时调用此方法
         *
         * @param messagesWithDeleted
         * @param messagesWithoutDelete
         * @param hasMoreMessages
         */
        fun onReceivedMoreMessages(messagesWithDeleted: MutableList<AbsAIChatMessage>?, messagesWithoutDelete: MutableList<AbsAIChatMessage>?, hasMoreMessages: Boolean)

        /**
         * 当收到自己的用户信息时调用此方法
         *
         * @param userEntity
         * @param pendantUrl
         */
        fun onReceivedSelfUserInformation(userEntity: BaseUserEntity, pendantUrl: String?)

        /**
         * 当收到聊天消息已删除指令时调用此方法
         *
         * @param message
         */
        fun onReceivedMessageDeleted(message: AbsAIChatMessage)

        /**
         * 当收到聊天消息中消息有变化时调用此方法
         *
         * @param message
         */
        fun onReceivedMessageUpdate(message: AbsAIChatMessage)

        /**
         * 收到用户发送消息是否可用的状态信息
         *
         * @param isEnable
         */
        fun onReceivedSendEnableStateChanged(isEnable: Boolean)

        /**
         * 收到对方用户信息
         *
         * @param userEntity
         */
        fun onReceivedTargetUserInformation(userEntity: BaseUserEntity)

        /**
         * 请求AI聊天信息成功时调用此方法
         *
         * @param questions
         * @param categories
         * @param newMessagesWithDelete
         * @param newMessagesWithoutDeleted
         * @param hasMoreMessages
         */
        fun onRequestInformationSucceed(
            questions: Array<MultiLanguageString>?,
            categories: Array<AIChatCategoryEntity>?,
            newMessagesWithDelete: MutableList<AbsAIChatMessage>?,
            newMessagesWithoutDeleted: MutableList<AbsAIChatMessage>?, hasMoreMessages: Boolean,
        )

        /**
         * 收到插入一条新消息的指令
         *
         * @param message
         * @param isSend
         */
        fun onReceivedMessageInserted(message: AbsAIChatMessage, isSend: Boolean)
        /**
         * The AI2 counterpart of onRequestInformationSucceed delivers only the two message lists
         * and the paging flag, with no hot questions or categories.
         */
        fun onRequestAi2InformationSucceed(
            messagesWithDelete: MutableList<AbsAIChatMessage>?,
            messagesWithoutDeleted: MutableList<AbsAIChatMessage>?,
            hasMoreMessages: Boolean,
        )

        /**
         * 请求AI聊天信息失败时调用此方法
         *
         */
        fun onRequestInformationFailed()

        /**
         * 收到对象消息紧缩样式下数据更新
         *
         * @param message
         */
        fun onReceivedMessageReplyUpdate(message: AbsAIChatMessage)

        /**
         * 收到对象消息紧缩样式下数据更新失败
         *
         * @param message
         */
        fun onReceivedMessageReplyUpdateFailed(message: AbsAIChatMessage)
    }

    /**
     * Members here are reached as AIChatDetailContract.INVALID_MESSAGE_ID and
     * AIChatDetailContract.buildIntent without an instance.
     */
    companion object {
        /**
         * The sentinel -1 is distinct from buildIntent's default currentMsgId of 0.
         */
        const val INVALID_MESSAGE_ID = -1

        /**
         * Builds a intent for the chat detail activity.
         *
         * @param context
         * @param targetUser
         * @return
         */
        fun buildIntent(context: Context?, targetUser: BaseUserEntity, currentMsgId: Int = 0, chatFrom: Int): Intent {
            // Builds an explicit intent that targets AIChatDetailActivity directly rather than
            // resolving it by action.
            val intent = Intent(context, AIChatDetailActivity::class.java)
            // The cast to Parcelable picks the putExtra(String, Parcelable) overload and throws
            // ClassCastException at runtime if the entity is not Parcelable. Any code that reads
            // these extras must use the same string keys.
            intent.putExtra("base_user_entity", targetUser as Parcelable)
            // chatFrom has no default and comes after the defaulted currentMsgId, so a caller that
            // omits the message id must name it. For example, buildIntent(ctx, user, chatFrom = 2)
            // stores chat_from 2 and chat_current_msg_id 0.
            intent.putExtra("chat_from", chatFrom)
            // Stored as an Int extra, and it is 0 whenever the caller leaves currentMsgId out.
            intent.putExtra("chat_current_msg_id", currentMsgId)
            // Only builds the intent; starting the activity is left to the caller.
            return intent
        }
    }

}
