package com.pelnoren.chunk.app.tools.other.verifier;

import android.content.Context;
import android.os.Build;

import com.pelnoren.chunk.app.tools.other.verifier.broadcast.BroadcastReceiverVerifier;
import com.pelnoren.chunk.app.tools.other.verifier.broadcast.BroadcastVerifierImpl;
import com.pelnoren.chunk.app.tools.other.verifier.broadcast.V24BroadcastVerifierImpl;
import com.pelnoren.chunk.app.tools.other.verifier.broadcast.V26BroadcastVerifierImpl;

/**
 * Entry point that adds this app's package name to the receiver white list in the framework's
 * receiver resource object, read through reflection.
 */
public class Verifier {

    /**
     * Only a ContextImpl is handled, because the field path read later starts at
     * ContextImpl.mPackageInfo. Any Throwable is swallowed, so a missing field or a different
     * framework layout leaves the app running unchanged.
     */
    public static void hook(Context context) {
        try {
            if (context != null) {
                String simpleName = context.getClass().getSimpleName();
                if ("ContextImpl".equals(simpleName)) {
                    BroadcastReceiverVerifier receiverVerifier = getBroadcastReceiverVerifierImpl();
                    receiverVerifier.verifier(context);
                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Picks the strategy by API level. From API 26 up, and from API 24 up, the white list is
     * handled by separate classes. Below 24 the base class rebuilds the list as a String array.
     */
    private static BroadcastReceiverVerifier getBroadcastReceiverVerifierImpl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//android 8.0
            return new V26BroadcastVerifierImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//android 7.x
            return new V24BroadcastVerifierImpl();
        } else {
            return new BroadcastVerifierImpl();
        }
    }

}
