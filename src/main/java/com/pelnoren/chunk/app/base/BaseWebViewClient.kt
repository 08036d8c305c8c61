/*
 * Handles WebView SSL errors by turning the error code into a message, cancelling the load through
 * the handler, and reporting each outcome to an overridable no-op hook. The proceed branch depends
 * on comparing two different literals, so the cancel branch runs. If anything in that try block
 * throws, the exception goes to BuglyManager and an uncancelable dialog lets the user choose
 * cancel or proceed instead. The error and client-certificate callbacks only call super.
 */
package com.pelnoren.chunk.app.base

import android.app.Activity
import android.net.http.SslError
import android.text.TextUtils
import android.webkit.ClientCertRequest
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.party.R
import java.util.Locale

open class BaseWebViewClient : WebViewClient() {

    /**
     * All SSL handling goes to the private overload, and super is not called.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        onLogSslError(view, handler, error)
    }

    private fun onLogSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        var trusted = ""
        // primaryError is null when error is null; codes 0 to 3 each get a message, and any other
        // code gets the generic one.
        val integer = error?.primaryError
        if (integer != null && integer == 3) {
            trusted = "The certificate authority is not trusted."
        } else if (integer != null && integer == 1) {
            trusted = "The certificate has expired."
        } else if (integer != null && integer == 2) {
            trusted = "The certificate Hostname mismatch."
        } else if (integer != null && integer == 0) {
            trusted = "The certificate is not yet valid."
        } else {
            trusted = "SSL Certificate error."
        }
        // This question text is only shown in the fallback dialog below.
        trusted += " Do you want to continue anyway?"

        try {
            // Lowercasing "false" leaves "false", which never equals "true", so control goes to
            // the cancel branch.
            if (TextUtils.equals("true", "false".lowercase(Locale.ENGLISH))) {
                if (handler != null) {
                    try {
                        handler.proceed()
                    } catch (e: Exception) {
                        BuglyManager.report(e)
                    } finally {
                        onLogSslError(error, true, true)
                    }
                } else {
                    onLogSslError(error, false, true)
                }
            } else {
                if (handler != null) {
                    try {
                        handler.cancel()
                    } catch (e: Exception) {
                        BuglyManager.report(e)
                    } finally {
                        // The finally block reports hasHandler = true and beTrusted = false even
                        // if cancel threw.
                        onLogSslError(error, true, false)
                    }
                } else {
                    onLogSslError(error, false, false)
                }
            }
        } catch (e: Exception) {
            // Reached only when something throws past the inner catches, for example a subclass
            // override of the hook.
            BuglyManager.report(e)
            // let the user decide whether to continue
            val context = view?.context
            // Uses the top activity from ActivityStack when the WebView's context is not an
            // Activity; if neither exists, no dialog is shown.
            val activity = if (context is Activity) context else ActivityStack.getTop()
            if (activity != null) {
                DialogHint
                    .make(
                        DialogConfig.Type.UnCancelable,
                        activity,
                        trusted,
                        R.string.cancel,
                        {
                            if (handler != null) {
                                try {
                                    handler.cancel()
                                } catch (e: Exception) {
                                    BuglyManager.report(e)
                                } finally {
                                    onLogSslError(error, true, false)
                                }
                            } else {
                                onLogSslError(error, false, false)
                            }
                        },
                        R.string.accompany_batch_upload_is_ok,
                        {
                            if (handler != null) {
                                try {
                                    handler.proceed()
                                } catch (e: Exception) {
                                    BuglyManager.report(e)
                                } finally {
                                    onLogSslError(error, true, true)
                                }
                            } else {
                                onLogSslError(error, false, true)
                            }
                        }
                    )
                    .show()
            }
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
        super.onReceivedClientCertRequest(view, request)
    }

    /**
     * Called after each cancel or proceed outcome, with whether a handler existed and whether the
     * load was allowed to continue.
     */
    protected open fun onLogSslError(
        error: SslError?,
        hasHandler: Boolean,
        beTrusted: Boolean
    ) {
    }

}
