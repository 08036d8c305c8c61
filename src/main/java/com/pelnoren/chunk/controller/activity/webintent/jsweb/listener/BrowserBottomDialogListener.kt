/*
 * Callback fired when the bottom browser dialog is dismissed.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.listener

interface BrowserBottomDialogListener {

    fun onDialogDismissed()
}
