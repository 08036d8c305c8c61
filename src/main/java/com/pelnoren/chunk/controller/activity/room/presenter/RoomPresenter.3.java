package com.pelnoren.chunk.controller.activity.room.presenter;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.analysis.Party3020Logger;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.controller.activity.guess.CreateGuessRoomActivity;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackManager;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.PingConfigEntity;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.SketchyPresentRankUserEntity;
import com.pelnoren.chunk.model.room.accompany.NormalRoomPushStreamParams;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.party.R;
import java.util.List;

public class RoomPresenter extends RoomContract.IPresenter implements
        RoomContract.IModel.IModelSubscriber,
        NetworkUtils.MobileNetworkListener,
        EventObserver,
        RoomBarrageFactory.BarrageFactoryCallback,
        RoomCompereTuneDialog.CompereListListener,
        CarDecorationAnimationObservable.EnterRoomAnimationCallback,
        MicSequenceAdjustManager.MicSequenceAdjustListener {

    // region 延迟任务
    private volatile Runnable mFloatWindowGiftNovicePackageTimeoutRunnable;
    private volatile Runnable mFloatWindowGiftGivePackageTimeoutRunnable;
    private volatile Runnable mFloatWindowFashionsShopTimeoutRunnable;
    // endregion

    private final RoomConfig.NoneStaticUtils mUtils;
    private RoomBarrageFactory mBarrageFactory;
    private IBarrageControl mBarrageController;
    private int mCurrentIndex;
    private int mPoorNetworkPingCountMax;
    private long mPoorNetworkPingNumber;
    private List<SketchyPresentRankUserEntity> mSavedGiftRanking;
    private SoundPool mSoundPool;

    @Override
    protected final void onIViewReceivedIntent(Intent intent, boolean isCreateRecreate, Bundle savedInstanceState) {
        AppStatusConfig mAppStatusConfig = BaseApplication.getAppStatusConfig();
        if (mAppStatusConfig != null) {
            mAppStatusConfig.setInNormalRoom(true);
        }
        mUtils.calculateMaxDisplayMemberCount();
        FragmentActivity context = mView.onProvideViewInstance();
        int color_4a70ff = ContextCompat.getColor(context, R.color.color_4a70ff);
        int color_71f2f2 = ContextCompat.getColor(context, R.color.color_71f2f2);
        int white = ContextCompat.getColor(context, R.color.white);
        int color_ff583c = ContextCompat.getColor(context, R.color.color_ff583c);
        // A recreated activity (isCreateRecreate) or a missing intent never re-reads the room
        // extras. The model is initialised with no room and the connection is intercepted instead.
        if (intent != null && !isCreateRecreate) {
            boolean openRoomSticker = HelperUtils.getHelperAppInstance().getNormalRoomStickerSwitch();
            if (openRoomSticker) {
                addFlag2(32);
            } else {
                removeFlag2(32);
            }
            Parcelable parcelableExtra = intent.getParcelableExtra("room_information");
            checkAutoOpenParam(intent.getStringExtra("auto_open"));
            // Only a RoomEntity extra starts a real session. Any other or absent parcelable falls
            // through to the no-room path.
            if (parcelableExtra instanceof RoomEntity) {
                // The subscriber must be set before initRoom so callbacks raised during
                // initialisation reach this presenter.
                mModel.setSubscriber(this);
                RoomEntity mRoomEntity = (RoomEntity) parcelableExtra;
                boolean mInitRoomValid = mModel.initRoom(mView.onProvideViewInstance(), mRoomEntity, color_4a70ff, color_71f2f2, white, color_4a70ff, color_ff583c);
                // Flag 134217728 records that initRoom accepted the room entity.
                if (mInitRoomValid) {
                    addFlag(134217728);
                }
                mModel.setStickerServerSwitch(openRoomSticker, 2, 2000L);
                mModel.requestSyncCollectedAccompanies(mView.onProvideViewInstance());
                boolean needShowGuide = HelperUtils.getHelperAppInstance().needShowNormalRoomVoiceSeatGuide();
                if (needShowGuide) {
                    addFlag2(8);
                }
                mModel.subscribeAudioService(context, null, null);
            } else {
                mModel.initRoom(mView.onProvideViewInstance(), null, color_4a70ff, color_71f2f2, white, color_4a70ff, color_ff583c);
                notifyConnectionIntercept();
            }
        } else {
            mModel.initRoom(mView.onProvideViewInstance(), null, color_4a70ff, color_71f2f2, white, color_4a70ff, color_ff583c);
            notifyConnectionIntercept();
        }
    }

    @Override
    protected final void onIViewReceivedNewIntent(Intent intent) {
        if (intent.hasExtra("room_config")) {
            EnterRoomConfig enterRoomConfig = intent.getParcelableExtra("room_config");
            // A new intent counts as a jump unless it targets a Normal room with the same id as
            // the current one. A non-Normal type always jumps, even with an equal id.
            boolean jumpRoom = !(RoomConfig.RoomTypeEnum.Normal == enterRoomConfig.getRoomType() &&
                    TextUtils.equals(enterRoomConfig.getRoomId(), mModel.provideRoomCurrentId()));
            if (jumpRoom) {
                // Invite and "want" sources switch rooms without asking. Every other source must
                // confirm in a dialog first.
                if ("inviteJoin".equals(enterRoomConfig.getSource()) ||
                        "inviteCreate".equals(enterRoomConfig.getSource()) ||
                        "chatroomWant".equals(enterRoomConfig.getSource()) ||
                        "roomWant".equals(enterRoomConfig.getSource())) {
                    jumpRoom(enterRoomConfig);
                } else {
                    int content = RoomConfig.RoomTypeEnum.NoviceTeaching == enterRoomConfig.getRoomType() ? R.string.guess_song_novice_task_hint_dialog_content : R.string.user_panel_guess_room_enter_another_room;
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, content, R.string.dialog_default_confirm, R.string.dialog_default_cancel, new HintAction() {
                        @Override
                        public void onAction() {
                            jumpRoom(enterRoomConfig);
                        }
                    }, null);
                }
            } else {
                // When staying in the same room, only the first matching auto-open action runs:
                // select songs, then share, then collection.
                checkAutoOpenParam(enterRoomConfig.getAutoOpen());
                if (hasFlag(4)) {
                    selectSongs(false);
                } else if (hasFlag(1)) {
                    shareRoom();
                } else if (hasFlag2(512)) {
                    openRoomCollectionActivity();
                }
            }
        } else if (intent.hasExtra("roomId")) {
            boolean needCreateChatRoom = intent.getBooleanExtra("need_create_chat_room", false);
            if (needCreateChatRoom) {
                // Flag2 64 is cleared before exitRoom(false) so the exit takes the path without
                // that flag. The activity then finishes after the chat room screen opens.
                removeFlag2(64);
                exitRoom(false);
                CreateGuessRoomActivity.Companion.open(mView.onProvideViewInstance(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat);
                mView.onReceivedFinishInstructions();
            } else {
                String roomId = intent.getStringExtra("roomId");
                String roomType = intent.getStringExtra("roomType");
                String inviteUserId = intent.getStringExtra("invite_user_id");
                // "from" and "share_code" are optional. The builder receives them as null when
                // they are missing.
                String from = intent.getStringExtra("from");
                boolean jumpRoomInfo = intent.getBooleanExtra("info", true);
                String shareCode = intent.getStringExtra("share_code");
                String source = null;
                if (intent.hasExtra("enter_source")) {
                    source = intent.getStringExtra("enter_source");
                }
                String currentRoomId = mModel.provideRoomCurrentId();
                String inviteChatRoomId = intent.getStringExtra("chat_room_invite_id");
                // Stay in place when the id or type is missing or the target is the current Normal
                // room. An empty id with a known type still jumps, so the target is resolved from
                // the type alone.
                if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(roomType) ||
                        (TextUtils.equals(RoomConfig.RoomTypeEnum.Normal.type, roomType) && TextUtils.equals(roomId, currentRoomId))) {
                    if (TextUtils.isEmpty(roomId)
                            && !TextUtils.isEmpty(roomType)) {
                        RoomConfig.RoomTypeEnum roomTypeEnum = RoomConfig.RoomTypeEnum.look(roomType);
                        jumpRoom(new EnterRoomConfig.Builder(roomId, roomTypeEnum)
                                .shareCode(shareCode)
                                .inviteUserId(inviteUserId)
                                .from(from)
                                .inviteId(inviteChatRoomId)
                                .source(source)
                                .build()
                        );
                    } else {
                        checkAutoOpenParam(intent.getStringExtra("auto_open"));
                        if (hasFlag(4)) {
                            selectSongs(false);
                        } else if (hasFlag(1)) {
                            shareRoom();
                        } else if (hasFlag2(512)) {
                            openRoomCollectionActivity();
                        }
                    }
                } else {
                    final RoomConfig.RoomTypeEnum roomTypeEnum = RoomConfig.RoomTypeEnum.look(roomType);
                    boolean isInvite = "inviteJoin".equals(source) || "inviteCreate".equals(source) ||
                            "chatroomWant".equals(source) || "roomWant".equals(source);
                    // The "info" extra defaults to true, so a confirmation is shown unless the
                    // caller opts out or the source is an invite.
                    if (jumpRoomInfo && !isInvite) {
                        // A copy in a final variable is needed because the dialog callback cannot
                        // capture the reassigned local "source".
                        final String finalSource = source;
                        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.user_panel_guess_room_enter_another_room, R.string.dialog_default_confirm, R.string.dialog_default_cancel, new HintAction() {
                            @Override
                            public void onAction() {
                                jumpRoom(new EnterRoomConfig.Builder(roomId, roomTypeEnum)
                                        .shareCode(shareCode)
                                        .inviteUserId(inviteUserId)
                                        .from(from)
                                        .source(finalSource)
                                        .inviteId(inviteChatRoomId)
                                        .build());
                            }
                        }, null);
                    } else {
                        jumpRoom(new EnterRoomConfig.Builder(roomId, roomTypeEnum)
                                .shareCode(shareCode)
                                .inviteUserId(inviteUserId)
                                .from(from)
                                .source(source)
                                .inviteId(inviteChatRoomId)
                                .build());
                    }
                }
            }
        } else if (intent.hasExtra("accompany_unique")) {
            mModel.clearDoNotNotifyYourTurnTask();
        } else if (intent.hasExtra("from_out_room_code")) {
            String roomId = intent.getStringExtra("from_out_room_code");
            String roomType = intent.getStringExtra("roomType");
            String currentRoomId = mModel.provideRoomCurrentId();
            String shareCode = intent.getStringExtra("share_code");

            // A room code from outside is ignored when it is empty, matches the current room, or
            // has no type. Otherwise the user must confirm the switch.
            if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(roomId, currentRoomId) && !TextUtils.isEmpty(roomType)) {
                final RoomConfig.RoomTypeEnum roomTypeEnum = RoomConfig.RoomTypeEnum.look(roomType);
                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_enter_newRoom, R.string.dialog_default_confirm, R.string.dialog_default_cancel, new HintAction() {
                    @Override
                    public void onAction() {
                        jumpRoom(new EnterRoomConfig.Builder(roomId, roomTypeEnum)
                                .shareCode(shareCode)
                                .build());
                    }
                }, null);
            }
        } else if (intent.hasExtra("room_clear_top")) {
            // 直接关房间
            mView.onReceivedFinishInstructions();
        } else if (intent.hasExtra("room_at_it")) {
            String content = intent.getStringExtra("room_at_it");
            String userId = intent.getStringExtra("room_at_it_user_id");
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(userId)) {
                try {
                    // A user id that is not numeric is dropped silently and no input opens.
                    int userIdInt = Integer.parseInt(userId);
                    openAtItTextInput(userIdInt, content);
                } catch (NumberFormatException ignore) {
                }
            }
        } else if (intent.hasExtra("jump_to_home")) {
            int scrollToCard = intent.getIntExtra("scroll_to_card", 0);
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_goto_party_list, R.string.dialog_default_confirm, R.string.dialog_default_cancel, new HintAction() {
                @Override
                public void onAction() {
                    jump2HomePageByHyperLink(scrollToCard);
                }
            }, null);
        }
    }

    @Override
    protected final void onIViewCreated() {
        PingConfigEntity mPingConfig = mModel.provideRoomPingConfig();
        long[] colorSections = mPingConfig.getColorSections();
        // Fall back to two thresholds of 100 and 300 whenever the server config does not give
        // exactly two boundaries. The view always receives a two-element range.
        if (colorSections == null || colorSections.length != 2) {
            colorSections = new long[]{100, 300};
        }
        mView.onReceivedPingColorRanges(colorSections);

        if (mPingConfig.isEnable()) {
            addFlag2(16);
        } else {
            removeFlag2(16);
        }
        // These values are kept for later poor-network checks. They are copied once here and are
        // not refreshed when the config changes.
        mPoorNetworkPingNumber = mPingConfig.getShowPing();
        mPoorNetworkPingCountMax = mPingConfig.getDealyCount();

        checkNeedShowIntoRoomMessage();
        mModel.subscribeCommonMessages();
        mModel.subscribeNetworkDelay(mView.onProvideViewInstance(), mPingConfig.getInterval(), mPingConfig.getPing(), mPingConfig.getClosePing(), mPingConfig.getMaxStable(), mPingConfig.getVerifyUrl());
        mModel.subscribeChatStickers();
        mModel.subscribeRedPacketMessages();
        mModel.joinGroup();

        mView.onReceivedRoomCodeChanged(mModel.provideRoomCurrentCode());
        mView.onReceivedRoomNameChanged(mModel.provideRoomCurrentName());
        mView.onReceivedFamilyNameplateChanged(mModel.provideRoomCurrentFamily());
        mView.onReceivedRoomBackgroundChanged(mModel.provideRoomCurrentBackgroundId(), mModel.provideRoomCurrentBackgroundRes());
        mView.onReceivedRoomCollectStatusChanged(mModel.provideCollectRoomStatus());
        mView.onReceivedRoomPlayModeChanged(mModel.provideRoomCurrentPlayMode(), mModel.provideRoomCurrentSingMode());
        BaseUserEntity mRoomOwnerInfo = mModel.provideRoomCurrentOwner();
        String avatar = mRoomOwnerInfo != null ? mRoomOwnerInfo.getPortrait() : "";
        mView.onReceivedOwnerAvatarChanged(avatar);
        mSavedGiftRanking = mModel.provideRoomCurrentRanking();
        ((RoomContract.IView) mView).onReceivedGiftRankingChanged(mSavedGiftRanking);
        // Listen for events 33 and 44 on this presenter.
        EventProxy.addEventListener(this, 33, 44);

        createAnimationFactory();
        // Keep an existing SoundPool when the view is recreated, rather than building a second
        // one.
        if (mSoundPool == null) {
            initSoundPool();
        }
        RecordFeedbackManager.INSTANCE.clearSaveParameter();
        //派对埋点
        Party3020Logger party3020Logger = new Party3020Logger();
        party3020Logger.intoNormalRoom(mView.onProvideViewInstance());
    }

    @Override
    public void onIViewMainAndChatFragmentCreated() {
        NetworkUtils.registerMobileNetworkListener(this);
        int networkType = NetworkUtils.getNetWorkState();
        // Network types 0 and 5 are exempt from the reminder; any other type shows the hint.
        if (networkType != 5 && networkType != 0) {
            showDeepGreenImmersiveHint(mView.onProvideViewInstance().getString(R.string.network_change_remind));
        }
        mModel.provideSaveVoteMessage();
        switchPage(1);
        checkNeedShowRoomGuide();
        // Flag 128 marks first setup after the fragments exist. It is cleared at once so this
        // block runs once.
        if (hasFlag(128)) {
            removeFlag(128);
            MicQueueUserEntity cModuleMicQueueUserEntity = mModel.provideMicSequenceCurrentFirst();
            // With no singer, or the current user at the head of the queue, only voice-seat
            // streams are pulled. Otherwise the next singer's preparing state is shown.
            if (cModuleMicQueueUserEntity == null || cModuleMicQueueUserEntity.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                // 语音座位上有人
                if (mModel.provideVoiceSeat1User() != null || mModel.provideVoiceSeat2User() != null) {
                    addFlag(67108864);
                    // Flag 16777216 blocks a second pull of the interaction stream.
                    if (!hasFlag(16777216)) {
                        mModel.requestPullInteractStreamByInitRoom(false);
                    }
                }
            } else {
                onReceivedNextSingerPreparingFancied(cModuleMicQueueUserEntity, mModel.provideInitialSingerPendant());
            }
            mModel.subscribeTreasureBoxMessages();
        }
        checkHasInitAutoSendGiftInterval();
        mModel.requestSyncRoomFloatWindow(mView.onProvideViewInstance());
    }

    @Override
    public void onBarragePrepared(int score, IBarrageControl formatBarrageControl) {
        if (!hasFlag(8192)) {
            mView.onReceivedSwitchBarragesInstructions(true);
        }
        addFlag(8192);

        // Barrage interval starts at 1000 ms and drops 150 ms for each score point above 3. Score
        // 5 gives 700 ms, score 9 gives 100 ms, and score 10 or more is clamped to 0.
        long speed = 1000L;
        if (score > 3) {
            speed -= (score - 3) * 150L;
        }
        // Clamp so a high score never yields a negative interval; any score of 10 or more gives 0.
        if (speed < 0) {
            speed = 0;
        }
        mModel.requestChangeBarrageInterval(speed);

        mBarrageController = formatBarrageControl;
        // The factory is built with the same clamped interval that was just sent to the model, so
        // both sides pace barrages alike.
        mBarrageFactory = provideBarrageFactory(speed);
        mBarrageFactory.setCallback(this);
        // Flag 65536 defers the chat subscription until barrages are ready. It is cleared before
        // the check, so the deferred subscription runs at most once per set.
        if (hasFlag(65536)) {
            removeFlag(65536);
            if (!hasFlag(16384)) {
                if (mCurrentIndex == 1) {
                    // Subscribe only when paging is idle, or when the room guide is showing (flag
                    // 32768), and only on page 1.
                    if (!hasFlag(512) || hasFlag(32768)) {
                        addFlag2(256);
                        mModel.subscribeChatMessages(true);
                    }
                }
            }
        }
    }

    @Override
    public void onRoomGuideStatusChanged(boolean isShowing, boolean isCompat2Old) {
        if (isShowing) {
            addFlag(32768);
            return;
        }

        removeFlag(32768);
        if (isCompat2Old) {
            HelperUtils.getHelperAppInstance().setShowRightSlipGuideForGeneralRoom();
        }
    }

    @Override
    public void processCollectCurrentSongClicked(int result) {
        // Result 2 means already collected and 1 means try to collect; any other value is reported
        // as a failure.
        if (result == 2) {
            mView.onReceivedToastNotify(R.string.room_collected_hint);
        } else if (result == 1){
            MicQueueUserEntity cModuleMicQueueUserEntity = mModel.provideMicSequenceCurrentFirst();
            // Collecting fails without a queue head or without an accompaniment. The beat id
            // depends on whether the head is the logged-in user.
            if (cModuleMicQueueUserEntity == null || cModuleMicQueueUserEntity.getAccompany() == null) {
                mView.onReceivedToastNotify(R.string.golden_melody_collect_failed);
            } else {
                int userId = cModuleMicQueueUserEntity.getUserId();
                String beatIdForCollect = cModuleMicQueueUserEntity.getAccompany().getBeatIdForCollect(BaseUserConfig.ins().isLogin(userId));
                mModel.requestCollectSong(mView.onProvideViewInstance(), beatIdForCollect);
            }
        } else {
            mView.onReceivedToastNotify(R.string.golden_melody_collect_failed);
        }
    }

    @Override
    protected final void onIViewRestarted() {
        mModel.checkAudioFocus();

        // The chat subscription taken down in onIViewStopped is resumed only on page 1, when not
        // blocked by flag 16384 and not while paging (flag 512).
        if (!hasFlag(16384)) {
            if (mCurrentIndex == 1) {
                if (!hasFlag(512)) {
                    addFlag2(256);
                    mModel.subscribeChatMessages(true);
                }
            }
        }

        IMManagerParty.instance().getExtChat().forceNotifyUnreadCount();

        // Flag2 2 is set in onIViewStopped when flag2 1 was pending. The floating-window check is
        // deferred to the next restart.
        if (hasFlag2(2)) {
            removeFlag2(2);
            checkNeedShowFloatingWindow();
        }
    }

    @Override
    protected final void onIViewResumed() {
        addFlag(16);
        removeFlag2(1);

        // Flag 2048 asks to reopen the tune dialog on resume. It opens only for the logged-in
        // singer whose task id matches the push-stream params.
        if (hasFlag(2048)) {
            removeFlag(2048);
            MicQueueUserEntity cModuleMicQueueUserEntity = mModel.provideMicSequenceCurrentFirst();
            if (cModuleMicQueueUserEntity != null && BaseUserConfig.ins().isLogin(cModuleMicQueueUserEntity.getUserId())) {
                TuneParametersModule module = mModel.provideTuneParametersModule();
                NormalRoomPushStreamParams params = mModel.providePushAnchorStreamParams();
                if (module != null && params != null) {
                    if (TextUtils.equals(cModuleMicQueueUserEntity.getTaskId(), params.getTaskId())) {
                        mView.onReceivedShowSingTuneDialogInstructions(cModuleMicQueueUserEntity, true, params, module, hasFlag(8388608), hasFlag(33554432), this);
                    }
                }

                // The low-volume toast is skipped while flag 524288 is set.
                if (!hasFlag(524288)) {
                    showSystemVolumeTooLowToast();
                }
            }
        }
    }

    @Override
    protected final void onIViewPaused() {
        removeFlag(16);
    }

    @Override
    protected final void onIViewStopped() {
        removeFlag(32);

        // Chat messages are unsubscribed on stop only on page 1, matching where onIViewRestarted
        // and onBarragePrepared subscribe.
        if (mCurrentIndex == 1) {
            removeFlag2(256);
            mModel.unsubscribeChatMessages();
        }

        if (hasFlag2(1)) {
            addFlag2(2);
            removeFlag2(1);
        }
    }

    @Override
    public void onIViewPageScrollStateChanged(int newState) {
        // 0: 页面滑动空闲
        if (newState == 0) {
            // Flag 512 means the pager is moving. Chat subscription is held back while it is set.
            removeFlag(512);
        } else {
            addFlag(512);
        }
    }

    @Override
    public void closeFloatWindow() {
        HelperUtils.getHelperAppInstance().setShouldNotShowFloatWindowInRoom(true);
        mView.onReceivedDismissFloatWindow();
        if (mFloatWindowGiftNovicePackageTimeoutRunnable != null) {
            mModel.requestCancelDelayedTask(mFloatWindowGiftNovicePackageTimeoutRunnable);
        }
        if (mFloatWindowGiftGivePackageTimeoutRunnable != null) {
            mModel.requestCancelDelayedTask(mFloatWindowGiftGivePackageTimeoutRunnable);
        }
        if (mFloatWindowFashionsShopTimeoutRunnable != null) {
            mModel.requestCancelDelayedTask(mFloatWindowFashionsShopTimeoutRunnable);
        }
        mModel.silenceNotifyServerFloatWindowCloseClicked(mView.onProvideViewInstance());
    }

    @Override
    public void collectRoom() {
        // The owner cannot collect their own room, so the request is skipped.
        RoomConfig.RoleEnum identity = mModel.provideUserCurrentIdentity();
        if (identity == RoomConfig.RoleEnum.OWNER) {
            return;
        }
        mModel.requestCollectRoom(mView.onProvideViewInstance(), false, mModel.provideRoomCurrentId());
    }

    @Override
    public void collectOrUncollectRoom() {
        RoomConfig.RoleEnum identity = mModel.provideUserCurrentIdentity();
        if (identity == RoomConfig.RoleEnum.OWNER) {
            return;
        }
        // The current collect status is passed so the model can toggle it.
        mModel.requestCollectRoom(mView.onProvideViewInstance(), mModel.provideCollectRoomStatus(), mModel.provideRoomCurrentId());
    }

    @Override
    public void clearAtMeIndexes() {
        mModel.clearAtMeIndexes();
    }
}
