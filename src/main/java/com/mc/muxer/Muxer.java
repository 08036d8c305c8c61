/*
 * Wraps an Android MediaMuxer held inside a MediaEncoderNative delegate, whose spec marks it as
 * initialized and whose started flag records whether the muxer is running. Callers go through
 * initialize, then addTrack for each track, then start, writeSampleData, stop and release. Each
 * state-changing method checks spec before taking the delegate's lock and checks it again under
 * the lock, since it can change in between. Exceptions are logged and swallowed: addTrack reports
 * failure as -1 and initialize as a result code.
 */
package com.mc.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.mc.muxing.MediaEncoderNative;
import com.mc.muxing.MuxerDelegate;
import com.mc.source3.SourceSpec;
import com.mc.videokit.utils.MCLogger;

import java.io.File;
import java.nio.ByteBuffer;

public final class Muxer {

    /**
     * Always a MediaEncoderNative, which each method casts to in order to reach its lock, muxer
     * and flags.
     */
    public final MuxerDelegate delegate;

    public Muxer() {
        this.delegate = new MediaEncoderNative();
    }

    public int addTrack(MediaFormat format) {
        MediaEncoderNative impl = (MediaEncoderNative) delegate;
        MCLogger.d("MCMuxer", "be called add track.");
        SourceSpec current = impl.spec;
        // Stays -1 when the delegate is not initialized, when the muxer has already started, or
        // when MediaMuxer.addTrack throws.
        int trackIndex = -1;
        if (current != null) {
            impl.lock.lock();
            try {
                if (impl.spec != null) {
                    // MediaMuxer accepts tracks only before start, so adding after start is
                    // refused with a log line.
                    if (!impl.started) {
                        trackIndex = impl.muxer.addTrack(format);
                    } else {
                        MCLogger.e("MCMuxer",
                                "an error has happened during add track : you must call add track before call start.");
                    }
                }
            } catch (Exception e) {
                MCLogger.e("MCMuxer", "an error has happened during add track :", e);
            } finally {
                impl.lock.unlock();
            }
        }
        return trackIndex;
    }

    public void start() {
        MediaEncoderNative impl = (MediaEncoderNative) delegate;
        MCLogger.d("MCMuxer", "be called start.");
        if (impl.spec != null) {
            impl.lock.lock();
            try {
                // The started check makes a second start call a no-op.
                if (impl.spec != null && !impl.started) {
                    impl.muxer.start();
                    impl.started = true;
                }
            } catch (Exception e) {
                MCLogger.e("MCMuxer", "an error has happened during start :", e);
            } finally {
                impl.lock.unlock();
            }
        } else {
            MCLogger.d("MCMuxer", "current is not initialed");
        }
    }

    public void stop() {
        MediaEncoderNative impl = (MediaEncoderNative) delegate;
        MCLogger.d("MCMuxer", "be called stop.");
        if (impl.spec != null) {
            impl.lock.lock();
            try {
                // Stops only a running muxer, then clears the started flag.
                if (impl.spec != null && impl.started) {
                    impl.muxer.stop();
                    impl.started = false;
                }
            } catch (Exception e) {
                MCLogger.e("MCMuxer", "an error has happened during stop :", e);
            } finally {
                impl.lock.unlock();
            }
        } else {
            MCLogger.d("MCMuxer", "current is not initialed");
        }
    }

    /**
     * Returns 0 on success, 1 if already initialized, 2 if the output file
     * can not be created and 4 on any other error.
     */
    public int initialize(SourceSpec spec) {
        MediaEncoderNative impl = (MediaEncoderNative) delegate;
        MCLogger.d("MCMuxer", "be called init.");
        SourceSpec current = impl.spec;
        String message = "initial failed because current is initialed, you must call release first or waiting release finished.";
        // Starts as 1, the already-initialized code, and returns 1 if neither the early check nor
        // the check under the lock passes.
        int result = 1;
        if (current == null) {
            impl.lock.lock();
            try {
                if (impl.spec == null) {
                    File outputFile = spec.file;
                    // result is reused as a "file is available" flag here
                    if (outputFile == null || !outputFile.exists()) {
                        if (outputFile != null) {
                            File parentFile = outputFile.getParentFile();
                            if (parentFile == null || parentFile.exists() || parentFile.mkdirs()) {
                                result = outputFile.createNewFile() ? 1 : 0;
                            } else {
                                result = 0;
                            }
                        } else {
                            result = 0;
                        }
                    }
                    if (result != 0) {
                        int outputFormat = impl.resolveOutputFormat(spec.flags);
                        // outputFile cannot be null here, because a null file always sets result
                        // to 0 above.
                        impl.muxer = new MediaMuxer(outputFile.getAbsolutePath(), outputFormat);
                        impl.bufferInfo = new MediaCodec.BufferInfo();
                        impl.spec = spec;
                        result = 0;
                    } else {
                        result = 2;
                        message = "init failed : can not create output file.";
                        MCLogger.e("MCMuxer", message);
                    }
                } else {
                    MCLogger.e("MCMuxer", message);
                }
            } catch (Exception e) {
                // Any exception, from file creation or from the MediaMuxer constructor, ends here:
                // the spec is stored, the delegate's release runs and 4 is returned.
                impl.spec = spec;
                impl.release();
                result = 4;
                MCLogger.e("MCMuxer", "initial failed : ", e);
            } finally {
                impl.lock.unlock();
            }
        } else {
            MCLogger.e("MCMuxer",
                    "initial failed because current is initialed, you must call release first or waiting release finished.");
        }
        return result;
    }

    /**
     * Delegates directly without taking the lock here; any locking is left to the delegate.
     */
    public void release() {
        ((MediaEncoderNative) delegate).release();
    }

    /**
     * trackIndex must be a value returned by addTrack; the call is passed through unchanged.
     */
    public void writeSampleData(int trackIndex, ByteBuffer byteBuffer, int offset, int size, int flags, long presentationTimeUs) {
        ((MediaEncoderNative) delegate).writeSampleData(trackIndex, byteBuffer, offset, size, flags, presentationTimeUs);
    }
}
