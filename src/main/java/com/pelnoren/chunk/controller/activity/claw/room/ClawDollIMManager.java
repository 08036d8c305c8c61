/*
 * Keeps one claw-doll room's IM group membership and relays that group's pushed messages,
 * connection changes and forced-offline events to a single InnerIMMsgSubscriber. join logs in
 * through IMManagerParty if needed and joins the group. Once the join succeeds for the
 * still-current room, it registers the message observer and the two state listeners; quit removes
 * them and leaves the group. mRoomId and mGroupId mark the room being joined or already joined,
 * and every asynchronous callback compares against them, so answers for an abandoned room are
 * dropped. mQuitingGroupId blocks rejoining a group until its quit request has answered.
 */
package com.pelnoren.chunk.controller.activity.claw.room;

import android.text.TextUtils;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.MessageDispenser;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollBalanceChangeMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomGameSuccessResultMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomKickOut;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomMachineStatusMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomQueueChangeMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomReadyNewGameMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomRoomSuccessRecordMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomStartGameMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomStatusMessage;
import com.pelnoren.chunk.app.im.message.clawdoll.ClawDollRoomUserBannedMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;

import java.lang.ref.WeakReference;

/**
 * desc    :抓娃娃房间内部聊天IM管理类
 */
class ClawDollIMManager {
    /**
     * The single subscriber slot. subscribe overwrites it, and every listener and the event
     * observer read it at the moment they fire, so while it is null, notifications are silently
     * dropped.
     */
    private InnerIMMsgSubscriber innerIMMsgSubscriber;
    private String mGroupId;
    private String mRoomId;
    /**
     * Group whose quit request is still outstanding; join rejects this group id until the quit
     * callback reports the same id back.
     */
    private String mQuitingGroupId;

    /**
     * Replaces any earlier subscriber rather than adding a second one; the returned Subscription
     * is the way to clear the slot from outside.
     */
    Subscription subscribe(InnerIMMsgSubscriber subscriber) {
        innerIMMsgSubscriber = subscriber;
        return new InnerModuleSubscriptionImpl(this, subscriber);
    }

    /**
     * Subscription handle that holds both the manager and the subscriber weakly, so keeping the
     * handle does not keep either of them reachable.
     */
    @SuppressWarnings("unused")
    private static class InnerModuleSubscriptionImpl implements Subscription {
        private final WeakReference<ClawDollIMManager> mObservableReference;
        private final WeakReference<InnerIMMsgSubscriber> mSubscriberReference;

        private InnerModuleSubscriptionImpl(ClawDollIMManager obs, InnerIMMsgSubscriber subscriber) {
            mObservableReference = new WeakReference<>(obs);
            mSubscriberReference = new WeakReference<>(subscriber);
        }

        @Override
        public boolean isUnsubscribed() {
            ClawDollIMManager observable = mObservableReference.get();
            InnerIMMsgSubscriber subscriber = mSubscriberReference.get();
            // Also reports unsubscribed when a later subscribe call has put another subscriber in
            // the slot; for example, subscribe(a) then subscribe(b) makes a's handle return true.
            return observable == null || subscriber == null || observable.innerIMMsgSubscriber != subscriber;
        }

        @Override
        public void unsubscribe() {
            ClawDollIMManager observable = mObservableReference.get();
            InnerIMMsgSubscriber subscriber = mSubscriberReference.get();
            // Clears the slot only if it still holds this handle's subscriber, so unsubscribing
            // a's stale handle leaves b registered.
            if (observable != null && subscriber != null && observable.innerIMMsgSubscriber == subscriber) {
                observable.innerIMMsgSubscriber = null;
            }
            // After clearing, both references are null, so isUnsubscribed returns true and a
            // repeated unsubscribe does nothing.
            mObservableReference.clear();
            mSubscriberReference.clear();
        }
    }

    /**
     * Forwards IMManagerParty's forced-offline event. The weak reference means the listener stored
     * in IMManagerParty does not keep the manager reachable; once the manager is collected, the
     * call is a no-op.
     */
    private static class IMUserOfflineListener implements IMManagerParty.IUserStateListener {
        private final WeakReference<ClawDollIMManager> mModuleReference;

        private IMUserOfflineListener(ClawDollIMManager module) {
            this.mModuleReference = new WeakReference<>(module);
        }

        @Override
        public void onUserForceOffline() {
            ClawDollIMManager needAlarmObserver = mModuleReference.get();
            if (needAlarmObserver != null) {
                InnerIMMsgSubscriber subscriber = needAlarmObserver.innerIMMsgSubscriber;
                if (subscriber != null) {
                    subscriber.onUserOffline();
                }
            }
        }
    }

