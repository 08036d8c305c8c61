/*
 * Holds two sing effect integers, onMicQueue and inMicQueue, with nullable backing fields that
 * record absence and getters that read 0 instead. It is filled from JSON through parseInt or from
 * a Parcel, and written back through toJsonObject or writeToParcel.
 */
package com.pelnoren.chunk.model.room.dress

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONException
import org.json.JSONObject

class SingEffects : IEntity, Parcelable {
    val onMicQueue: Int get() = _onMicQueue ?: 0
    val inMicQueue: Int get() = _inMicQueue ?: 0
    private var _onMicQueue: Int? = null
    private var _inMicQueue: Int? = null

    constructor(json: JSONObject?) {
        initSelf(json)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            _onMicQueue = parseInt(jsonObject.opt("onMicQueue"))
            _inMicQueue = parseInt(jsonObject.opt("inMicQueue"))
        } else {
            _onMicQueue = null
            _inMicQueue = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Both values must be present, and a null JSON object leaves both null, so the enclosing
        // dress info then drops this object.
        return _onMicQueue != null
                && _inMicQueue != null
    }

    fun toJsonObject(): JSONObject {
        return JSONObject().also { json ->
            try {
                // Absent values are written as 0, so an object missing inMicQueue parses back with
                // 0 and then passes assertSelfNonNull.
                json.put("onMicQueue", onMicQueue)
                json.put("inMicQueue", inMicQueue)
            } catch (e: JSONException) {
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order (onMicQueue, then inMicQueue) must match the Parcel constructor, and nulls
        // survive through writeValue.
        parcel.writeValue(_onMicQueue)
        parcel.writeValue(_inMicQueue)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SingEffects> {
        override fun createFromParcel(parcel: Parcel): SingEffects {
            return SingEffects(parcel)
        }

        override fun newArray(size: Int): Array<SingEffects?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) {
        this._onMicQueue = parcel.readValue(Int::class.java.classLoader) as? Int
        this._inMicQueue = parcel.readValue(Int::class.java.classLoader) as? Int
    }
}
