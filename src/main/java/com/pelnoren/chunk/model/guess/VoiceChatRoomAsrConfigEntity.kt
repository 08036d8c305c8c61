/*
 * Holds an app id and three credential strings for a speech-to-text SDK, read from JSON on
 * construction. The getters turn null into an empty string, so callers never receive null.
 * assertSelfNonNull requires all three strings to be non-empty but does not check the app id.
 */
package com.pelnoren.chunk.model.guess

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * 语音转文字SDK 相关配置
 */
public class VoiceChatRoomAsrConfigEntity(json: JSONObject?): IEntity {
    /** 应用id */
    private var _appId: Int = 0

    /** 用户唯一标志 */
    private var _secretId: String? = null

    /** 用户加密密钥 */
    private var _secretKey: String? = null

    /** 用于校验加密数据的有效性 */
    private var _token: String? = null

    init {
        initSelf(json)
    }

    public fun getAppId(): Int {
        return _appId
    }

    public fun getSecretId(): String {
        // Null and empty both come back as "".
        return _secretId?.takeIf { it.isNotEmpty() } ?: ""
    }

    public fun getSecretKey(): String {
        return _secretKey?.takeIf { !it.isNullOrEmpty() } ?: ""
    }

    public fun getToken(): String {
        return _token?.takeIf { !it.isNullOrEmpty() } ?: ""
    }

    public override fun clone(): Any {
        return super.clone()
    }

    public override fun initSelf(jsonObject: JSONObject?) {
        if(null != jsonObject){
            // The id is read from the key "sdkAppId"; if it is missing, the id is 0, and
            // assertSelfNonNull does not catch that.
            _appId = jsonObject.optInt("sdkAppId", 0)
            _secretId = jsonObject.optString("secretId")
            _secretKey = jsonObject.optString("secretKey")
            _token = jsonObject.optString("token")
        }else{
            // Null input sets empty strings, so assertSelfNonNull then returns false.
            _appId = 0
            _secretId = ""
            _secretKey = ""
            _token = ""
        }
    }

    public override fun assertSelfNonNull(): Boolean {
        return !(_secretId.isNullOrEmpty() ||
                _secretKey.isNullOrEmpty() ||
                _token.isNullOrEmpty())
    }
}
