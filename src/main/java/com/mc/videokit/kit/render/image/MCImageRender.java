/*
 * Draws frames from an ImageFrameProducer onto an MCVideoView's SurfaceTexture using a
 * RenderThread renderer. init stores the params and starts a display-priority HandlerThread. Once
 * its looper is ready, that thread creates the EGL core and runs processInit, which installs the
 * handlers, initializes the renderer, sets FLAG_INITIALIZE, binds any view saved earlier and posts
 * success to the main thread. A view bound before the flag is set waits in pendingVideoView; after
 * that it lives in boundVideoView, and the texture listener attaches, resizes and detaches its
 * consumer. release queues one teardown message for the render thread, and one reentrant lock
 * guards the shared state.
 */
package com.mc.videokit.kit.render.image;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.TextureView;

import com.mc.render4.RenderConsoleAdapter;
import com.mc.egl.EglCore;
import com.mc.handler.HandlerWrapper;
import com.mc.render5.BaseRenderer;
import com.mc.render5.RenderThread;
import com.mc.image.ImageFrameProducer;
import com.mc.gl.GlHelper;
import com.mc.surface.scaled.ScaledTextureRenderer;
import com.mc.track.TrackState;
import com.mc.videokit.kit.render.image.callback.MCImageRenderCallback;
import com.mc.videokit.kit.render.image.console.MCImageRenderConsole;
import com.mc.videokit.kit.render.image.param.MCImageRenderInitialParams;
import com.mc.videokit.kit.widget.MCVideoView;
import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public class MCImageRender {

    /**
     * This is the only bit used in stateFlags. processInit sets it once the renderer is
     * initialized, and the release handler clears it. It decides whether views are kept as pending
     * or bound.
     */
    private static final int FLAG_INITIALIZE = 0x01;

    /**
     * show debug logs**/
    public final boolean debug;

    /**lock**/
    public final ReentrantLock lock;

    /**
     * Non-null from the start of init until the release handler clears it. While it is set a
     * second init fails, and while it is null release does nothing.
     */
    public MCImageRenderInitialParams initialParams;
	/**
	 * render thread
	 */
    public HandlerThread renderThread;
    /**
     * render
     */
    public final RenderThread<TrackState> renderer;

    /**
     * egl core**/
    public EglCore eglCore;

    /**
     * render surface**/
    public GlHelper renderSurface;

    /**
     * 回调分发
     */
    public final HandlerWrapper callbackDispatcher;

    /**
     * 释放分发
     */
    public final HandlerWrapper releaseDispatcher;

    /**
     * 状态标识
     */
    public int stateFlags;

    /**
     * pending videoView**/
    public WeakReference<MCVideoView> pendingVideoView;

    /**
     * bounded videoView**/
    public WeakReference<MCVideoView> boundVideoView;

    /**
     * bounded surface
     */
    public BaseRenderer<TrackState> boundSurface;

    /**
     * Static form of hasFlag, used by the texture listener. It is true only when every bit of
     * targetFlag is set; for example, stateFlags 0 with flag 0x01 gives 0 != 1, so false.
     */
    public static boolean isFlagSet(MCImageRender imageRender, int targetFlag) {
        return (imageRender.stateFlags & targetFlag) == targetFlag;
    }

    /**
     * Called from onLooperPrepared on the render thread, which already holds the lock. The lock is
     * reentrant, so taking it again here and in bindVideoView does not block.
     */
    public static void processInit(MCImageRender imageRender, Looper looper) {

        if (imageRender.debug) {
            MCLogger.d("MCImageRender", "process init.");
        }

        imageRender.lock.lock();
        try {

            // Without params there is no size or callback to work with, so setup stops here.
            if (imageRender.initialParams == null) {
                if (imageRender.debug) {
                    MCLogger.d("MCImageRender", "initial canceled: initial params lost.");
                }
                return;
            }

            // Existing handlers are released and replaced. Success callbacks go to an InitHandler
            // on the main looper, and release work goes to a ReleaseHandler on this render looper.
            imageRender.callbackDispatcher.releaseHandler(true);
            imageRender.callbackDispatcher.handler = new InitHandler(imageRender);

            imageRender.releaseDispatcher.releaseHandler(true);
            imageRender.releaseDispatcher.handler = new ReleaseHandler(looper, imageRender);

            imageRender.renderer.init(looper);
            // The flag must be set before the pending view is bound below; otherwise bindVideoView
            // would only store the view as pending again.
            imageRender.stateFlags |= FLAG_INITIALIZE;

            // The producer's size comes from the expected width and height in the params, not from
            // any view.
            ImageFrameProducer surfaceSize = new ImageFrameProducer(imageRender.initialParams.expectedWidth, imageRender.initialParams.expectedHeight);
            imageRender.renderer.bindProducer(surfaceSize);

            //bind
            WeakReference<MCVideoView> temp = imageRender.pendingVideoView;
            // The pending slot is emptied before binding, so the view ends up only in
            // boundVideoView. A view that has already been collected is simply dropped.
            imageRender.pendingVideoView = null;
            if (temp != null) {
                MCVideoView view = temp.get();
                temp.clear();
                if (view != null) {
                    imageRender.bindVideoView(view);
                }
            }

            //output
            Object[] args = new Object[2];
            // InitHandler case 1 unpacks this pair on the main thread and calls onInitialSucceed
            // with the adapter as the console.
            args[0] = imageRender.initialParams.callback;
            args[1] = new RenderConsoleAdapter(imageRender.renderer, surfaceSize);
            imageRender.callbackDispatcher.post(1, args);

        } finally {
            imageRender.lock.unlock();
        }

    }

    /**
     * Only the renderer, the lock and the empty dispatchers are created here; handlers, the thread
     * and the EGL objects come from init.
     */
    public MCImageRender(boolean debug) {
        this.debug = debug;

        renderer = new RenderThread<>(debug);

        lock = new ReentrantLock();
        callbackDispatcher = new HandlerWrapper();
        releaseDispatcher = new HandlerWrapper();

    }

    public final boolean hasFlag(int targetFlag) {
        return (stateFlags & targetFlag) == targetFlag;
    }

    /**
     * bind video view
     * @param videoView video view
     */
    public void bindVideoView(MCVideoView videoView) {

        if (debug) {
            MCLogger.d("MCImageRender", "be called bind video view.");
        }

        lock.lock();
        try {

            // When initialized, the view replaces any bound view; otherwise it is saved for
            // processInit to bind later.
            if (hasFlag(FLAG_INITIALIZE)) {

                if (debug) {
                    MCLogger.d("MCImageRender", "be called bind video view: initialed, process bind.");
                }

                // Passing null unbinds whatever view is bound and detaches its consumer, so at
                // most one view is attached at a time.
                unbindVideoView(null);
                boundVideoView = new WeakReference<>(videoView);

                // This is null until the TextureView's surface exists; in that case
                // onSurfaceTextureAvailable does the binding instead.
                SurfaceTexture surfaceTexture = videoView.getSurfaceTexture();

                //texture prepared
                if (surfaceTexture != null) {

                    if (debug) {
                        MCLogger.d("MCImageRender", "be called bind video view: view texture prepared, start bind.");
                    }

                    // Uses the eglCore that onLooperPrepared created before processInit, so it is
                    // already set whenever the flag is.
                    boundSurface = new ScaledTextureRenderer(eglCore, surfaceTexture);

                    // The consumer starts at the view's current size; later size changes arrive
                    // through the listener.
                    renderer.bindConsumer(boundSurface, videoView.getWidth(), videoView.getHeight(), true);
                    renderer.requestRender(true);

                    // Listen for later size and destroy events of the bound texture.
                    videoView.setSurfaceTextureListener(surfaceTextureListener);

                } else {

                    if (debug) {
                        MCLogger.d("MCImageRender", "be called bind video view: view texture not prepare, add listener.");
                    }

                    //texture not ready
                    videoView.setSurfaceTextureListener(surfaceTextureListener);
                }

            } else {

                // The view is held only weakly and replaces any earlier pending view, so a view
                // collected before processInit runs is skipped.
                if (debug) {
                    MCLogger.d("MCImageRender", "be called bind video view: not initialed, save view and wait.");
                }

                //not initialized, save view and wait
                pendingVideoView = new WeakReference<>(videoView);

            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * initial
     * @param params initial params
     */
    public void init(MCImageRenderInitialParams params) {

        if (debug) {
            MCLogger.d("MCImageRender", "be called init.");
        }

        // A null params has no callback to report to, so the failure is only logged.
        if (params == null) {
            MCLogger.e("MCImageRender", "initial failed because param is null.");
            return;
        }

        // This is a quick check before locking, and it is repeated under the lock because another
        // thread may complete init in between. The failure code posted is 1, the same value as
        // MCImageRenderErrorCode.INITIAL_FAILED_REPEAT.
        if (initialParams != null) {
            MCLogger.e("MCImageRender", "initial failed because current is initialed, you must call release first or waiting release finished.");
            callbackDispatcher.postWithArgs(2, params.callback, 1, 0);
            return;
        }

        lock.lock();
        try {

            if (initialParams != null) {
                MCLogger.e("MCImageRender", "initial failed because current is initialed, you must call release first or waiting release finished.");
                callbackDispatcher.postWithArgs(2, params.callback, 1, 0);
                return;
            }

            // Set before the thread starts, so both a concurrent init and the looper callback see
            // this call's params.
            initialParams = params;

            // A thread left from an earlier run is told to quit once its due messages are handled.
            if (renderThread != null) {
                renderThread.quitSafely();
            }

            // onLooperPrepared runs on the new thread before it handles any messages.
            renderThread = new HandlerThread("MCRender", Process.THREAD_PRIORITY_DISPLAY) {
                @Override
                public void onLooperPrepared() {
                    // Checked again under the lock, so setup proceeds only while params are still
                    // present.
                    if (initialParams != null) {

                        lock.lock();
                        try {

                            if (initialParams == null) {
                                return;
                            }

                            Looper looper = getLooper();
                            // The EGL core and GL helper are built on the render thread, before
                            // processInit, so that binding a view can wrap its texture with them.
                            eglCore = new EglCore(null, 2);
                            renderSurface = new GlHelper(eglCore, looper);
                            processInit(MCImageRender.this, looper);

                        } finally {
                            lock.unlock();
                        }
                    }
                }
            };

            renderThread.start();

        } finally {
            lock.unlock();
        }

    }

    /**
     * release
     */
    public void release() {

        if (debug) {
            MCLogger.d("MCImageRender", "be called release.");
        }

        // If not initialized, the call is logged and ignored; the check is repeated under the lock
        // because the release handler may clear params meanwhile.
        if (this.initialParams == null) {
            MCLogger.e("MCImageRender", "imageRender is not initialed, are you sure want to call release?");
            return;
        }

        this.lock.lock();
        try {

            if (this.initialParams == null) {
                MCLogger.e("MCImageRender", "imageRender is not initialed, are you sure want to call release?");
                return;
            }

            // At most one release message is queued, so repeated calls made before it runs
            // collapse into a single teardown.
            if (!this.releaseDispatcher.hasMessage(1)) {
                this.releaseDispatcher.sendEmpty(1);
            }

        } finally {
            this.lock.unlock();
        }
    }

    /**
     * unbind
     * @param videoView bounded view
     */
    public void unbindVideoView(MCVideoView videoView) {
        if (debug) {
            MCLogger.d("MCImageRender", "be called unbind video view.");
        }
        lock.lock();
        try {
            // Uses the bound slot once initialized, otherwise the pending slot.
            WeakReference<MCVideoView> weakReference = hasFlag(FLAG_INITIALIZE) ? boundVideoView : pendingVideoView;
            MCVideoView boundView = weakReference == null ? null : weakReference.get();
            // A specific view unbinds only itself. With A bound, unbind(B) returns unchanged,
            // while unbind(A) or unbind(null) clears it; if A has been collected, any argument
            // clears.
            if (boundView != videoView && videoView != null && boundView != null) {
                return;
            }
            if (weakReference != null) {
                weakReference.clear();
            }
            if (hasFlag(FLAG_INITIALIZE)) {

                boundVideoView = null;

                //release listener
                if (boundView != null && boundView.getSurfaceTextureListener() == surfaceTextureListener) {
                    boundView.setSurfaceTextureListener(null);
                }
                //release surface
                if (boundSurface != null) {
                    // The consumer built for this view is unbound from the renderer and forgotten.
                    renderer.unbindConsumer(boundSurface);
                    boundSurface = null;
                }
            } else {

                pendingVideoView = null;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Bound to the main looper, so init results reach callbacks on the main thread. It holds the
     * render weakly and drops messages once the render has been collected.
     */
    public static final class InitHandler extends Handler {

        public final WeakReference<MCImageRender> renderRef;

        public InitHandler(MCImageRender render) {
            super(Looper.getMainLooper());
            this.renderRef = new WeakReference<>(render);
        }

        @Override
        public void handleMessage(Message msg) {

            MCImageRender render = renderRef.get();
            if (render == null) {
                return;
            }

            switch (msg.what) {
                case 1: {
                    if (msg.obj instanceof Object[]) {
                        Object[] args = (Object[]) msg.obj;
                        // Both elements are type-checked, so a malformed array is dropped without
                        // any callback.
                        if (args[0] instanceof MCImageRenderCallback && args[1] instanceof MCImageRenderConsole) {
                            ((MCImageRenderCallback) args[0]).onInitialSucceed((MCImageRenderConsole) args[1]);
                        }
                    }
                    break;
                }
                case 2: {
                    // arg1 carries the error code, for example 1 from a repeated init.
                    if (msg.obj instanceof MCImageRenderCallback) {
                        ((MCImageRenderCallback) msg.obj).onInitialFailed(msg.arg1);
                    }
                    break;
                }
            }

        }
    }

    /**
     * Runs on the render looper that processInit passes in, and only message 1, sent by release,
     * starts teardown. It holds the render weakly.
     */
    public static final class ReleaseHandler extends Handler {

        public final WeakReference<MCImageRender> renderRef;

        public ReleaseHandler(Looper looper, MCImageRender render) {
            super(looper);
            this.renderRef = new WeakReference<>(render);
        }

        @Override
        public void handleMessage(Message msg) {

            MCImageRender render = renderRef.get();
            if (render == null) {
                return;
            }

            if (msg.what != 1) {
                return;
            }

            if (render.initialParams == null) {
                return;
            }

            render.lock.lock();
            try {

                if (render.initialParams == null) {
                    return;
                }

                // Cleared first, under the lock, so a new init can pass its check once this
                // handler unlocks.
                render.initialParams = null;

                // Must run while FLAG_INITIALIZE is still set so that it clears the bound view and
                // its consumer; resetting stateFlags earlier would make it touch only the pending
                // slot.
                render.unbindVideoView(null);

                // Message 10 goes to the renderer's own messenger before the GL helper and the
                // thread are released below.
                render.renderer.messenger.sendEmpty(10);

                render.callbackDispatcher.releaseHandler(true);
                render.releaseDispatcher.releaseHandler(true);

                GlHelper renderSurface = render.renderSurface;
                render.renderSurface = null;
                if (renderSurface != null) {
                    renderSurface.release();
                }

                render.eglCore = null;

                // This handler runs on that same thread, so quitSafely lets it finish this message
                // before the looper stops.
                HandlerThread renderThread = render.renderThread;
                render.renderThread = null;
                if (renderThread != null) {
                    renderThread.quitSafely();
                }

                // Reset last, after unbinding; until the next processInit, later binds are stored
                // as pending.
                render.stateFlags = 0;

            } finally {
                render.lock.unlock();
            }
        }
    }

    /**
     * One listener is shared by every bound view. Each callback re-checks under the lock that the
     * view is still bound, still uses this listener and the render is initialized, and does
     * nothing otherwise.
     */
    public TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            if (debug) {
                MCLogger.d("MCImageRender", "view texture listener called surface texture available");
            }

            lock.lock();
            try {

                MCVideoView videoView = boundVideoView == null ? null : boundVideoView.get();
                if (videoView == null) {
                    return;
                }

                if (videoView.getSurfaceTextureListener() != surfaceTextureListener || !isFlagSet(MCImageRender.this, FLAG_INITIALIZE)) {
                    return;
                }

                // The texture became ready after bindVideoView, so it is wrapped with eglCore and
                // bound at the size reported here.
                boundSurface = new ScaledTextureRenderer(eglCore, surface);
                renderer.bindConsumer(boundSurface, width, height, true);
                renderer.requestRender(true);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            if (debug) {
                MCLogger.d("MCImageRender", "view texture listener called surface texture size changed.");
            }

            lock.lock();
            try {

                MCVideoView videoView = boundVideoView == null ? null : boundVideoView.get();
                if (videoView == null) {
                    return;
                }

                if (videoView.getSurfaceTextureListener() != surfaceTextureListener || !isFlagSet(MCImageRender.this, FLAG_INITIALIZE)) {
                    return;
                }

                // Only forwards the current consumer and the new size to the renderer's messenger
                // as message 7; nothing is rebuilt here.
                renderer.messenger.postWithArgs(7, boundSurface, width, height);

            } finally {
                lock.unlock();
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

            if (debug) {
                MCLogger.d("MCImageRender", "view texture listener called surface texture destroyed.");
            }

            lock.lock();
            try {

                MCVideoView videoView = boundVideoView == null ? null : boundVideoView.get();
                if (videoView == null) {
                    return false;
                }

                if (videoView.getSurfaceTextureListener() != surfaceTextureListener || !isFlagSet(MCImageRender.this, FLAG_INITIALIZE)) {
                    return false;
                }

                // The consumer is unbound, but the view stays in boundVideoView, so a later
                // onSurfaceTextureAvailable can bind it again.
                if (boundSurface != null) {
                    renderer.unbindConsumer(boundSurface);
                    boundSurface = null;
                }
            } finally {
                lock.unlock();
            }

            // Returning false means TextureView does not release the SurfaceTexture itself on any
            // of these paths.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };
}
