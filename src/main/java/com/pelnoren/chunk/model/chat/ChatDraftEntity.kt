/*
 * Holds a chat draft's text and its update time, and carries them through JSON strings and Android
 * Parcels. The parcel constructor reads fields in the order writeToParcel writes them, and the
 * CREATOR companion lets the framework rebuild instances. An update time of -1 marks no draft.
 */
package com.pelnoren.chunk.model.chat

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONException
import org.json.JSONObject

class ChatDraftEntity() : IEntity, Parcelable {

    var draftText: String? = null
        private set
    var updateTime: Long = -1
        private set


    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the string first, then the long, matching writeToParcel; changing one side alone
     * corrupts both values.
     */
    constructor(parcel: Parcel) : this() {
        draftText = parcel.readString()
        updateTime = parcel.readLong()
    }

    /**
     * A null text always resets the time, so the supplied time is ignored: (null, 1700) yields
     * updateTime -1.
     */
    constructor(draftText: String?, updateTime: Long) : this() {
        if (draftText != null) {
            this.draftText = draftText
            this.updateTime = updateTime
        } else {
            this.draftText = null
            this.updateTime = -1
        }
    }

    /**
     * Null text keeps the defaults (null, -1); malformed text throws JSONException from the
     * JSONObject constructor.
     */
    @Throws(JSONException::class)
    constructor(text: String?) : this() {
        if (text != null) {
            initSelf(JSONObject(text))
        }
    }

    constructor(js: JSONObject?) : this() {
        initSelf(js)
    }

    /**
     * With JSON present, a missing "updateTime" gives 0 rather than -1, so the two empty states
     * differ.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            draftText = jsonObject.optString("draftText", null)
            updateTime = jsonObject.optLong("updateTime", 0L)
        } else {
            draftText = null
            updateTime = -1L
        }
    }

    /**
     * Only the text decides; a draft with text but time -1 still counts as present.
     */
    override fun assertSelfNonNull(): Boolean {
        return this.draftText != null
    }

    /**
     * Returns the JSON text that the String constructor parses back; a null draftText removes that
     * key, so it round-trips as null.
     */
    fun toJsonObject(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("draftText", draftText)
            jsonObject.put("updateTime", updateTime)
        } catch (e: JSONException) {
        }
        return jsonObject.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(draftText)
        parcel.writeLong(updateTime)
    }

    companion object CREATOR : Parcelable.Creator<ChatDraftEntity> {
        override fun createFromParcel(parcel: Parcel): ChatDraftEntity {
            return ChatDraftEntity(parcel)
        }

        override fun newArray(size: Int): Array<ChatDraftEntity?> {
            return arrayOfNulls(size)
        }
    }
}
