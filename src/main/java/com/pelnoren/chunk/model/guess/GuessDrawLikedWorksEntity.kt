/*
 * Parses the liked-works list of the draw-and-guess lobby from JSON, turning each element of works
 * into a LikedWorksEntity.
 */
package com.pelnoren.chunk.model.guess

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * des: 你画我猜-大厅-点赞列表
 */
class GuessDrawLikedWorksEntity : IEntity {
	var works: MutableList<LikedWorksEntity> = ArrayList()

	override fun clone(): Any {
		return super.clone()
	}

	constructor()

	constructor(jsonObject: JSONObject?): this() {
		initSelf(jsonObject)
	}

	override fun initSelf(jsonObject: JSONObject?) {
		jsonObject?.let {
			it.optJSONArray("works")?.let {works ->
				for (index in 0 until works.length()) {
					// Items are appended, not replaced, so calling initSelf twice on one object
					// holds each work twice.
					this.works.add(LikedWorksEntity(works.optJSONObject(index)))
				}
			}
		}
	}

	override fun assertSelfNonNull(): Boolean {
		return true
	}

	/**
	 * One liked drawing. Its fields keep their defaults when initSelf gets null.
	 */
	class LikedWorksEntity : IEntity {
		var id = 0
		var user: BaseUserEntity? = null
		var like: Long = 0L
		var dislike: Long = 0L
		var likeTime: Long = 0L  //点赞时间
		var word = ""
		var seat = 0
		var pendantUrl = ""
		var url = ""

		override fun clone(): Any {
			return super.clone()
		}

		constructor()

		constructor(jsonObject: JSONObject?): this() {
			initSelf(jsonObject)
		}

		override fun initSelf(jsonObject: JSONObject?) {
			jsonObject?.let {
				id = it.optInt("id")
				word = it.optString("word")
				pendantUrl = it.optString("pendantUrl")
				url = it.optString("url")
				like = it.optLong("like")
				// dislike is filled from the egg key.
				dislike = it.optLong("egg")
				likeTime = it.optLong("likeTime")
				// user is always assigned, even when the JSON has no user object.
				user = BaseUserEntity(it.optJSONObject("user"))
				seat = it.optInt("seat")
			}
		}

		/**
		 * Always returns true, so this check rejects no parsed item.
		 */
		override fun assertSelfNonNull(): Boolean {
			return true
		}
	}
}
