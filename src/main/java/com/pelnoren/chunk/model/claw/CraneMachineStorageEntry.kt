/*
 * Holds two coin balances for a crane machine, partyCoin and coin, read from JSON or carried
 * through a Parcel as two ints in the order they are written.
 */
package com.pelnoren.chunk.model.claw

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class CraneMachineStorageEntry : IEntity, Parcelable {

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    constructor(jsonObject: JSONObject?){
        initSelf(jsonObject)
    }

    /**
     * Delegating with null skips the parsing in initSelf before the parcel values are read.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        partyCoin = parcel.readInt()
        coin = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(partyCoin)
        parcel.writeInt(coin)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Both balances stay -1 only when no JSON object is given; a JSON object missing a key sets
     * that balance to 0 through optInt.
     */
    var partyCoin = -1

    var coin = -1

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null){
            partyCoin = jsonObject.optInt("partyCoin")
            coin = jsonObject.optInt("coin")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

    companion object CREATOR : Parcelable.Creator<CraneMachineStorageEntry> {
        override fun createFromParcel(parcel: Parcel): CraneMachineStorageEntry {
            return CraneMachineStorageEntry(parcel)
        }

        override fun newArray(size: Int): Array<CraneMachineStorageEntry?> {
            return arrayOfNulls(size)
        }
    }


}
