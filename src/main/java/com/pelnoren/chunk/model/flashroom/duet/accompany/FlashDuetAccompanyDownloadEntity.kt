/*
 * Parses one downloadable accompaniment: its id, name, uploader and three file entries. The audio
 * and guide entries come from nested objects and are full file entities, which need an md5 and a
 * positive size to be valid. The lyrics entry comes from a plain URL string, so it only needs a
 * non-empty URL. Any child that fails its own check is stored as null.
 */
package com.pelnoren.chunk.model.flashroom.duet.accompany

import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.home.mood.AccompanyUploadUserEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class FlashDuetAccompanyDownloadEntity(json: JSONObject?) : IEntity {
    var beatId = 0
        private set
    var name: String? = null
        private set
    var uploadUser: AccompanyUploadUserEntity? = null
        private set
    var audio: FlashDuetAccompanyDownloadFileEntity? = null
        private set
    var guide: FlashDuetAccompanyDownloadFileEntity? = null
        private set
    var lyrics: FlashDuetAccompanyDownloadFileEntity? = null
        private set

    init {
        initSelf(json)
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
            beatId = jsonObject.optInt("beatId")
            name = jsonObject.optString("name")
            // The uploader is optional, and a failed check only clears this field without
            // affecting validity.
            uploadUser = AccompanyUploadUserEntity(jsonObject.optJSONObject("uploadUser")).run { if (assertSelfNonNull()) this else null }

            audio = FlashDuetAccompanyDownloadFileEntity(jsonObject.optJSONObject("audio")).run { if (this.assertSelfNonNull()) this else null }
            guide = FlashDuetAccompanyDownloadFileEntity(jsonObject.optJSONObject("guide")).run { if (this.assertSelfNonNull()) this else null }
            // Uses the URL-only constructor. A missing "lyrics" key yields an empty string from
            // optString, which fails the check and leaves lyrics null.
            lyrics = FlashDuetAccompanyDownloadFileEntity(jsonObject.optString("lyrics")).run { if (this.assertSelfNonNull()) this else null }
        } else {
            beatId = 0
            name = null
            uploadUser = null
            audio = null
            guide = null
            lyrics = null
        }
    }

    /**
     * 检查实体不为null
     */
    override fun assertSelfNonNull(): Boolean = AccompanyConfig.isOfficeAccompany(beatId) && !name.isNullOrEmpty() && audio?.assertSelfNonNull() == true && lyrics?.assertSelfNonNull() == true
}
