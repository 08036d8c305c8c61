/*
 * Models a user's charm state: current and maximum charm, progress toward the next privilege,
 * overflow counters and a list of charm levels. Parsing happens at construction, and each nested
 * entity is handed its own sub-object to parse.
 */
package com.pelnoren.chunk.model.user.charm

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * Description :魅力值系统
 */
class CharmEntity(jsonObject: JSONObject?) : IEntity {

    var maxCharm: Long? = 0 // 最大值
    var nextPrivilegeNeedCharm: Long? = 0 // 下一权限需要的魅力值
    var toNextPrivilegeAcquiredCharm: Long? = 0 // 下一权限还需要获得的魅力值
    /**
     * Unlike the other numeric fields, this one is non-null and is not checked by
     * assertSelfNonNull.
     */
    var charm: Long = 0 // 个人魅力值
    var bombBatter: CharmBombBatterEntity? = null // 爆表信息
    var charms: ArrayList<CharmCharmsEntity>? = null//魅力值信息

    init {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            maxCharm = it.optLong("maxCharm")
            charm = it.optLong("charm")
            nextPrivilegeNeedCharm = it.optLong("nextPrivilegeNeedCharm")
            toNextPrivilegeAcquiredCharm = it.optLong("toNextPrivilegeAcquiredCharm")
            // This is built without any check, so bombBatter is set after any non-null object is
            // parsed. With no bombBatter key, its counters stay 0.
            bombBatter = CharmBombBatterEntity(it.optJSONObject("bombBatter"))
            // Charms are collected only from an array value. An empty array gives an empty list,
            // and a missing key leaves charms null.
            if (it.has("charms")) {
                val array = it.optJSONArray("charms")
                array?.let {
                    charms = ArrayList()
                    var i = 0
                    val length = it.length()
                    while (i < length) {
                        charms!!.add(CharmCharmsEntity(it.optJSONObject(i)))
                        i++
                    }
                }
            }
        }
    }

    /**
     * This fails when charms is null, so a payload without a charms array is rejected. The optLong
     * fields read 0 instead of null when their keys are missing.
     */
    override fun assertSelfNonNull(): Boolean {
        return maxCharm != null && nextPrivilegeNeedCharm != null && toNextPrivilegeAcquiredCharm != null && bombBatter != null && charms != null
    }
}
