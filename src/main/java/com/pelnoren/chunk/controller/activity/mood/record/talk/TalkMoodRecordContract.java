/*
 * Declares the three roles of the talk-mode script recording screen. IView receives screen updates
 * as callbacks, IModel stores the initial data and runs script collect requests, and IPresenter is
 * an abstract presenter typed to both. Each role extends its counterpart in
 * AbsScriptMoodRecordContract or AbsScriptMoodRecordPresenter, so only the talk-specific members
 * appear here. Collect results travel from IModel to a single ScriptCollectRequestSubscriber,
 * registered through subscribeScriptCollectRequest.
 */
package com.pelnoren.chunk.controller.activity.mood.record.talk;

import android.content.Context;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodRecordProportion;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.script.AbsScriptMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.script.AbsScriptMoodRecordPresenter;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.MoodReverberationDialog;

public interface TalkMoodRecordContract extends AbsScriptMoodRecordContract {

    /**
     * Each callback carries the full state for one screen update. For example,
     * onReceivedHeadsetStatusChanged passes every device flag plus the selected and maximum
     * volume, not just the value that changed.
     */
    interface IView extends AbsScriptMoodRecordContract.IView {

        void onReceivedRequestScriptInformationFailed();

        void onReceivedScriptInformation(String sceneName, NewLyricInfo lyric, boolean collected);

        void onReceivedShowHeadsetHint();

        void onReceivedDismissHeadsetHint();

        void onReceivedHeadsetStatusChanged(boolean speakerAvailable, boolean earphoneAvailable, boolean microphoneAvailable, boolean noiseCancellingEnabled, boolean useEarphone, int selectedVolume, int maximumVolume);

        /**
         * Gives the view the audio console, the headset receiver and the reverberation listener it
         * needs to open the volume dialog, not just an instruction to open it.
         */
        void onReceivedOpenVolumeControlDialogInstructions(boolean useEarphone, boolean noiseCancellingEnabled,
                                                           MoodRecordAudioConsole audioConsole,
                                                           HeadsetStatusBroadcastReceiver headsetStatusBroadcastReceiver,
                                                           MoodReverberationDialog.MooReverberationDialogListener listener);

        void onReceivedCloseVolumeControlDialogInstructions();

        /**
         * Delivers everything a recording needs in one call: the accompaniment path, the MIDI
         * notes and proportions, the script duration, the lyric, and the frame size, model level,
         * BPM and accompaniment flag.
         */
        void onReceivedRecordPrepared(String instrumenalAudioFilePath,
                                      MidiNote[] recordMidis,
                                      MoodRecordProportion[] proportions,
                                      int scriptDuration,
                                      NewLyricInfo lyric,
                                      int frameSize,
                                      int modelLevel,
                                      int midiBpm,
                                      boolean hasAccompany);

        void onReceivedRecordStarted();

        void onRecordProgressUpdated(int currentTime, boolean flipFromCurrentPage);

        void onRecordAccompanyProgressUpdated(int currentTime);

        void onReceivedRecordReset(NewLyricInfo lyric, boolean resetSameStylePage);

        void onReceivedRecordPointScore(float pitchScore, float rhythmScore, float totalScore, int pointTotalCount, boolean sameStyleRecord);

        void onReceivedRecordLineScore(MoodConfig.RecordLineScore lineScore, int lineSegmentCount, int pointCount);

        void onReceivedRecordSkillScore(int index, int score);

        void onReceivedRecordSkillCount(MoodConfig.RecordSingSkill skill, int count);

        void onReceivedSelectedMusicChanged(String musicFileName);

        void onReceivedScriptCollectStatusChanged(int status);

    }

    interface IModel extends AbsScriptMoodRecordContract.IModel {

        /**
         * In TalkMoodRecordModel these two methods are a plain store: the holder given is returned
         * unchanged, and null is returned until something is saved.
         */
        void saveInitialData(TalkMoodRecordDataTransform.DataTransformHolder dataHolder);

        TalkMoodRecordDataTransform.DataTransformHolder provideInitialData();

        /**
         * The model keeps one subscriber at a time. The returned Subscription releases it only
         * while that subscriber is still the registered one.
         */
        Subscription subscribeScriptCollectRequest(ScriptCollectRequestSubscriber subscriber);

        void requestScriptCollectStatus(Context context, int scriptId);

        void requestCollectScript(Context context, int scriptId);

        void requestUncollectScript(Context context, int scriptId);

        /**
         * TalkMoodRecordModel reports status 2 for collected, 1 for not collected and 0 when the
         * query failed. A failed collect or uncollect produces no callback.
         */
        interface ScriptCollectRequestSubscriber {

            public void onRequestScriptCollectStatusSucceed(int status);

            public void onRequestCollectScriptSucceed();

            public void onRequestUncollectScriptSucceed();

        }

    }

    abstract class IPresenter extends AbsScriptMoodRecordPresenter<TalkMoodRecordContract.IView, TalkMoodRecordContract.IModel> {

        public abstract void selectBackgroundMusic();

        public abstract void retryInit();

        public abstract void changedCollectStatus();

        public abstract void pauseOrResumeExampleAudio();

        public abstract void showHeadsetHint();

        public abstract void dismissHeadsetHint();

    }

}
