/*
 * Sends one-to-one, multi-target, untracked system-style and group chat messages on one background
 * HandlerThread, and tracks which messages are still in flight. The public send methods only
 * validate input and post a Message to mHandler. handleMessage then asks the caller's callback
 * whether to start, builds the IM message, hands it to the IMessageBackstageOperator and records
 * it in a per-user or per-group queue. IM results come back through the TIMCallBack classes, which
 * repost to the same handler, so queue removal and the finished callback both run on the handler
 * thread. isSending reads those queues under their locks from any thread, and release shuts
 * everything down.
 */
package com.pelnoren.chunk.app.im;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelnoren.chunk.app.im.message.AbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateBlackListMessage;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.im.parser.MessageSendIntercept;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributes;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import static android.os.Process.THREAD_PRIORITY_DEFAULT;

/**
 * The constructor is package-private and the class is final, so instances come only from this
 * package. Each instance starts its own thread, and release must be called to stop it.
 */
public final class MessageBackstageOperator {

    /**
     * Message what codes that route work in handleMessage. The send codes carry a runner object as
     * obj, and the callback codes carry the IM callback or an array that reposted the result. Each
     * value is distinct, so the if-else chain in handleMessage takes exactly one branch.
     */
    private final int MSG_WHAT_OF_SEND_PRIVATE_CHAT_MESSAGE = 1024;
    private final int MSG_WHAT_OF_SEND_SIMULATE_MESSAGE = 1025;
    private final int MSG_WHAT_OF_SEND_MULTI_PRIVATE_CHAT_MESSAGE = 1026;
    private final int MSG_WHAT_OF_IM_CALLBACK = 1027;
    private final int MSG_WHAT_OF_IM_MULTI_SEND_CALLBACK = 1028;

    private final int MSG_WHAT_OF_SEND_GROUP_CHAT_MESSAGE = 1029;
    private final int MSG_WHAT_OF_SEND_GROUP_CHAT_MESSAGE_IM_CALLBACK = 1030;
    /**
     * A single Looper thread handles all send and result messages in posting order, one at a time,
     * so handleMessage branches never overlap each other.
     */
    private final HandlerThread mHandlerThread;
    private final Handler mHandler;
    private final IMessageBackstageOperator mOperator;
    /**
     * Written by release and read on caller threads and the handler thread. volatile makes the
     * write visible without the release monitor. Once it is true, new sends are dropped and
     * pending hand-offs to mOperator are skipped.
     */
    private volatile boolean isRelease = false;

    /**
     * Each lock guards only its own map: this one guards mSendingMessages and the next guards
     * mSendingGroupMessages. isSending reads the maps from caller threads while the handler thread
     * changes them.
     */
    private final ReentrantLock mSendMessageMapLocker = new ReentrantLock();
    private final ReentrantLock mGroupSendMessageMapLocker = new ReentrantLock();
    /**
     * In-flight private messages keyed by target user id. A key exists only while its queue is
     * non-empty, because removeSendingMessage deletes the key when it takes out the last entry. A
     * multi-target send puts the same message object into one queue per target.
     */
    private final SparseArray<LinkedBlockingQueue<PrivateAbstractMessage>> mSendingMessages = new SparseArray<>();
    /**
     * In-flight group messages keyed by the group id taken from the sender's ChatGroupAttributes,
     * not by the IM group id.
     */
    private final HashMap<String, LinkedBlockingQueue<AbsGroupChatMessage>> mSendingGroupMessages = new HashMap<>();

