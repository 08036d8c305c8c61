/*
 * Coordinates a GL video effect pipeline: a render manager fed by an OES frame producer, the
 * EffectGlFilter stage whose overlay textures come from the delegate, and a consumer that draws
 * into the bound view's SurfaceTexture. Shared state is guarded by stateLock and is set up in two
 * phases. params must be present first; initialize then runs on the worker looper, builds the
 * renderer and producer, and replays any view or source requested earlier. Sources start through
 * startProcess and are tracked by currentTask, with progress reported through numbered messages
 * handled on the main thread. Worker message 2 tears everything down and quits the thread.
 */
package com.mc.effect2;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.TextureView;

import com.mc.source4.FileSource;
import com.mc.source4.FrameConfig;
import com.mc.control.PlaybackController;
import com.mc.surface2.SurfaceCallback;
import com.mc.effect3.EffectConfig;
import com.mc.effect3.EffectItem;
import com.mc.egl.EglCore;
import com.mc.texture3.EffectFilter;
import com.mc.texture3.GpuResource;
import com.mc.gl.GlHelper;
import com.mc.transform.FrameBuffer;
import com.mc.handler.ArrayPool;
import com.mc.handler.HandlerWrapper;
import com.mc.listener.FrameListener;
import com.mc.listener.PlaybackListener;
import com.mc.media.VideoConfig;
import com.mc.producer.OesFrameProducer;
import com.mc.render5.BaseRenderer;
import com.mc.render5.RenderManager;
import com.mc.effectconfig.SizedEffectSource;
import com.mc.surface.scaled.OrientedTextureRenderer;
import com.mc.camera2.TextureSource;
import com.mc.track.TrackState;
import com.mc.videokit.kit.animation.effect.config.ElementType;
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate;
import com.mc.videokit.kit.widget.MCVideoEffectView;
import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class VideoEffectController {

    /**
     * Pool of argument arrays for main-thread messages. MainMessageHandler hands each array
     * payload back after dispatch.
     */
    public final ArrayPool messageArgs = new ArrayPool();
    /**
     * Guards the state that the view listeners, the public calls, the producer callbacks and both
     * message handlers read and write. It is reentrant, so initialize can call bindView and
     * startProcess while holding it.
     */
    public final ReentrantLock stateLock = new ReentrantLock();

    /**
     * Follows each producer source's session on the worker looper: starts the source once its
     * player is ready, and tells the view's listener that it started (3), repeated (5), showed a
     * frame (4) and finished (6, on the player's stop), each tagged with the source's start time.
     * Only the source that is still currentTask reports; a source that startProcess has already
     * replaced is ignored.
     */
    public final TextureSource.Controller producerCallback = new SessionController() {
        @Override
        public boolean created() {
            // The session exists only while the controller holds params; worker message 2 sets
            // them to null.
            return params != null;
        }

        @Override
        public TextureSource sized() {
            // The task startProcess last handed to the producer, or null after it finished or the
            // controller was released.
            return currentTask;
        }

        @Override
        public void onEvent(TextureSource source) {
            source.start();
        }

        @Override
        public void onRender(TextureSource source) {
            // currentTask is read once, so the comparison and the length in the payload refer to
            // the same task even if another call replaces it meanwhile.
            SizedEffectSource task = currentTask;
            if (source == task) {
                // Packs params.colorSpace and the task length. MainMessageHandler case 3
                // dispatches the pair only when the first is a PlaybackListener and the second a
                // Long.
                mainQueue.post(3, messageArgs.obtainCopy(params.colorSpace, task.length));
            }
        }

        @Override
        public void onBindSized(TextureSource source) {
            SizedEffectSource task = currentTask;
            if (source == task) {
                // Same two-element payload, dispatched by case 5 to onSeek.
                mainQueue.post(5, messageArgs.obtainCopy(params.colorSpace, task.length));
            }
        }

        @Override
        public void onFrame(TextureSource source, long timeMs, int index) {
            SizedEffectSource task = currentTask;
            if (source == task) {
                // Four-element payload matching the shape case 4 checks: listener, length, frame
                // index, then time.
                mainQueue.post(4, messageArgs.obtainCopy(params.colorSpace, task.length, index, timeMs));
            }
        }

        @Override
        public void onFinished(TextureSource source) {
            final VideoEffectController manager = VideoEffectController.this;
            // The unlocked check skips the lock after release. The check is repeated under the
            // lock because release may run in between.
            if (manager.params == null) {
                return;
            }// just fast check
            manager.stateLock.lock();
            try {
                if (manager.params == null) {
                    return;
                }// check again
                SizedEffectSource task = manager.currentTask;
                // A late finish from a task that startProcess already replaced must not clear the
                // newer task or report a pause for it.
                if (source != task) {
                    return;
                }// not the current task
                OesFrameProducer producer = manager.producer;
                // When a flush was requested, message 1 goes to the producer's own queue before
                // the pause is reported.
                if (manager.pendingFlush && producer != null) {
                    producer.messageQueue.sendEmpty(1);
                }
                // send callback (6: pause) //
                manager.mainQueue.post(6
                        , messageArgs.obtainCopy(manager.params.colorSpace, task.length));
                // reset temp resource //
                manager.currentTask = null;
            } finally {
                manager.stateLock.unlock();
            }
        }
    };

    /**
     * Follows the bound view's SurfaceTexture. When the texture becomes available, a consumer is
     * created for it, or the view is moved back to pendingView before initialization. Destruction
     * unbinds the consumer and a size change rebinds it. Each callback first checks that the view
     * is still the bound one.
     */
    public final TextureView.SurfaceTextureListener surfaceListener
            = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable
                (SurfaceTexture surface, int width, int height) {
            if (debug) {
                MCLogger.d("MCVideoEffect"
                        , "view texture listener called surface texture available");
            }
            final VideoEffectController manager = VideoEffectController.this;
            manager.stateLock.lock();
            try {
                MCVideoEffectView view = manager.boundView == null ? null : manager.boundView.get();
                // Callbacks from a view that was unbound, collected, or given a different listener
                // are ignored.
                if (view == null || view.getSurfaceTextureListener() != manager.surfaceListener) {
                    if (debug) {
                        MCLogger.e("MCVideoEffect"
                                , "view texture listener called surface texture available, error.");
                    }
                    return;// not the bound view
                }
                if (manager.initialized) {
                    // Each new SurfaceTexture gets a new consumer. The old consumer is unbound
                    // before the new one is bound with the reported size.
                    BaseRenderer<TrackState> oldTexture = manager.surfaceInput;
                    manager.surfaceInput = new OrientedTextureRenderer(manager.glContext
                            , surface, manager.format);
                    RenderManager<TrackState> render = manager.renderer;
                    if (render != null) {
                        if (oldTexture != null) {
                            render.unbindConsumer(oldTexture);
                        }
                        render.bindConsumerPrioritized(manager.surfaceInput
                                , width
                                , height, true);
                    }
                } else {
                    if (debug) {
                        MCLogger.d("MCVideoEffect"
                                , "view texture listener called surface texture available, but render is not initialed, set this view to waiting source.");
                    }
                    // Before initialization there is no renderer, so the view is detached and
                    // parked in pendingView. initialize later binds it again through bindView.
                    manager.boundView = null;
                    view.setSurfaceTextureListener(null);
                    manager.pendingView = new WeakReference<>(view);
                }
            } finally {
                manager.stateLock.unlock();
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (debug) {
                MCLogger.d("MCVideoEffect"
                        , "view texture listener called surface texture destroyed.");
            }
            final VideoEffectController manager = VideoEffectController.this;
            // Before initialization there is no consumer to remove. Returning true lets the view
            // release the SurfaceTexture.
            if (manager.initialized) {
                manager.stateLock.lock();
                try {
                    MCVideoEffectView view = manager.boundView == null ? null : manager.boundView.get();
                    if (view == null || view.getSurfaceTextureListener() != manager.surfaceListener) {
                        return true;// not the bound view
                    }
                    // initialized is re-read under the lock, since release may have cleared it
                    // after the unlocked check.
                    if (manager.initialized && manager.surfaceInput != null) {
                        RenderManager<TrackState> render = manager.renderer;
                        if (render != null) {
                            render.unbindConsumer(manager.surfaceInput);
                        }
                        manager.surfaceInput = null;
                    }
                    // false leaves releasing the SurfaceTexture to the app rather than the
                    // TextureView, because this controller's consumer was bound to it.
                    return false;
                } finally {
                    manager.stateLock.unlock();
                }
            }
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged
                (SurfaceTexture surface, int width, int height) {
            if (debug) {
                MCLogger.d("MCVideoEffect"
                        , "view texture listener called surface texture size changed.");
            }
            final VideoEffectController manager = VideoEffectController.this;
            // Before initialization a size change is ignored; the size is passed when the consumer
            // is first bound.
            if (manager.initialized) {
                manager.stateLock.lock();
                try {
                    MCVideoEffectView view = manager.boundView == null ? null : manager.boundView.get();
                    if (view == null || view.getSurfaceTextureListener() != manager.surfaceListener) {
                        return;// not the bound view
                    } else if (manager.initialized) {
                        RenderManager<TrackState> render = manager.renderer;
                        if (render != null) {
                            // The existing consumer is rebound with the new size. The final flag
                            // is false here, where first binds pass true.
                            render.bindConsumerPrioritized(manager.surfaceInput, width, height, false);
                        }
                    }
                } finally {
                    manager.stateLock.unlock();
                }
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    /**
     * Enables MCLogger output throughout the controller, its handlers and the filter.
     */
    public final boolean debug;
    /**
     * The filter stage that initialize binds into the renderer; applyEffectConfig changes its
     * transform and overlay filter.
     */
    public final EffectGlFilter output;
    /**
     * Rotation code, passed through FrameBuffer.Rotation.sanitize, given to every
     * OrientedTextureRenderer made for a view.
     */
    public final int format;

    /**
     * Worker looper, EGL context and helper. VideoEffectThread sets them and release clears them.
     */
    public Looper looper;
    public EglCore glContext;
    public GlHelper glHelper;

    /**
     * Created by initialize on the worker looper. While it is null, startProcess parks its source
     * in pendingParams.
     */
    public OesFrameProducer producer;
    public RenderManager<TrackState> renderer;
    /**
     * Supplies the text and images for effect items; without one, applyEffectConfig installs no
     * overlay.
     */
    public MCVideoEffectDelegate delegate;

    /**
     * True from a completed initialize on the worker looper until release. It selects between
     * boundView and pendingView.
     */
    public boolean initialized;
    /**
     * Serves as the session flag: startProcess, initialize, onFinished and release all do nothing
     * while it is null.
     */
    public FrameConfig params;
    /**
     * The latest source requested before the producer existed; initialize replays it once and
     * clears it.
     */
    public FileSource pendingParams;
    public SizedEffectSource currentTask;
    /**
     * When set, each finish of the current task also sends message 1 to the producer's queue.
     */
    public boolean pendingFlush;

    public final HandlerWrapper mainQueue = new HandlerWrapper();// runs on main thread.
    public final HandlerWrapper workerQueue = new HandlerWrapper();// runs on worker thread.
    /**
     * Quit by release after the handlers and GL helper have been released.
     */
    public HandlerThread workThread;
    /**
     * Handed to listeners in message 1; release clears its target.
     */
    public WeakEffectCallback currentEffectHandler;

    /**
     * Used while initialized; pendingView holds the view before that.
     */
    public WeakReference<MCVideoEffectView> boundView;
    /**
     * The consumer currently drawing into the bound view's SurfaceTexture, or null.
     */
    public BaseRenderer<TrackState> surfaceInput;

    public WeakReference<MCVideoEffectView> pendingView;

    public VideoEffectController(boolean debug, int format) {
        this.debug = debug;
        this.output = new EffectGlFilter(debug);
        this.format = FrameBuffer.Rotation.sanitize(format);
    }

    /**
     * [not support multi]
     */
    public void bindView(MCVideoEffectView view) {
        if (debug) {
            MCLogger.d("MCVideoEffect"
                    , "be called bind video view.");
        }// release any view first ///
        // Unbinding with null detaches whichever view was bound or pending, so the previous view
        // is released before this one is attached.
        unbindView(null);
        final VideoEffectController manager = VideoEffectController.this;
        manager.stateLock.lock();
        try {
            if (!manager.initialized) {
                if (debug) {
                    MCLogger.d("MCVideoEffect"
                            , "be called bind video view: not initialed, save view and wait.");
                }
                // Held only weakly; initialize binds it later if it is still alive.
                this.pendingView = new WeakReference<>(view);
                return;// the view will bind after initialization.
            }
            if (debug) {
                MCLogger.d("MCVideoEffect"
                        , "be called bind video view: initialed, process bind.");
            }
            this.boundView = new WeakReference<>(view);
            // If the view's SurfaceTexture already exists, the consumer is bound now with the
            // view's current size. Otherwise surfaceListener binds it when the texture becomes
            // available.
            SurfaceTexture texture = view.getSurfaceTexture();
            if (texture != null) {
                if (debug) {
                    MCLogger.d("MCVideoEffect"
                            , "be called bind video view: view texture prepared, start bind.");
                }
                OrientedTextureRenderer textureRender = new OrientedTextureRenderer(
                        this.glContext, texture, this.format);
                this.surfaceInput = textureRender;
                RenderManager<TrackState> textureOutput = this.renderer;
                if (textureOutput != null) {
                    textureOutput.bindConsumerPrioritized(textureRender
                            , view.getWidth()
                            , view.getHeight(), true);
                }
            } else if (debug) {
                MCLogger.d("MCVideoEffect"
                        , "be called bind video view: view texture not prepare, add listener.");
            }
            // The listener is set in both cases, so later destruction and size changes reach this
            // controller.
            view.setSurfaceTextureListener(this.surfaceListener);
        } finally {
            manager.stateLock.unlock();
        }
    }

    /**
     * view: Nullable<br/>
     * [not support multi]
     */
    public void unbindView(MCVideoEffectView view) {
        if (debug) {
            MCLogger.d("MCVideoEffect"
                    , "be called unbind video view.");
        }
        final VideoEffectController manager = VideoEffectController.this;
        manager.stateLock.lock();
        try {// delete pending view or view bound ///
            // Before initialization the view lives in pendingView, afterwards in boundView.
            WeakReference<MCVideoEffectView> viewSource
                    = manager.initialized ? manager.boundView : manager.pendingView;
            MCVideoEffectView oldView = viewSource == null ? null : viewSource.get();
            // A non-null view that differs from the attached one is ignored. A null argument, the
            // attached view itself, or an already collected reference proceeds to clear.
            if (oldView != view && view != null && oldView != null) {
                return;// not same one, ignore it.
            }
            if (viewSource != null) {
                viewSource.clear();
            }
            if (manager.initialized) {
                manager.boundView = null;
                // The listener is removed only if it is still this controller's, so a listener set
                // by anyone else stays.
                if (oldView != null && oldView.getSurfaceTextureListener() == manager.surfaceListener) {
                    oldView.setSurfaceTextureListener(null);
                }
                // The consumer is unbound from the renderer before the reference is dropped, so
                // the renderer stops drawing into that view.
                if (manager.surfaceInput != null) {
                    RenderManager<TrackState> render = this.renderer;
                    if (render != null) {
                        render.unbindConsumer(manager.surfaceInput);
                    }
                    manager.surfaceInput = null;
                }
            } else {
                manager.pendingView = null;
            }
        } finally {
            manager.stateLock.unlock();
        }
    }

    /**
     * A null config clears the transform and filter. Otherwise rgbFrame and alphaFrame set the
     * transform, and each TEXT or IMAGE item goes to the delegate with a delegator that appends a
     * texture to one shared list. The list is copied right after the loop, so only textures added
     * during the delegate calls are used.
     */
    public static void applyEffectConfig(
            VideoEffectController manager
            , EffectConfig effect) {
        if (effect == null) {
            manager.output.setTransformParams(null, null);
        } else {
            manager.output.setTransformParams(effect.rgbFrame, effect.alphaFrame);
            EffectItem[] ops = effect.effects;
            if (ops != null && ops.length > 0) {
                // bitmap sources ///
                ArrayList<GpuResource> pending = new ArrayList<>(ops.length);
                for (EffectItem item : ops) {
                    // Null items and items of any other type add nothing.
                    if (item == null) {
                        continue;
                    }
                    if (item.effectType == ElementType.TEXT) {
                        MCVideoEffectDelegate delegate = manager.delegate;
                        if (delegate != null) {
                            delegate.delegateText(item.effectTag
                                    , new TextEffectDelegator(manager, item, pending));
                        }
                    } else if (item.effectType == ElementType.IMAGE) {
                        MCVideoEffectDelegate delegate = manager.delegate;
                        if (delegate != null) {
                            delegate.delegateImage(item.effectTag
                                    , new ImageEffectDelegator(manager, pending, item));
                        }
                    }
                }
                // open filter ///
                if (pending.size() > 0) {
                    GpuResource[] sources = new GpuResource[pending.size()];
                    pending.toArray(sources);
                    // The filter is sized by the config's width and height and holds the textures
                    // in item order.
                    manager.output.setFilter(new EffectFilter(effect.width, effect.height, sources));
                    return;
                }
            }
        }// close filter ///
        // Reached for a null config, a null or empty item array, or when no item produced a
        // texture.
        manager.output.setFilter((EffectFilter) null);
    }

    /**
     * Starts playback of one source. Before initialization it is ignored. Before the producer
     * exists it is stored and replayed by initialize(). A missing frameReader is reported as a
     * pause, with the source's start time as the payload.
     */
    public void startProcess(FileSource source) {
        if (debug) {
            MCLogger.d("MCVideoEffect", "be called start video effect.");
        }
        final VideoEffectController manager = VideoEffectController.this;
        manager.stateLock.lock();
        try {
            if (manager.params == null) {
                if (debug) {
                    MCLogger.d("MCVideoEffect"
                            , "be called start video effect: not initialed.");
                }
                return;
            } else if (debug) {
                MCLogger.d("MCVideoEffect"
                        , "be called start video effect: initialed, process start.");
            }
            if (source == null) {
                if (debug) {
                    MCLogger.e("MCVideoEffect"
                            , "process start failed, params is null.");
                }
                return;
            } else if (source.frameReader == null) {
                if (debug) {
                    MCLogger.e("MCVideoEffect"
                            , "process start failed, params.resource is null.");
                }// callback (6: pause) ///
                // The payload here is the source's start time, as the main handler expects.
                mainQueue.post(6, messageArgs
                        .obtainCopy(manager.params.colorSpace, source.startTimeUs));
                return;
            }
            // Read under the lock; the producer exists only after initialize has run on the worker
            // looper.
            final OesFrameProducer producer = this.producer;
            // currentTask is set before the task goes to the producer. Callbacks for the new task
            // then pass the source == currentTask checks, and those of the previous task are
            // ignored.
            if (producer != null) {
                // build pending task ///
                SizedEffectSource task = new SizedEffectSource(
                        source.startTimeUs, debug, source.frameReader, this.producerCallback);
                int rotation = task.rotation = source.frameCount;
                SurfaceCallback decoder = task.console;
                // The console may be null, in which case rotation and range are only stored on the
                // task.
                if (decoder != null) {
                    decoder.setRotation(rotation);
                }
                long rangeStart = source.endTimeUs;
                long rangeEnd = source.currentTimeUs;
                task.startPosition = rangeStart;
                task.stopPosition = rangeEnd;
                // The stored positions go to the console converted by toMicros.
                SurfaceCallback rangeDecoder = task.console;
                if (rangeDecoder != null) {
                    rangeDecoder.setTimeRange(task.toMicros(rangeStart), task.toMicros(rangeEnd));
                }
                // reset temp resource ///
                this.currentTask = task;
                // append it ///
                producer.setPendingSource(task);
            } else {
                // Only the latest source waits: a second call before the producer exists replaces
                // the first.
                manager.pendingParams = source;
                if (debug) {
                    MCLogger.e("MCVideoEffect"
                            , "process start failed, producer is not available" +
                                    ", waiting while initial succeed.");
                }
            }
        } finally {
            manager.stateLock.unlock();
        }
    }

    /* main thread only **/
    public static final class MainMessageHandler extends Handler {

        /**
         * Held weakly, so a pending message does not keep the controller alive; messages arriving
         * after it is collected are dropped.
         */
        public final WeakReference<VideoEffectController> outerRef;

        public MainMessageHandler(VideoEffectController manager) {
            super(Looper.getMainLooper());
            this.outerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message message) {
            VideoEffectController manager = this.outerRef.get();
            if (manager == null) {
                return;// ignore
            }
            // Each case dispatches only when the payload has the expected shape. Array payloads go
            // back to messageArgs even when the shape check fails.
            Object args = message.obj;
            switch (message.what) {
                case 1:// onInfo ///
                    if (args instanceof Object[]) {
                        Object[] itemsArgs = (Object[]) args;
                        // Message 1 from initialize: the callback wrapper, sent as obj, is handed
                        // to onFrameInfo when the payload's first element is a FrameListener.
                        if (itemsArgs.length == 2
                                && itemsArgs[0] instanceof FrameListener
                                && itemsArgs[1] instanceof PlaybackController) {
                            ((FrameListener) itemsArgs[0])
                                    .onFrameInfo(manager, (PlaybackController) itemsArgs[1]);
                        }
                        manager.messageArgs.recycle((Object[]) args);
                    }
                    break;
                // The only case without a pooled array: obj is the listener itself and the index
                // travels in arg1.
                case 2:// onChange
                    if (args instanceof FrameListener) {
                        ((FrameListener) args)
                                .onFrameIndex(manager, message.arg1);
                    }
                    break;
                case 3:// onStop
                    if (args instanceof Object[]) {
                        Object[] itemsArgs = (Object[]) args;
                        if (itemsArgs.length == 2
                                && itemsArgs[0] instanceof PlaybackListener
                                && itemsArgs[1] instanceof Long) {
                            ((PlaybackListener) itemsArgs[0])
                                    .onStop((Long) itemsArgs[1]);
                        }
                        manager.messageArgs.recycle((Object[]) args);
                    }
                    break;
                case 4:// onProgress
                    if (args instanceof Object[]) {
                        Object[] itemsArgs = (Object[]) args;
                        // Matches the four-element array onFrame packs; the last element is
                        // unboxed to a primitive long.
                        if (itemsArgs.length == 4
                                && itemsArgs[0] instanceof PlaybackListener
                                && itemsArgs[1] instanceof Long
                                && itemsArgs[2] instanceof Integer
                                && itemsArgs[3] instanceof Long) {
                            ((PlaybackListener) itemsArgs[0])
                                    .onProgress((Long) itemsArgs[1]
                                            , (Integer) itemsArgs[2], (long) itemsArgs[3]);
                        }
                        manager.messageArgs.recycle((Object[]) args);
                    }
                    break;
                case 5:// onSeek
                    if (args instanceof Object[]) {
                        Object[] itemsArgs = (Object[]) args;
                        if (itemsArgs.length == 2
                                && itemsArgs[0] instanceof PlaybackListener
                                && itemsArgs[1] instanceof Long) {
                            ((PlaybackListener) itemsArgs[0])
                                    .onSeek((Long) itemsArgs[1]);
                        }
                        manager.messageArgs.recycle((Object[]) args);
                    }
                    break;
                // Reached from onFinished and from startProcess when a source has no frameReader.
                case 6:// onPause
                    if (args instanceof Object[]) {
                        Object[] itemsArgs = (Object[]) args;
                        if (itemsArgs.length == 2
                                && itemsArgs[0] instanceof PlaybackListener
                                && itemsArgs[1] instanceof Long) {
                            ((PlaybackListener) itemsArgs[0])
                                    .onPause((Long) itemsArgs[1]);
                        }
                        manager.messageArgs.recycle((Object[]) args);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static final class WorkerMessageHandler extends Handler {

        /**
         * Weak for the same reason as in MainMessageHandler.
         */
        public final WeakReference<VideoEffectController> outerRef;

        public WorkerMessageHandler(
                Looper looper
                , VideoEffectController manager) {
            super(looper);
            this.outerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message message) {
            VideoEffectController manager = this.outerRef.get();
            if (manager == null) {
                return;
            }
            switch (message.what) {
                // initialize sends this when called off the worker looper, so it reruns on this
                // looper.
                case 1: {// initialize all ///
                    Looper workThreadLooper = this.getLooper();
                    VideoEffectController.initialize(manager, workThreadLooper);
                    break;
                }
                case 2: {// clean all, and quit ///
                    // Release is skipped unless params are set. The repeat check under the lock
                    // keeps a second release from running again.
                    if (manager.params == null) {
                        return;// ignore
                    }

                    manager.stateLock.lock();
                    try {
                        if (manager.params == null) {
                            return;
                        }// release all status ///
                        if (manager.debug) {
                            MCLogger.e("MCVideoEffect"
                                    , "process release.");
                        }// release task ///
                        // Clearing params makes later startProcess, initialize and onFinished
                        // calls return early.
                        manager.params = null;
                        manager.initialized = false;
                        manager.pendingParams = null;
                        manager.currentTask = null;
                        // release dispatch ///
                        WeakEffectCallback handler = manager.currentEffectHandler;
                        manager.currentEffectHandler = null;
                        if (handler != null) {
                            // Calls through the wrapper already handed to listeners no longer
                            // reach this controller.
                            handler.target.clear();
                        }
                        // release opengl ///
                        RenderManager<TrackState> r = manager.renderer;
                        manager.renderer = null;
                        if (r != null) {
                            // The renderer is released while the GL helper and context still
                            // exist; those are released afterwards.
                            r.release();
                        }
                        // release handler  ///
                        manager.mainQueue.releaseHandler(true);
                        manager.workerQueue.releaseHandler(true);
                        // release glContext ///
                        GlHelper helper = manager.glHelper;
                        manager.glHelper = null;
                        if (helper != null) {
                            helper.release();
                        }
                        manager.glContext = null;

                        // The thread quits last. quitSafely lets already-due messages finish and
                        // drops later ones.
                        HandlerThread quit = manager.workThread;
                        manager.workThread = null;
                        manager.looper = null;
                        if (quit != null) {
                            quit.quitSafely();
                        }
                    } finally {
                        manager.stateLock.unlock();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds the pipeline, but only on the worker looper. Called from any other thread, it
     * installs fresh main and worker handlers and sends worker message 1, so the same call repeats
     * on that looper and installs the handlers again. Without params it only logs.
     */
    public static void initialize(
            VideoEffectController manager
            , Looper thread) {
        if (manager.debug) {
            MCLogger.d("MCVideoEffect", "process init.");
        }
        manager.stateLock.lock();
        try {
            if (manager.params == null) {
                if (manager.debug) {
                    MCLogger.d("MCVideoEffect"
                            , "initial canceled: initial params lost.");
                }
            } else {
                // init all config ///
                HandlerWrapper mainQueue = manager.mainQueue;
                MainMessageHandler mainHandler = new MainMessageHandler(manager);
                // Any earlier handler is released before the new one replaces it.
                mainQueue.releaseHandler(true);
                mainQueue.handler = mainHandler;
                HandlerWrapper workerQueue = manager.workerQueue;
                WorkerMessageHandler workerHandler = new WorkerMessageHandler(thread, manager);
                workerQueue.releaseHandler(true);
                workerQueue.handler = workerHandler;
                if (Looper.myLooper() != thread) {
                    if (manager.debug) {
                        MCLogger.d("MCVideoEffect"
                                , "current thread is not worker thread, jump thread.");
                    }
                    manager.workerQueue.sendEmpty(1);
                } else {
                    manager.renderer = new RenderManager<>(manager.debug);
                    RenderManager<TrackState> renderTransform = manager.renderer;
                    EffectGlFilter output = manager.output;
                    renderTransform.init(thread, manager.glContext);
                    // initialized is set before the pending view is replayed, so bindView binds it
                    // directly instead of parking it again.
                    manager.initialized = true;
                    renderTransform.bindPipeline(output);
                    // init bindView ///
                    WeakReference<MCVideoEffectView> pendingView = manager.pendingView;
                    manager.pendingView = null;
                    if (pendingView != null) {
                        MCVideoEffectView viewObj = pendingView.get();
                        pendingView.clear();
                        if (viewObj != null) {
                            manager.bindView(viewObj);
                        }
                    }
                    // init producer and callback ///
                    FrameConfig params = manager.params;
                    // The producer is sized from params and bound to the renderer as its source.
                    manager.producer = new OesFrameProducer(params.width, params.height, true);
                    renderTransform.bindProducer(manager.producer);
                    // The callback wrapper is posted with params.pixelFormat as message 1,
                    // matching the pair that main case 1 checks.
                    manager.currentEffectHandler = new WeakEffectCallback(manager);
                    // 1: info ///
                    manager.mainQueue.post(1, manager.messageArgs
                            .obtainCopy(params.pixelFormat, manager.currentEffectHandler));
                    // init pending play ///
                    FileSource pendingParams = manager.pendingParams;
                    manager.pendingParams = null;
                    // The replayed source now finds the producer, so it starts instead of waiting
                    // again.
                    if (pendingParams != null) {
                        manager.startProcess(pendingParams);
                    }
                }
            }
        } finally {
            manager.stateLock.unlock();
        }
    }

    /**
     * A controller that follows a texture source's whole session: whether the session exists,
     * the player console arriving, the stream size becoming known, each frame, and detaching,
     * which the player's stop of the source brings: the source has finished.
     */
    public abstract static class SessionController implements TextureSource.Controller {
        public final VideoConfig videoConfig = new VideoConfig(0, 0);

        public abstract boolean created();

        public abstract TextureSource sized();

        public abstract void onEvent(TextureSource source);

        public abstract void onRender(TextureSource source);

        public abstract void onBindSized(TextureSource source);

        public abstract void onFrame(TextureSource source, long timeMs, int index);

        /**
         * Detaching is routed through onFinished, so a source the player stops clears currentTask
         * and reports a pause like any finish.
         */
        public void onDetach(TextureSource source) {
            onFinished(source);
        }
    }
}
