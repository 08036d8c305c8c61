/*
 * Holds a feed gift record whose gifts and shareUser fields are raw JSON strings. It parses them
 * lazily into GiftsInfo items and a BaseUserEntity, and caches the results in body fields that
 * data-class equality and copy ignore.
 */
package com.pelnoren.chunk.model.chat.mood

import android.text.TextUtils
import com.pelnoren.chunk.model.room.BaseUserEntity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class FeedGiftsInfo(
    var id: Int = 0,
    var uuid: String? = null,
    var user: BaseUserEntity? = null,
    var gifts: String? = null,
    var feedId: String? = null,
    var feedCover: String? = null,
    var createTime: Long = 0,
    var readStatus: Boolean = false,
    var charm: Int = 0,
    var shareUser: String? = null
) {

    private var cachedGiftInfo: ArrayList<GiftsInfo>? = null
    private var shareUserInfo: BaseUserEntity? = null

    val giftInfo: List<GiftsInfo>
        get() {
            // An empty cache is parsed again on every read. Once the cache is filled, later
            // changes to gifts are no longer picked up.
            if (cachedGiftInfo == null || cachedGiftInfo!!.isEmpty()) {
                cachedGiftInfo = ArrayList()
                try {
                    val jsonArray = JSONArray(gifts)
                    val length = jsonArray.length()
                    if (length > 0) {
                        for (i in 0 until length) {
                            // A non-object entry gives null, which GiftsInfo turns into an item
                            // with default values.
                            val jsonObject = jsonArray.optJSONObject(i)
                            val giftsInfo = GiftsInfo(jsonObject)
                            cachedGiftInfo!!.add(giftsInfo)
                        }
                    }
                } catch (e: JSONException) {
                    // malformed gifts JSON leaves the list empty
                }
            }
            return cachedGiftInfo!!
        }

    fun getShareUserEntity(): BaseUserEntity? {
        // The parse runs once, only after shareUser becomes non-empty. Nothing here catches
        // malformed JSON, so the exception reaches the caller.
        if (shareUserInfo == null && !TextUtils.isEmpty(shareUser)) {
            val jsonObject = JSONObject(shareUser!!)
            shareUserInfo = BaseUserEntity(jsonObject)
        }
        return shareUserInfo
    }
}
