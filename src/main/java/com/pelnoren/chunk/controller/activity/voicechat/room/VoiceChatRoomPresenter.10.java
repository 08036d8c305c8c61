package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.graphics.Bitmap;
import android.text.TextUtils;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.SensitiveFilter;
import com.pelnoren.chunk.controller.activity.mood.BackgroundFileCleaner;
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.apply.GuessSongApplyPanel;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.module.VoiceChatRoomResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomScreenRecorder;
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity;
import com.pelnoren.party.R;

import java.io.File;

/*
 * Presenter for the voice chat room: handles the microphone (seat) join and
 * leave flows, the processing of a lost connection, room release with
 * subscription cleanup, and the screen recording teardown.
 */
final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {
    private Subscription mInitialSubscription;
    private Subscription mMembersSubscription;
    private Subscription mAudioSubscription;
    private Subscription mMessageSubscription;
    private Subscription mGameSubscription;
    private Subscription mRequestSubscription;
    private Subscription mTreasureBoxSubscription;
    private Subscription mGiftSubscription;
    private Subscription roomFloatWindowSubscription;
    private Subscription mAudioServiceSubscription;
    private Subscription mActivitiesSubscription;
    private Subscription mGameBoxSubscription;
    private Subscription mSingerDuelProcessSubscription;
    private RoomFloatWindowManager roomFloatWindowManager;
    private GuessSongApplyPanel guessSongApplyPanel;
    private GuessDrawRootHolder mGuessDrawRootHolder;
    private GuessWordGameHolder mGuessWordGameHolder;
    private VoiceChatRoomScreenRecorder mScreenRecorder;
    private Bitmap mEndingFrameBitmap;

    private long mCallViewRemoveRecordingHintTag;

    private final VoiceChatRoomResourcesFileGenerator mFileGenerator;

    /**
     * Runs after the first status sync. A quick join in a GuessSong room asks to become a player
     * on any seat (-1). A GuessDraw room starts inviting seated users. Both steps are skipped when
     * flag 64 is set.
     */
    private void processFirstSyncStatusFinished() {
        VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null) {
            if (console.room().provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                if (TextUtils.equals(console.room().provideEnterRoomSource(), "quickJoin")) {
                    if (!hasFlag(64)) {
                        mView.onReceivedPermissionCheck(new Runnable() {
                            @Override
                            public void run() {
                                mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1, null);
                            }
                        });
                    }
                }
            } else if (console.room().provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                console.guessDrawGame().startInviteRoomOnSeat();
            }
            // dataTransformHolder is used without a null check; this flow requires initial data to
            // exist whenever a console does.
            VoiceChatRoomDataTransform.DataTransformHolder dataTransformHolder = mModel.provideInitialData();
            if (!hasFlag(64)) {
                // -2 means no auto seat was assigned. Other values look 1-based, so 1 becomes seat
                // index 0. The default of -1 would become -2 here, so a value of 0 passes -2
                // through to the request.
                if (dataTransformHolder.room.getAutoSeatNo() != -2) {
                    mView.onReceivedPermissionCheck(new Runnable() {
                        @Override
                        public void run() {
                            mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), dataTransformHolder.room.getAutoSeatNo() - 1, null);
                        }
                    });
                }
            }
        }

    }

    /**
     * Join-mic flow, run only after the microphone permission check passes. The mic permission is
     * read before the check, so the value used is the one from when the user tapped.
     */
    private void processChangeIdentityToPlayer() {
        VoiceChatRoomConfig.VoiceRoomMicPermissionEnum micPermission = mModel.provideRoomMicPermission();
        mView.onReceivedPermissionCheck(() -> {
            VoiceChatRoomConsole console = mModel.provideConsole();
            // While a SingerDuel game is running, only team members may take a mic, and they go
            // back to their own seat. If that seat is not found, -1 lets the model choose.
            if (mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel && console != null && console.room().isGaming()) {
                if (!console.singerDuelGame().isUserInTeam(BaseUserConfig.ins().getUserIdInt())) {
                    mView.onReceivedToastNotify(R.string.singer_duel_can_not_join_mic_in_gaming);
                } else {
                    SingerDuelSeatEntity entity = console.singerDuelGame().queryUserSeat(BaseUserConfig.ins().getUserIdInt());
                    mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), entity != null ? entity.getSeatIndex() : -1);
                }
                return;
            }
            if (console != null) {
                if (console.member().isSeatFull()) {
                    mView.onReceivedToastNotify(R.string.voice_chat_room_no_available_seat);
                    return;
                }
            }
            // Game flag 1 blocks joining for as long as it is set.
            if (hasGameFlag(1)) {
                mView.onReceivedToastNotify(R.string.voice_chat_room_turn_from_mic_gaming_tip);
            } else {
                // Flags 8192 and 2097152, or a FreeWheat room, allow joining straight away.
                // Otherwise the user gets an apply dialog and the request becomes an application.
                if (hasFlag(8192) || hasFlag(2097152) || micPermission == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat) {
                    if (mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                        // 连麦
                        if (hasFlag(8192) || hasFlag(2097152)) {
                            // provideConsole is dereferenced here without the null check used
                            // above.
                            if (mModel.provideConsole().member().isSeatFull()) {
                                mView.onReceivedToastNotify(R.string.voice_chat_room_no_available_seat);
                                return;
                            }
                        } else {
                            if (!mModel.provideMemberAnyIdleNoLockSeat()) {
                                mView.onReceivedToastNotify(R.string.chat_room_no_seat_available_unlock);
                                return;
                            }

                        }
                        // The apply panel is closed so it does not stay open on top of the team
                        // picker.
                        if (guessSongApplyPanel != null) {
                            guessSongApplyPanel.dismiss();
                        }
                        openGuessSongGameTeamSelectAfterMicrophonePermissionCheck();
                    } else {
                        mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1);
                    }
                } else {
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_request_mic_apply_notice, R.string.voice_chat_room_mic_apply_access_request, R.string.cancel, () -> {
                        if (mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                            openGuessSongGameTeamSelectAfterMicrophonePermissionCheck();
                        } else {
                            mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1);
                        }
                    }, null);
                }
            }
        });
    }

    /**
     * Leave-mic flow. Flag 4194304 means an exclusive seat, which uses its own quit request, and
     * the game checks below are skipped.
     */
    private void processChangeIdentityToWatcher() {
        if (hasFlag(4194304)) {
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_mic_quit_the_mic, R.string.confirm, R.string.cancel, () -> {
                mModel.requestQuitExclusiveSeat(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), null, "self");
            }, null);
        } else {
            if (hasGameFlag(1)) {
                mView.onReceivedToastNotify(R.string.voice_chat_room_mic_guess_gaming);
                return;
            }
            VoiceChatRoomConsole console = mModel.provideConsole();
            // 0: default quit hint, -1: a dialog was already shown, otherwise the hint to show
            int hintMessageId = 0;
            if (console != null) {
                if (console.room().isGaming()) {
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
                    if (playMode != null) {
                        switch (playMode) {
                            case GuessSong:
                                // Leaving during a GuessSong game that was not auto-started
                                // carries a penalty, so that warning replaces the plain confirm.
                                if (!console.guessSongGame().isAutoStartGame()) {
                                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.guess_song_penalty_lowering_wheat, R.string.guess_song_i_understand, R.string.cancel, () -> {
                                        mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "self", false);
                                    }, null);
                                    hintMessageId = -1;
                                }
                                break;
                            case GuessDraw:
                                if (!console.guessDrawGame().hasReviewStage()) {
                                    // With three or more seated members, leaving GuessDraw counts
                                    // as running away, and the painter gets a different warning
                                    // from the other players.
                                    if (console.member().provideSeatMemberCount() >= 3) {
                                        GuessDrawPlayersEntity entity = console.guessDrawGame().provideOwnSeatPlayStatus();
                                        if (entity != null && entity.isPainter()) {
                                            hintMessageId = R.string.room_guess_draw_play_painter_run_away_warning;
                                        } else {
                                            hintMessageId = R.string.room_guess_draw_play_player_run_away_warning;
                                        }
                                    } else {
                                        if (mGuessDrawRootHolder != null) {
                                            if (mGuessDrawRootHolder.isInAutoInvitePlayer()) {
                                                hintMessageId = R.string.room_guess_draw_play_invite_player_seat_off_hint;
                                            }
                                        }
                                    }
                                }
                                break;
                            case SingerDuel:
                                SingerDuelSeatEntity seatEntity = console.singerDuelGame().queryUserSeat(BaseUserConfig.ins().getUserIdInt());
                                // In SingerDuel, a missing seat still gets the run-away warning.
                                // In SharkBite below, a missing seat gets the plain quit dialog
                                // instead.
                                if (seatEntity == null || !seatEntity.isObsoleted()) {
                                    hintMessageId = R.string.room_guess_draw_play_player_run_away_warning;
                                }
                                break;
                            case SharkBite:
                                SharkBiteSeatEntity biteSeatEntity = console.sharkBiteGame().provideSeatByUserId(BaseUserConfig.ins().getUserIdInt());
                                if (biteSeatEntity != null && !biteSeatEntity.isObsoleted()) {
                                    hintMessageId = R.string.room_guess_draw_play_player_run_away_warning;
                                }
                                break;
                            // Other modes show their dialog here and leave the value at 0, so the
                            // plain quit dialog is shown a second time below.
                            default:
                                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_mic_quit_the_mic, R.string.confirm, R.string.cancel, () -> {
                                    mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "self", false);
                                }, null);
                                break;
                        }
                    }
                }
            }
            if (hintMessageId != 0 && hintMessageId != -1) {
                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, hintMessageId, R.string.confirm, R.string.cancel, () -> {
                    mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "self", false);
                }, null);
            } else if (hintMessageId == 0) {
                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_mic_quit_the_mic, R.string.confirm, R.string.cancel, () -> {
                    mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "self", false);
                }, null);
            }
        }
    }

    /**
     * Tells the guess word game that the connection is down, then shows the quit dialog and starts
     * the reconnect timer. The order keeps the game view in sync before the dialog covers it.
     */
    private void processDisconnected() {
        if (mGuessWordGameHolder != null) {
            mGuessWordGameHolder.processIMConnectStatusChanged(false);
        }
        mView.onReceivedImDisconnectDialogWithQuitBtn();
        startReconnectionTimer();
    }

    /**
     * Full room teardown. Background music and screen recording stop first, before subscriptions
     * and the model go, so their own cleanup still finds what it needs.
     */
    private void processRelease() {
        mModel.requestStopBgMusic(true, "exitRoom");
        dropScreenRecordAndCleanCache();
        // Each subscription follows the same pattern: copy it, null the field, then unsubscribe.
        // If an unsubscribe calls back into this presenter, it sees the field already null and
        // cannot unsubscribe twice. A null field just means that stream was never started.
        Subscription initialSubscription = mInitialSubscription;
        mInitialSubscription = null;
        if (initialSubscription != null) {
            initialSubscription.unsubscribe();
        }
        Subscription membersSubscription = mMembersSubscription;
        mMembersSubscription = null;
        if (membersSubscription != null) {
            membersSubscription.unsubscribe();
        }
        Subscription audioSubscription = mAudioSubscription;
        mAudioSubscription = null;
        if (audioSubscription != null) {
            audioSubscription.unsubscribe();
        }
        Subscription messageSubscription = mMessageSubscription;
        mMessageSubscription = null;
        if (messageSubscription != null) {
            messageSubscription.unsubscribe();
        }
        Subscription gameSubscription = mGameSubscription;
        mGameSubscription = null;
        if (gameSubscription != null) {
            gameSubscription.unsubscribe();
        }
        Subscription requestSubscription = mRequestSubscription;
        mRequestSubscription = null;
        if (requestSubscription != null) {
            requestSubscription.unsubscribe();
        }
        Subscription treasureBoxSubscription = mTreasureBoxSubscription;
        mTreasureBoxSubscription = null;
        if (treasureBoxSubscription != null) {
            treasureBoxSubscription.unsubscribe();
        }
        Subscription giftSubscription = mGiftSubscription;
        mGiftSubscription = null;
        if (giftSubscription != null) {
            giftSubscription.unsubscribe();
        }
        // The model is released only after the room event streams are cut, so no late event
        // arrives at a released model.
        mModel.release();
        SensitiveFilter.releaseInstance();
        Subscription roomFloatWindowSubscription = this.roomFloatWindowSubscription;
        this.roomFloatWindowSubscription = null;
        if (roomFloatWindowSubscription != null) {
            roomFloatWindowSubscription.unsubscribe();
        }
        Subscription audioServiceSubscription = mAudioServiceSubscription;
        mAudioServiceSubscription = null;
        if (audioServiceSubscription != null) {
            audioServiceSubscription.unsubscribe();
        }
        Subscription activitiesSubscription = mActivitiesSubscription;
        mActivitiesSubscription = null;
        if (activitiesSubscription != null) {
            activitiesSubscription.unsubscribe();
        }
        Subscription boxSubscription = mGameBoxSubscription;
        mGameBoxSubscription = null;
        if (boxSubscription != null) {
            boxSubscription.unsubscribe();
        }
        Subscription processSubscription = mSingerDuelProcessSubscription;
        mSingerDuelProcessSubscription = null;
        if (processSubscription != null) {
            processSubscription.unsubscribe();
        }
        roomFloatWindowManager = null;
        destroyAnimationFactory();
        // Flag 2 is cleared together with the global identity reset, so a second release does not
        // reset it again.
        if (hasFlag(2)) {
            removeFlag(2);
            AppStatusConfig statusConfig = BaseApplication.getAppStatusConfig();
            if (statusConfig != null) {
                statusConfig.setVoiceChatRoomIdentity(0);
            }
        }
        releaseSoundPool();
    }

    private File generateScreenRecordFile() {
        return mFileGenerator.generateGuessWordScreenRecordFile();
    }

    /**
     * Tears down any screen recording and frees the cached ending frame. Fields are cleared before
     * the recorder is touched, so calling this again, or from inside a recorder callback, finds
     * nothing left to stop. The recording file is always deleted, never kept.
     */
    private void dropScreenRecordAndCleanCache() {
        VoiceChatRoomScreenRecorder recorder = mScreenRecorder;
        mScreenRecorder = null;
        Bitmap bitmapCache = mEndingFrameBitmap;
        mEndingFrameBitmap = null;
        if (bitmapCache != null) {
            if (!bitmapCache.isRecycled()) {
                bitmapCache.recycle();
            }
        }
        // -1 marks that no pending call to remove the recording hint is tracked any more.
        mCallViewRemoveRecordingHintTag = -1;
        removeFlag(256);
        AppStatusConfig statusConfig = BaseApplication.getAppStatusConfig();
        if (statusConfig != null) {
            statusConfig.setIsScreenRecording(false);
        }
        // The old callback is dropped first so a pending stop does not reach listeners that expect
        // the recording to be used.
        if (recorder != null) {
            recorder.setCallback(null);
            // A running recorder finishes writing its file only after the stop, so the delete is
            // deferred to onRecordStopped. Deleting now could race with the encoder still writing
            // the file.
            if (recorder.isRecording()) {
                recorder.setCallback(new VoiceChatRoomScreenRecorder.CallbackAdapter() {
                    @Override
                    public void onRecordStopped(VoiceChatRoomScreenRecorder record, File recordFile) {
                        BackgroundFileCleaner cleaner = new BackgroundFileCleaner();
                        // The path is generated again rather than taken from recordFile, so the
                        // file named by mFileGenerator is the one removed even if the recorder
                        // reports a different one.
                        cleaner.clean(new File[]{mFileGenerator.generateGuessWordScreenRecordFile()}, false, true);
                    }
                });
                recorder.stopVirtualDisplay();
                recorder.stopRecord();
            } else {
                BackgroundFileCleaner cleaner = new BackgroundFileCleaner();
                cleaner.clean(new File[]{mFileGenerator.generateGuessWordScreenRecordFile()}, false, true);
            }
            // Release comes after stop, so the stop runs on a recorder that is still live.
            recorder.release();
        }
    }

}
