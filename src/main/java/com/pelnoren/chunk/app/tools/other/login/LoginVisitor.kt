/*
 * Performs the visitor (tourist) login, one of the LoginFlavor implementations. authenticate
 * accepts only type 1 and only the first request on an instance, then asks LoginData to log in
 * with the device id from DeviceConfig. On success the result is passed to LoginManager, either to
 * finish the login or to run the not-initialed path, and the listener is told.
 * OnlyVisitorLoginListener callers coming from the logo receive the Bundle that LoginManager
 * returns, while other callers receive null.
 */
package com.pelnoren.chunk.app.tools.other.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.other.LoginManager
import com.pelnoren.chunk.app.tools.other.LoginManager.IOnLoginListener
import com.pelnoren.chunk.app.tools.other.LoginManager.OnlyVisitorLoginListener
import com.pelnoren.chunk.app.tools.other.base.OtherConfig.AuthenticationType
import com.pelnoren.chunk.app.tools.other.base.OtherConfig.LoginType
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.chunk.model.login.LoginData
import com.pelnoren.chunk.model.login.LoginData.ILoginForTouristListener
import com.pelnoren.chunk.model.login.LoginInfo

class LoginVisitor(private val context: Context, private val loginListener: IOnLoginListener? = null) : LoginFlavor {

    /**
     * 0 means no request accepted yet; otherwise it holds the accepted type.
     */
    private var duringAuthenticationType = 0

    override fun authenticate(@AuthenticationType type: Int, act: Activity?, extraParams: Bundle?) {
        // Once a request has been accepted, every later call on this instance is rejected with
        // MULTI_AUTHENTICATE_REQUEST.
        if (duringAuthenticationType == 0) {
            // only authentication type 1 is handled by the visitor login
            if (type == 1) {
                duringAuthenticationType = type
                LoginData(context).onLoginForVisitor(DeviceConfig.getId(), object : ILoginForTouristListener {
                    override fun onLoginSuccessForTourist(userInfo: LoginInfo) {
                        // The is-check smart-casts the val listener, giving access to isFromLogo
                        // and letting the Bundle be passed on.
                        if (this@LoginVisitor.loginListener is OnlyVisitorLoginListener && this@LoginVisitor.loginListener.isFromLogo) {
                            if (userInfo.isLoginDone) {
                                XLogHelper.reportReceive(XLogHelper.loginViewName.home, LoginType.Visitor, "loginSuccess", userInfo.toJson(), userInfo.userId)
                                // This call has an extra leading false and its returned Bundle
                                // goes to the listener.
                                val bundle: Bundle? = LoginManager.onLoginProcessDone(context,
                                        false, !TextUtils.isEmpty(userInfo.newbieRedirection), LoginType.Visitor.FLAVOUR_CODE, userInfo, null, null)
                                this@LoginVisitor.loginListener.onVisitorAuthenticationSucceed(type, LoginType.Visitor, bundle)

                            } else {
                                // A login that is not done goes through onLoginProcessNotInitialed
                                // with the activity, and the listener is not notified here.
                                LoginManager.onLoginProcessNotInitialed(act, userInfo, LoginType.Visitor.FLAVOUR_CODE, 257, null, null)
                            }
                        } else {
                            if (userInfo.isLoginDone) {
                                XLogHelper.reportReceive(XLogHelper.loginViewName.home, LoginType.Visitor, "loginSuccess", userInfo.toJson(), userInfo.userId)
                                // Any other listener, or none, gets a null Bundle, and this call's
                                // result is not used.
                                LoginManager.onLoginProcessDone(context, !TextUtils.isEmpty(userInfo.newbieRedirection), LoginType.Visitor.FLAVOUR_CODE, userInfo, null, null)
                                this@LoginVisitor.loginListener?.onVisitorAuthenticationSucceed(type, LoginType.Visitor, null)
                            } else {
                                LoginManager.onLoginProcessNotInitialed(act, userInfo, LoginType.Visitor.FLAVOUR_CODE, 257, null, null)
                            }
                        }
                    }

                    override fun onLoginErrorForTourist(errno: Int, errMsg: String?) {
                        // Server errors go to the listener with their code and message.
                        this@LoginVisitor.loginListener?.onVisitorAuthenticationFailed(type, LoginType.Visitor, errno, errMsg)
                    }
                })

            } else {
                // Any type other than 1 is reported as UNKNOWN_AUTHENTICATION_TYPE and the state
                // stays 0.
                this.loginListener?.onError(type, LoginType.Visitor, LoginManager.LoginError.UNKNOWN_AUTHENTICATION_TYPE)
            }
        } else {
            this.loginListener?.onError(type, LoginType.Visitor, LoginManager.LoginError.MULTI_AUTHENTICATE_REQUEST)
        }
    }

    /**
     * Every activity result is ignored.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

}
