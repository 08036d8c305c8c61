/*
 * Receives broadcasts carrying WhatsApp OTP debug signals and writes them to standard output.
 * onReceive passes the intent to WhatsAppOtpIncomingIntentHandler.processOtpDebugSignals with two
 * callbacks: each signal goes to handleDebugSignal, and a processing error is printed with its
 * exception. A BadParcelableException or InvalidWhatsAppOtpIntentException thrown while reading
 * the intent is caught and logged under the OtpErrorReceiver tag.
 */
package com.pelnoren.chunk.controller.activity.whatsapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BadParcelableException
import android.util.Log

import com.whatsapp.otp.android.sdk.WhatsAppOtpIncomingIntentHandler
import com.whatsapp.otp.android.sdk.data.DebugSignal
import com.whatsapp.otp.android.sdk.exceptions.InvalidWhatsAppOtpIntentException

class OtpErrorReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            // A null intent ends the call with nothing logged.
            intent ?: return
            val whatsAppOtpIncomingIntentHandler = WhatsAppOtpIncomingIntentHandler()
            whatsAppOtpIncomingIntentHandler.processOtpDebugSignals(
                intent,
                {
                    handleDebugSignal(it)
                },
                { error, exception ->
                    println("OtpErrorReceiver.onReceive   ${error.name}  ${exception}")
                }
            )
        } catch (ex: BadParcelableException) {
            // This logs only when the exception has a message; without one, the failure passes
            // with no output.
            ex.localizedMessage?.let {
                Log.e("OtpErrorReceiver", it)
            }
        } catch (ex: InvalidWhatsAppOtpIntentException) {
            ex.localizedMessage?.let {
                Log.e("OtpErrorReceiver", it)
            }
        }
    }

    private fun handleDebugSignal(otpDataSignal: DebugSignal?) {
        println("OtpErrorReceiver.handleDebugSignal ${otpDataSignal?.otpErrorIdentifier} ${otpDataSignal?.otpErrorMessage}")
    }
}
