/*
 * Carries a group's member list, the current user's role and two member counts, filled from a JSON
 * object through initSelf or from a Parcel through CREATOR. writeToParcel and createFromParcel
 * share one layout: a presence flag for the list, then its count and each member's payload, then
 * currentUser, maxMemberNum and memberNum. A change to the order on one side must be made on the
 * other as well.
 */
package com.pelnoren.chunk.model.family

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

data class GroupMemberListEntity
        constructor(var members: MutableList<GroupMemberEntity>?=null, var currentUser: GroupRoleEntity?=null, var maxMemberNum: Int = 0, var memberNum: Int = 0): IEntity, Parcelable{

    companion object CREATOR : Parcelable.Creator<GroupMemberListEntity> {
        override fun createFromParcel(parcel: Parcel): GroupMemberListEntity {
            // A leading 0 means the list was null. Any other value means a count follows, then
            // that many member payloads.
            val members = if (parcel.readInt() == 0) {
                null
            } else {
                val count = parcel.readInt()
                val list = ArrayList<GroupMemberEntity>(count)
                for (index in 0 until count) {
                    // Each member is read without a class name, which matches writeToParcel
                    // calling each member's own writeToParcel directly.
                    val member = GroupMemberEntity.createFromParcel(parcel)
                    list.add(member)
                }
                list
            }
            val currentUser = parcel.readParcelable<GroupRoleEntity>(GroupMemberListEntity::class.java.classLoader)
            val maxMemberNum = parcel.readInt()
            val memberNum = parcel.readInt()
            return GroupMemberListEntity(members, currentUser, maxMemberNum, memberNum)
        }

        override fun newArray(size: Int): Array<GroupMemberListEntity?> {
            return arrayOfNulls(size)
        }
    }

    constructor(jsonObject: JSONObject?): this(){
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null){

            val json = jsonObject.optJSONArray("members")

            members = json?.let {
                json.run {
                    val result = ArrayList<GroupMemberEntity>()
                    for (index in 0 until length()){
                        result.add(GroupMemberEntity(optJSONObject(index)))
                    }
                    result
                }
            }

            // This is built even when the key is absent, and in that case the role constructor
            // receives null.
            currentUser = GroupRoleEntity(jsonObject.optJSONObject("currentUser"))

            maxMemberNum = jsonObject.optInt("maxMemberNum")

            memberNum = jsonObject.optInt("memberNum")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }
    
    override fun describeContents(): Int {
        return 0
    }
    
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (members == null){
            // For example, a null list writes only 0, and a two-member list writes 1, then 2, then
            // both member payloads.
            out.writeInt(0)
        }else{
            out.writeInt(1)
            members!!.let {
                val membersCount = it.size
                out.writeInt(membersCount)
                it.forEach {
                    it.writeToParcel(out, flags)
                }
            }
        }
        out.writeParcelable(currentUser, flags)
        out.writeInt(maxMemberNum)
        out.writeInt(memberNum)
    }
}
