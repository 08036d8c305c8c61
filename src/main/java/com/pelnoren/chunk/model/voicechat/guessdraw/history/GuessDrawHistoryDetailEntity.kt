/*
 * Holds the detail of one guess-and-draw history round: the round descriptor and the works drawn
 * in it. The outer class has no JSON constructor, so a caller must invoke initSelf. initSelf reads
 * the round from the top-level object into a WorkRoundEntity and builds one WorkEntity per element
 * of the works array. The nested classes parse themselves from their init blocks, and only the
 * round descriptor decides validity.
 */
package com.pelnoren.chunk.model.voicechat.guessdraw.history

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class GuessDrawHistoryDetailEntity: IEntity {
    /**
     * 本轮信息
     */
    private var roundEntity: WorkRoundEntity? = null

    /**
     * 作品列表
     */
    var works: Array<WorkEntity>? = null
        private set

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    fun getRound(): WorkRoundEntity? {
        return roundEntity
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            // The round and subject keys sit at the top level rather than under their own key, so
            // the whole object is passed.
            roundEntity = WorkRoundEntity(jsonObject)
            val array = jsonObject.optJSONArray("works")
            val length = array?.length() ?: 0
            var entitys: Array<WorkEntity>? = null
            // A missing or empty works array leaves works null rather than an empty array, so
            // callers must treat null as "no works".
            if (length > 0) {
                // An element that is not an object yields WorkEntity(null), and all of its fields
                // stay null.
                entitys = Array(length) { index ->
                    WorkEntity(array?.optJSONObject(index))
                }
            }
            works = entitys
        } else {
            roundEntity = null
            works = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Works are not checked, so a valid round with no works still passes.
        return null != roundEntity && roundEntity!!.assertSelfNonNull()
    }

    class WorkRoundEntity(jsonObject: JSONObject?): IEntity {
        /**
         * 本轮是第几轮
         */
        var round: Int? = 0
            private set

        /**
         * 本轮主题
         */
        var subject: String? = null
            private set

        init {
            initSelf(jsonObject)
        }

        @Throws(CloneNotSupportedException::class)
        override fun clone(): Any {
            return super.clone()
        }

        override fun initSelf(jsonObject: JSONObject?) {
            if (null != jsonObject) {
                // A missing round reads as 0, which still counts as present; only initSelf(null)
                // makes it null.
                round = jsonObject.optInt("round", 0)
                subject = jsonObject.optString("subject", "")
            } else {
                round = null
                subject = null
            }
        }

        override fun assertSelfNonNull(): Boolean {
            return round != null && !subject.isNullOrEmpty()
        }
    }

    class WorkEntity(jsonObject: JSONObject?): IEntity {
        var user: BaseUserEntity? = null
            private set

        /**
         * 角色
         */
        var role: String? = null
            private set

        /**
         * 词语
         */
        var word: String? = null
            private set

        /**
         * 作品url
         */
        var url: String? = null
            private set

        /**
         * 座位顺序
         */
        var seat: Int? = null
            private set

        /**
         * 点赞数
         */
        var like: Int? = null
            private set

        /**
         * 点踩数
         */
        var egg: Int? = null
            private set

        init {
            initSelf(jsonObject)
        }

        @Throws(CloneNotSupportedException::class)
        override fun clone(): Any {
            return super.clone()
        }

        override fun initSelf(jsonObject: JSONObject?) {
            if (null != jsonObject) {
                // A missing user object still produces a BaseUserEntity built from null, so user
                // is non-null after any non-null parse.
                user = BaseUserEntity(jsonObject.optJSONObject("user"))
                role = jsonObject.optString("role", "")
                word = jsonObject.optString("word", "")
                url = jsonObject.optString("url", "")
                seat = jsonObject.optInt("seat", 0)
                like = jsonObject.optInt("like", 0)
                egg = jsonObject.optInt("egg", 0)
            }
        }

        override fun assertSelfNonNull(): Boolean {
            return user != null && !word.isNullOrEmpty() && !url.isNullOrEmpty() && seat != null
        }
    }
}
