/*
 * Runs one shared Baidu location client, turns each fix or error code it delivers into a shared
 * LocationDataInfo, and reports successful fixes to registered listeners and the event bus. init
 * or asyncRequest starts the client on a 5 s scan and arms a watchdog thread. resolve then handles
 * each result and calls stop on a GPS fix, on the fifth network-type fix, on codes 63 or 68, or
 * when the watchdog fires. stop releases the client, runs the one-shot first-location callback
 * and, when asked, hands get()'s result (null unless the last result succeeded) to every listener.
 * State methods are synchronized on the instance, so the SDK callback thread, the watchdog and
 * callers take turns on it, and an optional implementation loaded by reflection runs alongside and
 * logs its own fixes.
 */
package com.pelnoren.chunk.app.common.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.VersionInfo;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.user.UserInformationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import party.xlog.android.sdk.LogApi;

public final class LocationManager {
    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists, and the
     * second check inside it keeps two racing first callers from building two managers.
     */
    public static LocationManager ins() {
        if (_instance.get() == null) {
            synchronized (LocationManager.class) {
                if (_instance.get() == null) {
                    _instance.set(new LocationManager());
                }
            }
        }
        return _instance.get();
    }

    private static final AtomicReference<LocationManager> _instance = new AtomicReference<>();

    public interface ILocationManagerListener {
        void onReceive(LocationDataInfo info);
    }

    private final String TAG = "LocationManager";

    private final Loc locImpl;

    {
        // The finally block below gives the final field its one assignment, so locImpl is set
        // whether or not the lookup threw.
        Loc loc = null;
        try {
            // The class is looked up by name, so when it is absent or has no public no-arg
            // constructor the exception is swallowed and locImpl stays null, which init checks
            // before starting it.
            Class<?> cls = Class.forName("com.pelnoren.chunk.app.common.location.LocImpl");
            Object o = cls.getConstructor().newInstance();
            // An object of any other type is ignored the same way.
            if (o instanceof Loc) loc = (Loc) o;
        } catch (Exception e) {
            // 实现类不可用时不启用
        } finally {
            if (loc != null) {
                loc.setCallback(new Loc.Callback() {
                    // Starting from Double.MIN_VALUE makes a real first fix differ from the
                    // remembered pair, so it gets reported.
                    private double longitudeLast = Double.MIN_VALUE;
                    private double latitudeLast = Double.MIN_VALUE;

                    @Override
                    public void onLocGoogleSuccess(long time, double longitude, double latitude, long duration) {

                        // Repeats of the same coordinates are not logged; only a change in either
                        // value updates the remembered pair and sends a report.
                        boolean reportEvent = !(longitudeLast == longitude && latitudeLast == latitude);
                        if (reportEvent) {
                            longitudeLast = longitude;
                            latitudeLast = latitude;
                            HashMap<String, Object> map = new HashMap<>(4);
                            map.put("longitude", String.valueOf(longitude));
                            map.put("latitude", String.valueOf(latitude));
                            // Negative durations are left out of the report, while time is always
                            // included.
                            if (duration > -1) {
                                map.put("duration", duration);
                            }
                            map.put("time", time);
                            LogApi.ins().report("LocGoogle", map);
                        }
                    }
                });
            }
            locImpl = loc;
        }
    }

    {
        // Runs after the field initializers above it, in textual order, and gives the final list
        // and info their only values; mLastUpdateTime 0 makes the first isNeedUpdate() return
        // true.
        mCallbackListenerList = new ArrayList<>();
        mLocationInfo = new LocationDataInfo();
        mLastUpdateTime = 0;
    }

    /**
     * Number of network-type results (65, 66, 160, 161) after which resolve stops the client; the
     * fifth such result in a session ends it.
     */
    private final int mMaxTimes = 5;

    /**
     * Minimum gap used by isNeedUpdate; at 0 any later millisecond counts as due.
     */
    private final long mUpdateBetweenTime = 0L;

    private final long mTimeOutMillisecond = 2 * 60L * 1000L;

    private final List<ILocationManagerListener> mCallbackListenerList;

