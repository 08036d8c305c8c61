/*
 * Coordinates one voice chat room session: it owns the audio, member, message, configuration,
 * gift, treasure box and game modules, wires each module's inner subscriber to the others, and
 * broadcasts room events to UI subscribers kept in three queues. Inbound IM messages reach the
 * message-module subscriber, are filtered by the current play mode, the room id and the intercept
 * flag, and are routed to the matching member or game module. The lifecycle is constructor, then
 * init, then joinRoom, previewRoom or switchRoom, with syncStatus applying server snapshots and
 * release tearing the session down. A volatile static instance and a queue of weak reference
 * parents decide when release really proceeds.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.os.Looper;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.room.manage.RoomActivityManager;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.GuessDrawPaintingModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.log.VoiceChatRoomLogModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomGameAutoOperatedSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomSelfManagePermissionSubscriber;
import com.pelnoren.chunk.game.sharkbite.module.SharkBiteGameModule;
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.protoc.PaletteMsgProto;
import com.pelnoren.chunk.model.guess.game.protoc.VoiceChatRoomProto;
import com.pelnoren.chunk.model.guess.game.sharkbite.SharkBiteModelMessage;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import androidx.core.content.ContextCompat;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomInviteHintMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomTipsMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomWantPlayChangedMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MemberPreloadDressMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesFinishedMessage;
import com.pelnoren.chunk.app.im.message.VoiceChatRoomDestroyMessage;
import com.pelnoren.chunk.app.im.message.VoiceChatRoomInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameActorChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameGameOverMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameSubjectChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatGamePreparedStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGameBoxPanelChangeMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGameBoxPanelCloseMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGameBoxPanelOpenMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGiftMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomInviteSeatMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomMemberChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomMemberKickedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomMicrophoneStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPlayModePreChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleCreateMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleEndMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomRemoveMicByOwnerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomRoomSwitchMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomSeatApplyMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomWatcherKickedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawFinishedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawReplayStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawResultMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawTurnStartMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawVoteStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage;
import com.pelnoren.chunk.app.im.message.guess.song.GuessSongChatAnswerPreNotifyMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameCardSettlementResultMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameChangeSingerCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameFinalResultMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameGrabCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameGrabCardResultMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameInterruptedMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePlayerChangedCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePlayerDyingMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePrepareCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePrepareDiscardCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameRaidCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameSelectSongChangedMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartSingMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelStyleChangedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomGameOverMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomStyleChangedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectAnswerMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectChangedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectSkipMessage;
import com.pelnoren.chunk.app.im.message.song.VoiceChatAutoStartMessage;
import com.pelnoren.chunk.app.im.message.song.VoiceGuessSongSeatApplyMessage;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.ClickableSpanTag;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomStatisticsModule;
import com.pelnoren.chunk.controller.activity.room.manage.TreasureBoxManager;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameExtractToothResultMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameInterruptedMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameOverMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlayDiagnosticMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlayDiagnosticResultMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySnatchMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySnatchResultMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySwapMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePrepareCardMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameResourceStatusChangedMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameStartMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBitePlayerOutMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteSnatchSyncMessage;
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import com.pelnoren.chunk.model.guess.MicApplyUserEntity;
import com.pelnoren.chunk.model.guess.SingerDuelConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomResetSeatsEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.Iterator;
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.model.guess.game.guessong.GuessSongGameConfigEntity;
import com.net.ping.IPingCallback;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm.GuessDrawManager;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessDrawBranchLogSubscriber;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawInnerSubscriber;
import com.pelnoren.chunk.game.currency.audio.VoiceChatRoomGameAudioConsole;
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig;
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameModuleInnerListener;
import com.pelnoren.chunk.game.singerduel.console.impl.SingerDuelRtcAudioConsoleImp;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity;
import com.pelnoren.chunk.model.guess.game.protoc.VoiceChatRoomProtoTypeDef;
import com.pelnoren.chunk.model.guess.song.GuessSongScoreChangeEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import java.lang.ref.WeakReference;
import org.json.JSONArray;
import org.json.JSONObject;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.room.manage.VoiceCollectHintModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawGameConfigEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.net.ping.Ping;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteStatusEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelStatusEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomTrtcConfigEntity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOffSeatUsers;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelOffSeatUsers;
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelModuleInnerListener;
import com.pelnoren.chunk.model.guess.game.guessword.GuessWordGameConfigEntity;
import com.pelnoren.chunk.app.im.message.BaseChatRoomInviteMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomInviteCreateMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomInviteMessage;
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity;
import com.pelnoren.chunk.model.guess.song.BasePraiseTitleEntity;

/**
 * One manager per room session. The constructor publishes itself as the static instance; release
 * clears it under the class lock unless another live reference parent still holds the session.
 */
public final class VoiceChatRoomManager {

    private static final String TAG = "VoiceChat";

    /**
     * Volatile so a reader on another thread sees the latest constructor assignment or the null
     * written by release; currentNullableInstance exposes it as is, so callers must handle null.
     */
    private static volatile VoiceChatRoomManager instance;
    /**
     * Analytics helper used by the guess-draw log subscriber below to report enter, seat and quit
     * events; each call passes the app context, the local user id and the current room id.
     */
    private final BranchAnalysis mBranchAnalysis = new BranchAnalysis();
    
    /**
     * Room-level UI subscribers. LinkedBlockingQueue iterators are weakly consistent, so a
     * subscriber added or removed during a broadcast does not break the loop; a subscriber offered
     * twice is stored twice and notified once per entry.
     */
    private final LinkedBlockingQueue<VoiceChatRoomModuleSubscriber> mSubscribers = new LinkedBlockingQueue<>();

    /**
     * Receivers of own owner or admin permission changes; subscribeSelfManagePermission sends each
     * one the current state before adding it to this queue.
     */
    private final LinkedBlockingQueue<VoiceChatRoomSelfManagePermissionSubscriber> mSelfManagePermissionSubscribers = new LinkedBlockingQueue<VoiceChatRoomSelfManagePermissionSubscriber>();

    /**
     * Receivers told when a game changed the microphone on its own;
     * notifySubscribersMicrophoneStateChangedByGame is the one place that iterates this queue.
     */
    private final LinkedBlockingQueue<VoiceChatRoomGameAutoOperatedSubscriber> mGameAutoOperatedSubscribers = new LinkedBlockingQueue<VoiceChatRoomGameAutoOperatedSubscriber>();

    /**
     * Initialized with the room id on every join or switch and released with the session.
     */
    private final RoomActivityManager mRoomActivityManager = new RoomActivityManager();

    
    /**
     * Debug flag from the constructor, passed on to the painting module, the console, proto
     * parsing and both card-game modules.
     */
    private final boolean DEBUG;
    /**
     * Account id given to the constructor. Audio volume, channel, chat role and self-member
     * lookups use it, while seat apply, invite hint and puzzle handling read the logged-in id from
     * BaseUserConfig instead.
     */
    private final int mUserId;
    private final ConfigurationModule mConfigurationModule;
    private final AudioModule mAudioModule;
    private final MemberModule mMemberModule;
    private final MemberAudioModule mMemberAudioModule;
    private final GuessSongGameModule mGuessSongGameModule;
    private final GuessDrawGameModule mGuessDrawGameModule;
    private final GuessDrawPaintingModule mGuessDrawPaintingModule;
    private final VoiceChatRoomLogModule mLogModule;
    /**
     * Handles returned by the inner-module subscriptions taken in processInitialSucceed (the
     * member-audio one is taken in the constructor). release reads each into a local, nulls the
     * field and then unsubscribes, so a second release finds nothing to undo.
     */
    private Subscription mRoomInfoModuleSubscription;
    private Subscription mMemberModuleSubscription;
    private Subscription mAudioModuleSubscription;
    private Subscription mGameModuleSubscription;
    private Subscription mSongModuleSubscription;
    private Subscription mMessageModuleSubscription;
    private Subscription mGuessDrawPaintingSubscription;
    /**
     * Set by initRoomConfig from the word or song game config; the pinyin formatter is initialized
     * in the background only while this stays true, and release resets it to false.
     */
    private boolean isPinyinEnabled;

    /**
     * Tracks whether the IM group is joined. onReconnected and onDisconnected act only when this
     * flag flips, so repeated reconnect or disconnect callbacks notify subscribers once;
     * syncStatus uses it to decide whether to rejoin.
     */
    private boolean isIMGroupConnected;
    /**
     * Set through intercept(). While true, most game and member messages from IM are dropped and
     * syncStatus stops applying snapshots, so the current room state stays frozen.
     */
    private boolean isIntercepting;
    /**
     * Room configuration stored by previewRoom, joinRoom and switchRoom. Several paths, such as
     * provideIsShowCarInGuessDrawPlaying, sendSingerDuelUpgradeNotice and the GuessSong branch of
     * onPlayModeChanged, dereference it without a null check, so they need one of those calls to
     * have run first.
     */
    private VoiceChatRoomConfigEntity mConfig;
    /**
     * Exists only while the room plays SharkBite; initGameModule creates it, and the init,
     * refresh, sync and release helpers set it back to null for any other mode. Every reader
     * copies it to a local and null-checks it.
     */
    private SharkBiteGameModule mSharkBiteGameModule;
    /**
     * Exists only while the room plays SingerDuel and its team size matches the seat mode;
     * replaced when the seat count changes, nulled and released for any other mode.
     */
    private SingerDuelGameModule mSingerDuelGameModule;
    /**
     * Worker looper handed to init; the message, audio and game modules are initialized on it.
     * release sets it to null, so game modules created afterwards would get a null looper.
     */
    private Looper mWorkerLooper;

