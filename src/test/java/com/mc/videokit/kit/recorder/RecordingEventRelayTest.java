package com.mc.videokit.kit.recorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mc.videokit.kit.recorder.callback.MCRecorderCallback;
import com.mc.videokit.kit.recorder.console.MCRecorderConsole;
import com.mc.videokit.kit.recorder.param.MCRecorderInitialParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Encoder ticks (microseconds) reach onRecorded in milliseconds, at most once per interval. */
@RunWith(RobolectricTestRunner.class)
public class RecordingEventRelayTest {

    @Test
    public void progressIsThrottledToTheInterval() {
        final List<Long> reported = new ArrayList<>();
        MCRecorder recorder = new MCRecorder(false);
        recorder.params = new MCRecorderInitialParams.Builder(new File("build/rec.mp4"), new MCRecorderCallback() {
            @Override public void onInitialSucceed(MCRecorderConsole console) { }
            @Override public void onInitialFailed(int code) { }
            @Override public void onStarted() { }
            @Override public void onRecorded(long durationMilliseconds) { reported.add(durationMilliseconds); }
            @Override public void onStopped() { }
        }).build();
        recorder.mainHandler.handler = new MCRecorder.MainThreadCallbackHandler(recorder);

        RecordingEventRelay relay = new RecordingEventRelay(recorder, 500L);
        // a frame every 40 ms for one second
        for (long ms = 0; ms <= 1000; ms += 40) {
            relay.onTick(ms * 1000L);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, reported.size());
        assertEquals(520L, (long) reported.get(1));
    }
}
