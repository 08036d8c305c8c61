/*
 * Wraps an optional SimpleIonDialogClickListener and passes dismiss, external dismiss and
 * permission results to it unchanged, so with a null listener every callback does nothing.
 */
package com.pelnoren.chunk.app.utils

import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener

internal class PermissionNoticeUtilsShowDialogOfLogoPermissionResultListener(private val listener: SimpleIonDialogClickListener?) :
    SimpleIonDialogClickListener() {
    /**
     * 消失
     */
    override fun onDismiss() {
        listener?.onDismiss()
    }

    /**
     * 外部关闭
     */
    override fun onExternalDismiss() {
        listener?.onExternalDismiss()
    }

    /**
     * 回调返回权限
     *
     * @param hasPermissions 是否拥有权限
     * @param type           请求的类型
     * @param intervalTime   权限请求耗时
     */
    override fun onPermissionResult(hasPermissions: Boolean, type: PermissionsTypeV2?, intervalTime: Long) {
        // The type and interval pass through as received, including a null type.
        listener?.onPermissionResult(hasPermissions, type, intervalTime)
    }
}
