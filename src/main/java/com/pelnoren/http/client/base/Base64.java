package com.pelnoren.http.client.base;

/**
 * Base64 with the flags of android.util.Base64, over java.util.Base64.
 */
public class Base64 {
    /** Padded output, lines of 76 characters each ended with '\n'. */
    public static final int DEFAULT    = 0;
    public static final int NO_PADDING = 1;
    public static final int NO_WRAP    = 2;
    public static final int CRLF       = 4;
    /** '-' and '_' in place of '+' and '/'. */
    public static final int URL_SAFE   = 8;

    private static final int LINE = 76;

    private Base64() {
    }

    public static byte[] encode(byte[] input, int flags) {
        java.util.Base64.Encoder encoder = (flags & URL_SAFE) != 0 ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
        if ((flags & NO_PADDING) != 0) {
            encoder = encoder.withoutPadding();
        }
        byte[] plain = encoder.encode(input);
        if ((flags & NO_WRAP) != 0 || plain.length == 0) {
            return plain;
        }
        byte[] end = (flags & CRLF) != 0 ? new byte[]{'\r', '\n'} : new byte[]{'\n'};
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < plain.length; i += LINE) {
            out.write(plain, i, Math.min(LINE, plain.length - i));
            out.write(end, 0, end.length);
        }
        return out.toByteArray();
    }

    public static String encodeToString(byte[] input, int flags) {
        return new String(encode(input, flags), java.nio.charset.StandardCharsets.US_ASCII);
    }

    /**
     * @throws IllegalArgumentException if the input is not valid Base64
     */
    public static byte[] decode(byte[] input, int flags) {
        return decode(new String(input, java.nio.charset.StandardCharsets.US_ASCII), flags);
    }

    public static byte[] decode(String input, int flags) {
        String clean = input.replaceAll("\\s", "");
        return ((flags & URL_SAFE) != 0 ? java.util.Base64.getUrlDecoder() : java.util.Base64.getDecoder()).decode(clean);
    }
}
