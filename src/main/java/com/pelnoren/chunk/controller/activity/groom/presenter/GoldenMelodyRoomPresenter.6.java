package com.pelnoren.chunk.controller.activity.groom.presenter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.model.VieScoreResult;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabRoomContract;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyRoomStatusEnum;
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRankListActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.AudioLogManager;
import com.pelnoren.chunk.controller.activity.room.manage.GoldenMelodyGrabManager;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalRankEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyNextSongEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;
import com.pelnoren.chunk.model.user.ZodiacEnum;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.List;

public class GoldenMelodyRoomPresenter extends GoldenMelodyGrabRoomContract.IPresenter implements GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGrabCampaignRoomMessageSubscriber, GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGRabCampaignRoomRequestCallback, NetworkUtils.MobileNetworkListener {

    private static final int PAGE_GAME = 5;
    private boolean isSelfPushingStream;
    private long mCurrentGuideRemainSingProgress;
    private long mCurrentGuideRemainSingDuration;
    private VieScoreResult lastScoreResult;
    private int mLastPushProgress;
    private int mLastPushDuration;
    private int effectId_grab_succeed;
    private int effectId_grab_failed;
    private float mAudioEngineVolume;
    private int mCurrentMode;
    // 3s remove reached
    private static final int FLAG_3S_REACHED = 0x01 << 25;
    // 5s delay reached
    private static final int FLAG_5S_DELAY = 0x01 << 22;
    private DelayShowFinalRankEntity mDelayShowFinalRank;
    private static final int FLAG_CLOSE_ROOM_OF_COMPLETING_TASK = 0x01 << 21;

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSingStarted(GoldenMelodyGrabUserEntity currentUserEntity, SimpleMedalWallEntity medals, GoldenMelodySongEntity currentSingSong, int[] singLyricRemoves, int currentProgress, int currentDuration, StreamConfigEntity streamConfig, int audioQuality) {
        // Entering a new sing round drops any final rank held back while in the background, so a
        // result from an earlier game is never shown after play resumes. The other status handlers
        // do the same.
        mDelayShowFinalRank = null;
        checkPageMode(PAGE_GAME);
        stopMediaPlayer();
        FragmentActivity activity = mView.onProvideViewInstance();
        // A singer who is not the logged-in user means this client only listens. It pulls the
        // stream and shows the other-singer page, then returns before any of the push state below
        // is touched.
        if (!BaseUserConfig.ins().isLogin(currentUserEntity.getUserId())) {
            final Resources resources = mView.onProvideViewInstance().getResources();
            int maxInterestCout = 4;
            int currentInterestCout = 0;
            int sameInterestsCount = currentUserEntity.getSameInterestsCount();
            String sameInterest = null;
            if (sameInterestsCount > 0) {
                currentInterestCout++;
                sameInterest = resources.getString(R.string.golden_melody_room_same_interests_hint, sameInterestsCount);
            }
            String location = null;
            if (currentUserEntity.isShouldDisplayLocation()) {
                currentInterestCout++;
                location = currentUserEntity.getDisplayLocation();
            }
            // The profile card has four slots in total. The same-interest hint and the location
            // each take one, and the tags get whatever is left. For example, with both shown the
            // tags array has 4 - 2 = 2 entries.
            maxInterestCout -= currentInterestCout;
            String[] tags = new String[maxInterestCout];
            int builtInterestCount = 0;
            final ZodiacEnum zodic = currentUserEntity.getZodic();
            if (zodic != null) {
                tags[builtInterestCount++] = resources.getString(zodic.textRes);
            }
            final List<InterestEntity> attrs = currentUserEntity.getInterests();
            // The zodiac fills the first tag slot if present. Interest items then fill slots in
            // list order, and the labeled break leaves both loops as soon as the slots are full.
            // Null interests and null items are skipped and take no slot.
            outer:
            for (int i = 0; i < attrs.size(); i++) {
                final InterestEntity item = attrs.get(i);
                if (item != null) {
                    final List<TagItemEntity> items = item.getItems();
                    for (int j = 0; j < items.size(); j++) {
                        final TagItemEntity entity = items.get(j);
                        if (entity != null) {
                            tags[builtInterestCount++] = entity.getTitle();
                            if (builtInterestCount >= maxInterestCout) {
                                break outer;
                            }
                        }
                    }
                }
            }
            // 拉流
            mModel.requestPullAudioStream(streamConfig);
            mView.onReceivedSwitch2OtherSingStatus(currentUserEntity, currentUserEntity.getMedalWall(), currentUserEntity.isFollowed(), sameInterest, location, tags, activity.getResources().getString(R.string.golden_melody_room_song_title_formatter, LangManager.instance().convertString(currentSingSong.getName())), LangManager.instance().convertString(currentSingSong.getSinger()),
                    // 暂不关注歌词哪里开始
                    tryGetOtherSingLyric(currentSingSong, singLyricRemoves), currentProgress, currentDuration, currentSingSong.getDuration(), audioQuality);
            return;
        }
        // From here on this client is the singer and pushes the stream.
        // changeStreamModeIfSelfIsPushing depends on this flag when the round ends.
        isSelfPushingStream = true;
        Pair<NewLyricInfo, MidiNote[]> lyricInfo = playSingResources(currentSingSong, singLyricRemoves, streamConfig);
        // 初始化的进度为歌词的进度
        mLastPushProgress = lyricInfo.first == null ? 0 : lyricInfo.first.getOffset();
        // 是否戴有耳机
        boolean hasPlugInHeadSet = mModel.provideHeadSetConnected();
        mView.onReceivedSwitch2SelfSingStatus(currentUserEntity, activity.getResources().getString(R.string.golden_melody_room_song_title_formatter, LangManager.instance().convertString(currentSingSong.getName())),
                LangManager.instance().convertString(currentSingSong.getSinger()), lyricInfo.first, lyricInfo.second, currentProgress, currentDuration, mModel.provideIsLoopBackOn(), hasPlugInHeadSet && mModel.provideSupportLoopBackOn(), currentSingSong.getDuration(),audioQuality);
    }

