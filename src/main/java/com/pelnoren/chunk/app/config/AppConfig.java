/*
 * Reads the channel and version metadata once at startup into static fields, and exposes them
 * through channel predicates and request-signing helpers. init resolves the channel from manifest
 * meta-data first, then uses that channel to decide whether to read version info from
 * PackageManager. It must therefore run before any getter or predicate is relied on; until then
 * the fields hold empty strings, zero and InitType.None. signature joins the sorted request
 * parameters into key=value pairs and hashes the result with HashUtils.sha1String.
 */
package com.pelnoren.chunk.app.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.referrer.AppInstallReferrer;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.http.NaturalOrderComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @ Description: app基础配置管理，获取签名信息,依赖其它第三方库,与平台相关
 **/

public final class AppConfig {
    private static String appVersionName = "";
    private static String appVersionNameForTest = "";
    private static long appVersionCode = 0L;
    private static String appChannel = "";
    /**
     * Assigned last in init, after every other field has been set.
     */
    private static volatile InitType appInitType = InitType.None;

    /**
     * Stays false until init queries PreloadChannel.
     */
    private static boolean hasPreload = false;

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        // A null context leaves pm and pkgName null, so both lookups are skipped and every default
        // applies.
        PackageManager pm = null;
        String pkgName = null;
        if (context != null) {
            pm = context.getPackageManager();
            pkgName = context.getPackageName();
        }
        String channel = "play.google.com", versionNameForTest = "3.6.0.70";
        try {
            if (pm != null && !TextUtils.isEmpty(pkgName)) {
                ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                if (info != null) {
                    // If metaData is null this throws, and the catch falls through to the finally.
                    // A missing key returns null, which the finally also replaces.
                    channel = info.metaData.getString("channel");
                    versionNameForTest = info.metaData.getString("testVersionName");
                }
            }
        } catch (Exception e) {
            // fall back to the default channel and test version name
        } finally {
            // The finally runs whether the lookup succeeded or threw, so appChannel and
            // appVersionNameForTest are never empty after init.
            if (TextUtils.isEmpty(channel)) channel = "play.google.com";
            if (TextUtils.isEmpty(versionNameForTest)) versionNameForTest = "3.6.0.70";
            appChannel = channel;
            appVersionNameForTest = versionNameForTest;
        }

        String versionName = "3.6.0";
        long versionCode = 271L;
        try {
            // Google channels keep the built-in name 3.6.0 and code 271 without reading the
            // package. This check depends on appChannel having been assigned just above.
            if (!isGoogleChannel() && pm != null && !TextUtils.isEmpty(pkgName)) {
                PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
                versionName = info.versionName;
                // PackageInfo.versionCode is deprecated from Android P, where getLongVersionCode
                // returns the full 64-bit code.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                    versionCode = info.versionCode;
                else
                    versionCode = info.getLongVersionCode();
            }
        } catch (Exception e) {
            // fall back to the default version name and code
        } finally {
            if (TextUtils.isEmpty(versionName)) versionName = "3.6.0";
            // A code of 0 counts as unset and becomes 271.
            if (versionCode == 0L) versionCode = 271L;
            appVersionName = versionName;
            appVersionCode = versionCode;
        }

        // Given the fallbacks above, none of the strings can be empty here and a code of 0 has
        // already become 271. AppError can therefore arise only from a negative version code.
        appInitType = (TextUtils.isEmpty(appVersionName()) || TextUtils.isEmpty(appChannel()) || TextUtils.isEmpty(appVersionNameForTest) || appVersionCode < 1) ? InitType.AppError : InitType.OK;

