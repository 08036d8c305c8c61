/*
 * Plays a video animation from a path through one VideoAnimationController that is created and
 * bound to this view in the constructor. start() builds a Descriptor around an AnimationListener2.
 * If the controller has no config yet, start() installs that Descriptor and launches fresh init
 * and render threads; otherwise it hands the new config to initTask without starting threads. The
 * listener delivers an EmptyMarker console, which is cast to RenderCallbackAdapter to reach its
 * PlayRender. If the view is not attached yet, the console waits in mWaitingConsole until
 * onAttachedToWindow. pause, resume and stop act on the current console's render, and Callback is
 * only notified while the view is attached.
 */
package com.mc.videokit.kit.widget;

import android.content.Context;
import android.os.HandlerThread;
import android.util.AttributeSet;

import com.mc.animation.AnimationListener2;
import com.mc.info.Descriptor;
import com.mc.marker2.EmptyMarker;
import com.mc.render5.PlayRender;
import com.mc.videoanimation.InitThread;
import com.mc.videoanimation.RenderCallbackAdapter;
import com.mc.videoanimation.RenderThread;
import com.mc.videoanimation.VideoAnimationController;
import com.mc.videokit.utils.MCLogger;

public class MCVideoAnimationView extends MCVideoView {

    /**
     * Every listener event that resets the render, releases the controller on end or notifies the
     * caller checks this flag; onInitialFailed is the one case that releases the controller even
     * while detached.
     */
    private boolean isAttached;
    /**
     * Set by start() and cleared on stop, detach, end or failure; while true, further start()
     * calls return at once, and onAnimationStarted only reaches the caller while it is set.
     */
    private boolean isPlaying;
    /**
     * Console from the latest onAnimationReady; pause, resume and stop reach the PlayRender
     * through it, and it is dropped when the animation ends, fails, stops or the view detaches.
     */
    private EmptyMarker mCurrentConsole;
    /**
     * 未 attach 期间 ready 的 console 缓存于此，attach 时调用 render#reset.
     */
    private EmptyMarker mWaitingConsole;
    /**
     * One controller serves every run of this view, so start() can only launch threads while its
     * config is null.
     */
    private final VideoAnimationController mAnimation;

    public MCVideoAnimationView(Context context) {
        this(context, null);
    }

