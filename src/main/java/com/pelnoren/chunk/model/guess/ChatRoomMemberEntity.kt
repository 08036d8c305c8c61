/*
 * Holds one chat-room member built from a server JSON object or restored from a Parcel, with the
 * user, seat number and role flags such as owner, manager and compere. The JSON constructor fills
 * fields through initSelf and then sets isSeatNo. The Parcel constructor first runs the JSON path
 * with null, which keeps the defaults, and then overwrites every field. writeToParcel and the
 * Parcel constructor must keep the same field order. isOwner, number, isManager and
 * isExclusiveSeats are never read from JSON, so they come only from the Parcel or from callers.
 */
package com.pelnoren.chunk.model.guess

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

open class ChatRoomMemberEntity : IEntity, Parcelable {

    /**
     * The JvmName renames the generated getter so that the explicit getUser() below can keep the
     * plain JVM name without a signature clash.
     */
    @get:JvmName("getUserProperty")
    var user: BaseUserEntity? = null
    fun getUser(): BaseUserEntity? = user
    /**
     * Holds -1 until a JSON object is parsed, and optInt then gives 0 when "seatNo" is absent.
     */
    @get:JvmName("getSeatNoProperty")
    var seatNo: Int = -1
    fun getSeatNo(): Int = seatNo
    var relationship: Int = 0
    var lastJoinTime: Long = 0L
    var isSeatNo: Boolean = false
    var isOwner: Boolean = false
    var number: Int = 0
    var isManager: Boolean = false
    var isCompere: Boolean = false
    var isSongquizBeginner: Boolean = false
    var singerDuelTitle: Int = 0
    var isExclusiveSeats: Boolean = false

    /**
     * Only a singerDuelTitle of exactly 1 counts, so 0 or 2 both give false.
     */
    fun isSingerDuelBeginner(): Boolean {
        return singerDuelTitle == 1
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * JvmOverloads also emits a one-argument constructor for Java callers, with isSeatNo false.
     */
    @JvmOverloads
    constructor(jsonObject: JSONObject?, isSeatNo: Boolean = false) {
        initSelf(jsonObject)
        this.isSeatNo = isSeatNo
    }

    /**
     * A null object leaves every field unchanged, while a non-null one always replaces user, even
     * when "user" is missing.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            user = BaseUserEntity(optJSONObject("user"))
            seatNo = optInt("seatNo")
            relationship = optInt("relationship")
            lastJoinTime = optLong("lastJoinTime", 0L)
            // A value of 1 gives true, and any other number or a missing key gives false.
            isCompere = optInt("isCompere") == 1
            isSongquizBeginner = optInt("songquizTitle", 0) == 1
            singerDuelTitle = optInt("singerduelTitle", 0)
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // This is always true after initSelf has seen a non-null object.
        return null != user
    }

    /**
     * Booleans are written as one byte each, 1 or 0, and isManager comes after singerDuelTitle
     * rather than in declaration order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(this.user, flags)
        parcel.writeInt(this.seatNo)
        parcel.writeInt(this.relationship)
        parcel.writeLong(this.lastJoinTime)
        parcel.writeByte(if (this.isSeatNo) 1.toByte() else 0.toByte())
        parcel.writeByte(if (this.isOwner) 1.toByte() else 0.toByte())
        parcel.writeInt(this.number)
        parcel.writeByte(if (this.isCompere) 1.toByte() else 0.toByte())
        parcel.writeByte(if (this.isSongquizBeginner) 1.toByte() else 0.toByte())
        parcel.writeInt(this.singerDuelTitle)
        parcel.writeByte(if (this.isManager) 1.toByte() else 0.toByte())
        parcel.writeByte(if (this.isExclusiveSeats) 1.toByte() else 0.toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatRoomMemberEntity> {
        override fun createFromParcel(parcel: Parcel): ChatRoomMemberEntity {
            return ChatRoomMemberEntity(parcel)
        }

        override fun newArray(size: Int): Array<ChatRoomMemberEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The call to this(null) only sets defaults, and the reads below must follow writeToParcel
     * exactly, because a shifted read would put bytes into the wrong fields.
     */
    constructor(parcel: Parcel) : this(null) {
        this.user = parcel.readParcelableCompat(BaseUserEntity::class.java.classLoader, BaseUserEntity::class.java)
        this.seatNo = parcel.readInt()
        this.relationship = parcel.readInt()
        this.lastJoinTime = parcel.readLong()
        this.isSeatNo = parcel.readByte().toInt() != 0
        this.isOwner = parcel.readByte().toInt() != 0
        this.number = parcel.readInt()
        this.isCompere = parcel.readByte().toInt() != 0
        this.isSongquizBeginner = parcel.readByte().toInt() != 0
        this.singerDuelTitle = parcel.readInt()
        this.isManager = parcel.readByte().toInt() != 0
        this.isExclusiveSeats = parcel.readByte().toInt() != 0
    }
}
