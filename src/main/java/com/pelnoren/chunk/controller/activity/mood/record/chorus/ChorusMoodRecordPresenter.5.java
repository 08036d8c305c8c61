package com.pelnoren.chunk.controller.activity.mood.record.chorus;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseIntArray;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.feedback.BeatFeedbackParameter;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.record.abs.chorus.AbsChorusMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordPartInfo;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.dialog.mood.MoodChorusGuideDialog;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.record.MoodCharacterRecordEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordLyricParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingSourceOriginalVideoEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;
import com.mc.videokit.kit.widget.MCVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class ChorusMoodRecordPresenter extends ChorusMoodRecordContract.IPresenter {

    private Subscription mAccompanyAudioTypeSubscription;

    private int mFlags;

    private SparseIntArray mLyricPartRowsSelectRecord;

    private Subscription mRecordEngineSubscription;

    private final Runnable mDismissAutoSupplementHintRunnable;

    private final AbsChorusMoodRecordContract.IModel.RecordEngineSubscriber mRecordEngineSubscriber;

    //录制 MV 视频控制台
    private MoodRecordVideoConsole recordVideoConsole;

    //录制音频控制台
    private MoodRecordAudioConsole recordingAudioConsole;

    @Override
    public void openVideoFilterControl() {
        // Controls open only when bits 8 and 32 are clear and bit 16384 is set; with bit 16 set
        // they also need bit 4096.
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

    //MV 视频开始记录的时间戳
    private long currentRecordTimestamp;

    //MV 视频初始化打开时的时间戳（存在多次打开和重置）
    private long currentVideoInitialTimestamp;


    /**
     * Only the timestamp of the current video open is accepted, so a view bound from an earlier
     * open or reset is ignored.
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
        if (!hasFlag(8) && !hasFlag(16) && !hasFlag(32)) {
            if (recordVideoConsole != null) {
                // Bit 262144 records which layout is active; each call flips it and swaps the
                // source and destination areas.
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
        // The selection is kept only while lines are still being chosen (bit 1048576); otherwise
        // it is cleared.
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
        // Guide singing can be toggled only while bit 16 is set and bit 32 is clear.
        if (!hasFlag(16) || hasFlag(32)) return;

        removeGuideSingHintDelayTask(true);
        if (recordingAudioConsole == null) return;
        MoodRecordAudioConsole.OriginalSingModule originalSingModule = recordingAudioConsole.originalSing();
        // Status 2 is smart mode; it is always closed here, before checking for the file or
        // headset.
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

            // Opening guide singing needs a connected headset.
            if (!getHeadsetStatusBroadcastReceiver().isHeadsetConnected()) {
                mView.onReceivedToastNotify(R.string.original_none_headset_hint);
                return;
            }
            if (originalSingModule.supportOriginalSing()) {
                // Statuses cycle 0 to 1 to 2 and back to 0 on each tap.
                switch (originalSingModule.getOriginalStatus()) {
                    case 0:
                        originalSingModule.openOriginalSing();
                        // Bit 134217728 limits the tip toast to once per presenter.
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
                // When guide singing is unsupported the original-sing file is deleted, so the next
                // tap reports that there is no original.
                accompanyParams.originalSingFile.delete();
                mView.onReceivedOriginalSingStatusChanged(false, 0);
            }
        }
    }

    //歌词选词提示显示
    private void showSelectLyricHint() {
        if (readChorusMoodRecordSelectLyricHint()) return;

        mView.onReceivedShowSelectLyricHintPopup();
        writeChorusMoodRecordSelectLyricHint();
    }

    //判断是否满足条件
    private boolean hasFlag(int flag) {
        // True only when every bit of flag is set, so a mask such as 7 needs all three bits.
        return (mFlags & flag) == flag;
    }

    //添加标志
    private void addFlag(int flag) {
        mFlags |= flag;
    }

    //取消标志
    private void removeFlag(int flag) {
        mFlags &= ~flag;
    }

    private void showResourceDownloadFailedDialog(final Runnable retryRunnable) {
        // Progress is reset to 0 before the retry or quit dialog is shown.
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

    private void initBaseInfo(final boolean showRelatedAudioTypeIcon, final int userId, final String name, final AccompanyUploadUserEntity uploadUser, final ChorusSingEntity chorusSingInfo) {
        // chorusSingInfo is dereferenced here, so the null check further down never protects this
        // line.
        final boolean hasVideo = chorusSingInfo.getOriginalVideo() != null;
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
        // Flags 1, 2 and 4 mark base info, lyric and accompany as ready; hasFlag(7) is true only
        // when all three bits are set, so whichever init finishes last reports the download as
        // succeeded, in any order.
        if (hasFlag(7)) {
            mView.onReceivedResourceDownloadSucceed();
        }

        registerHeadsetStatus();

        // Bit 33554432 mirrors whether the chorus carries an original video.
        if (hasVideo) {
            addFlag(33554432);
            openVideoRecord(true);
        } else {
            removeFlag(33554432);
        }
    }

    private void initLyric(final boolean needAutoOffset, final ChorusSingEntity chorusInfo, final BaseUserEntity masterUserInfo, final File lyricFile, final SongsMoodRecordPartInfo songsMoodRecordPartInfo) {
        // Bit 512 marks lyric parsing in progress; it is cleared on both the success and the
        // failure path.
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
                                // End time of the last sentence of the whole lyric, or 0 for an
                                // empty list; it is passed on with the part lyric.
                                final int lyricEndTime = sentences.size() > 0 ? sentences.get(sentences.size() - 1).getEndTime() : 0;
                                final int beginLyricTime = chorusInfo.getBegin();
                                final int advanceRecordOffsetTimeMillis = chorusInfo.getAdvanceRecordOffsetTimeMillis();
                                // The part ends before the smoothing tail, e.g. end 60000 with
                                // smooth 2000 gives 58000 ms.
                                final int endLyricTime = chorusInfo.getEnd() - chorusInfo.getSmoothTime();

                                //获取开始歌词下标和结束下标
                                int beginLyricIndex = -1;
                                int endLyricIndex = -1;
                                for (int index = 0; index < sentences.size(); index++) {
                                    NewLrcSentence sentence = sentences.get(index);
                                    if (sentence == null) continue;
                                    // A sentence belongs to this part when it starts in [begin,
                                    // end), a half-open range; null entries are skipped and
                                    // indices stay as in the full list.
                                    if (sentence.getStartTime() >= beginLyricTime && sentence.getStartTime() < endLyricTime) {
                                        if (beginLyricIndex == -1) beginLyricIndex = index;
                                        if (endLyricIndex < index) endLyricIndex = index;
                                    }
                                }
                                // If no sentence falls in the range both indices stay -1; the
                                // check on sentenceList below then marks the lyric as failed.
                                partLyric = parse.buildNewWithPart(beginLyricIndex, endLyricIndex);

                                // A text-only lyric has no timing, so it is treated as having no
                                // sentences.
                                if (partLyric == null || partLyric.isTextLyric()) sentenceList = null;
                                else sentenceList = partLyric.getSentences();

                                if (sentenceList == null || sentenceList.size() <= 0) isFail = true;
                                else {
                                    //此段出错时不再提示歌词不可用
                                    try {
                                        int startRecordTimestamp = 0;
                                        if (needAutoOffset && sentenceList.size() > 0) {
                                            int duration = sentenceList.get(sentenceList.size() - 1).getEndTime() - sentenceList.get(0).getStartTime();
                                            // Auto offset applies only when the part spans at
                                            // least 5 s. Example: offset 12000 and advance 1000
                                            // give max(0, 12000 - 5000 - 1000) = 6000; a result
                                            // below 0 is clamped to 0.
                                            if (duration >= 5000) {
                                                startRecordTimestamp = Math.max(0, parse.getOffset() - 5000 - advanceRecordOffsetTimeMillis);
                                            }
                                        }
                                        final ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords = chorusInfo.getLyricCharacterRecords();
                                        int defaultCharacterType;
                                        // With character records present, the default role is the
                                        // opposite of the publisher's when the source feed is the
                                        // parent feed (publisher 1 gives 0, otherwise 1);
                                        // otherwise the publisher's own value is used. With no
                                        // records the default is 1.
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
                                        // A board entry is never treated as the first part.
                                        final boolean isFistPart = chorusInfo.isBoard() ? false : TextUtils.equals(chorusInfo.sourceFeedId, chorusInfo.getFirstFeedId());
                                        final ChorusMoodRecordLyricParams lyricParams = new ChorusMoodRecordLyricParams(songsMoodRecordPartInfo, finalDefaultCharacterType, isFistPart, beginLyricTime, endLyricTime, chorusInfo.getSmoothTime(), advanceRecordOffsetTimeMillis, beginLyricIndex, partLyric, startRecordTimestamp, lyricEndTime);
                                        // Model and view updates are posted to the UI thread
                                        // because this handler runs on a background task.
                                        mView.onPostToUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                mModel.initLyricParams(lyricParams);
                                                Subscription recordEngineSubscription = mRecordEngineSubscription;
                                                mRecordEngineSubscription = null;
                                                // Any earlier record-engine subscription is dropped
                                                // before subscribing again, so repeated lyric init
                                                // keeps only one subscriber.
                                                if (recordEngineSubscription != null)
                                                    recordEngineSubscription.unsubscribe();
                                                mRecordEngineSubscription = mModel.subscribeRecordEngine(mRecordEngineSubscriber);
                                                final ArrayList<MoodCharacterRecordEntity> lyricCharacterRecords = chorusInfo.getLyricCharacterRecords();
                                                mView.onReceivedAccompanyLyricInformation(lyricParams.lyric, BaseUserConfig.ins().getUserPortrait(), masterUserInfo.getPortrait(), finalDefaultCharacterType, lyricCharacterRecords, lyricParams.beginLyricIndex, lyricCharacterRecords == null);
                                                //是否显示选词提示
                                                if (lyricCharacterRecords != null) {
                                                    removeFlag(1048576);
                                                } else {
                                                    addFlag(1048576);
                                                    // The select-lyric hint shows 500 ms later on the UI
                                                    // thread, and only once per stored hint flag.
                                                    new Task(-1, new ITaskHandler() {
                                                        @Override
                                                        public void handler(Task task, int resultCode, Object[] parameters) {
                                                            showSelectLyricHint();
                                                        }
                                                    }).postToUI(500L);
                                                }
                                                //表明歌词资源下载完成
                                                addFlag(2);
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
                        isFail = true;
                    }
                }
                // Any failure, including a missing file or a parse exception, cancels downloads
                // and forces finishing through an uncancelable dialog.
                if (isFail)
                    mView.onPostToUi(new Runnable() {
                        @Override
                        public void run() {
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

    private void initAccompany(final AccompanyInfo accompany, final ChorusSingEntity chorusInfo, final BaseUserEntity masterUserInfo) {
        MoodScriptDetailEntity recordScript = generateAccompanyRecordScript(accompany);
        File accompanyFile = chorusInfo.getLocalFile();
        MoodMusicEntity recordMusic = generateAccompanyRecordMusic(accompany);
        AccompanyUploadUserEntity uploadUserEntity = accompany.getUploadUserEntity();
        String locOriginalAudioLoc = accompany.getLocOriginalAudio();
        // Audio effects are off for unknown imports and a cappella tracks.
        boolean hasAudioEffect = !accompany.isUnknownImport() && !accompany.isAccapella();
        // The original-audio file is passed only for a non-empty path; otherwise null, which
        // switchOriginalSing reports as "no original".
        final ChorusMoodRecordAccompanyInformationParams accompanyParams = new ChorusMoodRecordAccompanyInformationParams(recordScript, recordMusic, chorusInfo, accompany.getLocMidi(), accompanyFile.getAbsolutePath(), chorusInfo.getFirstFeedId(), chorusInfo.getParentFeedId(), chorusInfo.sourceFeedId, masterUserInfo, mModel.provideRelatedAccompany(), accompany, uploadUserEntity, (locOriginalAudioLoc != null && locOriginalAudioLoc.length() > 0) ? new File(locOriginalAudioLoc) : null, hasAudioEffect);
        mModel.initAccompanyParams(accompanyParams);
        addFlag(4);
        // Same all-ready check as in initBaseInfo and the lyric step: 7 = 1 | 2 | 4.
        if (hasFlag(7)) {
            mView.onReceivedResourceDownloadSucceed();
        }
    }

    private void initVideo(ChorusSingSourceOriginalVideoEntity originVideo) {
        MoodRecordVideoConsole videoConsole = recordVideoConsole;
        // Does nothing when there is no original video or no video console.
        if (originVideo != null && videoConsole != null) {
            videoConsole.record().setMultipleVideoFile(originVideo.getLocalFile());
        }
    }

    /**
     * 重置录制状态
     * @param reset 为 true 时重置后执行 branchEvent
     */
    private void resetRecordStatus(boolean reset) {
        // Timestamp and delayed hint tasks are cleared before the view reset is shown, so no stale
        // hint fires after the reset.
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

}
