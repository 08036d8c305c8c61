/*
 * Handles the clicks from the more-login-types dialog on the login screen. Each of the three
 * handlers first reports a click through XLogHelper under the homeMore view, then either opens a
 * web page in WebViewActivityCompat with a url and title bundle, or hands the chosen login type
 * back to the owning LoginActivity.
 */
package com.pelnoren.chunk.controller.activity.login

import android.os.Bundle
import com.pelnoren.chunk.app.config.ApiConfig
import com.pelnoren.chunk.app.tools.other.base.OtherConfig
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat
import com.pelnoren.chunk.controller.dialog.login.LoginActivityMoreLoginTypeDialog
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.party.R

class LoginActivityMoreLoginTypeCallback constructor(private val activity: LoginActivity) : LoginActivityMoreLoginTypeDialog.ILoginActivityMoreLoginTypeDialog {

    override fun onUserAgreementClick() {
        XLogHelper.reportClick(XLogHelper.loginViewName.homeMore, XLogHelper.loginClickName.agreement, null)
        XLogHelper.reportView(XLogHelper.loginViewName.agreement)
        val bundle = Bundle()
        // The agreement address goes under the key url and the localized title under title; the
        // page is started through the activity's own startEnterActivity.
        bundle.putString("url", ApiConfig.getAgreementUri())
        bundle.putString("title", activity.getString(R.string.str_user_agreement))
        activity.startEnterActivity(WebViewActivityCompat::class.java, bundle)
    }

    override fun onPrivatePrivacyClick() {
        XLogHelper.reportClick(XLogHelper.loginViewName.homeMore, XLogHelper.loginClickName.privacy, null)
        XLogHelper.reportView(XLogHelper.loginViewName.privacy)
        val bundle = Bundle()
        bundle.putString("url", ApiConfig.getPrivacyUri())
        bundle.putString("title", activity.getString(R.string.str_user_privacy))
        activity.startEnterActivity(WebViewActivityCompat::class.java, bundle)
    }

    override fun onLoginTypeClick(type: OtherConfig.LoginType) {
        // Unlike the two web links, no view event is reported; the login type is mapped to a
        // platform name for the log before LoginActivity performs the login.
        XLogHelper.reportClick(XLogHelper.loginViewName.homeMore, XLogHelper.loginClickName.getPlatform(type))
        this.activity.loginFromType(type)
    }
}
