/*
 * Defines the MVP contract for a scan-driven authorization flow. The presenter asks the model to
 * check an identifier and then to confirm it, and passes each outcome to the view's callbacks. The
 * model keeps the current AuthorizationMode integer, and the presenter reads it to decide whether
 * confirming is allowed.
 */
package com.pelnoren.chunk.controller.activity.qrcode.contract

import android.annotation.SuppressLint
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

class ScanAuthorizationContract : MVPFrameContract {
    /**
     * Marker annotation kept at runtime. It only documents which Int values belong to the mode and
     * does not limit what can be assigned.
     */
    @Target(AnnotationTarget.FIELD, AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.TYPE)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class AuthorizationMode {
        companion object {
            const val IDLE = 0 // 检查授权之前的空闲状态
            const val CheckedSuccess = 1 // 检查授权，成功
            const val CheckedFail = 2 // 检查授权，失败
            const val ConfirmSuccess = 3 // 确认授权，成功
            const val ConfirmFail = 4 // 确认授权，失败
        }
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedCheckAuthorizationStart()
        fun onReceivedCheckAuthorizationSuccess()
        fun onReceivedCheckAuthorizationFail()
        fun onReceivedConfirmAuthorizationSuccess()
        /**
         * The presenter raises this for errno 100018 from either the check or the confirm request.
         */
        fun onReceivedCheckAuthorizationFailExpired()
        fun onIViewDestroyed()
    }

    interface IModel : MVPFrameContract.IModel {
        fun requestCheckAuthorization(
            context: Context,
            uuid: String,
            checkAuthorizationListener: ICheckAuthorizationListener
        )

        fun requestConfirmAuthorization(
            context: Context,
            uuid: String,
            confirmAuthorizationListener: IConfirmAuthorizationListener
        )

        @SuppressLint("WrongConstant")
        fun provideAuthorizationMode(): Int
        fun setUUID(uuid: String?)
        fun provideUUID(): String?

        interface ICheckAuthorizationListener {
            fun onReceivedCheckAuthorizationSuccess()
            fun onReceivedCheckAuthorizationFail(errno: Int, errMsg: String)
        }

        interface IConfirmAuthorizationListener {
            fun onReceivedConfirmAuthorizationSuccess()
            fun onReceivedConfirmAuthorizationFail(errno: Int, errMsg: String)
        }
    }

    /**
     * This is an abstract class because it extends the framework's presenter base, from which
     * implementations inherit mView and mModel.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun requestCheckAuthorization()
        abstract fun requestConfirmAuthorization()
        abstract fun isCanConfirm(): Boolean
        abstract fun onOpenScanActivity()
        abstract fun onResumeOpenBrowser()
    }
}
