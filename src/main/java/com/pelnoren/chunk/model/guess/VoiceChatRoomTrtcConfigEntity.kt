/*
 * Parses an app id, user signature and log level into nullable fields whose getters substitute 0
 * or an empty string. update can later replace the id and signature.
 */
package com.pelnoren.chunk.model.guess

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class VoiceChatRoomTrtcConfigEntity(json: JSONObject?) : IEntity, Cloneable {

    val appId: Int
        get() = _appId ?: 0

    val userSign: String
        get() = _userSign ?: ""

    val logLevel: Int
        get() = _logLevel ?: 0

    /**
     * These must stay above init, because initializers run in declaration order; placed below,
     * they would reset the parsed values to null.
     */
    private var _appId: Int? = null
    private var _userSign: String? = null
    private var _logLevel: Int? = null

    init {
        initSelf(json)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    fun update(appId: Int, ustSig: String?) {
        _appId = appId
        _userSign = ustSig
    }


    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            _appId = it.optInt("sdkAppId", 0)
            _userSign = it.optString("userSig")
            _logLevel = it.optInt("logLevel", 0)
        } ?: run {
            _appId = 0
            _userSign = ""
            _logLevel = 0
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // userSign maps null to an empty string, so this is true only for a non-empty signature,
        // and update with null makes it false.
        return !userSign.isNullOrEmpty()
    }

}
