/*
 * No-op BrowserFragmentListener base, so hosts override only the events they need.
 * BrowserBottomDialogFragment overrides only the finish event, to dismiss itself.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.listener

abstract class SimpleBrowserFragmentListener : BrowserFragmentListener {
    override fun onBrowserFragmentExpanded() {

    }

    override fun onBrowserFragmentCollapsed() {

    }

    override fun onBrowserFragmentShouldInterceptRequest(url: String?) {

    }

    override fun onBrowserFragmentFinish() {

    }

    override fun onBrowserFragmentShowProgressBar(): Boolean = true


}
