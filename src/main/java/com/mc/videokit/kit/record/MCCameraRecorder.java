/*
 * Runs a camera recording session across three HandlerThreads. The work thread runs RecordHandler
 * for the status check and for record start, pause, resume and stop. The render thread owns the
 * EGL context, hosts the render pipeline and runs ProcessHandler for init, release and source
 * switching. The encode thread's looper drives the record consumer. init starts the threads, and
 * the last one to prepare its looper calls processInit, which builds the filter pipeline, camera,
 * console and optional face tracking; a status check then reports success or failure on the main
 * thread through CallbackHandler. Shared fields change under stateLock, stateFlags bits record
 * which init stages have finished, and callback data travels in pooled Object arrays that
 * CallbackHandler hands back after delivery.
 */
package com.mc.videokit.kit.record;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.TextureView;

import com.mc.camera2.CameraController;
import com.mc.egl.EglCore;
import com.mc.gl.GlHelper;
import com.mc.facefilter.FaceFilterGroup;
import com.mc.facefilter.RecorderConsoleImpl;
import com.mc.facefilter.SurfaceTextureRenderer;
import com.mc.facetrack.FaceTrackManager;
import com.mc.handler.ArrayPool;
import com.mc.handler.HandlerWrapper;
import com.mc.playback.PlaybackCallback;
import com.mc.producer.OesFrameProducer;
import com.mc.recorder.RecordConfig;
import com.mc.render5.RenderManager;
import com.mc.render.FrameRenderer;
import com.mc.render8.FrameSource;
import com.mc.taskqueue.TaskQueue;
import com.mc.track.TrackState;
import com.mc.videokit.kit.record.callback.MCCameraRecorderCallback;
import com.mc.videokit.kit.record.callback.MCCameraRecorderRecordCallback;
import com.mc.videokit.kit.record.console.MCCameraRecorderConsole;
import com.mc.videokit.kit.record.param.MCCameraRecorderInitialParams;
import com.mc.videokit.kit.record.param.MCCameraRecorderRecordParams;
import com.mc.videokit.kit.widget.MCVideoView;
import com.mc.videokit.utils.MCLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the shared state that the handlers, listeners and processInit below read and write. Almost
 * every field is public, and consistency comes from stateLock rather than from access modifiers.
 */
public final class MCCameraRecorder {

    /**
     * Reasons delivered to onInitialFailed in the message's arg1. REPEAT comes from init when a
     * session already exists; RENDER, FACE_TRACK and UNKNOWN come from the status check in
     * RecordHandler.
     */
    public static int INITIAL_FAILED_REPEAT = 1;
    public static int INITIAL_FAILED_RENDER = 2;
    public static int INITIAL_FAILED_FACE_TRACK = 3;
    public static int INITIAL_FAILED_UNKNOWN = 4;

    /**
     * Supplies the Object arrays that carry callback data to CallbackHandler, which returns each
     * array through dispatchCallback. The release message clears its queues.
     */
    public final ArrayPool messagePool;
    public final FaceTrackManager faceTrackManager;
    /**
     * Pipeline that processInit initializes on the render thread. sourceSwitcher is bound into it
     * as the producer, the filter group as its pipeline, and the view renderer and record encoder
     * as consumers.
     */
    public final RenderManager<TrackState> renderPipeline;

    /**
     * Reentrant on purpose: processInit calls bindVideoView and release, and bindVideoView calls
     * unbindVideoView, all while the lock is already held by the same thread.
     */
    public final ReentrantLock stateLock;
    /**
     * processInit installs their handlers. Callbacks go to the main looper, record commands to the
     * work looper and process commands to the render looper.
     */
    public final HandlerWrapper callbackDispatcher;
    public final HandlerWrapper recordDispatcher;
    public final HandlerWrapper processDispatcher;

    public final boolean debug;
    /**
     * Held weakly so the recorder does not keep the Activity alive; processInit and the source
     * switch release the recorder once it is gone or finishing.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Bit 0x01 means the render pipeline is initialized and 0x08 that the render stage finished;
     * 0x04 means face tracking succeeded and 0x20 that the face track stage finished. The field is
     * set to 0 by the release message.
     */
    public int stateFlags;

    /**
     * Non-null from a successful init until the release message runs. Each handler reads it once
     * without the lock and again after locking, so work queued before a release is dropped.
     */
    public MCCameraRecorderInitialParams initialParams;
    /**
     * Set when recording starts and cleared on stop, so the stop callback can report the output
     * file and reach the record callback.
     */
    public MCCameraRecorderRecordParams recordParams;

    public CameraController cameraSource;
    /**
     * Non-null only while a FrameSource other than the camera feeds the producer. The record
     * commands forward start, pause, resume and stop to it.
     */
    public FrameSource videoSource;
    public OesFrameProducer sourceSwitcher;
    /**
     * Holds a view passed to bindVideoView before bit 0x01 is set; processInit binds it once the
     * render pipeline is ready. boundVideoView takes over after that.
     */
    public WeakReference<MCVideoView> pendingVideoView;
    /**
     * Renderer that draws into the bound view's SurfaceTexture. Record start refuses to run while
     * it is null.
     */
    public SurfaceTextureRenderer inputSurface;
    public WeakReference<MCVideoView> boundVideoView;

    public GlHelper glRenderer;
    /**
     * Created on the render thread inside its onLooperPrepared, so it exists before processInit
     * can run there and it is the context passed to every renderer and the encoder.
     */
    public EglCore eglContext;
    public HandlerThread workThread;
    public HandlerThread renderThread;
    public HandlerThread encodeThread;
    public Looper workLooper;
    public Looper renderLooper;
    public Looper encodeLooper;

    public TaskQueue splitter;
    public FaceFilterGroup pipeline;
    public MCCameraRecorderConsole console;
    /**
     * Non-null only while a recording is active; the record commands use its presence as the test
     * for "recording".
     */
    public EglCameraRecordConsumer encoder;


    /**
     * Builds only the parts that need no thread. Loopers, handlers, the EGL context and the camera
     * wait for init and processInit.
     */
    public MCCameraRecorder(boolean enableDebug) {
        this.debug = enableDebug;
        this.messagePool = new ArrayPool();
        this.faceTrackManager = new FaceTrackManager(enableDebug);
        this.renderPipeline = new RenderManager<>(enableDebug);
        this.stateLock = new ReentrantLock();
        this.callbackDispatcher = new HandlerWrapper();
        this.recordDispatcher = new HandlerWrapper();
        this.processDispatcher = new HandlerWrapper();
    }

