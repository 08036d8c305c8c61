/*
 * Holds the buff details for a user's decoration set: the user, three DressTopInfoEntity values,
 * and an optional list of DressSuperpositionsEntity parsed from JSON. It can be built from a
 * JSONObject through initSelf, or from a Parcel through CREATOR, which delegates to the Parcel
 * constructor. That constructor first runs the JSON constructor with null, which sets nothing, and
 * then reads the four parcelable fields.
 */
package com.pelnoren.chunk.model.user.dress

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat

import org.json.JSONObject

/**
 * 装扮buff实体
 */
class DressDecorationBuffEntity : IEntity, Parcelable {
    var user: BaseUserEntity? = null
    var superpositions: ArrayList<DressSuperpositionsEntity>? = null
    var integralLimit: DressTopInfoEntity? = null
    var integral: DressTopInfoEntity? = null
    var charm: DressTopInfoEntity? = null

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    constructor(parcel: Parcel) : this(null) {
        // The reads must follow writeToParcel's order: user, integralLimit, integral, charm.
        user = parcel.readParcelableCompat(BaseUserEntity::class.java.classLoader, BaseUserEntity::class.java)
        integralLimit = parcel.readParcelableCompat(DressTopInfoEntity::class.java.classLoader, DressTopInfoEntity::class.java)
        integral = parcel.readParcelableCompat(DressTopInfoEntity::class.java.classLoader, DressTopInfoEntity::class.java)
        charm = parcel.readParcelableCompat(DressTopInfoEntity::class.java.classLoader, DressTopInfoEntity::class.java)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // Each of these four objects is always constructed, even from a null nested object, so
            // after parsing non-null JSON these fields are never null.
            user = BaseUserEntity(it.optJSONObject("user"))
            integralLimit = DressTopInfoEntity(it.optJSONObject("integralLimit"))
            integral = DressTopInfoEntity(it.optJSONObject("integral"))
            charm = DressTopInfoEntity(it.optJSONObject("charm"))
            val superpositionsArray = it.optJSONArray("superpositions")
            // superpositions stays null, not empty, when the array is missing or empty. Non-object
            // slots are skipped, so the list may hold fewer entries than the array.
            if (superpositionsArray != null && superpositionsArray.length() > 0) {
                superpositions = arrayListOf<DressSuperpositionsEntity>()
                for(i in 0 until superpositionsArray.length()){
                    (superpositionsArray.optJSONObject(i))?.let {innerData ->
                        superpositions!!.add(DressSuperpositionsEntity(innerData))
                    }
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Every instance passes this check, even one built from null.
        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(user, flags)
        parcel.writeParcelable(integralLimit, flags)
        parcel.writeParcelable(integral, flags)
        parcel.writeParcelable(charm, flags)
    }

    /**
     * Naming the companion object CREATOR exposes it as the static CREATOR field that the Android
     * Parcelable contract looks up.
     */
    companion object CREATOR : Parcelable.Creator<DressDecorationBuffEntity> {
        override fun createFromParcel(parcel: Parcel): DressDecorationBuffEntity {
            return DressDecorationBuffEntity(parcel)
        }

        override fun newArray(size: Int): Array<DressDecorationBuffEntity?> {
            return arrayOfNulls(size)
        }
    }
}
