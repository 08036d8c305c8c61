/*
 * Base for a record holding one date value and one data value of generic types. buildJsonObject
 * writes them under the keys held in keyDate and keyData, and subclasses read them back in
 * initSelf.
 */
package com.pelnoren.chunk.model.record

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONException
import org.json.JSONObject

abstract class AbsRecordEntity<Date, Data> : IEntity {
    var date: Date? = null
    var data: Data? = null

    protected var keyDate = "date"
    protected var keyData = "data"

    constructor() {
    }
    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun assertSelfNonNull(): Boolean {
        return date != null && data != null
    }

    open fun buildJsonObject(): JSONObject {
        val json = JSONObject()
        try {
            // If a put throws a JSONException, the remaining puts are skipped and the partly
            // filled object is still returned.
            json.put(keyDate, date)
            json.put(keyData, data)
        } catch (e: JSONException) {
        }
        return json
    }

}
