/*
 * Sends room chat through IMManagerParty and hands the resulting events to registered observers.
 * send and resend check the room and user fields under mLocker before calling the IM layer. A
 * successful send and every later state change are queued as RunnableOnSender tasks on a small
 * thread pool. Each task re-checks, on the pool thread, that the manager is still running and the
 * group has not changed before notifying. Incoming messages reach observers through mEventHandler
 * or the onNotify methods. clear ends all of this by setting isRunning to false.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.event.EventObservable;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**发言分发管理器*/
public final class ChatManager extends EventObservable{

    /**房间ID*/
    private volatile String mRoomId;
    /**群组ID*/
    private volatile String mGroupId;
    /**房间code*/
    private volatile String mRoomCode;
    /**用户信息*/
    private volatile BaseUserEntity mUserInfo;
    /**发言定位*/
    private volatile String mChatLocation;
    /**运行标志位*/
    private volatile boolean isRunning = true;

    /**
     * Guards the room, user and location fields as a group, so send never sees a half-updated
     * room. clear also takes it, so a send in progress finishes before the manager stops.
     */
    private final Object mLocker = new Object();

    /**发送状态回调*/
    private final IMManagerParty.IChatListener mIChatResultListener = new IMManagerParty.IChatListener() {
        @Override
        public void onStateChanged(String mGroupId, MemberChatMessage message) {
            onSendMessageStateChanged(mGroupId, message);
        }
    };

    /**消息*/
    final EventObserver mEventHandler = new EventObserver() {
        @Override
        public void onNotify(Object sender, int eventId, Object... args) {
            if (args == null || args.length == 0) return;
            switch (eventId) {
                // IM消息接收
                case 1038:
                    MemberChatMessage chatMessage = null;
                    if (args[0] instanceof MemberChatMessage) {
                        synchronized (mLocker){
                            MemberChatMessage imChatMessage = (MemberChatMessage)args[0];
                            if (imChatMessage.isValid()) {
                                chatMessage = imChatMessage;
                            }
                        }
                    }
                    if (chatMessage != null) {
                        ChatManager.this.notify(IEventConstant.EVENT_CHAT_RECEIVE, chatMessage);
                    }
                    break;
                default:
                    LogUtil.v("ChatManager","notify is not match :" + eventId);
                    break;
            }
        }

    };

    /**消息接口*/
    public interface IEventConstant {
        int EVENT_CHAT_SEND = 100;

        int EVENT_CHAT_SEND_RESULT = 101;

        int EVENT_CHAT_RECEIVE = 102;

        int EVENT_CHAT_RECEIVE_IM = 103;

        int EVENT_CHAT_RECEIVE_BIBIBI = 104;
    }

    /**
     * Holds the manager, message and group ID through weak references, so a queued task does not
     * keep them alive. If any of them has been collected by the time the task runs, nothing is
     * sent.
     */
    private static class RunnableOnSender implements Runnable {

        private WeakReference<ChatManager> manager;

        private final int eventId;

        private final WeakReference<MemberChatMessage> message;
        private WeakReference<String> groupId;

        public RunnableOnSender(ChatManager manager,int eventId, MemberChatMessage message, String groupId) {
            this.manager = new WeakReference<>(manager);
            this.message = new WeakReference<>(message);
            this.eventId = eventId;
            this.groupId = new WeakReference<>(groupId);
        }

        @Override
        public void run() {
            if(manager!=null){
                ChatManager sendManager = manager.get();
                if(sendManager!=null&&sendManager.isRunning){
                    sendManager.onThreadNotify(eventId , message.get(),groupId.get());
                }
            }
        }
    }


