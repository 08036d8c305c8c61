/*
 * Holds a memento's id, slice image and background color parsed from JSON. The JSON constructor
 * starts from the defaults and lets initSelf overwrite them.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.info

import android.graphics.Color

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

data class MementoInfo (
        var mementoId: Int = 0,
        var sliceImage: String? = null,
        var background: Int = 0
): IEntity{

    constructor(jsonObject : JSONObject?):this(){
        initSelf(jsonObject)
    }
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            mementoId = it.optInt("mementoId")
            sliceImage = it.optString("sliceImage")
            val colorStr = it.optString("background")
            // opaque white when no valid color is given
            background = Color.WHITE
            if (!colorStr.isNullOrBlank()){
                try {
                    // Both "#FF0000" and a bare "FF0000" parse, since the bare form gets "#"
                    // prefixed. A string that fails to parse keeps the white set above.
                    background = if(colorStr.contains("#")) {Color.parseColor(colorStr)} else  {Color.parseColor("#$colorStr")}
                }catch (e:Exception){
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Valid only with a positive id, so a missing mementoId (optInt gives 0) fails.
        return mementoId>0
    }
}
