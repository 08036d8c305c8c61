/*
 * Describes one downloadable file and its cache path. The JSON constructor reads url, md5, size
 * and duration. The string constructor takes only a URL and marks the entity as URL-only. Both
 * constructors set url before computing path from it.
 */
package com.pelnoren.chunk.model.flashroom.duet.accompany

import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class FlashDuetAccompanyDownloadFileEntity : IEntity {
    var url: String? = null
        private set
    var fileMd5: String? = null
        private set
    var size = 0L
        private set
    var duration = 0L
        private set
    /**
     * Set once by each constructor. When true, assertSelfNonNull does not require md5 or size.
     */
    private val _justHasUrl: Boolean

    /** 缓存文件路径 */
    val path: String?

    constructor(json: JSONObject?) {
        this._justHasUrl = false
        // initSelf must run before path is computed, because path is derived from the url it
        // assigns.
        initSelf(json)
        this.path = FlashDuetRoomConfig.AccompanyConfig.generateDownloadFilePath(this.url)
    }
    constructor(url:String?) {
        this._justHasUrl = true
        this.url = url
        this.fileMd5 = null
        this.size = 0L
        this.duration = 0L
        this.path = FlashDuetRoomConfig.AccompanyConfig.generateDownloadFilePath(this.url)
    }

    /**
     * 克隆
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }



    /**
     * 实体赋值
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            this.url = jsonObject.optString("url")
            this.fileMd5 = jsonObject.optString("md5")
            this.size = jsonObject.optLong("size",0L)
            this.duration = jsonObject.optLong("duration",0L)
        } else {
            this.url = null
            this.fileMd5 = null
            // Null JSON sets -1, while keys missing from real JSON give 0. Both fail the size > 0
            // check.
            this.size = -1
            this.duration = -1
        }
    }

    /**
     * 检查实体不为null
     */
    override fun assertSelfNonNull(): Boolean = !url.isNullOrEmpty() && (_justHasUrl || (!fileMd5.isNullOrEmpty() && size>0L))
}
