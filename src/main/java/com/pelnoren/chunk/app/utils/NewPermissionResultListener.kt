/*
 * Wraps the caller's listener for permission requests started by NewDialogClickListener. Result
 * and dismiss callbacks are forwarded as they are. The two request-logging callbacks declared by
 * LogListener are forwarded only when the wrapped listener is itself a LogListener, so a plain
 * SimpleIonDialogClickListener still gets results but no logs.
 */
package com.pelnoren.chunk.app.utils

import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener

class NewPermissionResultListener(private val listener: SimpleIonDialogClickListener?) : SimpleIonDialogClickListener.LogListener() {
    override fun onDismiss() {
        listener?.onDismiss()
    }

    override fun onExternalDismiss() {
        listener?.onExternalDismiss()
    }

    override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
        listener?.onPermissionResult(hasPermissions, typeV2, intervalTime)
    }

    override fun onLogOfRequestPermission(typeV2: PermissionsTypeV2, permissions: Array<String>) {
        if (listener is SimpleIonDialogClickListener.LogListener){
            listener.onLogOfRequestPermission(typeV2, permissions)
        }
    }

    override fun onLogOfRequestPermissionResult(typeV2: PermissionsTypeV2, @PermissionNoticeUtils.PermissionsResult result: Int) {
        if (listener is SimpleIonDialogClickListener.LogListener){
            listener.onLogOfRequestPermissionResult(typeV2, result)
        }
    }
}