        // AppInstallReferrer.check receives the same context, which may be null.
        hasPreload = new PreloadChannel().hasPreload();
        AppInstallReferrer.check(context);
    }

    /**
     * 构建Http字典类型传输签名数据
     */
    public static String signature(HashMap<String, String> paramMap) {
        StringBuilder signBuilder = new StringBuilder();
        // A null map throws here, while an empty map produces an empty string to hash.
        Set<Map.Entry<String, String>> entries = paramMap.entrySet();
        // HashMap iteration order is unspecified, so the entries are copied into a list and sorted
        // to give the same string for the same contents.
        List<Map.Entry<String, String>> signEntries = new ArrayList<>(entries);

        if (signEntries.size() > 1) {
            Collections.sort(signEntries, new NaturalOrderComparator());
        }

        Map.Entry<String, String> entry;
        String k, value;
        Iterator<Map.Entry<String, String>> iterator = signEntries.iterator();
        while (iterator.hasNext()) {
            entry = iterator.next();
            k = entry.getKey();
            value = entry.getValue();
            signBuilder.append(k);
            signBuilder.append("=");
            // A null value becomes empty, so an entry a=null contributes "a=".
            signBuilder.append(value != null ? value : "");
            // The separator goes only between pairs, so two entries give k1=v1&k2=v2 with no
            // trailing &.
            if (iterator.hasNext()) signBuilder.append("&");
        }

        String signString = signBuilder.toString();

        HashUtils sha1Utils = new HashUtils();
        String sign = sha1Utils.sha1String(signString);
        return sign;
    }

    /**
     * 初始化状态
     */
    public static InitType getAppInitType() {
        return appInitType;
    }

    public static String appVersionNameShow() {
        return appVersionName;
    }

    public static String appVersionNameShow(boolean isDebug) {
        // Both branches return appVersionName, so isDebug does not change the result.
        String versionName = isDebug ? appVersionName : appVersionNameShow();
        return versionName;
    }

    public static String appVersionName() {
        return appVersionName;
    }

    public static long appVersionCode() {
        return appVersionCode;
    }

    public static String appChannel() {
        // Only this getter maps null to empty; the other getters return their fields as they are.
        return appChannel == null ? "" : appChannel;
    }

    /**
     * 是否为google渠道
     */
    public static boolean isGoogleChannel() {
        // The default channel is play.google.com, so a build with no channel meta-data counts as
        // Google.
        return TextUtils.equals("google", appChannel) || TextUtils.equals("play.google.com", appChannel);
    }

    /**
     * 是否为海外渠道
     */
    public static boolean isSameGoogleChannel() {
        return TextUtils.equals("oppo", appChannel) || //海外oppo
                TextUtils.equals("vivo", appChannel) || //海外vivo
                TextUtils.equals("yamaxun", appChannel) ||
                TextUtils.equals("xiaomi", appChannel) ||
                TextUtils.equals("sanxing", appChannel); //三星
    }

    /**
     * Oppo 代预装渠道
     */
    public static boolean isOppoPreloadChannel() {
        return TextUtils.equals("oppo-preload", appChannel);
    }

    public static boolean isXiaomiChannel() {
        return TextUtils.equals("xiaomi", appChannel);
    }

    public static boolean isAbroadOppo() {
        return TextUtils.equals("oppo", appChannel);
    }

    public static boolean isAbroadHuaweiChannel() {
        return TextUtils.equals("huawei", appChannel);
    }

    public static boolean isMcChannel() {
        return TextUtils.equals("mc", appChannel);
    }

    /**
     * 是否为海外渠道，包含了google、oppo预装、华为，以及海外oppo、vivo等渠道
     */
    public static boolean isAbroadChannel() {
        // The checks run in order: Google, Oppo preload, Huawei, then the list in
        // isSameGoogleChannel. For example, "vivo" fails the first three checks and is accepted by
        // the last.
        boolean abroadChannel = isGoogleChannel();
        boolean preloadChannel = false;
        if (!abroadChannel) preloadChannel = isOppoPreloadChannel();
        abroadChannel = abroadChannel || preloadChannel;
        if (!abroadChannel) abroadChannel = isAbroadHuaweiChannel();
        return abroadChannel || isSameGoogleChannel();
    }

    /**
     * 是否有预装渠道
     */
    public static boolean isPreloadChannel() {
        return hasPreload;
    }

    public static String sign() {
        String sign = Base64Utils.decode("ZjUxZGU1NTdlYjQ2NDU2Njk2NTI5NmQxMTVhNjY2NDhmMjc5YjliOGI1NGVjNGZjMzRmODMyNzEwMTZiYmVjNzNkNzYwYjEzOGI2NDRkMzg4ZjM1MTMyNWJlZTZlYTE4");
        // Keeps characters 32 to 63 of the decoded text, a 32-character slice. A null result, or
        // one shorter than 64 characters, gives null.
        if (sign != null && sign.length() >= 64)
            sign = sign.substring(32, 64);
        else
            sign = null;
        return sign;
    }

    public static String signX() {
        String sign = Base64Utils.decode("YjE3YmYxZGJmMmNiNGVlZGJjMjM5ZjEzY2Y2MTdhMWZiMGUzODA2YzVmODViZTdkZmRmZDM4ZGM1OTlhMjllMWMxYWJlYWMwN2MxZTQyZWFhZThlMzcwZGFmZjNhOGVj");
        // Uses the same slicing as sign, applied to a different embedded string.
        if (sign != null && sign.length() >= 64)
            sign = sign.substring(32, 64);
        else
            sign = null;
        return sign;
    }

    public static String signZ() {
        String sign = Base64Utils.decode("YjUwYTgzYzY4NjdmNDlkZmExNzAwNjg4N2I5NzFmZWUyMjlhMWJjNmQ3OTBhNzhkODFjZWM1NjVmNGI4NjYyNzlmODM4NGJkOWViYTQ0N2ViNzdkNjUzNzgwYTk2ZWE0");
        // Uses the same 32-to-64 slice, and returns null on a short or null decode.
        if (sign != null && sign.length() >= 64)
            sign = sign.substring(32, 64);
        else
            sign = null;
        return sign;
    }

    public static String signWC() {
        String sign = Base64Utils.decode("YzFiZGNlN2RmYjk4NDFlYWI4YWMxMzFjYjkyMDQ5MWE1ZjljYjhhZTgxMDYyN2UxODk2NzhmN2Q1MjI5MjIwOGFmNTAxOWQ3OTUwYTQ4ODY4NzM0Y2E2NmQ4NTQyN2Zk");
        // Uses the same 32-to-64 slice, and returns null on a short or null decode.
        if (sign != null && sign.length() >= 64)
            sign = sign.substring(32, 64);
        else
            sign = null;
        return sign;
    }

    public static String signAES() {
        return "YOUR_AES_KEY_16B";
    }

    public static boolean isDev() {
        return false;
    }

    public static boolean isOnline() {
        return true;
    }
}