    /**
     * Receives audio engine events and routes them to the member, member-audio, guess-song,
     * painting and card-game modules; it also answers the audio module's questions about volume,
     * channel and recognition identity for the current play mode.
     */
    private final AudioModule.InnerModuleSubscriber mAudioModuleSubscriber = new AudioModule.InnerModuleSubscriber() {
        @Override
        public void onJoinRoomSucceed(String rtcRoomId) {
            // Reset counters
            mMemberAudioModule.reset();
        }

        @Override
        public void onRtmpReconnected() {
            // A reconnected RTMP stream starts fresh, so the speaking counters are cleared exactly
            // as after a successful RTC join.
            mMemberAudioModule.reset();
        }

        @Override
        public void onSpeakerStatusReopened() {
            // When the speaker is reopened, every blacklisted member is removed from the audio
            // module's blacklist; null slots in the member array are skipped.
            for (VoiceChatRoomMemberEntity member : mMemberModule.provideMembers()) {
                if (member == null) {
                    continue;
                }
                if (member.isInBlacklist()) {
                    mAudioModule.removeFromBlacklist(member.getUserId());
                }
            }
        }

        @Override
        public void onUserBlacklistStatusChanged(int userId, boolean blacklist) {
            // Reflects an audio-side blacklist change into the member module so seat views show
            // the mute state.
            mMemberModule.updateUserBlacklistStatus(userId, blacklist);
        }

        @Override
        public void onUserSpeakingStatusChanged(int userId, boolean speaking) {
            // Speaking status is stored on the member; the real-speaking callback below also feeds
            // the member-audio module.
            mMemberModule.updateUserSpeakingStatus(userId, speaking);
        }

        @Override
        public boolean isVoiceRecognitionIdentity() {
            // Recognition is on only when a game module exists for the current play mode and that
            // module accepts the local user's identity; Chat mode has no game module, so this
            // returns false there.
            AbsGameModel gameModel = getGameModule();
            int identity = mMemberModule.provideIdentity();
            return gameModel != null && gameModel.isVoiceRecognitionIdentity(identity);
        }

        @Override
        public void onRecognitionResult(int userId, String recognizedText) {
            // Recognized speech is checked by whichever game module belongs to the current play
            // mode; nothing happens in Chat mode.
            AbsGameModel gameModel = getGameModule();
            if (gameModel != null) {
                gameModel.checkRecognitionResult(userId, recognizedText);
            }
        }

        @Override
        public void onUserRealSpeakingStatusChanged(int userId, boolean speaking) {
            // The local user's real speaking flag updates both the seat view and the member-audio
            // counters that drive game volume changes.
            mMemberModule.updateUserRealSpeakingStatusChanged(userId, speaking);
            mMemberAudioModule.updateMemberAudio(userId, speaking);
        }

        @Override
        public void onOtherUserRealSpeakingStatusChanged(int userId, boolean speaking) {
            // Other users' speech changes only the member-audio counters, not the seat entities.
            mMemberAudioModule.updateMemberAudio(userId, speaking);
        }

        @Override
        public void onGuessSongAudioStreamStatusChanged(int singerId, boolean sendAudioStream, boolean sendVideoSteam) {
            // Stream checks apply only when the guess-song module reports it is not gaming;
            // otherwise the callback is ignored.
            if (mGuessSongGameModule.isGaming()) {
                return;
            }
            // The game module status is read once and used for both the answer and playing checks
            // below, so both compare against the same snapshot.
            int gameModuleType = mGuessSongGameModule.provideGameModuleStatus();
            String subjectId = mGuessSongGameModule.provideSubjectId();
            // A stream state that does not match the current subject is handled as a subject show timeout
            if (!TextUtils.equals(String.valueOf(singerId), subjectId)) {
                mSongModuleSubscriber.onSubjectShowTimeout(true);
            } else {
                // Example: subjectId is "42" and singerId is 42, so the ids match; if the module
                // status means answering but sendAudioStream is false, the flags differ and the
                // subject-show timeout fires with hasSubject true.
                if (sendAudioStream != mGuessSongGameModule.isAnswer(gameModuleType)
                        || sendVideoSteam != mGuessSongGameModule.isPlaying(gameModuleType)) {
                    mSongModuleSubscriber.onSubjectShowTimeout(true);
                }
            }
        }

        @Override
        public void onDoodleStreamMsgNotify(byte[][] data) {
            // A null batch is ignored; inside the batch each frame is parsed on its own, so one
            // bad frame is logged and skipped while the rest are still delivered.
            if (data == null) {
                return;
            }
            for (byte[] bytes : data) {
                if (bytes == null) {
                    continue;
                }
                try {
                    // Each frame is a PaletteBuf protobuf; its ac field selects the payload kind
                    // and its data bytes carry the payload.
                    PaletteMsgProto.PaletteBuf paletteBuf = PaletteMsgProto.PaletteBuf.parseFrom(bytes);
                    if (paletteBuf != null) {
                        int ac = paletteBuf.getAc();
                        byte[] paintData = paletteBuf.getData().toByteArray();
                        // Only ac 1 is forwarded, as painting data; any other value is logged and
                        // dropped.
                        switch (ac) {
                            case 1:
                                //画板数据
                                mGuessDrawPaintingModule.onDoodleStreamMsgNotify(paintData);
                                break;

                            default:
                                LogUtil.e(TAG, "unknown proto buffer type:" + ac);
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    LogUtil.e(TAG, "invalid doodle stream proto buffer:" + e.getMessage());
                }
            }
        }

        @Override
        public void onCustomCmdMsgNotify(int eventCmd, int eventSubCmd, byte[] eventData) {
            // Custom command messages share the PaletteBuf envelope; eventCmd and eventSubCmd are
            // not consulted, the ac field alone picks the route.
            if (eventData == null) {
                return;
            }
            try {
                // An InvalidProtocolBufferException is caught below and logged, so a malformed
                // command is dropped without reaching any module.
                PaletteMsgProto.PaletteBuf paletteBuf = PaletteMsgProto.PaletteBuf.parseFrom(eventData);
                if (paletteBuf != null) {
                    int ac = paletteBuf.getAc();
                    switch (ac) {
                        case 1:
                            //画板数据
                            mGuessDrawPaintingModule.onCustomCmdMsgNotify(paletteBuf.getData().toByteArray());
                            break;
                        default:
                            // Any ac other than 1 makes the whole buffer be parsed again by
                            // VoiceChatRoomProto.parse; a null result is logged, and among parsed
                            // results only SharkBiteModelMessage is forwarded, to the SharkBite
                            // module if one exists.
                            VoiceChatRoomProto modelMessageProto = VoiceChatRoomProto.parse(DEBUG, "RTC", eventData);
                            if (modelMessageProto == null) {
                                LogUtil.e(TAG, "unknown proto buffer type:" + ac);
                                break;
                            }
                            if (modelMessageProto instanceof SharkBiteModelMessage) {
                                SharkBiteGameModule module = mSharkBiteGameModule;
                                if (module != null) {
                                    module.rtcMessageModel((SharkBiteModelMessage) modelMessageProto);
                                }
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                LogUtil.e(TAG, "invalid custom cmd proto buffer:" + e.getMessage());
            }
        }

        @Override
        public String requestGuessDrawGamePlayId() {
            // The audio module asks for the current guess-draw play id and round, so the two are
            // read from the guess-draw module at call time.
            return mGuessDrawGameModule.providePlayId();
        }

        @Override
        public int requestGuessDrawGameRoundId() {
            return mGuessDrawGameModule.providePlayGameRoundId();
        }

        @Override
        public int delegateAudioVolume(int userId, int volume) {
            // Volume starts at 100 for every mode; only in SingerDuel with a live module does the
            // game decide, given the local user id, the speaking user id and the raw volume.
            int modifiedVolume = 100;
            switch (mConfigurationModule.getRoomPlayMode()) {
                case SingerDuel:
                    SingerDuelGameModule module = mSingerDuelGameModule;
                    if (module != null) {
                        modifiedVolume = module.delegateAudioVolume(mUserId, userId, volume);
                    }
                    break;
            }
            return modifiedVolume;
        }

        @Override
        public int provideChannelForUser(int userId) {
            // Channel 0 unless the room plays SingerDuel with a live module, where the own team's
            // audio channel is derived from the audio module's current voice mode.
            int channel = 0;
            switch (mConfigurationModule.getRoomPlayMode()) {
                case SingerDuel:
                    if (mSingerDuelGameModule != null) {
                        int audioChannel = mAudioModule.getVoiceMode();
                        channel = mSingerDuelGameModule.provideSelfTeamAudioChannel(audioChannel);
                    }
                    break;
            }
            return channel;
        }

        @Override
        public void onLocalProcessedAudioFrame(byte[] byteBuffer) {
            // Local audio frames go to the SingerDuel module if one exists and are dropped
            // otherwise.
            SingerDuelGameModule module = mSingerDuelGameModule;
            if (module != null) {
                module.processLocalProcessedAudioFrame(byteBuffer);
            }
        }

    };
    /**
     * hasDoneFirstSync makes the first-sync broadcast fire once per join; joinRoom, switchRoom and
     * a rejoin inside syncStatus reset both fields. firstSyncFinishedTimeMillis holds device time,
     * not server time.
     */
    private boolean hasDoneFirstSync;
    private long firstSyncFinishedTimeMillis;
    /**
     * Subscriber for the guess-word game module: relays actor, score and member changes to the
     * member module, recognition requests to the audio module, and game end to the log module.
     */
    private final GuessWordGameModule.InnerModuleSubscriber mGameModuleSubscriber = new GuessWordGameModule.InnerModuleSubscriber() {
        @Override
        public void onActorChanged(boolean isActor, BaseUserEntity roomInfo) {
            mMemberModule.updateActor(isActor, roomInfo);
        }

        @Override
        public void onRoomChanged(VoiceChatRoomEntity room) {
            // The game can move the user to another room; the current mConfig is reused with the
            // new room entity.
            joinRoom(room, mConfig);
        }

        @Override
        public void onMembersUpdatedByGameFinished(long familyMasterId, VoiceChatRoomMemberEntity[] members, long roomFamilyMasterId, int weekDragonCount, List<Integer> dragonList, long roomId) {
            // Members from a finished game replace the list while the current exclusive seats are
            // kept.
            mMemberModule.updateMembersWithCurrentExclusives(familyMasterId, members, roomFamilyMasterId, weekDragonCount, dragonList, roomId);
        }

        @Override
        public void onRecognitionShouldReset() {
            mAudioModule.resetRecognition();
        }

        @Override
        public void onRecognitionShouldClose() {
            mAudioModule.closeRecognition();
        }

        @Override
        public void onMembersNeedKeepCurrentState() {
            // Asks the member module to hold its current state until
            // onMembersNotNeedKeepCurrentState lifts it.
            mMemberModule.intercept(true);
        }

        @Override
        public void onMembersNotNeedKeepCurrentState() {
            mMemberModule.intercept(false);
        }

        @Override
        public void onActorScoreChanged(int oldScore, int newScore) {
            // Both actor and answerer score changes go through the same member update with old and
            // new score.
            mMemberModule.updateScore(oldScore, newScore);
        }

        @Override
        public void onAnswererScoreChanged(int oldScore, int newScore) {
            mMemberModule.updateScore(oldScore, newScore);
        }

        @Override
        public void onReceivedSubjectChangedMessageMembers(long familyMasterId, VoiceChatRoomMemberEntity[] members, long roomFamilyMasterId, int weekDragonCount, List<Integer> dragonList, long roomId) {
            mMemberModule.updateMembersWithCurrentExclusives(familyMasterId, members, roomFamilyMasterId, weekDragonCount, dragonList, roomId);
        }

        @Override
        public void onGameFinished() {
            // The log file is uploaded before the report, so the report follows the finished
            // upload request.
            mLogModule.uploadLogFile(true);
            mLogModule.report();
        }
    };
    /**
     * Bound to provideChatRole, so the message module asks for chat roles with the same rules used
     * when messages are sent from here.
     */
    private final MessageModule.UserIdentityProvider mMessageModuleUserIdentityProvider = this::provideChatRole;
    private final Context mAppContext;
    private final Resources mResources;
    private final MessageModule mMessageModule;
    // IM 消息生成器
    private final IMMessageGenerator mMessageGenerator;
    private final GuessWordGameModule mGuessWordGameModule;
    private final TreasureBoxManager mTreasureBoxManager;
    // 礼物模块
    private final GiftModule mGiftModule;
    private final RoomStatisticsModule mRoomStatisticsModule;
    private final PraiseModule mPraiseModule;
    private final GameBoxModule mGameBoxModule;

    /**
     * Subscriber for the IM message module. Connection events update isIMGroupConnected and fan
     * out to room subscribers; each incoming message type is checked against the current room,
     * play mode and intercept flag before reaching the member, game, gift, praise, game box or
     * treasure box module.
     */
    private final MessageModule.InnerModuleSubscriber mMessageModuleSubscriber = new MessageModule.InnerModuleSubscriber() {
        @Override
        public void onJoinRoomSucceed(String roomId) {
            // Join results for any other room id are ignored, so a late callback from a previous
            // room cannot mark this one connected.
            if (mConfigurationModule.isSameRoom(roomId)) {
                isIMGroupConnected = true;
                boolean isPreview = mConfigurationModule.isPreview();
                // Server time taken once here is used as the sequence and timestamp of every local
                // message posted below and as the stored enter-room timestamp.
                long enterRoomTimeMillis = VoiceChatRoomConfig.provideServerTimeMillis();
                // In preview mode no local notices, member sync or enter message are posted; only
                // the guess-song hook, the enter timestamp, the audio identity and the subscriber
                // broadcast run.
                if (!isPreview) {
                    // 本地消息,加入通知
                    VoiceChatRoomConfigEntity config = mConfig;
                    if (config != null) {
                        MultiLanguageString notice = config.getIntoNotice();
                        String contentNotice = LangManager.instance().findValidText(notice);
                        if (!TextUtils.isEmpty(contentNotice)) {
                            sendLocalSystemNoticeMessage(roomId, contentNotice, enterRoomTimeMillis);
                        }
                    }

                    //发送房间公告
                    String notice = mConfigurationModule.getRoomNotice();
                    if (!TextUtils.isEmpty(notice)) {
                        sendLocalGroupChatSystemMessage(roomId, notice, enterRoomTimeMillis, 1);
                    }

                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum = mConfigurationModule.getRoomPlayMode();
                    if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        sendSingerDuelUpgradeNotice(roomId);
                    }

                    // 排麦成员信息, 麦位成员信息同步
                    long tmpTimestamp = mMemberModule.provideMembersTimeStamp();
                    VoiceChatRoomMemberEntity[] members = mMemberModule.provideMembers();
                    int seatApplyNum = mMemberModule.provideSeatApplyNum();
                    int membersCount = mMemberModule.provideMemberCount();
                    VoiceChatRoomMemberEntity[] exclusives = mMemberModule.provideExclusives();
                    long exclusivesTimestamp = mMemberModule.provideExclusivesTimeStamp();
                    long watcherTimestamp = mMemberModule.provideWatcherTimestamp();
                    List<Integer> lockedSeatsNumbers = mMemberModule.getLockedSeatsNumbers();
                    long lockTimestamp = mMemberModule.provideLockSeatTimestamp();
                    // The member snapshot is replayed only when members exist, the members
                    // timestamp is positive and the member count and watcher timestamp are not
                    // negative; otherwise just the enter-room message is posted.
                    if (members != null && tmpTimestamp > 0 && membersCount >= 0 && watcherTimestamp >= 0) {
                        VoiceChatRoomConfig.VoiceChatRoomSeatMode gameSeatMode = mConfigurationModule.getGameSeatMode();
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mConfigurationModule.getRoomPlayMode();
                        long autoStartTime = 0;
                        // Auto-start time is included only for GuessDraw with auto start on, or
                        // SharkBite with a live module that auto starts; otherwise it stays 0.
                        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw && mGuessDrawGameModule.isAutoStartGame()) {
                            autoStartTime = mConfigurationModule.getAutoStartTime();
                        } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
                            if (sharkBiteGameModule != null && sharkBiteGameModule.isAutoStartGame()) {
                                autoStartTime = mConfigurationModule.getAutoStartTime();
                            }
                        }
                        // Update type 0 carries the full snapshot; a null seat mode becomes an
                        // empty string here.
                        sendMemberChangedChangedMessage(roomId, 0, members, exclusives,
                                seatApplyNum, tmpTimestamp, membersCount,
                                watcherTimestamp,
                                enterRoomTimeMillis, lockedSeatsNumbers, lockTimestamp,
                                exclusivesTimestamp, gameSeatMode == null ? "" : gameSeatMode.serverName, autoStartTime);
                    }
                    // Posted after the member snapshot, so the enter message follows the seat
                    // state in the chat.
                    sendEnterRoomMessage(roomId, enterRoomTimeMillis);
                }

                // Only GuessSong reacts to the join time here; other game modules do not get this
                // call.
                if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                    mGuessSongGameModule.onReceivedJoinRoomSucceed(enterRoomTimeMillis);
                }
                mConfigurationModule.setEnterRoomTimestamp(enterRoomTimeMillis);
                // 按自己的麦位状态刷新音频身份
                VoiceChatRoomMemberEntity member = mMemberModule.provideMemberOrExclusiveByUserId(mUserId);
                if (member == null) {
                    mAudioModule.refreshIdentity(mMemberModule.provideIdentity(), false, false, member != null && member.isTeamVoice());
                } else {
                    mAudioModule.refreshIdentity(mMemberModule.provideIdentity(), !member.isForbiddenVoice() && !member.isCloseVoice(), member.isForbiddenVoice(), member != null && member.isTeamVoice());
                }

                // Subscribers learn of the join only after local messages, the timestamp and the
                // audio identity are in place.
                for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                    VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                    if (moduleSubscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    moduleSubscriber.onJoinGroupSucceed();
                }
            }
        }

        @Override
        public void onJoinRoomFailed(String roomId) {
            // Failure for another room id is ignored; for this room the connected flag is cleared
            // and subscribers are told.
            if (mConfigurationModule.isSameRoom(roomId)) {
                isIMGroupConnected = false;
                for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                    VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                    if (moduleSubscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    moduleSubscriber.onJoinGroupFailed();
                }
            }
        }

        @Override
        public void onReceivedIMGroupRecycled(String roomId) {
            // Recycling of another room's IM group does not concern this session.
            if (mConfigurationModule.isSameRoom(roomId)) {
                for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                    VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                    if (moduleSubscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    moduleSubscriber.onGroupRecycled();
                }
            }
        }

        @Override
        public void onReconnected() {
            // Edge-triggered: only a change from disconnected to connected notifies subscribers.
            if (!isIMGroupConnected) {
                isIMGroupConnected = true;
                for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                    VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                    if (moduleSubscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    moduleSubscriber.onGroupReconnected();
                }
            }
        }

        @Override
        public void onDisconnected() {
            // Edge-triggered the same way: only a change from connected to disconnected notifies.
            if (isIMGroupConnected) {
                isIMGroupConnected = false;
                for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                    VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                    if (moduleSubscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    moduleSubscriber.onGroupDisconnected();
                }
            }
        }

        @Override
        public void onUserOffline() {
            // Going offline releases the whole session with isChatTabActive true and no reference,
            // so the release proceeds even while reference parents remain.
            release(true, null);
        }

        @Override
        public void onParsedGroupMessageFromSyncFinished(boolean hasReceivedAnyOne, boolean isAll) {
            // Only the first completed sync after a join is announced; later syncs do nothing here
            // until a new join resets the flag. Both arguments are ignored.
            if (!hasDoneFirstSync) {
                hasDoneFirstSync = true;
                firstSyncFinishedTimeMillis = System.currentTimeMillis();
                for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                    VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                    if (moduleSubscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    moduleSubscriber.onFirstSyncStatusFinished();
                }
            }
        }

        @Override
        public void onReceivedActorChangedMessage(GuessWordGameActorChangedMessage m, boolean isSyncMsg) {
            // While intercepting, actor changes are dropped entirely, including the
            // play-mode-mismatch notice.
            if (isIntercepting) {
                return;
            }
            // Outside Guess mode the message is not applied; a live message triggers the mismatch
            // notice, a synced one is silently dropped.
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
                mGuessWordGameModule.onReceivedActorChangedMessage(m, isSyncMsg);
            } else if (!isSyncMsg) {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedWordChangedMessage(GuessWordGameSubjectChangedMessage m, boolean isSyncMsg) {
            if (isIntercepting) {
                return;
            }
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
                VoiceChatRoomMemberEntity answerer = null;
                // A subject change reason of 0 makes the answerer be resolved from the current
                // members; for any other reason the module receives a null answerer.
                if (m.getSubjectChangeReason() == 0) {
                    answerer = mMemberModule.provideMemberByUserId(m.getAnswererUserId());
                }
                mGuessWordGameModule.onReceivedWordChangedMessage(m, answerer, isSyncMsg);
            } else if (!isSyncMsg) {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedGameOverMessage(Object m, boolean isSyncMsg) {
            if (isIntercepting) {
                return;
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mConfigurationModule.getRoomPlayMode();
            // The play mode and the concrete message class must both match; for example a
            // GuessSongRoomGameOverMessage received while in Guess mode falls through to the
            // mismatch branch.
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess && m instanceof GuessWordGameGameOverMessage) {
                mGuessWordGameModule.onReceivedGameOverMessage((GuessWordGameGameOverMessage) m, isSyncMsg);
            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong && m instanceof GuessSongRoomGameOverMessage) {
                mGuessSongGameModule.onReceivedGameOverMessage((GuessSongRoomGameOverMessage) m, isSyncMsg);
            } else if (!isSyncMsg) {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedMemberChangedMessage(VoiceChatRoomMemberChangedMessage m) {
            if (isIntercepting) {
                return;
            }
            // For new-version 0 messages the admin flag of every seat and exclusive seat is
            // recomputed from the local identity table (MANAGER only) before the member module
            // stores them.
            if (m.getNewVersion() == 0) {
                for (int i = 0; i < m.getMembers().length; i++) {
                    VoiceChatRoomMemberEntity memberEntity = m.getMembers()[i];
                    if (memberEntity != null) {
                        memberEntity.setAdmin(mConfigurationModule.getIdentity(memberEntity.getUserId()) == RoomConfig.RoleEnum.MANAGER);
                    }
                }

                for (int i = 0; i < m.getExclusiveSeats().length; i++) {
                    VoiceChatRoomMemberEntity memberEntity = m.getExclusiveSeats()[i];
                    if (memberEntity != null) {
                        memberEntity.setAdmin(mConfigurationModule.getIdentity(memberEntity.getUserId()) == RoomConfig.RoleEnum.MANAGER);
                    }
                }
            }

            // Auto-start timers are refreshed after the members are stored, using the message's
            // update and auto-start times, only for GuessDraw or SharkBite rooms that auto start.
            mMemberModule.onReceivedMemberChangedMessage(m);
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mConfigurationModule.getRoomPlayMode();
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw && mGuessDrawGameModule.isAutoStartGame()) {
                mGuessDrawGameModule.onReceivedAutoStartMessage(m.getLastUpdateTime(), m.getAutoStartTime());
            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
                if (sharkBiteGameModule != null && sharkBiteGameModule.isAutoStartGame()) {
                    sharkBiteGameModule.onReceivedAutoStartMessage(m.getLastUpdateTime(), m.getAutoStartTime());
                }
            }
        }

        @Override
        public void onReceivedMemberKickedMessage(VoiceChatRoomMemberKickedMessage m) {
            if (isIntercepting) {
                return;
            }
            mMemberModule.onReceivedMemberKickedMessage(m);
        }

        @Override
        public void onReceivedWatcherKickedMessage(VoiceChatRoomWatcherKickedMessage m) {
            // Watcher kicks are applied even while intercepting, unlike member kicks above.
            mMemberModule.onReceivedWatcherKickedMessage(m);
        }

        @Override
        public void onReceivedMemberPreparedMessage(VoiceChatGamePreparedStatusChangedMessage m) {
            if (isIntercepting) {
                return;
            }
            // Prepared status is always stored; in Chat mode it then raises the mismatch notice,
            // and in auto-start GuessDraw or SharkBite rooms it refreshes the auto-start timer.
            mMemberModule.onReceivedMemberPreparedMessage(m);

            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mConfigurationModule.getRoomPlayMode();
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                notifyReceivedGameMessageBuPlayModeIsNot();
            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw && mGuessDrawGameModule.isAutoStartGame()) {
                mGuessDrawGameModule.onReceivedAutoStartMessage(m.getLastUpdateTime(), m.getAutoStartTime());
            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
                if (sharkBiteGameModule != null && sharkBiteGameModule.isAutoStartGame()) {
                    sharkBiteGameModule.onReceivedAutoStartMessage(m.getLastUpdateTime(), m.getAutoStartTime());
                }
            }
        }

        @Override
        public void onReceivedRoomSwitchMessage(VoiceChatRoomRoomSwitchMessage m, boolean isSyncMsg) {
            if (isIntercepting) {
                return;
            }
            // Both word and song modules see every room switch message regardless of play mode.
            mGuessWordGameModule.onReceivedRoomSwitchMessage(m);
            mGuessSongGameModule.onReceivedRoomSwitchMessage(m);
        }

        @Override
        public Runnable onPresendGroupChatMessage(MemberChatMessage m) {
            // The sender counts as a group member only when it sits in a seat; the active game
            // module may return a Runnable for this message, and without a game module no Runnable
            // is returned.
            BaseUserEntity sender = m.getSender();
            boolean isGroupMember = sender != null && mMemberModule.provideMemberByUserId(sender.getUserId()) != null;
            AbsGameModel gameDelegation = getGameModule();
            return gameDelegation == null ? null : gameDelegation.filterMemberChatMessage(mResources, isGroupMember, m);
        }

        @Override
        public boolean onReceivedMemberChatMessage(AbsRoomChatMessage<?> m) {
            BaseUserEntity sender = m.getSender();
            // A message is accepted only when it has a sender who is not in the watcher blacklist;
            // sender-less messages are rejected.
            return sender != null && !mMemberModule.isWatcherInBlacklist(sender.getUserId());
        }

        @Override
        public void onReceivedPreloadDressMessage(MemberPreloadDressMessage m) {
            mGuessWordGameModule.onReceivedPreloadDressMessage(m);
        }

        @Override
        public void onReceivedRoomInfoChangedMessage(VoiceChatRoomInfoChangedMessage message) {
            // The change text is shown in the chat first; a null text skips the notice, and
            // processRoomInfoChangedMessage still applies the change.
            MultiLanguageString multiString = message.getMessage();
            if (multiString != null) {
                String notice = LangManager.instance().findValidText(multiString);
                sendLocalGroupChatSystemMessage(
                        provideRoomId(), notice, VoiceChatRoomConfig.provideServerTimeMillis(), 1
                );
            }

            mConfigurationModule.processRoomInfoChangedMessage(message);
        }

        @Override
        public void onReceivedRoomDestroyMessage(VoiceChatRoomDestroyMessage message) {
            // Destroy messages for other rooms are ignored. isDestroy selects between an immediate
            // destroyed event and a countdown with the destroy time and whether the current game
            // auto starts.
            if (message != null && mConfigurationModule.isSameRoom(message.getRoomInfoId())) {
                if (message.isDestroy()) {
                    for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                        if (moduleSubscriber == null) {
                            iterator.remove();
                            continue;
                        }
                        moduleSubscriber.onReceivedRoomDestroyed();
                    }
                } else {
                    AbsGameModel gameDelegation = getGameModule();
                    boolean playing = gameDelegation != null && gameDelegation.isAutoStartGame();
                    for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                        VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                        if (moduleSubscriber == null) {
                            iterator.remove();
                            continue;
                        }
                        moduleSubscriber.onReceivedRoomWillDestroy(playing, message.getDestroyTime());
                    }
                }
            }
        }

        @Override
        public void onReceivedMicrophoneStatusChangedMessage(VoiceChatRoomMicrophoneStatusChangedMessage message) {
            mMemberModule.onReceivedMemberMicrophoneStatusChangedMessage(message);
        }

        @Override
        public void onReceivedSeatApplyMessage(VoiceChatRoomSeatApplyMessage m) {
            // Owners and managers process every seat application; other users process only their
            // own, so only the applicant and the room staff see the entry.
            RoomConfig.RoleEnum identity = mConfigurationModule.getIdentity(BaseUserConfig.ins().getUserIdInt());
            if (identity == RoomConfig.RoleEnum.OWNER || identity == RoomConfig.RoleEnum.MANAGER) {
                processSeatApplyMessage(m);
            } else {
                BaseUserEntity appliedUser = m.getSender();
                if (appliedUser != null && appliedUser.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                    processSeatApplyMessage(m);
                }
            }
        }

        @Override
        public void onReceivedGuessSongApplyMessage(VoiceGuessSongSeatApplyMessage m) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mConfigurationModule.getRoomPlayMode();
            // Guess-song style applications are valid in GuessSong and SingerDuel; any other mode
            // gives the mismatch notice. The same owner, manager or self rule applies as for
            // normal applications.
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong || playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                RoomConfig.RoleEnum identity = mConfigurationModule.getIdentity(BaseUserConfig.ins().getUserIdInt());
                if (identity == RoomConfig.RoleEnum.OWNER || identity == RoomConfig.RoleEnum.MANAGER) {
                    processGuessSongSeatApplyMessage(m);
                } else {
                    BaseUserEntity appliedUser = m.getSender();
                    if (appliedUser != null && appliedUser.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                        processGuessSongSeatApplyMessage(m);
                    }
                }
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        private void processGuessSongSeatApplyMessage(VoiceGuessSongSeatApplyMessage message) {
            // The do-while(false) block acts as a breakable scope: a null message or sender leaves
            // without side effects.
            do {
                if (message == null) {
                    break;
                }
                BaseUserEntity applier = message.getSender();
                if (applier == null) {
                    break;
                }
                // The application entity carries time, apply count and team; the team is set only
                // for guess-song applications.
                MicApplyUserEntity applyUserEntity = new MicApplyUserEntity(applier, message.getUserExtra());

                applyUserEntity.setApplyTime(message.getApplyTime());
                applyUserEntity.setSeatApplyNum(message.getSeatApplyNum());
                applyUserEntity.setTeam(message.getTeam());
                String userName = applier.getNickname();
                // The chat entry is posted only when the applicant asked for a reminder, but the
                // member module always records the application.
                if (message.getRemind()) {
                    String replacedUserName;
                    int weight = FormatRulesUtils.getWordSize(userName);
                    // Names wider than 8 word units are cut to 8 and formatted through the
                    // mood_edit_more string; for example a name of size 12 is cut, a name of size
                    // 8 is kept whole.
                    if (weight > 8) {
                        replacedUserName = mAppContext.getResources().getString(R.string.mood_edit_more, FormatRulesUtils.cutString(userName, 8));
                    } else {
                        replacedUserName = userName;
                    }
                    MemberChatMessage appliedMessage = mMessageGenerator.generateLocalGroupChatApplyMessage(
                            message.getRoomId(), applyUserEntity, message.getPendantUrl(),
                            replacedUserName, message.getChatEffectId(),
                            message.getFamilyNameplate(), message.getUserFamilyRole(),
                            message.getUserExtra(),
                            VoiceChatRoomConfig.provideServerTimeMillis());
                    mMessageModule.sendWithoutGroupMessage(appliedMessage, false, false);
                }
                // Recorded after the optional chat entry so the apply list and the chat stay in
                // the same order.
                mMemberModule.onReceivedGuessSongSeatApplied(applyUserEntity);
            } while (false);
        }

        private void processSeatApplyMessage(VoiceChatRoomSeatApplyMessage message) {
            // Same flow as the guess-song variant, without the team and with the chat entry always
            // posted.
            do {
                if (message == null) {
                    break;
                }
                BaseUserEntity applier = message.getSender();
                if (applier == null) {
                    break;
                }
                MicApplyUserEntity applyUserEntity = new MicApplyUserEntity(applier, message.getUserExtra());

                applyUserEntity.setApplyTime(message.getApplyTime());
                applyUserEntity.setSeatApplyNum(message.getSeatApplyNum());
                String userName = applier.getNickname();
                String replacedUserName;
                int weight = FormatRulesUtils.getWordSize(userName);
                // Same 8-unit limit as the guess-song path: only names wider than 8 are cut.
                if (weight > 8) {
                    replacedUserName = mAppContext.getResources().getString(R.string.mood_edit_more, FormatRulesUtils.cutString(userName, 8));
                } else {
                    replacedUserName = userName;
                }
                MemberChatMessage appliedMessage = mMessageGenerator.generateLocalGroupChatApplyMessage(
                        message.getRoomId(), applyUserEntity,
                        message.getPendantUrl(), replacedUserName,
                        message.getChatEffectId(), message.getFamilyNameplate(),
                        message.getUserFamilyRole(), message.getUserExtra(),
                        VoiceChatRoomConfig.provideServerTimeMillis());
                mMessageModule.sendWithoutGroupMessage(appliedMessage, false, false);
                mMemberModule.onReceivedSeatApplied(applyUserEntity);
            } while (false);
        }

        @Override
        public void onReceivedVoiceChatRoomRemoveMicByOwnerMessage(VoiceChatRoomRemoveMicByOwnerMessage message) {
            mMemberModule.onReceivedVoiceChatRoomRemoveMicByOwnerMessage(message);
        }

        @Override
        public void onReceivedVoiceChatRoomEndPuzzleMessage(VoiceChatRoomPuzzleEndMessage message) {
            // The puzzle is cleared before any text is built, so subscribers see no active puzzle
            // even when the context is missing.
            mConfigurationModule.updatePuzzle(null);
            Context context = mAppContext;
            if (context == null) {
                return;
            }
            // The index flag controls the public result line; without it only onClickableOpen
            // runs.
            if (message.getIndex()) {
                String nickname = String.valueOf(message.getWinnerUser());
                String contentText = context.getString(R.string.end_question_answering, nickname);
                SpannableStringBuilder wrap = new SpannableStringBuilder(contentText);
                // start marks where the first sentence ends; the first span covers 0..start and
                // the appended part gets its own colour and click span.
                int start = wrap.length();
                wrap.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white_70)),
                        0,
                        wrap.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText = context.getString(R.string.end_question_answering_more);
                wrap.append(contentText);
                int color = ContextCompat.getColor(context, R.color.white);
                wrap.setSpan(new ForegroundColorSpan(color),
                        start,
                        wrap.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The click span carries the end message as its tag; clicking reopens the result
                // with notQuery false, which allows the -1 outcome below.
                ClickableSpanTag tag = new ClickableSpanTag() {
                    @Override
                    public void onClick(View widget) {
                        Object tag = getTag();
                        if (tag instanceof VoiceChatRoomPuzzleEndMessage) {
                            VoiceChatRoomPuzzleEndMessage clickedMessage = (VoiceChatRoomPuzzleEndMessage) tag;
                            onClickableOpen(clickedMessage, false);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(true);
                    }
                };
                // The tag must be set before the span is attached, otherwise a click would find no
                // message to reopen.
                tag.setTag(message);
                wrap.setSpan(
                        tag,
                        start,
                        wrap.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                sendLocalGroupChatSystemMessage(provideRoomId(), wrap, VoiceChatRoomConfig.provideServerTimeMillis(), 1);
            }
            // Runs on receipt with notQuery true, so the -1 case is not emitted until the user
            // clicks the line.
            onClickableOpen(message, true);
        }

        private void onClickableOpen(VoiceChatRoomPuzzleEndMessage message, boolean notQuery){
            do {
                if (message == null){
                    break;
                }
                // When the local user did not stop the puzzle, the configuration module is told
                // the puzzle closed.
                if (!BaseUserConfig.ins().isLogin(message.getStopUserId())) {
                    mConfigurationModule.onReceivedPuzzleClose();
                }
                // needRank stays true until the local user is found; the ranked list is searched
                // first, then the plain user list.
                boolean needRank = true;
                ArrayList<Integer> rankUserIds = message.getRankUsers();
                if (rankUserIds != null){
                    int rankStart = message.getRankStart();
                    for (int i = 0; i < rankUserIds.size(); i++) {
                        Integer rankUserId = rankUserIds.get(i);
                        if (BaseUserConfig.ins().getUserIdInt() == (rankUserId)) {
                            // Position is offset by rankStart; for example rankStart 10 with the
                            // local id at index 2 yields 12, flagged correct.
                            mConfigurationModule.onReceivedEndPuzzle(i + rankStart, true, notQuery, message);
                            needRank = false;
                            break;
                        }
                    }
                }
                // Users found only in the plain list get their offset position flagged not
                // correct.
                if (needRank){
                    ArrayList<Integer> userIds = message.getUsers();
                    int rankStart = message.getRankStart();
                    if (userIds != null){
                        for (int i = 0; i < userIds.size(); i++){
                            Integer userId = userIds.get(i);
                            if (BaseUserConfig.ins().getUserIdInt() == (userId)) {
                                mConfigurationModule.onReceivedEndPuzzle(i + rankStart, false, notQuery, message);
                                needRank = false;
                                break;
                            }
                        }
                    }
                }
                // With the index flag, an unplaced user gets -1 when the result was opened by
                // click; if still unplaced and the message's user is the logged-in user, -2 is
                // reported with the original notQuery value.
                if (message.getIndex()){
                    if (needRank && !notQuery){
                        mConfigurationModule.onReceivedEndPuzzle(-1, false, false, message);
                        needRank = false;
                    }
                    if (BaseUserConfig.ins().isLogin(message.getUserId()) & needRank){
                        mConfigurationModule.onReceivedEndPuzzle(-2, false, notQuery, message);
                    }
                }
            } while (false);
        }

        @Override
        public void onReceivedVoiceChatRoomCreatePuzzleMessage(VoiceChatRoomPuzzleCreateMessage message) {
            // A null create message is ignored before any chat line or state change happens.
            if (message == null) {
                return;
            }
            Context context = mAppContext;
            if (context != null) {
                String contentText = context.getString(R.string.owner_created_question);
                SpannableStringBuilder wrap = new SpannableStringBuilder(contentText);
                wrap.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white_70)),
                        0,
                        wrap.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sendLocalGroupChatSystemMessage(provideRoomId(), wrap, VoiceChatRoomConfig.provideServerTimeMillis(), 1);
            }
            // The create message is processed before the puzzle entity is stored, and subscribers
            // are notified after both.
            mConfigurationModule.processPuzzleCreateMessage(message);
            mConfigurationModule.updatePuzzle(message.builderPuzzleRootEntity());
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedVoiceChatRoomCreatePuzzleMessage(message);
            }
        }

