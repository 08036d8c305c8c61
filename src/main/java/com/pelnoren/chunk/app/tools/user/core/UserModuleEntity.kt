/*
 * Holds the cached login version code, login version name and server timestamp for one user. It
 * converts them to and from a JSONObject stored under the one-letter keys below, while the user id
 * is kept outside the JSON.
 */
package com.pelnoren.chunk.app.tools.user.core

import org.json.JSONObject

/**
 * 用户信息缓存实体类
 */
class UserModuleEntity {
    private val _keyOfLoginVersionCode = "a"
    private val _keyOfLoginVersionName = "b"
    private val _keyOfVersionSaveServerTimestamp = "c"

    /**
     * toJsonObject does not write this field; the JSON constructor takes it as a separate
     * argument.
     */
    internal val userId: Int
    val loginVersionCode: Long
    val loginVersionName: String
    /**
     * 版本最后一次请求的服务器时间戳
     */
    private val versionSaveServerTimestamp: Long

    constructor(
            userId: Int,
            loginVersionCode: Long,
            loginVersionName: String,
            loginTimeStamp: Long
    ) {
        this.userId = userId
        this.loginVersionCode = loginVersionCode
        this.loginVersionName = loginVersionName
        // The login timestamp argument is stored as the server timestamp and is serialized under
        // that field's key.
        this.versionSaveServerTimestamp = loginTimeStamp
    }

    /**
     * getLong and getString throw JSONException when a key is absent or has the wrong type, and
     * UserModule catches this and returns null.
     */
    constructor(userId: Int, json: JSONObject) {
        this.userId = userId
        this.loginVersionCode = json.getLong(_keyOfLoginVersionCode)
        this.loginVersionName = json.getString(_keyOfLoginVersionName)
        this.versionSaveServerTimestamp = json.getLong(_keyOfVersionSaveServerTimestamp)
    }

    internal fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json.put(_keyOfLoginVersionCode, loginVersionCode)
        json.put(_keyOfLoginVersionName, loginVersionName)
        json.put(_keyOfVersionSaveServerTimestamp, versionSaveServerTimestamp)
        return json
    }


}
