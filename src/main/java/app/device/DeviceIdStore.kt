/*
 * Keeps one device ID under a fixed preference key. The ID is encrypted on write and decrypted on
 * read through EncryptedPrefs, using the same fixed key string both ways.
 */
package app.device

import android.content.Context

/**
 * 统一存储与读取 ypd.device.id，并处理加密/解密
 * 持久化到 SharedPreferences（名称：analytics.ypd.log）
 */
class DeviceIdStore(appContext: Context) : EncryptedPrefs(appContext) {
    private val KEY_DEVICE_ID = "ypd.device.id"
    private val DEVICE_ID_AES_KEY = "AES_KEY_PLACEHOLDER"

    /** 获取设备 ID（解密后）。未初始化或解密失败时返回 null */
    fun getDeviceId(): String? {
        return getDecrypted(KEY_DEVICE_ID,null, DEVICE_ID_AES_KEY)
    }

    /** 保存设备 ID（自动加密后持久化）。传入 null/空串会删除已有值 */
    fun setDeviceId(deviceId: String?) {
        putEncrypted(KEY_DEVICE_ID, deviceId, DEVICE_ID_AES_KEY)
    }
}
