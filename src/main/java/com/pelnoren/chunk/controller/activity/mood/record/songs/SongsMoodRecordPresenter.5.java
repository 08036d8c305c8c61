package com.pelnoren.chunk.controller.activity.mood.record.songs;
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
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.mood.MoodFacebookLogManager;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.MoodReverberationDialog;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.accompany.download.AccompanyDownloadData;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusCharacterModule;
import com.pelnoren.chunk.model.mood.record.others.OthersMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordLyricParams;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class SongsMoodRecordPresenter extends SongsMoodRecordContract.IPresenter {

    private String branchRootId;
    private long currentRecordTimestamp;
    private int mChorusLyricSelectType;
    private int mCurrentAccompanyRecordMode;
    private int mCurrentDestinationSingLineCount;
    private int mCurrentSourceSingLineCount;
    private Runnable mDismissChorusAiIdentifyBubbleRunnable;
    private int mHintAiIdentityProgress;

    // 伴奏用参数
    private int mLastLyricSentenceEndTimeMillis;
    private int mLastPausedAccompanyTotalTimeMillis;
    private SparseIntArray mLyricPartRowsSelectRecord;
    private int mPlayResumedAccompanyTotalTimeMillis;
    private long mRecordedDuration;
    private Runnable mShowChorusAiIdentifyBubbleRunnable;
    private int mSwitchCharacter;
    private OthersMoodRecordStopParams preRecordStopParams;
    private MoodRecordAudioConsole recordingAudioConsole;
    private boolean isHintAiIdentifyShowFirst;
    private int mRecordResumedAccompanyTotalTimeMillis;
    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator;
    private final Runnable mDismissLowVolumeHintRunnable;
    private final Runnable mDismissAutoSupplementHintRunnable;

    @Override
    public void startRecord(boolean rerecord, boolean objectTarget) {
        // Recording can only start when all of flags 1, 2 and 4 are set (mask 7), and neither flag
        // 8 nor flag 32 is set.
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


        ReportSingManager.INSTANCE.report("cherrySing");
        String type=hasFlag(4096)? "video" : "audio";


        new BranchAnalysis().eventFeedCustom(mView.onProvideViewInstance(), branchRootId, BaseUserConfig.ins().getUserId(), "enterRecordPage", "select",role,type);


        new Party3020Logger().startRecordMood(mView.onProvideViewInstance());

        // Flags 512 or 16 stop the start here, after the analytics events above have already been
        // sent.
        if (hasFlag(512) || hasFlag(16)) {
            return;
        }

        MoodFacebookLogManager manager = MoodFacebookLogManager.currentNullableInstance();
        // The start is only logged on a first recording. Rerecords do not log it again.
        if (!rerecord && manager != null) {
            manager.logRecordStart(mView.onProvideViewInstance(), 2, hasFlag(4096));
        }

        mView.onReceivedCloseVideoAndFaceStickerControl();

        ChorusCharacterModule module = null;
        boolean IdentificationVoice;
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

                    // A missing lyric gives a chorus module sized 0.
                    int sentenceSize = lyricSentences == null ? 0 : lyricSentences.size();

                    module = new ChorusCharacterModule(sentenceSize, 2);

                    // A select type of 0 means AI voice identification. Any other value uses the
                    // manual row assignments below.
                    IdentificationVoice = mChorusLyricSelectType == 0;

                    // 手动选择的歌词分配写入角色
                    if (!IdentificationVoice) {
                        final SparseIntArray selectMap = mLyricPartRowsSelectRecord;
                        // A null map is treated like an empty one, so no rows are assigned.
                        int size = selectMap == null ? -1 : selectMap.size();
                        if (size > 0) {
                            final int rows = size;
                            for (int row = 0; row < rows; ++row) {
                                int index = selectMap.keyAt(row);
                                int value = selectMap.valueAt(row);
                                // A value of 1 marks a source row and a value of 0 marks a
                                // destination row. Every other value becomes a chorus row, and the
                                // lyric view is told the same role.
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
                // A rerecord reuses the chorus module and identification mode from the previous
                // stop. A null previous stop falls back to no module and no identification.
                IdentificationVoice = preStopParams.identificationVoice;
                module = preStopParams.chorusCharacterModule;
                if (preStopParams.identificationVoice && preStopParams.chorusCharacterModule != null) {

                    // With AI identification, the earlier character assignment is cleared before
                    // reuse.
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

                    // innerStartRecord takes the opposite of rerecord, so only a first recording
                    // can show the face track dialog.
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
        if (hasFlag(16) && hasFlag(1048576) && hasFlag(262144)) {
            int recordStartTimeMillis = -1;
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
                // A lyricIndex past the end, negative, or without lyrics falls back to the paused
                // accompaniment position. In that case recordStartTimeMillis stays -1.
                if (sentences != null && sentences.size() > lyricIndex) {
                    recordStartTimeMillis = mRecordResumedAccompanyTotalTimeMillis = sentences.get(lyricIndex).getStartTime();
                } else {
                    mRecordResumedAccompanyTotalTimeMillis = mLastPausedAccompanyTotalTimeMillis;
                }
                if (isChorusByAI()) {
                    mView.onReceivedResetLyricSingedIndex(lyricIndex);
                    mHintAiIdentityProgress = mRecordResumedAccompanyTotalTimeMillis;
                }
            } else {
                mRecordResumedAccompanyTotalTimeMillis = mLastPausedAccompanyTotalTimeMillis;
                // In video mode the AI hint progress is only moved once the first hint has been
                // cleared.
                if (isChorusByAI() && !isHintAiIdentifyShowFirst) {
                    mHintAiIdentityProgress = mRecordResumedAccompanyTotalTimeMillis;
                }
                // In video mode (flag 4096) the lyric index is ignored and -1 is passed on to the
                // model.
                lyricIndex = -1;
            }
            // 伴奏从恢复录制位置提前 5 秒开始播放
            mPlayResumedAccompanyTotalTimeMillis = Math.max(0, mRecordResumedAccompanyTotalTimeMillis - 5000);
            mModel.recordResume(mPlayResumedAccompanyTotalTimeMillis, recordStartTimeMillis, lyricIndex);
            BehaviorManager.ins().singleEvent("feedRecordResume");
        }
    }

    @Override
    public void pauseOrResumeRecord(int lyricIndex) {
        // With flag 262144 set, this call resumes; otherwise it pauses. Both only happen while
        // flag 16 is set.
        if (!hasFlag(16)) {
            return;
        }
        if (hasFlag(262144)) {
            resumeRecord(lyricIndex);
        } else {
            pauseRecord(true);
        }
    }

    @Override
    public void pauseRecord(boolean manually) {
        if (hasFlag(16) && hasFlag(1048576)) {
            // The model is paused unless flag 262144 is set without flag 524288.
            if (!hasFlag(262144) || hasFlag(524288)) {
                mModel.recordPause();
            }
            if (manually) {
                BehaviorManager.ins().singleEvent("feedPause");
            }
        }
    }

    @Override
    public void stopRecord(boolean rerecord) {
        if (hasFlag(7) && !hasFlag(8) && !hasFlag(32)) {
            // An active recording (flag 16) can only be stopped once more than 5000 ms have been
            // recorded, unless this is a rerecord.
            if (!hasFlag(512) && (!hasFlag(16) || rerecord || mRecordedDuration > 5000L)) {
                if (hasFlag(16)) {
                    int stopType;
                    if (!rerecord) {
                        // A manual chorus stop needs at least one source or destination line.
                        // Otherwise a toast is shown and recording continues.
                        if (mSwitchCharacter == 1 && mCurrentSourceSingLineCount + mCurrentDestinationSingLineCount < 1) {
                            mView.onReceivedToastNotify(mView.onProvideViewInstance()
                                    .getString(R.string.mood_chorus_sing_lyric_is_not_enough, Integer.valueOf(1)));
                            return;
                        }
                        stopType = 0;
                    } else {
                        // Stop type 6 is used for a rerecord and 0 for a normal stop. Only a
                        // normal stop passes true to recordStop.
                        stopType = 6;
                    }
                    mModel.recordStop(stopType, !rerecord);
                    // Pending hint tasks are cancelled so they cannot fire after the recording has
                    // stopped.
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
        final boolean selectLyrics = objectSource;

        // The first AI hint flag is reset here, so resumeRecord keeps its progress until the hint
        // has been shown.
        isHintAiIdentifyShowFirst=true;

        // -1 marks the resume, pause, lyric end and hint positions as not yet known for the new
        // take.
        mPlayResumedAccompanyTotalTimeMillis = -1;
        mRecordResumedAccompanyTotalTimeMillis = -1;
        mLastPausedAccompanyTotalTimeMillis = -1;
        mLastLyricSentenceEndTimeMillis = -1;
        mHintAiIdentityProgress = -1;
        // Flags 65536 and 131072 are cleared together. 131072 is set again below if the tail after
        // the lyrics is long enough.
        removeFlag(196608);

        // 伴奏/歌词参数信息加载
        SongsMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        SongsMoodRecordLyricParams lyricParams = mModel.provideLyricParams();

        // A missing original vocal file is passed on as an empty path.
        String originalSingFilePath = accompanyParams.originalSingFile == null ? "" : accompanyParams.originalSingFile.getAbsolutePath();

        MoodScriptDetailEntity script = accompanyParams.script;
        MoodMusicEntity music = accompanyParams.music;

        if (mCurrentAccompanyRecordMode == 0) {

            final Runnable requestRecord = () -> {


                if (!hasFlag(4096) && music != null) {
                    mLastLyricSentenceEndTimeMillis = lyricParams.lyricLastSentenceEndTimeMillis;

                    // Flag 131072 is only set when at least 5000 ms of music follow the last
                    // lyric. Video mode never sets it.
                    if (music.getDuration() - lyricParams.lyricLastSentenceEndTimeMillis >= 5000) {

                        addFlag(131072);
                    }
                }


                if (isChorusByAI() && lyricParams.lyric != null) {
                    ArrayList<NewLrcSentence> lyricSentences = lyricParams.lyric.getSentences();

                    if (lyricSentences.size() > 0) {
                        final NewLrcSentence sentence = lyricSentences.get(0);
                        mHintAiIdentityProgress = sentence.getStartTime();
                    }
                }


                // Flag 8 is set before initRecordModule, so a repeated startRecord returns early.
                addFlag(8);
                currentRecordTimestamp = System.currentTimeMillis();

                // Full-song mode passes all six time window arguments as 0, while the
                // selected-part branch passes its computed window, so here the model gets no
                // trimmed window.
                mModel.initRecordModule(mView.onProvideViewInstance(), BaseUserConfig.ins().getGender() == 1, currentRecordTimestamp, mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile(), script, music, originalSingFilePath, TextUtils.isEmpty(accompanyParams.midiPath) ? null : new File(accompanyParams.midiPath), 0, 0, 0, 0, 0, 0, lyricParams.lyric, false, hasFlag(4096), IdentificationVoice, module);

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


                // In video mode, when flag 32768 is not set, the user is asked before recording.
                // Answering no resets the status with true.
                if (hasFlag(4096) && !hasFlag(32768)) {



                    // The full-song dialog cannot be cancelled, while the selected-part dialog
                    // below can.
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

            NewLyricInfo newLyric = lyricParams.buildSelectedPartSentences();
            List<NewLrcSentence> sentences = newLyric == null ? null : newLyric.getSentences();

            // An empty selected part aborts with a toast, and the status is reset so recording can
            // be started again.
            if (sentences == null || sentences.size() == 0) {

                mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);

                resetRecordStatus(false);
                return;
            }
            final NewLrcSentence fistSentence = sentences.get(0);
            final NewLrcSentence lastSentence = sentences.get(sentences.size() - 1);
            final int fistLyricTime = fistSentence == null ? 0 : fistSentence.getStartTime();
            // The played source starts 1000 ms before the first selected lyric, clamped at 0. For
            // example, a first line at 12000 ms gives a source start of 11000 ms, and a first line
            // at 400 ms gives 0.
            final int sourceStartTime = Math.max(0, fistLyricTime - 1000);
            // The source runs 3000 ms past the last selected line's end. A null last sentence
            // leaves this at 0, which the check below rejects.
            final int sourceEndTime = lastSentence == null ? 0 : lastSentence.getEndTime() + 3000;

            // The 3000 ms tail is subtracted again, so the lyric span itself, measured from source
            // start, must be at least 5000 ms. For example, a start of 11000 and an end of 18000
            // gives 7000 - 3000 = 4000, which is rejected.
            if (sourceEndTime <= 0 || sourceEndTime - sourceStartTime - 3000 < 5000) {

                mView.onReceivedToastNotify(R.string.mood_record_accompany_lyric_duration_not_enough);

                // 强制重置状态启变量值
                resetRecordStatus(false);
            } else {
                final Runnable requestRecord = () -> {
                    int playStartTimeMillis = sourceStartTime;
                    // This is the play start moved 5000 ms earlier and clamped at 0. It is passed
                    // first to initRecordModule, ahead of the source window.
                    int playEndTimeMillis = Math.max(0, playStartTimeMillis - 5000);

                    if (isChorusByAI() && sentences.size() > 0) {
                        final NewLrcSentence sentence = sentences.get(0);
                        mHintAiIdentityProgress = sentence.getStartTime();
                    }

                    addFlag(8);
                    currentRecordTimestamp = System.currentTimeMillis();

                    mModel.initRecordModule(mView.onProvideViewInstance(), BaseUserConfig.ins().getGender() == 1, currentRecordTimestamp, mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile(), script, music, originalSingFilePath, TextUtils.isEmpty(accompanyParams.midiPath) ? null : new File(accompanyParams.midiPath),
                                            playEndTimeMillis, sourceEndTime,
                                            playStartTimeMillis,
                                            sourceEndTime,
                                            0,
                                            fistLyricTime - playStartTimeMillis,
                                            newLyric, false, hasFlag(4096), IdentificationVoice, module);

                    // The scenario id is only sent when the lyric index has not been operated.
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

        if (hasFlag(32)) {
            return;
        }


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
                                              // If the countdown is still running (flag 512), the
                                              // module is released and recording restarts at once
                                              // as a rerecord. An active recording is stopped as a
                                              // rerecord instead.
                                              if (hasFlag(512)) {
                                                  removeFlag(512);
                                                  mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
                                                  mModel.releaseRecordModule();
                                                  currentRecordTimestamp = 0;
                                                  startRecord(true, false);
                                              } else if (hasFlag(16)) {
                                                  stopRecord(true);
                                              }

                                              // The rerecord event reports whole recorded seconds,
                                              // truncated. For example, 5999 ms is reported as 5.
                                              BehaviorManager.ins().rerecordMoodRecord(mRecordedDuration/1000L);
                                          },
                                          null);
    }

    /**
     * 音量控制
     **/
    @Override
    public void controlVolume() {
        // The volume panel only opens while recording (flag 16) and not when flag 32 is set.
        if (hasFlag(16) && !hasFlag(32)) {
            mModel.requestCancelDelayedTask(mDismissAutoSupplementHintRunnable);
            mView.onReceivedDismissAutoSupplementHintInstructions(false);
            removeHeadsetHintDelayTask(true);

            MoodRecordAudioConsole console = recordingAudioConsole;
            HeadsetStatusBroadcastReceiver receiver = getHeadsetStatusBroadcastReceiver();
            // Without an audio console or a headset receiver, the dialog is not shown, but the
            // hints above have already been dismissed.
            if (console != null && receiver != null) {
                SongsMoodRecordAccompanyInformationParams params = mModel.provideAccompanyParams();

                console.originalSing();
                boolean showOtherMusicVolume = params != null && params.showOriginalSing;


                mView.onReceivedOpenReverberationDialogInstructions(showOtherMusicVolume,
                                                                    true,
                                                                    console,
                                                                    receiver,
                                                                    new MoodReverberationDialog.MooReverberationDialogListener() {
                                                                        @Override
                                                                        public int provideReverberationCustomStrength(MoodRecordReverberationType type) {
                                                                            HelperUtils instance = HelperUtils.getHelperAppInstance();
                                                                            return instance.getMoodRecordReverberationStrength(type.engineId, type.defaultStrengthValue);
                                                                        }

                                                                        @Override
                                                                        public void onReverberationStrength(int engineId, int strength, boolean immediate) {
                                                                            // The reverberation strength is only saved when it
                                                                            // is applied immediately.
                                                                            if (immediate) {
                                                                                HelperUtils instance = HelperUtils.getHelperAppInstance();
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
                                                                            // Only loopback changes made by the user are saved.
                                                                            if (manually) {
                                                                                writeUserOperateLoopbackOn(loopbackOpen);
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
    }
}
