/*
 * Factory that hands out the concrete pay core and reporter, returning GPayment and GReporter
 * instances behind the GPManager types.
 */
package com.pelnoren.chunk.pay.google5;

import android.app.Activity;
import android.content.Context;

class PayImpl {
    static GPManager.PayCore getPayCore(Activity activity, GPManager.ResultListener listener) {
        return new GPayment(activity, listener);
    }

    static GPManager.PayCore.Report getReporter(Context context, GPReporter.ReportListener listener) {
        return new GReporter(context, listener);
    }
}
