/*
 * Fetches the users who sent gifts on one mood with a GET request and turns the "users" array of
 * the reply into GiftSendEntity objects. Both outcomes go to the caller's IGiftSendCallback. The
 * caller's moodId and isFromDetail are held by the request callback and handed back unchanged, so
 * the receiver can tell which request and screen a reply belongs to.
 */
package com.pelnoren.chunk.model.mood.gift

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

/**
 * 查询当前正在送礼物的用户列表
 */
class MoodGiftData(private val mContext:Context){

	/**
	 * 查询心情礼物送礼物
	 */
	fun requestMoodGiftSendInfo(moodId: String, count:Int, isFromDetail:Boolean, giftTrackViewHashCode:Int, callback: IGiftSendCallback){
		OwnRequest.OwnRequestBuilder(mContext,object: OwnRequest.OwnRequestCallback<List<GiftSendEntity>>(){
			override fun onRequestSuccess(list: List<GiftSendEntity>) {
				// giftTrackViewHashCode is passed back only on success, because the failure
				// callback has no parameter for it.
				callback.onGiftSendSuccess(moodId, isFromDetail, giftTrackViewHashCode, list)
			}

			override fun onRequestFailed(errno: Int, errMsg: String?) {
				callback.onGiftSendFailed(moodId, isFromDetail, errno, errMsg)
			}

			// A null body yields null, but a body without a "users" array yields an empty list.
			override fun onParseData(jsonObject: JSONObject?): List<GiftSendEntity>? {
				jsonObject ?: return null
				val resultArray = jsonObject.optJSONArray("users")
				val result = ArrayList<GiftSendEntity>()
				resultArray?.let {
					for (i in 0 until it.length()){
						// optJSONObject returns null for an entry that is not an object, and that
						// null is still passed to GiftSendEntity.
						result.add(GiftSendEntity(it.optJSONObject(i)))
					}
				}
				return result
			}
		}).interfaceName("/v2/api/feed/send/users")
				.httpMethodEnum(HttpMethodEnum.GET)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("feedId", moodId)
				.param("count", count.toString())
				.buildOwn().enqueue()
	}

	interface IGiftSendCallback{
		fun onGiftSendSuccess(moodId: String, isFromDetail:Boolean, giftTrackViewHashCode:Int, sendList:List<GiftSendEntity>)

		fun onGiftSendFailed(moodId: String, isFromDetail:Boolean, errno: Int, errMsg: String?)
	}

}
