/*
 * Holds one demonstration audio clip, made up of url, md5 and duration in whatever unit the server
 * sends. It is filled either from JSON through initSelf or from a Parcel, and it is written back
 * to a Parcel in the same field order. The fields can be set only inside the class, so after
 * construction the object changes only through initSelf.
 */
package com.pelnoren.chunk.model.mood.record

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.webkit.URLUtil
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class MoodScriptDemonstrateAudioEntity() : IEntity, Parcelable {
	var url: String? = null
		private set
	var md5: String? = null
		private set
	var duration: Int? = null
		private set

	/**
	 * Reads in the same order as writeToParcel. readValue keeps a null duration apart from 0.
	 */
	constructor(parcel: Parcel) : this() {
		url = parcel.readString()
		md5 = parcel.readString()
		duration = parcel.readValue(Int::class.java.classLoader) as? Int
	}

	constructor(jsonObject: JSONObject?) : this() {
		initSelf(jsonObject)
	}

	@Throws(CloneNotSupportedException::class)
	override fun clone(): Any {
		return super.clone()
	}

	override fun initSelf(jsonObject: JSONObject?) {
		// With a null object all three fields become null; otherwise missing keys give "" and 0.
		url = jsonObject?.optString("url", "")
		md5 = jsonObject?.optString("md5", "")
		duration = jsonObject?.optInt("duration", 0)
	}

	override fun assertSelfNonNull(): Boolean {
		// Valid needs a non-empty md5 and a positive duration; the url must be an http or
		// https URL.
		return URLUtil.isNetworkUrl(url) && !TextUtils.isEmpty(md5) && (duration ?: 0) > 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(url)
		parcel.writeString(md5)
		// writeValue is used instead of writeInt so that a null duration survives the round trip.
		parcel.writeValue(duration)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<MoodScriptDemonstrateAudioEntity> {
		override fun createFromParcel(parcel: Parcel): MoodScriptDemonstrateAudioEntity {
			return MoodScriptDemonstrateAudioEntity(parcel)
		}

		override fun newArray(size: Int): Array<MoodScriptDemonstrateAudioEntity?> {
			return arrayOfNulls(size)
		}
	}
}
