/*
 * Plays one-shot video effects from an asset or a file on a TextureView, creating a new
 * VideoEffectController on each attach. Every start() gets a millisecond timestamp tag, which is
 * compared with each FileSource's startTimeUs and with the time value that playback events carry,
 * so events from superseded effects are ignored. Until the controller's onFrameInfo supplies a
 * PlaybackController, the source waits in mWaitingParams. After that it is attached to the console
 * and held in mPlayingParams, and detaching moves it back to waiting. Console events become
 * VideoEffectListener calls, and the pause state in isPaused persists across effects started with
 * append.
 */
package com.mc.videokit.kit.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.os.HandlerThread;
import android.util.AttributeSet;

import com.mc.control.PlaybackController;
import com.mc.effect2.VideoEffectController;
import com.mc.effect2.VideoEffectThread;
import com.mc.listener.FrameListener;
import com.mc.listener.PlaybackListener;
import com.mc.source4.FileSource;
import com.mc.source4.FrameConfig;
import com.mc.videokit.R;
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate;
import com.mc.videokit.utils.MCLogger;

import java.io.File;

public class MCVideoEffectView extends MCVideoView {

    private static final String TAG = "MCVideoEffectView";
    /**
     * A tag of 0 means no effect; real tags come from System.currentTimeMillis() in start().
     */
    private static final long NO_TAG = 0L;
    /**
     * Survives between effects: start(..., true) leaves it set, so an earlier pause() also applies
     * to the appended effect.
     */
    private boolean isPaused = false;
    /**
     * Set only by onFrameInfo from the current controller and cleared on detach; while null, new
     * sources are parked in mWaitingParams.
     */
    private PlaybackController mConsole;
    private MCVideoEffectDelegate mEffectDelegate;
    private VideoEffectController mCore;
    private VideoEffectListener mListener;
    /**
     * Source handed to the console via attachSource; on detach it moves to mWaitingParams so the
     * next attach's onFrameInfo can restart it.
     */
    private FileSource mPlayingParams;
    private FileSource mWaitingParams;
    private boolean clearFrameWhilePlayFinished = false;
    /**
     * Tag of the effect whose playback events are reported; events carrying any other time value
     * do nothing.
     */
    private long mPlayingTag = NO_TAG;
    /**
     * Tag of an effect being cancelled, so its onPause is reported as onEffectCanceled rather than
     * onEffectFinished.
     */
    private long mCancelingTag = NO_TAG;
    /**
     * Read from XML and passed only to controllers created on attach, so it applies from the next
     * attach.
     */
    private int mScaleType = 0;
    /**
     * Applied through the console's setEnabled, both by its setter and to each console accepted in
     * onFrameInfo.
     */
    private boolean savingInLowMemoryMode = false;
    /**
     * loopCount and both progress bounds are copied into the FileSource at start(), so later
     * changes only affect the next start; the bounds default to -1.
     */
    private int loopCount = 0;
    private long maximumProgressMilliseconds = -1;
    private long minimumProgressMilliseconds = -1;
    /**
     * Initialisation callbacks from the effect controller; onFrameIndex only logs the error code
     * and leaves any parked source waiting.
     */
    private final FrameListener mInitialCallback = new FrameListener() {
        @Override
        public void onFrameIndex(VideoEffectController effect, int error) {
            MCLogger.e(TAG, "initial failed. errno = " + error);
        }

        @Override
        public void onFrameInfo(VideoEffectController effect, PlaybackController console) {
            // Events from a controller replaced by a later attach are dropped by comparing it with
            // mCore.
            if (effect == mCore) {
                console.setEnabled(savingInLowMemoryMode);
                console.setMuted(clearFrameWhilePlayFinished);
                mConsole = console;
                FileSource temp = mWaitingParams;
                mWaitingParams = null;
                // A parked source is started only if its startTimeUs still equals mPlayingTag;
                // otherwise it is dropped.
                if (temp != null && temp.startTimeUs == mPlayingTag) {
                    innerStart(temp);
                }
            }
        }
    };
    /**
     * Each event carries the time value of its source and is matched against the current tags.
     * onStop is reported as onEffectStarted and onSeek as onEffectRepeated.
     */
    private final PlaybackListener mInnerPlayCallback = new PlaybackListener() {
        @Override
        public void onStop(long time) {
            if (time == mPlayingTag) {
                VideoEffectListener listener = mListener;
                if (listener != null) {
                    listener.onEffectStarted();
                }
            }
        }

        @Override
        public void onPause(long time) {
            // onPause ends the effect: matching the playing tag gives onEffectFinished, matching
            // the canceling tag gives onEffectCanceled, and both first clear all tags and params.
            if (time == mPlayingTag) {
                clearAllTags();
                VideoEffectListener listener = mListener;
                if (listener != null) {
                    listener.onEffectFinished();
                }
            } else if (time == mCancelingTag) {
                clearAllTags();
                VideoEffectListener listener = mListener;
                if (listener != null) {
                    listener.onEffectCanceled();
                }
            }
        }

        @Override
        public void onSeek(long time) {
            if (time == mPlayingTag) {
                VideoEffectListener listener = mListener;
                if (listener != null) {
                    listener.onEffectRepeated();
                }
            }
        }

        @Override
        public void onProgress(long time, int count, long index) {
            if (time == mPlayingTag) {
                // The first progress event of the current effect makes the view visible again
                // after onAttachedToWindow hid it. While paused, the console's resume(), which
                // innerPause also calls, is issued again on every progress event.
                setAlpha(1F);
                if (isPaused) {
                    PlaybackController controller = mConsole;
                    if (controller != null)
                        controller.resume();
                }
            }
        }
    };

