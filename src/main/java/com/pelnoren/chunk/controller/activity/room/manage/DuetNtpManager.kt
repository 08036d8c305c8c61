/*
 * Synchronises network time through the live SDK and hands the chosen millisecond time to the
 * audio engine. Each synchronisation request that fails to start becomes a delayed retry, and at
 * most one retry is queued at a time. The outcome of a request arrives through
 * setUpdateNetworkTimeResult, which pushes a time to AudioEngine or schedules another retry. The
 * volatile companion fields hold this retry state. time() logs which clock it picked and returns
 * it.
 */
package com.pelnoren.chunk.controller.activity.room.manage

import com.pelnoren.audioengine.AudioEngine
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.truetime.TrueTime
import com.tencent.rtmp.TXLiveBase

class DuetNtpManager {
    companion object {

        /**
         * Caps delayed retries, and only triggerNtp resets the count, so updateTimeNtp() alone
         * will not restart retries once six have run.
         */
        private const val maxTryCount: Int = 6

        @Volatile
        private var tryNTPCount = 0

        @Volatile
        private var isCompleteNTP = false

        /**
         * Set while a delayed retry is queued and cleared when it runs, so repeated failures never
         * stack up several pending tasks.
         */
        @Volatile
        private var hasDelayTimeNtpChecker = false

        @JvmStatic
        fun updateTimeNtp(immediately: Boolean) {
            if (immediately) {
                // A negative return is treated as a failure to start, so it falls through to the
                // delayed retry path.
                if (TXLiveBase.updateNetworkTime() < 0) {
                    updateTimeNtp(false)
                }
            } else {
                // Retry after a delay, at most maxTryCount times, with only one pending retry
                if (tryNTPCount < maxTryCount && !hasDelayTimeNtpChecker) {
                    hasDelayTimeNtpChecker = true
                    // The count is incremented when the task runs, not when it is posted, so up to
                    // six retries fire, each 2000 ms after it was posted.
                    Task(0, { _, _, _ ->
                        tryNTPCount++
                        hasDelayTimeNtpChecker = false
                        if (TXLiveBase.updateNetworkTime() < 0) {
                            updateTimeNtp(false)
                        }
                    }).postToUI(2000)
                }
            }
        }

        @JvmStatic
        fun updateTimeNtp() {
            updateTimeNtp(true)
        }

        @JvmStatic
        fun setUpdateNetworkTimeResult(errCode: Int, errMsg: String?) {
            if (errCode == 0) {
                isCompleteNTP = true
                AudioEngine.instance().setNtpTimeMS(time(errCode))
            } else {
                // Code 1 still pushes a time, but unlike code 0 it also queues a retry.
                if (errCode == 1) {
                    AudioEngine.instance().setNtpTimeMS(time(errCode))
                }
                updateTimeNtp(false)
            }
        }

        @JvmStatic
        fun triggerNtp() {
            tryNTPCount = 0
            updateTimeNtp(true)
        }

        @JvmStatic
        fun time(duetAnchorSingState: Boolean?): Long {
            return time(null, duetAnchorSingState)
        }

        @JvmStatic
        private fun time(txNtpResult: Int?): Long {
            return time(txNtpResult, null)
        }

        @JvmStatic
        private fun time(txNtpResult: Int?, duetAnchorSingState: Boolean?): Long {
            // A false duetAnchorSingState logs under the deputy type, while null or true logs
            // under TRTC.
            if (txNtpResult != null) {
                AudioLogManager.instance().addInfo(
                        if (duetAnchorSingState != null && !duetAnchorSingState) AudioLogManager.TypeEnum.TRTC_DEPUTY else AudioLogManager.TypeEnum.TRTC,
                        AudioLogManager.ContentEnum.TRTC_NTP_PROVIDE_TX_RESULT, txNtpResult)
            }
            var ntpMSTime: Long = TXLiveBase.getNetworkTimestamp()
            val mMSTime: Long = TrueTime.currentTimeMillis()
            val offsetMSTime: Long = ntpMSTime - mMSTime

            // For example, ntp 0 and TrueTime 0 returns 0, ntp 1000 and TrueTime 900 returns 1000
            // ("tx"), and ntp 0 and TrueTime 900 returns 900.
            if (ntpMSTime == 0L && mMSTime == 0L) {
                AudioLogManager.instance().addInfo(
                        if (duetAnchorSingState != null && !duetAnchorSingState) AudioLogManager.TypeEnum.TRTC_DEPUTY else AudioLogManager.TypeEnum.TRTC,
                        AudioLogManager.ContentEnum.TRTC_NTP_PROVIDE, ntpMSTime, mMSTime, offsetMSTime, "none"
                )
                ntpMSTime = 0
            } else if (ntpMSTime > mMSTime) {
                AudioLogManager.instance().addInfo(
                        if (duetAnchorSingState != null && !duetAnchorSingState) AudioLogManager.TypeEnum.TRTC_DEPUTY else AudioLogManager.TypeEnum.TRTC,
                        AudioLogManager.ContentEnum.TRTC_NTP_PROVIDE, ntpMSTime, mMSTime, offsetMSTime, "tx"
                )

            } else {
                AudioLogManager.instance().addInfo(
                        if (duetAnchorSingState != null && !duetAnchorSingState) AudioLogManager.TypeEnum.TRTC_DEPUTY else AudioLogManager.TypeEnum.TRTC,
                        AudioLogManager.ContentEnum.TRTC_NTP_PROVIDE, ntpMSTime, mMSTime, offsetMSTime, "trueTime"
                )
                // Falls back to TrueTime whenever the network stamp is not ahead of it, including
                // equal values.
                ntpMSTime = mMSTime
            }
            return ntpMSTime
        }
    }
}
