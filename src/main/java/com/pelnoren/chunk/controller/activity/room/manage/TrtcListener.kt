/*
 * Adapts the TRTC room listener to TrtcCallback. Each room event is forwarded with the TRTCCloud
 * added as the first argument. Statistics and network-quality reports are only written to the
 * debug log. Both targets are weak references: after the callback is collected, events are
 * dropped, and after the cloud is collected, the callback receives null for it. The enter-room
 * result is split by sign into success and failure calls.
 */
package com.pelnoren.chunk.controller.activity.room.manage

import android.os.Bundle

import com.pelnoren.chunk.app.utils.LogUtil
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.tencent.trtc.TRTCStatistics

import java.lang.ref.WeakReference
import java.util.ArrayList

class TrtcListener(trtcCloud: TRTCCloud, trtcCallback: TrtcCallback) : TRTCCloudListener() {

    /**
     * Held weakly, so this listener does not by itself keep the callback or the cloud reachable.
     */
    private val trtcCallbackReference = WeakReference(trtcCallback)
    private val trtcCloudReference = WeakReference(trtcCloud)

    /**
     * 发生错误回调
     * @param errCode
     * @param errMsg
     * @param extraInfo
     */
    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
        trtcCallbackReference.get()?.onError(trtcCloudReference.get(),  errCode, errMsg, extraInfo)
    }

    override fun onRemoteUserEnterRoom(userId: String?) {
        trtcCallbackReference.get()?.onRemoteUserEnterRoom(trtcCloudReference.get(), userId)
    }

    override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
        trtcCallbackReference.get()?.onRemoteUserLeaveRoom(trtcCloudReference.get(), userId, reason)
    }

    override fun onUserAudioAvailable(userId: String?, available: Boolean) {
        trtcCallbackReference.get()?.onRemoteUserAudioAvailable(trtcCloudReference.get(), userId, available)
    }

    /**
     * A non-negative result goes to onEnterRoom as the network delay; a negative one, e.g. -1,
     * goes to onEnterRoomFailed as the code.
     */
    override fun onEnterRoom(result: Long) {
        when{
            result >= 0 -> trtcCallbackReference.get()?.onEnterRoom(trtcCloudReference.get(), result)
            else -> trtcCallbackReference.get()?.onEnterRoomFailed(trtcCloudReference.get(), result)
        }
    }

    override fun onExitRoom(reason: Int) {
        trtcCallbackReference.get()?.onExitRoom(trtcCloudReference.get(), reason)
    }

    override fun onConnectionLost() {
        trtcCallbackReference.get()?.onConnectionLost(trtcCloudReference.get())
    }

    override fun onTryToReconnect() {
        trtcCallbackReference.get()?.onTryToReconnect(trtcCloudReference.get())
    }

    override fun onConnectionRecovery() {
        trtcCallbackReference.get()?.onConnectionRecovery(trtcCloudReference.get())
    }

    /**
     * The sender userId is dropped here; the callback receives only the command id, sequence
     * number and payload.
     */
    override fun onRecvCustomCmdMsg(userId: String?, cmdID: Int, seq: Int, data: ByteArray?) {
        trtcCallbackReference.get()?.onRecvCustomCmdMsg(trtcCloudReference.get(), cmdID, seq, data)
    }

    /**
     * Writes app/system CPU, round-trip time and up/down loss as one line under tag trtcS; null
     * statistics produce no log.
     */
    override fun onStatistics(statistics: TRTCStatistics?) {
        statistics?:return
        LogUtil.d("trtcS", StringBuffer()
                .append("cpu:").append(statistics.appCpu).append("/").append(statistics.systemCpu)
                .append(",rtt:").append(statistics.rtt)
                .append(",uploss:").append(statistics.upLoss)
                .append(",downLoss:").append(statistics.downLoss))
    }

    /**
     * Appends "u:<id>," when the id is non-empty, then a label for the level: for example, 3
     * appends "poor", and any value outside 0..6 appends "-". A null quality appends nothing at
     * all.
     */
    fun logNetworkQuality(trtcQuality: TRTCCloudDef.TRTCQuality?, sb: StringBuffer) {
        trtcQuality?: return

        if (!trtcQuality.userId.isNullOrEmpty()) {
            sb.append("u:")
            sb.append(trtcQuality.userId)
            sb.append(",")
        }

        val quality = when(trtcQuality.quality){
            0 ->        "unknown"
            1 ->        "excellent"
            2 ->        "good"
            3 ->        "poor"
            4 ->        "bad"
            5 ->        "vbad"
            6 ->        "down"

            else -> "-"
        }

        sb.append(quality)
    }

    /**
     * Only the local quality and the first remote entry are logged, e.g. "local:good
     * --remote:u:abc,poor"; any further remote users in the list are not shown.
     */
    override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality?, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?) {
        //结果展示
        val trtcMSB = StringBuffer()
        trtcMSB.append("local:")
        this.logNetworkQuality(localQuality, trtcMSB)
        if (null != remoteQuality && remoteQuality.size > 0) {
            trtcMSB.append(" --remote:")
            this.logNetworkQuality(remoteQuality[0], trtcMSB)
        }

        if (trtcMSB.isNotEmpty()) {
            LogUtil.d("trtcM", trtcMSB)
        }
    }

}
