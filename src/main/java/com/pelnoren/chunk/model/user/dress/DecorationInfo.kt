/*
 * Builds a decoration (dress-up item) record from a JSONObject, reading the ownership and usage
 * flags from the top level and the item details from one of two nested objects. When "decoration"
 * is present it is used; otherwise "dressEffect" is tried, and if neither exists the item fields
 * stay null.
 */
package com.pelnoren.chunk.model.user.dress

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * 装扮信息实体
 */
class DecorationInfo: IEntity {
    var decorationId: Int? = null// id
    var name: String? = null// 装扮名称
    var intro: String? = null// 说明
    var image: String? = null// 图片地址(动态)
    var sliceImage: String? = null //图片地址（静态）
    var type: String? = null// 类型
    var isAcquired: Boolean? = null// 是否购买
    var apply: Boolean? = null// 是否已经装扮
    var link: String? = null// 跳转地址
    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null){
            // 是否拥有
            isAcquired = jsonObject.optInt("isAcquired", 0)?.equals(1)
            // 是否使用
            apply = jsonObject.optInt("apply", 0)?.equals(1)
            // link is assigned only when the key exists, so an absent key keeps link null rather
            // than the empty default.
            if(jsonObject.has("link")){
                link = jsonObject.optString("link","")
            }
           if(jsonObject.has("decoration")){
               val decoration = jsonObject.optJSONObject("decoration")
               // If the key holds something other than an object, decoration is null and the safe
               // calls leave every item field null.
               decorationId = decoration?.optInt("decorationId")
               name = decoration?.optString("name")
               intro = decoration?.optString("intro")
               image = decoration?.optString("image")
               sliceImage = decoration?.optString("sliceImage")
               type = decoration?.optString("type")
           }else if(jsonObject.has("dressEffect")){
               val decoration = jsonObject.optJSONObject("dressEffect")
               // In this branch the id comes from effectId, and sliceImage is left unchanged.
               decorationId = decoration?.optInt("effectId")
               name = decoration?.optString("name")
               intro = decoration?.optString("intro")
               image = decoration?.optString("image")
               type = decoration?.optString("type")
           }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // The record is valid only when an id was found and type is non-empty; a missing type
        // parses as an empty string, so that case fails too.
        return decorationId != null && (!type.isNullOrEmpty())
    }
}
