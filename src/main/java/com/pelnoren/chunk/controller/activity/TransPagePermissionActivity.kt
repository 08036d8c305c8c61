/*
 * Hosts the permission notice dialog for a PermissionsTypeV2 passed in the intent and relays its
 * outcome to a caller's TransPagePermissionListener. openTransPagePermission parks the listener in
 * a companion field, receiveParam moves it into the instance, and initData shows the dialog
 * through PermissionNoticeUtils, finishing the page after each callback. The system permission
 * result is published through EventProxy, keyed by the PermissionNoticeUtils hash code. Only one
 * pending listener is held, so opening twice before the first page reads it replaces the first
 * listener.
 */
package com.pelnoren.chunk.controller.activity

import android.content.Context
import android.content.Intent

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.pelnoren.chunk.getSerializableExtraCompat
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.controller.listener.TransPagePermissionListener

/**
 * Page that shows the permission notice dialog and forwards its results to the listener.
 */
class TransPagePermissionActivity: BaseActivity() {
    override fun initViews() {
    }

    private var permissionsEnum: PermissionsTypeV2? = null
    private lateinit var mPermissionNoticeUtils: PermissionNoticeUtils
    private var myListener: TransPagePermissionListener? = null

    /**
     * Registered as a property initializer, so registration happens before the activity starts, as
     * the Activity Result API requires; the granted-permission map is sent as an event.
     */
    private val mResultLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), it)
        }

    override fun receiveParam() {
        // The static listener is moved to this instance and cleared, so the companion keeps no
        // reference after handoff, except while a configuration change hands it to the new instance.
        myListener = listener
        listener = null

        // The launcher is handed to the utils so the dialog can trigger the system permission
        // request.
        mPermissionNoticeUtils = PermissionNoticeUtils(mResultLauncher)
        // Null when the extra is missing; initData handles that case.
        permissionsEnum = intent.getSerializableExtraCompat(KEY_1, PermissionsTypeV2::class.java)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        // Back also counts as an external dismiss for the caller.
        myListener?.onExternalDismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isChangingConfigurations) {
            listener = myListener
        }
        // The destroyed instance drops its reference to the caller's listener.
        myListener = null
    }

    override fun initData() {
        val permissionsEnum = permissionsEnum
        // With no permission type there is no dialog to show, so the caller is told and the page
        // closes at once.
        if (permissionsEnum == null) {
            myListener?.onEnumIsNull()
            finish()
            return
        }
        mPermissionNoticeUtils.showDialogOfNew(this, permissionsEnum, object : SimpleIonDialogClickListener() {
            override fun onDismiss() {
                myListener?.onDismiss()
                finish()
            }

            override fun onExternalDismiss() {
                myListener?.onExternalDismiss()
                finish()
            }

            override fun onPermissionResult(hasPermissions: Boolean, permissionsEnum: PermissionsTypeV2?, intervalTime: Long) {
                myListener?.onPermissionResult(hasPermissions, permissionsEnum, intervalTime)
                finish()
            }

        })
    }

    companion object {
        private const val KEY_1 = "key_1"

        private var listener: TransPagePermissionListener? = null

        @JvmStatic
        fun openTransPagePermission(context: Context?, permissionsEnum: PermissionsTypeV2?, listener: TransPagePermissionListener?) {
            // A null context returns before the listener is stored.
            context?: return
            this.listener = listener
            val intent = Intent(context, TransPagePermissionActivity::class.java)
            // Starting an activity from a non-activity context, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK.
            if(context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(KEY_1, permissionsEnum)
            context.startActivity(intent)
        }
    }
}
