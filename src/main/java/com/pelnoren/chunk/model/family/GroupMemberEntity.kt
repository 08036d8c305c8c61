/*
 * Describes a group member: the user, their role in the group, whether they are online and the
 * room they are in. It is built from a JSON object through initSelf or from a Parcel.
 * writeToParcel writes the four fields in the same order the Parcel constructor reads them.
 */
package com.pelnoren.chunk.model.family

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.SketchyRoomEntity
import org.json.JSONObject

data class GroupMemberEntity(var user: BaseUserEntity? = null,
                             var userGroupInfo: GroupRoleEntity? = null,
                             var isOnline: Boolean = false,
                             var currentRoom: SketchyRoomEntity? = null
) : IEntity, Parcelable {

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // Each nested entity is constructed even when its key is absent, so after initSelf
            // with a non-null object, user is never null and assertSelfNonNull passes.
            user = BaseUserEntity(it.optJSONObject("user"))
            userGroupInfo = GroupRoleEntity(it.optJSONObject("userGroupInfo"))
            // Online is true only for the integer 1; a missing key reads as 0, giving false.
            isOnline = it.optInt("isOnline") == 1
            currentRoom = SketchyRoomEntity(it.optJSONObject("currentRoom"))
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return user != null
    }

    /**
     * Rebuilds the nested Parcelables with GroupMemberEntity's class loader. The read order must
     * match writeToParcel or the fields shift.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(GroupMemberEntity::class.java.classLoader),
            parcel.readParcelable(GroupMemberEntity::class.java.classLoader),
            parcel.readInt() != 0,
            parcel.readParcelable(GroupMemberEntity::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(user, flags)
        parcel.writeParcelable(userGroupInfo, flags)
        parcel.writeInt(if (isOnline) 1 else 0)
        parcel.writeParcelable(currentRoom, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion itself is named CREATOR and implements Parcelable.Creator, so Kotlin exposes
     * it as the static CREATOR field the Parcel framework looks up.
     */
    companion object CREATOR : Parcelable.Creator<GroupMemberEntity> {
        override fun createFromParcel(parcel: Parcel): GroupMemberEntity {
            return GroupMemberEntity(parcel)
        }

        override fun newArray(size: Int): Array<GroupMemberEntity?> {
            return arrayOfNulls(size)
        }
    }
}
