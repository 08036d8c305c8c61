// Stand-in for the device's video encoder fed by a surface (MediaCodec.createInputSurface, which
// this host's codecs lack): each frame that GL swaps into its input surface (ShadowEncoderEgl tells
// it, with the frame's presentation time) comes out as one encoded sample of that time, the first a
// key frame; after signalEndOfInputStream the last output ends the stream. The samples hold no
// picture; the muxer's stand-in (ShadowTakeMuxer) writes the take's picture. Other codecs are
// Robolectric's.
package com.mc.videokit.shadows;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.IHwBinder;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaCodec.class)
public class ShadowSurfaceEncoder extends ShadowMediaCodec {

    /** The surface encoders by their input surface, for the frames that GL swaps into them. */
    static final Map<Surface, ShadowSurfaceEncoder> BY_SURFACE = new ConcurrentHashMap<>();

    @RealObject
    private MediaCodec codec;
    private boolean videoEncoder;
    private Surface input;
    private MediaFormat format;
    private final ArrayDeque<Long> frames = new ArrayDeque<>();
    private boolean formatGiven;
    private boolean keyFrameGiven;
    private boolean endOfInput;
    private final ByteBuffer sample = ByteBuffer.allocate(16);

    @Implementation
    @Override
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        super.__constructor__(name, nameIsType, encoder);
        videoEncoder = encoder && nameIsType && name.startsWith("video/");
    }

    @Implementation
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto, IHwBinder descrambler, int flags) {
        if (!videoEncoder) {
            super.native_configure(keys, values, surface, crypto, (Object) descrambler, flags);
            return;
        }
        format = new MediaFormat();
        for (int i = 0; i < keys.length; i++) {
            if (values[i] instanceof Integer) {
                format.setInteger(keys[i], (Integer) values[i]);
            } else if (values[i] instanceof String) {
                format.setString(keys[i], (String) values[i]);
            }
        }
    }

    @Implementation
    protected Surface createInputSurface() {
        input = new Surface(new SurfaceTexture(0));
        BY_SURFACE.put(input, this);
        return input;
    }

    @Implementation
    @Override
    protected void native_start() {
        if (!videoEncoder) {
            super.native_start();
        }
    }

    /** A frame drawn into the input surface, at its presentation time. */
    synchronized void frameSwapped(long presentationTimeNs) {
        if (!endOfInput) {
            frames.add(presentationTimeNs / 1000);
        }
    }

    @Implementation
    protected synchronized void signalEndOfInputStream() {
        endOfInput = true;
    }

    @Implementation
    @Override
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (!videoEncoder) {
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        }
        synchronized (this) {
            if (!formatGiven) {
                formatGiven = true;
                return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
            }
            Long time = frames.poll();
            if (time != null) {
                info.set(0, sample.capacity(), time, keyFrameGiven ? 0 : MediaCodec.BUFFER_FLAG_KEY_FRAME);
                keyFrameGiven = true;
                return 0;
            }
            if (endOfInput) {
                info.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                return 0;
            }
        }
        return MediaCodec.INFO_TRY_AGAIN_LATER;
    }

    @Implementation
    @Override
    protected ByteBuffer getBuffer(boolean input, int index) {
        if (!videoEncoder) {
            return super.getBuffer(input, index);
        }
        sample.clear();
        return sample;
    }

    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        if (!videoEncoder) {
            super.releaseOutputBuffer(index, render);
        }
    }

    @Implementation
    @Override
    protected MediaFormat getOutputFormat() {
        return videoEncoder ? format : super.getOutputFormat();
    }

    @Implementation
    protected void native_release() {
        if (input != null) {
            BY_SURFACE.remove(input);
        }
    }
}
