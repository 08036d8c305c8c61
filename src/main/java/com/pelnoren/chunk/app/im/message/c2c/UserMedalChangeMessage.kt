/*
 * Reads a medal change from the required "content" object into read-only fields. It adds no
 * sub-content JSON, and its Builder constructs it again from the same JSON.
 */
package com.pelnoren.chunk.app.im.message.c2c

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONObject

/**
 * 用户勋章更新
 */
class UserMedalChangeMessage(minIMVersion: Int, json: JSONObject) :
    AbsRoomMessage(minIMVersion, json) {

    val medalId:Int
    val levelId:Int
    val category:String
    val level:Int
    val noticeInfo: MultiLanguageString?
    val updateTime:Long


    /**
     * Only content is mandatory, because getJSONObject throws without it; the other keys fall back
     * to 0, an empty string or, for noticeInfo, null when they are missing.
     */
    init {
        val jsonObject = json.getJSONObject("content")
        medalId = jsonObject.optInt("medalId")
        levelId = jsonObject.optInt("levelId")
        category = jsonObject.optString("category")
        level = jsonObject.optInt("level")
        val noticeInfoJsonObject = jsonObject.optJSONObject("noticeInfo")
        noticeInfo = noticeInfoJsonObject?.let { MultiLanguageString(it) }
        updateTime = jsonObject.optLong("updateTime")
    }

    override fun getSubContentJson(): JSONObject? = null

    class Builder(minIMVersion: Int, json: JSONObject) :
        AbsRoomMessage.Builder<UserMedalChangeMessage, Builder>(minIMVersion, json) {

        override fun build(): UserMedalChangeMessage {
            return UserMedalChangeMessage(minIMVersion, jsonObject)
        }

        override fun getSubBuilder(): Builder = this
    }

    companion object {
        const val ACTION = "USER_MEDAL_CHANGE"
    }
}
