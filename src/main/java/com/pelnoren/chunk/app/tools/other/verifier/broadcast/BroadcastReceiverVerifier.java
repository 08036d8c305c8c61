package com.pelnoren.chunk.app.tools.other.verifier.broadcast;

import android.content.Context;

/**
 * Strategy for adding the app's package to the receiver white list on one range of API levels.
 */
public interface BroadcastReceiverVerifier {

    /**
     * May throw any reflection failure. The caller catches everything.
     */
    void verifier(Context context) throws Throwable ;

}
