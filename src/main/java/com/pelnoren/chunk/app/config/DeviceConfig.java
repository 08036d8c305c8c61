package com.pelnoren.chunk.app.config;

import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

public class DeviceConfig {
    /** 最低分辨率大小 540*960 */
    private static final int WIDTH_PIXELS = 540;
    /**
     * Together with WIDTH_PIXELS this is the minimum size checkEnvironment accepts. Both are
     * compared against the device pixels, not the display pixels. For example, 720*1280 passes
     * (720 >= 540, 1280 >= 960), while 480*854 fails on both sides unless it matches one of the
     * listed exceptions.
     */
    private static final int HEIGHT_PIXELS = 960;
    /** 最低sdk版本，23:Android 6.0 */
    private static final int VER_SION = Build.VERSION_CODES.M;
    /** UUID线程锁 */
    private static final ReentrantLock UUID_LOCK = new ReentrantLock();
    /** 屏幕宽度（像素），如：1080px */
    private static int DISPLAY_WIDTH_PIXELS = 0;
    /** 屏幕高度（像素），如：1920px */
    private static int DISPLAY_HEIGHT_PIXELS = 0;
    /** 设备宽度（像素），如：1080px */
    private static int DEVICE_WIDTH_PIXELS = 0;
    /** 设备高度（像素），如：1920px */
    private static int DEVICE_HEIGHT_PIXELS = 0;

    /**
     * Set to OK at the start of init and overwritten with DeviceConfigError when init gets a null
     * app or initDeviceDisplayPixels throws. A failure during a later configuration-change refresh
     * can also flip it to the error value.
     */
    private static InitType INIT_TYPE = InitType.None;

    /**
     * Holds the 1.5 default until initDeviceDisplayPixels reads the real metrics, so getDensity
     * returns 1.5 before init.
     */
    private static float DISPLAY_DENSITY = 1.5f;
    /**
     * Screen diagonal in inches, computed from the pixel diagonal divided by densityDpi. It stays
     * 0.0 until the display metrics are read.
     */
    private static double DISPLAY_INCHES;
    private static float DISPLAY_DENSITY_SCALED = 1.0f;
    /**
     * Stays 0 before init. VirtualFinger writes whatever value is present here as the screen_dpi
     * string.
     */
    private static int DISPLAY_DENSITY_DPI = 0;

    /** 设备唯一标识符 **/
    private static String ID;
    /**
     * MODEL through VERSION_NAME are set once in init from Build and the Rom helper. Their getters
     * map a null value to an empty string.
     */
    private static String MODEL;
    private static String BRAND;
    private static String MANUFACTURER;
    private static String MODEL_NAME;
    private static String VERSION_NAME;

    /**
     * Verdict written by checkEnvironment. It is None until that method runs, and afterwards OK or
     * one of the error types.
     */
    private static InitType chickEnvironment = InitType.None;

    /** 设备mcc **/
    private static String DEVICE_MCC = "";
    /** 设备mnc **/
    private static String DEVICE_MNC = "";
    /** 设备IMEI **/
    private static String DEVICE_IMEI = "";
    /** 设备icc **/
    private static String DEVICE_ICC = "";
    /** 设备UUID **/
    private static String DEVICE_UUID = "";
    /** 设备UUID Base64 编码数据 **/
    private static String DEVICE_UUID_BASE64 = "";
    /**
     * Set by init and may be null. It is called only from the configuration callback, and only
     * when the display size actually changed.
     */
    private static DeviceConfigurationChangedListener mConfigurationChangedListener;

