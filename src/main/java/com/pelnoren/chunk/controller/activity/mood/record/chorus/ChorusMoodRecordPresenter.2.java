package com.pelnoren.chunk.controller.activity.mood.record.chorus;
import android.content.Intent;
import android.text.TextUtils;
import androidx.activity.result.ActivityResultLauncher;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordPresenter;
import com.pelnoren.chunk.controller.activity.mood.record.abs.chorus.AbsChorusMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordEngineInitialSucceedParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordLyricParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordStartParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingEntity;
import com.pelnoren.chunk.model.mood.record.others.VideoRecordEffectParams;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectExtraParam;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.pelnoren.chunk.model.mood.record.video.VideoFaceBeautyParamMemoryCache;
import com.pelnoren.party.R;

import java.io.File;

final class ChorusMoodRecordPresenter extends ChorusMoodRecordContract.IPresenter {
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
    //endregion
    //region 资源地址关系信息
    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator = new MoodResourcesFileGenerator();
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
    //endregion
    //region 无歌词行录制提示数据
    /**
     * 最后一句歌词播放完成后的音乐进度
     */
    private int mLastLyricSentenceEndTimeMillis;
    //endregion
    //region 暂停打断信息
    /**
     * 是否需要显示音量过低提示
     */
    private boolean isShowSystemVolumeTooLowToast;
    /**
     * 上次暂停时的伴奏音乐进度毫秒
     */
    private int mLastPausedAccompanyTotalTimeMillis;
    /**
     * 恢复播放时的伴奏总时长
     */
    private int mPlayResumedAccompanyTotalTimeMillis;
    /**
     * 恢复录制时的伴奏总时长
     */
    private int mRecordResumedAccompanyTotalTimeMillis = -1;
    //endregion
    //region 线程
    private final DaemonLoopThread mDaemonLoopThread = new DaemonLoopThread("MoodRecordDT");
    //endregion
    //region 视频信息
    private MoodRecordVideoConsole recordVideoConsole;
    private long currentVideoInitialTimestamp;
    private VideoFaceBeautyParamMemoryCache mFaceBeautyParamsCache;
    private Subscription mFilterChangedSubscription;
    private Subscription mFaceBeautySwitchSubscription;
    //endregion
    //region 录制数据
    private long mRecordedDuration;
    private long mRecordedWithSkipDuration;
    /**
     * 缓存的录制参数
     */
    private ChorusMoodRecordStopParams preRecordStopParams;
    //endregion
    //region 音量提示hint
    private final Runnable mDismissLowVolumeHintRunnable = () -> ((ChorusMoodRecordContract.IView) mView).onReceivedDismissLowVolumeHintInstructions(true);
    private final Runnable mDismissAutoSupplementHintRunnable = () -> ((ChorusMoodRecordContract.IView) mView).onReceivedDismissAutoSupplementHintInstructions(true);
    private Runnable mDismissGuideSingHintRunnable;
    //endregion
    /**
     * 当前录制时间戳
     */
    private long currentRecordTimestamp;
    private int deNoiseId = -1;
    private ActivityResultLauncher<Intent> mcleanCacheActivityLauncher=null;
    /**
     * 录制实体
     */
    private MoodRecordAudioConsole recordingAudioConsole;

    ChorusMoodRecordPresenter() {
    }