    /**
     * Same weak-reference pattern for connection events. It is installed only after a successful
     * join, so the subscriber hears onConnected as onReconnected.
     */
    private static class IMGroupConnectionListener implements IMManagerParty.IConnectionListener {
        private final WeakReference<ClawDollIMManager> mModuleReference;

        private IMGroupConnectionListener(ClawDollIMManager module) {
            this.mModuleReference = new WeakReference<>(module);
        }

        @Override
        public void onConnected() {
            ClawDollIMManager needAlarmObserver = mModuleReference.get();
            if (needAlarmObserver != null) {
                InnerIMMsgSubscriber subscriber = needAlarmObserver.innerIMMsgSubscriber;
                if (subscriber != null) {
                    subscriber.onReconnected();
                }
            }


        }

        @Override
        public void onDisconnected(int i, String s) {
            // The disconnect code and text are dropped; the subscriber receives only a bare
            // onDisconnected.
            ClawDollIMManager needAlarmObserver = mModuleReference.get();
            if (needAlarmObserver != null) {
                InnerIMMsgSubscriber subscriber = needAlarmObserver.innerIMMsgSubscriber;
                if (subscriber != null) {
                    subscriber.onDisconnected();
                }
            }
        }
    }

    /**
     * Starts joining roomId's IM group. The result arrives later through onJoinRoomSucceed or
     * onJoinRoomFailed, on whichever subscriber is in the slot at that time.
     */
    void join(final String roomId, final String groupId) {
        // A group that is still being left cannot be rejoined yet: the subscriber gets an
        // immediate failure and the room fields stay untouched.
        if (TextUtils.equals(mQuitingGroupId, groupId)) {
            InnerIMMsgSubscriber subscriber = innerIMMsgSubscriber;
            if (subscriber != null) {
                subscriber.onJoinRoomFailed(roomId);
            }
            return;
        }

        // Joining a different group first quits the current one, which moves its id into
        // mQuitingGroupId. Joining the same group again skips the quit and just repeats the join
        // request.
        if (!TextUtils.isEmpty(mGroupId) && !TextUtils.equals(mGroupId, groupId)) {
            quit(mRoomId, mGroupId);
        }
        //上面判断完成之后，需要更新当前正在进入的房间信息
        this.mRoomId = roomId;
        this.mGroupId = groupId;
        final IMManagerParty imManagerParty = IMManagerParty.instance();
        // The join request is wrapped so it can run either right away or after an automatic login.
        final Runnable r = () -> {
            imManagerParty.sendMessageOfJoinGroup(groupId, new IMManagerParty.IGroupResultListener() {
                @Override
                public void onSuccess(String successGroupId) {
                    // Ignores the answer unless this room is still the current target and the
                    // server confirms the same group. For example, join(A) followed by join(B)
                    // before A answers leaves mRoomId at B, so A's success registers nothing and
                    // reports nothing.
                    if (TextUtils.equals(mRoomId, roomId) && TextUtils.equals(mGroupId, successGroupId)) {
                        // The listeners and the message observer are registered only here, after a
                        // confirmed join, and quit removes them again.
                        imManagerParty.setClawDollRoomUserStatusListener(new IMUserOfflineListener(ClawDollIMManager.this));
                        imManagerParty.setClawDollRoomConnectionListener(new IMGroupConnectionListener(ClawDollIMManager.this));
                        //为当前房间添加进入监听
                        imManagerParty.getMessageDispenser().addListener(mEventObserver, eventKeyList);
                        InnerIMMsgSubscriber subscriber = innerIMMsgSubscriber;
                        if (subscriber != null) {
                            subscriber.onJoinRoomSucceed(roomId);
                        }
                    }

                }

                @Override
                public void onFail(String failGroupId) {
                    // A failure for the current target clears both fields, so a later quit for
                    // this room does nothing and a new join starts without quitting anything.
                    if (TextUtils.equals(mRoomId, roomId) && TextUtils.equals(mGroupId, failGroupId)) {
                        mRoomId = null;
                        mGroupId = null;
                        InnerIMMsgSubscriber subscriber = innerIMMsgSubscriber;
                        if (subscriber != null) {
                            subscriber.onJoinRoomFailed(roomId);
                        }
                    }
                }
            });
        };
        // When IM is not logged in, autoLogin runs first. Its callbacks repeat the current-target
        // check, so a room abandoned during login is neither joined nor reported.
        if (!imManagerParty.isLogin()) {
            IMManagerParty.instance().autoLogin(new IMManagerParty.ILoginListener() {
                @Override
                public void onSuccess(int status) {
                    if (TextUtils.equals(mRoomId, roomId) && TextUtils.equals(mGroupId, groupId)) {
                        r.run();
                    }
                }

                @Override
                public void onFail(int status) {
                    if (TextUtils.equals(mRoomId, roomId) && TextUtils.equals(mGroupId, groupId)) {
                        mRoomId = null;
                        mGroupId = null;
                        InnerIMMsgSubscriber subscriber = innerIMMsgSubscriber;
                        if (subscriber != null) {
                            subscriber.onJoinRoomFailed(roomId);
                        }
                    }
                }
            });
        } else {
            r.run();
        }
    }

