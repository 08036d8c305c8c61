package com.airbnb.lottie;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the app's request signer for signing mode 100015, whose implementation is not
 * here. Like the native signers on this host, it gives no signature, so such requests go unsigned
 * and the server decides whether to accept them.
 */
public class N {

    public String w(Context context, HashMap<String, String> params, long time, String method, String api, String version) {
        return null;
    }
}
