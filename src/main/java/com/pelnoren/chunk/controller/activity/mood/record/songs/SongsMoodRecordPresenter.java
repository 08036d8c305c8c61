/*
 * Runs the song recording screen. Initial data leads to three loading steps: accompany
 * information, lyric parsing and accompany audio preparation. Each step sets its own bit in
 * mFlags, and the first time all three are set the view is told that resources are ready. Starting
 * a take checks permissions and builds a record module through the model. The engine subscriber
 * then configures headset, tuning, original singing and scoring, and calls recordStart directly or
 * after a countdown. The codes that come back with a stop lead to a reset, a restart, or a
 * background task that builds materials and opens the edit activity.
 */
package com.pelnoren.chunk.controller.activity.mood.record.songs;

import android.util.SparseIntArray;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodDownLoadingHandler;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodMvDownManager;
import com.pelnoren.chunk.controller.dialog.mood.DesignV100LoadingBox1Dialog;
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.video.VideoFaceBeautyParamMemoryCache;
import android.text.TextUtils;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordPresenter;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordEngineInitialSucceedParams;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordStartParams;
import com.pelnoren.chunk.model.mood.record.others.VideoRecordEffectParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordLyricParams;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectExtraParam;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.pelnoren.party.R;
import java.io.File;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import androidx.core.text.HtmlCompat;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.mood.BackgroundFileCleaner;
import com.pelnoren.chunk.controller.activity.mood.MoodFacebookLogManager;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.dialog.mood.MoodChangeBitRateDialog;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.controller.activity.mood.lyric.LyricSelectPartActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.EditLocalAccompanyLyricActivity;
import com.pelnoren.chunk.controller.activity.users.cache.CacheClearActivity;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.mood.mv.MvConfigResDataEntity;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsAccompanyBaseEntity;
import com.mc.videokit.kit.widget.MCVideoView;
import java.util.List;
import com.pelnoren.chunk.analysis.Party3020Logger;
import com.pelnoren.chunk.analysis.ReportSingManager;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.controller.dialog.mood.MoodReverberationDialog;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.accompany.download.AccompanyDownloadData;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;
import java.util.ArrayList;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.mood.feedback.BeatFeedbackParameter;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackDialogFragment;
import java.util.HashMap;
import java.util.Map;
import party.xlog.android.sdk.LogApi;
import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditActivity;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodScoreMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodVideoMaterials;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordPreprocessParams;
import android.content.Context;
import android.media.AudioManager;
import com.pelnoren.chunk.controller.activity.mood.feedback.AccompanimentQualityEvaluationDialogFragment;

/*
 * State the songs mood record presenter keeps: flag bits, subscriptions, deferred
 * runnables, recording consoles, cached parameters and the subscribers wired into
 * the record engine.
 */
final class SongsMoodRecordPresenter extends SongsMoodRecordContract.IPresenter {

    /**
     * Request codes for activities opened for result. The open calls and handleActivityResult pass
     * the literals 1, 2 and 3 instead of these names, so changing a value here also means changing
     * those literals.
     */
    private static final int REQUEST_CODE_EDIT_LYRIC = 2;
    private static final int REQUEST_CODE_OPEN_EDIT = 1;
    private static final int REQUEST_CODE_PART_LYRIC = 3;

    /**
     * Supplies the voice, video, cover and MV config resource files. The same generator gives the
     * video file for each recordStart and the three record files that onIViewDestroyed hands to
     * the cleaner.
     */
    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator = new MoodResourcesFileGenerator();

    /**
     * Its looper is passed to every recordStart call, and the thread is released in
     * onIViewDestroyed; a recordStart after that point would receive a released thread's looper.
     */
    private final DaemonLoopThread mDaemonLoopThread = new DaemonLoopThread("MoodRecordDT");

    /**
     * These three dismiss runnables are fixed instances, so requestCancelDelayedTask can cancel
     * the exact object that was scheduled. The delayed runs pass true to the view, while the
     * immediate dismiss paths elsewhere call the same view methods with false.
     */
    private final Runnable mDismissLowVolumeHintRunnable = () -> {
        mView.onReceivedDismissLowVolumeHintInstructions(true);
    };

    private final Runnable mDismissAutoSupplementHintRunnable = () -> {
        mView.onReceivedDismissAutoSupplementHintInstructions(true);
    };

    private final Runnable mDismissPartLyricHintRunnable = () -> {
        mView.onReceivedDismissPartLyricInstructions(true);
    };

    /**
     * Bits kept in mFlags. Each is a distinct power of two, so any set of them can be combined
     * with |. Most of the code tests the raw numbers (for example 0x10 or 16 for FLAG_RECORDING,
     * 4096 or 0x1000 for FLAG_VIDEO_RECORD_OPENING), so renumbering a flag means updating those
     * literals too.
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
     * Equals 1 | 2 | 4. With hasFlag this is true only once information, lyric and accompany audio
     * are all initialised; it gates notifyResourceDownloadSucceed, startRecord, stopRecord and
     * openLyricImport.
     */
    private final int MASK_ACCOMPANY_ALL_INITIALED = 7;

    /**
     * Starts at 0. It is changed only through addFlag and removeFlag, which set or clear whole
     * masks.
     */
    private int mFlags;
    /**
     * Line counts for the two chorus roles, stored only for the current record timestamp. When
     * mSwitchCharacter is 1, stopRecord refuses to finish while their sum is below 1.
     */
    private int mCurrentSourceSingLineCount, mCurrentDestinationSingLineCount;

