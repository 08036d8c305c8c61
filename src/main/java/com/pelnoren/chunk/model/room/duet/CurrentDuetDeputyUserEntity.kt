/*
 * Models the deputy user currently taking part in a duet, adding source, join time, accompaniment,
 * pendant decoration, dress info, singer extra info and a section switch percent to the deputy
 * entity. initSelf fills these values from JSON, assertSelfNonNull validates them,
 * appendSelfKeyValue writes them back to JSON, and the Parcel constructor and writeToParcel carry
 * them between components. Each step first delegates to the parent, so inherited fields are
 * handled first. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, after the parent's fields.
 */
package com.pelnoren.chunk.model.room.duet

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.DecorationEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.SingerExtraInfoEntity
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo
import com.pelnoren.chunk.readParcelableCompat

import org.json.JSONObject

class CurrentDuetDeputyUserEntity : DuetDeputyUserEntity, IEntity, Parcelable {
    companion object CREATOR : Parcelable.Creator<CurrentDuetDeputyUserEntity> {
        /**
         * Possible values of source; isInvite compares only against SOURCE_INVITE, so preInvite
         * does not count as an invite.
         */
        const val SOURCE_FREE = "free"
        const val SOURCE_APPLY = "apply"
        const val SOURCE_INVITE = "invite"
        const val SOURCE_PRE_INVITE = "preInvite"

        override fun createFromParcel(parcel: Parcel): CurrentDuetDeputyUserEntity {
            return CurrentDuetDeputyUserEntity(parcel)
        }

        override fun newArray(size: Int): Array<CurrentDuetDeputyUserEntity?> {
            return arrayOfNulls(size)
        }
    }

    var extra: SingerExtraInfoEntity? = null

    var source: String? = null
        private set
    var joinTime: Long = 0
    var accompany: DuetAccompanyEntity? = null
        private set
    var decoration: DecorationEntity? = null
        private set
    var dressInfo: AnchorOrDuetDeputyDressInfo? = null
    /**
     * Raw flag kept nullable so an absent value stays distinct. getShowDressInfo treats only 1 as
     * true, so null, 0 and 2 all give false.
     */
    private var _showDressInfo: Int? = null
    var sectionSwitchPercent: Int = 0
        private set

    constructor(taskId: String?, json: JSONObject?) : super(taskId, json)

    /**
     * accompany is assigned after the parent constructor returns, so it replaces any accompany set
     * while the parent was built from json.
     */
    constructor(taskId: String?, duetAccompanyEntity: DuetAccompanyEntity, json: JSONObject?) : super(taskId, json) {
        accompany = duetAccompanyEntity
    }

    fun isInvite(): Boolean {
        return SOURCE_INVITE == source
    }

    fun getShowDressInfo(): Boolean {
        return _showDressInfo == 1
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super<IEntity>.clone()
    }


    override fun initSelf(jsonObject: JSONObject?) {
        super.initSelf(jsonObject)
        if (null != jsonObject) {
            source = jsonObject.optString("source", "")
            // A missing joinTime becomes -1, which then fails the joinTime > 0 check in
            // assertSelfNonNull.
            joinTime = jsonObject.optLong("joinTime", -1)
            accompany = DuetAccompanyEntity(jsonObject.optJSONObject("accompany"))
            // Each sub-entity is built even when its object is missing, then set to null unless it
            // validates, so readers see accompany, decoration and dressInfo either complete or
            // null.
            accompany = if (accompany?.assertSelfNonNull()!!) accompany else null
            decoration = DecorationEntity(jsonObject.optJSONObject("pendant"))
            decoration = if (decoration?.assertSelfNonNull()!!) decoration else null
            dressInfo = AnchorOrDuetDeputyDressInfo(jsonObject.optJSONObject("dressInfo"))
            dressInfo = if (dressInfo?.assertSelfNonNull()!!) dressInfo else null
            // Extra info is built from the same top-level JSON plus the inherited userId and
            // level, and it is read after super.initSelf has run.
            var singerExtraInfoEntity: SingerExtraInfoEntity? = SingerExtraInfoEntity(jsonObject, userId, level)
            extra = if (singerExtraInfoEntity?.assertSelfNonNull()!!) singerExtraInfoEntity else null
            _showDressInfo = parseInt(jsonObject.opt("showDressInfo"))

            // Defaults to -1 when the key is absent, whereas a null json resets it to 0.
            sectionSwitchPercent = jsonObject.optInt("sectionSwitchPercent", -1)
        } else {
            source = null
            joinTime = -1
            accompany = null
            decoration = null
            dressInfo = null
            _showDressInfo = null
            sectionSwitchPercent = 0
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // On top of the parent's checks, requires a non-empty source, a valid accompany and a
        // positive joinTime; decoration, dress info and extra are optional.
        return super.assertSelfNonNull() && null != source && source!!.isNotEmpty()
                && null != accompany && accompany!!.assertSelfNonNull()
                && joinTime > 0
    }

    override fun appendSelfKeyValue(builder: JSONObject) {
        super.appendSelfKeyValue(builder)
        // Sub-objects are written only when present, and the decoration goes under the key
        // pendant, matching what initSelf reads.
        builder.put("source", source)
        builder.put("joinTime", joinTime)
        val aJson = accompany?.toJsonObject()
        if (null != aJson) {
            builder.put("accompany", aJson)
        }
        val dJson = decoration?.toJsonObject()
        if (null != dJson) {
            builder.put("pendant", dJson)
        }
        val dInfo = dressInfo?.toJsonObject()
        if (null != dInfo) {
            builder.put("dressInfo", dInfo)
        }
        // A null flag is written as 0, so after a round trip getShowDressInfo returns false.
        builder.put("showDressInfo", _showDressInfo ?: 0)
        builder.put("sectionSwitchPercent", sectionSwitchPercent)
    }

    constructor(parcel: Parcel) : super(parcel) {
        source = parcel.readString()
        joinTime = parcel.readLong()
        accompany = parcel.readParcelableCompat(DuetAccompanyEntity::class.java.classLoader, DuetAccompanyEntity::class.java)
        decoration = parcel.readParcelableCompat(DecorationEntity::class.java.classLoader, DecorationEntity::class.java)
        // readValue and writeValue keep a null flag null across the parcel, which a plain readInt
        // could not.
        _showDressInfo = parcel.readValue(Int::class.java.classLoader) as? Int
        sectionSwitchPercent = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(source)
        parcel.writeLong(joinTime)
        parcel.writeParcelable(accompany, flags)
        parcel.writeParcelable(decoration, flags)
        parcel.writeValue(_showDressInfo)
        parcel.writeInt(sectionSwitchPercent)
    }

    override fun describeContents(): Int {
        return 0
    }


}
