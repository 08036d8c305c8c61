package com.airbnb.lottie.model;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import org.json.JSONArray;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's device checks, whose results it reports with its statistics and login requests.
 * checkX looks for a rooted or hooked environment, hasMechanic for automation through
 * accessibility services, checkM for the app running from a cloned or virtual space.
 */
public class Anti {
    private static final int SU = 1;
    private static final int HOOK = 2;
    private static final int TEST_KEYS = 4;
    private static final int DEBUGGER = 8;
    private static final int EMULATOR = 16;

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
    };

    private static final String[] HOOK_CLASSES = {
            "de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS$2"
    };

    /**
     * A data folder path, with the package that owns it as group 1.
     */
    private static final Pattern DATA_DIR = Pattern.compile("^/data/(?:data|user/\\d+|user_de/\\d+)/([^/]+)/");

    private final JSONArray mFindings = new JSONArray();

    /**
     * Returns the findings as bits: 1 su binary, 2 hook framework, 4 test-keys build, 8 debugger
     * attached, 16 emulator build; 0 when nothing was found.
     */
    public int checkX(Context context) {
        int result = 0;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                result |= SU;
                mFindings.put("su:" + path);
                break;
            }
        }
        for (String name : HOOK_CLASSES) {
            try {
                Class.forName(name, false, ClassLoader.getSystemClassLoader());
                result |= HOOK;
                mFindings.put("hook:" + name);
                break;
            } catch (Throwable ignore) {
            }
        }
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            result |= TEST_KEYS;
            mFindings.put("tags:test-keys");
        }
        if (Debug.isDebuggerConnected()) {
            result |= DEBUGGER;
            mFindings.put("debugger");
        }
        final String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        final String model = Build.MODEL == null ? "" : Build.MODEL;
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")) {
            result |= EMULATOR;
            mFindings.put("emulator:" + model);
        }
        return result;
    }

    /**
     * The individual findings of the last checkX, one string each.
     */
    public JSONArray checkX2JsonArray() {
        return mFindings;
    }

    /**
     * Whether any accessibility service is enabled, with the list of enabled services.
     */
    public Pair<Boolean, String> hasMechanic(Context context, long timestamp) {
        String services = null;
        if (context != null) {
            try {
                services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            } catch (Exception ignore) {
            }
        }
        return new Pair<>(!TextUtils.isEmpty(services), services == null ? "" : services);
    }

    /**
     * 1 when the app's data folder lies under another package's folder, as under app cloners and
     * virtual spaces; 0 otherwise.
     */
    public int checkM(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            final Matcher matcher = DATA_DIR.matcher(context.getFilesDir().getAbsolutePath());
            if (matcher.find()) {
                return context.getPackageName().equals(matcher.group(1)) ? 0 : 1;
            }
        } catch (Exception ignore) {
        }
        return 0;
    }
}
