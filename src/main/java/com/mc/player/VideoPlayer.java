/*
 * Plays the video track of a DataSource onto a SurfaceTexture by feeding extractor samples to a
 * decoder and pacing rendered frames by presentation time. prepare starts a dedicated
 * HandlerThread whose looper is handed to the decoder, and installs a handler on the callback
 * looper that turns posted Object[] messages into RenderListener calls. play only works after
 * prepare's thread is running. The CodecCallback then pulls samples in onInputBuffer, restarts or
 * stops at end of stream, and sleeps in onFrameRendered. Mutable playback state is guarded by one
 * reentrant lock, and stop and release clear it so late callbacks find nothing to act on.
 */
package com.mc.player;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.mc.videokit.utils.MCLogger;

import com.mc.buffer.SampleBuffer;
import com.mc.buffer.SampleInfo;
import com.mc.datasource.DataSource;
import com.mc.decoder.DecoderEngine;
import com.mc.extractor.ExtractorWrapper;
import com.mc.codec.CodecCallback;
import com.mc.handler.ArrayPool;
import com.mc.handler.HandlerWrapper;
import com.mc.media.VideoConfig;
import com.mc.listener2.RenderListener;
import com.mc.source.SourceConfig;
import com.mc.source2.SourceHolder;
import com.mc.surface2.SurfaceCallback;
import com.mc.gl2.FrameRateController;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public final class VideoPlayer extends PlayerControl {
    /**
     * Restart count set by setFrameOffset; each successful play copies it into pendingFrames.
     */
    public int frameOffset = 0;
    /**
     * Playback window in the same units as sample presentation times; a rangeEnd of zero or less
     * means no end, and a negative rangeStart counts as zero.
     */
    public long rangeStart = 0;
    public long rangeEnd = 0;
    /**
     * Restarts still allowed at end of stream, counted down in onEndOfStream; at zero the next end
     * of stream stops playback.
     */
    public int pendingFrames = 0;
    /**
     * Reentrant, so stop, seekTo and openSource can be called from code that already holds it,
     * such as play and onEndOfStream.
     */
    public final ReentrantLock lock;
    public final HandlerWrapper messages;
    public final DecoderEngine decoderEngine;
    public final ExtractorWrapper extractor;
    public final ArrayPool messagePool;
    public final CodecCallback syncListener;
    public final SurfaceTexture.OnFrameAvailableListener frameAvailableListener;
    /**
     * Passed to every FrameRateController that play builds.
     */
    public final boolean frameCheck;
    public RenderListener callback;
    /**
     * Volatile because onFrameAvailable compares against it without taking the lock.
     */
    public volatile SurfaceTexture surfaceTexture;


    public HandlerThread playerThread;
    public Looper callbackLooper, decodeLooper;
    /**
     * Read without the lock in onFrameTime and onFrameAvailable; non-null only while a session is
     * playing.
     */
    public volatile DataSource source;
    public VideoConfig decoder;
    public SampleInfo frameInfo;
    public FrameRateController rateController;
    /**
     * Checked under the lock in onInputBuffer; while true no new samples are read.
     */
    public boolean paused;
    /**
     * Token matched in onLooperPrepared, so a thread started before release (which resets it to
     * zero) skips its setup.
     */
    public long sessionId;
    public WeakPlayerListener listenerProxy;

    public VideoPlayer(boolean check) {
        super();
        frameCheck = check;
        lock = new ReentrantLock();
        messages = new HandlerWrapper();
        decoderEngine = new DecoderEngine();
        extractor = new ExtractorWrapper();
        messagePool = new ArrayPool();
        // Each callback first copies the shared fields into locals, so a concurrent stop that
        // nulls them cannot break it mid-use.
        syncListener = new CodecCallback() {
            @Override
            public void onFormatChanged(MediaFormat mediaFormat) {
            }

            @Override
            public void onFrameRendered(long currentPosition) {
                FrameRateController rate = rateController;
                if (rate != null) {
                    long lastPts = rate.presentationTime;
                    long timeNanos = rate.elapsedUs;
                    long previousPts = lastPts;
                    if (previousPts < currentPosition) {
                        // frameIndex advances only when the timestamp moves forward, so a repeated
                        // or earlier timestamp after a seek keeps the count.
                        rate.frameIndex++;
                    }
                    if (rate.verbose) {
                        // Example: pts 66666 with frameDurationUs 33333 expects index 2; a
                        // mismatch only logs.
                        int expectedCount = (int) ((currentPosition) / rate.frameDurationUs);
                        if (expectedCount != rate.frameIndex) {
                            MCLogger.v("MCFrameRate", "next frame presentationTime is not matched with decoded frame count, you should check it.");
                        }
                    }
                    // pace output by presentation time (microseconds scaled to nanoseconds)
                    long realTime = (currentPosition - previousPts) * 1000;
                    long nowNanos = System.nanoTime();
                    // Example: previous pts 33333 and current 66666 give 33,333,000 ns of media
                    // time; if 10,000,000 ns passed since the last render, the wait is 23,333,000
                    // ns. A late frame gives a negative gap, clamped to zero.
                    long sleepTime = Math.max(0, realTime - (nowNanos - timeNanos));
                    // Waits of 0.5 ms or less are skipped. The rest is split into 23 ms and
                    // 333,000 ns for Thread.sleep; an interrupt just ends the wait early.
                    if (sleepTime > 500_000/*0.5ms*/) {
                        try {
                            Thread.sleep(sleepTime / 1000000, (int) (sleepTime % 1000000));
                        } catch (InterruptedException e) {
                        }
                    }
                    rate.presentationTime = currentPosition;
                    // Stores a nanoTime reading taken after the sleep, so the next frame measures
                    // from the moment this one was released.
                    rate.elapsedUs = System.nanoTime();
                }
            }

            @Override
            public SampleInfo onInputBuffer(ByteBuffer inputBuffer) {
                // Returns null, so no sample is supplied, while paused or after stop cleared the
                // session. The same SampleInfo instance is filled and returned on every call.
                SampleInfo sync = null;
                lock.lock();
                try {
                    DataSource videoSource = source;
                    SampleInfo localFrameInfo = frameInfo;
                    FrameRateController localRate = rateController;
                    ExtractorWrapper extractorWrapper = extractor;
                    if (extractorWrapper != null && localFrameInfo != null && localRate != null && videoSource != null && !paused) {
                        int readB = extractorWrapper.readSampleData(inputBuffer, 0, localFrameInfo);
                        long currentPTS = localFrameInfo.presentationTime;
                        // A sample past rangeEnd is treated like a failed read: the extractor is
                        // not advanced and the stream ends.
                        boolean moveOn = readB > 0 && !isBeyondEnd(VideoPlayer.this, currentPTS);
                        if (moveOn) {
                            extractor.advance();
                        } else {
                            // The reused info is reset to an empty sample with flags value 4,
                            // returned in place of data.
                            localFrameInfo.presentationTime = 0;
                            localFrameInfo.length = 0;
                            localFrameInfo.offset = 0;
                            localFrameInfo.flags = 0;
                            localFrameInfo.flags = 4;
                        }
                        sync = localFrameInfo;
                    }
                } finally {
                    lock.unlock();
                }
                return sync;
            }

            @Override
            public void onFrameTime(long pts) {
                DataSource videoSource = source;
                if (videoSource != null) {
                    // Ends the stream as soon as a decoded frame's time passes rangeEnd, even if
                    // the extractor still has samples.
                    if (isBeyondEnd(VideoPlayer.this, pts)) {
                        onEndOfStream();
                    }
                }
            }

            @Override
            public void onEndOfStream() {
                lock.lock();
                try {
                    DataSource videoSource = source;
                    if (videoSource != null) {
                        // Example with frameOffset 2: the first end posts message 4 with 1 and
                        // restarts, the second posts 0 and restarts, and the third calls stop.
                        int localFrames = pendingFrames;
                        if (localFrames == 0) {
                            stop();
                        } else {
                            // restart from the range start while repeats remain (negative repeats forever)
                            if (localFrames > 0) {
                                pendingFrames = --localFrames;
                            }
                            // Message 4 reaches RenderListener.onBindSized on the callback looper,
                            // with the remaining count in arg1.
                            messages.postWithArgs(4,
                                    messagePool.obtainCopy(callback, videoSource), pendingFrames, 0);
                            // Seeking before flush and start makes decoding resume at the range
                            // start rather than where the extractor stopped.
                            seekTo(getStartPosition());
                            decoderEngine.decoder.flush();
                            decoderEngine.decoder.start();
                        }
                    }
                } finally {
                    lock.unlock();
                }
            }

            @Override
            public void onOutputBuffer(SampleBuffer outputBuffer) {

            }

            @Override
            public void onError(Exception exception) {
                // Any decoder error ends the session through stop, which posts message 5.
                MCLogger.e("MCVideoPlayer", "some exception happend:", exception);
                stop();
            }
        };
        frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                FrameRateController rate = rateController;
                DataSource videoSource = VideoPlayer.this.source;
                VideoConfig videoConfig = decoder;
                SurfaceTexture currentSurface = VideoPlayer.this.surfaceTexture;
                // A frame from a surface that is no longer current, or one arriving after stop, is
                // dropped.
                if (rate != null && videoSource != null && videoConfig != null && surfaceTexture == currentSurface) {
                    // On the callback looper the listener is called directly; from any other
                    // thread the same values are posted as message 6, with frameIndex in arg1.
                    if (Looper.myLooper() == callbackLooper) {
                        RenderListener listener = callback;
                        if (listener != null) {
                            listener.onFrame(videoSource, rate.presentationTime, rate.frameIndex, surfaceTexture, videoConfig);
                        }
                    } else {
                        messages.postWithArgs(6, messagePool.obtainCopy(callback,
                                videoSource, rate.presentationTime, surfaceTexture, videoConfig), rate.frameIndex, 0);
                    }
                }
            }
        };
    }

    @Override
    public void prepare(Looper callbackLooper, RenderListener callback) {
        lock.lock();
        try {
            // Only the first prepare after construction or release starts a thread. Later calls
            // re-post message 1 with the given listener and the existing proxy, without changing
            // the stored listener or looper.
            if (playerThread == null) {
                long id = sessionId = System.currentTimeMillis();
                // Resolved on the calling thread, because inside onLooperPrepared myLooper would
                // return the player thread's own looper.
                Looper resolvedCallbackLooper = resolveLooper(callbackLooper);
                playerThread = new HandlerThread("MCVideoPlayer") {
                    @Override
                    public void onLooperPrepared() {
                        lock.lock();
                        try {
                            if (sessionId == id) {
                                // play refuses to start until both loopers are set here.
                                decodeLooper = getLooper();
                                VideoPlayer.this.callbackLooper = resolvedCallbackLooper;
                                messages.releaseHandler(true);
                                // The handler delivers RenderListener calls on the callback looper
                                // and holds the player only weakly.
                                PlayerMessageHandler handler = new PlayerMessageHandler(VideoPlayer.this.callbackLooper, VideoPlayer.this);
                                messages.releaseHandler(true);
                                messages.handler = handler;
                                VideoPlayer.this.callback = callback;
                                listenerProxy = new WeakPlayerListener(VideoPlayer.this);
                                // Message 1 reaches onEvent, handing the listener a
                                // WeakPlayerListener through which it can control this player.
                                messages.post(1, messagePool.obtainCopy(callback, listenerProxy));
                            }
                        } finally {
                            lock.unlock();
                        }
                    }
                };
                playerThread.start();
            } else {
                messages.post(1, messagePool.obtainCopy(callback, listenerProxy));
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void play(DataSource videoSource, SurfaceTexture surfaceTexture) {
        // A null source stops current playback; stop posts message 5 only if something was
        // playing.
        if (videoSource == null) {
            MCLogger.e("MCVideoPlayer", "start failed, there is a null source");
            stop();
            return;
        }
        lock.lock();
        try {
            Looper local = decodeLooper;
            // This local is the callback looper and shadows the field; this.callback below is the
            // listener.
            Looper callback = callbackLooper;
            // release clears decodeLooper, so play after release fails here until prepare runs
            // again.
            if (local == null || callback == null) {
                MCLogger.e("MCVideoPlayer", "start play failed, player is not initial or is released.");
                messages.post(5, messagePool.obtainCopy(this.callback, videoSource));
                return;
            }
            // The same source on the same surface is a no-op, so repeated calls do not restart
            // playback.
            if (source == videoSource && surfaceTexture == this.surfaceTexture) {
                return;
            }
            // The current session is stopped first so the extractor and decoder can be
            // reinitialised.
            stop();
            extractor.initialize(new SourceHolder(new SourceHolder.Builder(videoSource)));
            MediaFormat mf = findVideoTrack(extractor);
            if (mf == null) {
                MCLogger.e("MCVideoPlayer", "can not find video track from media source.");
                extractor.state.release();
                messages.post(5, messagePool.obtainCopy(this.callback, videoSource));
                return;
            }
            VideoConfig videoConfig = new VideoConfig(mf);
            DecoderEngine engine = decoderEngine;
            SourceConfig.SurfaceSource surfaceSource = new SourceConfig.SurfaceSource(
                    videoConfig, surfaceTexture, syncListener);
            // The decoder gets the player thread's looper, the surface and syncListener; a nonzero
            // status is a failure.
            surfaceSource.ready = true;
            int status = engine.decoder.initialize(local, new SourceConfig(surfaceSource));
            if (status == 0) {
                source = videoSource;
                decoder = videoConfig;
                frameInfo = new SampleInfo();
                rateController = new FrameRateController(frameCheck, videoConfig);
                // The restart count is reset from frameOffset for each new session.
                pendingFrames = frameOffset;
                long start = getStartPosition();
                // Skipped when rangeStart is zero or negative; seekTo would clamp to the range
                // anyway.
                if (start > 0) {
                    seekTo(start);
                }
                if (surfaceTexture != null) {
                    this.surfaceTexture = surfaceTexture;
                    // Frame notifications arrive on the callback looper, so onFrameAvailable
                    // normally calls the listener directly.
                    surfaceTexture.setOnFrameAvailableListener(frameAvailableListener, new Handler(callback));
                }
                paused = false;
                // Message 3 reaches onRender with the restart count in arg1, and is posted before
                // the decoder starts.
                messages.postWithArgs(3, messagePool.obtainCopy(this.callback, videoSource, videoConfig), pendingFrames, 0);
                engine.decoder.start();
            } else {
                MCLogger.e("MCVideoPlayer", "start play failed, decoder initial failed with error code : " + status);
                // A failed decoder start releases the extractor and reports message 5, the same as
                // a missing track.
                extractor.state.release();
                messages.post(5, messagePool.obtainCopy(this.callback, videoSource));
            }
        } finally {
            lock.unlock();
        }

    }

    @Override
    public void pause() {
        lock.lock();
        try {
            // Pausing only blocks new input in onInputBuffer; frames already queued may still render.
            if (source != null && !this.paused) {
                this.paused = true;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void resume() {
        lock.lock();
        try {
            if (source != null && this.paused) {
                this.paused = false;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void stop() {
        lock.lock();
        try {
            DataSource videoSource = source;
            // Fields are cleared before the decoder stops, so callbacks racing on other threads
            // see null and return. With nothing playing, stop does nothing and posts nothing.
            if (videoSource != null) {
                SurfaceTexture localSurface = surfaceTexture;
                source = null;
                frameInfo = null;
                rateController = null;
                surfaceTexture = null;
                if (localSurface != null) {
                    localSurface.setOnFrameAvailableListener(null);
                }
                decoderEngine.decoder.stop();
                extractor.state.release();
                // Message 5 reaches onBind on the callback looper; play's failure paths post the
                // same message.
                messages.post(5, messagePool.obtainCopy(callback, videoSource));
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void release() {
        lock.lock();
        try {
            // Zeroing sessionId cancels a pending onLooperPrepared, and a null decodeLooper makes
            // play fail until the next prepare.
            sessionId = 0;
            decodeLooper = null;
            messages.releaseHandler(true);
            stop();
            WeakPlayerListener listener = this.listenerProxy;
            this.listenerProxy = null;
            if (listener != null) {
                // Clearing the proxy's weak reference stops a listener that still holds it from
                // controlling this player.
                listener.playerRef.clear();
            }
            callback = null;
            HandlerThread t = this.playerThread;
            // With playerThread null, a later prepare starts a fresh thread.
            playerThread = null;
            if (t != null) {
                try {
                    // quitSafely lets messages that are already due finish; any exception from it
                    // is ignored.
                    t.quitSafely();
                } catch (Exception e) {
                }
            }
            messagePool.queues.clear();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setFrameOffset(int offset) {
        // Not locked; calling it mid-session also resets the remaining restart count at once.
        frameOffset = offset;
        pendingFrames = offset;
    }

    @Override
    public void setTimeRange(long start, long end) {
        // Applies from the next sample read, frame time check or seek.
        rangeStart = start;
        rangeEnd = end;
    }

    public void seekTo(long time) {
        ExtractorWrapper em;
        lock.lock();
        try {
            DataSource videoSource = source;
            em = extractor;
            if (videoSource != null) {
                long end = rangeEnd;
                // Example: a range of 1,000,000 to 5,000,000 clamps 7,000,000 to 5,000,000 and 200
                // to 1,000,000. Because the start bound is applied last, it wins when rangeStart
                // exceeds rangeEnd.
                if (end > 0) {
                    time = Math.min(end, time);
                }
                time = Math.max(getStartPosition(), time);
                em.seekTo(time, 0);
                long expected = em.getSampleTime();
                // A negative sample time after the seek reopens the source with a fresh extractor.
                if (expected >= 0) {
                    // A seek to zero that lands after zero also reopens the source, but only when
                    // the format has no frame-rate key.
                    if (time == 0 && expected > 0) {
                        VideoConfig decoderConfig = decoder;
                        if (decoderConfig != null && !decoderConfig.getFormat().containsKey("frame-rate")) {
                            openSource(videoSource);
                        }
                    }
                } else {
                    openSource(videoSource);
                }
                // The rate controller is reset to the time the extractor actually reached, which
                // can differ from the requested time.
                expected = em.getSampleTime();
                FrameRateController rate = rateController;
                if (rate != null) {
                    rate.seek(expected);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Selects the first track whose MIME type starts with video and returns its format. When no
     * track matches, or there are none, it returns null and selects nothing.
     */
    public final MediaFormat findVideoTrack(ExtractorWrapper em) {
        int trackCount = em.getTrackCount();
        if (trackCount > 0) {
            for (int i = 0; i < trackCount; i++) {
                MediaFormat mf = em.getTrackFormat(i);
                String mime = mf.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("video")) {
                    continue;
                }
                em.selectTrack(i);
                MCLogger.d("MCVideoPlayer", "find video track from media source, mimeType = " + mime);
                return mf;
            }
        }
        return null;
    }

    /**
     * Uses a strict greater-than, so with rangeEnd 5,000,000 a pts of 5,000,000 still plays and
     * 5,000,001 does not.
     */
    public static boolean isBeyondEnd(VideoPlayer videoPlayer, long pts) {
        long end = videoPlayer.rangeEnd;
        return end > 0 && pts > end;
    }

    public final long getStartPosition() {
        return Math.max(rangeStart, 0);
    }

    /**
     * Falls back to the calling thread's looper, then to the main looper when that thread has
     * none.
     */
    public static Looper resolveLooper(Looper looper) {
        Looper result = looper;
        if (looper == null) {
            Looper current = Looper.myLooper();
            result = current;
            if (current == null) {
                result = Looper.getMainLooper();
            }
        }
        return result;
    }

    /**
     * Holds the player weakly so queued messages do not keep it alive; once it is collected,
     * messages are dropped without recycling.
     */
    public static final class PlayerMessageHandler extends Handler {
        public final WeakReference<VideoPlayer> player;

        public PlayerMessageHandler(Looper looper, VideoPlayer player) {

            super(resolveLooper(looper));
            this.player = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayer videoPlayer = this.player.get();
            if (videoPlayer == null) {
                return;
            }
            // Each Object[] payload is returned to messagePool after dispatch, even when its shape
            // does not match and no callback runs. arg1 carries the int argument for codes 3, 4
            // and 6.
            Object payload = msg.obj;
            switch (msg.what) {
                case 3:
                    if ((payload instanceof Object[])) {
                        Object[] array = (Object[]) payload;
                        if (array.length == 3 && (array[0] instanceof RenderListener) && (array[1] instanceof DataSource) && (array[2] instanceof VideoConfig)) {
                            ((RenderListener) array[0]).onRender((DataSource) array[1], (VideoConfig) array[2], msg.arg1);
                        }
                        videoPlayer.messagePool.recycle(array);
                    }
                    break;
                case 1:
                    if ((payload instanceof Object[])) {
                        Object[] array = (Object[]) payload;
                        if (array.length == 2 && (array[0] instanceof RenderListener) && (array[1] instanceof SurfaceCallback)) {
                            ((RenderListener) array[0]).onEvent((SurfaceCallback) array[1]);
                        }
                        videoPlayer.messagePool.recycle(array);
                    }
                    break;

                case 4:
                    if ((payload instanceof Object[])) {
                        Object[] array = (Object[]) payload;
                        if (array.length == 2 && (array[0] instanceof RenderListener) && (array[1] instanceof DataSource)) {
                            ((RenderListener) array[0]).onBindSized((DataSource) array[1], msg.arg1);
                        }
                        videoPlayer.messagePool.recycle(array);
                    }
                    break;
                case 6:
                    if ((payload instanceof Object[])) {
                        Object[] array = (Object[]) payload;
                        if (array.length == 5 && (array[0] instanceof RenderListener)
                                && (array[1] instanceof DataSource) && (array[2] instanceof Long)
                                && (array[3] == null || (array[3] instanceof SurfaceTexture))
                                && (array[4] instanceof VideoConfig)) {
                            long pts = (Long) array[2];
                            SurfaceTexture surface = (SurfaceTexture) array[3];
                            ((RenderListener) array[0]).onFrame((DataSource) array[1], pts, msg.arg1,
                                    surface, (VideoConfig) array[4]);
                        }
                        videoPlayer.messagePool.recycle(array);
                    }
                    break;
                case 5:
                    if ((payload instanceof Object[])) {
                        Object[] array = (Object[]) payload;
                        if (array.length == 2 && (array[0] instanceof RenderListener) && (array[1] instanceof DataSource)) {
                            ((RenderListener) array[0]).onBind((DataSource) array[1]);
                        }
                        videoPlayer.messagePool.recycle(array);
                    }
                    break;
                // Code 2 carries the listener itself rather than a pooled array, so nothing is
                // recycled.
                case 2:
                    if ((payload instanceof RenderListener)) {
                        ((RenderListener) payload).onDetach();
                    }
                    break;
            }
        }

    }

    /**
     * Discards the current extractor state and opens the source again, reselecting the first video
     * track. The decoder is not reconfigured and the returned format is unused.
     */
    public final void openSource(DataSource visitor) {
        lock.lock();
        try {
            extractor.state.release();
            extractor.initialize(new SourceHolder(new SourceHolder.Builder(visitor)));
            findVideoTrack(extractor);
        } finally {
            lock.unlock();
        }
    }
}
