/*
 * Holds one artwork record, filled either from a JSON object or from a Parcel. The JSON
 * constructor starts from all-null fields and runs initSelf, which maps keys onto fields and turns
 * the works array into a list. Parceling is symmetric: writeToParcel writes the fields in a fixed
 * order and Creator.createFromParcel reads them back in that same order. A leading int flag of 0
 * or 1 marks whether counter and works are null.
 */
package com.pelnoren.chunk.model.guess.artwork

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

data class GuessDrawArtworkEntity(
    var counter: ArtworkCounterEntity? = null,
    var curator: BaseUserEntity? = null,
    var pendantUrl: String? = null,
    var works: List<ArtworkEntity>? = null,
    var medal: MedalWallsEntity? = null,
    var remainCapacity: Int = 0
) : IEntity, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GuessDrawArtworkEntity> = Creator()
    }

    class Creator : Parcelable.Creator<GuessDrawArtworkEntity> {
        override fun createFromParcel(parcel: Parcel): GuessDrawArtworkEntity {
            // Arguments are evaluated in order and each one consumes the next values in the
            // parcel, so this order must match writeToParcel exactly; swapping two reads shifts
            // every later field.
            return GuessDrawArtworkEntity(
                parcel.readInt().let {
                    if (it == 0) {
                        null
                    } else {
                        ArtworkCounterEntity.CREATOR.createFromParcel(parcel)
                    }
                },
                parcel.readParcelable<BaseUserEntity>(GuessDrawArtworkEntity::class.java.classLoader),
                parcel.readString(),
                if (parcel.readInt() == 0) null else {
                    // The element count was written right after the non-null flag, so a list of 3
                    // artworks reads 1, then 3, then three artwork bodies.
                    val itemsNum = parcel.readInt()
                    val items = ArrayList<ArtworkEntity>(itemsNum)
                    for (i in 0 until itemsNum) {
                        items.add(ArtworkEntity.CREATOR.createFromParcel(parcel))
                    }
                    items
                },
                parcel.readParcelable<MedalWallsEntity>(GuessDrawArtworkEntity::class.java.classLoader),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<GuessDrawArtworkEntity?> {
            return Array<GuessDrawArtworkEntity?>(size) { null }
        }
    }

    override fun initSelf(jSONObject: JSONObject?) {
        if(null != jSONObject){
            // Both objects are built even when the key is absent; their constructors then receive
            // the null that optJSONObject returns.
            counter = ArtworkCounterEntity(jSONObject.optJSONObject("counter"))
            curator = BaseUserEntity(jSONObject.optJSONObject("curator"))
            pendantUrl = jSONObject.optString("pendantUrl")
            // A missing works array sets works to null, while an empty array yields an empty list.
            works = jSONObject.optJSONArray("works")?.run {
                val items = ArrayList<ArtworkEntity>()
                for (i in 0 until length()) {
                    items.add(ArtworkEntity(optJSONObject(i)))
                }
                items
            }
            // Only the first element of medals is used; an absent array sets medal to null.
            medal = jSONObject.optJSONArray("medals")?.run {
                MedalWallsEntity(optJSONObject(0))
            }
            remainCapacity = jSONObject.optInt("remainCapacity")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

    override fun clone(): Any {
        return super.clone()
    }

    constructor(jSONObject: JSONObject?) : this(
        counter = null, curator = null, pendantUrl = null, works = null, medal = null
    ) {
        initSelf(jSONObject)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (counter == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            counter!!.writeToParcel(parcel, flags)
        }
        parcel.writeParcelable(curator, flags)
        parcel.writeString(pendantUrl)
        if (works == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(works!!.size)
            for (item in works!!) {
                item.writeToParcel(parcel, flags)
            }
        }
        parcel.writeParcelable(medal, flags)
        parcel.writeInt(remainCapacity)
    }
}
