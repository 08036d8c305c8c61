/*
 * Describes a local file by path, MD5 and size, and can be written to a Parcel or rendered as a
 * JSON-like string.
 */
package com.pelnoren.chunk.model

import android.os.Parcel
import android.os.Parcelable

data class CommonFileInfo(
        val path: String,
        val fileMd5: String,
        val fileSize: Long
) : Parcelable {
    override fun toString(): String {
        // The path is emitted under the key "filename", and the size is emitted unquoted as a
        // number.
        return "{\"filename\":\"${this.path}\",\"fileMd5\":\"${this.fileMd5}\",\"fileSize\":${this.fileSize}}"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the reads in createFromParcel: path, MD5, then size.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(path)
        out.writeString(fileMd5)
        out.writeLong(fileSize)
    }
    class Creator : Parcelable.Creator<CommonFileInfo> {
        /**
         * If either string reads back as null, the !! assertion throws.
         */
        override fun createFromParcel(parcel: Parcel): CommonFileInfo =
                CommonFileInfo(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readLong()
                )

        override fun newArray(size: Int): Array<CommonFileInfo?> =
                arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommonFileInfo> = Creator()
    }
}
