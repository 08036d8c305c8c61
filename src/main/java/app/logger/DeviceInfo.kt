/*
 * Takes a process-wide snapshot of device, app and display details once through init and serves it
 * through getters that map a missing value to an empty string. init resolves a persisted device id
 * and reads interface hardware addresses, the package name and version, the screen size and the
 * Build fields. It installs the optional time generator last. TimeSource supplies event times, and
 * BaseEvent reads it for unset timestamps. Getters read plain fields, so they return their
 * defaults until init has run.
 */
package app.logger

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Pair
import android.view.WindowManager
import app.device.AppInfoUtils
import app.device.StaticFieldReader
import java.io.RandomAccessFile
import java.util.HashMap
import java.util.UUID

/**
 * 运行时采集到的设备、应用与环境快照。
 */
object DeviceInfo{
    /**
     * Clock for event timestamps: it prefers the installed generator's interval value and
     * otherwise uses the system clock.
     */
    object TimeSource {
        private var timeGenerator: TimeGenerator? = null

        fun setTimeGenerator(customTimeGenerator: TimeGenerator?) {
            timeGenerator = customTimeGenerator
        }

        @JvmStatic
        fun getTimeMillis(): Long{
            var currentTime =  System.currentTimeMillis()
            if (timeGenerator != null) {
                val generatedTime = timeGenerator!!.interval
                // A generated value below this fixed threshold discards the generator for good, so
                // later calls use System.currentTimeMillis until setTimeGenerator runs again; for
                // example, a generator returning 0 is dropped on its first read and 0 is never
                // returned.
                if (generatedTime < 1660102812716) {
                    timeGenerator = null
                } else {
                    currentTime = generatedTime
                }
            }
            return currentTime
        }
    }

    private var deviceId:String? = null
    private var appEnv:String? = null
    fun init(context: Context, fetchTime: TimeGenerator?, appEnvironment: String?) {
        deviceId = resolveDeviceId(context)
        appEnv = appEnvironment
        networkAddresses = collectNetworkAddresses()
        var appPackageName: String?
        appPackageName = try {
             context.packageName
        }catch (e: Exception){
            null
        }
        packageName = appPackageName
        val appInfo = readAppVersion(context, appPackageName)
        // Only a non-null name overwrites the field, so appVersionName keeps its "None" default
        // when no version is found.
        if (appInfo.first != null) {
            appVersionName = appInfo.first
        }
        if (appInfo.second != null) {
            appVersionCode = appInfo.second
        }
        readDisplayMetrics(context)
        deviceModel = Build.MODEL
        brand = Build.BRAND
        manufacturer = Build.MANUFACTURER
        fingerprint = Build.FINGERPRINT
        val abis = Build.SUPPORTED_ABIS
        // The ABIs are joined with semicolons, for example arm64-v8a and armeabi-v7a become
        // "arm64-v8a;armeabi-v7a"; an empty array leaves supportedAbis null.
        if (abis != null && abis.isNotEmpty()) {
            supportedAbis = abis.joinToString(";")
        }
        // A null fetchTime clears any generator installed by an earlier init.
        TimeSource.setTimeGenerator(fetchTime)
    }

    /**
     * 安装标识，优先读取稳定设备 ID，缺失时回退到 Android ID。
     */
    fun getDeviceId(): String{
        if (deviceId == null){
            return ""
        }else{
            return deviceId!!
        }
    }

    // 应用构建环境
    fun getAppEnv(): String{
        if (appEnv == null){
            return ""
        }else{
            return appEnv!!
        }
    }

    fun getDeviceModel(): String{
        if (deviceModel == null){
            return ""
        }else{
            return deviceModel!!
        }
    }

    /**
     * Read from Build on every call instead of being cached by init, so it gives a value even
     * before init.
     */
    fun getOsVersion():String{
        val osVersion = Build.VERSION.RELEASE
        if (osVersion == null){
            return ""
        }else{
            return osVersion
        }
    }

    fun getPackageName():String{
        if (packageName == null){
            return ""
        }else{
            return packageName!!
        }
    }

    fun getAppVersionName():String{
        if (appVersionName == null){
            return ""
        }else{
            return appVersionName!!
        }

    }

