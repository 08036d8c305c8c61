/*
 * Holds three low-latency audio flags from JSON, each meant to be 0 or 1, and makes them
 * Parcelable. The getters treat only 1 as enabled, and assertSelfNonNull checks that every flag is
 * 0 or 1. updateLoLatencyModeEnabled is the only mutator and changes delay alone.
 */
package com.pelnoren.chunk.model.room.micqueue

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class RtcConfigEntity : IEntity, Parcelable {
    /**
     * 延迟模式：
     * 0-关闭
     * 1-开启
     */
    private var delay = 1

    /**
     * 是否允许切换：
     * 0-不允许
     * 1-允许
     */
    private var show = 1

    /**
     * 是否提示用户开启：
     * 0-不提示
     * 1-提示
     */
    private var prompt = 1

    constructor(json: JSONObject?) {
        initSelf(json)
    }

    /**
     * Field order must match writeToParcel: delay, then show, then prompt.
     */
    constructor(parcel: Parcel) {
        this.delay = parcel.readInt()
        this.show = parcel.readInt()
        this.prompt = parcel.readInt()
    }

    fun getLowLatencyModeEnabled(): Boolean {
        // Any value other than 1, such as 2 from JSON, counts as disabled here, although
        // assertSelfNonNull would reject it.
        return delay == 1
    }

    fun getLowLatencySwitchEnabled(): Boolean {
        return show == 1
    }

    fun getLowLatencyHintEnabled(): Boolean {
        return prompt == 1
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // Absent keys and a null object both set every flag to 1, which means enabled.
            this.delay = jsonObject.optInt("delay", 1)
            this.show = jsonObject.optInt("show", 1)
            this.prompt = jsonObject.optInt("prompt", 1)
        } else {
            this.delay = 1
            this.show = 1
            this.prompt = 1
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return isSwitchValue(delay) && isSwitchValue(show) && isSwitchValue(prompt)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(delay)
        parcel.writeInt(show)
        parcel.writeInt(prompt)
    }

    /**
     * Returns true only when delay actually changes: with delay 1, passing false sets 0 and
     * returns true, and repeating the same call returns false.
     */
    fun updateLoLatencyModeEnabled(enabled: Boolean): Boolean {
        var changed = false
        if (delay != (if (enabled) 1 else 0)) {
            delay = if (enabled) 1 else 0
            changed = true
        }
        return changed
    }

    private fun isSwitchValue(value: Int): Boolean {
        return value == 0 || value == 1
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RtcConfigEntity> {
        override fun createFromParcel(parcel: Parcel): RtcConfigEntity {
            return RtcConfigEntity(parcel)
        }

        override fun newArray(size: Int): Array<RtcConfigEntity?> {
            return arrayOfNulls(size)
        }
    }
}
