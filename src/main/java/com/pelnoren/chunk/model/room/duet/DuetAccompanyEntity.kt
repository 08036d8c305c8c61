/*
 * Describes a duet's accompaniment track by id and name; it can be built from JSON, from explicit
 * values or from a Parcel, and toJsonObject converts it back to JSON.
 */
package com.pelnoren.chunk.model.room.duet

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class DuetAccompanyEntity : IEntity, Parcelable {
    var accompanyName: String? = null
        private set

    /**
     * Exposes 0 when no id is known; the nullable backing field lets assertSelfNonNull tell a
     * missing id from a real 0.
     */
    val accompanyId: Int
        get() = _accompanyId?: 0
    private var _accompanyId: Int? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * 构造函数
     *
     * @param jsonObject JSONObject
     */
    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    constructor(beatId: Int, beatName: String?) {
        this._accompanyId = beatId
        this.accompanyName = beatName
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // An id is recorded only when the key exists. For example, {"accompanyName":"a"}
            // leaves _accompanyId null, so the entity fails validation while accompanyId still
            // reads 0.
            _accompanyId = if (jsonObject.has("accompanyId")) jsonObject.optInt("accompanyId", 0) else null
            accompanyName = jsonObject.optString("accompanyName", "")
        } else {
            _accompanyId = null
            accompanyName = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return (_accompanyId!=null
                && null != accompanyName && accompanyName!!.isNotEmpty())
    }

    fun toJsonObject(): JSONObject {
        var result = JSONObject()

        try {
            result.put("accompanyId", accompanyId)
            // Null values are written as 0 and an empty name, so missing data still produces both
            // keys.
            result.put("accompanyName", accompanyName?:"")
        }catch (e:Exception){

        }
        return result
    }

    companion object CREATOR : Parcelable.Creator<DuetAccompanyEntity> {
        override fun createFromParcel(parcel: Parcel): DuetAccompanyEntity {
            return DuetAccompanyEntity(parcel)
        }

        override fun newArray(size: Int): Array<DuetAccompanyEntity?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) {
        _accompanyId = parcel.readValue(Int::class.java.classLoader) as? Int
        accompanyName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue preserves a null id, and the Parcel constructor reads the fields in this same
        // order.
        parcel.writeValue(_accompanyId)
        parcel.writeString(accompanyName)
    }

    override fun describeContents(): Int {
        return 0
    }

}
