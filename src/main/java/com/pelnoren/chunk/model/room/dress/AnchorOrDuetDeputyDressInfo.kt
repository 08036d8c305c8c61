/*
 * Holds the gender, item ids and optional sing and duet effects for the avatar dress of the anchor
 * or duet deputy. It is built from JSON or from a Parcel and written back with toJsonObject or
 * writeToParcel. Nested SingEffects and DuetEffects parse and serialize themselves and are kept
 * only when they report themselves complete.
 */
package com.pelnoren.chunk.model.room.dress

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 主播和二唱的头像挂件信息
 */
class AnchorOrDuetDeputyDressInfo : IEntity, Parcelable{
    /**
     * Reads 0 while gender has not been parsed.
     */
    val gender: Int get() = _gender ?: 0
    private var _gender: Int? = null
    var items: IntArray? = null
        private set
    var singEffects: SingEffects? = null
        private set
    var duetEffects: DuetEffects? = null

    constructor(json: JSONObject?) {
        initSelf(json)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            _gender = parseInt(jsonObject.opt("gender"))

            // A missing or empty array, or one with any entry that getInt cannot read as an
            // integer, leaves items null because runCatching swallows the exception.
            items = jsonObject.optJSONArray("items")?.takeIf { it.length() > 0 }?.let {
                kotlin.runCatching {
                    IntArray(it.length()) { i -> it.getInt(i) }
                }
            }?.getOrNull()

            // Kept only when every field of the nested object came out non-null, so an absent or
            // partial "effects" object yields null.
            singEffects = SingEffects(jsonObject.optJSONObject("effects")).takeIf { it.assertSelfNonNull() }

            duetEffects = DuetEffects(jsonObject.optJSONObject("duetEffects")).takeIf { it.assertSelfNonNull() }
        } else {
            _gender = null
            items = null
            singEffects = null
            duetEffects = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Only gender decides validity, and items and both effects may all be null.
        return _gender != null
    }

    fun toJsonObject(): JSONObject {
        return JSONObject().also { json ->
            try {
                json.put("gender", gender)
                val jsonArray = JSONArray()
                items?.forEach {
                    jsonArray.put(it)
                }
                // A null items list is written as an empty array, which initSelf reads back as
                // null again.
                json.put("items", jsonArray)
                // Null effects leave their keys out of the JSON entirely.
                singEffects?.also { effects ->
                    json.put("effects", effects.toJsonObject())
                }
                duetEffects?.also { effects ->
                    json.put("duetEffects", effects.toJsonObject())
                }
            } catch (e: JSONException) {
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here (gender, items, singEffects, duetEffects) must match the reads in
        // the Parcel constructor.
        parcel.writeValue(this._gender)
        parcel.writeIntArray(items)
        parcel.writeParcelable(singEffects, flags)
        parcel.writeParcelable(duetEffects, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnchorOrDuetDeputyDressInfo> {
        override fun createFromParcel(parcel: Parcel): AnchorOrDuetDeputyDressInfo {
            return AnchorOrDuetDeputyDressInfo(parcel)
        }

        override fun newArray(size: Int): Array<AnchorOrDuetDeputyDressInfo?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) {
        // writeValue keeps a null gender as null, so assertSelfNonNull gives the same answer after
        // unparcelling.
        this._gender = parcel.readValue(Int::class.java.classLoader) as? Int
        this.items = parcel.createIntArray()
        this.singEffects = parcel.readParcelableCompat(SingEffects::class.java.classLoader, SingEffects::class.java)
        this.duetEffects = parcel.readParcelableCompat(DuetEffects::class.java.classLoader, DuetEffects::class.java)
    }
}
