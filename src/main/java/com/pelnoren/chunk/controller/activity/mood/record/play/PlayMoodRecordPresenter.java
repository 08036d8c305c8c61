/*
 * Drives a play-along recording screen. It loads a notation and its instrument list, picks an
 * instrument, timbre and fingering, downloads that fingering's resources, and runs a practice
 * audio console until the user records; a finished take then goes to the edit activity. View
 * callbacks pass guard checks on the bits in mFlags, call into the model, and hear back through
 * the subscriber fields the model invokes for record-engine, instrument and collect events.
 * mAudioConsole is shared by practice and recording. A reset replaces it with a new practice
 * console, and it is nulled while the record engine starts, so console work is skipped until
 * onEngineInitFinished supplies one. Each stop request carries a numeric reason that
 * onRecordStopped turns into a reset, a restart, an exit or a jump to editing.
 */
package com.pelnoren.chunk.controller.activity.mood.record.play;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audioengine.utils.EffectUtils;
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
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.mood.BackgroundFileCleaner;
import com.pelnoren.chunk.controller.activity.mood.MoodFacebookLogManager;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentAccompaniedEditActivity;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.accompanied.playback.MusicInstrumentAccompaniedPlayBackActivity;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordPresenter;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.PlayMoodMetronomeCallback;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.accompanied.MusicInstrumentAccompaniedReverberationDialog;
import com.pelnoren.chunk.controller.dialog.mood.accompanied.MusicInstrumentDialog;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyWithFeedTypesEntity;
import com.pelnoren.chunk.model.mood.accompanied.ChordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicFingeringEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedConfig;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentResources;
import com.pelnoren.chunk.model.mood.accompanied.MusicTimbreEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationInstrumentEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationSingParamEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationTemplateEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationToningEntity;
import com.pelnoren.chunk.model.mood.edit.MoodEditReverberationType;
import com.pelnoren.chunk.model.mood.edit.MoodEditToneType;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.edit.MusicInstrumentAccompaniedMaterials;
import com.pelnoren.chunk.model.mood.record.MoodRecordReverberationType;
import com.pelnoren.chunk.model.mood.record.play.PlayMoodExamplePitchParams;
import com.pelnoren.chunk.model.mood.record.play.PlayMoodPractiseStartParams;
import com.pelnoren.chunk.model.mood.record.play.PlayMoodRecordInitialParams;
import com.pelnoren.chunk.model.mood.record.play.PlayMoodRecordStoppedParams;
import com.pelnoren.chunk.model.mood.record.play.PlayMoodTuneParams;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放录音逻辑实现
 */
final class PlayMoodRecordPresenter extends PlayMoodRecordContract.IPresenter {
    /**
     * Request code for the edit activity; handleActivityResult ignores any result that does not
     * carry it, so the flag and deNoiseId handling there applies only to returns from editing.
     */
    private final int REQUEST_CODE_OPEN_EDIT = 0x6E;
    /**
     * Each flag below is a single bit kept in mFlags, so hasFlag, addFlag and removeFlag can test
     * or change one without touching the others.
     */
    private final int FLAG_STRONGER_HINT_ON = 1<<0;//是否开启了强提醒，默认开启
    private final int FLAG_RECORDING = 1<<2;//是否处于录制歌曲状态，用来和练习状态区分
    private final int FLAG_IS_METRONOME_ON = 1<<3;//节拍器是否打开了
    private final int FLAG_OPEN_METRONOME_BECAUSE_PRACTICE_OPENED = 1<<4;//练习状态时打开了节拍器，录制引擎初始化完成后需要再打开
    private final int FLAG_JUMPING_EDIT = 1<<5;//跳转到编辑页面
    private final int FLAG_IS_CHANGING_FINGERING = 1 << 6;//正在切换指法
    /**
     * Set by onIViewStopped and cleared by onIViewRestarted; jump2EditPage reads it to decide
     * whether to open the edit page now or park the open step in mDelayOpenEditPageRunnable.
     */
    private final int FLAG_VIEW_STOPPED = 1 << 7;//页面已经不可见

    /**
     * Starts at 0, so every flag, including the stronger-hint bit, is off until init loads the
     * stored stronger-hint setting after resources are ready.
     */
    private int mFlags;

    /**
     * Id returned by the edit page with result 0x7B and passed to the next edit page through the
     * materials builder; it is reset to -1 on every edit result, so a value is used for one
     * recording only.
     */
    private int deNoiseId = -1;

    /**
     * One generator is shared by resource loading, chord playback and recording, so all of them
     * resolve the same files; onIViewDestroyed deletes the record and cover files it produces.
     */
    private final MusicInstrumentResourceFileGenerator mGenerator = new MusicInstrumentResourceFileGenerator();

    //调音相关
    private MoodRecordAudioConsole mAudioConsole;
    //页面不可见期间，不打开编辑页，等页面恢复后再打开
    private Runnable mDelayOpenEditPageRunnable;
    /**
     * Milliseconds recorded so far, taken from onRecordProgressUpdated. Stop requests compare it
     * with 5000, and quit and rerecord logs report it divided by 1000, for example 12500 becomes
     * 12 seconds.
     */
    private long mRecordedDuration;
    /**
     * Limits the system-volume toast to once per engine start: showSystemVolumeTooLowToast sets
     * it, and onEngineInitFinished clears it.
     */
    private boolean isShowSystemVolumeTooLowToast;

    /**
     * Compared by identity in changeMusicInstrument, so selecting the same instrument object twice
     * in a row starts no second load.
     */
    private MusicInstrumentEntity mPreChangedMusicInstrument;
    //耳机提示Runnable
    private Runnable mDismissHeadsetHintRunnable;

    /**
     * Each subscription is swapped out before re-subscribing and released in onIViewDestroyed, so
     * callbacks stop once the view is gone.
     */
    private Subscription mNotationRequestSubscription;
    private Subscription mRecordEngineSubscription;
    private Subscription mMusicInstrumentSubscription;

    private Subscription mAccompanyCollectRequestSubscription;

    /**
     * Token for the newest fingering load. Each loadAndSelectFingering call stores the current
     * time here and its listener keeps a copy, so only the listener whose copy still matches may
     * update the overlay, save the selection or clear FLAG_IS_CHANGING_FINGERING.
     */
    private long viewPagerSelectedWaitingMusicInstrumentTimeStamp;
    /**
     * Built once as the user id, an underscore and the server time, then reused for every branch
     * event and handed to the edit page, so all of them share one root id.
     */
    private String branchRootId;

    /**
     * Runs before the base class handles the intent. It pulls the holder parked in
     * PlayMoodRecordDataTransform and stores it and its related accompany in the model. A null
     * holder stores null for both, so the later beat id falls back to 0 and
     * onIViewCreatedAndConditionCheckSucceed finishes the page.
     */
    @Override
    protected void onIViewReceivedIntentBeforeSuper(Intent intent, boolean fromRecreate, Bundle savedInstanceState) {
        PlayMoodRecordDataTransform.DataTransformHolder dataTransformHolder = PlayMoodRecordDataTransform.provideDataTransform();
        this.mModel.saveInitialData(dataTransformHolder);
        this.mModel.saveRelatedAccompany(dataTransformHolder == null ? null : dataTransformHolder.relatedAccompany);
        MoodFacebookLogManager moodFacebookLogManager = MoodFacebookLogManager.currentNullableInstance();
        if (moodFacebookLogManager != null){
            // Logged only when a log manager instance already exists; the nullable accessor
            // creates none here.
            moodFacebookLogManager.logFacebookEventRecord(super.mView.onProvideViewInstance(), 4, false);
        }
        // Headset monitoring starts here so onHeadsetConnectStatusChanged can report status. That
        // method does nothing until an audio console exists.
        super.registerHeadsetStatus();
        MoodRelatedAccompanyEntity accompanyEntity = mModel.provideRelatedAccompany();
        BehaviorManager.ins().prepareMoodRecord(accompanyEntity != null ? accompanyEntity.getBeatId() : 0);
    }

