/*
 * Declares the three roles of the group chat screen in a model-view-presenter split. IView is
 * bound to a FragmentActivity and mostly receives onReceived... notifications, though a few of its
 * methods return values (notice visibility, last-item visibility, input text, a result launcher)
 * that the other side queries. IModel keeps the message lists and the draft text and issues the
 * network requests. It reports message pages through ConversationMessagesGroupCallback and
 * disturb-state changes through a single RequestSubscriber. IPresenter is typed over both IView
 * and IModel and exposes the user actions of the screen.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import android.content.Context
import android.widget.EditText
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCallMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyGroupMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareArtWorkMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareGrabRoomMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.chat.detail.ConversationGroupMessagesResponseEntity
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.settings.ChatGroupNoticeInfo
import com.pelnoren.chunk.model.family.FamilyCallRankEntity
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

class GroupChatContract {
    /**
     * Screen side of the contract; the methods returning values let the other side ask about
     * layout and input state instead of only pushing updates.
     */
    interface IView: MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedFamilyNoExists()

        /**
         * Used for an older page appended in front of what is shown; hasMore tells whether paging
         * further back is still possible.
         */
        fun onReceivedMoreMessages(messages: ArrayList<AbsGroupChatMessage>, hasMore: Boolean)

        /**
         * First load; messages may be null, and isNotInFamily lets the screen show a non-member
         * state together with whatever list arrived.
         */
        fun onReceivedMessages(messages: ArrayList<AbsGroupChatMessage>?, hasMoreMessages: Boolean, isNotInFamily: Boolean)

        fun onReceivedOpenTextInputInstructions()

        fun onReceivedScrollToBottomInstructions(scoll: Boolean)

        fun onReceivedUnreadCountChanged(unreadCount: Long)

        fun onReceivedScrollToMessage(highlight: Boolean, seq: Long)

        fun onReceivedSavedTextChanged(text: String)

        fun onReceivedHomeViewDisplay(viewDisplay: Boolean)

        fun onReceivedMessageInserted(message: AbsGroupChatMessage, isSend: Boolean)

        fun onReceivedMessageUpdated(message: AbsGroupChatMessage)

        fun onReceivedMessageDeleted(databaseDeleteSucceed: Boolean,msg: AbsGroupChatMessage)

        fun onReceivedFamilyInformation(groupId: String, name: String, size: Int)

        fun onReceivedGroupMembersUpdated()

        fun onFamilyMemberInformationUpdated(groupUserEntity: GroupUserEntity)

        fun onReceivedMuteMember()

        fun onReceivedUnmuteMember()

        fun onReceivedMuteUpdateTime(remainderTime: String)

        fun onReceivedFamilyState(isInFamily: Boolean)

        fun onReceivedRequestMessagesFailed()

        fun onReceivedRequestMoreMessagesFailed()

        fun onReceivedGroupMuteAll(b: Boolean)

        fun onReceivedGroupUnMuteAll()

        fun onReceivedDisturbStateChange(groupDisturb: Boolean)

        fun onReceivedDisturbUserStatusUpdated(disturb: Int)

        /**
         * Answers whether a given notice is currently on screen, so a caller can decide whether to
         * surface it separately.
         */
        fun isNoticeInVisibleArea(notice: ChatGroupNoticeInfo): Boolean

        fun setNoticeContent(noticeContent: String?)

        fun onRequestStateFailed()

        fun onRequestStateConversationFailed()

        fun onRequestStateKicked()

        fun onReceivedGroupBan()

        fun onReceivedGroupDisbanded()

        /**
         * Queried rather than pushed, so the answer reflects the list's scroll position at the
         * moment of the call.
         */
        fun isLastItemVisibleMoreThanHalf(): Boolean

        /**
         * May return null when no input field exists; getInputText below likewise returns a
         * nullable string.
         */
        fun provideInputText(): EditText?

        fun getInputText(): String?

        fun onReceivedGroupInput()

        fun onInputBarHolderIsEnabled(b: Boolean)

        fun onReceivedAtMeChange(hasGone: Boolean)

        fun openSoftKeyboard(typeResize: Int, inputTypeText: Int)

        fun showTopNoticeTips(show: Boolean)

        fun onReceivedGroupGoneAllState()

        /**
         * Its Array<String> input pairs with the Map<String, Boolean> callback returned by
         * IPresenter.onProvideActivityResultCallback.
         */
        fun onProvideActivityResultLauncher(): ActivityResultLauncher<Array<String>>?

    }

    /**
     * Data side; in GroupChatModel the trusted and untrusted message lists are each guarded by
     * their own lock, while the draft text and subscriber are plain fields.
     */
    interface IModel: MVPFrameContract.IModel {
        /**
         * GroupChatModel keeps one subscriber at a time; subscribing again replaces it, and the
         * earlier Subscription then reports itself unsubscribed.
         */
        fun subscribeRequest(subscriber: RequestSubscriber): Subscription

        /**
         * Fire-and-forget: in GroupChatModel the fetched group is forwarded to the IM layer and
         * nothing is reported back to the caller.
         */
        fun silenceSyncChatGroup(act: Context,groupId: String)
        /**
         * Stores the draft; provideSavedText returns it unchanged, or null if nothing was saved.
         */
        fun saveText(text: CharSequence)

        fun provideSavedText(): CharSequence?

        fun saveTrustedMessages(messages: ArrayList<AbsGroupChatMessage>) // 设置信任的消息集合

        /**
         * With msg null the request carries no start sequence; with a message, its mesSeq is sent
         * as startSeq so the page is anchored on that message.
         */
        fun requestConversationMessages(
            c: Context,
            groupId: String,
            msg: AbsGroupChatMessage?,
            callback: ConversationMessagesGroupCallback
        )

        /**
         * Null or empty input is ignored; otherwise the new batch goes in front of any untrusted
         * messages already held.
         */
        fun appendOldUntrustedLocalMessages(messages: ArrayList<AbsGroupChatMessage>?)

        /**
         * GroupChatModel returns 3 when no trusted message exists, otherwise the trustType of the
         * oldest (index 0) trusted message.
         */
        fun provideOldestTrustedMessageTrustType(): Int

        /**
         * The incoming batch is placed before the existing trusted messages, and the previously
         * oldest one is marked trustType 2.
         */
        fun appendOldTrustedMessages(messages: ArrayList<AbsGroupChatMessage>)

        fun appendNewTrustedMessage(message: AbsGroupChatMessage?, processDuplicateMessage: Boolean): Boolean // 追加新消息到信任的消息集合，需要检查重复时反向遍历已有的信任消息

        fun provideTrustedMessages(): ArrayList<AbsGroupChatMessage> // 提供信任的消息集合的副本

        fun dropUntrustedMessages() // 丢弃未信任的消息集合

        fun requestModifyDisturbState(
            c: Context,
            groupId: String?,
            disturb: Boolean
        ) // 向服务器请求修改免打扰状态

        /**
         * Untrusted messages are checked first because they sit ahead of the trusted ones; the
         * trusted list is consulted only when there is no untrusted list.
         */
        fun provideOldestMessage(): AbsGroupChatMessage?

        interface RequestSubscriber {
            // 通知已经完成修改免打扰状态的请求
            fun onReceivedModifyDisturbStateSucceed(disturb: Boolean, updateTime: Long)
        }

        /**
         * Success is reported twice, once from the parsing thread and once on the main thread, so
         * work can be split between them.
         */
        interface ConversationMessagesGroupCallback {
            // 请求成功，在主线程中回调
            fun onRequestSucceedMainThread(
                groupId: String,
                msg: AbsGroupChatMessage?,
                response: ConversationGroupMessagesResponseEntity?
            )

            // 请求成功，在解析数据的工作线程中回调
            fun onRequestSucceedWorkerThread(
                groupId: String,
                msg: AbsGroupChatMessage?,
                response: ConversationGroupMessagesResponseEntity?
            )

            // 请求失败
            fun onRequestFailed(groupId: String, msg: AbsGroupChatMessage?, error: Int, errMsg: String?)
            /**
             * GroupChatModel routes error code 460017 here instead of onRequestFailed, with no
             * group id or message attached.
             */
            fun onRequestNoFamilyFailed()
        }
    }

    /**
     * Presenter driving the screen; the generic parameters bind it to this file's IView and
     * IModel.
     */
    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun buyVip()

        abstract fun hasFamilyNotExist(): Boolean

        /**
         * loadMessages, loadMoreMessages and retryLoadMessages line up with IView's
         * onReceivedMessages, onReceivedMoreMessages and the matching request-failed callbacks.
         */
        abstract fun loadMessages()

        abstract fun loadMoreMessages()

        abstract fun retryLoadMessages()

        abstract fun provideFamilyEntity(): AbsChatGroupEntity?

        abstract fun processMessageWillScrollOver(message: AbsGroupChatMessage)

        abstract fun saveTextWithoutNotifyView(text: CharSequence)

        /**
         * Receives the adapter position and item count, so the decision can depend on how close
         * the message is to either end of the list.
         */
        abstract fun processMessageDisplayed(message: AbsGroupChatMessage, adapterPosition: Int, itemCount: Int) // 处理即将显示的消息

        abstract fun shouldShowImmersiveHint(group: AbsChatGroupEntity): Boolean

        abstract fun onMessageImmunityStateChange()

        abstract fun onSay(sender: BaseUserEntity)

        abstract fun onWelcome(sender: BaseUserEntity)

        abstract fun provideDeleteDialogNotify(tag: AbsGroupChatMessage)

        abstract fun provideCopyDialogNotify(message: AbsGroupChatMessage)

        abstract fun sendSavedText()

        abstract fun tryShareMood()

        abstract fun requestOpenCamera()

        abstract fun requestSendPicture()

        /**
         * vipUseage is passed through with the sticker, alongside its category id.
         */
        abstract fun sendStickerMessage(info: TextureInfo, categoryId: Int, vipUseage: Boolean)

        abstract fun sendMoodShareMessage(feedId: String, picture: String?, isChorusInvite: Boolean, user: BaseUserEntity)

        abstract fun processUserClicked(user: BaseUserEntity)

        abstract fun openFamilyHomeActivity()

        abstract fun getGroupType(): Int

        abstract fun processFamilyCallRankUserClicked(tag: FamilyCallRankEntity)

        abstract fun processAtMeClicked()

        /**
         * Takes a nullable message, so callers can query without checking for null first.
         */
        abstract fun queryMessageIsSending(chatMessage: AbsGroupChatMessage?): Boolean

        abstract fun provideResendMessage(tag: AbsGroupChatMessage)

        /**
         * Records where an @-mention begins in the input; onQueryAtUser, addAtUser, addAtPanelUser
         * and atUserAll work on the same mention state.
         */
        abstract fun setAtStartIndex(mAtStartIndex: Int)

        abstract fun onQueryAtUser(): ArrayList<AtUserEntity>

        abstract fun addAtUser(user: BaseUserEntity)

        abstract fun addAtPanelUser(baseUserEntity: BaseUserEntity)

        abstract fun processMoreClicked()

        abstract fun openGroupNoticePreviewActivity()

        abstract fun atUserAll()

        abstract fun hasToppingState(): Boolean

        abstract fun onToppingStateChange()

        /**
         * Supplies the result callback matching the launcher that
         * IView.onProvideActivityResultLauncher returns.
         */
        abstract fun onProvideActivityResultCallback(): ActivityResultCallback<Map<String, Boolean>>?

        abstract fun onDisturbUserStatusUpdated(disturb: Int)

        abstract fun provideClapRandomText(message: FamilyChatCallMessage)

        abstract fun processStickerBuyVipClicked()

        abstract fun openWebIntent(link: String)

        /**
         * May return null when no member information is found; the message is optional context for
         * the lookup.
         */
        abstract fun queryMemberInfo(userId: Int, message: AbsGroupChatMessage?): GroupUserEntity?

        abstract fun provideAtLongClick(sender: BaseUserEntity?)

        abstract fun openMoodDetailV2Activity(feedId: String, isChorusInvite: Int?)

        abstract fun openArtWorkDetail(info: GroupChatShareArtWorkMessage)

        abstract fun moodAccompanyDetailActivity2(msg: GroupChatShareAccompanyMessage)

        abstract fun openAccompanyGroupDetailActivity(msg: GroupChatShareAccompanyGroupMessage)

        abstract fun openGrabImageShare(msg: GroupChatShareGrabRoomMessage)

        abstract fun openGiftPanel()
    }


}
