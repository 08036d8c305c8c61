/*
 * Turns a server JSON response into three nullable fields for one play mode. It converts them into
 * a VoiceChatRoomGameResourceConfigEntity only when the version is non-empty and both URLs are
 * HTTPS. A null object leaves all three fields null, which makes both toResourceConfig and
 * assertSelfNonNull reject it.
 */
package com.pelnoren.chunk.game.currency.entity

import android.webkit.URLUtil
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class VoiceChatRoomGameResourceResponseEntity(val playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, jsonObject: JSONObject?) :
    IEntity {
    var minAppVersion: String? = null
        private set
    var iosResourceUrl: String? = null
        private set
    var androidResourceUrl: String? = null
        private set


    /**
     * This must follow the property declarations: initializers run in order, so the null defaults
     * are set first and then overwritten here.
     */
    init {
        initSelf(jsonObject)
    }


    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    fun toResourceConfig(): VoiceChatRoomGameResourceConfigEntity? {
        val version = this.minAppVersion
        val androidUrl = this.androidResourceUrl
        val iosUrl = this.iosResourceUrl
        // A missing key, or a plain http URL for either platform, makes this return null instead
        // of a partial config.
        if (!version.isNullOrEmpty() && (androidUrl != null && URLUtil.isHttpsUrl(androidUrl)) && (iosUrl != null && URLUtil.isHttpsUrl(iosUrl))) {
            return VoiceChatRoomGameResourceConfigEntity(this.playMode, version, iosUrl, androidUrl)
        } else {
            return null
        }
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // optString gives an empty string for a missing key, not null, so such fields fail the
            // isNullOrEmpty and HTTPS checks later.
            this.minAppVersion = jsonObject.optString("minAppVersion")
            this.iosResourceUrl = jsonObject.optString("iosResourceUrl")
            this.androidResourceUrl = jsonObject.optString("androidResourceUrl")
        } else {
            this.minAppVersion = null
            this.iosResourceUrl = null
            this.androidResourceUrl = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        val version = this.minAppVersion
        // Applies the same three checks as toResourceConfig, so a true result matches the case
        // where that method builds a config.
        return !version.isNullOrEmpty() && URLUtil.isHttpsUrl(iosResourceUrl) && URLUtil.isHttpsUrl(androidResourceUrl)
    }

}
