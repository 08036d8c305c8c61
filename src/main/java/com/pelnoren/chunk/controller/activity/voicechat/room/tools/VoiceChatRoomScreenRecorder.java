/*
 * Records the device screen into a video file for the voice chat room, stamping a logo sticker
 * onto each frame. init starts a surface pipeline and a recorder in parallel, and whichever
 * finishes second calls checkInitialResult, which starts the media projection service. The caller
 * then forwards the projection activity result to handleActivityResult, which wires virtual
 * display → pipeline input surface → pipeline output → recorder video surface and reports initial
 * success. Calls must follow init, handleActivityResult, startRecord, then optionally
 * writeEndingFrames, then stopRecord, and finally release. Library callbacks arrive as message
 * codes handled by InnerMainThreadHandler, which invokes Callback on the main thread.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.push.NotificationHelper;
import com.pelnoren.chunk.app.push.PushManager;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.screenrecord.MediaProjectionHelper;
import com.pelnoren.chunk.app.utils.screenrecord.interfaces.NotificationBuilder;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.party.R;
import com.mc.videokit.kit.pipeline.MCSurfacePipeline;
import com.mc.videokit.kit.pipeline.callback.MCSurfacePipelineCallback;
import com.mc.videokit.kit.pipeline.console.MCSurfacePipelineConsole;
import com.mc.videokit.kit.pipeline.param.MCSurfacePipelineInitialParams;
import com.mc.videokit.kit.recorder.MCRecorder;
import com.mc.videokit.kit.recorder.callback.MCRecorderCallback;
import com.mc.videokit.kit.recorder.console.MCRecorderConsole;
import com.mc.videokit.kit.recorder.param.MCRecorderInitialParams;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Holds at most one recording session per init/release cycle; all state fields are reset only by
 * release, so a second init without release returns immediately.
 */
public final class VoiceChatRoomScreenRecorder {
    private static final String TAG = "ScreenRecorder";

    /**
     * Error codes delivered through Callback.onInitialFailed; the only negative one is
     * ERRNO_USER_CANCEL, reported when handleActivityResult gets -3 from createVirtualDisplay.
     */
    public static final int ERRNO_USER_CANCEL = -1;

    /**
     * Codes 3 to 7 are this class's own values, mapped in checkInitialResult from the recorder
     * library's codes, so they do not equal the library's numbers.
     */
    public static final int ERRNO_MEDIA_PROJECTION_SERVICE_FAILED = 1;
    public static final int ERRNO_SURFACE_PIPELINE_FAILED = 2;
    public static final int ERRNO_RECORDER_CAN_NOT_CREATE_OUTPUT = 3;
    public static final int ERRNO_RECORDER_CAN_NOT_OPEN_MIC = 4;
    public static final int ERRNO_RECORDER_NO_SOURCE = 5;
    public static final int ERRNO_RECORDER_CAN_NOT_CREATE_CODEC = 6;
    public static final int ERRNO_RECORDER_UNKNOWN_FAILED = 7;
    public static final int ERRNO_VIRTUAL_DISPLAY_FAILED = 8;
    public static final int ERRNO_ACTIVITY_DESTROYED = 9;

    /**
     * Doubles as the "initialised" flag: non-null from init until release, and every init callback
     * compares its target against the activity passed to init.
     */
    private WeakReference<Activity> mActivityReference;
    private final MessageSender mMessageSender = new MessageSender();

    /**
     * Both engines are created once with the object and rebuilt only through init; release
     * releases them but does not recreate them.
     */
    private final MCSurfacePipeline mSurfacePipeline = new MCSurfacePipeline(false);
    private final MCRecorder mRecorder = new MCRecorder(false);

    /**
     * Non-null only after the matching init callback succeeds; handleActivityResult, startRecord,
     * writeEndingFrames and stopRecord return early while the one they need is null.
     */
    private MCSurfacePipelineConsole mPipelineConsole;
    private MCRecorderConsole mRecorderConsole;

    private Callback mCallback;

    /**
     * Each flag is true while its engine's init is pending; the second callback to clear its flag
     * triggers checkInitialResult.
     */
    private boolean isPipelineInitialing;
    private boolean isRecorderInitialing;