    /**
     * Acts only when roomId equals the current target; a different or null current room makes the
     * call a no-op. The quit request goes to the stored mGroupId, while successGroupId only
     * becomes mQuitingGroupId; join passes the stored id for both.
     */
    void quit(String roomId, String successGroupId) {
        String membersServerGroupId = mGroupId;
        String membersRoomId = mRoomId;
        if (membersRoomId != null && TextUtils.equals(membersRoomId, roomId)) {
            // Clearing the target first makes any pending join or login callback for this room see
            // a mismatch and do nothing.
            mGroupId = null;
            mRoomId = null;
            mQuitingGroupId = successGroupId;
            IMManagerParty imManagerParty = IMManagerParty.instance();
            // Dropping the state listeners here stops offline and connection events from reaching
            // the subscriber as soon as the quit starts, not when the server answers.
            imManagerParty.setClawDollRoomUserStatusListener(null);
            imManagerParty.setClawDollRoomConnectionListener(null);
            MessageDispenser dispenser = imManagerParty.getMessageDispenser();
            //移除当前房间的消息监听
            for (int event : eventKeyList) {
                // Uses the same eventKeyList as registration, so every event type added there is
                // also removed here.
                dispenser.removeListener(event, mEventObserver);
            }
            imManagerParty.sendMessageOfQuitGroup(membersServerGroupId, new IMManagerParty.IGroupResultListener() {
                @Override
                public void onSuccess(String groupId) {
                    // Success and failure both lift the rejoin block, but only if the answer names
                    // the group still recorded; an id set by a newer quit is left in place.
                    if (groupId != null && groupId.equals(mQuitingGroupId)) {
                        mQuitingGroupId = null;
                    }
                }

                @Override
                public void onFail(String groupId) {
                    if (groupId != null && groupId.equals(mQuitingGroupId)) {
                        mQuitingGroupId = null;
                    }
                }
            });

        }
    }
    //region 本类使用接口
    interface InnerIMMsgSubscriber {
        /**
         * Called only from the join success path, after listeners and the message observer are
         * registered.
         */
        void onJoinRoomSucceed(String roomId);

        /**
         * Called for a group still being quit, a failed automatic login or a failed group join;
         * roomId is the one passed to join.
         */
        void onJoinRoomFailed(String roomId);

        void onStartJoinRoom(String roomId);

        void onDisconnected();

        void onReconnected();

        void onUserOffline();

        void onReceivedIMGroupRecycled(String groupId);

        /**
         * 接收到进入房间消息
         */
        void onReceivedRoomRoomEnter(RoomEnterMessage message);

        /**
         * 接收到聊天消息
         */
        void onReceivedMemberChatMsg(MemberChatMessage message);

        /**
         * 接收到离开房间消息
         */
        void onReceivedRoomRoomQuit(RoomQuitMessage message);

        /**
         * 接收到踢出房间消息
         */
        void onReceivedKickOut(ClawDollRoomKickOut message);

        /**
         * 返回当前房间状态改变消息
         */
        void onReceivedRoomStatusChange(ClawDollRoomStatusMessage message);

        /**
         * 接收到房间机器状态改变消息
         */
        void onReceivedRoomMachineStatusChange(ClawDollRoomMachineStatusMessage message);

        /**
         * 接收到房间余额更新消息
         */
        void onReceivedUserBalanceChange(ClawDollBalanceChangeMessage message);

        /**
         * 接收到准备开始游戏消息
         */
        void onReceivedReadyNewGameMsg(ClawDollRoomReadyNewGameMessage message);

        /**
         * 接收到开始游戏消息
         */
        void onReceivedStartGameMsg(ClawDollRoomStartGameMessage message);

