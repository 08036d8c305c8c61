/*
 * Gives the permission dialog callbacks empty defaults, so a subclass overrides only the results
 * it needs and must supply onEnumIsNull itself.
 */
package com.pelnoren.chunk.controller.listener

import com.pelnoren.chunk.app.tools.permission.PermissionsDialogV2
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2

abstract class TransPagePermissionListener : PermissionsDialogV2.IonDialogClickListener {

    override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
    }

    override fun onDismiss() {
    }

    override fun onExternalDismiss() {
    }

    abstract fun onEnumIsNull()
}
