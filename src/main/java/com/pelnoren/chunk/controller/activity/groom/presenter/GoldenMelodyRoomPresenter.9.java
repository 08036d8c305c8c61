package com.pelnoren.chunk.controller.activity.groom.presenter;

import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer;
import com.pelnoren.chunk.controller.activity.claw.room.ClawDollActivity;
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomActivity;
import com.pelnoren.chunk.controller.activity.flashroom.hall.FlashCarouselActivity;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabRoomContract;
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.chunk.controller.activity.groom.manage.Timer;
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRoomActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.tools.TimeCountDownTask;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomeActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.SingerDuelHomeActivity;
import com.pelnoren.chunk.model.claw.ClawDollRoomInfo;
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity;
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.JumpRoomRequest;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalRankEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity;
import com.pelnoren.party.R;
import java.util.ArrayList;

public class GoldenMelodyRoomPresenter extends GoldenMelodyGrabRoomContract.IPresenter implements GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGrabCampaignRoomMessageSubscriber, GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGRabCampaignRoomRequestCallback, NetworkUtils.MobileNetworkListener {
    private int mCurrentMode;
    private Timer mRandomMatchModeTimer;
    private float mCurrentEffectVolume;
    private SoundPool mSoundPool;
    //场控倒计时定时器
    private TimeCountDownTask mOwnerLeaveCountDownTask;
    private final TimeCountDownTask.TimeCountDownListener mOwnerLeaveCountDownTaskListener;
    private Runnable mNotifyKBeanNotEnoughRunnable;
    private Runnable mUpdateGiftPanelKDNumRunnable;

    /**
     * This only stores the volume for later playEffect calls. Streams that are already playing
     * keep their old volume.
     */
    private void changeSoundPoolVolume(float volume) {
        mCurrentEffectVolume = volume;
    }

    private void releaseSoundPool() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    private void playEffect(int resId) {
        // A resId of 0 is treated as "no sound". Calls made after releaseSoundPool are ignored
        // because the pool is null.
        if (mSoundPool != null && resId != 0) {
            // Left and right use the same volume, with priority 0, no loop and normal playback
            // rate.
            mSoundPool.play(resId, mCurrentEffectVolume, mCurrentEffectVolume, 0, 0, 1);
        }
    }

    private String processAudioUrl(String url) {
        if (url != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && url.startsWith("https://")) {
            return url.replaceFirst("https://", "http://");
        } else {
            return url;
        }
    }

    private void startRandomMatchModeTimer() {
        // Clear the once-only timeout flag before the new timer starts, so a previous run cannot
        // suppress this run's hint.
        removeFlag(1024);
        // Ticks arrive every 500 ms, so each displayed second is refreshed about twice.
        mRandomMatchModeTimer = new Timer(500);
        mRandomMatchModeTimer.setListener(new Timer.TimerListener() {
            @Override
            public void onTime(long time) {
                // Countdown runs in 11-second cycles: at 3500 ms it shows 10 - 3 = 7, at 11000 ms
                // it wraps back to 10, and at 10999 ms it reaches 0.
                long second = 10 - (time / 1000) % 11;
                // The first cycle uses the first text, the second cycle uses the second text, and
                // later cycles keep the second text while the timeout check below runs.
                if (time < 11000) {
                    mView.onReceivedRandomMatchModeTimeUpdated(mView.onProvideViewInstance().getResources().getString(R.string.golden_melody_random_match_timer1, second));
                } else if (time < 22000) {
                    mView.onReceivedRandomMatchModeTimeUpdated(mView.onProvideViewInstance().getResources().getString(R.string.golden_melody_random_match_timer2, second));
                } else {
                    mView.onReceivedRandomMatchModeTimeUpdated(mView.onProvideViewInstance().getResources().getString(R.string.golden_melody_random_match_timer2, second));
                    // Flag 1024 makes the timeout hint fire at most once per timer run. Starting
                    // the timer clears the flag so a new run can fire it again.
                    if (!hasFlag(1024)) {
                        addFlag(1024);
                        int memberCount = mModel.provideRoomCurrentMembersCount();
                        // The hint only appears if the room still has at most one member once the
                        // second cycle has passed.
                        if (memberCount <= 1) {
                            mView.onReceivedRandomMatchModeTimeoutHintEnabled(true);
                        }
                    }
                }
            }
        });
        mRandomMatchModeTimer.start();
    }

    private void stopRandomMatchModeTimer() {
        if (mRandomMatchModeTimer != null) {
            mRandomMatchModeTimer.release();
            mRandomMatchModeTimer = null;
        }
    }

