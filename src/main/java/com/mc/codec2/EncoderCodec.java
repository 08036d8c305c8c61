/*
 * Wraps an Android MediaCodec as an encoder. Its input comes either from a Surface (video) or from
 * queued byte samples (video without a surface, or PCM audio), and its output is copied out to a
 * CodecCallback. initialize picks candidate encoders for the source's MIME type, tries each until
 * one configures, and records an input mode. Calls must then follow the order start, inputBytes or
 * the input Surface, stop, release. The asynchronous MediaCodec.Callback feeds queued samples or
 * listener-filled buffers into the codec and passes output copies, frame times, format changes,
 * errors and end of stream to the listener. Lifecycle changes share one ReentrantLock over the
 * initialized, running, codec and inputMode fields.
 */
package com.mc.codec2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.mc.buffer.SampleBuffer;
import com.mc.buffer.SampleInfo;
import com.mc.codec.CodecCallback;
import com.mc.codec.CodecPriorityComparator;
import com.mc.codec.CodecProfileSelector;
import com.mc.codec.MediaCodecSelector;
import com.mc.source.SourceConfig;
import com.mc.videokit.utils.MCLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.locks.ReentrantLock;

public final class EncoderCodec extends BaseCodec {
    private static final String TAG = "MCCodec";

    /**
     * Guards every lifecycle change and inputBytes. Public methods first read initialized without
     * it as a fast path, then read it again after locking, because release may run on another
     * thread in between.
     */
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Set from the source config's target in initialize and cleared early in release. Each
     * callback reads it once into a local, so a concurrent release cannot null it halfway through
     * a callback.
     */
    public CodecCallback listener;

    /**
     * True only between a successful initialize and release.
     */
    public boolean initialized;
    /**
     * True after start and false after initialize, stop or release; inputBytes drops samples while
     * it is false.
     */
    public boolean running;

    public MediaCodec codec;
    public Surface inputSurface;
    /**
     * 0 none, 1 input from the codec's Surface, 2 video from byte buffers, 3 PCM audio. stop
     * throws IllegalStateException in mode 0, inputBytes in modes 0 and 1, and createInputSurface
     * in any mode but 1.
     */
    public int inputMode = 0/*NONE*/;

    @Override
    public void start() {
        if (this.initialized) {
            this.lock.lock();
            try {
                if (this.initialized) {
                    // initialize leaves the codec configured but not started, so encoding begins
                    // here and running lets inputBytes accept samples from now on.
                    this.codec.start();
                    this.running = true;
                }
            } finally {
                this.lock.unlock();
            }
        }
    }

    @Override
    public void flush() {
        if (this.initialized && this.running) {
            this.lock.lock();
            try {
                if (this.initialized && this.running) {
                    // Only the codec's own buffers are discarded; samples held in this class's
                    // queues and pools are not touched.
                    this.codec.flush();
                    this.running = true;
                }
            } finally {
                this.lock.unlock();
            }
        }
    }