    /**
     * Stored by the failure callbacks; only recorderErrno is read, in checkInitialResult.
     */
    private int pipelineErrno;
    private int recorderErrno;

    /**
     * Set by startRecord and cleared by stopRecord, release or checkInitialResult; it flips before
     * the recorder actually reports start or stop.
     */
    private boolean isRecording;

    /**
     * Screen recording is offered only on Android 10 (API 29) and above.
     */
    public static boolean supportScreenRecord() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Reads real screen metrics, so the video matches full display size including system bars, and
     * starts both engines; results surface later via Callback, never as a return value.
     */
    public void init(final Activity act, final File output, final int requestCode) {
        if (mActivityReference != null) {
            return;
        }
        mActivityReference = new WeakReference<>(act);

        // Message codes posted below are handled by InnerMainThreadHandler on the main looper,
        // since the engine callbacks may run on other threads.
        mMessageSender.initial(new InnerMainThreadHandler(this));

        final DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        final int screenWidth = metrics.widthPixels;
        final int screenHeight = metrics.heightPixels;
        final int screenDpi = metrics.densityDpi;
        // Sticker size is 99×23 dp converted to pixels for the current density.
        final int stickerWidth = DipPxConversion.dip2px(99F);
        final int stickerHeight = DipPxConversion.dip2px(23F);
        // Places the sticker centre at −half screen plus half sticker plus a 30dp (35dp
        // vertically) margin; e.g. width 1080 at density 3 gives −540 + 148.5 + 90 + 0.5 = −301.
        final int stickerX = (int) (-screenWidth * 0.5F + stickerWidth * 0.5F + DipPxConversion.dip2px(30F) + 0.5F);
        final int stickerY = (int) (-screenHeight * 0.5F + stickerHeight * 0.5F + DipPxConversion.dip2px(35F) + 0.5F);

        // Both flags are raised before either init call, so a callback firing synchronously cannot
        // see the other engine as already finished.
        isPipelineInitialing = true;
        isRecorderInitialing = true;
        mSurfacePipeline.init(new MCSurfacePipelineInitialParams.Builder(new MCSurfacePipelineCallback() {
            @Override
            public void onInitialSucceed(MCSurfacePipelineConsole console) {
                // Drops the result when release has cleared the reference, the activity was
                // collected, or a later init used a different activity.
                final Activity reference = mActivityReference == null ? null : mActivityReference.get();
                if (reference == null || reference != act) {
                    return;
                }
                LogUtil.d(TAG, "管线初始化成功");
                mPipelineConsole = console;

                isPipelineInitialing = false;
                pipelineErrno = 0;

                // Only the second finisher proceeds; if the recorder is still pending, its own
                // callback will call checkInitialResult.
                if (!isRecorderInitialing) {
                    checkInitialResult(act, screenWidth, screenHeight, screenDpi, requestCode);
                }
            }

            @Override
            public void onInitialFailed(int errno) {
                final Activity reference = mActivityReference == null ? null : mActivityReference.get();
                if (reference == null || reference != act) {
                    return;
                }
                LogUtil.d(TAG, "管线初始化失败 errno = " + errno);
                isPipelineInitialing = false;
                pipelineErrno = errno;

                if (!isRecorderInitialing) {
                    checkInitialResult(act, screenWidth, screenHeight, screenDpi, requestCode);
                }
            }

            @Override
            public void onEndingFramesWriteStarted() {
                LogUtil.d(TAG, "开始写入尾帧");
                // Ending-frame start and finish are forwarded so the caller can show processing
                // state around writeEndingFrames.
                mMessageSender.s(InnerMainThreadHandler.MSG_RECORD_PROCESSING);
            }

            @Override
            public void onEndingFramesWriteFinished() {
                LogUtil.d(TAG, "结束写入尾帧");
                mMessageSender.s(InnerMainThreadHandler.MSG_RECORD_PROCESSED);
            }

            @Override
            public void onSurfaceProcessed(long timestamp) {
            }
        }).appendSticker(act.getResources(), R.drawable.guess_video_logo, stickerWidth, stickerHeight, stickerX, stickerY).build());

        // Video bit rate is width × height × 2 bits per second, e.g. 1080 × 2340 × 2 = 5,054,400,
        // at 25 fps with one key-frame interval setting of 1 and progress callbacks every 300 ms.
        mRecorder.init(new MCRecorderInitialParams.Builder(output, new MCRecorderCallback() {
            @Override
            public void onInitialSucceed(MCRecorderConsole console) {
                final Activity reference = mActivityReference == null ? null : mActivityReference.get();
                if (reference == null || reference != act) {
                    return;
                }
                mRecorderConsole = console;

                isRecorderInitialing = false;
                recorderErrno = 0;

                if (!isPipelineInitialing) {
                    checkInitialResult(act, screenWidth, screenHeight, screenDpi, requestCode);
                }
            }

            @Override
            public void onInitialFailed(int errno) {
                final Activity reference = mActivityReference == null ? null : mActivityReference.get();
                if (reference == null || reference != act) {
                    return;
                }
                isRecorderInitialing = false;
                recorderErrno = errno;

                if (!isPipelineInitialing) {
                    checkInitialResult(act, screenWidth, screenHeight, screenDpi, requestCode);
                }
            }

            @Override
            public void onStarted() {
                mMessageSender.s(InnerMainThreadHandler.MSG_RECORD_STARTED);
            }

            @Override
            public void onRecorded(long progressMillis) {
                // A Message carries only two int args, so the long progress is split into low and
                // high halves and rejoined in handleMessage.
                mMessageSender.s(InnerMainThreadHandler.MSG_RECORD_PROGRESS, null, VoiceChatRoomConfig.getLongLowInt(progressMillis),
                        VoiceChatRoomConfig.getLongHighInt(progressMillis));
            }

            @Override
            public void onStopped() {
                // The same output file given to init is handed back, so the caller gets the path
                // in onRecordStopped.
                mMessageSender.s(InnerMainThreadHandler.MSG_RECORD_STOPPED, output);
            }
        }).audio(1).video(1, screenWidth, screenHeight)
                .videoBitRate(screenWidth * screenHeight * 2).videoFrameRate(25).videoIFrameInterval(1).callbackIntervalMilliseconds(300L).build());
    }

