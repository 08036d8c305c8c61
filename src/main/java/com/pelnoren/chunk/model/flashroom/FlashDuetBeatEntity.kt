/*
 * Parses a song for the flash duet room, with its id, name, lyric and singer names, and joins the
 * singers for display in buildSingerName. assertSelfNonNull accepts any instance.
 */
package com.pelnoren.chunk.model.flashroom

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class FlashDuetBeatEntity() : IEntity {

	constructor(json: JSONObject?) : this() {
		initSelf(json)
	}

	/**闪电对唱房歌曲信息（歌词+歌手）
	 */
	var beatId:Int = 0
		private set
	var beatName:String?=null //歌名
		private set
	var lyric:String?=null  //歌词
		private set
	var singers:Array<String?>?=null  //歌手
		private set

	override fun initSelf(jsonObject: JSONObject?) {
		if(null == jsonObject){
			beatId = 0
		}else{
			beatId = jsonObject.optInt("beatId")
			beatName = jsonObject.optString("beatName")
			lyric = jsonObject.optString("lyric")
			var singersJson = jsonObject.optJSONArray("singers")
			if(null != singersJson && singersJson.length() > 0){
				singers = arrayOfNulls(singersJson.length())
				for (index in 0 until singersJson.length()){
					singers!![index] = singersJson.optString(index)
				}
			}
		}
	}

	override fun assertSelfNonNull(): Boolean {
		return true
	}

	/**
	 *  以“/”拼接歌手名
	 */
	fun buildSingerName(): String? {
		// Stays null when singers is null, which includes the case of an empty singers array.
		// Otherwise names are joined with slashes, so A, B and C give A/B/C and a single A gives
		// A.
		var singerName:String? = null
		singers?.run {
			val sb = StringBuilder()
			for (i in 0 until this.size){
				sb.append(this[i])
				if(i < this.size - 1){
					sb.append("/")
				}
			}
			singerName = sb.toString()
		}
		return singerName
	}

}
