/*
 * Holds one style category (its id, localized name and list of style entries), filled from JSON by
 * initSelf or from a Parcel by CREATOR. writeToParcel and createFromParcel must handle the fields
 * in the same order: id, name, a 1/0 presence flag, and then the count and each entry's fields.
 */
package com.pelnoren.chunk.model.guess.style

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONObject

data class GuessSongStyleClassifyInfo(
    var classifyId: Int = -1,
    var classifyName: MultiLanguageString? = null,
    var styles: List<GuessSongStyleV2Entity>? = null
) : IEntity, Parcelable {

    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (null == jsonObject) return
        classifyId = jsonObject.optInt(KEY_classifyId)
        classifyName = MultiLanguageString(jsonObject.optJSONObject(KEY_classifyName))
        // A missing styles array leaves styles null rather than empty. A null element is still
        // passed to GuessSongStyleV2Entity, which keeps its defaults (styleId -1).
        styles = jsonObject.optJSONArray(KEY_styles)?.let { jsonArray ->
            (0 until jsonArray.length()).map { index ->
                GuessSongStyleV2Entity(jsonArray.optJSONObject(index))
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Rejects both the default -1 and the 0 that optInt gives for a missing key.
        return classifyId > 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(classifyId)
            writeParcelable(classifyName, flags)

            // Entries are written inline rather than with writeParcelable, so CREATOR reads them
            // with GuessSongStyleV2Entity.CREATOR directly. For two styles the stream holds 1, 2,
            // then two entity records.
            styles?.apply {
                writeInt(1)
                writeInt(size)
                forEach {
                    it.writeToParcel(out, flags)
                }
            } ?: apply {
                writeInt(0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GuessSongStyleClassifyInfo> {
            override fun createFromParcel(parcel: Parcel): GuessSongStyleClassifyInfo {
                return GuessSongStyleClassifyInfo(
                    parcel.readInt(),
                    parcel.readParcelable(GuessSongStyleClassifyInfo::class.java.classLoader),
                    parcel.takeIf { it.readInt() != 0 }?.run {
                        (0 until readInt()).map {
                            GuessSongStyleV2Entity.CREATOR.createFromParcel(this)
                        }.toMutableList()
                    }
                )
            }

            override fun newArray(size: Int): Array<GuessSongStyleClassifyInfo?> {
                return arrayOfNulls(size)
            }
        }

        private const val KEY_classifyId = "classifyId"//分类id
        private const val KEY_classifyName = "classifyName"//分类名称
        private const val KEY_styles = "styles"//曲风细分
    }
}
