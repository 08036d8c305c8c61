// Stand-in for the WhatsApp OTP Android SDK's DebugSignal (not served by Maven Central).
package com.whatsapp.otp.android.sdk.data;

public class DebugSignal {

    private final String otpErrorIdentifier;
    private final String otpErrorMessage;

    public DebugSignal(String otpErrorIdentifier, String otpErrorMessage) {
        this.otpErrorIdentifier = otpErrorIdentifier;
        this.otpErrorMessage = otpErrorMessage;
    }

    public String getOtpErrorIdentifier() {
        return otpErrorIdentifier;
    }

    public String getOtpErrorMessage() {
        return otpErrorMessage;
    }
}
