/*
 * Parses the flash duet room state from JSON: room ids, stream address, seat count, the current
 * and next round, the user's match settings and the apply flags. Each nested object is built only
 * when its key holds a JSON object. assertSelfNonNull treats the room as usable only with a
 * non-empty lobbyId, imGroupId and pullAddr plus a current round.
 */
package com.pelnoren.chunk.model.flashroom

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**闪电对唱房信息
 */
class FlashCarouselRoomEntity() : IEntity {

	constructor(json: JSONObject?) : this() {
		initSelf(json)
	}
	/**麦序房间信息
	 */
	var lobbyId: String? = null
		private set
	var imGroupId: String? = null
		private set
	var notice: String? = null    //房间公告
		private set
	var pullAddr: String? = null
		private set
	var memberNum: Int = 0
		private set
	var currentRound: FlashCarouselRoundEntity? = null//当前轮
		private set
	var nextRound: FlashCarouselRoundEntity? = null   //下一轮
		private set
	var userMatchSet: FlashDuetUserMatchSetEntity? = null //用户匹配设定
		private set
	var isApplied: Int? = null//是否已经报名: 0=未报名, 1=已报名
		private set
	var isAvailableApply: Int? = null//是否可以报名: 0=不可以, 1=可以
		private set
	/**
	 * optString yields an empty string for a missing key, so a missing lobbyId, imGroupId or
	 * pullAddr fails this check.
	 */
	override fun assertSelfNonNull(): Boolean {
		return lobbyId?.isNotEmpty() == true
				&& imGroupId?.isNotEmpty() == true
				&& pullAddr?.isNotEmpty() == true
				&& currentRound != null
	}

	override fun initSelf(jsonObject: JSONObject?) {
		if(null == jsonObject){
			lobbyId = null    //房间ID
			imGroupId = null
			notice = null    //房间公告
			pullAddr = null  //拉流地址
			memberNum = 0           //座位人数
		}else {
			lobbyId = jsonObject.optString("lobbyId")
			imGroupId = jsonObject.optString("imGroupId")
			notice = jsonObject.optString("notice") //房间公告
			pullAddr = jsonObject.optString("pullAddr") //拉流地址
			memberNum = jsonObject.optInt("memberNum")  //座位人数
			var tempJson: JSONObject?
			tempJson = jsonObject.optJSONObject("currentRound")
			if (tempJson != null) {
				currentRound = FlashCarouselRoundEntity(tempJson) //当前轮
			}
			tempJson = jsonObject.optJSONObject("nextRound")
			if (tempJson != null) {
				nextRound = FlashCarouselRoundEntity(tempJson) //下一轮
			}
			tempJson = jsonObject.optJSONObject("userMatchSetting")
			if (tempJson != null) {
				userMatchSet = FlashDuetUserMatchSetEntity(tempJson) //用户匹配设定
			}
			// optInt gives 0 for a missing key, so once a JSON object is parsed these flags hold 0
			// or the server value, not null.
			isApplied = jsonObject.optInt("isApplied") //是否已经报名
			isAvailableApply = jsonObject.optInt("isAvailableApply") //是否可以报名
		}
	}

}
