// Stand-in for libAudioEngine (a device's native library, not on this machine): AudioEngine's live
// modes. It keeps the mode it is switched to (as getLiveMode numbers them), and in play mode it
// pulls the stream: an HTTP stream is read as a WAV (the singer's song as it is sung; an RTMP or
// other address gives nothing here), and its progress is reported from the pull on, as the native
// engine calls NativeProcessManager: the play engine's task, the position and the stream's length,
// until its end. Nothing is pushed or heard, and no status or duet information is reported.
package com.pelnoren.audioengine.shadows;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.NativeProcessManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(value = AudioEngine.class, isInAndroidSdk = false)
public class ShadowAudioEngine {

    private static final int TICK_MILLIS = 100;
    /** The engine is one per process: its mode and pull are too, and each test begins with none. */
    private static int mode;
    private static int pulls;
    private static int selfId;

    @RealObject
    private AudioEngine engine;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Resetter
    public static void reset() {
        mode = 0;
        pulls++;
    }

    @Implementation
    protected int getLiveMode() {
        return mode;
    }

    @Implementation
    protected void setSelfId(int userId) {
        selfId = userId;
    }

    /** The user whose engine this is, as the app sets it. */
    static int selfId() {
        return selfId;
    }

    private void switchTo(int next) {
        mode = next;
        pulls++;
    }

    @Implementation
    protected void changeModeToNone() {
        switchTo(0);
    }

    @Implementation
    protected void changeModeToPlay(String streamUrl) {
        switchTo(1);
        pull(streamUrl);
    }

    @Implementation
    protected void changeModeToSing(String rtmpPushUrl, String audioUrl, String videoUrl) {
        switchTo(2);
    }

    @Implementation
    protected void changeModeToInteract(String rtmpPushUrl, String audioUrl, String videoUrl) {
        switchTo(3);
    }

    @Implementation
    protected void changeModeToViePlay(String streamUrl) {
        switchTo(4);
    }

    @Implementation
    protected void changeModeToVieSing(String rtmpPushUrl) {
        switchTo(5);
    }

    @Implementation
    protected void changeModeToDuetPlay(String streamUrl) {
        switchTo(6);
    }

    @Implementation
    protected void changeModeToDuetAnchorSing(String duetUrl) {
        switchTo(7);
    }

    @Implementation
    protected void changeModeToDuetDeputySing() {
        switchTo(8);
    }

    @Implementation
    protected void changeModeToFastDuetPlay(String streamUrl) {
        switchTo(9);
    }

    @Implementation
    protected void changeModeToFastDuetAnchorSing() {
        switchTo(10);
    }

    @Implementation
    protected void changeModeToFastDuetDeputySing() {
        switchTo(11);
    }

    @Implementation
    protected void changeModeToChatPlay(String streamUrl) {
        switchTo(12);
    }

    /** Reads the stream off the main thread; once it is received its time runs on the main looper. */
    private void pull(String streamUrl) {
        if (streamUrl == null || !streamUrl.startsWith("http")) {
            return;
        }
        int pull = pulls;
        new Thread(() -> {
            int length = 0;
            try (InputStream in = new URL(streamUrl).openStream()) {
                File stream = File.createTempFile("pulled", ".wav");
                Files.copy(in, stream.toPath(), StandardCopyOption.REPLACE_EXISTING);
                length = StandInTake.wavLength(stream.getPath());
                stream.delete();
            } catch (Exception e) {
                // nothing received
            }
            if (length > 0) {
                int received = length;
                handler.post(() -> report(pull, SystemClock.uptimeMillis(), received));
            }
        }, "pulled stream").start();
    }

    private void report(int pull, long start, int length) {
        if (pull != pulls || mode != 1) {
            return;
        }
        int position = (int) Math.min(length, SystemClock.uptimeMillis() - start);
        NativeProcessManager.getInstance().streamInfoNotify(position, engine.playEngine().getTaskId(), position, length);
        if (position < length) {
            handler.postDelayed(() -> report(pull, start, length), TICK_MILLIS);
        }
    }
}
