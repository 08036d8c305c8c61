/*
 * Parses a flash duet history record in its init block. Online state and song name stay private
 * and are read through isOnLine and getBeatName, which passes the name through LangManager's
 * convertString.
 */
package com.pelnoren.chunk.model.flashroom

import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class FlashDuetHistoryEntity(json: JSONObject?) : IEntity {

	var recordId: Int = 0
		private set
	var user: BaseUserEntity? = null
		private set
	private var isOnline: Int = 0   //是否在线 1-是 0-否
	var explosionLightStatus: Int = 0
		private set
	var singBeatNum: Int = 0
		private set
	var duration: Int = 0
		private set
	var endTime: Long = 0
		private set
	private var beatName: String? = null  //歌曲名
	/**
	 * isFollow is never read from JSON here; it starts false and callers may set it.
	 */
	var isFollow: Boolean = false  //是否关注

	/**
	 * Kept after all property declarations, since Kotlin runs initializers in source order and a
	 * later initializer would overwrite what initSelf set.
	 */
	init {
		initSelf(json)
	}

	override fun assertSelfNonNull(): Boolean {
		return recordId > 0
	}

	override fun initSelf(jsonObject: JSONObject?) {
		jsonObject?.run {
			recordId = jsonObject.optInt("recordId")
			user = BaseUserEntity(jsonObject.optJSONObject("user"))
			isOnline = jsonObject.optInt("isOnline")
			explosionLightStatus = jsonObject.optInt("explosionLightStatus")
			singBeatNum = jsonObject.optInt("singBeatNum")
			beatName = jsonObject.optString("beatName")
			duration = jsonObject.optInt("duration")
			endTime = jsonObject.optLong("endTime")
		}
	}

	fun isOnLine(): Boolean {
		return isOnline == 1
	}

	fun getBeatName(): String? {
		return LangManager.instance().convertString(beatName)
	}

}
