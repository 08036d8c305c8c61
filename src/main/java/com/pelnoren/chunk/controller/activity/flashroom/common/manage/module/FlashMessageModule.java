/*
 * Binds one music room to an IM group and fans that group's incoming messages out to local
 * listeners. join logs in when needed and joins the group. On success it registers mEventObserver
 * with the message dispenser for a fixed set of type codes, and it also registers user-state and
 * connection listeners; quit or release removes them and leaves the group. mEventObserver filters
 * each message by the current mRoomId and by the room type from typeEnum. It then calls each
 * subscriber in mSubscribers or mFlashDuetRoomSubscribers in subscription order, while join, quit,
 * connection and offline outcomes go to the single InnerModuleSubscriber. The four id fields
 * mRoomId, mGroupId, mJoiningGroupId and mQuitingGroupId are what the async callbacks compare
 * against to drop results that belong to an earlier room.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.manage.module;

import android.os.Looper;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.MessageDispenser;
import com.pelnoren.chunk.app.im.group.GroupFlashAttribute;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.app.im.message.CharmRewardMessage;
import com.pelnoren.chunk.app.im.message.LevelUpgradeMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.OtherFollowedMessage;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage;
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyApplyMessage;
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyChangeMessage;
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyMatchFailMessage;
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyMatchSuccessMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomNextSongMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomPlayModeChangedMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomReceiptMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomResourcePreparedMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomRoomDestroyMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomSkipMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomStartSingMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomUserSwitchsMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteMessage;
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteResultMessage;
import com.pelnoren.chunk.app.im.message.system.IMGroupRecycledMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.app.tools.v2.upload.ChatImageUploadUtils;
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.subscriber.FlashDuetRoomMessagesSubscriber;
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.subscriber.FlashRoomMessageModuleSubscriber;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.tools.FrequencyControlTools;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 音乐房间间公用消息类消息模块。<br/>
 * <p>
 * 连接/加入/退出云讯的群聊。<br/>
 * <p>
 * 封装房间内公用的消息类。<br/>
 * <p>
 * 注意：内部的消息订阅模型不提供优先级设定方法，只有添加的顺序，越先订阅的越先收到通知。
 */
@SuppressWarnings(value = "Duplicates")
public final class FlashMessageModule {
    /**
     * While true, incoming messages under the codes whose cases cast to AbsRoomChatMessage and
     * RoomChatStickerMessage are dropped. It is reset only in the join success callback, so a
     * failed join leaves it set until some later join succeeds.
     */
    private boolean interceptChatMessageBeforeNextJoinGroup;

    /**
     * 公平式的消息订阅队列。
     */
    private final LinkedBlockingQueue<FlashRoomMessageModuleSubscriber> mSubscribers;
    /**
     * Separate FIFO queue for duet-room listeners; only codes 1198 to 1207 reach it. As with
     * mSubscribers, LinkedBlockingQueue iterators are weakly consistent, so a subscriber may
     * unsubscribe during a dispatch without a ConcurrentModificationException.
     */
    private final LinkedBlockingQueue<FlashDuetRoomMessagesSubscriber> mFlashDuetRoomSubscribers;

    private final String TAG;
    /**
     * Compared against each message's getRoomType(). A message with the right room id but another
     * room type takes the not-for-this-room branch in mEventObserver.
     */
    private final RoomConfig.RoomTypeEnum typeEnum;

    /**
     * The only receiver of join, quit, connection and offline events. A new subscribeInnerModule
     * call replaces it, and mEventObserver ignores every message while it is null.
     */
    private InnerModuleSubscriber mInnerModuleSubscriber;

    /**
     * Target group of the current room, set as soon as join starts rather than on success. Because
     * of that, the send methods already accept messages while a join is still pending.
     */
    private String mGroupId;
    /**
     * Room id that incoming and outgoing messages must match; quit and both join failure paths
     * clear it.
     */
    private String mRoomId;
    /**
     * Non-null while a join request for this group is in flight, so a repeated join for the same
     * group returns early instead of sending a second request.
     */
    private String mJoiningGroupId;
    /**
     * Group whose quit request is still awaiting its callback; join refuses this exact group id
     * until that callback clears it.
     */
    private String mQuitingGroupId;

    /**
     * typeEnum fixes which room type this module accepts; both subscriber queues start empty and
     * no IM work happens until join.
     */
    public FlashMessageModule(String tag, RoomConfig.RoomTypeEnum typeEnum) {
        this.TAG = tag;
        this.typeEnum = typeEnum;
        mSubscribers = new LinkedBlockingQueue<>();
        mFlashDuetRoomSubscribers = new LinkedBlockingQueue<>();
    }

    private FrequencyControlTools mChatMessagesFrequencyControl;

