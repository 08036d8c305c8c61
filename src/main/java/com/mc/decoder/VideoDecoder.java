/*
 * Decodes the first video track of a DataSource with a MediaCodec that renders each released
 * output buffer to a Surface. initialize opens an ExtractorWrapper, selects the track, searches
 * for a decoder that configures and starts, and returns its StreamInfo. After that,
 * decodeNextFrame, decodeFrameAt and flushTo share the extractor, codec, bufferInfo, sample,
 * inputEos and lastFrameTimeUs fields, and nothing here is synchronized. Times taken and returned
 * by the decode methods are presentation microseconds multiplied by 1000, and -1 means no frame.
 * On a decode exception the codec is reset and reconfigured from codecConfig, and release tears
 * everything down so initialize can run again.
 */
package com.mc.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.mc.buffer.SampleInfo;
import com.mc.codec.MediaCodecSelector;
import com.mc.datasource.DataSource;
import com.mc.extractor.ExtractorWrapper;
import com.mc.source2.SourceHolder;
import com.mc.stream.StreamInfo;
import com.mc.gl2.CodecNameUtil;
import com.mc.videokit.utils.MCLogger;

import java.nio.ByteBuffer;
import java.util.Locale;

public final class VideoDecoder implements Decoder {

    /**
     * How long to wait for an input buffer, in microseconds: 100000 is 100 ms per
     * dequeueInputBuffer call.
     */
    private final static long TIME_OUT_US = 100000L;

    private final static String TAG = "MCVideoDecoder";

    /**
     * Finds the candidate decoders for the mime type and gives the names of default decoders that
     * initialize must skip.
     */
    public final MediaCodecSelector reporter = new MediaCodecSelector();

    /**
     * Presentation time times 1000 of the last frame returned, or -1 after initialize, flushTo, a
     * restart or a decode that found no frame; -1 makes the next decode start from the extractor's
     * current or seeked position without advancing first.
     */
    public long lastFrameTimeUs;

    /**
     * Set only after a codec configures and starts; guards initialize against a second run, and
     * while false flushTo, decodeNextFrame and release do nothing.
     */
    public boolean initialized;

    public MediaCodec.BufferInfo bufferInfo;

    public ExtractorWrapper extractor;

    /**
     * Format and surface the codec was configured with, kept so a failed decode can reset and
     * reconfigure the same codec; null after release.
     */
    public CodecConfig codecConfig;

    /**
     * Reused holder that readSampleData fills with the offset, length, time and flags of the
     * current sample.
     */
    public SampleInfo sample;

    public int width;

    public int height;

    /**
     * Time between frames in the decode methods' scale (microseconds times 1000): at 30 fps,
     * 1000000 / 30 = 33333, then times 1000 gives 33333000; -1 when the format gives no frame
     * rate.
     */
    public long frameIntervalUs;

    public int frameRate;

    /**
     * Track duration from the format in microseconds, or -1 when the format has none.
     */
    public long durationUs;

    public MediaCodec codec;

    /**
     * True once the end-of-stream buffer has been queued; no further input is fed until flushTo or
     * release clears it.
     */
    public boolean inputEos;

