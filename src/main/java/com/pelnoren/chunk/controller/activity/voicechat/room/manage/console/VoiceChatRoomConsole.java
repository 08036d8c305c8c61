/*
 * Declares the control surface of a voice chat room as one root interface. Each accessor method on
 * it returns a narrower console for members, gifts, drawing, word and song games, praise,
 * activities, boxes, room state, messages, audio or configuration. All but two of those consoles
 * are declared as nested interfaces here, and Java makes them implicitly public and static. A
 * caller first obtains a sub-console through its accessor, then calls that console's queries,
 * commands or subscribe methods. Every subscribe method takes one subscriber and returns a
 * Subscription handle, so each registration is made per subscriber and the caller holds the
 * handle.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.console;

import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomActivitySubscriber;
import com.pelnoren.chunk.controller.activity.room.manage.TreasureBoxManager;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.GameBoxModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.GiftModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.PraiseModule;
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
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole;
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

import java.util.List;

import org.json.JSONArray;

/**
 * 聊天室控制台，列出聊天类控制接口
 */
public interface VoiceChatRoomConsole {
    /**
     * Takes a single flag and returns nothing. The root interface has no matching getter, so a
     * caller that needs the current setting must remember what it last passed.
     */
    void intercept(boolean intercept);

    /**
     * Pushes a room snapshot together with three independent flags for an initial sync, a lost
     * connection and a joined IM group; the flags are separate booleans, so callers must pass each
     * one explicitly and in this order.
     */
    void syncStatus(VoiceChatRoomEntity roomEntity, boolean isInitial, boolean isDisconnected, boolean isJoinGroupSucceed);

    /**
     * The accessors from here down each hand back one sub-console. Nothing in these signatures
     * promises the same instance on every call, so callers should not compare the returned
     * consoles by identity.
     */
    MemberConsole member();

    GiftConsole gift();

    GuessDrawConsole guessDrawGame();

    GuessWordConsole guessWordGame();

    PraiseConsole praise();

    ActivitiesConsole activities();

    GuessSongConsole guessSongGame();

    /**
     * Returns a console type imported from the singer duel game package rather than one of the
     * interfaces nested here. The shark bite accessor below does the same with its own package.
     */
    SingerDuelGameConsole singerDuelGame();

    SharkBiteGameConsole sharkBiteGame();

    TreasureBoxConsole treasureBox();

    GameBoxConsole gameBox();

    RoomConsole room();

    MessageConsole message();

    AudioConsole audio();

    ConfigConsole config();

    /**
     * Lookups here are keyed either by user id or by seat index. Collections come back as arrays
     * or Lists depending on the method, and changes are observed only through subscribe at the
     * end.
     */
    interface MemberConsole {
        /**
         * Takes the whole text blacklist as an int array, while the next two methods take one user
         * id each. provideTextBlacklistUserIds returns the list in the same int[] form.
         */
        void refreshTextBlacklist(int[] blackList);

        void addToTextBlacklist(int userId);

        void removeFromTextBlacklist(int userId);

        /**
         * The voice blacklist has add and remove methods but no bulk refresh, unlike the text
         * blacklist. Membership is read back one user at a time with isInVoiceBlacklist.
         */
        void addToVoiceBlacklist(int userId);

        void removeFromVoiceBlacklist(int userId);

        void syncSeatApplyNum(int seatApplyNum);

        VoiceChatRoomMemberEntity queryMemberByUserId(int userId);

        VoiceChatRoomMemberEntity queryExclusiveByUserId(int userId);

        VoiceChatRoomMemberEntity queryUserInMembersOrExclusiveByUserId(int userId);

        /**
         * The next three checks each take one user id and differ in return type: a boolean, a
         * RoomConfig.RoleEnum and another boolean. provideSelfIdentity further down takes no id
         * and returns a plain int instead of the enum.
         */
        boolean queryUserIsManager(int userId);

