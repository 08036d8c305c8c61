/*
 * Keeps the device's current network kind plus VPN and proxy flags in static fields, refreshed by
 * init and by a receiver for connectivity broadcasts. init registers that receiver while none is
 * stored, then computes the kind with parse, VPN with two independent checks and proxy from system
 * settings, storing all three through one synchronized setter. On each connectivity broadcast the
 * receiver recomputes the state and, when the kind moves from WIFI or UNAVAILABLE to any other
 * kind, calls the weakly held MobileNetworkListeners. Listener registration does nothing until
 * init has stored a receiver. Readers take the kind alone or a NetworkSnapshot built under the
 * same class lock as the setter.
 */
package com.pelnoren.chunk.app.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import party.xlog.android.sdk.LogApi;

public final class NetworkUtils {
    private static final String TAG = "NetworkUtils";
    /**
     * Written only through setNetWorkState, together with vpn and networkType.
     */
    private static volatile boolean proxy;
    private static volatile boolean vpn;
    /**
     * Starts as WIFI, so getNetWorkState reports WIFI until the first parse has run.
     */
    private static volatile int networkType = NetWorkType.WIFI;
    /**
     * Stays null when init was never called or registration threw, and then listener registration
     * and removal return without effect.
     */
    private static volatile NetworkConnectBroadcastReceiver gNetworkConnectBroadcastReceiver;
    /**
     * Passed to hasTransport as a raw transport id alongside the framework constants; a match
     * makes parse(NetworkCapabilities) return OTHER.
     */
    public final static int TRANSPORT_ICV = 7;

    /**
     * Immutable copy of the three state values; the private constructor means only
     * getNetworkSnapshot creates one.
     */
    public static class NetworkSnapshot {

        private final int type;
        private final boolean vpn;
        private final boolean proxy;
        private NetworkSnapshot(int type, boolean vpn, boolean proxy) {
            this.type = type;
            this.vpn = vpn;
            this.proxy = proxy;
        }

        public int getNetWorkState() {
            return type;
        }

        public boolean hasProxy() {
            return proxy;
        }

        public boolean hasVPN() {
            return vpn;
        }
    }

    public interface NetWorkType {
        /**
         * 定义统一数据源来源
         * */
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        @interface Def {
        }

        /**
         * 定义统一数据源来源
         * */
        int UNAVAILABLE = 0;
        int CHINAMOBILE = 1;
        int CHINAUNICOM = 2;
        int CHINATELECOM = 3;
        int OTHER = 4;
        int WIFI = 5;

        /**
         * Maps a kind to its log label, with any value outside 0..5 giving "NetWork_Unknown"; for
         * example getName(2) returns "NetWork_CHN_CUGSM".
         */
        static String getName(int type) {
            switch (type) {
                case UNAVAILABLE:
                    return "NETWORK_UNAVAILABLE";
                case CHINAMOBILE:
                    return "NetWork_CHINA_MOBILE";
                case CHINATELECOM:
                    return "NetWork_CHINA_TELECOM";
                case CHINAUNICOM:
                    return "NetWork_CHN_CUGSM";
                case WIFI:
                    return "NetWork_WIFI";
                case OTHER:
                    return "NETWORK_OTHER";
                default:
                    return "NetWork_Unknown";
            }
        }
    }

    /**
     * Instances hold no state and are created only inside this class to reach the instance checks.
     */
    private NetworkUtils() {}

    public static synchronized int getNetWorkState() {
        return networkType;
    }

    /**
     * Synchronized on the class, the same lock used by getNetWorkState and getNetworkSnapshot, so
     * a snapshot never mixes the kind from one refresh with flags from another.
     */
    private static synchronized void setNetWorkState(@NetWorkType.Def int type, boolean vpn, boolean proxy) {
        networkType = type;
        NetworkUtils.vpn = vpn;
        NetworkUtils.proxy = proxy;
    }

    /**
     * 获得网络快照
     * @return 网络快照
     * */
    public static synchronized NetworkSnapshot getNetworkSnapshot() {
        return new NetworkSnapshot(networkType, vpn, proxy);
    }

