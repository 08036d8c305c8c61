package com.pelnoren.chunk.app.im;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.intent.WebIntentCreator;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.database.chat.ChatDaoManager;
import com.pelnoren.chunk.app.im.message.ChatMessageTextUtil;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateBlackMessage;
import com.pelnoren.chunk.app.im.message.PrivateGiftMessage;
import com.pelnoren.chunk.app.im.message.PrivateImageMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationPartyMessage;
import com.pelnoren.chunk.app.im.message.PrivateInvitationRoomMessage;
import com.pelnoren.chunk.app.im.message.PrivateRelationshipChangedMessage;
import com.pelnoren.chunk.app.im.message.PrivateTextMessage;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.chat.ChatFriendCachedInfo;
import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.SendChatGiftListInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class IMManagerPartyExtChat implements EventObserver, ITaskHandler {
    private final int MSG_ASYNC_FRIEND_LIST = 0x40;
    private final int MSG_ASYNC_FRIEND_ADD = 0x41;
    private final int MSG_ASYNC_FRIEND_REMOVE = 0x42;
    private final int MSG_CHAT_RECENT_NEW = 0x43;
    private final int MSG_CHAT_RECENT_REQUEST = 0x44;
    private final int MSG_CHAT_RECENT_UI = 0x45;
    private final int MSG_CHAT_RECENT_USER_ENTITY_UPDATE = 0x46;
    private final int MSG_CHAT_RECENT_UPDATE = 0x47;
    private final int MSG_CHAT_RECENT_DELETE = 0x48;
    private final int MSG_CHAT_RECEIVE_UI = 0x49;
    private final int MSG_CHAT_RECENT_TOTAL_UNREAD_COUNT = 0x4A;
    private final int MSG_CHAT_RECENT_TOTAL_UNREAD_COUNT_UI = 0x4B;
    private final int MSG_CHAT_MESSAGES_FIRST = 0x4C;
    private final int MSG_CHAT_MESSAGES_QUERY = 0x4D;
    private final int MSG_CHAT_MESSAGES_QUERY_MORE = 0x4E;
    private final int MSG_CHAT_MESSAGES_QUERY_RESULT = 0x4F;
    private final int MSG_CHAT_SEND_RESULT_UI = 0x50;
    private final int MSG_CHAT_NONE_FRIEND_UI = 0x51;
    private final int MSG_CHAT_DEL = 0x52;
    private final int MSG_CHAT_DEL_UI = 0x53;
    private final int MSG_CHAT_DETAIL_FRIEND_INFO_UI = 0x54;
    private final int MSG_REQUEST_INVITE_USER_LIST = 0x55;
    private final int MSG_REQUEST_INVITE_USER_LIST_UI = 0x56;
    private final int MSG_CHAT_SEND_INVITATION_OF_ROOM = 0x57;
    private final int MSG_CHAT_SEND_INVITATION_OF_PARTY_WEB = 0x58;
    private final int MSG_REQUEST_CHAT_FRIEND_AVATAR_LIST = 0x59;
    private final int MSG_REQUEST_CHAT_FRIEND_AVATAR_LIST_UI = 0x5A;
    private final int MSG_REQUEST_CHAT_RECENT_DELETE = 0x5B;

    private final String TAG = "PrivateChat";
    private final SparseArray<ChatRecentInfo> mChatRecentList = new SparseArray<>();
    private final SparseArray<ChatFriendCachedInfo> mFriendList = new SparseArray<>();
    private final WeakReference<Context> mContext;
    private volatile ChatDaoManager mDao = null;
    private final Object lockForChatDaoManager = new Object();
    private final MessageBackstageOperator mMessageBackstageOperator;
    private final IPrivateChatManagerListener mIPrivateChatManagerListener;
    private volatile long lastCheckChatNotifyTime = 0L;
    private final Object lockForInProcessOfRecentCallbackToUI = new Object();
    private boolean isInProcessOfRecentCallbackToUI;

    IMManagerPartyExtChat(@NonNull Context context, @NonNull MessageDispenser messageDispenser,
                          @NonNull MessageBackstageOperator messageBackstageOperator,
                          @NonNull IPrivateChatManagerListener listener) {
        mContext = new WeakReference<>(context.getApplicationContext());
        messageDispenser.addListener(this, 1050, 1051);
        mMessageBackstageOperator = messageBackstageOperator;
        mIPrivateChatManagerListener = listener;
    }

    private void createDao(int userId) {
        synchronized (this.lockForChatDaoManager) {
            if (mDao != null) {
                if (mDao.getUserId() != userId) destroyDao();
            }
            final Context context = this.mContext.get();
            if (mDao == null) mDao = new ChatDaoManager(context, userId);
        }
    }

    private void destroyDao() {
        synchronized (this.lockForChatDaoManager) {
            if (mDao != null) {
                mDao.destroy();
                mDao = null;
            }
        }
    }

    protected synchronized void init(final int userId) {
        try {
            final List<ChatFriendCachedInfo> friends;
            synchronized (this.lockForChatDaoManager) {
                this.createDao(userId);
                friends = this.mDao.queryFriend();
            }
            // init
            innerFriendMapInitForLocal(friends);
            innerRecentMapInit();
        } catch (Exception ex) {
            LogUtil.i(TAG, ex);
        }
    }

    protected synchronized void init(final int userId, final List<ChatFriendCachedInfo.Original> friends) {
        try {
            this.createDao(userId);
            // init
            this.innerAsynchronousFriendList(friends);
            this.innerFriendMapInitForOnline(friends);
            this.innerRecentMapInit();
        } catch (final Exception ex) {
            LogUtil.i(this.TAG, ex);
        }
    }

    private void innerRecentMapInit() {
        synchronized (this.mChatRecentList) {
            List<ChatRecentInfo> recentList = null;
            synchronized (this.lockForChatDaoManager) {
                if (mDao != null) recentList = mDao.queryRecent();
            }
            this.mChatRecentList.clear();
            if (!CollectionUtils.isEmpty(recentList)) {
                for (final ChatRecentInfo recent : recentList) {
                    if (recent != null)
                        this.mChatRecentList.append(recent.getUserId(), recent);
                }
            }
        }
    }

    private void innerFriendMapInitForOnline(final List<ChatFriendCachedInfo.Original> friends) {
        synchronized (this.mFriendList) {
            this.mFriendList.clear();
            if (!CollectionUtils.isEmpty(friends)) {
                for (final ChatFriendCachedInfo.Original info : friends) {
                    if (info != null && info.isValid())
                        this.mFriendList.append(info.getUserId(), info.copyParent());
                }
            }
        }
    }

    private void innerFriendMapInitForLocal(final List<ChatFriendCachedInfo> friends) {
        synchronized (this.mFriendList) {
            this.mFriendList.clear();
            if (!CollectionUtils.isEmpty(friends)) {
                for (final ChatFriendCachedInfo info : friends) {
                    if (info != null && info.isValid())
                        this.mFriendList.append(info.getUserId(), info);
                }
            }
        }
    }

    /**
     * 将在线好友的好友直接更新到数据库
     */
    private void innerAsynchronousFriendList(final List<ChatFriendCachedInfo.Original> friends) {
        new Task(MSG_ASYNC_FRIEND_LIST, this, friends).postToBackgroundSerial();
    }

    /**
     * 增加好友
     */
    private void innerFriendMapAdd(final PrivateRelationshipChangedMessage msg) {
        if (msg != null && msg.isValid()) {
            final BaseUserEntity sender = msg.getSender();
            if (sender != null) {
                this.innerFriendMapAdd(sender);
            }
        }
    }

    /**
     * 增加好友
     */
    private void innerFriendMapAdd(final BaseUserEntity targetUser) {
        if (targetUser != null) {
            final ChatFriendCachedInfo.Original originalCachedInfo = new ChatFriendCachedInfo.Original(
                    targetUser.toJsonObject());
            if (originalCachedInfo.isValid()) {
                synchronized (this.mChatRecentList) {
                    synchronized (this.mFriendList) {
                        final ChatFriendCachedInfo chatFriendCachedInfo = originalCachedInfo.copyParent();
                        this.mFriendList.append(originalCachedInfo.getUserId(), chatFriendCachedInfo);
                        boolean isNeedSynchronizeFriendInfo = false;
                        final ChatRecentInfo chatRecentInfo = this.mChatRecentList.get(originalCachedInfo.getUserId());
                        if (chatRecentInfo != null) {
                            if (!TextUtils.equals(chatRecentInfo.getAvatar(), originalCachedInfo.getAvatar())) {
                                isNeedSynchronizeFriendInfo = true;
                                chatRecentInfo.setAvatar(originalCachedInfo.getAvatar());
                            }
                            if (!TextUtils.equals(chatRecentInfo.getNickname(), originalCachedInfo.getNickName())) {
                                isNeedSynchronizeFriendInfo = true;
                                chatRecentInfo.setNickname(originalCachedInfo.getNickName());
                            }
                        }
                        synchronized (this.lockForChatDaoManager) {
                            if (mDao != null)
                                mDao.insertFriend(originalCachedInfo, isNeedSynchronizeFriendInfo);
                        }
                        if (isNeedSynchronizeFriendInfo) {
                            mListenerLocker.lock();
                            try {
                                for (final Conversation conversation : mConversationList) {
                                    if (conversation != null && conversation.getTargetUserId() == originalCachedInfo.getUserId()) {
                                        new Task(MSG_CHAT_DETAIL_FRIEND_INFO_UI, IMManagerPartyExtChat.this, originalCachedInfo.getUserId(), originalCachedInfo.getNickName(), originalCachedInfo.getAvatar()).postToUI();
                                        break;
                                    }
                                }
                                if (!isInProcessOfRecentCallbackToUI()) {
                                    new Task(MSG_CHAT_RECENT_UI, this, getChatRecentPackage()).postToUI();
                                }
                            } finally {
                                mListenerLocker.unlock();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除好友
     */
    private void innerFriendMapRemove(final PrivateRelationshipChangedMessage msg) {
        if (msg != null && msg.isValid()) {
            final BaseUserEntity sender = msg.getSender();
            if (sender != null) {
                this.innerFriendMapRemove(sender);
            }
        }
    }

    /**
     * 删除好友
     */
    private void innerFriendMapRemove(final BaseUserEntity targetUser) {
        if (targetUser != null && targetUser.assertSelfNonNull()) {
            synchronized (this.mChatRecentList) {
                synchronized (this.mFriendList) {
                    this.mFriendList.remove(targetUser.getUserId());
                    boolean isNeedSynchronizeFriendInfo = false;
                    final ChatRecentInfo chatRecentInfo = this.mChatRecentList.get(targetUser.getUserId());
                    if (chatRecentInfo != null) {
                        if (!TextUtils.equals(chatRecentInfo.getAvatar(), targetUser.getPortrait())) {
                            isNeedSynchronizeFriendInfo = true;
                            chatRecentInfo.setAvatar(targetUser.getPortrait());
                        }
                        if (!TextUtils.equals(chatRecentInfo.getNickname(), targetUser.getNickname())) {
                            isNeedSynchronizeFriendInfo = true;
                            chatRecentInfo.setNickname(targetUser.getNickname());
                        }
                    }
                    synchronized (this.lockForChatDaoManager) {
                        if (mDao != null) mDao.deleteFriend(targetUser.getUserId());
                    }
                    if (isNeedSynchronizeFriendInfo) {
                        mListenerLocker.lock();
                        try {
                            for (final Conversation conversation : mConversationList) {
                                if (conversation != null && conversation.getTargetUserId() == targetUser.getUserId()) {
                                    new Task(MSG_CHAT_DETAIL_FRIEND_INFO_UI, IMManagerPartyExtChat.this, targetUser.getUserId(), targetUser.getNickname(), targetUser.getPortrait()).postToUI();
                                    break;
                                }
                            }
                            if (!isInProcessOfRecentCallbackToUI()) {
                                new Task(MSG_CHAT_RECENT_UI, this, getChatRecentPackage()).postToUI();
                            }
                        } finally {
                            mListenerLocker.unlock();
                        }
                    }
                }
            }
        }
    }

    @Override
    @WorkerThread
    public void onNotify(final Object sender, final int eventId, final Object... args) {
        if (args == null || args.length == 0) return;
        if (eventId == 1050) {
            if (args[0] instanceof PrivateAbstractMessage) {
                this.onReceivePrivateMessage((PrivateAbstractMessage) args[0]);
            }
        } else if (eventId == 1051) {
            if (args[0] instanceof PrivateRelationshipChangedMessage) {
                this.onReceivePrivateRelationshipMessage((PrivateRelationshipChangedMessage) args[0]);
            }
        }
    }

    private void onReceivePrivateMessage(final PrivateAbstractMessage msg) {
        if (msg.isValid()) {
            boolean hasDao;
            synchronized (this.lockForChatDaoManager) {
                hasDao = mDao != null;
                if (hasDao) mDao.insertReceive(msg.getSender().getUserId(), msg);
            }
            if (hasDao) {
                final int iFromUserId = msg.getSender().getUserId();
                if (msg.getContentType() != PrivateAbstractMessage.ContentType.BLACK) {
                    this.innerThreadRecentMapUpdate(msg.getSender(), msg, false);
                }
                this.innerThreadReadyPostToUi(iFromUserId, msg);
                onUpdateKd(msg);
            }
        }
    }

    private void onReceivePrivateRelationshipMessage(final PrivateRelationshipChangedMessage msg) {
        // 关系变化
        if (msg != null) {
            if (msg.getRelationship() == 1)
                this.innerFriendMapAdd(msg);
            else if (msg.getRelationship() == 0)
                this.innerFriendMapRemove(msg);
        }
    }

    private void innerThreadRecentMapUpdateExtra(final BaseUserEntity targetUserEntity, final BaseUserEntity selfUserEntity) {
        if (targetUserEntity != null &&
                selfUserEntity != null &&
                IMConstant.hasValidUserId(targetUserEntity.getUserId()) &&
                IMConstant.hasValidUserId(selfUserEntity.getUserId())) {
            synchronized (this.mChatRecentList) {
                final ChatRecentInfo recent = this.mChatRecentList.get(targetUserEntity.getUserId());
                if (recent != null) {
                    // 重置礼物配置
                    final ChatRecentInfo.RecentExtraInfo extra = ChatRecentInfo.toRecentExtraInfo(recent.getExtra());
                    if (extra != null) {
                        try {
                            recent.setExtra(ChatRecentInfo.toRecentExtraInfoJsonString(extra.getLastMessageContentType()));
                        } catch (Exception ex) {
                            recent.setExtra("");
                        }
                    }
                    synchronized (this.lockForChatDaoManager) {
                        if (mDao != null) mDao.updateRecent(recent);
                    }
                }
            }
        }
    }

    /**
     * @param isSend true - 发送消息情况下，false - 收到消息情况下
     */
    private boolean innerThreadRecentMapUpdate(final BaseUserEntity user,
                                               final PrivateAbstractMessage msg, final boolean isSend) {
        return this.innerThreadRecentMapUpdate(true, user, msg, isSend);
    }

    /**
     * @param isSend       true - 发送消息情况下，false - 收到消息情况下
     */
    private boolean innerThreadRecentMapUpdate(final boolean isNeedLocker,
                                               final BaseUserEntity user, final PrivateAbstractMessage msg, final boolean isSend) {
        if (msg == null || user == null || !user.assertSelfNonNull()) return false;
        return isNeedLocker
                ? this.innerThreadRecentMapUpdateWithLocker(user, msg, isSend)
                : this.innerThreadRecentMapUpdateWithoutLocker(user, msg, isSend);
    }

    private boolean innerThreadRecentMapUpdateWithLocker(final BaseUserEntity user,
                                                         final PrivateAbstractMessage msg, final boolean isSend) {
        ChatRecentInfo recent;
        synchronized (this.mChatRecentList) {
            recent = this.mChatRecentList.get(user.getUserId());
            if (recent != null) {
                recent.setLastMsgId(msg.getId());
                this.innerThreadRecentMapExtra(msg, recent);
                if (msg instanceof PrivateTextMessage) {
                    recent.setLastMsg(((PrivateTextMessage) msg).getText());
                } else if (msg instanceof PrivateInvitationMessage) {
                    recent.setLastMsg(((PrivateInvitationMessage) msg).getColorText());
                } else if (msg instanceof PrivateImageMessage) {
                    recent.setLastMsg(ChatMessageTextUtil.createIMOverImagePrivateMsgText());
                } else if (msg instanceof PrivateGiftMessage) {
                    final PrivateGiftMessage giftMessage = (PrivateGiftMessage) msg;
                    recent.setLastMsg(ChatMessageTextUtil.createIMOverGiftPrivateMsgText(giftMessage.getName()));
                } else {
                    recent.setLastMsg("");
                }
                recent.setLastMsgStatus(msg.getStatus());
                recent.setLastMsgSysTag(msg.getSysTag());
                recent.setLastMsgTime(msg.getCreateTime());
                if (!isSend) {
                    final BaseUserEntity sender = msg.getSender();
                    if (sender != null) {
                        boolean isSendInfoChanged = false;
                        if (recent.getNickname().hashCode() != sender.getNickname().hashCode()) {
                            recent.setNickname(sender.getNickname());
                            isSendInfoChanged = true;
                        }
                        if (recent.getAvatar().hashCode() != sender.getPortrait().hashCode()) {
                            recent.setAvatar(sender.getPortrait());
                            isSendInfoChanged = true;
                        }
                        if (isSendInfoChanged) {
                            new Task(MSG_CHAT_DETAIL_FRIEND_INFO_UI, IMManagerPartyExtChat.this, sender.getUserId(), sender.getNickname(), sender.getPortrait()).postToUI();
                        }
                    }
                    if (recent.getCurrentFirstUnreadMsgId() == 0)
                        recent.setCurrentFirstUnreadMsgId(msg.getId());
                    if (recent.isNeedAutoIncreaseUnreadCount())
                        recent.setUnreadCount(recent.getUnreadCount() + 1);
                }
                this.innerThreadRecentUpdate(recent);
            } else {
                final ChatRecentInfo newRecent = new ChatRecentInfo();
                newRecent.setUserId(user.getUserId());
                if (!isSend) {
                    newRecent.setNickname(msg.getSender().getNickname());
                    newRecent.setAvatar(msg.getSender().getPortrait());
                    if (newRecent.getCurrentFirstUnreadMsgId() == 0) {
                        newRecent.setCurrentFirstUnreadMsgId(msg.getId());
                    }
                    if (newRecent.isNeedAutoIncreaseUnreadCount()) {
                        newRecent.setUnreadCount(newRecent.getUnreadCount() + 1);
                    }
                } else {
                    newRecent.setNickname(user.getNickname());
                    newRecent.setAvatar(user.getPortrait());
                }
                this.innerThreadRecentMapExtra(msg, newRecent);
                newRecent.setLastMsgId(msg.getId());
                if (msg instanceof PrivateTextMessage) {
                    newRecent.setLastMsg(((PrivateTextMessage) msg).getText());
                } else if (msg instanceof PrivateInvitationMessage) {
                    newRecent.setLastMsg(((PrivateInvitationMessage) msg).getColorText());
                } else if (msg instanceof PrivateImageMessage) {
                    newRecent.setLastMsg(ChatMessageTextUtil.createIMOverImagePrivateMsgText());
                } else if (msg instanceof PrivateGiftMessage) {
                    final PrivateGiftMessage giftMessage = (PrivateGiftMessage) msg;
                    newRecent.setLastMsg(ChatMessageTextUtil.createIMOverGiftPrivateMsgText(giftMessage.getName()));
                } else {
                    newRecent.setLastMsg("");
                }
                newRecent.setLastMsgStatus(msg.getStatus());
                newRecent.setLastMsgSysTag(msg.getSysTag());
                newRecent.setLastMsgTime(msg.getCreateTime());
                this.mChatRecentList.append(user.getUserId(), newRecent);
                msg.changeIconTypeWithTime();
                new Task(MSG_CHAT_MESSAGES_FIRST, IMManagerPartyExtChat.this, user, msg).postToUI();
                new Task(MSG_CHAT_RECENT_NEW, IMManagerPartyExtChat.this, newRecent).postToBackgroundSerial();
                recent = newRecent;
            }
        }
        this.innerThreadCallbackToNotify(recent, msg);
        // callback
        if (!this.isInProcessOfRecentCallbackToUI()) {
            new Task(MSG_CHAT_RECENT_UI, this, getChatRecentPackage()).postToUI();
        }
        return true;
    }

    private void innerThreadRecentMapExtra(final PrivateAbstractMessage msg, final ChatRecentInfo recent) {
        final String extra = recent.getExtra();
        try {
            final ChatRecentInfo.RecentExtraInfo info = ChatRecentInfo.toRecentExtraInfo(extra);
            if (info != null && !TextUtils.isEmpty(info.getGiftId()) && !(msg instanceof PrivateGiftMessage)) {
                info.setLastMessageContentType(msg.getContentType().getValue());
                final String jsonObject = ChatRecentInfo.toRecentExtraInfoJsonString(info);
                if (jsonObject != null) {
                    recent.setExtra(jsonObject);
                }
            } else if (msg instanceof PrivateGiftMessage) {
                final PrivateGiftMessage giftMessage = (PrivateGiftMessage) msg;
                final String extStr = ChatRecentInfo.toRecentExtraInfoJsonString(giftMessage.getSubContentJson(), giftMessage.getContentType());
                if (!TextUtils.isEmpty(extStr))
                    recent.setExtra(extStr);
            } else {
                recent.setExtra(ChatRecentInfo.toRecentExtraInfoJsonString(msg.getContentType()));
            }
        } catch (final Exception ex) {
        }
    }

    private boolean isInProcessOfRecentCallbackToUI() {
        boolean returnValue = true;
        synchronized (this.lockForInProcessOfRecentCallbackToUI) {
            if (!this.isInProcessOfRecentCallbackToUI) {
                this.isInProcessOfRecentCallbackToUI = true;
                returnValue = false;
            }
        }
        return returnValue;
    }

    private void setInProcessOfRecentCallbackToUI(final boolean value) {
        synchronized (this.lockForInProcessOfRecentCallbackToUI) {
            this.isInProcessOfRecentCallbackToUI = value;
        }
    }

    private boolean innerThreadRecentMapUpdateWithoutLocker(final BaseUserEntity user,
                                                            final PrivateAbstractMessage msg, final boolean isSend) {
        boolean returnValue = false;
        ChatRecentInfo recent = this.mChatRecentList.get(user.getUserId());
        if (recent != null) {
            recent.setLastMsgId(msg.getId());
            this.innerThreadRecentMapExtra(msg, recent);
            if (msg instanceof PrivateTextMessage) {
                recent.setLastMsg(((PrivateTextMessage) msg).getText());
            } else if (msg instanceof PrivateInvitationMessage) {
                recent.setLastMsg(((PrivateInvitationMessage) msg).getColorText());
            } else if (msg instanceof PrivateImageMessage) {
                recent.setLastMsg(ChatMessageTextUtil.createIMOverImagePrivateMsgText());
            } else if (msg instanceof PrivateGiftMessage) {
                final PrivateGiftMessage giftMessage = (PrivateGiftMessage) msg;
                recent.setLastMsg(ChatMessageTextUtil.createIMOverGiftPrivateMsgText(giftMessage.getName()));
            } else {
                recent.setLastMsg("");
            }
            recent.setLastMsgStatus(msg.getStatus());
            recent.setLastMsgSysTag(msg.getSysTag());
            recent.setLastMsgTime(msg.getCreateTime());
            if (!isSend) {
                final BaseUserEntity sender = msg.getSender();
                if (sender != null) {
                    boolean isSendInfoChanged = false;
                    if (recent.getNickname().hashCode() != sender.getNickname().hashCode()) {
                        recent.setNickname(sender.getNickname());
                        isSendInfoChanged = true;
                    }
                    if (recent.getAvatar().hashCode() != sender.getPortrait().hashCode()) {
                        recent.setAvatar(sender.getPortrait());
                        isSendInfoChanged = true;
                    }
                    if (isSendInfoChanged) {
                        new Task(MSG_CHAT_DETAIL_FRIEND_INFO_UI, IMManagerPartyExtChat.this, sender.getUserId(), sender.getNickname(), sender.getPortrait()).postToUI();
                    }
                }
                if (recent.getCurrentFirstUnreadMsgId() == 0)
                    recent.setCurrentFirstUnreadMsgId(msg.getId());
                if (recent.isNeedAutoIncreaseUnreadCount())
                    recent.setUnreadCount(recent.getUnreadCount() + 1);
            }
            this.innerThreadRecentUpdate(recent);
            returnValue = true;
        } else {
            final ChatFriendCachedInfo friend = this.mFriendList.get(user.getUserId());
            if (friend != null) {
                recent = new ChatRecentInfo();
                recent.setUserId(user.getUserId());
                if (!isSend) {
                    recent.setNickname(msg.getSender().getNickname());
                    recent.setAvatar(msg.getSender().getPortrait());
                    if (recent.getCurrentFirstUnreadMsgId() == 0)
                        recent.setCurrentFirstUnreadMsgId(msg.getId());
                    if (recent.isNeedAutoIncreaseUnreadCount())
                        recent.setUnreadCount(recent.getUnreadCount() + 1);
                } else {
                    recent.setNickname(user.getNickname());
                    recent.setAvatar(user.getPortrait());
                }
                this.innerThreadRecentMapExtra(msg, recent);
                recent.setLastMsgId(msg.getId());
                if (msg instanceof PrivateTextMessage) {
                    recent.setLastMsg(((PrivateTextMessage) msg).getText());
                } else if (msg instanceof PrivateInvitationMessage) {
                    recent.setLastMsg(((PrivateInvitationMessage) msg).getColorText());
                } else if (msg instanceof PrivateImageMessage) {
                    recent.setLastMsg(ChatMessageTextUtil.createIMOverImagePrivateMsgText());
                } else if (msg instanceof PrivateGiftMessage) {
                    final PrivateGiftMessage giftMessage = (PrivateGiftMessage) msg;
                    recent.setLastMsg(ChatMessageTextUtil.createIMOverGiftPrivateMsgText(giftMessage.getName()));
                }
                recent.setLastMsgStatus(msg.getStatus());
                recent.setLastMsgSysTag(msg.getSysTag());
                recent.setLastMsgTime(msg.getCreateTime());
                this.mChatRecentList.append(user.getUserId(), recent);
                msg.changeIconTypeWithTime();
                new Task(MSG_CHAT_MESSAGES_FIRST, IMManagerPartyExtChat.this, user, msg).postToUI();
                new Task(MSG_CHAT_RECENT_NEW, IMManagerPartyExtChat.this, recent).postToBackgroundSerial();
                returnValue = true;
            }
        }
        if (returnValue) {
            this.innerThreadCallbackToNotify(recent, msg);
            // callback
            if (!this.isInProcessOfRecentCallbackToUI()) {
                new Task(MSG_CHAT_RECENT_UI, this, this.getChatRecentPackage()).postToUI();
            }
        }
        return returnValue;
    }

    private void innerThreadRecentMapClear() {
        synchronized (this.mChatRecentList) {
            mChatRecentList.clear();
        }
    }

    private void innerThreadRecentUpdate(final ChatRecentInfo recent) {
        if (recent != null) {
            mListenerLocker.lock();
            try {
                if (!CollectionUtils.isEmpty(mConversationList)) {
                    boolean isInConversation = false;
                    for (final Conversation conversation : mConversationList) {
                        if (conversation != null && conversation.getTargetUserId() == recent.getUserId()) {
                            isInConversation = true;
                            break;
                        }
                    }
                    if (!isInConversation) {
                        synchronized (this.lockForChatDaoManager) {
                            if (mDao != null) mDao.updateRecent(recent);
                        }
                    }
                } else {
                    synchronized (this.lockForChatDaoManager) {
                        if (mDao != null) mDao.updateRecent(recent);
                    }
                }
            } finally {
                mListenerLocker.unlock();
            }
        }
    }

    private void innerThreadRecentUpdate(final BaseUserEntity userEntity) {
        if (userEntity != null && userEntity.assertSelfNonNull()) {
            ChatRecentInfo targetChatRecentInfo = null;
            synchronized (this.mChatRecentList) {
                for (int index = 0, size = this.mChatRecentList.size(); index < size; ++index) {
                    final ChatRecentInfo info = this.mChatRecentList.valueAt(index);
                    if (info != null && info.getUserId() == userEntity.getUserId()) {
                        if (!TextUtils.equals(info.getNickname(), userEntity.getNickname())) {
                            info.setNickname(userEntity.getNickname());
                            targetChatRecentInfo = info;
                        }
                        if (!TextUtils.equals(info.getAvatar(), userEntity.getPortrait())) {
                            info.setAvatar(userEntity.getPortrait());
                            targetChatRecentInfo = info;
                        }
                        break;
                    }
                }
            }
            if (targetChatRecentInfo != null) {
                synchronized (this.lockForChatDaoManager) {
                    if (mDao != null) {
                        mDao.updateRecent(targetChatRecentInfo);
                    }
                }
            }
        }
    }

    private RecentPackage getChatRecentPackage() {
        synchronized (this.mChatRecentList) {
            return this.innerChatRecentMapToPackage();
        }
    }

    private boolean isFriend(final int userId) {
        synchronized (this.mFriendList) {
            return this.mFriendList.get(userId) != null;
        }
    }

    private RecentPackage innerChatRecentMapToPackage() {
        RecentPackage returnValue = new RecentPackage();
        if (this.mIPrivateChatManagerListener != null &&
                this.mIPrivateChatManagerListener.getUserId() > 0) {
            int unReadNum = 0;
            ChatRecentInfo chatRecentStranger = null;
            String lastChatExtraGift = "";
            returnValue.timeMillisRemind = System.currentTimeMillis();
            for (int index = 0, size = this.mChatRecentList.size(); index < size; ++index) {
                final ChatRecentInfo info = this.mChatRecentList.valueAt(index);
                if (info != null) {
                    if (!this.isFriend(info.getUserId())) {
                        info.setConversationType(2);
                        returnValue.Stranger.add(info);
                        unReadNum += info.getUnreadCount();
                        final ChatRecentInfo.RecentExtraInfo extra = ChatRecentInfo.toRecentExtraInfo(info.getExtra());
                        if (extra != null && !TextUtils.isEmpty(extra.getGiftId())) {
                            lastChatExtraGift = info.getExtra();
                        }
                        returnValue.StrangerIncrease(info.getUnreadCount());
                    } else {
                        info.setConversationType(1);
                        returnValue.Friend.add(info);
                        returnValue.FriendIncrease(info.getUnreadCount());
                    }
                }
            }
            if (!CollectionUtils.isEmpty(returnValue.Stranger)) {
                Collections.sort(returnValue.Stranger, new ChatRecentInfo.LastUpdateTimeDesSortComparator());
                chatRecentStranger = returnValue.Stranger.get(0).copy();
                if (chatRecentStranger.getConversationType() == 2)
                {
                    final String extra = chatRecentStranger.getExtra();
                    final ChatRecentInfo.RecentExtraInfo recentExtraInfo = ChatRecentInfo.toRecentExtraInfo(extra);
                    if (recentExtraInfo != null && TextUtils.isEmpty(recentExtraInfo.getGiftId())) {
                        final ChatRecentInfo.RecentExtraInfo info = ChatRecentInfo.toRecentExtraInfo(lastChatExtraGift);
                        if (info != null)
                        {
                            recentExtraInfo.setAnimId(info.getAnimId());
                            recentExtraInfo.setGiftId(info.getGiftId());
                            chatRecentStranger.setExtra(ChatRecentInfo.toRecentExtraInfoJsonString(recentExtraInfo));
                        }
                    }
                }
            }
            if (chatRecentStranger != null) {
                chatRecentStranger.setUnreadCount(unReadNum);
                returnValue.Friend.add(chatRecentStranger);
            }
            if (returnValue.Friend.size() > 1) {
                Collections.sort(returnValue.Friend, new ChatRecentInfo.LastUpdateTimeDesSortComparator());
            }
        }
        return returnValue;
    }

    private void innerThreadReadyPostToUi(final int iFromUserId, final PrivateAbstractMessage message) {
        if (message != null && IMConstant.hasValidUserId(iFromUserId)) {
            this.mListenerLocker.lock();
            try {
                for (final Conversation conversation : this.mConversationList) {
                    if (conversation != null && conversation.getTargetUserId() == iFromUserId) {
                        new Task(MSG_CHAT_RECEIVE_UI, IMManagerPartyExtChat.this, iFromUserId, message).postToUI();
                        break;
                    }
                }
            } finally {
                this.mListenerLocker.unlock();
            }
        }
    }

    private void innerThreadCallbackToNotify(final ChatRecentInfo info, final PrivateAbstractMessage msg) {
        if (info == null) return;
        if (msg == null) return;
        this.mListenerLocker.lock();
        try {
        if (this.mICallbackNotifyListenerList.size() > 0) {
            try {
                Iterator<WeakReference<ICallbackNotifyListener>> iterator = this.mICallbackNotifyListenerList.iterator();
                while (iterator.hasNext()) {
                    final WeakReference<ICallbackNotifyListener> item = iterator.next();
                    if (item != null) {
                        final ICallbackNotifyListener iCallbackNotifyListener = item.get();
                        if (iCallbackNotifyListener != null) {
                            iCallbackNotifyListener.onChatNotifyCallback(info, msg);
                        } else {
                            iterator.remove();
                        }
                    } else {
                        iterator.remove();
                    }
                }
            } catch (final Exception ex) {
            }
        }
        } finally {
            this.mListenerLocker.unlock();
        }
    }

    @Override
    public void handler(final Task task, final int msg, final Object[] args) {
        switch (msg) {
            case MSG_CHAT_SEND_INVITATION_OF_PARTY_WEB:
                if (args != null && args.length == 5) {
                    if (args[0] instanceof String &&
                            args[1] instanceof String &&
                            args[2] instanceof Long &&
                            args[3] instanceof String)
                    {
                        if (args[4] instanceof BaseUserEntity[]) {
                            final BaseUserEntity[] users = (BaseUserEntity[]) args[4];
                            this.innerThreadSendPartyInvitationToUsers((String) args[0],
                                    (String) args[1], (Long) args[2], (String) args[3], users);
                        } else if (args[4] instanceof List) {
                            final List<?> tempList = (List<?>) args[4];
                            if (tempList.size() > 0 && tempList.get(0) instanceof BaseUserEntity) {
                                @SuppressWarnings("unchecked")
                                final List<BaseUserEntity> userList = (List<BaseUserEntity>) tempList;
                                final BaseUserEntity[] users = new BaseUserEntity[userList.size()];
                                userList.toArray(users);
                                this.innerThreadSendPartyInvitationToUsers((String) args[0],
                                        (String) args[1], (Long) args[2], (String) args[3], users);
                            }
                        }
                    }
                }
                break;
            case MSG_CHAT_SEND_INVITATION_OF_ROOM:
                if (args != null && args.length == 3) {
                    if (args[0] instanceof String &&
                            args[1] instanceof String) {
                        if (args[2] instanceof BaseUserEntity[]) {
                            final BaseUserEntity[] users = (BaseUserEntity[]) args[2];
                            this.innerThreadSendRoomInvitationToUsers((String) args[0], (String) args[1], users);
                        } else if (args[2] instanceof List) {
                            final List<?> tempList = (List<?>) args[2];
                            if (tempList.size() > 0 && tempList.get(0) instanceof BaseUserEntity) {
                                @SuppressWarnings("unchecked")
                                final List<BaseUserEntity> userList = (List<BaseUserEntity>) tempList;
                                final BaseUserEntity[] users = new BaseUserEntity[userList.size()];
                                userList.toArray(users);
                                this.innerThreadSendRoomInvitationToUsers((String) args[0], (String) args[1], users);
                            }
                        }
                    }
                }
                break;
            case MSG_REQUEST_INVITE_USER_LIST:
                if (args != null && args.length == 2) {
                    this.innerThreadRequestInviteUserList((Integer) args[0],
                            (IRequestInviteUserListListener) args[1]);
                }
                break;
            case MSG_REQUEST_INVITE_USER_LIST_UI:
                if (args != null && args.length == 2) {
                    if (args[0] instanceof IRequestInviteUserListListener &&
                            args[1] instanceof List) {
                        @SuppressWarnings("unchecked")
                        final IRequestInviteUserListListener requestInviteUserListListener =
                                (IRequestInviteUserListListener) args[0];
                        requestInviteUserListListener.onSuccess((List<BaseUserEntity>) args[1]);
                    }
                }
                break;
            case MSG_CHAT_DETAIL_FRIEND_INFO_UI:
                if (args != null && args.length == 3) {
                    this.onCallbackOfConversation((Integer) args[0], (String) args[1], (String) args[2]);
                }
                break;
            case MSG_ASYNC_FRIEND_LIST:
                if (args != null && args.length == 1) {
                    List<ChatFriendCachedInfo.Original> friends = null;
                    try {
                        @SuppressWarnings("unchecked")
                        final List<ChatFriendCachedInfo.Original> temp = (List<ChatFriendCachedInfo.Original>) args[0];
                        friends = temp;
                    } catch (final Exception ex) {
                    }
                    synchronized (this.lockForChatDaoManager) {
                        if (mDao != null) mDao.insertFriend(friends);
                    }
                }
                break;
            case MSG_ASYNC_FRIEND_ADD:
                if (args != null && args.length == 1) {
                    if (args[0] instanceof BaseUserEntity) {
                        this.innerFriendMapAdd((BaseUserEntity) args[0]);
                    }
                }
                break;
            case MSG_ASYNC_FRIEND_REMOVE:
                if (args != null && args.length == 1) {
                    if (args[0] instanceof BaseUserEntity) {
                        this.innerFriendMapRemove((BaseUserEntity) args[0]);
                    }
                }
                break;
            case MSG_CHAT_RECENT_NEW:
                if (args != null && args.length == 1) {
                    synchronized (this.lockForChatDaoManager) {
                        if (mDao != null) mDao.insertRecent((ChatRecentInfo) args[0]);
                    }
                }
                break;
            case MSG_CHAT_RECENT_REQUEST:
                if (!this.isInProcessOfRecentCallbackToUI()) {
                    new Task(MSG_CHAT_RECENT_UI, IMManagerPartyExtChat.this, this.getChatRecentPackage()).postToUI();
                }
                break;
            case MSG_CHAT_RECENT_UI:
                if (args != null && args.length == 1) {
                    final RecentPackage Package = (RecentPackage) args[0];
                    this.onCallbackOfRecent(Package);
                    this.onCallbackOfRemindChatMessageCount(Package.timeMillisRemind,
                            Package.friendTotalUnReadCountOfRemind, Package.strangerTotalUnReadCountOfRemind);
                }
                break;
            case MSG_CHAT_RECENT_USER_ENTITY_UPDATE:
                if (args != null && args.length == 1) {
                    if (args[0] instanceof BaseUserEntity) {
                        this.innerThreadRecentUpdate((BaseUserEntity) args[0]);
                    }
                }
                break;
            case MSG_CHAT_RECENT_UPDATE:
                if (args != null && args.length == 1) {
                    if (args[0] instanceof ChatRecentInfo) {
                        synchronized (this.lockForChatDaoManager) {
                            if (mDao != null) mDao.updateRecent((ChatRecentInfo) args[0]);
                        }
                    }
                }
                break;
            case MSG_CHAT_RECENT_DELETE:
                if (args != null && args.length == 1) {
                    if (args[0] instanceof ChatRecentInfo) {
                        final ChatRecentInfo chatRecentInfo = (ChatRecentInfo) args[0];
                        synchronized (this.mChatRecentList) {
                            int userId = chatRecentInfo.getUserId();
                            this.mChatRecentList.remove(userId);
                            synchronized (this.lockForChatDaoManager) {
                                if (mDao != null) {
                                    mDao.deleteRecent(chatRecentInfo);
                                }
                            }
                            if (!this.isInProcessOfRecentCallbackToUI()) {
                                new Task(MSG_CHAT_RECENT_UI, this, this.getChatRecentPackage()).postToUI();
                            }
                        }
                    }
                }
                break;
            case MSG_CHAT_RECEIVE_UI:
                if (args != null && args.length == 2) {
                    final Integer userId = (Integer) args[0];
                    final PrivateAbstractMessage message = (PrivateAbstractMessage) args[1];
                    this.onCallbackOfConversation(userId, message, false);
                }
                break;
            case MSG_CHAT_RECENT_TOTAL_UNREAD_COUNT:
                final long[] newChatCount = this.getNewChatCount();
                new Task(MSG_CHAT_RECENT_TOTAL_UNREAD_COUNT_UI, IMManagerPartyExtChat.this, newChatCount[0], newChatCount[1], newChatCount[2]).postToUI();
                break;
            case MSG_CHAT_RECENT_TOTAL_UNREAD_COUNT_UI:
                if (args != null && args.length == 3) {
                    this.onCallbackOfRemindChatMessageCount((Long) args[0],
                            (Long) args[1],
                            (Long) args[2]);
                }
                break;
            case MSG_CHAT_MESSAGES_FIRST:
                if (args != null && args.length == 2) {
                    final BaseUserEntity targetUserEntity = (BaseUserEntity) args[0];
                    final PrivateAbstractMessage privateAbstractMessage = (PrivateAbstractMessage) args[1];
                    this.onCallbackOfConversationNotify(targetUserEntity, privateAbstractMessage);
                }
                break;
            case MSG_CHAT_MESSAGES_QUERY:
                if (args != null && args.length == 3) {
                    if (args[0] instanceof BaseUserEntity &&
                            args[1] instanceof BaseUserEntity) {
                        BaseUserEntity targetUserEntity = (BaseUserEntity) args[0];
                        BaseUserEntity selfUserEntity = (BaseUserEntity) args[1];
                        if (args[2] instanceof Integer) {
                            final Integer firstUnReadMsgId = (Integer) args[2];
                            List<PrivateAbstractMessage> list = null;
                            ChatRecentInfo recentInfo;
                            synchronized (this.lockForChatDaoManager) {
                                if (mDao != null) {
                                    list = mDao.queryChatMessage(targetUserEntity, selfUserEntity,
                                            firstUnReadMsgId);
                                }
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                            }
                            synchronized (this.mChatRecentList) {
                                final ChatRecentInfo cachedRecentInfo = this.mChatRecentList.get(
                                        targetUserEntity.getUserId());
                                recentInfo = cachedRecentInfo != null ? cachedRecentInfo.copy() : null;
                                this.innerThreadRecentMapUpdateExtra(targetUserEntity, selfUserEntity);
                            }
                            new Task(MSG_CHAT_MESSAGES_QUERY_RESULT, IMManagerPartyExtChat.this,
                                    targetUserEntity.getUserId(), false, list, recentInfo).postToUI();
                        }
                    }
                }
                break;
            case MSG_CHAT_MESSAGES_QUERY_MORE:
                if (args != null && args.length == 3) {
                    if (args[0] instanceof BaseUserEntity &&
                            args[1] instanceof BaseUserEntity) {
                        BaseUserEntity targetUserEntity = (BaseUserEntity) args[0];
                        BaseUserEntity selfUserEntity = (BaseUserEntity) args[1];
                        final PrivateAbstractMessage firstChatMsg = (PrivateAbstractMessage) args[2];
                        List<PrivateAbstractMessage> list = null;
                        synchronized (this.lockForChatDaoManager) {
                            if (mDao != null) {
                                list = mDao.queryChatMessage(targetUserEntity, selfUserEntity,
                                        firstChatMsg);
                            }
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                        }
                        new Task(MSG_CHAT_MESSAGES_QUERY_RESULT, IMManagerPartyExtChat.this,
                                targetUserEntity.getUserId(), true, list).postToUI();
                    }
                }
                break;
            case MSG_CHAT_MESSAGES_QUERY_RESULT:
                if (args != null && args.length >= 3) {
                    final Integer userId = (Integer) args[0];
                    final Boolean isPull = (Boolean) args[1];
                    ChatRecentInfo recentInfo = null;
                    if (args.length == 4 && args[3] instanceof ChatRecentInfo) recentInfo = (ChatRecentInfo) args[3];
                    this.onCallbackOfConversation(userId, isPull, (List<PrivateAbstractMessage>) args[2], recentInfo);
                }
                break;
            case MSG_CHAT_SEND_RESULT_UI:
                if (args != null && args.length == 2) {
                    if (args[0] instanceof MessageBackstageOperator.PrivateChatSenderRunnable) {
                        final boolean result = (Boolean) args[1];
                        final MessageBackstageOperator.PrivateChatSenderRunnable senderRunnable = (MessageBackstageOperator.PrivateChatSenderRunnable) args[0];
                        senderRunnable.onSendResult(result);
                    }
                }
                break;
            case MSG_CHAT_NONE_FRIEND_UI:
                if (args != null && args.length == 1) {
                    if (args[0] instanceof MessageBackstageOperator.PrivateChatSenderRunnable) {
                        final MessageBackstageOperator.PrivateChatSenderRunnable senderRunnable = (MessageBackstageOperator.PrivateChatSenderRunnable) args[0];
                        senderRunnable.onSendResultForNoneFriend();
                    }
                }
                break;
            case MSG_CHAT_DEL:
                if (args != null && args.length >= 1 && args.length == 3) {
                    if (args[0] instanceof BaseUserEntity
                            && args[1] instanceof BaseUserEntity
                            && args[2] instanceof PrivateAbstractMessage) {
                        BaseUserEntity targetUser = (BaseUserEntity) args[0];
                        BaseUserEntity selfUser = (BaseUserEntity) args[1];
                        final PrivateAbstractMessage abstractMessage = (PrivateAbstractMessage) args[2];
                        if (abstractMessage.getContentType() == PrivateAbstractMessage.ContentType.TEXT) {
                            this.innerThreadDelText(targetUser, selfUser, abstractMessage);
                        } else if (abstractMessage.getContentType() == PrivateAbstractMessage.ContentType.INVITATION) {
                            this.innerThreadDelText(targetUser, selfUser, abstractMessage);
                        } else if (abstractMessage.getContentType() == PrivateAbstractMessage.ContentType.IMAGE) {
                            this.innerThreadDelText(targetUser, selfUser, abstractMessage);
                            if (abstractMessage instanceof PrivateImageMessage) {
                                PrivateImageMessage imageMessage = (PrivateImageMessage) abstractMessage;
                                final String url = imageMessage.getUrl();
                                if (!TextUtils.isEmpty(url)) {
                                    this.onMoveEmptySingle(url);
                                }
                            }
                        } else if (abstractMessage.getContentType() == PrivateAbstractMessage.ContentType.GIFT) {
                            this.innerThreadDelText(targetUser, selfUser, abstractMessage);
                        }
                    }
                }
                break;
            case MSG_CHAT_DEL_UI:
                if (args != null && args.length == 3) {
                    final Integer userId = (Integer) args[0];
                    final Boolean result = (Boolean) args[1];
                    final PrivateAbstractMessage abstractMessage = (PrivateAbstractMessage) args[2];
                    this.onCallbackOfConversation(userId, result, abstractMessage);
                }
                break;
            case MSG_REQUEST_CHAT_FRIEND_AVATAR_LIST:
                if(args != null && args.length == 2)
                {
                    this.innerThreadRequestFriendsAvatarList((String)args[0], (List<MembersUserEntity>)args[1]);
                }
                break;
            case MSG_REQUEST_CHAT_FRIEND_AVATAR_LIST_UI:
                if(args != null && args.length == 3)
                {
                    this.onCallbackOfRequestFriendsAvatarList((String)args[0],(Integer) args[1], (List<String>) args[2]);
                }
                break;
            case MSG_REQUEST_CHAT_RECENT_DELETE:
                if (args != null && args.length == 2) {
                    final BaseUserEntity targetUserEntity = (BaseUserEntity) args[0];
                    final BaseUserEntity selfUserEntity = (BaseUserEntity) args[1];
                    this.innerThreadRecentMapUpdateExtra(targetUserEntity, selfUserEntity);
                }
                break;
        }
    }

    private void onMoveEmptySingle(String path) {
        final String newFileDirectory = String.format(Locale.ENGLISH,
                "%1$s%2$d/single/%3$s",
                SDCardConfig.CHAT_DELETE_IMAGE,
                BaseUserConfig.ins().getUserIdInt(),
                System.currentTimeMillis());
        try {
            final File file = new File(path);
            final File newFile = new File(newFileDirectory);
            if (!newFile.exists()) {
                final File parentFile = newFile.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
            }
            file.renameTo(newFile);
        } catch (final Exception ex) {
        }

    }

    private void onMoveEmptyCacheDirectory(final int userId) {
        final String fileDirectory = String.format(Locale.ENGLISH,
                "%1$s%2$d/%3$s",
                SDCardConfig.CHAT_IMAGE,
                BaseUserConfig.ins().getUserIdInt(),
                userId);
        final String newFileDirectory = String.format(Locale.ENGLISH,
                "%1$s%2$d/%3$d",
                SDCardConfig.CHAT_DELETE_IMAGE,
                BaseUserConfig.ins().getUserIdInt(),
                System.currentTimeMillis());
        try {
            final File file = new File(fileDirectory);
            final File newFile = new File(newFileDirectory);
            if (!newFile.exists()) {
                newFile.mkdirs();
            }
            file.renameTo(newFile);
        } catch (final Exception ex) {
        }
    }

    public final void release() {
        this.innerThreadRecentMapClear();
        synchronized (this.mFriendList) {
            this.mFriendList.clear();
        }
        mListenerLocker.lock();
        try {
            this.mConversationList.clear();
            this.mMsgCountRemindListenerList.clear();
            this.mICallbackRecentListenerList.clear();
            this.mICallbackNotifyListenerList.clear();
        } finally {
            mListenerLocker.unlock();
        }
    }

    private void onUpdateKd(final PrivateAbstractMessage message) {
        if (message instanceof PrivateGiftMessage) {
            final PrivateGiftMessage giftMessage = (PrivateGiftMessage) message;
            try {
                String discount = giftMessage.getDiscount();
                final Integer integer = Integer.valueOf(discount);
                BaseUserConfig.ins().insKdNumOnBurst(integer);
                EventProxy.notifyEvent(49);
            } catch (final Exception ex) {
            }
        }
    }

    private void callUpdateTargetUserEntity(final BaseUserEntity targetUser) {
        if (targetUser != null && targetUser.assertSelfNonNull()) {
            new Task(MSG_CHAT_RECENT_USER_ENTITY_UPDATE, IMManagerPartyExtChat.this, targetUser).postToBackground();
        }
    }

    private void callRequestLastMessageList(final BaseUserEntity targetUserEntity, final IMManagerPartyEnum.ChatPositionMode mode, final int currentFirstUnreadMsgId, final BaseUserEntity selfUserEntity) {
        if (targetUserEntity != null && IMConstant.hasValidUserId(targetUserEntity.getUserId())) {
            if (IMManagerPartyEnum.ChatPositionMode.NORMAL == mode) {
                int unReadCount = 0;
                synchronized (this.mChatRecentList) {
                    final ChatRecentInfo chatRecentInfo = this.mChatRecentList.get(targetUserEntity.getUserId());
                    if (chatRecentInfo != null) {
                        unReadCount = chatRecentInfo.getUnreadCount();
                    }
                    mListenerLocker.lock();
                    try {
                        for (final Conversation conversation : mConversationList) {
                            if (conversation != null && conversation.getTargetUserId() ==
                                    targetUserEntity.getUserId()) {
                                conversation.onNotReadCountChangedCallBack(unReadCount, currentFirstUnreadMsgId);
                            }
                        }
                    } finally {
                        mListenerLocker.unlock();
                    }
                }
            } else {
                mListenerLocker.lock();
                try {
                    for (final Conversation conversation : mConversationList) {
                        if (conversation != null && conversation.getTargetUserId() ==
                                targetUserEntity.getUserId()) {
                            conversation.onNotReadCountChangedCallBack(0, currentFirstUnreadMsgId);
                        }
                    }
                } finally {
                    mListenerLocker.unlock();
                }
            }
            new Task(MSG_CHAT_MESSAGES_QUERY, IMManagerPartyExtChat.this, targetUserEntity, selfUserEntity, currentFirstUnreadMsgId).postToBackground();
        }
    }

    private void callRequestLastMessageList(final BaseUserEntity targetUserEntity, final BaseUserEntity selfUserEntity, PrivateAbstractMessage privateAbstractMessage) {
        if (targetUserEntity != null && selfUserEntity != null) {
            new Task(MSG_CHAT_MESSAGES_QUERY_MORE, IMManagerPartyExtChat.this, targetUserEntity, selfUserEntity, privateAbstractMessage).postToBackground();
        }
    }

    private void callSend(final MessageBackstageOperator.PrivateChatSenderRunnable runnable) {
        if (runnable != null && runnable.isValid()) {
            runnable.setSendResultCallbackListener(new MessageBackstageOperator.PrivateChatSenderRunnable.ISendResultCallbackListener() {
                @Override
                public void onAsyncSendResult(final BaseUserEntity targetUser, final PrivateAbstractMessage message) {
                    if (mMessageBackstageOperator != null &&
                            message != null &&
                            targetUser != null) {
                        mMessageBackstageOperator.updatePrivateChatMessageStatus(targetUser, message);
                    }
                }
            });
            mMessageBackstageOperator.send(runnable);
        }
    }

    final Boolean innerThreadSaveSendingMessage(final MessageBackstageOperator.PrivateChatSenderRunnable senderRunnable,
                                                final int targetUserId,
                                                final PrivateAbstractMessage newMessage,
                                                final PrivateAbstractMessage oldMessage) {
        Boolean returnValue = false;
        if (newMessage.getStatus().getValue() != PrivateAbstractMessage.Status.SEND_ING.getValue()) {
            newMessage.setStatus(PrivateAbstractMessage.Status.SEND_ING);
        }
        boolean isInsert = false;
        synchronized (mFriendList) {
            if (oldMessage == null) senderRunnable.onSendProcess(newMessage);
            else senderRunnable.onSendProcess(newMessage, oldMessage);
            synchronized (lockForChatDaoManager) {
                if (mDao != null)
                    isInsert = mDao.insertSend(targetUserId, newMessage, oldMessage);
            }
        }
        if (isInsert) {
            if (this.innerThreadRecentMapUpdate(senderRunnable.getTargetUser(),
                    newMessage, true))
                senderRunnable.onUpdateRecentProcess();
            returnValue = true;
        }
        return returnValue;
    }

    private void callDeleteMessage(final BaseUserEntity targetUser, PrivateAbstractMessage msg,
                                   final BaseUserEntity selfUser) {
        if (targetUser != null && msg != null && selfUser != null) {
            new Task(MSG_CHAT_DEL, IMManagerPartyExtChat.this, targetUser, selfUser, msg).postToBackground();
        }
    }

    private void innerThreadDelText(final BaseUserEntity targetUser,
                                    final BaseUserEntity selfUser,
                                    final PrivateAbstractMessage privateAbstractMessage) {
        if (targetUser == null || selfUser == null || privateAbstractMessage == null ||
                !targetUser.assertSelfNonNull() || !selfUser.assertSelfNonNull()) {
            return;
        }
        boolean deleteResult = false;
        synchronized (this.lockForChatDaoManager) {
            if (mDao != null) {
                deleteResult = mDao.deleteChatMsg(targetUser.getUserId(), privateAbstractMessage.getId());
            }
        }
        if (deleteResult) {
            mListenerLocker.lock();
            try {
                for (final Conversation conversation : mConversationList) {
                    if (conversation != null) {
                        if (conversation.getStoragedFirstMsgId() == privateAbstractMessage.getId()) {
                            synchronized (this.lockForChatDaoManager) {
                                if (mDao != null) {
                                    conversation.mStoragedFirstMsgId = mDao.getFirstMsgId(targetUser.getUserId());
                                }
                            }
                            break;
                        }
                    }
                }
            } finally {
                mListenerLocker.unlock();
            }
            new Task(MSG_CHAT_DEL_UI, IMManagerPartyExtChat.this, targetUser.getUserId(), true, privateAbstractMessage).postToUI();

            boolean isNeedNotifyRecentUI = false;

            synchronized (this.mChatRecentList) {
                final ChatRecentInfo chatRecentInfo
                        = this.mChatRecentList.get(targetUser.getUserId());
                if (chatRecentInfo != null && chatRecentInfo.getLastMsgId() == privateAbstractMessage.getId())
                {
                    synchronized (this.lockForChatDaoManager) {
                        if (mDao != null && this.mIPrivateChatManagerListener != null &&
                                mDao.getUserId() == this.mIPrivateChatManagerListener.getUserId()) {
                            final PrivateAbstractMessage lastMsg = mDao.queryChatMessageLast(targetUser, selfUser);
                            if (lastMsg != null) {
                                chatRecentInfo.setLastMsgId(lastMsg.getId());
                                boolean isMessageGift = false;
                                if (lastMsg instanceof PrivateTextMessage) {
                                    chatRecentInfo.setLastMsg(((PrivateTextMessage) lastMsg).getText());
                                } else if (lastMsg instanceof PrivateInvitationMessage) {
                                    chatRecentInfo.setLastMsg(((PrivateInvitationMessage) lastMsg).getColorText());
                                } else if (lastMsg instanceof PrivateImageMessage) {
                                    chatRecentInfo.setLastMsg(ChatMessageTextUtil.createIMOverImagePrivateMsgText());
                                } else if (lastMsg instanceof PrivateGiftMessage) {
                                    final PrivateGiftMessage giftMessage = (PrivateGiftMessage) lastMsg;
                                    final ChatRecentInfo.RecentExtraInfo info =
                                            new ChatRecentInfo.RecentExtraInfo(giftMessage.getGiftId(),
                                                    giftMessage.getAnimation(),
                                                    giftMessage.getContentType().getValue());
                                    chatRecentInfo.setExtra(ChatRecentInfo.toRecentExtraInfoJsonString(info));
                                    chatRecentInfo.setLastMsg(giftMessage.getName());
                                    isMessageGift = true;
                                } else if (lastMsg instanceof PrivateBlackMessage) {
                                    chatRecentInfo.setLastMsg(((PrivateBlackMessage) lastMsg).getText());
                                }
                                if (!isMessageGift)
                                    chatRecentInfo.setExtra(ChatRecentInfo.toRecentExtraInfoJsonString(lastMsg.getContentType()));
                                chatRecentInfo.setLastMsgStatus(lastMsg.getStatus());
                                chatRecentInfo.setLastMsgSysTag(lastMsg.getSysTag());
                                chatRecentInfo.setLastMsgTime(lastMsg.getCreateTime());
                                mDao.updateRecent(chatRecentInfo);
                            } else {
                                this.mChatRecentList.remove(targetUser.getUserId());
                                mDao.deleteRecentOnly(chatRecentInfo);
                            }
                            isNeedNotifyRecentUI = true;
                        }
                    }
                }
            }

            if (isNeedNotifyRecentUI && this.mICallbackRecentListenerList.size() > 0) {
                new Task(MSG_CHAT_RECENT_UI, IMManagerPartyExtChat.this, this.getChatRecentPackage()).postToUI();
            }
        }
    }

    final void callResumeUnreadCount(final int targetUserId) {
        if (IMConstant.hasValidUserId(targetUserId)) {
            synchronized (this.mChatRecentList) {
                final ChatRecentInfo recent = this.mChatRecentList.get(targetUserId);
                if (recent != null) {
                    recent.setNeedAutoIncreaseUnreadCount(true);
                    recent.setUnreadCount(0);
                    recent.setCurrentFirstUnreadMsgId(0);
                    new Task(MSG_CHAT_RECENT_UPDATE, IMManagerPartyExtChat.this, recent).postToBackgroundSerial();
                }
            }
        }
    }

    public long[] getNewChatCount() {
        long[] remindCount = new long[3];
        synchronized (this.mChatRecentList) {
            int friend = 0;
            int stranger = 0;
            remindCount[0] = System.currentTimeMillis();
            for (int index = 0, size = this.mChatRecentList.size(); index < size; ++index) {
                final ChatRecentInfo info = this.mChatRecentList.valueAt(index);
                if (this.isFriend(info.getUserId())) {
                    friend += info.getUnreadCount();
                } else {
                    stranger += info.getUnreadCount();
                }
            }
            remindCount[1] = friend;
            remindCount[2] = stranger;
        }
        return remindCount;
    }

    private void callPauseUnreadCount(final int targetUserId) {
        if (IMConstant.hasValidUserId(targetUserId)) {
            synchronized (this.mChatRecentList) {
                final ChatRecentInfo recent = this.mChatRecentList.get(targetUserId);
                if (recent != null) {
                    recent.setNeedAutoIncreaseUnreadCount(false);
                    recent.setUnreadCount(0);
                }
            }
        }
    }

    private void callUpdateMessageReadStatus(final MessageBackstageOperator.PrivateChatReadStatusOperatorRunnable runnable) {
        if (runnable != null) {
            this.mMessageBackstageOperator.updatePrivateChatMessageReadStatus(runnable);
        }
    }

    void updateChatMsgReadStatus(final int targetUserId, final PrivateAbstractMessage msg) {
        if (IMConstant.hasValidUserId(targetUserId) && msg != null && msg.getId() >= 1 &&
                msg.getStatus() == PrivateAbstractMessage.Status.RECEIVE_SUCCESS &&
                msg.getReadStatus() == PrivateAbstractMessage.ReadStatus.READ) {
            synchronized (this.lockForChatDaoManager) {
                if (mDao != null)
                    mDao.updateChatMsgReadStatus(targetUserId, msg.getId(), msg.getReadStatus());
            }
        }
    }

    void updatePrivateChatMessageStatus(final BaseUserEntity targetUser,
                                        final PrivateAbstractMessage msg) {
        if (targetUser != null && msg != null && msg.getStatus() != null &&
                targetUser.assertSelfNonNull() &&
                msg.getId() >= 1 && msg.getStatus() != PrivateAbstractMessage.Status.UNKNOWN) {
            this.innerThreadRecentMapUpdate(targetUser, msg, true);
            synchronized (this.lockForChatDaoManager) {
                if (mDao != null) {
                    mDao.updateChatMsgStatus(targetUser.getUserId(), msg.getId(), msg.getStatus());
                }
            }
        }
    }

    public void requestNewMessageCount() {
        new Task(MSG_CHAT_RECENT_TOTAL_UNREAD_COUNT, IMManagerPartyExtChat.this).postToBackground();
    }

    public void requestRecent() {
        new Task(MSG_CHAT_RECENT_REQUEST, IMManagerPartyExtChat.this).postToBackground();
    }

    public void onSendResultNoneFriend(final MessageBackstageOperator.PrivateChatSenderRunnable senderRunnable) {
        if (senderRunnable != null) {
            new Task(MSG_CHAT_NONE_FRIEND_UI, IMManagerPartyExtChat.this, senderRunnable).postToUI();
            senderRunnable.onSendResult(false);
        }
    }

    public void deleteChatRecent(ChatRecentInfo info) {
        if (info != null) {
            this.onMoveEmptyCacheDirectory(info.getUserId());
            new Task(MSG_CHAT_RECENT_DELETE, IMManagerPartyExtChat.this, info).postToBackground();
        }
    }

    public void resetRecentExtra(final BaseUserEntity targetUserEntity, BaseUserEntity selfUserEntity) {
        if (targetUserEntity != null && selfUserEntity != null) {
            new Task(MSG_REQUEST_CHAT_RECENT_DELETE, IMManagerPartyExtChat.this, targetUserEntity, selfUserEntity).postToBackground();
        }
    }

    final void callAsyncPrivateFriendLocal(BaseUserEntity targetUser, int relationShip) {
        if (this.mIPrivateChatManagerListener != null &&
                targetUser != null &&
                relationShip >= 0 &&
                IMConstant.hasValidUserId(targetUser.getUserId()) &&
                IMConstant.hasValidUserId(this.mIPrivateChatManagerListener.getUserId())) {
            final int targetUserId = targetUser.getUserId();
            final boolean isAdd = (relationShip == 3 || relationShip == 1);
            if (isAdd) {
                new Task(MSG_ASYNC_FRIEND_ADD, IMManagerPartyExtChat.this, targetUser).postToBackground();
            } else {
                new Task(MSG_ASYNC_FRIEND_REMOVE, IMManagerPartyExtChat.this, targetUser).postToBackground();
            }
        }
    }

    void callSyncPrivateFriend(BaseUserEntity targetUser, int relationShip) {
        if (this.mIPrivateChatManagerListener != null &&
                relationShip >= 0 && targetUser != null &&
                IMConstant.hasValidUserId(targetUser.getUserId()) &&
                IMConstant.hasValidUserId(this.mIPrivateChatManagerListener.getUserId())) {
            final int targetUserId = targetUser.getUserId();
            final boolean isAdd = (relationShip == 3 || relationShip == 1);
            if (isAdd) {
                synchronized (this.mFriendList) {
                    ChatFriendCachedInfo chatFriendCachedInfo = this.mFriendList.get(targetUserId);
                    if (chatFriendCachedInfo == null) {
                        chatFriendCachedInfo = new ChatFriendCachedInfo(targetUser.getUserId(),
                                targetUser.getNickname(),
                                targetUser.getPortrait(),
                                targetUser.getGender(),
                                targetUser.getLevel());
                        this.mFriendList.append(targetUserId, chatFriendCachedInfo);
                    }
                    this.mMessageBackstageOperator.send(new MessageBackstageOperator.PrivateChatFriendsOperatorRunnable(targetUserId,
                            new PrivateRelationshipChangedMessage.Builder(1)
                                    .setSender(BaseUserConfig.ins().newUserEntity())
                                    .setSendTime(TimeFormat.getServerTimeMillisByLocal()))
                    );
                    new Task(MSG_ASYNC_FRIEND_ADD, IMManagerPartyExtChat.this, targetUser).postToBackground();
                }
            } else {
                synchronized (this.mFriendList) {
                    this.mFriendList.remove(targetUserId);
                    this.mMessageBackstageOperator.send(new MessageBackstageOperator.PrivateChatFriendsOperatorRunnable(targetUserId,
                            new PrivateRelationshipChangedMessage.Builder(0)
                                    .setSender(BaseUserConfig.ins().newUserEntity())
                                    .setSendTime(TimeFormat.getServerTimeMillisByLocal()))
                    );
                    new Task(MSG_ASYNC_FRIEND_REMOVE, IMManagerPartyExtChat.this, targetUser).postToBackground();
                }
            }
        }
    }

    private void callReadMessage(final int targetUserId) {
        if (IMConstant.hasValidUserId(targetUserId)) {
            synchronized (this.mFriendList) {
                final ChatFriendCachedInfo chatFriendCachedInfo = this.mFriendList.get(targetUserId);
                if (chatFriendCachedInfo != null) {
                    this.mMessageBackstageOperator.updatePrivateChatMessageReadStatus(targetUserId);
                }
            }
        }
    }

    public interface IPrivateChatManagerListener {
        int getUserId();
    }

    public abstract static class ICallbackRecentListener {
        public abstract void onCallback(List<ChatRecentInfo> recentList);

        protected ConversationListTypeEnum getConversationListTypeEnum() {
            return ConversationListTypeEnum.NORMAL;
        }
    }

    public interface IRemindChatMessageCountListener {
        @MainThread
        void onExtChatNotifyOfUnreadChatMessageCountChanged(long chatRemindVersion,
                                                            long friendTotalUnReadCountOfRemind,
                                                            long strangerTotalUnReadCountOfRemind);
    }

    public enum ConversationListTypeEnum {
        NORMAL,
        STRANGER,
        COMPLEX;

        private ConversationListTypeEnum() {

        }
    }

    public interface ICallbackNotifyListener {
        void onChatNotifyCallback(ChatRecentInfo info, PrivateAbstractMessage msg);
    }

    public interface IRequestFriendListener {
        void onSuccess(String roomId, int totalMemberFriends, List<String> friendsAvatar);
    }

    public static final class Conversation implements IConversation {
        private final WeakReference<IMManagerPartyExtChat> mIMExtChat;
        private volatile BaseUserEntity targetUser;
        private IChatListener mIChatListener;
        private int mStoragedFirstMsgId = -1;

        public Conversation(final BaseUserEntity targetUser) {
            super();
            this.mIMExtChat = new WeakReference<>(IMManagerParty.instance().getExtChat());
            if (targetUser != null && targetUser.assertSelfNonNull()) {
                this.targetUser = targetUser;
            }
        }

        public int getTargetUserId() {
            return this.targetUser == null ? 0 : this.targetUser.getUserId();
        }

        public final void send(final String msg) {
            if (!TextUtils.isEmpty(msg) && this.targetUser != null) {
                final PrivateTextMessage message = new PrivateTextMessage.Builder()
                        .setText(msg)
                        .setSender(BaseUserConfig.ins().newUserEntity())
                        .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                        .build();
                if (message != null && message.isValid()) {
                    final IMManagerPartyExtChat partyExtChat = this.mIMExtChat.get();
                    if (partyExtChat != null) {
                        partyExtChat.callSend(new MessageBackstageOperator.PrivateChatSenderRunnable(this.targetUser, message) {

                            @Override
                            public void onSendProcess(@NonNull PrivateAbstractMessage message) {
                                Conversation.this.onMessageCallBack(message, false);
                            }

                            @Override
                            public void onUpdateRecentProcess() {
                            }

                            @Override
                            public void onSendResult(@NonNull PrivateAbstractMessage message) {
                                Conversation.this.onMessageCallBack(message, true);
                            }

                            @Override
                            public void onSendResultForNoneFriend() {
                                Conversation.this.onSendErrorOfNotFriendship();
                            }
                        });
                    }
                }
            }
        }

        public final void sendImg(final String msg) {
            if (!TextUtils.isEmpty(msg) && this.targetUser != null) {
                final PrivateImageMessage message = new PrivateImageMessage.Builder()
                        .setUrl(msg)
                        .setSender(BaseUserConfig.ins().newUserEntity())
                        .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                        .build();
                if (message != null && message.isValid()) {
                    final IMManagerPartyExtChat partyExtChat = this.mIMExtChat.get();
                    if (partyExtChat != null) {
                        partyExtChat.callSend(new MessageBackstageOperator.PrivateChatSenderRunnable(this.targetUser, message) {
                            @Override
                            public void onSendProcess(@NonNull PrivateAbstractMessage message) {
                                Conversation.this.onMessageCallBack(message, false);
                            }

                            @Override
                            public void onUpdateRecentProcess() {
                            }

                            @Override
                            public void onSendResult(@NonNull PrivateAbstractMessage message) {
                                Conversation.this.onMessageCallBack(message, true);
                            }

                            @Override
                            public void onSendResultForNoneFriend() {
                                Conversation.this.onSendErrorOfNotFriendship();
                            }
                        });
                    }
                }
            }
        }

        public void sendGift(final SendChatGiftListInfo info) {
            if (info != null && this.targetUser != null) {
                final PrivateGiftMessage message = ((PrivateGiftMessage.Builder) new PrivateGiftMessage.Builder()
                        .setAnimation(info.getAnimation())
                        .setCharm(String.valueOf(info.getCharm()))
                        .setDiscount(String.valueOf(info.getDiscount()))
                        .setGiftId(info.getGiftId())
                        .setName(info.getName())
                        .setImage(info.getImage())
                        .setSender(BaseUserConfig.ins().newUserEntity())
                        .setSendTime(TimeFormat.getServerTimeMillisByLocal()))
                        .build();
                if (message != null && message.isValid()) {
                    final IMManagerPartyExtChat partyExtChat = this.mIMExtChat.get();
                    if (partyExtChat != null) {
                        partyExtChat.callSend(new MessageBackstageOperator.PrivateChatSenderRunnable(this.targetUser, message) {
                            @Override
                            public void onSendProcess(@NonNull PrivateAbstractMessage message) {
                                Conversation.this.onMessageCallBack(message, false);
                            }

                            @Override
                            public void onUpdateRecentProcess() {
                            }

                            @Override
                            public void onSendResult(@NonNull PrivateAbstractMessage message) {
                                Conversation.this.onMessageCallBack(message, true);
                            }

                            @Override
                            public void onSendResultForNoneFriend() {
                                Conversation.this.onSendErrorOfNotFriendship();
                            }
                        });
                    }
                }
            }
        }

        public void sendBlackMessage(String text, BaseUserEntity mChatSelfUserEntity) {
            final PrivateBlackMessage message = new PrivateBlackMessage.Builder()
                    .setSender(mChatSelfUserEntity)
                    .setText(text)
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                    .build();
            if (message != null && message.isValid()) {
                final IMManagerPartyExtChat partyExtChat = this.mIMExtChat.get();
                if (partyExtChat != null) {
                    partyExtChat.onReceivePrivateMessage(message);
                }
            }
        }

        public void send(final PrivateAbstractMessage msg) {
            if (msg != null && msg.isValid() && this.targetUser != null) {
                PrivateAbstractMessage message = null;
                if (msg instanceof PrivateTextMessage) {
                    final PrivateTextMessage oldMsg = (PrivateTextMessage) msg;
                    message = new PrivateTextMessage.Builder()
                            .setText(oldMsg.getText())
                            .setSender(BaseUserConfig.ins().newUserEntity())
                            .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                            .build();
                } else if (msg instanceof PrivateImageMessage) {
                    final PrivateImageMessage oldMsg = (PrivateImageMessage) msg;
                    message = new PrivateImageMessage.Builder()
                            .setUrl(oldMsg.getUrl())
                            .setSender(BaseUserConfig.ins().newUserEntity())
                            .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                            .build();
                } else if (msg instanceof PrivateGiftMessage) {
                    final PrivateGiftMessage giftMessage = (PrivateGiftMessage) msg;
                    message = ((PrivateGiftMessage.Builder) new PrivateGiftMessage.Builder()
                            .setImage(giftMessage.getImage())
                            .setName(giftMessage.getName())
                            .setGiftId(giftMessage.getGiftId())
                            .setDiscount(giftMessage.getDiscount())
                            .setCharm(giftMessage.getCharm())
                            .setAnimation(giftMessage.getAnimation())
                            .setSender(BaseUserConfig.ins().newUserEntity())
                            .setSendTime(TimeFormat.getServerTimeMillisByLocal()))
                            .build();
                }
                if (message != null && message.isValid()) {
                    final IMManagerPartyExtChat partyExtChat = this.mIMExtChat.get();
                    if (partyExtChat != null) {
                        partyExtChat.callSend(new MessageBackstageOperator.PrivateChatSenderRunnable(this.targetUser, message, msg) {
                            @Override
                            public void onSendProcess(@NonNull PrivateAbstractMessage newMessage,
                                                      @NonNull PrivateAbstractMessage oldMessage) {
                                Conversation.this.onMessageCallBack(newMessage, oldMessage);
                            }

                            @Override
                            public void onUpdateRecentProcess() {
                            }

                            @Override
                            public void onSendResult(@NonNull PrivateAbstractMessage message) {
                                Conversation.this.onMessageCallBack(message, true);
                            }

                            @Override
                            public void onSendResultForNoneFriend() {
                                Conversation.this.onSendErrorOfNotFriendship();
                            }
                        });
                    }
                }
            }
        }

        public void del(final PrivateAbstractMessage msg) {
            if (msg != null && IMConstant.hasValidUserId(this.getTargetUserId())) {
                final IMManagerPartyExtChat partyExtChat = this.mIMExtChat.get();
                if (partyExtChat != null) {
                    partyExtChat.callDeleteMessage(this.targetUser, msg,
                            BaseUserConfig.ins().newUserEntity());
                }
            }
        }

        public void setChatListener(final IChatListener listener) {
            synchronized (this) {
                this.mIChatListener = listener;
            }
        }

        private void onMessageCallBack(final PrivateAbstractMessage msg,
                                       final boolean isStateChange) {
            synchronized (this) {
                if (this.mIChatListener != null && msg != null) {
                    if (this.mStoragedFirstMsgId == 0 ||
                            this.mStoragedFirstMsgId == -1) {
                        this.mStoragedFirstMsgId = msg.getId();
                    }
                    if (isStateChange) {
                        this.mIChatListener.onCallbackOfChatMsgStateChanged(msg);
                    } else {
                        this.mIChatListener.onCallback(msg);
                    }
                }
            }
        }

        private void onMessageCallBack(final PrivateAbstractMessage newMsg,
                                       final PrivateAbstractMessage oldMsg) {
            synchronized (this) {
                if (this.mIChatListener != null && newMsg != null && oldMsg != null) {
                    if (oldMsg.getId() == this.mStoragedFirstMsgId) {
                        this.mStoragedFirstMsgId = newMsg.getId();
                    }
                    this.mIChatListener.onCallback(newMsg, oldMsg);
                }
            }
        }

        private void onSendErrorOfNotFriendship() {
            synchronized (this) {
                if (this.mIChatListener != null) {
                    this.mIChatListener.onSendErrorOfNotFriendship();
                }
            }
        }

        public void requestLastMessage(IMManagerPartyEnum.ChatPositionMode mode, int currentFirstUnreadMsgId,
                                       BaseUserEntity targetUserEntity,
                                       BaseUserEntity selfUserEntity) {
            IMManagerPartyExtChat partyExtChat = this.mIMExtChat.get();
            if (partyExtChat != null) {
                partyExtChat.callRequestLastMessageList(targetUserEntity, mode,
                        currentFirstUnreadMsgId, selfUserEntity);
            }
        }

        public void requestLastMessage(BaseUserEntity targetUserEntity,
                                       BaseUserEntity selfUserEntity,
                                       PrivateAbstractMessage info) {
            IMManagerPartyExtChat partyExtChat = this.mIMExtChat.get();
            if (partyExtChat != null) {
                partyExtChat.callRequestLastMessageList(targetUserEntity, selfUserEntity, info);
            }
        }

        private void onMessageListCallBack(final boolean isPull,
                                           final List<PrivateAbstractMessage> list,
                                           ChatRecentInfo recentInfo) {
            synchronized (this) {
                if (this.mIChatListener != null && list != null) {
                    this.mIChatListener.onMessageListCallBack(isPull, list, recentInfo);
                }
            }
        }

        public void onFriendInfoChanged(String nickname, String avatar) {
            synchronized (this) {
                if (this.mIChatListener != null) {
                    this.mIChatListener.onFriendInfoChanged(nickname, avatar);
                }
            }
        }

        public void onResumeUnreadCount() {
            final IMManagerPartyExtChat partyExtChat = this.mIMExtChat.get();
            if (partyExtChat != null) partyExtChat.callResumeUnreadCount(this.getTargetUserId());
        }

        public void onPauseUnreadCount() {
            final IMManagerPartyExtChat partyExtChat = this.mIMExtChat.get();
            if (partyExtChat != null) partyExtChat.callPauseUnreadCount(this.getTargetUserId());
        }

        private void onNotReadCountChangedCallBack(int count, int currentFirstUnreadMsgId) {
            synchronized (this) {
                if (this.mIChatListener != null) {
                    this.mIChatListener.onNotReadCountChanged(count, currentFirstUnreadMsgId);
                }
            }
        }

        @Override
        public void onUpdateChatMsgReadStatus(PrivateAbstractMessage message) {
            if (message != null && message.isValid()) {
                final MessageBackstageOperator.PrivateChatReadStatusOperatorRunnable runnable = new MessageBackstageOperator.PrivateChatReadStatusOperatorRunnable(this.getTargetUserId(), message);
                IMManagerPartyExtChat partyExtChat = this.mIMExtChat.get();
                if (partyExtChat != null) partyExtChat.callUpdateMessageReadStatus(runnable);
            }
        }

        public void onDeleteCallBack(boolean result, PrivateAbstractMessage msg) {
            synchronized (this) {
                if (this.mIChatListener != null && msg != null) {
                    mIChatListener.onDeleteCallBack(result, msg);
                }
            }
        }

        private void onUpdateStoragedFirstMsgId()
        {
        }

        @Override
        public int getStoragedFirstMsgId() {
            if (this.mStoragedFirstMsgId == -1) {
                this.onUpdateStoragedFirstMsgId();
            }
            return this.mStoragedFirstMsgId;
        }

        @Override
        public boolean isSending(final PrivateAbstractMessage info) {
            boolean returnValue = true;
            final IMManagerPartyExtChat partyExtChat = this.mIMExtChat.get();
            if (info != null && partyExtChat != null) {
                synchronized (this) {
                    returnValue = partyExtChat.isSending(info);
                }
            }
            return returnValue;
        }

        @Override
        @MainThread
        public void onNotifyFirstMessageIconChanged() {
            synchronized (this) {
                if (this.mIChatListener != null) {
                    this.mIChatListener.onNotifyFirstMessageIconChanged();
                }
            }
        }

        public void readMessage() {
            final IMManagerPartyExtChat partyExtChat = this.mIMExtChat.get();
            if (partyExtChat != null) partyExtChat.callReadMessage(this.getTargetUserId());
        }

        public interface IChatListener {
            @WorkerThread
            void onCallback(final PrivateAbstractMessage msg);

            void onCallback(final PrivateAbstractMessage newMsg,
                            final PrivateAbstractMessage oldMsg);

            void onCallbackOfChatMsgStateChanged(final PrivateAbstractMessage msg);

            void onDeleteCallBack(boolean result, final PrivateAbstractMessage msg);

            void onMessageListCallBack(final boolean isPull,
                                       final List<PrivateAbstractMessage> list,
                                       ChatRecentInfo recentInfo);

            void onFriendInfoChanged(String nickname, String avatar);

            void onSendErrorOfNotFriendship();

            void onNotReadCountChanged(int count, int currentFirstUnreadMsgId);

            @MainThread
            void onNotifyFirstMessageIconChanged();
        }
    }

    public interface IConversation {
        void onNotifyFirstMessageIconChanged();

        // 获取当前列表中的第一个消息Id
        int getStoragedFirstMsgId();

        boolean isSending(PrivateAbstractMessage info);

        /**
         * 更新单聊信息中的阅读状态
         */
        void onUpdateChatMsgReadStatus(PrivateAbstractMessage message);
    }

    private static final class RecentPackage {
        final ArrayList<ChatRecentInfo> Friend = new ArrayList<>();
        final ArrayList<ChatRecentInfo> Stranger = new ArrayList<>();
        long friendTotalUnReadCountOfRemind = 0L;
        public long strangerTotalUnReadCountOfRemind = 0L;
        long timeMillisRemind;

        public RecentPackage() {
        }

        void StrangerIncrease(final int count) {
            this.strangerTotalUnReadCountOfRemind += count;
        }

        void FriendIncrease(final int count) {
            this.friendTotalUnReadCountOfRemind += count;
        }
    }

    private final ArrayList<Conversation> mConversationList = new ArrayList<>();
    private final ArrayList<IRemindChatMessageCountListener> mMsgCountRemindListenerList = new ArrayList<>();
    private final ArrayList<WeakReference<ICallbackRecentListener>> mICallbackRecentListenerList = new ArrayList<>();
    private final ArrayList<WeakReference<ICallbackNotifyListener>> mICallbackNotifyListenerList = new ArrayList<>();
    private final ReentrantLock mListenerLocker = new ReentrantLock();

    public void add(final Conversation conversation) {
        if (conversation != null) {
            this.mListenerLocker.lock();
            try {
                if (!this.mConversationList.contains(conversation)) {
                    this.mConversationList.add(conversation);
                }
            } finally {
                this.mListenerLocker.unlock();
            }
        }
    }

    public void remove(final Conversation conversation) {
        if (conversation != null) {
            this.mListenerLocker.lock();
            try {
                this.mConversationList.remove(conversation);
            } finally {
                this.mListenerLocker.unlock();
            }
        }
    }

    public Conversation get(int userId, int selfUserId) {
        Conversation conversation = null;
        if (userId != 0) {
            this.mListenerLocker.lock();
            try {
                for(int i = mConversationList.size() - 1; i >= 0; --i) {
                    conversation = mConversationList.get(i);
                    if (conversation != null
                        && userId == conversation.getTargetUserId()
                            && selfUserId == BaseUserConfig.ins().getUserIdInt()) {
                        return conversation;
                    }
                }
            } finally {
                this.mListenerLocker.unlock();
            }
        }
        conversation = null;
        return conversation;
    }

    private void onCallbackOfConversation(final int userId,
                                          final PrivateAbstractMessage msg,
                                          final boolean isStateChange) {
        if (IMConstant.hasValidUserId(userId)) {
            this.mListenerLocker.lock();
            try {
                for (final Conversation conversation : this.mConversationList) {
                    if (conversation != null && conversation.getTargetUserId() == userId) {
                        conversation.onMessageCallBack(msg, isStateChange);
                    }
                }
            } finally {
                this.mListenerLocker.unlock();
            }
        }
    }

    private void onCallbackOfConversation(final int userId, final boolean isPull,
                                          final List<PrivateAbstractMessage> list,
                                          ChatRecentInfo recentInfo) {
        if (IMConstant.hasValidUserId(userId)) {
            this.mListenerLocker.lock();
            try {
                for (final Conversation conversation : this.mConversationList) {
                    if (conversation != null && conversation.getTargetUserId() == userId) {
                        conversation.onMessageListCallBack(isPull, list, recentInfo);
                    }
                }
            } finally {
                this.mListenerLocker.unlock();
            }
        }
    }

    private void onCallbackOfConversation(final int userId, boolean result, final PrivateAbstractMessage msg) {
        if (IMConstant.hasValidUserId(userId)) {
            this.mListenerLocker.lock();
            try {
                for (final Conversation conversation : this.mConversationList) {
                    if (conversation != null && conversation.getTargetUserId() == userId) {
                        conversation.onDeleteCallBack(result, msg);
                    }
                }
            } finally {
                this.mListenerLocker.unlock();
            }
        }
    }

    private void onCallbackOfConversation(final int userId, final String nickname, final String avatar) {
        if (IMConstant.hasValidUserId(userId)) {
            this.mListenerLocker.lock();
            try {
                for (final Conversation conversation : this.mConversationList) {
                    if (conversation != null && conversation.getTargetUserId() == userId) {
                        conversation.onFriendInfoChanged(nickname, avatar);
                    }
                }
            } finally {
                this.mListenerLocker.unlock();
            }
        }
    }

    @MainThread
    private void onCallbackOfConversationNotify(final BaseUserEntity targetUserEntity,
                                                final PrivateAbstractMessage privateAbstractMessage) {
        if (targetUserEntity != null &&
                targetUserEntity.assertSelfNonNull() &&
                privateAbstractMessage != null) {
            this.mListenerLocker.lock();
            try {
                for (final Conversation conversation : this.mConversationList) {
                    if (conversation != null && conversation.getTargetUserId() ==
                            targetUserEntity.getUserId()) {
                        conversation.onNotifyFirstMessageIconChanged();
                    }
                }
            } finally {
                this.mListenerLocker.unlock();
            }
        }
    }

    public void add(final IRemindChatMessageCountListener listener) {
        if (listener != null) {
            this.mListenerLocker.lock();
            try {
                if (!this.mMsgCountRemindListenerList.contains(listener)) {
                    this.mMsgCountRemindListenerList.add(listener);
                }
            } finally {
                this.mListenerLocker.unlock();
            }
        }
    }

    public void remove(final IRemindChatMessageCountListener listener) {
        if (listener != null) {
            this.mListenerLocker.lock();
            try {
                this.mMsgCountRemindListenerList.remove(listener);
            } finally {
                this.mListenerLocker.unlock();
            }
        }
    }

    private void onCallbackOfRemindChatMessageCount(final long chatRemindVersion,
                                                    final long friendTotalUnReadCountOfRemind,
                                                    final long strangerTotalUnReadCountOfRemind) {
        this.mListenerLocker.lock();
        try {
            for (final IRemindChatMessageCountListener listener : this.mMsgCountRemindListenerList) {
                if (listener != null) {
                    listener.onExtChatNotifyOfUnreadChatMessageCountChanged(
                            chatRemindVersion, friendTotalUnReadCountOfRemind, strangerTotalUnReadCountOfRemind);
                }
            }
        } finally {
            this.mListenerLocker.unlock();
        }
    }

    private void onCallbackOfRecent(final RecentPackage recentPackage) {
        this.mListenerLocker.lock();
        try {
            for (final Iterator<WeakReference<ICallbackRecentListener>> it =
                 this.mICallbackRecentListenerList.iterator(); it.hasNext(); ) {
                final WeakReference<ICallbackRecentListener> item = it.next();
                if (item != null) {
                    final ICallbackRecentListener iCallbackRecentListener = item.get();
                    if (iCallbackRecentListener != null) {
                        iCallbackRecentListener.onCallback(
                                iCallbackRecentListener.getConversationListTypeEnum() ==
                                        ConversationListTypeEnum.STRANGER
                                        ? recentPackage.Stranger
                                        : recentPackage.Friend
                        );
                    } else {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }
        } finally {
            this.mListenerLocker.unlock();
            this.setInProcessOfRecentCallbackToUI(false);
        }
    }

    public void add(final ICallbackRecentListener listener) {
        if (listener != null) {
            this.mListenerLocker.lock();
            try {
                boolean hasListener = false;
                for (final Iterator<WeakReference<ICallbackRecentListener>> it =
                     this.mICallbackRecentListenerList.iterator(); it.hasNext(); ) {
                    final WeakReference<ICallbackRecentListener> item = it.next();
                    if (item != null) {
                        final ICallbackRecentListener iCallbackRecentListener = item.get();
                        if (iCallbackRecentListener == null) {
                            it.remove();
                        } else if (iCallbackRecentListener == listener) {
                            hasListener = true;
                        }
                    } else {
                        it.remove();
                    }
                }
                if (!hasListener) {
                    this.mICallbackRecentListenerList.add(new WeakReference<>(listener));
                }
            } finally {
                this.mListenerLocker.unlock();
            }
        }
    }

    public void remove(final ICallbackRecentListener listener) {
        this.mListenerLocker.lock();
        try
        {
            for (final Iterator<WeakReference<ICallbackRecentListener>> it =
                 this.mICallbackRecentListenerList.iterator(); it.hasNext(); ) {
                final WeakReference<ICallbackRecentListener> item = it.next();
                if (item != null) {
                    final ICallbackRecentListener iCallbackRecentListener = item.get();
                    if (iCallbackRecentListener != null) {
                        if (listener == iCallbackRecentListener) {
                            it.remove();
                        }
                    } else {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }
        } finally {
            this.mListenerLocker.unlock();
        }
    }

    public void add(final ICallbackNotifyListener listener) {
        if (listener != null) {
            this.mListenerLocker.lock();
            try {
                boolean hasListener = false;
                for (final Iterator<WeakReference<ICallbackNotifyListener>> it =
                     this.mICallbackNotifyListenerList.iterator(); it.hasNext(); ) {
                    final WeakReference<ICallbackNotifyListener> item = it.next();
                    if (item != null) {
                        final ICallbackNotifyListener iCallbackNotifyListener = item.get();
                        if (iCallbackNotifyListener == null) {
                            it.remove();
                        } else if (iCallbackNotifyListener == listener) {
                            hasListener = true;
                        }
                    } else {
                        it.remove();
                    }
                }
                if (!hasListener) {
                    this.mICallbackNotifyListenerList.add(new WeakReference<>(listener));
                }
            } finally {
                this.mListenerLocker.unlock();
            }
        }
    }

    public void remove(final ICallbackNotifyListener listener) {
        this.mListenerLocker.lock();
        try
        {
            for (final Iterator<WeakReference<ICallbackNotifyListener>> it =
                 this.mICallbackNotifyListenerList.iterator(); it.hasNext(); ) {
                final WeakReference<ICallbackNotifyListener> item = it.next();
                if (item != null) {
                    final ICallbackNotifyListener iCallbackNotifyListener = item.get();
                    if (iCallbackNotifyListener != null) {
                        if (listener == iCallbackNotifyListener) {
                            it.remove();
                        }
                    } else {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }
        } finally {
            this.mListenerLocker.unlock();
        }
    }

    private final ArrayList<WeakReference<IRequestFriendListener>> mRequestFriendListener
            = new ArrayList<>();

    public void add(final IRequestFriendListener listener) {
        if (listener != null) {
            this.mListenerLocker.lock();
            try {
                boolean hasListener = false;
                for (final Iterator<WeakReference<IRequestFriendListener>> it =
                     this.mRequestFriendListener.iterator(); it.hasNext(); ) {
                    final WeakReference<IRequestFriendListener> item = it.next();
                    if (item != null) {
                        final IRequestFriendListener requestFriendListener = item.get();
                        if (requestFriendListener == null) {
                            it.remove();
                        } else if (requestFriendListener == listener) {
                            hasListener = true;
                        }
                    } else {
                        it.remove();
                    }
                }
                if (!hasListener) {
                    this.mRequestFriendListener.add(new WeakReference<>(listener));
                }
            } finally {
                this.mListenerLocker.unlock();
            }
        }
    }

    public void remove(final IRequestFriendListener listener) {
        this.mListenerLocker.lock();
        try
        {
            for (final Iterator<WeakReference<IRequestFriendListener>> it =
                 this.mRequestFriendListener.iterator(); it.hasNext(); ) {
                final WeakReference<IRequestFriendListener> item = it.next();
                if (item != null) {
                    final IRequestFriendListener requestFriendListener = item.get();
                    if (requestFriendListener != null) {
                        if (listener == requestFriendListener) {
                            it.remove();
                        }
                    } else {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }
        } finally {
            this.mListenerLocker.unlock();
        }
    }

    private boolean isSending(final PrivateAbstractMessage message) {
        boolean returnValue = false;
        if (message != null) {
            synchronized (this.mChatRecentList) {
                if (this.mMessageBackstageOperator != null) {
                    returnValue = this.mMessageBackstageOperator.isSending(message);
                }
            }
        }
        return returnValue;
    }

    public interface IRequestInviteUserListListener {
        void onSuccess(final List<BaseUserEntity> friendUserList);
    }

    public void requestInviteUserList(final int maxCount, final IRequestInviteUserListListener listener) {
        if (listener != null && maxCount >= 1) {
            new Task(MSG_REQUEST_INVITE_USER_LIST, IMManagerPartyExtChat.this, maxCount, listener).postToBackgroundSerial();
        }
    }

    private void innerThreadRequestInviteUserList(final int maxCount,
                                                  final IRequestInviteUserListListener listener) {
        if (listener != null && maxCount >= 1) {
            List<BaseUserEntity> returnValue = new ArrayList<>();
            synchronized (this.mChatRecentList) {
                synchronized (this.mFriendList) {
                    final int recentSize = this.mChatRecentList.size();
                    ChatRecentInfo chatRecentInfo;
                    ArrayList<ChatRecentInfo> tmpChatRecentList = new ArrayList<>(recentSize);
                    int index;
                    for(index = 0; index < recentSize; ++index) {
                        chatRecentInfo = this.mChatRecentList.valueAt(index);
                        if (chatRecentInfo != null &&
                                chatRecentInfo.getUserId() > 0) {
                            if (this.mFriendList.get(chatRecentInfo.getUserId()) != null) {
                                tmpChatRecentList.add(chatRecentInfo);
                            }
                        }
                    }
                    if (tmpChatRecentList.size() > 1) {
                        Collections.sort(tmpChatRecentList, new ChatRecentInfo.LastUpdateTimeDesSortComparator());
                    }
                    index = 0;
                    for (final ChatRecentInfo info : tmpChatRecentList) {
                        if (info == null) continue;
                        ++index;
                        returnValue.add(new BaseUserEntity(info.getUserId(), info.getNickname(),
                                info.getAvatar(), info.getGender(), info.getLevel()));
                        if (index >= maxCount) break;
                    }
                }
            }
            final int maxFriend = maxCount - returnValue.size();
            if (maxFriend > 0) {
                List<ChatFriendCachedInfo> friendList = null;
                synchronized (this.lockForChatDaoManager) {
                    if (mDao != null) {
                        friendList = mDao.queryInviteUserList(maxFriend);
                    }
                }
                if (!CollectionUtils.isEmpty(friendList)) {
                    for (final ChatFriendCachedInfo info : friendList) {
                        if (info != null) {
                            returnValue.add(new BaseUserEntity(info.getUserId(), info.getNickName(),
                                    info.getAvatar(), info.getGender(), info.getLevel()));
                        }
                    }
                }
            }
            new Task(MSG_REQUEST_INVITE_USER_LIST_UI, IMManagerPartyExtChat.this, listener,
                    returnValue).postToUI();
        }
    }

    public final boolean sendInvitation(final String roomCode,
                                        final String roomId,
                                        final List<BaseUserEntity> invitedUserEntities) {
        boolean posted;
        if (TextUtils.isEmpty(roomCode) ||
                TextUtils.isEmpty(roomId) ||
                invitedUserEntities == null ||
                invitedUserEntities.size() == 0) {
            posted = false;
        } else {
            posted = true;
            new Task(MSG_CHAT_SEND_INVITATION_OF_ROOM, IMManagerPartyExtChat.this, roomCode, roomId, invitedUserEntities).postToBackground();
        }
        return posted;
    }

    public final boolean sendInvitation(final String roomCode, final String roomId,
                                        final BaseUserEntity... invitedUserEntities) {
        boolean posted;
        if (TextUtils.isEmpty(roomCode) ||
                TextUtils.isEmpty(roomId) ||
                invitedUserEntities == null ||
                invitedUserEntities.length == 0) {
            posted = false;
        } else {
            posted = true;
            new Task(MSG_CHAT_SEND_INVITATION_OF_ROOM, IMManagerPartyExtChat.this, roomCode, roomId, invitedUserEntities).postToBackground();
        }
        return posted;
    }

    private void innerThreadSendRoomInvitationToUsers(final String roomCode, final String roomId,
                                                      final BaseUserEntity[] users) {
        if (!TextUtils.isEmpty(roomCode) &&
                !TextUtils.isEmpty(roomId) &&
                users != null &&
                users.length != 0) {
            final BaseUserEntity inviteUserEntity = BaseUserConfig.ins().newUserEntity();
            final String colorText = ChatMessageTextUtil.createRoomInvitationColorText(roomCode);
            final String pushText = ChatMessageTextUtil.createInvitationPushText();
            for (BaseUserEntity targetUser : users) {
                if (targetUser != null && targetUser.assertSelfNonNull()) {
                    final PrivateInvitationMessage message =
                            new PrivateInvitationRoomMessage.Builder()
                                    .setColorText(colorText)
                                    .setPushText(pushText)
                                    .setLink(new WebIntentCreator().buildPrivateChatRoomShareIntent(roomCode, roomId, inviteUserEntity.getUserId()).generatePrivateChatRoomShareString())
                                    .setSender(inviteUserEntity)
                                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                                    .setRoomId(roomId)
                                    .build();
                    if (message != null && message.isValid()) {
                        this.callSend(new MessageBackstageOperator.PrivateChatSenderRunnable(targetUser, message));
                    }
                }
            }
        }
    }

    public boolean sendInvitation(final String partyId, final String partyName,
                                  final long partyTime, final String partyDetailUrl,
                                  final List<BaseUserEntity> invitedUserEntities) {
        boolean posted;
        if (TextUtils.isEmpty(partyId) ||
                (TextUtils.isEmpty(partyName) &&
                        !URLUtil.isNetworkUrl(partyDetailUrl)) ||
                invitedUserEntities == null ||
                invitedUserEntities.size() == 0) {
            posted = false;
        } else {
            posted = true;
            new Task(MSG_CHAT_SEND_INVITATION_OF_PARTY_WEB, IMManagerPartyExtChat.this, partyId, partyName, partyTime, partyDetailUrl, invitedUserEntities).postToBackground();
        }
        return posted;
    }

    public boolean sendInvitation(final String partyId, final String partyName,
                                  final long partyTime, final String partyDetailUrl,
                                  final BaseUserEntity... invitedUserEntities) {
        boolean posted;
        if (TextUtils.isEmpty(partyId) ||
                (TextUtils.isEmpty(partyName) &&
                        !URLUtil.isNetworkUrl(partyDetailUrl)) ||
                invitedUserEntities == null ||
                invitedUserEntities.length == 0) {
            posted = false;
        } else {
            posted = true;
            new Task(MSG_CHAT_SEND_INVITATION_OF_PARTY_WEB, IMManagerPartyExtChat.this, partyId, partyName, partyTime, partyDetailUrl, invitedUserEntities).postToBackground();
        }
        return posted;
    }

    private void innerThreadSendPartyInvitationToUsers(String partyId, String partyName, long partyTime, String partyDetailUrl, BaseUserEntity[] users) {
        if (!TextUtils.isEmpty(partyId) &&
                (!TextUtils.isEmpty(partyName) || URLUtil.isNetworkUrl(partyDetailUrl)) &&
                users != null &&
                users.length != 0) {
            final BaseUserEntity inviteUserEntity = BaseUserConfig.ins().newUserEntity();
            final String colorText = ChatMessageTextUtil.createJoinPartyInvitationColorText(inviteUserEntity.getNickname(), partyName, partyTime);
            final String pushText = ChatMessageTextUtil.createInvitationPartyPushText();
            for (BaseUserEntity targetUser : users) {
                if (targetUser != null && targetUser.assertSelfNonNull()) {
                    final PrivateInvitationMessage message =
                            new PrivateInvitationPartyMessage.Builder()
                                    .setPartyId(partyId)
                                    .setColorText(colorText)
                                    .setPushText(pushText)
                                    .setLink(new WebIntentCreator().buildPrivateChatJoinPartyIntent(partyDetailUrl).generatePrivateChatRoomShareString())
                                    .setSender(inviteUserEntity)
                                    .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                                    .build();
                    if (message != null && message.isValid()) {
                        this.callSend(new MessageBackstageOperator.PrivateChatSenderRunnable(targetUser, message));
                    }
                }
            }
        }
    }

    public void requestFriendsAvatarList(@NonNull final String roomId,
                                         final List<MembersUserEntity> source) {
        if (!TextUtils.isEmpty(roomId) && source != null) {
            new Task(MSG_REQUEST_CHAT_FRIEND_AVATAR_LIST, this,
                    roomId, source).postToBackground();
        }
    }

    private void innerThreadRequestFriendsAvatarList(String roomId, List<MembersUserEntity> requestUserList) {
        if (!TextUtils.isEmpty(roomId) && requestUserList != null) {
            final ArrayList<String> returnValue = new ArrayList<>();
            int count = 0;
            synchronized (this.mFriendList) {
                try {
                    for (MembersUserEntity item : requestUserList) {
                        if (item != null) {
                            final ChatFriendCachedInfo chatFriendInfo = this.mFriendList.get(item.getUserId());
                            if (chatFriendInfo != null) {
                                ++count;
                                if (returnValue.size() < 3) {
                                    returnValue.add(chatFriendInfo.getAvatar());
                                }
                            }
                        }
                    }
                } catch (final Exception ex) {
                }
            }

            new Task(MSG_REQUEST_CHAT_FRIEND_AVATAR_LIST_UI, this, roomId, count, returnValue).postToUI();
        }
    }

    private void onCallbackOfRequestFriendsAvatarList(String roomId, int count, List<String> data) {
        mListenerLocker.lock();
        try {
            for (final Iterator<WeakReference<IRequestFriendListener>> it = this.mRequestFriendListener.iterator(); it.hasNext(); ) {
                final WeakReference<IRequestFriendListener> item = it.next();
                if (item != null) {
                    final IRequestFriendListener requestFriendListener = item.get();
                    if (requestFriendListener != null) {
                        requestFriendListener.onSuccess(roomId, count, data);
                    } else {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }
        } finally {
            this.mListenerLocker.unlock();
        }
    }
}
