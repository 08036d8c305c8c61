/*
 * Wraps the project's Base64 class with null-tolerant methods that turn strings and byte arrays
 * into Base64 and back. Every method catches any exception and returns null instead. Null input
 * and empty byte arrays also yield null. String encoding uses UTF-8 with the URL_SAFE and NO_WRAP
 * flags, which decodeWithSafe and the one-argument decodeToBytes mirror. Decoded bytes become a
 * String in the platform default charset.
 */
package com.pelnoren.chunk.app.utils;

import com.pelnoren.http.client.base.Base64;

import java.nio.charset.Charset;

public final class Base64Utils {
    public static String encode(String target) {
        String result = null;
        if (target != null) {
            try {
                byte[] values = target.getBytes(Charset.forName("UTF-8"));
                result = Base64.encodeToString(values, Base64.URL_SAFE | Base64.NO_WRAP);
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    public static byte[] encodeToBytes(String target) {
        return encodeToBytes(target, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static byte[] encodeToBytes(String target, int flags) {
        byte[] result = null;
        if (target != null) {
            try {
                byte[] values = target.getBytes(Charset.forName("UTF-8"));
                result = Base64.encode(values, flags);
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    public static String encode(byte[] values) {
        String result = null;
        if (!CollectionUtils.isEmpty(values)) {
            try {
                // Unlike encode(String), only NO_WRAP is passed here and URL_SAFE is not.
                result = new String(Base64.encode(values, Base64.NO_WRAP));
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    public static String decode(String target) {
        String result = null;
        if (target != null) {
            try {
                // DEFAULT flags are used here, unlike decodeWithSafe, which uses URL_SAFE and
                // NO_WRAP.
                result = new String(Base64.decode(target, Base64.DEFAULT));
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    public static String decode(int loopCount, String target) {
        String result = null;
        // Decodes target loopCount times in a row, feeding each result into the next round. For
        // example, with loopCount 2, a string encoded twice comes back as its original text. The
        // first failing round ends the loop and the method returns null. A loopCount of 0 or less
        // also returns null.
        if (target != null && loopCount > 0) {
            int count = 0;
            while (count < loopCount) {
                count++;
                // result is null only in the first round, because a null in any later round breaks
                // the loop, so the raw target seeds decoding exactly once.
                if (result == null) {
                    result = target;
                }
                result = decode(result);
                //fast break;
                if (result == null) {
                    break;
                }
            }
        }
        return result;
    }

    public static byte[] decodeToBytes(String target) {
        return decodeToBytes(target, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static byte[] decodeToBytes(String target, int flags) {
        byte[] result = null;
        if (target != null) {
            try {
                result = Base64.decode(target, flags);
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    public static String decode(byte[] values) {
        String result = null;
        if (!CollectionUtils.isEmpty(values)) {
            try {
                result = new String(Base64.decode(values, Base64.DEFAULT));
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    public static String decode(byte[] values, int flags) {
        String result = null;
        if (!CollectionUtils.isEmpty(values)) {
            try {
                result = new String(Base64.decode(values, flags));
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    public static String decode(String values, int flags) {
        String result = null;
        if (values != null) {
            try {
                result = new String(Base64.decode(values, flags));
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    public static String decodeWithSafe(String target) {
        // Uses the same flags as encode(String), so this reverses that encoding.
        return decode(target, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