    /**
     * Starts an asynchronous init. Success or failure arrives later through params.callback on the
     * main thread, and a second call before release finishes is rejected with
     * INITIAL_FAILED_REPEAT.
     */
    public void init(Activity activity, MCCameraRecorderInitialParams params) {
        if (this.debug) {
            MCLogger.d("MCCameraRecorder", "be called init.");
        }
        if (params == null) {
            MCLogger.e("MCCameraRecorder", "initial failed because param is null.");
            return;
        }
        // The check is repeated under the lock so that two concurrent calls cannot both start
        // threads; the call that loses gets the failure callback from the inner else branch.
        if (initialParams == null) {
            stateLock.lock();
            try {
                if (initialParams == null) {
                    initialParams = params;
                    if (activity != null) {
                        activityRef = new WeakReference<>(activity);
                    }
                    // Quits any leftover threads and clears their loopers, so the readiness checks
                    // in the new threads' callbacks see only loopers set by this init.
                    if (workThread != null) {
                        workThread.quitSafely();
                    }
                    workLooper = null;
                    if (renderThread != null) {
                        renderThread.quitSafely();
                    }
                    renderLooper = null;
                    if (encodeThread != null) {
                        encodeThread.quitSafely();
                    }
                    encodeLooper = null;
                    // Each thread stores its looper under stateLock and calls processInit only if
                    // the other two loopers are already set. Because of this, only the thread that
                    // prepares last makes the call; for example, if render, then encode, then work
                    // prepare, the work thread calls processInit.
                    workThread = new HandlerThread("MCCameraRecorderWT", Process.THREAD_PRIORITY_DEFAULT) {
                        @Override
                        public void onLooperPrepared() {
                            // Skips everything if a release ran before this thread reached its
                            // loop.
                            if (initialParams != null) {
                                stateLock.lock();
                                try {
                                    if (initialParams != null) {
                                        workLooper = getLooper();
                                        if (renderLooper != null && encodeLooper != null) {
                                            processInit(MCCameraRecorder.this, workLooper, renderLooper, encodeLooper);
                                        }
                                    }
                                } finally {
                                    stateLock.unlock();
                                }
                            }
                        }
                    };
                    renderThread = new HandlerThread("MCRender", -1) {
                        @Override
                        public void onLooperPrepared() {
                            if (initialParams != null) {
                                stateLock.lock();
                                try {
                                    if (initialParams != null) {
                                        renderLooper = getLooper();
                                        // Building the EGL context and GL helper here binds them
                                        // to the render thread, which is where processInit sets up
                                        // the render pipeline.
                                        eglContext = new EglCore(null, 3);
                                        glRenderer = new GlHelper(eglContext, renderLooper);
                                        if (workLooper != null && encodeLooper != null) {
                                            processInit(MCCameraRecorder.this, workLooper, renderLooper, encodeLooper);
                                        }
                                    }
                                } finally {
                                    stateLock.unlock();
                                }
                            }
                        }
                    };
                    encodeThread = new HandlerThread("MCEncode", -1) {
                        @Override
                        public void onLooperPrepared() {
                            if (initialParams != null) {
                                stateLock.lock();
                                try {
                                    if (initialParams != null) {
                                        encodeLooper = getLooper();
                                        if (workLooper != null && renderLooper != null) {
                                            processInit(MCCameraRecorder.this, workLooper, renderLooper, encodeLooper);
                                        }
                                    }
                                } finally {
                                    stateLock.unlock();
                                }
                            }
                        }
                    };
                    // Start order does not fix the order in which onLooperPrepared runs; the
                    // readiness checks above handle any order.
                    workThread.start();
                    renderThread.start();
                    encodeThread.start();
                } else {
                    // Reached when another call set initialParams between the unlocked check and
                    // taking the lock.
                    MCLogger.e("MCCameraRecorder", "initial failed because current is initialed, "
                            + "you must call release first or waiting release finished.");
                    callbackDispatcher.postWithArgs(CallbackHandler.MSG_INITIAL_FAILED
                            , params.callback, INITIAL_FAILED_REPEAT, 0);
                }
            } finally {
                stateLock.unlock();
            }
        } else {
            MCLogger.e("MCCameraRecorder", "initial failed because current is initialed, "
                    + "you must call release first or waiting release finished.");
            callbackDispatcher.postWithArgs(CallbackHandler.MSG_INITIAL_FAILED
                    , params.callback, INITIAL_FAILED_REPEAT, 0);
        }
    }

    /* ********************************************************************************************
     *                                        无锁状态操作
     * ********************************************************************************************/
    public static boolean hasStateFlags(MCCameraRecorder recorder, int flag) {
        // Static twin of isStateSet. True only when every bit of flag is set, so a mask such as
        // 0x28 needs both 0x20 and 0x08.
        return (recorder.stateFlags & flag) == flag;
    }

    /**
     * Returns null before init, after release, or once the Activity has been collected.
     */
    public final Activity getActivity() {
        return this.activityRef == null ? null : this.activityRef.get();
    }

    /**
     * Only ORs bits in; no method here clears a single bit, and the release message resets the
     * whole field.
     */
    public final void addStateFlag(int flag) {
        this.stateFlags |= flag;
    }

    /**
     * Takes no lock itself. Callers either hold stateLock or re-check under it, as the texture
     * listener does.
     */
    public final boolean isStateSet(int flag) {
        return ((this.stateFlags & flag) == flag);
    }

    /* ********************************************************************************************
     *                                           绑定视图
     * ********************************************************************************************/
    public void bindVideoView(MCVideoView videoView) {
        if (this.debug) {
            MCLogger.d("MCCameraRecorder", "be called bind video view.");
        }
        this.stateLock.lock();
        try {
            if (isStateSet(0x01)) {
                if (this.debug) {
                    MCLogger.d("MCCameraRecorder", "be called bind video view: initialed, "
                            + "process bind.");
                }
                // Binding the view that is already bound does nothing. A collected weak reference
                // compares as null, so any real view then counts as new.
                if (videoView != (this.boundVideoView == null ? null : this.boundVideoView.get())) {
                    // Passing null skips unbindVideoView's mismatch guard, so the previous view
                    // and its renderer are always dropped here.
                    unbindVideoView(null);
                    this.boundVideoView = new WeakReference<>(videoView);
                    SurfaceTexture surface = videoView.getSurfaceTexture();
                    if (surface != null) {
                        if (this.debug) {
                            MCLogger.d("MCCameraRecorder", "be called bind video view: view "
                                    + "texture prepared, start bind.");
                        }
                        this.inputSurface = new SurfaceTextureRenderer(this.eglContext, surface);
                        this.renderPipeline.bindConsumerPrioritized(this.inputSurface, videoView.getWidth(), videoView.getHeight(), true);
                        // The listener is installed even when the texture already exists, so that
                        // later destroy and size-change events reach this recorder.
                        videoView.setSurfaceTextureListener(this.surfaceTextureListener);
                    } else {
                        if (this.debug) {
                            MCLogger.d("MCCameraRecorder", "be called bind video view: view "
                                    + "texture not prepare, add listener.");
                        }
                        videoView.setSurfaceTextureListener(this.surfaceTextureListener);
                    }
                }
            } else {
                if (this.debug) {
                    MCLogger.d("MCCameraRecorder", "be called bind video view: not "
                            + "initialed, save view and wait.");
                }
                // processInit picks this reference up and calls bindVideoView again once bit 0x01
                // is set.
                this.pendingVideoView = new WeakReference<>(videoView);
            }
        } finally {
            this.stateLock.unlock();
        }
    }

