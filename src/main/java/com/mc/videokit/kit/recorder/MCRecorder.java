/*
 * Builds a video and audio encoding pipeline on two dedicated handler threads and reports the
 * outcome, start, stop and recording time to a caller's callback on the main thread. init stores
 * the params and starts both threads; whichever looper is ready second triggers initPipeline,
 * which hops onto the video thread if needed, assembles a MediaConfig from the formats and
 * sources, and initializes the encoder wrapper. A non-null params marks the recorder as
 * initialized or initializing, and changes to it, the threads and the loopers are made under one
 * reentrant lock. release stops the threads directly before setup begins, and otherwise queues a
 * teardown on the video thread.
 */
package com.mc.videokit.kit.recorder;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.Surface;

import com.mc.audio.MicrophoneAudioSource;
import com.mc.config2.MediaConfig;
import com.mc.encoder.MediaEncoderWrapper;
import com.mc.encoder2.MediaEncoder;
import com.mc.handler.HandlerWrapper;
import com.mc.media.AudioConfig;
import com.mc.media.VideoConfig;
import com.mc.surface.SurfaceRecorderConsole;
import com.mc.videokit.kit.recorder.callback.MCRecorderCallback;
import com.mc.videokit.kit.recorder.console.MCRecorderConsole;
import com.mc.videokit.kit.recorder.param.MCRecorderAudioFormat;
import com.mc.videokit.kit.recorder.param.MCRecorderInitialParams;
import com.mc.videokit.kit.recorder.param.MCRecorderVideoFormat;
import com.mc.videokit.utils.MCLogger;
import com.mc.writer.Writer2;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public final class MCRecorder {
    private static final String TAG = "MCSurfacePipeline";

    /**
     * Failure codes handed to onInitialFailed through message 2: init uses REPEAT for a second
     * call, and initPipeline maps the encoder wrapper's return values onto them, falling back to
     * UNKNOWN.
     */
    public static final int INITIAL_FAILED_REPEAT = 1;
    public static final int INITIAL_FAILED_CAN_NOT_CREATE_OUTPUT = 2;
    public static final int INITIAL_FAILED_CAN_NOT_CREATE_CODEC = 3;
    public static final int INITIAL_FAILED_CAN_NOT_INIT_AUDIO_SOURCE = 4;
    public static final int INITIAL_FAILED_NO_SOURCE = 5;
    public static final int INITIAL_FAILED_UNKNOWN = 6;

    public final boolean debug;
    public final MediaEncoderWrapper pipeline;
    public final HandlerWrapper mainHandler;
    public final HandlerWrapper workerHandler;
    /**
     * initPipeline takes this lock again while a looper-ready callback already holds it, which
     * works only because the lock is reentrant.
     */
    public final ReentrantLock lock;
    public MCRecorderConsole console;
    /**
     * Non-null from init until release or the teardown clears it; init, release, the looper
     * callbacks, setup and teardown all test it, often once unlocked and again under the lock, to
     * decide whether to go on.
     */
    public MCRecorderInitialParams params;
    /**
     * Encoder input surface, created only for a SURFACE video source after a successful pipeline
     * init, and released in the teardown.
     */
    public Surface inputSurface;
    public HandlerThread videoThread;
    public HandlerThread audioThread;
    /**
     * Set by each thread's looper-ready callback; both being non-null is what starts initPipeline,
     * and it is what release uses to choose between stopping the threads directly and queuing a
     * teardown.
     */
    public Looper videoLooper;
    public Looper audioLooper;

    public MCRecorder(boolean debug) {
        this.debug = debug;
        this.lock = new ReentrantLock();
        this.mainHandler = new HandlerWrapper();
        this.workerHandler = new HandlerWrapper();
        this.pipeline = new MediaEncoderWrapper();
    }

    public void init(final MCRecorderInitialParams params) {
        if (debug) MCLogger.d(TAG, "be called init.");
        // The callback lives inside params, so a null params can only be logged, never reported.
        if (params == null) {
            MCLogger.e(TAG, "initial failed because param is null.");
            return;
        }
        // Fast unlocked check, repeated under the lock below because another thread may set params
        // in between; init fails with REPEAT until a queued teardown has actually run.
        if (this.params != null) {
            MCLogger.e(TAG, "initial failed because current is initialed, you must call release first or waiting release finished.");
            this.mainHandler.postWithArgs(2, params.callback, INITIAL_FAILED_REPEAT, 0);
            return;
        }
        this.lock.lock();
        try {
            if (this.params != null) {
                MCLogger.e(TAG, "initial failed because current is initialed, you must call release first or waiting release finished.");
                this.mainHandler.postWithArgs(2, params.callback, INITIAL_FAILED_REPEAT, 0);
                return;
            }
            this.params = params;

            // Video and audio threads left over from a previous init are told to quit before being
            // replaced, so their loopers are never used again.
            if (this.videoThread != null) {
                this.videoThread.quitSafely();
            }
            if (this.audioThread != null) {
                this.audioThread.quitSafely();
            }
            // Cleared so the new threads' callbacks start setup only once both new loopers are
            // stored, never pairing one of them with a looper from the previous run.
            this.videoLooper = null;
            this.audioLooper = null;
            this.videoThread = new HandlerThread("MCVideoEncode", Process.THREAD_PRIORITY_MORE_FAVORABLE) {
                @Override
                public void onLooperPrepared() {
                    // Skipped if release already cleared params before this looper was ready; the
                    // same check under the lock covers a release racing with this callback.
                    if (MCRecorder.this.params != null) {
                        MCRecorder.this.lock.lock();
                        try {
                            if (MCRecorder.this.params != null) {
                                MCRecorder.this.videoLooper = this.getLooper();
                                if (MCRecorder.this.audioLooper != null) {
                                    initPipeline(MCRecorder.this, MCRecorder.this.videoLooper, MCRecorder.this.audioLooper);
                                }
                            }
                        } finally {
                            MCRecorder.this.lock.unlock();
                        }
                    }
                }
            };
            this.videoThread.start();

            // The audio thread is kept in a field so that release can quit it.
            this.audioThread = new HandlerThread("MCAudioEncode", Process.THREAD_PRIORITY_MORE_FAVORABLE) {
                @Override
                public void onLooperPrepared() {
                    if (MCRecorder.this.params != null) {
                        MCRecorder.this.lock.lock();
                        try {
                            if (MCRecorder.this.params != null) {
                                MCRecorder.this.audioLooper = this.getLooper();
                                if (MCRecorder.this.videoLooper != null) {
                                    initPipeline(MCRecorder.this, MCRecorder.this.videoLooper, MCRecorder.this.audioLooper);
                                }
                            }
                        } finally {
                            MCRecorder.this.lock.unlock();
                        }
                    }
                }
            };
            this.audioThread.start();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Runs under the lock on either encoder thread; only the part after the thread check does real
     * work, so config building and encoder initialization always happen on the video thread.
     */
    public static void initPipeline(final MCRecorder recorder, final Looper videoLooper, final Looper audioLooper) {
        if (recorder.debug) MCLogger.d(TAG, "process init.");
        recorder.lock.lock();
        try {
            // A release that cleared params between the thread hop and this call cancels setup
            // without any callback.
            if (recorder.params == null) {
                if (recorder.debug) MCLogger.d(TAG, "initial canceled: initial params lost.");
                return;
            }

            // Old handlers are dropped and new ones created, so messages queued by an earlier init
            // do not reach these callbacks; handlers already made for this video looper are kept,
            // so a release queued while setup jumps threads is not removed.
            final Handler worker = recorder.workerHandler.handler;
            // The second pass, arriving through WHAT_INIT on the same video looper, skips this
            // block.
            if (worker == null || worker.getLooper() != videoLooper) {
                recorder.mainHandler.releaseHandler(true);
                recorder.mainHandler.handler = new MainThreadCallbackHandler(recorder);
                recorder.workerHandler.releaseHandler(true);
                recorder.workerHandler.handler = new WorkerControlHandler(videoLooper, recorder);
            }

            // When the audio thread was ready last, this call runs there, so it reposts itself as
            // WHAT_INIT carrying the audio looper, and the worker handler calls back here on the
            // video looper.
            if (Looper.myLooper() != videoLooper) {
                if (recorder.debug) MCLogger.d(TAG, "current thread is not worker thread, jump thread.");
                recorder.workerHandler.post(WorkerControlHandler.WHAT_INIT, audioLooper);
                return;
            }

            // hasSource becomes true once any source is set up; if it is still false, no video or
            // audio source was chosen.
            boolean hasSource = false;
            final MediaConfig.MediaConfigBuilder builder = new MediaConfig.MediaConfigBuilder(recorder.params.output);
            final MCRecorderVideoFormat videoFormat = recorder.params.videoFormat;
            if (videoFormat != null) {
                // Zero or negative sizes are reported through the failure callback.
                if (videoFormat.width <= 0 || videoFormat.height <= 0) {
                    MCLogger.e(TAG, "video output size is below 0.");
                    recorder.mainHandler.postWithArgs(2, recorder.params.callback, INITIAL_FAILED_UNKNOWN, 0);
                    return;
                }

                VideoConfig config = new VideoConfig(videoFormat.width, videoFormat.height);
                config.mimeType = videoFormat.mimeType;
                config.bitRate = videoFormat.bitRate;
                config.frameRate = videoFormat.frameRate;
                config.iFrameInterval = videoFormat.iFrameInterval;
                // Only SURFACE attaches video; NONE or any other value leaves the builder without
                // a video side, even though the config was already built.
                switch (recorder.params.videoSource) {
                    case VideoSource.NONE:
                        break;
                    case VideoSource.SURFACE:
                        // The video side runs on the video looper, and the flag for preferring a
                        // software encoder comes straight from params.
                        builder.primaryLooper = videoLooper;
                        builder.callback = config;
                        builder.enabled = recorder.params.videoPriorSoftwareEncoder;
                        hasSource = true;
                        break;
                }
            }

            final MCRecorderAudioFormat audioFormat = recorder.params.audioFormat;
            if (audioFormat != null) {
                // The microphone source is created whenever an audio format is given, because its
                // buffer size sets the encoder's maximum input size; it is only attached for a MIC
                // source.
                MicrophoneAudioSource source = new MicrophoneAudioSource();
                AudioConfig config = new AudioConfig();
                config.mimeType = audioFormat.mimeType;
                config.bitRate = audioFormat.bitRate;
                config.sampleRate = audioFormat.sampleRate;
                config.channelCount = audioFormat.channelCount;
                config.maxInputSize = source.bufferSize;
                switch (recorder.params.audioSource) {
                    case AudioSource.NONE:
                        break;
                    case AudioSource.MIC:
                        builder.secondaryLooper = audioLooper;
                        builder.frameProcessor = source;
                        builder.encoder = config;
                        hasSource = true;
                        break;
                }
            }

            // For example, a video format with source NONE and no audio format reaches here with
            // hasSource false and reports INITIAL_FAILED_NO_SOURCE (5).
            if (!hasSource) {
                recorder.mainHandler.postWithArgs(2, recorder.params.callback, INITIAL_FAILED_NO_SOURCE, 0);
                return;
            }

            final long interval = recorder.params.callbackIntervalMilliseconds;
            // The relay receives the pipeline's start, stop and tick events and posts them as
            // messages 3, 4 and 5, sending ticks no more often than the configured interval.
            final RecordingEventRelay relay = new RecordingEventRelay(recorder, interval);
            builder.tertiaryLooper = null;
            builder.sink = relay;
            final MediaConfig config = new MediaConfig(builder);
            // Zero means success; any other value is translated into a public failure code below.
            final int res = recorder.pipeline.initialize(config);
            if (res == 0) {
                if (recorder.params.videoSource == VideoSource.SURFACE) {
                    // The surface comes from the video writer's codec, so it stays null when the
                    // encoder state has no video writer.
                    Writer2 writer = ((MediaEncoder) recorder.pipeline.state).videoWriter;
                    recorder.inputSurface = writer != null ? writer.codec.createInputSurface() : null;
                }

                // The console is stored before the success message is posted, since the
                // main-thread handler reads recorder.console when it delivers onInitialSucceed.
                recorder.console = new SurfaceRecorderConsole(recorder);
                recorder.mainHandler.post(1, recorder.params.callback);
            } else {
                // For example, a return of 4 is reported as INITIAL_FAILED_CAN_NOT_CREATE_OUTPUT
                // (2), while an unlisted value such as 7 stays INITIAL_FAILED_UNKNOWN (6).
                int errors = INITIAL_FAILED_UNKNOWN;
                // 将编码器返回码转换为对外的错误码
                switch (res) {
                    case 1:
                        errors = INITIAL_FAILED_REPEAT;
                        break;
                    case 4:
                        errors = INITIAL_FAILED_CAN_NOT_CREATE_OUTPUT;
                        break;
                    case 2:
                        errors = INITIAL_FAILED_CAN_NOT_CREATE_CODEC;
                        break;
                    case 3:
                        errors = INITIAL_FAILED_CAN_NOT_INIT_AUDIO_SOURCE;
                        break;
                    case 5:
                        errors = INITIAL_FAILED_NO_SOURCE;
                        break;
                }
                recorder.mainHandler.postWithArgs(2, recorder.params.callback, errors, 0);
            }
        } finally {
            recorder.lock.unlock();
        }
    }

    /**
     * Returns right away; once both loopers are ready, the actual teardown runs later as
     * WHAT_UNINIT on the video thread.
     */
    public void release() {
        if (debug) MCLogger.d(TAG, "be called release.");
        // Unlocked early exit, checked again under the lock because the teardown on the video
        // thread may clear params at the same time.
        if (this.params == null) {
            MCLogger.e(TAG, "mcrecorder is not initialed, are you sure want to call release?");
            return;
        }
        this.lock.lock();
        try {
            if (this.params != null) {
                if (this.videoLooper == null || this.audioLooper == null) {
                    // Setup has not run yet, so only the threads need to be stopped here.
                    this.params = null;
                    if (this.videoThread != null) {
                        this.videoThread.quitSafely();
                    }
                    if (this.audioThread != null) {
                        this.audioThread.quitSafely();
                    }
                    this.videoThread = null;
                    this.audioThread = null;
                    this.videoLooper = null;
                    this.audioLooper = null;
                } else if (!this.workerHandler.hasMessage(WorkerControlHandler.WHAT_UNINIT)) {
                    //避免重复发送释放消息
                    this.workerHandler.sendEmpty(WorkerControlHandler.WHAT_UNINIT);
                }
            } else {
                MCLogger.e(TAG, "mcrecorder is not initialed, are you sure want to call release?");
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Delivers callback messages on the main looper and holds the recorder weakly, so queued
     * messages do not keep it alive; messages that arrive after it is collected are dropped.
     */
    public static final class MainThreadCallbackHandler extends Handler {
        public final WeakReference<MCRecorder> recorderRef;

        public MainThreadCallbackHandler(final MCRecorder recorder) {
            super(Looper.getMainLooper());
            this.recorderRef = new WeakReference<>(recorder);
        }

        @Override
        public void handleMessage(Message msg) {
            final MCRecorder recorder = this.recorderRef.get();
            if (recorder == null) return;

            // Message codes: 1 is success with the console, 2 is failure with arg1 as the code, 3
            // is started, 4 is stopped and 5 is the recorded time; a null or non-callback obj is
            // ignored.
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof MCRecorderCallback) {
                        ((MCRecorderCallback) msg.obj).onInitialSucceed(recorder.console);
                    }
                    break;
                case 2:
                    if (msg.obj instanceof MCRecorderCallback) {
                        ((MCRecorderCallback) msg.obj).onInitialFailed(msg.arg1);
                    }
                    break;
                case 3:
                    if (msg.obj instanceof MCRecorderCallback) {
                        ((MCRecorderCallback) msg.obj).onStarted();
                    }
                    break;
                case 4:
                    if (msg.obj instanceof MCRecorderCallback) {
                        ((MCRecorderCallback) msg.obj).onStopped();
                    }
                    break;
                case 5:
                    if (msg.obj instanceof MCRecorderCallback) {
                        // Rebuilds a 64-bit time with arg1 as the low 32 bits, masked to stop sign
                        // extension, and arg2 as the high bits; for example arg1 = 7 and arg2 = 1
                        // give 4294967303.
                        long time = msg.arg1 & 0xFFFFFFFFL;
                        time |= (long) msg.arg2 << 32;
                        ((MCRecorderCallback) msg.obj).onRecorded(time);
                    }
                    break;
            }
        }
    }

    /**
     * Runs control messages on the video looper: WHAT_INIT re-enters initPipeline with its obj as
     * the audio looper, and WHAT_UNINIT tears everything down.
     */
    public static final class WorkerControlHandler extends Handler {
        private static final int WHAT_INIT = 1;
        private static final int WHAT_UNINIT = 2;

        public final WeakReference<MCRecorder> recorderRef;

        public WorkerControlHandler(final Looper videoLooper, final MCRecorder recorder) {
            super(videoLooper);
            this.recorderRef = new WeakReference<>(recorder);
        }

        @Override
        public void handleMessage(Message msg) {
            final MCRecorder recorder = this.recorderRef.get();
            if (recorder == null) return;

            switch (msg.what) {
                case WHAT_INIT:
                    initPipeline(recorder, this.getLooper(), (Looper) msg.obj);
                    break;
                case WHAT_UNINIT:
                    // Checked twice so that a duplicate or late teardown after params is cleared
                    // does nothing.
                    if (recorder.params != null) {
                        recorder.lock.lock();
                        try {
                            if (recorder.params != null) {
                                // Cleared first, so the looper callbacks and any pending init see
                                // the recorder as released.
                                recorder.params = null;

                                //释放pipeline
                                ((MediaEncoder) recorder.pipeline.state).release();

                                //清空引用
                                if (recorder.inputSurface != null) {
                                    recorder.inputSurface.release();
                                }
                                recorder.inputSurface = null;
                                recorder.console = null;

                                //清空外部handler
                                recorder.mainHandler.releaseHandler(true);

                                //清空内部handler和线程对象
                                recorder.workerHandler.releaseHandler(true);
                                // Each thread is taken into a local and its field cleared before
                                // quitting, so a later init starts fresh threads; quitSafely on
                                // this very thread lets the current message finish first.
                                HandlerThread current = recorder.videoThread;
                                recorder.videoThread = null;
                                recorder.videoLooper = null;

                                if (current != null) {
                                    current.quitSafely();
                                }

                                HandlerThread audio = recorder.audioThread;
                                recorder.audioThread = null;
                                recorder.audioLooper = null;
                                if (audio != null) {
                                    audio.quitSafely();
                                }
                            }
                        } finally {
                            recorder.lock.unlock();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Values compared with params.videoSource in initPipeline; only SURFACE attaches a video
     * encoder.
     */
    public interface VideoSource {
        int NONE = 0;
        int SURFACE = 1;
    }

    /**
     * Values compared with params.audioSource in initPipeline; only MIC attaches the microphone
     * source and the audio encoder.
     */
    public interface AudioSource {
        int NONE = 0;
        int MIC = 1;
    }
}
