/*
 * Parses the beats and scenarios lists for a mood topic and serves as the base of
 * MoodTopicDetailEntity. initSelf builds both lists from JSON. For scenarios it picks a converter
 * once per call from the current language and hands that converter to every scenario it creates.
 * The no-argument constructor runs initSelf with null, which sets nothing, so subclasses can call
 * it and then parse their own data.
 */
package com.pelnoren.chunk.model.home.mood

import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * 听心星情绪话题列表
 */
open class MoodTopicListEntity : IEntity {

    var beats: List<MoodRelatedAccompanyWithFeedTypesEntity>? = null
    var scenarios: List<MoodScriptDetailEntity>? = null

    private var mConvertor: SimplifiedConvertUtils? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    constructor() : this(null)

    constructor(jsonObject: JSONObject?) : super() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // Each call with a non-null object replaces both lists instead of appending to them; a
            // missing array leaves an empty list.
            beats = ArrayList<MoodRelatedAccompanyWithFeedTypesEntity>()
            val mBeatsJsonArray = jsonObject.optJSONArray("beats")
            if (mBeatsJsonArray != null) {
                val length = mBeatsJsonArray.length()
                for (i in 0 until length) {
                    val itemJson = mBeatsJsonArray.optJSONObject(i)
                    if (itemJson != null) {
                        (beats as ArrayList<MoodRelatedAccompanyWithFeedTypesEntity>).add(MoodRelatedAccompanyWithFeedTypesEntity(itemJson))
                    }
                }
            }

            scenarios = ArrayList<MoodScriptDetailEntity>()
            val mScenariosJsonArray = jsonObject.optJSONArray("scenarios")

            if (mScenariosJsonArray != null) {
                // Set only when a scenarios array exists: the SimplifiedConvertUtils instance when
                // the language is traditional Chinese, otherwise null. The value stays on this
                // instance after parsing.
                mConvertor = if (LangManager.instance().isTraditionalCh) SimplifiedConvertUtils.instance() else null
                val length = mScenariosJsonArray.length()
                for (i in 0 until length) {
                    val itemJson = mScenariosJsonArray.optJSONObject(i)
                    if (itemJson != null) {
                        (scenarios as ArrayList<MoodScriptDetailEntity>).add(MoodScriptDetailEntity(itemJson, mConvertor))
                    }
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

}
