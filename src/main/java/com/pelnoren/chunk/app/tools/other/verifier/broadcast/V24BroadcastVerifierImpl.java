package com.pelnoren.chunk.app.tools.other.verifier.broadcast;

import android.content.Context;

import java.util.List;

public class V24BroadcastVerifierImpl extends BroadcastVerifierImpl  {

    /**
     * Shadows the base class's private constant with the same field name.
     */
    private final String WHITE_LIST = "mWhiteList";

    /**
     * On API 24 and 25 the white list is treated as a mutable List, and the package name is
     * appended in place without a write-back. No instanceof match means no change.
     */
    @Override
    public void verifier(Context context) throws Throwable {
        final Object whiteList = getWhiteListObject(context, WHITE_LIST);
        if (whiteList != null) {
            if (whiteList instanceof List) {
                String packageName = context.getPackageName();
                ((List) whiteList).add(packageName);
            }
        }
    }
}
