/*
 * Wraps the MediaExtractor inside an MCExtractor so each accessor does nothing, or returns 0 or
 * null, until initialize has attached a data source. initialize creates the extractor under
 * state.lock, and state.source serves as the initialized flag. readSampleData fills a SampleInfo
 * and turns extractor flags into codec buffer flags, while seekTo maps small integer modes to
 * MediaExtractor seek modes.
 */
package com.mc.extractor;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.mc.buffer.SampleInfo;
import com.mc.extractor2.MCExtractor;
import com.mc.source2.SourceHolder;
import com.mc.videokit.utils.MCLogger;

import java.nio.ByteBuffer;

public final class ExtractorWrapper {

    public final MCExtractor state = new MCExtractor();

    public boolean advance() {
        return null != state.mediaExtractor && state.mediaExtractor.advance();
    }

    public long getSampleTime() {
        return null == state.mediaExtractor ? 0 : state.mediaExtractor.getSampleTime();
    }

    public int getTrackCount() {
        return null == state.mediaExtractor ? 0 : state.mediaExtractor.getTrackCount();
    }

    public MediaFormat getTrackFormat(int index) {
        return null == state.mediaExtractor ? null : state.mediaExtractor.getTrackFormat(index);
    }

    public void selectTrack(int index) {
        if (null != state.mediaExtractor) {
            state.mediaExtractor.selectTrack(index);
        }
    }

    /**
     * Returns 0 on success, 0x01 if already initialized, 0x02 if holder.source is null, and 0x04
     * if creating the extractor or setting its data source throws.
     */
    public int initialize(SourceHolder holder) {
        int status = 0;
        MCLogger.d("MCExtractor", "be called init.");
        if (null != state.source) {
            MCLogger.e("MCExtractor", "initial failed because current is initialed, you must call release first or waiting release finished.");
            return 0x01;
        }
        state.lock.lock();
        try {
            // Checked again under the lock, since another initialize may have run after the
            // unlocked check.
            if (state.source != null) {
                status = 0x01;
                MCLogger.e("MCExtractor", "initial failed because current is initialed, you must call release first or waiting release finished.");
            } else if (null == holder.source) {
                status = 0x02;
                MCLogger.e("MCExtractor", "initial failed because source file not exists.");
            } else {
                state.mediaExtractor = new MediaExtractor();
                holder.source.setDataSource(state.mediaExtractor);
                state.source = holder;
            }
        } catch (Exception e) {
            // On failure the holder is still stored, and the partly built state, including any new
            // MediaExtractor, is handed to state.release().
            state.source = holder;
            state.release();
            status = 0x04;
            MCLogger.e("MCExtractor", "initial failed : ", e);
        } finally {
            state.lock.unlock();
        }
        return status;
    }

    public int readSampleData(ByteBuffer byteBuf, int offset, SampleInfo sampleInfo) {
        int sampleFlags;
        MediaExtractor extractor = state.mediaExtractor;
        sampleInfo.offset = offset;
        if (null != extractor) {
            // MediaExtractor returns -1 here when no sample is left, and that -1 is also what this
            // method returns.
            sampleInfo.length = extractor.readSampleData(byteBuf, offset);
            sampleInfo.presentationTime = extractor.getSampleTime();
            sampleFlags = extractor.getSampleFlags();
            // Only the sync bit (1 to 1) and the partial-frame bit (4 to 8) carry over, and others
            // such as 2 are dropped. Example: 0x05 becomes 1 | 8 = 9.
            if (sampleFlags != 0) {
                // convert extractor sample flags into codec buffer flags
                sampleFlags = ((sampleFlags & 0x01) == 0x01 ? 1 : 0)
                        | ((sampleFlags & 0x04) == 0x04 ? 8 : 0);
            }
        } else {
            // Without an extractor the sample reads as empty: length, time and flags are all 0.
            sampleFlags = 0;
            sampleInfo.length = 0;
            sampleInfo.presentationTime = 0;
        }
        sampleInfo.flags = sampleFlags;
        return sampleInfo.length;
    }

    public void seekTo(long position, int mode) {
        if (null != state.mediaExtractor) {
            // 0 seeks to the previous sync sample, 1 to the next, and any other value to the
            // closest.
            switch (mode) {
                case 0: {
                    mode = MediaExtractor.SEEK_TO_PREVIOUS_SYNC;
                }
                break;
                case 1: {
                    mode = MediaExtractor.SEEK_TO_NEXT_SYNC;
                }
                break;
                default: {
                    mode = MediaExtractor.SEEK_TO_CLOSEST_SYNC;
                }
                break;
            }
            state.mediaExtractor.seekTo(position, mode);
        }
    }

}