    /**
     * The server time is truncated to int when it is passed to the examiner.
     */
    private void examineByQuit(ShowScoreGuideRequirementStatisticsEntity statisticsEntity) {
        VideoExaminer.ins().examineByRoomQuit(mView.onProvideViewInstance(), BaseUserConfig.ins().getUserIdInt(), BaseUserConfig.ins().getLevel(), (int) TimeFormat.getServerTimeByLocal(), statisticsEntity);
    }

    /**
     * Returns true only when the mode differed and a switch was requested. Returns false when
     * already in that mode.
     */
    private boolean checkPageMode(int mode) {
        if (mCurrentMode != mode) {
            switchPageMode(mode);
            return true;
        } else {
            return false;
        }
    }

    private void switchPageMode(int mode) {
        if (mCurrentMode != mode) {
            // Barrage state is reset before the view changes mode, so barrage from the old mode
            // does not carry over.
            removeFlag(4);
            releaseBarrageFactory();
            mView.switchPageMode(mode);
        }
    }

    /**
     * Ticks every 500 ms until leaveTime runs out. Call stopOwnerLeaveCountDownTask first if a
     * task may already be running, or the old one keeps ticking.
     */
    private void startOwnerLeaveCountDownTask(long leaveTime) {
        mOwnerLeaveCountDownTask = new TimeCountDownTask(leaveTime, 500);
        mOwnerLeaveCountDownTask.setListener(mOwnerLeaveCountDownTaskListener);
        mOwnerLeaveCountDownTask.start();
    }

    /**
     * Safe to call repeatedly. The field is nulled so a second call does nothing.
     */
    private void stopOwnerLeaveCountDownTask() {
        if (mOwnerLeaveCountDownTask != null) {
            mOwnerLeaveCountDownTask.release();
            mOwnerLeaveCountDownTask = null;
        }
    }

