/*
 * Handles the outcome of the logo permission dialog by first reporting a click with the
 * hasPermissions flag, then either starting a follow-up request or handing the outcome back. The
 * two logo microphone types go to PermissionNoticeUtils.requestPermissionOfLogo with a
 * LogoPermissionResultListener wrapping the caller's listener, so the later result still reaches
 * that listener. Every other type, null included, goes straight to the caller.
 */
package com.pelnoren.chunk.app.utils

import android.app.Activity
import com.pelnoren.chunk.app.tools.permission.PermissionsDialogV2
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.controller.model.log.XLogHelper

class LogoDialogClickListener(private val listener: SimpleIonDialogClickListener?, private val utils: PermissionNoticeUtils, private val activity: Activity) : PermissionsDialogV2.IonDialogClickListener{

    override fun onDismiss() {
        listener?.onDismiss()
    }

    override fun onExternalDismiss() {
        listener?.onExternalDismiss()
    }

    override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
        // The flag is encoded as 1 or 0. The built object is treated as nullable, so a null result
        // reports null extra data.
        val jsonObject = JsonUtils.buildJsonObject("hasPermissions", if (hasPermissions) 1 else 0)
        XLogHelper.reportClick(XLogHelper.LogoViewName().permissionsHint, "ok", jsonObject?.toString())
        when(typeV2){
            PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_REJECT -> {
                utils.requestPermissionOfLogo(activity, PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_REJECT, LogoPermissionResultListener(listener))
            }
            PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_DETECTION -> {
                utils.requestPermissionOfLogo(activity, PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_DETECTION, LogoPermissionResultListener(listener))
            }

            else -> {
                // The incoming intervalTime is dropped, and the current time in milliseconds is
                // sent in its place.
                listener?.onPermissionResult(hasPermissions, typeV2, System.currentTimeMillis())
            }
        }
    }
}
