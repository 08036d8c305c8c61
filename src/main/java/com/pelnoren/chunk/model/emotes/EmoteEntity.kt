/*
 * An emote entity filled either from JSON through initSelf or from a Parcel. writeToParcel and
 * CREATOR must keep the same field order (emoteId, name, type, cover), or fields will be read into
 * the wrong properties.
 */
package com.pelnoren.chunk.model.emotes

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONObject

data class EmoteEntity(var emoteId: String? = null,var name: MultiLanguageString? = null,var type: String? = null,var cover: String? = null)
    : IEntity,Parcelable {
    constructor(jsonObject: JSONObject?) : this(){
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?:return
        // optString returns an empty string rather than null for a missing key, so after initSelf
        // the three string fields are never null.
        emoteId = jsonObject.optString("emoteId")
        // A new MultiLanguageString is always assigned, even when "name" is absent.
        name = MultiLanguageString(jsonObject.optJSONObject("name"))
        type = jsonObject.optString("type")
        cover = jsonObject.optString("cover")
    }

    override fun assertSelfNonNull(): Boolean {
        // This holds after initSelf with non-null JSON. It can be false only for instances built
        // from defaults or from a Parcel whose reads returned null.
        return emoteId != null && name != null && type != null && cover != null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(emoteId)
        dest.writeParcelable(name, flags)
        dest.writeString(type)
        dest.writeString(cover)
    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<EmoteEntity> = object : Parcelable.Creator<EmoteEntity> {
            override fun createFromParcel(source: Parcel): EmoteEntity {
                // Reads follow writeToParcel's order; name is read with this class's class loader.
                return EmoteEntity(source.readString(), source.readParcelable(
                    EmoteEntity::class.java.classLoader), source.readString(), source.readString())
            }

            override fun newArray(size: Int): Array<EmoteEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
