package com.pelnoren.chunk.controller.activity.room.model;

import android.content.Context;
import android.os.Message;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.special.UpdateFixedObservable;
import com.pelnoren.chunk.app.tools.memory.special.UpdatedFixedSubscriber;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.AudioLogManager;
import com.pelnoren.chunk.controller.activity.room.manage.ChatMessagesManager;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.GiftMessagesManager;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.TreasureBoxManager;
import com.pelnoren.chunk.controller.activity.room.observable.GiftMessagesObservable;
import com.pelnoren.chunk.controller.service.AudioService;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RewardEntity;
import com.net.ping.IPingCallback;
import com.net.ping.Ping;

/**
 * 房间相关Model
 *
 */
public final class RoomModel extends RoomAbsHandlerModel implements RoomContract.IModel, RoomManager.IRoomListener, ConfigurationManager.RoomInformationChangedSubscriber, MembersAndMicSequenceManager.SingerChangedSubscriber, MembersAndMicSequenceManager.MicSequenceChangedSubscriber {

    private RoomManager mRoomManager;


    private Ping mNetworkDelayObservable;//网络状态监听
    private Subscription mChatMessagesSubscription;
    private Subscription mChatResponseSubscription;
    private Subscription mStickerSubscription;
    private Subscription mGiftRewardCriticalHitSubscription;
    private Subscription mTreasureBoxSubscription;
    private Subscription mAudioServiceSubscription;
    private Subscription mGiftMessagesSubscription;

    private RoomAbsHandlerModel.InnerHandler mHandler;


    @Override
    public void unsubscribeChatMessages() {
        // As with gift messages, the reference is kept if the subscription was already
        // unsubscribed.
        if (mChatMessagesSubscription != null && !mChatMessagesSubscription.isUnsubscribed()) {
            mChatMessagesSubscription.unsubscribe();
            mChatMessagesSubscription = null;
        }
    }

    @Override
    public void subscribeChatResponse() {
        // There is no prior unsubscribe here either, so a second call replaces the field and
        // leaves the earlier response subscription attached.
        if (null != mRoomManager) {
            mChatResponseSubscription = mRoomManager.subscribeChatMessagesResponse(new ChatMessagesManager.ChatMessagesResponseSubscriber() {
                @Override
                public void onReceivedChatMessageResponse(AbsRoomChatMessage msg) {
                    if (null != mHandler) {
                        // Each listener only posts to mHandler. If the handler is null, events are
                        // silently dropped rather than queued.
                        mHandler.sendMessage(Message.obtain(mHandler, 7, msg));
                    }
                }
            });
        }
    }

    @Override
    public void unsubscribeChatResponse() {
        // Unlike the chat-message path, the field is always cleared here, whatever the
        // subscription's state.
        if (null != mChatResponseSubscription && !mChatResponseSubscription.isUnsubscribed()) {
            mChatResponseSubscription.unsubscribe();
        }
        mChatResponseSubscription = null;
    }

    @Override
    public void subscribeChatStickers() {
        // Clears any earlier sticker listener before attaching a new one through the chat messages
        // manager.
        unsubscrbeChatStickers();
        if (mRoomManager != null) {
            mStickerSubscription = mRoomManager.getChatMessagesManager().subscribeStickerMessages(new ChatMessagesManager.ChatMessagesStickerSubscriber() {
                @Override
                public void onInsertSticker(RoomChatStickerMessage message, int index) {
                    if (null != mHandler) {
                        // The sticker index travels in arg1, and arg2 is always -1. The remove
                        // message 107 carries no object.
                        mHandler.sendMessage(Message.obtain(mHandler, 105, index, -1, message));
                    }
                }

                @Override
                public void onReplaceSticker(RoomChatStickerMessage message, int index) {
                    if (null != mHandler) {
                        mHandler.sendMessage(Message.obtain(mHandler, 106, index, -1, message));
                    }
                }

                @Override
                public void onRemoveSticker(int index) {
                    if (null != mHandler) {
                        mHandler.sendMessage(Message.obtain(mHandler, 107, index, -1));
                    }
                }

                @Override
                public void onClearSticker() {
                    if (null != mHandler) {
                        mHandler.sendMessage(Message.obtain(mHandler, 108));
                    }
                }
            });
        }
    }

