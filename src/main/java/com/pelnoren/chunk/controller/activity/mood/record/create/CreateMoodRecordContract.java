/*
 * Groups the view, model and presenter types for the screen that creates a mood recording, each
 * extending its counterpart in AbsScriptMoodRecordContract. The presenter pushes state to the view
 * through the onReceived callbacks: script info, record preparation, headset changes, music
 * selection, recording start and reset, and opening or closing the volume-control dialog. The
 * model keeps the initial data handed over when the screen is created.
 */
package com.pelnoren.chunk.controller.activity.mood.record.create;

import com.pelnoren.chunk.controller.activity.mood.record.abs.others.script.AbsScriptMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.script.AbsScriptMoodRecordPresenter;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordAudioConsole;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.mood.MoodReverberationDialog;

public interface CreateMoodRecordContract extends AbsScriptMoodRecordContract
{
    interface IView extends AbsScriptMoodRecordContract.IView {
        void onReceivedScriptInformation();
        void onReceivedRecordPrepared(int recordDuration, int lyricDuration, int lyricVadDuration);
        /**
         * Reports the full headset and audio-loop state at once, together with the original-sing
         * status and its volume percent, so the view can refresh all of it in one call.
         */
        void onReceivedHeadsetStatusChanged(boolean isHeadsetConnected, boolean isBluetoothHeadsetConnected,
                                            boolean isAudioLoopOn, boolean isSupportAudioLoop, boolean isHighSampleRate, int originalSingStatus, int originalVolumePercent);
        void onReceivedSelectedMusicChanged(String musicName);
        void onReceivedRecordStarted();
        void onReceivedHideSelectMusicInstructions();
        /**
         * Gives the view the audio console, headset receiver and reverberation listener that the
         * volume dialog needs, plus flags for headset presence and auto-closing.
         */
        void onReceivedOpenVolumeControlDialogInstructions(boolean hasHeadsetConnected, boolean needAutoCloseVolumeControl, MoodRecordAudioConsole audioConsole, HeadsetStatusBroadcastReceiver headsetStatusReceiver, MoodReverberationDialog.MooReverberationDialogListener reverberationDialogListener);
        void onReceivedRecordReset();
        void onReceivedCloseVolumeControlDialogInstructions();
        void onRecordProgressUpdated(int lyricDuration, boolean showVadCursor);
        void onReceivedShowHeadsetHint();
        void onReceivedDismissHeadsetHint();
    }

    interface IModel extends AbsScriptMoodRecordContract.IModel {
        void saveInitialData(CreateMoodRecordDataTransform.DataTransformHolder data);
        CreateMoodRecordDataTransform.DataTransformHolder provideInitialData();
    }

    /**
     * Declared as an abstract class rather than an interface so it can inherit the shared script
     * presenter base, typed on this contract's view and model.
     */
    abstract class IPresenter extends AbsScriptMoodRecordPresenter<IView,IModel> {
        public abstract void selectBackgroundMusic();
        public abstract void showHeadsetHint();
        public abstract void dismissHeadsetHint();
    }
}
