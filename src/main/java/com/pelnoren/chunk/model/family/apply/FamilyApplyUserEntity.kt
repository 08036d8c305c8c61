/*
 * Holds one family join application (its record id, applicant and apply time) and fills it either
 * from a JSON object through initSelf or from a Parcel. writeToParcel and the Parcel constructor
 * must use the same field order. assertSelfNonNull decides whether the filled record is usable.
 */
package com.pelnoren.chunk.model.family.apply

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

/**
 * 家族成员-审核列表入参
 */
class FamilyApplyUserEntity() : IEntity, Parcelable {

    /**申请记录ID*/
    var applyId = 0L
        private set

    /**用户信息*/
    var userEntity: BaseUserEntity? = null
        private set

    /**申请时间*/
    var createTime = 0L
        private set

    constructor(jsonObject: JSONObject) : this(){
        initSelf(jsonObject)
    }

    /**
     * Reads applyId, userEntity and createTime in the same order writeToParcel writes them.
     * Changing one order without the other would misalign every later read.
     */
    constructor(parcel: Parcel) : this() {
        applyId = parcel.readLong()
        userEntity = parcel.readParcelableCompat(BaseUserEntity::class.java.classLoader,BaseUserEntity::class.java)
        createTime = parcel.readLong()
    }

    public override fun clone(): Any {
        return super.clone()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeLong(applyId)
            writeParcelable(userEntity, flags)
            writeLong(createTime)
        }
    }

    override fun describeContents() = 0

    /**
     * A null JSON resets all three fields to zero or null, and missing keys give 0. The user is
     * built only when the "user" key exists, passing whatever optJSONObject returns for it.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.apply {
            applyId = optLong("applyId",0L)
            userEntity = if (has("user")) {
                BaseUserEntity(optJSONObject("user"))
            }else{
               null
            }
            createTime = optLong("createTime",0L)
        } ?: kotlin.run {
            applyId = 0F.toLong()
            userEntity = null
            createTime = 0F.toLong()
        }
    }

    /**
     * True only when applyId is nonzero, the user exists and passes its own check, and createTime
     * is positive. For example, applyId 5 with a valid user but createTime 0 gives false.
     */
    override fun assertSelfNonNull(): Boolean = !(applyId == 0L || userEntity?.assertSelfNonNull() != true || createTime <= 0)

    companion object CREATOR : Parcelable.Creator<FamilyApplyUserEntity> {
        override fun createFromParcel(parcel: Parcel): FamilyApplyUserEntity {
            return FamilyApplyUserEntity(parcel)
        }

        override fun newArray(size: Int): Array<FamilyApplyUserEntity?> {
            return arrayOfNulls(size)
        }
    }

}
