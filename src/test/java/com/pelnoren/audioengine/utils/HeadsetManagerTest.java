package com.pelnoren.audioengine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeadsetManagerTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        HeadsetManager.getInstance().unregisterReceiver(context);
        HeadsetManager.getInstance().release();
    }

    @Test
    public void plugBroadcastsReportOnlyChangesOfTheWiredHeadset() {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        HeadsetManager manager = HeadsetManager.getInstance();
        final List<Integer> states = new ArrayList<>();
        manager.setWiredHeadsetListener(new HeadsetManager.IWiredHeadsetListener() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }
        });
        manager.registerHeadsetPlugReceiver(context);

        assertTrue(manager.isWiredHeadsetOn(context));
        plug(1);
        plug(0);
        plug(0);
        plug(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[0, 1]", states.toString());
    }

    private void plug(int state) {
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
    }
}
