// Stand-in for libAudioEngine (a device's native library, not on this machine): ChorusRender's mix
// of a duet. run() adds the joining singer's take, the first singer's voice (from the chorus start)
// and the accompaniment (from the accompaniment start), all WAV as the recorders' stand-in writes
// them, over the take's length or, aligned to the accompaniment, over the accompaniment's, and
// encodes the mix as AAC in an MP4 file through the app's ffmpeg (the mobile-ffmpeg stand-in); no
// effect, tone, delay or volume is applied here.
package com.pelnoren.audioengine.shadows;

import com.pelnoren.audioengine.ChorusRender;
import com.pelnoren.audioengine.utils.AudioDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = ChorusRender.class, isInAndroidSdk = false)
public class ShadowChorusRender {

    @RealObject
    private ChorusRender render;
    private String accoFile;
    private String chorusFile;
    private String voiceFile;
    private String outputFile;
    private int accoStart;
    private int chorusStart;
    private boolean alignToAcco;
    private boolean canceled;
    private String error = "";

    /** accoFile, chorusFile (the first singer) and, third, the take (as ChorusAudioMerger passes it) are mixed into outputFile. */
    @Implementation
    protected void init(String accoFile, String chorusFile, String lrcFile, String outputFile) {
        this.accoFile = accoFile;
        this.chorusFile = chorusFile;
        this.voiceFile = lrcFile;
        this.outputFile = outputFile;
        canceled = false;
    }

    @Implementation
    protected void setControlTime(int accoStart, int chorusStart, int stop) {
        this.accoStart = Math.max(0, accoStart);
        this.chorusStart = Math.max(0, chorusStart);
    }

    @Implementation
    protected void setDurationAlignToAcco(boolean enable) {
        alignToAcco = enable;
    }

    @Implementation
    protected void cancel() {
        canceled = true;
    }

    @Implementation
    protected String getError() {
        return error;
    }

    /** 0 when the mix is written, 1 when canceled, 2 when the take can't be read or the mix written. */
    @Implementation
    protected int run() {
        short[] voice = StandInTake.readWav(voiceFile);
        if (voice == null) {
            error = "no take to render: " + voiceFile;
            return 2;
        }
        short[] acco = StandInTake.readWav(accoFile);
        short[] chorus = StandInTake.readWav(chorusFile);
        int accoOffset = acco == null ? 0 : Math.min(acco.length, samples(accoStart));
        int chorusOffset = samples(chorusStart);
        int length = alignToAcco && acco != null ? acco.length - accoOffset : voice.length;
        short[] mix = new short[length];
        StandInTake.addInto(mix, voice, 0);
        StandInTake.addInto(mix, acco, accoOffset);
        StandInTake.addInto(mix, chorus, chorusOffset);
        if (canceled) {
            return 1;
        }
        if (!StandInTake.writeAac(outputFile, mix)) {
            error = "can't write " + outputFile;
            return 2;
        }
        render.onAudioProgress(1f);
        return 0;
    }

    private static int samples(int millis) {
        return (int) ((long) millis * AudioDevice.deviceSampleRate / 1000);
    }
}
