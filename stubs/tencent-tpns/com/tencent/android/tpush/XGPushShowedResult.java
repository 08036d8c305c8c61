// Stand-in for Tencent push (TPNS) XGPushShowedResult (not served by Maven Central).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
