/*
 * Sets up and drives the MediaEncoder held in state. initialize builds an optional video path (a
 * Writer2 fed from config.callback), an optional audio path (config.frameProcessor started as a
 * TimedTask plus a Writer2 for config.encoder) and a Muxer for config.outputFile. Storing config
 * in encoder.output marks the instance initialized, and stopAll and startAll do nothing until
 * then. Each method re-checks output after taking encoder.lock, so the unlocked check is only a
 * shortcut. stopAll halts the renderer's repeating task and flushes both codecs; startAll resumes
 * the task, or starts the video codec when no renderer exists.
 */
package com.mc.encoder;

import android.os.Handler;
import android.os.Looper;

import com.mc.config2.MediaConfig;
import com.mc.writer.Writer2;
import com.mc.encoder2.AudioEncoderCallback;
import com.mc.encoder2.Encoder2;
import com.mc.encoder2.EncoderRef;
import com.mc.encoder2.MediaEncoder;
import com.mc.encoder2.VideoEncoderCallback;
import com.mc.handler.HandlerWrapper;
import com.mc.muxer.Muxer;
import com.mc.scheduler.TimedTask;
import com.mc.source.SourceConfig;
import com.mc.source3.SourceSpec;
import com.mc.videokit.utils.MCLogger;

import java.io.File;
import java.io.IOException;

public final class MediaEncoderWrapper {

    public final Encoder2 state = new MediaEncoder();

    /**
     * Returns 0 on success, 0x01 if already initialized, 0x02 if a codec fails to initialize, 0x03
     * if the frame processor fails to start, 0x04 if the output file cannot be created, 0x05 if
     * neither video nor audio is configured, and 0x06 on any exception. Only success sets
     * encoder.output, so after any failure initialize may be called again.
     */
    public int initialize(MediaConfig config) {
        MediaEncoder encoder = (MediaEncoder) state;
        int status = 0;
        MCLogger.d("MCMediaEncoder", "be called initial.");
        if (null != encoder.output) {
            MCLogger.e("MCMediaEncoder", "this instance is already initialed, call release first.");
            return 0x01;
        }
        encoder.lock.lock();
        try {
            // Repeated under the lock because another thread may have finished initialize after
            // the unlocked check.
            if (null != encoder.output) {
                status = 0x01;
                MCLogger.e("MCMediaEncoder", "this instance is already initialed, call release first.");
            } else if (!createOutputFile(config.outputFile)) {
                status = 0x04;
                MCLogger.e("MCMediaEncoder", "initialize failed, can not create output file.");
                encoder.release();
            } else {
                boolean videoPrepared = true, audioPrepared = true;
                // Flags, track indexes and timestamps are reset on every initialize: base times
                // start at -1 and last times at 0.
                encoder.videoSynced = false;
                encoder.audioSynced = false;
                encoder.audioReady = false;
                encoder.videoReady = false;
                encoder.audioEnded = false;
                encoder.videoEnded = false;
                encoder.audioTrackIndex = -1;
                encoder.videoTrackIndex = -1;
                encoder.audioBaseTime = -1L;
                encoder.videoBaseTime = -1L;
                encoder.audioLastTime = 0L;
                encoder.videoLastTime = 0L;
                // Without a callback no video writer is made, and the video side is marked ready
                // and ended up front, as the audio side is below when its inputs are missing.
                if (null == config.callback) {
                    videoPrepared = false;
                    encoder.videoReady = true;
                    encoder.videoEnded = true;
                } else {
                    // The looper falls back from the config to the calling thread's looper, then
                    // to the main looper.
                    Looper looper = config.primaryLooper;
                    if (null == looper) {
                        looper = Looper.myLooper();
                    }
                    if (null == looper) {
                        looper = Looper.getMainLooper();
                    }
                    Writer2 videoWriter = new Writer2();
                    SourceConfig.GlSource source = new SourceConfig.GlSource(config.callback, new VideoEncoderCallback(encoder));
                    source.mirrored = config.enabled;
                    // A nonzero codec status aborts with 0x02; the return still passes through
                    // finally, which unlocks.
                    if (0 != videoWriter.codec.initialize(looper, new SourceConfig(source))) {
                        videoWriter.codec.release();
                        return 0x02;
                    } else {
                        encoder.videoWriter = videoWriter;
                    }
                }
                if (null == config.frameProcessor || null == config.encoder) {
                    audioPrepared = false;
                    encoder.audioSynced = true;
                    encoder.audioReady = true;
                    encoder.audioEnded = true;
                } else {
                    Looper looper = config.secondaryLooper;
                    if (null == looper) {
                        looper = Looper.myLooper();
                    }
                    if (null == looper) {
                        looper = Looper.getMainLooper();
                    }
                    TimedTask renderer = config.frameProcessor;
                    // The frame processor is started before the audio codec, so each failure from
                    // here resets or releases whatever was built before it, including the video
                    // writer.
                    if (0 != renderer.start(looper, new EncoderRef(encoder))) {
                        renderer.reset();
                        Writer2 writer = encoder.videoWriter;
                        if (null != writer) {
                            writer.codec.release();
                            encoder.videoWriter = null;
                        }
                        return 0x03;
                    } else {
                        Writer2 audioWriter = new Writer2();
                        SourceConfig.DualSource source = new SourceConfig.DualSource(config.encoder, new AudioEncoderCallback(encoder));
                        if (0 != audioWriter.codec.initialize(looper, new SourceConfig(source))) {
                            renderer.reset();
                            audioWriter.codec.release();
                            Writer2 writer = encoder.videoWriter;
                            if (null != writer) {
                                writer.codec.release();
                                encoder.videoWriter = null;
                            }
                            return 0x02;
                        } else {
                            encoder.renderer = renderer;
                            encoder.audioWriter = audioWriter;
                        }
                    }
                }
                // With neither path prepared, no Muxer is created and output stays null.
                if (!videoPrepared && !audioPrepared) {
                    status = 0x05;
                    MCLogger.e("MCMediaEncoder", "initialize failed, no video format and audio format.");
                } else {
                    encoder.core = new Muxer();
                    encoder.core.initialize(new SourceSpec(new SourceSpec.SourceBuilder(0, config.outputFile)));
                    encoder.running = false;
                    // When a sink is given, the previous handler is released and replaced by an
                    // EncoderHandler on tertiaryLooper, which falls back straight to the main
                    // looper rather than to the calling thread's looper.
                    if (null != config.sink) {
                        HandlerWrapper messageSender = encoder.messageSender;
                        Looper looper = config.tertiaryLooper;
                        MediaEncoder.EncoderHandler handler = new MediaEncoder.EncoderHandler(looper == null ? Looper.getMainLooper() : looper, encoder.callbacks);
                        messageSender.releaseHandler(true);
                        messageSender.handler = handler;
                    }
                    // Set last, after every part exists, because output is what all the other
                    // methods test.
                    encoder.output = config;
                }
            }
        } catch (Exception e) {
            // This also covers an IOException from createOutputFile; encoder.release() is then
            // called on the partly built encoder.
            status = 0x06;
            MCLogger.e("MCMediaEncoder", "initialize failed : ", e);
            encoder.release();
        } finally {
            encoder.lock.unlock();
        }
        return status;
    }

