/*
 * Handles the microphone permission request made for the logo feature: it logs the request and its
 * result, then reports success, asks again or shows a tip. The start time and the re-requested
 * flag are Ref cells shared with the code that built this callback. The retry counter lives on the
 * shared PermissionNoticeUtils, so every retry made from here updates state the creator also sees.
 * A GRANTED result counts only after hasSelfPermissions confirms the microphone group. Otherwise
 * this same instance is passed back to onRequestPermission until the counter exceeds
 * maxMicrophonePermissionCount.
 */
package com.pelnoren.chunk.app.utils

import android.app.Activity
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils.PermissionRequestCallback
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils.PermissionsResult
import com.pelnoren.chunk.app.utils.permission.PermissionModel
import com.pelnoren.chunk.app.utils.permission.PermissionsDispatcher
import com.pelnoren.chunk.controller.model.log.XLogHelper
import kotlin.jvm.internal.Ref

internal class PermissionNoticeUtilsRequestPermissionOfLogoPermissionCallback(private val activity: Activity, private val listener: SimpleIonDialogClickListener?, private val type: PermissionsTypeV2, private val startRequestPermissionTime: Ref.LongRef, private val utils: PermissionNoticeUtils, private val startRequestMicrophone: Ref.BooleanRef) :
    PermissionRequestCallback.LogCallback() {
    /**
     * 返回请求的权限
     *
     * @param permissions
     */
    override fun onLogOfRequest(permissions: Array<String>) {
        // Both logging hooks report under the same view name, whatever permissions array or result
        // arrives.
        XLogHelper.reportView(XLogHelper.LogoViewName().audioNoticePermission)
    }

    /**
     * 返回请求的结果
     *
     * @param result
     */
    override fun onLogOfRequestResult(@PermissionsResult result: Int) {
        XLogHelper.reportClickPermissions(XLogHelper.LogoViewName().audioNoticePermission, result)
    }

    /**
     * 请求权限
     *
     * @param requestCode  请求权限
     * @param permissions  权限组
     * @param result 权限申请的回调结果
     */
    override fun onRequestPermissionResult(requestCode: Int, permissions: Map<String, Boolean>?, @PermissionsResult result: Int) {
        val currentTimeMillis = System.currentTimeMillis()
        when (result) {
            PermissionsResult.EXCEPTION -> {
            }
            PermissionsResult.GRANTED -> {//同意
                if (PermissionsDispatcher.hasSelfPermissions(activity, PermissionModel.PermissionGroupModel.MICROPHONE)) {//再次检查权限
                    // The listener hears success only when the system check agrees with the
                    // result. The elapsed time runs from the latest request start, which each
                    // retry resets.
                    listener?.onPermissionResult(true, type, currentTimeMillis - startRequestPermissionTime.element)
                    return
                }
                // With a maximum of 2, the first and second unconfirmed grants raise the counter
                // to 1 and 2 and request again. The third raises it to 3, shows the
                // always-rejected tip and resets it to 0.
                utils.mSingleMicrophonePermissionCount++
                startRequestMicrophone.element = true
                startRequestPermissionTime.element = System.currentTimeMillis()
                if (utils.mSingleMicrophonePermissionCount <= PermissionNoticeUtils.Companion.maxMicrophonePermissionCount) {
                    // Passing this keeps the shared refs and the counter tied to the retry, so its
                    // result re-enters this method.
                    utils.onRequestPermission(activity, 1, mutableListOf("android.permission.RECORD_AUDIO"), this)
                    return
                }
                utils.showDialogTipOfLogo(activity, PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_REJECT_ALWAYS, 1000L, listener)
                utils.mSingleMicrophonePermissionCount = 0
                return
            }
            PermissionsResult.DENIED -> {
            }
            else -> return
        }
        // EXCEPTION and DENIED share this denial path; any other result returns without touching
        // the counter or showing a tip.
        utils.mSingleMicrophonePermissionCount = 0
        val intervalTime = currentTimeMillis - startRequestPermissionTime.element
        // After any retry started by this callback, a denial shows the detection tip whatever the
        // elapsed time.
        if (startRequestMicrophone.element) {
            utils.showDialogTipOfLogo(activity, PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_DETECTION, intervalTime, listener)
            return
        }
        if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {//间隔过短，按永久拒绝提示
            utils.showDialogTipOfLogo(activity, PermissionsTypeV2.LOGO_MICROPHONE_INITIAL_REJECT_ALWAYS, intervalTime, listener)
        } else {
            // A slow denial without a retry shows the tip for the type originally requested.
            utils.showDialogTipOfLogo(activity, type, intervalTime, listener)
        }
    }

}
