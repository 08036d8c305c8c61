package com.pelnoren.chunk.controller.activity.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The QR scanner with the camera allowed: the scan frame shows over the camera preview. (Decoding
 * a camera frame needs the device's camera; the decoding of a code is ZXingUtilsTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void scanFrameShowsWithCameraAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the device plays the app's beep sound (200 ms)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.stateFrameLayout).getVisibility());
    }
}
