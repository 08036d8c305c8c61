/*
 * Keeps a couple's two users, left and right, and converts them to and from JSON and Parcel. It
 * also checks whether a user ID belongs to either side. JSON input builds both sides from the
 * "left" and "right" objects, while toJsonObject writes back only the sides that are set. The
 * Parcel constructor starts from an empty instance and then reads both sides in the order
 * writeToParcel wrote them.
 */
package com.pelnoren.chunk.controller.activity.couple.info

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat

import org.json.JSONObject

/**
 * Ta的家主
 */
class CoupleUserEntity : IEntity, Parcelable {
    // 左家主
    var left: BaseUserEntity? = null

    // 右家主
    var right: BaseUserEntity? = null

    public override fun clone(): Any {
        return super.clone()
    }

    constructor(jsonObject: JSONObject?) {
        this.initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // For a non-null object both sides are always assigned, even when a key is missing;
            // optJSONObject then yields null, and that null is what BaseUserEntity receives.
            this.left =
                BaseUserEntity(jsonObject.optJSONObject("left"))
            this.right =
                BaseUserEntity(jsonObject.optJSONObject("right"))
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return this.left != null && this.right != null
    }

    fun toJsonObject(): JSONObject {
        return JSONObject().apply {
            // Any exception is swallowed, so the caller may get an object holding only the sides
            // written before the failure.
            try {
                this@CoupleUserEntity.left?.let {
                    put("left", it.toJsonObject())
                }
                this@CoupleUserEntity.right?.let {
                    put("right", it.toJsonObject())
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Delegating with null makes initSelf do nothing, so left and right come only from the parcel
     * reads below.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        val classLoader = BaseUserEntity::class.java.classLoader
        this.left = parcel.readParcelableCompat(classLoader, BaseUserEntity::class.java)
        this.right = parcel.readParcelableCompat(classLoader, BaseUserEntity::class.java)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(left, flags)
        parcel.writeParcelable(right, flags)
    }

    fun isSelf(userId: Int): Boolean {
        // This parses as (left match ?: false) || (right match ?: false), so an absent side counts
        // as no match; e.g. userId 7 with left null and right.userId 7 gives true.
        return left?.let {
            userId == it.userId
        } ?: false || right?.let {
            userId == it.userId
        } ?: false
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoupleUserEntity> {
        override fun createFromParcel(parcel: Parcel): CoupleUserEntity {
            return CoupleUserEntity(parcel)
        }

        override fun newArray(size: Int): Array<CoupleUserEntity?> {
            return arrayOfNulls(size)
        }
    }
}
