package com.pelnoren.chunk.app.im.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.database.chat.ChatDaoManager;
import com.pelnoren.chunk.app.database.chat.PrivateChatConversationMessageDAO;
import com.pelnoren.chunk.app.database.chat.group.ChatGroupDAOManager;
import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.app.im.MessageBackstageOperator;
import com.pelnoren.chunk.app.im.MessageDispenser;
import com.pelnoren.chunk.app.im.chat.callback.GetOrCreateGroupConversationCallback;
import com.pelnoren.chunk.app.im.chat.module.ChatGroupAttributesModule;
import com.pelnoren.chunk.app.im.chat.module.ConversationMessageModule;
import com.pelnoren.chunk.app.im.chat.module.ConversationTopModule;
import com.pelnoren.chunk.app.im.chat.module.FamilyUserModule;
import com.pelnoren.chunk.app.im.chat.module.RelationshipModule;
import com.pelnoren.chunk.app.im.chat.task.GroupMessageSyncer;
import com.pelnoren.chunk.app.im.group.AbsGroupAttribute;
import com.pelnoren.chunk.app.im.group.GroupBasicAttribute;
import com.pelnoren.chunk.app.im.group.GroupNoticeAttribute;
import com.pelnoren.chunk.app.im.group.GroupSettingAttribute;
import com.pelnoren.chunk.app.im.message.AbstractMessage;
import com.pelnoren.chunk.app.im.message.FeedAbstractMessage;
import com.pelnoren.chunk.app.im.message.GroupChatUserRoleChangedMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTextMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.chat.ChatDraftEntity;
import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.RecentExtInfoUtil;
import com.pelnoren.chunk.model.chat.RecentExtraInfo;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributes;
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity;
import com.pelnoren.chunk.model.chat.mood.FeedChorusInfo;
import com.pelnoren.chunk.model.chat.mood.FeedCommentInfo;
import com.pelnoren.chunk.model.chat.mood.FeedGiftsInfo;
import com.pelnoren.chunk.model.chat.mood.FeedLikeInfo;
import com.pelnoren.chunk.model.RelationShipEnum;
import com.pelnoren.chunk.model.chat.recent.TopConversationEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.family.GroupUserEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ChatBaseUserEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat part of the IM manager for the logged-in user: private, AI and group conversations,
 * the recent conversations list, unread counts, drafts, pinned conversations and the friend,
 * blacklist, shield and disturb lists. The work is done by the modules of
 * {@link com.pelnoren.chunk.app.im.chat.module}, the chat database ({@link ChatDaoManager}) and the
 * {@link MessageBackstageOperator} that sends through the IM SDK; this class ties them together
 * and routes their results to the open conversations and listeners.
 */
public class IMManagerPartyExtChat implements EventObserver {

    private static final int DEFAULT_RECENT_LIST_COUNT = 50;
    private static final int DEFAULT_MESSAGE_PAGE_SIZE = 20;
    /**
     * Mood messages kept per list when the exceeding ones are cleaned up.
     */
    private static final int MAX_FEED_MESSAGE_COUNT = 200;

    private final WeakReference<Context> mContextReference;
    private final MessageBackstageOperator mMessageBackstageOperator;
    private final IPrivateChatManagerListener mManagerListener;
    private final FamilyUserModule.IFamilyUserModuleListener mFamilyUserModuleListener;
    private final INotificationListener mNotificationListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Object mLock = new Object();

    private volatile boolean mRecentConversationsSyncSucceed;
    private volatile long mRecentConversationSyncedTime;
    private volatile int mRecentListCount = DEFAULT_RECENT_LIST_COUNT;
    private volatile int mMessagePageSize = DEFAULT_MESSAGE_PAGE_SIZE;
    private volatile int mGroupMessagePageSize = DEFAULT_MESSAGE_PAGE_SIZE;

    private volatile int mUserId;
    private volatile long mLoginTime;
    private volatile ChatDaoManager mDao;
    private volatile RelationshipModule mRelationshipModule;
    private volatile ConversationMessageModule mMessageModule;
    private volatile ChatGroupAttributesModule mGroupModule;
    private volatile FamilyUserModule mFamilyUserModule;
    private final ConversationTopModule mTopModule = new ConversationTopModule();
    private final SparseBooleanArray mAIChatEnabledMap = new SparseBooleanArray();
    private final List<Subscription> mSubscriptions = new ArrayList<>();
    private volatile C2CMessageSender mMessageSender;

    private final SparseArray<Conversation> mConversations = new SparseArray<>();
    private final SparseArray<AIChatConversation> mAIChatConversations = new SparseArray<>();
    private final HashMap<String, ConversationGroup> mGroupConversations = new HashMap<>();

    /**
     * The recent conversations, newest first once sorted; guarded by mLock.
     */
    private final ArrayList<ChatRecentInfo> mRecents = new ArrayList<>();
    private final ArrayList<TopConversationEntity> mTops = new ArrayList<>();
    private final SparseBooleanArray mPausedUsers = new SparseBooleanArray();
    private final ArrayList<String> mPausedGroups = new ArrayList<>();
    private final HashMap<String, ArrayList<Long>> mAtSeqs = new HashMap<>();
    private int mShownRecentCount = DEFAULT_RECENT_LIST_COUNT;
    private long mRecentTaskId;

    private final CopyOnWriteArrayList<IRemindChatMessageCountListener> mRemindListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ICallbackRecentListener> mRecentListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<IRequestFriendListener> mRequestFriendListeners = new CopyOnWriteArrayList<>();

    public IMManagerPartyExtChat(Context context, MessageDispenser messageDispenser,
                                 MessageBackstageOperator messageBackstageOperator,
                                 IPrivateChatManagerListener listener,
                                 FamilyUserModule.IFamilyUserModuleListener familyUserModuleListener,
                                 INotificationListener notificationListener) {
        mContextReference = new WeakReference<>(context.getApplicationContext());
        mMessageBackstageOperator = messageBackstageOperator;
        mManagerListener = listener;
        mFamilyUserModuleListener = familyUserModuleListener;
        mNotificationListener = notificationListener;
        messageDispenser.addListener(this,
                MessageDispenser.IEventConstant.EVENT_CHAT,
                MessageDispenser.IEventConstant.EVENT_CHAT_BLACKLIST,
                MessageDispenser.IEventConstant.EVENT_AI_CHAT,
                MessageDispenser.IEventConstant.EVENT_FAMILY_GROUP_CHAT,
                MessageDispenser.IEventConstant.EVENT_GROUP_BASIC_ATTRIBUTE,
                MessageDispenser.IEventConstant.EVENT_GROUP_NOTICE_ATTRIBUTE,
                MessageDispenser.IEventConstant.EVENT_GROUP_SETTING_ATTRIBUTE,
                MessageDispenser.IEventConstant.EVENT_FEED_COMMENT,
                MessageDispenser.IEventConstant.EVENT_FEED_LINK,
                MessageDispenser.IEventConstant.EVENT_FEED_COMMENT_LIKE,
                MessageDispenser.IEventConstant.EVENT_FEED_CHORUS,
                MessageDispenser.IEventConstant.EVENT_FEED_GIFT);
    }

    private Context getContext() {
        return mContextReference.get();
    }

    //--------------------------------------------------------------------------------------------
    // lifecycle
    //--------------------------------------------------------------------------------------------

    public void config(boolean recentConversationsSyncSucceed, long recentConversationSyncedTime,
                       int recentListCount, int perChatCount, int perGroupChatCount) {
        mRecentConversationsSyncSucceed = recentConversationsSyncSucceed;
        mRecentConversationSyncedTime = recentConversationSyncedTime;
        if (recentListCount > 0) {
            mRecentListCount = recentListCount;
        }
        if (perChatCount > 0) {
            mMessagePageSize = perChatCount;
        }
        if (perGroupChatCount > 0) {
            mGroupMessagePageSize = perGroupChatCount;
        }
    }

    /**
     * Opens the user's chat database and loads the friend list, before the IM login.
     */
    public void initRelationship(int userId) {
        synchronized (mLock) {
            ensureUser(userId);
            mRelationshipModule.init(userId);
        }
        Context context = getContext();
        if (context != null) {
            mRelationshipModule.startRelationshipSynchronize(context, userId);
        }
    }

    /**
     * Called after the IM login: the lists given by the server, the AI chats the user may open and
     * the stored recent conversations and pinned conversations.
     */
    public void init(int userId, long loginTime, SparseBooleanArray aiChatEnabledMap,
                     int[] blacks, int[] stars, int[] disturbs) {
        RelationshipModule relationship;
        synchronized (mLock) {
            ensureUser(userId);
            mLoginTime = loginTime;
            mAIChatEnabledMap.clear();
            if (aiChatEnabledMap != null) {
                for (int i = 0; i < aiChatEnabledMap.size(); i++) {
                    mAIChatEnabledMap.put(aiChatEnabledMap.keyAt(i), aiChatEnabledMap.valueAt(i));
                }
            }
            relationship = mRelationshipModule;
            mRecents.clear();
            mRecents.addAll(mDao.queryRecentConversations(0L));
            mTops.clear();
            mTops.addAll(mDao.queryConversationsTop());
            applyTopsLocked();
            mShownRecentCount = mRecentListCount;
        }
        relationship.syncBlackList(userId, blacks == null ? new int[0] : blacks);
        relationship.syncShieldList(userId, stars == null ? new int[0] : stars, disturbs == null ? new int[0] : disturbs);
        mTopModule.initUser(userId);
        mTopModule.requestConversationsTops(getContext());
        notifyRecentChanged(false);
        forceNotifyUnreadCount();
    }

    /**
     * Builds the database and the modules for a user; a different user first releases the old ones.
     * Must be called with mLock held.
     */
    private void ensureUser(int userId) {
        if (mDao != null && mUserId == userId) {
            return;
        }
        if (mDao != null) {
            releaseLocked();
        }
        Context context = getContext();
        mUserId = userId;
        mDao = new ChatDaoManager(context, userId);
        mRelationshipModule = new RelationshipModule(mDao);
        mMessageModule = new ConversationMessageModule(mDao, mDao, mDao, mAIChatEnabledMap);
        mGroupModule = new ChatGroupAttributesModule(context, new ChatGroupDAOManager(context, userId), userId);
        mGroupModule.init();
        mFamilyUserModule = new FamilyUserModule(mDao);
        mFamilyUserModule.init(userId);
        mMessageSender = new C2CMessageSender(userId, this);
        mSubscriptions.add(mRelationshipModule.subscribe(new RelationshipSubscriber()));
        mSubscriptions.add(mMessageModule.subscribe(new MessageSubscriber()));
        mSubscriptions.add(mGroupModule.subscribe(new GroupSubscriber()));
        mSubscriptions.add(mFamilyUserModule.subscribe(new FamilyUserSubscriber()));
        mSubscriptions.add(mTopModule.subscribe(new TopSubscriber()));
    }

