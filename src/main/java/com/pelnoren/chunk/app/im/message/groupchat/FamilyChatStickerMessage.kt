/*
 * Carries a sticker message that can be created in two ways. A locally composed sticker comes from
 * Builder's field constructor, with type STICKER and no JSON. An incoming message comes from
 * Builder's JSON constructor. build parses the JSON when the builder has any, and otherwise copies
 * the builder's fields. cloneToBuilder wraps an existing message in a Builder, and
 * getSubContentJson writes the fields under the same keys the JSON path reads.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import org.json.JSONException
import org.json.JSONObject

/**
 * 家族群聊 聊天 动画表情/贴纸消息的数据结构
 *
 */

class FamilyChatStickerMessage : AbsGroupChatMessage {

    val categoryId: Int
    val chartletId: Int
    val image: String?
    val effectImage: String?
    val effectImageWidth: Int
    val effectImageHeight: Int

    /**
     * Local path: copies each field from the builder, so the values given to the builder's first
     * two constructors end up here.
     */
    private constructor(builder: Builder) : super(builder) {
        categoryId = builder.categoryId
        chartletId = builder.chartletId
        image = builder.image
        effectImage = builder.effectImage
        effectImageWidth = builder.effectImageWidth
        effectImageHeight = builder.effectImageHeight
    }

    /**
     * Remote path: the numeric sticker fields are required, so a missing one throws a
     * JSONException; a missing or null image string is read as null.
     */
    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        json ?: throw JSONException("json is null")
        val content = json.getJSONObject("content")
        categoryId = content.getInt("categoryId")
        chartletId = content.getInt("chartletId")
        image = if (content.isNull("image")) null else content.getString("image")
        effectImage = if (content.isNull("effectImage")) null else content.getString("effectImage")
        effectImageWidth = content.getInt("effectImageWidth")
        effectImageHeight = content.getInt("effectImageHeight")
    }

    class Builder : AbsGroupChatMessage.Builder<FamilyChatStickerMessage, Builder> {
        /**  贴纸分类id*/
        internal val categoryId: Int
        /**  贴纸id*/
        internal val chartletId: Int
        /**  主图*/
        internal val image: String?
        /**  特效图*/
        internal val effectImage: String?
        /**  特效点图宽*/
        internal val effectImageWidth: Int
        /**  特效点图高*/
        internal val effectImageHeight: Int

        /**
         * Composing path: the type is fixed to STICKER and no JSON is given. Whether build then
         * copies these fields depends on the base builder's jsonObject being null.
         */
        constructor(
            categoryId: Int,
            chartletId: Int,
            image: String?,
            effectImage: String?,
            effectImageWidth: Int,
            effectImageHeight: Int
        ) : super(FamilyChatMessageConfig.ContentType.STICKER) {
            this.categoryId = categoryId
            this.chartletId = chartletId
            this.image = image
            this.effectImage = effectImage
            this.effectImageWidth = effectImageWidth
            this.effectImageHeight = effectImageHeight
        }

        /**
         * Copy path used by cloneToBuilder: the base state goes through super(message), and each
         * sticker field is copied directly.
         */
        constructor(message: FamilyChatStickerMessage) : super(message) {
            this.categoryId = message.categoryId
            this.chartletId = message.chartletId
            this.image = message.image
            this.effectImage = message.effectImage
            this.effectImageWidth = message.effectImageWidth
            this.effectImageHeight = message.effectImageHeight
        }

        /**
         * Incoming path: build ignores these zero and null defaults whenever the base builder's
         * jsonObject is non-null. If json is null, the message is built from these defaults.
         */
        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json) {
            this.categoryId = 0
            this.chartletId = 0
            this.image = null
            this.effectImage = null
            this.effectImageWidth = 0
            this.effectImageHeight = 0
        }

        override fun getSubBuilder() = this

        /**
         * JSON wins over builder fields. A builder made with a JSON object parses "content" even
         * though its own fields are all zero.
         */
        override fun build(): FamilyChatStickerMessage {
            jsonObject?.let {
                return FamilyChatStickerMessage(minIMVersion, it)
            }
            return FamilyChatStickerMessage(this)
        }

    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *>? {
        return Builder(this)
    }

    /**
     * The four numeric fields are always written. This matters because the JSON constructor reads
     * them with getInt, which throws if a key is missing.
     */
    override fun getSubContentJson(): JSONObject {
        return JSONObject().apply {
            put("categoryId", categoryId)
            put("chartletId", chartletId)
            // A null image or effectImage makes JSONObject.put remove the key, so the output may
            // lack it and a later parse reads it back as null.
            put("image", image)
            put("effectImage", effectImage)
            put("effectImageWidth", effectImageWidth)
            put("effectImageHeight", effectImageHeight)
        }
    }

}
