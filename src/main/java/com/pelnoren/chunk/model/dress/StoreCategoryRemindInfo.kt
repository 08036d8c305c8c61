/*
 * An entity holding a store category id and a new flag stored as 1 or 0. It can be built from raw
 * values, from a Boolean, or from JSON through initSelf.
 */
package com.pelnoren.chunk.model.dress

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class StoreCategoryRemindInfo private constructor(var categoryId: Int,var isNew: Int):IEntity {
    constructor(categoryId: Int,isNew: Boolean) : this(categoryId,if (isNew)1 else 0)
    constructor(jsonObject: JSONObject?):this(0,0){
        initSelf(jsonObject)
    }


    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?:return
        categoryId = jsonObject.optInt("storeCategoryId")
        isNew = jsonObject.optInt("isNew")
    }

    override fun assertSelfNonNull(): Boolean {
        // Only positive ids are valid. optInt returns 0 for a missing storeCategoryId, so JSON
        // without that key yields an entity that fails this check.
        return categoryId > 0
    }
}
