/*
 * Parses how many gallery works can still be added, the per-add limit and the list of works, with
 * each entry handed to the work entity's JSON constructor.
 */
package com.pelnoren.chunk.model.guess

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class GuessDrawGalleryAddableEntity : IEntity {

    var remainCapacity: Int = 0
    var singleAddLimit: Int = 0
    var works: MutableList<GuessDrawGalleryAddWorkEntity> = mutableListOf()

    constructor()

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    /**
     * Works are appended without clearing the list first, so calling this twice on the same object
     * duplicates the entries.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            remainCapacity = optInt("remainCapacity")
            singleAddLimit = optInt("singleAddLimit")
            val work = optJSONArray("works")
            // A missing "works" array leaves the list empty, and an element that is not an object
            // becomes a work with default fields.
            work?.let {
                for (i in 0 until it.length()) {
                    works.add(GuessDrawGalleryAddWorkEntity(it.optJSONObject(i)))
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }
}
