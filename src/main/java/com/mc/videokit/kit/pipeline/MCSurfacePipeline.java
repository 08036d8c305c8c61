/*
 * Manages the lifecycle of a surface-based render pipeline across three threads: the caller, a
 * dedicated worker HandlerThread, and the main looper where user callbacks run. init stores the
 * params and starts the worker. Once the worker's looper is ready, it creates the EGL and GL
 * helpers, and setupOnWorker builds the SurfaceTexture, Surface, render dispatcher, console and
 * optional sticker renderer, then posts initial-success. release only queues a message;
 * WorkerHandler performs the teardown on the worker thread and quits it. A non-null initialParams
 * marks the pipeline as live, and each lifecycle step rechecks it under the lock.
 */
package com.mc.videokit.kit.pipeline;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.mc.egl.EglCore;
import com.mc.frame.FrameSource;
import com.mc.gl.GlHelper;
import com.mc.handler.HandlerWrapper;
import com.mc.pipeline.PipelineConsoleImpl;
import com.mc.pipeline.PipelineFrameListener;
import com.mc.pipeline.QuadRenderer;
import com.mc.render5.RenderThread;
import com.mc.pipeline2.RenderPipelineBase;
import com.mc.track.TrackState;
import com.mc.videokit.kit.pipeline.callback.MCSurfacePipelineCallback;
import com.mc.videokit.kit.pipeline.console.MCSurfacePipelineConsole;
import com.mc.videokit.kit.pipeline.param.MCSurfacePipelineInitialParams;
import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 说明：Surface管线
 *
 * API示例
 * <pre>
 *     // 1. 构建管线
 *     MCSurfacePipeline pipeline = new MCSurfacePipeline(boolean debugEnabled);
 *
 *     // 2. 初始化
 *     pipeline.init(MCSurfacePipelineInitialParams initialParams);
 *
 *     // 3. 释放
 *     pipeline.release();
 *
 * </pre>
 */

public final class MCSurfacePipeline {

    private static final String TAG = "MCSurfacePipeline";

    public final boolean debugEnabled;

    public final RenderThread<TrackState> renderDispatcher;
    public HandlerThread workerThread;
    public EglCore eglCore;
    public GlHelper glRunner;

    /**
     * Non-null from a successful init until the worker handles MSG_RELEASED; frame listeners and
     * both handlers read it to tell whether the pipeline is still live.
     */
    public MCSurfacePipelineInitialParams initialParams;
    /**
     * Carries the MSG_ON_* codes to a CallbackHandler on the main looper once setupOnWorker
     * installs it.
     */
    public final HandlerWrapper callbackQueue;
    /**
     * Carries MSG_INSTANCE and MSG_RELEASED to the WorkerHandler on the worker looper.
     */
    public final HandlerWrapper workerQueue;
    public Looper workerLooper;
    /**
     * 管线生命周期标志锁
     */
    public final ReentrantLock lock;

    /**
     * 创建管线
     *
     * @param debugEnabled 日志开关
     */
    public MCSurfacePipeline(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        renderDispatcher = new RenderThread<>(debugEnabled);
        lock = new ReentrantLock();
        callbackQueue = new HandlerWrapper();
        workerQueue = new HandlerWrapper();
    }

