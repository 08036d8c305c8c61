/*
 * Holds the room admin list: a sort tag, whether admins can be added, and the admin users. It is
 * built from JSON through initSelf. When it crosses Parcels, a presence flag goes before each
 * nullable field, and createFromParcel must read the same sequence writeToParcel writes.
 */
package com.pelnoren.chunk.model.room

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.controller.activity.roomsub.manage.SortTag

import org.json.JSONObject

/**
 *@description :房管列表数据
 */
data class VoiceRoomAdminEntity(
        var sortTag: SortTag? = null,
        var canAdd: Boolean = false,// 1：可操作 0：不可操作
        var admins: List<BaseUserEntity>? = null
) : IEntity, Parcelable {

    override fun clone(): Any = super.clone()

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            val tag = jsonObject.optString("sortTag")
            sortTag = SortTag.look(tag)
            // isAdd arrives as an int; only 1 sets canAdd, and any other value clears it.
            val canAddMagaer = jsonObject.optInt("isAdd")
            canAdd = canAddMagaer == 1

            // A missing administrators array leaves admins as it was, null by default, which is
            // parcelled differently from an empty list.
            val array = jsonObject.optJSONArray("administrators")
            array?.let {
                val adminsList = arrayListOf<BaseUserEntity>()
                (0 until it.length()).forEach { index ->
                    val adminJson = it.optJSONObject(index)
                    adminsList.add(BaseUserEntity(adminJson))
                }
                admins = adminsList
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Only the sort tag is required; an empty or missing admin list still passes.
        return sortTag != null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Example: sortTag set, canAdd false and two admins writes 1, the tag's name, 0, 1, 2,
        // then each admin.
        if (sortTag == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The tag's name is written so createFromParcel can rebuild it with valueOf.
            out.writeString(sortTag?.name)
        }

        out.writeInt(if (canAdd) 1 else 0)

        if (admins == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            admins?.apply {
                out.writeInt(size)
                forEach {
                    out.writeParcelable(it, flags)
                }
            }
        }
    }

    override fun toString(): String {
        return "VoiceRoomAdminEntity(sortTag=$sortTag, canAdd=$canAdd, admins=$admins)"
    }

    companion object CREATOR : Parcelable.Creator<VoiceRoomAdminEntity> {
        override fun createFromParcel(parcel: Parcel): VoiceRoomAdminEntity {
            // Each leading int is a presence flag; 0 means the field was null when written.
            val sortTag = if (parcel.readInt() == 0) null else SortTag.valueOf(parcel.readString()!!)
            val canAdd = parcel.readInt() != 0

            var adminsList: ArrayList<BaseUserEntity>? = null
            if (parcel.readInt() != 0) {
                val length = parcel.readInt()
                adminsList = arrayListOf<BaseUserEntity>()
                (0 until length).forEach {
                    adminsList?.add(
                            parcel.readParcelable(VoiceRoomAdminEntity::class.java.classLoader)
                    )
                }
            }

            return VoiceRoomAdminEntity(sortTag, canAdd, adminsList)
        }

        override fun newArray(size: Int): Array<VoiceRoomAdminEntity?> {
            return arrayOfNulls(size)
        }
    }
}
