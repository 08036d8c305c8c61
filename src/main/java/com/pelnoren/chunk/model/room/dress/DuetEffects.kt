/*
 * Holds three duet effect integers, each of which may be absent, parsed from JSON through parseInt
 * and copied to and from a Parcel. The public getters read 0 for any absent value, while the
 * nullable backing fields keep that absence visible to assertSelfNonNull.
 */
package com.pelnoren.chunk.model.room.dress

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONException
import org.json.JSONObject

class DuetEffects: IEntity, Parcelable{
    constructor(json: JSONObject?) {
        initSelf(json)
    }

    /**
     * An absent value still serializes as 0 in toJsonObject.
     */
    val link: Int get() = _link ?: 0
    val inMicQueue: Int get() = _inMicQueue ?: 0
    val background: Int get() = _background ?: 0
    private var _link: Int? = null
    private var _inMicQueue: Int? = null
    private var _background: Int? = null

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            _link = parseInt(jsonObject.opt("link"))
            _inMicQueue = parseInt(jsonObject.opt("inMicQueue"))
            _background = parseInt(jsonObject.opt("background"))
        } else {
            _link = null
            _inMicQueue = null
            _background = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // All three values must be present, and a null JSON object leaves all three null, so it
        // fails this check.
        return _link != null
                && _inMicQueue != null
                && _background != null
    }

    fun toJsonObject(): JSONObject {
        return JSONObject().also { json ->
            try {
                // Because the getters default to 0, a round trip fills gaps: with background
                // absent, the JSON gets background 0, and parsing that back gives an object that
                // passes assertSelfNonNull.
                json.put("link", link)
                json.put("inMicQueue", inMicQueue)
                json.put("background", background)
            } catch (e: JSONException) {
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue keeps nulls, and the order link, inMicQueue, background must match the reads
        // in the Parcel constructor.
        parcel.writeValue(this._link)
        parcel.writeValue(this._inMicQueue)
        parcel.writeValue(this._background)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DuetEffects> {
        override fun createFromParcel(parcel: Parcel): DuetEffects {
            return DuetEffects(parcel)
        }

        override fun newArray(size: Int): Array<DuetEffects?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) {
        this._link = parcel.readValue(Int::class.java.classLoader) as? Int
        this._inMicQueue = parcel.readValue(Int::class.java.classLoader) as? Int
        this._background = parcel.readValue(Int::class.java.classLoader) as? Int
    }}
