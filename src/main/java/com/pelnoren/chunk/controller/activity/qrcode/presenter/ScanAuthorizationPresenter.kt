/*
 * Drives the authorization screen. It takes the identifier from the launching intent, runs the
 * check and confirm requests through the model while the hosting activity is alive, and turns
 * their results into view callbacks. Errno 100018 from either request goes to the expired
 * callback. It also stores the calling application's package so that, on resume, it can reopen
 * that app through its launch intent.
 */
package com.pelnoren.chunk.controller.activity.qrcode.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.controller.activity.qrcode.ScanActivity
import com.pelnoren.chunk.controller.activity.qrcode.contract.ScanAuthorizationContract

class ScanAuthorizationPresenter : ScanAuthorizationContract.IPresenter() {
    /**
     * A first intent only stores the identifier and starts no request, unlike
     * onIViewReceivedNewIntent.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            if (it.hasExtra("userId")) {
                mModel.setUUID(it.getStringExtra("userId"))
            }
            // Reset to empty when the extra is absent, so a later resume opens nothing.
            mFromApplicationId = it.getStringExtra("extra_application_id") ?: ""
        }
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        intent?.let {
            if (it.hasExtra("userId")) {
                mModel.setUUID(it.getStringExtra("userId"))
                // A new intent that carries an identifier replaces the stored one and runs the
                // check again at once.
                requestCheckAuthorization()
            }
            mFromApplicationId = it.getStringExtra("extra_application_id") ?: ""
        }
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // Passes the teardown on to the view after the base class has handled it.
        mView.onIViewDestroyed()
    }

    override fun requestCheckAuthorization() {
        val uuid = mModel.provideUUID()
        // Returns without any view callback when no identifier is stored, so the view gets neither
        // a start nor a failure notice.
        if (TextUtils.isEmpty(uuid)) {
            return
        }

        val any = mView.onProvideViewInstance()!!
        val activity = any as FragmentActivity
        // The activity is the request context, so requests are skipped while it is finishing or
        // destroyed.
        if (checkActivityRunning(activity)) {
            // The view is told the check has started before the request is enqueued; the model
            // runs this request with no loading indicator.
            mView.onReceivedCheckAuthorizationStart()
            mModel.requestCheckAuthorization(activity, uuid!!, object : ScanAuthorizationContract.IModel.ICheckAuthorizationListener {
                override fun onReceivedCheckAuthorizationSuccess() {
                    mView.onReceivedCheckAuthorizationSuccess()
                }

                override fun onReceivedCheckAuthorizationFail(errno: Int, errMsg: String) {
                    if (errno == 100018) {
                        mView.onReceivedCheckAuthorizationFailExpired()
                    } else {
                        mView.onReceivedCheckAuthorizationFail()
                    }
                }

            })
        }
    }

    override fun requestConfirmAuthorization() {
        val uuid = mModel.provideUUID()
        if (TextUtils.isEmpty(uuid)) {
            return
        }

        val any = mView.onProvideViewInstance()!!
        val activity = any as FragmentActivity
        if (checkActivityRunning(activity)) {
            mModel.requestConfirmAuthorization(activity, uuid!!, object : ScanAuthorizationContract.IModel.IConfirmAuthorizationListener {
                override fun onReceivedConfirmAuthorizationSuccess() {
                    mView.onReceivedConfirmAuthorizationSuccess()
                }

                override fun onReceivedConfirmAuthorizationFail(errno: Int, errMsg: String) {
                    if (errno == 100018) {
                        mView.onReceivedCheckAuthorizationFailExpired()
                    } else {
                        // Other confirm failures show the server's message as a toast, which is
                        // empty if the request gave none. The mode stays ConfirmFail, so
                        // isCanConfirm still allows a retry.
                        mView.onReceivedToastNotify(errMsg)
                    }
                }

            })
        }
    }

    @SuppressLint("WrongConstant")
    override fun isCanConfirm(): Boolean {
        val provideAuthorizationMode = mModel.provideAuthorizationMode()
        // True after a successful check or a failed confirm. False in IDLE, after any failed
        // check, after a successful confirm, and after a 100018 confirm failure, which the model
        // records as CheckedFail.
        return (provideAuthorizationMode == ScanAuthorizationContract.AuthorizationMode.CheckedSuccess
                || provideAuthorizationMode == ScanAuthorizationContract.AuthorizationMode.ConfirmFail)
    }

    override fun onOpenScanActivity() {
        mView.onReceivedOpenActivityInstructions(ScanActivity::class.java, null, true)
    }

    private fun checkActivityRunning(activity: Activity?): Boolean {
        // True only for a non-null activity that is neither finishing nor destroyed.
        return !(activity == null || activity.isDestroyed || activity.isFinishing)
    }

    /**
     * Package name of the launching app, taken from extra_application_id; empty means there is
     * none.
     */
    private var mFromApplicationId = ""

    override fun onResumeOpenBrowser() {
        val any = mView.onProvideViewInstance()!!
        val activity = any as FragmentActivity
        if (checkActivityRunning(activity)) {
            if (!TextUtils.isEmpty(mFromApplicationId)) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry, and then nothing is opened.
                val intent = activity.packageManager.getLaunchIntentForPackage(mFromApplicationId)
                if (intent != null) {
                    mView.onReceivedOpenActivityInstructions(intent, false)
                }
            }
        }
    }
}
