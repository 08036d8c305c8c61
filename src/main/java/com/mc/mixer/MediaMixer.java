package com.mc.mixer;

import android.media.MediaFormat;

import com.mc.buffer.SampleInfo;
import com.mc.extractor.ExtractorWrapper;
import com.mc.marker.MarkerTag;
import com.mc.metadata.TrackInfo;
import com.mc.mixer2.Mixer;
import com.mc.mixer2.MixerTag;
import com.mc.muxer.Muxer;
import com.mc.source2.SourceHolder;
import com.mc.source3.SourceSpec;
import com.mc.videokit.utils.MCLogger;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Puts the video track of one file and the audio track of another into one MP4 without
 * re-encoding. The track info names the audio file (name), the video file (path), the output
 * (hash) and the duration in nanoseconds (sizeBytes); audio past that duration is dropped. Its
 * marker hears the progress and stops the mix by returning false.
 */
public final class MediaMixer {

    public final MixerTag mixer = new Mixer();

    /**
     * Returns 0 when both inputs are open and the output is ready, another value otherwise.
     */
    public int init(TrackInfo info) {
        Mixer m = (Mixer) mixer;
        m.lock.lock();
        try {
            if (m.processor != null) {
                return 1;
            }
            m.processor = info;
            m.audioIndex = m.videoIndex = -1;
            m.videoTrack = new ExtractorWrapper();
            if (m.videoTrack.initialize(new SourceHolder(new SourceHolder.Builder(new File(info.path)))) != 0) {
                return fail(m, 2);
            }
            m.audioTrack = new ExtractorWrapper();
            if (m.audioTrack.initialize(new SourceHolder(new SourceHolder.Builder(new File(info.name)))) != 0) {
                return fail(m, 2);
            }
            m.videoIndex = findTrack(m.videoTrack, "video/");
            m.audioIndex = findTrack(m.audioTrack, "audio/");
            if (m.videoIndex < 0 || m.audioIndex < 0) {
                return fail(m, 3);
            }
            m.videoTrack.selectTrack(m.videoIndex);
            m.audioTrack.selectTrack(m.audioIndex);
            Muxer muxer = new Muxer();
            if (muxer.initialize(new SourceSpec(new SourceSpec.SourceBuilder(0, new File(info.hash)))) != 0) {
                muxer.release();
                return fail(m, 4);
            }
            m.muxer = muxer;
            m.decoder = new SampleInfo();
            return 0;
        } catch (Exception e) {
            MCLogger.e("MCMediaMixer", "init failed:", e);
            return fail(m, 5);
        } finally {
            m.lock.unlock();
        }
    }

    private static int fail(Mixer m, int code) {
        m.release();
        return code;
    }

    static int findTrack(ExtractorWrapper extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format == null ? null : format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies all video samples, then the audio samples up to the duration. Returns whether it ran
     * to the end.
     */
    public boolean mix() {
        Mixer m = (Mixer) mixer;
        m.lock.lock();
        try {
            TrackInfo info = m.processor;
            if (info == null || m.muxer == null) {
                return false;
            }
            int videoOut = m.muxer.addTrack(m.videoTrack.getTrackFormat(m.videoIndex));
            int audioOut = m.muxer.addTrack(m.audioTrack.getTrackFormat(m.audioIndex));
            m.muxer.start();
            m.muxerStarted = true;
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            long durationUs = info.sizeBytes / 1000L;
            MarkerTag marker = info.extras;
            if (!copy(m, m.videoTrack, videoOut, buffer, Long.MAX_VALUE, marker, durationUs, 0f, 0.5f)) {
                return false;
            }
            return copy(m, m.audioTrack, audioOut, buffer, durationUs, marker, durationUs, 0.5f, 0.5f);
        } catch (Exception e) {
            MCLogger.e("MCMediaMixer", "mix failed:", e);
            return false;
        } finally {
            m.lock.unlock();
        }
    }

    private static boolean copy(Mixer m, ExtractorWrapper extractor, int track, ByteBuffer buffer, long endUs,
                                MarkerTag marker, long durationUs, float progressBase, float progressShare) {
        SampleInfo sample = m.decoder;
        while (true) {
            buffer.clear();
            int length = extractor.readSampleData(buffer, 0, sample);
            if (length < 0 || sample.presentationTime > endUs) {
                return true;
            }
            m.muxer.writeSampleData(track, buffer, 0, length, sample.flags, sample.presentationTime);
            if (marker != null && durationUs > 0) {
                float done = Math.min(1f, sample.presentationTime / (float) durationUs);
                if (!marker.onProgress(progressBase + done * progressShare)) {
                    return false;
                }
            }
            if (!extractor.advance()) {
                return true;
            }
        }
    }
}
