/*
 * Wraps a data source's playback as a frame source for one SurfaceTexture. configure() binds a
 * renderer, texture, frame callback and a new looper-bound handler, and prepares the effect
 * holder's source with the shared render listener. start, stop, pause and resume only check and
 * flip the started/paused flags on the caller's thread and post messages 1 to 4; the handler
 * re-reads those flags under the lock before touching the console. The console arrives later
 * through the listener's onEvent, so a start that finds none is remembered in delayStart and
 * replayed then. Frame, render and bind events are filtered by source and texture identity, passed
 * to the frame callback, and relayed to the controller.
 */
package com.mc.camera2;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mc.surface2.SurfaceCallback;
import com.mc.datasource.DataSource;
import com.mc.effect2.VideoEffectController;
import com.mc.handler.HandlerWrapper;
import com.mc.media.VideoConfig;
import com.mc.producer.OesFrameProducer;
import com.mc.listener2.RenderListener;
import com.mc.render6.GlRenderer;
import com.mc.effect4.EffectResourceHolder;
import com.mc.render8.FrameSource;
import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Frame source that drives a player console through a handler: the public start/stop/pause/resume calls
 * only flip flags and post messages, and the handler applies them to the console under the lock.
 */
public class TextureSource implements FrameSource {

    /**
     * Receives render, frame and detach events; every use casts it to
     * VideoEffectController.SessionController, and null turns that forwarding off.
     */
    public final Controller controller;

    /**
     * Set by configure and cleared by release; onRender resizes it to each video config's width
     * and height.
     */
    public OesFrameProducer renderer;

    /**
     * Set only by the listener's onEvent; until then a start request is deferred through
     * delayStart.
     */
    public SurfaceCallback console;

    /**
     * Its source is prepared with the looper and listener in configure and released in release.
     */
    public final EffectResourceHolder dispatcher;

    /**
     * Guards the handler's console calls, configure, release and frame delivery; it is reentrant,
     * so configure can call release while holding it.
     */
    public final ReentrantLock lock = new ReentrantLock();

    /**
     * onFrame drops frames whose SurfaceTexture is not this one.
     */
    public SurfaceTexture texture;

    public FrameSource.FrameCallback frameListener;

    /**
     * Holds the current TextureSourceHandler; sendEmpty posts the start, stop, resume and pause
     * codes to it.
     */
    public final HandlerWrapper messenger = new HandlerWrapper();

    /**
     * True between configure and release; the handler and onFrame skip their work while it is
     * false.
     */
    public boolean initialized;

    /**
     * Written by the public calls before posting, read by the handler when the message runs, so
     * the handler acts on the latest value rather than the one at posting time.
     */
    public boolean paused = false;

    public boolean started = false;

    /**
     * Set when a start message runs before any console exists; onEvent then runs processStart, and
     * a successful start or a stop clears it.
     */
    public boolean delayStart;

    public int rotation = 0;

    /**
     * Unset value -1 passes through toMicros unchanged; a positive value is multiplied by 1000
     * before reaching the console.
     */
    public long startPosition = -1L;

    public long stopPosition = -1L;

    /**
     * originMode is only passed on to the EffectResourceHolder.
     */
    public TextureSource(boolean originMode, DataSource source, Controller controller) {
        this.source = source;
        this.dispatcher = new EffectResourceHolder(originMode);
        this.controller = controller;
    }

    /**
     * Compared by identity in the listener callbacks, so events for any other DataSource are
     * ignored.
     */
    public final DataSource source;

    public static final class TextureSourceHandler extends Handler {

        /**
         * Weak so pending messages do not keep the TextureSource alive; once it is collected,
         * handleMessage returns without acting.
         */
        public final WeakReference<TextureSource> owner;

