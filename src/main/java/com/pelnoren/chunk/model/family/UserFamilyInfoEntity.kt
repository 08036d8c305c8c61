/*
 * Holds the user's family membership: family id, role, title, and weekly and total activity
 * scores, loaded from JSON or from a Parcel. The Parcel constructor first runs the JSON path with
 * null, which keeps the defaults, then reads the fields in the exact order writeToParcel writes
 * them. update copies role and title from a GroupRoleEntity and reports whether anything changed.
 */
package com.pelnoren.chunk.model.family

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class UserFamilyInfoEntity : IEntity, Parcelable {
    /**
     * 用户加入的家族id，-1表示没加入家族
     */
    var familyId = -1
        private set
    var role: String? = null
    var title: String? = null
    var activeScoreOfWeek: Long = 0
        private set
    var activeScoreOfTotal: Long = 0
        private set

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    constructor(parcel: Parcel) : this(null as JSONObject?) {
        familyId = parcel.readInt()
        role = parcel.readString()
        title = parcel.readString()
        activeScoreOfWeek = parcel.readLong()
        activeScoreOfTotal = parcel.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(familyId)
        dest.writeString(role)
        dest.writeString(title)
        dest.writeLong(activeScoreOfWeek)
        dest.writeLong(activeScoreOfTotal)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            // optInt yields 0 when the key is missing, so the -1 default survives only a null
            // object.
            familyId = jsonObject.optInt("familyId")
            role = jsonObject.optString("role")
            title = jsonObject.optString("title")
            activeScoreOfWeek = jsonObject.optLong("activeScoreOfWeek")
            activeScoreOfTotal = jsonObject.optLong("activeScoreOfTotal")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // optString turns a missing role into an empty string, and an empty role makes this return
        // false.
        return !TextUtils.isEmpty(role)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * 更新用户在家族中的信息
     */
    fun update(familyRole: GroupRoleEntity): Boolean {
        var change = false
        // TextUtils.equals treats two nulls as equal, so nothing changes in that case. familyId
        // and the scores are never touched here.
        if (!TextUtils.equals(role, familyRole.role)) {
            change = true
            role = familyRole.role
        }
        if (!TextUtils.equals(title, familyRole.title)) {
            change = true
            title = familyRole.title
        }
        return change
    }

    companion object CREATOR : Parcelable.Creator<UserFamilyInfoEntity> {
        override fun createFromParcel(parcel: Parcel): UserFamilyInfoEntity {
            return UserFamilyInfoEntity(parcel)
        }

        override fun newArray(size: Int): Array<UserFamilyInfoEntity?> {
            return arrayOfNulls(size)
        }
    }
}