    /**
     * With null, unbinds whatever is stored. With a view, unbinds only if that view is the stored
     * one, or if nothing live is stored.
     */
    public void unbindVideoView(MCVideoView videoView) {
        if (this.debug) {
            MCLogger.d("MCCameraRecorder", "be called unbind video view.");
        }
        this.stateLock.lock();
        try {
            // Before init the only candidate is the pending view; after init it is the bound one.
            WeakReference<MCVideoView> preBoundView = isStateSet(0x01) ?
                    this.boundVideoView : this.pendingVideoView;
            MCVideoView preVideoView = preBoundView == null ? null : preBoundView.get();
            // Example: if view A is bound and B is passed, the method returns without change;
            // passing A, or null, continues to the unbind.
            if (preVideoView != videoView && videoView != null && preVideoView != null) {
                return;
            }
            if (preBoundView != null) {
                preBoundView.clear();
            }
            if (isStateSet(0x01)) {
                this.boundVideoView = null;
                if (preVideoView != null) {
                    // Removes the listener only if it is still this recorder's own, leaving a
                    // listener that someone else installed in place.
                    if (preVideoView.getSurfaceTextureListener() == this.surfaceTextureListener) {
                        preVideoView.setSurfaceTextureListener(null);
                    }
                }
                if (this.inputSurface != null) {
                    // Detaches the view renderer from the pipeline so no more frames are drawn
                    // into the old surface.
                    this.renderPipeline.unbindConsumer(this.inputSurface);
                    this.inputSurface = null;
                }
            } else {
                this.pendingVideoView = null;
            }
        } finally {
            this.stateLock.unlock();
        }
    }

    /* ********************************************************************************************
     *                                           释放资源
     * ********************************************************************************************/
    public void release() {
        if (this.debug) {
            MCLogger.d("MCCameraRecorder", "be called release.");
        }
        MCCameraRecorderInitialParams snapshot = this.initialParams;
        if (snapshot == null) {
            MCLogger.e("MCCameraRecorder", "mcrecorder is not initialed, are you sure want "
                    + "to call release?");
            return;
        }
        this.stateLock.lock();
        try {
            if (this.initialParams == null) {
                MCLogger.e("MCCameraRecorder", "mcrecorder is not initialed, are you sure want "
                        + "to call release?");
                return;
            }
            // A release already waiting in the queue makes repeat calls do nothing, so several
            // calls still lead to one teardown.
            if (!this.processDispatcher.hasMessage(ProcessHandler.MSG_RELEASE)) {
                unbindVideoView(null);
                this.processDispatcher.sendEmpty(ProcessHandler.MSG_RELEASE);
            }
        } finally {
            this.stateLock.unlock();
        }
    }

    /* ********************************************************************************************
     *                                           Handlers
     * ********************************************************************************************/
    public static final class CallbackHandler extends Handler {

        private static final int MSG_INITIAL_SUCCEED = 0x01;
        private static final int MSG_INITIAL_FAILED = 0x02;
        private static final int MSG_UNEXPECTED_CANCELED_BY_CAMERA_CLOSED = 0x03;
        private static final int MSG_UNEXPECTED_CANCELED_BY_SURFACE_DESTROYED = 0x04;
        private static final int MSG_SWITCH_SOURCE_TO_CAMERA_SUCCEED = 0x05;
        private static final int MSG_SWITCH_CAMERA_FAILED = 0x06;
        private static final int MSG_RECORD_STARTED = 0x07;
        private static final int MSG_RECORD_STOPPED = 0x08;
        private static final int MSG_RECORD_PROGRESS_UPDATED = 0x09;

        public final WeakReference<MCCameraRecorder> recorderRef;
        public final WeakReference<ArrayPool> messagePoolRef;

        public CallbackHandler(MCCameraRecorder recorder, ArrayPool messagePool) {
            super(Looper.getMainLooper());
            this.recorderRef = new WeakReference<>(recorder);
            this.messagePoolRef = new WeakReference<>(messagePool);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the recorder is gone the message is dropped, and any pooled array it carried is
            // not returned.
            MCCameraRecorder recorder = this.recorderRef.get();
            if (recorder == null) {
                return;
            }
            switch (msg.what) {
                case MSG_INITIAL_SUCCEED:
                    if (msg.obj instanceof MCCameraRecorderCallback) {
                        ((MCCameraRecorderCallback) msg.obj).onInitialSucceed(recorder.console);
                    }
                    break;
                case MSG_INITIAL_FAILED:
                    if (msg.obj instanceof MCCameraRecorderCallback) {
                        ((MCCameraRecorderCallback) msg.obj).onInitialFailed(msg.arg1);
                    }
                    break;
                case MSG_UNEXPECTED_CANCELED_BY_CAMERA_CLOSED:
                    if (msg.obj instanceof MCCameraRecorderCallback) {
                        ((MCCameraRecorderCallback) msg.obj).onUnexpectedStoppedByCameraClosed();
                    }
                    break;
                case MSG_UNEXPECTED_CANCELED_BY_SURFACE_DESTROYED:
                    if (msg.obj instanceof MCCameraRecorderCallback) {
                        ((MCCameraRecorderCallback) msg.obj).onUnexpectedStoppedBySurfaceTextureDestroyed();
                    }
                    break;
                case MSG_SWITCH_SOURCE_TO_CAMERA_SUCCEED:
                    if (msg.obj instanceof MCCameraRecorderCallback) {
                        ((MCCameraRecorderCallback) msg.obj).onOpenVideoSourceSucceed();
                    }
                    break;
                case MSG_SWITCH_CAMERA_FAILED:
                    if (msg.obj instanceof MCCameraRecorderCallback) {
                        ((MCCameraRecorderCallback) msg.obj).onOpenVideoSourceFailed();
                    }
                    break;
                case MSG_RECORD_STARTED:
                    // Record-started data is laid out as [output File, record callback].
                    if (msg.obj instanceof Object[]) {
                        Object[] callbackData = (Object[]) msg.obj;
                        if (callbackData.length == 2
                                && callbackData[0] instanceof File
                                && callbackData[1] instanceof MCCameraRecorderRecordCallback) {
                            ((MCCameraRecorderRecordCallback) callbackData[1])
                                    .onRecordStarted((File) callbackData[0]);
                        }
                        // The array is returned to the pool whether or not its shape matched, so
                        // an array must not be touched after it has been posted.
                        dispatchCallback(callbackData);
                    }
                    break;
                case MSG_RECORD_STOPPED:
                    if (msg.obj instanceof Object[]) {
                        Object[] callbackData = (Object[]) msg.obj;
                        // Record-stopped data is [Integer code, File or null, callback]. In the
                        // code shown, 0 is a normal stop, 1 a directory or file that could not be
                        // created or written, 2 a null output and 3 an exception while checking
                        // the file.
                        if (callbackData.length == 3
                                && callbackData[0] instanceof Integer
                                && (callbackData[1] instanceof File || callbackData[1] == null)
                                && callbackData[2] instanceof MCCameraRecorderRecordCallback) {
                            ((MCCameraRecorderRecordCallback) callbackData[2]).onRecordStopped(
                                    (Integer) callbackData[0], (File) callbackData[1]);
                        }
                        dispatchCallback(callbackData);
                    }
                    break;
                case MSG_RECORD_PROGRESS_UPDATED:
                    if (msg.obj instanceof Object[]) {
                        Object[] callbackData = (Object[]) msg.obj;
                        // The progress layout is reversed: [callback, Long].
                        if (callbackData.length == 2
                                && callbackData[0] instanceof MCCameraRecorderRecordCallback
                                && callbackData[1] instanceof Long) {
                            ((MCCameraRecorderRecordCallback) callbackData[0])
                                    .onRecordProgressUpdated((Long) callbackData[1]);
                        }
                        dispatchCallback(callbackData);
                    }
                    break;
            }
        }