    public void initGroupConversationMemberModule(int userId, FamilyEntity family) {
        FamilyUserModule module = mFamilyUserModule;
        Context context = getContext();
        if (module != null && family != null && context != null && userId == mUserId) {
            module.startFamilyUserSynchronize(context, userId, family, mFamilyUserModuleListener);
        }
    }

    public void release() {
        synchronized (mLock) {
            releaseLocked();
        }
    }

    private void releaseLocked() {
        for (Subscription subscription : mSubscriptions) {
            subscription.unsubscribe();
        }
        mSubscriptions.clear();
        if (mRelationshipModule != null) mRelationshipModule.release();
        if (mMessageModule != null) mMessageModule.release();
        if (mGroupModule != null) mGroupModule.release();
        if (mFamilyUserModule != null) mFamilyUserModule.release();
        mTopModule.release();
        if (mDao != null) mDao.destroy();
        mDao = null;
        mRelationshipModule = null;
        mMessageModule = null;
        mGroupModule = null;
        mFamilyUserModule = null;
        mMessageSender = null;
        mUserId = 0;
        mConversations.clear();
        mAIChatConversations.clear();
        mGroupConversations.clear();
        mRecents.clear();
        mTops.clear();
        mPausedUsers.clear();
        mPausedGroups.clear();
        mAtSeqs.clear();
    }

    //--------------------------------------------------------------------------------------------
    // received messages
    //--------------------------------------------------------------------------------------------

    @Override
    public void onNotify(Object sender, int eventId, Object... args) {
        if (args == null || args.length == 0) {
            return;
        }
        Object arg = args[0];
        if (arg instanceof PrivateAbstractMessage) {
            onReceivePrivateMessage((PrivateAbstractMessage) arg);
        } else if (arg instanceof AbsAIChatMessage) {
            onReceiveAIChatMessage((AbsAIChatMessage) arg);
        } else if (arg instanceof AbsGroupChatMessage) {
            onReceiveGroupMessage((AbsGroupChatMessage) arg);
        } else if (arg instanceof AbsGroupAttribute) {
            onReceiveGroupAttribute((AbsGroupAttribute) arg);
        } else if (arg instanceof FeedAbstractMessage) {
            onReceiveMoodMessage((FeedAbstractMessage) arg);
        }
    }

    /**
     * A message made on this device (for example from a level-up notice) that enters as if received.
     */
    public void onReceiveMessageByTransfer(PrivateAbstractMessage message) {
        if (message != null && message.isValid()) {
            onReceivePrivateMessage(message);
        }
    }

    private void onReceivePrivateMessage(PrivateAbstractMessage message) {
        ConversationMessageModule module = mMessageModule;
        BaseUserEntity sender = message.getSender();
        if (module == null || sender == null) {
            return;
        }
        message.setLoginTime(mLoginTime);
        if (module.updateByReceiveMessage(mLoginTime, message)) {
            ChatRecentInfo recent = updateRecent(sender, message, false);
            if (mNotificationListener != null && recent != null && !isInDisturbList(sender.getUserId())) {
                mNotificationListener.onReceivedNewMessage(recent, message);
            }
        }
    }

    private void onReceiveAIChatMessage(AbsAIChatMessage message) {
        ConversationMessageModule module = mMessageModule;
        BaseUserEntity sender = message.getSender();
        if (module == null || sender == null) {
            return;
        }
        if (module.updateByReceiveAIChatMessage(message) != 0) {
            ChatRecentInfo recent = updateRecent(sender, null, false);
            if (mNotificationListener != null && recent != null) {
                mNotificationListener.onReceivedNewAIChatMessage(recent, message);
            }
        }
    }

    private void onReceiveGroupMessage(final AbsGroupChatMessage message) {
        ConversationMessageModule module = mMessageModule;
        if (module == null) {
            return;
        }
        if (mManagerListener != null) {
            mManagerListener.provideFamilyGroupMessageFamily(message);
        }
        if (module.updateByReceiveGroupChatMessage(message, mLoginTime)) {
            String groupId = message.getGroupId();
            if (message.getSender() != null && message.getSender().getUserId() != mUserId && isAtSelf(message)) {
                synchronized (mLock) {
                    ArrayList<Long> seqs = mAtSeqs.get(groupId);
                    if (seqs == null) {
                        seqs = new ArrayList<>();
                        mAtSeqs.put(groupId, seqs);
                    }
                    seqs.add(message.getMesSeq());
                }
            }
            findChatGroup(message.getChatGroupType(), groupId, (success, chatGroup) -> {
                if (success && chatGroup != null) {
                    ChatRecentInfo recent = updateGroupRecent(chatGroup, message);
                    ChatGroupPersonalAttrsEntity personalAttrs = chatGroup.getPersonalAttrs();
                    if (mNotificationListener != null && recent != null) {
                        mNotificationListener.onReceivedNewGroupChatMessage(recent, personalAttrs.getSettings() != null && personalAttrs.getSettings().isDisturb(), message);
                    }
                }
            });
        }
    }

