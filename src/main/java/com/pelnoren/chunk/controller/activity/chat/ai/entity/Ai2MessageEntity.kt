/*
 * Holds per-message AI chat state: change count, like and dislike flags, a change flag, a
 * local-message flag and a loading flag. It moves that state between three forms: a JSONObject
 * through initSelf and json, a Parcel through the Parcel constructor and writeToParcel, and back
 * to defaults through clear. The JSON path and the Parcel path each carry all six fields, so a
 * value written by one side comes back unchanged through its counterpart.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.entity

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONException
import org.json.JSONObject

class Ai2MessageEntity() : IEntity, Parcelable {
    var remainChangeCount = 0
    var like = 0
    var dislike = 0
    var change = 0
    var localMessage = 0

    var loading = false
    override fun assertSelfNonNull() = true

    /**
     * Reads must follow the order writeToParcel writes: four ints, the loading byte, then
     * localMessage. Swapping any two reads shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        remainChangeCount = parcel.readInt()
        like = parcel.readInt()
        dislike = parcel.readInt()
        change = parcel.readInt()
        loading = parcel.readByte() != 0.toByte()
        localMessage = parcel.readInt()
    }

    /**
     * A null object leaves every field as it was. Absent keys read as 0 through optInt, so a
     * missing loading key gives false.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.apply {
            remainChangeCount = optInt("changeTimes")
            like = optInt("like")
            dislike = optInt("dislike")
            // The key isChange maps to change and changeTimes maps to remainChangeCount, the same
            // pairs json() writes.
            change = optInt("isChange")
            localMessage = optInt("localMessage")
            loading = optInt("loading") == 1
        }
    }

    /**
     * localMessage is not reset here, so a message marked by updateLocalMessage keeps that mark
     * after clear.
     */
    fun clear() {
        remainChangeCount = 0
        like = 0
        dislike = 0
        change = 0
        loading = false
    }

    @Throws(JSONException::class)
    fun json() = JSONObject().apply {
        put("changeTimes", remainChangeCount)
        put("like", like)
        put("dislike", dislike)
        put("isChange", change)
        put("localMessage", localMessage)
        put("loading", if (loading) 1 else 0)
    }

    /**
     * For example, like 1 with dislike 0 gives true, while like 1 with dislike 1 gives false.
     */
    fun hasLike() = like == 1 && dislike == 0

    fun hasLikeOrDislike() = like == 0 && dislike == 0

    fun hasDislike() = dislike == 1

    fun hasChange() = change == 1

    fun remainChangeCount() = remainChangeCount

    fun updateLocalMessage() {
        localMessage = 1
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(remainChangeCount)
        parcel.writeInt(like)
        parcel.writeInt(dislike)
        parcel.writeInt(change)
        parcel.writeByte(if (loading) 1 else 0)
        parcel.writeInt(localMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Ai2MessageEntity> {
        override fun createFromParcel(parcel: Parcel): Ai2MessageEntity {
            return Ai2MessageEntity(parcel)
        }

        override fun newArray(size: Int): Array<Ai2MessageEntity?> {
            return arrayOfNulls(size)
        }
    }


}
