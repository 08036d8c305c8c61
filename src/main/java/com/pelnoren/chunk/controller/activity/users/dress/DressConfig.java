/*
 * String constants for dress screen sources and look modes, each set grouped under a StringDef for
 * lint checks.
 */
package com.pelnoren.chunk.controller.activity.users.dress;

import androidx.annotation.StringDef;

public interface DressConfig {

    String SOURCE_ALL = "all";
    /**
     * Holds the same string as SOURCE_ALL, so the two compare equal.
     */
    String SOURCE_LOOK_ALL = "all";
    String SOURCE_LOOK_QUICK = "quick";

    @StringDef({SOURCE_ALL, SOURCE_PREVIEW, SOURCE_OBTAIN, SOURCE_BUY})
    @interface IDressSourceRef {

    }

    @StringDef({SOURCE_LOOK_ALL, SOURCE_LOOK_QUICK})
    @interface IDressLookRef {

    }

    String SOURCE_PREVIEW = "preview";
    String SOURCE_OBTAIN = "obtain";
    String SOURCE_BUY = "buy";
}