        /**
         * 接收到候选队列改变消息
         */
        void onReceivedQueueChangeMsg(ClawDollRoomQueueChangeMessage message);

        /**
         * 接收到游戏结束消息
         */
        void onReceivedGameSuccessResultMsg(ClawDollRoomGameSuccessResultMessage message);

        /**
         * 接收到游戏战绩消息
         */
        void onReceivedGameSuccessRecordMsg(ClawDollRoomRoomSuccessRecordMessage message);

        /**
         * 接收到暂无用户消息
         */
        void onReceivedNoPlayerMsg();

        /**
         * 收到用户被禁言消息
         */
        void onReceivedUserBannedMsg(ClawDollRoomUserBannedMessage message);
    }
    //endregion 本类使用接口


    //region Implements
    private final EventObserver mEventObserver = new EventObserver() {
        @Override
        public void onNotify(Object sender, int type, Object... params) {
            // One local copy of the slot is used for the whole dispatch.
            InnerIMMsgSubscriber subscriber = innerIMMsgSubscriber;
            if (subscriber == null) {
                return;
            }
            // Types 1117 and 1118 are dispatched before the room-id filter, so these messages
            // reach the subscriber whatever room they name.
            if (type == 1117) {
                //游戏币单独处理
                subscriber.onReceivedUserBalanceChange((ClawDollBalanceChangeMessage) params[0]);
                return;
            } else if (type == 1118) {
                subscriber.onReceivedUserBannedMsg((ClawDollRoomUserBannedMessage) params[0]);
                return;
            }
            // For every other type, params[0] must be an AbsRoomMessage whose room id equals
            // mRoomId. After quit, mRoomId is null, so any message naming a room is logged and
            // dropped.
            if (!CollectionUtils.isEmpty(params)) {
                AbsRoomMessage message = (AbsRoomMessage) params[0];
                if (!TextUtils.equals(mRoomId, message.getRoomId())) {
                    LogUtil.d("ClawDollIMManager", "聊天群组id  不配 mRoomId:" + mRoomId + "\t messageRoomId:" + message.getRoomId());
                    return;
                }
            }
            switch (type) {
                case 1024:
                    subscriber.onReceivedRoomRoomEnter((RoomEnterMessage) params[0]);
                    break;
                case 1025:
                    subscriber.onReceivedRoomRoomQuit((RoomQuitMessage) params[0]);
                    break;
                case 1039:
                    // Type 1039 is forwarded only when params[0] is a MemberChatMessage; other
                    // payloads pass the room check and are then ignored.
                    if (params[0] instanceof MemberChatMessage) {
                        subscriber.onReceivedMemberChatMsg((MemberChatMessage) params[0]);
                    }
                    break;
                case 1120:
                    subscriber.onReceivedKickOut((ClawDollRoomKickOut) params[0]);
                    break;
                case 1110:
                    subscriber.onReceivedRoomStatusChange((ClawDollRoomStatusMessage) params[0]);
                    break;
                case 1111:
                    subscriber.onReceivedRoomMachineStatusChange((ClawDollRoomMachineStatusMessage) params[0]);
                    break;
                case 1112:
                    subscriber.onReceivedReadyNewGameMsg((ClawDollRoomReadyNewGameMessage) params[0]);
                    break;
                case 1113:
                    subscriber.onReceivedStartGameMsg((ClawDollRoomStartGameMessage) params[0]);
                    break;
                case 1114:
                    subscriber.onReceivedQueueChangeMsg((ClawDollRoomQueueChangeMessage) params[0]);
                    break;
                case 1115:
                    subscriber.onReceivedGameSuccessResultMsg((ClawDollRoomGameSuccessResultMessage) params[0]);
                    break;
                case 1116:
                    subscriber.onReceivedGameSuccessRecordMsg((ClawDollRoomRoomSuccessRecordMessage) params[0]);
                    break;
                case 1119:
                    // No message object is passed on for 1119, even though params[0] was
                    // room-checked above.
                    subscriber.onReceivedNoPlayerMsg();
            }
        }
    };
    /**
     * Event types this observer listens for, shared by join's addListener and quit's
     * removeListener. A new type needs an entry here and a branch in onNotify before it is
     * delivered.
     */
    private final int[] eventKeyList = new int[]{
            1024,
            1025,
            1110,
            1111,
            1112,
            1113,
            1114,
            1115,
            1116,
            1117,
            1118,
            1039,
            1119,
            1120
    };
    //endregion Implements
}
