/*
 * Handles the result of a location permission request. It times how long the user took and turns a
 * denial into either a direct report or the next tip dialog. The creator supplies the request's
 * start time, the type that was asked for, the PermissionNoticeUtils whose
 * showDialogTipOfLogoLocation draws the follow-up tip, the activity to show it in, and the
 * listener to notify. A grant goes to the listener at once. A denial is either reported directly
 * for LOGO_LOCATION_INITIAL, or mapped to the REJECT_NEED or REJECT_ALWAYS variant of the same
 * family by comparing the elapsed time with PermissionNoticeUtils.permissionIntervalTime.
 */
package com.pelnoren.chunk.app.utils

import android.app.Activity
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils.PermissionRequestCallback
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils.PermissionsResult

internal class PermissionNoticeUtilsRequestPermissionOfLogoLocationCallback(private val listener: SimpleIonDialogClickListener?, private val type: PermissionsTypeV2, private val startRequestPermissionTime: Long, private val utils: PermissionNoticeUtils, private val activity: Activity) :
    PermissionRequestCallback {
    /**
     * 请求权限
     *
     * @param requestCode  请求权限
     * @param permissions  权限组
     * @param result 权限申请的回调结果
     */
    override fun onRequestPermissionResult(requestCode: Int, permissions: Map<String, Boolean>?, @PermissionsResult result: Int) {
        // The time is read once, so the granted path and the denial path measure elapsed time from
        // the same instant.
        val currentTimeMillis = System.currentTimeMillis()
        // EXCEPTION and DENIED both fall through to the denial handling below; any other result
        // value returns without notifying anyone.
        when (result) {
            PermissionsResult.EXCEPTION -> {
            }
            PermissionsResult.GRANTED -> {//同意
                listener?.onPermissionResult(true, type, currentTimeMillis - startRequestPermissionTime)
                return
            }
            PermissionsResult.DENIED -> {
            }
            else -> return
        }
        // Elapsed milliseconds since the request began. If the threshold were 500 ms, a denial
        // arriving 120 ms after the request would count as short and one arriving 3000 ms later as
        // long.
        val intervalTime = currentTimeMillis - startRequestPermissionTime
        if (type == PermissionsTypeV2.LOGO_LOCATION_INITIAL) {
            // For the initial type the listener hears a denial with an interval of 0 rather than
            // the measured one, and no tip dialog is shown.
            listener?.onPermissionResult(false, type, 0L)
            if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {//间隔过短，记为永久拒绝
                // Only a short interval sets the app-wide always-rejected location flag on the
                // helper instance; a slow denial leaves the flag as it was.
                HelperUtils.getHelperAppInstance().setLocationRejectAlways(true)//拒绝并不再询问
            }
            return
        }

        // Each base type and its two reject variants map into one family, so a request started
        // again from a tip lands back in this switch. Short intervals pick the REJECT_NEED variant
        // and long ones REJECT_ALWAYS. Types outside these families get no dialog and no listener
        // call.
        when (type) {
            PermissionsTypeV2.LOCATION -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfLogoLocation(activity, PermissionsTypeV2.LOCATION_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfLogoLocation(activity, PermissionsTypeV2.LOCATION_REJECT_ALWAYS, intervalTime, listener)
                }
            }
            PermissionsTypeV2.LOCATION_RANK -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfLogoLocation(activity, PermissionsTypeV2.LOCATION_RANK_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfLogoLocation(activity, PermissionsTypeV2.LOCATION_RANK_REJECT_ALWAYS, intervalTime, listener)
                }
            }
            PermissionsTypeV2.LOCATION_REJECT_NEED, PermissionsTypeV2.LOCATION_REJECT_ALWAYS -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfLogoLocation(activity, PermissionsTypeV2.LOCATION_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfLogoLocation(activity, PermissionsTypeV2.LOCATION_REJECT_ALWAYS, intervalTime, listener)
                }
            }
            PermissionsTypeV2.LOCATION_RANK_REJECT_NEED, PermissionsTypeV2.LOCATION_RANK_REJECT_ALWAYS -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfLogoLocation(activity, PermissionsTypeV2.LOCATION_RANK_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfLogoLocation(activity, PermissionsTypeV2.LOCATION_RANK_REJECT_ALWAYS, intervalTime, listener)
                }
            }
            PermissionsTypeV2.LOCATION_RANK_PUBLISH -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfLogoLocation(activity, PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfLogoLocation(activity, PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_ALWAYS, intervalTime, listener)
                }
            }
            PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_NEED, PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_ALWAYS -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfLogoLocation(activity, PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfLogoLocation(activity, PermissionsTypeV2.LOCATION_RANK_PUBLISH_REJECT_ALWAYS, intervalTime, listener)
                }
            }
            else -> {

            }
        }
    }

}
