/*
 * Runs the chorus recording screen as a presenter between a view (mView) and a model (mModel). It
 * loads accompaniment, lyric and chorus data, drives the audio record engine, can open an MV video
 * engine beside it, and after a finished take preprocesses the result and opens the edit page. All
 * state lives in the bit set mFlags; its FLAG_ constants are consecutive powers of two, and the
 * code often tests them through plain numbers equal to those constants. Callbacks carrying a
 * timestamp are dropped unless it matches currentRecordTimestamp or currentVideoInitialTimestamp,
 * which each start or release replaces. Recording needs bits 1, 2 and 4, set by initBaseInfo,
 * initLyric and initAccompany.
 */
package com.pelnoren.chunk.controller.activity.mood.record.chorus;

import android.content.Intent;
import android.util.SparseIntArray;
import androidx.activity.result.ActivityResultLauncher;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.abs.chorus.AbsChorusMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodDownLoadingHandler;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodMvDownManager;
import com.pelnoren.chunk.controller.dialog.mood.DesignV100LoadingBox1Dialog;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.video.VideoFaceBeautyParamMemoryCache;
import android.text.TextUtils;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordPresenter;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordEngineInitialSucceedParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordLyricParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordStartParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingEntity;
import com.pelnoren.chunk.model.mood.record.others.VideoRecordEffectParams;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectExtraParam;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.pelnoren.party.R;
import java.io.File;
import android.os.Bundle;
import android.text.Spanned;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.mood.BackgroundFileCleaner;
import com.pelnoren.chunk.controller.activity.mood.MoodFacebookLogManager;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingSourceOriginalVideoEntity;
import com.pelnoren.chunk.analysis.Party3020Logger;
import com.pelnoren.chunk.analysis.ReportSingManager;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.controller.dialog.mood.MoodChangeBitRateDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodChorusReverberationDialog;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.accompany.download.AccompanyDownloadData;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import java.util.ArrayList;
import java.util.List;
import android.content.res.Resources;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.controller.activity.mood.feedback.BeatFeedbackParameter;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordPartInfo;
import com.pelnoren.chunk.controller.dialog.mood.MoodChorusGuideDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.mc.videokit.kit.widget.MCVideoView;
import android.content.Context;
import android.media.AudioManager;
import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditActivity;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle;
import com.pelnoren.chunk.controller.activity.mood.edit.export.core.audio.AudioLinker;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.mood.edit.MoodChorusMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodScoreMaterials;
import com.pelnoren.chunk.model.mood.edit.MoodVideoMaterials;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodCharacterSwitchRecordEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordPreprocessParams;
import java.util.Iterator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.controller.activity.mood.feedback.AccompanimentQualityEvaluationDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.element.CameraReplaceElementBuilder;
import com.pelnoren.chunk.controller.activity.users.cache.CacheClearActivity;
import com.pelnoren.chunk.model.mood.mv.MvConfigResDataEntity;
import com.pelnoren.glimage.callback.GLImageCallback;
import com.pelnoren.glimage.impl.blur.GaussianBlurImage;
import java.util.LinkedList;

/**
 * Presenter for the chorus record contract. mView and mModel are inherited, and they are cast to
 * the chorus contract types wherever chorus-only methods are needed.
 */
final class ChorusMoodRecordPresenter extends ChorusMoodRecordContract.IPresenter {
    //endregion
    //region 资源地址关系信息
    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator = new MoodResourcesFileGenerator();
    //endregion
    //region 线程
    private final DaemonLoopThread mDaemonLoopThread = new DaemonLoopThread("MoodRecordDT");

    //region 常量
    /**
     * 基础信息初始化
     */
    private final int FLAG_INFORMATION_INITIALED = 0x01;
    /**
     * 歌词初始化
     */
    private final int FLAG_LYRIC_INITIALED = FLAG_INFORMATION_INITIALED << 1;
    /**
     * 整体的初始化标记
     */
    private final int FLAG_INITIALED = FLAG_LYRIC_INITIALED << 1;
    /**
     * 引擎初始化中标记
     */
    private final int FLAG_ENGINE_INITIALING = FLAG_INITIALED << 1;
    /**
     * 正在录制标记
     */
    private final int FLAG_RECORDING = FLAG_ENGINE_INITIALING << 1;
    /**
     * 录制完成标记
     */
    private final int FLAG_RECORD_FINISHED = FLAG_RECORDING << 1;
    /**
     * 是否正在执行下一步
     */
    private final int FLAG_IS_EXECUTING_NEXT_STEP = FLAG_RECORD_FINISHED << 1;
    /**
     * 下次启动时跳转到编辑页
     */
    private final int FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START = FLAG_IS_EXECUTING_NEXT_STEP << 1;
    /**
     * Ui已销毁, 终止一切回调
     */
    private final int FLAG_VIEW_STOPPED = FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START << 1;
    /**
     * 歌词正在初始化标志
     */
    private final int FLAG_LYRIC_INITIALING = FLAG_VIEW_STOPPED << 1;
    /**
     * 是否开启了自动补声
     */
    private final int FLAG_AUTO_SUPPLEMENT = FLAG_LYRIC_INITIALING << 1;
    /**
     * 当前应该显示自动补声提示
     */
    private final int FLAG_SHOW_AUTO_SUPPLEMENT_HINT = FLAG_AUTO_SUPPLEMENT << 1;
    /**
     * 录制暂停标志
     */
    private final int FLAG_RECORD_PAUSED = FLAG_SHOW_AUTO_SUPPLEMENT_HINT << 1;
    /**
     * 录制已恢复, 等待恢复进度到来标记
     */
    private final int FLAG_RECORD_WAITING_RESUME = FLAG_RECORD_PAUSED << 1;
    /**
     * 是否正在打开录视频
     */
    private final int FLAG_VIDEO_RECORD_OPENING = FLAG_RECORD_WAITING_RESUME << 1;
    /**
     * 下次启动时自动恢复视频录制标记
     */
    private final int FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START = FLAG_VIDEO_RECORD_OPENING << 1;
    /**
     * 使用后置摄像头录制
     */
    private final int FLAG_USE_BACKGROUND_CAMERA = FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START << 1;
    /**
     * 可以开启人脸识别
     */
    private final int FLAG_CAN_USE_FACE_TRACK = FLAG_USE_BACKGROUND_CAMERA << 1;
    /**
     * 视频分屏区域发生改变
     */
    private final int FLAG_VIDEO_SPLIT_AREA_CHANGED = FLAG_CAN_USE_FACE_TRACK << 1;
    /**
     * 可以视频引擎初始化请求重录
     */
    private final int FLAG_CAN_VIDEO_INIT_RE_RECORD = FLAG_VIDEO_SPLIT_AREA_CHANGED << 1;
    /**
     * 当前选词模式标志
     */
    private final int FLAG_SELECT_LYRIC_MODE = FLAG_CAN_VIDEO_INIT_RE_RECORD << 1;
    /**
     * 合唱影片下载成功
     */
    private final int FLAG_CHORUS_VIDEO_DOWNLOADED = FLAG_SELECT_LYRIC_MODE << 1;
    /**
     * 开启时间倒计时后置此标志, 倒计时完成后移除
     */
    private final int FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING = FLAG_CHORUS_VIDEO_DOWNLOADED << 1;
    /**
     * 歌曲评价显示标志
     */
    private final int FLAG_SHOULD_SHOW_ACCOMPANY_EVALUATION = FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING << 1;
    /**
     * 正在用纹理录制影片
     */
    private final int FLAG_IS_USING_TEXTURE_VIDEO_SOURCE = FLAG_SHOULD_SHOW_ACCOMPANY_EVALUATION << 1;
    /**
     * 本次合唱是MV合唱
     */
    private final int FLAG_IS_MV_CHORUS = FLAG_IS_USING_TEXTURE_VIDEO_SOURCE << 1;
    /**
     * 已经显示过智能制谱Hint
     */
    private final int FLAG_HAS_SHOW_SMART_GUIDE_HINT = FLAG_IS_MV_CHORUS << 1;
    /**
     * 已经显示过跳唱Guide
     */
    private final int FLAG_HAS_SHOW_GUIDE = FLAG_HAS_SHOW_SMART_GUIDE_HINT << 1;
    /**
     * 伴奏信息已初始化
     */
    private final int MASK_ACCOMPANY_ALL_INITIALED = FLAG_INFORMATION_INITIALED
            | FLAG_LYRIC_INITIALED
            | FLAG_INITIALED;
    /**
     * 录制实体
     */
    private MoodRecordAudioConsole recordingAudioConsole;
    //endregion
    //region 视频信息
    private MoodRecordVideoConsole recordVideoConsole;
    /**
     * Recorded milliseconds without skipped time, taken from
     * onRecordProgressWithoutSkipTimeUpdated for the current timestamp only. stopRecord refuses an
     * unfinished stop at or under 5000. Quit and re-record analytics send it divided by 1000
     * (12345 becomes 12), and the feedback parameter carries it as is.
     */
    private long mRecordedDuration;
    private long mRecordedWithSkipDuration;
    /**
     * Bit set of the FLAG_ constants; the plain numbers used below equal them: 1 information, 2
     * lyric, 4 FLAG_INITIALED, 8 engine initialising, 16 recording, 32 finished, 64 next step, 128
     * jump on next start, 256 view stopped, 512 lyric initialising, 1024 auto supplement, 2048
     * supplement hint, 4096 paused, 8192 waiting resume, 16384 video opening, 32768 auto-resume
     * video, 65536 back camera, 131072 face track, 262144 split area changed, 524288 video
     * re-record, 1048576 select lyric mode, 2097152 chorus video downloaded, 4194304 countdown,
     * 8388608 evaluation, 16777216 texture source, 33554432 MV chorus, 67108864 smart guide hint,
     * 134217728 guide.
     */
    private int mFlags;

    /**
     * Built once in branchEvent from the user id, "_" and the server time. It is then kept for the
     * presenter's life, so every branch event and the edit page materials share one root id.
     */
    private String branchRootId;
    //endregion
    //region 暂停打断信息
    /**
     * 是否需要显示音量过低提示
     */
    private boolean isShowSystemVolumeTooLowToast;
    /**
     * Set the first time checkQualityEvaluationCondition opens the accompaniment evaluation
     * dialog, so that dialog appears at most once per presenter.
     */
    private boolean isShowAccompanimentQualityEvaluationDialog;//是否显示伴奏评价对话框
    /**
     * 恢复播放时的伴奏总时长
     */
    private int mPlayResumedAccompanyTotalTimeMillis;
    /**
     * Kept as one fixed instance so requestCancelDelayedTask can remove exactly the runnable that
     * onRecordAccompanyProgressUpdated posted with a 5000 delay. The low-volume runnable below
     * follows the same rule.
     */
    private final Runnable mDismissAutoSupplementHintRunnable = () -> ((ChorusMoodRecordContract.IView) mView).onReceivedDismissAutoSupplementHintInstructions(true);
    //endregion
    //region 音量提示hint
    private final Runnable mDismissLowVolumeHintRunnable = () -> ((ChorusMoodRecordContract.IView) mView).onReceivedDismissLowVolumeHintInstructions(true);
    /**
     * 恢复录制时的伴奏总时长
     */
    private int mRecordResumedAccompanyTotalTimeMillis = -1;
    /**
     * 上次暂停时的伴奏音乐进度毫秒
     */
    private int mLastPausedAccompanyTotalTimeMillis;
    /**
     * Maps row index to the role the user picked in select-lyric mode. updateLyricCharacter stores
     * it only while bit 1048576 is set, and startRecord maps its roles against the user's own
     * character when building the character module.
     */
    private SparseIntArray mLyricPartRowsSelectRecord;

    /**
     * At most one loading dialog exists at a time. createLoadingDialog builds it lazily, and it is
     * set back to null whenever it is dismissed or closed, so a later check builds a fresh one.
     */
    private DesignV100LoadingBox1Dialog loadingBox1Dialog;

