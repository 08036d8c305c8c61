/*
 * Parses one question category from JSON: a category key and an icon as plain strings, plus a
 * localized name, subtitle and example built as MultiLanguageString objects. AIChatConfigEntity
 * builds one of these for each entry of its "categories" array and keeps only those that pass
 * assertSelfNonNull.
 */
package com.pelnoren.chunk.model.chat.ai

import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONObject

/**
 * @className AIChatCategoryEntity
 *
 * 提问类型的实体
 *
 * @packageName com.pelnoren.chunk.model.chat.ai
 *
 */
class AIChatCategoryEntity(json: JSONObject?) : IEntity{

    var name           :MultiLanguageString?    = null      ;private set
    var category       :String?                 = null      ;private set
    var icon           :String?                 = null      ;private set
    var subtitle       :MultiLanguageString?    = null      ;private set
    var example        :MultiLanguageString?    = null      ;private set

    init {
        initSelf(json)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(json: JSONObject?) {
        if(json != null) {
            category = json.optString("category")
            icon = json.optString("icon")
            // The three localized fields are created whenever json is non-null, even if the nested
            // object is absent, so only hasContent tells whether they carry text.
            name = MultiLanguageString(json.optJSONObject("name"))
            subtitle = MultiLanguageString(json.optJSONObject("subtitle"))
            example = MultiLanguageString(json.optJSONObject("example"))
        } else {
            category = null
            icon = null
            name = null
            subtitle = null
            example = null
        }
    }

    /**
     * Only category, icon and name are checked, so subtitle and example may be empty.
     */
    override fun assertSelfNonNull(): Boolean {
        return  !category.isNullOrEmpty()    &&
                !icon.isNullOrEmpty()        &&
                name != null                    &&
                name!!.hasContent()
    }

}
