package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomActivityManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomStatisticsModule;
import com.pelnoren.chunk.controller.activity.room.manage.TreasureBoxManager;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.GuessDrawPaintingModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.log.VoiceChatRoomLogModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteStatusEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelStatusEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomTrtcConfigEntity;
import com.pelnoren.chunk.model.guess.game.guessong.GuessSongGameConfigEntity;
import com.pelnoren.chunk.model.guess.game.protoc.VoiceChatRoomProto;
import com.net.ping.Ping;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public final class VoiceChatRoomManager {
    private static volatile VoiceChatRoomManager instance;

    private final Context mAppContext;

    private Looper mWorkerLooper;
    private final LinkedBlockingQueue<VoiceChatRoomModuleSubscriber> mSubscribers = new LinkedBlockingQueue<>();

    private final RoomActivityManager mRoomActivityManager = new RoomActivityManager();
    private final ConfigurationModule mConfigurationModule;
    private final IMMessageGenerator mMessageGenerator;
    private final MessageModule mMessageModule;
    private final MemberModule mMemberModule;
    private final MemberAudioModule mMemberAudioModule;
    private final GuessWordGameModule mGuessWordGameModule;
    private final GuessSongGameModule mGuessSongGameModule;
    private final GuessDrawGameModule mGuessDrawGameModule;
    private final GiftModule mGiftModule;
    private final RoomStatisticsModule mRoomStatisticsModule;
    private final GameBoxModule mGameBoxModule;
    private final AudioModule mAudioModule;
    private final TreasureBoxManager mTreasureBoxManager;
    private final VoiceChatRoomLogModule mLogModule;
    private final Ping mPing;
    private final GuessDrawPaintingModule mGuessDrawPaintingModule;
    private final HeadsetStatusBroadcastReceiver mHeadsetStatusBroadcastReceiver;

    private final int mUserId;

    private VoiceChatRoomConfigEntity mConfig;
    private long firstSyncFinishedTimeMillis;
    private boolean hasDoneFirstSync;
    private boolean isPinyinEnabled;

    private Subscription mAudioModuleSubscription;
    private Subscription mGameModuleSubscription;
    private Subscription mGuessDrawPaintingSubscription;
    private Subscription mMemberModuleSubscription;
    private Subscription mMessageModuleSubscription;
    private Subscription mRoomInfoModuleSubscription;
    private Subscription mMemberAudioModuleSubscription;

    /**
     * Applies room info in preview mode: setInfo is called with true, and message join passes true
     * as its last argument. The quit message is generated before setInfo changes the
     * configuration, so it still describes the room being left. Null inputs, or a rejected
     * setInfo, leave everything untouched.
     */
    void previewRoom(VoiceChatRoomEntity mustBeRoomInfo, VoiceChatRoomConfigEntity roomConfig) {
        if (mustBeRoomInfo != null && roomConfig != null) {
            RoomQuitMessage quitMessage = this.mMessageGenerator.generateRoomQuitMessage(this.mConfigurationModule);
            String oldRoomId = this.mConfigurationModule.getRoomId();
            if (this.mConfigurationModule.setInfo(mustBeRoomInfo, true, null)) {
                this.mConfig = roomConfig;
                // Same room id as before means the existing modules are refreshed in place. A
                // different id means they are initialised from scratch on the worker looper.
                if (TextUtils.equals(oldRoomId, mustBeRoomInfo.getRoomId())) {
                    String mustRoomId = mustBeRoomInfo.getRoomId();
                    String roomCode = mustBeRoomInfo.getRoomCode();
                    String groupId = mustBeRoomInfo.getGroupId();
                    this.mGuessWordGameModule.refresh(mustBeRoomInfo);
                    this.mGuessSongGameModule.refresh(mustBeRoomInfo, this.mUserId);
                    this.mGuessDrawGameModule.refresh(mustBeRoomInfo);
                    SingerDuelStatusEntity _singerDuelStatusEntity = mustBeRoomInfo.getSingerDuelStatus();
                    SharkBiteStatusEntity _sharkBiteStatusEntity = mustBeRoomInfo.getSharkBiteStatus();
                    refreshGameModule(mustBeRoomInfo.getPlayMode(),
                            _singerDuelStatusEntity != null ? _singerDuelStatusEntity.getRunawayPlayers() : null,
                            _sharkBiteStatusEntity != null ? _sharkBiteStatusEntity.getOffSeatPlayers() : null);
                    this.mAudioModule.configuration(roomConfig.hasLogEnable(), roomConfig.getChatRoomTrtcConfig(), roomConfig.getChatRoomAsrConfig(), mustBeRoomInfo.getChatRoomRtmpConfig());
                    this.mAudioModule.refresh(true, mustRoomId, roomCode, mustBeRoomInfo.getTrtcRoomId(), mustBeRoomInfo.getPullType(), mustBeRoomInfo.getUrlOfPullStream(), this.mConfigurationModule.getAsrCustomizationId(), mustBeRoomInfo.isEnableAsrResultLog(), provideBgmSwitch(mustBeRoomInfo.getPlayMode()));
                    this.mMemberModule.refresh(mustBeRoomInfo, this.mConfigurationModule.provideCurrentSeatCount(), true);
                    // A closed room is still refreshed, but its message channel is not joined.
                    if (!mustBeRoomInfo.isClosed()) {
                        this.mMessageModule.join(mustRoomId, groupId, false, quitMessage, true);
                    }
                } else {
                    String mustRoomId = mustBeRoomInfo.getRoomId();
                    String roomCode = mustBeRoomInfo.getRoomCode();
                    String groupId = mustBeRoomInfo.getGroupId();
                    this.mAudioModule.configuration(roomConfig.hasLogEnable(), roomConfig.getChatRoomTrtcConfig(), roomConfig.getChatRoomAsrConfig(), mustBeRoomInfo.getChatRoomRtmpConfig());
                    this.mAudioModule.refresh(true, mustRoomId, roomCode, mustBeRoomInfo.getTrtcRoomId(), mustBeRoomInfo.getPullType(), mustBeRoomInfo.getUrlOfPullStream(), this.mConfigurationModule.getAsrCustomizationId(), mustBeRoomInfo.isEnableAsrResultLog(), provideBgmSwitch(mustBeRoomInfo.getPlayMode()));
                    this.mMemberModule.init(mustBeRoomInfo, this.mConfigurationModule.provideCurrentSeatCount(), true);
                    this.mGuessWordGameModule.init(this.mWorkerLooper, mustBeRoomInfo);
                    this.mGuessSongGameModule.init(this.mWorkerLooper, mustBeRoomInfo, this.mUserId);
                    this.mGuessDrawGameModule.init(this.mWorkerLooper, mustBeRoomInfo);
                    initGameModule(mustBeRoomInfo.getPlayMode(), mustBeRoomInfo);
                    if (!mustBeRoomInfo.isClosed()) {
                        this.mMessageModule.join(mustRoomId, groupId, false, quitMessage, true);
                    }
                    // On entering a new room in preview, logging is configured with no room and
                    // ping is stopped. Neither runs until a full join.
                    this.mLogModule.configRoom(null, null, false);
                    this.mPing.stop();
                }
                this.mGiftModule.init(roomConfig.getGiftQueueNum());
                this.mGameBoxModule.onReceivedGameBoxState(mustBeRoomInfo.getGameBox(), mustBeRoomInfo.getRoomId());
                this.mAudioModule.setRecognitionIgnoreMicrophoneStatus(false);
            }
        }
    }

    /**
     * Full join. It returns false, with no side effects, on null inputs or when setInfo rejects
     * the info. As in preview, the quit message is built before setInfo so it refers to the
     * previous room.
     */
    boolean joinRoom(VoiceChatRoomEntity mustBeRoomInfo, VoiceChatRoomConfigEntity roomConfig) {
        if (mustBeRoomInfo == null || roomConfig == null) {
            return false;
        }
        String oldRoomId = this.mConfigurationModule.getRoomId();
        RoomQuitMessage quitMessage = this.mMessageGenerator.generateRoomQuitMessage(this.mConfigurationModule);
        if (!this.mConfigurationModule.setInfo(mustBeRoomInfo, false, null)) {
            return false;
        }
        this.mConfig = roomConfig;
        initRoomConfig(mustBeRoomInfo.getPlayMode());
        // The subscriber queue may hold null entries; they are pruned here while the rest are told
        // the screen-record switch state.
        Iterator<VoiceChatRoomModuleSubscriber> iterable = this.mSubscribers.iterator();
        while (iterable.hasNext()) {
            VoiceChatRoomModuleSubscriber subscriber = iterable.next();
            if (subscriber == null) {
                iterable.remove();
            } else {
                subscriber.onScreenRecordSwitchStatusChanged(roomConfig.isScreencapSwitchOn());
            }
        }
        String roomId = mustBeRoomInfo.getRoomId();
        String roomCode = mustBeRoomInfo.getRoomCode();
        String groupId = mustBeRoomInfo.getGroupId();
        // An unchanged room id keeps module state and refreshes it. A changed id re-creates it and
        // also starts logging and ping for the new room.
        boolean isRoomChanged = !TextUtils.equals(oldRoomId, roomId);
        this.mAudioModule.configuration(roomConfig.hasLogEnable(), roomConfig.getChatRoomTrtcConfig(), roomConfig.getChatRoomAsrConfig(), mustBeRoomInfo.getChatRoomRtmpConfig());
        this.mAudioModule.refresh(false, roomId, roomCode, mustBeRoomInfo.getTrtcRoomId(), mustBeRoomInfo.getPullType(), mustBeRoomInfo.getUrlOfPullStream(), this.mConfigurationModule.getAsrCustomizationId(), mustBeRoomInfo.isEnableAsrResultLog(), provideBgmSwitch(mustBeRoomInfo.getPlayMode()));
        // In GuessSong, recognition ignores the microphone status only when the game config allows
        // answering by ASR. A missing config counts as false, and every other mode forces false.
        if (mustBeRoomInfo.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            GuessSongGameConfigEntity mGuessSongGameConfigEntity = this.mConfig.getGuessSongGameConfig();
            this.mAudioModule.setRecognitionIgnoreMicrophoneStatus(mGuessSongGameConfigEntity != null && mGuessSongGameConfigEntity.isAnswerByAsrEnabled());
        } else {
            this.mAudioModule.setRecognitionIgnoreMicrophoneStatus(false);
        }
        if (!isRoomChanged) {
            this.mGuessWordGameModule.refresh(mustBeRoomInfo);
            this.mGuessSongGameModule.refresh(mustBeRoomInfo, this.mUserId);
            this.mGuessDrawGameModule.refresh(mustBeRoomInfo);
            SingerDuelStatusEntity _singerDuelStatusEntity = mustBeRoomInfo.getSingerDuelStatus();
            SharkBiteStatusEntity _sharkBiteStatusEntity = mustBeRoomInfo.getSharkBiteStatus();
            refreshGameModule(mustBeRoomInfo.getPlayMode(),
                    _singerDuelStatusEntity != null ? _singerDuelStatusEntity.getRunawayPlayers() : null,
                    _sharkBiteStatusEntity != null ? _sharkBiteStatusEntity.getOffSeatPlayers() : null);
            this.mMemberModule.refresh(mustBeRoomInfo, this.mConfigurationModule.provideCurrentSeatCount(), false);
            // The first-sync marker is reset on both paths, so the next sync after this join
            // counts as the first one again.
            this.hasDoneFirstSync = false;
            this.firstSyncFinishedTimeMillis = 0;
            this.mMessageModule.join(roomId, groupId, false, quitMessage, false);
        } else {
            this.mMemberModule.init(mustBeRoomInfo, this.mConfigurationModule.provideCurrentSeatCount(), false);
            this.mGuessWordGameModule.init(this.mWorkerLooper, mustBeRoomInfo);
            this.mGuessSongGameModule.init(this.mWorkerLooper, mustBeRoomInfo, this.mUserId);
            this.mGuessDrawGameModule.init(this.mWorkerLooper, mustBeRoomInfo);
            initGameModule(mustBeRoomInfo.getPlayMode(), mustBeRoomInfo);
            this.hasDoneFirstSync = false;
            this.firstSyncFinishedTimeMillis = 0;
            this.mMessageModule.join(roomId, groupId, false, quitMessage, false);
            this.mLogModule.configRoom(roomId, mustBeRoomInfo.getPullTaskId(), roomConfig.hasLogEnable());
            String urlOfPullStreamHost = mustBeRoomInfo.getUrlOfPullStreamHost();
            // Ping starts only when a pull-stream host is present. The arguments are a 10000
            // interval and -1, both passed as given.
            if (urlOfPullStreamHost != null) {
                this.mPing.start(10000, -1, 0, 0, "", urlOfPullStreamHost);
            }
        }
        this.mRoomActivityManager.init(mustBeRoomInfo.getRoomId());
        this.mGiftModule.init(roomConfig.getGiftQueueNum());
        this.mRoomStatisticsModule.reset(this.mUserId, provideRoomId(), RoomConfig.RoomTypeEnum.VoiceChat.type);
        this.mTreasureBoxManager.init(mustBeRoomInfo.getTreasure(), mustBeRoomInfo.getTreasureNum(), mustBeRoomInfo.getTreasureVersion(), mustBeRoomInfo.getRoomCode());
        this.mGameBoxModule.onReceivedGameBoxState(mustBeRoomInfo.getGameBox(), roomId);
        // The painting module exists only in GuessDraw mode; any other mode releases it.
        if (mustBeRoomInfo.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            this.mGuessDrawPaintingModule.init(this.mAppContext);
        } else {
            this.mGuessDrawPaintingModule.release();
        }
        return true;
    }

    /**
     * The stored TRTC config is updated as well as the audio module, so a later configuration call
     * built from mConfig carries the same change. With no config or no TRTC entry, only the audio
     * module is updated.
     */
    void updateRtcConfig(int type, String configInfo) {
        if (this.mConfig != null) {
            VoiceChatRoomTrtcConfigEntity mAppRtcConfigEntity = this.mConfig.getChatRoomTrtcConfig();
            if (mAppRtcConfigEntity != null) {
                mAppRtcConfigEntity.update(type, configInfo);
            }
        }
        this.mAudioModule.updateRtcConfig(type, configInfo);
    }

    /**
     * Moves to another room without tearing the manager down. It returns true only when the
     * destination is the room already held. It also returns false for null info or a rejected
     * setInfo, the same result as a real switch, so callers cannot tell the two apart by this
     * value. A null destRoomConfig is not checked and fails at the first config access below.
     */
    boolean switchRoom(VoiceChatRoomEntity destRoomInfo, VoiceChatRoomConfigEntity destRoomConfig) {
        if (destRoomInfo == null) {
            return false;
        }
        // The previous id and play mode are read before setInfo overwrites them. They decide
        // whether to re-initialise modules and whether the painting module needs a fresh init.
        String prevRoomId = this.mConfigurationModule.getRoomId();
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum prevPlayMode = this.mConfigurationModule.getRoomPlayMode();
        RoomQuitMessage roomQuitMessage = this.mMessageGenerator.generateRoomQuitMessage(this.mConfigurationModule);
        if (!this.mConfigurationModule.setInfo(destRoomInfo, false, null)) {
            return false;
        }
        this.mConfig = destRoomConfig;
        String roomId = destRoomInfo.getRoomId();
        String roomCode = destRoomInfo.getRoomCode();
        String groupId = destRoomInfo.getGroupId();
        boolean isSameRoom = false;
        initRoomConfig(destRoomInfo.getPlayMode());
        this.mAudioModule.configuration(destRoomConfig.hasLogEnable(), destRoomConfig.getChatRoomTrtcConfig(), destRoomConfig.getChatRoomAsrConfig(), destRoomInfo.getChatRoomRtmpConfig());
        this.mAudioModule.refresh(false, roomId, roomCode, destRoomInfo.getTrtcRoomId(), destRoomInfo.getPullType(), destRoomInfo.getUrlOfPullStream(), this.mConfigurationModule.getAsrCustomizationId(), destRoomInfo.isEnableAsrResultLog(), provideBgmSwitch(destRoomInfo.getPlayMode()));
        if (destRoomInfo.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            GuessSongGameConfigEntity mGuessSongGameConfigEntity = this.mConfig.getGuessSongGameConfig();
            this.mAudioModule.setRecognitionIgnoreMicrophoneStatus(mGuessSongGameConfigEntity != null && mGuessSongGameConfigEntity.isAnswerByAsrEnabled());
        } else {
            this.mAudioModule.setRecognitionIgnoreMicrophoneStatus(false);
        }
        this.hasDoneFirstSync = false;
        this.firstSyncFinishedTimeMillis = 0;
        // Unlike joinRoom, the message channel is joined before the member and game modules are
        // set up. It is joined whichever branch follows.
        this.mMessageModule.join(roomId, groupId, false, roomQuitMessage, false);
        if (!TextUtils.equals(prevRoomId, roomId)) {
            this.mMemberModule.init(destRoomInfo, this.mConfigurationModule.provideCurrentSeatCount(), false);
            this.mGuessWordGameModule.init(this.mWorkerLooper, destRoomInfo);
            this.mGuessSongGameModule.init(this.mWorkerLooper, destRoomInfo, this.mUserId);
            this.mGuessDrawGameModule.init(this.mWorkerLooper, destRoomInfo);
            initGameModule(destRoomInfo.getPlayMode(), destRoomInfo);
            // The mConfig null check here only matters if earlier lines are reordered. As written,
            // a null config has already failed above.
            this.mGiftModule.init(this.mConfig != null ? this.mConfig.getGiftQueueNum() : 0);
        } else {
            this.mMemberModule.refresh(destRoomInfo, this.mConfigurationModule.provideCurrentSeatCount(), false);
            this.mGuessWordGameModule.refresh(destRoomInfo);
            this.mGuessSongGameModule.refresh(destRoomInfo, this.mUserId);
            this.mGuessDrawGameModule.refresh(destRoomInfo);
            SingerDuelStatusEntity _singerDuelStatusEntity = destRoomInfo.getSingerDuelStatus();
            SharkBiteStatusEntity _sharkBiteStatusEntity = destRoomInfo.getSharkBiteStatus();
            refreshGameModule(destRoomInfo.getPlayMode(),
                    _singerDuelStatusEntity != null ? _singerDuelStatusEntity.getRunawayPlayers() : null,
                    _sharkBiteStatusEntity != null ? _sharkBiteStatusEntity.getOffSeatPlayers() : null);
            // In the same room the gift queue is only reset, not re-created with a new size.
            this.mGiftModule.reset();
            isSameRoom = true;
        }
        this.mRoomActivityManager.init(roomId);
        this.mTreasureBoxManager.init(destRoomInfo.getTreasure(), destRoomInfo.getTreasureNum(), destRoomInfo.getTreasureVersion(), destRoomInfo.getRoomCode());
        this.mLogModule.switchRoom(roomId, destRoomInfo.getPullTaskId());
        // Ping targets the full pull-stream URL here, with no null check, whereas joinRoom uses
        // the host and skips ping when the host is null.
        this.mPing.start(10000, -1, 0, 0, "", destRoomInfo.getUrlOfPullStream());
        this.mRoomStatisticsModule.reset(this.mUserId, roomId, RoomConfig.RoomTypeEnum.VoiceChat.type);
        this.mGameBoxModule.onReceivedGameBoxState(destRoomInfo.getGameBox(), roomId);
        if (destRoomInfo.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            // Painting is initialised only when entering GuessDraw from another mode, so an
            // existing canvas survives a GuessDraw-to-GuessDraw switch.
            if (prevPlayMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                this.mGuessDrawPaintingModule.init(this.mAppContext);
            }
        } else {
            this.mGuessDrawPaintingModule.release();
        }
        return isSameRoom;
    }

    /**
     * Tears the manager down unless another holder still needs it. The instance check and the
     * reference drop run under the class lock, so a concurrent release cannot both keep and clear
     * the singleton. If this is no longer the current instance, no reference is removed and
     * teardown proceeds.
     */
    public void release(boolean isChatTabActive, Object reference) {
        // The current instance stays alive while other references to it remain.
        boolean stillReferenced = false;
        synchronized (VoiceChatRoomManager.class) {
            if (instance == this) {
                if (removeReferenceParent(reference)) {
                    stillReferenced = true;
                } else {
                    instance = null;
                }
            }
        }
        // A still-referenced manager returns early here, except when the chat tab is active. In
        // that case full teardown runs anyway, even though the singleton slot was left pointing at
        // this instance.
        if (stillReferenced && !isChatTabActive) {
            return;
        }
        // Every step below sits in one try block, so a failure in any release call skips all the
        // steps after it. The error is only logged, never rethrown.
        try {
            // The looper is dropped first, so any init that runs after release gets a null looper
            // instead of a stale one.
            this.mWorkerLooper = null;
            // Each subscription is read, nulled, then unsubscribed. The field is cleared before
            // unsubscribe, so a second release never unsubscribes the same subscription twice.
            Subscription subscription = this.mMessageModuleSubscription;
            this.mMessageModuleSubscription = null;
            if (subscription != null) {
                subscription.unsubscribe();
            }
            Subscription subscription2 = this.mAudioModuleSubscription;
            this.mAudioModuleSubscription = null;
            if (subscription2 != null) {
                subscription2.unsubscribe();
            }
            Subscription subscription3 = this.mGameModuleSubscription;
            this.mGameModuleSubscription = null;
            if (subscription3 != null) {
                subscription3.unsubscribe();
            }
            Subscription subscription4 = this.mMemberModuleSubscription;
            this.mMemberModuleSubscription = null;
            if (subscription4 != null) {
                subscription4.unsubscribe();
            }
            Subscription subscription5 = this.mRoomInfoModuleSubscription;
            this.mRoomInfoModuleSubscription = null;
            if (subscription5 != null) {
                subscription5.unsubscribe();
            }
            Subscription subscription6 = this.mGuessDrawPaintingSubscription;
            this.mGuessDrawPaintingSubscription = null;
            if (subscription6 != null) {
                subscription6.unsubscribe();
            }
            Subscription subscription7 = this.mMemberAudioModuleSubscription;
            this.mMemberAudioModuleSubscription = null;
            if (subscription7 != null) {
                subscription7.unsubscribe();
            }
            // The quit message is built before the configuration module is reset, while it still
            // holds the current room's data. Moving reset above this line would build the message
            // from cleared state.
            this.mMessageModule.release(this.mMessageGenerator.generateRoomQuitMessage(this.mConfigurationModule));
            this.mMemberModule.release();
            releaseGameModule();
            this.mAudioModule.leaveRoom();
            this.mAudioModule.release();
            this.mConfigurationModule.reset();
            this.mLogModule.release();
            this.mGiftModule.release();
            // The instance release runs after the module's own release, so that module is closed
            // before its shared instance is dropped.
            VoiceChatRoomLogModule.releaseInstance(this.mLogModule);
            this.mPing.stop();
            // The shared pinyin formatter is released here, and the local flag is cleared to
            // match.
            LangManager.instance().releasePinyinFormatter();
            this.isPinyinEnabled = false;
            this.mHeadsetStatusBroadcastReceiver.unregister();
            this.mTreasureBoxManager.release();
            this.mRoomActivityManager.release();
            this.mGameBoxModule.release();
            this.mGuessDrawPaintingModule.release();
            this.mMemberAudioModule.release();
            // The proto recycler pool is static, so it is cleared last, after every module that
            // might still hand objects back to it has released.
            VoiceChatRoomProto.releaseRecyclerPool();
        } catch (Exception e) {
            LogUtil.d("voiceChatRoomRelease" + e.getMessage());
        }
    }
}
