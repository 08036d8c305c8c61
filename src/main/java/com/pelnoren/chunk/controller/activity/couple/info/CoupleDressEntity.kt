/*
 * Dress data for a couple. A left and a right side each have a gender and an array of integer
 * items, plus there are display categories and a layer. initSelf copies the JSON arrays into
 * IntArrays, and assertSelfNonNull requires both sides to be present. The parcel constructor
 * starts from an empty object and reads fields in the order writeToParcel writes them.
 */
package com.pelnoren.chunk.controller.activity.couple.info

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class CoupleDressEntity : IEntity, Parcelable {

    var leftGender: Int? = null
    var leftItems: IntArray? = null
    var rightGender: Int? = null
    var rightItems: IntArray? = null
    var displayCategories: IntArray? = null
    var layer: Int? = null //展示的层级

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }


    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.apply {
            // A missing "left" object leaves leftGender and leftItems null, which makes
            // assertSelfNonNull false.
            optJSONObject("left")?.apply {
                leftGender = optInt("gender")
                val itemsJsonArray = optJSONArray("items")
                // An empty items array also leaves the array null rather than empty, so a side
                // with no items fails validation.
                if (null != itemsJsonArray && itemsJsonArray.length() > 0) {
                    leftItems = IntArray(itemsJsonArray.length())
                    val arraySize = itemsJsonArray.length()
                    for (index in 0 until arraySize) {
                        // optInt yields 0 for an element that is not a number, so [3, true]
                        // becomes [3, 0].
                        leftItems!![index] = itemsJsonArray.optInt(index)
                    }
                }
            }
            // Same rules as the left side.
            optJSONObject("right")?.apply {
                rightGender = optInt("gender")
                val itemsJsonArray = optJSONArray("items")
                if (null != itemsJsonArray && itemsJsonArray.length() > 0) {
                    rightItems = IntArray(itemsJsonArray.length())
                    val arraySize = itemsJsonArray.length()
                    for (index in 0 until arraySize) {
                        rightItems!![index] = itemsJsonArray.optInt(index)
                    }
                }
            }
            val displayCategoriesJsonArray = optJSONArray("displayCategories")
            // displayCategories stays null when absent or empty; it plays no part in validation.
            if(null != displayCategoriesJsonArray && displayCategoriesJsonArray.length() > 0){
                    displayCategories = IntArray(displayCategoriesJsonArray.length())
                    val arraySize = displayCategoriesJsonArray.length()
                    for (index in 0 until arraySize) {
                        displayCategories!![index] = displayCategoriesJsonArray.optInt(index)
                    }
            }
            // optInt gives 0 for a missing key, so layer is non-null after any JSON parse.
            layer = optInt("layer")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // displayCategories and layer are not checked.
        return null != leftItems && null != leftGender && null != rightItems && null != rightGender
    }

    /**
     * readValue and createIntArray both restore a written null as null.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        leftGender = parcel.readValue(Int::class.java.classLoader) as? Int
        leftItems = parcel.createIntArray()
        rightGender = parcel.readValue(Int::class.java.classLoader) as? Int
        rightItems = parcel.createIntArray()
        displayCategories = parcel.createIntArray()
        layer = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(leftGender)
        parcel.writeIntArray(leftItems)
        parcel.writeValue(rightGender)
        parcel.writeIntArray(rightItems)
        parcel.writeIntArray(displayCategories)
        parcel.writeValue(layer)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoupleDressEntity> {
        override fun createFromParcel(parcel: Parcel): CoupleDressEntity {
            return CoupleDressEntity(parcel)
        }

        override fun newArray(size: Int): Array<CoupleDressEntity?> {
            return arrayOfNulls(size)
        }
    }
}
