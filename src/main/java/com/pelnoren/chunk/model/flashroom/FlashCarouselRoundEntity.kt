/*
 * Parses one round of the flash duet room: its id, the apply count, the start and end times of the
 * round and of its apply and match phases, the song, and the users who applied. isInRealRound
 * compares a given time against the round's window.
 */
package com.pelnoren.chunk.model.flashroom

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity

import java.util.ArrayList

import org.json.JSONObject

class FlashCarouselRoundEntity() : IEntity {

	constructor(json: JSONObject) : this() {
		initSelf(json)
	}

	var roundId: String? = null
		private set
	var applyNum: Int = 0
		private set
	var roundStartTime: Long = 0
		private set
	var roundEndTime: Long = 0
		private set
	var applyStartTime: Long = 0
		private set
	var applyEndTime: Long = 0
		private set
	var matchStartTime: Long = 0
		private set
	var matchEndTime: Long = 0
		private set
	var beat: FlashDuetBeatEntity? = null
		private set
	var applyUsers:ArrayList<BaseUserEntity>?=null
		private set

	/**
	 * optString returns an empty string for a missing roundId, so a round without one fails this
	 * check.
	 */
	override fun assertSelfNonNull(): Boolean {
		return roundId?.isNotEmpty() == true
	}

	override fun initSelf(jsonObject: JSONObject?) {
		if (null == jsonObject) {
			roundId = null
			applyNum = 0
			roundStartTime = 0
			roundEndTime = 0
			applyStartTime = 0
			applyEndTime = 0
			matchStartTime = 0
			matchEndTime = 0
			beat = null
			applyUsers = null
		} else {
			roundId = jsonObject.optString("roundId")
			applyNum = jsonObject.optInt("applyNum")
			roundStartTime = jsonObject.optLong("roundStartTime")
			roundEndTime = jsonObject.optLong("roundEndTime")
			applyStartTime = jsonObject.optLong("applyStartTime")
			applyEndTime = jsonObject.optLong("applyEndTime")
			matchStartTime = jsonObject.optLong("matchStartTime")
			matchEndTime = jsonObject.optLong("matchEndTime")
			var beatJson = jsonObject.optJSONObject("beat")
			if (beatJson != null) {
				beat = FlashDuetBeatEntity(beatJson)
			}
			var array = jsonObject.optJSONArray("applyUsers")
			// A missing or empty applyUsers array leaves applyUsers null, so readers must handle
			// null rather than an empty list.
			if(null != array && array.length() > 0){
				applyUsers = ArrayList()
				for (i in 0 until array.length()){
					applyUsers!!.add(BaseUserEntity(array.optJSONObject(i)))
				}
			}
		}
	}

	/**
	 * 是否处于真人轮
	 */
	fun isInRealRound(mills:Long): Boolean {
		// Both ends are inclusive: with roundStartTime 1000 and roundEndTime 2000, a value of 2000
		// gives true and 2001 gives false.
		return mills >= roundStartTime && mills <= roundEndTime
	}

}
