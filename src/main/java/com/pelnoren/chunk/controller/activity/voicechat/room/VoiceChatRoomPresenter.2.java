package com.pelnoren.chunk.controller.activity.voicechat.room;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseHolder;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomTipsMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomInviteSeatMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleCreateMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleEndMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.push.VibratorHelper;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimEnum;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAppearAnimEnum;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.gift.VoiceChatGiftTrackConfig2;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment;
import com.pelnoren.chunk.controller.activity.gold.shop.GoldCoinShopActivityV2;
import com.pelnoren.chunk.controller.activity.guess.CreateGuessRoomActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager;
import com.pelnoren.chunk.controller.activity.room.observable.BurstTreasureBoxAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.observable.RoomFloatWindowObservable;
import com.pelnoren.chunk.controller.activity.room.tools.TimeCountDownTask;
import com.pelnoren.chunk.controller.activity.share.guess.ShareInviteGuessFriendActivity;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmActivity;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.apply.GuessSongApplyPanel;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.v2.GuessSongStylePanelDialog;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.box.VoiceChatGameBoxHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.SimpleVoiceChatBoxHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.AbsVoiceChatRoomMemberAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.module.VoiceChatRoomResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.PuzzleCreatePanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.PuzzleResultPanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.PuzzleAnsweringPanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.ScreenRecordStatusObservable;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomMicStateRecord;
import com.pelnoren.chunk.controller.activity.webintent.BrowserActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.VipWebActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.room.ChatRoomGiftPanelDialog;
import com.pelnoren.chunk.controller.dialog.room.ImageVerifyDialog;
import com.pelnoren.chunk.controller.dialog.room.SeatInviteDialog;
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity;
import com.pelnoren.chunk.game.sharkbite.holder.SharkBiteGameHolder;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity;
import com.pelnoren.chunk.game.singerduel.holders.SingerDuelGameHolder;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.emotes.EmoteLoader;
import com.pelnoren.chunk.model.gift.DressInfo;
import com.pelnoren.chunk.model.gift.GiveInfo;
import com.pelnoren.chunk.model.gift.GoldShop;
import com.pelnoren.chunk.model.gift.NoviceInfo;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.gift.ReturnUserInfo;
import com.pelnoren.chunk.model.guess.MicApplyUserEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxPanelEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity;
import com.pelnoren.chunk.model.guess.param.GuessWordGameSubjectChangeParam;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RoomActivityEntity;
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayRequestInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter of the voice chat room screen. Its constructor builds every subscriber and callback up
 * front; they are attached to the model only after initialisation succeeds, so each one can assume
 * mModel and mView are set by the time it runs.
 */
