package com.pelnoren.chunk.controller.activity.voicechat.room;
import android.os.Looper;
import android.text.TextUtils;
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomActivitySubscriber;
import com.pelnoren.chunk.controller.activity.room.manage.TreasureBoxManager;
import com.pelnoren.chunk.controller.activity.room.tools.FrequencyControlTools;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.GameBoxModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.GiftModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.PraiseModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessSongRoomModuleSubscriberImp;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessWordDrawModuleSubscriberImp;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessWordGameModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomGameAutoOperatedSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMessageModuleSubscriber;
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity;
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam;
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity;
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams;
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber;
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxPanelEntity;
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity;
import com.pelnoren.chunk.model.guess.param.GuessWordGameFinishedParam;
import com.pelnoren.chunk.model.guess.param.GuessWordGameSubjectChangeParam;
import com.pelnoren.chunk.model.guess.param.GuessWordRoundFinishParam;
import com.pelnoren.chunk.model.guess.param.GuessWordRoundPreparingParam;
import com.pelnoren.chunk.model.guess.param.GuessWordRoundStartParam;
import com.pelnoren.chunk.model.guess.param.GuessWordSubjectChangeWithActorMismatchParam;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSResources;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("ALL")
final public class VoiceChatRoomModel implements VoiceChatRoomContract.IModel {

    /**
     * Binds the initial subscriber slot of a model to one subscriber so it can be checked and
     * cleared through the returned Subscription.
     */
    private static class InitialSubscription extends SubscriptionImpl<VoiceChatRoomModel, InitialSubscriber> {

        private InitialSubscription(VoiceChatRoomModel sourceInstance, InitialSubscriber subscriber) {
            super(sourceInstance, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel voiceChatRoomModel, InitialSubscriber initialSubscriber) {
            // A subscription counts as ended once the model holds a different subscriber, so an
            // older subscription no longer controls the field after a newer subscribe call
            // replaced it.
            return voiceChatRoomModel.mInitialSubscriber != initialSubscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel voiceChatRoomModel, InitialSubscriber initialSubscriber) {
            // Unsubscribing only clears the field; the field holds one subscriber at a time.
            voiceChatRoomModel.mInitialSubscriber = null;
        }
    }

    /**
     * Same pattern as the initial subscription, for the audio subscriber slot.
     */
    private static final class AudioSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomAudioSubscriber> {

        private AudioSubscription(VoiceChatRoomModel sourceInstance, VoiceChatRoomAudioSubscriber subscriber) {
            super(sourceInstance, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel voiceChatRoomModel, VoiceChatRoomAudioSubscriber voiceChatRoomAudioSubscriber) {
            return voiceChatRoomModel.mAudioSubscriber != voiceChatRoomAudioSubscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel voiceChatRoomModel, VoiceChatRoomAudioSubscriber voiceChatRoomAudioSubscriber) {
            voiceChatRoomModel.mAudioSubscriber = null;
        }
    }

    /**
     * Same pattern as the initial subscription, for the members subscriber slot.
     */
    private static class MembersSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomMembersSubscriber> {

        private MembersSubscription(VoiceChatRoomModel voiceChatRoomModel, VoiceChatRoomMembersSubscriber subscriber) {
            super(voiceChatRoomModel, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel voiceChatRoomModel, VoiceChatRoomMembersSubscriber voiceChatRoomMembersSubscriber) {
            return voiceChatRoomModel.mMembersSubscriber != voiceChatRoomMembersSubscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel voiceChatRoomModel, VoiceChatRoomMembersSubscriber voiceChatRoomMembersSubscriber) {
            voiceChatRoomModel.mMembersSubscriber = null;
        }
    }

    private final boolean isPreview;
    private final MessageSender mMessageSender;
    private final ObjectArrayRecycleMapPool mObjectArrayPool;

    private final RoomCompereBGSResources mCompereBGSResources;

    /**
     * The preview flag is fixed for the model's lifetime and decides whether chat messages are
     * forwarded one by one or batched.
     */
    public VoiceChatRoomModel(final boolean preview) {
        this.isPreview = preview;
        this.mMessageSender = new MessageSender();
        this.mObjectArrayPool = new ObjectArrayRecycleMapPool();
        this.mCompereBGSResources = new RoomCompereBGSResources();
    }

