/*
 * Bootstraps the app's networking, logging and device-event handling from the Application
 * lifecycle. onCreate installs a connection-error hook that reports only selected IOExceptions.
 * initHttp builds the API client, the download client, the log-upload client and the LogApi
 * reporter from one shared set of TLS objects, headers, user agent and DNS. When the DNS cannot
 * resolve the API host, asyncSerHost fetches a new host and, on success, rebuilds the clients
 * through initHttp(true). Screen and USB broadcasts become the overridable onScreen* hooks and USB
 * reports, with the screen-off hook delayed by two minutes.
 */
package com.pelnoren.chunk.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.util.Pair;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.common.download.manager.DownloadManager;
import com.pelnoren.chunk.app.common.location.LocationDataInfo;
import com.pelnoren.chunk.app.common.location.LocationManager;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.config.init.AppConfigData;
import com.pelnoren.chunk.app.tools.http.HttpDnsManager;
import com.pelnoren.chunk.app.tools.http.HttpRequestUtils;
import com.pelnoren.chunk.app.tools.http.HttpVersionInterceptor;
import com.pelnoren.chunk.app.tools.http.tls.TrustManager;
import com.pelnoren.chunk.app.utils.CrashHandler;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.truetime.TrueTime;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.client.HcDownloader;
import com.pelnoren.http.client.HttpClientConfig;
import com.pelnoren.http.client.security.SwitchVerifier;
import com.pelnoren.http.task.HttpAsyncTask;
import com.pelnoren.plog.LogManager;
import com.pelnoren.plog.PartyLogManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HCIntercept;
import okhttp3.HcDns;
import okhttp3.HcDnsReviewListener;
import okhttp3.Interceptor;
import okhttp3.internal.Version;

import org.json.JSONArray;
import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;
import party.xlog.android.sdk.LogApiOption;

abstract class AbsApplication extends AbsUploadLogApplication {

    /**
     * Guards asyncSerHost so that only one host refresh runs at a time; it is set by compareAndSet
     * and cleared only inside the refresh callback.
     */
    final AtomicBoolean locker = new AtomicBoolean(false);

    /**
     * Hosts that already have a DNS review listener attached on the shared DNS instance.
     */
    private final Set<String> reviewedHosts = Collections.synchronizedSet(new HashSet<>());

