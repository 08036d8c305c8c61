/*
 * Holds a packed resource's url and md5, read from the "faceUrl" and "faceMd5" keys. Equality and
 * hashCode both use only url and md5, so localFile never affects them, and initSelf resets
 * localFile to null every time it runs. createFromJson returns null for null, empty or unparseable
 * text.
 */
package com.pelnoren.chunk.model.mood.mv

import com.pelnoren.chunk.model.room.IEntity
import java.io.File
import org.json.JSONObject

class MvConfigResDataEntity(jsonObject: JSONObject?) : IEntity {
	var url: String = ""
	var md5: String = ""
	var localFile: File? = null


	init {
		initSelf(jsonObject)
	}

	@Throws(CloneNotSupportedException::class)
	override fun clone(): Any {
		return super.clone()
	}

	/**
	 * Takes the last path segment without its extension, for example "…/pack.zip" gives "pack"; a
	 * url with no zip, rar or gz ending gives "".
	 */
	private val sourceSaveDirName: String
		get() = if (url.isEmpty()) "" else Regex("[^/]+(?=.([zZ]ip|rar|gz)$)").find(url)?.value
				?: ""

	/**
	 * Same match as above but keeps the extension, for example "…/pack.zip" gives "pack.zip".
	 */
	private val fileNameFromUrl: String
		get() = if (url.isEmpty()) "" else Regex("[^/]+.([zZ]ip|rar|gz)$").find(url)?.value ?: ""

	/**
	 * Both keys must have been present and non-empty.
	 */
	override fun assertSelfNonNull(): Boolean {
		return url.isNotEmpty() && md5.isNotEmpty()
	}

	override fun equals(other: Any?): Boolean {
		val entity = other as? MvConfigResDataEntity
		return entity != null && md5 == entity.md5 && url == entity.url
	}

	override fun hashCode(): Int {
		var result = url.hashCode()
		result = 31 * result + md5.hashCode()
		return result
	}

	override fun toString(): String {
		val json = JSONObject()
		json.put("url", url)
		json.put("md5", md5)

		return json.toString()
	}

	override fun initSelf(jsonObject: JSONObject?) {
		if (jsonObject != null) {
			url = jsonObject.optString("faceUrl", "")
			md5 = jsonObject.optString("faceMd5", "")
		} else {
			url = ""
			md5 = ""
		}
		localFile = null
	}

	companion object {
		const val FILENAME_CONFIG = "MvSourceInfo.json"

		fun createFromJson(jsonData: String?): MvConfigResDataEntity? {
			var result: MvConfigResDataEntity? = null
			if (jsonData != null && jsonData.isNotEmpty()) {
				try {
					val json = JSONObject(jsonData)
					result = MvConfigResDataEntity(json)
				} catch (e: Exception) {
				}
			}
			return result
		}
	}
}
