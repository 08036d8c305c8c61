/*
 * Routes the result of a location permission dialog in the logo flow. Any of the ten listed
 * location types starts PermissionNoticeUtils.requestPermissionOfLogoLocation with that same type,
 * and the eventual result returns through a LogoLocationPermissionResultListener wrapping the
 * caller's listener. Other types, and null, go straight to the caller. Dismiss events are
 * forwarded unchanged, and a null listener turns every callback into a no-op.
 */
package com.pelnoren.chunk.app.utils

import android.app.Activity
import com.pelnoren.chunk.app.tools.permission.PermissionsDialogV2
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener

class LogoLocationDialogClickListener(private val listener: SimpleIonDialogClickListener?, private val utils: PermissionNoticeUtils, private val activity: Activity) : PermissionsDialogV2.IonDialogClickListener{

    override fun onDismiss() {
        listener?.onDismiss()
    }

    override fun onExternalDismiss() {
        listener?.onExternalDismiss()
    }

    override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
        when(typeV2){
            PermissionsTypeV2.LOCATION,
            PermissionsTypeV2.LOGO_LOCATION_INITIAL,
            PermissionsTypeV2.LOCATION_REJECT_ALWAYS,
            PermissionsTypeV2.LOCATION_REJECT_NEED,
            PermissionsTypeV2.LOCATION_RANK,
            PermissionsTypeV2.LOCATION_RANK_REJECT_NEED,
            PermissionsTypeV2.LOCATION_RANK_REJECT_ALWAYS,
            PermissionsTypeV2.LOCATION_RANK_PUBLISH,
            PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_NEED,
            PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_ALWAYS -> {
                // hasPermissions and intervalTime from the dialog are not passed on here, because
                // the follow-up request reports its own outcome.
                utils.requestPermissionOfLogoLocation(activity, typeV2, LogoLocationPermissionResultListener(listener))
            }
            else -> {
                // The incoming intervalTime is replaced by the current time in milliseconds.
                listener?.onPermissionResult(hasPermissions, typeV2, System.currentTimeMillis())
            }
        }
    }
}
