/*
 * A small Parcelable value holding a numeric type and optional text content, written to and read
 * from a Parcel in the same order.
 */
package com.pelnoren.chunk.controller.activity.mood.feedback

import android.os.Parcel
import android.os.Parcelable

data class RecordFeedbackData(
        val type: Int = 0,
        val content: String? = ""
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<RecordFeedbackData> {
        override fun createFromParcel(parcel: Parcel): RecordFeedbackData {
            return RecordFeedbackData(parcel)
        }

        override fun newArray(size: Int): Array<RecordFeedbackData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads type and then content in the order writeToParcel writes them. A null content written
     * out comes back as null, not as the empty default.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }
}
