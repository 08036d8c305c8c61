/*
 * Describes one sing-along script section: its title, its lyric text, a start and end time, an
 * optional beat and a demonstration audio clip. It is built from JSON, from a Parcel or directly
 * from values. The JSON route can convert title and content to another script form through
 * SimplifiedConvertUtils. The content is split into lines for lazy lyric parsing in getLyric, and
 * it is cut down to at most three lines for a preview in getContentEllipsisRule. Both results are
 * cached on the instance.
 */
package com.pelnoren.chunk.model.mood.record

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.readParcelableCompat
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordPartInfo
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class MoodScriptDetailEntityV2() : IEntity, Parcelable, SongsMoodRecordPartInfo {
    /**
     * -1 means the JSON had no usable id; assertSelfNonNull rejects any negative value.
     */
    private var scenarioId: Int = 0
    var title: String? = null
        private set
    var content: String? = null
        private set
    var startTime: Int? = null
        private set
    var endTime: Int? = null
        private set
    var beatEntity: MoodRelatedAccompanyEntity? = null
        private set
    var exclusivesEntity: MoodScriptDemonstrateAudioEntity? = null
        private set
    /**
     * Filled on first use by getContentEllipsisRule and carried through the Parcel.
     */
    private var contentEllipsisRuleCache: String? = null
    /**
     * Not written to the Parcel, so an unparcelled copy parses the lyric again.
     */
    private var staticLyricInfo: NewLyricInfo? = null
    private var staticLyric: Array<String> = emptyArray()
    /**
     * Set only while the JSON constructor runs.
     */
    private var convertor: SimplifiedConvertUtils? = null

    /**
     * Must read in the same order as writeToParcel. Null start and end times were written as 0, so
     * they come back as 0, not null.
     */
    constructor(parcel: Parcel) : this() {
        scenarioId = parcel.readInt()
        title = parcel.readString()
        content = parcel.readString()
        startTime = parcel.readInt()
        endTime = parcel.readInt()
        exclusivesEntity = parcel.readParcelableCompat(MoodScriptDemonstrateAudioEntity::class.java.classLoader, MoodScriptDemonstrateAudioEntity::class.java)
        beatEntity = parcel.readParcelableCompat(MoodRelatedAccompanyEntity::class.java.classLoader, MoodRelatedAccompanyEntity::class.java)
        contentEllipsisRuleCache = parcel.readString()
        staticLyric = parcel.createStringArray() ?: emptyArray()
    }

    /**
     * The convertor is set before initSelf so that title and content pass through s2t. It is
     * cleared afterwards, so later initSelf calls copy the text unchanged.
     */
    constructor(jsonObject: JSONObject?, convertor: SimplifiedConvertUtils?) : this(){
        this.convertor = convertor
        initSelf(jsonObject)
        this.convertor = null
    }

    /**
     * staticLyric is not filled here and stays empty, so getLyric parses no lines.
     */
    constructor(scenarioId: Int, title: String?, content: String?, startTime: Int?, endTime: Int?, beatEntity: MoodRelatedAccompanyEntity?) : this(){
        this.scenarioId = scenarioId
        this.title = title
        this.content = content
        this.startTime = startTime
        this.endTime = endTime
        this.beatEntity = beatEntity
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            scenarioId = jsonObject.optInt("scenarioId", -1)
            // The "scenariosId" key is used only when "scenarioId" is missing or equal to -1.
            if (scenarioId == -1 && jsonObject.has("scenariosId")){
                scenarioId = jsonObject.optInt("scenariosId", -1)
            }
            title = jsonObject.optString("title", "").run {
                convertor?.s2t(this) ?: this
            }
            content = jsonObject.optString("content", "").run {
                convertor?.s2t(this) ?: this
            }
            content?.let {
                // optString never returns null, so this branch always resets the lyric lines.
                staticLyric = it.split("\n").toTypedArray()
            }
            startTime = jsonObject.optInt("startTime", 0)
            endTime = jsonObject.optInt("endTime", 0)
            // Always created. A missing "demonstrateAudio" gives an entity whose fields are all
            // null.
            exclusivesEntity = MoodScriptDemonstrateAudioEntity(jsonObject.optJSONObject("demonstrateAudio"))
            // Without a "beat" key, beatEntity keeps any earlier value.
            if (jsonObject.has("beat")){
                beatEntity = MoodRelatedAccompanyEntity(jsonObject.optJSONObject("beat"))
            }
        } else {
            scenarioId = -1
            title = null
            content = null
            startTime = 0
            endTime = 0
            exclusivesEntity = null
            beatEntity = null
        }
    }

    fun getId(): Int {
        return scenarioId
    }

    override fun assertSelfNonNull(): Boolean {
        return scenarioId >= 0 && title != null && content != null
    }

    override fun isMoodSingType(): Boolean {
      return true
    }

    /**
     * Parses once and caches the result. If parsing throws, the cache stays null and the next call
     * tries again.
     */
    fun getLyric(parse: NewLyricParse): NewLyricInfo? {
        if (null == staticLyricInfo){
            try {
                staticLyricInfo = parse.parseStaticLyric(*staticLyric)
            }catch (e: Exception){
            }
        }
        return staticLyricInfo
    }

    fun getContentEllipsisRule(): String?{
        // An empty result also counts as uncached, so "" is recomputed on every call.
        if (contentEllipsisRuleCache.isNullOrEmpty()){
            contentEllipsisRuleCache = toContent()
        }
        return contentEllipsisRuleCache
    }


    /**
     * content must be non-null, or the !! throws. Example: "a\nb\ncdefg\nh" gives "a\nb\ncd …",
     * since the third line loses its last three characters when more than three lines exist.
     * "a\nb\nc" stays as it is, and "a\nb" gives "a\nb".
     */
    private fun toContent(): String{
        val split = content?.split("\n")?.toTypedArray()!!
        val builder = StringBuilder()
        val len = split.size
        for (i in 0 until len) {
            val text = split[i]
            when (i) {
                0, 1 -> {
                    builder.append(text)
                    if (len - 1 > i){
                        builder.append("\n")
                    }
                }
                2 -> {
                    if (len > 3) {
                        // A third line shorter than 3 characters is dropped entirely, for example
                        // "a\nb\nxy\nz" gives "a\nb\n…".
                        if (text.length >= 3) {
                            try {
                                builder.append(text.substring(0, text.length - 3))
                            } catch (e: Exception) {
                                builder.append(text)
                            }
                            builder.append(" ")
                        }
                        builder.append("…")
                        break
                    } else {
                    builder.append(text)
                    break
                    }

                }
            }
        }
        return builder.toString()
    }

    /**
     * The write order must match the Parcel constructor's read order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(scenarioId)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeInt(startTime ?: 0)
        parcel.writeInt(endTime ?: 0)
        parcel.writeParcelable(exclusivesEntity, flags)
        parcel.writeParcelable(beatEntity, flags)
        parcel.writeString(contentEllipsisRuleCache)
        parcel.writeStringArray(staticLyric)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getSongPartScenarioId(): Int {
        return scenarioId
    }

    /**
     * A null time is reported as 0.
     */
    override fun getSongPartStartTime(): Int {
        return startTime ?: 0
    }

    override fun getSongPartEndTime(): Int {
        return endTime ?: 0
    }

    companion object CREATOR : Parcelable.Creator<MoodScriptDetailEntityV2> {
        override fun createFromParcel(parcel: Parcel): MoodScriptDetailEntityV2 {
            return MoodScriptDetailEntityV2(parcel)
        }

        override fun newArray(size: Int): Array<MoodScriptDetailEntityV2?> {
            return arrayOfNulls(size)
        }
    }
}