    private InitialSubscriber mInitialSubscriber;

    @Override
    public Subscription subscribeInitial(InitialSubscriber subscriber) {
        // The field is replaced before the subscription is built, so only the most recent
        // subscriber is tracked.
        return new InitialSubscription(VoiceChatRoomModel.this, mInitialSubscriber = subscriber);
    }

    private VoiceChatRoomAudioSubscriber mAudioSubscriber;

    @Override
    public Subscription subscribeAudio(VoiceChatRoomAudioSubscriber subscriber) {
        return new AudioSubscription(VoiceChatRoomModel.this, mAudioSubscriber = subscriber);
    }

    private VoiceChatRoomMembersSubscriber mMembersSubscriber;

    @Override
    public Subscription subscribeMembers(VoiceChatRoomMembersSubscriber subscriber) {
        return new MembersSubscription(VoiceChatRoomModel.this, mMembersSubscriber = subscriber);
    }

    private VoiceChatRoomAndMessageSubscriber mRoomAndMessageSubscriber;
    /**
     * Translates room chat events into numbered messages for the message sender, and batches group
     * chat messages outside preview.
     */
    private final VoiceChatRoomMessageModuleSubscriber mMessageModuleSubscriber = new VoiceChatRoomMessageModuleSubscriber() {

        @Override
        public void onGroupChatMessage(AbsRoomChatMessage<?> message, boolean fullServer) {
            // Preview rooms bypass the cache and forward each chat message on its own.
            if (isPreview) {
                // 更新房间内聊天消息
                mMessageSender.sendMessage(28, message);
            } else {
                // Full-server messages are dropped only when the FullServer switch is on; every
                // other message, and every message while the switch is off, is cached for batched
                // delivery.
                if (!fullServer || !VoiceChatRoomConfig.RoomMessageSwitch.FullServer.getSwitchValue()) {
                    // The cache is shared with the frequency-controlled flush, so creating the
                    // list, adding to it and requesting a flush all happen under the same lock
                    // that the flush uses to take the list.
                    mCachedChatMessagesLock.lock();
                    try {
                        LinkedList<AbsRoomChatMessage<?>> cachedMessages = mCachedMessages;
                        if (null == cachedMessages) {
                            // The list is created lazily because each flush sets the field back to
                            // null after taking its contents.
                            mCachedMessages = cachedMessages = new LinkedList<AbsRoomChatMessage<?>>();
                        }
                        cachedMessages.add(message);
                        // Requesting the flush on every message is expected to be coalesced by the
                        // frequency control, so many messages within 500 ms reach the subscriber
                        // as one list.
                        mChatMessagesFrequencyControl.process();
                    } finally {
                        mCachedChatMessagesLock.unlock();
                    }
                }
            }
        }

        @Override
        public void onReceivedRoomEnter(RoomEnterMessage message) {
            // 进入提示
            mMessageSender.sendMessage(30, message);
        }

        @Override
        public void onReceivedRoomOut(int userId) {

            mMessageSender.sendMessage(31, Integer.valueOf(userId));
        }

        @Override
        public void onReceiveCharmReward(BaseUserEntity baseUserEntity, List<LevelAndCharmRewardEntity> entityList, int star, long id, MultiLanguageString messageString) {
            // Arguments are packed into a pooled array sized to the slot count; when the pool
            // yields nothing the event is not sent at all.
            Object[] oA = provideOA(5);
            if (null != oA) {

                oA[0] = baseUserEntity;
                oA[1] = entityList;
                oA[2] = Integer.valueOf(star);
                oA[3] = Long.valueOf(id);
                oA[4] = messageString;
                mMessageSender.sendMessage(32, oA);
            }
        }

        @Override
        public void onBeFollowed(BaseUserEntity baseUserEntity, String url) {
            Object[] oA = provideOA(2);
            if (null != oA) {

                oA[0] = baseUserEntity;
                oA[1] = url;
                mMessageSender.sendMessage(33, oA);
            }
        }

        @Override
        public void onGuessSongStyleChanged(GuessSongStyleEntity styleEntity, GuessSongStyleEntity oldStyle) {

            Object[] objs = provideOA(2);
            if (null != objs) {
                objs[0] = styleEntity;
                objs[1] = oldStyle;
                mMessageSender.sendMessage(62, objs);
            }
        }

        @Override
        public void onReceiveCancelSeatApply(int seatNum, int userId) {
            Object[] objs = provideOA(2);
            if (null != objs) {
                objs[0] = Integer.valueOf(seatNum);
                objs[1] = Integer.valueOf(userId);
                mMessageSender.sendMessage(99, objs);
            }
        }

        @Override
        public void onReceiveEmoteMessage(VoiceRoomChatEmoteMessage message) {
            mMessageSender.sendMessage(83, message);
        }
    };
    /**
     * Only preparing, finishing, subject change and stage events are forwarded; the other
     * callbacks are left empty.
     */
    private final GuessWordGameModuleSubscriber mGuessWordGameModuleSubscriber = new GuessWordGameModuleSubscriber() {

        @Override
        public void onGamePreparing(final long countDownEndTime) {
            mMessageSender.sendMessage(45, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess);
        }

        @Override
        public void onGameStartCountdownTimeUpdated(final long countDownValue) {
        }

        @Override
        public void onGameFinished(final GuessWordGameFinishedParam param) {
            mMessageSender.sendMessage(46, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess);
        }

        @Override
        public void onGameProcedureTimeout() {
        }

        @Override
        public void onPreloadDressInfo(List<MemberPreloadDressInfo> preloadDressInfos) {
        }

        @Override
        public void onSubjectChanged(GuessWordGameSubjectChangeParam param) {
            mMessageSender.sendMessage(48, param);
        }

        @Override
        public void onSubjectFinishCountdownTimeUpdated(Object param, long countDownValue) {
        }

        @Override
        public void onRoundStarted(GuessWordRoundStartParam param) {
        }

        @Override
        public void onRoundStartCountdownTimeUpdated(GuessWordRoundPreparingParam param, long countDownValue) {
        }

        @Override
        public void onRoundFinishCountdownTimeUpdated(GuessWordRoundStartParam param, long countDownValue) {
        }

        @Override
        public void onSubjectChangedWithActorMismatched(GuessWordSubjectChangeWithActorMismatchParam param) {
        }

        @Override
        public void onSelfSaidKeyword(String tag, String sId, String modelId, int animId, boolean isAvoid) {
        }

        @Override
        public void onSelfSaidAnswer(String tag, String sId, String answer, int actorId, int remnant, boolean isStandby, boolean isLast, GuessSongSubjectAnswerEntity.PinyinAnswerEntity entity) {
        }

        @Override
        public void onSelfTextedAnswer(String answer, String sId, String tag, long _snowflakeIdId, String subjectId, boolean isAnswer, GuessSongSubjectAnswerEntity.PinyinAnswerEntity entity) {
        }

        @Override
        public void onRoundPreparing(GuessWordRoundPreparingParam param) {
        }

        @Override
        public void onRoundFinished(GuessWordRoundFinishParam param) {
        }

        @Override
        public void onGameStage(boolean flag, String stages) {

            // The flag is not forwarded; only the stage string is sent.
            mMessageSender.sendMessage(47, stages);
        }

    };

