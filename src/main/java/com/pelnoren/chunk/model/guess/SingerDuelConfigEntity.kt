/*
 * Parses the singer-duel configuration from JSON at construction: two notice switches, the red and
 * blue channel numbers, a resource URL, two tip lists, a record flag, and score, volume and
 * upgrade-notice sub-configs. initSelf fills every field except singerDuelStatus. That field is
 * set later by initSingerDuelStatus and then takes style updates through updateSingerDuelStyle.
 * Each tip list is shuffled once while parsing. Sub-configs are kept only when their own checks
 * pass and are otherwise null.
 */
package com.pelnoren.chunk.model.guess

import com.pelnoren.chunk.app.config.SDCardConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelScoreConfigEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelStatusEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import org.json.JSONObject
import java.io.File
import java.util.LinkedList
import java.util.Random

class SingerDuelConfigEntity(jsonObject: JSONObject?): IEntity {
    /**
     * Kept as raw ints; the getters below treat only the value 1 as on.
     */
    private var newbieNoticeSwitch: Int = 0
    private var newbieNoticeSwitchTwo: Int = 0

    var redChannel: Int = 0
        private set

    var blueChannel: Int = 0
        private set

    var resourceUrl: String? = null
        private set

    var tips1v1: Array<MultiLanguageString?>? = null
        private set

    var tips2v2: Array<MultiLanguageString?>? = null
        private set

    var scoreConfig: SingerDuelScoreConfigEntity? = null
        private set

    var isSingRecord: Boolean = false
        private set

    var upgradeNotice: MultiLanguageString? = null
        private set

    var volumeConfig: SingerDuelVolumeConfigEntity? = null
        private set

    var singerDuelStatus: SingerDuelStatusEntity? = null
        private set

    /**
     * This runs after the property initializers above because it is declared after them, so parsed
     * values are not overwritten by the defaults.
     */
    init {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if(null != jsonObject){
            newbieNoticeSwitch = jsonObject.optInt("newbieNoticeSwitch", 0)
            newbieNoticeSwitchTwo = jsonObject.optInt("newbieNoticeSwitchTwo", 0)
            resourceUrl = jsonObject.optString("resourceUrl")
            redChannel = jsonObject.optInt("redChannel", 0)
            blueChannel = jsonObject.optInt("blueChannel", 0)
            // One Random is shared by both tip shuffles.
            val random = Random()
            val tips1V1Json = jsonObject.optJSONArray("tips1v1")
            // This scratch list is reused for both tip arrays.
            val data = LinkedList<MultiLanguageString?>()
            // If the key is missing or the array is empty, tips1v1 is not assigned and keeps its
            // earlier value, which is null on the first parse.
            if(null != tips1V1Json && tips1V1Json.length() > 0){
                val count = tips1V1Json.length()
                for(i in 0 until count){
                    // Every array element yields one entry, even a non-object one, for which
                    // optJSONObject passes null.
                    data.add(MultiLanguageString(tips1V1Json.optJSONObject(i)))
                }
                if(data.isNotEmpty()){
                    with(Array<MultiLanguageString?>(data.size){ null }){
                        for(i in 0 until this.size){
                            // Takes a random element from those left and removes it, so each tip
                            // lands exactly once. With [a,b,c]: nextInt(3)=1 picks b; from [a,c],
                            // nextInt(2)=0 picks a; then c, giving [b,a,c].
                            val index = random.nextInt(data.size)
                            this[i] = data[index]
                            data.removeAt(index)
                        }
                        tips1v1 = this
                    }
                } else{
                    tips1v1 = null
                }
            }
            // Empties the list so the tips2v2 pass starts clean.
            data.clear()
            val tips2V2Json = jsonObject.optJSONArray("tips2v2")
            if(null != tips2V2Json && tips2V2Json.length() > 0){
                val count = tips2V2Json.length()
                for(i in 0 until count){
                    data.add(MultiLanguageString(tips2V2Json.optJSONObject(i)))
                }
                if(data.isNotEmpty()){
                    with(Array<MultiLanguageString?>(data.size){ null }){
                        for(i in 0 until this.size){
                            val index = random.nextInt(data.size)
                            this[i] = data[index]
                            data.removeAt(index)
                        }
                        tips2v2 = this
                    }
                } else{
                    tips2v2 = null
                }
            }

            // Built even when the key is missing, where it receives null; kept only if its
            // assertSelfNonNull passes.
            SingerDuelScoreConfigEntity(jsonObject.optJSONObject("scoreConfig"))
                .apply {
                    scoreConfig = if(this.assertSelfNonNull()) this else null
                }
            isSingRecord = (1 == jsonObject.optInt("isSingRecord", 0))
            MultiLanguageString(jsonObject.optJSONObject("upgradeNotice"))
                .apply {
                    // A notice with no content is stored as null, so callers can test for null
                    // alone.
                    upgradeNotice = if(!hasContent()) null else this
                }
            // Kept only when all four volume values are zero or more, since
            // SingerDuelVolumeConfigEntity's check requires that.
            SingerDuelVolumeConfigEntity(jsonObject.optJSONObject("volumeConfig"))
                .apply {
                    volumeConfig = if(!assertSelfNonNull()) null else this
                }
        }else{
            // Null input resets every parsed field; singerDuelStatus is left as it was.
            newbieNoticeSwitch = 0
            newbieNoticeSwitchTwo = 0
            resourceUrl = ""
            redChannel = 0
            blueChannel = 0
            tips1v1 = null
            tips2v2 = null
            scoreConfig = null
            isSingRecord = false
            upgradeNotice = null
            volumeConfig = null
        }
    }

    /**
     * Validity depends only on a non-empty resourceUrl; tips and sub-configs may still be null.
     */
    override fun assertSelfNonNull(): Boolean {
        return !resourceUrl.isNullOrEmpty()
    }

    public fun getNewbieNoticeSwitch(): Boolean {
        return newbieNoticeSwitch == 1
    }

    fun getNewbieNoticeSwitchTwo(): Boolean {
        return newbieNoticeSwitchTwo == 1
    }

    fun getSingDetectCacheFolder(): File {
        return File(SDCardConfig.SINGER_DUEL_VOICE_CACHE_FOLDER)
    }

    /**
     * Always 0, whatever the JSON held.
     */
    fun getPublicChannel():Int{
        return 0
    }

    fun initSingerDuelStatus(status: SingerDuelStatusEntity?){
        singerDuelStatus = status
    }
    /**
     * Does nothing until initSingerDuelStatus has supplied a non-null status.
     */
    public fun updateSingerDuelStyle(lastUpdateTime:Long, style: SingerDuelStyleEntity){
        singerDuelStatus?.updateStyle(lastUpdateTime, style)
    }
}