        @Override
        public void onReceivedVoiceChatRoomAnswerPuzzleMessage(VoiceChatRoomPuzzleAnswerMessage message) {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedVoiceChatRoomAnswerPuzzleMessage(message);
            }
        }

        @Override
        public void onReceivedRoomToolsVoteChanged(ToolsVotesAbstractMessage message) {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedRoomToolsVoteChanged(message);
            }
            // Every vote change reaches subscribers; only a finished vote with a context and a
            // vote entity also posts its text as a local chat line.
            if (message instanceof ToolsVotesFinishedMessage) {
                Context context = mAppContext;
                if (context == null) {
                    return;
                }
                VoteEntity entity = message.getVoteEntity();
                if (entity == null) {
                    return;
                }
                String voteText = LangManager.instance().findValidText(entity.getMessage());
                SpannableStringBuilder wrap = new SpannableStringBuilder(voteText);
                wrap.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white_70)), 0, wrap.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sendLocalGroupChatSystemMessage(provideRoomId(), wrap, VoiceChatRoomConfig.provideServerTimeMillis(), 1);
            }
        }

        @Override
        public void onReceivedGuessSongAutoStartMessage(VoiceChatAutoStartMessage message) {
            // Auto-start is accepted only in an auto-starting GuessSong room; anything else gives
            // the mismatch notice.
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong
                    && mGuessSongGameModule.isAutoStartGame()) {
                mGuessSongGameModule.onReceivedGuessSongAutoStartMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedGuessSongStyleChanged(GuessSongRoomStyleChangedMessage message) {
            // The second argument stays null for received messages;
            // sendRoomSongStyleChangedMessage passes the style in that slot instead.
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                mGuessSongGameModule.onReceivedGuessSongStyleChanged(message, null);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedGuessSongSubjectChanged(GuessSongRoomSubjectChangedMessage message, boolean isSyncMessage) {
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                mGuessSongGameModule.onReceivedGuessSongSubjectChanged(message, isSyncMessage);
                // Seats listed in the subject change are reset with the message's update time; a
                // null or empty list leaves seats untouched.
                VoiceChatRoomResetSeatsEntity[] resetSeats = message.getResetSeats();
                if (resetSeats != null && resetSeats.length > 0){
                    mMemberModule.resetSeats(message.getLastUpdateTime(), resetSeats);
                }
            } else if (!isSyncMessage) {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedGuessSongSubjectAnswer(GuessSongRoomSubjectAnswerMessage message, boolean isSyncMessage) {
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                mGuessSongGameModule.onReceivedGuessSongSubjectAnswer(message, isSyncMessage);
            } else if (!isSyncMessage) {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedGuessSongSubjectSkipped(GuessSongRoomSubjectSkipMessage message) {
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                mGuessSongGameModule.onReceivedGuessSongSubjectSkipped(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedGuessSongSubjectAnswerCorrect(GuessSongRoomAnswerMessage message) {
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                // A correct answer is applied to the member module, not the song module.
                mMemberModule.onReceivedGuessSongSubjectAnswerCorrect(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedGuessSongChatAnswerPreNotifyMessage(GuessSongChatAnswerPreNotifyMessage message) {
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                mGuessSongGameModule.onReceivedReceivedGuessSongChatAnswerPreNotifyMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onRoomTreasureBoxAppearMessage(RoomTreasureBoxAppearMessage message) {
            do {
                // Invalid or null box messages and boxes for other rooms are dropped. In preview
                // the event goes to subscribers only; otherwise the treasure box manager processes
                // it.
                if (message == null || !message.isValid()) {
                    break;
                }
                if (mConfigurationModule.isSameRoom(message.getRoomId())) {
                    // 出现宝箱
                    if (mConfigurationModule.isPreview()) {
                        for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                            VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                            if (moduleSubscriber == null) {
                                iterator.remove();
                                continue;
                            }
                            moduleSubscriber.onReceivedTreasureBoxAppearMessageInPreview(message);
                        }
                    } else {
                        synchronized (mTreasureBoxManager) {
                            if (mTreasureBoxManager != null) {
                                mTreasureBoxManager.processTreasureBoxAppearedMessage(message);
                            }
                        }
                    }
                }
            } while (false);
        }

        @Override
        public void onRoomTreasureBoxFinishMessage(RoomTreasureBoxFinishMessage message) {
            do {
                if (message == null || !message.isValid()) {
                    break;
                }
                if (mConfigurationModule.isSameRoom(message.getRoomId())) {
                    // 宝箱结束
                    if (mConfigurationModule.isPreview()) {
                        for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                            VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                            if (moduleSubscriber == null) {
                                iterator.remove();
                                continue;
                            }
                            moduleSubscriber.onReceivedTreasureBoxFinishMessageInPreview(message);
                        }
                    } else {
                        synchronized (mTreasureBoxManager) {
                            if (mTreasureBoxManager != null) {
                                mTreasureBoxManager.processTreasureBoxFinishedMessage(message);
                            }
                        }
                    }
                }
            } while (false);
        }

        @Override
        public void onReceiveRoomTreasureCaptchaChanged(boolean isOpen) {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceiveRoomTreasureCaptchaChanged(isOpen);
            }
        }

        @Override
        public void onReceiveRoomGiftMessage(VoiceChatRoomGiftMessage message) {
            // Each gift is counted by the statistics module before the gift module processes it.
            mRoomStatisticsModule.processGiftMessage(message);
            mGiftModule.processGiftMessage(message);
        }

        @Override
        public void onReceiveSeatInviteMessage(VoiceChatRoomInviteSeatMessage m) {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedSeatInvite(m);
            }
        }

        @Override
        public void onReceiveWantPlayChanged(ChatRoomWantPlayChangedMessage message) {
            mConfigurationModule.getRoomPlayMode();
            // Stores total, next invite time and play mode from the message as a fresh want-play
            // record.
            mConfigurationModule.updateWantPlayInfo(
                    new RoomWantPlayInfo(
                            message.getTotal(),
                            message.getNextInviteTime(),
                            message.getPlayMode()
                    )
            );
        }

        @Override
        public void onReceiveInviteHintMessage(ChatRoomInviteHintMessage m) {
            RoomConfig.RoleEnum identity = mConfigurationModule.getIdentity(BaseUserConfig.ins().getUserIdInt());
            // Only owners and managers see the invite hint, stamped with local-derived server
            // time.
            if (identity == RoomConfig.RoleEnum.OWNER || identity == RoomConfig.RoleEnum.MANAGER) {
                String contentText = mAppContext.getString(R.string.chat_room_invit_hint_content);
                sendLocalGroupChatSystemMessage(
                        provideRoomId(),
                        contentText,
                        TimeFormat.getServerTimeMillisByLocal(),
                        1
                );
            }
        }

        @Override
        public void onReceivePraiseMessage(GuessSongPraiseTitleMessage message) {
            // Invalid praise messages are dropped.
            if (message.isValid()){
                mPraiseModule.processPraiseMessage(message);
            }

        }

        @Override
        public void onReceiveGameBoxClose(VoiceChatRoomGameBoxPanelCloseMessage message) {
            mGameBoxModule.onReceivedPanelCloseMessage(message);
        }

        @Override
        public void onReceiveGameBoxOpen(VoiceChatRoomGameBoxPanelOpenMessage message) {
            mGameBoxModule.onReceivedPanelOpenMessage(message);
        }

        @Override
        public void onReceiveGameBoxChange(VoiceChatRoomGameBoxPanelChangeMessage message) {
            mGameBoxModule.onReceivedPanelChangeMessage(message);
        }

        @Override
        public void onReceivedGuessDrawFinishedMessage(GuessDrawFinishedMessage message, boolean isSyncMessage) {
            // Guess-draw messages go to the guess-draw module with their sync flag, without a
            // play-mode or intercept check here.
            mGuessDrawGameModule.onReceivedGuessDrawFinishedMessage(message, isSyncMessage);
        }

        @Override
        public void onReceivedGuessDrawReplayStatusChangedMessage(GuessDrawReplayStatusChangedMessage message, boolean isSyncMessage) {
            mGuessDrawGameModule.onReceivedGuessDrawReplayStatusChangedMessage(message, isSyncMessage);
        }

        @Override
        public void onReceivedGuessDrawResultMessage(GuessDrawResultMessage message, boolean isSyncMessage) {
            mGuessDrawGameModule.onReceivedGuessDrawResultMessage(message, isSyncMessage);
        }

        @Override
        public void onReceivedGuessDrawStatusChangedMessage(GuessDrawStatusChangedMessage message, boolean isSyncMessage) {
            mGuessDrawGameModule.onReceivedGuessDrawStatusChangedMessage(message, isSyncMessage);
        }

        @Override
        public void onReceivedGuessDrawTurnStartMessage(GuessDrawTurnStartMessage message, boolean isSyncMessage) {
            mGuessDrawGameModule.onReceivedGuessDrawTurnStartMessage(message, isSyncMessage);
        }

        @Override
        public void onReceivedGuessDrawVoteStatusChangedMessage(GuessDrawVoteStatusChangedMessage message, boolean isSyncMessage) {
            mGuessDrawGameModule.onReceivedGuessDrawVoteStatusChangedMessage(message, isSyncMessage);
        }

        @Override
        public void onReceivedChatRoomTipsMessage(ChatRoomTipsMessage message) {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedChatRoomTipsMessage(message);
            }
        }

        @Override
        public void onReceivedChatRoomWorkLikeMessage(GuessDrawWorkLikeMessage message) {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedChatRoomWorkLikeMessage(message);
            }
        }

        @Override
        public void onReceivedSingerDuelStyleChangedMessage(SingerDuelStyleChangedMessage message) {
            // The stored singer-duel style is updated even outside SingerDuel mode, so a later
            // mode switch starts from the newest style.
            VoiceChatRoomConfigEntity config = mConfig;
            if (config != null) {
                SingerDuelConfigEntity singerduelConfig = config.getSingerduelConfig();
                if (singerduelConfig != null) {
                    singerduelConfig.updateSingerDuelStyle(message.getUpdateTime(), message.getStyle());
                }
            }
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            // Each SingerDuel handler below needs both SingerDuel mode and a live module;
            // otherwise the mismatch notice is raised.
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processStyleChangedMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelStartMessage(SingerDuelGameStartMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processGameStartMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelExchangeCardMessage(SingerDuelGamePlayerChangedCardMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                // Card exchange maps to processShuffledMessage; the names of the module calls do
                // not always follow the message names.
                singerDuelGameModule.processShuffledMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelPrepareCardMessage(SingerDuelGamePrepareCardMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processPlayingMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelDiscardCardMessage(SingerDuelGamePrepareDiscardCardMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processDiscardingMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelSelectSongChangedMessage(SingerDuelGameSelectSongChangedMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processSelectSongStateChangedMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelStartSingMessage(SingerDuelGameStartSingMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processStartSingMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelPlayGrabCardResultMessage(SingerDuelGameGrabCardResultMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processSnatchCardResultMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelPlayerChangeSingerCardMessage(SingerDuelGameChangeSingerCardMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processPlayPanCardMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelPlayGrabCardMessage(SingerDuelGameGrabCardMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processSnatchCardStartMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelSettlementCardMessage(SingerDuelGameCardSettlementResultMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processCardSettlementMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelRaidCardMessage(SingerDuelGameRaidCardMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processWaitingPlaySingCardMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelPlayerDyingMessage(SingerDuelGamePlayerDyingMessage message, boolean isSyncMessage) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processDyingMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelFinalResultMessage(SingerDuelGameFinalResultMessage message) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processGameFinishMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSingerDuelGameInterruptedMessage(SingerDuelGameInterruptedMessage message) {
            SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                    && singerDuelGameModule != null) {
                singerDuelGameModule.processGameInterceptMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }

            // The interruption notice is posted whatever the play mode, with message type 8 and
            // the singer-duel clock.
            String content = mAppContext.getString(R.string.singer_duel_intercept_msg);
            sendLocalGroupChatSystemMessage(provideRoomId(), content, SingerDuelConfig.Time.provideCurrentTimeMillis(), 8);
        }

        @Override
        public void onReceivedSingerDuelPlayModePrechangeMessage(VoiceChatRoomPlayModePreChangedMessage message) {
            // isSelf is true when the logged-in user sent the pre-change; the previous mode and
            // seat mode are resolved from the message, with null as the seat-mode fallback.
            BaseUserEntity user = message.getSender();
            boolean isSelf = user != null && user.getUserId() == BaseUserConfig.ins().getUserIdInt();
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayModePre = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(message.getPrePlayMode());
            VoiceChatRoomConfig.VoiceChatRoomSeatMode seatModePre = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(message.getPreSeatMode(), null);
            VoiceChatRoomGameResourceConfigEntity resourceConfig = message.getResourceConfig();

            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onRoomPlayModePrechanged(isSelf, roomPlayModePre, seatModePre, resourceConfig);
            }
        }

        @Override
        public void onReceivedChatRoomWorkEggMessage(GuessDrawWorkEggMessage message) {
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedChatRoomWorkEggMessage(message);
            }
        }

        @Override
        public void onReceivedSharkBiteStartMessage(SharkBiteGameStartMessage message, boolean isSyncMessage) {
            // These SharkBite handlers only check that the module exists. It is non-null only
            // after initGameModule ran for SharkBite, and the init, refresh, sync and release
            // helpers null it for other modes.
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessGameStart(message);
            }
        }

        @Override
        public void onReceivedSharkBitePrepareCardMessage(SharkBiteGamePrepareCardMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessPrepareCard(message);
            }
        }

        @Override
        public void onReceivedSharkBitePlayedDiagnosticMessage(SharkBiteGamePlayDiagnosticMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessDiagnosticCard(message);
            }
        }

        @Override
        public void onReceivedSharkBiteDiagnosticResultMessage(SharkBiteGamePlayDiagnosticResultMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessDiagnosticCardResult(message, isSyncMessage);
            }
        }

        @Override
        public void onReceivedSharkBitePlayedSnatchCardMessage(SharkBiteGamePlaySnatchMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessSnatchCard(message);
            }
        }

        @Override
        public void onReceivedSharkBiteSnatchCardResultMessage(SharkBiteGamePlaySnatchResultMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessSnatchCardResult(message, isSyncMessage);
            }
        }

        @Override
        public void onReceivedSharkBitePlayedSwapCardMessage(SharkBiteGamePlaySwapMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessSwapCard(message);
            }
        }

        @Override
        public void onReceivedSharkBiteToothResultMessage(SharkBiteGameExtractToothResultMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessExtractToothResult(message, isSyncMessage);
            }
        }

        @Override
        public void onReceivedSharkBiteGameOverMessage(SharkBiteGameOverMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (sharkBiteGameModule != null) {
                sharkBiteGameModule.messageProcessGameOver(message);
            }
        }

        @Override
        public void onReceivedSharkBiteInterruptedMessage(SharkBiteGameInterruptedMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            // Interruptions additionally require SharkBite mode and raise the mismatch notice
            // otherwise.
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite
                    && sharkBiteGameModule != null) {
                sharkBiteGameModule.processGameInterceptMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSharkBiteResourceStatusChangedMessage(SharkBiteGameResourceStatusChangedMessage message, boolean isSyncMessage) {
            // Resource status changes are stored by the member module, with no play-mode check.
            mMemberModule.onReceivedResourceStatusChangedMessage(message);
        }

        @Override
        public void onReceivedSharkBiteSnatchSyncMessage(SharkBiteSnatchSyncMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite
                    && sharkBiteGameModule != null) {
                sharkBiteGameModule.processGameSnatchSyncMessage(message);
            } else {
                notifyReceivedGameMessageBuPlayModeIsNot();
            }
        }

        @Override
        public void onReceivedSharkBitePlayerOutedMessage(SharkBitePlayerOutMessage message, boolean isSyncMessage) {
            SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
            if (mConfigurationModule.getRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite
                    && sharkBiteGameModule != null) {
                // Out-of-game players are applied only in SharkBite mode; a mismatch is ignored
                // without notice.
                sharkBiteGameModule.processGamePlayerOutedMessage(message);
            }
        }

        private void notifyReceivedGameMessageBuPlayModeIsNot() {
            // Tells subscribers a game message arrived while the room's play mode does not match
            // it.
            for (Iterator<? extends VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber moduleSubscriber = iterator.next();
                if (moduleSubscriber == null) {
                    iterator.remove();
                    continue;
                }
                moduleSubscriber.onReceivedSomeGameMessageButPlayModeIsChat();
            }
        }
    };


    /*
     * Member-module subscriber: forwards room member, seat lock, identity and
     * preparing-user changes to the audio module and the mini-game modules.
     */
    private final MemberModule.InnerModuleSubscriber mMemberModuleSubscriber = new MemberModule.InnerModuleSubscriber() {
        // A new own identity reaches the audio module first, then the guess-draw and SharkBite
        // modules.
        @Override
        public void onSelfIdentityChanged(int newIdentity, VoiceChatRoomMemberEntity attachInfo, @VoiceChatRoomSeatChangeReason int reason) {
            // With seat info, speaking needs the voice neither forbidden nor closed; without it
            // every audio flag is false.
            if (attachInfo != null) {
                mAudioModule.updateIdentity(newIdentity, !attachInfo.isForbiddenVoice() && !attachInfo.isCloseVoice(), attachInfo.isForbiddenVoice(), attachInfo != null && attachInfo.isTeamVoice());
            } else {
                mAudioModule.updateIdentity(newIdentity, false, false, attachInfo != null && attachInfo.isTeamVoice());
            }
            mGuessDrawGameModule.onSelfIdentityChanged(newIdentity);
            SharkBiteGameModule notEmptyGameModule = mSharkBiteGameModule;
            if (notEmptyGameModule != null) {
                notEmptyGameModule.onSelfIdentityChanged(newIdentity);
            }
        }

        @Override
        public void onMemberListChanged(int version, final VoiceChatRoomMemberEntity[] newMemberList, @VoiceChatRoomSeatChangeReason int[] changeReasons) {
            // In preview, member list changes do not reach any game module.
            if (!mConfigurationModule.isPreview()) {
                switch (mConfigurationModule.getRoomPlayMode()) {
                    case GuessSong:
                        mGuessSongGameModule.memberListChanged(newMemberList, mUserId);
                        break;
                    case GuessDraw:
                        mGuessDrawGameModule.refreshByMemberListChanged(newMemberList, changeReasons);
                        break;
                }

                // Both card games get the version, members and change reasons; SharkBite also gets
                // the preparing users.
                SingerDuelGameModule singleDuelGameModule = mSingerDuelGameModule;
                if (singleDuelGameModule != null) {
                    singleDuelGameModule.refreshMembers(version, newMemberList, changeReasons, null);
                }
                SharkBiteGameModule notEmptyGameModule = mSharkBiteGameModule;
                if (notEmptyGameModule != null) {
                    notEmptyGameModule.refreshMembers(version, newMemberList, changeReasons, null, mMemberModule.provideSourcePreparingUsers());
                }
            }
        }

        // Exclusive seat changes are not forwarded to any module.
        @Override
        public void onExclusiveListChanged(final VoiceChatRoomMemberEntity[] newExclusiveList, final int[] newLockedSeats) {
        }

        @Override
        public void onLockedSeatsUpdated(int[] lockedSeats) {
            // Locked seats reach whichever card-game modules exist.
            SingerDuelGameModule singleDuelGameModule = mSingerDuelGameModule;
            if (singleDuelGameModule != null) {
                singleDuelGameModule.refreshLockedSeats(lockedSeats);
            }
            SharkBiteGameModule notEmptyGameModule = mSharkBiteGameModule;
            if (notEmptyGameModule != null) {
                notEmptyGameModule.refreshLockedSeats(lockedSeats);
            }
        }

        @Override
        public void onCalibrationSelfMicrophoneStatus(VoiceChatRoomMemberEntity selfNewItem) {
            // The self seat entity is adjusted in place: voice closed when the user turned the
            // microphone off, plus the user-chosen voice mode.
            selfNewItem.updateActorCloseVoice(!mAudioModule.isUserOperateMicrophoneEnabled(), mAudioModule.getUserOperatedVoiceMode());
        }


        @Override
        public void onResourcePreparingUsersChanged(int[] preparingUsers) {
            // Only SharkBite tracks users still preparing resources.
            SharkBiteGameModule notEmptyGameModule = mSharkBiteGameModule;
            if (notEmptyGameModule != null) {
                notEmptyGameModule.refreshResourcePreparingUsersChanged(preparingUsers);
            }
        }
    };

    /**
     * Subscriber for room configuration changes: relays name, password, notice, mode, seat,
     * puzzle, vote and admin changes to subscribers, and on play-mode or seat-mode changes
     * rebuilds the game modules.
     */
    private final ConfigurationModule.InnerModuleSubscriber mConfigurationSubscriber = new ConfigurationModule.InnerModuleSubscriber() {

        @Override
        public void onInitialedNewRoom() {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onInitialedNewRoom();
                }
            }
        }

        @Override
        public void onPasswordChanged(boolean passwordSwitchOn, String password) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedRoomPasswordChanged(passwordSwitchOn, password);
                }
            }
        }

        @Override
        public void onRoomNameChanged(String newName) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedRoomNameChanged(newName);
                }
            }
        }

        @Override
        public void onRoomNoticeChanged(String notice) {
            // Blank or whitespace-only notices are not posted.
            if (notice != null && !TextUtils.isEmpty(notice.trim())) {
                sendLocalGroupChatSystemMessage(provideRoomId(), notice,
                        VoiceChatRoomConfig.provideServerTimeMillis(),
                        1);
            }
        }

        @Override
        public void onPlayModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode,
                                      VoiceChatRoomConfig.VoiceRoomPlayModeEnum oldPlayMode,
                                      VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode,
                                      VoiceChatRoomGameResourceConfigEntity resourceConfig) {
            // Step order matters: the enter timestamp and the play model are updated and the
            // per-mode config applied before seat counts, game modules and subscribers see the new
            // mode.
            mConfigurationModule.updateEnterRoomTimestamp(VoiceChatRoomConfig.provideServerTimeMillis());

            mConfigurationModule.changePlayModel();

            initRoomConfig(newPlayMode);

            // Chat and SingerDuel take the seat count from the new seat mode; every other mode
            // uses 6 seats.
            if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                mMemberModule.updateMaxSeatCount(newSeatMode.seatCount);
            } else if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                mMemberModule.updateMaxSeatCount(newSeatMode.seatCount);

                sendSingerDuelUpgradeNotice(mConfigurationModule.getRoomId());
            } else {
                mMemberModule.updateMaxSeatCount(6);
            }

            // Every module whose mode is not the new one is reset, so no stale word, song or draw
            // state survives a switch.
            if (newPlayMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
                mGuessWordGameModule.reset();
            }

            // Entering GuessSong clears the style, rebuilds the member view and reports the entry,
            // plus a seat-on event when the local user already sits.
            if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                mGuessSongGameModule.cleanStyle();

                mGuessSongGameModule.memberListChanged(mMemberModule.provideMembers(), mUserId);
                mGuessSongGameModule.eventSongQuizEnterRoomCustom(mMemberModule.provideMemberCount(), "changePlayMode");

                final VoiceChatRoomMemberEntity selfEntity =
                        mMemberModule.provideMemberByUserId(mUserId);
                if (selfEntity != null && selfEntity.assertSelfNonNull()) {
                    mGuessSongGameModule.eventSongQuizSeatOnCustom(mMemberModule.provideMemberCount());
                }
            } else {
                mGuessSongGameModule.reset();
            }

            if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                mGuessDrawGameModule.eventEnterRoom("changePlayMode");

                // The painting module is initialized and fed members only outside preview; leaving
                // GuessDraw resets the module and releases painting.
                if (!mConfigurationModule.isPreview()) {
                    mGuessDrawPaintingModule.init(mAppContext);

                    mGuessDrawGameModule.refreshByMemberListChanged(mMemberModule.provideMembers(), null);
                }
            } else {
                mGuessDrawGameModule.reset();
                mGuessDrawPaintingModule.release();
            }

            // Card-game modules are created or dropped before subscribers hear the change, so
            // handlers can read the new module.
            initGameModule(newPlayMode, null);


            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedRoomPlayModeChanged(oldPlayMode, newPlayMode,
                            newSeatMode, resourceConfig);
                }
            }

            // Audio mutes set in the old mode are cleared in both the member and audio modules.
            clearMuteMember();

            mAudioModule.processRoomPlayModeChanged(provideBgmSwitch(newPlayMode));
            mAudioModule.setUserOperateHostEffectEnabled(false);
            // Only GuessSong with ASR answers enabled lets recognition ignore the microphone
            // status.
            if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                final GuessSongGameConfigEntity config = mConfig.getGuessSongGameConfig();
                mAudioModule.setRecognitionIgnoreMicrophoneStatus(
                        config != null && config.isAnswerByAsrEnabled());
            } else {
                mAudioModule.setRecognitionIgnoreMicrophoneStatus(false);
            }

            // The game box is closed whenever the new mode is a game.
            if (newPlayMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                mGameBoxModule.onReceivedGameBoxClose();
            }
        }

        @Override
        public void onRoomSeatModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode,
                                          VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode,
                                          VoiceChatRoomGameResourceConfigEntity resourceConfig) {
            // Seat counts follow the same rule as a play-mode change; only SingerDuel also
            // refreshes audio, the enter timestamp and the upgrade notice.
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                mMemberModule.updateMaxSeatCount(newSeatMode.seatCount);
            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                mMemberModule.updateMaxSeatCount(newSeatMode.seatCount);

                mAudioModule.processRoomPlayModeChanged(provideBgmSwitch(playMode));
                mConfigurationModule.updateEnterRoomTimestamp(VoiceChatRoomConfig.provideServerTimeMillis());
                sendSingerDuelUpgradeNotice(mConfigurationModule.getRoomId());
            } else {
                mMemberModule.updateMaxSeatCount(6);
            }

            // initGameModule rebuilds the SingerDuel module when the new team size no longer
            // matches the seat mode.
            initGameModule(playMode, null);

            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedRoomSeatModeChanged(playMode, newSeatMode, resourceConfig);
                }
            }
        }

        @Override
        public void onAsrCustomizationIdChanged(String id) {
            mAudioModule.updateAsrCustomizationId(id);
        }

        @Override
        public void onRoomSeatPermissionChanged(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum permission) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedRoomMicPermissionChanged(permission);
                }
            }

            // Without a context the permission notice is skipped, but subscribers were already
            // told and free mode still clears the apply count.
            final Context appContext = mAppContext;
            if (appContext != null) {
                Spanned spanned = CommonUtils.fromHtml(appContext, R.string.voice_chat_room_change_mic_permission_mode_message,
                        permission == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat ?
                                appContext.getString(R.string.room_guess_create_room_mic_free) :
                                appContext.getString(R.string.room_guess_create_room_mic_request)
                );

                sendLocalGroupChatSystemMessage(provideRoomId(), spanned,
                        VoiceChatRoomConfig.provideServerTimeMillis(),
                        1);
            }


            // Free seating needs no applications, so the pending apply count is synced to 0.
            if (permission == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat) {
                mMemberModule.syncSeatApplyNum(0);
            }
        }

        @Override
        public void onPullTypeChanged(String pullType) {
            mAudioModule.refreshPullType(pullType);
        }

        @Override
        public void onRoomWillDestroy(long destroyRoomLeftSeconds) {
            // Subscribers learn whether the current game auto starts along with the seconds left
            // before destruction.
            AbsGameModel game = getGameModule();
            final boolean isAutoStartGame = game != null && game.isAutoStartGame();
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedRoomWillDestroy(isAutoStartGame, destroyRoomLeftSeconds);
                }
            }
        }

        @Override
        public void onRoomDestroyed() {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedRoomDestroyed();
                }
            }
        }

        @Override
        public void onRoomBackgroundChanged(int backgroundId, String backgroundUrl) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomBackgroundChanged(backgroundId, backgroundUrl);
                }
            }
        }

        @Override
        public void onRoomPuzzleChanged(PuzzleRootEntity puzzle) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomPuzzleChanged(puzzle);
                }
            }
        }

        @Override
        public void onReceivedPuzzleClose() {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedPuzzleClose();
                }
            }
        }

        @Override
        public void onReceivedEndPuzzle(int answerStatus, boolean isCorrect, boolean isGetFirst,
                                        VoiceChatRoomPuzzleEndMessage message) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onReceivedEndPuzzle(answerStatus, isCorrect, isGetFirst, message);
                }
            }
        }

        @Override
        public void onRoomPuzzleEnd() {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomPuzzleEnd();
                }
            }
        }

        @Override
        public void onRoomVoteCreate(VoteEntity vote) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomVoteCreate(vote);
                }
            }
        }

        @Override
        public void onTreasureBoxReceiveModeChanged(VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode mode, boolean isInitEvent) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomTreasureBoxReceiveModeChanged(mode, isInitEvent);
                }
            }
        }

        @Override
        public void onSelfAdminStatusChanged(boolean roleAdminFlag, boolean kickSeatFlag, boolean roomLockFlag) {
            // Room subscribers receive the kick-seat and room-lock flags; permission subscribers
            // below receive the role-admin and room-lock flags.
            Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator();
            while (it.hasNext()) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onSelfAdminStatusChanged(false, kickSeatFlag, roomLockFlag);
                }
            }

            for (VoiceChatRoomSelfManagePermissionSubscriber subscriber : mSelfManagePermissionSubscribers) {
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onSelfManagePermissionChanged(roleAdminFlag, roomLockFlag);
                }
            }
        }

        @Override
        public void onExclusiveSeatSwitchChanged(boolean isOpen) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomExclusiveSeatSwitchChanged(isOpen);
                }
            }
        }

        @Override
        public void onRoomWantPlayInfo(RoomWantPlayInfo info) {
            // isAdmin is true for OWNER or MANAGER of the logged-in user.
            RoomConfig.RoleEnum role = mConfigurationModule.getIdentity(BaseUserConfig.ins().getUserIdInt());
            boolean isAdmin = role == RoomConfig.RoleEnum.OWNER || role == RoomConfig.RoleEnum.MANAGER;
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomWantPlayInfoUpDate(info, isAdmin);
                }
            }
        }

        @Override
        public void onRoomPrivateStateChanged(boolean privateFlag) {
            for (Iterator<VoiceChatRoomModuleSubscriber> it = mSubscribers.iterator(); it.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = it.next();
                if (subscriber == null) {
                    it.remove();
                } else {
                    subscriber.onRoomPrivateStateChanged(privateFlag);
                }
            }
        }

        // Room code changes are not forwarded.
        @Override
        public void onRoomCodeChanged(String roomCode) {
        }
    };

    private final HeadsetStatusBroadcastReceiver.HeadsetStatusListener mHeadsetStatusBroadcastListener =
            new HeadsetStatusBroadcastReceiver.HeadsetStatusListener() {
                @Override
                public void onHeadsetConnectStatusChanged(boolean microphone, boolean output,
                                                          boolean wireTelco, boolean bluetooth,
                                                          boolean usb, boolean amTransmitter,
                                                          boolean dac, boolean unknown,
                                                          boolean totalConnectStatus) {
                    // The log records an external headset when Bluetooth or USB is connected, plus
                    // the output flag.
                    mLogModule.updateHeadsetStatus(bluetooth || usb, output);
                }
            };

    // 将测得的延迟交给日志模块
    private final IPingCallback mPingCallback = new IPingCallback() {
        @Override
        public void onPingResult(String target, int pingValue, String detail, int code) {
            VoiceChatRoomManager.this.mLogModule.updatePing(pingValue);
        }
    };
    /**
     * Weak references to the objects that hold this session; release shuts down only when the
     * caller's reference is the last live one or the chat tab is active.
     */
    private final LinkedBlockingQueue<WeakReference<Object>> mReferenceParent;
    
    /**
     * Subscriber for the guess-song module: supplies members and counts, relays seat locks,
     * recognition and scores, and broadcasts timeouts and follow guides to room subscribers.
     */
    private final GuessSongGameModule.InnerModuleSubscriber mSongModuleSubscriber = new GuessSongGameModule.InnerModuleSubscriber() {
        @Override
        public VoiceChatRoomMemberEntity[] onGameRoomEnterTimeUpdated() {
            // The song module gets the current members whenever the game enter time changes.
            return mMemberModule.provideMembers();
        }
        
        @Override
        public void onRoomChanged(VoiceChatRoomEntity room) {
            // Same room-change handling as the word game: rejoin with the current mConfig.
            joinRoom(room, mConfig);
        }
        
        @Override
        public void onExtraUpdated(long version, int userCount, List<Integer> micStates, long timestamp) {
            // Seat locks are applied with their timestamp before the watcher list is updated.
            mMemberModule.updateLockSeats(timestamp, micStates);
            mMemberModule.updateWatcherList(version, userCount);
        }
        
        @Override
        public void onRecognitionShouldStart(boolean open) {
            mAudioModule.openRecognition(open);
        }
        
        @Override
        public void onRecognitionShouldClose() {
            mAudioModule.closeRecognition();
        }
        
        @Override
        public void onAnswererScoreChanged(GuessSongScoreChangeEntity[] changedList) {
            // Scores are updated by seat number; null entries are skipped.
            if (changedList != null) {
                for (GuessSongScoreChangeEntity entity : changedList) {
                    if (entity != null) {
                        mMemberModule.updateScoreBySeat(entity.getSeatNo(), entity.getScore());
                    }
                }
            }
        }
        
        @Override
        public void onGameFinished() {
            mLogModule.uploadLogFile(true);
            mLogModule.report();
        }
        
        @Override
        public void onStartCache(String[] urls) {
            // Each url is loaded with a null target, so the image loader is only warming its
            // cache.
            if (urls != null) {
                for (String url : urls) {
                    ImageLoader.ins().loadImage(url, null);
                }
            }
        }
        
        @Override
        public void onSubjectShowTimeout(boolean hasSubject) {
            // Every subject-show timeout, with or without a subject, becomes a procedure timeout
            // for subscribers.
            for (Iterator<VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                } else {
                    subscriber.onGameProcedureTimeout();
                }
            }
        }
        
        @Override
        public boolean onIsInTeam(int seatNo) {
            // A seat counts as in the team when a member sits there.
            return mMemberModule.findMemberBySeatNo(seatNo) != null;
        }
        
        @Override
        public void onReceivedReduceLocalAudioVolume(boolean reduce) {
            getAudioModule().reduceLocalAudioVolume(reduce);
        }
        
        @Override
        public void onReceivedShowGuessSongFollowGuide(int seatCount) {
            for (Iterator<VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                } else {
                    subscriber.onReceivedShowGuessSongFollowGuide(seatCount);
                }
            }
        }
        
        @Override
        public int getRoomMemberCount() {
            return mMemberModule.provideMemberCount();
        }
        
        @Override
        public VoiceChatRoomMemberEntity queryMicVoiceChatRoomMemberEntity() {
            return mMemberModule.provideMemberByUserId(mUserId);
        }
    };
    
    /**
     * Subscriber for the painting module: forces max package id notifications after init, sends
     * canvas data packs over the RTC custom command channel and fetches lost package ids over
     * HTTP.
     */
    private final GuessDrawPaintingModule.InnerGuessDrawPaintingModuleSubscriber mInnerGuessDrawPaintingModuleSubscriber = new GuessDrawPaintingModule.InnerGuessDrawPaintingModuleSubscriber() {
        @Override
        public void onInitialed() {
            // After init the painting module needs the latest max package id, so the guess-draw
            // module is forced to notify it.
            mGuessDrawGameModule.forceNotifyMaxPackId(true);
        }
        
        @Override
        public void onSendGuessDrawCanvasDatapack(@VoiceChatRoomProtoTypeDef int infoId, byte[] canvasDatapack) {
            // The builder comes from a pool and is recycled after its bytes are built; a null
            // builder skips the send.
            PaletteMsgProto.PaletteBuf.Builder builder = VoiceChatRoomProto.provide(infoId, canvasDatapack);
            if (builder != null) {
                mAudioModule.sendCustomCmdMsg(1, builder.build().toByteArray());
                VoiceChatRoomProto.recycle(builder);
            }
        }
        
        @Override
        public void onAskServerMissedDataPack(long currentPlayId, int currentRound, int currentSeatNo, int maxPackageId) {
            // Asks the server which packages of the current play, round and seat up to
            // maxPackageId were lost, then resends those ids; no request failure handling is
            // defined here.
            new OwnRequest.OwnRequestBuilder(mAppContext, new OwnRequest.SimpleCallback() {
                @Override
                protected Object onParseData(JSONObject data) {
                    if (data != null) {
                        // Missing or non-numeric ids become 0 through optInt; an absent or empty
                        // array resends nothing.
                        JSONArray packageIdArr = data.optJSONArray("packageIds");
                        if (packageIdArr != null && packageIdArr.length() > 0) {
                            int[] ids = new int[packageIdArr.length()];
                            for (int i = 0;i < ids.length;i++) {
                                ids[i] = packageIdArr.optInt(i, 0);
                            }
                            mGuessDrawPaintingModule.resendDataPackByServerMissed(currentPlayId, currentRound, currentSeatNo, ids);
                        }
                    }
                    return super.onParseData(data);
                }
                
            })
                    .interfaceName("/v3/api/drawguess/lost/packages")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .param("playId", String.valueOf(currentPlayId))
                    .param("round", String.valueOf(currentRound))
                    .param("seat", String.valueOf(currentSeatNo))
                    .param("maxPackageId", String.valueOf(maxPackageId))
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue();
        }
    };
    
    /**
     * Inner subscriber of the guess-draw game module: resets and checks the painting module and
     * broadcasts game state changes.
     */
    private final GuessDrawInnerSubscriber mGuessDrawInnerSubscriber = new GuessDrawInnerSubscriber() {
        @Override
        public void onRoundChanged(String previousRoundTag, int currentRound) {
            // A new round clears the previous round's painting state.
            mGuessDrawPaintingModule.reset(previousRoundTag, currentRound);
        }
        
        @Override
        public void onMaxPalettePackageUpdated(String roundTag, int round, int seatNo, int maxPackageId, boolean force) {
            // The painting module compares the new max package id to what it holds, forced when
            // force is true.
            mGuessDrawPaintingModule.checkDataPack(roundTag, round, seatNo, maxPackageId, force);
        }
        
        @Override
        public boolean provideMemberAnyIdleNoLockSeat() {
            return mMemberModule.provideMemberAnyIdleNoLockSeat();
        }
        
        @Override
        public void onGameStateUpdated(String gameStateTag) {
            for (Iterator<VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                VoiceChatRoomModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                } else {
                    subscriber.onReceivedGuessDrawStateChange(gameStateTag);
                }
            }
        }
    };
    
    /**
     * Turns guess-draw game events into analytics calls, adding the room id, the play mode type
     * and the seated and total member counts from the member module.
     */
    private final GuessDrawBranchLogSubscriber mGuessWordDrawBranchLogSubscriber = new GuessDrawBranchLogSubscriber() {
        @Override
        public void eventEnterRoom(int roomClass, String source, int roomStatus, int playNumber, String playId, String rootId) {
            mBranchAnalysis.eventGuessDrawRoomEnterRoom(mAppContext, mUserId, mConfigurationModule.getRoomId(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, roomClass, source, roomStatus, playId, playNumber, mMemberModule.provideSeatMembersCount(), mMemberModule.provideMemberCount(), rootId);
        }
        
        @Override
        public void eventPreparation(int roomType, int audioType, String roomTag, int memberSize, String theme) {
            mBranchAnalysis.eventGuessDrawRoomSeatPreparation(mAppContext, mUserId, mConfigurationModule.getRoomId(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, roomType, audioType, roomTag, memberSize, mMemberModule.provideSeatMembersCount(), mMemberModule.provideMemberCount(), theme);
        }
        
        @Override
        public void eventPlayStart(int roomType, int audioType, String roomTag, int memberSize, String theme) {
            mBranchAnalysis.eventGuessDrawRoomSeatPlayStart(mAppContext, mUserId, mConfigurationModule.getRoomId(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, roomType, audioType, roomTag, memberSize, mMemberModule.provideSeatMembersCount(), mMemberModule.provideMemberCount(), theme);
        }
        
        @Override
        public void eventPlayEnd(int roomType, int audioType, String roomTag, int memberSize, String theme, int score, String word) {
            mBranchAnalysis.eventGuessDrawRoomSeatPlayEnds(mAppContext, mUserId, mConfigurationModule.getRoomId(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, roomType, audioType, roomTag, memberSize, mMemberModule.provideSeatMembersCount(), mMemberModule.provideMemberCount(), score, word, theme);
        }
        
        @Override
        public void eventSeatOn(int roomClass, int roomStatus, String playId, int playNumber, String rootId, String theme) {
            mBranchAnalysis.eventGuessDrawRoomSeatOn(mAppContext, mUserId, mConfigurationModule.getRoomId(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, roomClass, roomStatus, mConfigurationModule.getRoomMicPermission().type, theme, getSeatInfo(), playId, playNumber, mMemberModule.provideSeatMembersCount(), mMemberModule.provideMemberCount(), rootId);
        }
        
        @Override
        public void eventSeatOff(int roomClass, int roomStatus, String playId, int playNumber, String rootId, String theme, int offReason, int seatNo) {
            // Seat-off is logged only after the score request succeeds; a failed request logs
            // nothing.
            new OwnRequest.OwnRequestBuilder(mAppContext, new OwnRequest.OwnRequestCallback<Integer>() {
                @Override
                protected Integer onParseData(JSONObject data) {
                    // A missing data object or score field yields 0.
                    return data != null ? data.optInt("score", 0) : 0;
                }
                
                @Override
                protected void onRequestSuccess(Integer score) {
                    mBranchAnalysis.eventGuessDrawRoomSeatOff(mAppContext, mUserId, mConfigurationModule.getRoomId(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, roomClass, roomStatus, theme, getSeatInfo(), playId, playNumber, mMemberModule.provideSeatMembersCount(), mMemberModule.provideMemberCount(), offReason, score, rootId);
                }
                
                @Override
                protected void onRequestFailed(int code, String desc) {
                
                }
            })
                    .interfaceName("/v3/api/drawguess/user/score")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .param("roomId", mConfigurationModule.getRoomId())
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue();
        }
        
        @Override
        public void eventRoomQuit(int roomClass, int roomStatus, String playId, int playNumber, String rootId, String theme, int quitReason) {
            mBranchAnalysis.eventGuessDrawRoomQuit(mAppContext, mUserId, mConfigurationModule.getRoomId(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type, roomClass, roomStatus, theme, getSeatInfo(), playId, playNumber, mMemberModule.provideSeatMembersCount(), mMemberModule.provideMemberCount(), quitReason, rootId);
        }
        
        @Override
        public VoiceChatRoomMemberEntity queryMemberEntity() {
            return mMemberModule.provideMemberByUserId(mUserId);
        }
        
        // JSON with the own seat's word and role, or null when there is no play status
        private String getSeatInfo() {
            // Word comes from the cn text of the own seat's word; it stays empty without a word or
            // text.
            GuessDrawPlayersEntity playStatus =mGuessDrawGameModule.provideOwnSeatPlayStatus();
            if (playStatus != null) {
                try {
                    String word= "";
                    GuessDrawWordEntity wordEntity = playStatus.getWord();
                    if (wordEntity != null) {
                        MultiLanguageString multiLanguageString = wordEntity.getText();
                        if (multiLanguageString != null) {
                            word = multiLanguageString.cn;
                        }
                    }
                    JSONObject info = new JSONObject();
                    info.put("word", word);
                    info.put("identity", playStatus.getRole());
                    return info.toString();
                } catch (Exception e) {
                }
            }
            // Without a play status, or when building the JSON fails, null is returned.
            return null;
        }
    };
    
    /**
     * Changes game audio by play mode when member speech availability flips: GuessDraw speaking
     * flag, SharkBite low-volume mode, SingerDuel volume.
     */
    private final MemberAudioModule.MemberAudioSubscriber mMemberAudioModuleSubscriber = new MemberAudioModule.MemberAudioSubscriber() {
        @Override
        public void onAudioChanged(boolean audioAvailable) {
            switch (mConfigurationModule.getRoomPlayMode()) {
                case GuessDraw:
                    GuessDrawManager.init().setUserSpeaking(audioAvailable);
                    break;
                case SharkBite:
                    VoiceChatRoomGameAudioConsole originalAudioConsole = SharkBiteConfig.Companion.getAudioConsole();
                    if (originalAudioConsole != null) {
                        originalAudioConsole.enableLowVolumeMode(audioAvailable);
                    }
                    break;
                case SingerDuel: {
                    SingerDuelRtcAudioConsoleImp game_tencent_rte = SingerDuelGameModule.Companion.soundPool();
                    if (game_tencent_rte != null) {
                        game_tencent_rte.setAudioVolume(audioAvailable);
                    }
                    break;
                }
            }
        }
    };
    
    /**
     * Listener for the SharkBite module: clears resource states on start, sends RTC messages,
     * refreshes members and posts system hints.
     */
    private final SharkBiteGameModuleInnerListener mSharkBiteGameModuleInnerListener = new SharkBiteGameModuleInnerListener() {
        @Override
        public void onGameStarted() {
            mMemberModule.clearResourceStatesByGameStarted();
        }
        
        @Override
        public void onSendRtcMessage(byte[] buffer) {
            // SharkBite payloads use info id 2 in the shared envelope and are sent through the
            // single-instance async path.
            PaletteMsgProto.PaletteBuf.Builder builder = VoiceChatRoomProto.provide(2, buffer);
            if (builder != null) {
                mAudioModule.sendOrUpdateSingleInstanceCustomCmdMsgAsync(1, builder.build().toByteArray());
                VoiceChatRoomProto.recycle(builder);
            }
        }
        
        @Override
        public void onClearedRunAwayUsers() {
            // Members are re-notified when runaway users are cleared or a seat becomes obsolete.
            mMemberModule.forceNotifyMemberChanged();
        }
        
        @Override
        public void onSeatObsoleted() {
            mMemberModule.forceNotifyMemberChanged();
        }
        
        @Override
        public void onSystemAutomateExtractTooth(int event, BaseUserEntity user) {
            // Only event value 2 produces a hint; the message carries type 11 and the user's
            // nickname.
            if (event == 2) {
                Resources resources = mAppContext.getResources();
                sendRoomKeyPointMessage(mConfigurationModule.getRoomId() ,
                        resources.getString(R.string.shark_bite_system_automate_hint_extracted, user.getNickname()),
                        null,
                        11,
                        VoiceChatRoomConfig.provideServerTimeMillis()
                        );
            }
        }
        
        @Override
        public void onSystemAutomateDiagnosticTooth(int caseValue, BaseUserEntity user) {
            if (caseValue == 2) {
                Resources resources = mAppContext.getResources();
                sendRoomKeyPointMessage(mConfigurationModule.getRoomId() ,
                        resources.getString(R.string.shark_bite_system_automate_hint_diagnosed, user.getNickname()),
                        null,
                        11,
                        VoiceChatRoomConfig.provideServerTimeMillis()
                        );
            }
        }
        
        @Override
        public void onSystemAutomateSnatchedCard(int type, BaseUserEntity user, BaseUserEntity user2) {
            if (type == 2) {
                Resources resources = mAppContext.getResources();
                sendRoomKeyPointMessage(mConfigurationModule.getRoomId() ,
                        resources.getString(R.string.shark_bite_system_automate_hint_snatched, user.getNickname()),
                        null,
                        11,
                        VoiceChatRoomConfig.provideServerTimeMillis()
                        );
            }
        }
    };

    /**
     * Returns the last constructed manager, or null after release cleared it.
     */
    public static VoiceChatRoomManager currentNullableInstance() {
        return instance;
    }

    /**
     * Subscription that removes one room subscriber; it counts as unsubscribed once the queue no
     * longer contains the callback.
     */
    private static class RoomSubscriptionImpl extends SubscriptionImpl<VoiceChatRoomManager, VoiceChatRoomModuleSubscriber> {
        private RoomSubscriptionImpl(VoiceChatRoomManager object, VoiceChatRoomModuleSubscriber callback) {
            super(object, callback);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomManager object, VoiceChatRoomModuleSubscriber callback) {
            LinkedBlockingQueue<VoiceChatRoomModuleSubscriber> callbacks = object.mSubscribers;
            // contains and remove use equals, so a subscriber offered twice stays subscribed after
            // one unsubscribe.
            return !callbacks.contains(callback);
        }

        @Override
        protected void unsubscribe(VoiceChatRoomManager object, VoiceChatRoomModuleSubscriber callback) {
            LinkedBlockingQueue<VoiceChatRoomModuleSubscriber> callbacks = object.mSubscribers;
            callbacks.remove(callback);
        }
    }

    private static class VoiceChatRoomSelfManagePermissionSubscriptionImpl extends SubscriptionImpl<VoiceChatRoomManager, VoiceChatRoomSelfManagePermissionSubscriber> {
        private VoiceChatRoomSelfManagePermissionSubscriptionImpl(VoiceChatRoomManager object, VoiceChatRoomSelfManagePermissionSubscriber callback) {
            super(object, callback);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomManager object, VoiceChatRoomSelfManagePermissionSubscriber callback) {
            LinkedBlockingQueue<VoiceChatRoomSelfManagePermissionSubscriber> callbacks = object.mSelfManagePermissionSubscribers;
            return !callbacks.contains(callback);
        }

        @Override
        protected void unsubscribe(VoiceChatRoomManager object, VoiceChatRoomSelfManagePermissionSubscriber callback) {
            LinkedBlockingQueue<VoiceChatRoomSelfManagePermissionSubscriber> callbacks = object.mSelfManagePermissionSubscribers;
            callbacks.remove(callback);
        }
    }

    private static class VoiceChatRoomGameAutoOperatedSubscriptionImpl extends SubscriptionImpl<VoiceChatRoomManager, VoiceChatRoomGameAutoOperatedSubscriber> {
        private VoiceChatRoomGameAutoOperatedSubscriptionImpl(VoiceChatRoomManager object, VoiceChatRoomGameAutoOperatedSubscriber callback) {
            super(object, callback);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomManager object, VoiceChatRoomGameAutoOperatedSubscriber callback) {
            LinkedBlockingQueue<VoiceChatRoomGameAutoOperatedSubscriber> callbacks = object.mGameAutoOperatedSubscribers;
            return !callbacks.contains(callback);
        }

        @Override
        protected void unsubscribe(VoiceChatRoomManager object, VoiceChatRoomGameAutoOperatedSubscriber callback) {
            LinkedBlockingQueue<VoiceChatRoomGameAutoOperatedSubscriber> callbacks = object.mGameAutoOperatedSubscribers;
            callbacks.remove(callback);
        }
    }
    /**
     * Created in the constructor and returned unchanged by getRoomCollectHintModule.
     */
    private final VoiceCollectHintModule mRoomCollectHintModule;
    private final HeadsetStatusBroadcastReceiver mHeadsetStatusBroadcastReceiver;
    private final Ping mPing;
    private Subscription mMemberAudioModuleSubscription;

    /**
     * Field initializers, including every anonymous subscriber, run before this body; they capture
     * this but read module fields only when called.
     */
    public VoiceChatRoomManager(final boolean debug, Context context, final int accountId) {
        // 初始化 RecyclerPool
        VoiceChatRoomProto.initRecyclerPool();
        // The proto recycler pool is created first; release frees it last.
        DEBUG = debug;
        mAppContext = context.getApplicationContext();
        mResources = context.getResources();
        // Starts empty; addReferenceParent fills it.
        mReferenceParent = new LinkedBlockingQueue<>();
        this.mUserId = accountId;
        mAudioModule = new AudioModule("VoiceChat", debug, context);
        mMemberModule = new MemberModule("VoiceChat", accountId);
        mMessageModule = new MessageModule("VoiceChat", context, mMessageModuleUserIdentityProvider);
        mGuessWordGameModule = new GuessWordGameModule("VoiceChat", accountId);
        mGuessSongGameModule = new GuessSongGameModule("VoiceChat", accountId, context);
        // The guess-draw module is given its inner and log subscribers here, so they exist from
        // the start.
        mGuessDrawGameModule = new GuessDrawGameModule(accountId, mGuessDrawInnerSubscriber, mGuessWordDrawBranchLogSubscriber);
        mRoomCollectHintModule = new VoiceCollectHintModule();
        mLogModule = VoiceChatRoomLogModule.createInstance(context, accountId);
        mGiftModule = new GiftModule();
        // The message generator is given the message-module subscriber built in the field
        // initializers.
        mMessageGenerator = new IMMessageGenerator(mMessageModuleSubscriber);
        mHeadsetStatusBroadcastReceiver = new HeadsetStatusBroadcastReceiver(mHeadsetStatusBroadcastListener);
        mConfigurationModule = new ConfigurationModule(accountId);
        mTreasureBoxManager = new TreasureBoxManager();
        mPing = new Ping(mPingCallback);
        mRoomStatisticsModule = new RoomStatisticsModule();
        mPraiseModule = new PraiseModule(accountId);
        mGameBoxModule = new GameBoxModule();
        mGuessDrawPaintingModule = new GuessDrawPaintingModule(DEBUG);
        mMemberAudioModule = new MemberAudioModule();
        // The member-audio subscription is the only one taken in the constructor; release undoes
        // it.
        mMemberAudioModuleSubscription = mMemberAudioModule.subscribe(mMemberAudioModuleSubscriber);
        // Publishing happens last, after every module is constructed.
        instance = this;
    }

    /**
     * Null is ignored, and an object already held is not added again, because the identity check
     * below comes first.
     */
    public void addReferenceParent(Object referenceParent) {
        if (referenceParent == null)
            return;
        // hasReferenceParent also prunes cleared references.
        if (hasReferenceParent(referenceParent))
            return;
        mReferenceParent.offer(new WeakReference<Object>(referenceParent));
    }

    /**
     * Removes the given parent and every cleared reference, returning true when some other live
     * parent remains.
     */
    public boolean removeReferenceParent(Object of) {
        if (of == null) {
            return false;
        }
        WeakReference<Object> cachedObjectWeakRef;
        Object cachedObject;
        boolean found = false;
        // Example: queue holds A, B and a cleared ref; removing A drops A and the cleared ref, B
        // is live so found becomes true.
        for (Iterator<WeakReference<Object>> iterator = mReferenceParent.iterator();
             iterator.hasNext(); ) {
            cachedObjectWeakRef = iterator.next();
            if (cachedObjectWeakRef == null) {
                iterator.remove();
                continue;
            }
            cachedObject = cachedObjectWeakRef.get();
            if (cachedObject == null) {
                iterator.remove();
                continue;
            } else if (cachedObject == of) {
                // The matching entry is removed and does not count toward found.
                iterator.remove();
                continue;
            } else
                found = true;
        }
        // False when of was the only live parent or the queue held none.
        return found;
    }

    /**
     * Returns true on the first live parent, pruning cleared references it meets before that.
     */
    private boolean hasAnyReferenceParent() {
        WeakReference<Object> cachedObjectWeakRef;
        Object cachedObject;
        for (Iterator<WeakReference<Object>> iterator = mReferenceParent.iterator(); iterator.hasNext(); ) {
            cachedObjectWeakRef = iterator.next();
            if (cachedObjectWeakRef == null) {
                iterator.remove();
                continue;
            }
            cachedObject = cachedObjectWeakRef.get();
            // Stops at the first live entry, leaving later cleared references in place.
            if (cachedObject != null)
                return true;

            iterator.remove();
        }
        return false;
    }

    /**
     * Identity check; live non-matching entries are kept and cleared ones are removed along the
     * way.
     */
    private boolean hasReferenceParent(Object of) {
        if (of == null) {
            return false;
        }
        WeakReference<Object> cachedObjectWeakRef;
        Object cachedObject;
        for (Iterator<WeakReference<Object>> iterator = mReferenceParent.iterator(); iterator.hasNext(); ) {
            cachedObjectWeakRef = iterator.next();
            if (cachedObjectWeakRef == null) {
                iterator.remove();
                continue;
            }
            cachedObject = cachedObjectWeakRef.get();
            // A live entry that is not of is skipped without removal.
            if (cachedObject != null)
                if (cachedObject == of)
                    return true;
                else
                    continue;

            iterator.remove();
        }
        return false;
    }

    /**
     * A new ConsoleImpl wrapping this manager is created on every call.
     */
    public VoiceChatRoomConsole provideConsole() {
        return new ConsoleImpl(DEBUG, this);
    }

    /**
     * Exposes the shared configuration module.
     */
    public ConfigurationModule getConfigurationManager() {
        return mConfigurationModule;
    }

    /**
     * Needs mConfig to be set; a missing guess-draw config returns false.
     */
    public boolean provideIsShowCarInGuessDrawPlaying() {
        GuessDrawGameConfigEntity guessDrawGameConfig = mConfig.getGuessDrawGameConfig();
        return guessDrawGameConfig != null ? guessDrawGameConfig.isDisplayCar() : false;
    }

    public boolean isCurrentUserForbiddenMic(int userId) {
        return mMemberModule.isCurrentUserForbiddenMic(userId);
    }

    /**
     * True only for normal seats; exclusive seats are checked separately.
     */
    public boolean isCurrentUserMembers(int userId) {
        VoiceChatRoomMemberEntity member = mMemberModule.provideMemberByUserId(userId);
        return member != null;
    }

    public boolean isCurrentExclusiveSeatMember(int userId) {
        VoiceChatRoomMemberEntity member = mMemberModule.provideExclusiveByUserId(userId);
        return member != null;
    }

    /**
     * True when the user sits in a normal or an exclusive seat.
     */
    public boolean isCurrentMemberOrExclusive(int userId) {
        return isCurrentUserMembers(userId) || isCurrentExclusiveSeatMember(userId);
    }

    public String provideRoomId() {
        return mConfigurationModule.getRoomId();
    }

    public void addToVoiceBlacklist(int userId) {
        mAudioModule.addToBlacklist(userId);
    }

    public void removeFromBlacklist(int userId) {
        mAudioModule.removeFromBlacklist(userId);
    }

    /**
     * Mute status comes from the member module's audio blacklist.
     */
    public boolean isCurrentUserMute(int userId) {
        return mMemberModule.isInAudioBlacklist(userId);
    }

    /**
     * Sends in the current room through the private variant.
     */
    public void sendMemberChangedMessage(int updateType, VoiceChatRoomMemberEntity[] members, VoiceChatRoomMemberEntity[] exclusives,
                                         int seatApplyNum, long lastUpdateTime, int memberNum, long watchUserUpdateTime, long seq,
                                         List<Integer> lockSeats, long lockSeatUpdateTime, long exclusiveSeatUpdateTime, String seatMode, long autoStartTime) {
        sendMemberChangedChangedMessage(mConfigurationModule.getRoomId(), updateType, members, exclusives, seatApplyNum, lastUpdateTime, memberNum,
                watchUserUpdateTime, seq, lockSeats, lockSeatUpdateTime, exclusiveSeatUpdateTime, seatMode, autoStartTime);
    }

    public void sendRemoveMicByOwner(int userId, int seatIndex, long sequence) {
        sendRemoveMicByOwner(mConfigurationModule.getRoomId(), userId, seatIndex, sequence);
    }

    /**
     * The blacklist is read before it is cleared, so each former entry can be removed from the
     * audio module and unflagged.
     */
    public void clearMuteMember() {
        int[] memberBlacklist = mMemberModule.provideMemberBlacklist();
        mMemberModule.clearBlacklistMemberIds();
        if (!CollectionUtils.isEmpty(memberBlacklist)) {
            for (int blacklistUser : memberBlacklist) {
                mAudioModule.removeFromBlacklist(blacklistUser);
                mMemberModule.updateUserBlacklistStatus(blacklistUser, false);
            }
        }
    }

    /**
     * Needs a non-null entity whose local file exists and is readable.
     */
    public boolean singMixMusic(CompereBGSEntity compereBGSEntity) {
        if (compereBGSEntity == null ||
                compereBGSEntity.localFile.exists() == false ||
                compereBGSEntity.localFile.canRead() == false) {
            return false;
        }
        // Background sound plays only in Chat mode; other modes return false.
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayMode = provideConsole().room().provideRoomPlayMode();
        if (roomPlayMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
            return false;
        }

        return getAudioModule().playBGS(compereBGSEntity);
    }

    public void recordRoomCompereBGSCategoryClicked(CompereBGSCategoryEntity compereBGSCategoryEntity) {
        getAudioModule().recordRoomCompereBGSCategoryClicked(compereBGSCategoryEntity);
    }

    /**
     * Releases regardless of reference parents.
     */
    public void mandatoryReleaseManager() {
        release(true, null);
    }

    /**
     * @param workerLooper 通道的工作线程
     */
    public void init(Looper workerLooper, final int streamType, final int clientRole, boolean preEnable,
                     int rovingChannelIndex, final InitialCallback callback) {
        // The looper is stored first because the audio and message modules, and later game
        // modules, run on it.
        mWorkerLooper = workerLooper;
        mAudioModule.init(mAppContext, mWorkerLooper, mUserId, streamType, clientRole, preEnable, rovingChannelIndex, new AudioModule.InitialListener() {
            @Override
            public void onInitialSucceed() {
                // A repeated init is treated as success, so the callback still gets a console.
                processInitialSucceed(callback);
            }

            @Override
            public void onInitialRepeat() {
                processInitialSucceed(callback);
            }

            @Override
            public void onInitialFailed() {
                processInitialFailed(callback);
            }

            @Override
            public void onReleased() {
            }
        });
        // Log, headset receiver and message module are started right after audio init is
        // requested, without waiting for its result.
        if (mLogModule != null) {
            mLogModule.init();
        }
        if (mAppContext != null) {
            mHeadsetStatusBroadcastReceiver.register(mAppContext);
        }
        mMessageModule.init(mWorkerLooper);
    }

    MessageModule getMessageModule() {
        return mMessageModule;
    }

    AudioModule getAudioModule() {
        return mAudioModule;
    }

    GuessWordGameModule getGuessWordGameModule() {
        return mGuessWordGameModule;
    }

    public GuessDrawGameModule getGuessDrawGameModule() {
        return mGuessDrawGameModule;
    }

    GuessSongGameModule getGuessSongGameModule() {
        return mGuessSongGameModule;
    }

    public SingerDuelGameModule getSingerDuelGameModule() {
        return mSingerDuelGameModule;
    }

    public SharkBiteGameModule getSharkBiteGameModule() {
        return mSharkBiteGameModule;
    }

    MemberModule getMemberModule() {
        return mMemberModule;
    }

    public VoiceCollectHintModule getRoomCollectHintModule() {
        return mRoomCollectHintModule;
    }

    public RoomActivityManager getRoomActivityManager() {
        return mRoomActivityManager;
    }

    public TreasureBoxManager getTreasureBoxManager() {
        return mTreasureBoxManager;
    }

    public GiftModule getGiftModule() {
        return mGiftModule;
    }

    public PraiseModule getPraiseModule() {
        return mPraiseModule;
    }

    public GameBoxModule getGameBoxModule() {
        return mGameBoxModule;
    }

    public GuessDrawPaintingModule getGuessDrawPaintingModule() {
        return mGuessDrawPaintingModule;
    }

    /**
     * Intercepting also adds a mute interceptor to audio; clearing it removes that interceptor.
     */
    void intercept(boolean intercept) {
        isIntercepting = intercept;
        if (intercept) {
            mAudioModule.addMuteInterceptor();
        } else {
            mAudioModule.removeMuteInterceptor();
        }
    }

    Subscription subscribeRoom(final VoiceChatRoomModuleSubscriber subscriber) {
        if (subscriber != null) {
            // The new subscriber gets the screen record state and, if the local user is a manager,
            // the admin state right away.
            mSubscribers.offer(subscriber);
            subscriber.onScreenRecordSwitchStatusChanged(mConfig != null && mConfig.isScreencapSwitchOn());
            // 当前账号是管理员时，立即通知新的订阅者
            boolean admin = mConfigurationModule.getIdentity(mUserId) == RoomConfig.RoleEnum.MANAGER;
            if (admin) {
                subscriber.onSelfAdminStatusChanged(true, false, true);
            }
        }
        // A subscription object is returned even for null.
        return new RoomSubscriptionImpl(this, subscriber);
    }

    Subscription subscribeSelfManagePermission(final VoiceChatRoomSelfManagePermissionSubscriber subscriber) {
        if (subscriber != null) {
            boolean roomHolder = mConfigurationModule.isRoomOwner(mUserId);
            boolean admin = false;
            if (!roomHolder) {
                admin = mConfigurationModule.isAdmin(mUserId);
            }
            // The subscriber gets current owner and admin flags before it is queued; owners are
            // not checked for admin.
            subscriber.onSelfManagePermissionChanged(roomHolder, admin);
            mSelfManagePermissionSubscribers.offer(subscriber);
        }
        return new VoiceChatRoomSelfManagePermissionSubscriptionImpl(this, subscriber);
    }

    /**
     * Game auto-operated subscribers get no initial call.
     */
    Subscription subscribeGameAutoOperated(final VoiceChatRoomGameAutoOperatedSubscriber subscriber) {
        if (subscriber != null) {
            mGameAutoOperatedSubscribers.offer(subscriber);
        }
        return new VoiceChatRoomGameAutoOperatedSubscriptionImpl(this, subscriber);
    }

    /**
     * Callback for init: success delivers a console, failure follows a full release.
     */
    public interface InitialCallback {
        void onInitialFailed();

        void onInitialSucceed(VoiceChatRoomConsole console);
    }

    /**
     * Preview keeps the user out of the room while showing it; setInfo gets true for preview.
     */
    void previewRoom(VoiceChatRoomEntity mustBeRoomInfo, VoiceChatRoomConfigEntity roomConfig) {
        if (mustBeRoomInfo != null && roomConfig != null) {
            // The quit message is built from the old room before setInfo replaces it.
            RoomQuitMessage quitMessage = this.mMessageGenerator.generateRoomQuitMessage(this.mConfigurationModule);
            String oldRoomId = this.mConfigurationModule.getRoomId();
            // When setInfo rejects the room, nothing is changed, mConfig included.
            if (this.mConfigurationModule.setInfo(mustBeRoomInfo, true, null)) {
                this.mConfig = roomConfig;
                // Same room refreshes modules in place; a new room initializes them and stops
                // ping.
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
                    // IM is joined only for open rooms.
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
                    // Preview turns room logging off.
                    this.mLogModule.configRoom(null, null, false);
                    this.mPing.stop();
                }
                // Gift queue, game box and recognition are set for both branches.
                this.mGiftModule.init(roomConfig.getGiftQueueNum());
                this.mGameBoxModule.onReceivedGameBoxState(mustBeRoomInfo.getGameBox(), mustBeRoomInfo.getRoomId());
                // Recognition never ignores the microphone status in preview.
                this.mAudioModule.setRecognitionIgnoreMicrophoneStatus(false);
            }
        }
    }

    /**
     * Returns false when either argument is null or setInfo rejects the room; otherwise true.
     */
    boolean joinRoom(VoiceChatRoomEntity mustBeRoomInfo, VoiceChatRoomConfigEntity roomConfig) {
        if (mustBeRoomInfo == null || roomConfig == null) {
            return false;
        }
        String oldRoomId = this.mConfigurationModule.getRoomId();
        // The quit message comes from the room being left.
        RoomQuitMessage quitMessage = this.mMessageGenerator.generateRoomQuitMessage(this.mConfigurationModule);
        if (!this.mConfigurationModule.setInfo(mustBeRoomInfo, false, null)) {
            return false;
        }
        this.mConfig = roomConfig;
        // The per-mode config is applied before audio and game modules are set up.
        initRoomConfig(mustBeRoomInfo.getPlayMode());
        // Subscribers get the screen record setting of the new config.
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
        // Room id comparison decides between refresh and full init.
        boolean isRoomChanged = !TextUtils.equals(oldRoomId, roomId);
        this.mAudioModule.configuration(roomConfig.hasLogEnable(), roomConfig.getChatRoomTrtcConfig(), roomConfig.getChatRoomAsrConfig(), mustBeRoomInfo.getChatRoomRtmpConfig());
        this.mAudioModule.refresh(false, roomId, roomCode, mustBeRoomInfo.getTrtcRoomId(), mustBeRoomInfo.getPullType(), mustBeRoomInfo.getUrlOfPullStream(), this.mConfigurationModule.getAsrCustomizationId(), mustBeRoomInfo.isEnableAsrResultLog(), provideBgmSwitch(mustBeRoomInfo.getPlayMode()));
        // ASR answering in GuessSong lets recognition ignore the microphone status.
        if (mustBeRoomInfo.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            GuessSongGameConfigEntity mGuessSongGameConfigEntity = this.mConfig.getGuessSongGameConfig();
            this.mAudioModule.setRecognitionIgnoreMicrophoneStatus(mGuessSongGameConfigEntity != null && mGuessSongGameConfigEntity.isAnswerByAsrEnabled());
        } else {
            this.mAudioModule.setRecognitionIgnoreMicrophoneStatus(false);
        }
        // Same room: modules refresh in place and IM is rejoined with first-sync state reset.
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
            this.hasDoneFirstSync = false;
            this.firstSyncFinishedTimeMillis = 0;
            this.mMessageModule.join(roomId, groupId, false, quitMessage, false);
        } else {
            // New room: members and games are initialized, IM is joined, logging configured and
            // ping started.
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
            if (urlOfPullStreamHost != null) {
                // Ping runs only when the pull-stream host is known.
                this.mPing.start(10000, -1, 0, 0, "", urlOfPullStreamHost);
            }
        }
        // Activity, gift, statistics, treasure box and game box are reset for every join.
        this.mRoomActivityManager.init(mustBeRoomInfo.getRoomId());
        this.mGiftModule.init(roomConfig.getGiftQueueNum());
        this.mRoomStatisticsModule.reset(this.mUserId, provideRoomId(), RoomConfig.RoomTypeEnum.VoiceChat.type);
        this.mTreasureBoxManager.init(mustBeRoomInfo.getTreasure(), mustBeRoomInfo.getTreasureNum(), mustBeRoomInfo.getTreasureVersion(), mustBeRoomInfo.getRoomCode());
        this.mGameBoxModule.onReceivedGameBoxState(mustBeRoomInfo.getGameBox(), roomId);
        // Painting exists only in GuessDraw rooms.
        if (mustBeRoomInfo.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            this.mGuessDrawPaintingModule.init(this.mAppContext);
        } else {
            this.mGuessDrawPaintingModule.release();
        }
        return true;
    }

    /**
     * The stored RTC config is updated when present, and the audio module always gets the update.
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
     * Returns true only when the destination room id equals the previous one; false on null input,
     * a rejected setInfo or a new room.
     */
    boolean switchRoom(VoiceChatRoomEntity destRoomInfo, VoiceChatRoomConfigEntity destRoomConfig) {
        if (destRoomInfo == null) {
            return false;
        }
        String prevRoomId = this.mConfigurationModule.getRoomId();
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum prevPlayMode = this.mConfigurationModule.getRoomPlayMode();
        RoomQuitMessage roomQuitMessage = this.mMessageGenerator.generateRoomQuitMessage(this.mConfigurationModule);
        // Rejected info leaves everything as it was.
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
        // First-sync state is reset and IM rejoined before module setup.
        this.hasDoneFirstSync = false;
        this.firstSyncFinishedTimeMillis = 0;
        this.mMessageModule.join(roomId, groupId, false, roomQuitMessage, false);
        // New room id: modules are initialized; same id: refreshed and the gift module reset.
        if (!TextUtils.equals(prevRoomId, roomId)) {
            this.mMemberModule.init(destRoomInfo, this.mConfigurationModule.provideCurrentSeatCount(), false);
            this.mGuessWordGameModule.init(this.mWorkerLooper, destRoomInfo);
            this.mGuessSongGameModule.init(this.mWorkerLooper, destRoomInfo, this.mUserId);
            this.mGuessDrawGameModule.init(this.mWorkerLooper, destRoomInfo);
            initGameModule(destRoomInfo.getPlayMode(), destRoomInfo);
            // Gift queue size falls back to 0 without a config.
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
            this.mGiftModule.reset();
            isSameRoom = true;
        }
        this.mRoomActivityManager.init(roomId);
        this.mTreasureBoxManager.init(destRoomInfo.getTreasure(), destRoomInfo.getTreasureNum(), destRoomInfo.getTreasureVersion(), destRoomInfo.getRoomCode());
        this.mLogModule.switchRoom(roomId, destRoomInfo.getPullTaskId());
        // As in joinRoom, ping targets the pull-stream host and is skipped when the host is null.
        String urlOfPullStreamHost = destRoomInfo.getUrlOfPullStreamHost();
        if (urlOfPullStreamHost != null) {
            this.mPing.start(10000, -1, 0, 0, "", urlOfPullStreamHost);
        }
        this.mRoomStatisticsModule.reset(this.mUserId, roomId, RoomConfig.RoomTypeEnum.VoiceChat.type);
        this.mGameBoxModule.onReceivedGameBoxState(destRoomInfo.getGameBox(), roomId);
        // Painting is initialized only when entering GuessDraw from another mode.
        if (destRoomInfo.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            if (prevPlayMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                this.mGuessDrawPaintingModule.init(this.mAppContext);
            }
        } else {
            this.mGuessDrawPaintingModule.release();
        }
        return isSameRoom;
    }

    /**
     * Only the current instance consults reference parents; for another instance the teardown
     * always runs.
     */
    public void release(boolean isChatTabActive, Object reference) {
        // The current instance stays alive while other references to it remain.
        boolean stillReferenced = false;
        // Class lock keeps instance changes and reference checks together.
        synchronized (VoiceChatRoomManager.class) {
            if (instance == this) {
                // A null or last reference clears instance.
                if (removeReferenceParent(reference)) {
                    stillReferenced = true;
                } else {
                    instance = null;
                }
            }
        }
        // A remaining reference skips release unless the chat tab is active.
        if (stillReferenced && !isChatTabActive) {
            return;
        }
        try {
            // Every step sits in one try, so an exception stops later steps and is only logged.
            this.mWorkerLooper = null;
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
            Subscription songSubscription = this.mSongModuleSubscription;
            this.mSongModuleSubscription = null;
            if (songSubscription != null) {
                songSubscription.unsubscribe();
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
            // The quit message is built from the current config before it is reset.
            this.mMessageModule.release(this.mMessageGenerator.generateRoomQuitMessage(this.mConfigurationModule));
            this.mMemberModule.release();
            // Game modules are released before audio leaves the room.
            releaseGameModule();
            this.mAudioModule.leaveRoom();
            this.mAudioModule.release();
            this.mConfigurationModule.reset();
            this.mLogModule.release();
            this.mGiftModule.release();
            // The log module instance is released after its own release.
            VoiceChatRoomLogModule.releaseInstance(this.mLogModule);
            this.mPing.stop();
            LangManager.instance().releasePinyinFormatter();
            this.isPinyinEnabled = false;
            this.mHeadsetStatusBroadcastReceiver.unregister();
            this.mTreasureBoxManager.release();
            this.mRoomActivityManager.release();
            this.mGameBoxModule.release();
            this.mGuessDrawPaintingModule.release();
            this.mMemberAudioModule.release();
            // Freed last because message building used it.
            VoiceChatRoomProto.releaseRecyclerPool();
        } catch (Exception e) {
            LogUtil.d("voiceChatRoomRelease" + e.getMessage());
        }
    }


    /**
     * Gaming is judged per mode.
     */
    boolean isGaming() {
        boolean isGaming = false;
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = mConfigurationModule.getRoomPlayMode();
        if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
            isGaming = mGuessWordGameModule.isGaming();
        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            isGaming = mGuessSongGameModule.isGaming();
        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            // GuessDraw counts as gaming only in the "playing" stage.
            isGaming = mGuessDrawGameModule.provideGameStage().equals("playing");
        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            // SingerDuel process 0 means not gaming.
            if (mSingerDuelGameModule != null && mSingerDuelGameModule.provideCurrentGameProcess() != 0) {
                isGaming = true;
            }
        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            // SharkBite process 1 means not gaming.
            if (mSharkBiteGameModule != null && mSharkBiteGameModule.provideGameProcess() != 1) {
                isGaming = true;
            }
        }

        return isGaming;
    }

    /**
     * Only card games return users; others return null.
     */
    List<VoiceChatRoomMemberEntity> provideGameLeavedUsers() {
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = mConfigurationModule.getRoomPlayMode();
        if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            return mSingerDuelGameModule != null ? mSingerDuelGameModule.provideLeavedUsers() : null;
        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            return mSharkBiteGameModule != null ? mSharkBiteGameModule.provideLeavedUsers() : null;
        } else {
            return null;
        }
    }

    List<VoiceChatRoomMemberEntity> provideGameObsoletedUsers() {
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = mConfigurationModule.getRoomPlayMode();
        if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            return mSingerDuelGameModule != null ? mSingerDuelGameModule.provideObsoletedUsers() : null;
        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            return mSharkBiteGameModule != null ? mSharkBiteGameModule.provideObsoleteUsers() : null;
        } else {
            return null;
        }
    }

    List<VoiceChatRoomMemberEntity> provideGameRunAwayUsers() {
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = mConfigurationModule.getRoomPlayMode();
        if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            return mSingerDuelGameModule != null ? mSingerDuelGameModule.provideEscapedUsers() : null;
        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            return mSharkBiteGameModule != null ? mSharkBiteGameModule.provideEscapedUsers() : null;
        } else {
            return null;
        }
    }

    VoiceChatRoomConfigEntity provideConfig() {
        return mConfig;
    }

    /**
     * -1 until the first sync finished.
     */
    long provideFirstSyncFinishTimeMillis() {
        return hasDoneFirstSync ? firstSyncFinishedTimeMillis : -1L;
    }


    /**
     * Group messages are sent only for the current room.
     */
    void sendGroupChatMessage(String roomId, CharSequence content, List<AtUserEntity> atUserList, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            BaseUserEntity sender = BaseUserConfig.ins().newUserEntity();
            // Chat role is derived from seat and mode via provideChatRole.
            int ChatRole = provideChatRole(roomId, sender.getUserId());
            UserExtraEntity.Builder extraEntityBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
            if (extraEntityBuilder != null) {
                extraEntityBuilder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
            }
            int chatFamilyId = mConfigurationModule.provideFamilyId();
            // Family id and extras are attached; a null builder gives null extras.
            MemberChatMessage message = mMessageGenerator.generateGroupChatMessage(roomId, chatFamilyId, content, atUserList, seq, sender, ChatRole, extraEntityBuilder == null ? null : extraEntityBuilder.build());
            mMessageModule.sendWithTransferSelf(message);
        }
    }

    //猜歌时强制文字回答
    void sendGuessSongForceTextAnswerGroupChatMessage(String roomId, CharSequence content, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            BaseUserEntity sender = BaseUserConfig.ins().newUserEntity();
            int ChatRole = provideChatRole(roomId, sender.getUserId());
            UserExtraEntity.Builder extraEntityBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
            if (extraEntityBuilder != null) {
                extraEntityBuilder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
            }
            int chatFamilyId = mConfigurationModule.provideFamilyId();
            MemberChatMessage message = mMessageGenerator.generateGroupChatMessage(roomId, chatFamilyId, content, null, seq, sender, ChatRole, extraEntityBuilder == null ? null : extraEntityBuilder.build());
            // Text answer time -1 marks a forced text answer.
            message.setTextAnswerTime(-1L);
            mMessageModule.sendWithTransferSelf(message);
        }
    }

    /**
     * Empty content is ignored.
     */
    void sendLocalSystemMessage(CharSequence content, List<AtUserEntity> atUserList, long seq, boolean isActivePull) {
        if (content == null || content.length() <= 0) {
            return;
        }
        UserExtraEntity.Builder extraEntityBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
        extraEntityBuilder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
        mMessageModule.sendWithoutGroupMessage(mMessageGenerator.generateSystemGroupChatMessage(mConfigurationModule.getRoomId(), content, atUserList, seq, extraEntityBuilder.build()), isActivePull, false);
    }

    void sendStickerChatMessage(int categoryId, TextureInfo textureInfo, long seq) {
        BaseUserEntity sender = BaseUserConfig.ins().newUserEntity();
        int ChatRole = provideChatRole(mConfigurationModule.getRoomId(), sender.getUserId());
        UserExtraEntity.Builder extraEntityBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
        if (extraEntityBuilder != null) {
            extraEntityBuilder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
        }
        int chatFamilyId = mConfigurationModule.provideFamilyId();
        mMessageModule.sendWithTransferSelf(mMessageGenerator.generateStickerChatMessage(mConfigurationModule.getRoomId(), chatFamilyId, categoryId, textureInfo, seq, sender, ChatRole, extraEntityBuilder == null ? null : extraEntityBuilder.build()));
    }

    /**
     * Sent only for the current room.
     */
    void sendPrepareStatusChangedMessage(String roomId, boolean isPrepared, long memberUpdateTime, long autoStartTime, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generatePrepareStatusChangedMessage(seq, roomId, isPrepared, memberUpdateTime, autoStartTime));
        }
    }

    // 进入房间的系统消息
    void sendEnterRoomMessage(String roomId, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateEnterRoomMessage(seq, roomId));
        }
    }

    /**
     * seatMode is accepted but not passed to the generator.
     */
    void sendMemberChangedChangedMessage(String roomId, int updateType, VoiceChatRoomMemberEntity[] members, VoiceChatRoomMemberEntity[] exclusives, int seatApplyNum, long lastUpdateTime, int memberNum, long watchUserUpdateTime, long seq, List<Integer> lockSeats, long lockSeatUpdateTime, long exclusiveSeatUpdateTime, String seatMode, long autoStartTime) {
        // seatMode is dropped.
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateMemberChangedMessage(seq, roomId, updateType, members, exclusives, seatApplyNum, lastUpdateTime, memberNum, watchUserUpdateTime, lockSeats, lockSeatUpdateTime, exclusiveSeatUpdateTime, autoStartTime));
        }
    }

    //发送本地群消息
    void sendLocalGroupChatSystemMessage(String roomId, CharSequence content, long seq, int messageType) {
        // Empty content or another room is ignored.
        if (content == null || content.length() <= 0) {
            return;
        }
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        // Posted with both flags false.
        mMessageModule.sendWithoutGroupMessage(mMessageGenerator.generateLocalGroupChatSystemMessage(roomId, content, seq, messageType), false, false);
    }

    void sendMicrophoneStatusChangedMessage(String roomId, boolean isClosed, int voiceMode, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateMicrophoneStatusChangedMessage(roomId, isClosed, voiceMode, seq));
        }
    }

    /**
     * Family entities are built from familyId.
     */
    void sendRoomSeatApplyMessageMessage(String roomId, int familyId, long applyTime, int seatApplyNum, String team, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            FamilyNameplateGroupEntity chatFamilyEntity = BaseUserConfig.ins().buildChatFamilyEntity(familyId);
            GroupRoleEntity chatFamilyRoleEntity = BaseUserConfig.ins().buildChatFamilyRoleEntity(familyId);
            UserExtraEntity.Builder extraEntityBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
            if (extraEntityBuilder != null) {
                extraEntityBuilder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
            }
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateVoiceChatRoomSeatApplyMessage(roomId, applyTime, seatApplyNum, team, chatFamilyEntity, chatFamilyRoleEntity, extraEntityBuilder == null ? null : extraEntityBuilder.build(), seq));
        }
    }

    /**
     * 取消上麦申请消息
     */
    public void sendRoomCancelSeatApplyMessageMessage(String roomId, long applyTime, int seatApplyNum, int canceledUserId, long seq) {
        // Cancels apply for the current room.
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateVoiceChatRoomCancelSeatApplyMessage(roomId, applyTime, seatApplyNum, canceledUserId, seq));
        }
    }

    /**
     * Sent without transfer to self.
     */
    void sendRoomSeatAgreeApplyForIOSMessage(String roomId, int userId, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithoutTransferSelf(mMessageGenerator.generateVoiceChatRoomSeatAgreeApplyForIOSMessage(roomId, userId, seq));
        }
    }

    void sendRemoveMicByOwner(String roomId, int userId, int seatIndex, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateVoiceChatRoomRemoveMicByOwnerMessage(roomId, userId, seatIndex, seq));
        }

    }

    /**
     * Built as type 1 from the local user.
     */
    void sendLocalSystemNoticeMessage(String roomId, String content, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            BaseUserEntity sender = BaseUserConfig.ins().newUserEntity();
            MemberChatMessage message = new MemberChatMessage.Builder(roomId, null, RoomConfig.RoomTypeEnum.VoiceChat.type, seq, content, 1).setSender(sender).build();
            mMessageModule.sendWithoutGroupMessage(message, false, false);
        }
    }

    /**
     * Uses the given sender.
     */
    void sendRoomWithoutChatMicStateMessage(String roomId, BaseUserEntity sender, String content, long seq) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            MemberChatMessage message = new MemberChatMessage.Builder(roomId, null, RoomConfig.RoomTypeEnum.VoiceChat.type, seq, content, 1).setSender(sender).build();
            mMessageModule.sendWithoutGroupMessage(message, false, false);
        }
    }

    /**
     * Fields copied from the puzzle entity.
     */
    void sendRoomWithoutChatMicStateMessage(String roomId, PuzzleMessageEntity puzzleMessageEntity) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            VoiceChatRoomPuzzleAnswerMessage.Builder answerMessage = new VoiceChatRoomPuzzleAnswerMessage.Builder();
            answerMessage.setRank(puzzleMessageEntity.getRank());
            answerMessage.setContent(puzzleMessageEntity.getContent());
            answerMessage.setRecordId(puzzleMessageEntity.getRecordId());
            answerMessage.setIsWinner(puzzleMessageEntity.getIsWinner());
            answerMessage.setIsContain(puzzleMessageEntity.getIsContain());
            answerMessage.setAnswerTime(puzzleMessageEntity.getAnswerTime());
            answerMessage.setWinnerUser(puzzleMessageEntity.getWinnerUser());
            answerMessage.setAnswerNum(puzzleMessageEntity.getAnswerNum());
            answerMessage.setSender(BaseUserConfig.ins().newUserEntity());
            answerMessage.setRoomId(mConfigurationModule.getRoomId());
            answerMessage.setRoomCode(mConfigurationModule.getRoomCode());
            answerMessage.setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type);
            // Timestamped with local-derived server time.
            answerMessage.setSendTime(TimeFormat.getServerTimeMillisByLocal());
            mMessageModule.sendWithTransferSelf(answerMessage.build());
        }
    }

    /**
     * Sent without transfer to self, then applied locally.
     */
    void sendRoomSongStyleChangedMessage(String roomId, GuessSongStyleChooseEntity style) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            GuessSongRoomStyleChangedMessage message = new GuessSongRoomStyleChangedMessage.Builder(style).setSender(BaseUserConfig.ins().newUserEntity()).setRoomId(mConfigurationModule.getRoomId()).setRoomCode(mConfigurationModule.getRoomCode()).setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
            mMessageModule.sendWithoutTransferSelf(message);
            // The local apply gets the style in the second argument.
            mGuessSongGameModule.onReceivedGuessSongStyleChanged(null, style);
        }
    }

    //答对了直接发给自己
    void sendRoomSongAnswerCorrectMessage(String roomId, String playId, int subjectId, String answerId, int seatNo, long textAnswerTime, JSONArray textAnswerContent, boolean isPinyin, MultiLanguageString answer) {
        // Current room only.
        if (mConfigurationModule.isSameRoom(roomId)) {
            GuessSongRoomAnswerMessage message = new GuessSongRoomAnswerMessage.Builder(playId, subjectId, answerId, seatNo, textAnswerTime, textAnswerContent, isPinyin, answer).setSender(BaseUserConfig.ins().newUserEntity()).setRoomId(mConfigurationModule.getRoomId()).setRoomCode(mConfigurationModule.getRoomCode()).setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type).setSendTime(TimeFormat.getServerTimeMillisByLocal()).build();
            mMessageModule.sendWithTransferSelf(message);
        }
    }

    /**
     * playId and subjectId are accepted but not forwarded; only the answerer, answer time, pinyin
     * flag and answer content reach the message, stamped with server time.
     */
    void sendGuessSongChatAnswerPreNotifyMessage(String roomId, String playId, int subjectId, int answererId, long textAnswerTime, int isPinyin, JSONArray textAnswerContent) {
        // Current room only.
        if (mConfigurationModule.isSameRoom(roomId)) {
            GuessSongChatAnswerPreNotifyMessage message = mMessageGenerator.generateGuessSongChatAnswerPreNotifyMessage(roomId, answererId, textAnswerTime, isPinyin, textAnswerContent, VoiceChatRoomConfig.provideServerTimeMillis());
            mMessageModule.sendWithTransferSelf(message);
        }
    }

    /**
     * 猜歌宝申请上公屏消息
     */
    void sendRoomSeatApplyGuessSongMessageMessage(String roomId, int familyId, long applyTime, int seatApplyNum, String team, boolean remind, long seq) {
        // Remind flag included.
        if (mConfigurationModule.isSameRoom(roomId)) {
            FamilyNameplateGroupEntity chatFamilyEntity = BaseUserConfig.ins().buildChatFamilyEntity(familyId);
            GroupRoleEntity chatFamilyRoleEntity = BaseUserConfig.ins().buildChatFamilyRoleEntity(familyId);
            UserExtraEntity.Builder extraEntityBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
            if (extraEntityBuilder != null) {
                extraEntityBuilder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
            }
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateVoiceGuessSongSeatApplyMessage(roomId, applyTime, seatApplyNum, team, remind, chatFamilyEntity, chatFamilyRoleEntity, extraEntityBuilder == null ? null : extraEntityBuilder.build(), seq));
        }
    }

    /**
     * 猜歌宝跳过消息
     */
    void sendRoomSongSubjectSkippedMessage(String roomId, String playId, int subjectId, int skipNum, long lastSkipTime) {
        // Stamped with server time.
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateVoiceGuessSongSubjectSkipMessage(roomId, playId, subjectId, skipNum, lastSkipTime, VoiceChatRoomConfig.provideServerTimeMillis()));
        }
    }

    /**
     * 邀请提示消息
     */
    void sendInviteHintMessage(String roomId, long seq) {
        // Current room only.
        if (mConfigurationModule.isSameRoom(roomId)) {
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateInviteHintMessage(seq, roomId));
        }
    }

    /**
     * The chat role comes from the given user entity, not from the local user, so sender
     * must be non-null.
     */
    void sendWorkLikeMessage(String roomId, String playId, int seatNo, int round, int familyId, long seq, BaseUserEntity sender) {
        // Sender must be non-null.
        if (mConfigurationModule.isSameRoom(roomId)) {
            UserExtraEntity.Builder extraEntityBuilder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
            if (extraEntityBuilder != null) {
                extraEntityBuilder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
            }
            int ChatRole = provideChatRole(roomId, sender.getUserId());
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateWorkLikeMessage(roomId, playId, seatNo, round, ChatRole, familyId, seq, sender, extraEntityBuilder == null ? null : extraEntityBuilder.build()));
        }
    }

    /**
     * Builder dereferenced without check.
     */
    void sendWorkEggMessage(String roomId, String playId, int seatNo, int round, int familyId, long seq, BaseUserEntity sender) {
        if (mConfigurationModule.isSameRoom(roomId)) {
            final UserExtraEntity.Builder builder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
            builder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
            mMessageModule.sendWithTransferSelf(mMessageGenerator.generateWorkEggMessage(roomId, playId, seatNo, round, provideChatRole(roomId, sender.getUserId()), familyId, seq, sender, builder.build()));
        }
    }

    /**
     * A null room id tells subscribers they should be in no room.
     */
    void syncStatus(final VoiceChatRoomEntity entity, final boolean fromServerOrCache, final boolean showChatMsg, final boolean justShowKeyPointMsg) {
        String roomId = entity.getRoomId();
        boolean shouldJoin;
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

        // Other rooms' snapshots go to game modules.
        if (!mConfigurationModule.isSameRoom(roomId)) {
            // 其他房间的同步状态交给各游戏模块处理
            mGuessWordGameModule.onReceivedNewRoomSyncStatus(entity);
            mGuessSongGameModule.onReceivedNewRoomSyncStatus(entity);
            mGuessDrawGameModule.onReceivedNewRoomSyncStatus(entity);
            return;
        } else {
            // Rejoin when chat messages should show and IM is disconnected.
            shouldJoin = showChatMsg && !isIMGroupConnected;
            if (shouldJoin) {
                hasDoneFirstSync = false;
                firstSyncFinishedTimeMillis = 0;
                // Join with sync flag true.
                mMessageModule.join(entity.getRoomId(), entity.getGroupId(), true, null, false);
            } else {

                // Interception freezes snapshot application.
                if (isIntercepting) {
                    return;
                }

                // Config updated first.
                mConfigurationModule.updateInfo(entity);

                mGameBoxModule.onReceivedGameBoxState(entity.getGameBox(), roomId);//同步gamebox按钮信息

                // Members then exclusives.
                mMemberModule.updateMembers(entity.getLastUpdateTime(), entity.getMembers(), entity.getWatchUserUpdateTime(), entity.getMemberNum(), entity.getLockSeats(), entity.getLockSeatUpdateTime(), entity.getExclusiveSeatMembers());

                mMemberModule.updateExclusiveList(entity.getExclusiveSeatUpdateTime(), entity.getExclusiveSeatMembers(), entity.getMembers());

                // Last messages replayed.
                mMessageGenerator.parseGroupMessageFromSync(entity.getLastMessage(), fromServerOrCache, showChatMsg, justShowKeyPointMsg);


                // Game-specific sync.
                if (entity.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                    // 具体游戏模块同步
                    mGuessSongGameModule.sync(entity);
                } else if (entity.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                    // 具体游戏模块同步
                    mGuessDrawGameModule.sync(entity);
                } else {
                    // Card games synced.
                    syncGameModule(entity);
                }
            }
        }
    }

    /**
     * 初始化聊天房成功
     */
    private void processInitialSucceed(final InitialCallback callback) {
        // Subscriptions posted to UI.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(final Task task, final int indexInGroup, final Object[] data) {
                // Each handle stored for release.
                mAudioModuleSubscription = mAudioModule.subscribeInnerModule(mAudioModuleSubscriber);
                mMessageModuleSubscription = mMessageModule.subscribeInnerModule(mMessageModuleSubscriber);
                mGameModuleSubscription = mGuessWordGameModule.subscribeInnerModule(mGameModuleSubscriber);
                // The guess-song subscription is kept in its own field, so mGameModuleSubscription
                // still holds the guess-word one.
                mSongModuleSubscription = mGuessSongGameModule.subscribeInnerModule(mSongModuleSubscriber);
                mMemberModuleSubscription = mMemberModule.subscribeInnerModule(mMemberModuleSubscriber);
                mRoomInfoModuleSubscription = mConfigurationModule.subscribeRoomInfoChanged(mConfigurationSubscriber);
                mGuessDrawPaintingSubscription = mGuessDrawPaintingModule.subscribeInnerModule(mInnerGuessDrawPaintingModuleSubscriber);
                // Console built after subscriptions.
                final VoiceChatRoomConsole console = new ConsoleImpl(DEBUG, VoiceChatRoomManager.this);
                callback.onInitialSucceed(console);
            }
        }).postToUI();
    }

    /**
     * 初始化聊天房失败
     */
    private void processInitialFailed(final InitialCallback callback) {
        // Failure posts release then callback.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(final Task task, final int indexInGroup, final Object[] data) {
                release(true, null);
                callback.onInitialFailed();
            }
        }).postToUI();
    }

    /**
     * Applies per-mode config.
     */
    private void initRoomConfig(final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode) {
        VoiceChatRoomConfigEntity config = this.mConfig;
        // No config, nothing applied.
        if (config == null) {
            return;
        }

        // Default placement does not matter.
        switch (playMode) {
            case GuessDraw:
                mGuessDrawPaintingModule.configuration(config.getGuessDrawGameConfig());
                break;
            // Other modes disable pinyin; GuessDraw leaves it unchanged.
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
        // Formatter init in background.
        if (isPinyinEnabled) {
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(final Task task, final int indexInGroup, final Object[] data) {
                    // Flag rechecked in background.
                    if (isPinyinEnabled) {
                        LangManager.instance().initPinyinFormatter(mAppContext);
                    }
                }
            }).postToBackground();
        } else {
            // Released when disabled.
            LangManager.instance().releasePinyinFormatter();
        }
    }

    /**
     * Creates or drops card modules.
     */
    private void initGameModule(VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode, VoiceChatRoomEntity entity) {
        final VoiceChatRoomConfigEntity mConfig = this.mConfig;
        if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            final SingerDuelStatusEntity status = entity == null ? null : entity.getSingerDuelStatus();
            final SingerDuelOffSeatUsers[] runawayUsers = status == null ? null : status.getRunawayPlayers();
            final VoiceChatRoomConfig.VoiceChatRoomSeatMode gameSeatMode = mConfigurationModule.getGameSeatMode();
            // Team size is half the seat count, e.g. 8 seats give 4 per team.
            final int size = gameSeatMode.seatCount / 2;

            SingerDuelGameModule singerDuel = mSingerDuelGameModule;
            // A singer duel module is reused only when its team sizes still match the seat mode;
            // otherwise the old instance is released and a new one replaces it.
            if (singerDuel == null || !singerDuel.isTeamSeatsCountMatched(size, size)) {
                if (singerDuel != null) {
                    singerDuel.release();
                }
                singerDuel = new SingerDuelGameModule(DEBUG, mUserId, size, size, new SingerDuelModuleInnerListener() {
                    @Override
                    public void onClearedRunAwayUsers() {
                        mMemberModule.forceNotifyMemberChanged();
                    }

                    @Override
                    public ToastUtils onLastRoundAutoSkipped(final int remainingCount, final int maxRounds) {
                        ToastUtils toast = null;
                        // Remaining rounds positive posts a message; a toast when equal to max.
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
                        // Forbidden microphone blocks game voice mode changes.
                        if (mMemberModule.isCurrentUserForbiddenMic(mUserId)) {
                            return;
                        }
                        // Subscribers notified only when audio changed.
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
                        // Seats reset with timestamp.
                        mMemberModule.resetSeats(timestampInSeconds, entities);
                    }


                });
                mSingerDuelGameModule = singerDuel;
            }

            // Module initialized every call.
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
            // Dropped and released otherwise.
            SingerDuelGameModule singerDuel = mSingerDuelGameModule;
            mSingerDuelGameModule = null;
            if (singerDuel != null) {
                singerDuel.release();
            }
        }

        SharkBiteGameModule sharkBite = mSharkBiteGameModule;
        if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            // SharkBite module created once and reused.
            if(sharkBite == null) {
                mSharkBiteGameModule = new SharkBiteGameModule(DEBUG, mUserId, mSharkBiteGameModuleInnerListener);
            }
            // Initialized every call.
            mSharkBiteGameModule.init(mWorkerLooper, provideConsole().audio(), mConfigurationModule.getRoomId(), mConfigurationModule.provideEnterRoomSource(), mConfigurationModule.isAutoStartRoom(), mMemberModule.provideMembers(), mMemberModule.provideLockedSeatNumbersArray(), entity, mMemberModule.provideSourcePreparingUsers());
        } else {
            // Dropped otherwise.
            mSharkBiteGameModule = null;
            if(sharkBite != null) {
                sharkBite.release();
            }
        }
    }

    /**
     * Refresh after same-room join.
     */
    private void refreshGameModule(final VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode,
                                   final SingerDuelOffSeatUsers[] singerDuelRunawayUsers,
                                   final SharkBiteOffSeatUsers[] sharkBiteRunawayUsers) {
        final VoiceChatRoomConfigEntity mConfig = this.mConfig;
        if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            final VoiceChatRoomConfig.VoiceChatRoomSeatMode gameSeatMode = mConfigurationModule.getGameSeatMode();
            final int size = gameSeatMode.seatCount / 2;
            SingerDuelGameModule singerDuel = mSingerDuelGameModule;
            // Rebuild when missing or mismatched.
            if (singerDuel == null || !singerDuel.isTeamSeatsCountMatched(size, size)) {
                if (singerDuel != null) {
                    singerDuel.release();
                }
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
                // Initialized with runaway users.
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

            // Refreshed always.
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
            // SharkBite refreshed only if present.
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
            // Dropped otherwise.
            mSharkBiteGameModule = null;
            if (sharkBite != null) {
                sharkBite.release();
            }
        }
    }

    /**
     * Sync snapshot to card games.
     */
    private void syncGameModule(final VoiceChatRoomEntity entity) {
        final VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayMode = entity.getPlayMode();
        if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            final VoiceChatRoomConfig.VoiceChatRoomSeatMode gameSeatMode = mConfigurationModule.getGameSeatMode();
            final int size = gameSeatMode.seatCount / 2;
            SingerDuelGameModule singerDuel = mSingerDuelGameModule;
            // Sync only matching module.
            if (singerDuel != null && singerDuel.isTeamSeatsCountMatched(size, size)) {
                singerDuel.sync(entity);
            }
        } else {
            // Dropped otherwise.
            SingerDuelGameModule singerDuel = mSingerDuelGameModule;
            mSingerDuelGameModule = null;
            if (singerDuel != null) {
                singerDuel.release();
            }
        }

        SharkBiteGameModule sharkBite = mSharkBiteGameModule;
        if (newPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            // Synced if present.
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
     * Releases all game modules.
     */
    private void releaseGameModule() {
        mGuessWordGameModule.release();
        mGuessSongGameModule.release();
        mGuessDrawGameModule.release();
        SingerDuelGameModule singerDuelGameModule = mSingerDuelGameModule;
        mSingerDuelGameModule = null;
        if (singerDuelGameModule != null) {
            singerDuelGameModule.release();
        }
        SharkBiteGameModule sharkBiteGameModule = mSharkBiteGameModule;
        mSharkBiteGameModule = null;
        if (sharkBiteGameModule != null) {
            sharkBiteGameModule.release();
        }
    }

    /**
     * 获取游戏模块实例
     */
    private AbsGameModel getGameModule() {
        // Module for current mode.
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mConfigurationModule.getRoomPlayMode();
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
            return mGuessWordGameModule;
        }
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            return mGuessSongGameModule;
        }
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            return mGuessDrawGameModule;
        }
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            return mSingerDuelGameModule;
        }
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            return mSharkBiteGameModule;
        }
        // Chat returns null.
        return null;
    }

    /**
     * 通知订阅者游戏自动操作了麦克风状态
     */
    private void notifySubscribersMicrophoneStateChangedByGame(VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode) {
        // Current microphone state read once.
        boolean voiceEnabled = mAudioModule.isMicrophoneEnabled();
        int voiceStatus = mAudioModule.getVoiceMode();
        Iterator<VoiceChatRoomGameAutoOperatedSubscriber> iterator = mGameAutoOperatedSubscribers.iterator();
        while (iterator.hasNext()) {
            VoiceChatRoomGameAutoOperatedSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onGameAutoOperatedMicrophone(mode, voiceEnabled, voiceStatus);
        }
    }

    /**
     * 获取统计Module
     */
    public RoomStatisticsModule getRoomStatisticsModule() {
        return mRoomStatisticsModule;
    }

    /**
     * 获取是否有沉浸状态引导
     */
    public boolean showVoiceChatInviteImmersiveHint(BaseChatRoomInviteMessage inviteMessage) {
        // Preview always shows the hint.
        ConfigurationModule config = mConfigurationModule;
        if (config.isPreview()) {
            return true;
        }
        boolean sound = false;
        // Create messages suppress for owner.
        if (inviteMessage instanceof ChatRoomInviteCreateMessage) {
            int currentUserId = BaseUserConfig.ins().getUserIdInt();
            sound = config.isRoomOwner(currentUserId);
        } else if (inviteMessage instanceof ChatRoomInviteMessage) {
            // Invites suppress for same room.
            String roomId = config.getRoomId();
            String inviteRoomId = ((ChatRoomInviteMessage) inviteMessage).getInviteRoomId();
            sound = roomId.equals(inviteRoomId);
        }
        // Hint shown unless suppressed.
        return !sound;
    }

    /**
     * 发送称号点赞消息
     */
    public void sendPraiseTitleMessage(String roomId, String playId, BaseUserEntity targetUser, BasePraiseTitleEntity praiseTitle, long time) {
        // GuessSong only.
        if (mConfigurationModule.getRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            return;
        }
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        // targetUser is dereferenced without a null check, so callers must pass a non-null user.
        if (!targetUser.assertSelfNonNull()) {
            return;
        }
        // Builder dereferenced.
        UserExtraEntity.Builder builder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
        builder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
        mMessageModule.sendWithTransferSelf(mMessageGenerator.generatePraiseTitleMessage(roomId, playId, targetUser, praiseTitle, time, builder.build()));
    }

    /**
     * 发送系统要点消息
     */
    public void sendRoomKeyPointMessage(String roomId, CharSequence text, long time) {
        // Empty text ignored.
        if (text == null || text.length() <= 0) {
            return;
        }
        if (mConfigurationModule.getRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            return;
        }
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        // Type 6.
        mMessageModule.sendWithoutGroupMessage(mMessageGenerator.generateLocalGroupChatSystemMessage(roomId, text, time, 6), false, false);
    }

    /**
     * 发送系统要点消息
     */
    public void sendRoomKeyPointMessage(String roomId, CharSequence text, List<AtUserEntity> atUsers, int type, long time) {
        // Empty ignored.
        if (text == null || text.length() <= 0) {
            return;
        }
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        // Any mode.
        mMessageModule.sendWithoutGroupMessage(mMessageGenerator.generateLocalGroupChatSystemMessage(roomId, text, atUsers, time, type), false, false);
    }

    /**
     * 你画我猜系统消息通知
     */
    public void sendRoomGuessDrawKeyPointMessage(String roomId, CharSequence text) {
        if (text == null || text.length() <= 0) {
            return;
        }
        if (mConfigurationModule.getRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            return;
        }
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        // Type 7.
        mMessageModule.sendWithoutGroupMessage(mMessageGenerator.generateLocalGroupChatSystemMessage(roomId, text, VoiceChatRoomConfig.provideServerTimeMillis(),
                7), false, false);
    }

    /**
     * 鲨鱼咬游戏系统消息通知
     */
    public void sendRoomSharkBitePointMessage(String roomId, CharSequence text) {
        if (text == null || text.length() <= 0) {
            return;
        }
        if (mConfigurationModule.getRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            return;
        }
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        // Type 11.
        mMessageModule.sendWithoutGroupMessage(mMessageGenerator.generateLocalGroupChatSystemMessage(roomId, text, VoiceChatRoomConfig.provideServerTimeMillis(),
                11), false, false);
    }

    /**
     * 画一画图片消息
     */
    public void sendRoomGuessDrawKeyPointImageMessage(String roomId, String url) {
        if (mConfigurationModule.getRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            return;
        }
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        // Null url ignored.
        if (url == null) {
            return;
        }
        // Type 9.
        mMessageModule.sendDrawGuessImagePointMessage(mMessageGenerator.generateLocalGroupChatImageSystemMessage(roomId, VoiceChatRoomConfig.provideServerTimeMillis(),
                9, url), false, false);
    }

    /**
     * 发送公屏图片消息
     */
    public void sendImageChatMessage(String imageUrl, int width, int height) {
        // Image chat message.
        BaseUserEntity user = BaseUserConfig.ins().newUserEntity();
        int chatRole = provideChatRole(mConfigurationModule.getRoomId(), user.getUserId());
        UserExtraEntity.Builder builder = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat);
        if (builder != null) {
            builder.setBeginnerFlags(mConfigurationModule.getBeginnerFlags());
        }
        MemberImageChatMessage message = mMessageGenerator.generateChatImageMessage(mConfigurationModule.getRoomId(), mConfigurationModule.provideFamilyId(),
                VoiceChatRoomConfig.provideServerTimeMillis(), chatRole,
                builder == null ? null : builder.build(), imageUrl, "", width, height);
        // Error callback.
        mMessageModule.sendImageChatMessage(message, (code, content) -> {
            switch (code) {
                // Code 130031 notifies subscribers.
                case 130031:
                    Iterator<VoiceChatRoomModuleSubscriber> iterator = mSubscribers.iterator();
                    while (iterator.hasNext()) {
                        VoiceChatRoomModuleSubscriber subscriber = iterator.next();
                        if (subscriber == null) {
                            iterator.remove();
                            continue;
                        }
                        subscriber.onReceivedVipLevelNot(content);
                    }
                    break;
            }
        });
    }

    /**
     * 获取游戏中用户角色以及发言的角色
     */
    private int provideChatRole(String roomId, int userId) {
        // Role from identity.
        int resultRole = mConfigurationModule.getIdentity(userId).chatMessageRoleValue;
        // Non-Chat returns identity role.
        if (mConfigurationModule.getRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {// 不在聊天模式
            return resultRole;
        }
        // Other rooms get visitor role.
        if (!mConfigurationModule.isSameRoom(roomId)) {
            int visitorRole = RoomConfig.RoleEnum.VISITOR.chatMessageRoleValue;
            return visitorRole;
        }
        VoiceChatRoomConfig.VoiceChatRoomSeatMode chatRoomSeatMode = mConfigurationModule.getGameSeatMode();
        // ONE_SIX seat 1 gets 10000.
        if (chatRoomSeatMode == VoiceChatRoomConfig.VoiceChatRoomSeatMode.ONE_SIX) {
            VoiceChatRoomMemberEntity member = mMemberModule.provideMemberOrExclusiveByUserId(userId);
            if (member == null) {
                return resultRole;
            }
            int seatIndex = member.getSeatNo();
            if (seatIndex != 1) {
                return resultRole;
            }
            // Seat 1 value.
            return 10000;
        }
        // TWO_SIX seats 1 and 2.
        if (chatRoomSeatMode == VoiceChatRoomConfig.VoiceChatRoomSeatMode.TWO_SIX) {
            VoiceChatRoomMemberEntity member = mMemberModule.provideMemberOrExclusiveByUserId(userId);
            if (member == null) {
                return resultRole;
            }
            int seatIndex = member.getSeatNo();
            if (seatIndex == 1) {
                return 10001;
            }
            if (seatIndex == 2) {
                return 10002;
            }
        }
        // Fallback.
        return resultRole;
    }

    /**
     * 发送玩法模式预变更消息
     */
    void sendPlayModePreChangedMessage(String subject, VoiceChatRoomConfig.VoiceRoomPlayModeEnum currentMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode futureMode, VoiceChatRoomGameResourceConfigEntity resource, long time) {
        // Current room only.
        if (!mConfigurationModule.isSameRoom(subject)) {
            return;
        }
        mMessageModule.sendWithTransferSelf(mMessageGenerator.generateVoiceChatRoomPlayModePrechangedMessage(subject, currentMode, futureMode, resource, time));
    }

    /**
     * 发送歌手对唱对唱结果消息
     */
    void sendSingerDuelSingResultMessage(String roomId, String playId, int pipelineId, BaseUserEntity singer, SingerDuelGameSelectSongPartEntity snippet, int singResult, int score, long time) {
        // Current room only.
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        mMessageModule.sendWithTransferSelf(mMessageGenerator.generateSingerDuelSingResultMessage(roomId, playId, pipelineId, singer, snippet, singResult, score, time));
    }

    /**
     * 通知其他人鲨鱼咬游戏抢卡
     */
    public void sendSharkBiteSnatchCardSynMessage(String roomId, String playId, long time, int snatchCardId, Integer currentCardId) {
        // Sent without self.
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        mMessageModule.sendWithoutTransferSelf(mMessageGenerator.generateSharkBiteSnatchSyncMessage(roomId, playId, snatchCardId, currentCardId, time));
    }

    public void sendSharkBiteResourceDownloadStatusMessageInWaiting(String roomId, JSONArray status, long time) {
        if (!mConfigurationModule.isSameRoom(roomId)) {
            return;
        }
        // Sent with self.
        mMessageModule.sendWithTransferSelf(mMessageGenerator.generateSharkBiteGameResourceStatusChangedMessage(roomId, status, time));
    }

    /**
     * 歌手对唱升级通知
     */
    private void sendSingerDuelUpgradeNotice(String roomId) {
        // Needs mConfig.
        SingerDuelConfigEntity singerduelConfig = mConfig.getSingerduelConfig();
        if (singerduelConfig == null) {
            return;
        }
        String upgradeNotice = LangManager.instance().findValidText(singerduelConfig.getUpgradeNotice());
        if (TextUtils.isEmpty(upgradeNotice)) {
            return;
        }
        // Type 10.
        sendLocalGroupChatSystemMessage(roomId, upgradeNotice, VoiceChatRoomConfig.provideServerTimeMillis(), 10);
    }

    /**
     * 是否开启背景音乐，目前始终开启
     */
    private boolean provideBgmSwitch(VoiceChatRoomConfig.VoiceRoomPlayModeEnum newMode) {
        // Always true.
        return true;
    }
}
