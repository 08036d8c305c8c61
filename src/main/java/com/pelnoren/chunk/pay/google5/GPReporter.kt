/*
 * Runs a background report named "silentMain" at most once at a time and throttles how often it
 * runs. autoCheckReport reads shared static state (a running flag, the time of the last completion
 * and the wait in seconds), starts a report through PayImpl's reporter, and updates that state in
 * the completion callback. A success sets the wait to 300 seconds and a failure to 20.
 */
package com.pelnoren.chunk.pay.google5

import android.app.Activity
import android.content.Context

class GPReporter {
    private var mPayReporter: GPManager.PayCore.Report? = null
    private fun report(context: Context, listener: ReportListener?, type: String) {
        mPayReporter = PayImpl.getReporter(context, listener)
        mPayReporter?.apply { report(type) }
    }

    interface ReportListener {
        fun onComplete(hasSuccess: Boolean)
    }

    companion object {
        private const val DIFF_MIN = 20
        private val DIFF_MAX = 300
        /**
         * Starts at 300 seconds; it only matters once a report has completed, because before that
         * the zero timestamp lets the check pass.
         */
        private var gDiff = DIFF_MAX
        private var gLastOnlineGooglePayDataTime: Long = 0

        // silent main process
        @Volatile
        private var report = false

        @JvmStatic
        fun autoCheckReport(activity: Activity?) {
            if (activity == null || activity.isFinishing) return

            val diff: Long = System.currentTimeMillis() - gLastOnlineGooglePayDataTime
            val diffSecond = diff / 1000
            // Example: a report succeeded 120 s ago, so gDiff is 300 and nothing starts; after a
            // failure gDiff is 20, so a call 21 s later reports again. The flag stays set until
            // onComplete runs.
            if (!report && (gLastOnlineGooglePayDataTime == 0L || diffSecond > gDiff)) {

                report = true

                GPReporter().report(activity, object : ReportListener {
                    override fun onComplete(hasSuccess: Boolean) {
                        report = false
                        gDiff = if (hasSuccess) DIFF_MAX else DIFF_MIN
                        this@Companion.gLastOnlineGooglePayDataTime = System.currentTimeMillis()
                    }
                }, "silentMain")

            }
        }
    }
}
