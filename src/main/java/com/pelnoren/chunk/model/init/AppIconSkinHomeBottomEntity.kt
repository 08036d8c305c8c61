/*
 * Holds the bottom home skin: a background image string and six tab icons, each with a normal and
 * a tapped image. initSelf reads the background. Only when an "icons" object exists does it build
 * all six icon entities from that object's sub-objects. writeToParcel and the Parcel constructor
 * move the seven fields in one matching order.
 */
package com.pelnoren.chunk.model.init

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

class AppIconSkinHomeBottomEntity : IEntity, Parcelable {

    var background: String? = null
    var party: AppIconSkinHomeBottomIconEntity? = null
    var feed: AppIconSkinHomeBottomIconEntity? = null
    var sing: AppIconSkinHomeBottomIconEntity? = null
    var chat: AppIconSkinHomeBottomIconEntity? = null
    var me: AppIconSkinHomeBottomIconEntity? = null
    var family: AppIconSkinHomeBottomIconEntity? = null


    constructor(json: JSONObject?) {
        this.initSelf(json)
    }

    /**
     * All six icons share one type, so reading them in a different order than writeToParcel writes
     * them would silently swap icons rather than fail.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        background = parcel.readString()
        party = parcel.readParcelableCompat(AppIconSkinHomeBottomIconEntity::class.java.classLoader, AppIconSkinHomeBottomIconEntity::class.java)
        feed = parcel.readParcelableCompat(AppIconSkinHomeBottomIconEntity::class.java.classLoader, AppIconSkinHomeBottomIconEntity::class.java)
        sing = parcel.readParcelableCompat(AppIconSkinHomeBottomIconEntity::class.java.classLoader, AppIconSkinHomeBottomIconEntity::class.java)
        chat = parcel.readParcelableCompat(AppIconSkinHomeBottomIconEntity::class.java.classLoader, AppIconSkinHomeBottomIconEntity::class.java)
        me = parcel.readParcelableCompat(AppIconSkinHomeBottomIconEntity::class.java.classLoader, AppIconSkinHomeBottomIconEntity::class.java)
        family = parcel.readParcelableCompat(AppIconSkinHomeBottomIconEntity::class.java.classLoader, AppIconSkinHomeBottomIconEntity::class.java)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {

            // optString never returns null, so any non-null JSON makes assertSelfNonNull true.
            // Only a null object leaves background null.
            background = it.optString("background")

            val iconObj = it.optJSONObject("icons")
            // Without an "icons" object every icon stays null. With it, each icon is created even
            // if its own key is missing, and that icon holds null fields.
            iconObj?.let {
                party = AppIconSkinHomeBottomIconEntity(it.optJSONObject("party"))
                feed = AppIconSkinHomeBottomIconEntity(it.optJSONObject("feed"))
                sing = AppIconSkinHomeBottomIconEntity(it.optJSONObject("sing"))
                chat = AppIconSkinHomeBottomIconEntity(it.optJSONObject("chat"))
                me = AppIconSkinHomeBottomIconEntity(it.optJSONObject("me"))
                family = AppIconSkinHomeBottomIconEntity(it.optJSONObject("family"))
            }

        }
    }

    override fun assertSelfNonNull(): Boolean {
        return background != null
    }

    /**
     * writeParcelable accepts a null icon, so the icons left null when "icons" was absent can
     * still be written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(background)
        parcel.writeParcelable(party, flags)
        parcel.writeParcelable(feed, flags)
        parcel.writeParcelable(sing, flags)
        parcel.writeParcelable(chat, flags)
        parcel.writeParcelable(me, flags)
        parcel.writeParcelable(family, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppIconSkinHomeBottomEntity> {
        override fun createFromParcel(parcel: Parcel): AppIconSkinHomeBottomEntity {
            return AppIconSkinHomeBottomEntity(parcel)
        }

        override fun newArray(size: Int): Array<AppIconSkinHomeBottomEntity?> {
            return arrayOfNulls(size)
        }
    }
}
