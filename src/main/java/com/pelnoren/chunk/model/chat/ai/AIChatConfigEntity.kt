/*
 * Parses the AI chat configuration: a version string, a free-use count, a per-use cost, a list of
 * hot questions and a list of categories. initSelf filters both lists, dropping entries that have
 * no content or fail their own check. When nothing survives, it leaves the list null rather than
 * empty. A config is valid only with a non-empty version, and updateHotQuestionsAndCategories lets
 * a caller carry both lists over from a cached config.
 */
package com.pelnoren.chunk.model.chat.ai

import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONObject

class AIChatConfigEntity(json: JSONObject?) : IEntity{
    /**
     * 为空则视作错误;
     */
    var version             :String?                = null
        private set
    var leftFreeTimes       :Int                    = 0
        private set
    var oneTimeCost           :Int                  = 0
        private set
    var questions           :Array<MultiLanguageString>? = null
        private set
    var categories          :Array<AIChatCategoryEntity>? = null
        private set

    init {
        initSelf(json)
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * 使用缓存配置中的热门问题和问题类型;
     */
    fun updateHotQuestionsAndCategories(cachedConfig: AIChatConfigEntity) {
        // The cached arrays are assigned by reference, so both configs then share the same array
        // instances. The cached lists replace these ones even when they are null.
        questions = cachedConfig.questions
        categories = cachedConfig.categories
    }

    override fun initSelf(json: JSONObject?) {
        if(json != null) {
            version = json.optString("version")
            leftFreeTimes = json.optInt("leftFreeTimes", 0)
            oneTimeCost = json.optInt("oneTimeCost", 0)

            // Reset first so that a missing, empty or fully filtered array leaves questions null.
            // For example, three entries of which none has content give null, not an empty array.
            questions = null
            val questionList = json.optJSONArray("questions")
            if(questionList != null && questionList.length() > 0) {
                val str_ArrayList = ArrayList<MultiLanguageString>(questionList.length())
                var i = 0
                val length = questionList.length()
                while (i < length) {
                    val str = MultiLanguageString(questionList.optJSONObject(i))
                    if(str.hasContent())
                        str_ArrayList.add(str)
                    i ++
                }
                if(str_ArrayList.size > 0) {
                    questions = str_ArrayList.toTypedArray()
                }
            }

            // Same filtering as for questions, using each category's assertSelfNonNull as the test
            // for keeping it.
            categories = null
            val categoryList = json.optJSONArray("categories")
            if(categoryList != null && categoryList.length() > 0) {
                val str_ArrayList = ArrayList<AIChatCategoryEntity>(categoryList.length())
                var i = 0
                val length = categoryList.length()
                while (i < length) {
                    val str = AIChatCategoryEntity(categoryList.optJSONObject(i))
                    if(str.assertSelfNonNull())
                        str_ArrayList.add(str)
                    i ++
                }
                if(str_ArrayList.size > 0) {
                    categories = str_ArrayList.toTypedArray()
                }
            }
        } else {
            version = null
            leftFreeTimes = 0
            oneTimeCost = 0
            questions = null
            categories = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return !version.isNullOrEmpty()
    }

}
