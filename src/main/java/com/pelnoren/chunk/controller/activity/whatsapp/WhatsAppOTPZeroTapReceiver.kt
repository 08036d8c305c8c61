/*
 * Receives the zero-tap broadcast and has WhatsAppOtpIncomingIntentHandler.processOtpCode extract
 * the one-time code, printing either the code or the error to standard output. Unlike
 * WhatsAppReceiveCodeActivity, it does not forward the code to WhatsAppUtils listeners.
 */
package com.pelnoren.chunk.controller.activity.whatsapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.whatsapp.otp.android.sdk.WhatsAppOtpIncomingIntentHandler
import com.whatsapp.otp.android.sdk.enums.WhatsAppOtpError

class WhatsAppOTPZeroTapReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // The intent is passed to the handler even when it is null. No exceptions are caught here,
        // unlike in OtpErrorReceiver.
        val whatsAppOtpIncomingIntentHandler = WhatsAppOtpIncomingIntentHandler()
        whatsAppOtpIncomingIntentHandler.processOtpCode(
            intent,
            { code ->
                validateCode(code)
            },
            { error, exception ->
                handleError(error, exception)
            }
        )
    }

    private fun validateCode(code: String) {
        println("WhatsAppOTPZeroTapReceiver.validateCode  ${code}")
    }
    private fun handleError(error: WhatsAppOtpError?, exception: Exception?) {
        when (error) {
            WhatsAppOtpError.INTENT_IS_NOT_FROM_WHATSAPP -> {}
            WhatsAppOtpError.OTP_CODE_NOT_RECEIVED -> {}
            WhatsAppOtpError.GENERIC_EXCEPTION -> {}
            else -> {}
        }
        println("WhatsAppOTPZeroTapReceiver.handleError ${error}  $exception")
    }
}
