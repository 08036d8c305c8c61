/*
 * Connects a room-manager engine to a presenter-facing room model. It registers as the
 * RoomManager's room listener, packs incoming room, chat, gift and account events into coded
 * messages for mMessageSender, and InnerHandler, which is bound to the main looper, hands them to
 * whichever subscribers are set when each message is handled. init must run first: it builds the
 * object-array pools, gives mMessageSender an InnerHandler, obtains and subscribes to the
 * RoomManager, then calls the subclass's onInit; reset and release undo this, and release also
 * drops the pools and the manager. Between those calls, subscribe/unsubscribe pairs attach chat,
 * chat-response, animation, headset, audio-service and gift subscribers. Most request and provide
 * methods forward to the RoomManager or to the auto-send gift observable and do nothing, or return
 * a default, when that object is absent.
 */
package com.pelnoren.chunk.absroom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherRechargeMessage;
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage;
import com.pelnoren.chunk.app.im.message.PromoRedPacketAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.RoomWeekRankingMessage;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecyclePool;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.special.UpdateFixedObservable;
import com.pelnoren.chunk.app.tools.memory.special.UpdatedFixedSubscriber;
import com.pelnoren.chunk.app.tools.memory.track.UpdatableVariationalTrackSubscriber;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.app.utils.XMLSPUserExtend;
import com.pelnoren.chunk.controller.activity.groom.info.ComplainConfigInfo;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.ChatMessagesManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomAnimationManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;
import com.pelnoren.chunk.controller.activity.room.model.MicQueueRemoveReasonsModule;
import com.pelnoren.chunk.controller.activity.room.observable.GiftMessagesObservable;
import com.pelnoren.chunk.controller.activity.room.observable.GoldenMelodySendGiftObservable;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.controller.service.AudioService;
import com.pelnoren.chunk.model.gift.GiftsPanelManager;
import com.pelnoren.chunk.model.gift.GoldenMelodyGrabRoomGiftsListModule;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.MultiSendGiftsResponseEntity;
import com.pelnoren.chunk.model.room.RewardEntity;
import com.pelnoren.chunk.model.room.RoomConfigResponseEntity;
import com.pelnoren.chunk.model.room.SendGiftIntegralEntity;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply room-type specifics through five abstract hooks. RoomEntity is passed straight
 * to onInit, and SendGiftTag marks a gift-sending context that flows to the observable, to the
 * gift subscriber and to parseSendGiftTag2TaskId. The listener callbacks with empty bodies near
 * the end are not final, so a subclass can override them.
 */
public abstract class AbsRoomModel<RoomEntity, SendGiftTag> implements AbsRoomContract.IRoomModel<RoomEntity, SendGiftTag>, RoomManager.IRoomListener {
    /**
     * Message codes shared by the posting side (listener callbacks and subscription adapters) and
     * InnerHandler's switch. The switch only needs each value to be distinct, so a new code must
     * not reuse an existing number.
     */
    private static final int MSG_CONNECT_IM_GROUP_SUCCEED               = 15;
    private static final int MSG_CONNECT_IM_GROUP_FAILED                = 16;
    private static final int MSG_CONNECT_IM_GROUP_INTERCEPTED           = 17;
    private static final int MSG_SELF_KICKED_FROM_ROOM                  = 18;
    private static final int MSG_RECEIVED_FOLLOW                        = 20;
    private static final int MSG_RECEIVED_CHAT_HISTORY                  = 1;
    private static final int MSG_RECEIVED_CHAT_MESSAGE                  = 2;
    private static final int MSG_RECEIVED_CHAT_AT_ME_INDEX_CHANGED      = 3;
    private static final int MSG_RECEIVED_SEND_CHAT_RESPONSE            = 4;
    private static final int MSG_KBEANS_NUMBER_UPDATED                  = 21;
    private static final int MSG_RECEIVED_LEVEL_UP_MESSAGE              = 23;
    private static final int MSG_RECEIVED_CHARM_REWARD                  = 25;
    private static final int MSG_RECEIVED_PRIVATE_CHAT_UNREAD_COUNT_CHANGED = 27;
    private static final int MSG_AUDIO_FOCUS_GAIN                       = 28;
    private static final int MSG_AUDIO_FOCUS_LOSS                       = 29;
    private static final int MSG_AUDIO_MODE_CHANGED_DURING_FOCUS_LOSS   = 30;
    private static final int MSG_RECEIVED_SYSTEM_SETTINGS               = 31;
    private static final int MSG_RECEIVED_AUTO_SEND_GIFT_INSERTED       = 32;
    private static final int MSG_RECEIVED_AUTO_SEND_GIFT_UPDATED        = 33;
    private static final int MSG_RECEIVED_AUTO_SEND_GIFT_COMPLETED      = 34;
    private static final int MSG_RECEIVED_AUTO_SEND_GIFT_REMOVED        = 35;
    private static final int MSG_RECEIVED_AUTO_SEND_GIFT_CLEARED        = 36;
    private static final int MSG_RECEIVED_GIFT_TRACK_INSERT             = 37;
    private static final int MSG_RECEIVED_GIFT_TRACK_UPDATE             = 38;
    private static final int MSG_RECEIVED_GIFT_TRACK_REPLACE            = 39;
    private static final int MSG_RECEIVED_GIFT_TRACK_DELETE             = 40;

    /**
     * Dispatches the coded messages. It holds the model only weakly, so queued messages do not
     * keep an otherwise unreferenced model alive; once the model is collected they are dropped.
     * Subscribers are read from the model's fields when a message is handled, not when it was
     * posted, so a subscriber removed in between gets nothing.
     */
    private static class InnerHandler<RoomEntity, SendGiftTag> extends Handler {
        private final WeakReference<AbsRoomModel<RoomEntity, SendGiftTag>> mModelRef;

