/*
 * Declares the view, model and presenter contract for playing and recording with a notation,
 * layered on AbsPlayMoodRecordContract. The presenter exposes user actions, drives the model, and
 * forwards results to the view through its onReceived methods. The model reports back through
 * three subscriber interfaces, each registered by a subscribe method that returns a Subscription.
 * Start-up data comes as a PlayMoodRecordDataTransform.DataTransformHolder that the model both
 * hands out and stores. Practice and record each have their own init, chord-play and release calls
 * on the model.
 */
package com.pelnoren.chunk.controller.activity.mood.record.play;

import android.content.Context;

import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.mood.accompanied.MusicInstrumentResourceFileGenerator;
import com.pelnoren.chunk.controller.activity.mood.record.abs.accompanied.AbsPlayMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.accompanied.MusicInstrumentAccompaniedReverberationDialog;
import com.pelnoren.chunk.controller.dialog.mood.accompanied.MusicInstrumentDialog;
import com.pelnoren.chunk.model.mood.accompanied.ChordEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicFingeringEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentAccompaniedLyricEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentEntity;
import com.pelnoren.chunk.model.mood.accompanied.MusicInstrumentResources;
import com.pelnoren.chunk.model.mood.accompanied.MusicTimbreEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;
import com.pelnoren.chunk.model.mood.record.play.PlayMoodExamplePitchParams;
import com.pelnoren.chunk.model.mood.record.play.PlayMoodPractiseStartParams;
import com.pelnoren.chunk.model.mood.record.play.PlayMoodRecordInitialParams;
import com.pelnoren.chunk.model.mood.record.play.PlayMoodRecordStoppedParams;

import java.util.List;

interface PlayMoodRecordContract extends AbsPlayMoodRecordContract {

    interface IView extends AbsPlayMoodRecordContract.IView {

        /**
         * Carries everything the notation screen needs in one call: the lyric, the easy flag, the
         * instrument list with an int for the selected instrument, and the strong-hint and
         * MIDI-number flags.
         */
        void onReceivedNotationInformation(String feedId, MusicInstrumentAccompaniedLyricEntity lyric, boolean easy, List<MusicInstrumentEntity> musicInstrumentEntityList, int selectedMusicInstrument, boolean showStrongHint, boolean showMidiNum);

        void onReceivedRequestNotationInformationFailed();

        void onReceivedDismissReplayHintInstructions(boolean quit);

        void onReceivedShowReplayHintInstructions();

        void onReceivedStopMetronomeAnimations();

        void onReceivedShowHeadsetHint();

        void onReceivedDismissHeadsetHint();

        void onReceivedMetronomeNextRoundCalibration();

        /**
         * Same pair as RecorderListener.onRecordProgressChanged in PlayMoodRecordManager: the
         * record time and the total.
         */
        void onReceivedRecordProgressUpdated(int recordTime, int totalTime);

        void onReceivedRecordFinishedByTimeout();

        void onReceivedStrongerHintChanged(boolean showStrongHint);

        void onReceivedCollectStatusChanged(int isCollect);

        void onReceivedStartMetronomeAnimations(long interval);

        /**
         * Hands the view the console, the headset receiver and the listener, so the dialog it
         * opens can be given the audio console itself.
         */
        void onReceivedOpenVolumeControlDialogInstructions(boolean easy, MoodRecordAudioConsole console, HeadsetStatusBroadcastReceiver receiver, MusicInstrumentAccompaniedReverberationDialog.MusicInstrumentAccompaniedReverberationDialogDialogListener listener);

        void onReceivedCloseVolumeControlDialogInstructions();

        void onReceivedOpenMusicInstrumentDialogInstructions(MusicInstrumentEntity entity, MusicInstrumentDialog.MusicInstrumentDialogListener listener);

        void onReceivedCloseMusicInstrumentDialogInstructions();

        void onReceivedFingeringChanged(MusicFingeringEntity fingering);

        void onReceivedShowFingeringDownloadingMongolia();

        void onReceivedDismissFingeringDownloadingMongolia();

        void onReceivedFingeringDownloadingMongoliaProgressUpdated(int progress);

        void onReceivedShowFingeringDownloadingMongoliaFailed(HintAction hintAction);

        void onReceivedShowOrHideHitButton(boolean show);

        void onReceivedShowGuideInstructions(HintAction hintAction);

        void onReceivedRecordPitchChanged(int totalPitch);

        void onReceivedRecordPreparing(int totalTime, int preparingTime, boolean show);

        void onReceivedRecordStarted();

        void onReceivedRecordReset(boolean end);

        /**
         * Bundles the headset connection, loopback state and support, the hint flags and record
         * progress into a single call.
         */
        void onReceivedHeadsetStatusChanged(boolean connect, boolean loopback, boolean support, boolean strong, boolean showStrong, int progress, int total);

    }

    interface IModel extends AbsPlayMoodRecordContract.IModel {

