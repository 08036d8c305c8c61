/*
 * Holds a user's do-not-disturb value with the time it last changed, and notifies subscribers
 * bound through the main-thread binding base. updateDisturb accepts a change only when it is newer
 * or carries the clear marker, and each accepted change calls notifyDataChanged with TYPE_DISTURB.
 * next turns that event into a callback on disturb-status subscribers, and checkBinder rejects
 * other subscribers for that type. The same fields also travel through JSON and Parcels.
 */
package com.pelnoren.chunk.model.chat

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.app.tools.binding.MainThreadBindable
import com.pelnoren.chunk.model.chat.group.subscriber.ChatGroupPersonalSettingsSubscriber
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONException
import org.json.JSONObject

class ChatUserSettingsEntity() : MainThreadBindable<ChatGroupPersonalSettingsSubscriber>(), IEntity, Parcelable {
    companion object {
        const val TYPE_USER_SHIELD_1 = 1 //屏蔽类型
        const val TYPE_USER_SHIELD_2 = 2
        /**
         * Notification type used by updateDisturb, reset, next and checkBinder; it shares value 1
         * with TYPE_USER_SHIELD_1.
         */
        const val TYPE_DISTURB = 1
        const val TYPE_USER_DISTURB_1 = 3 //免打扰类型
        const val TYPE_USER_DISTURB_2 = 4
        const val UPDATE_TIME_NONE: Long = 0
        /**
         * As an incoming time, -1 lets updateDisturb overwrite regardless of the stored time;
         * reset stores it so any later update wins.
         */
        private const val UPDATE_TIME_CLEAR: Long = -1
        @JvmField
        val CREATOR : Parcelable.Creator<ChatUserSettingsEntity> = object :Parcelable.Creator<ChatUserSettingsEntity>{
            override fun createFromParcel(parcel: Parcel): ChatUserSettingsEntity {
                return ChatUserSettingsEntity(parcel)
            }

            override fun newArray(size: Int): Array<ChatUserSettingsEntity?> {
                return arrayOfNulls(size)
            }

        }
    }

    var disturb: Int = -1
        private set

    var updateTime: Long = -1
        private set

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * True only for 3, the TYPE_USER_DISTURB_1 value; 4 (TYPE_USER_DISTURB_2) returns false.
     */
    fun hasDisturb(): Boolean {
        return if (disturb == 3) true else false
    }

    constructor(parcel: Parcel) : this() {
        disturb = parcel.readInt()
        updateTime = parcel.readLong()
    }

    constructor(disturb: Int, updateTime: Long) : this() {
        this.disturb = disturb
        this.updateTime = updateTime
    }

    /**
     * Present JSON defaults to disturb 0 and time UPDATE_TIME_NONE; null JSON sets the unset
     * markers -1 and UPDATE_TIME_CLEAR, which assertSelfNonNull reports as empty.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            disturb = jsonObject.optInt("disturb", 0)
            updateTime = jsonObject.optLong("updateTime", UPDATE_TIME_NONE)
        } else {
            disturb = -1
            updateTime = UPDATE_TIME_CLEAR
        }

    }

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun assertSelfNonNull(): Boolean {
        return -1 != disturb
    }

    fun update(another: ChatUserSettingsEntity?): Boolean {
        return if (another == null) false else updateDisturb(another.disturb, another.updateTime)
    }

    /**
     * Stored (0, 100): call (3, 200) is newer and different, so it stores, notifies and returns
     * true; (3, 50) is older and returns false; (3, -1) takes the clear path and stores (3, 0). An
     * equal value never notifies.
     */
    fun updateDisturb(disturb: Int, updateTime: Long): Boolean {
        if (updateTime > this.updateTime) {
            if (disturb != this.disturb) {
                this.updateTime = updateTime
                this.disturb = disturb
                notifyDataChanged(TYPE_DISTURB)
                return true
            }
        } else if (updateTime == UPDATE_TIME_CLEAR && this.disturb != disturb) {
            // Stores NONE rather than CLEAR, so a later timed update needs a time above 0 to win.
            this.updateTime = UPDATE_TIME_NONE
            this.disturb = disturb
            notifyDataChanged(TYPE_DISTURB)
            return true
        }
        return false
    }


    /**
     * Notifies only when the value actually changes; afterwards any update with time 0 or more is
     * newer.
     */
    fun reset() {
        if (disturb != 0) {
            disturb = 0
            updateTime = UPDATE_TIME_CLEAR
            notifyDataChanged(TYPE_DISTURB)
        }
    }

    fun toJsonObject(): JSONObject? {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("disturb", disturb)
            jsonObject.put("updateTime", updateTime)
        } catch (e: JSONException) {
        }
        return jsonObject
    }

    /**
     * Int then long, the order the parcel constructor reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(disturb)
        parcel.writeLong(updateTime)
    }

    /**
     * Only disturb-status subscribers get the current value; other types or subscriber kinds are
     * ignored.
     */
    override fun next(type: Int, b: ChatGroupPersonalSettingsSubscriber, extraObj: Any?) {
        if (type == TYPE_DISTURB && b is ChatGroupPersonalSettingsSubscriber.ChatGroupDisturbStatusSubscriber) {
            b.onDisturbUserStatusUpdated(disturb)
        }
    }

    /**
     * Fails binding early with IllegalArgumentException when a TYPE_DISTURB subscriber lacks the
     * disturb callback; other types pass unchecked.
     */
    override fun checkBinder(type: Int, b: ChatGroupPersonalSettingsSubscriber?) {
        if (type == TYPE_DISTURB) {
            if (b !is ChatGroupPersonalSettingsSubscriber.ChatGroupDisturbStatusSubscriber) throw IllegalArgumentException(
                "subscriber not equals subscribe type"
            )
        }
    }


}