        private InnerHandler(AbsRoomModel<RoomEntity, SendGiftTag> model) {
            // Bound to the main looper explicitly, so handleMessage runs on the main thread no
            // matter which thread created the model or posted the message.
            super(Looper.getMainLooper());
            mModelRef = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            AbsRoomModel<RoomEntity, SendGiftTag> model = mModelRef.get();
            if (model == null) {
                return;
            }
            // Each subscriber field is read once into a local, so every case tests and calls the
            // same reference even if the field is reassigned while the message is being handled.
            IRoomModelSubscriber subscriber = model.mSubscriber;
            ChatMessagesSubscriber chatMessagesSubscriber = model.mChatMessagesSubscriber;
            ChatResponseSubscriber chatResponseSubscriber = model.mChatResponseSubscriber;
            RoomGiftsSubscriber roomGiftsSubscriber = model.mRoomGiftsSubscriber;
            switch (msg.what) {
                case MSG_CONNECT_IM_GROUP_SUCCEED:
                    if (subscriber != null) {subscriber.onConnectIMGroupSucceed((String) msg.obj);}
                    break;
                case MSG_CONNECT_IM_GROUP_FAILED:
                    if (subscriber != null) {subscriber.onConnectIMGroupFailed();}
                    break;
                case MSG_CONNECT_IM_GROUP_INTERCEPTED:
                    if (subscriber != null) {subscriber.onConnectIMGroupIntercepted();}
                    break;
                // Kick arguments arrive as a five-element array in the order kickedReason,
                // hostUser, kickedUser, kickedTimestamp, timeout, as filled by
                // onReceivedRoomKickedMessages. The two timestamps are boxed Longs that unbox
                // through the (long) casts.
                case MSG_SELF_KICKED_FROM_ROOM: {
                    if (subscriber != null) {
                        Object[] objects = (Object[]) msg.obj;
                        // A null or wrongly sized array skips the callback but still goes to
                        // recycleObjectArray, which ignores null and returns a length-5 array to
                        // its pool.
                        if (objects != null && objects.length == 5) {
                            subscriber.onReceivedKickFromRoom((RoomKickedMessage.KickedReasonEnum) objects[0], (BaseUserEntity) objects[1],
                                    (BaseUserEntity) objects[2], (long) objects[3], (long) objects[4]);
                        }
                        // Recycling sits inside the subscriber check, so with no subscriber the
                        // array is left to the garbage collector instead of going back to the
                        // pool.
                        model.recycleObjectArray(objects);
                    }
                }   break;
                // Follow events carry fansUser and focusUserId in the two-element array built by
                // onFollowed.
                case MSG_RECEIVED_FOLLOW: {
                    if (subscriber != null) {
                        Object[] objects = (Object[]) msg.obj;
                        if (objects != null && objects.length == 2) {
                            subscriber.onReceivedUserFollowedMessage((BaseUserEntity) objects[0], (String) objects[1]);
                        }
                        model.recycleObjectArray(objects);
                    }
                }   break;
                case MSG_RECEIVED_CHAT_HISTORY:
                    if (chatMessagesSubscriber != null) {chatMessagesSubscriber.onReceivedHistoryMemberChatMessages((List<AbsRoomChatMessage>) msg.obj);}
                    break;
                case MSG_RECEIVED_CHAT_MESSAGE:
                    if (chatMessagesSubscriber != null) {chatMessagesSubscriber.onReceivedNewMemberChatMessage((AbsRoomChatMessage) msg.obj);}
                    break;
                // The index travels boxed in msg.obj rather than in arg1 and is unboxed by the
                // (int) cast.
                case MSG_RECEIVED_CHAT_AT_ME_INDEX_CHANGED:
                    if (chatMessagesSubscriber != null) {chatMessagesSubscriber.onReceivedChatFirstAtMeIndexChanged((int) msg.obj);}
                    break;
                case MSG_RECEIVED_SEND_CHAT_RESPONSE:
                    if (chatResponseSubscriber != null) {chatResponseSubscriber.onReceivedSendMessageResponse((AbsRoomChatMessage) msg.obj);}
                    break;
                // Posted both after requestSyncUserKdNum stores a new balance in BaseUserConfig
                // and after onRechargeResult. The callback carries no value, so the subscriber has
                // to read the balance from BaseUserConfig.
                case MSG_KBEANS_NUMBER_UPDATED:
                    if (subscriber != null) {subscriber.onReceivedKBeansNumberChanged();}
                    break;
                // Level-up arrays hold sender, notification, roomId and userId, in the order
                // onReceiveLevelUpgradeMessage fills them.
                case MSG_RECEIVED_LEVEL_UP_MESSAGE: {
                    if (subscriber != null) {
                        Object[] objects = (Object[]) msg.obj;
                        if (objects != null && objects.length == 4) {
                            subscriber.onReceivedLevelUpMessage((BaseUserEntity) objects[0], (LevelUpNotificationEntity) objects[1],
                                    (long) objects[2], (long) objects[3]);
                        }
                        model.recycleObjectArray(objects);
                    }
                }   break;
                // Charm-reward arrays hold sender, reward list, charmRewardLevel (a boxed
                // Integer), roomId (a boxed Long) and levelDescription, in the order
                // onReceiveCharmReward fills them. The casts must stay in step with those boxed
                // types.
                case MSG_RECEIVED_CHARM_REWARD:
                    if (subscriber != null) {
                        Object[] objects = (Object[]) msg.obj;
                        if (objects != null && objects.length == 5) {
                            subscriber.onReceivedCharmRewards((BaseUserEntity) objects[0], (List<LevelAndCharmRewardEntity>) objects[1],
                                    (int) objects[2], (long) objects[3], (MultiLanguageString) objects[4]);
                        }
                        model.recycleObjectArray(objects);
                    }   break;
                // Seven boxed Long counts in a fixed order: total, strangers' messages, notices,
                // comments, strangers' requests, fans, announcements.
                // onNotifyOfUnreadChatMessageCountChanged fills them in that order.
                case MSG_RECEIVED_PRIVATE_CHAT_UNREAD_COUNT_CHANGED:
                    if (subscriber != null) {
                        Object[] objects = (Object[]) msg.obj;
                        if (objects != null && objects.length == 7) {
                            subscriber.onReceivedPrivateChatUnreadCountChanged((long) objects[0], (long) objects[1], (long) objects[2],
                                    (long) objects[3], (long) objects[4], (long) objects[5], (long) objects[6]);
                        }
                        model.recycleObjectArray(objects);
                    }   break;
                // Focus gain and loss share one subscriber method and differ only in the boolean.
                case MSG_AUDIO_FOCUS_GAIN:
                    if (subscriber != null) {subscriber.onReceivedAudioFocusChanged(true);}
                    break;
                case MSG_AUDIO_FOCUS_LOSS:
                    if (subscriber != null) {subscriber.onReceivedAudioFocusChanged(false);}
                    break;
                // The audio mode rides in arg1 rather than obj, so no array or boxing is involved.
                case MSG_AUDIO_MODE_CHANGED_DURING_FOCUS_LOSS:
                    if (subscriber != null) {subscriber.onAudioModeChangedDuringAudioFocusLoss(msg.arg1);}
                    break;
                case MSG_RECEIVED_SYSTEM_SETTINGS:
                    if (subscriber != null) {subscriber.onReceivedSystemSettings((SystemSettingsMessage) msg.obj);}
                    break;
                // The gift cases below recycle the array whether or not a gifts subscriber is set,
                // because that null check sits in the same condition as the length check.
                case MSG_RECEIVED_AUTO_SEND_GIFT_INSERTED: {
                    Object[] objects = (Object[]) msg.obj;
                    if (objects != null && objects.length == 3 && roomGiftsSubscriber != null) {
                        roomGiftsSubscriber.onReceivedAutoSendGiftInserted((ImagePresentEntity) objects[0], (int) objects[1], (int) objects[2]);
                    }
                    model.recycleObjectArray(objects);
                }   break;
                // Posted from the observable's onIndexUpdate, which also calls the subscriber
                // directly with true. This main-thread copy passes false, so the two deliveries
                // differ only in that last flag.
                case MSG_RECEIVED_AUTO_SEND_GIFT_UPDATED: {
                    Object[] objects = (Object[]) msg.obj;
                    if (objects != null && objects.length == 3 && roomGiftsSubscriber != null) {
                        roomGiftsSubscriber.onReceivedAutoSendGiftUpdated((ImagePresentEntity) objects[0], (int) objects[1], (int) objects[2], false);
                    }
                    model.recycleObjectArray(objects);
                }   break;
                // Completion arrays hold the finished element and its index, from
                // onIndexCompleted.
                case MSG_RECEIVED_AUTO_SEND_GIFT_COMPLETED: {
                    Object[] objects = (Object[]) msg.obj;
                    if (objects != null && objects.length == 2 && roomGiftsSubscriber != null) {
                        roomGiftsSubscriber.onReceivedAutoSendGiftCompleted((ImagePresentEntity) objects[0], (int) objects[1]);
                    }
                    model.recycleObjectArray(objects);
                }   break;
                // The removed index arrives boxed in msg.obj. MSG_RECEIVED_GIFT_TRACK_DELETE
                // passes its index the same way.
                case MSG_RECEIVED_AUTO_SEND_GIFT_REMOVED:
                    if (roomGiftsSubscriber != null) {roomGiftsSubscriber.onReceivedAutoSendGiftRemoved((int) msg.obj);}
                    break;
                case MSG_RECEIVED_AUTO_SEND_GIFT_CLEARED:
                    if (roomGiftsSubscriber != null) {roomGiftsSubscriber.onReceivedAutoSendGiftCleared();}
                    break;
                // Insert and replace share one seven-slot layout: index, sender, gift, count,
                // hits, level, combo. The display-track subscriber in subscribeRoomGifts fills it.
                case MSG_RECEIVED_GIFT_TRACK_INSERT: {
                    Object[] objects = (Object[]) msg.obj;
                    if (objects != null && objects.length == 7 && roomGiftsSubscriber != null) {
                        roomGiftsSubscriber.onReceivedInsertGiftMessage((int) objects[0], (BaseUserEntity) objects[1],
                                (SketchyPresentEntity) objects[2], (int) objects[3], (int) objects[4], (int) objects[5], (int) objects[6]);
                    }
                    model.recycleObjectArray(objects);
                }   break;
                // Update arrays leave out sender and gift and carry only index, count, hits, level
                // and combo.
                case MSG_RECEIVED_GIFT_TRACK_UPDATE: {
                    Object[] objects = (Object[]) msg.obj;
                    if (objects != null && objects.length == 5 && roomGiftsSubscriber != null) {
                        roomGiftsSubscriber.onReceivedUpdateGiftMessage((int) objects[0], (int) objects[1], (int) objects[2],
                                (int) objects[3], (int) objects[4]);
                    }
                    model.recycleObjectArray(objects);
                }   break;
                case MSG_RECEIVED_GIFT_TRACK_REPLACE: {
                    Object[] objects = (Object[]) msg.obj;
                    if (objects != null && objects.length == 7 && roomGiftsSubscriber != null) {
                        roomGiftsSubscriber.onReceivedReplaceGiftMessage((int) objects[0], (BaseUserEntity) objects[1],
                                (SketchyPresentEntity) objects[2], (int) objects[3], (int) objects[4], (int) objects[5], (int) objects[6]);
                    }
                    model.recycleObjectArray(objects);
                }   break;
                case MSG_RECEIVED_GIFT_TRACK_DELETE:
                    if (roomGiftsSubscriber != null) {roomGiftsSubscriber.onReceivedDeleteGiftMessage((int) msg.obj);}
                    break;
                // Codes without a case here are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * Runs the Runnables queued by requestPostRunnable on the main looper. It keeps its own weak
     * model reference and skips the Runnable once the model has been collected. A message whose
     * obj is not a Runnable does nothing.
     */
    private static class RunnableHandler<RoomEntity, SendGiftTag> extends Handler {
        private final WeakReference<AbsRoomModel<RoomEntity, SendGiftTag>> mModelRef;

        private RunnableHandler(AbsRoomModel<RoomEntity, SendGiftTag> model) {
            super(Looper.getMainLooper());
            mModelRef = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            AbsRoomModel<RoomEntity, SendGiftTag> model = mModelRef.get();
            if (model != null) {
                Object obj = msg.obj;
                if (obj instanceof Runnable) {((Runnable) obj).run();}
            }
        }
    }

    /**
     * The handle returned by subscribe. It holds the subscriber and the model weakly, so it keeps
     * neither alive, and it counts as unsubscribed once either has been collected.
     */
    private static class RoomModelSubscriptionImpl<RoomEntity, SendGiftTag> implements AbsRoomContract.RoomModelSubscription {
        private final WeakReference<IRoomModelSubscriber>               subscriberRef;
        private final WeakReference<AbsRoomModel<RoomEntity, SendGiftTag>> modelRef;

        private RoomModelSubscriptionImpl(AbsRoomModel<RoomEntity, SendGiftTag> model, IRoomModelSubscriber subscriber) {
            this.subscriberRef  = new WeakReference<>(subscriber);
            this.modelRef       = new WeakReference<>(model);
        }


        @Override
        public boolean isUnsubscribed() {
            boolean isUnsubscribed = true;
            IRoomModelSubscriber subscriber = subscriberRef.get();
            if (subscriber == null) {
                return isUnsubscribed;
            }
            AbsRoomModel<RoomEntity, SendGiftTag> model = modelRef.get();
            if (model == null) {
                return isUnsubscribed;
            }
            // The handle also reports unsubscribed once a later subscribe call has replaced the
            // model's subscriber, because only identity with mSubscriber counts.
            return model.mSubscriber == subscriber ? false : isUnsubscribed;
        }

        @Override
        public void unsubscribe() {
            IRoomModelSubscriber subscriber = subscriberRef.get();
            if (subscriber != null) {
                AbsRoomModel<RoomEntity, SendGiftTag> model = modelRef.get();
                // mSubscriber is cleared only if it is still this handle's subscriber, so an old
                // handle cannot detach a newer one. After subscribe(A) returns h1 and subscribe(B)
                // returns h2, calling h1.unsubscribe() leaves B attached.
                if (model != null && model.mSubscriber == subscriber) {
                    model.mSubscriber = null;
                }
            }
            // Both references are cleared in every case, so any later isUnsubscribed call on this
            // handle returns true.
            subscriberRef.clear();
            modelRef.clear();
        }
    }

    /**
     * The delay onIMConnecting passes along with MSG_CONNECT_IM_GROUP_INTERCEPTED: 60 * 1000 =
     * 60,000 ms.
     */
    private static final long           IM_CONNECT_WAIT_TIME    = 60 * 1000;

    /**
     * Carries the coded messages. init gives it a new InnerHandler through initial, reset calls
     * clear, and release calls release.
     */
    private final MessageSender         mMessageSender          = new MessageSender();
    /**
     * Supplies the auto-send gift intervals: the default, and the next interval one step down or
     * up. The code treats a non-positive result as no further step.
     */
    private final RoomConfig.NoneStaticUtils           mUtils                  = new RoomConfig.NoneStaticUtils();
    /**
     * Final and set in the instance initializer, so it exists for the model's whole life, unlike
     * the pools and mMessageSender's handler, which depend on init.
     */
    private final RunnableHandler<RoomEntity, SendGiftTag>  mRunnableHandler;

    private RoomManager                 mRoomManager;
    /**
     * The single presenter-level subscriber. subscribe overwrites it, release nulls it, and
     * InnerHandler and several direct callbacks read it at call time.
     */
    private IRoomModelSubscriber        mSubscriber;
    private Subscription                mRoomBaseSubscription;
    private Subscription                mChatMessagesSubscription;
    private Subscription                mChatResponseSubscription;
    private Subscription                mRoomAnimationSubscription;
    private Subscription                mAudioServiceSubscription;
    private Subscription                mGiftMessagesSubscription;
    private Subscription                mHeadsetStateSubscription;

    /**
     * One pool for each array length from 2 to 7. They are created in init and released and nulled
     * in release, so outside that window getObjectArray falls back to plain allocation.
     */
    private ObjectArrayRecyclePool      mLength7RecyclePool;
    private ObjectArrayRecyclePool      mLength6RecyclePool;
    private ObjectArrayRecyclePool      mLength5RecyclePool;
    private ObjectArrayRecyclePool      mLength4RecyclePool;
    private ObjectArrayRecyclePool      mLength3RecyclePool;
    private ObjectArrayRecyclePool      mLength2RecyclePool;

    /**
     * Set only by subscribeChatMessages and subscribeChatResponse when given a non-null
     * subscriber, and nulled by the matching unsubscribe calls.
     */
    private ChatMessagesSubscriber      mChatMessagesSubscriber;
    private ChatResponseSubscriber      mChatResponseSubscriber;
    /**
     * The auto-send gift engine. subscribeRoomGifts creates it and unsubscribeRoomGifts releases
     * it, and the auto-send request methods check it for null first.
     */
    private GoldenMelodySendGiftObservable<SendGiftTag> mSendGiftObservable;
    private RoomGiftsSubscriber<SendGiftTag> mRoomGiftsSubscriber;

    /**
     * Draft chat text and its @-mentions as stored by saveChatText, kept until the next call
     * overwrites them.
     */
    private SpannableStringBuilder              mSavedChatText;
    private ArrayList<AtUserEntity>           mCurrentlyAtUsers;

    /**
     * Gift-list loaders created lazily by requestGifts, one for grab rooms and one for every other
     * room type, and reused on later calls.
     */
    private GiftsPanelManager                   mNormalRoomGiftModule;
    private GoldenMelodyGrabRoomGiftsListModule mGrabRoomGiftModule;

    {
        mRunnableHandler = new RunnableHandler<>(this);
    }

    /**
     * Reports true when either a wired or a Bluetooth headset is on; the USB and soundPlay flags
     * are not used. It calls the subscriber directly instead of going through mMessageSender, so
     * it runs on whatever thread the headset module calls it from.
     */
    private final TuneController.Headset.HeadsetStatusSubscriber mHeadsetStateSubscriber    = new TuneController.Headset.HeadsetStatusSubscriber() {
        @Override
        public void onHeadsetStatusChanged(boolean wiredHeadsetOn, boolean bluetoothHeadsetOn, boolean usbHeadsetOn, boolean soundPlay) {
            IRoomModelSubscriber subscriber = mSubscriber;
            if (subscriber != null) {
                subscriber.onHeadsetStateChanged(wiredHeadsetOn || bluetoothHeadsetOn);
            }
        }
    };

    /**
     * Null before init and after release, which is why the delegating methods below take a local
     * copy and check it.
     */
    protected final RoomManager     getRoomManager() {
        return mRoomManager;
    }


    /**
     * Called last in init, after the pools, the message handler and the RoomManager subscription
     * are in place. Its return value becomes init's result.
     */
    protected abstract boolean      onInit(Context context, RoomManager roomManager, RoomEntity roomEntity, int openType, int roomType, int singMode, int audioMode);


    /**
     * Called at the end of release, after the RoomManager has been quit, the handlers drained and
     * the pools released.
     */
    protected abstract void         onRelease();


    /**
     * Called at the end of reset, after the room subscription, queued messages, queued Runnables
     * and auto-send tracks have been cleared.
     */
    protected abstract void         onReset();


    /**
     * Builds the batch gift request for requestMultiSendGift; returning null makes
     * requestMultiSendGift do nothing. The callback passed in carries the parsing and the
     * subscriber notifications, so the built request has to use it.
     */
    protected abstract OwnRequest   buildMultiSendGiftRequest(Context context, GoldenMelodyGrabUserEntity userEntity,
                                                              JSONArray sendGiftsArray, SendGiftTag sendGiftTag,
                                                              OwnRequest.OwnRequestCallback<MultiSendGiftsResponseEntity> callback);


    /**
     * Maps a gift tag to the task id string that requestSendLocalFanciedSendGiftMessage hands to
     * the RoomManager.
     */
    protected abstract String       parseSendGiftTag2TaskId(SendGiftTag sendGiftTag);


    /**
     * Returns a pooled array for lengths 2 to 7, and a new one for any other length or when the
     * pools are null before init or after release. For example, getObjectArray(8), or any call
     * after release, allocates new Object[n]. The callers in this class fill every slot, so stale
     * values in a reused array are overwritten.
     */
    protected final Object[]        getObjectArray(int objectsLength) {
        ObjectArrayRecyclePool recyclePool = null;
        switch (objectsLength) {
            case 7:
                recyclePool = mLength7RecyclePool;
                break;
            case 6:
                recyclePool = mLength6RecyclePool;
                break;
            case 5:
                recyclePool = mLength5RecyclePool;
                break;
            case 4:
                recyclePool = mLength4RecyclePool;
                break;
            case 3:
                recyclePool = mLength3RecyclePool;
                break;
            case 2:
                recyclePool = mLength2RecyclePool;
                break;
        }
        return recyclePool == null ? new Object[objectsLength] : recyclePool.provide();
    }


    /**
     * Mirror of getObjectArray: the array goes back to the pool for its length. Arrays of any
     * other length, and arrays arriving after release, are dropped. A recycled array must not be
     * read again, since a later getObjectArray call may hand it out and refill it.
     */
    protected final void            recycleObjectArray(Object[] objects) {
        if (objects == null) {return;}
        ObjectArrayRecyclePool recyclePool = null;
        switch (objects.length) {
            case 7:
                recyclePool = mLength7RecyclePool;
                break;
            case 6:
                recyclePool = mLength6RecyclePool;
                break;
            case 5:
                recyclePool = mLength5RecyclePool;
                break;
            case 4:
                recyclePool = mLength4RecyclePool;
                break;
            case 3:
                recyclePool = mLength3RecyclePool;
                break;
            case 2:
                recyclePool = mLength2RecyclePool;
                break;
        }
        if (recyclePool != null) {recyclePool.recycle(objects);}
    }

    /**
     * Replaces any previous subscriber. The returned handle tracks this particular subscriber, so
     * unsubscribing through it cannot remove a later one.
     */
    @Override
    public final AbsRoomContract.RoomModelSubscription  subscribe(IRoomModelSubscriber subscriber) {
        mSubscriber = subscriber;
        return new RoomModelSubscriptionImpl<>(this, subscriber);
    }

    /**
     * The order matters. The pools exist before InnerHandler can recycle arrays, mMessageSender
     * has its handler before the room subscription can deliver events, and onInit runs last with a
     * ready RoomManager.
     */
    @Override
    public final boolean            init(Context context, RoomEntity roomEntity, int openType, int roomType, int singMode, int audioMode) {
        mLength7RecyclePool = new ObjectArrayRecyclePool(7);
        mLength6RecyclePool = new ObjectArrayRecyclePool(6);
        mLength5RecyclePool = new ObjectArrayRecyclePool(5);
        mLength4RecyclePool = new ObjectArrayRecyclePool(4);
        mLength3RecyclePool = new ObjectArrayRecyclePool(3);
        mLength2RecyclePool = new ObjectArrayRecyclePool(2);

        mMessageSender.initial(new InnerHandler<>(this));
        RoomManager roomManager = RoomManager.createInstance();
        mRoomManager = roomManager;
        // Paired with removeReferenceCount(this) in release.
        roomManager.addReferenceCount(this);
        mRoomBaseSubscription = roomManager.subscribeRoomMessages(this);
        return onInit(context, roomManager, roomEntity, openType, roomType, singMode, audioMode);
    }


    /**
     * Detaches from room messages and discards queued messages, queued Runnables and auto-send
     * tracks. Unlike release, it keeps mRoomManager, the pools and mSubscriber.
     */
    @Override
    public final void               reset() {
        if (mRoomBaseSubscription != null) {
            mRoomBaseSubscription.unsubscribe();
            mRoomBaseSubscription = null;
        }
        RoomManager roomManager = mRoomManager;
        if (roomManager != null) {roomManager.reset(true);}
        mMessageSender.clear();
        mRunnableHandler.removeCallbacksAndMessages(null);
        GoldenMelodySendGiftObservable<SendGiftTag> sendGiftObservable = mSendGiftObservable;
        if (sendGiftObservable != null) {sendGiftObservable.reset();}
        onReset();
    }

    /**
     * Clears mSubscriber first, so any message InnerHandler still handles finds no main
     * subscriber. keepOperating is inverted for quit: release(true) calls quit(false).
     */
    @Override
    public final void               release(boolean keepOperating) {
        mSubscriber = null;
        if (mRoomBaseSubscription != null) {
            mRoomBaseSubscription.unsubscribe();
            mRoomBaseSubscription = null;
        }
        RoomManager roomManager = mRoomManager;
        if (roomManager != null) {
            roomManager.removeReferenceCount(this);
            roomManager.quit(!keepOperating);
            mRoomManager = null;
        }
        mMessageSender.release();
        mRunnableHandler.removeCallbacksAndMessages(null);

        // The pools are released and nulled after the handlers are drained. From then on
        // getObjectArray allocates and recycleObjectArray drops arrays.
        if (mLength7RecyclePool != null) {
            mLength7RecyclePool.release();
            mLength7RecyclePool = null;
        }
        if (mLength6RecyclePool != null) {
            mLength6RecyclePool.release();
            mLength6RecyclePool = null;
        }
        if (mLength5RecyclePool != null) {
            mLength5RecyclePool.release();
            mLength5RecyclePool = null;
        }
        if (mLength4RecyclePool != null) {
            mLength4RecyclePool.release();
            mLength4RecyclePool = null;
        }
        if (mLength3RecyclePool != null) {
            mLength3RecyclePool.release();
            mLength3RecyclePool = null;
        }
        if (mLength2RecyclePool != null) {
            mLength2RecyclePool.release();
            mLength2RecyclePool = null;
        }
        onRelease();
    }

    @Override
    public void                     connectIMGroup() {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {roomManager.join();}
    }

    @Override
    public void                     limiterRemoval() {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {roomManager.limiterRemoval();}
    }

    @Override
    public void                     checkAudioFocus() {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {roomManager.checkAudioFocus();}
    }

    /**
     * Any earlier headset subscription is removed first, so repeated calls leave only one listener
     * attached.
     */
    @Override
    public void                     subscribeHeadsetStateChangedMessages() {
        unsubscribeHeadsetStateChangedMessages();
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {
            mHeadsetStateSubscription = roomManager.getTuneParametersModule().headset()
                    .subscribeHeadsetStatus(mHeadsetStateSubscriber, false);
        }
    }

    @Override
    public void                     unsubscribeHeadsetStateChangedMessages() {
        // The field is nulled even when the subscription already reports itself unsubscribed.
        if(mHeadsetStateSubscription != null && !mHeadsetStateSubscription.isUnsubscribed()){
            mHeadsetStateSubscription.unsubscribe();
        }
        mHeadsetStateSubscription = null;
    }

    /**
     * Clears any earlier chat subscription first. History, new messages and the first @-me index
     * are coded for InnerHandler. Barrage messages call the subscriber directly on the delivering
     * thread with true, and broadcast chat callbacks are ignored.
     */
    @Override
    public void                     subscribeChatMessages(ChatMessagesSubscriber subscriber, boolean enableBarrage) {
        unsubscribeChatMessages();
        RoomManager roomManager = getRoomManager();
        if (roomManager != null && subscriber != null) {
            mChatMessagesSubscriber = subscriber;
            mChatMessagesSubscription = roomManager.subscribeChatMessages(enableBarrage, new ChatMessagesManager.ChatMessagesSubscriber() {
                @Override
                public void onReceivedHistoryGroupChatMessages(List<AbsRoomChatMessage> messages) {
                    mMessageSender.s(MSG_RECEIVED_CHAT_HISTORY, messages);
                }

                @Override
                public void onReceivedNewGroupChatMessage(AbsRoomChatMessage message) {
                    mMessageSender.s(MSG_RECEIVED_CHAT_MESSAGE, message);
                }

                @Override
                public void onReceivedBarrageMessage(AbsRoomChatMessage message) {
                    // Reads mChatMessagesSubscriber at call time, so barrages stop as soon as
                    // unsubscribeChatMessages nulls it.
                    AbsRoomContract.IRoomModel.ChatMessagesSubscriber subscriber = mChatMessagesSubscriber;
                    if (subscriber != null) {subscriber.onReceivedBarrageMessage(message, true);}
                }

                @Override
                public void onReceivedFirstAtMeIndexChanged(int firstAtMeIndex) {
                    mMessageSender.s(MSG_RECEIVED_CHAT_AT_ME_INDEX_CHANGED, firstAtMeIndex);
                }

                @Override
                public void onReceivedHistoryBroadcastChatMessages(List<AbsRoomChatMessage> messages) {}

                @Override
                public void onReceivedNewBroadcastChatMessage(AbsRoomChatMessage message) {}
            });
        }
    }

    @Override
    public void                     unsubscribeChatMessages() {
        // The subscriber is nulled before the subscription is checked, so InnerHandler drops chat
        // messages that are already queued.
        mChatMessagesSubscriber = null;
        if (mChatMessagesSubscription != null && !mChatMessagesSubscription.isUnsubscribed()) {
            mChatMessagesSubscription.unsubscribe();
            mChatMessagesSubscription = null;
        }
    }

    /**
     * A null subscriber or a missing RoomManager leaves the current response subscriber and
     * subscription unchanged.
     */
    @Override
    public void                     subscribeChatResponse(ChatResponseSubscriber subscriber) {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null && subscriber != null) {
            mChatResponseSubscriber = subscriber;
            mChatResponseSubscription = roomManager.subscribeChatMessagesResponse(new ChatMessagesManager.ChatMessagesResponseSubscriber() {
                @Override
                public void onReceivedChatMessageResponse(AbsRoomChatMessage message) {
                    mMessageSender.s(MSG_RECEIVED_SEND_CHAT_RESPONSE, message);
                }
            });
        }
    }

    @Override
    public void                     unsubscribeChatResponse() {
        // Nulling the subscriber makes InnerHandler drop send responses that are already queued.
        mChatResponseSubscriber = null;
        if (mChatResponseSubscription != null && !mChatResponseSubscription.isUnsubscribed()) {mChatResponseSubscription.unsubscribe();}
        mChatResponseSubscription = null;
    }

    /**
     * Enter-room animations call the main subscriber directly, without InnerHandler, and pass true
     * as the last argument.
     */
    @Override
    public void                     subscribeRoomAnimations() {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {
            mRoomAnimationSubscription = roomManager.subscribeRoomAnimations(new RoomAnimationManager.RoomAnimationSubscriber() {
                @Override
                public void onNextEnterRoomAnim(int nextEnterRoomAnimIndexInRoomVip, BaseUserEntity enterUser) {
                    IRoomModelSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {
                        subscriber.onReceivedEnterRoomMessageWithAnimation(nextEnterRoomAnimIndexInRoomVip, enterUser, true);
                    }
                }
            });
        }
    }

    @Override
    public void                     unsubscribeRoomAnimations() {
        if (mRoomAnimationSubscription != null && !mRoomAnimationSubscription.isUnsubscribed()) {
            mRoomAnimationSubscription.unsubscribe();
            mRoomAnimationSubscription = null;
        }
    }

    /**
     * Unbinds any earlier audio service first, then binds with a connection built from the given
     * server address and name.
     */
    @Override
    public void                     subscribeAudioService(Context context, String serverIP, String serverName) {
        unsubscribeAudioService();
        mAudioServiceSubscription = AudioService.bind(context, new AudioService.AudioServiceConnection(serverIP, serverName));
    }

    @Override
    public void                     unsubscribeAudioService() {
        if (mAudioServiceSubscription != null) {
            mAudioServiceSubscription.unsubscribe();
            mAudioServiceSubscription = null;
        }
    }

    /**
     * Each call builds a new auto-send gift observable and then subscribes to the RoomManager's
     * gift display messages. Multi-send checks, rewards, index updates and remove-timer ticks
     * reach the subscriber directly. Inserts, completions, removals, clears and display-track
     * changes are coded for InnerHandler.
     */
    @Override
    public void                     subscribeRoomGifts(RoomGiftsSubscriber<SendGiftTag> subscriber) {
        mRoomGiftsSubscriber = subscriber;
        {
            // The third argument is RoomConfig's default auto-send interval, the same value
            // requestAutoSendGiftIntervalReset restores.
            GoldenMelodySendGiftObservable<SendGiftTag> giftsObservable = new GoldenMelodySendGiftObservable<>(1, 4000, mUtils.lookAutoSendGiftDefaultInterval(), 1000);
            mSendGiftObservable = giftsObservable;
            giftsObservable.setListener(new GoldenMelodySendGiftObservable.OnMultiSendGiftListener<SendGiftTag>() {
                @Override
                public void onMultiSend(JSONArray sendGiftArray, SendGiftTag sendGiftTag) {
                    RoomGiftsSubscriber<SendGiftTag> roomGiftsSubscriber = mRoomGiftsSubscriber;
                    if (roomGiftsSubscriber != null) {
                        roomGiftsSubscriber.onReceivedMultiSendGiftCheck(sendGiftArray, sendGiftTag, true);
                    }
                }

                @Override
                public void onReceivedMultiSendReward(SendGiftTag sendGiftTag, RewardEntity rewardEntity, long sendTime) {
                    // A null reward is dropped. Otherwise level, multiple, the getKdNum value,
                    // integral and bomb batter are unpacked into the subscriber call.
                    if (rewardEntity == null) {return;}
                    RoomGiftsSubscriber<SendGiftTag> roomGiftsSubscriber = mRoomGiftsSubscriber;
                    if (roomGiftsSubscriber != null) {
                        roomGiftsSubscriber.onReceivedMultiSendGiftReward(sendGiftTag, sendTime, rewardEntity.getLevel(), rewardEntity.getMultiple(),
                                rewardEntity.getKdNum(), rewardEntity.getIntegral(), rewardEntity.getBombBatter(), true);
                    }
                }
            });
            giftsObservable.subscribe(new UpdatableVariationalTrackSubscriber<ImagePresentEntity>() {
                @Override
                public void onIndexUpdate(ImagePresentEntity updatedElement, int newCount, int sendTimes, int changeType) {
                    // The same update goes out twice: once coded for InnerHandler, which calls the
                    // subscriber with false, and once immediately below with true.
                    Object[] objects = getObjectArray(3);
                    objects[0] = updatedElement;
                    objects[1] = newCount;
                    objects[2] = sendTimes;
                    mMessageSender.s(MSG_RECEIVED_AUTO_SEND_GIFT_UPDATED, objects);
                    RoomGiftsSubscriber<SendGiftTag> roomGiftsSubscriber = mRoomGiftsSubscriber;
                    if (roomGiftsSubscriber != null) {
                        roomGiftsSubscriber.onReceivedAutoSendGiftUpdated(updatedElement, newCount, sendTimes, true);
                    }
                }

                @Override
                public void onClear() {
                    // Carries no arguments, so no array is taken from a pool.
                    mMessageSender.s(MSG_RECEIVED_AUTO_SEND_GIFT_CLEARED);
                }

                @Override
                public void onIndexCompleted(ImagePresentEntity completedElement, int index) {
                    Object[] objects = getObjectArray(2);
                    objects[0] = completedElement;
                    objects[1] = index;
                    mMessageSender.s(MSG_RECEIVED_AUTO_SEND_GIFT_COMPLETED, objects);
                }

                @Override
                public void onRemove(int index) {
                    mMessageSender.s(MSG_RECEIVED_AUTO_SEND_GIFT_REMOVED, index);
                }

                @Override
                public void onRemoveRemainTimeMillisUpdated(int index, long removeRemainTimeMillis) {
                    // Remaining-time ticks skip InnerHandler and reach the subscriber directly
                    // with true.
                    RoomGiftsSubscriber<SendGiftTag> roomGiftsSubscriber = mRoomGiftsSubscriber;
                    if (roomGiftsSubscriber != null) {roomGiftsSubscriber.onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(true, index, removeRemainTimeMillis);}
                }

                @Override
                public void onInsert(ImagePresentEntity insertedElement, int index, int sendTimes) {
                    Object[] objects = getObjectArray(3);
                    objects[0] = insertedElement;
                    objects[1] = index;
                    objects[2] = sendTimes;
                    mMessageSender.s(MSG_RECEIVED_AUTO_SEND_GIFT_INSERTED, objects);
                }
            });
        }
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {
            // Maps display-track events onto codes: onInsert and onNextByPrior become
            // MSG_RECEIVED_GIFT_TRACK_INSERT, onNext becomes MSG_RECEIVED_GIFT_TRACK_REPLACE,
            // onUpdate becomes MSG_RECEIVED_GIFT_TRACK_UPDATE, onDelete posts the bare index, and
            // onChange is ignored.
            mGiftMessagesSubscription = roomManager.subscribeGiftMessages(new UpdatedFixedSubscriber<GiftMessagesObservable.GiftMessageInterface>() {
                @Override
                public void onChange(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> updateFixedObservable) {}

                @Override
                public void onNext(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> updateFixedObservable) {
                    GiftMessagesObservable.GiftMessageInterface element = updateFixedObservable.getElement();
                    // An entry without an element is dropped before any array is taken from a
                    // pool.
                    if (element == null) {return;}
                    RewardEntity rewardEntity = element.getReward();
                    // Without a reward, hits, level and combo stay 0. With one, hits comes from
                    // getMultiple, level from getLevel and combo from getBombBatter.
                    int hits = 0;
                    int level = 0;
                    int combo = 0;
                    if (rewardEntity != null) {
                        hits = rewardEntity.getMultiple();
                        level = rewardEntity.getLevel();
                        combo = rewardEntity.getBombBatter();
                    }
                    Object[] objects = getObjectArray(7);
                    // The slot order must match the MSG_RECEIVED_GIFT_TRACK_REPLACE case in
                    // InnerHandler: index, sender, gift, count, hits, level, combo.
                    objects[0] = updateFixedObservable.getIndex();
                    objects[1] = element.getSender();
                    objects[2] = element.getGift();
                    objects[3] = element.getCount();
                    objects[4] = hits;
                    objects[5] = level;
                    objects[6] = combo;
                    mMessageSender.s(MSG_RECEIVED_GIFT_TRACK_REPLACE, objects);
                }

                @Override
                public void onNextByPrior(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> updateFixedObservable) {
                    // Built the same way as onInsert below, but posting an insert instead of the
                    // replace that onNext posts.
                    GiftMessagesObservable.GiftMessageInterface element = updateFixedObservable.getElement();
                    if (element == null) {return;}
                    RewardEntity rewardEntity = element.getReward();
                    int hits = 0;
                    int level = 0;
                    int combo = 0;
                    if (rewardEntity != null) {
                        hits = rewardEntity.getMultiple();
                        level = rewardEntity.getLevel();
                        combo = rewardEntity.getBombBatter();
                    }
                    Object[] objects = getObjectArray(7);
                    objects[0] = updateFixedObservable.getIndex();
                    objects[1] = element.getSender();
                    objects[2] = element.getGift();
                    objects[3] = element.getCount();
                    objects[4] = hits;
                    objects[5] = level;
                    objects[6] = combo;
                    mMessageSender.s(MSG_RECEIVED_GIFT_TRACK_INSERT, objects);
                }

                @Override
                public void onDelete(int index) {
                    mMessageSender.s(MSG_RECEIVED_GIFT_TRACK_DELETE, index);
                }

                @Override
                public void onUpdate(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> updateFixedObservable) {
                    GiftMessagesObservable.GiftMessageInterface element = updateFixedObservable.getElement();
                    if (element == null) {return;}
                    RewardEntity rewardEntity = element.getReward();
                    int hits = 0;
                    int level = 0;
                    int combo = 0;
                    if (rewardEntity != null) {
                        hits = rewardEntity.getMultiple();
                        level = rewardEntity.getLevel();
                        combo = rewardEntity.getBombBatter();
                    }
                    // Uses a five-slot array without sender and gift, to match the
                    // MSG_RECEIVED_GIFT_TRACK_UPDATE case.
                    Object[] objects = getObjectArray(5);
                    objects[0] = updateFixedObservable.getIndex();
                    objects[1] = element.getCount();
                    objects[2] = hits;
                    objects[3] = level;
                    objects[4] = combo;
                    mMessageSender.s(MSG_RECEIVED_GIFT_TRACK_UPDATE, objects);
                }

                @Override
                public void onInsert(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> updateFixedObservable) {
                    GiftMessagesObservable.GiftMessageInterface element = updateFixedObservable.getElement();
                    if (element == null) {return;}
                    RewardEntity rewardEntity = element.getReward();
                    int hits = 0;
                    int level = 0;
                    int combo = 0;
                    if (rewardEntity != null) {
                        hits = rewardEntity.getMultiple();
                        level = rewardEntity.getLevel();
                        combo = rewardEntity.getBombBatter();
                    }
                    Object[] objects = getObjectArray(7);
                    objects[0] = updateFixedObservable.getIndex();
                    objects[1] = element.getSender();
                    objects[2] = element.getGift();
                    objects[3] = element.getCount();
                    objects[4] = hits;
                    objects[5] = level;
                    objects[6] = combo;
                    mMessageSender.s(MSG_RECEIVED_GIFT_TRACK_INSERT, objects);
                }
            });
        }
    }

    /**
     * Fields are nulled before their objects are released, so callbacks fired during release read
     * null for mRoomGiftsSubscriber and mSendGiftObservable.
     */
    @Override
    public void                     unsubscribeRoomGifts() {
        mRoomGiftsSubscriber = null;
        GoldenMelodySendGiftObservable<SendGiftTag> giftsObservable = mSendGiftObservable;
        mSendGiftObservable = null;
        if (giftsObservable != null) {giftsObservable.release();}
        {
            Subscription subscription = mGiftMessagesSubscription;
            mGiftMessagesSubscription = null;
            if (subscription != null) {subscription.unsubscribe();}
        }
    }

    /**
     * This and the next two colour getters return 0 when there is no RoomManager.
     */
    @Override
    public int                      provideCurrentOtherAtHighLightColor() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null ? roomManager.getConfigurationManager().getOtherAtHighLightColor() : 0;
    }

