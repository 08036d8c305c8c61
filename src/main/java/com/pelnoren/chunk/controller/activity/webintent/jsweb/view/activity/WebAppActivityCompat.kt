/*
 * Hosts a JS-bridge web page built from a WebAppPresenter and WebAppModel, and rebuilds the page
 * URL from the launching intent's extras when a redirect to the game box URL is received.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity

import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.WebAppModel
import com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter.WebAppPresenter

class WebAppActivityCompat : AbsJsBridgeWebActivity<WebAppPresenter, WebAppModel>() {
    override fun providePresenter(): WebAppPresenter = WebAppPresenter()

    override fun provideModel(): WebAppModel = WebAppModel()

    /**
     * Clears the web view's back history, then hands buildUrl a new Intent carrying the launching
     * extras, or an empty Bundle when there are none; a non-blank woa_url replaces url, and
     * woa_version and woa_id are dropped.
     */
    override fun onReceivedRedirectGameBoxUrl() {
        mWebView?.clearHistory()
        val intent = intent
        val intentNew = Intent()
        var bundle: Bundle? = intent?.extras
        if (bundle == null) {
            bundle = Bundle()
        }
        val woaUrl = bundle?.getString("woa_url")
        if (!woaUrl.isNullOrBlank()) {
            bundle?.putString("url", woaUrl)
            bundle?.remove("woa_version")
            bundle?.remove("woa_id")
        }
        intentNew.putExtras(bundle)
        mPresenter.buildUrl(intentNew)
    }
}