    /**
     * 订阅事件
     *
     * @param subscriber subscriber
     * @return subscribtion
     */
    public Subscription subscribe(FlashRoomMessageModuleSubscriber subscriber) {
        // LinkedBlockingQueue.offer throws NullPointerException for null, so subscriber must be
        // non-null. Subscribing the same object twice makes it receive each event twice, and one
        // unsubscribe removes only one copy.
        mSubscribers.offer(subscriber);
        // The handle's unsubscribe goes through MessageSubscriptionImpl and removes this
        // subscriber from mSubscribers.
        return new MessageSubscriptionImpl(this, subscriber);
    }

    /**
     * Duet messages go to their own queue, separate from subscribe's, so a listener can take only
     * the duet events without implementing the room callbacks.
     */
    public Subscription subscriberFlashDuetRoomMessages(FlashDuetRoomMessagesSubscriber subscriber) {
        // A null subscriber is skipped because the queue rejects nulls, yet a handle is still
        // returned. Its isUnsubscribed override reports true, since contains(null) on the queue is
        // false.
        if (subscriber != null) {
            mFlashDuetRoomSubscribers.offer(subscriber);
        }
        return new FlashDuetRoomMessagesSubscription(this, subscriber);
    }

    /**
     * 初始化聊天消息的频率控制。
     */
    public void init(Looper mLooper) {
        // The guard means only the first call creates the control; a second call with another
        // looper keeps the first instance.
        if (mChatMessagesFrequencyControl == null) {
            mChatMessagesFrequencyControl = new FrequencyControlTools(100L, mLooper) {
                @Override
                protected void run() {

                }
            };
        }
    }

    /**
     * 模块内部使用的订阅方法。<br/>
     * <p>
     * 用于订阅除接收消息和自己发送消息以外的必要事件。
     *
     * @param subscriber InnerModuleSubscriber
     * @return Subscription
     */
    public Subscription subscribeInnerModule(InnerModuleSubscriber subscriber) {
        // Overwrites any earlier inner subscriber. The earlier handle then reports unsubscribed,
        // because its isUnsubscribed compares this field by identity.
        mInnerModuleSubscriber = subscriber;
        return new InnerModuleSubscriptionImpl(this, subscriber);
    }

    /**
     * 在下次加入群组成功之前拦截聊天消息
     */
    public void interceptChatMessageBeforeJoinGroupSucceed() {
        interceptChatMessageBeforeNextJoinGroup = true;
    }

    /**
     * 加入房间/IM群组，如果IM未登陆则登陆IM。<br/>
     * <p>
     * DuetRoom/FlashDuetRoom可以使用该方法加入群组。但是需要注意传递message参数。第一次加入传递null值即可，在退出房间时才需要传递值。
     */
    public void join(final String roomId, final String groupId, final boolean isReconnect, final RoomQuitMessage message) {
        // A quit of this same group is still awaiting its callback, so the join is refused at once
        // with onJoinRoomFailed instead of being sent while the quit is pending.
        if (TextUtils.equals(mQuitingGroupId, groupId)) {
            InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber != null) {
                subscriber.onJoinRoomFailed(roomId);
            }
            return;
        }

        // quit clears mGroupId, mRoomId and mJoiningGroupId and sets mQuitingGroupId to the old
        // group, so the steps below start from an empty room state.
        if (!TextUtils.isEmpty(mGroupId) && !TextUtils.equals(mGroupId, groupId)) {
            // 用户已有的群组和将要加入的群组不一致，需要先退出上一个群组。
            quit(mRoomId, message);
        }

        // Set before the duplicate check. The in-flight callbacks compare their captured roomId
        // against this field, so a result reaches the subscriber only when the latest join used
        // that same room id.
        this.mRoomId = roomId;
        // Example: join(r1, g1) is called twice while the first request is pending. The second
        // call finds mJoiningGroupId equal to g1 and returns without sending a new request.
        if (TextUtils.equals(mJoiningGroupId, groupId)) {
            return;
        }

        // Both fields are set before any network call: mGroupId marks the target group for the
        // stale-result checks, and mJoiningGroupId marks the request as pending.
        this.mGroupId = groupId;
        this.mJoiningGroupId = groupId;

