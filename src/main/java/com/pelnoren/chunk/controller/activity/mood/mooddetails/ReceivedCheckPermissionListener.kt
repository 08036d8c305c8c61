/*
 * Runs the given task only when the permission result reports that permissions were granted; a
 * denial does nothing.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener

class ReceivedCheckPermissionListener(private val task: Runnable) : SimpleIonDialogClickListener() {

    /**
     * typeV2 and intervalTime are not used; only the granted flag decides.
     */
    override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
        if (hasPermissions) {
            task.run()
        }
    }
}
