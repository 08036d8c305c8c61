/*
 * Gathers app and device helpers in one object: cached manifest meta-data, process-name detection,
 * simple file and stream chores, and access to one private SharedPreferences file. On Android 9
 * and later the running process name comes from the platform call. Older versions read
 * /proc/self/cmdline and fall back to reflection. isMainProcess compares that running name with
 * the configured name from ApplicationInfo. getPrefs supplies the SharedPreferences that
 * EncryptedPrefs reads and writes. Most failures are caught and turned into null, false or an
 * exception log.
 */
package app.device

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException

@SuppressLint("DiscouragedPrivateApi")
object AppInfoUtils {
    /**
     * Filled by the first getMetaData call that has a context and a successful lookup. It is
     * public, so any caller can also replace it.
     */
    @JvmField
    var metaData: Bundle? = null

    @SuppressLint("PackageManagerGetMetaData")
    fun getMetaData(context: Context?): Bundle {
        if (metaData == null && context != null) {
            try {
                val info = context.applicationContext.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA,
                )
                metaData = info.metaData
            } catch (e: PackageManager.NameNotFoundException) {
                SdkLog.logException(e)
            }
        }
        // When there is no context or the lookup failed, a new empty Bundle is returned and
        // nothing is cached, so a later call with a context tries again.
        return metaData ?: Bundle()
    }

    /**
     * 获取当前 App 的进程名称。
     *
     * - Android 9 (API 28) 及以上：调用 [Application.getProcessName]；
     * - 低版本：先读 `/proc/self/cmdline`，失败再用 `ActivityThread.currentProcessName` 反射兜底。
     *
     * 任何异常都会被吞掉并返回 `null`，调用方需要自行处理空值。
     */
    fun resolveProcessName(): String? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Application.getProcessName()
            } else {
                // 低版本方案一：读 cmdline
                val cmdlineProcessName = readCmdlineProcessName()
                if (!cmdlineProcessName.isNullOrBlank()) {
                    return cmdlineProcessName
                }
                // 低版本方案二：反射 ActivityThread.currentProcessName
                reflectProcessName()
            }
        } catch (e: Exception) {
            SdkLog.logException(e)
            null
        }
    }

    /** 通过 `/proc/self/cmdline` 获取当前进程名。已 close 文件流，避免 fd 泄漏。 */
    fun readCmdlineProcessName(): String? {
        var inputStream: FileInputStream? = null
        return try {
            inputStream = FileInputStream("/proc/self/cmdline")
            val buffer = ByteArray(256)
            var count = 0
            var byte: Int
            // Reads one byte at a time and stops at the first zero byte, at end of stream (-1), or
            // after 256 bytes. For example, a cmdline of app:push followed by a zero byte yields
            // just app:push.
            while (inputStream.read().also { byte = it } > 0 && count < buffer.size) {
                buffer[count++] = byte.toByte()
            }
            if (count > 0) String(buffer, 0, count, Charsets.UTF_8) else null
        } catch (e: Throwable) {
            null
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                SdkLog.logException(e)
            }
        }
    }

    /** 反射读取 `ActivityThread.currentProcessName()`，是 cmdline 拿不到时的兜底方案。 */
    fun reflectProcessName(): String? {
        return try {
            @SuppressLint("PrivateApi")
            val activityThreadClass = Class.forName(
                "android.app.ActivityThread",
                false,
                Application::class.java.classLoader,
            )
            val method = activityThreadClass.getDeclaredMethod("currentProcessName")
            // The method is not public API, so access is opened before the call. invoke(null)
            // treats it as static, and any failure ends in null.
            method.isAccessible = true
            method.invoke(null) as? String
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * 判断当前线程是否为 SDK 内部的日志处理线程（{@code laWorker}）。
     */
    fun isLaWorkerThread() = "laWorker" == Thread.currentThread().name


    fun getProcessName(context: Context?): String? {
        return try {
            // This is the process name configured in ApplicationInfo, not the name of the process
            // the code runs in; resolveProcessName supplies the running name.
            context?.applicationContext?.applicationInfo?.processName
        } catch (e: Exception) {
            SdkLog.logException(e)
            null
        }
    }

    /**
     * 判断当前进程是否为 App 主进程。
     *
     * 主进程名优先取 ApplicationInfo.processName，为空时使用 [appMainProcessName]；
     * 主进程名为空 / 空白时视为主进程，否则与当前实际进程名比对。
     */
    fun isMainProcess(context: Context?, appMainProcessName: String?): Boolean {
        if (context == null) return false

        val currentProcessName = getProcessName(context)
        // 1) 主进程名：ApplicationInfo.processName 为空时才使用传入值
        val mainProcessName =
            if (!currentProcessName.isNullOrBlank() || appMainProcessName == null) currentProcessName else appMainProcessName
        // 2) 主进程名为空 / 空白，视为主进程
        if (mainProcessName.isNullOrBlank()) return true
        // 3) 与当前实际进程名比对
        return mainProcessName.isBlank() || mainProcessName == resolveProcessName()
    }

    /**
     * 在目录下创建 .nomedia 文件（目录不存在时先创建），避免被系统媒体扫描。
     *
     * @param file 要创建 .nomedia 的文件夹
     */
    fun createNoMediaDir(file: File?) {
        try {
            if (file == null) return
            if (!file.exists()) {
                // The result of mkdirs is not checked. If the folder is still missing,
                // createNewFile throws an IOException that the catch below swallows.
                file.mkdirs()
            }
            val noMediaFile = File(file, ".nomedia")
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile()
            }
        } catch (e: IOException) {
            // 忽略
        }
    }

    /**
     * 删除文件。
     *
     * @param file 要删除的文件（可为 `null`）
     * @return 成功删除返回 `true`，否则 `false`。
     */
    fun deleteFile(file: File?): Boolean {
        return try {
            // A missing file counts as not deleted, and a SecurityException is turned into false.
            if (null == file || !file.exists()) false else file.delete()
        } catch (e: SecurityException) {
            false
        }
    }

    /**
     * 检查 两个 File 是不是指向的 同一路径（忽略大小写）。
     *
     * @param file1 文件 1
     * @param file2 文件 2
     * @return `true` if points to the same path.
     */
    fun isSamePath(file1: File?, file2: File?): Boolean {
        if (file1 == null || file2 == null) return false
        val file1Path = file1.absolutePath
        val file2Path = file2.absolutePath
        // Absolute paths are compared ignoring case, so /Data/a and /data/a match. A blank path
        // never matches.
        return file1Path.isNotBlank() && file1Path.equals(file2Path, true)
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun getPrefs(context: Context?): SharedPreferences? {
        // Every call opens the same private file, which EncryptedPrefs also uses for its values.
        return context?.getSharedPreferences("analytics.ypd.log", Context.MODE_PRIVATE)
    }

    /**
     * 安静关闭给定的 [Closeable] 流。
     *
     * @param closeable 要关闭的实现了 [Closeable] 的流。
     * @return 成功关闭返回 `true`，否则 `false`。
     */
    fun closeQuietly(closeable: Closeable?): Boolean {
        if (closeable == null) return false
        return try {
            closeable.close()
            true
        } catch (e: Exception) {
            false
        }
    }

    /** 创建设备 ID 持久化存储，复用统一的 SharedPreferences 文件 */
    @JvmStatic
    fun createDeviceIdStore(appContext: Context): DeviceIdStore {
        return DeviceIdStore(appContext)
    }
}
