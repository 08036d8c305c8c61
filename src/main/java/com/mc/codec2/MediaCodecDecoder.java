/*
 * Wraps an Android MediaCodec video decoder that runs in asynchronous callback mode and reports
 * its results to a CodecCallback listener. initialize picks and configures a codec through
 * createCodec, choosing surface output (mode 1) when the config carries a SurfaceTexture and
 * buffer output (mode 2) otherwise; start must follow before the codec runs. Input reaches the
 * codec either as bytes queued by inputBytes or, when that queue is empty, by asking the listener
 * to fill the slot. Output is rendered to the surface or copied into pooled samples that the
 * listener returns through recycle. Every state change takes the same lock, while the callbacks
 * read codec, listener, surface and started without it.
 */
package com.mc.codec2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.mc.buffer.SampleBuffer;
import com.mc.buffer.SampleInfo;
import com.mc.codec.CodecCallback;
import com.mc.codec.MediaCodecSelector;
import com.mc.source.SourceConfig;
import com.mc.gl2.CodecNameUtil;
import com.mc.videokit.kit.log.VideoKitLogger;
import com.mc.videokit.kit.log.VideoKitLoggerListener;
import com.mc.videokit.utils.MCLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * @Description: 基于Android自带CodecApi的解码器
 *
 */
public final class MediaCodecDecoder extends BaseCodec {

    /**
     * Volatile so callbacks on the looper thread see release set it to null.
     * onInputBufferAvailable and onOutputBufferAvailable compare their MediaCodec to this field
     * and ignore events from any other instance.
     */
    public volatile MediaCodec codec;
    /**
     * Non-null only in surface mode; the output callback renders when it is set and copies to
     * buffers when it is not.
     */
    public Surface surface;
    /**
     * Receives decoder events. Each callback reads it once into a local, so a concurrent release
     * that clears it cannot turn a later use within the same callback into a null call.
     */
    public CodecCallback listener;
    /**
     * Checked once without the lock and again under it, so calls on an uninitialized or released
     * decoder return without blocking.
     */
    public boolean initialized;
    /**
     * Set by start and cleared by stop and release; it gates inputBytes and whether surface output
     * is actually displayed.
     */
    public boolean started;
    public int mode = 0;// 0: not initialized, 1: output to surface, 2: output to buffers.
    /**
     * Serializes initialize, release, start, flush, stop and inputBytes against each other; the
     * codec callbacks do not take it.
     */
    public final ReentrantLock lock = new ReentrantLock();

    /**
     * 使用ROM自带的编解码器
     */
    @Override
    public int initialize(Looper callbackLooper, SourceConfig initParams) {
        // Returns 1 when already initialized and 0 on success. It returns 2 when no codec was
        // created, including a missing texture or unsupported mime type, and 3 when creation
        // throws, such as an IOException from createCodec.
        MCLogger.d("MCCodec", "be called init.");
        int code = 1;
        if (!initialized) {
            lock.lock();
            try {
                // Second check under the lock, so two threads that both passed the first check
                // cannot both create a codec.
                if (!initialized) {
                    MediaCodec codec = null;
                    try {
                        SourceConfig.TextureHolder initial = initParams.texture;
                        if (initial != null) {
                            String mimeType = initial.frameBuffer.mimeType;
                            // Only mime types starting with "video" are accepted; other or null
                            // types log an error and leave codec null, giving return code 2.
                            if (mimeType != null && mimeType.startsWith("video")) {
                                CodecSurfacePair codecSurfacePair = createCodec(mimeType, initParams.texture, callbackLooper, callback);
                                codec = codecSurfacePair.codec;
                                // mode records the output path chosen here; inputBytes later
                                // accepts data only in mode 2.
                                if (codec != null) {
                                    if (codecSurfacePair.surface != null) {
                                        surface = codecSurfacePair.surface;
                                        mode = 1;
                                    } else {
                                        mode = 2;
                                    }
                                }
                            } else {
                                MCLogger.e("MCCodec", "initial failed, mimeType[" + mimeType + "] with VideoDecoderBuilder is not supported.");
                            }
                        } else {
                            MCLogger.e("MCCodec", "initial failed, initial params has noy any decode params, make sure you would use a decoder.");
                        }

                        // State is set only once a codec exists, so a failed attempt leaves the
                        // instance uninitialized and initialize can be called again.
                        if (codec != null) {
                            this.codec = codec;
                            listener = initParams.target;
                            started = false;
                            initialized = true;
                            code = 0;
                        } else {
                            MCLogger.e("MCCodec", "initial failed, can not create android MediaCodec.");
                            code = 2;
                        }
                    } catch (Exception e) {
                        MCLogger.e("MCCodec", "initial failed.", e);
                        code = 3;
                    }
                } else {
                    MCLogger.e("MCCodec", "this instance is already initialed, call release first.");
                }
            } finally {
                lock.unlock();
            }
        } else {
            MCLogger.e("MCCodec", "this instance is already initialed, call release first.");
        }
        return code;
    }