    public MCVideoAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MCVideoAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Non-opaque so transparent areas of the animation frames let the content behind the view
        // show through.
        setOpaque(false);
        mAnimation = new VideoAnimationController(true);
        mAnimation.bindView(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        // The cached console is taken and cleared before use, so a deferred ready event is
        // replayed at most once.
        EmptyMarker waiting = mWaitingConsole;
        mWaitingConsole = null;
        if (waiting != null) {
            // playRender may already be cleared, so each render use is null-checked; the console is
            // assumed to be a RenderCallbackAdapter.
            PlayRender render = ((RenderCallbackAdapter) waiting).playRender.get();
            if (render != null) {
                render.reset();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching ends the run outright: the controller is released and both consoles dropped,
        // so a later start() begins from scratch.
        isPlaying = false;
        isAttached = false;
        mWaitingConsole = null;
        mAnimation.release();
        mCurrentConsole = null;
    }

    public void pause() {
        // A console still waiting for attach is discarded, so reattaching after a pause does not
        // reset the render.
        mWaitingConsole = null;
        EmptyMarker console = mCurrentConsole;
        if (console != null) {
            PlayRender render = ((RenderCallbackAdapter) console).playRender.get();
            if (render != null) {
                render.playing = false;
                render.pendingPlay = null;
            }
        }
    }

    public void resume() {
        EmptyMarker console = mCurrentConsole;
        if (console != null) {
            PlayRender render = ((RenderCallbackAdapter) console).playRender.get();
            if (render != null) {
                render.playing = true;
                // Besides re-enabling playing, resume posts code 9 with no payload on the render's
                // work dispatcher; pause only clears the flag and the pending play.
                render.workDispatcher.postWithArgs(9, null, 0, 0);
            }
        }
    }

    public void start(String path, final Callback listener) {
        // A second start() while a run is active is ignored and its listener is never called.
        if (isPlaying)
            return;
        isPlaying = true;
        Descriptor.Builder builder = new Descriptor.Builder(path, new AnimationListener2() {
            @Override
            public void onAnimationReady(EmptyMarker console) {
                // The render is reset as soon as the console is ready if the view is attached;
                // otherwise the reset is deferred to onAttachedToWindow.
                mCurrentConsole = console;
                if (isAttached) {
                    PlayRender render = ((RenderCallbackAdapter) console).playRender.get();
                    if (render != null) {
                        render.reset();
                    }
                } else {
                    mWaitingConsole = console;
                }
            }

            @Override
            public void onAnimationStarted() {
                mWaitingConsole = null;
                if (isAttached && isPlaying) {
                    if (listener != null) {
                        listener.onAnimationStarted();
                    }
                }
            }

            // Ending and surface-texture loss are handled alike: both drop the consoles and, only
            // while attached, release the controller, clear isPlaying and report onAnimationEnded.
            @Override
            public void onAnimationEnded() {
                mWaitingConsole = null;
                mCurrentConsole = null;
                if (isAttached) {
                    mAnimation.release();
                    isPlaying = false;
                    if (listener != null) {
                        listener.onAnimationEnded();
                    }
                }
            }

            @Override
            public void onUnexpectedStoppedBySurfaceTextureDestroyed() {
                mWaitingConsole = null;
                mCurrentConsole = null;
                if (isAttached) {
                    mAnimation.release();
                    isPlaying = false;
                    if (listener != null) {
                        listener.onAnimationEnded();
                    }
                }
            }

            // Failure releases the controller whether or not the view is attached. The caller
            // learns of it through onAnimationEnded, since Callback has no failure method.
            @Override
            public void onInitialFailed(int error) {
                mCurrentConsole = null;
                mWaitingConsole = null;
                mAnimation.release();
                isPlaying = false;
                if (isAttached) {
                    if (listener != null) {
                        listener.onAnimationEnded();
                    }
                }
            }
        });
        Descriptor desc = new Descriptor(builder);
        VideoAnimationController animation = mAnimation;
        if (animation.verbose) {
            MCLogger.d("MCVideoAnimation", "be called init.");
        }
        // Double-checked: config is read without the lock, then rechecked under it, so two
        // concurrent starts cannot both install a config and spawn threads.
        if (animation.config == null) {
            animation.lock.lock();
            try {
                if (animation.config == null) {
                    animation.config = desc;
                    // Threads from an earlier run are quit safely and their handlers detached
                    // before the new init and render threads are created and started.
                    HandlerThread workThread = animation.initThread;
                    if (workThread != null) {
                        workThread.quitSafely();
                    }
                    animation.releaseTask.handler = null;
                    HandlerThread renderThread = animation.renderThread;
                    if (renderThread != null) {
                        renderThread.quitSafely();
                    }
                    animation.playRender.workDispatcher.handler = null;
                    animation.initThread = new InitThread(animation, "MCVideoAnimWT", 0);
                    animation.renderThread = new RenderThread(animation, "MCVideoAnimRender", -1);
                    animation.initThread.start();
                    animation.renderThread.start();
                } else {
                    // With a config already present no threads are started; code 2 with the new
                    // descriptor's config and argument 1 is posted to initTask instead.
                    MCLogger.e("MCVideoAnimation",
                            "initial failed because current is initialed, you must call release first or waiting release finished.");
                    animation.initTask.postWithArgs(2, desc.config, 1, 0);
                }
            } finally {
                animation.lock.unlock();
            }
        } else {
            MCLogger.e("MCVideoAnimation",
                    "initial failed because current is initialed, you must call release first or waiting release finished.");
            animation.initTask.postWithArgs(2, desc.config, 1, 0);
        }
    }

    /**
     * Unlike pause, stop also releases the controller and sets the render's lastSystemTime and
     * lastPresentationTime to -1; no Callback method is invoked.
     */
    public void stop() {
        isPlaying = false;
        mWaitingConsole = null;
        EmptyMarker console = mCurrentConsole;
        mCurrentConsole = null;
        mAnimation.release();
        if (console != null) {
            PlayRender render = ((RenderCallbackAdapter) console).playRender.get();
            if (render != null) {
                render.playing = false;
                render.pendingPlay = null;
                render.lastSystemTime = -1;
                render.lastPresentationTime = -1;
            }
        }
    }

    /**
     * Both methods are only invoked while the view is attached.
     */
    public interface Callback {
        void onAnimationStarted();

        void onAnimationEnded();
    }
}