        /**
         * Returns an array from one of the messages above to the pool once its callback has run.
         * It is skipped if the pool has been collected.
         */
        public final void dispatchCallback(Object[] params) {
            ArrayPool messagePools = this.messagePoolRef.get();
            if (messagePools != null) {
                messagePools.recycle(params);
            }
        }
    }

    /**
     * Runs on the work looper, so record commands and the init status check run one at a time in
     * the order they were sent.
     */
    public static final class RecordHandler extends Handler {

        /**
         * The message codes are not in numeric order: pause is 0x04 and resume is 0x03.
         */
        private static final int MSG_CHECK_INITIAL_STATUS = 0X01;

        private static final int MSG_RECORD_START = 0X02;
        private static final int MSG_RECORD_PAUSE = 0X04;
        private static final int MSG_RECORD_RESUME = 0X03;
        private static final int MSG_RECORD_STOP = 0X05;

        public final WeakReference<MCCameraRecorder> recorderRef;

        public RecordHandler(Looper looper, MCCameraRecorder recorder) {
            super(looper);
            this.recorderRef = new WeakReference<>(recorder);
        }

        @Override
        public void handleMessage(Message msg) {
            MCCameraRecorder recorder = this.recorderRef.get();
            if (recorder == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CHECK_INITIAL_STATUS:
                    if (recorder.debug) {
                        MCLogger.d("MCCameraRecorder", "check initial status.");
                    }
                    MCCameraRecorderInitialParams snapshot = recorder.initialParams;
                    if (snapshot != null) {
                        recorder.stateLock.lock();
                        try {
                            if (recorder.initialParams != null) {
                                // Reports nothing until both the render stage (0x08) and the face
                                // track stage (0x20) have finished. For example, flags 0x09 after
                                // render init alone fail this test, and the report waits for the
                                // face track callback to add 0x20.
                                if (recorder.isStateSet(0x28)) {
                                    // Example: flags 0x2D (0x01|0x04|0x08|0x20) pass both tests
                                    // and post success; 0x29 lack 0x04 and post
                                    // INITIAL_FAILED_FACE_TRACK.
                                    boolean allSucceed = recorder.isStateSet(0x01)
                                            && recorder.isStateSet(0x04);
                                    if (allSucceed) {
                                        if (recorder.debug) {
                                            MCLogger.d("MCCameraRecorder", "check initial "
                                                    + "status succeed, all initialed.");
                                        }
                                        recorder.callbackDispatcher.post(CallbackHandler.MSG_INITIAL_SUCCEED, recorder.initialParams.callback);
                                    } else {
                                        int failedReason;
                                        // A render failure takes priority over a face track
                                        // failure when both bits are missing.
                                        if (!recorder.isStateSet(0x01)) {
                                            if (recorder.debug) {
                                                MCLogger.d("MCCameraRecorder", "check initial "
                                                        + "status failed, render not initialed.");
                                            }
                                            failedReason = MCCameraRecorder.INITIAL_FAILED_RENDER;
                                        } else if (!recorder.isStateSet(0x04)) {
                                            if (recorder.debug) {
                                                MCLogger.d("MCCameraRecorder", "check initial "
                                                        + "status failed, face track not initialed.");
                                            }
                                            failedReason = MCCameraRecorder.INITIAL_FAILED_FACE_TRACK;
                                        } else {
                                            if (recorder.debug) {
                                                MCLogger.d("MCCameraRecorder", "check initial "
                                                        + "status failed, unknown error.");
                                            }
                                            failedReason = MCCameraRecorder.INITIAL_FAILED_UNKNOWN;
                                        }
                                        recorder.callbackDispatcher.postWithArgs(CallbackHandler.MSG_INITIAL_FAILED, recorder.initialParams.callback, failedReason, 0);
                                    }
                                }
                            } else if (recorder.debug) {
                                MCLogger.d("MCCameraRecorder", "check initial status canceled, "
                                        + "initial param is null.");
                            }
                        } finally {
                            recorder.stateLock.unlock();
                        }
                    }
                    break;
                case MSG_RECORD_START:
                    if (msg.obj instanceof MCCameraRecorderRecordParams) {
                        MCCameraRecorderRecordParams recordParams =
                                (MCCameraRecorderRecordParams) msg.obj;
                        if (recorder.debug) {
                            MCLogger.d("MCCameraRecorder", "process start record.");
                        }
                        MCCameraRecorderInitialParams initialSnapshot = recorder.initialParams;
                        if (initialSnapshot != null) {
                            recorder.stateLock.lock();
                            try {
                                // Recording needs an initialized session and a bound view surface;
                                // without either, the request is only logged.
                                if (recorder.initialParams != null
                                        && recorder.inputSurface != null) {
                                    // Only one recording at a time; a second start is ignored
                                    // without any callback.
                                    if (recorder.encoder != null) {
                                        if (recorder.debug) {
                                            MCLogger.d("MCCameraRecorder", "process start "
                                                    + "record canceled. current is really recording");
                                        }
                                        return;
                                    }
                                    File file = recordParams.output;
                                    // A null output is reported at once as a stop with code 2 and
                                    // no file.
                                    if (file == null) {
                                        if (recordParams.callback != null) {
                                            Object[] callbackData = recorder.messagePool.obtain(3);
                                            callbackData[0] = 2;
                                            callbackData[1] = null;
                                            callbackData[2] = recordParams.callback;
                                            recorder.callbackDispatcher.post(CallbackHandler.MSG_RECORD_STOPPED, callbackData);
                                        }
                                        return;
                                    }
                                    File dir = file.getParentFile();
                                    // Parent directories are created on demand; if mkdirs fails, a
                                    // stop with code 1 is reported.
                                    if (dir != null && !dir.exists()) {
                                        if (!dir.mkdirs()) {
                                            if (recordParams.callback != null) {
                                                Object[] callbackData = recorder.messagePool.obtain(3);
                                                callbackData[0] = 1;
                                                callbackData[1] = file;
                                                callbackData[2] = recordParams.callback;
                                                recorder.callbackDispatcher.post(CallbackHandler.MSG_RECORD_STOPPED, callbackData);
                                            }
                                            return;
                                        }
                                    }
                                    try {
                                        // A missing file is created first. A file that cannot be
                                        // created, or an existing file that is not writable, both
                                        // give code 1.
                                        boolean fileCannotWrite = (!file.exists() && !file.createNewFile())
                                                || !file.canWrite();
                                        if (fileCannotWrite) {
                                            if (recordParams.callback != null) {
                                                Object[] callbackData = recorder.messagePool.obtain(3);
                                                callbackData[0] = 1;
                                                callbackData[1] = file;
                                                callbackData[2] = recordParams.callback;
                                                recorder.callbackDispatcher.post(CallbackHandler.MSG_RECORD_STOPPED, callbackData);
                                            }
                                            return;
                                        }
                                    } catch (Exception e) {
                                        if (recordParams.callback != null) {
                                            Object[] callbackData = recorder.messagePool.obtain(3);
                                            callbackData[0] = 3;
                                            callbackData[1] = file;
                                            callbackData[2] = recordParams.callback;
                                            recorder.callbackDispatcher.post(CallbackHandler.MSG_RECORD_STOPPED, callbackData);
                                        }
                                        return;
                                    }
                                    if (recorder.inputSurface != null) {
                                        // Filters on the view renderer are switched off before the
                                        // encoder is attached.
                                        recorder.inputSurface.disableFilters();
                                    }
                                    EglCameraRecordConsumer.ConsumerConfig.Builder configBuilder =
                                            new EglCameraRecordConsumer.ConsumerConfig
                                                    .Builder(recorder.eglContext, file
                                                    , recordParams.width, recordParams.height);
                                    configBuilder.useAudio = recordParams.priorSoftwareEncoder;
                                    configBuilder.label = recordParams.mimeType;
                                    configBuilder.bitRate = recordParams.frameRate;
                                    configBuilder.frameRate = recordParams.iFrameInterval;
                                    configBuilder.frameSize = recordParams.bitRate;
                                    configBuilder.delayMillis = recordParams.startRecordTimeMillis;
                                    // RecordStarter receives the recorder and these params and is
                                    // handed to the consumer as its start callback.
                                    configBuilder.startCallback = new RecordStarter(recorder, recordParams);
                                    EglCameraRecordConsumer.ConsumerConfig consumerConfig =
                                            new EglCameraRecordConsumer.ConsumerConfig(configBuilder);
                                    // The encoder is built with the encode thread's looper and
                                    // shares the render thread's EGL context from the config.
                                    recorder.encoder = new EglCameraRecordConsumer(recorder.encodeThread.getLooper(), consumerConfig);
                                    synchronized (recorder.renderPipeline) {
                                        // The encoder joins the pipeline as a second consumer at
                                        // the record size, beside the view renderer, which is
                                        // bound with the view's size.
                                        recorder.renderPipeline.bindConsumerPrioritized(recorder.encoder
                                                , recordParams.width, recordParams.height, false);
                                    }
                                    // Stored only after the encoder is bound, so stop finds both
                                    // set or neither.
                                    recorder.recordParams = recordParams;
                                    if (recordParams.callback != null) {
                                        Object[] callbackData = recorder.messagePool.obtain(2);
                                        callbackData[0] = file;
                                        callbackData[1] = recordParams.callback;
                                        // The started callback is queued before an external frame
                                        // source is started.
                                        recorder.callbackDispatcher.post(CallbackHandler.MSG_RECORD_STARTED, callbackData);
                                    }
                                    FrameSource frameSource = recorder.videoSource;
                                    if (frameSource != null) {
                                        frameSource.start();
                                    }
                                } else if (recorder.debug) {
                                    MCLogger.d("MCCameraRecorder", "process start record canceled. "
                                            + "initial param lost");
                                }
                            } finally {
                                recorder.stateLock.unlock();
                            }
                        } else if (recorder.debug) {
                            MCLogger.d("MCCameraRecorder", "process start record canceled. "
                                    + "initial param lost");
                        }
                    }
                    break;
                case MSG_RECORD_PAUSE:
                    if (recorder.debug) {
                        MCLogger.d("MCCameraRecorder", "process pause record.");
                    }
                    MCCameraRecorderInitialParams initialSnapshot = recorder.initialParams;
                    if (initialSnapshot != null) {
                        recorder.stateLock.lock();
                        try {
                            if (recorder.initialParams != null) {
                                EglCameraRecordConsumer snapshotEncoder = recorder.encoder;
                                SurfaceTextureRenderer snapshotSurface = recorder.inputSurface;
                                if (snapshotEncoder == null || snapshotSurface == null) {
                                    if (recorder.debug) {
                                        MCLogger.d("MCCameraRecorder", "process pause record "
                                                + "canceled. current is not recording");
                                    }
                                } else {
                                    // Only the first pause resets pauseTime to -1; a repeated
                                    // pause leaves the encoder's fields as they are.
                                    if (!snapshotEncoder.paused) {
                                        snapshotEncoder.paused = true;
                                        snapshotEncoder.pauseTime = -1L;
                                    }
                                    // The view renderer is flipped under its own lock, separate
                                    // from the recorder's stateLock.
                                    snapshotSurface.stateLock.lock();
                                    try {
                                        snapshotSurface.enabled = true;
                                    } finally {
                                        snapshotSurface.stateLock.unlock();
                                    }
                                    FrameSource snapshotFrameSource = recorder.videoSource;
                                    if (snapshotFrameSource != null) {
                                        snapshotFrameSource.pause();
                                    }
                                }
                            } else if (recorder.debug) {
                                MCLogger.d("MCCameraRecorder", "process pause record canceled. "
                                        + "initial param lost");
                            }
                        } finally {
                            recorder.stateLock.unlock();
                        }
                    } else if (recorder.debug) {
                        MCLogger.d("MCCameraRecorder", "process pause record canceled. "
                                + "initial param lost");
                    }
                    break;
                case MSG_RECORD_RESUME:
                    if (recorder.debug) {
                        MCLogger.d("MCCameraRecorder", "process resume record.");
                    }
                    MCCameraRecorderInitialParams initialSnapshot2 = recorder.initialParams;
                    if (initialSnapshot2 != null) {
                        recorder.stateLock.lock();
                        try {
                            if (recorder.initialParams != null) {
                                EglCameraRecordConsumer snapshotEncoder = recorder.encoder;
                                SurfaceTextureRenderer snapshotSurface = recorder.inputSurface;
                                if (snapshotEncoder == null || snapshotSurface == null) {
                                    if (recorder.debug) {
                                        MCLogger.d("MCCameraRecorder", "process resume record "
                                                + "canceled. current is not recording");
                                    }
                                } else {
                                    // Resume clears the paused flag with no check of its earlier
                                    // value, then switches filters off again on the view renderer.
                                    snapshotEncoder.paused = false;
                                    snapshotSurface.disableFilters();
                                    FrameSource snapshotFrameSource = recorder.videoSource;
                                    if (snapshotFrameSource != null) {
                                        snapshotFrameSource.resume();
                                    }
                                }
                            } else if (recorder.debug) {
                                MCLogger.d("MCCameraRecorder", "process resume record canceled. "
                                        + "initial param lost");
                            }
                        } finally {
                            recorder.stateLock.unlock();
                        }
                    } else if (recorder.debug) {
                        MCLogger.d("MCCameraRecorder", "process resume record canceled. "
                                + "initial param lost");
                    }
                    break;
                case MSG_RECORD_STOP:
                    if (recorder.debug) {
                        MCLogger.d("MCCameraRecorder", "process stop record.");
                    }
                    MCCameraRecorderInitialParams initialSnapshot3 = recorder.initialParams;
                    if (initialSnapshot3 != null) {
                        recorder.stateLock.lock();
                        try {
                            if (recorder.initialParams != null) {
                                // Filters are switched off on the view renderer even when no
                                // recording is active.
                                if (recorder.inputSurface != null) {
                                    recorder.inputSurface.disableFilters();
                                }
                                if (recorder.encoder != null) {
                                    // The encoder is detached from the pipeline before the fields
                                    // are cleared, so no frame is sent to a consumer the recorder
                                    // no longer tracks.
                                    recorder.renderPipeline.unbindConsumer(recorder.encoder);
                                    recorder.encoder = null;
                                    // The params are read and cleared before posting, so a start
                                    // that follows right away does not see the old params.
                                    MCCameraRecorderRecordParams snapshotParams = recorder.recordParams;
                                    recorder.recordParams = null;
                                    if (snapshotParams != null && snapshotParams.callback != null) {
                                        Object[] callbackData = recorder.messagePool.obtain(3);
                                        callbackData[0] = 0;
                                        callbackData[1] = snapshotParams.output;
                                        callbackData[2] = snapshotParams.callback;
                                        recorder.callbackDispatcher.post(CallbackHandler.MSG_RECORD_STOPPED, callbackData);
                                    }
                                    FrameSource snapshotFrameSource = recorder.videoSource;
                                    if (snapshotFrameSource != null) {
                                        snapshotFrameSource.stop();
                                    }
                                } else if (recorder.debug) {
                                    MCLogger.d("MCCameraRecorder", "process stop record canceled."
                                            + " current is not recording");
                                }
                            } else if (recorder.debug) {
                                MCLogger.d("MCCameraRecorder", "process stop record canceled. "
                                        + "initial param lost");
                            }
                        } finally {
                            recorder.stateLock.unlock();
                        }
                    } else if (recorder.debug) {
                        MCLogger.d("MCCameraRecorder", "process stop record canceled. "
                                + "initial param lost");
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the render looper, so init, release and source switching all happen on the thread
     * that owns the EGL context.
     */
    public static final class ProcessHandler extends Handler {

        private static final int MSG_INITIAL = 0x01;
        private static final int MSG_RELEASE = 0x02;
        private static final int MSG_SWITCH_SOURCE_TO_CAMERA = 0x03;

        public final WeakReference<MCCameraRecorder> recorderRef;

        public ProcessHandler(Looper looper, MCCameraRecorder recorder) {
            super(looper);
            this.recorderRef = new WeakReference<>(recorder);
        }

        @Override
        public void handleMessage(Message msg) {
            MCCameraRecorder recorder = this.recorderRef.get();
            if (recorder == null) {
                return;
            }
            switch (msg.what) {
                case MSG_INITIAL:
                    // The array carries [work looper, encode looper]; the render looper is this
                    // handler's own, which is why processInit now finds itself on the render
                    // thread.
                    Object[] workRenderEncodeLooper = (Object[]) msg.obj;
                    processInit(recorder, (Looper) workRenderEncodeLooper[0], getLooper()
                            , (Looper) workRenderEncodeLooper[1]);
                    break;
                case MSG_RELEASE:
                    MCCameraRecorderInitialParams snapshot = recorder.initialParams;
                    if (snapshot != null) {
                        recorder.stateLock.lock();
                        try {
                            if (recorder.initialParams != null) {
                                // Clearing initialParams first makes any message still queued on
                                // the other handlers cancel itself when it checks the field.
                                recorder.initialParams = null;
                                WeakReference<Activity> refActivity = recorder.activityRef;
                                recorder.activityRef = null;
                                if (refActivity != null) {
                                    refActivity.clear();
                                }
                                // Face tracking and the render pipeline are released before the
                                // dispatchers lose their handlers and the threads are quit.
                                recorder.faceTrackManager.tracker.release(true);
                                recorder.renderPipeline.release();
                                recorder.cameraSource = null;
                                recorder.recordParams = null;
                                recorder.pipeline = null;
                                recorder.console = null;
                                recorder.encoder = null;
                                // Releasing the handlers with true drops whatever is still queued
                                // on them, including pending callbacks.
                                recorder.callbackDispatcher.releaseHandler(true);
                                recorder.recordDispatcher.releaseHandler(true);
                                recorder.processDispatcher.releaseHandler(true);
                                GlHelper rendererRef = recorder.glRenderer;
                                recorder.glRenderer = null;
                                if (rendererRef != null) {
                                    // The GL helper is released here, on the render thread that
                                    // created it.
                                    rendererRef.release();
                                }
                                recorder.eglContext = null;
                                HandlerThread workThreadRef = recorder.workThread;
                                recorder.workThread = null;
                                recorder.workLooper = null;
                                if (workThreadRef != null) {
                                    // quitSafely lets messages that are already due run first; the
                                    // render thread itself ends only after this handler returns.
                                    workThreadRef.quitSafely();
                                }
                                HandlerThread renderThreadRef = recorder.renderThread;
                                recorder.renderThread = null;
                                recorder.renderLooper = null;
                                if (renderThreadRef != null) {
                                    renderThreadRef.quitSafely();
                                }
                                HandlerThread encodeThreadRef = recorder.encodeThread;
                                recorder.encodeThread = null;
                                recorder.encodeLooper = null;
                                if (encodeThreadRef != null) {
                                    encodeThreadRef.quitSafely();
                                }
                                // Clearing the flags and the pool lets a later init start again
                                // from zero.
                                recorder.stateFlags = 0;
                                recorder.messagePool.queues.clear();
                            }
                        } finally {
                            recorder.stateLock.unlock();
                        }
                    }
                    break;
                case MSG_SWITCH_SOURCE_TO_CAMERA:
                    // The message must carry a FrameSource; anything else is ignored.
                    if (msg.obj instanceof FrameSource) {
                        FrameSource source = (FrameSource) msg.obj;
                        if (recorder.debug) {
                            MCLogger.d("MCCameraRecorder", "process change video source to camera.");
                        }
                        recorder.stateLock.lock();
                        try {
                            Activity activity = recorder.getActivity();
                            if (recorder.initialParams == null) {
                                if (recorder.debug) {
                                    MCLogger.d("MCCameraRecorder", "process change video source "
                                            + "to camera canceled: initial params lost.");
                                }
                                return;
                            }
                            // A finished or collected Activity turns the switch request into a
                            // full release.
                            if (activity == null || activity.isFinishing()) {
                                if (recorder.debug) {
                                    MCLogger.d("MCCameraRecorder", "process change video source "
                                            + "to camera canceled: initial activity finished.");
                                }
                                recorder.release();
                                return;
                            }
                            OesFrameProducer switcher = recorder.sourceSwitcher;
                            if (source == null || switcher == null) {
                                return;
                            }
                            // Only a false result from setListener changes the active source; on
                            // true nothing else happens and no callback is sent.
                            boolean switched = switcher.setListener(source);
                            if (!switched) {
                                switcher.setPendingSource(source);
                                // Choosing the camera clears videoSource and resumes camera
                                // frames. Any other source becomes videoSource, camera frames
                                // pause, and the success callback is posted.
                                if (source == recorder.cameraSource) {
                                    recorder.videoSource = null;
                                    recorder.cameraSource.resumeFrames();
                                } else {
                                    recorder.videoSource = source;
                                    recorder.cameraSource.pauseFrames();
                                    recorder.callbackDispatcher.post(CallbackHandler.MSG_SWITCH_SOURCE_TO_CAMERA_SUCCEED
                                            , recorder.initialParams.callback);
                                }
                            }
                        } finally {
                            recorder.stateLock.unlock();
                        }
                    }
                    break;
            }
        }
    }

    /* ********************************************************************************************
     *                                    外部Listeners / Checkers
     * ********************************************************************************************/
    public final PlaybackCallback faceTrackCallback = new PlaybackCallback() {

        @Override
        public void onStart() {
            if (MCCameraRecorder.this.debug) {
                MCLogger.d("MCCameraRecorder", "face track init failed.");
            }
            stateLock.lock();
            try {
                // A result that arrives after release is logged and ignored, so a new session's
                // flags are not touched.
                if (initialParams == null) {
                    MCLogger.e("MCCameraRecorder", "face track init canceled, initial "
                            + "param is reset");
                    return;
                }
                addStateFlag(0x20);
                recordDispatcher.sendEmpty(RecordHandler.MSG_CHECK_INITIAL_STATUS);
            } finally {
                stateLock.unlock();
            }
        }

        @Override
        public void onStop() {
            if (MCCameraRecorder.this.debug) {
                MCLogger.d("MCCameraRecorder", "face track init succeed.");
            }
            stateLock.lock();
            try {
                if (initialParams == null) {
                    MCLogger.e("MCCameraRecorder", "face track init canceled, initial "
                            + "param is reset");
                    return;
                }
                addStateFlag(0x20 | 0x04);
                recordDispatcher.sendEmpty(RecordHandler.MSG_CHECK_INITIAL_STATUS);
            } finally {
                stateLock.unlock();
            }
        }
    };

    /**
     * Keeps the view renderer in step with the bound view's SurfaceTexture. Each event is ignored
     * before bit 0x01 is set, if the view has been collected, or once the view's listener is no
     * longer this one.
     */
    public final TextureView.SurfaceTextureListener surfaceTextureListener
            = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (MCCameraRecorder.this.debug) {
                MCLogger.d("MCCameraRecorder", "view texture listener called surface"
                        + " texture available");
            }
            // A quick check without the lock; the flag is tested again after locking because a
            // release may clear it in between.
            if (!MCCameraRecorder.this.isStateSet(0x01)) {
                return;
            }
            stateLock.lock();
            try {
                MCVideoView videoView =
                        boundVideoView == null ? null : boundVideoView.get();
                if (videoView == null) {
                    return;
                }
                if (videoView.getSurfaceTextureListener() == surfaceTextureListener) {
                    if (MCCameraRecorder.this.isStateSet(0x01)) {
                        inputSurface = new SurfaceTextureRenderer(eglContext, surface);
                        // A new renderer is created for the new surface and bound with the
                        // reported size.
                        renderPipeline.bindConsumerPrioritized(inputSurface, width, height, true);
                    }
                }
            } finally {
                stateLock.unlock();
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (MCCameraRecorder.this.debug) {
                MCLogger.d("MCCameraRecorder", "view texture listener called surface"
                        + " texture destroyed.");
            }
            if (!MCCameraRecorder.this.isStateSet(0x01)) {
                return false;
            }
            stateLock.lock();
            try {
                MCVideoView videoView =
                        boundVideoView == null ? null : boundVideoView.get();
                if (videoView == null) {
                    return false;
                }
                if (videoView.getSurfaceTextureListener() == surfaceTextureListener) {
                    if (MCCameraRecorder.this.isStateSet(0x01) && inputSurface != null) {
                        // The renderer is unbound and dropped, so the next available event starts
                        // with a fresh one.
                        renderPipeline.unbindConsumer(inputSurface);
                        inputSurface = null;
                    }
                }
            } finally {
                stateLock.unlock();
            }
            // Every path in this method returns false.
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (MCCameraRecorder.this.debug) {
                MCLogger.d("MCCameraRecorder", "view texture listener called surface"
                        + " texture size changed.");
            }
            if (!MCCameraRecorder.this.isStateSet(0x01)) {
                return;
            }
            stateLock.lock();
            try {
                MCVideoView videoView =
                        boundVideoView == null ? null : boundVideoView.get();
                if (videoView == null) {
                    return;
                }
                if (videoView.getSurfaceTextureListener() == surfaceTextureListener) {
                    if (MCCameraRecorder.this.isStateSet(0x01)) {
                        // Rebinds the existing view renderer with the new size; the last argument
                        // is false here, where the available event passes true.
                        renderPipeline.bindConsumerPrioritized(inputSurface, width, height, false);
                    }
                }
            } finally {
                stateLock.unlock();
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // unused
        }
    };


    /* ********************************************************************************************
     *                                      静态业务逻辑代码
     * ********************************************************************************************/
    public static void processInit(MCCameraRecorder recorder
            , Looper workLooper, Looper renderLooper
            , Looper encodeLooper) {
        // Called under stateLock by the thread that finished preparing its looper last, or by
        // ProcessHandler after the jump to the render thread. Only on the render thread does it
        // build the session; other threads install the handlers and forward the call.
        if (recorder.debug) {
            MCLogger.d("MCCameraRecorder", "process init.");
        }
        recorder.stateLock.lock();
        try {
            Activity activity = recorder.getActivity();
            if (recorder.initialParams == null) {
                if (recorder.debug) {
                    MCLogger.d("MCCameraRecorder", "initial canceled: initial params lost.");
                }
                return;
            }
            // A finished or collected Activity turns init into a release instead of building the
            // session.
            if (activity == null || activity.isFinishing()) {
                if (recorder.debug) {
                    MCLogger.d("MCCameraRecorder", "initial canceled: initial "
                            + "activity finished.");
                }
                recorder.release();
                return;
            }

            // New handlers replace any old ones each time this runs. They are installed before the
            // thread check, so the post in the else branch reaches a ProcessHandler that already
            // lives on the render looper.
            CallbackHandler callbackHandler
                    = new CallbackHandler(recorder, recorder.messagePool);
            recorder.callbackDispatcher.releaseHandler(true);
            recorder.callbackDispatcher.handler = callbackHandler;

            RecordHandler recordHandler
                    = new RecordHandler(workLooper, recorder);
            recorder.recordDispatcher.releaseHandler(true);
            recorder.recordDispatcher.handler = recordHandler;

            ProcessHandler processHandler
                    = new ProcessHandler(renderLooper, recorder);
            recorder.processDispatcher.releaseHandler(true);
            recorder.processDispatcher.handler = processHandler;
            // Setup must run on the render thread, because the pipeline and the EGL context
            // created in that thread's onLooperPrepared belong to it.
            if (Looper.myLooper() == renderLooper) {
                recorder.renderPipeline.init(renderLooper, recorder.eglContext);
                // Sets the render-succeeded and render-finished bits together; a face track result
                // later adds 0x20 and, on success, 0x04.
                recorder.addStateFlag(0x01 | 0x08);
                if (recorder.initialParams.hasSplitter) {
                    TaskQueue taskQueue = new TaskQueue();
                    recorder.splitter = taskQueue;
                    int width = recorder.initialParams.splitterWidth;
                    int height = recorder.initialParams.splitterHeight;
                    // Example: with a splitter size of 720x1280, the buffer and muxer sizes are
                    // updated only where they differ, and a matching size skips the rebuild.
                    if (taskQueue.bufferWidth != width || taskQueue.bufferHeight != height) {
                        FrameRenderer target = taskQueue.bufferPool.muxer;
                        if (target.width != width || target.height != height) {
                            target.width = width;
                            target.height = height;
                            // a prepared target has to be rebuilt for the new size
                            if (target.active) {
                                target.render();
                            }
                        }
                        taskQueue.bufferWidth = width;
                        taskQueue.bufferHeight = height;
                    }
                }
                // The group receives the splitter, which is still null when hasSplitter is false,
                // and the face track manager as its face track stage.
                recorder.pipeline = new FaceFilterGroup(activity, recorder.splitter);
                recorder.pipeline.faceTrackStage = recorder.faceTrackManager;
                recorder.renderPipeline.bindPipeline(recorder.pipeline);
                // The pending view is bound now that 0x01 is set, so bindVideoView takes its
                // initialized branch; the reentrant lock allows the nested call.
                WeakReference<MCVideoView> pendingView = recorder.pendingVideoView;
                recorder.pendingVideoView = null;
                if (pendingView != null) {
                    MCVideoView pendingSnapshot = pendingView.get();
                    pendingView.clear();
                    if (pendingSnapshot != null) {
                        recorder.bindVideoView(pendingSnapshot);
                    }
                }
                // The producer that the render pipeline pulls from; MSG_SWITCH_SOURCE_TO_CAMERA
                // later points it at the camera or at another FrameSource.
                recorder.sourceSwitcher = new OesFrameProducer(recorder.initialParams.width, recorder.initialParams.height, false);
                recorder.renderPipeline.bindProducer(recorder.sourceSwitcher);
                CameraController.CameraConfig cameraConfig
                        = new CameraController.CameraConfig(activity
                        , new RecorderHolder(recorder));
                // The camera's mirror flag takes priorFrontCamera, while the face track config
                // below takes its negation.
                cameraConfig._mirror = recorder.initialParams.priorFrontCamera;
                cameraConfig._frameRate = recorder.initialParams.expectFPS;
                int width = recorder.initialParams.width;
                int height = recorder.initialParams.height;
                cameraConfig._width = width;
                cameraConfig._height = height;
                recorder.cameraSource = new CameraController(cameraConfig);
                // The console is built on the work looper and is what CallbackHandler passes to
                // onInitialSucceed.
                recorder.console = new RecorderConsoleImpl(workLooper
                        , recorder, recorder.cameraSource
                        , recorder.pipeline, recorder.splitter);
                // Face track setup finishes asynchronously, and faceTrackCallback adds its bits
                // and queues the status check later.
                if (recorder.initialParams.useFaceTrack) {
                    RecordConfig.Builder configBuilder = new RecordConfig.Builder(
                            recorder.faceTrackCallback);
                    configBuilder.width = recorder.initialParams.width;
                    configBuilder.height = recorder.initialParams.height;
                    configBuilder.mirrored = !recorder.initialParams.priorFrontCamera;
                    configBuilder.bundleName = recorder.initialParams.faceTrackModelFile;
                    recorder.faceTrackManager.init(activity, renderLooper
                            , new RecordConfig(configBuilder));
                } else {
                    // Without face tracking, both face track bits are set at once; with 0x01 and
                    // 0x08 already set, flags reach 0x2D and the queued check reports success.
                    recorder.addStateFlag(0x04 | 0x20);
                    recorder.recordDispatcher.sendEmpty(RecordHandler.MSG_CHECK_INITIAL_STATUS);
                }
            } else {
                if (recorder.debug) {
                    MCLogger.d("MCCameraRecorder", "current thread is not worker thread, "
                            + "jump thread.");
                }
                // Hands the call to the render thread; the ProcessHandler installed above runs
                // processInit again there with the same loopers.
                recorder.processDispatcher.post(ProcessHandler.MSG_INITIAL, new Object[]{workLooper, encodeLooper});
            }
        } finally {
            recorder.stateLock.unlock();
        }
    }
}
