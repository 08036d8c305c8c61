package com.pelnoren.chunk.controller.activity.mood.record.songs;
import android.text.TextUtils;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordPresenter;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordEngineInitialSucceedParams;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordStartParams;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.others.VideoRecordEffectParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordLyricParams;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectExtraParam;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.pelnoren.chunk.model.mood.record.video.VideoFaceBeautyParamMemoryCache;
import com.pelnoren.party.R;

import java.io.File;

/*
 * Presenter of the song mood record page: holds the record state flags and the callbacks for
 * accompaniment loading, recording engine events, video engine events and effect changes.
 */
final class SongsMoodRecordPresenter extends SongsMoodRecordContract.IPresenter {
    /**
     * Single-bit state flags, combined with addFlag, removeFlag and hasFlag. Every value must stay
     * a distinct power of two.
     */
    private final int FLAG_ACCOMPANY_INFORMATION_INITIALED = 1;
    private final int FLAG_ACCOMPANY_LYRIC_INITIALED = 2;
    private final int FLAG_ACCOMPANY_INITIALED = 4;
    private final int FLAG_ENGINE_INITIALING = 8;
    private final int FLAG_RECORDING = 16;
    private final int FLAG_RECORD_FINISHED = 32;
    private final int FLAG_IS_EXECUTING_NEXT_STEP = 64;
    private final int FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START = 128;
    private final int FLAG_VIEW_STOPPED = 256;
    private final int FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING = 512;
    private final int FLAG_DEFAULT_SELECT_PART = 1024;
    private final int FLAG_LYRIC_INITIALING = 2048;
    private final int FLAG_VIDEO_RECORD_OPENING = 4096;
    private final int FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START = 8192;
    private final int FLAG_USE_BACKGROUND_CAMERA = 16384;
    private final int FLAG_CAN_USE_FACE_TRACK = 32768;
    private final int FLAG_AUTO_SUPPLEMENT = 65536;
    private final int FLAG_SHOW_AUTO_SUPPLEMENT_HINT = 131072;
    private final int FLAG_RECORD_PAUSED = 262144;
    private final int FLAG_RECORD_WAITING_RESUME = 524288;
    private final int FLAG_CAN_PAUSE_RECORD = 1048576;
    private final int FLAG_CAN_VIDEO_INIT_RE_RECORD = 2097152;
    private final int FLAG_SHOULD_SHOW_ACCOMPANY_EVALUATION = 4194304;
    private final int FLAG_HAS_SHOW_SMART_GUIDE_HINT = 8388608;
    /**
     * This mask covers the information, lyric and accompaniment flags (1 | 2 | 4). All three must
     * be set before the accompaniment counts as fully initialised.
     */
    private final int MASK_ACCOMPANY_ALL_INITIALED = 7;

    private boolean isShowSystemVolumeTooLowToast;
    private Runnable mDismissChorusAiIdentifySuccessRunnable;
    private int mHintAiIdentityProgress;
    private long mHintAiIdentityShowBubblePauseInterval;
    private long mHintAiIdentityShowBubbleStartTimeMillis;
    private int mLastLyricSentenceEndTimeMillis;
    private int mLastPausedAccompanyTotalTimeMillis;
    private int mPlayResumedAccompanyTotalTimeMillis;
    private long mRecordedDuration;
    private long mRecordedWithSkipDuration;
    private boolean isHintAiIdentifyShowFirst = true;
    /**
     * -1 means no resume point is pending.
     */
    private int mRecordResumedAccompanyTotalTimeMillis = -1;
    /**
     * -1 means no de-noise id is set.
     */
    private int deNoiseId = -1;

    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator = new MoodResourcesFileGenerator();

    /**
     * This thread's looper is handed to recordStart, so the recording engine's callbacks run on it
     * rather than on the caller's thread.
     */
    private final DaemonLoopThread mDaemonLoopThread = new DaemonLoopThread("MoodRecordDT");

    private final Runnable mDismissLowVolumeHintRunnable = () -> {
        mView.onReceivedDismissLowVolumeHintInstructions(true);
    };

    private final Runnable mDismissAutoSupplementHintRunnable = () -> {
        mView.onReceivedDismissAutoSupplementHintInstructions(true);
    };

    private final Runnable mDismissPartLyricHintRunnable = () -> {
        mView.onReceivedDismissPartLyricInstructions(true);
    };

    private Runnable mDismissGuideSingHintRunnable;

    private final SongsMoodRecordContract.IModel.AccompanyRequestSubscriber mAccompanyRequestSubscriber
            = new SongsMoodRecordContract.IModel.AccompanyRequestSubscriber() {
        @Override
        public void onRequestAccompanyInformationSucceed(int accompanyId, String accompanyName, String publishTs
                , String singers, AccompanyUploadUserEntity uploadUserEntity) {
            initBaseInfo(accompanyId, accompanyName, uploadUserEntity);
            mView.onReceivedResourceDownloadStarted();
        }

        @Override
        public void onRequestAccompanyInformationFailed(int errorCode, int exception, String exceptionMessage) {
            // For this exception the page cannot continue: an uncancelable dialog is shown and the
            // page is closed once it is confirmed.
            if (exception == 350001) {
                mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300
                        , AccompanyConfig.isUploadAccompany(errorCode) ? R.string.accompany_delete_hint : R.string.mood_record_accompany_disable
                        , R.string.confirm, () -> {
                    mView.onReceivedFinishInstructions();
                });
            } else {
                mView.onReceivedRequestAccompanyInformationFailed();
            }
        }