    private final SongsMoodRecordContract.IModel.AccompanyRequestSubscriber mAccompanyRequestSubscriber
            = new SongsMoodRecordContract.IModel.AccompanyRequestSubscriber() {
        @Override
        public void onRequestAccompanyInformationSucceed(int accompanyId, String accompanyName, String publishTs
                , String singers, AccompanyUploadUserEntity uploadUserEntity) {
            // initBaseInfo sets bit 1 and registers the headset receiver before the view switches
            // to its download-started state.
            initBaseInfo(accompanyId, accompanyName, uploadUserEntity);
            mView.onReceivedResourceDownloadStarted();
        }

        @Override
        public void onRequestAccompanyInformationFailed(int errorCode, int exception, String exceptionMessage) {
            // Only ACCOMPANY_NOT_EXISTS gets an uncancelable dialog whose confirm finishes the
            // screen. Its text depends on whether the error code marks an uploaded accompany.
            // Every other failure goes to the view's failure handler.
            if (exception == ErrorCodeConfig.ACCOMPANY_NOT_EXISTS) {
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
            // The lyric can be delivered again while a parse is running or after it has finished.
            // Bit 2048, set at the start of initLyric, and bit 2, set at the end, make those
            // repeats no-ops.
            if (!hasFlag(FLAG_ACCOMPANY_LYRIC_INITIALED) && !hasFlag(FLAG_LYRIC_INITIALING)) {
                initLyric(accompany, file);
            }
        }

        @Override
        public void onResourcesProgressUpdated(int accompanyId, int progress) {
            // Progress arrives as an integer percentage and the view takes a fraction: 45 becomes
            // 0.45f and 100 becomes 1.0f.
            mView.onReceivedResourceDownloadProgressUpdated(progress / 100f);
        }

        @Override
        public void onResourcesDownloadSucceed(int accompanyId, AccompanyInfo accompany) {
            // Builds the accompany parameters on a background task and sets bit 4 when it is done.
            initAccompany(accompany);
        }

        @Override
        public void onResourcesDownloadFailed(int accompanyId) {
            // The bar is reset before the dialog is shown. Redownload asks the model to retry the
            // same resources, and quit finishes the screen.
            mView.onReceivedResourceDownloadProgressUpdated(0f);
            showResourceDownloadFailedDialog(() -> {
                mModel.requestRetryDownloadResources();
            });
        }

        @Override
        public void onNoNeedDownload(int accompanyId, AccompanyInfo accompany) {
            // When the resources are already local, all three init steps run from this one
            // callback. The lyric file comes from the accompany's local KSC path.
            initBaseInfo(accompanyId, accompany.getName(), accompany.getUploadUserEntity());
            initLyric(accompany, new File(accompany.getLocKsc()));
            initAccompany(accompany);
        }
    };

    /**
     * Receives record-engine and video-engine events. Callbacks that carry a timestamp compare it
     * with currentRecordTimestamp or currentVideoInitialTimestamp. Events from a session that was
     * released (timestamp set to 0) or replaced by a newer one are therefore dropped.
     */
    private final AbsOthersMoodRecordContract.IModel.RecordEngineSubscriber mRecordEngineSubscriber
            = new AbsOthersMoodRecordContract.IModel.RecordEngineSubscriber() {

        @Override
        public void onVideoRecordEngineExpectedStopped(long timestamp) {
            // The video engine stopped unexpectedly. The handling depends on the current phase:
            // engine initialising, countdown running, recording, or idle.
            if (currentVideoInitialTimestamp == timestamp) {
                // Clearing currentRecordTimestamp makes the pending onRecordEngineInitSucceed for
                // this session return early. Bit 8 is removed before closeVideoRecord, because
                // closeVideoRecord returns at once while bit 8, 16 or 32 is set.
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
                    // No audio session is active, so only video mode is closed.
                    closeVideoRecord();
                }
                // Runs in every branch, so a loading indicator left over from opening or switching
                // the camera is always cleared.
                mView.onReceivedDismissLoadingInstructions();
            }
        }

        @Override
        public void onRecordEngineInitSucceed(OthersMoodRecordEngineInitialSucceedParams params) {
            // Stale init results are ignored. Every new init sets a fresh System.currentTimeMillis
            // timestamp, and every cancel sets 0.
            if (currentRecordTimestamp != params.timestamp) {
                return;
            }
            final long accompanySkipTimeMillis = params.accompanySkipTimeMillis;
            // A positive skip time means this session restarted past the prelude. In that case the
            // low-volume hint is not shown again below.
            final boolean hasSkipTimeMillis = accompanySkipTimeMillis > 0;
            final MoodRecordAudioConsole audioConsole = params.audioConsole;
            MoodRecordAudioConsole.HeadsetModule headsetModule = audioConsole.headset();
            // The headset state is pushed to the view first. The console then gets the connect
            // state, and loopback is switched on only when the console supports it, the user last
            // left loopback on, and a wired headset is surely in use.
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
            // A negative saved volume means nothing was saved yet. The engine's own default is
            // then read and persisted; otherwise the saved value is applied. For example, a first
            // run reads -1 and saves whatever getVoiceVolume reports.
            int volume = readSavedMoodRecordVoiceVolume();
            if (volume < 0) {
                writeMoodRecordVoiceVolume(volume = tuneModule.getVoiceVolume());
            } else {
                tuneModule.setVoiceVolume(volume);
            }
            // Same rule for the accompany volume, using the engine's music volume as the default.
            volume = readSavedMoodRecordAccompanyVolume();
            if (volume < 0) {
                writeMoodRecordAccompanyVolume(volume = tuneModule.getMusicVolume());
            } else {
                tuneModule.setMusicVolume(volume);
            }

            // preRecordStopParams is used once. It is copied to a local and the field is nulled,
            // so only the first init after a skip, rerecord or edit-page return reuses the
            // previous take's pitch, reverberation and original-singing state.
            int pitchLevel = 0;
            boolean usePreRecordParams = false;
            OthersMoodRecordStopParams preRecordStopParams = SongsMoodRecordPresenter.this.preRecordStopParams;
            SongsMoodRecordPresenter.this.preRecordStopParams = null;
            if (preRecordStopParams != null) {
                usePreRecordParams = true;
                pitchLevel = preRecordStopParams.pitch;
                tuneModule.setReverberation(preRecordStopParams.reverberationId);
            } else {
                // Without a previous take, the saved reverberation id is looked up. An unknown id,
                // or a VIP-only type while VIP is unavailable, falls back to the default type.
                MoodRecordReverberationType type = MoodRecordReverberationType.lookForAudioEngineId(HelperUtils.getHelperAppInstance().getMoodRecordReverberationId());
                if (type == null || type.isVipType && !BaseUserConfig.ins().isVipAvailable()) {
                    type = MoodRecordReverberationType.defaultReverberation();
                }
                if (type != null) {
                    tuneModule.setReverberation(type.engineId);
                }
            }
            // The pitch is 0 unless the previous take supplied one.
            tuneModule.setPitchLevel(pitchLevel);
            //原声初始化
            MoodRecordAudioConsole.OriginalSingModule originalSingModule = audioConsole
                    .originalSing();
            // Original-singing status values follow switchOriginalSing: 0 closed, 1 open, 2 smart
            // mode. A volume of -1 keeps the engine's own level.
            int initialOriginalSingStatus = 0;
            int initialOriginalSingVolume = -1;
            if (preRecordStopParams != null) {
                initialOriginalSingStatus = preRecordStopParams.originalSingOpened;
                initialOriginalSingVolume = preRecordStopParams.originalSingVolume;
            }
            SongsMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
            boolean hasOriginal = accompanyInformationParams.originalSingFile != null && accompanyInformationParams.originalSingFile.exists();
            // The previous state is restored only if the original file still exists. When the
            // engine cannot play it, the file is deleted and hasOriginal becomes false, so the
            // view is told no original exists.
            if (initialOriginalSingStatus != 0 && hasOriginal) {
                if (originalSingModule.supportOriginalSing()) {
                    originalSingModule.openOriginalSing();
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
            // A saved volume is clamped to the engine maximum. For example, a saved 120 with a
            // maximum of 100 becomes 100.
            originalSingModule.changeOriginalSingVolume(initialOriginalSingVolume < 0 ? originalSingModule.getOriginalSingVolume()
                    : Math.min(initialOriginalSingVolume, originalSingModule.originalSingMaxVolume()));

            // Scoring is enabled only when the score module can score and returns MIDI notes.
            // Skill scoring additionally needs canSkill, and proportions are fetched only in that
            // case.
            MidiNote[] midiNotes = null;
            MoodRecordProportion[] proportions = null;
            MoodRecordAudioConsole.ScoreModule scoreModule = audioConsole.score();
            if (scoreModule.canScore()) {
                midiNotes = scoreModule.miniNotes();
            }
            if (midiNotes != null) {
                scoreModule.switchScore(true);
                scoreModule.switchSkill(scoreModule.canSkill());
                proportions = mModel.provideProportions();
            } else {
                scoreModule.switchScore(false);
                scoreModule.switchSkill(false);
            }
            // Pausing is allowed only for timed lyrics that have at least one sentence. Text
            // lyrics or a missing lyric clear bit 1048576, which makes pauseRecord, resumeRecord
            // and onIViewStopped fall back to stopping.
            if (params.lyric != null && !params.lyric.isTextLyric()) {
                if (params.lyric.getSentences().size() > 0) {
                    addFlag(FLAG_CAN_PAUSE_RECORD);
                } else {
                    removeFlag(FLAG_CAN_PAUSE_RECORD);
                }
            } else {
                removeFlag(FLAG_CAN_PAUSE_RECORD);
            }
            // True when the accompany has music with a positive id. The same test decides the
            // report-hint link in handleBackPressed and the evaluation check.
            boolean isHasOrigin = mModel.provideAccompanyParams()!=null && mModel.provideAccompanyParams().music!=null && mModel.provideAccompanyParams().music.getId()>0;
            mView.onReceivedRecordPrepared(BaseUserConfig.ins().getUserPortrait(), midiNotes, proportions, params.songMaxScore, hasOriginal
                    , originalSingModule.getOriginalStatus(), usePreRecordParams, hasFlag(FLAG_CAN_PAUSE_RECORD), params.lyric, 0
                    , params.voiceStartTimeMillis, params.voiceEndTimeMillis,isHasOrigin);
            // This console serves headset changes, volume control and original-singing switches
            // until onRecordStopped clears it.
            SongsMoodRecordPresenter.this.recordingAudioConsole = audioConsole;

            // The ratio values depend on whether video mode (bit 4096) is open, and they are
            // passed unchanged to recordStart.
            int voiceRatio = hasFlag(FLAG_VIDEO_RECORD_OPENING) ? 0x2D0 : 0x2EE;
            int accompanyRatio = hasFlag(FLAG_VIDEO_RECORD_OPENING) ? 0x384 : 0x2EE;
            boolean timeCountDown = params.useTimeCountDown;
            // With a countdown, the start happens in the dialog callback. That callback re-checks
            // the timestamp and bit 512, so a countdown cancelled by back press, headset loss,
            // focus loss or the view stopping never starts recording. The final copies exist only
            // for the lambda.
            if (timeCountDown) {
                addFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                int finalVoiceRatio = voiceRatio;
                int finalAccompanyRatio = accompanyRatio;
                mView.onReceivedShowNormalRecordTimeCountDownDialogInstructions(() -> {
                    if (currentRecordTimestamp == params.timestamp && hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)) {
                        removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                        mModel.recordStart(mDaemonLoopThread.getLooper(), params, mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(), finalVoiceRatio, finalAccompanyRatio);
                    }
                }, hasFlag(FLAG_VIDEO_RECORD_OPENING));
            } else {
                mModel.recordStart(mDaemonLoopThread.getLooper(), params, mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(), voiceRatio, accompanyRatio);
            }

            // Low volume means the music volume is below 20% of its maximum. For example, 15 of
            // 100 gives 0.15, which is low.
            boolean isLowVolume = false;
            final boolean isShowGuideSingHint = hasOriginal && initialOriginalSingStatus == 0;
            isLowVolume = (tuneModule.getMusicVolume() * 1f / tuneModule.musicMaxVolume()) < 0.2f;
            // Only when no prelude skip applies is any pending low-volume dismiss task cancelled.
            if (!hasSkipTimeMillis) {
                mModel.requestCancelDelayedTask(mDismissLowVolumeHintRunnable);
            }
            final boolean finalIsLowVolume = isLowVolume;
            // Any earlier guide hint is forgotten without being run, and its view hint is hidden
            // immediately.
            removeGuideSingHintDelayTask(false);
            mView.onReceivedDismissGuideSingHintInstructions(false);
            // The guide hint appears once per install, only when an original exists and starts
            // closed. Three seconds later the runnable hides it, then checks the live console
            // volume. It shows the low-volume hint for 5 s only if the volume is still low.
            if (isShowGuideSingHint && !HelperUtils.getHelperAppInstance().hasShowGuideSingHint()) {
                HelperUtils.getHelperAppInstance().setHasShowGuideSingHint();
                SongsMoodRecordPresenter.this.mDismissGuideSingHintRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The identity check makes a runnable that was replaced or cancelled do
                        // nothing if it still fires.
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
                // Without the guide hint, a low volume is reported at once and hidden after 5 s,
                // unless the prelude was skipped.
                if (!hasSkipTimeMillis && finalIsLowVolume) {
                    mView.onReceivedShowLowVolumeHintInstructions(R.string.mood_record_low_volume_hint);
                    mModel.requestRunDelayedTask(mDismissLowVolumeHintRunnable, 5_000L);
                }
            }

            // Re-arms the one-time system volume toast that controlVolume may show during this
            // session.
            isShowSystemVolumeTooLowToast = false;
            //AI演唱提示俏皮话
            mView.onReceivedShowChorusAiIdentifyHintView(params.identificationVoice);
            //移除开启录音状态
            removeFlag(FLAG_ENGINE_INITIALING);
            //上报开始录制的统计
            if (!usePreRecordParams) {
                // Start statistics are sent only for a fresh take, not for restarts that reused
                // previous parameters. Video takes report the filter and effect id, and include
                // beauty values only when face effects are on; audio takes report false and zeros.
                SongsMoodRecordAccompanyInformationParams musicParam = mModel.provideAccompanyParams();
                if (musicParam != null && musicParam.music != null) {
                    if (recordVideoConsole != null) {
                        VideoRecordEffectParams effectParams = recordVideoConsole.effect().provideCurrentParams();
                        MoodVideoPreassemblingEffectResourceEntity effectResourceEntity = recordVideoConsole.effect().provideUsingPreassemblingEffect();
                        int effectId = 0;
                        if (effectResourceEntity != null) {
                            effectId = effectResourceEntity.getId();
                        }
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
            // Initialisation failed: the module is released and bit 8 cleared, so a new start is
            // allowed. No message is shown here.
            if (timestamp == currentRecordTimestamp) {
                mModel.releaseRecordModule();
                removeFlag(FLAG_ENGINE_INITIALING);
            }
        }

        @Override
        public void onVideoRecordEngineInitialSucceed(MoodRecordVideoConsole videoConsole, long timestamp
                , boolean isCanUseFaceEffect, int cameraWidth, int cameraHeight) {
            // If the view stopped while the camera was initialising, video mode is closed straight
            // away instead of opening the camera.
            if (currentVideoInitialTimestamp == timestamp) {
                if (hasFlag(FLAG_VIEW_STOPPED)) {
                    closeVideoRecord();
                    mView.onReceivedDismissLoadingInstructions();
                } else {
                    // Bit 4096 marks video mode open. Bit 32768 records whether face tracking is
                    // available, which the control panels receive and innerStartRecord checks
                    // before a fresh start.
                    addFlag(FLAG_VIDEO_RECORD_OPENING);
                    if (isCanUseFaceEffect) {
                        addFlag(FLAG_CAN_USE_FACE_TRACK);
                    } else {
                        removeFlag(FLAG_CAN_USE_FACE_TRACK);
                    }
                    SongsMoodRecordPresenter.this.recordVideoConsole = videoConsole;
                    MoodRecordVideoConsole.EffectModule effectModule = videoConsole.effect();
                    effectModule.initWithSavedOrDefaultParam(mView.onProvideViewInstance());
                    // On the first video session the cache is filled from the module's saved or
                    // default parameters. On later sessions the cached effect, beauty values and
                    // switch are applied back. This keeps the user's settings across close and
                    // reopen, because closeVideoRecord and pauseVideoRecord write the current
                    // values back into it.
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
                    // Same-style data is consumed once. Its preassembled effect is applied and its
                    // filter id replaces the cached one for this session only.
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
                    // The filter id is matched against the supported list. An id that is not found
                    // leaves the module's current filter unchanged.
                    MoodVideoFilterEntity[] usableFilters = effectModule.provideSupportFilters();
                    if (usableFilters != null && usableFilters.length > 0) {
                        for (MoodVideoFilterEntity entity : usableFilters) {
                            if (entity != null && entity.id == tempFilterId) {
                                effectModule.changeFilter(entity);
                                break;
                            }
                        }
                    }
                    // Both subscriptions are kept so closeVideoRecord, pauseVideoRecord and
                    // onIViewDestroyed can unsubscribe them.
                    mFilterChangedSubscription = effectModule.subscribeFilterChanged(mFilterChangedSubscriber);
                    mFaceBeautySwitchSubscription = effectModule.subscribeFaceBeautySwitchChanged(mFaceBeautySwitchSubscriber);

                    mView.onReceivedVideoConsoleUpdated(videoConsole);
                    videoConsole.camera().openCamera();
                    // Passes bit 2097152 so the view knows a rerecord is waiting for the camera to
                    // come back.
                    mView.onReceivedChange2VideoMode(timestamp, cameraWidth, cameraHeight, hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD));
                }
            }
        }

        @Override
        public void onVideoRecordEngineInitialFailed(int stringRes, long timestamp, boolean reOpen) {
            // On failure video mode is closed. When reOpen is set, the whole open flow runs again
            // with face tracking off. A waiting rerecord is dropped in both cases.
            if (currentVideoInitialTimestamp == timestamp) {
                closeVideoRecord();
                if (reOpen) {
                    openVideoRecord(false);
                } else {
                    mView.onReceivedToastNotify(R.string.video_open_camera_failed);
                    mView.onReceivedDismissLoadingInstructions();
                }
                removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
            }
        }

        @Override
        public void onVideoRecordEngineOpenVideoSourceSucceed(long timestamp, int cameraWidth, int cameraHeight) {
            // The camera side in use is stored in bit 16384, which the next initVideoRecordModule
            // call receives.
            if (currentVideoInitialTimestamp == timestamp && recordVideoConsole != null) {
                if (recordVideoConsole.camera().isUsingBackgroundCamera()) {
                    addFlag(FLAG_USE_BACKGROUND_CAMERA);
                } else {
                    removeFlag(FLAG_USE_BACKGROUND_CAMERA);
                }
                mView.onReceivedShowVideoChorusMongolia(mSwitchCharacter);
                mView.onReceivedDismissLoadingInstructions();
                // A rerecord deferred by handleActivityResult until the camera reopened starts
                // now.
                if (hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD)) {
                    removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
                    startRecord(true, false);
                }
            }
        }

        @Override
        public void onVideoRecordEngineOpenVideoSourceFailed(long timestamp) {
            // The camera source failed to open: the user sees a toast, any waiting rerecord is
            // dropped and video mode is closed.
            if (currentVideoInitialTimestamp == timestamp) {
                mView.onReceivedToastNotify(R.string.video_open_camera_failed);
                mView.onReceivedDismissLoadingInstructions();
                removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
                closeVideoRecord();
            }
        }

        @Override
        public void onRecordStarted(OthersMoodRecordStartParams params) {
            // Bit 16 is set only here, not when the start was requested. So stop, pause and the
            // interruption handlers act as recording only after the engine confirms.
            if (params.timestamp != currentRecordTimestamp) {
                return;
            }
            addFlag(FLAG_RECORDING);
            mView.onReceivedRecordStarted(mCurrentAccompanyRecordMode
                    , mModel.provideLyricParams().skipTime, params.accompanyStartTimeMillis, params.accompanySkipTimeMillis);
            // The record of used effects is cleared and re-subscribed, so only effects changed
            // during this take reach the edit page.
            mModel.clearPreassemblingEffectRecord();
            subscribePreassemblingEffect();
            SongsMoodRecordAccompanyInformationParams musicParam = mModel.provideAccompanyParams();
            if (musicParam != null && musicParam.accompany != null) {
                provideAccompanyStatisticsModule().recordAccompanyStarted("4", musicParam.accompany.getBeatId(), musicParam.accompany.getPartyRelationImportBeatId());
            }
        }

        @Override
        public void onRecordResumed(int accompanyTotalTime, int recordTotalTime) {
            // resumeRecord asks playback to start early, so bit 524288 marks that lead-in phase.
            // onRecordAccompanyProgressUpdated clears it when playback reaches the resume point.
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
            // For the AI chorus bubble, the time since its last dismissal is saved so it can be
            // rescheduled with the remaining time. For example, a pause 10 s after dismissal
            // leaves 20 s of the 30 s cycle.
            addFlag(FLAG_RECORD_PAUSED);
            if (isChorusByAI()) {
                mHintAiIdentityShowBubblePauseInterval = Math.max(System.currentTimeMillis() - mHintAiIdentityShowBubbleStartTimeMillis, 0L);
            }
            // The pause position is stored only outside the lead-in. A pause during lead-in keeps
            // the earlier position, so the next resume returns to the same place.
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
            // Stale stop events are ignored.
            if (params.timestamp != currentRecordTimestamp) {
                return;
            }
            // The evaluation bit is sticky. It is set once a take covers at least 30% of the
            // accompany file; for example, 60000 of 180000 ms gives 0.33.
            if (!hasFlag(FLAG_SHOULD_SHOW_ACCOMPANY_EVALUATION)) {
                float percentage = (params.duration * 1.0f / params.accompanyFileDurationTimeMillis);
                if (percentage >= 0.3f) {
                    addFlag(FLAG_SHOULD_SHOW_ACCOMPANY_EVALUATION);
                }
            }
            // Session state is torn down before the code is examined. The codes 10 and 6 set
            // timestamp or parameters again for their restart.
            currentRecordTimestamp = 0;
            unsubscribePreassemblingEffect();
            String from = null;
            // Code 3 is not listed in the switch below, so after this toast it ends in the default
            // branch and goes to the edit page.
            if (code == 3) {
                mView.onReceivedToastNotify(R.string.mood_record_no_voice_stop_hint);
            }
            mModel.releaseRecordModule();
            recordingAudioConsole = null;
            preRecordStopParams = null;
            mView.onReceivedCloseReverberationDialogInstructions();
            // Nothing further happens if recording never started. Waiting-resume, paused and
            // recording bits are cleared together.
            if (hasFlag(FLAG_RECORDING)) {
                removeFlag(FLAG_RECORD_WAITING_RESUME | FLAG_RECORD_PAUSED | FLAG_RECORDING);
                // Codes 1, 7, 8, 11 and 12 are interruptions: a dialog and a reset, plus closing
                // video for 12. Code 9 only labels the stop, 10 restarts past the prelude, 6
                // rerecords, 5 exits, and every other code finishes the take.
                switch (code) {
                    case 1:
                    case 7:
                    case 8:
                    case 11:
                    case 12: {
                        // The label is used only by the stop statistic below.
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
                        resetRecordStatus(true);
                        if (code == 12) {
                            closeVideoRecord();
                        }
                        break;
                    }
                    // Code 9 only sets the label; no reset or other action runs here.
                    case 9: {
                        from = "exception";
                        break;
                    }
                    // Skipping the prelude restarts the engine in whole-song mode. The stopped
                    // take's parameters are kept for pitch, reverberation and original-singing
                    // reuse, and the lyric skip time is passed in.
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
                                // This break leaves the switch with the label still null, so a
                                // successful skip reports no stop statistic.
                                break;
                            } else {
                                from = "exception";
                                resetRecordStatus(true);
                            }
                        } else {
                            // Part mode does not restart past the prelude, so the take is reset
                            // and reported as an exception.
                            from = "exception";
                            resetRecordStatus(false);
                        }
                        break;
                    }
                    case 6: {
                        // The parameters are kept so startRecord(true, ...) reuses the chorus
                        // module and the next init reuses the audio settings. Bit 16 was already
                        // cleared above, which lets startRecord pass its guard.
                        preRecordStopParams = params;
                        startRecord(true, false);
                        from = "reset";
                        break;
                    }
                    // Code 5 resets the screen and reports the stop as an exit.
                    case 5: {
                        resetRecordStatus(true);
                        from = "exit";
                        break;
                    }
                    default: {
                        // Effect parameters are saved, and bit 32 blocks almost every control
                        // until the edit page returns.
                        if (recordVideoConsole != null) {
                            recordVideoConsole.effect().saveCurrentParams();
                        }
                        addFlag(FLAG_RECORD_FINISHED);
                        jump2MoodEditPage(params);
                        from = "finish";
                        break;
                    }
                }
                // At most one stop statistic is reported per stop, with the cause label.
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
            // Whether a dialogue is built for an engine-requested stop depends on the code,
            // through MoodConfig.needBuildDialogue.
            mModel.recordStop(code, MoodConfig.needBuildDialogue(code));
        }

        @Override
        public void onRecordProgressUpdated(int progress, boolean isSkipPrelude) {
            // Stored for the feedback duration. The view is not updated during the resume lead-in,
            // so the progress bar does not jump back.
            mRecordedWithSkipDuration = progress;
            if (!hasFlag(FLAG_RECORD_WAITING_RESUME)) {
                mView.onRecordProgressUpdated(progress, isSkipPrelude);
            }
        }

        @Override
        public void onRecordProgressWithoutSkipTimeUpdated(long timestamp, int progress, boolean isSkipPrelude) {
            // The duration without skip time drives the 5-second minimum in stopRecord and the
            // seconds in quit and rerecord statistics.
            if (timestamp == currentRecordTimestamp) {
                mRecordedDuration = progress;
            }
        }

        @Override
        public void onRecordAccompanyProgressUpdated(int progress) {
            if (hasFlag(FLAG_RECORD_WAITING_RESUME)) {
                // During lead-in the view shows a countdown until playback reaches the resume
                // point. For example, with a resume point at 40000 and playback from 35000,
                // progress 37000 counts down and 40000 resumes. While the target is -1, the
                // countdown simply continues.
                if (mRecordResumedAccompanyTotalTimeMillis == -1 || progress < mRecordResumedAccompanyTotalTimeMillis) {
                    mView.onReceivedRecordResumeTimeCountdownUpdated(progress, mPlayResumedAccompanyTotalTimeMillis, mRecordResumedAccompanyTotalTimeMillis);
                } else {
                    removeFlag(FLAG_RECORD_WAITING_RESUME);
                    mRecordResumedAccompanyTotalTimeMillis = -1;
                    mView.onReceivedRecordResumed();
                    // After a resume, the AI bubble either appears for the first time or its 30 s
                    // cycle restarts with the time left before the pause.
                    if (isChorusByAI() && mHintAiIdentityProgress != -1 && progress >= mHintAiIdentityProgress) {
                        // 提示合唱轮次
                        if (isHintAiIdentifyShowFirst) {
                            isHintAiIdentifyShowFirst = false;
                            showChorusAiIdentifyBubble();
                        } else {
                            mHintAiIdentityShowBubbleStartTimeMillis = System.currentTimeMillis();
                            reShowChorusAiIdentifyBubble(30000L - mHintAiIdentityShowBubblePauseInterval);
                        }
                    }
                }
            } else {
                mView.onRecordAccompanyProgressUpdated(progress);
                // The first progress past the last lyric's end sets bit 65536, which goes to the
                // edit page. A 5-second hint is shown only if bit 131072 was set at start. The
                // target is reset to -1 so this runs once per take.
                if (mLastLyricSentenceEndTimeMillis != -1 && progress >= mLastLyricSentenceEndTimeMillis) {
                    mLastLyricSentenceEndTimeMillis = -1;
                    addFlag(FLAG_AUTO_SUPPLEMENT);
                    if (hasFlag(FLAG_SHOW_AUTO_SUPPLEMENT_HINT)) {
                        mView.onReceivedShowAutoSupplementHintInstructions();
                        mModel.requestRunDelayedTask(mDismissAutoSupplementHintRunnable, 5_000L);
                    }
                }
            }
            // The first AI bubble appears when playback reaches the first lyric line. Clearing the
            // target makes this fire only once.
            if (isChorusByAI() && mHintAiIdentityProgress != -1 && progress >= mHintAiIdentityProgress && isHintAiIdentifyShowFirst) {
                // 提示合唱轮次
                mHintAiIdentityProgress = -1;
                isHintAiIdentifyShowFirst = false;
                showChorusAiIdentifyBubble();
            }
        }

        // The score, skill and identification callbacks below are forwarded to the view unchanged.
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
            // Line counts are stored only for the current session.
            if (timestamp == currentRecordTimestamp) {
                mCurrentSourceSingLineCount = sourceLineCount;
                mCurrentDestinationSingLineCount = destinationLineCount;
            }
        }

