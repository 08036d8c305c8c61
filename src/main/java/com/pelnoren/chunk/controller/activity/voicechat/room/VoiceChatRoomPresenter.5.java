package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.app.Activity;
import android.graphics.Bitmap;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.ScreenRecordEndingFrameGenerator;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.ScreenRecordStatusObservable;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomScreenRecorder;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.guess.room.GuessWordScreenRecordDialog;
import com.pelnoren.party.R;

import java.io.File;

final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {

    private long mCallViewRemoveRecordingHintTag;
    private Bitmap mEndingFrameBitmap;
    private HeadsetStatusBroadcastReceiver mHeadsetStatusReceiver;
    private VoiceChatRoomScreenRecorder mScreenRecorder;
    private final ScreenRecordStatusObservable mScreenRecordStatusObservable;

    // Flag 128 allows screen recording, flag 256 marks a recording in progress.
    @Override
    void startRecordScreen() {
        if (!hasFlag(128)) {
            mView.onReceivedToastNotify(R.string.guess_word_record_off);
            return;
        }
        // A recorder object exists from the start click until release, and flag 256 is only set
        // after init succeeds; checking both blocks a second start during init as well as during
        // recording.
        if (mScreenRecorder != null || hasFlag(256)) {
            mView.onReceivedToastNotify(R.string.guess_word_recording);
            return;
        }

        final HeadsetStatusBroadcastReceiver receiver = mHeadsetStatusReceiver;
        final boolean isHeadphoneConnected = receiver != null && receiver.isHeadsetConnected();
        mView.onReceivedOpenScreenRecordDialogInstructions(isHeadphoneConnected,
                30L,
                new GuessWordScreenRecordDialog.GuessWordScreenRecordListener() {
                    @Override
                    public void onStartRecordClicked() {
                        final Activity activity = mView.onProvideViewInstance();
                        final VoiceChatRoomScreenRecorder recorder = new VoiceChatRoomScreenRecorder();
                        mScreenRecorder = recorder;
                        recorder.setCallback(new VoiceChatRoomScreenRecorder.Callback() {
                            @Override
                            public void onInitialSucceed(VoiceChatRoomScreenRecorder recorder) {
                                // Every callback compares its recorder against mScreenRecorder, so
                                // events from a recorder that was dropped or replaced are ignored
                                // and cannot touch the current session's state.
                                if (mScreenRecorder != recorder) {
                                    return;
                                }
                                addFlag(256);

                                AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                                if (appStatusConfig != null) {
                                    appStatusConfig.setIsScreenRecording(true);
                                }
                                recorder.startRecord();
                            }

                            @Override
                            public void onInitialFailed(VoiceChatRoomScreenRecorder recorder, int failedType) {
                                if (mScreenRecorder != recorder) {
                                    return;
                                }

                                dropScreenRecordAndCleanCache();
                                mView.onReceivedScreenRecordStopped();
                                mScreenRecordStatusObservable.onReceivedScreenRecordStopped();

                                // A failed type of -1 ends the session silently, with no toast and
                                // no error report; every other value is reported.
                                if (failedType == -1) {
                                    return;
                                }

                                mView.onReceivedToastNotify(R.string.guess_word_record_error);

                                String errorType;
                                // Types without a case, such as 3 or 5, are reported as "other".
                                switch (failedType) {
                                    case 1:
                                        errorType = "MediaProjectionManager";
                                        break;
                                    case 2:
                                        errorType = "Pipeline";
                                        break;
                                    case 4:
                                        errorType = "Microphone";
                                        break;
                                    case 6:
                                        errorType = "Codec";
                                        break;
                                    case 7:
                                        errorType = "Recorder";
                                        break;
                                    case 8:
                                        errorType = "VirtualDisplay";
                                        break;
                                    default:
                                        errorType = "other";
                                }
                                mModel.requestScreenRecordError(mView.onProvideViewInstance(), errorType);
                            }

                            @Override
                            public void onRecordStarted(VoiceChatRoomScreenRecorder recorder) {
                                if (mScreenRecorder != recorder) {
                                    return;
                                }
                                // Setting the tag to -1 cancels any delayed hint-removal task
                                // still pending from an earlier session, since that task only runs
                                // when the tag still equals its own timestamp.
                                mCallViewRemoveRecordingHintTag = -1;

                                mView.onReceivedScreenRecordStarted(0, 1800000L);
                                mScreenRecordStatusObservable.onReceivedScreenRecordProgressUpdated(0, 1800000L);
                            }

                            @Override
                            public void onRecordProgressUpdated(VoiceChatRoomScreenRecorder recorder, long durationMsTime) {
                                if (mScreenRecorder != recorder) {
                                    return;
                                }
                                // 1800000 ms is a 30-minute cap. At or past it the progress is
                                // clamped to the cap and recording stops by itself, so the view
                                // never shows more than 30:00 of 30:00.
                                if (durationMsTime < 1800000L) {
                                    mView.onReceivedScreenRecordProgressUpdated(durationMsTime, 1800000L);
                                    mScreenRecordStatusObservable.onReceivedScreenRecordProgressUpdated(durationMsTime, 1800000L);
                                } else {
                                    mView.onReceivedScreenRecordProgressUpdated(1800000L, 1800000L);
                                    mScreenRecordStatusObservable.onReceivedScreenRecordProgressUpdated(1800000L, 1800000L);
                                    stopRecordScreen();
                                }
                            }

                            @Override
                            public void onRecordProcessingEndingFrames(VoiceChatRoomScreenRecorder recorder) {

                            }

                            @Override
                            public void onRecordProcessedEndingFrames(VoiceChatRoomScreenRecorder recorder) {
                                if (mScreenRecorder != recorder) {
                                    return;
                                }
                                // The recorder is stopped only after the ending frames have been
                                // written, so the file ends with them; stopRecordScreen starts
                                // that sequence rather than stopping the recorder directly.
                                recorder.stopRecord();
                            }

                            @Override
                            public void onRecordStopped(final VoiceChatRoomScreenRecorder recorder, final File file) {
                                if (mScreenRecorder != recorder) {
                                    return;
                                }
                                // Saving to the album runs on a background task. The recorder is
                                // checked again there and on the UI thread, because the session
                                // may be dropped while the copy is running.
                                new Task(-1, (task, type, data) -> {
                                    if (mScreenRecorder != recorder) {
                                        return;
                                    }
                                    final boolean succeed = SDCardUtils.saveVideoToDCIM(file, activity, true);

                                    mView.onPostToUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mScreenRecorder != recorder) {
                                                return;
                                            }
                                            // The field is cleared before release, so late
                                            // callbacks from this recorder fail the identity check
                                            // and a new recording may start at once.
                                            mScreenRecorder = null;
                                            recorder.release();

                                            final Bitmap endingFrameBitmap = mEndingFrameBitmap;
                                            mEndingFrameBitmap = null;
                                            removeFlag(256);
                                            // The ending frame bitmap is recycled only after the
                                            // recording is finished, and only if it has not been
                                            // recycled already.
                                            if (endingFrameBitmap != null && !endingFrameBitmap.isRecycled()) {
                                                endingFrameBitmap.recycle();
                                            }

                                            if (succeed) {
                                                mView.onReceivedScreenRecordSaveToAlbumSucceed();
                                                mScreenRecordStatusObservable.onReceivedScreenRecordSaveToAlbumSucceed();
                                            } else {
                                                mView.onReceivedScreenRecordSaveToAlbumFailed();
                                                mScreenRecordStatusObservable.onReceivedScreenRecordSaveToAlbumFailed();
                                            }
                                            // The current time tags this hint-removal request. A
                                            // later session overwrites the tag, so this delayed
                                            // task finds a mismatch and does nothing instead of
                                            // hiding the newer session's hint.
                                            final long callViewRemoveRecordingHintTag = System.currentTimeMillis();
                                            mCallViewRemoveRecordingHintTag = callViewRemoveRecordingHintTag;
                                            // The save result stays visible for 3000 ms before the
                                            // recording state is cleared and the stopped event is
                                            // sent.
                                            mModel.requestPostDelayTask(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mCallViewRemoveRecordingHintTag != callViewRemoveRecordingHintTag) {
                                                        return;
                                                    }
                                                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                                                    if (appStatusConfig != null) {
                                                        appStatusConfig.setIsScreenRecording(false);
                                                    }
                                                    mView.onReceivedScreenRecordStopped();
                                                    mScreenRecordStatusObservable.onReceivedScreenRecordStopped();
                                                }
                                            }, 3000);
                                        }
                                    });
                                }).postToBackground();
                            }

                            @Override
                            public void onRecordError(VoiceChatRoomScreenRecorder recorder, int errorType) {
                                if (mScreenRecorder != recorder) {
                                    return;
                                }

                                dropScreenRecordAndCleanCache();
                                mView.onReceivedScreenRecordStopped();
                                mScreenRecordStatusObservable.onReceivedScreenRecordStopped();

                                mView.onReceivedToastNotify(R.string.guess_word_record_error);
                            }
                        });
                        // The last argument is passed as given; its meaning depends on
                        // VoiceChatRoomScreenRecorder.
                        recorder.init(activity, generateScreenRecordFile(), 2);
                    }
                });
    }

    @Override
    void stopRecordScreen() {
        final VoiceChatRoomScreenRecorder recorder = mScreenRecorder;
        // Does nothing unless a recorder is actually recording, so a repeat call, or the call made
        // when the time cap is reached, has no effect.
        if (recorder != null && recorder.isRecording()) {
            // The virtual display is stopped first, so no more screen content is captured while
            // the ending frame is built and appended.
            recorder.stopVirtualDisplay();

            mView.onReceivedScreenRecordProcessingEndingFrames();
            mScreenRecordStatusObservable.onReceivedScreenRecordProcessingEndingFrames();
            final ScreenRecordEndingFrameGenerator generator = new ScreenRecordEndingFrameGenerator();
            generator.generateEndingFrame(mView.onProvideViewInstance(), recorder.getCurrentRecordingVideoWidth(),
                    recorder.getCurrentRecordingVideoHeight(), BaseUserConfig.ins().newUserEntity(),
                    new ScreenRecordEndingFrameGenerator.ScreenRecordEndingFrameGeneratorCallback() {
                        @Override
                        public void onGenerateSucceed(Bitmap endingFrameBitmap) {
                            // A bitmap that arrives after its session was dropped is recycled
                            // here, since no other code holds it.
                            if (mScreenRecorder != recorder) {
                                if (endingFrameBitmap != null && !endingFrameBitmap.isRecycled()) {
                                    endingFrameBitmap.recycle();
                                }
                                return;
                            }
                            // When this point is reached, mScreenRecorder is the same object as
                            // recorder; it is read again only to check whether it is still
                            // recording.
                            final VoiceChatRoomScreenRecorder scr = mScreenRecorder;
                            if (scr == null || !scr.isRecording() || endingFrameBitmap == null || endingFrameBitmap.isRecycled()) {
                                onGenerateFailed();
                                return;
                            }
                            // The ending frame is written for 3000 ms at 40 ms per frame, which is
                            // 75 frames at 25 fps. Completion comes back through
                            // onRecordProcessedEndingFrames, which then stops the recorder.
                            scr.writeEndingFrames(endingFrameBitmap, 3000L, 40L);
                        }

                        @Override
                        public void onGenerateFailed() {
                            if (mScreenRecorder != recorder) {
                                return;
                            }
                            // If the ending frame cannot be made, the recording is discarded
                            // instead of saved without it, and the user sees the save-failed
                            // state.
                            dropScreenRecordAndCleanCache();

                            mView.onReceivedScreenRecordSaveToAlbumFailed();
                            mScreenRecordStatusObservable.onReceivedScreenRecordSaveToAlbumFailed();
                            // This uses the same tag scheme as the success path, so only the most
                            // recent session's delayed task hides the hint.
                            final long callViewRemoveRecordingHintTag = System.currentTimeMillis();
                            mCallViewRemoveRecordingHintTag = callViewRemoveRecordingHintTag;
                            mModel.requestPostDelayTask(() -> {
                                if (mCallViewRemoveRecordingHintTag != callViewRemoveRecordingHintTag) {
                                    return;
                                }
                                mView.onReceivedScreenRecordStopped();
                                mScreenRecordStatusObservable.onReceivedScreenRecordStopped();
                            }, 3000);
                        }
                    });
        }
    }

}