    @Override
    public void stop() {
        if (this.initialized) {
            this.lock.lock();
            try {
                if (this.initialized) {
                    if (this.inputMode == 0/*NONE*/) {
                        throw new IllegalStateException("this mode can not input data!");
                    }
                    if (this.inputMode == 1/*FROM_SURFACE*/) {
                        // Surface input has no buffer to queue, so end of stream goes through the
                        // codec. running goes false first so later inputBytes calls are dropped.
                        this.running = false;
                        this.codec.signalEndOfInputStream();
                    } else {
                        // Byte input ends with an empty sample flagged END_OF_STREAM, sent through
                        // the same queueInput path as data samples.
                        this.running = false;
                        SampleBuffer buf = this.inputPool.poll();
                        if (buf == null) {
                            // An empty pool falls back to a new zero-capacity buffer, which is
                            // enough because the end-of-stream sample carries no bytes.
                            buf = new SampleBuffer(0);
                        }
                        buf.buffer.clear();
                        SampleInfo inf = buf.info;
                        inf.offset = 0;
                        inf.length = 0;
                        inf.presentationTime = 0;
                        // These flags go through toCodecFlags when onInputBufferAvailable hands
                        // this sample to the codec.
                        inf.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;

                        this.queueInput(buf);
                    }
                }
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * Builds the encoder from the source config: a frame source needs a video MIME type, otherwise
     * a buffer source needs an audio one. Returns 0 on success, 1 if already initialized, 2 when
     * no codec was created (unsupported MIME types included), and 3 when creation throws. On
     * success the codec is configured with the callback installed but not started.
     */
    @Override
    public int initialize(@NonNull Looper codecLooper, @NonNull SourceConfig encoderInfo) {
        MCLogger.d(TAG, "be called init.");
        if (this.initialized) {
            MCLogger.e(TAG, "this instance is already initialed, call release first.");
            return 1/*ALREADY_INITIALED*/;
        }
        this.lock.lock();
        try {
            if (this.initialized) {
                MCLogger.e(TAG, "this instance is already initialed, call release first.");
                return 1/*ALREADY_INITIALED*/;
            }
            try {
                MediaCodec codec = null;
                // Frame sources are checked first, so a config carrying both a frame and a buffer
                // source is treated as video.
                if (encoderInfo.frame != null) {
                    String mime = encoderInfo.frame.frameBuffer.mimeType;
                    if (mime != null && mime.startsWith("video")) {
                        CodecSurfacePair p = this.createVideoCodec(mime, encoderInfo.frame, codecLooper, this.codecCallback);
                        codec = p.codec;
                        if (codec != null) {
                            // A surface from createVideoCodec means frames arrive through it; with
                            // no surface, video falls back to byte input.
                            if (p.surface != null) {
                                this.inputSurface = p.surface;
                                this.inputMode = 1/*FROM_SURFACE*/;
                            } else this.inputMode = 2/*FROM_BUFFER*/;
                        }
                    } else {
                        MCLogger.e(TAG, "initial failed, mimeType[" + mime + "] with VideoEncoderBuilder is not supported.");
                    }
                } else if (encoderInfo.buffer != null) {
                    String mime = encoderInfo.buffer.frameProvider.mimeType;
                    if (mime != null && mime.startsWith("audio")) {
                        codec = this.createAudioCodec(mime, encoderInfo.buffer, codecLooper, this.codecCallback);
                        if (codec != null)
                            this.inputMode = 3/*FROM_PCM*/;
                    } else {
                        MCLogger.e(TAG, "initial failed, mimeType[" + mime + "] with AudioEncoderBuilder is not supported.");
                    }
                } else {
                    MCLogger.e(TAG, "initial failed, initial params has noy any encode params, make sure you would use a encoder.");
                }

                if (codec != null) {
                    this.codec = codec;
                    // Callbacks cannot fire before start, so setting the listener here under the
                    // lock is enough for them to see it.
                    this.listener = encoderInfo.target;
                    this.initialized = true;
                    this.running = false;
                    return 0/*NO_ERROR*/;
                } else {
                    MCLogger.e(TAG, "initial failed, can not create android MediaCodec.");
                    return 2/*FAILED*/;
                }
            } catch (Exception e) {
                MCLogger.e(TAG, "initial failed.", e);
                return 3/*INITIAL_FAILED*/;
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Wraps a sample into a buffer and queues it for a later onInputBufferAvailable. Samples
     * arriving while not running are silently dropped, and surface or uninitialized modes reject
     * byte input.
     */
    @Override
    public void inputBytes(byte[] bytes, int start, int length, long presentationTimeUs) {
        if (this.initialized) {
            this.lock.lock();
            try {
                if (this.initialized) {
                    if (this.inputMode == 0/*NONE*/ || this.inputMode == 1/*FROM_SURFACE*/) {
                        throw new IllegalStateException("this mode can not input data!");
                    }
                    if (this.running) {
                        SampleBuffer buf = this.wrapInputBytes(bytes, start, length, presentationTimeUs);
                        this.queueInput(buf);
                    }
                }
            } finally {
                this.lock.unlock();
            }
        }
    }


    /**
     * Returns the surface made during initialize rather than creating one, so repeated calls give
     * the same object. Returns null when not initialized.
     */
    @Override
    public Surface createInputSurface() {
        if (this.initialized) {
            Surface surface = null;
            this.lock.lock();
            try {
                if (this.initialized) {
                    if (this.inputMode != 1/*FROM_SURFACE*/) {
                        throw new IllegalStateException("this mode can not create input Surface!");
                    }
                    surface = this.inputSurface;
                }
            } finally {
                this.lock.unlock();
            }
            return surface;
        }
        return null;
    }


    /**
     * Takes back an output SampleBuffer given to the listener through onOutputBuffer, clearing it
     * before it re-enters outputPool; null is ignored.
     */
    @Override
    public void recycle(SampleBuffer buf) {
        if (buf != null) {
            buf.buffer.clear();
            this.outputPool.offer(buf);
        }
    }

    /**
     * Tears down in an order that keeps late callbacks harmless. running and listener go first, so
     * callbacks still arriving only hand buffers back to the codec. Then the surface and codec are
     * released, and initialized is cleared last. Other methods that pass their unlocked check wait
     * on the lock, then see false.
     */
    @Override
    public void release() {
        MCLogger.d(TAG, "be called release.");
        if (!this.initialized) {
            MCLogger.e(TAG, "this instance is not initialed, are you sure should release?");
            return;
        }
        this.lock.lock();
        try {
            if (this.initialized) {
                this.running = false;
                this.listener = null;

                Surface inputSurface = this.inputSurface;
                this.inputSurface = null;
                if (inputSurface != null) {
                    inputSurface.release();
                }

                MediaCodec codec = this.codec;
                this.codec = null;
                if (codec != null) {
                    codec.stop();
                    codec.release();
                }

                this.inputMode = 0/*NONE*/;
                this.clearBuffers();
                this.initialized = false;
            } else {
                MCLogger.e(TAG, "this instance is not initialed, are you sure should release?");
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Result of createVideoCodec: both fields are null when no candidate worked; otherwise it
     * holds the codec and the input surface created from it.
     */
    public static final class CodecSurfacePair {
        public final MediaCodec codec;
        public final Surface surface;

        public CodecSurfacePair(MediaCodec codec, Surface surface) {
            this.codec = codec;
            this.surface = surface;
        }
    }

    /**
     * Only audio/mp4a-latm gets candidates; any other MIME type returns null. A candidate is each
     * encoder and profile-level pair the selector accepts for the source's channel count and
     * sample rate. Candidates are sorted by CodecPriorityComparator, then grouped by name, and the
     * first that configures wins.
     */
    @SuppressWarnings("all")
    public final MediaCodec createAudioCodec(String mime, SourceConfig.SingleSource source, Looper codecLooper, MediaCodec.Callback codecCallback) throws IOException {
        CodecProfileSelector.CodecInfoProfile[] profiles = null;
        CodecProfileSelector selector = new CodecProfileSelector();
        if ("audio/mp4a-latm".equals(mime)) {
            int channelCount = source.frameProvider.channelCount;
            int sampleRate = source.frameProvider.sampleRate;
            int[] aacProfiles = selector.getDefaultProfiles();

            // every encoder that supports the mime type
            ArrayList<MediaCodecInfo> encoders = new ArrayList<>();
            // The inner break stops at the first matching type, so each encoder is added at most
            // once.
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    for (String type : info.getSupportedTypes()) {
                        if (type.equals(mime)) {
                            encoders.add(info);
                            break;
                        }
                    }
                }
            }

            if (encoders.size() > 0) {
                ArrayList<CodecProfileSelector.CodecInfoProfile> candidates = new ArrayList<>();
                for (MediaCodecInfo info : encoders) {
                    // Each returned profile level becomes its own candidate, so one encoder can
                    // appear several times with different levels.
                    CodecProfileSelector.ProfileLevelHolder[] matches =
                            selector.findProfileLevels(info, mime, channelCount, sampleRate, aacProfiles);
                    if (matches != null && matches.length > 0) {
                        for (CodecProfileSelector.ProfileLevelHolder match : matches) {
                            candidates.add(new CodecProfileSelector.CodecInfoProfile(info, match.level, match.index));
                        }
                    }
                }
                if (candidates.size() > 0) {
                    // A single candidate needs no ordering or grouping.
                    if (candidates.size() > 1) {
                        Collections.sort(candidates, new CodecPriorityComparator(selector));

                        // Group by codec name: preferred names first, then codecs matching no name,
                        // then the two lower priority name lists. Codecs without a name are dropped.
                        String[] preferred = selector.extraEncoders;
                        String[] lowPriority = selector.googleNames;
                        String[] lowestPriority = selector.blockedEncoders;
                        // One slot per name plus one empty slot at index preferred.length for
                        // codecs matching no name. With 2 preferred, 1 low and 1 lowest name,
                        // slotCount is 5 and names is [p0, p1, null, l0, x0].
                        int slotCount = preferred.length + 1 + lowPriority.length + lowestPriority.length;
                        String[] names = new String[slotCount];
                        System.arraycopy(preferred, 0, names, 0, preferred.length);
                        int lowPriorityStart = preferred.length + 1;
                        System.arraycopy(lowPriority, 0, names, lowPriorityStart, lowPriority.length);
                        System.arraycopy(lowestPriority, 0, names, lowPriorityStart + lowPriority.length, lowestPriority.length);

                        ArrayList<CodecProfileSelector.CodecInfoProfile>[] groups = new ArrayList[slotCount];
                        for (CodecProfileSelector.CodecInfoProfile candidate : candidates) {
                            String name = candidate.codecInfo.getName();
                            if (name != null) {
                                String lowerName = name.toLowerCase();
                                int slot = preferred.length;
                                // Each name is tested as a substring of the lower-cased codec
                                // name, and the first matching slot wins, so text in the preferred
                                // list beats the same text in a later list; the null slot is
                                // skipped.
                                for (int n = 0; n < slotCount; n++) {
                                    if (names[n] != null && lowerName.contains(names[n])) {
                                        slot = n;
                                        break;
                                    }
                                }
                                if (groups[slot] == null) {
                                    groups[slot] = new ArrayList<>();
                                }
                                groups[slot].add(candidate);
                            }
                        }

                        // Groups are appended in slot order, and each keeps the comparator order
                        // because candidates were sorted before being distributed.
                        candidates.clear();
                        for (ArrayList<CodecProfileSelector.CodecInfoProfile> group : groups) {
                            if (group != null) {
                                candidates.addAll(group);
                            }
                        }
                    }
                    profiles = new CodecProfileSelector.CodecInfoProfile[candidates.size()];
                    candidates.toArray(profiles);
                }
            }
        }
        MediaCodec codec = null;
        if (profiles != null && profiles.length > 0) {
            boolean found = false;
            int index = 0;
            // The first candidate is tried first; profile becomes null only after every candidate
            // has failed.
            CodecProfileSelector.CodecInfoProfile profile = profiles[index];
            // One format is built once and updated in place with each candidate's profile and
            // level.
            MediaFormat format = source.frameProvider.toMediaFormat();
            while (profile != null && !found) {
                if (profile.profileLevel != null) {
                    format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile.profileLevel.profile);
                    format.setInteger(MediaFormat.KEY_LEVEL, profile.profileLevel.level);
                }
                try {
                    // configure and start test whether this encoder accepts the format. flush and
                    // reset then return it to the uninitialized state, because setCallback for
                    // asynchronous mode is accepted only before configure. The codec is then
                    // configured again for real use.
                    codec = MediaCodec.createByCodecName(profile.codecInfo.getName());
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    codec.start();
                    // found is set before the remaining steps, and the catch clears it again if
                    // any of them throws.
                    found = true;
                    codec.flush();
                    codec.reset();
                    // The Handler overload exists only from API 23; older versions install the
                    // callback without a looper.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        codec.setCallback(codecCallback);
                    } else {
                        Handler handler = new Handler(codecLooper);
                        codec.setCallback(codecCallback, handler);
                    }
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    // MediaCodec.CodecException is an IllegalStateException, so configure errors
                    // from the codec also move on to the next candidate. An IOException from
                    // createByCodecName leaves the method instead.
                    index++;
                    if (index < profiles.length) {
                        MCLogger.e(TAG, "initialize failed with MediaCodecInfo[" + profile.codecInfo.getName() + "], try next.");
                        profile = profiles[index];
                    } else {
                        MCLogger.e(TAG, "initialize failed with MediaCodecInfo[" + profile.codecInfo.getName() + "], and there is no any more.");
                        profile = null;
                    }
                    // The failed instance is released and the reference cleared.
                    if (codec != null) {
                        codec.release();
                    }
                    codec = null;
                    found = false;
                }
            }
        }

        // Null when no candidate worked; otherwise configured with the callback installed, not
        // started.
        return codec;
    }

    /**
     * Only video/avc and video/hevc yield candidates from MediaCodecSelector; other types return a
     * pair of nulls. Candidates are tried in the selector's order with the same probe, reset and
     * reconfigure sequence as the audio path. An input surface is then created after the final
     * configure.
     */
    @SuppressWarnings("all")
    public final CodecSurfacePair createVideoCodec(String mime, SourceConfig.FrameInfo video, Looper codecLooper, MediaCodec.Callback codecCallback) throws IOException {
        MediaCodecSelector.MatchedCodec[] matchedCodec = null;
        MediaCodecSelector selector = new MediaCodecSelector();
        if ("video/avc".equals(mime)) {
            int[] profiles = selector.getProfileValues(true);
            // AVC color formats depend on video.flipped, which also goes to findEncoders; HEVC
            // uses a fixed one-entry list.
            int[] colorFormats = selector.getColorFormats(video.flipped);
            matchedCodec = selector.findEncoders(video.flipped, mime, colorFormats, profiles);
        } else if ("video/hevc".equals(mime)) {
            int[] profiles = selector.getProfileValues(true);
            int[] colorFormats = {1};
            matchedCodec = selector.findEncoders(video.flipped, mime, colorFormats, profiles);
        }
        Surface surface = null;
        MediaCodec codec = null;
        if (matchedCodec != null) {
            boolean found = false;
            int index = 0;
            MediaCodecSelector.MatchedCodec c = matchedCodec[index];
            MediaFormat format = video.frameBuffer.toMediaFormat();
            while (c != null && !found) {
                // The color format is always set from the candidate; profile and level only when
                // the candidate has them.
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, c.colorFormat);
                if (c.profileLevel != null) {
                    format.setInteger(MediaFormat.KEY_PROFILE, c.profileLevel.profile);
                    format.setInteger(MediaFormat.KEY_LEVEL, c.profileLevel.level);
                }
                try {
                    codec = MediaCodec.createByCodecName(c.codecInfo.getName());
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    codec.start();
                    found = true;
                    codec.flush();
                    codec.reset();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        codec.setCallback(codecCallback);
                    } else {
                        Handler handler = new Handler(codecLooper);
                        codec.setCallback(codecCallback, handler);
                    }
                    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    // MediaCodec allows createInputSurface only after configure and before start,
                    // so it follows the final configure.
                    surface = codec.createInputSurface();
                    found = true;
                } catch (IllegalArgumentException | IllegalStateException e) {
                    index++;
                    if (index < matchedCodec.length) {
                        MCLogger.e(TAG, "initialize failed with MediaCodecInfo[" + c.codecInfo.getName() + "], try next.");
                        c = matchedCodec[index];
                    } else {
                        MCLogger.e(TAG, "initialize failed with MediaCodecInfo[" + c.codecInfo.getName() + "], and there is no any more.");
                        c = null;
                    }
                    if (codec != null) {
                        codec.release();
                    }
                    codec = null;
                    // The surface is cleared too, so a failed attempt does not pair a surface with
                    // a null codec.
                    surface = null;
                    found = false;
                }
            }

        }

        return new CodecSurfacePair(codec, surface);
    }

    /**
     * Not run under the lock; from API 23 it runs on codecLooper. Once release has cleared the
     * listener, each handler only returns buffers to the codec.
     */
    public final MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
        // Feeds byte-input modes only. A queued sample is copied in first; otherwise the listener
        // may fill the codec buffer directly. With surface input, no listener or nothing to send,
        // the index is queued back empty.
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            CodecCallback listener = EncoderCodec.this.listener;
            if (listener != null && EncoderCodec.this.inputSurface == null) {
                SampleBuffer buf = inputQueue.poll();
                ByteBuffer inputBuffer = codec.getInputBuffer(index);
                // clear resets the position, so put writes from the start of the codec buffer.
                inputBuffer.clear();

                if (buf != null) {
                    // put copies the sample from its position to its limit; the offset and length
                    // queued next come from the SampleInfo, not from the count of bytes copied.
                    inputBuffer.put(buf.buffer);
                    SampleInfo inf = buf.info;
                    codec.queueInputBuffer(index, inf.offset, inf.length, inf.presentationTime,
                            EncoderCodec.this.toCodecFlags(inf.flags));
                    // hand the buffer back to the input pool
                    buf.buffer.clear();
                    EncoderCodec.this.inputPool.offer(buf);
                    return;
                } else {
                    // The listener writes straight into the codec buffer and returns a SampleInfo
                    // for it, or null to send nothing this time.
                    SampleInfo sampleInfo = listener.onInputBuffer(inputBuffer);
                    if (sampleInfo != null) {
                        codec.queueInputBuffer(index, sampleInfo.offset, sampleInfo.length,
                                sampleInfo.presentationTime, toCodecFlags(sampleInfo.flags));
                        return;
                    }
                }
            }
            // Queuing zero bytes at time 0 with no flags hands the index back to the codec; an
            // index that is never queued is not offered again.
            codec.queueInputBuffer(index, 0, 0, 0, 0);
        }

        // End of stream is reported on its own, without the buffer contents. Other buffers report
        // their time only when not partial, then pass on a copy of the data, because the codec
        // reuses its buffer once released. The index is released in every case, even with no
        // listener.
        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            CodecCallback listener = EncoderCodec.this.listener;
            if (listener != null) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    listener.onEndOfStream();
                } else {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) == 0) {
                        listener.onFrameTime(info.presentationTimeUs);
                    }

                    ByteBuffer outputBuffer = codec.getOutputBuffer(index);

                    listener.onOutputBuffer(EncoderCodec.this.copyOutputFrame(outputBuffer, info));
                }
            }
            codec.releaseOutputBuffer(index, false);

        }

        // Errors are only forwarded; the codec is not stopped or released here.
        @Override
        public void onError(@NonNull MediaCodec codec,
                            @NonNull MediaCodec.CodecException e) {
            CodecCallback listener = EncoderCodec.this.listener;
            if (listener != null) {
                listener.onError(e);
            }
        }

        // The new output format is passed to the listener unchanged.
        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            CodecCallback listener = EncoderCodec.this.listener;
            if (listener != null) {
                listener.onFormatChanged(format);
            }
        }
    };
}