    public MCVideoEffectView(Context context) {
        this(context, null, 0);
    }

    public MCVideoEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MCVideoEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before any controller exists because the scale type is needed when
        // one is created on attach.
        readAttrs(context, attrs, defStyleAttr);
        setOpaque(false);
    }

    /**
     * Forgets the current effect without touching the console or notifying the listener; start()
     * relies on this to replace a previous effect silently.
     */
    private void clearAllTags() {
        mCancelingTag = NO_TAG;
        mPlayingTag = NO_TAG;
        mPlayingParams = null;
        mWaitingParams = null;
    }

    /**
     * Moving the playing tag to mCancelingTag lets the console's later onPause be reported as a
     * cancel. With no console no playback event will come, so a parked source is reported
     * cancelled right away; with neither, nothing is reported.
     */
    private void innerCancel() {
        FileSource params = mWaitingParams;
        mWaitingParams = null;
        mCancelingTag = mPlayingTag;
        mPlayingTag = NO_TAG;
        PlaybackController console = mConsole;
        if (console != null) {
            console.stop();
        } else if (params != null) {
            VideoEffectListener listener = mListener;
            if (listener != null) {
                listener.onEffectCanceled();
            }
        }
    }

    /**
     * Acts only on the transition into the paused state and only on a playing source whose
     * startTimeUs equals tag, calling the console's resume(). For a source not yet attached the
     * flag alone is recorded, and onProgress applies it later.
     */
    private void innerPause(long tag) {
        if (!isPaused) {
            isPaused = true;
            PlaybackController console = mConsole;
            if (console != null) {
                FileSource playing = mPlayingParams;
                if (playing != null && playing.startTimeUs == tag) {
                    console.resume();
                }
            }
        }
    }

    /**
     * Clears the pause flag, then calls the console's pause() for a matching playing source, or
     * attaches a matching parked source and promotes it to mPlayingParams.
     */
    private void innerResume(long tag) {
        if (isPaused) {
            isPaused = false;
            PlaybackController console = mConsole;
            if (console != null) {
                FileSource playing = mPlayingParams;
                FileSource waiting = mWaitingParams;
                if (playing != null && playing.startTimeUs == tag) {
                    console.pause();
                } else if (waiting != null && waiting.startTimeUs == tag) {
                    mWaitingParams = null;
                    mPlayingParams = waiting;
                    console.attachSource(waiting);
                }
            }
        }
    }

    /**
     * Without a console yet, the source is parked and started later by onFrameInfo.
     */
    private void innerStart(FileSource source) {
        PlaybackController console = mConsole;
        if (console != null) {
            mPlayingParams = source;
            console.attachSource(source);
        } else {
            mWaitingParams = source;
        }
    }

    /**
     * Tags are left as they are, so the console's onPause for the playing tag reports
     * onEffectFinished; without a console, a parked source is reported finished immediately.
     */
    private void innerStop() {
        FileSource params = mWaitingParams;
        mWaitingParams = null;
        PlaybackController console = mConsole;
        if (console != null) {
            console.stop();
        } else if (params != null) {
            VideoEffectListener listener = mListener;
            if (listener != null) {
                listener.onEffectFinished();
            }
        }
    }

    /**
     * Without attrs, scale type 0 and low-memory mode off stay in place.
     */
    private void readAttrs(Context context, AttributeSet attrs, int defStyle) {
        if (attrs == null)
            return;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MCVideoEffectView);
        if (array != null) {
            mScaleType = array.getInteger(R.styleable.MCVideoEffectView_mcVideoEffectView_scaleType, 0);
            savingInLowMemoryMode = array.getBoolean(R.styleable.MCVideoEffectView_mcVideoEffectView_savingInLowMemoryMode, false);
            array.recycle();
        }
    }

    /**
     * Stored so each controller created on a later attach receives it, and pushed to the current
     * controller right away.
     */
    public void setEffectDelegate(MCVideoEffectDelegate delegate) {
        if (mEffectDelegate != delegate) {
            mEffectDelegate = delegate;
            VideoEffectController core = mCore;
            if (core != null)
                core.delegate = delegate;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Hidden until the first onProgress of the current effect, so the view shows nothing
        // before the effect draws.
        setAlpha(0F);
        VideoEffectController controller = new VideoEffectController(
                MCLogger.isAnyLogEnabled(),
                mScaleType
        );
        // Width and height are clamped to at least 10 because an unlaid-out view reports 0.
        FrameConfig.FrameConfigBuilder config = new FrameConfig.FrameConfigBuilder(
                Math.max(10, getWidth()),
                Math.max(10, getHeight()),
                mInitialCallback);
        // The colorSpace field carries mInnerPlayCallback, through which playback events reach
        // this view.
        config.colorSpace = mInnerPlayCallback;
        FrameConfig frameConfig = new FrameConfig(config);
        if (controller.debug) {
            MCLogger.d("MCVideoEffect", "be called init.");
        }
        // Same double-checked pattern as MCVideoAnimationView.start: params is tested, then
        // retested under stateLock, before a render thread is created.
        if (controller.params == null) {
            controller.stateLock.lock();
            try {
                if (controller.params == null) {
                    controller.params = frameConfig;
                    HandlerThread renderThread = controller.workThread;
                    if (renderThread != null) {
                        renderThread.quitSafely();
                    }
                    // A previous work thread is quit safely and the worker queue's handler
                    // detached before the new VideoEffectThread is created and started.
                    controller.workerQueue.handler = null;
                    (controller.workThread = new VideoEffectThread(controller, "MCVideoEffectRender", -1)).start();
                } else {
                    MCLogger.e("MCVideoEffect",
                            "initial failed because current is initialed, you must call release first or waiting release finished.");
                    // When params is already set, no thread is started; code 2 with the
                    // pixelFormat value and argument 1 is posted to the main queue instead.
                    controller.mainQueue.postWithArgs(2, frameConfig.pixelFormat, 1, 0);
                }
            } finally {
                controller.stateLock.unlock();
            }
        } else {
            MCLogger.e("MCVideoEffect",
                    "initial failed because current is initialed, you must call release first or waiting release finished.");
            controller.mainQueue.postWithArgs(2, frameConfig.pixelFormat, 1, 0);
        }
        // The controller is bound and given the delegate whichever branch ran, and only then
        // becomes mCore, which onFrameInfo compares against.
        controller.bindView(this);
        controller.delegate = mEffectDelegate;
        mCore = controller;
    }

    public void cancel() {
        innerCancel();
    }

    /**
     * True from start() until the effect finishes or is cancelled, including while its source is
     * parked waiting for a console or a reattach.
     */
    public boolean isRunning() {
        return mPlayingParams != null || mWaitingParams != null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // mCore and mConsole are cleared first, so onFrameInfo from the old controller is ignored
        // and no later console calls reach it.
        VideoEffectController core = mCore;
        mCore = null;
        mConsole = null;
        if (core != null) {
            core.unbindView(this);
            if (core.debug) {
                MCLogger.d("MCVideoEffect", "be called release.");
            }
            if (core.params != null) {
                core.stateLock.lock();
                try {
                    if (core.params != null) {
                        // Message 2 is sent to the worker queue only if none is pending, so
                        // repeated detaches send it once.
                        if (!core.workerQueue.hasMessage(2)) {
                            core.unbindView(null);
                            core.workerQueue.sendEmpty(2);
                        }
                    } else {
                        MCLogger.e("MCVideoEffect",
                                "videoAnimation is not initialed, are you sure want to call release?");
                    }
                } finally {
                    core.stateLock.unlock();
                }
            } else {
                MCLogger.e("MCVideoEffect", "videoAnimation is not initialed, are you sure want to call release?");
            }
            // The playing source becomes the parked one, so the next attach's onFrameInfo restarts
            // it if its tag is still current.
            FileSource temp = mPlayingParams;
            if (temp != null) {
                mWaitingParams = temp;
                mPlayingParams = null;
            }
        }
    }

    public void pause() {
        // Both act on the current tag; after clearAllTags it is 0, no source matches, and only the
        // flag changes.
        innerPause(mPlayingTag);
    }

    public void resume() {
        innerResume(mPlayingTag);
    }

    /**
     * Forwarded to the console through setMuted, and reapplied to each console accepted in
     * onFrameInfo.
     */
    public void setClearFrameWhilePlayFinished(boolean clear) {
        if (clearFrameWhilePlayFinished != clear) {
            clearFrameWhilePlayFinished = clear;
            PlaybackController console = mConsole;
            if (console != null) {
                console.setMuted(clear);
            }
        }
    }

    public void setListener(VideoEffectListener listener) {
        mListener = listener;
    }

    public void setLoopCount(int count) {
        loopCount = count;
    }

    public void setMaximumProgressMilliseconds(long value) {
        maximumProgressMilliseconds = value;
    }

    public void setMinimumProgressMilliseconds(long value) {
        minimumProgressMilliseconds = value;
    }

    public void setSavingInLowMemoryMode(boolean saving) {
        if (savingInLowMemoryMode != saving) {
            savingInLowMemoryMode = saving;
            PlaybackController console = mConsole;
            if (console != null) {
                console.setEnabled(saving);
            }
        }
    }

    public void start(AssetManager assetManager, String assetFilePath) {
        start(assetManager, assetFilePath, false);
    }

    /**
     * Each start replaces the previous effect without callbacks and gets a fresh millisecond tag.
     * With append false the pause state is reset; with append true an earlier pause() carries
     * over.
     */
    public void start(AssetManager assetManager, String assetFilePath, boolean append) {
        clearAllTags();
        long tag = System.currentTimeMillis();
        mPlayingTag = tag;
        if (!append)
            isPaused = false;
        FileSource.FileSourceBuilder builder = new FileSource.FileSourceBuilder(tag, assetManager, assetFilePath);
        builder.frameCount = loopCount;
        builder.endTimeUs = minimumProgressMilliseconds;
        builder.currentTimeUs = maximumProgressMilliseconds;
        FileSource params = new FileSource(builder);
        innerStart(params);
    }

    public void start(File diskFile) {
        start(diskFile, false);
    }

    public void start(File diskFile, boolean append) {
        clearAllTags();
        long tag = System.currentTimeMillis();
        mPlayingTag = tag;
        if (!append)
            isPaused = false;
        FileSource.FileSourceBuilder builder = new FileSource.FileSourceBuilder(tag, diskFile);
        builder.frameCount = loopCount;
        builder.endTimeUs = minimumProgressMilliseconds;
        builder.currentTimeUs = maximumProgressMilliseconds;
        FileSource params = new FileSource(builder);
        innerStart(params);
    }

    public void stop() {
        innerStop();
    }

    /**
     * Triggered by the playback events above, and for a parked source with no console, directly by
     * stop() and cancel().
     */
    public interface VideoEffectListener {
        /**
         * 播放开始
         */
        void onEffectStarted();

        void onEffectRepeated();

        /**
         * 播放完成
         */
        void onEffectFinished();

        /**
         * 播放取消
         */
        void onEffectCanceled();
    }
}
