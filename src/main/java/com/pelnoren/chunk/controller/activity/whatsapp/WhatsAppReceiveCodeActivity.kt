/*
 * Activity that receives a one-time code intent. onCreate passes the launching intent to
 * processOtpCode. A received code goes to the listeners registered through WhatsAppUtils, and the
 * activity finishes after either success or error without setting any content view.
 */
package com.pelnoren.chunk.controller.activity.whatsapp

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.whatsapp.otp.android.sdk.WhatsAppOtpIncomingIntentHandler
import com.whatsapp.otp.android.sdk.enums.WhatsAppOtpError

class WhatsAppReceiveCodeActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val handler = WhatsAppOtpIncomingIntentHandler()
        handler.processOtpCode(
            intent,
            { code: String ->
                validateCode(code)
            },
            { error, exception ->
                handleError(error, exception)
            }
        )
    }

    private fun validateCode(code: String) {
        println("WhatsAppOTPZeroTapReceiver.validateCode  ${code}")
        // Listeners run synchronously on this thread under the WhatsAppUtils read lock, and finish
        // is called only after they all return.
        WhatsAppUtils.notifyVerifyCode(code)
        finish()
    }

    private fun handleError(error: WhatsAppOtpError?, exception: Exception?) {
        when (error) {
            WhatsAppOtpError.INTENT_IS_NOT_FROM_WHATSAPP -> {}
            WhatsAppOtpError.OTP_CODE_NOT_RECEIVED -> {}
            WhatsAppOtpError.GENERIC_EXCEPTION -> {}
            else -> {}
        }
        println("WhatsAppOTPZeroTapReceiver.handleError ${error}  $exception")
        // Finishing on error as well means the activity does not stay open after a failed
        // delivery.
        finish()
    }
}
