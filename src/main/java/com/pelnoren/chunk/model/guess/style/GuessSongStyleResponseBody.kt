/*
 * Parses the top-level response, a level plus a list of style categories, building each category
 * inline from the JSON instead of through GuessSongStyleClassifyInfo.initSelf. It round-trips
 * through a Parcel as the level, a 1/0 presence flag, a count and then each category's own layout,
 * which CREATOR reads back in the same order.
 */
package com.pelnoren.chunk.model.guess.style

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONObject

data class GuessSongStyleResponseBody(
    var level: Int = 0,
    var classifyInfoList: List<GuessSongStyleClassifyInfo>? = null
) : IEntity, Parcelable {
    /**
     * Starts from the defaults and then overwrites them from the JSON, so a null object leaves
     * level 0 and a null list.
     */
    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (null == jsonObject) return
        level = jsonObject.optInt(KEY_level)
        // A fresh list is built on every call and assigned at the end. Any non-null JSON therefore
        // leaves classifyInfoList non-null, and empty if "list" is absent.
        val list = mutableListOf<GuessSongStyleClassifyInfo>()
        jsonObject.optJSONArray(KEY_list)?.let { jsonArray ->
            for (index in 0 until jsonArray.length()) {
                // Null array entries are skipped, and a missing styles array becomes an empty list
                // rather than the null that GuessSongStyleClassifyInfo.initSelf gives. These key
                // strings must stay equal to that class's private constants.
                jsonArray.optJSONObject(index)?.let { info ->
                    list.add(GuessSongStyleClassifyInfo(info.optInt("classifyId", 0)
                        , MultiLanguageString(info.optJSONObject("classifyName"))
                        , info.optJSONArray("styles")?.let { pStyleArray ->
                        (0 until pStyleArray.length()).map { pStyle ->
                            GuessSongStyleV2Entity(pStyleArray.optJSONObject(pStyle))
                        }.toMutableList()
                    } ?: mutableListOf()
                    ))
                }
            }
        }
        classifyInfoList = list
    }

    override fun assertSelfNonNull(): Boolean {
        // A response without a level key gets 0 from optInt and fails this check.
        return level > 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(level)

            classifyInfoList?.apply {
                writeInt(1)
                writeInt(size)
                forEach { info ->
                    info.writeToParcel(out, flags)
                }
            } ?: apply {
                writeInt(0)
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<GuessSongStyleResponseBody> {
            override fun createFromParcel(parcel: Parcel): GuessSongStyleResponseBody {
                return GuessSongStyleResponseBody(
                    parcel.readInt(),
                    parcel.takeIf { it.readInt() != 0 }?.run {
                        (0 until readInt()).map {
                            GuessSongStyleClassifyInfo.CREATOR.createFromParcel(this)
                        }.toMutableList()
                    }
                )
            }

            override fun newArray(size: Int): Array<GuessSongStyleResponseBody?> {
                return arrayOfNulls(size)
            }
        }

        private const val KEY_level: String = "level"
        private const val KEY_list: String = "list"

    }
}
