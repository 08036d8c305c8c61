/*
 * Holds the application context rather than the given one, so no activity is retained by push
 * handling.
 */
package com.pelnoren.chunk.app.im;

import android.content.Context;
import android.support.annotation.NonNull;

public class IMPushExt {

    private final Context mContext;

    public IMPushExt(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    public final Context getContext() {
        return mContext;
    }
}
