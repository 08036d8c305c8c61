/*
 * Wraps the V2TIM instant-messaging SDK as one shared manager for the app. It handles login,
 * membership of a broadcast group, room and family-group messaging, the blacklist, disturb and
 * shield lists, and it forwards connection and forced-offline events to several registered
 * listeners. init and reset build an instance whose constructor wires a MessageDispenser,
 * MessageParser, MessageBackstageOperator and IMManagerPartyExtChat together. autoLogin fetches
 * login data through IMManagerPartyData, sets up the private-chat module, initializes the SDK,
 * then logs in and joins the broadcast group. Shared state such as mUserId, the login flags and
 * the listener fields is guarded by locking on TAG or on the instance. Async callbacks compare
 * their captured user id with mUserId so results from a superseded login are dropped.
 */
package com.pelnoren.chunk.app.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.chat.module.FamilyUserModule;
import com.pelnoren.chunk.app.im.chat.module.GroupSendMessageFailedModule;
import com.pelnoren.chunk.app.im.chat.task.GroupMessageSyncer;
import com.pelnoren.chunk.app.im.chat.task.GroupMessageSyncerTIMImpl;
import com.pelnoren.chunk.app.im.group.AbsGroupAttribute;
import com.pelnoren.chunk.app.im.listener.IMMessageSendListener;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.app.im.message.LevelUpgradeMessage;
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage;
import com.pelnoren.chunk.app.im.message.PrivateTelephoneUnboundMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatGradeChangeMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatMemberChangeMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatJoinMessage;
import com.pelnoren.chunk.app.im.message.groupchat.GroupMessagePreviewTextGenerator;
import com.pelnoren.chunk.app.im.message.system.IMGroupRecycledMessage;
import com.pelnoren.chunk.app.im.offline.IMOfflinePushConfigurator;
import com.pelnoren.chunk.app.im.parser.MessageSendIntercept;
import com.pelnoren.chunk.app.tools.v2.upload.ChatImageUploadUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.controller.model.user.UserDataClear;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.family.GroupUserEntity;
import com.pelnoren.chunk.model.family.update.FamilyUpdatedResult;
import com.pelnoren.chunk.model.report.ReportData;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ChatBaseUserEntity;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageListGetOption;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;

import party.xlog.android.sdk.LogApi;

/**
 * Process-wide manager reached through instance(). The constructor is private, so only init and
 * reset create instances, and each of them replaces the static instance under the class lock.
 */
public class IMManagerParty {

    /**
     * Static copy of the last listener passed to init. mListener holds it only weakly, so reset
     * keeps this strong copy to rebuild the instance and to clear chat notifications.
     */
    private static volatile IListener gListener;

    /**
     * Also used as the monitor for every synchronized(TAG) block. It is an interned string
     * literal, so it is the same object in every instance, and an old instance finishing release
     * shares the lock with its replacement.
     */
    private final String TAG = "IMParty";
    /**
     * Volatile so that static accessors called on other threads see the instance published by init
     * or reset. It is never cleared, so after release it can still point at a released object
     * until reset replaces it.
     */
    private static volatile IMManagerParty instance;
    private final boolean isDebug = false;
    /**
     * Held weakly, so getContext can return null. autoLogin fails early in that case. init and
     * reset always pass the application context.
     */
    private final WeakReference<Context> mContext;
    /**
     * Weak reference to the app listener. onKickedOffline notifies it only while it still
     * resolves, and release unbinds the dispenser from it and then clears it.
     */
    private final WeakReference<IListener> mListener;
    /**
     * Builds the offline-push title, description and ext bytes for outgoing group messages. It is
     * assigned last in the constructor, and the backstage operator reads it only when a push info
     * is built.
     */
    private final GroupMessagePreviewTextGenerator mGroupMessageConversion;

