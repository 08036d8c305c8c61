/*
 * Adapter for PermissionsDialogV2.IonDialogClickListener that gives empty bodies to the
 * permission-result and both dismiss callbacks, so subclasses override only what they need. The
 * nested LogListener extends it with open no-op hooks for logging the hint dialog, its cancel and
 * confirm clicks, the system permission request and that request's result.
 */
package com.pelnoren.chunk.app.tools.permission

import com.pelnoren.chunk.app.utils.PermissionNoticeUtils

/**
 * Declared abstract, so a subclass, often an anonymous object, is needed to use it.
 */
abstract class SimpleIonDialogClickListener : PermissionsDialogV2.IonDialogClickListener {
    /**
     * hasPermissions, typeV2 and intervalTime are ignored here; override to react to the outcome.
     */
    override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {

    }

    override fun onDismiss() {

    }

    override fun onExternalDismiss() {
    }

    /**
     * Also abstract, and it inherits the empty dialog callbacks above, so a logging listener can
     * override only the hooks it records.
     */
    abstract class LogListener : SimpleIonDialogClickListener() {
        /**
         * 展示权限提示弹窗【点击不是类型】
         */
        open fun onLogOfShowPermissionsHint(type: PermissionsTypeV2) {

        }

        /**
         * 权限提示弹窗按钮点击【取消】
         */
        open fun onLogOfHintCancel(type: PermissionsTypeV2, viewText: String?) {

        }

        /**
         * 权限提示弹窗按钮点击【确定】
         */
        open fun onLogOfHintConfirm(type: PermissionsTypeV2, viewText: String?) {

        }

        /**
         * 调用系统权限请求
         */
        open fun onLogOfRequestPermission(type: PermissionsTypeV2, permissions: Array<String>) {

        }

        /**
         * 系统权限返回结果
         */
        open fun onLogOfRequestPermissionResult(type: PermissionsTypeV2, @PermissionNoticeUtils.PermissionsResult result: Int) {

        }
    }
}
