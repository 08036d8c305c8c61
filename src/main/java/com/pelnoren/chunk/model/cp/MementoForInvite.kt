/*
 * An invitable memento entry parsed from JSON. Its base fields and gold come from a nested "info"
 * object, while btnText, hasOwned and isNew sit at the top level; it can also be written to and
 * read from a Parcel.
 */
package com.pelnoren.chunk.model.cp

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * note:可邀请的记忆信息实体<br></br>
 */
class MementoForInvite : BaseMementoInfo, Parcelable {
    /***
     * 1:是新添的 0:不是新添
     */
    var isNew = false

    /*** 是否已拥有 1/0  */
    var hasOwned: Int = 0

    var gold = 0
    var btnText: String? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads gold, btnText and hasOwned after the base fields, in the order writeToParcel writes
     * them.
     */
    constructor(parcel: Parcel) : super(parcel) {
        gold = parcel.readInt()
        btnText = parcel.readString()
        hasOwned = parcel.readInt()
    }

    /**
     * hasOwned holds 1 or 0, and only 1 counts as owned.
     */
    fun hasOwned(): Boolean {
        return hasOwned == 1
    }

    constructor(jsonObject: JSONObject) : super(jsonObject) {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        // A missing "info" object passes null to the base initializer and makes gold 0. For
        // example, {"isNew":1} gives isNew true, gold 0, btnText empty and hasOwned 0.
        val infoObject = jsonObject?.optJSONObject("info")
        super.initSelf(infoObject)
        gold = infoObject?.optInt("gold", 0) ?: 0
        btnText = jsonObject?.optString("btnText", "") ?: ""
        hasOwned = jsonObject?.optInt("hasOwned", 0) ?: 0
        isNew = jsonObject != null && jsonObject.optInt("isNew", 0) == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(gold)
        parcel.writeString(btnText)
        parcel.writeInt(hasOwned)
    }

    companion object CREATOR : Parcelable.Creator<MementoForInvite> {
        override fun createFromParcel(parcel: Parcel): MementoForInvite {
            return MementoForInvite(parcel)
        }

        override fun newArray(size: Int): Array<MementoForInvite?> {
            return arrayOfNulls(size)
        }
    }
}
