package com.pelnoren.chunk.controller.activity.mood.record.create;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.pelnoren.audioengine.shadows.ShadowAudioDevice;
import com.pelnoren.audioengine.shadows.ShadowAudioRecorder;
import com.pelnoren.audioengine.shadows.ShadowChorusRecorder;
import com.pelnoren.audioengine.shadows.ShadowEffectUtils;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Recording an a cappella mood on a device with free storage and the microphone allowed: the
 * record button starts the audio engine (the native engine is the device's: its stand-in answers
 * here) and, once it is ready, the screen shows the recording controls and progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelnoren.audioengine",
        shadows = {ShadowAudioDevice.class, ShadowEffectUtils.class, ShadowAudioRecorder.class, ShadowChorusRecorder.class})
public class CreateMoodRecordActivityTest {

    @Test
    public void recordButtonPreparesTheRecording() throws Exception {
        // 1 GB free on the storage the app records to, and the microphone granted
        ShadowStatFs.registerStats(SDCardConfig.ROOT, 512 * 1024, 256 * 1024, 256 * 1024);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CreateMoodRecordActivity activity = Robolectric.buildActivity(CreateMoodRecordActivity.class).setup().get();
        idle(500);
        View recordButton = activity.findViewById(R.id.createMoodRecordActivity_iv_recordButton);

        recordButton.performClick();
        View controls = activity.findViewById(R.id.createMoodRecordActivity_ll_recordControlArea);
        long end = System.currentTimeMillis() + 8000;
        while (controls.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            idle(50);
        }

        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.createMoodRecordActivity_slpb_recordProgress).getVisibility());
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