    /**
     * Forwards treasure box events, packing multiple values into pooled arrays in the order given
     * by the callback parameters.
     */
    private final TreasureBoxManager.TreasureBoxSubscriber mTreasureBoxModuleSubscriber = new TreasureBoxManager.TreasureBoxSubscriber() {

        @Override
        public void onNewTreasureBoxAppearedWithChange(RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum, long limitTime, int treasureBoxId, BaseUserEntity baseUserEntity, String sendTreasureBoxSId, MultiLanguageString content, int fastSend) {
            // Unlike the chat subscriber, this path does not check for a null array before filling
            // it.
            Object[] objects = provideOA(7);
            objects[0] = treasureBoxImageEnum;
            objects[1] = limitTime;
            objects[2] = treasureBoxId;
            objects[3] = baseUserEntity;
            objects[4] = sendTreasureBoxSId;
            objects[5] = content;
            objects[6] = fastSend;
            mMessageSender.sendMessage(63, objects);
        }

        @Override
        public void onNewTreasureBoxAppearedWithoutChange(int treasureBoxId, BaseUserEntity baseUserEntity, String sendTreasureBoxSId, MultiLanguageString content, int fastSend) {
            Object[] objects = provideOA(5);
            objects[0] = treasureBoxId;
            objects[1] = baseUserEntity;
            objects[2] = sendTreasureBoxSId;
            objects[3] = content;
            objects[4] = fastSend;
            mMessageSender.sendMessage(65, objects);
        }

        @Override
        public void onCurrentTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum, long limitTime, int treasureBoxId) {
            Object[] objects = provideOA(3);
            objects[0] = treasureBoxImageEnum;
            objects[1] = limitTime;
            objects[2] = treasureBoxId;
            mMessageSender.sendMessage(64, objects);
        }

