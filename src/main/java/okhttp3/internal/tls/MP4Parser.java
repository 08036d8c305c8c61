/*
 * Loads the native library njcodec at class initialization, which binds the native method v
 * declared here.
 */
package okhttp3.internal.tls;

import android.content.Context;

import java.util.HashMap;

public class MP4Parser {
    static {
        System.loadLibrary("njcodec");
    }

    public native String v(Context context, HashMap<String, String> headers, long number, String text1, String text2, String text3);
}
