/*
 * Builds one player record from a JSON object or from a Parcel, holding three counters and an
 * optional medal. Both the JSON path and the Parcel constructor go through the primary
 * constructor's init block, which calls initSelf. The Parcel constructor passes null there, which
 * zeroes every field, and then overwrites the fields from the Parcel. The public setters are
 * private, so the fields change only through initSelf or that constructor.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.entity

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteRecordEntity(private val jsonObject: JSONObject?) : IEntity, Parcelable {

    var play: Int = 0
        private set
    var win: Int = 0
        private set
    var toothNum: Int = 0
        private set
    var medal: SimpleMedalWallEntity? = null
        private set

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<SharkBiteRecordEntity> {
        override fun createFromParcel(parcel: Parcel): SharkBiteRecordEntity {
            return SharkBiteRecordEntity(parcel)
        }

        override fun newArray(size: Int): Array<SharkBiteRecordEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * This block comes after the property initializers, so the values set by initSelf are not
     * reset to their defaults afterwards. Moving it above the properties would undo the JSON
     * values.
     */
    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

    /**
     * A missing or non-integer key gives 0 through optInt. A medal is built only when the "medal"
     * key exists, so an absent key leaves the medal null. A null jsonObject resets all four
     * fields.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            this.play = jsonObject.optInt("play", 0)
            this.win = jsonObject.optInt("win", 0)
            this.toothNum = jsonObject.optInt("toothNum", 0)
            this.medal = if (jsonObject.has("medal")) SimpleMedalWallEntity(jsonObject.optJSONObject("medal")) else null
        } else {
            this.play = 0
            this.win = 0
            this.toothNum = 0
            this.medal = null
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcel constructor reads this order back: play, win, toothNum, then the medal.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.play)
        parcel.writeInt(this.win)
        parcel.writeInt(this.toothNum)
        parcel.writeParcelable(this.medal, flags)
    }

    /**
     * this(null) runs initSelf(null) first, which sets the defaults, and then each field is
     * replaced with the value read in write order.
     */
    constructor(parcel: Parcel) : this(null) {
        this.play = parcel.readInt()
        this.win = parcel.readInt()
        this.toothNum = parcel.readInt()
        this.medal = parcel.readParcelable(SimpleMedalWallEntity::class.java.classLoader)

    }
}
