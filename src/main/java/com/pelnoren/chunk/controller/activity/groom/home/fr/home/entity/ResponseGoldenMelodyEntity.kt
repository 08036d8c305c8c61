/*
 * Carries three integer reward lists across Android Parcels. Each list is written as its size
 * followed by its values, in a fixed order: song pool, then champion, then MVP. Creator reads the
 * same sequence back into fresh lists. Any change to the order or to the fields has to be made on
 * both sides, or later values will be read into the wrong list.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity

import android.os.Parcel
import android.os.Parcelable

class ResponseGoldenMelodyEntity(val songPoolRewards: ArrayList<Int>,
                                 val championRewards: ArrayList<Int>,
                                 val MVPRewards: ArrayList<Int>):Parcelable {

    override fun describeContents(): Int =0

    /**
     * The order here must match createFromParcel exactly. Each size is written before its values.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(songPoolRewards.size)
        songPoolRewards.forEach {
            out.writeInt(it)
        }

        out.writeInt(championRewards.size)
        championRewards.forEach {
            out.writeInt(it)
        }

        out.writeInt(MVPRewards.size)
        MVPRewards.forEach {
            out.writeInt(it)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcel looks for
         * it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseGoldenMelodyEntity> = Creator()
    }

    class Creator : Parcelable.Creator<ResponseGoldenMelodyEntity> {
        override fun createFromParcel(parcel: Parcel): ResponseGoldenMelodyEntity {
            val songPoolRewards = arrayListOf<Int>()
            // The size is read first, and a size of 0 leaves the list empty.
            parcel.readInt().apply {
                (0 until this).forEach{
                    songPoolRewards.add(parcel.readInt())
                }
            }

            val championRewards = arrayListOf<Int>()
            parcel.readInt().apply {
                (0 until this).forEach {
                    championRewards.add(parcel.readInt())
                }
            }

            val MVPRewards = arrayListOf<Int>()
            parcel.readInt().apply {
                (0 until this).forEach {
                    MVPRewards.add(parcel.readInt())
                }
            }
            return ResponseGoldenMelodyEntity(songPoolRewards, championRewards, MVPRewards)
        }

        override fun newArray(size: Int): Array<ResponseGoldenMelodyEntity?> = arrayOfNulls(size)

    }
}
