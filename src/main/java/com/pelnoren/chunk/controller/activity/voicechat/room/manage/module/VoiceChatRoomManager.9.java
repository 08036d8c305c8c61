package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.GuessDrawPaintingModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber;
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOffSeatUsers;
import com.pelnoren.chunk.game.sharkbite.module.SharkBiteGameModule;
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelOffSeatUsers;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelStatusEntity;
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule;
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelModuleInnerListener;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomResetSeatsEntity;
import com.pelnoren.chunk.model.guess.game.guessong.GuessSongGameConfigEntity;
import com.pelnoren.chunk.model.guess.game.guessword.GuessWordGameConfigEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;
import com.pelnoren.party.R;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 语聊房间管理类
 *
 * 游戏集中管理模块
 */
public final class VoiceChatRoomManager {

    private static volatile VoiceChatRoomManager instance;

    private final LinkedBlockingQueue<VoiceChatRoomModuleSubscriber> mSubscribers = new LinkedBlockingQueue<>();

    private final boolean DEBUG;
    private final int mUserId;
    private final Context mAppContext;
    private final Resources mResources;
    private final GuessWordGameModule mGuessWordGameModule;
    private final GuessSongGameModule mGuessSongGameModule;
    private final GuessDrawGameModule mGuessDrawGameModule;
    private final IMMessageGenerator mMessageGenerator;
    private final AudioModule mAudioModule;
    private final MessageModule mMessageModule;
    private final ConfigurationModule mConfigurationModule;
    private final MemberModule mMemberModule;
    private final GameBoxModule mGameBoxModule;
    private final GuessDrawPaintingModule mGuessDrawPaintingModule;

    private Subscription mGameModuleSubscription;
    private Subscription mAudioModuleSubscription;
    private Subscription mMemberModuleSubscription;
    private Subscription mMessageModuleSubscription;
    private Subscription mRoomInfoModuleSubscription;
    private Subscription mGuessDrawPaintingSubscription;

    private Looper mWorkerLooper;
    private boolean isIntercepting;
    private boolean isPinyinEnabled;

    private boolean isIMGroupConnected;

    private VoiceChatRoomConfigEntity mConfig;
    private long firstSyncFinishedTimeMillis;
    private boolean hasDoneFirstSync;
    private SingerDuelGameModule mSingerDuelGameModule;
    private SharkBiteGameModule mSharkBiteGameModule;

