package com.pelnoren.chunk.controller.activity.mood.record.songs;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.feedback.AccompanimentQualityEvaluationDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.feedback.BeatFeedbackParameter;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.mood.edit.MoodMusicEntity;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsMoodRecordAccompanyInformationParams;
import com.pelnoren.party.R;

import java.io.File;

final class SongsMoodRecordPresenter extends SongsMoodRecordContract.IPresenter{

    private MoodRecordVideoConsole recordVideoConsole;

    @Override
    protected boolean doAccompanyLibraryCheck() {
        return true;
    }

    private Subscription mPreassemblingEffectChangedSubscription;
    private final MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber mPreassemblingEffectChangedSubscriber;

    private MoodMusicEntity generateAccompanyRecordMusic(AccompanyInfo accompanyInfo){
        MoodMusicEntity tmpMusic = null;
        // Returns null when there is no accompaniment, so callers must handle a missing music
        // entity.
        if(accompanyInfo == null){
            return tmpMusic;
        }
        File localFile = new File(accompanyInfo.getLocAudio());
        String md5 = accompanyInfo.getFileMd5();
        // When no digest is supplied, hash the local file. This reads the whole file on the
        // calling thread.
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

    private Runnable mDismissGuideSingHintRunnable;
    /**
     * With immediacy the pending dismiss is cancelled and run at once, so the hint hides now and
     * the runnable clears its own field. Otherwise the field is only dropped and the hint stays
     * visible.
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

    private Runnable mDismissHeadsetHintRunnable;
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

    private boolean isShowSystemVolumeTooLowToast;
    private void showSystemVolumeTooLowToast(){
        // The toast is shown at most once per presenter. The flag is set only after the volume
        // check fails, so early returns allow a later retry.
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
        // With a max of 15 and a current level of 3, percent is 0.2, which is not above the
        // threshold, so the toast is shown. At 4 it is 0.27 and nothing is shown.
        float percent = (float) currentVolume / maxVolume;
        if(percent > 0.2f){
            return;
        }
        if(!isShowSystemVolumeTooLowToast) {
            isShowSystemVolumeTooLowToast = true;
            mView.onReceivedToastNotify(R.string.system_volume_small_notice);
        }
    }

    private void subscribePreassemblingEffect(){
        // Drop any earlier subscription first so that repeated calls never leave two subscribers
        // attached to the effect module.
        unsubscribePreassemblingEffect();
        if(this.recordVideoConsole != null) {
            mPreassemblingEffectChangedSubscription = this.recordVideoConsole.effect().subscribePreasssemblingEffectChanged(mPreassemblingEffectChangedSubscriber);
        }
    }

    private void unsubscribePreassemblingEffect(){
        // Clear the field before unsubscribing so a re-entrant call during unsubscribe cannot
        // release the same subscription twice.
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
        // Cancel any pending dismiss without running it, so the new hint gets a full 3000 ms
        // before hiding.
        removeHeadsetHintDelayTask(false);
        if(getHeadsetStatus().needShow){
            mView.onReceivedShowHeadsetHint();
            mDismissHeadsetHintRunnable = new Runnable() {
                @Override
                public void run() {
                    // Only clear the field if it still holds this runnable; a newer hint scheduled
                    // in the meantime keeps its own reference. The dismiss callback still fires
                    // either way.
                    if(mDismissHeadsetHintRunnable == this){
                        mDismissHeadsetHintRunnable = null;
                    }
                    mView.onReceivedDismissHeadsetHint();
                }
            };
            mModel.requestRunDelayedTask(mDismissHeadsetHintRunnable, 3000L);
        }
    }

    private boolean isShowAccompanimentQualityEvaluationDialog;
    private long mRecordedWithSkipDuration;
    private BeatFeedbackParameter getBeatFeedbackParameter(){
        SongsMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        // Returns null without accompaniment params. When the params have no accompany, only the
        // source is set.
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
        beatFeedbackParameter.setDuration(mRecordedWithSkipDuration);
        return beatFeedbackParameter;
    }

    private void checkQualityEvaluationCondition(Activity resumedActivity){
        // 判断是否显示伴奏质量评价弹窗
        boolean hasAccompany = mModel.provideAccompanyParams() == null || mModel.provideAccompanyParams().music == null || mModel.provideAccompanyParams().music.getId() <= 0 ? false : true;
        boolean mvOrVideoChecked = hasFlag(4194304) && !hasFlag(4096);

        SongsMoodRecordAccompanyInformationParams accompanyParams = mModel.provideAccompanyParams();
        if(!isShowAccompanimentQualityEvaluationDialog && resumedActivity != null && mvOrVideoChecked && hasAccompany && accompanyParams != null && accompanyParams.accompany != null && accompanyParams.accompany.isShowToast()){
            // Set before showing so the dialog appears at most once for this presenter.
            isShowAccompanimentQualityEvaluationDialog = true;
            BeatFeedbackParameter beatFeedbackParameter = getBeatFeedbackParameter();
            AccompanimentQualityEvaluationDialogFragment.make((FragmentActivity)resumedActivity, beatFeedbackParameter).show();
        }
    }

    private long mHintAiIdentityShowBubbleStartTimeMillis;
    private Runnable mShowChorusAiIdentifyBubbleRunnable;
    private Runnable mDismissChorusAiIdentifyBubbleRunnable;
    private void showChorusAiIdentifyBubble(){
        mView.onReceivedShowChorusAiIdentifyBubbleInstructions();
        // The stored time is the moment the bubble is due to hide, 3000 ms after it appears,
        // matching the dismiss delay below.
        mHintAiIdentityShowBubbleStartTimeMillis = System.currentTimeMillis() + 3000L;
        mDismissChorusAiIdentifyBubbleRunnable = new Runnable() {
            @Override
            public void run() {
                // A stale runnable whose field has been replaced does nothing, so only the latest
                // bubble dismisses and reschedules. Each dismiss queues a re-show 30000 ms later,
                // forming a 3 s show, 30 s hide cycle.
                if(mDismissChorusAiIdentifyBubbleRunnable == this){
                    mDismissChorusAiIdentifyBubbleRunnable = null;
                    mView.onReceivedDismissChorusAiIdentifyBubbleInstructions();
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
                // The re-show runs only if this is still the current runnable and the flags still
                // hold at fire time, which ends the cycle once flag 16 is cleared or 262144 is
                // set.
                if(mShowChorusAiIdentifyBubbleRunnable == this){
                    mShowChorusAiIdentifyBubbleRunnable = null;
                    if(hasFlag(16) && !hasFlag(262144)){
                        showChorusAiIdentifyBubble();
                    }
                }
            }
        };
        mModel.requestRunDelayedTask(mShowChorusAiIdentifyBubbleRunnable, delayMillis);
    }
}
