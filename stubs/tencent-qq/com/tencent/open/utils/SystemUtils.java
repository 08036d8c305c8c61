// Stand-in for the QQ open SDK's SystemUtils (not served by Maven Central).
package com.tencent.open.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {

    /** The installed version name of packageName, or null when it is not installed. */
    public static String getAppVersionName(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
