package com.pelnoren.chunk.controller.activity.mood.record.songs;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.mood.feedback.BeatFeedbackParameter;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.AbsOthersMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsAccompanyBaseEntity;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordLyricParams;
import com.pelnoren.party.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import party.xlog.android.sdk.LogApi;

final class SongsMoodRecordPresenter extends SongsMoodRecordContract.IPresenter {

    private int mFlags;
    private Runnable mDismissHeadsetHintRunnable;
    private final Runnable mDismissPartLyricHintRunnable;
    private final AbsOthersMoodRecordContract.IModel.RecordEngineSubscriber mRecordEngineSubscriber;
    private Subscription mRecordEngineSubscription;
    private Subscription mAccompanyAudioTypeSubscription;

    private SparseIntArray mLyricPartRowsSelectRecord;

    private int mSwitchCharacter;

    private int mChorusLyricSelectType;

    private int mCurrentAccompanyRecordMode;
    private MoodRecordAudioConsole recordingAudioConsole;

    @Override
    public void switchOriginalSing() {
        // The guide-sing toggle works only while flag 16 is set and flag 32 is not.
        if (!(hasFlag(16) && !hasFlag(32))){
            return;
        }
        removeGuideSingHintDelayTask(true);
        MoodRecordAudioConsole audioConsole = recordingAudioConsole;
        if (audioConsole == null){
            return;
        }
        MoodRecordAudioConsole.OriginalSingModule originalSingModule = audioConsole.originalSing();
        // Status 2 is smart guide mode. Pressing again closes it before any file or headset
        // checks, so it can always be turned off.
        if(originalSingModule.getOriginalStatus() == 2) {
            originalSingModule.closeOriginalSing();
            mView.onReceivedOriginalSingStatusChanged(true, 0);
            BehaviorManager.ins().singleEvent("closeGuide");
            return;
        }
        SongsMoodRecordAccompanyInformationParams params = mModel.provideAccompanyParams();
        if (params == null || params.originalSingFile== null){
            mView.onReceivedToastNotify(R.string.original_none);
            return;
        }
        if (!getHeadsetStatusBroadcastReceiver().isHeadsetConnected()) {
            mView.onReceivedToastNotify(R.string.original_none_headset_hint);
            return;
        }
        // An unsupported original-sing track is deleted and the status is reset to off.
        if (!originalSingModule.supportOriginalSing()) {
            mView.onReceivedToastNotify(R.string.original_unknown_error);
            params.originalSingFile.delete();
            mView.onReceivedOriginalSingStatusChanged(false, 0);
            return;
        }
        int status = originalSingModule.getOriginalStatus();
        // The guide cycles 0 → 1 → 2 → 0: off, original vocal, smart guide, then closed again.
        switch (status){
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
                // Flag 8388608 makes the smart-mode open count and its bubble happen at most once
                // per presenter.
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
        // A non-null runnable means the hint is already showing, so repeated calls do nothing
        // until it dismisses itself after 3000 ms.
        if (mDismissHeadsetHintRunnable == null) {
            ((SongsMoodRecordContract.IView)mView).onReceivedShowHeadsetHint();
            mDismissHeadsetHintRunnable = new Runnable() {

                @Override
                public void run() {
                    // The field is cleared only if it still points to this runnable. A newer
                    // hint's runnable is left in place.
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
        mSwitchCharacter = character;
        // 切换模式
        ((SongsMoodRecordContract.IView)mView).onReceivedCharacterChanged(mSwitchCharacter);
        ((SongsMoodRecordContract.IView)mView).onReceivedChangeChorusLyricSelectType(mSwitchCharacter, mChorusLyricSelectType);
    }

    @Override
    public void switchAIIdentifyLyric() {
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
        // The select-lyric hint popup appears once, because reading the stored marker gates the
        // write that follows.
        if (!readSongsMoodRecordSelectLyricHint()) {
            ((SongsMoodRecordContract.IView)mView).onReceivedShowSelectLyricHintPopup();
            writeSongsMoodRecordSelectLyricHint();
        }
    }

    @Override
    public void updateChorusSelectLyricArrays(SparseIntArray array) {
        // The manual row selection is kept only for character 1 with manual select type 1. In
        // every other combination, any stored selection is dropped.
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

        // Recording is paused for feedback only while flag 16 is set and tuning is disabled.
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

    private boolean hasFlag(int flag) {
        // Every bit of the mask has to be set. For example, hasFlag(7) needs 1, 2 and 4 all
        // present.
        return (mFlags & flag) == flag;
    }

    private void addFlag(int flag) {
        mFlags = mFlags | flag;
    }

    private void removeFlag(int flag) {
        mFlags = mFlags & (~ flag);
    }

    private void showResourceDownloadFailedDialog(final Runnable runnable) {
        ((SongsMoodRecordContract.IView)mView).onReceivedResourceDownloadProgressUpdated(0F);
        ((SongsMoodRecordContract.IView)mView).onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 300, R.string.mood_record_resource_download_failed, R.string.mood_record_redownload, R.string.mood_record_quit, new Runnable() {
            @Override
            public void run() {
                // The retry action may be null. In that case, the redownload button only closes
                // the dialog.
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                ((SongsMoodRecordContract.IView)mView).onReceivedFinishInstructions();
            }
        });
    }

    /**
     * Sets up the base accompaniment info and raises flag 1. Accompaniments whose loadKey is below
     * zero support mute recording. Only loadKey above zero gets an audio type and a subscription
     * to VIP-driven audio type changes.
     */
    private void initBaseInfo(int loadKey, String accompanyAppTitle, AccompanyUploadUserEntity mAccompanyUploadUserEntity) {
        String singerOrSongName = AccompanyConfig.getConvertAccompanyOrSingerName(loadKey, accompanyAppTitle);

        if(BaseUserConfig.ins().isLogin(22455800)) {
            Map<String, Object> params = new HashMap<>();
            params.put("step", 11);
            params.put("songName", TextUtils.isEmpty(accompanyAppTitle) ? "" : accompanyAppTitle);
            params.put("convertedSongName", TextUtils.isEmpty(singerOrSongName) ? "" : singerOrSongName);

            LogApi.ins().report("Lyric", params);
        }

        boolean supportMuteRecord = loadKey < 0;
        SongsAccompanyBaseEntity entity = new SongsAccompanyBaseEntity(loadKey, singerOrSongName);
        ((SongsMoodRecordContract.IModel)mModel).initBaseParams(entity);
        ((SongsMoodRecordContract.IModel)mModel).config(true, 15, 100);
        AccompanyUtils.AccompanyAudioType audioType = null;
        if (loadKey > 0) {
            audioType = AccompanyUtils.getAccompanyAudioType();
            // An earlier audio type subscription is dropped before subscribing again. The field is
            // nulled before unsubscribe so no callback can still see it.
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
        addFlag(1);
        if (hasFlag(7)) {
            notifyResourceDownloadSucceed();
        }
        registerHeadsetStatus();

        SongsMoodRecordDataTransform.DataTransformHolder holder = mModel.provideInitialData();
        // In part mode, the server is told the script was viewed, but only for a positive scenario
        // id.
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
     * Builds the diagnostic map for a lyric load: id, url, path, both md5s, existence and size.
     * Empty or null strings are sent as "". Without an exception, the map is tagged step 1.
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

    /**
     * Lyric setup for one accompaniment. Flag 2048 stays set while the background parse runs and
     * is cleared only on the UI thread. Flag 2 marks the lyric as ready; once flags 1, 2 and 4 are
     * all set, resource loading counts as complete.
     */
    private void initLyric(final AccompanyInfo accompany, final File lyricFile) {
        addFlag(2048);
        final boolean isImport = accompany.isUnknownImport() || accompany.isPartyImport();
        final SongsMoodRecordLyricParams preLyricParams = mModel.provideLyricParams();
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int errorCode, Object[] result) {
                // Hashing happens on the background task. When the file is null or missing, md5 is
                // "", and an empty md5 never matches the previous params, so the lyric is parsed
                // again.
                String md5 = lyricFile != null && lyricFile.exists()? new HashUtils().md5File(lyricFile): "";
                // The same lyric file as the previously loaded params means nothing is re-parsed.
                // Only the record engine subscription is renewed, and the view is told no lyric
                // update is needed.
                if (preLyricParams != null && !TextUtils.isEmpty(md5) && TextUtils.equals(md5, preLyricParams.lyricFileMd5)) {
                    ((SongsMoodRecordContract.IView)mView).onPostToUi(new Runnable() {
                        @Override
                        public void run() {
                            // Any earlier subscription is detached before a new one is taken, so
                            // the subscriber is never registered twice on the engine.
                            if (mRecordEngineSubscription != null) {
                                Subscription s = mRecordEngineSubscription;
                                mRecordEngineSubscription = null;
                                s.unsubscribe();
                            }
                            mRecordEngineSubscription = ((SongsMoodRecordContract.IModel)mModel).subscribeRecordEngine(mRecordEngineSubscriber);
                            ((SongsMoodRecordContract.IView)mView).onReceivedAccompanyLyricInformationNoNeedUpdate();

                            // Flag 2 is set before checking 7 (bits 1|2|4). Whichever of base
                            // info, lyric or the third resource finishes last is the one that
                            // fires the success notice.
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
                            info = NewLyricParse.getInstance().parse(lyricFile.getAbsolutePath());

                            if (info != null && !info.isTextLyric()) {
                                List<NewLrcSentence> sentences = info.getSentences();
                                // A non-empty list is assumed here: an empty sentence list throws
                                // on get(-1), and the catch below treats that as a parse failure.
                                // For sentences spanning at least 5000 ms, the offset is moved
                                // back by 5000. For example, an offset of 7000 gives 2000.
                                if (sentences != null && sentences.get(sentences.size() - 1).getEndTime() - sentences.get(0).getStartTime() >= 5000) {
                                    offsetAdd = info.getOffset() - 5000;
                                }
                            }
                        } catch (Exception ex) {
                            offsetAdd = 0;
                            // The failure is reported only for login id 22455800. The finally
                            // block uses the same flag to avoid sending a second, error-less
                            // report for the same file.
                            exception = BaseUserConfig.ins().isLogin(22455800);
                            if (exception) {
                                report(ex, accompany, preLyricParams, md5, lyricFile.getAbsolutePath());
                            }
                        } finally {
                            // When parsing returns null with no exception, a step-1 report
                            // carrying file details is still sent. For the 22455800 login, a null
                            // info after an exception has already been reported with that
                            // exception.
                            if (info == null && !exception) {
                                report(null, accompany, preLyricParams, md5, lyricFile.getAbsolutePath());
                            }
                        }
                    } else {
                        if(BaseUserConfig.ins().isLogin(22455800)){
                            report(null, accompany, preLyricParams, md5, lyricFile != null? lyricFile.getAbsolutePath(): null);
                        }
                    }

                    // Negative offsets are clamped to 0. For example, an offset of 3000 gives 3000
                    // − 5000 = −2000, which becomes 0.
                    if (offsetAdd < 0) {
                        offsetAdd = 0;
                    }
                    SongsMoodRecordDataTransform.DataTransformHolder holder = mModel.provideInitialData();
                    final SongsMoodRecordLyricParams params = new SongsMoodRecordLyricParams(md5, info, offsetAdd,
                            holder != null? holder.partInfo: null);
                    params.setDefaultSelectPartIndex();
                    params.useDefaultSelectPartIndex();

                    final NewLyricInfo lyricInfo;
                    final List<NewLrcSentence> allSentences = info == null ? null : info.getSentences();
                    final boolean isPart;
                    final boolean partIsNotExistWhenPartMode;

                    // In part mode, the selected part is used only if the server gave a scenario
                    // id and the part times exist. Otherwise the whole song's lyric is shown, and
                    // a toast explains that the part is missing.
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
                                // Record mode 1 means part recording and 0 means the full song. It
                                // follows isPart, which is decided on the background thread.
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
                            mRecordEngineSubscription = ((SongsMoodRecordContract.IModel)mModel).subscribeRecordEngine(mRecordEngineSubscriber);
                            ((SongsMoodRecordContract.IView)mView).onReceivedAccompanyLyricInformation(lyricInfo, params.getSelectPartStartIndex(), params.getSelectPartEndIndex(), BaseUserConfig.ins().getUserPortrait(), isImport, hasFlag(1024));


                            // Flag 1024 gates the partial-lyric instruction. It appears only when
                            // the lyric spans at least 5000 ms. Any pending dismiss is cancelled
                            // first so the 3 s timer restarts.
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

}