        @Override
        public void onNoneMoreTreasureBox() {

            mMessageSender.sendMessage(66);
        }

        @Override
        public void onTimeUpdated(long countDownTime) {
            mMessageSender.sendMessage(67, Long.valueOf(countDownTime));
        }

        @Override
        public void onTreasureBoxStateMismatched() {
            mMessageSender.sendMessage(68);
        }
    };

    /**
     * Forwards gift list changes; each insert or replace carries the entity, its position and the
     * runnable for its tick.
     */
    private final GiftModule.GiftSubscriber mGiftModuleSubscriber = new GiftModule.GiftSubscriber() {

        @Override
        public void onInsert(VoiceChatSendGiftEntity data, int position, Runnable tickRunnable) {
            Object[] objects = provideOA(3);
            objects[0] = data;
            objects[1] = position;
            objects[2] = tickRunnable;
            mMessageSender.sendMessage(73, objects);
        }

        @Override
        public void onReplace(VoiceChatSendGiftEntity data, int position, Runnable tickRunnable) {
            Object[] objects = provideOA(3);
            objects[0] = data;
            objects[1] = position;
            objects[2] = tickRunnable;
            mMessageSender.sendMessage(74, objects);
        }

        @Override
        public void onClear() {

            mMessageSender.sendMessage(75);
        }

        @Override
        public void onGiftRankingChanged(ArrayList<BaseUserEntity> entityList) {

            mMessageSender.sendMessage(76, entityList);
        }

        @Override
        public void onShowGuessSongFollowGuideOfSceneGift(BaseUserEntity entity) {

            mMessageSender.sendMessage(87, entity);
        }
    };

    private final RoomActivitySubscriber mActivitiesManageSubscriber = new RoomActivitySubscriber() {

        @Override
        public void onRoomActivityColdTimeUpdated(long coldTime) {

            mMessageSender.sendMessage(78, Long.valueOf(coldTime));
        }

        @Override
        public void onRoomActivityClosed() {

            mMessageSender.sendMessage(79);
        }
    };

    private final PraiseModule.PraiseSubscriber mPraiseModuleSubscriber = new PraiseModule.PraiseSubscriber() {

        @Override
        public void onReceivePraiseMessage(final GuessSongPraiseTitleMessage message) {
        }

        @Override
        public void onReceivePraiseEffect(final GuessSongPraiseTitleMessage message) {

            Object[] objects = provideOA(1);
            objects[0] = message;
            mMessageSender.sendMessage(86, objects);
        }
    };

    /**
     * Forwards game box panel open, close and change events, the open time boxed as an Integer.
     */
    private final GameBoxModule.GameBoxRoomModuleSubscriber mGameBoxModuleSubscriber = new GameBoxModule.GameBoxRoomModuleSubscriber() {

        @Override
        public void onGameBoxPanelOpen(MultiLanguageString openTitle, int openTime) {
            Object[] oA = provideOA(2);
            oA[0] = openTitle;
            oA[1] = Integer.valueOf(openTime);
            mMessageSender.sendMessage(89, oA);
        }

        @Override
        public void onGameBoxPanelClose(MultiLanguageString content) {
            mMessageSender.sendMessage(90, content);
        }

        @Override
        public void onGameBoxPanelChange(VoiceChatRoomGameBoxPanelEntity forbid, String[] title, MultiLanguageString content) {

            Object[] oA = provideOA(3);
            oA[0] = forbid;
            oA[1] = title;
            oA[2] = content;
            mMessageSender.sendMessage(91, oA);
        }

    };

    private final VoiceChatRoomGameAutoOperatedSubscriber mGameAutoOperatedSubscriber = new VoiceChatRoomGameAutoOperatedSubscriber() {
        @Override
        public void onGameAutoOperatedMicrophone(VoiceChatRoomConfig.VoiceRoomPlayModeEnum gameType, boolean isMaster, int seatNum) {
            // The boolean travels as 1 for master and 0 otherwise, alongside the game type and
            // seat number.
            mMessageSender.sendMessage(100, gameType, isMaster ? 1 : 0, seatNum);
        }
    };

