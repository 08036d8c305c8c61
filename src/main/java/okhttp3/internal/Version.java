package okhttp3.internal;

import android.os.Build;

/**
 * The app's User-Agent: {@link UserAgent#generator()} makes it from the app's name and version and
 * the device, and {@link #userAgent(String)} keeps it for the HTTP stack.
 */
public final class Version {
    private static volatile String sUserAgent = "okhttp/" + okhttp3.OkHttp.VERSION;

    private Version() {
    }

    public static void userAgent(String userAgent) {
        if (userAgent != null && !userAgent.isEmpty()) {
            sUserAgent = userAgent;
        }
    }

    public static final class UserAgent {
        private final String appName;
        private final String appVersion;

        public UserAgent(String appName, String appVersion) {
            this.appName = appName;
            this.appVersion = appVersion;
        }

        /** e.g. "Party/3.6.0 (Linux; Android 14; Pixel 8) okhttp/4.12.0" */
        public String generator() {
            return appName + "/" + appVersion + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") okhttp/"
                    + okhttp3.OkHttp.VERSION;
        }
    }
}
