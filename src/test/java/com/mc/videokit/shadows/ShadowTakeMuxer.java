// Stand-in for the device's MP4 muxer (MediaMuxer, native): the video track's samples are written
// to the file as they come, and once stopped the file is replaced by the take as an MP4 of the
// track's size and the samples' length (from the first sample's time to the last's, plus one frame),
// every frame of one colour, encoded as H.264 by the machine's ffmpeg through the app's ffmpeg (the
// mobile-ffmpeg stand-in). Other tracks are taken and not written.
package com.mc.videokit.shadows;

import android.media.MediaMuxer;

import com.arthenica.mobileffmpeg.FFmpeg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(MediaMuxer.class)
public class ShadowTakeMuxer {

    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, ShadowTakeMuxer> BY_HANDLE = new ConcurrentHashMap<>();

    @RealObject
    private MediaMuxer muxer;
    private String path;
    private int tracks;
    private int videoTrack = -1;
    private int width;
    private int height;
    private long firstUs = -1;
    private long lastUs = -1;
    private int samples;

    @Implementation
    protected void __constructor__(String path, int format) {
        Shadow.invokeConstructor(MediaMuxer.class, muxer, ClassParameter.from(String.class, path), ClassParameter.from(int.class, format));
        this.path = path;
        BY_HANDLE.put(ReflectionHelpers.getField(muxer, "mNativeObject"), this);
    }

    @Implementation
    protected static long nativeSetup(FileDescriptor fd, int format) {
        return HANDLES.incrementAndGet();
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        ShadowTakeMuxer take = BY_HANDLE.get(handle);
        int track = take.tracks++;
        for (int i = 0; i < keys.length; i++) {
            if ("mime".equals(keys[i]) && String.valueOf(values[i]).startsWith("video/")) {
                take.videoTrack = track;
            } else if ("width".equals(keys[i])) {
                take.width = (Integer) values[i];
            } else if ("height".equals(keys[i])) {
                take.height = (Integer) values[i];
            }
        }
        return track;
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int track, java.nio.ByteBuffer data, int offset, int size, long timeUs, int flags) {
        ShadowTakeMuxer take = BY_HANDLE.get(handle);
        if (track == take.videoTrack) {
            if (take.firstUs < 0) {
                take.firstUs = timeUs;
            }
            take.lastUs = timeUs;
            take.samples++;
            byte[] sample = new byte[size];
            data.position(offset);
            data.get(sample);
            try (FileOutputStream out = new FileOutputStream(take.path, true)) {
                out.write(sample);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Implementation
    protected static void nativeStop(long handle) {
        ShadowTakeMuxer take = BY_HANDLE.get(handle);
        if (take.samples == 0) {
            throw new IllegalStateException("no sample written");
        }
        double seconds = (take.lastUs - take.firstUs) / 1e6 + 1 / 30.0;
        File mp4 = new File(take.path + ".mp4");
        if (FFmpeg.execute(String.format(Locale.ROOT, "-f lavfi -i color=c=0x4060a0:s=%dx%d:r=30 -t %.3f -c:v libx264 -preset ultrafast -pix_fmt yuv420p -y %s",
                take.width & ~1, take.height & ~1, seconds, mp4)) != 0 || !mp4.renameTo(new File(take.path))) {
            throw new IllegalStateException("take not written: " + take.path);
        }
    }

    @Implementation
    protected static void nativeRelease(long handle) {
        BY_HANDLE.remove(handle);
    }
}
