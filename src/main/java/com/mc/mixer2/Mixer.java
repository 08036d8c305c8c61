/*
 * Holds the state for muxing an audio and a video track, and releases it under a lock. release
 * acts only while processor is set: it resets both track indexes to -1, releases each track's
 * state, stops the muxer if it was started, then releases it and clears the decoder and track.
 */
package com.mc.mixer2;

import com.mc.buffer.SampleInfo;
import com.mc.extractor.ExtractorWrapper;
import com.mc.metadata.TrackInfo;
import com.mc.muxer.Muxer;
import com.mc.videokit.utils.MCLogger;

import java.util.concurrent.locks.ReentrantLock;

public class Mixer implements MixerTag {
    public final ReentrantLock lock = new ReentrantLock();
    public TrackInfo processor;
    public Muxer muxer; // 混合器
    public boolean muxerStarted;

    public int track;
    public int audioIndex, videoIndex;
    public ExtractorWrapper videoTrack;
    public ExtractorWrapper audioTrack;
    public SampleInfo decoder;

    public void release() {
        MCLogger.d("MCMediaMixer", "be called release.");
        // Checked outside and again inside the lock, so a second or concurrent call finds null and
        // returns.
        if (processor != null) {
            lock.lock();
            try {
                if (processor != null) {
                    MCLogger.d("MCMediaMixer", "process release.");
                    processor = null;
                    // -1 marks that no track is selected; track is reset the same way at the end.
                    audioIndex = videoIndex = -1;
                    if (audioTrack != null) {
                        final ExtractorWrapper wrapper = audioTrack;
                        audioTrack = null;
                        wrapper.state.release();
                    }
                    if (videoTrack != null) {
                        final ExtractorWrapper wrapper = videoTrack;
                        videoTrack = null;
                        wrapper.state.release();
                    }
                    final Muxer muxer = this.muxer;
                    final boolean muxerStarted = this.muxerStarted;
                    this.muxerStarted = false;
                    this.muxer = null;
                    if (muxer != null) {
                        if (muxerStarted) {
                            muxer.stop();
                        }
                        muxer.release();
                    }
                    decoder = null;
                    track = -1;
                }
            } catch (Exception e) {
                // A failure is logged and the remaining steps are skipped, so later fields may
                // keep their old values.
                MCLogger.e("MCMediaMixer", "an error has happened during release :", e);
            } finally {
                lock.unlock();
            }
        }
    }
}