    /**
     * Auto-send only continues while there is a current singer. Without one, all queued auto-send
     * tracks are cleared.
     */
    private void processGiftAutoSend(int giftId) {
        GoldenMelodyGrabUserEntity singer = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
        if (singer == null) {
            mModel.requestClearGiftAutoSendTracks();
        } else {
            long currentKDNum = BaseUserConfig.ins().getKdNum();
            long giftPrice = mModel.providePreGiftPrice(giftId);
            // If the balance is too low, every auto-send is stopped before the recharge prompt, so
            // the same shortfall does not trigger repeated sends.
            if (currentKDNum < giftPrice) {
                mModel.requestCompleteAnyGiftAutoSend();
                // The runnable is created lazily with double-checked locking and then reused, so
                // repeated shortfalls post the same instance.
                if (mNotifyKBeanNotEnoughRunnable == null) {
                    synchronized (this) {
                        if (mNotifyKBeanNotEnoughRunnable == null) {
                            mNotifyKBeanNotEnoughRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    showKBeanNoyEnoughAndSyncKBeanNum();
                                }
                            };
                        }
                    }
                }
                mView.onPostToUi(mNotifyKBeanNotEnoughRunnable);
            } else {
                // The local balance is reduced before the resend request, so the next auto-send
                // check sees the reduced amount even before the server confirms.
                BaseUserConfig.ins().decKdNumOnBurst(giftPrice);
                // The current singer is passed as both target arguments.
                mModel.requestResendGift(giftId, singer, singer);
                if (mUpdateGiftPanelKDNumRunnable == null) {
                    synchronized (this) {
                        if (mUpdateGiftPanelKDNumRunnable == null) {
                            mUpdateGiftPanelKDNumRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    onReceivedKBeansNumberChanged();
                                }
                            };
                        }
                    }
                }
                // The panel refresh is posted to the UI thread because this path may run off the
                // main thread.
                mView.onPostToUi(mUpdateGiftPanelKDNumRunnable);
            }
        }
    }

    private void showKBeanNoyEnoughAndSyncKBeanNum() {
        // The dialog cannot be cancelled. Only the recharge action has a handler, and cancel just
        // closes it.
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 250, R.string.room_gift_kbean_recharge, R.string.common_recharge, R.string.cancel, new HintAction() {
            @Override
            public void onAction() {
                openKBeanRecharge(true);
            }
        }, null);
        // The balance is re-synced with the server after the prompt, because the local value may
        // have drifted from optimistic deductions.
        mModel.requestSyncUserKdNum(mView.onProvideViewInstance());
    }

    /**
     * Holds song, member and progress data so resource loading can be applied later instead of
     * immediately.
     */
    private static class DelayLoadResourceEntity {
        private final String playId;
        private final ArrayList<GoldenMelodySongEntity> songs;
        private final ArrayList<BaseUserEntity> members;
        private final boolean selfNeedSendProgress;

        private DelayLoadResourceEntity(String playId, ArrayList<GoldenMelodySongEntity> songs, ArrayList<BaseUserEntity> members, boolean needSelfSendProgress) {
            this.playId = playId;
            this.songs = songs;
            this.members = members;
            this.selfNeedSendProgress = needSelfSendProgress;
        }
    }

    /**
     * Holds the arguments of a guide-sing step so it can be replayed later. The grab-mic remaining
     * time is in milliseconds.
     */
    private static class DelayGuidSingEntity {
        private final GoldenMelodySongEntity song;
        private final NewLyricInfo lyricInfo;
        private final int currentSongSeq;
        private final int songNum;
        private final long duration;
        private final long grabMicAvailableRemainTimeMillis;
        private final int collectStatus;

        private DelayGuidSingEntity(GoldenMelodySongEntity song, NewLyricInfo lyricInfo, int songSeq, int songNum, long duration, long grabAvailabilityTime, int collectStatus) {
            this.song = song;
            this.lyricInfo = lyricInfo;
            this.currentSongSeq = songSeq;
            this.songNum = songNum;
            this.duration = duration;
            this.grabMicAvailableRemainTimeMillis = grabAvailabilityTime;
            this.collectStatus = collectStatus;
        }
    }

    /**
     * Holds game-start display data for deferred delivery. The remaining time is in milliseconds.
     */
    private static class DelayGameStartedEntity {
        private final String styleText;
        private final String songCountStr;
        private final long remainTimeMillis;

        private DelayGameStartedEntity(String styleText, String songCountStr, long remainTimeMillis) {
            this.styleText = styleText;
            this.songCountStr = songCountStr;
            this.remainTimeMillis = remainTimeMillis;
        }
    }

    /**
     * Holds next-round preparing data for later delivery. hasPreRoundRank records whether a
     * previous-round rank exists.
     */
    private static class DelayNextRoundPreparingEntity {
        private final long remainTimeMillis;
        private final boolean hasPreRoundRank;

        private DelayNextRoundPreparingEntity(long remainTimeMillis, boolean preRound) {
            this.remainTimeMillis = remainTimeMillis;
            this.hasPreRoundRank = preRound;
        }
    }

    /**
     * Holds final-rank data together with the room and play ids it belongs to, for deferred
     * display.
     */
    private static class DelayShowFinalRankEntity {
        private final GoldenMelodyFinalRankEntity rank;
        private final String roomId;
        private final String playId;

        public DelayShowFinalRankEntity(GoldenMelodyFinalRankEntity rank, String roomId, String playId) {
            this.rank = rank;
            this.roomId = roomId;
            this.playId = playId;
        }
    }

    /**
     * flag2 bit 4 marks a jump in progress. Every callback below clears it, on both success and
     * failure.
     */
    private void jumpRoom(EnterRoomConfig config) {
        addFlag2(4);
        JumpRoomRequest request = new JumpRoomRequest();
        request.jumpRoom(mView.onProvideViewInstance(), config, new JumpRoomRequest.JumpRoomCallback() {
            @Override
            public void onJumpToVoiceChatRoomResourcesDownloadPage(JumpRoomRequest request) {
                removeFlag2(4);
            }

            @Override
            public void onRequestClawDollRoomSucceed(JumpRoomRequest request, ClawDollRoomInfo entity, String roomId) {
                removeFlag2(4);
                // Room types that leave this screen release presenter resources before opening the
                // target and finishing this page.
                tryRelease(true);
                ClawDollActivity.open(mView.onProvideViewInstance(), entity, roomId);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onRequestNoviceTeachingRoomSucceed(JumpRoomRequest request, String roomId) {
                removeFlag2(4);
                tryRelease(true);
                GuessSongNoviceTeachingActivity.start(mView.onProvideViewInstance(), roomId);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onRequestFlashCarouselRoomSucceed(JumpRoomRequest request, FlashCarouselRoomEntity entity) {
                removeFlag2(4);
                tryRelease(true);
                FlashCarouselActivity.open(mView.onProvideViewInstance(), entity);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onRequestFlashDuetRoomSucceed(JumpRoomRequest request, FlashDuetRoomEntity entity) {
                removeFlag2(4);
                tryRelease(true);
                FlashDuetRoomActivity.open(mView.onProvideViewInstance(), entity,null,null);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onRequestJumpRoomInfoFailed(JumpRoomRequest request, String roomId, RoomConfig.RoomTypeEnum type, int statusCode, String alertMessage, String errorMessage) {
                switch (type) {
                    case Normal:
                        removeFlag2(4);
                        // The connection-intercept notice is only raised when flag2 bit 2 is set.
                        if (hasFlag2(2)) {
                            notifyConnectionIntercept();
                        }
                        break;
                    case Grab:
                        removeFlag2(4);
                        // For grab rooms, status codes 440050 and 440048 do not trigger the
                        // connection-intercept notice, even when flag2 bit 2 is set.
                        if (statusCode != 440050 && statusCode != 440048 && hasFlag2(2)) {
                            notifyConnectionIntercept();
                        }
                        break;
                    case VoiceChat:
                        removeFlag2(4);
                        break;
                    default:
                        removeFlag2(4);
                        break;
                }
            }

            @Override
            public void onRequestNormalRoomInfoSucceed(JumpRoomRequest request, RoomEntity entity) {
                removeFlag2(4);
                tryRelease(true);
                Bundle bundle = new Bundle();
                // The target room reads its entity from the "room_information" key.
                bundle.putParcelable("room_information", entity);
                mView.onReceivedOpenActivityInstructions(RoomActivity2.class, bundle, true);
            }

            @Override
            public void onRequestGrabRoomInfoSucceed(JumpRoomRequest request, GoldenMelodyRoomEntity entity) {
                removeFlag2(4);
                // Jumping to another grab room keeps this presenter and only resets room info, and
                // the page is opened without finishing the current one.
                resetRoomInfo(false);
                Bundle bundle = new Bundle();
                bundle.putParcelable("room_information", entity);
                mView.onReceivedOpenActivityInstructions(GoldenMelodyRoomActivity.class, bundle, false);
            }

            @Override
            public void onRequestVoiceChatRoomSucceed(JumpRoomRequest request, VoiceChatRoomEntity entity, VoiceChatRoomConfigEntity config) {
                removeFlag2(4);
                tryRelease(true);
                VoiceChatRoomActivity.open(mView.onProvideViewInstance(), entity, config);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onRequestSingerDuelHomePageSucceed(JumpRoomRequest request, String roomId, SingerDuelForInviteesEntity singerDuelForInviteesEntity) {
                removeFlag2(4);
                tryRelease(true);
                SingerDuelHomeActivity.open(mView.onProvideViewInstance(), roomId, singerDuelForInviteesEntity);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onRequestSharkBiteHomePageSucceed(JumpRoomRequest request, String roomId) {
                removeFlag2(4);
                tryRelease(true);
                SharkBiteHomeActivity.open(mView.onProvideViewInstance(), roomId);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onGrabRoomNoNeedRequest(JumpRoomRequest request, GoldenMelodyHomeStyleEntity entity) {
                removeFlag2(4);
                // When no room request is needed, room info is reset and the target room is
                // entered directly with the style entity.
                resetRoomInfo(false);
                GoldenMelodyRoomActivity.intoRoom(mView.onProvideViewInstance(), entity);
            }
        });
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPushError() {}

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPushFinished() {}

    @Override
    public void onReceivedRoomQuitMessage(BaseUserEntity entity, boolean z) {}

    @Override
    public void onReceivedSystemSettings(SystemSettingsMessage message) {}

    @Override
    public void onRequestChangeToRandomMatchModeSucceed() {}

    @Override
    public void onRequestChangeToTeamFightModeFailed(int i, String s) {}

    @Override
    public void onRequestChangeToTeamFightModeSucceed() {}

    @Override
    public void onRequestComplainUserFailed(int i, String s) {}

    @Override
    public void onRequestFavorComplainFailed(int i, String s) {}

    @Override
    public void onRequestFavorComplainSucceed() {}

    @Override
    public void onRequestFollowFailed(BaseUserEntity entity, int i, String s) {}

    @Override
    public void onRequestGrabCurrentMicSucceed() {}

    @Override
    public void onRequestRemoveGoldenMelodySingMicFailed(int i, String s) {}

    @Override
    public void onRequestRemoveGoldenMelodySingMicSucceed() {}

    @Override
    public void onRequestStartGrabCampaignFailed(int i, String s) {}

    @Override
    public void onRequestStartGrabCampaignSucceed() {}

    @Override
    public void onRequestSyncGoldenMelodyRoomInformationSucceed() {}

    @Override
    protected boolean shouldActionLevelUpgradeOrCharmRewardAnimationLine() {
        return false;
    }

    @Override
    protected boolean shouldShowLevelUpgradeOrCharmRewardAnimation() {
        return false;
    }
}
