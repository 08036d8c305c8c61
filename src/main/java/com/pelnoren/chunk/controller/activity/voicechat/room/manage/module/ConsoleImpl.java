/*
 * Implements the voice chat room console as one facade that gives callers a separate sub-console
 * for each area: config, room, audio, games, members, messages, treasure box, gift, praise,
 * activities and game box. The outer class and each nested console class in this file store their
 * own WeakReference to the same VoiceChatRoomManager, so none of them keeps the manager reachable.
 * Each nested call first reads the reference into a local. When the manager has been collected,
 * the call does nothing or returns a fixed fallback such as null, false, 0, -1 or an
 * EmptySubscription. Sub-consoles are built once in the constructor, and the accessors always hand
 * back those same instances.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomActivitySubscriber;
import com.pelnoren.chunk.controller.activity.room.manage.TreasureBoxManager;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.CanvasModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.GuessDrawPaintingModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessSongRoomModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessWordDrawModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessWordGameModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.TRTCAudioPlaySubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomAudioModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomGameAutoOperatedSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMessageModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomSelfManagePermissionSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawPointsTipsStatusSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawSeatPlayStatusSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawSelfStatusSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole;
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsoleImpl;
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole;
import com.pelnoren.chunk.game.singerduel.console.impl.SingerDuelGameConsoleImpl;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.statistics.AccompanyStatisticsModule;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.guess.SingerDuelConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity;
import com.pelnoren.chunk.model.guess.game.guessong.GuessSongGameConfigEntity;
import com.pelnoren.chunk.model.guess.game.guessword.GuessWordGameConfigEntity;
import com.pelnoren.chunk.model.guess.song.BasePraiseTitleEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSUsedStatisticsEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;

/**
 * Package-private and final, so only code in this package can create it and it cannot be
 * subclassed. It owns exactly one instance of each sub-console for its whole lifetime.
 */
final class ConsoleImpl implements VoiceChatRoomConsole {

    /**
     * Used only by intercept and syncStatus on this class. Each nested console keeps its own
     * separate weak reference to the same manager.
     */
    private final WeakReference<VoiceChatRoomManager> mManagerReference;
    /**
     * Each sub-console field is final and assigned exactly once in the constructor. The accessor
     * methods return these instances unchanged, so repeated calls give the same object.
     */
    private final ConfigConsole mConfigConsole;
    private final RoomConsole mRoomConsole;
    private final AudioConsole mAudioConsole;
    private final GuessWordConsole mGuessWordGameConsole;
    private final GuessSongConsole mGuessSongGameConsole;
    private final GuessDrawConsole mGuessDrawConsole;
    /**
     * Typed by the game package's own console interface rather than a nested class here. Its
     * implementation is created with the recreated flag as well as the manager.
     */
    private final SingerDuelGameConsole mSingerDuelGameConsole;
    private final MemberConsole mMemberConsole;
    private final MessageConsole mMessageConsole;
    private final TreasureBoxConsole mTreasureBoxConsole;
    private final GiftConsole mGiftConsole;
    private final PraiseConsole mPraiseConsole;
    private final ActivitiesConsole mActivitiesConsole;
    private final GameBoxConsole mGameBoxConsole;
    /**
     * Like the singer duel console, this comes from its own game package and is the only other
     * sub-console that receives the recreated flag.
     */
    private final SharkBiteGameConsole mSharkBiteConsole;

    /**
     * Builds all sub-consoles against the given manager. The nested classes each store only a weak
     * reference, so the constructor's strong parameter does not outlive this call through them.
     * The recreated flag is passed to the singer duel and shark bite consoles alone; the others
     * receive just the manager.
     */
    ConsoleImpl(boolean recreated, VoiceChatRoomManager manager) {
        // Held weakly so that this facade, and any screen code that keeps it, does not hold the
        // manager in memory after everything else has let it go.
        mManagerReference = new WeakReference<>(manager);
        mConfigConsole = new ConfigConsoleImpl(manager);
        mRoomConsole = new RoomConsoleImpl(manager);
        mAudioConsole = new AudioConsoleImpl(manager);
        mGuessWordGameConsole = new GuessWordConsoleImpl(manager);
        mGuessSongGameConsole = new GuessSongConsoleImpl(manager);
        mMemberConsole = new MemberConsoleImpl(manager);
        mMessageConsole = new MessageConsoleImpl(manager);
        mTreasureBoxConsole = new TreasureBoxConsoleImpl(manager);
        mGiftConsole = new GiftConsoleImpl(manager);
        mPraiseConsole = new PraiseConsoleImpl(manager);
        mActivitiesConsole = new ActivitiesConsoleImpl(manager);
        mGameBoxConsole = new GameBoxConsoleImpl(manager);
        mGuessDrawConsole = new GuessDrawConsoleImpl(manager);
        // The creation order has no effect on the others: each constructor here only stores a
        // reference to the manager and does not call another sub-console.
        mSingerDuelGameConsole = new SingerDuelGameConsoleImpl(recreated, manager);
        mSharkBiteConsole = new SharkBiteGameConsoleImpl(recreated, manager);
    }

    /**
     * Forwards the intercept flag to the manager. If the manager has been collected, the call is
     * dropped and the caller gets no sign of it.
     */
    @Override
    public void intercept(boolean intercept) {
        // The reference is read once into a local so that the null check and the call use the same
        // object. Calling get() twice could see the referent cleared between the two reads.
        VoiceChatRoomManager manager = mManagerReference.get();
        if (manager != null) {
            manager.intercept(intercept);
        }
    }

    /**
     * Forwards the room snapshot and the three sync flags unchanged, and does nothing when the
     * manager has been collected.
     */
    @Override
    public void syncStatus(VoiceChatRoomEntity roomEntity, boolean isInitial, boolean isDisconnected, boolean isJoinGroupSucceed) {
        VoiceChatRoomManager manager = mManagerReference.get();
        if (manager != null) {
            manager.syncStatus(roomEntity, isInitial, isDisconnected, isJoinGroupSucceed);
        }
    }

    /**
     * This accessor and the ones below only return fields, so they still work after the manager is
     * gone. The sub-console they return will then answer every call with its fallback value.
     */
    @Override
    public ConfigConsole config() {
        return mConfigConsole;
    }

    @Override
    public RoomConsole room() {
        return mRoomConsole;
    }

    @Override
    public AudioConsole audio() {
        return mAudioConsole;
    }

    @Override
    public GuessWordConsole guessWordGame() {
        return mGuessWordGameConsole;
    }

    @Override
    public GuessSongConsole guessSongGame() {
        return mGuessSongGameConsole;
    }

    @Override
    public GuessDrawConsole guessDrawGame() {
        return mGuessDrawConsole;
    }

    @Override
    public SingerDuelGameConsole singerDuelGame() {
        return mSingerDuelGameConsole;
    }

    @Override
    public MemberConsole member() {
        return mMemberConsole;
    }

    @Override
    public MessageConsole message() {
        return mMessageConsole;
    }

    @Override
    public TreasureBoxConsole treasureBox() {
        return mTreasureBoxConsole;
    }

    @Override
    public GiftConsole gift() {
        return mGiftConsole;
    }

    @Override
    public PraiseConsole praise() {
        return mPraiseConsole;
    }

    @Override
    public ActivitiesConsole activities() {
        return mActivitiesConsole;
    }

    @Override
    public GameBoxConsole gameBox() {
        return mGameBoxConsole;
    }

    @Override
    public SharkBiteGameConsole sharkBiteGame() {
        return mSharkBiteConsole;
    }

    /**
     * Static nested class, so it holds no hidden reference to the outer ConsoleImpl. Values come
     * either from manager.provideConfig() or from the manager's configuration manager, depending
     * on the method.
     */
    private static class ConfigConsoleImpl implements ConfigConsole {

        /**
         * Set once in the constructor and only read afterwards. The same pattern is repeated in
         * every nested console below.
         */
        private final WeakReference<VoiceChatRoomManager> mManagerReference;

        private ConfigConsoleImpl(VoiceChatRoomManager manager) {
            mManagerReference = new WeakReference<>(manager);
        }

