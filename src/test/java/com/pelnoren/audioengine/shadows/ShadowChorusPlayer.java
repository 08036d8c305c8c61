// Stand-in for libAudioEngine (a device's native library, not on this machine): ChorusPlayer's
// playback of a duet (the take and the accompaniment, WAV as the recorders' stand-in writes them)
// on the main looper, as AudioPlayer's stand-in plays a take: its length, the time as it plays
// (ms), and the end of play; nothing is heard here.
package com.pelnoren.audioengine.shadows;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pelnoren.audioengine.ChorusPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = ChorusPlayer.class, isInAndroidSdk = false)
public class ShadowChorusPlayer {

    private static final int TICK_MILLIS = 100;

    @RealObject
    private ChorusPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private int voiceLength;
    private int accoLength;
    private boolean alignToAcco;
    private int position;
    private long lastTime;
    private boolean playing;

    /** accoFile is the accompaniment, chorusFile the first singer's voice, configFile the take (as the chorus play manager passes them). */
    @Implementation
    protected void init(String accoFile, String chorusFile, String configFile) {
        accoLength = StandInTake.wavLength(accoFile);
        voiceLength = StandInTake.wavLength(configFile);
    }

    @Implementation
    protected void setDurationAlignToAcco(boolean align) {
        alignToAcco = align;
    }

    @Implementation
    protected int getDuration() {
        return alignToAcco && accoLength > 0 ? accoLength : voiceLength;
    }

    @Implementation
    protected void play() {
        playing = true;
        lastTime = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MILLIS);
    }

    @Implementation
    protected void pause() {
        advance();
        playing = false;
        handler.removeCallbacks(tick);
    }

    @Implementation
    protected void resume() {
        if (!playing) {
            play();
        }
    }

    @Implementation
    protected void stop() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    @Implementation
    protected void release() {
        stop();
    }

    @Implementation
    protected void setCurrentTime(int time) {
        position = Math.max(0, Math.min(time, getDuration()));
        lastTime = SystemClock.uptimeMillis();
    }

    @Implementation
    protected int getCurrentTime() {
        return position;
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing) {
            position = Math.min(getDuration(), position + (int) (now - lastTime));
        }
        lastTime = now;
    }

    private void tick() {
        if (!playing) {
            return;
        }
        advance();
        player.timeChanged(position);
        if (position >= getDuration()) {
            playing = false;
            player.playEnd();
        } else {
            handler.postDelayed(tick, TICK_MILLIS);
        }
    }
}