    /**
     * Receives every audio and video engine event. Handlers that get a timestamp compare it first
     * with currentRecordTimestamp or currentVideoInitialTimestamp, so events from a released or
     * replaced engine cannot change the current take.
     */
    private final AbsChorusMoodRecordContract.IModel.RecordEngineSubscriber mRecordEngineSubscriber = new AbsChorusMoodRecordContract.IModel.RecordEngineSubscriber() {
        @Override
        public void onRecordEngineInitSucceed(ChorusMoodRecordEngineInitialSucceedParams params) {
            // Skip, restart and release all replace currentRecordTimestamp before the next engine
            // reports, so an init result from an earlier engine ends here.
            if (currentRecordTimestamp != params.timestamp) return;
            MoodRecordAudioConsole audioConsole = params.audioConsole;

            //region 耳机信息
            MoodRecordAudioConsole.HeadsetModule headsetModule = audioConsole.headset();
            // onHeadsetConnectStatusChanged only touches recordingAudioConsole, which is assigned
            // further down, so this new console gets its headset state and loopback here.
            AbsMoodRecordPresenter.HeadsetStatusEntity headsetStatus = getHeadsetStatus();
            HeadsetStatusBroadcastReceiver broadcastReceiver = getHeadsetStatusBroadcastReceiver();
            boolean useWiredHeadset = broadcastReceiver.isWiredHeadsetUsing();
            boolean onlyUseWiredHeadset = broadcastReceiver.isSurelyWiredHeadsetUsing();
            boolean wiredHeadsetConnecting = broadcastReceiver.isWiredHeadsetConnected();
            boolean useBluetooth = broadcastReceiver.isBluetoothHeadsetUsing();
            boolean bluetoothHeadsetConnecting = broadcastReceiver.isBluetoothHeadsetConnected();
            ((ChorusMoodRecordContract.IView) mView).onReceivedHeadsetStatusChanged(useWiredHeadset, useBluetooth, wiredHeadsetConnecting, bluetoothHeadsetConnecting, headsetModule.isSupportLoopback(), headsetStatus.drawableRes, headsetStatus.stringRes);
            // 设置耳机连接状态, 包括有线和蓝牙
            headsetModule.setHeadsetConnectStatus(useWiredHeadset || useBluetooth);
            // 仅在使用有线耳机且用户打开耳返时开启耳返
            headsetModule.switchLoopback(headsetModule.isSupportLoopback() && readUserOperateLoopbackOn() && onlyUseWiredHeadset, false);
            //endregion
            //region 调音模块
            MoodRecordAudioConsole.TuneModule tuneModule = audioConsole.tune();
            // Precondition: the accompany params exist. Both callers of initRecordModule ensure
            // it: startRecord runs only after bit 4, and the skip path checks for them itself.
            ChorusMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
            tuneModule.setPitchLevel(accompanyInformationParams.chorus.getElevator());
            //  初始化预先录制的值
            final ChorusMoodRecordStopParams rollbackStopParams = preRecordStopParams;
            preRecordStopParams = null;
            boolean changed;
            // A restart restores the previous take's reverb and three volumes. changed = true goes
            // to the view and also suppresses the start analytics further down, so one continued
            // session reports a single start.
            if (rollbackStopParams != null) {
                tuneModule.setReverberation(rollbackStopParams.reverberationId);
                tuneModule.setSourceVoiceVolume(rollbackStopParams.sourceVoiceVolume);
                tuneModule.setVoiceVolume(rollbackStopParams.destinationVoiceVolume);
                tuneModule.setMusicVolume(rollbackStopParams.accompanyVolume);
                changed = true;
            } else {
                // A fresh take uses the saved reverb id. An unknown id, or a VIP-only reverb for a
                // user without VIP, falls back to the default; if the default is null too, the
                // engine keeps its own reverb.
                MoodRecordReverberationType reverberationType = MoodRecordReverberationType.lookForAudioEngineId(HelperUtils.getHelperAppInstance().getMoodRecordReverberationId());
                if (reverberationType == null || (reverberationType.isVipType && !BaseUserConfig.ins().isVipAvailable()))
                    // 如果是VIP类型且没有开通VIP权限, 使用默认的混响
                    reverberationType = MoodRecordReverberationType.defaultReverberation();

                if (reverberationType != null) tuneModule.setReverberation(reverberationType.engineId);
                changed = false;
            }
            //endregion
            //region 打分模块
            MoodRecordAudioConsole.ScoreModule scoreModule = audioConsole.score();
            // Without scoring support the notes are null, score and skill are both switched off,
            // and the view gets null proportions. With scoring, skill follows canSkill.
            MidiNote[] notes = scoreModule.canScore() ? scoreModule.miniNotes() : null;
            MoodRecordProportion[] proportions = null;
            if (notes != null) {
                scoreModule.switchScore(true);
                scoreModule.switchSkill(scoreModule.canSkill());
                proportions = mModel.provideProportions();
            } else {
                scoreModule.switchScore(false);
                scoreModule.switchSkill(false);
            }
            //endregion
            //region 准备就绪录制开始注解
            recordingAudioConsole = audioConsole;
            // 录视频时使用不同的延时
            final int beginLineDelayedMilliseconds = hasFlag(FLAG_VIDEO_RECORD_OPENING) ? 1120 : 750;
            // Line delays passed to recordStart: 1120 ms before and 900 ms after a line while
            // video recording is open, and 750 ms each for audio only.
            final int endLineDelayedMilliseconds = hasFlag(FLAG_VIDEO_RECORD_OPENING) ? 900 : 750;
            ((ChorusMoodRecordContract.IView) mView).onReceivedRecordPrepared(BaseUserConfig.ins().getUserPortrait(), notes, proportions, changed, params.lyric, 0, params.voiceStartTimeMillis, params.voiceEndTimeMillis);
            // With a countdown, bit 4194304 marks the waiting period. The callback checks the
            // timestamp and the bit again because back press, audio focus loss, headset removal or
            // view stop may have cancelled the countdown and released this engine meanwhile.
            if (params.useTimeCountDown) {// 提前录制
                addFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                ((ChorusMoodRecordContract.IView) mView).onReceivedShowNormalRecordTimeCountDownDialogInstructions(() -> {
                    if (currentRecordTimestamp == params.timestamp
                            && hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)) {
                        removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                        mModel.recordStart(mDaemonLoopThread.getLooper(), params, mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(), beginLineDelayedMilliseconds, endLineDelayedMilliseconds);
                    }
                }, hasFlag(FLAG_VIDEO_RECORD_OPENING));
            } else {
                // 直接通知录制
                mModel.recordStart(mDaemonLoopThread.getLooper(), params, mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(), beginLineDelayedMilliseconds, endLineDelayedMilliseconds);
            }
            //endregion
            // 提前标识音量提示状态为否
            isShowSystemVolumeTooLowToast = false;
            //region 处理原唱信息
            MoodRecordAudioConsole.OriginalSingModule originalSingModule = audioConsole.originalSing();
            // 0 means original sing closed and -1 means keep the module's current volume. Only a
            // restored take overrides them with its saved status and volume.
            int originalSingSetting = 0;
            int settingVolume = -1;
            if (rollbackStopParams != null) {
                originalSingSetting = rollbackStopParams.originalSingOpened;
                settingVolume = rollbackStopParams.originalSingVolume;
            }
            // The original-sing file must exist on disk at this moment. A failed open, here or in
            // switchOriginalSing, deletes the file.
            boolean originalSingFileExists = accompanyInformationParams.originalSingFile != null && accompanyInformationParams.originalSingFile.exists();
            // Status 2 also enables smart mode. If the engine cannot play an original, the file is
            // deleted and treated as absent, so the guide hint below is not offered for it.
            if (originalSingSetting != 0 && originalSingFileExists) {
                if (originalSingModule.supportOriginalSing()) {
                    originalSingModule.openOriginalSing();
                    if (originalSingSetting == 2) originalSingModule.openOriginalSmartMode();
                } else {
                    ((ChorusMoodRecordContract.IView) mView).onReceivedToastNotify(R.string.original_unknown_error);
                    // 删除原唱音源
                    accompanyInformationParams.originalSingFile.delete();
                    originalSingFileExists = false;
                }
            } else originalSingModule.closeOriginalSing();
            // 设置原唱音量
            originalSingModule.changeOriginalSingVolume(settingVolume < 0 ? originalSingModule.getOriginalSingVolume() : Math.min(settingVolume, originalSingModule.originalSingMaxVolume()));
            //endregion
            //region 第一次导唱
            // 是否音量过低提示标志
            boolean showLowVolumeInstruction = tuneModule.getMusicVolume() * 1F / tuneModule.musicMaxVolume() < 0.2F;
            // 是否指引导唱标志
            boolean showGuideSingInstruction = originalSingFileExists && originalSingSetting == 0;
            // Drops a guide-hint dismissal left from an earlier take without running it; the view
            // hides the hint without animation right after.
            removeGuideSingHintDelayTask(false);
            ((ChorusMoodRecordContract.IView) mView).onReceivedDismissGuideSingHintInstructions(false);
            ((ChorusMoodRecordContract.IView) mView).onReceivedOriginalSingStatusChanged(originalSingFileExists, originalSingModule.getOriginalStatus());
            // The guide-sing hint shows once per install (the helper records it) when an original
            // exists but is closed. Its dismissal 3000 ms later then checks the low-volume hint,
            // so the two never show together. For example, music volume 15 of max 100 gives 0.15 <
            // 0.2, so the low-volume hint follows for 5000 ms.
            if (showGuideSingInstruction && !HelperUtils.getHelperAppInstance().hasShowGuideSingHint()) {
                HelperUtils.getHelperAppInstance().setHasShowGuideSingHint();
                mDismissGuideSingHintRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Identity check: if removeGuideSingHintDelayTask cleared or replaced the
                        // field, this older runnable does nothing.
                        if (mDismissGuideSingHintRunnable == this) {
                            mDismissGuideSingHintRunnable = null;
                            ((ChorusMoodRecordContract.IView) mView).onReceivedDismissGuideSingHintInstructions(true);
                            MoodRecordAudioConsole console = recordingAudioConsole;
                            if (console != null) {
                                // The volume is read again at dismissal time because the user may
                                // have changed it during the 3000 ms hint.
                                boolean showLowVolume = console.tune().getMusicVolume() * 1F / console.tune().musicMaxVolume() < 0.2F;
                                if (showLowVolume) {
                                    ((ChorusMoodRecordContract.IView) mView).onReceivedShowLowVolumeHintInstructions(R.string.mood_record_low_volume_hint);
                                    mModel.requestRunDelayedTask(mDismissLowVolumeHintRunnable, 5000);
                                }
                            }
                        }
                    }
                };
                ((ChorusMoodRecordContract.IView) mView).onReceivedShowGuideSingHintInstructions(R.string.mood_record_guide_hint);
                mModel.requestRunDelayedTask(mDismissGuideSingHintRunnable, 3000);
            } else if (showLowVolumeInstruction) {
                ((ChorusMoodRecordContract.IView) mView).onReceivedShowLowVolumeHintInstructions(R.string.mood_record_low_volume_hint);
                mModel.requestRunDelayedTask(mDismissLowVolumeHintRunnable, 5000);
            }
            //endregion
            //region 录制引擎初始化完成
            removeFlag(FLAG_ENGINE_INITIALING);
            //endregion
            //region 统计埋点
            if (!changed) {
                // Start analytics go out only for a fresh take (changed false). With video open
                // they carry the beauty values when face effects are on and zeros otherwise, plus
                // the preassembling effect id or 0.
                ChorusMoodRecordAccompanyInformationParams informationModuleParams = mModel.provideAccompanyParams();
                if (informationModuleParams != null && informationModuleParams.music != null) {
                    if (recordVideoConsole != null) {// 上传美颜信息
                        VideoRecordEffectParams effectParams = recordVideoConsole.effect().provideCurrentParams();
                        MoodVideoPreassemblingEffectResourceEntity preassemblingEffect = recordVideoConsole.effect().provideUsingPreassemblingEffect();
                        int preassemblingId = preassemblingEffect != null ? preassemblingEffect.getId() : 0;
                        if (effectParams.isFaceEffectEnabled) {
                            BehaviorManager.ins().startMoodRecord(informationModuleParams.music.getReportBeatId(), "chorus", true, effectParams.filterId, 1, effectParams.eyeEnlarge, effectParams.faceLift, effectParams.faceBeauty, effectParams.complexion, effectParams.chin, preassemblingId);
                        } else {
                            BehaviorManager.ins().startMoodRecord(informationModuleParams.music.getReportBeatId(), "chorus", true, effectParams.filterId, 0, 0, 0, 0, 0, 0, preassemblingId);
                        }
                    } else {
                        BehaviorManager.ins().startMoodRecord(informationModuleParams.music.getReportBeatId(), "chorus", false, 0, 0, 0, 0, 0, 0, 0, 0);
                    }
                }
            }
            //endregion
        }

        @Override
        public void onRecordEngineInitFailed(long timestamp) {
            // A failed init releases the record module and clears bit 8, which lets startRecord
            // run again. Results from older engines are ignored.
            if (timestamp == currentRecordTimestamp) {
                mModel.releaseRecordModule();
                removeFlag(FLAG_ENGINE_INITIALING);
            }
        }

        @Override
        public void onVideoRecordEngineInitialSucceed(MoodRecordVideoConsole console, long timestamp, boolean canUseFaceTrack, int screenWidth, int screenHeight) {
            // A video init result for an older open request (after pause, close or retry) is
            // ignored.
            if (currentVideoInitialTimestamp != timestamp) return;
            // The page stopped while the engine was starting, so the console is released at once
            // instead of being used.
            if (hasFlag(FLAG_VIEW_STOPPED)) {
                closeVideoRecord();
                ((ChorusMoodRecordContract.IView) mView).onReceivedDismissLoadingInstructions();
                return;
            }
            addFlag(FLAG_VIDEO_RECORD_OPENING);

            if (canUseFaceTrack) addFlag(FLAG_CAN_USE_FACE_TRACK);
            else removeFlag(FLAG_CAN_USE_FACE_TRACK);

            recordVideoConsole = console;
            // Bit 262144 swaps which area holds the source and which holds the user's video.
            // switchVideoArea toggles it, and reading it here keeps the choice across a reopen.
            if (hasFlag(FLAG_VIDEO_SPLIT_AREA_CHANGED))
                console.record().updateMultipleVideoArea(MoodConfig.MV_CHORUS_DESTINATION_AREA, MoodConfig.MV_CHORUS_SOURCE_AREA);
            else
                console.record().updateMultipleVideoArea(MoodConfig.MV_CHORUS_SOURCE_AREA, MoodConfig.MV_CHORUS_DESTINATION_AREA);
            //region 美颜效果
            MoodRecordVideoConsole.EffectModule effectModule = console.effect();
            effectModule.initWithSavedOrDefaultParam(((ChorusMoodRecordContract.IView) mView).onProvideViewInstance());
            // The first video init copies the console's current filter and beauty values into the
            // cache. Later inits push the cache into the new console, so settings survive a pause
            // or close that released the previous one.
            if (mFaceBeautyParamsCache == null) {// 首次初始化
                mFaceBeautyParamsCache = new VideoFaceBeautyParamMemoryCache();
                MoodVideoFilterEntity filter = effectModule.provideUsingFilter();
                mFaceBeautyParamsCache.filterId = filter == null ? 0 : filter.id;
                mFaceBeautyParamsCache.chin = effectModule.chin().current();
                mFaceBeautyParamsCache.eyeEnlarge = effectModule.eyeEnlarge().current();
                mFaceBeautyParamsCache.faceLift = effectModule.faceLift().current();
                mFaceBeautyParamsCache.whiten = effectModule.whiten().current();
                mFaceBeautyParamsCache.skinBuffing = effectModule.skinBuffing().current();
                mFaceBeautyParamsCache.preassemblingEffect = effectModule.provideUsingPreassemblingEffect();
                mFaceBeautyParamsCache.isFaceBeautySwitchOn = effectModule.isFaceBeautySwitchOn();
            } else {// 同步美颜效果
                effectModule.changePreassemblingEffect(((ChorusMoodRecordContract.IView) mView).onProvideViewInstance(), mFaceBeautyParamsCache.preassemblingEffect, new MoodVideoPreassemblingEffectExtraParam(mFaceBeautyParamsCache));
                effectModule.enableFaceBeauty(mFaceBeautyParamsCache.isFaceBeautySwitchOn);
            }
            // 滤镜效果
            int usingFilterId = mFaceBeautyParamsCache.filterId;
            MoodVideoFilterEntity[] filters = effectModule.provideSupportFilters();
            if (filters != null && filters.length > 0) {
                for (MoodVideoFilterEntity filter : filters) {
                    if (filter != null && filter.id == usingFilterId) {
                        effectModule.changeFilter(filter);
                        break;
                    }
                }
            }
            //endregion
            //region 合唱初始化
            if (hasFlag(FLAG_CHORUS_VIDEO_DOWNLOADED)) {// 添加视频资源并初始化提词器等信息
                initVideo(mModel.provideChorusSingParams().getOriginalVideo());
            }
            //endregion
            mFilterChangedSubscription = effectModule.subscribeFilterChanged(mFilterChangedSubscriber);
            mFaceBeautySwitchSubscription = effectModule.subscribeFaceBeautySwitchChanged(mFaceBeautySwitchSubscriber);
            ((ChorusMoodRecordContract.IView) mView).onReceivedVideoConsoleUpdated(console);

            // With a texture source (camera previously turned off), the camera stays closed and
            // innerCloseCamera draws the avatar platter in its place.
            if (hasFlag(FLAG_IS_USING_TEXTURE_VIDEO_SOURCE))
                innerCloseCamera(console);
            else
                innerOpenCamera(console);

            ((ChorusMoodRecordContract.IView) mView).onReceivedVideoRecordOpened(currentVideoInitialTimestamp, hasFlag(FLAG_CHORUS_VIDEO_DOWNLOADED), screenWidth, screenHeight, console.camera().isCameraOpened(), hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD));
        }

        @Override
        public void onVideoRecordEngineInitialFailed(int errorCode, long timestamp, boolean canRetry) {
            // The console is released first. With canRetry a new open starts through
            // openVideoRecord(false), which passes false on as tryUsingFaceTrack; otherwise the
            // page closes.
            if (currentVideoInitialTimestamp != timestamp) return;
            closeVideoRecord();
            if (canRetry) {
                openVideoRecord(false);
            } else {
                ((ChorusMoodRecordContract.IView) mView).onReceivedToastNotify(R.string.mood_chorus_video_open_camera_failed);
                ((ChorusMoodRecordContract.IView) mView).onReceivedDismissLoadingInstructions();
                ((ChorusMoodRecordContract.IView) mView).onReceivedFinishInstructions();
            }
            // Any pending re-record request is dropped, because no video source will open for it.
            removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
        }

        @Override
        public void onVideoRecordEngineExpectedStopped(long timestamp) {
            if (currentVideoInitialTimestamp != timestamp) return;
            // The video engine stopped unexpectedly. During audio init or a countdown, the take is
            // cancelled, a dialog shows and video is released. While recording, stop reason 12
            // lets onRecordStopped end the take as "cameraError". When idle, the video is simply
            // closed.
            if (hasFlag(FLAG_ENGINE_INITIALING)) {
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
                ((ChorusMoodRecordContract.IView) mView).onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
                closeVideoRecord();
            } else if (hasFlag(FLAG_RECORDING)) {
                mModel.recordStop(12, false);
            } else {// 关闭
                closeVideoRecord();
            }
            ((ChorusMoodRecordContract.IView) mView).onReceivedDismissLoadingInstructions();
        }

        @Override
        public void onVideoRecordEngineOpenVideoSourceSucceed(long timestamp, int width, int height) {
            // The video source opened. The back-camera bit mirrors the console, and bit 16777216
            // is set exactly when the camera is not open, meaning a texture replaces it.
            if (currentVideoInitialTimestamp == timestamp) {
                MoodRecordVideoConsole console = recordVideoConsole;
                if (console != null) {
                    if (console.camera().isUsingBackgroundCamera()) addFlag(FLAG_USE_BACKGROUND_CAMERA);
                    else removeFlag(FLAG_USE_BACKGROUND_CAMERA);
                    boolean cameraOpened = console.camera().isCameraOpened();
                    if (cameraOpened) removeFlag(FLAG_IS_USING_TEXTURE_VIDEO_SOURCE);
                    else addFlag(FLAG_IS_USING_TEXTURE_VIDEO_SOURCE);
                    ((ChorusMoodRecordContract.IView) mView).onReceivedCameraStatusChanged(cameraOpened, !hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD) && !hasFlag(FLAG_RECORDING));
                    ((ChorusMoodRecordContract.IView) mView).onReceivedDismissLoadingInstructions();
                    // 需要开启录制
                    if (hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD)) {
                        removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
                        startRecord(true, false);
                    }
                }
            }
        }

        @Override
        public void onVideoRecordEngineOpenVideoSourceFailed(long timestamp) {
            // Also reached from innerCloseCamera when building the replacement image fails. The
            // page is finished in that case.
            if (currentVideoInitialTimestamp == timestamp) {
                ((ChorusMoodRecordContract.IView) mView).onReceivedToastNotify(R.string.mood_chorus_video_open_camera_failed);
                ((ChorusMoodRecordContract.IView) mView).onReceivedDismissLoadingInstructions();
                closeVideoRecord();
                ((ChorusMoodRecordContract.IView) mView).onReceivedFinishInstructions();
                removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
            }
        }

        @Override
        public void onRecordStarted(ChorusMoodRecordStartParams params) {
            // Bit 16 is set here, on the engine's confirmation, not when recording was requested.
            // Guards on 16 therefore pass only once audio really runs.
            if (params.timestamp != currentRecordTimestamp) return;
            addFlag(FLAG_RECORDING);
            ((ChorusMoodRecordContract.IView) mView).onReceivedRecordStarted(mModel.provideLyricParams().skipTime, params.accompanyStartTimeMillis, params.accompanySkipTimeMillis);
            // The preassembling record is cleared so that the edit page later receives only the
            // effects used during this take.
            mModel.clearPreassemblingEffectRecord();
            subscribePreassemblingEffect();
            ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
            if (accompanyParams != null && accompanyParams.accompany != null) {
                provideAccompanyStatisticsModule().recordAccompanyStarted("4", accompanyParams.accompany.getBeatId(), accompanyParams.accompany.getPartyRelationImportBeatId());
            }
        }

        @Override
        public void onRecordResumed(int currentTimeMillis, int recordCurrentTimeMillis) {
            // A resume enters the waiting state. Progress is hidden and the view counts down until
            // the accompaniment reaches mRecordResumedAccompanyTotalTimeMillis, which
            // onRecordAccompanyProgressUpdated checks.
            addFlag(FLAG_RECORD_WAITING_RESUME);
            removeFlag(FLAG_RECORD_PAUSED);
            ((ChorusMoodRecordContract.IView) mView).onReceivedRecordWillResume(mPlayResumedAccompanyTotalTimeMillis, mRecordResumedAccompanyTotalTimeMillis, currentTimeMillis, recordCurrentTimeMillis);
            subscribePreassemblingEffect();
            ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
            if (accompanyParams != null && accompanyParams.accompany != null) {
                provideAccompanyStatisticsModule().recordAccompanyResumed("4", accompanyParams.accompany.getBeatId(), accompanyParams.accompany.getPartyRelationImportBeatId());
            }
        }

        @Override
        public void onRecordPaused(int pausedAccompanyTimeMillis) {
            addFlag(FLAG_RECORD_PAUSED);
            // A pause that arrives while still waiting to resume keeps the earlier pause position,
            // so resuming again returns to the original point and not to the rewound one. The
            // waiting bit is dropped.
            if (!hasFlag(FLAG_RECORD_WAITING_RESUME))
                mLastPausedAccompanyTotalTimeMillis = pausedAccompanyTimeMillis;
            else removeFlag(FLAG_RECORD_WAITING_RESUME);
            ((ChorusMoodRecordContract.IView) mView).onReceivedRecordPaused();
            unsubscribePreassemblingEffect();
            ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
            if (accompanyParams != null && accompanyParams.accompany != null) {
                provideAccompanyStatisticsModule().recordAccompanyPaused("4", accompanyParams.accompany.getBeatId(), accompanyParams.accompany.getPartyRelationImportBeatId());
            }
        }

        @Override
        public void onRecordStopped(ChorusMoodRecordStopParams params, int recordStopReason) {
            // Marks the accompaniment for evaluation once at least 30% of the file was recorded;
            // for example, 40000 of 120000 ms is 0.33. The bit is never cleared here, so it holds
            // for later takes.
            if (params.timestamp != currentRecordTimestamp) return;
            if (!hasFlag(FLAG_SHOULD_SHOW_ACCOMPANY_EVALUATION) && params.duration * 1F / params.accompanyFileDurationTimeMillis >= 0.3F)
                addFlag(FLAG_SHOULD_SHOW_ACCOMPANY_EVALUATION);
            unsubscribePreassemblingEffect();
            // The timestamp is cleared before release so callbacks from this engine after release
            // are ignored. The skip case below sets a new one.
            currentRecordTimestamp = 0;
            if (recordStopReason == 3)
                ((ChorusMoodRecordContract.IView) mView).onReceivedToastNotify(R.string.mood_record_no_voice_stop_hint);
            mModel.releaseRecordModule();
            recordingAudioConsole = null;
            preRecordStopParams = null;
            ((ChorusMoodRecordContract.IView) mView).onReceivedCloseReverberationDialogInstructions();
            // Only a take that actually started is finished here. Bit 16 and its pause bits are
            // cleared together.
            if (hasFlag(FLAG_RECORDING)) {
                removeFlag(FLAG_RECORDING | FLAG_RECORD_PAUSED | FLAG_RECORD_WAITING_RESUME);
                String recordFinishReason = null;
                // Stop reasons this class passes itself: 5 from back press, 8 from audio focus
                // loss, 10 from skip, 12 from the video engine, 6 from stopRecord(true) and 0 from
                // stopRecord(false). Each case picks the analytics name; a null name sends no stop
                // report.
                switch (recordStopReason) {
                    case 9:
                        recordFinishReason = "exception";
                        break;
                    case 1:
                        showExceptRecordStopDialog(false);
                        resetRecordStatus(true);
                        recordFinishReason = "home";
                        break;
                    case 11:
                        showExceptRecordStopDialog(false);
                        resetRecordStatus(true);
                        recordFinishReason = "videoError";
                        break;
                    case 12:
                        showExceptRecordStopDialog(false);
                        resetRecordStatus(true);
                        recordFinishReason = "cameraError";
                        break;
                    case 7:
                        showExceptRecordStopDialog(false);
                        resetRecordStatus(true);
                        recordFinishReason = "reset";
                        break;
                    case 8:
                        showExceptRecordStopDialog(false);
                        resetRecordStatus(true);
                        recordFinishReason = "audioFocus";
                        break;
                    case 5:
                        resetRecordStatus(true);
                        recordFinishReason = "exit";
                        break;
                    case 10:
                        // Skip to the first line: the engine is rebuilt with a new timestamp and
                        // bit 8, and preRecordStopParams lets the next init restore the mix. Play
                        // and record both begin at begin minus the advance offset (30000 - 1500 =
                        // 28500), with no 5-second lead-in unlike startRecord, and the lyric skip
                        // time is used. No stop is reported on success.
                        BehaviorManager.ins().singleEvent("skipPrelude");
                        // 处理跳到首句
                        preRecordStopParams = params;
                        long generateTimestamp = System.currentTimeMillis();
                        currentRecordTimestamp = generateTimestamp;
                        addFlag(FLAG_ENGINE_INITIALING);
                        File recordCacheFile = mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile();
                        File otherRecordCacheFile = mMoodResourcesFileGenerator.generateMoodVoiceRecordChorusResourceFile();
                        ChorusMoodRecordAccompanyInformationParams informationModuleParams = mModel.provideAccompanyParams();
                        ChorusMoodRecordLyricParams lyricModuleParams = mModel.provideLyricParams();
                        if (informationModuleParams != null && lyricModuleParams != null) {
                            {
                                ChorusSingEntity singEntity = informationModuleParams.chorus;
                                int startTimeMillis = singEntity.getBegin() - singEntity.getAdvanceRecordOffsetTimeMillis();
                                int endTimeMillis = singEntity.getEnd();
                                mModel.initRecordModule(((ChorusMoodRecordContract.IView) mView).onProvideViewInstance(), BaseUserConfig.ins().getGender() == 1, generateTimestamp, otherRecordCacheFile, recordCacheFile, informationModuleParams.script, informationModuleParams.music, informationModuleParams.sourceVoiceFilePath, (informationModuleParams.originalSingFile != null && informationModuleParams.originalSingFile.exists()) ? informationModuleParams.originalSingFile.getAbsolutePath() : "", TextUtils.isEmpty(informationModuleParams.midiPath) ? null : new File(informationModuleParams.midiPath), startTimeMillis, endTimeMillis, startTimeMillis, endTimeMillis, lyricModuleParams.skipTime, lyricModuleParams.advanceRecordOffsetTimeMillis, lyricModuleParams.lyric, params.processSourceVoice, lyricModuleParams.selfRecordCharacter, params.chorusCharacterModule, hasFlag(FLAG_VIDEO_RECORD_OPENING), hasFlag(FLAG_SELECT_LYRIC_MODE));
                            }
                        } else {
                            resetRecordStatus(true);
                            recordFinishReason = "exception";
                        }
                        break;
                    // Restart with the same mix: startRecord(true, false) requests permission and
                    // builds a new engine, whose init consumes preRecordStopParams.
                    case 6:
                        preRecordStopParams = params;
                        startRecord(true, false);
                        recordFinishReason = "reset";
                        break;
                    // A normal finish: effect params are saved, bit 32 blocks further recording
                    // actions, and jump2MoodEditPage preprocesses the take.
                    default:
                        MoodRecordVideoConsole videoConsole = recordVideoConsole;
                        if (videoConsole != null) videoConsole.effect().saveCurrentParams();
                        addFlag(FLAG_RECORD_FINISHED);
                        jump2MoodEditPage(params);
                        recordFinishReason = "finish";
                        break;
                }
                if (recordFinishReason != null) {
                    ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
                    if (accompanyParams != null && accompanyParams.accompany != null) {
                        provideAccompanyStatisticsModule().recordAccompanyStopped("4", accompanyParams.accompany.getBeatId(), accompanyParams.accompany.getPartyRelationImportBeatId(), hasFlag(FLAG_VIDEO_RECORD_OPENING), true, recordFinishReason);
                    }
                }
            }
        }

        @Override
        public void onRecordRequestStop(int recordStopReason) {
            // The engine asks to stop. Dialogue data is built only for reasons that
            // MoodConfig.needBuildDialogue selects.
            mModel.recordStop(recordStopReason, MoodConfig.needBuildDialogue(recordStopReason));
        }

        @Override
        public void onRecordProgressUpdated(int progress, boolean withSkipTime) {
            mRecordedWithSkipDuration = progress;
            // Progress is hidden while waiting to resume, so the view keeps its countdown until
            // the resume point.
            if (!hasFlag(FLAG_RECORD_WAITING_RESUME))
                ((ChorusMoodRecordContract.IView) mView).onRecordProgressUpdated(progress, withSkipTime);
        }

        @Override
        public void onRecordProgressWithoutSkipTimeUpdated(long timestamp, int progressMillis, boolean isSkipTime) {
            if (timestamp == currentRecordTimestamp) mRecordedDuration = progressMillis;
        }

        @Override
        public void onRecordAccompanyProgressUpdated(int progress) {
            // 准备恢复
            if (hasFlag(FLAG_RECORD_WAITING_RESUME)) {
                // The resume point is reached: waiting ends and the target resets to -1. With a
                // target of 42000, progress 41800 keeps counting down and 42010 resumes.
                if (mRecordResumedAccompanyTotalTimeMillis != -1 && progress >= mRecordResumedAccompanyTotalTimeMillis) {
                    removeFlag(FLAG_RECORD_WAITING_RESUME);
                    mRecordResumedAccompanyTotalTimeMillis = -1;
                    ((ChorusMoodRecordContract.IView) mView).onReceivedRecordResumed();
                } else {
                    ((ChorusMoodRecordContract.IView) mView).onReceivedRecordResumeTimeCountdownUpdated(progress, mPlayResumedAccompanyTotalTimeMillis, mRecordResumedAccompanyTotalTimeMillis);
                }
            } else {
                ((ChorusMoodRecordContract.IView) mView).onRecordAccompanyProgressUpdated(progress);
                // startRecord arms this for audio takes. Once progress passes the end of the last
                // lyric, it fires once (the value resets to -1) and turns on auto supplement. The
                // hint shows only if bit 2048 said at least 5000 ms remain.
                if (mLastLyricSentenceEndTimeMillis > 0 && progress >= mLastLyricSentenceEndTimeMillis) {
                    mLastLyricSentenceEndTimeMillis = -1;
                    addFlag(FLAG_AUTO_SUPPLEMENT);
                    if (hasFlag(FLAG_SHOW_AUTO_SUPPLEMENT_HINT)) {
                        ((ChorusMoodRecordContract.IView) mView).onReceivedShowAutoSupplementHintInstructions();
                        mModel.requestRunDelayedTask(mDismissAutoSupplementHintRunnable, 5000);
                    }
                }
            }
        }

        @Override
        public void onRecordPointScore(float score, float pitchScore, float rhythmScore, int continuousSkipFlag, boolean haveLabelBonus) {
            ((ChorusMoodRecordContract.IView) mView).onReceivedRecordPointScore(score, pitchScore, rhythmScore, continuousSkipFlag, haveLabelBonus);
        }

        @Override
        public void onRecordLineScore(MoodConfig.RecordLineScore lineScore, int bad, int normal, int good) {
            ((ChorusMoodRecordContract.IView) mView).onReceivedRecordLineScore(lineScore, normal, good);
        }

        @Override
        public void onRecordSkillCount(MoodConfig.RecordSingSkill type, int count) {
            ((ChorusMoodRecordContract.IView) mView).onReceivedRecordSkillCount(type, count);
        }

        @Override
        public void onRecordSkillScore(int score, int drawableRes) {
            ((ChorusMoodRecordContract.IView) mView).onReceivedRecordSkillScore(score, drawableRes);
        }

        @Override
        public void onRecordLineCountUpdated(long timestamp, int singedSourceLineCount, int singedDestinationLineCount) {
            if (timestamp == currentRecordTimestamp) {
                mCurrentSourceSingLineCount = singedSourceLineCount;
                mCurrentDestinationSingLineCount = singedDestinationLineCount;
            }
        }

        @Override
        public void onRecordAudioVadLine(ChorusMoodRecordStopParams params, int lineCount, boolean isVoiceActive) {
            // In automatic mode, a voiced line sung on the other side's role becomes a chorus line
            // (2) in the identify module and the view. Select-lyric mode keeps the user's chosen
            // roles.
            if (params != null && isVoiceActive && !hasFlag(FLAG_SELECT_LYRIC_MODE) && params.identifyVoiceCharacterModule != null) {
                // Which side counts as the other depends on the user's own character: 1 tests
                // destination lines, any other value tests source lines.
                boolean canChangeCharacter = params.selfRecordCharacter == 1 ? params.identifyVoiceCharacterModule.isDestinationSinging(lineCount, true) : params.identifyVoiceCharacterModule.isSourceSinging(lineCount, true);
                if (canChangeCharacter) {
                    // 切换该行演唱角色
                    params.identifyVoiceCharacterModule.changeChorusSing(lineCount, false);
                    ((ChorusMoodRecordContract.IView) mView).onReceivedChangeSingleLineCharacterToSingLyricView(lineCount, 2);
                }
            }
        }

        @Override
        public void onRecordRollback(ChorusMoodRecordStopParams params, int sourceLineCount) {
            // After a rollback to sourceLineCount, roles of rows at and after that row are
            // restored from the chorus raw records in both modules and the view. Earlier records
            // only remember the last role seen.
            if (params != null && !hasFlag(FLAG_SELECT_LYRIC_MODE) && params.chorusCharacterModule != null) {
                ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
                ChorusMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
                ChorusCharacterModule chorusCharacterModule = params.chorusCharacterModule;
                if (accompanyParams == null || lyricParams == null || chorusCharacterModule == null)
                    return;
                {
                    boolean fromOfficial = lyricParams.selfRecordCharacter == 1;
                    ChorusSingEntity chorusRawData = accompanyParams.chorus;
                    if (chorusRawData != null) {
                        // 是否已同步回滚点后的第一句
                        boolean hasSetFirstLine = false;
                        int prevCharacterFlag = -1;
                        for (MoodCharacterRecordEntity record : chorusRawData.getLyricCharacterRecords()) {
                            if (record == null) continue;
                            // Records carry full-lyric indexes; subtracting beginLyricIndex gives
                            // the row within the recorded part, for example 14 - 10 = 4.
                            int normalizeLyricIndex = record.lyricIndex - lyricParams.beginLyricIndex;
                            // 恢复该句前的信息
                            if (normalizeLyricIndex < sourceLineCount) {
                                prevCharacterFlag = record.character;
                                continue;
                            }
                            // 当前处于变化后的第一句歌词
                            if (!hasSetFirstLine) {
                                // If the first record after the rollback lies beyond
                                // sourceLineCount (records on rows 3 and 6 with rollback 4), row 4
                                // has no record and inherits the role of row 3.
                                hasSetFirstLine = true;
                                // 回滚点所在行没有角色记录, 沿用之前的角色
                                if (normalizeLyricIndex > sourceLineCount && prevCharacterFlag != -1) {
                                    syncCharacterToModuleAndView(chorusCharacterModule, sourceLineCount, prevCharacterFlag, fromOfficial);
                                    if (params.identifyVoiceCharacterModule != null)
                                        syncCharacterToModuleAndView(params.identifyVoiceCharacterModule, sourceLineCount, prevCharacterFlag, fromOfficial);
                                }
                            }
                            syncCharacterToModuleAndView(chorusCharacterModule, normalizeLyricIndex, record.character, fromOfficial);
                            if (params.identifyVoiceCharacterModule != null)
                                syncCharacterToModuleAndView(params.identifyVoiceCharacterModule, normalizeLyricIndex, record.character, fromOfficial);

                        }
                        // When no record lies at or after the rollback row, that row still takes
                        // the last earlier role.
                        if (!hasSetFirstLine && prevCharacterFlag != -1) {
                            syncCharacterToModuleAndView(chorusCharacterModule, sourceLineCount, prevCharacterFlag, fromOfficial);
                            if (params.identifyVoiceCharacterModule != null)
                                syncCharacterToModuleAndView(params.identifyVoiceCharacterModule, sourceLineCount, prevCharacterFlag, fromOfficial);
                        }
                    }
                }
            }
        }

        @Override
        public void onRecordEngineReleased(long timestamp) {
        }
    };

    /**
     * Filter changes update the cache and the view only when the id differs. A null filter counts
     * as id 0.
     */
    private final MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber mFilterChangedSubscriber = new MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber() {
        @Override
        public void onFilterChanged(MoodVideoFilterEntity filter) {
            int id = filter == null ? 0 : filter.id;
            if (mFaceBeautyParamsCache != null && mFaceBeautyParamsCache.filterId != id) {
                mFaceBeautyParamsCache.filterId = id;
                ((ChorusMoodRecordContract.IView) mView).onReceivedSelectingFilterChanged(filter);
            }
        }
    };
    /**
     * Subscribed only while a take runs (see subscribePreassemblingEffect), so the model records
     * just the effects used during recording.
     */
    private final MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber mPreassemblingEffectChangedSubscriber = new MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber() {
        @Override
        public void onPreassemblingChanged(MoodVideoPreassemblingEffectResourceEntity preassemblingEffect) {
            mModel.recordUsedPreassemblingEffect(preassemblingEffect);
        }

        @Override
        public void onPreassemblingVersionNotSupported(MoodVideoPreassemblingEffectResourceEntity preassemblingEffect) {
        }
    };
    /**
     * Keeps the face beauty switch in the cache so the next console init restores it.
     */
    private final MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber mFaceBeautySwitchSubscriber = new MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber() {
        @Override
        public void onFaceBeautySwitchChanged(boolean isOn) {
            if (mFaceBeautyParamsCache != null) mFaceBeautyParamsCache.isFaceBeautySwitchOn = isOn;
        }
    };
    /**
     * Each subscription below is released by copying it, nulling the field and then unsubscribing,
     * so a second release finds null.
     */
    private Subscription mRecordEngineSubscription;
    private Subscription mFilterChangedSubscription;
    private Subscription mPreassemblingEffectChangedSubscription;
    private Subscription mFaceBeautySwitchSubscription;
    private Subscription mAccompanyRequestSubscription;
    private Subscription mAccompanyCollectRequestSubscription;

    /**
     * Pending guide-hint dismissal. The runnable compares itself with this field, so replacing or
     * clearing the field voids the older runnable.
     */
    private Runnable mDismissGuideSingHintRunnable;

    /**
     * Stop params whose mix the next engine init applies once. The skip and restart paths set it,
     * and so does opening the edit page. It is cleared at every stop before the reason is handled,
     * and when the edit page returns without a re-record.
     */
    private ChorusMoodRecordStopParams preRecordStopParams;//上一次录制停止参数

    /**
     * Held while the page is stopped, so onIViewRestarted can open the edit page later.
     */
    private ChorusMoodRecordStopParams restartJumpParams;//重新开始录制跳转参数
    /**
     * 视频美颜效果参数缓存对象
     */
    private VideoFaceBeautyParamMemoryCache mFaceBeautyParamsCache;
    //endregion
    /**
     * 当前录制时间戳
     */
    private long currentRecordTimestamp;
    //endregion
    //region 无歌词行录制提示数据
    /**
     * 最后一句歌词播放完成后的音乐进度
     */
    private int mLastLyricSentenceEndTimeMillis;
    private Subscription mAccompanyAudioTypeSubscription;
    /**
     * Pending headset-hint dismissal, used the same way as the guide-hint runnable.
     */
    private Runnable mDismissHeadsetHintRunnable;

    //MV 视频初始化打开时的时间戳（存在多次打开和重置）
    private long currentVideoInitialTimestamp;
    //endregion
    //region 行数关系信息
    /**
     * 当前音源歌词断句行数
     */
    private int mCurrentSourceSingLineCount;
    /**
     * 当前自己录音音源歌词断句行数
     */
    private int mCurrentDestinationSingLineCount;

    /**
     * Created once in checkMvConfig and reused by retries. It is set to null after a successful
     * download and on destroy.
     */
    private MoodMvDownManager.OnDownloadCallBack downloadCallBack;
    /**
     * Denoise id returned by the edit page with result 123 and passed into the next edit page. -1
     * means none, and every edit-page return resets it first.
     */
    private int deNoiseId = -1;
    /**
     * Handler that turns download callbacks into messages 1, 2 and 3. It is cleared on success and
     * on destroy.
     */
    private MoodDownLoadingHandler loadingHandler;
    private ActivityResultLauncher<Intent> mcleanCacheActivityLauncher=null;
    /**
     * Request code of the edit page. handleActivityResult and openEditMoodPage use the same value
     * 1 directly.
     */
    private static final int REQUEST_CODE_OPEN_EDIT = 1;//打开编辑界面

    ChorusMoodRecordPresenter() {
    }

    @Override
    protected void onIViewReceivedIntentBeforeSuper(Intent intent, boolean nullableIntent, Bundle nullableSavedInstanceState) {
        final ChorusMoodRecordDataTransform.DataTransformHolder holder = ChorusMoodRecordDataTransform.provideDataTransform();
        mModel.saveInitialData(holder);
        if (holder == null) {
            mModel.saveRelatedAccompany(null);
        } else if (holder.beat != null) {
            mModel.saveRelatedAccompany(holder.beat);
        } else if (holder.accompany != null) {
            mModel.saveRelatedAccompany(new MoodRelatedAccompanyEntity(holder.accompany));
        } else {
            mModel.saveRelatedAccompany(null);
        }
        final MoodFacebookLogManager manager = MoodFacebookLogManager.currentNullableInstance();
        if (manager != null) {
            manager.logFacebookEventRecord(mView.onProvideViewInstance(), 2, true);
        }
        final MoodRelatedAccompanyEntity relatedAccompanyEntity = mModel.provideRelatedAccompany();
        if (relatedAccompanyEntity != null) {
            BehaviorManager.ins().prepareMoodRecord(relatedAccompanyEntity.getBeatId());
        }
    }

    @Override
    protected void onIViewCreatedAndConditionCheckSucceed() {
        boolean needShowRes = false;
        final ChorusMoodRecordDataTransform.DataTransformHolder holder = mModel.provideInitialData();
        if (holder != null && holder.feedId != null && holder.feedId.length() > 0 && holder.sourceUser != null && holder.sourceUser.assertSelfNonNull()) {
            // An earlier request subscription is dropped so a reload does not deliver callbacks
            // twice.
            final Subscription subscription = mAccompanyRequestSubscription;
            if (subscription != null) {
                subscription.unsubscribe();
            }
            if (holder.beat != null || holder.accompany != null) {
                needShowRes = true;
                // Clearing bits 1, 2 and 4 (mask 7) makes the reload wait until base info, lyric
                // and accompany are all set again.
                removeFlag(7);
                mAccompanyRequestSubscription = mModel.subscribeAccompanyRequest(new ChorusMoodRecordContract.IModel.AccompanyRequestSubscriber() {
                    @Override
                    public void onRequestInformationSucceed(int type, String requesterName, String userAvatarUrl, String requesterUid, AccompanyUploadUserEntity infoNullable, ChorusSingEntity singEntityNullable) {
                        initBaseInfo(true, type, requesterName, infoNullable, singEntityNullable);
                        mView.onReceivedResourceDownloadStarted();
                    }
                    @Override
                    public void onRequestInformationFailed(int type, int errorCode, String errorMessage) {
                        if (errorCode == ErrorCodeConfig.ACCOMPANY_NOT_EXISTS) {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300, AccompanyConfig.isUploadAccompany(type) ? R.string.accompany_delete_hint : R.string.mood_record_accompany_disable, R.string.confirm, () -> mView.onReceivedFinishInstructions());
                        } else if (errorCode == ErrorCodeConfig.ACCOMPANY_CAN_NOT_CHORUS) {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300, errorMessage, R.string.confirm, () -> mView.onReceivedFinishInstructions());
                        } else {
                            mView.onReceivedRequestInformationFailed();
                        }
                    }
                    @Override
                    public void onLyricDownloaded(int lyricDestAction, ChorusSingEntity nullableSingEntity, File nullableLyricFile) {
                        // The lyric is skipped when it is already ready (2) or being parsed (512).
                        if (hasFlag(2) || hasFlag(512)) {
                            return;
                        }
                        initLyric(true, nullableSingEntity, holder.sourceUser, nullableLyricFile, holder.accompanyPartInfo);
                    }
                    @Override
                    public void onDownloadUpdated(int destAction, int terminalProgress) {
                        // The progress is divided by 100 for the view, so 45 becomes 0.45.
                        mView.onReceivedResourceDownloadProgressUpdated(terminalProgress / 100.0f);
                    }
                    @Override
                    public void onDownloadSucceed(int destAction, ChorusSingEntity entityNullable, AccompanyInfo infoNullable) {
                        initAccompany(infoNullable, entityNullable, holder.sourceUser);
                    }
                    @Override
                    public void onChorusVideoDownloadSucceed(ChorusSingSourceOriginalVideoEntity entity) {
                        // Bit 2097152 lets the chorus video attach only once.
                        if (hasFlag(2097152)) return;
                        addFlag(2097152);
                        initVideo(entity);
                    }

                    @Override
                    public void onDownloadFailed(int destAction) {
                        showResourceDownloadFailedDialog(() -> {
                            mView.onReceivedResourceDownloadProgressUpdated(0.0f);
                            mModel.retryDownloadResources();
                        });
                    }
                });
                // Results come back through the subscriber registered just above, before this
                // request is made.
                mModel.requestAccompany(mView.onProvideViewInstance(), mMoodResourcesFileGenerator, holder.chorus, holder.feedId, holder.sourceFeedId, holder.sourceUser, holder.beat, holder.accompany);
            }
        }
        if (!needShowRes) {
            mView.onReceivedFinishInstructions();
        }
        branchEvent();
    }
    /**
     * Reports the prepare page with "video" when bit 16384 (video record open) is set, else
     * "audio".
     */
    private void branchEvent(){
        String userId = BaseUserConfig.ins().getUserId();
        if (TextUtils.isEmpty(branchRootId)){
            branchRootId = userId + "_"
                    + TimeFormat.getServerTimeByLocal();
        }
        boolean isVideo = hasFlag(16384);
        String value = isVideo ? "video": "audio";
        new BranchAnalysis().eventFeedCustom(
                mView.onProvideViewInstance(),
                branchRootId,
                userId,
                "enterPreparePage",
                "select",
                "normal",
                value);
    }

    @Override
    protected void onIViewRestarted() {
        removeFlag(256);
        if (hasFlag(128)) {
            removeFlag(128);
            final ChorusMoodRecordStopParams restartJumpParams = this.restartJumpParams;
            this.restartJumpParams = null;
            if (restartJumpParams != null) {
                jump2MoodEditPage(restartJumpParams);
            }
        } else if (hasFlag(32768) && !hasFlag(32)) {
            removeFlag(32768);
            if (hasFlag(16)) {
                resumeCamera();
            }else {
                openVideoRecord(true);
            }
        }
    }

    /**
     * clean cache
     */
    @Override
    protected void onIViewStarted() {
        super.onIViewStarted();
        // Registers the cache-clear launcher. Its result carries key_1, the face-track choice
        // given to showDiskFullHint, so the MV check can be retried.
        mcleanCacheActivityLauncher = ((FragmentActivity) mView.onProvideViewInstance()).registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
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
        addFlag(256);
        if (!TuneParametersModule.hasTuneEnable()) {
            if (hasFlag(16)) {
                pauseRecord(false);
            } else if (hasFlag(4194304)) {
                currentRecordTimestamp = 0;
                removeFlag(4194304);
                mModel.releaseRecordModule();
                resetRecordStatus(false);
                mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
                showExceptRecordStopDialog(hasFlag(16384) || hasFlag(32768));
                if (hasFlag(33554432)) {
                    addFlag(32768);
                }
                pauseVideoRecord();
            } else {
                if (hasFlag(33554432)) {
                    addFlag(32768);
                }
                pauseVideoRecord();
            }
        }
    }

    @Override
    protected void onIViewDestroyed() {
        super.onIViewDestroyed();
        // Each subscription is released in the order copy, null, unsubscribe.
        final Subscription subscription0 = mRecordEngineSubscription;
        mRecordEngineSubscription = null;
        if (subscription0 != null) {
            subscription0.unsubscribe();
        }
        final Subscription subscription1 = mAccompanyRequestSubscription;
        mAccompanyRequestSubscription = null;
        if (subscription1 != null) {
            subscription1.unsubscribe();
        }
        final Subscription subscription2 = mAccompanyCollectRequestSubscription;
        mAccompanyCollectRequestSubscription = null;
        if (subscription2 != null) {
            subscription2.unsubscribe();
        }
        final Subscription subscription3 = mAccompanyAudioTypeSubscription;
        mAccompanyAudioTypeSubscription = null;
        if (subscription3 != null) {
            subscription3.unsubscribe();
        }
        final Subscription subscription4 = mFilterChangedSubscription;
        mFilterChangedSubscription = null;
        if (subscription4 != null) {
            subscription4.unsubscribe();
        }

        final Subscription subscription5 = mFaceBeautySwitchSubscription;
        mFaceBeautySwitchSubscription = null;
        if (subscription5 != null) {
            subscription5.unsubscribe();
        }

        // The take's cache files are cleaned up on destroy, including the chorus resource folder.
        new BackgroundFileCleaner().clean(
                new File[]{
                        mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile(),
                        mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(),
                        mMoodResourcesFileGenerator.generateMoodCoverResourceFile(),
                        mMoodResourcesFileGenerator.generateMoodVoiceRecordChorusResourceFile(),
                        mMoodResourcesFileGenerator.generateMoodChorusResourcesFolder(),
                },
                false,
                true
        );
        // After the loop thread is released and downloads are cancelled, the loading handler's
        // queued messages are removed so no dialog update runs after destroy.
        mDaemonLoopThread.release();
        mModel.cancelDownloadResources();
        clearLoadingHandler();
        downloadCallBack = null;

    }


    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent resultIntentNullable) {
        super.handleActivityResult(requestCode, resultCode, resultIntentNullable);
        boolean done = false;
        if (1 == requestCode) {
            removeFlag(64);
            deNoiseId = -1;

            if (resultCode == 2
                    || resultCode == 3 || resultCode == 4) {
                if (resultCode == 2) {
                    mView.onReceivedCloseAnimationConfig(false);
                    // The result intent is reused to open the main activity with home redirection
                    // 30003.
                    resultIntentNullable.setClass(mView.onProvideViewInstance(), PelnoRenActivity.class);
                    HomeRedirection.updateHomeIntent(resultIntentNullable, 30003);
                    mView.onReceivedOpenActivityInstructions(resultIntentNullable, true);

                } else if (resultCode == 3) {
                    mView.onReceivedCloseAnimationConfig(false);
                    mView.onReceivedFinishInstructions();
                } else {
                    // Result 4 drops the previous mix and resets the screen. done then lets a
                    // pending video reopen below.
                    removeFlag(32);
                    preRecordStopParams = null;
                    resetRecordStatus(true);

                    done = true;
                }
            } else if (hasFlag(32)) {
                removeFlag(32);
                if (resultCode != 123) {
                    preRecordStopParams = null;
                    resetRecordStatus(true);

                    done = true;

                } else {
                    // The re-record starts at once unless video must reopen first. In that case
                    // bit 524288 defers startRecord until
                    // onVideoRecordEngineOpenVideoSourceSucceed.
                    if (resultIntentNullable != null) {
                        deNoiseId = resultIntentNullable.getIntExtra("noise_id", -1);
                    }
                    if (!hasFlag(32768)) {
                        startRecord(true, false);
                    } else {
                        addFlag(524288);
                        done = true;
                    }
                }
            }
            RecordFeedbackManager.INSTANCE.clearSaveParameter();
        }

        // onIViewRestarted only reopens video while bit 32 is clear, so after a return from the
        // edit page it reopens here, once the reset or deferred re-record is decided.
        if (done && hasFlag(32768)) {
            removeFlag(32768);
            if (hasFlag(16)) {
                resumeCamera();
            }else {
                openVideoRecord(true);
            }

        }

    }

    @Override
    public void handleBackPressed() {
        if (hasFlag(8)
                || hasFlag(4194304)
                || hasFlag(16)) {
            int resumeStatus = 0;
            // The countdown only counts as paused here while recording has not started.
            if (hasFlag(4194304) && !hasFlag(16)) {
                mView.onReceivedPauseTimeCountDown();
                resumeStatus = 2;
            } else if (hasFlag(16) && !hasFlag(4096) && !TuneParametersModule.hasTuneEnable()) {
                resumeStatus = 1;
                pauseRecord(false);
            }
            // The problem-report link is added only for audio-only takes; it opens the feedback
            // dialog.
            Spanned extraHintSpanned = null;
            if (!hasFlag(16384)) {
                extraHintSpanned = HtmlCompat.fromHtml(mView.onProvideViewInstance().getString(R.string.singing_related_encounter_problems_report), HtmlCompat.FROM_HTML_MODE_LEGACY);
            }
            final int resumeStatusFinal = resumeStatus;
            DialogHint.make(DialogConfig.Type.UnCancelable, 1, mView.onProvideViewInstance(), R.string.mood_record_audio_recording_quit_hint, R.string.confirm, () -> {
                // Confirmed quit: init is abandoned, the countdown is cancelled and reset, or
                // recording stops with reason 5, which onRecordStopped reports as "exit".
                if (hasFlag(8)) {
                    removeFlag(8);
                    currentRecordTimestamp = 0;
                    mModel.releaseRecordModule();
                } else if (hasFlag(4194304)) {
                    currentRecordTimestamp = 0;
                    removeFlag(4194304);
                    mModel.releaseRecordModule();
                    resetRecordStatus(true);
                    mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
                } else if (hasFlag(16)) {
                    ((ChorusMoodRecordContract.IModel) mModel).recordStop(5, false);
                }
                //录音退出埋点
                final ChorusMoodRecordAccompanyInformationParams relatedParams = ((ChorusMoodRecordContract.IModel) mModel).provideAccompanyParams();
                // Quit analytics send the recorded seconds.
                if (relatedParams != null) {
                    if (relatedParams.relatedAccompany != null) {
                        final int beatId = relatedParams.relatedAccompany.getBeatId();
                        BehaviorManager.ins()
                                .quitMoodRecord(beatId,
                                        mRecordedDuration / 1000);
                    }
                }
            }, R.string.cancel, () -> {
                if (resumeStatusFinal == 1) {
                    mView.onReceivedAutoResumeRecord();
                } else if (resumeStatusFinal == 2) {
                    mView.onReceivedResumeTimeCountDown();
                }
            }).priority(200).extraHint(extraHintSpanned, this::openFeedbackDialog).show();
        } else {
            mView.onReceivedFinishInstructions();
        }
    }


    @Override
    protected void onHeadsetConnectStatusChanged(boolean identified, boolean wiredHeadsetConnected, boolean bluetoothHeadsetConnected, boolean bluetoothMicSupported, boolean wiredMicSupported, boolean loopbackSupported, boolean showHint, boolean defaultIsMic) {
        MoodRecordAudioConsole.HeadsetModule headsetModule = null;
        if (recordingAudioConsole != null) {
            headsetModule = recordingAudioConsole.headset();
            headsetModule.setHeadsetConnectStatus(wiredHeadsetConnected || bluetoothHeadsetConnected);
            headsetModule.switchLoopback(wiredHeadsetConnected && !wiredMicSupported && readUserOperateLoopbackOn(), false);
            if (!wiredHeadsetConnected && !bluetoothHeadsetConnected) {
                if (hasFlag(8)) {
                    removeFlag(8);
                    currentRecordTimestamp = 0;
                    mModel.releaseRecordModule();
                    showExceptRecordStopDialog(false);
                } else if (hasFlag(4194304)) {
                    currentRecordTimestamp = 0;
                    removeFlag(4194304);
                    mModel.releaseRecordModule();
                    showExceptRecordStopDialog(hasFlag(16384) || hasFlag(32768));
                    resetRecordStatus(false);
                    mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
                } else if (hasFlag(16)) {
                    // Original-sing status 0 is the closed state; closeOriginalSing is followed by
                    // status 0 in the view.
                    if (recordingAudioConsole != null && recordingAudioConsole.originalSing().getOriginalStatus() != 0) {
                        recordingAudioConsole.originalSing().closeOriginalSing();
                        mView.onReceivedOriginalSingStatusChanged(recordingAudioConsole.originalSing().supportOriginalSing(), 0);
                    }
                    pauseRecord(false);
                }
            }
        }
        // The incoming showHint is recomputed. On mic-default devices it shows when the wired mic
        // is unsupported or a bluetooth mic exists. Otherwise, without bluetooth, it shows when no
        // wired headset is connected or an unidentified one supports loopback. With bluetooth the
        // incoming value stands.
        if (defaultIsMic) {
            showHint = !wiredMicSupported || bluetoothMicSupported;
        } else if (!bluetoothHeadsetConnected) {
            showHint = !wiredHeadsetConnected || (!identified && loopbackSupported);
        }
        if (showHint) {
            removeHeadsetHintDelayTask(false);
            mView.onReceivedShowHeadsetHint();
            // Replaces any pending dismissal (removed without running above) and hides the hint
            // after 3000 ms.
            mDismissHeadsetHintRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mDismissHeadsetHintRunnable == this) {
                        mDismissHeadsetHintRunnable = null;
                    }
                    mView.onReceivedDismissHeadsetHint();
                }
            };
            mModel.requestRunDelayedTask(mDismissHeadsetHintRunnable, 3000);
        }
        AbsMoodRecordPresenter.HeadsetStatusEntity status = getHeadsetStatus();
        mView.onReceivedHeadsetStatusChanged(wiredHeadsetConnected, bluetoothHeadsetConnected, bluetoothMicSupported, wiredMicSupported,
                headsetModule != null && headsetModule.isSupportLoopback(), status.drawableRes, status.stringRes);
    }

    @Override
    protected void onAudioFocusLost() {
        if (hasFlag(8)) {
            removeFlag(8);
            currentRecordTimestamp = 0;
            mModel.releaseRecordModule();
            showExceptRecordStopDialog(false);
        } else if (hasFlag(4194304)) {
            currentRecordTimestamp = 0;
            removeFlag(4194304);
            mModel.releaseRecordModule();
            showExceptRecordStopDialog(hasFlag(16384) || hasFlag(32768));
            resetRecordStatus(false);
            mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
        } else if (hasFlag(16)) {
            mModel.recordStop(8, false);
        }
    }


    @Override
    public void retryInit() {
        mView.onResetToInitialStatus();
        onIViewCreatedAndConditionCheckSucceed();

    }

    @Override
    public void changeBitRate() {
        if (hasFlag(4)) {
            ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
            if (accompanyParams != null
                    //伴奏信息不可为null
                    && accompanyParams.accompany != null && accompanyParams.chorus != null
                    //已有音质是旧版本的伴奏不允许切换音质
                    && accompanyParams.chorus.getBeatAudioBit() != AccompanyUtils.AccompanyAudioType.Old) {
                final AccompanyUtils.AccompanyAudioType type = AccompanyUtils.getAccompanyAudioType();
                MoodChangeBitRateDialog.make(mView.onProvideViewInstance(), type, accompanyParams.accompany, new MoodChangeBitRateDialog.MoodChangeBitRateDialogListener() {
                    @Override
                    public void onBitRateConfirmed(AccompanyUtils.AccompanyAudioType selectType) {
                        if (selectType != AccompanyUtils.getAccompanyAudioTypeWithoutDefaultValue()) {
                            //改变用户选择的音质
                            final AccompanyUtils.AccompanyAudioType innerCorrectType =
                                    AccompanyUtils.setAccompanyAudioType(mView.onProvideViewInstance(), selectType);
                            if (type != innerCorrectType) {
                                //回调修改音质
                                mView.onReceivedAudioTypeChanged(selectType);
                                //刷新伴奏
                                onIViewCreatedAndConditionCheckSucceed();
                            }
                        }
                    }

                    @Override
                    public void onDismissed(AccompanyUtils.AccompanyAudioType selectType) {
                    }
                }).show();
            }
        }
    }

    @Override
    public void skip() {
        if (hasFlag(32)) return;
        if (hasFlag(16)) {
            mModel.recordStop(10, false);
        }
    }

    @Override
    public void changedCollectStatus() {
        ChorusMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
        if (null == accompanyInformationParams || null == accompanyInformationParams.relatedAccompany) {
            return;
        }
        int beatId = accompanyInformationParams.relatedAccompany.getBeatId();
        int status = mModel.provideCollectStatus();
        if (status == 1) {
            mModel.requestCollectAccompany(mView.onProvideViewInstance(), beatId);
        } else {
            mView.onReceivedToastNotify(R.string.room_collected_hint);
        }
    }

    @Override
    public void startRecord(boolean everyoneDismissGuideSingHint, boolean singPass) {
        if (hasFlag(7)
                && !hasFlag(8)
                && !hasFlag(32)) {
            String recordAreaType = hasFlag(16384) ? "video" : "audio";
            //聚星打点，合唱录制次数打点
            ReportSingManager.INSTANCE.report("chorus");
            BranchAnalysis branchAnalysis = new BranchAnalysis();
            branchAnalysis.eventFeedCustom(mView.onProvideViewInstance(), branchRootId, BaseUserConfig.ins().getUserId(), "enterRecordPage"
                    , "select", "normal", recordAreaType);
            Party3020Logger party3020Logger = new Party3020Logger();
            party3020Logger.startRecordMood(mView.onProvideViewInstance());

            if (!hasFlag(4194304)
                    && !hasFlag(16)) {
                ChorusMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
                ChorusCharacterModule module = null;
                if (lyricParams != null && lyricParams.sentences != null && lyricParams.sentences.size() > 0) {
                    //角色模块构建参数
                    final int rowCount = lyricParams.sentences.size();
                    final int lyricSizeCount = 2;
                    final int selfRecordCharacter = lyricParams.selfRecordCharacter;
                    //歌词行选择数据
                    final SparseIntArray lyricIndexRowSelectRecord = mLyricPartRowsSelectRecord;
                    final boolean isSelfFirstCharacter = selfRecordCharacter == 1;
                    module = new ChorusCharacterModule(rowCount, lyricSizeCount);
                    // Raw chorus records are used unless select-lyric mode is on and the user
                    // picked rows. Raw records are shifted by beginLyricIndex to part rows;
                    // selected rows are used as they are.
                    if (lyricIndexRowSelectRecord == null
                            || lyricIndexRowSelectRecord.size() <= 0
                            || !hasFlag(1048576)) {
                        ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
                        if (accompanyParams != null && accompanyParams.chorus != null) {
                            final ArrayList<MoodCharacterRecordEntity> lyricEnableCharacters = accompanyParams.chorus.getLyricCharacterRecords();
                            if (lyricEnableCharacters != null && lyricEnableCharacters.size() > 0) {
                                for (MoodCharacterRecordEntity lyricEnableCharacter : lyricEnableCharacters) {
                                    if (lyricEnableCharacter == null) continue;
                                    syncCharacterToModuleAndView(module
                                            , lyricEnableCharacter.lyricIndex - lyricParams.beginLyricIndex
                                            , lyricEnableCharacter.character
                                            , isSelfFirstCharacter);
                                }
                            }
                        }
                    } else {
                        final int lyricIndexRowSelectRecordSize = lyricIndexRowSelectRecord.size();
                        for (int i = 0; i < lyricIndexRowSelectRecordSize; i++) {
                            final int realIndex = lyricIndexRowSelectRecord.keyAt(i);
                            final int role = lyricIndexRowSelectRecord.valueAt(i);
                            int realRole;
                            // Selected roles map through the user's own character: 1 becomes 1
                            // when that character is 1 and 0 otherwise, 0 becomes the reverse, and
                            // any other value becomes chorus 2. With own character 2, role 1 gives
                            // 0.
                            if (role == 1) {
                                realRole = selfRecordCharacter == 1 ? 1 : 0;
                            } else if (role == 0) {
                                realRole = selfRecordCharacter != 1 ? 1 : 0;
                            } else {
                                realRole = 2;
                            }
                            syncCharacterToModuleAndView(module, realIndex, realRole
                                    , isSelfFirstCharacter);
                        }
                    }
                }
                final ChorusCharacterModule characterModule = module;
                // Recording starts only after audio permission is granted (result 1), using the
                // module built above.
                MVPFrameContract.PermissionRequestCallback permissionRequestCallback = new MVPFrameContract.PermissionRequestCallback() {
                    @Override
                    public void onRequestPermissionResult(int requestCode, String permission, int grantResults) {
                        if (grantResults == 1) {
                            startRecord(characterModule);
                        } else {
                            showAudioRecordPermissionDeniedHint();
                        }
                    }
                };
                requestAudioRecordPermission(permissionRequestCallback);
            }
        }
    }

    /**
     * 从暂停中恢复录制
     *
     * @param currentSelectLyricIndex 恢复录制起始的歌词行，小于0时从暂停处恢复
     */
    @Override
    public void resumeRecord(int currentSelectLyricIndex) {
        //判定当前必须属于录制中
        if (!hasFlag(16)) return;
        // Resume acts only while paused (4096). For audio, a valid lyric index resumes at that
        // sentence's start, otherwise at the last pause. Video always resumes at the pause point
        // and drops the index. Playback begins 5000 ms earlier: target 42000 plays from 37000, and
        // 3000 plays from 0.
        if (hasFlag(4096)) {
            boolean isVideo = hasFlag(16384);
            int startTime;
            if (!isVideo) {
                startTime = -1;
                ChorusMoodRecordLyricParams lyricParams = null;
                if (currentSelectLyricIndex >= 0) {
                    lyricParams = mModel.provideLyricParams();
                }
                List<NewLrcSentence> sentences;
                if (lyricParams != null
                        && (sentences = lyricParams.sentences) != null
                        && sentences.size() > currentSelectLyricIndex) {
                    // A negative index leaves lyricParams null, and an index past the list fails
                    // the size check; both fall back to the pause position.
                    startTime = mRecordResumedAccompanyTotalTimeMillis = sentences.get(currentSelectLyricIndex).getStartTime();
                } else {
                    mRecordResumedAccompanyTotalTimeMillis = mLastPausedAccompanyTotalTimeMillis;
                }
            } else {
                mRecordResumedAccompanyTotalTimeMillis = mLastPausedAccompanyTotalTimeMillis;
                currentSelectLyricIndex = -1;
                startTime = -1;
            }
            mPlayResumedAccompanyTotalTimeMillis = Math.max(0, mRecordResumedAccompanyTotalTimeMillis - 5000);
            mModel.recordResume(mPlayResumedAccompanyTotalTimeMillis, startTime, currentSelectLyricIndex);
            BehaviorManager.ins().singleEvent("feedRecordResume");
        }
    }

    @Override
    public void pauseOrResumeRecord(int currentSelectLyricIndex) {
        // Toggles on the paused bit; it does nothing unless a take is running.
        if (!hasFlag(16)) return;
        if (hasFlag(4096)) {
            resumeRecord(currentSelectLyricIndex);
        } else {
            pauseRecord(true);
        }
    }

    @Override
    public void pauseRecord(boolean needAnalysis) {
        if (!hasFlag(16)) return;
        // Pauses a running take, and also a paused take still waiting to resume, so a pause during
        // the resume countdown stops it again.
        if (!hasFlag(4096) || hasFlag(8192)) {
            mModel.recordPause();
        }
        if (needAnalysis) {
            BehaviorManager.ins().singleEvent("feedPause");
        }
    }

    /**
     * Acts only after resources are ready, with no engine init and no finished take. During a
     * countdown, or for an unfinished stop at or below 5000 ms (say 4200), a too-short toast
     * replaces the stop. Otherwise completed stops with reason 6, which restarts the take; an
     * unfinished stop uses reason 0, which finishes it and builds dialogue.
     */
    @Override
    public void stopRecord(boolean completed) {
        //判定当前必须浮在用户动作的三种状态中
        if (!hasFlag(7)
                || hasFlag(8)
                || hasFlag(32)) return;

        if (hasFlag(4194304)
                || (hasFlag(16) && !completed && mRecordedDuration <= 5000)) {
            mView.onReceivedToastNotify(R.string.mood_record_too_short_hint);
        } else if (hasFlag(16)) {
            int stopType;
            if (!completed) {
                // An unfinished stop needs at least one sung line across both sides. With 0 source
                // and 0 own lines, the not-enough toast shows with the number 1.
                int totalManualSupplementLineCount = mCurrentSourceSingLineCount + mCurrentDestinationSingLineCount;
                if (totalManualSupplementLineCount < 1) {
                    mView.onReceivedToastNotify(mView.onProvideViewInstance().getString(R.string.mood_chorus_sing_lyric_is_not_enough, 1));
                    return;
                }
                stopType = 0;
            } else {
                stopType = 6;
            }

            //录制中
            mModel.recordStop(stopType, !completed);

            // Pending low-volume and guide hints are dropped without animation as the take ends.
            mModel.requestCancelDelayedTask(mDismissLowVolumeHintRunnable);
            removeGuideSingHintDelayTask(false);
            mView.onReceivedDismissLowVolumeHintInstructions(false);
        }
    }

    /**
     * Builds the engine for a fresh take. Resume markers and the last-lyric watcher are disarmed
     * first, so values from a previous take cannot trigger.
     */
    private void startRecord(ChorusCharacterModule module) {
        mRecordResumedAccompanyTotalTimeMillis = mPlayResumedAccompanyTotalTimeMillis = -1;
        mLastPausedAccompanyTotalTimeMillis = -1;
        mLastLyricSentenceEndTimeMillis = -1;

        ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        ChorusSingEntity chorusSingEntity = accompanyParams.chorus;
        // Timing example: begin 30000 and advance offset 2000 record from 28000 and play from
        // 23000 (5000 earlier, never below 0). With begin 0, playback starts at the record start.
        int begin = chorusSingEntity.getBegin();
        //获取预开始录制毫秒值
        int offsetTimeMillis = chorusSingEntity.getAdvanceRecordOffsetTimeMillis();
        //减去预录制毫秒值后的录制开始毫秒值
        int realBeginTimeMillis = begin - offsetTimeMillis;
        //获取结束录制毫秒值
        int end = chorusSingEntity.getEnd();
        ChorusMoodRecordLyricParams lyricParams = mModel.provideLyricParams();

        String moodOriginalSingPath = accompanyParams.sourceVoiceFilePath;

        MoodScriptDetailEntity voiceScript = accompanyParams.script;
        MoodMusicEntity music = accompanyParams.music;

        //开始时间不为0时，播放提前5秒开始
        int playBeginTimeMillis = begin != 0 ? Math.max(0, realBeginTimeMillis - 5000) : realBeginTimeMillis;

        // Clears bits 1024 and 2048 (auto supplement and its hint). Bit 8 is then set until
        // onRecordEngineInitSucceed or a failure clears it.
        removeFlag(3072);
        addFlag(8);

        currentRecordTimestamp = System.currentTimeMillis();

        // Audio only: arms the last-lyric watcher, and allows the supplement hint when at least
        // 5000 ms follow the last lyric; for example, end 200000 minus 193000 gives 7000.
        if (!hasFlag(16384)) {
            mLastLyricSentenceEndTimeMillis = lyricParams.fullSentencesLastEndTimeMillis;
            int ylm = end - lyricParams.fullSentencesLastEndTimeMillis;
            if (ylm >= 5 * 1000) {
                addFlag(2048);
            }
        }

        // An empty string is passed when the original-sing file is absent.
        File moodOriginalSingFile = accompanyParams.originalSingFile;
        String originalSingPath = "";
        if (moodOriginalSingFile != null && moodOriginalSingFile.exists()) {
            originalSingPath = moodOriginalSingFile.getAbsolutePath();
        }
        File midiFile = TextUtils.isEmpty(accompanyParams.midiPath) ? null : new File(accompanyParams.midiPath);
        mModel.initRecordModule(
                mView.onProvideViewInstance(),
                //语音录制参数
                BaseUserConfig.ins().getGender() == 1, //传入录制的用户性别
                currentRecordTimestamp, //录制时间戳
                mMoodResourcesFileGenerator.generateMoodVoiceRecordChorusResourceFile(), //合唱录制资源文件
                mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile(), //录制资源文件
                voiceScript, //录制音效参数
                music, //背景音乐参数
                moodOriginalSingPath, //原唱干声文件路径
                originalSingPath, //原唱文件路径
                midiFile, //原唱的midi文件路径
                playBeginTimeMillis, //播放开始毫秒值
                end, //播放结束毫秒值
                realBeginTimeMillis, //录制开始毫秒值
                end, //录制结束毫秒值
                0,
                lyricParams.advanceRecordOffsetTimeMillis,
                lyricParams.lyric, //配置歌词
                lyricParams.processSourceVoice, //配置录制混合原唱
                lyricParams.selfRecordCharacter, //配置自己的角色
                module, //配置角色表
                hasFlag(16384),
                hasFlag(1048576));

        // The beat id comes from the accompany, else the related accompany, else -1. The
        // sing-times report is skipped for -1, and it carries the part scenario id only when that
        // id is positive.
        int beatId;
        if (accompanyParams.accompany != null) {
            beatId = accompanyParams.accompany.getBeatId();
        } else if (accompanyParams.relatedAccompany != null) {
            beatId = accompanyParams.relatedAccompany.getBeatId();
        } else {
            beatId = -1;
        }
        if (beatId != -1) {
            String scenario = null;
            if (lyricParams.accompanyPartInfo != null) {
                int scenarioId = lyricParams.accompanyPartInfo.getSongPartScenarioId();
                if (scenarioId > 0) {
                    scenario = String.valueOf(scenarioId);
                }
            }
            // 伴奏使用数据上报
            RecordController.getInstance().updateAccompanySingTimes(beatId, "feedCherrySing", null, scenario);
        }
        // 伴奏下载数据上报---用户使用
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        // The download-usage report is sent whenever the app status config exists, even with beat
        // id -1.
        if (appStatusConfig != null) {
            AccompanyDownloadData accompanyDownloadData = new AccompanyDownloadData();
            accompanyDownloadData.uploadAccompanyStartDownload(mView.onProvideViewInstance(), beatId, "use", "feed", appStatusConfig.getCurrentMoodAccompanySource());
        }
    }

    @Override
    public void rerecord() {
        // Re-record is unavailable after a finished take. Hints are dismissed first. After
        // confirmation, a countdown restarts directly, while a running take stops through
        // stopRecord(true), whose reason 6 starts a new take after the stop.
        if (hasFlag(32)) return;
        mModel.requestCancelDelayedTask(mDismissAutoSupplementHintRunnable);
        removeHeadsetHintDelayTask(true);
        mView.onReceivedDismissAutoSupplementHintInstructions(false);
        mView.onReceivedMultiDialogNotify(
                DialogConfig.Type.Cancelable
                , 200
                , R.string.mood_record_rerecord_hint
                , R.string.confirm
                , R.string.cancel
                , () -> {
                    //是否属于等待录制状态
                    if (hasFlag(4194304)) {
                        removeFlag(4194304);
                        mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
                        //释放录制模块
                        mModel.releaseRecordModule();
                        currentRecordTimestamp = 0L;
                        startRecord(true, false);
                        //判定当前是否属于录制中
                    } else if (hasFlag(16)) {
                        stopRecord(true);
                    }
                    BehaviorManager.ins().rerecordMoodRecord(mRecordedDuration / 1000);
                }, null);
    }

    @Override
    public void controlVolume() {
        //判断当前已经进入录制中
        if (!hasFlag(16)) return;
        // Works only during a take that is not finished, with a live console and a headset
        // receiver.
        if (hasFlag(32)) return;

        final MoodRecordAudioConsole console = this.recordingAudioConsole;
        final HeadsetStatusBroadcastReceiver headsetReceiver = getHeadsetStatusBroadcastReceiver();

        if (console != null && headsetReceiver != null) {
            mModel.requestCancelDelayedTask(mDismissAutoSupplementHintRunnable);
            removeHeadsetHintDelayTask(true);
            mView.onReceivedDismissAutoSupplementHintInstructions(false);

            console.originalSing();
            //打开混响选择弹框
            ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
            mView.onReceivedOpenReverberationDialogInstructions(
                    accompanyParams != null && accompanyParams.showOriginalSing, false, console, headsetReceiver, new MoodChorusReverberationDialog.MoodChorusReverberationDialogListener() {
                        @Override
                        public int provideReverberationCustomStrength(MoodRecordReverberationType type) {
                            return HelperUtils.getHelperAppInstance().getMoodRecordReverberationStrength(type.engineId, type.defaultStrengthValue);
                        }

                        @Override
                        public void onReverberationStrength(int engineId, int value, boolean onStopTracking) {
                            // Reverb strength is saved only when the user lifts the slider.
                            // Loopback changes are saved only when needSyncAnalysis is true.
                            if (onStopTracking) {
                                //记录混响强度
                                HelperUtils.getHelperAppInstance().setMoodRecordReverberationStrength(engineId, value);
                            }
                        }

                        @Override
                        public void onLoopbackStatusUpdated(boolean isOn, boolean needSyncAnalysis) {
                            if (needSyncAnalysis) {
                                writeUserOperateLoopbackOn(isOn);
                            }
                        }

                        @Override
                        public void openVipPanel() {
                            onOpenVipPanel();
                        }
                    });
            // Then warns once per take if the system music volume is at or below 20%.
            showSystemVolumeTooLowToast();
        }
    }

    @Override
    public void showHeadsetHint() {
        // Nothing happens while a dismissal is pending, so repeated calls do not stack timers.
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
            mModel.requestRunDelayedTask(mDismissHeadsetHintRunnable, 3000);
        }
    }

    @Override
    public void dismissHeadsetHint() {
        removeHeadsetHintDelayTask(true);
    }

    /**
     * Camera and filter actions need video open (16384), no engine init, no finished take, and
     * either no take running or the take paused. && binds before ||, so "hasFlag(16) &&
     * !hasFlag(4096)" is one condition.
     */
    @Override
    public void openOrCloseCamera() {
        //判定当前必须浮在用户动作的三种状态中
        if (hasFlag(8)
                || hasFlag(16) && !hasFlag(4096)
                || hasFlag(32)
                || !hasFlag(16384)) return;
        MoodRecordVideoConsole console = this.recordVideoConsole;
        if (console != null) {
            mView.onReceivedDisplayLoadingInstructions();
            if (console.camera().isCameraOpened()) {
                innerCloseCamera(console);
            } else {
                innerOpenCamera(console);
            }
        }
    }

    @Override
    public void switchCamera() {
        //判定当前必须浮在用户动作的三种状态中
        if (hasFlag(8)
                || hasFlag(16) && !hasFlag(4096)
                || hasFlag(32)
                || !hasFlag(16384)) return;
        MoodRecordVideoConsole console = this.recordVideoConsole;
        if (console != null) {
            // Switching happens only when the console allows it; otherwise no loading is shown.
            if (console.camera().canSwitchCamera()) {
                mView.onReceivedDisplayLoadingInstructions();
                console.camera().switchCamera();
            }
        }
    }

    @Override
    public void nextFilter() {
        //判定当前必须浮在用户动作的三种状态中
        if (hasFlag(8)
                || hasFlag(16) && !hasFlag(4096)
                || hasFlag(32)
                || !hasFlag(16384)) return;
        MoodRecordVideoConsole console = this.recordVideoConsole;
        if (console != null) {
            if (console.camera().isCameraOpened()) {
                MoodRecordVideoConsole.EffectModule effect = console.effect();
                MoodVideoFilterEntity[] supportFilters = effect.provideSupportFilters();
                MoodVideoFilterEntity currentFilter = effect.provideUsingFilter();
                if (currentFilter != null && supportFilters != null && supportFilters.length > 0) {
                    int changedFilterIndex = -1;
                    for (int i = 0; i < supportFilters.length; i++) {
                        MoodVideoFilterEntity temp = supportFilters[i];
                        // Filters are matched by reference. A current filter not found in the
                        // list, or the last one, wraps to index 0: with four filters, index 3 goes
                        // to 0 and index 1 goes to 2.
                        if (temp == currentFilter) {
                            changedFilterIndex = i;
                            break;
                        }
                    }
                    MoodVideoFilterEntity changedFilter;
                    if (changedFilterIndex < 0
                            || changedFilterIndex > supportFilters.length - 2) {
                        changedFilter = supportFilters[0];
                    } else {
                        changedFilter = supportFilters[changedFilterIndex + 1];
                    }
                    if (changedFilter != null) {
                        effect.changeFilter(changedFilter);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void preFilter() {
        //判定当前必须浮在用户动作的三种状态中
        if (hasFlag(8)
                || hasFlag(16) && !hasFlag(4096)
                || hasFlag(32)
                || !hasFlag(16384)) return;
        MoodRecordVideoConsole console = this.recordVideoConsole;
        if (console != null) {
            if (console.camera().isCameraOpened()) {
                MoodRecordVideoConsole.EffectModule effect = console.effect();
                MoodVideoFilterEntity[] supportFilters = effect.provideSupportFilters();
                MoodVideoFilterEntity currentFilter = effect.provideUsingFilter();
                if (currentFilter != null && supportFilters != null && supportFilters.length > 0) {
                    int changedFilterIndex = -1;
                    for (int i = 0; i < supportFilters.length; i++) {
                        MoodVideoFilterEntity temp = supportFilters[i];
                        if (temp == currentFilter) {
                            changedFilterIndex = i;
                            break;
                        }
                    }
                    MoodVideoFilterEntity changedFilter;
                    // Moving back from index 0, or from a filter not found (-1), wraps to the last
                    // one, which is index 3 of four.
                    if (changedFilterIndex > 0) {
                        changedFilter = supportFilters[changedFilterIndex - 1];
                    } else {
                        changedFilter = supportFilters[supportFilters.length - 1];
                    }
                    if (changedFilter != null) {
                        effect.changeFilter(changedFilter);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void openVideoFilterControl() {
        // Same state gate as the camera actions. The view learns face-track support (131072) and
        // whether a take is running.
        if (!hasFlag(8) && (!hasFlag(16) || hasFlag(4096)) && !hasFlag(32) && (hasFlag(16384))) {
            if (recordVideoConsole != null) {
                mView.onReceivedOpenVideoFilterControl(recordVideoConsole, hasFlag(131072), hasFlag(16));
            }
        }
    }

    @Override
    public void openFaceStickerControl() {
        if (!hasFlag(8) && (!hasFlag(16) || hasFlag(4096)) && !hasFlag(32) && (hasFlag(16384))) {
            if (recordVideoConsole != null) {
                mView.onReceivedOpenFaceStickerControl(recordVideoConsole, hasFlag(16), 0, null);
            }
        }
    }

    @Override
    public void openVideoBeautyFaceControl() {
        if (!hasFlag(8) && (!hasFlag(16) || hasFlag(4096)) && !hasFlag(32) && (hasFlag(16384))) {
            if (recordVideoConsole != null) {
                mView.onReceivedOpenVideoFaceBeautyControl(recordVideoConsole, hasFlag(131072), hasFlag(16));
            }
        }
    }


    /**
     * Binds the video view only for the current open request, and only while no take is starting,
     * running or finished.
     */
    @Override
    public void bindVideoView(MCVideoView videoView, long timestamp) {
        //仅接受此次视频打开的有效时间戳
        if (!hasFlag(8) && !hasFlag(16) && !hasFlag(32) && timestamp == currentVideoInitialTimestamp) {
            mModel.bindVideoView(videoView);
        }
    }

    @Override
    public void switchVideoArea() {
        // Areas may only switch before any take. The bit is read again when a console is
        // re-initialised.
        if (!hasFlag(8) && !hasFlag(16) && !hasFlag(32)) {
            if (recordVideoConsole != null) {
                if (hasFlag(262144)) {
                    removeFlag(262144);
                    recordVideoConsole.record().updateMultipleVideoArea(MoodConfig.MV_CHORUS_SOURCE_AREA, MoodConfig.MV_CHORUS_DESTINATION_AREA);
                    mView.onReceivedVideoAreaSwitched(true);
                } else {
                    addFlag(262144);
                    recordVideoConsole.record().updateMultipleVideoArea(MoodConfig.MV_CHORUS_DESTINATION_AREA, MoodConfig.MV_CHORUS_SOURCE_AREA);
                    mView.onReceivedVideoAreaSwitched(false);
                }
            }
        }
    }

    @Override
    public void updateLyricCharacter(SparseIntArray lyricPartRowsSelectRecord) {
        // Selections are kept only in select-lyric mode. Otherwise any stored selection is
        // dropped, so startRecord uses the raw records.
        if (hasFlag(1048576)) {
            mLyricPartRowsSelectRecord = lyricPartRowsSelectRecord;
        } else {
            mLyricPartRowsSelectRecord = null;
        }
    }

    @Override
    public void openFeedbackDialog() {
        //是否打开
        if (hasFlag(4194304)) {
            return;
        }

        //隐藏提示框
        DialogHint.hideOwnDialog(mView.onProvideViewInstance());

        //暂停
        if (hasFlag(16) && !TuneParametersModule.hasTuneEnable()) {
            pauseRecord(false);
        }
        BeatFeedbackParameter feedbackParameter = getBeatFeedbackParameter();
        DialogHint.make(RecordFeedbackDialogFragment.newInstance(mView.onProvideViewInstance(), feedbackParameter)).show();
    }

    @Override
    public void openChorusGuide() {
        // The guide text depends on select-lyric mode (1048576).
        if (!hasFlag(8) && !hasFlag(16) && !hasFlag(32)) {
            FragmentActivity activity = mView.onProvideViewInstance();
            Resources resources = activity.getResources();
            if (hasFlag(1048576)) {
                MoodChorusGuideDialog.make(activity, resources.getString(R.string.mood_chorus_guide_title2), null, resources.getString(R.string.mood_chorus_guide_desc2)).show();
            } else {
                MoodChorusGuideDialog.make(activity, resources.getString(R.string.mood_chorus_guide_title1), resources.getString(R.string.mood_chorus_guide_subtitle1), resources.getString(R.string.mood_chorus_guide_desc1)).show();
            }
        }
    }

    @Override
    public void switchOriginalSing() {
        // The original sing cycles by status: 0 opens it (1), 1 adds smart mode (2), 2 closes it
        // (0). Closing needs no headset; opening needs an original file and a connected headset.
        // If the engine cannot play it, the file is deleted and the view shows no original.
        if (!hasFlag(16) || hasFlag(32)) return;

        removeGuideSingHintDelayTask(true);
        if (recordingAudioConsole == null) return;
        MoodRecordAudioConsole.OriginalSingModule originalSingModule = recordingAudioConsole.originalSing();
        if (originalSingModule.getOriginalStatus() == 2) {
            originalSingModule.closeOriginalSing();
            mView.onReceivedOriginalSingStatusChanged(true, 0);
            //行为记录
            BehaviorManager.ins().singleEvent("closeGuide");
        } else {
            ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
            if (accompanyParams == null || accompanyParams.originalSingFile == null) {
                mView.onReceivedToastNotify(R.string.original_none);
                return;
            }

            if (!getHeadsetStatusBroadcastReceiver().isHeadsetConnected()) {
                mView.onReceivedToastNotify(R.string.original_none_headset_hint);
                return;
            }
            if (originalSingModule.supportOriginalSing()) {
                switch (originalSingModule.getOriginalStatus()) {
                    case 0:
                        originalSingModule.openOriginalSing();
                        // The tip shows once per presenter, guarded by bit 134217728.
                        if (!hasFlag(134217728)) {
                            addFlag(134217728);
                            mView.onReceivedToastNotify(R.string.chorus_guide_tips);
                        }
                        mView.onReceivedOriginalSingStatusChanged(true, 1);
                        //行为记录
                        BehaviorManager.ins().singleEvent("usedGuide");
                        break;
                    case 1:
                        originalSingModule.openOriginalSmartMode();
                        mView.onReceivedOriginalSingStatusChanged(true, 2);
                        //增加打开智能模式的次数
                        if (!hasFlag(67108864)) {
                            addFlag(67108864);
                            HelperUtils.getHelperAppInstance().addOpenOriginalSmartModeCount();
                            //显示点击的箭头指示提示
                            if (HelperUtils.getHelperAppInstance().canShowOriginalSmartModeBubble()) {
                                mView.onReceivedShowSmartGuideSingHintInstructions();
                            }
                        }
                        //行为记录
                        BehaviorManager.ins().singleEvent("usedIntelligentGuide");
                        break;
                    case 2:
                        originalSingModule.closeOriginalSing();
                        mView.onReceivedOriginalSingStatusChanged(true, 0);
                        //行为记录
                        BehaviorManager.ins().singleEvent("closeGuide");
                        break;
                }
            } else {
                mView.onReceivedToastNotify(R.string.original_unknown_error);
                accompanyParams.originalSingFile.delete();
                mView.onReceivedOriginalSingStatusChanged(false, 0);
            }
        }
    }

    //歌词选词提示显示
    private void showSelectLyricHint() {
        // Shown once, as recorded by writeChorusMoodRecordSelectLyricHint.
        if (readChorusMoodRecordSelectLyricHint()) return;

        mView.onReceivedShowSelectLyricHintPopup();
        writeChorusMoodRecordSelectLyricHint();
    }

    //判断是否满足条件
    private boolean hasFlag(int flag) {
        // True only when every bit of flag is set, so a mask tests all of its bits: hasFlag(7)
        // with mFlags 3 is false.
        return (mFlags & flag) == flag;
    }

    //添加标志
    private void addFlag(int flag) {
        mFlags |= flag;
    }

    //取消标志
    private void removeFlag(int flag) {
        // Clears every bit in flag and leaves the others alone: removing 3072 from 3073 leaves 1.
        mFlags &= ~flag;
    }

    /**
     * Redownload resets the progress and runs the given retry; quit finishes the page.
     */
    private void showResourceDownloadFailedDialog(final Runnable retryRunnable) {
        mView.onReceivedResourceDownloadProgressUpdated(0);
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 300, R.string.mood_record_resource_download_failed, R.string.mood_record_redownload, R.string.mood_record_quit,
                new HintAction() {
                    @Override
                    public void onAction() {
                        if (retryRunnable != null) {
                            retryRunnable.run();
                        }
                    }
                }, new HintAction() {
                    @Override
                    public void onAction() {
                        mView.onReceivedFinishInstructions();
                    }
                });
    }

    /**
     * Stores the chorus info, shows the base information and sets bit 1. The audio type icon and a
     * VIP auto-change subscription appear only when requested and the beat is not Old; the
     * previous subscription is dropped first. An original video marks an MV chorus and opens video
     * recording.
     */
    private void initBaseInfo(final boolean showRelatedAudioTypeIcon, final int userId, final String name, final AccompanyUploadUserEntity uploadUser, final ChorusSingEntity chorusSingInfo) {
        // chorusSingInfo may be null; without it there is no original video.
        final boolean hasVideo = chorusSingInfo != null && chorusSingInfo.getOriginalVideo() != null;
        final String username = AccompanyConfig.getConvertAccompanyOrSingerName(userId, name);
        mModel.saveChorusSingParams(chorusSingInfo);
        mModel.config(true, 100);
        AccompanyUtils.AccompanyAudioType relatedAudioTypeIcon = null;
        if (showRelatedAudioTypeIcon && chorusSingInfo != null && chorusSingInfo.getBeatAudioBit() != AccompanyUtils.AccompanyAudioType.Old) {
            relatedAudioTypeIcon = AccompanyUtils.getAccompanyAudioType();
            //取消上次的监听
            Subscription audioTypeChangeSubscription = mAccompanyAudioTypeSubscription;
            mAccompanyAudioTypeSubscription = null;
            if (audioTypeChangeSubscription != null) audioTypeChangeSubscription.unsubscribe();
            //发起当前的监听
            mAccompanyAudioTypeSubscription = AccompanyUtils.subscribeAudioTypeChanged(new AccompanyUtils.AudioTypeChangedSubscriber() {
                @Override
                public void onAudioTypeAutoChangedByVip(AccompanyUtils.AccompanyAudioType audioType) {
                    mView.onReceivedAudioTypeChanged(audioType);
                }
            });
        }
        mView.onReceivedAccompanyBaseInformation(username, uploadUser, relatedAudioTypeIcon, hasVideo);
        addFlag(1);
        if (hasFlag(7)) {
            mView.onReceivedResourceDownloadSucceed();
        }

        registerHeadsetStatus();

        if (hasVideo) {
            addFlag(33554432);
            // true reaches checkMvConfig as its tryUsingFaceTrack argument.
            openVideoRecord(true);
        } else {
            removeFlag(33554432);
        }
    }

    /**
     * Parses the lyric off the UI thread with bit 512 set, and keeps the sentences whose start
     * lies in [begin, end - smoothTime). The result is posted to the UI thread, where the engine
     * subscriber is renewed and bit 2 set. A failed parse clears 512 and shows only a dialog that
     * finishes the page.
     */
    private void initLyric(final boolean needAutoOffset, final ChorusSingEntity chorusInfo, final BaseUserEntity masterUserInfo, final File lyricFile, final SongsMoodRecordPartInfo songsMoodRecordPartInfo) {
        addFlag(512);
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int resultCode, Object[] parameters) {
                boolean isFail = lyricFile == null || !lyricFile.exists();
                if (!isFail) {
                    NewLyricInfo parse;
                    NewLyricInfo partLyric;
                    ArrayList<NewLrcSentence> sentenceList;
                    try {
                        parse = NewLyricParse.getInstance().parse(lyricFile.getAbsolutePath());
                        if (parse == null) isFail = true;
                        else {
                            List<NewLrcSentence> sentences = parse.getSentences();

                            if (sentences == null) isFail = true;
                            else {
                                // End time of the full lyric's last sentence, or 0 when it has
                                // none; passed on as lyricEndTime.
                                final int lyricEndTime = sentences.size() > 0 ? sentences.get(sentences.size() - 1).getEndTime() : 0;
                                final int beginLyricTime = chorusInfo.getBegin();
                                final int advanceRecordOffsetTimeMillis = chorusInfo.getAdvanceRecordOffsetTimeMillis();
                                final int endLyricTime = chorusInfo.getEnd() - chorusInfo.getSmoothTime();

                                //获取开始歌词下标和结束下标
                                int beginLyricIndex = -1;
                                int endLyricIndex = -1;
                                // Example: begin 30000, end 92000 and smooth 2000 give the window
                                // [30000, 90000). Sentences starting at 29000, 30500, 60000 and
                                // 90000 select indexes 1 to 2.
                                for (int index = 0; index < sentences.size(); index++) {
                                    NewLrcSentence sentence = sentences.get(index);
                                    if (sentence == null) continue;
                                    if (sentence.getStartTime() >= beginLyricTime && sentence.getStartTime() < endLyricTime) {
                                        if (beginLyricIndex == -1) beginLyricIndex = index;
                                        if (endLyricIndex < index) endLyricIndex = index;
                                    }
                                }
                                partLyric = parse.buildNewWithPart(beginLyricIndex, endLyricIndex);

                                // A plain text lyric or an empty part counts as failure, since
                                // timed sentences are needed.
                                if (partLyric == null || partLyric.isTextLyric()) sentenceList = null;
                                else sentenceList = partLyric.getSentences();

                                if (sentenceList == null || sentenceList.size() <= 0) isFail = true;
                                else {
                                    //此段出错时不再提示歌词不可用
                                    try {
                                        int startRecordTimestamp = 0;
                                        // A record lead is computed only for parts of at least
                                        // 5000 ms: offset minus 5000 minus the advance offset,
                                        // never below 0. For example, 12000 - 5000 - 2000 = 5000.
                                        if (needAutoOffset && sentenceList.size() > 0) {
                                            int duration = sentenceList.get(sentenceList.size() - 1).getEndTime() - sentenceList.get(0).getStartTime();
                                            if (duration >= 5000) {
                                                startRecordTimestamp = Math.max(0, parse.getOffset() - 5000 - advanceRecordOffsetTimeMillis);
                                            }
                                        }
                                        final ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords = chorusInfo.getLyricCharacterRecords();
                                        int defaultCharacterType;
                                        // With character records, when the source feed equals the
                                        // parent feed, the publisher character is inverted (1
                                        // gives 0, other values give 1); otherwise it is used as
                                        // is. Without records the default is 1.
                                        if (lyricCharacterRecords != null && lyricCharacterRecords.size() > 0) {
                                            if (TextUtils.equals(chorusInfo.sourceFeedId, chorusInfo.getParentFeedId())) {
                                                defaultCharacterType = (chorusInfo.getPublisherCharacter() == 1) ? 0 : 1;
                                            } else {
                                                defaultCharacterType = (chorusInfo.getPublisherCharacter());
                                            }
                                        } else {
                                            defaultCharacterType = 1;
                                        }
                                        final int finalDefaultCharacterType = defaultCharacterType;
                                        // A board chorus is never the first part. Otherwise the
                                        // first part is the one whose source feed is the first
                                        // feed.
                                        final boolean isFistPart = chorusInfo.isBoard() ? false : TextUtils.equals(chorusInfo.sourceFeedId, chorusInfo.getFirstFeedId());
                                        final ChorusMoodRecordLyricParams lyricParams = new ChorusMoodRecordLyricParams(songsMoodRecordPartInfo, finalDefaultCharacterType, isFistPart, beginLyricTime, endLyricTime, chorusInfo.getSmoothTime(), advanceRecordOffsetTimeMillis, beginLyricIndex, partLyric, startRecordTimestamp, lyricEndTime);
                                        mView.onPostToUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                mModel.initLyricParams(lyricParams);
                                                // The engine subscriber is dropped before
                                                // subscribing again, so a reload keeps a single
                                                // registration.
                                                Subscription recordEngineSubscription = mRecordEngineSubscription;
                                                mRecordEngineSubscription = null;
                                                if (recordEngineSubscription != null)
                                                    recordEngineSubscription.unsubscribe();
                                                mRecordEngineSubscription = mModel.subscribeRecordEngine(mRecordEngineSubscriber);
                                                final ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords = chorusInfo.getLyricCharacterRecords();
                                                mView.onReceivedAccompanyLyricInformation(lyricParams.lyric, BaseUserConfig.ins().getUserPortrait(), masterUserInfo.getPortrait(), finalDefaultCharacterType, lyricCharacterRecords, lyricParams.beginLyricIndex, lyricCharacterRecords == null);
                                                //是否显示选词提示
                                                if (lyricCharacterRecords != null) {
                                                    // Records present means automatic roles. Their
                                                    // absence turns on select-lyric mode and shows the
                                                    // selection hint after 500 ms.
                                                    removeFlag(1048576);
                                                } else {
                                                    addFlag(1048576);
                                                    new Task(-1, new ITaskHandler() {
                                                        @Override
                                                        public void handler(Task task, int resultCode, Object[] parameters) {
                                                            showSelectLyricHint();
                                                        }
                                                    }).postToUI(500L);
                                                }
                                                //表明歌词资源下载完成
                                                addFlag(2);
                                                // Bit 512 is cleared. If base info and accompany are
                                                // also ready (mask 7), the view learns that all
                                                // resources are in.
                                                removeFlag(512);
                                                if (hasFlag(7)) {
                                                    mView.onReceivedResourceDownloadSucceed();
                                                }
                                            }
                                        });
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or selecting sentences marks the lyric as
                        // failed.
                        isFail = true;
                    }
                }
                if (isFail)
                    mView.onPostToUi(new Runnable() {
                        @Override
                        public void run() {
                            // Failure path: 512 is cleared, downloads are cancelled, and the
                            // dialog offers only a confirm that finishes the page.
                            removeFlag(512);
                            mModel.cancelDownloadResources();
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300, R.string.mood_record_accompany_disable, R.string.confirm, new HintAction() {
                                @Override
                                public void onAction() {
                                    mView.onReceivedFinishInstructions();
                                }
                            });
                        }
                    });
            }
        });
        task.postToBackground();
    }

    /**
     * Builds the accompany params from the downloaded accompany and chorus info, then sets bit 4.
     * The original-sing file is used only for a non-empty path.
     */
    private void initAccompany(final AccompanyInfo accompany, final ChorusSingEntity chorusInfo, final BaseUserEntity masterUserInfo) {
        MoodScriptDetailEntity recordScript = generateAccompanyRecordScript(accompany);
        File accompanyFile = chorusInfo.getLocalFile();
        MoodMusicEntity recordMusic = generateAccompanyRecordMusic(accompany);
        AccompanyUploadUserEntity uploadUserEntity = accompany.getUploadUserEntity();
        String locOriginalAudioLoc = accompany.getLocOriginalAudio();
        // Audio effects apply unless the accompaniment is an unknown import or a cappella.
        boolean hasAudioEffect = !accompany.isUnknownImport() && !accompany.isAccapella();
        final ChorusMoodRecordAccompanyInformationParams accompanyParams = new ChorusMoodRecordAccompanyInformationParams(recordScript, recordMusic, chorusInfo, accompany.getLocMidi(), accompanyFile.getAbsolutePath(), chorusInfo.getFirstFeedId(), chorusInfo.getParentFeedId(), chorusInfo.sourceFeedId, masterUserInfo, mModel.provideRelatedAccompany(), accompany, uploadUserEntity, (locOriginalAudioLoc != null && locOriginalAudioLoc.length() > 0) ? new File(locOriginalAudioLoc) : null, hasAudioEffect);
        mModel.initAccompanyParams(accompanyParams);
        addFlag(4);
        if (hasFlag(7)) {
            mView.onReceivedResourceDownloadSucceed();
        }
    }

    /**
     * Needs both the downloaded video and a live console. Both sides call it, so whichever arrives
     * later attaches the file.
     */
    private void initVideo(ChorusSingSourceOriginalVideoEntity originVideo) {
        MoodRecordVideoConsole videoConsole = recordVideoConsole;
        if (originVideo != null && videoConsole != null) {
            videoConsole.record().setMultipleVideoFile(originVideo.getLocalFile());
        }
    }

    /**
     * 重置录制状态
     * @param reset 为 true 时重置后执行 branchEvent
     */
    private void resetRecordStatus(boolean reset) {
        // Disarms the timestamp and hint timers: the guide hint is dropped silently, while the
        // headset hint is dismissed at once. The view then returns to its pre-record state with
        // the audio type icon, upload user, select mode and collect status.
        currentRecordTimestamp = 0;
        mModel.requestCancelDelayedTask(mDismissAutoSupplementHintRunnable);
        removeGuideSingHintDelayTask(false);
        removeHeadsetHintDelayTask(true);
        ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        boolean showRelatedAudioTypeIcon = accompanyParams != null && accompanyParams.accompany != null && accompanyParams.chorus != null && accompanyParams.chorus.getBeatAudioBit() != AccompanyUtils.AccompanyAudioType.Old;
        mView.onReceivedRecordReset(showRelatedAudioTypeIcon, accompanyParams == null ? null : accompanyParams.uploadUser, hasFlag(1048576));
        mView.onReceivedCollectStatusChanged(mModel.provideCollectStatus());
        if (reset) branchEvent();
    }

    /**
     * Needs a finished take (32) and no next step already running (64). While the page is stopped
     * (256), the params are parked with bit 128 for onIViewRestarted. Otherwise bit 64 is set,
     * loading shows, and a background task builds the preprocess params before the edit page
     * opens.
     */
    private void jump2MoodEditPage(final ChorusMoodRecordStopParams params) {
        if (!hasFlag(32) || hasFlag(64)) {
            return;
        }
        if (hasFlag(256)) {
            restartJumpParams = params;
            addFlag(128);
            return;
        }
        addFlag(64);
        mView.onReceivedDisplayLoadingInstructions();
        final ChorusMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
        mModel.provideChorusSingParams();
        final ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        hasFlag(1048576);
        final boolean openedCamera;
        // The camera state is captured on the UI thread before the background task starts.
        if (recordVideoConsole != null && recordVideoConsole.camera().isCameraOpened()) {
            openedCamera = true;
        } else {
            openedCamera = false;
        }
        final Task task = new Task(-1, (task_, what, extra) -> {
            ChorusMoodRecordPreprocessParams.Builder builder = new ChorusMoodRecordPreprocessParams.Builder();

            // 设备名称
            builder.deviceName(AudioDevice.getDeviceName());

            ArrayList<ChorusMoodCharacterSwitchRecordEntity> characterSwitchRecords = null;

            // 用户头像
            MoodImageEntity moodImageEntity = null;
            // The avatar comes from the disk cache, or is loaded synchronously and then read from
            // the cache again. Any error or exception leaves the image null.
            try {
                String portrait = processAvatarUrlSize(BaseUserConfig.ins().getUserPortrait());
                File file = ImageLoader.ins().getDiskCache().get(portrait);
                if (file == null || !file.exists()) {
                    ImageLoader.ins().removeMemoryCache(portrait);
                    ImageLoader.ins().loadImageSync(portrait);
                    file = ImageLoader.ins().getDiskCache().get(portrait);
                    moodImageEntity = new MoodImageEntity(0, new HashUtils().md5File(file), "", file, true, false, false);
                } else {
                    moodImageEntity = new MoodImageEntity(0, new HashUtils().md5File(file), "", file, true, false, false);
                }

            } catch (Error| Exception ignored) {

            }
            builder.userPortraitImage(moodImageEntity);

            // 保存合唱伴奏文件

            boolean saveSourceSuccess;
            // Without source processing, the raw source voice file is copied to the source output.
            // With processing and skipped accompaniment, the output is copied to a temp file and
            // re-linked with the source input and the skip time; code 0 means success. With
            // processing and no skip, nothing is saved.
            if (!params.processSourceVoice) {
                SDCardUtils.copyFile(accompanyParams.sourceVoiceFilePath, params.sourceOutput.getAbsolutePath());
                saveSourceSuccess = true;
            } else {
                if (params.accompanySkipTimeMillis > 0) {
                    // 合唱跳过了起始伴奏，需要将数据处理一下
                    File tempSourceVoiceFile_ = mMoodResourcesFileGenerator.generateMoodVoiceRecordChorusResourceTempFile();
                    SDCardUtils.copyFile(params.sourceOutput, tempSourceVoiceFile_);
                    final AudioLinker audioLinker = new AudioLinker();
                    saveSourceSuccess = audioLinker.link(false, params.sourceOutput, tempSourceVoiceFile_.getAbsolutePath(), params.sourceInputPath, params.accompanySkipTimeMillis, false, null, 0, 0, -1, -1, null, null).code == 0;
                    audioLinker.cancel();
                    tempSourceVoiceFile_.delete();
                } else {
                    saveSourceSuccess = true;// 一定不需要保存的
                }
            }

            // 生成歌词演唱情况
            final List<NewLrcSentence> sentences = params.lyric == null ? null : params.lyric.getSentences();
            ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords = null;
            if (sentences != null && sentences.size() > 0) {
                int length = sentences.size();
                // The identify module, which voice detection updates, wins over the configured
                // character module when present.
                ChorusCharacterModule chorusCharacterModule_ = params.identifyVoiceCharacterModule == null ? params.chorusCharacterModule : params.identifyVoiceCharacterModule;
                List<ChorusCharacterModule.CharacterSwitchedLineEntity> entities = chorusCharacterModule_ == null ? null : chorusCharacterModule_.generateCharacterSwitchedLineInformation(params.getStartedLineCount());
                if (entities != null && entities.size() > 0) {
                    ChorusCharacterModule.CharacterSwitchedLineEntity entity;
                    int recordBeginTime = params.voiceStartTimeMillis;
                    NewLrcSentence sentence;
                    characterSwitchRecords = new ArrayList<>(entities.size());
                    lyricCharacterRecords = new ArrayList<>(entities.size());
                    Iterator<ChorusCharacterModule.CharacterSwitchedLineEntity> iterator = entities.iterator();

                    while (iterator.hasNext()) {
                        entity = iterator.next();
                        if (entity == null) {
                            continue;
                        }
                        // Rows outside the lyric are skipped. Chorus (2) is kept; other roles
                        // become 0 for the user's own character and 1 otherwise. Times are
                        // relative to the voice start: a sentence at 45000 minus 28000 gives
                        // 17000. Lyric records use full-lyric indexes (row plus beginLyricIndex).
                        if (entity.lineIndex >= 0 && entity.lineIndex < length) {
                            sentence = sentences.get(entity.lineIndex);
                            if (sentence != null) {
                                if (entity.character == 2) {
                                    characterSwitchRecords.add(new ChorusMoodCharacterSwitchRecordEntity(entity.character, sentence.getStartTime() - recordBeginTime));
                                } else {
                                    characterSwitchRecords.add(new ChorusMoodCharacterSwitchRecordEntity(entity.character == params.selfRecordCharacter ? 0 : 1, sentence.getStartTime() - recordBeginTime));
                                }
                            }
                            lyricCharacterRecords.add(new MoodCharacterRecordEntity(entity.character, entity.lineIndex + lyricParams.beginLyricIndex));
                        }
                    }
                }
            }
            builder.characterSwitchRecords(characterSwitchRecords);
            builder.lyricCharacterRecords(params.selfRecordCharacter, lyricCharacterRecords);

            // 检测耳机状态
            HeadsetStatusBroadcastReceiver receiver = getHeadsetStatusBroadcastReceiver();
            // Headset status in the preprocess params: 2 wired, 3 bluetooth, 1 none.
            if (receiver.isWiredHeadsetUsing()) {
                builder.headsetStatus(2);
            } else if (receiver.isBluetoothHeadsetUsing()) {
                builder.headsetStatus(3);
            } else {
                builder.headsetStatus(1);
            }

            // Auto supplement reflects bit 1024 at this moment.
            builder.autoSupplement(hasFlag(1024));

            builder.usedPreassemblingEffectIds(mModel.provideRecordedPreassemblingEffectIds());

            builder.cameraOpened(openedCamera);

            builder.accompanyPartInfo(lyricParams.accompanyPartInfo);

            ChorusMoodRecordPreprocessParams preprocessParams = builder.build();
            final boolean succeed = saveSourceSuccess;
            mView.onPostToUi(new Runnable() {
                @Override
                public void run() {
                    // Only a successful source save opens the edit page. A failure clears bit 32
                    // and resets the screen.
                    if (succeed) {
                        // If flag 256 was raised while preprocessing ran, the page is not opened.
                        // The params are kept, flag 128 marks the pending jump and flag 64 is
                        // cleared so that the jump can be run again later.
                        if (hasFlag(256)) {
                            restartJumpParams = params;
                            addFlag(128);
                            removeFlag(64);
                        } else {
                            ChorusMoodRecordAccompanyInformationParams accompanyInfoParams = mModel.provideAccompanyParams();
                            // An Old chorus keeps Old; otherwise the accompany's downloading type
                            // is used when an accompany exists.
                            AccompanyUtils.AccompanyAudioType originAudio = accompanyInfoParams.chorus.getBeatAudioBit();
                            if (originAudio != AccompanyUtils.AccompanyAudioType.Old && accompanyInfoParams.accompany != null) {
                                originAudio = accompanyInfoParams.accompany.getDownloadingAudioType();
                            }
                            openEditMoodPage(accompanyInfoParams.script, originAudio, params, preprocessParams);
                        }
                    } else {
                        removeFlag(32);
                        resetRecordStatus(true);
                    }
                    mView.onReceivedDismissLoadingInstructions();
                }
            });
        });
        task.postToBackground();
    }

    private void openEditMoodPage(MoodScriptDetailEntity scriptEntity, AccompanyUtils.AccompanyAudioType originAudio, ChorusMoodRecordStopParams params, ChorusMoodRecordPreprocessParams preprocessParams) {
        // Finished lines are the sung count, or, with a character module, the lines of the user's
        // side before that count: source lines when the own character is 1, destination lines
        // otherwise.
        int finishedLyicLineCount = params.chorusCharacterModule == null ? params.getSingedLineCount() : (params.selfRecordCharacter == 1 ? params.chorusCharacterModule.querySourceSingLineCountBeforeLineCount(params.getSingedLineCount(), false) : params.chorusCharacterModule.queryDestinationSingLineCountBeforeLineCount(params.getSingedLineCount(), false));
        MoodMusicEntity musicEntity = params.music;
        MoodScoreMaterials scoreMaterials = params.canScore ? new MoodScoreMaterials(params.getSkills(), params.getTotalPitch(), params.getPitchScorePercent(), params.getStableScorePercent(), params.getBeatScorePercent(), params.getSingedLineCount(), finishedLyicLineCount, params.lyricLineCount) : null;
        MoodVideoMaterials videoMaterials;
        List<NewLrcSentence> sentences;
        int lyricFirstTime = -1;
        ChorusMoodRecordLyricParams lyricParams = mModel.provideLyricParams();
        // The first lyric time is set only when the lyric part begins at 0.
        if (lyricParams != null && lyricParams.sentences != null && lyricParams.sentences.size() > 0 && lyricParams.begin == 0) {
            lyricFirstTime = lyricParams.sentences.get(0).getStartTime();
        }
        File videoOutputFile = params.videoOutput;
        VideoRecordEffectParams effectParams = params.videoEffectParams;
        sentences = params.lyric.getSentences();
        // Video materials are built only when a video was written and effect params exist. The
        // beauty values are zero when face effects are off.
        if (videoOutputFile != null && effectParams != null) {
            if (effectParams.isFaceEffectEnabled) {
                videoMaterials = new MoodVideoMaterials(videoOutputFile.getAbsolutePath(), "", effectParams.complexion, effectParams.faceBeauty, effectParams.eyeEnlarge, effectParams.chin, effectParams.faceLift, effectParams.filterId, preprocessParams.usedPreassemblingEffectIds, preprocessParams.isCameraOpened);
            } else {
                videoMaterials = new MoodVideoMaterials(videoOutputFile.getAbsolutePath(), "", 0, 0, 0, 0, 0, effectParams.filterId, preprocessParams.usedPreassemblingEffectIds, preprocessParams.isCameraOpened);
            }
        } else {
            videoMaterials = null;
        }
        ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        // The smoothing value is how far the voice end passes end - smoothTime, clamped to [0,
        // smoothTime]. For example, voice end 89000, end 90000 and smooth 2000 give 1000.
        MoodMaterials.Builder builder = new MoodMaterials.Builder(scriptEntity.getId(), scriptEntity.getTitle(), accompanyParams.accompany == null ? 1 : 2, params.width, params.height, musicEntity == null, true, RoomConfig.SingModeEnum.NORMAL.value, params.voiceStartTimeMillis, params.accompanyEndTimeMillis, params.voiceStartTimeMillis + params.accompanySkipTimeMillis, params.voiceEndTimeMillis, 0, params.voiceStartTimeMillis, params.voiceStartTimeMillis + params.duration, Math.min(Math.max(0, params.voiceEndTimeMillis - (lyricParams.end - lyricParams.smoothTime)), lyricParams.smoothTime), params.advanceRecordOffsetTimeMillis, -1, -1, params.destinationOutput.getAbsolutePath(), "", -1, -1, Integer.MIN_VALUE, musicEntity == null ? 0 : params.frameworkGuessVoiceAlignment, params.pitch, params.duration);
        builder
                .setMusic(musicEntity)
                .setVideo(videoMaterials)
                .setScore(scoreMaterials)
                .setFont(MoodDialogueStyle.NONE)
                .setChorus(new MoodChorusMaterials(accompanyParams.firstFeedId, accompanyParams.parentFeedId, accompanyParams.sourceFeedId, accompanyParams.sourceUser, params.sourceOutput.getAbsolutePath(), "", params.processSourceVoice ? params.voiceStartTimeMillis : 0, preprocessParams.characterSwitchRecords))
                .setDialogueInitialLocation(0.5f, 0.85f)
                .setDialogues(new ArrayList<>(params.dialogues))
                .setUserPortraitImage(preprocessParams.userProtraitImage)
                .setHeadsetStatus(preprocessParams.headsetStatus)
                .setDeviceName(preprocessParams.deviceName)
                .setScriptExclusiveMusic(null)
                .setScriptExclusiveImage(null)
                .setCoverTitle(scriptEntity.getTitle())
                .setLyricAvailableForChorus(sentences != null && sentences.size() > 0, params.isLyricAvailableForChorus)
                .setCoverStyleId(MoodCoverStyle.ONE.getId())
                .autoSupplement(preprocessParams.autoSupplement)
                .lyricFirstTime(lyricFirstTime)
                .audioType(originAudio)
                .lyricCharacterRecords(preprocessParams.publisherCharacter, preprocessParams.lyricCharacterRecords)
                .setDeNoiseId(deNoiseId)
                .setBranchRootId(branchRootId);

        if (preprocessParams.accompanyPartInfo != null) {
            builder.setPartInfo(preprocessParams.accompanyPartInfo.getSongPartScenarioId(), preprocessParams.accompanyPartInfo.getSongPartStartTime(), preprocessParams.accompanyPartInfo.getSongPartEndTime(), 4);
        }

        MoodMaterials data = builder.build();
        // Saving to local storage follows the helper's setting.
        data.changeSaveToLocal(HelperUtils.getHelperAppInstance().getMoodSave2Local());
        onCloseVipPanel();
        // Request code 1, which comes back to handleActivityResult.
        MoodEditActivity.openForResult(1, mView.onProvideViewInstance(), data, ignorePrivateMoodPublish(), false);

        // Kept so that a re-record returned with 123 restores this take's mix on the next engine
        // init.
        preRecordStopParams = params;
    }

    /**
     * 由伴奏生成录制用的剧本
     *
     * @param accompanyInfo 伴奏
     * @return 剧本
     */
    private MoodScriptDetailEntity generateAccompanyRecordScript(AccompanyInfo accompanyInfo) {
        // Record script with id 0, named from the accompaniment.
        return new MoodScriptDetailEntity(0, accompanyInfo.convertAccompanyName(), "", "", "", "");
    }

    private MoodMusicEntity generateAccompanyRecordMusic(AccompanyInfo accompanyInfo) {
        if (accompanyInfo == null) {
            return null;
        }
        File accompanyFile = new File(accompanyInfo.getLocAudio());
        String md5 = accompanyInfo.getFileMd5();
        // The MD5 is computed from the file only when the info has none. getBeatId() < 0 is passed
        // as one of the boolean arguments.
        return new MoodMusicEntity(accompanyInfo.getBeatId(), "", (md5 == null || md5.length() <= 0 ? new HashUtils().md5File(accompanyFile) : md5), accompanyInfo.convertAccompanyName(), MoodConfig.getAudioFileDurationMilliseconds(accompanyFile), accompanyFile, false, false, accompanyInfo.getBeatId() < 0, accompanyInfo.getPartyRelationImportBeatId(), true);
    }

    /**
     * immediately runs the dismissal now; the runnable hides the hint with animation and clears
     * the field itself. Otherwise the runnable is only cancelled and forgotten.
     */
    private void removeGuideSingHintDelayTask(boolean immediately) {
        Runnable r = mDismissGuideSingHintRunnable;
        if (r != null) {
            mModel.requestCancelDelayedTask(r);
            if (immediately) {
                r.run();
            } else {
                mDismissGuideSingHintRunnable = null;
            }
        }
    }

    /**
     * Same pattern as removeGuideSingHintDelayTask, for the headset hint.
     */
    private void removeHeadsetHintDelayTask(boolean immediately) {
        Runnable r = mDismissHeadsetHintRunnable;
        if (r != null) {
            mModel.requestCancelDelayedTask(r);
            if (immediately) {
                r.run();
            } else {
                mDismissHeadsetHintRunnable = null;
            }
        }
    }

    /**
     * Warns at most once per take, since each engine init resets the guard. It fires when the
     * system music volume is 20% or less: 3 of 15 is 0.2 and warns, 4 of 15 does not.
     */
    private void showSystemVolumeTooLowToast() {
        if (isShowSystemVolumeTooLowToast) {
            return;
        }
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (((float) volume / max) > 0.2f) {
            return;
        }
        if (!isShowSystemVolumeTooLowToast) {
            isShowSystemVolumeTooLowToast = true;
            mView.onReceivedToastNotify(R.string.system_volume_small_notice);
        }
    }

    /**
     * Opens video only when no take is starting, running or finished, and video is not already
     * open. The argument goes to checkMvConfig as tryUsingFaceTrack.
     */
    private void openVideoRecord(boolean fromStart) {
        if (!hasFlag(8) && !hasFlag(16) && !hasFlag(32) && !hasFlag(16384)) {
            checkMvConfig(fromStart);
        }
    }

    /**
     * Retry reruns the MV check with the same value; close finishes the page.
     */
    private void createLoadingDialog(boolean fromStart) {
        final FragmentActivity activity = mView.onProvideViewInstance();
        if (activity.isFinishing()) {
            return;
        }
        if (loadingBox1Dialog == null) {
            loadingBox1Dialog = new DesignV100LoadingBox1Dialog();
            loadingBox1Dialog.setDependentActivity(activity);
            loadingBox1Dialog.setProgressIsReal(false);
            loadingBox1Dialog.setCallBack(new DesignV100LoadingBox1Dialog.OnLoadingCallBack() {
                @Override
                public void onRetryClick() {
                    checkMvConfig(fromStart);
                }

                @Override
                public void onCloseClick(DesignV100LoadingBox1Dialog dialog) {
                    dialog.dismiss();
                    loadingBox1Dialog = null;
                    mView.onReceivedFinishInstructions();
                }
            });
        }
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
     * On success the bar is filled before the dialog is dismissed.
     */
    private void dismissLoadingDialog(boolean success) {
        if (loadingBox1Dialog != null) {
            if (success) {
                loadingBox1Dialog.addProgress(100f);
            }
            loadingBox1Dialog.dismiss();
            loadingBox1Dialog = null;
        }
    }

    private void showLoadingFail() {
        if (loadingBox1Dialog != null) {
            loadingBox1Dialog.showFailStyle();
        }
    }

    /**
     * Download callbacks arrive as messages: 1 adds progress, 2 carries key_1 (face track) and
     * key_2 (zip path), 3 shows failure. An empty path in message 2 is also shown as failure.
     */
    private void createLoadingHandler() {
        if (loadingHandler == null) {
            loadingHandler = new MoodDownLoadingHandler() {
                @Override
                public void handleMessage(Message msg) {
                    Object obj = msg.obj;
                    switch (msg.what) {
                        case 1:
                            if (obj instanceof Float) {
                                Float process = (Float) obj;
                                addDialogProgress(process);
                            }
                            break;
                        case 2:
                            if (obj instanceof Bundle) {
                                Bundle bundle = (Bundle) obj;
                                boolean tryUsingFaceTrack = bundle.getBoolean("key_1");
                                String localZipPath = bundle.getString("key_2");
                                if (!TextUtils.isEmpty(localZipPath)) {
                                    dismissLoadingDialog(true);
                                    // Success clears the handler and the callback, so the next
                                    // open builds fresh ones.
                                    requestCameraPermission(tryUsingFaceTrack, new File(localZipPath));
                                    clearLoadingHandler();
                                    downloadCallBack = null;
                                } else {
                                    showLoadingFail();
                                }
                            }
                            break;
                        case 3:
                            showLoadingFail();
                            break;
                    }
                }
            };
        }
    }

    private void clearLoadingHandler() {
        if (loadingHandler != null) {
            loadingHandler.removeCallbacksAndMessages(null);
            loadingHandler = null;
        }
    }

    /**
     * Opens cache clearing with key_1, so the launcher result can retry the MV check; without a
     * launcher the view is asked to open it. Cancel drops the launcher and finishes the page.
     */
    private void showDiskFullHint(boolean tryUsingFaceTrack) {
        final FragmentActivity activity = mView.onProvideViewInstance();
        if (activity != null && !activity.isFinishing()) {
            DialogHint.make(DialogConfig.Type.UnCancelable, 4, activity, activity.getString(R.string.mv_disk_size_full_hint), R.string.singer_duel_download_resource_no_storage_space_clear, () -> {
                Intent intent = new Intent(activity, CacheClearActivity.class);
                intent.putExtra("is", "1");
                intent.putExtra("key_1", tryUsingFaceTrack);
                if (mcleanCacheActivityLauncher != null){
                    mcleanCacheActivityLauncher.launch(intent);
                }else {
                    mView.onReceivedOpenActivityInstructions(intent, false);
                }
            }, R.string.cancel, () -> {
                mcleanCacheActivityLauncher = null;
                mView.onReceivedFinishInstructions();
            });
        }
    }

    /**
     * Check progress shows the loading dialog. A resource that is already present goes straight to
     * the camera request, while a download reports through downloadCallBack and the handler.
     */
    private void checkMvConfig(boolean tryUsingFaceTrack) {
        AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback callback = new AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback() {
            @Override
            public void onCheckStart(float process) {
                createLoadingDialog(tryUsingFaceTrack);
                createLoadingHandler();
                setDialogProgress(process);
            }

            @Override
            public void onDiskSizeFullHint() {
                showDiskFullHint(tryUsingFaceTrack);
            }

            @Override
            public void onCheckSucceed(MvConfigResDataEntity resDataEntity) {
                dismissLoadingDialog(true);
                requestCameraPermission(tryUsingFaceTrack, resDataEntity.getLocalFile());
            }

            @Override
            public void onCheckFailed() {
                createLoadingDialog(tryUsingFaceTrack);
                showLoadingFail();
            }
        };
        // Reused across retries; only a success or destroy clears it.
        if (downloadCallBack == null) {
            downloadCallBack = new MoodMvDownManager.OnDownloadCallBack() {
                @Override
                public void onSuccess(File file) {
                    if (loadingHandler == null) {
                        createLoadingHandler();
                    }
                    if (loadingHandler != null) {
                        loadingHandler.sendLoadingSucceedMsg(tryUsingFaceTrack, file.getAbsolutePath());
                    }
                }

                @Override
                public void onProgress(float process) {
                    if (loadingHandler != null) {
                        loadingHandler.sendLoadingProgressMsg(process);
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

    private void requestCameraPermission(boolean tryUsingFaceTrack, File resourceFile) {
        requestCameraPermission(new MVPFrameContract.PermissionRequestCallback() {
            @Override
            public void onRequestPermissionResult(int requestCode, String permission, int grantResult) {
                if (grantResult == 1) {
                    mView.onReceivedDisplayLoadingInstructions();
                    // A new timestamp invalidates the callbacks of any earlier video engine. The
                    // destination size is the area fraction times 1120 by 900, rounded half up:
                    // 0.5 × 1120 + 0.5 = 560.5, truncated to 560.
                    currentVideoInitialTimestamp = System.currentTimeMillis();
                    FragmentActivity activity = mView.onProvideViewInstance();
                    mModel.initVideoRecordModule(activity, currentVideoInitialTimestamp, (int) (MoodConfig.MV_CHORUS_DESTINATION_AREA.width() * 1120.0F + 0.5F), (int) (MoodConfig.MV_CHORUS_DESTINATION_AREA.height() * 900.0F + 0.5F), 1120, 900, hasFlag(65536), tryUsingFaceTrack, resourceFile);
                } else {
                    mView.onReceivedFinishInstructions();
                }
            }
        });
    }


    /**
     * Releases video but keeps bit 32768, so a restart can reopen it. Unlike closeVideoRecord it
     * has no state guard and clears only 16384. Beauty values go to the cache first.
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

        Subscription subscription = mFilterChangedSubscription;
        mFilterChangedSubscription = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }

        subscription = mFaceBeautySwitchSubscription;
        mFaceBeautySwitchSubscription = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }

        mModel.releaseVideoRecordModule();

        removeFlag(16384);

        currentVideoInitialTimestamp = 0;
    }

    private void closeVideoRecord() {
        // Refuses while a take is starting, running or finished. Otherwise it saves the beauty
        // values, then clears 16384 and 32768 (49152).
        if (hasFlag(8) || hasFlag(16) || hasFlag(32)) {
            return;
        }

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

        Subscription subscription = mFilterChangedSubscription;
        mFilterChangedSubscription = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }

        subscription = mFaceBeautySwitchSubscription;
        mFaceBeautySwitchSubscription = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }

        mModel.releaseVideoRecordModule();

        removeFlag(49152);

        currentVideoInitialTimestamp = 0;
    }

    private void pauseCamera() {

    }

    private void resumeCamera() {

    }

    private void subscribePreassemblingEffect() {
        // Unsubscribes first, so at most one preassembling subscription exists.
        unsubscribePreassemblingEffect();
        if (recordVideoConsole != null) {
            mPreassemblingEffectChangedSubscription = recordVideoConsole.effect().subscribePreasssemblingEffectChanged(mPreassemblingEffectChangedSubscriber);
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
     * Returns null when there are no accompany params. Headset status here is 1 wired, 2
     * bluetooth, 0 none.
     */
    private BeatFeedbackParameter getBeatFeedbackParameter() {
        ChorusMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
        if (accompanyInformationParams == null) {
            return null;
        }
        BeatFeedbackParameter beatFeedbackParameter = new BeatFeedbackParameter();
        beatFeedbackParameter.setSource("feedRecord");
        beatFeedbackParameter.setFeedId(accompanyInformationParams.parentFeedId);
        AccompanyInfo accompanyInfo = accompanyInformationParams.accompany;
        if (accompanyInfo != null) {
            beatFeedbackParameter.setBeatId(String.valueOf(accompanyInfo.getBeatId()));
            AccompanyUtils.AccompanyAudioType accompanyAudioType = accompanyInformationParams.chorus.getBeatAudioBit();//音质type
            if (accompanyAudioType != null) {
                beatFeedbackParameter.setAudioBit(accompanyAudioType.getType());
            } else {
                beatFeedbackParameter.setAudioBit(AccompanyUtils.AccompanyAudioType.Old.getType());
            }
            HeadsetStatusBroadcastReceiver headReceiver = getHeadsetStatusBroadcastReceiver();
            int headsetStatus = 0;
            boolean usingWiredHeadset = headReceiver.isWiredHeadsetUsing();
            if (usingWiredHeadset) {
                headsetStatus = 1;
            } else {
                boolean usingBluetoothHeadset = headReceiver.isBluetoothHeadsetUsing();
                if (usingBluetoothHeadset) {
                    headsetStatus = 2;
                }
            }
            beatFeedbackParameter.setHeadsetStatus(headsetStatus);
            beatFeedbackParameter.setDuration(mRecordedDuration);
        }
        return beatFeedbackParameter;
    }

    private void checkQualityEvaluationCondition(Activity activity) {
        // Evaluation only for audio takes that onRecordStopped marked (bit 8388608), when the
        // accompaniment allows it, and once per presenter.
        final boolean needEvaluation = hasFlag(8388608) && !hasFlag(16384);
        ChorusMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
        if (!isShowAccompanimentQualityEvaluationDialog &&activity != null && needEvaluation && accompanyInformationParams != null && accompanyInformationParams.accompany != null && accompanyInformationParams.accompany.isShowToast()) {
            isShowAccompanimentQualityEvaluationDialog = true;
            BeatFeedbackParameter parameter = getBeatFeedbackParameter();
            AccompanimentQualityEvaluationDialogFragment.make((FragmentActivity) activity, parameter).show();
        }
    }

    private void innerOpenCamera(MoodRecordVideoConsole mVideoConsole) {
        mVideoConsole.camera().openCamera();
    }

    /**
     * Replaces the camera with the avatar. A background task loads the avatar without caching
     * (falling back to a drawable), renders the platter layout into a bitmap, blurs the avatar and
     * hands both to closeCamera. If the activity is gone, the bitmaps are recycled. Failures
     * report an open failure on the UI thread with the current timestamp.
     */
    private void innerCloseCamera(final MoodRecordVideoConsole mVideoConsole) {
        final Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int id, Object[] args) {
                String lastUrl = processAvatarUrlSize(BaseUserConfig.ins().getUserPortrait());
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
                Bitmap originAvatarBitmap = ImageLoader.ins().loadImageSync(lastUrl, options);
                if (originAvatarBitmap == null || originAvatarBitmap.isRecycled()) {
                    originAvatarBitmap = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.snap_head)));
                }
                final FragmentActivity activity = mView.onProvideViewInstance();
                if (activity != null && !activity.isFinishing() && originAvatarBitmap != null && !originAvatarBitmap.isRecycled()) {
                    try {
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        View mPlatterView = inflater.inflate(R.layout.part_chorus_platter, null, false);
                        ImageView mIvAvatar = (ImageView) mPlatterView.findViewById(R.id.chorusPlatter_iv_avatar);

                        // The platter is measured at exactly 409 by 409 pixels and laid out before
                        // drawing, since a view that is not attached has no size.
                        int soltWidth = View.MeasureSpec.makeMeasureSpec(409, View.MeasureSpec.EXACTLY);
                        mPlatterView.measure(soltWidth, soltWidth);
                        mPlatterView.layout(0, 0, mPlatterView.getMeasuredWidth(), mPlatterView.getMeasuredHeight());
                        // The corner radius is half the avatar view height, rounded.
                        mIvAvatar.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(originAvatarBitmap, (int) (mIvAvatar.getHeight() / 2.0f + 0.5f), 0));

                        final Bitmap platterBitmap = Bitmap.createBitmap(mPlatterView.getWidth(), mPlatterView.getHeight(), Bitmap.Config.ARGB_8888);
                        mPlatterView.draw(new Canvas(platterBitmap));
                        // The drawable is detached after drawing, so the view no longer refers to
                        // the avatar bitmap.
                        mIvAvatar.setImageDrawable(null);

                        float destinationWidth = MoodConfig.MV_CHORUS_DESTINATION_AREA.width() * 1120.0F;
                        float destinationHeight = MoodConfig.MV_CHORUS_DESTINATION_AREA.height() * 900.0F;
                        float destinationCornerLength = (float) Math.sqrt(Math.pow(destinationWidth, 2) + Math.pow(destinationHeight, 2));
                        // The blurred avatar is scaled to cover the larger of the destination
                        // diagonal and 1120. For example, 560 by 900 gives a diagonal of 1060, so
                        // the scale is 1120 / 640 for a 640-wide avatar, which is 1.75.
                        float scale = Math.max(destinationCornerLength, 1120.0F) / originAvatarBitmap.getWidth();

                        final GaussianBlurImage blurImage = new GaussianBlurImage(90, 50, 1.0f);
                        blurImage.process(originAvatarBitmap, false, new GLImageCallback() {
                            @Override
                            public void onProcessed(final Bitmap bitmap) {
                                Activity currentActivity = mView.onProvideViewInstance();
                                if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                                    List<CameraReplaceElementBuilder> builderList = new LinkedList<>();
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        CameraReplaceElementBuilder avatarBuilder = new CameraReplaceElementBuilder(bitmap);
                                        builderList.add(avatarBuilder.scale(scale, scale).rotate(0, 0.036F));
                                    }
                                    if (platterBitmap != null && !platterBitmap.isRecycled()) {
                                        CameraReplaceElementBuilder platterBuilder = new CameraReplaceElementBuilder(platterBitmap);
                                        builderList.add(platterBuilder);
                                    }
                                    CameraReplaceElementBuilder[] builderArray = new CameraReplaceElementBuilder[builderList.size()];
                                    if (builderArray.length > 0) {
                                        builderList.toArray(builderArray);
                                    }
                                    mVideoConsole.camera().closeCamera(builderArray);
                                } else {
                                    recycleBitmap(bitmap);
                                    recycleBitmap(platterBitmap);
                                }
                            }
                        });
                    } catch (Exception e) {
                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                mRecordEngineSubscriber.onVideoRecordEngineOpenVideoSourceFailed(currentVideoInitialTimestamp);
                            }
                        });
                    }
                } else {
                    mView.onPostToUi(new Runnable() {
                        @Override
                        public void run() {
                            mRecordEngineSubscriber.onVideoRecordEngineOpenVideoSourceFailed(currentVideoInitialTimestamp);
                        }
                    });
                }
            }
        });
        task.postToBackground();
    }

    @Override
    protected boolean doAccompanyLibraryCheck() {
        return true;
    }

    /**
     * The second argument is the lyric row and the third the role, as every caller passes them.
     * Role 0 goes to the destination side, 2 to chorus, and any other value to the source side.
     * The view side for 0 and for other values swaps with leftOwnVoiceEnabled.
     */
    private void syncCharacterToModuleAndView(ChorusCharacterModule module, int personRole, int position, boolean leftOwnVoiceEnabled) {
        switch (position) {
            case 0:
                module.changeDestinationSing(personRole, true);
                if (leftOwnVoiceEnabled) {
                    mView.onReceivedSyncCharacterToSingLyricView(personRole, 0);
                } else {
                    mView.onReceivedSyncCharacterToSingLyricView(personRole, 1);
                }
                break;
            case 2:
                module.changeChorusSing(personRole, true);
                mView.onReceivedSyncCharacterToSingLyricView(personRole, 2);
                break;
            default:
                module.changeSourceSing(personRole, true);
                if (leftOwnVoiceEnabled) {
                    mView.onReceivedSyncCharacterToSingLyricView(personRole, 1);
                } else {
                    mView.onReceivedSyncCharacterToSingLyricView(personRole, 0);
                }
                break;
        }
    }
}
