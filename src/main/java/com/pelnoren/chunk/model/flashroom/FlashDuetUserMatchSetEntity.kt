/*
 * Holds a user's match settings as two int flags. They can be filled from JSON, with missing keys
 * or null JSON giving 0, or read from a Parcel. The Parcel constructor reads the fields in the
 * same order that writeToParcel writes them: isBlockFriend first, then matchGender.
 */
package com.pelnoren.chunk.model.flashroom

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class FlashDuetUserMatchSetEntity(): IEntity, Parcelable {
    /**
     * 0 不屏蔽
     * 1 屏蔽
     */
    var isBlockFriend = 0
    /**
     * 0 无要求
     * 1 男
     * 2 女
     */
    var matchGender = 0

    constructor(parcel: Parcel):this(){
        // Reads must follow the write order in writeToParcel exactly, or the two values will be
        // swapped.
        isBlockFriend = parcel.readInt()
        matchGender = parcel.readInt()
    }

    constructor(json:JSONObject?):this(){
        initSelf(json)
    }

    /**
     * 克隆
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * 实体赋值
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null){
            this.isBlockFriend = jsonObject.optInt("isBlockFriend")
            this.matchGender = jsonObject.optInt("matchGender")
        }else{
            this.isBlockFriend = 0
            this.matchGender = 0
        }
    }

    /**
     * 检查实体不为null
     */
    override fun assertSelfNonNull(): Boolean {
        // Always true, so an instance built from null JSON also counts as valid.
        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(isBlockFriend)
        dest.writeInt(matchGender)
    }

    /**
     * The companion is named CREATOR because Android's Parcelable lookup uses that field name.
     */
    companion object CREATOR : Parcelable.Creator<FlashDuetUserMatchSetEntity> {
        override fun createFromParcel(parcel: Parcel): FlashDuetUserMatchSetEntity {
            return FlashDuetUserMatchSetEntity(parcel)
        }

        override fun newArray(size: Int): Array<FlashDuetUserMatchSetEntity?> {
            return arrayOfNulls(size)
        }
    }

}
