/*
 * Base for duet room messages: it handles the tag string and leaves the other content fields to
 * subclasses. A message comes either from received JSON, where tag is read from content, or from a
 * Builder holding a tag. Serialization writes tag, then calls appendSelfValues, and isValid
 * requires a non-empty tag.
 */
package com.pelnoren.chunk.app.im.message.flashroom.duet

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import org.json.JSONException
import org.json.JSONObject

/**
 *  Description  : 闪聊房基础消息格式
 * **/
abstract class AbsFlashDuetRoomMessage : AbsRoomMessage {

    /**
     * The explicit JvmName keeps this property's getter from clashing on the JVM with getTag()
     * below.
     */
    @get:JvmName("getTagProperty")
    val tag: String

    fun getTag(): String = tag

    protected constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (null == json) throw JSONException("null json")
        val contentJson = json.getJSONObject("content")
        tag = contentJson.getString("tag")
    }

    protected constructor(builder: Builder<*, *>, action: String, minIMVersion: Int) : super(builder, action, minIMVersion) {
        // A builder made from JSON holds a null tag, which becomes empty here and so fails
        // isValid.
        tag = builder.tag ?: ""
    }

    protected final override fun getSubContentJson(): JSONObject? {
        val json = JSONObject()
        try {
            json.put("tag", tag)
            // Subclass keys are written into the same object as tag, next to it.
            appendSelfValues(json)
        } catch (e: JSONException) {
        }
        return json
    }

    override fun isValid(): Boolean {
        return super.isValid() && (tag.length > 0)
    }

    @Throws(JSONException::class)
    protected abstract fun appendSelfValues(jsonObject: JSONObject)


    abstract class Builder<Message : AbsFlashDuetRoomMessage,
            Builder : AbsFlashDuetRoomMessage.Builder<Message, Builder>>
    : AbsRoomMessage.Builder<Message, Builder> {

        internal val tag: String?

        internal constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json) {
            tag = null
        }

        internal constructor(tag: String, minVersion: Int) : super(minVersion) {
            this.tag = tag
        }

    }
}