    private var brand: String? =  null
    private var manufacturer: String?= null
    private var deviceModel: String? = null
    private var fingerprint: String? = null
    private var supportedAbis: String? = null
    private var networkAddresses: HashMap<String, String>? = null

    private var packageName: String? = null
    /**
     * Starts as "None" rather than null, so getAppVersionName returns "None" when neither
     * PackageManager nor BuildConfig yields a name.
     */
    private var appVersionName: String? = "None"
    private var appVersionCode: Long = 0

    // 屏幕尺寸
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0


    /**
     * These keep the raw DisplayMetrics size, while screenWidth and screenHeight may be replaced
     * by the reflected logical size on older releases.
     */
    private var metricsWidth: Int = 0
    private var metricsHeight: Int = 0


    fun readDisplayMetrics(context: Context) {
        val ctx = context
        var logicalWidth = 0
        var logicalHeight = 0
        // The finally block copies the local values into screenWidth and screenHeight, whether the
        // metrics read worked or the catch zeroed them.
        try {
            try {
                val resources = ctx.resources
                val metrics = resources.displayMetrics
                logicalWidth = metrics.widthPixels
                metricsWidth = logicalWidth
                logicalHeight = metrics.heightPixels
                metricsHeight = logicalHeight
            } catch (_: Exception) {
                metricsHeight = 0
                metricsWidth = 0
                logicalHeight = 0
                logicalWidth = 0
            }
        } finally {
            screenWidth = logicalWidth
            screenHeight = logicalHeight
        }

        // Below API 29 the metrics size is passed in as the fallback for the reflective read,
        // which overwrites the screen size with the display's logical size when it can; on 29 and
        // above the metrics size stands.
        if (Build.VERSION.SDK_INT < 29) {
            readLogicalScreenSize(ctx, logicalWidth, logicalHeight)
        }
    }

    /**
     * Reads the hidden mDisplayInfo field of the default Display by reflection and parses its
     * logicalWidth and logicalHeight through toString. Any exception, such as a missing field or a
     * non-numeric value, restores the given defaults. A null manager, display or value leaves the
     * current size unchanged.
     */
    fun readLogicalScreenSize(context: Context, defaultWidth: Int, defaultHeight: Int) {
        try {
            val windowManager = context.getSystemService("window") as WindowManager?
            if (windowManager != null) {
                val display = windowManager.defaultDisplay
                if (display != null) {
                    val displayInfoField = display.javaClass.getDeclaredField("mDisplayInfo")
                    displayInfoField.isAccessible = true
                    val displayInfoValue = displayInfoField[display]
                    if (displayInfoValue != null) {
                        val displayInfoClass = displayInfoValue.javaClass
                        val logicalHeightField = displayInfoClass.getDeclaredField("logicalHeight")
                        val logicalWidthField = displayInfoClass.getDeclaredField("logicalWidth")
                        logicalHeightField.isAccessible = true
                        logicalWidthField.isAccessible = true
                        val heightValue = logicalHeightField[displayInfoValue]
                        val widthValue = logicalWidthField[displayInfoValue]
                        if (heightValue != null && widthValue != null) {
                            // Height is set before width, so if parsing the width fails, the catch
                            // still resets both to the defaults.
                            screenHeight = heightValue.toString().toInt()
                            screenWidth = widthValue.toString().toInt()
                        }
                    }
                }
            }
        } catch (_: Exception) {
            screenWidth = defaultWidth
            screenHeight = defaultHeight
        }
    }


