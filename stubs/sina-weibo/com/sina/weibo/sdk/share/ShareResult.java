// Part of the stand-ins for the Sina Weibo SDK's share callbacks: reads the result code the Weibo client returns in its result intent.
package com.sina.weibo.sdk.share;

import android.content.Intent;

public final class ShareResult {

    public static final int OK = 0;
    public static final int CANCEL = 1;
    public static final int FAIL = 2;

    private ShareResult() {
    }

    /** The share result carried by data, or -1 when data carries none. */
    public static int of(Intent data) {
        return data == null ? -1 : data.getIntExtra("_weibo_resp_errcode", FAIL);
    }
}
