/*
 * Runs a group chat screen for two group types: type 1 uses the family config, and type 2 uses the
 * group config. It reads the group id and type from the launching intent and asks the IM layer for
 * the conversation. Once the conversation arrives, it binds to the group's attributes, sets the
 * input state and loads messages on a background task. Each page is built by joining the model's
 * trusted messages, local queries and server replies. Messages that arrive before the first page
 * is ready wait in mCachedMessages until mergeCachedMessagesToList folds them in. mFlags carries
 * lifecycle and load state shared across threads. mVipStatusTimestamp stamps each load so that
 * results from a superseded load can be dropped. The class also handles @-mentions in the input
 * field, rotating canned texts, mute countdowns, drafts and navigation to related screens.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import androidx.activity.result.ActivityResultCallback
import androidx.collection.LongSparseArray
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.PelnoRenApplication
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.ConversationGroup
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.im.chat.callback.GetOrCreateGroupConversationCallback
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCallMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCenterBuyVipHintMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatOutMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyGroupMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareArtWorkMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareGrabRoomMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTextMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTipsMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTopBuyVipHintMessage
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DialogUtil
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.richtext.AtUserSpan
import com.pelnoren.chunk.app.widget.richtext.RichTextManager
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupConfigEntity
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupTextEntity
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupUserPanelEntity
import com.pelnoren.chunk.controller.activity.chat.group.info.ChatGroupSettingActivity
import com.pelnoren.chunk.controller.activity.chat.group.info.FamilyGroupSettingActivity
import com.pelnoren.chunk.controller.activity.chat.group.panel.CreateGroupChatSuccessPanel
import com.pelnoren.chunk.controller.activity.chat.group.settings.notice.ChatGroupNoticePreviewActivity
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.activity.family.home.FamilyHomeActivity
import com.pelnoren.chunk.controller.activity.mood.accompany.MoodAccompanyDetailActivity2
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity
import com.pelnoren.chunk.controller.activity.mood.share.MoodShareActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.room.tools.TimeMillisCountDownTask
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum
import com.pelnoren.chunk.controller.activity.users.accompany.group.detail.AccompanyGroupDetailActivity
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributes
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity
import com.pelnoren.chunk.model.chat.group.vip.VIPChatGroupEntity
import com.pelnoren.chunk.model.chat.settings.ChatGroupNoticeInfo
import com.pelnoren.chunk.model.family.FamilyCallRankEntity
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.party.R
import java.io.File
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock
import kotlin.random.Random

class GroupChatPresenter : GroupChatContract.IPresenter(), GroupChatContract.IModel.RequestSubscriber, GetOrCreateGroupConversationCallback, ConversationGroup.ConversationSubscriber {
    /**
     * Bits combined in mFlags. FLAG_HAS_LEAVE_GROUP means the user is outside the group: left,
     * visitor, disbanded or not the user's family. It blocks mentions and canned texts and sends
     * page loads down the simpler local-only branch.
     */
    internal val FLAG_HAS_LEAVE_GROUP = 0x2
    /**
     * Set inside mergeCachedMessagesToList under mCachedMessagesLock. Until it is set,
     * onMessageInserted queues incoming messages instead of showing them.
     */
    private val FLAG_FIRST_QUERY_FINISHED = 0x4
    internal val FLAG_DESTROYED = 0x8
    /**
     * Read only in onIViewDestroyed. When it is set and the user has not left, the model's trusted
     * messages are handed to destroyGroupConversation.
     */
    internal val FLAG_NEED_UPDATE_MESSAGES = 0x10
    /**
     * This flag and FLAG_SERVER_HAS_NONE_MESSAGES choose the load-more branch. Both are cleared by
     * onMessageSynced and refreshWhileBuyVipSucceed.
     */
    internal val FLAG_MESSAGE_IS_UNTRUSTED = 0x20
    internal val FLAG_SERVER_HAS_NONE_MESSAGES = 0x40
    /**
     * Set once onIViewResumed has read the draft, so that the conversation callback does not
     * overwrite the input with the draft a second time.
     */
    private val FLAG_INIT_DRAFT = 0x80

    private val userId: Int = BaseUserConfig.ins().userIdInt

    /**
     * Rotation cursors for the canned texts. Each index points at the entry to use next and wraps
     * to 0 after the last entry of its list.
     */
    private var clapNextIndex: Int = 0
    private var clap: ArrayList<ChatGroupTextEntity>? = null
    private var helloNextIndex: Int = 0
    private var hello: ArrayList<ChatGroupTextEntity>? = null
    private var welcomeNextIndex: Int = 0
    private var welcome: ArrayList<ChatGroupTextEntity>? = null

    private var groupId: String? = null
    @GroupConfig.GroupType
    private var groupType: Int = 0
    /**
     * Changed through the synchronized addFlag and removeFlag. clearFlags resets every bit
     * whenever a new intent is received.
     */
    private var mFlags: Int = 0
    /**
     * Input position where the next @-mention is inserted. The view sets it through
     * setAtStartIndex, provideAtLongClick sets it from the cursor, and maxAtUser resets it to 0
     * when the input is empty.
     */
    private var mAtStartIndex: Int = 0
    private var mConversationGroup: ConversationGroup? = null
    private var mPermissionNoticeUtils: PermissionNoticeUtils? = null
    /**
     * Mentions in the current input, each holding a user id and its span start and end. The list
     * is sent with the text and set to null after a successful send.
     */
    private var atInfo: ArrayList<AtUserEntity>? = null
    /**
     * Built lazily by queryMemberInfo. onMessageInserted updates it from the member snapshot
     * carried by the user's own messages.
     */
    internal var mSelfMemberInfo: GroupUserEntity? = null
    private var timeMillisCountDownTask: TimeMillisCountDownTask? = null

    private var welcomeEntity: ChatGroupTextEntity? = null

    /**
     * Ensures pauseUnreadCount runs once, either on resume or in the first load, before unread
     * counts are computed.
     */
    private var unreadCountSuccess: Boolean = false
    /**
     * Unread count shown by the view. It is set by each load and reduced by one per unread message
     * displayed, never below 0.
     */
    private var mUnreadCount: Long = 0
    private var hasTopConversation: Boolean = false
    /**
     * Both VIP hint messages are reset at the start of every load, after a sync and after a VIP
     * purchase.
     */
    internal var mTopVipHintMessage: GroupChatTopBuyVipHintMessage? = null
    internal var mInterceptedVipHintMessage: FamilyChatCenterBuyVipHintMessage? = null
    /**
     * Upper bound on how many @-me message sequences are remembered for the jump-to-mention
     * button.
     */
    private val MAX_AT_COUNT = 20
    /**
     * Keys are message sequences that mention this user; the value stored is only this presenter.
     * LongSparseArray keeps keys sorted ascending, so keyAt(0) is the smallest sequence and the
     * last key the largest. Access goes through atAllMessSeqTimestamp.
     */
    private val atAllMessSeq = LongSparseArray<Any>()
    private val atAllMessSeqTimestamp = ReentrantLock()
    private var subscribe: Subscription? = null

    /**
     * Generation stamp for message loads. Each load stores its start time here. A sync or a VIP
     * refresh overwrites it, so results from older tasks fail the equality checks.
     */
    internal val mVipStatusTimestamp = AtomicLong()

    /**
     * Guards the hand-off between queued incoming messages and the first load. onMessageInserted
     * and mergeCachedMessagesToList both take it, so a message is either queued before the merge
     * drains the queue or shown directly after it.
     */
    private val mCachedMessagesLock = ReentrantLock()
    private val mCachedMessages = LinkedBlockingQueue<AbsGroupChatMessage>()

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // Clears state from a previous intent before the new group is read, including the leave,
        // destroyed and first-query bits.
        clearFlags()
        if (null == intent) {
            mView.onReceivedFinishInstructions()
            return
        }

        val groupId = intent.getStringExtra("group_id")
        val groupType = intent.getIntExtra("group_type", 0)
        val group_cover = intent.getStringExtra("group_cover")
        val group_name=  intent.getStringExtra("group_name")
        // An empty id or a type of 0 finishes the screen before anything is stored.
        if (TextUtils.isEmpty(groupId) || groupType == 0) {
            mView.onReceivedFinishInstructions()
            return
        }

        var config: ChatGroupConfigEntity? = null
        // Types 1 and 2 pick their config. Any other type leaves config null, which finishes the
        // screen further down; groupId and groupType are still stored after that.
        if (groupType == 1) {
            config = BaseUserConfig.ins().userFamilyConfig
        } else if (groupType == 2) {

            // The creation-success panel is shown only when group_tips is true and both cover and
            // name were passed.
            if (intent.getBooleanExtra("group_tips", false)){
                if (group_cover!=null && group_name!=null){
                    val mpanel= CreateGroupChatSuccessPanel()
                    mpanel.setDependentActivity(mView.onProvideViewInstance())
                    mpanel.setData(groupId,group_name,group_cover)
                    DialogHint.make(mpanel).show()
                }
            }
            config = BaseUserConfig.ins().userGroupConfig
        }

        if (null != config) {
            var list: ArrayList<ChatGroupTextEntity>?
            list = config.clap
            // The draw happens only for a non-empty list, because Random.nextInt(0) would throw.
            if (!list.isNullOrEmpty()) {
                // Starts each canned-text rotation at a random entry. Random.nextInt(n) returns a
                // value in 0 until n, so the size check below never fires. An empty list keeps
                // the index at 0.
                clapNextIndex = Random.nextInt(list.size)
                if (clapNextIndex == list.size) {
                    --clapNextIndex
                }
            }
            clap = list

            list = config.hello
            if (!list.isNullOrEmpty()) {
                helloNextIndex = Random.nextInt(list.size)
                if (helloNextIndex == list.size) {
                    --helloNextIndex
                }
            }
            hello = list

            list = config.welcome
            if (!list.isNullOrEmpty()) {
                welcomeNextIndex = Random.nextInt(list.size)
                if (welcomeNextIndex == list.size) {
                    --welcomeNextIndex
                }
            }
            welcome = list

            // Optional text to prefill. notifyViewLoadMessagesSucceed consumes it once, after the
            // first page is shown.
            welcomeEntity = getParcelableExtraCompat(intent, "input_text" , ChatGroupTextEntity::class.java)
        } else {
            mView.onReceivedFinishInstructions()
        }

        // Stored even on the finish paths above. onIViewCreated checks groupId for null and
        // groupType for -1 before requesting the conversation.
        this.groupId = groupId
        this.groupType = groupType
        // Built here and again in onIViewCreated, each time from the view's activity-result
        // launcher.
        mPermissionNoticeUtils = PermissionNoticeUtils(mView.onProvideActivityResultLauncher())
    }

    /**
     * One subscriber instance receives every attribute binding. The subscriptions returned by bind
     * are kept in the queue so onIViewFinishing can unbind them.
     */
    private val mGroupAttrsSubscriber: ChatGroupAttributesSubscriberImpl by lazy { ChatGroupAttributesSubscriberImpl(this) }
    private val mGroupAttrsSubscriptions: LinkedBlockingQueue<DataBindingSubscription> by lazy { LinkedBlockingQueue() }

    fun hasFlag(flag: Int): Boolean {
        // Example: mFlags 0x06 and flag 0x04 give 0x04, which is non-zero, so the result is true.
        // With several bits in flag, any one match is enough.
        return mFlags and flag != 0
    }

    @Synchronized
    fun addFlag(flag: Int) {
        mFlags = mFlags or flag
    }

    @Synchronized
    private fun removeFlag(flag: Int) {
        // Example: mFlags 0x26, removing 0x20 gives 0x26 and 0xFFFFFFDF, which is 0x06. Bits not
        // present are left as they are.
        mFlags = mFlags and flag.inv()
    }

    /**
     * Not synchronized. It is called only at the start of onIViewReceivedIntent.
     */
    private fun clearFlags() {
        mFlags = 0
    }

    override fun onGetOrCreateGroupConversationSucceed(conversation: ConversationGroup) {
        // Work runs as a task with id -1 posted to the UI thread. That thread observes the role,
        // subscribes, seeds mentions, stores the conversation, binds attributes, refreshes input
        // state and only then starts loading.
        val task = Task(-1, ITaskHandler { _, _, _ ->
            BaseUserConfig.ins().userFamilyRoleLiveData.observe(mView.onProvideViewInstance(), androidx.lifecycle.Observer(SelfMemberRoleUpdater(this)))
            // Without attributes the task stops after the observer is registered.
            // mConversationGroup stays null, so later calls that need it do nothing.
            val attrs = conversation.target ?: return@ITaskHandler
            val group = attrs.chatGroup
            val personalAttrs = attrs.personalAttrs
            hasTopConversation = IMManagerParty.instance().extChat.hasTopGroupConversation(group)
            conversation.subscribe(this)
            try {
                // refreshAtMeSeq takes the same lock again. ReentrantLock allows this on the same
                // thread. Any exception while seeding is caught and ignored.
                atAllMessSeqTimestamp.lock()
                atAllMessSeq.clear()

                refreshAtMeSeq(conversation.someoneAtSeq)
            } catch (e: Exception) {
            } finally {
                atAllMessSeqTimestamp.unlock()
            }

            // Must be set before loadMessages, which returns at once when mConversationGroup is
            // null.
            mConversationGroup = conversation
            conversation.initGroupMembers()

            // Six group attributes are bound, plus two role attributes and one settings attribute
            // when a role exists. true is passed as the third argument of every bind.
            mGroupAttrsSubscriptions.offer(group.bind(1, mGroupAttrsSubscriber, true))
            mGroupAttrsSubscriptions.offer(group.bind(3, mGroupAttrsSubscriber, true))
            mGroupAttrsSubscriptions.offer(group.bind(5, mGroupAttrsSubscriber, true))
            mGroupAttrsSubscriptions.offer(group.bind(6, mGroupAttrsSubscriber, true))
            mGroupAttrsSubscriptions.offer(group.bind(8, mGroupAttrsSubscriber, true))
            mGroupAttrsSubscriptions.offer(group.bind(4, mGroupAttrsSubscriber, true))
            val role = personalAttrs.role
            if (null != role) {
                mGroupAttrsSubscriptions.offer(role.bind(2, mGroupAttrsSubscriber, true))
                mGroupAttrsSubscriptions.offer(role.bind(1, mGroupAttrsSubscriber, true))

                val settings = personalAttrs.settings
                if (null != settings) {
                    mGroupAttrsSubscriptions.offer(settings.bind(1, mGroupAttrsSubscriber, true))
                }
            }
            // Runs before loadMessages because it sets or clears FLAG_HAS_LEAVE_GROUP, and the
            // background load branches on that flag.
            refreshChatGroupInformation(attrs)
            loadMessages(group)
            // Asks the model to sync the group quietly. Results come back through the request
            // subscriber registered in onIViewCreated.
            mModel.silenceSyncChatGroup(mView.onProvideViewInstance() as Context, group.groupId)

            // Skipped when onIViewResumed has already loaded the draft.
            if (!hasFlag(FLAG_INIT_DRAFT)) {
                getDraftText(conversation)
            }
        })
        task.postToUI()
    }

    //获取草稿文案
    private fun getDraftText(conversation: ConversationGroup) {
        // Reads the stored draft for this group. When either the draft or its text is null, the
        // input is left unchanged.
        val draftText = IMManagerParty.instance().extChat.getDraftText(null, conversation.target.chatGroup)
        draftText?.let {
            it.draftText?.let { draft -> mView.onReceivedSavedTextChanged(draft) }
        }
    }

    override fun onGetOrCreateGroupConversationFailed(errno: Int, errMsg: String) {
        // The failure is posted to the UI thread with task id -1 before the view is told.
        val task = Task(-1, ITaskHandler { _, _, _ -> mView.onRequestStateConversationFailed() })
        task.postToUI()
    }

    override fun onGetOrCreateGroupConversationError() {
        // Unlike success and failure, this path marks the user as outside the group and finishes
        // the view directly on the calling thread.
        addFlag(FLAG_HAS_LEAVE_GROUP)
        mView.onReceivedFinishInstructions()
    }

    override fun onIViewCreated() {
        super<GroupChatContract.IPresenter>.onIViewCreated()
        // Type 0 was already rejected in onIViewReceivedIntent; -1 is checked here as well.
        if (null == groupId || groupType == -1) {
            mView.onReceivedFinishInstructions()
        } else {
            // Results arrive through the three conversation callbacks above. This presenter is
            // passed as the callback.
            IMManagerParty.instance().extChat.getOrCreateGroupConversation(groupId!!, groupType, this)
            // Keeps the model's request subscription and listens for event 52, the VIP status
            // change handled by mBuyVipEventObserver.
            subscribe = mModel.subscribeRequest( this)
            EventProxy.addEventListener(mBuyVipEventObserver, 52)
        }
        mPermissionNoticeUtils = PermissionNoticeUtils(mView.onProvideActivityResultLauncher())
    }

    override fun onIViewResumed() {
        // Stops unread counting while the screen is visible; onIViewPaused resumes it. The draft
        // is re-read on every resume.
        mConversationGroup?.let {
            it.pauseUnreadCount()
            unreadCountSuccess = true
            addFlag(FLAG_INIT_DRAFT)
            getDraftText(it)
        }
    }

    override fun onIViewPaused() {
        mConversationGroup?.resumeUnreadCount()
    }

    override fun retryLoadMessages() {
        loadMessages(mConversationGroup?.target?.chatGroup)
    }

    override fun loadMessages() {
        loadMessages(mConversationGroup?.target?.chatGroup)
    }

    private fun loadMessages(group: AbsChatGroupEntity?) {
        val conversationGroup = mConversationGroup ?:return
        val chatGroup = group ?:return
        val groupId = chatGroup.groupId

        // Marks this load as the latest. A later load, sync or VIP refresh replaces the stamp.
        val timestamp = System.currentTimeMillis()
        mVipStatusTimestamp.set(timestamp)

        val task = Task(-1, ITaskHandler { _, _, _ ->
            if (hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == timestamp) {//视图销毁 不作处理
                return@ITaskHandler
            }
            mTopVipHintMessage = null
            mInterceptedVipHintMessage = null

            // Trusted messages already held by the model, together with the newest local page,
            // form the starting list.
            val trustedMessages = mModel.provideTrustedMessages()
            val newestMessages = conversationGroup.queryNewestMessages(0L, 0L)

            if (!unreadCountSuccess) {
                conversationGroup.pauseUnreadCount()
                unreadCountSuccess = true
            }

            // Extends the local page backwards with held messages. A trusted message is prepended
            // when it sits directly before the current head: its mesSeq is one lower, or its
            // mesSeq is equal and its mesSeqExt one lower. Example: head 100/0, trusted 99
            // prepended, then 98, then 96 stops the walk. Messages newer than the head are
            // skipped.
            if (!trustedMessages.isEmpty() && !newestMessages.isEmpty()) {
                var lastNewestMessage = newestMessages.first()
                var lastMesSeq = lastNewestMessage.mesSeq
                var lastMesSeqExt = lastNewestMessage.mesSeqExt
                for (i in trustedMessages.indices.reversed()) {
                    val trustedMsg = trustedMessages[i]
                    if (trustedMsg.mesSeq == lastMesSeq - 1 ||
                            trustedMsg.mesSeq == lastMesSeq && trustedMsg.mesSeqExt == lastMesSeqExt - 1) {
                        trustedMsg.loginTime = lastNewestMessage.loginTime
                        // The old head is marked trustType 2 once a predecessor is linked. The
                        // prepended message takes over the old head's loginTime.
                        lastNewestMessage.trustType = 2
                        newestMessages.add(0, trustedMsg)
                        lastNewestMessage = trustedMsg
                        lastMesSeq = trustedMsg.mesSeq
                        lastMesSeqExt = trustedMsg.mesSeqExt
                    } else {
                        if (trustedMsg.mesSeq < lastMesSeq ||
                                trustedMsg.mesSeq == lastMesSeq && trustedMsg.mesSeqExt < lastMesSeqExt - 1) {
                            break
                        }
                    }
                }
            }

            // True when there is no local message at all, even after stitching.
            val notTrusted = newestMessages.size <= 0
            // Outside the group, every non-deleted local message is shown without checking the
            // server. Unread is the local unread count plus cached messages added minus unread
            // entries they replaced. Example: 3 + 2 - 1 = 4.
            if (hasFlag(FLAG_HAS_LEAVE_GROUP)) {
                val mergeCounts: LongArray
                val unreadCount: Long
                val messagesWithoutDeleted = ArrayList<AbsGroupChatMessage>()
                unreadCount = allocationWithoutDeletedMessages(newestMessages, messagesWithoutDeleted, false).toLong()
                mergeCounts = mergeCachedMessagesToList(messagesWithoutDeleted, newestMessages)
                sortWith(messagesWithoutDeleted)
                mModel.saveTrustedMessages(newestMessages)
                val finalMessagesWithoutDeleted = messagesWithoutDeleted
                val finalUnreadCount = unreadCount + mergeCounts[0] - mergeCounts[1]
                // A full page means older messages may remain.
                val hasMoreMessages = newestMessages.size >= conversationGroup.messagePageSize
                mView.onPostToUi {
                    if (hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == timestamp) {
                        return@onPostToUi
                    }
                    this.notifyViewLoadMessagesSucceed(finalMessagesWithoutDeleted, finalUnreadCount, hasMoreMessages)
                }
            } else {
                val messagesWithoutDeleted = ArrayList<AbsGroupChatMessage>()
                val messagesWithDeleted = ArrayList<AbsGroupChatMessage>()
                var unreadCount = 0
                // Inside the group, only the trusted chain ending at the newest message is kept.
                // The user's current loginTime is the one the newest message must carry.
                if (!notTrusted) {
                    unreadCount = findTrustedMessages(BaseUserConfig.ins().loginTime, false, newestMessages, messagesWithoutDeleted, messagesWithDeleted)
                }
                if (messagesWithoutDeleted.size > 0) {
                    // Nothing older exists when every queried message was kept, the page is short
                    // and its oldest message is trustType 2. The negation is passed as
                    // hasMoreMessages.
                    val finalNoneMessage = newestMessages.size == messagesWithDeleted.size &&
                            newestMessages.size < conversationGroup.messagePageSize &&
                            newestMessages[0].trustType == 2
                    if (hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == timestamp) {
                        return@ITaskHandler
                    }
                    // Cached incoming messages are merged before saving, so the saved list
                    // contains them too.
                    val mergeCounts = mergeCachedMessagesToList(messagesWithoutDeleted, messagesWithDeleted)
                    sortWith(messagesWithoutDeleted)
                    mModel.saveTrustedMessages(messagesWithDeleted)


                    mView.onPostToUi {
                        if (hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == timestamp) {
                            return@onPostToUi
                        }
                        this.notifyViewLoadMessagesSucceed(
                                messagesWithoutDeleted, (unreadCount + mergeCounts[0] - mergeCounts[1]),
                                !finalNoneMessage)
                    }
                } else {
                    // With nothing trusted locally, the server provides the newest page.
                    // LoadMessagesCallback receives the local results so it can reconcile them.
                    mModel.requestConversationMessages(mView.onProvideViewInstance() as Context, groupId,
                            null, LoadMessagesCallback(this, timestamp, newestMessages, notTrusted,
                            conversationGroup, messagesWithoutDeleted, messagesWithDeleted))
                }
            }

        })
        // The whole load runs on a background task. The view is updated only through onPostToUi.
        task.postToBackground()
    }

    //加载更多消息
    override fun loadMoreMessages() {
        // Without a conversation the view is told at once that loading more failed. A missing
        // group returns silently.
        val conversationGroup = mConversationGroup
        if (conversationGroup == null) {
            mView.onReceivedRequestMoreMessagesFailed()
            return
        }

        val group = conversationGroup.target?.chatGroup
                ?: //没有找到群
                return
        val groupId = group.groupId
        val timestamp = System.currentTimeMillis()
        // Replaces any running load's stamp. The checks inside the task then drop results from the
        // older one.
        mVipStatusTimestamp.set(timestamp)
        //挪到异步线程中处理
        val task = Task(-1, object : ITaskHandler {
            override fun handler(task: Task?, msg: Int, vararg args: Any?) {
                if (hasFlag(FLAG_DESTROYED) || mVipStatusTimestamp.get() != timestamp) {
                    return
                }

                // Local messages older than the model's oldest message. The trusted branch below
                // queries again with the same anchor.
                val oldestMessages = conversationGroup.queryMoreMessages(mModel.provideOldestMessage())
                // Outside the group, older local messages are shown as they are. More exist when a
                // full page came back.
                if (hasFlag(FLAG_HAS_LEAVE_GROUP)) {
                    val messagesWithoutDeleted = ArrayList<AbsGroupChatMessage>()
                    allocationWithoutDeletedMessages(oldestMessages, messagesWithoutDeleted, false)
                    mView.onPostToUi {
                        // Results are applied only while the view is not destroyed and this load
                        // is still the latest one.
                        if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == timestamp) {
                            mModel.saveTrustedMessages(oldestMessages)
                            mView.onReceivedMoreMessages(messagesWithoutDeleted, oldestMessages.size >= conversationGroup.messagePageSize)
                        }
                    }
                } else {
                    // In untrusted mode, an empty local result triggers a server request anchored
                    // at the oldest shown message, unless the server has already reported no more.
                    if (hasFlag(FLAG_MESSAGE_IS_UNTRUSTED)) {
                        val notTrusted = oldestMessages.size <= 0
                        val messagesWithoutDeleted = ArrayList<AbsGroupChatMessage>()

                        if (!hasFlag(FLAG_SERVER_HAS_NONE_MESSAGES) && notTrusted) {
                            mModel.requestConversationMessages(mView.onProvideViewInstance() as Context,
                                    groupId, mModel.provideOldestMessage(),
                                    LoadMoreMessagesCallback(this@GroupChatPresenter, timestamp, messagesWithoutDeleted))
                        } else {
                            // With the server exhausted, serverHasMoreMessages is false, so every
                            // queried message is also marked trustType 2.
                            allocationWithoutDeletedMessages(oldestMessages, messagesWithoutDeleted, !hasFlag(FLAG_SERVER_HAS_NONE_MESSAGES))

                            // The first message is read only when the list is not empty.
                            val finalNoneMessage = oldestMessages.size < conversationGroup.messagePageSize &&
                                    oldestMessages.firstOrNull()?.trustType == 2 && !hasFlag(FLAG_SERVER_HAS_NONE_MESSAGES)

                            mView.onPostToUi {
                                if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == timestamp) {
                                    mModel.appendOldUntrustedLocalMessages(oldestMessages)
                                    mView.onReceivedMoreMessages(messagesWithoutDeleted, !finalNoneMessage)
                                }
                            }
                        }
                    } else {
                        // A trustType of 3 on the oldest trusted message skips the local query and
                        // goes straight to the server. Otherwise the local chain is read with the
                        // loginTime ignored.
                        var lastTrustedMessage: AbsGroupChatMessage? = null
                        val trustType = mModel.provideOldestTrustedMessageTrustType()
                        val messagesWithoutDeleted = ArrayList<AbsGroupChatMessage>()
                        val messagesWithDeleted = ArrayList<AbsGroupChatMessage>()
                        if (trustType != 3) {
                            val messages = conversationGroup.queryMoreMessages(mModel.provideOldestMessage())
                            if (messages.size > 0) {
                                findTrustedMessages(0, true, messages, messagesWithoutDeleted, messagesWithDeleted)
                            }

                            if (messagesWithoutDeleted.size > 0) {
                                val hasNoneMessage = messages.size == messagesWithDeleted.size &&
                                        messages.size < conversationGroup.messagePageSize &&
                                        messages[0].trustType == 2

                                mView.onPostToUi {
                                    if (!hasFlag(FLAG_DESTROYED) && mVipStatusTimestamp.get() == timestamp) {
                                        mModel.appendOldTrustedMessages(messagesWithDeleted)
                                        mView.onReceivedMoreMessages(messagesWithoutDeleted, !hasNoneMessage)
                                    }
                                }
                            } else {
                                // When no usable message was found locally, the oldest collected
                                // message, if any, becomes the server anchor.
                                lastTrustedMessage = messagesWithDeleted.firstOrNull()
                            }
                        }
                        // The server is asked when trustType is 3 or when the local pass yielded
                        // nothing visible.
                        if (trustType == 3 || messagesWithoutDeleted.size <= 0) {
                            mModel.requestConversationMessages(mView.onProvideViewInstance() as Context, groupId,
                                    lastTrustedMessage ?: mModel.provideOldestMessage(),
                                    GroupChatMoreMessagesCallback(this@GroupChatPresenter, timestamp, conversationGroup, messagesWithDeleted))
                        }
                    }
                }
            }
        })
        task.postToBackground()
    }

    /**
     * Collects the trusted run that ends at the last, newest message into both output lists. Items
     * are prepended, so the lists stay oldest first. It returns how many collected non-deleted
     * messages have readStatus 1. The tail must carry oldestLoginTime unless ignoreLoginTime is
     * set. An empty or null list returns 0.
     */
    internal fun findTrustedMessages(oldestLoginTime: Long, ignoreLoginTime: Boolean, messages: ArrayList<AbsGroupChatMessage>?,
                                     trustedMessagesWithoutDeleted: ArrayList<AbsGroupChatMessage>,
                                     trustedMessagesWithDeleted: ArrayList<AbsGroupChatMessage>): Int {
        var unreadCount = 0
        if (null == messages || messages.size <= 0) {
            return unreadCount
        }

        val tail = messages[messages.size - 1]
        if (tail.loginTime == oldestLoginTime || ignoreLoginTime) {
            // A trustType 3 tail is collected on its own; the walk below does not run.
            if (tail.trustType == 3) {
                trustedMessagesWithDeleted.add(0, tail)
                if (tail.isDeleted) {
                    unreadCount = 0
                } else {
                    trustedMessagesWithoutDeleted.add(0, tail)
                    unreadCount = if (tail.readStatus == 1) 1 else 0
                }
            } else {
                trustedMessagesWithDeleted.add(0, tail)
                // Deleted messages go only into the with-deleted list and never count as unread.
                unreadCount = if (tail.isDeleted) {
                    0
                } else {
                    trustedMessagesWithoutDeleted.add(0, tail)
                    if (tail.readStatus == 1) 1 else 0
                }

                if (messages.size > 1) {
                    // Walks toward older messages. trustType 2 items continue the run. The first
                    // other item ends it, and it is included only if it is trustType 3 with a
                    // matching loginTime. Example: types [1,3,2,2,1] collects the last four.
                    for (i in messages.size - 2 downTo 0) {
                        val item = messages[i]
                        if (item.trustType == 2) {
                            trustedMessagesWithDeleted.add(0, item)
                            if (!item.isDeleted) {
                                trustedMessagesWithoutDeleted.add(0, item)
                                if (item.readStatus == 1) {
                                    ++unreadCount
                                }
                            }
                        } else {
                            if (item.trustType == 3 &&
                                    (item.loginTime == oldestLoginTime || ignoreLoginTime)) {
                                trustedMessagesWithDeleted.add(0, item)
                                if (!item.isDeleted) {
                                    trustedMessagesWithoutDeleted.add(0, item)
                                    if (item.readStatus == 1) {
                                        ++unreadCount
                                    }
                                }
                            }
                            break
                        }
                    }
                }
            }
        }
        return unreadCount
    }

    /**
     * Copies the non-deleted items of messages into messagesWithoutDeleted and returns the unread
     * count among them. When the server has no more messages, every item is also marked trust
     * type 2, which mutates the caller's messages.
     */
    internal fun allocationWithoutDeletedMessages(messages: ArrayList<AbsGroupChatMessage>?,
                                                  messagesWithoutDeleted: ArrayList<AbsGroupChatMessage>?, serverHasMoreMessages: Boolean): Int {
        var unreadCount = 0
        // A null or empty source or a null output list returns 0 and changes nothing.
        if (messages != null && messages.size > 0 && null != messagesWithoutDeleted) {
            for (item in messages) {
                if (!serverHasMoreMessages) {
                    item.trustType = 2
                }
                if (!item.isDeleted) {
                    messagesWithoutDeleted.add(item)
                    if (item.readStatus == 1) {
                        ++unreadCount
                    }
                }
            }
        }
        return unreadCount
    }

    /**
     * Interleaves a server page with locally queried messages into both output lists, oldest
     * first. Local messages earlier than each server message are emitted as trustType 2, and local
     * duplicates yield to the server copy. It returns true only when the first local message was
     * trustType 2 and the same as the server head. An empty server page returns false without
     * touching the lists.
     */
    internal fun mergeServerMessagesToList(serverMessages: ArrayList<AbsGroupChatMessage>?,
                                           localQueriedMessages: ArrayList<AbsGroupChatMessage>?,
                                           messagesWithoutDeleted: ArrayList<AbsGroupChatMessage>,
                                           messagesWithDeleted: ArrayList<AbsGroupChatMessage>): Boolean {
        var isSame = false
        if (serverMessages == null || serverMessages.size <= 0 || localQueriedMessages == null) {
            return false
        }

        val serverHead = serverMessages.first()
        val localHead = localQueriedMessages.firstOrNull()
        // When local starts earlier than the server page, local messages older than the server
        // head are dropped from the front of the local list.
        if (localHead != null && localHead.isEarlierThan(serverHead)) {
            if (localHead.isEarlierThan(serverHead)) {
                //丢弃早于服务端首条消息的本地消息
                val iterator = localQueriedMessages.iterator()
                while (iterator.hasNext() && iterator.next().isEarlierThan(serverHead)) {
                    iterator.remove()
                }
            }
        } else {
            //需要对齐消息
            val messages: List<AbsGroupChatMessage>? = mConversationGroup?.queryMessagesBetween(serverHead,
                    localHead ?: serverMessages.lastOrNull())
            //添加进去
            if (!messages.isNullOrEmpty()) {
                // Messages between the server head and the local head, or the server tail when
                // there is no local message, are prepended. Iterating from the end while inserting
                // at 0 keeps their order.
                for (i in messages.size - 1 downTo 0) {
                    localQueriedMessages.add(0, messages[i])
                }
            }
        }

        if (localQueriedMessages.size > 0) {
            val localFirst = localQueriedMessages[0]
            if (localFirst.trustType == 2) {
                isSame = localFirst.isSameMessage(serverMessages[0])
            }
        }

        // Example with sequences: server [5,7] and local [4,5,6]. Local 4 is emitted first, local
        // 5 is discarded for server 5, 6 stops the scan for 5, and 6 is emitted before server 7.
        // The output is 4,5,6,7.
        for (serverMessage in serverMessages) {
            val localIterator = localQueriedMessages.iterator()
            while (localIterator.hasNext()) {
                val localMessage = localIterator.next()
                if (localMessage.isEarlierThan(serverMessage)) {
                    localMessage.trustType = 2
                    messagesWithDeleted.add(localMessage)
                    if (!localMessage.isDeleted) {
                        messagesWithoutDeleted.add(localMessage)
                    }
                    localIterator.remove()
                    continue
                }
                if (!localMessage.isSameMessage(serverMessage)) {
                    break
                }
                localIterator.remove()
            }

            messagesWithDeleted.add(serverMessage)
            if (!serverMessage.isDeleted) {
                messagesWithoutDeleted.add(serverMessage)
            }
        }

        // Local messages newer than every server message are appended last and also marked
        // trustType 2.
        if (localQueriedMessages.size > 0) {
            val localIterator = localQueriedMessages.iterator()
            while (localIterator.hasNext()) {
                val localMessage = localIterator.next()
                localMessage.trustType = 2
                messagesWithDeleted.add(localMessage)
                if (!localMessage.isDeleted) {
                    messagesWithoutDeleted.add(localMessage)
                }
                localIterator.remove()
            }
        }

        return isSame
    }

    /**
     * Drains queued incoming messages into a loaded page. The result holds [0] non-deleted cached
     * messages added, [1] unread page entries removed because the cache overlaps them, and [2] the
     * mesSeq of the first added non-deleted message, or 0 if none was added.
     */
    internal fun mergeCachedMessagesToList(messagesWithoutDeleted: ArrayList<AbsGroupChatMessage>,
                                           messagesWithDeleted: ArrayList<AbsGroupChatMessage>?): LongArray {
        val mergeCounts = LongArray(3)
        mCachedMessagesLock.lock()
        try {
            // Set under the queue lock, so every message that arrives later is shown directly
            // instead of being queued again.
            addFlag(FLAG_FIRST_QUERY_FINISHED)

            var message = mCachedMessages.poll()
            if (null != message) {
                // Only the first cached message trims the page. Page entries from the tail that
                // equal it or are newer are removed. Example: page [10,11,12] with first cached 11
                // removes 12 and 11 and stops at 10.
                var i = messagesWithoutDeleted.size - 1
                if (!messagesWithoutDeleted.isEmpty() && i >= 0) {
                    do {
                        if (message.isSameMessage(messagesWithoutDeleted[i]) ||
                                message.isEarlierThan(messagesWithoutDeleted[i])) {
                            if (messagesWithoutDeleted[i].readStatus == 1) {
                                ++mergeCounts[1]
                            }
                            messagesWithoutDeleted.removeAt(i)
                            --i
                        } else {
                            break
                        }
                    } while (i>= 0)
                }

                // The same trim is applied to the with-deleted list, without counting unread.
                if (messagesWithDeleted != null && messagesWithDeleted.size > 0) {
                    var j = messagesWithDeleted.size - 1
                    while (j >= 0) {
                        if (message.isSameMessage(messagesWithDeleted[j]) ||
                                message.isEarlierThan(messagesWithDeleted[j])) {
                            messagesWithDeleted.removeAt(j)
                        } else {
                            break
                        }
                        --j
                    }
                }

                // Every queued message is appended in queue order. Callers sort afterwards.
                while (null != message) {
                    messagesWithDeleted?.add(message)
                    if (!message.isDeleted) {
                        messagesWithoutDeleted.add(message)
                        ++mergeCounts[0]
                        if (0L == mergeCounts.get(2)) {
                            mergeCounts[2] = message.mesSeq
                        }
                    }
                    message = mCachedMessages.poll()
                }
            }
        } finally {
            mCachedMessagesLock.unlock()
        }
        return mergeCounts
    }

    /**
     * Kotlin's sortWith on a MutableList is stable, so messages that compare as equal keep their
     * current order.
     */
    internal fun sortWith(msgs: ArrayList<AbsGroupChatMessage>) {
        // Orders messages by isEarlierThan. Messages where neither is earlier compare as equal.
        msgs.sortWith(Comparator { lhs, rhs ->
            if (lhs.isEarlierThan(rhs)) -1 else if (rhs.isEarlierThan(lhs)) 1 else 0
        })
    }


    internal fun notifyViewLoadMessagesSucceed(msgs: ArrayList<AbsGroupChatMessage>,
                                               unreadCount: Long, hasMoreMessages: Boolean) {
        // Replaces the running unread count with the load's figure before the messages reach the
        // view.
        mUnreadCount = unreadCount
        mView.onReceivedUnreadCountChanged(unreadCount)
        mView.onReceivedMessages(msgs, hasMoreMessages, hasFlag(FLAG_HAS_LEAVE_GROUP))
        // The intent's prefill text is used once and cleared. The keyboard opens only when the
        // group is not banned, muted for all or dissolved, and the role is neither muted, meaning
        // any non-zero mutedTime, nor a visitor.
        welcomeEntity?.text?.let {
            welcomeEntity = null
            val findValidText = LangManager.instance().findValidText(it)
            mView.onReceivedSavedTextChanged(findValidText)

            val attrs = mConversationGroup?.target
            val personalAttrs = attrs?.personalAttrs
            val role = personalAttrs?.role
            val chatGroup = attrs?.chatGroup
            if (null != chatGroup && !(chatGroup.isBan() || chatGroup.isMuteAll || chatGroup.statusDissolution() || (null != role && role.mutedTime!= 0L) || (null != role && role.isVisitor))) {
                mView.onReceivedOpenTextInputInstructions()
            }
        }
    }

    override fun shouldShowImmersiveHint(entity: AbsChatGroupEntity): Boolean {
        // True when the entity is a different group from the current one, and also when no group
        // is loaded yet.
        val lastGroupId = mConversationGroup?.target?.chatGroup?.groupId
        return lastGroupId != entity.groupId
    }

    override fun processMoreClicked() {
        val group = mConversationGroup?.target?.chatGroup
        group?.let {
            // Type 1 opens family settings and type 2 group settings; any other type is only
            // logged.
            when (it.groupType) {
                1 -> FamilyGroupSettingActivity.open(mView.onProvideViewInstance() as Context, it.groupId)
                2 -> ChatGroupSettingActivity.open(mView.onProvideViewInstance() as Context, it.groupId)
                else -> LogUtil.e("click more in unknown group chat detail page.")
            }
        }
    }

    override fun processStickerBuyVipClicked() {
        val intent = Intent(mView.onProvideViewInstance(), VipShopActivity::class.java)
        // This path puts Origin 7 on the intent, while buyVip passes Origin 22 in a bundle.
        intent.putExtra("Origin", 7)
        mView.onReceivedOpenActivityInstructions(intent, false)
    }

    override fun sendStickerMessage(info: TextureInfo, categoryId: Int, vipUseage: Boolean) {
        // A VIP-only sticker sent without an active VIP opens the VIP shop instead of sending.
        if (vipUseage && !BaseUserConfig.ins().isVipAvailable) {
            processStickerBuyVipClicked()
            return
        }

       val sender = mConversationGroup?.messageSender()
        sender?.sendStickerMessage(info.categoryId, info.chartletId, info.image, info.effectImage, info.effectImageWidth, info.effectImageHeight)
    }

    override fun saveTextWithoutNotifyView(text: CharSequence) {
        mModel.saveText(text)
    }

    override fun sendSavedText() {
        // The model's saved text is sent with the current mentions. Mentions, saved text and view
        // text are cleared only when the sender returns true, so a failed send keeps them.
        val savedText = mModel.provideSavedText()
        val atInfo = this.atInfo
        savedText?.let {
            if (it.isNotEmpty()) {
                val sender= mConversationGroup?.messageSender()
                val sent = sender?.sendTextMessage(savedText, atInfo)
                if (sent == true) {
                    this.atInfo = null
                    mModel.saveText("")
                    mView.onReceivedSavedTextChanged("")
                }
            }
        }
    }

    override fun onToppingStateChange() {
        val group = mConversationGroup
        group ?: return
        group.target?:return
        // Requests the opposite of the locally known top state. The local flag flips only on
        // success, and a failure changes nothing.
        IMManagerParty.instance().extChat.requestConversationTop(!hasTopConversation, 0, groupId, object : IMManagerPartyExtChat.ITopUserListener {
            override fun onSuccess(userId: Int, topped: Boolean) {
                hasTopConversation = !hasTopConversation
                ToastUtils.showText(R.string.family_chat_tips_ok)
            }

            override fun onFailed(userId: Int, topped: Boolean, errno: Int, errMsg: String?) {
            }
        })
    }

    override fun onMessageImmunityStateChange() {
        // Requests the inverse of the current disturb setting. Without personal settings nothing
        // is sent.
        val target = mConversationGroup?.target
        target?.let {
            val groupId = it.chatGroup.groupId
            it.personalAttrs.settings?.let {
                mModel.requestModifyDisturbState(mView.onProvideViewInstance() as Context , groupId , !it.isDisturb())
            }
        }
    }


    override fun onReceivedModifyDisturbStateSucceed(disturb: Boolean, updateTime: Long) {
        val conversationGroup = mConversationGroup?:return
        // After the server accepts the change, the IM layer's receive option is updated.
        // DisturbStateCallback gets the conversation, the new state and the update time.
        IMManagerParty.instance().setGroupReceiveMessageOpt(conversationGroup.target?.chatGroup, disturb ,
                DisturbStateCallback(conversationGroup, disturb, updateTime))
    }

    fun updateMuteTime() {
        // Re-runs refreshChatGroupInformation with the current attributes, which may restart the
        // mute countdown.
        val attrs = mConversationGroup?.target?: return
        refreshChatGroupInformation(attrs)
    }

    override fun hasToppingState(): Boolean {
        return hasTopConversation
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)

        // The "type" extra chooses the mention. tag_0 mentions the returned user unless the user
        // has left, and tag_1 mentions everyone. The input is opened in both cases.
        if (requestCode == OPEN_GROUP_RESULT && resultCode == Activity.RESULT_OK && data != null) {
            val type = data.getIntExtra("type", -1)
            when (type) {
                R.id.tag_0 -> if (!hasFlag(FLAG_HAS_LEAVE_GROUP)) {
                    val user = getParcelableExtraCompat(data, "data",BaseUserEntity::class.java)
                    user?.let {
                        addAtUser(it)
                    }
                }
                R.id.tag_1 -> atUserAll()
            }
            mView.onReceivedOpenTextInputInstructions()
        } else if (requestCode == 1036 && resultCode == Activity.RESULT_OK && data != null) {
            val moodInfo = getParcelableExtraCompat(data, "moodInfo",BaseMoodInfo::class.java)
            val is_invite = data.getBooleanExtra("is_invite ",false)
            moodInfo?.let {
                sendMoodShareMessage(it.feedId, it.cover, is_invite, it.user)
            }
        } else if (requestCode == 1039 && resultCode == Activity.RESULT_OK && data != null) {
            val path = data.getStringExtra("data")


            if (null == path) {
                val object1 = data.getSerializableExtra("info")
                if (object1 is ArrayList<*>) {
                    val chooseInfo = object1
                    if (0 != chooseInfo.size) {
                        // Message 257 runs on a background task and resolves the image path. An
                        // entry with a media id is copied out of MediaStore; otherwise its own
                        // path is used. Message 258 then passes the path to sendImage on the UI
                        // thread.
                        val handler = object : ITaskHandler {
                            override fun handler(task: Task?, msg: Int, vararg args: Any?) {
                                when (msg) {
                                    257 -> if (null != args && args.size == 1) {
                                        val obj = args[0]
                                        if (obj is LocalAlbumEntity) {
                                            val localAlbumEntity = obj as LocalAlbumEntity?
                                            var imagePath : String? = null
                                            if (!TextUtils.isEmpty(localAlbumEntity!!.id)) {
                                                // The content URI is EXTERNAL_CONTENT_URI with the
                                                // media id appended as a last path segment.
                                                val contentUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + localAlbumEntity.id)
                                                imagePath = SDCardUtils.copyAlbumFile(mView.onProvideViewInstance(), contentUri)
                                            } else {
                                                imagePath = localAlbumEntity.path
                                            }
                                            // The path may be null here. The 258 branch ignores
                                            // anything that is not a String, so nothing is sent in
                                            // that case.
                                            val task2 = Task(258, this, imagePath)
                                            task2.postToUI()
                                        }
                                    }
                                    258 -> if (null != args && args.size == 1) {
                                        val obj = args[0]
                                        if (obj is String) {
                                            sendImage(obj)
                                        }
                                    }
                                }
                            }
                        }
                        val task = Task(257, handler, chooseInfo[0])
                        task.postToBackground()
                    }
                }
            }
            if(null != path)
                sendImage(path)
        }

    }

    /**
     * Two stages: message 257 reads the image size and EXIF rotation on a background task, and
     * message 258 sends it from the UI thread with the displayed width and height.
     */
    private fun sendImage(path: String) {
        val handler = object : ITaskHandler {
            override fun handler(task: Task?, msg: Int, vararg args: Any?) {
                when (msg) {
                    257 -> if (null != args && args.size == 1) {
                        val obj = args[0]
                        if (obj is String) {
                            try {
                                val options = BitmapFactory.Options()
                                var degree: Int
                                try {
                                    //只解码尺寸
                                    options.inJustDecodeBounds = true
                                    // Pre-set to -1 so that a failed bounds decode leaves
                                    // non-positive sizes, which the check below turns into 0 by 0.
                                    options.outHeight = -1
                                    options.outWidth = -1
                                    BitmapFactory.decodeFile(obj, options)
                                    // Only the three plain rotations are recognised. Every other
                                    // orientation value, including mirrored ones, counts as 0
                                    // degrees.
                                    degree = when (ExifInterface(obj).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                                        ExifInterface.ORIENTATION_ROTATE_180 -> 180
                                        ExifInterface.ORIENTATION_ROTATE_90 -> 90
                                        ExifInterface.ORIENTATION_ROTATE_270 -> 270
                                        else -> 0
                                    }
                                } catch (e: Exception) {
                                    degree = 0
                                }

                                var width = options.outWidth
                                var height = options.outHeight
                                if (width > 0 && height > 0) {
                                    //旋转90或270度时宽高互换
                                    if (degree / 90 % 2 == 1) {
                                        val temp = width
                                        width = height
                                        height = temp
                                    }
                                } else {
                                    // An unreadable size is sent as 0 by 0 rather than dropping
                                    // the image.
                                    height = 0
                                    width = 0
                                }
                                Task(258, this, obj, width, height).postToUI()
                            } catch (e: Exception) {
                            }
                        }
                    }
                    // The arguments must be exactly path, width and height of the expected types;
                    // anything else is silently ignored.
                    258 -> if (null != args && args.size == 3) {
                        val imagePath = args[0] as? String
                        val width = args[1] as? Int
                        val height = args[2] as? Int
                        if (imagePath != null && width != null && height != null) {
                            mConversationGroup?.messageSender()?.sendImageMessage(imagePath, width, height)
                        }
                    }
                }
            }
        }
        Task(257, handler, path).postToBackground()
    }

    override fun onQueryAtUser(): ArrayList<AtUserEntity> {
        // The list is created on demand, so the caller gets the same list that later mentions are
        // added to.
        if (atInfo == null) {
            atInfo = ArrayList()
        }
        return atInfo as ArrayList<AtUserEntity>
    }

    override fun setAtStartIndex(mAtStartIndex: Int) {
        this.mAtStartIndex = mAtStartIndex
    }

    override fun addAtPanelUser(baseUserEntity: BaseUserEntity) {
        if (hasFlag(FLAG_HAS_LEAVE_GROUP)) {
            return
        }

        val activity = mView.provideFragmentAct() ?: return
        val res = activity.resources
        val atText = res.getString(R.string.at_prefix, baseUserEntity.nickname)
        val editText = mView.provideInputText() ?: return
        val editable = editText.editableText

        // maxAtUser may reset mAtStartIndex to 0 when the input is empty, so the index is read
        // only after this check.
        if (maxAtUser()) {
            return
        }

        // The input is capped at 1000 characters, counting existing text plus the mention.
        if (editable.length + atText.length > 1000) {
            ToastUtils.showText(R.string.at_member_text_too_long_hint)
        } else {
            // Index errors from a stale mAtStartIndex are caught, and the mention is then skipped.
            try {
                val at = SpannableStringBuilder(atText)
                val curAtStartIndex = mAtStartIndex + at.length
                if (curAtStartIndex <= 1000) {
                    editable.insert(mAtStartIndex, at)
                    editText.setSelection(curAtStartIndex)
                    editable.setSpan(AtUserSpan(ContextCompat.getColor(activity, R.color.black)), mAtStartIndex, curAtStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    if (atInfo == null) {
                        atInfo = ArrayList()
                    }
                    atInfo?.add(AtUserEntity(baseUserEntity.userId, mAtStartIndex, curAtStartIndex))
                    editText.requestFocus()
                    editText.requestFocusFromTouch()
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }
    }

    override fun addAtUser(user: BaseUserEntity) {
        val activity = mView.provideFragmentAct() ?: return
        val res = activity.resources
        // The prefix resource without the @ sign is used because atUserText inserts the text after
        // an @ the user has already typed.
        val atText = res.getString(R.string.without_at_at_prefix, user.nickname)
        atUserText(activity, atText, user.userId)
    }

    override fun atUserAll() {
        val activity = mView.provideFragmentAct() ?: return
        val res = activity.resources
        val atText = res.getString(R.string.without_at_at_prefix, res.getString(R.string.chat_at_all))
        //-999 表示@所有人
        atUserText(activity, atText, -999)
    }

    /**
     * Inserts the text just after the typed @ at mAtStartIndex, and the span covers that @ as
     * well. Example: @ at 3 and text length 5 give an insert at 4 and a span from 3 to 9.
     */
    fun atUserText(act: FragmentActivity, at: String, userId: Int) {
        if (hasFlag(FLAG_HAS_LEAVE_GROUP)) {
            return
        }

        val editText = mView.provideInputText() ?: return
        val editable = editText.editableText

        if (maxAtUser()) {
            return
        }

        if (editable.length + at.length > 1000) {
            ToastUtils.showText(R.string.at_member_text_too_long_hint)
        } else {
            try {
                val atBuilder = SpannableStringBuilder(at)
                val curAtStartIndex = mAtStartIndex + atBuilder.length + 1
                if (curAtStartIndex <= 1000) {
                    //插入到已输入的@之后
                    editable.insert(mAtStartIndex + 1, atBuilder)
                    editText.setSelection(curAtStartIndex)
                    editable.setSpan(AtUserSpan(ContextCompat.getColor(act, R.color.black)), mAtStartIndex, curAtStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    if (atInfo == null) {
                        atInfo = ArrayList()
                    }
                    atInfo?.add(AtUserEntity(userId, mAtStartIndex, curAtStartIndex))
                    editText.requestFocus()
                    editText.requestFocusFromTouch()
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }
    }

    override fun provideResendMessage(tag: AbsGroupChatMessage) {
        // Asks for confirmation first. The conversation is read again when the user confirms, and
        // nothing happens if it is gone by then.
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.private_chat_msg_resend_hint,
                R.string.public_yes, R.string.public_no, {
            val conversationGroup = mConversationGroup ?: return@onReceivedMultiDialogNotify
            conversationGroup.messageSender()?.resendMessage(tag)
        }, null)
    }

    override fun provideDeleteDialogNotify(tag: AbsGroupChatMessage) {
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.private_chat_detail_del_message,
                R.string.public_yes, R.string.public_no, {
            mConversationGroup?.deleteMessage(mView.onProvideViewInstance() as Context, tag)
        }, null)
    }

    override fun provideCopyDialogNotify(message: AbsGroupChatMessage) {
        // Only text messages yield text, rendered to plain text through RichTextManager. Any other
        // message copies an empty string.
        var text = ""
        if (message is GroupChatTextMessage) {
            val textManager = RichTextManager.getInstance()
            val spannableText = textManager.replace(PelnoRenApplication.getContext(), message.text)
            if (spannableText != null && spannableText.length > 0) {
                text = spannableText.toString()
            }
        }

        CommonUtils.copyToClipboardPlainText(mView.onProvideViewInstance() as Context, text)
    }

    override fun onMessageUpdated(msg: AbsGroupChatMessage?) {
        if (null != msg) {
            mView.onReceivedMessageUpdated(msg)
        }
    }

    override fun onMessageDeleted(databaseDeleteSucceed: Boolean, msg: AbsGroupChatMessage?) {
        if (null != msg) {
            mView.onReceivedMessageDeleted(databaseDeleteSucceed, msg)
        }
    }

    /**
     * Acts only for type 1 groups backed by FamilyChatGroupEntity. An empty member list clears the
     * family's sync record for this user and releases the loaded members. The shown count is the
     * list size, or 0 for null.
     */
    override fun onGroupMembersUpdated(members: ArrayList<GroupUserEntity>?, isSyncFailed: Boolean) {
        val conversationGroup = mConversationGroup ?: return
        val chatGroup = conversationGroup.target.chatGroup
        if (chatGroup.groupType == 1 && chatGroup is FamilyChatGroupEntity) {
            if (members.isNullOrEmpty()) {
                HelperUtils.getHelperAppInstance().removeSynchronizedRemoveTimeMillisMap(chatGroup.familyId, userId)
                conversationGroup.destroyGroupMembers()
            }
            mView.onReceivedGroupMembersUpdated()
            processChatGroupNameChanged(chatGroup.groupId, chatGroup.name, members?.size ?: 0)
        }
    }

    override fun onFamilyMemberInformationUpdated(member: GroupUserEntity?) {
        if (null != member) {
            mView.onFamilyMemberInformationUpdated(member)
        }
    }

    /**
     * Filters first. In family groups, kicked tips are shown only to the owner. An out message
     * about this user marks the user as outside the group and stops. Other out messages continue
     * only when this user is the message's ownerId.
     */
    override fun onMessageInserted(msg: AbsGroupChatMessage?) {
        if (null == msg) {
            return
        }

        if (msg is GroupChatTipsMessage && getGroupType() == 1 && msg.subAction == GroupChatTipsMessage.kicked) {
            val personalAttrs = mConversationGroup?.target?.personalAttrs
            val role = personalAttrs?.role
            if (null == role || !role.isOwner())
                return
        }

        if (msg is GroupChatOutMessage) {
            val user = msg.user
            if (null != user && user.id == userId) {
                addFlag(FLAG_HAS_LEAVE_GROUP)
                mView.onReceivedGroupGoneAllState()
                mView.onReceivedFamilyNoExists()
                return
            } else if (BaseUserConfig.ins().userIdInt != msg.ownerId) {
                return
            }
        }

        // Held for the whole decision, matching mergeCachedMessagesToList. Before the first page
        // is merged, every message passing the filters is queued.
        mCachedMessagesLock.lock()

        val sender = msg.sender
        val isSelf = sender != null && userId == sender.userId

        try {
            if (hasFlag(FLAG_FIRST_QUERY_FINISHED)) {//同步完成之后 直接显示 否则缓存消息
                if (isSelf) {
                    val memberInfo = mSelfMemberInfo
                    // The user's own messages carry a member snapshot. The member list is
                    // refreshed when it changed mSelfMemberInfo.
                    val refresh = memberInfo?.update(msg.senderLikeGroupMember as BaseUserEntity?) ?: false
                    if (refresh) {
                        mView.onReceivedGroupMembersUpdated()
                    }
                }

                if (isSelf) {
                    // The user's own messages are always appended and shown. Others are shown only
                    // when the model accepts them.
                    mModel.appendNewTrustedMessage(msg, false)
                    mView.onReceivedMessageInserted(msg, true)
                } else if (mModel.appendNewTrustedMessage(msg, true)) {
                    mView.onReceivedMessageInserted(msg, false)
                    if (msg is GroupChatTextMessage) {
                        msg.atUserEntity?.let {
                            for (e in it) {
                                // Mentions of this user, or of everyone (-999), are recorded for
                                // the jump button only when the list bottom is not more than half
                                // visible.
                                if (e.userId == userId || e.userId == -999) {
                                    if (mView.isLastItemVisibleMoreThanHalf()) {

                                    } else {
                                        appendAtMeSeq(msg.mesSeq)
                                    }
                                }
                            }
                        }

                    }

                }
            } else {
                mCachedMessages.offer(msg)
            }
        } finally {
            mCachedMessagesLock.unlock()
        }
    }

    override fun onMessageSynced(messageInserted: Boolean) {
        // After a sync has inserted messages, the current stamp is invalidated and the trust and
        // first-query bits are reset. Incoming messages are then queued again, untrusted ones are
        // dropped, the list is cleared with null and a full load starts.
        if (messageInserted && !hasFlag(FLAG_DESTROYED)) {
            mVipStatusTimestamp.set(System.currentTimeMillis())
            removeFlag(FLAG_MESSAGE_IS_UNTRUSTED or FLAG_SERVER_HAS_NONE_MESSAGES or FLAG_FIRST_QUERY_FINISHED)

            mInterceptedVipHintMessage = null
            mTopVipHintMessage = null

            mModel.dropUntrustedMessages()

            mView.onReceivedMessages(null, true, hasFlag(FLAG_HAS_LEAVE_GROUP))
            loadMessages()
        }
    }

    /**
     * Replaces the whole @-me set. Example: 25 sequences leave the 20 largest once the 5 smallest
     * are evicted. Null or empty input leaves it empty.
     */
    private fun refreshAtMeSeq(arrayList: List<Long>?) {
        atAllMessSeqTimestamp.lock()//本地同步加锁处理
        try {
            atAllMessSeq.clear()

            if (arrayList != null && arrayList.isNotEmpty()) {
                for (seq in arrayList) {
                    // Only the keys matter; the presenter is stored as a placeholder value.
                    atAllMessSeq.append(seq, this)
                }

                // The oldest entries are evicted until at most 20 remain.
                while (atAllMessSeq.size() > MAX_AT_COUNT) {
                    atAllMessSeq.remove(atAllMessSeq.keyAt(0))
                }
            }
        } finally {
            atAllMessSeqTimestamp.unlock()
        }

        // The view receives whether the set is now empty, read after the lock is released.
        mView.onReceivedAtMeChange(atAllMessSeq.isEmpty)
    }

    private fun appendAtMeSeq(seq: Long) {
        atAllMessSeqTimestamp.lock()//本地同步加锁处理
        try {
            // A sequence already present is overwritten, so a repeat does not grow the set. One
            // eviction is therefore enough.
            atAllMessSeq.append(seq, this)

            if (atAllMessSeq.size() > MAX_AT_COUNT) {
                atAllMessSeq.remove(atAllMessSeq.keyAt(0))
            }
        } finally {
            atAllMessSeqTimestamp.unlock()
        }

        mView.onReceivedAtMeChange(atAllMessSeq.isEmpty)
    }

    private fun removeAtMeSeq(seq: Long) {
        var changed = false
        atAllMessSeqTimestamp.lock()//本地同步加锁处理
        try {
            // Removes the key only if it maps to this presenter, which every entry does. The view
            // is notified only when something was removed.
            changed = atAllMessSeq.remove(seq, this)
        } finally {
            atAllMessSeqTimestamp.unlock()
        }
        if (changed) {
            mView.onReceivedAtMeChange(atAllMessSeq.isEmpty)
        }
    }

    /**
     * Jumps to the largest remaining sequence and removes it first. Example: {40, 55, 61} scrolls
     * to 61 and leaves {40, 55}.
     */
    override fun processAtMeClicked() {
        var foundKey: Long? = null
        atAllMessSeqTimestamp.lock()//本地同步加锁处理
        try {//获取最后一个@消息Seq
            if (!atAllMessSeq.isEmpty) {
                foundKey = atAllMessSeq.keyAt(atAllMessSeq.size() - 1)
                atAllMessSeq.remove(foundKey ?: return)
            }
        } finally {
            atAllMessSeqTimestamp.unlock()
        }

        foundKey?.let {
            mView.onReceivedAtMeChange(atAllMessSeq.isEmpty)
            mView.onReceivedScrollToMessage(true, it)
        }
    }


    override fun processMessageDisplayed(message: AbsGroupChatMessage, adapterPosition: Int, lastItemVisiblePosition: Int) {
        // Marks the message read and lowers the count by one. The floor at 0 keeps a count of 0
        // from going negative.
        if (message.readStatus == 1) {//未读
            message.readStatus = 2
            mUnreadCount = (mUnreadCount - 1).coerceAtLeast(0L)
            mView.onReceivedUnreadCountChanged(mUnreadCount)
        }

        // Any text message with mentions clears its sequence from the @-me set, whether or not it
        // mentions this user; unknown sequences change nothing.
        if (message is GroupChatTextMessage && message.atUserEntity!= null) {
            if (message.atUserEntity?.isNotEmpty() == true) {
                removeAtMeSeq(message.mesSeq)
            }
        }
    }

    override fun processMessageWillScrollOver(message: AbsGroupChatMessage) {
        if (message.readStatus == 1) {//未读
            message.readStatus = 2
            mUnreadCount = (mUnreadCount - 1).coerceAtLeast(0L)
            mView.onReceivedUnreadCountChanged(mUnreadCount)
        }
    }

    override fun provideAtLongClick(sender: BaseUserEntity?) {
        if (hasFlag(FLAG_HAS_LEAVE_GROUP)) {
            return
        }

        // The input opens even when there is no sender to mention.
        mView.onReceivedOpenTextInputInstructions()
        if (sender == null) {
            return
        }
        val editText = mView.provideInputText() ?: return
        val editable = editText.editableText

        try {
            // The length check counts only the nickname, while the text inserted below is the full
            // prefixed string.
            if (editable.length + sender.nickname.length > 1000) {
                ToastUtils.showText(R.string.at_member_text_too_long_hint)
                return
            }

            if (maxAtUser()){
                return
            }

            // The current cursor position becomes the insertion point, replacing any earlier
            // value.
            mAtStartIndex = editText.selectionStart

            val activity = mView.provideFragmentAct() ?: return
            val res = activity.resources
            val at = SpannableStringBuilder(res.getString(R.string.at_prefix, sender.nickname))
            val curAtStartIndex = mAtStartIndex + at.length
            if (curAtStartIndex > 1000) {
                return
            }

            editable.insert(mAtStartIndex, at)
            editText.setSelection(curAtStartIndex)
            editable.setSpan(AtUserSpan(ContextCompat.getColor(activity, R.color.black)), mAtStartIndex, curAtStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (atInfo == null) {
                atInfo = ArrayList()
            }
            atInfo!!.add(AtUserEntity(sender.userId, mAtStartIndex, curAtStartIndex))
            editText.requestFocus()
            editText.requestFocusFromTouch()
        } catch (e: IndexOutOfBoundsException) {
        }

    }

    /**
     * Shows a toast and returns true once the mention count reaches the limit from HelperUtils.
     * With no input view it returns false. It also resets mAtStartIndex to 0 when the input is
     * empty.
     */
    private fun maxAtUser(): Boolean {
        val editText = mView.provideInputText() ?: return false
        val editable = editText.editableText
        if (editable.isEmpty() && mAtStartIndex > 0) {
            mAtStartIndex = 0
        }

        val maxAtUserNum = HelperUtils.getHelperAppInstance().maxAtUserNum
        if ((atInfo?.size ?: 0) >= maxAtUserNum) {
            ToastUtils.showText(mView.onProvideViewInstance().getString(R.string.group_max_at_user_count, maxAtUserNum) as CharSequence)
            return true
        }
        return false
    }

    /**
     * Replaces the input with a mention of the caller followed by the next clap text. Only an
     * explicit false from hasBinSend blocks it, so a null result, when there is no conversation,
     * lets it run.
     */
    override fun provideClapRandomText(message: FamilyChatCallMessage) {
        if (hasFlag(FLAG_HAS_LEAVE_GROUP)) {
            return
        }

        if (hasBinSend() == false) {
            return
        }

        val editText = mView.provideInputText() ?: return
        val editable = editText.editableText
        editable.clear()

        message.sender?.let {
            mAtStartIndex = 0
            try {
                if (editable.length + it.nickname.length > 1000) {
                    ToastUtils.showText(R.string.at_member_text_too_long_hint)
                    return
                }

                if (maxAtUser()) {
                    return
                }

                val activity = mView.provideFragmentAct() ?: return
                val res = activity.resources
                val at = SpannableStringBuilder(res.getString(R.string.at_prefix, it.nickname))
                val curAtStartIndex = mAtStartIndex + at.length
                if (curAtStartIndex <= 1000) {
                    editable.insert(mAtStartIndex, at)
                    editText.setSelection(curAtStartIndex)
                    editable.setSpan(AtUserSpan(ContextCompat.getColor(activity, R.color.black)), mAtStartIndex, curAtStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    if (atInfo == null) {
                        atInfo = ArrayList<AtUserEntity>()
                    }
                    atInfo!!.add(AtUserEntity(it.userId, mAtStartIndex, curAtStartIndex))
                    editText.requestFocus()
                    editText.requestFocusFromTouch()
                    mView.openSoftKeyboard(1, 1)
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }

        clap?.let {
            if (it.isNotEmpty()) {
                // Example: with three texts and index 2, text 2 is used and the index wraps to 0.
                val entity = if (it.size <= 0) null else it.get(clapNextIndex);
                clapNextIndex = if (++clapNextIndex >= it.size) 0 else clapNextIndex;
                entity?.let { it1 -> editable.append(LangManager.instance().findValidText(it1.text)) }
            }
        }
    }

    override fun onSay(sender: BaseUserEntity) {
        // Like provideClapRandomText, but without a mention: the input is cleared and only the
        // next hello text is added.
        if (hasFlag(FLAG_HAS_LEAVE_GROUP)) {
            return
        }

        if (hasBinSend() == false) {
            return
        }

        val editText = mView.provideInputText() ?: return
        val editable = editText.editableText
        editable.clear()
        mAtStartIndex = 0

        hello?.let {
            if (it.isNotEmpty()) {
                val entity = if (it.size <= 0) null else it.get(helloNextIndex)
                helloNextIndex = if (++helloNextIndex >= it.size) 0 else helloNextIndex
                entity?.let { it1 -> editable.append(LangManager.instance().findValidText(it1.text)) }
            }
        }

        mView.onReceivedOpenTextInputInstructions()
    }

    /**
     * Returns null when there is no conversation or no attributes. Otherwise sending needs an
     * unbanned group and a mute end at or before server time, where 0 passes. It also needs
     * mute-all off or an Owner or Deputy role.
     */
    private fun hasBinSend(): Boolean? {
        val conversationGroup = mConversationGroup
        conversationGroup ?: return null
        val attrs = conversationGroup.target ?: return null
        val personalAttrs = attrs.personalAttrs
        val chatGroup = attrs.chatGroup
        return !chatGroup.isBan() && (personalAttrs.role == null || personalAttrs.role!!.mutedTime <= TimeFormat.getServerTimeMillisByLocal()) &&
                (!chatGroup.isMuteAll || FamilyConfig.MemberRole.look(personalAttrs.role?.role) == FamilyConfig.MemberRole.Owner
                        || FamilyConfig.MemberRole.look(personalAttrs.role?.role) == FamilyConfig.MemberRole.Deputy)
    }

    override fun hasFamilyNotExist(): Boolean {
        return hasFlag(FLAG_HAS_LEAVE_GROUP)
    }

    override fun processUserClicked(user: BaseUserEntity) {
        val group = mConversationGroup?.target?.chatGroup
        group?.let {
            // The follow source and screen tag depend on group type; other types keep the default
            // source and "none".
            var source: FollowConfig.FollowSource?= FollowConfig.FollowSource.DEFAULT_FOLLOW
            var screen = "none"
            if (it.groupType == 1) {
               source= FollowConfig.FollowSource.FAMILY_FOLLOW
                screen = "from_family_chat"
            } else if (it.groupType == 2) {
                source= FollowConfig.FollowSource.VIP_GROUP_CHAT
                screen = "from_chat_group"
            }

            var familyId = -1
            if (it is FamilyChatGroupEntity) {
                familyId = it.familyId
            }

            // A known group member is shown in preference to the clicked user's own data.
            val groupMember = mConversationGroup?.queryMember(user.userId, null)
            val info = if (groupMember == null) user else groupMember

            val params = ChatGroupUserPanelEntity(it.groupId, it.groupType, familyId, user.userId)


            UserPanelDialog.showGroup(mView.onProvideViewInstance(), screen, user.userId, info, true, source, params,
                    object : UserPanelDialog.UserPanelListenerAdapter() {
                        override fun onUserInformationRequested(user: PanelUserEntity) {
                            mConversationGroup?.let {
                                // Panel data fetched for a user is written back into the group's
                                // member cache together with the pendant slice image.
                                it.tryUpdateGroupMember(user, user.pendant?.sliceImage)
                            }

                        }

                        override fun onAtUser(atUser: BaseUserEntity?): Boolean {
                            if (null != atUser && !hasFlag(FLAG_HAS_LEAVE_GROUP)) {
                                addAtPanelUser(atUser)
                                mView.onReceivedOpenTextInputInstructions()
                            }
                            // Returns true even when the mention was skipped.
                            return true
                        }
                    }
            )
        }
    }

    override fun processFamilyCallRankUserClicked(tag: FamilyCallRankEntity) {

        // Same panel flow for the family call rank list, with the family screen tag and no group
        // parameters.
        val groupMember = mConversationGroup?.queryMember(tag.userId, null)
        UserPanelDialog.show(mView.onProvideViewInstance(), "from_family_chat", tag.userId, groupMember, true, object : UserPanelDialog.UserPanelListenerAdapter() {
            override fun onUserInformationRequested(user: PanelUserEntity) {

               mConversationGroup?.let {
                    it.tryUpdateGroupMember(user, user.pendant?.sliceImage)
                }
            }

            override fun onAtUser(entity: BaseUserEntity?): Boolean {
                if (!hasFamilyNotExist() && entity != null) {
                    addAtPanelUser(entity)
                    mView.onReceivedOpenTextInputInstructions()
                }
                return true
            }
        })
    }


    override fun openGroupNoticePreviewActivity() {
        val atts = mConversationGroup?.target?:return
        val role = atts.personalAttrs.role
        // Visitors and users without a role cannot open the notice preview.
        if(role==null || role.isVisitor) return
        mView.onReceivedOpenActivityInstructions(ChatGroupNoticePreviewActivity.getIntent(mView.onProvideViewInstance() as Context, atts.chatGroup.groupId, atts.chatGroup.groupType), false)
    }

    override fun getGroupType(): Int {
        // -1 until the conversation and its group are available.
        return mConversationGroup?.target?.chatGroup?.groupType ?: -1
    }

    override fun onProvideActivityResultCallback(): ActivityResultCallback<Map<String, Boolean>> {
        // Permission results are broadcast as an event whose id is the hash code of
        // mPermissionNoticeUtils, or 0 when it is absent.
        return ActivityResultCallback<Map<String, Boolean>> { result -> EventProxy.notifyEvent(if(mPermissionNoticeUtils!=null) mPermissionNoticeUtils.hashCode() else 0, result) }
    }

    override fun requestSendPicture() {
        val activity= mView.onProvideViewInstance() as FragmentActivity
        if (!activity.isFinishing) {
            mPermissionNoticeUtils?.showDialogOfNew(activity, PermissionsTypeV2.STORAGE_UPLOAD_PIC, OpenAlbumClickListener(activity, this))
        }
    }

    override fun requestOpenCamera() {
       val activity= mView.onProvideViewInstance() as FragmentActivity
        try {
            if (!activity.isFinishing) {
                // Any exception while showing the dialog, including a null mPermissionNoticeUtils,
                // is shown as the camera authorization warning.
                mPermissionNoticeUtils!!.showDialogOfNew(activity, PermissionsTypeV2.CAMERA_CHAT_ALBUM, OpenCameraClickListener(activity, this))
            }
        } catch (e: Exception) {
            DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_camera_fail_auth))
        }

    }

    override fun tryShareMood() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        // Does nothing while the activity is finishing or no group is loaded. The result returns
        // under request code 1036.
        val entity = provideFamilyEntity()
        if (activity.isFinishing || null == entity) {
            return
        }
        val intent = Intent()
        intent.setClass(activity, MoodShareActivity::class.java)
        intent.putExtra("family_target", entity as Parcelable)
        mView.onReceivedOpenActivityForResultInstructions(intent, 1036, false)
    }

    /**
     * Replaces the input with a mention of the new member followed by the next welcome text. The
     * welcome text is appended even if the mention was skipped.
     */
    override fun onWelcome(sender: BaseUserEntity) {
        if (hasFlag(FLAG_HAS_LEAVE_GROUP)) {
            return
        }

        if (hasBinSend() == false) {
            return
        }

        val editText = mView.provideInputText()?:return
        val editable = editText.editableText
        editable.clear()
        mAtStartIndex = 0
        try {
            val activity = mView.provideFragmentAct()?:return
            val res = activity.resources
            if (editable.length + sender.nickname.length > 1000) {
                ToastUtils.showText(R.string.at_member_text_too_long_hint)
                return
            }

            if (maxAtUser()) {
                return
            }

            val at = SpannableStringBuilder(res.getString(R.string.at_prefix, sender.nickname))

            val newAtStartIndex = mAtStartIndex + at.length
            if (newAtStartIndex <= 1000) {
                editable.insert(mAtStartIndex, at)
                editText.setSelection(newAtStartIndex)
                val span = AtUserSpan(ContextCompat.getColor(activity, R.color.black))
                editable.setSpan(span, mAtStartIndex, newAtStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (atInfo == null) {
                    atInfo = ArrayList<AtUserEntity>()
                }
                atInfo?.add(AtUserEntity(sender.userId, mAtStartIndex, newAtStartIndex))
                editText.requestFocus()
                editText.requestFocusFromTouch()
                mView.onReceivedOpenTextInputInstructions()
            }
        } catch (e: IndexOutOfBoundsException) {
        }

        welcome?.let {
            if (it.isNotEmpty()) {
                val entity = if (it.size <= 0) null else it.get(welcomeNextIndex)
                welcomeNextIndex = if (++welcomeNextIndex >= it.size) 0 else welcomeNextIndex
                entity?.let { it1 ->
                    editable.append(LangManager.instance().findValidText(it1.text))
                }
            }
        }
    }

    override fun openMoodDetailV2Activity(feedId: String, isChorusInvite: Int?) {
        val bundle = Bundle()
        bundle.putString("mood_id" , feedId)
        // Only a value of exactly 1 sets the invite extra to true; null and every other value give
        // false.
        if (isChorusInvite != null && isChorusInvite == 1){
            bundle.putBoolean("is_invite " , true)
        }else{
            bundle.putBoolean("is_invite " , false)
        }
        mView.onReceivedOpenActivityInstructions(MoodDetailV2Activity::class.java, bundle, false)
    }

    override fun openWebIntent(link: String) {
        val activity = mView.onProvideViewInstance() as Activity
        WebIntent.Builder(activity).setData(link).build().show()
    }

    override fun openGrabImageShare(msg: GroupChatShareGrabRoomMessage) {
        // Only "pk" mode opens the link; every other mode only shows a toast.
        if (TextUtils.equals("pk", msg.mode)) {
            msg.link?.let { openWebIntent(it) }
        } else {
            ToastUtils.showText(R.string.house_price_invitation_tips)
        }
    }

    override fun openAccompanyGroupDetailActivity(msg: GroupChatShareAccompanyGroupMessage) {
        // Record-music mode is the default. It switches to on-wheat mode when the current room is
        // a Normal room. An unknown or null groupType opens nothing.
        var type = AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC
        val currentNullableInstance = RoomManager.currentNullableInstance()
        if (currentNullableInstance != null
                && currentNullableInstance.configurationManager.roomType === RoomConfig.RoomTypeEnum.Normal) {
            type = AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT
        }

        msg.groupType?.let {
            AccompanyGroupEnum.check(it)?.let {
               val activity = mView.onProvideViewInstance() as Activity
                AccompanyGroupDetailActivity
                        .open(activity, msg.playlistId, it, type!!, null)
            }
        }
    }

    override fun moodAccompanyDetailActivity2(msg: GroupChatShareAccompanyMessage) {

        val currentNullableInstance = RoomManager.currentNullableInstance()
        val accompanyId = msg.accompanyId
        // Being inside a Normal room opens the accompany detail in on-wheat mode; otherwise the
        // plain variant opens.
        if (currentNullableInstance != null
                && currentNullableInstance.configurationManager.roomType === RoomConfig.RoomTypeEnum.Normal) {
            val activity = mView.onProvideViewInstance() as Activity
            MoodAccompanyDetailActivity2
                    .openWithBeatInfo(activity, accompanyId,
                            AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, null)
        } else {
            val activity = mView.onProvideViewInstance() as Activity
            MoodAccompanyDetailActivity2.openWithBeatInfo(activity, accompanyId)
        }
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // Background tasks check this bit before posting results to the view.
        addFlag(FLAG_DESTROYED)
        atAllMessSeq.clear()
        EventProxy.removeEventListener(mBuyVipEventObserver)

        val conversationGroup = mConversationGroup
        if (conversationGroup != null) {
            val chatGroup = conversationGroup.target?.chatGroup
            if(chatGroup!=null){
                // The notice is marked read on exit. Trusted messages are handed over only when
                // updates were requested and the user is still in the group.
                IMManagerParty.instance().extChat.updateGroupNoticeHasRead(chatGroup.groupType, chatGroup.groupId)

                if (hasFlag(FLAG_HAS_LEAVE_GROUP) || !hasFlag(FLAG_NEED_UPDATE_MESSAGES)) {
                    IMManagerParty.instance().extChat.destroyGroupConversation(conversationGroup.target)
                } else {
                    val messages = mModel.provideTrustedMessages()
                    IMManagerParty.instance().extChat.destroyGroupConversation(conversationGroup, messages)
                }

            }
            // Loaded members are released on both stop and destroy.
            conversationGroup.destroyGroupMembers()
        }
        //释放房间气泡内存
        ChatBubbleLoadManager.getLoadManager().clearCacheByUsageScenario("chatRoom")
    }

    override fun onIViewStopped() {
        super.onIViewStopped()

        val conversationGroup = mConversationGroup
        if(conversationGroup!=null){
            val chatGroup = conversationGroup.target?.chatGroup

            if(null!=chatGroup){
                val text = mView.getInputText()
                // Saves the current input as the draft, stamped with server time, every time the
                // view stops.
                IMManagerParty.instance().extChat.updateDraft(null, chatGroup, text, TimeFormat.getServerTimeMillisByLocal())
            }
            conversationGroup.destroyGroupMembers()

        }
    }

    override fun onIViewFinishing() {
        super.onIViewFinishing()

        // LinkedBlockingQueue iterators are weakly consistent, so removing entries during this
        // loop does not throw.
        for (subscription in mGroupAttrsSubscriptions) {
            if (null != subscription) {
                subscription.unbind()
            }
            mGroupAttrsSubscriptions.remove(subscription)
        }

        // Stops any running mute countdown.
        timeMillisCountDownTask?.stop()
    }

    override fun sendMoodShareMessage(feedId: String, picture: String?, isChorusInvite: Boolean, user: BaseUserEntity) {
        // Sharing is ignored until the first page has been merged.
        if(!hasFlag(FLAG_FIRST_QUERY_FINISHED)){
            return
        }
        val conversationGroup = mConversationGroup
        conversationGroup?.messageSender()?.sendMood(feedId, picture, isChorusInvite, user)
    }

    override fun queryMessageIsSending(chatMessage: AbsGroupChatMessage?): Boolean {
        // False when there is no conversation or no sender.
        return mConversationGroup?.messageSender()?.isSending(chatMessage)?:false
    }

    /**
     * After a VIP upgrade, the current load stamp is invalidated and the trust flags are reset.
     * Held trusted messages are shown again if any remain undeleted; otherwise the list is cleared
     * and reloaded.
     */
    private fun refreshWhileBuyVipSucceed(reason: String, productName: String) {
        if (hasFlag(FLAG_DESTROYED)) {//视图销毁 不作处理
            return
        }

        mVipStatusTimestamp.set(System.currentTimeMillis())
        removeFlag(FLAG_MESSAGE_IS_UNTRUSTED or FLAG_SERVER_HAS_NONE_MESSAGES or FLAG_FIRST_QUERY_FINISHED)

        mInterceptedVipHintMessage = null
        mTopVipHintMessage = null

        mModel.dropUntrustedMessages()
        val trustedMessages = mModel.provideTrustedMessages()
        var shown = false
        if (trustedMessages.size > 0) {
            val messagesWithoutDeleted = ArrayList<AbsGroupChatMessage>()
            allocationWithoutDeletedMessages(trustedMessages, messagesWithoutDeleted, true)
            if (messagesWithoutDeleted.size > 0) {
                // Showing held messages sets the first-query bit directly, so new messages display
                // at once instead of being queued.
                mView.onReceivedMessages(messagesWithoutDeleted, true, hasFlag(FLAG_HAS_LEAVE_GROUP))
                addFlag(FLAG_FIRST_QUERY_FINISHED)
                shown = true
            }
        }

        if (!shown) {
            mView.onReceivedMessages(null, true, hasFlag(FLAG_HAS_LEAVE_GROUP))
            loadMessages()
        }

        // A "give" reason with a product name shows the gift text; any other reason shows the
        // generic success hint.
        if ("give" == reason && !TextUtils.isEmpty(productName)) {
            val context = mView.onProvideViewInstance() as Context
            val res = context.resources
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Succeed,
                    res.getString(R.string.private_chat_auto_synced_by_vip_give, LangManager.instance().translateText(productName)))
        } else {
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Succeed, R.string.chat_buy_vip_succeed_hint)
        }
    }

    private val mBuyVipEventObserver = object : EventObserver {
        override fun onNotify(eventObject: Any?, eventId: Int, vararg eventValue: Any?) {
            when (eventId) {
                52 -> {
                    // Event 52 must carry, in order, old VIP state, new VIP state, reason and
                    // product name. Only a change from non-VIP to VIP triggers a refresh, run on
                    // the UI thread.
                    if (null != eventValue && eventValue.size >= 4 && eventValue[0] is Boolean &&
                            eventValue[1] is Boolean && eventValue[2] is String && eventValue[3] is String) {
                        val oldIsVip = eventValue[0] as Boolean
                        val isVip = eventValue[1] as Boolean
                        if (!oldIsVip && isVip) {
                            val reason = eventValue[2] as String
                            val productName = eventValue[3] as String
                            mView.onPostToUi(Runnable { refreshWhileBuyVipSucceed(reason, productName) })
                        }
                    }
                }
            }
        }
    }


    override fun queryMemberInfo(userId: Int, message: AbsGroupChatMessage?): GroupUserEntity? {
        // Built once for this user. In type 1 groups the role comes from the message when the user
        // has left, and from the user's family role otherwise. In type 2 groups a member uses its
        // personal role. Every other case uses the message's role.
        if (userId == this.userId) {
            if (null == mSelfMemberInfo) {
                val conversationGroup = mConversationGroup
                val attr = conversationGroup?.target;
                val group = attr?.chatGroup
                val personalAttrs = attr?.personalAttrs
                mSelfMemberInfo = if (group?.groupType == 1) {
                    if (hasFlag(FLAG_HAS_LEAVE_GROUP))
                        GroupUserEntity(BaseUserConfig.ins().newUserEntity(), BaseUserConfig.ins().userDressPendantUri, message?.senderLikeGroupMember?.role, message?.sendTime ?: 0L)
                    else
                        GroupUserEntity(BaseUserConfig.ins().newUserEntity(), BaseUserConfig.ins().userDressPendantUri, BaseUserConfig.ins().userFamilyRole, message?.sendTime ?: 0L)
                } else if (group?.groupType == 2 && personalAttrs != null && !hasFlag(FLAG_HAS_LEAVE_GROUP)) {
                    GroupUserEntity(BaseUserConfig.ins().newUserEntity(), BaseUserConfig.ins().userDressPendantUri, personalAttrs.role, message?.sendTime ?: 0L)
                } else {
                    GroupUserEntity(BaseUserConfig.ins().newUserEntity(), BaseUserConfig.ins().userDressPendantUri, message?.senderLikeGroupMember?.role, message?.sendTime ?: 0L)
                }
            }
            return mSelfMemberInfo
        } else {
            // Other users come from the group's member cache first, then from the snapshot carried
            // by the message.
            val queriedMember = mConversationGroup?.queryMember(userId, message)
            return queriedMember ?: message?.senderLikeGroupMember
        }
    }

    override fun provideFamilyEntity(): AbsChatGroupEntity? {
        return mConversationGroup?.target?.chatGroup
    }

    override fun openFamilyHomeActivity() {
        val chatGroup = mConversationGroup?.target?.chatGroup ?: return
        if (chatGroup.groupType == 1 && chatGroup is FamilyChatGroupEntity) {
            FamilyHomeActivity.open(mView.onProvideViewInstance() as Context, chatGroup.familyId, !hasFlag(FLAG_HAS_LEAVE_GROUP))
        }
    }

    override fun buyVip() {
        val bundle = Bundle()
        bundle.putInt("Origin", 22)
        mView.onReceivedOpenActivityInstructions(VipShopActivity::class.java, bundle, false)
    }

    internal fun processChatGroupNameChanged(groupId: String, name: String, groupOrFamilyMemberCount: Int) {
        // The member count is shown as 0 once the user is outside the group.
        if (hasFlag(FLAG_HAS_LEAVE_GROUP)) {
            mView.onReceivedFamilyInformation(groupId, name, 0)
        } else {
            mView.onReceivedFamilyInformation(groupId, name, groupOrFamilyMemberCount)
        }
    }

    internal fun processChatGroupNoticeUpdated(notice: ChatGroupNoticeInfo) {
        mView.setNoticeContent(notice.getContent())
        val attrs = mConversationGroup?.target
        val personalAttrs = attrs?.personalAttrs
        val role = personalAttrs?.role
        // Users without a role, and visitors, never see the tip. Members see it only for an unread
        // notice that is not already on screen.
        if (role == null || (role != null && role.isVisitor)) {
            mView.showTopNoticeTips(false)
            return
        }

        if (notice.hasNoticeUnRead()) {
            if (!mView.isNoticeInVisibleArea(notice)) {
                mView.showTopNoticeTips(true)
            } else {
                mView.showTopNoticeTips(false)
            }
        } else {
            mView.showTopNoticeTips(false)
        }
    }

    internal fun processChatGroupSomeStatusChanged() {
        val entity = mConversationGroup?.target
        entity?.let {
            refreshChatGroupInformation(it)
        }
    }

    internal fun processChatGroupDisturbStateChanged(disturb: Boolean) {
        mView.onReceivedDisturbStateChange(disturb)
    }

    override fun onDisturbUserStatusUpdated(disturb: Int) {
        mView.onReceivedDisturbUserStatusUpdated(disturb)
    }

    override fun openArtWorkDetail(info: GroupChatShareArtWorkMessage) {
       info.openAppLink?.let {
           openWebIntent(it)
       }
    }

    override fun openGiftPanel() {
    }

    private fun onProhibitionTime(remainderTime: Long) {
        if (timeMillisCountDownTask != null) {
            timeMillisCountDownTask!!.stop()
        }

        // Ticks every 300 ms. The argument passed is role.mutedTime, the mute end time that
        // TimeMillisCountDownTask counts down to, not the remainder computed by the caller.
        timeMillisCountDownTask = TimeMillisCountDownTask(remainderTime, 300).setListener(object : TimeMillisCountDownTask.TimeCountDownListener {
            override fun onTimeCountDown(remainderTime: Long) {
                // Rounds up to whole minutes. Example: 61000 ms is 61 s, giving 1 minute plus 1,
                // so 2. 60000 ms gives exactly 1. Under 1000 ms gives 0, which stops the countdown
                // and refreshes the input state.
                val second = remainderTime / 1000
                var minute = second / 60
                minute += if (second % 60 == 0L) 0 else 1

                if (minute == 0L) {
                    timeMillisCountDownTask?.stop()
                    val attrs = mConversationGroup?.target
                    attrs?.let {
                        refreshChatGroupInformation(it)
                    }

                } else {
                    // Formats the minutes as a plain integer with a minimum width of 1.
                    mView.onReceivedMuteUpdateTime(String.format(Locale.ENGLISH, "%1\$01d", minute))
                }

            }

            override fun onTimeCompleted() {
                val attrs = mConversationGroup?.target
                attrs?.let {
                    refreshChatGroupInformation(it)
                }
            }
        }).start()
    }

    private fun refreshChatGroupInformation(groupAttrs: ChatGroupAttributes) {
        // Clears every state first, then shows exactly one. The leave flag is cleared and set
        // again where the group is unusable. A ban does not set it.
        mView.onReceivedGroupGoneAllState()
        val group = groupAttrs.chatGroup
        val personalAttrs = groupAttrs.personalAttrs
        val role = personalAttrs.role
        if (group is VIPChatGroupEntity) {
            removeFlag(FLAG_HAS_LEAVE_GROUP)
            mView.onReceivedHomeViewDisplay(false)
            if (group.isBan()) {//屏蔽
                mView.onReceivedGroupBan()
            } else if (group.statusDissolution()) {//已解散
                mView.onReceivedGroupDisbanded()
                addFlag(FLAG_HAS_LEAVE_GROUP)
            } else if (null != role && role.isVisitor) {//未加入群
                addFlag(FLAG_HAS_LEAVE_GROUP)
                mView.onReceivedFamilyNoExists()
            } else if (role != null && !role.isAdmin && group.isMuteAll) {//全员禁言
                mView.onReceivedGroupMuteAll(false)
            } else if (null != role && role.mutedTime != 0L) {//禁言时间
                // Example: a mute ending 10000 ms after server time starts the countdown and shows
                // the muted state; an end in the past re-enables input.
                val remainderTime = role.mutedTime - TimeFormat.getServerTimeMillisByLocal()
                if (remainderTime <= 0) {
                    mView.onReceivedGroupInput()
                } else {
                    onProhibitionTime(role.mutedTime)
                    mView.onReceivedMuteMember()
                }
            } else {//可以聊天
                mView.onReceivedGroupInput()
            }


        } else if (group is FamilyChatGroupEntity) {
            removeFlag(FLAG_HAS_LEAVE_GROUP)
            mView.onReceivedHomeViewDisplay(true)
            val family = BaseUserConfig.ins().userFamily
            // A family group that is not the user's current family is treated as left. For family
            // groups, mute-all is checked before dissolution.
            if (null != family && family.groupId == group.groupId) {
                if (group.isBan()) {//屏蔽
                    mView.onReceivedGroupBan()
                } else if (null != role && role.isVisitor) {//未加入群
                    addFlag(FLAG_HAS_LEAVE_GROUP)
                    mView.onReceivedFamilyNoExists()
                } else if (role != null && !role.isAdmin && group.isMuteAll) {//全员禁言
                    mView.onReceivedGroupMuteAll(true)
                } else if (group.statusDissolution()) {//已解散
                    mView.onReceivedGroupDisbanded()
                    addFlag(FLAG_HAS_LEAVE_GROUP)
                } else if (null != role && role.mutedTime != 0L) {//禁言时间
                    val remainderTime = role.mutedTime - TimeFormat.getServerTimeMillisByLocal()
                    if (remainderTime <= 0) {
                        mView.onReceivedGroupInput()
                    } else {
                        onProhibitionTime(role.mutedTime)
                        mView.onReceivedMuteMember()
                    }
                } else {//可以聊天
                    mView.onReceivedGroupInput()
                    mView.onReceivedFamilyState(true)
                }
            } else {
                addFlag(FLAG_HAS_LEAVE_GROUP)
                mView.onReceivedFamilyNoExists()
            }
        }
    }

    companion object {
        /**
         * Request code for the member picker, whose result handleActivityResult turns into a
         * mention.
         */
        const val OPEN_GROUP_RESULT = 24575
    }
}
