/*
 * Group system message carrying an optional multi-language title, text and images, plus an image
 * width and height. It is created either from received JSON, read under the "content" key, or from
 * explicit values through its Builder. getSubContentJson writes the same fields back. isValid
 * rejects any message whose width or height is zero, which includes any message parsed without
 * imageAttr.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import com.pelnoren.chunk.model.room.MultiLanguageString

import org.json.JSONException
import org.json.JSONObject

/**
 * 说明: 群组系统消息（图片消息）
 */
class GroupSystemImageMessage : AbsGroupChatMessage {
    val title: MultiLanguageString?
    val text: MultiLanguageString?
    val images: MultiLanguageString?
    val width: Int
    val height: Int

    private constructor(builder: GroupSystemImageMessage.Builder) : super(builder) {
        title = builder.title
        text = builder.text
        images = builder.images
        width = builder.width
        height = builder.height
    }

    @Throws(JSONException::class)
    private constructor(minIMVersion: Int, content: JSONObject?) : super(minIMVersion, content) {
        // A null payload or one without a "content" object throws, so such a message is never
        // built.
        if (content == null) throw JSONException("json is null")
        val contentJson = content.getJSONObject("content")
        val titleJson = contentJson.optJSONObject("title")
        title = if (null != titleJson) MultiLanguageString(titleJson) else null
        val textJson = contentJson.optJSONObject("text")
        text = if (null != textJson) MultiLanguageString(textJson) else null
        val imagesJson = contentJson.optJSONObject("images")
        images = if (null != imagesJson) MultiLanguageString(imagesJson) else null
        // Missing imageAttr leaves both dimensions at 0, which makes isValid false.
        val imageAttrJson = contentJson.optJSONObject("imageAttr")
        if (null != imageAttrJson) {
            width = imageAttrJson.optInt("width")
            height = imageAttrJson.optInt("height")
        } else {
            width = 0
            height = 0
        }
    }

    @Throws(JSONException::class)
    override fun getSubContentJson(): JSONObject {
        val imageJsonObject = JSONObject()
        var imageAttrJsonObject = JSONObject().apply {
            put("width", width)
            put("height", height)
        }
        imageJsonObject.put("imageAttr", imageAttrJsonObject)
        // Android's JSONObject.put with a null value removes the key, so absent fields are left
        // out rather than written as JSON null.
        imageJsonObject.put("text", if (null != text) text.toJsonObject() else null)
        imageJsonObject.put("title", if (null != title) title.toJsonObject() else null)
        imageJsonObject.put("images", if (null != images) images.toJsonObject() else null)
        return imageJsonObject
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *> {
        return Builder(this)
    }

    /**
     * Both dimensions must be non-zero on top of the base checks.
     */
    override fun isValid(): Boolean = super.isValid() && width != 0 && height != 0

    class Builder : AbsGroupChatMessage.Builder<GroupSystemImageMessage, GroupSystemImageMessage.Builder> {
        internal val title: MultiLanguageString?
        internal val text: MultiLanguageString?
        internal val images: MultiLanguageString?
        internal val width: Int
        internal val height: Int

        /**
         * Copies every field so cloneToBuilder can rebuild an equal message.
         */
        constructor(imageMessage: GroupSystemImageMessage) : super(imageMessage) {
            title = imageMessage.title
            text = imageMessage.text
            images = imageMessage.images
            width = imageMessage.width
            height = imageMessage.height
        }

        /**
         * For locally composed messages; with no JSON, build uses these stored values.
         */
        constructor(title: MultiLanguageString?, text: MultiLanguageString?, images: MultiLanguageString?, width: Int, height: Int) : super(27) {
            this.title = title
            this.text = text
            this.images = images
            this.width = width
            this.height = height
        }


        /**
         * Fields stay at defaults here because build parses the JSON itself and ignores them.
         */
        constructor(minVersion: Int, json: JSONObject, type: Int) : super(type, minVersion, json) {
            title = null
            text = null
            images = null
            width = 0
            height = 0
        }

        override fun getSubBuilder(): GroupSystemImageMessage.Builder {
            return this
        }

        /**
         * JSON, when present, takes priority over the builder's own fields.
         */
        override fun build(): GroupSystemImageMessage {
            val jsonObject = jsonObject
            return if (null != jsonObject)
                GroupSystemImageMessage(minIMVersion, jsonObject)
            else
                GroupSystemImageMessage(this)
        }
    }


}
