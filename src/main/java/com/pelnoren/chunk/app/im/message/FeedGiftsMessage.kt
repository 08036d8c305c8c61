/*
 * Represents the FEED_RECEIVE_GIFT message about gifts received on a feed item, keeping the gifts
 * and shareUser payloads as raw JSON text. The three-argument constructor parses incoming JSON,
 * and getSubContentJson rebuilds the content object, turning that text back into nested objects.
 * hasPush is fixed at construction and decides whether getPushExt builds a push payload that links
 * to feed/giftList.
 */
package com.pelnoren.chunk.app.im.message

import android.util.Base64
import com.pelnoren.chunk.app.utils.Base64Utils
import org.json.JSONException
import org.json.JSONObject

/**
 * 描述:动态收到的礼物
 */
class FeedGiftsMessage : FeedAbstractMessage {

    companion object {
        const val ACTION = "FEED_RECEIVE_GIFT"
        const val VERSION = 26
    }

    val uuid: String?

    var feedId: String? = null

    var feedCover: String? = null

    /**
     * When content.gifts is a nested object, optString returns its JSON text, which
     * getSubContentJson later parses back into an object.
     */
    val gifts: String?

    var createTime: Long? = null

    var charm: Int = 0

    val shareUser: String?
    val hasPush: Boolean

    /**
     * When the server omits fields, optString yields "" and optLong/optInt yield 0, so parsed
     * values are never null.
     */
    constructor(minIMVersion: Int, json: JSONObject, hasPush: Boolean) : super(minIMVersion, json) {
        val contentJson = json.getJSONObject("content")
        uuid = contentJson.optString("uuid")
        // feed is optional. When it is absent, feedId and feedCover stay null and serialization
        // writes an empty feed object.
        val feedJson = contentJson.optJSONObject("feed")
        if (feedJson != null) {
            feedId = feedJson.optString("feedId")
            feedCover = feedJson.optString("cover")
        }
        gifts = contentJson.optString("gifts")
        createTime = contentJson.optLong("createTime")
        charm = contentJson.optInt("charm")
        shareUser = contentJson.optString("shareUser")
        this.hasPush = hasPush
    }

    constructor(builder: FeedGiftsMessage.Builder) : super(builder, ACTION, VERSION) {
        uuid = builder.uuid
        feedId = builder.feedId
        feedCover = builder.feedCover
        gifts = builder.gifts
        createTime = builder.createTime
        charm = builder.charm
        shareUser = builder.shareUser
        hasPush = builder.hasPush
    }

    override fun getSubContentJson(): JSONObject? {
        val contentJson = JSONObject()
        contentJson.put("uuid", uuid ?: "")
        var giftsJson: JSONObject? = null
        // Null or empty gifts are skipped. A non-empty value must be JSON object text, or the
        // JSONObject constructor throws JSONException out of this method.
        if (!gifts.isNullOrEmpty()) {
            giftsJson = JSONObject(gifts)
        }
        val feedJson = JSONObject()
        if (feedId != null) {
            feedJson.put("feedId", feedId)
        }
        if (feedCover != null) {
            feedJson.put("cover", feedCover)
        }
        contentJson.put("feed", feedJson)
        if (giftsJson != null) {
            contentJson.put("gifts", giftsJson)
        }
        // A null createTime is written as 0.
        contentJson.put("createTime", createTime ?: 0L)
        contentJson.put("charm", charm)
        var shareUserJson: JSONObject? = null
        if (!shareUser.isNullOrEmpty()){
            // A non-empty shareUser is parsed the same way as gifts, so it must be a JSON object
            // string or this throws.
            shareUserJson = JSONObject(shareUser)
        }
        if (shareUserJson != null) {
            contentJson.put("shareUser", shareUserJson)
        }
        return contentJson
    }

    override fun getPushDes(): String {
        return ChatMessageTextUtil.createGiftUnboundPrivateMsgText(sender.nickname)
    }

    override fun getPushExt(): ByteArray? {
        // A payload is produced only when hasPush is set; otherwise this returns null.
        if (hasPush) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("action", IM_PUSH_ACTION_OF_SYSTEM)
                val link = JSONObject()
                link.put("url", "feed/giftList")
                link.put("target", "app")
                link.put("data", JSONObject())
                // The link JSON text goes through Base64Utils.encode before it is nested. The
                // whole action object is then encoded to bytes with Base64.DEFAULT flags.
                jsonObject.put("link", Base64Utils.encode(link.toString()))
            } catch (e: JSONException) {
            }

            return Base64Utils.encodeToBytes(jsonObject.toString(), Base64.DEFAULT)
        }
        return null
    }

    class Builder : AbsRoomMessage.Builder<FeedGiftsMessage, Builder> {

        internal val uuid: String? = null

        internal val feedId: String? = null

        internal val feedCover: String? = null

        internal val gifts: String? = null

        internal var createTime: Long? = null

        internal var charm = 0

        internal var shareUser: String? = null

        internal val hasPush: Boolean

        /**
         * hasPush is the only field this constructor sets.
         */
        constructor(minVersion: Int, json: JSONObject, hasPush: Boolean) : super(minVersion, json) {
            this.hasPush = hasPush
        }

        override fun getSubBuilder(): Builder {
            return this
        }

        /**
         * build prefers parsing the stored JSON and otherwise copies the builder's own fields.
         * hasPush is passed through on either path.
         */
        override fun build(): FeedGiftsMessage {
            if (jsonObject != null) {
                return FeedGiftsMessage(minIMVersion, jsonObject!!, hasPush)
            } else {
                return FeedGiftsMessage(this)
            }
        }

    }

}