        public TextureSourceHandler(Looper looper, TextureSource owner) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            final TextureSource source = owner.get();
            if (source == null) return;
            // 1 = start, 2 = stop, 3 = resume, 4 = pause
            switch (msg.what) {
            case 1:
                processStart(source);
                break;
            case 2:
                MCLogger.d("MCTextureSource", "handle stop message, process stop.");
                source.lock.lock();
                try {
                    // stop() has already cleared started, so a pending stop takes the first
                    // branch; a start() issued after stop() but before this runs leaves started
                    // true and the console is not stopped.
                    if (source.initialized) {
                        if (!source.started) {
                            String message = "could not stop because there has not any console.";
                            SurfaceCallback console = source.console;
                            if (console != null) {
                                console.stop();
                                message = "process stop finished.";
                            }
                            MCLogger.d("MCTextureSource", message);
                            // Cleared so a console arriving later does not replay a start for a
                            // source that was stopped.
                            source.delayStart = false;
                        } else {
                            MCLogger.d("MCTextureSource", "could not stop because is not started.");
                        }
                    }
                } finally {
                    source.lock.unlock();
                }
                break;
            case 3:
                source.lock.lock();
                try {
                    // Example: pause() then resume() before either message runs leaves paused
                    // false, so message 4 skips its pause and message 3 calls console.start().
                    if (source.initialized && source.started && !source.paused) {
                        SurfaceCallback console = source.console;
                        if (console != null) {
                            console.start();
                        }
                    }
                } finally {
                    source.lock.unlock();
                }
                break;
            case 4:
                source.lock.lock();
                try {
                    if (source.initialized && source.started && source.paused) {
                        SurfaceCallback console = source.console;
                        if (console != null) {
                            console.pause();
                        }
                    }
                } finally {
                    source.lock.unlock();
                }
                break;
            }
        }
    }

    @Override
    public void configure(OesFrameProducer renderer, Looper looper, SurfaceTexture texture,
            FrameSource.FrameCallback frameListener) {
        MCLogger.d("MCTextureSource", "be called init.");
        this.lock.lock();
        try {
            // Clears any earlier configuration first, so a second configure replaces the previous
            // renderer, texture and handler.
            this.release();
            this.renderer = renderer;
            this.dispatcher.source.prepare(looper, this.listener);
            this.texture = texture;
            this.frameListener = frameListener;
            this.paused = false;
            // Flags start false, so a fresh start() is needed after every configure.
            this.started = false;
            TextureSourceHandler handler = new TextureSourceHandler(looper, this);
            // The previous handler is released before the new one is stored, so later sendEmpty
            // calls reach the new looper.
            this.messenger.releaseHandler(true);
            this.messenger.handler = handler;
            this.initialized = true;
            MCLogger.d("MCTextureSource", "process init finished.");
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Runs from message 1 and from onEvent; hands the data source and texture to the console, then
     * pauses it at once if pause() was called before the start took effect.
     */
    public static void processStart(TextureSource source) {
        MCLogger.d("MCTextureSource", "handle start message, process start.");
        source.lock.lock();
        try {
            if (source.initialized && source.started) {
                SurfaceCallback console = source.console;
                if (console != null) {
                    console.setSurface(source.source, source.texture);
                    MCLogger.d("MCTextureSource", "process start finished.");
                    if (source.paused) {
                        console.pause();
                    }
                    source.delayStart = false;
                } else {
                    MCLogger.d("MCTextureSource",
                            "could not start because is not initialed, set flag to delay start while initialed.");
                    source.delayStart = true;
                }
            }
        } finally {
            source.lock.unlock();
        }
    }

    @Override
    public void resume() {
        MCLogger.d("MCTextureSource", "be called resume.");
        // Only a started, paused source posts message 3; a second resume posts nothing because the
        // first cleared paused.
        if (this.paused && this.started) {
            this.paused = false;
            MCLogger.d("MCTextureSource", "process send resume message.");
            this.messenger.sendEmpty(3);
        }
    }

    @Override
    public void pause() {
        MCLogger.d("MCTextureSource", "be called pause.");
        // Only a started, unpaused source posts message 4; repeated pauses post once.
        if (!this.paused && this.started) {
            this.paused = true;
            MCLogger.d("MCTextureSource", "process send pause message.");
            this.messenger.sendEmpty(4);
        }
    }

    @Override
    public void start() {
        MCLogger.d("MCTextureSource", "be called start.");
        // Repeated starts post one message until stop clears started.
        if (!this.started) {
            this.started = true;
            MCLogger.d("MCTextureSource", "process send start message.");
            this.messenger.sendEmpty(1);
        }
    }

    @Override
    public void stop() {
        MCLogger.d("MCTextureSource", "be called stop.");
        if (this.started) {
            // Clearing paused as well means a later start begins unpaused.
            this.paused = false;
            this.started = false;
            MCLogger.d("MCTextureSource", "process send stop message.");
            this.messenger.sendEmpty(2);
        }
    }

    @Override
    public void release() {
        MCLogger.d("MCTextureSource", "be called release.");
        this.lock.lock();
        try {
            // Has no effect unless initialized, so repeated calls or a call before configure
            // change nothing.
            if (this.initialized) {
                this.initialized = false;
                this.renderer = null;
                this.messenger.releaseHandler(true);
                this.dispatcher.source.release();
                this.texture = null;
                this.frameListener = null;
                this.paused = false;
                this.started = false;
                MCLogger.d("MCTextureSource", "process release finished.");
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Registered with the dispatcher's source in configure; its callbacks run on whatever thread
     * that source uses.
     */
    public final RenderListener listener = new RenderListener() {

        @Override
        public void onEvent(SurfaceCallback console) {
            TextureSource.this.console = console;
            // Rotation and time range reach the new console before any start is replayed below.
            console.setRotation(rotation);
            console.setTimeRange(toMicros(startPosition), toMicros(stopPosition));
            if (controller != null) {
                VideoEffectController.SessionController sessionController =
                        (VideoEffectController.SessionController)controller;
                if (sessionController.created()) {
                    sessionController.onEvent(TextureSource.this);
                }
            }
            // Replays a start that found no console; started must still be true, so a stop in
            // between cancels it.
            if (started && delayStart) {
                processStart(TextureSource.this);
            }
        }

        @Override
        public void onRender(DataSource source, VideoConfig vc, int frame) {
            if (controller != null && TextureSource.this.source == source) {
                // Copied to a local so a release that nulls the field between the check and resize
                // cannot cause a NullPointerException.
                GlRenderer renderer0 = renderer;
                if (renderer0 != null) {
                    renderer0.resize(vc.width, vc.height);
                }
                VideoEffectController.SessionController sessionController =
                        (VideoEffectController.SessionController)controller;
                if (sessionController.created()) {
                    sessionController.onRender(TextureSource.this);
                }
            }
        }

        @Override
        public void onBindSized(DataSource source, int frame) {
            if (controller != null && TextureSource.this.source == source) {
                VideoEffectController.SessionController sessionController =
                        (VideoEffectController.SessionController)controller;
                if (sessionController.created()) {
                    sessionController.onBindSized(TextureSource.this);
                }
            }
        }

        @Override
        public void onFrame(DataSource source, long timestamp, int index, SurfaceTexture st, VideoConfig vc) {
            if (source != TextureSource.this.source || st != texture) {
                return;
            }
            long now;
            // Example: a timestamp of 33,000,000 becomes 33,000; zero or negative timestamps pass
            // unchanged.
            if (timestamp > 0) {
                now = timestamp / 1000;
            } else {
                now = timestamp;
            }
            if (controller != null) {
                VideoEffectController.SessionController sessionController =
                        (VideoEffectController.SessionController)controller;
                // Only the source the session reports as sized writes its frame index into the
                // session's video config.
                if (TextureSource.this == sessionController.sized()) {
                    sessionController.videoConfig.frameIndex = index;
                }
            }
            // Checked once without the lock to avoid locking when idle, then again under the lock
            // with source and texture, since release or configure may run in between.
            if (initialized) {
                lock.lock();
                try {
                    if (initialized && source == TextureSource.this.source && st == texture &&
                        frameListener != null) {
                        // Only the texture and frame size are passed; the remaining arguments are
                        // null and zero.
                        frameListener
                                .onFrameAvailable(st, vc.width, vc.height, null, 0, 0, 0);
                    }
                } finally {
                    lock.unlock();
                }
            }
            if (controller != null) {
                VideoEffectController.SessionController sessionController =
                        (VideoEffectController.SessionController)controller;
                if (sessionController.created()) {
                    sessionController.onFrame(TextureSource.this, now, index);
                }
            }
        }

        @Override
        public void onDetach() {
            if (controller != null) {
                ((VideoEffectController.SessionController)controller).onDetach(TextureSource.this);
            }
        }

        @Override
        public void onBind(DataSource source) {
            if (controller != null && TextureSource.this.source == source) {
                VideoEffectController.SessionController sessionController =
                        (VideoEffectController.SessionController)controller;
                sessionController.onDetach(TextureSource.this);
            }
        }
    };

    /**
     * Example: 1,500 becomes 1,500,000; zero and negatives such as the -1 unset positions are
     * returned unchanged.
     */
    public final long toMicros(long time) {
        if (time > 0) {
            return time * 1000;
        } else {
            return time;
        }
    }

    /**
     * Hears that a source has finished playing.
     */
    public interface Controller {
        void onFinished(TextureSource source);
    }
}
