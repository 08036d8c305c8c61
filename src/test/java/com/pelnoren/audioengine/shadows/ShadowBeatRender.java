// Stand-in for libAudioEngine (a device's native library, not on this machine): BeatRender's mix
// of an instrument take. run() adds the voice's samples and the instrument track's (both WAV as
// the instrument recorder's stand-in writes them) over the longer of the two, and encodes the mix
// as AAC in an MP4 file, as the video export muxes it, through the app's ffmpeg (the mobile-ffmpeg
// stand-in); no effect, tone, delay or volume is applied here.
package com.pelnoren.audioengine.shadows;

import com.pelnoren.audioengine.BeatRender;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = BeatRender.class, isInAndroidSdk = false)
public class ShadowBeatRender {

    @RealObject
    private BeatRender render;
    private String voiceFile;
    private String instrumentFile;
    private String outputFile;
    private boolean canceled;
    private String error = "";

    /** The voice (first), the instrument's track (second) are mixed into the fourth file (as BeatMerger passes them). */
    @Implementation
    protected void init(String toBeAccoFile, String voiceFile, String beatConfigFile, String chordFile) {
        this.voiceFile = toBeAccoFile;
        this.instrumentFile = voiceFile;
        this.outputFile = chordFile;
        canceled = false;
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
        short[] instrument = StandInTake.readWav(instrumentFile);
        int length = instrument == null ? voice.length : Math.max(voice.length, instrument.length);
        short[] mix = new short[length];
        StandInTake.addInto(mix, voice, 0);
        StandInTake.addInto(mix, instrument, 0);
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
}
