/*
 * Runs a script-based talk recording screen as the presenter between its view and model. It loads
 * the script from the launch data or by request, downloads the script's lyric resources, and can
 * open a camera preview after an MV config check and a camera permission grant. It then drives the
 * audio or video recording engine and passes the finished take to the mood edit page. All state is
 * held in the bitmask mFlags and in two timestamps that every engine callback compares against, so
 * results from a released or restarted engine are ignored.
 */
package com.pelnoren.chunk.controller.activity.mood.record.talk;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.analysis.Party3020Logger;
import com.pelnoren.chunk.analysis.ReportSingManager;
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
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
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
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
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;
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

/**
 * Lifecycle hooks, headset changes and audio-focus loss all cancel an engine start or countdown
 * the same way: zero currentRecordTimestamp, clear the flag, release the record module and show
 * the unexpected-stop dialog. A running recording is instead stopped through mModel.recordStop
 * with a reason code, which onRecordStopped later turns into a reset, a re-record or the jump to
 * the edit page.
 */
final class TalkMoodRecordPresenter extends TalkMoodRecordContract.IPresenter{

    /**
     * Each constant is a distinct single bit, so any combination fits in the int mFlags. Only
     * hasFlag, addFlag and removeFlag read or write that field.
     */
    private final int FLAG_ENGINE_INITIALING = 0x01; //引擎初始化中
    private final int FLAG_RECORDING = 0x01 << 1; //音频录制中
    private final int FLAG_RECORD_FINISHED = 0x01 << 2; //录制完成
    private final int FLAG_IS_EXECUTING_NEXT_STEP = 0x01 << 3; //录制完成，正在执行下一步
    private final int FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START = 0x01 << 4; //录制完成去编辑页面，但暂停中
    private final int FLAG_VIEW_STOPPED = 0x01 << 5; //Activity 或 Fragment 处于停止状态
    private final int FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING = 0x01 << 6; //普通录音倒计时中
    private final int FLAG_EXAMPLE_AUDIO_PAUSED_BY_USER = 0x01 << 7; //用户暂停了试听示例
    private final int FLAG_HAS_REQUEST_MOOD_MUSICS = 0x01 << 8; //已拉取接音乐数据
    private final int FLAG_IS_SELECTING_MUSIC = 0x01 << 9; //正在选择音乐
    private final int FLAG_DOWNLOADING_RESOURCES = 0x01 << 10; //正在下载音乐资源
    private final int FLAG_VIDEO_RECORD_OPENING = 0x01 << 11; //视频录制引擎创建初始化中
    private final int FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START = 0x01 << 12; //自动恢复视频显示
    private final int FLAG_USE_BACKGROUND_CAMERA = 0x01 << 13; //正在使用后置摄像头
    private final int FLAG_SCRIPT_RESOURCE_LOADED = 0x01 << 14; //模板资源加载完成
    private final int FLAG_CAN_USE_FACE_TRACK = 0x01 << 15; //可以使用人脸追踪
    private final int FLAG_CAN_VIDEO_INIT_RE_RECORD = 0x01 << 16; //视频录制需要在引擎初始化之后做的处理，重新录制
    /**
     * Request code used both when launching MoodEditActivity and when matching its result in
     * handleActivityResult.
     */
    private static final int REQUEST_CODE_OPEN_EDIT = 1;

    /**
     * Set in init from the launch holder and consumed, then nulled, by the first successful video
     * engine init. While it is set, requestCameraPermission first downloads its preassembling
     * effect. closeVideoRecord drops it so a later manual reopen starts without the same-style
     * effect.
     */
    private VideoSameStyleEntity mVideoSameStyle;
    /**
     * Created on the first successful video engine init from the engine's defaults. It is
     * refreshed from the console whenever video is closed or paused, and reapplied on every later
     * init, so beauty, filter and effect choices survive closing and reopening the camera.
     */
    private VideoFaceBeautyParamMemoryCache mFaceBeautyParamsCache;
    /**
     * Set only in onRecordEngineInitSucceed and cleared in onRecordStopped. While it is null,
     * headset changes skip the loopback update and controlVolume does nothing.
     */
    private MoodRecordAudioConsole recordingAudioConsole; //语音录制框架控制台
    /**
     * Non-null only between a successful video engine init and the next closeVideoRecord or
     * pauseVideoRecord. Every filter, sticker, beauty and camera action reads it into a local and
     * null-checks it first.
     */
    private MoodRecordVideoConsole recordVideoConsole; //视频录制框架控制台
    private int mFlags; //当前状态标志组合
    /**
     * Reset to -1 on every edit-page result and filled from the "noise_id" extra only when the
     * edit page asks for a re-record. It is then passed into the next MoodMaterials.
     */
    private int deNoiseId = -1; //使用的消噪参数id
    private Subscription mScriptRequestSubscription; //请求模板信息订阅
    private Subscription mScriptCollectRequestSubscription; //请求收藏模板信息订阅
    private Subscription mRecordEngineSubscription; //录制引擎订阅
    private Subscription mBackgroundMusicRequestSubscription; //请求背景音乐订阅
    private Subscription mFilterChangedSubscription; //滤镜改变订阅
    private Subscription mPreassemblingEffectChangedSubscription; //预览特效改变订阅
    private Subscription mFaceBeautySwitchSubscription; //美颜开关变化订阅
    /**
     * Holds the stop parameters of a finished take while the view is stopped. It is paired with
     * FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START, and onIViewRestarted consumes both to open the edit
     * page.
     */
    private OthersMoodRecordStopParams restartJumpParams; //Activity 或 Fragment 重新恢复时录制结束参数
    /**
     * Stop parameters of the previous take. It is set when the edit page opens and when a
     * re-record (reason 6) stops a take. onRecordEngineInitSucceed reads it once and clears it, so
     * the next take reuses that take's pitch and reverberation and is reported as a re-record.
     */
    private OthersMoodRecordStopParams preRecordStopParams; //预录制结束参数
    /**
     * Token for the current recording task. It is set to System.currentTimeMillis() when a music
     * download or engine init starts, and zero means no task. Every record callback compares its
     * timestamp to this value, so zeroing it silently cancels all pending callbacks of the old
     * task.
     */
    private long currentRecordTimestamp; //当前录制任务中的录制时间戳
    /**
     * Same token scheme for the video engine. It is stamped in requestCameraPermission and zeroed
     * by closeVideoRecord and pauseVideoRecord, so late camera callbacks from a released engine
     * are dropped.
     */
    private long currentVideoInitialTimestamp; //当前录制任务中的视频录制初始化时间戳
    /**
     * Milliseconds recorded, excluding skipped accompaniment, taken from
     * onRecordProgressWithoutSkipTimeUpdated for the current task only. stopRecord compares it
     * with 5000 for the too-short check, and the behaviour logs divide it by 1000 to get whole
     * seconds.
     */
    private long mRecordedDuration; //已录制的时长
    /**
     * Non-null exactly while a headset hint is shown with its 3 second dismiss task pending.
     * showHeadsetHint uses this to avoid stacking hints.
     */
    private Runnable mDismissHeadsetHintRunnable; //关闭使用耳机提示的延迟任务
    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator = new MoodResourcesFileGenerator(); //文件生成工具
    /**
     * Cleared at each engine init, so showSystemVolumeTooLowToast shows its toast at most once per
     * take.
     */
    private boolean isShowSystemVolumeTooLowToast; //已显示系统音量小的提示
    /**
     * Built lazily by branchEvent as the user id plus "_" plus the server time. The same value is
     * then reused for every branch event of this presenter and passed on to the edit page.
     */
    private String branchRootId; // branch service 需要的rootId

    /**
     * Kept as a single final instance so it can be cancelled by identity before being posted
     * again. This keeps only one low-volume dismiss task pending at a time.
     */
    private final Runnable mDismissLowVolumeHintRunnable = () -> mView.onReceivedDismissLowVolumeHintInstructions(true); //关闭低音量提示延迟任务

    TalkMoodRecordPresenter() {
        super();
    }

    @Override
    protected void onIViewReceivedIntentBeforeSuper(Intent intent, boolean isRestart, Bundle savedInstanceState) {
        // Runs before the base class handles the intent, so the transformed launch data is already
        // in the model when onIViewCreatedAndConditionCheckSucceed reads it through
        // provideInitialData.
        mModel.saveInitialData(TalkMoodRecordDataTransform.provideDataTransform());
        MoodFacebookLogManager facebookLogManager = MoodFacebookLogManager.currentNullableInstance();
        if (facebookLogManager != null) {
            facebookLogManager.logFacebookEventRecord(mView.onProvideViewInstance(),0,false);
        }
        BehaviorManager.ins().prepareMoodRecord(0);
    }

    @Override
    protected void onIViewCreatedAndConditionCheckSucceed() {
        // There are three start paths. A complete script in the holder is used directly, a
        // positive scriptId without a full script triggers a network request whose answer reaches
        // mScriptRequestSubscriber, and anything else closes the screen. The subscription is taken
        // before init or the request so the result callbacks have a receiver.
        TalkMoodRecordDataTransform.DataTransformHolder holder = mModel.provideInitialData();
        if(holder != null && holder.script != null && holder.script.isFullVersion()){
            mScriptRequestSubscription = mModel.subscribeScriptRequest(mScriptRequestSubscriber);
            //已获得完整模板信息
            init(holder.script);
        }else if(holder != null && holder.scriptId > 0){
            mScriptRequestSubscription = mModel.subscribeScriptRequest(mScriptRequestSubscriber);
            //请求模板信息
            mModel.requestScriptDetail(mView.onProvideViewInstance(),holder.scriptId);
        }else{
            //无法获得模板信息
            mView.onReceivedFinishInstructions();
        }
        //branch 数据埋点
        branchEvent();
    }

