/*
 * Holds the app icon skin settings parsed from JSON: a version, the top and bottom home skins, and
 * two lists of icon strings. initSelf builds the nested entities from sub-objects and copies the
 * string arrays. writeToParcel and the Parcel constructor carry the same five fields in one fixed
 * order. The Parcel constructor first runs the JSON constructor with null, which leaves every
 * field at its default before the reads.
 */
package com.pelnoren.chunk.model.init

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

class AppIconSkinEntity : IEntity, Parcelable {

    var version: Long = 0

    // 首页
    var index: AppIconSkinHomeTopEntity? = null
    var main: AppIconSkinHomeBottomEntity? = null
    // myIcons 使用过的背景 commIcons 所有皮肤
    var myIcons: List<String>? = null
    var commIcons: List<String>? = null

    constructor(json: JSONObject?) {
        this.initSelf(json)
    }

    constructor(parcel: Parcel) : this(null as JSONObject?) {
        version = parcel.readLong()
        index = parcel.readParcelableCompat(AppIconSkinHomeTopEntity::class.java.classLoader, AppIconSkinHomeTopEntity::class.java)
        main = parcel.readParcelableCompat(AppIconSkinHomeBottomEntity::class.java.classLoader, AppIconSkinHomeBottomEntity::class.java)
        myIcons = parcel.createStringArrayList()
        commIcons = parcel.createStringArrayList()
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * With non-null JSON, index and main are always created, even when their sub-objects are
     * missing; in that case they hold only null fields.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            version = it.optLong("version")
            index = AppIconSkinHomeTopEntity(it.optJSONObject("index"))
            main = AppIconSkinHomeBottomEntity(it.optJSONObject("main"))

            // The lists are reset to empty ArrayLists only when "me" is present. A missing "me"
            // leaves them unchanged, while a missing inner array leaves an empty list.
            val me = it.optJSONObject("me")
            me?.let {
                val myList = me.optJSONArray("myIcons")
                val commList = me.optJSONArray("commIcons")

                myIcons = ArrayList()
                commIcons = ArrayList()

                myList?.let {
                    if (it.length() > 0) {
                        var i = 0
                        val len = it.length()
                        while (i < len) {
                            // The cast holds because myIcons was assigned an ArrayList just above.
                            val string = it.optString(i)
                            (myIcons as ArrayList<String>).add(string)
                            ++i

                        }
                    }
                }

                commList?.let {
                    if (it.length() > 0) {
                        var i = 0
                        val count = it.length()
                        while (i < count) {
                            val string = it.optString(i)
                            (commIcons as ArrayList<String>).add(string)
                            ++i
                        }
                    }
                }
            }
        }
    }

    /**
     * optLong gives 0 for a missing version, so data without a version fails this check.
     */
    override fun assertSelfNonNull(): Boolean {
        return version > 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(version)
        parcel.writeParcelable(index, flags)
        parcel.writeParcelable(main, flags)
        // A null list is written so that createStringArrayList reads it back as null, not as an
        // empty list.
        parcel.writeStringList(myIcons)
        parcel.writeStringList(commIcons)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppIconSkinEntity> {
        override fun createFromParcel(parcel: Parcel): AppIconSkinEntity {
            return AppIconSkinEntity(parcel)
        }

        override fun newArray(size: Int): Array<AppIconSkinEntity?> {
            return arrayOfNulls(size)
        }
    }
}
