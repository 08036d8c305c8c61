// Stand-in for libAudioEngine (a device's native library, not on this machine): AudioDevice's
// device-name natives, answered from this (Robolectric) device's Build values.
package com.pelnoren.audioengine.shadows;

import android.os.Build;

import com.pelnoren.audioengine.utils.AudioDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AudioDevice.class, isInAndroidSdk = false)
public class ShadowAudioDevice {

    @Implementation
    protected static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Implementation
    protected static String getDevicModel() {
        return Build.MODEL;
    }

    @Implementation
    protected static String getDeviceCompany() {
        return Build.MANUFACTURER;
    }
}
