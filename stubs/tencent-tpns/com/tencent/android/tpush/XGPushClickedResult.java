// Stand-in for Tencent push (TPNS) XGPushClickedResult (not served by Maven Central).
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private long actionType;

    public long getActionType() {
        return actionType;
    }
}