        RoomConfig.RoleEnum queryUserIdentity(int userId);

        boolean queryUserHasManagePermission(int userId);

        /**
         * Unlike queryUserHasManagePermission, this check is about userId managing otherUserId, so
         * the answer can differ per target user.
         */
        boolean hasManagePermission(int userId, int otherUserId);

        /**
         * The seat-index lookups return the same entity type as the user-id lookups. No valid
         * index range is declared here, though provideCurrentModeSeatCount returns a seat count as
         * an int.
         */
        VoiceChatRoomMemberEntity queryMemberBySeatIndex(int seatIndex);

        VoiceChatRoomMemberEntity queryExclusiveBySeatIndex(int seatIndex);

        /**
         * These three provide methods return a List, while provideMembers and
         * provideExclusiveMembers below return arrays. Code that handles both kinds must convert
         * between the two collection forms.
         */
        List<VoiceChatRoomMemberEntity> provideGameLeavedUsers();

        List<VoiceChatRoomMemberEntity> provideGameRunAwayUsers();

        List<VoiceChatRoomMemberEntity> provideGameObsoletedUsers();

        VoiceChatRoomMemberEntity[] provideMembers();

        VoiceChatRoomMemberEntity[] provideExclusiveMembers();

        /**
         * Red and blue team seats are queried by two separate methods. provideTeamAvatarUrls
         * instead picks the team with a boolean, where true selects blue.
         */
        boolean isRedTeamAnyIdleNoLockSeat();

        boolean isBlueTeamAnyIdleNoLockSeat();

        int provideSeatMemberCount();

        int provideWatcherCount();

        int provideSeatApplyCount();

        boolean isCurrentUserForbiddenMic(int userId);

        boolean isMemberAnyIdleNoLockSeat();

        boolean isMemberAnyIdleSeat();

        boolean isAllMemberPrepared();

        boolean isInVoiceBlacklist(int userId);

        /**
         * Seat locks are exposed three ways. provideSeatLockStatus returns every flag as one
         * boolean array, isSeatLocked answers for one index, and hasAnyLockedSeat collapses all of
         * them into a single flag.
         */
        boolean[] provideSeatLockStatus();

        boolean isSeatLocked(int index);

        boolean isSeatFull();

        List<String> provideTeamAvatarUrls(boolean isBlueTeam);

        int[] provideTextBlacklistUserIds();

        int provideSelfIdentity();

        boolean hasAnyLockedSeat();

        int provideCurrentModeSeatCount();

        /**
         * Member changes reach callers only through this subscriber type, and the returned
         * Subscription is the caller's handle for this one registration.
         */
        Subscription subscribe(VoiceChatRoomMemberModuleSubscriber subscriber);
    }

    /**
     * Exposes no queries at all, only a subscription typed by GiftModule's nested subscriber
     * interface.
     */
    interface GiftConsole {

        Subscription subscribe(GiftModule.GiftSubscriber subscriber);
    }

    /**
     * Mixes event methods that take no data or an int code, read-only game-state queries, an
     * invite start and stop pair, and several subscribe variants with distinct subscriber types.
     */
    interface GuessDrawConsole {

        void eventPreparation();

        void eventSeatOn();

        /**
         * Seat-off and room-quit carry an int reason, while preparation and seat-on take nothing.
         * This interface declares no constants for the reason values.
         */
        void eventSeatOff(int offReason);

        void eventRoomQuit(int quitReason);

        /**
         * Takes a boxed Long rather than a primitive long, so the parameter type admits null.
         */
        void onChangedPrepareTimeout(Long prepareTimeout);

        boolean isAutoStartGame();

        List<GuessDrawUserEntity> getGuessDrawUser();

        GuessDrawPlayersEntity[] getPlayers();

        GuessDrawSubjectsEntity getSubject();

        /**
         * A canvas is requested per seat number, so each seat number leads to its own CanvasModule
         * lookup.
         */
        CanvasModule provideCanvas(int seatNo);

