/*
 * Reports the system low-battery and battery-okay broadcasts to LogApi as the "Battery" event,
 * with each kind throttled to one report per 30 seconds. onReceive records the time and posts a
 * Task with the LOW or OK code and this receiver. handler maps that msg to the report's type
 * field.
 */
package com.pelnoren.chunk.controller.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task

import party.xlog.android.sdk.LogApi

class BatteryReceiver : BroadcastReceiver(), ITaskHandler {

    private val diff = 30 * 1000L //上报时间间隔

    /**
     * Time of the last accepted broadcast of each kind, where 0 means none yet. These are kept per
     * receiver instance.
     */
    private var lasNoticeLow: Long = 0
    private var lasNoticeOk: Long = 0

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_BATTERY_LOW -> {//Android设备提出电量低警报的时候上报
                val now = System.currentTimeMillis()
                // Example: a low alert at 100000 ms posts, one at 120000 is dropped because 20000
                // < 30000, and one at 130000 posts. The okay branch uses a strict comparison, so
                // an exact 30000 gap is dropped there.
                if (lasNoticeLow == 0L || now - lasNoticeLow >= diff) {
                    lasNoticeLow = now
                    Task(LOW, this, context?.applicationContext).postToBackground()
                }
            }
            Intent.ACTION_BATTERY_OKAY -> {//Android设备在电量再次足够的时候上报
                val now = System.currentTimeMillis()
                if (lasNoticeOk == 0L || now - lasNoticeOk > diff) {
                    lasNoticeOk = now
                    Task(OK, this, context?.applicationContext).postToBackground()
                }
            }
        }
    }

    override fun handler(task: Task, msg: Int, args: Array<out Any?>?) {
        // A msg other than LOW or OK reports an empty map.
        val map: HashMap<String, Any?> = HashMap(1)
        when (msg) {
            LOW -> map["type"] = "low"
            OK -> map["type"] = "ok"
        }
        LogApi.ins().report("Battery", map)
    }

    companion object {
        private const val LOW = -1//电池低电量
        private const val OK = 1 //电池低电量解除
    }

}