    void sendWorkEggMessage(String roomId, String eggId, int workId, int singerUserId, int score, long timeout, BaseUserEntity userEntity) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            final UserExtraEntity.Builder builder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
            builder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateWorkEggMessage(roomId, eggId, workId, singerUserId, provideChatRole(roomId, userEntity.getUserId()), score, timeout, userEntity, builder.build()));
        }
    }

    void syncStatus(final VoiceChatRoomEntity entity, final boolean fromServerOrCache, final boolean showChatMsg, final boolean justShowKeyPointMsg) {
        String roomId = entity.getRoomId();
        boolean shouldJoin;
        // A null room id means the user belongs to no room; every live subscriber is told so, null
        // entries are pruned from the queue, and nothing else is synced.
        if (roomId == null) {
            for (Iterator<VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onShouldNotInAnyRoom();
            }
            return;
        }

        // Sync data for a room other than the current one only reaches the three guess modules;
        // singer duel and shark bite never see it.
        if (!mConfigurationModule.isSameRoom(roomId)) {
            // 其他房间的同步状态交给各游戏模块处理
            mGuessWordGameModule.onReceivedNewRoomSyncStatus(entity);
            mGuessSongGameModule.onReceivedNewRoomSyncStatus(entity);
            mGuessDrawGameModule.onReceivedNewRoomSyncStatus(entity);
            return;
        } else {
            // Joining the IM group is only attempted when chat messages are to be shown and the
            // group is not yet connected; in that case the rest of the sync is skipped and the
            // entity is not applied here.
            shouldJoin = showChatMsg && !isIMGroupConnected;
            if (shouldJoin) {
                // Joining restarts the first-sync bookkeeping, so the time stamp and flag are
                // cleared before the join is issued.
                hasDoneFirstSync = false;
                firstSyncFinishedTimeMillis = 0;
                mMessageModule.join(entity.getRoomId(), entity.getGroupId(), true, null, false);
            } else {

                // While intercepting, same-room sync data is dropped entirely, including member,
                // config and message updates.
                if (isIntercepting) {
                    return;
                }

                // Room info is updated first so that the game box, member and game-module steps
                // below read the new room state.
                mConfigurationModule.updateInfo(entity);

                mGameBoxModule.onReceivedGameBoxState(entity.getGameBox(), roomId);//同步gamebox按钮信息

                mMemberModule.updateMembers(entity.getLastUpdateTime(), entity.getMembers(), entity.getWatchUserUpdateTime(), entity.getMemberNum(), entity.getLockSeats(), entity.getLockSeatUpdateTime(), entity.getExclusiveSeatMembers());

                // Exclusive seats are applied after the general member update and receive the same
                // member list, so both steps see one snapshot of the entity.
                mMemberModule.updateExclusiveList(entity.getExclusiveSeatUpdateTime(), entity.getExclusiveSeatMembers(), entity.getMembers());

                mMessageGenerator.parseGroupMessageFromSync(entity.getLastMessage(), fromServerOrCache, showChatMsg, justShowKeyPointMsg);


                // Guess song and guess draw have their own sync; every other play mode goes
                // through syncGameModule, which also releases singer duel or shark bite modules
                // that no longer match the mode.
                if (entity.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                    // 具体游戏模块同步
                    mGuessSongGameModule.sync(entity);
                } else if (entity.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                    // 具体游戏模块同步
                    mGuessDrawGameModule.sync(entity);
                } else {
                    syncGameModule(entity);
                }
            }
        }
    }

    /**
     * 初始化聊天房成功
     */
    private void processInitialSucceed(final InitialCallback callback) {
        // Subscriptions and the console callback run on the UI thread, so the caller receives the
        // console only after all inner modules are subscribed.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(final Task task, final int indexInGroup, final Object[] data) {
                mAudioModuleSubscription = mAudioModule.subscribeInnerModule(mAudioModuleSubscriber);
                mMessageModuleSubscription = mMessageModule.subscribeInnerModule(mMessageModuleSubscriber);
                mGameModuleSubscription = mGuessWordGameModule.subscribeInnerModule(mGameModuleSubscriber);
                // mGameModuleSubscription is assigned twice in a row, so after this line it holds
                // only the guess-song subscription and the guess-word one is no longer referenced
                // by this field.
                mGameModuleSubscription = mGuessSongGameModule.subscribeInnerModule(mSongModuleSubscriber);
                mMemberModuleSubscription = mMemberModule.subscribeInnerModule(mMemberModuleSubscriber);
                mRoomInfoModuleSubscription = mConfigurationModule.subscribeRoomInfoChanged(mConfigurationSubscriber);
                mGuessDrawPaintingSubscription = mGuessDrawPaintingModule.subscribeInnerModule(mInnerGuessDrawPaintingModuleSubscriber);
                final VoiceChatRoomConsole console = new ConsoleImpl(DEBUG, VoiceChatRoomManager.this);
                callback.onInitialSucceed(console);
            }
        }).postToUI();
    }

    /**
     * 初始化聊天房失败
     */
    private void processInitialFailed(final InitialCallback callback) {
        // Release happens before the failure callback, so the caller observes an already released
        // manager.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(final Task task, final int indexInGroup, final Object[] data) {
                release(true, null);
                callback.onInitialFailed();
            }
        }).postToUI();
    }

    private void initRoomConfig(final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode) {
        VoiceChatRoomConfigEntity config = this.mConfig;
        if (config == null) {
            return;
        }

        // The default branch sits before the Guess and GuessSong cases but only applies to modes
        // without their own case. GuessDraw leaves isPinyinEnabled unchanged, and Guess or
        // GuessSong with a null game config also keep the previous value.
        switch (playMode) {
            case GuessDraw:
                mGuessDrawPaintingModule.configuration(config.getGuessDrawGameConfig());
                break;
            default:
                isPinyinEnabled = false;
                break;
            case Guess:
                final GuessWordGameConfigEntity guessWordConfig = config.getGuessWordGameConfig();
                if (guessWordConfig != null) {
                    mGuessWordGameModule.config(guessWordConfig);
                    isPinyinEnabled = guessWordConfig.isMatchPinyinEnable();
                }
                break;
            case GuessSong:
                final GuessSongGameConfigEntity guessSongConfig = config.getGuessSongGameConfig();
                if (guessSongConfig != null) {
                    mGuessSongGameModule.config(guessSongConfig);
                    isPinyinEnabled = guessSongConfig.isMatchPinyinEnable();
                }
                break;
        }
        // The pinyin formatter is built on a background thread; the flag is checked again there
        // because it may have been cleared before the task runs, in which case the formatter is
        // not initialised.
        if (isPinyinEnabled) {
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(final Task task, final int indexInGroup, final Object[] data) {
                    if (isPinyinEnabled) {
                        LangManager.instance().initPinyinFormatter(mAppContext);
                    }
                }
            }).postToBackground();
        } else {
            // Turning pinyin off releases the formatter right away on the calling thread.
            LangManager.instance().releasePinyinFormatter();
        }
    }

    private void initGameModule(VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode, VoiceChatRoomEntity entity) {
        final VoiceChatRoomConfigEntity mConfig = this.mConfig;
        // Singer duel splits the game seats into two equal teams, for example 8 seats give 4 per
        // side; with an odd count the remainder seat is dropped, so 9 seats also give 4.
        if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            final SingerDuelStatusEntity status = entity == null ? null : entity.getSingerDuelStatus();
            final SingerDuelOffSeatUsers[] runawayUsers = status == null ? null : status.getRunawayPlayers();
            final VoiceChatRoomConfig.VoiceChatRoomSeatMode gameSeatMode = mConfigurationModule.getGameSeatMode();
            final int size = gameSeatMode.seatCount / 2;

            SingerDuelGameModule singerDuel = mSingerDuelGameModule;
            // A singer duel module is reused only when its team sizes still match the seat mode;
            // otherwise a new one replaces it without releasing the old instance here.
            if (singerDuel == null || !singerDuel.isTeamSeatsCountMatched(size, size)) {
                singerDuel = new SingerDuelGameModule(DEBUG, mUserId, size, size, new SingerDuelModuleInnerListener() {
                    @Override
                    public void onClearedRunAwayUsers() {
                        mMemberModule.forceNotifyMemberChanged();
                    }

                    @Override
                    public ToastUtils onLastRoundAutoSkipped(final int remainingCount, final int maxRounds) {
                        ToastUtils toast = null;
                        // A toast is only produced when no round has been played yet, that is
                        // remaining equals the maximum; the key-point message is sent for any
                        // positive remaining count, and zero or negative counts do nothing.
                        if (remainingCount > 0) {
                            if (remainingCount == maxRounds) {
                                toast = ToastUtils.makeText(mAppContext, R.string.singer_duel_playing_round_auto_skip_of_empty_card_toast
                                        , 1);
                            }
                            sendRoomKeyPointMessage(provideRoomId(),
                                    mResources.getString(R.string.singer_duel_playing_round_auto_skip_of_empty_card_msg, remainingCount),
                                    null, 8, SingerDuelConfig.Time.provideCurrentTimeMillis());
                        }
                        return toast;
                    }

                    @Override
                    public void onGameChangeVoiceMode(final boolean anchor, final int mode) {
                        // A game-driven voice mode change is ignored while the current user is
                        // mic-forbidden, so the game cannot reopen a muted mic.
                        if (mMemberModule.isCurrentUserForbiddenMic(mUserId)) {
                            return;
                        }
                        if (mAudioModule.onGameChangeVoiceMode(anchor, mode)) {
                            notifySubscribersMicrophoneStateChangedByGame(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel);
                        }
                    }

                    @Override
                    public void onGameRestoreVoiceMode() {
                        if (mAudioModule.onGameRestoreVoiceMode()) {
                            notifySubscribersMicrophoneStateChangedByGame(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel);
                        }
                    }

                    @Override
                    public void onSeatsReset(final VoiceChatRoomResetSeatsEntity[] entities, final long timestampInSeconds) {
                        mMemberModule.resetSeats(timestampInSeconds, entities);
                    }


                });
                mSingerDuelGameModule = singerDuel;
            }

            // init runs on every call, even for a reused module; mConfig is read here without a
            // null check.
            singerDuel.init(mWorkerLooper,
                    mConfigurationModule.getRoomId(),
                    provideConsole().audio(),
                    gameSeatMode,
                    mConfigurationModule.provideEnterRoomSource(),
                    mConfig.getSingerduelConfig(),
                    mConfigurationModule.isAutoStartRoom(),
                    mMemberModule.provideMembers(),
                    runawayUsers,
                    mMemberModule.provideLockedSeatNumbersArray());
        } else {
            // Leaving singer duel clears the field before releasing, so no later call reaches a
            // released module through it.
            SingerDuelGameModule singerDuel = mSingerDuelGameModule;
            mSingerDuelGameModule = null;
            if (singerDuel != null) {
                singerDuel.release();
            }
        }

        SharkBiteGameModule sharkBite = mSharkBiteGameModule;
        if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            // Shark bite keeps an existing module and calls init on it again; a new one is only
            // created when none exists.
            if(sharkBite == null) {
                mSharkBiteGameModule = new SharkBiteGameModule(DEBUG, mUserId, mSharkBiteGameModuleInnerListener);
            }
            mSharkBiteGameModule.init(mWorkerLooper, provideConsole().audio(), mConfigurationModule.getRoomId(), mConfigurationModule.provideEnterRoomSource(), mConfigurationModule.isAutoStartRoom(), mMemberModule.provideMembers(), mMemberModule.provideLockedSeatNumbersArray(), entity, mMemberModule.provideSourcePreparingUsers());
        } else {
            // As with singer duel, the field is cleared before the old module is released.
            mSharkBiteGameModule = null;
            if(sharkBite != null) {
                sharkBite.release();
            }
        }
    }

    private void refreshGameModule(final VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode,
                                   final SingerDuelOffSeatUsers[] singerDuelRunawayUsers,
                                   final SharkBiteOffSeatUsers[] sharkBiteRunawayUsers) {
        final VoiceChatRoomConfigEntity mConfig = this.mConfig;
        if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            final VoiceChatRoomConfig.VoiceChatRoomSeatMode gameSeatMode = mConfigurationModule.getGameSeatMode();
            final int size = gameSeatMode.seatCount / 2;
            SingerDuelGameModule singerDuel = mSingerDuelGameModule;
            // Refresh creates and initialises a new singer duel module only when none fits the
            // seat mode, passing the given runaway users; a fitting existing module is refreshed
            // without re-init.
            if (singerDuel == null || !singerDuel.isTeamSeatsCountMatched(size, size)) {
                singerDuel = new SingerDuelGameModule(DEBUG, mUserId, size, size, new SingerDuelModuleInnerListener() {
                    @Override
                    public void onClearedRunAwayUsers() {
                        mMemberModule.forceNotifyMemberChanged();
                    }

                    @Override
                    public ToastUtils onLastRoundAutoSkipped(final int remainingCount, final int maxRounds) {
                        ToastUtils toast = null;
                        if (remainingCount > 0) {
                            if (remainingCount == maxRounds) {
                                toast = ToastUtils.makeText(mAppContext, R.string.singer_duel_playing_round_auto_skip_of_empty_card_toast
                                        , 1);
                            }
                            sendRoomKeyPointMessage(provideRoomId(),
                                    mResources.getString(R.string.singer_duel_playing_round_auto_skip_of_empty_card_msg, remainingCount),
                                    null, 8, SingerDuelConfig.Time.provideCurrentTimeMillis());
                        }
                        return toast;
                    }

                    @Override
                    public void onGameChangeVoiceMode(final boolean anchor, final int mode) {
                        if (mMemberModule.isCurrentUserForbiddenMic(mUserId)) {
                            return;
                        }
                        if (mAudioModule.onGameChangeVoiceMode(anchor, mode)) {
                            notifySubscribersMicrophoneStateChangedByGame(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel);
                        }
                    }

                    @Override
                    public void onGameRestoreVoiceMode() {
                        if (mAudioModule.onGameRestoreVoiceMode()) {
                            notifySubscribersMicrophoneStateChangedByGame(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel);
                        }
                    }

                    @Override
                    public void onSeatsReset(final VoiceChatRoomResetSeatsEntity[] entities, final long timestampInSeconds) {
                        mMemberModule.resetSeats(timestampInSeconds, entities);
                    }
                });
                mSingerDuelGameModule = singerDuel;
                singerDuel.init(mWorkerLooper,
                        mConfigurationModule.getRoomId(),
                        provideConsole().audio(),
                        gameSeatMode,
                        mConfigurationModule.provideEnterRoomSource(),
                        mConfig.getSingerduelConfig(),
                        mConfigurationModule.isAutoStartRoom(),
                        mMemberModule.provideMembers(),
                        singerDuelRunawayUsers,
                        mMemberModule.provideLockedSeatNumbersArray());
                mSingerDuelGameModule = singerDuel;
            }

            singerDuel.refresh();
        } else {
            SingerDuelGameModule singerDuel = mSingerDuelGameModule;
            mSingerDuelGameModule = null;
            if (singerDuel != null) {
                singerDuel.release();
            }
        }

        SharkBiteGameModule sharkBite = mSharkBiteGameModule;
        if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            // Refresh never creates a shark bite module; if none exists the refresh is silently
            // skipped.
            if (sharkBite != null) {
                sharkBite.refresh(
                        mConfigurationModule.getRoomId()
                        , mConfigurationModule.provideEnterRoomSource()
                        , mConfigurationModule.isAutoStartRoom()
                        , mMemberModule.provideMembers()
                        , sharkBiteRunawayUsers
                        , mMemberModule.provideLockedSeatNumbersArray());
            }
        } else {
            mSharkBiteGameModule = null;
            if (sharkBite != null) {
                sharkBite.release();
            }
        }
    }

    private void syncGameModule(final VoiceChatRoomEntity entity) {
        final VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode = entity.getPlayMode();
        if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            final VoiceChatRoomConfig.VoiceChatRoomSeatMode gameSeatMode = mConfigurationModule.getGameSeatMode();
            final int size = gameSeatMode.seatCount / 2;
            SingerDuelGameModule singerDuel = mSingerDuelGameModule;
            // Sync only reaches a singer duel module whose team sizes match the current seat mode;
            // a mismatched module is neither synced nor replaced here.
            if (singerDuel != null && singerDuel.isTeamSeatsCountMatched(size, size)) {
                singerDuel.sync(entity);
            }
        } else {
            SingerDuelGameModule singerDuel = mSingerDuelGameModule;
            mSingerDuelGameModule = null;
            if (singerDuel != null) {
                singerDuel.release();
            }
        }

        SharkBiteGameModule sharkBite = mSharkBiteGameModule;
        if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            // As in refresh, sync never creates a shark bite module.
            if(sharkBite != null) {
                sharkBite.sync(entity);
            }
        } else {
            mSharkBiteGameModule = null;
            if(sharkBite != null) {
                sharkBite.release();
            }
        }
    }

    /**
     * Callbacks are delivered on the UI thread; after failure the manager has already been
     * released.
     */
    public interface InitialCallback {
        void onInitialSucceed(VoiceChatRoomConsole console);

        void onInitialFailed();
    }

}
