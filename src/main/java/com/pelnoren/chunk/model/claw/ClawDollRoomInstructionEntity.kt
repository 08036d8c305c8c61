/*
 * Carries a title and contents text for a claw doll room, filled from a JSON object or restored
 * from a Parcel so it can be passed between Android components.
 */
package com.pelnoren.chunk.model.claw

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class ClawDollRoomInstructionEntity : IEntity, Parcelable {

    var title: String? = null

    var contents: String? = null

    constructor(jsonObject: JSONObject?) {

        initSelf(jsonObject)

    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Delegates with a null object so initSelf leaves both fields null, then reads them in the
     * order writeToParcel writes them; changing one order without the other swaps the two fields.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        title = parcel.readString()
        contents = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(contents)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // A missing key gives an empty string rather than null.
            title = jsonObject.optString("title")
            contents = jsonObject.optString("contents")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

    companion object CREATOR : Parcelable.Creator<ClawDollRoomInstructionEntity> {
        override fun createFromParcel(parcel: Parcel): ClawDollRoomInstructionEntity {
            return ClawDollRoomInstructionEntity(parcel)
        }

        override fun newArray(size: Int): Array<ClawDollRoomInstructionEntity?> {
            return arrayOfNulls(size)
        }
    }


}
