/*
 * Stores, per logged-in user, a login version code and name with a server-synced timestamp through
 * UserModule. Both public entry points hand the work to runIfHasSyncedServerTimeMillis on the app
 * status config. Inside that runnable, the update either runs directly or is posted to a
 * background Task. When no record exists or the stored version differs, a new entity is saved and
 * Authenticator.check runs if the user is still logged in. A follow-guide flag for the home tab
 * may also be initialized first.
 */
package com.pelnoren.chunk.app.tools.user

import android.content.Context
import android.text.TextUtils
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.http.UserToken
import com.pelnoren.chunk.app.tools.user.core.UserModule
import com.pelnoren.chunk.app.tools.user.core.UserModuleEntity
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.auth.Authenticator

class UserLoginVersionRecorder(context: Context) {
    private val userModule = UserModule(context)

    fun logicUpdate() {
        logicUpdate(false)
    }

    fun logicUpdateSync() {
        logicUpdate(true)
    }

    /**
     * Login and a non-empty user id are checked here and again inside the runnable, because when
     * that runnable runs is up to the status config.
     */
    private fun logicUpdate(sync: Boolean) {
        if (BaseUserConfig.ins().isLogin) {
            val userId = BaseUserConfig.ins().userId
            if (userId.isNotEmpty()) {
                try {
                    // If getAppStatusConfig returns null, nothing is recorded.
                    BaseApplication.getAppStatusConfig()?.runIfHasSyncedServerTimeMillis(Runnable {
                        val userId = BaseUserConfig.ins().userId
                        if (userId.isNotEmpty()) {
                            try {
                                if (sync) {
                                    update(userId.toInt(), 271L, "3.6.0", TimeFormat.getServerTimeMillisByLocal())
                                } else {
                                    updateAsync(userId.toInt(), 271L, "3.6.0", TimeFormat.getServerTimeMillisByLocal())
                                }
                            } catch (e: NumberFormatException) {

                            }
                        }
                    })
                } catch (e: NumberFormatException) {
                }
            }
        }
    }

    private fun updateAsync(userId: Int, versionCode: Long, versionName: String, serverTimestamp: Long) {
        // Runs update away from the caller through postToBackground; the lambda's three arguments
        // are ignored.
        Task(-1) { _, _, _ ->
            update(userId, versionCode, versionName, serverTimestamp)
        }.postToBackground()
    }

    private fun update(userId: Int, versionCode: Long, versionName: String, serverTimestamp: Long) {
        // Runs before the version comparison, so the guide logic sees the version on every call,
        // even when nothing is saved.
        onInterceptAppHomeTabGuideOfFollow(versionName)
        //登录版本判参
        val local = userModule.readUserInformation(userId)
        // A difference in either field counts as a change: stored 270/"3.6.0" against 271/"3.6.0"
        // triggers a save, while an equal record skips both the save and the Authenticator check.
        if (null == local || local.loginVersionCode != versionCode || local.loginVersionName != versionName) {
            userModule.saveUserInformation(UserModuleEntity(userId, versionCode, versionName, serverTimestamp))
            // Login is checked again because this may run on a background thread after the user
            // logged out.
            if (BaseUserConfig.ins().isLogin) {
                Authenticator.check(BaseApplication.getContext(), UserToken.getObfuscated())
            }
        }
    }

    private fun onInterceptAppHomeTabGuideOfFollow(versionName: String) {
        //首页关注导航拦截逻辑
        if (TextUtils.equals(versionName, "2.7.0")) {
            val sp = HelperUtils.getHelperAppInstance()
            // The flag is initialized only once: true when a last-user record exists, false
            // otherwise.
            if (!sp.hasInitHomeTabGuideOfFollow()) {
                if (null != userModule.readLastUserInformation()) {
                    sp.initHomeTabGuideOfFollow(true)
                } else {
                    sp.initHomeTabGuideOfFollow(false)
                }
            }
        }
    }
}
