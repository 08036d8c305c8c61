/*
 * Removes every semicolon and trims the ends. A null input gives an empty string through the
 * caught exception.
 */
package com.pelnoren.chunk.app.utils;

public class DBCharacterFilter {
    public static String getFilterString(String string) {
        String target = "";
        try {
            target = string.replace(";", "").trim();
        } catch (Exception e) {
        }
        return target;
    }
}