    private final ReentrantLock mCachedChatMessagesLock = new ReentrantLock();
    private LinkedList<AbsRoomChatMessage<?>> mCachedMessages;
    // Hands the cached chat messages to the subscriber in batches, at most every 500 ms
    private final FrequencyControlTools mChatMessagesFrequencyControl = new FrequencyControlTools(500, Looper.getMainLooper()) {

        @Override
        protected void run() {
            // The subscriber is read once into a local so a concurrent unsubscribe cannot null it
            // between the check and the call; while it is null the cache is left untouched and
            // keeps growing until a subscriber appears.
            VoiceChatRoomAndMessageSubscriber subscriber = mRoomAndMessageSubscriber;
            if (null != subscriber) {
                LinkedList<AbsRoomChatMessage<?>> cachedMessages;
                mCachedChatMessagesLock.lock();
                // The whole list is detached under the lock and the field reset to null, so the
                // delivery below runs outside the lock and new messages start a fresh list instead
                // of mutating the one being handed over.
                try {
                    cachedMessages = mCachedMessages;
                    mCachedMessages = null;
                } finally {
                    mCachedChatMessagesLock.unlock();
                }
                // An empty or absent batch is skipped, so the subscriber is only called with at
                // least one message.
                if (null != cachedMessages && cachedMessages.size() > 0) {
                    subscriber.onReceivedGroupChatMessages(cachedMessages);
                }
            }
        }
    };

    private final SingerDuelGameProcessSubscriber mSingerDuelGameProcessSubscriber = new SingerDuelGameProcessSubscriber() {

        @Override
        public void onGameProcessChanged(final boolean isFinished, final int processCode, final SingerDuelGameProcessParams processParams, final SingerDuelSeatEntity currentSeatEntity) {
            // Only the process code is forwarded; the finished flag, parameters and seat are not.
            mMessageSender.sendMessage(97, Integer.valueOf(processCode));
        }
    };

    private final GuessSongRoomModuleSubscriberImp guessSongRoomModuleSubscriber = new GuessSongRoomModuleSubscriberImp() {
        // The base handling runs first, then the stage is sent under the same message code used by
        // the other games.
        @Override
        public void onGameStage(boolean flag, String stages) {
            super.onGameStage(flag, stages);
            mMessageSender.sendMessage(47, stages);
        }
    };
    private final GuessWordDrawModuleSubscriberImp guessDrawModuleSubscriber = new GuessWordDrawModuleSubscriberImp() {
        @Override
        public void onGameStage(boolean flag, String stages) {
            super.onGameStage(flag, stages);
            mMessageSender.sendMessage(47, stages);
        }
    };
    /**
     * Turns shark bite process codes into the stage strings shared with the other games and sends
     * each stage only when it changes.
     */
    private final SharkBiteGameProcessSubscriber mSharkBiteGameProcessSubscriber = new SharkBiteGameProcessSubscriber() {
        // Last stage seen, compared on every process update; starts as null so the first non-null
        // stage is always sent.
        private String preStage = null;

        @Override
        public void onGameProcessChanged(final boolean isFinished, final int processCode, final SharkBiteProcessParam processParams, final SharkBiteSeatEntity currentSeatEntity) {
            // Codes 0 and 1 map to "waiting", 3 maps to no stage, and 2 and any unknown code map
            // to "playing".
            String stage = null;
            switch (processCode) {
                case 0:
                case 1:
                    stage = "waiting";
                    break;
                case 3:
                    stage = null;
                    break;
                case 2:
                default:
                    stage = "playing";
            }
            // Only a change of stage is forwarded, so repeated process updates within one stage
            // send nothing; for example codes 0, 1, 2, 2 send "waiting" once and "playing" once.
            if (!TextUtils.equals(preStage, stage)) {
                preStage = stage;
                // A change to the null stage (code 3) is recorded but not sent, so a later
                // "waiting" or "playing" is treated as a change and sent again.
                if (null != stage) {
                    mMessageSender.sendMessage(47, stage);
                }
            }
        }
    };
    

}
