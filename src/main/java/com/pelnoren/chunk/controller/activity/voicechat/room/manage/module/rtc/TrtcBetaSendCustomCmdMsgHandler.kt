/*
 * Paces custom command messages sent through module.sendCustomCmdMsg on the given looper's thread,
 * allowing at most one send pass per throttle window. Ordinary messages wait in a FIFO queue and
 * are sent one per posted trigger, with a failed item retried at the head. Single-instance
 * messages are kept per command id, so only the newest payload for each id is sent. Both kinds
 * share lastTime, so they throttle each other. release cancels pending triggers.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray

import androidx.core.util.keyIterator

import com.pelnoren.chunk.app.utils.LogUtil

import java.util.concurrent.LinkedBlockingQueue

class TrtcBetaSendCustomCmdMsgHandler(private val module: VoiceChatRoomRtcModule,looper: Looper) : Handler(looper) {
    /**
     * initTime stays 0, so lastTime == initTime means nothing has been sent yet, and the first
     * send goes out without waiting.
     */
    private var initTime = 0L
    private var lastTime = 0L
    private val dataList:LinkedBlockingQueue<Pair<Int,ByteArray>> = LinkedBlockingQueue()
    private val singleInstanceMessage:SparseArray<ByteArray> = SparseArray()
    private val maxSendCountPerSecond = 30
    private val MSG_SEND_MESSAGE = 0X0001
    private val MSG_SEND_SINGLE_INSTANCE_MESSAGE = 0X0002
    /**
     * 1000 / 30 is 33 in integer math, so sends are at least 33 ms apart. With lastTime 100 and
     * now 120, the diff of 20 is too small and the check repeats after 10 ms.
     */
    private val minTime = (1000 / maxSendCountPerSecond).toLong()


    /**
     * Each call posts one trigger, and each trigger sends at most the head item, so one item
     * drains per posted trigger.
     */
    fun sendMessage(cmdId:Int,customData: ByteArray){
        dataList.add(Pair(cmdId,customData))
        sendEmptyMessage(MSG_SEND_MESSAGE)
    }

    fun sendOrUpdateSingleInstanceMessages(cmdId: Int,data: ByteArray) {
        // SparseArray.append replaces the value when the key already exists, so a newer payload
        // for the same cmdId overwrites an unsent older one. Only one trigger is posted while one
        // is already pending.
        singleInstanceMessage.append(cmdId,data)
        if (!hasMessages(MSG_SEND_SINGLE_INSTANCE_MESSAGE)){
            sendEmptyMessage(MSG_SEND_SINGLE_INSTANCE_MESSAGE)
        }
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            MSG_SEND_MESSAGE -> {
                val customDataPair = dataList.peek()
                if (customDataPair != null) {
                    val currentTime = System.currentTimeMillis()
                    val diff = currentTime - lastTime
                    if (lastTime == initTime || diff >= minTime) {
                        // lastTime is set before the send, so a failed attempt also starts a new
                        // 33 ms window.
                        lastTime = currentTime
                    } else {
                        sendEmptyMessageDelayed(MSG_SEND_MESSAGE, 10)
                        return
                    }
                    val success = module.sendCustomCmdMsg(customDataPair.first,customDataPair.second)
                    // Comparing with true treats a null result as failure. The item then stays at
                    // the head and is retried after 100 ms, which keeps the queue order.
                    if (success == true) {
                        dataList.remove(customDataPair)
                        LogUtil.d("trtcAsync", "$currentTime,send success,diff:$diff,left total:${dataList.size}")
                    } else {
                        LogUtil.d("trtcAsync", "$currentTime,send fail   ,diff:$diff,left total:${dataList.size},delay 100ms")
                        sendEmptyMessageDelayed(MSG_SEND_MESSAGE, 100)
                        return
                    }
                }else {
                    LogUtil.d("trtcAsync", "11--> left total:${dataList.size}")
                }
            }
            MSG_SEND_SINGLE_INSTANCE_MESSAGE -> {
                if (singleInstanceMessage.size() > 0){
                    val currentTime = System.currentTimeMillis()
                    if (lastTime == initTime || currentTime - lastTime >= minTime) {
                        lastTime = currentTime
                        var needRetry = false
                        // Keys are copied to a list first because entries are deleted inside the
                        // loop. Empty payloads are skipped, left in place and do not schedule a
                        // retry.
                        singleInstanceMessage.keyIterator().asSequence().toList().forEach {
                            val data = singleInstanceMessage.get(it)
                            if (data.isNotEmpty()){
                                val success = module.sendCustomCmdMsg(it,data)
                                if (success == true){
                                    singleInstanceMessage.delete(it)
                                }else {
                                    needRetry = true
                                }
                            }
                        }
                        if (needRetry){
                            sendEmptyMessageDelayed(MSG_SEND_SINGLE_INSTANCE_MESSAGE, 100)
                        }
                    } else {
                        sendEmptyMessageDelayed(MSG_SEND_SINGLE_INSTANCE_MESSAGE, 10)
                    }
                }
                val currentTime = msg.arg1
                val nowData = singleInstanceMessage.get(currentTime)
                singleInstanceMessage.delete(currentTime)
                if (nowData!=null){
                    module.sendCustomCmdMsg(currentTime,nowData)
                }

            }
            else -> {

            }
        }

    }

    /**
     * removeCallbacksAndMessages(null) cancels pending triggers but leaves the dataList contents
     * in place.
     */
    fun release(){
        if (dataList.size > 0){
            LogUtil.d("trtcAsync","release,left total:${dataList.size}")
        }
        removeCallbacksAndMessages(null)
    }
}
