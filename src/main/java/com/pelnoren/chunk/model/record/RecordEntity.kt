/*
 * Integer record that is filled from JSON by initSelf and copied either into a new instance
 * (cloneSelf) or into this one (clone(RecordEntity)).
 */
package com.pelnoren.chunk.model.record

import org.json.JSONObject

class RecordEntity : AbsRecordEntity<Int, Int> {
    constructor() : super() {
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * This chains to the no-arg constructor rather than the base JSON constructor, so initSelf
     * runs only once.
     */
    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        // A missing key gives -1, while a null jsonObject sets both fields to null.
        date = jsonObject?.optInt(keyDate, -1)
        data = jsonObject?.optInt(keyData, -1)
    }

    fun cloneSelf(): RecordEntity {
        val recordEntity = RecordEntity()
        recordEntity.date = date
        recordEntity.data = data
        return recordEntity
    }

    fun clone(recordEntity: RecordEntity) {
        date = recordEntity.date
        data = recordEntity.data
    }
}
