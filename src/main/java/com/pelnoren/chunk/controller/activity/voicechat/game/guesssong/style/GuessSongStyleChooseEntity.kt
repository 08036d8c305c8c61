/*
 * Holds a style choice with an update time and optional red and blue GuessSongStyleEntity values,
 * and carries it as JSON or as a Parcel. JSON goes in through initSelf and out through
 * toJsonObject. Parcels go out through writeToParcel and come back through the Parcel constructor
 * and CREATOR, and both must use the same field order.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

class GuessSongStyleChooseEntity : IEntity, Parcelable {
    /**
     * 风格更新时间  可保存用于比较
     */
    var styleUpdateTime: Long = -1
        private set

    var red: GuessSongStyleEntity? = null
        private set

    var blue:GuessSongStyleEntity? = null
        private set

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    /**
     * Calls the JSON constructor with null, which leaves every field at its default before the
     * Parcel values are read.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        val classLoader: ClassLoader? = GuessSongStyleEntity::class.java.classLoader
        // Reads the long and then red and blue, the order writeToParcel writes them; changing one
        // order without the other breaks reading.
        styleUpdateTime = parcel.readLong()
        red = parcel.readParcelableCompat(classLoader, GuessSongStyleEntity::class.java)
        blue = parcel.readParcelableCompat(classLoader, GuessSongStyleEntity::class.java)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // optLong gives 0 when the key is missing, and assertSelfNonNull then returns false.
            styleUpdateTime = jsonObject!!.optLong("styleUpdateTime")
            // A missing or non-object "red" or "blue" leaves that side unchanged, which is null
            // for a new entity.
            jsonObject!!.optJSONObject("red")?.let {
                red = GuessSongStyleEntity(it)
            }
            jsonObject!!.optJSONObject("blue")?.let {
                blue = GuessSongStyleEntity(it)
            }

        }
    }

    /**
     * Valid only for a positive update time: -1 or 0 fails, and any positive value passes.
     */
    override fun assertSelfNonNull(): Boolean {
        return styleUpdateTime > 0
    }

    /**
     * Always writes styleUpdateTime, even -1, and leaves out red or blue when they are null.
     */
    fun toJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("styleUpdateTime", styleUpdateTime)
        red?.let {
            jsonObject.put("red", it.toJsonObject())
        }
        blue?.let {
            jsonObject.put("blue", it.toJsonObject())
        }
        return jsonObject
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(styleUpdateTime)
        parcel.writeParcelable(red, flags)
        parcel.writeParcelable(blue, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GuessSongStyleChooseEntity> {
        override fun createFromParcel(parcel: Parcel): GuessSongStyleChooseEntity {
            return GuessSongStyleChooseEntity(parcel)
        }

        override fun newArray(size: Int): Array<GuessSongStyleChooseEntity?> {
            return arrayOfNulls(size)
        }
    }
}