    /**
     * Must be called with the projection activity result after checkInitialResult has created
     * mMediaProjectionHelper.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivityReference == null) {
            return;
        }
        final Activity act = mActivityReference.get();
        if (act == null) {
            return;
        }
        // A finishing activity is reported as an initial failure rather than ignored, so the
        // caller still gets a terminal callback.
        if (act.isFinishing() || act.isDestroyed()) {
            mMessageSender.s(InnerMainThreadHandler.MSG_INITIAL_FAILED, null, ERRNO_ACTIVITY_DESTROYED, 0);
            return;
        }
        // Returns silently when either engine is missing, which is the case after release or a
        // failed init.
        if (mPipelineConsole == null) {
            return;
        }
        if (mRecorderConsole == null) {
            return;
        }
        // The virtual display renders into a pipeline input surface sized to the stored recording
        // dimensions; the pipeline output then feeds the recorder's video input surface.
        final int result = mMediaProjectionHelper.createVirtualDisplay(act, requestCode, resultCode, data,
                mCurrentRecordingVideoWidth, mCurrentRecordingVideoHeight, mCurrentRecordingDpi,
                mPipelineConsole.createInputSurface(mCurrentRecordingVideoWidth, mCurrentRecordingVideoHeight));
        mPipelineConsole.bindOutputSurface(mRecorderConsole.createVideoInputSurface(), mCurrentRecordingVideoWidth, mCurrentRecordingVideoHeight);

        // Only 0 counts as success; −3 is user cancel and any other value is a virtual display
        // failure.
        switch (result) {
            case 0: //初始化成功（回调初始化成功 - 启动录屏处理流程）
                LogUtil.d(TAG, "获取到屏幕镜像许可回调：许可 - 回调初始化成功开始录屏流程");
                mMessageSender.s(InnerMainThreadHandler.MSG_INITIAL_SUCCEED);
                break;
            case -3: //用户取消许可（回调初始化失败）
                LogUtil.d(TAG, "获取到屏幕镜像许可回调：用户取消");
                mMessageSender.s(InnerMainThreadHandler.MSG_INITIAL_FAILED, null, ERRNO_USER_CANCEL, 0);
                break;
            default: //虚拟屏幕创建失败（回调初始化失败）
                LogUtil.d(TAG, "获取到屏幕镜像许可回调：禁止 - 回调初始化失败");
                mMessageSender.s(InnerMainThreadHandler.MSG_INITIAL_FAILED, null, ERRNO_VIRTUAL_DISPLAY_FAILED, 0);
                break;
        }
    }

    /**
     * Clears the activity reference first so pending init callbacks see null and bail out, then
     * stops message delivery before tearing down the engines.
     */
    public void release() {
        LogUtil.d(TAG, "释放");

        final WeakReference<Activity> reference = mActivityReference;
        mActivityReference = null;

        // After this, no further Callback methods fire, including onRecordStopped from a recording
        // still in progress.
        mMessageSender.release();

        mPipelineConsole = null;
        mRecorderConsole = null;

        final MediaProjectionHelper mediaProjectionHelper = mMediaProjectionHelper;
        mMediaProjectionHelper = null;
        // The service is stopped only while the activity is still reachable, since stopping it
        // needs a context.
        if (mediaProjectionHelper != null) {
            mediaProjectionHelper.stop();

            if (reference != null) {
                final Activity activity = reference.get();
                if (activity != null) {
                    mediaProjectionHelper.stopService(activity);
                }
            }
        }

        mSurfacePipeline.release();
        mRecorder.release();

        isRecording = false;
    }