        /**
         * gameStep returns an int, while provideGameStage below returns a String. The interface
         * states no relation between the two.
         */
        int gameStep();

        int provideRoundNo();

        void eventEnterRoom();

        int provideOwnAnnounceResult();

        GuessDrawPlayersEntity provideOwnSeatPlayStatus();

        boolean hasReviewStage();

        String providePlayId();

        VoiceChatRoomMemberEntity[] provideMembersWithEscaped();

        boolean provideIsShowReplayTalkMore();

        /**
         * The invite start and stop methods take no arguments and return nothing, so neither one
         * reports whether inviting was already running.
         */
        void startInviteRoomOnSeat();

        void stopInviteRoomOnSeat();

        String provideGameStage();

        Subscription subscribe(GuessWordDrawModuleSubscriber subscriber);

        Subscription subscribeCanvas(GuessDrawPaintingModule.GuessDrawPaintingSubscriber listener);

        Subscription subscribeGameStep(GuessDrawGameStepSubscriber subscriber);

        Subscription subscribeSelfStatus(GuessDrawSelfStatusSubscriber listener);

        Subscription subscribeSeatPlayStatus(GuessDrawSeatPlayStatusSubscriber listener);

        /**
         * This overload differs from the previous subscribeSeatPlayStatus only by its subscriber
         * type. The compiler picks one by the argument's static type, so an argument that fits
         * both types may need a cast to choose.
         */
        Subscription subscribeSeatPlayStatus(GuessDrawPointsTipsStatusSubscriber listener);
    }

    /**
     * Read-only: the stage, subject and play id come back as Strings and the actor as a
     * BaseUserEntity, with changes delivered through subscribe.
     */
    interface GuessWordConsole {
        String provideGameStage();

        String provideSubjectId();

        BaseUserEntity provideCurrentActor();

        String providePlayId();

        Subscription subscribe(GuessWordGameModuleSubscriber subscriber);
    }

    interface PraiseConsole {
        Subscription subscribe(PraiseModule.PraiseSubscriber callback);
    }

    interface ActivitiesConsole {
        Subscription subscribe(RoomActivitySubscriber callback);
    }

    /**
     * Mixes hint and guide-follow state with custom event reporting, plus an auto-start check and
     * a subscription.
     */
    interface GuessSongConsole {
        void preOpenVoiceRecognition();

        String provideGameStage();

        boolean hasShownIntoMicHint();

        /**
         * This marks the hint as shown, and no reset method appears in this console, so once
         * marked the flag cannot be cleared through this interface.
         */
        void markHasShownIntoMicHint();

        String providePlayId();

        int[] provideLeadersSeatNo();

        GuessSongStyleChooseEntity provideStyle();

        int provideDayGuideFollowNum();

        boolean isShowOnMic();

        boolean isShowFinger();

        boolean isShowFollowGuide();

        /**
         * Both the check and the add take the current count from the caller rather than reading it
         * inside the console. provideDayGuideFollowNum returns a count and takes no argument.
         */
        boolean isShowCurrentPlayGuideFollow(int currentPlayGuideFollowNum);

        void addCurrentPlayGuideFollowNum(int currentPlayGuideFollowNum);

        /**
         * These custom events mirror the draw-guess event methods but carry the member count, and
         * for seat-off and quit a type, explicitly.
         */
        void eventSongQuizEnterRoomCustom(int memberNum);
        void eventSongQuizSeatOnCustom(int memberNum);
        /**
         * The member count comes first and the type second. Both are int, so swapping them still
         * compiles.
         */
        void eventSongQuizSeatOffCustom(int memberNum, int type);
        void eventSongQuizPreparationCustom(int memberNum);
        void eventSongQuizRoomQuitCustom(int memberNum, int type);

        boolean isAutoStartGame();

        Subscription subscribe(GuessSongRoomModuleSubscriber subscriber);

    }