    @Override
    protected void onIViewRestarted() {
        // FLAG_VIEW_STOPPED is cleared first so the calls below behave as in the foreground. A
        // jump to the edit page deferred while the view was stopped takes priority over everything
        // else.
        removeFlag(FLAG_VIEW_STOPPED);
        if(hasFlag(FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START)){
            removeFlag(FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START);
            OthersMoodRecordStopParams stopParams = restartJumpParams;
            restartJumpParams = null;
            if(stopParams != null){
                jump2MoodEditPage(stopParams);
            }
        }else{
            boolean hasResumeVideo = false;
            // Video closed by onIViewStopped is reopened here, unless the take has finished; in
            // that case the flag is kept so handleActivityResult reopens video when the edit page
            // returns.
            if(hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START)){
                // When a re-record is waiting for the video engine, hasResumeVideo stays true so
                // the demonstration audio does not start just before recording begins.
                hasResumeVideo = hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
                if(!hasFlag(FLAG_RECORD_FINISHED)){
                    removeFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START);
                    openVideoRecord(true);
                }
            }else{
                // An audio-only re-record that was requested but still pending is started now.
                if(hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD)){
                    removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
                    hasResumeVideo = true;
                    startRecord(true, false);
                }
            }
            // The demonstration audio resumes only when no re-record is about to start and the
            // user has not paused it through pauseOrResumeExampleAudio.
            if(!hasResumeVideo && !hasFlag(FLAG_EXAMPLE_AUDIO_PAUSED_BY_USER) && !hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD)){
                MoodScriptDetailEntity script = mModel.provideScript();
                if(script != null && script.hasDemonstrateAudio()){
                    resumePreviewAudioPlay(script.getDemonstrateAudioUrl());
                }
            }
        }
    }

    @Override
    protected void onIViewStarted() {
        super.onIViewStarted();

       // The result of the cache-clearing screen carries "key_1", the face-track choice that
       // showDiskFullHint put into the launch intent, so the MV config check is run again with the
       // same choice. A result with no data does nothing.
       mcleanCacheActivityLauncher = ((FragmentActivity)mView.onProvideViewInstance()).registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult o) {
                        Intent data = o.getData();
                        if(data != null){
                            boolean tryUseFaceTrack = data.getBooleanExtra("key_1",false);
                            checkMvConfig(tryUseFaceTrack);
                        }
                    }
                }
        );
    }
    // 下面是用来branch数据采集，分析的一些方法
    private void branchEvent() {
        String userId = BaseUserConfig.ins().getUserId();
        if(TextUtils.isEmpty(branchRootId)){
            branchRootId = userId+ "_" + TimeFormat.getServerTimeByLocal();
        }
        String is_video = "audio";
        if(hasFlag(FLAG_VIDEO_RECORD_OPENING)){
            is_video = "video";
        }
        BranchAnalysis branchAnalysis = new BranchAnalysis();
        branchAnalysis.eventFeedCustom(mView.onProvideViewInstance(), branchRootId,userId, "enterPreparePage", "speak","", is_video);
    }

    @Override
    protected void onIViewStopped() {
        // The stopped flag is set before anything else so resetRecordStatus below does not restart
        // the demonstration audio. A running take is stopped with reason 1 unless tuning is
        // enabled. A countdown is cancelled and reset. Otherwise only the preview audio is paused.
        addFlag(FLAG_VIEW_STOPPED);
        if(hasFlag(FLAG_RECORDING)){
            if(!TuneParametersModule.hasTuneEnable()){
                mModel.recordStop(1, false);
            }
        }else if(hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)){
            //停止倒计时
            currentRecordTimestamp = 0L;
            removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
            mModel.releaseRecordModule();
            resetRecordStatus(false);
            mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
            boolean isRecoverWhileVideo = hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START);
            showExceptRecordStopDialog(isRecoverWhileVideo);
        }else{
            pausePreviewAudioPlay();
        }
        // The open camera is released and marked so onIViewRestarted or handleActivityResult
        // reopens it with face tracking. This is skipped while tuning is enabled.
        if(hasFlag(FLAG_VIDEO_RECORD_OPENING) && !TuneParametersModule.hasTuneEnable()){
            addFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START);
            pauseVideoRecord();
        }
    }

    @Override
    protected void onIViewDestroyed() {
        super.onIViewDestroyed();

        // Each subscription field is cleared before its unsubscribe call, so nothing can reach a
        // released subscription through the field.
        Subscription recordSub = mRecordEngineSubscription;
        mRecordEngineSubscription = null;
        if(recordSub != null) recordSub.unsubscribe();
        Subscription backgroundMusicRequestSub = mBackgroundMusicRequestSubscription;
        mBackgroundMusicRequestSubscription = null;
        if(backgroundMusicRequestSub != null) backgroundMusicRequestSub.unsubscribe();
        Subscription scriptSub = mScriptRequestSubscription;
        mScriptRequestSubscription = null;
        if(scriptSub != null)  scriptSub.unsubscribe();
        Subscription collectSub = mScriptCollectRequestSubscription;
        mScriptCollectRequestSubscription = null;
        if(collectSub != null) collectSub.unsubscribe();
        Subscription filterSub = mFilterChangedSubscription;
        mFilterChangedSubscription = null;
        if(filterSub != null) filterSub.unsubscribe();
        Subscription faceBeautySwitchSub = mFaceBeautySwitchSubscription;
        mFaceBeautySwitchSubscription = null;
        if(faceBeautySwitchSub != null) faceBeautySwitchSub.unsubscribe();

        //异步清理残留文件
        new BackgroundFileCleaner().clean(new File[]{
                mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile(),
                mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(),
                mMoodResourcesFileGenerator.generateMoodCoverResourceFile()
        },false, true);

        // Pending download messages are dropped and the download callback released, so no progress
        // or success message can act on a destroyed screen.
        clearLoadingHandler();
        downloadCallBack=null;

    }

    @Override
    protected boolean doAccompanyLibraryCheck() {
        return false;
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);

        // resultCode 2 and 3 leave this screen. Code 2 turns the returned intent into a home-page
        // intent, so data must be non-null for it. Any other result applies only if a take had
        // finished. Code 123 requests a re-record, and every other code discards the take and
        // resets.
        boolean needRestartVideoRecord = false;
        if(REQUEST_CODE_OPEN_EDIT == requestCode){
            removeFlag(FLAG_IS_EXECUTING_NEXT_STEP);
            deNoiseId = -1;
            if(resultCode == 2 || resultCode == 3){
                //录制完成点击退出按钮/点击上一步退出
                mView.onReceivedCloseAnimationConfig(false);
                stopPreviewMediaPlayer();
                if(resultCode == 2){
                    data.setClass(mView.onProvideViewInstance(), PelnoRenActivity.class);
                    HomeRedirection.updateHomeIntent(data,30003);
                    mView.onReceivedOpenActivityInstructions(data,true);
                }else{
                    mView.onReceivedFinishInstructions();
                }
            }else if(hasFlag(FLAG_RECORD_FINISHED)){
                removeFlag(FLAG_RECORD_FINISHED);
                if(resultCode == 123){
                    //编辑结果要求重新录制
                    if(data != null){
                        deNoiseId = data.getIntExtra("noise_id", -1);
                    }
                    // If video was paused while the edit page was open, the re-record cannot start
                    // until the camera is back. FLAG_CAN_VIDEO_INIT_RE_RECORD makes
                    // onVideoRecordEngineOpenVideoSourceSucceed call startRecord once the camera
                    // source opens.
                    if(!hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START)){
                        //非视频录制重录
                        startRecord(true, false);
                    }else {
                        addFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
                        needRestartVideoRecord = true;
                    }
                }else {
                    // A discarded take must not pass its pitch and reverberation to the next fresh
                    // recording, so the saved stop parameters are dropped.
                    preRecordStopParams = null;
                    resetRecordStatus(true);
                    needRestartVideoRecord = true;
                }
            }
        }
        // Video is reopened only if it was open before the edit page was shown, which is when
        // onIViewStopped set the auto-resume flag.
        if(needRestartVideoRecord && hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START)){
            removeFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START);
            openVideoRecord(true);
        }
    }


    @Override
    public void handleBackPressed() {
        // A confirm dialog is shown only while the engine is starting, counting down or recording,
        // and its text depends on whether a camera preview is open. In any other state back leaves
        // at once.
        int showTextRes = -1;
        boolean isShowAlert = true;
        if(hasFlag(FLAG_ENGINE_INITIALING) || hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING) || hasFlag(FLAG_RECORDING)){
            if(hasFlag(FLAG_VIDEO_RECORD_OPENING)){
                showTextRes = R.string.mood_record_video_recording_quit_hint;
            }else{
                showTextRes = R.string.mood_record_audio_recording_quit_hint;
            }
            isShowAlert = true;
        }else{
            isShowAlert = false;
        }
        if(isShowAlert){
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable,200, showTextRes, R.string.confirm, R.string.cancel, new HintAction() {
                @Override
                public void onAction() {
                    // The confirm action cancels whichever phase is active, checking them in
                    // order. Zeroing currentRecordTimestamp makes any late engine or download
                    // callback for the cancelled task return early.
                    if(hasFlag(FLAG_DOWNLOADING_RESOURCES)){
                        removeFlag(FLAG_DOWNLOADING_RESOURCES);
                        currentRecordTimestamp = 0L;
                        mView.onReceivedResourceDownloadSucceed();
                        resetRecordStatus(true);
                    }else if(hasFlag(FLAG_ENGINE_INITIALING)){
                        currentRecordTimestamp = 0L;
                        removeFlag(FLAG_ENGINE_INITIALING);
                        mModel.releaseRecordModule();
                        resetRecordStatus(true);
                    }else if(hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)){
                        currentRecordTimestamp = 0L;
                        removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                        mModel.releaseRecordModule();
                        resetRecordStatus(true);
                        mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
                    }else if(hasFlag(FLAG_RECORDING)){
                        // Reason 5 reaches onRecordStopped, which resets the screen without the
                        // unexpected-stop dialog.
                        mModel.recordStop(5,false);
                    }

                    // The quit event reports whole seconds, for example a mRecordedDuration of
                    // 12345 ms is logged as 12.
                    if(mModel.provideInitialData() != null){
                        BehaviorManager.ins().quitMoodRecord(0, mRecordedDuration/1000L);
                    }

                }
            },null);
        }else{
            // Leaving during a music download also zeroes the task token so the download listener
            // ignores its remaining callbacks.
            if(hasFlag(FLAG_DOWNLOADING_RESOURCES)){
                removeFlag(FLAG_DOWNLOADING_RESOURCES);
                currentRecordTimestamp = 0L;
            }
            stopPreviewMediaPlayer();
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    protected void onHeadsetConnectStatusChanged(boolean ignoreWiredHint, boolean wiredUsing, boolean bluetoothUsing, boolean wiredConnected, boolean bluetoothConnected, boolean wiredHintEnabled, boolean bluetoothHintEnabled, boolean useConnectedStatus) {
        // Loopback is switched on only for a wired headset in use while no Bluetooth headset is
        // connected, and only if the user has loopback turned on. This runs only while a recording
        // console exists.
        boolean supportLoopback = false;
        if(recordingAudioConsole != null){
            MoodRecordAudioConsole.HeadsetModule headset = recordingAudioConsole.headset();
            headset.setHeadsetConnectStatus(wiredUsing || bluetoothUsing);
            headset.switchLoopback(wiredUsing && (!bluetoothConnected) && readUserOperateLoopbackOn(), false);
            supportLoopback = headset.isSupportLoopback();
        }
        AbsMoodRecordPresenter.HeadsetStatusEntity entity = getHeadsetStatus();
        mView.onReceivedHeadsetStatusChanged(wiredUsing, bluetoothUsing, wiredConnected, bluetoothConnected, supportLoopback, entity.drawableRes, entity.stringRes);
        // With no headset in use, an engine start or countdown is cancelled with the
        // unexpected-stop dialog, a running take is stopped with reason 7, and an idle screen
        // shows the headset hint.
        if(!wiredUsing && !bluetoothUsing){
            if(hasFlag(FLAG_ENGINE_INITIALING)){
                //耳机断开，停止录制
                currentRecordTimestamp = 0L;
                removeFlag(FLAG_ENGINE_INITIALING);
                mModel.releaseRecordModule();
                boolean isRecoverWhileVideo = hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START);
                showExceptRecordStopDialog(isRecoverWhileVideo);
                resetRecordStatus(false);
            }else if(hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)){
                //停止倒计时
                currentRecordTimestamp = 0L;
                removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                mModel.releaseRecordModule();
                boolean isRecoverWhileVideo = hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START);
                showExceptRecordStopDialog(isRecoverWhileVideo);
                resetRecordStatus(false);
                mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
            }else if(hasFlag(FLAG_RECORDING)){
                mModel.recordStop(7, false);
            }else{
                //使用耳机提示
                removeHeadsetHintDelayTask(false);
                showHeadsetHint();
            }
        }else{
            // The hint is shown by default. With useConnectedStatus it is hidden only when
            // Bluetooth is connected and wired is not. Otherwise Bluetooth use follows
            // bluetoothHintEnabled, and wired use hides it when the wired hint is ignored or
            // disabled.
            boolean mustShowHeadset = true;
            if(useConnectedStatus){
                mustShowHeadset = !(bluetoothConnected && !wiredConnected);
            }else{
                if(bluetoothUsing){
                    mustShowHeadset = bluetoothHintEnabled;
                }else if(wiredUsing){
                    if(ignoreWiredHint || !wiredHintEnabled){
                        mustShowHeadset = false;
                    }
                }
            }
            if(mustShowHeadset){
                // Any pending dismiss is dropped without running it, so the new hint gets a fresh
                // 3 second timer.
                removeHeadsetHintDelayTask(false);
                mView.onReceivedShowHeadsetHint();
                mDismissHeadsetHintRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The field is cleared only if it still points at this runnable, so an
                        // older dismiss cannot wipe the reference to a newer hint.
                        if(mDismissHeadsetHintRunnable == this){
                            mDismissHeadsetHintRunnable = null;
                        }
                        mView.onReceivedDismissHeadsetHint();
                    }
                };
                mModel.requestRunDelayedTask(mDismissHeadsetHintRunnable, 3L * 1000L);
            }
        }
    }

    @Override
    protected void onAudioFocusLost() {
        // Losing audio focus cancels the engine start or countdown the same way a headset
        // disconnect does. A running take is stopped with reason 8, which onRecordStopped answers
        // with the unexpected-stop dialog and a reset.
        if(hasFlag(FLAG_ENGINE_INITIALING)){
            //停止录制
            currentRecordTimestamp = 0L;
            removeFlag(FLAG_ENGINE_INITIALING);
            mModel.releaseRecordModule();
            boolean isRecoverWhileVideo = hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START);
            showExceptRecordStopDialog(isRecoverWhileVideo);
        }else if(hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)){
            //停止倒计时
            currentRecordTimestamp = 0L;
            removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
            mModel.releaseRecordModule();
            boolean isRecoverWhileVideo = hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START);
            showExceptRecordStopDialog(isRecoverWhileVideo);
            resetRecordStatus(false);
            mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
        }else if(hasFlag(FLAG_RECORDING)){
            mModel.recordStop(8, false);
        }
    }

    @Override
    public void retryInit() {
        // Repeats the start path: it uses the holder's script if complete, requests it again
        // otherwise, and finishes if neither exists.
        onIViewCreatedAndConditionCheckSucceed();
    }

    @Override
    public void pauseOrResumeExampleAudio() {
        // Expects a loaded script. The user-pause flag set here is also checked by
        // onIViewRestarted, resetRecordStatus and the music dialog dismissal, so none of them
        // resumes audio the user paused.
        MoodScriptDetailEntity script = mModel.provideScript();
        if(script.hasDemonstrateAudio()){
            if(hasFlag(FLAG_EXAMPLE_AUDIO_PAUSED_BY_USER)){
                removeFlag(FLAG_EXAMPLE_AUDIO_PAUSED_BY_USER);
                resumePreviewAudioPlay(script.getDemonstrateAudioUrl());
            }else{
                addFlag(FLAG_EXAMPLE_AUDIO_PAUSED_BY_USER);
                pausePreviewAudioPlay();
            }
        }
    }

    @Override
    public void selectBackgroundMusic() {
        // Music can be chosen only after the script resources have loaded, and only while no
        // start, recording, finished take, open dialog or music download is in progress.
        if(!hasFlag(FLAG_SCRIPT_RESOURCE_LOADED) || hasFlag(FLAG_ENGINE_INITIALING) || hasFlag(FLAG_RECORDING)|| hasFlag(FLAG_IS_SELECTING_MUSIC) || hasFlag(FLAG_RECORD_FINISHED)
           || hasFlag(FLAG_DOWNLOADING_RESOURCES)){
            return;
        }
        pausePreviewAudioPlay();
        addFlag(FLAG_IS_SELECTING_MUSIC);
        mView.onReceivedOpenMusicSelect(new MoodRecordMusicComponentDialog.MoodRecordMusicListener() {
            @Override
            public void onMoodMusicSelectDialogViewCreated() {
                List<MoodMusicCategoryEntity> categories = mModel.provideMusics();
                // Categories are requested only on the first open with nothing cached.
                // onRequestMusicCategoriesSucceed delivers them while FLAG_IS_SELECTING_MUSIC is
                // still set. After a failed request the cached list is null and is passed to the
                // view as is.
                if(categories == null && !hasFlag(FLAG_HAS_REQUEST_MOOD_MUSICS)){
                    mModel.requestMusicCategories(mView.onProvideViewInstance(), mMoodResourcesFileGenerator);
                }else{
                    MoodMusicEntity music = mModel.provideSelectedMusic();
                    mView.onReceivedMusicCategories(categories, music);
                    if(music != null){
                        resumePreviewAudioPlay(music.getUrl());
                    }
                }
            }

            @Override
            public void onMoodMusicClicked(MoodMusicEntity music) {
                // A null selection clears the chosen music, so startRecord later takes the path
                // that needs no download.
                mModel.saveSelectedMusic(music);
                mView.onReceivedSelectedMusicChanged(music == null ? null : music.getName());
                pausePreviewAudioPlay();
                if(music != null){
                    resumePreviewAudioPlay(music.getUrl());
                }
            }

            @Override
            public void onMoodMusicNoneDataCategorySelected(int selectPosition, MoodMusicCategoryEntity category) {
                //请求音乐列表
                mModel.requestMusicCategoryMusics(mView.onProvideViewInstance(), category, selectPosition, mMoodResourcesFileGenerator);
            }

            @Override
            public void onMoodMusicCategoryLoadMoreTrigger(int selectPosition, MoodMusicCategoryEntity category) {
                //请求更多音乐列表
                mModel.requestMusicCategoryMoreMusics(mView.onProvideViewInstance(), category, selectPosition, mMoodResourcesFileGenerator);
            }

            @Override
            public void onMoodMusicFailedPageClicked() {
                //请求音乐分类
                mModel.requestMusicCategories(mView.onProvideViewInstance(), mMoodResourcesFileGenerator);
            }

            @Override
            public void onMoodMusicSelectDialogDismissed() {
                // Closing the dialog stops the music preview and returns to the demonstration
                // audio unless the user had paused it.
                removeFlag(FLAG_IS_SELECTING_MUSIC);
                pausePreviewAudioPlay();
                if(!hasFlag(FLAG_EXAMPLE_AUDIO_PAUSED_BY_USER)){
                    MoodScriptDetailEntity script = mModel.provideScript();
                    if(script.hasDemonstrateAudio()){
                        resumePreviewAudioPlay(script.getDemonstrateAudioUrl());
                    }
                }
            }
        });
    }


    @Override
    public void changedCollectStatus() {
        // Status 1 sends a collect request and any other status sends an uncollect request. The
        // success handlers then store 2 after collecting and 1 after uncollecting.
        MoodScriptDetailEntity script = mModel.provideScript();
        if(script != null){
            if(mModel.provideCollectStatus() == 1){
                mModel.requestCollectScript(mView.onProvideViewInstance(), script.getId());
            }else{
                mModel.requestUncollectScript(mView.onProvideViewInstance(), script.getId());
            }
        }
    }

    @Override
    public void showHeadsetHint() {
        // Does nothing while a hint is already pending, so repeated calls do not stack dismiss
        // timers.
        if(mDismissHeadsetHintRunnable != null){
            return;
        }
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
        mModel.requestRunDelayedTask(mDismissHeadsetHintRunnable, 3L * 1000L);
    }

    @Override
    public void dismissHeadsetHint() {
        removeHeadsetHintDelayTask(true);
    }

    //取消耳机提示的延迟任务，runDismiss 为 true 时立即执行关闭提示
    private void removeHeadsetHintDelayTask(boolean runDismiss) {
        Runnable dismissRunnable = mDismissHeadsetHintRunnable;
        if(dismissRunnable != null){
            mModel.requestCancelDelayedTask(dismissRunnable);
            if(runDismiss){
                dismissRunnable.run();
            }else{
                mDismissHeadsetHintRunnable = null;
            }
        }
    }

    @Override
    public void pauseOrResumeRecord(int countDownWhileCameraBack) {

    }

    @Override
    public void pauseRecord(boolean isClickPauseBtn) {
        // Only a pause triggered by the button is logged.
        if (isClickPauseBtn){
            BehaviorManager.ins().singleEvent("feedPause");
        }
    }

    @Override
    public void resumeRecord(int countDownWhileCameraBack) {

    }

    @Override
    public void stopRecord(boolean shouldSave) {
        // Ignored while the engine starts or after a take has finished. A stop during the
        // countdown, or a stop without saving at 5000 ms or less, only shows the too-short toast.
        // For example 4200 ms with shouldSave false keeps recording, while shouldSave true sends
        // reason 6, which onRecordStopped treats as a re-record.
        if(!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORD_FINISHED)){
            if(hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING) || (hasFlag(FLAG_RECORDING) && !shouldSave && mRecordedDuration <= 5L * 1000L)){
                mView.onReceivedToastNotify(R.string.mood_record_too_short_hint);
            }else if(hasFlag(FLAG_RECORDING)){
                // shouldSave false sends reason 0, which falls to the default branch of
                // onRecordStopped and opens the edit page.
                mModel.recordStop(shouldSave ? 6 : 0,!shouldSave);
                mModel.requestCancelDelayedTask(mDismissLowVolumeHintRunnable);
                mView.onReceivedDismissLowVolumeHintInstructions(false);
            }
        }
    }

    /**
     * Created lazily by createLoadingDialog and reused across retries. It is set to null only when
     * the user closes it.
     */
    private DesignV100LoadingBox1Dialog loadingBox1Dialog;

    /**
     * Receives download progress, success and failure as messages. It is cleared after a
     * successful download or on destroy so the next check builds a fresh one.
     */
    private MoodDownLoadingHandler loadingHandler;
    /**
     * Built once per check cycle and reused by retries. It is cleared after a successful download
     * and on destroy.
     */
    private MoodMvDownManager.OnDownloadCallBack downloadCallBack;
    /**
     * Registered in onIViewStarted. It is set to null when the user cancels the disk-full dialog,
     * after which a later disk-full clear would open the cache screen without a result callback.
     */
    private ActivityResultLauncher<Intent> mcleanCacheActivityLauncher = null;

    /**
     * 打开视频录制页面
     */
    @Override
    public void openVideoRecord(boolean tryUseFaceTrack) {
        // The MV config check starts only when no start, recording, finished take or music
        // download is in progress. The camera itself opens later, from requestCameraPermission.
        if(!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED) && !hasFlag(FLAG_DOWNLOADING_RESOURCES)){
            //开始检测Mv配置和资源下载
            checkMvConfig(tryUseFaceTrack);
        }
    }

    //创建等待下载的弹窗
    private void createLoadingDialog(boolean tryUseFaceTrack){

        // Nothing is shown for a finishing activity, so callbacks arriving during finish cannot
        // attach a dialog.
        FragmentActivity activity = (FragmentActivity)mView.onProvideViewInstance();
        if(activity.isFinishing()){
            return;
        }

        if (loadingBox1Dialog == null){
            loadingBox1Dialog = new DesignV100LoadingBox1Dialog();
            //这里的进度是模拟的
            loadingBox1Dialog.setDependentActivity(activity);
            loadingBox1Dialog.setProgressIsReal(false);

            // Closing the dialog abandons the whole screen. Retry runs the check again with the
            // same face-track choice.
            loadingBox1Dialog.setCallBack(new DesignV100LoadingBox1Dialog.OnLoadingCallBack() {
                @Override
                public void onCloseClick(DesignV100LoadingBox1Dialog dialog) {
                    dialog.dismiss();
                    loadingBox1Dialog = null;
                    mView.onReceivedFinishInstructions();
                }

                @Override
                public void onRetryClick() {
                    checkMvConfig(tryUseFaceTrack);

                }
            });
        }
        // A dialog already on screen is not shown twice when a retry calls this again.
        if (!loadingBox1Dialog.isShowing()){
            DialogHint.make(loadingBox1Dialog).show();
        }
    }


    //设置弹窗下载中的进度
    private void setDialogProgress(float progress){
        // Sets the absolute progress value, while addDialogProgress adds to it. Both are silent
        // when no dialog exists.
        if (loadingBox1Dialog !=null){
            loadingBox1Dialog.setProgress(progress);
        }
    }

    //增加进度值
    private void addDialogProgress(float value){
        if (loadingBox1Dialog !=null){
            loadingBox1Dialog.addProgress(value);
        }
    }

    //关闭弹窗
    private void dismissLoadingDialog(boolean isSuccess){
        // On success 100 is added to push the bar to full before dismissing. The field is not
        // cleared, so the next check reuses the same dialog instance.
        if (loadingBox1Dialog !=null){
            if (isSuccess){
                loadingBox1Dialog.addProgress(100f);
            }
            loadingBox1Dialog.dismiss();
        }
    }

    //更改弹窗样式为失败
    private void showLoadingFail(){
        // Switches the existing dialog to its failure state, which offers retry and close through
        // the callback set in createLoadingDialog.
        if (loadingBox1Dialog != null){
            loadingBox1Dialog.showFailStyle();
        }
    }

    //创建异步loading的助手
    private void createLoadingHandler(){
        if (loadingHandler == null){
            // Message what 1 carries a Float progress increment, 2 a Bundle with "key_1" as the
            // face-track choice and "key_2" as the downloaded MV file path, and 3 a failure.
            // Objects of the wrong type are ignored.
            loadingHandler = new MoodDownLoadingHandler() {
                @Override
                public void handleMessage(Message msg) {
                    Object obj = msg.obj;
                    switch (msg.what){
                        case 1://进度
                            if (obj instanceof Float){
                                addDialogProgress((Float)obj);
                            }
                            break;
                        case 2://成功
                            if (obj instanceof Bundle){
                                boolean useFaceTrack = ((Bundle) obj).getBoolean("key_1",false);
                                String mvFileUrl = ((Bundle) obj).getString("key_2");
                                // A success without a file path is treated as a failure. A real
                                // success goes on to the camera permission request with the
                                // downloaded file.
                                if (!TextUtils.isEmpty(mvFileUrl)){
                                    //下载成功
                                    dismissLoadingDialog(true);
                                    requestCameraPermission(useFaceTrack,new File(mvFileUrl));
                                    //清理一下数据
                                    clearLoadingHandler();
                                    downloadCallBack = null;
                                }else {
                                    showLoadingFail();
                                }
                            }
                            break;
                        case 3://下载失败
                            showLoadingFail();
                            break;
                    }
                }
            };
        }
    }


    //清理异步loading的消息
    private void clearLoadingHandler(){
        // Passing null removes every pending callback and message, so nothing queued can act after
        // clearing.
        if (loadingHandler!=null){
            loadingHandler.removeCallbacksAndMessages(null);
            loadingHandler = null;
        }
    }


    private void showDiskFullHint(boolean tryUseFaceTrack) {
        // The dialog cannot be dismissed. Its positive action opens the cache-clearing screen with
        // "key_1" carrying the face-track choice, which the launcher callback reads back to rerun
        // the check. Its negative action finishes the screen.
        FragmentActivity activity = (FragmentActivity) mView.onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        DialogHint.make(
                DialogConfig.Type.UnCancelable,
                4,
                activity,
                activity.getString(R.string.mv_disk_size_full_hint),
                R.string.singer_duel_download_resource_no_storage_space_clear,
                () -> {
                    //清理存储空间
                    Intent intent = new Intent(activity, CacheClearActivity.class);
                    intent.putExtra("is", "1");
                    intent.putExtra("key_1",tryUseFaceTrack);

                    // Without a registered launcher the cache screen is opened plainly, and no
                    // check runs again after it returns.
                    if (mcleanCacheActivityLauncher != null){
                        mcleanCacheActivityLauncher.launch(intent);
                    }else {
                        mView.onReceivedOpenActivityInstructions(intent, false);
                    }
                },
                R.string.cancel,
                () -> {
                    mcleanCacheActivityLauncher = null;
                    mView.onReceivedFinishInstructions();
                });
    }

    private void checkMvConfig(boolean tryUseFaceTrack) {
        // The check callback reports the config state: start creates the dialog and handler, full
        // disk asks for cleanup, an already valid config goes straight to the camera, and failure
        // shows the retry state.
        AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback downloadCheckCallback =
                new AbsOthersMoodRecordContract.IModel.MvConfigCheckCallback() {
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
                    public void onCheckSucceed(MvConfigResDataEntity mvRcConfig) {
                        dismissLoadingDialog(true);
                        requestCameraPermission(tryUseFaceTrack,mvRcConfig.getLocalFile());
                    }

                    @Override
                    public void onCheckFailed() {
                        createLoadingDialog(tryUseFaceTrack);
                        showLoadingFail();
                    }
                };


        // The download callback can fire off the main thread, so it only posts messages to
        // loadingHandler, which updates the dialog. A success recreates the handler if it was
        // cleared in the meantime.
        if (downloadCallBack == null){
            downloadCallBack = new MoodMvDownManager.OnDownloadCallBack() {
                @Override
                public void onSuccess(File filePath) {
                    if (loadingHandler == null){
                        createLoadingHandler();
                    }
                    if (loadingHandler!=null){
                        loadingHandler.sendLoadingSucceedMsg(tryUseFaceTrack, filePath.getAbsolutePath());
                    }
                }

                @Override
                public void onProgress(float progress) {
                    if (loadingHandler!=null){
                        loadingHandler.sendLoadingProgressMsg(progress);
                    }
                }

                @Override
                public void onFail() {
                    if (loadingHandler!=null){
                        loadingHandler.sendLoadingFailMsg();
                    }
                }
            };
        }
        // The model decides between an immediate success, a download reported through
        // downloadCallBack, and a failure, using the generated voice-config resource file.
        mModel.checkMvRes(mView.onProvideViewInstance(),mMoodResourcesFileGenerator.generateMoodVoiceConfigResourceFile(),downloadCheckCallback,downloadCallBack);
    }

    //开始检查权限

    private void requestCameraPermission(boolean tryUseFaceTrack,File mvFile){
        // Result 1 means granted here, as in the other permission callbacks. Any other result
        // shows the denial hint and leaves video closed.
        MVPFrameContract.PermissionRequestCallback cameraPermissionRequestCallback =
                new MVPFrameContract.PermissionRequestCallback() {
                    @Override
                    public void onRequestPermissionResult(int requestCode, String permission, int result) {
                        if(result == 1){
                            mView.onReceivedDisplayLoadingInstructions();

                            Runnable initRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    //初始化视频录制引擎
                                    currentVideoInitialTimestamp = System.currentTimeMillis();
                                    FragmentActivity activity = (FragmentActivity)mView.onProvideViewInstance();
                                    mModel.initVideoRecordModule(activity,currentVideoInitialTimestamp,720,900,hasFlag(FLAG_USE_BACKGROUND_CAMERA),tryUseFaceTrack,mvFile);
                                }
                            };
                            // With a same-style entry its preassembling effect is downloaded
                            // first. The engine init runs whether that download succeeds or fails,
                            // so the camera still opens without the effect.
                            if(mVideoSameStyle != null){
                                mModel.requestDownloadSameStylePreassemblingEffect(mView.onProvideViewInstance(), mMoodResourcesFileGenerator, mVideoSameStyle, new AbsOthersMoodRecordContract.IModel.SameStylePreassemblingEffectDownloadCallback() {
                                    @Override
                                    public void onDownloadSucceed(VideoSameStyleEntity sameStyle) {
                                        initRunnable.run();
                                    }

                                    @Override
                                    public void onDownloadFailed(VideoSameStyleEntity sameStyle) {
                                        initRunnable.run();
                                    }
                                });
                            }else{
                                initRunnable.run();
                            }
                        }else{
                            //拒绝操作，不可继续
                            showCameraPermissionDeniedHint();
                        }
                    }
                };
        requestCameraPermission(cameraPermissionRequestCallback);
    }

    /**
     * 关闭视频录制页面
     */
    @Override
    public void closeVideoRecord() {
        // Closing is refused during a start, a recording, a finished take or a music download,
        // since the take depends on the engine.
        if(hasFlag(FLAG_ENGINE_INITIALING) || hasFlag(FLAG_RECORDING) || hasFlag(FLAG_RECORD_FINISHED) || hasFlag(FLAG_DOWNLOADING_RESOURCES)){
            return;
        }

        mVideoSameStyle = null;

        // Beauty values and the active effect are copied into the cache before the console is
        // dropped, so the next video init can restore them.
        if(recordVideoConsole != null && mFaceBeautyParamsCache != null){
            MoodRecordVideoConsole.EffectModule effectModule = recordVideoConsole.effect();
            mFaceBeautyParamsCache.chin = effectModule.chin().current();
            mFaceBeautyParamsCache.eyeEnlarge = effectModule.eyeEnlarge().current();
            mFaceBeautyParamsCache.faceLift = effectModule.faceLift().current();
            mFaceBeautyParamsCache.whiten = effectModule.whiten().current();
            mFaceBeautyParamsCache.skinBuffing = effectModule.skinBuffing().current();
            mFaceBeautyParamsCache.preassemblingEffect = effectModule.provideUsingPreassemblingEffect();
        }
        recordVideoConsole = null;
        // Filter and face-beauty subscriptions belong to the released console and are dropped with
        // it.
        Subscription filterSub = mFilterChangedSubscription;
        mFilterChangedSubscription = null;
        if(filterSub != null) filterSub.unsubscribe();
        Subscription faceBeautySwitchSub = mFaceBeautySwitchSubscription;
        mFaceBeautySwitchSubscription = null;
        if(faceBeautySwitchSub != null) faceBeautySwitchSub.unsubscribe();
        mModel.releaseVideoRecordModule();
        removeFlag(FLAG_VIDEO_RECORD_OPENING);
        // Zeroing the init token drops any video callback still in flight for the released engine.
        // Unlike pauseVideoRecord, this also switches the view back to audio mode.
        currentVideoInitialTimestamp = 0L;
        mView.onReceivedChange2AudioMode();
    }

    /**
     * Releases the camera like closeVideoRecord but leaves the view in video mode and keeps
     * mVideoSameStyle. onIViewStopped uses it before marking video to reopen on the next start.
     */
    private void pauseVideoRecord() {
        if(recordVideoConsole != null){
            if(mFaceBeautyParamsCache != null){
                MoodRecordVideoConsole.EffectModule effectModule = recordVideoConsole.effect();
                mFaceBeautyParamsCache.chin = effectModule.chin().current();
                mFaceBeautyParamsCache.eyeEnlarge = effectModule.eyeEnlarge().current();
                mFaceBeautyParamsCache.faceLift = effectModule.faceLift().current();
                mFaceBeautyParamsCache.whiten = effectModule.whiten().current();
                mFaceBeautyParamsCache.skinBuffing = effectModule.skinBuffing().current();
                mFaceBeautyParamsCache.preassemblingEffect = effectModule.provideUsingPreassemblingEffect();
            }
        }
        recordVideoConsole = null;
        Subscription filterSub = mFilterChangedSubscription;
        mFilterChangedSubscription = null;
        if(filterSub != null) filterSub.unsubscribe();
        Subscription faceBeautySwitchSub = mFaceBeautySwitchSubscription;
        mFaceBeautySwitchSubscription = null;
        if(faceBeautySwitchSub != null) faceBeautySwitchSub.unsubscribe();
        mModel.releaseVideoRecordModule();
        removeFlag(FLAG_VIDEO_RECORD_OPENING);
        currentVideoInitialTimestamp = 0L;
    }

    @Override
    public void bindVideoView(MCVideoView videoView, long timestamp) {
        // A view is bound only when its timestamp matches the current video init, so a surface
        // created for an older engine is never attached to the new one.
        if(!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED)){
            if(timestamp == currentVideoInitialTimestamp){
                mModel.bindVideoView(videoView);
            }
        }
    }

    @Override
    public void switchCamera() {
        // The loading shown here is dismissed in onVideoRecordEngineOpenVideoSourceSucceed, which
        // also records the new camera side.
        if(!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED) && hasFlag(FLAG_VIDEO_RECORD_OPENING) && !hasFlag(FLAG_DOWNLOADING_RESOURCES)){
            MoodRecordVideoConsole console = recordVideoConsole;
            if(console != null){
                if(console.camera().canSwitchCamera()){
                    mView.onReceivedDisplayLoadingInstructions();
                    console.camera().switchCamera();
                }
            }
        }
    }

    @Override
    public void nextFilter() {
        if(!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED) && hasFlag(FLAG_VIDEO_RECORD_OPENING)){
            MoodRecordVideoConsole console = recordVideoConsole;
            if(console != null){
                MoodRecordVideoConsole.EffectModule effectModule = console.effect();
                MoodVideoFilterEntity[] filters = effectModule.provideSupportFilters();
                MoodVideoFilterEntity usingFilter = effectModule.provideUsingFilter();
                if(usingFilter != null && filters != null && filters.length > 0){
                    MoodVideoFilterEntity filter = null;
                    int currentIndex = -1;
                    for(int i = 0; i < filters.length; i++){
                        if(filters[i] == usingFilter){
                            currentIndex = i;
                            break;
                        }
                    }
                    // currentIndex at most length minus 2 guarantees that currentIndex plus 1 is
                    // still inside the array.
                    if(currentIndex >= 0 && currentIndex <= filters.length - 2){
                        filter = filters[currentIndex + 1];
                    }else{
                        filter = filters[0];
                    }
                    if(filter != null){
                        effectModule.changeFilter(filter);
                    }
                }
            }
        }
    }

    @Override
    public void preFilter() {
        if(!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED) && hasFlag(FLAG_VIDEO_RECORD_OPENING)){
            MoodRecordVideoConsole console = recordVideoConsole;
            if(console != null){
                MoodRecordVideoConsole.EffectModule effectModule = console.effect();
                MoodVideoFilterEntity[] filters = effectModule.provideSupportFilters();
                MoodVideoFilterEntity usingFilter = effectModule.provideUsingFilter();
                if(usingFilter != null && filters != null && filters.length > 0){
                    MoodVideoFilterEntity filter = null;
                    int currentIndex = -1;
                    for(int i = 0; i < filters.length; i++){
                        if(filters[i] == usingFilter){
                            currentIndex = i;
                            break;
                        }
                    }
                    if(currentIndex > 0){
                        filter = filters[currentIndex - 1];
                    }else{
                        filter = filters[filters.length - 1];
                    }
                    if(filter != null){
                        effectModule.changeFilter(filter);
                    }
                }
            }
        }
    }

    @Override
    public void openVideoFilterControl() {
        if(!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED) && hasFlag(FLAG_VIDEO_RECORD_OPENING) && !hasFlag(FLAG_DOWNLOADING_RESOURCES)){
            MoodRecordVideoConsole console = recordVideoConsole;
            if(console != null){
                // Face-track availability is passed so the view can decide which beauty options to
                // offer.
                mView.onReceivedOpenVideoFilterControl(console, hasFlag(FLAG_CAN_USE_FACE_TRACK), false);
            }
        }
    }

    @Override
    public void openFaceStickerControl() {
        if(!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED) && hasFlag(FLAG_VIDEO_RECORD_OPENING)){
            MoodRecordVideoConsole console = recordVideoConsole;
            if(console != null){
                // When the screen was opened from a same-style entry, its sticker or effect id and
                // effect are passed so the control can mark them as already used.
                TalkMoodRecordDataTransform.DataTransformHolder holder = mModel.provideInitialData();
                MoodVideoPreassemblingEffectResourceEntity usedEffect = null;
                int usedFlag = 0;
                if(holder != null && holder.videoSameStyle != null){
                    usedFlag = holder.videoSameStyle.preassemblingEffectIdOrFaceStickerId;
                    usedEffect = holder.videoSameStyle.preassemblingEffect;
                }
                mView.onReceivedOpenFaceStickerControl(console, false, usedFlag, usedEffect);
            }
        }
    }

    @Override
    public void openVideoBeautyFaceControl() {
        if(!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORDING) && !hasFlag(FLAG_RECORD_FINISHED) && hasFlag(FLAG_VIDEO_RECORD_OPENING) && !hasFlag(FLAG_DOWNLOADING_RESOURCES)){
            MoodRecordVideoConsole console = recordVideoConsole;
            if(console != null){
                mView.onReceivedOpenVideoFaceBeautyControl(console, hasFlag(FLAG_CAN_USE_FACE_TRACK), false);
            }
        }
    }

    @Override
    public void startRecord(boolean isRerecord, boolean autoPlayChorus) {
        // The analytics below fire on every call that passes this guard, including calls made
        // while already counting down or recording. The actual start happens only when idle.
        if(!hasFlag(FLAG_ENGINE_INITIALING) && !hasFlag(FLAG_RECORD_FINISHED)) {
            String is_video = "audio";
            if (hasFlag(FLAG_VIDEO_RECORD_OPENING)) {
                is_video = "video";
            }
            ReportSingManager.INSTANCE.report("talkAbout");

            BranchAnalysis branchAnalysis = new BranchAnalysis();
            branchAnalysis.eventFeedCustom(mView.onProvideViewInstance(), branchRootId, BaseUserConfig.ins().getUserId(), "enterRecordPage", "speak", "", is_video);

            Party3020Logger party3020Logger = new Party3020Logger();
            party3020Logger.startRecordMood(mView.onProvideViewInstance());

            if (!hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING) && !hasFlag(FLAG_RECORDING)) {
                MoodFacebookLogManager facebookLogManager = MoodFacebookLogManager.currentNullableInstance();
                // The Facebook start event is logged only for a first attempt, not for re-records.
                if (!isRerecord && facebookLogManager != null) {
                    facebookLogManager.logRecordStart(mView.onProvideViewInstance(), 0, hasFlag(FLAG_VIDEO_RECORD_OPENING));
                }
                mView.onReceivedCloseVideoAndFaceStickerControl();
                MoodMusicEntity music = mModel.provideSelectedMusic();
                // With no chosen music, or the script's own music, recording starts right after
                // the permission grant. Other music is first loaded through the model.
                // innerStartRecord is told to check face tracking only on a first attempt.
                if (music == null || music.isScriptMusic) {
                    //无需下载背景音乐
                    requestAudioRecordPermission(new MVPFrameContract.PermissionRequestCallback() {
                        @Override
                        public void onRequestPermissionResult(int requestCode, String permission, int result) {
                            if (result == 1) {
                                //暂停模板试听
                                pausePreviewAudioPlay();
                                //开始录制
                                innerStartRecord(!isRerecord);
                            } else {
                                //拒绝操作，不可继续
                                showAudioRecordPermissionDeniedHint();
                                resetRecordStatus(false);
                            }
                        }
                    });
                } else {
                    //需要下载背景音乐
                    addFlag(FLAG_DOWNLOADING_RESOURCES);
                    // The same value is stored as the task token and captured locally, so each
                    // listener callback can tell whether this download is still the current task
                    // and was not cancelled by back or a reset.
                    final long timestamp = currentRecordTimestamp = System.currentTimeMillis();
                    mModel.loadMoodResource(music, mMoodResourcesFileGenerator, new MoodResources.ResourceLoadListener<MoodMusicEntity>() {
                        @Override
                        public void onNeedNetworkLoading(MoodMusicEntity resource) {
                            if (currentRecordTimestamp == timestamp && hasFlag(FLAG_DOWNLOADING_RESOURCES)) {
                                mView.onReceivedResourceDownloadStarted();
                            }
                        }

                        @Override
                        public void onDownloadProgressChanged(MoodMusicEntity resource, long currentSize, long totalSize) {
                            if (currentRecordTimestamp == timestamp && hasFlag(FLAG_DOWNLOADING_RESOURCES)) {
                                // Progress is passed as a fraction, for example 512000 of 2048000
                                // bytes gives 0.25.
                                mView.onReceivedResourceDownloadProgressUpdated(currentSize * 1.0F / totalSize);
                            }
                        }

                        @Override
                        public void onDownloadSucceed(MoodMusicEntity resource, boolean isLocal) {
                            if (currentRecordTimestamp == timestamp && hasFlag(FLAG_DOWNLOADING_RESOURCES)) {
                                removeFlag(FLAG_DOWNLOADING_RESOURCES);
                                if (!isLocal) {
                                    mView.onReceivedResourceDownloadSucceed();
                                }
                                //为录制请求录制权限
                                requestAudioRecordPermission(new MVPFrameContract.PermissionRequestCallback() {
                                    @Override
                                    public void onRequestPermissionResult(int requestCode, String permission, int result) {
                                        if (result == 1) {
                                            //暂停模板试听
                                            pausePreviewAudioPlay();
                                            //开始录制
                                            innerStartRecord(!isRerecord);
                                        } else {
                                            //拒绝操作，不可继续
                                            showAudioRecordPermissionDeniedHint();
                                            resetRecordStatus(false);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDownloadFailed(MoodMusicEntity resource) {
                            if (currentRecordTimestamp == timestamp && hasFlag(FLAG_DOWNLOADING_RESOURCES)) {
                                // On failure the progress is reset and the download UI is closed
                                // through the succeed callback, and the screen returns to its
                                // prepare state.
                                mView.onReceivedResourceDownloadProgressUpdated(0.0F);
                                removeFlag(FLAG_DOWNLOADING_RESOURCES);
                                mView.onReceivedToastNotify(R.string.mood_record_resource_download_failed);
                                mView.onReceivedResourceDownloadSucceed();
                                resetRecordStatus(false);
                            }
                        }

                        @Override
                        public void onDownloadStarted(MoodMusicEntity resource) {
                        }

                    });
                }
            }
        }
    }

    private void innerStartRecord(boolean checkFaceTrack){
        // When video is open but face tracking is unavailable, the user is asked first. "Yes"
        // calls this method again without the check and starts, while "no" resets the screen.
        if(checkFaceTrack && hasFlag(FLAG_VIDEO_RECORD_OPENING) && !hasFlag(FLAG_CAN_USE_FACE_TRACK)){
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 200, R.string.video_open_face_track_failed, R.string.yes, R.string.no, new HintAction() {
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
        }else{
            // A new task token is stamped and ENGINE_INITIALING set before the engine init.
            // onRecordEngineInitSucceed accepts only a result carrying this same timestamp.
            currentRecordTimestamp = System.currentTimeMillis();
            addFlag(FLAG_ENGINE_INITIALING);

            MoodScriptDetailEntity script = mModel.provideScript();
            MoodMusicEntity music = filterResource(mModel.provideSelectedMusic());
            NewLyricInfo savedLyric = mModel.provideSavedLyric();
            ArrayList<NewLrcSentence> sentences = savedLyric == null ? null : savedLyric.getSentences();
            // The accompaniment skip is the first lyric line's start time, or 0 when there are no
            // lyric sentences.
            final int accompanySkipTimeMillis = sentences != null && sentences.size() > 0 ? sentences.get(0).getStartTime() : 0;
            final int totalAccompanyDurationMillis = calculateRecordModeRecordDuration(music, accompanySkipTimeMillis);
            // Music and lyric are used only when lyrics exist and the computed duration is
            // strictly between 5000 and 90000 ms. For example 60000 ms takes this branch, while
            // 4000 or 95000 ms, or no lyric, falls to the voice-only init that passes no music and
            // no lyric.
            if(sentences != null  && totalAccompanyDurationMillis > 5000 && totalAccompanyDurationMillis < 90000){
                mModel.initRecordModule(
                        mView.onProvideViewInstance(),
                        BaseUserConfig.ins().getGender() == 1,
                        currentRecordTimestamp,
                        mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile(),
                        script, music, "",
                        script == null || !script.hasMidi() ? null : mMoodResourcesFileGenerator.generateMoodScriptMidiResource(script.getId(), script.getResourcesUrl(), script.getMidiFileName()),
                        0, 0, accompanySkipTimeMillis,calculateUseRecordEndTimeMillis(music, accompanySkipTimeMillis),0, 0, savedLyric, false, hasFlag(FLAG_VIDEO_RECORD_OPENING), false, null
                );
            }else{
                // The voice-only end time is computed with no music and no skip, and is used both
                // as the voice end and as the accompany end.
                int voiceEndTimeMillis = calculateUseRecordEndTimeMillis(null, 0);
                mModel.initRecordModule(
                        mView.onProvideViewInstance(),
                        BaseUserConfig.ins().getGender() == 1,
                        currentRecordTimestamp,
                        mMoodResourcesFileGenerator.generateMoodVoiceRecordResourceFile(),
                        script, null, "",
                        script == null || !script.hasMidi() ? null : mMoodResourcesFileGenerator.generateMoodScriptMidiResource(script.getId(), script.getResourcesUrl(), script.getMidiFileName()),
                        0,voiceEndTimeMillis, 0, voiceEndTimeMillis, 0, 0, null, false, true, false, null
                );
            }
        }
    }

    @Override
    public void rerecord() {
        // Ignored after a finished take. The headset hint is closed at once so the confirm dialog
        // is not covered.
        if(hasFlag(FLAG_RECORD_FINISHED)) return;
        removeHeadsetHintDelayTask(true);
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable,200, R.string.mood_record_rerecord_hint, R.string.confirm, R.string.cancel, new HintAction() {
            @Override
            public void onAction() {
                // During a countdown the engine is released and a new start runs immediately.
                // During recording stopRecord(true) sends reason 6, and onRecordStopped then saves
                // the stop parameters and calls startRecord again.
                if(hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)){
                    removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                    mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
                    mModel.releaseRecordModule();
                    currentRecordTimestamp = 0L;
                    startRecord(true, false);
                }else if(hasFlag(FLAG_RECORDING)){
                    stopRecord(true);
                }

                // Logged with whole seconds recorded so far, even when the dialog is confirmed
                // during a countdown.
                BehaviorManager.ins().rerecordMoodRecord(mRecordedDuration / 1000L);
            }
        },null);
    }

    @Override
    public void controlVolume() {
        // Volume control is available only during an unfinished recording with a live console and
        // headset receiver.
        if(!hasFlag(FLAG_RECORDING) || hasFlag(FLAG_RECORD_FINISHED)) return;
        MoodRecordAudioConsole console = recordingAudioConsole;
        HeadsetStatusBroadcastReceiver receiver = getHeadsetStatusBroadcastReceiver();
        if(console == null || receiver == null) return;
        removeHeadsetHintDelayTask(true);
        // The dialog's listener saves reverberation strength only when asked to, stores the voice
        // and music volumes for later takes, and stores the loopback choice only when the change
        // came from the native side.
        mView.onReceivedOpenVolumeControlDialogInstructions(false, false, console, receiver, new MoodReverberationDialog.MooReverberationDialogListener() {
            @Override
            public int provideReverberationCustomStrength(MoodRecordReverberationType type) {
                return HelperUtils.getHelperAppInstance().getMoodRecordReverberationStrength(type.engineId, type.defaultStrengthValue);
            }

            @Override
            public void onReverberationStrength(int updateReverberationId, int updateStrength, boolean shouldSave) {
                if(shouldSave){
                    HelperUtils.getHelperAppInstance().setMoodRecordReverberationStrength(updateReverberationId, updateStrength);
                }
            }

            @Override
            public void onMusicVolumeSelected(int musicMinamizeVolume) {
                writeMoodRecordAccompanyVolume(musicMinamizeVolume);
            }

            @Override
            public void onVoiceVolumeSelected(int voiceMinamizeVolume) {
                writeMoodRecordVoiceVolume(voiceMinamizeVolume);
            }

            @Override
            public void onLoopbackStatusUpdated(boolean loopbackOn, boolean isChangedByNative) {
                if(isChangedByNative){
                    writeUserOperateLoopbackOn(loopbackOn);
                }
            }

            @Override
            public void openVipPanel() {
                onOpenVipPanel();
            }
        });
        // The system-volume toast check runs after the dialog opens and shows at most once per
        // take.
        showSystemVolumeTooLowToast();

    }

    /**
     * True only when every bit of flag is set. For example with mFlags 0b101, flag 0b100 is true
     * and flag 0b110 is false.
     */
    private boolean hasFlag(int flag){
        return (mFlags & flag) == flag;
    }

    private void addFlag(int flag){
        mFlags |= flag;
    }

    private void removeFlag(int flag){
        mFlags &= ~flag;
    }

    /**
     * The script's own music becomes the initial selection. Each subscription is replaced, with
     * the old one unsubscribed, so a repeated init from retryInit does not deliver events twice.
     */
    private void init(MoodScriptDetailEntity script){
        MoodMusicEntity scriptExclusiveMusic = generateScriptExclusiveMusic(script, true);
        mModel.init(script, scriptExclusiveMusic);
        Subscription recordEngineSub = mRecordEngineSubscription;
        mRecordEngineSubscription = null;
        if(recordEngineSub != null) recordEngineSub.unsubscribe();
        mRecordEngineSubscription = mModel.subscribeRecordEngine(mRecordEngineSubscriber);
        Subscription backgroundMusicRequestSub = mBackgroundMusicRequestSubscription;
        mBackgroundMusicRequestSubscription = null;
        if(backgroundMusicRequestSub != null) backgroundMusicRequestSub.unsubscribe();
        mBackgroundMusicRequestSubscription = mModel.subscribeBackgroundMusicRequest(mBackgroundMusicRequestSubscriber);
        Subscription scriptCollectRequestSub = mScriptCollectRequestSubscription;
        mScriptCollectRequestSubscription = null;
        if(scriptCollectRequestSub != null) scriptCollectRequestSub.unsubscribe();
        mScriptCollectRequestSubscription = mModel.subscribeScriptCollectRequest(mScriptCollectRequestSubscriber);
        mModel.requestScriptCollectStatus(mView.onProvideViewInstance(), script.getId());
        mView.onReceivedScriptInformation(script.getTitle(), script.getLyric(NewLyricParse.getInstance()), script.hasDemonstrateAudio());
        mView.onReceivedSelectedMusicChanged(scriptExclusiveMusic == null ? null : scriptExclusiveMusic.getName());
        // Script resources load asynchronously. Their result reaches mScriptRequestSubscriber,
        // which parses the lyric and sets FLAG_SCRIPT_RESOURCE_LOADED.
        mModel.config(true,15,100);
        //请求模板资源
        mModel.loadMoodScriptResource(script, mMoodResourcesFileGenerator);
        mModel.notifyServerScriptViewed(mView.onProvideViewInstance(), script.getId());
        TalkMoodRecordDataTransform.DataTransformHolder holder = mModel.provideInitialData();
        VideoSameStyleEntity videoSameStyle = holder == null ? null : holder.videoSameStyle;
        // A screen opened from a same-style entry opens the camera right away, with face tracking
        // tried first.
        if(videoSameStyle != null){
            mVideoSameStyle = videoSameStyle;
            openVideoRecord(true);
        }
        registerHeadsetStatus();
    }

    /**
     * Zeroing the token cancels any pending task callbacks. The view gets back the script lyric
     * and collect status. The demonstration audio resumes only if the user did not pause it and
     * the view is not stopped. Expects a loaded script.
     */
    private void resetRecordStatus(boolean sendBranchEvent){
        currentRecordTimestamp = 0L;
        removeHeadsetHintDelayTask(true);

        MoodScriptDetailEntity script = mModel.provideScript();
        mView.onReceivedRecordReset(script.getLyric(NewLyricParse.getInstance()), script.hasDemonstrateAudio());
        mView.onReceivedScriptCollectStatusChanged(mModel.provideCollectStatus());

        if( !hasFlag(FLAG_EXAMPLE_AUDIO_PAUSED_BY_USER) && script.hasDemonstrateAudio() && !hasFlag(FLAG_VIEW_STOPPED)){
            resumePreviewAudioPlay(script.getDemonstrateAudioUrl());
        }
        if(sendBranchEvent){
            branchEvent();
        }
    }

    private void jump2MoodEditPage(final OthersMoodRecordStopParams stopParams){
        // Runs only for a finished take and only once at a time. FLAG_IS_EXECUTING_NEXT_STEP stays
        // set until the edit page returns a result or the jump is deferred.
        if(!hasFlag(FLAG_RECORD_FINISHED) || hasFlag(FLAG_IS_EXECUTING_NEXT_STEP)) return;
        if(hasFlag(FLAG_VIEW_STOPPED)){
            restartJumpParams = stopParams;
            addFlag(FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START);
        }else{
            addFlag(FLAG_IS_EXECUTING_NEXT_STEP);
            mView.onReceivedDisplayLoadingInstructions();
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int code, Object[] args) {
                    // The preprocess parameters are built in the background because the avatar may
                    // have to be loaded synchronously.
                    OthersMoodRecordPreprocessParams.Builder builder = new OthersMoodRecordPreprocessParams.Builder();
                    builder.deviceName(AudioDevice.getDeviceName());
                    MoodImageEntity userImage = null;
                    try {
                        // The avatar is taken from the disk cache. If it is missing, the memory
                        // entry is dropped and a synchronous load refills the disk cache. Any
                        // Error or Exception leaves the portrait null, and the edit page receives
                        // no avatar.
                        String userAvatarUrl = processAvatarUrlSize(BaseUserConfig.ins().getUserPortrait());
                        File cacheFile = ImageLoader.ins().getDiskCache().get(userAvatarUrl);
                        if(cacheFile != null && cacheFile.exists()){
                            userImage = new MoodImageEntity(0, new HashUtils().md5File(cacheFile), "", cacheFile, true, false, false);
                        }else{
                            ImageLoader.ins().removeMemoryCache(userAvatarUrl);
                            ImageLoader.ins().loadImageSync(userAvatarUrl);
                            cacheFile = ImageLoader.ins().getDiskCache().get(userAvatarUrl);
                            userImage = new MoodImageEntity(0, new HashUtils().md5File(cacheFile), "", cacheFile, true, false, false);
                        }
                    } catch (Error error) {
                        userImage = null;
                    } catch (Exception e) {
                        userImage = null;
                    }
                    builder.userPortraitImage(userImage);
                    HeadsetStatusBroadcastReceiver headsetReceiver = getHeadsetStatusBroadcastReceiver();
                    // Headset status becomes 2 for wired, 3 for Bluetooth and 1 for none, with
                    // wired checked first when both are in use.
                    if(headsetReceiver.isWiredHeadsetUsing()){
                        builder.headsetStatus(2);
                    }else if(headsetReceiver.isBluetoothHeadsetUsing()){
                        builder.headsetStatus(3);
                    }else{
                        builder.headsetStatus(1);
                    }
                    TalkMoodRecordDataTransform.DataTransformHolder holder = mModel.provideInitialData();
                    if(holder != null){
                        builder.sameTopic(holder.sameTopic);
                    }
                    builder.usedPreassemblingEffectIds(mModel.provideRecordedPreassemblingEffectIds());

                    final OthersMoodRecordPreprocessParams recordPreprocessParams = builder.build();
                    mView.onPostToUi(() -> {
                        // The page may stop during the background work; the flags and
                        // restartJumpParams are set so onIViewRestarted retries.
                        if(hasFlag(FLAG_VIEW_STOPPED)){
                            restartJumpParams = stopParams;
                            addFlag(FLAG_JUMP_2_MOOD_EDIT_WHILE_NEXT_START);
                            removeFlag(FLAG_IS_EXECUTING_NEXT_STEP);
                        }else{
                            openEditMoodPage(mModel.provideScript(), stopParams, recordPreprocessParams);
                        }
                        mView.onReceivedDismissLoadingInstructions();
                    });
                }
            }).postToBackground();
        }


    }



    /**
     * Turns the stop parameters and preprocess results into MoodMaterials and opens the edit page.
     * The stop parameters are kept in preRecordStopParams so a re-record requested by the edit
     * page can reuse the take's pitch and reverberation.
     */
    private void openEditMoodPage(MoodScriptDetailEntity script, OthersMoodRecordStopParams stopParams, OthersMoodRecordPreprocessParams preprocessParams){
        MoodImageEntity scriptExclusiveImage = generateScriptExclusiveImage(script);
        MoodMusicEntity music = stopParams.music;
        File videoOutput = stopParams.videoOutput;
        VideoRecordEffectParams usedEffect = stopParams.videoEffectParams;
        NewLyricInfo usedLyric = stopParams.lyric;
        ArrayList<NewLrcSentence> sentences = usedLyric == null ? null : stopParams.lyric.getSentences();
        // Video materials exist only when both a video file and effect parameters exist. With face
        // effects off, the five beauty values are sent as 0 and only the filter id and effect ids
        // are kept.
        MoodVideoMaterials videoMaterials = videoOutput == null || usedEffect == null ? null : (usedEffect.isFaceEffectEnabled ?
                new MoodVideoMaterials(videoOutput.getAbsolutePath(), "", usedEffect.complexion, usedEffect.faceBeauty, usedEffect.eyeEnlarge, usedEffect.chin, usedEffect.faceLift, usedEffect.filterId, preprocessParams.usedPreassemblingEffectIds, true) :
                new MoodVideoMaterials(videoOutput.getAbsolutePath(), "", 0, 0, 0, 0, 0, usedEffect.filterId, preprocessParams.usedPreassemblingEffectIds, true));
        MoodScoreMaterials scoreMaterials = null;
        // Sung lines are taken as is without a chorus module. With one, the source's sung-line
        // count before that line count is queried and the self-ignored line count added.
        if(stopParams.canScore){
            scoreMaterials = new MoodScoreMaterials(
                    stopParams.getSkills(),
                    stopParams.getTotalPitch(),
                    stopParams.getPitchScorePercent(),
                    stopParams.getStableScorePercent(),
                    stopParams.getBeatScorePercent(),
                    stopParams.getSingedLineCount(),
                    stopParams.chorusCharacterModule == null ? stopParams.getSingedLineCount() :
                            (stopParams.chorusCharacterModule.querySourceSingLineCountBeforeLineCount(stopParams.getSingedLineCount(), false) + preprocessParams.selfIgnoredLineCount),
                    stopParams.lyricLineCount
            );
        }
        // The music-less flag is true when the take had no music. The third time value is voice
        // start plus accompaniment skip, for example 200 plus 1500 gives 1700.
        MoodMaterials.Builder materialsBuilder = new MoodMaterials.Builder(
                script.getId(), script.getTitle(), 0,
                stopParams.width, stopParams.height, music == null,
                true, RoomConfig.SingModeEnum.NORMAL.value,
                stopParams.voiceStartTimeMillis,  stopParams.accompanyEndTimeMillis,
               (stopParams.voiceStartTimeMillis +  stopParams.accompanySkipTimeMillis), stopParams.voiceEndTimeMillis, 0, 0, 0, 0, 0, -1, -1,
                stopParams.audioOutput.getAbsolutePath(), "", -1, -1, Integer.MIN_VALUE, 0, stopParams.pitch,stopParams.duration
        );
        materialsBuilder.setMusic(music).
                setVideo(videoMaterials).
                setScore(scoreMaterials).
                setFont(MoodDialogueStyle.NONE).
                setDialogueInitialLocation(0.5F, 0.85F).
                setDialogues(new ArrayList<>(stopParams.dialogues)).
                setUserPortraitImage(preprocessParams.userProtraitImage).
                setHeadsetStatus(preprocessParams.headsetStatus).
                setDeviceName(preprocessParams.deviceName).
                setScriptExclusiveMusic(generateScriptExclusiveMusic(script,false)).
                setScriptExclusiveImage(scriptExclusiveImage).
                setCoverTitle(script.getTitle()).
                setLyricAvailableForChorus(sentences != null && sentences.size() > 0, stopParams.isLyricAvailableForChorus).
                setCoverStyleId(MoodCoverStyle.ONE.getId()).
                sameTopic(preprocessParams.sameTopic).
                setDeNoiseId(deNoiseId).
                setBranchRootId(branchRootId);
        MoodMaterials materials = materialsBuilder.build();
        materials.changeSaveToLocal(HelperUtils.getHelperAppInstance().getMoodSave2Local());
        MoodEditActivity.openForResult(REQUEST_CODE_OPEN_EDIT, mView.onProvideViewInstance(), materials, ignorePrivateMoodPublish(), false);
        preRecordStopParams = stopParams;
    }

    /**
     * The toast appears when media volume is at most 20 percent of maximum. For example with a
     * maximum of 15, volume 3 gives 0.2 and shows it, while volume 4 gives about 0.27 and returns.
     */
    private void showSystemVolumeTooLowToast(){
        if(isShowSystemVolumeTooLowToast) return;
        FragmentActivity activity = mView.onProvideViewInstance();
        if(activity == null || activity.isFinishing()) return;
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager == null) return;
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(volume / (maxVolume * 1.0F) > 0.2F) return;
        if(!isShowSystemVolumeTooLowToast){
            isShowSystemVolumeTooLowToast = true;
            mView.onReceivedToastNotify(R.string.system_volume_small_notice);
        }
    }

    /**
     * Unsubscribes first so only one subscription exists. It is called on each record start, so
     * only effects used during the take are recorded.
     */
    private void subscribePreassemblingEffect(){
        unsubscribePreassemblingEffect();
        if(recordVideoConsole != null){
            mPreassemblingEffectChangedSubscription = recordVideoConsole.effect().subscribePreasssemblingEffectChanged(mPreassemblingEffectChangedSubscriber);
        }
    }

    private void unsubscribePreassemblingEffect(){
        Subscription preassemblingEffectSubscription = mPreassemblingEffectChangedSubscription;
        mPreassemblingEffectChangedSubscription = null;
        if(preassemblingEffectSubscription != null){
            preassemblingEffectSubscription.unsubscribe();
        }
    }

    private final AbsScriptMoodRecordContract.IModel.ScriptRequestSubscriber mScriptRequestSubscriber = new AbsScriptMoodRecordContract.IModel.ScriptRequestSubscriber() {
        @Override
        public void onRequestScriptDetailSucceed(MoodScriptDetailEntity moodScriptDetailEntity, int unionCode) {
            // Union code 0 is success and starts init. Any other code is handled as a forbidden
            // script.
            switch (unionCode){
                case 0:
                    init(moodScriptDetailEntity);
                    break;
                default:
                    onRequestScriptDetailFailed(0, ErrorCodeConfig.MOOD_SCRIPT_FORBIDDEN, null);
                    break;
            }
        }

        @Override
        public void onRequestScriptDetailFailed(int unionCode, int scenariosCode, String message) {
            switch (scenariosCode){
                // A forbidden or missing script shows a dialog that cannot be dismissed and closes
                // the screen. Other failures show the view's retry state, which calls retryInit.
                case ErrorCodeConfig.MOOD_SCRIPT_FORBIDDEN:
                case ErrorCodeConfig.MOOD_SCRIPT_NOT_EXIT:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable,300, R.string.mood_record_script_disable, R.string.confirm, new HintAction() {
                        @Override
                        public void onAction() {
                            mView.onReceivedFinishInstructions();
                        }
                    });
                    break;
                default:
                    mView.onReceivedRequestScriptInformationFailed();
                    break;
            }
        }

        @Override
        public void onRequestLoadScriptResourceNeedNetworkLoading(MoodScriptDetailEntity script) {
            mView.onReceivedResourceDownloadStarted();
        }

        @Override
        public void onRequestLoadScriptResourceDownloadStarted(MoodScriptDetailEntity script) {

        }

        @Override
        public void onRequestLoadScriptResourceDownloadProgressChanged(MoodScriptDetailEntity script, long currentSize, long totalSize) {
            mView.onReceivedResourceDownloadProgressUpdated(currentSize * 1.0F / totalSize);
        }

        @Override
        public void onRequestLoadScriptResourceDownloadSucceed(MoodScriptDetailEntity script, boolean isLocal) {
            // The lyric is parsed off the main thread. A parse failure saves a null lyric, and
            // innerStartRecord then falls back to its voice-only init.
            final File file = mMoodResourcesFileGenerator.generateMoodScriptDialogueResource(script.getId(), script.getResourcesUrl(), script.getLyricFileName());
            if(file != null && file.exists()){
                new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int code, Object[] args) {
                        NewLyricInfo lyric = null;
                        try{
                            lyric = NewLyricParse.getInstance().parse(file.getAbsolutePath());
                        }catch (Exception e){}
                        final NewLyricInfo usedLyric = lyric;
                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                mModel.saveLyric(usedLyric);
                                // Setting this flag is what allows selectBackgroundMusic to open
                                // the music dialog.
                                addFlag(FLAG_SCRIPT_RESOURCE_LOADED);
                                mView.onReceivedResourceDownloadSucceed();
                                if(!hasFlag(FLAG_EXAMPLE_AUDIO_PAUSED_BY_USER) && script.hasDemonstrateAudio()){
                                    resumePreviewAudioPlay(script.getDemonstrateAudioUrl());
                                }
                            }
                        });
                    }
                }).postToBackground();
            }else{
                // With no lyric file on disk the resources still count as loaded, and no lyric is
                // saved.
                addFlag(FLAG_SCRIPT_RESOURCE_LOADED);
                mView.onReceivedResourceDownloadSucceed();
                if(!hasFlag(FLAG_EXAMPLE_AUDIO_PAUSED_BY_USER) && script.hasDemonstrateAudio()){
                    resumePreviewAudioPlay(script.getDemonstrateAudioUrl());
                }
            }

        }

        @Override
        public void onRequestLoadScriptResourceDownloadFailed(MoodScriptDetailEntity script) {
            mView.onReceivedResourceDownloadProgressUpdated(0.0F);
            // Retry loads the script resources again. Quit closes the screen.
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable,200, R.string.mood_record_resource_download_failed, R.string.mood_record_redownload, R.string.mood_record_quit, new HintAction() {
                @Override
                public void onAction() {
                    MoodScriptDetailEntity script = mModel.provideScript();
                    if(script != null){
                        mModel.loadMoodScriptResource(script, mMoodResourcesFileGenerator);
                    }
                }
            }, new HintAction() {
                @Override
                public void onAction() {
                    mView.onReceivedFinishInstructions();
                }
            });
        }
    };

    private final TalkMoodRecordContract.IModel.ScriptCollectRequestSubscriber mScriptCollectRequestSubscriber = new TalkMoodRecordContract.IModel.ScriptCollectRequestSubscriber() {

        @Override
        public void onRequestScriptCollectStatusSucceed(int collectStatus) {
            // The stored status drives changedCollectStatus. The success handlers below show that
            // 2 means collected and 1 means not collected.
            mModel.saveCollectStatus(collectStatus);
            mView.onReceivedScriptCollectStatusChanged(collectStatus);
        }

        @Override
        public void onRequestCollectScriptSucceed() {
            mView.onReceivedToastNotify(R.string.mood_scenarios_collect_success);
            mModel.saveCollectStatus(2);
            mView.onReceivedScriptCollectStatusChanged(2);
        }

        @Override
        public void onRequestUncollectScriptSucceed() {
            mModel.saveCollectStatus(1);
            mView.onReceivedScriptCollectStatusChanged(1);
        }

    };

    private final AbsOthersMoodRecordContract.IModel.RecordEngineSubscriber mRecordEngineSubscriber = new AbsOthersMoodRecordContract.IModel.RecordEngineSubscriber() {

        @Override
        public void onRecordEngineInitSucceed(final OthersMoodRecordEngineInitialSucceedParams params) {
            // A result for a task that was cancelled or replaced is ignored.
            if(currentRecordTimestamp != params.timestamp) return;
            //录音引擎初始化完成
            MoodRecordAudioConsole console = params.audioConsole;
            MoodRecordAudioConsole.HeadsetModule headsetModule = console.headset();
            AbsMoodRecordPresenter.HeadsetStatusEntity defaultHeadsetStatus = getHeadsetStatus();

            HeadsetStatusBroadcastReceiver receiver = getHeadsetStatusBroadcastReceiver();
            final boolean wiredHeadsetUsing = receiver.isWiredHeadsetUsing();
            final boolean wiredHeadsetSurelyUsing = receiver.isSurelyWiredHeadsetUsing();
            final boolean wiredHeadsetConnected = receiver.isWiredHeadsetConnected();
            final boolean bluetoothUsing = receiver.isBluetoothHeadsetUsing();
            final boolean bluetoothHeadsetConnected = receiver.isBluetoothHeadsetConnected();

            mView.onReceivedHeadsetStatusChanged(wiredHeadsetUsing, bluetoothUsing, wiredHeadsetConnected, bluetoothHeadsetConnected, headsetModule.isSupportLoopback(), defaultHeadsetStatus.drawableRes, defaultHeadsetStatus.stringRes);
            headsetModule.setHeadsetConnectStatus(wiredHeadsetUsing || bluetoothUsing);

            // Loopback starts only when the device supports it, the user turned it on, and a wired
            // headset is surely in use.
            headsetModule.switchLoopback(
                    (headsetModule.isSupportLoopback() && readUserOperateLoopbackOn() && wiredHeadsetSurelyUsing)
            , false);
            MoodRecordAudioConsole.TuneModule tuneModule = console.tune();
            // A negative saved volume means nothing was saved yet, so the engine's default is
            // stored. Otherwise the saved value is applied. The same rule is used for the
            // accompaniment volume.
            int savedVoiceVolume = readSavedMoodRecordVoiceVolume();
            if(savedVoiceVolume < 0){
                writeMoodRecordVoiceVolume(tuneModule.getVoiceVolume());
            }else{
                tuneModule.setVoiceVolume(savedVoiceVolume);
            }
            int savedAccompanyVolume = readSavedMoodRecordAccompanyVolume();
            if(savedAccompanyVolume < 0){
                writeMoodRecordAccompanyVolume(tuneModule.getMusicVolume());
            }else{
                tuneModule.setMusicVolume(savedAccompanyVolume);
            }
            // A low music volume shows a hint for 5 seconds. For example 15 of 100 gives 0.15,
            // which is below 0.2, so the hint is shown.
            if((tuneModule.getMusicVolume() * 1.0F / tuneModule.musicMaxVolume()) < 0.2F){
                mModel.requestCancelDelayedTask(mDismissLowVolumeHintRunnable);
                mView.onReceivedShowLowVolumeHintInstructions(R.string.mood_record_low_volume_hint);
                mModel.requestRunDelayedTask(mDismissLowVolumeHintRunnable, 5L * 1000L);
            }
            // The previous take's parameters are read once and cleared. A re-record keeps its
            // pitch and reverberation, while a fresh take uses the last saved reverberation, or
            // the default when that is unknown or is VIP-only without VIP.
            final OthersMoodRecordStopParams usedPreRecordStopParams = preRecordStopParams;
            boolean hasPreRecordParams = usedPreRecordStopParams != null;
            preRecordStopParams = null;
            int pitch = 0;
            if(usedPreRecordStopParams != null){
                pitch = usedPreRecordStopParams.pitch;
                tuneModule.setReverberation(usedPreRecordStopParams.reverberationId);
            }else{
                //使用上一次的混响设置
                final int lastReverberationId = HelperUtils.getHelperAppInstance().getMoodRecordReverberationId();
                MoodRecordReverberationType reverberationType = MoodRecordReverberationType.lookForAudioEngineId(lastReverberationId);
                if(reverberationType == null || (reverberationType.isVipType && !BaseUserConfig.ins().isVipAvailable())){
                    reverberationType = MoodRecordReverberationType.defaultReverberation();
                }
                if(reverberationType != null){
                    tuneModule.setReverberation(reverberationType.engineId);
                }
            }
            tuneModule.setPitchLevel(pitch);
            recordingAudioConsole = console;

            MoodRecordAudioConsole.ScoreModule scoreModule = console.score();
            // Scoring and skills are switched on only when the engine can score and provides MIDI
            // notes. Otherwise both are off and the view gets no score data.
            MidiNote[] miniNotes = scoreModule.canScore() ? scoreModule.miniNotes() : null;
            MoodRecordProportion[] scoreProportions;
            if(miniNotes != null){
                //开始评分
                scoreModule.switchScore(true);
                scoreModule.switchSkill(scoreModule.canSkill());
                scoreProportions = mModel.provideProportions();
            }else{
                //不进行评分
                scoreModule.switchScore(false);
                scoreModule.switchSkill(false);
                scoreProportions = null;
            }
            // The duration passed is voice end minus voice start, for example 60000 minus 0 gives
            // 60000 ms.
            mView.onReceivedRecordPrepared(BaseUserConfig.ins().getUserPortrait(), miniNotes, scoreProportions, params.songMaxScore, params.lyric, 0, params.voiceEndTimeMillis - params.voiceStartTimeMillis, 5000, hasPreRecordParams);
            // Output size is 720 by 900 with the camera open, otherwise 750 by 750.
            int videoWidth = hasFlag(FLAG_VIDEO_RECORD_OPENING) ? 720: 750;
            int videoHeight = hasFlag(FLAG_VIDEO_RECORD_OPENING) ? 900 : 750;
            if(params.useTimeCountDown){
                addFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                final int usedWidth = videoWidth;
                final int usedHeight = videoHeight;
                mView.onReceivedShowNormalRecordTimeCountDownDialogInstructions(new Runnable() {
                    @Override
                    public void run() {
                        // The countdown runnable checks the token and the flag again, so a
                        // countdown cancelled by back, stop, headset or focus loss does not start
                        // recording when it ends.
                        if(currentRecordTimestamp == params.timestamp && hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)){
                            removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                            mModel.recordStart(getDaemonLooper(), params, mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(), usedWidth, usedHeight);
                        }
                    }
                }, hasFlag(FLAG_VIDEO_RECORD_OPENING));
            }else{
                mModel.recordStart(getDaemonLooper(), params, mMoodResourcesFileGenerator.generateMoodVideoRecordResourceFile(), videoWidth, videoHeight);
            }

            isShowSystemVolumeTooLowToast = false;
            // ENGINE_INITIALING is cleared once the start is requested. FLAG_RECORDING is set only
            // later, in onRecordStarted.
            removeFlag(FLAG_ENGINE_INITIALING);

            // The start event is logged only for a first take, with beauty values when face
            // effects are on and zeros for audio-only.
            if(!hasPreRecordParams){
                if(recordVideoConsole != null){
                    VideoRecordEffectParams effectParams = recordVideoConsole.effect().provideCurrentParams();
                    MoodVideoPreassemblingEffectResourceEntity usedEffect = recordVideoConsole.effect().provideUsingPreassemblingEffect();
                    int effect = usedEffect == null ? 0 : usedEffect.getId();
                    if (effectParams.isFaceEffectEnabled) {
                        BehaviorManager.ins().startMoodRecord(0, "talkabout", true, effectParams.filterId, 1,
                                effectParams.eyeEnlarge, effectParams.faceLift, effectParams.faceBeauty, effectParams.complexion, effectParams.chin, effect);
                    } else {
                        BehaviorManager.ins().startMoodRecord(0, "talkabout", true, effectParams.filterId, 0,
                                0, 0, 0, 0, 0, effect);
                    }
                }else{
                    BehaviorManager.ins().startMoodRecord(0,"talkabout", false, 0, 0,
                            0, 0, 0, 0, 0, 0);
                }
            }
        }

        @Override
        public void onRecordEngineInitFailed(long timestamp) {
            // Only the current task's failure releases the module and clears the starting flag.
            if(timestamp == currentRecordTimestamp){
                mModel.releaseRecordModule();
                removeFlag(FLAG_ENGINE_INITIALING);
            }
        }

        @Override
        public void onVideoRecordEngineInitialSucceed(MoodRecordVideoConsole console, long timestamp, boolean canUseFaceTrack, int videoWidth, int videoHeight) {
            if(currentVideoInitialTimestamp != timestamp) return;
            // If the view stopped while the engine was initialising, the camera is released at
            // once.
            if(hasFlag(FLAG_VIEW_STOPPED)){
                closeVideoRecord();
                mView.onReceivedDismissLoadingInstructions();
            }else{
                addFlag(FLAG_VIDEO_RECORD_OPENING);
                if(canUseFaceTrack){
                    addFlag(FLAG_CAN_USE_FACE_TRACK);
                }else{
                    removeFlag(FLAG_CAN_USE_FACE_TRACK);
                }
                recordVideoConsole = console;
                MoodRecordVideoConsole.EffectModule effectModule = recordVideoConsole.effect();
                effectModule.initWithSavedOrDefaultParam(mView.onProvideViewInstance());
                // The first init captures the engine's saved or default values into the cache.
                // Later inits apply the cached effect and beauty switch to the new console.
                if(mFaceBeautyParamsCache == null){
                    mFaceBeautyParamsCache = new VideoFaceBeautyParamMemoryCache();
                    MoodVideoFilterEntity usedFilterCopy = effectModule.provideUsingFilter();
                    mFaceBeautyParamsCache.filterId = usedFilterCopy == null ? 0 : usedFilterCopy.id;
                    mFaceBeautyParamsCache.chin = effectModule.chin().current();
                    mFaceBeautyParamsCache.eyeEnlarge = effectModule.eyeEnlarge().current();
                    mFaceBeautyParamsCache.faceLift = effectModule.faceLift().current();
                    mFaceBeautyParamsCache.whiten = effectModule.whiten().current();
                    mFaceBeautyParamsCache.skinBuffing = effectModule.skinBuffing().current();
                    mFaceBeautyParamsCache.preassemblingEffect = effectModule.provideUsingPreassemblingEffect();
                    mFaceBeautyParamsCache.isFaceBeautySwitchOn = effectModule.isFaceBeautySwitchOn();
                }else{
                    effectModule.changePreassemblingEffect(mView.onProvideViewInstance(), mFaceBeautyParamsCache.preassemblingEffect, new MoodVideoPreassemblingEffectExtraParam(mFaceBeautyParamsCache));
                    effectModule.enableFaceBeauty(mFaceBeautyParamsCache.isFaceBeautySwitchOn);
                }
                // A same-style entry is consumed once. Its filter and effect override the cached
                // ones for this init only.
                VideoSameStyleEntity videoSameStyle = mVideoSameStyle;
                mVideoSameStyle = null;
                int filterId = 0;
                MoodVideoPreassemblingEffectResourceEntity preassemblingEffect = null;
                if(videoSameStyle != null){
                    preassemblingEffect = videoSameStyle.preassemblingEffect;
                    filterId = videoSameStyle.filterId;
                    if(preassemblingEffect != null){
                        effectModule.changePreassemblingEffect(mView.onProvideViewInstance(), preassemblingEffect, null);
                    }
                }else{
                    filterId = mFaceBeautyParamsCache.filterId;
                }
                MoodVideoFilterEntity[] filters = effectModule.provideSupportFilters();
                if(filters != null && filters.length > 0){
                    // The filter is matched by id. When no supported filter matches, the engine
                    // keeps its own choice.
                    for(MoodVideoFilterEntity filter : filters){
                        if(filter != null && filter.id == filterId){
                            effectModule.changeFilter(filter);
                            break;
                        }
                    }
                }
                mFilterChangedSubscription = effectModule.subscribeFilterChanged(mFilterChangedSubscriber);
                mFaceBeautySwitchSubscription = effectModule.subscribeFaceBeautySwitchChanged(mFaceBeautySwitchSubscriber);
                mView.onReceivedVideoConsoleUpdated(console);
                console.camera().openCamera();
                // The pending re-record flag is passed so the view knows a recording will follow
                // when the camera opens.
                mView.onReceivedChange2VideoMode(timestamp, videoWidth, videoHeight, hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD));
            }
        }

        @Override
        public void onVideoRecordEngineInitialFailed(int operateCode, long timestamp, boolean canUseFaceTrack) {
            if(currentVideoInitialTimestamp != timestamp) return;
            closeVideoRecord();
            // When the failed init reported canUseFaceTrack, video is reopened once with face
            // tracking off. Otherwise the camera failure toast is shown. A pending re-record is
            // dropped in both cases.
            if(canUseFaceTrack){
                openVideoRecord(false);
            }else{
                mView.onReceivedToastNotify(R.string.video_open_camera_failed);
                mView.onReceivedDismissLoadingInstructions();
            }
            removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
        }

        @Override
        public void onVideoRecordEngineOpenVideoSourceSucceed(long timestamp, int videoWidth, int videoHeight) {
            if(currentVideoInitialTimestamp != timestamp) return;
            MoodRecordVideoConsole console = recordVideoConsole;
            // The camera side is remembered so the next init opens the same camera. A re-record
            // waiting for the camera starts now.
            if(console != null){
                if(console.camera().isUsingBackgroundCamera()){
                    //使用后置摄像头
                    addFlag(FLAG_USE_BACKGROUND_CAMERA);
                }else{
                    removeFlag(FLAG_USE_BACKGROUND_CAMERA);
                }
                mView.onReceivedDismissLoadingInstructions();
                if(hasFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD)){
                    removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
                    startRecord(true, false);
                }
            }
        }

        @Override
        public void onVideoRecordEngineOpenVideoSourceFailed(long timestamp) {
            if(currentVideoInitialTimestamp != timestamp) return;
            // A camera that fails to open closes video and drops any pending re-record.
            mView.onReceivedToastNotify(R.string.video_open_camera_failed);
            mView.onReceivedDismissLoadingInstructions();
            removeFlag(FLAG_CAN_VIDEO_INIT_RE_RECORD);
            closeVideoRecord();
        }

        @Override
        public void onVideoRecordEngineExpectedStopped(long timestamp) {
            if(currentVideoInitialTimestamp != timestamp) return;
            // An engine stop during a start or countdown cancels and closes video here. A running
            // take is stopped with reason 12, and onRecordStopped closes video after its reset.
            if(hasFlag(FLAG_ENGINE_INITIALING)){
                currentRecordTimestamp = 0L;
                removeFlag(FLAG_ENGINE_INITIALING);
                mModel.releaseRecordModule();
                boolean isRecoverWhileVideo = hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START);
                showExceptRecordStopDialog(isRecoverWhileVideo);
                closeVideoRecord();
            }else if(hasFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING)){
                //停止倒计时
                currentRecordTimestamp = 0L;
                removeFlag(FLAG_NORMAL_RECORD_TIME_COUNT_DOWNING);
                mModel.releaseRecordModule();
                boolean isRecoverWhileVideo = hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START);
                showExceptRecordStopDialog(isRecoverWhileVideo);
                resetRecordStatus(true);
                mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
                closeVideoRecord();
            }else if(hasFlag(FLAG_RECORDING)){
                mModel.recordStop(12, false);
            }else{
                closeVideoRecord();
            }
            mView.onReceivedDismissLoadingInstructions();
        }

        @Override
        public void onRecordStarted(OthersMoodRecordStartParams params) {
            if(params.timestamp != currentRecordTimestamp) return;
            //录音开始
            addFlag(FLAG_RECORDING);
            mView.onReceivedRecordStarted();
            mModel.clearPreassemblingEffectRecord();
            subscribePreassemblingEffect();
            pausePreviewAudioPlay();
        }

        @Override
        public void onRecordStopped(OthersMoodRecordStopParams stopParams, int reason) {
            // The token is zeroed and the module released before the reason is handled. The reason
            // is acted on only if recording had actually started.
            if(stopParams.timestamp != currentRecordTimestamp) return;
            currentRecordTimestamp = 0L;
            unsubscribePreassemblingEffect();
            if(reason == 3){
                mView.onReceivedToastNotify(R.string.mood_record_no_voice_stop_hint);
            }
            mModel.releaseRecordModule();
            recordingAudioConsole = null;
            preRecordStopParams = null;
            mView.onReceivedCloseVolumeControlDialogInstructions();
            if(hasFlag(FLAG_RECORDING)){
                removeFlag(FLAG_RECORDING);
                switch (reason){
                    // Reasons 1, 7, 8 and 12 come from this class's lifecycle, headset, focus and
                    // video-stop handling, and show the unexpected-stop dialog. Reason 5 comes
                    // from the back confirm and reason 6 from stopRecord(true). Other codes reach
                    // here from onRecordRequestStop or the model.
                    case 1:
                    case 7:
                    case 8:
                    case 11:
                    case 12:
                        showExceptRecordStopDialog(hasFlag(FLAG_VIDEO_RECORD_OPENING) || hasFlag(FLAG_AUTO_RESUME_VIDEO_RECORD_WHILE_NEXT_START));
                        resetRecordStatus(true);
                        if(reason == 12){
                            closeVideoRecord();
                        }
                        break;
                    case 5:
                        resetRecordStatus(true);
                        break;
                    case 6:
                        //重新录制
                        preRecordStopParams = stopParams;
                        startRecord(true, false);
                        break;
                    case 9:
                        break;
                    default:
                        //录制完成，进入编辑页面
                        MoodRecordVideoConsole console = recordVideoConsole;
                        if(console != null){
                            console.effect().saveCurrentParams();
                        }
                        addFlag(FLAG_RECORD_FINISHED);
                        jump2MoodEditPage(stopParams);
                        break;
                }
            }
        }

        @Override
        public void onRecordPaused(int reason) {

        }

        @Override
        public void onRecordResumed(int reason, int countDownSeconds) {

        }

        @Override
        public void onRecordRequestStop(int reason) {
            // A stop requested by the engine is sent back with its own reason, and MoodConfig
            // decides whether dialogues are built for it.
            mModel.recordStop(reason ,MoodConfig.needBuildDialogue(reason));
        }

        @Override
        public void onRecordIdentificationVoice(int peakLoudnessPercent, boolean hasVoice) {

        }

        @Override
        public void onRecordProgressUpdated(int progress_millis, boolean recordStartAlreadySendWords) {
            mView.onRecordProgressUpdated(progress_millis, recordStartAlreadySendWords);
        }

        @Override
        public void onRecordProgressWithoutSkipTimeUpdated(long recordedTimestamp, int progress_millis, boolean recordStartAlreadySendWords) {
            // Only progress for the current task updates the duration used by the too-short check
            // and the logs.
            if(recordedTimestamp == currentRecordTimestamp){
                mRecordedDuration = progress_millis;
            }
        }

        @Override
        public void onRecordLineCountUpdated(long recordedTimestamp, int currentLineCount, int maxLineCount) {

        }

        @Override
        public void onRecordAccompanyProgressUpdated(int progress_millis) {
            mView.onRecordAccompanyProgressUpdated(progress_millis);
        }

        @Override
        public void onRecordPointScore(float checkPoint, float pitchScore, float stabKeyScore, int singLevel, boolean isChrousStart) {
            mView.onReceivedRecordPointScore(checkPoint, pitchScore, stabKeyScore, singLevel, isChrousStart);
        }

        @Override
        public void onRecordLineScore(MoodConfig.RecordLineScore scoreLevel, int self_in_times, int emceeNumber) {
            mView.onReceivedRecordLineScore(scoreLevel, self_in_times, emceeNumber);
        }

        @Override
        public void onRecordSkillCount(MoodConfig.RecordSingSkill skillId, int skillCount) {
            mView.onReceivedRecordSkillCount(skillId, skillCount);
        }

        @Override
        public void onRecordSkillScore(int skillId, int skillScore) {
            mView.onReceivedRecordSkillScore(skillId, skillScore);
        }

        @Override
        public void onRecordSingedLyricLine(int line_index) {

        }

        @Override
        public void onRecordEngineReleased(long timestamp) {

        }
    };

    private final AbsScriptMoodRecordContract.IModel.BackgroundMusicRequestSubscriber mBackgroundMusicRequestSubscriber = new AbsScriptMoodRecordContract.IModel.BackgroundMusicRequestSubscriber() {

        @Override
        public void onRequestMusicCategoriesSucceed() {
            // Marked as requested so reopening the dialog uses the cached list instead of sending
            // a new request.
            addFlag(FLAG_HAS_REQUEST_MOOD_MUSICS);
            if(hasFlag(FLAG_IS_SELECTING_MUSIC)){
                List<MoodMusicCategoryEntity> categories =mModel.provideMusics();
                MoodMusicEntity music = mModel.provideSelectedMusic();
                mView.onReceivedMusicCategories(categories, music);
                if(music != null){
                    resumePreviewAudioPlay(music.getUrl());
                }
            }
        }

        @Override
        public void onRequestMusicCategoriesFailed(int scenariosCode, String message) {
            mView.onReceivedRequestMusicCategoriesFailed();
        }

        @Override
        public void onRequestMusicCategoryMusicsSucceed(int operatePosition, MoodMusicCategoryEntity category) {
            mView.onReceivedMusicCategoryMusics(operatePosition, category);
        }

        @Override
        public void onRequestMusicCategoryMusicsFailed(int operatePosition, MoodMusicCategoryEntity category, int scenariosCode, String message) {
            mView.onReceivedRequestMusicCategoryMusicsFailed(operatePosition, category);
        }

        @Override
        public void onRequestMusicCategoryMoreMusicsSucceed(int operatePosition, MoodMusicCategoryEntity category, boolean isAppend) {
            mView.onReceivedMusicCategoryMoreMusics(operatePosition, category, isAppend);
        }

        @Override
        public void onRequestMusicCategoryMoreMusicsFailed(int operatePosition, MoodMusicCategoryEntity category, int scenariosCode, String message) {
            mView.onReceivedMusicCategoryMoreMusicsFailed(operatePosition, category);
        }

    };

    private final MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber mFilterChangedSubscriber = new MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber() {

        @Override
        public void onFilterChanged(final MoodVideoFilterEntity moodVideoFilter) {
            // A null filter counts as id 0. The view is told only about a real change, and the
            // cache keeps the id so the filter is restored when video reopens.
            int setFilterId = moodVideoFilter == null ? 0 : moodVideoFilter.id;
            if(mFaceBeautyParamsCache != null && mFaceBeautyParamsCache.filterId != setFilterId){
                mFaceBeautyParamsCache.filterId = setFilterId;
                mView.onReceivedSelectingFilterChanged(moodVideoFilter);
            }
        }

    };

    private final MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber mPreassemblingEffectChangedSubscriber = new MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber() {
        @Override
        public void onPreassemblingChanged(final MoodVideoPreassemblingEffectResourceEntity preassemblingEffect) {
            // Active only between record start and stop, so the model collects just the effects
            // used during the take, which later go to the edit page.
            mModel.recordUsedPreassemblingEffect(preassemblingEffect);
        }

        @Override
        public void onPreassemblingVersionNotSupported(final MoodVideoPreassemblingEffectResourceEntity preassemblingEffect) {
        }

    };

    private final MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber mFaceBeautySwitchSubscriber = new MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber() {
        @Override
        public void onFaceBeautySwitchChanged(boolean isOn) {
            // The cached switch state is reapplied by onVideoRecordEngineInitialSucceed when the
            // camera reopens.
            if(mFaceBeautyParamsCache != null){
                mFaceBeautyParamsCache.isFaceBeautySwitchOn = isOn;
            }
        }
    };
}
