// Stand-in for libAudioEngine (a device's native library, not on this machine): BeatPlayer's
// playback of an instrument take (its voice and instrument files, WAV as the recorders' stand-in
// writes them) on the main looper, as AudioPlayer's stand-in plays a take: its length (the longer
// of the two), the time as it plays (ms), and the end of play; nothing is heard here.
package com.pelnoren.audioengine.shadows;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pelnoren.audioengine.BeatPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = BeatPlayer.class, isInAndroidSdk = false)
public class ShadowBeatPlayer {

    private static final int TICK_MILLIS = 100;

    @RealObject
    private BeatPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private int length;
    private int position;
    private long lastTime;
    private boolean playing;

    /** accoFile is the voice, beatFile the instrument's track (as the instrument play manager passes them). */
    @Implementation
    protected void init(String accoFile, String beatFile, String configFile) {
        length = Math.max(StandInTake.wavLength(accoFile), StandInTake.wavLength(beatFile));
    }

    @Implementation
    protected int getDuration() {
        return length;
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
        position = Math.max(0, Math.min(time, length));
        lastTime = SystemClock.uptimeMillis();
    }

    @Implementation
    protected int getCurrentTime() {
        return position;
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing) {
            position = Math.min(length, position + (int) (now - lastTime));
        }
        lastTime = now;
    }

    private void tick() {
        if (!playing) {
            return;
        }
        advance();
        player.timeChanged(position);
        if (position >= length) {
            playing = false;
            player.playEnd();
        } else {
            handler.postDelayed(tick, TICK_MILLIS);
        }
    }
}