    @Override
    public int                      provideCurrentSelfAtHighLightColor() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null ? roomManager.getConfigurationManager().getSelfAtHighLightColor() : 0;
    }

    @Override
    public int                      provideCurrentMessageHighLightColor() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null ? roomManager.getConfigurationManager().getMessageHighLightColor() : 0;
    }

    /**
     * This and the next two headset and loopback queries return false when there is no
     * RoomManager.
     */
    @Override
    public boolean                  provideIsLoopBackOn() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null && roomManager.getTuneParametersModule().headset().isLoopbackOn();
    }

    @Override
    public boolean                  provideHeadSetConnected() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null && roomManager.getTuneParametersModule().headset().isAnyHeadsetConnected();
    }

    @Override
    public boolean                  provideSupportLoopBackOn() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null && roomManager.isSupportLoopBackOn();
    }

    @Override
    public float                    provideVieDefaultAccompanyVolume() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null ? roomManager.getDefaultVieAccompanyVolume() : 0;
    }

    /**
     * The fallbacks without a RoomManager are an empty string here and RoomTypeEnum.Unknown below.
     * The local system-message builders further down read both.
     */
    @Override
    public String                   provideRoomCurrentId() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null ? roomManager.getConfigurationManager().getRoomId() : "";
    }

    @Override
    public RoomConfig.RoomTypeEnum   provideCurrentRoomType() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null ? roomManager.getConfigurationManager().getRoomType() : RoomConfig.RoomTypeEnum.Unknown;
    }

    /**
     * Returns null without a RoomManager, so callers have to handle null.
     */
    @Override
    public ShowScoreGuideRequirementStatisticsEntity provideRoomStatisticsReachedShowScoreGuideRequirement() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null ? roomManager.getRoomStatisticsModule().provideShowScoreGuideRequirementStatistics() : null;
    }

    /**
     * Stores the references as given, with no copy, so later changes the caller makes to the same
     * builder or list show through.
     */
    @Override
    public void                     saveChatText(SpannableStringBuilder chatText, ArrayList<AtUserEntity> atUsers) {
        mSavedChatText = chatText;
        mCurrentlyAtUsers = atUsers;
    }

    /**
     * Never returns null. An empty builder is created on demand but not stored, so each call
     * without saved text returns a new one.
     */
    @Override
    public SpannableStringBuilder   provideSavedChatText() {
        SpannableStringBuilder text = mSavedChatText;
        if (text == null) {
            text = new SpannableStringBuilder();
        }
        return text;
    }

    /**
     * Returns null when saveChatText has not been called or was given null.
     */
    @Override
    public ArrayList<AtUserEntity> provideCurrentlyAtInfo() {
        return mCurrentlyAtUsers;
    }

    @Override
    public long                     provideLastStickerSendTime() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null ? roomManager.getLastSendStickerTimestamp() : 0;
    }

    @Override
    public void                     clearAtMeIndexes() {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {
            roomManager.getChatMessagesManager().clearAtMeIndexes();
        }
    }

    @Override
    public void                     recontactPrivateChatCounts() {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {
            roomManager.recontactPrivateChatUnreadCounts();
        }
    }

    /**
     * Null Runnables are ignored and negative delays become 0. The code -1 is not read by
     * RunnableHandler, which looks only at obj. reset and release remove Runnables that are still
     * pending.
     */
    @Override
    public void                     requestPostRunnable(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            if (delayMillis < 0) {delayMillis = 0;}
            mRunnableHandler.sendMessageDelayed(Message.obtain(mRunnableHandler, -1, runnable), delayMillis);
        }
    }

    /**
     * Sends whatever saveChatText last stored; either the text or the @-list may be null.
     */
    @Override
    public void                     requestSendSavedChatMessage() {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {
            roomManager.modifyTextChatMessage(mSavedChatText, mCurrentlyAtUsers);
        }
    }

    /**
     * Plain text is sent with a null @-user list.
     */
    @Override
    public void                     requestSendChatMessage(String content) {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {
            roomManager.modifyTextChatMessage(content, null);
        }
    }

    @Override
    public void                     requestSendStickerMessage(int stickerIndex, TextureInfo textureInfo) {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {
            roomManager.modifyStickerChatMessage(stickerIndex, textureInfo);
        }
    }

    @Override
    public void                     requestResendMessage(AbsRoomChatMessage message) {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {
            roomManager.resendMessage(message);
        }
    }

    @Override
    public void                     requestChangeBarrageInterval(long interval) {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {roomManager.getChatMessagesManager().changeBarrageInterval(interval);}
    }

    /**
     * Both shorter overloads pass null for the missing @-users and sender and go through the
     * five-argument version.
     */
    @Override
    public void                     requestBuildLocalAllPageSystemChatMessage(int type, CharSequence content, long timestamp) {
        requestBuildLocalAllPageSystemChatMessage(type, content, timestamp, null, null);
    }

    @Override
    public void                     requestBuildLocalAllPageSystemChatMessage(int type, CharSequence content, long timestamp, BaseUserEntity sender) {
        requestBuildLocalAllPageSystemChatMessage(type, content, timestamp, null, sender);
    }

    /**
     * Builds and processes the message on a background Task and reads the RoomManager again there,
     * so if release has run by then nothing happens. This variant passes true, true to
     * processGroupTextChatMessage; the chat-page and barrage-page variants below pass true, false
     * and false, true.
     */
    @Override
    public void                    requestBuildLocalAllPageSystemChatMessage(int type, CharSequence content, long timestamp,
                                                                             List<AtUserEntity> atUserEntities, BaseUserEntity sender) {
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                RoomManager roomManager = getRoomManager();
                if (roomManager != null) {
                    MemberChatMessage.Builder builder = new MemberChatMessage.Builder(provideRoomCurrentId(), null,
                            provideCurrentRoomType().type, timestamp, content, type);
                    // A null @-user list or sender leaves the builder's defaults in place.
                    if (atUserEntities != null) {builder.setAtInfo(atUserEntities);}
                    if (sender != null) {builder.setSender(sender);}
                    MemberChatMessage message = builder.build();
                    roomManager.getChatMessagesManager().processGroupTextChatMessage(message, true, true);
                }
            }
        }).postToBackground();
    }

    @Override
    public void                     requestBuildLocalChatPageSystemChatMessage(int type, CharSequence content, long timestamp) {
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                RoomManager roomManager = getRoomManager();
                if (roomManager != null) {
                    MemberChatMessage message = new MemberChatMessage.Builder(provideRoomCurrentId(), null,
                            provideCurrentRoomType().type, timestamp, content, type).build();
                    roomManager.getChatMessagesManager().processGroupTextChatMessage(message, true, false);
                }
            }
        }).postToBackground();
    }

    @Override
    public void                     requestBuildLocalBarragePageSystemChatMessage(int type, CharSequence content, long timestamp) {
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                RoomManager roomManager = getRoomManager();
                if (roomManager != null) {
                    MemberChatMessage message = new MemberChatMessage.Builder(provideRoomCurrentId(), null,
                            provideCurrentRoomType().type, timestamp, content, type).build();
                    roomManager.getChatMessagesManager().processGroupTextChatMessage(message, false, true);
                }
            }
        }).postToBackground();
    }

    /**
     * Delegates to the RoomManager on the calling thread, unlike the background builders above.
     */
    @Override
    public void                     requestSendIMGroupMemberLocalSysMessage(String sysPrefix, String sysPostfix, long timestamp) {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {roomManager.modifyMemberLocalSysMessage(sysPrefix, sysPostfix, timestamp);}
    }

    @Override
    public void                     requestSendIMGroupRoomCommonMessage(int type, String content, MultiLanguageString multiLanguageContent) {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {
            roomManager.modifyRoomCommonMessage(type, content, multiLanguageContent);
        }
    }

    @Override
    public void                     requestOpenBarrages() {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {roomManager.getChatMessagesManager().openBarrage();}
    }

    @Override
    public void                     requestCloseBarrages() {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {roomManager.getChatMessagesManager().closeBarrage();}
    }

    @Override
    public boolean                  provideIsCareBarrages() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null && roomManager.getChatMessagesManager().isCareBarrages();
    }

    /**
     * The server switch and the local switch are set through separate chat-manager calls with the
     * same parameters; provideIsCareStickers reads the chat manager's result.
     */
    @Override
    public void                     setStickerServerSwitch(boolean switchOn, int sendInterval, long switchTimestamp) {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {roomManager.getChatMessagesManager().setStickerServerSwitch(switchOn, sendInterval, switchTimestamp);}
    }

    @Override
    public void                     setStickerLocalSwitch(boolean switchOn, int sendInterval, long switchTimestamp) {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {roomManager.getChatMessagesManager().setStickerLocalSwitch(switchOn, sendInterval, switchTimestamp);}
    }

    @Override
    public boolean                  provideIsCareStickers() {
        RoomManager roomManager = getRoomManager();
        return roomManager != null && roomManager.getChatMessagesManager().isCareStickers();
    }

    @Override
    public void                     requestClearChatHistories() {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {roomManager.getChatMessagesManager().clearChatHistories();}
    }

    @Override
    public void                     requestToggleLoopBack(boolean on, boolean force) {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {roomManager.getTuneParametersModule().headset().toggleLoopback(on, force);}
    }

    /**
     * The local shadows the field so the null check and the call use a single read. The price is 0
     * when there is no observable.
     */
    @Override
    public long                     providePreGiftPrice(int giftId) {
        GoldenMelodySendGiftObservable<SendGiftTag> mSendGiftObservable = this.mSendGiftObservable;
        return mSendGiftObservable == null
                ? 0
                : mSendGiftObservable.getGiftPrice(giftId);
    }

    /**
     * Restores the default interval and reports (true, false). Down reports (stillDown, true) and
     * Up reports (true, stillUp), so the first flag follows the downward direction and the second
     * the upward one.
     */
    @Override
    public void                     requestAutoSendGiftIntervalReset() {
        GoldenMelodySendGiftObservable<SendGiftTag> giftsObservable = mSendGiftObservable;
        if (giftsObservable != null) {
            giftsObservable.changeUpdateInterval(mUtils.lookAutoSendGiftDefaultInterval());
            RoomGiftsSubscriber<SendGiftTag> subscriber = mRoomGiftsSubscriber;
            if (subscriber != null) {subscriber.onReceivedAutoSendGiftSpeedStatusChanged(true, false);}
        }
    }

    /**
     * Steps the interval down only when the step is positive, then looks one step further to
     * report whether another step down exists. Suppose the lookup maps 1000 to 500 and 500 to 0: a
     * call at 1000 sets 500 and reports false. If the first step is not positive, the interval
     * stays and the second lookup uses that non-positive value.
     */
    @Override
    public final void               requestAutoSendGiftIntervalDown() {
        GoldenMelodySendGiftObservable<SendGiftTag> giftsObservable = mSendGiftObservable;
        if (giftsObservable != null) {
            long currentInterval = giftsObservable.getCurrentUpdateInterval();
            currentInterval = mUtils.lookAutoSendGiftDownedInterval(currentInterval);
            if (currentInterval > 0) {
                giftsObservable.changeUpdateInterval(currentInterval);
            }
            boolean accessible = mUtils.lookAutoSendGiftDownedInterval(currentInterval) > 0;
            RoomGiftsSubscriber<SendGiftTag> subscriber = mRoomGiftsSubscriber;
            if (subscriber != null) {subscriber.onReceivedAutoSendGiftSpeedStatusChanged(accessible, true);}
        }
    }

    /**
     * Mirror of the downward step: the interval changes only on a positive result, and the second
     * flag tells whether a further upward step exists.
     */
    @Override
    public final void               requestAutoSendGiftIntervalUp() {
        GoldenMelodySendGiftObservable<SendGiftTag> giftsObservable = mSendGiftObservable;
        if (giftsObservable != null) {
            long currentInterval = giftsObservable.getCurrentUpdateInterval();
            currentInterval = mUtils.lookAutoSendGiftUppedInterval(currentInterval);
            if (currentInterval > 0) {
                giftsObservable.changeUpdateInterval(currentInterval);
            }
            boolean accessible = mUtils.lookAutoSendGiftUppedInterval(currentInterval) > 0;
            RoomGiftsSubscriber<SendGiftTag> subscriber = mRoomGiftsSubscriber;
            if (subscriber != null) {subscriber.onReceivedAutoSendGiftSpeedStatusChanged(true, accessible);}
        }
    }

    /**
     * Feeds a gift into the auto-send tracks. It is ignored before subscribeRoomGifts and after
     * unsubscribeRoomGifts.
     */
    @Override
    public void                     requestUpdateGiftAutoSendTracks(ImagePresentEntity entity) {
        GoldenMelodySendGiftObservable<SendGiftTag> giftsObservable = mSendGiftObservable;
        if (giftsObservable != null) {
            giftsObservable.next(entity);
        }
    }

    @Override
    public void                     requestStartGiftAutoSend(int giftId, int count) {
        GoldenMelodySendGiftObservable<SendGiftTag> giftsObservable = mSendGiftObservable;
        if (giftsObservable != null) {
            giftsObservable.updateTrackCount(giftId, count);
        }
    }

    /**
     * Performs the same observable reset that reset() does, without touching the RoomManager.
     */
    @Override
    public void                     requestClearGiftAutoSendTracks() {
        GoldenMelodySendGiftObservable<SendGiftTag> giftsObservable = mSendGiftObservable;
        if (giftsObservable != null) {giftsObservable.reset();}
    }

    /**
     * Stops every track, then stores the tag as the observable's current mic task.
     */
    @Override
    public void                     requestStopAnyGiftAutoSend(SendGiftTag giftTag) {
        GoldenMelodySendGiftObservable<SendGiftTag> giftsObservable = mSendGiftObservable;
        if (giftsObservable != null) {
            giftsObservable.stopTracks();
            giftsObservable.setCurrentMicTaskId(giftTag);
        }
    }

    @Override
    public void                     requestCompleteAnyGiftAutoSend() {
        GoldenMelodySendGiftObservable<SendGiftTag> giftsObservable = mSendGiftObservable;
        if (giftsObservable != null) {giftsObservable.complete();}
    }

    @Override
    public void                     requestStopGiftAutoSend(int giftId) {
        GoldenMelodySendGiftObservable<SendGiftTag> giftsObservable = mSendGiftObservable;
        if (giftsObservable != null) {giftsObservable.stopTrack(giftId);}
    }

    /**
     * All three arguments are required. When multiSend returns true, the gift's pending own reward
     * is polled and a local gift message is produced in SEND_LEAD_MIC mode, timed by
     * TimeFormat.getServerTimeMillisByLocal. When it returns false, no local message is produced.
     */
    @Override
    public void                     requestSendGift(ImagePresentEntity gift, BaseUserEntity receiver, SendGiftTag sendGiftTag) {
        if (gift == null || receiver == null || sendGiftTag == null) {return;}
        GoldenMelodySendGiftObservable<SendGiftTag> giftsObservable = mSendGiftObservable;
        if (giftsObservable == null) {return;}
        if (giftsObservable.multiSend(gift, sendGiftTag)) {
            RewardEntity rewardEntity = giftsObservable.pollOwnReward(gift.getGiftId());
            long sendTime = TimeFormat.getServerTimeMillisByLocal();
            requestSendLocalFanciedSendGiftMessage(receiver, sendGiftTag, gift, rewardEntity, RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC, sendTime);
        }
    }

    @Override
    public void                     requestResendGift(int index, BaseUserEntity receiver, SendGiftTag sendGiftTag) {
        if (receiver == null || sendGiftTag == null) {return;}
        GoldenMelodySendGiftObservable<SendGiftTag> giftsObservable = mSendGiftObservable;
        if (giftsObservable == null) {return;}
        ImagePresentEntity gift = giftsObservable.getElement(index);
        if (gift == null) {return;}
        // Runs before multiSend, so the element's remove time is updated even when the send does
        // not go ahead.
        giftsObservable.updateRemoveTime(gift);
        if (giftsObservable.multiSend(gift, sendGiftTag)) {
            RewardEntity rewardEntity = giftsObservable.pollOwnReward(gift.getGiftId());
            long sendTime = TimeFormat.getServerTimeMillisByLocal();
            requestSendLocalFanciedSendGiftMessage(receiver, sendGiftTag, gift, rewardEntity, RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC, sendTime);
        }
    }

    /**
     * Clears the display tracks held by the RoomManager's gift manager, which are separate from
     * the auto-send tracks in mSendGiftObservable.
     */
    @Override
    public void                     requestClearGiftDisplayTracks() {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {roomManager.getGiftManager().reset();}
    }

    /**
     * The subclass builds the request around this callback. onParseData, not the success callback,
     * syncs the observable's hits and rewards and the room's multi-send message.
     */
    @Override
    public void                     requestMultiSendGift(Context context, GoldenMelodyGrabUserEntity grabUserEntity, JSONArray sendGiftArrays, SendGiftTag sendGiftTag) {
        OwnRequest ownRequest = buildMultiSendGiftRequest(context, grabUserEntity, sendGiftArrays, sendGiftTag, new OwnRequest.OwnRequestCallback<MultiSendGiftsResponseEntity>() {
            @Override
            protected void onRequestSuccess(MultiSendGiftsResponseEntity multiSendGiftsResponseEntity) {
                RoomGiftsSubscriber<SendGiftTag> subscriber = mRoomGiftsSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestMultiSendGiftSucceed(multiSendGiftsResponseEntity.getRestoreKdNum(),
                            multiSendGiftsResponseEntity.getIntegral(), sendGiftTag, multiSendGiftsResponseEntity.getGifts());
                }
            }
            @Override
            protected void onRequestFailed(int code, String message) {
                RoomGiftsSubscriber<SendGiftTag> subscriber = mRoomGiftsSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestMultiSendGiftFailed(sendGiftTag, code, message);
                }
            }
            @Override
            protected MultiSendGiftsResponseEntity onParseData(JSONObject jsonObject) {
                // A null body yields null without touching the observable.
                if (jsonObject == null) {return null;}
                MultiSendGiftsResponseEntity multiSendEntity = new MultiSendGiftsResponseEntity(grabUserEntity.getUserId(), jsonObject);
                String taskId = multiSendEntity.getTaskId();
                GoldenMelodySendGiftObservable<SendGiftTag> giftsObservable = mSendGiftObservable;
                if (giftsObservable != null) {
                    // The room message is changed only while the observable exists; after
                    // unsubscribeRoomGifts, parsing just returns the entity.
                    giftsObservable.syncGiftsLastHitsAndOfferOwnRewards(taskId, multiSendEntity);
                    RoomManager roomManager = getRoomManager();
                    if (roomManager != null) {roomManager.modifyMultiSendGiftMessage(multiSendEntity);}
                }
                return multiSendEntity;
            }
        });
        if (ownRequest != null) {
            ownRequest.enqueue();
        }
    }

    /**
     * Grab rooms use the grab gift-list module, and every other type, including null, uses
     * GiftsPanelManager. The list goes to the current gifts subscriber, or nowhere if none is set.
     */
    @Override
    public void                     requestGifts(Context context, boolean checkUpdate, RoomConfig.RoomTypeEnum roomType) {
        if (roomType == RoomConfig.RoomTypeEnum.Grab) {
            if (mGrabRoomGiftModule == null) {
                mGrabRoomGiftModule = new GoldenMelodyGrabRoomGiftsListModule();
            }
            mGrabRoomGiftModule.provideGifts(context, checkUpdate, new GoldenMelodyGrabRoomGiftsListModule.GiftsCallback() {
                @Override
                public void onReceivedGifts(List<ImagePresentEntity> gifts) {
                    RoomGiftsSubscriber<SendGiftTag> subscriber = mRoomGiftsSubscriber;
                    if (subscriber != null) {
                        subscriber.onReceivedGiftsList(gifts);
                    }
                }
            });
        } else {
            if (mNormalRoomGiftModule == null) {
                mNormalRoomGiftModule = new GiftsPanelManager();
            }
            mNormalRoomGiftModule.provideGifts(context, checkUpdate, new GiftsPanelManager.GiftsCallback() {
                @Override
                public void onReceivedGifts(List<ImagePresentEntity> gifts) {
                    RoomGiftsSubscriber<SendGiftTag> subscriber = mRoomGiftsSubscriber;
                    if (subscriber != null) {
                        subscriber.onReceivedGiftsList(gifts);
                    }
                }
            });
        }
    }

    /**
     * Grab configs are fetched on every call; other types only when more than 1 * 60 * 60 * 1000 =
     * 3,600,000 ms have passed since the stored update time. Example: stored 10,000,000 and now
     * 13,600,000 differ by exactly 3,600,000, which is not greater, so nothing is sent; one
     * millisecond later the request goes out.
     */
    @Override
    public void                     requestSyncRoomConfigs(Context context, final RoomConfig.RoomTypeEnum roomType) {
        long lastUpdateTime = 0L;
        if (roomType == RoomConfig.RoomTypeEnum.Grab) {
            lastUpdateTime = HelperUtils.getHelperAppInstance().getGrabRoomConfigUpdateTime();
        } else {
            lastUpdateTime = HelperUtils.getHelperInstance().getNormalRoomConfigUpdateTime();
        }
        // Captured once, so the update time stored on success is the value used in the check, not
        // the time the response arrives.
        final long currentTimeMillis = TimeFormat.getServerTimeMillisByLocal();
        if (roomType == RoomConfig.RoomTypeEnum.Grab || currentTimeMillis - lastUpdateTime > 1 * 60 * 60 * 1000) {
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomConfigResponseEntity>() {
                @Override
                protected void onRequestSuccess(RoomConfigResponseEntity roomConfigResponseEntity) {
                    IRoomModelSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {subscriber.onUpdateRoomConfigsSucceed();}
                }

                // Failures are silent: no toast, no subscriber callback, and the stored update
                // time stays as it was, so for non-grab rooms the next call tries again.
                @Override
                protected void onRequestFailed(int errCode, String message) {
                }

                @Override
                protected RoomConfigResponseEntity onParseData(JSONObject dataJson) {
                    if (dataJson == null) {return null;}
                    RoomConfigResponseEntity entity = new RoomConfigResponseEntity(dataJson);
                    JSONObject intoRoomNoticeJson = entity.getIntoNoticeJson();
                    XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
                    if (roomType == RoomConfig.RoomTypeEnum.Grab) {
                        // A missing notice is stored as an empty string.
                        helper.setGrabRoomIntoNotice(intoRoomNoticeJson != null ? intoRoomNoticeJson.toString() : "").setGrabRoomConfigUpdateTime(currentTimeMillis);
                        helper.setGrabRoomStickerSendInterval(entity.getSendInterval());
                        JSONObject complainConfigJson = dataJson.optJSONObject("complainConfig");
                        // Complain tips and the room manager's complain info are updated only when
                        // complainConfig is present and the RoomManager still exists.
                        if (complainConfigJson != null) {
                            helper.setGrabRoomJoinRoomComplainTips(new MultiLanguageString(complainConfigJson.optJSONObject("joinRoomComplainTips")));
                            RoomManager roomManager = getRoomManager();
                            if (roomManager != null) {
                                roomManager.getConfigurationManager().updateComplainConfigInfo(new ComplainConfigInfo(complainConfigJson));
                            }
                        }
                    } else {
                        XMLSPUserExtend userHelper = HelperUtils.getHelperInstance();
                        helper.setNormalRoomIntoNotice(intoRoomNoticeJson != null ? intoRoomNoticeJson.toString() : "");
                        userHelper.setNormalRoomConfigUpdateTime(currentTimeMillis);
                        helper.setNormalRoomStickerSendInterval(entity.getSendInterval()).setNormalRoomStickerSwitch(entity.getChartletSwitch());
                        helper.setNormalRoomIntoVipHint(entity.getVipCenterUrl());
                        helper.setRecommendMicQueueProbability(entity.getRecommendMicQueueProbability()).setRecommendMicQueueCdTime(entity.getRecommendMicQueueCdTime());
                        SendGiftIntegralEntity sendGiftIntegralEntity = entity.getSendGiftIntegralEntity();
                        // Dividend and divisor are stored only together, and only when
                        // assertSelfNonNull accepts the entity.
                        if (sendGiftIntegralEntity != null && sendGiftIntegralEntity.assertSelfNonNull()) {
                            userHelper.setSendGiftIntegralDividend(sendGiftIntegralEntity.getDividend());
                            userHelper.setSendGiftIntegralDivisor(sendGiftIntegralEntity.getDivisor());
                        }
                        // A null roomType reaches this branch and is treated as Normal, as it is
                        // in the roomType request parameter.
                        if (roomType == null || roomType == RoomConfig.RoomTypeEnum.Normal) {
                            helper.setStreamFormat(entity.getStreamFormat());
                        }
                    }
                    MicQueueRemoveReasonsModule.checkVersionUpdate(entity.getMicqueueRemoveReasonVersion());
                    helper.setActivityRequestDelayTimeMillis(entity.getActivityRequestDelayTimeMillis());
                    helper.setMaxJoinTimesOfRecommendRoom(entity.getMaxJoinTimesOfRecommendRoom());
                    return entity;
                }
            }).interfaceName("/api/room/common/config").httpMethodEnum(HttpMethodEnum.GET)
                    .param("roomType", (roomType == null ? RoomConfig.RoomTypeEnum.Normal : roomType).type)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(false).buildOwn().enqueue();
        }
    }

    /**
     * On success the balance goes into BaseUserConfig before MSG_KBEANS_NUMBER_UPDATED is handed
     * to mMessageSender, so the subscriber reads the new value.
     */
    @Override
    public void                     requestSyncUserKdNum(Context context) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Long>() {
            @Override
            protected void onRequestSuccess(Long kdNum) {
                BaseUserConfig.ins().setKdNum(kdNum);
                mMessageSender.s(MSG_KBEANS_NUMBER_UPDATED);
            }

            @Override
            protected void onRequestFailed(int errCode, String message) {
            }

            @Override
            protected Long onParseData(JSONObject dataJson) {
                if (dataJson != null) {
                    // A missing or non-numeric kdNum makes getLong throw; the JSONException is
                    // swallowed and null is returned.
                    try {
                        return dataJson.getLong("kdNum");
                    } catch (JSONException e) {}
                }
                return null;
            }
        }).interfaceName("/api/user/counter").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(false).buildOwn().enqueue();
    }

    /**
     * Both join outcomes are coded for InnerHandler; the group id travels as msg.obj.
     */
    @Override
    public void                     onJoinRoomSuccess(String groupId) {
        mMessageSender.s(MSG_CONNECT_IM_GROUP_SUCCEED, groupId);
    }

    @Override
    public void                     onJoinRoomFail() {
        mMessageSender.s(MSG_CONNECT_IM_GROUP_FAILED);
    }

    /**
     * Uses the same code that onIMConnecting hands over with IM_CONNECT_WAIT_TIME. InnerHandler
     * turns that code into onConnectIMGroupIntercepted.
     */
    @Override
    public void                     onIMConnected() {
        mMessageSender.r(MSG_CONNECT_IM_GROUP_INTERCEPTED);
    }

    /**
     * Passes MSG_CONNECT_IM_GROUP_INTERCEPTED together with the 60,000 ms IM_CONNECT_WAIT_TIME.
     * onIMConnected acts on the same code.
     */
    @Override
    public void                     onIMConnecting() {
        mMessageSender.sd(MSG_CONNECT_IM_GROUP_INTERCEPTED, IM_CONNECT_WAIT_TIME);
    }

    /**
     * Listener callbacks with empty bodies like this one ignore the event in this class. None is
     * final, so a subclass overrides the ones it needs.
     */
    @Override
    public void                     onReceiveRoomEnterMessage(BaseUserEntity enterUser, long timestamp) {}

    @Override
    public void                     onReceivedUserBecomeYacht(BaseUserEntity yachtUser, int lastingDays) {}

    @Override
    public void                     onReceivedMicAccompanyLyricMessage(String songName, String lyricUrl) {}

    @Override
    public void                     onReceivedTrtcConfigMismatched() {}

    @Override
    public void                     onReceiveRoomTreasureCaptchaChanged(boolean appear) {}

    @Override
    public void                     onReceivedMicSingerChangedToSelfMessage(String songName, String lyricUrl, String recordSaveUrl, String songId, long recordId) {}

    /**
     * Packs the five kick arguments in the slot order the MSG_SELF_KICKED_FROM_ROOM case expects;
     * the long values are autoboxed.
     */
    @Override
    public void                     onReceivedRoomKickedMessages(RoomKickedMessage.KickedReasonEnum kickedReason, BaseUserEntity hostUser,
                                                                 BaseUserEntity kickedUser, long kickedTimestamp, long timeout) {
        Object[] objects = getObjectArray(5);
        objects[0] = kickedReason;
        objects[1] = hostUser;
        objects[2] = kickedUser;
        objects[3] = kickedTimestamp;
        objects[4] = timeout;
        mMessageSender.s(MSG_SELF_KICKED_FROM_ROOM, objects);
    }

    @Override
    public void                     onReceivedRoomQuitMessage(BaseUserEntity quitUser) {}

    @Override
    public void                     onReceivedDeleteMicReasonMessage(BaseUserEntity deletedUser, List<MicqueueRemoveReasonEntity> reasons, boolean isCurrentSinger, long requestedMicTime) {}

    @Override
    public void                     onReceivedMicQueueRemind(String reminder) {}

    @Override
    public void                     onDeleteMicByPermissionDenied() {}

    /**
     * Packs fansUser and focusUserId in the order the MSG_RECEIVED_FOLLOW case reads them.
     */
    @Override
    public void                     onFollowed(BaseUserEntity fansUser, String focusUserId) {
        Object[] objects = getObjectArray(2);
        objects[0] = fansUser;
        objects[1] = focusUserId;
        mMessageSender.s(MSG_RECEIVED_FOLLOW, objects);
    }

    @Override
    public void                     onRoomWeekRankingMessage(RoomWeekRankingMessage message) {}

    @Override
    public void                     onSingMixMusicFinish() {}

    @Override
    public void                     onStartSingError(int listTyp, String songId) {}

    @Override
    public void                     onStartDuetError(MicSequenceData.MoveReasonEnum moveReason, String songId, String errMsg) {}

    @Override
    public void                     onSingCompereStart() {}

    @Override
    public void                     onSingCompereFinish(boolean delayedStart) {}

    @Override
    public void                     onRemoteSingerPushEnd(int remoteSingerRole) {}

    @Override
    public void                     onStreamConnectStatusChanged(int roomType, int remoteSingerRole, int singMode) {}

    @Override
    public void                     onStreamSingerChanged(int roomType, int fromRemoteSingerRole, int fromStreamOrderUserId, int curRemoteSingerRole) {}

    @Override
    public void                     onDuetSingerChanged(int roomType, int fromRemoteSingerRole, int fromStreamOrderUserId, int curRemoteSingerRole) {}

    @Override
    public void                     onSingProgressChanged(int singingSongId, int curMilliSecond, int endMilliSecond) {}

    @Override
    public void                     onSingFinish(MicSequenceData.MoveReasonEnum moveReason) {}

    @Override
    public void                     onDuetAnchorReachedNewSectionWithInterval(String songId, int startSingUserId, int singModeRoleTyp) {}

    @Override
    public void                     onDuetNewSectionSingStartCharacterDetermined(String songId, LyricDuetSection duetSection, boolean lastSection, int sectionType) {}

    @Override
    public void                     onDuetSectionSingCharacterChanged(String songId, LyricDuetSection duetSection, int sectionType, int singModeRoleTyp) {}

    @Override
    public void                     onDuetDeputySingPrepared() {}

    @Override
    public void                     onDuetDeputySingStart(String reserved1, RoomConfig.SingModeEnum reserved2, NewLyricInfo reserved3, int reserved4) {}

    @Override
    public void                     onDuetDeputySingProgressChanged(int singingSongId, int curMilliSecond, int endMilliSecond) {}

    @Override
    public void                     onDuetDeputyReachedNewSectionWithInterval(String songId, String extra, int startSingUserId, int singModeRoleTyp) {}

    @Override
    public void                     onDuetDeputySingFinish(MicSequenceData.MoveReasonEnum moveReason) {}

    @Override
    public void                     onSaveSingRecordSucceed() {}

    @Override
    public void                     onSaveSingRecordFailed(int requestedMicTime) {}

    @Override
    public void                     onRequestMicSequenceNoLyricsForGeneralMode() {}

    @Override
    public void                     onRequestedFirstMicSequence(MicQueueUserEntity micQueueUser) {}

    @Override
    public void                     onMicSequenceCountChanged(int micSequenceCount) {}

    @Override
    public void                     onRoomStreamConfigChanged(StreamConfigEntity streamConfig) {}

    /**
     * The recharge message is not inspected; any result only triggers the balance-changed code.
     */
    @Override
    public void                     onRechargeResult(OtherRechargeMessage message) {
        mMessageSender.s(MSG_KBEANS_NUMBER_UPDATED);
    }

    @Override
    public void                     onPlayProgressChanged(int actionType, int roleTyp, int curMilliSecond, int endMilliSecond) {}

    /**
     * Packs sender, notification, roomId and userId in the order the MSG_RECEIVED_LEVEL_UP_MESSAGE
     * case casts them.
     */
    @Override
    public void                     onReceiveLevelUpgradeMessage(BaseUserEntity upgradeSender, LevelUpNotificationEntity upgradeMessage, long roomId, long userId) {
        Object[] objects = getObjectArray(4);
        objects[0] = upgradeSender;
        objects[1] = upgradeMessage;
        objects[2] = roomId;
        objects[3] = userId;
        mMessageSender.s(MSG_RECEIVED_LEVEL_UP_MESSAGE, objects);
    }

    /**
     * Packs sender, reward list, level, roomId and description; the int and long autobox to the
     * Integer and Long that InnerHandler unboxes.
     */
    @Override
    public void                     onReceiveCharmReward(BaseUserEntity sender, List<LevelAndCharmRewardEntity> charmRewards, int charmRewardLevel, long roomId, MultiLanguageString levelDescription) {
        Object[] objects = getObjectArray(5);
        objects[0] = sender;
        objects[1] = charmRewards;
        objects[2] = charmRewardLevel;
        objects[3] = roomId;
        objects[4] = levelDescription;
        mMessageSender.s(MSG_RECEIVED_CHARM_REWARD, objects);
    }

    @Override
    public void                     onReceivedPromoRedPacketAppearMessage(PromoRedPacketAppearMessage message) {}

    @Override
    public void                     onReceivedTreasureBoxAppearMessageInLimiterMode(RoomTreasureBoxAppearMessage message) {}

    @Override
    public void                     onReceivedTreasureBoxFinishMessageInLimiterMode(RoomTreasureBoxFinishMessage message) {}

    @Override
    public void                     onReceivedGiftInLimiterMode(OtherGiftMessage message) {}

    @Override
    @Deprecated
    public void                     onGiftRewardCriticalHitInLimiterMode(long sendTime, int sendGiftId, int sendCount, String userKey, int giftId, int combo, long reward, int mode) {}

    @Override
    public void                     onReceivedMultiGiftInLimiterMode(OtherMultiGiftMessage message) {}

    @Override
    public void                     onGiftStatistics(OtherSingResultMessage message) {}

    /**
     * The seven counts must stay in this slot order, because InnerHandler passes them to the
     * subscriber by position.
     */
    @Override
    public void                     onNotifyOfUnreadChatMessageCountChanged(long totalUnreadCount, long strangersMessageCount,
                                                                            long noticeUnreadCount, long commentUnreadCount,
                                                                            long strangersRequestCount, long fansUnreadCount, long announcementsUnreadCount) {
        Object[] objects = getObjectArray(7);
        objects[0] = totalUnreadCount;
        objects[1] = strangersMessageCount;
        objects[2] = noticeUnreadCount;
        objects[3] = commentUnreadCount;
        objects[4] = strangersRequestCount;
        objects[5] = fansUnreadCount;
        objects[6] = announcementsUnreadCount;
        mMessageSender.s(MSG_RECEIVED_PRIVATE_CHAT_UNREAD_COUNT_CHANGED, objects);
    }

    /**
     * Focus gain and loss carry no data, so no pooled array is used.
     */
    @Override
    public void                     onAudioFocusGain() {
        mMessageSender.s(MSG_AUDIO_FOCUS_GAIN);
    }

    @Override
    public void                     onAudioFocusLoss() {
        mMessageSender.s(MSG_AUDIO_FOCUS_LOSS);
    }

    /**
     * The mode goes in as the arg1 slot with a null obj, so InnerHandler reads it from msg.arg1.
     */
    @Override
    public void                     onAudioModeChangedDuringAudioFocusLoss(int audioMode) {
        mMessageSender.s(MSG_AUDIO_MODE_CHANGED_DURING_FOCUS_LOSS, null, audioMode, 0);
    }

    /**
     * The settings message is handed over as msg.obj without being read here.
     */
    @Override
    public void                     onReceivedSystemSettings(SystemSettingsMessage message) {
        mMessageSender.s(MSG_RECEIVED_SYSTEM_SETTINGS, message);
    }

    /**
     * Shared by requestSendGift and requestResendGift. The tag is converted by the subclass's
     * parseSendGiftTag2TaskId before it reaches the RoomManager, and nothing happens without a
     * RoomManager.
     */
    private void                    requestSendLocalFanciedSendGiftMessage(BaseUserEntity receiver, SendGiftTag taskId,
                                                                           ImagePresentEntity gift, RewardEntity rewardEntity,
                                                                           RoomConfig.RoomSendGiftMode sendGiftMode, long timestamp) {
        RoomManager roomManager = getRoomManager();
        if (roomManager != null) {
            roomManager.modifyLocalFanciedSendGiftMessage(receiver, parseSendGiftTag2TaskId(taskId), gift, rewardEntity, sendGiftMode, timestamp);
        }
    }

    @Override
    public void                     onNotifyIPChanged(String ip) {}

    @Override
    public void                     onToolOfVoted(ToolsVotesAbstractMessage message) {}

    /**
     * Empty like the other sing callbacks; none of the reserved parameters is read here.
     */
    @Override
    public void                     onSingStart(String reserved1, RoomConfig.SingModeEnum reserved2, boolean reserved3, NewLyricInfo reserved4, int reserved5, int reserved6, int reserved7) {}
}
