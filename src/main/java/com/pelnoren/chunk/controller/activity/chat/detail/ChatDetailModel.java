/*
 * Holds the state of one private chat screen and runs its network requests, reporting results back
 * to a single subscriber. Messages live in two lists, each ordered oldest first and each guarded
 * by its own lock: a trusted list that grows at the newest end through live appends and at the
 * oldest end through history pages, and an untrusted list of locally loaded history. Request
 * callbacks read mSubscriber at call time, so results arriving after unsubscribe are dropped.
 * subscribe must run before requests for results to reach anyone.
 */
package com.pelnoren.chunk.controller.activity.chat.detail;

import android.content.Context;

import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.chat.ChatData;
import com.pelnoren.chunk.model.chat.detail.ConversationMessagesResponseEntity;
import com.pelnoren.chunk.model.cp.CoupleData;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class ChatDetailModel implements ChatDetailContract.IModel {

    /**
     * The single listener for request results; replaced by each subscribe call and cleared only by
     * the matching subscription.
     */
    private ChatDetailModelSubscriber mSubscriber;
    /**
     * Ordered oldest first; null until the first save or append. Every read and write goes through
     * mTrustedMessagesLock.
     */
    private List<PrivateAbstractMessage> mTrustedMessages;
    /**
     * Ordered oldest first; null when empty or dropped. Every read and write goes through
     * mUntrustedMessagesLock.
     */
    private List<PrivateAbstractMessage> mUntrustedMessages;

    /**
     * Plain holder with no locking; reads 0 until saveFirstUnreadMessageId is called.
     */
    private int mFirstUnreadMessageId;

    private String mInitialText;

    private String mSavedText;

    /**
     * Separate locks let the two lists be used at once; no method holds both at the same time.
     */
    private final ReentrantLock mTrustedMessagesLock = new ReentrantLock();
    private final ReentrantLock mUntrustedMessagesLock = new ReentrantLock();


    @Override
    public Subscription subscribe(ChatDetailModelSubscriber subscriber) {
        // A later subscribe replaces the earlier subscriber, and that earlier subscription's
        // unsubscribe then leaves the new one in place.
        mSubscriber = subscriber;
        return new ChatDetailModeSubscription(subscriber, this);
    }

    @Override
    public void saveFirstUnreadMessageId(int id) {
        mFirstUnreadMessageId = id;
    }

    @Override
    public int provideFirstUnreadMessageId() {
        return mFirstUnreadMessageId;
    }

    @Override
    public void saveInitialMessageText(String text) {
        mInitialText = text;
    }

    @Override
    public String provideInitialMessageText() {
        return mInitialText;
    }

    @Override
    public void saveText(String text) {
        mSavedText = text;
    }

    @Override
    public String provideSavedText() {
        return mSavedText;
    }

    @Override
    public void saveTrustedMessages(List<PrivateAbstractMessage> messages) {
        mTrustedMessagesLock.lock();
        try {
            // Stores the caller's list itself, not a copy; passing null resets the list so the
            // next append starts a new one.
            mTrustedMessages = messages;
        } finally {
            mTrustedMessagesLock.unlock();
        }
    }

    @Override
    public boolean appendNewTrustedMessage(PrivateAbstractMessage message, boolean needCheck) {
        if (message == null) {
            return false;
        }
        mTrustedMessagesLock.lock();
        try {
            // With no list yet there is nothing to compare against, so the message is taken
            // without the duplicate check.
            if (mTrustedMessages == null) {
                mTrustedMessages = new ArrayList<>();
                message.setTrustType(2);
                mTrustedMessages.add(message);
                return true;
            }

            // Callers that know the message is new skip the scan and always get true.
            if (!needCheck) {
                message.setTrustType(2);
                mTrustedMessages.add(message);
                return true;
            }

            // Skip the message if one with the same send time and sender is already present
            boolean fuck = false;
            // Scans from the newest end and stops at the first older message, relying on ascending
            // send time. Example: stored times 100, 200, 300 and a new message at 300 from the
            // same sender is rejected at index 2; a new message at 250 passes index 2, stops at
            // 200 and is appended.
            for (int i = mTrustedMessages.size() - 1; i >= 0; --i) {
                PrivateAbstractMessage mine = mTrustedMessages.get(i);
                if (mine.getSendTime() < message.getSendTime()) {
                    break;
                }

                if (mine.getSendTime() == message.getSendTime()) {
                    if (mine.getSender().getUserId() == message.getSender().getUserId()) {
                        fuck = true;
                        break;
                    }
                }
            }

            if (fuck) {
                return false;
            }

            // Every message added through this method gets trust type 2; only the oldest entry's
            // type is read back, in provideOldestTrustedMessageTrustType.
            message.setTrustType(2);
            mTrustedMessages.add(message);
            return true;
        } finally {
            mTrustedMessagesLock.unlock();
        }
    }

    @Override
    public void appendOldTrustedMessages(List<PrivateAbstractMessage> messages) {
        if (messages == null) {
            return;
        }
        mTrustedMessagesLock.lock();
        try {
            List<PrivateAbstractMessage> originalMessages = mTrustedMessages;
            // The older page goes in front of the current list, keeping oldest-first order.
            // Because the page is copied, later changes by the caller to their list do not reach
            // the stored one.
            mTrustedMessages = new ArrayList<>(messages);
            if (originalMessages != null && originalMessages.size() > 0) {
                // The previously oldest message is set to type 2 before merging, so only the first
                // message of the newest page keeps its own type as the oldest entry.
                originalMessages.get(0).setTrustType(2);
                mTrustedMessages.addAll(originalMessages);
            }
        } finally {
            mTrustedMessagesLock.unlock();
        }
    }

    @Override
    public int provideOldestTrustedMessageTrustType() {
        mTrustedMessagesLock.lock();
        try {
            if (mTrustedMessages == null || mTrustedMessages.size() <= 0) {
                // An empty or missing list reports type 1.
                return 1;
            } else {
                return mTrustedMessages.get(0).getTrustType();
            }
        } finally {
            mTrustedMessagesLock.unlock();
        }
    }

    @Override
    public List<PrivateAbstractMessage> provideTrustedMessages() {
        mTrustedMessagesLock.lock();
        try {
            if (mTrustedMessages == null) {
                return new ArrayList<>();
            } else {
                // Returns a copy made under the lock, so callers can iterate or change it without
                // holding the lock.
                return new ArrayList<>(mTrustedMessages);
            }
        } finally {
            mTrustedMessagesLock.unlock();
        }
    }

    @Override
    public void dropUntrustedMessages() {
        mUntrustedMessagesLock.lock();
        try {
            mUntrustedMessages = null;
        } finally {
            mUntrustedMessagesLock.unlock();
        }
    }

    @Override
    public void appendOldUntrustedLocalMessages(List<PrivateAbstractMessage> messages) {
        // Empty or null input leaves the current list untouched, so a blank page never replaces
        // stored messages.
        if (messages == null || messages.size() == 0) {
            return;
        }
        mUntrustedMessagesLock.lock();
        try {
            List<PrivateAbstractMessage> originalMessages = mUntrustedMessages;
            // Unlike the trusted path this keeps the caller's list and appends the existing
            // messages onto it, so the caller's list is changed and becomes the stored one.
            mUntrustedMessages = messages;
            if (originalMessages != null) {
                messages.addAll(originalMessages);
            }
        } finally {
            mUntrustedMessagesLock.unlock();
        }
    }

    @Override
    public long provideOldestMessageSendTime() {
        // The two locks are taken one after the other, never nested.
        long time = 0L;
        mUntrustedMessagesLock.lock();
        try {
            if (mUntrustedMessages != null && mUntrustedMessages.size() > 0) {
                time = mUntrustedMessages.get(0).getSendTime();
            }
        } finally {
            mUntrustedMessagesLock.unlock();
        }

        // Falls back to the oldest trusted message only when the untrusted list gives 0, either
        // because it is empty or because its oldest message has send time 0. With both lists empty
        // the result is 0.
        if (time == 0L) {
            mTrustedMessagesLock.lock();
            try {
                if (mTrustedMessages != null && mTrustedMessages.size() > 0) {
                    time = mTrustedMessages.get(0).getSendTime();
                }
            } finally {
                mTrustedMessagesLock.unlock();
            }
        }
        return time;
    }


    @Override
    public void requestUserPedant(Context context, final int userId) {
        new ChatData(context).requestUserPendant(userId, new ChatData.IRequestUserPendantListener() {
            @Override
            public void onSuccess(BaseInfo basicInfo) {
                // Copies the field once so an unsubscribe between the null check and the call
                // cannot lead to calling a null subscriber.
                ChatDetailModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    // Only the slice image of the returned info is passed on.
                    subscriber.onRequestUserPedantSucceed(userId, basicInfo.getSliceImage());
                }
            }
        });
    }

    @Override
    public void requestRelationship(Context context, final int userId) {
        new ChatData(context).requestCheckRelationship(userId, new ChatData.ICheckRelationshipListener() {
            @Override
            public void onRelation(BaseUserEntity userEntity, int relationShip, int canChatLevel, int limitGold) {
                ChatDetailModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    // One relation result is reported as two subscriber calls, in this order, both
                    // carrying the same relationship value.
                    subscriber.onRequestRelationshipSucceed(userId, userEntity, relationShip);
                    subscriber.onRequestCanChatLevelAndSendCharmSucceed(canChatLevel, limitGold, relationShip);
                }
            }

            @Override
            public void onNoneChat() {
                ChatDetailModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestRelationshipSucceedNone(userId);
                }
            }

            @Override
            public void onError() {
                ChatDetailModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    // Failures carry no detail here, so the subscriber receives code 0 and an
                    // empty message.
                    subscriber.onRequestRelationshipFailed(userId, 0, "");
                }
            }

            @Override
            public void updateTargetUser(BaseUserEntity userEntity) {
                ChatDetailModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.updateTargetUser(userEntity);
                }
            }

            @Override
            public void onBlackList() {
                ChatDetailModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestRelationshipSucceedBeBlacklist(userId);
                }
            }

            @Override
            public void onSelfBlackList() {
                ChatDetailModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestRelationshipSucceedInOwnBlacklist(userId);
                }
            }

            @Override
            public void onReceivedIsOnline(int isOnline) {
                ChatDetailModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onReceivedIsOnline(isOnline);
                }
            }
        });
    }

    @Override
    public void requestAddAttention(Context context, BaseUserEntity userEntity, String sourceForm) {
        new ChatData(context).addAttentionSilence(userEntity, sourceForm, new ChatData.IAttentionSilenceListener() {
            @Override
            public void onSuccess(FollowResponseOfPostEntity responseEntity) {
                ChatDetailModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    // The subscriber receives the entity that was sent together with the
                    // relationship value from the response.
                    subscriber.onRequestAddAttentionSucceed(userEntity, responseEntity.getRelationShip());
                }
            }
        });
    }

    @Override
    public void requestConversationMessages(Context context, final int userId, final long sendTime, final ConversationMessagesCallback callback) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ConversationMessagesResponseEntity>() {
            @Override
            protected void onRequestSuccess(ConversationMessagesResponseEntity responseEntity) {
                // The callback is optional; with null, the request still runs and its result is
                // discarded.
                if (callback != null) {
                    callback.onRequestSucceedMainThread(userId, sendTime, responseEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String error) {
                if (callback != null) {
                    callback.onRequestFailed(userId, sendTime, code, error);
                }
            }

            @Override
            protected ConversationMessagesResponseEntity onParseData(JSONObject jsonObject) {
                // Returns null for a missing body or for an entity that fails assertSelfNonNull;
                // the worker-thread callback is skipped in both cases.
                if (jsonObject == null) {
                    return null;
                }

                ConversationMessagesResponseEntity responseEntity = new ConversationMessagesResponseEntity(userId, jsonObject);
                if (!responseEntity.assertSelfNonNull()) {
                    return null;
                }

                if (callback != null) {
                    // Runs during parsing, before onRequestSuccess hands the same entity to
                    // onRequestSucceedMainThread.
                    callback.onRequestSucceedWorkerThread(userId, sendTime, responseEntity);
                }

                return responseEntity;
            }
        });

        builder.interfaceName("/v2/api/user/chat/messages")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("userId", Integer.toString(userId))
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);

        // A sendTime of 0 or less leaves the parameter out, so a 0 from
        // provideOldestMessageSendTime sends no sendTime at all.
        if (sendTime > 0) {
            builder.param("sendTime", Long.toString(sendTime));
        }

        // enqueue starts the request and returns without waiting; results arrive only through the
        // callbacks above.
        builder.buildOwn().enqueue();
    }

    @Override
    public void requestGiftUrl(Context context, final String giftId, final RequestGiftUrlCallback callback) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<String>() {
            @Override
            protected void onRequestSuccess(String responseEntity) {
                if (callback != null) {
                    callback.onGiftUrlRequestSuccess(giftId, responseEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String error) {
                if (callback != null) {
                    callback.onGiftUrlRequestFailed(giftId, code, error);
                }
            }

            @Override
            protected String onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }

                // optString yields an empty string when resourceUrl is absent, so success may
                // deliver an empty URL.
                return jsonObject.optString("resourceUrl");
            }
        });
        builder.interfaceName("/api/chat/v2/gift/resource")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("giftId", giftId)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestInviteCardInfo(Context context, int userId,CoupleData.InvitationCardListener listener) {
        // Passes the listener straight through; this model's subscriber is not involved.
        new CoupleData().cpInviteCardInfo(context, userId,listener);
    }

    @Override
    public void receiptCpInvitation(Context context, int coupleId, int result, CoupleData.InvitationReceiptListener listener) {
        // Like requestInviteCardInfo, the result goes only to the given listener, not to the
        // subscriber.
        new CoupleData().cpInvitationReceipt(context, coupleId, result,listener);
    }

    @Override
    public void requestFamilyNotice(Context context) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Boolean>() {
            @Override
            protected void onRequestSuccess(Boolean noticeOn) {
                if (mSubscriber != null) {
                    mSubscriber.onFamilyNoticeSuccess(noticeOn);
                }
            }

            @Override
            protected void onRequestFailed(int code, String error) {
                if (mSubscriber != null) {
                    mSubscriber.onFamilyNoticeSuccessFailed(code, error);
                }
            }

            @Override
            protected Boolean onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }

                // optInt gives 0 for a missing field, so only an explicit 1 reads as notices on.
                return jsonObject.optInt("familyApplyNotice") == 1;
            }
        }).interfaceName("/v2/api/family/apply/notice")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestFamilyNoticeChange(Context context, boolean noticeOn) {
        // SimpleCallback handles only success here, so the subscriber hears nothing if the change
        // fails.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object responseEntity) {
                if (mSubscriber != null) {
                    mSubscriber.onFamilyNoticeChangeSuccess();
                }
            }
        }).interfaceName("/v2/api/family/member/setting")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("familyApplyNotice", noticeOn ? "1" : "0")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }


    /**
     * Static so it holds no hidden reference to the model; a weak reference keeps an outstanding
     * subscription from keeping the model alive.
     */
    private static class ChatDetailModeSubscription implements Subscription {

        private final WeakReference<ChatDetailModel> mModelReference;
        /**
         * Set to null on unsubscribe, which is also how isUnsubscribed reports state.
         */
        private ChatDetailModelSubscriber subscriber;

        private ChatDetailModeSubscription(ChatDetailModelSubscriber subscriber, ChatDetailModel model) {
            this.subscriber = subscriber;
            mModelReference = new WeakReference<>(model);
        }

        @Override
        public boolean isUnsubscribed() {
            return subscriber == null;
        }

        @Override
        public void unsubscribe() {
            // A second call finds subscriber null and does nothing.
            if (subscriber != null) {
                ChatDetailModel model = mModelReference.get();
                if (model != null) {
                    // Clears the model's subscriber only if it is still this subscription's
                    // subscriber, so unsubscribing after a newer subscribe leaves the newer one
                    // attached.
                    if (model.mSubscriber != null && model.mSubscriber == subscriber) {
                        model.mSubscriber = null;
                    }
                }
                // Cleared even when the model has already been collected, so isUnsubscribed still
                // turns true.
                subscriber = null;
            }
        }
    }
}
