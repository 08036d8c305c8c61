// Stand-in for the WhatsApp OTP Android SDK's WhatsAppOtpIncomingIntentHandler (not served by Maven Central): accepts only intents created by WhatsApp and reads the code or debug signal they carry.
package com.whatsapp.otp.android.sdk;

import android.app.PendingIntent;
import android.content.Intent;

import com.whatsapp.otp.android.sdk.data.DebugSignal;
import com.whatsapp.otp.android.sdk.enums.WhatsAppOtpError;
import com.whatsapp.otp.android.sdk.exceptions.InvalidWhatsAppOtpIntentException;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class WhatsAppOtpIncomingIntentHandler {

    private static final String EXTRA_CODE = "code";
    private static final String EXTRA_ERROR_IDENTIFIER = "otp_error_identifier";
    private static final String EXTRA_ERROR_MESSAGE = "otp_error_message";

    private static boolean isFromWhatsApp(Intent intent) {
        if (intent == null) {
            return false;
        }
        PendingIntent callerInfo = intent.getParcelableExtra(WhatsAppOtpHandler.EXTRA_CALLER_INFO);
        if (callerInfo == null) {
            return false;
        }
        String creator = callerInfo.getCreatorPackage();
        for (String pkg : WhatsAppOtpHandler.WHATSAPP_PACKAGES) {
            if (pkg.equals(creator)) {
                return true;
            }
        }
        return false;
    }

    public void processOtpCode(Intent intent, Consumer<String> onCode, BiConsumer<WhatsAppOtpError, Exception> onError) {
        try {
            if (!isFromWhatsApp(intent)) {
                onError.accept(WhatsAppOtpError.INTENT_IS_NOT_FROM_WHATSAPP,
                        new InvalidWhatsAppOtpIntentException("intent was not created by WhatsApp"));
                return;
            }
            String code = intent.getStringExtra(EXTRA_CODE);
            if (code == null || code.isEmpty()) {
                onError.accept(WhatsAppOtpError.OTP_CODE_NOT_RECEIVED, null);
                return;
            }
            onCode.accept(code);
        } catch (RuntimeException e) {
            onError.accept(WhatsAppOtpError.GENERIC_EXCEPTION, e);
        }
    }

    public void processOtpDebugSignals(Intent intent, Consumer<DebugSignal> onSignal,
                                       BiConsumer<WhatsAppOtpError, Exception> onError) {
        if (!isFromWhatsApp(intent)) {
            throw new InvalidWhatsAppOtpIntentException("intent was not created by WhatsApp");
        }
        try {
            onSignal.accept(new DebugSignal(intent.getStringExtra(EXTRA_ERROR_IDENTIFIER),
                    intent.getStringExtra(EXTRA_ERROR_MESSAGE)));
        } catch (RuntimeException e) {
            onError.accept(WhatsAppOtpError.GENERIC_EXCEPTION, e);
        }
    }
}