        /**
         * Paired with saveInitialData; the holder is of the type PlayMoodRecordDataTransform gives
         * out only once per build.
         */
        PlayMoodRecordDataTransform.DataTransformHolder provideInitialData();

        void saveInitialData(PlayMoodRecordDataTransform.DataTransformHolder holder);

        /**
         * Returns the parameters for starting practice; matched by releasePracticeModule.
         */
        PlayMoodPractiseStartParams initPracticeModule(Context context);

        void notifyServerNotationViewed(Context context, NotationEntity entity);

        void requestNotationDetail(Context context, MusicInstrumentResourceFileGenerator generator, int musicId, String feedId);

        void cancelLoadResource();

        void init(NotationEntity entity, PlayMoodExamplePitchParams params);

        NotationEntity provideNotation();

        float changeSpeed(int fillPitchValue);

        MusicInstrumentEntity provideSelectingMusicInstrument();

        MusicFingeringEntity provideSelectingFingering();

        void saveSelectedMusicInstrument(MusicInstrumentEntity musicInstrumentEntity, MusicTimbreEntity musicTimbreEntity, MusicFingeringEntity musicFingeringEntity);

        void saveSelectedMusicInstrumentToDisk();

        void saveVolumeToDisk();

        /**
         * Registers for engine events; the returned Subscription is the handle for that
         * registration, as with the other subscribe methods.
         */
        Subscription subscribeRecordEngine(RecordEngineSubscriber subscriber);

        void recordLyricScrolled(int process);

        /**
         * Record-side counterpart of initPracticeModule, matched by releaseRecordModule.
         */
        void startRecord(Context context, String songName, String singerName, int totalTime, boolean easy);

        void stopRecord(int type, boolean quit);

        <T extends MusicFingeringEntity> void loadResource(T resource, MusicInstrumentResourceFileGenerator generator, MusicInstrumentResources.ResourceLoadListener<T> listener);

        /**
         * A MusicInstrumentsSubscriber hears only fingering changes.
         */
        Subscription subscribeMusicInstruments(MusicInstrumentsSubscriber subscriber);

        /**
         * Chords have practice and record variants, but only practice has a matching stop call.
         */
        void playChordWithPractice(MusicInstrumentResourceFileGenerator generator, ChordEntity entity);

        void stopChordWithPractice();

        void playChordWithRecord(MusicInstrumentResourceFileGenerator generator, ChordEntity entity);

        Subscription subscribeNotationRequest(NotationRequestSubscriber subscriber);

        void notifyServerNotationRecorded(Context context, NotationEntity entity);

        void releasePracticeModule();

        void releaseRecordModule();

        interface MusicInstrumentsSubscriber {

            void onSelectingFingeringChanged(MusicFingeringEntity fingering);

        }

        /**
         * Its callbacks line up with PlayMoodRecordManager.RecorderListener (init, release, start,
         * progress, stop) and with the loopback, pitch and metronome hooks of
         * MoodAudioConsolePlayMoodRecordModelDelegate, though init and stop here carry params
         * objects and loopback drops the operator flag.
         */
        interface RecordEngineSubscriber {

            void onEngineInitFinished(PlayMoodRecordInitialParams params);

            void onEngineReleased();

            void onLoopbackStatusChanged(boolean on);

            void onPitchChanged(int pitch);

            void onReceivedMetronomeClosed();

            void onReceivedMetronomeOpened(float bpm);

            void onRecordStopped(PlayMoodRecordStoppedParams params);

            void onRecordStarted();

            void onRecordProgressUpdated(int recordTime, int totalTime);
        }

        interface NotationRequestSubscriber {

            /**
             * Both callbacks carry a musicId and feedId, the same pair requestNotationDetail
             * takes, so a subscriber can tell which request a result belongs to.
             */
            void onRequestNotationSucceed(int musicId, String feedId, NotationEntity entity, List<MusicInstrumentEntity> entityList);

            void onRequestNotationFailed(int musicId, String feedId, int code, String message);

        }

    }

    /**
     * Binds the generic base presenter to this contract's IView and IModel; subclasses supply each
     * action below.
     */
    abstract class IPresenter extends AbsPlayMoodRecordContract.IPresenter<IView, IModel> {

        public abstract void openReplay();

        public abstract void changeMusicInstrument(MusicInstrumentEntity instrument);

        public abstract void recordLyricScrolled(int process);

        public abstract void startOrStopRecord(boolean start);

        public abstract void switchMetronome();

        public abstract void changedCollectStatus();

        public abstract void switchStrongHint();

        public abstract void showMusicInstrumentDetails(MusicInstrumentEntity musicInstrumentEntity);

        public abstract void playChord(ChordEntity chordEntity, int playType);

        public abstract void playHit();

        public abstract void retryInit();

        public abstract void showHeadsetHint();

        public abstract void dismissHeadsetHint();

    }

}
