/*
 * Throws AssertionError with the given message whenever a checked condition is false.
 */
package com.pelnoren.plog.http;

public class AssertUtils {
    private AssertUtils() {}

    public static void asserts(boolean expression, String message) {
        if (!expression) {
            throw new AssertionError(message);
        }
    }

}
