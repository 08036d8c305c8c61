/*
 * Asks for the permission group a caller hands in and reports the outcome through the activity
 * result, so the screen works as a request/response step for the caller. open() puts the group
 * into the intent under a private key and starts the screen for a result. receiveParam reads the
 * group back into permissionModel, and initViews passes it to the base class request.
 * onPelnorenPermissionsResult turns the outcome into RESULT_OK or RESULT_CANCELED, adds a message
 * under keyErrorMsg on refusal, and finishes.
 */
package com.pelnoren.chunk.controller.activity.qrcode

import android.app.Activity
import android.content.Intent
import com.pelnoren.chunk.app.base.BasePermissionActivity
import com.pelnoren.chunk.app.utils.permission.PermissionModel
import com.pelnoren.chunk.app.utils.permission.PermissionsDispatcher
import java.io.Serializable

/**
 * 权限申请页
 */
class CheckPermissionActivity : BasePermissionActivity() {

    companion object {
        /**
         * 权限类型
         */
        private const val keyPermissionGroupModel = "permissionGroupModel"

        /**
         * 失败信息key值
         */
        const val keyErrorMsg = "error"

        /**
         * requestCode 外部传入requestCode，请业务保证唯一性
         */
        fun open(context: Activity,
                 requestCode: Int,
                 result: PermissionModel.PermissionGroupModel) {
            val intent = Intent(context, CheckPermissionActivity::class.java).apply {
                // The cast throws ClassCastException at runtime if the group is not Serializable,
                // so the model type must stay Serializable.
                putExtra(keyPermissionGroupModel, result as Serializable)
            }
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Fixed code that tells this screen's own request apart from other permission results, which
     * go to the base class.
     */
    private val permissionRequestCode = 20
    private var permissionModel: PermissionModel.PermissionGroupModel? = null

    override fun receiveParam() {
        super.receiveParam()
        val result = intent.getSerializableExtra(keyPermissionGroupModel)
        // A missing extra or one of another type cancels the screen with an error message instead
        // of requesting anything.
        if (result is PermissionModel.PermissionGroupModel) {
            permissionModel = result
        } else {
            val errorIntent = Intent().apply { putExtra(keyErrorMsg, "权限类型异常") }
            setResult(Activity.RESULT_CANCELED, errorIntent)
            finish()
        }
    }

    override fun initViews() {
        super.initViews()
        requestPelnorenPermissionWithTrySecondary(permissionRequestCode, permissionModel)
    }

    override fun onPelnorenPermissionsResult(permissionRequestCode: Int, result: PermissionsDispatcher.PermissionResultCode?): Boolean {
        if (this.permissionRequestCode == permissionRequestCode) {
            val intent = Intent()
            // Only the three listed codes cancel. Any other value, null included, returns
            // RESULT_OK with an intent that has no error extra.
            val resultCode = when (result) {
                PermissionsDispatcher.PermissionResultCode.REFUSED_RETRY -> {
                    intent.putExtra(keyErrorMsg, "用户拒绝")
                    Activity.RESULT_CANCELED
                }
                PermissionsDispatcher.PermissionResultCode.PERMANENT_REFUSED -> {
                    intent.putExtra(keyErrorMsg, "用户选择永久拒绝")
                    Activity.RESULT_CANCELED
                }
                PermissionsDispatcher.PermissionResultCode.PARAMETER_EXCEPTION -> {
                    intent.putExtra(keyErrorMsg, "参数异常")
                    Activity.RESULT_CANCELED
                }
                else -> Activity.RESULT_OK
            }
            setResult(resultCode, intent)
            finish()
            // Returning true marks the result as handled here, so the base class is not called for
            // this code.
            return true
        }
        return super.onPelnorenPermissionsResult(permissionRequestCode, result)
    }
}
