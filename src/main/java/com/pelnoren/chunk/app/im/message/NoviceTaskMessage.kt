/*
 * Parses the SONGQUIZ_NEWBIE_TASK message, which holds a list of task ids and a multi-language
 * message. The constructor is private, so instances come only from Builder.build. build parses the
 * stored JSON and returns null on a JSONException or when no JSON is present.
 */
package com.pelnoren.chunk.app.im.message

import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONException
import org.json.JSONObject

/**
 * Describe:初级任务提示IM信息
 */

class NoviceTaskMessage private constructor(minIMVersion: Int, json: JSONObject) : AbsRoomMessage(minIMVersion, json) {

    private var tasks: IntArray? = null

    private var message: MultiLanguageString? = null

    init {
        val contentJson = json.optJSONObject("content")
        if (contentJson != null) {
            val array = contentJson.optJSONArray("tasks")
            if (array != null) {
                // optInt turns non-integer elements into 0, so the array keeps the same length as
                // the JSON array.
                val tasks = IntArray(array.length())
                for (i in 0 until array.length()) {
                    tasks[i] = array.optInt(i)
                }
                this.tasks = tasks
            }
            // MultiLanguageString receives null when message is absent.
            message = MultiLanguageString(contentJson.optJSONObject("message"))
        }
    }

    /**
     * Validity depends only on tasks; the message text is not checked.
     */
    override fun isValid(): Boolean {
        return this.tasks != null && this.tasks!!.size != 0
    }

    override fun getSubContentJson(): JSONObject? {
        return null
    }


    class Builder(minVersion: Int, json: JSONObject) : AbsRoomMessage.Builder<NoviceTaskMessage, Builder>(minVersion, json) {


        override fun getSubBuilder(): Builder {
            return this
        }

        override fun build(): NoviceTaskMessage? {
            val json = jsonObject
            var m: NoviceTaskMessage? = null
            if (json != null) {
                try {
                    m = NoviceTaskMessage(minIMVersion, json)
                } catch (ignore: JSONException) {
                }

            }
            return m
        }
    }


    companion object {

        const val ACTION = "SONGQUIZ_NEWBIE_TASK"

        const val VERSION = 1
    }
}