        @Override
        public void onRecordSingedLyricLine(int line) {
            // 正确演唱了一句歌词回调
            mView.onReceiveRecordSingedLyricLine(line);
            // Each correctly sung line shows a success hint. A new runnable replaces the previous
            // one, and the identity check stops older ones, so the hint hides 1 s after the latest
            // line.
            mView.onReceivedShowChorusAiIdentifySuccessInstructions();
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

    /**
     * Keeps the cached filter id in sync. The view is told only on a real change, and a null
     * filter counts as id 0.
     */
    private final MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber mFilterChangedSubscriber
            = new MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber() {
        @Override
        public void onFilterChanged(MoodVideoFilterEntity filter) {
            if (mFaceBeautyParamsCache != null) {
                int filterId = filter == null ? 0 : filter.id;
                if (mFaceBeautyParamsCache.filterId != filterId) {
                    mFaceBeautyParamsCache.filterId = filterId;
                    mView.onReceivedSelectingFilterChanged(filter);
                }
            }
        }
    };

    /**
     * Stores each preassembled effect applied during recording in the model. The subscription
     * exists only between start or resume and pause or stop.
     */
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

    /**
     * Keeps the beauty switch in the cache so the next video session restores it.
     */
    private final MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber mFaceBeautySwitchSubscriber
            = new MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber() {
        @Override
        public void onFaceBeautySwitchChanged(boolean isOn) {
            if (mFaceBeautyParamsCache != null) {
                mFaceBeautyParamsCache.isFaceBeautySwitchOn = isOn;
            }
        }
    };

    private Subscription mAccompanyCollectRequestSubscription;

    /**
     * Each subscription below is read, nulled and then unsubscribed wherever it is released, so a
     * second release does nothing.
     */
    private Subscription mRecordEngineSubscription;

    private Subscription mFilterChangedSubscription;


    private Subscription mPreassemblingEffectChangedSubscription;

    private Subscription mFaceBeautySwitchSubscription;

    private Subscription mAccompanyRecordSubscription;


    /**
     * Stop parameters of the previous take. The next engine init uses them for audio settings, and
     * a rerecord uses them for the chorus module. They are set by codes 6 and 10 and by
     * openEditMoodPage, and cleared when consumed or reset.
     */
    private OthersMoodRecordStopParams preRecordStopParams;
    // 录制的 mv 视频 和 mp3。
    private MoodRecordVideoConsole recordVideoConsole;
    /**
     * Non-null only between a successful engine init and the next stop; handlers check it for null
     * before use.
     */
    private MoodRecordAudioConsole recordingAudioConsole;

    /**
     * Lives as long as the presenter, so beauty and effect settings survive closing and reopening
     * video mode.
     */
    private VideoFaceBeautyParamMemoryCache mFaceBeautyParamsCache;
    /**
     * Each init stores System.currentTimeMillis here, and callbacks compare against it. 0 means no
     * session.
     */
    private long currentVideoInitialTimestamp, currentRecordTimestamp;

    // 伴奏用参数
    private int mLastLyricSentenceEndTimeMillis;

    /**
     * Loading dialog for the MV config check. It is nulled when closed so the next check builds a
     * fresh one.
     */
    private DesignV100LoadingBox1Dialog loadingBox1Dialog;



    private long mRecordedDuration;
    private long mRecordedWithSkipDuration;
    /**
     * True while the first AI bubble of the take is still pending. innerStartRecord resets it.
     */
    private boolean isHintAiIdentifyShowFirst = true;

	/**
	 * Decides whether lyric lookups use the full lyric or buildSelectedPartSentences. Prelude skip
	 * works only when the value is 0.
	 */
	private int mCurrentAccompanyRecordMode;//0:全歌演唱  1:局部演唱
    /**
     * Elapsed time since the AI bubble was dismissed, saved on pause.
     */
    private long mHintAiIdentityShowBubblePauseInterval;
    /**
     * Set to the bubble's show time plus 3000 ms, which is when the bubble gets dismissed.
     */
    private long mHintAiIdentityShowBubbleStartTimeMillis;

    /**
     * Same-style video data taken from the initial data. The next successful video init uses and
     * clears it.
     */
    private VideoSameStyleEntity mVideoSameStyle;

    /**
     * Created once as the user id, an underscore and the server time. It links all branch events
     * and the edit materials of this screen.
     */
    private String branchRootId;

    private boolean isShowSystemVolumeTooLowToast;

    private boolean isShowAccompanimentQualityEvaluationDialog;

    /**
     * 1 selects the two-role mode: startRecord builds a ChorusCharacterModule and reports role
     * "base". 0 reports no role.
     */
    private int mSwitchCharacter;
    /**
     * -1 unless the edit page returns result 123 with a noise_id extra. The value is passed into
     * the next edit materials.
     */
    private int deNoiseId = -1;

    /**
     * The pending headset-hint dismiss. While it is non-null, showHeadsetHint does nothing.
     */
    private Runnable mDismissHeadsetHintRunnable;
    /**
     * Download callbacks turn events into messages on this handler, and the handler drives the
     * loading dialog.
     */
    private MoodDownLoadingHandler loadingHandler;
    private MoodMvDownManager.OnDownloadCallBack downloadCallBack;

    /**
     * Pause and resume positions in accompany time; -1 means none. Playback starts 5 s before the
     * record resume point.
     */
    private int mLastPausedAccompanyTotalTimeMillis;
    private int mPlayResumedAccompanyTotalTimeMillis;
    private int mRecordResumedAccompanyTotalTimeMillis = -1;
    private Subscription mAccompanyAudioTypeSubscription;
    /**
     * Accompany progress at which the next AI bubble is due; -1 means none.
     */
    private int mHintAiIdentityProgress;
    private Runnable mDismissGuideSingHintRunnable;

    /**
     * Manual chorus selections keyed by lyric line. A value of 1 means source role, 0 destination
     * role, and any other value chorus.
     */
    private SparseIntArray mLyricPartRowsSelectRecord;
    /**
     * 0 means AI identification and 1 manual selection, as tested by isChorusByAI and
     * isChorusByHand.
     */
    private int mChorusLyricSelectType;
    /**
     * Stop parameters held while the view is stopped, so onIViewRestarted can open the edit page
     * later.
     */
    private OthersMoodRecordStopParams restartJumpParams;

    private Runnable mDismissChorusAiIdentifyBubbleRunnable;
    private Runnable mShowChorusAiIdentifyBubbleRunnable;
    private Runnable mDismissChorusAiIdentifySuccessRunnable;


    SongsMoodRecordPresenter() {
    }

	@Override
	protected void onIViewReceivedIntentBeforeSuper(Intent intent, boolean savedInstanceStateExisted, Bundle savedInstanceState) {
		// The transform holder is fetched and saved in the model. The beat entity takes
		// precedence; otherwise an accompany is wrapped, and with neither the related accompany is
		// null.
		SongsMoodRecordDataTransform.DataTransformHolder dataTransformHolder = SongsMoodRecordDataTransform.provideDataTransform();
		mModel.saveInitialData(dataTransformHolder);
		if (dataTransformHolder == null) {
			mModel.saveRelatedAccompany(null);
		} else {
			if (dataTransformHolder.beat != null) {
				mModel.saveRelatedAccompany(dataTransformHolder.beat);
			} else if (dataTransformHolder.accompany != null) {
				mModel.saveRelatedAccompany(new MoodRelatedAccompanyEntity(dataTransformHolder.accompany));
			} else {
				mModel.saveRelatedAccompany(null);
			}
		}
		// A log event is sent only when a log manager instance already exists.
		MoodFacebookLogManager moodFacebookLogManager = MoodFacebookLogManager.currentNullableInstance();
		if (moodFacebookLogManager != null) {
			moodFacebookLogManager.logFacebookEventRecord(mView.onProvideViewInstance(), 2, false);
		}
		MoodRelatedAccompanyEntity moodRelatedAccompanyEntity = mModel.provideRelatedAccompany();
		if (moodRelatedAccompanyEntity != null) {
			BehaviorManager.ins().prepareMoodRecord(moodRelatedAccompanyEntity.getBeatId());
		}
	}

	@Override
	protected void onIViewCreatedAndConditionCheckSucceed() {
		// Needs a beat or an accompany; otherwise the screen finishes. Clearing bits 1, 2 and 4
		// makes a retry or bit-rate change load everything again, and replacing the subscription
		// keeps a single subscriber.
		SongsMoodRecordDataTransform.DataTransformHolder dataTransformHolder = mModel.provideInitialData();
		if (dataTransformHolder != null && (dataTransformHolder.beat != null || dataTransformHolder.accompany != null)) {
			if (dataTransformHolder.defaultSelectPartLyric) {
				// 0x400 is FLAG_DEFAULT_SELECT_PART, which initLyric passes to the view and uses
				// for the part-lyric hint.
				addFlag(0x400);//select part lyric by default
			}
			removeFlag(0x00000001 | 0x00000002 | 0x00000004);
			if (mAccompanyRecordSubscription != null) {
				mAccompanyRecordSubscription.unsubscribe();
			}
			mAccompanyRecordSubscription = mModel.subscribeAccompanyRequest(mAccompanyRequestSubscriber);
			mModel.requestDownloadAccompany(mView.onProvideViewInstance(), dataTransformHolder.beat, dataTransformHolder.accompany);
		} else {
			mView.onReceivedFinishInstructions();
		}
		// Reports entering the prepare page.
		branchEvent();
	}
	@Override
	protected void onIViewRestarted() {
		// 0x100 is FLAG_VIEW_STOPPED. A jump to the edit page deferred while stopped (0x80) runs
		// now with the saved parameters.
		removeFlag(0x00000100);
		if (hasFlag(0x00000080)) {
			removeFlag(0x00000080);
			OthersMoodRecordStopParams restartJumpParams = this.restartJumpParams;
			this.restartJumpParams = null;
			if (restartJumpParams != null) {
				jump2MoodEditPage(restartJumpParams);
			}
		}else if (hasFlag(0x00002000)&&!hasFlag(0x00000020)){
			// Video released by onIViewStopped (0x2000) is reopened, unless the take is finished
			// (0x20).
			removeFlag(0x00002000);
			if (hasFlag(0x00000010)){
				resumeCamera();
			}else {
				openVideoRecord(true);
			}
		}
	}
	private void branchEvent() {
		// The root id is created only once, so every later event reuses it.
		String userId = BaseUserConfig.ins().getUserId();
		if (TextUtils.isEmpty(branchRootId)) {
			branchRootId = userId + "_" + TimeFormat.getServerTimeByLocal();
		}
		String type = "";
		String tools = "";
		// Character 1 reports type "base"; 0 leaves the type empty.
		switch (mSwitchCharacter) {
			case 0:
				break;
			case 1:
				type = "base";
				break;
		}
		if (hasFlag(0x00001000)) {
			tools = "video";
		} else {
			tools = "audio";
		}
		new BranchAnalysis().eventFeedCustom(mView.onProvideViewInstance(), branchRootId, userId, "enterPreparePage", "select", type, tools);
	}

	@Override
	protected void onIViewStopped() {
		// While recording, the take pauses when pausing is allowed and otherwise stops with code 1
		// ("home"). This is skipped when TuneParametersModule.hasTuneEnable() is true.
		addFlag(0x00000100);
		if (hasFlag(0x00000010)) {//recording
			if (!TuneParametersModule.hasTuneEnable()) {
				if (hasFlag(0x100000)) {
					pauseRecord(false);
				} else {
					mModel.recordStop(1, false);
				}
			}
		} else if (hasFlag(0x00000200)) {//count down
			// A running countdown is cancelled outright: the timestamp is zeroed, the module
			// released and the dialog dismissed.
			currentRecordTimestamp = 0;
			removeFlag(0x00000200);
			mModel.releaseRecordModule();
			resetRecordStatus(false);
			mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
			showExceptRecordStopDialog(hasFlag(0x00001000) || hasFlag(0x00002000));
		}
		// Open video (0x1000) is marked for reopening (0x2000). It is then released through
		// pauseVideoRecord, which keeps the reopen bit, unless a pausable take is recording.
		if (hasFlag(0x00001000) && !TuneParametersModule.hasTuneEnable()) {
			addFlag(0x00002000);
			if (hasFlag(0x00000010)&&hasFlag(0x100000)){
				pauseCamera();
			}else {
				pauseVideoRecord();
			}
		}
	}

	@Override
	protected void onIViewDestroyed() {
		// Every subscription is released first. The record files are then handed to the cleaner,
		// the loop thread released and downloads cancelled. A take still recording is stopped with
		// code 5 before its module is released.
		super.onIViewDestroyed();
		Subscription recordEngineSubscription = mRecordEngineSubscription;
		mRecordEngineSubscription = null;
		if (recordEngineSubscription != null) {
			recordEngineSubscription.unsubscribe();
		}
		Subscription accompanyRecordSubscription = mAccompanyRecordSubscription;
		mAccompanyRecordSubscription = null;
		if (accompanyRecordSubscription != null) {
			accompanyRecordSubscription.unsubscribe();
		}
		Subscription accompanyCollectRequestSubscription = mAccompanyCollectRequestSubscription;
		mAccompanyCollectRequestSubscription = null;
		if (accompanyCollectRequestSubscription != null) {
			accompanyCollectRequestSubscription.unsubscribe();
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
		Subscription accompanyAudioTypeSubscription = mAccompanyAudioTypeSubscription;
		mAccompanyAudioTypeSubscription = null;
		if (accompanyAudioTypeSubscription != null) {
			accompanyAudioTypeSubscription.unsubscribe();
		}
		mView.onReceivedDismissPartLyricInstructions(false);
		new BackgroundFileCleaner().clean(new File[]{
				mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile(),
				mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(),
				mMoodResourcesFileGenerator.generateMoodCoverResourceFile()
		}, false, true);
		mDaemonLoopThread.release();
		mModel.requestCancelDownloadResources();
		if (hasFlag(0x00001000)) {
			mModel.releaseVideoRecordModule();
		}
		if (hasFlag(0x00000010)) {
			mModel.recordStop(5, false);
			mModel.releaseRecordModule();
		}
		// Drops queued loading messages and the download callback so late download events find
		// nothing.
		clearLoadingHandler();
		downloadCallBack = null;
	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
		super.handleActivityResult(requestCode, resultCode, data);
		boolean needContinueRecord = false;
		// Request 1 is the edit page. Clearing 0x40 (executing next step) allows another jump, and
		// the noise id is reset.
		if (1 == requestCode) {
			removeFlag(0x00000040);
			deNoiseId = -1;
			switch (resultCode) {
				case 2:
				case 3:
				case 4:
					Activity nextActivity = null;
					// Result 2 opens the main activity with a home redirection. Result 3 finishes
					// this screen. Result 4 stays here and resets for a new take.
					if (resultCode == 2) {
						mView.onReceivedCloseAnimationConfig(false);
						nextActivity = ActivityStack.getTop((activity) -> activity instanceof PelnoRenActivity);
						data.setClass(mView.onProvideViewInstance(), PelnoRenActivity.class);
						HomeRedirection.updateHomeIntent(data, 30003);
						mView.onReceivedOpenActivityInstructions(data, true);
					} else if (resultCode == 3) {
						mView.onReceivedCloseAnimationConfig(false);
						nextActivity = ActivityStack.getAfter(mView.onProvideViewInstance());
						mView.onReceivedFinishInstructions();
					} else {
						nextActivity = ActivityStack.getAfter(mView.onProvideViewInstance());
						removeFlag(0x00000020);
						preRecordStopParams = null;
						resetRecordStatus(true);
						needContinueRecord = true;
					}
					// The quality evaluation is checked against the activity that will be visible
					// next.
					checkQualityEvaluationCondition(nextActivity);
					break;
				default:
					// Other results matter only for a finished take (0x20). Result 123 keeps the
					// previous parameters and rerecords; any other result discards them and
					// resets.
					if (hasFlag(0x00000020)) {
						removeFlag(0x00000020);
						if (123 == resultCode) {
							if (data != null) {
								deNoiseId = data.getIntExtra("noise_id", -1);
							}
							// If video is waiting to reopen, the rerecord is deferred through
							// 0x200000 until onVideoRecordEngineOpenVideoSourceSucceed.
							if (!hasFlag(0x00002000)) {
								startRecord(true, false);
							} else {
								addFlag(0x00200000);
								needContinueRecord = true;
							}
						} else {
							preRecordStopParams = null;
							resetRecordStatus(true);
							needContinueRecord = true;
						}
					}
					break;
			}
			RecordFeedbackManager.INSTANCE.clearSaveParameter();
		} else if (2 == requestCode) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String editLyricText = data.getStringExtra("edit_lyric");
				if (editLyricText != null && editLyricText.length() > 0) {
					String[] editLyricArray = editLyricText.split("\n");
					NewLyricInfo newLyricInfo = null;
					try {
						newLyricInfo = NewLyricParse.getInstance().parseStaticLyric(editLyricArray);
					} catch (Exception e) {
					}
					if (newLyricInfo != null) {
						SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
						if (lyricParams != null) {
							lyricParams.lyric = newLyricInfo;
						}
						mView.onReceivedEditStaticLyricSucceed(newLyricInfo);
					}
				}
			}
		} else if (3 == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					if (data.hasExtra("start_index") && data.hasExtra("end_index")) {
						int startIndex = data.getIntExtra("start_index", 0);
						int endIndex = data.getIntExtra("end_index", 0);
						boolean indexOperated = data.getBooleanExtra("index_operated", false);
						SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
						if (lyricParams != null) {
							lyricParams.setIndexOperates(indexOperated);
							lyricParams.setSelectPartStartIndex(startIndex);
							lyricParams.setSelectPartEndIndex(endIndex);
							NewLyricInfo newLyricInfo = lyricParams.buildSelectedPartSentences();
							if (newLyricInfo != null) {
								mCurrentAccompanyRecordMode = 1;
								mView.onReceivedLyricPartUpdated(newLyricInfo);
							}
						}
					}
				}
			} else if (resultCode == 1) {
				mCurrentAccompanyRecordMode = 0;
				SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
				if (lyricParams != null) {
					lyricParams.useDefaultSelectPartIndex();
					NewLyricInfo newLyricInfo = lyricParams.lyric;
					if (newLyricInfo != null) {
						mView.onReceivedLyricPartUpdated(newLyricInfo);
					}
				}
			}
		}
		// Video torn down while the view was stopped is reopened once this screen continues.
		if (needContinueRecord && hasFlag(0x00002000)) {
			removeFlag(0x00002000);
			if (hasFlag(0x00000010)){
				resumeCamera();
			}else {
				openVideoRecord(true);
			}
		}
	}

	@Override
	public void handleBackPressed() {
		// Back press during engine init (8), countdown (0x200) or recording (0x10) asks for
		// confirmation. Anything else finishes directly.
		if (hasFlag(0x00000008) || hasFlag(0x00000200) || hasFlag(0x00000010)) {
			int pauseRecordMode = 0;
			boolean pause = hasFlag(0x100000);
			// Before the dialog, a countdown or an unpaused take is paused when pausing is
			// allowed. The mode (2 or 1) lets cancel resume the same way.
			if (pause) {
				if (hasFlag(0x00000200) && !hasFlag(0x00000010)) {
					mView.onReceivedPauseTimeCountDown();
					pauseRecordMode = 2;
				} else if (hasFlag(0x00000010) && !hasFlag(0x00040000) && !TuneParametersModule.hasTuneEnable()) {
					pauseRecord(false);
					pauseRecordMode = 1;
				}
			}
			// The problem-report link appears only in audio mode for music with a positive id.
			boolean reportHint = mModel.provideAccompanyParams() != null && (mModel.provideAccompanyParams().music != null && mModel.provideAccompanyParams().music.getId() > 0);
			Spanned reportHintText = !hasFlag(0x00001000) && reportHint ? HtmlCompat.fromHtml(mView.onProvideViewInstance().getString(R.string.singing_related_encounter_problems_report), HtmlCompat.FROM_HTML_MODE_LEGACY) : null;
			int changedPauseRecordMode = pauseRecordMode;
			DialogHint.make(DialogConfig.Type.UnCancelable, 1, mView.onProvideViewInstance()
					, hasFlag(0x00001000) ? R.string.mood_record_video_recording_quit_hint : R.string.mood_record_audio_recording_quit_hint
					, R.string.confirm, () -> {
						// Confirm cancels a pending init or a countdown, or stops recording with
						// code 5 ("exit").
						if (hasFlag(0x00000008)) {
							removeFlag(0x00000008);
							currentRecordTimestamp = 0;
							mModel.releaseRecordModule();
						} else if (hasFlag(0x00000200)) {
							currentRecordTimestamp = 0;
							removeFlag(0x00000200);
							mModel.releaseRecordModule();
							resetRecordStatus(true);
							mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
						} else if (hasFlag(0x00000010)) {
							mModel.recordStop(5, false);
						}
						// The quit statistic sends whole seconds; for example, 12345 ms is sent as
						// 12.
						SongsMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
						if (accompanyInformationParams != null && accompanyInformationParams.accompany != null) {
							BehaviorManager.ins().quitMoodRecord(accompanyInformationParams.accompany.getBeatId(), mRecordedDuration / 1000);
						}
					}, R.string.cancel, () -> {
						// Cancel resumes whatever was paused above; mode 0 leaves everything as it
						// was.
						int pauseRecordModeCopy = changedPauseRecordMode;
						if (pauseRecordModeCopy == 1) {
							mView.onReceivedAutoResumeRecord();
						} else if (pauseRecordModeCopy == 2) {
							mView.onReceivedResumeTimeCountDown();
						}
					}).priority(200).extraHint(reportHintText, this::openFeedbackDialog).show();
		} else {
			checkQualityEvaluationCondition(ActivityStack.getAfter(mView.onProvideViewInstance()));
			mView.onReceivedFinishInstructions();
		}
	}

	@Override
	protected void onHeadsetConnectStatusChanged(boolean specialInternalSpeakerConnectStatus, boolean wiredHeadsetConnectStatus
			, boolean bluetoothHeadsetConnectStatus, boolean builtinSpeakerStatus
			, boolean wiredHeadsetHasInvalidMic, boolean bluetoothHeadsetHasInvalidMic, boolean supportBluetoothRecord, boolean speakerOnCurrentlyInChatting) {
		boolean supportOriginalSing = false;
		// Loopback is switched on only with a wired headset whose mic is valid and when the user
		// last left loopback on. Its support value is what the view receives as original-singing
		// support.
		if (recordingAudioConsole != null) {
			MoodRecordAudioConsole.HeadsetModule headsetModule = recordingAudioConsole.headset();
			boolean headsetConnectStatus = false;
			if (wiredHeadsetConnectStatus || bluetoothHeadsetConnectStatus) {
				headsetConnectStatus = true;
			}
			headsetModule.setHeadsetConnectStatus(headsetConnectStatus);
			headsetModule.switchLoopback(wiredHeadsetConnectStatus && !wiredHeadsetHasInvalidMic && readUserOperateLoopbackOn(), false);
			supportOriginalSing = headsetModule.isSupportLoopback();
		}
		AbsMoodRecordPresenter.HeadsetStatusEntity headsetStatusEntity = getHeadsetStatus();
		mView.onReceivedHeadsetStatusChanged(wiredHeadsetConnectStatus, bluetoothHeadsetConnectStatus, builtinSpeakerStatus, wiredHeadsetHasInvalidMic, supportOriginalSing, headsetStatusEntity.drawableRes, headsetStatusEntity.stringRes);
		// Losing every headset cancels init or countdown with the interruption dialog. A take
		// pauses if allowed, with original singing closed first; otherwise it stops with code 1.
		// When idle, the headset hint is shown.
		if (!wiredHeadsetConnectStatus && !bluetoothHeadsetConnectStatus) {
			if (hasFlag(0x00000008)) {
				currentRecordTimestamp = 0;
				removeFlag(0x00000008);
				mModel.releaseRecordModule();
				showExceptRecordStopDialog(hasFlag(0x00001000) || hasFlag(0x00002000));
			} else if (hasFlag(0x00000200)) {
				currentRecordTimestamp = 0;
				removeFlag(0x00000200);
				mModel.releaseRecordModule();
				showExceptRecordStopDialog(hasFlag(0x00001000) || hasFlag(0x00002000));
				resetRecordStatus(false);
				mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
			} else if (hasFlag(0x00000010)) {
				if (hasFlag(0x100000)) {
					if (recordingAudioConsole != null && recordingAudioConsole.originalSing().getOriginalStatus() != 0) {
						recordingAudioConsole.originalSing().closeOriginalSing();
						mView.onReceivedOriginalSingStatusChanged(recordingAudioConsole.originalSing().supportOriginalSing(), 0);
					}
					pauseRecord(false);
				} else {
					mModel.recordStop(1, false);
				}
			} else {
				removeHeadsetHintDelayTask(false);
				showHeadsetHint();
			}
		} else {
			// With a headset connected the hint is hidden in some cases. A chatting speaker with
			// an invalid wired mic and no built-in speaker hides it. Bluetooth shows it only when
			// Bluetooth recording is supported. A wired headset with the special speaker status,
			// or without an invalid Bluetooth mic, hides it.
			boolean showHint = true;
			if (speakerOnCurrentlyInChatting) {
				if (wiredHeadsetHasInvalidMic && !builtinSpeakerStatus) {
					showHint = false;
				}
			} else if (bluetoothHeadsetConnectStatus) {
				showHint = supportBluetoothRecord;
			} else if (wiredHeadsetConnectStatus && (specialInternalSpeakerConnectStatus || !bluetoothHeadsetHasInvalidMic)) {
				showHint = false;
			}
			if (showHint) {
				removeHeadsetHintDelayTask(false);
				mView.onReceivedShowHeadsetHint();
				// The view is dismissed even when this runnable was already replaced; only the
				// field reset checks identity.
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

	@Override
	protected void onAudioFocusLost() {
		// Same handling as headset loss, except that a take is always stopped, with code 8
		// ("audioFocus").
		if (hasFlag(0x00000008)) {
			currentRecordTimestamp = 0;
			removeFlag(0x00000008);
			mModel.releaseRecordModule();
			showExceptRecordStopDialog(hasFlag(0x00001000) || hasFlag(0x00002000));
		} else if (hasFlag(0x00000200)) {
			currentRecordTimestamp = 0;
			removeFlag(0x00000200);
			mModel.releaseRecordModule();
			showExceptRecordStopDialog(hasFlag(0x00001000) || hasFlag(0x00002000));
			resetRecordStatus(false);
			mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
		} else if (hasFlag(0x00000010)) {
			mModel.recordStop(8, false);
		}
	}

	@Override
	public void retryInit() {
		// Resets the view and repeats the whole loading sequence.
		mView.onResetToInitialStatus();
		onIViewCreatedAndConditionCheckSucceed();
	}
	@Override
	public void changeBitRate(){
		// Offered only after accompany audio is ready (bit 4), and only for a non-local beat with
		// a non-zero id.
		if (hasFlag(0x00000004)){
			SongsMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
			if (accompanyInformationParams!=null&&accompanyInformationParams.accompany != null&&accompanyInformationParams.accompany.getBeatId()!=0&&!accompanyInformationParams.accompany.isLocalImport()){
				AccompanyUtils.AccompanyAudioType currentType = AccompanyUtils.getAccompanyAudioType();
				MoodChangeBitRateDialog.make(mView.onProvideViewInstance(),currentType,accompanyInformationParams.accompany,new MoodChangeBitRateDialog.MoodChangeBitRateDialogListener() {
					@Override
					public void onBitRateConfirmed(AccompanyUtils.AccompanyAudioType type) {
						// Loading restarts only when the chosen type differs from the stored one
						// and the setter reports a type different from the one shown when the
						// dialog opened.
						if (type!=AccompanyUtils.getAccompanyAudioTypeWithoutDefaultValue()){
							AccompanyUtils.AccompanyAudioType current = AccompanyUtils.setAccompanyAudioType(mView.onProvideViewInstance(), type);
							if (currentType!=current){
								mView.onReceivedAudioTypeChanged(type);
								onIViewCreatedAndConditionCheckSucceed();
							}
						}
					}

					@Override
					public void onDismissed(AccompanyUtils.AccompanyAudioType type) {

					}
				}).show();
			}
		}
	}

    @Override
    public void skip() {
        // Skipping after a finish is ignored. While recording, code 10 makes onRecordStopped
        // restart past the prelude.
        if (hasFlag(32)) {
            return;
        }
        if (hasFlag(16)) {
            mModel.recordStop(10, false);
        }
    }


    @Override
    public void openLyricImport() {
        // Opens only when all resources are ready (7) and the take is not finished. Request code 2
        // returns the edited lyric.
        if (hasFlag(7) && !hasFlag(32)) {
            SongsMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
            if (accompanyParams != null && accompanyParams.music != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("accompany_operate", AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC.ordinal());
                bundle.putString("song_name", accompanyParams.music.getName());
                bundle.putInt("song_id", accompanyParams.music.getId());
                bundle.putString("lyric_path", accompanyParams.lyricPath);
                mView.onReceivedOpenActivityForResultInstructions(EditLocalAccompanyLyricActivity.class, bundle, 2, false);
            }
        }
    }

    @Override
    public void selectLyricPart() {
        SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
        SongsAccompanyBaseEntity accompanyParams = mModel.provideBaseParams();
        if (accompanyParams == null || lyricParams == null) {
            return;
        }
        NewLyricInfo lyric = lyricParams.lyric;
        if (lyric == null) return;
        List<NewLrcSentence> lyricSens = lyric.getSentences();
        if (lyricSens != null && lyricSens.size() > 0) {
            // The lyric must span at least 5000 ms from the first start to the last end. For
            // example, 12000 to 15000 is only 3000, so nothing opens.
            long duration = lyricSens.get(lyricSens.size() - 1).getEndTime() - lyricSens.get(0).getStartTime();
            if (duration >= 5000) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("entity", lyric);
                bundle.putInt("start_index", lyricParams.getSelectPartStartIndex());
                bundle.putInt("end_index", lyricParams.getSelectPartEndIndex());
                bundle.putParcelable("mood_accompany", accompanyParams);

                mView.onReceivedOpenActivityForResultInstructions(LyricSelectPartActivity.class, bundle, 3, false);
            }
        }
    }

    @Override
    public void changedCollectStatus() {
        SongsMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        if (accompanyParams != null) {
            int beatId = accompanyParams.accompany.getBeatId();
            // Collect status 1 requests collecting; any other status only shows the collected
            // toast.
            if (mModel.provideCollectStatus() == 1) {
                mModel.requestCollectAccompany(mView.onProvideViewInstance(), beatId);
            } else {
                mView.onReceivedToastNotify(R.string.room_collected_hint);
            }
        }
    }

    @Override
    public void openVideoRecord(boolean tryUseFaceTrack) {
        // Not while initialising, recording or finished. Video opens only after the MV config
        // check passes.
        if (hasFlag(8) || hasFlag(16) || hasFlag(32)) {
            return;
        }
        checkMvConfig(tryUseFaceTrack);
    }

    private void createLoadingDialog(final boolean tryUseFaceTrack) {
        FragmentActivity activity = mView.onProvideViewInstance();
        // A finishing activity gets no dialog.
        if (activity.isFinishing()) {
            return;
        }
        // The dialog is built once and reused. Closing it nulls the field, and retry repeats the
        // check with the same face-track choice.
        if (loadingBox1Dialog == null) {
            loadingBox1Dialog = new DesignV100LoadingBox1Dialog();
            loadingBox1Dialog.setDependentActivity(activity);
            loadingBox1Dialog.setProgressIsReal(false);
            loadingBox1Dialog.setCallBack(new DesignV100LoadingBox1Dialog.OnLoadingCallBack() {
                @Override
                public void onCloseClick(DesignV100LoadingBox1Dialog dialog) {
                    dialog.dismiss();
                    loadingBox1Dialog = null;
                }

                @Override
                public void onRetryClick() {
                    checkMvConfig(tryUseFaceTrack);
                }
            });
        }
        // A visible dialog is not shown again.
        if (!loadingBox1Dialog.isShowing()) {
            DialogHint.make(loadingBox1Dialog).show();
        }
    }

    private void setDialogProgress(float value) {
        if (loadingBox1Dialog != null) {
            loadingBox1Dialog.setProgress(value);
        }
    }

    private void addDialogProgress(float value) {
        if (loadingBox1Dialog != null) {
            loadingBox1Dialog.addProgress(value);
        }
    }

    private void dismissLoadingDialog(boolean isDownload) {
        if (loadingBox1Dialog != null) {
            // A download adds 100 to the progress just before dismissing.
            if (isDownload) loadingBox1Dialog.addProgress(100);
            loadingBox1Dialog.dismiss();
        }
    }

    private void showLoadingFail() {
        if (loadingBox1Dialog != null) {
            loadingBox1Dialog.showFailStyle();
        }
    }

    private void createLoadingHandler() {
        if (loadingHandler == null) {
            loadingHandler = new MoodDownLoadingHandler() {
                @Override
                public void handleMessage(Message msg) {
                    Object obj = msg.obj;
                    switch (msg.what) {
                        case 1://mv加载进度
                            if (obj instanceof Float) addDialogProgress((float) obj);
                            break;
                        case 2://mv加载成功
                            if (obj instanceof Bundle) {
                                boolean useFaceTrack = ((Bundle) obj).getBoolean("key_1");
                                String path = ((Bundle) obj).getString("key_2");
                                if (!TextUtils.isEmpty(path)) {
                                    dismissLoadingDialog(true);
                                    // On success the handler and callback are dropped, so the next
                                    // check builds new ones.
                                    requestCameraPermission(useFaceTrack, new File(path));
                                    clearLoadingHandler();
                                    downloadCallBack = null;
                                } else {
                                    showLoadingFail();
                                }
                            }
                            break;
                        case 3://mv加载失败
                            showLoadingFail();
                            break;
                    }

                }
            };
        }
    }

    private void clearLoadingHandler() {
        if (loadingHandler != null) {
            // Removing all callbacks and messages makes any queued progress or result disappear.
            loadingHandler.removeCallbacksAndMessages(null);
            loadingHandler = null;
        }
    }

    private void showDiskFullHint() {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity == null || activity.isFinishing()) return;
        // Offers the cache clearing screen with the extra "is" set to "1"; cancel does nothing.
        DialogHint.make(DialogConfig.Type.UnCancelable, 4, activity, activity.getString(R.string.mv_disk_size_full_hint),
                R.string.singer_duel_download_resource_no_storage_space_clear,
                () -> {
                    Intent intent = new Intent(activity, CacheClearActivity.class);
                    intent.putExtra("is", "1");
                    ((SongsMoodRecordContract.IView) mView).onReceivedOpenActivityInstructions(intent, false);
                },
                R.string.cancel, () -> {

                });
    }

    private void checkMvConfig(final boolean tryUseFaceTrack) {
        // A local config that is already valid reaches onCheckSucceed and goes straight to the
        // camera permission. A download reports through downloadCallBack and the handler instead.
        AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback checkCallback = new AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback() {
            @Override
            public void onCheckStart(float progress) {
                //开始检查配置
                createLoadingDialog(tryUseFaceTrack);
                createLoadingHandler();
                setDialogProgress(progress);
            }

            @Override
            public void onDiskSizeFullHint() {
                showDiskFullHint();
            }

            @Override
            public void onCheckSucceed(MvConfigResDataEntity dataEntity) {
                dismissLoadingDialog(true);
                requestCameraPermission(tryUseFaceTrack, dataEntity.getLocalFile());
            }

            @Override
            public void onCheckFailed() {
                createLoadingDialog(tryUseFaceTrack);
                showLoadingFail();
            }
        };
        // The download callback is created once and reused until a success clears it.
        if (downloadCallBack == null) {
            downloadCallBack = new MoodMvDownManager.OnDownloadCallBack() {
                @Override
                public void onSuccess(File zipFile) {
                    // A success may arrive after the handler was cleared, so it is rebuilt before
                    // the result is posted.
                    if (loadingHandler == null) {
                        createLoadingHandler();
                    }
                    if (loadingHandler != null) {
                        loadingHandler.sendLoadingSucceedMsg(tryUseFaceTrack, zipFile.getAbsolutePath());
                    }
                }

                @Override
                public void onProgress(float percent) {
                    if (loadingHandler != null) {
                        loadingHandler.sendLoadingProgressMsg(percent);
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
        mModel.checkMvRes(mView.onProvideViewInstance(), mMoodResourcesFileGenerator.generateMoodVoiceConfigResourceFile(), checkCallback, downloadCallBack);
    }

    private void requestCameraPermission(boolean tryUseFaceTrack, File localFile) {
        requestCameraPermission(new MVPFrameContract.PermissionRequestCallback() {
            @Override
            public void onRequestPermissionResult(int requestType, String permissionNames, int resultType) {
                // Result 1 means granted. Each video init gets a fresh timestamp, so events from
                // older inits are ignored, and the size 720 by 900 and the camera side are passed
                // in.
                if (resultType == 1) {
                    ((SongsMoodRecordContract.IView) mView).onReceivedDisplayLoadingInstructions();
                    Runnable startRecordRunnable = () -> {
                        currentVideoInitialTimestamp = System.currentTimeMillis();
                        FragmentActivity activity = ((SongsMoodRecordContract.IView) mView).onProvideViewInstance();
                        mModel.initVideoRecordModule(activity, currentVideoInitialTimestamp, 720, 900, hasFlag(16384), tryUseFaceTrack, localFile);
                    };

                    VideoSameStyleEntity videoSameStyleEntity = mVideoSameStyle;
                    // With same-style data, its effect is downloaded first. The video init runs
                    // whether that download succeeds or fails.
                    if (videoSameStyleEntity != null) {
                        mModel.requestDownloadSameStylePreassemblingEffect(((SongsMoodRecordContract.IView) mView).onProvideViewInstance(), mMoodResourcesFileGenerator, videoSameStyleEntity, new AbsOthersMoodRecordContract.IModel.SameStylePreassemblingEffectDownloadCallback() {
                            @Override
                            public void onDownloadSucceed(VideoSameStyleEntity videoSameStyleEntity) {
                                startRecordRunnable.run();
                            }

                            @Override
                            public void onDownloadFailed(VideoSameStyleEntity videoSameStyleEntity) {
                                startRecordRunnable.run();
                            }
                        });
                    } else {
                        startRecordRunnable.run();
                    }
                } else {
                    showCameraPermissionDeniedHint();
                }
            }
        });
    }

    @Override
    public void closeVideoRecord() {
        // Not while initialising, recording or finished. The current beauty values and effect are
        // saved into the cache; the filter and switch are already kept current by their
        // subscribers.
        if (hasFlag(8) || hasFlag(16) || hasFlag(32)) {
            return;
        }
        if (recordVideoConsole != null && mFaceBeautyParamsCache != null) {
            MoodRecordVideoConsole.EffectModule module = recordVideoConsole.effect();
            mFaceBeautyParamsCache.chin = module.chin().current();
            mFaceBeautyParamsCache.eyeEnlarge = module.eyeEnlarge().current();
            mFaceBeautyParamsCache.faceLift = module.faceLift().current();
            mFaceBeautyParamsCache.whiten = module.whiten().current();
            mFaceBeautyParamsCache.skinBuffing = module.skinBuffing().current();
            mFaceBeautyParamsCache.preassemblingEffect = module.provideUsingPreassemblingEffect();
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
        // 12288 is 4096 | 8192, so closing also cancels any pending reopen. The zero timestamp
        // drops late video events.
        removeFlag(12288);
        currentVideoInitialTimestamp = 0L;
        mView.onReceivedChange2AudioMode();
    }

    /**
     * Same teardown as closeVideoRecord, except that bit 8192 stays set and the view stays in
     * video mode, so a restart can reopen it.
     */
    private void pauseVideoRecord() {
        if (recordVideoConsole != null && mFaceBeautyParamsCache != null) {
            MoodRecordVideoConsole.EffectModule module = recordVideoConsole.effect();
            mFaceBeautyParamsCache.chin = module.chin().current();
            mFaceBeautyParamsCache.eyeEnlarge = module.eyeEnlarge().current();
            mFaceBeautyParamsCache.faceLift = module.faceLift().current();
            mFaceBeautyParamsCache.whiten = module.whiten().current();
            mFaceBeautyParamsCache.skinBuffing = module.skinBuffing().current();
            mFaceBeautyParamsCache.preassemblingEffect = module.provideUsingPreassemblingEffect();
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
        removeFlag(4096);
        currentVideoInitialTimestamp = 0L;
    }

    @Override
    public void bindVideoView(MCVideoView mcVideoView, long timestamp) {
        // Only a view created for the current video init is bound.
        if (hasFlag(8) || hasFlag(16) || hasFlag(32))
            return;
        if (timestamp == currentVideoInitialTimestamp) { //只绑定属于当前视频模块初始化的视图
            mModel.bindVideoView(mcVideoView);
        }
    }

    @Override
    public void switchCamera() {
        // Java's && binds before ||. So the control is blocked while initialising, while recording
        // unless paused, when finished, or when video is not open.
        if (hasFlag(8) ||
                hasFlag(16) && !hasFlag(262144)
                || hasFlag(32)
                || !hasFlag(4096)) return;
        MoodRecordVideoConsole console = recordVideoConsole;
        if (console != null && console.camera().canSwitchCamera()) {
            mView.onReceivedDisplayLoadingInstructions();
            console.camera().switchCamera();
        }
    }

    @Override
    public void nextFilter() {
        if (hasFlag(8) ||
                hasFlag(16) && !hasFlag(262144)
                || hasFlag(32)
                || !hasFlag(4096)) return;
        MoodRecordVideoConsole console = recordVideoConsole;
        if (console == null) return;

        MoodRecordVideoConsole.EffectModule effectModule = console.effect();
        MoodVideoFilterEntity[] filterEntities = effectModule.provideSupportFilters();
        MoodVideoFilterEntity current = effectModule.provideUsingFilter();
        // Nothing happens without a current filter or a non-empty list.
        if (current == null || filterEntities == null || filterEntities.length <= 0) return;

        int index = -1;
        // Filters are matched by identity, not by id.
        for (int i = 0; i < filterEntities.length; i++) {
            MoodVideoFilterEntity entity = filterEntities[i];
            if (entity == current) {
                index = i;
                break;
            }
        }
        MoodVideoFilterEntity target;
        // The next filter wraps to the first when the current one is last or missing. With four
        // filters, index 1 gives 2 and index 3 gives 0.
        if (index < 0 || index > filterEntities.length - 2) {
            target = filterEntities[0];
        } else {
            target = filterEntities[index + 1];
        }
        if (target != null) {
            effectModule.changeFilter(target);
        }
    }

    @Override
    public void preFilter() {
        if (hasFlag(8) ||
                hasFlag(16) && !hasFlag(262144)
                || hasFlag(32)
                || !hasFlag(4096)) return;
        MoodRecordVideoConsole console = recordVideoConsole;
        if (console == null) return;

        MoodRecordVideoConsole.EffectModule effectModule = console.effect();
        MoodVideoFilterEntity[] filterEntities = effectModule.provideSupportFilters();
        MoodVideoFilterEntity current = effectModule.provideUsingFilter();
        if (current == null || filterEntities == null || filterEntities.length <= 0) return;

        int index = -1;
        for (int i = 0; i < filterEntities.length; i++) {
            MoodVideoFilterEntity entity = filterEntities[i];
            if (entity == current) {
                index = i;
                break;
            }
        }
        MoodVideoFilterEntity target;
        // The previous filter wraps to the last when the current one is first or missing.
        if (index > 0) {
            target = filterEntities[index - 1];
        } else {
            target = filterEntities[filterEntities.length - 1];
        }
        if (target != null) {
            effectModule.changeFilter(target);
        }
    }

    @Override
    public void openVideoFilterControl() {
        if (hasFlag(8) ||
                hasFlag(16) && !hasFlag(262144)
                || hasFlag(32)
                || !hasFlag(4096)) return;
        MoodRecordVideoConsole console = recordVideoConsole;
        if (console == null) return;
        // The view receives the face-track availability and whether recording is active.
        mView.onReceivedOpenVideoFilterControl(console, hasFlag(32768), hasFlag(16));
    }

    @Override
    public void openFaceStickerControl() {
        if (hasFlag(8) ||
                hasFlag(16) && !hasFlag(262144)
                || hasFlag(32)
                || !hasFlag(4096)) return;
        MoodRecordVideoConsole console = recordVideoConsole;
        if (console == null) return;

        // Same-style data preselects its sticker or effect in the panel.
        SongsMoodRecordDataTransform.DataTransformHolder dataTransformHolder = mModel.provideInitialData();
        int id = 0;
        MoodVideoPreassemblingEffectResourceEntity effectResourceEntity = null;
        if (dataTransformHolder != null && dataTransformHolder.videoSameStyle != null) {
            id = dataTransformHolder.videoSameStyle.preassemblingEffectIdOrFaceStickerId;
            effectResourceEntity = dataTransformHolder.videoSameStyle.preassemblingEffect;
        }

        mView.onReceivedOpenFaceStickerControl(console, hasFlag(16), id, effectResourceEntity);
    }

    @Override
    public void openVideoBeautyFaceControl() {
        if (hasFlag(8) ||
                hasFlag(16) && !hasFlag(262144)
                || hasFlag(32)
                || !hasFlag(4096)) return;
        MoodRecordVideoConsole console = recordVideoConsole;
        if (console == null) return;
        mView.onReceivedOpenVideoFaceBeautyControl(console, hasFlag(32768), hasFlag(16));
    }

    @Override
    public void startRecord(boolean rerecord, boolean objectTarget) {
        // Requires all resources (7), no init in progress (8) and no finished take (32).
        if (!hasFlag(7) || hasFlag(8) || hasFlag(32)) {

            return;
        }

        String role="";
        if(mSwitchCharacter!=0){

            switch (mSwitchCharacter){
                case 1:
                    role="base";
                    break;
            }
        }


        // These reports are sent before the countdown and recording check below, so they run even
        // when that check then returns.
        ReportSingManager.INSTANCE.report("cherrySing");
        String type=hasFlag(4096)? "video" : "audio";


        new BranchAnalysis().eventFeedCustom(mView.onProvideViewInstance(), branchRootId, BaseUserConfig.ins().getUserId(), "enterRecordPage", "select",role,type);


        new Party3020Logger().startRecordMood(mView.onProvideViewInstance());

        // A countdown or a running take blocks a second start.
        if (hasFlag(512) || hasFlag(16)) {
            return;
        }

        MoodFacebookLogManager manager = MoodFacebookLogManager.currentNullableInstance();
        // The start log is sent only for fresh takes that a log manager exists for.
        if (!rerecord && manager != null) {
            manager.logRecordStart(mView.onProvideViewInstance(), 2, hasFlag(4096));
        }

        mView.onReceivedCloseVideoAndFaceStickerControl();

        ChorusCharacterModule module = null;
        boolean IdentificationVoice;
        // A fresh chorus take builds a module sized to the lyric lines of the whole song or the
        // selected part. AI identification applies when the select type is 0.
        if (!rerecord) {
            IdentificationVoice = false;
            if (mSwitchCharacter == 1) {
                final SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
                if (lyricParams != null) {
                    List<NewLrcSentence> lyricSentences = null;
                    if (mCurrentAccompanyRecordMode == 0) {
                        if (lyricParams.lyric != null) {
                            lyricSentences = lyricParams.lyric.getSentences();
                        }
                    } else {
                        NewLyricInfo lyric = lyricParams.buildSelectedPartSentences();
                        if (lyric != null) {
                            lyricSentences = lyric.getSentences();
                        }
                    }

                    int sentenceSize = lyricSentences == null ? 0 : lyricSentences.size();

                    module = new ChorusCharacterModule(sentenceSize, 2);

                    IdentificationVoice = mChorusLyricSelectType == 0;

                    // 手动选择的歌词分配写入角色
                    if (!IdentificationVoice) {
                        final SparseIntArray selectMap = mLyricPartRowsSelectRecord;
                        int size = selectMap == null ? -1 : selectMap.size();
                        // Manual selections are written into the module and mirrored to the lyric
                        // view row by row.
                        if (size > 0) {
                            final int rows = size;
                            for (int row = 0; row < rows; ++row) {
                                int index = selectMap.keyAt(row);
                                int value = selectMap.valueAt(row);
                                if (value == 1) {

                                    module.changeSourceSing(index, true);

                                    // 歌词 UI 同步
                                    mView.onReceivedSyncCharacterToSingLyricView(index, 1);
                                } else if (value == 0) {

                                    module.changeDestinationSing(index, true);

                                    // 歌词 UI 同步
                                    mView.onReceivedSyncCharacterToSingLyricView(index, 0);
                                } else {

                                    module.changeChorusSing(index, true);

                                    // 歌词 UI 同步
                                    mView.onReceivedSyncCharacterToSingLyricView(index, 2);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            final OthersMoodRecordStopParams preStopParams = preRecordStopParams;
            if (preStopParams == null) {
                IdentificationVoice = false;
            } else {
                IdentificationVoice = preStopParams.identificationVoice;
                module = preStopParams.chorusCharacterModule;
                if (preStopParams.identificationVoice && preStopParams.chorusCharacterModule != null) {

                    preStopParams.chorusCharacterModule.clearCharacter(0, true);
                }
            }
        }

        if (IdentificationVoice) {

            mView.onReceivedResetLyricSingedIndex(0);
        }

        final ChorusCharacterModule chorusCharacterModule = module;
        final boolean identification = IdentificationVoice;
        requestAudioRecordPermission(new MVPFrameContract.PermissionRequestCallback() {
            @Override
            public void onRequestPermissionResult(final int requestCode, final String permission, final int result) {
                if (result == 1) {

                    // rerecord is inverted here, so the face-track confirmation inside
                    // innerStartRecord applies only to fresh takes.
                    innerStartRecord(!rerecord, chorusCharacterModule, identification);
                } else {

                    // 配置启动权限失败
                    showAudioRecordPermissionDeniedHint();

                    // 强制重置状态启变量值
                    resetRecordStatus(false);
                }
            }
        });
    }

    @Override
    public void resumeRecord(int lyricIndex) {
        // Requires recording (16), pause allowed (1048576) and paused (262144).
        if (hasFlag(16) && hasFlag(1048576) && hasFlag(262144)) {
            int recordStartTimeMillis = -1;
            // In audio mode the take resumes at the chosen lyric line's start when the index is
            // valid, and otherwise at the pause position.
            if (!hasFlag(4096)) {
                List<NewLrcSentence> sentences = null;
                if (lyricIndex >= 0) {
                    SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
                    if (lyricParams != null && lyricParams.lyric != null) {
                        if (mCurrentAccompanyRecordMode == 1) {
                            NewLyricInfo lyric = lyricParams.buildSelectedPartSentences();
                            if (lyric != null) {
                                sentences = lyric.getSentences();
                            }
                        } else {
                            sentences = lyricParams.lyric.getSentences();
                        }
                    }
                }
                if (sentences != null && sentences.size() > lyricIndex) {
                    recordStartTimeMillis = mRecordResumedAccompanyTotalTimeMillis = sentences.get(lyricIndex).getStartTime();
                } else {
                    mRecordResumedAccompanyTotalTimeMillis = mLastPausedAccompanyTotalTimeMillis;
                }
                // In AI mode the sung marker moves to the resumed line and the next bubble waits
                // for that position.
                if (isChorusByAI()) {
                    mView.onReceivedResetLyricSingedIndex(lyricIndex);
                    mHintAiIdentityProgress = mRecordResumedAccompanyTotalTimeMillis;
                }
            } else {
                // Video takes always resume at the pause position and carry no lyric index.
                mRecordResumedAccompanyTotalTimeMillis = mLastPausedAccompanyTotalTimeMillis;
                if (isChorusByAI() && !isHintAiIdentifyShowFirst) {
                    mHintAiIdentityProgress = mRecordResumedAccompanyTotalTimeMillis;
                }
                lyricIndex = -1;
            }
            // 伴奏从恢复录制位置提前 5 秒开始播放
            mPlayResumedAccompanyTotalTimeMillis = Math.max(0, mRecordResumedAccompanyTotalTimeMillis - 5000);
            // recordStartTimeMillis stays -1 unless a lyric line was chosen. Playback starts 5 s
            // earlier, clamped at 0: a line at 42000 plays from 37000, one at 3000 from 0.
            mModel.recordResume(mPlayResumedAccompanyTotalTimeMillis, recordStartTimeMillis, lyricIndex);
            BehaviorManager.ins().singleEvent("feedRecordResume");
        }
    }

    @Override
    public void pauseOrResumeRecord(int lyricIndex) {
        if (!hasFlag(16)) {
            return;
        }
        // Paused means resume; otherwise the take is paused manually.
        if (hasFlag(262144)) {
            resumeRecord(lyricIndex);
        } else {
            pauseRecord(true);
        }
    }

    @Override
    public void pauseRecord(boolean manually) {
        if (hasFlag(16) && hasFlag(1048576)) {
            // A second pause is ignored.
            if (!hasFlag(262144) || hasFlag(524288)) {
                mModel.recordPause();
            }
            // Only user-initiated pauses send the pause event.
            if (manually) {
                BehaviorManager.ins().singleEvent("feedPause");
            }
        }
    }

    @Override
    public void stopRecord(boolean rerecord) {
        // Not while resources are missing, initialising or finished.
        if (hasFlag(7) && !hasFlag(8) && !hasFlag(32)) {
            // A finish needs more than 5000 ms recorded, while a rerecord is always allowed. For
            // example, finishing at 4200 ms shows the too-short toast, and so does any call during
            // a countdown. When nothing is recording the call does nothing.
            if (!hasFlag(512) && (!hasFlag(16) || rerecord || mRecordedDuration > 5000L)) {
                if (hasFlag(16)) {
                    int stopType;
                    if (!rerecord) {
                        // A chorus finish needs at least one line sung by either role.
                        if (mSwitchCharacter == 1 && mCurrentSourceSingLineCount + mCurrentDestinationSingLineCount < 1) {
                            mView.onReceivedToastNotify(mView.onProvideViewInstance()
                                    .getString(R.string.mood_chorus_sing_lyric_is_not_enough, Integer.valueOf(1)));
                            return;
                        }
                        stopType = 0;
                    } else {
                        stopType = 6;
                    }
                    // Code 0 finishes and 6 rerecords. A dialogue is built only when finishing.
                    mModel.recordStop(stopType, !rerecord);
                    // Pending low-volume, AI bubble and guide hints are cancelled so none appear
                    // after the stop.
                    mModel.requestCancelDelayedTask(mDismissLowVolumeHintRunnable);
                    mModel.requestCancelDelayedTask(mDismissChorusAiIdentifyBubbleRunnable);
                    mModel.requestCancelDelayedTask(mShowChorusAiIdentifyBubbleRunnable);
                    mView.onReceivedDismissLowVolumeHintInstructions(false);
                    removeGuideSingHintDelayTask(false);
                    mView.onReceivedDismissGuideSingHintInstructions(false);
                }
            } else {
                mView.onReceivedToastNotify(R.string.mood_record_too_short_hint);
            }
        }
    }

    private boolean isChorusByAI() {
        return mSwitchCharacter == 1 && mChorusLyricSelectType == 0;
    }

    private boolean isChorusByHand() {
        return mSwitchCharacter == 1 && mChorusLyricSelectType == 1;
    }

    /**
     * 故事模式内部录音动作封装
     **/
    private void innerStartRecord(boolean objectSource, ChorusCharacterModule module, boolean IdentificationVoice) {
        // objectSource is true only for fresh takes and selects the face-track confirmation.
        final boolean selectLyrics = objectSource;

        isHintAiIdentifyShowFirst=true;

        // Per-take markers return to -1, and 196608 (65536 | 131072) clears both auto-supplement
        // bits.
        mPlayResumedAccompanyTotalTimeMillis = -1;
        mRecordResumedAccompanyTotalTimeMillis = -1;
        mLastPausedAccompanyTotalTimeMillis = -1;
        mLastLyricSentenceEndTimeMillis = -1;
        mHintAiIdentityProgress = -1;
        removeFlag(196608);

        // 伴奏/歌词参数信息加载
        SongsMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();

        String originalSingFilePath = accompanyParams.originalSingFile == null ? "" : accompanyParams.originalSingFile.getAbsolutePath();

        MoodScriptDetailEntity script = accompanyParams.script;
        MoodMusicEntity music = accompanyParams.music;

        // Whole-song mode starts playback from the beginning.
        if (mCurrentAccompanyRecordMode == 0) {

            final Runnable requestRecord = () -> {


                // In audio mode with music, the last lyric end becomes the auto-supplement
                // trigger. Its hint is enabled when at least 5 s of music follow; for example,
                // 200000 minus 190000 leaves 10000.
                if (!hasFlag(4096) && music != null) {
                    mLastLyricSentenceEndTimeMillis = lyricParams.lyricLastSentenceEndTimeMillis;

                    if (music.getDuration() - lyricParams.lyricLastSentenceEndTimeMillis >= 5000) {

                        addFlag(131072);
                    }
                }


                // The AI bubble is first due at the first lyric line.
                if (isChorusByAI() && lyricParams.lyric != null) {
                    ArrayList<NewLrcSentence> lyricSentences = lyricParams.lyric.getSentences();

                    if (lyricSentences.size() > 0) {
                        final NewLrcSentence sentence = lyricSentences.get(0);
                        mHintAiIdentityProgress = sentence.getStartTime();
                    }
                }


                // Bit 8 and the new timestamp must be set before init, so the engine callbacks for
                // this session pass their checks.
                addFlag(8);
                currentRecordTimestamp = System.currentTimeMillis();

                mModel.initRecordModule(mView.onProvideViewInstance(), BaseUserConfig.ins().getGender() == 1, currentRecordTimestamp, mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile(), script, music, originalSingFilePath, TextUtils.isEmpty(accompanyParams.midiPath) ? null : new File(accompanyParams.midiPath), 0, 0, 0, 0, 0, 0, lyricParams.lyric, false, hasFlag(4096), IdentificationVoice, module);

                // Reports the sing count and the accompany use for this start.
                RecordController.getInstance().updateAccompanySingTimes(accompanyParams.accompany.getBeatId(), "feedCherrySing", null);

                AppStatusConfig config = BaseApplication.getAppStatusConfig();
                if (config != null) {
                    new AccompanyDownloadData()
                    .uploadAccompanyStartDownload(mView.onProvideViewInstance(),
                                                  accompanyParams.accompany.getBeatId(),
                                                  "use",
                                                  "feed",
                                                  config.getCurrentMoodAccompanySource());
                }
            };

            if (selectLyrics) {


                // In video mode without face tracking the user confirms first, and declining
                // resets.
                if (hasFlag(4096) && !hasFlag(32768)) {



                    mView.
                    onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable,
                                                200,
                                                R.string.video_open_face_track_failed,
                                                R.string.yes,
                                                R.string.no,
                                                requestRecord::run,
                                                () -> resetRecordStatus(true));
                } else {
                    requestRecord.run();
                }
            } else {


                requestRecord.run();
            }
        } else {

            // Part mode records only the selected lines and fails with a toast if none can be
            // built.
            NewLyricInfo newLyric = lyricParams.buildSelectedPartSentences();
            List<NewLrcSentence> sentences = newLyric == null ? null : newLyric.getSentences();

            if (sentences == null || sentences.size() == 0) {

                mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);

                resetRecordStatus(false);
                return;
            }
            final NewLrcSentence fistSentence = sentences.get(0);
            final NewLrcSentence lastSentence = sentences.get(sentences.size() - 1);
            final int fistLyricTime = fistSentence == null ? 0 : fistSentence.getStartTime();
            // The source window runs from 1000 ms before the first line, clamped at 0, to 3000 ms
            // after the last line ends.
            final int sourceStartTime = Math.max(0, fistLyricTime - 1000);
            final int sourceEndTime = lastSentence == null ? 0 : lastSentence.getEndTime() + 3000;

            // At least 5000 ms must remain after removing the 3000 ms tail. For example, lines
            // from 20000 to 26000 give 19000 to 29000, which is 7000; lines ending at 23000 give
            // only 4000.
            if (sourceEndTime <= 0 || sourceEndTime - sourceStartTime - 3000 < 5000) {

                mView.onReceivedToastNotify(R.string.mood_record_accompany_lyric_duration_not_enough);

                // 强制重置状态启变量值
                resetRecordStatus(false);
            } else {
                final Runnable requestRecord = () -> {
                    // playEndTimeMillis is 5000 before the start, clamped at 0, and is passed
                    // first among the timing values.
                    int playStartTimeMillis = sourceStartTime;
                    int playEndTimeMillis = Math.max(0, playStartTimeMillis - 5000);

                    if (isChorusByAI() && sentences.size() > 0) {
                        final NewLrcSentence sentence = sentences.get(0);
                        mHintAiIdentityProgress = sentence.getStartTime();
                    }

                    addFlag(8);
                    currentRecordTimestamp = System.currentTimeMillis();

                    // The lyric offset is the first line's start minus the play start. It is
                    // usually 1000, or less when the start was clamped at 0.
                    mModel.initRecordModule(mView.onProvideViewInstance(), BaseUserConfig.ins().getGender() == 1, currentRecordTimestamp, mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile(), script, music, originalSingFilePath, TextUtils.isEmpty(accompanyParams.midiPath) ? null : new File(accompanyParams.midiPath),
                                            playEndTimeMillis, sourceEndTime,
                                            playStartTimeMillis,
                                            sourceEndTime,
                                            0,
                                            fistLyricTime - playStartTimeMillis,
                                            newLyric, false, hasFlag(4096), IdentificationVoice, module);

                    // The scenario id is reported only if the user did not change the indices by
                    // hand.
                    RecordController.getInstance().updateAccompanySingTimes(accompanyParams.accompany.getBeatId(), "feedCherrySing", null, lyricParams.isIndexOperated() ? null : String.valueOf(lyricParams.officialScenarioId));

                    AppStatusConfig config = BaseApplication.getAppStatusConfig();
                    if (config != null) {
                        new AccompanyDownloadData()
                        .uploadAccompanyStartDownload(mView.onProvideViewInstance(),
                                                      accompanyParams.accompany.getBeatId(),
                                                      "use",
                                                      "feed",
                                                      config.getCurrentMoodAccompanySource());
                    }
                };

                if (selectLyrics) {


                    if (hasFlag(4096) && !hasFlag(32768)) {

                        // Here the face-track confirmation is cancelable, unlike the whole-song
                        // one.
                        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable,
                                                          200,
                                                          R.string.video_open_face_track_failed,
                                                          R.string.yes,
                                                          R.string.no,
                                                          requestRecord::run,
                                                          () -> resetRecordStatus(true));
                    } else {
                        requestRecord.run();
                    }
                } else {
                    requestRecord.run();
                }
            }
        }

    }

    /**
     * 重录音控制
     **/
    @Override
    public void rerecord() {

        // Ignored after a finish.
        if (hasFlag(32)) {
            return;
        }


        // Pending hints are dismissed before the confirmation appears.
        mModel.requestCancelDelayedTask(mDismissAutoSupplementHintRunnable);
        mView.onReceivedDismissAutoSupplementHintInstructions(false);
        removeHeadsetHintDelayTask(true);


        // 重录音执行预备：如果正在录制中则需要停止
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable,
                                          200,
                                          R.string.mood_record_rerecord_hint,
                                          R.string.confirm,
                                          R.string.cancel,
                                          () -> {
                                              // During a countdown the session is cancelled and
                                              // restarted directly. While recording,
                                              // stopRecord(true) stops with code 6, and
                                              // onRecordStopped restarts.
                                              if (hasFlag(512)) {
                                                  removeFlag(512);
                                                  mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
                                                  mModel.releaseRecordModule();
                                                  currentRecordTimestamp = 0;
                                                  startRecord(true, false);
                                              } else if (hasFlag(16)) {
                                                  stopRecord(true);
                                              }

                                              BehaviorManager.ins().rerecordMoodRecord(mRecordedDuration/1000L);
                                          },
                                          null);
    }

    /**
     * 音量控制
     **/
    @Override
    public void controlVolume() {
        // Only while recording and not finished.
        if (hasFlag(16) && !hasFlag(32)) {
            mModel.requestCancelDelayedTask(mDismissAutoSupplementHintRunnable);
            mView.onReceivedDismissAutoSupplementHintInstructions(false);
            removeHeadsetHintDelayTask(true);

            MoodRecordAudioConsole console = recordingAudioConsole;
            HeadsetStatusBroadcastReceiver receiver = getHeadsetStatusBroadcastReceiver();
            if (console != null && receiver != null) {
                SongsMoodRecordAccompanyInformationParams params = mModel.provideAccompanyParams();

                console.originalSing();
                // The other-music volume control appears only when the accompany parameters show
                // original singing.
                boolean showOtherMusicVolume = params != null && params.showOriginalSing;


                // Dialog changes are persisted. Volumes are always saved, loopback only when
                // changed by hand, and reverberation strength only on an immediate change.
                mView.onReceivedOpenReverberationDialogInstructions(showOtherMusicVolume,
                                                                    true,
                                                                    console,
                                                                    receiver,
                                                                    new MoodReverberationDialog.MooReverberationDialogListener() {
                                                                        @Override
                                                                        public int provideReverberationCustomStrength(MoodRecordReverberationType type) {
                                                                            XMLSPHelperExtend instance = HelperUtils.getHelperAppInstance();
                                                                            return instance.getMoodRecordReverberationStrength(type.engineId, type.defaultStrengthValue);
                                                                        }

                                                                        @Override
                                                                        public void onReverberationStrength(int engineId, int strength, boolean immediate) {
                                                                            if (immediate) {
                                                                                XMLSPHelperExtend instance = HelperUtils.getHelperAppInstance();
                                                                                instance.setMoodRecordReverberationStrength(engineId, strength);
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onMusicVolumeSelected(int volume) {
                                                                            writeMoodRecordAccompanyVolume(volume);
                                                                        }

                                                                        @Override
                                                                        public void onVoiceVolumeSelected(int volume) {
                                                                            writeMoodRecordVoiceVolume(volume);
                                                                        }

                                                                        @Override
                                                                        public void onLoopbackStatusUpdated(boolean loopbackOpen, boolean manually) {
                                                                            if (manually) {
                                                                                writeUserOperateLoopbackOn(loopbackOpen);
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void openVipPanel() {
                                                                            onOpenVipPanel();
                                                                        }
                                                                    });


                // Also warns once per session when the system media volume is at or below 20%.
                showSystemVolumeTooLowToast();
            }
        }
    }

    @Override
    public void switchOriginalSing() {
        // Only while recording and not finished.
        if (!(hasFlag(16) && !hasFlag(32))){
            return;
        }
        removeGuideSingHintDelayTask(true);
        MoodRecordAudioConsole audioConsole = recordingAudioConsole;
        if (audioConsole == null){
            return;
        }
        MoodRecordAudioConsole.OriginalSingModule originalSingModule = audioConsole.originalSing();
        // Smart mode closes straight away, without the file or headset checks below.
        if(originalSingModule.getOriginalStatus() == 2) {
            originalSingModule.closeOriginalSing();
            mView.onReceivedOriginalSingStatusChanged(true, 0);
            BehaviorManager.ins().singleEvent("closeGuide");
            return;
        }
        // Opening requires an original file and a connected headset.
        SongsMoodRecordAccompanyInformationParams params = mModel.provideAccompanyParams();
        if (params == null || params.originalSingFile== null){
            mView.onReceivedToastNotify(R.string.original_none);
            return;
        }
        if (!getHeadsetStatusBroadcastReceiver().isHeadsetConnected()) {
            mView.onReceivedToastNotify(R.string.original_none_headset_hint);
            return;
        }
        // Unsupported playback deletes the original file and marks original singing unavailable.
        if (!originalSingModule.supportOriginalSing()) {
            mView.onReceivedToastNotify(R.string.original_unknown_error);
            params.originalSingFile.delete();
            mView.onReceivedOriginalSingStatusChanged(false, 0);
            return;
        }
        int status = originalSingModule.getOriginalStatus();
        switch (status){
            // The status cycles 0 to 1 to 2 to 0. Opening resets pitch to the default level first.
            case 0: {
                    // 打开原声
                    audioConsole.tune().setPitchLevel(audioConsole.tune().providePitchDefaultLevel());
                    originalSingModule.openOriginalSing();
                    mView.onReceivedOriginalSingStatusChanged(true, 1);
                    BehaviorManager.ins().singleEvent("usedGuide");
                    break;
                }
            case 1: {
                //开启智能引导
                originalSingModule.openOriginalSmartMode();
                mView.onReceivedOriginalSingStatusChanged(true, 2);
                // The first smart-mode use on this screen increments a stored counter, and the
                // bubble appears only if that counter allows it.
                if(!hasFlag(8388608)) {
                    addFlag(8388608);
                    HelperUtils.getHelperAppInstance().addOpenOriginalSmartModeCount();
                    if (HelperUtils.getHelperAppInstance().canShowOriginalSmartModeBubble()) {
                        mView.onReceivedShowSmartGuideSingHintInstructions();
                    }
                }
                BehaviorManager.ins().singleEvent("usedIntelligentGuide");
                break;
            }
            case 2: {
                originalSingModule.closeOriginalSing();
                mView.onReceivedOriginalSingStatusChanged(true, 0);
                BehaviorManager.ins().singleEvent("closeGuide");
                break;
            }
        }
    }

    @Override
    public void showHeadsetHint() {
        // While a hint is pending nothing happens; the hint hides after 3 s.
        if (mDismissHeadsetHintRunnable == null) {
            ((SongsMoodRecordContract.IView)mView).onReceivedShowHeadsetHint();
            mDismissHeadsetHintRunnable = new Runnable() {

                @Override
                public void run() {
                    if (mDismissHeadsetHintRunnable == this) {
                        mDismissHeadsetHintRunnable = null;
                    }
                    ((SongsMoodRecordContract.IView)mView).onReceivedDismissHeadsetHint();
                }
            };
            mModel.requestRunDelayedTask(mDismissHeadsetHintRunnable, 3000);
        }
    }

    @Override
    public void dismissHeadsetHint() {
        removeHeadsetHintDelayTask(true);
    }

    @Override
    public void switchCharacter(int character) {
        // The view is updated with the role and the current lyric select type.
        mSwitchCharacter = character;
        // 切换模式
        ((SongsMoodRecordContract.IView)mView).onReceivedCharacterChanged(mSwitchCharacter);
        ((SongsMoodRecordContract.IView)mView).onReceivedChangeChorusLyricSelectType(mSwitchCharacter, mChorusLyricSelectType);
    }

    @Override
    public void switchAIIdentifyLyric() {
        // Selects AI identification for chorus lines.
        mChorusLyricSelectType = 0;
        ((SongsMoodRecordContract.IView)mView).onReceivedChangeChorusLyricSelectType(mSwitchCharacter, mChorusLyricSelectType);

    }


    @Override
    public void showChorusHint() {
        ((SongsMoodRecordContract.IView)mView).onReceivedShowMoodChorusHintDialog();
    }

    @Override
    public void switchManualSelectLyric() {
        mChorusLyricSelectType = 1;
        ((SongsMoodRecordContract.IView)mView).onReceivedChangeChorusLyricSelectType(mSwitchCharacter, mChorusLyricSelectType);
        // The manual-selection hint popup appears only until it has been recorded as shown.
        if (!readSongsMoodRecordSelectLyricHint()) {
            ((SongsMoodRecordContract.IView)mView).onReceivedShowSelectLyricHintPopup();
            writeSongsMoodRecordSelectLyricHint();
        }
    }

    @Override
    public void updateChorusSelectLyricArrays(SparseIntArray array) {
        // Selections are kept only in manual chorus mode; otherwise they are cleared so
        // startRecord ignores them.
        if (mSwitchCharacter == 1 && mChorusLyricSelectType == 1) {
            mLyricPartRowsSelectRecord = array;
        } else {
            mLyricPartRowsSelectRecord = null;
        }
    }

    @Override
    public void openFeedbackDialog() {
        // 先关闭当前可能在显示的对话框
        DialogHint.hideOwnDialog(mView.onProvideViewInstance());

        // Any own dialog is closed first. A take pauses unless
        // TuneParametersModule.hasTuneEnable() is true.
        if (hasFlag(16)) {
            if (!TuneParametersModule.hasTuneEnable()) {
                pauseRecord(false);
            }
        }

        BeatFeedbackParameter parameter = getBeatFeedbackParameter();
        DialogHint.make(RecordFeedbackDialogFragment.newInstance(mView.onProvideViewInstance(), parameter)).show();
    }

    @Override
    public void switchMoodChorusCharacter(int character) {
        ((SongsMoodRecordContract.IView)mView).onReceivedChangeSelfOrChorusSing(character);
    }

    /**
     * Every bit of the mask must be set. For example, hasFlag(7) is false when mFlags is 3.
     */
    private boolean hasFlag(int flag) {
        return (mFlags & flag) == flag;
    }

    private void addFlag(int flag) {
        mFlags = mFlags | flag;
    }

    private void removeFlag(int flag) {
        mFlags = mFlags & (~ flag);
    }

    /**
     * Both buttons act through the view: redownload runs the retry action, quit finishes.
     */
    private void showResourceDownloadFailedDialog(final Runnable runnable) {
        ((SongsMoodRecordContract.IView)mView).onReceivedResourceDownloadProgressUpdated(0F);
        ((SongsMoodRecordContract.IView)mView).onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 300, R.string.mood_record_resource_download_failed, R.string.mood_record_redownload, R.string.mood_record_quit, new HintAction() {
            @Override
            public void onAction() {
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, new HintAction() {
            @Override
            public void onAction() {
                ((SongsMoodRecordContract.IView)mView).onReceivedFinishInstructions();
            }
        });
    }

    private void initBaseInfo(int loadKey, String accompanyAppTitle, AccompanyUploadUserEntity mAccompanyUploadUserEntity) {
        // The display name is converted from the id and title. The name log is sent only when
        // BaseUserConfig.isLogin(22455800) is true.
        String singerOrSongName = AccompanyConfig.getConvertAccompanyOrSingerName(loadKey, accompanyAppTitle);

        if(BaseUserConfig.ins().isLogin(22455800)) {
            Map<String, Object> params = new HashMap<>();
            params.put("step", 11);
            params.put("songName", TextUtils.isEmpty(accompanyAppTitle) ? "" : accompanyAppTitle);
            params.put("convertedSongName", TextUtils.isEmpty(singerOrSongName) ? "" : singerOrSongName);

            LogApi.ins().report("Lyric", params);
        }

        // Mute recording is offered only for negative ids.
        boolean supportMuteRecord = loadKey < 0;
        SongsAccompanyBaseEntity entity = new SongsAccompanyBaseEntity(loadKey, singerOrSongName);
        ((SongsMoodRecordContract.IModel)mModel).initBaseParams(entity);
        ((SongsMoodRecordContract.IModel)mModel).config(true, 15, 100);
        AccompanyUtils.AccompanyAudioType audioType = null;
        // Positive ids get the current audio type and a fresh subscription for automatic type
        // changes, replacing any earlier one.
        if (loadKey > 0) {
            audioType = AccompanyUtils.getAccompanyAudioType();
            if (mAccompanyAudioTypeSubscription != null) {
                Subscription subscription = mAccompanyAudioTypeSubscription;
                mAccompanyAudioTypeSubscription = null;
                subscription.unsubscribe();
            }

            mAccompanyAudioTypeSubscription = AccompanyUtils.subscribeAudioTypeChanged(new AccompanyUtils.AudioTypeChangedSubscriber() {
                @Override
                public void onAudioTypeAutoChangedByVip(AccompanyUtils.AccompanyAudioType type) {
                    ((SongsMoodRecordContract.IView)mView).onReceivedAudioTypeChanged(type);
                }
            });
        }

        ((SongsMoodRecordContract.IView)mView).onReceivedAccompanyBaseInformation(singerOrSongName, supportMuteRecord, mAccompanyUploadUserEntity, audioType);
        // Sets bit 1 and, if the other two parts are already done, reports that resources are
        // ready.
        addFlag(1);
        if (hasFlag(7)) {
            notifyResourceDownloadSucceed();
        }
        registerHeadsetStatus();

        // In part mode a positive scenario id is reported to the server as viewed.
        SongsMoodRecordDataTransform.DataTransformHolder holder = mModel.provideInitialData();
        if (holder != null && holder.isPartMode) {
            SongsMoodRecordPartInfo info = holder.partInfo;
            if (info != null) {
                int scenarioId = info.getSongPartScenarioId();
                if (scenarioId > 0) {
                    mModel.notifyServerScriptViewed(mView.onProvideViewInstance(), scenarioId);
                }
            }
        }

    }

    /**
     * Builds a report with the id, URL, path, both MD5 values, and whether the file exists and its
     * size. A null exception is sent as step 1.
     */
    private void report(Exception e, AccompanyInfo info, SongsMoodRecordLyricParams params, String md5, String filePath) {
        Map<String, Object> map = new HashMap<>();
        String kscUrl = info.getKscUrl();
        map.put("id", info.getBeatId());
        map.put("url", TextUtils.isEmpty(kscUrl) ? "" : kscUrl);
        map.put("path", TextUtils.isEmpty(filePath) ? "" : filePath);
        map.put("md5Input", params == null || params.lyricFileMd5 == null ? "" : params.lyricFileMd5);
        map.put("md5", TextUtils.isEmpty(md5) ? "" : md5);
        int exist = 0;
        long length = 0L;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File f = new File(filePath);
                exist = SDCardUtils.isFileExist(f) ? 1 : 0;
                length = f.length();
            } catch (Exception eInner) {
                LogApi.ins().report(eInner, "Lyric");
            }
        }
        map.put("exist", exist);
        map.put("size", length);

        if (e == null) {
            map.put("step", 1);
            LogApi.ins().report("Lyric", map);
        } else {
            LogApi.ins().report(e, "Lyric", map);
        }
    }

    private void initLyric(final AccompanyInfo accompany, final File lyricFile) {
        // Bit 2048 marks a parse in progress. The MD5 and parsing run on a background task, and
        // the results are applied on the UI thread.
        addFlag(2048);
        final boolean isImport = accompany.isUnknownImport() || accompany.isPartyImport();
        final SongsMoodRecordLyricParams preLyricParams = mModel.provideLyricParams();
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int errorCode, Object[] result) {
                // A missing file gives an empty MD5, which never matches.
                String md5 = lyricFile != null && lyricFile.exists()? new HashUtils().md5File(lyricFile): "";
                // An unchanged file keeps the previous lyric parameters. Only the engine
                // subscription is renewed and bit 2 set.
                if (preLyricParams != null && !TextUtils.isEmpty(md5) && TextUtils.equals(md5, preLyricParams.lyricFileMd5)) {
                    ((SongsMoodRecordContract.IView)mView).onPostToUi(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecordEngineSubscription != null) {
                                Subscription s = mRecordEngineSubscription;
                                mRecordEngineSubscription = null;
                                s.unsubscribe();
                            }
                            mRecordEngineSubscription = ((SongsMoodRecordContract.IModel)mModel).subscribeRecordEngine(mRecordEngineSubscriber);
                            ((SongsMoodRecordContract.IView)mView).onReceivedAccompanyLyricInformationNoNeedUpdate();

                            addFlag(2);
                            removeFlag(2048);
                            if (hasFlag(7)) {
                                notifyResourceDownloadSucceed();
                            }
                        }
                    });
                } else {
                    // 歌词文件 解析
                    NewLyricInfo info = null;
                    int offsetAdd = 0;
                    if(lyricFile != null && lyricFile.exists()){
                        boolean exception = false;
                        try {
                            // A timed lyric spanning at least 5000 ms gets an offset of the lyric
                            // offset minus 5000, clamped at 0 below. For example, 8000 gives 3000
                            // and 2000 gives 0.
                            info = NewLyricParse.getInstance().parse(lyricFile.getAbsolutePath());

                            if (info != null && !info.isTextLyric()) {
                                List<NewLrcSentence> sentences = info.getSentences();
                                if (sentences != null && sentences.get(sentences.size() - 1).getEndTime() - sentences.get(0).getStartTime() >= 5000) {
                                    offsetAdd = info.getOffset() - 5000;
                                }
                            }
                        } catch (Exception ex) {
                            offsetAdd = 0;
                            // Parse errors are reported only when the login check passes. A parse
                            // that returns null without an error is reported regardless.
                            exception = BaseUserConfig.ins().isLogin(22455800);
                            if (exception) {
                                report(ex, accompany, preLyricParams, md5, lyricFile.getAbsolutePath());
                            }
                        } finally {
                            if (info == null && !exception) {
                                report(null, accompany, preLyricParams, md5, lyricFile.getAbsolutePath());
                            }
                        }
                    } else {
                        if(BaseUserConfig.ins().isLogin(22455800)){
                            report(null, accompany, preLyricParams, md5, lyricFile != null? lyricFile.getAbsolutePath(): null);
                        }
                    }

                    if (offsetAdd < 0) {
                        offsetAdd = 0;
                    }
                    SongsMoodRecordDataTransform.DataTransformHolder holder = mModel.provideInitialData();
                    final SongsMoodRecordLyricParams params = new SongsMoodRecordLyricParams(md5, info, offsetAdd,
                            holder != null? holder.partInfo: null);
                    // Default part indices are set and used before any user selection.
                    params.setDefaultSelectPartIndex();
                    params.useDefaultSelectPartIndex();

                    final NewLyricInfo lyricInfo;
                    final List<NewLrcSentence> allSentences = info == null ? null : info.getSentences();
                    final boolean isPart;
                    final boolean partIsNotExistWhenPartMode;

                    // Part mode uses the selection only when the scenario id is non-zero and its
                    // time exists. Otherwise it falls back to the whole lyric and shows a toast.
                    if (holder != null && holder.isPartMode) {
                        if (params.officialScenarioId != 0 && params.isPartTimeExist()) {
                            isPart = true;
                            lyricInfo = params.buildSelectedPartSentences();
                            partIsNotExistWhenPartMode = false;
                        } else {
                            // 副歌编辑功能出不来，此时，将歌词强制为整曲歌词
                            lyricInfo = params.lyric;
                            isPart = false;
                            partIsNotExistWhenPartMode = true;
                        }
                    } else {
                        isPart = false;
                        lyricInfo = params.lyric;
                        partIsNotExistWhenPartMode = false;
                    }

                    ((SongsMoodRecordContract.IView)mView).onPostToUi(new Runnable() {
                        @Override
                        public void run() {
                            // 录制模式
                            if (isPart) {
                                // The record mode is set before the model gets the params and
                                // before the view shows the lyric.
                                mCurrentAccompanyRecordMode = 1;
                            } else {
                                mCurrentAccompanyRecordMode = 0;
                            }
                            ((SongsMoodRecordContract.IModel)mModel).initLyricParams(params);
                            if (mRecordEngineSubscription != null) {
                                Subscription s = mRecordEngineSubscription;
                                mRecordEngineSubscription = null;
                                s.unsubscribe();
                            }
                            // The engine subscription is created here, so record-engine callbacks
                            // reach this presenter only once a lyric has been initialised.
                            mRecordEngineSubscription = ((SongsMoodRecordContract.IModel)mModel).subscribeRecordEngine(mRecordEngineSubscriber);
                            ((SongsMoodRecordContract.IView)mView).onReceivedAccompanyLyricInformation(lyricInfo, params.getSelectPartStartIndex(), params.getSelectPartEndIndex(), BaseUserConfig.ins().getUserPortrait(), isImport, hasFlag(1024));


                            // With default part selection, a lyric of at least 5000 ms shows the
                            // part hint for 3 s.
                            if (hasFlag(1024)) {
                                if (allSentences != null && allSentences.size() > 0){
                                    // 算出是否需要 展现部分歌词的文案提示
                                    if(allSentences.get(allSentences.size() - 1).getEndTime() - allSentences.get(0).getStartTime() >= 5000){
                                        ((SongsMoodRecordContract.IModel)mModel).requestCancelDelayedTask(mDismissPartLyricHintRunnable);
                                        ((SongsMoodRecordContract.IView)mView).onReceivedShowPartLyricInstructions();
                                        ((SongsMoodRecordContract.IModel)mModel).requestRunDelayedTask(mDismissPartLyricHintRunnable, 3000);
                                    }
                                }
                            }

                            ((SongsMoodRecordContract.IView)mView).onReceivedShowChorusSoloMode(isShowChorusSoloSwitchView(accompany.getBeatId()));

                            if (partIsNotExistWhenPartMode) {
                                ((SongsMoodRecordContract.IView)mView).onReceivedToastNotify(R.string.songs_mood_record_part_is_not_exist);
                            }

                            // Bit 2 is set and 2048 cleared; the last of the three parts to finish
                            // reports resources ready.
                            addFlag(2);
                            removeFlag(2048);
                            if (hasFlag(7)) {
                                notifyResourceDownloadSucceed();
                            }
                        }
                    });
                }
            }
        }).postToBackground();

    }

    private void initAccompany(final AccompanyInfo accompany) {
        // Builds the script, the music and the file paths off the UI thread.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int priority, Object... args) {
                accompany.getBeatId();
                MoodScriptDetailEntity script = generateAccompanyRecordScript(accompany);
                // Scoring is off for unknown imports and a cappella accompanies.
                boolean canScore = !accompany.isUnknownImport() && !accompany.isAccapella();
                MoodMusicEntity music = generateAccompanyRecordMusic(accompany);
                String lyricPath = accompany.getLocOriginalAudio();
                String bklPath = accompany.getLocKsc();
                String smrPath = accompany.getLocMidi();
                File audioFile = null;
                // The local original-audio path, when non-empty, becomes audioFile.
                if (lyricPath != null && lyricPath.length() > 0) {
                    audioFile = new File(lyricPath);
                }
                final SongsMoodRecordAccompanyInformationParams accompanyParams = new SongsMoodRecordAccompanyInformationParams(accompany, script, music, bklPath, smrPath, audioFile, canScore);
                mView.onPostToUi(new Runnable() {
                    @Override
                    public void run() {
                        mModel.initAccompanyParams(accompanyParams);
                        // Sets bit 4 and reports readiness if this was the last of the three
                        // parts.
                        addFlag(4);
                        if (hasFlag(7)) {
                            notifyResourceDownloadSucceed();
                        }
                    }
                });
            }
        }).postToBackground();
    }

    private void notifyResourceDownloadSucceed() {
        mView.onReceivedResourceDownloadSucceed();
        SongsMoodRecordDataTransform.DataTransformHolder holder = mModel.provideInitialData();
        VideoSameStyleEntity videoStyleEntity = holder == null ? null : holder.videoSameStyle;
        // Same-style data opens video mode with face tracking once resources are ready.
        if (videoStyleEntity != null) {
            mVideoSameStyle = videoStyleEntity;
            openVideoRecord(true);
        }
    }

    private boolean isShowChorusSoloSwitchView(int beatId) {
        // 分成唱
        boolean showIcon = beatId > 0;
        // Hidden for non-positive beat ids or without a lyric whose last sentence ends after 0.
        if (!showIcon) {
            return false;
        }
        // 歌词
        SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
        return !(lyricParams == null || lyricParams.lyric == null || lyricParams.lyricLastSentenceEndTimeMillis <= 0);
    }

    private void resetRecordStatus(boolean resetRecordFlag) {
        // Clears the session and every pending hint. The AI hints are cleared only in AI chorus
        // mode.
        currentRecordTimestamp = 0;
        mModel.requestCancelDelayedTask(this.mDismissAutoSupplementHintRunnable);
        this.removeGuideSingHintDelayTask(false);
        mModel.requestCancelDelayedTask(this.mDismissLowVolumeHintRunnable);
        if (isChorusByAI()) {
            mView.onReceivedDismissChorusAiIdentifyBubbleInstructions();
            mView.onReceivedDismissChorusAiIdentifySuccessInstructions();
            mModel.requestCancelDelayedTask(this.mDismissChorusAiIdentifyBubbleRunnable);
            mModel.requestCancelDelayedTask(this.mShowChorusAiIdentifyBubbleRunnable);
            mModel.requestCancelDelayedTask(this.mDismissChorusAiIdentifySuccessRunnable);
        }
        removeHeadsetHintDelayTask(true);
        SongsMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        boolean isAccompanyWithChorus = false;
        AccompanyInfo accompany = null;
        if (accompanyParams != null) {
            accompany = accompanyParams.accompany;
            // Chorus is offered only for non-local accompanies with a non-zero id.
            isAccompanyWithChorus = accompany != null && !accompany.isLocalImport() && accompany.getBeatId() != 0;
        }
        int beatId = accompany != null ? accompany.getBeatId() : 0;
        mView.onReceivedRecordReset(isAccompanyWithChorus, accompany != null ? accompany.getUploadUserEntity() : null, isShowChorusSoloSwitchView(beatId), mSwitchCharacter, mChorusLyricSelectType);
        mView.onReceivedCollectStatusChanged(mModel.provideCollectStatus());
        // Only a full reset sends the entry event again.
        if (resetRecordFlag) {
            this.branchEvent();
        }
    }

    private void jump2MoodEditPage(final OthersMoodRecordStopParams stopParams) {
        // Requires a finished take and no jump in progress (64).
        if (!this.hasFlag(32) || this.hasFlag(64)) {
            return;
        }
        // While the view is stopped, the parameters are kept and bit 128 makes onIViewRestarted
        // retry.
        if (this.hasFlag(256)) {
            this.restartJumpParams = stopParams;
            this.addFlag(128);
            return;
        }
        this.addFlag(64);
        mView.onReceivedDisplayLoadingInstructions();
        final SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int priority, Object... args) {
                OthersMoodRecordPreprocessParams.Builder paramsBuilder = new OthersMoodRecordPreprocessParams.Builder();
                FragmentActivity activity = mView.onProvideViewInstance();
                if (activity != null && !activity.isFinishing()) {
                    int[] arrays = null;
                    // The system volume array is read as maximum, minimum and current; shorter
                    // arrays fill only what they hold.
                    try {
                        arrays = CommonUtils.getSystemVolumeArray(activity.getBaseContext());
                    } catch (Exception e) {
                    }
                    if (arrays != null && arrays.length > 0) {
                        paramsBuilder.streamMaxVolume(arrays[0]);
                        if (arrays.length > 1) {
                            paramsBuilder.streamMinVolume(arrays[1]);
                        }
                        if (arrays.length > 2) {
                            paramsBuilder.streamVolume(arrays[2]);
                        }
                    }
                }
                paramsBuilder.agcGainVolume(AudioDevice.getAgcGain());
                paramsBuilder.deviceName(AudioDevice.getDeviceName());
                MoodImageEntity userProtraitImage = null;
                // The portrait comes from the disk cache, or from a synchronous load when it is
                // missing. Any failure leaves it null.
                try {
                    String userProtraitId = processAvatarUrlSize(BaseUserConfig.ins().getUserPortrait());
                    File file = ImageLoader.ins().getDiskCache().get(userProtraitId);
                    if (file != null && file.exists()) {
                        userProtraitImage = new MoodImageEntity(0, new HashUtils().md5File(file), "", file, true, false, false);
                    } else {
                        ImageLoader.ins().removeMemoryCache(userProtraitId);
                        ImageLoader.ins().loadImageSync(userProtraitId);
                        file = ImageLoader.ins().getDiskCache().get(userProtraitId);
                        userProtraitImage = new MoodImageEntity(0, new HashUtils().md5File(file), "", file, true, false, false);
                    }
                } catch (Error | Exception e) {
                }
                paramsBuilder.userPortraitImage(userProtraitImage);
                ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords = null;
                HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver = SongsMoodRecordPresenter.this.getHeadsetStatusBroadcastReceiver();
                // 2: 有线耳机, 3: 蓝牙耳机, 1: 无耳机
                if (headsetStatusBroadcastReceiver.isWiredHeadsetUsing()) {
                    paramsBuilder.headsetStatus(2);
                } else if (headsetStatusBroadcastReceiver.isBluetoothHeadsetUsing()) {
                    paramsBuilder.headsetStatus(3);
                } else {
                    paramsBuilder.headsetStatus(1);
                }
                paramsBuilder.autoSupplement(hasFlag(65536));
                SongsMoodRecordDataTransform.DataTransformHolder holder = mModel.provideInitialData();
                if (holder != null) {
                    paramsBuilder.sameTopic(holder.sameTopic);
                }
                // 预组装使用
                paramsBuilder.usedPreassemblingEffectIds(mModel.provideRecordedPreassemblingEffectIds());
                // The identification module takes precedence over the chorus module.
                ChorusCharacterModule chorusCharacterModule = stopParams.identifyVoiceCharacterModule == null ? stopParams.chorusCharacterModule : stopParams.identifyVoiceCharacterModule;
                // 自己第一句的歌词索引
                int selfSingLineIndex = -1;
                // 当前开启录制的歌词起始索引
                int start = mCurrentAccompanyRecordMode == 0 ? 0 : lyricParams.getSelectPartStartIndex();
                if (chorusCharacterModule != null) {
                    ArrayList<ChorusCharacterModule.CharacterSwitchedLineEntity> characterSwitchedLineEntities = chorusCharacterModule.generateCharacterSwitchedLineInformation(stopParams.getStartedLineCount());
                    int size = characterSwitchedLineEntities.size();
                    if (size > 0 && lyricParams != null) {
                        int index;
                        lyricCharacterRecords = new ArrayList<>();
                        for (ChorusCharacterModule.CharacterSwitchedLineEntity characterSwitchedLineEntity : characterSwitchedLineEntities) {
                            if (characterSwitchedLineEntity == null) {
                                continue;
                            }
                            // The first line with role 1 or 2 is the user's own first line.
                            if (selfSingLineIndex == -1 && (characterSwitchedLineEntity.character == 1 || characterSwitchedLineEntity.character == 2)) {
                                // 记录自己第一句的索引
                                index = characterSwitchedLineEntity.lineIndex + start;
                                selfSingLineIndex = index;
                            }
                            lyricCharacterRecords.add(new MoodCharacterRecordEntity(characterSwitchedLineEntity.character, characterSwitchedLineEntity.lineIndex + start));
                        }
                    }
                    if (selfSingLineIndex >= 0 && lyricParams != null) {
                        ArrayList<NewLrcSentence> sentences;
                        if (lyricParams.lyric == null) {
                            sentences = null;
                        } else {
                            sentences = lyricParams.lyric.getSentences();
                        }
                        // Own start time equals that line's start minus the voice start; for
                        // example, 45000 minus 2000 gives 43000.
                        if (sentences != null && sentences.size() > selfSingLineIndex) {
                            NewLrcSentence sentence = sentences.get(selfSingLineIndex);
                            // 自己第一句的起始时刻-人声起始时刻
                            long singTime = sentence.getStartTime() - stopParams.voiceStartTimeMillis;
                            paramsBuilder.selfSingStartTime((int) singTime);
                        }
                    }
                }
                paramsBuilder.lyricCharacterRecords(1, lyricCharacterRecords);

                paramsBuilder.selfIgnoredLineCount(0);
                if (lyricParams != null) {
                    paramsBuilder.setLyricStartIndex(start);
                    int[] partInfo = lyricParams.getPartInfo();
                    paramsBuilder.setPartInfo(lyricParams.officialScenarioId, partInfo[0], partInfo[1], partInfo[2]);
                }
                final OthersMoodRecordPreprocessParams preprocessParams = paramsBuilder.build();
                mView.onPostToUi(new Runnable() {
                    @Override
                    public void run() {
                        // If the view stopped during the build, bit 64 is cleared so the retry on
                        // restart can run.
                        if (hasFlag(256)) {
                            restartJumpParams = stopParams;
                            addFlag(128);
                            removeFlag(64);
                        } else {
                            SongsMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
                            AccompanyInfo accompany = accompanyInformationParams.accompany;
                            AccompanyUtils.AccompanyAudioType audioType = accompany.getDownloadingAudioType();
                            openEditMoodPage(accompanyInformationParams.script, audioType, stopParams, preprocessParams);
                        }
                        mView.onReceivedDismissLoadingInstructions();
                    }
                });
            }
        }).postToBackground();
    }

    private void openEditMoodPage(MoodScriptDetailEntity script, AccompanyUtils.AccompanyAudioType audioType, OthersMoodRecordStopParams stopParams, OthersMoodRecordPreprocessParams preprocessParams) {
        MoodMusicEntity music = stopParams.music;
        MoodVideoMaterials video;
        MoodScoreMaterials score;
        MoodDialogueStyle dialogueFont = MoodDialogueStyle.NONE;
        String voiceAlignment;
        int lyricFirstTime;
        ArrayList<NewLrcSentence> sentences = null;
        File recordVideoFile = stopParams.videoOutput;
        if (stopParams.lyric != null && !stopParams.lyric.isTextLyric()) {
            sentences = stopParams.lyric.getSentences();
        }
        VideoRecordEffectParams videoRecordEffectParams = stopParams.videoEffectParams;
        // Video materials need both the video file and the effect parameters. Beauty values are
        // included only with face effects on.
        if (recordVideoFile == null || videoRecordEffectParams == null) {
            video = null;
        } else {
            if (videoRecordEffectParams.isFaceEffectEnabled) {
                video = new MoodVideoMaterials(recordVideoFile.getAbsolutePath(), "", videoRecordEffectParams.complexion, videoRecordEffectParams.faceBeauty, videoRecordEffectParams.eyeEnlarge, videoRecordEffectParams.chin, videoRecordEffectParams.faceLift, videoRecordEffectParams.filterId, preprocessParams.usedPreassemblingEffectIds, true);
            } else {
                video = new MoodVideoMaterials(recordVideoFile.getAbsolutePath(), "", 0, 0, 0, 0, 0, videoRecordEffectParams.filterId, preprocessParams.usedPreassemblingEffectIds, true);
            }
        }
        // Own sung lines come from the chorus module as source lines before the sung count, plus
        // the ignored count.
        if (stopParams.canScore) {
            score = new MoodScoreMaterials(stopParams.getSkills(), stopParams.getTotalPitch(), stopParams.getPitchScorePercent(), stopParams.getStableScorePercent(), stopParams.getBeatScorePercent(), stopParams.getSingedLineCount(), stopParams.chorusCharacterModule == null ? stopParams.getSingedLineCount() : stopParams.chorusCharacterModule.querySourceSingLineCountBeforeLineCount(stopParams.getSingedLineCount(), false) + preprocessParams.selfIgnoredLineCount, stopParams.lyricLineCount);
        } else {
            score = null;
        }
        long leadingSilenceDuration;
        // Whole mode uses NORMAL alignment and the first lyric start.
        if (mCurrentAccompanyRecordMode == 0) {
            voiceAlignment = RoomConfig.SingModeEnum.NORMAL.value;
            lyricFirstTime = -1;
            leadingSilenceDuration = 0;
            if (sentences != null && sentences.size() > 0) {
                lyricFirstTime = sentences.get(0).getStartTime();
            }
        } else {
            // Part mode uses HALF alignment, with the trailing silence after the last line clamped
            // to 0..3000. For example, 10000 + 30000 - 38500 gives 1500.
            voiceAlignment = RoomConfig.SingModeEnum.HALF.value;
            lyricFirstTime = -1;
            leadingSilenceDuration = 0;
            if (sentences != null && sentences.size() > 0) {
                NewLrcSentence lrcSentence = sentences.get(sentences.size() - 1);
                long tailSilence = stopParams.voiceStartTimeMillis + stopParams.duration - lrcSentence.getEndTime();
                leadingSilenceDuration = Math.min(Math.max(0, tailSilence), 3000);
            }
        }
        String editDraftTitle;
        if (music == null) {
            editDraftTitle = script.getTitle();
        } else {
            StringBuilder prefix = new StringBuilder();
            // Imports with a negative id get a prefix on their title.
            if (music.getId() < 0) {
                prefix.append(mView.onProvideViewInstance().getResources().getString(R.string.selected_import));
            }
            prefix.append(music.getName());
            editDraftTitle = AccompanyConfig.getConvertAccompanyOrSingerName(music.getId(), prefix.toString());
        }
        MoodMaterials.Builder builder;
        builder = new MoodMaterials.Builder(script.getId(), script.getTitle(),
                2,
                stopParams.width, stopParams.height,
                music == null, true, voiceAlignment,
                stopParams.voiceStartTimeMillis,
                stopParams.accompanyEndTimeMillis,
                stopParams.voiceStartTimeMillis + stopParams.accompanySkipTimeMillis,
                stopParams.voiceEndTimeMillis,
                0,
                stopParams.voiceStartTimeMillis,
                stopParams.voiceStartTimeMillis + stopParams.duration,
                (int) leadingSilenceDuration,
                stopParams.advanceRecordOffsetTimeMillis,
                -1, -1, stopParams.audioOutput.getAbsolutePath(),
                "",
                -1,
                -1,
                Integer.MIN_VALUE, (music == null || music.getId() == 0) ? 0 : stopParams.frameworkGuessVoiceAlignment, stopParams.pitch, stopParams.duration);
        builder.setMusic(music)
                .setVideo(video)
                .setScore(score)
                .setFont(dialogueFont)
                .setDialogueInitialLocation(0.5f, 0.85f)
                .setDialogues(new ArrayList<>(stopParams.dialogues))
                .setUserPortraitImage(preprocessParams.userProtraitImage)
                .setHeadsetStatus(preprocessParams.headsetStatus)
                .setDeviceName(preprocessParams.deviceName)
                .setScriptExclusiveMusic(null)
                .setScriptExclusiveImage(null)
                .setCoverTitle(editDraftTitle)
                .setLyricAvailableForChorus(sentences != null && sentences.size() > 0, stopParams.isLyricAvailableForChorus)
                .setCoverStyleId(MoodCoverStyle.ONE.getId())
                .setAndroidVolumeMax(preprocessParams.streamMaxVolume)
                .setAndroidVolumeMin(preprocessParams.streamMinVolume)
                .setAndroidVolumeCurrent(preprocessParams.streamVolume)
                .setAcGainVolume(preprocessParams.agcGainVolume)
                .autoSupplement(preprocessParams.autoSupplement)
                .sameTopic(preprocessParams.sameTopic)
                .lyricFirstTime(lyricFirstTime)
                //点歌 音频类型
                .audioType(audioType)
                .lyricCharacterRecords(preprocessParams.publisherCharacter, preprocessParams.lyricCharacterRecords)
                .songsMoodCharacter(mSwitchCharacter)
                .setIsIdentificationVoice(stopParams.identificationVoice)
                .setDeNoiseId(deNoiseId)
                .setBoardSelfSingStartTime(preprocessParams.selfSingStartTime)
                .setSingedLyric(stopParams.singedLyric, preprocessParams.lyricStartIndex)
                .setBranchRootId(branchRootId);
        // Part information is added only in part mode.
        if (mCurrentAccompanyRecordMode != 0) {
            builder.setPartInfo(preprocessParams.officialScenarioId, preprocessParams.startTime, preprocessParams.endTime, preprocessParams.choose);
        }
        MoodMaterials moodMaterials = builder.build();
        moodMaterials.changeSaveToLocal(HelperUtils.getHelperAppInstance().getMoodSave2Local());
        this.onCloseVipPanel();
        // Request code 1 returns here in handleActivityResult.
        MoodEditActivity.openForResult(1, mView.onProvideViewInstance(), moodMaterials, ignorePrivateMoodPublish(), false);
        // Kept so result 123 can rerecord with this take's settings.
        this.preRecordStopParams = stopParams;
        // AI bubble state is reset so nothing shows behind the edit page.
        if (isChorusByAI()) {
            this.mHintAiIdentityProgress = -1;
            this.mHintAiIdentityShowBubbleStartTimeMillis = mHintAiIdentityShowBubblePauseInterval = 0;
            mView.onReceivedDismissChorusAiIdentifyBubbleInstructions();
            mView.onReceivedDismissChorusAiIdentifySuccessInstructions();
            mModel.requestCancelDelayedTask(this.mDismissChorusAiIdentifyBubbleRunnable);
            mModel.requestCancelDelayedTask(this.mShowChorusAiIdentifyBubbleRunnable);
            mModel.requestCancelDelayedTask(this.mDismissChorusAiIdentifySuccessRunnable);
        }
    }

    private MoodScriptDetailEntity generateAccompanyRecordScript(AccompanyInfo accompany) {
        return new MoodScriptDetailEntity(0, accompany.convertAccompanyName(), "", "", "", "");
    }

    @Override
    protected boolean doAccompanyLibraryCheck() {
        return true;
    }

    private MoodMusicEntity generateAccompanyRecordMusic(AccompanyInfo accompanyInfo){
        MoodMusicEntity tmpMusic = null;
        // A null accompany gives null music.
        if(accompanyInfo == null){
            return tmpMusic;
        }
        File localFile = new File(accompanyInfo.getLocAudio());
        String md5 = accompanyInfo.getFileMd5();
        // A missing MD5 is computed from the local audio file.
        if(md5 == null || md5.length() <= 0){
           md5 =  new HashUtils().md5File(localFile);
        }
        tmpMusic = new MoodMusicEntity(accompanyInfo.getBeatId(), "",
                md5,
                accompanyInfo.convertAccompanyName(),
                MoodConfig.getAudioFileDurationMilliseconds(localFile),
                localFile,
                false, false,
                accompanyInfo.getBeatId() < 0,
                accompanyInfo.getPartyRelationImportBeatId(),
                true);
        return tmpMusic;
    }
    /**
     * Cancels the pending task. With immediacy it runs now and hides the hint; otherwise it is
     * only forgotten.
     */
    private void removeGuideSingHintDelayTask(boolean immediacy){
        if(mDismissGuideSingHintRunnable != null){
            mModel.requestCancelDelayedTask(mDismissGuideSingHintRunnable);
            if(immediacy){
                mDismissGuideSingHintRunnable.run();
            }else{
                mDismissGuideSingHintRunnable = null;
            }
        }
    }
    /**
     * Same rule for the headset hint.
     */
    private void removeHeadsetHintDelayTask(boolean immediacy){
        if(mDismissHeadsetHintRunnable != null){
            mModel.requestCancelDelayedTask(mDismissHeadsetHintRunnable);
            if(immediacy){
                mDismissHeadsetHintRunnable.run();
            }else{
                mDismissHeadsetHintRunnable = null;
            }
        }
    }
    private void showSystemVolumeTooLowToast(){
        // Shown at most once per session; onRecordEngineInitSucceed re-arms it.
        if(isShowSystemVolumeTooLowToast){
            return;
        }
        FragmentActivity activity = mView.onProvideViewInstance();
        if(activity == null || activity.isFinishing()){
            return;
        }
        AudioManager utils = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        if(utils == null){
            return;
        }
        int maxVolume = utils.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = utils.getStreamVolume(AudioManager.STREAM_MUSIC);
        float percent = (float) currentVolume / maxVolume;
        // Shown at or below 20%; for example, 3 of 15 is 0.2 and shows.
        if(percent > 0.2f){
            return;
        }
        if(!isShowSystemVolumeTooLowToast) {
            isShowSystemVolumeTooLowToast = true;
            mView.onReceivedToastNotify(R.string.system_volume_small_notice);
        }
    }

    private void subscribePreassemblingEffect(){
        // Unsubscribing first avoids duplicates; nothing is subscribed without video.
        unsubscribePreassemblingEffect();
        if(this.recordVideoConsole != null) {
            mPreassemblingEffectChangedSubscription = this.recordVideoConsole.effect().subscribePreasssemblingEffectChanged(mPreassemblingEffectChangedSubscriber);
        }
    }

    private void unsubscribePreassemblingEffect(){
        Subscription tmpSubscription = mPreassemblingEffectChangedSubscription;
        mPreassemblingEffectChangedSubscription = null;
        if(tmpSubscription != null){
            tmpSubscription.unsubscribe();
        }
    }

    private void pauseCamera(){
    }

    private void resumeCamera(){
    }

    private void checkNeedShowHeadsetHint(){
        removeHeadsetHintDelayTask(false);
        if(getHeadsetStatus().needShow){
            mView.onReceivedShowHeadsetHint();
            mDismissHeadsetHintRunnable = new Runnable() {
                @Override
                public void run() {
                    if(mDismissHeadsetHintRunnable == this){
                        mDismissHeadsetHintRunnable = null;
                    }
                    mView.onReceivedDismissHeadsetHint();
                }
            };
            mModel.requestRunDelayedTask(mDismissHeadsetHintRunnable, 3000L);
        }
    }
    private BeatFeedbackParameter getBeatFeedbackParameter(){
        SongsMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        // Null without accompany parameters; without an accompany only the source is set.
        if(accompanyParams == null){
            return null;
        }
        BeatFeedbackParameter beatFeedbackParameter = new BeatFeedbackParameter();
        beatFeedbackParameter.setSource("feedRecord");
        AccompanyInfo accompanyInfo = accompanyParams.accompany;
        if(accompanyInfo == null){
            return beatFeedbackParameter;
        }
        beatFeedbackParameter.setBeatId(String.valueOf(accompanyInfo.getBeatId()));
        beatFeedbackParameter.setAudioBit(accompanyInfo.getDownloadingAudioType().getType());
        HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver = getHeadsetStatusBroadcastReceiver();
        // 0: no headset, 1: wired headset, 2: bluetooth headset
        int headsetStatus = 0;
        if(headsetStatusBroadcastReceiver.isWiredHeadsetUsing()){
            headsetStatus = 1;
        }else if(headsetStatusBroadcastReceiver.isBluetoothHeadsetUsing()){
            headsetStatus = 2;
        }
        beatFeedbackParameter.setHeadsetStatus(headsetStatus);
        // Uses the progress that includes skip time.
        beatFeedbackParameter.setDuration(mRecordedWithSkipDuration);
        return beatFeedbackParameter;
    }

    private void checkQualityEvaluationCondition(Activity resumedActivity){
        // 判断是否显示伴奏质量评价弹窗
        boolean hasAccompany = mModel.provideAccompanyParams() == null || mModel.provideAccompanyParams().music == null || mModel.provideAccompanyParams().music.getId() <= 0 ? false : true;
        // Shown once, only for audio takes marked by the 30% rule, with music id above 0 and the
        // accompany's isShowToast.
        boolean mvOrVideoChecked = hasFlag(4194304) && !hasFlag(4096);

        SongsMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        if(!isShowAccompanimentQualityEvaluationDialog && resumedActivity != null && mvOrVideoChecked && hasAccompany && accompanyParams != null && accompanyParams.accompany != null && accompanyParams.accompany.isShowToast()){
            isShowAccompanimentQualityEvaluationDialog = true;
            BeatFeedbackParameter beatFeedbackParameter = getBeatFeedbackParameter();
            AccompanimentQualityEvaluationDialogFragment.make((FragmentActivity)resumedActivity, beatFeedbackParameter).show();
        }
    }
    private void showChorusAiIdentifyBubble(){
        mView.onReceivedShowChorusAiIdentifyBubbleInstructions();
        // The bubble hides after 3 s. Its start is stamped at the dismissal time, so pause
        // intervals measure from dismissal.
        mHintAiIdentityShowBubbleStartTimeMillis = System.currentTimeMillis() + 3000L;
        mDismissChorusAiIdentifyBubbleRunnable = new Runnable() {
            @Override
            public void run() {
                if(mDismissChorusAiIdentifyBubbleRunnable == this){
                    mDismissChorusAiIdentifyBubbleRunnable = null;
                    mView.onReceivedDismissChorusAiIdentifyBubbleInstructions();
                    // After dismissal the next bubble is scheduled 30 s later.
                    reShowChorusAiIdentifyBubble(30000L);
                }
            }
        };
        mModel.requestRunDelayedTask(mDismissChorusAiIdentifyBubbleRunnable, 3000L);
    }

    private void reShowChorusAiIdentifyBubble(long delayMillis){
        mShowChorusAiIdentifyBubbleRunnable = new Runnable() {
            @Override
            public void run() {
                if(mShowChorusAiIdentifyBubbleRunnable == this){
                    mShowChorusAiIdentifyBubbleRunnable = null;
                    // Shows again only while recording and not paused. The chain stops here and
                    // resume restarts it.
                    if(hasFlag(16) && !hasFlag(262144)){
                        showChorusAiIdentifyBubble();
                    }
                }
            }
        };
        mModel.requestRunDelayedTask(mShowChorusAiIdentifyBubbleRunnable, delayMillis);
    }
}