    /**
     * 初始化管线
     *
     * @param params 管线参数
     */
    public void init(MCSurfacePipelineInitialParams params) {

        if (debugEnabled) MCLogger.d(TAG, "be called init.");

        if (params == null) {
            MCLogger.e(TAG, "initial failed because param is null.");
            return;
        }
        // This unlocked check is repeated under the lock, because another thread may call init at
        // the same time. The failure callback carries code 1 in arg1.
        if (initialParams != null) {
            MCLogger.e(TAG, "initial failed because current is initialed, you must call release first or waiting release finished.");
            callbackQueue.postWithArgs(MSG_ON_INITIAL_FAILED, params.callback, 1, 0);
            return;
        }

        lock.lock();
        try {
            if (initialParams != null) {
                MCLogger.e(TAG, "initial failed because current is initialed, you must call release first or waiting release finished.");
                callbackQueue.postWithArgs(MSG_ON_INITIAL_FAILED, params.callback, 1, 0);
                return;
            }
            // Claiming initialParams before the worker starts makes any concurrent init fail and
            // lets onLooperPrepared see the pipeline as live.
            initialParams = params;

            // Any worker thread still referenced is asked to quit before it is replaced.
            if (workerThread != null) workerThread.quitSafely();
            workerLooper = null;
            workerThread = new HandlerThread("MCRender", -1) {
                @Override
                public void onLooperPrepared() {
                    // onLooperPrepared runs on the new worker thread. initialParams is rechecked
                    // under the lock so that no GL state is created if it has been cleared in the
                    // meantime. The lock is reentrant, so setupOnWorker can take it again from
                    // here.
                    if (initialParams != null) {
                        lock.lock();
                        try {
                            if (initialParams != null) {

                                workerLooper = getLooper();
                                eglCore = new EglCore(null, 2);
                                glRunner = new GlHelper(eglCore, workerLooper);

                                setupOnWorker(MCSurfacePipeline.this, workerLooper);
                            }
                        } finally {
                            lock.unlock();
                        }
                    }
                }
            };
            workerThread.start();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 释放管线
     */
    public void release() {

        if (debugEnabled) MCLogger.d(TAG, "be called release.");

        // Calling release on a pipeline that was never initialized, or was already torn down, only
        // logs an error.
        if (initialParams == null) {
            MCLogger.e(TAG, "mcrecorder is not initialed, are you sure want to call release?");
            return;
        }
        lock.lock();
        try {
            if (initialParams != null) {
                // Teardown must happen on the worker thread, where the GL objects and surfaces
                // were created, so release only queues MSG_RELEASED. The hasMessage check keeps
                // repeated release calls from queuing it twice.
                if (!workerQueue.hasMessage(MSG_RELEASED)) workerQueue.sendEmpty(MSG_RELEASED);
            } else {
                MCLogger.e(TAG, "mcrecorder is not initialed, are you sure want to call release?");
            }
        } finally {
            lock.unlock();
        }
    }

    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public SurfaceConsumer consumer;
    public RenderPipelineBase renderer;
    public QuadRenderer stickerDrawer;

    public MCSurfacePipelineConsole console;
    /**
     * The last reported frame time, written by ThrottledFrameListener; reset to 0 on setup and on
     * release.
     */
    public long currentPosition;
    /**
     * Elapsed milliseconds of the last surface-processed callback, or -1 when none has been
     * emitted since setup or release; ThrottledFrameListener throttles against it.
     */
    public long lastEmitTime;

    public static void setupOnWorker(MCSurfacePipeline pipeline, Looper workerLooper) {
        if (pipeline.debugEnabled)
            MCLogger.d(TAG, "process init.");

        pipeline.lock.lock();
        try {
            if (pipeline.initialParams == null) {
                if (pipeline.debugEnabled)
                    MCLogger.d(TAG, "initial canceled: initial params lost.");
                return;
            }
            // The handlers are replaced before the thread check, so that the MSG_INSTANCE sent
            // below and all later callbacks reach the new handlers.
            CallbackHandler callbackHandler = new CallbackHandler(pipeline);
            pipeline.callbackQueue.releaseHandler(true);
            pipeline.callbackQueue.handler = callbackHandler;
            WorkerHandler workerHandler = new WorkerHandler(workerLooper, pipeline);
            pipeline.workerQueue.releaseHandler(true);
            pipeline.workerQueue.handler = workerHandler;

            // SurfaceTexture, listener and render-thread setup must run on the worker looper. A
            // caller on any other thread bounces itself there through MSG_INSTANCE, and
            // WorkerHandler then calls this method again.
            if (Looper.myLooper() == workerLooper) {

                pipeline.lastEmitTime = -1;
                pipeline.currentPosition = 0;

                // The texture is created with name 0 and detached at once, so it is bound to no GL
                // context until one attaches it. Its frame-available events are delivered on the
                // worker looper.
                pipeline.surfaceTexture = new SurfaceTexture(0);
                pipeline.surfaceTexture.detachFromGLContext();
                pipeline.surfaceTexture.setOnFrameAvailableListener(new PipelineFrameListener(pipeline), new Handler(workerLooper));
                pipeline.surface = new Surface(pipeline.surfaceTexture);

                pipeline.renderDispatcher.init(workerLooper);

                pipeline.console = new PipelineConsoleImpl(pipeline);

                // 初始化贴纸
                List<FrameSource> stickers = pipeline.initialParams.stickers;
                // Stickers are optional; a null or empty list creates no QuadRenderer, and
                // stickerDrawer stays null.
                if (stickers != null && stickers.size() > 0) {
                    FrameSource[] tracks = new FrameSource[stickers.size()];
                    stickers.toArray(tracks);

                    // The stickers are copied into an array for the QuadRenderer, which is then
                    // posted to the render thread's messenger.
                    QuadRenderer stickerDrawer = pipeline.stickerDrawer = new QuadRenderer(tracks);
                    RenderThread<TrackState> renderDispatcher = pipeline.renderDispatcher;
                    if (renderDispatcher.debugLog)
                        MCLogger.d("MCRender", "be called bind pipeline.");
                    // 通知渲染线程绑定贴纸管线
                    renderDispatcher.messenger.post(3, stickerDrawer);
                }

                // Success is reported only on the worker path; the main-looper handler passes
                // console to onInitialSucceed.
                pipeline.callbackQueue.post(MSG_ON_INITIAL_SUCCESSFUL, pipeline.initialParams.callback);
            } else {
                if (pipeline.debugEnabled)
                    MCLogger.d(TAG, "current thread is not worker thread, jump thread.");
                pipeline.workerQueue.sendEmpty(MSG_INSTANCE);
            }
        } finally {
            pipeline.lock.unlock();
        }
    }

    /**
     * 接收消息的回调线程
     */
    public static final class CallbackHandler extends Handler {

        /**
         * Held weakly so that pending messages do not keep a discarded pipeline alive; messages
         * arriving after it is collected are dropped.
         */
        public final WeakReference<MCSurfacePipeline> pipelineRef;

        public CallbackHandler(MCSurfacePipeline pipeline) {
            super(Looper.getMainLooper());
            pipelineRef = new WeakReference<>(pipeline);
        }

        @Override
        public void handleMessage(Message msg) {
            MCSurfacePipeline pipeline = pipelineRef.get();
            if (pipeline == null) return;
            switch (msg.what) {
                case MSG_ON_INITIAL_FAILED:
                    if (msg.obj instanceof MCSurfacePipelineCallback) {
                        ((MCSurfacePipelineCallback) msg.obj).onInitialFailed(msg.arg1);
                    }
                    break;
                // 初始化成功
                case MSG_ON_INITIAL_SUCCESSFUL:
                    if (msg.obj instanceof MCSurfacePipelineCallback) {
                        ((MCSurfacePipelineCallback) msg.obj).onInitialSucceed(pipeline.console);
                    }
                    break;
                // ThrottledFrameListener splits the long into two ints; masking each with
                // 0xFFFFFFFF stops sign extension. Example: 3,000,000,000 arrives as arg1 =
                // -1294967296 and arg2 = 0, and masking arg1 gives 3,000,000,000 back.
                case MSG_ON_SURFACE_PROCESSED:
                    if (msg.obj instanceof MCSurfacePipelineCallback) {
                        ((MCSurfacePipelineCallback) msg.obj).onSurfaceProcessed(
                                (msg.arg1 & 0x00000000FFFFFFFFL) |
                                        (msg.arg2 & 0x00000000FFFFFFFFL) << 32
                        );
                    }
                    break;
                case MSG_ON_ENDING_FRAMES_WRITE_STARTED:
                    if (msg.obj instanceof MCSurfacePipelineCallback) {
                        ((MCSurfacePipelineCallback) msg.obj).onEndingFramesWriteStarted();
                    }
                    break;
                case MSG_ON_ENDING_FRAMES_WRITE_FINISHED:
                    if (msg.obj instanceof MCSurfacePipelineCallback) {
                        ((MCSurfacePipelineCallback) msg.obj).onEndingFramesWriteFinished();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 内部工作线程
     */
    public static final class WorkerHandler extends Handler {

        public final WeakReference<MCSurfacePipeline> pipelineRef;

        public WorkerHandler(Looper workerLooper, MCSurfacePipeline pipeline) {
            super(workerLooper);
            pipelineRef = new WeakReference<>(pipeline);
        }

        @Override
        public void handleMessage(Message msg) {
            MCSurfacePipeline pipeline = pipelineRef.get();
            if (pipeline == null) return;
            switch (msg.what) {
                // Sent by setupOnWorker when it ran off the worker thread; this reruns it on the
                // worker looper.
                case MSG_INSTANCE:
                    MCSurfacePipeline.setupOnWorker(pipeline, getLooper());
                    break;
                case MSG_RELEASED:

                    // Repeated under the lock, since a second release could have cleared the
                    // params between the two checks.
                    if (pipeline.initialParams == null) return;
                    pipeline.lock.lock();
                    try {
                        if (pipeline.initialParams == null) return;

                        // Cleared first so that frame listeners, and any queued MSG_INSTANCE, see
                        // the pipeline as released and stop at once.
                        pipeline.initialParams = null;

                        pipeline.lastEmitTime = -1;
                        pipeline.currentPosition = 0;

                        // The render thread is asked through its messenger to release its side
                        // before the consumer and surfaces are dropped here.
                        RenderThread<TrackState> renderDispatcher = pipeline.renderDispatcher;
                        if (renderDispatcher.debugLog)
                            MCLogger.d("MCRender", "be called release.");
                        // 通知渲染线程释放
                        renderDispatcher.messenger.sendEmpty(10);

                        SurfaceConsumer surfaceConsumer = pipeline.consumer;
                        pipeline.consumer = null;
                        // Detaching the frame listener stops the consumer from reporting frames
                        // into a released pipeline.
                        if (surfaceConsumer != null) surfaceConsumer.frameListener = null;
                        pipeline.renderer = null;

                        pipeline.stickerDrawer = null;

                        SurfaceTexture surfaceTexture = pipeline.surfaceTexture;
                        pipeline.surfaceTexture = null;
                        Surface surface = pipeline.surface;
                        pipeline.surface = null;
                        // The Surface is released before its SurfaceTexture. The frame listener is
                        // removed before the texture is released, so no frame-available callback
                        // targets a released texture.
                        if (surface != null) surface.release();
                        if (surfaceTexture != null) {
                            surfaceTexture.setOnFrameAvailableListener(null);
                            surfaceTexture.release();
                        }

                        pipeline.console = null;
                        // Both queues drop their handlers; a later init installs new ones in
                        // setupOnWorker.
                        pipeline.callbackQueue.releaseHandler(true);
                        pipeline.workerQueue.releaseHandler(true);

                        GlHelper glRunner = pipeline.glRunner;
                        pipeline.glRunner = null;
                        if (glRunner != null) glRunner.release();
                        pipeline.eglCore = null;

                        HandlerThread workerThread = pipeline.workerThread;
                        pipeline.workerThread = null;
                        pipeline.workerLooper = null;
                        // This runs on the worker thread itself. quitSafely lets the looper finish
                        // the messages already due and then stop, after which a new init starts a
                        // fresh thread.
                        if (workerThread != null) workerThread.quitSafely();
                    } finally {
                        pipeline.lock.unlock();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 运行线程标志
     */
    static final int MSG_INSTANCE = 1;
    /**
     * Worker codes and callback codes share the values 1 and 2, but they are sent to different
     * handlers, so they never collide.
     */
    static final int MSG_RELEASED = 2;
    /**
     * 初始化失败消息标志
     */
    static final int MSG_ON_INITIAL_FAILED = 2;
    /**
     * 初始化成功消息标志
     */
    static final int MSG_ON_INITIAL_SUCCESSFUL = 1;
    /**
     * Surface输出的消息标志
     */
    static final int MSG_ON_SURFACE_PROCESSED = 3;
    /**
     * 结束帧开始写入
     */
    static final int MSG_ON_ENDING_FRAMES_WRITE_STARTED = 4;
    /**
     * 结束帧写入完成
     */
    static final int MSG_ON_ENDING_FRAMES_WRITE_FINISHED = 5;
}
