/*
 * Describes one purchasable pack with diamond and bonus amounts, a price and currency, and lists
 * of channels and payment types, all parsed from JSON in initSelf. The source JSON object is kept
 * as given. The Parcel path covers only the four scalar fields, so an entry rebuilt from a Parcel
 * has a null jsonObject, channels and paymentTypes.
 */
package com.pelnoren.chunk.model.claw

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class CraneMachinePhysicalBondEntry : IEntity, Parcelable {

    val jsonObject: JSONObject?

    constructor(jsonObject: JSONObject?) {

        this.jsonObject = jsonObject
        initSelf(jsonObject)

    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Reads two ints and then two strings, in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        diamond = parcel.readInt()
        bonus = parcel.readInt()
        price = parcel.readString()
        currency = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(diamond)
        parcel.writeInt(bonus)
        parcel.writeString(price)
        parcel.writeString(currency)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * These defaults are set before a constructor body runs, so initSelf overwrites them when JSON
     * is given; optInt turns a missing key into 0.
     */
    var diamond = 0

    var bonus = 0

    var price : String? = null

    var currency : String? = null

    var channels : Array<String?>? = null


    var paymentTypes : Array<String?>? = null

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null){
            diamond = jsonObject.optInt("diamond")
            bonus = jsonObject.optInt("bonus")
            price = jsonObject.optString("price")
            currency = jsonObject.optString("currency")
            val arr1 = jsonObject.optJSONArray("channels")
            // A missing or empty array leaves channels null instead of an empty array.
            var len = arr1?.length()?:0
            if (len > 0){
                // Each slot starts as its own index as text and is replaced only by String
                // elements, so ["a", 5] becomes ["a", "1"].
                val array = Array<String?>(len){
                    it.toString()
                }
                channels = array
                for (i in 0 until len){
                    var str = arr1?.opt(i)
                    if (str is String){
                        array[i] = str
                    }
                }
            }


            // This array is handled exactly like channels and reuses len.
            val arr2 = jsonObject.optJSONArray("paymentTypes")
            len = arr2?.length() ?: 0
            if (len > 0){
                val array = Array<String?>(len){
                    it.toString()
                }
                paymentTypes = array
                for (i in 0 until len){
                    var str = arr2?.opt(i)
                    if (str is String){
                        array[i] = str
                    }
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

    companion object CREATOR : Parcelable.Creator<CraneMachinePhysicalBondEntry> {
        override fun createFromParcel(parcel: Parcel): CraneMachinePhysicalBondEntry {
            return CraneMachinePhysicalBondEntry(parcel)
        }

        override fun newArray(size: Int): Array<CraneMachinePhysicalBondEntry?> {
            return arrayOfNulls(size)
        }
    }


}
