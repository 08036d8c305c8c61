// Stand-in for the WhatsApp OTP Android SDK's WhatsAppOtpError (not served by Maven Central).
package com.whatsapp.otp.android.sdk.enums;

public enum WhatsAppOtpError {
    INTENT_IS_NOT_FROM_WHATSAPP,
    OTP_CODE_NOT_RECEIVED,
    GENERIC_EXCEPTION
}
