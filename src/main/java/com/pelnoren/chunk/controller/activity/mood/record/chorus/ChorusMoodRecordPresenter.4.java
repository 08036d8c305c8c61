package com.pelnoren.chunk.controller.activity.mood.record.chorus;

import android.text.TextUtils;
import android.util.SparseIntArray;
import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.analysis.Party3020Logger;
import com.pelnoren.chunk.analysis.ReportSingManager;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.MoodChangeBitRateDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodChorusReverberationDialog;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.accompany.download.AccompanyDownloadData;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordLyricParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class ChorusMoodRecordPresenter extends ChorusMoodRecordContract.IPresenter {
    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator;

    private String branchRootId;
    private int mLastLyricSentenceEndTimeMillis;
    private int mPlayResumedAccompanyTotalTimeMillis;
    private int mRecordResumedAccompanyTotalTimeMillis;
    private int mLastPausedAccompanyTotalTimeMillis;
    private Runnable mDismissHeadsetHintRunnable;
    private long currentRecordTimestamp;
    private SparseIntArray mLyricPartRowsSelectRecord;
    private long mRecordedDuration;
    private final Runnable mDismissLowVolumeHintRunnable;
    private final Runnable mDismissAutoSupplementHintRunnable;
    private MoodRecordAudioConsole recordingAudioConsole;
    private MoodRecordVideoConsole recordVideoConsole;
    private int mCurrentSourceSingLineCount;
    private int mCurrentDestinationSingLineCount;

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
                        // Nothing changes when the user picks the type already stored. The
                        // accompaniment reloads only when the type actually stored after the
                        // change differs from the one the dialog opened with.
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
        // Flag 32 blocks skipping. A skip only stops an active recording, using stop type 10.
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
        // Status 1 requests collecting the accompaniment. Any other status only shows the "already
        // collected" toast.
        if (status == 1) {
            mModel.requestCollectAccompany(mView.onProvideViewInstance(), beatId);
        } else {
            mView.onReceivedToastNotify(R.string.room_collected_hint);
        }
    }

    @Override
    public void startRecord(boolean everyoneDismissGuideSingHint, boolean singPass) {
        // Starting is only allowed while one of the low three state bits (mask 7) is set, and
        // never while starting (8) or while flag 32 is set. Recording only proceeds when neither
        // the waiting state (4194304) nor recording (16) is active.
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
                    // Each sentence row holds 2 lyric slots. The module stays null when there are
                    // no sentences, and it is passed on as null in that case.
                    module = new ChorusCharacterModule(rowCount, lyricSizeCount);
                    // The server's character assignment is used unless a non-empty manual row
                    // selection exists and flag 1048576 is set.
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
                            // The saved row selections store role 1 or 0 relative to the first
                            // character. The selection is mapped onto the user's own character: 1
                            // becomes "self" only when the user sings character 1, and 0 becomes
                            // "self" only when the user does not. Any other value becomes 2.
                            final int realIndex = lyricIndexRowSelectRecord.keyAt(i);
                            final int role = lyricIndexRowSelectRecord.valueAt(i);
                            int realRole;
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
                MVPFrameContract.PermissionRequestCallback permissionRequestCallback = new MVPFrameContract.PermissionRequestCallback() {
                    @Override
                    public void onRequestPermissionResult(int requestCode, String permission, int grantResults) {
                        if (grantResults == 1) {
                            // Recording only begins after the audio permission callback reports a
                            // grant (1). Any other result shows the denied hint and records
                            // nothing.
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
        if (hasFlag(4096)) {
            boolean isVideo = hasFlag(16384);
            int startTime;
            if (!isVideo) {
                startTime = -1;
                ChorusMoodRecordLyricParams lyricParams = null;
                // A negative index skips the lyric lookup, so recording resumes from the last
                // pause point. An index past the end of the sentence list does the same.
                if (currentSelectLyricIndex >= 0) {
                    lyricParams = mModel.provideLyricParams();
                }
                List<NewLrcSentence> sentences;
                if (lyricParams != null
                        && (sentences = lyricParams.sentences) != null
                        && sentences.size() > currentSelectLyricIndex) {
                    // When resuming from a chosen line, startTime is that line's start, and the
                    // same value becomes the record-resume bookmark. In the fallback, startTime
                    // stays at -1.
                    startTime = mRecordResumedAccompanyTotalTimeMillis = sentences.get(currentSelectLyricIndex).getStartTime();
                } else {
                    mRecordResumedAccompanyTotalTimeMillis = mLastPausedAccompanyTotalTimeMillis;
                }
            } else {
                mRecordResumedAccompanyTotalTimeMillis = mLastPausedAccompanyTotalTimeMillis;
                currentSelectLyricIndex = -1;
                startTime = -1;
            }
            // Playback restarts up to 5000 ms before the resume point so the singer hears a
            // lead-in, clamped at 0. Example: resuming at 3200 ms plays from 0, and resuming at
            // 42000 ms plays from 37000 ms.
            mPlayResumedAccompanyTotalTimeMillis = Math.max(0, mRecordResumedAccompanyTotalTimeMillis - 5000);
            mModel.recordResume(mPlayResumedAccompanyTotalTimeMillis, startTime, currentSelectLyricIndex);
            BehaviorManager.ins().singleEvent("feedRecordResume");
        }
    }

    @Override
    public void pauseOrResumeRecord(int currentSelectLyricIndex) {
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
        // The pause is sent when recording is not already paused (4096), or when flag 8192 is set
        // alongside the pause.
        if (!hasFlag(4096) || hasFlag(8192)) {
            mModel.recordPause();
        }
        if (needAnalysis) {
            BehaviorManager.ins().singleEvent("feedPause");
        }
    }

    @Override
    public void stopRecord(boolean completed) {
        //判定当前必须浮在用户动作的三种状态中
        if (!hasFlag(7)
                || hasFlag(8)
                || hasFlag(32)) return;

        // A stop while waiting to record, or a manual stop with no more than 5000 ms recorded,
        // only shows the "too short" toast. Recording continues in that case.
        if (hasFlag(4194304)
                || (hasFlag(16) && !completed && mRecordedDuration <= 5000)) {
            mView.onReceivedToastNotify(R.string.mood_record_too_short_hint);
        } else if (hasFlag(16)) {
            int stopType;
            if (!completed) {
                // A manual (incomplete) stop needs at least one sung line across both characters.
                // Otherwise it returns early, before anything is stopped.
                int totalManualSupplementLineCount = mCurrentSourceSingLineCount + mCurrentDestinationSingLineCount;
                if (totalManualSupplementLineCount < 1) {
                    mView.onReceivedToastNotify(mView.onProvideViewInstance().getString(R.string.mood_chorus_sing_lyric_is_not_enough, 1));
                    return;
                }
                // Stop type 0 is a manual stop and 6 is a completed take. The second argument is
                // true only for a manual stop.
                stopType = 0;
            } else {
                stopType = 6;
            }

            //录制中
            mModel.recordStop(stopType, !completed);

            mModel.requestCancelDelayedTask(mDismissLowVolumeHintRunnable);
            removeGuideSingHintDelayTask(false);
            mView.onReceivedDismissLowVolumeHintInstructions(false);
        }
    }

    private void startRecord(ChorusCharacterModule module) {
        // Every resume and pause bookmark is reset to -1 so that values from an earlier take do
        // not carry into this one.
        mRecordResumedAccompanyTotalTimeMillis = mPlayResumedAccompanyTotalTimeMillis = -1;
        mLastPausedAccompanyTotalTimeMillis = -1;
        mLastLyricSentenceEndTimeMillis = -1;

        ChorusMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        // This assumes accompanyParams, its chorus entry and lyricParams are non-null. It is only
        // reached from startRecord after the lyric and accompaniment checks, and a null here would
        // throw.
        ChorusSingEntity chorusSingEntity = accompanyParams.chorus;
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

        // The flag bits are cleared and "starting" (8) is set before the record module is
        // initialised. This makes startRecord, stopRecord and the camera actions ignore input
        // while the recording starts up.
        removeFlag(3072);
        addFlag(8);

        currentRecordTimestamp = System.currentTimeMillis();

        if (!hasFlag(16384)) {
            mLastLyricSentenceEndTimeMillis = lyricParams.fullSentencesLastEndTimeMillis;
            // The remaining tail is the end time minus the last lyric's end time. A tail of 5000
            // ms or more sets flag 2048. Example: end 180000 with a last lyric ending at 172000
            // leaves 8000 ms and sets it. This is only checked for audio, because flag 16384 marks
            // video.
            int ylm = end - lyricParams.fullSentencesLastEndTimeMillis;
            if (ylm >= 5 * 1000) {
                addFlag(2048);
            }
        }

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

        int beatId;
        // The beat id comes from the accompaniment first and the related accompaniment second.
        // When both are null it is -1, and the usage report is skipped. The download report still
        // goes out with -1.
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
                // Only a positive scenario id is reported. Anything else is sent as null.
                if (scenarioId > 0) {
                    scenario = String.valueOf(scenarioId);
                }
            }
            // 伴奏使用数据上报
            RecordController.getInstance().updateAccompanySingTimes(beatId, "feedCherrySing", null, scenario);
        }
        // 伴奏下载数据上报---用户使用
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            AccompanyDownloadData accompanyDownloadData = new AccompanyDownloadData();
            accompanyDownloadData.uploadAccompanyStartDownload(mView.onProvideViewInstance(), beatId, "use", "feed", appStatusConfig.getCurrentMoodAccompanySource());
        }
    }

    @Override
    public void rerecord() {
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
            showSystemVolumeTooLowToast();
        }
    }

    @Override
    public void showHeadsetHint() {
        if (mDismissHeadsetHintRunnable == null) {
            mView.onReceivedShowHeadsetHint();
            mDismissHeadsetHintRunnable = new Runnable() {
                @Override
                public void run() {
                    // The field is only cleared when it still points to this runnable, so a newer
                    // hint's runnable is never wiped. While a hint is pending, repeated calls do
                    // nothing.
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
                        if (temp == currentFilter) {
                            changedFilterIndex = i;
                            break;
                        }
                    }
                    MoodVideoFilterEntity changedFilter;
                    // When the current filter is missing from the list or is the last one, the
                    // selection wraps to the first. Matching uses reference identity, not equals.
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
                    // When the current filter is the first one or is not found, the selection
                    // wraps to the last.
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

}
