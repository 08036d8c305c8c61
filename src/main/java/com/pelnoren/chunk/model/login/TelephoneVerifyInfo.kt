/*
 * Holds phone verification settings: a WhatsApp on/off flag, a retry duration and a message type.
 * An instance starts empty and can be filled from a JSONObject through initSelf or rebuilt from a
 * Parcel through CREATOR. writeToParcel and the Parcel constructor must use the same field order.
 * update copies all three fields from another instance.
 */
package com.pelnoren.chunk.model.login

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class TelephoneVerifyInfo() : IEntity, Parcelable {
    /**
     * 1：打开，0：关闭
     */
    var whatsAppSwitch: Int? = null
    var retryDuration: Int? = null
    var msgType: String? = null


    override fun clone(): Any {
        return super.clone()
    }


    fun isMsgTypeWhatsApp(): Boolean {
        // The comparison is case-sensitive, and a null msgType gives false.
        return "whatsApp" == msgType
    }

    fun isWhatsAppSwitch(): Boolean {
        // A null value or any value other than 1 counts as off.
        return 1 == whatsAppSwitch
    }

    fun update(newInfo: TelephoneVerifyInfo) {
        whatsAppSwitch = newInfo.whatsAppSwitch
        retryDuration = newInfo.retryDuration
        msgType = newInfo.msgType
    }

    constructor(parcel: Parcel) : this() {
        // readValue pairs with writeValue, so a null that was written comes back as null. The read
        // order whatsAppSwitch, retryDuration, msgType must match writeToParcel.
        whatsAppSwitch = parcel.readValue(Int::class.java.classLoader) as? Int
        retryDuration = parcel.readValue(Int::class.java.classLoader) as? Int
        msgType = parcel.readString()
    }

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            // A missing numeric key defaults to 0, so a parsed object never holds null numbers.
            // optString gives a non-null string even when the key is absent.
            whatsAppSwitch = jsonObject.optInt("whatsAppSwitch", 0)
            retryDuration = jsonObject.optInt("retryDuration", 0)
            msgType = jsonObject.optString("msgType")
        } else {
            // A null JSON resets every field, so a reused instance keeps no old values.
            whatsAppSwitch = null
            retryDuration = null
            msgType = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Only msgType is checked, so null numeric fields still pass.
        return !TextUtils.isEmpty(msgType)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(whatsAppSwitch)
        parcel.writeValue(retryDuration)
        parcel.writeString(msgType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TelephoneVerifyInfo> {
        override fun createFromParcel(parcel: Parcel): TelephoneVerifyInfo {
            return TelephoneVerifyInfo(parcel)
        }

        override fun newArray(size: Int): Array<TelephoneVerifyInfo?> {
            return arrayOfNulls(size)
        }
    }


}
