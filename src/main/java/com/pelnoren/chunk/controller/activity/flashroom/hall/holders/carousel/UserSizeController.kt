/*
 * Hands out randomly chosen display sizes from a small pool and takes them back for reuse. Three
 * fixed SizeEntity objects, converted from dip to px once, sit three times each in the recycler;
 * provideUserSize removes a random entry, recycleUserSize returns one, and clear refills the pool
 * to nine.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall.holders.carousel

import com.pelnoren.chunk.app.utils.DipPxConversion
import java.util.Random

class UserSizeController {

    companion object {
        const val userViewCount = 6
    }

    private val random: Random by lazy {
        Random()
    }
    private val sizeEntities: Array<SizeEntity> =
        arrayOf(
            SizeEntity(
                DipPxConversion.dip2px(35f),
                DipPxConversion.dip2px(26f),
                DipPxConversion.dip2px(10f)
            ),
            SizeEntity(
                DipPxConversion.dip2px(48f),
                DipPxConversion.dip2px(36f),
                DipPxConversion.dip2px(15f)
            ),
            SizeEntity(
                DipPxConversion.dip2px(65f),
                DipPxConversion.dip2px(48f),
                DipPxConversion.dip2px(18f)
            )
        )
    /**
     * Nine entries, matching the capacity 6 + 3; the pool repeats the same three objects, so every
     * SizeEntity handed out is shared, not a copy.
     */
    private val recycler: ArrayList<SizeEntity> = ArrayList<SizeEntity>(userViewCount + 3).apply {
        addAll(sizeEntities)
        addAll(sizeEntities)
        addAll(sizeEntities)
    }

    /**
     * 获取一个尺寸，用完后注意通过[recycleUserSize]回收
     */
    fun provideUserSize(): SizeEntity {
        val tempEntity = if (recycler.size > 0) {
            recycler.removeAt(random.nextInt(recycler.size))
        } else null
        // With the pool empty, a random size is still returned, taken from sizeEntities without
        // removing anything.
        return tempEntity ?: sizeEntities[random.nextInt(sizeEntities.size)]
    }

    /**
     * 归还用户一个尺寸，以便尺寸复用
     */
    fun recycleUserSize(size: SizeEntity?) {
        // No duplicate check, so recycling the same entry twice lets it be handed out twice.
        size?.let { recycler.add(it) }
    }

    /**
     * 重置缓存的尺寸
     */
    fun clear() {
        recycler.clear()
        recycler.addAll(sizeEntities)
        recycler.addAll(sizeEntities)
        recycler.addAll(sizeEntities)
    }


    class SizeEntity(
        var bgSize: Int,
        var userSize: Int,
        var sexSize: Int
    )
}