    @Override
    public void unsubscrbeChatStickers() {
        if (mStickerSubscription != null) {
            mStickerSubscription.unsubscribe();
        }
        mStickerSubscription = null;
    }

    @Override
    public void subscribeGiftMessages() {
        // Drops the previous gift subscription so that re-subscribing never leaves two listeners
        // posting duplicate messages.
        unsubscribeGiftMessages();
        if (mRoomManager != null) {
            mGiftMessagesSubscription = mRoomManager.subscribeGiftMessages(new UpdatedFixedSubscriber<GiftMessagesObservable.GiftMessageInterface>() {
                @Override
                public void onInsert(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> elementEntry) {
                    // Null elements are dropped and nothing is posted for them.
                    GiftMessagesObservable.GiftMessageInterface message = elementEntry.getElement();
                    if (message == null) {
                        return;
                    }
                    if (null != mHandler) {
                        RewardEntity rewardEntity = message.getReward();
                        // When the message has no reward, multiple, level and bombBatter are all
                        // sent as 0.
                        int multiple = 0;
                        int level = 0;
                        int bombBatter = 0;
                        if (null != rewardEntity) {
                            multiple = rewardEntity.getMultiple();
                            level = rewardEntity.getLevel();
                            bombBatter = rewardEntity.getBombBatter();
                        }
                        // Slot layout for messages 26, 28 and 161: 0 index, 1 sender, 2 gift, 3
                        // count, 4 multiple, 5 level, 6 bombBatter, 7 receive user, 8 send mode.
                        // onUpdate uses a shorter five-slot layout, so handlers must tell them
                        // apart by message code.
                        Object[] datas = mRecyclePool.provide(9);
                        datas[0] = elementEntry.getIndex();
                        datas[1] = message.getSender();
                        datas[2] = message.getGift();
                        datas[3] = message.getCount();
                        datas[4] = multiple;
                        datas[5] = level;
                        datas[6] = bombBatter;
                        datas[7] = message.getReceiveUser();
                        datas[8] = message.getSendMode();

                        mHandler.sendMessage(Message.obtain(mHandler, 26, datas));
                    }

                }

                @Override
                public void onNext(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> elementEntry) {
                    GiftMessagesObservable.GiftMessageInterface message = elementEntry.getElement();
                    if (message == null) {
                        return;
                    }
                    if (null != mHandler) {
                        RewardEntity rewardEntity = message.getReward();
                        int multiple = 0;
                        int level = 0;
                        int bombBatter = 0;
                        if (null != rewardEntity) {
                            multiple = rewardEntity.getMultiple();
                            level = rewardEntity.getLevel();
                            bombBatter = rewardEntity.getBombBatter();
                        }
                        Object[] datas = mRecyclePool.provide(9);
                        datas[0] = elementEntry.getIndex();
                        datas[1] = message.getSender();
                        datas[2] = message.getGift();
                        datas[3] = message.getCount();
                        datas[4] = multiple;
                        datas[5] = level;
                        datas[6] = bombBatter;
                        datas[7] = message.getReceiveUser();
                        datas[8] = message.getSendMode();

                        mHandler.sendMessage(Message.obtain(mHandler, 28, datas));
                    }
                }

                @Override
                public void onNextByPrior(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> elementEntry) {
                    GiftMessagesObservable.GiftMessageInterface message = elementEntry.getElement();
                    if (message == null) {
                        return;
                    }
                    if (null != mHandler) {
                        RewardEntity rewardEntity = message.getReward();
                        int multiple = 0;
                        int level = 0;
                        int bombBatter = 0;
                        if (null != rewardEntity) {
                            multiple = rewardEntity.getMultiple();
                            level = rewardEntity.getLevel();
                            bombBatter = rewardEntity.getBombBatter();
                        }
                        Object[] datas = mRecyclePool.provide(9);
                        datas[0] = elementEntry.getIndex();
                        datas[1] = message.getSender();
                        datas[2] = message.getGift();
                        datas[3] = message.getCount();
                        datas[4] = multiple;
                        datas[5] = level;
                        datas[6] = bombBatter;
                        datas[7] = message.getReceiveUser();
                        datas[8] = message.getSendMode();
                        // onNextByPrior posts 26, the same code as onInsert, so the handler treats
                        // it as an insert at the given index.
                        mHandler.sendMessage(Message.obtain(mHandler, 26, datas));
                    }
                }

                @Override
                public void onUpdate(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> elementEntry) {
                    GiftMessagesObservable.GiftMessageInterface message = elementEntry.getElement();
                    if (message == null) {
                        return;
                    }
                    if (null != mHandler) {
                        RewardEntity rewardEntity = message.getReward();
                        int multiple = 0;
                        int level = 0;
                        int bombBatter = 0;
                        if (null != rewardEntity) {
                            multiple = rewardEntity.getMultiple();
                            level = rewardEntity.getLevel();
                            bombBatter = rewardEntity.getBombBatter();
                        }
                        // Update payload for message 27: 0 index, 1 count, 2 multiple, 3 level, 4
                        // bombBatter. Sender, gift and receiver are not resent.
                        Object[] datas = mRecyclePool.provide(5);
                        datas[0] = elementEntry.getIndex();
                        datas[1] = message.getCount();
                        datas[2] = multiple;
                        datas[3] = level;
                        datas[4] = bombBatter;
                        mHandler.sendMessage(Message.obtain(mHandler, 27, datas));
                    }

                }

                @Override
                public void onChange(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> elementEntry) {
                    GiftMessagesObservable.GiftMessageInterface message = elementEntry.getElement();
                    if (message == null) {
                        return;
                    }
                    if (null != mHandler) {
                        RewardEntity rewardEntity = message.getReward();
                        int multiple = 0;
                        int level = 0;
                        int bombBatter = 0;
                        if (null != rewardEntity) {
                            multiple = rewardEntity.getMultiple();
                            level = rewardEntity.getLevel();
                            bombBatter = rewardEntity.getBombBatter();
                        }
                        Object[] datas = mRecyclePool.provide(9);
                        datas[0] = elementEntry.getIndex();
                        datas[1] = message.getSender();
                        datas[2] = message.getGift();
                        datas[3] = message.getCount();
                        datas[4] = multiple;
                        datas[5] = level;
                        datas[6] = bombBatter;
                        datas[7] = message.getReceiveUser();
                        datas[8] = message.getSendMode();

                        mHandler.sendMessage(Message.obtain(mHandler, 161, datas));
                    }
                }

                @Override
                public void onDelete(int index) {
                    if (null != mHandler) {
                        Message msg = mHandler.obtainMessage(29);
                        // The index is sent boxed in obj, not in arg1.
                        msg.obj = index;
                        mHandler.sendMessage(msg);
                    }
                }
            });
        }
    }