        /**
         * Dropped silently when the manager has been collected.
         */
        @Override
        public void updateRtcConfig(int appId, String roomRecordedEntity) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.updateRtcConfig(appId, roomRecordedEntity);
            }
        }

        /**
         * Yields null when the manager is gone. Otherwise it yields whatever provideConfig
         * returns, which can itself be null; that is why the typed getters below check it again.
         */
        @Override
        public VoiceChatRoomConfigEntity provideVoiceChatRoomConfig() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.provideConfig();
        }

        /**
         * Walks manager, then config, then the guess word config. A null at either of the first
         * two steps makes the result null, so callers see the same null whether the manager is
         * gone or the config has not been provided yet.
         */
        @Override
        public GuessWordGameConfigEntity provideGuessWordGameConfig() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                VoiceChatRoomConfigEntity voiceChatRoomConfig = manager.provideConfig();
                if (voiceChatRoomConfig != null) {
                    return voiceChatRoomConfig.getGuessWordGameConfig();
                }
            }
            return null;
        }

        /**
         * Same two-step lookup as the guess word getter, but reading the guess song section of the
         * room config.
         */
        @Override
        public GuessSongGameConfigEntity provideGuessSongGameConfig() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                VoiceChatRoomConfigEntity voiceChatRoomConfig = manager.provideConfig();
                if (voiceChatRoomConfig != null) {
                    return voiceChatRoomConfig.getGuessSongGameConfig();
                }
            }
            return null;

        }

        /**
         * Same two-step lookup, reading the singer duel section through getSingerduelConfig. Null
         * covers both a collected manager and an absent config.
         */
        @Override
        public SingerDuelConfigEntity provideSingerDuelGameConfig() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                VoiceChatRoomConfigEntity voiceChatRoomConfig = manager.provideConfig();
                if (voiceChatRoomConfig != null) {
                    return voiceChatRoomConfig.getSingerduelConfig();
                }
            }
            return null;
        }

        /**
         * The result is a float taken straight from the room config.
         */
        @Override
        public float provideGiftOrdinaryConfig() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                VoiceChatRoomConfigEntity voiceChatRoomConfig = manager.provideConfig();
                if (voiceChatRoomConfig != null) {
                    return voiceChatRoomConfig.getGiftOrdinary();
                }
            }
            // -1f is the fallback when either the manager or its config is absent. It differs from
            // the 0 fallback used by the two integer gift getters that follow.
            return -1f;
        }

        /**
         * Reads getKd2Integral from the room config.
         */
        @Override
        public int provideGiftKd2IntegralConfig() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                VoiceChatRoomConfigEntity voiceChatRoomConfig = manager.provideConfig();
                if (voiceChatRoomConfig != null) {
                    return voiceChatRoomConfig.getKd2Integral();
                }
            }
            // 0 is the fallback, so a caller cannot tell an absent config from a configured value
            // of 0.
            return 0;
        }

        /**
         * Mirrors the integral getter but reads getKd2Charm. It also falls back to 0 when the
         * manager or config is absent.
         */
        @Override
        public int provideGiftKd2CharmlConfig() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                VoiceChatRoomConfigEntity voiceChatRoomConfig = manager.provideConfig();
                if (voiceChatRoomConfig != null) {
                    return voiceChatRoomConfig.getKd2Charm();
                }
            }
            return 0;
        }

        /**
         * The && short-circuits, so getConfigurationManager is called only when the manager is
         * still alive. A collected manager therefore reads as "not a beginner".
         */
        @Override
        public boolean isSongquizBeginner() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getConfigurationManager().isSelfGuessSongBeginner();
        }

        /**
         * Needs three links to be present: manager, room config and its guess song config. Any
         * absent link gives 0; for example, a config without a guess song section yields 0 rather
         * than a panel count.
         */
        @Override
        public int provideFollowPanelViewNum() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                VoiceChatRoomConfigEntity configEntity = manager.provideConfig();
                // getGuessSongGameConfig is called twice: once for the null check and once to read
                // the count from it.
                if (configEntity != null && configEntity.getGuessSongGameConfig() != null) {
                    return configEntity.getGuessSongGameConfig().getFollowPanelViewNum();
                }
            }
            return 0;
        }

        /**
         * Same short-circuit pattern as isSongquizBeginner, but reading the singer duel beginner
         * flag from the configuration manager.
         */
        @Override
        public boolean isSingerDuelBeginner() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getConfigurationManager().isSelfSingerDuelBeginner();
        }

        /**
         * Writes the end time into the configuration manager. If the manager has been collected,
         * the value is lost and the caller is not told.
         */
        @Override
        public void setPunishmentEndTime(long time) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getConfigurationManager().setPunishmentEndTime(time);
            }
        }
    }

    /**
     * Room-level console. Its three subscribe methods call the manager itself, previewRoom,
     * joinRoom, switchRoom, provideFirstSyncFinishedTimeMillis, isGaming and clearMuteMember also
     * go to the manager, and every other getter and setter goes to the manager's configuration
     * manager.
     */
    private static class RoomConsoleImpl implements RoomConsole {

        private final WeakReference<VoiceChatRoomManager> mManagerReference;

        private RoomConsoleImpl(VoiceChatRoomManager manager) {
            mManagerReference = new WeakReference<>(manager);
        }

        /**
         * Two separate cases both become a new EmptySubscription: a collected manager, and a
         * subscribeRoom call that returns null. Callers therefore always receive a non-null
         * Subscription.
         */
        @Override
        public Subscription subscribe(final VoiceChatRoomModuleSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.subscribeRoom(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        /**
         * Same fallback rule as subscribe, applied to the self manage-permission subscriber.
         */
        @Override
        public Subscription subscribeSelfManagePermission(VoiceChatRoomSelfManagePermissionSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.subscribeSelfManagePermission(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        /**
         * Same fallback rule, applied to the game auto-operated subscriber.
         */
        @Override
        public Subscription subscribeGameAutoOperated(VoiceChatRoomGameAutoOperatedSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.subscribeGameAutoOperated(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        /**
         * Returns nothing, so if the manager is gone the preview is skipped without any signal to
         * the caller.
         */
        @Override
        public void previewRoom(VoiceChatRoomEntity roomEntity, VoiceChatRoomConfigEntity configEntity) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.previewRoom(roomEntity, configEntity);
            }
        }

        /**
         * false covers two cases that the caller cannot tell apart: the manager was collected, or
         * the manager's joinRoom itself returned false.
         */
        @Override
        public boolean joinRoom(VoiceChatRoomEntity roomEntity, VoiceChatRoomConfigEntity configEntity) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.joinRoom(roomEntity, configEntity);
        }

        /**
         * Same result rule as joinRoom: false either for a collected manager or for a refused
         * switch.
         */
        @Override
        public boolean switchRoom(VoiceChatRoomEntity roomEntity, VoiceChatRoomConfigEntity configEntity) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.switchRoom(roomEntity, configEntity);
        }

        /**
         * -1 marks "no manager". Any other value is passed straight through from
         * provideFirstSyncFinishTimeMillis.
         */
        @Override
        public long provideFirstSyncFinishedTimeMillis() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? -1 : manager.provideFirstSyncFinishTimeMillis();
        }

        /**
         * false when the manager is gone; otherwise the configuration manager's auto-start flag.
         */
        @Override
        public boolean isAutoStartRoom() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getConfigurationManager().isAutoStartRoom();
        }

        /**
         * This and the other String getters in this class (name, code, password, owner id,
         * background URL, vote URL, notice, support URL, enter source and want-play invite id)
         * return null once the manager is collected.
         */
        @Override
        public String provideRoomId() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getRoomId();
        }

        @Override
        public String provideRoomName() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getRoomName();
        }

        /**
         * Enum getters fall back to null rather than a default constant. A switch on the result
         * would throw NullPointerException in that case.
         */
        @Override
        public VoiceChatRoomConfig.VoiceRoomPlayModeEnum provideRoomPlayMode() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getRoomPlayMode();
        }

        /**
         * Reads the game seat mode. provideChatSeatMode below reads the chat seat mode, a separate
         * setting in the configuration manager.
         */
        @Override
        public VoiceChatRoomConfig.VoiceChatRoomSeatMode provideRoomSeatMode() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getGameSeatMode();
        }

        /**
         * Counterpart of provideRoomSeatMode that reads getChatSeatMode.
         */
        @Override
        public VoiceChatRoomConfig.VoiceChatRoomSeatMode provideChatSeatMode() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getChatSeatMode();
        }

        /**
         * null when the manager is gone; otherwise the room's mic permission enum.
         */
        @Override
        public VoiceChatRoomConfig.VoiceRoomMicPermissionEnum provideRoomRoomMicPermission() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getRoomMicPermission();
        }

        /**
         * Reads the same configuration manager value as
         * TreasureBoxConsoleImpl.provideVoiceRoomTreasureBoxReceiveMode, so both consoles report
         * the same mode.
         */
        @Override
        public VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode provideRoomTreasureBoxReceiveMode() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().provideRoomTreasureBoxReceiveMode();
        }

        @Override
        public String provideRoomCode() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getRoomCode();
        }

        /**
         * Returns the stored password string as is. isPasswordOn below is a separate flag that
         * this getter does not consult.
         */
        @Override
        public String provideRoomPassword() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getPassword();
        }

        /**
         * false when the manager is gone, so a collected manager reads as a room without a
         * password.
         */
        @Override
        public boolean isPasswordOn() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getConfigurationManager().isPasswordOn();
        }

        @Override
        public String provideRoomOwnerId() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getOwnerId();
        }

        /**
         * null when the manager is gone; otherwise the configuration manager's puzzle root entity.
         */
        @Override
        public PuzzleRootEntity providePuzzleEntity() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getPuzzleRootEntity();
        }

        /**
         * Falls back to -1 when the manager is gone, while provideRoomBackgroundUrl below falls
         * back to null.
         */
        @Override
        public int provideRoomBackground() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? -1 : manager.getConfigurationManager().getBackground();
        }

        @Override
        public String provideRoomBackgroundUrl() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getBackgroundUrl();
        }

        /**
         * false when the manager is gone; otherwise the exclusive seat switch from the
         * configuration manager.
         */
        @Override
        public boolean provideExclusiveSeatSwitch() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getConfigurationManager().isExclusiveSeatSwitch();
        }

        /**
         * This getter and the next two each read a boolean room option from the configuration
         * manager and report false once the manager is gone.
         */
        @Override
        public boolean provideParticipants() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getConfigurationManager().provideParticipants();
        }

        @Override
        public boolean provideMultiple() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getConfigurationManager().provideMultiple();
        }

        @Override
        public boolean provideShowAnswers() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getConfigurationManager().provideShowAnswers();
        }

        /**
         * Written as an if-block instead of a ternary but behaves the same way: 0 for a collected
         * manager, otherwise the configured duration.
         */
        @Override
        public int provideDuration() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                return manager.getConfigurationManager().provideDuration();
            }
            return 0;
        }

        /**
         * Same fallback as the other String getters, written with an if-block.
         */
        @Override
        public String provideRoomVoteUrl() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                return manager.getConfigurationManager().getVoteUrl();
            }
            return null;
        }

        @Override
        public String provideRoomRoomNotice() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getRoomNotice();
        }

        /**
         * Hands back the configuration manager's list without copying or wrapping it in this
         * method. Returns null when the manager is gone.
         */
        @Override
        public List<BaseUserEntity> provideRanking() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getRanking();
        }

        /**
         * null when the manager is gone; otherwise the room's family entity from the configuration
         * manager.
         */
        @Override
        public FamilyEntity provideUserFamilyEntity() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().provideRoomFamilyEntity();
        }

        /**
         * Unlike the other getters, this one also checks getConfigurationManager() and the family
         * entity for null before reading the id. Any absent link yields 0; for example, a room
         * with no family entity returns 0.
         */
        @Override
        public int provideFamilyId() {
            VoiceChatRoomManager mVoiceChatRoomManager = mManagerReference.get();
            // The chained checks call getConfigurationManager up to three times and
            // provideRoomFamilyEntity twice before the id is read.
            if (mVoiceChatRoomManager == null || mVoiceChatRoomManager.getConfigurationManager() == null
                    || mVoiceChatRoomManager.getConfigurationManager().provideRoomFamilyEntity() == null) {
                return 0;
            }
            return mVoiceChatRoomManager.getConfigurationManager().provideRoomFamilyEntity().getFamilyId();
        }

        /**
         * Same null fallback as the other String getters, written with the manager check inverted.
         */
        @Override
        public String provideRoomSupportUrl() {
            VoiceChatRoomManager mVoiceChatRoomManager = mManagerReference.get();
            return mVoiceChatRoomManager != null ? mVoiceChatRoomManager.getConfigurationManager().getRoomSupportUrl() : null;
        }

        /**
         * Asked of the manager itself rather than its configuration manager. Returns false when
         * the manager is gone.
         */
        @Override
        public boolean isGaming() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.isGaming();
        }

        /**
         * Dropped when the manager is gone; otherwise delegated to the manager's clearMuteMember.
         */
        @Override
        public void clearMuteMember() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.clearMuteMember();
            }
        }

        /**
         * Returns the full owner entity, while provideRoomOwnerId returns only the id string. Both
         * read the configuration manager.
         */
        @Override
        public BaseUserEntity provideRoomOwner() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getOwner();
        }

        /**
         * false when the manager is gone; otherwise the room's collect status.
         */
        @Override
        public boolean provideCollectRoomStatus() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getConfigurationManager().isRoomCollect();
        }

        @Override
        public String provideEnterRoomSource() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().provideEnterRoomSource();
        }

        /**
         * false when the manager is gone; otherwise the configuration manager's play-mode-changed
         * flag.
         */
        @Override
        public boolean hasChangedPlayModel() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getConfigurationManager().isHasChangePlayModel();
        }

        @Override
        public String provideWantPlayInviteId() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().provideWantPlayInviteId();
        }

        /**
         * Reads whatever want-play info the configuration manager currently holds.
         * refreshCurrentPlayModeWantPlayInfo below asks it to refresh that value.
         */
        @Override
        public RoomWantPlayInfo provideCurrentPlayModeWantPlayInfo() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().provideCurrentPlayModeWantPlayInfo();
        }

        /**
         * Delegates to refreshWantPlayInfo. Whether a following provide call sees the new value
         * depends on that method, not on this class.
         */
        @Override
        public void refreshCurrentPlayModeWantPlayInfo() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getConfigurationManager().refreshWantPlayInfo();
            }
        }

        /**
         * false when the manager is gone; otherwise the room's private flag.
         */
        @Override
        public boolean provideRoomPrivate() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getConfigurationManager().isRoomPrivate();
        }

        /**
         * Reads privateRoomAdministrators on the configuration manager and returns the array
         * without copying it here.
         */
        @Override
        public BaseUserEntity[] provideRoomAdministrators() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().privateRoomAdministrators();
        }

        /**
         * Passes the given array straight to the configuration manager. The update is lost if the
         * manager has already been collected.
         */
        @Override
        public void updateRoomAdministrators(BaseUserEntity[] entities) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getConfigurationManager().updateRoomAdministrators(entities);
            }
        }
    }

    /**
     * Every call here goes through manager.getAudioModule(). Fallbacks for a collected manager are
     * false for flags, 0 for current volumes and modes, and EffectUtils defaults for the default
     * and maximum volumes.
     */
    private static class AudioConsoleImpl implements AudioConsole {

        private final WeakReference<VoiceChatRoomManager> mManagerReference;

        private AudioConsoleImpl(VoiceChatRoomManager manager) {
            mManagerReference = new WeakReference<>(manager);
        }

        /**
         * The audio module exposes this as subscribeAudioStatus. Both a collected manager and a
         * null result become an EmptySubscription.
         */
        @Override
        public Subscription subscribe(VoiceChatRoomAudioModuleSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getAudioModule().subscribeAudioStatus(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        /**
         * The language is an int code passed through unchanged. provideVoiceRecognitionLanguage
         * reports 0 once the manager is gone.
         */
        @Override
        public void updateVoiceRecognitionLanguage(int language) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().updateVoiceRecognitionLanguage(language);
            }
        }

        @Override
        public int provideVoiceRecognitionLanguage() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? 0 : manager.getAudioModule()
                    .provideVoiceRecognitionLanguage();
        }

        /**
         * Dropped when the manager is gone; otherwise the audio module checks audio focus.
         */
        @Override
        public void checkAudioFocus() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().checkAudioFocus();
            }
        }

        /**
         * Forwards the mute flag for the preview card to the audio module.
         */
        @Override
        public void setPreviewCardMute(boolean mute) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().setPreviewCardMute(mute);
            }
        }

        /**
         * addMuteInterceptor and removeMuteInterceptor are forwarded one by one. This class keeps
         * no count of them and does not pair them up.
         */
        @Override
        public void addMuteInterceptor() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().addMuteInterceptor();
            }
        }

        @Override
        public void removeMuteInterceptor() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().removeMuteInterceptor();
            }
        }

        /**
         * Forwards whether the user triggered the call, together with the voice mode, to the audio
         * module.
         */
        @Override
        public void openMicrophone(boolean userOperate, int voiceMode) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().openMicrophone(userOperate, voiceMode);
            }
        }

        /**
         * Takes the same two values as openMicrophone, plus a forbidden flag that is passed
         * through unchanged.
         */
        @Override
        public void closeMicrophone(boolean userOperate, int voiceMode, boolean forbidden) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().closeMicrophone(userOperate, voiceMode, forbidden);
            }
        }

        /**
         * Reports false when the manager is gone, so a collected manager reads as a closed
         * microphone.
         */
        @Override
        public boolean isMicrophoneEnabled() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getAudioModule().isMicrophoneEnabled();
        }

        /**
         * 0 is the voice mode fallback for a collected manager.
         */
        @Override
        public int getVoiceMode() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? 0 : manager.getAudioModule().getVoiceMode();
        }

        /**
         * The user-operate getters read separate audio module state from isMicrophoneEnabled and
         * getVoiceMode. The two pairs can differ.
         */
        @Override
        public boolean isUserOperateMicrophoneEnabled() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getAudioModule().isUserOperateMicrophoneEnabled();
        }

        @Override
        public int getUserOperatedVoiceMode() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? 0 : manager.getAudioModule().getUserOperatedVoiceMode();
        }

        /**
         * Sets the user-operated effect flag. isUserOperateEffectEnabled reads it back, while
         * isEffectEnabled reads the module's own effect state.
         */
        @Override
        public void setUserOperateEffectEnabled(boolean enabled) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().setUserOperateEffectEnabled(enabled);
            }
        }

        /**
         * Forwards the BGM effect flag to the audio module; dropped when the manager is gone.
         */
        @Override
        public void setBgmEffectEnabled(boolean enabled) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().setBgmEffectEnabled(enabled);
            }
        }

        @Override
        public boolean isBgmEffectEnabled() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getAudioModule().isBgmEffectEnabled();
        }

        @Override
        public boolean isEffectEnabled() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getAudioModule().isEffectEnabled();
        }

        @Override
        public boolean isUserOperateEffectEnabled() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getAudioModule().isUserOperateEffectEnabled();
        }

        /**
         * Writes the user-operated host effect flag through the audio module.
         */
        @Override
        public void setUserOperateHostEffectEnabled(boolean enabled) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().setUserOperateHostEffectEnabled(enabled);
            }
        }

        @Override
        public boolean isUserOperateHostEffectEnabled() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getAudioModule().isHostEffectEnabled();
        }

        /**
         * Loopback has both a current state and a user-operated state, read separately here and in
         * the next method.
         */
        @Override
        public boolean isLoopbackEnabled() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getAudioModule().isLoopbackEnabled();
        }

        @Override
        public boolean isUserOperateLoopbackEnabled() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getAudioModule().isUserOperateLoopbackEnabled();
        }

        /**
         * The four headset queries separate "connected" from "using", for both wired and wireless
         * headsets. All four report false when the manager is gone.
         */
        @Override
        public boolean isWiredHeadsetConnected() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getAudioModule().isWiredHeadsetConnected();
        }

        @Override
        public boolean isWiredHeadsetUsing() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getAudioModule().isWiredHeadsetUsing();
        }

        @Override
        public boolean isWirelessHeadsetConnected() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getAudioModule().isWirelessHeadsetConnected();
        }

        @Override
        public boolean isWirelessHeadsetUsing() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getAudioModule().isWirelessHeadsetUsing();
        }

        /**
         * Opens loopback through the audio module. closeLoopback below is its counterpart; both
         * are dropped when the manager is gone.
         */
        @Override
        public void openLoopback() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().openLoopback();
            }
        }

        @Override
        public void closeLoopback() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().closeLoopback();
            }
        }

        /**
         * Reports false when the manager is gone. Otherwise it returns the audio module's own
         * result for playing this BGS entity.
         */
        @Override
        public boolean playBGS(CompereBGSEntity entity) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? false : manager.getAudioModule().playBGS(entity);
        }

        /**
         * Passes the volume through unchanged. No range check is done in this class.
         */
        @Override
        public void setBGSVolume(int volume) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().setBGSVolume(volume);
            }
        }

        /**
         * 0 when the manager is gone, so an absent manager reads as silence.
         */
        @Override
        public int getBGSCurrentVolume() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? 0 : manager.getAudioModule().getBGSCurrentVolume();
        }

        /**
         * Falls back to EffectUtils.getAccoVolumeDef() instead of 0, so a volume control still
         * gets a usable default when the manager is gone.
         */
        @Override
        public int getBGSDefaultVolume() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? EffectUtils.getAccoVolumeDef() : manager.getAudioModule().getBGSDefaultVolume();
        }

        /**
         * Falls back to EffectUtils.getAccoVolumeMax(). With a collected manager, the current
         * volume is 0 while default and max come from EffectUtils.
         */
        @Override
        public int getBGSMaxVolume() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? EffectUtils.getAccoVolumeMax() : manager.getAudioModule().getBGSMaxVolume();
        }

        /**
         * null when the manager is gone; otherwise the audio module's BGS usage statistics entity.
         */
        @Override
        public CompereBGSUsedStatisticsEntity provideCompereBGSStatistics() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getAudioModule().provideCompereBGSStatistics();
        }

        /**
         * pauseBGM and resumeBGM act on whatever BGM the audio module is playing. Neither takes an
         * identifier.
         */
        @Override
        public void pauseBGM() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().pauseBGM();
            }
        }

        @Override
        public void resumeBGM() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().resumeBGM();
            }
        }

        /**
         * The Trigger annotation marks which strings are expected here. This method passes the
         * value on without checking it.
         */
        @Override
        public void stopBGM(@AccompanyStatisticsModule.Trigger String trigger) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().stopBGM(trigger);
            }
        }

        /**
         * Starts BGM for the given accompany info through the audio module; dropped when the
         * manager is gone.
         */
        @Override
        public void playBGM(AccompanyInfo accompanyInfo) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().playBGM(accompanyInfo);
            }
        }

        /**
         * BGM volume mirrors the BGS volume group: a setter that passes the value through, 0 as
         * the current fallback, and EffectUtils for default and max.
         */
        @Override
        public void setBGMVolume(int volume) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().setBGMVolume(volume);
            }
        }

        @Override
        public int getBGMCurrentVolume() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? 0 : manager.getAudioModule().getBGMCurrentVolume();
        }

        @Override
        public int getBGMDefaultVolume() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? EffectUtils.getAccoVolumeDef() : manager.getAudioModule().getBGMDefaultVolume();
        }

        @Override
        public int getBGMMaxVolume() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? EffectUtils.getAccoVolumeMax() : manager.getAudioModule().getBGMMaxVolume();
        }

        /**
         * Self BGM calls are keyed by effectId. Pause, resume, stop and volume changes all have to
         * use the id that playSelfBGM was given.
         */
        @Override
        public void setSelfBGMVolume(int effectId, int volume) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().setSelfBGMVolume(effectId, volume);
            }
        }

        /**
         * Passes the effect id, file path, loop flag and temp flag to the audio module unchanged.
         */
        @Override
        public void playSelfBGM(int effectId, String path, boolean loop, boolean temp) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().playSelfBGM(effectId, path, loop, temp);
            }
        }

        @Override
        public void pauseSelfBGM(int effectId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().pauseSelfBGM(effectId);
            }
        }

        @Override
        public void resumeSelfBGM(int effectId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().resumeSelfBGM(effectId);
            }
        }

        @Override
        public void stopSelfBGM(int effectId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().stopSelfBGM(effectId);
            }
        }

        /**
         * Sound effects are keyed by effectId like self BGM. stopAllEffect below needs no id.
         */
        @Override
        public void setEffectVolume(int effectId, int volume) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().setEffectVolume(effectId, volume);
            }
        }

        /**
         * Same four arguments as playSelfBGM, but routed to the module's effect player.
         */
        @Override
        public void playEffect(int effectId, String path, boolean loop, boolean temp) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().playEffect(effectId, path, loop, temp);
            }
        }

        @Override
        public void stopEffect(int effectId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().stopEffect(effectId);
            }
        }

        /**
         * Stops every playing effect through the audio module; dropped when the manager is gone.
         */
        @Override
        public void stopAllEffect() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().stopAllEffect();
            }
        }

        /**
         * If the manager has been collected, nothing is played and this method never calls the
         * listener, so the caller should not wait for a callback.
         */
        @Override
        public void playUrlAudio(int effectId, String url, long maxDuration ,TRTCAudioPlaySubscriber listener) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().playUrlAudio(effectId,url, maxDuration,listener);
            }
        }

        /**
         * Stops URL audio started under the same effectId by playUrlAudio.
         */
        @Override
        public void stopUrlAudio(int effectId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().stopUrlAudio(effectId);
            }
        }
    }

    /**
     * Read-only view of the guess word game. Every call goes to manager.getGuessWordGameModule().
     */
    private static class GuessWordConsoleImpl implements GuessWordConsole {

        private final WeakReference<VoiceChatRoomManager> mManagerReference;

        private GuessWordConsoleImpl(VoiceChatRoomManager manager) {
            mManagerReference = new WeakReference<>(manager);
        }

        /**
         * The usual subscription fallback applies: a collected manager or a null result becomes an
         * EmptySubscription.
         */
        @Override
        public Subscription subscribe(final GuessWordGameModuleSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getGuessWordGameModule().subscribe(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        /**
         * This getter and the three after it return the module's current stage, play id, subject
         * id and actor. Each returns null once the manager is gone.
         */
        @Override
        public String provideGameStage() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGuessWordGameModule().provideGameStage();
        }

        @Override
        public String providePlayId() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGuessWordGameModule().providePlayId();
        }

        @Override
        public String provideSubjectId() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGuessWordGameModule().provideSubjectId();
        }

        @Override
        public BaseUserEntity provideCurrentActor() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGuessWordGameModule().provideCurrentActor();
        }
    }

    /**
     * Console for the guess song game. Every call goes to manager.getGuessSongGameModule(), and
     * the event methods forward member counts for that module to record.
     */
    private static class GuessSongConsoleImpl implements GuessSongConsole {

        private final WeakReference<VoiceChatRoomManager> mManagerReference;

        private GuessSongConsoleImpl(VoiceChatRoomManager manager) {
            mManagerReference = new WeakReference<>(manager);
        }

        /**
         * Same subscription fallback as the other consoles.
         */
        @Override
        public Subscription subscribe(final GuessSongRoomModuleSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getGuessSongGameModule().subscribe(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        /**
         * false when the manager is gone; otherwise the module's auto-start flag.
         */
        @Override
        public boolean isAutoStartGame() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getGuessSongGameModule().isAutoStartGame();
        }

        @Override
        public String provideGameStage() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGuessSongGameModule().provideGameStage();
        }

        @Override
        public String providePlayId() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGuessSongGameModule().providePlayId();
        }

        /**
         * null when the manager is gone; otherwise the chosen song style from the module.
         */
        @Override
        public GuessSongStyleChooseEntity provideStyle() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGuessSongGameModule().provideStyle();
        }

        /**
         * The show flags here and below all report false when the manager is gone, so no hint UI
         * appears without a manager.
         */
        @Override
        public boolean isShowFinger() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getGuessSongGameModule().isShowFinger();
        }

        @Override
        public boolean isShowOnMic() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getGuessSongGameModule().isShowOnMic();
        }

        @Override
        public boolean isShowFollowGuide() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getGuessSongGameModule().isShowFollowGuide();
        }

        /**
         * 0 when the manager is gone; otherwise the module's daily follow-guide count.
         */
        @Override
        public int provideDayGuideFollowNum() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? 0 : manager.getGuessSongGameModule().provideDayGuideFollowNum();
        }

        /**
         * Meant to be used together with addCurrentPlayGuideFollowNum, both taking the same
         * playNum. Both simply delegate; the counting is done in the module.
         */
        @Override
        public boolean isShowCurrentPlayGuideFollow(int playNum) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getGuessSongGameModule().isShowCurrentPlayGuideFollow(playNum);
        }

        @Override
        public void addCurrentPlayGuideFollowNum(int playNum) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessSongGameModule().addCurrentPlayGuideFollowNum(playNum);
            }
        }

        /**
         * The event methods pass the current member count, and a type code where present, straight
         * to the module. They are dropped when the manager is gone.
         */
        @Override
        public void eventSongQuizEnterRoomCustom(int memberNum) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessSongGameModule().eventSongQuizEnterRoomCustom(memberNum);
            }
        }

        @Override
        public void eventSongQuizSeatOnCustom(int memberNum) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessSongGameModule().eventSongQuizSeatOnCustom(memberNum);
            }
        }

        @Override
        public void eventSongQuizSeatOffCustom(int memberNum, int type) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessSongGameModule().eventSongQuizSeatOffCustom(memberNum, type);
            }
        }

        @Override
        public void eventSongQuizPreparationCustom(int memberNum) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessSongGameModule().eventSongQuizPreparationCustom(memberNum);
            }
        }

        @Override
        public void eventSongQuizRoomQuitCustom(int memberNum, int type) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessSongGameModule().eventSongQuizRoomQuitCustom(memberNum, type);
            }
        }

        /**
         * Returns the module's seat numbers without copying them, or null when the manager is
         * gone.
         */
        @Override
        public int[] provideLeadersSeatNo() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGuessSongGameModule().provideLeadersSeatNo();
        }

        /**
         * Dropped when the manager is gone; otherwise the module prepares voice recognition.
         */
        @Override
        public void preOpenVoiceRecognition() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessSongGameModule().preOpenVoiceRecognition();
            }
        }

        /**
         * Records in the module that the into-mic hint was shown. hasShownIntoMicHint reads the
         * same state back and reports false once the manager is gone.
         */
        @Override
        public void markHasShownIntoMicHint() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessSongGameModule().markHasShownIntoMicHint();
            }
        }

        @Override
        public boolean hasShownIntoMicHint() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getGuessSongGameModule().hasShownIntoMicHint();
        }

    }

    /**
     * Member and seat queries. Most go to the member module, but voice blacklist changes go to the
     * audio module, role checks go to the configuration manager, and the game leaver lists come
     * from the manager itself.
     */
    private static class MemberConsoleImpl implements MemberConsole {

        private final WeakReference<VoiceChatRoomManager> mManagerReference;

        private MemberConsoleImpl(VoiceChatRoomManager manager) {
            mManagerReference = new WeakReference<>(manager);
        }

        /**
         * Same subscription fallback as the other consoles.
         */
        @Override
        public Subscription subscribe(final VoiceChatRoomMemberModuleSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getMemberModule().subscribe(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        /**
         * -1 when the manager is gone. Otherwise the member module's identity value is passed
         * through.
         */
        @Override
        public int provideSelfIdentity() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? -1 : manager.getMemberModule().provideIdentity();
        }

        /**
         * false when the manager is gone; otherwise whether the member module reports all members
         * prepared.
         */
        @Override
        public boolean isAllMemberPrepared() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getMemberModule().isAllMemberPrepared();
        }

        /**
         * Reads provideMemberCount on the member module. It returns 0 once the manager is gone.
         */
        @Override
        public int provideWatcherCount() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? 0 : manager.getMemberModule().provideMemberCount();
        }

        /**
         * Reads the seat apply count. syncSeatApplyNum below overwrites it with a value supplied
         * by the caller.
         */
        @Override
        public int provideSeatApplyCount() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? 0 : manager.getMemberModule().provideSeatApplyNum();
        }

        @Override
        public void syncSeatApplyNum(int num) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getMemberModule().syncSeatApplyNum(num);
            }
        }

        /**
         * Membership is read from the member module, while the add and remove calls below go to
         * the audio module. This class copies nothing between the two.
         */
        @Override
        public boolean isInVoiceBlacklist(int userId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getMemberModule().isInAudioBlacklist(userId);
        }

        /**
         * Adds the user to the audio module's blacklist; dropped when the manager is gone.
         */
        @Override
        public void addToVoiceBlacklist(int userId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().addToBlacklist(userId);
            }
        }

        @Override
        public void removeFromVoiceBlacklist(int userId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getAudioModule().removeFromBlacklist(userId);
            }
        }

        /**
         * Text blacklist changes share one member module call and differ only in the flag: true
         * here to add, false in removeFromTextBlacklist.
         */
        @Override
        public void addToTextBlacklist(int userId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getMemberModule().updateWatcherBlacklistStatus(userId, true);
            }
        }

        @Override
        public void removeFromTextBlacklist(int userId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getMemberModule().updateWatcherBlacklistStatus(userId, false);
            }
        }

        /**
         * Returns the member module's watcher blacklist ids, or null when the manager is gone.
         */
        @Override
        public int[] provideTextBlacklistUserIds() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getMemberModule().provideWatcherBlacklist();
        }

        /**
         * Replaces the whole text blacklist with the given ids, rather than adding to it or
         * removing from it.
         */
        @Override
        public void refreshTextBlacklist(int[] userIds) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getMemberModule().refreshWatcherBlacklist(userIds);
            }
        }

        /**
         * null when the manager is gone or when the member module finds no member for that id.
         */
        @Override
        public VoiceChatRoomMemberEntity queryMemberByUserId(int userId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getMemberModule().provideMemberByUserId(userId);
        }

        @Override
        public VoiceChatRoomMemberEntity[] provideMembers() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getMemberModule().provideMembers();
        }

        /**
         * Looks among both regular members and exclusive seats, whereas queryMemberByUserId and
         * queryExclusiveByUserId each search only one of the two.
         */
        @Override
        public VoiceChatRoomMemberEntity queryUserInMembersOrExclusiveByUserId(int userId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getMemberModule().provideMemberOrExclusiveByUserId(userId);
        }

        @Override
        public VoiceChatRoomMemberEntity[] provideExclusiveMembers() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getMemberModule().provideExclusives();
        }

        /**
         * The three game user lists (leaved, obsoleted, run away) come from the manager itself,
         * not the member module, and are null once it is gone.
         */
        @Override
        public List<VoiceChatRoomMemberEntity> provideGameLeavedUsers() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.provideGameLeavedUsers();
        }

        @Override
        public List<VoiceChatRoomMemberEntity> provideGameObsoletedUsers() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.provideGameObsoletedUsers();
        }

        @Override
        public List<VoiceChatRoomMemberEntity> provideGameRunAwayUsers() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.provideGameRunAwayUsers();
        }

        /**
         * Always returns an array. A collected manager or a null result from the member module
         * both produce a new boolean[8] with every seat unlocked.
         */
        @Override
        public boolean[] provideSeatLockStatus() {
            VoiceChatRoomManager manager = mManagerReference.get();
            boolean[] states = manager == null ? null : manager.getMemberModule().provideSeatLockStatus();
            // The fallback length is fixed at 8 whatever the current seat count is. For example, a
            // collected manager yields eight false entries.
            return states == null ? new boolean[8] : states;
        }

        /**
         * false when the manager is gone; otherwise the member module's lock state for that seat.
         */
        @Override
        public boolean isSeatLocked(int seatNo) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getMemberModule().isSeatLocked(seatNo);
        }

        /**
         * The blue and red team checks ask the member module whether that team has a seat that is
         * both idle and unlocked. Both report false once the manager is gone.
         */
        @Override
        public boolean isBlueTeamAnyIdleNoLockSeat() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getMemberModule().provideBlueTeamAnyIdleNoLockSeat();
        }

        @Override
        public boolean isRedTeamAnyIdleNoLockSeat() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getMemberModule().provideRedTeamAnyIdleNoLockSeat();
        }

        /**
         * Seat-index lookups return the member or exclusive occupant at that index, or null.
         */
        @Override
        public VoiceChatRoomMemberEntity queryMemberBySeatIndex(int seatIndex) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getMemberModule().provideMemberBySeatIndex(seatIndex);
        }

        @Override
        public VoiceChatRoomMemberEntity queryExclusiveBySeatIndex(int seatIndex) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getMemberModule().provideExclusiveBySeatIndex(seatIndex);
        }

        @Override
        public VoiceChatRoomMemberEntity queryExclusiveByUserId(int userId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getMemberModule().provideExclusiveByUserId(userId);
        }

        /**
         * false when the manager is gone; otherwise whether the member module marks that user as
         * forbidden from the mic.
         */
        @Override
        public boolean isCurrentUserForbiddenMic(int userId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getMemberModule().isCurrentUserForbiddenMic(userId);
        }

        /**
         * True only when the member module's locked seat list has at least one entry: [2, 5] gives
         * true and an empty list gives false.
         */
        @Override
        public boolean hasAnyLockedSeat() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && !manager.getMemberModule().getLockedSeatsNumbers().isEmpty();
        }

        /**
         * Unlike isMemberAnyIdleSeat below, this also requires the idle seat to be unlocked.
         */
        @Override
        public boolean isMemberAnyIdleNoLockSeat() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getMemberModule().provideMemberAnyIdleNoLockSeat();
        }

        @Override
        public boolean isMemberAnyIdleSeat() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getMemberModule().provideMemberAnyIdleSeat();
        }

        /**
         * Returns the avatar URLs of the blue team when the flag is true and of the red team
         * otherwise, or null when the manager is gone.
         */
        @Override
        public List<String> provideTeamAvatarUrls(boolean isBlueTeam) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getMemberModule().provideTeamAvatarUrls(isBlueTeam);
        }

        /**
         * Grants permission to both MANAGER and OWNER roles. An owner gives true, a plain member
         * false, and a null role or a collected manager also false.
         */
        @Override
        public boolean queryUserHasManagePermission(int userId) {
            boolean permission = false;
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                RoomConfig.RoleEnum roleEnum = manager.getConfigurationManager().getIdentity(userId);
                // Enum constants are compared with ==, which is correct because each constant is a
                // single instance. The reversed OWNER == roleEnum form does not change the result.
                permission = roleEnum == RoomConfig.RoleEnum.MANAGER || RoomConfig.RoleEnum.OWNER == roleEnum;
            }
            return permission;
        }

        /**
         * Narrower than queryUserHasManagePermission: only MANAGER counts, so an owner returns
         * false here.
         */
        @Override
        public boolean queryUserIsManager(int userId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                RoomConfig.RoleEnum roleEnum = manager.getConfigurationManager().getIdentity(userId);
                return roleEnum == RoomConfig.RoleEnum.MANAGER;
            }
            return false;
        }

        /**
         * Returns the raw role, or null when the manager is gone, so callers can tell the roles
         * apart themselves.
         */
        @Override
        public RoomConfig.RoleEnum queryUserIdentity(int userId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().getIdentity(userId);
        }

        /**
         * Delegates the check between the two users to the configuration manager. A collected
         * manager gives false.
         */
        @Override
        public boolean hasManagePermission(int userId, int otherUserId) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getConfigurationManager().hasManagePermission(userId, otherUserId);
        }

        /**
         * 0 when the manager is gone; otherwise the seat count for the current mode.
         */
        @Override
        public int provideCurrentModeSeatCount() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? 0 : manager.getConfigurationManager().provideCurrentSeatCount();
        }

        /**
         * Counts only the slots whose entry is non-null and whose assertSelfNonNull returns true.
         * For slots [A, null, B(false), C], the count is 2.
         */
        @Override
        public int provideSeatMemberCount() {
            VoiceChatRoomManager manager = mManagerReference.get();
            int count = 0;
            if (manager != null) {
                VoiceChatRoomMemberEntity[] members = manager.getMemberModule().provideMembers();
                for (VoiceChatRoomMemberEntity member : members) {
                    if (member != null && member.assertSelfNonNull()) {
                        count += 1;
                    }
                }
            }
            return count;
        }

        /**
         * Scans the member slots and returns false at the first null slot. For [A, null, B] that
         * gives false, and for [A, B] it gives true.
         */
        @Override
        public boolean isSeatFull() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                VoiceChatRoomMemberEntity[] members = manager.getMemberModule().provideMembers();
                // Only null slots count as free here, unlike provideSeatMemberCount, so a slot
                // whose member fails assertSelfNonNull still counts as filled. An empty array
                // returns true.
                for (VoiceChatRoomMemberEntity member : members) {
                    if (member == null) {
                        return false;
                    }
                }
                return true;
            }
            // A collected manager also reports the seats as full, so seat-taking UI treats it as
            // having no free seat.
            return true;
        }
    }

    /**
     * Outgoing room messages. Only subscribe and interceptChatMessageBeforeJoinGroupSucceed use
     * the message module; every send goes to the manager directly. All sends return void and are
     * dropped with no signal when the manager is gone.
     */
    private static class MessageConsoleImpl implements MessageConsole {

        private final WeakReference<VoiceChatRoomManager> mManagerReference;

        private MessageConsoleImpl(VoiceChatRoomManager manager) {
            mManagerReference = new WeakReference<>(manager);
        }

        /**
         * Same subscription fallback as the other consoles.
         */
        @Override
        public Subscription subscribe(VoiceChatRoomMessageModuleSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getMessageModule().subscribe(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        /**
         * Dropped when the manager is gone; otherwise the message module starts holding back chat
         * messages until the group join succeeds.
         */
        @Override
        public void interceptChatMessageBeforeJoinGroupSucceed() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getMessageModule().interceptChatMessageBeforeJoinGroupSucceed();
            }
        }

        /**
         * The room id, prepare flag, two timestamps and seq are passed through in the same order.
         */
        @Override
        public void sendPrepareStatusChangedMessage(String roomId, boolean isPrepare, long memberUpdateTime,
                                                    long autoStartTime, long seq) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendPrepareStatusChangedMessage(roomId, isPrepare, memberUpdateTime, autoStartTime, seq);
            }
        }

        /**
         * The fourteen arguments go to sendMemberChangedChangedMessage in the same order. Several
         * adjacent long parameters share a type, so a reordering there would still compile.
         */
        @Override
        public void sendMemberChangedMessage(String roomId, int updateType, VoiceChatRoomMemberEntity[] members,
                                             VoiceChatRoomMemberEntity[] exclusives, int seatApplyNum, long lastUpdateTime,
                                             int memberNum, long watchUserUpdateTime, long seq, List<Integer> lockSeats,
                                             long lockSeatUpdateTime, long exclusiveSeatUpdateTime, String seatMode, long autoStartTime) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendMemberChangedChangedMessage(roomId, updateType, members, exclusives, seatApplyNum,
                        lastUpdateTime, memberNum, watchUserUpdateTime, seq, lockSeats, lockSeatUpdateTime, exclusiveSeatUpdateTime, seatMode, autoStartTime);
            }
        }

        /**
         * The text is a CharSequence and goes through with its at-user list and seq unchanged.
         */
        @Override
        public void sendGroupChatMessage(String roomId, CharSequence content, List<AtUserEntity> atUserList,
                                         long seq) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendGroupChatMessage(roomId, content, atUserList, seq);
            }
        }

        @Override
        public void sendGuessSongForceTextAnswerGroupChatMessage(String roomId, CharSequence content,
                                                                 long seq) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendGuessSongForceTextAnswerGroupChatMessage(roomId, content, seq);
            }
        }

        /**
         * isExternal is passed through to the manager, along with the text, at users and seq.
         */
        @Override
        public void sendLocalSystemMessage(CharSequence content, List<AtUserEntity> atUserList,
                                           long seq, boolean isExternal) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendLocalSystemMessage(content, atUserList, seq, isExternal);
            }
        }

        /**
         * Passes the sticker category id, texture info and seq to the manager.
         */
        @Override
        public void sendStickerChatMessage(int categoryId, TextureInfo textureInfo, long seq) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendStickerChatMessage(categoryId, textureInfo, seq);
            }
        }

        /**
         * The two sendRoomLocalKeyPointMessage overloads map to the two sendRoomKeyPointMessage
         * overloads. The second one adds at users and a type code.
         */
        @Override
        public void sendRoomLocalKeyPointMessage(String roomId, CharSequence text, long time) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendRoomKeyPointMessage(roomId, text, time);
            }
        }

        @Override
        public void sendRoomLocalKeyPointMessage(String roomId, CharSequence text, List<AtUserEntity> atUsers,
                                                 int type, long time) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendRoomKeyPointMessage(roomId, text, atUsers, type, time);
            }
        }

        /**
         * sendGroupDrawText further down forwards to this same manager method, so the two console
         * calls have the same effect.
         */
        @Override
        public void sendRoomGuessDrawKeyPointMessage(String roomId, CharSequence text) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendRoomGuessDrawKeyPointMessage(roomId, text);
            }
        }

        /**
         * Routed to the manager's sendRoomSharkBitePointMessage with the same room id and text.
         */
        @Override
        public void sendRoomSharkBiteKeyPointMessage(String roomId, CharSequence text) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendRoomSharkBitePointMessage(roomId, text);
            }
        }

        /**
         * Sends the image URL as a guess draw key point through the manager.
         */
        @Override
        public void sendRoomGuessDrawKeyPointImageMessage(String roomId, String url) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendRoomGuessDrawKeyPointImageMessage(roomId, url);
            }

        }

        /**
         * The manager method used here is sendRoomWithoutChatMicStateMessage. The puzzle overload
         * of sendGroupChatMessage below calls another overload of that same method.
         */
        @Override
        public void sendRoomLocalChatMicStateMessage(String roomId, BaseUserEntity sender, String content,
                                                     long seq) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendRoomWithoutChatMicStateMessage(roomId, sender, content, seq);
            }
        }

        /**
         * Chosen over the text overload of sendGroupChatMessage by the static type of the second
         * argument. The puzzle entity is routed to the manager's
         * sendRoomWithoutChatMicStateMessage.
         */
        @Override
        public void sendGroupChatMessage(String roomId, PuzzleMessageEntity puzzleMessageEntity) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendRoomWithoutChatMicStateMessage(roomId, puzzleMessageEntity);
            }
        }

        /**
         * Forwards as sendRoomSongStyleChangedMessage with the chosen style.
         */
        @Override
        public void sendStyleChange(String roomId, GuessSongStyleChooseEntity style) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendRoomSongStyleChangedMessage(roomId, style);
            }
        }

        /**
         * isClosed and voiceMode go through unchanged, along with the room id and seq.
         */
        @Override
        public void sendMicrophoneStatusChangedMessage(String roomId, boolean isClosed, int voiceMode,
                                                       long seq) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendMicrophoneStatusChangedMessage(roomId, isClosed, voiceMode, seq);
            }
        }

        /**
         * The guess song variant further down takes the same arguments plus a remind flag.
         */
        @Override
        public void sendRoomSeatApplyMessageMessage(String roomId, int familyId,
                                                    long applyTime, int seatApplyNum, String team, long seq) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendRoomSeatApplyMessageMessage(roomId, familyId, applyTime,
                        seatApplyNum, team, seq);
            }
        }

        /**
         * Forwards the room id, user id and seq to the manager's method of the same name.
         */
        @Override
        public void sendRoomSeatAgreeApplyForIOSMessage(String roomId, int userId, long seq) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendRoomSeatAgreeApplyForIOSMessage(roomId, userId, seq);
            }
        }

        /**
         * Nine arguments go through in order. Here isPinyin is a boolean, while the pre-notify
         * message below takes it as an int.
         */
        @Override
        public void sendRoomSongAnswerCorrectMessage(String roomId, String playId, int subjectId,
                                                     String answerId, int seatNo, long textAnswerTime,
                                                     JSONArray textAnswerContent, boolean isPinyin,
                                                     MultiLanguageString answer) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendRoomSongAnswerCorrectMessage(roomId, playId, subjectId, answerId, seatNo,
                        textAnswerTime, textAnswerContent, isPinyin, answer);
            }
        }

        /**
         * Note the order: answererId comes before textAnswerTime, and isPinyin, an int here, comes
         * before the JSON content.
         */
        @Override
        public void sendGuessSongChatAnswerPreNotifyMessage(String roomId, String playId, int subjectId,
                                                            int answererId, long textAnswerTime, int isPinyin, JSONArray textAnswerContent) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendGuessSongChatAnswerPreNotifyMessage(roomId, playId, subjectId, answererId,
                        textAnswerTime, isPinyin, textAnswerContent);
            }
        }

        @Override
        public void sendRoomSeatApplyGuessSongMessageMessage(String roomId, int familyId,
                                                             long applyTime, int seatApplyNum, String team, boolean remind,
                                                             long seq) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendRoomSeatApplyGuessSongMessageMessage(roomId, familyId,
                        applyTime, seatApplyNum, team, remind, seq);
            }
        }

        /**
         * Passes the room, play and subject ids together with the skip count and last skip time.
         */
        @Override
        public void sendRoomSongSubjectSkippedMessage(String roomId, String playId, int subjectId,
                                                      int skipNum, long lastSkipTime) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendRoomSongSubjectSkippedMessage(roomId, playId, subjectId, skipNum, lastSkipTime);
            }
        }

        /**
         * Forwards as sendInviteHintMessage with the room id and seq.
         */
        @Override
        public void sendRoomInviteHintMessage(String roomId, long seq) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendInviteHintMessage(roomId, seq);
            }
        }

        /**
         * The like and egg messages further down take identical arguments and differ only in which
         * manager method they call.
         */
        @Override
        public void sendWorkLikeMessage(String roomId, String playId, int seatNo, int round, int familyId,
                                        long seq, BaseUserEntity sender) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendWorkLikeMessage(roomId, playId, seatNo, round, familyId, seq, sender);
            }
        }

        @Override
        public void sendWorkEggMessage(String roomId, String playId, int seatNo, int round, int familyId,
                                       long seq, BaseUserEntity sender) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendWorkEggMessage(roomId, playId, seatNo, round, familyId, seq, sender);
            }
        }

        /**
         * Forwards as sendPraiseTitleMessage with the target user, title and time.
         */
        @Override
        public void sendGroupPraiseTitle(String roomId, String playId, BaseUserEntity targetUser,
                                         BasePraiseTitleEntity praiseTitle, long time) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendPraiseTitleMessage(roomId, playId, targetUser, praiseTitle, time);
            }
        }

        @Override
        public void sendGroupDrawText(String roomId, CharSequence text) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendRoomGuessDrawKeyPointMessage(roomId, text);
            }
        }

        /**
         * The new play mode, seat mode and resource config are sent before the change takes
         * effect, as the method name indicates.
         */
        @Override
        public void sendPlayModePreChangedMessage(String roomId, VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode,
                                                  VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode,
                                                  VoiceChatRoomGameResourceConfigEntity resourceConfig, long time) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendPlayModePreChangedMessage(roomId, playMode, seatMode,
                        resourceConfig, time);
            }
        }

        /**
         * Passes the pipeline id, singer, song part, sing result, score and time unchanged.
         */
        @Override
        public void sendSingerDuelSingResultMessage(String roomId, String playId, int pipelineId,
                                                    BaseUserEntity singer, SingerDuelGameSelectSongPartEntity snippet, int singResult,
                                                    int score, long time) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.sendSingerDuelSingResultMessage(roomId, playId, pipelineId, singer, snippet, singResult, score, time);
            }
        }

        @Override
        public void sendSharkBiteResourceDownloadStatusMessageInWaiting(String roomId, long time, JSONArray status) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                // The console receives time before status, but the manager takes status before
                // time, so the two are swapped here. Their types differ, so a mistaken order would
                // not compile.
                manager.sendSharkBiteResourceDownloadStatusMessageInWaiting(roomId, status, time);
            }
        }

    }

    /**
     * Treasure box console. Subscriptions go to the manager's TreasureBoxManager, while the
     * receive mode is read from the configuration manager.
     */
    private static class TreasureBoxConsoleImpl implements TreasureBoxConsole {

        private final WeakReference<VoiceChatRoomManager> mManagerReference;

        private TreasureBoxConsoleImpl(VoiceChatRoomManager manager) {
            mManagerReference = new WeakReference<>(manager);
        }

        /**
         * Same subscription fallback as the other consoles.
         */
        @Override
        public Subscription subscribe(TreasureBoxManager.TreasureBoxSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getTreasureBoxManager().subscribe(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        @Override
        public VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode provideVoiceRoomTreasureBoxReceiveMode() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getConfigurationManager().provideRoomTreasureBoxReceiveMode();
        }
    }

    /**
     * Gift console. Its only operation subscribes to the gift module's gift messages.
     */
    private static class GiftConsoleImpl implements GiftConsole {

        private final WeakReference<VoiceChatRoomManager> mManagerReference;

        private GiftConsoleImpl(VoiceChatRoomManager manager) {
            mManagerReference = new WeakReference<>(manager);
        }

        /**
         * A collected manager or a null result from subscribeGiftMessages both become an
         * EmptySubscription.
         */
        @Override
        public Subscription subscribe(GiftModule.GiftSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getGiftModule().subscribeGiftMessages(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }
    }

    /**
     * Praise console. It subscribes through the praise module's subscribePraiseMessages with the
     * same fallback.
     */
    private static class PraiseConsoleImpl implements PraiseConsole {

        private final WeakReference<VoiceChatRoomManager> mManagerReference;

        private PraiseConsoleImpl(VoiceChatRoomManager manager) {
            mManagerReference = new WeakReference<>(manager);
        }

        @Override
        public Subscription subscribe(PraiseModule.PraiseSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getPraiseModule().subscribePraiseMessages(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }
    }

    /**
     * Activities console, backed by the manager's room activity manager.
     */
    private static class ActivitiesConsoleImpl implements ActivitiesConsole {

        private final WeakReference<VoiceChatRoomManager> mManagerReference;

        private ActivitiesConsoleImpl(VoiceChatRoomManager manager) {
            mManagerReference = new WeakReference<>(manager);
        }

        @Override
        public Subscription subscribe(RoomActivitySubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getRoomActivityManager().subscribe(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }
    }

    /**
     * Game box console. Every call goes to manager.getGameBoxModule().
     */
    private static class GameBoxConsoleImpl implements GameBoxConsole{

        private final WeakReference<VoiceChatRoomManager> mManagerReference;

        private GameBoxConsoleImpl(VoiceChatRoomManager manager) {
            mManagerReference = new WeakReference<>(manager);
        }

        /**
         * false when the manager is gone; otherwise the module's getHasGameBox result.
         */
        @Override
        public boolean hasGameBox() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                return manager.getGameBoxModule().getHasGameBox();
            }
            return false;
        }

        @Override
        public VoiceChatRoomGameBoxEntity provideGameBoxEntity() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGameBoxModule().getGameBoxEntity();
        }

        /**
         * Same subscription fallback as the other consoles.
         */
        @Override
        public Subscription subscribe(GameBoxModule.GameBoxRoomModuleSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getGameBoxModule().subscribe(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }
    }

    /**
     * Guess draw console. Canvas calls go to the manager's painting module and everything else to
     * its guess draw game module.
     */
    private static class GuessDrawConsoleImpl implements GuessDrawConsole {

        private final WeakReference<VoiceChatRoomManager> mManagerReference;

        private GuessDrawConsoleImpl(VoiceChatRoomManager manager) {
            mManagerReference = new WeakReference<>(manager);
        }

        /**
         * All six subscribe methods in this class turn a collected manager or a null result into
         * an EmptySubscription.
         */
        @Override
        public Subscription subscribe(GuessWordDrawModuleSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getGuessDrawGameModule().subscribe(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        @Override
        public Subscription subscribeGameStep(GuessDrawGameStepSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getGuessDrawGameModule().subscribeGameStep(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        @Override
        public Subscription subscribeSeatPlayStatus(GuessDrawSeatPlayStatusSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getGuessDrawGameModule().subscribeSeatPlayStatus(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        /**
         * This overload shares its name with the seat-play-status one but takes a points tips
         * subscriber and calls subscribersPointsTipsStatus. The static type of the argument
         * decides which overload runs.
         */
        @Override
        public Subscription subscribeSeatPlayStatus(GuessDrawPointsTipsStatusSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getGuessDrawGameModule().subscribersPointsTipsStatus(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        /**
         * The only subscription here that goes to the painting module rather than the game module.
         */
        @Override
        public Subscription subscribeCanvas(GuessDrawPaintingModule.GuessDrawPaintingSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getGuessDrawPaintingModule().subscribe(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        @Override
        public Subscription subscribeSelfStatus(GuessDrawSelfStatusSubscriber subscriber) {
            VoiceChatRoomManager manager = mManagerReference.get();
            Subscription subscription = manager == null ? null : manager.getGuessDrawGameModule().subscribeSelfStatus(subscriber);
            return subscription == null ? new Subscription.EmptySubscription() : subscription;
        }

        /**
         * false when the manager is gone; otherwise the guess draw module's auto-start flag.
         */
        @Override
        public boolean isAutoStartGame() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null && manager.getGuessDrawGameModule().isAutoStartGame();

        }

        @Override
        public GuessDrawPlayersEntity provideOwnSeatPlayStatus() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGuessDrawGameModule().provideOwnSeatPlayStatus();
        }

        @Override
        public String providePlayId() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGuessDrawGameModule().providePlayId();
        }

        @Override
        public int provideRoundNo() {
            // 0 when the manager is gone; otherwise the current round number.
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? 0 : manager.getGuessDrawGameModule().provideRoundNo();
        }

        /**
         * Returns the canvas for the given seat number, or null when there is no manager.
         */
        @Override
        public CanvasModule provideCanvas(int seatNo) {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGuessDrawPaintingModule().provideCanvas(seatNo);
        }

        /**
         * Returns the module's member array that also includes escaped members, or null when the
         * manager is gone.
         */
        @Override
        public VoiceChatRoomMemberEntity[] provideMembersWithEscaped() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGuessDrawGameModule().provideMembersWithEscaped();
        }

        @Override
        public GuessDrawPlayersEntity[] getPlayers() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGuessDrawGameModule().getPlayers();
        }

        /**
         * false when the manager is gone, so no review stage is assumed without a manager.
         */
        @Override
        public boolean hasReviewStage() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null ? manager.getGuessDrawGameModule().hasReviewStage() : false;
        }

        @Override
        public GuessDrawSubjectsEntity getSubject() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null ? manager.getGuessDrawGameModule().getSubject() : null;
        }

        /**
         * Delegates to guessDrawUser on the module and returns its list as is.
         */
        @Override
        public List<GuessDrawUserEntity> getGuessDrawUser() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null ? manager.getGuessDrawGameModule().guessDrawUser() : null;
        }

        @Override
        public String provideGameStage() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? null : manager.getGuessDrawGameModule().provideGameStage();
        }

        /**
         * The fallback step is 1, not 0 as with the other int getters. With no manager, callers
         * see step 1.
         */
        @Override
        public int gameStep() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null ? manager.getGuessDrawGameModule().gameStep() : 1;
        }

        /**
         * The event methods here forward room events, with a reason code where one is given, to
         * the guess draw module. They are dropped when the manager is gone.
         */
        @Override
        public void eventEnterRoom() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessDrawGameModule().eventEnterRoom();
            }
        }

        @Override
        public void eventPreparation() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessDrawGameModule().eventPreparation();

            }
        }

        @Override
        public void eventSeatOn() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessDrawGameModule().eventSeatOn();
            }
        }

        @Override
        public void eventSeatOff(int offReason) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessDrawGameModule().eventSeatOff(offReason);
            }
        }

        @Override
        public void eventRoomQuit(int quitReason) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessDrawGameModule().eventRoomQuit(quitReason);
            }
        }

        /**
         * The timeout is a boxed Long and is passed on as is; this method neither unboxes it nor
         * checks it for null.
         */
        @Override
        public void onChangedPrepareTimeout(Long prepareTimeout) {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessDrawGameModule().onChangedPrepareTimeout(prepareTimeout);
            }
        }

        /**
         * false when the manager is gone; otherwise the module's replay flag.
         */
        @Override
        public boolean provideIsShowReplayTalkMore() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager != null ? manager.getGuessDrawGameModule().provideIsShowReplayTalkMore() : false;
        }

        /**
         * startInviteRoomOnSeat and stopInviteRoomOnSeat are forwarded separately. This class does
         * not track whether inviting has been started.
         */
        @Override
        public void startInviteRoomOnSeat() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessDrawGameModule().startInviteRoomOnSeat();
            }
        }

        @Override
        public void stopInviteRoomOnSeat() {
            VoiceChatRoomManager manager = mManagerReference.get();
            if (manager != null) {
                manager.getGuessDrawGameModule().stopInviteRoomOnSeat();
            }
        }

        /**
         * 0 when the manager is gone. Otherwise the module's announce result for the current user
         * is passed through.
         */
        @Override
        public int provideOwnAnnounceResult() {
            VoiceChatRoomManager manager = mManagerReference.get();
            return manager == null ? 0 : manager.getGuessDrawGameModule().provideOwnAnnounceResult();
        }
    }
}
