/*
 * Extends the base user with a seat number, a role, a runaway flag and medal info for a
 * draw-and-guess game. JSON fills the base fields, seat, role and medal but not runAway. The
 * explicit constructor sets runAway but no medal, and a Parcel restores everything. Parceling
 * writes the base fields first, then the four own fields in the order the Parcel constructor reads
 * them.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

import org.json.JSONObject

class GuessDrawUserEntity : BaseUserEntity, Parcelable {

    var seatNo: Int = 0
    /**
     * 角色：partner/painter
     */
    var role: String? = null
    /**
     * 是否逃走
     */
    var runAway:Boolean = false

    var medalInfo: SimpleMedalWallEntity? = null

    override fun initSelf(jSONObject: JSONObject?) {
        super.initSelf(jSONObject)
        if(null != jSONObject){
            seatNo = jSONObject.optInt("seatNo")
            // optString returns an empty string for a missing role, which makes isPartner and
            // isPainter both false.
            role = jSONObject.optString("role")
            // The medal object is created even when the key is absent, receiving the null from
            // optJSONObject.
            medalInfo = SimpleMedalWallEntity(jSONObject.optJSONObject("medal"))
        }
    }

    constructor(userId:Int,portrait:String?,nickname:String,role:String,seatNo:Int,runAway:Boolean){
        super.userId = userId
        super.portrait = portrait
        super.nickname = nickname
        super.vipExpires = 0
        this.role = role
        this.seatNo = seatNo
        this.runAway = runAway
    }

    /**
     * 角色为 partner
     */
    fun isPartner() = role?.let { it == "partner" } ?: false

    /**
     * 角色为 painter
     */
    fun isPainter() = role?.let { it == "painter" } ?: false

    override fun clone(): Any {
        return super.clone()
    }

    constructor(jSONObject: JSONObject) {
        initSelf(jSONObject)
    }

    /**
     * Must read in the same order as writeToParcel; the superclass constructor consumes the base
     * fields first.
     */
    constructor(parcel: Parcel) : super(parcel) {
        seatNo = parcel.readInt()
        role = parcel.readString()
        runAway = parcel.readByte().toInt() != 0
        medalInfo = parcel.readParcelable<SimpleMedalWallEntity>(SimpleMedalWallEntity::class.java.classLoader)
    }

    /**
     * runAway takes no part in equality, so two otherwise equal users stay equal when only one has
     * run away.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GuessDrawUserEntity

        if (userId != other.userId) return false
        if (seatNo != other.seatNo) return false
        if(!TextUtils.equals(portrait,other.portrait)) return false
        if(!TextUtils.equals(nickname,other.nickname)) return false
        // medalInfo is compared on both sides, so a user without a medal differs from one with a medal.
        if(medalInfo != other.medalInfo) return false
        if (!TextUtils.equals(role, other.role)) return false

        return true
    }

    /**
     * Uses the fields that equals compares, except medalInfo, whose class keeps the identity hashCode.
     */
    override fun hashCode(): Int {
        // The 31 multiplier combines the fields in order, and a null string adds 0.
        var result = userId
        result = 31 * result + seatNo
        result = 31 * result + (portrait?.hashCode() ?: 0)
        result = 31 * result + (nickname?.hashCode() ?: 0)
        result = 31 * result + (role?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(seatNo)
        parcel.writeString(role)
        // The boolean is stored as one byte, 1 or 0, and on reading any non-zero byte counts as
        // true.
        parcel.writeByte(if (runAway) 1 else 0)
        parcel.writeParcelable(medalInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GuessDrawUserEntity> {
        override fun createFromParcel(parcel: Parcel): GuessDrawUserEntity {
            return GuessDrawUserEntity(parcel)
        }

        override fun newArray(size: Int): Array<GuessDrawUserEntity?> {
            return arrayOfNulls(size)
        }
    }
}