    @Override
    public void onCreate() {
        super.onCreate();
        // onUnknownService always reports, attaching the trimmed url, or the literal text "null"
        // when the url is absent; onConnectFailed filters through hasIgnore first.
        HCIntercept.init(new HCIntercept.ICallbackListener() {
            @Override
            public void onUnknownService(IOException e, String url) {
                final HashMap<String, String> map = new HashMap<>(2);
                map.put("url", url == null ? "null" : url.trim());
                LogApi.ins().report(e, map);
            }

            @Override
            public void onConnectFailed(IOException e) {
                if (hasIgnore(e)) {
                    return;
                }
                // Even after hasIgnore lets an exception through, an empty message drops it and a
                // message containing the timeout text drops it, so only non-empty, non-timeout
                // messages reach LogApi.
                final String msg = e.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    //针对Connection timed out Bug
                    if (msg.contains("Connection timed out")) {
                        return;
                    }
                    LogApi.ins().report(e);
                }
            }

            // Returns true (skip) for a null exception, a SocketTimeoutException, an exception
            // with no cause, or one whose cause is a TrustManager.HcCertException; for example, an
            // IOException wrapping a plain SocketException cause is not ignored.
            private boolean hasIgnore(IOException e) {
                if (e == null) {
                    return true;
                }
                if (e instanceof SocketTimeoutException) {
                    return true;
                }
                Throwable cause = e.getCause();
                if (cause == null) {
                    return true;
                }
                return cause instanceof TrustManager.HcCertException;
            }
        });
    }

    /**
     * Each call creates new receiver instances and registers them against this application.
     */
    final void initAppReceiver() {
        ScreenBroadcastReceiver.registerReceiver(this);
        UsbBroadcastReceiver.registerReceiver(this);
    }

    /**
     * Builds the base headers used by both the API client and asyncSerHost; the HarmonyOS keys and
     * cli-model-assembly are added only when they apply, so the set of keys varies by device.
     */
    private HashMap<String, String> generatorHttpHeaderMap() {
        final HashMap<String, String> header = new HashMap<>(20);
        header.put("app-channel", AppConfig.appChannel());   //渠道号
        header.put("app-version", AppConfig.appVersionName());   //app版本
        header.put("cli-uniqid", DeviceConfig.getId());   //设备编号
        header.put("cli-idfa", "");   //安卓传空字符串即可
        header.put("cli-os", "android");     //系统
        header.put("cli-os-version", DeviceConfig.getVersionName());  //系统
        if (DeviceConfig.isHarmonyOS()) {
            header.put("cli-ohos-version", DeviceConfig.getHarmonyOSVersion());    //鸿蒙
            header.put("cli-ohos-build-version", DeviceConfig.getHarmonyBuildOSVersion());     //鸿蒙
            header.put("cli-ohos-api-version", String.valueOf(DeviceConfig.getHarmonyApiVersion()));     //鸿蒙
        }
        header.put("cli-model", DeviceConfig.getModel());  //设备类型
        String assembly = DeviceConfig.getModelAssembly();
        if (!TextUtils.isEmpty(assembly)) {
            header.put("cli-model-assembly", assembly);
        }
        header.put("cli-resolution", DeviceConfig.getResolution());   //分辨率
        header.put("cli-mcc", DeviceConfig.getDeviceMCC());  //移动网络国家代号
        header.put("cli-mnc", DeviceConfig.getDeviceMNC());  //移动网络代号
        header.put("cli-icc", DeviceConfig.getDeviceICC());  //移动网络sim卡ISO标准国家码iso_country_code
        header.put("cli-app", "ck");
        header.put("cli-app-pkg", getPackageName());
        return header;
    }

    /**
     * First-time setup: builds all clients without shutting anything down, then initializes
     * DownloadManager, which the rebuild path initHttp(true) does not repeat.
     */
    protected void initHttp() {
        initHttp(false);
        DownloadManager.init(this);
    }

    protected void initHttp(boolean repeat) {
        // The generated agent string is registered with Version and also passed to every client
        // config built below, so they carry the same agent.
        final String generator = new Version.UserAgent("Party", "3.6.0").generator();
        Version.userAgent(generator);
        Pair<X509TrustManager, SSLSocketFactory> pair = TrustManager.get();
        TrustManager.HcVerifier hcVerifier = TrustManager.getHostnameVerifier();
        HcDns hcDns = initDns();
        String serHost = ServerConfig.getHost(ServerConfig.getSerAPI());
        // reviewedHosts.add returns false for a host already seen, so repeated initHttp calls,
        // including rebuilds after a host switch, never attach a second review listener for the
        // same host to the shared DNS instance; an empty host gets no listener.
        if (!TextUtils.isEmpty(serHost) && reviewedHosts.add(serHost)) {
            hcDns.addListener(new HcDnsReviewListener(serHost) {
                @Override
                public void onNoneResolve(String host) {
                    // A resolve failure for the API host starts a host refresh that also
                    // re-requests app config if the refresh succeeds.
                    asyncSerHost(host, true);
                }
            });
        }
        // The network flags are read and written through the helper app instance, not kept in this
        // config, so a rebuilt client sees the same flags.
        final SwitchVerifier switchVerifier = new SwitchVerifier() {
            @Override
            public int getNetFlags() {
                return HelperUtils.getHelperAppInstance().getFlagOfHttp();
            }

            @Override
            public void setNetFlags(int flags) {
                HelperUtils.getHelperAppInstance().setFlagOfHttp(flags);
            }
        };
        HashMap<String, String> header = generatorHttpHeaderMap();
        Interceptor interceptor = HttpVersionInterceptor.get();
        final HttpClientConfig config = new HttpClientConfig()
                .withSecurityHostnameVerifier(hcVerifier)
                .withSecurityOfTrustManager(pair.first)
                .withSecurityOfSSLSocketFactory(pair.second)
                .withHost(ServerConfig.getSerAPI())
                .withBaseHeaders(header)
                .withUserAgent(generator)
                .withSecurity(switchVerifier)
                .withInterceptor(interceptor)
                .withDns(hcDns);
        // On a rebuild, the existing client is shut down and the request queue cleared before the
        // new config is installed.
        if (repeat) {
            HttpClientEx.shutdownHttpClient();
            HttpRequestUtils.clearBlockingQueue();
        }
        HttpClientEx.init(config);
        //可以重建当前Http客户端
        final HttpClientConfig downloadConfig = new HttpClientConfig()
                .withSecurityHostnameVerifier(hcVerifier)
                .withSecurityOfTrustManager(pair.first)
                .withSecurityOfSSLSocketFactory(pair.second)
                .withPoolSize(10)
                .withInterceptor(interceptor)
                .withUserAgent(generator)
                .withDns(hcDns);
        // The download client reuses the TLS objects, interceptor, agent and DNS, but has no base
        // host or headers and a pool size of 10; on a rebuild it is shut down before re-init in
        // the same way.
        if (repeat) {
            HcDownloader.ins().shutdownHttpClient();
        }
        HcDownloader.ins().init(downloadConfig);
        //增加task debug exception监听
        HttpAsyncTask.init((thread, throwable) -> {
            // Every uncaught task exception goes to BuglyManager; it is also forwarded to
            // CrashHandler only when the app is not in online mode.
            BuglyManager.report(throwable);
            if (!AppConfig.isOnline()) {
                CrashHandler.ins().uncaughtException(thread, throwable);
            }
        });
        // initLogReport must run after HttpClientEx.init because it copies TLS settings and the
        // agent from the last config installed there; first-time setup also initializes
        // PartyLogManager with the base context, while a rebuild only replaces the log client.
        if (repeat) {
            initLogReport(hcDns);
        } else {
            initLogReport(getBaseContext(), hcDns);
        }
        // LogApi is initialized only once, with its own trust pair from TrustManager.get(true) and
        // timestamps from the server-adjusted clock, so a host switch does not rebuild it.
        if (!repeat) {
            final Pair<X509TrustManager, SSLSocketFactory> logTrustPair = TrustManager.get(true);
            LogApi.init(this, new LogApiOption.Builder()
                    .withHttpConfig(logTrustPair.first)
                    .withHttpConfig(logTrustPair.second)
                    .withHttpConfig(TrustManager.getHostnameVerifier())
                    .withAppKey("party")
                    .withLog(false)
                    .withGenerator(TimeFormat::getServerTimeMillisByLocal)
                    .build());
        }
    }

    /**
     * Always returns the HttpDnsManager singleton, so every client and review listener set up here
     * shares one DNS instance.
     */
    protected final HcDns initDns() {
        return HttpDnsManager.ins();
    }

    private void initLogReport(Context context, HcDns hcDns) {
        PartyLogManager.getInstance().init(context);
        initLogReport(hcDns);
    }

    /**
     * 完成注册日志上报地址
     */
    protected void initLogReport(HcDns hcDns) {
        // If the log URL is not an http or https URL, config becomes null and the overload below
        // does nothing, leaving log upload unconfigured.
        String pLogUrl = ServerConfig.getPLogSerAPI();
        com.pelnoren.plog.http.HttpClientConfig config;
        if (URLUtil.isNetworkUrl(pLogUrl)) {
            config = new com.pelnoren.plog.http.HttpClientConfig()
                    .baseUrl(pLogUrl)
                    .hostnameVerifier(HttpClientEx.getLastConfigHostnameVerifier())
                    .sslSocketFactory(HttpClientEx.getLastConfigSslSocketFactory())
                    .trustManager(HttpClientEx.getLastConfigTrustManager())
                    .userAgent(HttpClientEx.getLastConfigUserAgent())
                    .dns(hcDns);
        } else {
            config = null;
        }
        initLogReport(config);
    }

    private void initLogReport(com.pelnoren.plog.http.HttpClientConfig config) {
        if (config != null) {
            // Location is sampled once here for the static headers, with empty strings when it is
            // unverified, while getLocationInfo below re-reads it on each call and returns nulls
            // instead.
            final LocationDataInfo info = LocationManager.ins().get();
            final String longitude, latitude;
            if (info != null && info.hasVerify()) {
                longitude = String.valueOf(info.getLongitude());
                latitude = String.valueOf(info.getLatitude());
            } else {
                longitude = "";
                latitude = "";
            }
            final HashMap<String, String> header = new HashMap<>();
            header.put("cli-os", "android");     //系统
            header.put("cli-os-version", DeviceConfig.getVersionName());  //系统
            header.put("cli-app", "ck");
            header.put("cli-app-pkg", getPackageName());
            header.put("app-version", AppConfig.appVersionName());   //app版本
            header.put("cli-mnc", DeviceConfig.getDeviceMNC());  //移动网络代号
            header.put("cli-mcc", DeviceConfig.getDeviceMCC());  //移动网络国家代号
            header.put("cli-lon", longitude);  //经度
            header.put("cli-lat", latitude);  //纬度
            header.put("cli-uniqid", DeviceConfig.getId());
            header.put("cli-model", DeviceConfig.getModel());
            String assembly = DeviceConfig.getModelAssembly();
            if (!TextUtils.isEmpty(assembly)) {
                header.put("cli-model-assembly", assembly);
            }
            config.baseHeaders(header);
            final LogManager manager = PartyLogManager.getInstance();
            // Values that change over time, such as location, user id and server-adjusted time,
            // are supplied through these callbacks instead of the fixed header map.
            manager.register(new LogManager.RealtimeHeaderListener() {
                @Override
                public Pair<String, String> getLocationInfo() {
                    final LocationDataInfo info = LocationManager.ins().get();
                    String longitude = info != null && info.hasVerify() ? String.valueOf(info.getLongitude()) : null;
                    String latitude = info != null && info.hasVerify() ? String.valueOf(info.getLatitude()) : null;
                    return new Pair<>(longitude, latitude);
                }

                @Override
                public int getUserId() {
                    return BaseUserConfig.ins().getUserIdInt();
                }

                @Override
                public long getTime() {
                    return TimeFormat.getServerTimeMillisByLocal();
                }
            });
            manager.initClient(config);
        }
    }

    protected void asyncSerHost(String host, boolean hasConfigChangedInside) {
        // If another refresh holds the lock, this call returns at once without queuing, so a
        // second resolve failure during a refresh is dropped.
        if (!locker.compareAndSet(false, true)) {
            return;
        }
        final String generator = new Version.UserAgent("Party", "3.6.0").generator();
        Pair<X509TrustManager, SSLSocketFactory> pair = TrustManager.get();
        TrustManager.HcVerifier hcVerifier = TrustManager.getHostnameVerifier();
        HashMap<String, String> header = generatorHttpHeaderMap();
        // This config carries only TLS objects, headers and agent, with no host, DNS or
        // interceptor, and is used only for the AppConfigData host request.
        final HttpClientConfig config = new HttpClientConfig()
                .withSecurityHostnameVerifier(hcVerifier)
                .withSecurityOfTrustManager(pair.first)
                .withSecurityOfSSLSocketFactory(pair.second)
                .withBaseHeaders(header)
                .withUserAgent(generator);
        // The lock is released only inside this callback, after any rebuild, so a new refresh
        // cannot start until the rebuilt clients are in place.
        new AppConfigData().asyncSerHost(config, success -> {
            if (success) {  //重置主站host成功，则必须重置Http客户端
                initHttp(true);
                if (hasConfigChangedInside) {  //当向主站请求配置数据时
                    // With hasConfigChangedInside set, the subclass reloads config with repeat
                    // true against the new host.
                    initRequestAppConfigData(true);
                }
            }
            locker.set(false);
        });
    }

    protected final void initRequestAppConfigData() {
        initRequestAppConfigData(false);
    }

    /**
     * Subclasses load app config here; the no-argument wrapper passes false for the first load,
     * and asyncSerHost passes true after a host change.
     */
    protected abstract void initRequestAppConfigData(boolean repeat);

    protected void initTrueTime() {
        // Runs as a background Task so the time sync stays off the calling thread; it uses a 1000
        // ms connection timeout and caches through the helper app instance, and an IOException is
        // only logged.
        new Task(
                0,
                (task, id, args) -> {
                    try {
                        TrueTime.build()
                                .withSharedPreferencesCache(HelperUtils.getHelperAppInstance())
                                .withConnectionTimeout(1000)
                                .initialize();
                    } catch (IOException e) {
                        LogUtil.e("TrueTime", e);
                    }
                }
        ).postToBackground();
    }

    /**
     * Empty hooks for subclasses, called by ScreenBroadcastReceiver from the main thread.
     */
    protected void onScreenOn() {
    }

    protected void onScreenUserPresent() {
    }

    protected void onScreenOff() {
    }

    /**
     * Forwards USB device, accessory and connection-state broadcasts to onReceiveUsbChanged on a
     * background task, holding the application only weakly.
     */
    static class UsbBroadcastReceiver extends BroadcastReceiver {

        final String USB_STATE = "android.hardware.usb.action.USB_STATE";

        private final WeakReference<AbsApplication> app;
        private final IntentFilter intentFilter;

        static void registerReceiver(final AbsApplication application) {
            final UsbBroadcastReceiver receiver = new UsbBroadcastReceiver(application);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From API 33 a flags value is passed with the registration; older releases
                    // use the two-argument form, and any registration error is reported, not
                    // thrown.
                    application.registerReceiver(receiver, receiver.intentFilter, 2);
                } else {
                    application.registerReceiver(receiver, receiver.intentFilter);
                }
            } catch (Exception ignore) {
                BuglyManager.report(ignore);
            }
        }

        private UsbBroadcastReceiver(final AbsApplication application) {
            app = new WeakReference<>(application);
            intentFilter = new IntentFilter();
            intentFilter.setPriority(999);
            intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            //外设接口附加和分离
            intentFilter.addAction("android.hardware.usb.action.USB_ACCESSORY_ATTACHED");
            intentFilter.addAction("android.hardware.usb.action.USB_ACCESSORY_DETACHED");
            //USB 连接状态改变
            intentFilter.addAction(USB_STATE);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (context == null) {
                return;
            }
            final String action = intent.getAction();
            try {
                // The application and action travel as task args and are checked again inside; if
                // the weak reference was cleared, args[0] is null, fails the instanceof test, and
                // the event is skipped.
                new Task(0, (task, id, args) -> {
                    if (args.length != 2) {
                        return;
                    }
                    if (args[0] instanceof AbsApplication && args[1] instanceof String) {
                        ((AbsApplication) args[0]).onReceiveUsbChanged((String) args[1]);
                    }
                }, app.get(), action).postToBackground();
            } catch (Exception e) {
                LogApi.ins().report(e, "USB");
            }
        }
    }

    /**
     * Reports the current USB device list together with the action that triggered it; a null or
     * empty list sends nothing, so a detach that leaves no devices produces no report.
     */
    private void onReceiveUsbChanged(String action) {
        final JSONArray array = new DeviceConfig.UsbExt().getJsonArray(this);
        if (array == null || array.length() <= 0) {
            return;
        }
        JSONObject json = JsonUtils.putOpt(new JSONObject(), "devices", array);
        JsonUtils.putOpt(json, "act", action);
        LogApi.ins().report("USB", json);
    }

    /**
     * Turns screen broadcasts into delayed hooks: SCREEN_OFF only schedules onScreenOff, and
     * hasCallScreenOff records that the hook actually fired so the screen-on and unlock hooks pair
     * with it.
     */
    static class ScreenBroadcastReceiver extends BroadcastReceiver {

        private volatile boolean hasCallScreenOff = false;

        private final WeakReference<AbsApplication> mApp;
        private final IntentFilter intentFilter;
        private final InnerHandler mInnerHandler;

        private ScreenBroadcastReceiver(final AbsApplication application) {
            mApp = new WeakReference<>(application);
            mInnerHandler = new InnerHandler(this::onScreenOffCallbackDelay);
            intentFilter = new IntentFilter();
            intentFilter.setPriority(999);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        }

        static void registerReceiver(final AbsApplication application) {
            final ScreenBroadcastReceiver receiver = new ScreenBroadcastReceiver(application);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    application.registerReceiver(receiver, receiver.intentFilter, 2);
                } else {
                    application.registerReceiver(receiver, receiver.intentFilter);
                }
            } catch (Exception ignore) {
                BuglyManager.report(ignore);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                onScreenOnCallback();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onScreenOffCallback();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                onScreenUserPresentCallback();
            }
        }

        /**
         * Cancels any pending delayed screen-off, and calls onScreenOn only if onScreenOff already
         * ran, leaving the flag set so a later unlock still fires. Example: off at 0 s and on at
         * 60 s gives no hook; off at 0 s and on at 150 s gives onScreenOff at 120 s, then
         * onScreenOn at 150 s.
         */
        private void onScreenOnCallback() {
            mInnerHandler.clearMessageOfScreenOff();
            AbsApplication application = mApp.get();
            if (application == null) {
                return;
            }
            synchronized (this) {
                if (hasCallScreenOff) {
                    application.onScreenOn();
                }
            }
        }

        /**
         * Unlock clears the flag, so each onScreenOff is matched by at most one
         * onScreenUserPresent; an unlock within two minutes of screen-off calls no hook.
         */
        private void onScreenUserPresentCallback() {
            mInnerHandler.clearMessageOfScreenOff();
            AbsApplication application = mApp.get();
            if (application == null) {
                return;
            }
            synchronized (this) {
                if (hasCallScreenOff) {
                    hasCallScreenOff = false;
                    application.onScreenUserPresent();
                }
            }
        }

        private void onScreenOffCallback() {
            mInnerHandler.sendMessageOfScreenOff();
        }

        /**
         * The flag check means extra delayed messages call onScreenOff only once until an unlock
         * resets the flag.
         */
        private void onScreenOffCallbackDelay() {
            AbsApplication application = mApp.get();
            if (application == null) {
                return;
            }
            synchronized (this) {
                if (!hasCallScreenOff) {
                    hasCallScreenOff = true;
                    application.onScreenOff();
                }
            }
        }

        static class InnerHandler extends Handler {
            /**
             * 2 * 60 * 1000 = 120000 ms, the delay before a screen-off is passed on.
             */
            private final int MAX_TIME = 2 * 60 * 1000;
            private final int WHAT_SCREEN_OFF = 10;
            private final InnerHandlerCallback mCallback;

            InnerHandler(InnerHandlerCallback callback) {
                // Bound to the main looper so the delayed callback runs on the main thread, the
                // same thread that delivers the broadcasts to this receiver.
                super(Looper.getMainLooper());
                mCallback = callback;
            }

            final void sendMessageOfScreenOff() {
                sendEmptyMessageDelayed(WHAT_SCREEN_OFF, MAX_TIME);
            }

            /**
             * Removes every pending screen-off message, so one screen-on or unlock cancels several
             * SCREEN_OFF broadcasts in a row.
             */
            final void clearMessageOfScreenOff() {
                removeMessages(WHAT_SCREEN_OFF);
            }

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHAT_SCREEN_OFF) {
                    if (mCallback != null) {
                        mCallback.onScreenOffDelayCallback();
                    }
                }
            }
        }

        interface InnerHandlerCallback {
            void onScreenOffDelayCallback();
        }
    }
}
