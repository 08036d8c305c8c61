/*
 * Handles the more-login-types dialog clicks with the same steps as
 * LoginActivityMoreLoginTypeCallback. The agreement and privacy handlers each log a click and a
 * view, then open WebViewActivityCompat with a url and title bundle; the login-type handler logs
 * the click and calls LoginActivity.loginFromType.
 */
package com.pelnoren.chunk.controller.activity.login

import android.os.Bundle
import com.pelnoren.chunk.app.config.ApiConfig
import com.pelnoren.chunk.app.tools.other.base.OtherConfig
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat
import com.pelnoren.chunk.controller.dialog.login.LoginActivityMoreLoginTypeDialog
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.party.R

class LoginActivityMoreLoginTypeCallback2(private val activity: LoginActivity) : LoginActivityMoreLoginTypeDialog.ILoginActivityMoreLoginTypeDialog {
    override fun onUserAgreementClick() {
        XLogHelper.reportClick(XLogHelper.loginViewName.homeMore, XLogHelper.loginClickName.agreement, null)
        XLogHelper.reportView(XLogHelper.loginViewName.agreement)
        val bundle = Bundle()
        bundle.putString("url", ApiConfig.getAgreementUri())
        bundle.putString("title", activity.getString(R.string.str_user_agreement))
        activity.startEnterActivity(WebViewActivityCompat::class.java, bundle)
    }

    override fun onPrivatePrivacyClick() {
        XLogHelper.reportClick(XLogHelper.loginViewName.homeMore, XLogHelper.loginClickName.privacy, null)
        XLogHelper.reportView(XLogHelper.loginViewName.privacy)
        val bundle = Bundle()
        // The privacy address and its localized title use the same url and title keys as the
        // agreement link.
        bundle.putString("url", ApiConfig.getPrivacyUri())
        bundle.putString("title", activity.getString(R.string.str_user_privacy))
        activity.startEnterActivity(WebViewActivityCompat::class.java, bundle)
    }

    override fun onLoginTypeClick(type: OtherConfig.LoginType) {
        XLogHelper.reportClick(XLogHelper.loginViewName.homeMore, XLogHelper.loginClickName.getPlatform(type))
        this.activity.loginFromType(type)
    }
}