    /**
     * Returns the stored id when it is not blank. Otherwise it tries the secure and then the
     * system android_id setting, rejects one fixed value and falls back to a random UUID. It
     * persists the result, so the next init reads the same id from the store.
     */
    fun resolveDeviceId(context: Context): String{
        val applicationContext = context.applicationContext
        val deviceIdStore = AppInfoUtils.createDeviceIdStore(applicationContext)
        var storedDeviceId = deviceIdStore.getDeviceId()
        if (storedDeviceId.isNullOrBlank()) {
            var androidId: String? = null
            try {
                androidId = Settings.Secure.getString(applicationContext.contentResolver, "android_id")
            } catch (_: Exception) {
            }

            if (androidId.isNullOrBlank()) {
                try {
                    androidId = Settings.System.getString(applicationContext.contentResolver, "android_id")
                } catch (_: Exception) {
                }
            }

            // This exact value, compared case-sensitively, counts as no id, so the code goes on to
            // the UUID fallback.
            if ("9774d56d682e549c".equals(androidId, ignoreCase = false)) {
                androidId = null
            }

            storedDeviceId = androidId
            if (storedDeviceId == null || storedDeviceId.isBlank()) {
                storedDeviceId = UUID.randomUUID().toString()
            }

            if (storedDeviceId != null && storedDeviceId.isNotBlank()) {
                deviceIdStore.setDeviceId(storedDeviceId)
            }
        }

        return storedDeviceId ?: ""
    }

    /**
     * Returns (versionName, versionCode) from PackageManager, using longVersionCode on API 28 and
     * later and the int versionCode before that; any exception leaves (null, 0).
     */
    fun readAppVersion(context: Context?, packageName: String?): Pair<String?, Long> {
        var versionName: String? = null
        var versionCode: Long = 0

        try {
            val packageManager = context?.packageManager
            if (packageManager != null) {
                val packageInfo = packageName?.let { packageManager.getPackageInfo(it, PackageManager.GET_META_DATA) }
                if (packageInfo != null) {
                    versionName = packageInfo.versionName
                    versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        packageInfo.longVersionCode
                    } else {
                        packageInfo.versionCode.toLong()
                    }
                }
            }
        } catch (_: Exception) {
        }

        // When no name was found, VERSION_NAME and VERSION_CODE are read by reflection from the
        // package's BuildConfig class, for example a.b.BuildConfig for package a.b. The code is
        // taken only together with a non-blank name, and a null code keeps the earlier value.
        if ((versionName.isNullOrBlank()) && packageName != null && packageName.isNotBlank()) {
            val buildConfigClassName = "$packageName.BuildConfig"
            val buildName = StaticFieldReader.getStaticFieldValue(buildConfigClassName, "VERSION_NAME") as String?
            if (buildName != null && buildName.isNotBlank()) {
                val buildCode = StaticFieldReader.getStaticFieldValue(buildConfigClassName, "VERSION_CODE") as Int?
                versionName = buildName
                versionCode = buildCode?.toLong() ?: versionCode
            }
        }

        return Pair(versionName, versionCode)
    }


    /**
     * Reads the hardware addresses of wlan0, wifi_eth and eth1 and keeps the non-blank ones keyed
     * by interface name. Returns null rather than an empty map when none can be read.
     */
    fun collectNetworkAddresses(): HashMap<String, String>? {
        val addresses = HashMap<String, String>()

        val wlanAddress = readMacAddress("wlan0")
        if (!wlanAddress.isNullOrBlank()) {
            addresses["wlan0"] = wlanAddress
        }

        val wifiEthAddress = readMacAddress("wifi_eth")
        if (!wifiEthAddress.isNullOrBlank()) {
            addresses["wifi_eth"] = wifiEthAddress
        }

        val eth1Address = readMacAddress("eth1")
        if (!eth1Address.isNullOrBlank()) {
            addresses["eth1"] = eth1Address
        }

        return if (addresses.size == 0) null else addresses
    }

    /**
     * Reads the first line of /sys/class/net/<name>/address and strips the colons and the
     * surrounding whitespace and control characters, so "aa:bb:cc:dd:ee:ff" becomes
     * "aabbccddeeff". A blank name, a missing file or any Throwable yields null.
     */
    fun readMacAddress(netDevName: String?): String? {
        var macAddress: String? = null
        if (!netDevName.isNullOrBlank()) {
            var address: RandomAccessFile? = null
            try {
                address = RandomAccessFile("/sys/class/net/$netDevName/address", "r")
                val rawLine = address.readLine()
                if (rawLine != null) {
                    macAddress = rawLine.replace(":", "").trim { it <= ' ' }
                }
            } catch (_: Throwable) {
                macAddress = null
            }

            // Close runs after the try/catch, so it covers both paths, including a null handle
            // when the open failed.
            AppInfoUtils.closeQuietly(address)
        }

        return macAddress
    }
}
