// Stand-in for the WhatsApp OTP Android SDK's InvalidWhatsAppOtpIntentException (not served by Maven Central).
package com.whatsapp.otp.android.sdk.exceptions;

public class InvalidWhatsAppOtpIntentException extends RuntimeException {

    public InvalidWhatsAppOtpIntentException(String message) {
        super(message);
    }
}
