/*
 * Holds the current user's own data in one group: the group id, the group type, the user's role
 * and the user's personal settings. It can be built from JSON, from explicit values or from a
 * Parcel, and written back to JSON or to a Parcel. toJsonObject uses the same keys that initSelf
 * reads, so a stored object parses again. update merges another instance for the same group into
 * this one and reports whether anything changed.
 */
package com.pelnoren.chunk.model.chat.group

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.readParcelableCompat
import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.model.family.GroupRoleEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONException
import org.json.JSONObject

/**
 *
 * 群属性中属于个人的信息;
 *
 */
class ChatGroupPersonalAttrsEntity private constructor(): IEntity, Parcelable {

    /**
     * groupId此处当字符串用;
     */
    val groupId: String     get() {return _groupId ?: ""}
    @GroupConfig.GroupType
    var groupType   = 0    ;private set
    var role        :GroupRoleEntity?   = null         ;private set
    var settings    :ChatGroupPersonalSettingsEntity? = null         ;private set

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Null after parsing a null json; groupId exposes that case as an empty string.
     */
    private var _groupId:String? = null

    constructor(json:JSONObject?): this() {
        initSelf(json)
    }

    constructor(@GroupConfig.GroupType groupType: Int,
                groupId: String,
                role: GroupRoleEntity,
                settings: ChatGroupPersonalSettingsEntity): this() {
        this.groupType = groupType
        this._groupId  = groupId
        this.role  = role
        this.settings  = settings
    }

    override fun initSelf(json: JSONObject?) {
        if(json != null) {
            _groupId    = json.optString("groupId", "")
            groupType   = json.optInt  ("groupType", 0)

            // The settings and role objects are created from the nested objects even when those
            // are absent, so a missing key shows up only through assertSelfNonNull.
            settings    = ChatGroupPersonalSettingsEntity(json.optJSONObject("currentUserSetting"))
            role        = GroupRoleEntity(json.optJSONObject("currentUser"))

        } else {
            _groupId    = null
            groupType   = 0
            settings    = null
            role        = null
        }
    }

    /**
     * Valid only when the group id is non-empty and both settings and role exist and pass their
     * own checks.
     */
    override fun assertSelfNonNull(): Boolean {
        return  !_groupId.isNullOrEmpty()  &&
        settings?.assertSelfNonNull() == true &&
        role?.assertSelfNonNull() == true
    }

    /**
     * @return 数据是否发生变化
     */
    fun update(another: ChatGroupPersonalAttrsEntity?): Boolean {
        var result = false
        // Merging happens only when both group id and group type match. For any other group
        // nothing changes and false is returned.
        if(another != null && _groupId == another._groupId
                && groupType == another.groupType) {
                // If this side has settings, they merge in place. Otherwise the other side's
                // settings object is adopted by reference and counts as a change. With neither
                // side holding settings, nothing changes.
                result = result or if(settings != null) {
                    settings!!.update(another.settings)
                } else if(another.settings != null) {
                    settings = another.settings;true
                } else {false}

                result = result or if(role != null) {
                    role!!.update(another.role)
                } else if(another.role != null) {
                    role = another.role;true
                } else {false}
        }
        return result
    }

    fun toJsonObject(): JSONObject {
        val json = JSONObject()
        try {
            json.put("groupId", groupId)
            json.put("groupType", groupType)
                json.put("currentUserSetting",
                    settings?.toJsonObject() ?: JSONObject())
                json.put("currentUser", role?.toJson() ?: JSONObject())
        } catch (e: JSONException) {
        }
        return json
    }

    //region Parcel
    constructor(parcel: Parcel) : this() {
        // Fields are read in the same order that writeToParcel writes them: id, type, settings,
        // role. Changing one order without the other corrupts the read.
        _groupId = parcel.readString()
        groupType = parcel.readInt()
        settings = parcel.readParcelableCompat<ChatGroupPersonalSettingsEntity>(ChatGroupPersonalSettingsEntity::class.java.classLoader, ChatGroupPersonalSettingsEntity::class.java)
        role = parcel.readParcelableCompat<GroupRoleEntity>(GroupRoleEntity::class.java.classLoader, GroupRoleEntity::class.java)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_groupId)
        parcel.writeInt(groupType)
        parcel.writeParcelable(settings, flags)
        parcel.writeParcelable(role, flags)
    }

    companion object CREATOR : Parcelable.Creator<ChatGroupPersonalAttrsEntity> {
        override fun createFromParcel(parcel: Parcel): ChatGroupPersonalAttrsEntity {
            return ChatGroupPersonalAttrsEntity(parcel)
        }

        override fun newArray(size: Int): Array<ChatGroupPersonalAttrsEntity?> {
            return arrayOfNulls(size)
        }
    }
    //endregion

}
