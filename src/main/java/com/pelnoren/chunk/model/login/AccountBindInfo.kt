/*
 * Holds account binding flags and a user region read from JSON, and carries them through JSON,
 * Parcel and clone. initSelf fills the four int flags and userRegion, falling back to 0 and null
 * when the JSON is null. The Parcel constructor and toJson carry the same five fields.
 */
package com.pelnoren.chunk.model.login

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class AccountBindInfo(jsonObject: JSONObject?) :
    IEntity, Parcelable {

    /**
     * profileReplaceSwitch : 1
     * improveProfile :
     * birthYearOption : 1
     * displayUserRegion : 1
     */

    private var profileReplaceSwitch = 0
    private var improveProfile = 0
    private var birthYearOption = 0
    private var displayUserRegion = 0
    var userRegion: String? = null
        private set

    /**
     * Gives all flags 0 and a null userRegion through initSelf(null).
     */
    constructor():this(null){}

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Placed after the field declarations, so their initializers run first and do not overwrite
     * what initSelf sets.
     */
    init {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            profileReplaceSwitch = jsonObject.optInt("profileReplaceSwitch", 0)
            improveProfile = jsonObject.optInt("improveProfile", 0)
            birthYearOption = jsonObject.optInt("birthYearOption", 0)
            displayUserRegion = jsonObject.optInt("displayUserRegion", 0)
            // A present JSON without userRegion yields an empty string, not null.
            userRegion = jsonObject.optString("userRegion", "")
        } else {
            profileReplaceSwitch = 0
            improveProfile = 0
            birthYearOption = 0
            displayUserRegion = 0
            userRegion = null
        }
    }

    /**
     * Every instance counts as valid, including one built from null JSON.
     */
    override fun assertSelfNonNull(): Boolean {
        return true
    }

    fun profileReplaceSwitch(): Int {
        return profileReplaceSwitch
    }

    /**
     * Only the value 1 means on; 2 or -1 both read as off.
     */
    fun isProfileReplaceSwitch(): Boolean =  profileReplaceSwitch == 1

    fun isImproveProfile() = improveProfile == 1

    fun improveProfile(): Int {
        return improveProfile
    }

    fun birthYearOption(): Int {
        return birthYearOption
    }

    fun displayUserRegion(): Int {
        return displayUserRegion
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order must match the Parcel constructor; writeValue tags each value with its type so
     * readValue can restore it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            this.writeValue(profileReplaceSwitch);
            this.writeValue(improveProfile);
            this.writeValue(birthYearOption);
            this.writeValue(displayUserRegion);
            this.writeValue(userRegion);
        }
    }

    /**
     * Runs this() first, which calls initSelf(null), then overwrites every field in the order they
     * were written.
     */
    constructor(parcel: Parcel):this(){
        with(parcel){
            profileReplaceSwitch = parcel.readValue(Int::class.java.classLoader) as Int
            improveProfile = parcel.readValue(Int::class.java.classLoader) as Int
            birthYearOption = parcel.readValue(Int::class.java.classLoader) as Int
            displayUserRegion = parcel.readValue(Int::class.java.classLoader) as Int
            // Cast to nullable String: a null userRegion written by writeValue reads back as null.
            userRegion = parcel.readValue(String::class.java.classLoader) as String?;
        }
    }

    /**
     * Writes the same keys that initSelf reads.
     */
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        JsonUtils.buildJsonObject(jsonObject, "profileReplaceSwitch", profileReplaceSwitch);
        JsonUtils.buildJsonObject(jsonObject, "improveProfile", improveProfile);
        JsonUtils.buildJsonObject(jsonObject, "birthYearOption", birthYearOption);
        JsonUtils.buildJsonObject(jsonObject, "displayUserRegion", displayUserRegion);

        JsonUtils.buildJsonObject(jsonObject, "userRegion", userRegion);
        return jsonObject;
    }

    companion object CREATOR : Parcelable.Creator<AccountBindInfo> {
        override fun createFromParcel(parcel: Parcel): AccountBindInfo {
            return AccountBindInfo(parcel)
        }

        override fun newArray(size: Int): Array<AccountBindInfo?> {
            return arrayOfNulls(size)
        }
    }
}