    private final LocationDataInfo mLocationInfo;

    private long mLastUpdateTime;

    /**
     * Null until init builds a client and again after stop, which is how resolve and stop tell
     * whether a session is live.
     */
    private LocationClient mLocationClient = null;

    /**
     * Counts network-type fixes in the current session and is reset whenever the client is
     * started.
     */
    private int iTimes = 0;

    private ThreadTimeOut mTimeOutThread;

    /**
     * One-shot callback set by initOnAppStart; stop clears it before calling it, so it runs at
     * most once per setting.
     */
    private LocationManager.ILocationManagerListener mFirstLocationCallbackListener = null;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The field is read once into a local because this callback is not synchronized and
            // stop can null the field at any moment; an empty version string is passed when no
            // client is left.
            LocationClient client = mLocationClient;
            String locationClientV = client == null ? "" : client.getVersion();
            String baiduLocSdkVersion = VersionInfo.getApiVersion();
            resolve(location, locationClientV, baiduLocSdkVersion);
        }
    };

    private LocationManager() {
        // do nothing
    }

    /**
     * Sets the first-location callback and starts a 12 s session whose stop runs only that
     * callback, not the registered listeners. The callback gets get()'s result, so a session that
     * ends without a fix clears the mood rank region, and a fix is sent on through
     * UserInformationData.
     */
    public boolean initOnAppStart(final Context context) {
        mFirstLocationCallbackListener = new ILocationManagerListener() {
            @Override
            public void onReceive(LocationDataInfo info) {
                if (info == null || info.getState() == 0) {
                    BaseUserConfig.ins().setMoodRankRegion(false, "");
                } else {
                    UserInformationData userInformationData = new UserInformationData(context);
                    userInformationData.asyncSilentReportLocation(info);
                }
            }
        };
        return init(context, false, 12000L);
    }

    /**
     * 初始化定位
     */
    public synchronized boolean init(Context context, boolean isNeedAutoCallbackOnStop, final long millisecondOfTimeout) {
        // Becomes true when the client was started or a request was accepted (codes 0 or 6), and
        // stays false otherwise, including when no client could be built.
        boolean result = false;
        // Arms a watchdog in every case, even when the client is already running or cannot be
        // built, so stop follows after millisecondOfTimeout unless a later watchdog replaces this
        // one.
        setAutoStopOnTimeOut(isNeedAutoCallbackOnStop, millisecondOfTimeout);
        // A client is built only when none exists; after stop the field is null again, so the next
        // init builds a fresh one.
        if (mLocationClient == null && context != null) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
            option.setScanSpan(1000 * 5);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
            option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
            option.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
            option.setNeedDeviceDirect(false);// 可选，设置是否需要设备方向结果
            option.setLocationNotify(false);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
            option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
            option.setIsNeedLocationDescribe(false);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
            option.setIsNeedLocationPoiList(false);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
            option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
            option.setIsNeedAltitude(true);// 设置是否需要返回海拔高度信息，默认不需要，但是高精度定位模式下一定会返回海拔高度信息。
            // 仅对低功耗模式和高精度模式有效
            option.setNeedNewVersionRgc(true);// 设置是否需要最新版本的地址信息。默认需要，即等于true。
            // 强烈建议不要设置他为false。因为设置他为false后获取到的地址信息不是最新的，非常有可能错误。
            // 仅对低功耗模式和高精度模式有效。详细信息请查看LocationClient类中的说明。
            try {
                // Any failure in consent, construction or registration leaves the field null, so
                // the null-client branch below logs instead of starting.
                LocationClient.setAgreePrivacy(true);
                mLocationClient = new LocationClient(context.getApplicationContext(), option);
                mLocationClient.registerLocationListener(mLocationListener);
            } catch (Exception e) {
                mLocationClient = null;
                LogApi.ins().report(e, "LocBaidu#F", "init error");
            }
        }
        if (mLocationClient != null) {
            iTimes = 0;
            boolean isStart = mLocationClient.isStarted();

            boolean isNeedUpdate = isNeedUpdate();
            // Only a stopped client that is due for an update is started; otherwise the running
            // client is asked for one extra result through requestLocation.
            if (!isStart && isNeedUpdate) {
                iTimes = 0;
                result = true;
                mLocationInfo.setState(2);
                /* 请求定位成功 */
                mLocationClient.start();

                // This start time is what isNeedUpdate compares against.
                mLastUpdateTime = System.currentTimeMillis();

                // 设置超时，防止长时间不定位上的问题
                setAutoStopOnTimeOut(isNeedAutoCallbackOnStop, millisecondOfTimeout);
            } else {
                // Return codes 0 and 6 are treated as accepted and leave the state waiting; any
                // other code marks it failed, so get() returns null.
                int i = mLocationClient.requestLocation();
                HashMap<String, Object> map = new HashMap<>(4);
                map.put("requestLocation", i);
                map.put("started", isStart ? 1 : 0);
                map.put("needUpdate", isNeedUpdate ? 1 : 0);
                if (i == 0 || i == 6) {
                    result = true;
                    mLocationInfo.setState(2);
                    /* 请求定位成功 */
                    map.put("msg", "set state wait");
                } else {
                    result = false;
                    mLocationInfo.setState(0);
                    map.put("msg", "set state fail");
                }
                LogApi.ins().report("LocBaidu#F", map);
            }
        } else {
            if (BaseUserConfig.ins().isLogin(24355234)) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("msg", "init client is null");
                LogApi.ins().report("LocBaidu#F", map);
            }
        }

        // The reflective implementation is started on every init, using the application context
        // when none is passed.
        if (locImpl != null) {
            if (context != null) {
                locImpl.start(context.getApplicationContext());
            } else {
                Context context1 = BaseApplication.getContext();
                if (context1 != null) {
                    locImpl.start(context1.getApplicationContext());
                }
            }
        }
        return result;
    }

    public void check(Context context) {
        // Asks for a new fix only when none has succeeded yet; a held fix (state 1) makes this a
        // no-op.
        final LocationDataInfo info = get();
        if (info == null) {
            asyncRequest(context);
        }
    }

    /**
     * 设置定位超时，防止永久定位
     */
    private synchronized void setAutoStopOnTimeOut(final boolean isNeedAutoCallbackOnStop, final long millisecondOfTimeout) {
        // The previous watchdog is not interrupted; its flag just stops it from calling stop()
        // when it wakes. The flag is volatile, so the other thread sees it.
        if (mTimeOutThread != null) mTimeOutThread.isStop = true;
        // Only the logging depends on the login check; the new watchdog starts regardless.
        if (BaseUserConfig.ins().isLogin(24355234)) {
            HashMap<String, Object> map = new HashMap<>(3);
            map.put("state", "setAutoTimeout");
            map.put("isNeedAutoCallbackOnStop", isNeedAutoCallbackOnStop ? 1 : 0);
            map.put("millisecondOfTimeout", millisecondOfTimeout);
            LogApi.ins().report("LocBaidu", map);
        }

        mTimeOutThread = new ThreadTimeOut(isNeedAutoCallbackOnStop, millisecondOfTimeout);
        mTimeOutThread.start();
    }

    /**
     * Copies the SDK fix into the shared info with state 1, adds its fields to the log map, posts
     * a copy as event 1 and gives each listener its own clone rather than the shared object.
     */
    @SuppressWarnings("deprecation")
    private synchronized boolean resolveToLocationInfoSuccess(BDLocation position, boolean isGPS, boolean isNeedStop,
                                                              final HashMap<String, Object> map) {
        // The old coordinates are taken before the overwrite, so the result says whether the
        // position changed. True means "changed".
        final double latitude = mLocationInfo.getLatitude();
        final double longitude = mLocationInfo.getLongitude();

        mLocationInfo.setState(1);
        mLocationInfo.setCountry(position.getCountry());
        mLocationInfo.setProvince(position.getProvince());
        mLocationInfo.setCity(position.getCity());
        mLocationInfo.setLongitude(position.getLongitude());
        mLocationInfo.setLatitude(position.getLatitude());
        mLocationInfo.setAddress(position.getAddrStr());
        mLocationInfo.setGPS(isGPS);
        mLocationInfo.setTime(System.currentTimeMillis());
        mLocationInfo.setNeedStop(isNeedStop);

        // 位置与上次不同时返回true
        boolean reportEvent = !(latitude == mLocationInfo.getLatitude() && longitude == mLocationInfo.getLongitude());

        // One clone feeds both the log map and the event.
        LocationDataInfo clone = mLocationInfo.clone();

        if (map != null) {
            map.put("longitude", String.valueOf(clone.getLongitude()));
            map.put("latitude", String.valueOf(clone.getLatitude()));
            map.put("locState", String.valueOf(clone.getState()));
            map.put("gps", clone.isGPS() ? 1 : 0);
            map.put("isNeedStop", isNeedStop ? 1 : 0);
            map.put("time", clone.getTime());
            if (clone.getCountry() != null) map.put("country", clone.getCountry());
            if (clone.getProvince() != null) map.put("province", clone.getProvince());
            if (clone.getCity() != null) map.put("city", clone.getCity());
            if (clone.getAddress() != null) map.put("address", clone.getAddress());
        }

        EventProxy.notifyEvent(1, clone);

        // Listeners hear about fixes only while a client is live; once stop has nulled the field,
        // late results reach only the event.
        if (!CollectionUtils.isEmpty(mCallbackListenerList) && mLocationClient != null) {
            for (ILocationManagerListener listener : mCallbackListenerList) {
                if (listener != null) {
                    try {
                        // A throwing listener is logged and skipped so the rest still run.
                        listener.onReceive(mLocationInfo.clone());
                    } catch (Exception e) {
                        LogApi.ins().report(e, "LocBaidu", "clone info and callback");
                    }
                }
            }
        }
        return reportEvent;
    }

    private synchronized void resolveToLocationInfoFail() {
        // Only the state changes; the last coordinates stay in place, but get() stops returning
        // them.
        mLocationInfo.setState(0);
    }

    /**
     * Example: network results (161) at one spot give iTimes 1, 2, 3 with no stop, and only the
     * first is logged unless the code changes; the fifth sets isStop and stops the client.
     */
    private synchronized void resolve(BDLocation location, String locationClientV, String baiduLocSdkVersion) {
        boolean isStop = false;
        boolean reportEvent = false;
        final HashMap<String, Object> map = new HashMap<>(10);
        if (baiduLocSdkVersion != null) {
            map.put("apiVersion", baiduLocSdkVersion.trim());
        }
        // A null result is logged every time, bypassing the change check, and leaves the state
        // untouched.
        if (location == null) {
            map.put("msg", "resolve,location is null");
            LogApi.ins().report("LocBaidu#F", map);
            return;
        } else {
            map.put("msg", "resolve,location is not null");
        }
        final int locType = location.getLocType();
        map.put("baiduLocType", locType);
        map.put("baiduLocTypeDes", location.getLocTypeDescription() != null ? location.getLocTypeDescription() : "null");
        map.put("baiduLocGnssAccuracyStatus", location.getGnssAccuracyStatus());
        map.put("baiduLocationId", location.getLocationID() != null ? location.getLocationID() : "null");
        map.put("baiduLocTimeStamp", location.getTimeStamp());

        // Logs only when the SDK result code changes, or when a success changes the position.
        // Otherwise each 5 s scan would flood the log.
        reportEvent = mLastReportBaiduLocType != locType;

        switch (locType) {
            case 61: {
                // 61 ： GPS定位结果，GPS定位成功
                isStop = true;
                // A GPS fix ends the session at once.
                reportEvent |= resolveToLocationInfoSuccess(location, true, true, map);
            }
            break;
            case 65:
            case 66:
            case 160:
            case 161: {
                // 161： 网络定位结果，网络定位成功
                // 65： 定位缓存的结果
                // 66： 离线定位结果(缓存的结果)
                iTimes++;
                // Network, cache and offline results keep the session going until mMaxTimes of
                // them have arrived.
                isStop = iTimes >= mMaxTimes;
                reportEvent |= resolveToLocationInfoSuccess(location, false, isStop, map);
            }
            break;
            case 167: {
                // 167： 服务端网络定位失败
                isStop = false;
                // This failure keeps the client scanning for another result.
                resolveToLocationInfoFail();
            }
            break;
            case 63: {
                // 63： 网络不同导致定位失败，请检查网络是否通畅
                isStop = true;
                // This failure ends the session with state 0, so the first-location callback gets
                // null.
                resolveToLocationInfoFail();
            }
            break;
            case 68: {
                // 68： 网络连接失败时，查找本地离线定位时对应的错误码
                isStop = true;
                // Treated as a usable fix and ends the session.
                reportEvent |= resolveToLocationInfoSuccess(location, false, true, map);
            }
            break;
            default: {
                // 其他错误码视为失败
                isStop = false;
                // Other codes mark failure but keep scanning; the watchdog bounds how long that
                // lasts.
                resolveToLocationInfoFail();
            }
        }

        // stop(false) runs the first-location callback but not the listener list; calling the
        // synchronized stop from here re-enters the lock already held.
        if (isStop) stop(false);
        if (reportEvent) {
            // The code is remembered only when a log is sent, so the next comparison is against
            // the last logged code.
            mLastReportBaiduLocType = locType;
            LogApi.ins().report("LocBaidu", map);
        }
    }

    /**
     * 关闭定位
     */
    public synchronized void stop(boolean isNeedAutoCallbackOnStop) {
        // The field is nulled before the client is stopped so resolve and a second stop see no
        // live session; a second call skips this block but still runs the steps after it.
        if (mLocationClient != null) {
            LocationClient client = mLocationClient;
            mLocationClient = null;

            LogUtil.i(TAG, "Stop!!!");
            client.unRegisterLocationListener(mLocationListener);
            HashMap<String, Object> map = new HashMap<>(2);
            if (client.isStarted()) {
                client.stop();
                map.put("msg", "stop on started");
            } else {
                map.put("msg", "stop on not started");
            }

            if (BaseUserConfig.ins().isLogin(24355234)) {
                map.put("state", "stop");
                LogApi.ins().report("LocBaidu", map);
            }
        }

        // Taken once so the first callback and every listener get the same value, null unless the
        // last result succeeded.
        LocationDataInfo info = get();

        // Cleared before the call, so re-entering stop from the callback cannot run it twice.
        if (mFirstLocationCallbackListener != null) {
            LocationManager.ILocationManagerListener listener = this.mFirstLocationCallbackListener;
            this.mFirstLocationCallbackListener = null;
            try {
                listener.onReceive(info);
            } catch (Exception e) {
                LogApi.ins().report(e, "LocBaidu#F", "first callback fail");
            }
        }

        // Watchdogs armed by asyncRequest pass true; stops from resolve and from initOnAppStart's
        // session pass false.
        if (!isNeedAutoCallbackOnStop) return;

        // Unlike the success path, all listeners here share the one object returned by get().
        if (!CollectionUtils.isEmpty(mCallbackListenerList)) {
            for (ILocationManagerListener listener : mCallbackListenerList) {
                if (listener != null) {
                    try {
                        listener.onReceive(info);
                    } catch (Exception e) {
                        LogApi.ins().report(e, "LocBaidu#F", "callback fail");
                    }
                }
            }
        }
    }

    /**
     * @return 返回不为null说明需要执行正常业务逻辑，否则不需要做任何操作<br />
     * 如果调用此方法，需要在客户对象中实现检查定位的逻辑
     */
    public synchronized LocationDataInfo get() {
        // State 1 means a successful fix; waiting (2) and failed (0) both give null, and callers
        // get a copy.
        if (mLocationInfo.getState() == 1) {
            // 定位成功时，可以直接获取定位信息
            return mLocationInfo.clone();
        }
        // 在未定位或定位中的情况
        return null;
    }

    /**
     * Duplicate and null listeners are ignored. Changes to the list take the same lock as the
     * callbacks that iterate it.
     */
    public synchronized void registerLocationManagerListener(final ILocationManagerListener listener) {
        if (listener != null && !mCallbackListenerList.contains(listener)) mCallbackListenerList.add(listener);
    }

    public synchronized void unregisterLocationManagerListener(final ILocationManagerListener listener) {
        if (listener != null) mCallbackListenerList.remove(listener);
    }

    /**
     * No-op base that mLocationListener overrides to forward each result to resolve.
     */
    static class LocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
        }
    }

    public void asyncRequest(Context context) {
        // Passes 0, which the private overload turns into a 120 s timeout.
        asyncRequest(context, 0);
    }

    /**
     * 需要更新位置时发起定位
     *
     * @param timeoutOfSeconds 超时秒数，小于1时按120秒处理
     */
    private synchronized void asyncRequest(Context context, int timeoutOfSeconds) {
        // With a zero gap this returns early only when called again within the same millisecond as
        // the last start.
        boolean isNeedUpdate = isNeedUpdate();
        if (!isNeedUpdate) return;

        if (timeoutOfSeconds < 1) timeoutOfSeconds = 60 * 2;
        // Example: 0 becomes 120, giving 120000 ms; multiplying by a long keeps large second
        // counts from overflowing int.
        long timeoutMillis = timeoutOfSeconds * 1000L;

        boolean asyncRetOk = false;
        // Only a built but stopped client is started here, with a watchdog that calls back
        // listeners; a missing or already running client goes to init, which builds one or calls
        // requestLocation.
        if (mLocationClient != null) {
            if (!mLocationClient.isStarted()) {
                iTimes = 0;
                mLocationInfo.setState(2);
                /* 请求定位成功 */
                mLocationClient.start();

                mLastUpdateTime = System.currentTimeMillis();
                asyncRetOk = true;

                // 设置超时，防止长时间不定位上的问题
                setAutoStopOnTimeOut(true, timeoutMillis);
            }
        }

        if (!asyncRetOk) init(context, true, timeoutMillis);
    }

    /**
     * @return 返回true表示 需要更新位置信息
     */
    private boolean isNeedUpdate() {
        final long lastUpdateTime = mLastUpdateTime;
        final long currentMillis = System.currentTimeMillis();
        final long betweenTime = mUpdateBetweenTime;
        // Example: a last start at 1000 and a current time of 1001 give 1 > 0, so an update is
        // due; a last time of 0 means never started.
        final boolean isUpdate = lastUpdateTime == 0 || System.currentTimeMillis() - lastUpdateTime > betweenTime;

        if (BaseUserConfig.ins().isLogin(24355234)) {
            HashMap<String, Object> map = new HashMap<>(5);
            map.put("state", "isNeedUpdate");
            map.put("isNeedAutoCallbackOnStop", lastUpdateTime);
            map.put("currentTimeMillis", currentMillis);
            map.put("betweenTime", betweenTime);
            map.put("msg", "value=" + (isUpdate ? 1 : 0));
            LogApi.ins().report("LocBaidu", map);
        }

        return isUpdate;
    }

    /**
     * Watchdog that sleeps for the timeout and then stops location unless it was disarmed; an
     * interrupt cuts the sleep short and still stops.
     */
    private class ThreadTimeOut extends Thread {
        private volatile boolean isStop = false;

        private final boolean isNeedAutoCallbackOnStop;
        private final long millisecondOfTimeout;

        ThreadTimeOut(boolean isNeedAutoCallbackOnStop, long millisecondOfTimeout) {
            this.millisecondOfTimeout = millisecondOfTimeout;
            this.isNeedAutoCallbackOnStop = isNeedAutoCallbackOnStop;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(millisecondOfTimeout);
            } catch (InterruptedException e) {
                // 被中断时同样按超时处理
            } finally {
                // Being in finally, the check is reached after both a normal wake and an
                // interrupt.
                if (!isStop) LocationManager.this.stop(isNeedAutoCallbackOnStop);
            }
        }
    }

    /**
     * Starts at Integer.MIN_VALUE so the first result code differs and is logged.
     */
    private int mLastReportBaiduLocType = Integer.MIN_VALUE;
}
