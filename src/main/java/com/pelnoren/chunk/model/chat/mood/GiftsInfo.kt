/*
 * Describes one gift item. It is built either from a JSON object read through the keys giftId,
 * icon and num, where a null object keeps the defaults, or as a text or ellipsis marker item.
 */
package com.pelnoren.chunk.model.chat.mood

import org.json.JSONObject

data class GiftsInfo(
    var giftId: Int = 0,
    var giftIcon: String? = null,
    var giftNum: Int = 0,
    var isText: Boolean = false,
    var isEllipsis: Boolean = false
) {
    constructor(jsonObject: JSONObject?) : this() {
        jsonObject?.let {
            this.giftId = jsonObject.optInt("giftId")
            this.giftIcon = jsonObject.optString("icon")
            this.giftNum = jsonObject.optInt("num")
        }
    }

    constructor(isText: Boolean, isEllipsis: Boolean) : this() {
        this.isText = isText
        this.isEllipsis = isEllipsis
    }

}
