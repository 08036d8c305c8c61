/*
 * Handles a permission result from a dialog. When permission is granted and the activity is not
 * finishing, it builds an intent for the local album screen and hands it to the presenter's view
 * to start for a result. If building or dispatching that intent throws, a warning dialog with the
 * album failure text is shown instead. A denied result does nothing.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.DialogUtil
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity
import com.pelnoren.party.R

class OpenAlbumClickListener(private val activity: FragmentActivity,
                              private val presenter: GroupChatPresenter
) :
    SimpleIonDialogClickListener() {
    override fun onPermissionResult(
        hasPermissions: Boolean,
        typeV2: PermissionsTypeV2?,
        intervalTime: Long
    ) {
        // Any exception, including one thrown by the view call, ends up in the album failure
        // warning.
        try {
            if (hasPermissions && !activity.isFinishing) {
                /* 跳转到相册 */
                val intent = Intent()
                intent.setClass(activity, LocalAlbumActivity::class.java)
                // Type 16 and request code 1039 match what OpenCameraClickListener sends for the
                // camera screen.
                intent.putExtra("type", 16)
                presenter.mView.onReceivedOpenActivityForResultInstructions(intent, 1039, false)
            }
        } catch (e: Exception) {
            DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail))
        }
    }

    override fun onDismiss() {
    }

}