        @Override
        public void onDownloadLyricSucceed(AccompanyInfo accompany, File file) {
            // The lyric is set up only once. Download and no-download paths may both deliver it,
            // and a setup still in progress is not started again.
            if (!hasFlag(FLAG_ACCOMPANY_LYRIC_INITIALED) && !hasFlag(FLAG_LYRIC_INITIALING)) {
                initLyric(accompany, file);
            }
        }

        @Override
        public void onResourcesProgressUpdated(int accompanyId, int progress) {
            // Progress arrives in whole percent and is passed to the view as 0 to 1, for example
            // 45 becomes 0.45.
            mView.onReceivedResourceDownloadProgressUpdated(progress / 100f);
        }

        @Override
        public void onResourcesDownloadSucceed(int accompanyId, AccompanyInfo accompany) {
            initAccompany(accompany);
        }

        @Override
        public void onResourcesDownloadFailed(int accompanyId) {
            mView.onReceivedResourceDownloadProgressUpdated(0f);
            // After a failure the progress bar is reset to zero before offering a retry.
            showResourceDownloadFailedDialog(() -> {
                mModel.requestRetryDownloadResources();
            });
        }

        @Override
        public void onNoNeedDownload(int accompanyId, AccompanyInfo accompany) {
            // When nothing needs downloading, base info, lyric and accompaniment are all set up at
            // once from the local data.
            initBaseInfo(accompanyId, accompany.getName(), accompany.getUploadUserEntity());
            initLyric(accompany, new File(accompany.getLocKsc()));
            initAccompany(accompany);
        }
    };

    private OthersMoodRecordStopParams preRecordStopParams;
    private int mCurrentAccompanyRecordMode;
    private int mSwitchCharacter;
    private int mCurrentSourceSingLineCount, mCurrentDestinationSingLineCount;

    private MoodRecordVideoConsole recordVideoConsole;
    private long currentVideoInitialTimestamp, currentRecordTimestamp;
    private MoodRecordAudioConsole recordingAudioConsole;
    private VideoFaceBeautyParamMemoryCache mFaceBeautyParamsCache;
    private Subscription mFilterChangedSubscription;
    private Subscription mFaceBeautySwitchSubscription;
    private VideoSameStyleEntity mVideoSameStyle;

    private final AbsOthersMoodRecordContract.IModel.RecordEngineSubscriber mRecordEngineSubscriber
            = new AbsOthersMoodRecordContract.IModel.RecordEngineSubscriber() {

        @Override
        public void onVideoRecordEngineExpectedStopped(long timestamp) {
            // Callbacks for a video engine other than the one last opened are ignored. The
            // branches check the flags in order: initialising, then countdown, then recording, so
            // the most specific state wins.
            if (currentVideoInitialTimestamp == timestamp) {
                if (hasFlag(FLAG_ENGINE_INITIALING)) {
                    currentRecordTimestamp = 0L;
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
        }

        @Override
        public void onRecordEngineInitSucceed(OthersMoodRecordEngineInitialSucceedParams params) {
            // Only the engine started with the current timestamp may continue. A late callback
            // from a released engine would otherwise start recording a second time.
            if (currentRecordTimestamp != params.timestamp) {
                return;
            }
            final long accompanySkipTimeMillis = params.accompanySkipTimeMillis;
            final boolean hasSkipTimeMillis = accompanySkipTimeMillis > 0;
            final MoodRecordAudioConsole audioConsole = params.audioConsole;
            MoodRecordAudioConsole.HeadsetModule headsetModule = audioConsole.headset();
            final AbsMoodRecordPresenter.HeadsetStatusEntity statusEntity = getHeadsetStatus();
            //头戴设备数据初始化
            final HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver = getHeadsetStatusBroadcastReceiver();
            final boolean isWiredHeadsetUsing = headsetStatusBroadcastReceiver.isWiredHeadsetUsing();
            final boolean isSurelyWiredHeadsetUsing = headsetStatusBroadcastReceiver.isSurelyWiredHeadsetUsing();
            final boolean isWiredHeadsetConnected = headsetStatusBroadcastReceiver.isWiredHeadsetConnected();
            final boolean isBluetoothHeadsetUsing = headsetStatusBroadcastReceiver.isBluetoothHeadsetUsing();
            final boolean isBluetoothHeadsetConnected = headsetStatusBroadcastReceiver.isBluetoothHeadsetConnected();
            mView.onReceivedHeadsetStatusChanged(isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, headsetModule.isSupportLoopback(), statusEntity.drawableRes, statusEntity.stringRes);
            headsetModule.setHeadsetConnectStatus(isWiredHeadsetUsing || isBluetoothHeadsetUsing);
            headsetModule.switchLoopback(headsetModule.isSupportLoopback() && readUserOperateLoopbackOn() && isSurelyWiredHeadsetUsing, false);
            //调音数据初始化
            MoodRecordAudioConsole.TuneModule tuneModule = audioConsole.tune();
            int volume = readSavedMoodRecordVoiceVolume();
            // A negative saved volume means none was stored yet. The engine default is then
            // written back, so later sessions use the saved value.
            if (volume < 0) {
                writeMoodRecordVoiceVolume(volume = tuneModule.getVoiceVolume());
            } else {
                tuneModule.setVoiceVolume(volume);
            }
            volume = readSavedMoodRecordAccompanyVolume();
            if (volume < 0) {
                writeMoodRecordAccompanyVolume(volume = tuneModule.getMusicVolume());
            } else {
                tuneModule.setMusicVolume(volume);
            }

            int pitchLevel = 0;
            boolean usePreRecordParams = false;
            // The pre-record params are read once and the field is cleared, so a later init that
            // was not started by a restart never reuses stale settings.
            OthersMoodRecordStopParams preRecordStopParams = SongsMoodRecordPresenter.this.preRecordStopParams;
            SongsMoodRecordPresenter.this.preRecordStopParams = null;
            if (preRecordStopParams != null) {
                usePreRecordParams = true;
                pitchLevel = preRecordStopParams.pitch;
                tuneModule.setReverberation(preRecordStopParams.reverberationId);
            } else {
                MoodRecordReverberationType type = MoodRecordReverberationType.lookForAudioEngineId(HelperUtils.getHelperAppInstance().getMoodRecordReverberationId());
                // A VIP-only reverberation saved earlier falls back to the default when VIP is no
                // longer available. The default itself may be null, and then no reverberation is
                // set.
                if (type == null || type.isVipType && !BaseUserConfig.ins().isVipAvailable()) {
                    type = MoodRecordReverberationType.defaultReverberation();
                }
                if (type != null) {
                    tuneModule.setReverberation(type.engineId);
                }
            }
            tuneModule.setPitchLevel(pitchLevel);
            //原声初始化
            MoodRecordAudioConsole.OriginalSingModule originalSingModule = audioConsole
                    .originalSing();
            int initialOriginalSingStatus = 0;
            int initialOriginalSingVolume = -1;
            if (preRecordStopParams != null) {
                initialOriginalSingStatus = preRecordStopParams.originalSingOpened;
                initialOriginalSingVolume = preRecordStopParams.originalSingVolume;
            }
            SongsMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
            boolean hasOriginal = accompanyInformationParams.originalSingFile != null && accompanyInformationParams.originalSingFile.exists();
            // The original-sing state is only restored when the file exists. If the module cannot
            // play it, the file is deleted and hasOriginal becomes false, so the view hides the
            // original-sing control.
            if (initialOriginalSingStatus != 0 && hasOriginal) {
                if (originalSingModule.supportOriginalSing()) {
                    originalSingModule.openOriginalSing();
                    // Status 2 opens smart mode on top of plain original sing. Any other non-zero
                    // status opens plain mode only.
                    if (initialOriginalSingStatus == 2) {
                        originalSingModule.openOriginalSmartMode();
                    }
                } else {
                    mView.onReceivedToastNotify(R.string.original_unknown_error);
                    accompanyInformationParams.originalSingFile.delete();
                    hasOriginal = false;
                }
            } else {
                originalSingModule.closeOriginalSing();
            }
            // A restored volume is clamped to the module maximum. -1 means nothing was restored,
            // and the module's current volume is kept.
            originalSingModule.changeOriginalSingVolume(initialOriginalSingVolume < 0 ? originalSingModule.getOriginalSingVolume()
                    : Math.min(initialOriginalSingVolume, originalSingModule.originalSingMaxVolume()));

            MidiNote[] midiNotes = null;
            MoodRecordProportion[] proportions = null;
            MoodRecordAudioConsole.ScoreModule scoreModule = audioConsole.score();
            if (scoreModule.canScore()) {
                midiNotes = scoreModule.miniNotes();
            }
            // Scoring and skill detection are only switched on when MIDI notes exist. The
            // proportions are only requested in that case, so the view gets null for both
            // otherwise.
            if (midiNotes != null) {
                scoreModule.switchScore(true);
                scoreModule.switchSkill(scoreModule.canSkill());
                proportions = mModel.provideProportions();
            } else {
                scoreModule.switchScore(false);
                scoreModule.switchSkill(false);
            }
            // Pausing needs a timed, non-text lyric with at least one sentence. In every other
            // case the flag is cleared so an earlier session's value does not linger.
            if (params.lyric != null && !params.lyric.isTextLyric()) {
                if (params.lyric.getSentences().size() > 0) {
                    addFlag(FLAG_CAN_PAUSE_RECORD);
                } else {
                    removeFlag(FLAG_CAN_PAUSE_RECORD);
                }
            } else {
                removeFlag(FLAG_CAN_PAUSE_RECORD);
            }
            // The original-sing indicator sent to the view depends only on a music entry with a
            // positive id, separate from hasOriginal above.
            boolean isHasOrigin = mModel.provideAccompanyParams()!=null && mModel.provideAccompanyParams().music!=null && mModel.provideAccompanyParams().music.getId()>0;
            mView.onReceivedRecordPrepared(BaseUserConfig.ins().getUserPortrait(), midiNotes, proportions, params.songMaxScore, hasOriginal
                    , originalSingModule.getOriginalStatus(), usePreRecordParams, hasFlag(FLAG_CAN_PAUSE_RECORD), params.lyric, 0
                    , params.voiceStartTimeMillis, params.voiceEndTimeMillis,isHasOrigin);
            SongsMoodRecordPresenter.this.recordingAudioConsole = audioConsole;

            // The voice and accompany ratios are passed to recordStart and differ only by whether
            // video recording is open. The final copies below exist only so the lambda can capture
            // them.
            int voiceRatio = hasFlag(FLAG_VIDEO_RECORD_OPENING) ? 0x2D0 : 0x2EE;
            int accompanyRatio = hasFlag(FLAG_VIDEO_RECORD_OPENING) ? 0x384 : 0x2EE;
            boolean timeCountDown = params.useTimeCountDown;
            if (timeCountDown) {
                addFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                int finalVoiceRatio = voiceRatio;
                int finalAccompanyRatio = accompanyRatio;
                mView.onReceivedShowNormalRecordTimeCountDownDialogInstructions(() -> {
                    // The countdown callback runs later. It checks again that this session is
                    // still current and the countdown was not cancelled, for example by the stop
                    // handling in onVideoRecordEngineExpectedStopped, before starting.
                    if (currentRecordTimestamp == params.timestamp && hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)) {
                        removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                        mModel.recordStart(mDaemonLoopThread.getLooper(), params, mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(), finalVoiceRatio, finalAccompanyRatio);
                    }
                }, hasFlag(FLAG_VIDEO_RECORD_OPENING));
            } else {
                mModel.recordStart(mDaemonLoopThread.getLooper(), params, mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(), voiceRatio, accompanyRatio);
            }

            boolean isLowVolume = false;
            final boolean isShowGuideSingHint = hasOriginal && initialOriginalSingStatus == 0;
            // Low volume means the music volume is under 20% of its maximum. For example, 15 of
            // 100 gives 0.15, so the hint is due.
            isLowVolume = (tuneModule.getMusicVolume() * 1f / tuneModule.musicMaxVolume()) < 0.2f;
            // When the accompaniment starts after a skip, the low-volume dismiss task is not
            // cancelled, and no new low-volume hint is shown below.
            if (!hasSkipTimeMillis) {
                mModel.requestCancelDelayedTask(mDismissLowVolumeHintRunnable);
            }
            final boolean finalIsLowVolume = isLowVolume;
            removeGuideSingHintDelayTask(false);
            mView.onReceivedDismissGuideSingHintInstructions(false);
            // The guide-sing hint is shown at most once, tracked by the helper flag. Its dismiss
            // task then shows the low-volume hint, so the two hints never overlap.
            if (isShowGuideSingHint && !HelperUtils.getHelperAppInstance().hasShowGuideSingHint()) {
                HelperUtils.getHelperAppInstance().setHasShowGuideSingHint();
                SongsMoodRecordPresenter.this.mDismissGuideSingHintRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Each new guide hint replaces the runnable field. An older delayed task
                        // that fires afterwards sees it is no longer current and does nothing.
                        if (mDismissGuideSingHintRunnable == this) {
                            mDismissGuideSingHintRunnable = null;
                            mView.onReceivedDismissGuideSingHintInstructions(true);
                            MoodRecordAudioConsole audioConsole = recordingAudioConsole;
                            if (audioConsole != null && !hasSkipTimeMillis && (audioConsole.tune().getMusicVolume() * 1f / audioConsole.tune().musicMaxVolume()) < 0.2f) {
                                mView.onReceivedShowLowVolumeHintInstructions(R.string.mood_record_low_volume_hint);
                                mModel.requestRunDelayedTask(mDismissLowVolumeHintRunnable, 5_000L);
                            }
                        }
                    }
                };
                mView.onReceivedShowGuideSingHintInstructions(R.string.mood_record_guide_hint);
                mModel.requestRunDelayedTask(SongsMoodRecordPresenter.this.mDismissGuideSingHintRunnable, 3_000L);
            } else {
                if (!hasSkipTimeMillis && finalIsLowVolume) {
                    mView.onReceivedShowLowVolumeHintInstructions(R.string.mood_record_low_volume_hint);
                    mModel.requestRunDelayedTask(mDismissLowVolumeHintRunnable, 5_000L);
                }
            }

            isShowSystemVolumeTooLowToast = false;
            //AI演唱提示俏皮话
            mView.onReceivedShowChorusAiIdentifyHintView(params.identificationVoice);
            //移除开启录音状态
            removeFlag(FLAG_ENGINE_INITIALING);
            //上报开始录制的统计
            if (!usePreRecordParams) {
                SongsMoodRecordAccompanyInformationParams musicParam = mModel.provideAccompanyParams();
                if (musicParam != null && musicParam.music != null) {
                    if (recordVideoConsole != null) {
                        VideoRecordEffectParams effectParams = recordVideoConsole.effect().provideCurrentParams();
                        MoodVideoPreassemblingEffectResourceEntity effectResourceEntity = recordVideoConsole.effect().provideUsingPreassemblingEffect();
                        int effectId = 0;
                        if (effectResourceEntity != null) {
                            effectId = effectResourceEntity.getId();
                        }
                        // With face effects off, zeros are sent for all beauty values instead of
                        // the stored ones.
                        if (effectParams.isFaceEffectEnabled) {
                            BehaviorManager.ins().startMoodRecord(musicParam.music.getReportBeatId(), "beat", true
                                    , effectParams.filterId, 1, effectParams.eyeEnlarge, effectParams.faceLift, effectParams.faceBeauty
                                    , effectParams.complexion, effectParams.chin, effectId);
                        } else {
                            BehaviorManager.ins().startMoodRecord(musicParam.music.getReportBeatId(), "beat", true
                                    , effectParams.filterId, 0, 0, 0, 0, 0, 0, effectId);
                        }
                    } else {
                        BehaviorManager.ins().startMoodRecord(musicParam.music.getReportBeatId(), "beat", false
                                , 0, 0, 0, 0, 0, 0, 0, 0);
                    }
                }
            }

        }

        @Override
        public void onRecordEngineInitFailed(long timestamp) {
            if (timestamp == currentRecordTimestamp) {
                mModel.releaseRecordModule();
                removeFlag(FLAG_ENGINE_INITIALING);
            }
        }

        @Override
        public void onVideoRecordEngineInitialSucceed(MoodRecordVideoConsole videoConsole, long timestamp
                , boolean isCanUseFaceEffect, int cameraWidth, int cameraHeight) {
            // A stale timestamp means this video engine was replaced while it was opening.
            if (currentVideoInitialTimestamp == timestamp) {
                // If the view stopped while the engine opened, it is closed at once instead of
                // showing a camera nobody can see.
                if (hasFlag(FLAG_VIEW_STOPPED)) {
                    closeVideoRecord();
                    mView.onReceivedDismissLoadingInstructions();
                } else {
                    addFlag(FLAG_VIDEO_RECORD_OPENING);
                    if (isCanUseFaceEffect) {
                        addFlag(FLAG_CAN_USE_FACE_TRACK);
                    } else {
                        removeFlag(FLAG_CAN_USE_FACE_TRACK);
                    }
                    SongsMoodRecordPresenter.this.recordVideoConsole = videoConsole;
                    MoodRecordVideoConsole.EffectModule effectModule = videoConsole.effect();
                    effectModule.initWithSavedOrDefaultParam(mView.onProvideViewInstance());
                    // The beauty cache is filled from the engine only the first time. Later
                    // re-opens push the cached values back into the new engine, so settings
                    // survive closing and reopening video.
                    if (mFaceBeautyParamsCache == null) {
                        mFaceBeautyParamsCache = new VideoFaceBeautyParamMemoryCache();
                        MoodVideoFilterEntity savedFilter = effectModule.provideUsingFilter();
                        mFaceBeautyParamsCache.filterId = savedFilter == null ? 0 : savedFilter.id;
                        mFaceBeautyParamsCache.chin = effectModule.chin().current();
                        mFaceBeautyParamsCache.eyeEnlarge = effectModule.eyeEnlarge().current();
                        mFaceBeautyParamsCache.faceLift = effectModule.faceLift().current();
                        mFaceBeautyParamsCache.whiten = effectModule.whiten().current();
                        mFaceBeautyParamsCache.skinBuffing = effectModule.skinBuffing().current();
                        mFaceBeautyParamsCache.preassemblingEffect = effectModule.provideUsingPreassemblingEffect();
                        mFaceBeautyParamsCache.isFaceBeautySwitchOn = effectModule.isFaceBeautySwitchOn();
                    } else {
                        //恢复保存的特效与美颜数据
                        effectModule.changePreassemblingEffect(mView.onProvideViewInstance(), mFaceBeautyParamsCache.preassemblingEffect
                                , new MoodVideoPreassemblingEffectExtraParam(mFaceBeautyParamsCache));
                        effectModule.enableFaceBeauty(mFaceBeautyParamsCache.isFaceBeautySwitchOn);
                    }
                    //应用同款视频
                    VideoSameStyleEntity videoSameStyle = mVideoSameStyle;
                    mVideoSameStyle = null;
                    int tempFilterId;
                    if (videoSameStyle != null) {
                        MoodVideoPreassemblingEffectResourceEntity resourceEntity = videoSameStyle.preassemblingEffect;
                        if (resourceEntity != null) {
                            effectModule.changePreassemblingEffect(mView.onProvideViewInstance(), resourceEntity, null);
                        }
                        tempFilterId = videoSameStyle.filterId;
                    } else {
                        tempFilterId = mFaceBeautyParamsCache.filterId;
                    }
                    MoodVideoFilterEntity[] usableFilters = effectModule.provideSupportFilters();
                    // The filter is applied only if the id is among the supported filters. An
                    // unknown id leaves the engine's current filter in place.
                    if (usableFilters != null && usableFilters.length > 0) {
                        for (MoodVideoFilterEntity entity : usableFilters) {
                            if (entity != null && entity.id == tempFilterId) {
                                effectModule.changeFilter(entity);
                                break;
                            }
                        }
                    }
                    // The subscriptions are kept so the cache follows later user changes to filter
                    // and face-beauty switch.
                    mFilterChangedSubscription = effectModule.subscribeFilterChanged(mFilterChangedSubscriber);
                    mFaceBeautySwitchSubscription = effectModule.subscribeFaceBeautySwitchChanged(mFaceBeautySwitchSubscriber);

                    mView.onReceivedVideoConsoleUpdated(videoConsole);
                    videoConsole.camera().openCamera();
                    mView.onReceivedChange2VideoMode(timestamp, cameraWidth, cameraHeight, hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD));
                }
            }
        }

        @Override
        public void onVideoRecordEngineInitialFailed(int stringRes, long timestamp, boolean reOpen) {
            if (currentVideoInitialTimestamp == timestamp) {
                closeVideoRecord();
                // When reOpen is set, the failed engine is closed and a fresh open is tried once
                // more, without the toast.
                if (reOpen) {
                    openVideoRecord(false);
                } else {
                    mView.onReceivedToastNotify(R.string.video_open_camera_failed);
                    mView.onReceivedDismissLoadingInstructions();
                }
                // The re-record request attached to this opening is dropped whether or not a
                // reopen follows.
                removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
            }
        }

        @Override
        public void onVideoRecordEngineOpenVideoSourceSucceed(long timestamp, int cameraWidth, int cameraHeight) {
            if (currentVideoInitialTimestamp == timestamp && recordVideoConsole != null) {
                if (recordVideoConsole.camera().isUsingBackgroundCamera()) {
                    addFlag(FLAG_USE_BACKGROUND_CAMERA);
                } else {
                    removeFlag(FLAG_USE_BACKGROUND_CAMERA);
                }
                mView.onReceivedShowVideoChorusMongolia(mSwitchCharacter);
                mView.onReceivedDismissLoadingInstructions();
                // A pending re-record flag starts recording as soon as the camera source is ready,
                // and is cleared first so it fires only once.
                if (hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD)) {
                    removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
                    startRecord(true, false);
                }
            }
        }

        @Override
        public void onVideoRecordEngineOpenVideoSourceFailed(long timestamp) {
            if (currentVideoInitialTimestamp == timestamp) {
                mView.onReceivedToastNotify(R.string.video_open_camera_failed);
                mView.onReceivedDismissLoadingInstructions();
                removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
                closeVideoRecord();
            }
        }

        @Override
        public void onRecordStarted(OthersMoodRecordStartParams params) {
            if (params.timestamp != currentRecordTimestamp) {
                return;
            }
            addFlag(FLAG_RECORDING);
            mView.onReceivedRecordStarted(mCurrentAccompanyRecordMode
                    , mModel.provideLyricParams().skipTime, params.accompanyStartTimeMillis, params.accompanySkipTimeMillis);
            mModel.clearPreassemblingEffectRecord();
            subscribePreassemblingEffect();
            SongsMoodRecordAccompanyInformationParams musicParam = mModel.provideAccompanyParams();
            if (musicParam != null && musicParam.accompany != null) {
                provideAccompanyStatisticsModule().recordAccompanyStarted("4", musicParam.accompany.getBeatId(), musicParam.accompany.getPartyRelationImportBeatId());
            }
        }

        @Override
        public void onRecordResumed(int accompanyTotalTime, int recordTotalTime) {
            // Resume first enters a waiting state. Progress callbacks are shown as a countdown
            // until the accompaniment reaches the resume point, and only then is the record
            // resumed.
            addFlag(FLAG_RECORD_WAITING_RESUME);
            removeFlag(FLAG_RECORD_PAUSED);
            mView.onReceivedRecordWillResume(
                    mPlayResumedAccompanyTotalTimeMillis, mRecordResumedAccompanyTotalTimeMillis, accompanyTotalTime, recordTotalTime);
            subscribePreassemblingEffect();
            SongsMoodRecordAccompanyInformationParams musicParam = mModel.provideAccompanyParams();
            if (musicParam != null && musicParam.accompany != null) {
                provideAccompanyStatisticsModule().recordAccompanyResumed("4", musicParam.accompany.getBeatId(), musicParam.accompany.getPartyRelationImportBeatId());
            }
        }

        @Override
        public void onRecordPaused(int accompanyTotalTime) {
            addFlag(FLAG_RECORD_PAUSED);
            if (isChorusByAI()) {
                // The time the AI bubble has already shown is kept, never negative, so on resume
                // it is shown again only for the rest of its 30 s.
                mHintAiIdentityShowBubblePauseInterval = Math.max(System.currentTimeMillis() - mHintAiIdentityShowBubbleStartTimeMillis, 0L);
            }
            // A pause that comes while still waiting to resume keeps the earlier pause position
            // and only leaves the waiting state.
            if (!hasFlag(FLAG_RECORD_WAITING_RESUME)) {
                mLastPausedAccompanyTotalTimeMillis = accompanyTotalTime;
            } else {
                removeFlag(FLAG_RECORD_WAITING_RESUME);
            }

            mView.onReceivedRecordPaused();
            unsubscribePreassemblingEffect();
            SongsMoodRecordAccompanyInformationParams musicParam = mModel.provideAccompanyParams();
            if (musicParam != null && musicParam.accompany != null) {
                provideAccompanyStatisticsModule().recordAccompanyPaused("4", musicParam.accompany.getBeatId(), musicParam.accompany.getPartyRelationImportBeatId());
            }
        }

        @Override
        public void onRecordStopped(OthersMoodRecordStopParams params, int code) {
            // Stop events from an earlier engine session are dropped: currentRecordTimestamp is
            // replaced on every re-init and zeroed after a stop, so only the live session's stop
            // is acted on.
            if (params.timestamp != currentRecordTimestamp) {
                return;
            }
            // The evaluation flag is sticky: once a single session covers at least 30% of the
            // accompaniment it stays set. For example, 60000 ms recorded of a 180000 ms file gives
            // about 0.33, which sets it.
            if (!hasFlag(FLAG_SHOULD_SHOW_ACCOMPANY_EVALUATION)) {
                // If accompanyFileDurationTimeMillis is 0, float division gives Infinity or NaN
                // instead of throwing. Infinity passes the 0.3 test; NaN does not.
                float percentage = (params.duration * 1.0f / params.accompanyFileDurationTimeMillis);
                if (percentage >= 0.3f) {
                    addFlag(FLAG_SHOULD_SHOW_ACCOMPANY_EVALUATION);
                }
            }
            currentRecordTimestamp = 0;
            unsubscribePreassemblingEffect();
            String from = null;
            if (code == 3) {
                mView.onReceivedToastNotify(R.string.mood_record_no_voice_stop_hint);
            }
            mModel.releaseRecordModule();
            // The console reference is cleared so delayed hint tasks stop reading the volume of a
            // released engine.
            recordingAudioConsole = null;
            preRecordStopParams = null;
            mView.onReceivedCloseReverberationDialogInstructions();
            // Only a stop that arrives while FLAG_RECORDING is set drives the code-specific
            // branches below. A stop during countdown or init still releases the module and resets
            // the fields above, but sends no statistics.
            if (hasFlag(FLAG_RECORDING)) {
                removeFlag(FLAG_RECORD_WAITING_RESUME | FLAG_RECORD_PAUSED | FLAG_RECORDING);
                switch (code) {
                    case 1:
                    case 7:
                    case 8:
                    case 11:
                    case 12: {
                        switch (code) {
                            case 1:
                                from = "home";
                                break;
                            case 7:
                                from = "reset";
                                break;
                            case 12:
                                from = "cameraError";
                                break;
                            case 11:
                                from = "videoError";
                                break;
                            case 8:
                                from = "audioFocus";
                                break;
                        }
                        showExceptRecordStopDialog(hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START));
                        // These codes end the session with a dialog and a status reset. Code 12
                        // also closes video, since it comes from a camera error.
                        resetRecordStatus(true);
                        if (code == 12) {
                            closeVideoRecord();
                        }
                        break;
                    }
                    case 9: {
                        from = "exception";
                        break;
                    }
                    // On this code, record mode 0 restarts the engine at once with the stopped
                    // params kept in preRecordStopParams. onRecordEngineInitSucceed then reuses
                    // their pitch, reverberation and original-sing state and skips the
                    // start-record statistics.
                    case 10: {
                        BehaviorManager.ins().singleEvent("skipPrelude");
                        if (mCurrentAccompanyRecordMode == 0) {
                            preRecordStopParams = params;
                            long timestamp = System.currentTimeMillis();
                            currentRecordTimestamp = timestamp;
                            addFlag(FLAG_ENGINE_INITIALING);
                            File temp = mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile();
                            SongsMoodRecordAccompanyInformationParams musicParam = mModel.provideAccompanyParams();
                            SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
                            if (musicParam != null && lyricParams != null) {
                                if (params.identificationVoice) {
                                    params.chorusCharacterModule.clearCharacter(0, true);
                                }
                                mModel.initRecordModule(mView.onProvideViewInstance(), BaseUserConfig.ins().getGender() == 1, timestamp, temp
                                        , musicParam.script, musicParam.music, musicParam.originalSingFile == null ? "" : musicParam.originalSingFile.getAbsolutePath()
                                        , TextUtils.isEmpty(musicParam.midiPath) ? null : new File(musicParam.midiPath), 0
                                        , 0, 0, 0, lyricParams.skipTime, 0, lyricParams.lyric
                                        , false, hasFlag(FLAG_VIDEO_RECORD_OPENING), params.identificationVoice, params.chorusCharacterModule);
                                // This break leaves only the inner switch, not the if/else. from
                                // stays null on success, so no stop statistics are sent for a
                                // session that continues.
                                break;
                            } else {
                                from = "exception";
                                resetRecordStatus(true);
                            }
                        } else {
                            from = "exception";
                            resetRecordStatus(false);
                        }
                        break;
                    }
                    // The old params are kept so the restarted session inherits pitch,
                    // reverberation and original-sing settings, as in the re-init branch above.
                    case 6: {
                        preRecordStopParams = params;
                        startRecord(true, false);
                        from = "reset";
                        break;
                    }
                    case 5: {
                        resetRecordStatus(true);
                        from = "exit";
                        break;
                    }
                    // Every code not listed counts as a normal finish. Video effect params are
                    // saved before leaving so the edit page and the next session see them.
                    default: {
                        if (recordVideoConsole != null) {
                            recordVideoConsole.effect().saveCurrentParams();
                        }
                        addFlag(FLAG_RECORD_FINISHED);
                        jump2MoodEditPage(params);
                        from = "finish";
                        break;
                    }
                }
                if (from != null) {
                    SongsMoodRecordAccompanyInformationParams musicParam = mModel.provideAccompanyParams();
                    if (musicParam != null && musicParam.accompany != null) {
                        provideAccompanyStatisticsModule().recordAccompanyStopped("4", musicParam.accompany.getBeatId(), musicParam.accompany.getPartyRelationImportBeatId(), hasFlag(FLAG_VIDEO_RECORD_OPENING), false, from);
                    }
                }
            }
        }

        @Override
        public void onRecordRequestStop(int code) {
            mModel.recordStop(code, MoodConfig.needBuildDialogue(code));
        }

        @Override
        public void onRecordProgressUpdated(int progress, boolean isSkipPrelude) {
            mRecordedWithSkipDuration = progress;
            // Progress is stored while waiting to resume, but not shown, so the view's countdown
            // is not overwritten.
            if (!hasFlag(FLAG_RECORD_WAITING_RESUME)) {
                mView.onRecordProgressUpdated(progress, isSkipPrelude);
            }
        }

        @Override
        public void onRecordProgressWithoutSkipTimeUpdated(long timestamp, int progress, boolean isSkipPrelude) {
            // Only the current session may update the recorded duration.
            if (timestamp == currentRecordTimestamp) {
                mRecordedDuration = progress;
            }
        }

        @Override
        public void onRecordAccompanyProgressUpdated(int progress) {
            if (hasFlag(FLAG_RECORD_WAITING_RESUME)) {
                // -1 means no resume point is set, so the countdown keeps updating until a point
                // exists and progress reaches it.
                if (mRecordResumedAccompanyTotalTimeMillis == -1 || progress < mRecordResumedAccompanyTotalTimeMillis) {
                    mView.onReceivedRecordResumeTimeCountdownUpdated(progress, mPlayResumedAccompanyTotalTimeMillis, mRecordResumedAccompanyTotalTimeMillis);
                } else {
                    removeFlag(FLAG_RECORD_WAITING_RESUME);
                    mRecordResumedAccompanyTotalTimeMillis = -1;
                    mView.onReceivedRecordResumed();
                    if (isChorusByAI() && mHintAiIdentityProgress != -1 && progress >= mHintAiIdentityProgress) {
                        // 提示合唱轮次
                        if (isHintAiIdentifyShowFirst) {
                            isHintAiIdentifyShowFirst = false;
                            showChorusAiIdentifyBubble();
                        } else {
                            mHintAiIdentityShowBubbleStartTimeMillis = System.currentTimeMillis();
                            // The bubble gets what is left of 30000 ms. For example, after 12000
                            // ms shown before the pause, it is shown again for 18000 ms.
                            reShowChorusAiIdentifyBubble(30000L - mHintAiIdentityShowBubblePauseInterval);
                        }
                    }
                }
            } else {
                mView.onRecordAccompanyProgressUpdated(progress);
                // Once the accompaniment passes the last lyric sentence's end, auto supplement is
                // switched on. The field is set to -1 so this happens only once.
                if (mLastLyricSentenceEndTimeMillis != -1 && progress >= mLastLyricSentenceEndTimeMillis) {
                    mLastLyricSentenceEndTimeMillis = -1;
                    addFlag(FLAG_AUTO_SUPPLEMENT);
                    if (hasFlag(FLAG_SHOW_AUTO_SUPPLEMENT_HINT)) {
                        mView.onReceivedShowAutoSupplementHintInstructions();
                        mModel.requestRunDelayedTask(mDismissAutoSupplementHintRunnable, 5_000L);
                    }
                }
            }
            // The first bubble can also be triggered here outside the resume path.
            // mHintAiIdentityProgress becomes -1 so later progress does not show it again.
            if (isChorusByAI() && mHintAiIdentityProgress != -1 && progress >= mHintAiIdentityProgress && isHintAiIdentifyShowFirst) {
                // 提示合唱轮次
                mHintAiIdentityProgress = -1;
                isHintAiIdentifyShowFirst = false;
                showChorusAiIdentifyBubble();
            }
        }

        @Override
        public void onRecordPointScore(float score, float total, float sum, int lyricInLine, boolean inDuet) {
            mView.onReceivedRecordPointScore(score, total, sum, lyricInLine, inDuet);
        }

        @Override
        public void onRecordLineScore(MoodConfig.RecordLineScore lineScore, int score, int line) {
            mView.onReceivedRecordLineScore(lineScore, score, line);
        }

        @Override
        public void onRecordSkillCount(MoodConfig.RecordSingSkill skill, int count) {
            mView.onReceivedRecordSkillCount(skill, count);
        }

        @Override
        public void onRecordSkillScore(int skillLevel, int score) {
            mView.onReceivedRecordSkillScore(skillLevel, score);
        }

        @Override
        public void onRecordLineCountUpdated(long timestamp, int sourceLineCount, int destinationLineCount) {
            if (timestamp == currentRecordTimestamp) {
                mCurrentSourceSingLineCount = sourceLineCount;
                mCurrentDestinationSingLineCount = destinationLineCount;
            }
        }

        @Override
        public void onRecordSingedLyricLine(int line) {
            // 正确演唱了一句歌词回调
            mView.onReceiveRecordSingedLyricLine(line);
            mView.onReceivedShowChorusAiIdentifySuccessInstructions();
            // Each sung line replaces the dismiss runnable, so only the latest one hides the
            // success hint, 1 s after the last line.
            mDismissChorusAiIdentifySuccessRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mDismissChorusAiIdentifySuccessRunnable == this) {
                        mDismissChorusAiIdentifySuccessRunnable = null;
                        mView.onReceivedDismissChorusAiIdentifySuccessInstructions();
                    }
                }
            };
            mModel.requestRunDelayedTask(mDismissChorusAiIdentifySuccessRunnable, 1000L);
        }

        @Override
        public void onRecordIdentificationVoice(int voiceId, boolean isPlay) {
            mView.onReceiveShowIdentificationVoice(voiceId, isPlay);
        }

        @Override
        public void onRecordEngineReleased(long time) {

        }
    };

    private final MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber mFilterChangedSubscriber
            = new MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber() {
        @Override
        public void onFilterChanged(MoodVideoFilterEntity filter) {
            // Filter changes are only tracked once the cache exists, that is after the first video
            // engine setup. The view is told only when the id really changes.
            if (mFaceBeautyParamsCache != null) {
                int filterId = filter == null ? 0 : filter.id;
                if (mFaceBeautyParamsCache.filterId != filterId) {
                    mFaceBeautyParamsCache.filterId = filterId;
                    mView.onReceivedSelectingFilterChanged(filter);
                }
            }
        }
    };

    private final MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber mPreassemblingEffectChangedSubscriber
            = new MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber() {
        @Override
        public void onPreassemblingChanged(MoodVideoPreassemblingEffectResourceEntity preassemblingEffect) {
            mModel.recordUsedPreassemblingEffect(preassemblingEffect);
        }

        @Override
        public void onPreassemblingVersionNotSupported(MoodVideoPreassemblingEffectResourceEntity preassemblingEffect) {
        }
    };

    private final MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber mFaceBeautySwitchSubscriber
            = new MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber() {
        @Override
        public void onFaceBeautySwitchChanged(boolean isOn) {
            if (mFaceBeautyParamsCache != null) {
                mFaceBeautyParamsCache.isFaceBeautySwitchOn = isOn;
            }
        }
    };

    SongsMoodRecordPresenter() {
    }

}
