// Stand-in for libAudioEngine (a device's native library, not on this machine): AudioFileLinker's
// joining of two audio files, one after the other (no mix). run() writes the tail's first start
// time (silence where there is no tail, or past its end) and then the head whole, both WAV as the
// recorders' stand-in writes them, as WAV or, for the M4A type, as AAC in an MP4 file through the
// app's ffmpeg (the mobile-ffmpeg stand-in); its peak is the joined samples' highest level. No
// effect, equalizer or gain is applied here.
package com.pelnoren.audioengine.shadows;

import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.audioengine.utils.AudioFileLinker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = AudioFileLinker.class, isInAndroidSdk = false)
public class ShadowAudioFileLinker {

    @RealObject
    private AudioFileLinker linker;
    private String headPath;
    private String tailPath;
    private String outPath;
    private int startTime;
    private int fileType;
    private boolean canceled;
    private float peak;
    private String error = "";

    @Implementation
    protected void init(String headPath, String tailPath, String outPath) {
        this.headPath = headPath;
        this.tailPath = tailPath;
        this.outPath = outPath;
        startTime = 0;
        fileType = AudioFileLinker.FileTypeWave;
        canceled = false;
        peak = 0;
    }

    @Implementation
    protected void setStartTime(int startTime) {
        this.startTime = Math.max(0, startTime);
    }

    @Implementation
    protected void setOutFileType(int type) {
        fileType = type;
    }

    @Implementation
    protected void cancel() {
        canceled = true;
    }

    @Implementation
    protected float getPeak() {
        return peak;
    }

    @Implementation
    protected float getGain() {
        return 1f;
    }

    @Implementation
    protected String getError() {
        return error;
    }

    /** 0 when the joined file is written, 1 when canceled, 2 when the head can't be read or the output written. */
    @Implementation
    protected int run() {
        short[] head = StandInTake.readWav(headPath);
        if (head == null) {
            error = "no audio to link: " + headPath;
            return 2;
        }
        short[] tail = StandInTake.readWav(tailPath);
        int lead = (int) ((long) startTime * AudioDevice.deviceSampleRate / 1000);
        short[] joined = new short[lead + head.length];
        if (tail != null) {
            System.arraycopy(tail, 0, joined, 0, Math.min(lead, tail.length));
        }
        System.arraycopy(head, 0, joined, lead, head.length);
        int highest = 0;
        for (short sample : joined) {
            highest = Math.max(highest, Math.abs(sample));
        }
        peak = highest / 32768f;
        if (canceled) {
            return 1;
        }
        boolean written = fileType == AudioFileLinker.FileTypeM4a ? StandInTake.writeAac(outPath, joined) : StandInTake.writeWav(outPath, joined);
        if (!written) {
            error = "can't write " + outPath;
            return 2;
        }
        linker.onAudioFileLinkProgress(1f);
        return 0;
    }
}