    /**
     * Requires a live activity, a projection helper and a recorder console; start confirmation
     * arrives later as onRecordStarted.
     */
    public void startRecord() {
        if (isRecording) {
            return;
        }
        if (mActivityReference == null) {
            return;
        }
        final Activity act = mActivityReference.get();
        if (act == null) {
            return;
        }
        if (act.isFinishing() || act.isDestroyed()) {
            return;
        }
        // mMediaProjectionHelper is set only once checkInitialResult has passed both engine
        // checks, so this also guards against a half-finished init.
        if (mMediaProjectionHelper == null) {
            return;
        }
        if (mRecorderConsole == null) {
            return;
        }
        LogUtil.d(TAG, "开始录制");
        mRecorderConsole.start();
        isRecording = true;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public int getCurrentRecordingVideoWidth() {
        return mCurrentRecordingVideoWidth;
    }

    public int getCurrentRecordingVideoHeight() {
        return mCurrentRecordingVideoHeight;
    }

    /**
     * Stops mirroring the screen without stopping the recorder or releasing the service; release
     * still does both.
     */
    public void stopVirtualDisplay() {
        LogUtil.d(TAG, "停止屏幕镜像");
        if (mMediaProjectionHelper != null) {
            mMediaProjectionHelper.stop();
        }
    }

    /**
     * Only acts while recording; the pipeline stops taking screen frames and writes the
     * replacement bitmap as ending frames, with progress reported as
     * onRecordProcessingEndingFrames and then onRecordProcessedEndingFrames.
     */
    public void writeEndingFrames(Bitmap replacement, long endingFramesDuration, long maxBlurDuration) {
        LogUtil.d(TAG, "调用：写入尾帧");
        if (!isRecording) {
            return;
        }
        if (mPipelineConsole == null) {
            return;
        }
        mPipelineConsole.stopPipelineAndWriteEndingFrames(replacement, endingFramesDuration, maxBlurDuration, false);
    }

    /**
     * isRecording is cleared at once, while the file is only reported when the recorder calls
     * onStopped.
     */
    public void stopRecord() {
        LogUtil.d(TAG, "调用：停止录制");
        if (!isRecording) {
            return;
        }
        if (mRecorderConsole == null) {
            return;
        }
        mRecorderConsole.stop();
        // Cleared here rather than in onStopped, so a second stopRecord during finalisation
        // returns immediately.
        isRecording = false;
    }

    /**
     * Screen size and density captured in init and kept for createVirtualDisplay and
     * createInputSurface in handleActivityResult.
     */
    private int mCurrentRecordingVideoWidth;
    private int mCurrentRecordingVideoHeight;
    private int mCurrentRecordingDpi;

    /**
     * Created in checkInitialResult and set to null only by release.
     */
    private MediaProjectionHelper mMediaProjectionHelper;

    /**
     * Runs once both engines have reported, on whichever callback thread finished last.
     */
    private void checkInitialResult(final Activity act, final int width, final int height, final int dpi, int requestCode) {
        // Pipeline failure takes precedence: when both engines failed, only
        // ERRNO_SURFACE_PIPELINE_FAILED is reported.
        if (mPipelineConsole == null) {
            mMessageSender.s(InnerMainThreadHandler.MSG_INITIAL_FAILED, null, ERRNO_SURFACE_PIPELINE_FAILED, 0);
            return;
        }
        if (mRecorderConsole == null) {
            // Map the recorder library's error code to this class's error code
            int errno;
            switch (recorderErrno) {
                case 2:
                    errno = ERRNO_RECORDER_CAN_NOT_CREATE_OUTPUT;
                    break;
                case 3:
                    errno = ERRNO_RECORDER_CAN_NOT_CREATE_CODEC;
                    break;
                case 4:
                    errno = ERRNO_RECORDER_CAN_NOT_OPEN_MIC;
                    break;
                case 5:
                    errno = ERRNO_RECORDER_NO_SOURCE;
                    break;
                default:
                    errno = ERRNO_RECORDER_UNKNOWN_FAILED;
                    break;
            }
            mMessageSender.s(InnerMainThreadHandler.MSG_INITIAL_FAILED, null, errno, 0);
            return;
        }
        // The notification builder is handed to MediaProjectionHelper, which calls it when it
        // needs a notification for the service.
        final Resources resources = act.getResources();
        final NotificationBuilder notificationBuilder = new NotificationBuilder() {
            @Override
            public int getNotificationId() {
                return NotificationHelper.getNotificationId();
            }

            @Override
            public Notification getNotification() {
                final Notification.Builder builder;
                // Android 8+ requires a channel; createNotificationChannel with an existing id
                // does not create a duplicate, so calling it on every build is harmless.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final NotificationManager notificationMgr = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
                    final String channelId003 = PushManager.NotifyChannelType.getChannelIdAfter3_0_8(6);
                    final String channelName = PushManager.NotifyChannelType.getChannelName(act, 6);
                    notificationMgr.createNotificationChannel(new NotificationChannel(channelId003, channelName, NotificationManager.IMPORTANCE_MIN));
                    builder = new Notification.Builder(act, channelId003);
                } else {
                    builder = new Notification.Builder(act);
                }
                NotificationHelper.configSmallIcon(act, builder).setContentTitle(resources.getString(com.pushsdk.R.string.app_name)).setContentText(resources.getString(R.string.guess_word_recording_notification))
                        .setLargeIcon(BitmapFactory.decodeResource(resources, com.mc.mediakit.R.mipmap.ic_launcher));
                return builder.build();
            }
        };
        // Dimensions are stored before startService so handleActivityResult has them even if the
        // result arrives quickly.
        mCurrentRecordingVideoWidth = width;
        mCurrentRecordingVideoHeight = height;
        mCurrentRecordingDpi = dpi;
        mMediaProjectionHelper = new MediaProjectionHelper(requestCode, notificationBuilder);
        // On failure the helper is left assigned, so release still calls stop on it.
        if (!mMediaProjectionHelper.startService(act)) {
            LogUtil.d(TAG, "MediaProjectionManager 获取失败");
            mMessageSender.s(InnerMainThreadHandler.MSG_INITIAL_FAILED, null, ERRNO_MEDIA_PROJECTION_SERVICE_FAILED, 0);
            return;
        }
        // Success here is not reported; onInitialSucceed comes only from handleActivityResult
        // after the virtual display is created.
        isRecording = false;
        LogUtil.d(TAG, "MediaProjectionManager 获取成功");
    }