    public void stopAll() {
        MediaEncoder encoder = (MediaEncoder) state;
        MCLogger.d("MCMediaEncoder", "be called stop all.");
        if (null == encoder.output) {
            return;
        }
        encoder.lock.lock();
        try {
            if (null == encoder.output) {
                // nothing.
            } else {
                // videoSynced is cleared first; audioSynced is cleared only when a renderer
                // exists.
                encoder.videoSynced = false;
                TimedTask videoRenderer = encoder.renderer;
                if (null != videoRenderer) {
                    // stop repeating render task
                    if (videoRenderer.running && videoRenderer.repeating) {
                        // Only a running, repeating task is stopped, and its pending what-1
                        // messages, the ones startAll posts, are removed so no further tick fires.
                        videoRenderer.repeating = false;
                        videoRenderer.onStop();
                        Handler handler = videoRenderer.timer.handler;
                        if (null != handler) {
                            handler.removeMessages(1);
                        }
                    }
                    encoder.audioSynced = false;
                }
                Writer2 writer = encoder.audioWriter;
                if (null != writer) {
                    // Both codecs are flushed whether or not the renderer was repeating.
                    writer.codec.flush();
                }
                writer = encoder.videoWriter;
                if (null != writer) {
                    writer.codec.flush();
                }
            }
        } finally {
            encoder.lock.unlock();
        }
    }

    public void startAll() {
        MediaEncoder encoder = (MediaEncoder) state;
        MCLogger.d("MCMediaEncoder", "be called start all.");
        if (null == encoder.output) {
            return;
        }
        encoder.lock.lock();
        try {
            if (null == encoder.output) {
                // nothing.
            } else {
                encoder.videoSynced = true;
                TimedTask videoRenderer = encoder.renderer;
                if (null != videoRenderer) {
                    // Mirrors stopAll: only a running task that is not already repeating is
                    // restarted, and sending what 1 posts its first tick.
                    if (videoRenderer.running && !videoRenderer.repeating) {
                        videoRenderer.repeating = true;
                        videoRenderer.onStart();
                        videoRenderer.timer.sendEmpty(1);
                    }
                } else {
                    // The video codec is started here only when there is no renderer.
                    Writer2 writer = encoder.videoWriter;
                    if (null != writer) {
                        writer.codec.start();
                    }
                }
            }
        } finally {
            encoder.lock.unlock();
        }
    }

    private boolean createOutputFile(File output) throws IOException {
        boolean created;
        // An existing file counts as created. Otherwise missing parent directories are made first,
        // and a path with no parent skips that step. An IOException from createNewFile propagates
        // to the catch in initialize.
        if (!output.exists()) {
            File parent = output.getParentFile();
            created = null == parent || parent.exists() || parent.mkdirs();
            if (created) {
                created = output.createNewFile();
            }
            // error log out side
        } else {
            created = true;
        }
        return created;
    }

}
