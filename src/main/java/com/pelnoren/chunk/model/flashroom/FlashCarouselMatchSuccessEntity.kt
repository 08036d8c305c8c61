/*
 * Parses a match result from JSON into an array of users and a room id. Readers check it with
 * assertSelfNonNull, which passes only for a non-empty roomId.
 */
package com.pelnoren.chunk.model.flashroom

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class FlashCarouselMatchSuccessEntity() : IEntity {

	constructor(json: JSONObject?) : this() {
		initSelf(json)
	}

	var users:Array<BaseUserEntity?>?=null
		private set
	var roomId: String? = null
		private set

	override fun initSelf(jsonObject: JSONObject?) {
		if(null == jsonObject){
			users = null
			roomId = null
		}else{
			val user = jsonObject.optJSONArray("users")
			user?.run {
				val length = user.length()
				// An empty users array leaves users null rather than an empty array.
				if (length > 0) {
					users = arrayOfNulls(length)
					for (i in 0 until length) {
						users!![i] = BaseUserEntity(user.optJSONObject(i))
					}
				}
				roomId = jsonObject.optString("roomId")
			}
		}
	}

	override fun assertSelfNonNull() = roomId?.isNotEmpty() == true
}
