package com.pelnoren.chunk.controller.activity.mood.record.chorus;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.mood.BackgroundFileCleaner;
import com.pelnoren.chunk.controller.activity.mood.MoodFacebookLogManager;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackManager;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordPresenter;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodMvDownManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordAccompanyInformationParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusMoodRecordStopParams;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingEntity;
import com.pelnoren.chunk.model.mood.record.chorus.ChorusSingSourceOriginalVideoEntity;
import com.pelnoren.party.R;

import java.io.File;

final class ChorusMoodRecordPresenter extends ChorusMoodRecordContract.IPresenter {

    private long currentRecordTimestamp;
    private MoodMvDownManager.OnDownloadCallBack downloadCallBack;
    private Runnable mDismissHeadsetHintRunnable;
    private long mRecordedDuration;
    private ChorusMoodRecordStopParams preRecordStopParams;
    private MoodRecordAudioConsole recordingAudioConsole;
    private ChorusMoodRecordStopParams restartJumpParams;
    private final DaemonLoopThread mDaemonLoopThread;
    private final MoodResourcesFileGenerator mMoodResourcesFileGenerator;
    private Subscription mRecordEngineSubscription;
    private Subscription mAccompanyRequestSubscription;
    private Subscription mAccompanyCollectRequestSubscription;
    private Subscription mAccompanyAudioTypeSubscription;
    private Subscription mFilterChangedSubscription;
    private Subscription mFaceBeautySwitchSubscription;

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
        // Resources are requested only when a non-empty feed id and a non-null sourceUser are both
        // present. Otherwise needShowRes stays false and the page finishes.
        if (holder != null && holder.feedId != null && holder.feedId.length() > 0 && holder.sourceUser != null && holder.sourceUser.assertSelfNonNull()) {
            // Drops any earlier accompany subscription first. retryInit re-enters this method, and
            // without this step the old callbacks would keep firing alongside the new ones.
            final Subscription subscription = mAccompanyRequestSubscription;
            if (subscription != null) {
                subscription.unsubscribe();
            }
            if (holder.beat != null || holder.accompany != null) {
                needShowRes = true;
                removeFlag(7);
                mAccompanyRequestSubscription = mModel.subscribeAccompanyRequest(new ChorusMoodRecordContract.IModel.AccompanyRequestSubscriber() {
                    @Override
                    public void onRequestInformationSucceed(int type, String requesterName, String userAvatarUrl, String requesterUid, AccompanyUploadUserEntity infoNullable, ChorusSingEntity singEntityNullable) {
                        initBaseInfo(true, type, requesterName, infoNullable, singEntityNullable);
                        mView.onReceivedResourceDownloadStarted();
                    }
                    @Override
                    public void onRequestInformationFailed(int type, int errorCode, String errorMessage) {
                        // Error code 350001 means the accompaniment is deleted or disabled, and
                        // 350004 shows the server's message. Both use a dialog that cannot be
                        // cancelled and ends the page on confirm. Any other code goes to the
                        // generic failure view.
                        if (errorCode == 350001) {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300, AccompanyConfig.isUploadAccompany(type) ? R.string.accompany_delete_hint : R.string.mood_record_accompany_disable, R.string.confirm, () -> mView.onReceivedFinishInstructions());
                        } else if (errorCode == 350004) {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300, errorMessage, R.string.confirm, () -> mView.onReceivedFinishInstructions());
                        } else {
                            mView.onReceivedRequestInformationFailed();
                        }
                    }
                    @Override
                    public void onLyricDownloaded(int lyricDestAction, ChorusSingEntity nullableSingEntity, File nullableLyricFile) {
                        // Lyrics that arrive after flag 2 or flag 512 is set are ignored.
                        if (hasFlag(2) || hasFlag(512)) {
                            return;
                        }
                        initLyric(true, nullableSingEntity, holder.sourceUser, nullableLyricFile, holder.accompanyPartInfo);
                    }
                    @Override
                    public void onDownloadUpdated(int destAction, int terminalProgress) {
                        // terminalProgress is divided by 100 to give a fraction. For example, 4500
                        // becomes 45.0f.
                        mView.onReceivedResourceDownloadProgressUpdated(terminalProgress / 100.0f);
                    }
                    @Override
                    public void onDownloadSucceed(int destAction, ChorusSingEntity entityNullable, AccompanyInfo infoNullable) {
                        initAccompany(infoNullable, entityNullable, holder.sourceUser);
                    }
                    @Override
                    public void onChorusVideoDownloadSucceed(ChorusSingSourceOriginalVideoEntity entity) {
                        // Guarded by flag 2097152 so initVideo runs at most once, even if the
                        // video success callback is delivered again.
                        if (hasFlag(2097152)) return;
                        addFlag(2097152);
                        initVideo(entity);
                    }

                    @Override
                    public void onDownloadFailed(int destAction) {
                        // Retrying resets the progress bar to 0 before the download starts again.
                        showResourceDownloadFailedDialog(() -> {
                            mView.onReceivedResourceDownloadProgressUpdated(0.0f);
                            mModel.retryDownloadResources();
                        });
                    }
                });
                mModel.requestAccompany(mView.onProvideViewInstance(), mMoodResourcesFileGenerator, holder.chorus, holder.feedId, holder.sourceFeedId, holder.sourceUser, holder.beat, holder.accompany);
            }
        }
        if (!needShowRes) {
            mView.onReceivedFinishInstructions();
        }
        branchEvent();
    }

    private String branchRootId;
    private void branchEvent(){
        String userId = BaseUserConfig.ins().getUserId();
        // The root id is built only once per presenter, so re-entry through retryInit reuses the
        // same id. The format is userId, then "_", then the server time.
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
        // Flag 128 marks a jump to the edit page that was held until the page restarted. The
        // stored params are cleared before the jump so they cannot be used twice.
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
    private ActivityResultLauncher<Intent> mcleanCacheActivityLauncher;

    /**
     * clean cache
     */
    @Override
    protected void onIViewStarted() {
        super.onIViewStarted();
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
        // While tuning is enabled, stopping the view leaves every recording state unchanged.
        if (!TuneParametersModule.hasTuneEnable()) {
            if (hasFlag(16)) {
                pauseRecord(false);
            } else if (hasFlag(4194304)) {
                currentRecordTimestamp = 0;
                removeFlag(4194304);
                mModel.releaseRecordModule();
                resetRecordStatus(false);
                mView.onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
                // Any count-down still running is aborted when the view stops. Flag 33554432 then
                // sets flag 32768 so that the camera restores on restart.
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
        // Each subscription is copied and its field nulled before unsubscribing. A callback that
        // runs during unsubscribe therefore sees null and cannot unsubscribe the same one twice.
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

        // Temporary record, cover and chorus files are removed when the page is destroyed. The
        // daemon thread and pending downloads are stopped after that.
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
        mDaemonLoopThread.release();
        mModel.cancelDownloadResources();
        clearLoadingHandler();
        downloadCallBack = null;

    }

    private int deNoiseId;


    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent resultIntentNullable) {
        super.handleActivityResult(requestCode, resultCode, resultIntentNullable);
        boolean done = false;
        if (1 == requestCode) {
            removeFlag(64);
            // deNoiseId is reset on every result for request code 1. It is filled only when result
            // 123 carries a "noise_id" extra, and stays -1 otherwise.
            deNoiseId = -1;

            if (resultCode == 2
                    || resultCode == 3 || resultCode == 4) {
                if (resultCode == 2) {
                    mView.onReceivedCloseAnimationConfig(false);
                    // For result code 2, resultIntentNullable is dereferenced without a null
                    // check, so the Intent is expected to be present.
                    resultIntentNullable.setClass(mView.onProvideViewInstance(), PelnoRenActivity.class);
                    HomeRedirection.updateHomeIntent(resultIntentNullable, 30003);
                    mView.onReceivedOpenActivityInstructions(resultIntentNullable, true);

                } else if (resultCode == 3) {
                    mView.onReceivedCloseAnimationConfig(false);
                    mView.onReceivedFinishInstructions();
                } else {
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
            // The saved feedback parameters are cleared for every result of request code 1,
            // whatever its result code.
            RecordFeedbackManager.INSTANCE.clearSaveParameter();
        }

        // The camera is restored only after a path that set done. Result codes 2 and 3 leave the
        // page instead.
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
        // A quit confirmation is needed only while preparing (flag 8), counting down (flag
        // 4194304) or recording (flag 16). Otherwise the page finishes straight away.
        if (hasFlag(8)
                || hasFlag(4194304)
                || hasFlag(16)) {
            int resumeStatus = 0;
            // resumeStatus records what was paused so that Cancel can resume it. A value of 2
            // means the count-down was paused, 1 means recording was paused, and 0 means nothing
            // was paused.
            if (hasFlag(4194304) && !hasFlag(16)) {
                mView.onReceivedPauseTimeCountDown();
                resumeStatus = 2;
            } else if (hasFlag(16) && !hasFlag(4096) && !TuneParametersModule.hasTuneEnable()) {
                resumeStatus = 1;
                pauseRecord(false);
            }
            Spanned extraHintSpanned = null;
            // The report-problem link is shown only when flag 16384 is not set.
            if (!hasFlag(16384)) {
                extraHintSpanned = HtmlCompat.fromHtml(mView.onProvideViewInstance().getString(R.string.singing_related_encounter_problems_report), HtmlCompat.FROM_HTML_MODE_LEGACY);
            }
            final int resumeStatusFinal = resumeStatus;
            DialogHint.make(DialogConfig.Type.UnCancelable, 1, mView.onProvideViewInstance(), R.string.mood_record_audio_recording_quit_hint, R.string.confirm, () -> {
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
                if (relatedParams != null) {
                    if (relatedParams.relatedAccompany != null) {
                        final String beatId = relatedParams.relatedAccompany.getBeatId();
                        // The duration is converted from milliseconds to whole seconds. For
                        // example, 65432 ms is reported as 65.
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
        // Stays null when no recording console exists, and then loopback is reported as
        // unsupported.
        MoodRecordAudioConsole.HeadsetModule headsetModule = null;
        if (recordingAudioConsole != null) {
            headsetModule = recordingAudioConsole.headset();
            headsetModule.setHeadsetConnectStatus(wiredHeadsetConnected || bluetoothHeadsetConnected);
            // Loopback is turned on only for a wired headset without its own mic, and only while
            // the user's loopback switch is on.
            headsetModule.switchLoopback(wiredHeadsetConnected && !wiredMicSupported && readUserOperateLoopbackOn(), false);
            // Losing every headset ends the session in whatever phase it is in. Flag 8 releases
            // the record module. Flag 4194304 also cancels the count-down. Flag 16 closes
            // original-sing and pauses the recording.
            if (!wiredHeadsetConnected && !bluetoothHeadsetConnected) {
                if (hasFlag(8)) {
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
                    if (recordingAudioConsole != null && recordingAudioConsole.originalSing().getOriginalStatus() != 0) {
                        recordingAudioConsole.originalSing().closeOriginalSing();
                        mView.onReceivedOriginalSingStatusChanged(recordingAudioConsole.originalSing().supportOriginalSing(), 0);
                    }
                    pauseRecord(false);
                }
            }
        }
        // This overrides the incoming showHint. With a mic as the default, the hint shows when the
        // wired headset has no mic or a bluetooth mic is present. With no bluetooth headset, it
        // shows when no wired headset is connected, or the headset is unidentified but supports
        // loopback. When bluetooth is connected and the mic is not the default, the caller's value
        // is kept.
        if (defaultIsMic) {
            showHint = !wiredMicSupported || bluetoothMicSupported;
        } else if (!bluetoothHeadsetConnected) {
            showHint = !wiredHeadsetConnected || (!identified && loopbackSupported);
        }
        if (showHint) {
            // Cancels any pending dismiss task before a new hint is shown. Without this, an older
            // 3000 ms timer could hide the new hint early.
            removeHeadsetHintDelayTask(false);
            mView.onReceivedShowHeadsetHint();
            mDismissHeadsetHintRunnable = new Runnable() {
                @Override
                public void run() {
                    // Clears the field only if it still points at this runnable. A newer hint that
                    // has already replaced it keeps its own handle, so the newer hint can still be
                    // cancelled.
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
        // Same phase-based teardown as headset loss. While recording, stop code 8 is used here,
        // where back-press uses 5.
        if (hasFlag(8)) {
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
        // The view is reset first, then the whole creation path runs again, including its
        // resubscription and branch event.
        mView.onResetToInitialStatus();
        onIViewCreatedAndConditionCheckSucceed();

    }

}
