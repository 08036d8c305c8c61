/*
 * Holds a group chat message with a total call count and two lists, bonus items and rank entries,
 * and maps them to and from the "content" JSON object. A Builder either takes the values directly,
 * copies them from an existing message through cloneToBuilder, or carries received JSON. build()
 * parses that JSON whenever jsonObject is non-null. getSubContentJson converts each list element
 * with its toJson and skips null results, so a list written out and read back can come back
 * shorter.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import com.pelnoren.chunk.model.family.FamilyBonusItemsEntity
import com.pelnoren.chunk.model.family.FamilyCallRankEntity

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FamilyChatCallRewardMessage : AbsGroupChatMessage {
    val totalCallTimes: Int
    val bonusItems: ArrayList<FamilyBonusItemsEntity>?
    val rank: ArrayList<FamilyCallRankEntity>?

    private constructor(builder: Builder) : super(builder) {
        totalCallTimes = builder.totalCallTimes
        bonusItems = builder.bonusItems
        rank = builder.rank
    }

    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json != null) {
            val content = json.getJSONObject("content")
            // totalCallTimes is required here and a missing key throws JSONException; a missing
            // bonusItems or rank key reads as an empty list.
            totalCallTimes = content.getInt("totalCallTimes")
            val bonusArray = content.optJSONArray("bonusItems") ?: JSONArray()
            bonusItems = ArrayList()
            var i = 0
            val len = bonusArray.length()
            // Elements are read with optJSONObject, so an element that is not an object is passed
            // to the entity constructor as null rather than failing in this loop; for example
            // [{...}, 3] still adds two entries.
            while (i < len) {
                bonusItems.add(
                    FamilyBonusItemsEntity(
                        bonusArray.optJSONObject(
                            i
                        )
                    )
                )
                i++
            }
            rank = ArrayList()
            val rankArray = content.optJSONArray("rank") ?: JSONArray()
            val rankLen = rankArray.length()
            for (j in 0 until rankLen) {
                rank.add(FamilyCallRankEntity(rankArray.optJSONObject(j)))
            }
        } else {
            // A null json fails here with JSONException, while FamilyChatCallMessage throws
            // IllegalStateException for the same case.
            throw JSONException("json is null")
        }
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *>? {
        // The returned Builder and this message share the same list instances rather than copies,
        // and so does any message built from it, so a change made through one is seen by the
        // others.
        return Builder(this)
    }

    class Builder : AbsGroupChatMessage.Builder<FamilyChatCallRewardMessage, Builder> {
        internal val totalCallTimes: Int
        internal val bonusItems: ArrayList<FamilyBonusItemsEntity>?
        internal val rank: ArrayList<FamilyCallRankEntity>?

        constructor(message: FamilyChatCallRewardMessage) : super(message) {
            totalCallTimes = message.totalCallTimes
            bonusItems = message.bonusItems
            rank = message.rank
        }

        constructor(
            totalCallTimes: Int,
            bonusItems: ArrayList<FamilyBonusItemsEntity>?,
            rank: ArrayList<FamilyCallRankEntity>?
        ) : super(15) {
            this.totalCallTimes = totalCallTimes
            this.bonusItems = bonusItems
            this.rank = rank
        }

        /**
         * The lists stay null here; if jsonObject is null at build(), the message gets 0 and two
         * null lists, and getSubContentJson then writes only totalCallTimes.
         */
        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json) {
            totalCallTimes = 0
            bonusItems = null
            rank = null
        }

        override fun build(): FamilyChatCallRewardMessage {
            return if (jsonObject != null) {
                FamilyChatCallRewardMessage(minIMVersion, jsonObject)
            } else {
                FamilyChatCallRewardMessage(this)
            }
        }

        override fun getSubBuilder(): Builder = this
    }

    /**
     * Example: totalCallTimes 3, two bonus items whose second toJson returns null, and a null rank
     * give {"totalCallTimes":3,"bonusItems":[first item]} with no rank key.
     */
    override fun getSubContentJson(): JSONObject {
            val json = JSONObject()
            json.put("totalCallTimes", totalCallTimes)
            // A null list omits its key entirely, while an empty list writes an empty array; the
            // JSON constructor reads a missing key as an empty list.
            if (bonusItems != null) {
                val array = JSONArray()
                for (i in bonusItems.indices) {
                    val item = bonusItems[i].toJson()
                    if (item != null) {
                        array.put(item)
                    }
                }
                json.put("bonusItems", array)
            }
            if (rank != null) {
                val array = JSONArray()
                for (i in rank.indices) {
                    val item = rank[i].toJson()
                    if (item != null) {
                        array.put(item)
                    }
                }
                json.put("rank", array)
            }
            return json
        }
}
