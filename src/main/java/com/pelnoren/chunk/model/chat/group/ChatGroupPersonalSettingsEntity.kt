/*
 * Holds one group member's do-not-disturb flag together with the time of its last change, built
 * from JSON, from a Parcel or from the factory. Changes go through updateDisturb, which accepts a
 * value only when its time is newer or when it carries the clear marker. Each accepted change, and
 * reset, calls notifyDataChanged(TYPE_DISTURB). next passes the new state to disturb-status
 * subscribers, and checkBinder rejects other subscriber kinds for that type.
 */
package com.pelnoren.chunk.model.chat.group

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.app.tools.binding.MainThreadBindable
import com.pelnoren.chunk.model.chat.group.subscriber.ChatGroupPersonalSettingsSubscriber
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONException
import org.json.JSONObject

/**
 * 群成员个人设置实体
 */
class ChatGroupPersonalSettingsEntity : MainThreadBindable<ChatGroupPersonalSettingsSubscriber>, IEntity, Parcelable {

    companion object {

        private const val UPDATE_TIME_NONE = 0L
        /**
         * reset stores this marker as updateTime, so any later update with a time of 0 or more
         * passes the newer-than check.
         */
        private const val UPDATE_TIME_CLEAR = -1L

        /**
         * 类型：是否消息免打扰 [1]
         */
        const val TYPE_DISTURB = 1

        @JvmField
        val CREATOR = object : Parcelable.Creator<ChatGroupPersonalSettingsEntity> {
            override fun createFromParcel(parcel: Parcel): ChatGroupPersonalSettingsEntity {
                return ChatGroupPersonalSettingsEntity(parcel)
            }

            override fun newArray(size: Int): Array<ChatGroupPersonalSettingsEntity?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun generateByDataSupport(disturb: Int, updateTime: Long): ChatGroupPersonalSettingsEntity {
            return ChatGroupPersonalSettingsEntity(disturb, updateTime)
        }
    }

    /**
     * -1 means not loaded; assertSelfNonNull treats only this value as empty.
     */
    var disturb: Int = -1
        private set
    var updateTime: Long = -1
        private set

    private constructor() {

    }

    @Suppress("CloneDoesntCallSuperClone")
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    fun isDisturb(): Boolean {
        // Only exactly 1 counts as muted, so 0 and the unset -1 both give false.
        return disturb == 1
    }

    //////////////////////////////////////////////////////////////
    /////////////////////// Parcelable ///////////////////////////
    //////////////////////////////////////////////////////////////
    constructor(parcel: Parcel) : this() {
        // Reads must follow the order of writeToParcel: int first, then long.
        disturb = parcel.readInt()
        updateTime = parcel.readLong()
    }

    //////////////////////////////////////////////////////////////
    /////////////////////// DataSupport //////////////////////////
    //////////////////////////////////////////////////////////////
    private constructor(disturb: Int, updateTime: Long) : this() {
        this.disturb = disturb
        this.updateTime = updateTime
    }

    //////////////////////////////////////////////////////////////
    ////////////////////////// IEntity ///////////////////////////
    //////////////////////////////////////////////////////////////
    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // Missing keys default to 0, so any non-null JSON passes assertSelfNonNull; only null
            // JSON leaves the -1 values.
            disturb = jsonObject.optInt("disturb", 0)
            updateTime = jsonObject.optLong("updateTime", 0)
        } else {
            disturb = -1
            updateTime = -1
        }

    }

    override fun assertSelfNonNull(): Boolean {
        return disturb != -1
    }

    fun update(another: ChatGroupPersonalSettingsEntity?): Boolean {
        return if (another != null) {
            // another's values go through the same time check, so an older copy changes nothing.
            updateDisturb(another.disturb, another.updateTime)
        } else false
    }

    fun updateDisturb(disturb: Boolean, updateTime: Long): Boolean {
        return updateDisturb(if (disturb) 1 else 0, updateTime)
    }

    fun updateDisturb(disturb: Int, updateTime: Long): Boolean {
        // For example, with the stored time at 100, an incoming time of 150 and a different value
        // is applied and notified. The same value at 150 returns false and leaves the time at 100.
        // A time of 90 is dropped unless it is the -1 clear marker.
        if (updateTime > this.updateTime) {
            if (disturb != this.disturb) {
                this.updateTime = updateTime
                this.disturb = disturb
                notifyDataChanged(TYPE_DISTURB)
                return true
            }
        } else if (updateTime == UPDATE_TIME_CLEAR && this.disturb != disturb) {
            // 清除标记时以0作为更新时间
            this.updateTime = 0
            this.disturb = disturb
            notifyDataChanged(TYPE_DISTURB)
            return true
        }
        return false
    }

    /**
     * Sets the time to the clear marker so the next server value at any non-negative time replaces
     * this one. Nothing is notified when disturb is already 0.
     */
    fun reset() {
        if (disturb != 0) {
            disturb = 0
            updateTime = UPDATE_TIME_CLEAR
            notifyDataChanged(TYPE_DISTURB)
        }
    }

    //////////////////////////////////////////////////////////////
    //////////////////////// Distribution ////////////////////////
    //////////////////////////////////////////////////////////////

    fun toJsonObject(): JSONObject {
        val json = JSONObject()
        try {
            // Uses the same keys that initSelf reads, so a round trip keeps both values, including
            // -1.
            json.put("disturb", disturb)
            json.put("updateTime", updateTime)
        } catch (e: JSONException) {
        }

        return json
    }

    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////// Parcelable //////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This write order is the one the Parcel constructor expects.
        parcel.writeInt(disturb)
        parcel.writeLong(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    //////////////////////////////////////////////////////////////
    ///////////////////// Bindable Implements ////////////////////
    //////////////////////////////////////////////////////////////
    override fun next(type: Int, b: ChatGroupPersonalSettingsSubscriber, extraObj: Any?) {
        // Type values other than TYPE_DISTURB are ignored here.
        when (type) {
            TYPE_DISTURB -> {
                if (b is ChatGroupPersonalSettingsSubscriber.ChatGroupDisturbStatusSubscriber) {
                    b.onDisturbStatusUpdated(isDisturb())
                }
            }
        }
    }

    override fun checkBinder(type: Int, b: ChatGroupPersonalSettingsSubscriber?) {
        when (type) {
            TYPE_DISTURB -> {
                // A null subscriber also fails this check and throws.
                if (b !is ChatGroupPersonalSettingsSubscriber.ChatGroupDisturbStatusSubscriber) {
                    throw IllegalArgumentException("subscriber not equals subscribe type")
                }
            }
        }
    }
}
