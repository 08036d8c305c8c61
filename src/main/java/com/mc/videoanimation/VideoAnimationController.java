/*
 * Plays a video animation onto an MCVideoView. Setup is split across two HandlerThreads: the
 * render thread creates the EGL core and GlHelper, and the init thread becomes the control thread.
 * runInit runs once both loopers exist, installing a ControlHandler on the init looper and a
 * CallbackHandler on the main looper. One ReentrantLock guards the shared fields, and a non-null
 * config marks a controller that holds init parameters and is not released. A view bound too early
 * waits in pendingView, and release is queued to the control handler, which tears everything down
 * and quits both threads.
 */
package com.mc.videoanimation;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.TextureView;

import com.mc.animation.AnimationListener2;
import com.mc.egl.EglCore;
import com.mc.datasource.FileDataSource;
import com.mc.handler.HandlerWrapper;
import com.mc.gl.GlHelper;
import com.mc.info.Descriptor;
import com.mc.marker2.EmptyMarker;
import com.mc.producer2.VideoFileProducer;
import com.mc.render5.BaseRenderer;
import com.mc.render5.PlayRender;
import com.mc.surface.split.SplitTextureRenderer;
import com.mc.track.TrackState;
import com.mc.videokit.kit.widget.MCVideoView;
import com.mc.videokit.utils.MCLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public final class VideoAnimationController {

    /**
     * After runInit, wraps the main-looper CallbackHandler used to post listener events.
     */
    public final HandlerWrapper initTask;
    /**
     * After runInit, wraps the ControlHandler on the init looper, which receives MSG_INIT and
     * MSG_RELEASE.
     */
    public final HandlerWrapper releaseTask;
    public final PlayRender<TrackState> playRender;
    public final EmptyMarker frameCallback;

    public final boolean verbose;

    /**
     * Taken by bindView, unbindView, release, runInit, the surface listener, both thread callbacks
     * and the release message.
     */
    public final ReentrantLock lock;

    public HandlerThread initThread;
    public Looper initLooper;
    public HandlerThread renderThread;
    public Looper renderLooper;

    public GlHelper sessionHandle;
    public EglCore renderer;
    /**
     * Init parameters. config.name is the video file path and config.config is the listener
     * object. release clears it.
     */
    public Descriptor config;

    // 用于在初始化尚未完成，view 就已经存在的情况，在初始化完成时， 绑定 view
    public WeakReference<MCVideoView> pendingView;

    // 用于保存绑定的 View
    public WeakReference<MCVideoView> boundView;
    // 保存当前绑定给 View 的 Surface
    public BaseRenderer<TrackState> currentSurface;


    /**
     * Only builds the play render, the lock and empty handler wrappers. Loopers, threads and the
     * renderer are filled in later.
     */
    public VideoAnimationController(boolean verbose) {

        this.verbose = verbose;
        this.playRender = new PlayRender<>(verbose);
        this.frameCallback = new RenderCallbackAdapter(this.playRender);

        this.lock = new ReentrantLock();
        this.initTask = new HandlerWrapper();
        this.releaseTask = new HandlerWrapper();

    }

    /**
     * Unbinding happens at once on the caller's thread, while the teardown runs later on the init
     * looper when MSG_RELEASE is handled.
     */
    public void release() {

        if (verbose) {
            MCLogger.d("MCVideoAnimation", "be called release.");
        }

        if (config == null) {
            MCLogger.e("MCVideoAnimation", "videoAnimation is not initialed, are you sure want to call release?");
            return;
        }

        lock.lock();

        try {

            // Repeated under the lock because another thread may have released the controller
            // after the unlocked check.
            if (config == null) {
                MCLogger.e("MCVideoAnimation", "videoAnimation is not initialed, are you sure want to call release?");
                return;
            }

            // 保证在没有进行真正的 release 方法之前 多次调用也只触发一次的逻辑
            if (!releaseTask.hasMessage(ControlHandler.MSG_RELEASE)) {
                // 先尝试解绑 View
                unbindView(null);
                releaseTask.sendEmpty(ControlHandler.MSG_RELEASE);
            }

        } finally {
            lock.unlock();
        }

    }

    /**
     * After init, any old view is unbound first, and if the view's SurfaceTexture exists a
     * SplitTextureRenderer is bound at the view's size. Otherwise binding waits for
     * onSurfaceTextureAvailable. The listener is installed in both cases so that size changes and
     * destruction reach the controller.
     */
    public void bindView(MCVideoView textureView) {

        if (verbose) {
            MCLogger.d("MCVideoAnimation", "be called bind video view.");
        }

        lock.lock();

        try {

            // 初始化是异步进行的，这里兼容初始化尚未完成，但生命周期已经开始的情况
            if (config == null) {
                if (verbose) {
                    MCLogger.d("MCVideoAnimation", "be called bind video view: not initialed, save view and wait.");
                }
                // A later call before init replaces this reference, so only the last pending view
                // gets bound.
                pendingView = new WeakReference<>(textureView);
                return;
            }

            if (verbose) {
                MCLogger.d("MCVideoAnimation", "be called bind video view: initialed, process bind.");
            }
            // The lock is reentrant, so this nested call re-acquires it safely.
            unbindView(null);
            boundView = new WeakReference<>(textureView);

            SurfaceTexture texture = textureView.getSurfaceTexture();
            if (texture != null) {
                if (verbose) {
                    MCLogger.d("MCVideoAnimation", "be called bind video view: view texture prepared, start bind.");
                }
                currentSurface = new SplitTextureRenderer(renderer, texture);
                playRender.bindConsumer(currentSurface, textureView.getWidth(), textureView.getHeight(), true);
                textureView.setSurfaceTextureListener(surfaceListener);
            } else {
                if (verbose) {
                    MCLogger.d("MCVideoAnimation", "be called bind video view: view texture not prepare, add listener.");
                }
                textureView.setSurfaceTextureListener(surfaceListener);
            }


        } finally {
            lock.unlock();
        }
    }

    /**
     * Before init, this drops pendingView. After init, it drops boundView, detaches the listener
     * and unbinds the current consumer from playRender.
     */
    public void unbindView(MCVideoView textureView) {

        if (verbose) {
            MCLogger.d("MCVideoAnimation", "be called unbind video view.");
        }

        lock.lock();

        try {

            // The referent is read before clear() so the listener can still be detached from the
            // view.
            WeakReference<MCVideoView> ref = config == null ? pendingView : boundView;
            MCVideoView view = ref == null ? null : ref.get();
            if (ref != null) {
                ref.clear();
            }

            if (config == null) {
                pendingView = null;
                return;
            }

            boundView = null;
            if (view != null) {
                // The view's listener is removed only if it is still this controller's.
                if (view.getSurfaceTextureListener() == surfaceListener) {
                    view.setSurfaceTextureListener(null);
                }
            }

            if (currentSurface != null) {
                playRender.unbindConsumer(currentSurface);
                currentSurface = null;
            }

        } finally {
            lock.unlock();
        }

    }

    /**
     * Forwards play start and end to the main thread with the listener object, and ignores pause
     * and restart. config is copied to a local because these callbacks do not take the lock while
     * release may clear the field.
     */
    public final PlayRender.PlayCallback listener = new PlayRender.PlayCallback() {
        @Override
        public void onStart() {
            Descriptor current = config;
            if (current != null && current.config != null) {
                initTask.post(CallbackHandler.MSG_START, current.config);
            }
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onRestart() {

        }

        @Override
        public void onEnd() {
            Descriptor current = config;
            if (current != null && current.config != null) {
                initTask.post(CallbackHandler.MSG_END, current.config);
            }
        }
    };

    /**
     * Keeps playRender's consumer in step with the bound view's SurfaceTexture. Each callback acts
     * only while config is set and the bound view still carries this listener.
     */
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            if (verbose) {
                MCLogger.d("MCVideoAnimation", "view texture listener called surface texture available");
            }

            if (config != null) {
                lock.lock();
                try {
                    WeakReference<MCVideoView> ref = boundView;
                    MCVideoView view = ref == null ? null : ref.get();
                    if (view != null && view.getSurfaceTextureListener() == this) {
                        if (config != null) {
                            // A new consumer is built for each newly available surface, for
                            // example after the previous one was destroyed.
                            currentSurface = new SplitTextureRenderer(renderer, surface);
                            playRender.bindConsumer(currentSurface, width, height, true);
                        }
                    }
                } finally {
                    lock.unlock();
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            if (verbose) {
                MCLogger.d("MCVideoAnimation", "view texture listener called surface texture size changed.");
            }

            if (config != null) {
                lock.lock();
                try {
                    WeakReference<MCVideoView> ref = boundView;
                    MCVideoView view = ref == null ? null : ref.get();
                    if (view != null && view.getSurfaceTextureListener() == this) {
                        if (config != null) {
                            // Rebinds the existing consumer at the new size, passing false instead
                            // of the true used for new consumers.
                            playRender.bindConsumer(currentSurface, width, height, false);
                        }
                    }
                } finally {
                    lock.unlock();
                }
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

            if (verbose) {
                MCLogger.d("MCVideoAnimation", "view texture listener called surface texture destroyed.");
            }
            if (config != null) {
                lock.lock();
                try {
                    WeakReference<MCVideoView> ref = boundView;
                    MCVideoView view = ref == null ? null : ref.get();
                    if (view != null && view.getSurfaceTextureListener() == this) {
                        if (config != null) {
                            if (currentSurface != null) {
                                playRender.unbindConsumer(currentSurface);
                                currentSurface = null;
                            }
                        }
                    }
                } finally {
                    lock.unlock();
                }
            }

            // Returning false tells TextureView not to release the SurfaceTexture on its own.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    // 处理初始化和释放消息
    public static final class ControlHandler extends Handler {

        private static final int MSG_INIT = 1;
        private static final int MSG_RELEASE = 2;

        /**
         * A weak reference, so a queued message does not keep a dropped controller alive. Messages
         * for a collected controller are ignored.
         */
        public final WeakReference<VideoAnimationController> owner;

        public ControlHandler(Looper looper, VideoAnimationController controller) {
            super(looper);
            owner = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message message) {

            var controller = owner.get();
            if (controller == null) {
                return;
            }

            switch (message.what) {

                case MSG_INIT:
                    // This handler runs on the init looper, so runInit now passes its same-thread
                    // check. message.obj carries the render looper.
                    runInit(controller, getLooper(), (Looper) message.obj);
                    break;

                case MSG_RELEASE:

                    if (controller.config != null) {
                        controller.lock.lock();
                        try {
                            // Clearing config first makes later checks treat the controller as
                            // released. Then the play render, both handler wrappers and the GL
                            // helper are released, and both threads are quit.
                            if (controller.config != null) {
                                controller.config = null;
                                controller.playRender.playCallback = null;
                                controller.playRender.release();
                                controller.initTask.releaseHandler(true);
                                controller.releaseTask.releaseHandler(true);
                                var handle = controller.sessionHandle;
                                controller.sessionHandle = null;
                                if (handle != null) {
                                    handle.release();
                                }
                                controller.renderer = null;
                                var thread = controller.initThread;
                                controller.initThread = null;
                                controller.initLooper = null;
                                if (thread != null) {
                                    // quitSafely lets messages that are already due run before the
                                    // looper stops. This handler itself runs on initThread.
                                    thread.quitSafely();
                                }
                                thread = controller.renderThread;
                                controller.renderThread = null;
                                controller.renderLooper = null;
                                if (thread != null) {
                                    thread.quitSafely();
                                }
                            }
                        } finally {
                            controller.lock.unlock();
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Under the lock, this aborts if config is gone and otherwise installs fresh handlers. On the
     * init looper, it initializes playRender on the render looper, binds any pending view, binds a
     * producer reading config.name and posts MSG_READY. From any other thread, for example when
     * RenderThread finishes second, it posts MSG_INIT so the same work reruns on the init looper.
     */
    public static void runInit(
            VideoAnimationController controller,
            Looper initLooper,
            Looper renderLooper) {

        if (controller.verbose) {
            MCLogger.d("MCVideoAnimation", "process init.");
        }
        controller.lock.lock();
        try {

            // 受到其他线程影响，在初始化那一刻，动画准备工作已经结束
            if (controller.config == null) {
                if (controller.verbose) {
                    MCLogger.d("MCVideoAnimation", "initial canceled: initial params lost.");
                }
                return;
            }

            // setup callback message
            controller.initTask.releaseHandler(true);
            controller.initTask.handler = new CallbackHandler(controller);
            // setup controller message
            controller.releaseTask.releaseHandler(true);
            controller.releaseTask.handler = new ControlHandler(initLooper, controller);

            if (Looper.myLooper() == initLooper) {

                controller.playRender.initial(renderLooper);

                var ref = controller.pendingView;
                controller.pendingView = null;
                MCVideoView view = ref == null ? null : ref.get();
                if (ref != null) {
                    ref.clear();
                }
                if (view != null) {
                    // This re-enters the held lock. Since config is set, the view is bound
                    // directly rather than stored as pending again.
                    controller.bindView(view);
                }

                controller.playRender.playCallback = controller.listener;
                controller.playRender.bindProducer(new VideoFileProducer(new FileDataSource(new File(controller.config.name)), true));
                controller.initTask.post(CallbackHandler.MSG_READY, controller.config.config);
                return;
            }

            if (controller.verbose) {
                MCLogger.d("MCVideoAnimation", "current thread is not worker thread, jump thread.");
            }
            controller.releaseTask.post(ControlHandler.MSG_INIT, renderLooper);

        } finally {
            controller.lock.unlock();
        }

    }

    /**
     * Delivers listener events on the main looper. message.obj is the listener object, which is
     * called only when it is an AnimationListener2.
     */
    public static final class CallbackHandler extends Handler {

        private static final int MSG_READY = 1;
        private static final int MSG_ERROR = 2;
        private static final int MSG_DISCONNECT = 3;
        private static final int MSG_START = 4;
        private static final int MSG_END = 5;

        public final WeakReference<VideoAnimationController> owner;

        public CallbackHandler(VideoAnimationController controller) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message message) {

            var playerController = owner.get();
            if (playerController == null) {
                return;
            }

            switch (message.what) {
                case MSG_READY:
                    Object obj = message.obj;
                    if (obj instanceof AnimationListener2) {
                        ((AnimationListener2) obj).onAnimationReady(playerController.frameCallback);
                    }
                    break;

                case MSG_ERROR:
                    obj = message.obj;
                    if (obj instanceof AnimationListener2) {
                        // MSG_ERROR carries its error code in arg1.
                        int error = message.arg1;
                        ((AnimationListener2) obj).onInitialFailed(error);
                    }
                    break;

                case MSG_DISCONNECT:
                    obj = message.obj;
                    if (obj instanceof AnimationListener2) {
                        ((AnimationListener2) obj).onUnexpectedStoppedBySurfaceTextureDestroyed();
                    }
                    break;

                case MSG_START:
                    obj = message.obj;
                    if (obj instanceof AnimationListener2) {
                        ((AnimationListener2) obj).onAnimationStarted();
                    }
                    break;

                case MSG_END:
                    obj = message.obj;
                    if (obj instanceof AnimationListener2) {
                        ((AnimationListener2) obj).onAnimationEnded();
                    }
                    break;

            }

        }

    }
}
