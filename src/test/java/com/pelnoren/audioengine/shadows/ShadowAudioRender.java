// Stand-in for libAudioEngine (a device's native library, not on this machine): AudioRender's
// mix of a take with its accompaniment. run() adds the take's samples and the accompaniment's
// (from the control start; both WAV as the recorders' stand-in writes them), over the take's
// length or, aligned to the accompaniment, over the accompaniment's, and encodes the mix as AAC in
// an MP4 file, as the video export muxes it, through the app's ffmpeg (the mobile-ffmpeg stand-in);
// no effect, tone or volume is applied here.
package com.pelnoren.audioengine.shadows;

import com.pelnoren.audioengine.AudioRender;
import com.pelnoren.audioengine.utils.AudioDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = AudioRender.class, isInAndroidSdk = false)
public class ShadowAudioRender {

    @RealObject
    private AudioRender render;
    private String accoFile;
    private String recordFile;
    private String vocFile;
    private boolean alignToAcco;
    private int controlStart;
    private boolean canceled;
    private String error = "";

    /** accoFile and recordFile (the take) are read, vocFile gets the mix. */
    @Implementation
    protected void init(String accoFile, String recordFile, String vocFile) {
        this.accoFile = accoFile;
        this.recordFile = recordFile;
        this.vocFile = vocFile;
        canceled = false;
    }

    @Implementation
    protected void setDurationAlignToAcco(boolean enable) {
        alignToAcco = enable;
    }

    @Implementation
    protected void setControlTime(int start, int stop) {
        controlStart = Math.max(0, start);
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
        short[] voice = StandInTake.readWav(recordFile);
        if (voice == null) {
            error = "no take to render: " + recordFile;
            return 2;
        }
        short[] acco = StandInTake.readWav(accoFile);
        int offset = acco == null ? 0 : Math.min(acco.length, (int) ((long) controlStart * AudioDevice.deviceSampleRate / 1000));
        int length = alignToAcco && acco != null ? acco.length - offset : voice.length;
        short[] mix = new short[length];
        StandInTake.addInto(mix, voice, 0);
        StandInTake.addInto(mix, acco, offset);
        if (canceled) {
            return 1;
        }
        if (!StandInTake.writeAac(vocFile, mix)) {
            error = "can't write " + vocFile;
            return 2;
        }
        render.onAudioProgress(1f);
        return 0;
    }
}