    /**
     * Returns StreamInfo for the first video track, or null when already initialized, when the
     * source is unavailable, when there is no track or no video track, when no decoder starts, or
     * when another exception occurs; on each failure after the extractor is created, it is
     * released again.
     */
    public StreamInfo initialize(DataSource source, Surface surface, boolean anti) {
        StreamInfo result = null;
        MCLogger.d(TAG, "be called init.");
        // A second call returns null rather than the earlier StreamInfo and leaves the running
        // codec untouched.
        if (initialized) {
            return null;
        }
        try {
            if (source != null && source.isAvailable()) {
                MCLogger.d(TAG, "process init.");
                extractor = new ExtractorWrapper();
                extractor.initialize(new SourceHolder(new SourceHolder.Builder(source)));
                sample = new SampleInfo();
                int trackCount = extractor.getTrackCount();
                if (trackCount > 0) {
                    for (int ext = 0; ext < trackCount; ext++) {
                        MediaFormat format = extractor.getTrackFormat(ext);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        // Only the first track whose mime begins with "video" is used; the method
                        // returns from inside this branch, so later tracks are never examined.
                        if (mime != null && mime.startsWith("video")) {
                            extractor.selectTrack(ext);
                            width = format.getInteger(MediaFormat.KEY_WIDTH);
                            height = format.getInteger(MediaFormat.KEY_HEIGHT);
                            durationUs = -1;
                            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                                durationUs = format.getLong(MediaFormat.KEY_DURATION);
                            }
                            frameRate = -1;
                            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                            }
                            if (frameRate > 0) {
                                frameIntervalUs = (1000000L / (long) frameRate) * 1000;
                            } else {
                                frameIntervalUs = -1;
                            }
                            MediaCodecInfo codecInfo = null;
                            // When this returns null or an empty array the loop is skipped, so not
                            // even the createDecoderByType default is tried and initialization
                            // fails.
                            MediaCodecInfo[] mediaCodecInfo = reporter.findDecoders(mime, anti, true);
                            if (mediaCodecInfo != null && mediaCodecInfo.length > 0) {
                                // index -1 tries the decoder chosen by createDecoderByType, then each supported decoder in turn
                                int i = -1;
                                // Runs while a candidate remains: i == -1 means the default
                                // decoder, and after that codecInfo holds mediaCodecInfo[i]; the
                                // loop ends on success through return, or once the list is used up
                                // and codecInfo becomes null.
                                while ((i == -1 || codecInfo != null) && !initialized) {
                                    try {
                                        if (i == -1) {
                                            MediaCodec supportCodec = MediaCodec.createDecoderByType(mime);
                                            this.codec = supportCodec;
                                            if (supportCodec != null) {
                                                // These names are compared case-insensitively with
                                                // the default codec's name, and a match clears the
                                                // codec field so the default decoder is not used.
                                                String[] audoDecoder = reporter.getAvcDecoderNames(true);
                                                // drop the default decoder when it is on the excluded list
                                                for (String name : audoDecoder) {
                                                    if (name != null && name.equalsIgnoreCase(CodecNameUtil.getCodecName(supportCodec))) {
                                                        this.codec = null;
                                                        break;
                                                    }
                                                }
                                            }

                                        }
                                        // At i == -1 codecInfo is still null, so a rejected
                                        // default decoder falls through to the step that moves to
                                        // mediaCodecInfo[0].
                                        if (codec == null) {
                                            if (codecInfo != null) {
                                                this.codec = MediaCodec.createByCodecName(codecInfo.getName());
                                            }
                                        }
                                        if (codec != null) {
                                            bufferInfo = new MediaCodec.BufferInfo();
                                            // Saved before configure so a later reset can replay
                                            // the same format and surface.
                                            codecConfig = new CodecConfig(surface, format);
                                            // Passing the surface makes releaseOutputBuffer(index,
                                            // true) in the decode methods render frames to it; a
                                            // configure or start that throws
                                            // IllegalArgumentException or IllegalStateException,
                                            // which includes CodecException, lands in the catch
                                            // below.
                                            codec.configure(format, surface, null, 0);
                                            codec.start();
                                            lastFrameTimeUs = -1;

                                            StreamInfo.StreamParams params = new StreamInfo.StreamParams();
                                            params.width = width;
                                            params.height = height;
                                            params.frameRate = frameRate;
                                            params.name = mime;
                                            params.durationUs = durationUs;
                                            result = new StreamInfo(params);

                                            inputEos = false;
                                            initialized = true;
                                            MCLogger.d(TAG, "initialize succeed with MediaCodec[%1$s].",
                                                    CodecNameUtil.getCodecName(codec));
                                            return result;
                                        }
                                        if (i != -1) {
                                            continue;
                                        }
                                        MCLogger.e(
                                                TAG,
                                                "initialize failed with createDecoderByType, try supportDecoders.");
                                        // Reached only when the default decoder was rejected or
                                        // missing: i moves from -1 to 0, so the next pass tries
                                        // the first listed decoder.
                                        i++;

                                        if (i < mediaCodecInfo.length) {
                                            if (codecInfo != null) {
                                                MCLogger.e(
                                                        TAG,
                                                        "initialize failed with MediaCodecInfo[%1$s], try next.",
                                                        codecInfo.getName());
                                            }
                                            codecInfo = mediaCodecInfo[i];
                                        } else {
                                            if (codecInfo != null) {
                                                MCLogger.e(
                                                        TAG,
                                                        "initialize failed with MediaCodecInfo[%1$s], try next.",
                                                        codecInfo.getName());
                                            }
                                            codecInfo = null;
                                            MCLogger.e(
                                                    TAG,
                                                    "initialize failed with all MediaCodecInfo, and there is no any more.");
                                        }
                                        // Skips the release block, since no codec is held at this
                                        // point.
                                        continue;
                                    } catch (IllegalArgumentException | IllegalStateException e) {
                                        // release the failed codec below and move on to the next decoder
                                    }
                                    // The failed codec is taken out of the field before it is
                                    // released, so the next attempt starts with no codec.
                                    MediaCodec codec = this.codec;
                                    this.codec = null;
                                    if (codec != null) {
                                        MCLogger.e(
                                                TAG,
                                                "initialize failed with MediaCodec[%1$s], release it.",
                                                CodecNameUtil.getCodecName(codec));
                                        try {
                                            codec.release();
                                        } catch (Exception e) {
                                            MCLogger.e(TAG, String.format(Locale.ENGLISH, "initialize failed with MediaCodec[%1$s], and release error:", CodecNameUtil.getCodecName(codec)), e);
                                        }
                                    }
                                    // Move to the next candidate; past the last one codecInfo
                                    // becomes null and the while condition stops the loop.
                                    // Example: with two candidates, failures at -1, 0 and 1 end
                                    // with i == 2.
                                    i++;
                                    if (i < mediaCodecInfo.length) {
                                        if (codecInfo != null) {
                                            MCLogger.e(
                                                    TAG,
                                                    "initialize failed with MediaCodecInfo[%1$s], try next.",
                                                    codecInfo.getName());
                                        }
                                        codecInfo = mediaCodecInfo[i];
                                    } else {
                                        if (codecInfo != null) {
                                            MCLogger.e(
                                                    TAG,
                                                    "initialize failed with MediaCodecInfo[%1$s], try next.",
                                                    codecInfo.getName());
                                        }
                                        MCLogger.e(
                                                TAG,
                                                "initialize failed with all MediaCodecInfo, and there is no any more.");
                                        codecInfo = null;
                                    }

                                }

                            }
                            // release() does nothing unless initialized is set, so after a failed
                            // search the extractor created above is released directly.
                            if (!initialized) {
                                releaseExtractor();

                                MCLogger.e(TAG, "init error : can not find support codec.");
                            }
                            return result;
                        }

                    }
                    // No track had a video mime type.
                    releaseExtractor();
                    return null;
                } else {
                    releaseExtractor();

                    MCLogger.e(TAG, "init error : can not parse file.");
                }
            } else {
                MCLogger.e(TAG, "init error : file not exists.");
            }
        } catch (Exception e) {
            // Exceptions other than the two caught inside the loop, such as an IOException from
            // creating a codec or a missing width or height key, end the whole search here.
            MCLogger.e(TAG, "init error:", e);
            releaseExtractor();
            return result;
        }
        return result;
    }

    /**
     * Converts extractor sample flags to the flags passed to queueInputBuffer; bits not tested
     * below are dropped, and 0 maps straight to 0.
     */
    public final int mapBufferFlags(int flags) {
        if (flags != 0) {
            // the sample flag bits are handed to the codec unchanged
            int outputFlags = 0;
            // The sync and partial-frame flags are translated to the matching codec constants.
            if ((flags & MediaExtractor.SAMPLE_FLAG_SYNC) == MediaExtractor.SAMPLE_FLAG_SYNC) {
                outputFlags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
            if ((flags & MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME) == MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME) {
                outputFlags |= MediaCodec.BUFFER_FLAG_PARTIAL_FRAME;
            }
            if ((flags & MediaExtractor.SAMPLE_FLAG_ENCRYPTED) == MediaExtractor.SAMPLE_FLAG_ENCRYPTED) {
                outputFlags |= MediaExtractor.SAMPLE_FLAG_ENCRYPTED;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                if ((flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) == MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) {
                    outputFlags |= MediaCodec.BUFFER_FLAG_PARTIAL_FRAME;
                }
            }
            return outputFlags;
        }
        return 0;
    }

    /**
     * Seeks the extractor with SEEK_TO_PREVIOUS_SYNC and empties the codec, then marks the state
     * as freshly seeked so the next decode reads the sample at the new position first; an
     * exception is logged and leaves lastFrameTimeUs and inputEos unchanged.
     */
    public void flushTo(long timeUs) {
        if (!initialized) {
            return;
        }
        try {
            // timeUs is in the times-1000 scale, so dividing by 1000 gives the microsecond
            // position; for example 2000000000 seeks to 2000000.
            extractor.seekTo(timeUs / 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flush();
            lastFrameTimeUs = -1;
            inputEos = false;
        } catch (Exception e) {
            MCLogger.e(TAG, "reset error:", e);
            return;
        }

    }

    /**
     * Decodes forward until a frame with a presentation time at or past timeUs, in the times-1000
     * scale, is rendered, and returns that frame's scaled time; each frame on the way is rendered
     * too. If the stream ends first it returns the last time reached, or -1; on an exception it
     * restarts the codec and returns whatever was reached.
     */
    public long decodeFrameAt(long timeUs) {
        long result = -1;
        try {
            long seekTimeUs = timeUs / 1000L;

            // After initialize or a reset only a seek is needed; a backward target, or one more
            // than 1000000000 (one second of presentation time) past the last frame, flushes so
            // decoding restarts from a sync sample. Example: with the last frame at 5000000000, a
            // target of 7000000000 flushes, while 5500000000 decodes on without seeking.
            if (lastFrameTimeUs < 0) {
                extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            } else if (timeUs < lastFrameTimeUs || timeUs - lastFrameTimeUs > 1000000000L) {
                flushTo(timeUs);
            }
            // When input has already ended the loop is skipped, and -1 is returned and stored.
            if (!inputEos) {
                do {
                    // Output is polled without waiting; input is fed only when no output is ready,
                    // one sample per pass.
                    int index = codec.dequeueOutputBuffer(bufferInfo, 0L);
                    if (index >= 0) {
                        // Each dequeued frame is rendered to the surface, including frames before
                        // the target and partial ones.
                        codec.releaseOutputBuffer(index, true);
                        boolean needFrameRestart = false;
                        // Partial-frame buffers neither end the search nor update result.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) != 0) {
                            needFrameRestart = true;
                        }
                        if (!needFrameRestart) {
                            // End of stream leaves result at the last full frame time, or -1.
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                                break;
                            } else {
                                result = bufferInfo.presentationTimeUs * 1000;
                                if (result >= timeUs) {
                                    break;
                                }
                            }
                        }
                    } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (!inputEos) {
                            index = codec.dequeueInputBuffer(TIME_OUT_US);
                            if (index >= 0) {
                                ByteBuffer buffer = codec.getInputBuffer(index);
                                if (buffer != null) {
                                    extractor.readSampleData(buffer, 0, sample);
                                    codec.queueInputBuffer(
                                            index,
                                            sample.offset,
                                            Math.max(0, sample.length),
                                            sample.presentationTime,
                                            mapBufferFlags(sample.flags));
                                }
                            } else {
                                // With no input buffer free within TIME_OUT_US the pass starts
                                // over and polls output again.
                                MCLogger.e(TAG, "could not dequeue inputBuf.");
                                continue;
                            }
                            // When the extractor has no next sample an end-of-stream buffer is
                            // queued; input then stops, but the loop keeps draining output until
                            // the end-of-stream flag appears.
                            if (!extractor.advance()) {
                                index = codec.dequeueInputBuffer(TIME_OUT_US);
                                if (index >= 0) {
                                    ByteBuffer buffer = codec.getInputBuffer(index);
                                    if (buffer != null) {
                                        inputEos = true;
                                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    }
                                }
                            }
                        }

                    }
                } while (true);
            }
            // The base for the backward or jump check on the next call.
            lastFrameTimeUs = result;

        } catch (Exception e) {
            final String codecName = CodecNameUtil.getCodecName(codec);
            MCLogger.d(TAG, "record decoder [" + codecName + "] has an exception.");
            // Marks this decoder name as having failed, through the selector's static record.
            MediaCodecSelector.recordFailure(codecName);
            MCLogger.e(TAG, "decode timestamp error, try restart codec:", e);
            // The restart keeps the same codec: reset, then configure and start with the saved
            // format and surface; lastFrameTimeUs of -1 makes the next call seek again, and a
            // CodecException here is only logged.
            final CodecConfig config = codecConfig;
            if (config != null) {
                lastFrameTimeUs = -1;
                try {
                    codec.reset();
                    codec.configure(config.format, config.surface, null, 0);
                    codec.start();
                } catch (MediaCodec.CodecException ex) {
                    MCLogger.e(TAG, "decode next frame error, restart codec failed :", ex);
                }

            }
        }

        return result;
    }

    /**
     * Renders the next complete frame and returns its scaled presentation time; returns -1 when
     * not initialized or at end of stream, and after an exception returns whatever time this call
     * had reached.
     */
    public long decodeNextFrame() {
        long result = -1;
        if (!initialized) {
            MCLogger.e(TAG, "decoder can not decode because is not initialed.");
            return result;
        }

        try {
            // changedCodec records that this call has queued a sample, samplePending that the last
            // read found no input buffer, and mustReadSample whether this pass feeds a sample
            // rather than end of stream.
            boolean changedCodec = false;
            boolean mustReadSample = true;
            boolean samplePending = false;
            do {
                // The first read after a seek or reset uses the current sample without advancing;
                // after that, each pass advances first unless the current sample is still waiting
                // for an input buffer. A false from advance means the extractor is out of samples.
                if (samplePending || (lastFrameTimeUs < 0 && !changedCodec) || extractor.advance()) {
                    mustReadSample = true;
                } else {
                    mustReadSample = false;
                }
                // The extractor is out of samples: end of stream is queued once, and after that
                // passes only poll output.
                if (!mustReadSample && !inputEos) {
                    int index = codec.dequeueInputBuffer(TIME_OUT_US);
                    if (index >= 0) {

                        ByteBuffer buffer = codec.getInputBuffer(index);
                        if (buffer != null) {
                            inputEos = true;
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }
                }
                if (mustReadSample) {
                    int index = codec.dequeueInputBuffer(TIME_OUT_US);
                    // Example: a timeout here sets samplePending, so the next pass skips advance
                    // and reads the same sample again.
                    samplePending = index < 0;
                    if (index >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        if (buffer != null) {
                            extractor.readSampleData(buffer, 0, sample);
                            codec.queueInputBuffer(
                                    index,
                                    sample.offset,
                                    Math.max(0, sample.length),
                                    sample.presentationTime,
                                    mapBufferFlags(sample.flags));
                            // Once one sample has been queued, later passes of this call advance
                            // the extractor whenever the previous sample was queued.
                            changedCodec = true;
                        }
                    }
                }
                // Non-blocking poll; negative codes other than a frame just start another pass.
                final int index = codec.dequeueOutputBuffer(bufferInfo, 0L);
                if (index >= 0) {
                    // A full frame with data ends the call; a partial-frame buffer is rendered and
                    // decoding goes on, with result already holding its time.
                    if (bufferInfo.size > 0) {
                        result = bufferInfo.presentationTimeUs * 1000;
                        codec.releaseOutputBuffer(index, true);
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) != 0) {
                            MCLogger.d(TAG, "reached partial frame buffer, go on.");
                        } else {
                            break;
                        }
                    } else {
                        // An empty end-of-stream buffer returns -1 even if an earlier pass of this
                        // call set result from a partial frame.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                            result = -1;
                            break;
                        }
                    }

                }
            } while (true);

            // At end of stream this stores -1, so a following call treats the position as freshly
            // seeked and reads without advancing first.
            lastFrameTimeUs = result;

        } catch (Exception e) {
            final String codecName = CodecNameUtil.getCodecName(codec);
            MCLogger.d(TAG, "record decoder [" + codecName + "] has an exception.");
            MediaCodecSelector.recordFailure(codecName);
            MCLogger.e(TAG, "decode next frame error, try restart codec:", e);
            final CodecConfig config = codecConfig;
            if (config != null) {
                // Seeks back to the sync sample before the last frame time this call reached, so
                // decoding after the restart resumes near it; when no frame was reached the
                // extractor stays where it is.
                if (result != -1) {
                    extractor.seekTo(result / 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }

                lastFrameTimeUs = -1;
                try {
                    codec.reset();
                    codec.configure(config.format, config.surface, null, 0);
                    codec.start();
                } catch (MediaCodec.CodecException ex) {
                    MCLogger.e(TAG, "decode next frame error, restart codec failed :", ex);
                }

            }
        }
        return result;
    }

    /**
     * Stops and releases the codec, then releases the extractor and clears the per-session state
     * so initialize can succeed again; a stop failure is logged and release still runs, and
     * nothing happens when not initialized.
     */
    public void release() {
        MCLogger.d(TAG, "be called release.");
        if (initialized) {
            try {
                MCLogger.d(TAG, "process release.");
                MediaCodec codec = this.codec;
                codecConfig = null;
                this.codec = null;
                if (codec != null) {
                    try {
                        codec.stop();
                    } catch (Exception e) {
                        MCLogger.e(TAG, "release error:", e);
                    }
                    codec.release();
                }
                bufferInfo = null;
                final ExtractorWrapper extractor = this.extractor;
                this.extractor = null;
                if (extractor != null) {
                    // The extractor is released through its state field, as releaseExtractor does.
                    extractor.state.release();
                }
                inputEos = false;
                sample = null;
                lastFrameTimeUs = -1;
                initialized = false;

            } catch (Exception e) {
                MCLogger.e(TAG, "release error:", e);
                return;
            }

        }
    }

    /**
     * Releases and forgets the extractor on failed initialization paths, logging any error instead
     * of throwing; does nothing when extractor is already null.
     */
    private void releaseExtractor() {
        final ExtractorWrapper extractor = this.extractor;
        this.extractor = null;
        if (extractor != null) {
            try {
                extractor.state.release();
            } catch (Exception e) {
                MCLogger.e(TAG, "release error:", e);
            }
        }
    }

    /**
     * Holds the format and surface passed to configure, which the decode methods replay after a
     * codec reset.
     */
    public static final class CodecConfig {

        public final MediaFormat format;

        public final Surface surface;

        public CodecConfig(Surface surface, MediaFormat streamFormat) {
            super();
            this.surface = surface;
            this.format = streamFormat;
        }
    }
}
