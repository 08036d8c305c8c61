/*
 * Relays dismiss, external dismiss and permission result callbacks, with unchanged arguments, to
 * the wrapped listener, and ignores them when it is null. No logging or follow-up request happens
 * here.
 */
package com.pelnoren.chunk.app.utils

import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener

class TipOfLogoDialogClickListener(private val listener: SimpleIonDialogClickListener?) : SimpleIonDialogClickListener() {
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