    /**
     * Registered on the application context by init. Only onConfigurationChanged does work; the
     * memory callbacks are empty.
     */
    private static final ComponentCallbacks2 mComponentCallbacks = new ComponentCallbacks2() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Uses the context from BaseApplication rather than the Application passed to init.
            // When that returns null, nothing is refreshed and the listener is not called.
            Context context = BaseApplication.getContext();
            if (context != null) {
                // The old sizes are captured before the refresh so the listener fires only on a
                // real change. Rotating from 1080*1920 to 1920*1080 fires it; a change that keeps
                // both pixel counts does not.
                int oldWidthPixels = DISPLAY_WIDTH_PIXELS;
                int oldHeightPixels = DISPLAY_HEIGHT_PIXELS;
                // Order matters: initDevicePixels falls back to the display size, so the display
                // size must be refreshed first.
                initDeviceDisplayPixels(context);
                initDevicePixels(context, DISPLAY_WIDTH_PIXELS, DISPLAY_HEIGHT_PIXELS);
                if (mConfigurationChangedListener != null && (oldHeightPixels != DISPLAY_HEIGHT_PIXELS || oldWidthPixels != DISPLAY_WIDTH_PIXELS)) {
                    mConfigurationChangedListener.onDeviceDisplaySizeChanged();
                }
            }
        }

        @Override
        public void onLowMemory() {

        }

        @Override
        public void onTrimMemory(int level) {

        }
    };


    /**
     * Returns OK, or DeviceConfigError when app is null or reading the display metrics throws. The
     * telephony failures below are swallowed and do not change the returned value.
     */
    public static InitType init(Application app, DeviceConfigurationChangedListener listener) {
        // OK is set before any work so that initDeviceDisplayPixels can overwrite it on failure
        // and init returns that error.
        INIT_TYPE = InitType.OK;
        mConfigurationChangedListener = listener;

        if(app != null) {
            initDeviceDisplayPixels(app);
            initDevicePixels(app, DISPLAY_WIDTH_PIXELS, DISPLAY_HEIGHT_PIXELS);
            // The callbacks are registered after the first fill, so later configuration changes
            // refresh values that already exist.
            app.getApplicationContext().registerComponentCallbacks(mComponentCallbacks);

            // Synchronized on the class, the same monitor initIdAfterPermission uses, so ID and
            // hasSelfBuiltId are updated together.
            synchronized (DeviceConfig.class) {
                ID = getAndroidId(app);
            }

            MODEL = Build.MODEL;
            BRAND = Build.BRAND;
            MANUFACTURER = Build.MANUFACTURER;
            // The first call into Rom runs ROM detection, which starts getprop processes and
            // caches the detected name and version for every later Rom query.
            MODEL_NAME = Rom.getModelName();
            VERSION_NAME = Build.VERSION.RELEASE;

            NetworkUtils.init(app);

            // The whole telephony block sits inside a catch-all. If any call throws, the fields
            // not yet assigned keep their initial empty strings.
            Object object = app.getSystemService(Context.TELEPHONY_SERVICE);
            if (object != null) {
                try {
                    /** 通过TelephonyManager读取SIM、运营商及IMEI信息，IMEI需要android.permission.READ_PHONE_STATE权限 */
                    TelephonyManager tm = (TelephonyManager) object;
                    // DEVICE_ICC receives the SIM country ISO code, which getDeviceICC later
                    // returns unchanged.
                    DEVICE_ICC = tm.getSimCountryIso();//获取国家
                    // The operator string is split into its first three characters (MCC) and the
                    // rest (MNC). For example, "46001" gives MCC "460" and MNC "01". A string of
                    // three characters or fewer leaves both codes empty.
                    String networkOperator = tm.getNetworkOperator();
                    if (!TextUtils.isEmpty(networkOperator)) {
                        if (networkOperator.length() > 3) {
                            try {
                                DEVICE_MCC = networkOperator.substring(0, 3);
                            } catch (StringIndexOutOfBoundsException e) {
                                DEVICE_MCC = "";
                            }
                            try {
                                DEVICE_MNC = networkOperator.substring(3);
                            } catch (StringIndexOutOfBoundsException e) {
                                DEVICE_MNC = "";
                            }
                        }
                    } else {
                        // The SIM operator is consulted only when the network operator is empty. A
                        // short but non-empty network operator does not fall back to it.
                        String simOperator = tm.getSimOperator();
                        if (!TextUtils.isEmpty(simOperator) && simOperator.length() > 3) {
                            try {
                                DEVICE_MCC = simOperator.substring(0, 3);
                            } catch (StringIndexOutOfBoundsException ex) {
                                DEVICE_MCC = "";
                            }
                            try {
                                DEVICE_MNC = simOperator.substring(3);
                            } catch (StringIndexOutOfBoundsException ex) {
                                DEVICE_MNC = "";
                            }
                        }
                    }

                    // The IMEI is read only below API 29 and only with READ_PHONE_STATE granted.
                    // Otherwise DEVICE_IMEI keeps its empty default.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (ActivityCompat.checkSelfPermission(app, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            DEVICE_IMEI = tm.getDeviceId();
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        else {
            INIT_TYPE = InitType.DeviceConfigError;
        }
        return INIT_TYPE;
    }

    /**
     * 初始化DeviceDisplayPixels
     * @param context
     */
    private static void initDeviceDisplayPixels(Context context) {
        // Reads the display metrics of the given context's resources. Both init and the
        // configuration callback use it to refresh the display-based fields.
        try {
            Resources sysRes = context.getResources();
            DisplayMetrics dm = sysRes.getDisplayMetrics();
            DISPLAY_WIDTH_PIXELS = dm.widthPixels;
            DISPLAY_HEIGHT_PIXELS = dm.heightPixels;
            DISPLAY_DENSITY = dm.density;
            DISPLAY_DENSITY_DPI = dm.densityDpi;
            DISPLAY_DENSITY_SCALED = dm.scaledDensity;
            // Worked example: 1080*1920 at 480 dpi gives sqrt(1080² + 1920²) ≈ 2202.9, and 2202.9
            // / 480 ≈ 4.59 inches. This is double division, so a densityDpi of 0 yields Infinity
            // or NaN rather than an exception.
            DISPLAY_INCHES = Math.sqrt(Math.pow(DISPLAY_WIDTH_PIXELS, 2) + Math.pow(DISPLAY_HEIGHT_PIXELS, 2)) / dm.densityDpi;
        } catch (Exception ignore) {
            // On failure only the sizes are zeroed and INIT_TYPE is marked as an error. The
            // density fields keep their previous values.
            DISPLAY_WIDTH_PIXELS = 0;
            DISPLAY_HEIGHT_PIXELS = 0;
            INIT_TYPE = InitType.DeviceConfigError;
        } finally {
            // The finally block copies the display size into the device fields, even after a
            // failure (when both become 0). The device size therefore equals the display size
            // until initDevicePixels replaces it.
            DEVICE_WIDTH_PIXELS = DISPLAY_WIDTH_PIXELS;
            DEVICE_HEIGHT_PIXELS = DISPLAY_HEIGHT_PIXELS;
        }
    }

    /**
     * 初始化设备物理像素，获取失败时使用屏幕像素
     * @param context
     * @param displayWidthPixels
     * @param displayHeightPixels
     */
    private static void initDevicePixels(Context context, int displayWidthPixels, int displayHeightPixels) {
        // A value of 0 in w or h means that source gave no size. Each later source is tried only
        // while either value is still 0.
        int w = 0, h = 0;
        try {
            Object object = context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager wManager = null;
            if (object != null) {
                wManager = (WindowManager) object;
            }

            if (wManager != null) {
                // From API 30 the current window bounds are used, with right and bottom taken as
                // width and height. Any failure in this step leaves 0 and moves on to the
                // Display-based paths.
                if(Build.VERSION.SDK_INT >= 30) {
                    try {
                        Rect rect = wManager.getCurrentWindowMetrics().getBounds();
                        w = rect.right;
                        h = rect.bottom;
                    } catch (Exception e) {
                    }
                }

                // This fallback runs when either dimension is missing, including on every device
                // below API 30.
                if (w == 0 || h == 0) {
                    Display display = wManager.getDefaultDisplay();
                    if (display != null) {
                        // On exactly API 29 Display.getSize is used. Any other level reaching this
                        // point reads the display's internal logical size by reflection.
                        if (Build.VERSION.SDK_INT == 29) {
                            Point size = new Point();
                            display.getSize(size);
                            h = size.y;
                            w = size.x;
                        } else {
                            // 反射读取Display内部的逻辑宽高
                            Object mDisplayInfo = CommonUtils.RefUtils.getFieldValue(display, "mDisplayInfo");
                            // The reflected values are parsed through toString. Text that is not
                            // an integer throws NumberFormatException, which the outer catch
                            // handles.
                            if (mDisplayInfo != null) {
                                Object logicalHeight = CommonUtils.RefUtils.getFieldValue(mDisplayInfo, "logicalHeight");
                                Object logicalWidth = CommonUtils.RefUtils.getFieldValue(mDisplayInfo, "logicalWidth");
                                if (logicalHeight != null && logicalWidth != null) {
                                    h = Integer.parseInt(logicalHeight.toString());
                                    w = Integer.parseInt(logicalWidth.toString());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Zeroing h is enough to send the final check to the fallback, even if w was already
            // set.
            h = 0;
        }
        // Both dimensions must be positive to count. Otherwise the device size becomes the display
        // size the caller passed in.
        if(w > 0 && h > 0) {
            DEVICE_WIDTH_PIXELS = w;
            DEVICE_HEIGHT_PIXELS = h;
        } else {
            DEVICE_WIDTH_PIXELS = displayWidthPixels;
            DEVICE_HEIGHT_PIXELS = displayHeightPixels;
        }
    }

    /**
     * Reruns getAndroidId only when the last read produced a generated UUID, and returns true when
     * it did. getAndroidId returns the value already stored in the preferences helper whenever one
     * is present.
     */
    public static boolean initIdAfterPermission() {
        synchronized (DeviceConfig.class) {
            boolean result = false;
            if (hasSelfBuiltId) {
                Context context = BaseApplication.getContext();
                if (context != null) {
                    ID = getAndroidId(context);
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * Runs the checks in order — SDK level, storage card, resolution, free space — and stops at
     * the first failure through do/while(false) and break. The result goes into chickEnvironment
     * instead of being returned. It needs init to have filled the device pixel fields first.
     */
    public static void checkEnvironment(Context context) {
        InitType result = InitType.None;
        do {
            // 版本验证，版本最低23
            if (getSysVersionCode() < VER_SION) {
                result = InitType.SysVersionError;
                break;
            }
            // sd卡验证
            result = SdCard.init(context);
            if (result == InitType.SdCardError) break;

            // 分辨率验证
            int deviceWidthPixels = deviceWidthPixels();
            int deviceHeightPixels = deviceHeightPixels();
            // Either side below the minimum yields ResolutionError. For example, 480*800 fails on
            // both width and height.
            if (deviceWidthPixels < WIDTH_PIXELS || deviceHeightPixels < HEIGHT_PIXELS) result = InitType.ResolutionError;
            else result = InitType.None;
            getModel();
            // 允许的特殊分辨率
            boolean hdResult = (deviceWidthPixels == 960 && deviceHeightPixels == 540) || (deviceWidthPixels == 1600 && deviceHeightPixels == 900) || (deviceWidthPixels == 531 && deviceHeightPixels == 2800) || (deviceWidthPixels == 1200 && deviceHeightPixels == 882);
            // Because && binds tighter than ||, this also accepts 1280*800, any width of at least
            // 1280 with height 720, and any width of at least 1024 with height 768. For example,
            // 1366*768 passes.
            if (hdResult || deviceWidthPixels == 1280 && deviceHeightPixels == 800 ||
                    deviceHeightPixels == 720 && deviceWidthPixels >= 1280 ||
                    deviceHeightPixels == 768 && deviceWidthPixels >= 1024) {
                result = InitType.None;
            }
            if (result != InitType.None) break;
            // 内存足够验证
            if (!SDCardUtils.hasSpace(false)) {
                result = InitType.SdCardSmallError;
                break;
            }
        } while (false);
        // A run that met no failure ends as None and is reported as OK, so callers compare against
        // OK.
        if(result == InitType.None) result = InitType.OK;
    	chickEnvironment = result;
    }

    public static InitType getChickEnvironment() {
    	return chickEnvironment;
    }

    public static InitType getInitType() {
        return INIT_TYPE;
    }

    public static int displayWidthPixels() {
        return DISPLAY_WIDTH_PIXELS;
    }

    public static int displayHeightPixels() {
        return DISPLAY_HEIGHT_PIXELS;
    }

    /**
     * The device size comes from window bounds or the display's logical size, so it can differ
     * from displayWidthPixels, which comes from DisplayMetrics.
     */
    public static int deviceWidthPixels() {
        return DEVICE_WIDTH_PIXELS;
    }

    public static int deviceHeightPixels() {
        return DEVICE_HEIGHT_PIXELS;
    }

    public static float getDensity() {
        return DISPLAY_DENSITY;
    }

    public static int displayDensityDpi() {
        return DISPLAY_DENSITY_DPI;
    }

    public static double getDisplayInches() {
        return DISPLAY_INCHES;
    }

    /**
     * 获取设备的显示模式<br/>
     * 事例：
     * <ul>
     *     <li>Configuration.UI_MODE_TYPE_UNDEFINED：0x00</li>
     *     <li>Configuration.UI_MODE_TYPE_NORMAL：0x01</li>
     *     <li>Configuration.UI_MODE_TYPE_DESK：0x02</li>
     *     <li>Configuration.UI_MODE_TYPE_CAR：0x03</li>
     *     <li>Configuration.UI_MODE_TYPE_TELEVISION：0x04</li>
     *     <li>Configuration.UI_MODE_TYPE_APPLIANCE：0x05</li>
     *     <li>Configuration.UI_MODE_TYPE_WATCH：0x06</li>
     *     <li>Configuration.UI_MODE_TYPE_VR_HEADSET：0x07</li>
     * </ul>
     * @param context
     * @return 0：未定义<br/>
     * 1：正常<br/>
     * 2：桌面模式<br/>
     * 3：车载模式 <br/>
     * 4：电视模式<br/>
     * 5：家电类型<br/>
     * 6：表类型<br/>
     * 7：VR设备类型<br/>
     */
    private static int getDisplayUiMode(Context context) {
        // Returns UI_MODE_TYPE_UNDEFINED when the service object is not a UiModeManager; a null
        // result fails the instanceof test as well.
        int uiMode = Configuration.UI_MODE_TYPE_UNDEFINED;
        Object object = context.getSystemService(Context.UI_MODE_SERVICE);
        if(object instanceof UiModeManager) {
            UiModeManager modeManager = (UiModeManager) object;
            uiMode = modeManager.getCurrentModeType();
        }
        return uiMode;
    }

    /**
     * Maps the mode to its constant's name. A value outside the listed constants gives an empty
     * string, which makes VirtualFinger omit the ui_mode key.
     */
    private static String getDisplayUiModeName(Context context) {
        String name = "";
        int uiMode = getDisplayUiMode(context);
        if(uiMode == Configuration.UI_MODE_TYPE_UNDEFINED) name = "UI_MODE_TYPE_UNDEFINED";
        else if(uiMode == Configuration.UI_MODE_TYPE_NORMAL) name = "UI_MODE_TYPE_NORMAL";
        else if(uiMode == Configuration.UI_MODE_TYPE_DESK) name = "UI_MODE_TYPE_DESK";
        else if(uiMode == Configuration.UI_MODE_TYPE_CAR) name = "UI_MODE_TYPE_CAR";
        else if(uiMode == Configuration.UI_MODE_TYPE_TELEVISION) name = "UI_MODE_TYPE_TELEVISION";
        else if(uiMode == Configuration.UI_MODE_TYPE_APPLIANCE) name = "UI_MODE_TYPE_APPLIANCE";
        else if(uiMode == Configuration.UI_MODE_TYPE_WATCH) name = "UI_MODE_TYPE_WATCH";
        else if(uiMode == Configuration.UI_MODE_TYPE_VR_HEADSET) name = "UI_MODE_TYPE_VR_HEADSET";

        return name;
    }

    /**
     * Returns an empty string before init or when no ID was produced.
     */
    public static String getId() {
        return ID == null ? "" : ID;
    }

    /**
     * Formats the device size as width*height, for example "1080*2340". Locale.ENGLISH keeps the
     * digits ASCII whatever the default locale is.
     */
    public static String getResolution() {
        return String.format(Locale.ENGLISH, "%d*%d", DEVICE_WIDTH_PIXELS, DEVICE_HEIGHT_PIXELS);
    }

    public static String getDisplayResolution() {
        return String.format(Locale.ENGLISH, "%d*%d", DISPLAY_WIDTH_PIXELS, DISPLAY_HEIGHT_PIXELS);
    }

    public static String getModel() {
        return MODEL == null ? "" : MODEL;
    }

    public static String getModelName() {
        return MODEL_NAME == null ? "" : MODEL_NAME;
    }

    public static String getBrand() {
        return BRAND == null ? "" : BRAND;
    }

    public static String getManufacturer() {
        return MANUFACTURER == null ? "" : MANUFACTURER;
    }

    /**
     * 获取使用;分割的设备硬件信息<br/>
     * 当前使用合并方案:
     * <ul>
     *     <li>制造厂商与品牌相同，不添加品牌</li>
     *     <li>制造厂商与品牌不为空且不相同，添加品牌</li>
     *     <li>使用合并格式：制造厂商;品牌;型号名称</li>
     * </ul>
     * @return
     */
    public static String getModelAssembly() {
        // Each part is URL-encoded before the emptiness and equality tests, so the comparisons
        // work on encoded text.
        String manufacturerEncode = CommonUtils.getTextOfUrlEncode(getManufacturer());
        String brandEncode = CommonUtils.getTextOfUrlEncode(getBrand());
        String modelNameEncode = CommonUtils.getTextOfUrlEncode(getModelName());
        // Worked cases with manufacturer "Acme" and model name "X1": brand "Acme" gives
        // "Acme;;X1", brand "Bolt" gives "Acme;Bolt;X1". With no model name, "Acme" and "Bolt"
        // give "Acme;Bolt", and equal values give just "Acme". An empty manufacturer with no model
        // name gives "".
        String assembly = manufacturerEncode;
        if(!TextUtils.isEmpty(modelNameEncode)) {
            // 制造厂商不为空且与品牌相同，不添加品牌
            if(!TextUtils.isEmpty(manufacturerEncode) && !TextUtils.isEmpty(brandEncode) && TextUtils.equals(manufacturerEncode, brandEncode))
                assembly = String.format(Locale.ENGLISH, "%1$s;;%2$s", manufacturerEncode, modelNameEncode);
            else assembly = String.format(Locale.ENGLISH, "%1$s;%2$s;%3$s", manufacturerEncode, brandEncode, modelNameEncode);
        }
        else if(!TextUtils.isEmpty(manufacturerEncode) && !TextUtils.isEmpty(brandEncode) && !TextUtils.equals(manufacturerEncode, brandEncode))
            assembly = String.format(Locale.ENGLISH, "%1$s;%2$s", manufacturerEncode, brandEncode);
        else if(TextUtils.isEmpty(manufacturerEncode)) assembly = "";
        return assembly;
    }

    /**
     * 获取设备系统版本
     */
    public static int getSysVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取设备系统版本
     */
    public static String getVersionName() {
        return VERSION_NAME == null ? "" : VERSION_NAME;
    }

    /**
     * 获取Android系统Id
     * @param context
     * @return
     */
    private static String getAndroidId(Context context) {
        // A value already stored in the preferences helper wins outright, so after the first
        // successful run the same ID, real or generated, is returned without querying Settings.
        XMLSPHelperExtend xmlsp = HelperUtils.getHelperAppInstance();
        String androidId = xmlsp.getCustomizeAndroidId();
        if (!TextUtils.isEmpty(androidId)) return androidId;
        Context app = context.getApplicationContext();
        // The do/while(false) lets a non-empty Settings.Secure value skip the Settings.System
        // lookup. Exceptions from either lookup are ignored and leave androidId as it was.
        do {
            try {
                androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignore) {
            }
            if (!TextUtils.isEmpty(androidId)) {
                break;
            }
            try {
                androidId = Settings.System.getString(app.getContentResolver(), Settings.System.ANDROID_ID);
            } catch (Exception ignore) {
            }
        } while (false);
        // This fixed value is treated as if no ID were available, which forces a generated UUID.
        if (TextUtils.equals(androidId, "9774d56d682e549c")) androidId = null;
        // With no usable ID, a random UUID is generated, hasSelfBuiltId is set and the UUID is
        // persisted, so later calls return it from the helper.
        if (TextUtils.isEmpty(androidId)) {
            hasSelfBuiltId = true;
            androidId = UUID.randomUUID().toString();
            xmlsp.setCustomizeAndroidId(androidId);
        } else {
            hasSelfBuiltId = false;
            xmlsp.setCustomizeAndroidId(androidId);
        }
        return androidId == null ? "" : androidId;

    }


    /**
     * Written by every getAndroidId call that gets past the stored-value shortcut, and read by
     * initIdAfterPermission under the class lock. volatile makes the latest write visible to other
     * threads.
     */
    private static volatile boolean hasSelfBuiltId = false;

    /** 读取本地保存的UUID，没有则生成并保存到本地 */
    private static void generateDeviceUUID() {
        // The lock is reentrant, so getDeviceUUID and getDeviceUUIDBase64 can call this while
        // already holding it.
        UUID_LOCK.lock();
        try {
            XMLSPHelperExtend xmlsp = HelperUtils.getHelperAppInstance();
            // A UUID saved by an earlier launch is reused. Only an absent or empty stored value
            // causes a new random UUID to be generated and saved.
            String uuid = xmlsp.getDeviceUUID();
            if (uuid == null || uuid.length() <= 0) {
                uuid = UUID.randomUUID().toString();
                xmlsp.setDeviceUUID(uuid);
            }

            if (uuid != null && uuid.length() > 0) {
                DEVICE_UUID = uuid;
                // Uses the default charset for getBytes and the DEFAULT flags, which end the
                // output with a line break. A 36-character UUID is 36 bytes, which encodes to 48
                // Base64 characters plus that line break.
                DEVICE_UUID_BASE64 = Base64.encodeToString(uuid.getBytes(), Base64.DEFAULT);
            }
        } finally {
            UUID_LOCK.unlock();
        }
    }

    /**
     * Empty until init finds an operator string longer than three characters.
     */
    public static String getDeviceMCC() {
        return DEVICE_MCC;
    }

    public static String getDeviceMNC() {
        return DEVICE_MNC;
    }

    public static String getDeviceIMEI() {
        return DEVICE_IMEI == null ? "" : DEVICE_IMEI;
    }

    public static String getDeviceICC() {
        return DEVICE_ICC;
    }

    /**
     * The check and the lazy generation run under UUID_LOCK, so concurrent first calls cannot
     * store two different UUIDs. The second caller sees the value the first one stored.
     */
    public static String getDeviceUUID() {
        UUID_LOCK.lock();
        try {
            if (DEVICE_UUID == null || DEVICE_UUID.length() <= 0) {
                generateDeviceUUID();
            }
            return DEVICE_UUID;
        } finally {
            UUID_LOCK.unlock();
        }
    }

    /**
     * Shares the same lazy path as getDeviceUUID. The check is on DEVICE_UUID, and both fields are
     * filled together by generateDeviceUUID.
     */
    public static String getDeviceUUIDBase64() {
        UUID_LOCK.lock();
        try {
            if (DEVICE_UUID == null || DEVICE_UUID.length() <= 0) {
                generateDeviceUUID();
            }
            return DEVICE_UUID_BASE64;
        } finally {
            UUID_LOCK.unlock();
        }
    }

    /**
     * Compares the cached brand and manufacturer against fixed lowercase names, ignoring case.
     * Before init both getters return "", so the result is false.
     */
    public static boolean isBrandHuawei() {
        boolean brand = "huawei".equalsIgnoreCase(getBrand()) || "huawei".equalsIgnoreCase(getManufacturer()) || "honor".equalsIgnoreCase(getBrand());
        return brand;
    }

    /**
     * True when any of three names matches either the brand or the manufacturer, ignoring case.
     */
    public static boolean isBrandOppo() {
        boolean brand = "oppo".equalsIgnoreCase(getBrand()) || "realme".equalsIgnoreCase(getBrand()) || "oneplus".equalsIgnoreCase(getBrand()) || "oppo".equalsIgnoreCase(getManufacturer()) || "realme".equalsIgnoreCase(getManufacturer()) || "oneplus".equalsIgnoreCase(getManufacturer());
        return brand;
    }

    public static boolean isBrandVivo() {
        boolean brand = "vivo".equalsIgnoreCase(getBrand()) || "vivo".equalsIgnoreCase(getManufacturer());
        return brand;
    }

    public static boolean isBrandXiaoMi() {
        boolean brand = "xiaomi".equalsIgnoreCase(getBrand()) || "xiaomi".equalsIgnoreCase(getManufacturer());
        return brand;
    }

    /**
     * These delegates all go through Rom.check. The first one called triggers detection, and every
     * later call is a string comparison against the cached name.
     */
    public static boolean isEmui() {
        return Rom.isEMUI();
    }

    public static boolean isMiui() {
        return Rom.isMIUI();
    }

    public static boolean isVivo() {
        return Rom.isVivo();
    }

    public static boolean isOppo() {
        return Rom.isColorOS();
    }

    public static boolean isFlyme() {
        return Rom.isFlyme();
    }

    public static boolean is360() {
        return Rom.is360();
    }

    public static boolean isSmartisan() {
        return Rom.isSmartisan();
    }

    public static boolean isHarmonyOS() {
        return Rom.isHarmonyOS();
    }

    public static boolean isEMUI() {
        return Rom.isEMUI();
    }

    /**
     * Returns Rom's cached version only when the detected name is ROM_HARMONY_OS. In that case the
     * version holds the KEY_VERSION_HARMONY_OS property read during detection.
     */
    public static String getHarmonyOSVersion() {
        String version = "";
        if(Rom.isHarmonyOS()) {
            version = Rom.getVersion();
        }
        return version;
    }

    public static String getHarmonyBuildOSVersion() {
        String version = "";
        if(Rom.isHarmonyOS()) {
            version = Rom.getHarmonyBuildOSVersion();
        }
        return version;
    }

    /**
     * Returns 0 when the ROM is not ROM_HARMONY_OS. When it is, the value comes from
     * Rom.getHarmonyAPIVersion, which yields -1 if its reflection call fails.
     */
    public static int getHarmonyApiVersion() {
        int version = 0;
        if(Rom.isHarmonyOS()) {
            version = Rom.getHarmonyAPIVersion();
        }
        return version;
    }

    /**
     * USB调试状态：adb开启时 +1 与 +10，无线adb开启时 +100
     */
    public static int usbStatus(Context context) {
        // Each setting is read in its own try, so one failing read does not cancel the others. adb
        // alone gives 11, adb plus the wifi flag gives 111, and the wifi flag alone gives 100.
        int status = 0;
        if (context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                try {
                    if (Settings.Secure.getInt(appContext.getContentResolver(), "adb_enabled", 0) > 0) {
                        status = 1;
                    }
                } catch (Exception ignore) {
                }
                try {
                    if (Settings.Secure.getInt(appContext.getContentResolver(), "adb_enabled", 0) > 0) {
                        status += 10;
                    }
                } catch (Exception ignore) {
                }
                try {
                    if (Settings.Secure.getInt(appContext.getContentResolver(), "adb_wifi_enabled", 0) > 0) {
                        status += 100;
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return status;
    }

    /**
     * Returns 1 when the development_settings_enabled flag is non-zero, and 0 otherwise or when
     * the read throws.
     */
    public static int devStatus(Context context) {
        int status = 0;
        if (context != null) {
            Context appContext = context.getApplicationContext();
            try {
                if (Settings.Secure.getInt(appContext.getContentResolver(), "development_settings_enabled", 0) != 0) {
                    status = 1;
                }
            } catch (Exception ignore) {
            }
        }
        return status;
    }

    public static class HcLocal {
        /**
         * 获取系统默认语言地区
         */
        String getSysDefault() {
            // Calls the two-argument SystemProperties.get by reflection, with a null default.
            // Returns null when the class or method is missing or the call fails; the first
            // argument to invoke is ignored because the method is static.
            Class<?> clazz = null;
            try {
                clazz = Class.forName("android.os.SystemProperties");
            } catch (ClassNotFoundException ignore) {
            }
            Method method = null;
            if (clazz != null) {
                try {
                    method = clazz.getMethod("get", String.class, String.class);
                } catch (NoSuchMethodException ignore) {
                }
            }
            String localDefault = null;
            if (method != null) {
                try {
                    localDefault = (String) method.invoke(clazz, "persist.sys.localedefault", null);
                } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException ignore) {
                }
            }
            return localDefault;
        }
    }

    /**
     * 检查SDCard状态
     */
    private static class SdCard {
        /**
         * OK requires SDCardUtils.isAvailable and an SDCardConfig.init that does not throw. The
         * ACCOMPANY directory is created when missing, but the outcome of mkdirs does not affect
         * the returned value.
         */
        public static InitType init(Context context) {
            InitType result = InitType.SdCardError;
            if (SDCardUtils.isAvailable()) {
                try {
                    SDCardConfig.init(context);
                } catch (Exception e) {
                    return InitType.SdCardError;
                }
                File file = new File(SDCardConfig.ACCOMPANY);
                if (!file.exists()) {
                    try {
                        file.mkdirs();
                    } catch (RuntimeException ignore) {

                    }
                }
                result = InitType.OK;
            }
            return result;
        }
    }

    public static class VirtualFinger {

        /**
         * Collects the ID, brand, model, screen data, UI mode, OS versions and build fingerprint
         * into one JSON object. Empty strings for the ID, brand, model, UI mode and fingerprint
         * leave their keys out.
         */
        public JSONObject get(Context context) {

            JSONObject json = new JSONObject();

            // hardware_id
            String tmpHardwareId = DeviceConfig.getAndroidId(context);
            String hardwareId = DeviceConfig.getId();

            // When the fresh value equals the cached one, it is reported with is_hardware_id_real
            // true. When they differ and the cached ID is non-empty, the fresh value is reported
            // with false. When both are empty, neither key is written.
            if (!TextUtils.isEmpty(tmpHardwareId) && TextUtils.equals(tmpHardwareId, hardwareId)) {
                json = JsonUtils.putOpt(json, "hardware_id", tmpHardwareId);
                json = JsonUtils.putOpt(json, "is_hardware_id_real", true);
            }
            else if (!TextUtils.isEmpty(hardwareId)) {
                json = JsonUtils.putOpt(json, "hardware_id", tmpHardwareId);
                json = JsonUtils.putOpt(json, "is_hardware_id_real", false);
            }


            // brand
            String brandStr = DeviceConfig.getBrand();
            if (!TextUtils.isEmpty(brandStr)) {
                json = JsonUtils.putOpt(json, "brand", brandStr);
            }

            // model
            String modelStr_Dev = DeviceConfig.getModel();

            if (!TextUtils.isEmpty(modelStr_Dev)) {
                json = JsonUtils.putOpt(json, "model", modelStr_Dev);
            }

            // screen_dpi
            String screen_dpi = String.valueOf(DeviceConfig.displayDensityDpi());
            json = JsonUtils.putOpt(json, "screen_dpi", screen_dpi);

             // screen_width
            String screen_width = String.valueOf(0D + DeviceConfig.displayWidthPixels());
            json = JsonUtils.putOpt(json, "screen_width", screen_width);

            // screen_height
            String screen_height = String.valueOf(DeviceConfig.displayHeightPixels());
            json = JsonUtils.putOpt(json, "screen_height", screen_height);

            double inches = DeviceConfig.getDisplayInches();
            // screen_inches
            String screen_inches = String.valueOf(inches);
            json = JsonUtils.putOpt(json, "screen_inches", screen_inches);

            String uiMode = DeviceConfig.getDisplayUiModeName(context);
            if(!TextUtils.isEmpty(uiMode)) {
                json = JsonUtils.putOpt(json, "ui_mode", uiMode);
            }

            String os = "Android";
            // os
            json = JsonUtils.putOpt(json, "os", os);

            // os_version_android
            int os_version_android = DeviceConfig.getSysVersionCode();
            // Unlike the screen values, the SDK level is stored as a number rather than a string.
            json = JsonUtils.putOpt(json, "os_version_android", os_version_android);

            String os_version = DeviceConfig.getVersionName();
            json = JsonUtils.putOpt(json, "os_version", os_version);

            String fingerPrintId = android.os.Build.FINGERPRINT;
            if(!TextUtils.isEmpty(fingerPrintId)) {
                json = JsonUtils.putOpt(json, "fingerprint_id", fingerPrintId);
            }

            return json;
        }
    }

    public static class UsbExt {

        /**
         * Returns null when the context is null or the service is not a UsbManager, and an empty
         * list when no devices are attached. If reading the device map throws, the error is
         * reported through LogApi and null or the devices gathered so far are returned.
         */
        public List<UsbDevice> getList(Context context) {
            List<UsbDevice> result = null;
            do {
                if (context == null) break;

                Object object = context.getSystemService(Context.USB_SERVICE);

                if (!(object instanceof UsbManager)) break;

                UsbManager usbManager = (UsbManager) object;

                try {
                    Iterator i = usbManager.getDeviceList().values().iterator();
                    result = new ArrayList<>();

                    while (i.hasNext()) {
                        UsbDevice usbDevice = (UsbDevice) i.next();

                        if (usbDevice == null) continue;

                        result.add(usbDevice);
                    }

                } catch (Exception e) {

                    LogApi.ins().report(e, "USB");
                }
            } while (false);

            return result;
        }

        /**
         * Returns an empty array when getList gives null or nothing. Each device becomes an
         * object, with configurations, interfaces and endpoints nested as arrays under
         * "configurations", "confInterface" and "endpoints".
         */
        public JSONArray getJsonArray(Context context) {
            JSONArray jsonArray = new JSONArray();

            List<UsbDevice> usbDevices = this.getList(context);

            if ((usbDevices == null)|| (usbDevices.size() <= 0)) return jsonArray;


            for (UsbDevice usbDevice: usbDevices) {

                if (usbDevice == null) continue;

                JSONObject jsonObject = new JSONObject();

                // name
                String name = usbDevice.getDeviceName();
                JsonUtils.putOpt(jsonObject, "name", name);

                // vendor id
                int vendorId = usbDevice.getVendorId();
                JsonUtils.putOpt(jsonObject, "vendorId", vendorId);

                // product id
                int productId = usbDevice.getProductId();
                JsonUtils.putOpt(jsonObject, "productId", productId);

                // device Class
                int devClass = usbDevice.getDeviceClass();
                JsonUtils.putOpt(jsonObject, "devClass", devClass);

                // device Subclass
                int devSubClass = usbDevice.getDeviceSubclass();
                JsonUtils.putOpt(jsonObject, "devSubClass", devSubClass);

                // Device protocol
                int protocol = usbDevice.getDeviceProtocol();
                JsonUtils.putOpt(jsonObject, "protocol", protocol);

                // 制造厂商
                String manufacturerName = usbDevice.getManufacturerName();
                JsonUtils.putOpt(jsonObject, "manufacturerName", manufacturerName);

                // product name
                String productName = usbDevice.getProductName();
                JsonUtils.putOpt(jsonObject, "productName", productName);

                // device Version
                String version = usbDevice.getVersion();
                JsonUtils.putOpt(jsonObject, "version", version);

                // serial number
                String serialNumber = null;
                // Any exception from getSerialNumber is swallowed, and the serialNumber key is
                // written only when a non-null value came back.
                try { serialNumber = usbDevice.getSerialNumber(); } catch (Exception ignore) {}
                if(serialNumber != null) JsonUtils.putOpt(jsonObject, "serialNumber", serialNumber);

                int configurationCount = usbDevice.getConfigurationCount();

                // A device with no configurations gets no "configurations" key at all, rather than
                // an empty array.
                if (configurationCount > 0) {

                    JSONArray jsonArrayConf = new JSONArray();
                    for (int j = 0; j < usbDevice.getConfigurationCount(); j++) {
                        UsbConfiguration usbConfiguration = usbDevice.getConfiguration(j);

                        if (usbConfiguration == null) {
                            // A null configuration still takes a JSON null slot, so array
                            // positions keep matching configuration indexes. The interface and
                            // endpoint loops below do the same.
                            jsonArrayConf.put(null);
                            continue;
                        }

                        JSONObject jsonConfJson = new JSONObject();

                        // Configuration id
                        int configId = usbConfiguration.getId();
                        JsonUtils.putOpt(jsonConfJson, "id", configId);

                        // Configuration name
                        String configName = usbConfiguration.getName();
                        JsonUtils.putOpt(jsonConfJson, "name", configName);

                        // Configuration maxPower
                        int configMaxPower = usbConfiguration.getMaxPower();
                        JsonUtils.putOpt(jsonConfJson, "maxPower", configMaxPower);

                        int configInterfaceCount = usbConfiguration.getInterfaceCount();
                        if (configInterfaceCount > 0) {
                            JSONArray jsonArrayConfInterface = new JSONArray();

                            for (int k = 0; k < usbConfiguration.getInterfaceCount(); k++) {
                                UsbInterface usbInterface = usbConfiguration.getInterface(k);

                                if (usbInterface == null) {
                                    jsonArrayConfInterface.put(null);
                                    continue;
                                }

                                JSONObject confInterface = new JSONObject();

                                // Interface id
                                int confInterfaceId = usbInterface.getId();
                                JsonUtils.putOpt(confInterface, "id", confInterfaceId);

                                // Interface name
                                String confInterfaceName = usbInterface.getName();
                                JsonUtils.putOpt(confInterface, "name", confInterfaceName);

                                // Interface AlternateSetting
                                int confInterfaceAlternateSetting = usbInterface.getAlternateSetting();
                                JsonUtils.putOpt(confInterface, "alternateSetting", confInterfaceAlternateSetting);

                                // Interface class
                                int interfaceClass = usbInterface.getInterfaceClass();
                                JsonUtils.putOpt(confInterface, "interfaceClass", interfaceClass);

                                // Interface Subclass
                                int interfaceSubClass = usbInterface.getInterfaceSubclass();
                                JsonUtils.putOpt(confInterface, "interfaceSubclass", interfaceSubClass);

                                // Interface Protocol
                                int interfaceProtocol = usbInterface.getInterfaceProtocol();
                                JsonUtils.putOpt(confInterface, "interfaceProtocol", interfaceProtocol);

                                int interfaceEndpointCount = usbInterface.getEndpointCount();
                                if (interfaceEndpointCount > 0) {

                                    JSONArray interfaceEndpoint = new JSONArray();

                                    for (int l = 0; l < usbInterface.getEndpointCount(); l++) {
                                        // The endpoint object is created before the null check and
                                        // is discarded when the endpoint is null; only a JSON null
                                        // is appended.
                                        JSONObject endponint = new JSONObject();

                                        UsbEndpoint usbEndpoint = usbInterface.getEndpoint(l);

                                        if (usbEndpoint == null) {
                                            interfaceEndpoint.put(null);
                                            continue;
                                        }

                                        // Endpoint address
                                        int endpointAddress = usbEndpoint.getAddress();
                                        JsonUtils.putOpt(endponint, "address", endpointAddress);

                                        // Endpoint attributes
                                        int endpointAttributes = usbEndpoint.getAttributes();
                                        JsonUtils.putOpt(endponint, "attributes", endpointAttributes);

                                        // Endpoint maxPacketSize
                                        int endpointMaxPacketSize = usbEndpoint.getMaxPacketSize();
                                        JsonUtils.putOpt(endponint, "maxPacketSize", endpointMaxPacketSize);

                                        // Endpoint interval
                                        int endpointInterval = usbEndpoint.getInterval();
                                        JsonUtils.putOpt(endponint, "interval", endpointInterval);

                                        // end point number
                                        int endpointNumber = usbEndpoint.getEndpointNumber();
                                        JsonUtils.putOpt(endponint, "endpointNumber", endpointNumber);

                                        // Endpoint Direction
                                        int endpointDirection = usbEndpoint.getDirection();
                                        JsonUtils.putOpt(endponint, "direction", endpointDirection);


                                        // Endpoint Type
                                        int endpointType = usbEndpoint.getType();
                                        JsonUtils.putOpt(endponint, "type", endpointType);

                                        interfaceEndpoint.put(endponint);
                                    }
                                    JsonUtils.putOpt(confInterface, "endpoints", interfaceEndpoint);
                                }

                                jsonArrayConfInterface.put(confInterface);
                            }

                            JsonUtils.putOpt(jsonConfJson, "confInterface", jsonArrayConfInterface);
                        }

                        jsonArrayConf.put(jsonConfJson);
                    }
                    JsonUtils.putOpt(jsonObject, "configurations", jsonArrayConf);
                }

                jsonArray.put(jsonObject);
            }

            return jsonArray;
        }
    }

    // 监听屏幕变化
    public interface DeviceConfigurationChangedListener {
        /**
         * Called from onConfigurationChanged after both size fields were refreshed, and only when
         * the width or height differs from the previous values.
         */
        void onDeviceDisplaySizeChanged();
    }

    /**
     * ROM detection whose result is kept in the static sName and sVersion. The first check call
     * decides the values, and they are never recomputed.
     */
    private static class Rom {


        private static final String ROM_MIUI = "MIUI";
        private static final String ROM_EMUI = "EMUI";
        private static final String ROM_FLYME = "FLYME";
        private static final String ROM_OPPO = "OPPO";
        private static final String ROM_SMARTISAN = "SMARTISAN";
        private static final String ROM_VIVO = "VIVO";
        private static final String ROM_QIKU = "QIKU";
        /**
         * Stored as sName when detection matches this branch, which isHarmonyOS then compares
         * against.
         */
        private static final String ROM_HARMONY_OS = "OHOS"; // 鸿蒙

        private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
        private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
        private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
        private static final String KEY_VERSION_SMARTISAN = "ro.smartisan.version";
        private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
        private static final String KEY_VERSION_HARMONY_OS = "hw_sc.build.platform.version"; // 鸿蒙

        private static final String KEY_VERSION_SUB_HARMONY_OS = "ro.huawei.build.display.id"; // 鸿蒙
        /**
         * Null until the first check. After that, check is a plain equals against this value.
         */
        private static String sName;
        private static String sVersion;

        static boolean isEMUI() {
            return check(ROM_EMUI);
        }

        static boolean isMIUI() {
            return check(ROM_MIUI);
        }

        static boolean isVivo() {
            return check(ROM_VIVO);
        }

        static boolean isColorOS() {
            return check(ROM_OPPO);
        }

        static boolean isFlyme() {
            return check(ROM_FLYME);
        }

        static boolean is360() {
            // ROM_QIKU or "360" can match only through the fallback, where sName is the
            // upper-cased Build.MANUFACTURER.
            return check(ROM_QIKU) || check("360");
        }

        static boolean isSmartisan() {
            return check(ROM_SMARTISAN);
        }

        static boolean isHarmonyOS() {
            return check(ROM_HARMONY_OS);
        }

        /**
         * Calling check("") just forces detection; its boolean result is discarded.
         */
        public static String getName() {
            if (sName == null) {
                check("");
            }
            return sName;
        }

        public static String getVersion() {
            if (sVersion == null) {
                check("");
            }
            return sVersion;
        }

        /**
         * Properties are probed in a fixed order, and the first non-empty one wins. Each branch
         * assigns sVersion before testing it, so sVersion ends up holding the matching property
         * value. The ROM_HARMONY_OS branch also needs hasHarmonyOS to be true; otherwise a device
         * with that property may still be reported as ROM_EMUI.
         */
        public static boolean check(String rom) {
            if (sName != null) {
                return sName.equals(rom);
            }

            if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_MIUI))) {
                sName = ROM_MIUI;
            } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_OPPO))) {
                sName = ROM_OPPO;
            } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_VIVO))) {
                sName = ROM_VIVO;
            } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_SMARTISAN))) {
                sName = ROM_SMARTISAN;
            } else if (hasHarmonyOS() && !TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_HARMONY_OS))) {
                sName = ROM_HARMONY_OS;
            } else if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_EMUI))) {
                sName = ROM_EMUI;
            }
            else {
                // The fallback inspects Build.DISPLAY. Text containing the ROM_FLYME marker in any
                // case gives ROM_FLYME, and the whole display string becomes the version.
                // Otherwise the version is "unknown" and the name is the upper-cased manufacturer,
                // for example "acme" becomes "ACME".
                sVersion = Build.DISPLAY;
                if (sVersion.toUpperCase(Locale.ENGLISH).contains(ROM_FLYME)) {
                    sName = ROM_FLYME;
                } else {
                    sVersion = "unknown";
                    sName = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
                }
            }
            return sName.equals(rom);
        }

        /**
         * Runs "getprop <name>" and returns the first line of its output. Returns null on
         * IOException. An unset property yields an empty line or null, and callers treat both as
         * absent through isEmpty or null checks.
         */
        private static String getProp(String name) {
            String line = null;
            BufferedReader input = null;
            try {
                Process p = Runtime.getRuntime().exec("getprop " + name);
                input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                line = input.readLine();
                input.close();
            } catch (IOException ex) {
                return null;
            } finally {
                SDCardUtils.closeSafely(input);
            }
            return line;
        }

        /**
         * 判断是否搭载鸿蒙系统
         *
         * @return boolean
         */
        static boolean hasHarmonyOS() {
            // True only when BuildEx.getOsBrand, invoked by reflection, returns exactly "harmony".
            // A missing class, a missing method or any other failure is logged and gives false.
            try {
                Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
                if (buildExClass != null) {
                    Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
                    return "harmony".equals(osBrand);
                }
            } catch (ClassNotFoundException e) {
                LogUtil.e("occured ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                LogUtil.e("occured NoSuchMethodException");
            } catch (Exception e) {
                LogUtil.e("occur other problem");
            }
            return false;
        }

        /**
         * 获取鸿蒙API版本
         * @return
         */
        public static int getHarmonyAPIVersion() {
            // Returns the reflected API version only when it is an Integer. A non-Integer result
            // leaves 0, and any Throwable gives -1.
            int version = 0;

            try {
                Class<?>  systemVersionCls = Class.forName("ohos.system.version.SystemVersion");
                if (systemVersionCls != null) {
                    Object apiVersion = systemVersionCls.getMethod("getApiVersion").invoke(systemVersionCls);
                    if (apiVersion instanceof Integer) {
                        version = (int) apiVersion;
                    }
                }
            } catch (Throwable ignore) {
                version = -1;
            }

            return version;
        }

        /**
         * 获取鸿蒙系统版本
         * @return
         */
        public static String getHarmonyBuildOSVersion() {
            // Uses the one-argument SystemProperties.get through reflection. Returns null when any
            // step throws.
            String harmonyVer = null;
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class);
                harmonyVer = (String) get.invoke(c, "hw_sc.build.os.version");
            } catch (Throwable ignore) {
            }
            return harmonyVer;
        }

        /**
         * 获取设备名称
         *
         * @return
         */
        static String getModelName() {
            // Dispatches on the detected ROM. For names without a dedicated helper it falls back
            // to the ro.semc.product.name property, so the result may be null or empty.
            String model = null;
            if (isMIUI())
                model = MIUI.getModelName();
            else if (isEMUI())
                model = EMUI.getModelName();
            else if (isColorOS())
                model = ColorOS.getModelName();
            else {
                model = getProp("ro.semc.product.name");
            }

            return model;
        }

        static class MIUI {

            static String getModelName() {
                // Build.PRODUCT is looked up in the phone table first and in the tablet table only
                // when that gives nothing. The result is null for an empty product or an unlisted
                // one.
                String model = Build.PRODUCT;
                if (!TextUtils.isEmpty(model)) {
                    String modelName = getPhoneModelName(model);

                    if (TextUtils.isEmpty(modelName)) {
                        modelName = getTabletModelName(model);
                    }
                    return modelName;
                }
                return null;
            }

            private static String getTabletModelName(String model) {
                // The lookup key must equal Build.PRODUCT exactly, including case.
                Map<String, String> deviceMap = new HashMap<>(7);
                // 平板
                deviceMap.put("elish", "小米平板5 Pro (WiFi)");
                deviceMap.put("enuma", "小米平板5 Pro (5G)");
                deviceMap.put("nabu", "小米平板5");
                deviceMap.put("clover", "小米平板4/Plus");
                deviceMap.put("cappu", "小米平板3");
                deviceMap.put("latte", "小米平板2");
                deviceMap.put("mocha", "小米平板1");

                return deviceMap.get(model);
            }
            private static String getPhoneModelName(String model) {
                // Matching is exact, with no prefix matching. For example, "picasso" and
                // "picasso_48m" are separate keys, and a product string with any other suffix
                // returns null.
                Map<String, String> deviceMap = new HashMap<>(160);

                deviceMap.put("lisa", "小米11 Lite 5G NE");
                deviceMap.put("agate", "小米11T");
                deviceMap.put("vili", "小米11T Pro");
                deviceMap.put("selene", "红米10");
                deviceMap.put("odin", "小米MIX4");
                deviceMap.put("chopin", "红米Note 10 Pro (China)/POCO X3 GT");
                deviceMap.put("camellia", "红米Note 10 (China)/POCO M3 Pro");
                deviceMap.put("biloba", "红米Note 8 (21年款)");
                deviceMap.put("ares", "红米K40 游戏增强版/POCO F3 GT");
                deviceMap.put("cetus", "小米MIX Fold");
                deviceMap.put("renoir", "小米11 青春版");
                deviceMap.put("star", "小米11 Pro/Ultra");
                deviceMap.put("courbet", "小米11 Lite");
                deviceMap.put("vayu", "POCO X3 Pro");
                deviceMap.put("thyme", "小米10S");
                deviceMap.put("sweet", "红米Note 10 Pro");
                deviceMap.put("camellian", "红米Note 10 5G");
                deviceMap.put("rosemary", "红米Note 10S");
                deviceMap.put("mojito", "红米Note 10");
                deviceMap.put("haydn", "红米K40 Pro/Pro+/小米11i/小米11X Pro");
                deviceMap.put("alioth", "红米K40/POCO F3");
                deviceMap.put("venus", "小米11");
                deviceMap.put("cannong", "红米Note 9T 5G");
                deviceMap.put("gauguin", "红米Note 9 Pro 5G/小米10T Lite");
                deviceMap.put("cannon", "红米Note 9 5G");
                deviceMap.put("lime", "红米Note 9 4G/红米9T");
                deviceMap.put("citrus", "POCO M3");
                deviceMap.put("apollo", "红米K30S 至尊纪念版/小米10T/10T Pro");
                deviceMap.put("angelicain", "POCO C3");
                deviceMap.put("shiva", "POCO M2");
                deviceMap.put("surya", "POCO X3 NFC");
                deviceMap.put("angelican", "红米9C NFC");
                deviceMap.put("cattail", "红米9 (India)");
                deviceMap.put("cas", "小米10 至尊纪念版");
                deviceMap.put("cezanne", "红米K30 至尊纪念版");
                deviceMap.put("gram", "POCO M2 Pro");
                deviceMap.put("dandelion", "红米9A/9AT");
                deviceMap.put("angelica", "红米9C");
                deviceMap.put("lancelot", "红米9");
                deviceMap.put("toco", "小米Note10 Lite");

                deviceMap.put("bomb", "红米10X Pro");
                deviceMap.put("atom", "红米10X 5G");
                deviceMap.put("picasso_48m", "红米K30i 5G");
                deviceMap.put("merlin", "红米10X 4G/红米Note 9");
                deviceMap.put("vangogh", "小米10 青春版");
                deviceMap.put("monet", "小米10 Lite");
                deviceMap.put("lmi", "红米K30 Pro/变焦版/POCO F2 Pro");
                deviceMap.put("excalibur", "红米Note 9 Pro Max");
                deviceMap.put("curtana", "红米Note 9S/Pro (India)");
                deviceMap.put("joyeuse", "红米Note9 Pro");
                deviceMap.put("cmi", "小米10 Pro");
                deviceMap.put("umi", "小米10");
                deviceMap.put("olivewood", "红米8A Pro/红米8A Dual");
                deviceMap.put("phoenixin", "POCO X2 印度版");
                deviceMap.put("picasso", "红米K30 5G");
                deviceMap.put("phoenix", "红米K30 4G/POCO X2");
                deviceMap.put("willow", "红米Note 8T");
                deviceMap.put("tucana", "小米CC9 Pro/小米Note 10");
                deviceMap.put("begoniain", "红米Note 8 Pro 印度版");
                deviceMap.put("olive", "红米8");
                deviceMap.put("olivelite", "红米8A");
                deviceMap.put("crux", "小米9 Pro 5G");
                deviceMap.put("raphaels", "红米K20 Pro 尊享版");
                deviceMap.put("begonia", "红米Note 8 Pro");
                deviceMap.put("ginkgo", "红米Note 8");
                deviceMap.put("laurel", "小米A3");
                deviceMap.put("laurus", "小米CC9e");
                deviceMap.put("pyxis", "小米CC9/小米9 Lite");
                deviceMap.put("vela", "小米CC9 美图定制版");
                deviceMap.put("davinciin", "红米K20/小米9T 印度版");
                deviceMap.put("davinci", "红米K20/小米9T");
                deviceMap.put("raphael", "红米K20 Pro/小米9T Pro");
                deviceMap.put("raphaelin", "红米K20 Pro 印度版");
                deviceMap.put("pine", "红米7A");
                deviceMap.put("onc", "红米Y3");
                deviceMap.put("onclite", "红米7");

                deviceMap.put("andromeda", "小米MIX 3 5G");
                deviceMap.put("cepheus", "小米9");
                deviceMap.put("grus", "小米9 SE");

                deviceMap.put("tiare", "红米Go");

                deviceMap.put("lavender", "红米Note 7");
                deviceMap.put("violet", "红米Note 7 Pro");

                deviceMap.put("lotus", "小米Play");

                deviceMap.put("tulip", "红米Note 6 Pro");

                deviceMap.put("perseus", "小米MIX 3");

                deviceMap.put("platina", "小米8 Lite");

                deviceMap.put("sakura", "红米6 Pro");

                deviceMap.put("beryllium", "POCO F1");

                deviceMap.put("daisy", "小米A2 Lite");

                deviceMap.put("jasmine", "小米A2");

                deviceMap.put("nitrogen", "小米Max 3");

                deviceMap.put("cactus", "红米6A");
                deviceMap.put("cereus", "红米6");

                deviceMap.put("dipper", "小米8");
                deviceMap.put("equuleus", "小米8 Pro 屏幕指纹版");
                deviceMap.put("sirius", "小米8 SE");
                deviceMap.put("ursa", "小米8 透明探索版");

                deviceMap.put("ysl", "红米S2/红米Y2");
                deviceMap.put("wayne", "小米6X");

                deviceMap.put("polaris", "小米MIX 2S");

                deviceMap.put("whyred", "红米Note 5/Pro");
                deviceMap.put("rosy", "红米5");
                deviceMap.put("vince", "红米5 Plus");
                deviceMap.put("riva", "红米5A");

                deviceMap.put("chiron", "小米MIX 2");

                deviceMap.put("jason", "小米Note 3");

                deviceMap.put("tissot", "小米A1");

                deviceMap.put("ugg", "红米Note 5A 高配版");
                deviceMap.put("ugglite", "红米Note 5A 标准版");

                deviceMap.put("tiffany", "小米5X");

                deviceMap.put("oxygen", "小米Max 2");

                deviceMap.put("sagit", "小米6");
                deviceMap.put("meri", "小米5C");

                deviceMap.put("santoni", "红米4X");
                deviceMap.put("mido", "红米Note 4X 高通版");

                deviceMap.put("nikel", "红米Note 4 联发科版");

                deviceMap.put("markw", "红米4 高配版");
                deviceMap.put("prada", "红米4 标准版");
                deviceMap.put("rolex", "红米4A");

                deviceMap.put("lithium", "小米MIX");

                deviceMap.put("scorpio", "小米Note 2");

                deviceMap.put("capricorn", "小米5S");
                deviceMap.put("natrium", "小米5S Plus");

                deviceMap.put("omega", "红米Pro");

                deviceMap.put("land", "红米3S");

                deviceMap.put("helium", "小米Max 高配版");
                deviceMap.put("hydrogen", "小米Max 标准版");

                deviceMap.put("aqua", "小米4S");

                deviceMap.put("gemini", "小米5");

                deviceMap.put("ido", "红米3/Pro");

                deviceMap.put("kate", "红米Note 3 台湾特别版");
                deviceMap.put("kenzo", "红米Note 3 全网通版");
                deviceMap.put("hennessy", "红米Note 3 双网通版");

                deviceMap.put("libra", "小米4C");

                deviceMap.put("hermes", "红米Note 2");

                deviceMap.put("ferrari", "小米4i");

                deviceMap.put("lte26007", "红米2A 标准版");
                deviceMap.put("leo", "小米Note 顶配版");
                deviceMap.put("virgo", "小米Note 双网通/全网通");
                deviceMap.put("wt86047", "红米手机2 增强版");
                deviceMap.put("wt88047", "红米手机2");
                deviceMap.put("dior", "红米Note 4G单卡版");
                deviceMap.put("gucci", "红米Note 4G双卡版");
                deviceMap.put("cancro", "小米3/小米4");

                deviceMap.put("armani", "红米手机1S");
                deviceMap.put("HM2014011", "红米手机1S 移动3G版");
                deviceMap.put("HM2014501", "红米手机1S 移动4G版");

                deviceMap.put("lcsh92", "红米Note");
                deviceMap.put("taurus", "小米2A");

                deviceMap.put("pisces", "小米3 移动版");
                deviceMap.put("HM2013023", "红米手机");

                deviceMap.put("aries", "小米2S");
                deviceMap.put("mione", "小米1S");

                return deviceMap.get(model);
            }
        }

        static class EMUI {
            static String getModelName() {
                String model = null;
                // The marketing-name property is preferred, with a fixed prefix removed and
                // surrounding spaces trimmed. Without it, the hostname has its prefix removed and
                // is cut at the last dash: "ABC-AL00" becomes "ABC". A dash at position 0 is left
                // in place.
                String tmp = Rom.getProp("ro.config.marketing_name");
                if (tmp != null) {
                    model = tmp.replace("HUAWEI", "").trim();
                } else {
                    tmp = Rom.getProp("net.hostname");
                    if (tmp != null) {
                        model = tmp.replace("HUAWEI_", "").trim();
                        final int index = model.lastIndexOf('-');
                        if (index > 0) {
                            model = model.substring(0, index);
                        }
                    }
                }
                return model;
            }
        }

        static class ColorOS {
            static String getModelName() {
                String model = null;
                // A leading prefix is removed only once, through replaceFirst. In the hostname
                // fallback, the prefix with its dash is removed and the remaining dashes become
                // spaces: "A-B-C" becomes "A B C". An empty result is turned into null.
                String tmp = Rom.getProp("ro.oppo.market.name");
                if (tmp != null) {
                    if (tmp.startsWith("OPPO"))
                        model = tmp.replaceFirst("OPPO", "").trim();
                    else
                        model = tmp.trim();
                } else {
                    tmp = Rom.getProp("net.hostname");
                    if (tmp != null) {
                        model = tmp.replace("OPPO-", "").replace("-", " ").trim();
                        if (model.length() <= 0)
                            model = null;
                    }
                }
                return model;
            }
        }
    }

}
