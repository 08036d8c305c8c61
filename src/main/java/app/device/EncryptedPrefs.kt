/*
 * Base class that saves strings to the SharedPreferences from AppInfoUtils.getPrefs after passing
 * them through AesCipherHelper, and reads them back through it. Subclasses supply the key names
 * and AES key strings.
 */
package app.device

import android.content.Context
import androidx.core.content.edit

/**
 * 采用 AES 对称加/解密，将敏感字符串加密后持久化到 SharedPreferences。
 * - 保存时：输入明文 → 加密后持久化
 * - 读取时：读出密文 → 解密为明文返回
 */
abstract class EncryptedPrefs(@JvmField val context: Context) {

    fun putValue(keyName: String, value: String?) {
        val prefs = AppInfoUtils.getPrefs(context) ?: return
        prefs.edit {
            putString(keyName, value)
        }
    }

    fun putEncrypted(keyName: String, value: String?, aesKey: String) {
        // Null or blank input deletes the entry instead of storing it.
        if (value.isNullOrBlank()) {
            remove(keyName)
            return
        }
        val encrypted: String = AesCipherHelper().decryptAesDefault(value, aesKey) ?: run {
            remove(keyName)
            return
        }
        putValue(keyName, encrypted)
    }

    fun getDecrypted(keyName: String, defaultValue: String?, aesKey: String): String? {
        val prefs = AppInfoUtils.getPrefs(context) ?: return defaultValue
        val enc = prefs.getString(keyName, defaultValue) ?: return defaultValue
        // Blank stored text, or text equal to defaultValue, returns defaultValue without
        // decrypting. A failed decrypt also falls back to defaultValue.
        if (enc.isBlank() || enc == defaultValue) return defaultValue
        return AesCipherHelper().decryptAes(enc, aesKey, "AES/CBC/PKCS7Padding") ?: defaultValue
    }

    fun remove(keyName: String) {
        val prefs = AppInfoUtils.getPrefs(context) ?: return
        if (!prefs.contains(keyName)) return
        prefs.edit {
            remove(keyName)
        }
    }
}
