/*
 * Describes one charm level: the charm it needs and the privileges it unlocks, parsed from JSON at
 * construction. The privilege list exists only when the payload carries a privilegeInfo array, and
 * the validity check depends on that list.
 */
package com.pelnoren.chunk.model.user.charm

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * Description :魅力值系统魅力榜
 */
class CharmCharmsEntity(jsonObject: JSONObject?) : IEntity {

    var charm: Long? = 0 // 配置以及需要的魅力值
    var privilegeInfo: ArrayList<CharmPrivilegeInfoEntity>? = null

    init {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            charm = it.optLong("charm")
            // A missing key or a non-array value leaves privilegeInfo null. An empty array yields
            // an empty list, which still passes assertSelfNonNull.
            if (it.has("privilegeInfo")) {
                val array = it.optJSONArray("privilegeInfo")
                array?.let {
                    privilegeInfo = ArrayList()
                    var i = 0
                    val length = it.length()
                    while (i < length) {
                        // Each element is wrapped even when it is not an object, in which case
                        // optJSONObject passes null to the constructor.
                        privilegeInfo!!.add(CharmPrivilegeInfoEntity(it.optJSONObject(i)))
                        i++
                    }
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return charm != null && privilegeInfo != null
    }
}
