package com.pelnoren.chunk.app.utils.truetime;

import java.io.IOException;
import java.util.Locale;

public class InvalidNtpServerResponseException extends IOException {
    @SuppressWarnings("WeakerAccess")
    public final String property;
    public final float actualValue;
    public final float expectedValue;
    
    /**
     * Exception due to invalid server response
     *
     * @param property Fields that caused the exception
     * @param actualValue The actual value served by the ntp server
     * @param expectedValue The expected / allowed value of the field
     */
    InvalidNtpServerResponseException(String message, String property, float actualValue, float expectedValue) {
        // message is a format string whose placeholders take property, actualValue and
        // expectedValue in that order, formatted with the device locale.
        super(String.format(Locale.getDefault(), message, property, actualValue, expectedValue));
        this.property = property;
        this.actualValue = actualValue;
        this.expectedValue = expectedValue;
    }

    InvalidNtpServerResponseException(String message) {
        super(message);
        // "na" and zeros mark an error not tied to a single checked field.
        this.property = "na";
        this.actualValue = 0;
        this.expectedValue = 0;
    }
}