    /**
     * 初始化
     * */
    public static void init(Context context) {
        // With a null context nothing is registered and the stored state is left unchanged.
        if (context == null) {
            return;
        }
        // The receiver is registered only while none is stored; a later init call only refreshes
        // the state.
        if (gNetworkConnectBroadcastReceiver == null) {
            try {
                NetworkConnectBroadcastReceiver receiver = new NetworkConnectBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(receiver, filter);
                // Stored only after registerReceiver returns, so a throw leaves the field null and
                // a later init tries again.
                gNetworkConnectBroadcastReceiver = receiver;
            } catch (Exception e) {
                // A registration failure is reported, but the state below is still computed.
                LogApi.ins().report(e);
            }
        }
        NetworkUtils tool = new NetworkUtils();
        // VPN counts as present when either the interface scan or the ConnectivityManager check
        // finds one.
        setNetWorkState(tool.parse(context), tool.vpn() || tool.vpn(context), tool.proxy(context));
    }

    /**
     * 注册移动网络监听
     * @param l 注册监听器
     * */
    public static void registerMobileNetworkListener(MobileNetworkListener l) {
        // A listener passed before init has stored a receiver is dropped, not kept for later.
        if (gNetworkConnectBroadcastReceiver == null || l == null)
            return;
        gNetworkConnectBroadcastReceiver.registerMobileNetworkListener(l);
    }

    /**
     * 反注册移动网络监听
     * @param l 移除监听器
     * */
    public static void unregisterMobileNetworkListener(MobileNetworkListener l) {
        if (gNetworkConnectBroadcastReceiver == null || l == null)
            return;
        gNetworkConnectBroadcastReceiver.unregisterMobileNetworkListener(l);
    }

    public interface MobileNetworkListener {
        void onChangeToMobileNetwork();
    }

