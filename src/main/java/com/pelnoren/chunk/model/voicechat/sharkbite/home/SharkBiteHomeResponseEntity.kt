/*
 * Parses the shark bite home response into a counter and a medal array, keeping each only when it
 * validates. The counter becomes null unless SharkBiteCounterEntity accepts all three counts, and
 * the whole response is valid only when that counter is present. Medals are built one by one and
 * kept only if each passes its own check.
 */
package com.pelnoren.chunk.model.voicechat.sharkbite.home

import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.voicechat.GameHomePageMedalEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.SharkBiteCounterEntity

import java.util.ArrayList

import org.json.JSONObject

class SharkBiteHomeResponseEntity(jsonObject: JSONObject?) : IEntity {

    var counter: SharkBiteCounterEntity? = null
        private set
    var medals: Array<GameHomePageMedalEntity>? = null
        private set

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // A missing counter object still builds an entity, whose -1 defaults fail the check,
            // so counter ends up null.
            counter = SharkBiteCounterEntity(jsonObject.optJSONObject("counter")).let {
                if (it.assertSelfNonNull()) {
                    it
                } else {
                    null
                }
            }
            medals = jsonObject.optJSONArray("medals").let {
                if (it != null && it.length() > 0) {
                    ArrayList<GameHomePageMedalEntity>().apply {
                        val length = it.length()
                        for (i in 0 until length) {
                            val itemObj = it.optJSONObject(i)
                            val item = GameHomePageMedalEntity(itemObj)
                            if (item.assertSelfNonNull()) {
                                this.add(item)
                            }
                        }
                    }
                } else {
                    null
                }
            }.let {
                if (it == null || it.isEmpty()) {
                    null
                } else {
                    it.toTypedArray()
                }
            }
        } else {
            counter = null
            medals = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return counter?.assertSelfNonNull() == true
    }
}
