/*
 * Sends the two network calls of the authorization flow through the OwnRequest builder. Both go to
 * the same endpoint with a single uuid parameter: the check as a DELETE with no loading indicator,
 * and the confirm as a PUT with the default indicator. Each callback updates the stored mode
 * before it notifies the listener, so a listener that reads provideAuthorizationMode already sees
 * the new value. The requests do not read the uuid kept by setUUID; callers pass it in as an
 * argument.
 */
package com.pelnoren.chunk.controller.activity.qrcode.model

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.qrcode.contract.ScanAuthorizationContract.AuthorizationMode
import com.pelnoren.chunk.controller.activity.qrcode.contract.ScanAuthorizationContract.IModel
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

class ScanAuthorizationModel : IModel {
    /**
     * Null until setUUID is called. The presenter skips both requests while it is null or empty.
     */
    private var uuid: String? = null

    override fun setUUID(uuid: String?) {
        this.uuid = uuid
    }

    override fun provideUUID(): String? {
        return uuid
    }

    /**
     * Starts at 0, the IDLE value, and changes only inside the request callbacks below.
     */
    @AuthorizationMode
    private var mAuthorizationMode = 0

    override fun provideAuthorizationMode(): Int {
        return mAuthorizationMode
    }

    override fun requestCheckAuthorization(
        context: Context,
        uuid: String,
        checkAuthorizationListener: IModel.ICheckAuthorizationListener
    ) {
        OwnRequest.OwnRequestBuilder(
            context,
            object : OwnRequest.SimpleCallback() {

                override fun onRequestSuccess(o: Any) {
                    mAuthorizationMode = AuthorizationMode.CheckedSuccess
                    checkAuthorizationListener.onReceivedCheckAuthorizationSuccess()
                }

                // Any failure, whatever its errno, marks the check as failed. Toasts are off for
                // this request, so the listener is the only place the failure shows.
                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mAuthorizationMode = AuthorizationMode.CheckedFail
                    checkAuthorizationListener.onReceivedCheckAuthorizationFail(errno, errMsg ?: "")
                }
            })
            .interfaceName("/api/login/qrcode")
            .httpMethodEnum(HttpMethodEnum.DELETE)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("uuid", uuid)
            .isShowToast(false)
            .buildOwn()
            .enqueue()

    }

    override fun requestConfirmAuthorization(
        context: Context,
        uuid: String,
        confirmAuthorizationListener: IModel.IConfirmAuthorizationListener
    ) {
        OwnRequest.OwnRequestBuilder(
            context,
            object : OwnRequest.SimpleCallback() {

                override fun onRequestSuccess(o: Any) {
                    mAuthorizationMode = AuthorizationMode.ConfirmSuccess
                    confirmAuthorizationListener.onReceivedConfirmAuthorizationSuccess()
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    // Errno 100018 moves the mode back to CheckedFail, so isCanConfirm returns
                    // false. Any other errno gives ConfirmFail, which still allows another confirm
                    // attempt.
                    mAuthorizationMode = if (errno == 100018
                    ) AuthorizationMode.CheckedFail else AuthorizationMode.ConfirmFail
                    confirmAuthorizationListener.onReceivedConfirmAuthorizationFail(errno, errMsg ?: "")
                }
            })
            .interfaceName("/api/login/qrcode")
            .httpMethodEnum(HttpMethodEnum.PUT)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .param("uuid", uuid)
            .isShowToast(false)
            .buildOwn()
            .enqueue()
    }

}