    /**
     * Private-chat and family-group module. Most public list and friend methods forward to it only
     * while mUserId is positive.
     */
    private final IMManagerPartyExtChat mExtPrivateChat;
    /**
     * Hands outgoing group and one-to-one messages from the chat module back to sendMessageOfGroup
     * and sendMessageOfChat, and supplies their offline-push info.
     */
    private final MessageBackstageOperator mInnerMessageBackstageOperator;
    /**
     * Set on each login attempt that passes validation. logout quits this group, and
     * sendMessageOfQuitGroupOnError never leaves it.
     */
    private volatile String mBroadcastGroupId;
    /**
     * Set to null by release. Callers either copy it to a local variable or null-check it before
     * use, because release can run on another thread.
     */
    private volatile MessageParser mMessageParser;
    /**
     * Created and started by the constructor, stopped and set to null by release.
     */
    private volatile MessageDispenser mMessageQueueDispenser;
    /**
     * Listeners from autoLogin calls that arrive while an attempt is in flight, or that get
     * data-fetch code 5 before the SDK session is live. callbackWaitingLoginListeners answers them
     * in FIFO order with the outcome of the attempt that finishes.
     */
    private final LinkedBlockingQueue<ILoginListener> mRequestRepeatWaitingLoginListeners = new LinkedBlockingQueue<>();
    /**
     * True from the start of the login data fetch until a success or failure is delivered. While
     * it is set, new autoLogin calls only queue their listener. release resets it.
     */
    private volatile boolean isDuringLogin = false;
    /**
     * Set only by the SDK login callback and cleared by a failed login or a successful logout.
     * isLogin and autoLogin combine it with the SDK's current login user.
     */
    private volatile boolean isReallyLoggedIn = false;
    /**
     * The main connection listener, read and written under the TAG lock. The three room connection
     * listeners below are plain fields that are set without locking.
     */
    private volatile IConnectionListener mIConnectionListener;
    private IConnectionListener mVoiceChatRoomIConnectionListener;
    private IConnectionListener mClawDollRoomIConnectionListener;
    private IConnectionListener mFlashRoomIConnectionListener;
    /**
     * User id of the current or pending login, and 0 after release. Every async login callback
     * returns early when this no longer equals the id it captured, which discards results from an
     * earlier attempt.
     */
    private volatile int mUserId;
    /**
     * User-state listeners notified once on a forced logout. onKickedOffline clears each one as it
     * notifies it, so callers must register again after a kick.
     */
    private IUserStateListener mIUserStateListener;
    private IUserStateListener mVoiceChatRoomIUserStateListener;
    private IUserStateListener mClawDollRoomIUserStateListener;
    private IUserStateListener mFlashRoomIUserStateListener;
    /**
     * Created on a background thread after a successful SDK login, and cancelled and cleared by
     * logout. The static token methods do nothing while it is null.
     */
    private IMOfflinePushConfigurator mOfflinePushConfigurator;
    /**
     * Registered with the SDK in autoLogin right after initSDK, and removed in release.
     */
    private final V2TIMSDKListener v2TIMSDKListener = new V2TIMSDKListener() {


        @Override
        public void onConnecting() {
            super.onConnecting();
        }

        @Override
        public void onConnectSuccess() {
            super.onConnectSuccess();
            // The main listener is read under the TAG lock because its setter takes the same lock.
            // Each room listener is copied to a local first, so a concurrent setter that clears it
            // cannot cause a null call between the check and the call.
            synchronized (TAG) {
                if (mIConnectionListener != null) {
                    mIConnectionListener.onConnected();
                }
            }
            IConnectionListener voiceChatRoomIConnectionListener = mVoiceChatRoomIConnectionListener;
            if (voiceChatRoomIConnectionListener != null) {
                voiceChatRoomIConnectionListener.onConnected();
            }
            IConnectionListener clawDollRoomIConnectionListener = mClawDollRoomIConnectionListener;
            if (clawDollRoomIConnectionListener != null) {
                clawDollRoomIConnectionListener.onConnected();
            }
            IConnectionListener flashRoomIConnectionListener = mFlashRoomIConnectionListener;
            if (flashRoomIConnectionListener != null) {
                flashRoomIConnectionListener.onConnected();
            }
        }

        @Override
        public void onConnectFailed(int code, String error) {
            // A failed connection is reported to all four listeners as onDisconnected, with the
            // SDK's code and message passed through unchanged.
            super.onConnectFailed(code, error);

            synchronized (TAG) {
                if (mIConnectionListener != null) {
                    mIConnectionListener.onDisconnected(code, error);
                }
            }
            IConnectionListener voiceChatRoomIConnectionListener = mVoiceChatRoomIConnectionListener;
            if (voiceChatRoomIConnectionListener != null) {
                voiceChatRoomIConnectionListener.onDisconnected(code,error);
            }
            IConnectionListener clawDollRoomIConnectionListener = mClawDollRoomIConnectionListener;
            if (clawDollRoomIConnectionListener != null) {
                clawDollRoomIConnectionListener.onDisconnected(code,error);
            }
            IConnectionListener flashRoomIConnectionListener = mFlashRoomIConnectionListener;
            if (flashRoomIConnectionListener != null) {
                flashRoomIConnectionListener.onDisconnected(code,error);
            }
        }

        @Override
        public void onKickedOffline() {
            super.onKickedOffline();
            // Each user-state listener is read and cleared before it is notified, so it fires at
            // most once per registration. Listeners are notified only when a user is set (mUserId
            // above 0) and the weak app listener is still alive, and the app listener is told
            // last.
            synchronized (TAG) {
                final IListener listener = mListener.get();
                final int userId = mUserId;
                if (listener != null && userId > 0) {
                    final IUserStateListener tIUserStateListener = mIUserStateListener;
                    mIUserStateListener = null;
                    if (tIUserStateListener != null) {
                        tIUserStateListener.onUserForceOffline();
                    }
                    final IUserStateListener voiceChatRoomIUserStateListener = mVoiceChatRoomIUserStateListener;
                    mVoiceChatRoomIUserStateListener = null;
                    if (voiceChatRoomIUserStateListener != null) {
                        voiceChatRoomIUserStateListener.onUserForceOffline();
                    }
                    final IUserStateListener clawDollRoomIUserStateListener = mClawDollRoomIUserStateListener;
                    mClawDollRoomIUserStateListener = null;
                    if (clawDollRoomIUserStateListener != null) {
                        clawDollRoomIUserStateListener.onUserForceOffline();
                    }
                    final IUserStateListener flashRoomIUserStateListener = mFlashRoomIUserStateListener;
                    mFlashRoomIUserStateListener = null;
                    if (flashRoomIUserStateListener != null) {
                        flashRoomIUserStateListener.onUserForceOffline();
                    }
                    listener.onUserForceOffline();
                }
                // User data is cleared on every kick, even when no user was set or the app
                // listener has been collected.
                UserDataClear.clearUserData();
            }
        }

        @Override
        public void onUserSigExpired() {
            super.onUserSigExpired();
        }

        @Override
        public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
            super.onSelfInfoUpdated(info);
        }

    };
    /**
     * Group events from the SDK are turned into parser input. This listener is registered and
     * removed together with the SDK listener.
     */
    private final V2TIMGroupListener v2TIMGroupListener = new V2TIMGroupListener() {

        @Override
        public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
            // A dismissed group is wrapped in an IMGroupRecycledMessage and fed through the parser
            // as if it had been received. A JSONException from that parse is swallowed.
            if (mMessageParser != null) {
                try {
                    mMessageParser.onNewMessage(new IMGroupRecycledMessage(groupID));
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
            // Null or empty attribute maps are dropped before they reach the parser.
            if (groupAttributeMap == null || groupAttributeMap.size() == 0) {
                return;
            }
            final MessageParser mp = mMessageParser;
            if (mp != null) {
                mp.onRecvGroupAttributeChanged(groupAttributeMap);
            }
        }

        @Override
        public void onReceiveRESTCustomData(String groupID, byte[] message) {
            if(message == null){
                return;
            }
            log("groupID:"+groupID+","+message.length+"   "+System.currentTimeMillis());
            // Custom REST data goes to the parser as raw bytes. A null payload has already been
            // dropped above.
            final MessageParser mp = mMessageParser;
            if (mp != null) {
                mp.onReceiveRESTCustomData(message);
            }
        }

        @Override
        public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreed, String opReason) {
            // Only an approved request handled by the current user goes on. For example, with
            // mUserId 42 and an operator id of "42" the full attribute set is fetched. A
            // rejection, a missing operator or any other operator returns here.
            if (TextUtils.isEmpty(groupID)
                    ||
                    !isAgreed
                    ||
                    opUser == null
                    ||
                    !String.valueOf(mUserId).contentEquals(opUser.getUserID())
            ) {
                return;
            }
            log(
                    "onApplicationProcessed:"
                            + groupID
                            + ","
                            + "by:"
                            + opUser.getUserID()
                            + ","
                            + isAgreed
                            + ","
                            + "opReason:"
                            + (opReason == null ? "Null" : opReason)
                            + "   "
                            + System.currentTimeMillis()
            );

            // With no listener, getGroupAttributes hands the whole map to the parser's
            // onRecvGroupAttributeChanged, the same path a live attribute change takes.
            getGroupAttributes(groupID);
        }
    };

    //construct
    private IMManagerParty(Context context, IListener listener) {
        // Order matters here. The dispenser is created and bound to the listener first, the parser
        // is built on top of it, and the dispenser is started. Only then are the operator and the
        // chat module created, and both use the dispenser.
        Objects.requireNonNull(context, "context is null");
        Objects.requireNonNull(listener, "listener is null");
        mContext = new WeakReference<>(context);
        mListener = new WeakReference<>(listener);

        mMessageQueueDispenser = new MessageDispenser(new MessageDispenser.ICallbackListener() {
            @Override
            public void onTransferToChat(LevelUpgradeMessage message) {
                // When the telephone-bind check on the level-up message's user returns true, the
                // message becomes a PrivateTelephoneUnboundMessage. It is delivered into private
                // chat from the friend with id -1, or from the official entity when that friend is
                // absent.
                if (BaseUserConfig.ins().getUserTelephoneBindStateInLevelUpMessage(message.getUser())) {
                    final ChatBaseUserEntity friend = mExtPrivateChat.getFriend(-1);
                    final ChatBaseUserEntity friendImpl = friend == null ? IMConstant.UserID.Utils.getOfficialEntity() : friend;
                    mExtPrivateChat.onReceiveMessageByTransfer(
                            PrivateTelephoneUnboundMessage.buildFromLevelUpgradeMessage(message, friendImpl)
                    );
                }
            }
        });
        listener.onBindToExtend(mMessageQueueDispenser);

        mMessageParser = MessageParser.newParser(context, mMessageQueueDispenser, new MessageParser.IReceiptReportRule() {
            // isOnline is read once when the rule is built. Receipt reporting is on in any
            // non-online configuration, and otherwise only when the current user id equals one
            // fixed id.
            final boolean isOnline = AppConfig.isOnline();

            @Override
            public boolean hasReceiptReport() {
                return !isOnline || mUserId == 10023265;
            }
        });

        // Started only after the parser that feeds it exists.
        mMessageQueueDispenser.start();

        mInnerMessageBackstageOperator = new MessageBackstageOperator(new MessageBackstageOperator.IMessageBackstageOperator() {
            @Override
            public void onGroupPreProcess(AbsGroupChatMessage groupChatMessage, MessageSendIntercept intercept) {
                // Once release has set the parser to null, the intercept is run with false instead
                // of being dropped.
                if (mMessageParser != null) {
                    mMessageParser.messageSendIntercept(groupChatMessage, intercept);
                } else {
                    intercept.run(false);
                }
            }

            @Override
            public boolean onGroupProcess(String groupId, V2TIMMessage message, V2TIMOfflinePushInfo pushInfo, V2TIMValueCallback<V2TIMMessage> callback) {
                // Sends only while a user is set (mUserId above 0), otherwise returns false.
                // isOnlineUserOnly is false, so these group messages are not limited to online
                // members, unlike regular room messages.
                synchronized (TAG) {
                    if (mUserId > 0) {
                        return sendMessageOfGroup(groupId, false, message, pushInfo, callback);
                    }
                }
                return false;
            }

            @Override
            public boolean onC2CProcess(String receiverUserId, V2TIMMessage message, V2TIMOfflinePushInfo pushInfo, V2TIMValueCallback<V2TIMMessage> callback) {
                // A null message or no current user makes this return false without calling the
                // SDK.
                if (message != null) {
                    synchronized (TAG) {
                        if (mUserId > 0) {
                            return sendMessageOfChat(receiverUserId, message, pushInfo, callback);
                        }

                    }
                }
                return false;
            }

            @Override
            public V2TIMOfflinePushInfo onBuildGroupMessageOfflinePushInfo(AbsChatGroupEntity group, AbsGroupChatMessage message) {
                // Each part of the push info is set only when it is non-empty. For example, an
                // empty description leaves desc unset rather than setting it to an empty string.
                final String title = mGroupMessageConversion.buildOfflinePushTitle(group, message);
                final String desc = mGroupMessageConversion.buildOfflinePushDesc(message);
                final byte[] ext = mGroupMessageConversion.buildOfflinePushExt(group, message);
                final V2TIMOfflinePushInfo info = new V2TIMOfflinePushInfo();
                if (!TextUtils.isEmpty(title)) {
                    info.setTitle(title);
                }
                if (!TextUtils.isEmpty(desc)) {
                    info.setDesc(desc);
                }
                if (ext != null && ext.length > 0) {
                    info.setExt(ext);
                }
                return info;
            }
        });

        mExtPrivateChat = new IMManagerPartyExtChat(
                context,
                mMessageQueueDispenser,
                mInnerMessageBackstageOperator,
                new IMManagerPartyExtChat.IPrivateChatManagerListener() {
                    @Override
                    public void onRecentConversationSyncStatusChanged(final long lastSyncedTime, boolean isSuccess) {
                        // The sync time is stored on every report, while the success flag is only
                        // ever set here and never cleared.
                        BaseUserConfig.ins().setSyncedRecentConversationTime(lastSyncedTime);
                        if (isSuccess) {
                            BaseUserConfig.ins().setRecentCoversationSyncSucceed();
                        }
                    }

                    @Override
                    public FamilyEntity provideFamilyGroupMessageFamily(AbsGroupChatMessage message) {
                        FamilyEntity currentlyFamily = BaseUserConfig.ins().getUserFamily();
                        if (currentlyFamily != null) {
                            // The message is for the user's current family group, so grade and
                            // member changes may change the stored family.
                            if (TextUtils.equals(message.getGroupId(), currentlyFamily.getGroupId())) {
                                if (message instanceof FamilyChatGradeChangeMessage) {
                                    FamilyEntity family = ((FamilyChatGradeChangeMessage) message).getFamily();
                                    // A grade change without a family makes this return null, but
                                    // it leaves the stored family untouched.
                                    if (family == null) {
                                        currentlyFamily = null;
                                    } else {
                                        // The updated family is returned only when
                                        // updateUserFamily reports one. Otherwise the family read
                                        // earlier is returned unchanged.
                                        FamilyUpdatedResult result = BaseUserConfig.ins().updateUserFamily(family, null);
                                        if (result == null || result.updatedFamily == null) {
                                            // nothing
                                        } else {
                                            currentlyFamily = result.updatedFamily;
                                        }
                                    }
                                } else if (message instanceof FamilyChatMemberChangeMessage) {
                                    FamilyChatMemberChangeMessage sysMsg = (FamilyChatMemberChangeMessage) message;
                                    final GroupUserEntity operatedMember = sysMsg.getOperatedMember();
                                    // A member change affects the stored family only when its
                                    // operated member is the current user and the change is a
                                    // removal.
                                    if (operatedMember == null) {
                                        // nothing
                                    } else if (operatedMember.getUserId() != mUserId) {
                                        // nothing
                                    } else if (sysMsg.isRemoved()) {
                                        BaseUserConfig.ins().updateUserFamily(null, null);
                                        currentlyFamily = null;
                                    }
                                }
                            } else {
                                // The message is for another group, so no family applies to it.
                                currentlyFamily = null;
                            }
                            return currentlyFamily;
                        } else {
                            // No family is stored, so only a member change that adds the current
                            // user can establish one. Its family and role are saved, and the
                            // member module is set up before that family is returned.
                            if (message instanceof FamilyChatMemberChangeMessage) {
                                FamilyChatMemberChangeMessage sysMsg = (FamilyChatMemberChangeMessage) message;
                                final GroupUserEntity operatedMember = sysMsg.getOperatedMember();
                                if (operatedMember == null) {
                                    // nothing
                                } else if (operatedMember.getUserId() != mUserId) {
                                    // nothing
                                } else if (sysMsg.isAdded()) {
                                    FamilyEntity family = sysMsg.getFamily();
                                    BaseUserConfig.ins().updateUserFamily(family, operatedMember.getRole());
                                    mExtPrivateChat.initGroupConversationMemberModule(mUserId, family);
                                    return family;
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onSendGroupGroupMessageFailed(AbsChatGroupEntity inChatGroup, int errorCode) {
                        // Only error 10007 is handled, the code that getGroupAttributes logs as no
                        // longer being a group member. The failure is recorded for the group, and
                        // for group type 1 the user's own profile is also refreshed silently.
                        if (inChatGroup == null) {
                            return;
                        }
                        if (errorCode == 10007) {
                            GroupSendMessageFailedModule module = new GroupSendMessageFailedModule(context);
                            module.sendingGroupMessageError(mUserId, inChatGroup.getGroupId());
                            if (inChatGroup.getGroupType() == 1) {
                                //需要更新个人信息。
                                UserInformationData userInformationData = new UserInformationData(context);
                                userInformationData.silenceRequestUserInformation(mUserId);
                            }
                        }
                    }

                    @Override
                    public void onFamilyGroupMessageDeleted(AbsGroupChatMessage latestSystemMessage, AbsChatGroupEntity inChatGroup, final Runnable succeedAction, final Runnable failedAction) {
                        // Without a succeed action there is nothing to continue, so the failed
                        // action runs instead.
                        if (succeedAction == null) {
                            if (failedAction != null) {
                                failedAction.run();
                            }
                            return;
                        }
                        final FamilyEntity currentlyFamily = BaseUserConfig.ins().getUserFamily();
                        // If the user has a family and the group is a family group of a different
                        // family, the step counts as done without deleting anything. With no
                        // family, a non-family group or the same family, the cloud message is
                        // deleted.
                        if (currentlyFamily == null || !(inChatGroup instanceof FamilyChatGroupEntity)) {
                            // nothing
                        } else if (currentlyFamily.getFamilyId() == ((FamilyChatGroupEntity) inChatGroup).getFamilyId()) {
                            // nothing, 保证对应家族执行!
                        } else {
                            succeedAction.run();
                            return;
                        }
                        // Asks the cloud for exactly one message older than the latest system
                        // message's sequence number, which is the message that gets deleted.
                        V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
                        option.setGroupID(inChatGroup.getImGroupId());
                        option.setLastMsgSeq(latestSystemMessage.getMesSeq());
                        option.setGetType(V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG);
                        option.setCount(1);
                        V2TIMManager.getMessageManager().getHistoryMessageList(option, new V2TIMValueCallback<List<V2TIMMessage>>() {
                            @Override
                            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                                // An empty result, a null message or a lookup error still counts
                                // as success. Only a failed delete runs the failed action.
                                if (v2TIMMessages != null && v2TIMMessages.size() > 0) {
                                    V2TIMMessage message = v2TIMMessages.get(0);
                                    if (message == null) {
                                        succeedAction.run();
                                        return;
                                    }
                                    List<V2TIMMessage> list = new ArrayList<>();
                                    list.add(message);
                                    V2TIMManager.getMessageManager().deleteMessages(list, new V2TIMCallback() {
                                        @Override
                                        public void onSuccess() {
                                            succeedAction.run();
                                        }

                                        @Override
                                        public void onError(int code, String desc) {
                                            if (failedAction != null) {
                                                failedAction.run();
                                            }
                                        }
                                    });
                                } else {
                                    succeedAction.run();
                                }
                            }

                            @Override
                            public void onError(int code, String desc) {
                                succeedAction.run();
                            }
                        });
                    }

                    @Override
                    public void onFamilyGroupConversationDeleted(AbsChatGroupEntity inChatGroup, final Runnable succeedAction, final Runnable failedAction) {
                        // A null group runs the failed action. Otherwise the group's whole local
                        // history is cleared through the SDK and the matching action runs.
                        if (inChatGroup == null) {
                            if (failedAction != null) {
                                failedAction.run();
                            }
                            return;
                        }
                        V2TIMManager.getMessageManager().clearGroupHistoryMessage(inChatGroup.getImGroupId(), new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                if (succeedAction != null) {
                                    succeedAction.run();
                                }
                            }

                            @Override
                            public void onError(int code, String desc) {
                                if (failedAction != null) {
                                    failedAction.run();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFamilyGroupUnreadCountPaused(AbsChatGroupEntity inChatGroup) {
                        // Pausing unread counts marks every message in the group as read, and both
                        // results are ignored.
                        V2TIMManager.getMessageManager().markGroupMessageAsRead(inChatGroup.getImGroupId(), new V2TIMCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(int code, String desc) {

                            }
                        });
                    }

                    @Override
                    public void onFamilyGroupUnreadCountResumed(AbsChatGroupEntity inChatGroup) {
                    }
                },
                new FamilyUserModule.IFamilyUserModuleListener() {
                    @Override
                    public boolean hasCurrentlyFamily(FamilyEntity familyEntity) {
                        FamilyEntity currently = BaseUserConfig.ins().getUserFamily();
                        // False when the user has no family. Otherwise the family ids are
                        // compared.
                        return currently != null && currently.getFamilyId() == familyEntity.getFamilyId();
                    }
                },
                listener.getChatNotifyListener()
        );
        // Built from the application context's resources.
        mGroupMessageConversion = new GroupMessagePreviewTextGenerator(context.getResources());
    }

    /**
     * Always builds a fresh instance and starts it. Unlike reset, it does not log out or release
     * an existing instance.
     */
    public static void init(Context context, IListener listener) {
        synchronized (IMManagerParty.class) {
            gListener = listener;
            instance = new IMManagerParty(context.getApplicationContext(), listener);
            instance.start();
        }
    }

    /**
     * The old instance is logged out with releaseSelf true, so its release runs later from the
     * logout callback. Then chat notifications are cleared and a new instance is built with the
     * same global listener. init must have run first, or the constructor's requireNonNull throws
     * on the null listener.
     */
    public static void reset(Context context) {
        synchronized (IMManagerParty.class) {
            final IMManagerParty inst = instance;
            if (inst != null) {
                inst.logout(true);
            }
            if (gListener != null) {
                gListener.onChatNotifyClear();
            }
            instance = new IMManagerParty(context.getApplicationContext(), gListener);
            instance.start();
        }
    }

    /**
     * Does nothing until a login has created the offline-push configurator, and again after logout
     * clears it.
     */
    public static void updateOfflinePushToken(int userId, String token) {
        final IMOfflinePushConfigurator configurator;
        if (instance != null && (configurator = instance.mOfflinePushConfigurator) != null) {
            configurator.updateToken(userId, token);
        }
    }

    public static void reportUpdateOfflinePushTokenFail(int userId, long timeConsume, String logInfo) {
        final IMOfflinePushConfigurator configurator;
        if (instance != null && (configurator = instance.mOfflinePushConfigurator) != null) {
            configurator.reportUpdateOfflinePushTokenFail(userId, timeConsume, logInfo);
        }
    }

    /**
     * Logs out of the SDK without releasing, then detaches the parser and stops its loop. resume
     * only re-registers the parser and does not log in again.
     */
    public static void pause() {
        if (instance != null) {
            instance.logout(false).stop();
        }
    }

    public static void resume() {
        if (instance != null) {
            instance.start();
        }
    }

    public static IMManagerParty instance() {
        return instance;
    }

    /**
     * Registers the parser for advanced messages and its signaling listener. After release the
     * parser is null and this does nothing.
     */
    public void start() {
        final MessageParser messageParser = mMessageParser;
        if (messageParser != null) {
            V2TIMManager.getMessageManager().addAdvancedMsgListener(messageParser);
            V2TIMManager.getSignalingManager().addSignalingListener(messageParser.getSignaling());
        }
    }

    /**
     * Reverses start and also stops the parser's loop.
     */
    public void stop() {
        final MessageParser messageParser = mMessageParser;
        if (messageParser != null) {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(messageParser);
            V2TIMManager.getSignalingManager().removeSignalingListener(messageParser.getSignaling());
        }
        mMessageParser.stopLoop();
    }

    public MessageDispenser getMessageDispenser() {
        return mMessageQueueDispenser;
    }

    public IMManagerPartyExtChat getExtChat() {
        return mExtPrivateChat;
    }

    /**
     * Tears the instance down under the TAG lock: it unbinds the dispenser, removes every SDK
     * listener, releases the parser, dispenser, chat module and operator, and forgets all
     * callbacks. mUserId becomes 0, so in-flight login callbacks drop out. isReallyLoggedIn is
     * left to the logout callback, which clears it on success before calling this.
     */
    protected final void release() {
        synchronized (TAG) {
            if (mListener != null) {
                final IListener listener = mListener.get();
                if (listener != null) {
                    listener.unBindToExtend(mMessageQueueDispenser);
                }
                mListener.clear();
            }
            if (mMessageParser != null) {
                V2TIMManager.getMessageManager().removeAdvancedMsgListener(mMessageParser);
                V2TIMManager.getSignalingManager().removeSignalingListener(mMessageParser.getSignaling());
                mMessageParser.release();
                mMessageParser = null;
            }
            V2TIMManager.getInstance().removeIMSDKListener(v2TIMSDKListener);
            V2TIMManager.getInstance().removeGroupListener(v2TIMGroupListener);
            if (mMessageQueueDispenser != null) {
                mMessageQueueDispenser.stop();
                mMessageQueueDispenser = null;
            }
            if (mExtPrivateChat != null) {
                mExtPrivateChat.release();
            }
            if (mIConnectionListener != null) {
                mIConnectionListener = null;
            }
            if (mVoiceChatRoomIConnectionListener != null) {
                mVoiceChatRoomIConnectionListener = null;
            }
            if (mClawDollRoomIConnectionListener != null) {
                mClawDollRoomIConnectionListener = null;
            }
            if(mFlashRoomIConnectionListener != null) {
                mFlashRoomIConnectionListener = null;
            }
            if (mIUserStateListener != null) {
                mIUserStateListener = null;
            }
            if (mVoiceChatRoomIUserStateListener != null) {
                mVoiceChatRoomIUserStateListener = null;
            }
            if (mClawDollRoomIUserStateListener != null) {
                mClawDollRoomIUserStateListener = null;
            }
            if (mFlashRoomIUserStateListener != null) {
                mFlashRoomIUserStateListener = null;
            }

            if (mInnerMessageBackstageOperator != null) {
                mInnerMessageBackstageOperator.release();
            }
            mUserId = 0;
            isDuringLogin = false;
        }
    }

    /**
     * May return null once the context has been collected.
     */
    private Context getContext() {
        return mContext.get();
    }

    /**
     * Takes the TAG lock because the SDK listener reads this field under the same lock. Passing
     * null unregisters it.
     */
    public void setConnectionListener(IConnectionListener listener) {
        synchronized (TAG) {
            this.mIConnectionListener = listener;
        }
    }

    /**
     * Room connection listeners are plain assignments. The SDK listener copies each one to a local
     * before calling it.
     */
    public void setVoiceChatRoomConnectionListener(IConnectionListener listener) {
        this.mVoiceChatRoomIConnectionListener = listener;
    }

    public void setClawDollRoomConnectionListener(IConnectionListener listener) {
        this.mClawDollRoomIConnectionListener = listener;
    }

    public void setFlashRoomConnectionListener(IConnectionListener listener) {
        this.mFlashRoomIConnectionListener = listener;
    }

    /**
     * Guarded by the TAG lock, like the connection listener. A kick clears it after notifying it.
     */
    public void setUserStatusListener(IUserStateListener listener) {
        synchronized (TAG) {
            this.mIUserStateListener = listener;
        }
    }

    /**
     * Plain assignments, cleared by onKickedOffline after they are notified.
     */
    public void setVoiceChatRoomUserStatusListener(IUserStateListener listener) {
        this.mVoiceChatRoomIUserStateListener = listener;
    }

    public void setClawDollRoomUserStatusListener(IUserStateListener listener) {
        this.mClawDollRoomIUserStateListener = listener;
    }

    public void setFlashRoomUserStatusListener(IUserStateListener listener) {
        this.mFlashRoomIUserStateListener = listener;
    }

    /**
     * Both conditions must hold. For example, mUserId 42 with SDK login user "42" and the flag set
     * gives true. After release, mUserId is 0, so it cannot match a real SDK user.
     */
    public synchronized boolean isLogin() {
        return TextUtils.equals(Integer.toString(mUserId), V2TIMManager.getInstance().getLoginUser()) && isReallyLoggedIn;
    }

    public synchronized void autoLogin() {
        autoLogin(null);
    }

    /**
     * Logs in the stored user. Login time and sync state are read once when the attempt starts.
     * Nickname, portrait and family are read at the moment they are needed, and TRTC parameters
     * are written back to BaseUserConfig when they arrive.
     */
    public synchronized void autoLogin(final ILoginListener listener) {
        autoLogin(
                BaseUserConfig.ins().getUserIdInt(),
                listener,
                new ILoginUserConfigListener() {
                    @Override
                    public String getUserNickname() {
                        return BaseUserConfig.ins().getUserNickname();
                    }

                    @Override
                    public String getUserPortrait() {
                        return BaseUserConfig.ins().getUserPortrait();
                    }

                    @Override
                    public long getLoginTime() {
                        return BaseUserConfig.ins().getLoginTime();
                    }

                    @Override
                    public boolean getRecentConversationsSyncSucceed() {
                        return BaseUserConfig.ins().getRecentCoversationSyncSucceed();
                    }

                    @Override
                    public long getRecentConversationSyncedTime() {
                        return BaseUserConfig.ins().getSyncedRecentConversationTime();
                    }

                    @Override
                    public void onReceivedTrtcParams(int appId, String userSign) {
                        BaseUserConfig.ins().updateNormalRoomTrtcParams(appId, userSign);
                    }

                    @Override
                    public void onReceivedFlashDuetRoomTrtcParams(int appId, String userSign) {
                        BaseUserConfig.ins().updateFlashDuetRoomTrtcParams(appId, userSign);
                    }

                    @Override
                    public FamilyEntity provideUserFamily() {
                        return BaseUserConfig.ins().getUserFamily();
                    }
                }
        );
    }

    /**
     * Runs under the instance lock. Results arrive asynchronously through IMManagerPartyData, then
     * the SDK login, then joining the broadcast group, and every step returns early once mUserId
     * has moved on to another user.
     */
    private synchronized void autoLogin(int userId, final ILoginListener listener, ILoginUserConfigListener configListener) {

        // Captured before any check, so the later callbacks use the values from the time of this
        // call.
        final long loginTime = configListener.getLoginTime();

        final boolean recentConversationsSyncSucceed = configListener.getRecentConversationsSyncSucceed();

        final long recentConversationSyncedTime = configListener.getRecentConversationSyncedTime();

        // Ids below 1 fail at once, and mUserId is not touched.
        if (userId < 1) {
            if (listener != null) {
                listener.onFail(userId);
            }
            return;
        }

        final Context context = getContext();

        if (context == null) {
            if (listener != null) {
                listener.onFail(userId);
            }
            return;
        }

        String loginUserId = V2TIMManager.getInstance().getLoginUser();

        // Already logged in as this user with a live session, so it succeeds at once with no new
        // fetch.
        if (TextUtils.equals(Integer.toString(userId), loginUserId) && isReallyLoggedIn) {
            if (listener != null) {
                listener.onSuccess(userId);
            }
        } else {
            // mUserId is set before the in-progress check, so callbacks of an attempt for a
            // different user see a mismatch and return.
            mUserId = userId;
            // The SDK session belongs to another user, so it is logged out first, without
            // releasing this instance.
            if (!TextUtils.isEmpty(loginUserId) && !TextUtils.equals(Integer.toString(userId), loginUserId)) {
                logout(false);
            }

            // An attempt is already running, so the listener waits in the queue for that attempt's
            // outcome. A null listener is simply not recorded.
            if (isDuringLogin) {
                if (listener != null) {
                    mRequestRepeatWaitingLoginListeners.offer(listener);
                }
                return;
            }

            isDuringLogin = true;

            // The relationship lists and, when the user has a family, the family member module are
            // set up before any network call.
            mExtPrivateChat.initRelationship(userId);

            FamilyEntity family = configListener.provideUserFamily();
            if (family != null) {
                mExtPrivateChat.initGroupConversationMemberModule(userId, family);
            }
            // 登陆
            final int tUserId = userId;
            new IMManagerPartyData(context).getDataOnline(tUserId, new IMManagerPartyData.ILoginConfigListener() {
                @Override
                public void onFail(int code, int userId) {
                    if (mUserId != userId) {
                        return;
                    }
                    // Code 5 does not end the attempt and leaves isDuringLogin unchanged. The
                    // listener succeeds if the SDK session for this user is already live;
                    // otherwise it is queued for the next finished attempt.
                    if (code == 5) {
                        if (listener != null) {
                            final String loginUserId = V2TIMManager.getInstance().getLoginUser();
                            if (TextUtils.equals(Integer.toString(userId), loginUserId)
                                    &&
                                    isReallyLoggedIn
                            ) {
                                listener.onSuccess(userId);
                            } else {
                                mRequestRepeatWaitingLoginListeners.offer(listener);
                            }
                        }
                    } else {
                        // Any other failure still sets up local private chat with default page
                        // sizes of 100 conversations, 300 messages per chat and 300 per group
                        // chat, with no lists and an empty AI map. Then the caller and every
                        // queued listener get onFail.
                        initPrivateChat(userId, loginTime, null, null, null, recentConversationsSyncSucceed, recentConversationSyncedTime, 100, 300, 300, new SparseBooleanArray());
                        if (listener != null) {
                            listener.onFail(userId);
                        }
                        isDuringLogin = false;
                        callbackWaitingLoginListeners(userId, false);
                    }
                }

                @Override
                public void onSuccess(int userId, IMManagerPartyData.IMLoginInfo imLoginInfo) {
                    if (mUserId != userId) {
                        return;
                    }
                    // A missing login info ends the attempt as a failure for the caller and for
                    // every queued listener.
                    if (imLoginInfo == null) {
                        if (listener != null) {
                            listener.onFail(userId);
                        }
                        isDuringLogin = false;
                        callbackWaitingLoginListeners(userId, false);
                    } else {
                        if (mUserId != userId) {
                            return;
                        }
                        // The private chat module is configured with the server's lists and page
                        // sizes before the SDK is initialized.
                        initPrivateChat(
                                userId,
                                loginTime,
                                imLoginInfo.blacklists,
                                imLoginInfo.shieldlists,
                                imLoginInfo.disturblists,
                                recentConversationsSyncSucceed,
                                recentConversationSyncedTime,
                                imLoginInfo.conversationPageSize,
                                imLoginInfo.messagePageSize,
                                imLoginInfo.groupMessagePageSize,
                                imLoginInfo.aiChatEnabledMap
                        );

                        final V2TIMSDKConfig v2TIMSDKConfig = new V2TIMSDKConfig();
                        // The SDK log level depends on the online configuration: 0 when online, 6
                        // otherwise.
                        v2TIMSDKConfig.setLogLevel(AppConfig.isOnline() ? 0 : 6);
                        V2TIMManager v2TIMManager = V2TIMManager.getInstance();
                        v2TIMManager.initSDK(getContext(), imLoginInfo.appId, v2TIMSDKConfig);
                        v2TIMManager.addIMSDKListener(v2TIMSDKListener);
                        v2TIMManager.addGroupListener(v2TIMGroupListener);
                        // One-shot listener. The first conversation change after the server sync
                        // has finished removes it and starts a catch-up message sync for each
                        // public group conversation, beginning from that conversation's last
                        // message. Changes that arrive before the sync finishes are only logged,
                        // and the listener stays registered.
                        V2TIMManager.getConversationManager().addConversationListener(new V2TIMConversationListener() {

                            private boolean hasSyncServerFinished;

                            @Override
                            public void onSyncServerStart() {
                                hasSyncServerFinished = false;
                                LogUtil.d("IMParty", "IM sync server started.");
                            }

                            @Override
                            public void onSyncServerFinish() {
                                hasSyncServerFinished = true;
                                LogUtil.d("IMParty", "IM sync server finished.");
                            }

                            @Override
                            public void onSyncServerFailed() {
                                LogUtil.d("IMParty", "IM sync server failed.");
                            }

                            @Override
                            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                                LogUtil.d("IMParty", "IM conversation changed, has sync server finished : " + hasSyncServerFinished);
                                if (hasSyncServerFinished) {
                                    V2TIMManager.getConversationManager().removeConversationListener(this);
                                    if (conversationList != null && conversationList.size() > 0) {
                                        GroupMessageSyncer.MessageSyncInterceptor interceptor = new GroupMessageSyncer.MessageSyncInterceptor() {
                                            @Override
                                            public boolean shouldGoOn(AbsGroupChatMessage groupChatMessage) {
                                                if (groupChatMessage instanceof FamilyChatMemberChangeMessage) {
                                                    FamilyChatMemberChangeMessage tmp = (FamilyChatMemberChangeMessage) groupChatMessage;
                                                    // 我加入
                                                    return !(tmp.isAdded() && tmp.getOperatedMember() != null && tmp.getOperatedMember().getUserId() == mUserId);
                                                } else if (groupChatMessage instanceof GroupChatJoinMessage) {
                                                    return !(((GroupChatJoinMessage) groupChatMessage).getUser() != null && ((GroupChatJoinMessage) groupChatMessage).getUser().getUserId() == mUserId);
                                                } else {
                                                    return true;
                                                }
                                            }
                                        };
                                        for (V2TIMConversation conversation : conversationList) {
                                            if (conversation == null) {
                                                continue;
                                            }
                                            // Only group conversations whose group type is
                                            // "Public" are synced.
                                            if (conversation.getType() == V2TIMConversation.V2TIM_GROUP && "Public".equals(conversation.getGroupType())) {
                                                mExtPrivateChat.syncGroupMessages(
                                                        new GroupMessageSyncerTIMImpl(
                                                                userId,
                                                                conversation.getGroupID(),
                                                                conversation.getLastMessage(),
                                                                interceptor
                                                        )
                                                );
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        // The SDK login runs only while the parser exists. If release has already
                        // run, nothing further happens, and release has already reset
                        // isDuringLogin.
                        synchronized (TAG) {
                            if (mMessageParser != null) {
                                mMessageParser.startLoop();
                                IMManagerParty.this.login(listener, configListener, userId, imLoginInfo);
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Null listener, so the result goes straight to the parser.
     */
    private void getGroupAttributes(final String groupId) {
        getGroupAttributes(groupId, null);
    }

    final void getGroupAttributes(final String groupId, final IGroupAttribute listener) {
        // A null key list asks the SDK for every attribute of the group.
        V2TIMManager.getGroupManager().getGroupAttributes(groupId, null, new V2TIMValueCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> groupAttributeMap) {
                IMManagerParty.this.log("getGroupAttributes:" + groupId + ",success:" + groupAttributeMap.size());
                final MessageParser mp = mMessageParser;
                if (listener == null) {
                    if (mp != null) {
                        mp.onRecvGroupAttributeChanged(groupAttributeMap);
                    }
                } else {
                    // A caller listener gets the parsed attribute list, or an error if the parser
                    // has been released.
                    if (mp != null) {
                        listener.onGetGroupAttributesSuccess(mp.parseGroupAttributes(groupAttributeMap));
                    } else {
                        listener.onGroupAttributesError();
                    }
                }
            }

            @Override
            public void onError(int code, String desc) {
                //已经不是群的成员
                if (10007 == (code)) {
                    IMManagerParty.this.log("getGroupAttributes error,not group member");
                } else {
                    IMManagerParty.this.log("getGroupAttributes:" + groupId + ",error:" + code + ",des:" + (desc == null ? "Null" : desc));
                }
                if (listener != null) {
                    listener.onGroupAttributesError();
                }
            }

        });
    }

    // 登陆(更新)
    private synchronized void login(final ILoginListener listener, final ILoginUserConfigListener configListener, final int userId, final IMManagerPartyData.IMLoginInfo imLoginInfo) {
        // Validates before calling the SDK. A user mismatch, a missing info, an empty identifier
        // or an empty sign fails the caller and every queued listener.
        if (userId != mUserId || imLoginInfo == null || TextUtils.isEmpty(imLoginInfo.identifier) || TextUtils.isEmpty(imLoginInfo.sign)) {
            if (listener != null) {
                listener.onFail(userId);
            }
            isDuringLogin = false;
            callbackWaitingLoginListeners(userId, false);
            return;
        }
        // Recorded before the SDK login, so logout can quit this group even if the login never
        // completes.
        mBroadcastGroupId = imLoginInfo.broadcastGroupId;

        try {
            V2TIMManager.getInstance().login(
                    imLoginInfo.identifier,
                    imLoginInfo.sign,
                    new V2TIMCallback() {
                        @Override
                        public void onSuccess() {
                            if (mUserId != userId) {

                                return;
                            }
                            // The session is marked live before the broadcast join. A later failed
                            // join reports failure but leaves isReallyLoggedIn true.
                            isReallyLoggedIn = true;
                            // Offline-push setup runs on its own thread, so TRTC parameters and
                            // the broadcast join do not wait for it.
                            onIMConfigAfterLoginSuccess(userId, imLoginInfo.buzid, imLoginInfo.buzidHw, imLoginInfo.buzidXiaomi, imLoginInfo.buzidOppo, configListener);

                            configListener.onReceivedTrtcParams(imLoginInfo.trtcAppId, imLoginInfo.trtcUserSig);
                            configListener.onReceivedFlashDuetRoomTrtcParams(imLoginInfo.flashDuetRoomTrtcAppId, imLoginInfo.flashDuetRoomTrtcUserSig);
                            V2TIMManager.getInstance().joinGroup(imLoginInfo.broadcastGroupId, "want receive broadcast", new V2TIMCallback() {
                                @Override
                                public void onSuccess() {
                                    if (mUserId != userId) {
                                        return;
                                    }
                                    if (listener != null) {
                                        listener.onSuccess(userId);
                                    }
                                    isDuringLogin = false;
                                    callbackWaitingLoginListeners(userId, true);
                                }

                                @Override
                                public void onError(int code, String desc) {
                                    if (mUserId != userId) {
                                        return;
                                    }
                                    // Already being in the broadcast group counts as success, the
                                    // same as a fresh join. Any other join error fails the login
                                    // and is reported with the group id.
                                    if (code == 10013) {
                                        // already in broadcast group
                                        if (listener != null) {
                                            listener.onSuccess(userId);
                                        }
                                        isDuringLogin = false;
                                        callbackWaitingLoginListeners(userId, true);
                                    } else {
                                        if (listener != null) {
                                            listener.onFail(userId);
                                        }
                                        isDuringLogin = false;
                                        callbackWaitingLoginListeners(userId, false);
                                        ReportData.report(userId, imLoginInfo.broadcastGroupId, code, desc);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int code, String desc) {
                            if (mUserId != userId) {
                                return;
                            }
                            isReallyLoggedIn = false;
                            track("Login", code, desc);
                            if (listener != null) {
                                listener.onFail(userId);
                            }
                            isDuringLogin = false;
                            callbackWaitingLoginListeners(userId, false);

                        }
                    });
        } catch (Exception e) {
            // An exception thrown synchronously by the SDK login call is handled like an error
            // callback.
            isReallyLoggedIn = false;
            track("Login", e);
            if (listener != null) {
                listener.onFail(userId);
            }
            isDuringLogin = false;
            callbackWaitingLoginListeners(userId, false);
        }
    }

    /**
     * Drains the queue in FIFO order. Each listener gets one callback with the finishing attempt's
     * user id and is removed, so no listener is answered twice.
     */
    private void callbackWaitingLoginListeners(int userId, boolean isSuccess) {
        final Iterator<ILoginListener> iterator = mRequestRepeatWaitingLoginListeners.iterator();
        while (iterator.hasNext()) {
            final ILoginListener tmpListener = iterator.next();
            if (tmpListener != null) {
                if (isSuccess) {
                    tmpListener.onSuccess(userId);
                } else {
                    tmpListener.onFail(userId);
                }
            }
            iterator.remove();
        }
    }

    /**
     * config is called before init, so the page sizes are already set when init loads the user's
     * chats.
     */
    private void initPrivateChat(
            int userId,
            long loginTime,
            int[] blacks,
            int[] stars,
            int[] disturbs,
            boolean recentConversationsSyncSucceed,
            long recentConversationSyncedTime,
            int recentListCount,
            int perChatCount,
            int perGroupChatCount,
            SparseBooleanArray aiChatEnabledMap
    ) {
        mExtPrivateChat.config(
                recentConversationsSyncSucceed,
                recentConversationSyncedTime,
                recentListCount,
                perChatCount,
                perGroupChatCount
        );

        mExtPrivateChat.init(userId, loginTime, aiChatEnabledMap, blacks, stars, disturbs);
    }

    /**
     * Runs on a minimum-priority background thread, so configuring offline push and syncing the
     * profile stay off the caller's thread.
     */
    private void onIMConfigAfterLoginSuccess(
            final int userId,
            final long buzId,
            final long buzIdHw,
            final long buzIdXiaomi,
            final long buzIdOppo,
            final ILoginUserConfigListener listener
    ) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Context context = getContext();
                final IMOfflinePushConfigurator configurator;
                // Under the TAG lock the thread stops if another user has taken over. Otherwise it
                // picks the push configurator for the build flavour from the supplied business ids
                // and publishes it for the static token methods.
                synchronized (TAG) {
                    if (userId != mUserId) {
                        return;
                    }
                    configurator = IMOfflinePushConfigurator.getFlavourConfigurator(context, buzId, buzIdHw, buzIdXiaomi, buzIdOppo);
                    mOfflinePushConfigurator = configurator;
                }
                if (configurator != null) {
                    try {
                        // Configuration exceptions are swallowed, and the SDK's offline-push state
                        // is checked either way.
                        configurator.configure(context, userId);
                    } catch (Exception ex) {
                    } finally {
                        fixTIMOfflinePushSettings();
                    }
                }

                asyncConfigSelfProfile();
            }

            private void fixTIMOfflinePushSettings() {
                // Reads the SDK's offline-push state and, when it is an Integer other than 1, sets
                // it to 1. Non-integer results and errors are ignored.
                V2TIMManager.getInstance().callExperimentalAPI("getOfflinePushState", null, new V2TIMValueCallback<Object>() {
                    @Override
                    public void onSuccess(Object state) {
                        if (state instanceof Integer) {
                            int etalonState = Integer.parseInt(state.toString());
                            if (etalonState != 1) {
                                V2TIMManager.getInstance().callExperimentalAPI("setOfflinePushState", 1, new V2TIMValueCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object state) {
                                        // do nothing
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        // do nothing
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        // do nothing
                    }
                });
            }

            // Compares the SDK profile of the user current when it runs with the locally stored
            // values. The nickname is pushed when the local one is non-null and differs. The
            // portrait is pushed only when it is an http or https URL that differs from the SDK's
            // face URL.
            private void asyncConfigSelfProfile() {
                if (listener != null) {
                    try {
                        final ArrayList<String> users = new ArrayList<>();
                        users.add(String.valueOf(mUserId));
                        V2TIMManager.getInstance().getUsersInfo(users, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                            @Override
                            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfoList) {
                                if (v2TIMUserFullInfoList == null || v2TIMUserFullInfoList.size() == 0) {
                                    return;
                                }
                                // nickname check
                                V2TIMUserFullInfo userFullInfo = v2TIMUserFullInfoList.get(0);
                                final String remoteNickname = userFullInfo.getNickName();
                                final String localNickname = listener.getUserNickname();
                                if (localNickname != null && !TextUtils.equals(remoteNickname, localNickname)) {
                                    final V2TIMUserFullInfo info = new V2TIMUserFullInfo();
                                    info.setNickname(localNickname);
                                    V2TIMManager.getInstance().setSelfInfo(info, new V2TIMCallback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                        }
                                    });
                                }
                                // portrait url check
                                final String localPortrait = listener.getUserPortrait();
                                if (URLUtil.isNetworkUrl(localPortrait) && !TextUtils.equals(userFullInfo.getFaceUrl(), localPortrait)) {
                                    final V2TIMUserFullInfo info = new V2TIMUserFullInfo();
                                    info.setFaceUrl(localPortrait);
                                    V2TIMManager.getInstance().setSelfInfo(info, new V2TIMCallback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errMsg) {

                            }
                        });
                    } catch (Exception ex) {
                        // do nothing
                    }
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Calls for a user other than the current one are ignored, and only http or https URLs are
     * pushed to the SDK.
     */
    public void syncUserPortrait(int userId, String portraitUrl) {
        if (userId != mUserId) {
            return;
        }
        if (URLUtil.isNetworkUrl(portraitUrl)) {
            final V2TIMUserFullInfo info = new V2TIMUserFullInfo();
            info.setFaceUrl(portraitUrl);
            V2TIMManager.getInstance().setSelfInfo(info, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int i, String s) {
                }
            });
        }
    }

    /**
     * Calls for a user other than the current one are ignored, and an empty nickname is not
     * pushed.
     */
    public void syncUserNickname(int userId, String nickname) {
        if (userId != mUserId) {
            return;
        }
        if (!TextUtils.isEmpty(nickname)) {
            final V2TIMUserFullInfo info = new V2TIMUserFullInfo();
            info.setNickname(nickname);
            V2TIMManager.getInstance().setSelfInfo(info, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int i, String s) {
                }
            });
        }
    }

    /**
     * Leaves the broadcast group if one is known, cancels and clears the push configurator under
     * the TAG lock, then logs out of the SDK. When releaseSelf is set, release runs after both a
     * successful and a failed logout. It returns this so pause can chain stop.
     */
    private IMManagerParty logout(final boolean releaseSelf) {
        // Only the id is read here. mBroadcastGroupId is not cleared, so a later call quits the
        // same group again.
        final String cacheBroadcastGroupId = mBroadcastGroupId;
        if (cacheBroadcastGroupId != null) {
            V2TIMManager.getInstance().quitGroup(cacheBroadcastGroupId, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "im quit broadcast group " + cacheBroadcastGroupId + " by logout succ");
                }

                @Override
                public void onError(int code, String desc) {
                    Log.e(TAG, "im quit broadcast group " + cacheBroadcastGroupId + " by logout failed. code: " + code + " desc: " + desc);
                }
            });
        }
        synchronized (TAG) {
            if (mOfflinePushConfigurator != null) {
                final IMOfflinePushConfigurator temp = mOfflinePushConfigurator;
                mOfflinePushConfigurator = null;
                temp.cancel();
            }
        }
        V2TIMManager.getInstance().logout(new V2TIMCallback() {

            @Override
            public void onSuccess() {
                // The live-session flag is cleared only on a successful logout.
                isReallyLoggedIn = false;
                Log.e(TAG, "im logout succ");
                if (releaseSelf) {
                    release();
                }
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "im logout failed. code: " + code + " desc: " + desc);
                if (releaseSelf) {
                    release();
                }
            }
        });
        return this;
    }

    /**
     * Reports an IM event with its code. A null detail becomes an empty string.
     */
    private void track(String type, int code, String detail) {
        final Map<String, Object> eparam = new HashMap<>(4);
        eparam.put("type", type);
        eparam.put("code", code);
        eparam.put("detail", detail == null ? "" : detail);
        LogApi.ins().report("IM", eparam);
    }

    /**
     * Reports the exception together with the event type.
     */
    private void track(String type, Exception exception) {
        final Map<String, Object> eparam = new HashMap<>(1);
        eparam.put("type", type);
        LogApi.ins().report(exception, "IM", eparam);
    }

    /**
     * Regular room messages are sent to online members only, with no offline push.
     */
    private boolean sendMessageOfRoomGroup(String targetGroupId, V2TIMMessage message, V2TIMValueCallback<V2TIMMessage> listener) {
        return sendMessageOfGroup(targetGroupId, true, message, null, listener);
    }

    /**
     * AV chat-room messages are not limited to online members and carry no offline push.
     */
    private boolean sendMessageOfRoomGroupAVChat(String targetGroupId, V2TIMMessage message, V2TIMValueCallback<V2TIMMessage> listener) {
        return sendMessageOfGroup(targetGroupId, false, message, null, listener);
    }

    /**
     * Returns false and calls onError with code 0 synchronously for an empty group id or a null
     * message. True only means the send was handed to the SDK. When the send fails, the caller is
     * notified first and then the local copy of the message is deleted.
     */
    private boolean sendMessageOfGroup(String targetGroupId, boolean isOnlineUserOnly, V2TIMMessage message, V2TIMOfflinePushInfo info, final V2TIMValueCallback<V2TIMMessage> listener) {
        if (TextUtils.isEmpty(targetGroupId) || message == null) {
            if (listener != null) {
                listener.onError(0, "targetGroupId or message is null");
            }
            return false;
        }
        V2TIMManager.getMessageManager().sendMessage(message, null, targetGroupId, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, isOnlineUserOnly, info, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                if (listener != null) {
                    listener.onSuccess(v2TIMMessage);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onError(i, s);
                }
                V2TIMManager.getMessageManager().deleteMessageFromLocalStorage(message, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
            }
        });
        return true;
    }

    /**
     * Before joining, leaves every other joined non-public group except the target and the
     * broadcast group. That cleanup runs asynchronously, alongside the join. Error 10013 is
     * treated as success, the code the login path treats as already being in the group.
     */
    public synchronized void sendMessageOfJoinGroup(final String groupId, final IGroupResultListener listener) {
        if (TextUtils.isEmpty(groupId)) {
            if (listener != null) {
                listener.onFail(groupId);
            }
            return;
        }
        sendMessageOfQuitGroupOnError(groupId);
        final int userId = mUserId;
        V2TIMManager.getInstance().joinGroup(groupId, "some  reason", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                log(String.format("join group success:[%1$s]", groupId));
                if (listener != null) {
                    listener.onSuccess(groupId);
                }
            }

            @Override
            public void onError(int code, String desc) {
                log(String.format("join group error:[%1$s]-%2$s,desc %3$s", groupId, (code), (desc == null ? "" : desc)));
                // Every join error is logged, including whether a listener was called back
                // (callback 1 or 0). Only real failures go to ReportData.
                Map<String, Object> map = new HashMap<>(6);
                map.put("type", "joinGroup");
                map.put("groupId", groupId == null ? "" : groupId);
                map.put("code", code);
                map.put("desc", desc == null ? "" : desc);
                if (code == 10013) {
                    map.put("app.logic", "success");
                    if (listener != null) {
                        listener.onSuccess(groupId);
                        map.put("callback", 1);
                    } else {
                        map.put("callback", 0);
                    }
                } else {
                    map.put("app.logic", "fail");
                    if (listener != null) {
                        listener.onFail(groupId);
                        map.put("callback", 1);
                    } else {
                        map.put("callback", 0);
                    }
                    ReportData.report(userId, groupId, code, desc);
                }
                LogApi.ins().report("IM", map);
            }
        });
    }

    /**
     * An empty id fails at once. Error 10007 counts as success, the code getGroupAttributes treats
     * as not being a member, so leaving a group the user is not in succeeds.
     */
    public void sendMessageOfQuitGroup(final String groupId, final IGroupResultListener listener) {
        if (TextUtils.isEmpty(groupId)) {
            if (listener != null) {
                listener.onFail(groupId);
            }
            return;
        }
        V2TIMManager.getInstance().quitGroup(groupId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                log(String.format("quit group success:[%1$s]", groupId));
                if (listener != null) {
                    listener.onSuccess(groupId);
                }
            }

            @Override
            public void onError(int code, String desc) {
                log(String.format("quit group fail:[%1$s]-%2$s,desc %3$s", groupId, (code), (desc == null ? "" : desc)));
                Map<String, Object> map = new HashMap<>(6);
                map.put("type", "quitGroup");
                map.put("groupId", groupId == null ? "" : groupId);
                map.put("code", code);
                map.put("desc", desc == null ? "" : desc);
                if (code == 10007) {
                    map.put("app.logic", "success");
                    if (listener != null) {
                        listener.onSuccess(groupId);
                        map.put("callback", 1);
                    } else {
                        map.put("callback", 0);
                    }
                } else {
                    map.put("app.logic", "fail");
                    if (listener != null) {
                        listener.onFail(groupId);
                        map.put("callback", 1);
                    } else {
                        map.put("callback", 0);
                    }
                }
                LogApi.ins().report("IM", map);
            }
        });
    }

    /**
     * Public groups, the excepted group and the broadcast group are kept, and every other joined
     * group is left without a listener. A null entry ends the scan, so the groups after it are not
     * checked.
     */
    private void sendMessageOfQuitGroupOnError(String exceptGroupId) {
        V2TIMManager.getGroupManager().getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                if (v2TIMGroupInfos == null) {
                    return;
                }
                final String tipsRootGroupId = mBroadcastGroupId;
                for (V2TIMGroupInfo groupInfo : v2TIMGroupInfos) {
                    if (groupInfo == null) {
                        return;
                    }
                    if ("Public".equals(groupInfo.getGroupType())) {
                        continue;
                    }
                    if (exceptGroupId != null && TextUtils.equals(groupInfo.getGroupID(), exceptGroupId)) {
                        continue;
                    }
                    if (tipsRootGroupId != null && TextUtils.equals(tipsRootGroupId, groupInfo.getGroupID())) {
                        continue;
                    }
                    sendMessageOfQuitGroup(groupInfo.getGroupID(), null);
                }
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    private void log(String msg) {

    }

    /**
     * One-to-one send. It returns false with code 0 for an empty receiver or a null message.
     * Unlike the group send, it keeps the local copy when the send fails.
     */
    private boolean sendMessageOfChat(String targetUserId, V2TIMMessage message, V2TIMOfflinePushInfo info, final V2TIMValueCallback<V2TIMMessage> listener) {
        if (TextUtils.isEmpty(targetUserId) || message == null) {
            if (listener != null) {
                listener.onError(0, "targetUserId or message is null");
            }
            return false;
        }
        V2TIMManager.getMessageManager().sendMessage(message, targetUserId, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, info, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                if (listener != null) {
                    listener.onSuccess(v2TIMMessage);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onError(i, s);
                }
            }
        });
        return true;
    }

    /**
     * The quit message is sent to the group first, and the group is left only after that send
     * succeeds. A failed send, or a message that cannot be built (null reaches sendMessageOfGroup
     * and triggers its error), reports onFail and stays in the group.
     */
    public synchronized void sendMessageOfQuitGroup(final String groupId, RoomQuitMessage message, final IGroupResultListener listener) {
        if (TextUtils.isEmpty(groupId) || message == null) {
            if (listener != null) {
                listener.onFail(groupId);
            }
            return;
        }
        V2TIMMessage timMessage = IMMessageProvider.buildTIMMessage(message);
        V2TIMValueCallback<V2TIMMessage> sendCallback = new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                if (listener != null) {
                    listener.onFail(groupId);
                }
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                sendMessageOfQuitGroup(groupId, listener);
            }
        };
        if (message.isAVChatRoom()) {
            sendMessageOfRoomGroupAVChat(groupId, timMessage, sendCallback);
        } else {
            sendMessageOfRoomGroup(groupId, timMessage, sendCallback);
        }
    }

    /**
     * The message is marked state 3 when it cannot be built or the send fails, and state 1 on
     * success. The listener gets the same message object each time.
     */
    public synchronized void sendRoomChatMessage(final String groupId, final AbsRoomChatMessage message, final IChatListener listener) {
        V2TIMMessage timMessage = IMMessageProvider.buildTIMMessage(message);
        if (timMessage == null) {
            message.setState((byte) 3);
            if (listener != null) {
                listener.onStateChanged(groupId, message);
            }
        } else {
            V2TIMValueCallback<V2TIMMessage> sendCallback = new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                    message.setState((byte) 3);
                    if (listener != null) {
                        listener.onStateChanged(groupId, message);
                    }
                }

                @Override
                public void onSuccess(V2TIMMessage v2TIMMessage) {
                    message.setState((byte) 1);
                    if (listener != null) {
                        listener.onStateChanged(groupId, message);
                    }
                }
            };
            if (message.isAVChatRoom()) {
                sendMessageOfRoomGroupAVChat(groupId, timMessage, sendCallback);
            } else {
                sendMessageOfRoomGroup(groupId, timMessage, sendCallback);
            }
        }
    }

    /**
     * Same flow as sendRoomChatMessage: state 3 on a failed build or send, state 1 on success.
     */
    public synchronized void sendRoomChatMessageAgain(final String groupId, final AbsRoomChatMessage message, final IChatListener listener) {
        V2TIMMessage timMessage = IMMessageProvider.buildTIMMessage(message);
        if (timMessage == null) {
            message.setState((byte) 3);
            if (listener != null) {
                listener.onStateChanged(groupId, message);
            }
        } else {
            V2TIMValueCallback<V2TIMMessage> sendCallback = new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                    message.setState((byte) 3);
                    if (listener != null) {
                        listener.onStateChanged(groupId, message);
                    }
                }

                @Override
                public void onSuccess(V2TIMMessage v2TIMMessage) {
                    message.setState((byte) 1);
                    if (listener != null) {
                        listener.onStateChanged(groupId, message);
                    }
                }
            };
            if (message.isAVChatRoom()) {
                sendMessageOfRoomGroupAVChat(groupId, timMessage, sendCallback);
            } else {
                sendMessageOfRoomGroup(groupId, timMessage, sendCallback);
            }
        }
    }

    public void sendMessageWithTransferSelf(String groupId, AbsRoomMessage msg) {
        sendMessageWithTransferSelf(groupId, msg, null);
    }

    /**
     * Ignores empty group ids and anything other than a member image message. Both runnables go to
     * the upload callback, which decides when they run. The first builds and sends the message
     * with its result ignored, and the second echoes the message into the parser as self-sent.
     */
    public void sendImageChatMessage(final String groupId, final AbsRoomMessage message, final ChatImageUploadUtils.IUploadFailedListener listener) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (!(message instanceof MemberImageChatMessage)) {
            return;
        }
        final MemberImageChatMessage msg = (MemberImageChatMessage) message;
        Runnable action = new Runnable() {
            @Override
            public void run() {
                V2TIMMessage timMessage = IMMessageProvider.buildTIMMessage(msg);
                if (timMessage == null) {
                    return;
                }
                V2TIMValueCallback<V2TIMMessage> sendCallback = new V2TIMValueCallback<V2TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {

                    }

                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {

                    }
                };
                if (message.isAVChatRoom()) {
                    sendMessageOfRoomGroupAVChat(groupId, timMessage, sendCallback);
                } else {
                    sendMessageOfRoomGroup(groupId, timMessage, sendCallback);
                }
            }
        };
        Runnable action2 = new Runnable() {
            @Override
            public void run() {
                if (mMessageParser != null) {
                    mMessageParser.onTransferSelfSendMessage(message);
                }
            }
        };
        final ChatImageUploadUtils util = new ChatImageUploadUtils();
        util.imageUpload("chatRoom", msg, groupId, util.getFileUploadCallback(msg, action, action2, listener));

    }

    /**
     * Returns silently, with no callback, for an empty id, a null message or a message that cannot
     * be built. On success, the listener is notified before the message is fed back to the parser
     * as self-sent.
     */
    public void sendMessageWithTransferSelf(final String groupId, final AbsRoomMessage message, final IMMessageSendListener listener) {
        if (TextUtils.isEmpty(groupId) || message == null) {
            return;
        }
        V2TIMMessage timMessage = IMMessageProvider.buildTIMMessage(message);
        if (timMessage == null) {
            return;
        }
        V2TIMValueCallback<V2TIMMessage> sendCallback = new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                if (listener != null) {
                    listener.onMessageSendFailed(message, code, desc);
                }
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                if (listener != null) {
                    listener.onMessageSendSucceed(message);
                }
                if (mMessageParser != null) {
                    mMessageParser.onTransferSelfSendMessage(message);
                }
            }
        };
        if (message.isAVChatRoom()) {
            sendMessageOfRoomGroupAVChat(groupId, timMessage, sendCallback);
        } else {
            sendMessageOfRoomGroup(groupId, timMessage, sendCallback);
        }
    }

    /**
     * Like sendMessageWithTransferSelf, but the sent message is never echoed into the parser.
     */
    public void sendMessageWithoutTransferSelf(final String groupId, final AbsRoomMessage message) {
        if (TextUtils.isEmpty(groupId) || message == null) {
            return;
        }
        V2TIMMessage timMessage = IMMessageProvider.buildTIMMessage(message);
        if (timMessage == null) {
            return;
        }
        V2TIMValueCallback<V2TIMMessage> sendCallback = new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                log("sendMessageWithoutTransferSelf Failed @ " + groupId + "code:" + code + " desc" + (desc == null ? "" : desc));
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                log("sendMessageWithoutTransferSelf Succeed @ " + groupId);
            }
        };
        if (message.isAVChatRoom()) {
            sendMessageOfRoomGroupAVChat(groupId, timMessage, sendCallback);
        } else {
            sendMessageOfRoomGroup(groupId, timMessage, sendCallback);
        }
    }

    /**
     * Needs a non-null user, a type of 0 or more and a current user. It returns this for chaining.
     */
    public IMManagerParty sendMessageOfSyncPrivateFriend(BaseUserEntity user, int type) {
        if (user != null && type >= 0) {
            synchronized (TAG) {
                if (mUserId > 0) {
                    if (mExtPrivateChat != null) {
                        mExtPrivateChat.callSyncPrivateFriend(mContext.get(), user, type);
                    }
                }
            }
        }
        return this;
    }

    @Deprecated
    public void sendMessageOfFollow(BaseUserEntity user, FollowResponseOfPostEntity data) {
        // Only a relationship value of 1 sends the follow message. Anything else, or invalid data,
        // returns silently.
        if (user == null || data == null || !data.assertSelfNonNull()) {
            return;
        }
        final int relationship = data.getRelationShip();
        if (relationship != 1) {
            return;
        }
        synchronized (TAG) {
            if (mUserId > 0) {
                if (mExtPrivateChat != null) {
                    mExtPrivateChat.getMessageSender().sendFollowMessage(user, data);
                }
            }
        }
    }

    public void sendMessageOfFollowV2(BaseUserEntity user, FollowResponseOfPostEntity data) {
        // Same checks as sendMessageOfFollow, but it sends through sendFollow2Message.
        if (user == null || data == null || !data.assertSelfNonNull()) {
            return;
        }
        final int relationShip = data.getRelationShip();
        if (relationShip != 1) {
            return;
        }
        synchronized (TAG) {
            if (mUserId > 0) {
                if (mExtPrivateChat != null) {
                    mExtPrivateChat.getMessageSender().sendFollow2Message(user, data);
                }
            }
        }
    }

    public void syncPrivateFriend(PanelUserEntity mOrigin, int mUserId) {
        // The parameter mUserId shadows the field, so the current-user check reads this.mUserId
        // while the parameter is passed on unchanged.
        if (mOrigin != null && mOrigin.getUserId() > 0 && mUserId >= 0) {
            final int currentUserId = this.mUserId;
            if (currentUserId > 0) {
                if (mExtPrivateChat != null) {
                    mExtPrivateChat.callAsyncPrivateFriendLocal(mContext.get(), mOrigin, mUserId);
                }
            }
        }
    }

    public void addBlackList(final String userId, final IBlackListListener tListener) {
        // Adds one user to the SDK blacklist and reports 1 on success and 4 on error. The local
        // chat lists are not updated here.
        V2TIMManager.getFriendshipManager().addToBlackList(new ArrayList<String>(1) {
            {
                add(userId);
            }
        }, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                if (tListener != null) {
                    tListener.addBlackListResult(1);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (tListener != null) {
                    tListener.addBlackListResult(4);
                }
            }
        });
    }

    public void removeBlackList(final String userId, final IBlackListListener tListener) {
        // Removes one user from the SDK blacklist and reports 1 on success and 4 on error.
        V2TIMManager.getFriendshipManager().deleteFromBlackList(new ArrayList<String>(1) {
            {
                add(userId);
            }
        }, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {

            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                if (tListener != null) {
                    tListener.removeBlackListResult(1);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (tListener != null) {
                    tListener.removeBlackListResult(4);
                }
            }
        });
    }

    public void isInBlackList(final String id, final IBlackListListener tListener) {
        V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {

            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                // Scans the SDK blacklist for the id. The disturb check runs only when the user is
                // not blacklisted. A non-numeric id makes parseInt throw, which is swallowed, so
                // isInDisturbList is never called for it.
                boolean inBlackList = false;
                for (V2TIMFriendInfo info : v2TIMFriendInfos) {
                    String userId = info.getUserID();
                    if (TextUtils.equals(id, info.getUserID())) {
                        inBlackList = true;
                        break;
                    }
                }
                if (tListener != null) {
                    tListener.isInBlackList(inBlackList);
                    if (!inBlackList) {
                        boolean inDisTurbList = false;
                        try {
                            int userId = Integer.parseInt(id);
                            IMManagerPartyExtChat chat = getExtChat();
                            inDisTurbList = chat.isInDisturbList(userId);
                            tListener.isInDisturbList(inDisTurbList);
                        } catch (Exception e) {

                        }
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                // On error, only isInBlackList(false) is reported, and the disturb check is
                // skipped.
                if (tListener != null) {
                    tListener.isInBlackList(false);
                }
            }
        });
    }

    public void getInBlackList(final IHasBlackListListener tListener) {
        V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {

            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {

                // Collects every blacklisted user id. On error the listener gets null instead of
                // an empty list.
                ArrayList<String> blackList = new ArrayList<>();
                for (V2TIMFriendInfo info : v2TIMFriendInfos) {
                    String userId = info.getUserID();
                    blackList.add(userId);
                }
                if (tListener != null) {
                    tListener.onBack(blackList);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (tListener != null) {
                    tListener.onBack(null);
                }
            }
        });
    }

    /**
     * Updates only the local chat lists and makes no SDK call.
     */
    public void addBlackList(int userId, boolean local) {
        synchronized (TAG) {
            if (mUserId > 0) {
                if (mExtPrivateChat != null) {
                    mExtPrivateChat.callSyncPrivateBlackAdd(userId, local);
                }
            }
        }
    }

    public void removeBlackList(int userId) {
        // The SDK removal is fired without a listener, and the local list is updated at once
        // without waiting for it.
        removeBlackList(String.valueOf(userId), null);
        synchronized (TAG) {
            if (mUserId > 0) {
                if (mExtPrivateChat != null) {
                    mExtPrivateChat.callSyncPrivateBlackRemove(userId);
                }
            }
        }
    }

    /**
     * Replaces the local blacklist while a user is set.
     */
    public void syncBlacklist(int[] blacklist) {
        synchronized (TAG) {
            if (mUserId > 0) {
                if (mExtPrivateChat != null) {
                    mExtPrivateChat.callSyncPrivateBlacklist(blacklist);
                }
            }
        }
    }

    public void addDisturbList(final int userId, final boolean local, final V2TIMValueCallback<?> callback) {
        List<String> userList = new ArrayList<>();
        userList.add(String.valueOf(userId));
        // Stops notifications for this user's messages. The local disturb list changes only after
        // the SDK confirms, and the callback then receives null.
        V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(userList, V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE, new V2TIMCallback() {

            @Override
            public void onSuccess() {
                synchronized (TAG) {
                    if (mUserId > 0) {
                        if (mExtPrivateChat != null) {
                            mExtPrivateChat.callSyncPrivateDisturbAdd(userId, local);
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int errorCode, String desc) {
                if (callback != null) {
                    callback.onError(errorCode, desc);
                }
            }
        });

    }

    public void removeDisturbList(final int userId, final V2TIMValueCallback<?> callback) {
        List<String> userList = new ArrayList<>();
        userList.add(String.valueOf(userId));
        // Restores normal message receiving. The local entry is removed only after the SDK
        // succeeds.
        V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(userList, V2TIMMessage.V2TIM_RECEIVE_MESSAGE, new V2TIMCallback() {

            @Override
            public void onSuccess() {
                synchronized (TAG) {
                    if (mUserId > 0) {
                        if (mExtPrivateChat != null) {
                            mExtPrivateChat.callSyncPrivateDisturbRemove(userId);
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onError(i, s);
                }
            }
        });
    }

    public void addShieldList(final int userId, final boolean local, final V2TIMValueCallback<?> callback) {
        // Shielding uses the SDK blacklist. This handler does not read the result code, so after
        // either outcome it records the shield locally and reports success.
        IMManagerParty.instance().addBlackList(Integer.toString(userId), new IBlackListListener() {

            @Override
            public void addBlackListResult(int errorCode) {
                synchronized (TAG) {
                    if (mUserId > 0) {
                        if (mExtPrivateChat != null) {
                            mExtPrivateChat.callSyncPrivateShieldAdd(userId, local);
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void removeBlackListResult(int errorCode) {

            }

            @Override
            public void isInBlackList(boolean inBlackList) {

            }

            @Override
            public void isInDisturbList(boolean inDisturbList) {

            }
        });
    }

    public void removeShieldList(final int userId, final V2TIMValueCallback<?> callback) {
        // Unshielding removes the user from the SDK blacklist. This handler does not read the
        // result code, so after either outcome it removes the local shield and reports success.
        removeBlackList(String.valueOf(userId), new IBlackListListener() {

            @Override
            public void removeBlackListResult(int errorCode) {
                synchronized (TAG) {
                    if (mUserId > 0) {
                        if (mExtPrivateChat != null) {
                            mExtPrivateChat.callSyncPrivateShieldRemove(userId);
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void addBlackListResult(int errorCode) {

            }

            @Override
            public void isInBlackList(boolean inBlackList) {

            }

            @Override
            public void isInDisturbList(boolean inDisturbList) {

            }
        });
    }

    /**
     * Removes the chat with this user only while a user is set.
     */
    public void removeChat(final int userId) {
        synchronized (TAG) {
            if (mUserId > 0) {
                if (mExtPrivateChat != null) {
                    mExtPrivateChat.callSyncChatRemove(mContext.get(), userId);
                }
            }
        }
    }

    public void setGroupReceiveMessageOpt(AbsChatGroupEntity inChatGroup, boolean isMuted, V2TIMCallback listener) {
        if (inChatGroup == null) {
            return;
        }
        // Muted maps to option 2 and unmuted to 0. A null group returns without calling the
        // listener.
        V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(inChatGroup.getImGroupId(), isMuted ? 2 : 0, listener);
    }

    /**
     * Echoes a group message into the parser as self-sent. It does nothing after release.
     */
    public void onTransferSelfSendMessage(AbsGroupChatMessage message) {
        if (mMessageParser != null) {
            mMessageParser.onTransferSelfSendMessage(message);
        }
    }

    /**
     * Result callbacks for the blacklist helpers. The add and remove codes are 1 for success and 4
     * for error. isInDisturbList follows isInBlackList only when the user is not blacklisted.
     */
    public interface IBlackListListener {
        void addBlackListResult(int errorCode);

        void removeBlackListResult(int errorCode);

        void isInBlackList(boolean inBlackList);

        void isInDisturbList(boolean inDisturbList);
    }

    /**
     * Receives every blacklisted user id, or null when the SDK query fails.
     */
    public interface IHasBlackListListener {
        void onBack(ArrayList<String> hasBlackList);
    }

    /**
     * Supplies stored user data to a login attempt and receives the TRTC parameters after a
     * successful SDK login.
     */
    interface ILoginUserConfigListener {
        String getUserNickname();

        String getUserPortrait();

        long getLoginTime();

        boolean getRecentConversationsSyncSucceed();

        long getRecentConversationSyncedTime();

        void onReceivedTrtcParams(int appId, String userSign);

        void onReceivedFlashDuetRoomTrtcParams(int appId, String userSign);

        FamilyEntity provideUserFamily();
    }

    /**
     * App-side hooks. The instance holds this weakly, and a static strong copy is kept for reset.
     */
    public interface IListener {
        void onBindToExtend(MessageDispenser messageDispenser);

        void unBindToExtend(MessageDispenser messageDispenser);

        void onUserForceOffline();

        void onChatNotifyClear();

        IMManagerPartyExtChat.INotificationListener getChatNotifyListener();
    }

    /**
     * Login outcome for the user id of the attempt that answered. Listeners that arrive during an
     * attempt are queued and answered when it ends.
     */
    public interface ILoginListener {

        void onSuccess(int userId);

        void onFail(int userId);
    }

    /**
     * Connection state relayed from the SDK. A failed connection arrives as onDisconnected with
     * the SDK's code.
     */
    public interface IConnectionListener {

        void onConnected();

        void onDisconnected(int code, String desc);
    }

    /**
     * Called when the SDK reports that this user was logged in elsewhere. Each registration fires
     * at most once.
     */
    public interface IUserStateListener {
        void onUserForceOffline();
    }

    /**
     * Join and quit results. Already-joined and not-a-member errors are reported through
     * onSuccess.
     */
    public interface IGroupResultListener {

        void onSuccess(String groupId);

        void onFail(String groupId);
    }

    public interface IChatListener {
        void onStateChanged(String groupId, AbsRoomChatMessage message);
    }

    /**
     * Parsed attribute list on success, or an error when the fetch fails or the parser has been
     * released.
     */
    public interface IGroupAttribute {

        void onGetGroupAttributesSuccess(List<AbsGroupAttribute> groupAttributeList);

        void onGroupAttributesError();
    }

}
