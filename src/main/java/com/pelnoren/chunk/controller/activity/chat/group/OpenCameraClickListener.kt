/*
 * When the permission result is granted, builds an intent for CameraActivity with type 16 and
 * hands it to the presenter's view to start for a result with request code 1039; a denied result
 * does nothing.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.controller.album.camera.CameraActivity

class OpenCameraClickListener(private val activity: FragmentActivity,
                              private val presenter: GroupChatPresenter
) :
    SimpleIonDialogClickListener() {
    override fun onPermissionResult(
        hasPermissions: Boolean,
        typeV2: PermissionsTypeV2?,
        intervalTime: Long
    ) {
        // The activity serves only as the intent's source context. No finishing check or exception
        // handling surrounds this call.
        if(hasPermissions){
            /* 跳转到相机 */
            val intent = Intent()
            intent.setClass(activity, CameraActivity::class.java)
            intent.putExtra("type", 16)
            presenter.mView.onReceivedOpenActivityForResultInstructions(intent, 1039, false)
        }
    }

    override fun onDismiss() {
    }

}
