/*
 * Answers questions about the running app: whether it is in the background, whether a task or
 * activity is running, what version a package has, whether the built-in version is lower than a
 * required one, and the current process name. Background and activity checks delegate to
 * ActivityStack. The running-task check asks the ActivityManager. The process name is read from
 * /proc first, with system APIs as the fallback.
 */
package com.pelnoren.chunk.app.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;
import java.util.List;

public class SystemUtils {

    /**
     * Delegates entirely to ActivityStack and keeps no state of its own.
     */
    public static boolean isAppBroughtToBackground() {
        return ActivityStack.isBackground();
    }

    /**
     * Looks for the "com.pelnoren.party" package as the top or base activity of up to 100 running
     * tasks. A missing ActivityManager or an empty task list gives false.
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(100);
        if (CollectionUtils.isEmpty(taskInfoList)) {
            return false;
        }
        // Null task entries are skipped, and the top activity is checked before the base activity,
        // so a single match on either one is enough.
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
            if (taskInfo != null) {
                if (taskInfo.topActivity != null && TextUtils.equals("com.pelnoren.party", taskInfo.topActivity.getPackageName())) {
                    return true;
                }
                if (taskInfo.baseActivity != null && TextUtils.equals("com.pelnoren.party", taskInfo.baseActivity.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isActivityRunning(Class clz) {
        return ActivityStack.isExist(clz);
    }

    /**
     * Returns null when the context is null, when the package name is empty, or when
     * PackageManager does not know the package.
     */
    public static String getAppVersionName(Context context,  String packageName){
            if(context == null || TextUtils.isEmpty(packageName)){
                return null;
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                // Flags 0 request no extra package details, since only versionName is read.
                packageInfo = pm.getPackageInfo(packageName, 0);
                return packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException ignored){}
        return null;
    }

    public static boolean isAppVersionMinThan(String neededVersion) {
        boolean able = false;
        if(!TextUtils.isEmpty(neededVersion)) {
            try {
                // The version being compared is fixed here, not read from the package.
                String versionCode = "3.6.0";
                String[] versionCodeParts = versionCode.split("\\.");
                int[] versionCodes = new int[versionCodeParts.length];
                for (int i = 0; i < versionCodeParts.length; ++i) {
                    versionCodes[i] = Integer.parseInt(versionCodeParts[i]);
                }

                String[] neededVersionParts = neededVersion.split("\\.");
                int[] neededVersionCodes = new int[neededVersionParts.length];
                for (int i = 0; i < neededVersionParts.length; ++i) {
                    neededVersionCodes[i] = Integer.parseInt(neededVersionParts[i]);
                }

                //分段数较少时视为较小；分段数相同时逐段比较
                if ((able = versionCodes.length <= neededVersionCodes.length)) {
                    // With equal segment counts, the first segment that differs decides: a larger
                    // current segment breaks with false, and a smaller one sets true.
                    if (versionCodes.length >= neededVersionCodes.length) { //如果相等
                        able = false;
                        //逐位检查是否可用
                        for (int i = 0; i < versionCodes.length; ++i) {
                            if (versionCodes[i] > neededVersionCodes[i]) {
                                break;
                            } else if (versionCodes[i] == neededVersionCodes[i]) {
                                continue;
                            } else {
                                able = true;
                                break;
                            }
                        }
                    } else {
                        able = true;
                    }
                } else {
                    // The built-in version has more segments than neededVersion, so the result is
                    // false whatever the values are.
                    able = false;
                }


            } catch (NumberFormatException e) {
                // Any segment that is not an integer, such as "3.x", makes the result false.
                able = false;
            }
        }
        return able;
    }

    /**
     * 先通过/proc/{pid}/cmdline获取进程名称，获取不到时再通过系统接口获取
     * @param context
     * @return
     */
    public static String getProcessName(Context context) {
        // Prefers the /proc read, which needs no context, and falls back to the APIs below only
        // when that gives null or an empty string.
        String processName = getProcessName(android.os.Process.myPid());
        if(!TextUtils.isEmpty(processName)){
            return processName;
        }

        if(Build.VERSION.SDK_INT >= 28){
            // On API 28 and above the platform call gives the name directly.
            processName = Application.getProcessName();

        }else{
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (manager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = null;
                try {
                    // Any exception is swallowed, so a failed query leaves the list null and the
                    // method returns null.
                    runningAppProcessInfoList = manager.getRunningAppProcesses();
                }catch (Exception e){
                }
                if(runningAppProcessInfoList != null) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
                        // Matches this process by pid among all the processes returned.
                        if (processInfo != null && processInfo.pid == pid) {
                            processName = processInfo.processName;
                            break;
                        }
                    }
                }
            }
        }
        return processName;
    }

    /**
     * 读取/proc/{pid}/cmdline获取进程名称
     * @param pid
     * @return
     */
    private static String getProcessName(int pid) {
        String processName = null;
        try {
            // Only the first line of cmdline is read, and try-with-resources closes the reader
            // even on failure.
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
                processName = reader.readLine();
                if (!TextUtils.isEmpty(processName)) {
                    // cmdline is NUL-terminated, and String.trim strips NUL along with whitespace
                    // because both are at or below U+0020.
                    processName = processName.trim();
                }
            }
        } catch (Throwable throwable) {
            // Any failure, such as an unreadable file, is logged and yields null, which makes the
            // caller use its fallbacks.
            LogUtil.e(throwable);
            return null;
        }
        return processName;
    }
}
