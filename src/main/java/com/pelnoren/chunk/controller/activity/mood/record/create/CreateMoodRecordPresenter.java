/*
 * Runs the screen that records a free-form voice take, with optional camera video, and then hands
 * the take to the mood edit page. State lives in the bit set mFlags and in two timestamp tokens,
 * currentRecordTimestamp and currentVideoInitialTimestamp. Engine callbacks carrying another
 * timestamp are dropped, so setting a token to 0 cancels work still in flight. Audio path:
 * startRecord, an optional music download, the microphone permission, innerStartRecord,
 * onRecordEngineInitSucceed, recordStart, onRecordStarted, onRecordStopped, then jump2MoodEditPage
 * or a reset. Video path: checkMvConfig, the camera permission, initVideoRecordModule, then the
 * video callbacks. Lifecycle hooks, headset changes and audio-focus loss cancel whichever phase is
 * running.
 */
package com.pelnoren.chunk.controller.activity.mood.record.create;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.analysis.Party3020Logger;
import com.pelnoren.chunk.analysis.ReportSingManager;
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.mood.BackgroundFileCleaner;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodFacebookLogManager;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditActivity;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordPresenter;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.script.AbsScriptMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodDownLoadingHandler;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodMvDownManager;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.users.cache.CacheClearActivity;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.DesignV100LoadingBox1Dialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodRecordMusicComponentDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodReverberationDialog;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.mood.MoodResources;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodMusicCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.edit.MoodScoreMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodVideoMaterials;
import com.pelnoren.chunk.model.mood.mv.MvConfigResDataEntity;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordEngineInitialSucceedParams;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordPreprocessParams;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordStartParams;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.others.VideoRecordEffectParams;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectExtraParam;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.pelnoren.chunk.model.mood.record.video.VideoFaceBeautyParamMemoryCache;
import com.pelnoren.party.R;
import com.mc.videokit.kit.widget.MCVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class CreateMoodRecordPresenter extends CreateMoodRecordContract.IPresenter {

    /**
     * Single-bit masks OR-ed into mFlags, so several can be set at once, for example
     * VIDEO_RECORD_OPENING together with RECORDING. Many public actions below do nothing while
     * ENGINE_INITIALING, RECORDING or RECORD_FINISHED is set.
     */
    private final int FLAG_ENGINE_INITIALING = 0x1;
    private final int FLAG_RECORDING = 0x1 << 1;
    private final int FLAG_RECORD_FINISHED = 0x1 << 2;
    private final int FLAG_IS_EXECUTING_NEXT_STEP = 0x1 << 3;
    /**
     * Set by jump2MoodEditPage when a take finishes while the view is stopped. onIViewRestarted
     * clears it and replays the jump using restartJumpParams.
     */
    private final int FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START = 0x1 << 4;
    private final int FLAG_VIEW_STOPPED = 0x1 << 5;
    private final int FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING = 0x1 << 6;
    private final int FLAG_HAS_REQUEST_MOOD_MUSICS = 0x1 << 7;
    private final int FLAG_IS_SELECTING_MUSIC = 0x1 << 8;
    private final int FLAG_DOWNLOADING_RESOURCES = 0x1 << 9;
    private final int FLAG_VIDEO_RECORD_OPENING = 0x1 << 10;

    /**
     * Set by onIViewStopped when it pauses an open camera session. onIViewRestarted or
     * handleActivityResult clears it and reopens video through openVideoRecord(true).
     */
    private final int FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START = 0x1 << 12;
    private final int FLAG_USE_BACKGROUND_CAMERA = 0x1 << 13;
    private final int FLAG_CAN_USE_FACE_TRACK = 0x1 << 14;
    /**
     * Marks that a re-record should start by itself once the camera source reopens. It is set in
     * handleActivityResult for result 123 while video is paused, and consumed in
     * onVideoRecordEngineOpenVideoSourceSucceed or onIViewRestarted.
     */
    private final int FLAG_CAN_VIDEO_INIT_RE_RECORD = 0x1 << 15;


    /**
     * Holds every state bit of this presenter. It is changed only through addFlag and removeFlag,
     * and read through hasFlag.
     */
    private int mFlags;
    private Subscription mRecordEngineSubscription;
    /**
     * Receives all record-engine events. Most handlers first compare the event's timestamp with
     * currentRecordTimestamp or currentVideoInitialTimestamp, so events from a released or
     * superseded engine change nothing. The subscription is made in
     * onIViewCreatedAndConditionCheckSucceed and dropped in onIViewDestroyed.
     */
    private final AbsOthersMoodRecordContract.IModel.RecordEngineSubscriber mRecordEngineSubscriber = new AbsOthersMoodRecordContract.IModel.RecordEngineSubscriber() {

        @Override
        public void onRecordEngineInitSucceed(OthersMoodRecordEngineInitialSucceedParams params) {

            // Ignores a success from an init that was cancelled (token set to 0) or replaced by a
            // newer init.
            if (currentRecordTimestamp != params.timestamp) {
                return;
            }

            MoodRecordAudioConsole audioConsole = params.audioConsole;
            MoodRecordAudioConsole.HeadsetModule headsetModule = audioConsole.headset();
            AbsMoodRecordPresenter.HeadsetStatusEntity headsetStatus = getHeadsetStatus();
            HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver = getHeadsetStatusBroadcastReceiver();
            boolean isWiredHeadsetUsing = headsetStatusBroadcastReceiver.isWiredHeadsetUsing();
            boolean isSurelyWiredHeadsetUsing = headsetStatusBroadcastReceiver.isSurelyWiredHeadsetUsing();
            boolean isBluetoothHeadsetUsing = headsetStatusBroadcastReceiver.isBluetoothHeadsetUsing();
            boolean isWiredHeadsetConnected = headsetStatusBroadcastReceiver.isWiredHeadsetConnected();
            boolean isBluetoothHeadsetConnected = headsetStatusBroadcastReceiver.isBluetoothHeadsetConnected();

            // Pushes the current headset state to the view as soon as the engine is ready, before
            // any recording starts.
            mView.onReceivedHeadsetStatusChanged(isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected,
                    headsetModule.isSupportLoopback(),
                    headsetStatus.drawableRes, headsetStatus.stringRes);

            // Loopback is enabled only when three things hold: the console supports it, the user's
            // stored loopback choice is on, and a wired headset is surely in use. A Bluetooth
            // headset alone never turns it on here.
            headsetModule.setHeadsetConnectStatus(isWiredHeadsetUsing || isBluetoothHeadsetUsing);
            headsetModule.switchLoopback(headsetModule.isSupportLoopback() && readUserOperateLoopbackOn() && isSurelyWiredHeadsetUsing, false);

            MoodRecordAudioConsole.TuneModule tuneModule = audioConsole.tune();
            final int savedVoiceVolume = readSavedMoodRecordVoiceVolume();
            // A negative saved volume means nothing is stored yet. In that case the engine's
            // current volume is persisted. Otherwise the saved value overrides the engine; the
            // music volume below follows the same rule.
            if (savedVoiceVolume < 0) {
                writeMoodRecordVoiceVolume(tuneModule.getVoiceVolume());
            } else {
                tuneModule.setVoiceVolume(savedVoiceVolume);
            }
            final int savedMusicVolume = readSavedMoodRecordAccompanyVolume();
            if (savedMusicVolume < 0) {
                writeMoodRecordAccompanyVolume(tuneModule.getMusicVolume());
            } else {
                tuneModule.setMusicVolume(savedMusicVolume);
            }
            // The 1.0f factor forces float division. Example: a music volume of 15 with a maximum
            // of 100 gives 0.15, which is below 0.2. The hint is shown and a 5000 ms delayed task
            // hides it. Any pending hide task is cancelled first so an older one cannot hide the
            // new hint early.
            final float lowVolumePercent = tuneModule.getMusicVolume() * 1.0f / tuneModule.musicMaxVolume();
            if (lowVolumePercent < 0.2f) {
                //当前用户设置的音量过低
                mModel.requestCancelDelayedTask(mDismissLowVolumeHintRunnable);
                mView.onReceivedShowLowVolumeHintInstructions(R.string.mood_record_low_volume_hint);
                mModel.requestRunDelayedTask(mDismissLowVolumeHintRunnable, 5000);
            }

            // The previous take's stop params are set only by a stop with reason 6 (restart) or by
            // openEditMoodPage. A re-record therefore reuses that take's pitch and reverberation.
            // They are cleared here so that any later init falls back to pitch 0 and the stored
            // reverberation.
            final OthersMoodRecordStopParams preStopParams = preRecordStopParams;
            preRecordStopParams = null;

            final int appointPitch;
            if (preStopParams != null) {
                appointPitch = preStopParams.pitch;
                tuneModule.setReverberation(preStopParams.reverberationId);
            } else {
                appointPitch = 0;
                // Maps the stored engine id to a reverberation type. An unknown id, or a VIP type
                // while VIP is unavailable, falls back to the default type. If even that is null,
                // no reverberation is set.
                MoodRecordReverberationType type = MoodRecordReverberationType.lookForAudioEngineId(HelperUtils.getHelperAppInstance().getMoodRecordReverberationId());
                if (type == null || (type.isVipType && !BaseUserConfig.ins().isVipAvailable())) {
                    type = MoodRecordReverberationType.defaultReverberation();
                }
                if (type != null) {
                    tuneModule.setReverberation(type.engineId);
                }
            }
            tuneModule.setPitchLevel(appointPitch);

            // Keeps the console so headset changes and controlVolume can reach the running engine.
            // onRecordStopped sets it back to null.
            recordingAudioConsole = audioConsole;
            // The prepared length is the voice end minus the voice start. For example, 3000 and
            // 18000 give 15000 ms.
            mView.onReceivedRecordPrepared(0, params.voiceEndTimeMillis - params.voiceStartTimeMillis, 5000);
            // The recorded frame is 720 wide by 900 high while video is open, matching the size
            // requested from initVideoRecordModule. Otherwise it is square, 750 by 750.
            final int height;
            final int width;
            if (hasFlag(FLAG_VIDEO_RECORD_OPENING)) {
                height = 900;
                width = 720;
            } else {
                width = 750;
                height = 750;
            }
            // With a countdown, recordStart runs only from the dialog's Runnable. It runs only if
            // this take is still current and the countdown flag was not cleared in the meantime by
            // back press, headset loss, focus loss, view stop, video stop or re-record.
            if (params.useTimeCountDown) {
                addFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                mView.onReceivedShowNormalRecordTimeCountDownDialogInstructions(new Runnable() {
                    @Override
                    public void run() {
                        if (currentRecordTimestamp != params.timestamp ||
                                !hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)) {
                            return;
                        }
                        removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                        mModel.recordStart(getDaemonLooper(), params, mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(), width, height);
                    }
                }, hasFlag(FLAG_VIDEO_RECORD_OPENING));
            } else {
                mModel.recordStart(getDaemonLooper(), params, mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(), width, height);
            }

            // Re-arms the one-shot low-system-volume toast for this newly prepared take.
            isShowSystemVolumeTooLowToast = false;//重新准备完成之后，允许系统音量过小的提醒
            // Initialisation ends here, so actions such as stopRecord and handleBackPressed stop
            // treating the engine as preparing.
            removeFlag(FLAG_ENGINE_INITIALING);
            // Start analytics: face values are reported only when face effects are on, and the
            // fifth argument is 1 or 0 to match. With no video console, everything is zero and the
            // video flag is false.
            if (recordVideoConsole != null) {
                VideoRecordEffectParams effectParams = recordVideoConsole.effect().provideCurrentParams();
                MoodVideoPreassemblingEffectResourceEntity effect = recordVideoConsole.effect().provideUsingPreassemblingEffect();
                int effectId = effect != null ? effect.getId() : 0;
                if (effectParams.isFaceEffectEnabled) {
                    BehaviorManager.ins().startMoodRecord(0, "creation", true,
                            effectParams.filterId,
                                1, effectParams.eyeEnlarge,
                                effectParams.faceLift, effectParams.faceBeauty,
                                effectParams.complexion, effectParams.chin, effectId);
                } else {
                    BehaviorManager.ins().startMoodRecord(0, "creation", true,
                            effectParams.filterId,
                            0, 0, 0, 0, 0, 0, effectId);
                }
            } else {
                BehaviorManager.ins().startMoodRecord(0, "creation", false,
                        0, 0, 0, 0, 0, 0, 0, 0);
            }
        }

        @Override
        public void onRecordEngineInitFailed(long timestamp) {
            // On failure, only the audio module is released and the preparing flag dropped. The
            // view is not reset here.
            if (timestamp != currentRecordTimestamp) {
                return;
            }
            mModel.releaseRecordModule();
            removeFlag(FLAG_ENGINE_INITIALING);
        }

        @Override
        public void onRecordPaused(int reason) {

        }

        @Override
        public void onRecordResumed(int reason, int duration) {

        }

        @Override
        public void onVideoRecordEngineInitialSucceed(MoodRecordVideoConsole videoConsole, long timestamp, boolean canUseFaceTrack, int viewWidth, int viewHeight) {
            // Only the latest video init, stamped in requestCameraPermission, is accepted.
            if (currentVideoInitialTimestamp != timestamp) {
                return;
            }
            // If the page stopped while the camera engine was initialising, it is torn down at
            // once instead of opening the camera in the background.
            if (hasFlag(FLAG_VIEW_STOPPED)) {
                closeVideoRecord();
                mView.onReceivedDismissLoadingInstructions();
            } else {
                addFlag(FLAG_VIDEO_RECORD_OPENING);
                // FLAG_CAN_USE_FACE_TRACK is read by innerStartRecord, which asks before recording
                // without face tracking, and by the filter and beauty control panels.
                if (canUseFaceTrack) {
                    addFlag(FLAG_CAN_USE_FACE_TRACK);
                } else {
                    removeFlag(FLAG_CAN_USE_FACE_TRACK);
                }
                recordVideoConsole = videoConsole;
                MoodRecordVideoConsole.EffectModule effectModule = videoConsole.effect();
                effectModule.initWithSavedOrDefaultParam(mView.onProvideViewInstance());

                // The cache is created only on the first successful video init and then lives as
                // long as the presenter. That first time it snapshots the saved or default values.
                // Later inits reapply its preassembling effect and beauty switch, so settings
                // survive close, pause and reopen.
                if (mFaceBeautyParamsCache == null) {
                    mFaceBeautyParamsCache = new VideoFaceBeautyParamMemoryCache();
                    MoodVideoFilterEntity filterEntity = effectModule.provideUsingFilter();
                    mFaceBeautyParamsCache.filterId = filterEntity == null ? 0 : filterEntity.id;
                    mFaceBeautyParamsCache.chin = effectModule.chin().current();
                    mFaceBeautyParamsCache.eyeEnlarge = effectModule.eyeEnlarge().current();
                    mFaceBeautyParamsCache.faceLift = effectModule.faceLift().current();
                    mFaceBeautyParamsCache.whiten = effectModule.whiten().current();
                    mFaceBeautyParamsCache.skinBuffing = effectModule.skinBuffing().current();
                    mFaceBeautyParamsCache.preassemblingEffect = effectModule.provideUsingPreassemblingEffect();
                    mFaceBeautyParamsCache.isFaceBeautySwitchOn = effectModule.isFaceBeautySwitchOn();
                } else {
                    effectModule.changePreassemblingEffect(mView.onProvideViewInstance(), mFaceBeautyParamsCache.preassemblingEffect, new MoodVideoPreassemblingEffectExtraParam(mFaceBeautyParamsCache));
                    effectModule.enableFaceBeauty(mFaceBeautyParamsCache.isFaceBeautySwitchOn);
                }

                // Restores the cached filter by id. An id of 0, or an id not among the supported
                // filters, leaves the module's current filter in place.
                int filterId = mFaceBeautyParamsCache.filterId;
                MoodVideoFilterEntity[] filterEntities = effectModule.provideSupportFilters();
                if (filterEntities != null && filterEntities.length > 0) {
                    for (MoodVideoFilterEntity f : filterEntities) {
                        if (f != null && f.id == filterId) {
                            effectModule.changeFilter(f);
                            break;
                        }
                    }
                }
                // Both subscriptions are replaced on each init. closeVideoRecord, pauseVideoRecord
                // and onIViewDestroyed unsubscribe them.
                mFilterChangedSubscription = effectModule.subscribeFilterChanged(mFilterChangedSubscriber);

                mFaceBeautySwitchSubscription = effectModule.subscribeFaceBeautySwitchChanged(mFaceBeautySwitchSubscriber);

                mView.onReceivedVideoConsoleUpdated(videoConsole);

                // The camera opens only after the view has received the console. The mode switch
                // tells the view whether an automatic re-record is pending.
                videoConsole.camera().openCamera();
                mView.onReceivedChange2VideoMode(timestamp, viewWidth, viewHeight, hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD));
            }
        }

        @Override
        public void onVideoRecordEngineInitialFailed(int error, long timestamp, boolean reRecord) {
            if (currentVideoInitialTimestamp != timestamp) {
                return;
            }
            closeVideoRecord();
            // When the engine asks for another attempt, video is reopened without face tracking.
            // Otherwise a toast explains the camera failure. The pending re-record flag is cleared
            // in both branches.
            if (reRecord) {
                openVideoRecord(false);
            } else {
                mView.onReceivedToastNotify(R.string.video_open_camera_failed);
                mView.onReceivedDismissLoadingInstructions();
            }
            removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
        }

        @Override
        public void onVideoRecordEngineExpectedStopped(long timestamp) {
            if (currentVideoInitialTimestamp != timestamp) {
                return;
            }
            // Handles an unexpected video-engine stop by phase. While preparing, the take is
            // cancelled and the video closed. The flag is removed first because closeVideoRecord
            // does nothing while ENGINE_INITIALING is set. During a countdown, the take is also
            // reset. While recording, it stops with reason 12, which onRecordStopped treats as
            // abnormal and which also closes the video UI. When idle, only video is closed.
            if (hasFlag(FLAG_ENGINE_INITIALING)) {//正在准备录音以及录视频
                currentRecordTimestamp = 0;
                removeFlag(FLAG_ENGINE_INITIALING);
                mModel.releaseRecordModule();
                showExceptRecordStopDialog(hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START));
                closeVideoRecord();
            } else if (hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)) {
                currentRecordTimestamp = 0;
                removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                mModel.releaseRecordModule();
                showExceptRecordStopDialog(hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START));
                resetRecordStatus(true);
                mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
                closeVideoRecord();
            } else if (hasFlag(FLAG_RECORDING)) {
                mModel.recordStop(12, false);
            } else {
                closeVideoRecord();
            }
            mView.onReceivedDismissLoadingInstructions();
        }

        @Override
        public void onVideoRecordEngineOpenVideoSourceSucceed(long timestamp, int viewWidth, int viewHeight) {
            // recordVideoConsole is null after closeVideoRecord or pauseVideoRecord, so a late
            // open event from such a session is ignored.
            if (currentVideoInitialTimestamp != timestamp || recordVideoConsole == null) {
                return;
            }

            // Remembers which camera is in use so requestCameraPermission reopens the same camera
            // on the next init.
            if (recordVideoConsole.camera().isUsingBackgroundCamera()) {
                addFlag(FLAG_USE_BACKGROUND_CAMERA);
            } else {
                removeFlag(FLAG_USE_BACKGROUND_CAMERA);
            }
            mView.onReceivedDismissLoadingInstructions();
            // Starts the re-record requested in handleActivityResult once the camera is live
            // again.
            if (hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD)) {
                removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
                startRecord(true, false);
            }
        }

        @Override
        public void onVideoRecordEngineOpenVideoSourceFailed(long timestamp) {
            if (currentVideoInitialTimestamp != timestamp) {
                return;
            }
            mView.onReceivedToastNotify(R.string.video_open_camera_failed);
            mView.onReceivedDismissLoadingInstructions();
            removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
            closeVideoRecord();
        }

        @Override
        public void onRecordIdentificationVoice(int voicePercent, boolean isRecording) {

        }

        @Override
        public void onRecordSkillCount(MoodConfig.RecordSingSkill skill, int count) {

        }

        @Override
        public void onRecordSkillScore(int skill, int score) {

        }

        @Override
        public void onRecordPointScore(float pitchPercent, float rhythmPercent, float beatPercent, int totalScore, boolean isRecording) {

        }

        @Override
        public void onRecordStarted(OthersMoodRecordStartParams params) {
            // A start from a cancelled take is ignored, so RECORDING is never set for it.
            if (params.timestamp != currentRecordTimestamp) {
                return;
            }
            addFlag(FLAG_RECORDING);
            mView.onReceivedRecordStarted();
            // Clears the effect-usage record and then subscribes, so only preassembling effects
            // applied during this take are recorded. jump2MoodEditPage later reads them through
            // provideRecordedPreassemblingEffectIds.
            mModel.clearPreassemblingEffectRecord();
            subscribePreassemblingEffect();
        }

        @Override
        public void onRecordProgressUpdated(int progress, boolean finished) {
            // Forwarded without a timestamp check, unlike the other progress event.
            mView.onRecordProgressUpdated(progress, finished);
        }

        @Override
        public void onRecordProgressWithoutSkipTimeUpdated(long timestamp, int recordedDuration, boolean finished) {
            // The duration excludes skipped time. stopRecord uses it for the 5000 ms minimum, and
            // the quit and re-record analytics use it in seconds.
            if (timestamp == currentRecordTimestamp) {
                mRecordedDuration = recordedDuration;
            }
        }

        @Override
        public void onRecordAccompanyProgressUpdated(int progress) {

        }

        @Override
        public void onRecordStopped(final OthersMoodRecordStopParams params, int stopReason) {
            if (params.timestamp != currentRecordTimestamp) {
                return;
            }
            // Zeroing the token first makes any further event from this take be ignored.
            currentRecordTimestamp = 0;

            unsubscribePreassemblingEffect();

            if (stopReason == 3) {
                mView.onReceivedToastNotify(R.string.mood_record_no_voice_stop_hint);
            }
            // Engine, console, previous params and volume hints are released for every stop reason
            // before the reason is examined.
            mModel.releaseRecordModule();
            recordingAudioConsole = null;
            preRecordStopParams = null;
            mView.onReceivedDismissLowVolumeHintInstructions(true);
            mView.onReceivedCloseVolumeControlDialogInstructions();
            // The reason is acted on only if onRecordStarted had run for this take. A stop
            // arriving before that only performs the cleanup above.
            if (hasFlag(FLAG_RECORDING)) {
                removeFlag(FLAG_RECORDING);
                // This class passes these codes to recordStop: 1 on view stop, 7 on headset loss,
                // 8 on focus loss and 12 on video-engine stop; all of them show the interruption
                // dialog and reset. 6 comes from stopRecord(true), the re-record path, and
                // restarts with this take's params. 5 comes from a confirmed back press and only
                // resets. 9 does nothing more. Any other code, such as 0 from stopRecord(false),
                // finishes the take.
                switch (stopReason) {
                    // 异常中断：提示并重置
                    case 1:
                    case 7:
                    case 8:
                    case 11:
                    case 12:
                        showExceptRecordStopDialog(hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START));
                        resetRecordStatus(true);
                        if (stopReason == 12) {
                            //关闭录视频UI
                            closeVideoRecord();
                        }
                        break;
                    // 重录
                    case 6:
                        // Stored so onRecordEngineInitSucceed applies this take's pitch and
                        // reverberation to the restarted take.
                        preRecordStopParams = params;
                        startRecord(true, false);
                        break;
                    case 5:
                        resetRecordStatus(true);
                        break;
                    case 9:
                        break;
                    default:
                        if (recordVideoConsole != null) {
                            recordVideoConsole.effect().saveCurrentParams();
                        }
                        // RECORD_FINISHED must be set before the call, because jump2MoodEditPage
                        // returns at once without it. It also blocks new recording until
                        // handleActivityResult clears it.
                        addFlag(FLAG_RECORD_FINISHED);
                        jump2MoodEditPage(params);
                        break;
                }
            }
        }

        @Override
        public void onRecordLineScore(MoodConfig.RecordLineScore score, int lineIndex, int lineScore) {

        }

        @Override
        public void onRecordLineCountUpdated(long timestamp, int singedLineCount, int totalLineCount) {

        }

        @Override
        public void onRecordSingedLyricLine(int lineEndTimeMillis) {

        }

        @Override
        public void onRecordEngineReleased(long timestamp) {

        }

        @Override
        public void onRecordRequestStop(int reason) {
            // Stops requested by the engine itself are passed back to recordStop. Whether
            // dialogues are built is decided by MoodConfig.needBuildDialogue for that reason.
            mModel.recordStop(reason, MoodConfig.needBuildDialogue(reason));
        }
    };
    /**
     * Face-beauty values and the filter id kept between camera sessions. It is null until the
     * first successful video init.
     */
    private VideoFaceBeautyParamMemoryCache mFaceBeautyParamsCache;
    private Subscription mBackgroundMusicRequestSubscription;
    /**
     * Results of the background-music list requests made from the music selection dialog,
     * forwarded to the view.
     */
    private final AbsScriptMoodRecordContract.IModel.BackgroundMusicRequestSubscriber mBackgroundMusicRequestSubscriber = new AbsScriptMoodRecordContract.IModel.BackgroundMusicRequestSubscriber() {
        @Override
        public void onRequestMusicCategoriesSucceed() {
            // Categories are marked as fetched even if the dialog has since closed, so the next
            // opening shows the model's list without a new request.
            addFlag(FLAG_HAS_REQUEST_MOOD_MUSICS);
            // The dialog is filled only while it is still open; onMoodMusicSelectDialogDismissed
            // clears FLAG_IS_SELECTING_MUSIC.
            if (hasFlag(FLAG_IS_SELECTING_MUSIC)) {
                List<MoodMusicCategoryEntity> entityList = mModel.provideMusics();
                MoodMusicEntity selectedMusic = mModel.provideSelectedMusic();

                mView.onReceivedMusicCategories(entityList, selectedMusic);
                if (selectedMusic != null) {
                    resumePreviewAudioPlay(selectedMusic.getUrl());
                }
            }
        }

        @Override
        public void onRequestMusicCategoriesFailed(int error, String message) {
            mView.onReceivedRequestMusicCategoriesFailed();
        }

        @Override
        public void onRequestMusicCategoryMusicsSucceed(int requestPage, MoodMusicCategoryEntity entity) {
            mView.onReceivedMusicCategoryMusics(requestPage, entity);
        }

        @Override
        public void onRequestMusicCategoryMusicsFailed(int requestPage, MoodMusicCategoryEntity entity, int error, String message) {
            mView.onReceivedRequestMusicCategoryMusicsFailed(requestPage, entity);
        }

        @Override
        public void onRequestMusicCategoryMoreMusicsSucceed(int requestPage, MoodMusicCategoryEntity entity, boolean hasMore) {
            mView.onReceivedMusicCategoryMoreMusics(requestPage, entity, hasMore);
        }

        @Override
        public void onRequestMusicCategoryMoreMusicsFailed(int requestPage, MoodMusicCategoryEntity entity, int error, String message) {
            mView.onReceivedMusicCategoryMoreMusicsFailed(requestPage, entity);
        }
    };
    private Subscription mFilterChangedSubscription;
    private final MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber mFilterChangedSubscriber = new MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber() {
        @Override
        public void onFilterChanged(MoodVideoFilterEntity entity) {
            // A null filter counts as id 0. The cache and view are updated only when the id really
            // changes, so re-selecting the same filter does not notify the view again.
            int filterId = entity == null ? 0 : entity.id;
            if (mFaceBeautyParamsCache != null && mFaceBeautyParamsCache.filterId != filterId) {
                mFaceBeautyParamsCache.filterId = filterId;
                mView.onReceivedSelectingFilterChanged(entity);
            }
        }
    };
    /**
     * Records every preassembling effect applied while a take runs. It is subscribed only between
     * onRecordStarted and onRecordStopped.
     */
    private final MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber mPreassemblingEffectChangedSubscriber = new MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber() {
        @Override
        public void onPreassemblingChanged(MoodVideoPreassemblingEffectResourceEntity effectResource) {
            mModel.recordUsedPreassemblingEffect(effectResource);
        }

        @Override
        public void onPreassemblingVersionNotSupported(MoodVideoPreassemblingEffectResourceEntity effectResource) {

        }
    };
    private Subscription mFaceBeautySwitchSubscription;
    /**
     * Keeps the cache's beauty switch in step with the effect module, so reopening video restores
     * the same switch state.
     */
    private final MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber mFaceBeautySwitchSubscriber = new MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber() {
        @Override
        public void onFaceBeautySwitchChanged(boolean isFaceBeautySwitchOn) {
            //这里是不需要将状态给到mView的，只需要记录一下
            if (mFaceBeautyParamsCache != null) {
                mFaceBeautyParamsCache.isFaceBeautySwitchOn = isFaceBeautySwitchOn;
            }
        }
    };

    @Override
    protected void onIViewReceivedIntentBeforeSuper(Intent intent, boolean fromRestart, Bundle savedInstanceState) {
        // The initial data is stored in the model. jump2MoodEditPage later reads its sameTopic
        // value for the edit page.
        final CreateMoodRecordDataTransform.DataTransformHolder holder = CreateMoodRecordDataTransform.provideDataTransform();
        mModel.saveInitialData(holder);

        // The optional log manager is skipped when no current instance exists.
        MoodFacebookLogManager facebookLogManager = MoodFacebookLogManager.currentNullableInstance();
        if (facebookLogManager != null) {
            facebookLogManager.logFacebookEventRecord(mView.onProvideViewInstance(), 3, false);
        }
        BehaviorManager.ins().prepareMoodRecord(0);
    }

    @Override
    protected void onIViewCreatedAndConditionCheckSucceed() {
        // Any old subscription is removed before subscribing again, so a repeated call does not
        // leave two subscribers delivering the same events. The music subscription below follows
        // the same pattern.
        Subscription recordEngineSubscription = mRecordEngineSubscription;
        mRecordEngineSubscription = null;
        if (recordEngineSubscription != null) {
            recordEngineSubscription.unsubscribe();
        }
        mRecordEngineSubscription = mModel.subscribeRecordEngine(mRecordEngineSubscriber);


        Subscription settingChangedSubscription = mBackgroundMusicRequestSubscription;
        mBackgroundMusicRequestSubscription = null;
        if (settingChangedSubscription != null) {
            settingChangedSubscription.unsubscribe();
        }
        mBackgroundMusicRequestSubscription = mModel.subscribeBackgroundMusicRequest(mBackgroundMusicRequestSubscriber);

        mView.onReceivedScriptInformation();
        // The screen starts with no selected music name shown.
        mView.onReceivedSelectedMusicChanged(null);

        mModel.config(false, 15, 100);

        //注册耳机监听
        registerHeadsetStatus();

        branchEvent();
    }

    private void branchEvent() {
        // The root id is created once as the user id plus "_" plus the server time, for example
        // "42_1700000000". It is reused by every later call and by startRecord, and
        // openEditMoodPage passes it to the edit page.
        final String myId = BaseUserConfig.ins().getUserId();
        if (TextUtils.isEmpty(branchRootId)) {
            branchRootId = myId + "_" + TimeFormat.getServerTimeByLocal();
        }
        // Reports video or audio according to whether a camera session is open at this moment.
        String audioOrVideo = hasFlag(FLAG_VIDEO_RECORD_OPENING) ? "video" : "audio";
        new BranchAnalysis().eventFeedCustom(mView.onProvideViewInstance(), branchRootId, myId, "enterPreparePage", "cappella", "", audioOrVideo);
    }

    @Override
    protected void onIViewRestarted() {
        removeFlag(FLAG_VIEW_STOPPED);
        // A pending jump to the editor from a finished take takes priority; nothing else resumes
        // on this restart.
        if (hasFlag(FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START)) {

            removeFlag(FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START);

            OthersMoodRecordStopParams constParams = restartJumpParams;
            restartJumpParams = null;
            if (constParams != null) {
                jump2MoodEditPage(constParams);
            }
        } else {
            // If video was paused on stop, it is reopened unless the take already finished. When a
            // re-record is waiting for the camera, it starts from the source-open callback, so no
            // demo audio plays. Without a paused video, a pending re-record starts right away.
            boolean needResume = hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START);
            boolean isResumingVideoRecord = false;
            if (needResume) {
                isResumingVideoRecord = hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
                if (!hasFlag(FLAG_RECORD_FINISHED)) {
                    removeFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START);
                    openVideoRecord(true);
                }
            } else {
                if (hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD)) {
                    removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
                    isResumingVideoRecord = true;
                    startRecord(true, false);
                }
            }
            // Demo audio for the script plays only when nothing is recording and no re-record is
            // being resumed.
            if (!isResumingVideoRecord) {
                if (!hasFlag(FLAG_RECORDING)) {
                    //这里起播一下示范音频，如果没有录音的话
                    MoodScriptDetailEntity script = mModel.provideScript();
                    if (script != null && script.hasDemonstrateAudio()) {
                        resumePreviewAudioPlay(script.getDemonstrateAudioUrl());
                    }
                }
            }
        }
    }

    /**
     * Launches the cache-clear page from showDiskFullHint and gets its result. It is null until
     * onIViewStarted runs, and set back to null when the disk-full dialog is cancelled.
     */
    private ActivityResultLauncher<Intent> mcleanCacheActivityLauncher = null;

    @Override
    protected void onIViewStarted() {
        super.onIViewStarted();
        // The cache-clear page returns "key_1", the tryUseFaceTrack value that showDiskFullHint
        // passed in, and the resource check is retried with it. A result without data triggers no
        // retry.
        mcleanCacheActivityLauncher = ((FragmentActivity) mView.onProvideViewInstance()).registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent data = result.getData();
                        if (data != null) {
                            boolean tryUseFaceTrack = data.getBooleanExtra("key_1", false);
                            checkMvConfig(tryUseFaceTrack);
                        }
                    }
                });
    }

    @Override
    protected void onIViewStopped() {
        // Set first, so video-init and editor-jump callbacks that arrive later see that the page
        // is stopped.
        addFlag(FLAG_VIEW_STOPPED);

        if (hasFlag(FLAG_RECORDING)) {//正在录制
            // With tuning enabled, recording continues while the view is stopped. Otherwise the
            // take stops with reason 1, which onRecordStopped turns into the interruption dialog.
            if (!TuneParametersModule.hasTuneEnable()) {
                mModel.recordStop(1, false);
            }
        } else if (hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)) {
            // A countdown in progress is cancelled by zeroing the token; the dialog's Runnable
            // then finds the token changed and does nothing.
            currentRecordTimestamp = 0;
            removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
            mModel.releaseRecordModule();
            resetRecordStatus(false);
            mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
            showExceptRecordStopDialog(hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START));
        }
        // The camera session is released but remembered through the auto-resume flag, so
        // onIViewRestarted or handleActivityResult can reopen it.
        if (hasFlag(FLAG_VIDEO_RECORD_OPENING) && !TuneParametersModule.hasTuneEnable()) {
            addFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START);
            pauseVideoRecord();
        }
    }

    @Override
    protected void onIViewDestroyed() {
        super.onIViewDestroyed();
        // Drops all four long-lived subscriptions using the same read, null, then unsubscribe
        // pattern used elsewhere.
        Subscription recordEngineSubscription = mRecordEngineSubscription;
        mRecordEngineSubscription = null;
        if (recordEngineSubscription != null) {
            recordEngineSubscription.unsubscribe();
        }

        Subscription musicRequestSubscription = mBackgroundMusicRequestSubscription;
        mBackgroundMusicRequestSubscription = null;
        if (musicRequestSubscription != null) {
            musicRequestSubscription.unsubscribe();
        }

        Subscription filterChangedSubscription = mFilterChangedSubscription;
        mFilterChangedSubscription = null;
        if (filterChangedSubscription != null) {
            filterChangedSubscription.unsubscribe();
        }

        Subscription faceBeautySwitchSubscription = mFaceBeautySwitchSubscription;
        mFaceBeautySwitchSubscription = null;
        if (faceBeautySwitchSubscription != null) {
            faceBeautySwitchSubscription.unsubscribe();
        }

        // Deletes the voice, video and cover files that this screen's generator produces.
        new BackgroundFileCleaner().clean(new File[]{mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile(), mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(), mMoodResourcesFileGenerator.generateMoodCoverResourceFile()}, false, true);

        // Removes queued download messages and the cached download callback so no late progress
        // reaches a destroyed page.
        clearLoadingHandler();
        downloadCallBack = null;

    }

    /**
     * Request code used when opening the edit page, matched in handleActivityResult.
     */
    private static final int REQUEST_CODE_OPEN_EDIT = 1;
    /**
     * Noise-reduction id forwarded to the edit page through setDeNoiseId. It is -1 unless the
     * editor returned result 123 with a "noise_id" extra.
     */
    private int deNoiseId = -1;//降噪ID;


    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        boolean needResume = false;
        if (REQUEST_CODE_OPEN_EDIT == requestCode) {
            // Clearing this flag allows jump2MoodEditPage to run again for the next finished take.
            removeFlag(FLAG_IS_EXECUTING_NEXT_STEP);
            deNoiseId = -1;
            // Results 2 and 3 mean the editor completed the flow. Any other result returns to this
            // page to record again.
            if (resultCode != 2 && resultCode != 3) {
                //返回重录页
                if (hasFlag(FLAG_RECORD_FINISHED)) {
                    removeFlag(FLAG_RECORD_FINISHED);
                    // Result 123 asks for an immediate re-record, keeping the take's params and
                    // the returned noise id. If the camera was paused, the re-record is deferred
                    // until the source reopens.
                    if (resultCode == 123) {
                        if (data != null) {
                            deNoiseId = data.getIntExtra("noise_id", -1);
                        }
                        if (!hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START)) {
                            //在这里开始录制
                            startRecord(true, false);
                        } else {
                            //等待视频源打开成功之后，自动开始录制
                            addFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
                            needResume = true;
                        }
                    } else {
                        // Any other return drops the previous take's params and sets the page back
                        // to idle.
                        preRecordStopParams = null;
                        resetRecordStatus(true);
                        needResume = true;
                    }
                }
            } else {
                //完成发布之后
                mView.onReceivedCloseAnimationConfig(false);
                stopPreviewMediaPlayer();
                // Result 2 retargets the returned intent to the home activity class with
                // redirection 30003 and opens it. Result 3 just finishes this page.
                if (resultCode == 2) {
                    data.setClass(mView.onProvideViewInstance(), PelnoRenActivity.class);
                    HomeRedirection.updateHomeIntent(data, 30003);
                    mView.onReceivedOpenActivityInstructions(data, true);
                } else {
                    mView.onReceivedFinishInstructions();
                }
            }
        }
        // Reopens a camera session paused by onIViewStopped, but only when this return left the
        // page idle or waiting for a re-record.
        if (needResume && hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START)) {
            removeFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START);
            openVideoRecord(true);
        }
    }

    @Override
    public void handleBackPressed() {
        int messageRes = -1;
        boolean hasDialogue = false;
        // A confirmation is asked for only while the engine is preparing, counting down or
        // recording. The message depends on whether video is open.
        if (hasFlag(FLAG_ENGINE_INITIALING) || hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING) || hasFlag(FLAG_RECORDING)) {
            messageRes = hasFlag(FLAG_VIDEO_RECORD_OPENING) ? R.string.mood_record_video_recording_quit_hint : R.string.mood_record_audio_recording_quit_hint;
            hasDialogue = true;
        }
        if (hasDialogue) {
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable,
                    200,
                    messageRes,
                    R.string.confirm,
                    R.string.cancel, new HintAction() {
                        @Override
                        public void onAction() {
                            // On confirm, the first active phase is cancelled in this order:
                            // download, engine preparation, countdown, recording. Recording stops
                            // with reason 5, which onRecordStopped answers with a plain reset.
                            if (hasFlag(FLAG_DOWNLOADING_RESOURCES)) {
                                removeFlag(FLAG_DOWNLOADING_RESOURCES);
                                currentRecordTimestamp = 0;
                                mView.onReceivedResourceDownloadSucceed();
                                resetRecordStatus(true);
                            } else if (hasFlag(FLAG_ENGINE_INITIALING)) {
                                currentRecordTimestamp = 0;
                                removeFlag(FLAG_ENGINE_INITIALING);
                                mModel.releaseRecordModule();
                                resetRecordStatus(true);
                            } else if (hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)) {
                                currentRecordTimestamp = 0;
                                removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                                mModel.releaseRecordModule();
                                resetRecordStatus(true);
                                mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
                            } else if (hasFlag(FLAG_RECORDING)) {
                                mModel.recordStop(5, false);
                            }
                            // The duration is sent in whole seconds, for example 12345 ms gives
                            // 12.
                            BehaviorManager.ins().quitMoodRecord(0, mRecordedDuration / 1000L);
                        }
                    }, null);
        } else {
            // With no active phase the page closes. A music download still running is abandoned by
            // clearing its flag and zeroing the token, so startRecord's load listener ignores its
            // callbacks.
            if (hasFlag(FLAG_DOWNLOADING_RESOURCES)) {
                removeFlag(FLAG_DOWNLOADING_RESOURCES);
                currentRecordTimestamp = 0;
            }
            stopPreviewMediaPlayer();
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    protected void onHeadsetConnectStatusChanged(boolean isSurelyWired, boolean isWired, boolean isBluetooth, boolean isWiredConnected, boolean isBluetoothConnected, boolean isWiredHintEnabled, boolean isSurelyBluetooth, boolean preferBluetooth) {
        // The loopback state reported to the view stays false when no engine console exists.
        boolean isSupportLoopback = false;
        if (recordingAudioConsole != null) {
            MoodRecordAudioConsole.HeadsetModule headsetModule = recordingAudioConsole.headset();
            headsetModule.setHeadsetConnectStatus(isWired || isBluetooth);
            // Here loopback needs a wired headset in use and no Bluetooth device connected, which
            // is looser than the surely-wired rule used at engine init.
            headsetModule.switchLoopback(isWired && !isBluetoothConnected && readUserOperateLoopbackOn(), false);
            isSupportLoopback = headsetModule.isSupportLoopback();
        }
        AbsMoodRecordPresenter.HeadsetStatusEntity headsetStatusEntity = getHeadsetStatus();
        mView.onReceivedHeadsetStatusChanged(isWired, isBluetooth, isWiredConnected, isBluetoothConnected,
                isSupportLoopback,
                headsetStatusEntity.drawableRes, headsetStatusEntity.stringRes);
        // When both headsets are gone, the active phase is cancelled: reason 7 while recording,
        // the interruption dialog during preparation or countdown. When idle, only the headset
        // hint is shown.
        if (!isWired && !isBluetooth) {//断开耳机
            if (hasFlag(FLAG_ENGINE_INITIALING)) {
                currentRecordTimestamp = 0;
                removeFlag(FLAG_ENGINE_INITIALING);
                mModel.releaseRecordModule();
                showExceptRecordStopDialog(hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START));
            } else if (hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)) {
                currentRecordTimestamp = 0;
                removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                mModel.releaseRecordModule();
                showExceptRecordStopDialog(hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START));
                resetRecordStatus(false);
                mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
            } else if (hasFlag(FLAG_RECORDING)) {
                mModel.recordStop(7, false);
            } else {
                removeHeadsetHintDelayTask(false);
                showHeadsetHint();
            }
        } else {
            // Whether to show the hint depends on the Bluetooth priority. When Bluetooth is
            // preferred, the hint is hidden only if Bluetooth is connected and wired is not.
            // Otherwise Bluetooth shows it only when surely Bluetooth, and wired hides it when
            // surely wired or when the wired hint is disabled.
            boolean needShowHeadsetHint = true;
            //这里的判断需要涉及到蓝牙通道是如何设置优先级的。
            if (preferBluetooth) {
                if (isBluetoothConnected && !isWiredConnected) {
                    needShowHeadsetHint = false;
                }
            } else {
                if (isBluetooth) {
                    needShowHeadsetHint = isSurelyBluetooth;
                } else if (isWired) {
                    if (isSurelyWired || !isWiredHintEnabled) {
                        needShowHeadsetHint = false;
                    }
                }
            }
            if (needShowHeadsetHint) {
                removeHeadsetHintDelayTask(false);
                mView.onReceivedShowHeadsetHint();
                // The runnable clears the field only if it is still the current one. An older
                // runnable firing late therefore never drops the reference to a newer hint.
                mDismissHeadsetHintRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mDismissHeadsetHintRunnable == this) {
                            mDismissHeadsetHintRunnable = null;
                        }
                        mView.onReceivedDismissHeadsetHint();
                    }
                };
                mModel.requestRunDelayedTask(mDismissHeadsetHintRunnable, 3000L);
            }
        }
    }

    /**
     * Pending task that hides the headset hint. Null means no hint is scheduled, which lets
     * showHeadsetHint avoid stacking hints.
     */
    private Runnable mDismissHeadsetHintRunnable;

    @Override
    protected void onAudioFocusLost() {
        // Losing audio focus cancels preparation or countdown with the interruption dialog, or
        // stops a running take with reason 8.
        if (hasFlag(FLAG_ENGINE_INITIALING)) {
            currentRecordTimestamp = 0;
            removeFlag(FLAG_ENGINE_INITIALING);
            mModel.releaseRecordModule();
            showExceptRecordStopDialog(hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START));
        } else if (hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)) {
            currentRecordTimestamp = 0;
            removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
            mModel.releaseRecordModule();
            showExceptRecordStopDialog(hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START));
            resetRecordStatus(false);
            mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
        } else if (hasFlag(FLAG_RECORDING)) {
            mModel.recordStop(8, false);
        }
    }

    @Override
    protected boolean doAccompanyLibraryCheck() {
        return false;
    }

    @Override
    public void selectBackgroundMusic() {
        // Music cannot be chosen while the engine prepares, during recording, after a finished
        // take, or when the dialog is already open.
        if (hasFlag(FLAG_ENGINE_INITIALING) || hasFlag(FLAG_RECORDING) || hasFlag(FLAG_IS_SELECTING_MUSIC) || hasFlag(FLAG_RECORD_FINISHED)) {
            return;
        }
        pausePreviewAudioPlay();
        addFlag(FLAG_IS_SELECTING_MUSIC);
        mView.onReceivedOpenMusicSelect(new MoodRecordMusicComponentDialog.MoodRecordMusicListener() {
            @Override
            public void onMoodMusicSelectDialogViewCreated() {
                List<MoodMusicCategoryEntity> entityList = mModel.provideMusics();
                // The list is shown at once if the model already holds it or an earlier request
                // succeeded, even with a null list. Otherwise a request is made, and
                // onRequestMusicCategoriesSucceed fills the dialog while FLAG_IS_SELECTING_MUSIC
                // is still set.
                if (entityList != null || hasFlag(FLAG_HAS_REQUEST_MOOD_MUSICS)) {
                    MoodMusicEntity selectedMusic = mModel.provideSelectedMusic();
                    mView.onReceivedMusicCategories(entityList, selectedMusic);
                    if (selectedMusic != null) {
                        resumePreviewAudioPlay(selectedMusic.getUrl());
                    }
                } else {
                    mModel.requestMusicCategories(mView.onProvideViewInstance(), mMoodResourcesFileGenerator);
                }
            }

            @Override
            public void onMoodMusicClicked(MoodMusicEntity moodMusicEntity) {
                // Saves the choice, shows its name and restarts the preview with the new URL. A
                // null choice clears the selection and leaves the preview paused.
                mModel.saveSelectedMusic(moodMusicEntity);
                mView.onReceivedSelectedMusicChanged(moodMusicEntity == null ? null : moodMusicEntity.getName());
                pausePreviewAudioPlay();
                if (moodMusicEntity != null) {
                    resumePreviewAudioPlay(moodMusicEntity.getUrl());
                }
            }

            @Override
            public void onMoodMusicNoneDataCategorySelected(int requestPage, MoodMusicCategoryEntity categoryEntity) {
                mModel.requestMusicCategoryMusics(mView.onProvideViewInstance(), categoryEntity, requestPage, mMoodResourcesFileGenerator);
            }

            @Override
            public void onMoodMusicCategoryLoadMoreTrigger(int requestPage, MoodMusicCategoryEntity categoryEntity) {
                mModel.requestMusicCategoryMoreMusics(mView.onProvideViewInstance(), categoryEntity, requestPage, mMoodResourcesFileGenerator);
            }

            @Override
            public void onMoodMusicFailedPageClicked() {
                mModel.requestMusicCategories(mView.onProvideViewInstance(), mMoodResourcesFileGenerator);
            }

            @Override
            public void onMoodMusicSelectDialogDismissed() {
                // Clearing the flag keeps a later category result from updating the closed dialog.
                removeFlag(FLAG_IS_SELECTING_MUSIC);
                pausePreviewAudioPlay();
            }
        });
    }


    @Override
    public void showHeadsetHint() {
        // Does nothing while a hint is already scheduled, so repeated calls neither stack hints
        // nor extend the 3000 ms timeout.
        if (mDismissHeadsetHintRunnable == null) {
            mView.onReceivedShowHeadsetHint();
            mDismissHeadsetHintRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mDismissHeadsetHintRunnable == this) {
                        mDismissHeadsetHintRunnable = null;
                    }
                    mView.onReceivedDismissHeadsetHint();
                }
            };
            mModel.requestRunDelayedTask(mDismissHeadsetHintRunnable, 3000L);
        }
    }

    @Override
    public void dismissHeadsetHint() {
        // Runs the pending hide task at once, dismissing the hint immediately.
        removeHeadsetHintDelayTask(true);
    }

    @Override
    public void pauseOrResumeRecord(int pauseReason) {

    }

    @Override
    public void pauseRecord(boolean byUer) {
        // Only sends an analytics event when the user paused; nothing else is paused here.
        if (byUer) {
            BehaviorManager.ins().singleEvent("feedPause");
        }
    }

    @Override
    public void resumeRecord(int pauseReason) {

    }

    @Override
    public void openVideoRecord(boolean tryUseFaceTrack) {
        // Video can be opened only when idle: not preparing, not recording and with no finished
        // take.
        if (!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED)) {
            checkMvConfig(tryUseFaceTrack);
        }
    }

    /**
     * Shows one shared progress dialog for the video resource check. The close button finishes the
     * page, and retry runs checkMvConfig again with the same face-track choice.
     */
    private void createLoadingDialog(boolean tryUseFaceTrack) {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity.isFinishing()) {
            return;
        }
        // A single dialog instance is reused. It is created with setProgressIsReal(false) and set
        // back to null when it closes.
        if (loadingBox1Dialog == null) {
            loadingBox1Dialog = new DesignV100LoadingBox1Dialog();
            loadingBox1Dialog.setDependentActivity(activity);
            loadingBox1Dialog.setProgressIsReal(false);
            loadingBox1Dialog.setCallBack(new DesignV100LoadingBox1Dialog.OnLoadingCallBack() {
                @Override
                public void onCloseClick(DesignV100LoadingBox1Dialog loadingBox1Dialog) {
                    loadingBox1Dialog.dismiss();
                    CreateMoodRecordPresenter.this.loadingBox1Dialog = null;
                    mView.onReceivedFinishInstructions();
                }

                @Override
                public void onRetryClick() {
                    checkMvConfig(tryUseFaceTrack);
                }
            });
        }
        // Showing is skipped when the dialog is already visible, since onCheckStart and
        // onCheckFailed may both call this method.
        if (!loadingBox1Dialog.isShowing()) {
            DialogHint.make(loadingBox1Dialog).show();
        }
    }

    private void setDialogProgress(float progress) {
        if (loadingBox1Dialog != null) {
            loadingBox1Dialog.setProgress(progress);
        }
    }

    private void addDialogProgress(float progress) {
        if (loadingBox1Dialog != null) {
            loadingBox1Dialog.addProgress(progress);
        }
    }

    /**
     * On success, 100 is added to the progress before closing. The field is then cleared so the
     * next check creates a new dialog.
     */
    private void dismissLoadingDialog(boolean succeedComplete) {
        if (loadingBox1Dialog != null) {
            if (succeedComplete) {
                loadingBox1Dialog.addProgress(100f);
            }
            loadingBox1Dialog.dismiss();
            loadingBox1Dialog = null;
        }
    }

    /**
     * Switches the open dialog to its failure style, where its retry button calls checkMvConfig
     * again.
     */
    private void showLoadingFail() {
        if (loadingBox1Dialog != null) {
            loadingBox1Dialog.showFailStyle();
        }
    }

    /**
     * Turns download callbacks into dialog updates. It is created lazily and cleared after success
     * or on destroy.
     */
    private MoodDownLoadingHandler loadingHandler;
    private MoodMvDownManager.OnDownloadCallBack downloadCallBack;
    private DesignV100LoadingBox1Dialog loadingBox1Dialog;

    /**
     * Creates the handler once. Its handleMessage switches on InnerDownHandler's type constants:
     * fail, success and progress.
     */
    private void createLoadingHandler() {
        if (loadingHandler == null) {
            loadingHandler = new MoodDownLoadingHandler() {
                @Override
                public void handleMessage(Message msg) {
                    Object data = msg.obj;
                    switch (msg.what) {
                        case InnerDownHandler.TYPE_DOWN_FAIL:
                            showLoadingFail();
                            break;
                        case InnerDownHandler.TYPE_DOWN_SUCCEED:
                            // The success message carries a Bundle: "key_1" holds the face-track
                            // choice and "key_2" the downloaded file path. An empty path is
                            // treated as a failure.
                            if (data instanceof Bundle) {
                                Bundle bundle = (Bundle) data;
                                boolean tryUseFaceTrack = bundle.getBoolean("key_1");
                                String filePath = bundle.getString("key_2");
                                if (!TextUtils.isEmpty(filePath)) {
                                    dismissLoadingDialog(true);
                                    requestCameraPermission(tryUseFaceTrack, new File(filePath));
                                    // The handler and callback are dropped after success, so the
                                    // next checkMvConfig builds fresh ones.
                                    clearLoadingHandler();
                                    downloadCallBack = null;
                                } else {
                                    showLoadingFail();
                                }
                            }
                            break;
                        case InnerDownHandler.TYPE_DOWN_PROGRESS:
                            // Progress values are added to the dialog, not set, so each message
                            // carries an increment.
                            if (data instanceof Float) {
                                addDialogProgress((Float) data);
                            }
                            break;
                    }
                }
            };
        }
    }

    private void clearLoadingHandler() {
        if (loadingHandler != null) {
            // Passing null removes every pending message and callback, so no late progress or
            // result reaches the dialog.
            loadingHandler.removeCallbacksAndMessages(null);
            loadingHandler = null;
        }
    }

    /**
     * Offers to open the cache-clear page when storage is full, or to give up and finish the page.
     * Nothing is shown once the activity is finishing.
     */
    private void showDiskFullHint(final boolean tryUseFaceTrack) {
        FragmentActivity fragmentActivity = mView.onProvideViewInstance();
        if (fragmentActivity == null || fragmentActivity.isFinishing()) {
            return;
        }
        DialogHint.make(DialogConfig.Type.UnCancelable,
                4,
                fragmentActivity, fragmentActivity.getString(R.string.mv_disk_size_full_hint), R.string.singer_duel_download_resource_no_storage_space_clear,
                () -> {
                    // The face-track choice travels as "key_1" so the launcher callback can retry
                    // the check. Without a launcher the page is opened plainly and no retry
                    // follows from its result.
                    Intent intent = new Intent(fragmentActivity, CacheClearActivity.class);
                    intent.putExtra("is", "1");
                    intent.putExtra("key_1", tryUseFaceTrack);
                    if (mcleanCacheActivityLauncher != null) {
                        mcleanCacheActivityLauncher.launch(intent);
                    } else {
                        mView.onReceivedOpenActivityInstructions(intent, false);
                    }
                }, R.string.cancel, () -> {
                    // Cancel drops the launcher and closes this page.
                    mcleanCacheActivityLauncher = null;
                    mView.onReceivedFinishInstructions();
                }
        );
    }

    /**
     * Checks the video resource through the model. A cached file goes straight to the camera
     * permission, a download reports through downloadCallBack, and a full disk shows the
     * clear-cache dialog.
     */
    private void checkMvConfig(boolean tryUseFaceTrack) {
        AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback callback = new AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback() {
            @Override
            public void onCheckStart(float progress) {
                createLoadingDialog(tryUseFaceTrack);
                createLoadingHandler();
                setDialogProgress(progress);
            }

            @Override
            public void onDiskSizeFullHint() {
                showDiskFullHint(tryUseFaceTrack);
            }

            @Override
            public void onCheckSucceed(MvConfigResDataEntity entity) {
                dismissLoadingDialog(true);
                // The resource is already present locally, so the camera permission is requested
                // right away with that file.
                requestCameraPermission(tryUseFaceTrack, entity.getLocalFile());
            }

            @Override
            public void onCheckFailed() {
                createLoadingDialog(tryUseFaceTrack);
                showLoadingFail();
            }
        };
        // The download callback is created only when null, so it keeps the tryUseFaceTrack of the
        // call that created it. It is reset to null after a successful download and on destroy.
        if (downloadCallBack == null) {
            downloadCallBack = new MoodMvDownManager.OnDownloadCallBack() {
                @Override
                public void onSuccess(File file) {
                    // A success can arrive after the handler was cleared, so a new handler is made
                    // to deliver it.
                    if (loadingHandler == null) {
                        createLoadingHandler();
                    }
                    if (loadingHandler != null) {
                        loadingHandler.sendLoadingSucceedMsg(tryUseFaceTrack, file.getAbsolutePath());
                    }
                }

                @Override
                public void onProgress(float progress) {
                    if (loadingHandler != null) {
                        loadingHandler.sendLoadingProgressMsg(progress);
                    }
                }

                @Override
                public void onFail() {
                    if (loadingHandler != null) {
                        loadingHandler.sendLoadingFailMsg();
                    }
                }
            };
        }

        mModel.checkMvRes(mView.onProvideViewInstance(), mMoodResourcesFileGenerator.generateMoodVoiceConfigResourceFile(), callback, downloadCallBack);
    }

    private void requestCameraPermission(boolean tryUseFaceTrack, File localFile) {
        requestCameraPermission(new MVPFrameContract.PermissionRequestCallback() {
            @Override
            public void onRequestPermissionResult(int requestCode, String permission, int result) {
                // Result 1 starts the video engine; any other result shows the camera-denied hint.
                if (result == 1) {
                    mView.onReceivedDisplayLoadingInstructions();
                    // A new token makes callbacks from any older video init be ignored. The camera
                    // facing comes from FLAG_USE_BACKGROUND_CAMERA.
                    currentVideoInitialTimestamp = System.currentTimeMillis();
                    FragmentActivity activity = mView.onProvideViewInstance();
                    mModel.initVideoRecordModule(activity, currentVideoInitialTimestamp, 720, 900, hasFlag(FLAG_USE_BACKGROUND_CAMERA), tryUseFaceTrack, localFile);
                } else {
                    showCameraPermissionDeniedHint();
                }
            }
        });
    }

    @Override
    public void closeVideoRecord() {
        // Closing is refused while preparing, recording or holding a finished take, so the camera
        // stays available to that take.
        if (!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED)) {
            // Snapshots the live face values and preassembling effect into the cache. The filter
            // id and beauty switch are kept up to date by their own subscribers.
            if (recordVideoConsole != null && mFaceBeautyParamsCache != null) {
                MoodRecordVideoConsole.EffectModule effectModule = recordVideoConsole.effect();
                mFaceBeautyParamsCache.chin = effectModule.chin().current();
                mFaceBeautyParamsCache.eyeEnlarge = effectModule.eyeEnlarge().current();
                mFaceBeautyParamsCache.faceLift = effectModule.faceLift().current();
                mFaceBeautyParamsCache.whiten = effectModule.whiten().current();
                mFaceBeautyParamsCache.skinBuffing = effectModule.skinBuffing().current();
                mFaceBeautyParamsCache.preassemblingEffect = effectModule.provideUsingPreassemblingEffect();
            }

            recordVideoConsole = null;
            Subscription filterChangedSubscription = mFilterChangedSubscription;
            mFilterChangedSubscription = null;
            if (filterChangedSubscription != null) {
                filterChangedSubscription.unsubscribe();
            }
            Subscription faceBeautySwitchSubscription = mFaceBeautySwitchSubscription;
            mFaceBeautySwitchSubscription = null;
            if (faceBeautySwitchSubscription != null) {
                faceBeautySwitchSubscription.unsubscribe();
            }

            mModel.releaseVideoRecordModule();

            // Zeroing the video token makes pending video callbacks ignored, and bindVideoView
            // refuses views stamped with the old value.
            currentVideoInitialTimestamp = 0;
            removeFlag(FLAG_VIDEO_RECORD_OPENING);

            mView.onReceivedChange2AudioMode();
        }
    }

    /**
     * Performs the same teardown as closeVideoRecord but has no state guard and does not switch
     * the view to audio mode. onIViewStopped uses it together with the auto-resume flag.
     */
    private void pauseVideoRecord() {
        if (recordVideoConsole != null && mFaceBeautyParamsCache != null) {
            MoodRecordVideoConsole.EffectModule effectModule = recordVideoConsole.effect();
            mFaceBeautyParamsCache.chin = effectModule.chin().current();
            mFaceBeautyParamsCache.eyeEnlarge = effectModule.eyeEnlarge().current();
            mFaceBeautyParamsCache.faceLift = effectModule.faceLift().current();
            mFaceBeautyParamsCache.whiten = effectModule.whiten().current();
            mFaceBeautyParamsCache.skinBuffing = effectModule.skinBuffing().current();
            mFaceBeautyParamsCache.preassemblingEffect = effectModule.provideUsingPreassemblingEffect();
        }

        recordVideoConsole = null;
        Subscription filterChangedSubscription = mFilterChangedSubscription;
        mFilterChangedSubscription = null;
        if (filterChangedSubscription != null) {
            filterChangedSubscription.unsubscribe();
        }
        Subscription faceBeautySwitchSubscription = mFaceBeautySwitchSubscription;
        mFaceBeautySwitchSubscription = null;
        if (faceBeautySwitchSubscription != null) {
            faceBeautySwitchSubscription.unsubscribe();
        }

        mModel.releaseVideoRecordModule();

        removeFlag(FLAG_VIDEO_RECORD_OPENING);
        currentVideoInitialTimestamp = 0;
    }

    @Override
    public void bindVideoView(MCVideoView videoView, long timestamp) {
        // Binds the surface only when idle and only for the video init that produced the
        // timestamp, so a view from an older session is ignored.
        if (!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED) &&
                timestamp == currentVideoInitialTimestamp) {
            mModel.bindVideoView(videoView);
        }
    }

    @Override
    public void switchCamera() {
        if (!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED)) {
            if (hasFlag(FLAG_VIDEO_RECORD_OPENING)) {
                // Shows the loading state only when the console reports that a switch is possible.
                if (recordVideoConsole != null && recordVideoConsole.camera().canSwitchCamera()) {
                    mView.onReceivedDisplayLoadingInstructions();
                    recordVideoConsole.camera().switchCamera();
                }
            }
        }
    }

    @Override
    public void nextFilter() {
        // Cycles forward through the supported filters. With 4 filters, index 1 moves to index 2,
        // while index 3 or a filter not found (-1) wraps to index 0.
        if (!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED)) {
            if (hasFlag(FLAG_VIDEO_RECORD_OPENING)) {
                if (recordVideoConsole != null) {
                    MoodRecordVideoConsole.EffectModule effectModule = recordVideoConsole.effect();
                    MoodVideoFilterEntity[] filterEntities = effectModule.provideSupportFilters();
                    MoodVideoFilterEntity entity = effectModule.provideUsingFilter();
                    if (entity != null && filterEntities != null && filterEntities.length > 0) {
                        int userIndex = -1;
                        for (int i = 0; i < filterEntities.length; i++) {
                            // The comparison is by reference, so the current filter must be the
                            // same instance as in the supported array to be found.
                            if (filterEntities[i] == entity) {
                                userIndex = i;
                                break;
                            }
                        }
                        MoodVideoFilterEntity nextFilter;
                        if (userIndex >= 0 && userIndex <= filterEntities.length - 2) {
                            nextFilter = filterEntities[userIndex + 1];
                        } else {
                            nextFilter = filterEntities[0];
                        }
                        if (nextFilter != null) {
                            effectModule.changeFilter(nextFilter);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void preFilter() {
        // Cycles backward. With 4 filters, index 2 moves to 1, while index 0 or a filter not found
        // (-1) wraps to the last index, 3.
        if (!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED)) {
            if (hasFlag(FLAG_VIDEO_RECORD_OPENING)) {
                if (recordVideoConsole != null) {
                    MoodRecordVideoConsole.EffectModule effectModule = recordVideoConsole.effect();
                    MoodVideoFilterEntity[] filterEntities = effectModule.provideSupportFilters();
                    MoodVideoFilterEntity entity = effectModule.provideUsingFilter();
                    if (entity != null && filterEntities != null && filterEntities.length > 0) {
                        int userIndex = -1;
                        for (int i = 0; i < filterEntities.length; i++) {
                            if (filterEntities[i] == entity) {
                                userIndex = i;
                                break;
                            }
                        }
                        MoodVideoFilterEntity preFilter;
                        if (userIndex > 0) {
                            preFilter = filterEntities[userIndex - 1];
                        } else {
                            preFilter = filterEntities[filterEntities.length - 1];
                        }
                        if (preFilter != null) {
                            effectModule.changeFilter(preFilter);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void openVideoFilterControl() {
        // The filter, sticker and beauty panels open only while idle with a live camera console.
        // Filter and beauty also receive whether face tracking is available.
        if (!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED)) {
            if (hasFlag(FLAG_VIDEO_RECORD_OPENING)) {
                if (recordVideoConsole != null) {
                    mView.onReceivedOpenVideoFilterControl(recordVideoConsole, hasFlag(FLAG_CAN_USE_FACE_TRACK), false);
                }
            }
        }

    }

    @Override
    public void openFaceStickerControl() {
        if (!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED)) {
            if (hasFlag(FLAG_VIDEO_RECORD_OPENING)) {
                if (recordVideoConsole != null) {
                    mView.onReceivedOpenFaceStickerControl(recordVideoConsole, false, 0, null);
                }
            }
        }

    }

    @Override
    public void openVideoBeautyFaceControl() {
        if (!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED)) {
            if (hasFlag(FLAG_VIDEO_RECORD_OPENING)) {
                if (recordVideoConsole != null) {
                    mView.onReceivedOpenVideoFaceBeautyControl(recordVideoConsole, hasFlag(FLAG_CAN_USE_FACE_TRACK), false);

                }
            }
        }
    }

    @Override
    public void startRecord(boolean isRerecord, boolean scriptDownloaded) {
        if (!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORD_FINISHED)) {
            String audioOrVideo = hasFlag(FLAG_VIDEO_RECORD_OPENING) ? "video" : "audio";
            new BranchAnalysis().eventFeedCustom(mView.onProvideViewInstance(), branchRootId, BaseUserConfig.ins().getUserId(), "enterRecordPage", "cappella", "", audioOrVideo);

            ReportSingManager.INSTANCE.report("freelanceWriting");
            Party3020Logger logger = new Party3020Logger();
            logger.startRecordMood(mView.onProvideViewInstance());
            if (!hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING) && !hasFlag(FLAG_RECORDING)) {
                MoodFacebookLogManager facebookLogManager = MoodFacebookLogManager.currentNullableInstance();
                if (!isRerecord && facebookLogManager != null) {
                    facebookLogManager.logRecordStart(mView.onProvideViewInstance(), 3, hasFlag(FLAG_VIDEO_RECORD_OPENING));
                }
                mView.onReceivedHideSelectMusicInstructions();
                mView.onReceivedCloseVideoAndFaceStickerControl();
                MoodMusicEntity musicEntity = mModel.provideSelectedMusic();
                // A download is needed only when music is selected and it is not script music.
                // Otherwise the microphone permission is asked for directly.
                boolean canRecordExceptItsScript = musicEntity != null && !musicEntity.isScriptMusic;
                if (!canRecordExceptItsScript) {
                    requestAudioRecordPermission(new MVPFrameContract.PermissionRequestCallback() {
                        @Override
                        public void onRequestPermissionResult(int requestCode, String permission, int result) {
                            if (result == 1) {
                                // Any preview stops only in this branch, right before the engine
                                // starts.
                                pausePreviewAudioPlay();
                                // A first take passes true, so innerStartRecord may ask about
                                // missing face tracking. A re-record passes false and skips that
                                // question.
                                innerStartRecord(!isRerecord);
                            } else {
                                //提示需要提供麦克风权限，否则无法录音
                                showAudioRecordPermissionDeniedHint();
                                resetRecordStatus(false);
                            }
                        }
                    });
                } else {
                    addFlag(FLAG_DOWNLOADING_RESOURCES);
                    // This token is shared with the load listener. Back press or a reset zeroes
                    // it, and every listener callback then returns early.
                    final long timestamp = currentRecordTimestamp = System.currentTimeMillis();
                    mModel.loadMoodResource(musicEntity, mMoodResourcesFileGenerator, new MoodResources.ResourceLoadListener<MoodMusicEntity>() {
                        @Override
                        public void onNeedNetworkLoading(MoodMusicEntity entity) {
                            if (currentRecordTimestamp != timestamp || !hasFlag(FLAG_DOWNLOADING_RESOURCES)) {
                                return;
                            }
                            mView.onReceivedResourceDownloadStarted();
                        }

                        @Override
                        public void onDownloadProgressChanged(MoodMusicEntity entity, long downloadedSize, long totalSize) {
                            if (currentRecordTimestamp != timestamp || !hasFlag(FLAG_DOWNLOADING_RESOURCES)) {
                                return;
                            }
                            // For example, 512 of 2048 bytes reports 0.25.
                            mView.onReceivedResourceDownloadProgressUpdated(downloadedSize * 1.0f / totalSize);
                        }

                        @Override
                        public void onDownloadStarted(MoodMusicEntity entity) {

                        }

                        @Override
                        public void onDownloadSucceed(MoodMusicEntity entity, boolean fromCache) {
                            if (currentRecordTimestamp != timestamp || !hasFlag(FLAG_DOWNLOADING_RESOURCES)) {
                                return;
                            }
                            removeFlag(FLAG_DOWNLOADING_RESOURCES);
                            mView.onReceivedResourceDownloadSucceed();
                            //开始运行录制引擎
                            requestAudioRecordPermission(new MVPFrameContract.PermissionRequestCallback() {
                                @Override
                                public void onRequestPermissionResult(int requestCode, String permission, int result) {
                                    if (result == 1) {
                                        innerStartRecord(!isRerecord);
                                    } else {
                                        //提示需要提供麦克风权限，否则无法录音
                                        showAudioRecordPermissionDeniedHint();
                                        resetRecordStatus(false);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDownloadFailed(MoodMusicEntity entity) {
                            if (currentRecordTimestamp != timestamp || !hasFlag(FLAG_DOWNLOADING_RESOURCES)) {
                                return;
                            }
                            // On failure the progress shows 0 and the download UI closes through
                            // the same succeed call used for success, after a toast.
                            mView.onReceivedResourceDownloadProgressUpdated(0);
                            removeFlag(FLAG_DOWNLOADING_RESOURCES);
                            mView.onReceivedToastNotify(R.string.mood_record_resource_download_failed);
                            mView.onReceivedResourceDownloadSucceed();

                            resetRecordStatus(false);
                        }
                    });
                }
            }
        }
    }

    /**
     * With needResetStatus true, video open and no face tracking, the user is asked first: yes
     * starts the engine, no resets. In every other case the engine starts at once.
     */
    private void innerStartRecord(boolean needResetStatus) {
        if (needResetStatus) {
            if (hasFlag(FLAG_VIDEO_RECORD_OPENING) && !hasFlag(FLAG_CAN_USE_FACE_TRACK)) {
                mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable,
                        200,
                        R.string.video_open_face_track_failed,
                        R.string.yes,
                        R.string.no, new HintAction() {
                            @Override
                            public void onAction() {
                                innerStartRecord(false);
                            }
                        }, new HintAction() {
                            @Override
                            public void onAction() {
                                resetRecordStatus(true);
                            }
                        });
            } else {
                innerStartRecord(false);
            }
        } else {
            // The new token is stamped and ENGINE_INITIALING set. The flag is cleared by the init
            // callbacks or by the cancel paths.
            currentRecordTimestamp = System.currentTimeMillis();
            addFlag(FLAG_ENGINE_INITIALING);
            final MoodMusicEntity musicEntity = filterResource(mModel.provideSelectedMusic());

            // isMale is true only when the stored gender equals 1.
            boolean isMale = BaseUserConfig.ins().getGender() == 1;
            mModel.initRecordModule(mView.onProvideViewInstance(), isMale, currentRecordTimestamp, mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile(), null, musicEntity, "", null,
                    0, 0, 0, 0, 0, 0, null, false,
                    true, false, null);
        }
    }

    @Override
    public void stopRecord(boolean byUser) {
        // Stops are ignored while preparing or after a finished take. During a countdown, or when
        // an automatic stop comes at or before 5000 ms of recorded time, a too-short toast is
        // shown instead.
        if (hasFlag(FLAG_ENGINE_INITIALING) || hasFlag(FLAG_RECORD_FINISHED)) {
            // 准备引擎、停止录制无效，完成录制无效
        } else if (hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING) || (hasFlag(FLAG_RECORDING) && !byUser && mRecordedDuration <= 5000)) {
            mView.onReceivedToastNotify(R.string.mood_record_too_short_hint);
        } else {
            if (hasFlag(FLAG_RECORDING)) {
                // A user stop sends reason 6, which onRecordStopped turns into a restart.
                // Otherwise reason 0 with dialogue building finishes the take. For example, byUser
                // false after 6000 ms ends the take and opens the editor.
                int reason = byUser ? 6 : 0;
                mModel.recordStop(reason, !byUser);
                mModel.requestCancelDelayedTask(mDismissLowVolumeHintRunnable);
                mView.onReceivedDismissLowVolumeHintInstructions(false);
            }
        }
    }

    @Override
    public void rerecord() {
        if (hasFlag(FLAG_RECORD_FINISHED)) {//防止正在完成录制，返回重录页，然后在该页面触发重录
            return;
        }

        // The headset hint is dismissed so it does not cover the confirmation dialog.
        removeHeadsetHintDelayTask(true);
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable,
                200,
                R.string.mood_record_rerecord_hint,
                R.string.confirm,
                R.string.cancel, new HintAction() {
                    @Override
                    public void onAction() {
                        // A countdown never reaches onRecordStopped, so the module is released and
                        // recording restarted directly. A running take restarts through
                        // stopRecord(true) and reason 6.
                        if (hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)) {
                            removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                            mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
                            mModel.releaseRecordModule();//正在录音准备阶段，停止录音，但未走入onRecordStopped
                            currentRecordTimestamp = 0;
                            startRecord(true, false);
                        } else if (hasFlag(FLAG_RECORDING)) {
                            stopRecord(true);
                        }
                        // The time recorded so far is reported in whole seconds.
                        BehaviorManager.ins().rerecordMoodRecord(mRecordedDuration / 1000L);
                    }
                }, null);
    }

    @Override
    public void controlVolume() {

        // The volume dialog needs a live take and its console; it is skipped after a finished
        // take.
        if (!hasFlag(FLAG_RECORDING) || hasFlag(FLAG_RECORD_FINISHED)) {
            return;
        }
        MoodRecordAudioConsole audioConsole = recordingAudioConsole;
        HeadsetStatusBroadcastReceiver receiver = getHeadsetStatusBroadcastReceiver();
        if (audioConsole == null || receiver == null) {
            return;
        }
        removeHeadsetHintDelayTask(true);
        mView.onReceivedOpenVolumeControlDialogInstructions(false, false, audioConsole, receiver, new MoodReverberationDialog.MooReverberationDialogListener() {
            @Override
            public int provideReverberationCustomStrength(MoodRecordReverberationType type) {
                return HelperUtils.getHelperAppInstance().getMoodRecordReverberationStrength(type.engineId, type.defaultStrengthValue);
            }

            @Override
            public void onReverberationStrength(int reverberationId, int strength, boolean closeDialog) {
                // Strength is persisted only when the dialog closes with that value, not on each
                // intermediate change.
                if (!closeDialog) {
                    return;
                }
                HelperUtils.getHelperAppInstance().setMoodRecordReverberationStrength(reverberationId, strength);
            }

            @Override
            public void onMusicVolumeSelected(int volume) {
                writeMoodRecordAccompanyVolume(volume);
            }

            @Override
            public void onVoiceVolumeSelected(int volume) {
                writeMoodRecordVoiceVolume(volume);
            }

            // Only loopback changes made by the user are stored; automatic switches leave the
            // stored choice alone.
            @Override
            public void onLoopbackStatusUpdated(boolean isOn, boolean byUser) {
                if (byUser) {
                    writeUserOperateLoopbackOn(isOn);
                }
            }

            @Override
            public void openVipPanel() {
                CreateMoodRecordPresenter.this.onOpenVipPanel();
            }
        });
        // After the dialog opens, warns once per prepared take if the system music volume is at
        // 20% or below.
        showSystemVolumeTooLowToast();
    }

    /**
     * Returns the view to idle: the token is zeroed so any pending callback of the old take is
     * ignored, and the volume and headset hints are dismissed. withBranch also resends the entry
     * analytics event.
     */
    private void resetRecordStatus(boolean withBranch) {
        currentRecordTimestamp = 0;

        mView.onReceivedRecordReset();
        mView.onReceivedDismissLowVolumeHintInstructions(true);
        removeHeadsetHintDelayTask(true);

        if (withBranch) {
            branchEvent();
        }
    }

    /**
     * Stop params of the previous take are reapplied on the next engine init. restartJumpParams
     * holds a finished take whose editor jump waits for onIViewRestarted.
     */
    private OthersMoodRecordStopParams preRecordStopParams;
    private OthersMoodRecordStopParams restartJumpParams;
    private MoodRecordVideoConsole recordVideoConsole;
    private MoodRecordAudioConsole recordingAudioConsole;
    private long mRecordedDuration = 0L;
    /**
     * Generation tokens made from System.currentTimeMillis(). 0 means no take or no video session
     * is current.
     */
    private long currentRecordTimestamp = 0;
    private long currentVideoInitialTimestamp = 0;

    /**
     * True only if every bit of the mask is set. Example: with mFlags 0b101, hasFlag(0b10)
     * computes 0b101 & 0b10 = 0, which is not 0b10, so the result is false.
     */
    private boolean hasFlag(int flag) {
        return (mFlags & flag) == flag;
    }

    private void addFlag(int flag) {
        mFlags = mFlags | flag;
    }

    private void removeFlag(int flag) {
        mFlags = mFlags & (~flag);
    }

    /**
     * Hides the low-volume hint. It is scheduled 5000 ms after engine init, and cancelled there
     * and in stopRecord.
     */
    private final Runnable mDismissLowVolumeHintRunnable = new Runnable() {
        @Override
        public void run() {
            mView.onReceivedDismissLowVolumeHintInstructions(true);
        }
    };

    private void jump2MoodEditPage(OthersMoodRecordStopParams stopParams) {
        // Runs only for a finished take and only once: FLAG_IS_EXECUTING_NEXT_STEP blocks repeats
        // until handleActivityResult clears it.
        if (!hasFlag(FLAG_RECORD_FINISHED) || hasFlag(FLAG_IS_EXECUTING_NEXT_STEP)) {
            return;
        }
        // When the view is stopped, the jump is deferred to onIViewRestarted instead of opening an
        // activity in the background.
        if (hasFlag(FLAG_VIEW_STOPPED)) {
            restartJumpParams = stopParams;
            addFlag(FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START);
        } else {
            addFlag(FLAG_IS_EXECUTING_NEXT_STEP);
            mView.onReceivedDisplayLoadingInstructions();
            // The preprocess params are built off the main thread because the portrait may be
            // loaded and hashed synchronously.
            new Task(-1, (task, code, output) -> {
                OthersMoodRecordPreprocessParams.Builder builder = new OthersMoodRecordPreprocessParams.Builder();
                builder.deviceName(AudioDevice.getDeviceName());
                MoodImageEntity imageEntity = null;
                try {
                    // Uses the cached portrait file when it exists, otherwise loads it
                    // synchronously and reads the disk cache again. Any Error or Exception is
                    // swallowed and leaves the image null.
                    String portraitFitSize = processAvatarUrlSize(BaseUserConfig.ins().getUserPortrait());
                    File portraitCacheFile = ImageLoader.ins().getDiskCache().get(portraitFitSize);
                    if (portraitCacheFile != null && portraitCacheFile.exists()) {
                        imageEntity = new MoodImageEntity(0, new HashUtils().md5File(portraitCacheFile), "", portraitCacheFile, true, false, false);
                    } else {
                        ImageLoader.ins().removeMemoryCache(portraitFitSize);
                        ImageLoader.ins().loadImageSync(portraitFitSize);
                        portraitCacheFile = ImageLoader.ins().getDiskCache().get(portraitFitSize);
                        imageEntity = new MoodImageEntity(0, new HashUtils().md5File(portraitCacheFile), "", portraitCacheFile, true, false, false);
                    }
                } catch (Error error) {

                } catch (Exception e) {

                }

                builder.userPortraitImage(imageEntity);

                HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver = getHeadsetStatusBroadcastReceiver();
                // Headset code: 2 for wired in use, 3 for Bluetooth in use, 1 for neither. Wired
                // is checked first.
                if (headsetStatusBroadcastReceiver.isWiredHeadsetUsing()) {
                    builder.headsetStatus(2);
                } else if (headsetStatusBroadcastReceiver.isBluetoothHeadsetUsing()) {
                    builder.headsetStatus(3);
                } else {
                    builder.headsetStatus(1);
                }
                CreateMoodRecordDataTransform.DataTransformHolder transferHolder = mModel.provideInitialData();
                if (transferHolder != null) {
                    builder.sameTopic(transferHolder.sameTopic);
                }
                builder.usedPreassemblingEffectIds(mModel.provideRecordedPreassemblingEffectIds());

                final OthersMoodRecordPreprocessParams preprocessParams = builder.build();
                // Back on the UI thread, the stopped state is checked again, since the page may
                // have stopped during the background work. In that case the jump is deferred and
                // the step flag released.
                mView.onPostToUi(new Runnable() {
                    @Override
                    public void run() {
                        //先判断一次
                        if (hasFlag(FLAG_VIEW_STOPPED)) {
                            restartJumpParams = stopParams;
                            addFlag(FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START);
                            removeFlag(FLAG_IS_EXECUTING_NEXT_STEP);
                        } else {
                            openEditMoodPage(stopParams, preprocessParams);
                        }
                        mView.onReceivedDismissLoadingInstructions();
                    }
                });
            }).postToBackground();
        }
    }

    /**
     * Builds MoodMaterials from the stop params and preprocess params and opens the edit page for
     * REQUEST_CODE_OPEN_EDIT.
     */
    private void openEditMoodPage(OthersMoodRecordStopParams stopParams, OthersMoodRecordPreprocessParams preprocessParams) {
        MoodMusicEntity musicEntity = stopParams.music;
        File videoMp4 = stopParams.videoOutput;
        VideoRecordEffectParams videoEffectParam = stopParams.videoEffectParams;
        MoodVideoMaterials videoMaterials = null;
        NewLyricInfo lyricInfo = stopParams.lyric;
        List<NewLrcSentence> sentences = lyricInfo == null ? null : stopParams.lyric.getSentences();

        // Video materials exist only when the take produced a video file and effect params. Face
        // values are included only if face effects were enabled; the filter id is kept either way.
        if (videoMp4 != null && videoEffectParam != null) {
            if (videoEffectParam.isFaceEffectEnabled) {
                videoMaterials = new MoodVideoMaterials(videoMp4.getAbsolutePath(), "", videoEffectParam.complexion, videoEffectParam.faceBeauty, videoEffectParam.eyeEnlarge, videoEffectParam.chin, videoEffectParam.faceLift, videoEffectParam.filterId, preprocessParams.usedPreassemblingEffectIds, true);
            } else {
                videoMaterials = new MoodVideoMaterials(videoMp4.getAbsolutePath(), "", 0, 0, 0, 0, 0, videoEffectParam.filterId, preprocessParams.usedPreassemblingEffectIds, true);
            }
        }

        MoodScoreMaterials scoreMaterials = null;

        // Score materials are added only for a scorable take. Without a chorus module, the source
        // line count equals the sung line count.
        if (stopParams.canScore) {
            scoreMaterials = new MoodScoreMaterials(stopParams.getSkills(),
                    stopParams.getTotalPitch(),
                    stopParams.getPitchScorePercent(),
                    stopParams.getStableScorePercent(),
                    stopParams.getBeatScorePercent(),
                    stopParams.getSingedLineCount(),
                    stopParams.chorusCharacterModule == null ? stopParams.getSingedLineCount() :
                            stopParams.chorusCharacterModule.querySourceSingLineCountBeforeLineCount(stopParams.getSingedLineCount(), false) + preprocessParams.selfIgnoredLineCount,
                    stopParams.lyricLineCount);
        }

        // The flag given as musicEntity == null tells the builder whether the take had no
        // background music.
        MoodMaterials.Builder builder = new MoodMaterials.Builder(0, "", 3, stopParams.width, stopParams.height,
                musicEntity == null, true, RoomConfig.SingModeEnum.NORMAL.value,
                stopParams.voiceStartTimeMillis, stopParams.accompanyEndTimeMillis,
                stopParams.voiceStartTimeMillis + stopParams.accompanySkipTimeMillis, stopParams.voiceEndTimeMillis, 0,
                0, 0, 0, 0, -1, -1, stopParams.audioOutput.getAbsolutePath(),
                "",
                -1, -1, Integer.MIN_VALUE, 0,
                stopParams.pitch, stopParams.duration);

        builder.setMusic(musicEntity)
                .setVideo(videoMaterials)
                .setScore(scoreMaterials)
                .setFont(MoodDialogueStyle.NONE)
                .setDialogueInitialLocation(0.5f, 0.85f)
                .setDialogues(new ArrayList<>(stopParams.dialogues))
                .setUserPortraitImage(preprocessParams.userProtraitImage)
                .setHeadsetStatus(preprocessParams.headsetStatus)
                .setDeviceName(preprocessParams.deviceName)
                .setCoverTitle(mView.onProvideViewInstance().getString(R.string.accapella))
                .setLyricAvailableForChorus(sentences != null && sentences.size() > 0, stopParams.isLyricAvailableForChorus)
                .setCoverStyleId(MoodCoverStyle.ONE.getId())
                .sameTopic(preprocessParams.sameTopic)
                .setDeNoiseId(deNoiseId)
                .setBranchRootId(branchRootId);

        MoodMaterials moodMaterials = builder.build();
        moodMaterials.changeSaveToLocal(HelperUtils.getHelperAppInstance().getMoodSave2Local());
        MoodEditActivity.openForResult(REQUEST_CODE_OPEN_EDIT, mView.onProvideViewInstance(), moodMaterials, ignorePrivateMoodPublish(), false);

        // Kept after opening the editor so a re-record (result 123) reapplies this take's pitch
        // and reverberation. Other results clear it.
        preRecordStopParams = stopParams;
    }

    private String branchRootId;

    /**
     * Cancels the pending hide task. runNow true runs it at once, which dismisses the hint and
     * clears the field through its identity check. false only forgets it, leaving the hint
     * visible.
     */
    private void removeHeadsetHintDelayTask(boolean runNow) {
        Runnable task = mDismissHeadsetHintRunnable;
        if (task != null) {
            mModel.requestCancelDelayedTask(task);
            if (runNow) {
                task.run();
            } else {
                mDismissHeadsetHintRunnable = null;
            }
        }
    }

    /**
     * One-shot guard for the low-system-volume toast. onRecordEngineInitSucceed resets it for each
     * prepared take.
     */
    private boolean isShowSystemVolumeTooLowToast = false;

    private void showSystemVolumeTooLowToast() {

        if (isShowSystemVolumeTooLowToast) {
            return;
        }
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) return;
        int max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float current = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // For example, a maximum of 15 and a current volume of 3 give exactly 0.2, which is not
        // above 0.2, so the toast shows. A current volume of 4 gives about 0.27 and returns early.
        float currentVolumePercent = current / max;
        if (currentVolumePercent > 0.2F) return;
        if (!isShowSystemVolumeTooLowToast) {
            isShowSystemVolumeTooLowToast = true;
            mView.onReceivedToastNotify(R.string.system_volume_small_notice);
        }
    }

    /**
     * Produces the voice, video, cover and config file locations used by the record calls and
     * deleted in onIViewDestroyed.
     */
    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator = new MoodResourcesFileGenerator();

    private Subscription mPreassemblingEffectChangedSubscription;

    /**
     * Any earlier subscription is removed first. Without a camera console nothing is subscribed,
     * so audio-only takes record no effects.
     */
    private void subscribePreassemblingEffect() {
        unsubscribePreassemblingEffect();
        MoodRecordVideoConsole videoConsole = recordVideoConsole;
        if (videoConsole != null) {
            mPreassemblingEffectChangedSubscription = videoConsole.effect().subscribePreasssemblingEffectChanged(mPreassemblingEffectChangedSubscriber);
        }
    }

    private void unsubscribePreassemblingEffect() {
        Subscription subscription = mPreassemblingEffectChangedSubscription;
        mPreassemblingEffectChangedSubscription = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Main-looper handler whose type constants are the ones handleMessage switches on. The fail
     * and succeed senders first remove all queued messages, so stale progress messages cannot run
     * after the final state.
     */
    private static class InnerDownHandler extends Handler {
        public static final int TYPE_DOWN_START = 0;
        public static final int TYPE_DOWN_PROGRESS = 1;
        public static final int TYPE_DOWN_SUCCEED = 2;
        public static final int TYPE_DOWN_FAIL = 3;

        public InnerDownHandler() {
            super(Looper.getMainLooper());
        }

        public void sendLoadingStartMsg(boolean tryUseFaceTrack, float progress) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_1", tryUseFaceTrack);
            bundle.putFloat("key_2", progress);
            Message msg = obtainMessage();
            msg.what = TYPE_DOWN_START;
            msg.obj = bundle;
            sendMessage(msg);
        }

        public void sendLoadingFailMsg() {
            removeCallbacksAndMessages(null);
            Message msg = obtainMessage();
            msg.what = TYPE_DOWN_FAIL;
            sendMessage(msg);
        }

        public void sendLoadingSucceedMsg(boolean tryUseFaceTrack, String zipFilePath) {
            removeCallbacksAndMessages(null);
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_1", tryUseFaceTrack);
            bundle.putString("key_2", zipFilePath);
            Message msg = obtainMessage();
            msg.what = TYPE_DOWN_SUCCEED;
            msg.obj = bundle;
            sendMessage(msg);
        }

        public void sendLoadingProgressMsg(float progress) {
            Message msg = obtainMessage();
            msg.what = TYPE_DOWN_PROGRESS;
            msg.obj = progress;
            sendMessage(msg);
        }
    }


}
