/*
 * Events a BrowserFragment reports to its host. Showing the progress bar defaults to true.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.listener

interface BrowserFragmentListener {
    fun onBrowserFragmentExpanded()
    fun onBrowserFragmentCollapsed()
    fun onBrowserFragmentShouldInterceptRequest(url: String?)
    fun onBrowserFragmentFinish()
    fun onBrowserFragmentShowProgressBar(): Boolean = true
}