    /**
     * Groups getter and setter flags, open and close or play and stop pairs for microphone,
     * loopback, BGM, BGS, effects and URL audio, headset state queries, volume bounds and the
     * voice recognition language.
     */
    interface AudioConsole {
        int getVoiceMode();

        /**
         * Two separate int voice modes are exposed. openMicrophone and closeMicrophone each take a
         * voiceMode int alongside a userOperate flag.
         */
        int getUserOperatedVoiceMode();

        boolean isMicrophoneEnabled();

        boolean isEffectEnabled();

        /**
         * Connected and Using are separate queries for both wireless and wired headsets, so the
         * interface lets the two answers differ.
         */
        boolean isWirelessHeadsetConnected();

        boolean isWirelessHeadsetUsing();

        boolean isWiredHeadsetConnected();

        boolean isWiredHeadsetUsing();

        boolean isLoopbackEnabled();

        /**
         * Only the BGM effect, user-operate effect and user-operate host effect flags have setters
         * here. isEffectEnabled, isMicrophoneEnabled, isLoopbackEnabled and the user-operate
         * microphone and loopback queries have none.
         */
        boolean isBgmEffectEnabled();

        void setBgmEffectEnabled(boolean isOpen);

        boolean isUserOperateEffectEnabled();

        void setUserOperateEffectEnabled(boolean isOpen);

        boolean isUserOperateHostEffectEnabled();

        void setUserOperateHostEffectEnabled(boolean isOpen);

        boolean isUserOperateMicrophoneEnabled();

        boolean isUserOperateLoopbackEnabled();

        void checkAudioFocus();

        void openMicrophone(boolean userOperate, int voiceMode);

        /**
         * As in openMicrophone, userOperate comes first; forbidden marks the seat's microphone as
         * forbidden rather than just closed.
         */
        void closeMicrophone(boolean userOperate, int voiceMode, boolean forbidden);

        void openLoopback();

        void closeLoopback();

        void playBGM(AccompanyInfo accompanyInfo);

        void pauseBGM();

        /**
         * Among the BGM controls, only stop takes an argument besides play. That argument is a
         * String annotated with AccompanyStatisticsModule.Trigger, while pause and resume take
         * nothing.
         */
        void stopBGM(@AccompanyStatisticsModule.Trigger String trigger);

        void resumeBGM();

        /**
         * BGM volume is exchanged as an int. The current, max and default getters give the bounds
         * a caller can use before setBGMVolume, which states no range itself.
         */
        int getBGMCurrentVolume();

        int getBGMMaxVolume();

        int getBGMDefaultVolume();

        void setBGMVolume(int volume);

        /**
         * With temp set and loop not set, the sound is played once and not kept for a later
         * resume.
         */
        void playEffect(int effectId, String path, boolean loop, boolean temp);

        /**
         * Effects are addressed by the int effectId given to playEffect, so volume and stop calls
         * must pass that same id. stopAllEffect needs none.
         */
        void setEffectVolume(int effectId, int volume);

        void stopEffect(int effectId);

        void stopAllEffect();

        /**
         * Adding and removing the interceptor takes no argument and returns nothing, so nothing
         * here reports how many adds are outstanding.
         */
        void addMuteInterceptor();

        void removeMuteInterceptor();

        void setPreviewCardMute(boolean mute);

        /**
         * playBGS is the only play method in this console that returns a boolean; playBGM,
         * playEffect, playSelfBGM and playUrlAudio are all void.
         */
        boolean playBGS(CompereBGSEntity compereBGSEntity);

        /**
         * BGS volume follows the same int pattern as BGM, with its own current, max and default
         * getters.
         */
        void setBGSVolume(int bgsvolume);

        int getBGSCurrentVolume();

        int getBGSMaxVolume();

        int getBGSDefaultVolume();

        CompereBGSUsedStatisticsEntity provideCompereBGSStatistics();

