/*
 * Holds the text and link of a novice task button, filled either from a JSON object through
 * initSelf or from a Parcel through CREATOR; writeToParcel writes text then link, and CREATOR
 * reads them back in that same order.
 */
package com.pelnoren.chunk.model.novicetask

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONObject

data class NoviceTaskButtonEntity(
    var text: MultiLanguageString? = null,
    var link: String? = null
): IEntity, Parcelable{

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NoviceTaskButtonEntity> = object : Parcelable.Creator<NoviceTaskButtonEntity> {
            override fun createFromParcel(source: Parcel): NoviceTaskButtonEntity {
                // Reads must follow writeToParcel's order: the parcelable text first, then the
                // link string.
                return NoviceTaskButtonEntity(
                    source.readParcelable(NoviceTaskButtonEntity::class.java.classLoader),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<NoviceTaskButtonEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
    
    constructor(jsonObject: JSONObject?): this(){
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            // text is built from the nested "text" object even when that key is absent, so
            // optJSONObject may hand null to MultiLanguageString.
            this@NoviceTaskButtonEntity.text = MultiLanguageString(jsonObject.optJSONObject("text"))
            this@NoviceTaskButtonEntity.link = jsonObject.optString("link")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(text, flags)
        dest.writeString(link)
    }

}
