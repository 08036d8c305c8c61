package com.mc.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import com.mc.encoder3.EncoderTag;
import com.mc.encoder3.VideoEncoder;
import com.mc.encoder4.EncoderConfig;
import com.mc.muxer.Muxer;
import com.mc.source3.SourceSpec;
import com.mc.videokit.utils.MCLogger;

import java.nio.ByteBuffer;

/**
 * Sets up a surface-fed video encoder writing to an MP4 file, and drains its output into the
 * muxer. After each written sample the config's callback hears the sample time (microseconds) on
 * the config's looper.
 */
public final class EncoderHolder {

    public final EncoderTag encoder = new VideoEncoder();

    /**
     * Returns the encoder's input surface, or null when the codec or the output file cannot be set
     * up.
     */
    public Surface prepare(EncoderConfig config) {
        VideoEncoder video = (VideoEncoder) encoder;
        video.lock.lock();
        try {
            if (video.config != null) {
                MCLogger.e("MCVideoEncoder", "initial failed because current is initialed.");
                return null;
            }
            video.config = config;
            try {
                MediaFormat format = MediaFormat.createVideoFormat(config.mimeType, config.width, config.height);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.iFrameInterval);
                MediaCodec codec = MediaCodec.createEncoderByType(config.mimeType);
                video.codec = codec;
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                video.inputSurface = codec.createInputSurface();
                codec.start();
                Muxer muxer = new Muxer();
                if (muxer.initialize(new SourceSpec(new SourceSpec.SourceBuilder(0, config.outputFile))) != 0) {
                    throw new IllegalStateException("can not create output file.");
                }
                video.muxer = muxer;
                video.bufferInfo = new MediaCodec.BufferInfo();
                video.muxerStarted = false;
                video.outputIndex = -1;
                video.presentationTimeUs = 0;
                video.lastTimeUs = -1;
                if (config.callback != null) {
                    Looper looper = config.looper != null ? config.looper : Looper.getMainLooper();
                    video.bufferPool.releaseHandler(true);
                    video.bufferPool.handler = new VideoEncoder.EncoderHandler(looper, video.messages);
                }
                return video.inputSurface;
            } catch (Exception e) {
                MCLogger.e("MCVideoEncoder", "initial failed:", e);
            }
        } finally {
            video.lock.unlock();
        }
        video.release();
        return null;
    }

    /**
     * Writes everything the codec has produced; with endOfStream it first ends the input and
     * waits for the last sample.
     */
    public void drain(boolean endOfStream) {
        VideoEncoder video = (VideoEncoder) encoder;
        video.lock.lock();
        try {
            MediaCodec codec = video.codec;
            if (video.config == null || codec == null) {
                return;
            }
            if (endOfStream) {
                codec.signalEndOfInputStream();
            }
            MediaCodec.BufferInfo info = video.bufferInfo;
            while (true) {
                int index = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!endOfStream) {
                        break;
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (!video.muxerStarted) {
                        video.outputIndex = video.muxer.addTrack(codec.getOutputFormat());
                        video.muxer.start();
                        video.muxerStarted = true;
                    }
                } else if (index >= 0) {
                    ByteBuffer data = codec.getOutputBuffer(index);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        info.size = 0;
                    }
                    if (info.size > 0 && video.muxerStarted && data != null) {
                        data.position(info.offset);
                        data.limit(info.offset + info.size);
                        video.muxer.writeSampleData(video.outputIndex, data, info.offset, info.size, info.flags, info.presentationTimeUs);
                        video.lastTimeUs = info.presentationTimeUs;
                        video.presentationTimeUs = info.presentationTimeUs;
                        if (video.config.callback != null) {
                            video.bufferPool.post(1, video.messages.obtainCopy(video.config.callback, info.presentationTimeUs));
                        }
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            MCLogger.e("MCVideoEncoder", "drain error:", e);
        } finally {
            video.lock.unlock();
        }
    }

    public void setDraining(boolean endOfStream) {
        drain(endOfStream);
    }
}
