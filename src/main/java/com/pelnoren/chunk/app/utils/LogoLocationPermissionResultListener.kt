/*
 * Forwards every callback of a logo-location permission request, with its arguments unchanged, to
 * the wrapped listener, and does nothing when that listener is null.
 * LogoLocationDialogClickListener creates one of these per follow-up request.
 */
package com.pelnoren.chunk.app.utils

import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener

class LogoLocationPermissionResultListener(private val listener: SimpleIonDialogClickListener?) : SimpleIonDialogClickListener() {
    override fun onDismiss() {
        listener?.onDismiss()
    }

    override fun onExternalDismiss() {
        listener?.onExternalDismiss()
    }

    override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
        listener?.onPermissionResult(hasPermissions, typeV2, intervalTime)
    }
}
