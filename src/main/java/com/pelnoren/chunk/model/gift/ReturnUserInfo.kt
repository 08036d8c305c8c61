/*
 * Describes a returning-user offer: a timeout, four entry modules (panel, home, room, chatRoom), a
 * show count and an optional guide list, built from JSON or a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order, or fields will be read into the wrong slots.
 * assertSelfNonNull accepts the offer only when the timeout is positive and at least one module
 * has both an icon and a link.
 */
package com.pelnoren.chunk.model.gift

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

class ReturnUserInfo() : Parcelable, IEntity {
    var timeout: Long = 0
        private set
    var panel: Module? = null
        private set
    var home: Module? = null
        private set
    var room: Module? = null
        private set
    var chatRoom: Module? = null
        private set
    var showRegressionTimes: Int = 0
        private set
    /**
     * Stays null when "introductory" is missing or empty.
     */
    private var guideList: ArrayList<Module>? = null

    val functionGuideList: ArrayList<Module>? // 功能介绍列表，多个功能引导
        get() = guideList

    /**
     * Reads fields in exactly the order writeToParcel writes them. Module's companion serves as
     * the creator for the list.
     */
    constructor(parcel: Parcel) : this() {
        timeout = parcel.readLong()
        panel = parcel.readParcelableCompat(Module::class.java.classLoader, Module::class.java)
        home = parcel.readParcelableCompat(Module::class.java.classLoader, Module::class.java)
        room = parcel.readParcelableCompat(Module::class.java.classLoader, Module::class.java)
        chatRoom = parcel.readParcelableCompat(Module::class.java.classLoader, Module::class.java)
        showRegressionTimes = parcel.readInt()
        guideList = parcel.createTypedArrayList(Module)
    }

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * A null object keeps every default. Otherwise a missing module key still yields a Module
     * built from null, with null icon and link, so the four module fields are never null after a
     * JSON parse.
     */
    override fun initSelf(jsonObject: JSONObject?) {
            jsonObject?.run {
                timeout = optLong("timeout", 0)
                panel = Module(jsonObject.optJSONObject("panel"))
                home = Module(jsonObject.optJSONObject("home"))
                room = Module(jsonObject.optJSONObject("room"))
                chatRoom = Module(jsonObject.optJSONObject("chatRoom"))
                showRegressionTimes = jsonObject.optInt("showRegressionTimes", 0)
                val listJson = jsonObject.optJSONArray("introductory")
                listJson?.run {
                    // An empty array leaves guideList null rather than an empty list.
                    if (length() > 0) {
                        guideList = ArrayList()
                        val length = listJson.length()
                        for (i in 0 until length) {
                            // Elements that are not objects become Modules with null icon and
                            // link, and are still added.
                            val entity = Module(listJson.optJSONObject(i))
                            guideList?.add(entity)
                        }
                    }
                }
            }
    }

    override fun assertSelfNonNull(): Boolean {
        // Example: timeout 0 gives false whatever the modules hold. Timeout 100 with panel lacking
        // a link but home complete gives true.
        if (timeout > 0) {
            if (panel?.assertSelfNonNull() == true) return true
            if (home?.assertSelfNonNull() == true) return true
            if (room?.assertSelfNonNull() == true) return true
            if (chatRoom?.assertSelfNonNull() == true) return true
        }
        return false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(timeout)
        parcel.writeParcelable(panel, flags)
        parcel.writeParcelable(home, flags)
        parcel.writeParcelable(room, flags)
        parcel.writeParcelable(chatRoom, flags)
        parcel.writeInt(showRegressionTimes)
        // A null list is written as length -1, and createTypedArrayList reads that back as null.
        parcel.writeTypedList(guideList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * An icon and link pair, valid only when both are non-empty.
     */
    class Module : Parcelable, IEntity {
        var icon: String? = null
            private set
        var link: String? = null
            private set

        constructor() {}

        constructor(jsonObject: JSONObject?) {
            initSelf(jsonObject)
        }

        internal constructor(parcel: Parcel) {
            icon = parcel.readString()
            link = parcel.readString()
        }

        override fun clone(): Any {
            return super.clone()
        }

        override fun initSelf(jsonObject: JSONObject?) {
                    jsonObject?.run {
                        // optString gives an empty string for a missing key, so JSON-built modules
                        // hold "" rather than null. assertSelfNonNull rejects both alike.
                        icon = optString("icon")
                        link = optString("link")
                    }
        }

        override fun assertSelfNonNull(): Boolean {
            return !icon.isNullOrEmpty() && !link.isNullOrEmpty()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(icon)
            parcel.writeString(link)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion must be named CREATOR for Parcelable. createTypedArrayList(Module) in the
         * outer constructor relies on it.
         */
        companion object CREATOR: Parcelable.Creator<Module> {
            override fun createFromParcel(parcel: Parcel): Module {
                return Module(parcel)
            }

            override fun newArray(size: Int): Array<Module?> {
                return arrayOfNulls(size)
            }
        }

    }

    companion object CREATOR: Parcelable.Creator<ReturnUserInfo> {
        override fun createFromParcel(parcel: Parcel): ReturnUserInfo {
            return ReturnUserInfo(parcel)
        }

        override fun newArray(size: Int): Array<ReturnUserInfo?> {
            return arrayOfNulls(size)
        }
    }

}