    /**线程池管理器*/
    private final ThreadPoolExecutor mExecutor =
                new ThreadPoolExecutor(1, 4, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(100),
                    new ThreadFactory() {

                        private final AtomicInteger mCount = new AtomicInteger(0);

                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            // Threads are named ChatManager#1, ChatManager#2 and so on, in order
                            // of creation.
                            Thread returnValue = new Thread(r, ChatManager.class.getSimpleName() + "#" + mCount.incrementAndGet());
                            returnValue.setPriority(Thread.NORM_PRIORITY);
                            return returnValue;
                        }
                    });

    protected ChatManager setUserInfo(BaseUserEntity userInfo){
        synchronized (mLocker){
            mUserInfo = userInfo;
        }
        return this;
    }

    protected ChatManager setChatLocation(String location){
        synchronized (mLocker){
            mChatLocation = location;
        }
        return this;
    }

    protected ChatManager setRoomInfo(String groupId, String roomId,String roomCode){
        synchronized (mLocker){
            // The group ID is stored trimmed. onThreadNotify compares the group of each result
            // with this trimmed value, so a callback group of "g1 " would not match "g1".
            this.mGroupId = (groupId == null ? null : groupId.trim());
            this.mRoomId = roomId;
            this.mRoomCode = roomCode;
        }
        return this;
    }

    @Override
    public void addListener(EventObserver observer, int... eventType) {
        // Keeps mEventHandler from being added or removed through this class's listener methods.
        if(observer == mEventHandler) return;
        super.addListener(observer, eventType);
    }

    @Override
    public void removeListener(EventObserver observer) {
        if(observer == mEventHandler) return;
        super.removeListener(observer);
    }

    @Override
    public int getEventFamily() {
        return 0;
    }

    /**发送消息*/
    public boolean send(CharSequence content,String pendentUrl,List<AtUserEntity> atInfo){

        // Returns true only when the IM layer gave back a message and EVENT_CHAT_SEND was queued;
        // that does not mean delivery succeeded. It returns false after clear or when any room or
        // user field is missing.
        boolean returnValue = false;
        if(TextUtils.isEmpty(content)) return returnValue;

        synchronized (mLocker){
            if(isRunning
                    && !TextUtils.isEmpty(mGroupId)
                    && !TextUtils.isEmpty(mRoomId)
                    && !TextUtils.isEmpty(mRoomCode)
                    && mUserInfo != null
                    && mUserInfo.assertSelfNonNull()
                    ) {
                MemberChatMessage chatMessage = IMManagerParty.instance().sendMessageOfText(mGroupId, mRoomId, mRoomCode, mUserInfo,
                        content, mChatLocation,pendentUrl,atInfo, mIChatResultListener);
                if(chatMessage != null) {
                    // Sends the group ID as it is at this moment. If setRoomInfo changes the group
                    // before the task runs, onThreadNotify drops the event.
                    mExecutor.execute(new RunnableOnSender(this, IEventConstant.EVENT_CHAT_SEND, chatMessage,mGroupId));
                    returnValue = true;
                }
            }
        }
        return returnValue;
    }

    /**
     * chatMessage must not be null. Unlike send, this does not require a room code, queues no
     * EVENT_CHAT_SEND and returns true whatever the IM call does. The outcome arrives only through
     * mIChatResultListener.
     */
    public boolean resend(MemberChatMessage chatMessage){

        boolean returnValue = false;
        CharSequence content = chatMessage.getMessage();
        if(TextUtils.isEmpty(content))return returnValue;

        synchronized (mLocker){
            if(isRunning
                    && !TextUtils.isEmpty(mGroupId)
                    && !TextUtils.isEmpty(mRoomId)
                    && mUserInfo != null
                    && mUserInfo.assertSelfNonNull()
                    ) {
                IMManagerParty.instance().sendMessageOfTextAgain(mGroupId, mRoomId, mUserInfo,
                        chatMessage, mIChatResultListener);
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * Moves each state change from the IM callback onto the pool, where onThreadNotify filters it
     * again.
     */
    private void onSendMessageStateChanged(String groupId, MemberChatMessage message) {
        if(TextUtils.isEmpty(groupId)
                || message == null
                || !isRunning
                ) return;
       mExecutor.execute(new RunnableOnSender(this, IEventConstant.EVENT_CHAT_SEND_RESULT, message,groupId));
    }

    private void onThreadNotify(int eventId, MemberChatMessage message,String groupId) {
        // Runs on a pool thread and drops the event if the group has changed, the message has been
        // collected or clear has run since the task was queued.
        if(!TextUtils.equals(mGroupId,groupId)
                || message == null
                || !isRunning
                )return;
        notify(eventId, message);
    }

    @Override
    public void clear() {
        // The pool is not shut down here. Tasks already queued still run but drop themselves
        // because isRunning is false. Core-thread timeout lets the last thread exit after 30
        // seconds idle.
        synchronized (mLocker){
            super.clear();
            isRunning = false;
            mExecutor.allowCoreThreadTimeOut(true);
        }
    }

    /**
     * Notifies synchronously on the caller's thread and skips null or invalid messages, as do
     * onNotifyIM and onNotifyBibibi.
     */
    public void onNotify(MemberChatMessage message) {
        if(message == null || !message.isValid()) return;
       notify(IEventConstant.EVENT_CHAT_RECEIVE,message);
    }

    public void onNotifyIM(MemberChatMessage message) {
        if(message == null || !message.isValid()) return;
        notify(IEventConstant.EVENT_CHAT_RECEIVE_IM,message);
    }

    public void onNotifyBibibi(MemberChatMessage message) {
        if(message == null || !message.isValid()) return;
        notify(IEventConstant.EVENT_CHAT_RECEIVE_BIBIBI,message);
    }
}
