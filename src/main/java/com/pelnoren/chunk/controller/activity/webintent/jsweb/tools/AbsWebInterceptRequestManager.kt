/*
 * Maps a WebView request URL to a response, or to null to let the request proceed normally.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.tools

import android.content.ContentResolver
import android.webkit.WebResourceResponse

/**
 * web拦截
 */
abstract class AbsWebInterceptRequestManager {

    abstract fun shouldInterceptRequest(contentResolver: ContentResolver, url: String): WebResourceResponse?
}
