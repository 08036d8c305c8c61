/*
 * Holds one entry of a player's guess-and-draw match history: match id, score, rank, time,
 * painter/partner pairs, and a short list of works. The caller must call initSelf. It fills the
 * scalar fields with defaults, turns the tacits array into pairs of SimpleUserEntity and the works
 * array into SimpleWorkEntity items, and resets every field to null when given null.
 * assertSelfNonNull checks only the id and time. hasWorks reads a separate flag rather than the
 * works array.
 */
package com.pelnoren.chunk.model.voicechat.guessdraw.history

import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class GuessDrawHistoryEntity: IEntity {
    /**
     * 对局的唯一id
     */
    var playId: String? = null
        private set

    /**
     * 得分
     */
    var score: Int? = null
        private set

    /**
     * 排名
     */
    var rank: Int? = null
        private set

    /**
     * 对局时间
     */
    var playTime: Long? = null
        private set

    /**
     * 默契搭档对（“first” 为 painter，“second” 为 partner）
     */
    var tacits: Array<Pair<SimpleUserEntity, SimpleUserEntity>>? = null
        private set

    /**
     * 作品列表
     */
    var works: Array<SimpleWorkEntity>? = null
        private set

    /**
     * 是否有作品
     */
    private var hasWorks: Int? = null

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            playId = jsonObject.optString("playId", "")
            score = jsonObject.optInt("score", 0)
            rank = jsonObject.optInt("rank", 0)
            playTime = jsonObject.optLong("playTime", 0)
            val array = jsonObject.optJSONArray("tacits")
            val length = array?.length() ?: 0
            var pairs: Array<Pair<SimpleUserEntity, SimpleUserEntity>>? = null
            // Missing or empty tacits leave the field null, not an empty array.
            if (length > 0) {
                pairs = Array(length) { index ->
                    val obj = array?.optJSONObject(index)
                    // An element lacking painter or partner still gets a SimpleUserEntity built
                    // from null, whose userId is null.
                    Pair(SimpleUserEntity(obj?.optJSONObject("painter")),
                        SimpleUserEntity(obj?.optJSONObject("partner")))
                }
            }
            tacits = pairs
            val array1 = jsonObject.optJSONArray("works")
            val length1 = array1?.length() ?: 0
            var entitys: Array<SimpleWorkEntity>? = null
            if (length1 > 0) {
                entitys = Array(length1) { index ->
                    SimpleWorkEntity(array1?.optJSONObject(index))
                }
            }
            works = entitys
            // This flag is read as sent and is not derived from the works array, so the two can
            // disagree.
            hasWorks = jsonObject.optInt("hasWorks", 0)
        } else {
            playId = null
            score = null
            rank = null
            playTime = null
            tacits = null
            works = null
            hasWorks = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return !playId.isNullOrEmpty() && null != playTime
    }

    fun hasWorks(): Boolean {
        // Only the exact value 1 counts. The default 0, any other number, or null after
        // initSelf(null) all give false.
        return hasWorks != null && hasWorks!! == 1
    }

    class SimpleUserEntity: IEntity {
        var userId: Int? = null
            private set
        private var _portrait: String? = null

        /**
         * userId 为 0 时使用内置的默认头像
         */
        val portrait: String?
            get() {
                // A parsed entry without a userId key gets 0 from optInt and so falls to the
                // built-in image. A null userId returns the stored portrait, which is then also
                // null.
                return if (userId == null || userId != 0) {
                    _portrait
                } else {
                    // Builds a drawable-scheme string from a fixed resource value instead of a
                    // URL.
                    ImageDownloader.Scheme.DRAWABLE.wrap("2131231726")
                }
            }

        constructor()

        @Throws(CloneNotSupportedException::class)
        override fun clone(): Any {
            return super.clone()
        }

        /**
         * Delegating to the empty constructor first means the property initializers have run
         * before initSelf writes the fields.
         */
        constructor(jsonObject: JSONObject?) : this() {
            initSelf(jsonObject)
        }

        override fun initSelf(jsonObject: JSONObject?) {
            if (null != jsonObject) {
                userId = jsonObject.optInt("userId", 0)
                _portrait = jsonObject.optString("portrait", "")
            } else {
                userId = null
                _portrait = null
            }
        }

        override fun assertSelfNonNull(): Boolean {
            return userId != null
        }

    }

    class SimpleWorkEntity(jsonObject: JSONObject?): IEntity {
        /**
         * 作品url
         */
        var url: String? = null
            private set

        /**
         * 词语
         */
        var word: String? = null
            private set

        /**
         * 座位顺序
         */
        private var seat: Int? = null

        /**
         * 当前角色
         */
        var role: String? = null
            private set

        /**
         * 点赞数
         */
        var like: Int? = null
            private set

        /**
         * 点踩数
         */
        private var egg: Int? = null

        init {
            initSelf(jsonObject)
        }

        @Throws(CloneNotSupportedException::class)
        override fun clone(): Any {
            return super.clone()
        }

        override fun initSelf(jsonObject: JSONObject?) {
            if (null != jsonObject) {
                url = jsonObject.optString("url", "")
                word = jsonObject.optString("word", "")
                seat = jsonObject.optInt("seat", 0)
                role = jsonObject.optString("role", "")
                like = jsonObject.optInt("like", 0)
                egg = jsonObject.optInt("egg", 0)
            }else {
                url = null
                word = null
                seat = null
                role = null
                like = null
                egg = null
            }
        }

        override fun assertSelfNonNull(): Boolean {
            // optString never returns null, so any entry parsed from a non-null object passes;
            // only a null source fails.
            return word != null
        }

        /**
         * These give read-only access to seat and egg, whose fields are private.
         */
        fun getSeatNo() = seat
        fun getDislike() = egg
    }
}