final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {

    /**
     * Request codes are matched against onActivityResult results, so each must stay distinct from
     * the others.
     */
    private final int REQUEST_CODE_INVITE_USER = 1;
    private final int REQUEST_CODE_RECORD = 2;
    private final int REQUEST_CODE_EDIT_COMPERE_BGS = 0x7a;
    private final int REQUEST_CODE_USE_BACKPACK_ITEM_TREASURE = 0x9f;

    /**
     * Bits for the main flag word read by hasFlag/addFlag/removeFlag. Each needs its own bit; two
     * flags sharing a bit would set and clear each other.
     */
    private final int FLAG_MICROPHONE_ENABLED = 1;
    private final int FLAG_HAS_SET_APP_STATUS_CONFIG = 1 << 1;
    private final int FLAG_IS_REQUESTING_QUIT_ROOM = 1 << 2;
    private final int FLAG_SELF_NOT_IN_ROOM_WHILE_REQUESTING_QUIT_ROOM = 1 << 3;
    private final int FLAG_IM_GROUP_RECONNECTING = 1 << 4;
    private final int FLAG_AUDIO_RECEIVE_ON = 1 << 5;
    private final int FLAG_IS_PLAYER_IDENTITY = 1 << 6;
    private final int FLAG_IS_SCREEN_RECORD_AVAILABLE = 1 << 7;
    private final int FLAG_IS_SCREEN_RECORDING = 1 << 8;
    private final int FLAG_IS_REQUESTING_OTHER_ROOM_INFO = 1 << 9;
    private final int FLAG_IM_GROUP_RECYCLED_WHILE_REQUESTING_OTHER_ROOM_INFO = 1 << 10;
    private final int FLAG_CHECK_FLOATING_WINDOW_WHILE_NEXT_START = 1 << 11;
    private final int FLAG_ADD_CHECK_FLOATING_WINDOW_FLAG_WHILE_NEXT_STOP = 1 << 12;
    private final int FLAG_IS_ROOM_OWNER = 1 << 13;
    private final int FLAG_IS_AUDIO_STREAM_DISCONNECT = 1 << 14;
    private final int FLAG_IS_IM_DISCONNECT = 1 << 15;
    private final int FLAG_IS_SPEECH_TIMEOUT = 1 << 16;
    private final int FLAG_IS_SPEECH_TIMEOUT_END_OF_TIME = 1 << 17;
    private final int FLAG_IS_SHOW_FLOATING_WINDOW = 1 << 18;
    private final int FLAG_CURRENT_BG_MUSIC_IS_USER_CLICKED = 1 << 19;
    private final int FLAG_PLAYER_MIC_OFF_SPEAKING_TIPS = 1 << 20;
    private final int FLAG_IS_ROOM_MANAGER = 1 << 21;
    private final int FLAG_IN_SEAT_EXCLUSIVE = 1 << 22;

    /**
     * Bits for the second flag word. They start at 1 << 1 and live in a separate word from the
     * FLAG_ set, so equal values between the two sets do not clash.
     */
    private final int FLAG2_IS_SELF_LEADER = 1 << 1;
    private final int FLAG2_IS_SHOW_PAGER_SWITCH_GUIDE = 1 << 2;
    private final int FLAG2_FRAGMENTS_CREATED = 1 << 3;
    private final int FLAG2_IS_TEAM_VOICE = 1 << 4;
    private final int FLAG2_IS_HIDE_ALL_VIEW = 1 << 5;

    /**
     * Game flag bits. The constructor adds GAME_FLAG_IS_GUESS_WORD_STARTING (1 << 1) and
     * GAME_FLAG_IN_GUESS_WORD_PREPARE (1 << 2), so this first bit must stay 1 to keep the three
     * distinct.
     */
    private final int GAME_FLAG_IS_GUESS_GAMING = 1;
    private DialogHint mCurrentSeatInviteDialog;

    private Runnable mRoomCollectHintRunnable;

    private DelaySongquizFollowGuideRecord mDelayGuessSongGuideFollowParams;

    /**
     * isInitialing and isInitialed track the model start-up. isViewCreated decides whether the
     * initial-result callbacks can run their view work now or must leave it for later.
     */
    private boolean isInitialed;
    private boolean isInitialing;
    private boolean isViewCreated;

    private BaseHolder mCurGameHolder;
    private AbsVoiceChatRoomMemberAreaHolder mChatModeMemberAreaHolder;
    private GuessDrawRootHolder mGuessDrawRootHolder;
    private GuessSongTopicAreaHolder mGuessSongTopicAreaHolder;
    private GuessWordGameHolder mGuessWordGameHolder;
    private GuessSongApplyPanel guessSongApplyPanel;
    private BurstTreasureBoxAnimationObservable mTreasureBoxObservable;
    private TimeCountDownTask mVoteTimeCountDownTask;

    private long voiceTimeoutTime;

    private Runnable mDelayJumpRoom;

    private ImageVerifyDialog mImageVerifyDialog;

    private GuessSongStylePanelDialog stylePagePanel;
    private PuzzleCreatePanel puzzleCreatePanel;
    private PuzzleAnsweringPanel puzzleAnsweringPanel;
    private ChatRoomGiftPanelDialog mChatRoomGiftPanelDialog;
    private VoiceChatGameBoxHolder mVoiceChatGameBoxHolder;

    /**
     * These delayed tasks are volatile because they are written from callbacks and read by later
     * cancel or re-post calls.
     */
    private volatile Runnable mFloatWindowGiftGivePackageTimeoutRunnable;
    private volatile Runnable mFloatWindowGiftNovicePackageTimeoutRunnable;
    private volatile Runnable mFloatWindowBackUserTimeoutRunnable;
    private volatile Runnable mFloatWindowFashionsShopTimeoutRunnable;

    private volatile Runnable mDelayDismissFreeGiftHintRunnable;

    private volatile CarDecorationAnimationObservable mAnimationFactory;
    private Subscription mAudioSubscription;
    private Subscription mMembersSubscription;
    private Subscription mMessageSubscription;
    private Subscription mGameSubscription;
    private Subscription mRequestSubscription;
    private Subscription mTreasureBoxSubscription;
    private Subscription mGiftSubscription;
    private Subscription mActivitiesSubscription;
    private Subscription mGameBoxSubscription;
    private Subscription mSingerDuelProcessSubscription;

    private Runnable mActivitiesDelayTask;

    /**
     * Guards the no-speech timer so that repeated "not speaking" events post only one delayed task
     * until speech resets it.
     */
    private volatile boolean isTimeoutTiming; // 判断是否已经开启计时器计时

    private VoiceChatRoomMicStateRecord micStateRecord;

    /**
     * Builds all subscribers, runnables and observers. Nothing here touches the view, because
     * mView is used only inside the callbacks.
     */
    VoiceChatRoomPresenter() {
        GAME_FLAG_IS_GUESS_WORD_STARTING = 1 << 1;
        GAME_FLAG_IN_GUESS_WORD_PREPARE = 1 << 2;
        mGameFlags = 0;
        actorCanSendTextMessage = true;
        mPermissionNoticeUtils = null;
        // Two sound slots. playSounding(0) is used for a GoldCold box appearing and
        // playSounding(1) for a Gold box being received.
        mSoundId = new int[2];
        trackConfig = new VoiceChatGiftTrackConfig2();
        // One entry per play mode, indexed by ordinal, so the recognition language is reported
        // once per mode for this presenter.
        hasReportVoiceRecognitionLanguage = new boolean[VoiceChatRoomConfig.VoiceRoomPlayModeEnum.values().length];
        mCurrentIndex = 0;
        mGameResourceDownloadingDialog = null;
        mGameResourceDownloadStorageNotEnoughDialogHint = null;
        mcleanCacheActivityLauncher = null;
        mEnterRoomRecorder = new SparseArray<>();
        mScreenRecordStatusObservable = new ScreenRecordStatusObservable() {
            @Override
            public void stopRecord() {
                stopRecordScreen();
            }
        };
        mFileGenerator = new VoiceChatRoomResourcesFileGenerator();
        // On success, chat messages are intercepted before any model streams are subscribed, then
        // the view is finished only if it already exists.
        mInitialSubscriber = new VoiceChatRoomContract.IModel.InitialSubscriber() {
            @Override
            public void onInitialSucceed() {
                // Clear the in-progress flag before setting isInitialed, so no state is ever seen
                // as both initialising and initialised.
                isInitialing = false;
                isInitialed = true;
                VoiceChatRoomConsole console = mModel.provideConsole();
                if (console != null) {
                    console.message().interceptChatMessageBeforeJoinGroupSucceed();
                }
                // 订阅音频、成员、消息
                mAudioSubscription = mModel.subscribeAudio(mAudioSubscriber);
                mMembersSubscription = mModel.subscribeMembers(mMembersSubscriber);
                mMessageSubscription = mModel.subscribeMessage(mMessageSubscriber);
                mGameSubscription = mModel.subscribeGame(mGameSubscriber);
                mRequestSubscription = mModel.subscribeRequest(mRequestSubscriber);
                mTreasureBoxSubscription = mModel.subscribeTreasureBox(mTreasureBoxSubscriber);
                mGiftSubscription = mModel.subscribeGift(mGiftSubscriber);
                mActivitiesSubscription = mModel.subscribeActivities(mActivitiesSubscriber);
                mGameBoxSubscription = mModel.subscribeGameBox(mGameBoxSubscriber);
                mSingerDuelProcessSubscription = mModel.subscribeSingerDuelProcess(mSingerDuelProcessSubscriber);
                // If the view is not created yet, the view-created path has to run
                // processFrameworkInitialedAndViewCreated itself.
                if (isViewCreated) {
                    processFrameworkInitialedAndViewCreated();
                }
            }

            @Override
            public void onInitialFailed() {
                isInitialing = false;
                if (isViewCreated) {
                    processFrameworkInitialFailedAndViewCreated();
                }
            }

            @Override
            public void onJoinGroupSucceed() {
                processAfterJoinGroupSucceed();
            }

            @Override
            public void onJoinGroupFailed() {
                processDisconnected();
            }

            @Override
            public void onGroupReconnecting() {
                addFlag(FLAG_IM_GROUP_RECONNECTING);
                mView.onReceivedShowImDisconnectDialog();
                startReconnectionTimer();
            }

            @Override
            public void onGroupDisconnected() {
                processDisconnected();
            }

            @Override
            public void onGroupReconnected() {
                // Reconnected: clear both disconnect flags, cancel the timeout and resync room
                // state, since events may have been missed while offline.
                removeFlag(FLAG_IM_GROUP_RECONNECTING);
                mView.onReceivedHideImDisconnectDialog();
                removeFlag(FLAG_IS_IM_DISCONNECT);
                mModel.requestCancelDelayedTask(mImConnectingTimeoutRunnable);
                GuessWordGameHolder guessWordGameHolder = mGuessWordGameHolder;
                if (guessWordGameHolder != null) {
                    guessWordGameHolder.processIMConnectStatusChanged(true);
                }
                mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, true);
            }

            @Override
            public void onGroupRecycled() {
                if (hasFlag(FLAG_IS_REQUESTING_QUIT_ROOM) || hasFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)) {
                    addFlag(FLAG_IM_GROUP_RECYCLED_WHILE_REQUESTING_OTHER_ROOM_INFO);
                } else {
                    // A player is treated as disconnected, while a watcher is treated as no longer
                    // in any room.
                    if (hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                        processDisconnected();
                    } else {
                        processSelfShouldNotInAnyRoom();
                    }
                }
            }

            @Override
            public void onShouldNotInAnyRoom() {
                processSelfShouldNotInAnyRoom();
            }

            @Override
            public void onFirstSyncStatusFinished() {
                processFirstSyncStatusFinished();
            }

            @Override
            public void onScreenRecordSwitchChanged(boolean open) {
                if (open) {
                    addFlag(FLAG_IS_SCREEN_RECORD_AVAILABLE);
                } else {
                    removeFlag(FLAG_IS_SCREEN_RECORD_AVAILABLE);
                }
                mView.onReceivedScreenRecordSwitchStatusChanged(open, hasFlag(FLAG_IS_SCREEN_RECORDING));
            }
        };

        mAudioSubscriber = new VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber() {
            @Override
            public void onRtcConfigMismatched() {
                mModel.requestSyncRtcConfig(mView.onProvideViewInstance());
            }

            @Override
            public void onAudioStreamConnected() {
                removeFlag(FLAG_IS_AUDIO_STREAM_DISCONNECT);
            }

            @Override
            public void onAudioStreamDisconnectTimeout() {
                if (!hasFlag(FLAG_IS_AUDIO_STREAM_DISCONNECT) && !hasFlag(FLAG_IS_IM_DISCONNECT)) {
                    addFlag(FLAG_IS_AUDIO_STREAM_DISCONNECT);
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Failed, R.string.voice_chat_room_audio_stream_disconnect);
                }
            }

            @Override
            public void onMicrophoneStatusChanged(boolean open, boolean companion) {
                if (companion) {
                    addFlag(FLAG_IM_GROUP_RECONNECTING);
                } else {
                    removeFlag(FLAG_IM_GROUP_RECONNECTING);
                }
                // While guess-word prepare is in progress the microphone UI is left unchanged.
                if (!hasGameFlag(GAME_FLAG_IN_GUESS_WORD_PREPARE)) {
                    mView.onReceivedMicrophoneStatusChanged(hasFlag(FLAG_IS_PLAYER_IDENTITY) || hasFlag(FLAG_IN_SEAT_EXCLUSIVE));
                }
                if (open) {
                    addFlag(FLAG_MICROPHONE_ENABLED);
                    GuessSongTopicAreaHolder guessSongTopicAreaHolder = mGuessSongTopicAreaHolder;
                    if (guessSongTopicAreaHolder != null && mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                        guessSongTopicAreaHolder.onReceivedMicEnabled();
                    }

                } else {
                    removeFlag(FLAG_MICROPHONE_ENABLED);
                }
                mView.onReceivedDismissSingerDuelMicrophoneSwitchPopupWindow();
                micStateRecord.updateVoiceMode(companion ? 1 : 0);
                micStateRecord.updateMicState(open);
            }

            @Override
            public void onSpeakerStatusChanged(boolean companion) {
                if (companion) {
                    addFlag(FLAG_AUDIO_RECEIVE_ON);
                } else {
                    removeFlag(FLAG_AUDIO_RECEIVE_ON);
                }
            }

            @Override
            public void onReceivedHostEffectStatusChanged(boolean enabled) {
                // The host effect stays on only for an owner or manager who is seated (as a player
                // or exclusive) and only when it is enabled. Every other case hides it.
                if ((hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER)) && (hasFlag(FLAG_IS_PLAYER_IDENTITY) || hasFlag(FLAG_IN_SEAT_EXCLUSIVE)) && enabled) {
                    checkRoomOwnerInMic();
                } else {
                    hideOwnerHostEffect(true);
                }
            }

            @Override
            public void onGameAutoOperatedMicrophone(VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayModeEnum, boolean open, int mode) {
                VoiceChatRoomConsole console = mModel.provideConsole();
                // Only a 2v2 singer-duel room names the mic mode in the toast: a non-zero mode
                // means team, zero means all. Other modes show a plain opened or closed toast.
                if (roomPlayModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel && console != null
                        && console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2) {
                    final Resources resources = mView.onProvideViewInstance().getResources();
                    if (open) {
                        int rid = mode != 0 ? R.string.singer_duel_mic_mode_team : R.string.singer_duel_mic_mode_all;
                        String microphoneModeNameToast = resources.getString(rid);
                        mView.onReceivedToastNotify(resources.getString(R.string.microphone_changed_to_mode, microphoneModeNameToast));
                    } else {
                        String microphoneModeNameToast = resources.getString(R.string.singer_duel_mic_mode_close);
                        mView.onReceivedToastNotify(resources.getString(R.string.microphone_changed_to_mode, microphoneModeNameToast));
                    }
                } else {
                    if (open) {
                        mView.onReceivedToastNotify(R.string.microphone_opened);
                    } else {
                        mView.onReceivedToastNotify(R.string.microphone_closed);
                    }
                }
                mModel.notifyServerMicrophoneState(mView.onProvideViewInstance(), open, mode);
            }
        };

        mMembersSubscriber = new VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber() {

            @Override
            public void onUserAudioBlacklistStatusUpdated(int userId, boolean inBlacklist) {
                UserPanelDialog.refreshVoiceChatRoomMuteStatus(userId, inBlacklist);
            }

            @Override
            public void onSelfIdentityChanged(int type, boolean open, int reason) {
                boolean isPlayerSelf = type == 1;
                boolean isExclusiveSelf = type == 3;
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = ((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode();
                if (isPlayerSelf) {
                    VoiceChatRoomMemberEntity member = ((VoiceChatRoomContract.IModel) mModel).provideMemberByUserId(BaseUserConfig.ins().getUserIdInt());
                    // If the model does not yet list self as a member, stop before any flag
                    // changes so the flags do not drift from the model.
                    if (member == null) {
                        return;
                    }
                    // Once seated, any pending seat-invite dialog is stale, so clear the field
                    // first and then dismiss it.
                    DialogHint dialog = mCurrentSeatInviteDialog;
                    mCurrentSeatInviteDialog = null;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The player and exclusive flags are mutually exclusive, and every branch
                    // below keeps them so.
                    addFlag(FLAG_IS_PLAYER_IDENTITY);
                    removeFlag(FLAG_IN_SEAT_EXCLUSIVE);
                    boolean isCloseVoice = member.isCloseVoice();
                    boolean isForbiddenVoice = member.isForbiddenVoice();
                    // The mic opens only when the member is neither self-closed nor forbidden.
                    // Otherwise the close call carries which of the two applies.
                    if (!isCloseVoice && !isForbiddenVoice) {
                        if (member.isTeamVoice()) {
                            mModel.requestSwitchMicrophoneTeam(mView.onProvideViewInstance(), open);
                        } else {
                            mModel.requestOpenMicrophone(mView.onProvideViewInstance(), open);
                        }
                    } else {
                        mModel.requestCloseMicrophone(mView.onProvideViewInstance(), open && isCloseVoice, isForbiddenVoice);
                    }
                    // Vibrate for 300 ms when taking the seat without the mic opened.
                    if (!open) {
                        VibratorHelper.vibratorOneshot(mView.onProvideViewInstance(), 300L);
                    }
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    RegionCodesEntity entity = BaseUserConfig.ins().getRegion();
                    if (console != null && console.room().provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                        // Offer to switch recognition to language 1 when it is not already in use
                        // and the UI language, region or device country is HK. The prompt is shown
                        // only while the helper allows the hint.
                        if (console.audio().provideVoiceRecognitionLanguage() != 1) {
                            if (LangManager.instance().getCurrentLangType() == LangTypeEnum.CHINESE_TRADITIONAL_HK
                                    || (entity != null && entity.isHK())
                                    || "HK".equalsIgnoreCase(DeviceConfig.getDeviceICC())) {
                                HelperUtils helperUtils = HelperUtils.getHelperAppInstance();
                                if (helperUtils.shouldShowVoiceRecognitionLanguageAutoHint()) {
                                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200,
                                            R.string.voice_recognition_language_yueyu_auto_hint,
                                            R.string.yes, R.string.no, new HintAction() {
                                                @Override
                                                public void onAction() {
                                                    switchVoiceRecognitionLanguage(1);
                                                }
                                            }, null);
                                }
                            }
                        }
                    }

                    // Re-read the console, because the dialog code above may run with a different
                    // model state.
                    console = mModel.provideConsole();

                    if (console != null) {
                        if (isGuessSongPlayMode()) {
                            console.guessSongGame().eventSongQuizSeatOnCustom(((VoiceChatRoomContract.IModel) mModel).provideMemberCount());
                        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                            console.guessDrawGame().eventSeatOn();
                        }
                    }
                } else if (isExclusiveSelf) {
                    VoiceChatRoomMemberEntity exclusive = ((VoiceChatRoomContract.IModel) mModel).provideExclusiveByUserId(BaseUserConfig.ins().getUserIdInt());
                    if (exclusive == null) {
                        return;
                    }
                    addFlag(FLAG_IN_SEAT_EXCLUSIVE);
                    removeFlag(FLAG_IS_PLAYER_IDENTITY);
                    boolean isCloseVoice = exclusive.isCloseVoice();
                    boolean isForbiddenVoice = exclusive.isForbiddenVoice();
                    if (!isCloseVoice && !isForbiddenVoice) {
                        mModel.requestOpenMicrophone(mView.onProvideViewInstance(), open);
                    } else {
                        mModel.requestCloseMicrophone(mView.onProvideViewInstance(), open && isCloseVoice, isForbiddenVoice);
                    }
                } else {
                    // Leaving the seat clears both seat flags, closes the mic and stops the
                    // no-speech timer along with its flags, so a stale timeout cannot fire
                    // afterwards.
                    removeFlag(FLAG_IS_PLAYER_IDENTITY);
                    removeFlag(FLAG_IN_SEAT_EXCLUSIVE);
                    removeFlag(FLAG_PLAYER_MIC_OFF_SPEAKING_TIPS);
                    mModel.requestCloseMicrophone(mView.onProvideViewInstance(), false, false);
                    //下达指令后去除掉最大连续说话时间的长时间未说话计时任务
                    removeFlag(FLAG_IS_SPEECH_TIMEOUT);
                    removeFlag(FLAG_IS_SPEECH_TIMEOUT_END_OF_TIME);
                    mModel.requestCancelDelayedTask(mNoSpeechDetectedLongTimeRunnable);
                    isTimeoutTiming = false;
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    if (console != null) {
                        console.room().clearMuteMember();
                    }
                    hideOwnerHostEffect(true);
                    mModel.requestStopBgMusic(true, "seatModeChange");
                }
                mView.onReceivedSelfIdentityChanged();
                if (!hasGameFlag(GAME_FLAG_IN_GUESS_WORD_PREPARE)) {
                    mView.onReceivedMicrophoneStatusChanged(hasFlag(FLAG_IS_PLAYER_IDENTITY) || hasFlag(FLAG_IN_SEAT_EXCLUSIVE));
                }
                VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                if (console != null && console.audio().isUserOperateHostEffectEnabled()) {
                    checkRoomOwnerInMic();
                }
                AppStatusConfig statusConfig = BaseApplication.getAppStatusConfig();
                if (statusConfig != null) {
                    statusConfig.setVoiceChatRoomIdentity(type);
                }
                // Kick reasons as handled here: 12 means seat mode change, 8 means play mode
                // change, and 25 means not ready, with handling that depends on the mode.
                if (type == 2) {
                    if (reason == 12) {
                        mView.onReceivedToastNotify(R.string.voice_chat_room_kick_by_seat_mode_change);
                    } else if (reason == 8) {
                        mView.onReceivedToastNotify(R.string.voice_chat_room_kick_by_play_mode_change);
                    } else if (reason == 25 && console != null) {
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
                        if (playMode != null)
                            switch (playMode) {
                                case Chat:
                                    break;
                                case Guess:
                                    break;
                                case GuessSong:
                                    break;
                                case GuessDraw:
                                    console.message().sendRoomGuessDrawKeyPointMessage(console.room().provideRoomId(),
                                            mView.onProvideViewInstance().getString(R.string.voice_chat_guess_draw_match_room_kick_not_prepare_by_server));
                                    mView.onReceivedToastNotify(R.string.voice_chat_guess_draw_match_room_kick_not_prepare_by_server);
                                    break;
                                case SingerDuel:
                                    mView.onReceivedToastNotify(R.string.singer_duel_removed_by_no_prepare);
                                    break;
                                case SharkBite:
                                    console.message().sendRoomSharkBiteKeyPointMessage(console.room().provideRoomId(),
                                            mView.onProvideViewInstance().getString(R.string.voice_chat_guess_draw_match_room_kick_not_prepare_by_server));
                                    mView.onReceivedToastNotify(R.string.voice_chat_guess_draw_match_room_kick_not_prepare_by_server);
                                    break;
                                default:
                                    break;
                            }
                    }
                }
                mView.onReceivedDismissSingerDuelMicrophoneSwitchPopupWindow();

                // Team membership counts as true when seated. Otherwise the singer-duel game
                // decides it.
                boolean sameTeam = isPlayerSelf || isExclusiveSelf;
                if (!sameTeam) {
                    VoiceChatRoomConsole console2 = mModel.provideConsole();
                    if (console2 != null) {
                        sameTeam = console2.singerDuelGame().isUserInTeam(BaseUserConfig.ins().getUserIdInt());
                    }
                }
                micStateRecord.updateIdentify(isPlayerSelf, isExclusiveSelf, sameTeam);
            }

            @Override
            public void onSelfNotInMemberList() {
                // 自己可能不在任何房间
                if (hasFlag(FLAG_IS_REQUESTING_QUIT_ROOM) || hasFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)) {
                    addFlag(FLAG_SELF_NOT_IN_ROOM_WHILE_REQUESTING_QUIT_ROOM);
                } else {
                    processDisconnected();
                }
            }

            @Override
            public void onSelfBeKicked(int type) {
                processSelfBeKicked(type);
                if (hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER)) {
                    ((VoiceChatRoomContract.IModel) mModel).requestStopBgMusic(true, "kicked");
                    VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                    if (console != null) {
                        console.audio().setUserOperateHostEffectEnabled(false);
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                    }
                }
            }

            @Override
            public void onSelfOwnerStatusChanged(boolean owner, boolean admin, boolean leader) {
                if (owner) {
                    addFlag(FLAG_IS_ROOM_OWNER);
                } else {
                    removeFlag(FLAG_IS_ROOM_OWNER);
                }
                if (leader) {
                    addFlag2(FLAG2_IS_SELF_LEADER);
                } else {
                    removeFlag2(FLAG2_IS_SELF_LEADER);
                }
            }

            @Override
            public void onSelfSpeakingStatusChanged(boolean speaking) {
                VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                if (console != null) {
                    // In GuessSong, speech with the mic closed is passed to the topic holder. In
                    // other modes a one-time toast warns that the mic is off.
                    // FLAG_PLAYER_MIC_OFF_SPEAKING_TIPS stops it repeating until the user leaves
                    // the seat.
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
                    if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                        if (hasFlag(FLAG_IS_PLAYER_IDENTITY) && !hasFlag(FLAG_MICROPHONE_ENABLED)) {
                            GuessSongTopicAreaHolder holder = mGuessSongTopicAreaHolder;
                            if (holder != null) {
                                holder.onReceivedSelfSpeakingStatusChanged(speaking);
                            }
                        }
                    } else {
                        if (speaking && (hasFlag(FLAG_IS_PLAYER_IDENTITY) || hasFlag(FLAG_IN_SEAT_EXCLUSIVE))) {
                            if (!hasFlag(FLAG_PLAYER_MIC_OFF_SPEAKING_TIPS) && !hasFlag(FLAG_MICROPHONE_ENABLED)) {
                                addFlag(FLAG_PLAYER_MIC_OFF_SPEAKING_TIPS);
                                mView.onReceivedToastNotify(R.string.voice_chat_player_mic_off_tip);
                            }
                        }
                    }
                }
            }

            @Override
            public void onSelfRealSpeakingStatusChanged(boolean speaking) {
                // The no-speech timeout applies only to players.
                if (!hasFlag(FLAG_IS_PLAYER_IDENTITY)) return;

                if (speaking) {
                    removeFlag(FLAG_IS_SPEECH_TIMEOUT);
                    mModel.requestCancelDelayedTask(mNoSpeechDetectedLongTimeRunnable);
                    isTimeoutTiming = false;
                } else {
                    if (isTimeoutTiming) return;
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    if (console != null) {
                        VoiceChatRoomConfigEntity configEntity = console.config().provideVoiceChatRoomConfig();
                        if (configEntity != null) {
                            // The config timeout is in seconds and -1 disables it. For example, 60
                            // posts the task after 60000 ms. If no config exists, the last stored
                            // value is used.
                            voiceTimeoutTime = configEntity.getVoiceTimeoutTime();
                        }
                    }
                    if (voiceTimeoutTime == -1) {
                        return;
                    }
                    addFlag(FLAG_IS_SPEECH_TIMEOUT);
                    mModel.requestPostDelayTask(mNoSpeechDetectedLongTimeRunnable, voiceTimeoutTime * 1000L);
                    isTimeoutTiming = true;
                }
            }

            @Override
            public void onMemberListChanged(boolean isExponent, boolean isDeputy, boolean isTauntInguist, VoiceChatRoomMemberEntity[] members, List<Integer> ids, @VoiceChatRoomSeatChangeReason int[] reasons) {
                // reasons is indexed by seat, with seat number equal to index + 1. Reasons 1 and 3
                // cancel that seat's gift track (by seat number) and emote effect (by index).
                if (!CollectionUtils.isEmpty(reasons)) {
                    int idx = 0;
                    for (final int reason : reasons) {
                        if (reason == 1 || reason == 3) {
                            final int seatId = idx + 1;
                            mView.onReceivedCancelGiftTrack(seatId, false);
                            mView.onReceivedCancelEmoteEffect(idx, false);
                        }
                        idx++;
                    }
                }
                // The three owner-status values come from this member-list update, so the owner
                // flags follow the list.
                onSelfOwnerStatusChanged(isExponent, isDeputy, isTauntInguist);
                // During a guess game the rest of the seat and mic bookkeeping is skipped.
                if (hasGameFlag(GAME_FLAG_IS_GUESS_GAMING)) return;
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = ((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode();
                if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                    updateMemberChanged(members);
                }
                VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                if (console != null) {
                    micStateRecord.updatePlaySeatFull(console.member().isSeatFull());
                    boolean isPlaySelf = hasFlag(FLAG_IS_PLAYER_IDENTITY);
                    boolean isExclSelf = hasFlag(FLAG_IN_SEAT_EXCLUSIVE);
                    boolean sameTeam = isPlaySelf || isExclSelf;
                    if (!sameTeam) {
                        VoiceChatRoomConsole console2 = mModel.provideConsole();
                        if (console2 != null) {
                            sameTeam = console2.singerDuelGame().isUserInTeam(BaseUserConfig.ins().getUserIdInt());
                        }
                    }
                    micStateRecord.updateIdentify(isPlaySelf, isExclSelf, sameTeam);
                }
            }

            @Override
            public void onExclusiveListChanged(VoiceChatRoomMemberEntity[] array, int[] positions) {
                if (!CollectionUtils.isEmpty(positions)) {
                    int idx = 0;
                    for (final int pos : positions) {
                        if (pos == 1 || pos == 3) {
                            final int seatId = idx + 1;
                            mView.onReceivedCancelGiftTrack(seatId, true);
                            mView.onReceivedCancelEmoteEffect(idx, true);
                        }
                        idx++;
                    }
                }
            }

            @Override
            public void onMemberCountChanged(int count) {
                mView.onReceivedMemberCountChanged(count);
            }

            @Override
            public void onSeatApplyCountChanged(int count) {
                if (hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER)) {
                    micStateRecord.updateApplyNum(count);
                }
            }

            @Override
            public void onVoiceChatRoomAnswerPuzzle(PuzzleMessageEntity entity) {
                mModel.requestSendChatMessage(entity);
            }

            @Override
            public void onVoiceChatSeatInvite(VoiceChatRoomInviteSeatMessage message) {
                // Act only when the invite is for the logged-in user and they are not already in a
                // member seat.
                if (BaseUserConfig.ins().isLogin(message.getInviteUserId())) {
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    if (console == null) return;

                    List<VoiceChatRoomMemberEntity> members = console.member().provideMembers();
                    for (VoiceChatRoomMemberEntity member : members) {
                        if (member != null && member.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                            return;
                        }
                    }
                    Activity activity = ActivityStack.getTop();
                    // A transient text, share or browser activity on top cannot host the dialog,
                    // so use the activity below it.
                    if (activity instanceof TextInputActivity || activity instanceof NewShareActivity || activity instanceof BrowserActivity) {
                        activity = ActivityStack.getAfter(activity);
                    }
                    long expireTime = message.getExpireTime();
                    long delay = expireTime - TimeFormat.getServerTimeMillisByLocal();
                    // An invite with 1 second or less left is dropped instead of shown.
                    if (activity instanceof FragmentActivity && delay > 1000) {
                        FragmentActivity fragmentActivity = (FragmentActivity) activity;
                        SeatInviteDialog seatInviteDialog = SeatInviteDialog.Companion.make(fragmentActivity, message.getExpireTime(), new SeatInviteDialog.IActionListener() {
                            @Override
                            public void onAccept() {
                                // Accepting needs the microphone permission first. A denied
                                // permission sends no reply, so the invite expires on its own.
                                mView.onReceivedRequestPermission(PermissionsTypeV2.MICROPHONE_CHAT_ROOM, new SimpleIonDialogClickListener() {
                                    @Override
                                    public void onPermissionResult(boolean result, PermissionsTypeV2 permissionsTypeV2, long time) {
                                        super.onPermissionResult(result, permissionsTypeV2, time);
                                        if (result) {
                                            mModel.requestReplySeatInvite(mView.onProvideViewInstance(), true, message.getInviteId(), message.getSeatNo());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onRefuse() {
                                mModel.requestReplySeatInvite(mView.onProvideViewInstance(), false, message.getInviteId(), message.getSeatNo());
                            }
                        });
                        DialogHint dialog = DialogHint.make(seatInviteDialog);
                        dialog.show();
                        mCurrentSeatInviteDialog = dialog;
                    }
                }
            }
        };

        mMessageSubscriber = new VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber() {

            // true when the user sits in a member or exclusive seat
            private final EmoteLoader.IEmoteLoadListener callback = userId -> {

                boolean silence = false;

                VoiceChatRoomConsole console = mModel.provideConsole();
                if (console != null) {
                    VoiceChatRoomConsole.MemberConsole memberConsole = console.member();
                    VoiceChatRoomMemberEntity entity = memberConsole.queryUserInMembersOrExclusiveByUserId(userId);
                    if (entity != null && userId == entity.getUserId()) {
                        silence = true;
                    }
                }
                return silence;
            };

            @Override
            public void onReceivedGroupChatMessage(AbsRoomChatMessage<?> message) {
                mView.onReceivedGroupChatMessage(message);
                BaseUserEntity sender = message.getSender();
                if (sender != null && sender.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                    mView.onReceivedGroupChatMessageScrollToBottom();
                }
            }

            @Override
            public void onReceivedGroupChatMessages(List<AbsRoomChatMessage<?>> messages) {
                boolean containsOwnMsg = false;
                for (AbsRoomChatMessage<?> message : messages) {
                    BaseUserEntity sender = message.getSender();
                    // A single own message in the batch is enough to scroll the list to the
                    // bottom.
                    if (sender != null && BaseUserConfig.ins().isLogin(sender.getUserId())) {
                        containsOwnMsg = true;
                        break;
                    }
                }
                mView.onReceivedGroupChatMessages(containsOwnMsg, messages);
            }

            @Override
            public void onReceivedRoomEnter(RoomEnterMessage message) {
                // Skip the decoration animation when the optimisation switch for this resource bit
                // is on. The enter message is still shown.
                if (!OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.VoiceChat, 1 << 3)) {
                    enterRoomMessageWithAnimation(message.getDecorationId(), message.getSender());
                }
                mView.onReceivedRoomEnter(message);
            }

            @Override
            public void onReceivedRoomOut(Integer userId) {
                mView.onReceivedRoomOut(userId);
            }

            @Override
            public void onReceivedCharmRewards(BaseUserEntity anchor, List<LevelAndCharmRewardEntity> rewards,
                                               int ssid, long bcid, MultiLanguageString songName) {
                Activity activity = mView.onProvideViewInstance();
                Resources res = activity.getResources();
                String content = res.getString(R.string.groom_charm_reward_immersive_hint,
                        LangManager.instance().findValidText("", songName));
                mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, content, res.getString(R.string.view), new HintAction() {
                    @Override
                    public void onAction() {
                        UserLevelCharmActivity.startUserLevelCharmActivity(activity, 1);
                    }
                });
            }

            @Override
            public void onReceivedBeFollowed(BaseUserEntity follower, String content) {
                // A hint without a nickname, a user id or text is dropped.
                if (follower == null || TextUtils.isEmpty(follower.getNickname()) || follower.getUserId() == 0 || TextUtils.isEmpty(content)) {
                    return;
                }
                final BaseUserEntity finalFollower = follower;
                mView.onReceivedImmersiveHintNotifyByCustomTime(ImmersiveConfig.Type.Hint,
                        10000L, follower.getNickname() + content,
                        mView.onProvideViewInstance().getString(R.string.room_follow_ta), new HintAction() {
                            @Override
                            public void onAction() {
                                // The follow action opens the in-room panel only when this room
                                // activity is on top. Otherwise it uses the standalone dialog.
                                Activity activity = ActivityStack.getTopWithoutFinish();
                                if (activity instanceof FragmentActivity) {
                                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                                    if (activity instanceof VoiceChatRoomActivity) {
                                        mView.onReceivedShowVoiceChatRoomUserPanelInstructions(finalFollower.getUserId(), finalFollower);
                                    } else {
                                        UserPanelDialog.showForVoiceChatGift(fragmentActivity, "guess_room",
                                                finalFollower.getUserId(), finalFollower, true, FollowConfig.FollowSource.GUESS_FOLLOW, null, true);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onReceivedRoomBackgroundChanged(int id, String url) {
                VoiceChatRoomConsole console = mModel.provideConsole();
                // The background is shown only in Chat mode.
                if (console != null && console.room().provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                    mView.onReceivedRoomBackgroundChanged(id, url);
                }
            }

            @Override
            public void onReceivedRoomPuzzleChanged(PuzzleRootEntity puzzle) {
                mView.onReceivedRoomPuzzleChanged(puzzle);
                if (puzzleAnsweringPanel != null) {
                    puzzleAnsweringPanel.onReceivedRoomPuzzleChanged(puzzle);
                }
            }

            @Override
            public void onReceivedRoomPuzzleEnd() {
                mView.onClickedPuzzleFail();
                if (puzzleAnsweringPanel != null) {
                    puzzleAnsweringPanel.onReceivedRoomPuzzleEndSpringFrame();
                }
            }

            @Override
            public void onReceivedRoomPuzzleEndSpringFrame(int answerCount, VoiceChatRoomPuzzleEndMessage message, boolean isSent, boolean isPositive) {
                if (puzzleCreatePanel != null) {
                    puzzleCreatePanel.dismiss();
                }
                PuzzleResultPanel puzzleResultPanel = new PuzzleResultPanel();
                puzzleResultPanel.setDependentActivity(mView.onProvideViewInstance());
                puzzleResultPanel.setData(answerCount, isSent, isPositive, message,
                        ((VoiceChatRoomContract.IModel) mModel).provideRoomId());

                VoiceChatRoomContract.IModel model = mModel;
                boolean isParticipantRoom = model.provideParticipants();
                boolean isMultiChoice = model.provideMultiple();
                boolean isShowChoice = model.provideShowAnswers();
                int answerTime = model.provideDuration();
                puzzleResultPanel.setPuzzleRootEntity(model.providePuzzleEntity(),
                        isParticipantRoom, isMultiChoice, isShowChoice, answerTime);
                puzzleResultPanel.show();
            }

            @Override
            public void onReceivedVoiceChatRoomAnswerPuzzle(VoiceChatRoomPuzzleAnswerMessage message) {
                if (puzzleAnsweringPanel != null) {
                    puzzleAnsweringPanel.onReceivedVoiceChatRoomAnswerPuzzle(message);
                }
            }

            @Override
            public void onReceivedBGMusicPlayFinished(boolean playFailed) {
                // A normal finish of a track the user picked is treated as a damaged file, since
                // that track should not end this way. Any other finish moves to the next
                // accompaniment. The user-clicked mark is cleared afterwards in both cases.
                if (!playFailed && hasFlag(FLAG_CURRENT_BG_MUSIC_IS_USER_CLICKED)) {
                    mView.onReceivedToastNotify(R.string.room_compere_accompany_file_damaged);
                    // 收到AutoPlayFinished时, && 当前歌曲是使用者选择的才需要标记本地记录是错误的
                    markCurrentCompereAccompanyDamaged();
                } else {
                    AccompanyInfo accompany = findNextCompereAccompany(!playFailed);
                    if (accompany != null) {
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        if (console != null) {
                            console.audio().playBGM(accompany);
                        }
                    }
                }
                removeFlag(FLAG_CURRENT_BG_MUSIC_IS_USER_CLICKED);
            }

            @Override
            public void onReceivedRoomToolsVoteChanged(ToolsVotesAbstractMessage message) {
                if (message == null) {
                    return;
                }
                VoteEntity voteEntity = message.getVoteEntity();
                if (voteEntity == null) {
                    return;
                }
                // Any earlier countdown is stopped and released first, so two tasks never update
                // the vote time.
                if (mVoteTimeCountDownTask != null) {
                    mVoteTimeCountDownTask.stop().release();
                    mVoteTimeCountDownTask = null;
                }
                long expireTime = voteEntity.getExpireTime();
                final String voteUrl = voteEntity.getVoteUrl();
                boolean finished = voteEntity.isFinished();
                // pendingState as handled here: 2 means finished with results, 3 means finished,
                // and 1 means running. A running vote that is already finished shows nothing.
                int pendingState = RoomContract.IModel.VoteMessageType.look(message);
                if (pendingState == 2) {
                    mView.onReceivedVoteFinished();
                    mView.onReceivedVoteResult(new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", voteUrl);
                            mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
                        }
                    });
                } else if (pendingState == 3) {
                    mView.onReceivedVoteFinished();
                } else if (pendingState == 1 && !finished) {
                    // Only users other than the owner get the "vote started" hint.
                    if (!TextUtils.equals(BaseUserConfig.ins().getUserId(), mModel.provideRoomOwnerId())) {
                        FragmentActivity activity = mView.onProvideViewInstance();
                        mView.onReceivedImmersiveHintNotifyByCustomColor(ImmersiveConfig.Type.Hint, ContextCompat.getColor(activity, R.color.deepGreen), activity.getString(R.string.voice_chat_room_vote_started));
                    }
                    long timeLeft = expireTime - TimeFormat.getServerTimeByLocal();
                    mView.onReceivedVoteStarted(timeLeft, new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", voteUrl);
                            mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
                        }
                    });
                    // A countdown starts only when time is left. A negative value means the vote
                    // already expired by server time.
                    if (timeLeft >= 0) {
                        mVoteTimeCountDownTask = new TimeCountDownTask(expireTime)
                                .setListener(new TimeCountDownTask.TimeCountDownListener() {
                                    @Override
                                    public void onTimeCountDown(long remain) {
                                        mView.onReceivedVoteTimeUpdated(remain);
                                    }

                                    @Override
                                    public void onTimeCompleted() {
                                        mView.onReceivedVoteTimeUpdated(0);
                                    }
                                }).start();
                    }
                }
            }

            @Override
            public void onReceivedVoiceChatRoomCreatePuzzleMessage(VoiceChatRoomPuzzleCreateMessage message) {
                // The creator opens the puzzle panel. Everyone else gets a hint.
                if (BaseUserConfig.ins().isLogin(message.getUserId())) {
                    onClickedPuzzle();
                } else {
                    FragmentActivity activity = mView.onProvideViewInstance();
                    mView.onReceivedImmersiveHintNotifyByCustomColor(ImmersiveConfig.Type.Hint, ContextCompat.getColor(activity, R.color.deepGreen), activity.getString(R.string.voice_chat_room_puzzle_create));
                }
            }

            @Override
            public void onRoomVoteCreate(VoteEntity vote) {
                if (vote == null) {
                    mView.onReceivedVoteFinished();
                    return;
                }
                // Here 1 means finished.
                if (vote.getIsFinished() == 1) {
                    mView.onReceivedVoteFinished();
                } else {
                    long expireTime = vote.getExpireTime();
                    long remainTime = expireTime - TimeFormat.getServerTimeByLocal();
                    mView.onReceivedVoteStarted(remainTime, new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", vote.getVoteUrl());
                            mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
                        }
                    });
                    if (remainTime >= 0) {
                        if (mVoteTimeCountDownTask != null) {
                            mVoteTimeCountDownTask.stop().release();
                            mVoteTimeCountDownTask = null;
                        }
                        mVoteTimeCountDownTask = new TimeCountDownTask(expireTime)
                                .setListener(new TimeCountDownTask.TimeCountDownListener() {
                                    @Override
                                    public void onTimeCountDown(long remain) {
                                        mView.onReceivedVoteTimeUpdated(remain);
                                    }

                                    @Override
                                    public void onTimeCompleted() {
                                        mView.onReceivedVoteTimeUpdated(0);
                                    }
                                }).start();
                    }
                }
            }

            @Override
            public void onReceivedRoomNameChanged(String nameChanged) {
                mView.onReceivedRoomNameChanged(nameChanged);
            }

            @Override
            public void onReceivedRoomPasswordChanged(boolean isPassword, String password) {
                mView.onReceivedRoomPasswordChanged(isPassword, password);
            }

            @Override
            public void onReceivedRoomMicPermissionChanged(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum permission) {
                mView.onReceivedRoomMicPermissionChanged(permission);
            }

            @Override
            public void onReceivedRoomPlayModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum removeGameRes, VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayModeRes, VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode, VoiceChatRoomGameResourceConfigEntity resourceConfig) {
                if (guessSongApplyPanel != null) {
                    guessSongApplyPanel.dismiss();
                }
                // The game view is switched before the style panel is dismissed and the host
                // effect or background music is updated for the new mode.
                switchToCurrentPlayMode(removeGameRes, resourceConfig);
                if (stylePagePanel != null) {
                    stylePagePanel.dismiss();
                }
                if (newPlayModeRes == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    if (console != null && console.audio().isUserOperateHostEffectEnabled()) {
                        checkRoomOwnerInMic();
                    }
                } else {
                    hideOwnerHostEffect(false);
                    mModel.requestStopBgMusic(true, "exitRoom");
                }
                mView.onReceivedRoomPlayModeChanged(newPlayModeRes);
                mView.onReceivedDismissChatRoomBgMusicDialog();
                mView.onReceivedMicrophoneStatusChanged(hasFlag(FLAG_IS_PLAYER_IDENTITY) || hasFlag(FLAG_IN_SEAT_EXCLUSIVE));
                micStateRecord.updatePlayMode(newPlayModeRes);
                micStateRecord.updateSeatMode(newSeatMode);
            }

            @Override
            public void onReceivedRoomSeatModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatModeRes, VoiceChatRoomGameResourceConfigEntity resourceConfig) {
                if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                    updateChatModeSeatMode(false, true);
                } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {

                    switchToSingerDuelMode(false, resourceConfig);
                    mView.onReceivedDismissSingerDuelMicrophoneSwitchPopupWindow();
                    clearGameFlags();
                    mModel.onPlayModeSwitched(playMode, playMode);
                }
                mView.onReceivedMicrophoneStatusChanged(hasFlag(FLAG_IS_PLAYER_IDENTITY) || hasFlag(FLAG_IN_SEAT_EXCLUSIVE));
                micStateRecord.updateSeatMode(newSeatModeRes);
            }

            @Override
            public void onRoomPlayModePrechanged(boolean needConfirm, VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode, VoiceChatRoomGameResourceConfigEntity entity) {
                // Only modes that need downloaded resources are checked. When needConfirm is set,
                // a confirm dialog runs after the download and changes the mode only if the room
                // is not already in it.
                if (playMode.shouldDownloadResource) {
                    Runnable anotherAction = null;
                    if (needConfirm) {
                        anotherAction = new Runnable() {
                            @Override
                            public void run() {
                                FragmentActivity activity = mView.provideFragmentAct();
                                if (activity != null) {
                                    Resources resources = activity.getResources();
                                    String seatModeName = "";
                                    String playModeName = resources.getString(playMode.name);
                                    if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                                        seatModeName = resources.getString(seatMode.localNameRes);
                                    }
                                    mView.onReceivedMultiDialogNotify(4, DialogConfig.Type.Cancelable, 200, R.string.yes, R.string.no, () -> {
                                        VoiceChatRoomConsole console = mModel.provideConsole();
                                        if (console != null && console.room().provideRoomPlayMode() != playMode) {
                                            mModel.requestChangeRoomMode(activity, playMode, seatMode);
                                        }
                                    }, null, R.string.voice_chat_game_download_resource_success_room, playModeName, seatModeName);
                                }
                            }
                        };
                    }
                    checkGameResource(needConfirm, false, playMode, seatMode, entity, anotherAction);
                }
            }


            @Override
            public void onReceivedRoomWillDestroy(boolean isAutoStartRoom, long time) {
                showRoomWillDestroyStatus(isAutoStartRoom, time);
            }

            @Override
            public void onReceivedRoomDestroyed() {
                // Release first. The quit flag is cleared so a late quit callback does not act on
                // a destroyed room.
                processRelease();
                removeFlag(FLAG_IS_REQUESTING_QUIT_ROOM);
                boolean autoStart = false;
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeNum = ((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode();
                VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                if (playModeNum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw && console != null) {
                    VoiceChatRoomConsole.RoomConsole roomConsole = console.room();
                    if (roomConsole != null) {
                        autoStart = roomConsole.isAutoStartRoom();
                    }
                }
                mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300,
                        R.string.guess_word_room_watcher_not_in_anu_room_hint, autoStart ? R.string.i_known : R.string.confirm,
                        () -> mView.onReceivedFinishInstructions());
            }

            @Override
            public void onReceivedRoomSeatApplyInfo(MicApplyUserEntity entity) {
                // Seat-apply updates matter only to the owner and managers.
                if (entity != null && (hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER))) {
                    mView.onReceivedMicApplyDialogAddNewApplyUser(entity);
                    micStateRecord.updateApplyNum(entity.getSeatApplyNum());
                }
            }

            @Override
            public void onReceivedRoomSeatGuessSongApplyInfo(MicApplyUserEntity entity) {
                if (entity != null && (hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER))) {
                    mView.onReceivedMicApplyGuessSongDialogAddNewApplyUser(entity);
                    micStateRecord.updateApplyNum(entity.getSeatApplyNum());
                }
            }

            @Override
            public void onGameProcedureTimeout() {
                mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
            }

            @Override
            public void onReceivedSelfAdminStateChanged(boolean isSilent, boolean oldManager, boolean newManager) {
                final Resources resources = mView.onProvideViewInstance().getResources();
                VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                // Only the transitions between manager and non-manager act. Losing the role also
                // stops background music and turns off the host effect. isSilent suppresses the
                // local chat line.
                if (oldManager && !newManager) {
                    if (!isSilent && console != null) {
                        console.message().sendLocalSystemMessage(
                                resources.getString(R.string.voice_chat_room_manager_cancel), null, VoiceChatRoomConfig.provideServerTimeMillis(), false);
                    }
                    mModel.requestStopBgMusic(true, "adminChange");
                    mView.onReceivedToastNotify(R.string.voice_chat_room_manager_cancel);
                    mView.onReceivedAminIdentityChanged();
                    removeFlag(FLAG_IS_ROOM_MANAGER);
                    if (console != null) {
                        console.audio().setUserOperateHostEffectEnabled(false);
                    }
                } else if (!oldManager && newManager) {
                    if (!isSilent && console != null) {
                        console.message().sendLocalSystemMessage(
                            resources.getString(R.string.voice_chat_room_manager_add), null, VoiceChatRoomConfig.provideServerTimeMillis(), false);
                    }
                    if (console != null) {
                        mView.onReceivedAminIdentityChanged();
                    }
                    addFlag(FLAG_IS_ROOM_MANAGER);
                }
                micStateRecord.updateManager(newManager);
            }

            @Override
            public void onReceivedRoomExclusiveSeatSwitchChanged(boolean open) {
                mView.onReceivedRoomExclusiveSeatSwitchChanged(open);
            }

            @Override
            public void onReceiveEmoteMessage(VoiceRoomChatEmoteMessage message) {
                VoiceChatRoomConsole console = mModel.provideConsole();
                if (console != null) {
                    VoiceChatRoomMemberEntity exclusive = console.member().queryExclusiveByUserId(message.getUserId());
                    VoiceChatRoomMemberEntity entity = console.member().queryMemberByUserId(message.getUserId());

                    boolean openMicrophone = console.room().provideExclusiveSeatSwitch();
                    // An exclusive seat shows the emote only while the exclusive-seat switch is
                    // on. Otherwise the sender's member seat is used, if there is one.
                    if (exclusive != null && openMicrophone) {
                        mView.onReceivedExclusiveSeatEmoteMessage(exclusive.getSeatNo(), message, callback);
                    } else if (entity != null) {
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
                        AbsVoiceChatRoomMemberAreaHolder memberAreaHolder = null;
                        if (playMode != null) {
                            switch (playMode) {
                                case Chat: {
                                    memberAreaHolder = mChatModeMemberAreaHolder;
                                }
                                break;
                                case SharkBite: {
                                    BaseHolder baseHolder = mCurGameHolder;
                                    if (baseHolder instanceof SharkBiteGameHolder) {
                                        final int seatIndex = entity.getSeatNo();
                                        SharkBiteGameHolder avatarProvider = (SharkBiteGameHolder) baseHolder;
                                        // Seat numbers start at 1 and holder indexes start at 0.
                                        ViewLocationProvider locationProvider = avatarProvider.provideSeatAvatarLocationProvider(seatIndex - 1);
                                        if (locationProvider != null) {
                                            View avatarView = locationProvider.getView();
                                            if (avatarView != null) {
                                                int[] avatarLocationInWindow = locationProvider.provideViewCenterLocationInWindow(new int[2]);
                                                mView.onReceivedEmoteMessage(false, avatarLocationInWindow, avatarView.getWidth(), avatarView.getHeight(),
                                                        seatIndex, message, callback);
                                            }
                                        }
                                    }
                                }
                                break;
                                case GuessSong: {
                                    GuessSongTopicAreaHolder topicAreaHolder = mGuessSongTopicAreaHolder;
                                    if (topicAreaHolder != null) {
                                        memberAreaHolder = topicAreaHolder.provideMemberAreaHolder();
                                    }
                                }
                                break;
                                case Guess: {
                                    memberAreaHolder = mGuessWordGameHolder;
                                }
                                break;
                                case GuessDraw: {
                                    GuessDrawRootHolder guessDrawRootHolder = mGuessDrawRootHolder;
                                    if (guessDrawRootHolder != null) {
                                        memberAreaHolder = guessDrawRootHolder.provideMemberHolder();
                                    }
                                }
                                break;
                                case SingerDuel: {
                                    final BaseHolder baseHolder = mCurGameHolder;
                                    if (baseHolder instanceof SingerDuelGameHolder) {
                                        final int seatIndex = entity.getSeatNo();
                                        SingerDuelGameHolder avatarProvider = (SingerDuelGameHolder) baseHolder;
                                        ViewLocationProvider locationProvider = avatarProvider.provideSeatAvatarLocationProvider(seatIndex - 1);
                                        if (locationProvider != null) {
                                            View avatarView = locationProvider.getView();
                                            if (avatarView != null) {
                                                int[] avatarLocationInWindow = locationProvider.provideViewCenterLocationInWindow(new int[2]);
                                                mView.onReceivedEmoteMessage(false, avatarLocationInWindow, avatarView.getWidth(), avatarView.getHeight(),
                                                        seatIndex, message, callback);
                                            }
                                        }
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                        if (memberAreaHolder != null) {
                            int seatIndex = entity.getSeatNo();
                            int[] size = memberAreaHolder.onReceivedRequestAvatarViewSize(seatIndex);
                            // The size must hold exactly width and height.
                            if (size != null && size.length == 2) {
                                int[] location = new int[2];
                                memberAreaHolder.onReceivedRequestSeatLocation(seatIndex, location);
                                int width = size[0];
                                int height = size[1];
                                mView.onReceivedEmoteMessage(false, location, width, height, seatIndex, message, callback);
                            }
                        }
                    }
                }
            }

            @Override
            public void onReceivedPuzzleClose() {
                // Clear the field before dismissing so a re-entrant callback does not see the
                // closing panel.
                PuzzleCreatePanel createPanel = puzzleCreatePanel;
                puzzleCreatePanel = null;
                if (createPanel != null) {
                    createPanel.dismiss();
                }
            }

            @Override
            public void onReceivedGuessSongStyleChanged(GuessSongStyleEntity oldSong, GuessSongStyleEntity newSong) {
            }

            @Override
            public void onReceivedGuessDrawStateChange(String state) {
            }

            @Override
            public void onReceivedGuessSongSubjectAnswerCorrect(VoiceChatRoomMemberEntity playerEntity) {
            }

            @Override
            public void onReceivedPraiseUserEffect(GuessSongPraiseTitleMessage message) {
                mView.onReceivedPraiseUserEffect(message);
            }

            @Override
            public void onReceivedRoomCancelSeatApply(int count, int seatNo) {
                if (!hasFlag(FLAG_IS_ROOM_OWNER) && !hasFlag(FLAG_IS_ROOM_MANAGER)) {
                    return;
                }
                mView.onReceivedMicApplyDialogRemoveApplyUser(seatNo);
                micStateRecord.updateApplyNum(count);
            }

            @Override
            public void onReceivedForbiddenMicStateChanged(boolean forbidden, VoiceChatRoomMemberEntity forbiddenUser) {
                VoiceChatRoomConsole console = mModel.provideConsole();
                Resources resources = mView.onProvideViewInstance().getResources();
                if (console != null) {
                    // The forbidden user themselves (when not the owner) has the mic closed or
                    // restored to their last chosen state. Owners and managers only post a notice.
                    if (!hasFlag(FLAG_IS_ROOM_OWNER) && forbiddenUser != null
                            && BaseUserConfig.ins().isLogin(forbiddenUser.getUserId())) {
                        if (forbidden) {
                            console.audio().closeMicrophone(false, forbiddenUser.getVoiceMode(), true);
                            mModel.requestSendChatMicStateMessage(forbiddenUser, resources.getString(R.string.voice_chat_room_mic_forbidden_by_owner_notice));
                        } else {
                            boolean userOperateMicrophoneEnabled = console.audio().isUserOperateMicrophoneEnabled();
                            int voiceMode = console.audio().getUserOperatedVoiceMode();
                            if (userOperateMicrophoneEnabled) {
                                console.audio().openMicrophone(false, voiceMode);
                            } else {
                                console.audio().closeMicrophone(false, voiceMode, false);
                            }
                        }
                    } else {
                        if ((hasFlag(FLAG_IS_ROOM_MANAGER) || hasFlag(FLAG_IS_ROOM_OWNER)) && forbidden && forbiddenUser != null) {
                            mModel.requestSendChatMicStateMessage(BaseUserConfig.ins().newUserEntity(),
                                    resources.getString(R.string.voice_chat_room_mic_forbidden, forbiddenUser.getNickname()));
                        }
                    }
                }
            }

            @Override
            public void onReceivedRemoveMicByOwner(int userId, int reason) {
                if (BaseUserConfig.ins().isLogin(userId)) {
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_room_remove_from_mic_of_owner,
                            R.string.confirm, null);
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    if (console != null) {
                        if ((isGuessSongPlayMode())) {
                            console.guessSongGame().eventSongQuizSeatOffCustom(((VoiceChatRoomContract.IModel) mModel).provideMemberCount(), 1);
                        } else if (((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                            console.guessDrawGame().eventSeatOff(1);
                        }
                    }
                    if (stylePagePanel != null) {
                        stylePagePanel.dismiss();
                    }
                }
            }

            @Override
            public void onReceivedPrivateChatRemindCountChanged(long guess, long guessGame, long songQuiz,
                                                                long sharkbite, long singDuel, long drawGuess, long treasureHunt, long guess2) {
                mView.onReceivedPrivateChatRemindCountChanged(guess, guessGame, songQuiz, sharkbite,
                        singDuel, drawGuess, treasureHunt, guess2);
            }

            @Override
            public void onReceivedGuessDrawShareResult(Bitmap bitmap) {

            }

        };

        mGameSubscriber = new VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber() {

                    @Override
                    public void onReceivedSomeGameMessageButPlayModeIsChat() {
                        mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
                    }

                    @Override
                    public void onGameStarted(VoiceChatRoomConfig.VoiceRoomPlayModeEnum type) {
                        mView.onReceivedCloseTextInputInstructions();
                    }

                    @Override
                    public void onGameFinished(VoiceChatRoomConfig.VoiceRoomPlayModeEnum type) {
                        removeGameFlag(GAME_FLAG_IS_GUESS_GAMING);
                        mView.onReceivedCloseTextInputInstructions();
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        if (hasFlag(FLAG_IS_SPEECH_TIMEOUT) && hasFlag(FLAG_IS_SPEECH_TIMEOUT_END_OF_TIME)) {
                            onSpeechTimeOut();
                        }
                        switch (type) {
                            case Guess:
                                checkNeedShowFloatingWindow();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onGuessWordGameSubjectChanged(GuessWordGameSubjectChangeParam param) {
                        // Skip when there was no prior subject or when self acted or already
                        // answered.
                        if (param == null || param.preSubject == null || param.isSelfActor || param.isSelfAnswered) {
                            return;
                        }
                        if (hasFlag(FLAG_IS_PLAYER_IDENTITY) && hasFlag(FLAG_MICROPHONE_ENABLED)
                                && !HelperUtils.getHelperAppInstance().hasShowGuessWordGameTextAnswerHint()) {
                            mView.onReceivedShowTextAnswerHintInstructions();
                        }
                    }

                    @Override
                    public void onVoiceRecognitionStarted(boolean switchFromLocal) {
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        if (console != null) {
                            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
                            String roomId = console.room().provideRoomId();
                            if (playMode != null && roomId != null && roomId.length() > 0) {
                                // Report once per play mode and only with a non-empty room id.
                                if (!hasReportVoiceRecognitionLanguage[playMode.ordinal()]) {
                                    hasReportVoiceRecognitionLanguage[playMode.ordinal()] = true;
                                    mModel.silenceNotifyServerVoiceRecognitionLanguage(mView.onProvideViewInstance(),
                                            roomId, playMode, console.audio().provideVoiceRecognitionLanguage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onGameStageChanged(String stage) {
                        final boolean isPlaying = TextUtils.equals("playing", stage);
                        micStateRecord.updateGameStage(isPlaying);
                        mView.onReceivedChangeEnterRoomGiftVisible(true);
                        mView.onReceivedChangePageIndicatorVisible(true);
                        // Once the game stage is "playing", queued car decorations are dropped
                        // when they should be ignored.
                        if (isPlaying && shouldIgnoreCarCarDecoration()) {
                            CarDecorationAnimationObservable observable = mAnimationFactory;
                            if (observable != null) {
                                observable.clear();
                                observable.onPlayCompleted();
                            }
                            mView.onReceivedDismissCarDecorationAnimationInstructions();
                        }
                    }
                };

        mRequestSubscriber = new VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber() {
                    @Override
                    public void onRequestQuitRoomSucceed() {
                        removeFlag(FLAG_IS_REQUESTING_QUIT_ROOM);
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = ((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode();
                        if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel && hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                            VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                            if (console != null) {
                                console.singerDuelGame().eventTracking().processUnfinishedLeaveClicked();
                            }
                        }
                    }

                    @Override
                    public void onRequestQuitRoomFailed(int code, String msg) {
                        removeFlag(FLAG_IS_REQUESTING_QUIT_ROOM);
                        // Deferred events from the failed request are replayed in priority order:
                        // group recycled, then self not in room, then reconnecting, and otherwise
                        // a plain failure.
                        if (hasFlag(FLAG_IM_GROUP_RECYCLED_WHILE_REQUESTING_OTHER_ROOM_INFO)) {
                            removeFlag(FLAG_IM_GROUP_RECYCLED_WHILE_REQUESTING_OTHER_ROOM_INFO);
                            if (hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                                processDisconnected();
                            } else {
                                processSelfShouldNotInAnyRoom();
                            }
                        } else if (hasFlag(FLAG_SELF_NOT_IN_ROOM_WHILE_REQUESTING_QUIT_ROOM)) {
                            mView.onReceivedFinishInstructions();
                        } else if (hasFlag(FLAG_IM_GROUP_RECONNECTING)) {
                            processDisconnected();
                        } else {
                            // Drop the pending jump so it does not run after the failed quit.
                            mDelayJumpRoom = null;
                            mView.onReceivedToastNotify(R.string.http_request_fail);
                        }
                    }

                    @Override
                    public void onRequestKickUserFailed(int code, String msg) {
                        if (isNetworkError(code)) {
                            processBaseNetError(code);
                        } else {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, msg, R.string.confirm, null);
                        }
                    }

                    @Override
                    public void onRequestChangeIdentityToWatcherFailed(boolean owner, int code, String msg) {
                        if (isNetworkError(code)) {
                            processBaseNetError(code);
                        } else if (code == 443124) {
                            mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
                        } else if (!TextUtils.isEmpty(msg)) {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, msg, R.string.confirm, null);
                        }

                    }

                    @Override
                    public void onRequestChangeIdentityToPlayerFailed(int type, int code, String msg) {
                        // A network error also falls through to the code checks below, but those
                        // codes never overlap 3 or 4.
                        if (isNetworkError(code)) {
                            processBaseNetError(code);
                        }
                        if (code == 443125) {
                            mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
                        } else if (code == 443150) {
                            if (!TextUtils.isEmpty(msg)) {
                                mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, msg,
                                        R.string.str_confirm, new HintAction() {

                                            @Override
                                            public void onAction() {
                                                VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                                                if (console != null) {
                                                    VoiceChatRoomConsole.MemberConsole memberConsole = console.member();
                                                    if (memberConsole != null && memberConsole.queryMemberByUserId(BaseUserConfig.ins().getUserIdInt()) != null) {
                                                        ((VoiceChatRoomContract.IModel) mModel).requestChatRoomTurnMic(mView.onProvideViewInstance(),
                                                                hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER), "self", false);
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onRequestChangeSeatFailed(int seatIndex, int code, String msg) {
                        commonProcess(code, msg);
                        if (code == 443015) {
                            // Resync only if the target seat now looks empty locally.
                            if (((VoiceChatRoomContract.IModel) mModel).provideMemberBySeatIndex(seatIndex) == null) {
                                mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
                            }
                        } else if (code == 443124) {
                            mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
                        }
                    }

                    @Override
                    public void onRequestChangeRoomNoticeSuccess() {
                        mView.onReceivedToastNotify(R.string.room_notice_modify_succeed);
                    }

                    @Override
                    public void onRequestChangeRoomModeFailed(int code, String msg) {
                        if (!isNetworkError(code)) {
                            mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
                        }
                    }

                    @Override
                    public void onRequestChangeRoomModeSucceed(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeRes) {

                    }

                    @Override
                    public void onRequestRoomFloatWindowSucceed() {
                        addFlag(FLAG_IS_SHOW_FLOATING_WINDOW);
                        checkNeedShowFloatingWindow();
                    }

                    @Override
                    public void onRequestSpeechTimeOut() {
                        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_no_speech_detected_long_time,
                                R.string.confirm, null);
                    }

                    @Override
                    public void onRequestWantPlayInviteSuccess(RoomWantPlayRequestInfo info) {
                        if (info.sendTipMessage()) {
                            mModel.requestSendInviteHintMsg();
                        }
                        mView.onReceivedToastNotify(R.string.want_play_invite_user_success);
                    }

                    @Override
                    public void onRequestWantPlayInviteFailed(int code, String msg) {

                    }

                    @Override
                    public void onQueryRoomCollectHintShownCountSucceed(String roomId, int userId, boolean needShowHint, int delayTime) {
                        // Cancel any earlier pending hint before deciding on a new one.
                        final Runnable shownCountValidate = mRoomCollectHintRunnable;
                        mRoomCollectHintRunnable = null;
                        if (shownCountValidate != null) {
                            mModel.requestCancelDelayedTask(shownCountValidate);
                        }
                        // A negative delay or a server "no" means no hint.
                        if (!needShowHint || delayTime < 0) return;
                        if (mModel.provideCollectRoomStatus()) {
                            return;
                        } else {
                            final String prepareRoomId = ((VoiceChatRoomContract.IModel) mModel).provideRoomId();
                            final String roomOwnerId = ((VoiceChatRoomContract.IModel) mModel).provideRoomOwnerId();
                            if (TextUtils.equals(prepareRoomId, roomId) && BaseUserConfig.ins().isLogin(userId) && !BaseUserConfig.ins().isLogin(roomOwnerId)) {

                                Runnable shownCountValidate2 = new Runnable() {

                                    @Override
                                    public void run() {
                                        // Only the latest posted runnable acts. The hint is also
                                        // skipped while the gift panel is open.
                                        if (mRoomCollectHintRunnable != this) return;
                                        if (mChatRoomGiftPanelDialog != null) return;
                                        mRoomCollectHintRunnable = null;

                                        final String currentRoomId = ((VoiceChatRoomContract.IModel) mModel).provideRoomId();
                                        final String currentOwnerId = ((VoiceChatRoomContract.IModel) mModel).provideRoomOwnerId();
                                        final int currentSelfUserId = BaseUserConfig.ins().getUserIdInt();
                                        VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                                        boolean notManager = true;
                                        if (console != null) {
                                            VoiceChatRoomConsole.MemberConsole memberConsole = console.member();
                                            notManager = !memberConsole.queryUserHasManagePermission(currentSelfUserId);
                                        }
                                        // Re-check the room, user, collect status, owner and
                                        // manager role when the hint fires, since any of them may
                                        // have changed during the delay.
                                        if (TextUtils.equals(currentRoomId, roomId) && BaseUserConfig.ins().isLogin(userId)
                                                && !((VoiceChatRoomContract.IModel) mModel).provideCollectRoomStatus()
                                                && !BaseUserConfig.ins().isLogin(currentOwnerId) && notManager) {

                                            boolean showHintSucceed = mView.onReceivedShowRoomCollectionHint(roomId,
                                                    ((VoiceChatRoomContract.IModel) mModel).provideRoomName(),
                                                    ((VoiceChatRoomContract.IModel) mModel).provideRoomOwner());

                                            if (showHintSucceed) {
                                                mModel.requestAppendRoomCollectHintShownCount(mView.onProvideViewInstance(), userId, roomId);
                                            }
                                        }
                                    }
                                };
                                mRoomCollectHintRunnable = shownCountValidate2;
                                // delayTime is in seconds. For example, 5 becomes 5000 ms.
                                mModel.requestRunDelayedTask(shownCountValidate2, delayTime * 1000L);
                            }
                        }
                    }

                    @Override
                    public void onRequestCollectRoomSuccess(int extra) {
                        mView.onReceivedToastNotify(R.string.collect_room_success_msg);
                        ((VoiceChatRoomContract.IModel) mModel).saveRoomCollectStatus(true);
                        mView.onReceivedRoomCollectStatusChanged(true);
                    }

                    @Override
                    public void onRequestCollectRoomFail(int code, String msg) {
                        if (code == 110046) {
                            mView.onReceivedToastNotify(R.string.collect_room_fail_limit_msg);
                        } else {
                            mView.onReceivedToastNotify(R.string.collect_room_fail_msg);
                        }
                    }

                    @Override
                    public void onRequestUnCollectRoomFail(int code, String msg) {

                    }

                    @Override
                    public void onRequestUnCollectRoomSuccess(int extra) {
                        ((VoiceChatRoomContract.IModel) mModel).saveRoomCollectStatus(false);
                        mView.onReceivedRoomCollectStatusChanged(false);
                    }

                    @Override
                    public void onRequestLockOrUnLockSeatFailed(int seatIndex, int code, String msg) {

                        if (code == 443120 || code == 443127) {
                            mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
                        }
                    }

                    @Override
                    public void onRequestCheckCurrentTreasureBoxSucceed(String treasureId, String treasureKey, int xInScreen, int yInScreen, int width, int height) {
                        mImageVerifyDialog = ImageVerifyDialog.make(mView.onProvideViewInstance(), "treasure",
                                new ImageVerifyDialog.ImageAuthorVerifyDialogListener() {
                                    @Override
                                    public void onVerifySucceed() {
                                        mModel.requestGetCurrentTreasureBox(mView.onProvideViewInstance(), RoomConfig.RoomTypeEnum.VoiceChat.type,
                                                true, treasureId, treasureKey, xInScreen, yInScreen, width, height, null, 0L);
                                    }
                                });
                        DialogHint.make(mImageVerifyDialog).show();
                    }

                    @Override
                    public void onRequestGetCurrentTreasureBoxSucceed(long kdNum, BaseUserEntity user, MultiLanguageString multiNickname, String treasureId, int xInScreen, int yInScreen, int width, int height) {
                        // A count of 0 or less shows the empty-box animation and adds no coins.
                        final boolean isEmpty = kdNum <= 0 ? true : false;
                        TreasureBoxAnimEnum animEnum = TreasureBoxAnimEnum.lookAnimationId(treasureId, isEmpty);
                        if (animEnum != null) {
                            if (isEmpty) {
                                mView.onReceivedGetCurrentTreasureBoxEmpty(animEnum);
                            } else {
                                String toastText = mView.onProvideViewInstance().getString(R.string.room_get_treasure_box_received_kd_num, kdNum);
                                mView.onReceivedGetCurrentTreasureBoxSucceed(animEnum.fullAnimId, toastText, xInScreen, yInScreen, width, height);
                                if (animEnum == TreasureBoxAnimEnum.Gold) {
                                    playSounding(1);
                                }
                                BaseUserConfig baseUserConfig = BaseUserConfig.ins();
                                baseUserConfig.insKdNumOnBurst(kdNum);
                            }

                        }
                    }

                    @Override
                    public void onRequestGetCurrentTreasureBoxFailedByNoMore(String treasureId, int xInScreen, int yInScreen, int width, int height) {
                        TreasureBoxAnimEnum animEnum = TreasureBoxAnimEnum.lookAnimationId(treasureId, true);
                        if (animEnum != null) {
                            mView.onReceivedGetCurrentTreasureBoxEmpty(animEnum);
                        }
                        mModel.requestSyncServerTreasureBoxStatus(mView.onProvideViewInstance(), RoomConfig.RoomTypeEnum.VoiceChat.type, false);
                    }

                    @Override
                    public void requestSyncServerTreasureBoxStatus(Context context, boolean force) {
                        mModel.requestSyncServerTreasureBoxStatus(mView.onProvideViewInstance(), RoomConfig.RoomTypeEnum.VoiceChat.type, true);
                    }

                    @Override
                    public void onRequestGetCurrentTreasureBoxFailed(boolean isVerified, String treasureId, String treasureKey, int xInScreen, int yInScreen, int width, int height, int code, String msg) {
                        String toastText;
                        if (3 == code) {
                            toastText = mView.onProvideViewInstance().getResources().getString(R.string.http_network_none);
                        } else {
                            toastText = msg;
                        }
                        mView.onReceivedToastNotify(toastText);

                        if (code == 110039) {
                            mModel.requestSyncServerTreasureBoxStatus(mView.onProvideViewInstance(), RoomConfig.RoomTypeEnum.VoiceChat.type, false);
                        } else if (code == 110064 && isVerified == false) {
                            HelperUtils.getHelperAppInstance().setVoiceChatRoomTreasureCaptchaSwitch(true);
                            mModel.forceChangeLocalRoomTreasureBoxReceiveMode(VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.SAFETY_VERIFY);
                            mImageVerifyDialog = ImageVerifyDialog.make(mView.onProvideViewInstance(), "treasure",
                                    new ImageVerifyDialog.ImageAuthorVerifyDialogListener() {
                                        @Override
                                        public void onVerifySucceed() {
                                            mModel.requestGetCurrentTreasureBox(mView.onProvideViewInstance(), RoomConfig.RoomTypeEnum.VoiceChat.type,
                                                    true, treasureId, treasureKey, xInScreen, yInScreen, width, height, null, 0L);
                                        }
                                    });
                            DialogHint.make(mImageVerifyDialog).show();
                        }
                    }

                    @Override
                    public void onRequestGiftSucceed(List<ImagePresentEntity> data) {
                        // These two assume the gift panel exists when the gift request returns.
                        mChatRoomGiftPanelDialog.updateGifts(data);
                    }

                    @Override
                    public void onRequestGiftFailed() {
                        mChatRoomGiftPanelDialog.onRequestGiftFailed();
                    }

                    @Override
                    public void onRequestSendGiftSucceed(long kdNum) {
                        if (mChatRoomGiftPanelDialog != null && mChatRoomGiftPanelDialog.isShowing()) {
                            mChatRoomGiftPanelDialog.dismiss();
                        }
                    }

                    @Override
                    public void onRequestSendGiftFailed(int code, String msg) {
                        if (150017 == code) {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_room_gift_removed,
                                    R.string.str_confirm, null);
                            ((VoiceChatRoomContract.IModel) mModel).requestGift(mView.onProvideViewInstance(), false);
                        } else if (130002 == code) {
                            mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 250, R.string.room_gift_kbean_recharge, R.string.common_recharge, R.string.cancel,
                                    new HintAction() {
                                        @Override
                                        public void onAction() {
                                            UserAccountActivity.Companion.open(mView.onProvideViewInstance(),
                                                    0, ((VoiceChatRoomContract.IModel) mModel).provideRoomId(), RoomConfig.RoomTypeEnum.VoiceChat.type);
                                        }
                                    }, null);
                        } else if (131000 == code) {
                            mView.onReceivedToastNotify(R.string.backpack_gift_layz_weight);
                        }
                    }

                    @Override
                    public void onRequestClaimRoomActivitySucceed(RoomActivityRewardEntity reward, RoomActivityEntity activity) {
                        final long kdNum = reward.getRewardKdNum();
                        mView.onReceivedClaimRoomActivitySucceed(reward);
                        if (kdNum != 0) {
                            BaseUserConfig.ins().insKdNumOnBurst(kdNum);
                            mView.onReceivedGiftsPanelKDNumUpdated();
                        }
                        if (reward.hasItems() && !HelperUtils.getHelperAppInstance().hasDoneFreeGiftHint()) {
                            HelperUtils.getHelperAppInstance().setHasDoneFreeGiftHint();
                            mView.onReceivedShowFreeGiftHintInstructions();
                            Runnable dismissRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (mDelayDismissFreeGiftHintRunnable == this) {
                                        mDelayDismissFreeGiftHintRunnable = null;
                                    }
                                    mView.onReceivedDismissFreeGiftHintInstructions();
                                }
                            };
                            mDelayDismissFreeGiftHintRunnable = dismissRunnable;
                            // The free-gift hint closes after 6 s. Only the newest runnable clears
                            // the field.
                            long delay = 1000 * 6;
                            VoiceChatRoomContract.IModel model = ((VoiceChatRoomContract.IModel) mModel);
                            model.requestRunDelayedTask(dismissRunnable, delay);
                        }
                        mModel.skipRoomActivity(activity);
                    }

                    @Override
                    public void onRequestClaimRoomActivityFailed(RoomActivityEntity activity, int code, String msg) {
                        if (code == 140053) {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, msg, R.string.mood_publish_known, () -> {
                                mModel.skipRoomActivity(activity);
                            });
                        } else {
                            mView.onReceivedToastNotify(msg);
                        }
                    }

                    @Override
                    public void onSwitchRoomSucceed() {
                        // Switching rooms clears the per-room state (enter animations, votes,
                        // chat, background music, host effect) before the new room data is
                        // applied.
                        mEnterRoomRecorder.clear();
                        clearEnterRoomAnim();
                        mView.onReceivedVoteFinished();
                        mView.onReceivedClearChatMessage();
                        ((VoiceChatRoomContract.IModel) mModel).requestStopBgMusic(true, "exitRoom");
                        VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                        if (console != null) {
                            console.audio().setUserOperateHostEffectEnabled(false);
                        }
                        mView.onSwitchRoomSucceed();
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = ((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode();
                        VoiceChatRoomDataTransform.DataTransformHolder holder = ((VoiceChatRoomContract.IModel) mModel).provideInitialData();
                        console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                        boolean update = false;
                        if (console != null && holder != null && holder.room != null) {
                            VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = console.room().provideRoomSeatMode();
                            update = console.room().switchRoom(holder.room, holder.config);

                            // SharkBite always resyncs, even when switchRoom reports no change.
                            if (update || holder.room.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                                console.syncStatus(holder.room, true, false, false);
                            }

                            if (!switchToCurrentPlayModeFromRoomSwitch(playMode)) {
                                if (seatMode != holder.room.getGameSeatMode()) {
                                    if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                                        updateChatModeSeatMode(false, false);
                                    } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                                        switchToSingerDuelMode(false, null);
                                    }

                                } else if (!update) {
                                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum currentMode = console.room().provideRoomPlayMode();
                                    if (currentMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                                        switchToSingerDuelMode(false, null);
                                    } else if (currentMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                                        switchToSharkBiteMode(false, null);
                                    }
                                }
                            }

                            mView.onReceivedRefreshRoomInformation(holder.room.isAutoStart(), ((VoiceChatRoomContract.IModel) mModel).provideRoomName(), ((VoiceChatRoomContract.IModel) mModel).provideRoomCode(), ((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode(),
                                    ((VoiceChatRoomContract.IModel) mModel).isRoomPasswordOn(), ((VoiceChatRoomContract.IModel) mModel).provideRoomOwnerId(),
                                    ((VoiceChatRoomContract.IModel) mModel).provideRanking(), ((VoiceChatRoomContract.IModel) mModel).provideExclusiveSeatSwitch(),
                                    ((VoiceChatRoomContract.IModel) mModel).provideRoomFamilyEntity());

                            // Index 0 rebinds the settings page.
                            if (mCurrentIndex == 0) {
                                mView.bindSettingsFragment();
                            }

                            showRoomWillDestroyStatus(holder.room.isAutoStart(), holder.room.getDestroyTime());
                            if (holder.room.isAutoStart()) {
                                if ("quickJoin".equals(holder.room.getEnterRoomSource())) {
                                    showMatchRoomAutoApplySeat(VoiceChatRoomConfig.parseGameStage(holder.room.getStage()), holder.room.getInSeatStatus());
                                }
                            }
                            boolean isOriginPlayer = console.member().queryMemberByUserId(BaseUserConfig.ins().getUserIdInt()) != null ? true : false;

                            boolean isOriginExclusive = console.member().queryExclusiveByUserId(BaseUserConfig.ins().getUserIdInt()) != null ? true : false;

                            // Seat flags are rebuilt from the new room's lists. If both somehow
                            // match, exclusive wins because it is applied last.
                            if (isOriginPlayer) {
                                addFlag(FLAG_IS_PLAYER_IDENTITY);
                                removeFlag(FLAG_IN_SEAT_EXCLUSIVE);
                            }
                            if (isOriginExclusive) {
                                addFlag(FLAG_IN_SEAT_EXCLUSIVE);
                                removeFlag(FLAG_IS_PLAYER_IDENTITY);
                            }


                            boolean isAdmin = ((VoiceChatRoomContract.IModel) mModel).provideIsRoomAdmin(BaseUserConfig.ins().getUserIdInt());
                            // Owner implies admin here, so a non-admin clears both flags.
                            if (isAdmin) {
                                addFlag(FLAG_IS_ROOM_MANAGER);
                                if (BaseUserConfig.ins().isLogin(((VoiceChatRoomContract.IModel) mModel).provideRoomOwnerId())) {
                                    addFlag(FLAG_IS_ROOM_OWNER);
                                }
                            } else {
                                removeFlag(FLAG_IS_ROOM_OWNER);
                                removeFlag(FLAG_IS_ROOM_MANAGER);
                            }

                            micStateRecord.init(holder.room);
                            if ("from_create_room_activity".equals(holder.room.getEnterRoomSource())
                                    && holder.room.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                                singerDuelRoomAutoOpenStyleDialogFromCreateRoomActivity(holder.room.getRoomId());
                            }

                            removeFlag2(FLAG2_IS_HIDE_ALL_VIEW);
                        }
                    }

                    @Override
                    public void onReplySeatInviteFailed(String msg) {
                        Activity activity = ActivityStack.getTop();
                        if (activity instanceof TextInputActivity || activity instanceof NewShareActivity || activity instanceof BrowserActivity) {
                            activity = ActivityStack.getAfter(activity);
                        }
                        if (activity != null) {
                            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, msg, R.string.confirm, null).show();
                        }

                    }

                    @Override
                    public void onRequestCheckQuitRoomSuccess(boolean shouldDetainUser, int scene, EnterRoomConfig entity, boolean canJoinAnother) {
                        String detainMsg = null;
                        int detainLeftBtnRes = R.string.confirm;
                        Runnable dismissRunnable = null;
                        if (shouldDetainUser) {
                            // With other members present the detain text shows the destroy delay
                            // in whole minutes. For example, 150 s shows 2.
                            if (((VoiceChatRoomContract.IModel) mModel).provideMemberCount() > 1) {
                                int second = ((VoiceChatRoomContract.IModel) mModel).provideLeaveRoomDestroyTime();
                                int minute = second / 60;
                                Resources resources = mView.onProvideViewInstance().getResources();

                                detainMsg = resources.getQuantityString(R.plurals.voice_chat_room_quit_hint_2, minute, minute);
                            } else {
                                detainLeftBtnRes = R.string.exit;
                            }
                        } else {
                            if (hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                                VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                                if (console != null) {
                                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
                                    if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong && !console.guessSongGame().isAutoStartGame()
                                            && TextUtils.equals(console.guessSongGame().provideGameStage(), "playing")) {
                                        detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.guess_song_penalty_lowering_wheat);
                                        detainLeftBtnRes = R.string.guess_song_i_understand;
                                    } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw
                                            && TextUtils.equals(console.guessDrawGame().provideGameStage(), "playing")) {
                                        if (console.guessDrawGame().hasReviewStage()) {
                                            detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.room_guess_draw_play_quit_room_hint);
                                        } else {
                                            int participantCount = console.member().provideSeatMemberCount();
                                            // With 3 or more seated, leaving mid-game warns
                                            // differently for the painter and other players.
                                            if (participantCount >= 3) {
                                                GuessDrawPlayersEntity ownSeatPlayEntity = console.guessDrawGame().provideOwnSeatPlayStatus();
                                                if (ownSeatPlayEntity != null && ownSeatPlayEntity.isPainter()) {
                                                    detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.room_guess_draw_play_painter_run_away_warning);
                                                } else {
                                                    detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.room_guess_draw_play_player_run_away_warning);
                                                }

                                            } else {
                                                if (mGuessDrawRootHolder != null) {
                                                    boolean intterrupt = mGuessDrawRootHolder.isInAutoInvitePlayer();
                                                    if (intterrupt) {
                                                        detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.room_guess_draw_play_invite_player_quit_room_hint);
                                                    } else {
                                                        detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.room_guess_draw_play_quit_room_hint);
                                                    }

                                                }

                                            }

                                        }
                                    } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                                            && console.room().isGaming()) {
                                        SingerDuelSeatEntity seat = console.singerDuelGame().queryUserSeat(BaseUserConfig.ins().getUserIdInt());
                                        if (seat == null || seat.isObsoleted()) {
                                            detainLeftBtnRes = R.string.exit;
                                        } else {
                                            detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.room_guess_draw_play_player_run_away_warning);
                                        }
                                    } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite
                                            && console.room().isGaming()) {
                                        SharkBiteSeatEntity seatEntity = console.sharkBiteGame().provideSeatByUserId(BaseUserConfig.ins().getUserIdInt());
                                        if (seatEntity == null || seatEntity.isObsoleted()) {
                                            detainLeftBtnRes = R.string.exit;
                                        } else {
                                            detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.room_guess_draw_play_player_run_away_warning);
                                        }
                                    } else {
                                        detainLeftBtnRes = R.string.exit;
                                    }
                                } else {
                                    detainLeftBtnRes = R.string.exit;
                                }
                            } else {
                                detainLeftBtnRes = R.string.exit;
                            }
                        }
                        String fromVal = "";
                        if (entity != null) {
                            fromVal = entity.getSource();
                        }
                        boolean isFromInvite = "inviteJoin".equals(fromVal) || "inviteCreate".equals(fromVal)
                                || "chatroomWant".equals(fromVal) || "roomWant".equals(fromVal);
                        // The offer to join another room appears only when no other warning
                        // applies and the entry did not come from an invite.
                        if (canJoinAnother && detainMsg == null && !isFromInvite) {
                            detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.user_panel_guess_room_enter_another_room);
                            detainLeftBtnRes = R.string.exit;
                        }
                        // Scenes as handled here: 0 means quit, 1 means jump to a room, and 2
                        // means quit then create a Chat room. Other scenes do nothing.
                        switch (scene) {
                            case 0: {
                                dismissRunnable = () -> {
                                    eventBranchRoomQuit(((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode());
                                    asyncQuitRoom();
                                };
                            }
                            break;
                            case 1: {
                                if (entity != null && entity.getRoomType() == RoomConfig.RoomTypeEnum.NoviceTeaching) {
                                    detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.guess_song_novice_task_hint_dialog_content);
                                }

                                dismissRunnable = () -> {
                                    eventBranchRoomQuit(((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode());
                                    jumpRoom(entity);
                                };
                            }
                            break;
                            case 2: {
                                dismissRunnable = () -> {
                                    eventBranchRoomQuit(((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode());
                                    asyncQuitRoom();
                                    FragmentActivity activity = (FragmentActivity) mView.onProvideViewInstance();
                                    CreateGuessRoomActivity.Companion.open(activity, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat);
                                };
                            }
                            break;
                        }
                        if (dismissRunnable != null) {
                            // With no message the action runs at once. Otherwise it waits for
                            // confirmation.
                            if (detainMsg == null) {
                                dismissRunnable.run();
                            } else {
                                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, detainMsg, detainLeftBtnRes, R.string.dialog_default_cancel,
                                        dismissRunnable::run, null);
                            }
                        }
                    }

                    private void commonProcess(int code, String msg) {
                        if (isNetworkError(code)) {
                            processBaseNetError(code);
                        } else {
                            mView.onReceivedToastNotify(msg);
                        }
                    }

                    @Override
                    public void onRequestCheckQuitRoomFailed(int code, String msg) {
                        if (ErrorCodeConfig.hasBaseNetError(code)) {
                            mView.onReceivedToastNotify(R.string.http_request_timeout);
                        } else if (!TextUtils.isEmpty(msg)) {
                            mView.onReceivedToastNotify(msg);
                        }
                    }

                    @Override
                    public void onReceivedChangeStyleSuccess() {

                    }

                    private void processBaseNetError(int code) {
                        if (3 == code) {
                            mView.onReceivedToastNotify(R.string.http_network_none);
                        } else {
                            mView.onReceivedToastNotify(R.string.http_request_fail);
                        }
                    }

                    private void eventBranchRoomQuit(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode) {
                        VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                        if (console != null) {
                            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                                console.guessSongGame().eventSongQuizRoomQuitCustom(((VoiceChatRoomContract.IModel) mModel).provideMemberCount(), 0);
                            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                                console.guessDrawGame().eventRoomQuit(0);
                            }
                        }
                    }

                    private boolean isNetworkError(int code) {
                        // Codes 3 and 4 are treated as network errors. Code 3 shows the "no
                        // network" text.
                        return code == 3 || code == 4;
                    }

                    @Override
                    public void onRoomPrivateStateChanged(boolean isPrivate) {
                        mView.onRoomPrivateStateChanged(isPrivate);
                    }

                    @Override
                    public void onReceivedChatRoomTips(ChatRoomTipsMessage message) {
                        if (message == null) return;
                        VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                        if (console == null) return;
                        String messageType = message.getType();
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = ((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode();
                        // Only autoInvite tips during a GuessDraw game that is "playing" are
                        // shown.
                        if (TextUtils.equals(messageType, "autoInvite")
                                && playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                            if (TextUtils.equals(console.guessDrawGame().provideGameStage(), "playing")) {
                                GuessDrawRootHolder guessDrawRootHolder = mGuessDrawRootHolder;
                                if (guessDrawRootHolder != null) {
                                    guessDrawRootHolder.onReceivedShowChatRoomTips(message.getText(), message.getDisplayTime());
                                }
                            }
                        }
                    }

                    @Override
                    public void onReceivedChatRoomWorkLike(GuessDrawWorkLikeMessage message) {
                        if (message == null) return;
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = ((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode();
                        if (playMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                            return;
                        }
                        VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                        String gamePlayId = console.guessDrawGame().providePlayId();
                        // Like and egg messages from another round, identified by play id, are
                        // ignored.
                        if (!TextUtils.equals(gamePlayId, message.getPlayId())) {
                            return;
                        }
                        GuessDrawRootHolder guessDrawRootHolder = mGuessDrawRootHolder;
                        if (guessDrawRootHolder != null) {
                            guessDrawRootHolder.onReceivedChatRoomWorkLike(message);
                        }
                    }

                    @Override
                    public void onReceivedChatRoomWorkEgg(GuessDrawWorkEggMessage message) {
                        if (message == null) return;
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = ((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode();
                        if (playMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                            return;
                        }
                        VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                        String gamePlayId = console.guessDrawGame().providePlayId();
                        if (!TextUtils.equals(gamePlayId, message.getPlayId())) {
                            return;
                        }
                        GuessDrawRootHolder guessDrawRootHolder = mGuessDrawRootHolder;
                        if (guessDrawRootHolder != null) {
                            guessDrawRootHolder.onReceivedChatRoomWorkEgg(message);
                        }
                    }

                    @Override
                    public void onReceivedVipLevelNot(String content) {
                        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, content,
                                R.string.user_mood_collect_goto, R.string.dialog_default_cancel,
                                new HintAction() {
                                    @Override
                                    public void onAction() {
                                        VipWebActivity.openVipPage(mView.onProvideViewInstance(), "24");
                                    }
                                }, null);

                    }

                    @Override
                    public void onRequestToWatcherSuccess() {
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = ((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode();
                        if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel ) {
                            VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                            if (console != null) {
                                console.singerDuelGame().eventTracking().processUnfinishedLeaveClicked();
                            }
                        }
                    }

                    @Override
                    public void onRequestCollectAccompanySucceed(int i) {
                        VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                        if(console != null){
                            Resources resources = mView.onProvideViewInstance().getResources();
                            String first = resources.getString(R.string.golden_melody_first_collect_hint_1);
                            SpannableStringBuilder builder = new SpannableStringBuilder(first);
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(mView.onProvideViewInstance(), R.color.color_a1e5fc));
                            int start = builder.length();
                            builder.append(resources.getString(R.string.golden_melody_first_collect_hint_2));
                            builder.setSpan(colorSpan, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.append(resources.getString(R.string.golden_melody_first_collect_hint_3));
                            console.message().sendLocalSystemMessage(builder, null , TimeFormat.getServerTimeMillisByLocal(), false);
                        }
                    }

                    @Override
                    public void onRequestCollectAccompanyFailed(int i, int code, String msg) {
                        // 350005 means the VIP collect limit was hit, so open an upsell dialog
                        // with the limit shown in a highlight colour.
                        if (code == 350005) {
                            final FragmentActivity activity = (FragmentActivity) mView.onProvideViewInstance();
                            String content1 = activity.getString(R.string.accompany_collect_vip_max_limit_title_1);
                            SpannableStringBuilder sb = new SpannableStringBuilder(content1);
                            String num = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
                            int len = sb.length();
                            sb.append(num);
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff583c));
                            sb.setSpan(colorSpan, len, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            sb.append(activity.getString(R.string.accompany_collect_vip_max_limit_title_2));
                            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, sb, R.string.accompany_collect_open_vip, new HintAction() {
                                @Override
                                public void onAction() {
                                    final Bundle bundle = new Bundle();
                                    bundle.putInt("Origin", 20);
                                    Intent intent = new Intent(activity, VipShopActivity.class);
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(0, 0);
                                }
                            }, R.string.accompany_collect_not_open_vip, null).show();
                        } else {
                            mView.onReceivedToastNotify(code == 350002 ?
                                    R.string.golden_melody_collect_failed_by_fulled : R.string.golden_melody_collect_failed);
                        }
                    }
                };

        mTreasureBoxSubscriber = new VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber() {
            @Override
            public void onReceivedCurrTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum currImage, long amount, int secondsRemain) {
                mView.onReceivedTreasureBoxChanged(currImage, secondsRemain, amount);
            }

            @Override
            public void onReceivedTreasureBoxAppearedInPreview(RoomTreasureBoxAppearMessage message) {

            }

            @Override
            public void onReceivedTreasureBoxFinishedInPreview(RoomTreasureBoxFinishMessage message) {

            }

            @Override
            public void onReceivedTreasureBoxTimeCountDownUpdated(long time) {
                mView.onReceivedTreasureBoxTimeUpdated(time);
            }

            @Override
            public void onReceivedNoneMoreTreasureBox() {
                mView.onReceivedNoneMoreTreasureBox();
            }

            @Override
            public void onReceivedTreasureBoxStateMismatched() {
                mModel.requestSyncServerTreasureBoxStatus(mView.onProvideViewInstance(), RoomConfig.RoomTypeEnum.VoiceChat.type, true);
            }

            @Override
            public void onReceivedTreasureBoxAppearedWithoutChange(int seatId, BaseUserEntity appearedUser, String r, MultiLanguageString multiNickname, int count) {
                RoomConfig.TreasureBoxImageEnum imageEnum = RoomConfig.TreasureBoxImageEnum.look(r);
                if (imageEnum != null && appearedUser != null) {
                    // A count above 1 uses the combo variant of the animation.
                    if (count > 1) {
                        mView.onReceivedTreasureBoxBombBatterAppearedWithoutChanged(seatId, appearedUser, imageEnum);
                        BurstTreasureBoxAnimationObservable observable = mTreasureBoxObservable;
                        if (observable != null) {
                            observable.enqueue(imageEnum, null, appearedUser, true);
                        }
                    } else {
                        mView.onReceivedTreasureBoxAppearedWithoutChanged(seatId, appearedUser, imageEnum);
                        BurstTreasureBoxAnimationObservable observable = mTreasureBoxObservable;
                        if (observable != null) {
                            observable.enqueue(imageEnum, null, appearedUser, false);
                        }
                    }
                }
            }

            @Override
            public void onReceivedTreasureBoxAppearedWithChange(RoomConfig.TreasureBoxImageEnum original, long amount, int seatId, BaseUserEntity appearedUser, String s, MultiLanguageString multiNickname, int count) {
                RoomConfig.TreasureBoxImageEnum imageEnum = RoomConfig.TreasureBoxImageEnum.look(s);
                if (imageEnum != null && appearedUser != null) {
                    if (count > 1) {
                        mView.onReceivedTreasureBoxBombBatterAppearedWithChanged(original, imageEnum, seatId, amount, appearedUser);
                        BurstTreasureBoxAnimationObservable observable = mTreasureBoxObservable;
                        if (observable != null) {
                            observable.enqueue(imageEnum, original, appearedUser, true);
                        }
                    } else {
                        mView.onReceivedTreasureBoxAppearedWithChanged(original, imageEnum, seatId, amount, appearedUser);
                        BurstTreasureBoxAnimationObservable observable = mTreasureBoxObservable;
                        if (observable != null) {
                            observable.enqueue(imageEnum, original, appearedUser, false);
                        }
                    }
                } else if (imageEnum != null) {
                    mView.onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(original, seatId, amount);
                }
            }

            @Override
            public void onRoomTreasureBoxReceiveModeChanged(VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode origin, boolean isFromSuki) {
                boolean open = HelperUtils.getHelperAppInstance().isVoiceChatRoomTreasureCaptchaSwitch();
                if (open) {
                    FragmentActivity fragmentActivity = mView.onProvideViewInstance();
                    String notice = "";
                    if (origin == VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.NO_LIMIT) {
                        notice = fragmentActivity.getString(R.string.voice_room_treasure_box_receive_no_limit_message);
                    } else if (origin == VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.SAFETY_VERIFY) {
                        notice = fragmentActivity.getString(R.string.voice_room_treasure_box_receive_safety_verify_message);
                    }
                    if (!TextUtils.isEmpty(notice)) {
                        VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                        if (console != null) {
                            console.message().sendLocalSystemMessage(notice, null, VoiceChatRoomConfig.provideServerTimeMillis(), false);
                        }
                    }
                }
                mView.onRoomTreasureBoxReceiveModeChanged(open, origin);
            }

            @Override
            public void onReceiveRoomTreasureCaptchaChanged(boolean enabled) {
            }
        };

        mGiftSubscriber = new VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber() {
            private void showGiftTrack(VoiceChatSendGiftEntity gift, int sumCombo, Runnable callback, boolean isReplace) {
                boolean callbackEnable = false;
                VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                if (gift != null && console != null) {
                    int receiverId = gift.getReceiver().getUserId();
                    VoiceChatRoomMemberEntity receiver = console.member().queryUserInMembersOrExclusiveByUserId(receiverId);
                    if (isReplace) {
                        mView.onReceivedRoomGiftMessageReplace(gift, receiver, sumCombo, callback);
                    } else {
                        mView.onReceivedRoomGiftMessageInsert(gift, receiver, sumCombo, callback);
                    }
                    callbackEnable = true;
                }
                // The callback must always run once. If nothing was shown, run it here so the
                // queue keeps moving.
                if (!callbackEnable && callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onReceivedRoomGiftMessageInsert(VoiceChatSendGiftEntity gift, int sumCombo, Runnable callback) {
                showGiftTrack(gift, sumCombo, callback, false);
            }

            @Override
            public void onReceivedRoomGiftMessageReplace(VoiceChatSendGiftEntity gift, int sumCombo, Runnable callback) {
                showGiftTrack(gift, sumCombo, callback, true);
            }

            @Override
            public void onReceivedGiftRankingChanged(ArrayList<BaseUserEntity> ranking) {
                mView.onReceivedGiftRankingChanged(ranking);
            }

            @Override
            public void onReceivedRoomGiftClear() {
                mView.onReceivedRoomGiftClear();
            }

            @Override
            public void onShowGuessSongFollowGuideOfSceneGift(BaseUserEntity sender) {
                if (sender == null) {
                    return;
                }
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = ((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode();
                if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                    VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                    if (console != null) {
                        String userId = BaseUserConfig.ins().getUserId();
                        boolean showGuide = console.guessSongGame().isShowCurrentPlayGuideFollow(sender.getUserId());
                        showGuide = showGuide && HelperUtils.getHelperAppInstance().isShowGuessSongFollowGuide(userId, console.guessSongGame().provideDayGuideFollowNum());
                        if (showGuide) {
                            // When the guide cannot show yet, it is stored to show later. A newer
                            // record replaces an older one.
                            if (console.guessSongGame().isShowFollowGuide()) {
                                requestShowGuessSongFollowGuide(sender.getUserId(), userId, 2);
                            } else {
                                mDelayGuessSongGuideFollowParams = new DelaySongquizFollowGuideRecord(sender, 2);
                            }
                        }
                    }
                }
            }

            @Override
            public void onShowGuessSongFollowGuideOfPerfectMatch(int userId) {
                VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                if (console != null) {
                    String localUserId = BaseUserConfig.ins().getUserId();
                    boolean showGuide = console.guessSongGame().isShowCurrentPlayGuideFollow(userId);
                    showGuide = showGuide && HelperUtils.getHelperAppInstance().isShowGuessSongFollowGuide(localUserId, console.guessSongGame().provideDayGuideFollowNum());
                    if (showGuide) {
                        requestShowGuessSongFollowGuide(userId, localUserId, 1);
                    }
                }
            }
        };

        mActivitiesSubscriber = new VoiceChatRoomContract.IModel.RoomActivitiesSubscriber() {
            @Override
            public void onReceivedRoomActivityColdTimeCountDownUpdated(long remain) {
                // Before the fragments exist, only the latest countdown update is kept. A close
                // event simply drops it.
                if (hasFlag2(FLAG2_FRAGMENTS_CREATED)) {
                    mActivitiesDelayTask = null;
                    mView.onReceivedRoomActivityColdTimeCountDownUpdated(remain);
                } else {
                    mActivitiesDelayTask = new Runnable() {
                        @Override
                        public void run() {
                            mView.onReceivedRoomActivityColdTimeCountDownUpdated(remain);
                        }
                    };
                }
            }

            @Override
            public void onReceivedRoomActivityClosed() {
                if (hasFlag2(FLAG2_FRAGMENTS_CREATED)) {
                    mActivitiesDelayTask = null;
                    mView.onReceivedRoomActivityClosed();
                } else {
                    mActivitiesDelayTask = null;
                }
            }
        };

        mBroughtToBackgroundListener = new ActivityStack.AppBroughtToBackgroundListener() {
            @Override
            public void onAppToBackground() {
                boolean back = SystemUtils.isAppBroughtToBackground();
                if (back) {
                    stopRecordScreen();
                }
            }

            @Override
            public void onAppToForeground() {
            }
        };

        roomFloatWindowSubscription = (roomFloatWindowManager = new RoomFloatWindowManager(RoomConfig.RoomTypeEnum.VoiceChat)).addObservable(new RoomFloatWindowObservable() {
            @Override
            public void onAllFloatWindowCached() {
                // Dismiss everything when float windows are disabled or all views are hidden.
                if (HelperUtils.getHelperAppInstance().isShouldNotShowFloatWindowInRoomChatVoice() || hasFlag2(FLAG2_IS_HIDE_ALL_VIEW)) {
                    mView.onReceivedDismissFloatWindow(true);
                    return;
                }
                RoomConfig.RoomFloatWindowSourceEnum[] sources = BaseUserConfig.ins().getRoomSuspensionSourceEnum();
                if (sources == null || sources.length <= 0) {
                    mView.onReceivedDismissFloatWindow(true);
                } else {
                    ArrayList<RoomFloatWindowEntity> items = new ArrayList<>();
                    PackageInfo pack = BaseUserConfig.ins().getPackageInfo();
                    for (RoomConfig.RoomFloatWindowSourceEnum source : sources) {
                        if (source != null) {
                            switch (source) {
                                case PackNovice: {
                                    if (pack != null) {
                                        final long now = TimeFormat.getServerTimeByLocal();
                                        NoviceInfo noviceInfo = pack.getNoviceInfo();
                                        if (noviceInfo != null) {
                                            long timeout = noviceInfo.getTimeout();
                                            // Expiry uses the same server-time units as now. The
                                            // delay is multiplied by 1000, so it appears to be in
                                            // seconds.
                                            if (timeout > now) {
                                                String icon = noviceInfo.getIconRoom();
                                                if (!TextUtils.isEmpty(icon)) {
                                                    final String id = String.valueOf(noviceInfo.getPackId());
                                                    File file = ImageLoader.ins().getDiskCache().get(icon);
                                                    // An icon is shown only once it is in the disk
                                                    // cache. Otherwise it downloads quietly and shows on
                                                    // a later rebuild.
                                                    if (file != null && file.exists()) {
                                                        items.add(new RoomFloatWindowEntity(icon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                            @Override
                                                            public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                                PackageInfo pack = BaseUserConfig.ins().getPackageInfo();
                                                                if (pack != null) {
                                                                    HashMap<String, String> params = new HashMap<>();
                                                                    new BranchAnalysis().eventCustom(mView.onProvideViewInstance(), "click_pack_novice", "", params);
                                                                    mView.onReceivedOpenGiftPackageInstructions(pack, 1, x, y, width, height, ((VoiceChatRoomContract.IModel) mModel).provideRoomId(),
                                                                            new BaseGiftDialogFragment.IGiftBuyStateListener() {
                                                                                @Override
                                                                                public void onBuySucceed() {
                                                                                    checkNeedShowFloatingWindow();
                                                                                }
                                                                            });
                                                                    ((VoiceChatRoomContract.IModel) mModel).silenceNotifyServerFloatWindowClicked(mView.onProvideViewInstance(),
                                                                            ((VoiceChatRoomContract.IModel) mModel).provideRoomId(), id, RoomConfig.RoomFloatWindowSourceEnum.Pack);
                                                                }
                                                            }
                                                        }));
                                                        // Reuse one timeout runnable per source and cancel
                                                        // its earlier post, so each source has at most one
                                                        // pending refresh at its expiry.
                                                        if (mFloatWindowGiftNovicePackageTimeoutRunnable == null) {
                                                            mFloatWindowGiftNovicePackageTimeoutRunnable = new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    checkNeedShowFloatingWindow();
                                                                }
                                                            };
                                                        } else {
                                                            mModel.requestCancelDelayedTask(mFloatWindowGiftNovicePackageTimeoutRunnable);
                                                        }
                                                        mModel.requestRunDelayedTask(mFloatWindowGiftNovicePackageTimeoutRunnable, (timeout - now) * 1000L);
                                                    } else {
                                                        mModel.requestSilenceDownloadImage(icon);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                                case DressShop: {
                                    if (pack != null) {
                                        DressInfo dress = pack.getDressInfo();
                                        if (dress != null) {
                                            final long now = TimeFormat.getServerTimeByLocal();
                                            final long timeout = dress.getTimeout();
                                            if (now < timeout) {
                                                String icon = dress.getIconRoom();
                                                File file = ImageLoader.ins().getDiskCache().get(icon);
                                                if (file == null || !file.exists()) {
                                                    mModel.requestSilenceDownloadImage(icon);
                                                } else {
                                                    items.add(new RoomFloatWindowEntity(icon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                        @Override
                                                        public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                            PackageInfo pack = BaseUserConfig.ins().getPackageInfo();
                                                            if (pack != null) {
                                                                mView.onReceivedOpenFashionInstructions(pack, x, y, width, height, ((VoiceChatRoomContract.IModel) mModel).provideRoomId());
                                                                addFlag(FLAG_ADD_CHECK_FLOATING_WINDOW_FLAG_WHILE_NEXT_STOP);
                                                                ((VoiceChatRoomContract.IModel) mModel).silenceNotifyServerFloatWindowClickedForDressShop(mView.onProvideViewInstance(),
                                                                        ((VoiceChatRoomContract.IModel) mModel).provideRoomId(), dress.getPackId(), dress.getClassifyId(),
                                                                        RoomConfig.RoomFloatWindowSourceEnum.DressShop);
                                                            }
                                                        }
                                                    }));
                                                    if (mFloatWindowFashionsShopTimeoutRunnable == null) {
                                                        mFloatWindowFashionsShopTimeoutRunnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                checkNeedShowFloatingWindow();
                                                            }
                                                        };
                                                    } else {
                                                        mModel.requestCancelDelayedTask(mFloatWindowFashionsShopTimeoutRunnable);
                                                    }
                                                    mModel.requestRunDelayedTask(mFloatWindowFashionsShopTimeoutRunnable, (timeout - now) * 1000L);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                                case GoldShop: {
                                    if (pack != null) {
                                        GoldShop goldShop = pack.getGoldShop();
                                        if (goldShop != null && goldShop.needShowRoom()) {
                                            String icon = goldShop.getRoomIcon();
                                            if (!TextUtils.isEmpty(icon)) {
                                                items.add(new RoomFloatWindowEntity(icon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                    @Override
                                                    public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("gold_source_type", "room");
                                                        mView.onReceivedOpenActivityInstructions(GoldCoinShopActivityV2.class, bundle, false);
                                                        ((VoiceChatRoomContract.IModel) mModel).silenceNotifyServerFloatWindowClicked(
                                                                mView.onProvideViewInstance(), ((VoiceChatRoomContract.IModel) mModel).provideRoomId(), null,
                                                                RoomConfig.RoomFloatWindowSourceEnum.GoldShop);
                                                    }
                                                }));
                                            }
                                        }
                                    }
                                }
                                break;
                                case Pack: {
                                    if (pack != null) {
                                        final long now = TimeFormat.getServerTimeByLocal();
                                        GiveInfo packGive = pack.getGiveInfo();
                                        if (packGive != null) {
                                            long timeout = packGive.getTimeout();
                                            if (timeout > now) {
                                                String icon = packGive.getIconRoom();
                                                if (!TextUtils.isEmpty(icon)) {
                                                    final String id = String.valueOf(packGive.getPackId());
                                                    File file = ImageLoader.ins().getDiskCache().get(icon);
                                                    if (file != null && file.exists()) {
                                                        items.add(new RoomFloatWindowEntity(icon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                            @Override
                                                            public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                                PackageInfo pack = BaseUserConfig.ins().getPackageInfo();
                                                                if (pack != null) {
                                                                    HashMap<String, String> params = new HashMap<>();
                                                                    new BranchAnalysis().eventCustom(mView.onProvideViewInstance(), "click_pack_give", "", params);
                                                                    mView.onReceivedOpenGiftPackageInstructions(pack, 0, x, y, width, height, ((VoiceChatRoomContract.IModel) mModel).provideRoomId(),
                                                                            new BaseGiftDialogFragment.IGiftBuyStateListener() {
                                                                                @Override
                                                                                public void onBuySucceed() {
                                                                                    checkNeedShowFloatingWindow();
                                                                                }
                                                                            });
                                                                    ((VoiceChatRoomContract.IModel) mModel).silenceNotifyServerFloatWindowClicked(mView.onProvideViewInstance(),
                                                                            ((VoiceChatRoomContract.IModel) mModel).provideRoomId(), id, RoomConfig.RoomFloatWindowSourceEnum.Pack);
                                                                }

                                                            }
                                                        }));
                                                        if (mFloatWindowGiftGivePackageTimeoutRunnable == null) {
                                                            mFloatWindowGiftGivePackageTimeoutRunnable = new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    checkNeedShowFloatingWindow();
                                                                }
                                                            };
                                                        } else {
                                                            mModel.requestCancelDelayedTask(mFloatWindowGiftGivePackageTimeoutRunnable);
                                                        }
                                                        mModel.requestRunDelayedTask(mFloatWindowGiftGivePackageTimeoutRunnable, (timeout - now) * 1000L);
                                                    } else {
                                                        mModel.requestSilenceDownloadImage(icon);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                                case BackUser: {
                                    if (pack != null) {
                                        final long now = TimeFormat.getServerTimeByLocal();
                                        ReturnUserInfo returnUser = pack.getBackUserInfo();
                                        if (returnUser != null) {
                                            long timeout = returnUser.getTimeout();
                                            if (timeout > now) {
                                                ReturnUserInfo.Module module = returnUser.getChatRoom();
                                                String icon = module == null ? null : module.getIcon();
                                                if (!TextUtils.isEmpty(icon)) {
                                                    File file = ImageLoader.ins().getDiskCache().get(icon);
                                                    final ReturnUserInfo.Module finalModule = module;
                                                    if (file != null && file.exists()) {
                                                        items.add(new RoomFloatWindowEntity(icon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                            @Override
                                                            public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                                HashMap<String, String> params = new HashMap<>();
                                                                new BranchAnalysis().eventCustom(mView.onProvideViewInstance(), "click_pack_regression", "", params);
                                                                mView.onReceivedOpenWebIntent(finalModule.getLink());
                                                            }
                                                        }));
                                                        if (mFloatWindowBackUserTimeoutRunnable == null) {
                                                            mFloatWindowBackUserTimeoutRunnable = new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    checkNeedShowFloatingWindow();
                                                                }
                                                            };
                                                        } else {
                                                            mModel.requestCancelDelayedTask(mFloatWindowBackUserTimeoutRunnable);
                                                        }
                                                        mModel.requestRunDelayedTask(mFloatWindowBackUserTimeoutRunnable, (timeout - now) * 1000L);
                                                    } else {
                                                        mModel.requestSilenceDownloadImage(icon);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                                case Suspension: {
                                    List<SuspensionInfo> sus = BaseUserConfig.ins().getRoomSuspensionList();
                                    if (!CollectionUtils.isEmpty(sus)) {
                                        for (final SuspensionInfo info : sus) {
                                            if (info != null) {
                                                String icon = info.getImage();
                                                if (!TextUtils.isEmpty(icon)) {
                                                    File file = ImageLoader.ins().getDiskCache().get(icon);
                                                    if (file != null && file.exists()) {
                                                        items.add(new RoomFloatWindowEntity(icon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                            @Override
                                                            public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                                if (info != null) {
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("url", info.getUrl());
                                                                    bundle.putString("title", info.getName());
                                                                    mView.onReceivedOpenActivityInstructions(WebViewActivityCompat.class, bundle, false);
                                                                    ((VoiceChatRoomContract.IModel) mModel).silenceNotifyServerFloatWindowClicked(mView.onProvideViewInstance(),
                                                                            ((VoiceChatRoomContract.IModel) mModel).provideRoomId(), String.valueOf(info.getId()), RoomConfig.RoomFloatWindowSourceEnum.Suspension);
                                                                } else {
                                                                    checkNeedShowFloatingWindow();
                                                                }
                                                            }
                                                        }));
                                                    } else {
                                                        mModel.requestSilenceDownloadImage(icon);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }
                    int size = items.size();
                    if (size > 0) {
                        RoomFloatWindowEntity[] array = new RoomFloatWindowEntity[size];
                        for (int i = 0; i < size; i++) {
                            array[i] = items.get(i);
                        }
                        mView.onReceivedShowFloatWindow(array);
                    } else {
                        mView.onReceivedDismissFloatWindow(true);
                    }
                }
            }

            @Override
            public void onFloatWindowCacheFail() {
                mView.onReceivedDismissFloatWindow(true);
            }
        });

        // A null entity means the queue is empty, so move on. Decorations that should be ignored
        // are flushed so the queue does not stall.
        mEnterRoomAnimationCallback = entity -> {
            if (entity != null) {
                if (!shouldIgnoreCarCarDecoration()) {
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = ((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode();
                    mView.onReceivedPlayCarDecorationAnimationInstructions(entity, playMode);
                } else {
                    CarDecorationAnimationObservable observable = mAnimationFactory;
                    if (observable != null) {
                        observable.clear();
                        observable.onPlayCompleted();
                    }
                }
            } else {
                nextEnterRoomAnim();
            }
        };

        mTreasurePlayCompletedAction = new Runnable() {
            @Override
            public void run() {
                BurstTreasureBoxAnimationObservable observable = mTreasureBoxObservable;
                if (observable != null) {
                    observable.onPlayCompleted();
                }
            }
        };

        mTreasureBoxCallback = new BurstTreasureBoxAnimationObservable.TreasureBoxCallback() {
            @Override
            public void onNextTreasureBoxAnimation(BurstTreasureBoxAnimationObservable.TreasureBoxEntity entity) {
                if (entity != null) {
                    BaseUserEntity appearedUser = entity.getAppearedUser();
                    TreasureBoxAppearAnimEnum appearAnimEnum = entity.getAppearAnimEnum();
                    RoomConfig.TreasureBoxImageEnum currentTreasure = entity.getCurrTreasure();
                    if (currentTreasure == RoomConfig.TreasureBoxImageEnum.GoldCold) {
                        playSounding(0);
                    }
                    // Each animation calls the completed action, which asks the observable for the
                    // next one.
                    mView.onReceivedNextTreasureBoxAnimation(appearAnimEnum.animId, appearedUser.getNickname(), appearedUser.getPortrait(), mTreasurePlayCompletedAction);
                } else {
                    mTreasurePlayCompletedAction.run();
                }
            }
        };

        mImConnectingTimeoutRunnable = () -> {
            processRelease();
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300, R.string.guess_word_room_disconnected_watcher, R.string.confirm, this::asyncQuitRoom);
        };

        // A no-speech timeout during a guess game is deferred. onGameFinished fires it once the
        // game ends.
        mNoSpeechDetectedLongTimeRunnable = () -> {
            if (!hasGameFlag(GAME_FLAG_IS_GUESS_GAMING)) {
                onSpeechTimeOut();
            } else {
                addFlag(FLAG_IS_SPEECH_TIMEOUT_END_OF_TIME);
            }
        };

        mGameBoxSubscriber = new VoiceChatRoomContract.IModel.GameBoxRoomModuleSubscriber() {
            @Override
            public void onGameBoxPanelOpen(MultiLanguageString ownerName, int ownerId) {
                AbsVoiceChatRoomMemberAreaHolder memberAreaHolder = mChatModeMemberAreaHolder;
                if (memberAreaHolder != null) {
                    memberAreaHolder.switchToChatGameBoxMode(false);
                }
                VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                if (console != null) {
                    console.message().sendLocalSystemMessage(LangManager.instance().findValidText(ownerName),
                            null, VoiceChatRoomConfig.provideServerTimeMillis(), false);
                    if (mVoiceChatGameBoxHolder == null) {
                        boolean isOwner = ownerId == BaseUserConfig.ins().getUserIdInt();
                        Intent arguments = new Intent();
                        arguments.putExtra("is", false);
                        if (isOwner) {
                            arguments.putExtra("key_1", true);
                        }
                        mVoiceChatGameBoxHolder = new VoiceChatGameBoxHolder(mView.onProvideViewInstance(),
                                mView.onProvideChatModeGameBoxContainer(), arguments, console, new SimpleVoiceChatBoxHolderListener() {
                                    @Override
                                    public void onBrowserBottomDialogDismissed() {
                                        mView.onScrollToRoomMain();
                                    }
                                });
                        mVoiceChatGameBoxHolder.attach();
                    } else {
                        mVoiceChatGameBoxHolder.notifySubject();
                    }
                }
                // Emotes and gift flights are blocked for 500 ms while the seat layout switches.
                final long finishTime = System.currentTimeMillis() + 500L;
                mView.onReceivedClearAllEmoteEffect(finishTime);
                mView.onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(finishTime);

                mView.onReceivedGameBoxOpened();
            }

            @Override
            public void onGameBoxPanelClose(MultiLanguageString rejectMessage) {
                AbsVoiceChatRoomMemberAreaHolder memberAreaHolder = mChatModeMemberAreaHolder;
                if (memberAreaHolder != null) {
                    memberAreaHolder.switchToChatNormalMode(false);
                }
                final long finishTime = System.currentTimeMillis() + 500L;
                mView.onReceivedClearAllEmoteEffect(finishTime);
                mView.onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(finishTime);
                VoiceChatGameBoxHolder holder = mVoiceChatGameBoxHolder;
                mVoiceChatGameBoxHolder = null;
                if (holder != null) {
                    holder.detach();
                }
                VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                if (console != null) {
                    console.message().sendLocalSystemMessage(LangManager.instance().findValidText(rejectMessage),
                            null, VoiceChatRoomConfig.provideServerTimeMillis(), false);
                }
                mView.onReceivedGameBoxClosed();
            }

            @Override
            public void onGameBoxPanelChange(VoiceChatRoomGameBoxPanelEntity entity, String[] ownerName, MultiLanguageString resultAnnounce) {
                VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                String text = LangManager.instance().findValidText(resultAnnounce);
                if (console != null && !TextUtils.isEmpty(text)) {
                    console.message().sendLocalSystemMessage(text, null, VoiceChatRoomConfig.provideServerTimeMillis(), false);
                }
            }
        };

        mGameHolderListener = new VoiceChatRoomGameHolderListener() {
            @Override
            public void offsetChatAreaBottom(int offset) {
                mView.onReceivedOffsetChatAreaBottomBecauseGameProcess(offset);
            }

            @Override
            public void hideRightWindow(boolean hide) {
                mView.onReceivedHideRightWindowBecauseGameProcess(hide);
            }

            @Override
            public void onSeatClicked(int seatIndex, VoiceChatRoomMemberEntity member, boolean isAvatar, boolean allowEmptySeat) {
                if (allowEmptySeat || member != null) {
                    processSeatClicked(seatIndex, member, isAvatar);
                }
            }

            @Override
            public void onInviteClicked() {
                VoiceChatRoomConsole console = ((VoiceChatRoomContract.IModel) mModel).provideConsole();
                VoiceChatRoomConfig.VoiceChatRoomSeatMode defaultSeatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2;
                VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = console != null ? console.room().provideRoomSeatMode()
                        : defaultSeatMode;
                ShareInviteGuessFriendActivity.open(mView.onProvideViewInstance(),
                        ((VoiceChatRoomContract.IModel) mModel).provideRoomId(),
                        ((VoiceChatRoomContract.IModel) mModel).provideRoomName(),
                        ((VoiceChatRoomContract.IModel) mModel).provideRoomPlayMode().type,
                        seatMode.serverName);
            }

            @Override
            public void onWantPlayInviteClicked() {
                onReceivedInviteClick(false);
            }

            @Override
            public void onSwitchToPlayerClick(boolean toSeat, SingerDuelSeatEntity seat) {
                if (toSeat) {
                    if (hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                        mView.onReceivedToastNotify(R.string.guess_draw_allowed_offline_reconnect_error);
                    } else {
                        mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), seat == null ? -1 : seat.getSeatIndex());
                    }
                } else {
                    // This assumes the console is present here.
                    if (mModel.provideConsole().member().isSeatFull()) {
                        mView.onReceivedToastNotify(R.string.chat_room_no_seat_available_unlock);
                        return;
                    }
                    // When no seat is free and unlocked, managers can unlock one by taking seat
                    // -1. Others only get a toast.
                    if (!mModel.provideMemberAnyIdleNoLockSeat()) {
                        if (!hasFlag(FLAG_IS_ROOM_MANAGER) && !hasFlag(FLAG_IS_ROOM_OWNER)) {
                            mView.onReceivedToastNotify(R.string.chat_room_no_seat_available_unlock);
                        } else {
                            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200,
                                    R.string.chat_room_no_seat_available_unlock_and_take_seat_notice, R.string.confirm,
                                    R.string.cancel, new HintAction() {
                                        @Override
                                        public void onAction() {
                                            mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1);
                                        }
                                    }, null);
                        }
                        return;
                    }
                    processChangeIdentityToPlayer();
                }
            }

            @Override
            public void onCancelPrepareInAutoStartGame() {
                mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(),
                        hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER), "cancelPrepare", false);
            }

            @Override
            public void onStartGameFailedBecauseIsInPunish() {
                mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(),
                        hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER), "punishment", false);
            }

            @Override
            public void onCollectAccompany(int accompanyId, String accompanyName) {
                mModel.requestCollectAccompany(mView.onProvideViewInstance(), accompanyId, accompanyName);
            }

            @Override
            public void onFadeOutBottomAreaEnabled(boolean enabled) {
                mView.onReceivedFadeOutBottomAreaEnabled(enabled);
            }

            @Override
            public void processChangeStyleClicked() {
                singerDuelRoomAutoOpenStyleDialogFromCreateRoomActivity(mModel.provideRoomId());
            }

            @Override
            public void onAvatarLocationDeprecated() {
                mView.onReceivedClearAllEmoteEffect(0L);
                mView.onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(0L);
            }

            @Override
            public void onHideAllViews(boolean hide, long timestamp) {
                // Act only on a real change to the hidden state.
                if (hide != hasFlag2(FLAG2_IS_HIDE_ALL_VIEW)) {
                    if (hide) {
                        addFlag2(FLAG2_IS_HIDE_ALL_VIEW);
                        mView.onReceivedHideAllViews();
                        mView.onReceivedChangeEnterRoomGiftVisible(false);
                        mView.onReceivedChangePageIndicatorVisible(false);
                        mView.onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(timestamp);
                        mView.onReceivedClearAllEmoteEffect(timestamp);
                        micStateRecord.updateGameStage(null);
                        mView.onReceivedDismissFloatWindow(false);
                    } else {
                        removeFlag2(FLAG2_IS_HIDE_ALL_VIEW);
                        mView.onReceivedShowHiddenAllViews();
                        mView.onReceivedChangeEnterRoomGiftVisible(true);
                        mView.onReceivedChangePageIndicatorVisible(true);
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        boolean gaming = console != null ? console.room().isGaming() : false;
                        micStateRecord.updateGameStage(gaming);
                        mView.onReceivedMicrophoneStatusChanged(hasFlag(FLAG_IS_PLAYER_IDENTITY) || hasFlag(FLAG_IN_SEAT_EXCLUSIVE));
                        checkNeedShowFloatingWindow();
                    }
                }
            }

            @Override
            public View onProvideMainFragmentRootViewForAnimation() {
                return mView.onReceivedProvideMainFragmentRootViewForAnimation();
            }

            @Override
            public View onProvideRoomBackgroundView() {
                return mView.onReceivedProvideRoomBackgroundView();
            }

            @Override
            public void setViewPager2ScrollEnable(boolean enable) {
                mView.onReceivedViewPagersScrollEnable(enable);
            }

            @Override
            public void requestSyncGameStatus() {
                mModel.requestSyncRoomStatus(mView.provideFragmentAct(), false, false, false);
            }

            @Override
            public void onExitRoomClick() {
                handleBackPressed();
            }

            @Override
            public void turnOffSeatInIllegalState() {
                mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(),
                        hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER), "self", false);
            }
        };

        mSingerDuelProcessSubscriber = new VoiceChatRoomContract.IModel.SingerDuelProcessSubscriber() {
            @Override
            public void onReceivedSingerDuelProcess(int process) {
                // Process values 0 and -2 count as not gaming.
                boolean gaming = process != 0 && process != -2;
                micStateRecord.updateGameStage(gaming);
            }
        };
    }
}