    @Override
    public void unsubscribeGiftMessages() {
        // The field is only cleared when the subscription was still active; an
        // already-unsubscribed subscription stays referenced until the next subscribe.
        if (mGiftMessagesSubscription != null && !mGiftMessagesSubscription.isUnsubscribed()) {
            mGiftMessagesSubscription.unsubscribe();
            mGiftMessagesSubscription = null;
        }
    }

    /**
     * Subscribes to gift critical-hit events after dropping any previous listener; nothing is
     * posted without a room manager.
     */
    private void subscribeGiftRewardCriticalHit() {
        unsubscribeGiftRewardCriticalHit();
        if (null == mRoomManager) {
            return;
        }
        mGiftRewardCriticalHitSubscription = mRoomManager.subscribeGiftRewardCriticalHit(new GiftMessagesManager.GiftRewardCriticalHitSubscriber() {

            @Override
            public void onGiftRewardCriticalHit(long giftRewardCriticalHitUserId, int giftId, int count, String giftName, int multiple, int level, long multipleReward, int sendMode) {
                if (null != mHandler) {
                    Message msg = mHandler.obtainMessage(50);
                    // Slot layout for message 50: 0 user id, 1 gift id, 2 count, 3 gift name, 4
                    // multiple, 5 level, 6 multiple reward, 7 send mode.
                    Object[] datas = mRecyclePool.provide(8);
                    datas[0] = giftRewardCriticalHitUserId;
                    datas[1] = giftId;
                    datas[2] = count;
                    datas[3] = giftName;
                    datas[4] = multiple;
                    datas[5] = level;
                    datas[6] = multipleReward;
                    datas[7] = sendMode;
                    msg.obj = datas;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    private void unsubscribeGiftRewardCriticalHit() {
        if (null != mGiftRewardCriticalHitSubscription && !mGiftRewardCriticalHitSubscription.isUnsubscribed()) {
            mGiftRewardCriticalHitSubscription.unsubscribe();
            mGiftRewardCriticalHitSubscription = null;
        }
    }

    @Override
    public void subscribeTreasureBoxMessages() {
        // This does not unsubscribe first, so calling it twice leaves the earlier treasure box
        // subscription attached but unreferenced.
        if (null != mRoomManager) {
            mTreasureBoxSubscription = mRoomManager.subscribeTreasureBoxMessages(new TreasureBoxManager.TreasureBoxSubscriber() {

                @Override
                public void onNewTreasureBoxAppearedWithChange(RoomConfig.TreasureBoxImageEnum treasureBoxImage, long remainTime, int count, BaseUserEntity user, String phoneBrand, MultiLanguageString boxName, int exemptionType) {
                    if (null != mHandler) {
                        // Slot layout for message 89: 0 image, 1 remaining time, 2 count, 3 user,
                        // 4 phone brand, 5 box name, 6 exemption type.
                        Object[] params = mRecyclePool.provide(7);
                        params[0] = treasureBoxImage;
                        params[1] = remainTime;
                        params[2] = count;
                        params[3] = user;
                        params[4] = phoneBrand;
                        params[5] = boxName;
                        params[6] = exemptionType;
                        mHandler.sendMessage(Message.obtain(mHandler, 89, params));
                    }
                }

                @Override
                public void onNewTreasureBoxAppearedWithoutChange(int remainCount, BaseUserEntity user, String phoneBrand, MultiLanguageString boxName, int exemptionType) {
                    if (null != mHandler) {
                        // Message 91 has no image or time: 0 remaining count, 1 user, 2 phone
                        // brand, 3 box name, 4 exemption type.
                        Object[] params = mRecyclePool.provide(5);
                        params[0] = remainCount;
                        params[1] = user;
                        params[2] = phoneBrand;
                        params[3] = boxName;
                        params[4] = exemptionType;
                        mHandler.sendMessage(Message.obtain(mHandler, 91, params));
                    }
                }

                @Override
                public void onCurrentTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum treasureBoxImage, long remainTime, int remainCount) {
                    if (null != mHandler) {
                        // Message 90 payload: 0 image, 1 remaining time, 2 remaining count.
                        Object[] params = mRecyclePool.provide(3);
                        params[0] = treasureBoxImage;
                        params[1] = remainTime;
                        params[2] = remainCount;
                        mHandler.sendMessage(Message.obtain(mHandler, 90, params));
                    }
                }

                @Override
                public void onNoneMoreTreasureBox() {
                    if (null != mHandler) {
                        mHandler.sendEmptyMessage(92);
                    }
                }

                @Override
                public void onTimeUpdated(long remainTime) {
                    if (null != mHandler) {
                        // The remaining time is posted boxed as a Long in obj.
                        mHandler.sendMessage(Message.obtain(mHandler, 93, remainTime));
                    }
                }

                @Override
                public void onTreasureBoxStateMismatched() {
                    if (null != mHandler) {
                        mHandler.sendEmptyMessage(155);
                    }
                }
            });
        }
    }

    @Override
    public void unsubscribeTreasureBoxMessages() {
        if (null != mTreasureBoxSubscription && !mTreasureBoxSubscription.isUnsubscribed()) {
            mTreasureBoxSubscription.unsubscribe();
        }
        mTreasureBoxSubscription = null;
    }

    @Override
    public void subscribeNetworkDelay(Context context, int interval, int size, int timeOut, int packetSize, String pingHost) {
        // Any running Ping is stopped first, so at most one Ping callback is active at a time.
        unsubscribeNetworkDelay();
        mNetworkDelayObservable = new Ping(new IPingCallback() {

            @Override
            public void onPingResult(String ip, int ipResult, String domain, int domainResult) {
                if (null != mHandler) {
                    int result;
                    int ipPingResult = ipResult;
                    int domainPingResult = domainResult;

                    // A ping result below zero counts as a failure. If only one probe failed, the
                    // other probe's value is used; if both failed, the IP probe's failure code is
                    // forwarded unchanged.
                    if (ipPingResult < 0 || domainPingResult < 0) {
                        if (ipPingResult < 0 && domainPingResult < 0) {
                            result = ipResult;
                        } else {
                            // With one side negative, max picks the non-negative side. A measured
                            // 0 is raised to 1 so that a positive value always means success. For
                            // example, ip = -1 and domain = 0 give 1.
                            result = Math.max(ipPingResult, domainPingResult);
                            if (result == 0) {
                                result = 1;
                            }
                        }
                    } else {
                        // Both probes succeeded, so the faster one is reported, with a floor of 1.
                        // For example, ip = 40 and domain = 25 give 25, and ip = 0 and domain = 3
                        // give 1.
                        result = Math.max(1, Math.min(ipPingResult, domainPingResult));
                    }

                    // Slot layout for message 15: 0 ip, 1 raw ip result, 2 domain, 3 raw domain
                    // result, 4 combined result. The handler reads them by index, so the order
                    // must stay fixed.
                    Object[] datas = mRecyclePool.provide(5);
                    datas[0] = ip;
                    datas[1] = ipResult;
                    datas[2] = domain;
                    datas[3] = domainResult;
                    datas[4] = result;
                    mHandler.sendMessage(Message.obtain(mHandler, 15, datas));
                }
                // The audio log uses separate normalisation from the UI result. Values below -1
                // become 0, -1 is kept as it is, and 0 becomes 1. For example, -3 becomes 0, -1
                // stays -1, 0 becomes 1 and 50 stays 50.
                int ipIP = ipResult;
                int domainIP = domainResult;
                if (ipIP < -1) {
                    ipIP = 0;
                } else if (ipIP == 0) {
                    ipIP = 1;
                }

                if (domainIP < -1) {
                    domainIP = 0;
                } else if (domainIP == 0) {
                    domainIP = 1;
                }

                // This runs even when mHandler is null, so ping results are logged after the
                // handler is gone.
                AudioLogManager.instance().savePingResult(ip, ipIP, domain, domainIP); // save ip, domain ping results
            }
        });
        mNetworkDelayObservable.start(interval, size, timeOut, packetSize, pingHost, provideRoomCurrentRtmp());
    }


    @Override
    public void subscribeNetworkDelay(Context context, String rtmp, int interval, int size, int timeOut, int packetSize, String pingHost) {
        unsubscribeNetworkDelay();
        mNetworkDelayObservable = new Ping(new IPingCallback() {

            @Override
            public void onPingResult(String ip, int ipResult, String domain, int domainResult) {
                if (null != mHandler) {
                    int result;
                    int ipPingResult = ipResult;
                    int domainPingResult = domainResult;

                    if (ipPingResult < 0 || domainPingResult < 0) {
                        if (ipPingResult < 0 && domainPingResult < 0) {
                            result = ipResult;
                        } else {
                            result = Math.max(ipPingResult, domainPingResult);
                            if (result == 0) {
                                result = 1;
                            }
                        }
                    } else {
                        result = Math.max(1, Math.min(ipPingResult, domainPingResult));
                    }

                    Object[] datas = mRecyclePool.provide(5);
                    datas[0] = ip;
                    datas[1] = ipResult;
                    datas[2] = domain;
                    datas[3] = domainResult;
                    datas[4] = result;
                    mHandler.sendMessage(Message.obtain(mHandler, 15, datas));
                }
            }
        });
        mNetworkDelayObservable.start(interval, size, timeOut, packetSize, pingHost, rtmp);
    }

    @Override
    public void unsubscribeNetworkDelay() {
        // Stops the periodic pings before dropping the reference. Calling this with nothing
        // running does nothing.
        if (mNetworkDelayObservable != null) {
            mNetworkDelayObservable.stop();
            mNetworkDelayObservable = null;
        }
    }

    @Override
    public void subscribeAudioService(Context context, String roomId, String rtmpHost) {
        // Unbinds any earlier audio service connection so only one binding is held. The returned
        // Subscription is what releases it.
        unsubscribeAudioService();
        mAudioServiceSubscription = AudioService.bind(context, new AudioService.AudioServiceConnection(roomId, rtmpHost));
    }

    @Override
    public void unsubscribeAudioService() {
        if (null != mAudioServiceSubscription) {
            mAudioServiceSubscription.unsubscribe();
            mAudioServiceSubscription = null;
        }
    }

}