    /**
     * Entry point after the base checks pass, and the target of every retry. It registers the
     * notation subscriber, then sends the detail request with the notation and feed ids. Without
     * initial data it finishes the page. A branch event is sent either way.
     */
    @Override
    protected void onIViewCreatedAndConditionCheckSucceed() {
        final PlayMoodRecordDataTransform.DataTransformHolder initialData = this.mModel.provideInitialData();
        if (initialData != null) {
            this.mNotationRequestSubscription = this.mModel.subscribeNotationRequest(new PlayMoodRecordContract.IModel.NotationRequestSubscriber() {
                @Override
                public void onRequestNotationSucceed(int code, String message, NotationEntity notation, List<MusicInstrumentEntity> instruments) {
                    // A notation that is null, fails its own non-null check, or is unavailable
                    // goes down the failure path with real code 480017, so it shows the same
                    // unrecoverable dialog as a server reply with that code.
                    if (notation == null || !notation.assertSelfNonNull() || !notation.isAvailable()) {
                        onRequestNotationFailed(code, message, 480017, null);
                        return;
                    }
                    // With no instruments nothing can be selected. The uncancelable dialog offers
                    // a retry, which reruns the whole request, or a quit.
                    if (instruments == null || instruments.size() == 0) {
                        PlayMoodRecordPresenter.this.mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 300, R.string.mood_record_resource_download_failed, R.string.mood_record_redownload, R.string.mood_record_quit, new HintAction() {
                            @Override
                            public void onAction() {
                                PlayMoodRecordPresenter.this.onIViewCreatedAndConditionCheckSucceed();
                            }
                        }, new HintAction() {
                            @Override
                            public void onAction() {
                                PlayMoodRecordPresenter.this.mView.onReceivedFinishInstructions();
                            }
                        });
                        return;
                    }
                    // The template from the initial data replaces the notation's feed template
                    // only when the reply carries no message; init later reads that template for
                    // pitch, instrument and speed.
                    if ((message == null || message.length() <= 0) && initialData.template != null) {
                        notation.setFeedTemplate(initialData.template);
                    }
                    PlayMoodRecordPresenter.this.init(notation, instruments);
                }

                @Override
                public void onRequestNotationFailed(int code, String message, int realCode, String jsonString) {
                    // Codes 480017 and 480014 share one dialog, and the accompany-missing code
                    // gets another. Both can only be confirmed into finishing the page. Any other
                    // failure goes to the view's generic failure handler.
                    if (480017 == realCode || 480014 == realCode) {
                        PlayMoodRecordPresenter.this.mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300, R.string.mood_record_notation_disable, R.string.confirm, new HintAction() {
                            @Override
                            public void onAction() {
                                PlayMoodRecordPresenter.this.mView.onReceivedFinishInstructions();
                            }
                        });
                    } else if (ErrorCodeConfig.ACCOMPANY_NOT_EXISTS == realCode) {
                        PlayMoodRecordPresenter.this.mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300, R.string.mood_record_accompany_disable, R.string.confirm, new HintAction() {
                            @Override
                            public void onAction() {
                                PlayMoodRecordPresenter.this.mView.onReceivedFinishInstructions();
                            }
                        });
                    } else {
                        PlayMoodRecordPresenter.this.mView.onReceivedRequestNotationInformationFailed();
                    }
                }
            });
            this.mModel.requestNotationDetail(this.mView.onProvideViewInstance(), this.mGenerator, initialData.notationId, initialData.feedId);
        } else {
            this.mView.onReceivedFinishInstructions();
        }
        branchEvent();
    }

    /**
     * Always answers true to the base class's accompany library check.
     */
    @Override
    protected boolean doAccompanyLibraryCheck() {
        return true;
    }

    /**
     * Clears the stopped flag first so a jump to editing that completes afterwards opens at once.
     * Any edit open deferred while stopped runs now; the field is cleared before running so the
     * open cannot happen twice.
     */
    @Override
    protected void onIViewRestarted() {
        removeFlag(FLAG_VIEW_STOPPED);
        Runnable delayOpenEditPageRunnable = this.mDelayOpenEditPageRunnable;
        this.mDelayOpenEditPageRunnable = null;
        if (delayOpenEditPageRunnable != null) {
            delayOpenEditPageRunnable.run();
        }
    }

    /**
     * Sends the "enterPreparePage" event. It runs on view creation and on resets that ask for it,
     * and all of them reuse branchRootId.
     */
    private void branchEvent(){
        String userId = BaseUserConfig.ins().getUserId();
        if (TextUtils.isEmpty(branchRootId)){
            branchRootId = userId + "_" + TimeFormat.getServerTimeByLocal();
        }
        new BranchAnalysis().eventFeedCustom(mView.onProvideViewInstance(),
                branchRootId,
                userId,
                "enterPreparePage",
                "play",
                "", "audio");
    }

    /**
     * Marks the view as stopped before anything else, so jump2EditPage defers the edit page. A
     * running recording is stopped with reason 1 unless TuneParametersModule reports tuning
     * enabled; onRecordStopped maps reason 1 to the exception dialog, a reset and stop state
     * "home".
     */
    @Override
    protected void onIViewStopped() {
        addFlag(FLAG_VIEW_STOPPED);
        if (hasFlag(FLAG_RECORDING) && !TuneParametersModule.hasTuneEnable()) {
            //如果用户来电话或者切换其他应用的时候，结束录音
            this.mModel.stopRecord(1, false);
        }
    }

    /**
     * Each subscription field is read into a local and nulled before unsubscribe, so a late
     * callback or a second destroy finds nothing to release. The replay hint is dismissed and the
     * generator's record and cover files are handed to the background cleaner.
     */
    @Override
    protected void onIViewDestroyed() {
        super.onIViewDestroyed();
        final Subscription notationRequestSubscription = this.mNotationRequestSubscription;
        this.mNotationRequestSubscription = null;
        if (notationRequestSubscription != null) {
            notationRequestSubscription.unsubscribe();
        }
        final Subscription recordEngineSubscription = this.mRecordEngineSubscription;
        this.mRecordEngineSubscription = null;
        if (recordEngineSubscription != null) {
            recordEngineSubscription.unsubscribe();
        }
        final Subscription musicInstrumentSubscription = this.mMusicInstrumentSubscription;
        this.mMusicInstrumentSubscription = null;
        if (musicInstrumentSubscription != null) {
            musicInstrumentSubscription.unsubscribe();
        }
        final Subscription accompanyCollectRequestSubscription = this.mAccompanyCollectRequestSubscription;
        this.mAccompanyCollectRequestSubscription = null;
        if (accompanyCollectRequestSubscription != null) {
            accompanyCollectRequestSubscription.unsubscribe();
        }
        this.mView.onReceivedDismissReplayHintInstructions(false);
        ///////////////////////////////////////////////////////////////////////////
        // 以下资源生成器中的文件
        ///////////////////////////////////////////////////////////////////////////
        BackgroundFileCleaner cleaner = new BackgroundFileCleaner();
        cleaner.clean(new File[] { mGenerator.generateRecordResourceFile(),
                mGenerator.generateMoodCoverResourceFile() }, false, true);
    }

    /**
     * Results from the edit page. FLAG_JUMPING_EDIT is cleared first so user actions work again.
     * Result 2 reuses the returned intent to open PelnoRenActivity as the home redirection with
     * 30003, result 3 finishes, and 0x7B keeps the returned noise id and starts a fresh recording.
     * Anything else rebuilds the practice state with resetRecord(true).
     */
    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_OPEN_EDIT == requestCode) {
            deNoiseId = -1;
            removeFlag(FLAG_JUMPING_EDIT);
            if (resultCode == 2 || resultCode == 3) {
                this.mView.onReceivedCloseAnimationConfig(false);
                if (resultCode == 2) {
                    data.setClass(this.mView.onProvideViewInstance(), PelnoRenActivity.class);
                    HomeRedirection.updateHomeIntent(data, 30003);
                    this.mView.onReceivedOpenActivityInstructions(data, true);
                } else {
                    this.mView.onReceivedFinishInstructions();
                }
            }else if (resultCode == 0x7B){
                if (data != null) {
                    deNoiseId = data.getIntExtra("noise_id" , -1);
                }
                startRecord(false , false);
            } else {
                this.resetRecord(true);
            }
        }
    }

    /**
     * 检测耳机连接情况
     */
    @Override
    protected void onHeadsetConnectStatusChanged(boolean firstCheck, boolean hasHeadsetPlugged, boolean currentLoopbackStatus, boolean wiredConnected, boolean bluetoothConnected, boolean loopbackEnable, boolean loopbackToastEnable, boolean isBluetooth) {
        final MoodRecordAudioConsole audioConsole = this.mAudioConsole;
        if (audioConsole == null) {
            return;
        }
        final MoodRecordAudioConsole.HeadsetModule headsetModule = audioConsole.headset();
        headsetModule.setHeadsetConnectStatus(hasHeadsetPlugged || currentLoopbackStatus);
        headsetModule.switchLoopback(hasHeadsetPlugged && !bluetoothConnected && HelperUtils.getHelperAppInstance().getMusicInstrumentAccompaniedLoopBack() == 1, false);
        final AbsMoodRecordPresenter.HeadsetStatusEntity headsetStatusEntity = getHeadsetStatus();
        this.mView.onReceivedHeadsetStatusChanged(hasHeadsetPlugged, currentLoopbackStatus, wiredConnected, bluetoothConnected, headsetModule.isSupportLoopback(), headsetStatusEntity.drawableRes, headsetStatusEntity.stringRes);
        if (hasHeadsetPlugged || currentLoopbackStatus) {
            // The hint is shown by default. For bluetooth it is suppressed only when bluetooth is
            // connected without a wired headset. Otherwise the loopback toast setting decides for
            // an active loopback and the loopback setting decides for a plugged headset.
            boolean needShowHint = true;
            if (isBluetooth) {
                if (bluetoothConnected && !wiredConnected) {
                    needShowHint = false;
                }
            } else if (currentLoopbackStatus) {
                needShowHint = loopbackToastEnable;
            } else if (hasHeadsetPlugged) {
                needShowHint = loopbackEnable;
            }
            if (!needShowHint) {
                return;
            }
            // Any pending dismiss task is cancelled without dispatching, so the old runnable
            // cannot hide the new hint early; the new runnable clears the field only if it is
            // still the current one.
            removeHeadsetHintDelayTask(false);
            this.mView.onReceivedShowHeadsetHint();
            this.mDismissHeadsetHintRunnable = new Runnable() {
                @Override
                public void run() {
                    if (PlayMoodRecordPresenter.this.mDismissHeadsetHintRunnable == this) {
                        PlayMoodRecordPresenter.this.mDismissHeadsetHintRunnable = null;
                    }
                    PlayMoodRecordPresenter.this.mView.onReceivedDismissHeadsetHint();
                }
            };
            this.mModel.requestRunDelayedTask(this.mDismissHeadsetHintRunnable, 3000);
        } else if (hasFlag(FLAG_RECORDING)) {
            this.mModel.stopRecord(7, false);
        }
    }

    /**
     * Losing audio focus during recording stops it with reason 8, which onRecordStopped treats
     * like the headset case but logs as "audioFocus".
     */
    @Override
    protected void onAudioFocusLost() {
        if (hasFlag(FLAG_RECORDING)) {
            this.mModel.stopRecord(8, false);
        }
    }

    /**
     * Ignored while jumping to editing. During recording it asks first, and the confirm action
     * checks the flag again because the take may have stopped while the dialog was open. If still
     * recording it stops with reason 5, which onRecordStopped turns into the same teardown and
     * finish. If not, it tears down directly. The quit is logged in whole seconds whenever a
     * related accompany exists.
     */
    @Override
    public void handleBackPressed() {
        this.mView.onReceivedDismissReplayHintInstructions(true);
        if (hasFlag(FLAG_JUMPING_EDIT)) {
            return;
        }
        if (hasFlag(FLAG_RECORDING)) {
            this.mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.mood_record_audio_recording_quit_hint, R.string.confirm, R.string.cancel, new HintAction() {
                @Override
                public void onAction() {
                    if (hasFlag(FLAG_RECORDING)) {
                        PlayMoodRecordPresenter.this.mModel.stopRecord(5, false);
                    }else {
                        if (hasFlag(FLAG_IS_METRONOME_ON)) {
                            removeFlag(FLAG_IS_METRONOME_ON);
                            if (mAudioConsole != null) {
                                mAudioConsole.play().closeMetronome();
                            }
                        }
                        mModel.stopChordWithPractice();
                        //释放资源解析任务
                        mModel.cancelLoadResource();
                        //释放调音过程中可能存在的提示框
                        mView.onReceivedDismissLowVolumeHintInstructions(true);
                        //释放合成模块
                        mModel.releasePracticeModule();
                        mView.onReceivedFinishInstructions();
                    }
                    final MoodRelatedAccompanyEntity relatedAccompany = mModel.provideRelatedAccompany();
                    if (relatedAccompany != null) {
                        BehaviorManager.ins().quitMoodRecord(relatedAccompany.getBeatId(), mRecordedDuration / 1000);
                    }
                }
            }, null);
        } else {
            // Not recording: close the metronome, stop practice chords, cancel resource parsing,
            // dismiss hints and release the practice module before finishing, the same steps the
            // reason-5 stop runs.
            if (hasFlag(FLAG_IS_METRONOME_ON)) {
                this.removeFlag(FLAG_IS_METRONOME_ON);
                if (this.mAudioConsole != null) {
                    this.mAudioConsole.play().closeMetronome();
                }
            }
            this.mModel.stopChordWithPractice();
            this.mModel.cancelLoadResource();
            //释放调音过程中可能存在的提示框
            this.mView.onReceivedDismissLowVolumeHintInstructions(true);
            this.mView.onReceivedDismissReplayHintInstructions(true);
            //释放合成模块
            this.mModel.releasePracticeModule();
            mView.onReceivedFinishInstructions();
        }
    }

    /**
     * Toggles recording. A running take stops with reason 0 only after more than 5000 ms; at
     * exactly 5000 ms the too-short toast still shows. Otherwise recording permission is
     * requested, and a result of 1 continues into startRecord, while any other value shows the
     * denied hint.
     */
    @Override
    public void startOrStopRecord(final boolean rerecord) {
        if (this.hasFlag(FLAG_JUMPING_EDIT)) {
            return;
        }
        if (this.hasFlag(FLAG_RECORDING)) {
            if (mRecordedDuration <= 5 * 1000) {
                mView.onReceivedToastNotify(R.string.mood_record_too_short_hint);
            } else {
                this.mModel.stopRecord(0, true);
            }
            return;
        }
        this.mView.onReceivedDismissReplayHintInstructions(true);
        //检测录音权限，如果没有录音权限，再去申请
        this.requestAudioRecordPermission(new MVPFrameContract.PermissionRequestCallback() {
            @Override
            public void onRequestPermissionResult(int requestId, String permission, int result) {
                if (result == 1) {
                    PlayMoodRecordPresenter.this.startRecord(rerecord, true);
                } else {
                    PlayMoodRecordPresenter.this.showAudioRecordPermissionDeniedHint();
                }
            }
        });
    }

    /**
     * Refuses while jumping to editing or already recording, reports the "playSinging" event, and
     * starts through innerStartRecord only after the permission callback reports 1.
     */
    @Override
    public void startRecord(final boolean rerecord, final boolean fromUser) {
        if (this.hasFlag(FLAG_JUMPING_EDIT)) {
            return;
        }
        if (this.hasFlag(FLAG_RECORDING)) {
            return;
        }
        ReportSingManager.INSTANCE.report("playSinging");
        this.mView.onReceivedDismissReplayHintInstructions(true);
        //检测录音权限，如果没有录音权限，再去申请
        this.requestAudioRecordPermission(new MVPFrameContract.PermissionRequestCallback() {
            @Override
            public void onRequestPermissionResult(int requestId, String permission, int result) {
                if (result == 1) {
                    PlayMoodRecordPresenter.this.innerStartRecord(rerecord);
                } else {
                    PlayMoodRecordPresenter.this.showAudioRecordPermissionDeniedHint();
                }
            }
        });
    }

    /**
     * Sends the "enterRecordPage" branch event and the start log, then dismisses hints. If the
     * metronome is on, the reopen flag is set before switchMetronome turns it off;
     * onEngineInitFinished uses that flag to turn it back on. The practice console is dropped, and
     * FLAG_RECORDING is set before the model starts, because every engine callback returns early
     * without it. Voice and instrument output go to the generator's two record files.
     */
    private void innerStartRecord(final boolean rerecord) {
        new BranchAnalysis().eventFeedCustom(mView.onProvideViewInstance(),
                branchRootId,
                BaseUserConfig.ins().getUserId(),
                "enterRecordPage",
                "play",
                "", "audio");
        //统计录音开始
        new Party3020Logger().startRecordMood(mView.onProvideViewInstance());
        this.mView.onReceivedDismissLowVolumeHintInstructions(true);
        this.mView.onReceivedDismissReplayHintInstructions(true);
        //录制前关闭节拍器，录制引擎初始化完成后再打开
        if (this.hasFlag(FLAG_IS_METRONOME_ON)) {
            this.addFlag(FLAG_OPEN_METRONOME_BECAUSE_PRACTICE_OPENED);
            this.switchMetronome();
        }
        this.mAudioConsole = null;
        this.addFlag(FLAG_RECORDING);
        this.mModel.startRecord(this.mView.onProvideViewInstance(), this.mGenerator.generateVoiceRecordFile().getPath(), this.mGenerator.generateMusicInstrumentRecordFile().getPath(), 60050, rerecord);
        //通知server，用户开始进行了录音
        if (!rerecord) {
            final NotationEntity notation = mModel.provideNotation();
            if (notation != null) {
                mModel.notifyServerNotationRecorded(this.mView.onProvideViewInstance(), notation);
                final MoodRelatedAccompanyWithFeedTypesEntity relatedAccompany = notation.getRelatedAccompany();
                if (relatedAccompany != null) {
                    RecordController.getInstance().updateAccompanySingTimes(relatedAccompany.getBeatId(), "feedNotation", null);
                }
            }
        }
    }

    @Override
    public void pauseOrResumeRecord(int recordDuration) {
        //录制过程中的暂停，不提供
    }

    @Override
    public void resumeRecord(int recordDuration) {
        //录制过程中的暂停，不提供
    }

    /**
     * Pausing only logs "feedPause" when the user asked; no recording state changes.
     */
    @Override
    public void pauseRecord(boolean fromUser) {
        if (fromUser) {
            BehaviorManager.ins().singleEvent("feedPause");
        }
    }

    /**
     * Same minimum-length rule as startOrStopRecord, but a permitted stop also cancels the
     * low-volume dismiss task, dismisses the headset hint at once through its runnable, and hides
     * the low-volume hint.
     */
    @Override
    public void stopRecord(boolean fromUser) {
        if (this.hasFlag(FLAG_JUMPING_EDIT)) {
            return;
        }
        if (this.hasFlag(FLAG_RECORDING)) {
            if (mRecordedDuration <= 5 * 1000) {
                mView.onReceivedToastNotify(R.string.mood_record_too_short_hint);
            } else {
                this.mModel.stopRecord(0, true);
                this.mModel.requestCancelDelayedTask(this.mDismissLowVolumeHintRunnable);
                this.removeHeadsetHintDelayTask(true);
                this.mView.onReceivedDismissLowVolumeHintInstructions(false);
            }
        }
    }

    /**
     * During recording, confirming stops with reason 6, and onRecordStopped answers that by
     * starting a new take with innerStartRecord(true). The rerecord log is written even if the
     * take had already ended. When not recording, it turns the metronome off, stops practice
     * chords, rebuilds practice without a branch event, and rechecks volume on the new console.
     */
    @Override
    public void rerecord() {
        if (this.hasFlag(FLAG_JUMPING_EDIT)) {
            return;
        }
        this.removeHeadsetHintDelayTask(true);
        if (this.hasFlag(FLAG_RECORDING)) {
            this.mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.mood_record_rerecord_hint, R.string.confirm, R.string.cancel, new HintAction() {
                @Override
                public void onAction() {
                    if (hasFlag(FLAG_RECORDING)) {
                        mModel.stopRecord(6, false);
                    }
                    BehaviorManager.ins().rerecordMoodRecord(mRecordedDuration / 1000);
                }
            }, null);
        } else {
            if (this.hasFlag(FLAG_IS_METRONOME_ON)) {
                this.switchMetronome();
            }
            this.mModel.stopChordWithPractice();
            this.resetRecord(false);
            if (this.mAudioConsole != null) {
                this.checkLowVolumeHint(this.mAudioConsole.tune(), false);
            }
        }
    }

    /**
     * The volume dialog opens only when a console exists, but the system-volume toast check runs
     * either way. Reverberation strength is stored only when the dialog reports a release, so
     * values passed during dragging are not written. Dismissing rechecks low volume, saves volumes
     * and stores the stronger-hint flag.
     */
    @Override
    public void controlVolume() {
        if (this.hasFlag(FLAG_JUMPING_EDIT)) {
            return;
        }
        this.removeHeadsetHintDelayTask(true);
        final MoodRecordAudioConsole audioConsole = this.mAudioConsole;
        if (audioConsole != null) {
            this.mView.onReceivedOpenVolumeControlDialogInstructions(this.hasFlag(FLAG_RECORDING), audioConsole, getHeadsetStatusBroadcastReceiver(), new MusicInstrumentAccompaniedReverberationDialog.MusicInstrumentAccompaniedReverberationDialogDialogListener() {
                @Override
                public void openVipPanel() {
                    PlayMoodRecordPresenter.this.onOpenVipPanel();
                }

                @Override
                public int provideReverberationCustomStrength(MoodRecordReverberationType typeEnum) {
                    int value = HelperUtils.getHelperAppInstance().getMoodRecordReverberationStrength(typeEnum.engineId, typeEnum.defaultStrengthValue);
                    return value;
                }

                @Override
                public void onReverberationStrength(int identity, int value, boolean release) {
                    if (release) {
                        HelperUtils.getHelperAppInstance().setMoodRecordReverberationStrength(identity, value);
                    }
                }

                @Override
                public void onDismissed(boolean force) {
                    PlayMoodRecordPresenter.this.checkLowVolumeHint(audioConsole.tune(), false);
                    PlayMoodRecordPresenter.this.mModel.saveVolumeToDisk();
                    HelperUtils.getHelperAppInstance().setMusicInstrumentAccompaniedStrongerHintOn(PlayMoodRecordPresenter.this.hasFlag(FLAG_STRONGER_HINT_ON));
                }
            });
        }
        showSystemVolumeTooLowToast();
    }

    @Override
    public void retryInit() {
        this.onIViewCreatedAndConditionCheckSucceed();
    }

    /**
     * Flips the stronger-hint bit and reports the new value to the view; it is stored to settings
     * when the volume dialog is dismissed.
     */
    @Override
    public void switchStrongHint() {
        if (this.hasFlag(FLAG_STRONGER_HINT_ON)) {
            this.removeFlag(FLAG_STRONGER_HINT_ON);
        } else {
            this.addFlag(FLAG_STRONGER_HINT_ON);
        }
        this.mView.onReceivedStrongerHintChanged(hasFlag(FLAG_STRONGER_HINT_ON));
    }

    /**
     * Ignored while jumping to editing or while a fingering change is loading. The flag flips even
     * without a console, so a later console starts in the right state only when some caller
     * reopens it, as onEngineInitFinished does. Metronome round events arrive off the UI thread
     * and are posted to it before calibrating the view.
     */
    @Override
    public void switchMetronome() {
        if (this.hasFlag(FLAG_JUMPING_EDIT) || this.hasFlag(FLAG_IS_CHANGING_FINGERING)) {
            return;
        }
        if (this.hasFlag(FLAG_IS_METRONOME_ON)) {
            this.removeFlag(FLAG_IS_METRONOME_ON);
            if (this.mAudioConsole != null) {
                this.mAudioConsole.play().closeMetronome();
            }
        } else {
            this.addFlag(FLAG_IS_METRONOME_ON);
            if (this.mAudioConsole != null) {
                this.mAudioConsole.play().openMetronome(new PlayMoodMetronomeCallback() {
                    @Override
                    public void onNextRound() {
                        PlayMoodRecordPresenter.this.mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                PlayMoodRecordPresenter.this.mView.onReceivedMetronomeNextRoundCalibration();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Opens details only for the instrument object the model currently has selected. Timbre and
     * fingering picks load with selectWithDownload and needDismissDialog both false, so an
     * uncached fingering downloads without becoming selected.
     */
    @Override
    public void showMusicInstrumentDetails(MusicInstrumentEntity musicInstrument) {
        if (this.mModel.provideSelectingMusicInstrument() != musicInstrument) {
            return;
        }
        this.mView.onReceivedOpenMusicInstrumentDialogInstructions(musicInstrument, new MusicInstrumentDialog.MusicInstrumentDialogListener() {
            @Override
            public void onMusicInstrumentTimbreClicked(MusicInstrumentEntity musicInstrument, MusicTimbreEntity musicTimbre) {
                MusicFingeringEntity musicFingering = musicTimbre.getSelectingFingering();
                // A timbre with no selected fingering falls back to its default; with neither, the
                // click does nothing.
                musicFingering = musicFingering == null ? musicTimbre.getDefaultFingering() : musicFingering;
                if (musicFingering == null) {
                    return;
                }
                PlayMoodRecordPresenter.this.loadAndSelectFingering(musicInstrument, musicTimbre, musicFingering, false, false);
            }

            @Override
            public void onMusicInstrumentFingeringClicked(MusicInstrumentEntity musicInstrument, MusicTimbreEntity musicTimbre, final MusicFingeringEntity musicFingering) {
                PlayMoodRecordPresenter.this.loadAndSelectFingering(musicInstrument, musicTimbre, musicFingering, false, false);
            }

            @Override
            public void onMusicInstrumentFingeringSpeedClicked(final int index) {
                //直接通知模型层
                final float speed = PlayMoodRecordPresenter.this.mModel.changeSpeed(index);
                // A positive returned speed restarts the metronome animation at the new tempo when
                // the metronome is on. The first lyric chord is then played as a practice preview.
                if (speed > 0 && PlayMoodRecordPresenter.this.hasFlag(FLAG_IS_METRONOME_ON)) {
                    PlayMoodRecordPresenter.this.mView.onReceivedStartMetronomeAnimations(MusicInstrumentAccompaniedConfig.calculateMetronomeDuration(speed));
                }
                //播放高亮拨弦
                final NotationEntity notation = mModel.provideNotation();
                if (notation != null) {
                    final MusicInstrumentAccompaniedLyricEntity lyricEntity = notation.getLyric();
                    if (lyricEntity != null && lyricEntity.mChords != null && lyricEntity.mChords.size() > 0) {
                        mModel.playChordWithPractice(mGenerator, lyricEntity.mChords.get(0));
                    }
                }

            }
        });
    }

    /**
     * Resolves timbre and fingering by falling back from the selected to the default object at
     * each level, and stops if either is missing. The load then both selects on download and
     * drives the downloading overlay.
     */
    @Override
    public void changeMusicInstrument(MusicInstrumentEntity musicInstrument) {
        if (musicInstrument == null) {
            return;
        }
        //与上次切换的乐器相同时忽略
        if (mPreChangedMusicInstrument == musicInstrument) {
            return;
        }
        mPreChangedMusicInstrument = musicInstrument;
        MusicTimbreEntity musicTimbre = musicInstrument.getSelectingTimbre();
        musicTimbre = musicTimbre == null ? musicInstrument.getDefaultTimbre() : musicTimbre;
        if (musicTimbre == null) {
            return;
        }
        MusicFingeringEntity musicFingering = musicTimbre.getSelectingFingering();
        musicFingering = musicFingering == null ? musicTimbre.getDefaultFingering() : musicFingering;
        if (musicFingering == null) {
            return;
        }
        loadAndSelectFingering(musicInstrument , musicTimbre , musicFingering , true , true);
    }

    /**
     * Chords go to the record path during recording and to the practice path otherwise; nothing
     * plays while jumping to editing. playHit does the same with ChordEntity.HIT.
     */
    @Override
    public void playChord(final ChordEntity chord, int position) {
        if (this.hasFlag(FLAG_JUMPING_EDIT)) {
            return;
        }
        if (this.hasFlag(FLAG_RECORDING)) {
            this.mModel.playChordWithRecord(this.mGenerator, chord);
        } else {
            this.mModel.playChordWithPractice(this.mGenerator, chord);
        }
    }

    @Override
    public void playHit() {
        if (this.hasFlag(FLAG_JUMPING_EDIT)) {
            return;
        }
        if (this.hasFlag(FLAG_RECORDING)) {
            this.mModel.playChordWithRecord(this.mGenerator, ChordEntity.HIT);
        } else {
            this.mModel.playChordWithPractice(this.mGenerator, ChordEntity.HIT);
        }
    }

    @Override
    public void recordLyricScrolled(int lineIndex) {
        this.mModel.recordLyricScrolled(lineIndex);
    }

    /**
     * Marks the playback guide as shown before checking anything. Only a notation that passes its
     * own check and has a template opens playback, after the metronome and practice chords stop,
     * with the notation passed through the activity's static setter.
     */
    @Override
    public void openReplay() {
        this.mView.onReceivedDismissReplayHintInstructions(true);
        HelperUtils.getHelperAppInstance().setShowMusicInstrumentAccompaniedPlaybackGuide();
        NotationEntity notation = mModel.provideNotation();
        if (notation != null && notation.assertSelfNonNull() && notation.getTemplate() != null) {
            if (this.hasFlag(FLAG_IS_METRONOME_ON)) {
                this.switchMetronome();
            }
            this.mModel.stopChordWithPractice();
            MusicInstrumentAccompaniedPlayBackActivity.setParamData(notation);
            this.mView.onReceivedOpenActivityInstructions(MusicInstrumentAccompaniedPlayBackActivity.class, null, false);
        }
    }

    /**
     * Collect status 1 is what an uncollect success stores and 2 what a collect success stores.
     * Only status 1 sends a collect request; any other status shows the already-collected toast.
     * Nothing happens without a related accompany.
     */
    @Override
    public void changedCollectStatus() {
        final NotationEntity notation = mModel.provideNotation();
        if (notation != null) {
            final MoodRelatedAccompanyWithFeedTypesEntity relatedAccompany = notation.getRelatedAccompany();
            if (relatedAccompany != null) {
                if (this.mModel.provideCollectStatus() == 1) {
                    this.mModel.requestCollectAccompany(this.mView.onProvideViewInstance(), relatedAccompany.getBeatId());
                } else {
                    this.mView.onReceivedToastNotify(R.string.room_collected_hint);
                }
            }
        }
    }

    /**
     * Shows the headset hint only when no dismiss task is pending, so repeated calls do not stack
     * timers; the runnable clears the field only if it is still the current one, then hides the
     * hint after 3000 ms.
     */
    @Override
    public void showHeadsetHint() {
        if (this.mDismissHeadsetHintRunnable == null) {
            this.mView.onReceivedShowHeadsetHint();
            this.mDismissHeadsetHintRunnable = new Runnable() {
                @Override
                public void run() {
                    if (PlayMoodRecordPresenter.this.mDismissHeadsetHintRunnable == this) {
                        PlayMoodRecordPresenter.this.mDismissHeadsetHintRunnable = null;
                    }
                    PlayMoodRecordPresenter.this.mView.onReceivedDismissHeadsetHint();
                }
            };
            this.mModel.requestRunDelayedTask(this.mDismissHeadsetHintRunnable, 3000);
        }
    }

    @Override
    public void dismissHeadsetHint() {
        this.removeHeadsetHintDelayTask(true);
    }

    /**
     * Tests that every bit of flag is set; for the single-bit flags here that is simply whether
     * that bit is on.
     */
    private boolean hasFlag(int flag) {
        return ((this.mFlags & flag) == flag);
    }

    private void addFlag(int flag) {
        this.mFlags = (this.mFlags | flag);
    }

    private void removeFlag(int flag) {
        this.mFlags = (this.mFlags & ~flag);
    }

    /**
     * Chooses the starting fingering in three passes, each trying only if the previous one found
     * none. First the template's last instrument entry is matched by instrument, timbre and
     * fingering id. Then the cached ids are matched. Finally the first instrument's default timbre
     * and fingering are used, and the cached ids are reset to -1. The caller ensures the list is
     * not empty. If a fingering is found its resources are loaded; otherwise a retry dialog reruns
     * the whole request.
     */
    private void init(
            final NotationEntity mNotation,
            final List<MusicInstrumentEntity> mMusicInstruments
    ) {
        //更新伴奏的feed类型
        final MoodRelatedAccompanyWithFeedTypesEntity relatedAccompany = mNotation.getRelatedAccompany();
        if (relatedAccompany != null) {
            RecordController.getInstance().updateAccompanyFeedType(relatedAccompany.getBeatId(), relatedAccompany.getFeedTypesStr(), relatedAccompany.getMidi());
        }
        //优先使用模板中的乐器参数，其次使用上次选择记录，最后使用默认乐器
        MusicInstrumentEntity selectingMusicInstrument = null;
        MusicTimbreEntity selectingMusicTimbre = null;
        MusicFingeringEntity selectingMusicFingering = null;

        //初始化示范音
        NotationTemplateEntity feedTemplateEntity = mNotation.getFeedTemplate();
        PlayMoodExamplePitchParams tuneP = null;
        if (feedTemplateEntity != null) {
            NotationSingParamEntity singParamEntity = feedTemplateEntity.getSingParam();
            if (singParamEntity != null) {
                int pitchLevel = singParamEntity.getElevator();
                // The template's elevator value becomes the example pitch parameter, even when no
                // instrument match is found later.
                tuneP = new PlayMoodExamplePitchParams(pitchLevel);
                NotationInstrumentEntity[] instrumentParameters = singParamEntity.getInstruments();
                if (instrumentParameters != null && instrumentParameters.length > 0) {
                    NotationInstrumentEntity playParameterEntity = instrumentParameters[instrumentParameters.length - 1];
                    if (playParameterEntity != null) {
                        final int parameterInstrumentId = playParameterEntity.getInstrumentId();
                        final int parameterTimbreId = playParameterEntity.getTimbreId();
                        final int parameterFingeringId = playParameterEntity.getFingeringId();
                        for (MusicInstrumentEntity iteratorMusicInstrumentEntity : mMusicInstruments) {
                            if (iteratorMusicInstrumentEntity != null && iteratorMusicInstrumentEntity.getId() == parameterInstrumentId) {
                                selectingMusicInstrument = iteratorMusicInstrumentEntity;
                                break;
                            }
                        }
                        if (selectingMusicInstrument != null) {
                            final ArrayList<MusicTimbreEntity> musicTimbres = selectingMusicInstrument.getTimbres();
                            if (musicTimbres != null && musicTimbres.size() > 0) {
                                for (MusicTimbreEntity iteratorMusicTimbre : musicTimbres) {
                                    if (iteratorMusicTimbre != null && iteratorMusicTimbre.getTimbreId() == parameterTimbreId) {
                                        selectingMusicTimbre = iteratorMusicTimbre;
                                        break;
                                    }
                                }
                            }
                            if (selectingMusicTimbre != null) {
                                final ArrayList<MusicFingeringEntity> musicFingerings = selectingMusicTimbre.getFingerings();
                                if (musicFingerings != null && musicFingerings.size() > 0) {
                                    for (final MusicFingeringEntity iteratorMusicFingering : musicFingerings) {
                                        if (iteratorMusicFingering != null && iteratorMusicFingering.getId() == parameterFingeringId) {
                                            selectingMusicFingering = iteratorMusicFingering;
                                            // Template speed is one-based and clamped into indexes
                                            // 0 to 4: speed 1 gives index 0, speed 3 gives 2, and
                                            // 9 or any value above 5 gives 4, while 0 or less
                                            // gives 0.
                                            selectingMusicFingering.setSelectingSpeedIndex(Math.min(4, Math.max((0), playParameterEntity.getSpeed() - 1)));
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A partial template match is discarded, since instrument and timbre are reset before the
        // cached ids are tried.
        if (selectingMusicFingering == null) {
            //没有找到推荐音色。那么取最后一次选择记录，如果没有，直接找第一个
            selectingMusicInstrument = null;
            selectingMusicTimbre = null;
            final int cacheMusicInstrumentId = HelperUtils.getHelperAppInstance().getSelectedMusicInstrumentId();
            for (final MusicInstrumentEntity iteratorMusicInstrument : mMusicInstruments) {
                if (iteratorMusicInstrument != null && iteratorMusicInstrument.getId() == cacheMusicInstrumentId) {
                    selectingMusicInstrument = iteratorMusicInstrument;
                    break;
                }
            }
            if (selectingMusicInstrument != null) {
                final ArrayList<MusicTimbreEntity> musicTimbres = selectingMusicInstrument.getTimbres();
                if (musicTimbres != null && musicTimbres.size() > 0) {
                    final int cacheMusicTimbreId = HelperUtils.getHelperAppInstance().getSelectedMusicTimbreId();
                    for (final MusicTimbreEntity iteratorMusicTimbre : musicTimbres) {
                        if (iteratorMusicTimbre != null && iteratorMusicTimbre.getTimbreId() == cacheMusicTimbreId) {
                            selectingMusicTimbre = iteratorMusicTimbre;
                            break;
                        }
                    }
                }
                if (selectingMusicTimbre != null) {
                    final ArrayList<MusicFingeringEntity> musicFingerings = selectingMusicTimbre.getFingerings();
                    if (musicFingerings != null && musicFingerings.size() > 0) {
                        final int cacheMusicFingeringId = HelperUtils.getHelperAppInstance().getSelectedMusicFingeringId();
                        for (final MusicFingeringEntity iteratorMusicFingering : musicFingerings) {
                            if (iteratorMusicFingering != null && iteratorMusicFingering.getId() == cacheMusicFingeringId) {
                                selectingMusicFingering = iteratorMusicFingering;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (selectingMusicFingering == null) {
            HelperUtils.getHelperAppInstance().setSelectedMusicInstrumentId(-1);
            HelperUtils.getHelperAppInstance().setSelectedMusicTimbreId(-1);
            HelperUtils.getHelperAppInstance().setSelectedMusicFingeringId(-1);
            selectingMusicInstrument = mMusicInstruments.get(0);
            if (selectingMusicInstrument != null) {
                selectingMusicTimbre = selectingMusicInstrument.getDefaultTimbre();
                if (selectingMusicTimbre != null) {
                    selectingMusicFingering = selectingMusicTimbre.getDefaultFingering();
                }
            }
        }
        if (selectingMusicFingering != null) {
            //加载资源，然后再进行初始化创作环境
            final PlayMoodExamplePitchParams tuneParams = tuneP;
            final MusicInstrumentEntity finalSelectingMusicInstrument = selectingMusicInstrument;
            final MusicTimbreEntity finalSelectingMusicTimbre = selectingMusicTimbre;
            final MusicFingeringEntity finalSelectingMusicFingering = selectingMusicFingering;
            // Only download success and failure matter at start-up, so the network, repeat and
            // progress callbacks are left empty.
            this.mModel.loadResource(selectingMusicFingering, this.mGenerator, new MusicInstrumentResources.ResourceLoadListener<MusicFingeringEntity>() {
                @Override
                public void onNeedNetworkLoading(MusicFingeringEntity fingeringEntity) {

                }

                @Override
                public void onDownloadRepeat(MusicFingeringEntity fingeringEntity) {

                }

                @Override
                public void onDownloadProgressChanged(MusicFingeringEntity fingeringEntity, long currentSize, long totalSize) {

                }

                // Replaces the engine, instrument and collect subscriptions before initializing
                // the model, so a repeated init does not leave two subscribers listening. It then
                // initializes the model with the notation and example pitch, and saves the chosen
                // selection.
                @Override
                public void onDownloadSucceed(MusicFingeringEntity fingeringEntity, boolean fromCache) {
                    if (PlayMoodRecordPresenter.this.mRecordEngineSubscription != null) {
                        final Subscription subscription = PlayMoodRecordPresenter.this.mRecordEngineSubscription;
                        PlayMoodRecordPresenter.this.mRecordEngineSubscription = null;
                        subscription.unsubscribe();
                    }
                    PlayMoodRecordPresenter.this.mRecordEngineSubscription = PlayMoodRecordPresenter.this.mModel.subscribeRecordEngine(PlayMoodRecordPresenter.this.mRecordEngineSubscriber);
                    if (PlayMoodRecordPresenter.this.mMusicInstrumentSubscription != null) {
                        final Subscription subscription = PlayMoodRecordPresenter.this.mMusicInstrumentSubscription;
                        PlayMoodRecordPresenter.this.mMusicInstrumentSubscription = null;
                        subscription.unsubscribe();
                    }
                    PlayMoodRecordPresenter.this.mMusicInstrumentSubscription = PlayMoodRecordPresenter.this.mModel.subscribeMusicInstruments(PlayMoodRecordPresenter.this.mMusicInstrumentsSubscriber);
                    if (PlayMoodRecordPresenter.this.mAccompanyCollectRequestSubscription != null) {
                        final Subscription accompanyCollectRequestSubscription = PlayMoodRecordPresenter.this.mAccompanyCollectRequestSubscription;
                        PlayMoodRecordPresenter.this.mAccompanyCollectRequestSubscription = null;
                        accompanyCollectRequestSubscription.unsubscribe();
                    }
                    PlayMoodRecordPresenter.this.mAccompanyCollectRequestSubscription = PlayMoodRecordPresenter.this.mModel.subscribeAccompanyCollectRequest(PlayMoodRecordPresenter.this.mAccompanyCollectRequestSubscriber);
                    //初始化模块
                    PlayMoodRecordPresenter.this.mModel.init(mNotation, tuneParams);
                    PlayMoodRecordPresenter.this.mModel.saveSelectedMusicInstrument(finalSelectingMusicInstrument, finalSelectingMusicTimbre, finalSelectingMusicFingering);
                    int selectedPosition = 0;
                    // With more than one instrument the list is padded for looped paging: the last
                    // two are put in front and the first two appended. For [A,B,C,D] with C
                    // chosen, the list becomes [C,D,A,B,C,D,A,B] and the index 2 moves to 4, which
                    // is still C. The caller's list itself is changed.
                    if (mMusicInstruments.size() > 1) {
                        //找到默认选中位置，然后在首尾各补两个item，用于循环展示
                        for (int i = 0; i < mMusicInstruments.size(); i++) {
                            if (mMusicInstruments.get(i) == finalSelectingMusicInstrument) {
                                selectedPosition = i;
                                break;
                            }
                        }
                        MusicInstrumentEntity musicInstrumentEntity1 = mMusicInstruments.get(0);
                        MusicInstrumentEntity musicInstrumentEntity2 = mMusicInstruments.get(1);
                        MusicInstrumentEntity musicInstrumentEntity3 = mMusicInstruments.get(mMusicInstruments.size() - 1);
                        MusicInstrumentEntity musicInstrumentEntity4 = mMusicInstruments.get(mMusicInstruments.size() - 2);
                        mMusicInstruments.add(0, musicInstrumentEntity3);
                        mMusicInstruments.add(0, musicInstrumentEntity4);
                        mMusicInstruments.add(musicInstrumentEntity1);
                        mMusicInstruments.add(musicInstrumentEntity2);
                        selectedPosition += 2;
                    }
                    // Stronger hint defaults to on when no value is stored.
                    if (HelperUtils.getHelperAppInstance().getMusicInstrumentAccompaniedStrongerHintOn(true)) {
                        PlayMoodRecordPresenter.this.addFlag(FLAG_STRONGER_HINT_ON);
                    } else {
                        PlayMoodRecordPresenter.this.removeFlag(FLAG_STRONGER_HINT_ON);
                    }
                    // The first-use guide shows once: the shown mark is stored as soon as it is
                    // found missing.
                    boolean needShowGuide = false;
                    if (!HelperUtils.getHelperAppInstance().hasShowMusicInstrumentAccompaniedGuide()) {
                        HelperUtils.getHelperAppInstance().setShowMusicInstrumentAccompaniedGuide();
                        needShowGuide = true;
                    }
                    //展示歌谱信息
                    PlayMoodRecordPresenter.this.mView.onReceivedNotationInformation(mNotation.getNameWithAutoTranslation(), mNotation.getLyric(), mNotation.getTemplate() != null, mMusicInstruments, selectedPosition, PlayMoodRecordPresenter.this.hasFlag(FLAG_STRONGER_HINT_ON), needShowGuide);
                    // The practice console is built after the view has the notation info, and its
                    // tune levels feed the first low-volume check.
                    final MoodRecordAudioConsole audioConsole = PlayMoodRecordPresenter.this.initPractiseModule();
                    PlayMoodRecordPresenter.this.mAudioConsole = audioConsole;
                    if (audioConsole != null) {
                        PlayMoodRecordPresenter.this.checkLowVolumeHint(audioConsole.tune(), false);
                    }
                    // The replay hint is built only while its guide is unshown. It runs after the
                    // main guide when that guide shows now, or at once otherwise. Inside, it
                    // checks again because the mark may be set by openReplay first, and it needs a
                    // notation with a template.
                    HintAction replayHintAction = null;
                    if (!HelperUtils.getHelperAppInstance().hasShowMusicInstrumentAccompaniedPlaybackGuide()) {
                        replayHintAction = new HintAction() {
                            @Override
                            public void onAction() {
                                if (HelperUtils.getHelperAppInstance().hasShowMusicInstrumentAccompaniedPlaybackGuide()) {
                                    return;
                                }
                                final NotationEntity notation = mModel.provideNotation();
                                if (notation == null || notation.getTemplate() == null) {
                                    return;
                                }
                                HelperUtils.getHelperAppInstance().setShowMusicInstrumentAccompaniedPlaybackGuide();
                                PlayMoodRecordPresenter.this.mView.onReceivedShowReplayHintInstructions();
                            }
                        };
                    }
                    if (needShowGuide) {
                        PlayMoodRecordPresenter.this.mView.onReceivedShowGuideInstructions(replayHintAction);
                    } else if (replayHintAction != null) {
                        replayHintAction.onAction();
                    }
                    if (relatedAccompany != null) {
                        PlayMoodRecordPresenter.this.mModel.requestAccompanyCollectStatus(PlayMoodRecordPresenter.this.mView.onProvideViewInstance(), relatedAccompany.getBeatId());
                    }
                    PlayMoodRecordPresenter.this.mModel.notifyServerNotationViewed(PlayMoodRecordPresenter.this.mView.onProvideViewInstance(), mNotation);
                }

                // A failed download offers a redownload that reruns init with the same notation
                // and list, or a quit.
                @Override
                public void onDownloadFailed(MusicFingeringEntity fingeringEntity) {
                    PlayMoodRecordPresenter.this.mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 300, R.string.mood_record_resource_download_failed, R.string.mood_record_redownload, R.string.mood_record_quit, new HintAction() {
                        @Override
                        public void onAction() {
                            PlayMoodRecordPresenter.this.init(mNotation, mMusicInstruments);
                        }
                    }, new HintAction() {
                        @Override
                        public void onAction() {
                            PlayMoodRecordPresenter.this.mView.onReceivedFinishInstructions();
                        }
                    });
                }
            });
        } else {
            this.mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 300, R.string.mood_record_resource_download_failed, R.string.mood_record_redownload, R.string.mood_record_quit, new HintAction() {
                @Override
                public void onAction() {
                    PlayMoodRecordPresenter.this.onIViewCreatedAndConditionCheckSucceed();
                }
            }, new HintAction() {
                @Override
                public void onAction() {
                    PlayMoodRecordPresenter.this.mView.onReceivedFinishInstructions();
                }
            });
        }
    }

    /**
     * Shows the hit button only for a non-null fingering that reports a hit.
     */
    private final PlayMoodRecordContract.IModel.MusicInstrumentsSubscriber mMusicInstrumentsSubscriber = new PlayMoodRecordContract.IModel.MusicInstrumentsSubscriber() {
        @Override
        public void onSelectingFingeringChanged(final MusicFingeringEntity selectingMusicFingering) {
            PlayMoodRecordPresenter.this.mView.onReceivedShowOrHideHitButton(selectingMusicFingering != null && selectingMusicFingering.hasHit());
        }
    };

    /**
     * Lets the model build the practice module, copies the current tuning, headset and speed state
     * into its console, and returns that console for the caller to store.
     */
    private MoodRecordAudioConsole initPractiseModule() {
        final PlayMoodPractiseStartParams startParams = this.mModel.initPracticeModule(this.mView.onProvideViewInstance());
        this.initAudioConsoleParams(startParams.audioConsole, startParams.tuneParams, startParams.notation);
        return startParams.audioConsole;
    }

    /**
     * 同步界面数据至module
     */
    private void initAudioConsoleParams(final MoodRecordAudioConsole audioConsole, final PlayMoodTuneParams tuneParams, final NotationEntity notation) {
        MoodRecordAudioConsole.HeadsetModule headsetModule = audioConsole.headset();
        AbsMoodRecordPresenter.HeadsetStatusEntity headsetStatusEntity = this.getHeadsetStatus();
        final HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver = getHeadsetStatusBroadcastReceiver();
        boolean wiredConnected = headsetStatusBroadcastReceiver.isWiredHeadsetUsing();
        boolean wiredPlugged= headsetStatusBroadcastReceiver.isWiredHeadsetConnected();
        boolean bluetoothConnected = headsetStatusBroadcastReceiver.isBluetoothHeadsetUsing();
        boolean bluetoothPlugged = headsetStatusBroadcastReceiver.isBluetoothHeadsetConnected();
        PlayMoodRecordPresenter.this.mView.onReceivedHeadsetStatusChanged(wiredConnected, bluetoothConnected,
                wiredPlugged, bluetoothPlugged,
                headsetModule.isSupportLoopback(), headsetStatusEntity.drawableRes, headsetStatusEntity.stringRes);
        headsetModule.setHeadsetConnectStatus(wiredConnected || bluetoothConnected);
        // Loopback turns on only when the user's loopback setting is on, a wired headset is in
        // use, and no bluetooth headset is connected.
        headsetModule.switchLoopback(tuneParams.userOperateLoopbackOn && wiredConnected && !bluetoothPlugged, false);
        MoodRecordAudioConsole.TuneModule tuneModule = audioConsole.tune();
        tuneModule.setVoiceVolume(tuneParams.voiceVolume);
        tuneModule.setMusicVolume(tuneParams.chordVolume);
        tuneModule.setPitchLevel(tuneParams.pitch);
        final MusicFingeringEntity selectingFingering = mModel.provideSelectingFingering();
        final float[] speedArray = selectingFingering == null ? null : selectingFingering.getSpeed();
        final int selectingSpeedIndex = selectingFingering == null ? 0 : selectingFingering.getSelectingSpeedIndex();
        float musicRate = 1;
        if (speedArray != null && speedArray.length > selectingSpeedIndex) {
            musicRate = speedArray[selectingSpeedIndex];
        }
        MoodRecordAudioConsole.PlayModule playModule = audioConsole.play();
        playModule.setMusicInstrumentRate(musicRate);
        playModule.setMetronomeBPM(MusicInstrumentAccompaniedConfig.calculateMetronomeBPM(musicRate, selectingFingering, notation));
        playModule.setMetronomeNumerator(MusicInstrumentAccompaniedConfig.calculateMetronomeNumerator(notation));
    }

    /**
     * Kept as one final instance so each check can cancel the pending dismiss before scheduling a
     * new 3000 ms one.
     */
    private final Runnable mDismissLowVolumeHintRunnable = new Runnable() {
        @Override
        public void run() {
            PlayMoodRecordPresenter.this.mView.onReceivedDismissLowVolumeHintInstructions(true);
        }
    };

    /**
     * During recording the voice level is checked first: 15 of 100 is 0.15, below 0.2, so the
     * voice hint shows. Otherwise the chord level gets the same 0.2 test, so at most one hint
     * shows per call. With needCheckHeadsetHint, the headset hint also shows for 3000 ms when the
     * base status asks for it.
     */
    private void checkLowVolumeHint(final MoodRecordAudioConsole.TuneModule tuneModule, boolean needCheckHeadsetHint) {
        if (tuneModule == null) {
            return;
        }
        final int voiceCurrentVolume = tuneModule.getVoiceVolume();
        final int voiceMaxVolume = tuneModule.voiceMaxVolume();
        final int chordCurrentVolume = tuneModule.getMusicVolume();

        final int chordMaxVolume = tuneModule.musicMaxVolume();
        if (this.hasFlag(FLAG_RECORDING) && (voiceCurrentVolume * 1.0f / voiceMaxVolume < 0.2f)) {
            this.mModel.requestCancelDelayedTask(this.mDismissLowVolumeHintRunnable);
            this.mView.onReceivedShowLowVolumeHintInstructions(R.string.music_instrument_accompanied_headset_back_low_volume_hint);
            this.mModel.requestRunDelayedTask(this.mDismissLowVolumeHintRunnable, 3000);
        } else if (chordCurrentVolume * 1.0f / chordMaxVolume < 0.2f) {
            this.mModel.requestCancelDelayedTask(this.mDismissLowVolumeHintRunnable);
            this.mView.onReceivedShowLowVolumeHintInstructions(R.string.music_instrument_accompanied_music_instrument_low_volume_hint);
            this.mModel.requestRunDelayedTask(this.mDismissLowVolumeHintRunnable, 3000);
        }

        if (needCheckHeadsetHint && getHeadsetStatus().needShow) {
            this.mView.onReceivedShowHeadsetHint();
            this.mDismissHeadsetHintRunnable = new Runnable() {
                @Override
                public void run() {
                    if (PlayMoodRecordPresenter.this.mDismissHeadsetHintRunnable == this) {
                        PlayMoodRecordPresenter.this.mDismissHeadsetHintRunnable = null;
                    }
                    PlayMoodRecordPresenter.this.mView.onReceivedDismissHeadsetHint();
                }
            };
            this.mModel.requestRunDelayedTask(this.mDismissHeadsetHintRunnable, 3000);
        }
    }

    /**
     * Engine events from the model. Those that change state return early unless FLAG_RECORDING is
     * set, so late events after a stop or before a start are dropped.
     */
    private final PlayMoodRecordContract.IModel.RecordEngineSubscriber mRecordEngineSubscriber = new PlayMoodRecordContract.IModel.RecordEngineSubscriber() {
        @Override
        public void onLoopbackStatusChanged(boolean using) {
        }

        // Takes the recording console in place of the practice one and applies the same parameter
        // sync, then checks low volume including the headset hint. The view gets the 5000 ms
        // figure also used as the minimum take length, and the system-volume toast may show again.
        // A metronome closed by innerStartRecord is reopened. Only first takes log the record
        // start, with beat id 0 when there is no related accompany.
        @Override
        public void onEngineInitFinished(final PlayMoodRecordInitialParams params) {
            if (!hasFlag(FLAG_RECORDING)) {
                return;
            }
            PlayMoodRecordPresenter.this.mAudioConsole = params.audioConsole;
            PlayMoodRecordPresenter.this.initAudioConsoleParams(params.audioConsole, params.tuneParams, params.notation);
            PlayMoodRecordPresenter.this.checkLowVolumeHint(PlayMoodRecordPresenter.this.mAudioConsole.tune(), true);
            PlayMoodRecordPresenter.this.mView.onReceivedRecordPreparing(5 * 1000, params.duration, params.isRerecord);
            PlayMoodRecordPresenter.this.isShowSystemVolumeTooLowToast = false;
            if (PlayMoodRecordPresenter.this.hasFlag(FLAG_OPEN_METRONOME_BECAUSE_PRACTICE_OPENED)) {
                PlayMoodRecordPresenter.this.switchMetronome();
            }
            if (!params.isRerecord) {
                int beatId = 0;
                if (params.notation != null && params.notation.getRelatedAccompany() != null){
                    beatId = params.notation.getRelatedAccompany().getBeatId();
                }
                BehaviorManager.ins().startMoodRecord(beatId, "notation", false,0,0,0,0,0,0,0,0);
            }
        }

        @Override
        public void onEngineReleased() {

        }

        // The accompany start statistic uses "6" and is sent only when a related accompany exists.
        @Override
        public void onRecordStarted() {
            if (!hasFlag(FLAG_RECORDING)) {
                return;
            }
            PlayMoodRecordPresenter.this.mView.onReceivedRecordStarted();
            MoodRelatedAccompanyEntity relatedAccompanyEntity = mModel.provideRelatedAccompany();
            if (relatedAccompanyEntity != null){
                provideAccompanyStatisticsModule().recordAccompanyStarted("6",
                        relatedAccompanyEntity.getBeatId(), 0);
            }
        }

        // The duration is stored before the flag check, so stop requests and logs see the last
        // value even after recording ended.
        @Override
        public void onRecordProgressUpdated(final int current, final int total) {
            PlayMoodRecordPresenter.this.mRecordedDuration = current;
            if (!hasFlag(FLAG_RECORDING)) {
                return;
            }
            PlayMoodRecordPresenter.this.mView.onReceivedRecordProgressUpdated(current, total);
        }

        // Clearing FLAG_RECORDING first makes a repeated stop event return early. The metronome,
        // record module and console are always released. Reason 1, 7 and 8 show the exception
        // dialog and reset. Reason 5 finishes the page, reason 6 starts a new take, and reason 9
        // resets. Any other reason, such as 0 or 2, goes to editing only if at least 5000 ms were
        // recorded.
        @Override
        public void onRecordStopped(final PlayMoodRecordStoppedParams stoppedParams) {
            if (!hasFlag(FLAG_RECORDING)) {
                return;
            }
            PlayMoodRecordPresenter.this.removeFlag(FLAG_RECORDING);
            PlayMoodRecordPresenter.this.mView.onReceivedDismissLowVolumeHintInstructions(true);
            PlayMoodRecordPresenter.this.mView.onReceivedCloseVolumeControlDialogInstructions();
            if (PlayMoodRecordPresenter.this.hasFlag(FLAG_IS_METRONOME_ON)) {
                PlayMoodRecordPresenter.this.switchMetronome();
            }
            PlayMoodRecordPresenter.this.removeFlag(FLAG_OPEN_METRONOME_BECAUSE_PRACTICE_OPENED);
            PlayMoodRecordPresenter.this.mModel.releaseRecordModule();
            PlayMoodRecordPresenter.this.mAudioConsole = null;
            String stopState = null;
            if (stoppedParams.reason == 1
                    || stoppedParams.reason == 7
                    || stoppedParams.reason == 8) {
                PlayMoodRecordPresenter.this.showExceptRecordStopDialog(false);
                PlayMoodRecordPresenter.this.resetRecord(true);
                if (stoppedParams.reason == 1) {
                    stopState = "home";
                } else if (stoppedParams.reason == 7) {
                    stopState = "reset";
                } else if (stoppedParams.reason == 8){
                    stopState = "audioFocus";
                }
            } else if (stoppedParams.reason == 5) {
                // The console was nulled above, so only the metronome flag changes here.
                if (PlayMoodRecordPresenter.this.hasFlag(FLAG_IS_METRONOME_ON)) {
                    PlayMoodRecordPresenter.this.removeFlag(FLAG_IS_METRONOME_ON);
                    if (PlayMoodRecordPresenter.this.mAudioConsole != null) {
                        PlayMoodRecordPresenter.this.mAudioConsole.play().closeMetronome();
                    }
                }
                PlayMoodRecordPresenter.this.mModel.stopChordWithPractice();
                //释放资源解析任务
                PlayMoodRecordPresenter.this.mModel.cancelLoadResource();
                //释放调音过程中可能存在的提示框
                PlayMoodRecordPresenter.this.mView.onReceivedDismissLowVolumeHintInstructions(true);
                //释放合成模块
                PlayMoodRecordPresenter.this.mModel.releasePracticeModule();
                PlayMoodRecordPresenter.this.mView.onReceivedFinishInstructions();
                stopState = "exit";
            } else if (stoppedParams.reason == 6) {
                PlayMoodRecordPresenter.this.innerStartRecord(true);
                stopState = "reset";
            } else if (stoppedParams.reason == 9) {
                PlayMoodRecordPresenter.this.resetRecord(true);
                stopState = "exception";
            } else {
                // A take of 4999 ms or less is reset with the too-short toast. A longer take sets
                // FLAG_JUMPING_EDIT, which blocks recording, chords and the metronome until
                // handleActivityResult clears it; reason 2 also tells the view the take ended by
                // timeout.
                if (stoppedParams.duration < 5 * 1000) {
                    PlayMoodRecordPresenter.this.mView.onReceivedToastNotify(R.string.mood_record_too_short_hint);
                    PlayMoodRecordPresenter.this.resetRecord(true);
                } else {
                    PlayMoodRecordPresenter.this.addFlag(FLAG_JUMPING_EDIT);
                    if (stoppedParams.reason == 2) {
                        PlayMoodRecordPresenter.this.mView.onReceivedRecordFinishedByTimeout();
                    }
                    PlayMoodRecordPresenter.this.jump2EditPage(stoppedParams);
                }
                stopState = "finish";
            }
            // Every branch sets a stop state, so the stop statistic is sent whenever a related
            // accompany exists.
            if (stopState != null) {
                final MoodRelatedAccompanyEntity relatedAccompanyEntity = mModel.provideRelatedAccompany();
                if (relatedAccompanyEntity != null) {
                    provideAccompanyStatisticsModule().recordAccompanyStopped("6", relatedAccompanyEntity.getBeatId(), 0, false, false, stopState);
                }
            }
        }

        // The view gets the engine pitch shifted by 6: -6 becomes 0 and 2 becomes 8.
        @Override
        public void onPitchChanged(int currentPitch) {
            PlayMoodRecordPresenter.this.mView.onReceivedRecordPitchChanged(currentPitch + 6);
        }

        @Override
        public void onReceivedMetronomeOpened(float bpm) {
            PlayMoodRecordPresenter.this.mView.onReceivedStartMetronomeAnimations(MusicInstrumentAccompaniedConfig.calculateMetronomeDuration(bpm));
        }

        @Override
        public void onReceivedMetronomeClosed() {
            PlayMoodRecordPresenter.this.mView.onReceivedStopMetronomeAnimations();
        }
    };

    /**
     * Keeps the model's collect status and the view in step: a status reply stores the server
     * value, a collect success stores 2 and an uncollect success stores 1.
     */
    private final AbsMoodRecordContract.IModel.AccompanyCollectRequestSubscriber mAccompanyCollectRequestSubscriber = new AbsMoodRecordContract.IModel.AccompanyCollectRequestSubscriber() {
        @Override
        public void onRequestCollectStatusSucceed(final int collectStatus) {
            PlayMoodRecordPresenter.this.mModel.saveCollectStatus(collectStatus);
            PlayMoodRecordPresenter.this.mView.onReceivedCollectStatusChanged(collectStatus);
        }

        @Override
        public void onRequestCollectAccompanySucceed() {
            PlayMoodRecordPresenter.this.mView.onReceivedToastNotify(R.string.accompany_collect_success);
            PlayMoodRecordPresenter.this.mModel.saveCollectStatus(2);
            PlayMoodRecordPresenter.this.mView.onReceivedCollectStatusChanged(2);
        }

        // The non-VIP limit code gets a dialog whose title is the first string, then the VIP
        // maximum count tinted with color_ff583c over exactly the appended digits, then the second
        // string. Its action opens VipShopActivity with Origin 20 and no transition animation. The
        // full-list code and all other codes only toast.
        @Override
        public void onRequestCollectAccompanyFailed(final int realCode, final String realMessage) {
            final FragmentActivity activity = PlayMoodRecordPresenter.this.mView.onProvideViewInstance();
            if (realCode == ErrorCodeConfig.ACCOMPANIES_COLLECT_NOT_VIP_FULLED) {
                final String hintString = activity.getString(R.string.accompany_collect_vip_max_limit_title_1);
                final SpannableStringBuilder stringBuilder = new SpannableStringBuilder(hintString);
                final String vipMaxString = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
                int start = stringBuilder.length();
                stringBuilder.append(vipMaxString);
                int end = stringBuilder.length();
                stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff583c)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.append(activity.getString(R.string.accompany_collect_vip_max_limit_title_2));
                DialogHint hintDialog = DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, stringBuilder, R.string.accompany_collect_not_open_vip, null, R.string.accompany_collect_open_vip, new HintAction() {
                    @Override
                    public void onAction() {
                        final Bundle bundle = new Bundle();
                        bundle.putInt("Origin", 20);
                        final Intent intent = new Intent(activity, VipShopActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                });
                hintDialog.show();
            } else if (realCode == ErrorCodeConfig.ACCOMPANIES_COLLECT_FULLED) {
                PlayMoodRecordPresenter.this.mView.onReceivedToastNotify(R.string.golden_melody_collect_failed_by_fulled);
            } else {
                PlayMoodRecordPresenter.this.mView.onReceivedToastNotify(R.string.golden_melody_collect_failed);
            }
        }

        @Override
        public void onRequestUncollectAccompanySucceed() {
            PlayMoodRecordPresenter.this.mModel.saveCollectStatus(1);
            PlayMoodRecordPresenter.this.mView.onReceivedCollectStatusChanged(1);
        }
    };

    /**
     * Returns the screen to practice. It cancels the low-volume dismiss, drops the headset dismiss
     * task without dispatching, resets the view with whether a template exists, reposts the
     * collect status, and builds a fresh practice console. needBranch decides whether the
     * prepare-page event is sent again.
     */
    private void resetRecord(boolean needBranch) {
        this.mModel.requestCancelDelayedTask(this.mDismissLowVolumeHintRunnable);
        this.removeHeadsetHintDelayTask(false);
        final NotationEntity notation = this.mModel.provideNotation();
        this.mView.onReceivedRecordReset(notation != null && notation.getTemplate() != null);
        this.mView.onReceivedCollectStatusChanged(this.mModel.provideCollectStatus());
        this.mAudioConsole = this.initPractiseModule();
        if (needBranch) {
            branchEvent();
        }
    }

    /**
     * A click on the already selected fingering only previews the first lyric chord when not
     * recording. Otherwise the metronome is turned off, FLAG_IS_CHANGING_FINGERING blocks it from
     * reopening, and the load starts with a new timestamp token. selectWithDownload decides if a
     * downloaded fingering is selected; needDismissDialog decides if the downloading overlay is
     * driven.
     */
    private void loadAndSelectFingering(final MusicInstrumentEntity musicInstrument, final MusicTimbreEntity musicTimbre, final MusicFingeringEntity musicFingering, final boolean selectWithDownload, final boolean needDismissDialog) {
        if (!needDismissDialog && musicFingering.isSelected()) {
            if (!this.hasFlag(FLAG_RECORDING)) {
                //已经是选中了音色
                final NotationEntity notation = mModel.provideNotation();
                if (notation != null) {
                    final MusicInstrumentAccompaniedLyricEntity lyricEntity = notation.getLyric();
                    if (lyricEntity != null && lyricEntity.mChords.size() > 0) {
                        this.mModel.playChordWithPractice(this.mGenerator, lyricEntity.mChords.get(0));
                    }
                }
            }
            return;
        }
        if (this.hasFlag(FLAG_IS_METRONOME_ON)) {
            //切换音色的时候，关闭节拍器
            this.switchMetronome();
        }
        //切换期间用户可能多次切换指法，以最后一次切换的时间戳为准
        this.addFlag(FLAG_IS_CHANGING_FINGERING);
        final long timestamp = this.viewPagerSelectedWaitingMusicInstrumentTimeStamp = System.currentTimeMillis();
        this.mModel.loadResource(musicFingering, this.mGenerator, new MusicInstrumentResources.ResourceLoadListener<MusicFingeringEntity>() {
            private int prePercent = 0;
            private DataBindingSubscription mRepeatStatusSubscription;
            private DataBindingSubscription mRepeatProgressSubscription;

            // A download already in progress is followed only when the overlay is driven. The
            // status binding starts progress tracking on success. If it fails, the selection is
            // still completed when local files exist, and otherwise the failure path runs.
            @Override
            public void onDownloadRepeat(final MusicFingeringEntity fingeringEntity) {
                if (needDismissDialog) {
                    this.mRepeatStatusSubscription = fingeringEntity.bind(2, new MusicFingeringEntity.MusicFingeringDownloadStatusBinder() {
                        @Override
                        public void onDownloadStatusChanged(MusicFingeringEntity entity, boolean downloading, boolean success) {
                            if (success) {
                                //已在下载中，监听下载进度
                                processNeedNetworkLoading();
                                mRepeatProgressSubscription = fingeringEntity.bind(3, new MusicFingeringEntity.MusicFingeringDownloadProgressBinder() {
                                    @Override
                                    public void onDownloadProgressChanged(MusicFingeringEntity musicFingeringEntity, long currentSize, long totalSize) {
                                        processDownloadProgress(currentSize, totalSize);
                                    }
                                }, true);
                            } else if (entity.hasLocalFiles()) {
                                processDownloadSucceed(false);
                            } else {
                                processDownloadFailed();
                            }
                        }
                    }, true);
                }
            }

            // A fingering that needs downloading stops being the instrument's selected fingering.
            // It is marked as downloading on itself, its instrument and its timbre, so the view
            // can show it as loading.
            @Override
            public void onNeedNetworkLoading(MusicFingeringEntity fingeringEntity) {
                if (musicInstrument.getSelectingFingering() == fingeringEntity) {
                    if (fingeringEntity != null) {
                        musicInstrument.setSelectingFingering(null);
                    }
                }
                fingeringEntity.setDownloading(true);
                musicInstrument.setDownloadingFingering(fingeringEntity);
                musicTimbre.setDownloadingFingering(fingeringEntity);
                this.processNeedNetworkLoading();
            }

            private void processNeedNetworkLoading() {
                if (needDismissDialog && timestamp == PlayMoodRecordPresenter.this.viewPagerSelectedWaitingMusicInstrumentTimeStamp) {
                    PlayMoodRecordPresenter.this.mView.onReceivedShowFingeringDownloadingMongolia();
                }
            }

            @Override
            public void onDownloadProgressChanged(MusicFingeringEntity fingeringEntity, long currentSize, long totalSize) {
                fingeringEntity.setDownloadProgress(currentSize, totalSize);
                this.processDownloadProgress(currentSize, totalSize);
            }

            private void processDownloadProgress(long currentSize, long totalSize) {
                if (needDismissDialog && timestamp == PlayMoodRecordPresenter.this.viewPagerSelectedWaitingMusicInstrumentTimeStamp) {
                    // Percent is computed as currentSize / (totalSize / 100) in integer math; for
                    // example, 512 of 2048 gives 512 / 20 = 25. A totalSize under 100 uses
                    // currentSize * 100 / totalSize, and a zero or unknown totalSize gives 0. The
                    // view is only updated when the percent changes.
                    final int percent = totalSize >= 100 ? (int) (currentSize / (totalSize / 100)) : (totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0);
                    if (percent != this.prePercent) {
                        this.prePercent = percent;
                        PlayMoodRecordPresenter.this.mView.onReceivedFingeringDownloadingMongoliaProgressUpdated(this.prePercent);
                    }
                }
            }

            // Clears the downloading marks and releases any repeat bindings before finishing the
            // selection.
            @Override
            public void onDownloadSucceed(MusicFingeringEntity fingeringEntity, boolean fromCache) {
                fingeringEntity.setDownloading(false);
                musicInstrument.setDownloadingFingering(null);
                musicTimbre.setDownloadingFingering(null);
                this.processDownloadSucceed(fromCache);
            }

            // The selection is saved only for the newest load and only when it selects on download
            // or came from cache. A dialog pick that had to download is therefore left unselected.
            // The chord preview plays only for dialog picks and not during recording. The overlay
            // and the changing flag are cleared only for the newest load.
            private void processDownloadSucceed(boolean fromCache) {
                this.unbind();
                if ((selectWithDownload || fromCache) && timestamp == PlayMoodRecordPresenter.this.viewPagerSelectedWaitingMusicInstrumentTimeStamp) {
                    PlayMoodRecordPresenter.this.mModel.saveSelectedMusicInstrument(musicInstrument, musicTimbre, musicFingering);
                    //滑动选定伴奏下载成功，不用播放
                    if (!selectWithDownload) {
                        if (!PlayMoodRecordPresenter.this.hasFlag(FLAG_RECORDING)) {
                            //播放高亮拨弦
                            final NotationEntity notation = mModel.provideNotation();
                            if (notation != null) {
                                final MusicInstrumentAccompaniedLyricEntity lyricEntity = notation.getLyric();
                                if (lyricEntity != null && lyricEntity.mChords.size() > 0) {
                                    PlayMoodRecordPresenter.this.mModel.playChordWithPractice(PlayMoodRecordPresenter.this.mGenerator, lyricEntity.mChords.get(0));
                                }
                            }
                        }
                    }
                }
                if (needDismissDialog && timestamp == PlayMoodRecordPresenter.this.viewPagerSelectedWaitingMusicInstrumentTimeStamp) {
                    PlayMoodRecordPresenter.this.mView.onReceivedDismissFingeringDownloadingMongolia();
                }
                if (timestamp == PlayMoodRecordPresenter.this.viewPagerSelectedWaitingMusicInstrumentTimeStamp) {
                    PlayMoodRecordPresenter.this.removeFlag(FLAG_IS_CHANGING_FINGERING);
                }
            }

            @Override
            public void onDownloadFailed(MusicFingeringEntity fingeringEntity) {
                fingeringEntity.setDownloading(false);
                musicInstrument.setDownloadingFingering(null);
                musicTimbre.setDownloadingFingering(null);
                this.processDownloadFailed();
            }

            // A stale failure is ignored. For the newest load, the overlay offers a retry that
            // reloads with the overlay still shown, provided no newer load has started; without
            // the overlay, a toast is shown. Either way the changing flag is cleared.
            private void processDownloadFailed() {
                unbind();
                if (timestamp == PlayMoodRecordPresenter.this.viewPagerSelectedWaitingMusicInstrumentTimeStamp) {
                    if (needDismissDialog) {
                        PlayMoodRecordPresenter.this.mView.onReceivedShowFingeringDownloadingMongoliaFailed(new HintAction() {
                            @Override
                            public void onAction() {
                                if (timestamp == PlayMoodRecordPresenter.this.viewPagerSelectedWaitingMusicInstrumentTimeStamp) {
                                    PlayMoodRecordPresenter.this.loadAndSelectFingering(musicInstrument, musicTimbre, musicFingering, selectWithDownload, true);
                                }
                            }
                        });
                    } else {
                        PlayMoodRecordPresenter.this.mView.onReceivedToastNotify(R.string.music_instrument_accompanied_fingering_download_failed);
                    }
                    PlayMoodRecordPresenter.this.removeFlag(FLAG_IS_CHANGING_FINGERING);
                }
            }

            // Releases both repeat-download bindings, so their callbacks cannot run
            // processDownload methods after this listener has finished.
            private void unbind() {
                if (this.mRepeatStatusSubscription != null) {
                    this.mRepeatStatusSubscription.unbind();
                    this.mRepeatStatusSubscription = null;
                }
                if (this.mRepeatProgressSubscription != null) {
                    this.mRepeatProgressSubscription.unbind();
                    this.mRepeatProgressSubscription = null;
                }
            }
        });
    }

    /**
     * Builds the edit materials on a background task from the stop parameters, the user portrait,
     * default volumes, template tone settings, same-topic flag, noise id, branch root and related
     * music. A UI task then opens the edit page for result. If the view is stopped, the open step
     * is parked in mDelayOpenEditPageRunnable for onIViewRestarted.
     */
    private void jump2EditPage(final PlayMoodRecordStoppedParams stoppedParams) {
        this.mView.onReceivedDisplayLoadingInstructions();
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int taskCode, Object[] args) {
                final MusicInstrumentAccompaniedMaterials.Builder builder = new MusicInstrumentAccompaniedMaterials.Builder(stoppedParams.notation.getClassifyId(), stoppedParams.notation.getNotationId(), stoppedParams.notation.getNameWithAutoTranslation(),
                        stoppedParams.notation.getLyric(), 750, stoppedParams.voicePath, stoppedParams.voiceFileMD5, stoppedParams.musicInstrumentPath,
                        stoppedParams.musicInstrumentFileMD5, stoppedParams.duration, stoppedParams.chordPressRecord, stoppedParams.fingeringRecordWithTimes, stoppedParams.pitchRecord,
                        stoppedParams.lyricScrolledRecord);
                // The portrait comes from the disk cache, or after a synchronous load when it is
                // not cached. Any Error or Exception here is swallowed, so the materials are built
                // without a portrait.
                try {
                    final String imageUrl = PlayMoodRecordPresenter.this.processAvatarUrlSize(BaseUserConfig.ins().getUserPortrait());
                    final File imageFile = ImageLoader.ins().getDiskCache().get(imageUrl);
                    MoodImageEntity userPortraitImage;
                    if (imageFile != null && imageFile.exists()) {
                        userPortraitImage = new MoodImageEntity(0, new HashUtils().md5File(imageFile), "", imageFile, true, false, false);
                    } else {
                        ImageLoader.ins().removeMemoryCache(imageUrl);
                        ImageLoader.ins().loadImageSync(imageUrl);
                        final File file = ImageLoader.ins().getDiskCache().get(imageUrl);
                        userPortraitImage = new MoodImageEntity(0, new HashUtils().md5File(file), "", file, true, false, false);
                    }
                    builder.setUserPortraitImage(userPortraitImage);
                } catch (Error | Exception e) {
                }
                //默认音量
                builder.setVoiceVolume(EffectUtils.getVoiceVolumeDef());
                builder.setMusicInstrumentVolume(EffectUtils.getChordVolumeDef());
                // Tone and reverberation ids come from the template's toning names, each falling
                // back to its default type when the name is not found. Without toning, both ids
                // are -1 and no strengths are set.
                final NotationTemplateEntity template = stoppedParams.notation.getFeedTemplate();
                boolean hasToneConfig = false;
                if (template != null) {
                    final NotationSingParamEntity singParamEntity = template.getSingParam();
                    if (singParamEntity != null) {
                        final NotationToningEntity toningEntity = singParamEntity.getToning();
                        if (toningEntity != null) {
                            hasToneConfig = true;
                            builder.setToneAndReverberationId(
                                    MoodEditToneType.lookForServerName(toningEntity.getTimbreName(), MoodEditToneType.defaultTone()).engineId,
                                    MoodEditReverberationType.lookForServerName(toningEntity.getReverberationName(), MoodEditReverberationType.defaultReverberation()).engineId);
                            builder.toneStrength(toningEntity.getTimbreStrength());
                            builder.reverberationStrength(toningEntity.getReverberationStrength());
                        }
                    }
                }
                if (!hasToneConfig) {
                    builder.setToneAndReverberationId(-1, -1);
                }
                //是否同主题数据转发
                PlayMoodRecordDataTransform.DataTransformHolder dataTransformHolder = PlayMoodRecordPresenter.this.mModel.provideInitialData();
                if (dataTransformHolder != null) {
                    builder.sameTopic(dataTransformHolder.sameTopic);
                }
                builder.setDeNoiseId(deNoiseId);
                builder.setBranchRootId(branchRootId);
                builder.setMusic(generateAccompanyRecordMusic(stoppedParams.notation.getRelatedAccompany()));
                new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int taskCode, Object[] args) {
                        PlayMoodRecordPresenter.this.mView.onReceivedDismissLoadingInstructions();
                        final MusicInstrumentAccompaniedMaterials materials = builder.build();
                        //根据配置，分别决定是否保存到本地
                        materials.changeSaveToLocal(HelperUtils.getHelperAppInstance().getMoodSave2Local());
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                MusicInstrumentAccompaniedMaterials.buildActivityDataTransmitHolder(materials);
                                //关闭VIP弹窗
                                PlayMoodRecordPresenter.this.onCloseVipPanel();
                                PlayMoodRecordPresenter.this.mView.onReceivedOpenActivityForResultInstructions(MusicInstrumentAccompaniedEditActivity.class, null, REQUEST_CODE_OPEN_EDIT, false);
                            }
                        };
                        // The edit page is opened only while the view is visible; otherwise
                        // onIViewRestarted runs the parked runnable.
                        if (PlayMoodRecordPresenter.this.hasFlag(FLAG_VIEW_STOPPED)) {
                            PlayMoodRecordPresenter.this.mDelayOpenEditPageRunnable = runnable;
                        } else {
                            runnable.run();
                        }
                    }
                }).postToUI();
                //同时保存乐器及其参数
                PlayMoodRecordPresenter.this.mModel.saveSelectedMusicInstrumentToDisk();
            }
        }).postToBackground();
    }

    /**
     * Wraps the related accompany as the mood's music entry using its beat id in both id slots and
     * its name; with no accompany there is no music.
     */
    private MoodMusicEntity generateAccompanyRecordMusic(final MoodRelatedAccompanyEntity relatedAccompany) {
        if (relatedAccompany == null) {
            return null;
        }
        return new MoodMusicEntity(relatedAccompany.getBeatId(), "", "", relatedAccompany.getName(),
                0, null, false, false, false, relatedAccompany.getBeatId(), true);
    }

    /**
     * Cancels the pending dismiss task. With dispatchEvent the runnable runs at once, hiding the
     * hint and clearing the field because it is still current. Without it the field is only
     * cleared and the hint stays on screen.
     */
    private void removeHeadsetHintDelayTask(final boolean dispatchEvent) {
        if (this.mDismissHeadsetHintRunnable != null) {
            final Runnable headsetHintRunnable = this.mDismissHeadsetHintRunnable;
            this.mModel.requestCancelDelayedTask(headsetHintRunnable);
            if (dispatchEvent) {
                headsetHintRunnable.run();
            } else {
                this.mDismissHeadsetHintRunnable = null;
            }
        }
    }

    /**
     * Skipped once already shown for this engine start, or when the activity is gone or finishing.
     * The music stream counts as too low at 20 percent or less: 3 of 15 is exactly 0.2 and shows
     * the toast, while 4 of 15 does not.
     */
    private void showSystemVolumeTooLowToast() {
        if (isShowSystemVolumeTooLowToast) {
            return;
        }
        FragmentActivity activity = this.mView.onProvideViewInstance();
        if (activity != null && !activity.isFinishing()) {
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (am == null) {
                return;
            }
            int ringMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int ringVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (ringVolume * 1f/ringMaxVolume <= .2f) {
                if (!isShowSystemVolumeTooLowToast) {
                    isShowSystemVolumeTooLowToast = true;
                    this.mView.onReceivedToastNotify(R.string.system_volume_small_notice);
                }
            }
        }
    }
}
