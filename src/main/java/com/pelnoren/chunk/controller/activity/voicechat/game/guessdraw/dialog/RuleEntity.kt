/*
 * Holds one rule page, a slide image address and a title, parsed from a JSON object via initSelf.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.dialog

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class RuleEntity() : IEntity {
    var slide: String? = null
    var title: String? = null

    constructor(jsonObj: JSONObject) : this() {
        initSelf(jsonObj)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * optString never returns null, so after parsing a non-null object both fields are set and
     * assertSelfNonNull is true; a null object leaves both fields null.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null){
            slide =jsonObject.optString("slide")
            title=jsonObject.optString("title")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return slide != null && title !=null
    }
}