    /**
     * Searches for a decoder that can actually run the format: first the platform default for the
     * mime type, then each selector entry in order. Each candidate is configured without a surface
     * and started as a trial, then flushed and reset to the uninitialized state. It is then given
     * the callback and configured again with the output surface, so it comes back configured but
     * not started. The pair holds a null codec when every candidate fails or when a step after the
     * trial start fails.
     */
    public final CodecSurfacePair createCodec(String mime, SourceConfig.TextureHolder initial, Looper callbackLooper, MediaCodec.Callback callback) throws IOException {
        MediaCodecSelector selector = new MediaCodecSelector();
        MediaCodec codec = null;
        Surface surface = null;
        MediaCodecInfo[] codecInfo = selector.findDecoders(mime, initial.mirrored, false);
        if (codecInfo != null && codecInfo.length > 0) {
            MediaFormat decodeFormats = initial.frameBuffer.toMediaFormat();
            // 当createDecoderByType时查询不到该配置的codec，
            // 则用MediaCodecInfo再次匹配，直到符合条件的codecInfo匹配完成

            int index = -1;
            boolean created = false;
            // At index -1 the loop tries createDecoderByType; a rejected or failed default moves
            // index to 0 and mediaCodecInfo to codecInfo[0]. Each later failure advances index,
            // and once index passes the last entry, mediaCodecInfo becomes null and the loop ends.
            // created also ends it, both on success and after a failure past the trial start.
            for (MediaCodecInfo mediaCodecInfo = null; (index == -1 || mediaCodecInfo != null) && !created; ) {
                try {
                    if (index == -1) {
                        codec = MediaCodec.createDecoderByType(mime);
                        if (codec != null) {
                            // The default decoder is set aside when its name matches any name from
                            // the selector's list, so the loop falls through to the listed
                            // candidates.
                            String[] avcDecoderNames = selector.getAvcDecoderNames(false);
                            for (String name : avcDecoderNames) {
                                if (name != null && name.equalsIgnoreCase(CodecNameUtil.getCodecName(codec))) {
                                    codec = null;
                                    break;
                                }
                            }
                        }
                    }
                    // Listed candidates are created by their exact codec name.
                    if (codec == null && mediaCodecInfo != null) {
                        codec = MediaCodec.createByCodecName(mediaCodecInfo.getName());
                    }
                    if (codec == null) {
                        if (index == -1) {
                            MCLogger.e("MCCodec", "initialize failed with createDecoderByType, try supportDecoders.");
                            index++;
                            if (index < codecInfo.length) {
                                if (mediaCodecInfo != null) {
                                    MCLogger.e("MCCodec", "initialize failed with MediaCodecInfo[%1$s], try next.", mediaCodecInfo.getName());
                                }
                                mediaCodecInfo = codecInfo[index];
                                continue;
                            }
                            if (mediaCodecInfo != null) {
                                MCLogger.e("MCCodec", "initialize failed with MediaCodecInfo[%1$s], try next.", mediaCodecInfo.getName());
                            }
                            MCLogger.e("MCCodec", "initialize failed with all MediaCodecInfo, and there is no any more.");
                            mediaCodecInfo = null;
                        }
                        continue;
                    }
                    // Trial configure and start without a surface: a codec that rejects the format
                    // fails here and is released below before the next candidate is tried.
                    codec.configure(decodeFormats, null, null, 0);
                    codec.start();
                    try {
                        codec.flush();
                        // reset returns the codec to the uninitialized state, which is needed
                        // because MediaCodec accepts setCallback for asynchronous mode only before
                        // configure.
                        codec.reset();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // From API 23 the callbacks are delivered on the given looper through
                            // a Handler; earlier versions use the overload without one.
                            codec.setCallback(callback, new Handler(callbackLooper));
                        } else {
                            codec.setCallback(callback);
                        }

                        if (initial.surfaceTexture != null) {
                            surface = new Surface(initial.surfaceTexture);
                        }
                        // The final configure attaches the output surface, or null for buffer
                        // output; the codec is left configured and is started later by start.
                        codec.configure(decodeFormats, surface, null, 0);
                        created = true;
                        continue;
                    } catch (MediaCodec.CodecException e) {
                        // a failure after the trial start ends the search, the codec is released below
                        created = true;
                    }
                } catch (MediaCodec.CodecException e) {
                    // release the failed codec below and try the next one
                }

                // Reached only on failure: the codec is released, errors from release are only
                // logged, and codec is set to null before the next attempt.
                if (codec != null) {
                    MCLogger.e("MCCodec", "initialize failed with MediaCodec[%1$s], release it.", CodecNameUtil.getCodecName(codec));
                    try {
                        codec.release();
                    } catch (Exception e) {
                        MCLogger.e("MCCodec", String.format(Locale.ENGLISH, "initialize failed with MediaCodec[%1$s], and release error:", CodecNameUtil.getCodecName(codec)), e);
                    }
                }

                index++;
                if (index < codecInfo.length) {
                    if (mediaCodecInfo != null) {
                        MCLogger.e("MCCodec", "initialize failed with MediaCodecInfo[%1$s], try next.", mediaCodecInfo.getName());
                    }
                    mediaCodecInfo = codecInfo[index];
                } else {
                    if (mediaCodecInfo != null) {
                        MCLogger.e("MCCodec", "initialize failed with MediaCodecInfo[%1$s], try next.", mediaCodecInfo.getName());
                    }
                    MCLogger.e("MCCodec", "initialize failed with all MediaCodecInfo, and there is no any more.");
                    mediaCodecInfo = null;
                }
                codec = null;
            }
        }

