/*
 * Handles one paging response for a single notation category. Parsed entries are appended to that
 * category object, which raises the offset MoodElasticModel computes for the next pull. Both
 * success and failure go to the model's current subscriber along with the category position.
 */
package com.pelnoren.chunk.controller.activity.mood.page.elastic

import com.pelnoren.chunk.app.tools.network.OwnRequest.OwnRequestCallback
import com.pelnoren.chunk.model.mood.accompanied.NotationCategoryEntity
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity
import org.json.JSONObject

/**
 * Keeps the category object itself, so appended pages go to the same entity that
 * requestPullNotationCategoryScripts looked up.
 */
class PullNotationCategoryScriptsCallback constructor(private val categoryEntity: NotationCategoryEntity, private val model: MoodElasticModel, private val position: Int) : OwnRequestCallback<ArrayList<NotationEntity>>() {
    // Parses the "notations" array, keeping only complete entries.
    override fun onParseData(jsonObject: JSONObject?): ArrayList<NotationEntity>? {
        jsonObject ?: return null
        val notations = ArrayList<NotationEntity>()
        val jsonArray = jsonObject.optJSONArray("notations")
        val len = jsonArray?.length() ?: 0
        for (i in 0 until len) {
            val notationEntity = NotationEntity(jsonArray?.optJSONObject(i))
            if (notationEntity.assertSelfNonNull()) {
                notations.add(notationEntity)
            }
        }
        return notations
    }

    override fun onRequestSuccess(info: ArrayList<NotationEntity>) {
        // The category is updated before the subscriber is notified, so the subscriber already
        // sees the appended entries.
        categoryEntity.appendItems(info)
        model.mModelSubscriber?.onRequestPullNotationCategoryScriptsSuccess(info, position)
    }

    override fun onRequestFailed(errno: Int, errMsg: String?) {
        // Failure reports classifyId as well as position, and the category is left unchanged.
        model.mModelSubscriber?.onRequestPullNotationCategoryScriptsFailed(categoryEntity.classifyId, position, errno, errMsg)
    }
}