        /**
         * The recognition language is passed and returned as a plain int, with no enum or
         * annotation restricting it here.
         */
        int provideVoiceRecognitionLanguage();

        void updateVoiceRecognitionLanguage(int language);

        /**
         * The self BGM methods are keyed by an effect id, so several tracks can each be controlled
         * on their own; stop, pause, resume and volume calls must use the same id that was passed to
         * playSelfBGM.
         */
        void playSelfBGM(int effectId, String path, boolean loop, boolean temp);

        void stopSelfBGM(int effectId);

        void pauseSelfBGM(int effectId);

        void resumeSelfBGM(int effectId);

        void setSelfBGMVolume(int effectId, int volume);

        /**
         * URL audio is keyed by effectId like the other effect-style calls. It also takes a long
         * maxDuration and a per-call TRTCAudioPlaySubscriber, and stopUrlAudio takes that same id.
         */
        void playUrlAudio(int effectId, String url, long maxDuration, TRTCAudioPlaySubscriber subscriber);

        void stopUrlAudio(int effectId);

        Subscription subscribe(VoiceChatRoomAudioModuleSubscriber subscriber);
    }

    /**
     * Mostly provide getters for room identity, settings, owner and administrators, puzzle data
     * and flags, plus the join, preview and switch entry points and three subscription variants.
     */
    interface RoomConsole {
        String provideRoomId();

        String provideRoomCode();

        String provideRoomPassword();

        String provideWantPlayInviteId();

        void refreshCurrentPlayModeWantPlayInfo();

        RoomWantPlayInfo provideCurrentPlayModeWantPlayInfo();

        String provideRoomName();

        int provideRoomBackground();

        String provideRoomBackgroundUrl();

        String provideRoomRoomNotice();

        boolean provideExclusiveSeatSwitch();

        int provideFamilyId();

        int provideDuration();

        /**
         * provideChatSeatMode and provideRoomSeatMode return the same enum type but are separate
         * methods with no relation stated here.
         */
        VoiceChatRoomConfig.VoiceChatRoomSeatMode provideChatSeatMode();

        String provideRoomVoteUrl();

        String provideRoomSupportUrl();

        boolean provideCollectRoomStatus();

        boolean provideRoomPrivate();

        VoiceChatRoomConfig.VoiceRoomPlayModeEnum provideRoomPlayMode();

        /**
         * The treasure box receive mode is also available from TreasureBoxConsole with the same
         * return type.
         */
        VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode provideRoomTreasureBoxReceiveMode();

        VoiceChatRoomConfig.VoiceRoomMicPermissionEnum provideRoomRoomMicPermission();

        BaseUserEntity provideRoomOwner();

        String provideRoomOwnerId();

        BaseUserEntity[] provideRoomAdministrators();

        VoiceChatRoomConfig.VoiceChatRoomSeatMode provideRoomSeatMode();

        FamilyEntity provideUserFamilyEntity();

        PuzzleRootEntity providePuzzleEntity();

        List<BaseUserEntity> provideRanking();

        boolean provideMultiple();

        boolean provideParticipants();

        boolean provideShowAnswers();

        boolean hasChangedPlayModel();

        long provideFirstSyncFinishedTimeMillis();

        /**
         * Administrators are written as a whole array, matching the array returned by
         * provideRoomAdministrators.
         */
        void updateRoomAdministrators(BaseUserEntity[] administrators);

        /**
         * joinRoom and switchRoom return a boolean while previewRoom is void. All three take the
         * same room entity and config pair.
         */
        boolean joinRoom(VoiceChatRoomEntity roomEntity, VoiceChatRoomConfigEntity config);

        void previewRoom(VoiceChatRoomEntity roomEntity, VoiceChatRoomConfigEntity config);

        void clearMuteMember();

        boolean switchRoom(VoiceChatRoomEntity roomEntity, VoiceChatRoomConfigEntity config);

