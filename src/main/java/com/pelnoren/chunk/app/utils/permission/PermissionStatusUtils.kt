/*
 * Keeps the stored camera, microphone, location and Bluetooth permission results in BaseUserConfig
 * up to date and sends a snapshot to the server when one of them changes. Callers pass either a
 * keyword or Android permission names. Each path compares the new result with the stored code,
 * saves the result, and calls reportPermissionStatus if the code differed. reportPermissionStatus
 * reads the codes back from config, so it has to run after the save.
 */
package com.pelnoren.chunk.app.utils.permission

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray

class PermissionStatusUtils {
    /**
     * Only granted results get past the first check; a denial returns at once. The keyword chooses
     * which stored code to compare and which Android permission name to pass to the String
     * overload of savePermissionStatus. An unknown keyword leaves changed false, so nothing is
     * sent.
     */
    fun onHasPermission(context: Context, type: String, hasPermission: Boolean) {
        if (!hasPermission) return
        val config = BaseUserConfig.ins()
        var changed = false
        when (type) {
            "CAMERA" -> {
                changed = isChanged(config.getCameraPermissionStatus(), hasPermission)
                savePermissionStatus(context, Manifest.permission.CAMERA, hasPermission)
            }
            "MICROPHONE" -> {
                changed = isChanged(config.getAudioPermissionStatus(), hasPermission)
                savePermissionStatus(context, Manifest.permission.RECORD_AUDIO, hasPermission)
            }
            "LOCATION" -> {
                changed = isChanged(config.getLocationPermissionStatus(), hasPermission)
                savePermissionStatus(context, Manifest.permission.ACCESS_FINE_LOCATION, hasPermission)
            }
            "BLUETOOTH" -> {
                changed = isChanged(config.getBluetoothPermissionStatus(), hasPermission)
                // Below Android 12 (S) nothing is saved for Bluetooth. changed can still be true
                // from the comparison above, so the report below may run with the codes already
                // stored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    savePermissionStatus(context, Manifest.permission.BLUETOOTH_CONNECT, hasPermission)
                }
            }
            else -> {/*do nothing*/}
        }
        if (changed) {
            reportPermissionStatus(context)
        }
    }

    /**
     * Updates at most one stored code per call. The checks run in the order microphone, camera,
     * location, Bluetooth, and the first match wins, so a list holding both RECORD_AUDIO and
     * CAMERA saves only the microphone result. A null list, or a list with none of these names,
     * saves nothing and sends nothing.
     */
    fun savePermissionStatus(mActivity: Context, permissions: List<String>?, hasPermissions: Boolean) {
        permissions?.run {
            val config = BaseUserConfig.ins()
            var changed = false
            if (contains(Manifest.permission.RECORD_AUDIO)) {
                changed = isChanged(config.getAudioPermissionStatus(), hasPermissions)
                config.saveAudioPermissionStatus(hasPermissions)
            } else if (contains(Manifest.permission.CAMERA)) {
                changed = isChanged(config.getCameraPermissionStatus(), hasPermissions)
                config.saveCameraPermissionStatus(hasPermissions)
            } else if (contains(Manifest.permission.ACCESS_FINE_LOCATION) || contains(
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                // Fine and coarse location both update the single stored location code.
                changed = isChanged(config.getLocationPermissionStatus(), hasPermissions)
                config.saveLocationPermissionStatus(hasPermissions)
            } else if (contains(Manifest.permission.BLUETOOTH_CONNECT)) {
                changed = isChanged(config.getBluetoothPermissionStatus(), hasPermissions)
                config.saveBluetoothPermissionStatus(hasPermissions)
            }
            // Reports only when the stored code differed before this save, so repeating the same
            // result sends no request.
            if (changed) {
                reportPermissionStatus(mActivity)
            }
        }
    }

    /**
     * Follows the same flow as the List overload, but contains here is a substring test on one
     * string. The string must therefore include the full Android permission name, such as the
     * value of Manifest.permission.CAMERA.
     */
    fun savePermissionStatus(mActivity: Context, permissions: String?, hasPermissions: Boolean) {
        permissions?.run {
            val config = BaseUserConfig.ins()
            var changed = false
            if (contains(Manifest.permission.RECORD_AUDIO)) {
                changed = isChanged(config.getAudioPermissionStatus(), hasPermissions)
                config.saveAudioPermissionStatus(hasPermissions)
            } else if (contains(Manifest.permission.CAMERA)) {
                changed = isChanged(config.getCameraPermissionStatus(), hasPermissions)
                config.saveCameraPermissionStatus(hasPermissions)
            } else if (contains(Manifest.permission.ACCESS_FINE_LOCATION) || contains(
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                changed = isChanged(config.getLocationPermissionStatus(), hasPermissions)
                config.saveLocationPermissionStatus(hasPermissions)
            } else if (contains(Manifest.permission.BLUETOOTH_CONNECT)) {
                changed = isChanged(config.getBluetoothPermissionStatus(), hasPermissions)
                config.saveBluetoothPermissionStatus(hasPermissions)
            }
            if (changed) {
                reportPermissionStatus(mActivity)
            }
        }
    }

    /**
     * Sends all five statuses in one request, not just the one that changed, using the stored
     * codes as they are when the method is called.
     */
    fun reportPermissionStatus(context: Context) {
        val config = BaseUserConfig.ins()
        val newAudioPermissionStatus = config.getAudioPermissionStatus()
        val newCameraPermissionStatus = config.getCameraPermissionStatus()
        val newLocationPermissionStatus = config.getLocationPermissionStatus()
        val newBluetoothPermissionStatus = config.getBluetoothPermissionStatus()
        val isNoticeEnabled =
            NotificationManagerCompat.from(context).areNotificationsEnabled() // 通知权限

        // Nothing to report when no status was recorded and notifications are off, or when logged out
        if (
            (newAudioPermissionStatus == 0
                    && newCameraPermissionStatus == 0
                    && newLocationPermissionStatus == 0
                    && newBluetoothPermissionStatus == 0
                    && !isNoticeEnabled)
            || !BaseUserConfig.ins().isLogin()
        ) {
            return
        }
        // The put calls below fix the array order as location, microphone, camera, notice,
        // Bluetooth. Each object is built through JsonUtils from a permission name and a status
        // code.
        val permissionsJsonArray = JSONArray()
        val locationPermissionJsonObject =
            JsonUtils.buildJsonObject("permission", "location").apply {
                JsonUtils.buildJsonObject(this, "status", newLocationPermissionStatus)
            }
        val audioPermissionJsonObject =
            JsonUtils.buildJsonObject("permission", "microphone").apply {
                JsonUtils.buildJsonObject(this, "status", newAudioPermissionStatus)
            }
        val cameraPermissionJsonObject = JsonUtils.buildJsonObject("permission", "camera").apply {
            JsonUtils.buildJsonObject(this, "status", newCameraPermissionStatus)
        }
        val bluetoothPermissionJsonObject =
            JsonUtils.buildJsonObject("permission", "bluetooth").apply {
                JsonUtils.buildJsonObject(this, "status", newBluetoothPermissionStatus)
            }
        // The notification state is not stored but read at call time. It maps to 2 when enabled
        // and 1 when disabled, so it is never sent as 0.
        val noticePermissionJsonObject = JsonUtils.buildJsonObject("permission", "notice").apply {
            JsonUtils.buildJsonObject(
                this, "status", if (isNoticeEnabled) {
                    2
                } else {
                    1
                }
            )
        }
        try {
            permissionsJsonArray.put(locationPermissionJsonObject)
            permissionsJsonArray.put(audioPermissionJsonObject)
            permissionsJsonArray.put(cameraPermissionJsonObject)
            permissionsJsonArray.put(noticePermissionJsonObject)
            permissionsJsonArray.put(bluetoothPermissionJsonObject)
        } catch (ignored: Exception) {
        }

        // The array is sent as a JSON string in the permissions parameter. The response goes to
        // OwnRequest.IgnoreCallback, and the loading mode is HTTP_LOADING_NONE.
        val ownRequest = OwnRequest.OwnRequestBuilder(
            context,
            OwnRequest.IgnoreCallback()
        ).interfaceName("/v2/api/app/permission")
            .param("permissions", permissionsJsonArray.toString())
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn()
        ownRequest.enqueue()
    }

    // Status 2 means granted, 1 means denied
    private fun isChanged(permissionStatus: Int, hasPermissions: Boolean): Boolean {
        // Stored 0 with a grant gives 2 != 0, which counts as changed. Stored 2 with a grant gives
        // 2 != 2, which is unchanged. Stored 2 with a denial gives 1 != 2, which is changed.
        return permissionStatus != if (hasPermissions) {
            2
        } else {
            1
        }
    }
}
