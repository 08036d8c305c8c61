/*
 * Holds the duet room configuration read from JSON. initSelf fills every field, or resets all of
 * them to defaults when the JSON is null, and assertSelfNonNull accepts the entity only when both
 * the group id and the room id are non-empty. All setters are private, so values change only
 * through another initSelf call.
 */
package com.pelnoren.chunk.model.flashroom.duet.config

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class FlashDuetConfigEntity : IEntity {

    /**
     * 倒计时 毫秒
     */
    var badBeatCountdownMs: Long = 0
        private set
    /**
     * 是否使用低延时模式
     * value 1 是， 其他否
     */
    val lowLatencyMode: Boolean
        get() {
            return _lowLatencyMode == 1
        }

    private var _lowLatencyMode:Int = 0
    var androidEnableAgc:Boolean = false
        private set

    /**
     * 腾讯音频解决方案 连麦 群聊 消息频道群 配置
     */
    var imGroupId: String? = null
        private set

    /**
     * 腾讯音频解决方案 连麦 群聊 音频房间号 配置
     */
    var trtcRoomId: String? = null
        private set

    /**
     * 段落切换百分比 默认 33
     */
    var sectionSwitchPercent:Int = 33
        private set

    var trtcLogLevel:Int = 0
        private set

    constructor(json: JSONObject?) : super() {
        initSelf(json)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject == null) {
            badBeatCountdownMs = 0
            _lowLatencyMode = 0
            androidEnableAgc = false
            imGroupId = null
            trtcRoomId = null
            trtcLogLevel = 0
            sectionSwitchPercent = 33
        } else {
            // The JSON gives seconds, and multiplying by 1000 stores milliseconds, so 5 becomes
            // 5000.
            badBeatCountdownMs = jsonObject.optLong("badBeatCountdown", 0) * 1000L
            androidEnableAgc = jsonObject.optInt("androidEnableAgc") == 1
            trtcLogLevel = jsonObject.optInt("trtcLogLevel")

            _lowLatencyMode = jsonObject.optInt("lowLatencyMode", 0)

            // For a missing key, optString gives an empty string rather than null, and
            // assertSelfNonNull then rejects it.
            imGroupId = jsonObject.optString("imGroupId")
            trtcRoomId = jsonObject.optString("trtcRoomId")

            sectionSwitchPercent = jsonObject.optInt("sectionSwitchPercent", 33)
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return !imGroupId.isNullOrEmpty() && !trtcRoomId.isNullOrEmpty()
    }
}