        Subscription subscribe(VoiceChatRoomModuleSubscriber subscriber);

        Subscription subscribeGameAutoOperated(VoiceChatRoomGameAutoOperatedSubscriber subscriber);

        Subscription subscribeSelfManagePermission(VoiceChatRoomSelfManagePermissionSubscriber subscriber);

        boolean isPasswordOn();

        boolean isGaming();

        String provideEnterRoomSource();

        boolean isAutoStartRoom();
    }

    /**
     * Outgoing chat and signalling messages. Most take the room id first, and many end with the
     * send time as a long.
     */
    interface MessageConsole {
        /**
         * Unlike most senders, this one takes no room id. It adds an isExternal flag after seq.
         */
        void sendLocalSystemMessage(CharSequence content, List<AtUserEntity> atUserEntities, long seq, boolean isExternal);

        void sendRoomInviteHintMessage(String roomId, long seq);

        void sendStyleChange(String roomId, GuessSongStyleChooseEntity entity);

        void sendGuessSongForceTextAnswerGroupChatMessage(String roomId, CharSequence text, long seq);

        /**
         * isPinyin is an int here but a boolean in sendRoomSongAnswerCorrectMessage, so callers
         * must convert between the two forms.
         */
        void sendGuessSongChatAnswerPreNotifyMessage(String roomId, String playId, int subjectId, int answererId, long textAnswerTime, int isPinyin, JSONArray textAnswerContent);

        void sendGroupChatMessage(String roomId, PuzzleMessageEntity message);

        /**
         * Overloads the PuzzleMessageEntity version. This form takes raw content, at-mentions and
         * a seq instead of a prepared message entity.
         */
        void sendGroupChatMessage(String roomId, CharSequence content, List<AtUserEntity> atUserEntities, long seq);

        void sendGroupPraiseTitle(String roomId, String playId, BaseUserEntity targetUser, BasePraiseTitleEntity title, long time);

        /**
         * Like and egg messages share an identical parameter list, so only the method chosen tells
         * them apart.
         */
        void sendWorkLikeMessage(String roomId, String playId, int seatNo, int round, int familyId, long seq, BaseUserEntity sender);

        void sendWorkEggMessage(String roomId, String playId, int seatNo, int round, int familyId, long seq, BaseUserEntity sender);

        /**
         * The singResult argument is limited by the SingResult annotation to its declared int
         * constants.
         */
        void sendSingerDuelSingResultMessage(String roomId, String playId, int pipelineId, BaseUserEntity singer, SingerDuelGameSelectSongPartEntity snippet, @SingerDuelConfig.SingResult int singResult, int score, long time);

        void sendRoomGuessDrawKeyPointMessage(String roomId, CharSequence keyPoint);

        void sendRoomGuessDrawKeyPointImageMessage(String roomId, String imageUrl);

        void sendSharkBiteResourceDownloadStatusMessageInWaiting(String roomId, long time, JSONArray data);

        void sendRoomSharkBiteKeyPointMessage(String roomId, CharSequence keyPoint);

        /**
         * Same parameters as sendRoomSeatApplyMessageMessage further down, with a boolean remind
         * inserted before seq.
         */
        void sendRoomSeatApplyGuessSongMessageMessage(String roomId, int familyId, long applyTime, int seatApplyNum, String team,
                                                      boolean remind, long seq);

        void sendRoomLocalChatMicStateMessage(String roomId, BaseUserEntity userEntity, String content, long seq);

        void sendRoomLocalKeyPointMessage(String roomId, CharSequence keyPoint, long time);

        /**
         * Overloads the three-argument form with at-mentions and an int type placed before the
         * time.
         */
        void sendRoomLocalKeyPointMessage(String roomId, CharSequence keyPoint, List<AtUserEntity> atUserEntities, int type, long time);

        void sendRoomSongSubjectSkippedMessage(String roomId, String playId, int subjectId, int skipNum, long lastSkipTime);

