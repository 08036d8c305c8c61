package com.pelnoren.audioengine;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelnoren.audioengine.shadows.ShadowAudioDevice;
import com.pelnoren.audioengine.shadows.ShadowAudioRecorder;
import com.pelnoren.audioengine.shadows.ShadowChorusRecorder;
import com.pelnoren.audioengine.shadows.ShadowEffectUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * libAudioEngine is a device's part: Robolectric instruments the engine's package, so its
 * loadLibrary calls do nothing and its native methods answer defaults (or the shadows' values).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.pelnoren.audioengine",
        shadows = {ShadowAudioDevice.class, ShadowEffectUtils.class, ShadowAudioRecorder.class, ShadowChorusRecorder.class})
public class AudioEngineTest {

    @After
    public void tearDown() {
        NativeProcessManager.getInstance().releaseInstance();
    }

    @Test
    public void remotePushEndReportsTheEngineModeOfTheNativeCode() {
        final List<String> events = new ArrayList<>();
        NativeProcessManager manager = NativeProcessManager.getInstance();
        manager.setStreamNotifyListener(new NativeProcessManagerTest.RecordingStreamListener() {
            @Override
            public void streamRemotePushEndNotify(int userId, AudioEngine.MCLiveMode mode) {
                events.add(userId + " " + mode);
            }
        });

        manager.streamRemotePushEndNotify(7, 2);
        manager.streamRemotePushEndNotify(8, 11);
        manager.streamRemotePushEndNotify(9, 13);

        assertEquals("[7 MCLiveModeSing, 8 MCLiveModeFastDuetDeputySing, 9 MCLiveModeNone]", events.toString());
    }
}
