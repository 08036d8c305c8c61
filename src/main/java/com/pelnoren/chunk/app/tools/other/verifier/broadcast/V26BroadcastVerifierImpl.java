package com.pelnoren.chunk.app.tools.other.verifier.broadcast;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class V26BroadcastVerifierImpl extends BroadcastVerifierImpl {

    /**
     * From API 26 the receiver resource keeps one white list per key in a map.
     */
    private final String WHITE_LISTS = "mWhiteLists";

    /**
     * The package name is appended to every list in the map, in place. Anything other than a map
     * of lists is left unchanged.
     */
    @Override
    public void verifier(Context context) throws Throwable {
        final Object whiteLists = getWhiteListObject(context, WHITE_LISTS);
        if (whiteLists instanceof Map) {
            String packageName = context.getPackageName();
            for (Object whiteList : ((Map) whiteLists).values()) {
                if (whiteList instanceof List) {
                    ((List) whiteList).add(packageName);
                }
            }
        }
    }
}