    /**
     * The lock guards the listener list and also serializes refreshes, so two broadcasts cannot
     * interleave the read of the old kind and the write of the new one.
     */
    private static class NetworkConnectBroadcastReceiver extends BroadcastReceiver {
        final private ReentrantLock locker = new ReentrantLock();
        final private ArrayList<WeakReference<MobileNetworkListener>> listeners = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null)
                return;
            if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                // The lock is held while listeners run; because ReentrantLock is reentrant, a
                // listener may register or unregister on the same thread without blocking.
                locker.lock();
                try {
                    // Read before the refresh overwrites it, so it can be compared with the new
                    // kind.
                    int now = getNetWorkState();
                    NetworkUtils tool = new NetworkUtils();
                    int sf = new NetworkUtils().parse(context);
                    setNetWorkState(sf, tool.vpn() || tool.vpn(context), tool.proxy(context));
                    // Fires only when a kind other than WIFI or UNAVAILABLE follows WIFI or
                    // UNAVAILABLE: WIFI (5) to OTHER (4) calls listeners, UNAVAILABLE (0) to
                    // CHINAMOBILE (1) calls them, OTHER to CHINAUNICOM does not.
                    if (sf != now) {
                        if (sf != NetWorkType.UNAVAILABLE && sf != NetWorkType.WIFI) {
                            if (now == NetWorkType.WIFI || now == NetWorkType.UNAVAILABLE) {
                                callbackMobileNetworkListener();
                            }
                        }
                    }
                } catch (Exception ignore) {
                } finally {
                    locker.unlock();
                }
            }
        }

        /**
         * Runs with the lock held and prunes null or cleared references as it iterates; an
         * exception from a listener ends the loop and is swallowed by the catch in onReceive.
         */
        private void callbackMobileNetworkListener() {
            for (Iterator<WeakReference<MobileNetworkListener>> itor = listeners.iterator(); itor.hasNext(); ) {
                WeakReference<MobileNetworkListener> listener = itor.next();
                if (listener == null) {
                    itor.remove();
                } else {
                    MobileNetworkListener l = listener.get();
                    if (l == null) {
                        itor.remove();
                    } else {
                        l.onChangeToMobileNetwork();
                    }
                }
            }
        }

        /**
         * Duplicates are kept, so a listener added twice is called twice until unregistered.
         */
        public void registerMobileNetworkListener(MobileNetworkListener l) {
            locker.lock();
            try {
                listeners.add(new WeakReference<>(l));
            } finally {
                locker.unlock();
            }
        }

        public void unregisterMobileNetworkListener(MobileNetworkListener l) {
            locker.lock();
            try {
                for (Iterator<WeakReference<MobileNetworkListener>> itor = listeners.iterator(); itor.hasNext(); ) {
                    WeakReference<MobileNetworkListener> listener = itor.next();
                    if (listener == null) {
                        itor.remove();
                    } else {
                        MobileNetworkListener registered = listener.get();
                        // Compares by identity and removes every entry for l, plus any whose
                        // referent has been collected.
                        if (registered == null || registered == l) {
                            itor.remove();
                        }
                    }
                }
            } finally {
                locker.unlock();
            }
        }
    }


    /**
     * Scans the interfaces for one that is up, has at least one address and is named exactly
     * "tun0" or "ppp0"; any other name, such as "tun1", is not matched, and any Throwable gives
     * false.
     */
    private boolean vpn() {
        boolean has = false;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (en != null) {
                for (NetworkInterface ni : Collections.list(en)) {
                    /**
                     * 获得当前开启的网络接口中是否有 ppp 或 tun的网卡名称
                     * VPN手机端开启之后会同时存在VPN的网络接口
                     * */
                    if (ni != null && ni.isUp() && ni.getInterfaceAddresses().size() != 0) {
                        if (TextUtils.equals("tun0", ni.getName()) || TextUtils.equals("ppp0", ni.getName())) {
                            has = true;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return has;
    }

    /**
     * 判断当前有无VPN
     * @param context 调用上下文
     * @return 当前是否存在VPN
     * */
    private boolean vpn(Context context) {
        if (context == null) {
            return false;
        }
        Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (service != null) {
            return vpn((ConnectivityManager) service);
        }
        return false;
    }

    /**
     * Below API 23 this asks whether the VPN NetworkInfo is connected; from API 23 it checks
     * whether the active network has the VPN transport. Any exception gives false.
     */
    private boolean vpn(ConnectivityManager manager) {
        if (manager == null) return false;
        boolean res = false;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
                if (info != null) {
                    res = info.isConnected();
                }
            } else {
                NetworkCapabilities info = manager.getNetworkCapabilities(manager.getActiveNetwork());
                if (info != null && info.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    res = true;
                }
            }
        } catch (Exception ignore) {
        }
        return res;
    }


    /**
     *
     * 返回值为true有代理，false无代理
     * 检查当前有无代理
     * @param context 上下文
     * @return 当前是否存在代理
     *
     * */
    private boolean proxy(Context context) {
        // A null context gives false without reading any proxy setting.
        if (context == null)
            return false;
        boolean res = false;
        // True from API 14, where the JVM properties http.proxyHost and http.proxyPort are read
        // instead of the Proxy getters.
        boolean honeycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String host = null;
        int port = -1;
        try {
            if (honeycomb) {
                host = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                // A missing port becomes -1, and a non-numeric port throws, which the catch turns
                // into a null host and so false.
                port = Integer.parseInt(portStr != null ? portStr : "-1");
            } else {
                host = Proxy.getHost(context);
                port = Proxy.getPort(context);
            }
        } catch (Exception ignore) {
            host = null;
        }
        if (!TextUtils.isEmpty(host) && port != -1) {
            res = true;
        }
        return res;
    }

    /**
     * 用于解析网络数据源类型
     * @param context 调用上下文
     * @return 当前网络类型 {@link NetWorkType.Def}
     */
    @NetWorkType.Def
    public int parse(Context context) {
        int res = NetWorkType.WIFI;
        Object service;
        // A null context or a missing connectivity service gives UNAVAILABLE, unlike a failed
        // query below.
        if (context != null && (service = context.getSystemService(Context.CONNECTIVITY_SERVICE)) != null) {
            ConnectivityManager manager = (ConnectivityManager) service;
            // 查询失败或没有活动网络时保持 WIFI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities capability = null;
                try {
                    capability = manager.getNetworkCapabilities(manager.getActiveNetwork());
                } catch (Exception e) {
                    LogUtil.e(TAG, "query network status failed:" + e.getMessage());
                }
                if (capability != null) {
                    // From API 23 only WIFI, OTHER or UNAVAILABLE can come back, never a carrier
                    // constant.
                    res = parse(capability);
                }
            } else {
                NetworkInfo info = null;
                try {
                    info = manager.getActiveNetworkInfo();
                } catch (Exception ignore) {
                }
                if (info != null) {
                    // Below API 23 the legacy NetworkInfo path can tell carriers apart; an
                    // exception thrown inside it is not caught here.
                    res = parse(info, context);
                }
            }
        } else {
            res = NetWorkType.UNAVAILABLE;
        }
        LogUtil.d(TAG, "query network status result:" + res);
        return res;
    }

    /**
     * 用于解析并获取到当前正在使用的网络数据源类型
     * @param capabilities 所解析到的当前使用数据源
     * @return 当前网络类型 如有WIFI {@link NetWorkType#WIFI}
     * */
    @NetWorkType.Def
    private int parse(NetworkCapabilities capabilities) {
        // Capabilities with none of the listed transports give UNAVAILABLE even though an active
        // network exists.
        int res = NetWorkType.UNAVAILABLE;
        if (capabilities == null)
            return res;
        // Wi-Fi and Wi-Fi Aware are checked first, so a network with both Wi-Fi and cellular
        // transports counts as WIFI.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
            res = NetWorkType.WIFI;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || capabilities.hasTransport(TRANSPORT_ICV) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
            res = NetWorkType.OTHER;
        }
        return res;
    }

    @NetWorkType.Def
    private int parse(NetworkInfo info, Context context) {
        // A network that is unavailable or neither connected nor connecting gives UNAVAILABLE
        // before its type is looked at.
        if (info != null && info.isAvailable() && info.isConnectedOrConnecting()) {
            int typeId = info.getType();
            // Type ids TYPE_WIFI, TYPE_WIMAX and 13 all map to WIFI.
            if (typeId == ConnectivityManager.TYPE_WIFI
                    || typeId == ConnectivityManager.TYPE_WIMAX
                    || typeId == 13) {
                /**
                 * WLAN OR WIMAX OR type 13
                 * */
                return NetWorkType.WIFI;
            } else if (typeId == ConnectivityManager.TYPE_MOBILE) {
                // A match on the preferred APN's user field returns CHINATELECOM before the extra
                // info is checked.
                if (isChinaMobile(context)) {
                    return NetWorkType.CHINATELECOM;
                }
                /**
                 * cmwap/cmnet for China mobile, 3gnet/uninet/3gwap/uniwap for China Unicom
                 * */
                String name = info.getExtraInfo();
                // The extra info is compared exactly and case-sensitively, so "CMNET" matches
                // neither group and falls through to OTHER.
                if (!TextUtils.isEmpty(name)) {
                    // CMWAP OR CMNET
                    if (TextUtils.equals(name, "cmwap")
                            || TextUtils.equals(name, "cmnet")) {
                        return NetWorkType.CHINAMOBILE;
                    } else if (TextUtils.equals(name, "3gnet")
                            || TextUtils.equals(name, "uninet")
                            || TextUtils.equals(name, "3gwap")
                            || TextUtils.equals(name, "uniwap")) {
                        return NetWorkType.CHINAUNICOM;
                    }
                }
            }
        } else {
            return NetWorkType.UNAVAILABLE;
        }
        // Reached for a mobile network with empty or unlisted extra info and for any connected
        // type other than Wi-Fi, WiMAX, 13 or mobile.
        return NetWorkType.OTHER;
    }

    private boolean isChinaMobile(Context context) {
        Cursor cursor = null;
        if (context == null) {
            return false;
        }
        // Without WRITE_APN_SETTINGS the preferred-APN row is never queried and the result is
        // false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_APN_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        boolean res = false;
        try {
            Uri caUri = Uri.parse("content://telephony/carriers/preferapn");
            cursor = context.getContentResolver().query(caUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; an empty cursor is skipped and the result stays
                // false.
                int index = cursor.getColumnIndex("user");
                // A missing "user" column gives index -1 and leaves the result false.
                if (index > -1) {
                    String user = cursor.getString(index);
                    if (!TextUtils.isEmpty(user)) {
                        // A prefix test, so any user value starting with either string matches.
                        if (user.startsWith("ctwap") || user.startsWith("ctnet")) {
                            res = true;
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            // Only SecurityException is caught here; other exceptions reach the caller after the
            // finally block has run.
            return res;
        } finally {
            // Closes the cursor on every path, including the return from the SecurityException
            // branch.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return res;
    }
}