    private final AbsChorusMoodRecordContract.IModel.RecordEngineSubscriber mRecordEngineSubscriber = new AbsChorusMoodRecordContract.IModel.RecordEngineSubscriber() {
        @Override
        public void onRecordEngineInitSucceed(ChorusMoodRecordEngineInitialSucceedParams params) {
            // Every engine callback is matched against currentRecordTimestamp, so results from an
            // engine started for an earlier attempt are dropped; the timestamp is reset to 0 when
            // a record ends and renewed on each restart.
            if (currentRecordTimestamp != params.timestamp) return;
            MoodRecordAudioConsole audioConsole = params.audioConsole;

            //region 耳机信息
            MoodRecordAudioConsole.HeadsetModule headsetModule = audioConsole.headset();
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
            ChorusMoodRecordAccompanyInformationParams accompanyInformationParams = mModel.provideAccompanyParams();
            tuneModule.setPitchLevel(accompanyInformationParams.chorus.getElevator());
            //  初始化预先录制的值
            final ChorusMoodRecordStopParams rollbackStopParams = preRecordStopParams;
            preRecordStopParams = null;
            boolean changed;
            if (rollbackStopParams != null) {
                tuneModule.setReverberation(rollbackStopParams.reverberationId);
                tuneModule.setSourceVoiceVolume(rollbackStopParams.sourceVoiceVolume);
                tuneModule.setVoiceVolume(rollbackStopParams.destinationVoiceVolume);
                tuneModule.setMusicVolume(rollbackStopParams.accompanyVolume);
                changed = true;
            } else {
                MoodRecordReverberationType reverberationType = MoodRecordReverberationType.lookForAudioEngineId(HelperUtils.getHelperAppInstance().getMoodRecordReverberationId());
                // A missing reverberation, or a VIP one without an active VIP account, falls back
                // to the default; the null check below remains because the default lookup may also
                // give null.
                if (reverberationType == null || (reverberationType.isVipType && !BaseUserConfig.ins().isVipAvailable()))
                    // 如果是VIP类型且没有开通VIP权限, 使用默认的混响
                    reverberationType = MoodRecordReverberationType.defaultReverberation();

                if (reverberationType != null) tuneModule.setReverberation(reverberationType.engineId);
                changed = false;
            }
            //endregion
            //region 打分模块
            MoodRecordAudioConsole.ScoreModule scoreModule = audioConsole.score();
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
            final int endLineDelayedMilliseconds = hasFlag(FLAG_VIDEO_RECORD_OPENING) ? 900 : 750;
            ((ChorusMoodRecordContract.IView) mView).onReceivedRecordPrepared(BaseUserConfig.ins().getUserPortrait(), notes, proportions, changed, params.lyric, 0, params.voiceStartTimeMillis, params.voiceEndTimeMillis);
            // With the countdown the start is deferred to the dialog callback, which runs only if
            // this attempt is still current and the countdown flag was not cleared meanwhile, for
            // example by an unexpected video stop.
            if (params.useTimeCountDown) {// 提前录制
                addFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                ((ChorusMoodRecordContract.IView) mView).onReceivedShowNormalRecordTimeCountDownDialogInstructions(() -> {
                    if (currentRecordTimestamp == params.timestamp
                            && hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)) {
                        // The flag is removed before recordStart so that a second callback from
                        // the dialog cannot start the same attempt twice.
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
            // Without cached params the original vocal stays closed (0) and its volume stays at
            // the module's current value (-1 means keep).
            int originalSingSetting = 0;
            int settingVolume = -1;
            if (rollbackStopParams != null) {
                originalSingSetting = rollbackStopParams.originalSingOpened;
                settingVolume = rollbackStopParams.originalSingVolume;
            }
            boolean originalSingFileExists = accompanyInformationParams.originalSingFile != null && accompanyInformationParams.originalSingFile.exists();
            // A setting of 2 also turns on the smart mode; any non-zero setting opens the original
            // vocal only when its file exists.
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
            // Any pending guide hint from an earlier attempt is cancelled and dismissed first, so
            // its runnable cannot fire during this attempt.
            removeGuideSingHintDelayTask(false);
            ((ChorusMoodRecordContract.IView) mView).onReceivedDismissGuideSingHintInstructions(false);
            ((ChorusMoodRecordContract.IView) mView).onReceivedOriginalSingStatusChanged(originalSingFileExists, originalSingModule.getOriginalStatus());
            // The guide hint is shown once per install; the low volume hint then waits until the
            // guide hint is dismissed so the two never show at the same time.
            if (showGuideSingInstruction && !HelperUtils.getHelperAppInstance().hasShowGuideSingHint()) {
                HelperUtils.getHelperAppInstance().setHasShowGuideSingHint();
                mDismissGuideSingHintRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The runnable acts only if it is still the current one; replacing or
                        // clearing the field makes an already queued copy do nothing.
                        if (mDismissGuideSingHintRunnable == this) {
                            mDismissGuideSingHintRunnable = null;
                            ((ChorusMoodRecordContract.IView) mView).onReceivedDismissGuideSingHintInstructions(true);
                            // The console is read again when the delay ends, since recording may
                            // have stopped and cleared it in the 3 seconds since the hint
                            // appeared.
                            MoodRecordAudioConsole console = recordingAudioConsole;
                            if (console != null) {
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
                ChorusMoodRecordAccompanyInformationParams informationModuleParams = mModel.provideAccompanyParams();
                if (informationModuleParams != null && informationModuleParams.music != null) {
                    if (recordVideoConsole != null) {// 上传美颜信息
                        VideoRecordEffectParams effectParams = recordVideoConsole.effect().provideCurrentParams();
                        MoodVideoPreassemblingEffectResourceEntity preassemblingEffect = recordVideoConsole.effect().provideUsingPreassemblingEffect();
                        int preassemblingId = preassemblingEffect != null ? preassemblingEffect.getId() : 0;
                        // With the face effect off, the beauty values are reported as 0, not their
                        // stored values.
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
            // A failed init is handled only for the current attempt; the record module is released
            // and the initialising flag cleared so a new start is allowed.
            if (timestamp == currentRecordTimestamp) {
                mModel.releaseRecordModule();
                removeFlag(FLAG_ENGINE_INITIALING);
            }
        }

        @Override
        public void onVideoRecordEngineInitialSucceed(MoodRecordVideoConsole console, long timestamp, boolean canUseFaceTrack, int screenWidth, int screenHeight) {
            // Results from an earlier video init are dropped by comparing
            // currentVideoInitialTimestamp.
            if (currentVideoInitialTimestamp != timestamp) return;
            // If the view stopped while the engine was opening, the new video engine is closed at
            // once instead of being attached.
            if (hasFlag(FLAG_VIEW_STOPPED)) {
                closeVideoRecord();
                ((ChorusMoodRecordContract.IView) mView).onReceivedDismissLoadingInstructions();
                return;
            }
            addFlag(FLAG_VIDEO_RECORD_OPENING);

            if (canUseFaceTrack) addFlag(FLAG_CAN_USE_FACE_TRACK);
            else removeFlag(FLAG_CAN_USE_FACE_TRACK);

            recordVideoConsole = console;
            // A changed split area swaps the source and destination regions of the MV chorus
            // layout.
            if (hasFlag(FLAG_VIDEO_SPLIT_AREA_CHANGED))
                console.record().updateMultipleVideoArea(MoodConfig.MV_CHORUS_DESTINATION_AREA, MoodConfig.MV_CHORUS_SOURCE_AREA);
            else
                console.record().updateMultipleVideoArea(MoodConfig.MV_CHORUS_SOURCE_AREA, MoodConfig.MV_CHORUS_DESTINATION_AREA);
            //region 美颜效果
            MoodRecordVideoConsole.EffectModule effectModule = console.effect();
            effectModule.initWithSavedOrDefaultParam(((ChorusMoodRecordContract.IView) mView).onProvideViewInstance());
            // The first video init copies the engine's saved or default beauty values into the
            // memory cache; later inits, such as after a camera reopen, push the cached values
            // back into the new engine so user changes survive.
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

            // When a texture is the video source, the camera is closed instead of opened.
            if (hasFlag(FLAG_IS_USING_TEXTURE_VIDEO_SOURCE))
                innerCloseCamera(console);
            else
                innerOpenCamera(console);

            ((ChorusMoodRecordContract.IView) mView).onReceivedVideoRecordOpened(currentVideoInitialTimestamp, hasFlag(FLAG_CHORUS_VIDEO_DOWNLOADED), screenWidth, screenHeight, console.camera().isCameraOpened(), hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD));
        }

        @Override
        public void onVideoRecordEngineInitialFailed(int errorCode, long timestamp, boolean canRetry) {
            // Only failures of the current video init are handled. A retryable failure closes and
            // reopens video; otherwise the page is finished. The re-record request is dropped
            // either way.
            if (currentVideoInitialTimestamp != timestamp) return;
            closeVideoRecord();
            if (canRetry) {
                openVideoRecord(false);
            } else {
                ((ChorusMoodRecordContract.IView) mView).onReceivedToastNotify(R.string.mood_chorus_video_open_camera_failed);
                ((ChorusMoodRecordContract.IView) mView).onReceivedDismissLoadingInstructions();
                ((ChorusMoodRecordContract.IView) mView).onReceivedFinishInstructions();
            }
            removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
        }

        @Override
        public void onVideoRecordEngineExpectedStopped(long timestamp) {
            if (currentVideoInitialTimestamp != timestamp) return;
            // The order of checks matters: during engine init or the start countdown no recording
            // runs yet, so the record module is released and the dialog shown here; during
            // recording a stop with reason 12 is requested and onRecordStopped does the cleanup.
            if (hasFlag(FLAG_ENGINE_INITIALING)) {
                // Clearing the timestamp first makes later callbacks from the released record
                // engine miss their checks.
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
            if (currentVideoInitialTimestamp == timestamp) {
                MoodRecordVideoConsole console = recordVideoConsole;
                if (console != null) {
                    if (console.camera().isUsingBackgroundCamera()) addFlag(FLAG_USE_BACKGROUND_CAMERA);
                    else removeFlag(FLAG_USE_BACKGROUND_CAMERA);
                    boolean cameraOpened = console.camera().isCameraOpened();
                    // A source that opened without the camera means a texture is used, and the
                    // flag follows that.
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
            if (currentVideoInitialTimestamp == timestamp) {
                ((ChorusMoodRecordContract.IView) mView).onReceivedToastNotify(R.string.mood_chorus_video_open_camera_failed);
                ((ChorusMoodRecordContract.IView) mView).onReceivedDismissLoadingInstructions();
                // A failed video source closes video and finishes the page; no retry is made here.
                closeVideoRecord();
                ((ChorusMoodRecordContract.IView) mView).onReceivedFinishInstructions();
                removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
            }
        }

        @Override
        public void onRecordStarted(ChorusMoodRecordStartParams params) {
            if (params.timestamp != currentRecordTimestamp) return;
            addFlag(FLAG_RECORDING);
            ((ChorusMoodRecordContract.IView) mView).onReceivedRecordStarted(mModel.provideLyricParams().skipTime, params.accompanyStartTimeMillis, params.accompanySkipTimeMillis);
            // Effect usage recorded by an earlier attempt is cleared before subscribing, so each
            // recording counts only its own effects.
            mModel.clearPreassemblingEffectRecord();
            subscribePreassemblingEffect();
            ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
            if (accompanyParams != null && accompanyParams.accompany != null) {
                provideAccompanyStatisticsModule().recordAccompanyStarted("4", accompanyParams.accompany.getBeatId(), accompanyParams.accompany.getPartyRelationImportBeatId());
            }
        }

        @Override
        public void onRecordResumed(int currentTimeMillis, int recordCurrentTimeMillis) {
            // Resuming does not clear the waiting state: the view counts down until accompaniment
            // progress reaches the resume point, in onRecordAccompanyProgressUpdated.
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
            // A pause that comes while still waiting to resume keeps the earlier pause position
            // and only cancels the wait, so the resume point is not moved by a pause during the
            // countdown.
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
            // Only the stop of the current attempt is handled; a stale stop from an attempt
            // already replaced must not release the module again or reset the new attempt's state.
            if (params.timestamp != currentRecordTimestamp) return;
            // The evaluation flag is set once a stop covers at least 30% of the accompaniment
            // file, for example 60000 ms of a 180000 ms file gives 0.33; once set it stays set.
            if (!hasFlag(FLAG_SHOULD_SHOW_ACCOMPANY_EVALUATION) && params.duration * 1F / params.accompanyFileDurationTimeMillis >= 0.3F)
                addFlag(FLAG_SHOULD_SHOW_ACCOMPANY_EVALUATION);
            unsubscribePreassemblingEffect();
            // Clearing the timestamp first makes any later callback from this engine miss the
            // timestamp checks; reason 10 below sets a new timestamp when it restarts at once.
            currentRecordTimestamp = 0;
            // Reason 3 adds a no-voice toast but is otherwise treated like a normal finish by the
            // default branch.
            if (recordStopReason == 3)
                ((ChorusMoodRecordContract.IView) mView).onReceivedToastNotify(R.string.mood_record_no_voice_stop_hint);
            mModel.releaseRecordModule();
            recordingAudioConsole = null;
            preRecordStopParams = null;
            ((ChorusMoodRecordContract.IView) mView).onReceivedCloseReverberationDialogInstructions();
            // The reason switch runs only if recording had really started; stops during init or
            // countdown release the module without any of it.
            if (hasFlag(FLAG_RECORDING)) {
                // Pause and resume-wait flags are cleared with recording so a new attempt starts
                // unpaused.
                removeFlag(FLAG_RECORDING | FLAG_RECORD_PAUSED | FLAG_RECORD_WAITING_RESUME);
                String recordFinishReason = null;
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
                                // The new attempt starts the advance record offset before the
                                // chorus part begins, for example begin 30000 with offset 2000
                                // starts at 28000 ms.
                                int startTimeMillis = singEntity.getBegin() - singEntity.getAdvanceRecordOffsetTimeMillis();
                                int endTimeMillis = singEntity.getEnd();
                                // The original vocal path is passed as an empty string when the
                                // file is missing, and the MIDI file as null when no path is set.
                                mModel.initRecordModule(((ChorusMoodRecordContract.IView) mView).onProvideViewInstance(), BaseUserConfig.ins().getGender() == 1, generateTimestamp, otherRecordCacheFile, recordCacheFile, informationModuleParams.script, informationModuleParams.music, informationModuleParams.sourceVoiceFilePath, (informationModuleParams.originalSingFile != null && informationModuleParams.originalSingFile.exists()) ? informationModuleParams.originalSingFile.getAbsolutePath() : "", TextUtils.isEmpty(informationModuleParams.midiPath) ? null : new File(informationModuleParams.midiPath), startTimeMillis, endTimeMillis, startTimeMillis, endTimeMillis, lyricModuleParams.skipTime, lyricModuleParams.advanceRecordOffsetTimeMillis, lyricModuleParams.lyric, params.processSourceVoice, lyricModuleParams.selfRecordCharacter, params.chorusCharacterModule, hasFlag(FLAG_VIDEO_RECORD_OPENING), hasFlag(FLAG_SELECT_LYRIC_MODE));
                            }
                        } else {
                            resetRecordStatus(true);
                            recordFinishReason = "exception";
                        }
                        break;
                    case 6:
                        // Reason 6 caches the params so the restarted record keeps the same
                        // tuning.
                        preRecordStopParams = params;
                        startRecord(true, false);
                        recordFinishReason = "reset";
                        break;
                    default:
                        MoodRecordVideoConsole videoConsole = recordVideoConsole;
                        // A finished record saves the current beauty values before opening the
                        // edit page.
                        if (videoConsole != null) videoConsole.effect().saveCurrentParams();
                        addFlag(FLAG_RECORD_FINISHED);
                        jump2MoodEditPage(params);
                        recordFinishReason = "finish";
                        break;
                }
                // Only branches that set a reason report the stop; reason 10 with valid params
                // restarts without reporting.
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
            mModel.recordStop(recordStopReason, MoodConfig.needBuildDialogue(recordStopReason));
        }

        @Override
        public void onRecordProgressUpdated(int progress, boolean withSkipTime) {
            mRecordedWithSkipDuration = progress;
            // While waiting to resume, progress is stored but not shown, because the view is
            // showing the resume countdown.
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
                // The resume completes when accompaniment progress reaches the recorded resume
                // point; -1 means no resume point is set, so the countdown keeps running.
                if (mRecordResumedAccompanyTotalTimeMillis != -1 && progress >= mRecordResumedAccompanyTotalTimeMillis) {
                    removeFlag(FLAG_RECORD_WAITING_RESUME);
                    mRecordResumedAccompanyTotalTimeMillis = -1;
                    ((ChorusMoodRecordContract.IView) mView).onReceivedRecordResumed();
                } else {
                    ((ChorusMoodRecordContract.IView) mView).onReceivedRecordResumeTimeCountdownUpdated(progress, mPlayResumedAccompanyTotalTimeMillis, mRecordResumedAccompanyTotalTimeMillis);
                }
            } else {
                ((ChorusMoodRecordContract.IView) mView).onRecordAccompanyProgressUpdated(progress);
                // Auto supplement starts once after the last lyric line ends; setting the end time
                // to -1 stops it from firing again.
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
            // Voice activity can switch a line's singer only outside select-lyric mode, and only
            // for lines the identify module still assigns to the other side.
            if (params != null && isVoiceActive && !hasFlag(FLAG_SELECT_LYRIC_MODE) && params.identifyVoiceCharacterModule != null) {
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
            // On rollback, character records for lines at or after the rollback line are written
            // back into both modules and the view; lines before it only set the character to carry
            // forward.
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
                            // Record indexes are global lyric indexes; subtracting beginLyricIndex
                            // makes them relative to the recorded part, for example index 12 with
                            // begin 10 gives line 2.
                            int normalizeLyricIndex = record.lyricIndex - lyricParams.beginLyricIndex;
                            // 恢复该句前的信息
                            if (normalizeLyricIndex < sourceLineCount) {
                                prevCharacterFlag = record.character;
                                continue;
                            }
                            // 当前处于变化后的第一句歌词
                            if (!hasSetFirstLine) {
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
                        // If every record lies before the rollback line, that line still takes the
                        // last earlier character.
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

    private final MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber mFilterChangedSubscriber = new MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber() {
        @Override
        public void onFilterChanged(MoodVideoFilterEntity filter) {
            int id = filter == null ? 0 : filter.id;
            // The view is told of a filter change only when the id differs from the cached one; a
            // null filter counts as id 0.
            if (mFaceBeautyParamsCache != null && mFaceBeautyParamsCache.filterId != id) {
                mFaceBeautyParamsCache.filterId = id;
                ((ChorusMoodRecordContract.IView) mView).onReceivedSelectingFilterChanged(filter);
            }
        }
    };
    private final MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber mPreassemblingEffectChangedSubscriber = new MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber() {
        @Override
        public void onPreassemblingChanged(MoodVideoPreassemblingEffectResourceEntity preassemblingEffect) {
            mModel.recordUsedPreassemblingEffect(preassemblingEffect);
        }

        @Override
        public void onPreassemblingVersionNotSupported(MoodVideoPreassemblingEffectResourceEntity preassemblingEffect) {
        }
    };
    private final MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber mFaceBeautySwitchSubscriber = new MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber() {
        @Override
        public void onFaceBeautySwitchChanged(boolean isOn) {
            // The switch state is cached so the next video init can restore it.
            if (mFaceBeautyParamsCache != null) mFaceBeautyParamsCache.isFaceBeautySwitchOn = isOn;
        }
    };
}