    /**
     * Bound to the main looper so every Callback method runs on the UI thread.
     */
    private static class InnerMainThreadHandler extends Handler {
        private static final int MSG_INITIAL_SUCCEED = 1;
        private static final int MSG_INITIAL_FAILED = 2;
        private static final int MSG_RECORD_STARTED = 3;
        private static final int MSG_RECORD_PROGRESS = 4;
        private static final int MSG_RECORD_PROCESSING = 5;
        private static final int MSG_RECORD_PROCESSED = 6;
        private static final int MSG_RECORD_STOPPED = 7;
        private static final int MSG_RECORD_ERROR = 8;

        /**
         * Weak so that queued messages do not keep the recorder alive.
         */
        private final WeakReference<VoiceChatRoomScreenRecorder> mRecorderReference;

        private InnerMainThreadHandler(VoiceChatRoomScreenRecorder recorder) {
            super(Looper.getMainLooper());
            this.mRecorderReference = new WeakReference<>(recorder);
        }

        @Override
        public void handleMessage(Message msg) {
            // The callback is read at delivery time, so messages queued before setCallback(null)
            // are dropped.
            final VoiceChatRoomScreenRecorder recorder = mRecorderReference.get();
            if (recorder == null) {
                return;
            }
            final VoiceChatRoomScreenRecorder.Callback callback = recorder.mCallback;
            if (callback == null) {
                return;
            }
            switch (msg.what) {
                case MSG_INITIAL_SUCCEED:
                    callback.onInitialSucceed(recorder);
                    break;
                case MSG_INITIAL_FAILED:
                    callback.onInitialFailed(recorder, msg.arg1);
                    break;
                case MSG_RECORD_STARTED:
                    callback.onRecordStarted(recorder);
                    break;
                case MSG_RECORD_PROGRESS:
                    // Rebuilds the long progress from the two int halves split in onRecorded.
                    callback.onRecordProgressUpdated(recorder, VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2));
                    break;
                case MSG_RECORD_PROCESSING:
                    callback.onRecordProcessingEndingFrames(recorder);
                    break;
                case MSG_RECORD_PROCESSED:
                    callback.onRecordProcessedEndingFrames(recorder);
                    break;
                case MSG_RECORD_STOPPED:
                    callback.onRecordStopped(recorder, (File) msg.obj);
                    break;
                case MSG_RECORD_ERROR:
                    callback.onRecordError(recorder, msg.arg1);
                    break;
            }
        }
    }

    /**
     * Receives every lifecycle event on the main thread; each method gets the recorder so one
     * callback can serve several instances.
     */
    public interface Callback {
        void onInitialSucceed(VoiceChatRoomScreenRecorder recorder);

        void onInitialFailed(VoiceChatRoomScreenRecorder recorder, int errno);

        void onRecordStarted(VoiceChatRoomScreenRecorder recorder);

        void onRecordProgressUpdated(VoiceChatRoomScreenRecorder recorder, long progressMillis);

        void onRecordProcessingEndingFrames(VoiceChatRoomScreenRecorder recorder);

        void onRecordProcessedEndingFrames(VoiceChatRoomScreenRecorder recorder);

        void onRecordStopped(VoiceChatRoomScreenRecorder recorder, File output);

        void onRecordError(VoiceChatRoomScreenRecorder recorder, int errno);
    }

    /**
     * Empty implementations let callers override only the events they need.
     */
    public static class CallbackAdapter implements Callback {

        @Override
        public void onInitialSucceed(VoiceChatRoomScreenRecorder recorder) {
        }

        @Override
        public void onInitialFailed(VoiceChatRoomScreenRecorder recorder, int errno) {
        }

        @Override
        public void onRecordStarted(VoiceChatRoomScreenRecorder recorder) {
        }

        @Override
        public void onRecordProgressUpdated(VoiceChatRoomScreenRecorder recorder, long progressMillis) {
        }

        @Override
        public void onRecordProcessingEndingFrames(VoiceChatRoomScreenRecorder recorder) {
        }

        @Override
        public void onRecordProcessedEndingFrames(VoiceChatRoomScreenRecorder recorder) {
        }

        @Override
        public void onRecordStopped(VoiceChatRoomScreenRecorder recorder, File output) {
        }

        @Override
        public void onRecordError(VoiceChatRoomScreenRecorder recorder, int errno) {
        }
    }
}
