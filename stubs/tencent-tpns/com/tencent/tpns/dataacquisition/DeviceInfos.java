// Stand-in for Tencent push (TPNS) DeviceInfos (not served by Maven Central): tells an emulator from the build properties.
package com.tencent.tpns.dataacquisition;

import android.content.Context;
import android.os.Build;

public class DeviceInfos {

    private static String emulatorHint() {
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase();
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT.toLowerCase();
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String product = Build.PRODUCT == null ? "" : Build.PRODUCT.toLowerCase();
        if (hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")) {
            return Build.HARDWARE;
        }
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator") || fingerprint.contains("vbox")) {
            return Build.FINGERPRINT;
        }
        if (model.contains("Emulator") || model.contains("Android SDK built for")) {
            return model;
        }
        if (product.startsWith("sdk") || product.contains("emulator") || product.contains("simulator")) {
            return Build.PRODUCT;
        }
        return null;
    }

    public static boolean checkSimulator(Context context) {
        return emulatorHint() != null;
    }

    /** What marks this device as an emulator, or null on a real device. */
    public static String getSimulatorModel(Context context) {
        return emulatorHint();
    }
}