        return new CodecSurfacePair(codec, surface);
    }

    /**
     * Each callback forwards codec events to the current listener and catches and logs its own
     * exceptions.
     */
    public final MediaCodec.Callback callback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec mediaCodec, int inputBufferId) {
            try {
                if (mediaCodec == codec) {
                    CodecCallback cb = listener;
                    if (cb != null) {
                        // Bytes queued by inputBytes take priority; the listener is asked to fill
                        // the slot only when the queue is empty.
                        SampleBuffer sample = inputQueue.poll();
                        ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferId);
                        inputBuffer.clear();
                        if (sample != null) {
                            // Copies the sample buffer from its position to its limit; the sample
                            // is then cleared and returned to inputPool for wrapInputBytes to
                            // reuse.
                            inputBuffer.put(sample.buffer);
                            SampleInfo info = sample.info;
                            mediaCodec.queueInputBuffer(inputBufferId, info.offset, info.length, info.presentationTime, toCodecFlags(info.flags));
                            sample.buffer.clear();
                            inputPool.offer(sample);
                            return;
                        } else {
                            // The listener writes into the codec buffer directly and returns the
                            // SampleInfo describing it, or null when it has nothing to send.
                            SampleInfo info = cb.onInputBuffer(inputBuffer);
                            if (info != null) {
                                mediaCodec.queueInputBuffer(inputBufferId, info.offset, info.length, info.presentationTime, toCodecFlags(info.flags));
                                return;
                            }
                        }
                    }
                    // With no listener or no data, an empty buffer is queued so the slot goes back
                    // to the codec instead of being held.
                    mediaCodec.queueInputBuffer(inputBufferId, 0, 0, 0, 0);
                }
            } catch (Exception e) {
                MCLogger.e("MCCodec", "some error happened while process input buffer : ", e);
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec mediaCodec, int outputBufferId, MediaCodec.BufferInfo bufferInfo) {
            try {
                if (mediaCodec == codec) {
                    // The end-of-stream buffer only triggers onEndOfStream; no frame callbacks are
                    // sent for it.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        CodecCallback cb = listener;
                        if (cb != null) {
                            cb.onEndOfStream();
                        }
                    } else {
                        boolean shouldRender;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // On API 26 and later, a partial frame suppresses the frame-time and
                            // rendered callbacks while its buffer is still released; earlier
                            // versions treat every buffer as whole.
                            shouldRender = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) == 0;
                        } else {
                            shouldRender = true;
                        }

                        CodecCallback cb = listener;
                        if (shouldRender && cb != null) {
                            cb.onFrameTime(bufferInfo.presentationTimeUs);
                        }

                        if (surface != null) {
                            // Displays on the surface only while started. After stop, output that
                            // still arrives is released without display, yet onFrameRendered still
                            // fires for whole frames.
                            mediaCodec.releaseOutputBuffer(outputBufferId, started);
                            if (cb != null && shouldRender) {
                                cb.onFrameRendered(bufferInfo.presentationTimeUs);
                            }
                        } else {
                            if (cb != null) {
                                ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(outputBufferId);
                                // The listener receives a pooled copy and keeps it until it passes
                                // the copy back through recycle.
                                cb.onOutputBuffer(copyOutputFrame(outputBuffer, bufferInfo));
                            }

                            // Released without rendering because buffer mode has no surface; the
                            // data lives on in the copy passed to the listener above.
                            mediaCodec.releaseOutputBuffer(outputBufferId, false);

                            if (cb != null && shouldRender) {
                                cb.onFrameRendered(bufferInfo.presentationTimeUs);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                MCLogger.e("MCCodec", "some error happened while process output buffer : ", e);
            }
        }

        // onError and onOutputFormatChanged skip the current-codec check and forward to whatever
        // listener is set.
        @Override
        public void onError(MediaCodec mediaCodec, MediaCodec.CodecException exception) {
            CodecCallback cb = listener;
            if (cb != null) {
                cb.onError(exception);
            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
            CodecCallback cb = listener;
            if (cb != null) {
                cb.onFormatChanged(mediaFormat);
            }
        }
    };

    /**
     * Returns an output sample from onOutputBufferAvailable to outputPool after clearing it; null
     * is ignored.
     */
    @Override
    public void recycle(SampleBuffer sample) {
        if (sample != null) {
            sample.buffer.clear();
            outputPool.offer(sample);
        }
    }


    @Override
    public void release() {
        MCLogger.d("MCCodec", "be called release.");
        if (initialized) {
            lock.lock();
            try {
                if (initialized) {
                    boolean oldStart = started;
                    started = false;
                    listener = null;

                    // The field is cleared before teardown so callbacks still in flight no longer
                    // match it and return at once.
                    MediaCodec oldCodec = codec;
                    codec = null;
                    try {
                        if (oldCodec != null) {
                            // Above API 25 the codec is reset only if it was started and is then
                            // released; on API 25 and below it is only reset.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                                if (oldStart) {
                                    oldCodec.reset();
                                }
                                oldCodec.release();
                            } else {
                                oldCodec.reset();
                            }
                        }
                    } catch (Exception e) {
                        // Teardown errors go to the logger listener, and release still goes on to
                        // free the surface and buffers.
                        VideoKitLoggerListener loggerListener = VideoKitLogger.instance().listener;
                        if (loggerListener != null) {
                            loggerListener.onCatchException(e);
                        }
                    }

                    Surface oldSurface = surface;
                    surface = null;
                    if (oldSurface != null) {
                        oldSurface.release();
                    }
                    mode = 0;
                    // Pools and pending input are dropped, so samples queued before release never
                    // reach a later codec.
                    clearBuffers();
                    initialized = false;

                    MCLogger.d("MCCodec", "process release finished.");
                } else {
                    MCLogger.e("MCCodec", "this instance is not initialed, are you sure should release?");
                }
            } finally {
                lock.unlock();
            }
        } else {
            MCLogger.e("MCCodec", "this instance is not initialed, are you sure should release?");
        }
    }

    @Override
    public void start() {
        if (initialized) {
            lock.lock();
            try {
                if (initialized) {
                    // Also resumes the codec after stop or flush, since an asynchronous MediaCodec
                    // needs start again after flush before it delivers input buffers.
                    codec.start();
                    started = true;
                }
            } catch (Exception e) {
                VideoKitLoggerListener loggerListener = VideoKitLogger.instance().listener;
                if (loggerListener != null) {
                    loggerListener.onCatchException(e);
                }
                // A failed start is reported to the listener as end of stream.
                CodecCallback cb = listener;
                if (cb != null) {
                    cb.onEndOfStream();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void flush() {
        // Does nothing unless started, and started stays true afterwards.
        if (initialized && started) {
            lock.lock();
            try {
                if (initialized && started) {
                    codec.flush();
                    started = true;
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void stop() {
        if (initialized) {
            lock.lock();
            try {
                if (initialized) {
                    // Flushes the codec instead of calling MediaCodec.stop, and clears started so
                    // inputBytes drops data and surface output is no longer displayed; start
                    // resumes it.
                    if (mode != 0) {
                        if (started) {
                            started = false;
                            codec.flush();
                        }
                    } else {
                        throw new IllegalStateException("this mode can not input data!");
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void inputBytes(byte[] data, int offset, int length, long presentationTimeUs) {
        if (initialized) {
            lock.lock();
            try {
                if (initialized) {
                    // Only buffer mode (2) accepts bytes, while modes 0 and 1 throw. Before start,
                    // or after stop, the bytes are silently dropped.
                    if (mode == 0 || mode == 1) {
                        throw new IllegalStateException("this mode can not input data!");
                    } else {
                        if (started) {
                            // The bytes are copied, so the caller may reuse data once this
                            // returns; the copy is sent on a later input-buffer callback.
                            queueInput(wrapInputBytes(data, offset, length, presentationTimeUs));// copy byte array
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public Surface createInputSurface() {
        // Always throws, because a decoder has no input surface.
        throw new IllegalStateException("decoder can not create input Surface!");
    }

    /**
     * Result of createCodec: codec is null when no decoder could be set up, and surface is null
     * when the texture holder had no SurfaceTexture.
     */
    public static final class CodecSurfacePair {
        public final MediaCodec codec;
        public final Surface surface;

        public CodecSurfacePair(MediaCodec codec, Surface surface) {
            this.codec = codec;
            this.surface = surface;
        }
    }

}