        final IMManagerParty imManagerParty = IMManagerParty.instance();
        // The runnable may run later, from autoLogin's callback, so it rechecks mGroupId and does
        // nothing if the target group changed in the meantime.
        final Runnable runnable = () -> {
            if (!TextUtils.equals(mGroupId, groupId)) {
                return;
            }
            // 用户尚未加入群组。
            imManagerParty.sendMessageOfJoinGroup(groupId, new IMManagerParty.IGroupResultListener() {
                @Override
                public void onSuccess(String tempGroupId) {
                    // Drops a late success when the module has since moved to another room or
                    // group, or has been quit, which nulls both fields.
                    if (TextUtils.equals(mRoomId, roomId) && TextUtils.equals(mGroupId, tempGroupId)) {
                        // 加入成功，监听用户状态和连接状态。
                        mJoiningGroupId = null;
                        // Both listeners hold the module weakly, so registering them with the
                        // IMManagerParty singleton does not keep this module alive.
                        imManagerParty.setFlashRoomUserStatusListener(new IMUserOfflineListener(FlashMessageModule.this));
                        imManagerParty.setFlashRoomConnectionListener(new IMGroupConnectionListener(FlashMessageModule.this));

                        // 注册消息分发器。
                        imManagerParty.getMessageDispenser().addListener(mEventObserver,
                                1107, 1054, 1044, 1039, 1090, 1024, 1025, 1165, 1193, 1197, 1194, 1195, 1196,
                                1198, 1199, 1200, 1201, 1202, 1203, 1204, 1205, 1206, 1207, 1053
                        );
                        // Reset only after the dispenser registration, so chat messages arriving
                        // from this point on pass through to subscribers.
                        interceptChatMessageBeforeNextJoinGroup = false;

                        // Read into a local once, so a concurrent subscribeInnerModule cannot swap
                        // the subscriber between the null check and the call.
                        InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
                        if (subscriber != null) {
                            subscriber.onJoinRoomSucceed(roomId);
                        }
                    }
                }

                @Override
                public void onFail(String tempGroupId) {
                    // Same stale-result guard as onSuccess. On a current failure all room state is
                    // cleared, so a later join for this group starts fresh instead of returning
                    // early on mJoiningGroupId.
                    if (TextUtils.equals(mRoomId, roomId) && TextUtils.equals(mGroupId, tempGroupId)) {
                        mRoomId = null;
                        mGroupId = null;
                        mJoiningGroupId = null;

                        InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
                        if (subscriber != null) {
                            // A failure while reconnecting is reported as a disconnection rather
                            // than as a join failure.
                            if (isReconnect) {
                                subscriber.onDisconnected(roomId);
                            } else {
                                subscriber.onJoinRoomFailed(roomId);
                            }
                        }
                    }
                }
            });
        };
        // When IM is already logged in, the join runs at once on the calling thread; otherwise
        // autoLogin runs it from its success callback.
        if (imManagerParty.isLogin()) {
            runnable.run();
        } else {
            IMManagerParty.instance().autoLogin(new IMManagerParty.ILoginListener() {
                @Override
                public void onSuccess(int uid) {
                    // The room or group may have changed while logging in, so only the join that
                    // is still current proceeds.
                    if (TextUtils.equals(mRoomId, roomId) && TextUtils.equals(mGroupId, groupId)) {
                        runnable.run();
                    }
                }

                @Override
                public void onFail(int code) {
                    // A login failure is handled like a join failure: state is cleared and
                    // reported through onDisconnected or onJoinRoomFailed, depending on
                    // isReconnect.
                    if (TextUtils.equals(mRoomId, roomId) && TextUtils.equals(mGroupId, groupId)) {
                        mRoomId = null;
                        mGroupId = null;
                        mJoiningGroupId = null;

                        InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
                        if (subscriber != null) {
                            if (isReconnect) {
                                subscriber.onDisconnected(roomId);
                            } else {
                                subscriber.onJoinRoomFailed(roomId);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 退出当前的群组/房间，该方法用于外部调用。
     *
     * @param roomId roomId
     */
    public void quit(String roomId, final RoomQuitMessage message) {
        // Snapshots are taken before the fields are cleared. The local mRoomId shadows the field,
        // so the check below reads the value held at entry.
        final String groupId = this.mGroupId;
        final String mRoomId = this.mRoomId;
        // Only the current room can be quit; a null or different roomId makes the call a no-op.
        // This is why release does nothing when no room is joined.
        if (mRoomId != null && TextUtils.equals(mRoomId, roomId)) {
            this.mGroupId = null;
            this.mRoomId = null;
            this.mJoiningGroupId = null;

            // Recorded so that join refuses this group until the quit request answers.
            this.mQuitingGroupId = groupId;

            final IMManagerParty party = IMManagerParty.instance();
            // Listeners and dispenser registrations are removed before the quit request is sent,
            // so messages for this room stop reaching subscribers while the quit is in flight.
            party.setFlashRoomUserStatusListener(null);
            party.setFlashRoomConnectionListener(null);
            MessageDispenser messageDispenser = party.getMessageDispenser();
            // Removes the registrations made in join's success callback.
            messageDispenser.removeListener(1107, mEventObserver);
            messageDispenser.removeListener(1054, mEventObserver);
            messageDispenser.removeListener(1044, mEventObserver);
            messageDispenser.removeListener(1039, mEventObserver);
            messageDispenser.removeListener(1090, mEventObserver);
            messageDispenser.removeListener(1024, mEventObserver);
            messageDispenser.removeListener(1025, mEventObserver);
            messageDispenser.removeListener(1165, mEventObserver);
            messageDispenser.removeListener(1193, mEventObserver);
            messageDispenser.removeListener(1197, mEventObserver);
            messageDispenser.removeListener(1194, mEventObserver);
            messageDispenser.removeListener(1195, mEventObserver);
            messageDispenser.removeListener(1196, mEventObserver);
            messageDispenser.removeListener(1198, mEventObserver);
            messageDispenser.removeListener(1199, mEventObserver);
            messageDispenser.removeListener(1200, mEventObserver);
            messageDispenser.removeListener(1201, mEventObserver);
            messageDispenser.removeListener(1202, mEventObserver);
            messageDispenser.removeListener(1203, mEventObserver);
            messageDispenser.removeListener(1204, mEventObserver);
            messageDispenser.removeListener(1205, mEventObserver);
            messageDispenser.removeListener(1206, mEventObserver);
            messageDispenser.removeListener(1207, mEventObserver);
            messageDispenser.removeListener(1053);

            IMManagerParty.IGroupResultListener listener = new IMManagerParty.IGroupResultListener() {
                @Override
                public void onSuccess(String group) {
                    // Clears the marker only if it still names this group, so an older callback
                    // cannot clear the marker of a newer quit. Success and failure both clear it,
                    // so a failed quit does not block later joins.
                    if (group != null && group.equals(mQuitingGroupId)) {
                        mQuitingGroupId = null;
                    }
                }

                @Override
                public void onFail(String group) {
                    if (group != null && group.equals(mQuitingGroupId)) {
                        mQuitingGroupId = null;
                    }
                }
            };

            // With a message, the quit request is handed that RoomQuitMessage; otherwise the
            // overload without a message is used.
            if (message != null) {
                party.sendMessageOfQuitGroup(groupId, message, listener);
            } else {
                party.sendMessageOfQuitGroup(groupId, listener);
            }
        }
    }

    /**
     * 发送群组消息。<br/>
     * <p>
     * 本接口会发送消息给自己和其他非本地用户。
     *
     * @param message AbsRoomMessage
     */
    public void sendWithTransferSelf(AbsRoomMessage message) {
        // A null or invalid message is dropped silently, and no callback tells the caller.
        if (message == null || !message.isValid()) {
            return;
        }
        String groupId = mGroupId;
        String roomId = mRoomId;
        // Requires a current group and a message whose room id equals mRoomId. Example: after quit
        // both fields are null, TextUtils.isEmpty(null) is true, and the message is dropped.
        if (TextUtils.isEmpty(groupId) || !TextUtils.equals(message.getRoomId(), roomId)) {
            return;
        }
        IMManagerParty.instance().sendMessageWithTransferSelf(groupId, message);
    }

    /**
     * Uses the same group and room guards as sendWithTransferSelf. Upload failures come back
     * through listener, but a message dropped by the guards never reaches listener.
     */
    public void sendImageChatMessage(AbsRoomMessage message, ChatImageUploadUtils.IUploadFailedListener listener) {
        if (message == null || !message.isValid()) {
            return;
        }
        String groupId = mGroupId;
        String roomId = mRoomId;
        if (TextUtils.isEmpty(groupId) || !TextUtils.equals(message.getRoomId(), roomId)) {
            return;
        }
        IMManagerParty.instance().sendImageChatMessage(groupId, message, listener);
    }

    /**
     * 发送群组消息。<br/>
     * <p>
     * 本接口不会把消息转发给自己。
     *
     * @param message AbsRoomMessage
     */
    public void sendWithoutTransferSelf(AbsRoomMessage message) {
        if (message == null || !message.isValid()) {
            return;
        }
        String groupId = mGroupId;
        String roomId = mRoomId;
        // Same guards as the other send methods: a current group and a matching room id.
        if (TextUtils.isEmpty(groupId) || !TextUtils.equals(message.getRoomId(), roomId)) {
            return;
        }
        IMManagerParty.instance().sendMessageWithoutTransferSelf(groupId, message);
    }

    /**
     * 发送群聊消息。<br/>
     * <p>
     * 本接口不会发送消息，只通知本地的订阅者。
     *
     * @param message MemberChatMessage
     */
    public void sendWithoutGroupMessage(MemberChatMessage message, boolean isReConnected) {
        if (message == null || !message.isValid()) {
            return;
        }
        String groupId = mGroupId;
        String roomId = mRoomId;
        // With isReConnected true, the group and room checks are skipped, so the message reaches
        // subscribers even when no group is set.
        if (!isReConnected && (TextUtils.isEmpty(groupId) || !TextUtils.equals(message.getRoomId(), roomId))) {
            return;
        }
        // Delivered only to local mSubscribers, in subscription order. Nothing is sent to the IM
        // group, and the interception flag is not consulted here.
        for (Iterator<FlashRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            FlashRoomMessageModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
            } else {
                subscriber.onGroupChatMessage(message);
            }
        }
    }

    /**
     * 释放当前的模块，退出当前的房间。
     */
    public void release(final RoomQuitMessage message) {
        // Passes the current mRoomId, so quit's room check matches whenever a room is set. Both
        // subscriber queues and the inner subscriber stay in place after release.
        quit(mRoomId, message);
    }

    /**
     * 接收IM消息
     */
    private final EventObserver mEventObserver = new EventObserver() {
        // tag is not read. type selects the handling, and args must hold exactly one element for
        // anything to be delivered.
        @Override
        public void onNotify(Object tag, int type, Object... args) {
            // Without an inner subscriber every message is ignored, including those meant only for
            // mSubscribers or for the duet queue.
            InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber == null) {
                return;
            }
            // Anything that is not a single AbsRoomMessage argument is handled only when it is a
            // GroupFlashAttribute under type 1197.
            if (args == null || args.length != 1 || !(args[0] instanceof AbsRoomMessage)) {
                // 群组成员数量变化。
                if (type == 1197 && args != null && args.length == 1 && args[0] instanceof GroupFlashAttribute) {
                    GroupFlashAttribute attribute = (GroupFlashAttribute) args[0];
                    // Member-count updates compare only the room id, not the room type.
                    if (TextUtils.equals(attribute.getRoomId(), mRoomId)) {
                        for (Iterator<FlashRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                            FlashRoomMessageModuleSubscriber innerSubscriber = iterator.next();
                            if (innerSubscriber == null) {
                                iterator.remove();
                            } else {
                                innerSubscriber.onReceiveMemberChange(attribute.getMemberNum());
                            }
                        }
                    }
                }
                return;
            }

            AbsRoomMessage absRoomMessage = (AbsRoomMessage) args[0];

            // Types 1107, 1054, 1044 and 1053 are handled only on this branch. The switch below
            // has no case for them, so such a message that does match this room falls to default
            // and is ignored.
            if (!TextUtils.equals(absRoomMessage.getRoomId(), mRoomId)
                    || !TextUtils.equals(absRoomMessage.getRoomType(), typeEnum.type)) {
                // 不属于当前房间的消息，只处理群组回收、魅力奖励、被关注和等级升级。
                if (type == 1107 && args[0] instanceof IMGroupRecycledMessage) {
                    // Recycling is reported only for the group this module holds, and the room id
                    // passed on is the current mRoomId.
                    if (TextUtils.equals(((IMGroupRecycledMessage) args[0]).getGroupId(), mGroupId)) {
                        subscriber.onReceivedIMGroupRecycled(mRoomId);
                    }
                } else if (type == 1054 && args[0] instanceof CharmRewardMessage) {
                    CharmRewardMessage charmMessage = (CharmRewardMessage) args[0];
                    for (Iterator<FlashRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashRoomMessageModuleSubscriber innerSubscriber = iterator.next();
                        if (innerSubscriber == null) {
                            iterator.remove();
                        } else {
                            innerSubscriber.onReceiveCharmReward(charmMessage.getAnimationId(),charmMessage.getCharmNum(),charmMessage.getRewards(),charmMessage.getNoticeText());
                        }
                    }
                } else if (type == 1044 && args[0] instanceof OtherFollowedMessage) {
                    OtherFollowedMessage followedEntity = (OtherFollowedMessage) args[0];
                    for (Iterator<FlashRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashRoomMessageModuleSubscriber innerSubscriber = iterator.next();
                        if (innerSubscriber == null) {
                            iterator.remove();
                        } else {
                            innerSubscriber.onBeFollowed(followedEntity.getUser(), followedEntity.getMessage());
                        }
                    }
                }

                // This is a separate if rather than an else-if, but since type is fixed for each
                // call, at most one of these blocks runs.
                if (type == 1053 && args[0] instanceof LevelUpgradeMessage) {
                    LevelUpgradeMessage levelUpgradeMessage = (LevelUpgradeMessage) args[0];
                    for (Iterator<FlashRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashRoomMessageModuleSubscriber innerSubscriber = iterator.next();
                        if (innerSubscriber == null) {
                            iterator.remove();
                        } else {
                            innerSubscriber.onReceiveLevelUpgradeMessage(levelUpgradeMessage.getUser(),levelUpgradeMessage.getLevelInfo(),
                                    levelUpgradeMessage.getSendTime(),levelUpgradeMessage.getKdNum());
                        }
                    }
                }
                return;
            }

            // Each case casts without an instanceof check, so each code must always carry the
            // class cast in its case; otherwise a ClassCastException is thrown here.
            switch (type) {
                case 1193: {
                    FlashRoomLobbyApplyMessage applyMessage = (FlashRoomLobbyApplyMessage) absRoomMessage;
                    for (Iterator<FlashRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashRoomMessageModuleSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceiveApplyMessage(applyMessage);
                        }
                    }
                    break;
                }
                case 1194: {
                    FlashRoomLobbyChangeMessage changeMessage = (FlashRoomLobbyChangeMessage) absRoomMessage;
                    for (Iterator<FlashRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashRoomMessageModuleSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceiveFlashDuetChanged(changeMessage);
                        }
                    }
                    break;
                }
                case 1195: {
                    FlashRoomLobbyMatchFailMessage matchFailMessage = (FlashRoomLobbyMatchFailMessage) absRoomMessage;
                    for (Iterator<FlashRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashRoomMessageModuleSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceiveMatchFailed(matchFailMessage);
                        }
                    }
                    break;
                }
                case 1196: {
                    FlashRoomLobbyMatchSuccessMessage matchSuccessMessage = (FlashRoomLobbyMatchSuccessMessage) absRoomMessage;
                    for (Iterator<FlashRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashRoomMessageModuleSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceiveMatchSuccess(matchSuccessMessage);
                        }
                    }
                    break;
                }
                // Codes 1198 through 1207 go to the duet-room queue, while the lobby codes above
                // and the chat, emote, enter and quit codes below go to mSubscribers.
                case 1198: {
                    FlashDuetRoomReceiptMessage receiptMessage = (FlashDuetRoomReceiptMessage) absRoomMessage;
                    for (Iterator<FlashDuetRoomMessagesSubscriber> iterator = mFlashDuetRoomSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashDuetRoomMessagesSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceivedFlashDuetRoomReceiptMessage(receiptMessage);
                        }
                    }
                    break;
                }
                case 1199: {
                    FlashDuetRoomResourcePreparedMessage resourcePreparedMessage = (FlashDuetRoomResourcePreparedMessage) absRoomMessage;
                    for (Iterator<FlashDuetRoomMessagesSubscriber> iterator = mFlashDuetRoomSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashDuetRoomMessagesSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceivedFlashDuetRoomResourcePreparedMessage(resourcePreparedMessage);
                        }
                    }
                    break;
                }
                case 1200: {
                    FlashDuetRoomStartSingMessage startSingMessage = (FlashDuetRoomStartSingMessage) absRoomMessage;
                    for (Iterator<FlashDuetRoomMessagesSubscriber> iterator = mFlashDuetRoomSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashDuetRoomMessagesSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceivedFlashDuetRoomStartSingMessage(startSingMessage);
                        }
                    }
                    break;
                }
                case 1201: {
                    FlashDuetRoomNextSongMessage nextSongMessage = (FlashDuetRoomNextSongMessage) absRoomMessage;
                    for (Iterator<FlashDuetRoomMessagesSubscriber> iterator = mFlashDuetRoomSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashDuetRoomMessagesSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceivedFlashDuetRoomNextSongMessage(nextSongMessage);
                        }
                    }
                    break;
                }
                case 1202: {
                    FlashDuetRoomUserSwitchsMessage userSwitchsMessage = (FlashDuetRoomUserSwitchsMessage) absRoomMessage;
                    for (Iterator<FlashDuetRoomMessagesSubscriber> iterator = mFlashDuetRoomSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashDuetRoomMessagesSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceivedFlashDuetRoomUserSwitchsMessage(userSwitchsMessage);
                        }
                    }
                    break;
                }
                case 1203: {
                    FlashDuetRoomInviteMessage inviteMessage = (FlashDuetRoomInviteMessage) absRoomMessage;
                    for (Iterator<FlashDuetRoomMessagesSubscriber> iterator = mFlashDuetRoomSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashDuetRoomMessagesSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceivedFlashDuetRoomTacitModeInviteMessage(inviteMessage);
                        }
                    }
                    break;
                }
                case 1204: {
                    FlashDuetRoomInviteResultMessage resultMessage = (FlashDuetRoomInviteResultMessage) absRoomMessage;
                    for (Iterator<FlashDuetRoomMessagesSubscriber> iterator = mFlashDuetRoomSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashDuetRoomMessagesSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceivedFlashDuetRoomTacitModeInviteResultMessage(resultMessage);
                        }
                    }
                    break;
                }
                case 1205: {
                    FlashDuetRoomPlayModeChangedMessage serversFlashDuetPeerPlayModeChangedEntity = (FlashDuetRoomPlayModeChangedMessage) absRoomMessage;
                    for (Iterator<FlashDuetRoomMessagesSubscriber> iterator = mFlashDuetRoomSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashDuetRoomMessagesSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceivedFlashDuetRoomPlayModeChangedMessage(serversFlashDuetPeerPlayModeChangedEntity);
                        }
                    }
                    break;
                }
                case 1206: {
                    FlashDuetRoomRoomDestroyMessage destroyMessage = (FlashDuetRoomRoomDestroyMessage) absRoomMessage;
                    for (Iterator<FlashDuetRoomMessagesSubscriber> iterator = mFlashDuetRoomSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashDuetRoomMessagesSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceivedFlashDuetRoomDestroyMessage(destroyMessage);
                        }
                    }
                    break;
                }
                case 1207: {
                    FlashDuetRoomSkipMessage skipMessage = (FlashDuetRoomSkipMessage) absRoomMessage;
                    for (Iterator<FlashDuetRoomMessagesSubscriber> iterator = mFlashDuetRoomSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashDuetRoomMessagesSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceivedFlashDuetRoomSkipMessage(skipMessage);
                        }
                    }
                    break;
                }
                case 1039: {
                    // Suppressed between interceptChatMessageBeforeJoinGroupSucceed and the next
                    // successful join.
                    if (!interceptChatMessageBeforeNextJoinGroup) {
                        AbsRoomChatMessage baseMessage = (AbsRoomChatMessage) args[0];
                        for (Iterator<FlashRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                            FlashRoomMessageModuleSubscriber subscriber1 = iterator.next();
                            if (subscriber1 == null) {
                                iterator.remove();
                            } else {
                                subscriber1.onGroupChatMessage(baseMessage);
                            }
                        }
                    }
                    break;
                }
                case 1165: {
                    // Emotes are delivered even while the interception flag is set, unlike the
                    // chat and sticker cases.
                    VoiceRoomChatEmoteMessage emoteMessageEntity = (VoiceRoomChatEmoteMessage) absRoomMessage;
                    for (Iterator<FlashRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashRoomMessageModuleSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceiveEmoteMessage(emoteMessageEntity);
                        }
                    }
                    break;
                }
                case 1090: {
                    if (!interceptChatMessageBeforeNextJoinGroup) {

                        RoomChatStickerMessage chatStickerMessage = (RoomChatStickerMessage) args[0];
                        for (Iterator<FlashRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                            FlashRoomMessageModuleSubscriber subscriber1 = iterator.next();
                            if (subscriber1 == null) {
                                iterator.remove();
                            } else {
                                subscriber1.onGroupChatMessage(chatStickerMessage);
                            }
                        }
                    }
                    break;
                }
                case 1024:
                    // Room entries are passed to every subscriber as the RoomEnterMessage itself.
                    for (Iterator<FlashRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        FlashRoomMessageModuleSubscriber subscriber1 = iterator.next();
                        if (subscriber1 == null) {
                            iterator.remove();
                        } else {
                            subscriber1.onReceivedRoomEnter((RoomEnterMessage) args[0]);
                        }
                    }
                    break;
                case 1025:
                    // A quit message is turned into a room-out notice keyed by the sender's user
                    // id; a quit without a sender entity is ignored.
                    RoomQuitMessage quitMessage = (RoomQuitMessage) args[0];
                    if (quitMessage != null) {
                        BaseUserEntity user = quitMessage.getSender();
                        if (user != null) {
                            kickedUser(user.getUserId());
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Public, but reachable only inside this anonymous observer, since the field's declared
        // type is EventObserver. It tells every subscriber that uid left the room.
        public void kickedUser(int uid) {
            for (Iterator<FlashRoomMessageModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                FlashRoomMessageModuleSubscriber subscriber1 = iterator.next();
                if (subscriber1 == null) {
                    iterator.remove();
                } else {
                    subscriber1.onReceivedRoomOut(uid);
                }
            }
        }

    };


    /**
     * 闪唱合唱房间消息的订阅句柄。
     */
    private static final class FlashDuetRoomMessagesSubscription extends SubscriptionImpl<FlashMessageModule, FlashDuetRoomMessagesSubscriber> {
        public FlashDuetRoomMessagesSubscription(FlashMessageModule observable, FlashDuetRoomMessagesSubscriber subscriber) {
            super(observable, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(FlashMessageModule observable, FlashDuetRoomMessagesSubscriber subscriber) {
            // Reports unsubscribed once no copy of subscriber is left in the queue. With duplicate
            // subscriptions, it stays false until every copy is removed.
            return !observable.mFlashDuetRoomSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(FlashMessageModule observable, FlashDuetRoomMessagesSubscriber subscriber) {
            // remove(Object) drops a single occurrence, so each handle undoes one subscription.
            observable.mFlashDuetRoomSubscribers.remove(subscriber);
        }
    }

    /**
     * IM的群组的连接状态的监听。
     */
    private static class IMGroupConnectionListener implements IMManagerParty.IConnectionListener {
        /**
         * Weak, so the IM singleton's listener slot does not keep a released module alive; once
         * the module is collected, both callbacks do nothing.
         */
        private final WeakReference<FlashMessageModule> mModuleReference;

        private IMGroupConnectionListener(FlashMessageModule module) {
            mModuleReference = new WeakReference<>(module);
        }

        @Override
        public void onConnected() {
            FlashMessageModule observable = mModuleReference.get();
            if (observable != null) {
                InnerModuleSubscriber subscriber = observable.mInnerModuleSubscriber;
                if (subscriber != null) {
                    // 通知房间已重新连接。
                    subscriber.onReconnected(observable.mRoomId);
                }
            }
        }

        @Override
        public void onDisconnected(int code, String message) {
            FlashMessageModule observable = mModuleReference.get();
            if (observable != null) {
                InnerModuleSubscriber subscriber = observable.mInnerModuleSubscriber;
                if (subscriber != null) {
                    // 通知房间连接已断开。
                    subscriber.onDisconnected(observable.mRoomId);
                }
            }
        }
    }

    /**
     * IM的群组的用户状态变化的监听。
     */
    private static class IMUserOfflineListener implements IMManagerParty.IUserStateListener {
        private final WeakReference<FlashMessageModule> mModuleReference;

        private IMUserOfflineListener(FlashMessageModule module) {
            mModuleReference = new WeakReference<>(module);
        }

        @Override
        public void onUserForceOffline() {
            FlashMessageModule observable = mModuleReference.get();
            if (observable != null) {
                InnerModuleSubscriber subscriber = observable.mInnerModuleSubscriber;
                if (subscriber != null) {
                    // 通知房间用户被强制下线。
                    subscriber.onUserOffline();
                }
            }
        }
    }

    /**
     * 房间消息的订阅句柄。
     */
    private static class MessageSubscriptionImpl extends SubscriptionImpl<FlashMessageModule, FlashRoomMessageModuleSubscriber> {
        public MessageSubscriptionImpl(FlashMessageModule observable, FlashRoomMessageModuleSubscriber subscriber) {
            super(observable, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(FlashMessageModule observable, FlashRoomMessageModuleSubscriber subscriber) {
            // Same contains-based check as the duet handle, but against mSubscribers.
            return !observable.mSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(FlashMessageModule observable, FlashRoomMessageModuleSubscriber subscriber) {
            // Removes one occurrence of subscriber from the room queue.
            observable.mSubscribers.remove(subscriber);
        }
    }

    /**
     * 内部模块的订阅句柄，以弱引用持有模块和订阅者。
     */
    private static class InnerModuleSubscriptionImpl implements Subscription {
        /**
         * Both references are weak, so the handle keeps neither the module nor its subscriber
         * alive.
         */
        private final WeakReference<FlashMessageModule> mObservableReference;
        private final WeakReference<InnerModuleSubscriber> mSubscriberReference;

        private InnerModuleSubscriptionImpl(FlashMessageModule observable, InnerModuleSubscriber subscriber) {
            mObservableReference = new WeakReference<>(observable);
            mSubscriberReference = new WeakReference<>(subscriber);
        }

        @Override
        public boolean isUnsubscribed() {
            FlashMessageModule module = mObservableReference.get();
            InnerModuleSubscriber subscriber = mSubscriberReference.get();
            // Also true when a later subscribeInnerModule installed a different subscriber,
            // because the comparison is by identity.
            return module == null || subscriber == null || module.mInnerModuleSubscriber != subscriber;
        }

        @Override
        public void unsubscribe() {
            FlashMessageModule module = mObservableReference.get();
            InnerModuleSubscriber subscriber = mSubscriberReference.get();
            // Clears the field only if this handle's subscriber is still installed, so an old
            // handle cannot remove a newer subscriber. The references are cleared in every case,
            // so later calls report unsubscribed and change nothing.
            if (module != null && subscriber != null && module.mInnerModuleSubscriber == subscriber) {
                module.mInnerModuleSubscriber = null;
            }
            mObservableReference.clear();
            mSubscriberReference.clear();
        }
    }

    // **************************************** 内部使用的接口 ****************************************

    /**
     * 模块内部使用的订阅接口。
     */
    public interface InnerModuleSubscriber {

        /**
         * Called when a recycled-group message names this module's group; the argument is the room
         * id current at that moment.
         */
        void onReceivedIMGroupRecycled(String roomId);

        /**
         * 加入房间成功。
         *
         * @param roomId String
         */
        void onJoinRoomSucceed(String roomId);

        /**
         * 加入房间失败。
         *
         * @param roomId String
         */
        void onJoinRoomFailed(String roomId);

        /**
         * 群聊已重新连接。
         *
         * @param roomId String
         */
        void onReconnected(String roomId);

        /**
         * 连接断开，或重连时加入失败。
         *
         * @param roomId roomId
         */
        void onDisconnected(String roomId);

        /**
         * 用户被强制下线。
         */
        void onUserOffline();
    }
}