    @Override
    public void onGoldenMelodyGrabCampaignSingFinished(BaseUserEntity mySingUser, String playId, String lyricSign, String reason) {
        mDelayShowFinalRank = null;
        checkPageMode(PAGE_GAME);
        // 更换流
        changeStreamModeIfSelfIsPushing(reason);
        stopMediaPlayer();
        // Only the singer's own client sends the review request. Listeners and a null singer stop
        // after the stream is changed and playback is stopped.
        if (mySingUser == null || !BaseUserConfig.ins().isLogin(mySingUser.getUserId())) {
            return;
        }

        final VieScoreResult result = lastScoreResult;
        int score = 0;
        int points = 0;
        if (result != null) {
            // The engine score is a fraction scaled to a whole number, e.g. 0.873f -> 87. Without
            // a score result, both score and points stay 0.
            score = (int) (result.score * 100.0f);
            points = result.pitch;
        }
        // If the last push position is below 80% of the duration less 3 s, the points are forced
        // to -2, overriding the pitch result. For example, with a duration of 20000 ms the
        // threshold is (20000 - 3000) * 0.8 = 13600 ms, so a last progress of 13000 sends -2. This
        // -2 matches the "not enough" case in the score display.
        if (mLastPushProgress < (mLastPushDuration - 3000L) * 0.8f) {
            points = -2;
        }
        mModel.requestReviewSing(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), playId, lyricSign, score, points);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignScoreWaiting(String playId, long duration) {
        mDelayShowFinalRank = null;
        checkPageMode(PAGE_GAME);
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        stopMediaPlayer();
        mView.onReceivedSwitch2ScoreWaitingStatus(duration);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignScoreDisplay(BaseUserEntity currentSinger, SimpleMedalWallEntity medals, int audioQuality, int score, boolean hasGrabbed, boolean isReviewPassed, int midi) {
        mDelayShowFinalRank = null;
        checkPageMode(PAGE_GAME);
        changeStreamModeIfSelfIsPushing("received_grab_rank_message");
        stopMediaPlayer();
        // A grab that already happened takes priority over the review result. Only a failed review
        // plays the failure effect and builds a tip.
        if (hasGrabbed) {
            mView.onReceivedSwitch2ScoreReviewFailedStatus(currentSinger, medals, audioQuality);
        } else if (isReviewPassed) {
            playEffect(effectId_grab_succeed);
            mView.onReceivedSwitch2ScoreDisplaySucceedStatus(currentSinger, medals, score, audioQuality);
        } else {
            // 是否戴有耳机
            boolean hasPlugInHeadSet = mModel.provideHeadSetConnected();
            boolean isSelfSinger = BaseUserConfig.ins().isLogin(currentSinger.getUserId());
            // 失败的提示
            String tip = "";
            // Only -2, -1 and 1 choose a tip. Any other value leaves the tip empty unless the
            // headphone rule below replaces it.
            switch (midi) {
                // not enough
                case -2:
                    tip = mView.onProvideViewInstance().getResources().getString(isSelfSinger ? R.string.golden_melody_sing_failed_self_not_enough : R.string.golden_melody_sing_failed_other_not_enough);
                    break;
                // midi太低
                case -1:
                    tip = mView.onProvideViewInstance().getResources().getString(isSelfSinger ? R.string.golden_melody_sing_failed_self_low_midi : R.string.golden_melody_sing_failed_other_low_midi);
                    break;
                // midi太高
                case 1:
                    tip = mView.onProvideViewInstance().getResources().getString(isSelfSinger ? R.string.golden_melody_sing_failed_self_high_midi : R.string.golden_melody_sing_failed_other_high_midi);
                    break;
            }
            boolean privateTipVisible = false;
            // When the local singer has no headset, the headphone hint replaces any pitch tip and
            // turns on the private tip.
            if (!hasPlugInHeadSet && isSelfSinger) {
                tip = mView.onProvideViewInstance().getResources().getString(R.string.sing_wear_headphones_obtain_high_score_tip);
                privateTipVisible = true;
            }
            playEffect(effectId_grab_failed);
            // An audio quality of 0 selects the "outted" display. Every other value selects the
            // normal failed display.
            if (audioQuality == 0) {
                mView.onReceivedSwitch2ScoreDisplayOuttedStatus(currentSinger, medals, score, audioQuality, privateTipVisible, tip);
            } else {
                mView.onReceivedSwitch2ScoreDisplayFailedStatus(currentSinger, medals, score, audioQuality, privateTipVisible, tip);
            }
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameFinished(GoldenMelodyFinalRankEntity statistics) {
        RoomConfig.RoleEnum role;
        // The stream mode is restored and playback stopped before the finished status is shown, so
        // no audio from the round carries over.
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        stopMediaPlayer();
        AudioLogManager.instance().onGrabGameFinished();
        mView.onReceivedSwitch2GameFinishedStatus();
        // 房主或管理员主动刷新一次成员
        role = mModel.provideCurrentGoldenMelodyRoomRole();
        // Only an owner or manager forces a member sync, and only once. This class sets the flag
        // and never clears it, so later game-finished messages do not repeat the request.
        if (!hasFlag(FLAG_CLOSE_ROOM_OF_COMPLETING_TASK) && (role == RoomConfig.RoleEnum.OWNER || role == RoomConfig.RoleEnum.MANAGER)) {
            addFlag(FLAG_CLOSE_ROOM_OF_COMPLETING_TASK);
            mModel.requestSyncGoldenMelodyRoomMembersForceWithoutScore(mView.onProvideViewInstance(), mModel.provideRoomCurrentId());
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSingGo() {
        checkPageMode(PAGE_GAME);
        mView.onReceivedSwitch2SingGoStatus();
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignFinalRank(GoldenMelodyFinalRankEntity statistics, String playId, GoldenMelodyGrabManager.FinalRankInterceptor interceptor) {
        // 在后台且没有拦截器时，先挂起结算
        if (SystemUtils.isAppBroughtToBackground() && interceptor == null) {
            mDelayShowFinalRank = new DelayShowFinalRankEntity(statistics, mModel.provideRoomCurrentId(), playId);
        } else {
            Bundle data = new Bundle();
            data.putParcelable("grab_final_result", statistics);
            data.putString("roomId", mModel.provideRoomCurrentId());
            data.putInt("users_in_room", mModel.provideRoomCurrentMembersCount());
            RoomConfig.RoleEnum role = mModel.provideCurrentGoldenMelodyRoomRole();
            // A missing role falls back to VISITOR so the share mode passed on is never read from
            // null.
            if (role == null) {
                role = RoomConfig.RoleEnum.VISITOR;
            }
            data.putString("roomMode", role.grabRoomShareMode);
            data.putString("snatch_play_id", playId);
            data.putBoolean("is", !hasFlag(1048576));
            data.putParcelable("score_guide_requirement_statistics", mModel.provideRoomStatisticsReachedShowScoreGuideRequirement());
            // An interceptor takes the rank as an Intent in place of the rank list page being
            // opened.
            if (interceptor != null) {
                interceptor.onFinalRank(new Intent().putExtras(data));
            } else {
                mView.onReceivedOpenActivityInstructions(GoldenMelodyRankListActivity.class, data, false);
            }
        }
    }

    @Override
    public void onReceivedSelfRemainGrabTimesChanged(int times) {
        mView.onReceivedSelfRemainGrabTimesChanged(times);
    }

    @Override
    public void onReceivedSelfPassedTimesChanged(int times) {
        mView.onReceivedSelfPassedTimesChanged(times);
    }

    @Override
    public void onReceivedGuideSingProgressUpdated(long progress) {
        // The remaining time is computed from the stored guide duration. The progress is also kept
        // for later use.
        final long remains = mCurrentGuideRemainSingDuration - progress;
        mView.onReceivedGuideSingProgressUpdated(progress, remains);
        this.mCurrentGuideRemainSingProgress = progress;
    }

    @Override
    public void onReceivedGuideSingDelay3SecondUpdated(long mills) {
        mView.onReceivedGrabMicTimeUpdated(mills);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSongsByPlayIdSync(String playId, ArrayList<GoldenMelodySongEntity> songs, int songCount) {
        // Song lists for a play id other than the current one are ignored, so a stale sync cannot
        // replace the download data.
        if(TextUtils.equals(playId,mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId()))
        {
            mView.onReceivedSongNumChanged(songCount);
            getAccompanyManager().setDownloadData(playId,songs);
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignCurrentSongCollectStatusChanged(int songId, int status) {
        final GoldenMelodyNextSongEntity guideOrSingSong = mModel.provideCurrentGoldenMelodyGrabCampaignGuideOrSingSong();
        // Collect status changes only reach the view when they concern the song now being guided
        // or sung.
        if (guideOrSingSong != null && guideOrSingSong.getSong().getSongId() == songId) {
            mView.onReceivedAccompanyCollectStatusChanged(status);
        }
    }


    @Override
    public void onReceivedGoldenMelodyOwnerComplainVoteUser(int totalScore, int voteNow, int ratio, MultiLanguageString reason, BaseUserEntity user) {
        // 是自己，不展示举报
        if (BaseUserConfig.ins().getUserIdInt() == voteNow) {
            return;
        }
        if (user == null) {
            return;
        }
        // 举报的用户是自己
        if (user.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
            return;
        }
        // The remaining count is ratio minus the current server time, truncated to int.
        final int remainCount = (int) (ratio - TimeFormat.getServerTimeByLocal());
        mView.onReceivedShowReportComplainVoteSecondarily(totalScore, totalScore, remainCount, reason, user);
    }

    @Override
    public void onReceivedAudioFocusChanged(boolean isGain) {
        // Regaining focus restores the saved engine volume rather than a fixed level. Losing focus
        // mutes both players but leaves mAudioEngineVolume as it is, so the level can be restored
        // later.
        if (isGain) {
            // 当获得audio焦点时只代表可以播放，具体声音继续持有的设置
            changeMediaPlayVolume(mAudioEngineVolume);
            changeSoundPoolVolume(mAudioEngineVolume);
        } else {
            changeMediaPlayVolume(0f);
            changeSoundPoolVolume(0f);
        }
    }

    @Override
    public void onAudioModeChangedDuringAudioFocusLoss(int mode) {
        // A phone or VoIP call during focus loss takes the local singer off the mic with the
        // reason "telephone_offhook". Nothing happens when someone else is singing or there is no
        // current song.
        if (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION) {
            final BaseUserEntity singer = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
            if (singer != null && BaseUserConfig.ins().isLogin(singer.getUserId())) {
                final GoldenMelodyNextSongEntity song = mModel.provideCurrentGoldenMelodyGrabCampaignSingSong();
                if (song != null) {
                    mModel.requestRemoveGoldenMelodySingMic(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), String.valueOf(song.getSong().getSongId()), "telephone_offhook");
                }
            }
        }
    }

    @Override
    public void onReceivedGuideSingDelay3SecondReached(int songId) {
        // The flag is cleared before the view is notified.
        removeFlag(FLAG_3S_REACHED);
        notifyView3SReached(songId);
    }

    @Override
    public void onReceivedSingDelay3SecondReached() {
        // The mic-removal prompt appears only while a sing round is active and this user is the
        // singer.
        if (mModel.provideCurrentGoldenMelodyGrabCampaignStatus() == GoldenMelodyRoomStatusEnum.SingStarted) {
            GoldenMelodyGrabUserEntity singer = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
            if (singer != null && BaseUserConfig.ins().isLogin(singer.getUserId())) {
                mView.onReceivedRemoveMicTimeReached();
            }
        }
    }

    @Override
    public void onReceivedGuideSingDelay5SecondReached(int songId) {
        // The flag is cleared before the view is notified.
        removeFlag(FLAG_5S_DELAY);
        notifyView5SReached(songId);
    }

    @Override
    public void onGoldenMelodyGrabCampaignSingerChanged(GoldenMelodyGrabUserEntity singer) {
        mModel.requestClearGiftDisplayTracks();
        ((GoldenMelodyGrabRoomContract.IModel) mModel).requestStopAnyGiftAutoSend(singer);
        // The gift dialog is offered only when someone else is singing. A null singer or the local
        // user closes it.
        if (singer != null && !BaseUserConfig.ins().isLogin(singer.getUserId())) {
            mView.onReceivedDisplaySendGiftDialogInstructions(singer, BaseUserConfig.ins().getKdNum());
        } else {
            mView.onReceivedDismissSendGiftDialogInstructions();
        }
    }

    @Override
    public void onReceivedGoldenMelodyPlayIdMismatched() {
        mModel.requestSyncRemainGrabTimes(mView.onProvideViewInstance());
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPushStarted(int duration) {
        mView.onReceivedSelfSingProgressUpdated(duration, 0);
        // A new push resets the progress to 0 and records the duration used by the "not enough"
        // check at sing finish.
        mLastPushDuration = duration;
        mLastPushProgress = 0;
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPushProgressUpdated(int duration, int progress) {
        // A non-positive duration is treated as an accompaniment failure. Pushing stops, the
        // singer leaves the mic with reason "accompany_error", and error 9 is reported for the
        // current song.
        if (duration <= 0) {
            // 停止推流并下麦
            mModel.requestStopAudioStream();
            final GoldenMelodyNextSongEntity song = mModel.provideCurrentGoldenMelodyGrabCampaignSingSong();
            if (song != null) {
                int songId = song.getSong().getSongId();
                mModel.requestRemoveGoldenMelodySingMic(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), String.valueOf(songId), "accompany_error");
                // 上报歌曲错误
                mModel.requestReportError(mView.onProvideViewInstance(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), songId, 9);
            }

        } else {
            mView.onReceivedSelfSingProgressUpdated(duration, progress);
        }
        // The stored values are updated even on that error path, so a duration of 0 is kept for
        // the finish check.
        mLastPushDuration = duration;
        mLastPushProgress = progress;
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPushScoreUpdated(float leftPeak, float rightPeak, float score, int pitch) {
        mView.onReceivedSelfSingScoreUpdated(leftPeak, rightPeak, score, pitch);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPullProgressUpdated(int duration, int progress) {
        // Pull updates with a progress of 0 or less are dropped and never reach the view.
        if (progress <= 0) return;
        mView.onReceivedOtherSingProgressUpdated(duration, progress);
    }

    @Override
    public void onRequestFollowSucceed(BaseUserEntity user) {
        if (user != null) {
            mView.onReceivedFollowStatusChanged(user.getUserId(), true);
        }
    }

    @Override
    public void onRequestStartWithSomeModeSucceed(GoldenMelodyRoomEntity roomEntity) {
        // The room info is applied only when the current mode is 1. Any other mode ignores the
        // success.
        if (mCurrentMode == 1) {
            addFlag(268435456);
            initRoomInfo(roomEntity);
        }
    }

    @Override
    public void onRequestStartWithSomeModeFailed(int code, String message) {
        // Only error code 440050 shows a dialog. Other codes are silent.
        if (code == 440050) {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, message, R.string.confirm, null);
        }
    }

    @Override
    public void onRequestChangeToRandomMatchModeFailed(int code, String message) {
        if (code == 440050) {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, message, R.string.confirm, null);
        }
    }

    @Override
    public void onRequestSyncGoldenMelodyRoomInformationFailed(int code, String message, boolean clearData) {
        // Code 110001 treats the room as dismissed, but only when the caller is not already
        // clearing data.
        if (code == 110001 && !clearData) {
            onGoldenMelodyGrabCampaignMelodyRoomDismissed();
        }
    }

    @Override
    public void onRequestGrabCurrentMicFailed(int code, String message) {
        // The no-remaining-grabs hint appears for 440002 only while the guide is singing.
        if (code == 440002 && mModel.provideCurrentGoldenMelodyGrabCampaignStatus() == GoldenMelodyRoomStatusEnum.GuideSingStarted) {
            mView.onReceivedShowNoneRemainGrabTimesInstructions();
        }
    }

    @Override
    public void onRequestCollectSongSucceed(int accompanyId) {
        final GoldenMelodyNextSongEntity songEntity = mModel.provideCurrentGoldenMelodyGrabCampaignGuideOrSingSong();
        // The collect state updates only if the collected accompaniment belongs to the current
        // song. The local hint message is built whether or not it matches.
        if (songEntity != null && songEntity.getSong().getBeatIdForCollect() == accompanyId) {
            mView.onReceivedAccompanyCollectStatusChanged(2);
        }
        // 构建收藏提示的本地系统消息
        final Context context = mView.onProvideViewInstance();
        Resources resources = context.getResources();
        String originText = resources.getString(R.string.golden_melody_first_collect_hint_1);
        final SpannableStringBuilder ssb = new SpannableStringBuilder(originText);
        final ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white));
        // Only the middle string gets the white span. It runs from the end of the first part to
        // the end of the second, and the exclusive bounds keep the appended third part uncolored.
        int startSetColorStartIndex = ssb.length();
        ssb.append(resources.getString(R.string.golden_melody_first_collect_hint_2));
        ssb.setSpan(fcs, startSetColorStartIndex, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(resources.getString(R.string.golden_melody_first_collect_hint_3));
        mModel.requestBuildLocalAllPageSystemChatMessage(1, ssb, TimeFormat.getServerTimeMillisByLocal());
    }

    /**
     * Holds a final rank that arrived while the app was in the background, together with its room
     * and play ids, so it can be shown later.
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

}
