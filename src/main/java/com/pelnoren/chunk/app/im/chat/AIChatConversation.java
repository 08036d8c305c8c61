/*
 * Holds one AI chat conversation with a single target user, its per-send cost and remaining free
 * count, and a queue of subscribers that receive every change. Message queries, deletion, read
 * status and storage are forwarded to a weakly held IMManagerPartyExtChat, so those calls do
 * nothing or return an empty list once it is collected. The nested sender picks an endpoint by
 * target id and posts the text. While it parses the reply it builds the local AIChatTextMessage
 * and stores it through processSendMessage, then fans success or failure out to subscribers. The
 * package-private update and on... methods are how code in the same package pushes cost, free
 * count, message and target-user events into the same subscriber loop.
 */
package com.pelnoren.chunk.app.im.chat;

import android.content.Context;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.ai.AIChatTextMessage;
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.chat.ai.AIChatAskResponseEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class AIChatConversation implements AbsConversation<BaseUserEntity, AIChatConversation.AIChatConversationMessageSender> {
    private final BaseUserEntity mTargetUser;
    /**
     * Copied from targetUser once here; onTargetUserInformationUpdated merges into mTargetUser but
     * never rewrites this value, and every ext-chat call keyed by user id uses it.
     */
    private final int mTargetUserId;

    private final AtomicInteger mReferenceCount;//获取会话时的引用计数

    /**
     * Read once at construction and passed as the page size to both query methods.
     */
    private final int mMessagePageSize;
    /**
     * Weak so the conversation does not keep the ext chat alive; each method that needs it calls
     * get() and returns early, or returns an empty list, on null.
     */
    private final WeakReference<IMManagerPartyExtChat> mIMExtChat;
    //发送消息的对象
    private final AIChatConversationMessageSender mMessageSender;

    /**
     * A thread-safe FIFO whose iterator is weakly consistent, so a subscriber can subscribe or
     * unsubscribe during a notification loop without a ConcurrentModificationException. The same
     * subscriber offered twice is stored twice and notified twice per event.
     */
    private final LinkedBlockingQueue<AIChatConversationSubscriber> mSubscribers;
    //每次发送的消耗
    private int mAICHatOneTimeCost;
    //还剩余次数
    private int mAIChatRemainFreeCount;

    /**
     * targetUser and imExtChat are both dereferenced here and must be non-null; the starting cost
     * and free count are stored without notification because no subscriber exists yet.
     */
    AIChatConversation(BaseUserEntity targetUser, IMManagerPartyExtChat imExtChat, int aichatOneTimeCost, int aichatRemainFreeCount) {
        mTargetUser = targetUser;
        mTargetUserId = targetUser.getUserId();

        mAICHatOneTimeCost = aichatOneTimeCost;
        mAIChatRemainFreeCount = aichatRemainFreeCount;

        mReferenceCount = new AtomicInteger();

        mMessagePageSize = imExtChat.getMessagePageSize();
        mIMExtChat = new WeakReference<>(imExtChat);

        // The sender keeps only a weak reference back, so holding the sender does not keep this
        // conversation alive; once the conversation is collected its sends do nothing.
        mMessageSender = new AIChatConversationMessageSender(this);

        mSubscribers = new LinkedBlockingQueue<>();
    }
    /**
     * 订阅会话事件
     *
     * @return 订阅对象
     */
    public Subscription subscribe(AIChatConversationSubscriber subscriber) {
        // LinkedBlockingQueue rejects null, so a null subscriber is not queued and receives no
        // replay.
        if (subscriber != null) {
            mSubscribers.offer(subscriber);

            // Replays the current cost, free count and target user at once, so a new subscriber
            // has values without waiting for the next change.
            subscriber.onOneTimeCostUpdated(this, mAICHatOneTimeCost);
            subscriber.onRemainFreeCountUpdated(this, mAIChatRemainFreeCount);
            subscriber.onTargetUserInformationUpdated(this, mTargetUser);
        }

        // Unsubscribing through the returned object removes one queued entry of this subscriber.
        return new ConversationSubscription(this, subscriber);
    }

    public int getOneTimeCost(){
        return mAICHatOneTimeCost;
    }
    public int getRemainFreeCount(){
        return mAIChatRemainFreeCount;
    }
    /**
     * 获取唯一目标用户ID
     */
    public int getTargetUserId() {
        return mTargetUserId;
    }

    /**
     * 获取消息会话的目标用户
     *
     * @return 目标用户信息
     */
    public BaseUserEntity getTargetUser() {
        return mTargetUser;
    }

    /**
     * 获取消息一页消息量
     */
    public int getMessagePageSize() {
        return mMessagePageSize;
    }

    @Override
    public BaseUserEntity getTarget() {
        return mTargetUser;
    }

    @Override
    public void resumeUnreadCount() {
        IMManagerPartyExtChat extChat=mIMExtChat.get();
        if (null==extChat){
            return;
        }
        extChat.callResumeUnreadCount(getTargetUserId());
    }

    @Override
    public void pauseUnreadCount() {
        IMManagerPartyExtChat extChat=mIMExtChat.get();
        if (null==extChat){
            return;
        }
        extChat.callPauseUnreadCount(getTargetUserId());
        // After unread counting is paused, this target's messages in state UNREAD are moved to
        // READ in one call; resumeUnreadCount does no such marking.
        extChat.updateAIChatConversationMessagesReadStatus(getTargetUserId(), PrivateAbstractMessage.ReadStatus.UNREAD,PrivateAbstractMessage.ReadStatus.READ);
    }

    @Override
    public AIChatConversationMessageSender messageSender() {
        return mMessageSender;
    }

    /**
     * 删除一条聊天消息
     */
    public void deleteMessage(BaseUserEntity userEntity,AbsAIChatMessage absAIChatMessage) {
        // A null message or user, an id rejected by IMConstant.hasValidUserId, or a collected ext
        // chat each return silently with no callback.
        if (null==absAIChatMessage||null==userEntity){
            return;
        }
        if (!IMConstant.hasValidUserId(getTargetUserId())) {
            return;
        }
        IMManagerPartyExtChat extChat=mIMExtChat.get();
        if (null == extChat){
            return;
        }
        // The deleted flag is set only after every guard passes, so a rejected call leaves the
        // message untouched.
        absAIChatMessage.setDeleted(true);
        extChat.callDeleteAIChatMessage(mTargetUser,absAIChatMessage, userEntity);
    }

    /**
     * 查询最新的一部分消息
     */
    public List<AbsAIChatMessage> queryNewestMessages(int limit) {
        IMManagerPartyExtChat extChat=mIMExtChat.get();
        if (null != extChat){
            // Both query methods return a new empty list rather than null when the ext chat is
            // gone, so callers can iterate the result directly.
            return extChat.queryNewestAIChatMessages(limit, mMessagePageSize, mTargetUser);
        }else {
            return new ArrayList<>();
        }
    }

    /**
     * 查询更早的一部分消息
     */
    public List<AbsAIChatMessage> queryMoreMessages(AbsAIChatMessage message) {
        IMManagerPartyExtChat extChat=mIMExtChat.get();
        if (null != extChat){
            // message is the anchor for paging back to earlier messages and is forwarded without a
            // null check.
            return extChat.queryMoreAIChatMessages(message, mMessagePageSize, mTargetUser);
        }else {
            return new ArrayList<>();
        }
    }
    /**
     * 消息的发送者
     *
     */
    public static final class AIChatConversationMessageSender {
        private final WeakReference<AIChatConversation> mConversationReference;

        private AIChatConversationMessageSender(AIChatConversation conversation) {
            mConversationReference = new WeakReference<>(conversation);
        }

        /**
         * 发送文本消息，尝试发送到网络服务器上。
         */
        public void sendTextMessage(Context context, String content, String category) {
            // A collected conversation or a null target ends the send with no callback at all,
            // unlike empty content in the two helpers, which reports a failure.
            AIChatConversation conversation = mConversationReference.get();
            if (null!=conversation){
                BaseUserEntity baseUserEntity = conversation.getTarget();
                if (null != baseUserEntity) {
                    // Target id -3 goes to the chatai endpoint, which also sends the category;
                    // every other id goes to the ai chat endpoint with that id as aiId.
                    if (baseUserEntity.getUserId() == -3) {//与小卡的聊天
                        sendAIChatTextMessage(context, content, category);
                    } else {//与小啪的聊天
                        sendXiaoPaTextMessage(context, baseUserEntity.getUserId(), content, category);
                    }
                }
            }
        }
        /**
         * 发送文本消息，尝试发送到网络服务器上。
         */
        private void sendAIChatTextMessage(Context context, final String content, final String category) {
            final AIChatConversation conversation = mConversationReference.get();
            if (null != conversation) {
                // A null context, or null or empty content, fails locally with code 2 and an empty
                // message before any request is built.
                if (context == null ||content==null|| content.length() <= 0) {
                    conversation.callbackSendMessageFailed(content, category, 2, "");
                    return;
                }
                // Each single-argument overload falls back to
                // TimeFormat.getServerTimeMillisByLocal() and delegates to its two-argument
                // version, so both entry points share one body.
                OwnRequest.OwnRequestBuilder builder=new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Object[]>(){
                    @Override
                    protected void onRequestSuccess(Object[] result) {
                        onRequestSuccess(result, TimeFormat.getServerTimeMillisByLocal());
                    }

                    @Override
                    protected void onRequestSuccess(Object[] result, long severTimeMillis) {
                        // The indices must match the array built in onParseData: 0 is the
                        // response, 1 the local message, 2 whether the ext chat stored it.
                        AIChatAskResponseEntity responseEntity = (AIChatAskResponseEntity) result[0];
                        AIChatTextMessage textMessage = (AIChatTextMessage) result[1];
                        boolean processed = (boolean) result[2];
                        // Passes on the response's Kd value and its left free times; the free
                        // count is applied before subscribers hear of success.
                        conversation.callbackSendMessageSucceed(content, category, responseEntity.getKd(), responseEntity.getLeftFreeTimes(), textMessage, processed);
                    }

                    @Override
                    protected void onRequestFailed(int errCode, String errMsg) {
                        conversation.callbackSendMessageFailed(content, category, errCode, errMsg);
                    }

                    @Override
                    protected Object[] onParseData(JSONObject jsonObject) {
                        return onParseData(jsonObject,TimeFormat.getServerTimeMillisByLocal());
                    }

                    @Override
                    protected Object[] onParseData(JSONObject jsonObject, long serverTimeMillis) {
                        // The outgoing message is built and stored during parsing, so
                        // processSendMessage has run before onRequestSuccess; a response that
                        // fails assertSelfNonNull yields null instead of an array.
                        AIChatAskResponseEntity responseEntity = new AIChatAskResponseEntity(jsonObject);
                        if (responseEntity.assertSelfNonNull()) {
                            DressDetailsInfo detailsInfo = BaseUserConfig.ins().getUsingBubbleDecoration();
                            // Uses the server chat id, 0L and the sent content; the current bubble
                            // decoration id is attached only when one is in use.
                            AIChatTextMessage.Builder textMessageBuilder = new AIChatTextMessage.Builder(responseEntity.getChatId(),0L,content);
                            if (detailsInfo != null) {
                                textMessageBuilder.setBubbleId(detailsInfo.getDecorationId());
                            }
                            AIChatTextMessage textMessage = textMessageBuilder.setSender(BaseUserConfig.ins().newUserEntity())
                                    .setSendTime(serverTimeMillis)
                                    .build();
                            // processed is false when the ext chat is gone or reports that it did
                            // not handle the message; callbackSendMessageSucceed then inserts the
                            // message into each subscriber itself.
                            boolean processed = conversation.processSendMessage(textMessage);
                            return new Object[]{responseEntity, textMessage, processed};
                        }
                        return null;
                    }
                }).interfaceName("/api/chatai/question").httpMethodEnum(HttpMethodEnum.POST).filterErrorCode(130002).param("content", content).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
                // category is added as a request parameter only when it is non-null and non-empty.
                if (category != null && category.length() > 0) {
                    builder.param("category", category);
                }
                // Builds with server time so the two-argument callbacks get the server clock, then
                // enqueues the request; results arrive only through the callbacks above.
                builder.buildWithSerTimeOwn().enqueue();
            }
        }
        /**
         * 给小啪发送一只文本消息。
         *
         */
        public void sendXiaoPaTextMessage(Context context, final int targetUserId, final String content, final String category) {
            // Public, so a caller can name the aiId directly; category is never sent to the server
            // on this path but is still passed to the subscriber callbacks.
            final AIChatConversation conversation = mConversationReference.get();
            if (null != conversation) {
                if (context == null ||content==null|| content.length() <= 0) {
                    conversation.callbackSendMessageFailed(content, category, 2, "");
                    return;
                }
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Object[]>(){
                    @Override
                    protected void onRequestSuccess(Object[] result) {
                        onRequestSuccess(result, TimeFormat.getServerTimeMillisByLocal());
                    }

                    @Override
                    protected void onRequestSuccess(Object[] result, long severTimeMillis) {

                        AIChatAskResponseEntity responseEntity = (AIChatAskResponseEntity) result[0];
                        AIChatTextMessage textMessage = (AIChatTextMessage) result[1];
                        boolean processed = (boolean) result[2];
                        conversation.callbackSendMessageSucceed(content, category, responseEntity.getKd(), responseEntity.getLeftFreeTimes(), textMessage, processed);
                    }

                    @Override
                    protected void onRequestFailed(int errCode, String errMsg) {
                        conversation.callbackSendMessageFailed(content, category, errCode, errMsg);
                    }

                    @Override
                    protected Object[] onParseData(JSONObject jsonObject) {
                        return onParseData(jsonObject,TimeFormat.getServerTimeMillisByLocal());
                    }

                    @Override
                    protected Object[] onParseData(JSONObject jsonObject,long serverTimeMillis) {
                        // Same parse-and-store steps as the chatai path; keep both in step with
                        // their onRequestSuccess, which reads the array by index.
                        AIChatAskResponseEntity responseEntity = new AIChatAskResponseEntity(jsonObject);
                        if (responseEntity.assertSelfNonNull()) {
                            DressDetailsInfo detailsInfo = BaseUserConfig.ins().getUsingBubbleDecoration();
                            AIChatTextMessage.Builder textMessageBuilder = new AIChatTextMessage.Builder(responseEntity.getChatId(),0L,content);
                            if (detailsInfo != null) {
                                textMessageBuilder.setBubbleId(detailsInfo.getDecorationId());
                            }
                            AIChatTextMessage textMessage = textMessageBuilder.setSender(BaseUserConfig.ins().newUserEntity())
                                    .setSendTime(serverTimeMillis)
                                    .build();
                            boolean processed = conversation.processSendMessage(textMessage);
                            return new Object[]{responseEntity, textMessage, processed};
                        }
                        return null;
                    }
                }).interfaceName("/api/ai/chat/question").
                        httpMethodEnum(HttpMethodEnum.POST).
                        param("content", content).
                        param("aiId",String.valueOf(targetUserId)).
                        httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).
                        buildWithSerTimeOwn().
                        enqueue();
            }
        }
    }
    /**
     * Returns the count after the change; this class never reads the count itself, so callers act
     * on the returned value.
     */
    int addReferenceCount() {
        return mReferenceCount.incrementAndGet();
    }

    int removeReferenceCount() {
        return mReferenceCount.decrementAndGet();
    }

    void updateOneTimeCost(int aichatOneTimeCost){
        // Notifies only on a real change: with 5 stored, updateOneTimeCost(5) does nothing, while
        // updateOneTimeCost(8) stores 8 and sends 8 to each queued subscriber in queue order.
        if (mAICHatOneTimeCost!=aichatOneTimeCost){
            mAICHatOneTimeCost=aichatOneTimeCost;

            Iterator<AIChatConversationSubscriber> iterator = mSubscribers.iterator();
            while (iterator.hasNext()) {
                AIChatConversationSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }

                subscriber.onOneTimeCostUpdated(this, aichatOneTimeCost);
            }
        }
    }
    void updateRemainFreeCount(int aichatRemainFreeCount){
        // Same change-only rule as the cost; callbackSendMessageSucceed routes the server's free
        // count through here, so an unchanged count after a send produces no
        // onRemainFreeCountUpdated.
        if (mAIChatRemainFreeCount!=aichatRemainFreeCount){
            mAIChatRemainFreeCount=aichatRemainFreeCount;

            Iterator<AIChatConversationSubscriber> iterator = mSubscribers.iterator();
            while (iterator.hasNext()) {
                AIChatConversationSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }

                subscriber.onRemainFreeCountUpdated(this, aichatRemainFreeCount);
            }
        }
    }
    /**
     * 当聊天会话插入消息
     *
     * @param message 消息
     */
    void onMessageInserted(AbsAIChatMessage message) {
        // A null message returns before any subscriber is reached; the delete and update notifiers
        // below do the same.
        if (message==null){
            return;
        }
        Iterator<AIChatConversationSubscriber> iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            AIChatConversationSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }

            subscriber.onMessageInserted(this,message);
        }
    }
    /**
     * 当聊天会话删除消息
     */
    void onMessageDeleted(boolean remove,AbsAIChatMessage message) {
        if (message==null){
            return;
        }
        Iterator<AIChatConversationSubscriber> iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            AIChatConversationSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }

            // The boolean is passed through unchanged; the subscriber interface names this
            // parameter remote.
            subscriber.onMessageDeleted(this,remove,message);
        }
    }
    /**
     * 当聊天会话更新消息
     */
    void onMessageUpdate(boolean remove,AbsAIChatMessage message) {
        if (message==null){
            return;
        }
        Iterator<AIChatConversationSubscriber> iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            AIChatConversationSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }

            subscriber.onMessageUpdate(this,remove,message);
        }
    }
    /**
     * 当目标信息更新
     *
     * @param targetUser 更新的目标用户
     */
    void onTargetUserInformationUpdated(BaseUserEntity targetUser) {
        if (targetUser == null) {
            return;
        }

        // update merges the argument into the existing mTargetUser and its result gates
        // notification; subscribers receive that same merged instance, not the argument.
        if (mTargetUser.update(targetUser)) {
            Iterator<AIChatConversationSubscriber> iterator = mSubscribers.iterator();
            while (iterator.hasNext()) {
                AIChatConversationSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }

                subscriber.onTargetUserInformationUpdated(this, mTargetUser);
            }
        }
    }
    /**
     * Returns false, storing nothing, when the ext chat has been collected.
     */
    public boolean processSendMessage(AbsAIChatMessage message){
        boolean processed = false;
        IMManagerPartyExtChat extChat=mIMExtChat.get();
        if (null != extChat){
            processed = extChat.processSentAIChatMessage(mTargetUser, message);
        }
        return processed;
    }
    /**
     * 会话消息订阅收到的内容，
     * {@link #onMessageInserted(AbsAIChatMessage)}
     *
     */
    public interface AIChatConversationSubscriber {
        void onMessageInserted(AIChatConversation conversation, AbsAIChatMessage newAbsAIChatMessage);
        void onMessageDeleted(AIChatConversation conversation,boolean remote,AbsAIChatMessage newAbsAIChatMessage);
        void onMessageUpdate(AIChatConversation conversation,boolean remote, AbsAIChatMessage newAbsAIChatMessage);
        /**
         * For each subscriber this comes before onReceivedKDUpdated and the optional
         * onMessageInserted for the same send.
         */
        void onSendMessageSucceed(AIChatConversation conversation, String content, String category);
        void onSendMessageFailed(AIChatConversation conversation, String content, String category, int responseCode, String responseMessage);
        void onRemainFreeCountUpdated(AIChatConversation conversation, int aichatRemainFreeCount);
        void onOneTimeCostUpdated(AIChatConversation conversation, int aichatOneTimeCost);
        /**
         * received carries the response's Kd value, sent once for every successful send.
         */
        void onReceivedKDUpdated(AIChatConversation conversation, long received);
        void onTargetUserInformationUpdated(AIChatConversation conversation, BaseUserEntity user);
    }

    /**
     * 更新AI2的消息内容
     */
    public void updateAi2Message(AbsAIChatMessage message){
        // Same guards as deleteMessage except that message is not null-checked; the current user
        // from BaseUserConfig is passed as the acting user.
        if (!IMConstant.hasValidUserId(getTargetUserId())) {
            return;
        }
        IMManagerPartyExtChat extChat=mIMExtChat.get();
        if (null == extChat){
            return;
        }
        extChat.callUpdateAI2ChatMessage(mTargetUser,message, BaseUserConfig.ins().newUserEntity());
    }

    private void callbackSendMessageSucceed(String content, String category, long received, int aichatRemainFreeCount, AIChatTextMessage message, boolean processed) {
        // The free count is applied first. With 3 stored and 2 returned, every subscriber gets
        // onRemainFreeCountUpdated(2) in a full pass. A second pass then gives each one success,
        // the Kd value and, if processed is false, the insert.
        updateRemainFreeCount(aichatRemainFreeCount);
        Iterator<AIChatConversationSubscriber> iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            AIChatConversationSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }

            subscriber.onSendMessageSucceed(this, content, category);
            subscriber.onReceivedKDUpdated(this, received);
            // The message is inserted into subscribers directly only when processSendMessage
            // returned false.
            if (!processed) {
                subscriber.onMessageInserted(this, message);
            }
        }
    }

    /**
     * Only notifies; the cost and free count stay as they were.
     */
    private void callbackSendMessageFailed(String content, String category, int errCode, String errMsg) {
        Iterator<AIChatConversationSubscriber> iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            AIChatConversationSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }

            subscriber.onSendMessageFailed(this, content, category, errCode, errMsg);
        }
    }

    /**
     * Subscription state lives in the queue itself. isUnsubscribed is true once no entry of the
     * subscriber remains, and unsubscribe removes one entry, so a subscriber added twice needs two
     * unsubscribes.
     */
    private  static class ConversationSubscription extends SubscriptionImpl<AIChatConversation, AIChatConversationSubscriber> {
        private ConversationSubscription(AIChatConversation conversation, AIChatConversationSubscriber subscriber) {
            super(conversation, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(AIChatConversation conversation, AIChatConversationSubscriber subscriber) {
            return !conversation.mSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(AIChatConversation conversation, AIChatConversationSubscriber subscriber) {
            conversation.mSubscribers.remove(subscriber);
        }
    }
}