        void sendRoomSongAnswerCorrectMessage(String roomId, String playId, int subjectId, String answerId, int seatNo, long textAnswerTime, JSONArray textAnswerContent, boolean isPinyin, MultiLanguageString answer);

        void sendPlayModePreChangedMessage(String roomId, VoiceChatRoomConfig.VoiceRoomPlayModeEnum voiceRoomPlayModeEnum, VoiceChatRoomConfig.VoiceChatRoomSeatMode voiceChatRoomSeatMode,
                                           VoiceChatRoomGameResourceConfigEntity resourceConfig, long time);

        /**
         * The memberUpdateTime parameter is split across lines, but the signature is simply (roomId,
         * isPrepare, memberUpdateTime, autoStartTime, seq).
         */
        void sendPrepareStatusChangedMessage(String roomId, boolean isPrepare, long

                memberUpdateTime, long autoStartTime, long seq);

        /**
         * Takes no room id, only a category id, a TextureInfo and a seq.
         */
        void sendStickerChatMessage(int categoryId, TextureInfo textureInfo, long seq);

        void sendRoomSeatAgreeApplyForIOSMessage(String roomId, int userId, long seq);

        void sendMicrophoneStatusChangedMessage(String roomId, boolean isClosed, int voiceMode, long seq);

        /**
         * Takes fourteen parameters. seatMode is a String here, although other methods use the
         * VoiceChatRoomSeatMode enum. lockSeatUpdateTime and exclusiveSeatUpdateTime are adjacent
         * longs, so swapping them compiles without error.
         */
        void sendMemberChangedMessage(String roomId, int updateType, VoiceChatRoomMemberEntity[] members,
                                      VoiceChatRoomMemberEntity[] exclusives, int seatApplyNum, long lastUpdateTime, int memberNum, long watchUserUpdateTime, long seq, List<Integer> lockSeats, long lockSeatUpdateTime, long exclusiveSeatUpdateTime, String seatMode, long autoStartTime);

        void interceptChatMessageBeforeJoinGroupSucceed();
        void sendRoomSeatApplyMessageMessage(String roomId, int familyId, long applyTime, int seatApplyNum, String team, long seq);

        void sendGroupDrawText(String roomId, CharSequence text);

        Subscription subscribe(VoiceChatRoomMessageModuleSubscriber subscriber);
    }

    /**
     * Mostly getters. updateRtcConfig and setPunishmentEndTime are the only methods here that
     * write.
     */
    interface ConfigConsole {
        void updateRtcConfig(int mode, String config);

        boolean isSingerDuelBeginner();

        boolean isSongquizBeginner();

        /**
         * The gift conversion settings come back in mixed types: two ints and one float.
         */
        int provideGiftKd2IntegralConfig();

        float provideGiftOrdinaryConfig();

        int provideGiftKd2CharmlConfig();

        void setPunishmentEndTime(long punishmentEndTime);

        GuessSongGameConfigEntity provideGuessSongGameConfig();

        SingerDuelConfigEntity provideSingerDuelGameConfig();

        GuessWordGameConfigEntity provideGuessWordGameConfig();

        VoiceChatRoomConfigEntity provideVoiceChatRoomConfig();

        int provideFollowPanelViewNum();
    }

    interface GameBoxConsole {

        /**
         * hasGameBox is a separate boolean check, so callers can test for a box before reading
         * this entity.
         */
        VoiceChatRoomGameBoxEntity provideGameBoxEntity();

        boolean hasGameBox();

        Subscription subscribe(GameBoxModule.GameBoxRoomModuleSubscriber subscriber);
    }

    interface TreasureBoxConsole {
        /**
         * The only subscription in this console uses TreasureBoxManager's nested subscriber type.
         */
        Subscription subscribe(TreasureBoxManager.TreasureBoxSubscriber treasureBoxSubscriber);

        VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode provideVoiceRoomTreasureBoxReceiveMode();
    }
}