    MessageBackstageOperator(IMessageBackstageOperator operator) {
        mOperator = operator;
        // getLooper waits until a started HandlerThread has prepared its Looper, and it returns
        // null if the thread was never started. start must therefore come before the Handler is
        // built.
        mHandlerThread = new HandlerThread("pa-msg-operator", THREAD_PRIORITY_DEFAULT);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every branch needs a payload object, so a message without obj is ignored.
                if (msg.obj == null) {
                    return;
                }
                // Single-target flow: record the message as in flight, ask the callback whether to
                // start, then build the IM message and hand it off. Removal happens in this branch
                // only when no hand-off took place; otherwise the MSG_WHAT_OF_IM_CALLBACK branch
                // removes it when the IM result arrives.
                if (msg.what == MSG_WHAT_OF_SEND_PRIVATE_CHAT_MESSAGE) {
                    if (msg.obj instanceof PrivateChatSenderRunnable) {
                        PrivateChatSenderRunnable runnable = (PrivateChatSenderRunnable) msg.obj;
                        // Validity is checked again here because mNewMessage.isValid may have
                        // changed since posting. An invalid runner is dropped without any callback
                        // and without tracking.
                        if (!runnable.isValid()) {
                            return;
                        }
                        // The entry is appended before callSendStarted, so isSending already
                        // reports true while onSendStarted and onSendProcessing run.
                        appendSendingMessage(runnable.targetUserId, runnable.mNewMessage);
                        boolean isNeedRemoveFromSendMessageMap = true;
                        // callSendStarted is false when there is no callback or when onSendStarted
                        // returns false. Either way, the send goes straight to a failed finish.
                        if (runnable.callSendStarted()) {
                            runnable.callSendProcessing();
                            final V2TIMMessage runnableTimMessage = IMMessageProvider.buildTIMMessage(runnable.mNewMessage);
                            if (runnableTimMessage != null) {
                                V2TIMOfflinePushInfo offlinePushInfo = IMMessageProvider.buildMessageOfflinePushInfo(runnable.mNewMessage);
                                // The callback reposts to this handler with
                                // MSG_WHAT_OF_IM_CALLBACK, so completion runs on the handler
                                // thread, not on whatever thread the IM result arrives on.
                                PrivateChatSenderRunnableTIMCallBack timCallBack = new PrivateChatSenderRunnableTIMCallBack(runnable, this, MSG_WHAT_OF_IM_CALLBACK);
                                // A true return from onC2CProcess is treated as the operator
                                // owning the callback, so the in-flight entry is kept until that
                                // callback fires. After release, or on a false return, the flag
                                // stays true and the entry is removed below.
                                if (!isRelease && mOperator.onC2CProcess(runnable.targetUserIdStr, runnableTimMessage, offlinePushInfo, timCallBack)) {
                                    isNeedRemoveFromSendMessageMap = false;
                                }
                            } else {
                                // Building the IM message failed, so the status becomes 4 and
                                // onSendFinished runs before the entry is removed.
                                runnable.callSendFinished(false);
                            }
                        } else {
                            runnable.callSendFinished(false);
                        }
                        // Example: onSendStarted returns false for user 42, so
                        // callSendFinished(false) runs and 42's entry is removed here. The removal
                        // also deletes key 42 if this was its only message.
                        if (isNeedRemoveFromSendMessageMap) {
                            removeSendingMessage(runnable.targetUserId, runnable.mNewMessage);
                        }
                    }
                } else if (msg.what == MSG_WHAT_OF_SEND_SIMULATE_MESSAGE) {
                    // System-style send to a user id with no tracking. The message is not added to
                    // mSendingMessages, no start or finish callbacks run, and the IM result only
                    // reaches mOverChatTIMCallback.
                    if (msg.obj instanceof MessageOverPrivateChatOperatorRunnable) {
                        MessageOverPrivateChatOperatorRunnable runnable = (MessageOverPrivateChatOperatorRunnable) msg.obj;
                        if (!runnable.isValid()) {
                            return;
                        }
                        final V2TIMMessage runnableTimMessage = IMMessageProvider.buildTIMMessage(runnable.message);
                        if (runnableTimMessage == null) {
                            return;
                        }
                        // The release check comes after the message is built but before any
                        // hand-off, so nothing reaches mOperator once release has begun.
                        if (isRelease) {
                            return;
                        }
                        String targetIdString = String.valueOf(runnable.targetUserId);
                        V2TIMOfflinePushInfo offlinePushInfo = IMMessageProvider.buildMessageOfflinePushInfo(runnable.message);
                        // The return value is ignored because no in-flight entry exists to clean
                        // up.
                        mOperator.onC2CProcess(targetIdString, runnableTimMessage, offlinePushInfo, mOverChatTIMCallback);
                        // For a blacklist message, the target is also added to the IM friendship
                        // blacklist. This happens whether or not onC2CProcess accepted the
                        // message, and its outcome only goes to log.
                        if (runnable.message instanceof PrivateBlackListMessage) {
                            V2TIMFriendshipManager friendshipManager = V2TIMManager.getFriendshipManager();
                            List<String> blackList = new ArrayList<>(1);
                            blackList.add(targetIdString);
                            friendshipManager.addToBlackList(blackList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {

                                @Override
                                public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                                    log("sys addBlackList.onSuccess   " + v2TIMFriendOperationResults.size());
                                }

                                @Override
                                public void onError(int i, String s) {
                                    log("sys addBlackList.onError  i = [" + i + "], s = [" + s + "]");
                                }
                            });
                        }
                    }
                } else if (msg.what == MSG_WHAT_OF_SEND_MULTI_PRIVATE_CHAT_MESSAGE) {
                    // Repeats the single-target flow for each target in array order. All targets
                    // share one message object, so each target gets its own in-flight entry and
                    // its own start, processing and finished callbacks.
                    if (msg.obj instanceof PrivateChatMultiSenderRunnable) {
                        PrivateChatMultiSenderRunnable runnable = (PrivateChatMultiSenderRunnable) msg.obj;
                        if (!runnable.isValid()) {
                            return;
                        }
                        for (BaseUserEntity targetUser : runnable.targetUsers) {
                            // Null entries in the targets array are skipped without any callback
                            // or tracking.
                            if (targetUser == null) {
                                continue;
                            }
                            appendSendingMessage(targetUser.getUserId(), runnable.mNewMessage);
                            boolean isNeedRemoveFromSendMessageMap = true;
                            if (runnable.callSendStarted(targetUser)) {
                                runnable.callSendProcessing(targetUser);
                                final V2TIMMessage runnableTimMessage = IMMessageProvider.buildTIMMessage(runnable.mNewMessage);

                                if (runnableTimMessage != null) {
                                    // isRelease is checked per target, so a release during the
                                    // loop stops the hand-off for the remaining targets.
                                    if (!isRelease) {
                                        V2TIMOfflinePushInfo offlinePushInfo = IMMessageProvider.buildMessageOfflinePushInfo(runnable.mNewMessage);
                                        // The callback keeps targetUser so that the result branch
                                        // can remove the entry for this particular user.
                                        PrivateChatMultiSenderRunnableTIMCallBack timCallBack = new PrivateChatMultiSenderRunnableTIMCallBack(targetUser, runnable, this, MSG_WHAT_OF_IM_MULTI_SEND_CALLBACK);
                                        // As in the single-target path, removal for this target
                                        // waits for the IM callback only if onC2CProcess accepts.
                                        if (mOperator.onC2CProcess(targetUser.getUserIdString(), runnableTimMessage, offlinePushInfo, timCallBack)) {
                                            isNeedRemoveFromSendMessageMap = false;
                                        }
                                    }
                                } else {
                                    // All targets share mNewMessage, so each callSendFinished
                                    // overwrites the same status. For example, target A succeeding
                                    // (status 3) and then target B failing leaves status 4.
                                    runnable.callSendFinished(targetUser, false);
                                }
                            } else {
                                runnable.callSendFinished(targetUser, false);
                            }
                            if (isNeedRemoveFromSendMessageMap) {
                                removeSendingMessage(targetUser.getUserId(), runnable.mNewMessage);
                            }
                        }

                    }
                } else if (msg.what == MSG_WHAT_OF_IM_CALLBACK) {
                    // arg1 is 1 from onSuccess and 0 from onError. Removal comes before
                    // callSendFinished, so isSending already returns false inside onSendFinished.
                    if (msg.obj instanceof PrivateChatSenderRunnableTIMCallBack) {
                        PrivateChatSenderRunnableTIMCallBack timCallBack = (PrivateChatSenderRunnableTIMCallBack) msg.obj;
                        removeSendingMessage(timCallBack.mPrivateChatSenderRunnable.targetUserId, timCallBack.mPrivateChatSenderRunnable.mNewMessage);
                        timCallBack.mPrivateChatSenderRunnable.callSendFinished(msg.arg1 == 1);
                    }
                } else if (msg.what == MSG_WHAT_OF_IM_MULTI_SEND_CALLBACK) {
                    // Same as the single-target result, but the target is taken from the callback,
                    // because one runner serves several users.
                    if (msg.obj instanceof PrivateChatMultiSenderRunnableTIMCallBack) {
                        PrivateChatMultiSenderRunnableTIMCallBack timCallBack = (PrivateChatMultiSenderRunnableTIMCallBack) msg.obj;
                        removeSendingMessage(timCallBack.targetUser.getUserId(), timCallBack.runnable.mNewMessage);
                        timCallBack.runnable.callSendFinished(timCallBack.targetUser, msg.arg1 == 1);
                    }
                } else if (msg.what == MSG_WHAT_OF_SEND_GROUP_CHAT_MESSAGE) {
                    // Group flow: track the message, ask the callback to start, then let the
                    // operator's pre-process step pass or block the message before the IM send.
                    if (msg.obj instanceof GroupChatSenderRunnable) {
                        GroupChatSenderRunnable runnable = (GroupChatSenderRunnable) msg.obj;
                        if (!runnable.isValid()) {
                            return;
                        }
                        String imGroupId = runnable.getImGroupId();
                        String groupId = runnable.getGroupId();
                        appendGroupSendingMessage(groupId, runnable.mNewMessage);
                        // onSendStarted runs before the IM group id check because of short-circuit
                        // order. With an empty IM group id, the start callback has still been
                        // called, but the send then fails at once.
                        if (runnable.callSendStarted() && !TextUtils.isEmpty(imGroupId)) {
                            runnable.callSendProcessing();
                            // mOperator.onGroupPreProcess receives this intercept. Removal and
                            // finishing for this send happen only inside run or in the later IM
                            // callback.
                            MessageSendIntercept intercept = new MessageSendIntercept() {
                                // Starts true so that every path in run that does not reach a
                                // successful hand-off removes the tracking entry.
                                boolean isNeedRemoveFromSendMessageMap = true;

                                @Override
                                public void run(boolean isPass) {
                                    if (isPass) {
                                        final V2TIMMessage runnableTimMessage = IMMessageProvider.buildGroupTIMMessage(runnable.mNewMessage);
                                        if (runnableTimMessage != null) {

                                            // Unlike the private path, group offline push info
                                            // comes from the operator and uses the group entity as
                                            // well as the message.
                                            V2TIMOfflinePushInfo offlinePushInfo = mOperator.onBuildGroupMessageOfflinePushInfo(runnable.getFamily(), runnable.mNewMessage);
                                            // mHandler is passed rather than this, because inside
                                            // the intercept this refers to the intercept, not to
                                            // the handler.
                                            GroupChatSenderRunnableTIMCallBack timCallBack = new GroupChatSenderRunnableTIMCallBack(runnable, mHandler, MSG_WHAT_OF_SEND_GROUP_CHAT_MESSAGE_IM_CALLBACK);
                                            if (!isRelease && mOperator.onGroupProcess(imGroupId, runnableTimMessage, offlinePushInfo, timCallBack)) {
                                                isNeedRemoveFromSendMessageMap = false;
                                            }
                                            if (isNeedRemoveFromSendMessageMap) {
                                                removeGroupSendingMessage(groupId, runnable.mNewMessage);
                                            }
                                        } else {
                                            removeGroupSendingMessage(groupId, runnable.mNewMessage);
                                            // Building the group IM message failed; this is
                                            // reported as a failure with code 0 and no IM message.
                                            runnable.callSendFinished(false, 0, null);
                                        }
                                    } else {
                                        removeGroupSendingMessage(groupId, runnable.mNewMessage);
                                        // msg is the posted send message. sendGroupChat never sets
                                        // its arg2, so this passes the arg2 that obtainMessage
                                        // left at 0.
                                        runnable.callSendFinished(false, msg.arg2, null);
                                    }
                                }
                            };
                            // Until the operator calls intercept.run, the message stays in
                            // mSendingGroupMessages and no finished callback runs.
                            mOperator.onGroupPreProcess(runnable.mNewMessage, intercept);
                        } else {
                            // Reached when onSendStarted refused, when there is no callback, or
                            // when the IM group id is empty. The entry is removed and the send is
                            // finished as failed.
                            removeGroupSendingMessage(groupId, runnable.mNewMessage);
                            runnable.callSendFinished(false, msg.arg2, null);
                        }

                    }
                } else if (msg.what == MSG_WHAT_OF_SEND_GROUP_CHAT_MESSAGE_IM_CALLBACK) {
                    // onSuccess posts an Object[] of the callback and the returned IM message,
                    // with arg1 set to 1 or 0. onError posts the callback alone, with the error
                    // code in arg2. Both forms remove the entry before finishing.
                    if (msg.obj instanceof Object[]) {
                        Object[] objs = (Object[]) msg.obj;
                        // Only the two-element array built by
                        // GroupChatSenderRunnableTIMCallBack.onSuccess is accepted; any other
                        // length is dropped.
                        if (objs.length != 2) {
                            return;
                        }
                        if (objs[0] instanceof GroupChatSenderRunnableTIMCallBack) {
                            GroupChatSenderRunnableTIMCallBack timCallBack = (GroupChatSenderRunnableTIMCallBack) objs[0];
                            removeGroupSendingMessage(timCallBack.runnable.getGroupId(), timCallBack.runnable.mNewMessage);

                            // objs[1] can be null when onSuccess received null. In that case
                            // callSendFinished still reports success but leaves the message id and
                            // sequence unchanged.
                            V2TIMMessage v2TIMMessage = (V2TIMMessage) objs[1];
                            timCallBack.runnable.callSendFinished(msg.arg1 == 1, msg.arg2, v2TIMMessage);
                        }

                    } else if (msg.obj instanceof GroupChatSenderRunnableTIMCallBack) {
                        GroupChatSenderRunnableTIMCallBack timCallBack = (GroupChatSenderRunnableTIMCallBack) msg.obj;
                        removeGroupSendingMessage(timCallBack.runnable.getGroupId(), timCallBack.runnable.mNewMessage);
                        // Error path: arg1 is never read here, and the finish is always a failure
                        // with the IM error code taken from arg2.
                        timCallBack.runnable.callSendFinished(false, msg.arg2, null);
                    }
                }
            }

        };
    }

    /**
     * The steps run in order: set the flag so new sends and hand-offs stop, drop queued handler
     * messages, clear both tracking maps, then quit the looper. After the quit, IM callbacks that
     * arrive later cannot post, because sendMessage on a quit looper returns false. getLooper
     * returns null once the thread has ended, and the null check covers repeated calls.
     */
    synchronized void release() {
        isRelease = true;
        mHandler.removeCallbacksAndMessages(null);
        clearSendingMessage();
        clearGroupSendingMessage();
        Looper looper = mHandlerThread.getLooper();
        if (looper != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                looper.quitSafely();
            } else {
                looper.quit();
            }
        }
    }

    /**
     * Can be called from any thread. Release and validity are checked on the caller's thread, and
     * invalid input returns silently without calling the callback. All callbacks later run on the
     * handler thread.
     */
    public void sendPrivateChat(BaseUserEntity targetUser, PrivateAbstractMessage newMessage,
                                PrivateAbstractMessage originalMessage, MessageSendCallback callback) {
        if (isRelease) {
            return;
        }
        PrivateChatSenderRunnable runnable = new PrivateChatSenderRunnable(targetUser, newMessage, originalMessage, callback);
        if (!runnable.isValid()) {
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_WHAT_OF_SEND_PRIVATE_CHAT_MESSAGE);
        msg.obj = runnable;
        mHandler.sendMessage(msg);
    }

    /**
     * A null groupAttrs is rejected before the runner is built, because the runner's group id
     * getters dereference it without a check.
     */
    public void sendGroupChat(AbsGroupChatMessage newMessage, ChatGroupAttributes groupAttrs,
                              AbsGroupChatMessage originalMessage, MessageSendFamilyGroupCallback callback) {
        if (isRelease) {
            return;
        }
        if (groupAttrs == null) {
            return;
        }
        GroupChatSenderRunnable runnable = new GroupChatSenderRunnable(newMessage, groupAttrs, originalMessage, callback);
        if (!runnable.isValid()) {
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_WHAT_OF_SEND_GROUP_CHAT_MESSAGE);
        msg.obj = runnable;
        mHandler.sendMessage(msg);
    }

    /**
     * An empty or null targets array fails isValid and posts nothing. Null elements pass here and
     * are skipped one by one in handleMessage.
     */
    public void sendPrivateChatMulti(PrivateAbstractMessage newMessage, MessageSendCallback callback, BaseUserEntity... targetUsers) {
        if (isRelease) {
            return;
        }
        PrivateChatMultiSenderRunnable runnable = new PrivateChatMultiSenderRunnable(newMessage, callback, targetUsers);
        if (!runnable.isValid()) {
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_WHAT_OF_SEND_MULTI_PRIVATE_CHAT_MESSAGE);
        msg.obj = runnable;
        mHandler.sendMessage(msg);
    }

    /**
     * message.isValid is checked here and again in the runner, which also rejects targetUserId
     * values below 1.
     */
    public void sendOverPrivateChat(int targetUserId, AbstractMessage message) {
        if (isRelease) {
            return;
        }
        if (message == null || !message.isValid()) {
            return;
        }
        MessageOverPrivateChatOperatorRunnable runnable = new MessageOverPrivateChatOperatorRunnable(targetUserId, message);
        if (!runnable.isValid()) {
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_WHAT_OF_SEND_SIMULATE_MESSAGE);
        msg.obj = runnable;
        mHandler.sendMessage(msg);
    }

    /**
     * 判断是否正在发送状态
     *
     * @param userId  目的地用户Id
     * @param message 发送消息内容
     * @return 如果发送中，返回true
     */
    public boolean isSending(int userId, PrivateAbstractMessage message) {
        // Matching uses the message's equals through contains. A null message returns false
        // without taking the lock.
        if (message != null) {
            mSendMessageMapLocker.lock();
            try {
                LinkedBlockingQueue<PrivateAbstractMessage> queue = mSendingMessages.get(userId);
                return queue != null && queue.contains(message);
            } finally {
                mSendMessageMapLocker.unlock();
            }
        }
        return false;
    }

    /**
     * The lookup key is message.getGroupId, while appendGroupSendingMessage keys by the
     * attributes' group id. These must match for a send in progress to be found.
     */
    public boolean isSending(AbsGroupChatMessage message) {
        if (message != null) {
            mGroupSendMessageMapLocker.lock();
            try {
                LinkedBlockingQueue<AbsGroupChatMessage> queue = mSendingGroupMessages.get(message.getGroupId());
                return queue != null && queue.contains(message);
            } finally {
                mGroupSendMessageMapLocker.unlock();
            }
        }
        return false;
    }

    /**
     * SparseArray.append accepts any key order and falls back to ordinary insertion when the key
     * is not the largest. The queue is unbounded, so offer always succeeds, and duplicates are
     * kept: a message appended twice needs two removals.
     */
    private void appendSendingMessage(int targetUserId, PrivateAbstractMessage message) {
        mSendMessageMapLocker.lock();
        try {
            LinkedBlockingQueue<PrivateAbstractMessage> queue = mSendingMessages.get(targetUserId);
            if (queue == null) {
                queue = new LinkedBlockingQueue<>();
                mSendingMessages.append(targetUserId, queue);
            }
            queue.offer(message);
        } finally {
            mSendMessageMapLocker.unlock();
        }
    }

    /**
     * Removes one equal entry and drops the key only when that removal empties the queue. For
     * example, with [m1, m2] queued for user 7, removing m1 keeps key 7 and removing m2 deletes
     * it. Removing a message that is absent changes nothing.
     */
    private void removeSendingMessage(int targetUserId, PrivateAbstractMessage message) {
        mSendMessageMapLocker.lock();
        try {
            LinkedBlockingQueue<PrivateAbstractMessage> queue = mSendingMessages.get(targetUserId);
            if (queue != null) {
                if (queue.remove(message)) {
                    if (queue.size() == 0) {
                        mSendingMessages.delete(targetUserId);
                    }
                }
            }
        } finally {
            mSendMessageMapLocker.unlock();
        }
    }


    /**
     * Called only from release. It drops every user's queue without any finished callbacks.
     */
    private void clearSendingMessage() {
        mSendMessageMapLocker.lock();
        try {
            mSendingMessages.clear();
        } finally {
            mSendMessageMapLocker.unlock();
        }
    }

    /**
     * Group counterpart of appendSendingMessage. A null groupId is a valid HashMap key, so it gets
     * its own queue.
     */
    private void appendGroupSendingMessage(String groupId, AbsGroupChatMessage message) {
        mGroupSendMessageMapLocker.lock();
        try {
            LinkedBlockingQueue<AbsGroupChatMessage> queue = mSendingGroupMessages.get(groupId);
            if (queue == null) {
                queue = new LinkedBlockingQueue<>();
                mSendingGroupMessages.put(groupId, queue);
            }
            queue.offer(message);
        } finally {
            mGroupSendMessageMapLocker.unlock();
        }
    }

    /**
     * Group counterpart of removeSendingMessage. The HashMap entry is removed once its queue
     * becomes empty.
     */
    private void removeGroupSendingMessage(String groupId, AbsGroupChatMessage message) {
        mGroupSendMessageMapLocker.lock();
        try {
            LinkedBlockingQueue<AbsGroupChatMessage> queue = mSendingGroupMessages.get(groupId);
            if (queue != null) {
                if (queue.remove(message)) {
                    if (queue.size() == 0) {
                        mSendingGroupMessages.remove(groupId);
                    }
                }
            }
        } finally {
            mGroupSendMessageMapLocker.unlock();
        }
    }


    /**
     * Called only from release. It drops every group's queue without any finished callbacks.
     */
    private void clearGroupSendingMessage() {
        mGroupSendMessageMapLocker.lock();
        try {
            mSendingGroupMessages.clear();
        } finally {
            mGroupSendMessageMapLocker.unlock();
        }
    }

    /**
     * The body is empty, so every log call in this class has no effect apart from building its
     * argument string.
     */
    private static void log(String log) {
    }

    /**
     * Not a java.lang.Runnable. handleMessage reads its fields and calls its call methods on the
     * handler thread.
     */
    private static class PrivateChatSenderRunnable {

        private final BaseUserEntity targetUser;
        private final int targetUserId;
        private final String targetUserIdStr;
        private final PrivateAbstractMessage mNewMessage;
        private final PrivateAbstractMessage mOldMessage;
        private final MessageSendCallback mCallback;

        private PrivateChatSenderRunnable(BaseUserEntity targetUser, PrivateAbstractMessage newMessage,
                                          PrivateAbstractMessage originalMessage, MessageSendCallback callback) {
            this.targetUser = targetUser;
            // The id and its string form are derived once here, so isValid and onC2CProcess use
            // the same value; user 42 gives "42".
            this.targetUserId = targetUser.getUserId();
            targetUserIdStr = Integer.toString(targetUserId);
            this.mNewMessage = newMessage;
            this.mOldMessage = originalMessage;
            this.mCallback = callback;
        }

        private boolean isValid() {
            // Accepts only user ids of 1 or more and a message whose own isValid holds.
            return targetUser != null && targetUserId >= 1 && !TextUtils.isEmpty(targetUserIdStr)
                    && mNewMessage != null && mNewMessage.isValid();
        }

        /**
         * A null callback counts as a refusal, so nothing is sent without a callback.
         */
        private boolean callSendStarted() {
            return mCallback != null && mCallback.onSendStarted(targetUser, mNewMessage, mOldMessage);
        }

        private void callSendProcessing() {
            if (mCallback != null) {
                mCallback.onSendProcessing(targetUser, mNewMessage, mOldMessage);
            }
        }

        /**
         * The status becomes 3 on success and 4 otherwise before notifying, so onSendFinished sees
         * the updated status.
         */
        private void callSendFinished(boolean isSuccess) {
            if (mNewMessage == null) {
                return;
            }
            mNewMessage.setStatus(isSuccess ? 3 : 4);
            if (mCallback != null) {
                mCallback.onSendFinished(targetUser, mNewMessage, mOldMessage);
            }
        }
    }

    /**
     * The group ids and the family entity are read from mGroupAttrs on each call, so they follow
     * the attributes' current chat group.
     */
    private static class GroupChatSenderRunnable {
        private final ChatGroupAttributes mGroupAttrs;
        private final AbsGroupChatMessage mNewMessage;
        private final AbsGroupChatMessage mOldMessage;
        private final MessageSendFamilyGroupCallback mCallback;

        private GroupChatSenderRunnable(AbsGroupChatMessage newMessage, ChatGroupAttributes groupAttrs,
                                        AbsGroupChatMessage originalMessage, MessageSendFamilyGroupCallback callback) {
            this.mNewMessage = newMessage;
            this.mOldMessage = originalMessage;
            this.mCallback = callback;
            this.mGroupAttrs = groupAttrs;
        }

        public String getGroupId() {
            return mGroupAttrs.getChatGroup().getGroupId();
        }

        public String getImGroupId() {
            return mGroupAttrs.getChatGroup().getImGroupId();
        }

        public AbsChatGroupEntity getFamily() {
            return mGroupAttrs.getChatGroup();
        }

        /**
         * Checks only the message. sendGroupChat has already rejected a null groupAttrs.
         */
        private boolean isValid() {
            return mNewMessage != null && mNewMessage.isValid();
        }

        private boolean callSendStarted() {
            return mCallback != null && mCallback.onSendStarted(mGroupAttrs, mNewMessage, mOldMessage);
        }

        private void callSendProcessing() {
            if (mCallback != null) {
                mCallback.onSendProcessing(mGroupAttrs, mNewMessage, mOldMessage);
            }
        }

        /**
         * The sequence values are captured before they are overwritten, so the callback gets both.
         * For example, a message with seq 0 and ext 5 that succeeds with IM seq 120 is reported
         * with old values 0 and 5 and now holds 120 and 0. The id and seq are updated only when a
         * callback exists.
         */
        private void callSendFinished(boolean isSuccess, int code, V2TIMMessage message) {
            if (mNewMessage == null) {
                return;
            }
            mNewMessage.setStatus(isSuccess ? 3 : 4);
            if (mCallback != null) {
                long oldMessageSeq = this.mNewMessage.getMesSeq();
                long oldMessageSeqExt = this.mNewMessage.getMesSeqExt();
                if (isSuccess && message != null) {
                    this.mNewMessage.setMesId(message.getMsgID());
                    this.mNewMessage.setMesSeq(message.getSeq()); //设置新的mesSeq
                    this.mNewMessage.setMesSeqExt(0); //将mesSeqExt置为0
                }
                mCallback.onSendFinished(mGroupAttrs, code, mNewMessage, oldMessageSeq, oldMessageSeqExt, mOldMessage);
            }
        }
    }

    /**
     * Like the single-target runner, but it has no original message, so null is passed as
     * oldMessage in every callback.
     */
    private static class PrivateChatMultiSenderRunnable {
        private final BaseUserEntity[] targetUsers;
        private final PrivateAbstractMessage mNewMessage;
        private final MessageSendCallback mCallback;

        private PrivateChatMultiSenderRunnable(PrivateAbstractMessage newMessage, MessageSendCallback callback, BaseUserEntity... targetUsers) {
            this.targetUsers = targetUsers;
            this.mNewMessage = newMessage;
            this.mCallback = callback;
        }

        private boolean isValid() {
            return targetUsers != null && targetUsers.length != 0 && mNewMessage != null && mNewMessage.isValid();
        }

        private boolean callSendStarted(BaseUserEntity targetUser) {
            return mCallback != null && mCallback.onSendStarted(targetUser, mNewMessage, null);
        }

        private void callSendProcessing(BaseUserEntity targetUser) {
            if (mCallback != null) {
                mCallback.onSendProcessing(targetUser, mNewMessage, null);
            }
        }

        private void callSendFinished(BaseUserEntity targetUser, boolean isSuccess) {
            if (mNewMessage == null) {
                return;
            }
            mNewMessage.setStatus(isSuccess ? 3 : 4);
            if (mCallback != null) {
                mCallback.onSendFinished(targetUser, mNewMessage, null);
            }
        }
    }

    /**
     * Holds only a target id and a message. It has no callback because the untracked send reports
     * nothing back.
     */
    private static class MessageOverPrivateChatOperatorRunnable {
        private final int targetUserId;
        private final AbstractMessage message;

        private MessageOverPrivateChatOperatorRunnable(int targetUserId, AbstractMessage message) {
            this.targetUserId = targetUserId;
            this.message = message;
        }

        private boolean isValid() {
            return targetUserId >= 1 && message != null && message.isValid();
        }
    }

    /**
     * Turns the IM result into a handler message with arg1 1 or 0 and this object as obj. That
     * lets handleMessage recover both the runner and the target user.
     */
    private static class PrivateChatMultiSenderRunnableTIMCallBack implements V2TIMValueCallback<V2TIMMessage> {

        private final BaseUserEntity targetUser;
        private final PrivateChatMultiSenderRunnable runnable;
        private final Handler HANDLER;
        private final int WHAT;

        private PrivateChatMultiSenderRunnableTIMCallBack(BaseUserEntity targetUser, PrivateChatMultiSenderRunnable runnable, Handler handler, int what) {
            this.targetUser = targetUser;
            this.runnable = runnable;
            HANDLER = handler;
            WHAT = what;
        }

        @Override
        public void onSuccess(V2TIMMessage message) {
            log("send chat msg success ");
            if (HANDLER != null) {
                HANDLER.sendMessage(Message.obtain(HANDLER, WHAT, 1, 0, this));
            }
        }

        @Override
        public void onError(int code, String desc) {
            log("send chat msg fail ,code:" + code + " desc" + (desc == null ? "" : desc));
            if (HANDLER != null) {
                HANDLER.sendMessage(Message.obtain(HANDLER, WHAT, 0, 0, this));
            }
        }
    }

    /**
     * Unlike the private callbacks, it passes the returned IM message on success and the error
     * code on failure.
     */
    private static class GroupChatSenderRunnableTIMCallBack implements V2TIMValueCallback<V2TIMMessage> {

        private final GroupChatSenderRunnable runnable;
        private final Handler HANDLER;
        private final int WHAT;

        private GroupChatSenderRunnableTIMCallBack(GroupChatSenderRunnable runnable, Handler handler, int what) {
            this.runnable = runnable;
            HANDLER = handler;
            WHAT = what;
        }

        @Override
        public void onSuccess(V2TIMMessage topicMessageInfo) {
            log("send chat msg success ");
            if (HANDLER != null) {
                int isSuccess;
                // A success whose returned message has seq 0 is reported as a failure (arg1 0,
                // code 0). A null message counts as a success.
                if (topicMessageInfo != null && topicMessageInfo.getSeq() == 0) {
                    isSuccess = 0;
                } else {
                    isSuccess = 1;
                }
                HANDLER.sendMessage(Message.obtain(HANDLER, WHAT, isSuccess, 0, new Object[]{this, topicMessageInfo}));
            }
        }

        @Override
        public void onError(int code, String desc) {
            log("send chat msg fail ,code:" + code + " desc" + (desc == null ? "" : desc));
            if (HANDLER != null) {
                // The IM error code goes into arg2, and the
                // MSG_WHAT_OF_SEND_GROUP_CHAT_MESSAGE_IM_CALLBACK branch passes it on to
                // onSendFinished.
                HANDLER.sendMessage(Message.obtain(HANDLER, WHAT, 0, code, this));
            }
        }
    }

    /**
     * Single-target counterpart of PrivateChatMultiSenderRunnableTIMCallBack. The returned IM
     * message is not forwarded, only success as arg1.
     */
    private static class PrivateChatSenderRunnableTIMCallBack implements V2TIMValueCallback<V2TIMMessage> {

        private final PrivateChatSenderRunnable mPrivateChatSenderRunnable;
        private final Handler HANDLER;
        private final int WHAT;

        private PrivateChatSenderRunnableTIMCallBack(PrivateChatSenderRunnable runnable, Handler handler, int what) {
            this.mPrivateChatSenderRunnable = runnable;
            HANDLER = handler;
            WHAT = what;
        }

        @Override
        public void onSuccess(V2TIMMessage topicMessageInfo) {
            log("send chat msg success ");
            if (HANDLER != null) {
                HANDLER.sendMessage(Message.obtain(HANDLER, WHAT, 1, 0, this));
            }
        }

        @Override
        public void onError(int code, String desc) {
            log("send chat msg fail ,code:" + code + " desc" + (desc == null ? "" : desc));
            if (HANDLER != null) {
                HANDLER.sendMessage(Message.obtain(HANDLER, WHAT, 0, 0, this));
            }
        }
    }

    /**
     * A true return from the process methods is treated as the implementation taking ownership of
     * the callback, so the tracking entry is kept until it fires. A false return makes this class
     * remove the entry at once.
     */
    interface IMessageBackstageOperator {
        boolean onC2CProcess(String targetUserIdStr, V2TIMMessage v2TIMMessage, V2TIMOfflinePushInfo offlinePushInfo, V2TIMValueCallback<V2TIMMessage> callback);

        boolean onGroupProcess(String imGroupId, V2TIMMessage v2TIMMessage, V2TIMOfflinePushInfo offlinePushInfo, V2TIMValueCallback<V2TIMMessage> callback);

        V2TIMOfflinePushInfo onBuildGroupMessageOfflinePushInfo(AbsChatGroupEntity entity, AbsGroupChatMessage message);

        void onGroupPreProcess(AbsGroupChatMessage aimMessage, MessageSendIntercept intercept);
    }

    /**
     * Called on the handler thread. The return value of onSendStarted decides whether sending
     * proceeds; false leads directly to onSendFinished with status 4.
     */
    public interface MessageSendCallback {
        boolean onSendStarted(BaseUserEntity targetUser, PrivateAbstractMessage message, PrivateAbstractMessage oldMessage);

        void onSendProcessing(BaseUserEntity targetUser, PrivateAbstractMessage message, PrivateAbstractMessage oldMessage);

        void onSendFinished(BaseUserEntity targetUser, PrivateAbstractMessage message, PrivateAbstractMessage oldMessage);
    }

    /**
     * Group counterpart of MessageSendCallback. onSendFinished also gets an IM code and the
     * message's sequence values from before a successful send.
     */
    public interface MessageSendFamilyGroupCallback {
        boolean onSendStarted(ChatGroupAttributes groupAttrs, AbsGroupChatMessage message, AbsGroupChatMessage oldMessage);

        void onSendProcessing(ChatGroupAttributes groupAttrs, AbsGroupChatMessage message, AbsGroupChatMessage oldMessage);

        void onSendFinished(ChatGroupAttributes groupAttrs, int code, AbsGroupChatMessage message, long oldMessageSeq, long oldMessageSeqExt, AbsGroupChatMessage oldMessage);
    }

    /**
     * Instance field initializers run before the constructor body, so this callback is already set
     * when the handler first uses it, even though it is declared last. Both results are only
     * passed to log.
     */
    private final V2TIMValueCallback<V2TIMMessage> mOverChatTIMCallback = new V2TIMValueCallback<V2TIMMessage>() {

        @Override
        public void onSuccess(V2TIMMessage message) {
            log("send sys msg over chat msg success ");
        }

        @Override
        public void onError(int code, String desc) {
            log("send sys msg over chat fail ,code:" + code + " desc" + (desc == null ? "" : desc));
        }
    };
}
