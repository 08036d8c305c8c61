// Stand-in for Tencent push (TPNS) XGPushRegisterResult (not served by Maven Central).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