    private boolean isAtSelf(AbsGroupChatMessage message) {
        if (message instanceof GroupChatTextMessage) {
            List<AtUserEntity> atUsers = ((GroupChatTextMessage) message).getAtUserEntity();
            if (atUsers != null) {
                for (AtUserEntity atUser : atUsers) {
                    if (atUser != null && atUser.getUserId() == mUserId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void onReceiveGroupAttribute(AbsGroupAttribute attribute) {
        ChatGroupAttributesModule module = mGroupModule;
        if (module == null) {
            return;
        }
        if (attribute instanceof GroupBasicAttribute) {
            module.updateChatGroupAttributes((GroupBasicAttribute) attribute);
        } else if (attribute instanceof GroupSettingAttribute) {
            module.updateChatGroupAttributes((GroupSettingAttribute) attribute);
        } else if (attribute instanceof GroupNoticeAttribute) {
            module.updateChatGroupAttributes(mUserId, (GroupNoticeAttribute) attribute);
        }
    }

    private void onReceiveMoodMessage(FeedAbstractMessage message) {
        ChatDaoManager dao = mDao;
        if (dao != null && dao.insertMoodMessage(message)) {
            if (mNotificationListener != null) {
                mNotificationListener.onReceivedMoodMessage(message);
            }
            forceNotifyUnreadCount();
        }
    }

    public void onReceivedGroupUserSettingsChangedMessage(GroupChatUserRoleChangedMessage message) {
        ChatGroupAttributesModule module = mGroupModule;
        if (module != null && message != null) {
            module.updateChatGroupRole(message.getGroupType(), message.getGroupId(), message.getRole());
        }
    }

    /**
     * Runs the syncer of one IM group and stores what it brings back.
     */
    public void syncGroupMessages(final GroupMessageSyncer syncer) {
        final ConversationMessageModule module = mMessageModule;
        if (module == null || syncer == null) {
            return;
        }
        queryGroupByIMGroupId(syncer.getImGroupId(), attrs -> {
            if (attrs == null) {
                return;
            }
            final String groupId = attrs.getChatGroup().getGroupId();
            final ConversationMessageModule.GroupMessageSyncStatus status = module.startGroupMessageSync(mLoginTime, groupId);
            if (status == null) {
                return;
            }
            syncer.startSync(mGroupMessagePageSize, status.newestMessage, new GroupMessageSyncer.MessageSyncCallback() {
                @Override
                public void onSyncFinished(GroupMessageSyncer sync, List<GroupMessageSyncer.MessagePair<Object>> messagePairs) {
                    ArrayList<AbsGroupChatMessage> messages = new ArrayList<>();
                    for (GroupMessageSyncer.MessagePair<Object> pair : messagePairs) {
                        messages.add(pair.getMessage());
                    }
                    module.updateBySyncGroupMessage(groupId, mLoginTime, messages, true);
                    module.finishGroupMessageSync(status);
                    if (!messages.isEmpty()) {
                        updateGroupRecent(attrs, messages.get(messages.size() - 1));
                    }
                    sync.finishSync(messagePairs);
                }

                @Override
                public void onSyncFinishedWithoutAnyData(GroupMessageSyncer sync) {
                    module.finishGroupMessageSyncWithoutAnyAnyData(status);
                }
            });
        });
    }

    private void queryGroupByIMGroupId(String imGroupId, ChatGroupAttributesModule.ChatGroupAttributesQueryCallback callback) {
        ChatGroupAttributesModule module = mGroupModule;
        if (module != null) {
            module.queryChatGroupAttributesByIMGroupId(mLoginTime, imGroupId, callback);
        }
    }

    //--------------------------------------------------------------------------------------------
    // relationship
    //--------------------------------------------------------------------------------------------

    public boolean hasFriend(int userId) {
        RelationshipModule module = mRelationshipModule;
        return module != null && module.queryIsFriend(userId);
    }

    public ChatBaseUserEntity getFriend(int userId) {
        RelationshipModule module = mRelationshipModule;
        return module != null ? module.queryFriend(userId) : null;
    }

    public boolean isInBlacklist(int userId) {
        RelationshipModule module = mRelationshipModule;
        return module != null && module.queryIsInBlacklist(userId);
    }

    public boolean isInDisturbList(int userId) {
        RelationshipModule module = mRelationshipModule;
        return module != null && module.queryIsInDisturbList(userId);
    }

    public boolean isInShieldList(int userId) {
        RelationshipModule module = mRelationshipModule;
        return module != null && module.queryIsInShieldList(userId);
    }

    /**
     * A relation change reported by the server ({@link RelationShipEnum}): a user the current user
     * follows is a friend, any other relation is not.
     */
    public void callSyncPrivateFriend(Context context, BaseUserEntity user, int type) {
        RelationshipModule module = mRelationshipModule;
        if (module == null || user == null) {
            return;
        }
        if (type == RelationShipEnum.Followed.value || type == RelationShipEnum.FollowedAndBeFollowed.value) {
            module.appendFriend(toChatUser(user));
        } else {
            module.removeFriend(user.getUserId());
        }
    }

    /**
     * The relation known by the screen that asked is written to the local friend list.
     */
    public void callAsyncPrivateFriendLocal(Context context, BaseUserEntity user, int relation) {
        callSyncPrivateFriend(context, user, relation);
    }

    private static ChatBaseUserEntity toChatUser(BaseUserEntity user) {
        if (user instanceof ChatBaseUserEntity) {
            return (ChatBaseUserEntity) user;
        }
        return new ChatBaseUserEntity(user.toBaseJsonObject());
    }

    public void callSyncPrivateBlackAdd(int userId, boolean local) {
        RelationshipModule module = mRelationshipModule;
        if (module != null) {
            module.appendBlackList(userId);
        }
    }

    public void callSyncPrivateBlackRemove(int userId) {
        RelationshipModule module = mRelationshipModule;
        if (module != null) {
            module.removeBlackList(userId);
        }
    }

    public void callSyncPrivateBlacklist(int[] blacklist) {
        RelationshipModule module = mRelationshipModule;
        if (module != null) {
            module.syncBlackList(mUserId, blacklist == null ? new int[0] : blacklist);
        }
    }

    public void callSyncPrivateDisturbAdd(int userId, boolean local) {
        RelationshipModule module = mRelationshipModule;
        if (module != null) {
            module.appendDisturbList(userId);
        }
    }

    public void callSyncPrivateDisturbRemove(int userId) {
        RelationshipModule module = mRelationshipModule;
        if (module != null) {
            module.removeDisturbList(userId);
        }
    }

    public void callSyncPrivateShieldAdd(int userId, boolean local) {
        RelationshipModule module = mRelationshipModule;
        if (module != null) {
            module.appendShieldList(userId);
        }
    }

    public void callSyncPrivateShieldRemove(int userId) {
        RelationshipModule module = mRelationshipModule;
        if (module != null) {
            module.removeShieldList(userId);
        }
    }

    /**
     * The user has no relation any more: the recent conversation goes, its messages stay.
     */
    public void callSyncChatRemove(Context context, int userId) {
        ChatRecentInfo removed = null;
        synchronized (mLock) {
            Iterator<ChatRecentInfo> iterator = mRecents.iterator();
            while (iterator.hasNext()) {
                ChatRecentInfo info = iterator.next();
                if (info.getGroup() == null && info.getUserId() == userId) {
                    iterator.remove();
                    removed = info;
                }
            }
        }
        ChatDaoManager dao = mDao;
        if (removed != null && dao != null) {
            dao.deleteRecentConversationButKeepChatDetail(removed);
            notifyRecentChanged(false);
            forceNotifyUnreadCount();
        }
    }

    //--------------------------------------------------------------------------------------------
    // sending
    //--------------------------------------------------------------------------------------------

    public C2CMessageSender getMessageSender() {
        return mMessageSender;
    }

    public GroupMessageSender groupMessageSender(AbsChatGroupEntity group) {
        return new GroupMessageSender(mUserId, group.getGroupType(), group.getGroupId(), this);
    }

    public int getMessagePageSize() {
        return mMessagePageSize;
    }

    public int getGroupMessagePageSize() {
        return mGroupMessagePageSize;
    }

    public boolean isSending(int userId, PrivateAbstractMessage message) {
        return mMessageBackstageOperator.isSending(userId, message);
    }

    public boolean isSending(AbsGroupChatMessage message) {
        return mMessageBackstageOperator.isSending(message);
    }

    /**
     * Stores the message as sent by userId to the receiver and hands it to the sender thread; the
     * stored state follows the send through the callbacks.
     */
    public boolean callSendPrivateChatMessage(int userId, final BaseUserEntity receiver, PrivateAbstractMessage message,
                                              final MessageBackstageOperator.MessageSendCallback callback,
                                              PrivateAbstractMessage oldMessage) {
        if (receiver == null || message == null || userId != mUserId || mMessageModule == null) {
            return false;
        }
        mMessageBackstageOperator.sendPrivateChat(receiver, message, oldMessage, new PrivateSendCallback(callback));
        return true;
    }

    public boolean callMultiSendPrivateChatMessage(int userId, PrivateAbstractMessage message,
                                                   MessageBackstageOperator.MessageSendCallback callback,
                                                   BaseUserEntity... receivers) {
        if (message == null || receivers == null || receivers.length == 0 || userId != mUserId || mMessageModule == null) {
            return false;
        }
        mMessageBackstageOperator.sendPrivateChatMulti(message, new PrivateSendCallback(callback), receivers);
        return true;
    }

    /**
     * A message that is sent but kept by no conversation (follow notices, feed notices, ...).
     */
    public boolean callSendOverPrivateChatMessage(int userId, int receiverId, AbstractMessage message) {
        if (message == null || !message.isValid() || userId != mUserId) {
            return false;
        }
        mMessageBackstageOperator.sendOverPrivateChat(receiverId, message);
        return true;
    }

    public boolean callSendGroupChatMessage(AbsGroupChatMessage message, ChatGroupAttributes groupAttrs,
                                            final MessageBackstageOperator.MessageSendFamilyGroupCallback callback,
                                            AbsGroupChatMessage oldMessage) {
        if (message == null || groupAttrs == null || mMessageModule == null) {
            return false;
        }
        mMessageBackstageOperator.sendGroupChat(message, groupAttrs, oldMessage, new GroupSendCallback(callback));
        return true;
    }

    private final class PrivateSendCallback implements MessageBackstageOperator.MessageSendCallback {
        private final MessageBackstageOperator.MessageSendCallback mOuter;

        private PrivateSendCallback(MessageBackstageOperator.MessageSendCallback outer) {
            mOuter = outer;
        }

        @Override
        public boolean onSendStarted(BaseUserEntity targetUser, PrivateAbstractMessage message, PrivateAbstractMessage oldMessage) {
            ConversationMessageModule module = mMessageModule;
            boolean stored = module != null && module.updateBySendMessage(targetUser.getUserId(), mLoginTime, message, oldMessage);
            if (stored) {
                updateRecent(targetUser, message, true);
            }
            // The caller's callback hears of the start; the send goes on once the message is stored
            // (the CP invite, give and yacht callers answer false and wait for onSendFinished).
            if (mOuter != null) {
                mOuter.onSendStarted(targetUser, message, oldMessage);
            }
            return stored;
        }

        @Override
        public void onSendProcessing(BaseUserEntity targetUser, PrivateAbstractMessage message, PrivateAbstractMessage oldMessage) {
            if (mOuter != null) {
                mOuter.onSendProcessing(targetUser, message, oldMessage);
            }
        }

        @Override
        public void onSendFinished(BaseUserEntity targetUser, PrivateAbstractMessage message, PrivateAbstractMessage oldMessage) {
            ConversationMessageModule module = mMessageModule;
            if (module != null) {
                module.updateByMessageSendStatusUpdated(targetUser.getUserId(), message);
            }
            if (mOuter != null) {
                mOuter.onSendFinished(targetUser, message, oldMessage);
            }
        }
    }

    private final class GroupSendCallback implements MessageBackstageOperator.MessageSendFamilyGroupCallback {
        private final MessageBackstageOperator.MessageSendFamilyGroupCallback mOuter;

        private GroupSendCallback(MessageBackstageOperator.MessageSendFamilyGroupCallback outer) {
            mOuter = outer;
        }

        @Override
        public boolean onSendStarted(ChatGroupAttributes groupAttrs, AbsGroupChatMessage message, AbsGroupChatMessage oldMessage) {
            ConversationMessageModule module = mMessageModule;
            String groupId = groupAttrs.getChatGroup().getGroupId();
            boolean stored = module != null && module.updateBySendGroupMessage(groupId, mLoginTime, message, oldMessage);
            if (stored) {
                updateGroupRecent(groupAttrs, message);
            }
            if (mOuter != null) {
                return mOuter.onSendStarted(groupAttrs, message, oldMessage) && stored;
            }
            return stored;
        }

        @Override
        public void onSendProcessing(ChatGroupAttributes groupAttrs, AbsGroupChatMessage message, AbsGroupChatMessage oldMessage) {
            if (mOuter != null) {
                mOuter.onSendProcessing(groupAttrs, message, oldMessage);
            }
        }

        @Override
        public void onSendFinished(ChatGroupAttributes groupAttrs, int code, AbsGroupChatMessage message,
                                   long oldMessageSeq, long oldMessageSeqExt, AbsGroupChatMessage oldMessage) {
            ConversationMessageModule module = mMessageModule;
            if (module != null) {
                module.updateByGroupMessageSendStatusUpdated(groupAttrs.getChatGroup().getGroupId(), message, oldMessageSeq, oldMessageSeqExt);
            }
            if (code != 0 && mManagerListener != null) {
                mManagerListener.onSendGroupGroupMessageFailed(groupAttrs.getChatGroup(), code);
            }
            if (mOuter != null) {
                mOuter.onSendFinished(groupAttrs, code, message, oldMessageSeq, oldMessageSeqExt, oldMessage);
            }
        }
    }

    /**
     * An AI chat message sent by the user is stored in that AI's conversation.
     */
    public boolean processSentAIChatMessage(BaseUserEntity target, AbsAIChatMessage message) {
        ConversationMessageModule module = mMessageModule;
        if (module == null || target == null || message == null) {
            return false;
        }
        boolean inserted = module.updateBySendAIChatMessage(target.getUserId(), message);
        if (inserted) {
            updateRecent(target, null, true);
        }
        return inserted;
    }

    public void callUpdateAI2ChatMessage(BaseUserEntity target, AbsAIChatMessage message, BaseUserEntity self) {
        ConversationMessageModule module = mMessageModule;
        if (module != null && target != null && message != null) {
            module.updateByUpdateAIChatMessage(target.getUserId(), message);
        }
    }

    public void callDeleteAIChatMessage(BaseUserEntity target, AbsAIChatMessage message, BaseUserEntity self) {
        ConversationMessageModule module = mMessageModule;
        if (module != null && target != null && message != null) {
            module.updateByDeleteAIChatMessage(target.getUserId(), message);
        }
    }

    public void callDeleteMessage(BaseUserEntity target, PrivateAbstractMessage message, BaseUserEntity self) {
        ConversationMessageModule module = mMessageModule;
        if (module != null && target != null && message != null) {
            module.updateByDeleteMessage(target.getUserId(), message);
        }
    }

    /**
     * Asks the manager's listener to remove the message from the IM cloud first; succeed runs the
     * local delete, failed tells the user.
     */
    public void preDeleteGroupMessage(AbsGroupChatMessage message, AbsChatGroupEntity chatGroup,
                                      Runnable succeedAction, Runnable failedAction) {
        if (mManagerListener != null) {
            mManagerListener.onFamilyGroupMessageDeleted(message, chatGroup, succeedAction, failedAction);
        } else if (succeedAction != null) {
            succeedAction.run();
        }
    }

    public void callDeleteGroupMessage(AbsGroupChatMessage message, AbsChatGroupEntity chatGroup) {
        ConversationMessageModule module = mMessageModule;
        if (module != null && message != null && chatGroup != null) {
            module.updateGroupByDeleteMessage(chatGroup.getGroupId(), message);
        }
    }

    public void callUpdateGroupMessageRawdata(AbsChatGroupEntity chatGroup, AbsGroupChatMessage message) {
        ConversationMessageModule module = mMessageModule;
        if (module != null && message != null && chatGroup != null) {
            module.updateGroupMessageRawData(chatGroup.getGroupId(), message);
        }
    }

    public void updateSingerDuelInviteStatus(BaseUserEntity self, BaseUserEntity target, long sendTime, String inviteId, int status) {
        ConversationMessageModule module = mMessageModule;
        if (module != null) {
            module.updateSingerDuelInviteStatus(self, target, sendTime, inviteId, status);
        }
    }

    //--------------------------------------------------------------------------------------------
    // queries
    //--------------------------------------------------------------------------------------------

    /**
     * The newest page of the chat, reaching back to the first unread message when that is older.
     */
    public List<PrivateAbstractMessage> queryNewestMessages(int firstUnreadMessageId, int pageSize, BaseUserEntity target, BaseUserEntity self) {
        ConversationMessageModule module = mMessageModule;
        if (module == null) {
            return new ArrayList<>();
        }
        return module.queryNewestMessages(mLoginTime, self, target, firstUnreadMessageId, pageSize);
    }

    public List<PrivateAbstractMessage> queryMoreMessages(long startTime, int pageSize, BaseUserEntity target, BaseUserEntity self) {
        ConversationMessageModule module = mMessageModule;
        if (module == null) {
            return new ArrayList<>();
        }
        return module.queryMoreMessages(mLoginTime, self, target, startTime, pageSize);
    }

    public List<PrivateAbstractMessage> queryMessagesBetween(long startTime, long endTime, BaseUserEntity target, BaseUserEntity self) {
        ConversationMessageModule module = mMessageModule;
        if (module == null) {
            return new ArrayList<>();
        }
        return module.queryMessagesBetween(mLoginTime, self, target, startTime, endTime);
    }

    /**
     * The newest page of the AI chat, reaching back to the first unread message when that is older.
     */
    public List<AbsAIChatMessage> queryNewestAIChatMessages(int firstUnreadMessageId, int pageSize, BaseUserEntity target) {
        ConversationMessageModule module = mMessageModule;
        if (module == null) {
            return new ArrayList<>();
        }
        return module.queryNewestAIChatMessages(target, firstUnreadMessageId, pageSize);
    }

    public List<AbsAIChatMessage> queryMoreAIChatMessages(AbsAIChatMessage lastMessage, int pageSize, BaseUserEntity target) {
        ConversationMessageModule module = mMessageModule;
        if (module == null) {
            return new ArrayList<>();
        }
        return module.queryMoreAIChatMessages(target, lastMessage, pageSize);
    }

    public ArrayList<AbsGroupChatMessage> queryGroupNewestMessages(long seq, long seqExt, int pageSize, String groupId) {
        ConversationMessageModule module = mMessageModule;
        if (module == null) {
            return new ArrayList<>();
        }
        return module.queryGroupNewestMessages(mLoginTime, groupId, seq, seqExt, pageSize);
    }

    public ArrayList<AbsGroupChatMessage> queryGroupMoreMessages(long seq, long seqExt, int pageSize, String groupId) {
        ConversationMessageModule module = mMessageModule;
        if (module == null) {
            return new ArrayList<>();
        }
        return module.queryGroupMoreMessages(mLoginTime, groupId, seq, seqExt, pageSize);
    }

    public ArrayList<AbsGroupChatMessage> queryGroupMessagesBetween(long startSeq, long startSeqExt, long endSeq, long endSeqExt, String groupId) {
        ConversationMessageModule module = mMessageModule;
        if (module == null) {
            return new ArrayList<>();
        }
        return module.queryGroupMessagesBetween(mLoginTime, groupId, startSeq, endSeq, startSeqExt, endSeqExt);
    }

    /**
     * The sequences of the group's unread messages that name the user, oldest first.
     */
    public ArrayList<Long> getSomeoneAtSeq(String groupId) {
        synchronized (mLock) {
            ArrayList<Long> seqs = mAtSeqs.get(groupId);
            return seqs == null ? new ArrayList<>() : new ArrayList<>(seqs);
        }
    }

    public void updateConversationMessagesReadStatus(int userId, PrivateAbstractMessage.ReadStatus oldStatus, PrivateAbstractMessage.ReadStatus newStatus) {
        ConversationMessageModule module = mMessageModule;
        if (module != null) {
            module.updateConversationMessagesUnreadStatus(userId, oldStatus, newStatus);
        }
    }

    public void updateAIChatConversationMessagesReadStatus(int userId, PrivateAbstractMessage.ReadStatus oldStatus, PrivateAbstractMessage.ReadStatus newStatus) {
        ConversationMessageModule module = mMessageModule;
        if (module != null) {
            module.updateAIChatConversationMessagesUnreadStatus(userId, oldStatus, newStatus);
        }
    }

    public void updateGroupConversationMessagesReadStatus(String groupId, int oldStatus, int newStatus) {
        ConversationMessageModule module = mMessageModule;
        if (module != null) {
            module.updateGroupConversationMessagesUnreadStatus(groupId, oldStatus, newStatus);
        }
        synchronized (mLock) {
            mAtSeqs.remove(groupId);
        }
    }

    public RecentExtraInfo catchRecentConversationExtraInfo(BaseUserEntity target) {
        ChatRecentInfo recent = target == null ? null : findRecent(target.getUserId(), null);
        String extra = recent == null ? null : recent.getExtra();
        return TextUtils.isEmpty(extra) ? null : RecentExtInfoUtil.toRecentExtraInfo(extra);
    }

    public List<FeedLikeInfo> queryMoodLikeMessages(int count) {
        ChatDaoManager dao = mDao;
        return dao == null ? new ArrayList<>() : dao.queryMoodLikeMessages(count);
    }

    public List<FeedChorusInfo> queryMoodChorusMessages(int count) {
        ChatDaoManager dao = mDao;
        return dao == null ? new ArrayList<>() : dao.queryMoodChorusMessages(count);
    }

    public List<FeedCommentInfo> queryMoodCommentMessages(int count) {
        ChatDaoManager dao = mDao;
        return dao == null ? new ArrayList<>() : dao.queryMoodCommentMessages(count);
    }

    public List<FeedGiftsInfo> queryMoodGiftMessage(int count) {
        ChatDaoManager dao = mDao;
        return dao == null ? new ArrayList<>() : dao.queryMoodGiftMessage(count);
    }

    public void deleteExceedMaxFeedGifts() {
        ChatDaoManager dao = mDao;
        if (dao != null) {
            dao.cleanupMoodGiftsDataTable(MAX_FEED_MESSAGE_COUNT);
            dao.cleanupMoodUserDataTable();
        }
    }

    public void deleteExceedMaxFeedChorus() {
        ChatDaoManager dao = mDao;
        if (dao != null) {
            dao.cleanupMoodChorusDataTable(MAX_FEED_MESSAGE_COUNT);
            dao.cleanupMoodUserDataTable();
        }
    }

    /**
     * The private conversations with friends, newest first.
     */
    public ArrayList<ChatRecentInfo> queryFriendRecentConversations() {
        ArrayList<ChatRecentInfo> list = new ArrayList<>();
        synchronized (mLock) {
            for (ChatRecentInfo info : mRecents) {
                if (info.getGroup() == null && hasFriend(info.getUserId())) {
                    list.add(info.copy());
                }
            }
        }
        Collections.sort(list, new ChatRecentInfo.LastUpdateTimeDesSortComparator());
        return list;
    }

    //--------------------------------------------------------------------------------------------
    // conversations
    //--------------------------------------------------------------------------------------------

    public Conversation getOrCreateConversation(BaseUserEntity target) {
        synchronized (mLock) {
            Conversation conversation = mConversations.get(target.getUserId());
            if (conversation == null) {
                conversation = new Conversation(target, this);
                mConversations.put(target.getUserId(), conversation);
            }
            conversation.addReferenceCount();
            return conversation;
        }
    }

    /**
     * The open conversation with a user (the id as text), or null; selfUserId must be the
     * logged-in user.
     */
    public Conversation get(String userId, int selfUserId) {
        if (TextUtils.isEmpty(userId) || !TextUtils.isDigitsOnly(userId.startsWith("-") ? userId.substring(1) : userId)) {
            return null;
        }
        return get(Integer.parseInt(userId), selfUserId);
    }

    private Conversation get(int userId, int selfUserId) {
        synchronized (mLock) {
            return selfUserId == mUserId ? mConversations.get(userId) : null;
        }
    }

    public void destroyConversation(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        synchronized (mLock) {
            if (conversation.removeReferenceCount() <= 0 && mConversations.get(conversation.getTargetUserId()) == conversation) {
                mConversations.remove(conversation.getTargetUserId());
            }
        }
    }

    /**
     * Also keeps the messages the screen confirmed with the server (trusted) in the database.
     */
    public void destroyConversation(Conversation conversation, List<PrivateAbstractMessage> trustedMessages) {
        ConversationMessageModule module = mMessageModule;
        if (module != null && conversation != null && trustedMessages != null && !trustedMessages.isEmpty()) {
            module.mergeTrustedMessages(conversation.getTargetUserId(), mLoginTime, trustedMessages,
                    new PrivateChatConversationMessageDAO.MessageMergeCallback() {
                        @Override
                        public boolean needCancel() {
                            return false;
                        }
                    });
        }
        destroyConversation(conversation);
    }

    public boolean isAIChatEnabled(int userId) {
        synchronized (mLock) {
            return mAIChatEnabledMap.get(userId, false);
        }
    }

    public AIChatConversation getOrCreateAIChatConversation(BaseUserEntity target, int oneTimeCost, int remainFreeCount) {
        synchronized (mLock) {
            AIChatConversation conversation = mAIChatConversations.get(target.getUserId());
            if (conversation == null) {
                conversation = new AIChatConversation(target, this, oneTimeCost, remainFreeCount);
                mAIChatConversations.put(target.getUserId(), conversation);
            } else {
                conversation.updateOneTimeCost(oneTimeCost);
                conversation.updateRemainFreeCount(remainFreeCount);
            }
            conversation.addReferenceCount();
            return conversation;
        }
    }

    public AIChatConversation getOrCreateAI2ChatConversation(BaseUserEntity target) {
        synchronized (mLock) {
            AIChatConversation conversation = mAIChatConversations.get(target.getUserId());
            if (conversation == null) {
                conversation = new AIChatConversation(target, this, 0, 0);
                mAIChatConversations.put(target.getUserId(), conversation);
            }
            conversation.addReferenceCount();
            return conversation;
        }
    }

    public void destroyAIChatConversation(AIChatConversation conversation) {
        if (conversation == null) {
            return;
        }
        synchronized (mLock) {
            if (conversation.removeReferenceCount() <= 0 && mAIChatConversations.get(conversation.getTargetUserId()) == conversation) {
                mAIChatConversations.remove(conversation.getTargetUserId());
            }
        }
    }

    /**
     * Puts the AI chat entry in the recent list when it is not there yet.
     */
    public void initialAIChatRecentConversation() {
        ChatBaseUserEntity ai = getFriend(IMConstant.UserID.aiChat);
        if (ai != null && findRecent(ai.getUserId(), null) == null) {
            updateRecent(ai, null, true);
        }
    }

    public void getOrCreateGroupConversation(String groupId, int groupType, final GetOrCreateGroupConversationCallback callback) {
        if (TextUtils.isEmpty(groupId)) {
            if (callback != null) {
                callback.onGetOrCreateGroupConversationError();
            }
            return;
        }
        findChatGroup(groupType, groupId, (success, chatGroup) -> {
            if (callback == null) {
                return;
            }
            if (!success || chatGroup == null) {
                callback.onGetOrCreateGroupConversationFailed(0, "group not found");
                return;
            }
            ConversationGroup conversation;
            synchronized (mLock) {
                conversation = mGroupConversations.get(groupId);
                if (conversation == null) {
                    conversation = new ConversationGroup(chatGroup, IMManagerPartyExtChat.this);
                    mGroupConversations.put(groupId, conversation);
                }
                conversation.addReferenceCount();
            }
            callback.onGetOrCreateGroupConversationSucceed(conversation);
        });
    }

    public ConversationGroup get(String groupId) {
        synchronized (mLock) {
            return mGroupConversations.get(groupId);
        }
    }

    public void destroyGroupConversation(ChatGroupAttributes target) {
        if (target == null) {
            return;
        }
        String groupId = target.getChatGroup().getGroupId();
        synchronized (mLock) {
            ConversationGroup conversation = mGroupConversations.get(groupId);
            if (conversation != null && conversation.removeReferenceCount() <= 0) {
                mGroupConversations.remove(groupId);
            }
        }
    }

    public void destroyGroupConversation(ConversationGroup conversation, List<AbsGroupChatMessage> trustedMessages) {
        ConversationMessageModule module = mMessageModule;
        if (conversation == null) {
            return;
        }
        if (module != null && trustedMessages != null && !trustedMessages.isEmpty()) {
            module.mergeGroupTrustedMessages(conversation.getTarget().getChatGroup().getGroupId(), mLoginTime, trustedMessages, () -> false);
        }
        destroyGroupConversation(conversation.getTarget());
    }

    /**
     * The group's attributes from memory, the database or the server.
     */
    public void findChatGroup(int groupType, String groupId, final GroupProvideCallback callback) {
        ChatGroupAttributesModule module = mGroupModule;
        if (module == null || TextUtils.isEmpty(groupId)) {
            if (callback != null) {
                callback.onProvideGroup(false, null);
            }
            return;
        }
        module.queryChatGroupAttributes(mLoginTime, mUserId, groupType, groupId, attributes -> {
            if (callback != null) {
                callback.onProvideGroup(attributes != null, attributes);
            }
        });
    }

    public void callSyncChatGroupAttributes(AbsChatGroupEntity chatGroup, ChatGroupPersonalAttrsEntity personalAttrs) {
        ChatGroupAttributesModule module = mGroupModule;
        if (module != null && chatGroup != null && personalAttrs != null) {
            module.insertOrUpdateChatGroupAttributes(new ChatGroupAttributes(mLoginTime, chatGroup, personalAttrs));
        }
    }

    public void updateGroupNoticeHasRead(int groupType, String groupId) {
        ChatGroupAttributesModule module = mGroupModule;
        if (module != null) {
            module.updateChatGroupNoticeHasRead(groupType, groupId);
        }
    }

    public void callDisturbGroup(int groupType, String groupId, boolean disturb, long updateTime) {
        ChatGroupAttributesModule module = mGroupModule;
        if (module != null) {
            module.updateChatGroupDisturb(groupType, groupId, disturb, updateTime);
        }
    }

    /**
     * The user left the family: its group goes from the recent list and the group store, and the
     * IM history of the group is cleared.
     */
    public void callSyncLeaveFamilyChatGroupBecauseLeaveFamily(int groupType, String groupId, long time) {
        ChatGroupAttributesModule module = mGroupModule;
        if (module == null || TextUtils.isEmpty(groupId)) {
            return;
        }
        ChatGroupAttributes removed = module.deleteChatGroupAttributes(groupId, groupType);
        ChatRecentInfo recent = findRecent(0, groupId);
        if (recent != null) {
            synchronized (mLock) {
                mRecents.remove(recent);
            }
            ChatDaoManager dao = mDao;
            if (dao != null) {
                dao.deleteRecentConversation(recent);
            }
            notifyRecentChanged(false);
            forceNotifyUnreadCount();
        }
        if (removed != null && mManagerListener != null) {
            mManagerListener.onFamilyGroupConversationDeleted(removed.getChatGroup(), null, null);
        }
    }

    public void callSyncFamilyGroupChatConversationFamilyInformation(FamilyEntity family) {
        ChatGroupAttributesModule module = mGroupModule;
        if (module != null && family != null) {
            module.updateChatGroupFamilyInformation(family);
        }
    }

    public void initFamilyGroupMembers(FamilyEntity family) {
        FamilyUserModule module = mFamilyUserModule;
        Context context = getContext();
        if (module != null && family != null && context != null) {
            module.initFamilyMembers(context, family, mFamilyUserModuleListener);
        }
    }

    public void destroyFamilyGroupMembers(FamilyEntity family) {
        FamilyUserModule module = mFamilyUserModule;
        if (module != null && family != null) {
            module.destroyFamilyMembers(family.getGroupId());
        }
    }

    public void updateFamilyUser(List<GroupUserEntity> users, FamilyEntity family) {
        FamilyUserModule module = mFamilyUserModule;
        if (module != null && family != null && users != null) {
            module.updateGroupUserList(family, new ArrayList<>(users));
        }
    }

    //--------------------------------------------------------------------------------------------
    // unread counts
    //--------------------------------------------------------------------------------------------

    /**
     * While a conversation is open its messages do not count as unread.
     */
    public void callPauseUnreadCount(int userId) {
        ChatRecentInfo recent;
        synchronized (mLock) {
            mPausedUsers.put(userId, true);
            recent = findRecentLocked(userId, null);
            if (recent != null) {
                recent.setUnreadCount(0);
            }
        }
        if (recent != null) {
            persistRecent(recent);
        }
        forceNotifyUnreadCount();
    }

    public void callResumeUnreadCount(int userId) {
        synchronized (mLock) {
            mPausedUsers.delete(userId);
        }
    }

    public void callPauseChatFamilyGroupUnreadCount(AbsChatGroupEntity chatGroup) {
        if (chatGroup == null) {
            return;
        }
        ChatRecentInfo recent;
        synchronized (mLock) {
            if (!mPausedGroups.contains(chatGroup.getGroupId())) {
                mPausedGroups.add(chatGroup.getGroupId());
            }
            recent = findRecentLocked(0, chatGroup.getGroupId());
            if (recent != null) {
                recent.setUnreadCount(0);
            }
        }
        if (recent != null) {
            persistRecent(recent);
        }
        if (mManagerListener != null) {
            mManagerListener.onFamilyGroupUnreadCountPaused(chatGroup);
        }
        forceNotifyUnreadCount();
    }

    public void callResumeChatFamilyGroupUnreadCount(AbsChatGroupEntity chatGroup) {
        if (chatGroup == null) {
            return;
        }
        synchronized (mLock) {
            mPausedGroups.remove(chatGroup.getGroupId());
        }
        if (mManagerListener != null) {
            mManagerListener.onFamilyGroupUnreadCountResumed(chatGroup);
        }
    }

    /**
     * Sends the current unread counts to every unread count listener on the main thread.
     */
    public void forceNotifyUnreadCount() {
        long friends = 0;
        long strangers = 0;
        synchronized (mLock) {
            for (ChatRecentInfo info : mRecents) {
                if (isStrangerLocked(info)) {
                    strangers += info.getUnreadCount();
                } else if (info.getGroup() == null || !isGroupDisturb(info)) {
                    friends += info.getUnreadCount();
                }
            }
        }
        ChatDaoManager dao = mDao;
        final long comment = dao == null ? 0 : dao.queryMoodCommentMessageUnreadCount();
        final long like = dao == null ? 0 : dao.queryMoodLikeMessageUnreadCount();
        final long chorus = dao == null ? 0 : dao.queryMoodChorusMessageUnreadCount();
        final long gift = dao == null ? 0 : dao.queryMoodGiftMessageUnreadCount();
        final long version = TimeFormat.getServerTimeMillisByLocal();
        final long friendCount = friends;
        final long strangerCount = strangers;
        mMainHandler.post(() -> {
            for (IRemindChatMessageCountListener listener : mRemindListeners) {
                listener.onExtChatNotifyOfUnreadChatMessageCountChanged(version, friendCount, strangerCount,
                        comment, like, chorus, gift, 0);
            }
            for (ICallbackRecentListener listener : mRecentListeners) {
                listener.onMoodMessageUnreadCountChanged((int) comment, (int) gift, (int) chorus, 0, (int) like);
            }
        });
    }

    private static boolean isGroupDisturb(ChatRecentInfo info) {
        ChatGroupPersonalAttrsEntity attrs = info.getGroupPersonalAttrs();
        return attrs != null && attrs.getSettings() != null && attrs.getSettings().isDisturb();
    }

    public void add(IRemindChatMessageCountListener listener) {
        if (listener != null && !mRemindListeners.contains(listener)) {
            mRemindListeners.add(listener);
        }
    }

    public void remove(IRemindChatMessageCountListener listener) {
        mRemindListeners.remove(listener);
    }

    public void add(IRequestFriendListener listener) {
        if (listener != null && !mRequestFriendListeners.contains(listener)) {
            mRequestFriendListeners.add(listener);
        }
    }

    public void remove(IRequestFriendListener listener) {
        mRequestFriendListeners.remove(listener);
    }

    //--------------------------------------------------------------------------------------------
    // recent conversations
    //--------------------------------------------------------------------------------------------

    public void addRecentConversationListener(final ICallbackRecentListener listener) {
        if (listener == null || mRecentListeners.contains(listener)) {
            return;
        }
        mRecentListeners.add(listener);
        final long taskId;
        final List<ChatRecentInfo> list;
        final boolean canLoadMore;
        synchronized (mLock) {
            taskId = mRecentTaskId;
            list = buildRecentListLocked(listener.getConversationListType());
            canLoadMore = list.size() >= mShownRecentCount;
        }
        mMainHandler.post(() -> listener.onCallback(taskId, mRecentConversationsSyncSucceed, 0L, list.size(), canLoadMore, list));
    }

    public void removeRecentConversationListener(ICallbackRecentListener listener) {
        mRecentListeners.remove(listener);
    }

    /**
     * Merges the recent conversations that the server gave into the local list.
     */
    public void mergeRecentConversations(boolean hasData, List<ChatRecentInfo> recents) {
        if (!hasData || recents == null || recents.isEmpty()) {
            final boolean canLoadMore;
            synchronized (mLock) {
                canLoadMore = mRecents.size() > mShownRecentCount;
            }
            mMainHandler.post(() -> {
                for (ICallbackRecentListener listener : mRecentListeners) {
                    listener.onMergedWithoutDataChange(canLoadMore, true);
                }
            });
            return;
        }
        ChatDaoManager dao = mDao;
        synchronized (mLock) {
            for (ChatRecentInfo info : recents) {
                ChatRecentInfo local = findRecentLocked(info.getGroup() == null ? info.getUserId() : 0,
                        info.getGroup() == null ? null : info.getGroup().getGroupId());
                if (local != null) {
                    mRecents.remove(local);
                }
                mRecents.add(info);
            }
            applyTopsLocked();
        }
        if (dao != null) {
            for (ChatRecentInfo info : recents) {
                dao.updateOrInsertRecentConversation(info);
            }
        }
        mRecentConversationsSyncSucceed = true;
        mRecentConversationSyncedTime = TimeFormat.getServerTimeMillisByLocal();
        if (mManagerListener != null) {
            mManagerListener.onRecentConversationSyncStatusChanged(mRecentConversationSyncedTime, true);
        }
        notifyRecentChanged(false);
        forceNotifyUnreadCount();
    }

    public void loadMoreRecentConversations() {
        final long taskId;
        synchronized (mLock) {
            mShownRecentCount += mRecentListCount;
            taskId = ++mRecentTaskId;
        }
        for (final ICallbackRecentListener listener : mRecentListeners) {
            final List<ChatRecentInfo> list;
            final boolean canLoadMore;
            synchronized (mLock) {
                list = buildRecentListLocked(listener.getConversationListType());
                canLoadMore = list.size() >= mShownRecentCount;
            }
            mMainHandler.post(() -> listener.onLoadMore(taskId, false, 0L, list.size(), canLoadMore, list));
        }
    }

    public void deleteChatRecent(Context context, ChatRecentInfo recent) {
        if (recent == null) {
            return;
        }
        ChatRecentInfo local = findRecent(recent.getGroup() == null ? recent.getUserId() : 0,
                recent.getGroup() == null ? null : recent.getGroup().getGroupId());
        if (local == null) {
            return;
        }
        synchronized (mLock) {
            mRecents.remove(local);
        }
        ChatDaoManager dao = mDao;
        if (dao != null) {
            dao.deleteRecentConversation(local);
        }
        if (local.getGroup() != null && mManagerListener != null) {
            mManagerListener.onFamilyGroupConversationDeleted(local.getGroup(), null, null);
        }
        notifyRecentChanged(false);
        forceNotifyUnreadCount();
    }

    /**
     * The friend list could not be synchronized, so the list could not tell friends from
     * strangers: the synchronization starts again.
     */
    public void processRecentConversationFailedByFriendshipSynchronize() {
        RelationshipModule module = mRelationshipModule;
        Context context = getContext();
        if (module == null || context == null) {
            return;
        }
        mMainHandler.post(() -> {
            for (ICallbackRecentListener listener : mRecentListeners) {
                listener.onReloading();
            }
        });
        module.startRelationshipSynchronize(context, mUserId);
    }

    private ChatRecentInfo findRecent(int userId, String groupId) {
        synchronized (mLock) {
            return findRecentLocked(userId, groupId);
        }
    }

    private ChatRecentInfo findRecentLocked(int userId, String groupId) {
        for (ChatRecentInfo info : mRecents) {
            if (groupId != null) {
                if (info.getGroup() != null && TextUtils.equals(groupId, info.getGroup().getGroupId())) {
                    return info;
                }
            } else if (info.getGroup() == null && info.getUserId() == userId) {
                return info;
            }
        }
        return null;
    }

    private boolean isStrangerLocked(ChatRecentInfo info) {
        if (info.getGroup() != null) {
            return false;
        }
        int userId = info.getUserId();
        return userId > 0 && !hasFriend(userId);
    }

    /**
     * The list of one type: NORMAL holds friends, system users and groups, plus one entry that
     * stands for all strangers; STRANGER holds the strangers. Pinned ones first, then newest first.
     */
    private List<ChatRecentInfo> buildRecentListLocked(int listType) {
        ArrayList<ChatRecentInfo> list = new ArrayList<>();
        ChatRecentInfo strangers = null;
        int strangersUnread = 0;
        ArrayList<ChatRecentInfo> sorted = new ArrayList<>(mRecents);
        Collections.sort(sorted, new ChatRecentInfo.LastUpdateTimeDesSortComparator());
        for (ChatRecentInfo info : sorted) {
            boolean stranger = isStrangerLocked(info);
            if (listType == IMConstant.ConversationListType.STRANGER) {
                if (stranger) {
                    list.add(info.copy());
                }
            } else if (stranger) {
                strangersUnread += info.getUnreadCount();
                if (strangers == null) {
                    strangers = info.copy();
                    strangers.setConversationType(2);
                }
            } else {
                list.add(info.copy());
            }
        }
        if (strangers != null) {
            strangers.setUnreadCount(strangersUnread);
            list.add(strangers);
            Collections.sort(list, new ChatRecentInfo.LastUpdateTimeDesSortComparator());
        }
        ArrayList<ChatRecentInfo> result = new ArrayList<>();
        for (ChatRecentInfo info : list) {
            if (info.isTop()) {
                result.add(info);
            }
        }
        for (ChatRecentInfo info : list) {
            if (!info.isTop()) {
                result.add(info);
            }
        }
        return result.size() > mShownRecentCount ? new ArrayList<>(result.subList(0, mShownRecentCount)) : result;
    }

    private void notifyRecentChanged(final boolean sticky) {
        final long taskId;
        synchronized (mLock) {
            taskId = ++mRecentTaskId;
        }
        for (final ICallbackRecentListener listener : mRecentListeners) {
            final List<ChatRecentInfo> list;
            final boolean canLoadMore;
            synchronized (mLock) {
                list = buildRecentListLocked(listener.getConversationListType());
                canLoadMore = list.size() >= mShownRecentCount;
            }
            mMainHandler.post(() -> listener.onCallback(taskId, sticky || mRecentConversationsSyncSucceed, 0L, list.size(), canLoadMore, list));
        }
    }

    /**
     * Moves the private conversation with user to the top with the given last message (null for an
     * AI chat entry), counting it unread when received outside the open conversation.
     */
    private ChatRecentInfo updateRecent(BaseUserEntity user, PrivateAbstractMessage message, boolean isSend) {
        if (user == null) {
            return null;
        }
        final ChatRecentInfo recent;
        final boolean inserted;
        final int unread;
        synchronized (mLock) {
            ChatRecentInfo local = findRecentLocked(user.getUserId(), null);
            inserted = local == null;
            if (local == null) {
                local = new ChatRecentInfo(user);
                mRecents.add(local);
            }
            local.setNickname(user.getNickname());
            local.setAvatar(user.getPortrait());
            if (message != null) {
                local.setAbstractMessage(message);
                local.setLastMsgTime(message.getSendTime());
                local.setLastMsgStatus(message.getStatus());
                local.setLastMsgSysTag(message.getSysTag());
                local.updateRecentConversationExtra(message, isSend, true);
            } else {
                local.setLastMsgTime(TimeFormat.getServerTimeMillisByLocal());
            }
            if (!isSend && !mPausedUsers.get(user.getUserId(), false) && local.isNeedAutoIncreaseUnreadCount()) {
                local.setUnreadCount(local.getUnreadCount() + 1);
            }
            applyTopsLocked();
            recent = local;
            unread = local.getUnreadCount();
        }
        persistRecent(recent);
        final boolean friend = hasFriend(user.getUserId());
        if (friend) {
            final ChatRecentInfo copy = recent.copy();
            mMainHandler.post(() -> {
                for (ICallbackRecentListener listener : mRecentListeners) {
                    if (inserted) {
                        listener.onFriendRecentConversationInserted(copy, unread);
                    } else {
                        listener.onFriendRecentConversationMoveToTop(copy, unread);
                    }
                }
            });
        }
        notifyRecentChanged(false);
        forceNotifyUnreadCount();
        return recent;
    }

    private ChatRecentInfo updateGroupRecent(ChatGroupAttributes attrs, AbsGroupChatMessage message) {
        final ChatRecentInfo recent;
        synchronized (mLock) {
            String groupId = attrs.getChatGroup().getGroupId();
            ChatRecentInfo local = findRecentLocked(0, groupId);
            if (local == null) {
                local = new ChatRecentInfo(attrs);
                mRecents.add(local);
            }
            if (message != null) {
                local.setAbstractMessage(message);
                local.setLastMsgTime(message.getSendTime());
                local.setLastMsgStatus(message.getStatus());
                boolean self = message.getSender() != null && message.getSender().getUserId() == mUserId;
                if (!self && !mPausedGroups.contains(groupId) && local.isNeedAutoIncreaseUnreadCount()) {
                    local.setUnreadCount(local.getUnreadCount() + 1);
                }
            }
            applyTopsLocked();
            recent = local;
        }
        persistRecent(recent);
        notifyRecentChanged(false);
        forceNotifyUnreadCount();
        return recent;
    }

    private void persistRecent(ChatRecentInfo recent) {
        ChatDaoManager dao = mDao;
        if (dao != null) {
            dao.updateOrInsertRecentConversation(recent);
        }
    }

    //--------------------------------------------------------------------------------------------
    // drafts
    //--------------------------------------------------------------------------------------------

    public ChatDraftEntity getDraftText(BaseUserEntity user, AbsChatGroupEntity group) {
        ChatRecentInfo recent = group != null ? findRecent(0, group.getGroupId())
                : user != null ? findRecent(user.getUserId(), null) : null;
        if (recent == null || TextUtils.isEmpty(recent.getExtra())) {
            return null;
        }
        RecentExtraInfo info = RecentExtInfoUtil.toRecentExtraInfo(recent.getExtra());
        return info == null ? null : info.getDraft();
    }

    /**
     * Keeps the unsent text of a conversation in its recent entry; an empty text clears it.
     */
    public void updateDraft(BaseUserEntity user, AbsChatGroupEntity group, String text, long updateTime) {
        final ChatRecentInfo recent;
        synchronized (mLock) {
            ChatRecentInfo local = group != null ? findRecentLocked(0, group.getGroupId())
                    : user != null ? findRecentLocked(user.getUserId(), null) : null;
            if (local == null) {
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                local = user != null ? new ChatRecentInfo(user) : null;
                if (local == null) {
                    return;
                }
                local.setLastMsgTime(updateTime);
                mRecents.add(local);
            }
            RecentExtraInfo info = TextUtils.isEmpty(local.getExtra()) ? null : RecentExtInfoUtil.toRecentExtraInfo(local.getExtra());
            if (info == null) {
                info = new RecentExtraInfo(null, 0, 0, null);
            }
            info.setDraft(TextUtils.isEmpty(text) ? null : new ChatDraftEntity(text, updateTime));
            local.setExtra(RecentExtInfoUtil.toRecentExtraInfoJsonString(info));
            recent = local;
        }
        persistRecent(recent);
        notifyRecentChanged(false);
    }

    //--------------------------------------------------------------------------------------------
    // pinned conversations
    //--------------------------------------------------------------------------------------------

    public boolean hasTopConversation(int userId) {
        synchronized (mLock) {
            for (TopConversationEntity top : mTops) {
                if (TextUtils.isEmpty(top.getGroupId()) && top.getUserId() == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasTopGroupConversation(AbsChatGroupEntity group) {
        if (group == null) {
            return false;
        }
        synchronized (mLock) {
            for (TopConversationEntity top : mTops) {
                if (TextUtils.equals(top.getGroupId(), group.getGroupId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pins (top) or unpins a private conversation (userId) or a group conversation (groupId).
     */
    public void requestConversationTop(boolean top, int userId, String groupId, ITopUserListener listener) {
        if (top) {
            mTopModule.requestConversationsTopUser(getContext(), userId, groupId, listener);
        } else {
            mTopModule.requestConversationsUnTopUser(getContext(), userId, groupId, listener);
        }
    }

    private void applyTopsLocked() {
        for (ChatRecentInfo info : mRecents) {
            boolean top = false;
            for (TopConversationEntity entity : mTops) {
                if (info.getGroup() != null) {
                    top = TextUtils.equals(entity.getGroupId(), info.getGroup().getGroupId());
                } else {
                    top = TextUtils.isEmpty(entity.getGroupId()) && entity.getUserId() == info.getUserId();
                }
                if (top) {
                    break;
                }
            }
            info.setTop(top);
        }
    }

    private void replaceTop(TopConversationEntity entity, boolean add) {
        ChatDaoManager dao = mDao;
        synchronized (mLock) {
            Iterator<TopConversationEntity> iterator = mTops.iterator();
            while (iterator.hasNext()) {
                TopConversationEntity top = iterator.next();
                if (TextUtils.isEmpty(entity.getGroupId()) ? TextUtils.isEmpty(top.getGroupId()) && top.getUserId() == entity.getUserId()
                        : TextUtils.equals(top.getGroupId(), entity.getGroupId())) {
                    iterator.remove();
                }
            }
            if (add) {
                mTops.add(entity);
            }
            applyTopsLocked();
        }
        if (dao != null) {
            if (add) {
                dao.addConversationsTop(entity);
            } else {
                dao.deleteConversationsTop(TextUtils.isEmpty(entity.getGroupId()) ? TopConversationEntity.TOP_TYPE_CHAT : TopConversationEntity.TOP_TYPE_GROUP,
                        TextUtils.isEmpty(entity.getGroupId()) ? String.valueOf(entity.getUserId()) : entity.getGroupId());
            }
        }
        notifyRecentChanged(false);
    }

    //--------------------------------------------------------------------------------------------
    // invitations
    //--------------------------------------------------------------------------------------------

    /**
     * Up to maxCount friends to invite, those of the latest conversations first.
     */
    public void requestInviteUserList(final int maxCount, final IRequestInviteUserListListener listener) {
        if (listener == null) {
            return;
        }
        final ArrayList<BaseUserEntity> users = new ArrayList<>();
        for (ChatRecentInfo info : collectInviteUsers(maxCount, true)) {
            users.add(info.getUser());
        }
        mMainHandler.post(() -> listener.onSuccess(users));
    }

    /**
     * Same users as the two-argument form, handed over as recent entries (friends that have no
     * conversation are wrapped in one); with isRecent false only the friend list is used.
     */
    public void requestInviteUserList(final int maxCount, final boolean isRecent, final IRequestInviteRecentListListener listener) {
        if (listener == null) {
            return;
        }
        final ArrayList<ChatRecentInfo> recents = collectInviteUsers(maxCount, isRecent);
        mMainHandler.post(() -> listener.onSuccess(recents));
    }

    private ArrayList<ChatRecentInfo> collectInviteUsers(final int maxCount, final boolean isRecent) {
        final ArrayList<ChatRecentInfo> recents = new ArrayList<>();
        if (isRecent) {
            for (ChatRecentInfo info : queryFriendRecentConversations()) {
                if (recents.size() >= maxCount) {
                    break;
                }
                if (info.getUserId() > 0 && info.getUser() != null) {
                    recents.add(info);
                }
            }
        }
        RelationshipModule module = mRelationshipModule;
        if (module != null && recents.size() < maxCount) {
            for (BaseUserEntity friend : module.queryFriendsForInvite(mUserId)) {
                if (recents.size() >= maxCount) {
                    break;
                }
                boolean contained = false;
                for (ChatRecentInfo recent : recents) {
                    if (recent.getUser().getUserId() == friend.getUserId()) {
                        contained = true;
                        break;
                    }
                }
                if (!contained) {
                    recents.add(new ChatRecentInfo(friend));
                }
            }
        }
        return recents;
    }

    public boolean sendInvitation(String roomCode, String roomId, List<BaseUserEntity> users) {
        C2CMessageSender sender = mMessageSender;
        Context context = getContext();
        return sender != null && context != null && sender.sendInvitation(context, roomCode, roomId, null, users);
    }

    public boolean sendInvitation(String partyId, String partyName, long partyTime, String partyDetailUrl, List<BaseUserEntity> users) {
        C2CMessageSender sender = mMessageSender;
        Context context = getContext();
        return sender != null && context != null && sender.sendInvitation(context, partyId, partyName, partyTime, partyDetailUrl, users);
    }

    public boolean sendInvitation(String roomCode, String roomId, BaseUserEntity... users) {
        C2CMessageSender sender = mMessageSender;
        Context context = getContext();
        return sender != null && context != null && sender.sendInvitation(context, roomCode, roomId, null, users);
    }

    public boolean sendInvitation(String partyId, String partyName, long partyTime, String partyDetailUrl, BaseUserEntity... users) {
        C2CMessageSender sender = mMessageSender;
        Context context = getContext();
        return sender != null && context != null && sender.sendInvitation(context, partyId, partyName, partyTime, partyDetailUrl, users);
    }

    /**
     * Tells the friend listeners how many members of the room are friends, with their avatars.
     */
    public void requestFriendsAvatarList(final String roomId, List<MembersUserEntity> members) {
        final ArrayList<String> avatars = new ArrayList<>();
        if (members != null) {
            for (MembersUserEntity member : members) {
                if (member != null && hasFriend(member.getUserId())) {
                    avatars.add(member.getPortrait());
                }
            }
        }
        mMainHandler.post(() -> {
            for (IRequestFriendListener listener : mRequestFriendListeners) {
                listener.onSuccess(roomId, avatars.size(), avatars);
            }
        });
    }

    //--------------------------------------------------------------------------------------------
    // module subscribers
    //--------------------------------------------------------------------------------------------

    private final class RelationshipSubscriber implements RelationshipModule.RelationshipModuleSubscriber {
        @Override
        public void onFriendAdded(ChatBaseUserEntity entity) {
            notifyRecentChanged(false);
        }

        @Override
        public void onFriendRemoved(int userId) {
            notifyRecentChanged(false);
        }

        @Override
        public void onBlacklistAdded(int userId) {
            Conversation conversation = get(userId, mUserId);
            if (conversation != null) {
                conversation.onBlacklistedOrBeBlacklisted(true);
            }
        }

        @Override
        public void onShieldListAdded(int userId) {
            Conversation conversation = get(userId, mUserId);
            if (conversation != null) {
                conversation.onBlacklistedOrBeShieldListed(true);
            }
        }

        @Override
        public void onDisturbListAdded(int userId) {
            Conversation conversation = get(userId, mUserId);
            if (conversation != null) {
                conversation.onBlacklistedOrBeDisturbListed(true);
            }
        }

        @Override
        public void onBlacklistRemoved(int userId) {
            Conversation conversation = get(userId, mUserId);
            if (conversation != null) {
                conversation.onBlacklistedOrBeBlacklisted(false);
            }
        }

        @Override
        public void onShieldListRemoved(int userId) {
            Conversation conversation = get(userId, mUserId);
            if (conversation != null) {
                conversation.onBlacklistedOrBeShieldListed(false);
            }
        }

        @Override
        public void onDisturbListRemoved(int userId) {
            Conversation conversation = get(userId, mUserId);
            if (conversation != null) {
                conversation.onBlacklistedOrBeDisturbListed(false);
            }
        }

        @Override
        public void onBlacklistBeAdded(int userId) {
            Conversation conversation = get(userId, mUserId);
            if (conversation != null) {
                conversation.onBlacklistedOrBeBlacklisted(true);
            }
        }

        @Override
        public void onRelationshipSynchronizeFinished(int userId) {
            notifyRecentChanged(false);
            forceNotifyUnreadCount();
        }

        @Override
        public void onRelationshipSynchronizeFailed(int userId) {
            for (ICallbackRecentListener listener : mRecentListeners) {
                listener.onFailedByFriendshipSynchronize();
            }
        }

        @Override
        public void onRelationshipSynchronizeStarted(int userId) {
        }
    }

    private final class MessageSubscriber implements ConversationMessageModule.ConversationMessageSubscriber {
        @Override
        public void onMessageInserted(int ownerUserId, PrivateAbstractMessage message) {
            Conversation conversation = get(ownerUserId, mUserId);
            if (conversation != null) {
                conversation.onMessageInserted(message);
            }
        }

        @Override
        public void onMessageUpdated(int ownerUserId, PrivateAbstractMessage message) {
            Conversation conversation = get(ownerUserId, mUserId);
            if (conversation != null) {
                conversation.onMessageUpdated(message);
            }
        }

        @Override
        public void onMessageDeleted(int ownerUserId, PrivateAbstractMessage message, boolean deleted) {
            Conversation conversation = get(ownerUserId, mUserId);
            if (conversation != null) {
                conversation.onMessageDeleted(deleted, message);
            }
        }

        @Override
        public void onAIChatMessageInserted(int ownerUserId, AbsAIChatMessage message) {
            AIChatConversation conversation;
            synchronized (mLock) {
                conversation = mAIChatConversations.get(ownerUserId);
            }
            if (conversation != null) {
                conversation.onMessageInserted(message);
            }
        }

        @Override
        public void onAIChatMessageDeleted(int ownerUserId, AbsAIChatMessage message, boolean deleted) {
            AIChatConversation conversation;
            synchronized (mLock) {
                conversation = mAIChatConversations.get(ownerUserId);
            }
            if (conversation != null) {
                conversation.onMessageDeleted(deleted, message);
            }
        }

        @Override
        public void onAIChatMessageUpdate(int ownerUserId, AbsAIChatMessage aiMessage, boolean deleted) {
            AIChatConversation conversation;
            synchronized (mLock) {
                conversation = mAIChatConversations.get(ownerUserId);
            }
            if (conversation != null) {
                conversation.onMessageUpdate(deleted, aiMessage);
            }
        }

        @Override
        public void onGroupMessageInserted(String groupId, AbsGroupChatMessage message) {
            ConversationGroup conversation = get(groupId);
            if (conversation != null) {
                conversation.onMessageInserted(message);
            }
        }

        @Override
        public void onGroupMessageDeleted(String groupId, AbsGroupChatMessage message, boolean deleted) {
            ConversationGroup conversation = get(groupId);
            if (conversation != null) {
                conversation.onMessageDeleted(deleted, message);
            }
        }

        @Override
        public void onGroupMessageSynced(String groupId, boolean syncedNewly) {
            ConversationGroup conversation = get(groupId);
            if (conversation != null) {
                conversation.onMessageSynced(syncedNewly);
            }
        }

        @Override
        public void onGroupMessageUpdated(String groupId, AbsGroupChatMessage message) {
            ConversationGroup conversation = get(groupId);
            if (conversation != null) {
                conversation.onMessageUpdated(message);
            }
        }
    }

    private final class GroupSubscriber implements ChatGroupAttributesModule.ChatGroupModuleSubscriber {
        @Override
        public void onChatGroupInserted(ChatGroupAttributes groupAttributes) {
        }

        @Override
        public void onChatGroupDeleted(ChatGroupAttributes groupAttributes) {
        }

        @Override
        public void onChatGroupAttributesUpdated(ChatGroupAttributes attributes) {
            String groupId = attributes.getChatGroup().getGroupId();
            boolean changed = false;
            synchronized (mLock) {
                ChatRecentInfo local = findRecentLocked(0, groupId);
                if (local != null) {
                    ChatRecentInfo updated = new ChatRecentInfo(attributes);
                    updated.setAbstractMessage(local.getAbstractMessage());
                    updated.setLastMsgTime(local.getLastMsgTime());
                    updated.setUnreadCount(local.getUnreadCount());
                    updated.setExtra(local.getExtra());
                    mRecents.set(mRecents.indexOf(local), updated);
                    applyTopsLocked();
                    changed = true;
                }
            }
            if (changed) {
                notifyRecentChanged(false);
            }
        }
    }

    private final class FamilyUserSubscriber implements FamilyUserModule.FamilyUserModuleSubscriber {
        @Override
        public void onFamilyUserSynchronizeStarted(int userId) {
        }

        @Override
        public void onFamilyMembersUpdated(String groupId, ArrayList<GroupUserEntity> users, boolean isErrorResponse) {
            ConversationGroup conversation = get(groupId);
            if (conversation != null) {
                conversation.onFamilyMembersUpdated(users, !isErrorResponse);
            }
        }

        @Override
        public void onFamilyMemberInformationUpdated(String groupId, GroupUserEntity entity) {
            ConversationGroup conversation = get(groupId);
            if (conversation != null) {
                conversation.onFamilyMemberInformationUpdated(entity);
            }
        }
    }

    private final class TopSubscriber implements ConversationTopModule.ConversationTopModuleSubscriber {
        @Override
        public void onRequestTopListSuccess(ArrayList<TopConversationEntity> topList) {
            ChatDaoManager dao = mDao;
            synchronized (mLock) {
                mTops.clear();
                mTops.addAll(topList);
                applyTopsLocked();
            }
            if (dao != null) {
                dao.updateConversationsTop(topList);
            }
            notifyRecentChanged(false);
        }

        @Override
        public void onRequestTopListFail(int errorNo, String errMsg) {
        }

        @Override
        public void onRequestTopUserSuccess(TopConversationEntity topConversationEntity) {
            replaceTop(topConversationEntity, true);
        }

        @Override
        public void onRequestTopUserFail(int userId, int topUserId, int errorNo, String errMsg) {
        }

        @Override
        public void onRequestUnTopUserSuccess(int userId, TopConversationEntity untopUser) {
            replaceTop(untopUser, false);
        }

        @Override
        public void onRequestUnTopUserFail(int userId, int topUserId, int errorNo, String errMsg) {
        }
    }

    //--------------------------------------------------------------------------------------------
    // listener types
    //--------------------------------------------------------------------------------------------

    /**
     * What the IM manager does for the chat part: the IM SDK work and the user's state.
     */
    public interface IPrivateChatManagerListener {
        void onRecentConversationSyncStatusChanged(long lastSyncedTime, boolean isSuccess);

        FamilyEntity provideFamilyGroupMessageFamily(AbsGroupChatMessage message);

        void onSendGroupGroupMessageFailed(AbsChatGroupEntity inChatGroup, int errorCode);

        void onFamilyGroupMessageDeleted(AbsGroupChatMessage latestSystemMessage, AbsChatGroupEntity inChatGroup, Runnable succeedAction, Runnable failedAction);

        void onFamilyGroupConversationDeleted(AbsChatGroupEntity inChatGroup, Runnable succeedAction, Runnable failedAction);

        void onFamilyGroupUnreadCountPaused(AbsChatGroupEntity inChatGroup);

        void onFamilyGroupUnreadCountResumed(AbsChatGroupEntity inChatGroup);
    }

    /**
     * Shows notifications for received messages.
     */
    public interface INotificationListener {
        void onReceivedNewMessage(ChatRecentInfo chatConversation, PrivateAbstractMessage msgEntity);

        void onReceivedNewAIChatMessage(ChatRecentInfo chatConversation, AbsAIChatMessage msgEntity);

        void onReceivedNewGroupChatMessage(ChatRecentInfo chatConversation, boolean chatConversationMessageSilent, AbsGroupChatMessage msgEntity);

        void onReceivedMoodMessage(FeedAbstractMessage message);
    }

    public interface IRemindChatMessageCountListener {
        void onExtChatNotifyOfUnreadChatMessageCountChanged(long chatRemindVersion, long friendTotalUnReadCountOfRemind,
                                                            long strangerTotalUnReadCountOfRemind, long commentCount,
                                                            long likeCount, long chorusCount, long moodGiftCount,
                                                            int chatVisitorRemind);
    }

    /**
     * Receives the recent conversations list of one type ({@link IMConstant.ConversationListType}).
     */
    public abstract static class ICallbackRecentListener {
        public abstract void onCallback(long taskId, boolean callbacksBySticky, long firstUnreadMsgIdOrSeq, long lastLoadedIndex,
                                        boolean canLoadMore, List<ChatRecentInfo> recents);

        public void onLoadMore(long taskId, boolean isNewTask, long firstUnreadMsgIdOrSeq, long lastLoadedIndex,
                               boolean canLoadMore, List<ChatRecentInfo> recents) {
        }

        public void onFailedByFriendshipSynchronize() {
        }

        public void onReloading() {
        }

        public void onMergedWithoutDataChange(boolean canLoadMore, boolean isLastTask) {
        }

        protected int getConversationListType() {
            return IMConstant.ConversationListType.NORMAL;
        }

        protected void onMoodMessageUnreadCountChanged(int commentCount, int giftCount, int chorusCount, int visitorsCount, int otherCount) {
        }

        protected void onFriendRecentConversationInserted(ChatRecentInfo chatRecentInfo, int msgNum) {
        }

        protected void onFriendRecentConversationUpdated(ChatRecentInfo chatRecentInfo) {
        }

        protected void onFriendRecentConversationMoveToTop(ChatRecentInfo chatRecentInfo, int msgNum) {
        }
    }

    public interface IRequestFriendListener {
        void onSuccess(String roomId, int totalMemberFriends, List<String> friendsAvatar);
    }

    public interface IRequestInviteUserListListener {
        void onSuccess(List<BaseUserEntity> baseUserEntities);
    }

    public interface IRequestInviteRecentListListener {
        void onSuccess(List<ChatRecentInfo> recentInfos);
    }

    public interface ITopUserListener {
        void onSuccess(int userId, boolean isTop);

        void onFailed(int userId, boolean isTop, int errno, String errMsg);
    }

    public interface GroupProvideCallback {
        void onProvideGroup(boolean success, ChatGroupAttributes chatGroup);
    }
}
